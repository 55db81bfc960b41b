package com.bralerix.ui;

public interface StickerActionListener {
}
