/*
 * Holds a coordinate pair, an EffectSlot, four child nodes and two bytes.
 */
package com.ixvovio.game;

public final class Node {
    public int[] coords = new int[2];
    public EffectSlot segment;
    public Node[] children = new Node[4];
    public byte flags;
    public byte kind;
}
