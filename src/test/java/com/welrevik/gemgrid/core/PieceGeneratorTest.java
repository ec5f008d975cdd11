/*
 * Tests PieceGenerator: how its fair-deal chance falls as the input grows, and how it deals on a
 * nearly full board. Every deal must hold a one-cell piece that fits the last gap, and three
 * different colors. A completely full board must still get a full three-piece tray.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class PieceGeneratorTest {

    @Test
    public void fairChanceStartsAt100AndFloorsAt70() {
        PieceGenerator g = new PieceGenerator(new Rng(1));
        // The expected values drop by one for each full 150 from 100, and never go below 70. So
        // 149 gives 100, 150 gives 99, 3000 gives 80 and 4500 or more gives 70.
        assertEquals(100, g.fairChance(0));
        assertEquals(100, g.fairChance(149));
        assertEquals(99, g.fairChance(150));
        assertEquals(80, g.fairChance(3000));
        assertEquals(70, g.fairChance(4500));
        assertEquals(70, g.fairChance(1_000_000));
    }

    @Test
    public void fairDealOnNearlyFullBoardGivesAFittingSingleCell() {
        Board b = new Board(8);
        // Fills all 64 cells with colors 0 to 6, so color 0 counts as a filled block.
        for (int i = 0; i < 64; i++) b.set(i % 8, i / 8, i % 7);
        // Leaves (5,3) as the only gap.
        b.set(5, 3, Board.EMPTY);
        // Each of 400 seeds must deal a single cell that fits the gap, so passing cannot depend on
        // one lucky seed.
        for (long seed = 1; seed <= 400; seed++) {
            Piece[] tray = new PieceGenerator(new Rng(seed)).deal(b, 0);
            assertEquals(3, tray.length);
            boolean fits = false;
            for (Piece p : tray) fits |= p.size() == 1 && b.canPlace(p, 5, 3);
            assertTrue("seed " + seed, fits);
            assertTrue(tray[0].color != tray[1].color && tray[1].color != tray[2].color
                    && tray[0].color != tray[2].color);
        }
        // With the gap filled, nothing can fit, yet the deal still returns three pieces.
        b.set(5, 3, 0);
        assertEquals(3, new PieceGenerator(new Rng(3)).deal(b, 0).length);
    }
}
