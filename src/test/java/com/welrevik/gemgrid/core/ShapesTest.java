/*
 * Tests Shapes and Piece rotation. Four quarter turns of any shape stay on known shapes, keep the
 * cell count and color, and end on the starting shape and cells. Cells are x, y pairs shifted so
 * the smallest x and y become 0, and an unknown shape name throws.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShapesTest {

    @Test
    public void fourRotationsGiveBackEveryShape() {
        for (int s = 0; s < Shapes.ALL.length; s++) {
            Piece p = Shapes.make(s, 2), r = p;
            for (int k = 0; k < 4; k++) {
                r = r.rotated();
                // Each rotation must map to a known shape index, never -1. The shape's name is
                // shown if it fails.
                assertNotEquals(Shapes.ALL[s].name, -1, r.shape);
                assertEquals(p.size(), r.size());
                assertEquals(2, r.color);
            }
            assertEquals(s, r.shape);
            assertArrayEquals(p.rawCells(), r.rawCells());
        }
    }

    @Test
    public void barRotatesAndFromCellsNormalizes() {
        Piece bar = Shapes.make(Shapes.indexByName("i3h"), 1).rotated();
        assertEquals(Shapes.indexByName("i3v"), bar.shape);
        // The vertical bar's cells are (0,0), (0,1) and (0,2), making it 1 wide and 3 tall.
        assertArrayEquals(new int[]{0, 0, 0, 1, 0, 2}, bar.rawCells());
        assertEquals(1, bar.width);
        assertEquals(3, bar.height);
        // The cells (4,6), (3,5) and (4,5) are shifted by the smallest x, 3, and the smallest y,
        // 5. That gives (1,1), (0,0) and (1,0), which is c2.
        Piece p = Shapes.fromCells(new int[]{4, 6, 3, 5, 4, 5}, 3);
        assertEquals(Shapes.indexByName("c2"), p.shape);
        assertArrayEquals(new int[]{0, 0, 1, 0, 1, 1}, p.rawCells());
        assertThrows(IllegalArgumentException.class, () -> Shapes.indexByName("nope"));
    }
}
