package com.android.inputmethod.core.engine;

/**
 * The suggestion engines EngineManager can switch between. The constant names are also the
 * engine names reported to the server.
 */
public enum EngineType {
    GoogleEngine,
    KikaEngine,
    DLEngine
}
