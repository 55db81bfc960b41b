package com.bralerix.ui;

public class LanguageChooserActivity {
}
