/*
 * Keeps an in-memory list of BlackWebsite entries and fills it from a Java-serialized list stored
 * in a file named "blackList" in the app storage directory. Entries are matched two ways: by the
 * package name in their appInfo, and by equality of their editor. isAllowed combines both checks,
 * so a package in the list is refused unless one entry's editor matches the website's editor. add
 * skips entries whose editor is already present and marks the list as changed.
 */
package com.android.inputmethod.latin.navigation;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.model.app.BlackList;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlackWebsiteList {
    /**
     * Set to true only by add when an entry is actually appended; load and removeByPackage leave
     * it as it is.
     */
    protected boolean changed = false;

    protected List<BlackWebsite> websites = new ArrayList<>();

    protected File file;

    public void load() {
        SystemClock.uptimeMillis();
        // The file field is assigned on every load call, whether or not the file exists.
        file = new File(FileUtils.getStorageDir(AppContext.getContext()), "blackList");
        if (FileUtils.exists(file)) {
            FileInputStream is = null;
            ObjectInputStream ois = null;
            try {
                is = new FileInputStream(file);
                ois = new ObjectInputStream(is);
                // The file must hold a serialized List of BlackWebsite; the cast is unchecked, so
                // elements of another type would only fail later, when an entry is read.
                List<BlackWebsite> newWebsites = (List<BlackWebsite>) ois.readObject();
                // A null or empty stored list leaves the current entries in place, so a load never
                // empties the list.
                if (newWebsites != null && !newWebsites.isEmpty()) {
                    websites.clear();
                    websites.addAll(newWebsites);
                }
            } catch (Exception ignored) {
            } finally {
                FileUtils.closeQuietly(ois);
                FileUtils.closeQuietly(is);
            }
        }
    }

    /**
     * Entries with a null appInfo or an empty package name are skipped; info itself is
     * dereferenced once an entry with a non-empty package is reached.
     */
    private boolean containsApp(AppInfo info) {
        for (int i = 0; i < websites.size(); i++) {
            final AppInfo matchItem = websites.get(i).appInfo;
            if (matchItem != null && !TextUtils.isEmpty(matchItem.packageName)
                    && matchItem.packageName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the editor's equals; entries with a null editor never match.
     */
    private boolean containsWebsite(BlackWebsite website) {
        for (int i = 0; i < websites.size(); i++) {
            final BlackList.Editor editor = websites.get(i).editor;
            if (editor != null && editor.equals(website.editor)) {
                return true;
            }
        }
        return false;
    }

    public void removeByPackage(String pkg) {
        // Removes through the iterator, so every entry with the package is dropped without a
        // ConcurrentModificationException.
        for (Iterator<BlackWebsite> it = websites.iterator(); it.hasNext(); ) {
            final BlackWebsite next = it.next();
            if (next != null && next.appInfo != null && next.appInfo.packageName != null
                    && next.appInfo.packageName.equals(pkg)) {
                it.remove();
            }
        }
    }

    /**
     * Example: with one entry for package "x" and editor A, a website for "x" with editor B is
     * refused, "x" with editor A is allowed, and any package not in the list is allowed.
     */
    public boolean isAllowed(BlackWebsite website) {
        return !containsApp(website.appInfo) || containsWebsite(website);
    }

    public void add(BlackWebsite website) {
        if (containsWebsite(website)) {
            return;
        }
        websites.add(website);
        changed = true;
    }
}
