/*
 * Plays short sound effects and one looping music track, with every call first checking the sound,
 * vibration or music toggle in Prefs. The effect samples are loaded into a shared pool once, when
 * the single instance is built on the application context, and are looked up by enum ordinal.
 * Music keeps one player and remembers the last requested track, so pausing, toggling music off
 * and resuming can restart the same track.
 */
package com.welrevik.gemgrid.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.economy.Prefs;

/**
 * Interactive audio layer: short SFX through {@link SoundPool}, music through
 * a single {@link MediaPlayer}. Always safe to call — honors the sound /
 * vibration / music toggles in {@link Prefs}.
 */
public final class SoundManager {

    public enum Sfx {
        BUTTON(R.raw.sfx_button), PICK(R.raw.sfx_pick), PLACE(R.raw.sfx_place),
        INVALID(R.raw.sfx_invalid), LINE_1(R.raw.sfx_line_1), LINE_2(R.raw.sfx_line_2),
        LINE_3(R.raw.sfx_line_3), LINE_4(R.raw.sfx_line_4), LINE_5(R.raw.sfx_line_5),
        COMBO(R.raw.sfx_combo), BOMB(R.raw.sfx_bomb), HAMMER(R.raw.sfx_hammer),
        REFRESH(R.raw.sfx_refresh), GAME_OVER(R.raw.sfx_game_over), WIN(R.raw.sfx_win),
        NEW_BEST(R.raw.sfx_new_best), REVIVE(R.raw.sfx_revive), STAR(R.raw.sfx_star),
        COIN(R.raw.sfx_coin), SPIN_TICK(R.raw.sfx_spin_tick), SPIN_WIN(R.raw.sfx_spin_win);

        final int res;
        Sfx(int res) { this.res = res; }
    }

    private static final Sfx[] LINES = {Sfx.LINE_1, Sfx.LINE_2, Sfx.LINE_3, Sfx.LINE_4, Sfx.LINE_5};

    private static SoundManager instance;

    private final Context app;
    private final SoundPool pool;
    /**
     * Holds the pool's sample id for each effect, indexed by Sfx ordinal, and is filled in the
     * constructor.
     */
    private final int[] ids = new int[Sfx.values().length];
    private MediaPlayer music;
    private int musicRes;

    private SoundManager(Context c) {
        app = c.getApplicationContext();
        // Up to eight effects can sound at once, with game usage attributes.
        pool = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (Sfx s : Sfx.values()) ids[s.ordinal()] = pool.load(app, s.res, 1);
    }

    public static synchronized SoundManager get(Context c) {
        if (instance == null) instance = new SoundManager(c);
        return instance;
    }

    public void play(Sfx s) { play(s, 1f); }

    public void play(Sfx s, float volume) {
        if (!Prefs.get(app).sound()) return;
        // Both channels use the same volume, priority 1, no looping (0) and normal rate (1f).
        pool.play(ids[s.ordinal()], volume, volume, 1, 0, 1f);
    }

    /** Plays the crescendo cue that grows with the clear streak (1..5+). */
    public void line(int streak) {
        // The streak is clamped to 1..5 before indexing, e.g. 0 plays LINE_1, 3 plays LINE_3 and 9
        // plays LINE_5.
        play(LINES[Math.max(0, Math.min(LINES.length - 1, streak - 1))]);
    }

    public void vibrate(int millis) {
        if (!Prefs.get(app).vibration()) return;
        Vibrator v = app.getSystemService(Vibrator.class);
        if (v == null || !v.hasVibrator()) return;
        v.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    public void playMusic(int res) {
        // With music off, the track is still remembered, so resumeMusic can start it once music is
        // turned back on.
        if (!Prefs.get(app).music()) { stopMusic(); musicRes = res; return; }
        // Asking for the track already loaded only resumes it if paused, rather than rebuilding
        // the player.
        if (music != null && musicRes == res) {
            if (!music.isPlaying()) music.start();
            return;
        }
        stopMusic();
        musicRes = res;
        music = MediaPlayer.create(app, res);
        // create yields null when the player cannot be built; musicRes stays set, so a later
        // resume tries again.
        if (music == null) return;
        music.setLooping(true);
        music.setVolume(0.38f, 0.38f);
        music.start();
    }

    public void pauseMusic() {
        if (music != null && music.isPlaying()) music.pause();
    }

    public void resumeMusic() {
        // A musicRes of 0 means no track has been requested yet, so there is nothing to resume.
        if (musicRes != 0) playMusic(musicRes);
    }

    public void stopMusic() {
        if (music != null) {
            // The player is released rather than paused, so the next playMusic builds a fresh one;
            // musicRes is kept.
            music.release();
            music = null;
        }
    }
}
