/*
 * Builds the empty-results screen. It inflates a layout, then inserts an image view from the
 * shared image loader at the front of the error container and loads a fixed drawable into it. Text
 * and colours are filled in only when updateConfigurableUI is called, so until then the two text
 * views show whatever the layout defines.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View representing an empty state in place of the actual search results, shown
 * when the user-issued query didn't return any results.
 */
public final class NoSearchResultsView extends WindowScreenView {

  private final EmImageLoader imageLoader;
  private final TextView primaryTextView;
  private final TextView secondaryTextView;
  private final ImageView imageView;

  public NoSearchResultsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    imageLoader = ImageLoaderHolder.Companion.getInstance().getImageLoader();
    inflate(context, R.layout.em_window_view_screen_no_results, this);
    LinearLayout errorView = (LinearLayout) findViewById(R.id.em_error_view);
    View viewPrimaryText = findViewById(R.id.em_error_view_primary_text);
    primaryTextView = (TextView) viewPrimaryText;
    View viewSecondaryText = findViewById(R.id.em_error_view_secondary_text);
    secondaryTextView = (TextView) viewSecondaryText;
    ImageView imageView = imageLoader.provideImageView(context);
    this.imageView = imageView;
    // 96 dp is converted to pixels for this context so the square image keeps the same physical
    // size on every screen density.
    int dimension = ViewExtensionsKt.dpToPx(context, 96);
    // Index 0 places the image before every child already inflated into the container.
    errorView.addView(this.imageView, 0, new LinearLayout.LayoutParams(dimension, dimension));
    imageLoader.load(R.drawable.em_sad_seal, this.imageView);
  }

  public NoSearchResultsView(Context context, AttributeSet attrs) {
    // The shorter constructors delegate here with a zero default style and, from the context-only
    // form, null attributes.
    this(context, attrs, 0);
  }

  public NoSearchResultsView(Context context) {
    this(context, null);
  }

  @Override
  public void updateConfigurableUI(ConfigRepository configRepository) {
    // Titles use the primary colour and the body uses the plain text colour, both read on each
    // call so a changed configuration shows on the next update.
    primaryTextView.setTextColor(configRepository.getPrimaryColor());
    primaryTextView.setText(configRepository.getFailedSearchTitle());
    secondaryTextView.setTextColor(configRepository.getTextColor());
    secondaryTextView.setText(configRepository.getFailedSearchTextFormat());
  }

  @Override
  public void scrollToTop() {
  }
}
