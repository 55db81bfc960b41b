package com.bralerix.pushmsg;

import android.content.Context;

/**
 * Offers the saved push messages at the keyboard events that trigger them: messages with trigger
 * 1 when the keyboard is hidden, messages with trigger 2 when its menu opens (with the editor's
 * app as the source).
 */
public class PushMessageScheduler {

    static final int TRIGGER_KEYBOARD_HIDDEN = 1;
    static final int TRIGGER_MENU_OPENED = 2;

    private static PushMessageScheduler instance;

    public static synchronized PushMessageScheduler getInstance() {
        if (instance == null) {
            instance = new PushMessageScheduler();
        }
        return instance;
    }

    /** The keyboard was hidden. */
    public void schedule(Context context) {
        check(TRIGGER_KEYBOARD_HIDDEN, null);
    }

    /** The keyboard menu opened over the app packageName. */
    public void refreshForPackage(String packageName) {
        check(TRIGGER_MENU_OPENED, packageName);
    }

    private void check(int trigger, String source) {
        PushNotificationManager.PushMessage push = new PushNotificationManager.PushMessage();
        push.trigType = trigger;
        push.source = source;
        PushNotificationManager.getInstance().checkSavedMessage(push);
    }
}
