package com.bralerix.ui;

public class SettingsActivity {
}
