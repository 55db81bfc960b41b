package com.bralerix.themecreator.unlock;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.font.FontInfo;
import com.bralerix.font.FontScanTask;
import com.bralerix.modularization.Font;
import com.bralerix.themecreator.adapter.FontListAdapter;

import java.util.List;

/**
 * Theme creator page listing the fonts on the device. A chosen font goes to the listener given to
 * newInstance.
 */
public class FontFragment extends Fragment implements Font.ScanCallback {

    private static final int SPAN_COUNT = 3;

    public interface OnFontSelectedListener {
        void onFontSelected(FontInfo fontInfo);
    }

    private OnFontSelectedListener listener;
    private FontInfo initialFont;
    private FontListAdapter adapter;
    private FontScanTask scanTask;

    /**
     * font is the theme's current font, selected once the list is loaded; null for none.
     */
    public static FontFragment newInstance(FontInfo font, OnFontSelectedListener listener) {
        FontFragment fragment = new FontFragment();
        fragment.initialFont = font;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        adapter = new FontListAdapter(listener);
        recyclerView.setAdapter(adapter);
        if (scanTask == null) {
            scanTask = new FontScanTask(getActivity(), this, null, null);
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onScanProgress(int progress) {
    }

    @Override
    public void onScanResult(List<FontInfo> result) {
        scanTask = null;
        if (adapter == null || result == null) {
            return;
        }
        adapter.setFonts(result);
        if (initialFont != null) {
            adapter.setSelectedFont(initialFont);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanDone() {
    }
}
