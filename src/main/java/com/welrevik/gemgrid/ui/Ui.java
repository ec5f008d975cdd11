package com.welrevik.gemgrid.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welrevik.gemgrid.R;

import java.util.Locale;

/**
 * Shared screen helpers. Layouts and sizes are written in design pixels on a canvas 1080 wide
 * and 1920 tall; {@link #scale} turns them into screen pixels.
 */
public final class Ui {

    private static Typeface font;

    private Ui() {}

    /** Inflates a layout written in design pixels and scales it to this screen. */
    public static View inflate(Activity activity, int layout, ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(layout, parent, false);
        scaleTree(v, scale(activity) / activity.getResources().getDisplayMetrics().density);
        return v;
    }

    /** Screen pixels per design pixel; the whole design canvas fits on the screen. */
    public static float scale(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels / 1080f, dm.heightPixels / 1920f);
    }

    /** Design pixels to whole screen pixels. */
    public static int px(Context c, float design) {
        return Math.round(scale(c) * design);
    }

    /** Multiplies fixed sizes, margins, paddings and text sizes through a view tree. */
    public static void scaleTree(View v, float f) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = Math.round(lp.width * f);
            if (lp.height > 0) lp.height = Math.round(lp.height * f);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(Math.round(m.leftMargin * f), Math.round(m.topMargin * f),
                        Math.round(m.rightMargin * f), Math.round(m.bottomMargin * f));
            }
        }
        v.setPadding(Math.round(v.getPaddingLeft() * f), Math.round(v.getPaddingTop() * f),
                Math.round(v.getPaddingRight() * f), Math.round(v.getPaddingBottom() * f));
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() * f);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) scaleTree(g.getChildAt(i), f);
        }
    }

    /** Scores, stars and prices with thousands separators: 1250 gives "1,250". */
    public static String num(int n) {
        return String.format(Locale.US, "%,d", n);
    }

    /** A coin amount, as a balance or a price. */
    public static String coins(int n) {
        return num(n);
    }

    /** Clock text: 90500 ms gives "1:31"; a started second counts as whole. */
    public static String countdown(long ms) {
        long s = (Math.max(0, ms) + 999) / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static void applyGameFont(TextView t) {
        t.setTypeface(font(t.getContext()));
    }

    public static void applyGameFont(Context c, Paint p) {
        p.setTypeface(font(c));
    }

    /** Centred game-font text: a white fill and a round-joined outline stroke of the given colour. */
    public static void outlineText(Context c, Paint fill, Paint stroke, int outline) {
        applyGameFont(c, fill);
        applyGameFont(c, stroke);
        fill.setTextAlign(Paint.Align.CENTER);
        fill.setColor(Color.WHITE);
        stroke.setTextAlign(Paint.Align.CENTER);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setColor(outline);
    }

    private static Typeface font(Context c) {
        if (font == null) font = c.getResources().getFont(R.font.game_font);
        return font;
    }

    /** Hides the system bars on a dialog's window, as BaseActivity does for the activity. */
    public static void immersive(Window w) {
        WindowInsetsControllerCompat ic = WindowCompat.getInsetsController(w, w.getDecorView());
        ic.hide(WindowInsetsCompat.Type.systemBars());
        ic.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
