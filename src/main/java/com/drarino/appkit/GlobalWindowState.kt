package com.drarino.appkit

/**
 * Internal class that represents global state of Drarino window.
 */
internal data class GlobalWindowState(
        val backgroundColor: Int,
        val title: String?,
        val searchable: Boolean,
        val backButtonVisible: Boolean,
        val cancelButtonVisible: Boolean
)
