package com.bralerix.pushmsg;

import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

/**
 * The red dots pushed by the server. The instance fields are one message's dots; the "msg"
 * preference keeps them as a string of one digit per slot, in the order kbTheme, kbEmojiFont,
 * apTheme, apFont, apSound, apEmoji, apSticker, kbGif, kbSticker, kbEmojiArt, kbEmotion,
 * menuCoolfont, menuStyle, stickerRight. A slot's state is 1 while its dot shows and 2 once it
 * was opened; 0 means no dot.
 */
public class PushMessageUtils {

    /** The red dot slots, each with its position in the "msg" string. */
    public enum PushMessage {
        RD_KB_THEME(0),
        RD_KB_GIF(7),
        RD_KB_STICKER(8),
        RD_KB_EMOTION(10),
        RD_MENU_COOLFONT(11),
        RD_MENU_STYLE(12);

        final int slot;

        PushMessage(int slot) {
            this.slot = slot;
        }
    }

    public static final PushMessage RD_KB_GIF = PushMessage.RD_KB_GIF;
    public static final PushMessage RD_KB_STICKER = PushMessage.RD_KB_STICKER;
    public static final PushMessage RD_KB_EMOTION = PushMessage.RD_KB_EMOTION;

    private static final String PREF_KEY = "msg";
    private static final int SLOTS = 14;

    public int kbTheme;
    public int kbEmojiFont;
    public int apTheme;
    public int apFont;
    public int apSound;
    public int apEmoji;
    public int apSticker;
    public int kbGif;
    public int kbSticker;
    public int kbEmojiArt;
    public int kbEmotion;
    public int menuCoolfont;
    public int menuStyle;
    public int stickerRight;

    /** The state of the message's dot: 0 none, 1 showing, 2 opened. */
    public static synchronized int getStatus(PushMessage message) {
        if (message == null) {
            return 0;
        }
        String states = PrefUtils.getString(AppContext.getContext(), PREF_KEY, "");
        if (message.slot >= states.length()) {
            return 0;
        }
        char c = states.charAt(message.slot);
        return c >= '0' && c <= '9' ? c - '0' : 0;
    }

    public static synchronized void setStatus(PushMessage message, int status) {
        if (message == null) {
            return;
        }
        StringBuilder states = new StringBuilder(PrefUtils.getString(AppContext.getContext(), PREF_KEY, ""));
        while (states.length() < SLOTS) {
            states.append('0');
        }
        states.setCharAt(message.slot, (char) ('0' + status));
        PrefUtils.putString(AppContext.getContext(), PREF_KEY, states.toString());
    }

    /** Same as getStatus. */
    public static int getRedDotState(PushMessage message) {
        return getStatus(message);
    }

    /** Same as getStatus. */
    public static int getRedPointState(PushMessage message) {
        return getStatus(message);
    }

    /** Same as getStatus. */
    public static int getFlag(PushMessage message) {
        return getStatus(message);
    }

    /** Same as setStatus. */
    public static void setRedDotState(PushMessage message, int status) {
        setStatus(message, status);
    }
}
