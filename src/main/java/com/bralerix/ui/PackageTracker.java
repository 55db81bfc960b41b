package com.bralerix.ui;

public class PackageTracker {
}
