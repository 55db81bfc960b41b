/*
 * Loads emoji categories from string-array resources on the emoji service handler's thread, keeps
 * a recent-emoji list that is saved to settings one second after the last change, and splits text
 * into emoji and plain runs with a character trie. prepare() must run first: it gets the handlers
 * and posts loadEmojis, which builds the categories in local lists, puts the recent list at index
 * 0 and an optional sticker slot at index 2, copies them into the fields and sets loaded. Three
 * lists hold items, sizes and codes at matching indexes. reloadCategories turns the codes into
 * FunCategoryModel objects, and a Runnable posted to the main handler passes them to the listener.
 * The trie and the containsEmoji index are built from the loaded categories on first use, and
 * until the first load finishes the splitters find no emoji.
 */
package com.bralerix.inputmethod.keyboard.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.inputmethod.latin.CharUtils;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.common.text.KeyboardUtils;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.glide.GlideEmojiSwitch;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.internal.EmojiCodeConverter;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.StickerModel;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmojiLoader implements ServiceModule {

    /**
     * Indexed by category code: loadEmojiCategory reads emojiArrayIds[category], so a code's
     * position here must match the codes loadEmojis passes; the 0 slots have no array, and none of
     * the codes loadEmojis passes land on them.
     */
    private static final int[] emojiArrayIds = {
            R.array.emoji_recents, // 0 RECENTS
            R.array.emoji_faces,   // 1 FACE
            R.array.emoji_nature,  // 2 NATURE
            0,  // 3 unused
            0,  // 4 unused
            R.array.emoji_places,  // 5 PLACES
            R.array.emoji_objects, // 6 OBJECTS
            R.array.emoji_symbols, // 7 SYMBOLS
            0,  // 8 unused
            R.array.emoji_eight_smiley_people,    // EMOJI_EIGHT_SMILEY_PEOPLE
            R.array.emoji_eight_animals_nature,   // EMOJI_EIGHT_ANIMALS_NATURE
            R.array.emoji_eight_food_drink,       // EMOJI_EIGHT_FOOD_DRINK
            R.array.emoji_eight_activity,         // EMOJI_EIGHT_ACTIVITY
            R.array.emoji_eight_travel_places,    // EMOJI_EIGHT_TRAVEL_PLACES
            R.array.emoji_eight_objects,          // EMOJI_EIGHT_OBJECTS
            R.array.emoji_eight_symbols,          // EMOJI_EIGHT_SYMBOLS
            R.array.emoji_eight_flags,            // EMOJI_EIGHT_FLAGS
            R.array.emoji_emoticons,              // EMOJI_EMOTICONS
            R.array.emoji_font,                   // EMOJI_FONT
    };

    /**
     * Thread that loads emojis; it comes from the service registry in prepare(), so every method
     * that posts to it needs prepare() to have run.
     */
    private Handler emojiHandler;
    /**
     * Shares emojiHandler's looper, so saves of the recent list run one at a time on the same
     * thread as the loads.
     */
    private Handler recentHandler;

    /**
     * Held weakly, so the loader does not keep the listener alive; a collected listener just
     * misses the load notification.
     */
    private WeakReference<Listener> listener;
    private LoadCallback loadCallback;

    // 表情分类以及每个分类对应的emoji列表
    private List<List<EmojiFunItem>> categories = new ArrayList<>();

    /**
     * Guarded by the lock on this; addRecentEmoji, addRecentCategory and getRecentEmojis all take
     * that lock before touching it.
     */
    private ArrayDeque<EmojiFunItem> recentEmojis = DomainListFactory.createDeque();

    // 所有分类的大小
    private List<Integer> categorySizes = new ArrayList<>();

    // 所有分类的类型
    private List<Integer> categoryCodes = new ArrayList<>();

    /**
     * Builds the recent category from the saved preference, matched against every loaded item, and
     * puts it first in all three lists with code 0, which reloadCategories later names "recent".
     */
    private void addRecentCategory(List<EmojiFunItem> recentCategory,
                                   List<Integer> sizes, List<Integer> codes,
                                   List<List<EmojiFunItem>> categories) {
        // An empty result still becomes a category here, unlike addCategory, so index 0 is always
        // the recent list.
        List<EmojiFunItem> emojiKeys = filterByPreference(recentCategory);
        categories.add(0, emojiKeys);
        sizes.add(0, emojiKeys.size());
        codes.add(0, 0);
        // 更新最新表情
        synchronized (this) {
            recentEmojis.clear();
            recentEmojis.addAll(emojiKeys);
        }
    }

    /**
     * Loads one resource category and appends it to the three lists only when it has items, so an
     * empty array adds no index and the lists stay aligned.
     */
    private void addCategory(List<EmojiFunItem> allEmojis,
                             List<Integer> categorySizes,
                             List<Integer> categoryCodes,
                             List<List<EmojiFunItem>> categories,
                             Resources resources,
                             int category) {
        // The Context comes from the settings service; when it or its Resources is null,
        // createEmojiKey falls back to EmojiData and the fixed package when it looks up drawables.
        List<EmojiFunItem> emojiKeys =
                loadEmojiCategory(resources, ((KeyboardSettings) ServiceManager
                        .getService(ServiceType.SERVICE_SETTING)).getContext(), category);
        // The size counts the trailing empty item that loadEmojiCategory appends, so a 10-emoji
        // array is recorded as 11.
        if (emojiKeys.size() > 0) {
            allEmojis.addAll(emojiKeys);
            categories.add(emojiKeys);
            categorySizes.add(emojiKeys.size());
            categoryCodes.add(category);
        }
    }

    /**
     * One trie node per UTF-16 char, not per code point, so a surrogate pair takes two levels;
     * children stays null until a longer string passes through this node.
     */
    private class TrieNode {
        TrieNode(int length) {
            this.length = length;
            this.children = null;
        }
        /**
         * Keyed by the char value as an Integer; null marks a node no longer string has passed
         * through.
         */
        HashMap<Integer, TrieNode> children;
        /**
         * Value given at insertion; matchLength and lastMatchIndex never read it, they work only
         * from the shape of the trie.
         */
        int length;
    }

    // 表情字典树
    private HashMap<Integer, TrieNode> codePointTrie = new HashMap<>();

    // Set under the lock on codePointTrie once the trie is fully built.
    private volatile boolean trieBuilt = false;

    /**
     * Returns how many chars of s starting at i form an emoji, 0 meaning i starts no emoji.
     */
    private int getEmojiLength(String s, int i) {
        if (!trieBuilt) {
            // Double-checked: the volatile trieBuilt skips the lock once the trie exists, and the
            // lock keeps two callers from building it at the same time.
            synchronized (codePointTrie) {
                if (codePointTrie.size() == 0) {
                    if (loaded) {
                        buildCodePointTrie();
                    } else {
                        // Before the first load there is nothing to build from, so every position
                        // counts as plain text.
                        return 0;
                    }
                }
                // Set only when the trie ended up non-empty, so an empty build is retried on the
                // next call.
                trieBuilt = codePointTrie.size() > 0;
            }
        }
        return matchLength(s, i, 0, codePointTrie);
    }

    /**
     * Walks the trie one char at a time from pos and returns the depth of the deepest path that
     * matches, whether or not that node ends a stored string. Example: if the trie holds chars A
     * then B with B a leaf, and s is A B D83C DFFB, it matches A and B, reaches B's null children
     * with len 2, sees a skin-tone pair at index 2 and returns 4.
     */
    private int matchLength(String s, int pos, int len, HashMap<Integer, TrieNode> currentNodes) {
        if (currentNodes == null) {
            // The bound makes sure two more chars exist after the match; the skin-tone extension
            // is tried only after reaching a node with no children, not after a failed lookup in a
            // map.
            if (len > 0 && pos + len <= s.length() - 2) {
                // for skin tone Emojis
                if (s.charAt(pos + len) == 0xD83C &&
                        s.charAt(pos + len + 1) >= 0xDFFB && s.charAt(pos + len + 1) <= 0xDFFF) {
                    return len + 2;
                }
            }
            // A path ending at a leaf with no tone modifier after it keeps its own length.
            return len;
        }
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        // Running off the end of s ends the match at its current depth.
        if (pos + len >= s.length()) {
            return len;
        }
        Integer code = (int) s.charAt(pos + len);
        // A char missing from the current level ends the match; the chars matched so far still
        // count.
        if (currentNodes.containsKey(code))
            return matchLength(s, pos, len + 1, currentNodes.get(code).children);
        else {
            return len;
        }
    }

    /**
     * Returns the index of the last char of s that matches a trie path from i, or i - 1 when even
     * s[i] does not match. Example: with A then B stored and s = A B y, i = 0 matches A, then B,
     * then meets B's null children at index 2 and returns 1.
     */
    private int lastMatchIndex(String s, int i, HashMap<Integer, TrieNode> currentNodes) {
        if (s == null || s.length() == 0) {
            return i;
        }
        // Checked before the null-children test, so a match that reaches the end of s returns the
        // last index even if more trie levels exist.
        if (i >= s.length()) {
            return s.length() - 1;
        }
        // A leaf reached: the previous char was the last match.
        if (currentNodes == null) {
            return i - 1;
        }
        TrieNode childNode = currentNodes.get((int) s.charAt(i));
        if (childNode != null) {
            return lastMatchIndex(s, i + 1, childNode.children);
        } else {
            return i - 1;
        }
    }

    /**
     * Rebuilds categoryModels and categoryEmojis from the loaded lists; getCategorySizes returns
     * the category codes, so each name here is a code such as "1", "recent" for 0 or "50" for the
     * sticker slot.
     */
    private void reloadCategories(final int columnCount) {
        List<Integer> sizes = getCategorySizes();
        List<List<EmojiFunItem>> categories = getCategories();
        categoryModels = new ArrayList<>();
        // Both bounds are checked, so if the lists ever differ in length the extra entries are
        // ignored.
        for (int i = 0; i < sizes.size() && i < categories.size(); i++) {
            String categoryName = sizes.get(i).toString();
            // Code 0 is the recent category that addRecentCategory placed at index 0.
            if (String.valueOf(0).equals(categoryName)) {
                categoryName = "recent";
            }
            categoryEmojis.put(categoryName, categories.get(i));
            // Code 50 is the sticker slot from addStickerCategory; createStickerCategory builds
            // its model from categoryModels' current size.
            if (String.valueOf(50).equals(categoryName)) {
                FunCategoryModel model = createStickerCategory();
                categoryModels.add(model);
            } else {
                FunCategoryModel model = new FunCategoryModel(
                        FunCategoryModel.PresentType.EMOJI_IMAGE, i, categoryName, sizes.get(i), columnCount);
                model.setNeedColored(true);
                categoryModels.add(model);
            }
        }
    }

    /**
     * Inserts one placeholder item with code 50 at index 2, after recent and the first loaded
     * category, only when the custom-emoji manager is enabled and the device is supported.
     */
    private void addStickerCategory(List<EmojiFunItem> allEmojis,
                                    List<Integer> categorySizes,
                                    List<Integer> categoryCodes,
                                    List<List<EmojiFunItem>> categories) {
        // Both checks run on every load, so turning the feature off removes the slot at the next
        // forced reload.
        if (CustomEmojiManager.getInstance().isEnabled() && DeviceUtils.isSupported()) {
            ArrayList<EmojiFunItem> emj = new ArrayList<>();
            EmojiFunItem mockItem = new EmojiFunItem(null, "", null,
                    0, 0, "", 0, 0, 0,
                    0, 0, 0, null, -1);
            emj.add(mockItem);
            // Inserted at the same index in all three lists to keep them aligned.
            categories.add(2, emj);
            categorySizes.add(2, emj.size());
            categoryCodes.add(2, 50);
        }
    }

    /**
     * One run from splitEmojiText: either a single emoji or the plain chars between emojis.
     */
    public static class EmojiTextPart {
        public String text;
        public boolean isEmoji;
    }

    /**
     * Turns the saved recent entries into loaded items, keeping the saved order and dropping
     * entries that match no loaded item. An Integer entry matches by code and a String entry
     * matches by text, the two forms saveRecentEmojis writes; the first match in emojiKeys wins.
     */
    private List<EmojiFunItem> filterByPreference(List<EmojiFunItem> emojiKeys) {
        ArrayList<EmojiFunItem> ret = new ArrayList<>();

        // Same cap that addRecentEmoji trims the list to, so no more than 28 saved entries are
        // read.
        int maxRecentCount = 28;

        List<Object> recentEmojiList =
                KeyboardUtils.toObjectList(KeyboardSettings.getEmojiRecentKeys());
        for (int i = 0; i < maxRecentCount && i < recentEmojiList.size(); i++) {
            Object obj = recentEmojiList.get(i);
            EmojiFunItem emjKey = null;
            if (obj instanceof Integer) {
                int code = (int) obj;
                // Entries with code -13 are skipped, though they still count toward the 28 read.
                if (code == -13) {
                    continue;
                }
                for (EmojiFunItem emj : emojiKeys) {
                    if (emj != null && emj.getCode() == code) {
                        emjKey = emj;
                        break;
                    }
                }
            } else if (obj instanceof String) {
                String text = (String) obj;
                for (EmojiFunItem emj : emojiKeys) {
                    if (emj != null && text.equals(emj.getText())) {
                        emjKey = emj;
                        break;
                    }
                }
            }
            // An entry with no match is dropped silently; it is not kept as a gap.
            if (emjKey != null) {
                ret.add(emjKey);
            }
        }
        return ret;
    }

    /**
     * Runs on recentHandler's thread with the snapshot that addRecentEmoji sent, so later changes
     * to the live deque do not affect what is written.
     */
    private void saveRecentEmojis(ArrayDeque<Key> recentEmojis) {
        ArrayList<Object> emojiKeys = DomainListFactory.createList();
        for (Key emj : recentEmojis) {
            if (emj == null) {
                continue;
            }
            // Text takes priority over the code; filterByPreference reads both forms back.
            if (emj.getText() != null) {
                emojiKeys.add(emj.getText());
            } else {
                emojiKeys.add(emj.getCode());
            }
        }
        KeyboardSettings.saveEmojiRecentKeys(KeyboardUtils.joinKeys(emojiKeys));
    }

    /**
     * Builds the model for the sticker slot with the index it will take in categoryModels, and
     * returns null when the custom-emoji manager is disabled.
     */
    private FunCategoryModel createStickerCategory() {
        if (!CustomEmojiManager.getInstance().isEnabled()) {
            return null;
        }
        String categoryName = String.valueOf(50);
        // The size before adding is the index this model gets once reloadCategories adds it.
        int index = categoryModels.size();
        FunCategoryModel model = new FunCategoryModel(
                FunCategoryModel.PresentType.EMOJI_IMAGE, index, categoryName, 19, 10);
        model.setNeedColored(true);
        return model;
    }

    /**
     * Returns the text a key inserts, never null. Code -4 marks a key defined by text: its text is
     * returned, unless it parses as a code point, in which case the output text is returned; any
     * other code returns the output text, with "" standing in for every missing value.
     */
    public static String getKeyText(Key key) {
        if (key == null) {
            return "";
        }
        // -4 is the same code that createEmojiKey keeps for entries that do not parse to a numeric
        // code.
        if (key.getCode() == -4) {
            if (key.getText() != null) {
                if (KeyboardUtils.isCodePoint(key.getText())) {
                    String outputText = key.getOutputText();
                    return outputText != null ? outputText : "";
                } else {
                    return key.getText();
                }
            } else {
                return "";
            }
        } else {
            if (key.getOutputText() != null) {
                return key.getOutputText();
            } else {
                return  "";
            }
        }
    }

    /**
     * Turns one string-array resource into items, skipping null entries and entries createEmojiKey
     * rejects, and appends one empty item so a non-empty category always ends with a placeholder.
     */
    private List<EmojiFunItem> loadEmojiCategory(Resources resources, Context context, int category) {
        // Any category loadEmojis passes maps to a non-zero id in emojiArrayIds; a 0 slot would
        // make this lookup fail.
        String[] array = resources.getStringArray(emojiArrayIds[category]);
        List<EmojiFunItem> keys = new ArrayList<>();

        for (int i = 0; i < array.length; ++i) {
            // A null entry is logged and skipped; its index is used in the message only.
            if (array[i] == null) {
                String message = String.format((Locale) null, "array[i] is null in EmojiView.getKeyboard! %n i is %1$d", i);
                LogUtil.logError(new Exception(message));
                continue;
            }
            EmojiFunItem key = createEmojiKey(resources, context, array[i], i, category);
            if (key != null) {
                keys.add(key);
            }
        }

        // Without this check an empty array would still get a placeholder, and addCategory would
        // keep a category with only a placeholder in it.
        if (keys.size() == 0) {
            return keys;
        }

        // trailing empty item
        EmojiFunItem mockItem = new EmojiFunItem(null, "", null,
                0, 0, "", 0, 0, 0,
                0, 0, 0, null, -1);
        // Span count 0 sets the trailing placeholder apart from real items; its code is 0, so
        // buildCodePointTrie filters it out.
        mockItem.spanCount = 0;
        keys.add(mockItem);
        return keys;
    }

    /**
     * Builds one item from a resource entry: the text value, the numeric code or -4 for text
     * entries, a label, an EmojiData index, a drawable id for non-System styles, and the
     * useDefault flag. It returns null when the code fails to parse or the device's SDK is below
     * the entry's minimum, and callers drop such entries.
     */
    public EmojiFunItem createEmojiKey(Resources res, Context context,
                                 String key, int i, int category) {
        String value;
        int resource = 0;
        int key_int = -4;
        String label;
        int idx = -1;
        int keyMinSdk = 0;
        boolean useDefault = false;
        // Category 17 entries are taken as literal text, with no parsing, no drawable and no
        // minimum SDK, and the label gets a trailing space.
        if (category == 17) {
            value = key;
            label = key + " ";
        } else {
            // -4 is the default parseCode returns when the entry is not numeric, and later
            // branches use that value to choose lookup by text.
            value = EmojiCodeConverter.applyVariant(key, category);
            try {
                key_int = EmojiCodeConverter.parseCode(key, -4);
                label = EmojiCodeConverter.extractLabel(key);
            } catch (NumberFormatException e) {
                LogUtil.logError("parseCode failed! codeString is: " + key, e);
                return null;
            }
            // Later compared with Build.VERSION.SDK_INT; 0 lets the entry through on every device.
            keyMinSdk = EmojiCodeConverter.parseMinSdk(key);
            // Text entries are looked up in EmojiData by their string and numeric ones by code,
            // giving the idx passed to the item.
            if (key_int == -4) {
                idx = EmojiData.indexOf(key);
            } else {
                idx = EmojiData.indexOf(key_int);
            }
            String skinTone = "";
            KeyboardSettings settings = (KeyboardSettings)
                    ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // A null settings service leaves skinTone empty, and the drawable lookup below is
            // skipped.
            if (settings != null) {
                skinTone = settings.getEmojiStyle();
                if (TextUtils.isEmpty(skinTone)) {
                    skinTone = "";
                }
            }
            // Drawables are looked up only for styles other than "System"; with "System" or no
            // settings, resource stays 0.
            if (settings != null && !"System".equals(skinTone)) {
                String resourceName;
                // Numeric code: the drawable name comes from the code and the style. With a usable
                // Context it looks only in the Context's package; otherwise EmojiData is tried
                // first, then the fixed package.
                if (key_int != -4) {
                    resourceName = CharUtils.resourceNameForCode(key_int, skinTone);
                    if (context != null && context.getResources() != null) {
                        resource = context.getResources().getIdentifier(
                                resourceName, "drawable", context.getPackageName());
                    } else {
                        // 找内置资源
                        resource = 0;
                        // Unless i is -1, the table in EmojiData is tried first; getIdentifier
                        // returns 0 when no resource has that name, which leads to the next
                        // fallback.
                        if (i != -1) {
                            resource = EmojiData.lookupResource(key_int);
                        }
                        if (resource == 0) {
                            resource = res.getIdentifier(
                                    resourceName, "drawable", "com.mittit.coolkeyboard.emoji");
                        }
                    }
                } else {
                    // A text entry in the form hex|text: the hex part names the drawable, and the
                    // text after the bar is tried only in the Context branch, when the hex name
                    // finds nothing.
                    int barIndex = key.indexOf('|');
                    // The bar must come after at least one char; a bar at index 0 or no bar at all
                    // takes the plain-text branch.
                    if (barIndex > 0) {
                        // code with a fallback after '|'
                        String code = key.substring(0, barIndex);
                        String resourceName1 = CharUtils.resourceNameForHex(code, skinTone);
                        if (context != null && context.getResources() != null) {
                            resource = context.getResources().getIdentifier(
                                    resourceName1, "drawable", context.getPackageName());
                            // 0 means getIdentifier found no drawable with the first name.
                            if (resource == 0) {
                                String resourceName2 = CharUtils.resourceNameForText(key.substring(barIndex + 1), skinTone);
                                resource = context.getResources().getIdentifier(
                                        resourceName2, "drawable", context.getPackageName());
                            }
                        } else {
                            // 找内置资源
                            resource = 0;
                            if (i != -1) {
                                resource = EmojiData.lookupResource(Integer.parseInt(code, 16));
                            }
                            if (resource == 0) {
                                resource = res.getIdentifier(
                                        resourceName1, "drawable", "com.mittit.coolkeyboard.emoji");
                            }
                        }
                    } else {
                        // Plain text entry: the drawable name comes from the code text that
                        // EmojiCodeConverter extracts.
                        String codeText = EmojiCodeConverter.getCodeText(key);
                        resourceName = CharUtils.resourceNameForText(codeText, skinTone);
                        if (context != null && context.getResources() != null) {
                            resource = context.getResources().getIdentifier(
                                    resourceName, "drawable", context.getPackageName());
                        } else {
                            // 找内置资源
                            resource = 0;
                            if (i != -1) {
                                resource = EmojiData.lookupResource(codeText);
                            }
                            if (resource == 0) {
                                resource = res.getIdentifier(resourceName,
                                        "drawable",
                                        "com.mittit.coolkeyboard.emoji");
                            }
                        }
                    }
                }
                // useDefault is true only for the "Default" style on a device that supports skin
                // tones; any other named style gives false.
                useDefault = TextUtils.equals(skinTone, "Default") && skinToneSupported;
            } else if (skinToneSupported) {
                useDefault = true;
            }
        }
        // Checked after every lookup, so a too-new emoji is built and then dropped.
        if (Build.VERSION.SDK_INT < keyMinSdk) {
            return null;
        }
        // The Resources and idx travel with the item so it can resolve its image later.
        EmojiFunItem emjKey = new EmojiFunItem(null, value, null,
                resource, key_int, label, 0, 0,
                0, 0, 0, 0, res, idx, useDefault);
        return emjKey;
    }

    /**
     * Runs on emojiHandler's thread. When nothing is loaded yet, or when force is set, it rebuilds
     * every category; in every case it rebuilds the models for the current column count and posts
     * the result to the main thread. It does nothing while LatinIME or its Resources is missing.
     */
    private void loadEmojis(boolean force) {
        if (LatinIME.getInstance() != null && LatinIME.getInstance().getResources() != null) {
            // When already loaded and not forced, the lists are kept and only the models and
            // notification below are redone.
            if (!loaded || force) {
                Resources resources = LatinIME.getInstance().getResources();
                List<Integer> categorySizes = new ArrayList<>();
                List<Integer> categoryCodes = new ArrayList<>();
                List<List<EmojiFunItem>> categories = new ArrayList<>();
                // Everything is built in locals, so the fields change only after all categories
                // are ready.
                List<EmojiFunItem> allEmojis = new ArrayList<>();

                KeyboardSettings settings = (KeyboardSettings)
                        ServiceManager.getService(ServiceType.SERVICE_SETTING);
                String emojiStyle = settings.getEmojiStyle();
                // EmojiData is loaded only for the "Default" style and unloaded once the
                // categories are built.
                if ("Default".equals(emojiStyle)) {
                    EmojiData.load();
                }
                // Tablets use categories 9 to 16, with 13 before 12; other devices use 1, 6, 2, 5
                // and 7 in that order. The order here is the order the categories appear in.
                if (NetworkUtils2.isTablet()) {
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 9);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 10);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 11);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 13);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 12);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 14);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 15);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 16);
                } else {
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 1);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 6);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 2);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 5);
                    addCategory(allEmojis, categorySizes, categoryCodes, categories,
                            resources, 7);
                }
                // Category 17 comes last on both layouts, before recent and stickers are inserted
                // in front of it.
                addCategory(allEmojis, categorySizes, categoryCodes, categories,
                        resources, 17);
                // createEmojiKey has already run for every entry, so the data is no longer needed.
                EmojiData.unload();

                // Needs allEmojis to be complete, since recent entries can come from any category.
                addRecentCategory(allEmojis, categorySizes, categoryCodes, categories);
                // Must follow the recent insert: index 2 counts the recent list at 0.
                addStickerCategory(allEmojis, categorySizes, categoryCodes, categories);

                // The fields are cleared and refilled in place, so references from getCategories
                // stay valid.
                this.categories.clear();
                this.categories.addAll(categories);
                this.categorySizes.clear();
                this.categorySizes.addAll(categorySizes);
                this.categoryCodes.clear();
                this.categoryCodes.addAll(categoryCodes);

                // The collection request runs only when the Glide emoji switch is enabled.
                if (GlideEmojiSwitch.getInstance().isEnabled()) {
                    System.gc();
                }

                loaded = true;
            }
            // Runs even when nothing was reloaded, so a change in column count shows up on the
            // next reload.
            reloadCategories(getColumnCount());
            // Listener and callback run on the main thread; the callback fires once per
            // pendingCallback being set and then clears it.
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Listener funListener = listener.get();
                        if (funListener != null) {
                            funListener.onLoadFinish(categoryModels, categoryEmojis);
                        }
                    }
                    // Both must hold: a callback is called only when a pending request flag is
                    // set.
                    if (loadCallback != null && pendingCallback) {
                        loadCallback.onLoaded();
                        pendingCallback = false;
                    }
                }
            });
        }
    }

    /**
     * Fills codePointTrie from every loaded item whose text starts with a code point of 0x80 or
     * above, then adds ten fixed four-char sequences. It returns at once if the trie already has
     * entries or nothing is loaded.
     */
    private void buildCodePointTrie() {
        if (codePointTrie != null && codePointTrie.size() > 0) {
            return;
        }
        // With no categories the trie stays empty, and callers see that as not built.
        if (categories == null || categories.size() == 0) {
            return;
        }
        // The recent category at index 0 repeats items from other categories; inserting a string
        // twice only resets its node's value.
        for (int i = 0; i < categories.size(); ++i) {
            for (int j = 0; j < categories.get(i).size(); ++j) {
                EmojiFunItem key = categories.get(i).get(j);
                int keyCode = key.getCode();
                String text = "";
                if (keyCode == -4) {
                    text = key.getText();
                } else {
                    try {
                        char[] emj = Character.toChars(key.getCode());
                        if (emj != null && emj.length > 0) {
                            text = new String(emj);
                        } else {
                            text = "";
                        }
                    } catch (IllegalArgumentException e) {
                        text = "";
                    }
                }
                // filter the invalid EMOJI
                if (!TextUtils.isEmpty(text)) {
                    int codePoint = Character.codePointAt(text, 0);
                    if (codePoint >= 0x80) {
                        insertEmojiTrie(text, key.getValue(), codePointTrie);
                    }

                }
            }
        }
        // Each fixed sequence is two base chars followed by D83C and one of DFFB to DFFF, inserted
        // with value 0.
        insertEmojiTrie("\uD83D\uDC68\uD83C\uDFFB", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC68\uD83C\uDFFC", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC68\uD83C\uDFFD", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC68\uD83C\uDFFE", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC68\uD83C\uDFFF", 0, codePointTrie);

        insertEmojiTrie("\uD83D\uDC69\uD83C\uDFFB", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC69\uD83C\uDFFC", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC69\uD83C\uDFFD", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC69\uD83C\uDFFE", 0, codePointTrie);
        insertEmojiTrie("\uD83D\uDC69\uD83C\uDFFF", 0, codePointTrie);
    }

    /**
     * Adds code one char per level, creating nodes and child maps as needed; only the node of the
     * last char gets the length value, and intermediate nodes keep theirs or get 0.
     */
    private void insertEmojiTrie(String code, int length, HashMap<Integer, TrieNode> currentNode) {
        if (code == null || code.length() == 0 ) {
            return;
        }
        if (currentNode == null) {
            return;
        }
        // A UTF-16 char, not a code point, matching how matchLength and lastMatchIndex read s.
        Integer codePoint = (int) code.charAt(0);
        // Last char: update an existing node or add a leaf; an existing node keeps any children,
        // so a shorter string can end inside a longer one.
        if (code.length() == 1) {
            TrieNode ch = currentNode.get(codePoint);
            if (ch != null) {
                ch.length = length;
            } else {
                currentNode.put(codePoint, new TrieNode(length));
            }
            return;
        }
        // An intermediate node needs a child map, whether it is new or a former leaf.
        TrieNode child = currentNode.get(codePoint);
        if (child != null) {
            if (child.children == null) {
                child.children = new HashMap<>();
            }
        } else {
            currentNode.put(codePoint, new TrieNode(0));
            currentNode.get(codePoint).children = new HashMap<>();
        }
        // Recurses on the rest of the string one level down.
        insertEmojiTrie(code.substring(1), length, currentNode.get(codePoint).children);
    }

    /**
     * Set only after the fields hold a full load; prepare and a forced reloadEmojis clear it.
     */
    private boolean loaded = false;
    /**
     * Read by createEmojiKey when setting useDefault; prepare sets it before posting the first
     * load.
     */
    private boolean skinToneSupported = false;

    /**
     * Only read and cleared in the main-thread Runnable of loadEmojis.
     */
    private boolean pendingCallback = false;

    /**
     * Message what for the delayed save of the recent list.
     */
    private final int RECENT_EMOJI = 11;

    /**
     * Must run before any other public method that posts: it sets up both handlers, reads
     * skin-tone support and posts the first, unforced load.
     */
    @Override
    public void prepare() {
        loaded = false;
        skinToneSupported = NetworkUtils2.isSkinToneSupported();
        emojiHandler = ServiceManager.getInstance().getHandler(ServiceType.SERVICE_EMOJI);
        // Same looper as emojiHandler, so saves and loads never overlap.
        recentHandler = new Handler(emojiHandler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RECENT_EMOJI) {
                    //noinspection unchecked
                    ArrayDeque<Key> recentEmojis = (ArrayDeque<Key>) msg.obj;
                    saveRecentEmojis(recentEmojis);
                }
            }
        };
        // The load runs later on the service thread; isLoaded stays false until it finishes.
        emojiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadEmojis(false);
            }
        });
    }

    /**
     * Nothing to do at start; loading begins in prepare.
     */
    @Override
    public void start() {
    }

    /**
     * Gets the category models and the name-to-items map on the main thread after each load.
     */
    public interface Listener {
        void onLoadFinish(List<FunCategoryModel> modelList, Map<String, List<EmojiFunItem>> map);
    }

    /**
     * Called once on the main thread after a load that finds pendingCallback set.
     */
    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Keyed by the names reloadCategories builds ("recent", "50" or the code); entries are
     * overwritten and never removed.
     */
    private final Map<String, List<EmojiFunItem>> categoryEmojis = new HashMap<>();
    /**
     * Replaced with a new list on each reloadCategories call.
     */
    List<FunCategoryModel> categoryModels = new ArrayList<>();

    /**
     * Moves emj to the front of the recent list, keeping at most 28 entries, and schedules a save
     * of a snapshot one second later. Each new call cancels the pending save, so a burst of taps
     * is written once, 1 s after the last one.
     */
    public void addRecentEmoji(EmojiFunItem emj) {
        synchronized (this) {
            // remove duplicated item
            while (true) {
                // ArrayDeque.remove removes one equal element per call, so the loop runs until no
                // copy is left.
                if (recentEmojis.remove(emj)) {
                   // do nothing
                } else {
                    break;
                }
            }
            // The newest entry goes first, which is the order saveRecentEmojis writes and
            // filterByPreference reads back.
            recentEmojis.addFirst(emj);

            // Trimming from the end drops the oldest entries, so the list holds at most 28 items.
            while (recentEmojis.size() > 28) {
                recentEmojis.removeLast();
            }
            // 降低写的压力
            recentHandler.removeMessages(RECENT_EMOJI);
            // The pending save has just been removed, so only this message remains queued.
            Message msg = Message.obtain();
            msg.what = RECENT_EMOJI;
            // A copy is sent, so the save thread never reads the deque while this lock is held
            // elsewhere.
            msg.obj = new ArrayDeque<>(recentEmojis);
            recentHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept.
     */
    public void setListener(Listener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * force clears loaded right away, before the posted load runs, so isLoaded reports false until
     * the rebuild ends.
     */
    public void reloadEmojis(final boolean force) {
        if (force) {
            loaded = false;
        }
        emojiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadEmojis(force);
            }
        });
    }

    /**
     * Looks up the whole string as one key, so the text must be exactly one indexed emoji.
     */
    public boolean containsEmoji(CharSequence emoji) {
        buildEmojiIndex();
        return emojiIndex.containsKey(emoji.toString());
    }

    /**
     * Used as a set: the values are always 0 and only the keys matter.
     */
    private Map<String, Integer> emojiIndex;

    /**
     * Builds the set for containsEmoji: text-coded items from every category, then every skin-tone
     * modifier combined with each base emoji and each standalone code. Once it holds entries it is
     * not rebuilt; while nothing is loaded it stays empty and the next call tries again.
     */
    private void buildEmojiIndex() {
        if (emojiIndex != null && emojiIndex.size() > 0) {
            return;
        }
        // Insertion order is kept, though lookups only use containsKey.
        if (emojiIndex == null) {
            emojiIndex = new LinkedHashMap<>();
        }
        // An empty index is left in place so a later call can fill it after loading.
        if (categories == null || categories.size() == 0) {
            return;
        }
        for (int i = 0; i < categories.size(); ++i) {
            for (int j = 0; j < categories.get(i).size(); ++j) {
                EmojiFunItem key = categories.get(i).get(j);
                // Only items with code -4 are added by their text; items with a numeric code are
                // not added in this loop.
                if (key.getCode() == -4) {
                    emojiIndex.put(key.getText(), 0);
                }
            }
        }
        // For each modifier code, both the base emojis and the standalone codes are combined with
        // it; a combination that throws is skipped and the rest carry on.
        for (int i = 0; i < EmojiData.modifierCodes.length; ++i) {
            for (int j = 0; j < EmojiData.baseEmojis.length; ++j) {
                try {
                    String key = new StringBuilder()
                            .append(EmojiCodeConverter.applySkinTone(
                                    EmojiCodeConverter.extractLabel(EmojiData.baseEmojis[j]),
                                    EmojiData.modifierCodes[i],
                                    1))
                            .toString();
                    emojiIndex.put(key, 0);
                } catch (Exception e) {
                }
            }
            // Standalone entries are joined directly: the code point, then the modifier code
            // point.
            for (int j = 0; j < EmojiData.standaloneCodes.length; ++j) {
                try {
                    String key = new StringBuilder()
                            .appendCodePoint(EmojiData.standaloneCodes[j])
                            .appendCodePoint(EmojiData.modifierCodes[i])
                            .toString();
                    emojiIndex.put(key, 0);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the index of the last char of the emoji starting at i, or i - 1 when none starts
     * there, using lastMatchIndex; it builds the trie the same way getEmojiLength does.
     */
    public int getEmojiMatchLength(String s, int i) {
        if (!trieBuilt) {
            synchronized (codePointTrie) {
                if (codePointTrie.size() == 0) {
                    if (loaded) {
                        buildCodePointTrie();
                    } else {
                        // i - 1 is the no-match result, so before loading no emoji is reported.
                        return i - 1;
                    }
                }
                trieBuilt = codePointTrie.size() > 0;
            }
        }
        // Unlike getEmojiLength, this ignores the skin-tone extension and only follows paths in
        // the trie.
        return lastMatchIndex(s, i, codePointTrie);
    }

    /**
     * Returns the emojis found in s in order, leaving out all other chars; null for empty input
     * and an empty list before loading.
     */
    public List<String> splitEmojis(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        List<String> emojis = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            int len = getEmojiLength(s, i);
            // No emoji at i: skip one char and try again at the next one.
            if (len == 0) {
                i++;
            } else {
                emojis.add(s.substring(i, i + len));
                i += len;
            }
        }
        return emojis;
    }

    /**
     * Splits s into alternating runs: each emoji is its own part and plain chars between emojis
     * are joined into one part, for example "ab", emoji, "c" for "ab" + emoji + "c". Returns null
     * for empty input.
     */
    public List<EmojiTextPart> splitEmojiText(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        List<EmojiTextPart> textParts = new ArrayList<>();
        // True when the last part added is an emoji, so the next plain char must start a new text
        // part instead of being added to it.
        boolean pendingText = false;
        int i = 0;
        while (i < s.length()) {
            int len = getEmojiLength(s, i);
            if (len == 0) {
                // A new text part starts after an emoji or at the very start; otherwise the char
                // is appended to the last text part.
                if (pendingText || textParts.size() <= 0) {
                    EmojiTextPart textPart = new EmojiTextPart();
                    textPart.text = s.substring(i, i + 1);
                    textPart.isEmoji = false;
                    textParts.add(textPart);
                } else {
                    int pos = textParts.size() - 1;
                    EmojiTextPart textPart = textParts.get(pos);
                    textPart.text = textPart.text + s.substring(i, i + 1);
                    textParts.set(pos, textPart);
                }
                pendingText = false;
                i ++;
            } else {
                pendingText = true;
                EmojiTextPart textPart = new EmojiTextPart();
                textPart.isEmoji = true;
                textPart.text = s.substring(i, i + len);
                textParts.add(textPart);
                i += len;
            }
        }
        return textParts;
    }

    /**
     * Portrait uses the base count; landscape multiplies it by StickerModel's column count; 7 is
     * used when there is no app context.
     */
    public int getColumnCount() {
        Context context = AppContext.getContext();
        if (context == null) {
            // Returned before getBaseColumnCount, which reads the context without checking it for
            // null.
            return 7;
        }
        if (KeyboardSettings.isLandscape(context)) {
            return getBaseColumnCount() * StickerModel.getColumnCount();
        } else {
            return getBaseColumnCount();
        }
    }

    /**
     * The count comes from integer resources, one value for one-hand mode and another for normal
     * mode.
     */
    public int getBaseColumnCount() {
        Resources res = AppContext.getContext().getResources();
        return res.getInteger(KeyboardSettings.isOneHandMode()
                ? R.integer.fun_emoji_column_count_one_hand
                : R.integer.fun_emoji_column_count);
    }

    /**
     * Returns the live field; loadEmojis clears and refills it, so callers see later loads.
     */
    public List<List<EmojiFunItem>> getCategories() {
        return categories;
    }

    /**
     * Returns a copy of at most 21 entries in landscape or 28 otherwise, newest first, taken under
     * the same lock as addRecentEmoji.
     */
    public List<EmojiFunItem> getRecentEmojis() {
        synchronized (this) {
            int nCount = KeyboardSettings.isLandscape(AppContext.getContext()) ? 21 : 28;
            ArrayList<EmojiFunItem> recentEmjs = new ArrayList<>();
            recentEmjs.addAll(recentEmojis);
            if (nCount > recentEmjs.size()) {
                return recentEmjs;
            }
            // The sublist is a view of the fresh copy, so it does not share state with the deque.
            return recentEmjs.subList(0, nCount);
        }
    }

    /**
     * Not volatile; a thread other than the loading one may see the change late.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the code list (0 recent, 50 sticker, otherwise the emojiArrayIds index), not the
     * sizes; reloadCategories builds category names from these values.
     */
    public List<Integer> getCategorySizes() {
        return categoryCodes;
    }
}
