package com.bralerix.ui;

public class WebGamingActivity {
}
