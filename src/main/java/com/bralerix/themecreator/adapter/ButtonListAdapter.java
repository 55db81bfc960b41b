/*
 * Shows a list of key-button styles in a RecyclerView, tracks which one is selected and which one
 * is being previewed, and puts entries past a remotely configured cut-off behind a VIP lock.
 * setButtons fills the list and works out the lock cut-off. Each CustomThemeButtonHolder reports
 * back through the three holder listener interfaces this adapter implements. A finished download
 * or a pick flows through onDownloadRequested to the outer listener and then into onButtonChosen,
 * which redraws the list.
 */
package com.bralerix.themecreator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.themecreator.model.ButtonItem;
import com.bralerix.themecreator.panels.CustomThemeButtonHolder;
import com.bralerix.themecreator.unlock.ThemeCreatorFragment;

import java.util.ArrayList;
import java.util.List;

public class ButtonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomThemeButtonHolder.ButtonSelectListener,
        CustomThemeButtonHolder.ButtonStatusListener,
        CustomThemeButtonHolder.ButtonDownloadListener {
    /**
     * Guards only the list rebuild in setButtons; the other methods read buttons without taking
     * it.
     */
    private final Object lock = new Object();
    /**
     * Last holder that reported itself through onButtonSelected; refreshPresenter forwards to it.
     */
    private CustomThemeButtonHolder presenter;

    public interface ButtonSelectListener {
        void onButtonChosen(ButtonItem buttonItem);
    }

    ButtonSelectListener listener;
    private ButtonItem selectedButton;
    /**
     * Item whose download result is applied as soon as it arrives; set on status 0 and on every
     * pick.
     */
    private ButtonItem previewButton;

    private List<ButtonItem> buttons;
    private boolean vipLockEnabled;
    private int vipLockPercent;
    /**
     * Highest position that stays unlocked; positions above it are locked only while
     * vipLockEnabled is true.
     */
    private int lockedThreshold;

    public ButtonListAdapter(ButtonSelectListener listener) {
        this.listener = listener;
        buttons = new ArrayList<>();

        int lockPercent;

        try {
            lockPercent = Integer.parseInt(RemoteConfig.getInstance().getString("diy_button_vip_lock_percent", "100"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric config value turns the lock off, because vipLockEnabled needs a value
            // above 0.
            lockPercent = 0;
        }
        vipLockPercent = lockPercent;
        vipLockEnabled = vipLockPercent > 0;
    }

    /**
     * Leaves the first (100 - percent)% of the range from..to unlocked, counted from 'from'.
     * Example: from 2, to 10, percent 50 gives 2 + round(8 * 0.5) = 6, so positions 7 and up lock;
     * with the default 100 the threshold is 'from' itself. The max keeps the result at or above
     * 'from' when percent exceeds 100.
     */
    private void updateLockThreshold(int from, int to) {
        if (vipLockEnabled) {
            lockedThreshold = Math.max(
                    from + Math.round((to - from) * ((100f - vipLockPercent) / 100f))
                    , from);
        }
    }

    /**
     * Strictly greater, so the threshold position itself stays open.
     */
    private boolean isLocked(int position) {
        return vipLockEnabled && position > lockedThreshold;
    }

    /**
     * Makes the first item both selected and previewed; an empty list is left as it is.
     */
    public void selectFirst() {
        if (buttons.size() > 0) {
            selectedButton = buttons.get(0);
            previewButton = selectedButton;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChanged(int status, ButtonItem itemView) {
        switch (status) {
            case 0:
                previewButton = itemView;
                itemView.setDownloadFail(false);
                break;
            case 1:
                for (ButtonItem item : buttons) {
                    if (item.getId().equals(itemView.getId())) {
                        item.setButtonInfo(itemView.getButtonInfo());
                        break;
                    }
                }
                notifyItemChanged(itemView.getPosition());

                if (previewButton != null && itemView.getId().equals(previewButton.getId())) {
                    onDownloadRequested(itemView);
                }
                // Returns early because the row was already refreshed above.
                return;
            case 2:
                itemView.setDownloadFail(true);
                Toast.makeText(AppContext.getContext(), "Poor network conditions", Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        notifyItemChanged(itemView.getPosition());
    }

    @Override
    public void onButtonSelected(CustomThemeButtonHolder presenter) {
        this.presenter = presenter;
    }

    /**
     * Updates only this adapter's selection and preview; unlike onDownloadRequested, it does not
     * tell the outer listener.
     */
    public void onButtonChosen(ButtonItem buttonItem) {
        selectedButton = buttonItem;
        previewButton = buttonItem;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list, stores each item's index as its position, and recomputes the lock
     * threshold for each flat or normal item, so the value that remains comes from the last such
     * item. Example: 10 items, last flat-or-normal at index 3, percent 100 gives threshold 3, so
     * items 4 to 9 are locked. With no flat or normal item the threshold keeps its previous value.
     */
    public void setButtons(List<ButtonItem> buttonItems) {
        synchronized (lock) {
            buttons.clear();
            buttons.addAll(buttonItems);
            int end = buttons.size();
            for (int i = 0; i < buttons.size(); i++) {
                ButtonItem button = buttons.get(i);
                button.setPosition(i);
                if (!button.isFlat() && !button.isNormal()) {
                    continue;
                }
                updateLockThreshold(i, end);
            }
        }
    }

    /**
     * Does nothing until some holder has called onButtonSelected.
     */
    public void refreshPresenter() {
        if (presenter != null) {
            presenter.onLockClicked();
        }
    }

    @Override
    public void onDownloadRequested(ButtonItem buttonItem) {
        if (listener != null) {
            ThemeCreatorAnalytics.logApplyButtonInfo(AppContext.getContext(), buttonItem.getId());
            listener.onButtonChosen(buttonItem);
        }

        onButtonChosen(buttonItem);
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomThemeButtonHolder) {
            ButtonItem buttonItem = buttons.get(position);
            // Matched by id rather than by reference, so an item rebuilt with the same id still
            // shows as selected.
            boolean isSelected = selectedButton != null && buttonItem.getId().equals(selectedButton.getId());
            ((CustomThemeButtonHolder) holder).bind(this, buttonItem, isSelected, isLocked(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_custom_theme_button_item, parent, false);
        // The listener given to the constructor must be a ThemeCreatorFragment, or this cast
        // throws ClassCastException; the adapter itself fills the other three listener roles.
        return new CustomThemeButtonHolder(view, this, this, (ThemeCreatorFragment) listener, this);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof CustomThemeButtonHolder) {
            ((CustomThemeButtonHolder) holder).release();
        }
    }
}
