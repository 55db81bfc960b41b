/*
 * Fetches a list of designer entries over the network and shows them in a two-column grid.
 * onCreate attaches the adapter and the grid layout manager. onPostCreate then starts the request,
 * so both already exist when the success callback turns the response into entries sized to the
 * grid's span count. The nested adapter swaps in a title row holder for view type 2 and leaves
 * every other type to the shared layout item adapter.
 */
package com.bralerix.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.ui.adapter.holder.BaseEntryHolder;
import com.bralerix.util.LayoutEntryBuilder;
import com.bralerix.widget.UltimateRecyclerView;

import retrofit2.Call;
import retrofit2.Response;

public class DesignersActivity extends ToolBarActivity {
    private UltimateRecyclerView recyclerView;
    private DesignersAdapter designersAdapter;

    /**
     * Only a success handler is supplied here; the call is passed to addRequest, owned by the base
     * activity.
     */
    private void loadDesigners() {
        final Call<ResultData<LayoutList>> call;
        if (FeatureFlags.USE_ALTERNATE_API) {
            call = RequestManager.getInstance().getApi().getDesigners();
        } else {
            call = RequestManager.getInstance().getApi().getDesigners();
        }
        call.enqueue(new RequestManager.RequestCallback<ResultData<LayoutList>>() {
            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> resultData) {
                // The grid's layout manager is read at response time and passed to the entry
                // builder with the "designer" tag; the built entries fill the list.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                designersAdapter.replaceItems(LayoutEntryBuilder.buildLayoutEntries(resultData.data.layoutList,
                        layoutManager.getSpanCount(), "designer"));
            }
        });
        addRequest(call);
    }

    @Override
    public String getPageName() {
        return "Designers";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.recycler_view);
        // "designer_page" is the location given to the adapter, separate from the "designer" tag
        // used when building entries.
        designersAdapter = new DesignersAdapter(this, "designer_page");
        // The span count of 2 set here is the value success reads back when building entries.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setAdapter(designersAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setSupportsChangeAnimations(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_designers;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter when the activity is destroyed releases the adapter and its
        // holders from the view.
        recyclerView.setAdapter(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadDesigners();
    }

    private class DesignersAdapter extends LayoutItemAdapter {
        public DesignersAdapter(Context context, String location) {
            // The third constructor argument is passed as null.
            super(context, location, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // View type 2 gets the designers title layout; every other type is created by
            // LayoutItemAdapter.
            if (viewType == 2) {
                View itemView = inflater.inflate(R.layout.item_designers_title, parent, false);
                return new DesignersTitleHolder(itemView);
            } else {
                return super.onCreateViewHolder(inflater, parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Row holder for title entries; bind fills the title and routes taps on the "more" text to
     * notifyEntryClick.
     */
    private static class DesignersTitleHolder extends BaseEntryHolder {
        public AppCompatImageView avatarImage;
        public AppCompatTextView titleText;
        public AppCompatTextView actionMoreText;

        public DesignersTitleHolder(View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.image_avatar);
            titleText = itemView.findViewById(R.id.text_title);
            actionMoreText = itemView.findViewById(R.id.text_action_more);
        }

        @Override
        public void bind(LayoutItemEntry entry) {
            // A null entry returns before any view is touched, so the row keeps whatever it showed
            // before.
            if (entry == null) {
                return;
            }

            titleText.setText(entry.getTitle());

            // A new listener is set on each bind, so a recycled holder reports the entry it is
            // currently bound to.
            actionMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyEntryClick(v, entry);
                }
            });
        }
    }
}
