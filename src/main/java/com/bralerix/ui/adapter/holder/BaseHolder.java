package com.bralerix.ui.adapter.holder;

public class BaseHolder {
}
