/*
 * Renders and scrolls the adventure level map as a custom View, drawing everything on a Canvas
 * from one scroll offset, scrollY. Touches go through a GestureDetector: drags change scrollY
 * directly, flings are handed to an OverScroller that onDraw polls each frame, and taps are mapped
 * back to a level by hit. nodeY and nodeX place each level from its number alone, so drawing, hit
 * testing and scrollToLevel agree as long as they share spacing, the insets and scrollY. Sizes are
 * set in onSizeChanged, so scrolling and shaders only take effect once the view has a height.
 */
package com.welrevik.gemgrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.economy.Prefs;

/** Scrollable adventure map: a winding trail of level nodes, grouped in chapters, drawn over a
 * parallax background whose tiles are mirrored in turn so the borders line up. */
public class MapView extends View {

    /**
     * Levels per chapter; nodeY adds one chapterGap after each group of this many levels, and
     * onDraw puts a chapter ribbon at the first level of each group.
     */
    private static final int PER_CHAPTER = 20;

    /**
     * Receives taps only on levels up to the highest unlocked one; see onSingleTapUp.
     */
    public interface Listener {
        void onLevel(int level);
    }

    private final Prefs prefs;
    private final OverScroller scroller;
    private final Paint bmp = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint trail = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline pass for outlined, stroked in a dark color under the white fill of text.
     */
    private final Paint textStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private final Bitmap done;
    private final Bitmap current;
    private final Bitmap locked;
    private final Bitmap star;
    private final Bitmap starEmpty;
    private final Bitmap ribbon;
    private final Bitmap bg;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private final Path path = new Path();
    private final GestureDetector gestures;
    private Listener listener;

    private float topPad;
    private float bottomPad;
    /**
     * Added to every node's Y: 0 shows level 1 near the bottom, and larger values move the trail
     * down to reveal later levels. clamp keeps it within 0..maxScroll.
     */
    private float scrollY;
    private float spacing;
    private float nodeSize;
    /**
     * These three depend on the view height and topPad, so buildShaders rebuilds them; they stay
     * null until the view has been laid out.
     */
    private Shader bgShade;
    private Shader hudShade;
    private DashPathEffect dash;

