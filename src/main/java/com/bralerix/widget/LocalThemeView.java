package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.mittit.coolkeyboard.emoji.R;

/**
 * A card of an installed theme: its preview, its name and a mark when it is the current theme. In
 * edit mode it shows an edit button (custom themes) and a delete button, whose taps go to the
 * action listener with the ids edit_button_action and delete_button_action.
 */
public class LocalThemeView extends FrameLayout {

    private final RatioImageView previewView;
    private final ImageView selectedMark;
    private final TextView nameView;
    private final ImageView editButton;
    private final ImageView deleteButton;
    private SingleThemeView.ActionClickListener actionClickListener;

    public LocalThemeView(Context context) {
        this(context, null);
    }

    public LocalThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previewView = new RatioImageView(context);
        previewView.setRatio(SingleThemeView.PREVIEW_RATIO);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(previewView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        column.addView(nameView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        selectedMark = new ImageView(context);
        selectedMark.setImageResource(android.R.drawable.checkbox_on_background);
        addView(selectedMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        OnClickListener actionClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onClick(v);
                }
            }
        };
        editButton = new ImageView(context);
        editButton.setId(R.id.edit_button_action);
        editButton.setImageResource(android.R.drawable.ic_menu_edit);
        editButton.setOnClickListener(actionClick);
        addView(editButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        deleteButton = new ImageView(context);
        deleteButton.setId(R.id.delete_button_action);
        deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
        deleteButton.setOnClickListener(actionClick);
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Shows the theme; in edit mode with its edit and delete buttons. */
    public void bindTheme(BaseKeyboardTheme theme, boolean editMode) {
        previewView.setImageDrawable(theme.getPreviewDrawable());
        nameView.setText(theme.getThemeKey());
        BaseKeyboardTheme current = ThemeManager.getInstance().getTheme();
        boolean selected = current != null && TextUtils.equals(current.getThemeKey(), theme.getThemeKey());
        selectedMark.setVisibility(selected && !editMode ? VISIBLE : GONE);
        editButton.setVisibility(editMode && theme.getKind() == 3 ? VISIBLE : GONE);
        deleteButton.setVisibility(editMode ? VISIBLE : GONE);
    }

    public void setOnActionClickListener(SingleThemeView.ActionClickListener listener) {
        this.actionClickListener = listener;
    }

    /** Starts the preview when it is animated. */
    public void startPreview() {
        Drawable drawable = previewView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stopPreview() {
        Drawable drawable = previewView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
