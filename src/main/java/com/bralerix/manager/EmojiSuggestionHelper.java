/*
 * Splits text into a list of emoji strings by handing it to the emoji loader service, which is
 * looked up from the service registry on every call.
 */
package com.bralerix.manager;

import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

import java.util.List;

public class EmojiSuggestionHelper {

    public static List<String> getSuggestions(String text) {
        EmojiLoader loader = (EmojiLoader)
                ServiceManager.getService(ServiceType.SERVICE_EMOJI);
        return loader.splitEmojis(text);
    }
}
