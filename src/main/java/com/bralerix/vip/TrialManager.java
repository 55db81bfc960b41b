/*
 * Decides whether to show a trial offer from two timestamps kept in preferences: the first time
 * the start is loaded and the first recorded click. A single process-wide instance caches both
 * values. shouldShowTrialOffer reloads them on every call, so values written through PrefUtils
 * elsewhere are picked up before each decision.
 */
package com.bralerix.vip;

import android.content.Context;

import com.bralerix.manager.AdManager;
import com.bralerix.util2.PrefUtils;

public class TrialManager {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private static TrialManager instance;

    private long startTime = -1;
    private long clickTime = -1;

    private TrialManager() {
    }

    public static TrialManager getInstance() {
        if (instance == null) {
            synchronized (TrialManager.class) {
                if (instance == null) {
                    instance = new TrialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the current time as start_time only when none is saved yet, so the first call fixes
     * the start and later calls reuse it.
     */
    public void loadTimestamps(Context context) {
        if (PrefUtils.getLong(context, "start_time", -1) == -1) {
            PrefUtils.putLong(context, "start_time", System.currentTimeMillis());
        }
        startTime = PrefUtils.getLong(context, "start_time", -1);
        clickTime = PrefUtils.getLong(context, "click_time", -1);
    }

    /**
     * Keeps only the first click; later clicks are ignored until the deferral branch below resets
     * click_time to -1.
     */
    public void recordClick(Context context) {
        if (PrefUtils.getLong(context, "click_time", -1) == -1) {
            PrefUtils.putLong(context, "click_time", System.currentTimeMillis());
        }
        clickTime = PrefUtils.getLong(context, "click_time", -1);
    }

    public Boolean shouldShowTrialOffer(Context context) {
        loadTimestamps(context);
        long time = System.currentTimeMillis();
        // 判断是否是vip
        if (AdManager.getInstance().isPurchaseCheckPassed()) {
            return false;
        }
        // With no click, or with a click more than five days after the start, the offer stops for
        // good once five days have passed.
        if (time - startTime >= 5 * ONE_DAY && (clickTime == -1 || clickTime - startTime > 5 * ONE_DAY)) {
            return false;
        }
        // Example: start on day 0, click on day 2, check on day 6. The start moves to day 9 and
        // the click is cleared, so the offer stays hidden until day 9, shows from day 9 to day 14,
        // and then stops unless another click falls inside that window.
        if (time - startTime >= 5 * ONE_DAY && clickTime != -1 && clickTime > startTime && clickTime < startTime + 5 * ONE_DAY) {
            // 点击：
            // 首次显示之后5天内点击关闭，设定首次展示时间后3天展示；
            startTime = time + 3 * ONE_DAY;
            PrefUtils.putLong(context, "start_time", startTime);
            PrefUtils.putLong(context, "click_time", -1);
            clickTime = -1;
            return false;
        }
        if (startTime > time) {
            return false;
        } else {
            return true;
        }
    }


}
