package com.welrevik.gemgrid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.welrevik.gemgrid.audio.SoundManager;

/**
 * Button / text view with cartoon type: white glyphs with a dark outline
 * stroke, auto-shrinking so the string never spills past its background.
 */
public class GameButton extends AppCompatTextView {

    private int outlineColor = 0xFF2A0650;
    private boolean fitting;
    /**
     * This is the size set by XML or the caller. fitText only shrinks from it and never grows the
     * text past it.
     */
    private float baseTextSize;

    public GameButton(Context context) { this(context, null); }

    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ui.applyGameFont(this);
        if (attrs == null || attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "gravity") == null)
            setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        if (attrs == null || attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "textColor") == null)
            setTextColor(Color.WHITE);
        baseTextSize = getTextSize();
        // The shadow scales with the starting size; for example, 40px text gets a 2.4px radius and
        // a 2px drop.
        setShadowLayer(baseTextSize * 0.06f, 0, baseTextSize * 0.05f, 0x55000000);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // While fitText is applying its shrunk size, the base must stay unchanged. Otherwise each
        // fit would shrink the text again.
        if (!fitting) baseTextSize = getTextSize();
    }

    /** Re-fit the text when it changes after the initial layout. */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Before the first layout the width is 0 and onLayout does the fit. Posting runs it after
        // the new text has been laid out.
        if (getWidth() > 0) post(this::fitText);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) post(this::fitText);
    }

    private void fitText() {
        // Only fit views with a set width that either have a background to fit
        // the text inside or are limited to a single line.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) return;
        if (getBackground() == null && getMaxLines() != 1) return;
        float avail = getWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight() - baseTextSize * 0.3f;
        if (avail <= 0 || baseTextSize <= 0) return;
        // Measure the widest line, not the whole string, so multi-line text
        // shrinks only as much as its longest line requires.
        Paint p = new Paint(getPaint());
        p.setTextSize(baseTextSize);
        float widest = 0;
        for (String line : getText().toString().split("\n"))
            widest = Math.max(widest, p.measureText(line));
        float target = baseTextSize;
        // Shrinks in proportion: a 310px line in 248px gives 0.8 × 40 = 32px.
        if (widest > avail) target = baseTextSize * avail / widest;
        // Setting the size causes a new layout and another fit. The 0.5px threshold keeps float
        // noise from looping.
        if (Math.abs(target - getTextSize()) > 0.5f) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, target);
            fitting = false;
        }
    }

    /** True if the colour's perceived luminance is high. */
    private static boolean isLight(int c) {
        // Uses the 0.299/0.587/0.114 luma weights on a 0 to 255 scale. White scores 255, above the
        // threshold of 150.
        return (0.299 * Color.red(c) + 0.587 * Color.green(c)
                + 0.114 * Color.blue(c)) > 150;
    }

    public void setOutlineColor(int color) { this.outlineColor = color; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // The dark outline is drawn only for light glyph fills; coloured fills
        // rely on the shadow alone.
        boolean light = isLight(getCurrentTextColor());
        if (layout != null && getText().length() > 0 && light) {
            // This is the TextView's own paint. It must be set back to FILL below, because
            // super.onDraw draws the fill with it.
            TextPaint p = getPaint();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeWidth(getTextSize() * 0.085f);
            p.setColor(outlineColor);
            // Replicate TextView.onDraw's vertical centring so the stroke layer
            // lines up exactly with the TextView's own fill layer below it.
            int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            float voff = (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                    ? (box - layout.getHeight()) / 2f : 0;
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() + getScrollX(),
                    getExtendedPaddingTop() + voff);
            layout.draw(canvas);
            canvas.restore();
            p.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }

    /**
     * Squash on press, and a click sound on the UP event. Only clickable,
     * enabled views respond; decorative labels stay silent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Non-clickable or disabled views get no squash and no sound.
        if (!isClickable() || !isEnabled()) return super.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(0.93f).scaleY(0.93f).setDuration(70).start();
                break;
            case MotionEvent.ACTION_UP:
                SoundManager.get(getContext()).play(SoundManager.Sfx.BUTTON);
                // fall through to restore the scale
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1).scaleY(1).setDuration(110).start();
                break;
        }
        // Always hands the event on, so normal click handling still runs.
        return super.onTouchEvent(e);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled actions read as faded.
        setAlpha(enabled ? 1f : 0.45f);
    }
}
