package com.drarino.appkit.enums;

/** The user's gender, given to the SDK with the consumer. */
public enum EmGender {
}
