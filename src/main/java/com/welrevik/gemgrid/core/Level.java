package com.welrevik.gemgrid.core;

import com.welrevik.gemgrid.config.GameConfig;

/**
 * A generated level: a starting board, its goals and two star thresholds. Everything is
 * derived from the seed, so the same level number always yields the same level.
 */
public final class Level {

    public static final int GOAL_SCORE = 0;
    public static final int GOAL_GEMS = 1;
    public static final int GOAL_ICE = 2;
    public static final int GOAL_STONES = 3;

    public final int number;
    public final long seed;
    public final Board start;

    /** Amount of each goal type needed to win; 0 means no goal of that type. */
    public final int[] targets = new int[4];
    public final int star2;
    public final int star3;

    private Level(int number, long seed, Board start, int star2, int star3) {
        this.number = number;
        this.seed = seed;
        this.start = start;
        this.star2 = star2;
        this.star3 = star3;
    }

    public boolean hasGoal(int type) { return targets[type] > 0; }

    /** The {@code number}-th level. */
    public static Level adventure(int number) {
        // The seed is a fixed function of the number, and difficulty equals the number.
        return generate(number, number * 7919L + 13, number);
    }

    /** The level for a given day; the same day always gives the same level. */
    public static Level daily(long day) {
        // For a day of 0 or more, difficulty falls in 40..99. Number 0 marks a level with no
        // adventure number.
        return generate(0, day * 104729L ^ 0x5DEECE66DL, (int) (day % 60) + 40);
    }

    private static Level generate(int number, long seed, int difficulty) {
        Rng rng = new Rng(seed);
        int n = GameConfig.BOARD_SIZE;
        Board b = new Board(n);

        // The goal kind: score for the first levels, then gems, then gems or ice,
        // then any of gems, ice and stones.
        int chapter = Math.min(9, (difficulty - 1) / 20);
        int kind;
        if (difficulty <= 3) kind = GOAL_SCORE;
        else if (difficulty <= 8) kind = GOAL_GEMS;
        else if (difficulty <= 14) kind = difficulty % 2 == 0 ? GOAL_ICE : GOAL_GEMS;
        else kind = 1 + rng.nextInt(3);

        // How full the opening board is grows with the chapter, capped at 45% of the grid.
        int fill = Math.min(n * n * 45 / 100, chapter * 3 + 6 + rng.nextInt(5));

        // Fill the lower half with mirrored pairs of the same colour.
        int guard = 0;
        // Each success adds two cells, because x never equals mx on an even board. An odd fill can
        // therefore be overshot by one. The guard limits attempts to 500, so fill may not be
        // reached.
        while (b.filledCount() < fill && guard++ < 500) {
            int x = rng.nextInt(n);
            // The rows are n/2..n-1, rows 4–7 on an 8×8 board.
            int y = n / 2 + rng.nextInt(n - n / 2);
            int mx = n - 1 - x;
            if (b.filled(x, y) || b.filled(mx, y)) continue;
            int c = rng.nextInt(GameConfig.COLORS);
            b.set(x, y, c);
            b.set(mx, y, c);
            // The pair is undone if it completes any line.
            if (!b.fullLines().isEmpty()) {   // never hand out a free opening clear
                b.set(x, y, Board.EMPTY);
                b.set(mx, y, Board.EMPTY);
            }
        }

        int filled = b.filledCount();
        // At difficulty 10, base 430 gives star2 645 and star3 860.
        int baseScore = 250 + difficulty * 18;
        Level lv = new Level(number, seed, b, baseScore * 3 / 2, baseScore * 2);

        // b is lv.start, so these decorations land in the level's starting board.
        switch (kind) {
            case GOAL_GEMS: {
                // The target is what was actually placed, which can be fewer than asked.
                int gems = Math.min(filled, chapter + 3 + rng.nextInt(3));
                placeOnBlocks(b, rng, gems, (x, y) -> b.setGem(x, y, true));
                lv.targets[GOAL_GEMS] = b.count(true, false, false);
                break;
            }
            case GOAL_ICE: {
                int ices = Math.min(filled, chapter + 3 + rng.nextInt(3));
                boolean thick = chapter >= 3;
                // Two-layer ice appears only from chapter 3. The target counts layers, so such a
                // cell needs two hits.
                placeOnBlocks(b, rng, ices, (x, y) -> b.setIce(x, y, thick && rng.percent(40) ? 2 : 1));
                lv.targets[GOAL_ICE] = b.count(false, true, false);
                break;
            }
            case GOAL_STONES: {
                int stones = Math.min(filled, chapter + 2 + rng.nextInt(3));
                placeOnBlocks(b, rng, stones, (x, y) -> b.set(x, y, Board.STONE));
                lv.targets[GOAL_STONES] = b.count(false, false, true);
                break;
            }
            default:
                lv.targets[GOAL_SCORE] = baseScore;
                return lv;
        }
        // If nothing could be placed, the level falls back to a score goal, so it always has a
        // goal.
        if (lv.targets[kind] == 0) lv.targets[GOAL_SCORE] = baseScore;
        return lv;
    }

    /** Apply {@code op} to up to {@code count} plain (non-ice, non-gem, non-stone) filled cells. */
    private static void placeOnBlocks(Board b, Rng rng, int count, CellOp op) {
        int placed = 0, guard = 0;
        // At most 400 random tries, so fewer than count may be placed.
        while (placed < count && guard++ < 400) {
            int x = rng.nextInt(b.size);
            int y = rng.nextInt(b.size);
            if (b.color(x, y) == Board.EMPTY || b.color(x, y) == Board.STONE) continue;
            // Decorations never stack on one cell.
            if (b.gem(x, y) || b.ice(x, y) > 0) continue;
            op.apply(x, y);
            placed++;
        }
    }

    private interface CellOp { void apply(int x, int y); }
}
