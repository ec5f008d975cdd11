/*
 * Loads the sprites for one board theme as bitmaps, picking each theme-specific resource by the
 * same index from parallel tables and adding sprites shared by every theme. The constructor clamps
 * the index to the rows of BLOCKS, so SOCKET, BOARD and BACKGROUND need at least as many entries
 * in the same order. Renderers then look up a block bitmap or an effect color by color index, with
 * a fixed fallback for colors outside the range.
 */
package com.welrevik.gemgrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.config.GameConfig;

/** Block, socket and board sprites for each selectable board theme. */
public final class Theme {

    /**
     * Rows are themes and columns are block colors; the constructor reads the first
     * GameConfig.COLORS entries of the chosen row, so each row needs at least that many.
     */
    private static final int[][] BLOCKS = {
        { R.drawable.block_jewel_0, R.drawable.block_jewel_1, R.drawable.block_jewel_2,
          R.drawable.block_jewel_3, R.drawable.block_jewel_4, R.drawable.block_jewel_5,
          R.drawable.block_jewel_6 },
        { R.drawable.block_wood_0, R.drawable.block_wood_1, R.drawable.block_wood_2,
          R.drawable.block_wood_3, R.drawable.block_wood_4, R.drawable.block_wood_5,
          R.drawable.block_wood_6 },
        { R.drawable.block_neon_0, R.drawable.block_neon_1, R.drawable.block_neon_2,
          R.drawable.block_neon_3, R.drawable.block_neon_4, R.drawable.block_neon_5,
          R.drawable.block_neon_6 },
        { R.drawable.block_ice_0, R.drawable.block_ice_1, R.drawable.block_ice_2,
          R.drawable.block_ice_3, R.drawable.block_ice_4, R.drawable.block_ice_5,
          R.drawable.block_ice_6 },
    };

    private static final int[] SOCKET = {
        R.drawable.socket_jewel, R.drawable.socket_wood, R.drawable.socket_neon, R.drawable.socket_ice,
    };

    private static final int[] BOARD = {
        R.drawable.board_jewel, R.drawable.board_wood, R.drawable.board_neon, R.drawable.board_ice,
    };

    /**
     * Holds resource ids, not bitmaps; the constructor keeps only the id for the chosen theme.
     */
    public static final int[] BACKGROUND = {
        R.drawable.bg_game_jewel, R.drawable.bg_game_wood,
        R.drawable.bg_game_neon, R.drawable.bg_game_ice,
    };

    /** Effect color for each block color. */
    public static final int[] TINT = {
        0xFFFF4A5A, 0xFFFF9A2E, 0xFFFFE04A, 0xFF4CE070,
        0xFF3ADCFF, 0xFF4A7BFF, 0xFFC45CFF,
    };

    public final Bitmap[] blocks = new Bitmap[GameConfig.COLORS];
    public final Bitmap socket;
    public final Bitmap board;
    public final Bitmap shelf;
    public final int background;
    public final Bitmap stone;
    public final Bitmap gem;
    public final Bitmap ice1;
    public final Bitmap ice2;

    public Theme(Context c, int theme) {
        // Out-of-range themes fall back to the nearest valid one: -1 gives row 0, and 9 gives the
        // last row.
        theme = Math.max(0, Math.min(BLOCKS.length - 1, theme));
        for (int i = 0; i < blocks.length; i++) blocks[i] = load(c, BLOCKS[theme][i]);
        socket = load(c, SOCKET[theme]);
        board = load(c, BOARD[theme]);
        shelf = load(c, R.drawable.tray_shelf);
        background = BACKGROUND[theme];
        stone = load(c, R.drawable.block_stone);
        gem = load(c, R.drawable.ic_gem);
        ice1 = load(c, R.drawable.ice_1);
        ice2 = load(c, R.drawable.ice_2);
    }

    private static Bitmap load(Context c, int res) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes at the resource's pixel size without density scaling.
        o.inScaled = false;
        return BitmapFactory.decodeResource(c.getResources(), res, o);
    }

    public Bitmap block(int color) {
        // Any color outside the loaded range, such as a negative value, draws the stone sprite.
        return color >= 0 && color < blocks.length ? blocks[color] : stone;
    }

    public static int tint(int color) {
        // Colors outside the table get a fixed fallback tint, mirroring block's fallback to stone.
        return color >= 0 && color < TINT.length ? TINT[color] : 0xFFB0A8C0;
    }
}
