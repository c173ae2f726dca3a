/*
 * Plain data node holding a two-int extent, a Tile payload, four child slots, and level and flags
 * bytes.
 */
package com.ixvovio.game;

public final class QuadNode {

    public int extent[] = {
        0, 0
    };
    public Tile payload;
    public QuadNode children[] = {
        null, null, null, null
    };
    public byte level;
    public byte flags;
    public QuadNode() {
    }

}
