/*
 * Shows a list of ThemeShare items as preview images and passes a tapped item to an optional
 * listener. onBindViewHolder loads each preview with Glide from the item's getRes() and attaches a
 * click handler that looks up the listener only when tapped, so the listener may be set after rows
 * are bound.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bralerix.model.app.ThemeShare;
import com.bralerix.ui.adapter.holder.ThemeShareHolder;

import java.util.ArrayList;
import java.util.List;

public class ThemeShareAdapter extends RecyclerView.Adapter<ThemeShareHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ThemeShare> themes;
    OnThemeShareClickListener clickListener;

    /**
     * Keeps the caller's list itself, so later changes to it show once the adapter is notified.
     */
    public ThemeShareAdapter(Context c, ArrayList<ThemeShare> themes) {
        this.context = c;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themes = themes;
    }

    @Override
    public ThemeShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ThemeShareHolder.inflate(inflater, parent);
    }

    @Override
    public void onBindViewHolder(ThemeShareHolder holder, final int position) {
        final ThemeShare share = themes.get(position);
        Glide.with(holder.itemView.getContext())
                .load(share.getRes())
                .into(holder.previewImage);
        // Each bind makes a new listener capturing this row's item, so a recycled row reports the
        // item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onThemeShareClick(share);
                }
            }
        });
    }

    public void setOnThemeShareClickListener(OnThemeShareClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public interface OnThemeShareClickListener {
        void onThemeShareClick(ThemeShare share);
    }

}
