package com.welrevik.gemgrid.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.billing.BillingManager;

/** Shows the logo while ads consent and other services initialize, then opens the menu. */
public class SplashActivity extends BaseActivity {

    /** Minimum splash duration. */
    private static final long MIN_TIME_MS = 1600;
    /** Longest wait for the consent step before going on anyway, unless the consent form is showing. */
    private static final long MAX_WAIT_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean minTimeDone;
    private boolean consentDone;
    private boolean launched;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // A launcher start when the app is already open elsewhere in its task closes this splash.
        if (!isTaskRoot() && Intent.ACTION_MAIN.equals(getIntent().getAction())
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // Launched from the icon while the app's task already exists: just return to it
            finish();
            return;
        }
        setContentView(Ui.inflate(this, R.layout.activity_splash, null));

        View logo = findViewById(R.id.splash_logo);
        logo.setScaleX(0.6f);
        logo.setScaleY(0.6f);
        logo.setAlpha(0f);
        logo.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(700)
                .setInterpolator(new OvershootInterpolator(1.2f)).start();

        // Initialize the services needed after the splash while the user looks at the logo
        SoundManager.get(this);
        BillingManager.get().init(this);

        // Consent is done when AdManager calls back.
        AdManager.get().init(this, () -> {
            consentDone = true;
            next();
        });

        handler.postDelayed(() -> { minTimeDone = true; next(); }, MIN_TIME_MS);
        // A separate timeout, so a consent step that never answers cannot hold the splash for
        // good.
        handler.postDelayed(this::consentTimeout, MAX_WAIT_MS);
    }

    private void consentTimeout() {
        // While the consent form is showing, keep waiting; the init callback continues once the user decides
        if (AdManager.get().isConsentFormPhase()) {
            // Checks again every second while the form is up.
            handler.postDelayed(this::consentTimeout, 1000);
            return;
        }
        consentDone = true;
        next();
    }

    private void next() {
        // Both the callback and the timeout can call this. launched makes sure the menu opens only
        // once, and only after both conditions are met.
        if (!consentDone || !minTimeDone || launched || isFinishing()) return;
        launched = true;
        startActivity(new Intent(this, MenuActivity.class));
        // Set right after startActivity so the fade applies to this transition.
        fade();
        finish();
    }

    private void fade() {
        // From API 34 the transition is set through overrideActivityTransition; older versions use
        // the pending-transition call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
