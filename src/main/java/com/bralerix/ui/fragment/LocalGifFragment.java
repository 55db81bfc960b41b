package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.ui.BaseFragment;
import com.bumptech.glide.Glide;

import java.util.List;

/** Shows the GIFs sent recently, in a grid of three columns. */
public class LocalGifFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<LocalGif> gifs = GifShareUtils.getRecentGifs();
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                LocalGif gif = gifs.get(position);
                Glide.with(holder.itemView.getContext())
                        .load(gif.preViewUrl != null ? gif.preViewUrl : gif.gifUrl)
                        .into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return gifs.size();
            }
        });
        return recyclerView;
    }
}
