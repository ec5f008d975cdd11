package com.welrevik.gemgrid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.core.WheelMath;

import java.util.Random;

/**
 * The lucky-spin wheel. The frame, hub and pointer stay still; the face turns by
 * {@code rotation} degrees clockwise. On the face, slice i is centred i·w degrees clockwise from
 * the top (w = 360 / slices), so slice i sits under the pointer when rotation ≡ −i·w (mod 360),
 * as {@link WheelMath} expects.
 */
public class WheelView extends View {

    public interface Callback {
        void onStop(int slot);
    }

    /** Whole turns before the wheel settles on its target. */
    private static final int FULL_TURNS = 5;
    private static final long SPIN_MS = 4000;
    private static final int OUTLINE = 0xFF2A0650;

    private final int slices = GameConfig.WHEEL_PRIZES.length;
    private final Paint bmp = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private final Random random = new Random();

    private final Bitmap frame;
    private final Bitmap face;
    private final Bitmap hub;
    private final Bitmap pointer;
    private final Bitmap coin;
    private final Bitmap[] boosters = new Bitmap[Dialogs.BOOSTER_ICONS.length];

    /** Face rotation in degrees, clockwise. */
    private float rotation;
    private boolean spinning;
    private int lastSlice;

    public WheelView(Context context) {
        super(context);
        frame = load(context, R.drawable.wheel_frame);
        face = load(context, R.drawable.wheel_face);
        hub = load(context, R.drawable.wheel_hub);
        pointer = load(context, R.drawable.wheel_pointer);
        coin = load(context, R.drawable.ic_coin);
        for (int i = 0; i < boosters.length; i++) boosters[i] = load(context, Dialogs.BOOSTER_ICONS[i]);

        line.setStyle(Paint.Style.STROKE);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setColor(0x99FFFFFF);

        Ui.outlineText(context, text, textStroke, OUTLINE);
    }

    private static Bitmap load(Context c, int res) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // File's own pixel size; the on-screen size comes from the dst rectangles.
        o.inScaled = false;
        return BitmapFactory.decodeResource(c.getResources(), res, o);
    }

    public boolean isSpinning() { return spinning; }

    /**
     * Spins at least FULL_TURNS whole turns and stops with slice {@code target} under the
     * pointer (off centre by a small random amount), then reports the slice. Ignored while a spin
     * is running.
     */
    public void spinTo(int target, final Callback cb) {
        if (spinning) return;
        spinning = true;
        float w = 360f / slices;
        // Within ±30% of a slice, so the stop never leaves the target slice.
        float jitter = (random.nextFloat() * 2f - 1f) * w * 0.3f;
        final float r0 = rotation;
        final float end = r0 + WheelMath.travel(r0, target, slices, FULL_TURNS, jitter);
        lastSlice = WheelMath.sliceAt(rotation, slices);

        ValueAnimator a = ValueAnimator.ofFloat(r0, end);
        a.setDuration(SPIN_MS);
        a.setInterpolator(new DecelerateInterpolator(1.6f));
        a.addUpdateListener(v -> {
            rotation = (float) v.getAnimatedValue();
            tick();
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            private boolean done;
            @Override public void onAnimationEnd(Animator animation) {
                if (done) return;
                done = true;
                // Lands exactly on the planned angle, kept small so repeated spins stay precise.
                rotation = end % 360f;
                spinning = false;
                invalidate();
                if (cb != null) cb.onStop(WheelMath.sliceAt(rotation, slices));
            }
        });
        a.start();
    }

    /** A tick each time a new slice passes under the pointer. */
    private void tick() {
        int s = WheelMath.sliceAt(rotation, slices);
        if (s == lastSlice) return;
        lastSlice = s;
        SoundManager.get(getContext()).play(SoundManager.Sfx.SPIN_TICK, 0.5f);
    }

    @Override protected void onDraw(Canvas c) {
        super.onDraw(c);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float half = size / 2f;
        // The face sits inside the frame's ring.
        float faceR = half * 0.86f;

        blit(c, frame, cx - half, cy - half, cx + half, cy + half);

        c.save();
        c.rotate(rotation, cx, cy);
        blit(c, face, cx - faceR, cy - faceR, cx + faceR, cy + faceR);
        float w = 360f / slices;
        line.setStrokeWidth(Math.max(1.5f, size * 0.006f));
        for (int i = 0; i < slices; i++) {
            // Dividers lie half a slice either side of each slice centre.
            c.save();
            c.rotate((i + 0.5f) * w, cx, cy);
            c.drawLine(cx, cy - faceR * 0.22f, cx, cy - faceR * 0.97f, line);
            c.restore();
        }
        for (int i = 0; i < slices; i++) {
            c.save();
            c.rotate(i * w, cx, cy);
            drawPrize(c, GameConfig.WHEEL_PRIZES[i], cx, cy, faceR);
            c.restore();
        }
        c.restore();

        float hubR = size * 0.11f;
        blit(c, hub, cx - hubR, cy - hubR, cx + hubR, cy + hubR);

        // The pointer hangs from the top edge, pointing down into the face.
        float pw = size * 0.13f;
        float ph = pw * pointer.getHeight() / pointer.getWidth();
        blit(c, pointer, cx - pw / 2f, cy - half, cx + pw / 2f, cy - half + ph);
    }

    /** One prize, drawn upright along the slice pointing to the top (the canvas is pre-rotated). */
    private void drawPrize(Canvas c, int[] prize, float cx, float cy, float faceR) {
        int coins = prize[0], booster = prize[1];
        boolean hasCoins = coins > 0;
        boolean hasBooster = booster >= 0;
        float textSize = faceR * 0.17f;
        float icon = faceR * 0.3f;
        if (hasCoins) {
            float base = cy - faceR * 0.68f;
            outlined(c, Ui.num(coins), cx, base, textSize);
            float iconTop = base + textSize * 0.25f;
            float ci = faceR * 0.16f;
            // A small coin under the amount, unless a booster icon takes that place.
            if (!hasBooster) blit(c, coin, cx - ci / 2f, iconTop, cx + ci / 2f, iconTop + ci);
            else blit(c, boosters[booster], cx - icon / 2f, iconTop, cx + icon / 2f, iconTop + icon);
        } else if (hasBooster) {
            float mid = cy - faceR * 0.6f;
            Bitmap b = boosters[booster];
            float ih = icon * b.getHeight() / b.getWidth();
            blit(c, b, cx - icon / 2f, mid - ih / 2f, cx + icon / 2f, mid + ih / 2f);
        }
    }

    private void outlined(Canvas c, String s, float x, float y, float size) {
        textStroke.setTextSize(size);
        textStroke.setStrokeWidth(size * 0.18f);
        c.drawText(s, x, y, textStroke);
        text.setTextSize(size);
        c.drawText(s, x, y, text);
    }

    /** Draws a whole bitmap scaled into a rectangle. */
    private void blit(Canvas c, Bitmap b, float l, float t, float r, float bottom) {
        src.set(0, 0, b.getWidth(), b.getHeight());
        dst.set(l, t, r, bottom);
        c.drawBitmap(b, src, dst, bmp);
    }
}
