package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.application.AppContext;
import com.bralerix.manager.DailyStateHelper;
import com.bralerix.util.AppStoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The built-in emoji tables: the single code point emojis ({@link #EMOJI_LIST}), the flag
 * sequences ({@link #EMOJI_LIST_EXTRA}, indexed after EMOJI_LIST) and the emojis that take skin
 * tones. {@link #load()} fills a cache of the bundled drawables named {@code emoji_<hex>} (code
 * points joined by '_'); {@link #unload()} drops it.
 */
public class EmojiData {

    /**
     * Fitzpatrick skin tone modifiers, light to dark.
     */
    public static final int[] modifierCodes = {0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF};

    /**
     * Sequences that take a skin tone after their first code point.
     */
    public static final String[] baseEmojis = {
            "1f468,200d,2695,fe0f", "1f469,200d,2695,fe0f", "1f468,200d,1f393", "1f469,200d,1f393",
            "1f468,200d,1f3eb", "1f469,200d,1f3eb", "1f468,200d,2696,fe0f", "1f469,200d,2696,fe0f",
            "1f468,200d,1f33e", "1f469,200d,1f33e", "1f468,200d,1f373", "1f469,200d,1f373",
            "1f468,200d,1f527", "1f469,200d,1f527", "1f468,200d,1f3ed", "1f469,200d,1f3ed",
            "1f468,200d,1f4bc", "1f469,200d,1f4bc", "1f468,200d,1f52c", "1f469,200d,1f52c",
            "1f468,200d,1f4bb", "1f469,200d,1f4bb", "1f468,200d,1f3a4", "1f469,200d,1f3a4",
            "1f468,200d,1f3a8", "1f469,200d,1f3a8", "1f468,200d,2708,fe0f", "1f469,200d,2708,fe0f",
            "1f468,200d,1f680", "1f469,200d,1f680", "1f468,200d,1f692", "1f469,200d,1f692",
            "1f46e,200d,2642,fe0f", "1f46e,200d,2640,fe0f", "1f477,200d,2642,fe0f",
            "1f477,200d,2640,fe0f", "1f481,200d,2642,fe0f", "1f481,200d,2640,fe0f",
            "1f645,200d,2642,fe0f", "1f645,200d,2640,fe0f", "1f646,200d,2642,fe0f",
            "1f646,200d,2640,fe0f", "1f64b,200d,2642,fe0f", "1f64b,200d,2640,fe0f",
            "1f926,200d,2642,fe0f", "1f926,200d,2640,fe0f", "1f937,200d,2642,fe0f",
            "1f937,200d,2640,fe0f", "1f3c3,200d,2642,fe0f", "1f3c3,200d,2640,fe0f",
            "1f6b6,200d,2642,fe0f", "1f6b6,200d,2640,fe0f"
    };

    /**
     * Single code points that take a skin tone right after them.
     */
    public static final int[] standaloneCodes = expand(new int[]{
            0x261D, 0x261D, 0x26F9, 0x26F9, 0x270A, 0x270D, 0x1F385, 0x1F385, 0x1F3C2, 0x1F3C4,
            0x1F3C7, 0x1F3C7, 0x1F3CA, 0x1F3CC, 0x1F442, 0x1F443, 0x1F446, 0x1F450,
            0x1F466, 0x1F478, 0x1F47C, 0x1F47C, 0x1F481, 0x1F483, 0x1F485, 0x1F487,
            0x1F4AA, 0x1F4AA, 0x1F574, 0x1F575, 0x1F57A, 0x1F57A, 0x1F590, 0x1F590,
            0x1F595, 0x1F596, 0x1F645, 0x1F647, 0x1F64B, 0x1F64F, 0x1F6A3, 0x1F6A3,
            0x1F6B4, 0x1F6B6, 0x1F6C0, 0x1F6C0, 0x1F6CC, 0x1F6CC, 0x1F918, 0x1F91F,
            0x1F926, 0x1F926, 0x1F930, 0x1F939, 0x1F93D, 0x1F93E, 0x1F9B5, 0x1F9B6,
            0x1F9D1, 0x1F9DD
    });

    /**
     * Single code point emojis in hex.
     */
    public static final String[] EMOJI_LIST = toHex(expand(new int[]{
            0x1F600, 0x1F64F, 0x1F910, 0x1F93A, 0x1F940, 0x1F945, 0x1F947, 0x1F94C,
            0x1F950, 0x1F96B, 0x1F980, 0x1F997, 0x1F9C0, 0x1F9C0, 0x1F9D0, 0x1F9E6,
            0x1F300, 0x1F321, 0x1F32D, 0x1F335, 0x1F337, 0x1F37C, 0x1F380, 0x1F393,
            0x1F3A0, 0x1F3CA, 0x1F3CF, 0x1F3D3, 0x1F3E0, 0x1F3F0, 0x1F3F8, 0x1F43E,
            0x1F440, 0x1F440, 0x1F442, 0x1F4FC, 0x1F4FF, 0x1F53D, 0x1F54B, 0x1F54E,
            0x1F550, 0x1F567, 0x1F5A4, 0x1F5A4, 0x1F5FB, 0x1F5FF, 0x1F680, 0x1F6C5,
            0x1F6CC, 0x1F6CC, 0x1F6D0, 0x1F6D2, 0x1F6EB, 0x1F6EC, 0x1F6F4, 0x1F6F8,
            0x2600, 0x2604, 0x2614, 0x2615, 0x2648, 0x2653, 0x267F, 0x267F, 0x2693, 0x2693,
            0x26A1, 0x26A1, 0x26AA, 0x26AB, 0x26BD, 0x26BE, 0x26C4, 0x26C5, 0x26CE, 0x26CE,
            0x26D4, 0x26D4, 0x26EA, 0x26EA, 0x26F2, 0x26F3, 0x26F5, 0x26F5, 0x26FA, 0x26FA,
            0x26FD, 0x26FD, 0x2705, 0x2705, 0x270A, 0x270B, 0x2728, 0x2728, 0x274C, 0x274C,
            0x274E, 0x274E, 0x2753, 0x2755, 0x2757, 0x2757, 0x2764, 0x2764, 0x2795, 0x2797,
            0x27B0, 0x27B0, 0x27BF, 0x27BF, 0x2B1B, 0x2B1C, 0x2B50, 0x2B50, 0x2B55, 0x2B55
    }));

    /**
     * Flag sequences (two regional indicators) of the ISO countries, as comma-separated hex.
     */
    public static final String[] EMOJI_LIST_EXTRA = buildFlags();

    private static final Map<Integer, Integer> CODE_INDEX = new HashMap<>();
    private static final Map<String, Integer> SPEC_INDEX = new HashMap<>();

    static {
        for (int i = 0; i < EMOJI_LIST.length; i++) {
            CODE_INDEX.put(Integer.parseInt(EMOJI_LIST[i], 16), i);
        }
        for (int i = 0; i < EMOJI_LIST_EXTRA.length; i++) {
            SPEC_INDEX.put(EMOJI_LIST_EXTRA[i], EMOJI_LIST.length + i);
        }
    }

    private static SparseIntArray codeResources;
    private static Map<String, Integer> textResources;

    private EmojiData() {
    }

    private static int[] expand(int[] ranges) {
        int size = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            size += ranges[i + 1] - ranges[i] + 1;
        }
        int[] codes = new int[size];
        int n = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            for (int c = ranges[i]; c <= ranges[i + 1]; c++) {
                codes[n++] = c;
            }
        }
        return codes;
    }

    private static String[] toHex(int[] codes) {
        String[] hex = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            hex[i] = Integer.toHexString(codes[i]);
        }
        return hex;
    }

    private static String[] buildFlags() {
        List<String> flags = new ArrayList<>();
        for (String country : Locale.getISOCountries()) {
            if (country.length() != 2) {
                continue;
            }
            int first = 0x1F1E6 + (Character.toUpperCase(country.charAt(0)) - 'A');
            int second = 0x1F1E6 + (Character.toUpperCase(country.charAt(1)) - 'A');
            flags.add(Integer.toHexString(first) + "," + Integer.toHexString(second));
        }
        return flags.toArray(new String[0]);
    }

    /**
     * The sort index of a single code point emoji, or -1.
     */
    public static int indexOf(int code) {
        Integer index = CODE_INDEX.get(code);
        return index == null ? -1 : index;
    }

    /**
     * The sort index of a spec: its code part, or its label when it is a single code point,
     * looked up in the flag table after EMOJI_LIST. -1 when it is in neither table.
     */
    public static int indexOf(String spec) {
        if (spec == null) {
            return -1;
        }
        String code = spec;
        int bar = spec.indexOf('|');
        if (bar >= 0) {
            String after = spec.substring(bar + 1);
            int bar2 = after.indexOf('|');
            if (bar2 >= 0) {
                after = after.substring(0, bar2);
            }
            code = after.isEmpty() ? spec.substring(0, bar) : after;
        }
        code = code.toLowerCase(Locale.ROOT);
        Integer index = SPEC_INDEX.get(code);
        if (index != null) {
            return index;
        }
        if (code.indexOf(',') < 0) {
            try {
                return indexOf(Integer.parseInt(code.trim(), 16));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Resolves the bundled drawables of both tables. Each code is looked up once per load.
     */
    public static synchronized void load() {
        if (codeResources != null) {
            return;
        }
        codeResources = new SparseIntArray();
        textResources = new HashMap<>();
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (String hex : EMOJI_LIST) {
            int id = res.getIdentifier("emoji_" + hex, "drawable", pkg);
            if (id != 0) {
                codeResources.put(Integer.parseInt(hex, 16), id);
            }
        }
        for (String spec : EMOJI_LIST_EXTRA) {
            StringBuilder text = new StringBuilder();
            for (String hex : spec.split(",")) {
                text.appendCodePoint(Integer.parseInt(hex, 16));
            }
            int id = res.getIdentifier("emoji_" + spec.replace(',', '_'), "drawable", pkg);
            if (id != 0) {
                textResources.put(text.toString(), id);
            }
        }
    }

    public static synchronized void unload() {
        codeResources = null;
        textResources = null;
    }

    /**
     * The bundled drawable of a code point, or 0 when there is none or the tables are not loaded.
     */
    public static synchronized int lookupResource(int code) {
        return codeResources == null ? 0 : codeResources.get(code, 0);
    }

    /**
     * The bundled drawable of an emoji text, or 0.
     */
    public static synchronized int lookupResource(String text) {
        if (textResources == null || text == null) {
            return 0;
        }
        Integer id = textResources.get(text);
        if (id != null) {
            return id;
        }
        if (text.codePointCount(0, text.length()) == 1) {
            return lookupResource(text.codePointAt(0));
        }
        return 0;
    }

    /**
     * Suggests the EmojiOne keyboard in a card over the container.
     */
    public static void showEmojiOneDialog(RelativeLayout container) {
        showStoreDialog(container, "Get more emojis with the EmojiOne keyboard.",
                "com.ikeyboard.emoji.emojione");
    }

    /**
     * Suggests the Boost app in a card over the container.
     */
    public static void showBoostDialog(RelativeLayout container) {
        showStoreDialog(container, "Speed up your phone with Boost.", "com.popemoji.happy.boost");
    }

    /**
     * Asks to update the app for the newest emojis, once a day.
     */
    public static void showEmojiTipDialog(RelativeLayout container) {
        if (container == null) {
            return;
        }
        DailyStateHelper.saveDate(1);
        showStoreDialog(container, "Update the keyboard to get the newest emojis.",
                container.getContext().getPackageName());
    }

    private static void showStoreDialog(final RelativeLayout container, String message,
                                        final String packageName) {
        if (container == null) {
            return;
        }
        final Context context = container.getContext();
        final int padding = dp(context, 16);

        final LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        card.setBackground(background);
        card.setClickable(true);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card.addView(text);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button later = new Button(context);
        later.setText(android.R.string.cancel);
        Button open = new Button(context);
        open.setText(android.R.string.ok);
        buttons.addView(later);
        buttons.addView(open);
        card.addView(buttons);

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(card);
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(card);
                AppStoreUtils.openAppInStore(context, packageName);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        container.addView(card, params);
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
