/*
 * Per-type resource counts and per-resource flag bytes that ResourceLoader reads.
 */
package com.ixvovio.game;

public class ResourceConfig {
    public static int[] resourceCounts = {
        0,
        1,
    };

    public static byte[] resourceFlags = {
        0x06,
    };
}
