/*
 * Pages a list of VIP SKU cards in a ViewPager. Each card's layout is inflated once and cached by
 * position, so later pages and the countdown task can reach it. bindCard fills a card according to
 * its subtype: the primary card shows discounted prices and a limited-time countdown, while the
 * other cards switch between subscribed and purchase views using the purchase flags AdManager
 * reports. The deadline comes from a first-seen timestamp in preferences plus a remotely
 * configured number of hours. refreshCardAt starts a one-second Timer whose ticks are posted to
 * the adapter's Handler, which lowers the shared remainingSeconds and hides the counter once it
 * runs out.
 */
package com.bralerix.vip;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.AdManager;
import com.bralerix.util2.PrefUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VipCardPagerAdapter extends PagerAdapter {
    private List<VipSkuGroup> cards;
    /**
     * Cached card views keyed by adapter position. Entries are never removed, so destroyItem only
     * detaches a view and instantiateItem reattaches the same instance with its click listener
     * already set.
     */
    private SparseArray<View> cardViews = new SparseArray<>(3);
    private BuyListener buyListener;
    private CountdownListener countdownListener;
    private Context context;
    Timer countdownTimer;
    CountdownTask countdownTask;
    /**
     * Seconds left in the limited-time offer. bindCard and startCountdown overwrite it from
     * getRemainingLimitSeconds, and each timer tick subtracts one.
     */
    private long remainingSeconds = 3600 * 48;
    /**
     * Built on the looper of the thread that constructs the adapter; timer ticks, which run on the
     * Timer's own thread, post their view updates through it.
     */
    private Handler handler;
    /**
     * Target state of every card's expand section; expand and collapse flip it, and
     * updateExpandViews applies it to cached cards.
     */
    private boolean expanded;

    public VipCardPagerAdapter(Context context) {
        this.context = context;
        this.handler = new Handler();
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void setBuyListener(BuyListener buyListener) {
        this.buyListener = buyListener;
    }

    public void setCards(List<VipSkuGroup> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final VipSkuGroup card = cards.get(position);
        View cardView = cardViews.get(position);
        if (null == cardView) {
            // The card's index is used as the layout resource id. The click listener is attached
            // only here, at inflation, so every later reuse of the cached view keeps it.
            cardView = (ViewGroup) LayoutInflater.from(context).inflate(card.getIndex(), container, false);
            cardView.setOnClickListener(v -> {
                if (getBuyListener() != null) {
                    getBuyListener().onBuyClick();
                }
            });
            cardViews.put(position, cardView);
        }
        // A cached view can be re-added only because destroyItem removed it from the container
        // earlier, since a view may have only one parent.
        container.addView(cardView);
        bindCard(cardView, card, position);

        // Reapplies the current expanded flag to the cached cards, so a newly created page matches
        // pages created earlier.
        updateExpandViews();

        return cardView;
    }

    /**
     * Rebinds the card at position and starts the countdown for a primary card. The guard checks
     * only that cards and cached views exist; if position itself has no cached view, the lookups
     * inside bindCard throw and its catch swallows the error.
     */
    public void refreshCardAt(int position) {
        if (getCount() > 0 && cardViews != null && cardViews.size() > 0 && cards != null && cards.size() > 0) {
            bindCard(cardViews.get(position), cards.get(position), position);
            if (cards.get(position) instanceof VipSkuGroupPrimary) {
                startCountdown(position);
            }
        }
    }

    /**
     * Any exception while binding is swallowed and leaves the card partly bound, for example a
     * layout that lacks one of these ids or a group with no SKU details.
     */
    private void bindCard(View cardView, VipSkuGroup card, int position) {
        try {
            if (card instanceof VipSkuGroupPrimary) {
                TextView price = (TextView) cardView.findViewById(R.id.price);
                // Only the first SKU detail of the group is read for both price texts.
                price.setText(card.getSkuDetails().get(0).getOriginalPrice(1) + " ");

                TextView orignal = (TextView) cardView.findViewById(R.id.orignal);
                orignal.setPaintFlags(orignal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                TextView priceOrignal = (TextView) cardView.findViewById(R.id.price_orignal);
                priceOrignal.setPaintFlags(priceOrignal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                boolean isLifetime = AdManager.getInstance().hasStandalonePurchase();

                // Refreshes the shared remaining time, so the texts and visibility below reflect
                // the deadline as of this bind.
                remainingSeconds = getRemainingLimitSeconds(context);

                // The factor depends only on whether the offer has expired: 0.28f while time
                // remains, 0.33f once it reaches zero or below. The standalone purchase flag does
                // not affect it, although it does affect the image choice further down.
                priceOrignal.setText(card.getSkuDetails().get(0).getOriginalPrice(remainingSeconds <= 0 ? 0.33f : 0.28f));
                cardView.findViewById(R.id.price_off).setVisibility(isLifetime ? View.GONE : View.VISIBLE);
                cardView.findViewById(R.id.price).setVisibility(isLifetime ? View.GONE : View.VISIBLE);
                ((TextView) cardView.findViewById(R.id.price_time)).setText(cardView.getResources().getString(R.string.vip_unlimited_life_time));
                cardView.findViewById(R.id.price_time).setVisibility(isLifetime ? View.GONE : View.VISIBLE);

                // The limited-time label and the counter show only while time remains and no
                // standalone purchase exists; when that purchase exists, the subscribed badge
                // shows instead.
                cardView.findViewById(R.id.limit_time_only).setVisibility((remainingSeconds > 0 && !isLifetime) ? View.VISIBLE : View.GONE);
                cardView.findViewById(R.id.vip_card_subed).setVisibility(isLifetime ? View.VISIBLE : View.GONE);

                cardView.findViewById(R.id.time_count).setVisibility((remainingSeconds > 0 && !isLifetime) ? View.VISIBLE : View.GONE);
                ((TextView) cardView.findViewById(R.id.time_count)).setText(formatCountdown(remainingSeconds));

                ((ImageView) cardView.findViewById(R.id.price_off_img)).setImageResource((remainingSeconds > 0 && !isLifetime) ? R.drawable.percent_72_off : R.drawable.percent_67_off);

                // A standalone purchase stops any running timer, because the counter is hidden for
                // that card.
                if(isLifetime){
                    cancelCountdown();
                }

            } else if (card instanceof VipSkuGroupSecondary) {
                // Secondary cards use the tertiary purchase flag and all other non-primary cards
                // use the primary purchase flag. In both cases an owned purchase hides the trial
                // and cancel views and shows the subscribed badge.
                boolean isThreeDayVip = AdManager.getInstance().hasTertiaryPurchase();
                cardView.findViewById(R.id.vip_card_3_day).setVisibility(isThreeDayVip ? View.GONE : View.VISIBLE);
                cardView.findViewById(R.id.vip_card_cancel).setVisibility(isThreeDayVip ? View.GONE : View.VISIBLE);
                cardView.findViewById(R.id.vip_card_subed).setVisibility(isThreeDayVip ? View.VISIBLE : View.GONE);
            } else {
                boolean isMonthVip = AdManager.getInstance().hasPrimaryPurchase();
                cardView.findViewById(R.id.vip_card_3_day).setVisibility(isMonthVip ? View.GONE : View.VISIBLE);
                cardView.findViewById(R.id.vip_card_cancel).setVisibility(isMonthVip ? View.GONE : View.VISIBLE);
                cardView.findViewById(R.id.vip_card_subed).setVisibility(isMonthVip ? View.VISIBLE : View.GONE);
            }

        } catch (Exception e) {
        }
    }

    public BuyListener getBuyListener() {
        return buyListener;
    }

    public CountdownListener getCountdownListener() {
        return countdownListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Make all card's info visible
     */
    public void expand() {
        // cardViews keys are positions, which need not run contiguously from 0, so the loop walks
        // the cached views with valueAt(i).
        synchronized (this) {
            // Returns early when cards are unset or already expanded, so repeated calls do
            // nothing. The flag is set before the views change, so pages created later also open
            // expanded.
            if (cards == null || isExpanded()) {
                return;
            }
            setExpanded(true);
            if (cardViews != null) {
                for (int i = 0; i < cardViews.size(); i++) {
                    View expand = cardViews.valueAt(i).findViewById(R.id.expand);
                    // Only sections that are currently GONE are switched; for those cards the big
                    // background replaces the small one.
                    if (expand != null && expand.getVisibility() == View.GONE) {
                        expand.setVisibility(View.VISIBLE);

                        View big = cardViews.valueAt(i).findViewById(R.id.big_bg_vip);
                        View small = cardViews.valueAt(i).findViewById(R.id.small_bg_vip);

                        if (big != null) {
                            big.setVisibility(View.VISIBLE);
                        }
                        if (small != null) {
                            small.setVisibility(View.GONE);
                        }

                    }
                }
            }
        }
    }

    /**
     * Make all card's info invisible
     */
    public void collapse() {
        synchronized (this) {
            // Mirror of expand: only visible sections are hidden, and for those cards the small
            // background returns in place of the big one.
            if (cards == null || !isExpanded()) {
                return;
            }
            setExpanded(false);
            if (cardViews != null) {
                for (int i = 0; i < cardViews.size(); i++) {
                    View expand = cardViews.valueAt(i).findViewById(R.id.expand);
                    if (expand != null && expand.getVisibility() == View.VISIBLE) {
                        expand.setVisibility(View.GONE);

                        View big = cardViews.valueAt(i).findViewById(R.id.big_bg_vip);
                        View small = cardViews.valueAt(i).findViewById(R.id.small_bg_vip);

                        if (big != null) {
                            big.setVisibility(View.GONE);
                        }
                        if (small != null) {
                            small.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        }
    }

    /**
     * Looks views up by key i for each i below the cache size, so a cached position at or above
     * that count is not reached. Unlike expand and collapse, it leaves the background views
     * unchanged.
     */
    private void updateExpandViews() {
        if (cardViews != null) {
            for (int i = 0; i < cardViews.size(); i++) {
                if (cardViews.get(i) == null) {
                    continue;
                }
                View expand = cardViews.get(i).findViewById(R.id.expand);
                if (expand == null) {
                    continue;
                }
                if (isExpanded()) {
                    if (expand.getVisibility() == View.GONE) {
                        expand.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (expand.getVisibility() == View.VISIBLE) {
                        expand.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View cardView = (View) object;
        container.removeView(cardView);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Returns without refreshing, and without calling super, when no expand view exists
        // anywhere under the container, for example before any card has been added.
        View expand = container.findViewById(R.id.expand);
        if (expand == null) {
            return;
        }
        updateExpandViews();
        super.startUpdate(container);
    }

    public void cancelCountdown(){
        // Does nothing when no timer has been created yet.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }


    private void startCountdown(int indexPosition) {


        // A standalone purchase suppresses the countdown entirely. Otherwise the deadline is
        // recomputed, and the first tick comes one second after scheduling.
        if (AdManager.getInstance().hasStandalonePurchase()) {
            return;
        }
        remainingSeconds = getRemainingLimitSeconds(context);

        if (remainingSeconds > 0) {
            // A timer is created only while countdownTask is null. That field is never cleared, so
            // the countdown is scheduled at most once per adapter, even after cancelCountdown.
            if (null == countdownTask) {
                countdownTimer = new Timer();
                countdownTask = new CountdownTask(indexPosition);
                countdownTimer.schedule(countdownTask, 1000, 1000);
            }
        } else {
            if(countdownTimer != null){
                countdownTimer.cancel();
            }

        }
    }

    /**
     *
     * @param context
     * @return remaining seconds
     */
    public static long getRemainingLimitSeconds(Context context){
        // The first call stores the current time in seconds as the offer start. The window length
        // comes from remote config in hours, may be fractional, and defaults to 48.
        long startTime = PrefUtils.getLong(context,"unlimited_VIP_First_Time",-1);
        if(startTime == -1){
            PrefUtils.putLong(context, "unlimited_VIP_First_Time", System.currentTimeMillis() / 1000);
            startTime = PrefUtils.getLong(context,"unlimited_VIP_First_Time",-1);
        }
        String limitTimeStr = RemoteConfig.getInstance().getString("usvip_limit_time","48");
        // Falls back to 48 hours when the configured value does not parse.
        long limitTime = 3600*48;
        try {
            limitTime = (long) (Float.parseFloat(limitTimeStr) * 60 * 60);
        }catch (Exception e){
        }
        // Example: start at 1000 s, config "1.5", now 3000 s gives a limit of 5400 s and a result
        // of 1000 + 5400 - 3000 = 3400. Once the window has passed, the result is negative.
        return startTime + limitTime - (System.currentTimeMillis() / 1000);
    }

    /**
     * Runs on the Timer's thread and only posts work to the handler, so the text views are touched
     * on the handler's thread.
     */
    class CountdownTask extends TimerTask {

        private int position = 0;

        CountdownTask(int indexPosition) {
            // An out-of-range position falls back to 0. The range is the number of cached views at
            // construction time and is not checked again.
            this.position = indexPosition >= 0 && indexPosition < cardViews.size() ? indexPosition : 0;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Lowers the adapter-wide value, which bindCard may have reset in the
                    // meantime, so ticks continue from whatever value was written last.
                    remainingSeconds -= 1;
                    TextView textView = null;
                    if (getCount() > 0 && cardViews != null && cardViews.size() > 0 && cards != null && cards.size() > 0) {
                        if (cardViews.get(position) != null) {
                            textView = (TextView) cardViews.get(position).findViewById(R.id.time_count);
                            if (textView != null) {
                                textView.setText(formatCountdown(remainingSeconds));
                            }
                        }
                    }

                    // After the counter drops below zero, the timer is cancelled, the listener is
                    // notified, and the label is hidden within the same posted message.
                    if (remainingSeconds < 0) {
                        countdownTimer.cancel();
                        if (getCountdownListener() != null) {
                            getCountdownListener().onCountdownFinished();
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }

                    }
                }
            });
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, and hours do not wrap at 24: for
     * example, 93784 s gives 26:03:04.
     */
    private static String formatCountdown(long second) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(second),
                TimeUnit.SECONDS.toMinutes(second) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(second)),
                TimeUnit.SECONDS.toSeconds(second) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(second)));
    }

    /**
     * Called on the handler's thread once the countdown drops below zero.
     */
    public interface CountdownListener {
        void onCountdownFinished();
    }

    /**
     * Called when any card view is clicked.
     */
    public interface BuyListener {
        void onBuyClick();
    }

}
