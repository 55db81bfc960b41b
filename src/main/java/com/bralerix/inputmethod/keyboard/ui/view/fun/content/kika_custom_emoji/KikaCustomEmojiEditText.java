/*
 * An EditText that shows custom emoji tokens as images scaled to the text line and keeps each
 * token behaving as a single unit. Its own TextWatcher callbacks do the work: onTextChanged
 * rescans the text from the change point and rebuilds EmojiSpan entries with their image spans,
 * beforeTextChanged widens a deletion to cover any token it touches, and afterTextChanged removes
 * the rest of that token and reports the text and token count to the listener. The emojiSpans map
 * is the shared state, and every pass locks on it. pendingDeletion carries the widened range from
 * beforeTextChanged to afterTextChanged. Decoded bitmaps are kept in a cache keyed by token text.
 */
package com.bralerix.inputmethod.keyboard.ui.view.fun.content.kika_custom_emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji.KikaCustomEmoji;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.widget.SearchEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KikaCustomEmojiEditText extends SearchEditText implements TextWatcher {
    public static final String TAG = "KikaCustomEmojiEditText";
    /**
     * Holds scaled emoji bitmaps keyed by token text. releaseCache empties it and sets it to null.
     */
    private BitmapLruCache bitmapCache;
    /**
     * Tracked tokens keyed by TextRange.key. Callers lock on this map before reading or changing
     * it.
     */
    private HashMap<String, EmojiSpan> emojiSpans;
    /**
     * Set by beforeTextChanged on a pure deletion and consumed by the next afterTextChanged.
     */
    private PendingDeletion pendingDeletion;
    private TextChangeListener textChangeListener;
    /**
     * Flipped at the start of every onTextChanged call. The rescan runs only when the flip leaves
     * it true.
     */
    boolean textChangeToggle;

    /**
     * Receives the full text and the number of tracked tokens after an edit that needed no extra
     * deletion.
     */
    public interface TextChangeListener {
        void onCustomEmojiChanged(String text, int emojiCount);
    }

    /**
     * Offsets of a text range, plus a string key made by joining the two numbers, so 5..14 gives
     * "514".
     */
    private abstract class TextRange {
        int end;
        String key;
        int start;

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
            this.key = buildKey(start, end);
        }

        private String buildKey(int start, int end) {
            return String.valueOf(start) + String.valueOf(end);
        }
    }

    /**
     * A range still to be removed once the pending edit is applied. length is end minus start.
     */
    private class PendingDeletion extends TextRange {
        int length;

        public PendingDeletion(int start, int end) {
            super(start, end);
            this.length = end - start;
        }
    }

    public KikaCustomEmojiEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Moves a selection edge that falls strictly inside a token out to that token's edge. A caret
     * placed at 8 inside a token at 5..14 ends up selecting 5..14, so the caret never rests
     * mid-token. The loop stops early once both edges have moved.
     */
    private void adjustSelectionAroundEmoji(int selStart, int selEnd) {
        if (this.emojiSpans == null) {
            return;
        }
        synchronized (this.emojiSpans) {
            Iterator<HashMap.Entry<String, EmojiSpan>> it = this.emojiSpans.entrySet().iterator();
            boolean startSnapped = false;
            boolean endSnapped = false;
            while (it.hasNext()) {
                EmojiSpan value = it.next().getValue();
                if (value.start < selStart && selStart < value.end) {
                    setSelection(value.start, getSelectionEnd());
                    startSnapped = true;
                }
                if (value.start < selEnd && selEnd < value.end) {
                    setSelection(getSelectionStart(), value.end);
                    endSnapped = true;
                }
                if (startSnapped && endSnapped) {
                    return;
                }
            }
        }
    }

    private void attachSpan(Editable editable, EmojiSpan emojiSpan) {
        if (editable == null || emojiSpan == null) {
            return;
        }
        // Exclusive at both ends, so text typed at either edge does not join the image span.
        editable.setSpan(emojiSpan.imageSpan, emojiSpan.start, emojiSpan.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Removes the stored range and returns true only if the range was non-empty. For a
     * one-character deletion at 7 that touches no token, the range is 7..7, so nothing more is
     * removed and false is returned. The field is cleared before replace because replace fires the
     * watcher callbacks again. A failure from replace is only logged.
     */
    private boolean deleteRemaining(Editable editable, PendingDeletion pendingDeletion) {
        boolean hasRange = pendingDeletion != null && pendingDeletion.start != pendingDeletion.end;
        if (hasRange) {
            this.pendingDeletion = null;
            try {
                editable.replace(pendingDeletion.start, pendingDeletion.end, "");
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(pendingDeletion.start) + " " + String.valueOf(pendingDeletion.end) + ", deleteRemaining Exception " + e.toString());
            }
        } else {
            this.pendingDeletion = null;
        }
        return hasRange;
    }

    /**
     * Removes only the image span. The token's characters and its map entry are left alone.
     */
    private void detachSpan(Editable editable, EmojiSpan emojiSpan) {
        if (editable != null && emojiSpan != null) {
            try {
                editable.removeSpan(emojiSpan.imageSpan);
            } catch (Exception e) {
                Log.e(TAG, "removeSpan Exception:" + e.toString());
            }
        }
    }

    /**
     * Linear search of the manager's emoji list. It returns the first emoji whose text equals str
     * exactly, or null if none does.
     */
    private KikaCustomEmoji findCustomEmoji(String str) {
        KikaCustomEmoji customEmoji;
        Iterator<KikaCustomEmoji> iterator = CustomEmojiManager.getInstance().getCustomEmojis().iterator();
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            customEmoji = iterator.next();
        } while (!customEmoji.getText().equals(str));
        return customEmoji;
    }

    private void init() {
        this.emojiSpans = new HashMap<>();
        this.textChangeToggle = false;
        // One eightieth of the heap limit. A limit of 268435456 gives 3355443.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8 / 10);
        this.bitmapCache = new BitmapLruCache(maxMemory);
        // Registers this view as its own watcher, so the three callbacks below run for every edit.
        addTextChangedListener(this);
    }

    /**
     * Exact text match against the manager's list. It decides whether a regex match becomes an
     * image.
     */
    private boolean isCustomEmoji(String str) {
        Iterator<KikaCustomEmoji> iterator = CustomEmojiManager.getInstance().getCustomEmojis().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getText().equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the span's start lies in [start, end) or its end lies in (start, end]. A span that
     * strictly encloses the range matches neither test.
     */
    private boolean overlapsRange(EmojiSpan emojiSpan, int start, int end) {
        int spanStart = emojiSpan.start;
        if (start <= spanStart && spanStart < end) {
            return true;
        }
        int spanEnd = emojiSpan.end;
        return start < spanEnd && spanEnd <= end;
    }

    @Override
    protected EditorInfo createEditorInfo() {
        // Whatever the parent returns, the input type is forced to single-class text with sentence
        // capitalisation.
        EditorInfo editorInfo = super.createEditorInfo();
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        return editorInfo;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (this.emojiSpans == null) {
            return;
        }
        synchronized (this.emojiSpans) {
            boolean deleteRemaining = deleteRemaining(editable, this.pendingDeletion);
            // The listener is skipped when this pass removed extra text, because that removal
            // starts its own round of callbacks.
            if (this.textChangeListener != null && !deleteRemaining) {
                this.textChangeListener.onCustomEmojiChanged(editable.toString(), this.emojiSpans.size());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (this.emojiSpans == null) {
            return;
        }
        synchronized (this.emojiSpans) {
            // Only pure deletions are handled here: characters removed and nothing inserted.
            if (count > 0 && after == 0) {
                if (getText() == null) {
                    return;
                }
                int deleteEnd = start + count;
                Iterator<HashMap.Entry<String, EmojiSpan>> it = this.emojiSpans.entrySet().iterator();
                int rangeStart = start;
                int rangeEnd = deleteEnd;
                while (it.hasNext()) {
                    EmojiSpan span = it.next().getValue();
                    // Each overlapping token can only push the range outward. rangeStart takes the
                    // smallest span start and rangeEnd the largest span end.
                    if (overlapsRange(span, start, deleteEnd)) {
                        int spanStart = span.start;
                        if (spanStart < rangeStart) {
                            rangeStart = spanStart;
                        }
                        if (rangeEnd < span.end) {
                            rangeEnd = span.end;
                        }
                    }
                }
                // The widened range is stored already shifted left by the deleted count, since
                // afterTextChanged sees the text after those characters are gone. Example: a token
                // at 5..14 with one character deleted at 13 gives rangeStart = 5, rangeEnd = 14,
                // so afterTextChanged removes 5..13.
                this.pendingDeletion = new PendingDeletion(rangeStart, rangeEnd - count);
            }
        }
    }

    /**
     * After this call the cache field is null.
     */
    public void releaseCache() {
        BitmapLruCache bitmapLruCache = this.bitmapCache;
        if (bitmapLruCache != null) {
            bitmapLruCache.evictAll();
            this.bitmapCache = null;
        }
    }

    /**
     * Counts tracked tokens by their text and strips the delimiters. Two cat tokens and one dog
     * token give "cat = 2, dog = 1, " with a trailing separator. The order follows HashMap
     * iteration, so it is not defined.
     */
    public String getCustomEmojiCountString() {
        String result;
        synchronized (this.emojiSpans) {
            HashMap hashMap = new HashMap();
            result = "";
            for (HashMap.Entry<String, EmojiSpan> entry : this.emojiSpans.entrySet()) {
                String emojiText = entry.getValue().emojiText;
                // Adds one to the count for this text, or starts it at 1 the first time the text
                // is seen.
                hashMap.put(emojiText, hashMap.containsKey(emojiText) ? Integer.valueOf(((Integer) hashMap.get(emojiText)).intValue() + 1) : 1);
            }
            for (Map.Entry entry2 : (Set<Map.Entry>) hashMap.entrySet()) {
                String emojiName = (String) entry2.getKey();
                result = result + emojiName.replace("{[(", "").replace(")]}", "") + " = " + entry2.getValue() + ", ";
            }
        }
        return result;
    }

    public int getCustomEmojiTotalCount() {
        int size;
        synchronized (this.emojiSpans) {
            size = this.emojiSpans.size();
        }
        return size;
    }

    @Override
    public EditorInfo getEditInfo() {
        EditorInfo editInfo = super.getEditInfo();
        editInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        return editInfo;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(null);
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return super.onSingleTapConfirmed(motionEvent);
            }
        });
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector's return value decides whether the touch event counts as consumed.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        return connection;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // This may call setSelection, which runs this method again with the adjusted edges.
        adjustSelectionAroundEmoji(selStart, selEnd);
        // Reads the selection back from the view instead of using the parameters, so InputManager
        // gets the edges after snapping.
        InputManager.getInstance().setSelection(getSelectionStart(), getSelectionEnd());
        InputManager.getInstance().refreshSuggestionsAfterCommit();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spans are only rebuilt on every other callback
        this.textChangeToggle ^= true;
        if (this.textChangeToggle) {
            if (this.emojiSpans == null) {
                return;
            }
            synchronized (this.emojiSpans) {
                // A call that reports no change at all leaves the spans as they are.
                if (start == 0 && before == 0 && count == 0) {
                    return;
                }
                Editable text = getText();
                if (text == null) {
                    return;
                }
                // Keys are collected first and removed after the loop, so the map is not changed
                // while it is being iterated.
                ArrayList arrayList = new ArrayList();
                for (HashMap.Entry<String, EmojiSpan> entry : this.emojiSpans.entrySet()) {
                    EmojiSpan value = entry.getValue();
                    // Every span ending after the change start is dropped and the text from start
                    // onward is rescanned. Spans wholly before start keep their offsets.
                    if (value.end > start) {
                        detachSpan(text, value);
                        arrayList.add(entry.getKey());
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    this.emojiSpans.remove((String) it.next());
                }
                // Custom emoji tokens have the form {[(name)]}
                Matcher matcher = Pattern.compile("\\{\\[\\([a-zA-Z0-9]+\\)\\]\\}").matcher(text.toString().substring(start));
                while (matcher.find()) {
                    // Text that fits the pattern but names no known emoji stays plain text.
                    if (isCustomEmoji(matcher.group())) {
                        EmojiSpan span = createEmojiSpan(matcher, start);
                        // A token with the same start and end as an existing entry replaces it in
                        // the map.
                        this.emojiSpans.put(span.key, span);
                        attachSpan(text, span);
                    }
                }
            }
        }
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    private EmojiSpan createEmojiSpan(Matcher matcher, int offset) {
        if (matcher == null) {
            return null;
        }
        // Matcher offsets are relative to the substring that starts at offset, so offset is added back.
        return new EmojiSpan(matcher.start() + offset, offset + matcher.end(), matcher.group());
    }

    /**
     * A tracked token with the offsets it had when it was created, its text, and the image span
     * drawn over it.
     */
    private class EmojiSpan extends TextRange {
        String emojiText;
        final EmojiImageSpan imageSpan;

        public EmojiSpan(int start, int end, String emojiText) {
            super(start, end);
            this.emojiText = emojiText;
            this.imageSpan = createImageSpan(emojiText);
        }

        /**
         * Returns the cached bitmap if one exists. Otherwise it decodes the image twice: first for
         * bounds only, then for real. The source is the file at getUrl when getImageRes is 0, and
         * the resource otherwise.
         */
        private Bitmap decodeEmojiBitmap(KikaCustomEmoji kikaCustomEmoji) {
            Bitmap bitmap = KikaCustomEmojiEditText.this.bitmapCache.get(kikaCustomEmoji.getText());
            if (isValidBitmap(bitmap)) {
                return bitmap;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            if (kikaCustomEmoji.getImageRes() == 0) {
                BitmapFactory.decodeFile(kikaCustomEmoji.getUrl(), options);
            } else {
                BitmapFactory.decodeResource(KikaCustomEmojiEditText.this.getResources(), kikaCustomEmoji.getImageRes(), options);
            }
            Paint.FontMetrics fontMetrics = KikaCustomEmojiEditText.this.getPaint().getFontMetrics();
            float imageWidth = options.outWidth;
            float imageHeight = options.outHeight;
            float lineHeight = fontMetrics.bottom - fontMetrics.ascent;
            // The image is scaled so its height matches the font's ascent-to-bottom height,
            // keeping its aspect ratio. Example: a 48 px line and a 96x128 image give scale = 0.375
            // and a 36x48 bitmap.
            float scale = lineHeight / imageHeight;
            float scaledWidth = imageWidth * scale;
            options.inJustDecodeBounds = false;
            // The integer sampling factor reduces the decoded size before the exact scale. A 128
            // px image on a 48 px line gives 2, so the decoder returns about 48x64.
            options.inSampleSize = (int) (imageHeight / lineHeight);
            Bitmap decoded = kikaCustomEmoji.getImageRes() == 0 ? BitmapFactory.decodeFile(kikaCustomEmoji.getUrl(), options) : BitmapFactory.decodeResource(KikaCustomEmojiEditText.this.getResources(), kikaCustomEmoji.getImageRes(), options);
            if (!isValidBitmap(decoded)) {
                return null;
            }
            Matrix matrix = new Matrix();
            float width = decoded.getWidth();
            float height = decoded.getHeight();
            // Scales to exactly scaledWidth by lineHeight. For a 48x64 decode that is 36/48 by
            // 48/64, so 0.75 on both axes.
            matrix.postScale(scaledWidth / width, lineHeight / height);
            Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, (int) width, (int) height, matrix, true);
            // createBitmap can return the source itself. The source is recycled only when a new
            // bitmap was made.
            if (decoded != scaled) {
                decoded.recycle();
            }
            if (!isValidBitmap(scaled)) {
                return null;
            }
            KikaCustomEmojiEditText.this.bitmapCache.put(kikaCustomEmoji.getText(), scaled);
            return scaled;
        }

        /**
         * Treats null and zero-sized bitmaps as decode failures.
         */
        private boolean isValidBitmap(Bitmap bitmap) {
            return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
        }

        /**
         * Returns null when the text matches no known emoji.
         */
        private EmojiImageSpan createImageSpan(String str) {
            KikaCustomEmoji customEmoji = findCustomEmoji(str);
            if (customEmoji == null) {
                return null;
            }
            return new EmojiImageSpan(getContext(), decodeEmojiBitmap(customEmoji));
        }

        @Override
        public String toString() {
            return "EmojiSpan{start=" + this.start + ", end=" + this.end + ", key='" + this.key + "', emojiText='" + this.emojiText + "', imageSpan=" + this.imageSpan + '}';
        }
    }

    private class EmojiImageSpan extends ImageSpan {
        public EmojiImageSpan(Context context, Bitmap bitmap) {
            // draw below ignores the alignment and does its own vertical centring.
            super(context, bitmap, ImageSpan.ALIGN_BASELINE);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Centres the image in the line box from top to bottom and ignores the baseline y.
            // With top 0, bottom 60 and an image bottom of 48, the image is drawn 6 px down.
            canvas.translate(x, ((bottom - top) - drawable.getBounds().bottom) / 2 + top);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            Rect bounds = getDrawable().getBounds();
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
                int textHeight = textMetrics.bottom - textMetrics.top;
                int imageHeight = bounds.bottom - bounds.top;
                int quarterText = textHeight / 4;
                int descent = (imageHeight / 2) - quarterText;
                fontMetricsInt.ascent = -((imageHeight / 2) + quarterText);
                fontMetricsInt.top = fontMetricsInt.ascent;
                fontMetricsInt.bottom = descent;
                fontMetricsInt.descent = descent;
            }
            return bounds.right;
        }
    }
}
