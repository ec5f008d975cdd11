package com.welrevik.gemgrid.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.billing.BillingManager;
import com.welrevik.gemgrid.economy.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the screens as a player does: start, wait, find by text, click. */
final class Screens {

    private Screens() {}

    /**
     * The singletons outlive Robolectric's fresh application between tests. Frames come every
     * 16 ms of the looper's clock, so endless animations (a pulsing card) run only as time passes.
     */
    static void reset() {
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        for (Class<?> c : new Class<?>[]{Prefs.class, SoundManager.class, AdManager.class, BillingManager.class}) {
            set(c, null, "instance", null);
        }
    }

    /** After reset(), a player who has seen How to play and claimed today's reward: no popup on the menu. */
    static Prefs returningPlayer() {
        reset();
        Prefs p = Prefs.get(RuntimeEnvironment.getApplication());
        p.setTipSeen("howto");
        p.claimDaily();
        return p;
    }

    /**
     * Runs the main looper for {@code ms} of its clock, in 10 ms steps: one long jump would move the
     * clock past work that earlier work posts with a delay.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
    }

    /** Starts the activity an intent names and runs it to resumed. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle(50);
        return c.get();
    }

    /** The activity the given one asked to start, started. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static View root(Dialog d) { return d.getWindow().getDecorView(); }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, null, v -> { if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v); });
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        return found.get(0);
    }

    /** Clicks the view showing this text, or the nearest clickable parent of it. */
    static void click(View root, String text) {
        View v = withText(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(50);
    }

    /** A finger pressed at (x0, y0), moved to (x1, y1) and lifted, on the view's own coordinates. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++)
            touch(v, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(v, t, MotionEvent.ACTION_UP, x1, y1);
        idle(50);
    }

    static void tap(View v, float x, float y) {
        drag(v, x, y, x, y);
    }

    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static String describe(Activity a) {
        return a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView());
    }

    private interface Visit { void on(View v); }

    private static void collect(View v, List<String> out, Visit visit) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (visit != null) visit.on(v);
        if (out != null && v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, visit);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, Object owner, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
