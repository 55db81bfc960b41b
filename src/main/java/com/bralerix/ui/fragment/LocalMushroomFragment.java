package com.bralerix.ui.fragment;

public class LocalMushroomFragment {
}
