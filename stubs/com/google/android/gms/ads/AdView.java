/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * a plain view of the asked size that draws a grey-blue "Ad" box and loads at once. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A banner placeholder: solid fill with "Ad" centered. */
public final class AdView extends View {

    private static final int FILL = 0xFF5F7A8C;
    private static final int TEXT = 0xFFFFFFFF;

    private final Paint fill = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize size;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        fill.setColor(FILL);
        text.setColor(TEXT);
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
    }

    /** Ignored; nothing is fetched. */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize size) {
        this.size = size;
        requestLayout();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** "Loads" at once: redraws and tells the listener, on the calling thread. */
    public void loadAd(AdRequest request) {
        invalidate();
        if (listener != null) listener.onAdLoaded();
    }

    public void pause() {}

    public void resume() {}

    /** Drops the listener. */
    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = size == null ? 0 : Math.round(size.getWidthDp() * density);
        int h = size == null ? 0 : Math.round(size.getHeightDp() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, fill);
        text.setTextSize(h * 0.5f);
        float baseline = h / 2f - (text.ascent() + text.descent()) / 2f;
        canvas.drawText("Ad", w / 2f, baseline, text);
    }
}
