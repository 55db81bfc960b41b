package com.bralerix.ui.fragment;

public class LocalFontFragment {
}
