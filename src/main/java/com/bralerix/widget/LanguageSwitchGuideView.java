package com.bralerix.widget;

public class LanguageSwitchGuideView {
}
