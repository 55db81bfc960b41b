package com.drarino.appkit.enums;

public enum EmGender {
}
