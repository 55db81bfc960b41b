package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.internal.KeyIconSet;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The set of keyboards for one editor and subtype. Each element is laid out in code on first
 * request and kept. Elements: {@link #ELEMENT_ALPHABET}, symbols, the number pad of number
 * fields, emoji, shifted symbols, the temporary alphabet and symbols layouts that add a pending
 * key's alternatives as a top row, and the special number, phone and extra symbol pads.
 */
public class KeyboardSwitcher {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_SYMBOLS = 1;
    public static final int ELEMENT_NUMBER = 2;
    public static final int ELEMENT_EMOJI = 3;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 4;
    public static final int ELEMENT_TEMPORARY_ALPHABET = 6;
    public static final int ELEMENT_TEMPORARY_SYMBOLS = 7;
    public static final int ELEMENT_NUMPAD = 16;
    public static final int ELEMENT_PHONE = 17;
    public static final int ELEMENT_SYMBOLS_EXTRA = 49;

    public static final int CODE_NUMPAD = -16;
    public static final int CODE_PHONE = -17;
    public static final int CODE_SYMBOLS_EXTRA = -49;

    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;

    private static final KeyStyle STYLE_FUNCTIONAL = new KeyStyle(Key.LABEL_FLAGS_AUTO_X_SCALE,
            Key.BACKGROUND_FUNCTIONAL, KeyIconSet.ICON_UNDEFINED, false);
    private static final KeyStyle STYLE_SHIFT = new KeyStyle(0, Key.BACKGROUND_FUNCTIONAL,
            KeyIconSet.ICON_SHIFT, false);
    private static final KeyStyle STYLE_DELETE = new KeyStyle(0, Key.BACKGROUND_FUNCTIONAL,
            KeyIconSet.ICON_DELETE, true);
    private static final KeyStyle STYLE_ENTER = new KeyStyle(0, Key.BACKGROUND_ACTION,
            KeyIconSet.ICON_ENTER, false);
    private static final KeyStyle STYLE_SPACE = new KeyStyle(0, Key.BACKGROUND_SPACEBAR,
            KeyIconSet.ICON_SPACE, false);
    private static final KeyStyle STYLE_EMOJI = new KeyStyle(0, Key.BACKGROUND_FUNCTIONAL,
            KeyIconSet.ICON_EMOJI, false);
    private static final KeyStyle STYLE_LANGUAGE = new KeyStyle(0, Key.BACKGROUND_FUNCTIONAL,
            KeyIconSet.ICON_LANGUAGE_SWITCH, false);
    private static final KeyStyle STYLE_LETTER_WITH_MORE = new KeyStyle(
            Key.LABEL_FLAGS_HAS_POPUP_HINT, Key.BACKGROUND_NORMAL, KeyIconSet.ICON_UNDEFINED, false);

    private static final Map<Character, String> LETTER_MORE_KEYS = new HashMap<>();

    static {
        LETTER_MORE_KEYS.put('a', "àáâäæãåā");
        LETTER_MORE_KEYS.put('c', "çćč");
        LETTER_MORE_KEYS.put('e', "èéêëē");
        LETTER_MORE_KEYS.put('i', "ìíîïī");
        LETTER_MORE_KEYS.put('n', "ñń");
        LETTER_MORE_KEYS.put('o', "òóôöõœøō");
        LETTER_MORE_KEYS.put('s', "ßśš");
        LETTER_MORE_KEYS.put('u', "ùúûüū");
        LETTER_MORE_KEYS.put('y', "ýÿ");
        LETTER_MORE_KEYS.put('z', "žźż");
        LETTER_MORE_KEYS.put('.', ",?!'\"-:;");
    }

    /**
     * Collects the editor, size, subtype and options a keyboard set is built for.
     */
    public static class Builder {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width;
        private int height;
        private KeyboardSubtype subtype;
        private boolean voiceKeyEnabled;
        private boolean voiceKeyOnMain;
        private boolean languageSwitchEnabled;
        private boolean emojiKeyEnabled;
        private boolean numberKeyEnabled;

        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        public Builder setKeyboardSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setSubtype(KeyboardSubtype subtype) {
            this.subtype = subtype;
            return this;
        }

        /**
         * @param voiceKeyEnabled       whether the editor allows the voice key, kept with the set
         * @param voiceKeyOnMain        whether the voice key sits on the main layout, kept with the set
         * @param languageSwitchEnabled whether the bottom row has a language switch key
         * @param emojiKeyEnabled       whether the bottom row has an emoji key
         * @param numberKeyEnabled      whether the number row is on, kept with the set
         */
        public Builder setOptions(boolean voiceKeyEnabled, boolean voiceKeyOnMain,
                                  boolean languageSwitchEnabled, boolean emojiKeyEnabled,
                                  boolean numberKeyEnabled) {
            this.voiceKeyEnabled = voiceKeyEnabled;
            this.voiceKeyOnMain = voiceKeyOnMain;
            this.languageSwitchEnabled = languageSwitchEnabled;
            this.emojiKeyEnabled = emojiKeyEnabled;
            this.numberKeyEnabled = numberKeyEnabled;
            return this;
        }

        /**
         * Without a size, the keyboard takes the screen width and a third of its height.
         */
        public KeyboardSwitcher build() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (width <= 0) {
                width = dm.widthPixels;
            }
            if (height <= 0) {
                height = dm.heightPixels / 3;
            }
            return new KeyboardSwitcher(this);
        }
    }

    /**
     * One key of a layout row, in width units (a letter key is 1).
     */
    private static final class KeySpec {
        final int code;
        final String label;
        final String outputText;
        final KeyStyle style;
        final float units;
        final Key.MoreKeySpec[] moreKeys;

        KeySpec(int code, String label, String outputText, KeyStyle style, float units,
                Key.MoreKeySpec[] moreKeys) {
            this.code = code;
            this.label = label;
            this.outputText = outputText;
            this.style = style;
            this.units = units;
            this.moreKeys = moreKeys;
        }
    }

    private final Builder params;
    private final int mode;
    private final KeyIconSet iconSet = new KeyIconSet();
    private final SparseArray<Keyboard> keyboards = new SparseArray<>();

    private KeyboardSwitcher(Builder params) {
        this.params = params;
        this.mode = modeOf(params.editorInfo);
    }

    private static int modeOf(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return MODE_TEXT;
        }
        int inputType = editorInfo.inputType;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                return MODE_NUMBER;
            case InputType.TYPE_CLASS_PHONE:
                return MODE_PHONE;
            case InputType.TYPE_CLASS_TEXT:
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    return MODE_EMAIL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    return MODE_URL;
                }
                return MODE_TEXT;
            default:
                return MODE_TEXT;
        }
    }

    /**
     * The keyboard of an element; unknown elements give the alphabet.
     */
    public Keyboard getKeyboard(int elementId) {
        Keyboard keyboard = keyboards.get(elementId);
        if (keyboard == null) {
            keyboard = build(elementId, rowsOf(elementId), null);
            keyboards.put(elementId, keyboard);
        }
        return keyboard;
    }

    /**
     * A fresh keyboard of a temporary element (6 on the alphabet, 7 on the symbols) whose top row
     * holds the key's alternatives, or the key itself when it has none.
     */
    public Keyboard getTemporaryKeyboard(int elementId, Key key) {
        List<List<KeySpec>> rows = rowsOf(elementId == ELEMENT_TEMPORARY_SYMBOLS
                ? ELEMENT_SYMBOLS : ELEMENT_ALPHABET);
        List<KeySpec> top = new ArrayList<>();
        if (key != null) {
            Key.MoreKeySpec[] moreKeys = key.getMoreKeys();
            if (moreKeys != null) {
                for (Key.MoreKeySpec more : moreKeys) {
                    top.add(new KeySpec(more.code, more.label, more.outputText, null, 1, null));
                }
            } else {
                top.add(new KeySpec(key.getCode(), key.getLabel(), key.getOutputText(), null, 1, null));
            }
        }
        return build(elementId, rows, top);
    }

    /**
     * The keyboard of a special element, shifted when asked; kept per element and shift.
     */
    public Keyboard getSpecialKeyboard(int elementId, boolean shifted) {
        int cacheKey = elementId * 2 + (shifted ? 1 : 0) + 1000;
        Keyboard keyboard = keyboards.get(cacheKey);
        if (keyboard == null) {
            keyboard = build(elementId, rowsOf(elementId), null);
            if (shifted) {
                keyboard.setShiftState(1);
            }
            keyboards.put(cacheKey, keyboard);
        }
        return keyboard;
    }

    private List<List<KeySpec>> rowsOf(int elementId) {
        switch (elementId) {
            case ELEMENT_SYMBOLS:
                return symbolRows("1234567890", "@#$_&-+()/", "*\"':;!?", "=\\<");
            case ELEMENT_SYMBOLS_SHIFTED:
                return symbolRows("~`|•√π÷×¶∆", "£¢€¥^°={}\\", "%©®™✓[]", "?123");
            case ELEMENT_SYMBOLS_EXTRA:
                return symbolRows("←↑→↓↔±≠≈≤≥", "∞∑∏∫∂∇µ§¿¡", "«»‹›„“”", "?123");
            case ELEMENT_NUMBER:
                return padRows(new String[]{"123-", "456,", "789"}, ".0");
            case ELEMENT_NUMPAD:
                return padRows(new String[]{"123+", "456-", "789*"}, ".0/");
            case ELEMENT_PHONE:
                return padRows(new String[]{"123(", "456)", "789"}, "*0#");
            case ELEMENT_EMOJI:
                return emojiRows();
            default:
                return alphabetRows();
        }
    }

    private static KeySpec letter(char c) {
        String more = LETTER_MORE_KEYS.get(c);
        Key.MoreKeySpec[] moreKeys = null;
        if (more != null) {
            moreKeys = new Key.MoreKeySpec[more.length()];
            for (int i = 0; i < more.length(); i++) {
                char m = more.charAt(i);
                moreKeys[i] = new Key.MoreKeySpec(m, String.valueOf(m), null);
            }
        }
        return new KeySpec(c, String.valueOf(c), null, moreKeys == null ? null : STYLE_LETTER_WITH_MORE,
                1, moreKeys);
    }

    private static List<KeySpec> letters(String chars) {
        List<KeySpec> row = new ArrayList<>();
        for (int i = 0; i < chars.length(); i++) {
            row.add(letter(chars.charAt(i)));
        }
        return row;
    }

    private static KeySpec function(int code, String label, KeyStyle style, float units) {
        return new KeySpec(code, label, null, style, units, null);
    }

    private String[] alphabetOf() {
        String layout = params.subtype == null ? "qwerty" : params.subtype.getKeyboardLayout();
        if ("qwertz".equals(layout)) {
            return new String[]{"qwertzuiop", "asdfghjkl", "yxcvbnm"};
        } else if ("azerty".equals(layout)) {
            return new String[]{"azertyuiop", "qsdfghjklm", "wxcvbn"};
        } else if ("thai".equals(layout)) {
            return new String[]{"ไำพะัีรนยบล", "ฟหกดเ้่าสวง", "ผปแอิืทมใ"};
        } else if ("lao".equals(layout)) {
            return new String[]{"ໄຳພະິີຮນຍບລ", "ັຫກດເ້່າສວງ", "ຜປແອຶືທມໃ"};
        } else if ("khmer".equals(layout)) {
            return new String[]{"ឆឹេរតយុិោផៀ", "ាសដថងហ្កលើ់", "ឋខចវបនម"};
        }
        return new String[]{"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    }

    private List<List<KeySpec>> alphabetRows() {
        String[] letters = alphabetOf();
        List<List<KeySpec>> rows = new ArrayList<>();
        rows.add(letters(letters[0]));
        rows.add(letters(letters[1]));
        List<KeySpec> third = new ArrayList<>();
        third.add(function(Key.CODE_SHIFT, null, STYLE_SHIFT, 1.5f));
        third.addAll(letters(letters[2]));
        third.add(function(Key.CODE_DELETE, null, STYLE_DELETE, 1.5f));
        rows.add(third);
        rows.add(bottomRow("?123", Key.CODE_SWITCH_ALPHA_SYMBOL));
        return rows;
    }

    private List<List<KeySpec>> symbolRows(String first, String second, String third,
                                           String shiftLabel) {
        List<List<KeySpec>> rows = new ArrayList<>();
        rows.add(letters(first));
        rows.add(letters(second));
        List<KeySpec> row3 = new ArrayList<>();
        row3.add(function(Key.CODE_SYMBOL_SHIFT, shiftLabel, STYLE_FUNCTIONAL, 1.5f));
        row3.addAll(letters(third));
        row3.add(function(Key.CODE_DELETE, null, STYLE_DELETE, 1.5f));
        rows.add(row3);
        rows.add(bottomRow("ABC", Key.CODE_SWITCH_ALPHA_SYMBOL));
        return rows;
    }

    private List<KeySpec> bottomRow(String switchLabel, int switchCode) {
        List<KeySpec> row = new ArrayList<>();
        row.add(function(switchCode, switchLabel, STYLE_FUNCTIONAL, 1.5f));
        float spaceUnits = 4f;
        if (params.emojiKeyEnabled) {
            row.add(function(Key.CODE_EMOJI, null, STYLE_EMOJI, 1f));
        } else {
            spaceUnits += 1f;
        }
        if (params.languageSwitchEnabled) {
            row.add(function(Key.CODE_LANGUAGE_SWITCH, null, STYLE_LANGUAGE, 1f));
        } else {
            spaceUnits += 1f;
        }
        if (mode == MODE_EMAIL) {
            row.add(letter('@'));
        } else if (mode == MODE_URL) {
            row.add(letter('/'));
        } else {
            // the comma's only more key is the settings key: a long press opens the input options
            row.add(new KeySpec(',', ",", null, STYLE_LETTER_WITH_MORE, 1,
                    new Key.MoreKeySpec[]{new Key.MoreKeySpec(Key.CODE_SETTINGS, null, null)}));
        }
        row.add(function(Key.CODE_SPACE, null, STYLE_SPACE, spaceUnits - 1f));
        row.add(letter('.'));
        row.add(function(Key.CODE_ENTER, null, STYLE_ENTER, 1.5f));
        return row;
    }

    private List<List<KeySpec>> padRows(String[] digitRows, String lastRow) {
        List<List<KeySpec>> rows = new ArrayList<>();
        for (int i = 0; i < digitRows.length; i++) {
            List<KeySpec> row = new ArrayList<>();
            for (int j = 0; j < digitRows[i].length(); j++) {
                row.add(new KeySpec(digitRows[i].charAt(j), String.valueOf(digitRows[i].charAt(j)),
                        null, null, 1.5f, null));
            }
            if (row.size() < 4 || i == digitRows.length - 1) {
                row.add(function(Key.CODE_DELETE, null, STYLE_DELETE, 1.5f));
            }
            rows.add(row);
        }
        List<KeySpec> last = new ArrayList<>();
        last.add(function(Key.CODE_SWITCH_ALPHA_SYMBOL, "ABC", STYLE_FUNCTIONAL, 1.5f));
        for (int j = 0; j < lastRow.length(); j++) {
            last.add(new KeySpec(lastRow.charAt(j), String.valueOf(lastRow.charAt(j)), null, null,
                    1.5f, null));
        }
        last.add(function(Key.CODE_ENTER, null, STYLE_ENTER, 1.5f));
        rows.add(last);
        return rows;
    }

    private List<List<KeySpec>> emojiRows() {
        List<List<KeySpec>> rows = new ArrayList<>();
        int index = 0;
        for (int r = 0; r < 3; r++) {
            List<KeySpec> row = new ArrayList<>();
            for (int c = 0; c < 10 && index < EmojiData.EMOJI_LIST.length; c++, index++) {
                int codePoint = Integer.parseInt(EmojiData.EMOJI_LIST[index], 16);
                String text = new String(Character.toChars(codePoint));
                row.add(new KeySpec(codePoint, text, text, null, 1, null));
            }
            rows.add(row);
        }
        List<KeySpec> bottom = new ArrayList<>();
        bottom.add(function(Key.CODE_ALPHA_FROM_EMOJI, "ABC", STYLE_FUNCTIONAL, 1.5f));
        bottom.add(function(Key.CODE_SPACE, null, STYLE_SPACE, 7f));
        bottom.add(function(Key.CODE_DELETE, null, STYLE_DELETE, 1.5f));
        rows.add(bottom);
        return rows;
    }

    /**
     * Lays the rows out over the keyboard size. Each row is split into equal units (the widest
     * row fills the width) and narrower rows are centered. The extra top row, when given, is row
     * 0 and the others count from 1.
     */
    private Keyboard build(int elementId, List<List<KeySpec>> rows, List<KeySpec> topRow) {
        List<List<KeySpec>> all = new ArrayList<>();
        if (topRow != null && !topRow.isEmpty()) {
            all.add(topRow);
        }
        all.addAll(rows);
        int firstRowNumber = all.size() > rows.size() ? 0 : 1;

        float maxUnits = 0;
        for (List<KeySpec> row : all) {
            float units = 0;
            for (KeySpec spec : row) {
                units += spec.units;
            }
            maxUnits = Math.max(maxUnits, units);
        }
        int width = params.width;
        int height = params.height;
        float unitWidth = maxUnits > 0 ? width / maxUnits : width;
        int rowHeight = all.isEmpty() ? height : height / all.size();
        int horizontalGap = Math.max(1, Math.round(unitWidth * 0.08f));
        int verticalGap = Math.max(1, Math.round(rowHeight * 0.12f));

        Keyboard.KeyboardId id = new Keyboard.KeyboardId(params.subtype, elementId, mode);
        List<Key> keys = new ArrayList<>();
        for (int r = 0; r < all.size(); r++) {
            List<KeySpec> row = all.get(r);
            float units = 0;
            for (KeySpec spec : row) {
                units += spec.units;
            }
            float x = (width - units * unitWidth) / 2f;
            int y = r * rowHeight + verticalGap / 2;
            for (int c = 0; c < row.size(); c++) {
                KeySpec spec = row.get(c);
                int keyWidth = Math.round(spec.units * unitWidth) - horizontalGap;
                Key key = new Key(spec.style, spec.label, null, KeyIconSet.ICON_UNDEFINED,
                        spec.code, spec.outputText, Math.round(x) + horizontalGap / 2, y, keyWidth,
                        rowHeight - verticalGap, horizontalGap, verticalGap, spec.moreKeys);
                key.setPosition(elementId, firstRowNumber + r, c + 1, row.size());
                keys.add(key);
                x += spec.units * unitWidth;
            }
        }
        Keyboard keyboard = new Keyboard(id, iconSet, keys.toArray(new Key[0]), width, height,
                Math.round(unitWidth) - horizontalGap, rowHeight - verticalGap, horizontalGap,
                verticalGap);
        return keyboard;
    }
}
