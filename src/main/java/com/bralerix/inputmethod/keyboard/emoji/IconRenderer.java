/*
 * Renders an IconView's text into a square bitmap off the UI thread through a lazily made
 * singleton with a small thread pool. renderIcon tags the view with the text it was asked to draw.
 * The background task draws only if the tag still matches, then gives the bitmap to the view and
 * asks for a redraw.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;

import com.mittit.coolkeyboard.emoji.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IconRenderer {
    private final int tagKey = R.id.emoji_icon_tag_key1;
    /**
     * volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private volatile static IconRenderer instance;
    private ExecutorService renderExecutor;

    private IconRenderer() {
        // With an unbounded LinkedBlockingQueue the pool never grows beyond its one core thread
        // and never rejects a task, so renders run one at a time in submission order.
        renderExecutor = new ThreadPoolExecutor(
                1,
                2,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }

    public static IconRenderer getInstance() {
        if (instance == null) {
            synchronized (IconRenderer.class) {
                if (instance == null) {
                    instance = new IconRenderer();
                }
            }
        }
        return instance;
    }

    public void renderIcon(final IconView view) {
        final String text = view.text;
        // The tag holds the latest requested text. A newer setText overwrites it, so older queued
        // tasks drop out.
        view.setTag(tagKey, text);
        renderExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String current = (String) view.getTag(tagKey);
                // skip if the view was given another text meanwhile
                if (!text.equals(current)) {
                    return;
                }
                // The side must be positive, because createBitmap throws IllegalArgumentException
                // for 0, which is the value until setSide is called.
                int width = view.getSide();
                int height = width;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = view.getPaint();

                float descent = paint.descent();
                float textHeight = -paint.ascent() + descent;
                // Centers the text vertically. For example, height 100, ascent -40 and descent 10
                // give textHeight 50 and textBaseY 75, so the baseline is drawn at 65. height / 2
                // uses integer division.
                float textBaseY = height / 2 + textHeight / 2.0f;
                // The x position leaves equal margins on both sides of the text's measured width.
                canvas.drawText(text,
                        (width - StaticLayout.getDesiredWidth(text, view.getPaint())) / 2.0f,
                        textBaseY - descent, view.getPaint());
                view.setBitMap(bitmap);
                // postInvalidate is used because this code runs on a pool thread, not the UI
                // thread.
                view.postInvalidate();
            }
        });
    }

    public ExecutorService getExecutor() {
        return renderExecutor;
    }
}
