package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: runs the frame loop and holds the shared game state.
public final class GameCanvas extends Canvas implements Runnable {
    static Image tileImage;
    // Redraw flags, OR-ed in every frame.
    int           dirtyFlags = 14;
    private GameMIDletPunch midlet;
    /**
     * Volatile because start() writes it on the caller's thread while the loop reads it on the
     * game thread.
     */
    private volatile Thread gameThread = null;
    private boolean        paused;
    private static boolean hidden;
    public static  int     screenWidth;
    public static  int     screenHeight;
    private static int     halfHeight;
    private static int     halfWidth;
    private Font     font        = null;
    int state = 0;
    private static String        leftSoftKey;
    private static String        bottomText;
    private static int[][]       clipBounds  = new int[2][2];
    private static int pageIndex = 2;
    /**
     * Two slots: slot 0 is the only one waited on, and arriving at slot 1 ends the splash.
     */
    private static int[]        splashDurations  = new int[2];
    private static int splashIndex  = 0;
    private static int splashTicks  = 0;
    private static int stateBeforeMessage;
    private static String[] messageLines;
    /**
     * Sixty entries, but the frame loop only counts down every third one, from index 57 to 0.
     */
    private int[]        effectTimers = new int[60];
    private static Image backdrop = null;
    private String[]     menuItems;
    private static int fontHeight;
    public boolean drawEnabled = true;
    private int alignment = 20;
    private int     contentY;
    private int     contentX;
    private int     contentWidth;
    private int     contentHeight;
    private int    visibleLines;
    private int    titleHeight;
    private static int pageSize = 3;
    private static int visibleCount = 3;
    private static Font smallFont =
                 Font.getFont (Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
    private Image                buttonImage;
    private Image           backgroundImage;
    private String[]        helpLines;
    byte[]      rawBytes;
    private byte        kind;
    private boolean    hudVisible;
    private boolean   dataLoaded;
    private int     scrollOffset;
    private int        selectedIndex;
    private int        buttonMode = 0;
    private Font        labelFont;
    private static Random       random      = null;
    private static byte[]       chunkData;
    private static int  readPos;
    private static int[]                crcTable;
    private static byte[] sineTable = {
        0,4,8,13,17,22,26,31,35,40,44,48,53,57,61,66, 70,74,79,83,87,91,
        95,100,104,108,112,116,120,124, -128,-125,-121,-117,-113,-110,-106,-102, -99,-95,-92,-89,
        -85,-82,-79,-75, -72,-69,-66,-63,-60,-58,-55,-52, -49,-47,-44,-42,-39,-37,-35,-33,-30,
        -28,-26,-24, -23,-21,-19,-18,-16,-14,-13,-12, -10,-9,-8,-7,-6,-5,-4,-4, -3,-2,-2,-1,-1,
        -1,-1,-1
    };
    // File extension per resource type; slot 0 is unused.
    private static String[]   fileExtensions;
    private static Object[][]   resourceCache;
    private static int[]         levelIndexes;
    private static byte[] resourceFlags;
    private static int[][]       grid;
    private static byte[][]     resourceFileIds;
    private static InputStream resourceStream;
    private static DataInputStream        packReader;
    private static int currentPackId;
    private static int packPosition;
    private static boolean         exiting;
    private static int[]     counters;
    private static int     loadedCount;
    private static Object         loadLock;
    private static boolean       loadPaused;
    private static GameMIDletPunch             ownerMidlet;
    private static Class              resourceClass;
    private static Hashtable imageCache;
    private static int[]          imageBase;
    private static byte[]  dataBytes;
    private static boolean     blank;
    private static int  frameDelta;
    private static long  lastFrameTime;
    private static int               frameCount;
    public static GameCanvas instance;
    public static byte currentLevel;
    private static byte pendingAction;
    public static byte lifeCount;
    public static byte mode;
    private static int               tick;
    private static byte loadPercent;
    public static short   levelTicks;
    public static byte  phase;
    private static byte savedMode;
    private static int             savedIndex;
    public static int   levelTime;
    public static byte maxReached;
    public static int[] frameTable;
    public static int[][]       frameBounds;
    public static int[][]       rowBuckets;
    private static int                levelCount;
    private static GameMIDletPunch audioController;
    private static Object         inputLock;
    private static long lastTickTime;
    private static String     statusText;
    private static int            previousState;
    public static int         gameState;
    private static boolean        stateChanged;
    private static int                 totalTime;
    private static int             frameTime;
    public static int         keyState;
    public static int     heldKeys;
    private static int        inputPending;
    private static int            levelIndex;
    static int             clipLeft;
    static int       clipRight;
    private static int                clipTop;
    static int            clipBottom;
    static boolean flipSprite;
    private static final short[]       tmpRect;
    private static int        levelSnapshot;
    private static int    stepTimer;
    private static boolean        paintRequested;
    private static int scrollX;
    private static int scrollLimit;
    private static int scrollSpeed;
    private static String titleText;
    private static boolean titleShown;
    private static byte titleIndex;
    private static int titleTimer;
    private static int[][]                palette;
    private static byte[][]                bandColors;
    private static int barX;
    private static int barY;
    private static int barWidth;
    private static int barHeight;
    private static int barValue;
    private static int[]             resourceCounts;
    private static byte[] charFlags;
    private static short[]                 viewRect;
    static int lineCount;
    private static StringBuffer      textBuffer;
    private static int                 frameIndex;
    static byte             cycleLength;
    static byte                 groupCount;
    private static Entity[] entities;
    private static boolean entitiesReady;
    private static int entityCount;
    private static int entityIndex;
    private static int spawnX;
    private static int spawnY;
    private static int spawnTimer;
    private static int spawnDelay;
    private static String announcerText;
    private static byte announcerType;
    private static boolean announcerVisible;
    private static short playerX;
    private static short playerY;
    static Entity player;
    private static int playerState;
    static int playerHealth;
    static int playerStamina;
    private static boolean playerBlocking;
    private static boolean playerDodging;
    static boolean playerHit;
    private static short playerFrame;
    static byte playerAction;
    static int actionTimer;
    static short actionFrame;
    static int comboCount;
    static int comboTimer;
    private static byte punchType;
    private static int punchTimer;
    static byte hitDirection;
    static boolean hitLanded;
    private static boolean knockdown;
    private static int knockdownTimer;
    private static int countdown;
    private static byte[] roundData;
    static byte[]     levelTable;
    private static boolean roundOver;
    private static boolean matchOver;
    private static boolean roundStarted;
    private static byte roundNumber;
    static boolean playerWon;
    static boolean opponentWon;
    static boolean drawGame;
    static Entity opponent;
    private static byte opponentAction;
    private static boolean opponentBlocking;
    private static boolean opponentDodging;
    private static boolean opponentHit;
    private static boolean opponentStunned;
    private static boolean opponentAttacking;
    static short opponentFrame;
    private static int opponentTimer;
    private static byte stateIdle;
    private static byte stateLeft;
    private static byte stateRight;
    private static byte leftHandState;
    private static byte rightHandState;
    private static int handTimer;
    private static Entity leftGlove;
    private static Entity rightGlove;
    private static short leftGloveX;
    private static short leftGloveY;
    private static short rightGloveX;
    private static short rightGloveY;
    private static int shakeX;
    private static int shakeY;
    private static short[] starX;
    private static short[] starY;
    private static short starCount;
    private static int flashTimer;
    private static boolean flashOn;
    private static short hudX;
    private static short hudY;
    private static short hudWidth;
    private static int hudColor;
    private static short meterX;
    private static short meterY;
    private static short meterWidth;
    private static short meterHeight;
    private static short timerX;
    private static short timerY;
    private static short scoreX;
    private static short scoreY;
    private static short livesX;
    private static short livesY;
    private static short livesSpacing;
    private static byte hudLayout;
    private static short[] menuItemX;
    private static short[] menuItemY;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuSelection;
    private static int menuScroll;
    private static short[] softKeyX;
    static String[] menuTitles;
    private static String menuTitle;
    public static String[] menuLabels;
    public static String[] optionLabels;
    public static String[] helpTexts;
    public static String[] languageNames;
    public static byte[] languageIds;
    private static int languageIndex;
    private static int languageCount;
    public static byte[] menuIds;
    public static String[] menuTexts;
    public static byte[] optionIds;
    public static String[] optionTexts;
    public static byte[] helpIds;
    public static String[] helpEntries;
    public static byte[] creditIds;
    public static String[] creditTexts;
    public static byte[] levelIds;
    public static String[] levelNames;
    public static String[] boxerNames;
    public static String versionText;
    private static String confirmText;
    private static String cancelText;
    private static String interruptMessage;
    private static String[] loadedStrings;
    private static Hashtable stringTable;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static short[] iconX;
    private static short[] iconY;
    private static short[] arrowX;
    private static short[] arrowY;
    private static Image[] boxerImages;
    private static int imageWidth;
    private static int imageHeight;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static short bestScore;
    private static short lastScore;
    private static byte difficulty;
    private static boolean hasSave;
    private static byte saveSlot;
    private static int[][] highScores;
    static String[]      errorArgs;
    static short[][]         levelData;
    static String[][]               circuitLabels;
    private static byte[][][]                circuitSlots;
    private static short circuitX;
    private static short circuitY;
    private static short circuitWidth;
    private static short circuitHeight;
    static short[]   blockInfo;
    static short[][]        frameSets;
    static short[][]        frameOffsets;
    private static short[]                 activeRow;
    private static int[]   glyphOffsets;
    private static int[]   indexTable;
    static int                 drawOffset;

    static {
        int[] angleSteps = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28,
                30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
        int[] acosTable = {180, 167, 162, 158, 155, 152, 150, 147, 145, 143, 141, 139, 137, 135, 133, 131, 130, 128,
                126, 125, 123, 122, 120, 119, 117, 116, 114, 113, 112, 110, 109, 108, 106, 105, 104, 102, 101, 100, 98,
                97, 96, 95, 93, 92, 91, 89, 88, 87, 86, 84, 83, 82, 81, 79, 78, 77, 75, 74, 73, 71, 70, 69, 67, 66, 65,
                63, 62, 60, 59, 57, 56, 54, 53, 51, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 29, 27, 24, 21, 17, 12, 0};
        byte[] sqrtTable = {0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75,
                76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108,
                109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127,
                -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111,
                -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96,
                -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80,
                -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67,
                -66, -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53,
                -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41,
                -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30,
                -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19,
                -18, -18, -17, -16, -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8,
                -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1};
        // Indexed by resource type number, 0 to 12. resourceCounts has the same 13 slots.
        fileExtensions = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3",
                ".wav", ".qcp", ".ott"};
        grid = null;
        resourceFileIds = null;
        currentPackId = 2;
        packPosition = 0;
        exiting = true;
        loadedCount = 0;
        loadLock = new Object();
        loadPaused = false;
        (new byte[1])[0] = 0;
        imageCache = null;
        dataBytes = new byte[1024];
        blank = false;
        currentLevel = -1;
        levelTicks = 0;
        frameTable = new int[5];
        frameBounds = new int[32][5];
        rowBuckets = new int[25][5];
        inputLock = new Object();
        lastTickTime = -1L;
        levelIndex = -1;
        flipSprite = false;
        tmpRect = new short[4];
        int[] spacingPair = {27, 15};
        int[] marginPair = {0, 10};
        palette = new int[][]{{2998271, 1599625}, {16448250, 7895160}, {16771842, 13466114}, {16534604, 7603204}};
        // Every value lies within 0–3, matching the four rows of palette.
        bandColors = new byte[][]{{3, 1, 0, 3}, {0, 1, 0, 1}, {0, 1, 0, 1}, {3, 1, 3, 1}, {3, 0, 3, 0}, {3, 3, 3, 3},
                {0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2}};
        // Same 13 type slots as fileExtensions.
        resourceCounts = new int[]{0, 86, 3, 0, 0, 13, 15, 0, 0, 0, 0, 0, 0};
        charFlags = new byte[]{0, 2, 6, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
                96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
                96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 6, 6, 38, 2, 2, 34, 34, 64, 64, 64,
                64, 64, 64, 64, 64, 64, 68, 34, 34, 34, 0, 2, 2, 0, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 0,
                64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64};
        viewRect = new short[4];
        textBuffer = new StringBuffer(256);
        frameIndex = 0;
        levelTable = new byte[]{2, 3, 5};
        roundOver = false;
        matchOver = false;
        stateIdle = 0;
        stateLeft = 1;
        stateRight = 2;
        leftHandState = stateLeft;
        rightHandState = stateRight;
        handTimer = 0;
        starX = new short[5];
        starY = new short[5];
        menuItemX = new short[9];
        menuItemY = new short[9];
        softKeyX = new short[3];
        menuTitles = new String[9];
        menuTitle = null;
        languageNames = new String[]{"ENGLISH", "RUSSIAN", "ITALIANO"};
        menuTexts = null;
        optionIds = null;
        optionTexts = null;
        helpIds = null;
        loadedStrings = null;
        iconX = new short[9];
        iconY = new short[9];
        arrowX = new short[5];
        arrowY = new short[5];
        boxerImages = new Image[2];
        highScores = new int[15][3];
        glyphOffsets = new int[]{54, 58, 62};
        indexTable = new int[]{0, 1, 2, 0, 1, 2, 3};
        drawOffset = 0;
    }

