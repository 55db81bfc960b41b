/*
 * A transparent overlay View that animates a combo counter above the keyboard. Each addCombo call
 * queues a ComboHit whose count comes from a persisted counter. A background HandlerThread posts a
 * redraw every 16 ms, and onDraw works on the queue head on each frame. It drops the head once its
 * display time is up, spawns emoji sprites that fly from near a center point out to the screen
 * edges, and draws the count digits with a badge image at that center point. Bitmaps are decoded
 * on the draw thread, and nothing is drawn until all of them are valid. release() recycles the
 * bitmaps and stops the thread.
 */
package com.bralerix.inputmethod.keyboard.ui.view.fun.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.NetworkUtils2;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class EmojiComboView extends View {
    public static final String TAG = "EmojiComboView";

    /**
     * The order matters: emojiBitmaps is filled in this order, and getEmojiBitmap maps each ID
     * back to its index, with index 0 as the fallback.
     */
    public static final int[] PANDA_ICON_IDS = {R.drawable.icon_emoji_combo_cat,
            R.drawable.icon_emoji_combo_panda,
            R.drawable.icon_emoji_combo_smiling_face_with_heart_shaped_eyes,
            R.drawable.icon_emoji_combo_sparkling_heart,
            R.drawable.icon_emoji_combo_stuck_out_tongue_and_tightly_closed_eyes,
    };

    /**
     * The index is the digit value, because getDigitBitmap looks up numberBitmaps by the parsed
     * digit.
     */
    public static final int[] NUMBER_ICON_IDS = {R.drawable.icon_emoji_combo_number_0,
            R.drawable.icon_emoji_combo_number_1,
            R.drawable.icon_emoji_combo_number_2,
            R.drawable.icon_emoji_combo_number_3,
            R.drawable.icon_emoji_combo_number_4,
            R.drawable.icon_emoji_combo_number_5,
            R.drawable.icon_emoji_combo_number_6,
            R.drawable.icon_emoji_combo_number_7,
            R.drawable.icon_emoji_combo_number_8,
            R.drawable.icon_emoji_combo_number_9};

    /**
     * These are divisors of the keyboard height, used by pickSizeForCombo for sprite size. The
     * special set has smaller divisors, so type 1 hits get larger sprites.
     */
    public static final int[] COMBO_MILESTONES = {10, 11, 12, 13, 14, 15, 20, 25};
    public static final int[] SPECIAL_MILESTONES = {7, 8, 9, 10, 13, 15, 17};

    /**
     * This is created empty in loadBitmapsAsync and filled later on the draw thread. Until then,
     * areBitmapsReady reports false.
     */
    private ArrayList<Bitmap> emojiBitmaps;
    private ArrayList<Bitmap> numberBitmaps;
    private Bitmap greatBitmap;
    private Bitmap exBitmap;
    /**
     * These are the sprites currently flying. onDraw locks this list and hitQueue, and adds,
     * removes and fades entries in them.
     */
    private ArrayList<FloatingEmoji> floatingEmojis;

    /**
     * Pending hits, bounded at 10000. addCombo checks the same limit. The head is the hit
     * currently displayed.
     */
    private LinkedBlockingQueue<ComboHit> hitQueue;
    /**
     * These rects are reused for every bitmap drawn, so no rect is allocated per frame.
     */
    private Rect srcRect;
    private Rect dstRect;

    /**
     * The anchor for the counter and the spawn area. It is computed once at construction from
     * screen and keyboard size.
     */
    private Point center;

    private HandlerThread drawThread;
    private Handler drawHandler;
    /**
     * This handler only carries the idle callback, so scheduleIdleCallback can clear all of its
     * messages.
     */
    private Handler mainHandler;

    /**
     * Throttles spawnFloatingEmojis to one batch per 60 ms or 100 ms.
     */
    private long lastSpawnTime;
    private long lastHitTime;
    /**
     * Set when more than 1200 ms passed since the previous hit. Together with the device check, it
     * switches on the shifted end points.
     */
    private boolean newSession;

    /**
     * Cleared by release so that no callback fires after teardown.
     */
    private ComboStatusListener statusListener;

    public EmojiComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    public EmojiComboView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFields();
    }

    private void initFields() {
        floatingEmojis = new ArrayList<>();
        hitQueue = new LinkedBlockingQueue(10000);
        srcRect = new Rect();
        dstRect = new Rect();
        lastSpawnTime = 0;
        lastHitTime = 0;

        setBackgroundColor(Color.TRANSPARENT);

        // 初始化定位信息
        initPosition();
        // The draw thread must exist before the next two calls, because both post work to
        // drawHandler. initPosition runs first because center is needed by every spawn
        // computation.
        initDrawThread();
        loadBitmapsAsync();
        startInvalidateLoop();
    }

    /**
     * 初始化定位信息
     */
    private void initPosition() {
        int displayWidth = NetworkUtils2.getScreenWidth(getContext());
        int displayHeight = NetworkUtils2.getScreenHeight(getContext());
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();

        // For example, a 1920 px screen and an 800 px keyboard give y = 1920 - 600 = 1320, a
        // quarter of the keyboard height below the keyboard's top edge.
        center = new Point(displayWidth / 2, (int) (displayHeight - (float) keyboardHeight * 0.75F));
    }

    /**
     * 初始化draw线程
     */
    private void initDrawThread() {
        // Bitmap decoding and the redraw loop run on this thread. Actual drawing still happens in
        // onDraw on the UI thread, which postInvalidate schedules.
        drawThread = new HandlerThread("EmojiComboModule_DrawHandlerThread");
        drawThread.start();
        drawHandler = new Handler(drawThread.getLooper());
        // Bound to the looper of the thread that constructs the view.
        mainHandler = new Handler();
    }

    /**
     * 获取交互动画状态
     */
    private float getFinalPointType() {
        // Returns 1 only for a new session on a device that is not limited. The shift helpers
        // treat any nonzero value as "move end points inward".
        return newSession && !DeviceUtils.isLimitedDevice() ? 1F : 0F;
    }

    /**
     * 初始化图片数组
     */
    private void loadBitmapsAsync() {
        // The lists are created before posting so that areBitmapsReady and getEmojiBitmap never
        // see null lists while decoding is still pending.
        emojiBitmaps = new ArrayList<>();
        numberBitmaps = new ArrayList<>();
        // 在绘制线程中异步加载图片
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                // All four sizes are target heights in pixels. The badge images share one
                // dimension.
                int emojiSize = getResources().getDimensionPixelSize(R.dimen.emoji_combo_emoji_size);
                int numberHeight = getResources().getDimensionPixelSize(R.dimen.emoji_combo_number_height);
                int greatHeight = getResources().getDimensionPixelSize(R.dimen.emoji_combo_text_height);
                int exHeight = getResources().getDimensionPixelSize(R.dimen.emoji_combo_text_height);

                for (int iconId : PANDA_ICON_IDS) {
                    Bitmap bitmap = decodeScaledBitmap(iconId, emojiSize);
                    emojiBitmaps.add(bitmap);
                }
                for (int numberIconId : NUMBER_ICON_IDS) {
                    Bitmap bitmap = decodeScaledBitmap(numberIconId, numberHeight);
                    numberBitmaps.add(bitmap);
                }
                greatBitmap = decodeScaledBitmap(R.drawable.icon_emoji_combo_number_great, greatHeight);
                exBitmap = decodeScaledBitmap(R.drawable.icon_emoji_combo_number_ex, exHeight);

                // This runs on the draw thread, right after the last decode, whether or not every
                // decode succeeded.
                if (statusListener != null) {
                    statusListener.onComboShown();
                }
            }

            /**
             * 根据资源ID创建Bitmap
             *
             * @param drawableId 图片对应的资源文件ID
             * @param height     希望获取到的Bitmap高度
             * @return 得到的Bitmap
             */
            private Bitmap decodeScaledBitmap(int drawableId, float height) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    if (bitmap == null) {
                        return null;
                    }
                    float origWidth = bitmap.getWidth();
                    float origHeight = bitmap.getHeight();
                    // A uniform scale keeps the aspect ratio. For example, a 200x100 resource
                    // asked for at height 50 gets scale 0.5 and becomes 100x50.
                    float scale = height / origHeight;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale * origWidth / origWidth, scale);

                    Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            (int) origWidth, (int) origHeight, matrix, true);
                    // createBitmap can return the same instance when no scaling is needed, so the
                    // source is recycled only when a new bitmap was made.
                    if (bitmap != scaleBitmap) {
                        bitmap.recycle();
                    }

                    return scaleBitmap;
                } catch (Exception e) {
                    Log.e(TAG, "EmojiComboView get Bitmap Exception:" + e.toString());
                }

                // A null result stays in the list, which keeps areBitmapsReady false.
                return null;
            }
        });
    }

    /**
     * 开始循环重绘
     */
    private void startInvalidateLoop() {
        // The runnable reposts itself about 60 times a second. It stops only when release removes
        // all drawHandler callbacks.
        drawHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
                drawHandler.postDelayed(this, 16L);
            }
        }, 16L);
    }

    /**
     * 创建单个飞出动画
     *
     * @param comboHit 连击信息
     * @return 创建好的飞出动画
     */
    private FloatingEmoji createFloatingEmoji(ComboHit comboHit) {
        Random random = new Random();

        // The chosen icon resource ID is stored as the sprite's type. getEmojiBitmap later
        // resolves it back to a bitmap.
        int type = randomInt(PANDA_ICON_IDS.length);
        int iconId = PANDA_ICON_IDS[type];
        int size = pickSizeForCombo(comboHit);

        // The path starts at a random point near center and ends at the edge point held in
        // spawnInfo.
        Point origin = randomSpawnPoint();
        SpawnInfo spawnInfo = createSpawnInfo();
        FloatingEmoji floatingEmoji = new FloatingEmoji(iconId, size, origin, spawnInfo);

        // Only sprites headed to the left or right edge can curve, with a one-in-two chance.
        boolean curved = random.nextBoolean() && !spawnInfo.fromSide;
        if (curved) {
            floatingEmoji.curved = true;
            // Both control points fall between the start x and center x and near the top of the
            // screen, so curved sprites arc upward before coming down to their edge point.
            floatingEmoji.control1 = computeEndPoint(spawnInfo);
            floatingEmoji.control2 = computeEndPoint(spawnInfo);
        }

        // The constructor already built a straight path. It is rebuilt here because curved and the
        // control points were only set afterwards.
        floatingEmoji.buildPath();

        return floatingEmoji;
    }

    private Point randomSpawnPoint() {
        Random rand = new Random();
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();
        // For example, an 800 px keyboard gives a radius of 114, so the start lies anywhere within
        // 113 px of center on each axis.
        int radius = keyboardHeight / 7;
        int offsetX = randomInt(radius);
        int offsetY = randomInt(radius);
        int x = rand.nextBoolean() ? center.x + offsetX : center.x - offsetX;
        int y = rand.nextBoolean() ? center.y + offsetY : center.y - offsetY;
        return new Point(x, y);
    }

    private SpawnInfo createSpawnInfo() {
        int displayWidth = NetworkUtils2.getScreenWidth(getContext());
        int displayHeight = NetworkUtils2.getScreenHeight(getContext());
        Random rand = new Random();

        //是否从屏幕边缘出现
        boolean fromSide = randomInt(100) < 40;
        int x;
        int y;
        boolean fromLeft;
        // About 40% of end points go to a random x on the bottom edge. The rest go to the left or
        // right edge, at a random height between center.y and the bottom.
        if (fromSide) {
            x = randomInt(displayWidth);
            y = shiftByPointType(displayHeight);
            fromLeft = false;
        } else {
            fromLeft = rand.nextBoolean();
            x = fromLeft ? 0 : displayWidth;
            y = randomInt(displayHeight - center.y) + center.y;
            // In shifted mode the edge x moves a quarter of the screen width inward.
            x = shiftByDisplayWidth(fromLeft, x);
        }
        Point origin = new Point(x, y);
        return new SpawnInfo(origin, fromSide, fromLeft);
    }

    /**
     * 创建单次连击数据
     *
     * @return 连击数据对象
     */
    private ComboHit createComboHit() {
        long lastComboTime = getLastComboTime(getContext());
        long now = System.currentTimeMillis();

        int type;
        // A fresh count of 1 starts only when the last saved combo time is more than 5 s old and
        // nothing is queued. Otherwise the persisted count goes up by one: a saved 9 becomes 10,
        // which ComboHit marks as type 1.
        if ((now - lastComboTime > 5000L) && hitQueue.size() == 0) {
            //根据上一次连击时间判断是否为新会话,是否是第一次惊喜互动
            type = 1;
        } else {
            type = getSavedComboCount(getContext()) + 1;
        }
        // The value passed here is the count. ComboHit derives its own type from it.
        ComboHit comboHit = new ComboHit(type);
        saveComboCount(getContext(), type);
        // lastHitTime is updated after this comparison, so the gap is measured from the previous
        // addCombo call.
        newSession = (now - lastHitTime) > 1200L;
        lastHitTime = now;
        return comboHit;
    }

    private int shiftByPointType(int x) {
        float pointType = getFinalPointType();
        int displayHeight = NetworkUtils2.getScreenHeight(getContext());

        if (pointType != 0F) {
            // displayHeight - center.y is three quarters of the keyboard height. With an 800 px
            // keyboard, the bottom-edge end point rises by 600 / 2 = 300 px.
            int keyboardHeight = displayHeight - center.y;
            int shift = keyboardHeight / 2;
            return x - shift;
        }
        return x;
    }

    private int shiftByDisplayWidth(boolean fromLeft, int x) {
        float pointType = getFinalPointType();
        int displayWidth = NetworkUtils2.getScreenWidth(getContext());

        if (pointType != 0F) {
            // For example, on a 1080 px wide screen the left edge end point moves to 270 and the
            // right one to 810.
            int shift = displayWidth / 4;
            return fromLeft ? x + shift : x - shift;
        }
        return x;
    }

    private int shiftByDisplayHeight(int y) {
        int displayHeight = NetworkUtils2.getScreenHeight(getContext());
        float pointType = getFinalPointType();
        if (pointType != 0F) {
            // This moves the curve control points down by a sixth of the screen height.
            return y + (displayHeight / 6);
        }
        return y;
    }

    /**
     * drawCurrentCombo passes a value that falls from 1 to 0 over time. Type 1 shrinks from 1.2 to
     * 1.0, and other types shrink from 1.0 to 0.8.
     */
    private float computeScale(int hitType, float progress) {
        float initScale = 1.0f;
        float endScale = 1.2f;
        if (hitType != 1) {
            initScale -= 0.2f;
            endScale = 1.0f;
        }

        return initScale + (endScale - initScale) * progress;
    }

    /**
     * This follows the same fade value. Type 1 digits start at three times their size and settle
     * to 1.0, and other digits go from 1.0 to 0.8.
     */
    private float computeBounce(int hitType, float progress) {
        float initBounce = 1.0f;
        float endBounce = 3.0f;
        if (hitType != 1) {
            initBounce -= 0.2f;
            endBounce = 1.0f;
        }

        return initBounce + (endBounce - initBounce) * progress;
    }

    /**
     * The size is in pixels and is used for both sides of the sprite. With an 800 px keyboard,
     * milestone 10 gives 80 px and special milestone 7 gives 114 px.
     */
    private int pickSizeForCombo(ComboHit comboHit) {
        int[] milestones;
        if (comboHit.type == 1) {
            milestones = SPECIAL_MILESTONES;
        } else {
            milestones = COMBO_MILESTONES;
        }
        int index = randomInt(milestones.length);
        int milestone = milestones[index];
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();
        return keyboardHeight / milestone;
    }

    /**
     * 通过消息队列的头部获取连击数据信息。并计算出其代表的数字的Bitmap数组。
     */
    private void drawCurrentCombo(Canvas canvas) {
        long now = System.currentTimeMillis();
        ComboHit header = hitQueue.peek();
        if (header == null) {
            return;
        }
        // The display time starts at the first frame that draws this hit. updateComboQueue never
        // drops a hit whose startTime is still 0, so the queue does not advance until the bitmaps
        // are ready.
        if (header.startTime == 0) {
            header.startTime = now;
        }
        // 获取头部连击数所代表的数字的Bitmap数组
        Bitmap[] numbers = getNumberBitmaps(header.count);
        // 获取特殊连击数所对应的Bitmap
        Bitmap comboBitmap = getSpecialBitmap(header.type);
        // 连击数字和特殊连击缩放和变换动画
        float progress = getComboFade(header);
        // The fade value goes in here, not the elapsed fraction, so both animations start large
        // and shrink.
        float scale = computeScale(header.type, progress);
        float bounce = computeBounce(header.type, progress);
        // 绘制特殊连击
        drawCenterEmoji(canvas, header.type, comboBitmap, scale);
        // 绘制普通的数字连击
        drawComboNumbers(canvas, numbers, bounce);
    }

    /**
     * The badge is centered on center.x, with its unscaled box starting 0.4 of its height above
     * center.y. The scaled image is centered inside that box, so it shrinks around its own middle.
     */
    private void drawCenterEmoji(Canvas canvas, int type, Bitmap bitmap, float scale) {
        if (!isBitmapValid(bitmap)) {
            return;
        }
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();

        dstRect.left = (int) (center.x - width / 2);
        dstRect.top = (int) (center.y - bitmap.getHeight() * 0.4f
                + (bitmap.getHeight() - height) / 2);
        dstRect.right = (int) (center.x + width / 2);
        dstRect.bottom = (int) (center.y - bitmap.getHeight() * 0.4f
                + (bitmap.getHeight() - height) / 2 + height);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    /**
     * 绘制连击数字动画
     *
     * @param canvas  drawCanvas
     * @param bitmaps 数字
     * @param scale   缩放dimen
     */
    private void drawComboNumbers(Canvas canvas, Bitmap[] bitmaps, float scale) {
        // The layout height follows the decode height of the digits, so height and width scale
        // together.
        float height = getResources().getDimensionPixelSize(R.dimen.emoji_combo_number_height)
                * scale;
        // 计算总宽度
        float totalWidth = 0;
        // A null or recycled digit aborts the whole number, so a partly loaded set is never drawn.
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            if (!isBitmapValid(bitmap)) {
                return;
            }
            float width;
            // Every digit except the last counts at 0.6363636 of its width, because the drawing
            // loop advances by that fraction.
            if (i != bitmaps.length - 1) {
                // 不是最后一位,宽度要缩小一些
                width = bitmap.getWidth() * scale * 0.6363636F;
            } else {
                width = bitmap.getWidth() * scale;
            }
            totalWidth += width;
        }
        if (totalWidth == 0) {
            return;
        }

        // For count 12 with digit width w at scale 1, the total is 0.636w + w = 1.636w, and
        // drawing starts 0.818w left of center.
        float startX = center.x - totalWidth / 2;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            float width = bitmap.getWidth() * scale;
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();

            dstRect.left = (int) startX;
            dstRect.top = (int) (center.y - height);
            dstRect.right = (int) (startX + width);
            dstRect.bottom = center.y;
            // Each digit is drawn at its full width, but the pen moves by only 0.636 of it, so
            // neighboring digits overlap.
            startX += width * 0.6363636F;
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    /**
     * 获取连击动画剩余的进度
     *
     * @param comboHit combo对象
     * @return 剩余进度,范围0到1
     */
    private float getComboFade(ComboHit comboHit) {
        // This returns the remaining part, not the elapsed part. For example, a type 0 hit 60 ms
        // in gives 60 / 120 = 0.5 elapsed and returns 0.5. After 120 ms, or 100 ms for type 1, it
        // stays at 0.
        long now = System.currentTimeMillis();
        float progress;
        if ((now - comboHit.startTime) == 0) {
            progress = 0;
        } else {
            if (comboHit.type != 1) {
                progress = (now - comboHit.startTime) / 120.0F;
            } else {
                progress = (now - comboHit.startTime) / 100.0F;
            }
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }
        return 1.0F - progress;
    }

    /**
     * 获取Bitmap对象
     *
     * @param iconId icon对应的资源ID
     * @return 对应的Bitmap对象
     */
    private Bitmap getEmojiBitmap(int iconId) {
        try {
            // Indices 1 to 4 follow PANDA_ICON_IDS. Any other ID, including the first icon, maps
            // to index 0.
            switch (iconId) {
                case R.drawable.icon_emoji_combo_panda:
                    return emojiBitmaps.get(1);
                case R.drawable.icon_emoji_combo_smiling_face_with_heart_shaped_eyes:
                    return emojiBitmaps.get(2);
                case R.drawable.icon_emoji_combo_sparkling_heart:
                    return emojiBitmaps.get(3);
                case R.drawable.icon_emoji_combo_stuck_out_tongue_and_tightly_closed_eyes:
                    return emojiBitmaps.get(4);
                default:
                    return emojiBitmaps.get(0);
            }
        } catch (Exception e) {
            // A list that is not yet filled throws here and yields null, so the caller skips
            // drawing.
            Log.e(TAG, "get Emoji Bitmap Exception:" + e.toString());
        }

        return null;
    }

    private Bitmap getDigitBitmap(String number) {
        try {
            // Only a single character is passed, so the parsed value is 0 to 9. A non-digit such
            // as a minus sign yields null.
            int numberInt = Integer.parseInt(number);
            return numberBitmaps.get(numberInt);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Bitmap getSpecialBitmap(int comboType) {
        // Type 1 hits, those with counts that are multiples of 10, get exBitmap. Every other hit
        // gets greatBitmap.
        return comboType != 1 ? greatBitmap : exBitmap;
    }

    private Bitmap[] getNumberBitmaps(int comboCount) {
        String number = String.valueOf(comboCount);
        // Digits run from most to least significant. For example, 25 gives the bitmaps for 2 and
        // then 5.
        Bitmap[] numberBitmaps = new Bitmap[number.length()];
        for (int i = 0; i < number.length(); i++) {
            numberBitmaps[i] = getDigitBitmap(number.substring(i, i + 1));
        }
        return numberBitmaps;
    }

    private boolean areBitmapsReady() {
        // Both size checks matter, because entries are appended one by one on the draw thread
        // while this runs on the UI thread.
        if (emojiBitmaps.size() != EmojiComboView.PANDA_ICON_IDS.length) {
            return false;
        }
        for (Bitmap bitmap : emojiBitmaps) {
            if (!isBitmapValid(bitmap)) {
                return false;
            }
        }
        if (numberBitmaps.size() != EmojiComboView.NUMBER_ICON_IDS.length) {
            return false;
        }
        for (Bitmap bitmap : numberBitmaps) {
            if (!isBitmapValid(bitmap)) {
                return false;
            }
        }
        if (!isBitmapValid(greatBitmap)) {
            return false;
        }

        if (!isBitmapValid(exBitmap)) {
            return false;
        }
        return true;
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0
                && !bitmap.isRecycled();
    }

    /**
     * Returns 0 if nothing was ever saved. That makes the gap larger than 5 s, so the first ever
     * hit starts at count 1.
     */
    public long getLastComboTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("458945641651", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("8765/56", 0);
    }

    /**
     * 增加一次连击
     */
    public void addCombo() {
        // The size check keeps offer within the queue's capacity, so a hit beyond the limit is
        // dropped without a new count being saved.
        int count = hitQueue.size();
        if (count < 10000) {
            ComboHit comboHit = createComboHit();
            hitQueue.offer(comboHit);
        }
    }

    /**
     * 存储combo计数
     *
     * @param context ctx
     */
    public void saveComboCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("458945641651", Context.MODE_PRIVATE).edit();
        editor.putInt("3542453", count);
        editor.apply();
    }

    /**
     * 存储上次的连击时间
     *
     * @param context ctx
     * @param i       连击时间
     */
    public void saveLastComboTime(Context context, long timeMs) {
        // This is called only when a hit leaves the queue. createComboHit compares against this
        // time to decide whether a new run starts.
        SharedPreferences.Editor editor = context.getSharedPreferences("458945641651", Context.MODE_PRIVATE).edit();
        editor.putLong("8765/56", timeMs);
        editor.apply();
    }

    /**
     * 获取保存的combo数据
     */
    public int getSavedComboCount(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("458945641651", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("3542453", 0);
    }

    public void release() {
        // The view is hidden and the listener cleared at once. Teardown runs on the draw thread
        // after 32 ms, behind any decode or redraw already queued there.
        setVisibility(GONE);
        // 避免再回调
        statusListener = null;
        drawHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Bitmap emojiBitmap : emojiBitmaps) {
                    emojiBitmap.recycle();
                }
                for (Bitmap numberBitmap : numberBitmaps) {
                    numberBitmap.recycle();
                }
                emojiBitmaps.clear();
                numberBitmaps.clear();
                greatBitmap.recycle();
                greatBitmap = null;
                exBitmap.recycle();
                exBitmap = null;
                floatingEmojis.clear();
                hitQueue.clear();
                // On limited devices the count persists across releases, so a later run can
                // continue from it.
                if (!DeviceUtils.isLimitedDevice()) {
                    //重置连击数
                    saveComboCount(getContext(), 0);
                }
                // This cancels the pending idle callback and the 16 ms redraw loop before the
                // thread quits.
                mainHandler.removeCallbacksAndMessages(null);
                drawHandler.removeCallbacksAndMessages(null);
                drawThread.quit();
            }
        }, 32L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both collections are locked so that queue updates, spawning and drawing see one
        // consistent state per frame.
        synchronized (floatingEmojis) {
            synchronized (hitQueue) {
                // With no pending hits, every live sprite starts fading. Otherwise expired sprites
                // are dropped, the queue head may advance, and a new batch may spawn.
                if (hitQueue.size() == 0) {
                    startFloatingEmojis();
                } else {
                    // 移除飞出动画中已经超时的对象
                    removeExpiredEmojis();
                    // 更新全屏连击数字动画的状态
                    updateComboQueue();
                    // 增加飞出动画
                    spawnFloatingEmojis();
                }

                // 若还未加载完成，不绘制
                if (!areBitmapsReady()) {
                    // The state updates above still run before this check, so sprites can be
                    // spawned while bitmaps are loading.
                    return;
                }

                // 绘制飞出动画
                drawFloatingEmojis(canvas);
                // 绘制全屏连击数字动画
                drawCurrentCombo(canvas);
            }
        }
    }

    public void setStatusListener(ComboStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 绘制动画
     *
     * @param canvas drawCanvas
     */
    private void drawFloatingEmojis(Canvas canvas) {
        for (int i = 0; i < floatingEmojis.size(); i++) {
            FloatingEmoji floatingEmoji = floatingEmojis.get(i);
            float progress = getProgress(floatingEmoji);

            // Sprites past their duration stay in the list while the queue is empty, but progress
            // above 1 keeps them from being drawn.
            if (progress <= 1.0F) {
                Point point = floatingEmoji.getPointAt(progress);
                Bitmap bitmap = getEmojiBitmap(floatingEmoji.type);
                if (!isBitmapValid(bitmap)) {
                    // An unusable bitmap ends drawing for the remaining sprites in this frame.
                    return;
                }

                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = bitmap.getWidth();
                srcRect.bottom = bitmap.getHeight();

                // The path point becomes the top-left corner of the sprite's square, not its
                // center.
                dstRect.left = point.x;
                dstRect.top = point.y;
                dstRect.right = point.x + floatingEmoji.size;
                dstRect.bottom = point.y + floatingEmoji.size;

                Paint fadePaint = null;
                if (floatingEmoji.fadeStart != -1) {
                    fadePaint = createFadePaint(floatingEmoji);
                }
                canvas.drawBitmap(bitmap, srcRect, dstRect, fadePaint);
            }
        }
    }

    private float getProgress(FloatingEmoji floatingEmoji) {
        float progress;
        float fadeTime;
        // Curved sprites move linearly over 500 ms. Straight ones take 300 ms with acceleration:
        // at 150 ms, 0.5 becomes 0.25, and beyond 300 ms the value exceeds 1.
        if ((System.currentTimeMillis() - floatingEmoji.startTime) == 0) {
            progress = 0;
        } else {
            if (floatingEmoji.curved) {
                fadeTime = 500L;
            } else {
                fadeTime = 300L;
            }
            progress = (System.currentTimeMillis() - floatingEmoji.startTime) / fadeTime;
            if (!floatingEmoji.curved) {
                progress = new AccelerateInterpolator().getInterpolation(progress);
            }
        }
        return progress;
    }

    private void startFloatingEmojis() {
        long now = System.currentTimeMillis();
        // Only sprites not yet fading get a start time, so repeated empty frames do not restart
        // their fade.
        for (int i = floatingEmojis.size() - 1; i >= 0; i--) {
            FloatingEmoji floatingEmoji = floatingEmojis.get(i);
            if (floatingEmoji.fadeStart == -1) {
                floatingEmoji.fadeStart = now;
            }
        }
    }

    private void removeExpiredEmojis() {
        long now = System.currentTimeMillis();
        // The loop runs backwards so that removing by index does not skip the next entry.
        for (int i = floatingEmojis.size() - 1; i >= 0; i--) {
            FloatingEmoji floatingEmoji = floatingEmojis.get(i);
            float timeDif = now - floatingEmoji.startTime;

            long duration = floatingEmoji.curved ? 500L : 300L;
            if (timeDif >= duration) {
                floatingEmojis.remove(i);
            }
        }
    }

    private void updateComboQueue() {
        long now = System.currentTimeMillis();
        ComboHit comboHit = hitQueue.peek();
        // A head that has not been drawn yet has no start time and is left alone. The idle
        // scheduling below is skipped too.
        if (comboHit == null || comboHit.startTime == 0) {
            return;
        }

        boolean release = false;
        // Type 0 leaves after 120 ms and type 1 after 400 ms while more hits wait. The last hit
        // stays 920 ms so the final count remains visible.
        switch (comboHit.type) {
            case 0:
                if (hitQueue.size() == 1) {
                    // 只剩一个时,等待更久再移除
                    release = now - comboHit.startTime > 920L;
                } else {
                    // 没有特殊连击
                    // 消失动画完成,移除消息队列头,获取下一个连击数信息
                    release = now - comboHit.startTime > 120L;
                }
                break;
            case 1:
                // 需要等待特殊连击的消失动画执行完毕
                if (hitQueue.size() == 1) {
                    // 只剩一个时,等待更久再移除
                    release = now - comboHit.startTime > 920L;
                } else {
                    release = now - comboHit.startTime > 400L;
                }
                break;
        }
        if (release) {
            hitQueue.poll();
            //保存上次连击时间
            saveLastComboTime(getContext(), now);
        }
        // This runs on every frame that has a drawn head, so each frame cancels any pending idle
        // callback.
        scheduleIdleCallback();
    }

    /**
     * 队列为空时通知监听者,并在5秒后通知空闲
     */
    private void scheduleIdleCallback() {
        // The callback is re-armed only when the queue has just emptied. onComboQueueEmpty fires
        // on that frame, and onComboIdle fires 5 s later unless a new hit is drawn first.
        mainHandler.removeCallbacksAndMessages(null);
        if (hitQueue.size() == 0) {
            if (statusListener != null) {
                statusListener.onComboQueueEmpty();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onComboIdle();
                    }
                }
            }, 5000L);
        }
    }

    private void spawnFloatingEmojis() {
        long now = System.currentTimeMillis();
        ComboHit comboHit = hitQueue.peek();
        if (comboHit == null) {
            return;
        }
        // Type 1 spawns 4 sprites every 60 ms, and other types spawn 3 every 100 ms.
        long addTime = comboHit.type == 1 ? 60L : 100L;
        if ((now - lastSpawnTime) > addTime) {
            //根据连击类型添加飞出的icon个数
            int emojiCount = comboHit.type == 1 ? 4 : 3;
            ArrayList<FloatingEmoji> emojis = new ArrayList<>();
            for (int i = 0; i < emojiCount; i++) {
                // 创建飞出动画并加入List
                emojis.add(createFloatingEmoji(comboHit));
            }
            floatingEmojis.addAll(emojis);
            lastSpawnTime = now;
        }
    }

    private int randomInt(int bound) {
        // Random.nextInt rejects a bound of zero or less, and callers pass differences that can be
        // zero or negative.
        if (bound <= 0) {
            return 0;
        }
        return new Random().nextInt(bound);
    }

    private Point computeEndPoint(SpawnInfo spawnInfo) {
        Random rand = new Random();
        int screenWidth = NetworkUtils2.getScreenWidth(getContext());
        int screenHeight = NetworkUtils2.getScreenHeight(getContext());
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();
        int endX, endY;
        if (spawnInfo.fromLeft) {
            // For a left end point the x falls between that edge point and center. For a right one
            // it falls between center and the edge point.
            endX = spawnInfo.origin.x + randomInt(center.x - spawnInfo.origin.x);
        } else {
            endX = center.x + randomInt(spawnInfo.origin.x - center.x);
        }
        // The y lies in the top quarter of the screen, moved down by a sixth of the screen height
        // in shifted mode.
        endY = shiftByDisplayHeight(randomInt(screenHeight / 4));
        return new Point(endX, endY);
    }

    private Paint createFadePaint(FloatingEmoji floatingEmoji) {
        if (floatingEmoji.fadeStart == -1) {
            return null;
        }
        Paint fadePaint = new Paint();
        long now = System.currentTimeMillis();
        long fadeDuration = floatingEmoji.curved ? 500L : 300L;
        long fadeEnd = floatingEmoji.startTime + fadeDuration;

        // Past the sprite's end time, a default fully opaque paint is returned. By then
        // getProgress exceeds 1, so the sprite is not drawn.
        if ((now - floatingEmoji.fadeStart) > (fadeEnd - floatingEmoji.fadeStart)) {
            return fadePaint;
        }
        // Alpha falls linearly from fadeStart to the sprite's end time. For example, a straight
        // sprite started at 0 and fading from 100 ms is at 0.5 at 200 ms, giving alpha 127.
        float progress = (float) (now - floatingEmoji.fadeStart) / (fadeEnd - floatingEmoji.fadeStart);
        fadePaint.setAlpha((int) ((1F - progress) * 255F));
        return fadePaint;
    }

    /**
     * onComboShown is called on the draw thread after decoding. The other two are called on the UI
     * thread: one from onDraw, and one through mainHandler.
     */
    public interface ComboStatusListener {
        void onComboShown();

        void onComboQueueEmpty();

        void onComboIdle();
    }

    /**
     * A single flying sprite whose position is read from a path by elapsed progress. type holds
     * the icon resource ID.
     */
    class FloatingEmoji {
        int type;
        int size;

        long startTime;
        /**
         * A value of -1 means not fading. startFloatingEmojis sets it once the hit queue empties.
         */
        long fadeStart;

        Point origin;
        SpawnInfo spawnInfo;

        boolean curved;
        Point control1;
        Point control2;

        Path path;
        /**
         * Reused for each PathMeasure lookup, so only the returned Point is allocated.
         */
        private float[] pos;
        private float[] tan;

        public FloatingEmoji(int type, int size, Point origin, SpawnInfo spawnInfo) {
            this.pos = new float[2];
            this.tan = new float[2];
            startTime = System.currentTimeMillis();
            this.type = type;
            this.size = size;
            fadeStart = -1;
            this.origin = origin;
            this.spawnInfo = spawnInfo;
            curved = false;
            // This builds a straight path. Callers that set curved and control points must call
            // buildPath again.
            buildPath();
        }

        /**
         * A new PathMeasure is built on every call, so it always reflects the current path. The
         * progress value maps linearly to distance along the path.
         */
        public Point getPointAt(float progress) {
            PathMeasure pathMeasure = new PathMeasure(path, false);
            pathMeasure.getPosTan(pathMeasure.getLength() * progress, pos, tan);
            return new Point((int) pos[0], (int) pos[1]);
        }

        public void buildPath() {
            path = new Path();
            path.moveTo(origin.x, origin.y);
            if (curved) {
                path.cubicTo(control1.x, control1.y, control2.x,
                        control2.y, spawnInfo.origin.x, spawnInfo.origin.y);
            } else {
                path.lineTo(spawnInfo.origin.x, spawnInfo.origin.y);
            }
        }
    }

    /**
     * 连击信息
     */
    class ComboHit {
        /**
         * The combo number shown. Its decimal digits pick the number bitmaps.
         */
        int count;
        // 连击数为10的倍数时为1,否则为0
        int type;
        long createdTime;
        /**
         * A value of 0 means the hit has not been displayed yet. drawCurrentCombo sets it on the
         * first drawn frame.
         */
        long startTime;

        public ComboHit(int count) {
            this.count = count;
            type = count % 10 == 0 ? 1 : 0;
            createdTime = System.currentTimeMillis();
            startTime = 0;
        }
    }

    /**
     * 飞出动画的终点信息
     */
    class SpawnInfo {
        /**
         * The path's end point, on the bottom, left or right edge of the screen.
         */
        Point origin;
        boolean fromSide;
        boolean fromLeft;

        public SpawnInfo(Point origin, boolean fromSide, boolean fromLeft) {
            this.origin = origin;
            this.fromSide = fromSide;
            this.fromLeft = fromLeft;
        }
    }
}
