package com.bralerix.widget;

public class AutoMoreRecyclerView {
}
