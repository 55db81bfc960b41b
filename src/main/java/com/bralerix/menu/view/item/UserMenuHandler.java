/*
 * Drives the account panel of the keyboard menu. It chooses a layout by login state and wires the
 * logged-in layout's backup, restore and sign-out buttons. It also reacts to clicks on those
 * buttons and on the Facebook and Google login buttons. Login clicks start LoginActivity with a
 * LOGIN_TYPE extra and close the menu, while backup and restore hand this object to UserAccount as
 * the listener. Numbered messages arriving in handleMessage either ask the owner to rebuild
 * through the weakly held Callback or show a result toast. Both login branches read and write the
 * static MenuLayout.lastClickTime to drop rapid repeat clicks.
 */
package com.bralerix.menu.view.item;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.account.UserAccount;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.login.LoginActivity;
import com.bralerix.menu.view.MenuLayout;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.NetworkUtils2;

import java.lang.ref.WeakReference;

public class UserMenuHandler implements View.OnClickListener, UserAccount.OnlineStatusListener {

    /**
     * Used for strings, resources, the login check and starting activities; several click and
     * message branches return without effect when it is null.
     */
    protected Context context;
    /**
     * Held weakly so this handler does not keep its owner alive; each use checks that the referent
     * is still present before calling onRefresh.
     */
    private WeakReference<Callback> callbackRef;

    /**
     * Asked to rebuild the panel after sign-out and when message 1 arrives.
     */
    public interface Callback {
        void onRefresh();
    }

    public UserMenuHandler(Context context, Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
        this.context = context;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Evaluated at call time. bindView checks the login state again, so the binder matches the
     * inflated layout only if the state has not changed between the two calls.
     */
    public int getLayoutRes() {
        return UserAccount.isLoggedIn(context) ? R.layout.menu_pop_user : R.layout.layout_menu_user;
    }

    /**
     * Expects the view inflated from menu_pop_user: the looked-up views are cast and used without
     * null checks.
     */
    private void bindLoggedIn(View v) {
        AppCompatImageView iconView = (AppCompatImageView) v.findViewById(R.id.user_icon);

        // Theme colour for the icon, the logout button and the name. If the theme has no
        // colorSuggested, MULTIPLY with the transparent default yields zero alpha, so the tinted
        // icons render fully transparent.
        @ColorInt int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT);
        iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        View backupButton = v.findViewById(R.id.button_backup);
        backupButton.setOnClickListener(this);
        View restoreButton = v.findViewById(R.id.button_restore);
        restoreButton.setOnClickListener(this);

        ImageView logoutView = (ImageView) v.findViewById(R.id.button_login_out);
        logoutView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        logoutView.setOnClickListener(this);

        String userName = UserAccount.getDisplayName();
        // A null or empty display name leaves the layout's own text and colour in place.
        if (!TextUtils.isEmpty(userName)) {
            TextView textView = (TextView) v.findViewById(R.id.user_name);
            textView.setTextColor(color);
            textView.setText(userName);
        }

        ((CardView) backupButton).setCardBackgroundColor(ThemeInflater.getInstance(LatinIME.getInstance()).getColor(R.attr.accent_color));
        // Both buttons use the same button_icon and button_text child ids, so each lookup is
        // scoped to its own button rather than to v.
        AppCompatImageView backupIcon = (AppCompatImageView) backupButton.findViewById(R.id.button_icon);
        backupIcon.setImageResource(R.drawable.menu_user_backup);
        AppCompatTextView backupLabel = (AppCompatTextView) backupButton.findViewById(R.id.button_text);
        // toUpperCase() with no argument uses the device's default locale.
        backupLabel.setText(context.getResources().getString(R.string.user_backup).toUpperCase());

        ((CardView) restoreButton).setCardBackgroundColor(ThemeInflater.getInstance(LatinIME.getInstance()).getColor(R.attr.accent_color));
        AppCompatImageView restoreIcon = (AppCompatImageView) restoreButton.findViewById(R.id.button_icon);
        restoreIcon.setImageResource(R.drawable.menu_user_restore);
        AppCompatTextView restoreLabel = (AppCompatTextView) restoreButton.findViewById(R.id.button_text);
        restoreLabel.setText(context.getResources().getString(R.string.user_restore).toUpperCase());
    }

    private void bindLoggedOut(View v) {
    }

