package com.bralerix.ui;

public class EmojiTracker {
}
