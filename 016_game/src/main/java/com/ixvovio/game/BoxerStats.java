package com.ixvovio.game;

/**
 * A boxer's ratings: attributes[knock-down - 1] = {power, the chance in % per number of its count
 * to clear a star}.
 */
final class BoxerStats {
    short rating;
    int[][] attributes;
}
