/*
 * Shows navigation suggestions as RecyclerView rows. Each row shows a domain title and loads its
 * icon in two steps: a Retrofit request for the icon URL, then a Glide load of that URL. Tapping a
 * row logs the click, notifies the callback, and sends the item's display name as keyboard text
 * followed by key code 10. A long press captures the row as a bitmap and hands it to
 * DeleteManager, and dismissal removes the item and reports the deletion. Each row's root view tag
 * holds that row's latest icon Call, which is used to cancel stale requests and to ignore late
 * responses.
 */
package com.android.inputmethod.latin.navigation;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteListener;
import com.bralerix.inputmethod.keyboard.delete.BitmapDeleteView;
import com.bralerix.inputmethod.keyboard.delete.DeleteManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.DomainIcon;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationAdapter extends BaseNavigationAdapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list: setItems copies into it, and onDismiss removes entries from it
     * directly.
     */
    protected List<NavigationItem> items = new ArrayList<>();
    /**
     * Holds the first element of the list passed to the last setItems call, or null when that list
     * was empty; shouldShowDefault reads it.
     */
    protected NavigationItem selectedItem;

    public NavigationAdapter(NavigationSuggestionsView.OnItemActionListener callback, NavigationSuggestionsView host) {
        super(callback, host);
    }

    /**
     * Copies the caller's list rather than keeping it, so later changes to the caller's list don't
     * reach the adapter until setItems is called again.
     */
    public synchronized void setItems(List<NavigationItem> items) {
        this.items.clear();
        this.items.addAll(items);
        if (this.items.size() > 0) {
            this.selectedItem = items.get(0);
        } else {
            this.selectedItem = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Counts 16 and 17 are the values that the click logging labels "default" and "default_fixed".
     */
    protected boolean shouldShowDefault() {
        // True when there is no first item or it is a default entry
        return selectedItem == null
                || this.selectedItem.count == 16
                || this.selectedItem.count == 17;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Gets the position from the list viewHolder should show data at this position
        final NavigationItem item = items.get(position);
        // The cast holds because onCreateViewHolder creates NavigationViewHolder instances and no
        // other type.
        final NavigationViewHolder viewHolder = ((NavigationViewHolder) holder);
        viewHolder.titleView.setText(item.domain);
        viewHolder.rootView.setVisibility(View.VISIBLE);

        // Clears any Glide load left over from the row's previous binding and shows the
        // placeholder colour, so a recycled row does not keep another item's icon.
        Glide.with(viewHolder.iconView).clear(viewHolder.iconView);
        viewHolder.iconView.setImageResource(R.color.menu__indicator);

        // The icon lookup is keyed by item.name, while the title shows item.domain.
        Call<ResultData<DomainIcon>> call = RequestManager.getInstance().getApi().getDomainIcon(item.name);

        // Mark the current job, cancelling any earlier one for this holder
        Object previous = viewHolder.rootView.getTag();
        if (previous instanceof Call) {
            ((Call) previous).cancel();
        }
        viewHolder.rootView.setTag(call);

        // The ad marker is shown only when the item has a non-empty adUrl.
        if (TextUtils.isEmpty(item.adUrl)) {
            viewHolder.adIconView.setVisibility(View.GONE);
        } else {
            viewHolder.adIconView.setVisibility(View.VISIBLE);
        }

        call.enqueue(new Callback<ResultData<DomainIcon>>() {
            @Override
            public void onResponse(Call<ResultData<DomainIcon>> call, Response<ResultData<DomainIcon>> response) {
                // Ignores a response whose call is no longer the row's tagged call, for example
                // after the row was rebound to a different item.
                if (viewHolder.rootView.getTag() != call) return;
                // If any part is missing (body, data or icon URL), the placeholder stays in place.
                if (response != null && response.body() != null && response.body().data != null && response.body().data.iconurl != null) {
                    String imgUrl = response.body().data.iconurl;
                    // DATA disk caching keeps the downloaded source bytes, and the placeholder
                    // covers the time until the image arrives.
                    Glide.with(viewHolder.iconView.getContext()).load(imgUrl).apply(new RequestOptions().placeholder(
                            R.color.menu__indicator).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).fitCenter()).into(viewHolder.iconView);
                }
            }

            // Failures, including cancelled calls, leave the placeholder colour showing.
            @Override
            public void onFailure(Call<ResultData<DomainIcon>> call, Throwable t) {

            }
        });

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                NavigationState.fillLogParams(extras);
                extras.put("id", String.valueOf(item.id));
                // The display name serves as both the logged url and the text later typed into the
                // field.
                String url = item.getDisplayName();
                extras.put("url", url);
                String kind = null;
                // Maps item.count to a log kind, so count 15 logs kind "domain"; a count without a
                // case adds no kind extra at all.
                switch (item.count) {
                    case 16:
                        kind = "default";
                        extras.put("kind", kind);
                        break;
                    case 17:
                        kind = "default_fixed";
                        extras.put("kind", kind);
                        break;
                    case 15:
                        kind = "domain";
                        extras.put("kind", kind);
                        break;
                    case 14:
                        kind = "group_domain";
                        extras.put("kind", kind);
                        break;
                    default:
                        break;
                }
                extras.put("type", item.dictType);
                TraceLogger.logEventWithExtras(AppContext.getContext(), "keyboard_navigation", "navigation_bar_click", "item", extras);

                // The callback runs before any text is sent, and it runs even when no action
                // listener exists.
                if (callback != null) {
                    callback.onItemClick(item);
                }

                // Text is posted only when the keyboard action listener was found at construction;
                // the text around the cursor is reloaded before the text event goes out.
                if (actionListener != null) {
                    // Post the item's url as keyboard text
                    InputManager.getInstance().reloadTextAroundCursor();
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_TEXT, url));

                    // Key code 10 is '\n'
                    dispatchAction(10);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_navigation_item, parent, false);

        return new NavigationViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Icon request tagged in onBindViewHolder
        NavigationViewHolder viewHolder = (NavigationViewHolder) holder;
        // Cancels the row's pending icon request when the row leaves the window; the tag stays
        // set, and the next binding cancels it again and replaces it.
        if (viewHolder.rootView.getTag() != null) {
            ((Call) viewHolder.rootView.getTag()).cancel();
        }
    }


    /**
     * Row holder that caches its child views, starts drag-to-delete on a long press, and forwards
     * touches to the host view.
     */
    class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnTouchListener {
        public View rootView;
        public ImageView iconView;
        public ImageView adIconView;
        public TextView titleView;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) rootView.findViewById(R.id.navigation_icon);
            adIconView = (ImageView) rootView.findViewById(R.id.domain_ad_icon);
            titleView = (TextView) rootView.findViewById(R.id.navigation_text);

            rootView.setOnLongClickListener(this);
            rootView.setOnTouchListener(this);
        }

        @Override
        public boolean onLongClick(final View view) {
            // The bitmap snapshot becomes the drag image, while the real row is hidden so that
            // only the image appears to move.
            Bitmap dragBitmap = DrawableUtils.captureView(
                    view.getContext(),
                    (ViewGroup) view);

            view.setVisibility(View.INVISIBLE);

            BitmapDeleteView bitmapDeleteView = new BitmapDeleteView(null, dragBitmap);
            // onHide shows the row again, onShow hides it, and onDismiss removes the item and
            // reports the deletion.
            DeleteManager.getInstance().showBitmapDelete(bitmapDeleteView, new DeleteListener() {
                @Override
                public void onHide() {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onShow() {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onDismiss() {
                    // The position is read when the item is dismissed, not when the long press
                    // began, and it is rejected if it is no longer inside the list.
                    int pos = getAdapterPosition();
                    if (pos < 0 || pos >= items.size()) return;
                    NavigationItem item = items.get(pos);
                    if (item == null) return;
                    if (callback != null) {
                        callback.onItemDelete(item);
                    }

                    EventTracker.EventExtras extras = EventTracker.newExtra();
                    NavigationState.fillLogParams(extras);
                    extras.put("position", String.valueOf(pos));
                    extras.put("domain", item.name);
                    TraceLogger.logEventWithExtras(AppContext.getContext(), "keyboard_navigation", "navigation_delete", "item", extras);
                    // The list is changed only after the callback and the logging;
                    // notifyItemRangeChanged then rebinds the rows from pos onward, so removing
                    // position 2 of 5 rebinds the rows that moved up.
                    items.remove(pos);
                    notifyItemRemoved(pos);
                    notifyItemRangeChanged(pos, getItemCount());
                }
            }, host);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches go to the host's listener when one is set; otherwise returning false lets
            // the row's normal click and long-click handling run.
            if (host.touchListener != null) {
                return host.touchListener.onTouch(v, event);
            }
            return false;
        }
    }
}
