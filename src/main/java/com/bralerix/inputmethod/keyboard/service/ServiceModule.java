package com.bralerix.inputmethod.keyboard.service;

/**
 * A background module that ServiceManager creates once: prepare() runs when it is created,
 * start() later on the handler of its thread type.
 */
public interface ServiceModule {
    enum ThreadType {
        MAIN_THREAD,
        WORK_THREAD
    }

    void prepare();

    void start();
}
