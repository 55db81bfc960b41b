package com.bralerix.ui;

public class KikShareActivity {
}
