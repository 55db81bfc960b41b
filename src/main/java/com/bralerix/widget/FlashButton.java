package com.bralerix.widget;

public class FlashButton {
}
