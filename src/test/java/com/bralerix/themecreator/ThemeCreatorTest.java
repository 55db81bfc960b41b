package com.bralerix.themecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.TestFixtures;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.model.CustomTheme;
import com.bralerix.themecreator.adapter.ThemeEditorPagerAdapter;
import com.bralerix.themecreator.model.ButtonInfo;
import com.bralerix.widget.ColorPickerView;
import com.mittit.coolkeyboard.emoji.R;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeCreatorTest {
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        final byte[] pictureBytes = TestFixtures.png(60, 40);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/v1/customTheme/backgroundList")) {
                    String url = server.url("/bg/").toString();
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"backgroundList\":[{\"name\":\"Hot\",\"resources\":["
                            + "{\"id\":1,\"type\":3,\"thumbnail\":\"" + url + "1.png\",\"background\":\"" + url + "1.png\"},"
                            + "{\"id\":2,\"type\":3,\"thumbnail\":\"" + url + "2.png\",\"background\":\"" + url + "2.png\"}]}]}}");
                }
                if (path.startsWith("/bg/")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(pictureBytes));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("app.api.url", server.url("/v1/").toString());
        Application app = RuntimeEnvironment.getApplication();
        // Granted at install on a device (INTERNET), and by the user (storage).
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** The page's list, laid out so its holders exist; the holder at position. */
    static View itemAt(Fragment page, int position) {
        RecyclerView list = (RecyclerView) page.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void pickedBackgroundButtonAndFontBecomeTheKeyboardsTheme() throws Exception {
        // A font the font SDK has downloaded: the creator lists it after Default.
        java.io.File fontFile = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "hand.ttf");
        new java.io.FileOutputStream(fontFile).close();
        com.xinmei365.fontsdk.FontCenter.getInstance().getFonts(java.util.Collections.singletonList(
                new com.xinmei365.fontsdk.bean.Font("hand", "Hand", fontFile.getAbsolutePath(), null, null, null)));
        Intent intent = ThemeCreatorActivity.createSourceIntent(RuntimeEnvironment.getApplication(), "keyboard");
        final ThemeCreatorActivity activity = Robolectric.buildActivity(ThemeCreatorActivity.class, intent).setup().get();
        ViewPager pager = findPager(activity.findViewById(android.R.id.content));
        final ThemeEditorPagerAdapter pages = (ThemeEditorPagerAdapter) pager.getAdapter();
        // The server's list: Hot header, gallery, camera, then its two backgrounds.
        waitFor(() -> ((RecyclerView) pages.getBackgroundFragment().getView()).getAdapter().getItemCount() == 5);
        itemAt(pages.getBackgroundFragment(), 3).performClick();
        waitFor(() -> pages.getBackgroundFragment().isCustomized());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        itemAt(pages.getButtonFragment(), 1).findViewById(R.id.view_custom_theme_button_item_button).performClick();

        pager.setCurrentItem(2);
        waitFor(() -> ((RecyclerView) pages.getFontFragment().getView()).getAdapter().getItemCount() > 1);
        for (int i = 0; i < 2; i++) {
            android.widget.TextView font = itemAt(pages.getFontFragment(), i).findViewById(R.id.view_custom_theme_font_item_text_view);
            if (font.getTypeface() != android.graphics.Typeface.DEFAULT) {
                font.performClick();
            }
        }

        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The key text colour: a new theme starts with the default theme's (white); then its thumb (0,
        // at black's place on the inverted picker, top left) is dragged to hue 120, half value.
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
        ColorPickerView colors = (ColorPickerView) root.getChildAt(2);
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1080, 600);
        colors.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
        int r = Math.round(56 * activity.getResources().getDisplayMetrics().density) / 2;
        drag(colors, r, r, r + (1080 - 2 * r) / 3f, r + (600 - 2 * r) / 4f);

        // The picture shows once Glide has it, but only Save stores it: leaving first keeps any
        // saved theme's picture.
        android.widget.ImageView shown = (android.widget.ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        String[] stored = new java.io.File(activity.getFilesDir(), "custom_theme").list();
        assertTrue(stored == null || stored.length == 0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();

        CustomThemeResources current = (CustomThemeResources) ThemeManager.getInstance().getTheme();
        CustomTheme saved = current.getCustomTheme();
        assertEquals(ButtonInfo.getNormal().id, saved.getButtonInfo().id);
        assertEquals(1, saved.getKeyBorderStyle());
        assertEquals("Hand", saved.font.fontName);
        assertNotNull(saved.getOriginalBackgroundUri());
        // The picker inverts HSV(about 120, 1, 0.5), a half green: opaque magenta, which the keys are
        // drawn with.
        int green = Color.green(saved.textColor);
        assertEquals(Color.rgb(255, green, 255), saved.textColor);
        assertTrue(green > 100 && green < 150);

        ImeTestSupport ime = new ImeTestSupport();
        // The keyboard draws its key labels in it.
        assertEquals(saved.textColor, KeyboardUiUtil.getKeyboardView().getKeyParams().textColor);
        // and in its font.
        assertTrue(saved.font.getTypeface(RuntimeEnvironment.getApplication()) != android.graphics.Typeface.DEFAULT);
        assertSame(saved.font.getTypeface(RuntimeEnvironment.getApplication()),
                KeyboardUiUtil.getKeyboardView().getKeyParams().typeface);
        assertTrue(ThemeManager.getInstance().getTheme() instanceof CustomThemeResources);
        Drawable background = ThemeManager.getInstance().getDrawableByName("keyboardBackground");
        assertTrue(background instanceof BitmapDrawable);
        assertEquals(60, ((BitmapDrawable) background).getBitmap().getWidth());
        ime.type("ok");
        assertEquals("ok", ime.text());
    }
}
