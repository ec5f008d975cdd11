package com.welrevik.gemgrid.core;

import java.util.Arrays;

/**
 * A piece is a shape plus a colour.
 *
 * <p>Cells are stored relative to the shape's top-left corner, so placement is pure
 * translation and rotation is a local operation.</p>
 */
public final class Piece {

    public final int shape;   // index into Shapes.ALL
    public final int color;
    public final int width;
    public final int height;

    /**
     * Coordinates start at 0 on each axis, so width and height are the maximum coordinate plus
     * one.
     */
    private final int[] cells; // x0,y0,x1,y1,... on the shape's bounding box

    Piece(int shape, int color, int[] cells) {
        this.shape = shape;
        this.color = color;
        this.cells = cells;
        int w = 0, h = 0;
        for (int i = 0; i < cells.length; i += 2) {
            w = Math.max(w, cells[i] + 1);
            h = Math.max(h, cells[i + 1] + 1);
        }
        this.width = w;
        this.height = h;
    }

    public int size() { return cells.length / 2; }
    public int cellX(int i) { return cells[2 * i]; }
    public int cellY(int i) { return cells[2 * i + 1]; }

    /**
     * Shares the cells array. No method writes to it.
     */
    public Piece withColor(int c) { return new Piece(shape, c, cells); }

    /** 90° clockwise rotation. */
    public Piece rotated() {
        int[] r = new int[cells.length];
        for (int i = 0; i < cells.length; i += 2) {
            // (x, y) becomes (height-1-y, x). A 3×1 bar (0,0),(1,0),(2,0) becomes
            // (0,0),(0,1),(0,2).
            r[i] = height - 1 - cells[i + 1];
            r[i + 1] = cells[i];
        }
        return new Piece(Shapes.indexOf(r), color, Shapes.normalize(r));
    }

    /**
     * Returns a copy so that the stored cells stay unchanged.
     */
    int[] rawCells() { return cells.clone(); }

    @Override
    public String toString() { return "Piece{shape=" + shape + ", color=" + color + ", cells=" + Arrays.toString(cells) + '}'; }
}
