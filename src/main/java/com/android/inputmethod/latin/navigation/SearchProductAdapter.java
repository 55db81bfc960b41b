/*
 * Shows product search results as rows in a RecyclerView and acts on taps. setSearchResults stores
 * the tag and query and replaces the product list, and the inherited host is told when results go
 * from none to some. A tapped product either launches an Intent built from its key/value pairs, or
 * opens its buy URL. When the navigation state is a web view, the URL is sent as keyboard text.
 * Otherwise it is opened with an ACTION_VIEW intent aimed at the app currently being typed into.
 * Every tap is reported to the search API with a click type and row position, and it is also
 * logged as an analytics event.
 */
package com.android.inputmethod.latin.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.keyboard.amazon.SearchData;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchProductAdapter extends BaseNavigationAdapter<RecyclerView.ViewHolder> {

    /**
     * Replaced as a whole by updateProducts and read by getItemCount and onBindViewHolder.
     */
    protected List<SearchData.Product> products = new ArrayList<>();
    protected String tag = "";
    /**
     * Sent with each click report and analytics event, so it must match the list currently shown.
     */
    protected String query = "";

    public SearchProductAdapter(NavigationSuggestionsView.OnItemActionListener actionListener, final NavigationSuggestionsView view) {
        super(actionListener, view);
    }

    /**
     * NavigationState.isWebView decides the route: post the URL as keyboard text, or start an
     * activity.
     */
    private void openProductLink(SearchData.Product product) {
        if (NavigationState.isWebView) {
            // Reloads the cached text around the cursor before the URL is posted as a text event
            // for the keyboard.
            InputManager.getInstance().reloadTextAroundCursor();
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_TEXT, product.buyURL));
            dispatchAction(10);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.buyURL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Limits the intent to the package of the editor being typed into; if that app has
                // no matching activity, the ActivityNotFoundException is swallowed and nothing
                // opens.
                intent.setPackage(LatinIME.getInstance().getCurrentInputEditorInfo().packageName);
                AppContext.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Same as loadImageOrHide with GONE, so an empty url removes the view from layout.
     */
    public static void loadImage(String url, ImageView imageView, boolean dark) {
        loadImageOrHide(url, imageView, dark, View.GONE);
    }

    /**
     * hide is the visibility applied when url is null or empty; a non-empty url always makes the
     * view VISIBLE.
     */
    public static void loadImageOrHide(String url, ImageView imageView, boolean dark, int hide) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(hide);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // Glide is called even for an empty url; dark chooses a color placeholder, and 0 means no
        // placeholder resource. DATA caches the original downloaded bytes on disk.
        Glide.with(imageView.getContext()).load(url).apply(new RequestOptions()
                .placeholder(dark ? R.color.menu__indicator : 0)
                .diskCacheStrategy(DiskCacheStrategy.DATA)).into(imageView);
    }

    /**
     * Null or empty text becomes an empty string, and anything else is parsed as HTML so markup
     * renders as styled text.
     */
    public static void setHtmlText(String text, TextView textView) {
        textView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
    }

    /**
     * host.hasResults() is sampled before and after the swap, and onResultsAvailable fires only on
     * a false-to-true change. Example: an empty result followed by 3 products fires it; 3 products
     * followed by 5 does not.
     */
    private synchronized void updateProducts(List<SearchData.Product> data) {
        boolean from = host.hasResults();
        products.clear();
        products.addAll(data);
        boolean to = host.hasResults();
        if (!from && to) {
            host.onResultsAvailable();
        }
    }

    private void onProductClicked(final SearchData.Product product, RecyclerView.ViewHolder holder) {
        EventTracker.EventExtras extra = EventTracker.newExtra();
        NavigationState.appendCommonExtras(extra);
        extra.put("id", String.valueOf(product.id));
        extra.put("query", query);

        // 0 means nothing was opened, 1 means the buy URL was opened, and 2 means the app intent
        // was launched; the value is sent to reportClick.
        int clickType = 0;
        // Intent data takes priority over buyURL, and launchAppSearchIntent falls back to the URL
        // itself if the launch fails.
        if (product.intent != null) {
            launchAppSearchIntent(product);
            clickType = 2;
        } else if (!TextUtils.isEmpty(product.buyURL)) {
            openProductLink(product);
            clickType = 1;
        }
        // getAdapterPosition can be NO_POSITION (-1) if the row was removed before the tap, and
        // that value is reported unchanged; the empty callback ignores the response.
        RequestManager.getInstance().getSearchApi().reportClick(clickType, holder.getAdapterPosition(), product.id,
                host.getSearchSource(), query).enqueue(RequestManager.getEmptyCallback());
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_browser_search", "search_bar_click", "item", extra);
    }

    /**
     * Holds the adapter lock for the whole update; updateProducts takes the same lock again, which
     * Java monitors allow.
     */
    public synchronized void setSearchResults(List<SearchData.Product> products, String tag, String query) {
        this.tag = tag;
        this.query = query;
        updateProducts(products);
    }

    /**
     * Each pair with a non-null key and value is applied in list order. Keys are tested with
     * contains in a fixed order, so "method:" wins over the other prefixes. Example: key
     * "method:setType" with value "text/plain" calls intent.setType("text/plain"). Keys matching
     * no prefix become String extras.
     */
    private void launchAppSearchIntent(SearchData.Product product) {
        Intent intent = new Intent();
        for (int i = 0; i < product.intent.size(); i++) {
            final SearchData.Intent intentData = product.intent.get(i);
            if (intentData != null && intentData.key != null && intentData.value != null) {
                if (intentData.key.contains("method:")) {
                    String methodName = intentData.key.replace("method:", "");
                    Class cls = intent.getClass();
                    try {
                        // Only public Intent methods that take a single String parameter can be
                        // reached this way.
                        Method method = cls.getMethod(methodName, String.class);
                        method.invoke(intent, intentData.value);
                    } catch (Exception e) {
                        LogUtil.logError("appSearch", e);
                    }
                } else if (intentData.key.contains("uri:")) {
                    intent.setData(Uri.parse(intentData.value));
                } else if (intentData.key.contains("action:")) {
                    intent.setAction(intentData.value);
                } else if (intentData.key.contains("category:")) {
                    intent.addCategory(intentData.value);
                } else if (intentData.key.contains("package:")) {
                    intent.setPackage(intentData.value);
                } else {
                    intent.putExtra(intentData.key, intentData.value);
                }
            }
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(product.buyURL)) {
                openProductLink(product);
            }
            LogUtil.logError("click_app_search_item", e);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder creating only ProductViewHolder rows.
        final SearchData.Product product = products.get(position);
        ProductViewHolder productHolder = (ProductViewHolder) holder;
        setHtmlText(product.name, productHolder.searchTitle);
        setHtmlText(product.describeHtml, productHolder.extraText);
        setHtmlText(product.priceHtml, productHolder.searchPrice);
        setHtmlText(product.listPrice, productHolder.searchListPrice);
        // Strike-through is OR-ed into the paint flags and never cleared, so recycled rows keep
        // it.
        productHolder.searchListPrice.getPaint().setFlags(productHolder.searchListPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        loadImage(product.attributeImageURL, productHolder.primeIcon, false);
        loadImage(product.describeImageURL, productHolder.scoreIcon, false);
        loadImage(product.sourceImageURL, productHolder.sourceIcon, false);
        loadImage(product.labelImageURL, productHolder.cornerIcon, false);
        loadImage(product.typeImageURL, productHolder.adIcon, false);
        // The main image stays visible even with an empty url, showing the dark placeholder
        // instead of collapsing.
        loadImageOrHide(product.imageURL, productHolder.searchIcon, true, View.VISIBLE);
        // Reads the visibility loadImage just set: a non-empty attributeImageURL shows primeIcon,
        // and then the list price is hidden.
        if (productHolder.primeIcon.getVisibility() == View.VISIBLE) {
            productHolder.searchListPrice.setVisibility(View.GONE);
        } else {
            productHolder.searchListPrice.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind and captures this bind's product; taps are ignored
        // while actionListener is null.
        productHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    onProductClicked(product, holder);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_navigation_search_item, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Non-static inner class; it caches each view lookup once so binding avoids repeated
     * findViewById calls.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView searchIcon;
        public ImageView sourceIcon;
        public ImageView scoreIcon;
        public ImageView primeIcon;
        public ImageView cornerIcon;
        public ImageView adIcon;
        public TextView searchTitle;
        public TextView searchPrice;
        public TextView searchListPrice;
        public TextView extraText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.searchIcon = (ImageView) itemView.findViewById(R.id.search_icon);
            this.sourceIcon = (ImageView) itemView.findViewById(R.id.source_icon);
            this.scoreIcon = (ImageView) itemView.findViewById(R.id.score_icon);
            this.primeIcon = (ImageView) itemView.findViewById(R.id.prime_icon);
            this.cornerIcon = (ImageView) itemView.findViewById(R.id.corner_icon);
            this.adIcon = (ImageView) itemView.findViewById(R.id.ad_icon);
            this.searchTitle = (TextView) itemView.findViewById(R.id.search_title);
            this.searchPrice = (TextView) itemView.findViewById(R.id.search_price);
            this.searchListPrice = (TextView) itemView.findViewById(R.id.search_list_price);
            this.extraText = (TextView) itemView.findViewById(R.id.extra_text);
        }
    }
}
