package com.ixvovio.game;

/**
 * Static lookup tables and constants for the game.
 *
 */
public interface GameTables {
    // ---- Resource tables ----

    /** Number of resources per type for each resource category. */
    int[] resourceCounts = {0, 55, 0, 0, 0, 0, 0};

    /**
     * Per-resource flags (bitmask). Bits:
     * <pre>
     *   0x01 — loaded from a record store rather than a bundled file
     *   0x02 — external (bundled resource file)
     *   0x04 — preloaded at startup
     *   0x08 — loaded into memory
     *   0x10 — record store already holds the data
     *   0x20 — raw format (kept as plain bytes after loading)
     * </pre>
     */
    byte[] resourceFlags = {
        0, 2, 2, 2, 2, 2, 0, 0, 0, 2, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2,
        2, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 0,
        0, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0, 2, 2, 2, 2
    };

    // ---- Localization strings ----

    String[] soundToggleLabels = {"On", "Off"};
    /**
     * Each label pair lists the two states of one option; index 0 and 1 select between them.
     */
    String[] controlModeLabels = {"Dir. Control", "Real Control"};
    String[] cameraModeLabels = {"Active Camera", "Passive Camera"};
    /**
     * Entry i here and entry i in offOptionLabels name the same option, so both arrays must keep
     * the same order and length.
     */
    String[] onOptionLabels = {"Sound On", "Dir. Control", "Lane Change On", "Active Camera", "Traction On"};
    String[] offOptionLabels = {"Sound Off", "Real Control", "Lane Change Off", "Passive Camera", "Traction Off"};
    String[] mainMenuItems = {"Undercover", "Driving Games", "High Scores", "Options", "How to Play", "About"};
    String[] continueMenuItems = {"Continue Game", "New Game"};
    String[] pauseMenuItems = {"Return to game", "Show Mission", "Quick Guide", "Options", "Exit to menu"};
    String[] exitMenuItems = {"Return to game", "Exit game"};
    /**
     * A plain literal, so the warning is fixed text and is not built from any measured free
     * memory.
     */
    String memoryWarning = "High score requires 5k minimum of memory.";

    // ---- Level configuration ----

    int[] levelNumbers = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Parallel to levelNumbers; both hold twelve entries and must stay the same length.
     */
    int[] levelRepeats = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Index 10 holds a placeholder key rather than display text and is shown as written.
     */
    String[] warningTexts = {
        "Careful Tanner!",
        "Careful Tanner!",
        "Hurry up!",
        "Slow down!",
        "Faster!",
        "Too close!",
        "Too far!",
        "Blocked!",
        "Stay in car!",
        "Too fast!",
        "@loc.warnText10",
        "Walk!"
    };

    // ---- Cheat code descriptions ----

    String[] cheatDescriptions = {
        "All weapons\nPS2: L1, L2, Square, Circle, R1, R2, R2\nXBOX: L, L, X, Y, Y, R, R",
        "Infinite ammo\nPS2: L1, L2, R1, R2, Square, Circle, Square\nXBOX: L, L, R, R, X, Y, Y",
        "Invincibility\nPS2: Square, Circle, L1, R1, L2, R2, R2\nXBOX: X, Y, L, R, L, R, R",
        "Immunity\nPS2: Square, Circle, L1, L2, R1, R2, Square\nXBOX: X, Y, L, L, R, R, Y",
        "Unlock all Cities\nPS2: Square, Circle, Circle, R1, R2, L1, L1\nXBOX: X, Y, X, Y, R, L, R",
        "Unlock all Missions\nPS2: R1, R1, L1, L2, Square, Square, Circle\nXBOX: X, X, Y, Y, R, R, L",
        "Unlock all Missions\nPS2: R1, R1, L1, L2, Square, Square, Circle\nXBOX: X, X, Y, Y, R, R, L"
    };
}
