/*
 * Wraps another PagerAdapter and, while looping, adds one extra page before and one after the real
 * pages. Positions are mapped back to real positions modulo the real count. instantiateItem and
 * destroyItem translate positions, except for fragment adapters, which get the raw adapter
 * position. With cacheBoundaries on, items destroyed at the first or last real page are parked in
 * pendingItems, and the next instantiateItem at that position returns them instead of asking the
 * wrapped adapter. notifyDataSetChanged drops that cache, and the remaining callbacks pass
 * straight through.
 */
package com.bralerix.widget.pager;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class LoopPagerAdapter extends PagerAdapter {

    /**
     * Keyed by adapter position; entries are only added in destroyItem and only taken out in
     * instantiateItem.
     */
    private SparseArray<PendingItem> pendingItems = new SparseArray<>();
    private boolean cacheBoundaries = true;
    /**
     * Private and only read in this class, so it stays true.
     */
    private boolean looping = true;
    private final PagerAdapter wrappedAdapter;

    static class PendingItem {
        final Object item;
        final ViewGroup container;
        final int position;

        PendingItem(ViewGroup viewGroup, int position, Object instance) {
            container = viewGroup;
            this.position = position;
            item = instance;
        }
    }

    LoopPagerAdapter(PagerAdapter adapter) {
        wrappedAdapter = adapter;
    }

    /**
     * 获取开头占位标记
     *
     * @return 开头占位标记
     */
    private int getLeadingOffset() {
        // While looping, adapter position 0 is the extra page, so real content starts at 1.
        return (looping ? 1 : 0);
    }

    /**
     * 获取结尾占位标记
     *
     * @return 结尾占位标记
     */
    private int getTrailingIndex() {
        // Adapter position of the last real page; with 3 real pages and looping this is 1 + 3 - 1
        // = 3.
        return getLeadingOffset() + getRealCount() - 1;
    }

    /**
     * With 3 real pages, adapter 0 gives (-1) % 3 = -1, corrected to 2 (the last page); adapter 4
     * gives 3 % 3 = 0; adapter 2 gives 1. An empty wrapped adapter always maps to 0.
     */
    int toRealPosition(int adapterPosition) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        int realPosition = adapterPosition;
        if (looping) {
            // Java's % keeps the sign of the dividend, so the extra leading page yields -1 and
            // needs the correction below.
            realPosition = (adapterPosition - 1) % realCount;
            if (realPosition < 0) {
                realPosition += realCount;
            }
        }
        return realPosition;
    }

    @Override
    public Parcelable saveState() {
        return wrappedAdapter.saveState();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragment adapters receive the adapter position unchanged; all other adapters receive the
        // real position.
        int realPosition = wrappedAdapter instanceof FragmentPagerAdapter
                || wrappedAdapter instanceof FragmentStatePagerAdapter
                ? position : toRealPosition(position);
        // A parked item is removed when handed back, so it is reused at most once.
        if (cacheBoundaries) {
            PendingItem pendingItem = pendingItems.get(position);
            if (pendingItem != null) {
                pendingItems.remove(position);
                return pendingItem.item;
            }
        }
        return wrappedAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrappedAdapter.restoreState(state, loader);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrappedAdapter.startUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
        int leadingIndex = getLeadingOffset();
        int trailingIndex = getTrailingIndex();
        int realPosition = wrappedAdapter instanceof FragmentPagerAdapter
                || wrappedAdapter instanceof FragmentStatePagerAdapter
                ? position : toRealPosition(position);
        // With 3 real pages the boundaries are adapter positions 1 and 3, not the extra pages 0
        // and 4. Parked items skip the wrapped adapter's destroyItem.
        if (cacheBoundaries && (position == leadingIndex
                || position == trailingIndex)) {
            pendingItems.put(position, new PendingItem(container, realPosition, item));
        } else {
            wrappedAdapter.destroyItem(container, realPosition, item);
        }
    }

    void setCacheBoundaries(boolean cacheBoundaries) {
        this.cacheBoundaries = cacheBoundaries;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrappedAdapter.isViewFromObject(view, object);
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        // Two extra pages while looping: 3 real pages give a count of 5.
        return this.looping ? count + 2 : count;
    }

    /**
     * Inverse of toRealPosition for real positions 0 to count - 1: real 0 becomes adapter 1.
     */
    public int toAdapterPosition(int position) {
        if (looping) {
            return position + 1;
        }
        return position;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrappedAdapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Forwards the adapter position, not the real one.
        wrappedAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
        // A fresh cache means parked items are no longer returned and are not passed to the
        // wrapped adapter's destroyItem.
        pendingItems = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    /**
     * 取得实际内容数量
     *
     * @return 实际内容数量
     */
    public int getRealCount() {
        return wrappedAdapter.getCount();
    }

    /**
     * 取得实际Adapter
     *
     * @return 实际Adapter
     */
    public PagerAdapter getRealAdapter() {
        return wrappedAdapter;
    }
}
