package com.bralerix.dictdownload;

public class KeyboardLanguageManager {
}