    public MapView(Context context) {
        super(context);
        prefs = Prefs.get(context);
        scroller = new OverScroller(context);
        done = load(context, R.drawable.btn_round_green);
        current = load(context, R.drawable.btn_round_pink);
        locked = load(context, R.drawable.btn_round_gray);
        star = load(context, R.drawable.ic_star);
        starEmpty = load(context, R.drawable.ic_star_empty);
        ribbon = load(context, R.drawable.ribbon_purple);
        bg = load(context, R.drawable.bg_map);

        trail.setStyle(Paint.Style.STROKE);
        trail.setStrokeCap(Paint.Cap.ROUND);

        Ui.applyGameFont(context, text);
        Ui.applyGameFont(context, textStroke);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.WHITE);
        textStroke.setTextAlign(Paint.Align.CENTER);
        textStroke.setStyle(Paint.Style.STROKE);
        textStroke.setStrokeJoin(Paint.Join.ROUND);
        textStroke.setColor(0xFF2A0650);

        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch grabs the map where it is; returning true lets
                // the detector deliver the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the finger's travel since the last event, positive when moving up, so
                // subtracting it lowers scrollY and the trail follows the finger.
                scrollY = clamp(scrollY - dy);
                invalidate();
                return true;
            }
            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The fling runs in integer scroll units between 0 and maxScroll; onDraw reads the
                // scroller's position on each frame.
                scroller.fling(0, (int) scrollY, 0, (int) vy, 0, 0, 0, (int) maxScroll());
                postInvalidateOnAnimation();
                return true;
            }
            @Override public boolean onSingleTapUp(MotionEvent e) {
                int lv = hit(e.getX(), e.getY());
                // Levels above the highest unlocked one are hit but not reported; the tap is still
                // consumed whenever any node was hit.
                if (lv > 0 && lv <= prefs.maxLevel() && listener != null) listener.onLevel(lv);
                return lv > 0;
            }
        });
    }

    private static Bitmap load(Context c, int res) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes at the resource's pixel size without density scaling; every draw scales the
        // bitmap into a destination rect anyway.
        o.inScaled = false;
        return BitmapFactory.decodeResource(c.getResources(), res, o);
    }

    public void setListener(Listener l) { listener = l; }

    public void setInsets(float top, float bottom) {
        topPad = top; bottomPad = bottom;
        // The shaders depend on topPad, so they are rebuilt. Before layout buildShaders returns
        // early, and onSizeChanged builds them later.
        buildShaders();
        invalidate();
    }

    private void buildShaders() {
        int h = getHeight();
        if (h == 0) return;
        bgShade = new LinearGradient(0, 0, 0, h, 0x66100030, 0x22100030, Shader.TileMode.CLAMP);
        // The top band is 1.3 times the top inset and at least 1 pixel, so the gradient has a
        // non-zero length; onDraw paints a band of the same height.
        float bandH = Math.max(1, topPad * 1.3f);
        hudShade = new LinearGradient(0, 0, 0, bandH, 0xEE12052A, 0x0012052A, Shader.TileMode.CLAMP);
        dash = new DashPathEffect(new float[]{ Ui.px(getContext(), 4), Ui.px(getContext(), 30) }, 0);
    }

    @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
        spacing = Ui.px(getContext(), 230);
        nodeSize = Ui.px(getContext(), 170);
        buildShaders();
        // Each size change re-centers the map on the highest unlocked level.
        scrollToLevel(prefs.maxLevel());
    }

    public void scrollToLevel(int level) {
        if (getHeight() == 0) return;
        float y = nodeY(level, 0);
        // nodeY with zero scroll gives the node's unscrolled Y, so this difference is exactly the
        // scroll that puts the node at 60% of the height from the top, then clamped.
        scrollY = clamp(getHeight() * 0.6f - y);
        invalidate();
    }

    private float maxScroll() {
        // Trail length is one spacing per level plus ten chapter gaps, minus the visible area
        // between the insets, plus one spacing of margin.
        return spacing * GameConfig.ADVENTURE_LEVELS + chapterGap() * 10
                - (getHeight() - topPad - bottomPad) + spacing;
    }

    /**
     * The lower bound is applied last, so a negative maxScroll yields 0.
     */
    private float clamp(float v) { return Math.max(0, Math.min(maxScroll(), v)); }

    /** Extra gap between chapters, where the chapter ribbon is drawn. */
    private float chapterGap() { return spacing * 0.6f; }

    /** Y of a level node; level 1 sits at the bottom and later levels go upward. */
    private float nodeY(int level, float scroll) {
        // Integer division counts the chapters before this level: levels 1-20 give 0, and 21-40
        // give 1. With height 2000, bottomPad 0 and spacing 230, level 1 sits at 1816 and level 21
        // at 1816 - 4600 - 138 = -2922.
        int chapters = (level - 1) / PER_CHAPTER;
        return getHeight() - bottomPad - spacing * 0.8f
                - (level - 1) * spacing - chapters * chapterGap() + scroll;
    }

    private float nodeX(int level) {
        // Winds the trail left and right at 0.9 radians per level, with an amplitude of 28% of the
        // width; level 1 sits about 0.22 of the width right of center, since sin 0.9 is about
        // 0.78.
        return getWidth() / 2f + (float) Math.sin(level * 0.9) * getWidth() * 0.28f;
    }

    private int hit(float x, float y) {
        // Tests a square 1.2 node sizes wide around each node. Where squares overlap, the lowest
        // level wins, and -1 means no node was hit.
        for (int lv = 1; lv <= GameConfig.ADVENTURE_LEVELS; lv++) {
            float nx = nodeX(lv), ny = nodeY(lv, scrollY);
            if (Math.abs(nx - x) < nodeSize * 0.6f && Math.abs(ny - y) < nodeSize * 0.6f) return lv;
        }
        return -1;
    }

    @Override protected void onDraw(Canvas c) {
        // Advances a running fling and requests frames until it ends, clamping to the same range
        // as drags.
        if (scroller.computeScrollOffset()) {
            scrollY = clamp(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
        int w = getWidth();
        int h = getHeight();
        // Background: vertically endless strip; a tile is mirrored when its index parity is odd
        float tileH = bg.getHeight() * w / (float) bg.getWidth();
        // The background moves at a third of the map's scroll speed, which gives the parallax.
        float par = scrollY / 3f;
        // tile0 is the index of the tile at the bottom edge, and off, in [0, tileH), is how far
        // that tile has moved up; for example, par 250 with tileH 1000 gives tile0 0 and off 250.
        int tile0 = (int) Math.floor(par / tileH);
        float off = par - tile0 * tileH;
        src.set(0, 0, bg.getWidth(), bg.getHeight());
        // Starting at k = -1 keeps a tile ready just below the screen, and the loop stops once a
        // tile lies wholly above the top; y is the top of tile k.
        for (int k = -1; k * tileH - off < h; k++) {
            float y = h - (k + 1) * tileH + off;
            dst.set(0, y, w, y + tileH);
            // Parity uses tile0 + k so each tile keeps its orientation while scrolling; odd tiles
            // are flipped about their own center line so neighbouring edges meet.
            if (((tile0 + k) & 1) == 0) c.drawBitmap(bg, src, dst, bmp);
            else { c.save(); c.scale(1, -1, 0, y + tileH / 2f); c.drawBitmap(bg, src, dst, bmp); c.restore(); }
        }
        shade.setShader(bgShade);
        c.drawRect(0, 0, w, h, shade);

        // Levels below max are drawn as completed, max as the current level, and higher levels as
        // locked.
        int max = prefs.maxLevel();
        int first = 1, last = GameConfig.ADVENTURE_LEVELS;

        // Path
        path.reset();
        boolean started = false;
        for (int lv = first; lv <= last; lv++) {
            float y = nodeY(lv, scrollY);
            // Nodes more than two spacings off screen are skipped, and the next visible one starts
            // a new subpath, so no line is drawn across the gap.
            if (y < -spacing * 2 || y > h + spacing * 2) { started = false; continue; }
            if (!started) path.moveTo(nodeX(lv), y);
            else path.lineTo(nodeX(lv), y);
            started = true;
        }
        // The same path is stroked twice: first a wide translucent underlay with no path effect,
        // then a narrower dashed line on top.
        trail.setStrokeWidth(Ui.px(getContext(), 26));
        trail.setPathEffect(null);
        trail.setColor(0x88200040);
        c.drawPath(path, trail);
        trail.setStrokeWidth(Ui.px(getContext(), 12));
        trail.setColor(0xFFFFE27A);
        trail.setPathEffect(dash);
        c.drawPath(path, trail);

        long now = SystemClock.uptimeMillis();
        for (int lv = first; lv <= last; lv++) {
            float y = nodeY(lv, scrollY);
            // Nodes use a tighter cull than the path: one spacing beyond each edge.
            if (y < -spacing || y > h + spacing) continue;

            // The first level of each chapter draws that chapter's ribbon 0.75 spacing below it,
            // inside the chapter gap.
            if ((lv - 1) % PER_CHAPTER == 0) {
                drawChapter(c, (lv - 1) / PER_CHAPTER + 1, y + spacing * 0.75f);
            }

            float x = nodeX(lv);
            float pulse = 1f;
            // Only the current level pulses, scaling by up to 6% either way with a period of about
            // 1.4 seconds.
            if (lv == max) pulse = 1f + (float) Math.sin(now / 220.0) * 0.06f;
            float ss = nodeSize * pulse;
            Bitmap b = lv < max ? done : (lv == max ? current : locked);
            // The node rect extends 8% further down than it is wide.
            dst.set(x - ss / 2, y - ss / 2, x + ss / 2, y + ss / 2 + ss * 0.08f);
            src.set(0, 0, b.getWidth(), b.getHeight());
            c.drawBitmap(b, src, dst, bmp);
            outlined(c, String.valueOf(lv), x, y + ss * 0.15f, ss * 0.38f,
                    lv > max ? 0xFFBDB5CC : 0xFFFFFFFF);
            int sc = prefs.stars(lv);
            // Stars show on completed levels and on any level with a saved count; a count above
            // three still shows three filled stars.
            if (lv < max || sc > 0) {
                float starSize = ss * 0.34f;
                for (int k = 0; k < 3; k++) {
                    float sx = x + (k - 1) * starSize * 0.95f;
                    // Stars sit under the node, 0.95 star sizes apart, with the middle one lowered
                    // slightly.
                    float sy = y + ss * 0.52f + (k == 1 ? starSize * 0.12f : 0);
                    Bitmap st = k < sc ? star : starEmpty;
                    src.set(0, 0, st.getWidth(), st.getHeight());
                    dst.set(sx - starSize / 2, sy - starSize / 2, sx + starSize / 2, sy + starSize / 2);
                    c.drawBitmap(st, src, dst, bmp);
                }
            }
        }

        // HUD top gradient
        shade.setShader(hudShade);
        // Matches the height of the hudShade gradient, so the band fades out exactly at its end.
        c.drawRect(0, 0, w, topPad * 1.3f, shade);

        // Requests another frame on every draw, which keeps the current level's pulse animating.
        postInvalidateOnAnimation();
    }

    private void drawChapter(Canvas c, int chapter, float y) {
        float rw = getWidth() * 0.62f;
        // The ribbon is 62% of the view width, with its height taken from the bitmap's aspect
        // ratio.
        float rh = rw * ribbon.getHeight() / ribbon.getWidth();
        float x = getWidth() / 2f;
        src.set(0, 0, ribbon.getWidth(), ribbon.getHeight());
        dst.set(x - rw / 2, y - rh / 2, x + rw / 2, y + rh / 2);
        c.drawBitmap(ribbon, src, dst, bmp);
        outlined(c, getContext().getString(R.string.chapter_n, chapter), x, y + rh * 0.08f,
                rh * 0.32f, 0xFFFFFFFF);
    }

    /**
     * Draws the stroke first and the fill over it at the same point, giving outlined text; the
     * stroke width is 18% of the text size.
     */
    private void outlined(Canvas c, String s, float x, float y, float size, int color) {
        textStroke.setTextSize(size);
        textStroke.setStrokeWidth(size * 0.18f);
        c.drawText(s, x, y, textStroke);
        text.setTextSize(size);
        text.setColor(color);
        c.drawText(s, x, y, text);
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        // onDown returns true, so the detector claims the gesture; the super call runs only for
        // events the detector reports as unhandled.
        return gestures.onTouchEvent(e) || super.onTouchEvent(e);
    }
}
