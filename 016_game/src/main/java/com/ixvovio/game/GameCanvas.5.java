package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the game's shared static state: tables read by loadGame, the per-frame update,
 * state changes and menu status data.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static Image splashImage;
    int lineHeight = 14;
    private GameMIDletPunch midlet;
    private volatile Thread gameThread = null;
    private boolean running;

    private static boolean hidden;
    public static int screenWidth = 0, screenHeight = 0;

    private static int fadeStep = 0;


    private Font font = null;

    int cursor2 = 0;

    private static String leftSoftKey;

    private static String bottomText;
    private static int[][] pointPairs = new int[2][2];
    private static int pageIndex = 2;
    private static int[] slotValues = new int[2];
    private static int pendingAction2;
    private int[] scratchValues = new int[60];


    private static Image backdrop = null;

    private String[] menuItems;

    public boolean drawEnabled = true;


    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private Image buttonImage;

    private Image backgroundImage;

    private String[] helpLines;
    private byte kind;

    private static Random random = null;

    private static String[] labels;

    private static Object[][] resourceCache;

    private static int[] levelIndexes;

    private static InputStream resourceStream;

    private static boolean exiting;

    private static int[] counters;

    private static GameMIDletPunch midlet2;

    private static boolean blank;

    private static int frameDelta;

    private static long startTime;
    public static GameCanvas instance;
    public static short levelTicks;
    public static byte phase;
    private static int savedIndex;
    public static int levelTime;
    public static byte maxReached;
    public static int[][] frameBounds;

    private static int levelCount;

    private static GameMIDletPunch audioController;

    private static Object inputLock;
    private static long lastTickTime;
    private static String statusText;

    private static int previousState;

    public static int gameState;

    private static boolean stateChanged;

    private static int totalTime;

    private static int frameTime;

    public static int keyState;


    public static int heldKeys;

    private static int inputPending;

    private static int levelSnapshot;
    private static boolean paintRequested;
    private static int scrollOffset2;

    private static String playerName;
    private static boolean lastLevelReached;
    private static int cooldown;
    private static int groundY;
    static byte cycleLength, groupCount;
    private static Actor[] sprites;
    private static boolean finished;
    private static int bonusTimer;
    static Actor actorA;
    static int levelTimer;
    static int livesLeft;
    private static short flags;

    static int delay;
    static short levelIndex2;
    static int colIndex;
    static int queuedRow;
    private static byte phase2;
    private static int animTick;
    static byte controlMode;
    static Actor activeCircuit;
    private static byte difficultyLevel;
    private static boolean heroHit;
    private static boolean canJump;
    static short energy;
    private static Actor leftCircuit;
    private static Actor nextFrame;
    private static short leftIconX;
    private static short bonusCount;
    private static int lastP;
    private static int lastScore;
    private static short dirtyFlags;
    private static int distance;
    private static short barLength;
    private static short labelWidth;
    private static short labelTotal;
    private static short barPercent;
    private static byte barScrolls;

    private static short[] barEndFrames;
    private static short[] barSliceFrames;
    private static int continueIndex;
    private static int exitIndex;
    public static byte[] levelStatus;
    public static String[] levelTitles;
    public static byte[] levelVisible;
    public static String[] levelTexts;
    public static byte[] levelPriority;
    public static byte[] helpStates;
    private static String baseTitle;
    private static int lifeTimer;
    static String[] circuitLabels2;
    static short[][] levelData;
    static String[][] circuitLabels;
    private static byte[][][] circuitSlots;
    static short[][] frameIndex2;


    /**
     * Loads arg3 resources with consecutive ids starting at arg2, yielding and reporting progress
     * after each one.
     */
    public static void fillObjects(Object[] arg0, int arg1, int arg2, int arg3) {
        int i = 0;
        int i3 = arg2;
        int i4 = 0;
        int i5 = arg3;
        int i6 = 1;
        Object v2 = null;
        Object[] v0 = null;
        if (v0 == null) {
            v0 = new Object[i5];
        }

        exiting = true;
        while (i4 < i5) {
            GameCanvas.waitWhilePaused();
            if (i4 == i5 - 1) {
                // exiting is cleared just before the last item loads, not after it.
                exiting = false;
            }

            v0[i4] = v2;
            v0[i4] = getResourceBytes(i6, i3);
            i3 += 1;
            Thread.yield();
            GameMIDletPunch.reportLoadStep(i4, i5);
            ++i4;
        }

    }

    /**
     * The resource type is always 5; the first argument is not used.
     */
    private static DataInputStream openDataStream(int i, int i1) {
        int resourceId = i1;
        int lengthType = 5;

        InputStream inputStream = openResourceStream(lengthType, resourceId);
        DataInputStream whatStream = new DataInputStream(inputStream);

        return whatStream;
    }

    public static void openResource(int arg0, int arg1) {
        releaseResource(arg0, arg1);
    }

    // Reads the actor and circuit tables from resource 5, then prepares the game while reporting progress.
    public static void loadGame(GameMIDletPunch controller) {
        statusText = baseTitle;
        audioController = controller;
        phase2 = -1;
        try {
            DataInputStream stream = openDataStream(5, 5);
            // stream, stream1, stream2 and stream3 are one stream, so every read below advances
            // the same position and the sequence of reads is the file format.
            DataInputStream stream1 = stream;
            DataInputStream stream2 = stream;
            byte actorCount;
            sprites = new Actor[actorCount = stream.readByte()];
            // The byte after the actor count is read and not used.
            stream2.readByte();
            for (int i2 = 0; i2 < actorCount; i2++) {
                Actor actor = new Actor();
                sprites[i2] = actor;
                actor.name = null;
                actor.animations = null;
                actor.timer = 0;
                actor.health = 0;
                actor.hitCount = 0;
                actor.points = 0;
                actor.active = true;
                actor.state = 0;
                actor.busy = false;
                actor.animations = null;
                actor.maxHealth = 100;
                actor.name = readString(stream2);
                short[] ranges;
                if ((ranges = actor.frameRanges) == null) {
                    ranges = actor.frameRanges = new short[10];
                }
                // Each range is stored as (first frame, frame count).
                for (int i3 = 0; i3 < 5; i3++) {
                    short first = stream2.readShort();
                    short last = stream2.readShort();
                    ranges[i3 << 1] = first;
                    // Example: first 4 and last 7 give a count of 4.
                    ranges[(i3 << 1) + 1] = (short) (last - first + 1);
                }
                actor.rating = stream2.readShort();
                actor.type = stream2.readByte();
                byte animCount = stream2.readByte();
                actor.animations = new short[animCount][];
                for (int i3 = 0; i3 < animCount; i3++) {
                    byte animKind = stream2.readByte();
                    short frameId = stream2.readShort();
                    short frameCount = frameIndex2[frameId][0];
                    short[][] animations = actor.animations;
                    // Each animation has 3 header shorts followed by 10 values per frame, so a
                    // 2-frame animation takes 3 + 20 = 23 shorts. The frame count comes from
                    // frameIndex2, which must already hold an entry for frameId.
                    short[] anim = new short[3 + frameCount * 10];
                    animations[i3] = anim;
                    anim[0] = frameId;
                    anim[2] = (short) animKind;
                    // In the stream this byte follows the frame id, which itself follows the kind
                    // byte stored in anim[2]; the read order is the file layout.
                    anim[1] = (short) stream2.readByte();
                    int i4 = 3;
                    for (int i5 = 0; i5 < frameCount; i5++) {
                        for (int i6 = 0; i6 < 10; i6++) {
                            anim[i4++] = (short) stream2.readByte();
                        }
                    }
                }
                System.gc();
                clearValues(actor.moveState);
                clearValues(actor.animState);
                actor.animState[4] = 5;
                setBaseValue(actor.animState, actor.rating);
                Actor.setup(actor);
            }
            System.gc();
            DataInputStream stream3 = stream1;
            byte circuitCount;
            circuitLabels2 = new String[circuitCount = stream1.readByte()];
            levelData = new short[circuitCount][];
            circuitSlots = new byte[circuitCount][][];
            circuitLabels = new String[circuitCount][];
            System.out.println("======= Parsing [circuits.xml] =======");
            for (int i2 = 0; i2 < circuitCount; i2++) {
                byte boutCount = stream3.readByte();
                circuitLabels2[i2] = readString(stream3);
                System.out.print(new StringBuffer().append("IDX: ").append(i2).append(" - Name: ").append(circuitLabels2[i2])
                        .toString());
                // Per circuit: type, lock index, then 4 values per bout; texts hold 3 strings per
                // bout and slots hold 5 bytes per bout.
                short[] data = levelData[i2] = new short[2 + (boutCount << 2)];
                String[] texts = circuitLabels[i2] = new String[boutCount * 3];
                circuitSlots[i2] = new byte[boutCount][];
                data[0] = (short) stream3.readByte();
                PrintStream out = System.out;
                StringBuffer buffer = new StringBuffer().append(" (");
                short circuitType = data[0];
                String typeName;
                switch (circuitType) {
                    case 0:
                        typeName = "TYPE_NORMAL";
                        break;
                    case 1:
                        typeName = "TYPE_CHALLENGE_EASY";
                        break;
                    case 2:
                        typeName = "TYPE_CHALLENGE_NORMAL";
                        break;
                    case 3:
                        typeName = "TYPE_CHALLENGE_HARD";
                        break;
                    default:
                        typeName = new StringBuffer().append("unknown ").append(circuitType).toString();
                        break;
                }
                out.print(buffer.append(typeName).append(")").toString());
                data[1] = (short) stream3.readByte();
                System.out.println(new StringBuffer().append(" - Locked by IDX = ").append(data[1]).toString());
                int i3 = 2;
                int i4 = 0;
                int i5 = 0;
                while (i5 < boutCount) {
                    texts[i4] = readString(stream3);
                    texts[i4 + 1] = readString(stream3);
                    texts[i4 + 2] = readString(stream3);
                    // Storage order differs from stream order: byte to slot 0, byte to slot 2, int
                    // to slot 1, byte to slot 3. The int is narrowed to short, so values outside
                    // the short range wrap.
                    data[i3] = (short) stream3.readByte();
                    data[i3 + 2] = (short) stream3.readByte();
                    data[i3 + 1] = (short) stream3.readInt();
                    data[i3 + 3] = (short) stream3.readByte();
                    byte[] slots = circuitSlots[i2][i5] = new byte[5];
                    for (int i6 = 0; i6 < 5; i6++) {
                        slots[i6] = stream3.readByte();
                    }
                    i5++;
                    i3 += 4;
                    i4 += 3;
                }
            }
            System.out.println("======================================");
            System.gc();
            stream1.close();
            applySetting(2);
        } catch (Throwable e1) {}
        prepareStage(0, 0);
        releaseResource(5, 5);
        audioController.setLoadingProgress(30);
        System.gc();
        initHud();
        // Needs at least one actor to have been read.
        Actor first = sprites[0];
        energy = 0;
        canJump = false;
        heroHit = false;
        activeCircuit = first;
        difficultyLevel = 0;
        audioController.setLoadingProgress(40);
        initRound();
        audioController.setLoadingProgress(70);
        prepareResource(82, 0, 0);
        groundY = screenHeight >> 1;
        prepareResource(81, 0, 0);
        audioController.setLoadingProgress(80);
        initMenus();
        scrollOffset2 = 0;
        levelSnapshot = 0;
        paintRequested = false;
        playerName = "";
        audioController.setLoadingProgress(85);
        audioController.setLoadingProgress(90);
        audioController.setLoadingProgress(92);
        audioController.setLoadingProgress(95);
        for (int i8 = 0; i8 < groupCount; i8++) {
            // Each circuit row holds 2 header shorts plus 4 per bout, so integer division by 4
            // gives the bout count: 3 bouts make 14 shorts, and 14 / 4 = 3. The sum is kept in a
            // byte and adds to whatever cycleLength already held.
            cycleLength += levelData[i8].length / 4;
        }
        audioController.setLoadingProgress(96);
        System.gc();
        refreshProgress(false);
        gameState = -1;
    }

    public static void handleAction(int arg0, int arg1) {
        int v0_2;

        // The loading screen is set up for every mode, including unknown ones that then return
        // without starting a level.
        blank = true;
        gameState = 0;
        GameMIDletPunch.beginLevelLoad();
        showLoadingProgress(0);
        switch (arg0) {
            case 0: {
                enterLevel(arg1);
                return;
            }
            case 1: {
                levelIndex2 = -1;
                controlMode = 1;
                flags = 8;
                colIndex = -1;
                v0_2 = 0;
                // Below 1 means no saved run: start at row 0 with phase 3. Otherwise resume at
                // savedIndex and use up one phase; once phase drops below 0, levelTicks becomes
                // -1, which this check treats as no saved run.
                if (levelTicks < 1) {
                    queuedRow = 0;
                    savedIndex = 0;
                    phase = 3;
                } else {
                    v0_2 = levelTicks;
                    queuedRow = savedIndex;
                    if (--phase < 0) {
                        levelTicks = -1;
                    }

                    checkReady(false);
                }

                break;
            }
            case 2: {
                v0_2 = arg1;
                levelIndex2 = -1;
                colIndex = -1;
                queuedRow = 0;
                controlMode = 2;
                flags = 0;
                delay = 0;
                break;
            }
            default: {
                return;
            }
        }

        startLevel(v0_2);
    }

    private static void updateFrame() {
        int v0;
        long v2;
        int v1;

        // Game logic uses the delta capped at maxFrameDelta, while totalTime and frameTime still
        // add the full delta.
        v0 = Math.min(frameDelta, GameMIDletPunch.maxFrameDelta);
        totalTime += frameDelta;
        // A state change requested since the last frame runs its entry action before the state is
        // handled.
        if (stateChanged) {
            stateChanged = false;
            runStateAction();
        }

        switch (gameState) {
            case 1: {
                GameCanvas.changeState(3);
                audioController.showScreen(24);
                break;
            }
            case 3: {
                lastTickTime = System.currentTimeMillis();

                // A start time or duration of -1 means unset, so then only the expired flag ends
                // the demo.
                if (GameMIDletPunch.demoMode && (GameMIDletPunch.demoExpired || GameMIDletPunch.demoStartTime > -1L &&
                        GameMIDletPunch.demoDuration > -1L && lastTickTime - GameMIDletPunch.demoStartTime > GameMIDletPunch.demoDuration)) {
                    GameMIDletPunch.demoExpired = true;
                    GameCanvas.changeState(23);
                    GameCanvas.runStateAction();
                    break;
                } else {
                    synchronized (GameCanvas.inputLock) {
                        v1 = v0;
                        frameTime += frameDelta;
                        int nKey = heldKeys;
                        int rKey = keyState;
                        // Only one cheat key is handled per frame; the first matching bit in this
                        // order wins.
                        if (GameMIDletPunch.cheatsEnabled) {
                            if ((rKey & 0x8000) != 0) {
                                GameCanvas.showMessage(((byte) 11));
                            } else if ((rKey & 0x20) != 0) {
                                if (levelTimer > 1000) {
                                    levelTimer = 1000;
                                }
                            } else if ((rKey & 0x1000) != 0) {
                                Actor.knockOut(actorA);
                                beginStage((byte) 5);
                            } else if ((rKey & 0x4000) != 0) {
                                GameCanvas.showMessage(((byte) 0));
                            } else if ((rKey & 0x100) != 0) {
                                Actor.knockOut(activeCircuit);
                                setFrame(11);
                                beginStage((byte) 4);
                            }
                        }

                        animTick += v1;
                        bonusTimer -= v1;
                        if (bonusTimer < 0) {
                            bonusTimer = 0;
                        }

                        // While bonusTimer is above zero, updateState and message selection are
                        // skipped; the timer counts down by the capped delta and stops at zero.
                        if (bonusTimer == 0) {
                            updateState(v1, nKey, rKey);

                            switch (phase2) {
                                case 7: {
                                    if (lifeTimer > 10) {
                                        GameCanvas.showMessage(((byte) 0));
                                    } else if ((flags & 16) != 0) {
                                        GameCanvas.showMessage((byte) 3);
                                    } else if ((flags & 8) != 0) {
                                        GameCanvas.showMessage((byte) 7);
                                    } else if (controlMode == 1) {
                                        GameCanvas.showMessage(((byte) 0));
                                    }

                                    break;
                                }
                                case 11: {
                                    if ((flags & 256) != 0 && livesLeft != 2) {
                                        GameCanvas.showMessage((byte) 6);
                                    } else if ((flags & 32) != 0) {
                                        GameCanvas.showMessage((byte) 8);
                                    } else if (delay < actorA.stats.rating) {
                                        GameCanvas.showMessage((byte) 2);
                                    } else {
                                        GameCanvas.showMessage(((byte) 11));
                                    }

                                    break;
                                }
                                case 6: {
                                    int v0_1 = 13;
                                    if (lifeTimer > 10) {
                                        v0_1 = 9;
                                    } else if (actorA.stamina == 0 && (flags & 32) == 0) {
                                        v0_1 = 10;
                                    }

                                    // 13 means no message. A set flag 64, 128 or 256 replaces the
                                    // chosen message when livesLeft is not already 0, 1 or 2
                                    // respectively.
                                    if (v0_1 != 13) {
                                        if ((flags & 64) != 0 && livesLeft != 0) {
                                            v0_1 = 4;
                                        } else if ((flags & 128) != 0 && livesLeft != 1) {
                                            v0_1 = 5;
                                        } else if ((flags & 256) != 0 && livesLeft != 2) {
                                            v0_1 = 6;
                                        }

                                        GameCanvas.showMessage(((byte) v0_1));
                                    }

                                    break;
                                }
                            }
                        }

                        // Cooldown drops by a quarter of the capped delta: 40 takes 10 off.
                        cooldown -= v1 >> 2;
                        if (cooldown < 0) {
                            cooldown = 0;
                        }

                        advanceFrame(barSliceFrames, v1);
                        if (barScrolls > 0) {
                            short before = barEndFrames[6];
                            advanceFrame(barEndFrames, v1);
                            short after = barEndFrames[6];
                            // When barEndFrames[8] is nonzero one scroll is used up and indexes 6
                            // and 7 restart, 7 from 5; otherwise a change in index 6 alone marks
                            // the bar dirty.
                            if (barEndFrames[8] != 0) {
                                barScrolls -= 1;
                                barEndFrames[6] = 0;
                                barEndFrames[7] = barEndFrames[5];
                                if (barScrolls < 0) {
                                    barScrolls = 0;
                                }

                                dirtyFlags |= 64;
                            } else if (before != after) {
                                dirtyFlags |= 64;
                            }
                        }

                        // Filled bar length before this frame's energy update, in 10-bit fixed
                        // point: 50 percent of 80 gives 51200 / 100 = 512, times 80 = 40960,
                        // shifted right by 10 = 40.
                        int v5 = (barPercent << 10) / 100 * barLength >> 10;

                        distance += v1;

                        int v7_1 = controlMode == 1 ? colIndex : queuedRow;
                        short v0_2 = energy;
                        short v4_2 = leftCircuit.health;
                        short v1_1 = nextFrame.health;

                        if (lastP != v7_1) {
                            lastP = v7_1;
                            dirtyFlags |= 128;
                        }

                        // Bits 8 and 9 of distance are both set for 256 of every 1024 units; above
                        // 33 percent the bar area is redrawn each time that phase flips within a
                        // frame.
                        if (barPercent > 33 && (distance & 0x300) != 0x300 != ((distance - v1 & 0x300) != 0x300)) {
                            dirtyFlags |= 128;
                        }

                        if (barPercent != v0_2) {
                            dirtyFlags |= 64;
                            // Crossing the 33 percent mark in either direction also redraws the
                            // bar area.
                            if (barPercent < 33 != v0_2 < 33) {
                                dirtyFlags |= 128;
                            }

                            barPercent = v0_2;
                        }

                        if (leftIconX != v4_2) {
                            leftIconX = v4_2;
                            dirtyFlags |= 4;
                        }

                        if (bonusCount != v1_1) {
                            bonusCount = v1_1;
                            dirtyFlags |= 8;
                        }

                        // Timer rounded to the nearest second: 1499 gives 1 and 1500 gives 2; it
                        // is redrawn only when that second changes.
                        int v0_3 = (levelTimer + 500) / 1000;

                        if (v0_3 != lastScore) {
                            lastScore = v0_3;
                            dirtyFlags |= 16;
                        }

                        v2 = ((barPercent << 10) / 100 * barLength >> 10);

                        // Crossing labelWidth starts 2 scrolls, crossing labelTotal starts 3, and
                        // a full bar starts 1; only the first matching case applies.
                        if (v5 < labelWidth && ((int) v2) >= labelWidth) {
                            barScrolls = 2;
                        } else if (v5 < labelTotal && (((int) v2)) >= labelTotal) {
                            barScrolls = 3;
                        } else if (((int) v2) >= barLength) {
                            barScrolls = 1;
                        }

                        // keyState and inputPending hold presses for one frame only; heldKeys is
                        // kept.
                        keyState = 0;
                        inputPending = 0;
                    }

                    // Runs after inputLock is released; serviceRepaints returns only once pending
                    // paints are done.
                    instance.repaint();
                    instance.serviceRepaints();
                }
            }
        }
    }

    public static int processPending() {
        GameCanvas.runStateAction();
        return -1;
    }

    public static void changeState(int arg1) {
        // A repeat request for the state already pending is ignored. Any other request overwrites
        // a pending one, so previousState can be a state whose action never ran.
        if (!stateChanged || arg1 != gameState) {
            previousState = gameState;
            gameState = arg1;
            stateChanged = true;
        }
    }

    private static void showLoadingProgress(int arg3) {
        String v0;
        String v1;
        int i;
        boolean v2;
        int v3;
        Object v4;

        System.gc();
        // Status text is the title, two spaces and the percent, so 40 ends in "  40%".
        v0 = statusText = new StringBuffer().append(baseTitle).append("  ").append(arg3).append("%").toString();
        i = 1;
        v1 = null;
        v2 = true;
        v3 = 1;
        v4 = null;
        audioController.showStatusScreen(45, v0, v2, null);
        Thread.yield();
    }

    private static void runStateAction() {
        switch (gameState) {
            case 2: {
                reset2();
                return;
            }
            case 3: {
                keyState = 0;
                heldKeys = 0;
                inputPending = 0;
                break;
            }
            // States 20 and 23 run the same teardown and differ only in message and target screen.
            case 20: {
                GameMIDletPunch.leavingGame = true;
                GameMIDletPunch.resumeTime = startTime + 50000L;

                audioController.showStatusScreen(45, getString(232), false, null);

                // Set to -1 before the reset, so updateFrame's switch matches no case during
                // teardown.
                gameState = -1;
                GameCanvas.instance.reset();
                releaseLevel();
                GameMIDletPunch.resetGame();
                audioController.showScreen(1);

                try {
                    Thread.sleep(200L);
                } catch (Throwable v0_1) {
                }

                // resumeTime is first pushed 50 s past startTime during teardown, then set to 500
                // ms from now once the new screen has had 200 ms.
                GameMIDletPunch.resumeTime = System.currentTimeMillis() + 500L;
                break;
            }
            case 23: {
                GameMIDletPunch.leavingGame = true;
                GameMIDletPunch.resumeTime = startTime + 50000L;
                audioController.showStatusScreen(45, getString(0xe8), false, null);
                gameState = -1;
                GameCanvas.instance.reset();
                releaseLevel();
                GameMIDletPunch.resetGame();
                audioController.showScreen(87);
                try {
                    Thread.sleep(200L);
                } catch (Throwable v1) {
                }

                GameMIDletPunch.resumeTime = System.currentTimeMillis() + 500L;
                break;
            }
        }
    }

    public static void syncLevelData() {
        int v4;
        int v2;
        int v0;
        byte v2_1;
        // Arrays are allocated once, sized by groupCount and levelCount at the first call; later
        // calls reuse them.
        if (GameCanvas.levelTitles == null) {
            GameCanvas.levelTitles = new String[GameCanvas.groupCount];
            GameCanvas.levelVisible = new byte[GameCanvas.groupCount];
            GameCanvas.levelTexts = new String[GameCanvas.levelCount];
            GameCanvas.levelPriority = new byte[GameCanvas.levelCount];
        }

        int v1 = 0;
        for (v0 = 0; v0 < GameCanvas.levelCount; ++v0) {
            v2 = GameCanvas.findRowIndex(v0, true);
            v4 = GameCanvas.findRowIndex(v0, false);
            // The first of the three texts for bout v4 in circuit v2.
            GameCanvas.levelTexts[v0] = GameCanvas.lookupBoxerName(GameCanvas.circuitLabels[v2][v1 + v4 * 3]);
            // 2 for levels at or beyond maxReached, 0 for those before it.
            v2_1 = (byte) (v0 >= GameCanvas.maxReached ? 2 : (byte) 0);
            GameCanvas.levelPriority[v0] = v2_1;
        }

        byte v7_1 = (byte) 2;
        // The continue entry is 0 only once some level has been reached, else 2.
        if (GameCanvas.maxReached > 0) {
            v7_1 = (byte) 0;
        }
        GameCanvas.levelStatus[GameCanvas.continueIndex] = v7_1;

        v7_1 = (byte) 2;
        // The exit entry is 0 only when the last group's bit is set in levelTime: with 4 groups
        // that is 1 << 3 = 8.
        if ((GameCanvas.levelTime & 1 << GameCanvas.groupCount - 1) != 0) {
            v7_1 = (byte) 0;
        }

        GameCanvas.levelStatus[GameCanvas.exitIndex] = v7_1;
        v1 = GameCanvas.levelData.length;

        // Loops over every circuit but writes arrays of groupCount length, so groupCount must be
        // at least levelData.length.
        for (v0 = 0; v0 < v1; ++v0) {
            short v2_2 = GameCanvas.levelData[v0][1];
            v4 = 1;
            // 0 when the lock index is negative or its bit is set in levelTime, else 1. An int
            // shift uses only the low 5 bits of the index.
            if (v2_2 < 0 || (GameCanvas.levelTime & 1 << v2_2) != 0) {
                v4 = 0;
            }

            GameCanvas.levelVisible[v0] = ((byte) v4);
            GameCanvas.levelTitles[v0] = GameCanvas.circuitLabels2[v0];
        }

        // Copies levelStatus entry by entry, so helpStates may not be longer than it; in demo mode
        // entry 1 is always 2.
        for (v0 = GameCanvas.helpStates.length - 1; v0 > -1; --v0) {
            GameCanvas.helpStates[v0] = GameCanvas.levelStatus[v0];
            if (GameMIDletPunch.demoMode && v0 == 1) {
                GameCanvas.helpStates[v0] = ((byte) 2);
            }
        }
    }
}
