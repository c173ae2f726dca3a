package com.ixvovio.game;

/** A boxer's ratings: attributes[level] = {power, counter chance in tenths of a percent}. */
final class BoxerStats {
    short rating;
    int[][] attributes;
}
