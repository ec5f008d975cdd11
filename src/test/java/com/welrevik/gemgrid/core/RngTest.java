/*
 * Tests Rng: the same seed gives the same sequence and a different seed changes it. A generator
 * rebuilt from state() continues exactly where the old one left off. Seed 0 still gives varied
 * values within range.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class RngTest {

    @Test
    public void sameSeedSameSequenceAndStateContinuesExactly() {
        // Seed c is only one away from a, yet it must still produce a different sequence within 50
        // draws.
        Rng a = new Rng(12345), b = new Rng(12345), c = new Rng(12346);
        boolean differs = false;
        for (int i = 0; i < 50; i++) {
            int v = a.nextInt(1000);
            assertEquals(v, b.nextInt(1000));
            differs |= v != c.nextInt(1000);
        }
        assertTrue(differs);
        // This is built mid-sequence, after 50 draws from a, so the next 50 must match a.
        Rng r = Rng.fromState(a.state());
        for (int i = 0; i < 50; i++) assertEquals(a.nextInt(1 << 30), r.nextInt(1 << 30));
    }

    @Test
    public void seedZeroWorksAndValuesStayInRange() {
        Rng z = new Rng(0);
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < 2000; i++) {
            // In 2000 draws from seed 0, every result must lie in 0 to 6, and all seven values
            // must appear.
            int v = z.nextInt(7);
            assertTrue(v >= 0 && v < 7);
            seen.add(v);
            // The bound 1 always gives 0. percent(0) is never true and percent(100) is always
            // true.
            assertEquals(0, z.nextInt(1));
            assertFalse(z.percent(0));
            assertTrue(z.percent(100));
        }
        assertEquals(7, seen.size());
    }
}
