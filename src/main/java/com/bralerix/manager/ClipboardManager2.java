package com.bralerix.manager;

public class ClipboardManager2 {
}
