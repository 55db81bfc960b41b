package com.bralerix.ui;

public class PermissionRequestActivity {
}
