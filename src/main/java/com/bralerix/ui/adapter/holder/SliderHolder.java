/*
 * Shows an entry's items as an auto-cycling image slider. bind stores the entry and rebuilds the
 * slides, one RecommendBannerSlide per item. Each slide reports taps, with its item and index, to
 * the SlideClickListener given to setListener. startSlider starts the cycling; resetSlider stops
 * it and removes every slide.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.banner.RecommendBannerSlide;
import com.daimajia.slider.library.SliderLayout;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

import java.util.List;

public class SliderHolder extends BaseEntryHolder {

    public SliderLayout sliderLayout;
    private SlideClickListener listener4;
    private LayoutItemEntry entry;

    public SliderHolder(View itemView) {
        super(itemView);
        sliderLayout = itemView.findViewById(R.id.slider_layout);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_slider, parent, false);
    }

    private void bindSlides(List<Item> items) {
        // When the layout has no slider view, or there are no items, the existing slides and
        // visibility are left as they were.
        if (sliderLayout == null) {
            return;
        }
        if (items == null || items.size() == 0) {
            return;
        }
        // Removing the old slides first stops a recycled holder from stacking slides from earlier
        // entries.
        sliderLayout.removeAllSliders();
        sliderLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < items.size(); i++) {
            final RecommendBannerSlide slide
                    = new RecommendBannerSlide(itemView.getContext());
            final Item item = items.get(i);
            // The first comparison is always true, so only an item named "ad" decides full-size
            // loading.
            if ("emojiPro".equals("emojiPro") && item.name.equals("ad")) {
                slide.setLoadFullSize(true);
            }
            slide.setImageUrl(item.image);
            // The index is copied into a final local so each click handler reports its own
            // position; for example, the third slide reports 2.
            final int position = i;
            slide.setOnSliderClickListener(new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
                    if (listener4 != null) {
                        // The entry field is read at click time, so a tap reports the entry from
                        // the latest bind.
                        listener4.onSlideClick(slide, entry, item, position);
                    }
                }
            });
            sliderLayout.addSlider(slide);
        }
    }

    public static SliderHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        SliderHolder holder = new SliderHolder(view);
        return holder;
    }

    public void resetSlider() {
        if (sliderLayout != null) {
            sliderLayout.stopAutoCycle();
            sliderLayout.removeAllSliders();
        }
    }

    @Override
    public void bind(LayoutItemEntry entry) {
        if (entry == null) {
            return;
        }
        this.entry = entry;
        bindSlides(entry.getItems());
    }

    public void setListener(SlideClickListener listener) {
        listener4 = listener;
    }

    public void startSlider() {
        // This requires slider_layout in the layout, since sliderLayout is used here without a
        // null check.
        sliderLayout.startAutoCycle();
    }

    public interface SlideClickListener {
        void onSlideClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider, LayoutItemEntry entry, Item item, int position);
    }
}
