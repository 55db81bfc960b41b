package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The keyboard's current language (subtype) and the shortcut IME used for voice input.
 */
public class KeyboardSession {

    private static final KeyboardSession INSTANCE = new KeyboardSession();

    private KeyboardSubtype currentSubtype;
    private Locale currentLocale;
    private boolean networkConnected = true;
    private InputMethodInfo shortcutIme;
    private InputMethodSubtype shortcutSubtype;

    private KeyboardSession() {
    }

    public static KeyboardSession getInstance() {
        return INSTANCE;
    }

    // ---- language ----

    /**
     * The current subtype; until one is set, the language manager's default subtype.
     */
    public synchronized KeyboardSubtype getCurrentSubtype() {
        if (currentSubtype == null) {
            KeyboardSubtype subtype = KeyboardLanguageManager.getInstance().getDefaultSubtype();
            if (subtype != null) {
                setSubtype(subtype);
            }
        }
        return currentSubtype;
    }

    public synchronized void setSubtype(KeyboardSubtype subtype) {
        currentSubtype = subtype;
        currentLocale = subtype != null ? parseLocale(subtype.getLocaleString()) : null;
        EventTracker.language = String.valueOf(currentLocale);
    }

    public boolean isCurrentSubtype(KeyboardSubtype subtype) {
        return subtype != null && subtype.equals(getCurrentSubtype());
    }

    /**
     * The locale of the current subtype, or the system locale when there is none.
     */
    public synchronized Locale getCurrentLocale() {
        getCurrentSubtype();
        return currentLocale != null ? currentLocale : Locale.getDefault();
    }

    /**
     * The locale typed in; the same as {@link #getCurrentLocale()}.
     */
    public Locale getLocale() {
        return getCurrentLocale();
    }

    /**
     * The language of the current subtype, as a locale.
     */
    public Locale getLanguage() {
        return new Locale(getCurrentLocale().getLanguage());
    }

    private static Locale parseLocale(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return null;
        }
        String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    // ---- shortcut (voice) IME ----

    /**
     * True when the system names a shortcut IME (typically voice input) and it is enabled.
     */
    public boolean isSessionActive() {
        if (!updateShortcutIme()) {
            return false;
        }
        if (shortcutSubtype == null) {
            return true;
        }
        InputMethodManager imm = getInputMethodManager();
        List<InputMethodSubtype> enabled = imm.getEnabledInputMethodSubtypeList(shortcutIme, true);
        return enabled != null && enabled.contains(shortcutSubtype);
    }

    /**
     * True when the shortcut IME can be used now; one that needs the network needs a connection.
     */
    public boolean isShortcutReady() {
        if (!updateShortcutIme()) {
            return false;
        }
        if (shortcutSubtype != null
                && shortcutSubtype.containsExtraValueKey("requireNetworkConnectivity")) {
            return networkConnected;
        }
        return true;
    }

    /**
     * Records the connectivity broadcast's state for {@link #isShortcutReady()}.
     */
    public void onNetworkStateChanged(Intent intent) {
        networkConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    }

    /**
     * Switches from the given IME service to the shortcut IME.
     */
    public void switchToVoiceInput(InputMethodService service) {
        switchToShortcutIme(service);
    }

    public void startVoice(InputMethodService service) {
        switchToShortcutIme(service);
    }

    public void attach(InputMethodService service) {
        switchToShortcutIme(service);
    }

    public void setInputService(InputMethodService service) {
        switchToShortcutIme(service);
    }

    private void switchToShortcutIme(InputMethodService service) {
        if (service == null || !updateShortcutIme()) {
            return;
        }
        String imeId = shortcutIme.getId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            service.switchInputMethod(imeId, shortcutSubtype);
            return;
        }
        Window window = service.getWindow() != null ? service.getWindow().getWindow() : null;
        IBinder token = window != null ? window.getAttributes().token : null;
        if (token != null) {
            getInputMethodManager().setInputMethodAndSubtype(token, imeId, shortcutSubtype);
        }
    }

    /**
     * Looks up the system's shortcut IME; returns false when there is none.
     */
    private boolean updateShortcutIme() {
        shortcutIme = null;
        shortcutSubtype = null;
        InputMethodManager imm = getInputMethodManager();
        if (imm == null) {
            return false;
        }
        Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts = imm.getShortcutInputMethodsAndSubtypes();
        if (shortcuts == null) {
            return false;
        }
        for (Map.Entry<InputMethodInfo, List<InputMethodSubtype>> entry : shortcuts.entrySet()) {
            shortcutIme = entry.getKey();
            List<InputMethodSubtype> subtypes = entry.getValue();
            shortcutSubtype = subtypes != null && !subtypes.isEmpty() ? subtypes.get(0) : null;
            break;
        }
        return shortcutIme != null;
    }

    private InputMethodManager getInputMethodManager() {
        Context context = AppContext.getContext();
        return context == null ? null
                : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
