package com.ixvovio.game;

/**
 * A boxer's fight script and the bout data read for it (the canvas calls it Animation): the
 * sequences of moves the opponent plays, the per-bout time limits, and the level record that
 * GameCanvas.loadLevelData fills.
 */
final class Animation {
    // One row per sequence: [0] and [1] unused, [2] the step being played, then the move ids.
    byte[][] sequences;
    // Sequence played for each reaction or event: 3 idle, 5 + round the result.
    byte[] sequenceIds;
    int current;
    boolean finished;
    // Round time per circuit (mode 0) and per bout (other modes), in seconds.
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
