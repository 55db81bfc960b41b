package com.bralerix.ui;

public class CategoryThemesActivity {
}
