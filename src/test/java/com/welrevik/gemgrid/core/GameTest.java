/*
 * Tests Game rules by writing private fields through reflection: a hand-built board, a fixed tray
 * and at times a score. Each move then goes through place, a booster, undo, revive or tick, and
 * the returned MoveResult and the game state are checked. The tests cover line scoring and combos,
 * ice, gem and stone goals, streaks and board-clear bonuses, refilling the tray, stuck and revive,
 * time rush, and the JSON save round trip. The field names passed to set must match Game's private
 * fields or the tests throw.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

public class GameTest {

    /**
     * Blocks and gaps alternate, so no two empty cells touch across an edge and no line is full.
     * On this board only a single-cell piece can fit.
     */
    private static final String[] CHECKER =
            {"#.#.#.#.", ".#.#.#.#", "#.#.#.#.", ".#.#.#.#", "#.#.#.#.", ".#.#.#.#", "#.#.#.#.", ".#.#.#.#"};

    /**
     * The setter skips the rules Game enforces, so a test controls exactly what the board and tray
     * hold.
     */
    private static void set(Game g, String field, Object v) throws Exception {
        Field f = Game.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(g, v);
    }

    /** Rows of '.' empty, '#' block, 'G' gem, 'S' stone, '1'/'2' iced block. */
    private static Board board(String... rows) {
        Board b = new Board(8);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < 8; x++) {
                char c = rows[y].charAt(x);
                if (c == '.') continue;
                // Every non-stone mark becomes a color-4 block. A gem or an iced cell is a block
                // as well.
                b.set(x, y, c == 'S' ? Board.STONE : 4);
                b.setGem(x, y, c == 'G');
                // A digit gives that many ice layers, so '2' is a block with two layers of ice.
                if (Character.isDigit(c)) b.setIce(x, y, c - '0');
            }
        return b;
    }

    /**
     * The seed is fixed at 7. Slot i gets color i, and a null name leaves that slot empty.
     */
    private static Game game(int mode, Level lv, Board b, String... tray) throws Exception {
        Game g = new Game(mode, lv, 7);
        set(g, "board", b);
        Piece[] t = new Piece[3];
        for (int i = 0; i < 3; i++) if (tray[i] != null) t[i] = Shapes.make(Shapes.indexByName(tray[i]), i);
        set(g, "tray", t);
        return g;
    }

    @Test
    public void comboHitsCrossCellOnceIceHoldsAndGoalsCount() throws Exception {
        // Row 0 holds an iced block at (0,0), a gap at (1,0), a gem at (3,0) and a stone at (4,0).
        // Column 0 is full from row 2 down, and (0,1), (1,0) and (1,1) are empty.
        String[] rows = {"2.#GS###", "........", "#.......", "#.......", "#.......", "#.......", "#.......", "#......."};
        Game g = game(Game.CLASSIC, null, board(rows), "c4", "dot", "dot");
        MoveResult r = g.place(0, 0, 0);   // fills (1,0), (0,1), (1,1)
        // The c4 completes row 0 and column 0 in a single move.
        assertEquals(2, r.combo);
        // The expected total is the three placed cells plus the award for the two lines.
        assertEquals(3 + 2 * 10 * 3, r.points);
        // Two lines make 16 cells, but their crossing (0,0) is counted once, which gives 15. The
        // iced cell stays on the board, which leaves 14.
        assertEquals(14, r.cleared.size());
        // (0,0) lies in both lines yet loses only one ice layer, dropping from 2 to 1.
        assertEquals(1, r.iceBroken);
        assertEquals(1, g.board().ice(0, 0));
        // (1,1) is in neither line, and the iced (0,0) survives the clear.
        assertTrue(g.board().filled(0, 0) && g.board().filled(1, 1));
        assertFalse(r.boardCleared);
        assertEquals(1, r.gemsCollected);
        assertEquals(1, r.stonesBroken);
        // Goal progress is counted even in classic mode, where no level is set.
        assertEquals(1, g.progress(Level.GOAL_GEMS));
        assertEquals(1, g.progress(Level.GOAL_ICE));
        assertEquals(1, g.progress(Level.GOAL_STONES));
        assertFalse(g.board().gem(3, 0));
    }

    @Test
    public void streakBoardClearBonusAndTrayOnlyAfterAllThree() throws Exception {
        // Rows 0 and 1 are filled except at x = 7.
        Game g = game(Game.CLASSIC, null, board("#######.", "#######."), "dot", "dot", "i2h");
        MoveResult r = g.place(0, 7, 0);
        // A single line scores 11, the placed cell plus 10, and starts a streak of 1.
        assertEquals(1 + 10, r.points);
        assertEquals(1, r.streak);
        assertFalse(r.newTray);
        r = g.place(1, 7, 1);
        // The second clearing move in a row empties the board. The expected 321 is above the first
        // move's 11, because of the streak and the board-clear bonus.
        assertEquals(1 + 10 + 50 / 5 + 300, r.points);
        assertTrue(r.boardCleared);
        assertEquals(2, g.streak());
        // The tray is not refilled while slot 2 still holds a piece.
        assertNotNull(g.tray(2));
        assertNull(g.tray(0));
        // Placing i2h clears nothing, so it scores its 2 cells and resets the streak.
        r = g.place(2, 0, 0);
        assertEquals(2, r.points);
        assertEquals(0, g.streak());
        // The total is 11 + 321 + 2 = 334.
        assertEquals(11 + 321 + 2, g.score());
        // The tray is refilled only once all three slots have been used.
        assertTrue(r.newTray);
        assertTrue(g.tray(0) != null && g.tray(1) != null && g.tray(2) != null);
    }

    @Test
    public void stuckEndsRunAndReviveClearsBandOncePerGame() throws Exception {
        // Only the dot fits on the checker board, so once it is placed the two o3 pieces leave the
        // hand stuck.
        Game g = game(Game.CLASSIC, null, board(CHECKER), "dot", "o3", "o3");
        // Revive is refused before the run has ended.
        assertNull(g.revive());
        // A piece that does not fit returns null and changes nothing.
        assertNull(g.place(1, 0, 0));
        MoveResult r = g.place(0, 1, 0);
        assertTrue(r.stuck && g.isOver() && g.canRevive());
        // Undo is not allowed once the run is stuck.
        assertFalse(g.canUndo());
        assertNull(g.place(1, 1, 1));
        r = g.revive();
        // Revive empties rows 2 to 5. Those 32 cells are half filled on the checker board, which
        // gives 16.
        assertEquals(16, r.cleared.size());
        for (int y = 2; y < 6; y++) for (int x = 0; x < 8; x++) assertFalse(g.board().filled(x, y));
        assertTrue(g.board().filled(0, 6));
        // A revive makes the game playable again and uses up the one revive this game has.
        assertFalse(g.isOver() || g.canRevive());
        set(g, "board", board(CHECKER));
        set(g, "tray", new Piece[]{Shapes.make(0, 0), null, Shapes.make(10, 1)});
        // Getting stuck a second time in the same game cannot be revived.
        assertTrue(g.place(0, 1, 0).stuck);
        assertFalse(g.canRevive());
        assertNull(g.revive());
    }

    @Test
    public void rotateOrHammerCanFreeAStuckHand() throws Exception {
        Board b = board(CHECKER);
        // Emptying (0,2) joins it with the checker gaps at (0,1) and (0,3).
        b.set(0, 2, Board.EMPTY);   // column 0 rows 1..3 empty: only a vertical bar fits
        Game g = game(Game.CLASSIC, null, b, "dot", "i3h", null);
        // After the dot is placed, only a horizontal bar is left, and it fits nowhere.
        assertTrue(g.place(0, 3, 0).stuck);
        // Rotating the bar to vertical lets it fit column 0, so rotate lifts the game-over state.
        assertTrue(g.rotate(1));
        assertFalse(g.isOver());
        set(g, "board", board(CHECKER));
        set(g, "tray", new Piece[]{Shapes.make(0, 0), Shapes.make(3, 1), null});
        assertTrue(g.place(0, 1, 0).stuck);
        // Smashing the block at (4,0) joins it with the gaps at (3,0) and (5,0), so the piece in
        // slot 1 can fit again.
        assertFalse(g.hammer(4, 0).stuck);
        assertFalse(g.isOver());
    }

    @Test
    public void winningMoveWinsWhenNothingFitsAndBlocksBoosters() throws Exception {
        Level lv = Level.adventure(1);
        Game g = game(Game.ADVENTURE, lv, board(CHECKER), "dot", "o3", "o3");
        set(g, "score", lv.targets[Level.GOAL_SCORE] - 1);
        MoveResult r = g.place(0, 1, 0);
        // Reaching the target wins the level even though nothing in the hand can fit afterwards.
        // The win is reported instead of stuck, and no revive is offered.
        assertTrue(r.won && g.isWon() && g.isOver());
        assertFalse(r.stuck || g.canRevive());
        // The score is still below star2, so the win is worth a single star.
        assertEquals(1, g.stars());
        // Every booster is refused once the level is won.
        assertNull(g.hammer(0, 0));
        assertNull(g.bomb(0, 0));
        assertFalse(g.rotate(1));
    }

    @Test
    public void hammerSmashesIcedBlockAndBombClearsItsSquare() throws Exception {
        // The board holds an iced block at (0,0) with two layers, a block at (1,0), a gem block at
        // (1,1) and a block at (2,2).
        Game g = game(Game.CLASSIC, null, board("2#......", ".G......", "..#....."), "dot", "dot", "dot");
        // The hammer does nothing on an empty cell or off the board.
        assertNull(g.hammer(5, 5));
        assertNull(g.hammer(-1, 0));
        // The hammer removes an iced block outright, ice and all. That removal does not count
        // toward the ice goal.
        MoveResult r = g.hammer(0, 0);
        assertEquals(1, r.cleared.size());
        assertFalse(g.board().filled(0, 0));
        assertEquals(0, g.board().ice(0, 0));
        assertEquals(0, g.progress(Level.GOAL_ICE));
        // The bomb clears (1,0) and (1,1), which collects the gem. Its square does not reach
        // (2,2).
        r = g.bomb(0, 0);
        assertEquals(2, r.cleared.size());
        assertEquals(1, r.gemsCollected);
        assertTrue(g.board().filled(2, 2));
        // Boosters never add points.
        assertEquals(0, g.score());
        // Undo reverts a booster move, bringing back the block and the gem.
        assertTrue(g.undo());
        assertTrue(g.board().filled(1, 0) && g.board().gem(1, 1));
    }

    @Test
    public void undoRestoresMoveWithItsDealOnlyOnce() throws Exception {
        // Row 0 is filled except at (7,0).
        Game g = game(Game.CLASSIC, null, board("#######."), "dot", "dot", "dot");
        g.place(0, 0, 5);
        g.place(1, 1, 5);
        // This dot completes row 0 and uses the last slot, so a new tray is dealt.
        MoveResult r = g.place(2, 7, 0);
        assertTrue(r.newTray);
        // The text of the new deal is kept so it can be compared after a replay.
        String dealt = "" + g.tray(0) + g.tray(1) + g.tray(2);
        // Only one step can be undone.
        assertTrue(g.undo());
        assertFalse(g.undo());
        // The state goes back to just after the two earlier dots: 2 points, 2 moves, the streak at
        // 0 and the old tray.
        assertEquals(2, g.score());
        assertEquals(2, g.moves());
        assertEquals(0, g.streak());
        assertNull(g.tray(0));
        // The piece in slot 2 is back, and the dot's shape index is 0.
        assertEquals(0, g.tray(2).shape);
        // The count is the 7 row blocks plus the 2 dots.
        assertEquals(9, g.board().filledCount());
        assertFalse(g.board().filled(7, 0));
        g.place(2, 7, 0);
        // Replaying the same move deals the same tray, so undo also rewound the random state.
        assertEquals(dealt, "" + g.tray(0) + g.tray(1) + g.tray(2));
    }

    @Test
    public void timeRushLinesAddTimeAndTickEndsRun() throws Exception {
        // Row 0 and column 7 each lack only (7,0), so one dot there completes two lines.
        Board b = board("#######.", ".......#", ".......#", ".......#", ".......#", ".......#", ".......#", ".......#");
        Game g = game(Game.TIME_RUSH, null, b, "dot", "dot", "dot");
        assertEquals(90f, g.timeLeft(), 0);
        g.place(0, 7, 0);
        // The two lines raise the clock from 90 to 96.
        assertEquals(96f, g.timeLeft(), 0);
        // A tick of 95.5 leaves 0.5 seconds, so the run goes on.
        assertFalse(g.tick(95.5f));
        // The next tick runs out the clock. The time left is clamped at 0 and the run ends.
        assertTrue(g.tick(1));
        assertEquals(0f, g.timeLeft(), 0);
        assertTrue(g.isOver());
        // Running out of time cannot be revived, and later ticks do nothing.
        assertFalse(g.canRevive() || g.tick(1));
        assertNull(g.hammer(7, 1));
        // Classic mode ignores ticks entirely.
        Game c = new Game(Game.CLASSIC, null, 1);
        assertFalse(c.tick(500) || c.isOver());
    }

    /**
     * Tries every cell, row by row, and stops at the first placement that place accepts.
     */
    private static void placeFirstFit(Game g, int slot) {
        for (int i = 0; i < 64; i++) if (g.place(slot, i % 8, i / 8) != null) return;
        fail("slot " + slot + " fits nowhere");
    }

    @Test
    public void saveRoundTripKeepsStateAndLaterDeals() {
        Game g = new Game(Game.CLASSIC, null, 42);
        placeFirstFit(g, 0);
        // Marks one cell by hand with a color, ice and a gem, so all three arrays must survive the
        // save.
        g.board().set(7, 7, 3);
        g.board().setIce(7, 7, 2);
        g.board().setGem(7, 7, true);
        String s = g.toJson();
        Game h = Game.fromJson(s);
        assertArrayEquals(g.board().color, h.board().color);
        assertArrayEquals(g.board().ice, h.board().ice);
        assertArrayEquals(g.board().gem, h.board().gem);
        // A tray slot that has been used stays empty after loading.
        assertNull(h.tray(0));
        assertEquals(g.tray(1).toString(), h.tray(1).toString());
        assertEquals(g.score(), h.score());
        // Saving the loaded game gives exactly the same text.
        assertEquals(s, h.toJson());
        placeFirstFit(g, 1); placeFirstFit(g, 2);
        placeFirstFit(h, 1); placeFirstFit(h, 2);
        // Both games still match after the same moves, so the save carries the random state that
        // later deals depend on.
        assertEquals(g.toJson(), h.toJson());
    }

    @Test
    public void corruptOrDeadSaveGivesNull() {
        Game g = new Game(Game.CLASSIC, null, 5);
        String s = g.toJson();
        // Truncated JSON loads as null.
        assertNull(Game.fromJson("{"));
        // An extra leading value makes the cells array one entry too long, and the load is
        // rejected.
        assertNull(Game.fromJson(s.replaceFirst("\"cells\":\\[", "\"cells\":[0,")));
        // A missing score key is rejected.
        assertNull(Game.fromJson(s.replace("\"score\"", "\"points\"")));
        for (int i = 0; i < 64; i++) g.board().set(i % 8, i / 8, 1);
        // A completely filled board has no possible moves, so its save loads as null.
        assertNull(Game.fromJson(g.toJson()));
    }
}
