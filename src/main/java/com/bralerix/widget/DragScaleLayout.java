package com.bralerix.widget;

public class DragScaleLayout {
}
