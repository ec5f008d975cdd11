package com.welrevik.gemgrid.core;

// This file holds the game’s pseudo-random number generator.
//
// Some parts of the game should feel random, but the same seed should still behave the same way.
// This class provides controlled randomness that can be repeated from a seed.
//
// How it works:
// It uses xorshift64* math, a fast deterministic random formula.
//
// Important detail:
// Saving the RNG state is important. Without it, a restored generator would continue with a different random future.
public final class Rng {

    private long state;

    public Rng(long seed) {
        // Xorshift keeps a zero state at zero forever, so seed 0 is replaced by a fixed nonzero
        // value.
        state = seed == 0 ? 0x9E3779B97F4A7C15L : seed;
        // Warm up so nearby seeds diverge.
        for (int i = 0; i < 4; i++) next();
    }

    /** Current internal state, exposed so it can be saved. */
    public long state() { return state; }

    /** Restore an RNG from a saved state without re-warming (keeps replays exact). */
    public static Rng fromState(long persisted) {
        // The seed 1 and its warm-up are thrown away; the saved state is used unchanged.
        Rng r = new Rng(1);
        r.state = persisted;
        return r;
    }

    private long next() {
        long x = state;
        x ^= x >>> 12;
        x ^= x << 25;
        x ^= x >>> 27;
        state = x;
        return x * 2685821657736338717L;
    }

    /** Uniform int in [0, bound). */
    public int nextInt(int bound) {
        // Shifting by 33 keeps 31 bits, so the result is never negative; bound must be positive,
        // since 0 throws ArithmeticException.
        return (int) ((next() >>> 33) % bound);
    }

    /** True with the given percent chance (0..100). */
    public boolean percent(int pct) {
        return nextInt(100) < pct;
    }
}
