/*
 * Shows a small popup above the keyboard that lists pieces of copied text and pastes the one the
 * user taps. applyIntent takes the list from the "copied_text" extra and dismisses the popup at
 * once when the list is missing or empty. createView builds a full-screen root whose background
 * tap dismisses, holding a RecyclerView grid fed by PasteItemAdapter. onShow sizes and places the
 * inner panel from the length of that list. Tapping an item posts its text as a keyboard event,
 * turns the clipboard watcher off, dismisses the popup and hides the input module's function
 * strip, while GridDividerDecoration draws one-colour lines between the grid cells.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.ClipboardWatcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PasteExtractedPopup extends Module {
    private PasteItemAdapter adapter;
    /**
     * Starts as an empty list; applyIntent replaces it with the intent's list, and that can make
     * it null when the extra is absent.
     */
    private List<String> copiedTexts = new ArrayList<>();
    /**
     * Inner panel inside the full-screen root; updateLayout sets its size and margins, and its own
     * padding is added to the computed size.
     */
    private View pasteLayout;

    /**
     * The grid stacks four items per column, so up to four texts fit in one 110 dp column and more
     * texts get a fixed 220 dp, room for two columns of 110 dp cells. Example: 3 texts give 110 dp
     * plus the left and right padding.
     */
    private int computeWidth(Context context) {
        return DensityUtils.dpToPx(context, this.copiedTexts.size() <= 4 ? 110 : 220) + this.pasteLayout.getPaddingLeft() + this.pasteLayout.getPaddingRight();
    }

    /**
     * One 32 dp row per text plus one extra row, with a fixed 160 dp once there are more than four
     * texts. Example: 3 texts give (3+1)*32 = 128 dp, and 4 texts give 160 dp, the same as the
     * cap.
     */
    private int computeHeight(Context context) {
        return DensityUtils.dpToPx(context, this.copiedTexts.size() <= 4 ? (this.copiedTexts.size() + 1) * 32 : 160) + this.pasteLayout.getPaddingTop() + this.pasteLayout.getPaddingBottom();
    }

    /**
     * Every dismissal in this class comes through here: the background tap, an item tap, an empty
     * intent, pause and back.
     */
    private void closePopup() {
        KeyboardUiUtil.dismissModule(ModuleType.POPUP_PASTE_EXTRACTED);
    }

    // Places the popup above the keyboard, aligned to the right edge of the screen.
    private void updateLayout() {
        // pasteLayout exists only after createView, so nothing is placed before the view is built.
        if (this.pasteLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.pasteLayout.getLayoutParams();
            layoutParams.width = computeWidth(AppContext.getContext());
            layoutParams.height = computeHeight(AppContext.getContext());
            int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();
            // Top margin is the screen height minus getViewOffset for the root, minus the keyboard
            // height and the panel height, which puts the panel's bottom on the keyboard's top; 15
            // dp more lifts it clear. Example: screen 2000, offset 0, keyboard 800, panel 400
            // gives 800 px, less 15 dp.
            int screenHeight = (NetworkUtils2.getScreenHeight(AppContext.getContext())
                    - NetworkUtils2.getViewOffset(this.view))
                    - keyboardHeight - layoutParams.height;
            // Example: a 1080 px wide screen and a 300 px panel give a 780 px left margin, so the
            // panel's right edge sits on the screen's right edge.
            layoutParams.setMargins(NetworkUtils2.getScreenWidth(AppContext.getContext()) - layoutParams.width,
                    screenHeight - DensityUtils.dpToPx(AppContext.getContext(), 15.0f),
                    0, 0);
            this.pasteLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View createView(ViewGroup viewGroup) {
        this.view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_popup_paste_extracted, null);
        // The root fills its parent in both directions, so taps anywhere outside the panel land on
        // the root's own listener.
        this.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasteExtractedPopup.this.closePopup();
            }
        });
        this.pasteLayout = this.view.findViewById(R.id.paste_extracted_layout);
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(R.id.paste_extracted_container);
        this.adapter = new PasteItemAdapter();
        recyclerView.setAdapter(this.adapter);
        // Span count 4 with orientation 0 (horizontal, not reversed): items fill a column of four
        // from top to bottom, then continue in the next column, which is the layout the four-item
        // thresholds in computeWidth and computeHeight assume.
        recyclerView.setLayoutManager(new GridLayoutManager(viewGroup.getContext(), 4, 0, false));
        // Divider colour as an ARGB int, 1 dp thick and inset 5 dp from the ends of each cell.
        recyclerView.addItemDecoration(new GridDividerDecoration(viewGroup.getContext(), -1513240, 1, 5));
        return this.view;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
        if (intent != null) {
            // getStringArrayListExtra returns null when the extra is absent, and the check below
            // turns that into an immediate dismissal.
            this.copiedTexts = intent.getStringArrayListExtra("copied_text");
        }
        if (this.copiedTexts == null || this.copiedTexts.size() == 0) {
            closePopup();
        }
    }

    @Override
    public boolean isShown() {
        // True only while the root exists and View.isShown holds for it, meaning it and every
        // ancestor are visible and it is attached.
        if (this.view == null || !this.view.isShown()) {
            return false;
        }
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        updateLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing dismisses the popup rather than leaving it open.
        closePopup();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the popup and returns true, so the press is consumed here.
        closePopup();
        return true;
    }

    /**
     * The item view is the TextView itself, so label is the holder's whole view.
     */
    private class PasteItemHolder extends RecyclerView.ViewHolder {
        TextView label;

        public PasteItemHolder(View view) {
            super(view);
            this.label = (TextView) view;
        }
    }

    private class PasteItemAdapter extends RecyclerView.Adapter<PasteItemHolder> {

        /**
         * Each cell is a fixed 110 x 32 dp single-line TextView that ends in an ellipsis, the same
         * cell size computeWidth and computeHeight count with; the view type argument is not used.
         */
        public PasteItemHolder createItemView(ViewGroup viewGroup, int i) {
            TextView textView = new TextView(viewGroup.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    DensityUtils.dpToPx(viewGroup.getContext(), 110.0f),
                    DensityUtils.dpToPx(viewGroup.getContext(), 32.0f));
            textView.setTextColor(viewGroup.getContext().getResources().getColorStateList(R.color.paste_extracted_item_text));
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setBackgroundResource(R.drawable.paste_extracted_itemz_bg);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(DensityUtils.dpToPx(viewGroup.getContext(), 5.0f), 0, DensityUtils.dpToPx(viewGroup.getContext(), 5.0f), 0);
            return new PasteItemHolder(textView);
        }

        public void bindItem(PasteItemHolder pasteItemHolder, int i) {
            // The listener captures this position's text in str, so the cell pastes that text
            // until it is bound again.
            final String str = PasteExtractedPopup.this.copiedTexts.get(i);
            pasteItemHolder.label.setText(str);
            pasteItemHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the text on the default EventBus as a KEYBOARD_CODE_TEXT event; the
                    // text is inserted by whichever subscriber handles that event.
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_TEXT, str));
                    ClipboardWatcher.getInstance().setEnabled(false);
                    PasteExtractedPopup.this.closePopup();
                    // The input module may not exist, so the function strip is hidden only when
                    // getModule returns one.
                    BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
                    if (boardInputModule != null) {
                        boardInputModule.getFunctionStripView().hide();
                    }
                    // The tapped text itself is not logged; the event value is left empty.
                    TraceLogger.logEvent(AppContext.getContext(), "copy_paste_tip", "split_wordclick", "click", "text", "");
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads copiedTexts directly, so the count always matches the list applyIntent last
            // stored.
            return PasteExtractedPopup.this.copiedTexts.size();
        }

        @Override
        public PasteItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(PasteItemHolder pasteItemHolder, int i) {
            bindItem(pasteItemHolder, i);
        }
    }

    /**
     * Draws a divider under and to the right of every visible child and reserves gaps for them in
     * getItemOffsets, leaving out the side that faces the edge of the grid.
     */
    class GridDividerDecoration extends RecyclerView.ItemDecoration {
        /**
         * A single-colour bitmap drawable; its bounds are reset before each strip it draws.
         */
        private Drawable divider;
        private int dividerInset;
        private int dividerThickness;

        GridDividerDecoration(Context context, int color, int thicknessDp, int insetDp) {
            super();
            // A 1x1 bitmap is filled with the colour, and setBounds stretches it to any divider
            // size.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            bitmap.eraseColor(color);
            this.divider = new BitmapDrawable(context.getResources(), bitmap);
            this.dividerThickness = DensityUtils.dpToPx(context, thicknessDp);
            this.dividerInset = DensityUtils.dpToPx(context, insetDp);
        }

        /**
         * Returns -1 for layout managers other than the two grid kinds; isLastRow and isLastColumn
         * then return false without using the span count.
         */
        private int getSpanCount(RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            } else {
                return -1;
            }
        }

        /**
         * Draws a strip dividerThickness tall just below each visible child, widened by its
         * margins and shortened by dividerInset at both ends. Example: a child from x 0 to 330
         * with no margins and a 15 px inset gives a strip from 15 to 315.
         */
        private void drawHorizontalDividers(Canvas canvas, RecyclerView recyclerView) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int left = (childAt.getLeft() - layoutParams.leftMargin) + this.dividerInset;
                int right = (childAt.getRight() + layoutParams.rightMargin) - this.dividerInset;
                int bottom = childAt.getBottom() + layoutParams.bottomMargin;
                this.divider.setBounds(left, bottom, right, bottom + this.dividerThickness);
                this.divider.draw(canvas);
            }
        }

        /**
         * For a GridLayoutManager, and for a vertical StaggeredGridLayoutManager, a position is
         * last when position+1 is a multiple of spanCount; with span 4, positions 3 and 7. For a
         * horizontal staggered grid it is last when it lies past the final full group of spanCount
         * items: 10 items with span 4 give positions 8 and 9, and when itemCount is a multiple of
         * spanCount no position qualifies.
         */
        private boolean isLastColumn(RecyclerView recyclerView, int position, int spanCount, int itemCount) {
            boolean last = true;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if ((position + 1) % spanCount != 0) {
                    last = false;
                }
                return last;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                    if ((position + 1) % spanCount != 0) {
                        last = false;
                    }
                    return last;
                } else if (position >= itemCount - (itemCount % spanCount)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Draws a strip dividerThickness wide just right of each visible child, inset by
         * dividerInset at its top and bottom.
         */
        private void drawVerticalDividers(Canvas canvas, RecyclerView recyclerView) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int top = (childAt.getTop() - layoutParams.topMargin) + this.dividerInset;
                int bottom = (childAt.getBottom() + layoutParams.bottomMargin) - this.dividerInset;
                int right = childAt.getRight() + layoutParams.rightMargin;
                this.divider.setBounds(right, top, this.dividerThickness + right, bottom);
                this.divider.draw(canvas);
            }
        }

        /**
         * Mirror of isLastColumn. For a GridLayoutManager or a vertical staggered grid, a position
         * is last when it is at or past itemCount minus itemCount % spanCount; for a horizontal
         * staggered grid, when position+1 is a multiple of spanCount. Example: 6 items with span 4
         * make positions 4 and 5 last, while 8 items make none last, since 8 - 0 = 8.
         */
        private boolean isLastRow(RecyclerView recyclerView, int position, int spanCount, int itemCount) {
            boolean last = true;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (position < itemCount - (itemCount % spanCount)) {
                    last = false;
                }
                return last;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                    if (position < itemCount - (itemCount % spanCount)) {
                        last = false;
                    }
                    return last;
                } else {
                    if ((position + 1) % spanCount != 0) {
                        last = false;
                    }
                    return last;
                }
            } else {
                return false;
            }
        }

        // Items on the last row/column get no divider on that side.
        @Override
        public void getItemOffsets(Rect rect, int itemPosition, RecyclerView recyclerView) {
            // With spanCount -1 for a non-grid manager, both checks return false and the item gets
            // gaps on both sides.
            int spanCount = getSpanCount(recyclerView);
            int itemCount = recyclerView.getAdapter().getItemCount();
            // Gaps use the drawable's intrinsic size; an item that is in both the last row and the
            // last column takes this first branch and still gets a right gap.
            if (isLastRow(recyclerView, itemPosition, spanCount, itemCount)) {
                rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
            } else if (isLastColumn(recyclerView, itemPosition, spanCount, itemCount)) {
                rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
            } else {
                rect.set(0, 0, this.divider.getIntrinsicWidth(), this.divider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
            // ItemDecoration.onDraw runs before the children are drawn, so the dividers sit
            // beneath the item views.
            drawHorizontalDividers(canvas, recyclerView);
            drawVerticalDividers(canvas, recyclerView);
        }
    }
}
