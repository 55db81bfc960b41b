package com.bralerix;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.request.RequestConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/** Fixtures the tests share when they wait on servers and background threads. */
public final class TestFixtures {
    private TestFixtures() {
    }

    /** A blank picture of this size as PNG bytes, as a server would send it. */
    public static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds (20 seconds at the most), then checks that it does. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** A server standing in for the app's API once started; the app's own address is given back after the test. */
    public static final class ApiServer extends ExternalResource {
        public final MockWebServer server = new MockWebServer();
        private String oldBase;

        /** Starts the server and points the app's API at it. */
        public void start() throws IOException {
            server.start();
            oldBase = RequestConfig.getInstance().getApiBaseUrl();
            System.setProperty("app.api.url", server.url("/").toString());
        }

        @Override
        protected void after() {
            if (oldBase != null) System.setProperty("app.api.url", oldBase);
            try {
                server.shutdown();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A remote config server answering with this body, at the address the app reads when it starts. */
    public static MockWebServer serveConfig(final String body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        return server;
    }

    /** The first view under v (v itself included) of class c, or null. */
    public static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first text view under v (v itself included) showing exactly this text, or null. */
    public static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static void stopConfig(MockWebServer server) throws Exception {
        System.clearProperty("kikatech.config.url");
        server.shutdown();
    }
}
