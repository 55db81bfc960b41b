package com.bralerix.widget;

public class UltimateRecyclerView {
}
