package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.inputmethod.keyboard.ui.helper.EntryFactory;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of function entries (EntryFactory.getEntries). The row is split into equal cells, as
 * many as EntryFactory.getEntryColumns gives (more if there are more entries): left entries fill
 * the cells from the left, right entries the cells at the right end, and centre entries sit in the
 * middle of the cells left over. The row beside the suggested words shows
 * EntryFactory.getSuggestionEntries instead, in cells one entry icon wide.
 */
public class FunctionEntryView extends FrameLayout {

    private final List<EntryModel> entries = new ArrayList<>();
    private final List<PresenterManager> presenterManagers = new ArrayList<>();
    /** Cell of each entry, in entry order. */
    private int[] cells = new int[0];
    private int columns = 1;
    private boolean suggestionRow;

    public FunctionEntryView(Context context) {
        super(context);
    }

    /** The row of the entries shown beside the suggested words. */
    public FunctionEntryView(Context context, boolean suggestionRow) {
        super(context);
        this.suggestionRow = suggestionRow;
    }

    public FunctionEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the row from the current entry list, binding a presenter to each entry.
     */
    public void refresh() {
        release();
        removeAllViews();
        entries.clear();
        entries.addAll(suggestionRow ? EntryFactory.getSuggestionEntries() : EntryFactory.getEntries());
        columns = Math.max(1, Math.max(suggestionRow ? getWidth() / iconWidth()
                : EntryFactory.getEntryColumns(), entries.size()));
        cells = computeCells();
        for (EntryModel entry : entries) {
            View entryView = EntryFactory.createDefaultEntryView(entry, getContext());
            addView(entryView);
            presenterManagers.add(EntryFactory.bindPresenter(entryView, entry));
        }
        requestLayout();
    }

    /**
     * Refreshes the presenters of the shown entries, so they let go of what they listen to.
     */
    public void release() {
        for (PresenterManager manager : presenterManagers) {
            manager.refresh();
        }
        presenterManagers.clear();
    }

    /**
     * The cell (counted from the left) of the first entry of the given type, or -1 when no entry
     * of that type is shown.
     */
    public int getEntryIndex(EntryModel.EntryType type) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).entryType() == type) {
                return cells[i];
            }
        }
        return -1;
    }

    /**
     * Width of one cell.
     */
    public int getEntryContainerChildWidth() {
        return getWidth() / columns;
    }

    /**
     * Width of the whole row of cells.
     */
    public int getEntryEightContainerWidth() {
        return getWidth();
    }

    /** Width of the cells that the right entries, or else all the others, take. */
    public int getSideWidth(boolean right) {
        int count = 0;
        for (EntryModel entry : entries) {
            count += (entry.getPos() == EntryModel.EntryPos.POS_RIGHT) == right ? 1 : 0;
        }
        return count * getEntryContainerChildWidth();
    }

    private int iconWidth() {
        return getResources().getDimensionPixelSize(R.dimen.function_entry_icon_size);
    }

    private int[] computeCells() {
        int[] result = new int[entries.size()];
        int left = 0;
        int right = 0;
        int center = 0;
        for (EntryModel entry : entries) {
            if (entry.getPos() == EntryModel.EntryPos.POS_RIGHT) {
                right++;
            } else if (entry.getPos() == EntryModel.EntryPos.POS_CENTER) {
                center++;
            } else {
                left++;
            }
        }
        int nextLeft = 0;
        int nextRight = columns - right;
        int nextCenter = left + (columns - left - right - center) / 2;
        for (int i = 0; i < entries.size(); i++) {
            EntryModel.EntryPos pos = entries.get(i).getPos();
            if (pos == EntryModel.EntryPos.POS_RIGHT) {
                result[i] = nextRight++;
            } else if (pos == EntryModel.EntryPos.POS_CENTER) {
                result[i] = nextCenter++;
            } else {
                result[i] = nextLeft++;
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (suggestionRow) {
            columns = Math.max(1, Math.max(width / iconWidth(), entries.size()));
            cells = computeCells();
        }
        int cellWidth = width / columns;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / columns;
        int height = b - t;
        for (int i = 0; i < getChildCount() && i < cells.length; i++) {
            int left = cells[i] * cellWidth;
            getChildAt(i).layout(left, 0, left + cellWidth, height);
        }
    }
}
