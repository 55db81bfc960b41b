/*
 * Callbacks linking the theme grid to its loader: results in, reload/loadMore out.
 */
package com.bralerix.shortcut;

import java.util.List;

public interface ShortcutCallbacks {

    interface ThemeListCallback {
        void onThemesLoaded(List<Item> list);
    }

    interface PagingCallback {
        void reload();

        void loadMore();
    }
}
