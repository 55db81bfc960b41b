package com.bralerix.inputmethod.keyboard.pop.flash.model;

import java.util.Collections;
import java.util.List;

/**
 * What the flash pop shows: the recommended group for a keyword and where it came from, or the
 * entrance that opens the GIF search directly.
 */
public class FlashPopSuggest {
    public MultiRecommendGroup multiGroup;
    /**
     * Where the group came from, e.g. "recommend" or "recommend_after_send".
     */
    public String multiGroupSource;
    public String keyWord;
    /**
     * 0 while typing, 1 after a message was sent.
     */
    public int showType;
    /**
     * Set to the entrance name when the GIF search opens without a group.
     */
    public String showGifSearchDirectly;
    public long realPopDelay;

    public void setSource(String source) {
        multiGroupSource = source;
    }

    /**
     * The group's popups; empty when there is no group or it has no popups.
     */
    public List<MultiRecommendPopup> getMultiGroupList() {
        if (multiGroup == null || multiGroup.popupList == null) {
            return Collections.emptyList();
        }
        return multiGroup.popupList;
    }
}
