/*
 * Subclass of the isullib2 generator that fixes its preseed to PRESEED, so callers supply only the
 * seed.
 */
package br.com.cyrorel.lib.util;

/**
 * The token generator of isullib2 with the preseed the API shares.
 */
public class ISulRandom extends br.com.cyrorel.isullib2.util.ISulRandom {

    public static final long PRESEED = 6364136223846793005L;

    public ISulRandom(long seed) {
        super(PRESEED, seed);
    }
}
