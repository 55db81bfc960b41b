/*
 * Draws a hue and brightness field with four draggable thumbs, each standing for one color, and
 * reports the color under a thumb while it is dragged. onSizeChanged places the field inside the
 * view, inset by the thumb radius, and re-applies any colors passed earlier to setValues. onDraw
 * paints the field and the thumbs, and onTouchEvent moves the thumb hit on ACTION_DOWN. Positions
 * and colors convert both ways through hsvAt and toPoint, and colors crossing the public API are
 * RGB-inverted by colorOf and setValues. The values array passed in is kept and written back as
 * thumbs move.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.util2.MiscUtil;

public class ColorPickerView extends View {

    /**
     * Built lazily in drawPicker and dropped in updateBounds, because its gradients are fixed to
     * the value area's pixel coordinates.
     */
    private Shader shader;
    private Paint paint;

    /**
     * The drawable field and the range of the thumbs: the view inset by thumbRadius on every side.
     * touchArea below is the whole view.
     */
    private Rect valueArea;
    private Rect touchArea;

    private int thumbRadius;
    /**
     * Pixels trimmed from each side of the thumb drawable inside its radius-sized square.
     */
    private int thumbInset;

    private Track[] tracks = new Track[4];
    /**
     * Colors for the tracks by index, held by reference and updated in place during drags.
     */
    private int[] values;

    /**
     * Track being dragged; set by the ACTION_DOWN hit test and cleared on UP or CANCEL.
     */
    private Track selectedTrack;
    /**
     * Non-null only while a drag that began inside the view is in progress, and then it is
     * valueArea.
     */
    private Rect dragArea = null;
    private boolean hasBorder;


    /**
     * Returns 361 fully saturated, full-brightness colors, one per whole hue degree from 0 to 360,
     * rotated by 180 slots. Index 0 holds hue 181, index 180 holds hue 0 and index 360 holds hue
     * 180, so the horizontal gradient starts and ends mid-spectrum.
     */
    public static int[] buildHueColors() {
        final int NUM_SAMPLES = 361;
        final int TOTAL_NUM_SAMPLES = 361;
        final float START = 0.0f;
        final float STOP = 360.0f;
        final float STEP = (STOP - START) / (NUM_SAMPLES - 1);
        final int[] colors = new int[TOTAL_NUM_SAMPLES];

        final float s[] = new float[]{START, 1.0f, 1.0f};

        for (int c = 0; c < NUM_SAMPLES; ++ c) {
            colors[(c + 180) % TOTAL_NUM_SAMPLES] = Color.HSVToColor(s);
            s[0] += STEP;
        }

        return colors;
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTracks();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTracks();
    }


    /**
     * Inverse of hsvAt. x grows linearly with hue across the width. A value below 1 places the
     * point in the upper half at y = value * half. A value of 1 places it in the lower half by
     * saturation. For a field 200 pixels high, v 0.5 gives y 50, and s 0.5 with v 1 gives y 150,
     * both then offset by top.
     */
    private Point toPoint(float hue, float saturation, float value) {
        final Rect valFrame = this.valueArea;
        final Point point = new Point();
        point.x = (int) (hue * valFrame.width() / 360.f + valFrame.left);
        if (point.x > valFrame.right) {
            point.x = valFrame.right;
        }

        int y;
        float halfFrameHeight = valFrame.height() / 2.0f;
        if (MiscUtil.floatEquals(value, 1.0f)) {
            y = (int) (halfFrameHeight + (1.0f - saturation) * halfFrameHeight);
        } else {
            y = (int) (value * halfFrameHeight);
        }
        point.y = y + valFrame.top;
        if (point.y > valFrame.bottom) {
            point.y = valFrame.bottom;
        }

        return point;
    }


    /**
     * Called from onSizeChanged. The inset keeps a thumb centred on the field edge fully inside
     * the view. Clearing shader forces drawPicker to rebuild the gradients for the new size.
     * Stored values are placed again because their points depend on the field.
     */
    private void updateBounds(int w, int h) {
        this.valueArea = new Rect(this.thumbRadius, this.thumbRadius,
                w - this.thumbRadius, h - this.thumbRadius);
        this.touchArea = new Rect(0, 0, w, h);
        this.shader = null;

        if (values != null) {
            setValues(values);
        }

    }

    private void drawPicker(Canvas canvas) {
        final Rect valFrame = this.valueArea;
        // Nothing is drawn before the first size pass sets valueArea.
        if (valFrame == null) {
            return;
        }

        if (this.shader == null) {
            // A white-to-black gradient from top to bottom, overlay-blended with the hue gradient
            // running left to right.
            this.shader = new ComposeShader(
                    new LinearGradient(valFrame.left, valFrame.top, valFrame.left, valFrame.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
                    new LinearGradient(valFrame.left, valFrame.top, valFrame.right, valFrame.top, buildHueColors(), null, Shader.TileMode.CLAMP),
                    PorterDuff.Mode.OVERLAY);
            this.paint.setShader(this.shader);
        }
        canvas.drawRect(valFrame, this.paint);

        // The selected track is skipped here and drawn last, so it sits above the others.
        for (Track track : tracks) {
            if (track != selectedTrack)
                drawTrack(track, valFrame, canvas);
        }
        if (selectedTrack != null)
            drawTrack(selectedTrack, valFrame, canvas);


    }


    /**
     * Clamps the thumb centre into the field, then sizes the current drawable to a square of side
     * 2*(thumbRadius-thumbInset); at density 2 that is 2*(56-8) = 96 pixels. It also records in
     * the prev fields the HSV values that were last drawn.
     */
    private void drawTrack(Track track, Rect valFrame, Canvas canvas) {
        final Point point = new Point(track.x, track.y);
        if (point.x < valFrame.left) {
            point.x = valFrame.left;
        } else if (point.x > valFrame.right) {
            point.x = valFrame.right;
        }
        if (point.y < valFrame.top) {
            point.y = valFrame.top;
        } else if (point.y > valFrame.bottom) {
            point.y = valFrame.bottom;
        }


        track.getDrawable().setBounds(
                point.x - thumbRadius + thumbInset,
                point.y - thumbRadius + thumbInset,
                point.x + thumbRadius - thumbInset,
                point.y + thumbRadius - thumbInset);
        track.getDrawable().draw(canvas);

        track.prevHue = track.hue;
        track.prevSaturation = track.saturation;
        track.prevValue = track.value;

    }

    /**
     * Returns true when the event moved a thumb. On ACTION_DOWN every track is deselected, and the
     * thumbs are then hit-tested from last to first, matching the draw order so the thumb drawn on
     * top wins. If no track is selected after that, the event is refused. Later events in the
     * gesture reuse the chosen track and dragArea.
     */
    private boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();
        final boolean down = (MotionEvent.ACTION_DOWN == action);

        int x = (int) event.getX();
        int y = (int) event.getY();
        if (down) {
            for (int i = tracks.length - 1; i >= 0; i--) {
                tracks[i].setSelected(false);
            }
            for (int i = tracks.length - 1; i >= 0; i--) {
                final Track track = tracks[i];
                // Uses the bounds the drawable received the last time drawTrack drew it.
                final Rect bound = track.getDrawable().getBounds();
                if (bound.contains(x, y)) {
                    selectedTrack = track;
                    break;
                }
            }
            if (selectedTrack != null) {
                selectedTrack.setSelected(true);
            }
            if (selectedTrack == null) {
                return false;
            }


            // 拖动范围为 valueArea
            if (this.valueArea != null && this.touchArea != null
                    && this.touchArea.contains(x, y))
                dragArea = this.valueArea;
        }

// action event 处理
        if (selectedTrack == null) {
            return false;
        }
        if (dragArea == null)
            return false;
        // 以下这一段，是没有范围移动，有范围无法拖动到 view 之外
        if (x < dragArea.left) {
            x = dragArea.left;
        } else if (x > dragArea.right) {
            x = dragArea.right;
        }
        if (y < dragArea.top) {
            y = this.dragArea.top;
        } else if (y > dragArea.bottom) {
            y = this.dragArea.bottom;
        }


        boolean used = false;
        // 事件由 track 处理
        if (valueArea == dragArea) {
            final float[] hsv = this.hsvAt(x, y);
            selectedTrack.hue = hsv[0];
            selectedTrack.saturation = hsv[1];
            selectedTrack.value = hsv[2];
            selectedTrack.x = x;
            selectedTrack.y = y;
            used = true;
        }
        // On release or cancel the drag ends and the selection is cleared. The update from this
        // same event has already been applied and is still reported, since used is already set.
        if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
            dragArea = null;
            if (selectedTrack != null) {
                selectedTrack.setSelected(false);
                selectedTrack = null;
            }
            invalidate();
        }
        return used;
    }


    /**
     * Maps a point to HSV. x gives hue 360*x/width. In the upper half, value ramps from 0 at the
     * top to 1 at the middle, with saturation 1. In the lower half, value stays 1 while saturation
     * falls to 0 at the bottom. For a 300x200 field, (150, 50) gives hue 180, value 0.25,
     * saturation 1, and (150, 150) gives hue 180, value 1, saturation 0.5.
     */
    private float[] hsvAt(float x, float y) {
        final Rect valFrame = this.valueArea;
        final float width = valFrame.width();
        final float height = valFrame.height();
        final float[] hsv = new float[3];
        if (x < valFrame.left) {
            x = valFrame.left;
        } else if (x > valFrame.right) {
            x = valFrame.right;
        }
        x -= valFrame.left;

        if (y < valFrame.top) {
            y = valFrame.top;
        } else if (y > valFrame.bottom) {
            y = valFrame.bottom;
        }
        y -= valFrame.top;

        hsv[0] = 360.0f / width * x;
        float halfH = height / 2.0f;
        if (y < halfH) {
            hsv[2] = 1.0f / halfH * y;
            hsv[1] = 1.0f;
        } else {
            hsv[2] = 1.0f;
            hsv[1] = 1.0f - (y - halfH) / halfH;
        }
        // 取消 black 的关联性
        if (MiscUtil.floatEquals(hsv[2], 0.0f)) {
            hsv[1] = 0.0f;
        }
        return hsv;
    }


    /**
     * The thumb diameter is 56 dp and the inset is 4 dp per side (8 dp halved), so at density 2
     * the radius is 56 px and the inset 8 px. The four tracks start at hue 0, saturation 1, value
     * 0 and position (0,0) until setValues places them.
     */
    private void initTracks() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int diameter = Math.round(56 * density);
        this.thumbRadius = diameter >> 1;
        this.thumbInset = Math.round(8 * density) >> 1;

        tracks[0] = new Track(0, 0, 1, 0,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track1_normal),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track1_selected));
        tracks[1] = new Track(1, 0, 1, 0,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track2_normal),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track2_selected));
        tracks[2] = new Track(2, 0, 1, 0,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track3_normal),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track3_selected));
        tracks[3] = new Track(3, 0, 1, 0,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track4_normal),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_generic_color_picker_track4_selected));

        initPaint();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private void initPaint() {
        this.paint = new Paint();
    }


    /**
     * Produces the color reported to callers by inverting each RGB channel of the track's HSV
     * color. Hue 0, saturation 1, value 1 is red 0xFFFF0000 and comes back as 0xFF00FFFF. A track
     * at value 0 (black) therefore reports white. A null track yields the constant 0xFFFFFF.
     */
    public int colorOf(Track track) {
        if (track == null) {
            return 0xFFFFFF;
        }
        int color = Color.HSVToColor(255, new float[]{track.hue, track.saturation, track.value});
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicker(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * handleTouch clears selectedTrack on UP or CANCEL, so the track held before the call is the
     * fallback that lets the final position of a drag still be reported.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Track before = selectedTrack;
        boolean used = handleTouch(event);
        final Track track = selectedTrack != null ? selectedTrack : before;

        if (used && track != null) {
            // 阻止父级 View 拦截触摸事件
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
            }

            final OnColorChangedListener listener = this.listener;
            if (listener != null) {
                listener.onColorChanged(track.getId(), colorOf(track));
                // When a listener is set, the new color is also written back into values, so
                // updateBounds after a resize places this thumb where it was dragged.
                if (values != null && track.id >= 0 && track.id < values.length)
                values[track.id] = colorOf(track);
            }
            invalidate();
            return true;
        }
        // Touches that moved no thumb let the parent intercept again and fall through to the
        // default View handling.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }


    private OnColorChangedListener listener;

    /**
     * Swaps only the fourth track's drawables, between the track4 set and the track5 set. The new
     * drawables get their bounds on the next draw, which invalidate schedules.
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        if (hasBorder) {
            tracks[3].normalDrawable = ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_generic_color_picker_track5_normal);
            tracks[3].selectedDrawable = ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_generic_color_picker_track5_selected);
        } else {
            tracks[3].normalDrawable = ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_generic_color_picker_track4_normal);
            tracks[3].selectedDrawable = ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_generic_color_picker_track4_selected);
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the track id, 0 to 3, and that track's inverted RGB color as produced by colorOf.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int index, int color);
    }


    /**
     * Each color is inverted back before colorToHSV, undoing colorOf, so passing in a color
     * reported earlier puts the thumb back where it was. Entry i sets tracks[i], so at most four
     * entries are expected.
     */
    public void setValues(int[] values) {
        this.values = values;
        if (valueArea == null) { // 尺寸确定前只保存，onSizeChanged 时再应用
            return;
        }
        for (int i =0 ; i<values.length;i++) {
            float[] hsv = new float[3];
            int c = values[i];
            int color = Color.argb(255, 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
            Color.colorToHSV(color, hsv);
            tracks[i].hue = hsv[0];
            tracks[i].saturation = hsv[1];
            tracks[i].value = hsv[2];
            Point point = toPoint(tracks[i].hue, tracks[i].saturation, tracks[i].value);
            tracks[i].x = point.x;
            tracks[i].y = point.y;
        }
        invalidate();
    }

    /**
     * Per-thumb state that the view reads and writes directly: the current HSV, the pixel centre x
     * and y, and two drawables, of which getDrawable returns the selected one while selected is
     * true.
     */
    public class Track {
        int id;
        Drawable normalDrawable;
        Drawable selectedDrawable;
        float hue;
        float saturation;
        float value;

        /**
         * The HSV values as of the last drawTrack call.
         */
        private float prevHue;
        private float prevSaturation;
        private float prevValue;


        int x, y;
        boolean selected;

        public Track(int id, float hue, float saturation, float value,
                     Drawable normalDrawable,
                     Drawable selectedDrawable) {
            this.id = id;
            this.normalDrawable = normalDrawable;
            this.selectedDrawable = selectedDrawable;
            this.hue = hue;
            this.saturation = saturation;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public Drawable getDrawable() {
            return selected ? selectedDrawable : normalDrawable;
        }

    }
}