    public void bindView(View v) {
        if (UserAccount.isLoggedIn(context)) {
            bindLoggedIn(v);
        } else {
            bindLoggedOut(v);
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed match no case and do nothing.
     */
    @Override
    public void onClick(View view) {
        Context ctx;
        EventTracker.EventExtras eventExtras;
        String code;

        switch (view.getId()) {
            case R.id.button_facebook:
                // Drops a login click that comes within 200 ms of the last recorded one. With
                // lastClickTime 1000, a click at 1150 (150 ms) is ignored and one at 1201
                // proceeds. The timestamp is updated before the network check, so even a click
                // that ends in the no-network popup starts a new window.
                if (System.currentTimeMillis() - MenuLayout.lastClickTime <= 200) {
                    return;
                }
                MenuLayout.lastClickTime = System.currentTimeMillis();
                if (!NetworkUtils2.isNetworkAvailable(view.getContext())) {
                    String message = context.getString(R.string.no_network_connected_toast);
                    KeyboardUiUtil.showTextPopup(message, Toast.LENGTH_SHORT);
                    return;
                }
                final int PFRM_INDEX_FACEBOOK = 1;
                final Intent loginActivityIntent = new Intent(context, LoginActivity.class);
                loginActivityIntent.putExtra("LOGIN_TYPE", PFRM_INDEX_FACEBOOK);
                // Android requires NEW_TASK when starting an activity from a context that is not
                // an Activity; CLEAR_TOP clears activities above an existing LoginActivity in that
                // task.
                loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(loginActivityIntent);
                TraceLogger.logEvent(context, "menu_ucenter", "facebook", "item");
                // The menu is closed only after the launch and the log call.
                KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
                // ends here: does not continue into the backup case
                return;
            case R.id.button_backup:
                ctx = context;
                // With no context or an invalid account, the click is ignored without feedback or
                // logging.
                if (ctx == null) return;
                if (!UserAccount.isAccountValid(ctx)) return;
                // Passes this handler as the listener for the request; the event below is logged
                // as soon as the request is issued, whatever its outcome.
                UserAccount.refreshOnlineStatus(this);
                eventExtras = EventTracker.newExtra();
                eventExtras.put("type", UserAccount.getUserType());
                TraceLogger.logEvent(context, "menu_ucenter", "backup", "item", eventExtras);
                break;
            case R.id.button_restore:
                ctx = context;
                if (ctx == null) return;
                if (!UserAccount.isAccountValid(ctx)) return;
                UserAccount.fetchDictionary(this);
                eventExtras = EventTracker.newExtra();
                eventExtras.put("type", UserAccount.getUserType());
                TraceLogger.logEvent(context, "menu_ucenter", "restore", "item", eventExtras);
                break;
            // The account is signed out and the event logged only when the account is valid, but
            // the owner is asked to refresh either way, provided context is not null.
            case R.id.button_login_out:
                ctx = context;
                if (ctx == null) return;
                if (UserAccount.isAccountValid(ctx)) {
                    UserAccount.logout();
                    eventExtras = EventTracker.newExtra();
                    eventExtras.put("type", UserAccount.getUserType());
                    TraceLogger.logEvent(context, "menu_ucenter", "singn_out", "item", eventExtras);
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onRefresh();
                }
                break;
            case R.id.button_google:
                if (System.currentTimeMillis() - MenuLayout.lastClickTime <= 200) {
                    return;
                }
                MenuLayout.lastClickTime = System.currentTimeMillis();
                // Without GET_ACCOUNTS, this branch requests it with a dialog text filled in with
                // the app name and a title, then returns. Login starts only on a later click once
                // the permission is held.
                if (!PermissionUtils.hasPermission(view.getContext(), Manifest.permission.GET_ACCOUNTS)) {
                    String[] permissions = {Manifest.permission.GET_ACCOUNTS};
                    String dialogContent = context.getString(R.string.get_accounts_content, context.getString(R.string.english_ime_name));
                    code = context.getString(R.string.get_accounts_title);
                    PermissionUtils.requestPermissions(permissions, dialogContent, code);
                    return;
                }
                // LOGIN_TYPE 0 marks Google, against 1 in the Facebook branch; the rest mirrors
                // that branch.
                final int PFRM_INDEX_GOOGLE = 0;
                final Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("LOGIN_TYPE", PFRM_INDEX_GOOGLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                TraceLogger.logEvent(context, "menu_ucenter", "google", "item");
                KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
                return;
        }
    }

    /**
     * Maps message codes to actions: 1 rebuilds through the callback, 2 shows the login-failed
     * toast and signs out, and 3 to 6 show the backup and restore success or failure toasts. Other
     * codes are ignored, and the toast branches do nothing when context is null.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onRefresh();
                }
                break;
            case 2:
                if (null == context) {
                    return;
                }
                KeyboardUiUtil.showTextPopup(context.getString(R.string.user_toast_login_failed), Toast.LENGTH_SHORT);
                UserAccount.logout();
                break;
            case 3:
                if (context == null) {
                    return;
                }
                KeyboardUiUtil.showTextPopup(context.getString(R.string.user_toast_successful_backup), Toast.LENGTH_SHORT);
                break;
            case 4:
                if (context == null) {
                    return;
                }
                KeyboardUiUtil.showTextPopup(context.getString(R.string.user_toast_failed_backup), Toast.LENGTH_SHORT);
                break;
            case 5:
                if (context == null) {
                    return;
                }
                KeyboardUiUtil.showTextPopup(context.getString(R.string.user_toast_successful_restore), Toast.LENGTH_SHORT);
                break;
            case 6:
                if (context == null) {
                    return;
                }
                KeyboardUiUtil.showTextPopup(context.getString(R.string.user_toast_failed_restore), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
