package com.bralerix.model.app;

/** A config section from the server; a parsed section is used only when it is valid. */
public interface Config {

    boolean isValidConfig();
}
