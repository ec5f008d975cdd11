package com.welrevik.gemgrid.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.audio.SoundManager;

/** Common behaviour: keep awake, fullscreen/immersive, music with lifecycle. */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Content is drawn edge to edge from here on, under the status bar and any cutout, so
        // screens must call keepOutOfCutout for views that must stay clear.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    /**
     * Push the views in {@code ids} down by the top inset (the larger of the
     * display cutout and the status bar) so content is never hidden behind a
     * camera notch. Views with margin layout params get a larger top margin,
     * others a larger top padding; the original value is kept in a tag so the
     * inset is never applied twice.
     */
    protected void keepOutOfCutout(int... ids) {
        keepOutOfCutoutWithBand(0, ids);
    }

    /** Like {@link #keepOutOfCutout}, and also grows the height of {@code bandId} by the inset. */
    protected void keepOutOfCutoutWithBand(final int bandId, final int... ids) {
        final View root = findViewById(android.R.id.content);
        // Insets can arrive many times, for example on rotation or when bars show and hide. Each
        // pass starts again from the stored base value, so the offset never stacks.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int display = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top;
            // For example, no cutout and a 24px status bar give a 24px offset.
            int topInset = Math.max(display,
                    insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);

            // A bandId of 0 means there is no band.
            View band = (bandId == 0) ? null : findViewById(bandId);
            if (band != null) {
                Integer base = (Integer) band.getTag(R.id.tag_base_top);
                if (base == null) {
                    // The band needs an exact pixel height, not MATCH_PARENT or WRAP_CONTENT,
                    // because the inset is added to this number.
                    base = band.getLayoutParams().height;
                    band.setTag(R.id.tag_base_top, base);
                }
                band.getLayoutParams().height = base + topInset;
                band.requestLayout();
            }

            for (int id : ids) {
                View view = findViewById(id);
                // Ids not present in the current layout are skipped.
                if (view == null) continue;
                Integer base = (Integer) view.getTag(R.id.tag_base_top);
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    if (base == null) {
                        base = lp.topMargin;
                        view.setTag(R.id.tag_base_top, base);
                    }
                    lp.topMargin = base + topInset;
                    view.setLayoutParams(lp);
                } else {
                    if (base == null) {
                        base = view.getPaddingTop();
                        view.setTag(R.id.tag_base_top, base);
                    }
                    view.setPadding(view.getPaddingLeft(), base + topInset,
                            view.getPaddingRight(), view.getPaddingBottom());
                }
            }
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Forces a first pass now instead of waiting for the next inset change.
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Swiped-in bars and dialogs can bring the bars back, so they are hidden again each time
        // focus returns.
        if (hasFocus) hideSystemBars();
    }

    protected void hideSystemBars() {
        View decor = getWindow().getDecorView();
        WindowInsetsControllerCompat ic = WindowCompat.getInsetsController(getWindow(), decor);
        ic.hide(WindowInsetsCompat.Type.systemBars());
        // A swipe shows the bars only briefly; they hide again by themselves.
        ic.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music plays only while an activity is in the foreground.
        SoundManager.get(this).resumeMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.get(this).pauseMusic();
    }

    protected void click() { SoundManager.get(this).play(SoundManager.Sfx.BUTTON); }
}
