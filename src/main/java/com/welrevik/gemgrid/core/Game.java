/*
 * Runs one match: it keeps the board, the three-slot tray, the score, the streak, per-goal
 * progress and a one-step undo snapshot. place() drops a tray piece, clearLines() and hitCell()
 * clear full rows and columns, scoring follows, the tray is redealt once empty, and finishMove()
 * decides between won, stuck and playing on. The boosters, revive() and tick() change the same
 * state outside normal moves and then reuse hitCell() and finishMove(). toJson() and fromJson()
 * save and restore all of this, including the random generator's state, so later deals resume from
 * where the save left off.
 */
package com.welrevik.gemgrid.core;

import com.welrevik.gemgrid.config.GameConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rules engine of one match. It owns the board, the tray and the score.
 */
public final class Game {

    /**
     * Of these modes, only TIME_RUSH changes behaviour in this class: it sets the starting clock,
     * grants time per cleared line and makes tick() count down.
     */
    public static final int CLASSIC = 0;
    public static final int ADVENTURE = 1;
    public static final int DAILY = 2;
    public static final int TIME_RUSH = 3;

    /**
     * Indexed by the Level.GOAL_* constants; hitCell() raises the gems, ice and stones slots,
     * while the score slot stays unused because progress() answers it from score.
     */
    private final int[] progress = new int[4];

    public final int mode;
    public final Level level;

    private Board board;
    private Piece[] tray;
    private Rng rng;
    private PieceGenerator gen;

    private int score;
    private int streak;
    private int moves;
    private int revivesUsed;
    private boolean over;
    private boolean won;
    private boolean timeUp;
    private float timeLeft;

    /**
     * State from just before the last place or booster; only one step back is kept, and refresh(),
     * revive() and undo() itself set it to null.
     */
    private Snapshot undo;

