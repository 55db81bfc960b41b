/*
 * Builds a themed keyboard menu panel with a grid of MenuCard tiles in a RecyclerView and a
 * PopViewGroup container for pop views. The first setCards creates the grid and its CardAdapter,
 * and later calls push new lists through that adapter. show attaches the adapter, notifies the
 * listener and spins the dismiss button, while dismiss notifies every card, detaches the adapter,
 * resets pop children and posts a keyboard event. showTitle and restore, overrides from
 * PopViewGroup.PopListener, switch between the grid and a titled page with a back button.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.SantaFeatureFlags;
import com.bralerix.menu.view.theme.MenuTheme;
import com.bralerix.menu.view.item.UserMenuHandler;
import com.bralerix.menu.view.item2.MenuCard;
import com.bralerix.menu.view.pop.PopItemHandler;
import com.bralerix.menu.view.pop.PopViewGroup;
import com.bralerix.widget.RatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MenuLayout extends RelativeLayout implements View.OnClickListener, PopViewGroup.PopListener {

    protected PopViewGroup popContainer;
    protected LayoutInflater inflater;
    /**
     * Holds the last non-null list given to setCards; dismiss walks it and MenuController compares
     * new cards against it.
     */
    protected List<MenuCard> cards = new ArrayList<>();
    /**
     * The root view passed to the constructor; CardViewHolder sizes each tile from its width and
     * height.
     */
    private View anchor;
    private MenuController.MenuListener menuListener;
    private CardAdapter adapter;
    private RecyclerView recyclerView;
    private AppCompatImageView backButton;
    private AppCompatImageView dismissButton;
    private AppCompatImageView logoIcon;
    private AppCompatTextView titleView;
    private RotateAnimation spinAnimation;
    /**
     * Static, so one debounce window is shared by every card in every MenuLayout instance.
     */
    public static long lastClickTime;

    public MenuLayout(Context context, ViewGroup anchor) {
        super(context);
        initViews(context);
        this.anchor = anchor;
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // Changes the theme of the passed context itself, before inflating, so the inflated views
        // resolve their attributes against AppTheme.
        context.setTheme(R.style.AppTheme);
        inflater.inflate(R.layout.layout_menu_main, this);
        View menuMain = findViewById(R.id.main_menu);

        String theme = null;
        if (ThemeManager.getInstance().getTheme() != null) {
            theme = ThemeManager.getInstance().getTheme().getThemeKey();
        }
        // A null theme key matches none of the three names and falls to the else branch; the three
        // named themes get a fixed translucent white, all others the theme's colorMenuBgMask or
        // translucent black.
        if ("Concise".equals(theme) || "Dolomite".equals(theme) || "Wind".equals(theme)) {
            menuMain.setBackgroundColor(0x33FFFFFF);
        } else {
            menuMain.setBackgroundColor(ThemeManager.getInstance().getIntOrDefault(
                    "colorMenuBgMask", 0x33000000));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        popContainer = (PopViewGroup) findViewById(R.id.pop_container);
        popContainer.setPopListener(this);

        int titleColor = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT);

        // Keeps the RGB of the title color and forces alpha to 0x33; for example, 0xFF336699
        // becomes 0x33336699, and the transparent default gives 0x33000000.
        findViewById(R.id.divider).setBackgroundColor((titleColor & 0xFFFFFF) | 0x33000000);

        dismissButton = (AppCompatImageView) findViewById(R.id.dismiss_btn);
        Drawable dismissDrawable = ThemeManager.getInstance().getDrawableByName("suggestionMainMenuBack");
        // A themed drawable replaces the icon; without one, the existing icon is tinted with the
        // title color instead.
        if (dismissDrawable != null) {
            dismissButton.setImageDrawable(dismissDrawable);
        } else {
            dismissButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
        }
        dismissButton.setOnClickListener(this);

        logoIcon = (AppCompatImageView) findViewById(R.id.menu_kika);

        logoIcon.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
        logoIcon.setAlpha(0.5f);
        // INVISIBLE rather than GONE, so the logo keeps its space in the header when hidden.
        logoIcon.setVisibility(FeatureFlags.showLogo ? VISIBLE : INVISIBLE);

        backButton = (AppCompatImageView) findViewById(R.id.back_btn);
        backButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
        backButton.setOnClickListener(this);
        titleView = (AppCompatTextView) findViewById(com.drarino.appkit.R.id.title);
        titleView.setTextColor(titleColor);
    }

    /**
     * Runs once per layout, on the first setCards. Later lists go to the adapter through
     * setCards, which also stores them in cards for dismiss.
     */
    private void setupGrid(ArrayList<MenuCard> cards) {
        // Runs only while adapter is null. If the first list is null it is stored as null here and
        // the adapter ignores it, which is why dismiss checks cards for null.
        this.cards = cards;
        // Orientation is read once at setup, so this layout keeps its span count if the
        // orientation changes later.
        int orientation = KeyboardSessionState.getInstance().getOrientation();
        int spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? 6 : 4;

        // The adapter is not attached here; show attaches it and dismiss detaches it.
        adapter = new CardAdapter(inflater, anchor);
        adapter.setCards(cards);
        // Final because the anonymous span lookup reads its span count.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        final int viewType = adapter.getItemViewType(position);
                        if (viewType == CardAdapter.TYPE_FOOTER) {
                            // The footer fills a whole row; for example, in portrait with 7 cards
                            // and a footer, rows hold 4 and 3 cards and the footer starts a row of
                            // its own.
                            return layoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Resets each pop child tagged with a PopItemHandler against this container; untagged children
     * are skipped.
     */
    private void updatePopChildren() {
        //refresh pop menu views
        for (int i = 0; i < popContainer.getChildCount(); i++) {
            View view = popContainer.getChildAt(i);
            if (view.getTag() instanceof PopItemHandler) {
                ((PopItemHandler) view.getTag()).reset(popContainer);
            }
        }
    }

    private void showSantaPopup() {
        if (SantaFeatureFlags.isMenuSantaEnabled()) {
            KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_SANTA_CLAUS);
        }
    }

    private void hideSantaPopup() {
        if (KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_SANTA_CLAUS)) {
            KeyboardUiUtil.dismissModule(ModuleType.POPUP_SANTA_CLAUS);
        }
    }

    /**
     * Attaching the adapter here and clearing it in dismiss makes every show bind the cards again.
     */
    public void show() {
        if (recyclerView != null) {
                recyclerView.setVisibility(VISIBLE);
                recyclerView.setAdapter(adapter);
        }
        if (menuListener != null) {
            menuListener.onShown();
        }

        // Built lazily once and reused: turns from -45 degrees to 0 around the view's centre over
        // 300 ms and holds the final angle.
        if (spinAnimation == null) {
            spinAnimation = new RotateAnimation(-45.0f, 0.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            spinAnimation.setDuration(300L);
            spinAnimation.setInterpolator(new LinearInterpolator());
            spinAnimation.setFillAfter(true);
        }

        // Clearing first makes a repeated show restart the spin from its beginning.
        dismissButton.clearAnimation();
        dismissButton.startAnimation(spinAnimation);

        showSantaPopup();
    }

    @Override
    public void showTitle(String title) {
        // Hides the grid and the dismiss controls and shows the back button and title text;
        // restore undoes each of these steps.
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
        if (dismissButton != null) {
            dismissButton.clearAnimation();
            dismissButton.setVisibility(GONE);
            hideSantaPopup();
            // When the flag is off the logo is already INVISIBLE, so it is only hidden here when
            // it was shown.
            if (FeatureFlags.showLogo) {
                logoIcon.setVisibility(GONE);
            }
        }
        if (backButton != null) {
            backButton.setVisibility(VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * The first call builds the grid; later calls go to the adapter, and a null list is then
     * ignored and leaves cards as before.
     */
    public void setCards(ArrayList<MenuCard> cards) {
        if (adapter == null) {
            setupGrid(cards);
        } else {
            adapter.setCards(cards);
            if (cards != null) {
                this.cards = cards;
            }
        }
    }

    /**
     * Order: listener, each card's onDismiss, adapter detach, pop reset, popup hide, event post.
     * The view is not removed from its parent here.
     */
    public void dismiss() {
        if (menuListener != null) {
            menuListener.onHidden();
        }
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                MenuCard card = cards.get(i);
                card.onDismiss();
            }
        }
        recyclerView.setAdapter(null);
        updatePopChildren();
        hideSantaPopup();

        // Posts to the default EventBus so any registered subscriber can react to the menu
        // closing.
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_ANIM_OPTION));
    }

    @Override
    public void restore() {
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }
        if (dismissButton != null) {
            dismissButton.clearAnimation();
            dismissButton.setVisibility(VISIBLE);
            // Shows the popup again only when its feature flag is still on.
            showSantaPopup();
            if (FeatureFlags.showLogo) {
                logoIcon.setVisibility(VISIBLE);
            }
        }
        if (backButton != null) {
            backButton.setVisibility(GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Reports to PerformanceTracker after every draw pass, not only the first.
        super.dispatchDraw(canvas);
        PerformanceTracker.getInstance().onMenuDrawn();
    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {

        View anchor;

        CardViewHolder(View itemView, View anchor) {
            super(itemView);
            // Forced visible when the holder is created.
            itemView.setVisibility(View.VISIBLE);
            this.anchor = anchor;
        }

        void bindCard(final MenuCard card, LayoutInflater inflater) {
            // Only a RatioFrameLayout root is filled; any other item view stays empty and gets no
            // click handling.
            if (itemView instanceof RatioFrameLayout) {

                final RatioFrameLayout layout = (RatioFrameLayout) itemView;

                float ratio = 1.0f;

                final int orientation = KeyboardSessionState.getInstance().getOrientation();

                int spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
                if (anchor != null) {
                    float keyboardWidth = anchor.getWidth();
                    float keyboardHeight = anchor.getHeight();
                    float divisor = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2.0f : 3.0f;
                    // Tile width over tile height: portrait anchor 1080x600 gives
                    // (1080/4)/(600/3)=1.35, landscape 1920x500 gives (1920/6)/(500/2)=1.28; with
                    // no anchor the ratio stays 1.
                    ratio = (keyboardWidth / spanCount) / (keyboardHeight / divisor);
                }
                layout.setRatio(ratio);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                // Holders are recycled, so the previous card's view is removed before the new one
                // is added.
                layout.removeAllViews();
                layout.addView(card.createView(inflater), params);
                // Called after the card's view is added to the tile.
                card.onBind();

                // A new listener per bind captures the card currently bound to this holder.
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore clicks that follow the previous one too quickly
                        long duration = System.currentTimeMillis() - lastClickTime;
                        // Clicks at 1000 ms and 1150 ms: the second (150 ms) is ignored and
                        // lastClickTime stays 1000, so a click at 1250 ms (250 ms) is accepted.
                        if (duration <= 200) {
                            return;
                        }
                        // Updated before the null check, so a card without a handler still opens a
                        // new debounce window.
                        lastClickTime = System.currentTimeMillis();
                        if (card.getClickHandler() != null) {
                            card.getClickHandler().onCardClicked(card);
                        }
                    }
                });
            }
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }

        void bindFooter(UserMenuHandler provider) {
            provider.bindView(itemView);
        }
    }


    /**
     * Keeps its own copy of the cards and, when flagExtraItem is on, adds one footer after them.
     */
    private static class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UserMenuHandler.Callback {
        LayoutInflater inflater;
        ArrayList<MenuCard> cards = new ArrayList<>();
        UserMenuHandler footerProvider;
        static int TYPE_CARD = 4096;
        static int TYPE_FOOTER = 4097;

        View anchor;

        public CardAdapter(LayoutInflater inflater, View anchor) {
            this.inflater = inflater;
            this.anchor = anchor;
        }

        @Override
        public void onRefresh() {
            // Rebinds the last position, which is the footer while the flag is on and the last
            // card otherwise.
            notifyItemChanged(getItemCount() - 1);
        }

        public void setCards(ArrayList<MenuCard> cards) {
            // Copies the elements, so later changes to the caller's list show up only after the
            // next setCards.
            if (cards == null) return;
            this.cards.clear();
            this.cards.addAll(cards);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The flag is read on each call, so item count and footer position follow its current
            // value.
            int extraCount = FeatureFlags.flagExtraItem ? 1 : 0;
            return cards.size() + extraCount;
        }

        @Override
        public int getItemViewType(int position) {
            // With 5 cards and the flag on, the count is 6 and position 5 is the footer.
            if (FeatureFlags.flagExtraItem && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_CARD;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).bindFooter(footerProvider);
            } else if (holder instanceof CardViewHolder) {
                ((CardViewHolder) holder).bindCard(cards.get(position), inflater);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_FOOTER) {
                // Created once on the first footer holder and reused, so bindFooter always gets a
                // provider made earlier.
                if (footerProvider == null) {
                    footerProvider = new UserMenuHandler(parent.getContext(), this);
                }
                return new FooterViewHolder(inflater.inflate(footerProvider.getLayoutRes(), parent, false));
            }

            // Uses an inflater built from the parent's context; the inflater field is still the
            // one passed to bindCard.
            return new CardViewHolder(inflater.inflate(R.layout.layout_card, parent, false), anchor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only forwards to the listener; closing the menu is left to the listener.
            case R.id.dismiss_btn:
                if (menuListener != null) {
                    menuListener.onDismissClicked();
                }
                break;
            // Resets pop children only; it does not call restore.
            case R.id.back_btn:
                updatePopChildren();
                break;
        }
    }

    public ViewGroup getPopContainer() {
        return popContainer;
    }

    public void setMenuListener(MenuController.MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setTheme(MenuTheme theme) {
    }
}
