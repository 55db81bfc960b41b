package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tells that content could not be loaded: a message and, when a listener is given, a retry
 * button.
 */
public class ErrorView extends LinearLayout implements View.OnClickListener {

    public interface ErrorListener {
        void onRetry(ErrorView view);
    }

    private static final String DEFAULT_MESSAGE = "Network error";
    private static final String DEFAULT_BUTTON = "Retry";

    private final ImageView iconView;
    private final TextView messageView;
    private final Button retryButton;
    private ErrorListener listener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(Color.GRAY);
        messageView.setText(DEFAULT_MESSAGE);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new Button(context);
        retryButton.setText(DEFAULT_BUTTON);
        retryButton.setOnClickListener(this);
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setColor(int color) {
        messageView.setTextColor(color);
        retryButton.setTextColor(color);
    }

    /**
     * Shows a message in place of the error text, without retry.
     */
    public void showMessage(int messageId) {
        iconView.setVisibility(GONE);
        messageView.setText(messageId);
        listener = null;
        retryButton.setVisibility(GONE);
    }

    /**
     * Shows the error; the retry button is shown only with a listener.
     */
    public void show(ErrorListener listener) {
        this.listener = listener;
        iconView.setVisibility(GONE);
        messageView.setText(DEFAULT_MESSAGE);
        retryButton.setText(DEFAULT_BUTTON);
        retryButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /**
     * Shows an icon, a message and a button with its own text; a click on the button goes to the
     * listener.
     */
    public void setContent(int iconId, int messageId, int buttonTextId, ErrorListener listener) {
        this.listener = listener;
        iconView.setImageResource(iconId);
        iconView.setVisibility(VISIBLE);
        messageView.setText(messageId);
        retryButton.setText(buttonTextId);
        retryButton.setVisibility(VISIBLE);
    }

    public void setButtonStyle(Drawable background, int textColor) {
        retryButton.setBackground(background);
        retryButton.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onRetry(this);
        }
    }
}
