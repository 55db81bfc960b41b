package com.bralerix.widget.viewpagerindicator;

public class RecyclerViewIndicator {
}
