package com.bralerix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.manager.AdManager;
import com.mittit.coolkeyboard.emoji.R;

import com.bralerix.ikeyboarduirestruct.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipSquareScreenTest {

    /** Opened with the intent the keyboard menu's VIP item builds; billing answers unpaid. */
    @Test
    public void keyboardMenuVipIntentListsRightsOffersPurchaseAndUserStaysNonVip() {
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

    /** The new square page (what getStartIntent gives under the "vip_square_new_page" flag) lists its rights. */
    @Test
    public void newSquarePageListsRightsAndPurchaseIsAnsweredUnpaid() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        VIPSquareNewActivity activity = Robolectric.buildActivity(VIPSquareNewActivity.class,
                VIPSquareNewActivity.createIntent(app, "Keyboard_Menu_Vip", false))
                .create().start().postCreate(null).resume().get();
        ShadowLooper.idleMainLooper();

        ViewPager rights = activity.findViewById(R.id.view_pager);
        // Each right is a description with its picture, the privacy line last.
        int descriptions = app.getResources().getStringArray(R.array.vip_square_rights).length + 1;
        int pictures = app.getResources().obtainTypedArray(R.array.vip_square_new_rights_imgs).length();
        assertEquals(Math.min(descriptions, pictures), rights.getAdapter().getCount());
        assertTrue(rights.getAdapter().getCount() > 0);
        assertFalse(activity.isFinishing());
    }

    /** The setup offer: skip goes on to the main screen with the extras. */
    @Test
    public void setupOfferEndsOnNavigationWithItsExtras() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        Intent start = VipSetupActivity.newIntent(app, "setup_step");
        start.putExtra("utm", "organic");
        VipSetupActivity activity = Robolectric.buildActivity(VipSetupActivity.class, start)
                .create().start().postCreate(null).resume().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.close_button).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("setup_step", next.getStringExtra("key_source"));
        assertEquals("organic", next.getStringExtra("utm"));
        assertEquals("vip_setup", next.getStringExtra(NavigationActivity.EXTRA_SOURCE));
        assertTrue(activity.isFinishing());
    }

    /**
     * The tabbed VIP page: billing gives no prices, so it shows its error (a tap retries) and its
     * buy buttons stay unbound, as they are bound only once prices are shown.
     */
    @Test
    public void tabbedVipPageWithoutPricesShowsErrorAndOffersNoPurchase() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, Vip2Activity.class);
        intent.putExtra("PAGE_SOURCE", "Keyboard_Menu_Vip");
        Vip2Activity activity = Robolectric.buildActivity(Vip2Activity.class, intent)
                .create().start().postCreate(null).resume().get();
        ShadowLooper.idleMainLooper();
        View error = activity.findViewById(R.id.error_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, error.getVisibility());

        assertFalse(activity.findViewById(R.id.vip_buy).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.vip_buy_out).hasOnClickListeners());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.vip_two_rights)).getAdapter().getItemCount());
        assertFalse(AdManager.getInstance().isPurchaseCheckPassed());
        assertFalse(activity.isFinishing());
    }
}
