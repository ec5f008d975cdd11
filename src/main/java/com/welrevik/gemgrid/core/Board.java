package com.welrevik.gemgrid.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A square grid. A cell is empty, or holds a {@code color}, possibly behind one or more layers of
 * ice, possibly carrying a gem. Stone is a filled cell whose colour is {@link #STONE}.
 */
public final class Board {

    public static final int EMPTY = -1;
    /** Colour value of a stone block. */
    public static final int STONE = 99;

    public final int size;
    /**
     * Cells are stored row-major at index size * y + x, in all three arrays.
     */
    final int[] color;
    final int[] ice;
    final boolean[] gem;

    public Board(int size) {
        this.size = size;
        color = new int[size * size];
        ice = new int[size * size];
        gem = new boolean[size * size];
        // EMPTY is -1, so without this fill every cell would read as colour 0.
        Arrays.fill(color, EMPTY);
    }

    /**
     * Deep copy of all three arrays, so a copy can be changed without touching this board.
     */
    public Board copy() {
        Board b = new Board(size);
        System.arraycopy(color, 0, b.color, 0, color.length);
        System.arraycopy(ice, 0, b.ice, 0, ice.length);
        System.arraycopy(gem, 0, b.gem, 0, gem.length);
        return b;
    }

    /**
     * There is no bounds check: an x past the edge reads the next row. Callers check inside() or
     * the piece bounds first.
     */
    public int color(int x, int y) { return color[size * y + x]; }
    public int ice(int x, int y) { return ice[size * y + x]; }
    public boolean gem(int x, int y) { return gem[size * y + x]; }
    public boolean filled(int x, int y) { return color[size * y + x] != EMPTY; }

    public void set(int x, int y, int c) { color[size * y + x] = c; }
    public void setIce(int x, int y, int layers) { ice[size * y + x] = layers; }
    public void setGem(int x, int y, boolean g) { gem[size * y + x] = g; }

    public boolean inside(int x, int y) { return x >= 0 && y >= 0 && x < size && y < size; }

    public int filledCount() {
        int n = 0;
        for (int c : color) if (c != EMPTY) n++;
        return n;
    }

    public boolean isEmpty() { return filledCount() == 0; }

    /** Count of gems, ice layers and stones — for goals and the level generator. */
    public int count(boolean gems, boolean ices, boolean stones) {
        int n = 0;
        for (int i = 0; i < color.length; i++) {
            if (gems && gem[i]) n++;
            if (ices) n += ice[i];
            if (stones && color[i] == STONE) n++;
        }
        return n;
    }

    // ── Placement ────────────────────────────────────────────────────────────

    public boolean canPlace(Piece p, int originX, int originY) {
        if (originX < 0 || originY < 0) return false;
        // Piece cells lie in 0..width-1 and 0..height-1, so after this check every filled() call
        // below is on the board.
        if (originX + p.width > size || originY + p.height > size) return false;
        for (int i = 0; i < p.size(); i++) {
            if (filled(originX + p.cellX(i), originY + p.cellY(i))) return false;
        }
        return true;
    }

    public boolean fitsAnywhere(Piece p) {
        // Only origins whose bounding box fits are tried.
        for (int y = 0; y + p.height <= size; y++)
            for (int x = 0; x + p.width <= size; x++)
                if (canPlace(p, x, y)) return true;
        return false;
    }

    /** Lines that would complete if {@code p} were dropped at the given origin. */
    public List<Integer> linesAfter(Piece p, int originX, int originY) {
        // Works on a copy and does not check canPlace; the caller makes sure the piece fits at
        // this origin.
        Board b = copy();
        for (int i = 0; i < p.size(); i++)
            b.set(originX + p.cellX(i), originY + p.cellY(i), p.color);
        return b.fullLines();
    }

    /**
     * Rows (0..size-1) and columns (size..2size-1) that are currently completely filled.
     * Ice and gems do not block — they break when a line through them clears.
     */
    public List<Integer> fullLines() {
        // Line ids: row y is y, column x is size + x. For size 8, column 3 is 11. A cell where a
        // full row and a full column cross lies in both.
        ArrayList<Integer> lines = new ArrayList<>();
        for (int y = 0; y < size; y++) {
            boolean full = true;
            for (int x = 0; x < size && full; x++) full = filled(x, y);
            if (full) lines.add(y);
        }
        for (int x = 0; x < size; x++) {
            boolean full = true;
            for (int y = 0; y < size && full; y++) full = filled(x, y);
            if (full) lines.add(size + x);
        }
        return lines;
    }
}
