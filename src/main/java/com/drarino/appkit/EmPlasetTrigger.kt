package com.drarino.appkit

/** Separators of the plaset trigger expression language. */
object EmPlasetTrigger {
    /** Splits alternatives, as "~" splits term groups in a trigger expression. */
    const val PART_SPLITTER_SECONDARY = "~"
}
