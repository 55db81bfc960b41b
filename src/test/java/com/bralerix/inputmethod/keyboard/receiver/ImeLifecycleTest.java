package com.bralerix.inputmethod.keyboard.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeLifecycleTest {

    @Test
    public void pendingTextBroadcastWhileHiddenLandsAtTheNextInput() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        assertTrue(KeyboardSessionState.getInstance().isInputViewShown());
        ime.type("hi");

        ime.ime.onWindowHidden();
        assertFalse(KeyboardSessionState.getInstance().isInputViewShown());
        ime.ime.onFinishInputView(true);
        ime.ime.onFinishInput();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_UPDATE_PENDING_INPUT_TEXT")
                .putExtra("PENDING_INPUT_TEXT", " there"));
        ShadowLooper.idleMainLooper();
        assertEquals("hi", ime.text());

        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        ime.ime.onStartInput(info, false);
        ime.ime.onStartInputView(info, false);
        ime.ime.onWindowShown();
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardSessionState.getInstance().isInputViewShown());
        assertEquals("hi there", ime.text());
    }

    @Test
    public void theKeyboardIsStillUpAfterItsSettingsStart() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        // ServiceManager starts the settings service 10 s after creating it, on its work thread.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        CountDownLatch ran = new CountDownLatch(1);
        Handler work = ServiceManager.getInstance().getHandler(ServiceType.SERVICE_SETTING);
        work.post(ran::countDown);
        assertTrue(ran.await(20, TimeUnit.SECONDS));
        assertTrue(work.getLooper().getThread().isAlive());
        ime.type("ok");
        assertEquals("ok", ime.text());
    }
}
