/*
 * Produces repeatable values by multiplying a seed by a fixed factor over and over.
 */
package br.com.cyrorel.isullib2.util;

public class ISulRandom {
    private final long preseed;
    private final long seed;
    private long next = 0;

    public ISulRandom(long preseed, long seed) {
        this.preseed = preseed;
        this.seed = seed;
    }

    private long next() {
        next *= preseed;
        return next;
    }

    /**
     * Each call restarts from seed and multiplies interactions + 1 times. For example, preseed 3,
     * seed 2 and interactions 1 go 2→6→18; products wrap on long overflow.
     */
    public long get(int interactions) {
        next = this.seed;

        for (int i = 0; i < interactions; ++i)
            next();

        return Math.abs(next());
    }
}
