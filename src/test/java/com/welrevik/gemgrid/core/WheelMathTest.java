/*
 * Checks that WheelMath.travel, from any start angle, lands in the chosen slice after at least 5
 * and under 6 full turns. The start angles include negative ones and ones past 360. sliceAt must
 * agree with where the travel lands.
 */
package com.welrevik.gemgrid.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class WheelMathTest {

    @Test
    public void travelLandsOnStopWithinTurnsFromAnyStart() {
        int n = 8;
        // With 8 slices, each slice is 45 degrees wide.
        float w = 360f / n;
        float[] starts = {0, 10, 359.9f, -725.5f, 1234.25f};
        // The jitter stays within 0.45 of a slice either way, so the landing point can move off
        // the slice centre without reaching the next slice.
        float[] jitters = {0, 0.45f * w, -0.45f * w};
        for (float r0 : starts)
            for (int stop = 0; stop < n; stop++)
                for (float j : jitters) {
                    float t = WheelMath.travel(r0, stop, n, 5, j);
                    String at = r0 + "/" + stop + "/" + j;
                    assertEquals(at, stop, WheelMath.sliceAt(r0 + t, n));
                    assertTrue(at, t >= 5 * 360f && t < 6 * 360f);
                }
    }
}
