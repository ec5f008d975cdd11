package com.welrevik.gemgrid.core;

import com.welrevik.gemgrid.config.GameConfig;

/**
 * Deals trays of random pieces, weighted so that a crowded board gets big shapes less often.
 * A fair deal re-rolls until at least one piece fits somewhere, and falls back to a single
 * cell if none does.
 */
public final class PieceGenerator {

    /** Rolls a fair deal gets before falling back to a single cell. */
    private static final int FAIR_TRIES = 40;

    private final Rng rng;

    public PieceGenerator(Rng rng) {
        this.rng = rng;
    }

    /**
     * Chance (out of 100) that a deal is fair: 100 at the start, one less for every 150
     * points, never below 70.
     */
    public int fairChance(int score) {
        // At score 3000 the chance is 80. It reaches the floor of 70 at 4500.
        int drop = score / GameConfig.FAIR_TRAY_DROP_EVERY_POINTS;
        return Math.max(GameConfig.FAIR_TRAY_CHANCE_MIN, GameConfig.FAIR_TRAY_CHANCE_START - drop);
    }

    public Piece[] deal(Board board, int score) {
        // Crowded means at least 55% filled. On 8×8 that is 36 or more cells.
        boolean crowded = board.filledCount() * 100 >= board.size * board.size * GameConfig.CROWDED_BOARD_PERCENT;

        boolean fair = rng.percent(fairChance(score));

        Piece[] tray = null;
        // An unfair deal gets one roll and may produce a tray where nothing fits.
        for (int t = 0; t < (fair ? FAIR_TRIES : 1); t++) {
            tray = randomTray(crowded);
            // One fitting piece is enough to accept the tray.
            for (Piece p : tray) if (board.fitsAnywhere(p)) return tray;
        }
        // Slot 0 becomes the first one-cell shape that fits, keeping its colour. On a full board
        // none fits, and the tray is returned as dealt.
        if (fair) {
            // Nothing fit: swap the first piece for a single cell that does.
            for (int s = 0; s < Shapes.ALL.length; s++) {
                Piece p = Shapes.make(s, tray[0].color);
                if (p.size() == 1 && board.fitsAnywhere(p)) {
                    tray[0] = p;
                    break;
                }
            }
        }
        return tray;
    }

    private Piece[] randomTray(boolean crowded) {
        Piece[] tray = new Piece[GameConfig.TRAY_SIZE];
        int usedColors = 0;
        for (int i = 0; i < tray.length; i++) {
            // No two pieces in a tray share a colour while unused colours remain.
            int c;
            do {
                c = rng.nextInt(GameConfig.COLORS);
            } while ((usedColors & 1 << c) != 0 && Integer.bitCount(usedColors) < GameConfig.COLORS);
            usedColors |= 1 << c;

            int shape = pickShape(crowded);
            tray[i] = Shapes.make(shape, c);
        }
        return tray;
    }

    private int pickShape(boolean crowded) {
        int total = 0;
        for (Shapes.Shape s : Shapes.ALL) total += weight(s, crowded);
        int r = rng.nextInt(total);
        for (int i = 0; i < Shapes.ALL.length; i++) {
            r -= weight(Shapes.ALL[i], crowded);
            if (r < 0) return i;
        }
        return 0;
    }

    private static int weight(Shapes.Shape s, boolean crowded) {
        // On a crowded board big shapes drop to a third of their weight, at least 1. Every other
        // case triples it, so weight 6 becomes 2 or 18.
        return crowded && s.big ? Math.max(1, s.weight / 3) : s.weight * 3;
    }
}
