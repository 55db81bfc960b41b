package com.android.inputmethod.latin.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.delete.DeleteCallback;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteView;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.model.keyboard.amazon.SearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar above the keyboard that shows navigation results: the domains suggested for a typed
 * address, and the products found for a search, each in a horizontal list; the products' list
 * appears once there are results.
 */
public class NavigationSuggestionsView extends FrameLayout implements DeleteCallback {

    /**
     * Told when the user uses or removes a navigation item.
     */
    public interface OnItemActionListener {
        void onItemShown(NavigationItem item);

        void onItemRemoved(NavigationItem item);

        /** An item was chosen; it counts as used. */
        default void onItemClick(NavigationItem item) {
            onItemShown(item);
        }

        /** An item was dragged away to be deleted. */
        default void onItemDelete(NavigationItem item) {
            onItemRemoved(item);
        }
    }

    /** Gets the touches on the bar's items first; returning true consumes them. */
    public View.OnTouchListener touchListener;

    private final RecyclerView productList;
    private final SearchProductAdapter productAdapter;
    private final NavigationAdapter navigationAdapter;

    public NavigationSuggestionsView(Context context) {
        this(context, null);
    }

    public NavigationSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView navigationList = new RecyclerView(context);
        navigationList.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        navigationAdapter = new NavigationAdapter(InputManager.getInstance().getNavigationState(), this);
        navigationList.setAdapter(navigationAdapter);
        addView(navigationList,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        productList = new RecyclerView(context);
        productList.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        productAdapter = new SearchProductAdapter(
                InputManager.getInstance().getNavigationState(), this);
        productList.setAdapter(productAdapter);
        productList.setVisibility(View.GONE);
        addView(productList,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A drag-to-delete view was shown for one of the bar's items: the touches on the bar go to it
     * from now on, so the finger drags the item.
     */
    @Override
    public void onViewCreated(DeleteView view) {
        touchListener = view.getTouchListener();
    }

    /**
     * Shows the domains suggested for the typed address, one item per suggested word, with the
     * values its dictionary attached.
     */
    public void setSuggestions(SuggestionInfo info) {
        List<NavigationItem> items = new ArrayList<>();
        for (int i = 0; i < info.size(); i++) {
            SuggestionInfo.SuggestedWord word = info.wordAt(i);
            NavigationItem item = new NavigationItem();
            item.id = (Short) word.extras.get("key_id");
            item.name = word.word;
            item.domain = word.word;
            item.count = word.getKind();
            item.dictType = (String) word.extras.get("key_dict_type");
            item.adUrl = (String) word.extras.get("key_domain_ad_url");
            items.add(item);
        }
        navigationAdapter.setItems(items);
    }

    /**
     * Shows the products found for query under the given tags; null shows none.
     */
    public void saveProducts(List<SearchData.Product> products, String query, String tags) {
        productAdapter.setSearchResults(
                products != null ? products : new ArrayList<SearchData.Product>(), tags, query);
        productAdapter.notifyDataSetChanged();
        if (!hasResults()) {
            productList.setVisibility(View.GONE);
        }
    }

    public boolean hasResults() {
        return productAdapter.getItemCount() > 0;
    }

    /**
     * Shows the list from its start once the first results arrived.
     */
    public void onResultsAvailable() {
        productList.setVisibility(View.VISIBLE);
        productList.scrollToPosition(0);
    }

    /**
     * The app the search was made in.
     */
    public String getSearchSource() {
        return EventTracker.productId;
    }
}
