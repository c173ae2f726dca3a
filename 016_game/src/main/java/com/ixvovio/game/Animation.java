package com.ixvovio.game;

/**
 * A boxer's fight script and the bout data read for it (the canvas calls it Animation): the
 * sequences of moves the opponent plays, the knock-down counts' stars, and the level record that
 * GameCanvas.loadLevelData fills.
 */
final class Animation {
    // One row per sequence: [0] and [1] unused, [2] the step being played, then the move ids.
    byte[][] sequences;
    // Sequence played for each reaction or event: 3 idle, 5 + round the result.
    byte[] sequenceIds;
    int current;
    boolean finished;
    // Stars in a knock-down's count, by knock-down number - 1: the player's count against this
    // boxer, and ([k][0]) this boxer's own.
    int[] timeLimits;
    int[][] timeLimitTable;
    // Level record read by GameCanvas.loadLevelData.
    byte[][] records;
    int recordIndex;
    byte[] slots = new byte[8];
    int interval;
    int duration;
    byte mode;
    byte variant;
    String name;
    byte[] animData = new byte[6];
    byte[][] animPairs = new byte[6][2];
}
