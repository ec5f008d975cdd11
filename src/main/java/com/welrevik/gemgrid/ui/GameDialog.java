package com.welrevik.gemgrid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrevik.gemgrid.R;

/** Builder for the cartoon popup dialogs. Usage:
 *  new GameDialog(this).title(R.string.x, R.drawable.ribbon_blue)
 *      .message("...").button(R.drawable.btn_green_small, "OK", v -> ...).show(); */
public class GameDialog extends Dialog {

    private final Activity activity;
    private final View root;
    private final GameButton title;
    private final LinearLayout content, buttons;
    private final View closeButton;
    private final View banner;

    public GameDialog(Activity activity) {
        super(activity, R.style.GameDialog);
        this.activity = activity;
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View base = activity.getLayoutInflater().inflate(R.layout.dialog_base, null);
        // Apply the game's uniform UI scale relative to the display density.
        float extra = Ui.scale(activity) / activity.getResources().getDisplayMetrics().density;
        Ui.scaleTree(base, extra);
        setContentView(base);

        root = findViewById(R.id.dialog_root);
        title = findViewById(R.id.dialog_title);
        content = findViewById(R.id.dialog_content);
        buttons = findViewById(R.id.dialog_buttons);
        closeButton = findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(v -> dismiss());

        // Hide the activity's banner while the dialog is showing (onStart); restore it on dismiss
        // (onStop), so callers keep their own show and dismiss listeners.
        banner = activity.findViewById(R.id.banner_container);

        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window fills the screen, so size() can centre the card by gravity.
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Keep the window unfocusable until show() has re-applied immersive
            // mode, so the system bars don't appear when the dialog opens.
            w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                       WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            w.setDimAmount(0.65f);
        }
    }

    public GameDialog title(int titleRes, int ribbonRes) {
        title.setText(titleRes);
        title.setBackgroundResource(ribbonRes);
        return this;
    }

    public GameDialog title(CharSequence text, int ribbonRes) {
        title.setText(text);
        title.setBackgroundResource(ribbonRes);
        return this;
    }

    public GameDialog closable(boolean on) {
        closeButton.setVisibility(on ? View.VISIBLE : View.GONE);
        setCancelable(on);
        return this;
    }

    /** Keeps the close button's enabled state and look in sync with cancelability. */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        if (closeButton == null) return;   // not bound yet
        closeButton.setEnabled(flag);
        closeButton.setAlpha(flag ? 1f : 0.4f);
    }

    /** Add a message view to the body. */
    public GameDialog message(CharSequence text) {
        GameButton msg = new GameButton(activity);      // cartoon type, not plain system text
        msg.setClickable(false);
        msg.setText(text);
        // All sizes here are design pixels converted by px().
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(34));
        msg.setLineSpacing(px(6), 1f);
        // A MATCH_PARENT width, not WRAP_CONTENT, lets GameButton shrink long lines to fit.
        content.addView(msg, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public GameDialog content(View view) {
        content.addView(view);
        return this;
    }

    /** Raw body container for custom layouts. */
    public LinearLayout contentArea() { return content; }

    /**
     * Returns the button, not the dialog, so the caller can keep it; this ends a builder chain.
     */
    public GameButton button(int btnRes, CharSequence label, View.OnClickListener click) {
        GameButton b = new GameButton(activity);
        b.setBackgroundResource(btnRes);
        b.setText(label);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(36));
        // Label sits slightly above the bottom edge of the button art.
        b.setPadding(0, 0, 0, (int) px(10));
        // Zero width with weight 1 splits the row evenly among all buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) px(128), 1);
        lp.setMargins((int) px(10), 0, (int) px(10), 0);
        b.setOnClickListener(click);
        buttons.addView(b, lp);
        return b;
    }

    /**
     * Set the card size in design pixels (scaled by Ui.scale()) and resize
     * the title ribbon to match, capped at 720 design pixels wide.
     */
    public GameDialog size(float widthDesignPx, float heightDesignPx) {
        // The cast requires dialog_root's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        lp.width = (int) px(widthDesignPx);
        lp.height = (int) px(heightDesignPx);
        lp.gravity = Gravity.CENTER;
        root.setLayoutParams(lp);
        // Title ribbon keeps the art's 720x161 aspect ratio.
        ViewGroup.LayoutParams tp = title.getLayoutParams();
        // For example, width 900 gives 666 × 148.9 design pixels. Any width of about 973 or more
        // caps at 720 × 161.
        float ribbonW = Math.min(720f, 0.74f * widthDesignPx);
        tp.width = (int) px(ribbonW);
        tp.height = (int) px(161 * ribbonW / 720f);
        title.setLayoutParams(tp);
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (banner != null) banner.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (banner != null) banner.setVisibility(View.VISIBLE);
    }

    /** design-px → screen px. */
    public float px(float d) { return Ui.scale(activity) * d; }

    @Override
    public void show() {
        // Showing a dialog for a finishing or destroyed activity fails with a window error, so it
        // is silently skipped.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // Show first, then re-assert immersive mode on the new window and only
        // then make it focusable.
        super.show();
        Window w = getWindow();
        if (w != null) {
            Ui.immersive(w);
            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Pop-in animation.
        root.setScaleX(0.7f);
        root.setScaleY(0.7f);
        root.setAlpha(0f);
        root.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(220)
                .setInterpolator(new OvershootInterpolator(1.4f))
                .start();
    }
}
