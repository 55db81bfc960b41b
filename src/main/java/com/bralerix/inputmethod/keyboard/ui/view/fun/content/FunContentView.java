package com.bralerix.inputmethod.keyboard.ui.view.fun.content;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.util2.DensityUtils;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;

/**
 * Content of one fun tab: a header with the category indicator (fun_content_tab), the search icon
 * (fun_content_emoji_search) and the voice button (fun_voice_button), and below it the pager of
 * category pages (fun_content_view_pager). While the categories load, fail or come back empty, a
 * loading or error view covers the content instead.
 */
public class FunContentView extends FrameLayout {

    private LinearLayout contentLayout;
    private ProgressBar loadingView;
    private ErrorView errorView;

    public FunContentView(Context context) {
        super(context);
        init(context);
    }

    public FunContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int headerHeight = DensityUtils.dp2px(context, 40.0F);
        int iconColor = FunViewFactory.getBottomIconNormalColor();

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        RecyclerViewIndicator indicator = new RecyclerViewIndicator(context);
        indicator.setId(R.id.fun_content_tab);
        header.addView(indicator, new LinearLayout.LayoutParams(0, headerHeight, 1));

        ImageView searchView = new ImageView(context);
        searchView.setId(R.id.fun_content_emoji_search);
        searchView.setScaleType(ImageView.ScaleType.CENTER);
        searchView.setImageResource(android.R.drawable.ic_menu_search);
        searchView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        searchView.setVisibility(View.GONE);
        header.addView(searchView, new LinearLayout.LayoutParams(headerHeight, headerHeight));

        ImageButton voiceButton = new ImageButton(context);
        voiceButton.setId(R.id.fun_voice_button);
        voiceButton.setBackground(null);
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        voiceButton.setVisibility(View.GONE);
        header.addView(voiceButton, new LinearLayout.LayoutParams(headerHeight, headerHeight));

        contentLayout.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        ViewPager viewPager = new ViewPager(context);
        viewPager.setId(R.id.fun_content_view_pager);
        contentLayout.addView(viewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        LayoutParams centered = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(loadingView, centered);

        errorView = new ErrorView(context);
        addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        showLoading();
    }

    public void showLoading() {
        contentLayout.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the "no result" message; there is nothing to retry.
     */
    public void showEmpty() {
        contentLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.showMessage(R.string.gif_search_no_result);
    }

    /**
     * Shows the error view; its retry action goes to the listener.
     */
    public void showError(ErrorView.ErrorListener listener) {
        contentLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.show(listener);
    }
}
