package com.drarino.appkit.enums;

/** The user's age group, given to the SDK with the consumer. */
public enum EmAgeGroup {
}
