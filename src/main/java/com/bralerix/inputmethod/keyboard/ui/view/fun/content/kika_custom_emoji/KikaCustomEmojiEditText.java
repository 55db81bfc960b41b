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
    private BitmapLruCache bitmapCache;
    private HashMap<String, EmojiSpan> emojiSpans;
    private PendingDeletion pendingDeletion;
    private TextChangeListener textChangeListener;
    boolean textChangeToggle;

    public interface TextChangeListener {
        void onCustomEmojiChanged(String str, int i4);
    }

    private abstract class TextRange {
        int end;
        String key;
        int start;

        public TextRange(int i4, int i9) {
            this.start = i4;
            this.end = i9;
            // The key is the two offsets written one after the other, e.g. start 3 and end 12 give
            // "312".
            this.key = buildKey(i4, i9);
        }

        private String buildKey(int i4, int i9) {
            return String.valueOf(i4) + String.valueOf(i9);
        }
    }

    private class PendingDeletion extends TextRange {
        int length;

        public PendingDeletion(int i4, int i9) {
            super(i4, i9);
            this.length = i9 - i4;
        }
    }

    public KikaCustomEmojiEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void adjustSelectionAroundEmoji(int i4, int i9) {
        if (this.emojiSpans == null) {
            return;
        }
        synchronized (this.emojiSpans) {
            Iterator<HashMap.Entry<String, EmojiSpan>> it = this.emojiSpans.entrySet().iterator();
            boolean z = false;
            boolean z2 = false;
            while (it.hasNext()) {
                EmojiSpan value = it.next().getValue();
                // If either selection end falls strictly inside a token, it is pushed out to the
                // token's edge. The setSelection call re-enters onSelectionChanged, which then
                // finds both ends on boundaries and stops.
                if (value.start < i4 && i4 < value.end) {
                    setSelection(value.start, getSelectionEnd());
                    z = true;
                }
                if (value.start < i9 && i9 < value.end) {
                    setSelection(getSelectionStart(), value.end);
                    z2 = true;
                }
                if (z && z2) {
                    return;
                }
            }
        }
    }

    private void attachSpan(Editable editable, EmojiSpan emojiSpan) {
        if (editable == null || emojiSpan == null) {
            return;
        }
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not join the
        // image span.
        editable.setSpan(emojiSpan.imageSpan, emojiSpan.start, emojiSpan.end, 33);
    }

    private boolean deleteRemaining(Editable editable, PendingDeletion pendingDeletion) {
        boolean z = pendingDeletion != null && pendingDeletion.start != pendingDeletion.end;
        if (z) {
            // Cleared before the replace because the replace fires the watcher callbacks again on
            // this same thread. The lock is reentrant, and the nested beforeTextChanged sees the
            // token already gone and records an empty range.
            this.pendingDeletion = null;
            try {
                editable.replace(pendingDeletion.start, pendingDeletion.end, "");
            } catch (Exception e4) {
                Log.e(TAG, String.valueOf(pendingDeletion.start) + " " + String.valueOf(pendingDeletion.end) + ", deleteRemaining Exception " + e4.toString());
            }
        } else {
            this.pendingDeletion = null;
        }
        return z;
    }

    private void detachSpan(Editable editable, EmojiSpan emojiSpan) {
        if (editable != null && emojiSpan != null) {
            try {
                editable.removeSpan(emojiSpan.imageSpan);
            } catch (Exception e4) {
                Log.e(TAG, "removeSpan Exception:" + e4.toString());
            }
        }
    }

    /**
     * Linear search over the manager's list; returns null when no emoji has exactly this text.
     */
    private KikaCustomEmoji findCustomEmoji(String str) {
        KikaCustomEmoji customEmoji;
        Iterator<KikaCustomEmoji> iterator = CustomEmojiManager.getInstance().getCustomEmojis().iterator();
        do {
            boolean z = iterator.hasNext();
            if (!z) {
                return null;
            }
            customEmoji = iterator.next();
        } while (!customEmoji.getText().equals(str));
        return customEmoji;
    }

    private void init() {
        this.emojiSpans = new HashMap<>();
        this.textChangeToggle = false;
        // The cache gets one eightieth of the heap limit, e.g. 268435456 / 80 = 3355443.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8 / 10);
        this.bitmapCache = new BitmapLruCache(maxMemory);
        addTextChangedListener(this);
    }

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
     * True when the span's start lies in [i4, i9) or its end lies in (i4, i9]. A span that
     * strictly encloses the range matches neither test.
     */
    private boolean overlapsRange(EmojiSpan emojiSpan, int i4, int i9) {
        int i10 = emojiSpan.start;
        if (i4 <= i10 && i10 < i9) {
            return true;
        }
        int i11 = emojiSpan.end;
        return i4 < i11 && i11 <= i9;
    }

    @Override // com.bralerix.widget.SearchEditText
    protected EditorInfo createEditorInfo() {
        EditorInfo createEditorInfo = super.createEditorInfo();
        // 16385 is TYPE_CLASS_TEXT combined with TYPE_TEXT_FLAG_CAP_SENTENCES.
        createEditorInfo.inputType = 16385;
        return createEditorInfo;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        if (this.emojiSpans == null) {
            return;
        }
        synchronized (this.emojiSpans) {
            // When a leftover token range was deleted here, the nested afterTextChanged from that
            // replace has already notified the listener, so this call skips it.
            boolean deleteRemaining = deleteRemaining(editable, this.pendingDeletion);
            if (this.textChangeListener != null && !deleteRemaining) {
                this.textChangeListener.onCustomEmojiChanged(editable.toString(), this.emojiSpans.size());
            }
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i4, int i9, int i10) {
        if (this.emojiSpans == null) {
            return;
        }
        synchronized (this.emojiSpans) {
            // Only pure deletions (chars removed, none inserted) are handled: the deleted range is
            // widened to cover every emoji token it touches, so a token is never left half erased.
            if (i9 > 0 && i10 == 0) {
                if (getText() == null) {
                    return;
                }
                int i11 = i4 + i9;
                Iterator<HashMap.Entry<String, EmojiSpan>> it = this.emojiSpans.entrySet().iterator();
                int i12 = i4;
                int i13 = i11;
                while (it.hasNext()) {
                    EmojiSpan value2 = it.next().getValue();
                    if (overlapsRange(value2, i4, i11)) {
                        int i14 = value2.start;
                        if (i14 < i12) {
                            i12 = i14;
                        }
                        if (i13 < value2.end) {
                            i13 = value2.end;
                        }
                    }
                }
                // The widened range is stored already shifted left by the deleted count, since
                // afterTextChanged sees the text after those characters are gone. Example: a token
                // at 5..14 with one character deleted at 13 gives i12 = 5, i13 = 14, so
                // afterTextChanged removes 5..13.
                this.pendingDeletion = new PendingDeletion(i12, i13 - i9);
            }
        }
    }

    public void releaseCache() {
        BitmapLruCache bitmapLruCache = this.bitmapCache;
        if (bitmapLruCache != null) {
            bitmapLruCache.evictAll();
            this.bitmapCache = null;
        }
    }

    public String getCustomEmojiCountString() {
        String str;
        synchronized (this.emojiSpans) {
            HashMap hashMap = new HashMap();
            str = "";
            for (HashMap.Entry<String, EmojiSpan> entry : this.emojiSpans.entrySet()) {
                String str2 = entry.getValue().emojiText;
                hashMap.put(str2, hashMap.containsKey(str2) ? Integer.valueOf(((Integer) hashMap.get(str2)).intValue() + 1) : 1);
            }
            // Each entry is printed as the emoji name without its braces plus a count, and every
            // entry ends in ", ". With no spans the result is "", and the order follows HashMap
            // iteration.
            for (Map.Entry entry2 : (Set<Map.Entry>) hashMap.entrySet()) {
                String str3 = (String) entry2.getKey();
                str = str + str3.replace("{[(", "").replace(")]}", "") + " = " + entry2.getValue() + ", ";
            }
        }
        return str;
    }

    public int getCustomEmojiTotalCount() {
        int size;
        synchronized (this.emojiSpans) {
            size = this.emojiSpans.size();
        }
        return size;
    }

    @Override // com.bralerix.widget.SearchEditText
    public EditorInfo getEditInfo() {
        EditorInfo editInfo = super.getEditInfo();
        editInfo.inputType = 16385;
        return editInfo;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection onCreateInputConnection = super.onCreateInputConnection(null);
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override // android.view.GestureDetector.SimpleOnGestureListener
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return super.onSingleTapConfirmed(motionEvent);
            }
        });
        // Each new input connection installs a fresh touch listener, replacing the previous one.
        // Touches are consumed whenever the gesture detector reports them handled.
        setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        return onCreateInputConnection;
    }

    @Override // android.widget.TextView
    protected void onSelectionChanged(int i4, int i9) {
        super.onSelectionChanged(i4, i9);
        // Snapping runs first, so InputManager is sent the adjusted selection read back from the
        // view, not the raw arguments.
        adjustSelectionAroundEmoji(i4, i9);
        InputManager.getInstance().setSelection(getSelectionStart(), getSelectionEnd());
        InputManager.getInstance().refreshSuggestionsAfterCommit();
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i4, int i9, int i10) {
        // Spans are only rebuilt on every other callback
        this.textChangeToggle ^= true;
        // The toggle flips before any early return, so a skipped or empty callback still counts as
        // one call.
        if (this.textChangeToggle) {
            if (this.emojiSpans == null) {
                return;
            }
            synchronized (this.emojiSpans) {
                if (i4 == 0 && i9 == 0 && i10 == 0) {
                    return;
                }
                Editable text = getText();
                if (text == null) {
                    return;
                }
                ArrayList arrayList = new ArrayList();
                for (HashMap.Entry<String, EmojiSpan> entry : this.emojiSpans.entrySet()) {
                    EmojiSpan value = entry.getValue();
                    // Every span ending after the change start is dropped and the text from i4
                    // onward is rescanned. Spans wholly before i4 keep their offsets.
                    if (value.end > i4) {
                        detachSpan(text, value);
                        arrayList.add(entry.getKey());
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    this.emojiSpans.remove((String) it.next());
                }
                // Custom emoji tokens have the form {[(name)]}
                Matcher matcher = Pattern.compile("\\{\\[\\([a-zA-Z0-9]+\\)\\]\\}").matcher(text.toString().substring(i4));
                while (matcher.find()) {
                    if (isCustomEmoji(matcher.group())) {
                        EmojiSpan createEmojiSpan = createEmojiSpan(matcher, i4);
                        this.emojiSpans.put(createEmojiSpan.key, createEmojiSpan);
                        attachSpan(text, createEmojiSpan);
                    }
                }
            }
        }
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    private EmojiSpan createEmojiSpan(Matcher matcher, int i4) {
        if (matcher == null) {
            return null;
        }
        // Matcher offsets are relative to the substring that starts at i4, so i4 is added back.
        return new EmojiSpan(matcher.start() + i4, i4 + matcher.end(), matcher.group());
    }

    private class EmojiSpan extends TextRange {
        String emojiText;
        final EmojiImageSpan imageSpan;

        public EmojiSpan(int i4, int i9, String str) {
            super(i4, i9);
            this.emojiText = str;
            this.imageSpan = createImageSpan(str);
        }

        private Bitmap decodeEmojiBitmap(KikaCustomEmoji kikaCustomEmoji) {
            Bitmap bitmap = KikaCustomEmojiEditText.this.bitmapCache.get(kikaCustomEmoji.getText());
            if (isValidBitmap(bitmap)) {
                return bitmap;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // This first pass reads only the image dimensions; the real decode follows once the
            // scale is known.
            options.inJustDecodeBounds = true;
            if (kikaCustomEmoji.getImageRes() == 0) {
                BitmapFactory.decodeFile(kikaCustomEmoji.getUrl(), options);
            } else {
                BitmapFactory.decodeResource(KikaCustomEmojiEditText.this.getResources(), kikaCustomEmoji.getImageRes(), options);
            }
            Paint.FontMetrics fontMetrics = KikaCustomEmojiEditText.this.getPaint().getFontMetrics();
            float f4 = options.outWidth;
            float f5 = options.outHeight;
            float f6 = fontMetrics.bottom - fontMetrics.ascent;
            // The image is scaled so its height matches the font's ascent-to-bottom height,
            // keeping its aspect ratio. Example: a 48 px line and a 96x128 image give f9 = 0.375
            // and a 36x48 bitmap.
            float f9 = f6 / f5;
            float f10 = f4 * f9;
            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) (f5 / f6);
            Bitmap decodeFile = kikaCustomEmoji.getImageRes() == 0 ? BitmapFactory.decodeFile(kikaCustomEmoji.getUrl(), options) : BitmapFactory.decodeResource(KikaCustomEmojiEditText.this.getResources(), kikaCustomEmoji.getImageRes(), options);
            if (!isValidBitmap(decodeFile)) {
                return null;
            }
            Matrix matrix = new Matrix();
            float width = decodeFile.getWidth();
            float height = decodeFile.getHeight();
            matrix.postScale(f10 / width, f6 / height);
            Bitmap createBitmap = Bitmap.createBitmap(decodeFile, 0, 0, (int) width, (int) height, matrix, true);
            // createBitmap may return its source unchanged, and the source must not be recycled in
            // that case.
            if (decodeFile != createBitmap) {
                decodeFile.recycle();
            }
            if (!isValidBitmap(createBitmap)) {
                return null;
            }
            // Cached by emoji text, so every span for the same emoji shares one bitmap.
            KikaCustomEmojiEditText.this.bitmapCache.put(kikaCustomEmoji.getText(), createBitmap);
            return createBitmap;
        }

        private boolean isValidBitmap(Bitmap bitmap) {
            return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
        }

        private EmojiImageSpan createImageSpan(String str) {
            // Null when the text is not a registered emoji. Callers only reach this after
            // isCustomEmoji has matched.
            KikaCustomEmoji findCustomEmoji = KikaCustomEmojiEditText.this.findCustomEmoji(str);
            if (findCustomEmoji == null) {
                return null;
            }
            KikaCustomEmojiEditText kikaCustomEmojiEditText = KikaCustomEmojiEditText.this;
            return kikaCustomEmojiEditText.new EmojiImageSpan(kikaCustomEmojiEditText.getContext(), decodeEmojiBitmap(findCustomEmoji));
        }

        @Override
        public String toString() {
            return "EmojiSpan{start=" + this.start + ", end=" + this.end + ", key='" + this.key + "', emojiText='" + this.emojiText + "', imageSpan=" + this.imageSpan + '}';
        }
    }

    private class EmojiImageSpan extends ImageSpan {
        public EmojiImageSpan(Context context, Bitmap bitmap) {
            // 1 is ImageSpan.ALIGN_BASELINE; draw below ignores it and does its own vertical
            // centring.
            super(context, bitmap, 1);
        }

        @Override
        public void draw(Canvas canvas, CharSequence charSequence, int i4, int i9, float f4, int i10, int i11, int i12, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Centres the image between the line's top and bottom. Example: top 0, bottom 60, a 48
            // px image drawn at y = 6.
            canvas.translate(f4, ((i12 - i10) - drawable.getBounds().bottom) / 2 + i10);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence charSequence, int i4, int i9, Paint.FontMetricsInt fontMetricsInt) {
            Rect bounds = getDrawable().getBounds();
            if (fontMetricsInt != null) {
                // The reported metrics centre the image on a point a quarter of the text height
                // above the baseline. Example: text height 40 and image 48 give ascent -34 and
                // descent 14.
                Paint.FontMetricsInt fontMetricsInt2 = paint.getFontMetricsInt();
                int i10 = fontMetricsInt2.bottom - fontMetricsInt2.top;
                int i11 = bounds.bottom - bounds.top;
                int i12 = i10 / 4;
                int i13 = (i11 / 2) - i12;
                fontMetricsInt.ascent = -((i11 / 2) + i12);
                fontMetricsInt.top = fontMetricsInt.ascent;
                fontMetricsInt.bottom = i13;
                fontMetricsInt.descent = i13;
            }
            // The width is taken as bounds.right, which holds only while the drawable's left bound
            // is 0.
            return bounds.right;
        }
    }
}
