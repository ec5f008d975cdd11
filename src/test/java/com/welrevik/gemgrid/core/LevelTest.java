/*
 * Checks that levels are built the same way from the same adventure number or daily day number.
 * Across 200 adventure levels and 60 daily days, every level must have at least one goal, a start
 * board with no full line and at most 28 filled cells, and star thresholds above the score target.
 * When the score target is 0, the gem, ice and stone targets must match what the start board
 * holds. The first three adventure levels are pure score levels on an empty board.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class LevelTest {

    @Test
    public void sameNumberOrDayGivesSameLevel() {
        // Two separate calls with the same number must agree on every array, not merely refer to
        // the same objects.
        Level a = Level.adventure(57), b = Level.adventure(57);
        assertArrayEquals(a.start.color, b.start.color);
        assertArrayEquals(a.start.ice, b.start.ice);
        assertArrayEquals(a.start.gem, b.start.gem);
        assertArrayEquals(a.targets, b.targets);
        assertEquals(a.star3, b.star3);
        assertArrayEquals(Level.daily(20000).start.color, Level.daily(20000).start.color);
        assertArrayEquals(Level.daily(20000).targets, Level.daily(20000).targets);
    }

    @Test
    public void everyLevelHasAGoalNoFullLineAndOrderedStars() {
        for (int i = 1; i <= 260; i++) {
            // Levels 201 to 260 become daily days 20201 to 20260.
            Level lv = i <= 200 ? Level.adventure(i) : Level.daily(20000 + i);
            String at = "level " + i;
            assertTrue(at, Arrays.stream(lv.targets).anyMatch(t -> t > 0));
            assertTrue(at, lv.start.fullLines().isEmpty());
            assertTrue(at, lv.start.filledCount() <= 28);
            // The order must hold even when the score target is 0.
            assertTrue(at, lv.targets[Level.GOAL_SCORE] < lv.star2 && lv.star2 < lv.star3);
            // each goal asks exactly what the start board holds
            if (lv.targets[Level.GOAL_SCORE] == 0) {
                assertEquals(at, lv.start.count(true, false, false), lv.targets[Level.GOAL_GEMS]);
                assertEquals(at, lv.start.count(false, true, false), lv.targets[Level.GOAL_ICE]);
                assertEquals(at, lv.start.count(false, false, true), lv.targets[Level.GOAL_STONES]);
            }
            // The first three levels ask for score only and start with no gems, ice or stones.
            if (i <= 3) {
                assertTrue(at, lv.hasGoal(Level.GOAL_SCORE));
                assertEquals(at, 0, lv.start.count(true, true, true));
            }
        }
    }
}
