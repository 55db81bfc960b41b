package com.drarino.appkit

/** What made a [ContextualViewModel] get computed. */
enum class ViewModelGenerationCause {
    UNKNOWN,
    TEXT_CHANGED,
    USER_CLICKED_KEYWORD
}
