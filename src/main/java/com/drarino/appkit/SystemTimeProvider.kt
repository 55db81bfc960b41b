package com.drarino.appkit

/** The device clock. */
object SystemTimeProvider : TimeProvider {
    override fun getNowMs(): Long = System.currentTimeMillis()
}
