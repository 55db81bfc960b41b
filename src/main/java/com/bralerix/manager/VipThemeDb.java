/*
 * Keeps a persistent list of theme package names in a LiteOrm database named "vipThemes.db",
 * reached through a lazily created singleton. Inserts happen only while ads are being shown and
 * subscriber reminders are switched on. Lookups also need reminders on. The package-private
 * clearing methods are meant for callers inside the manager package, such as VipTipManager.
 */
package com.bralerix.manager;

import android.text.TextUtils;

import com.drarino.flags.FeatureFlags;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.bralerix.application.AppContext;
import com.bralerix.model.db.ThemePackage;

public class VipThemeDb {

    /**
     * Created on the first getInstance call; the null check sits inside the class lock so that
     * concurrent first calls construct it once.
     */
    private static VipThemeDb Instance = null;

    /**
     * Static so that the ORM is opened only once; the constructor creates it only when it is still
     * null.
     */
    private static LiteOrm liteOrm = null;

    private VipThemeDb() {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(AppContext.getContext(), "vipThemes.db");
        }
        // Turns on LiteOrm debug output in non-release builds.
        liteOrm.setDebugged(!FeatureFlags.RELEASE);
    }

    public static VipThemeDb getInstance() {
        if (Instance == null) {
            synchronized (VipThemeDb.class) {
                if (Instance == null) {
                    Instance = new VipThemeDb();
                }
            }
        }
        return Instance;
    }

    private static LiteOrm getDb() {
        return liteOrm;
    }

    public void insertThemePackage(String pkg) {
        // Empty names are ignored, and nothing is recorded while ads are off or both reminder
        // flags are off.
        if (TextUtils.isEmpty(pkg) || !AdManager.getInstance().shouldShowAds() || !VipTipManager.shouldRemindSubscribers()) {
            return;
        }
        getDb().insert(new ThemePackage(pkg));
    }

    void deleteAllThemePackages() {
        getDb().deleteAll(ThemePackage.class);
    }

    public boolean hasVipThemePackage(String pkg) {
        // Reports false when reminders are off, even if matching rows are stored.
        return !TextUtils.isEmpty(pkg)
                && VipTipManager.shouldRemindSubscribers()
                && getDb().queryCount(new QueryBuilder(ThemePackage.class)
                .where("packageName" + "=?", pkg)) > 0;
    }

    void clearIfNotEmpty() {
        // Counts first so that the delete runs only when there are rows.
        if (getDb().queryCount(ThemePackage.class) > 0) {
            getDb().deleteAll(ThemePackage.class);
        }
    }

    public void removeThemePackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Removes every row whose packageName equals pkg.
        getDb().delete(new WhereBuilder(ThemePackage.class,
                "packageName" + "=?", new String[]{pkg}));
    }
}
