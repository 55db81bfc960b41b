package com.bralerix.ui;

public class WebPageActivity {
}
