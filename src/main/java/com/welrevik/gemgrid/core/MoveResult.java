package com.welrevik.gemgrid.core;

import java.util.ArrayList;
import java.util.List;

/** What one move changed, for the view to animate from. */
public final class MoveResult {

    public final List<Integer> lines = new ArrayList<>();   // cleared row/col ids (see Board)
    public final List<Cleared> cleared = new ArrayList<>(); // one entry per newly-cleared cell
    public final List<int[]> iceHit = new ArrayList<>();    // cells that cracked but survived

    /**
     * Set only by place(). Boosters and revive leave 0.
     */
    public int placedX, placedY;
    /**
     * Only place() sets this and adds it to the score.
     */
    public int points;
    public int combo;          // simultaneous lines
    public int streak;         // consecutive placements that cleared something
    public int gemsCollected;
    public int iceBroken;      // layers removed
    public int stonesBroken;
    public boolean boardCleared;
    public boolean newTray;    // the tray was empty and redealt
    public boolean stuck;      // nothing more fits anywhere
    public boolean won;        // level goals met

    public static final class Cleared {
        public final int x, y, color;
        public final boolean gem;

        /**
         * Colour and gem are recorded before the cell is emptied, so the view can animate what was
         * there.
         */
        Cleared(int x, int y, int color, boolean gem) {
            this.x = x;
            this.y = y;
            this.color = color;
            this.gem = gem;
        }
    }
}
