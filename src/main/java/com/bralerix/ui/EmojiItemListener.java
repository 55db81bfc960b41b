package com.bralerix.ui;

public interface EmojiItemListener {
}
