package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The text view of the key preview popup. */
public class MeasureSensitiveTextView extends AppCompatTextView {

    public MeasureSensitiveTextView(Context context) {
        super(context);
    }

    public MeasureSensitiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
