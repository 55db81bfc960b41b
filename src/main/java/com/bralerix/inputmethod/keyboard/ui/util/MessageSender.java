/*
 * Static helpers for posting Message objects to a Handler. Every wrapper goes through
 * sendMessageDelayed with removal on, so an earlier pending message with the same what is dropped
 * and only the latest send stays queued.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.os.Handler;
import android.os.Message;

public class MessageSender {
    public static void sendMessage(Handler handler, int what) {
        sendMessageDelayed(handler, what, 0, 0, null, true, 0);
    }

    public static void sendMessageWithArg(Handler handler, int what, int arg1) {
        sendMessageDelayed(handler, what, arg1, 0, null, true, 0);
    }

    public static void sendMessageWithArgAndObj(Handler handler, int what, int arg1, Object obj) {
        sendMessageDelayed(handler, what, arg1, 0, obj, true, 0);
    }

    public static void sendMessageWithObj(Handler handler, int what, Object obj) {
        sendMessageDelayed(handler, what, 0, 0, obj, true, 0);
    }

    /**
     * Fixed 20 ms delay; sendMessageWithArgAndObjDelay uses the same value.
     */
    public static void sendMessageWithDelay(Handler handler, int what) {
        sendMessageDelayed(handler, what, 0, 0, null, true, 20);
    }

    public static void sendMessageAfter(Handler handler, int what, int delay) {
        sendMessageDelayed(handler, what, 0, 0, null, true, delay);
    }

    public static void sendMessageWithArgAndObjDelay(Handler handler, int what, int arg1, Object obj) {
        sendMessageDelayed(handler, what, arg1, 0, obj, true, 20);
    }

    /**
     * Pending messages with this what are removed before the new one is obtained, so repeated
     * calls within the delay coalesce into one. delay is in milliseconds, and 0 still queues
     * rather than running inline. A null handler throws NullPointerException.
     */
    public static void sendMessageDelayed(Handler handler, int what, int arg1, int arg2, Object obj, boolean removeMessages, int delay) {
        if (removeMessages) {
            handler.removeMessages(what);
        }
        Message message = handler.obtainMessage(what);
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        handler.sendMessageDelayed(message, (long) delay);
    }
}
