package com.bralerix.ui;

public class ItemSpacingDecoration {
}
