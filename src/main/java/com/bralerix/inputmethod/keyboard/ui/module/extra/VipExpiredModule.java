package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.vip.Vip2Activity;

/**
 * Prompt shown when VIP has expired, with a button that opens the VIP screen and a close button.
 */
public class VipExpiredModule extends Module {

    private View expiredView;

    private void trackVipClick() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", "keyboard_extra");
        TraceLogger.logEvent(AppContext.getContext(), "vip_invalid_tip", "click", "click", extras);
        // Logged as "vip_invalid_tip_click" with source keyboard_extra.
        AnalyticsManager.getInstance().logEventWithFlags("vip_invalid_tip" + "_" + "click", extras.getBundle(), 2);
    }

    @Override
    public View createView(ViewGroup parent) {
        expiredView = View.inflate(parent.getContext(), R.layout.layout_extra_vip_expired, null);
        expiredView.findViewById(R.id.ll_extra_vip_expired_check_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context. CLEAR_TASK discards any existing task for that activity.
                Intent intent = Vip2Activity.createSquareIntent(view.getContext(), 2, "Keyboard_Extra_VIP_Expired");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                view.getContext().startActivity(intent);
                trackVipClick();
            }
        });
        expiredView.findViewById(R.id.iv_extra_vip_expired_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses by module type, not by this instance.
                KeyboardUiUtil.dismissModule(ModuleType.EXTRA_VIP_EXPIRED);
            }
        });
        return expiredView;
    }

    @Override
    public boolean isShown() {
        // createView must have run first, because expiredView is not null-checked.
        return expiredView.isShown();
    }
}
