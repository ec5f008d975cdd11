package com.welrevik.gemgrid.ui;

import com.welrevik.gemgrid.core.Board;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Piece;

/** Plays a GameActivity through real touches on its GameView. */
final class Play {

    private Play() {}

    static Game game(GameActivity a) { return Screens.get(a, "game"); }

    static GameView view(GameActivity a) { return Screens.get(a, "view"); }

    private static float f(GameView v, String field) { return Screens.<Float>get(v, field); }

    /** Drags tray piece {@code slot} so that its origin lands on board cell (x, y). */
    static void place(GameActivity a, int slot, int x, int y) {
        GameView v = view(a);
        Piece p = game(a).tray(slot);
        float cell = f(v, "cell");
        float fromX = v.getWidth() / 3f * (slot + 0.5f);
        float fromY = f(v, "trayTop") + f(v, "trayHeight") / 2f;
        // The dragged piece's box is centred on the finger and one cell above it.
        float toX = f(v, "boardX") + (x + p.width / 2f) * cell;
        float toY = f(v, "boardY") + (y + p.height + 1) * cell;
        Screens.drag(v, fromX, fromY, toX, toY);
    }

    /** Taps board cell (x, y). */
    static void tapCell(GameActivity a, int x, int y) {
        GameView v = view(a);
        float cell = f(v, "cell");
        Screens.tap(v, f(v, "boardX") + (x + 0.5f) * cell, f(v, "boardY") + (y + 0.5f) * cell);
    }

    /** Fills board row {@code y} except the cells piece p covers when its origin is at (ox, oy). */
    static void fillRowAround(Board b, int y, Piece p, int ox, int oy) {
        for (int x = 0; x < b.size; x++) b.set(x, y, 0);
        for (int i = 0; i < p.size(); i++)
            if (oy + p.cellY(i) == y) b.set(ox + p.cellX(i), y, Board.EMPTY);
    }
}
