/*
 * Single-method contract for fetching a recommendation group for a source text and reporting it
 * through a DownloadCallback.
 */
package com.bralerix.inputmethod.keyboard.pop.flash.loader;

import com.bralerix.manager.FlashPopManager;

public interface RecommendLoader {
    void load(String source, String tags, FlashPopManager.DownloadCallback callback, int displayType);
}
