package com.bralerix.widget;

public class PopupWidget {
}
