package com.bralerix.ui;

public class ToolBarActivity extends BaseActivity {
}