    public GameCanvas(GameMIDletPunch midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before reading the size so width and height cover the whole
        // display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        // Row 0 is the top-left corner and row 1 the bottom-right corner, held as width and
        // height.
        clipBounds[0][0] = 0;
        clipBounds[0][1] = 0;
        clipBounds[1][0] = screenWidth;
        clipBounds[1][1] = screenHeight;
    }

    /**
     * Only the height is refreshed here. screenWidth, halfWidth and clipBounds[1][0] keep their
     * values from construction.
     */
    protected final void sizeChanged(int width, int height) {
        screenHeight = height;
        halfHeight = height >> 1;
        clipBounds[1][1] = screenHeight;
    }

    /**
     * Runs the frame loop on the thread started by start(). It returns at once if entered while
     * paused. The loop lasts only while this thread is still gameThread. Any exception ends it
     * silently, and gameThread keeps its value, so start() will not spawn a new thread while it is
     * non-null.
     */
    public final void run() {
        if (paused) {
            return;
        }
        lastFrameTime = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        try {
            while (thread == gameThread) {
                // Checked every frame. Nothing in this loop sets the flag back to true.
                if (lastFrameTime > GameMIDletPunch.deadline) {
                    GameMIDletPunch.beforeDeadline = false;
                }
                frameCount++;
                long currentTimeMillis = System.currentTimeMillis();
                // Coming back from hidden clears all input so keys held before hiding don't stay
                // pressed. The message screen (state 8) is never re-entered from itself.
                if (hidden) {
                    hidden = false;
                    keyState = 0;
                    heldKeys = 0;
                    inputPending = 0;
                    if (state != 8) {
                        GameMIDletPunch.onInterrupt();
                        if (state == 2) {
                            midlet.handleCommand(25);
                        } else if (interruptMessage != null) {
                            keyState = 0;
                            heldKeys = 0;
                            inputPending = 0;
                            // Saved so the message screen knows which state it interrupted.
                            stateBeforeMessage = state;
                            state = 8;
                        }
                    }
                }
                if (!paused) {
                    if (state == 1) {
                        // Splash screens: each one stays for its tick count.
                        if (splashIndex < splashDurations.length - 1) {
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {}
                            // A slot ends on the tick after its count is exceeded. A duration of
                            // 20 switches on the 21st tick, about 21 × (50 ms sleep + paint + 5
                            // ms).
                            if (++splashTicks > splashDurations[splashIndex]) {
                                splashTicks = 0;
                                // The index only advances inside this test. onSplashFinished
                                // therefore fires once, on the tick that reaches the last slot,
                                // and after that the outer test skips this branch.
                                if (splashIndex < splashDurations.length - 1
                                        && ++splashIndex >= splashDurations.length - 1) {
                                    midlet.onSplashFinished();
                                    repaint();
                                    serviceRepaints();
                                }
                            }
                        }
                    } else if (state == 2 || state == 3) {
                        if (state == 2) {
                            updateFrame();
                            checkFrameStall();
                        } else {
                            // The redraw bit set by running timers: 4 when drawing is enabled,
                            // otherwise 2.
                            int flag = 2;
                            if (drawEnabled) {
                                flag = 4;
                            }
                            // Every third entry is a countdown that runs down by the frame time.
                            for (int index = effectTimers.length - 3; index > -1; index -= 3) {
                                int timer;
                                if ((timer = effectTimers[index]) > 0) {
                                    dirtyFlags |= flag;
                                    int remaining;
                                    if ((remaining = timer - frameDelta) < 0) {
                                        remaining = 0;
                                    }
                                    effectTimers[index] = remaining;
                                }
                            }
                            if (dirtyFlags != 0) {
                                repaint();
                            }
                        }
                    }
                }
                // A repaint is requested every iteration, whatever the state. serviceRepaints
                // blocks until the paint is done, so the measured frame time includes painting.
                repaint();
                serviceRepaints();
                try {
                    // A short yield every frame so other threads get time even when frames are
                    // slow.
                    Thread.sleep(5);
                } catch (Exception e) {}
                // The frame time runs from the previous frame's stamp to this iteration's start,
                // taken before update and paint. In states 2 and 3 a frame lasts at least 10 ms:
                // with elapsed 4 it sleeps 6 and measures again.
                long elapsed = currentTimeMillis - lastFrameTime;
                if ((state == 2 || state == 3) && elapsed < 10L) {
                    try {
                        Thread.sleep(10L - elapsed);
                        elapsed = (currentTimeMillis = System.currentTimeMillis()) - lastFrameTime;
                    } catch (InterruptedException e) {}
                }
                frameDelta = (int) elapsed;
                lastFrameTime = currentTimeMillis;
                // This check sees the raw frame time before the 200 ms cap below, so a long stall
                // is still caught even though timers only advance by 200.
                if (state == 2 && gameState == 3) {
                    checkFrameStall();
                }
                // The cap keeps one long gap, such as a resume after being hidden, from moving the
                // effect timers more than 200 ms in a single frame.
                if (frameDelta > 200) {
                    frameDelta = 200;
                }
                // 0xe is 14, the same bits dirtyFlags starts with, so bits 1–3 are redrawn every
                // frame.
                dirtyFlags |= 0xe;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * A maxFrameDelta of 0 or less turns this off. Clearing hidden first stops the next frame from
     * sending command 25 a second time through the hidden branch.
     */
    private void checkFrameStall() {
        if (GameMIDletPunch.maxFrameDelta > 0 && frameDelta > GameMIDletPunch.maxFrameDelta) {
            hidden = false;
            midlet.handleCommand(25);
        }
    }

    /**
     * The first call only wraps the text and returns, leaving a filled background. The lines
     * appear from the next paint on. The wrapped lines are kept, so a new interruptMessage shows
     * only once messageLines is null again.
     */
    private static void drawMessageScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(423618);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(smallFont);
        graphics.setColor(11983344);
        if (messageLines == null) {
            // Width minus 4 leaves a 2 px margin on each side.
            messageLines = wrapText(interruptMessage, screenWidth - 4, smallFont);
            return;
        }
        // With 3 lines, fontHeight 12 and screenHeight 320, y starts at 160 − 24 = 136, and the
        // lines land at 136, 148 and 160.
        int y = (screenHeight >> 1) - fontHeight * (messageLines.length - 1);
        int line = 0;
        while (line < messageLines.length) {
            // 17 is HCENTER | TOP: each line is centred on halfWidth with its top at y.
            graphics.drawString(messageLines[line], halfWidth, y, 17);
            line++;
            y += fontHeight;
        }
    }

    /**
     * Input is cleared so keys held at pause time don't count as held on resume. The loop keeps
     * running and repainting, but skips all updates while paused.
     */
    public final void pause() {
        keyState = 0;
        heldKeys = 0;
        inputPending = 0;
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    /**
     * The stamp is reset so the first frame after start doesn't count the time spent stopped.
     */
    public final void start() {
        paused = false;
        lastFrameTime = System.currentTimeMillis();
        if (gameThread == null) {
            paused = false;
            // The thread runs the static instance, not this, so instance must be assigned before
            // start() is called.
            gameThread = new Thread(instance);
            gameThread.start();
        }
    }
}
