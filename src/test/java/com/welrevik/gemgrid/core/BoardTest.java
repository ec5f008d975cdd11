/*
 * Tests Board on its own: where pieces may be placed, which lines count as full, a what-if line
 * check, copies, and counting gems, ice layers and stones. Line ids here are the row number y for
 * rows and 8 + x for columns, listed rows first. The what-if check must report the lines a piece
 * would complete without writing the piece to the board.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class BoardTest {

    /**
     * Every piece built here has color 0. Pieces are looked up by name, so a wrong name fails the
     * test at once.
     */
    private static Piece shape(String name) { return Shapes.make(Shapes.indexByName(name), 0); }

    @Test
    public void canPlaceChecksEdgesAndFilledCellsOnly() {
        Board b = new Board(8);
        Piece o2 = shape("o2");
        // o2 at (6,6) covers columns and rows 6 and 7. Moving it one cell right or down would
        // reach index 8, which is off the board.
        assertTrue(b.canPlace(o2, 6, 6));
        assertFalse(b.canPlace(o2, 7, 6));
        assertFalse(b.canPlace(o2, 6, 7));
        assertFalse(b.canPlace(o2, -1, 0));
        // Filling any cell the piece would cover is enough to refuse the placement.
        b.set(7, 7, 1);
        assertFalse(b.canPlace(o2, 6, 6));
        // c4 is ".#","##": the empty corner of its box may lie over a block
        b.set(0, 0, 1);
        assertTrue(b.canPlace(shape("c4"), 0, 0));
        // c1 is expected to cover the filled corner cell, so it is refused.
        assertFalse(b.canPlace(shape("c1"), 0, 0));
    }

    @Test
    public void fullLinesIdsRowsThenColumnsAndLinesAfterKeepsBoard() {
        Board b = new Board(8);
        // Row 2 and column 3 are full and cross at (3,2), giving ids 2 and 8 + 3 = 11.
        for (int i = 0; i < 8; i++) { b.set(i, 2, 1); b.set(3, i, 1); }
        // Row 5 lacks only (7,5), so it is not yet full.
        for (int x = 0; x < 7; x++) b.set(x, 5, 1);
        assertEquals(Arrays.asList(2, 11), b.fullLines());
        // A dot at (7,5) would complete row 5, so id 5 falls between 2 and 11 in the list.
        assertEquals(Arrays.asList(2, 5, 11), b.linesAfter(shape("dot"), 7, 5));
        // linesAfter did not leave the dot on the board.
        assertFalse(b.filled(7, 5));
        assertEquals(Arrays.asList(2, 11), b.fullLines());
        Board c = b.copy();
        // Every edit goes to the copy, so the original must show none of them.
        c.set(7, 5, 1); c.setIce(0, 0, 2); c.setGem(0, 0, true);
        assertFalse(b.filled(7, 5) || b.ice(0, 0) > 0 || b.gem(0, 0));
    }

    @Test
    public void countSumsGemsIceLayersAndStones() {
        Board b = new Board(8);
        b.set(0, 0, 1); b.setGem(0, 0, true);
        b.set(1, 0, 2); b.setGem(1, 0, true); b.setIce(1, 0, 2);
        b.set(2, 0, 3); b.setIce(2, 0, 1);
        b.set(3, 0, Board.STONE);
        // Gems sit at (0,0) and (1,0), so the count is 2. Ice layers are 2 + 1 = 3. There is one
        // stone, and all three together give 6.
        assertEquals(2, b.count(true, false, false));
        assertEquals(3, b.count(false, true, false));
        assertEquals(1, b.count(false, false, true));
        assertEquals(6, b.count(true, true, true));
    }
}