    public Game(int mode, Level level, long seed) {
        this.mode = mode;
        this.level = level;
        // The level's start board is copied so that playing never changes the Level object, which
        // can be reused.
        this.board = level != null ? level.start.copy() : new Board(GameConfig.BOARD_SIZE);
        this.rng = new Rng(seed);
        this.gen = new PieceGenerator(rng);
        this.timeLeft = mode == TIME_RUSH ? GameConfig.TIME_RUSH_START_SECONDS : 0;
        this.tray = gen.deal(board, 0);
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public Board board() { return board; }
    public Piece tray(int slot) { return tray[slot]; }
    public int score() { return score; }
    public int streak() { return streak; }
    public int moves() { return moves; }
    public boolean isOver() { return over; }
    public boolean isWon() { return won; }
    public float timeLeft() { return timeLeft; }

    public int progress(int goal) {
        return goal == Level.GOAL_SCORE ? score : progress[goal];
    }

    public boolean canUndo() { return undo != null && !over; }

    /**
     * Revival applies only to a loss by a stuck board, never to a win or to a Time Rush timeout.
     */
    public boolean canRevive() { return over && !won && !timeUp && revivesUsed < GameConfig.MAX_REVIVES; }

    public int stars() {
        if (!won || level == null) return 0;
        // Any win earns at least one star; for example, a score of at least star2 but below star3
        // gives 2.
        return score >= level.star3 ? 3 : score >= level.star2 ? 2 : 1;
    }

    // ── Actions ──────────────────────────────────────────────────────────────

    public boolean canPlace(int slot, int x, int y) {
        // Board.canPlace also rejects origins that would push the piece past the edge, so callers
        // may pass any coordinates.
        return !over && tray[slot] != null && board.canPlace(tray[slot], x, y);
    }

    /** Place tray piece {@code slot} with its origin cell at (x, y). Returns the result. */
    public MoveResult place(int slot, int x, int y) {
        if (!canPlace(slot, x, y)) return null;
        // The snapshot is taken after validation, so a rejected move leaves the previous undo
        // intact.
        undo = new Snapshot(this);

        Piece p = tray[slot];
        for (int i = 0; i < p.size(); i++)
            board.set(x + p.cellX(i), y + p.cellY(i), p.color);
        tray[slot] = null;
        moves++;

        MoveResult r = new MoveResult();
        r.placedX = x;
        r.placedY = y;
        r.points = p.size() * GameConfig.SCORE_PER_CELL;

        clearLines(r);

        if (r.combo > 0) {
            streak++;
            // Combos longer than the table reuse its last multiplier.
            int mult = GameConfig.COMBO_MULTIPLIER[Math.min(r.combo, GameConfig.COMBO_MULTIPLIER.length - 1)];
            // Streak bonus example: on the third clearing move in a row with two lines, (3 - 1) *
            // 50 * 2 / 5 = 40; the first clearing move gets no bonus.
            r.points += r.combo * GameConfig.SCORE_PER_LINE * mult
                      + (streak - 1) * 50 * r.combo / 5;
            // Checked after clearLines() has emptied cells; a cell that only lost an ice layer
            // stays filled, so the bonus requires all ice to be gone.
            if (board.isEmpty()) {
                r.boardCleared = true;
                r.points += GameConfig.SCORE_BOARD_CLEAR;
            }
            if (mode == TIME_RUSH) timeLeft += r.combo * GameConfig.TIME_RUSH_SECONDS_PER_LINE;
        } else {
            streak = 0;
        }
        r.streak = streak;

        score += r.points;

        boolean empty = true;
        for (Piece t : tray) empty &= t == null;
        // Redealing waits until every slot is empty, and it passes the current score, so fair
        // deals grow rarer as the score rises.
        if (empty) {
            tray = gen.deal(board, score);
            r.newTray = true;
        }

        // This runs after any redeal, so the stuck check tests the pieces the player will actually
        // hold.
        finishMove(r);
        return r;
    }

    /** Cells that get hit when rows/columns complete. A gem or ice cell counts once per clear. */
    private void clearLines(MoveResult r) {
        // Line ids run from 0 to n-1 for rows and from n to 2n-1 for columns, as in
        // Board.fullLines().
        List<Integer> lines = board.fullLines();
        r.lines.addAll(lines);
        r.combo = lines.size();
        if (lines.isEmpty()) return;

        // The set removes duplicates, so a cell where a full row crosses a full column is hit only
        // once and loses only one ice layer.
        Set<Integer> cells = new HashSet<>();
        int n = board.size;
        for (int line : lines) {
            for (int k = 0; k < n; k++) {
                cells.add(line < n ? line * n + k : k * n + (line - n));
            }
        }
        for (int index : cells) hitCell(index % n, index / n, r);
    }

    private void hitCell(int x, int y, MoveResult r) {
        // Empty cells are skipped, which lets bomb() and revive() sweep areas that include gaps.
        if (!board.filled(x, y)) return;
        if (board.ice(x, y) > 0) {
            // Ice absorbs the hit: one layer melts and the block stays.
            board.setIce(x, y, board.ice(x, y) - 1);
            r.iceBroken++;
            progress[Level.GOAL_ICE]++;
            r.iceHit.add(new int[]{x, y});
            return;
        }
        int c = board.color(x, y);
        boolean g = board.gem(x, y);
        if (g) {
            r.gemsCollected++;
            progress[Level.GOAL_GEMS]++;
        }
        if (c == Board.STONE) {
            r.stonesBroken++;
            progress[Level.GOAL_STONES]++;
        }
        board.set(x, y, Board.EMPTY);
        // The gem flag is cleared along with the colour so that an emptied cell never keeps a
        // stale gem.
        board.setGem(x, y, false);
        r.cleared.add(new MoveResult.Cleared(x, y, c, g));
    }

    private void finishMove(MoveResult r) {
        // The goals are checked before the stuck test, so a move that meets them wins even if
        // nothing fits afterwards.
        if (level != null && goalsDone()) {
            won = true;
            over = true;
            r.won = true;
            return;
        }
        if (!anyFits()) {
            r.stuck = true;
            over = true;
            return;
        }
        r.stuck = false;
    }

    private boolean goalsDone() {
        for (int g = 0; g < 4; g++) {
            // A target of 0 means that goal type is absent and is skipped.
            if (level.targets[g] > 0 && progress(g) < level.targets[g]) return false;
        }
        return true;
    }

    public boolean anyFits() {
        for (Piece p : tray) if (p != null && board.fitsAnywhere(p)) return true;
        return false;
    }

    // ── Time Rush ────────────────────────────────────────────────────────────

    /** Advance the clock; returns true the moment time runs out. */
    public boolean tick(float seconds) {
        // Outside Time Rush, or once the game has ended, the clock does not move.
        if (mode != TIME_RUSH || over) return false;
        timeLeft -= seconds;
        if (timeLeft <= 0) {
            timeLeft = 0;
            over = true;
            timeUp = true;
            return true;
        }
        return false;
    }

    // ── Boosters ─────────────────────────────────────────────────────────────

    private boolean boosterAllowed() { return !won && !timeUp; }

    /** Smash a single filled cell, ice and all. */
    public MoveResult hammer(int x, int y) {
        if (!boosterAllowed() || !board.inside(x, y) || !board.filled(x, y)) return null;
        undo = new Snapshot(this);
        MoveResult r = new MoveResult();
        // Stripping the ice first makes hitCell() remove the block in a single hit, whatever the
        // number of layers.
        board.setIce(x, y, 0);
        hitCell(x, y, r);
        afterBooster(r);
        return r;
    }

    /** Clear a 3×3 blast centred on (x, y). */
    public MoveResult bomb(int x, int y) {
        // Only the centre has to lie on the board; neighbours off the edge are skipped, and iced
        // cells lose one layer rather than their block.
        if (!boosterAllowed() || !board.inside(x, y)) return null;
        undo = new Snapshot(this);
        MoveResult r = new MoveResult();
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                if (board.inside(x + dx, y + dy)) hitCell(x + dx, y + dy, r);
        afterBooster(r);
        return r;
    }

    /** Rotate a tray piece 90° clockwise, in place. */
    public boolean rotate(int slot) {
        if (!boosterAllowed() || tray[slot] == null) return false;
        // Rotation takes no snapshot and leaves the existing undo unchanged.
        tray[slot] = tray[slot].rotated();
        // A game ended by a stuck board is reopened if the rotated piece now fits.
        if (over && anyFits()) over = false;   // a rotation may free a dead hand
        return true;
    }

    /** Draw a fresh tray (does not clear the board). */
    public void refresh() {
        if (!boosterAllowed()) return;
        // Dropping the snapshot stops undo() from bringing back the tray that was replaced.
        undo = null;
        tray = gen.deal(board, 0);
        over = !anyFits();
    }

    public boolean undo() {
        if (!canUndo()) return false;
        board = undo.board;
        tray = undo.tray;
        score = undo.score;
        streak = undo.streak;
        moves = undo.moves;
        System.arraycopy(undo.progress, 0, progress, 0, progress.length);
        // The generator holds its own Rng reference, so it is rebuilt around the restored Rng;
        // without that it would keep drawing from the old one.
        rng = Rng.fromState(undo.rng);
        gen = new PieceGenerator(rng);
        undo = null;
        return true;
    }

    private void afterBooster(MoveResult r) {
        r.streak = streak;
        // Clearing the flag lets finishMove() judge the board afresh, for example after a bomb has
        // opened space.
        if (over && !won) over = false;
        finishMove(r);
    }

    /** Clear a middle band of the board and carry on — once per game. */
    public MoveResult revive() {
        if (!canRevive()) return null;
        revivesUsed++;
        over = false;
        MoveResult r = new MoveResult();
        int n = board.size;
        // The band covers four rows starting at n/2 - 2; with n = 8 these are rows 2 to 5.
        int top = n / 2 - 2;
        for (int y = top; y < n / 2 + 2; y++)
            for (int x = 0; x < n; x++) {
                board.setIce(x, y, 0);
                hitCell(x, y, r);
            }
        // The redeal passes a score of 0, so it gets the highest fair chance.
        tray = gen.deal(board, 0);
        undo = null;   // there is no undo past a revive
        finishMove(r);
        return r;
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    public String toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("mode", mode).put("score", score).put("streak", streak).put("moves", moves)
             .put("revives", revivesUsed).put("time", timeLeft).put("rng", rng.state())
             .put("level", level == null ? 0 : level.number);
            JSONArray cells = new JSONArray(), ices = new JSONArray(), gems = new JSONArray();
            // The three board arrays are written flat in the same row-major order, index = y *
            // size + x, that fromJson reads back.
            for (int i = 0; i < board.color.length; i++) {
                cells.put(board.color[i]);
                ices.put(board.ice[i]);
                gems.put(board.gem[i] ? 1 : 0);
            }
            o.put("cells", cells).put("ice", ices).put("gem", gems);

            JSONArray t = new JSONArray();
            for (Piece p : tray) {
                // Empty slots are written as JSON null so that each piece keeps its slot position.
                if (p == null) t.put(JSONObject.NULL);
                else {
                    JSONArray c = new JSONArray();
                    for (int v : p.rawCells()) c.put(v);
                    t.put(new JSONObject().put("color", p.color).put("cells", c));
                }
            }
            o.put("tray", t);

            JSONArray pr = new JSONArray();
            for (int v : progress) pr.put(v);
            o.put("progress", pr);
            return o.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static Game fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            int mode = o.getInt("mode");
            int lv = o.optInt("level", 0);
            // The seed is only a placeholder because rng is replaced from the saved state below;
            // the level is regenerated from its number, and a saved 0 loads with no level.
            Game g = new Game(mode, lv > 0 ? Level.adventure(lv) : null, 1L);

            JSONArray cells = o.getJSONArray("cells");
            JSONArray ices = o.getJSONArray("ice");
            JSONArray gems = o.getJSONArray("gem");
            if (cells.length() != g.board.color.length) return null;   // a corrupt file, not a throw
            for (int i = 0; i < cells.length(); i++) {
                g.board.color[i] = cells.getInt(i);
                g.board.ice[i] = ices.getInt(i);
                g.board.gem[i] = gems.getInt(i) == 1;
            }

            JSONArray t = o.getJSONArray("tray");
            // The tray length comes from the save rather than from GameConfig.
            g.tray = new Piece[t.length()];
            for (int i = 0; i < t.length(); i++) {
                if (t.isNull(i)) continue;
                JSONObject p = t.getJSONObject(i);
                JSONArray c = p.getJSONArray("cells");
                int[] raw = new int[c.length()];
                for (int k = 0; k < raw.length; k++) raw[k] = c.getInt(k);
                g.tray[i] = Shapes.fromCells(raw, p.getInt("color"));
            }

            g.score = o.getInt("score");
            g.streak = o.getInt("streak");
            g.moves = o.getInt("moves");
            g.revivesUsed = o.getInt("revives");
            g.timeLeft = (float) o.getDouble("time");
            g.rng = Rng.fromState(o.getLong("rng"));
            g.gen = new PieceGenerator(g.rng);

            JSONArray pr = o.getJSONArray("progress");
            // Copies only as many entries as both the saved array and the progress array hold.
            for (int i = 0; i < pr.length() && i < g.progress.length; i++) g.progress[i] = pr.getInt(i);

            if (!g.anyFits()) return null;   // dead on arrival — treat as no save
            return g;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Board and progress are deep copies; the tray array is cloned but its pieces are shared,
     * which works because rotate() puts a new Piece in the slot instead of changing the old one.
     */
    private static final class Snapshot {
        final Board board;
        final Piece[] tray;
        final int score, streak, moves;
        final int[] progress;
        final long rng;

        Snapshot(Game game) {
            board = game.board.copy();
            tray = game.tray.clone();
            score = game.score;
            streak = game.streak;
            moves = game.moves;
            progress = game.progress.clone();
            rng = game.rng.state();
        }
    }
}
