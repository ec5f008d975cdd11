/*
 * Defines the catalogue of piece shapes from ASCII patterns and converts between shape indices,
 * raw cell coordinates and pieces. Each Shape parses its rows once into flattened x,y pairs, then
 * derives its size and big flag. The position in ALL is the index that the other methods pass
 * around. make copies a catalogue shape's cells into a Piece. fromCells goes the other way: it
 * normalizes arbitrary coordinates and matches them against every catalogue entry.
 */
package com.welrevik.gemgrid.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Shapes {

    public static final class Shape {
        public final String name;
        /** Big piece: 5+ cells, or a footprint of at least 3x3. */
        public final boolean big;
        /** Size in cells. */
        public final int size;
        /** Bag frequency weight; smaller = rarer. */
        public final int weight;
        /**
         * Pairs are stored row by row, left to right, so cell k sits at cells[2k] and cells[2k+1].
         * This is the same y-then-x order that normalize sorts into.
         */
        final int[] cells; // flattened x,y, normalized to origin

        Shape(String name, int weight, String... ascii) {
            this.name = name;
            this.weight = weight;
            List<Integer> list = new ArrayList<>();
            // maxX ends as one past the rightmost '#', which is the pattern's width; ascii.length
            // counts the rows.
            int maxX = 0;
            for (int y = 0; y < ascii.length; y++) {
                for (int x = 0; x < ascii[y].length(); x++) {
                    if (ascii[y].charAt(x) == '#') {
                        list.add(x); list.add(y);
                        maxX = Math.max(maxX, x + 1);
                    }
                }
            }
            cells = new int[list.size()];
            for (int i = 0; i < cells.length; i++) cells[i] = list.get(i);
            size = cells.length / 2;
            // Example: c1 ("##","#.") gives cells {0,0, 1,0, 0,1}, size 3 and width 2, so it is
            // not big. t1 is 3 wide but only 2 rows with 4 cells, so it is also not big. v1 has 5
            // cells and is big.
            big = size >= 5 || (maxX >= 3 && ascii.length >= 3);
        }
    }

    /**
     * Array position is the shape's identity for make, indexByName and indexOf, so reordering
     * entries changes which shape an index means.
     */
    public static final Shape[] ALL = {
        // Tiny
        new Shape("dot",  4, "#"),
        new Shape("i2h",  6, "##"),
        new Shape("i2v",  6, "#", "#"),
        // Lines
        new Shape("i3h",  7, "###"),
        new Shape("i3v",  7, "#", "#", "#"),
        new Shape("i4h",  6, "####"),
        new Shape("i4v",  6, "#", "#", "#", "#"),
        new Shape("i5h",  3, "#####"),
        new Shape("i5v",  3, "#", "#", "#", "#", "#"),
        // Squares
        new Shape("o2",   8, "##", "##"),
        new Shape("o3",   2, "###", "###", "###"),
        // Rectangles
        new Shape("r23",  4, "###", "###"),
        new Shape("r32",  4, "##", "##", "##"),
        // Corners (quarter donut)
        new Shape("c1",   5, "##", "#."),
        new Shape("c2",   5, "##", ".#"),
        new Shape("c3",   5, "#.", "##"),
        new Shape("c4",   5, ".#", "##"),
        // L / J
        new Shape("l1",   3, "#.", "#.", "##"),
        new Shape("l2",   3, "###", "#.."),
        new Shape("l3",   3, "##", ".#", ".#"),
        new Shape("l4",   3, "..#", "###"),
        new Shape("j1",   3, ".#", ".#", "##"),
        new Shape("j2",   3, "#..", "###"),
        new Shape("j3",   3, "##", "#.", "#."),
        new Shape("j4",   3, "###", "..#"),
        // T
        new Shape("t1",   3, "###", ".#."),
        new Shape("t2",   3, ".#", "##", ".#"),
        new Shape("t3",   3, ".#.", "###"),
        new Shape("t4",   3, "#.", "##", "#."),
        // S / Z
        new Shape("s1",   2, ".##", "##."),
        new Shape("s2",   2, "#.", "##", ".#"),
        new Shape("z1",   2, "##.", ".##"),
        new Shape("z2",   2, ".#", "##", "#."),
        // V
        new Shape("v1",   2, "###", "#..", "#.."),
        new Shape("v2",   2, "###", "..#", "..#"),
        new Shape("v3",   2, "#..", "#..", "###"),
        new Shape("v4",   2, "..#", "..#", "###"),
    };

    private Shapes() {}

    /** Create a piece with a specific shape + color. */
    public static Piece make(int shapeIndex, int color) {
        // Cloning gives each piece its own coordinate array, so writing to a piece's cells cannot
        // alter the catalogue entry.
        return new Piece(shapeIndex, color, ALL[shapeIndex].cells.clone());
    }

    public static int indexByName(String name) {
        // Linear search on the exact name; an unknown name throws instead of returning -1.
        for (int i = 0; i < ALL.length; i++) if (ALL[i].name.equals(name)) return i;
        throw new IllegalArgumentException("unknown shape " + name);
    }

    /** Normalize a flattened x,y coordinate list to origin, sorted canonically. */
    static int[] normalize(int[] coords) {
        // Example: {3,5, 2,6, 3,6} has minX 2 and minY 5, which gives {1,0, 0,1, 1,1}. An empty
        // array comes back empty because the loops never run.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        for (int i = 0; i < coords.length; i += 2) {
            minX = Math.min(minX, coords[i]);
            minY = Math.min(minY, coords[i + 1]);
        }
        // The indices are boxed because Arrays.sort only takes a comparator for object arrays.
        Integer[] order = new Integer[coords.length / 2];
        int[] n = new int[coords.length];
        for (int i = 0; i < coords.length; i += 2) {
            n[i] = coords[i] - minX;
            n[i + 1] = coords[i + 1] - minY;
            order[i / 2] = i / 2;
        }
        // Sorts by y first, then x, so the same set of cells listed in any order produces
        // identical output.
        Arrays.sort(order, (a, b) -> {
            if (n[a * 2 + 1] != n[b * 2 + 1]) return n[a * 2 + 1] - n[b * 2 + 1];
            return n[a * 2] - n[b * 2];
        });
        int[] out = new int[coords.length];
        for (int i = 0; i < order.length; i++) {
            out[i * 2] = n[order[i] * 2];
            out[i * 2 + 1] = n[order[i] * 2 + 1];
        }
        return out;
    }

    static int indexOf(int[] cells) {
        int[] n = normalize(cells);
        for (int i = 0; i < ALL.length; i++) {
            // Both sides are normalized, so the same form matches at any offset and in any listing
            // order. The first equal entry wins, and -1 means no catalogue shape has this form.
            if (Arrays.equals(normalize(ALL[i].cells), n)) return i;
        }
        return -1;
    }

    static Piece fromCells(int[] cells, int color) {
        // The piece keeps the normalized cells and carries index -1 when indexOf finds no match.
        int[] n = normalize(cells);
        return new Piece(indexOf(n), color, n);
    }
}
