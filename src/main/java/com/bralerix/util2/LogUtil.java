/*
 * Wraps android.util.Log with tag truncation, verbose logging whose message is built only on
 * demand, and error logging that can also hand the throwable to a CrashReporter taken from
 * ServiceManager. Every logError overload funnels into the four-argument form, filling in the tag
 * "Error", the message "Error!" and a reporting flag of true where the caller gives none. Output
 * to Log is gated by Log.isLoggable for the tag, while crash reporting depends only on the flag.
 */
package com.bralerix.util2;

import android.text.TextUtils;
import android.util.Log;

import com.bralerix.inputmethod.keyboard.service.CrashReporter;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

public final class LogUtil {

    /**
     * Tags shorter than 23 characters are kept as they are; longer ones are cut to 20, so a tag of
     * exactly 23 characters also becomes 20. A null tag throws.
     */
    public static String truncateTag(final String longTag) {
        final int MAX_TAG_LENGTH = 23;
        if (longTag.length() < MAX_TAG_LENGTH) {
            return longTag;
        }
        return longTag.substring(0, MAX_TAG_LENGTH - 3);
    }

    // Intentionally does nothing.
    public static void log(final String tag, final String message) {
    }

    /**
     * The supplier is only called once VERBOSE is enabled for the tag, so costly messages are
     * never built otherwise; when it is called, a null or empty message is logged as "empty
     * message".
     */
    public static void logVerbose(final String tag, final MessageSupplier messageSupplier) {
        if (messageSupplier == null) {
            return;
        }
        String t = truncateTag(tag);
        if (isVerboseLoggable(t)) {
            Log.v(t, TextUtils.isEmpty(messageSupplier.getMessage()) ? "empty message" : messageSupplier.getMessage());
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        logError(tag, msg, tr, true);
    }

    /**
     * Reporting happens before and independently of the loggable check, and the cast requires the
     * registered service to be a CrashReporter. Unlike logVerbose, the tag is not truncated here.
     */
    public static void logError(String tag, String msg, Throwable tr, boolean fabric) {
        if (fabric) {
            CrashReporter reporter = (CrashReporter) ServiceManager
                    .getService(ServiceType.SERVICE_FABRIC);
            reporter.logError(tr);
        }
        if (isErrorLoggable(tag)) {
            Log.e(tag, msg, tr);
        }
    }

    public static void logError(String msg, Throwable tr) {
        logError("Error", msg, tr, true);
    }

    public static void logError(String msg, Throwable tr, boolean fabric) {
        logError("Error", msg, tr, fabric);
    }

    public static void logError(Throwable tr) {
        logError("Error", "Error!", tr, true);
    }

    public static void logError(Throwable tr, boolean fabric) {
        logError("Error", "Error!", tr, fabric);
    }

    /**
     * The current milliseconds mod 100 act as a value in 0..99, and the error is reported when
     * that value is below percent; with 25, times ending in 00–24 report, and 0 never reports but
     * still logs locally.
     */
    public static void logErrorSampled(Throwable tr, int percent) {
        final int MAX_PERCENT = 100;
        long time = System.currentTimeMillis();
        // Out-of-range percentages report every error.
        if (percent < 0 || percent > MAX_PERCENT) {
            percent = MAX_PERCENT;
        }
        boolean fabric = time % MAX_PERCENT < percent;
        logError("Error", "Error!", tr, fabric);
    }

    public static boolean isVerboseLoggable(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public static boolean isErrorLoggable(String tag) {
        return Log.isLoggable(tag, Log.ERROR);
    }

    /**
     * Callback that lets logVerbose defer building the message text.
     */
    public interface MessageSupplier {
        String getMessage();
    }

}
