package com.welrevik.gemgrid.core;

/**
 * Wheel rotation math. Slice {@code i} (w = 360/count) sits at the top marker
 * when the rotation {@code R == -i*w (mod 360)}.
 */
public final class WheelMath {

    private WheelMath() {}

    /** Non-negative travel from R0 to the target angle of slice {@code stop}, plus full turns. */
    public static float travel(float r0, int stop, int sliceCount, int fullTurns, float jitter) {
        final float w = 360f / sliceCount;
        float r0n = norm(r0);
        // Target residue: angle where slice `stop` sits at the top marker.
        float tNorm = norm(-stop * w + jitter);
        // Example with 8 slices (w = 45), r0 = 10, stop = 2: the target is 270, so delta is 260.
        // The total stays within [fullTurns*360, fullTurns*360 + 360).
        float delta = norm(tNorm - r0n); // ∈ [0, 360)
        return fullTurns * 360f + delta;
    }

    /** Slice whose center is nearest the top marker at rotation {@code r}. */
    public static int sliceAt(float r, int sliceCount) {
        final float w = 360f / sliceCount;
        // Rounding near 360 gives sliceCount, and the modulo wraps it to 0. For example, r = 10
        // with 8 slices gives 350/45 ≈ 7.8, which rounds to 8 and becomes 0.
        return Math.round(norm(-r) / w) % sliceCount;
    }

    private static float norm(float a) {
        // Java % keeps the sign of the dividend, so adding 360 and taking the modulo again puts
        // the result in [0, 360).
        return (a % 360f + 360f) % 360f;
    }
}
