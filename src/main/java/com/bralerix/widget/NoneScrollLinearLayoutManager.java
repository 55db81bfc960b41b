package com.bralerix.widget;

public class NoneScrollLinearLayoutManager {
}
