/*
 * Shows a floating tip that a VIP subscription has expired. applyIntent records the source
 * feature. Tapping either the image or the text opens Vip2Activity with a page name chosen from
 * that source, logs the click and dismisses the tip.
 */
package com.bralerix.inputmethod.keyboard.ui.module.floating;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.vip.Vip2Activity;

public class VipExpiredModule extends Module {
    private View containerView;
    /**
     * Null until an intent carries the extra; an intent without it keeps the previous value.
     */
    private String source;

    @Override
    public View createView(ViewGroup parent) {
        // A null root leaves the view unattached until the caller places the returned view.
        containerView = View.inflate(parent.getContext(), R.layout.layout_float_vip_expired, null);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageName;
                // For example, "keyboard_sound" gives Keyboard_Sound_VIP_Expired, while null or
                // any unlisted source falls back to the font page.
                if ("keyboard_theme".equals(source)) {
                    pageName = "Keyboard_Theme_VIP_Expired";
                } else if ("keyboard_sound".equals(source)) {
                    pageName = "Keyboard_Sound_VIP_Expired";
                } else {
                    pageName = "Keyboard_Font_VIP_Expired";
                }
                Intent intent = Vip2Activity.createSquareIntent(v.getContext(),
                        2, pageName);
                // NEW_TASK is required when the context is not an Activity; together with
                // CLEAR_TASK, any existing task of the activity is cleared before it starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                v.getContext().startActivity(intent);
                trackClick();
                KeyboardUiUtil.dismissModule(ModuleType.FLOAT_VIP_EXPIRED);
            }
        };
        // Both views share one listener, so either tap gives the same result.
        containerView.findViewById(R.id.iv_vip_expired).setOnClickListener(listener);
        containerView.findViewById(R.id.tv_vip_expired).setOnClickListener(listener);
        return containerView;
    }

    @Override
    public void applyIntent(Intent intent) {
        if (intent != null && intent.hasExtra("KEY_VIP_EXPIRED_SOURCE")) {
            source = intent.getStringExtra("KEY_VIP_EXPIRED_SOURCE");
        }
    }

    @Override
    public boolean isShown() {
        return containerView.isShown();
    }

    private void trackClick() {
        // With a null or empty source no events are logged, although the activity still opens.
        if (!TextUtils.isEmpty(source)) {
            EventTracker.EventExtras eventExtras = EventTracker.newExtra();
            eventExtras.put("source", source);
            TraceLogger.trackEvent(AppContext.getContext(), "vip_invalid_tip", "click",
                    "click", eventExtras);
            // Logs the event name "vip_invalid_tip_click" with the same extras, passing flags
            // value 2.
            AnalyticsManager.getInstance().logEventWithFlags("vip_invalid_tip"
                    + '_' + "click", eventExtras.getBundle(), 2);
        }
    }
}
