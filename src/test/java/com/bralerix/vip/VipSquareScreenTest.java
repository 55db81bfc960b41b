package com.bralerix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.manager.AdManager;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipSquareScreenTest {

    @After
    public void tearDown() {
        AdPlacementConfig.stringListC.clear();
    }

    /** Opened with the intent the keyboard menu's VIP item builds; billing answers unpaid. */
    @Test
    public void keyboardMenuVipIntentListsRightsOffersPurchaseAndUserStaysNonVip() {
        // The SKU a server config would put in the square list.
        AdPlacementConfig.stringListC.add("vip_month");
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = Vip2Activity.createSquareIntent(app, 2, "Keyboard_Menu_Vip");
        // The screen's pulse animators repeat forever; with frames tied to the looper clock they
        // only advance when the test moves time, so idling the looper ends. Not made visible, so
        // the endless background and mask view animations are never drawn.
        ShadowChoreographer.setPaused(true);
        VipSquareActivity activity = Robolectric.buildActivity(VipSquareActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        ShadowLooper.idleMainLooper();

        RecyclerView rights = activity.findViewById(R.id.rv_vip_square_rights);
        assertEquals(app.getResources().getStringArray(R.array.vip_square_rights).length,
                rights.getAdapter().getItemCount());

        View pay = activity.findViewById(R.id.fl_square_pay2);
        assertEquals(View.VISIBLE, pay.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        pay.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());

        assertFalse(AdManager.getInstance().isPurchaseCheckPassed());
        TextView action = activity.findViewById(R.id.tv_square_action2);
        assertNotEquals(app.getString(R.string.vip_square_subscribed), action.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
