package com.bralerix.ui;

public class StickerAdManager {
}
