package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import java.io.PrintStream;
import java.io.DataOutputStream;

// Main game canvas: runs the frame loop and holds the shared game state.
public final class GameCanvas extends Canvas implements Runnable {
    static Image tileImage;
    private static short dirtyFlags;
    private static GameMIDletPunch             midlet;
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
    public static int mode;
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
    static int             viewLeft;
    static int       clipRight;
    private static int                viewTop;
    static int            viewBottom;
    static boolean flipSprite;
    private static final short[]       tmpRect;
    private static int        levelSnapshot;
    private static int    stepTimer;
    private static boolean        paintRequested;
  private static short scrollX;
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
    private static Actor[] entities;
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
    static Actor player;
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
	private static int roundNumber;
    static boolean playerWon;
    static boolean opponentWon;
    static boolean drawGame;
    static Actor opponent;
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
    private static Actor leftGlove;
    private static Actor rightGlove;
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
    private static int lastScore;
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
  static Image background;
  int menuMode = 14;
  private Font softkeyFont = null;
  private static String rightSoftKey;
  private static int[] pointBuffer = new int[2];
  private int[] intBuffer = new int[60];
  private static Image loadingImage = null;
  private boolean listMode;
  private int softkeyBarCounter = 0;
  private static int[] bestScores;
  private static int[][] previousScores;
  private static boolean screenBlanked;
  private static byte stateByte;
  public static int[][] lookupTable;
  public static int sceneId;
  static int viewRight;
  private static short[] dirtyRect;
  static int debugValue;
  private static int backgroundDrawOffset;
  private static String bannerText;
  private static byte phase2;
  static boolean fullRedraw;
  private static boolean oldFlashOn;
  private static int roundTime;
  // Bits of the HUD parts to repaint: 0x1f top bar, 0xe0 bottom bar
  private static short[] powerSegmentX;
  private static short scrollY;

  public final void paint(Graphics graphics) {
    try {
      Graphics gfx = graphics;
      GameCanvas canvas = this;
      try {
      l1: {
      if(canvas.softkeyFont == null)
      {
        canvas.softkeyFont = Font.getFont(0, 1, 0);
        Font.getFont(0, 1, 16);
      }
      if (canvas.state == 2) {
        gfx.setClip(0, 0, screenWidth, screenHeight);
        drawPlayfield(gfx);
      } else if (canvas.state == 1) {
        canvas.drawFrame(gfx);
        break l1;
      } else if (canvas.state == 7) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (loadingImage == null)
          loadingImage = loadImage(2, 0);
        if (loadingImage != null) {
          loadingImage.getWidth();
          int imgHeight = loadingImage.getHeight(); 

          int barY = ((screenHeight + imgHeight) >> 1) + 3;
          gfx.drawImage(loadingImage, halfWidth, (barY) >> 1, 3);

          gfx.setColor(0);
          GameMIDletPunch.drawProgressBar(gfx, 10, barY, screenWidth-20, 3, GameMIDletPunch.loadPercent * (screenWidth-20) / GameMIDletPunch.loadPercentMax,
              new StringBuffer().append("").append(GameMIDletPunch.loadPercent).append("%").toString());

        }
        if (GameMIDletPunch.loadPercent == 100) {
          loadingImage = null;
        }
        break l1;
      } else if (canvas.state == 4) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if(loadingImage == null)
          loadingImage = loadImage(2, 0);
        if (loadingImage != null) {
          loadingImage.getWidth();
          int height = loadingImage.getHeight(); 
          int barY = ((screenHeight + height) >> 1) + 3;
          gfx.drawImage(loadingImage, halfWidth, (barY) >> 1, 3); 
          GameMIDletPunch.drawProgressBar(gfx, 10, barY, screenWidth-20, 3,
              GameMIDletPunch.progressValue * (screenWidth-20) / GameMIDletPunch.progressMax, "");
        }
        break l1;
      } else if (canvas.state == 3) {
        Graphics gfx2 = gfx;
        GameCanvas canvas2 = canvas;
        gfx2.setClip(0, 0, screenWidth, screenHeight);
        canvas2.drawFrame(gfx2);
        if (canvas2.listMode && canvas2.menuMode != 8) {
          canvas2.drawMenu(gfx2);
        }
      }
      gfx.setClip(0, 0, screenWidth, screenHeight);
      int y = 0;
      int w = screenWidth;
      int h = 14;
      int h2 = screenHeight - h;
      // The softkey bar slides out of the screen
      if (canvas.midlet.screenMode == 24) {
        h2 = screenHeight - h;
        if (canvas.softkeyBarCounter > 5) {
          h2 += canvas.softkeyBarCounter - 5;
        }
        if (h2 <= screenHeight) {
          canvas.softkeyBarCounter++;
          dirtyFlags |= 224;
        }
      }
      if (h2 < screenHeight) {
        gfx.setClip(y, h2, w, h);
        String left_txt = leftSoftKey;
        String right_txt = rightSoftKey;
        if (left_txt != null && !left_txt.equals("") || right_txt != null && !right_txt.equals("")) {
          gfx.setColor('\u0000' | 255 << 16 | 170 << 8 | 0);
          gfx.fillRect(0, h2 + 3, screenWidth, 14);
        }
        if (left_txt != null) {
          gfx.setFont(canvas.softkeyFont);
          gfx.setColor('\u0000' | 0 << 16 | 0 << 8 | 0);
          gfx.drawString(left_txt, 4, h2 + 3 + (14 - fontHeight >> 1) + 1, 20);
          gfx.setColor('\u0000' | 255 << 16 | 255 << 8 | 255);
          gfx.drawString(left_txt, 3, h2 + 3 + (14 - fontHeight >> 1), 20);
        }
        if (right_txt != null) {
          gfx.setFont(canvas.softkeyFont);
          gfx.setColor('\u0000' | 0 << 16 | 0 << 8 | 0);
          gfx.drawString(right_txt, screenWidth - 3 + 1, h2 + 3 + (14 - fontHeight >> 1) + 1, 24);
          gfx.setColor('\u0000' | 255 << 16 | 255 << 8 | 255);
          gfx.drawString(right_txt, screenWidth - 3, h2 + 3 + (14 - fontHeight >> 1), 24);
        }
      }
      } //end of l1
      } catch (NullPointerException n) {
        n.printStackTrace();
      }

      if (state == 8) {
        drawMessageScreen(graphics);
      }
      if (debugValue == 2468) {// debug
        graphics.setColor(0, 0, 0);
        graphics.drawString(new StringBuffer().append("").append(debugValue).toString(), 0, 0, 20);
      }
    } catch (Exception e) {
    }
  }

  private static void drawPlayfield(Graphics graphics) {
    try {
      if (screenBlanked || sceneId == -1 || sceneId == 20) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        return;
      }
      Graphics gfx = graphics;
      graphics.setFont(smallFont);
      flashOn = false;
      if (phase2 == 3) {
        int tileWidth = tileImage.getWidth();
        for (int x = 0; x < screenWidth; x += tileWidth) {
          gfx.drawImage(tileImage, x, 0, 20);
        }
        int lineHeight = fontHeight + 1;
        int halfLine = lineHeight >> 1;
        int lineAndHalf = lineHeight * 3 >> 1;
        int cx = halfWidth;
        int cy = halfHeight;
        gfx.setColor(16771840);
        // Each step also draws the lines of all the steps below it
        switch (introStep) {
          case 5:
          case 6:
            gfx.drawString(roundText, cx, cy + lineAndHalf + screenHeight >> 1, 17);
          case 4:
            {
              int index = colIndex;
              int group;
              if ((group = levelIndex2) < 0) {
                group = locateLevel(index, true);
                index = locateLevel(index, false);
              }
              gfx.drawString(lookupBoxerName(circuitLabels[group][index * 3]), cx, cy - halfLine + lineHeight, 17);
            }
          case 3:
            gfx.drawString(getString(222), cx, cy - halfLine, 17);
          case 2:
            gfx.drawString(player.name, cx, cy - halfLine - lineHeight, 17);
          case 1:
            if (finalRound) {
              gfx.drawString(getString(283), cx, (cy - lineAndHalf >> 1) - lineHeight, 17);
            }
          case 0:
            drawWipe(gfx, true, introSlideA, introSlideB, 0);
            break;
          default:
            break;
        }
        oldFlashOn = flashOn;
        return;
      }
      short clipY = 0;
      int clipHeight = screenHeight;
      boolean topBarShown = !(keyLeftMask != 0 && (keyLeftMask != currentSlot || phase2 == 5));
      boolean bottomBarShown = !(bottomBarSlot != 0 && (bottomBarSlot != currentSlot || phase2 == 5));
      if (topBarShown) {
        clipY = bandOffset;
        clipHeight -= bandOffset;
      }
      if (bottomBarShown) {
        clipHeight -= bandHeight;
      }
      gfx.setClip(0, clipY, screenWidth, clipHeight);
      if (phase2 == 4) {
        if (animTick < 500 && animTick % 100 < 50) {
          flashOn = true;
          fullRedraw = true;
        }
      }
      if (!fullRedraw) {
        switch (phase2) {
          case 6:
          case 7:
            drawRoundHud(gfx);
            oldFlashOn = flashOn;
            return;
          default:
            break;
        }
      }
      if (oldFlashOn && !flashOn) {
        fullRedraw = true;
      }
      boolean bottomBarKept = !(bottomBarSlot != 0 && (bottomBarSlot != currentSlot || phase2 == 5));
      int width = screenWidth;
      int viewHeight = viewBottom - viewTop;
      if (phase2 == 5) {
        if (slideTimer > 0 && slideTimer % 200 < 100) {
          gfx.setColor(16777215);
          gfx.fillRect(0, 0, width, viewHeight);
        } else {
          int tileWidth = tileImage.getWidth();
          for (int x = 0; x < screenWidth; x += tileWidth) {
            gfx.drawImage(tileImage, x, 0, 20);
          }
        }
      } else {
        Actor arena = player;
        boolean redrawAll = fullRedraw;
        short sx = scrollX;
        short sy = scrollY;
        if (redrawAll) {
          Actor.setScroll(opponent, (short) (sx / 5), (short) (sy / 5));
          Actor.setScroll(player, (short) (sx / 2), (short) (sy / 2));
          if (!flashOn) {
            gfx.setClip(viewLeft, viewTop, viewRight - viewLeft, viewBottom - viewTop);
            drawSky(gfx, null);
          }
        } else {
          // Only the area covered by the layers that changed is redrawn
          boolean backgroundChanged = opponent.changed || (opponent.animState[5] & 4) != 0;
          boolean arenaChanged = arena.changed || (arena.animState[5] & 4) != 0;
          setRect(dirtyRect, 0);
          if (backgroundChanged) {
            Actor.setScroll(opponent, (short) (sx / 5), (short) (sy / 5));
            unionRect(dirtyRect, 0, opponent.bounds, 0);
            unionRect(dirtyRect, 0, opponent.bounds, 4);
          }
          if (arenaChanged) {
            Actor.setScroll(arena, (short) (sx / 2), (short) (sy / 2));
            unionRect(dirtyRect, 0, arena.bounds, 0);
            unionRect(dirtyRect, 0, arena.bounds, 4);
          }
          if (dirtyRect[3] > viewBottom) {
            dirtyRect[3] = (short) viewBottom;
          }
          if (dirtyRect[1] < viewTop) {
            dirtyRect[1] = (short) viewTop;
          }
          if (dirtyRect[2] > width) {
            dirtyRect[2] = (short) width;
          }
          if (dirtyRect[0] < 0) {
            dirtyRect[0] = 0;
          }
          if (!bottomBarKept) {
            dirtyRect[0] = 0;
            dirtyRect[2] = (short) screenWidth;
          }
          gfx.setClip(dirtyRect[0], dirtyRect[1], dirtyRect[2] - dirtyRect[0], dirtyRect[3] - dirtyRect[1]);
          drawSky(gfx, dirtyRect);
        }
      }
      if (!flashOn) {
        drawOffset = backgroundDrawOffset;
        drawBoxer(opponent, gfx, scrollX / 5, scrollY / 5);
        drawOffset = 0;
        short nearX = (short) (scrollX / 2);
        short nearY = (short) (scrollY / 2);
        drawBoxer(player, gfx, nearX, nearY);
        switch (phase2) {
          case 6:
          case 7:
          case 8:
            drawRoundHud(gfx);
            break;
          case 12:
            {
              int cy = halfHeight;
              if (bannerText != null) {
                int lineHeight = fontHeight + 1;
                gfx.setColor(0);
                gfx.fillRect(0, cy - (bannerY >> 11) + 25, screenWidth, bannerY >> 10);
                gfx.setColor(16771840);
                gfx.drawString(bannerText, halfWidth + (bannerX >> 10), cy - (lineHeight >> 1) + 25, 17);
              }
              break;
            }
          default:
            break;
        }
      } else {
        gfx.setClip(0, clipY, screenWidth, clipHeight);
        gfx.setColor(16777215);
        gfx.fillRect(0, clipY, screenWidth, clipHeight);
      }
      gfx.setClip(0, 0, screenWidth, screenHeight);
      if (!topBarShown) {
        dirtyFlags |= 0x1f;
      }
      if (!bottomBarShown) {
        dirtyFlags |= 0xe0;
      }
      if (fullRedraw) {
        dirtyFlags = (short) -1;
      }
      if (dirtyFlags != 0) {
        gfx.setColor(0);
        gfx.setClip(0, 0, screenWidth, screenHeight);
        boolean topHud = !(keyLeftMask != 0 && (keyLeftMask != currentSlot || phase2 == 5));
        boolean bottomHud = !(bottomBarSlot != 0 && (bottomBarSlot != currentSlot || phase2 == 5));
        if (topHud) {
          gfx.setColor(3381759);
          if ((dirtyFlags & 0x1f) == 31) {
            gfx.fillRect(0, 0, screenWidth, bandOffset);
          }
        }
        if (bottomHud) {
          gfx.setColor(0);
          if (bottomHud && (dirtyFlags & 0xe0) == 224) {
            gfx.fillRect(0, screenHeight - bandHeight, screenWidth, bandHeight);
          }
        }
        gfx.setColor(11983344);
        if ((dirtyFlags & 1) != 0) {
          gfx.drawString(player.name, buttonRows, 1, 20);
        }
        if ((dirtyFlags & 2) != 0) {
          gfx.drawString(opponent.character.name, buttonBottom + barWidth2, 1, 24);
        }
        if ((dirtyFlags & 4) != 0) {
          drawBar(gfx, player.energy, leftIconX, buttonRows, 15, true);
        }
        if ((dirtyFlags & 8) != 0) {
          drawBar(gfx, opponent.energy, bonusCount, buttonBottom, 15, false);
        }
        // Power bar made of three segments
        if ((dirtyFlags & 0x40) != 0) {
          short filled;
          if ((filled = (short) ((barPercent << 10) / 100 * barLength >> 10)) > barLength) {
            filled = (short) barLength;
          }
          Image iconTop = getImageVariant(78, 0, 0);
          Image iconBottom = getImageVariant(79, 0, 0);
          Image segment1 = getImageVariant(75, 0, 0);
          Image segment2 = getImageVariant(76, 0, 0);
          Image segment3 = getImageVariant(77, 0, 0);
          int iconWidth = iconTop.getWidth();
          int iconHeight = iconTop.getHeight();
          short barY = barBaseY;
          int width1 = segment1.getWidth();
          int height1 = segment1.getHeight();
          powerSegmentX[0] = (short) (0 + iconBottom.getWidth());
          powerSegmentX[1] = (short) (powerSegmentX[0] + width1);
          powerSegmentX[2] = (short) (powerSegmentX[1] + segment2.getWidth());
          if (filled > width1) {
            int markerRise = (int) (((long) filled << 10) / (barLength - width1) * barOffset >> 10);
            int markerX = 0 + (iconWidth - barSliceFrames[4]);
            if (markerRise > barOffset) {
              markerRise = barOffset;
            }
            drawSprite(barSliceFrames, gfx, markerX, barY - barSliceFrames[3] - markerRise);
          }
          int fillColor = 0 | 203 << 8;
          short x1 = powerSegmentX[0];
          int y1 = barY - (height1 - 2);
          int h1 = height1 - 4;
          gfx.setColor(23296);
          gfx.fillRect(x1, y1, width1, h1);
          if (filled > 0) {
            int part = filled;
            if (filled > width1) {
              part = width1;
            }
            gfx.setColor(fillColor);
            gfx.fillRect(x1, y1, part, h1);
            filled -= width1;
          }
          int width2 = segment2.getWidth();
          int height2 = segment2.getHeight();
          short x2 = powerSegmentX[1];
          int y2 = barY - (height2 - 2);
          int h2 = height2 - 4;
          gfx.setColor(23296);
          gfx.fillRect(x2, y2, width2, h2);
          if (filled > 0) {
            int part = filled;
            if (filled > width2) {
              part = width2;
            }
            gfx.setColor(fillColor);
            gfx.fillRect(x2, y2, part, h2);
            filled -= width2;
          }
          int width3 = segment3.getWidth() - 3;
          int height3 = segment3.getHeight();
          short x3 = powerSegmentX[2];
          int y3 = barY - (height3 - 2);
          int h3 = height3 - 4;
          gfx.setColor(23296);
          gfx.fillRect(x3, y3, width3, h3);
          if (filled > 0) {
            int part = filled;
            if (filled > width3) {
              part = width3;
            }
            gfx.setColor(fillColor);
            gfx.fillRect(x3, y3, part, h3);
          }
          gfx.drawImage(segment1, powerSegmentX[0], barY - height1, 20);
          gfx.drawImage(segment2, powerSegmentX[1], barY - height2, 20);
          gfx.drawImage(segment3, powerSegmentX[2], barY - height3, 20);
          short iconY = barOffsetY;
          if (barScrolls != 0) {
            drawSprite(barEndFrames, gfx, 0, iconY);
          } else {
            gfx.drawImage(iconTop, 0, iconY, 20);
            gfx.drawImage(iconBottom, 0, (short) (iconY + iconHeight), 20);
          }
        }
        gfx.setColor(3381759);
        // Round timer as m:ss
        if ((dirtyFlags & 0x10) != 0) {
          int digitY = 21 - barHeights[3] + 6;
          if (topHud) {
            gfx.fillRect(buttonY, digitY, 4 * barHeights[2], bandOffset - digitY);
          }
          if (isPaused) {
            short[] digits = barHeights;
            short x = buttonY;
            int time = lastScore;
            Image digitImage = getImageVariant(digits[0], digits[1], 0);
            int minutes = time / 60;
            int seconds = time - minutes * 60;
            short digitW = digits[2];
            short digitH = digits[3];
            drawImageClipped(gfx, digitImage, 0, minutes * digitH, digitW, digitH, 0, x, digitY, 20);
            int nextX = x + digitW;
            if (digits[4] != 0) {
              drawImageClipped(gfx, digitImage, 0, digitH * 10, digitW, digitH, 0, nextX, digitY, 20);
            }
            nextX += digitW;
            drawImageClipped(gfx, digitImage, 0, seconds / 10 * digitH, digitW, digitH, 0, nextX, digitY, 20);
            drawImageClipped(gfx, digitImage, 0, seconds % 10 * digitH, digitW, digitH, 0, nextX + digitW, digitY, 20);
          }
        }
        gfx.setColor(0);
        if ((dirtyFlags & 0x80) != 0) {
          if (bottomHud) {
            gfx.fillRect(scoreX - 5, scoreY, barWidth + 5 + 1, gaugeValues[3] + 10);
          }
          if (barPercent >= 33 && phase2 == 1) {
            if ((distance & 0x300) != 768 && phase2 == 1) {
              gfx.setColor(11983344);
              gfx.drawString(getString(156), screenWidth - 1, scoreY, 24);
            }
          } else {
            // Seven score digits, drawn right to left
            short[] digits = gaugeValues;
            short x = scoreX;
            short y = scoreY;
            int value = lastP;
            Image digitImage = getImageVariant(digits[0], digits[1], 0);
            int count = 7;
            short digitW = digits[2];
            short digitH = digits[3];
            for (int i = 0; i < count; i++) {
              drawImageClipped(gfx, digitImage, 0, (value % 10) * digitH, digitW, digitH, 0, (count - i - 1) * digitW + x, y,
                  20);
              value /= 10;
            }
          }
        }
        dirtyFlags = 0;
      }
      fullRedraw = false;
      switch (phase2) {
        case 2:
        case 3:
          drawWipe(gfx, false, fadeLeft, fadeRight, 0);
          break;
        case 10:
          drawWipe(gfx, false, fadeLeft, fadeRight, 0);
          if (fadeLeft == 716 && fadeRight == 716) {
            gfx.setColor(16771840);
            gfx.drawString(getString(226), halfWidth, halfHeight, 17);
          }
          break;
        default:
          break;
      }
      oldFlashOn = flashOn;
      return;
    } catch (Exception e) {
      return;
    }
  }
	private boolean suspended;
	private static int slotCount = 2;
	private String[] titleLines;
	private static int lineHeight;
	public boolean fullScreen = true;
	private int visibleRows;
	private static Font menuFont = Font.getFont(0, 0, 8);
	private Image arrowUp;
	private Image arrowDown;
	private String[] items;
	byte[] itemFlags;
	private byte hiddenCount;
	private boolean textMode;
	private int topIndex;
	private int selected;
	private int softKeyTimer = 0;
	private Font currentFont;
	private static byte[] resourceData;
	private static int[] resourceOffsets;
	private static boolean keysDisabled;
	public static int lastKey;
	static boolean playfieldDrawn;

	public final void reset() {
		this.suspended = false;
		lastKey = -1;
		this.state = 3;
		this.dirtyFlags = 14;
	}

	protected final void hideNotify() {
		hidden = true;
		pause();
	}

	protected final void showNotify() {
		this.suspended = false;
	}

	public static boolean consumePressed(int keyCode) {
		if ((keyState & keyCode) != 0) {
			// Clears every pressed bit, not just the one tested, so only one key per frame is
			// reported.
			keyState = 0;
			return true;
		}
		return false;
	}

	public final void keyPressed(int keyCode) {
		if (keysDisabled) {
			return;
		}
		// In state 2, keys are ignored while phase2 is 12.
		if ((state == 2) && (phase2 == 12)) {
			return;
		}
		if (GameMIDletPunch.inputLocked) {
			return;
		}
		if ((state == 4) || (state == 7)) {
			return;
		} else if (state == 2) {
			if (suspended) {
				return;
			}
			synchronized (inputLock) {
				// If getGameAction throws, the raw key code is used as the action.
				int ga = keyCode;
				try {
					ga = getGameAction(keyCode);
				} catch (Exception e) {
				}
				// Bit layout for keyState and heldKeys: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16,
				// digits 32 to 16384, '#' 32768, '*' 65536. The menu fire key uses 131072.
				switch (ga) {
				case 1:
					keyState |= 1;
					heldKeys |= 1;
					break;
				case 6:
					keyState |= 2;
					heldKeys |= 2;
					break;
				case 2:
					keyState |= 4;
					heldKeys |= 4;
					break;
				case 5:
					keyState |= 8;
					heldKeys |= 8;
					break;
				case 8:
					keyState |= 16;
					heldKeys |= 16;
				}

				// digit keys map to bits 5 to 14
				if ((0x30 <= keyCode) && (keyCode <= 0x39)) {
					// For example, '3' (0x33) sets bit 8, which is 256.
					keyState |= 1 << keyCode - 0x30 + 5;
					heldKeys |= 1 << keyCode - 0x30 + 5;
				} else {
					switch (keyCode) {
					// Soft keys go to the menu handler even while the game is running.
					case -6:
					case -7:
						handleMenuKey(keyCode);
						break;
					case 35:
						keyState |= 32768;
						heldKeys |= 32768;
						break;
					case 42:
						keyState |= 65536;
						heldKeys |= 65536;
					}
				}
			}
		} else if (state == 3) {
			handleMenuKey(keyCode);
		} else if (state == 8) {
			// Any key leaves state 8 and returns to the state that was saved before it.
			state = stateBeforeMessage;
			suspended = false;
			if (GameMIDletPunch.settings[0]) {
				if (state == 1)
					GameMIDletPunch.playSound(131073);
			}
			return;
		}
	}

	public final void keyReleased(int keyCode) {
		// Releases are not blocked by keysDisabled or suspended, so held bits still clear while
		// input is ignored.
		if (state == 2) {
			synchronized (inputLock) {
				int ga = keyCode;
				try {
					ga = getGameAction(keyCode);
				} catch (Exception e) {
				}
				switch (ga) {
				case 1:
					inputPending |= 1;
					heldKeys &= -2;
					break;
				case 6:
					inputPending |= 2;
					heldKeys &= -3;
					break;
				case 2:
					inputPending |= 4;
					heldKeys &= -5;
					break;
				case 5:
					inputPending |= 8;
					heldKeys &= -9;
					break;
				case 8:
					inputPending |= 16;
					heldKeys &= -17;
				}

				if ((0x30 <= keyCode) && (keyCode <= 0x39)) {
					inputPending |= 1 << keyCode - 0x30 + 5;
					// XOR with 0xFFFFFFFF is a bitwise NOT, so only this digit's bit is cleared.
					heldKeys &= (1 << keyCode - 0x30 + 5 ^ 0xFFFFFFFF);
				} else
					switch (keyCode) {
					case 42:
						inputPending |= 65536;
						heldKeys &= -65537;
						break;
					case 35:
						inputPending |= 32768;
						heldKeys &= -32769;
					}
			}
		}
	}

	public final void keyRepeated(int keyCode) {
	}

	public final void begin() {
		leftSoftKey = "";
		rightSoftKey = "";

		for (int slot = 0; slot < slotCount; slot++) {
			if (GameMIDletPunch.minimalMode) {
				splashDurations[slot] = 1;
			} else {
				// With two slots this gives 35 and 17.
				splashDurations[slot] = (35 / (slot + 1));
			}
		}

		if (GameMIDletPunch.settings[0]) {
			GameMIDletPunch.playSound(131073);
		}
		this.state = 1;
	}

	private void drawFrame(Graphics g) {
		if (this.state == 1) {
			int tileWidth = background.getWidth();
			for (int x = 0; x < screenWidth; x += tileWidth) {
				g.drawImage(background, x, 0, 20);

			}
			if (GameMIDletPunch.splashImage > -1) {
				Image splash = getImageVariant(GameMIDletPunch.splashImage, 0, 0);
				g.drawImage(splash, halfWidth, halfHeight, 3);
			}
			if (GameMIDletPunch.showSplashPrompt) {
				g.setColor(16777215);
				g.drawString(getString(319), halfWidth, screenHeight * 3 / 4, 17);
			}
			return;
		}
		if ((GameMIDletPunch.headerImage > -1) && (!this.fullScreen)
				&& ((this.dirtyFlags & 0x8) != 0)) {
			g.setColor(423618);
			g.fillRect(0, 0, screenWidth, this.menuY);
			if (GameMIDletPunch.instance.state != 100)
				if (GameMIDletPunch.instance.state != -4) {
					int barX = 0;

					Image header = null;
					if (GameMIDletPunch.headerImage > -1) {
						header = getImageVariant(GameMIDletPunch.headerImage, 0, 0);
						barX = header.getWidth() >> 1;
					}
					// Centres a 30-pixel band above the menu. For menuY 50, the bars sit at rows
					// 10 and 38.
					int barY = this.menuY - 30 >> 1;

					g.setColor(16755200);
					g.fillRect(barX, barY, screenWidth - barX, 2);
					g.fillRect(barX, barY + 15 + 13, screenWidth - barX, 2);

					if (GameMIDletPunch.headerImage > -1) {
						g.drawImage(header, 0, 0, 20);
					}
				}
		}
		if ((this.dirtyFlags & 0x2) != 0) {
			if (this.fullScreen) {
				// Redrawing the playfield covers the menu panel, so the panel is redrawn too.
				this.dirtyFlags |= 4;
				playfieldDrawn = true;
				drawPlayfield(g);
				g.setClip(0, 0, screenWidth, screenHeight);

				// darken the playfield with every second scanline
				g.setColor(0);
				// Every odd scanline is painted black over the playfield.
				for (int lineY = 1; lineY < screenHeight; lineY += 2)
					g.drawLine(0, lineY, screenWidth, lineY);
			} else {
				int tileWidth = background.getWidth();
				for (int x = 0; x < screenWidth; x += tileWidth)
					g.drawImage(background, x, this.menuY, 20);
			}
		}
		if (((this.dirtyFlags & 0x4) != 0) && (this.fullScreen)) {
			g.setColor(78943);
			g.fillRect(0, this.menuY, this.menuWidth, this.menuHeight);
			g.setColor(16755200);
			g.fillRect(0, this.menuY - 2, this.menuWidth, 2);
			g.fillRect(0, this.menuY + this.menuHeight, this.menuWidth, 2);
		}
		this.dirtyFlags = 0;
	}

	private void handleMenuKey(int keyCode) {
		if (this.midlet.state == 45) {
			return;
		}

		if (this.state == 1)
			return;
		int ga = keyCode;
		try {
			ga = getGameAction(keyCode);
		} catch (Exception e) {
		}
		boolean repaintNeeded = true;
		boolean command = false;

		int rows = this.visibleRows;
		int previous = this.selected;
		int current = this.selected;
		// Edge bits from game play are dropped so they do not fire after the menu closes.
		keyState = 0;

		inputPending = 0;

		switch (keyCode) {
		case -6:
		case -7:
			command = true;
			break;
		}

		switch (ga) {
		case 1:
			if (this.textMode) {
				this.topIndex--;
				if (this.topIndex < 0)
					this.topIndex = 0;
			} else {
				if (current == 0) {
					// Moving up from the first item wraps to the last one and scrolls so that the
					// last full page is shown.
					current = items.length;
					if (items.length > pageSize)
						topIndex = items.length - pageSize;
				}

				// move up, skipping hidden items
				current--;
				// Item 0 is not skipped by this loop. It is checked just below, and if it is
				// hidden the selection stays where it was.
				while ((current > 0) && (itemFlags != null) && ((itemFlags[current] & 0x2) != 0)) {
					current--;
				}
				if ((current >= 0) && ((itemFlags == null) || ((itemFlags[current] & 0x2) == 0)))
					this.selected = current;
				else
					current = this.selected;
				if (topIndex > this.selected)
					topIndex = this.selected;
			}
			break;
		case 6:
			if (this.textMode) {
				this.topIndex += 1;
				// Text scrolling stops once the last line reaches the bottom row.
				if (this.topIndex >= items.length - rows + 1) {
					this.topIndex -= 1;
				}
			} else {
				int length = items.length;

				if (current == length - 1) {
					current = -1;
					topIndex = 0;
				}

				// move down, skipping hidden items
				current++;
				while ((current < length - 1) && (itemFlags != null)
						&& ((itemFlags[current] & 0x2) != 0)) {
					current++;
				}
				// If the step runs past the end or stops on a hidden last item, it wraps to the
				// first non-hidden item and the top of the list.
				if ((current >= length) || ((itemFlags != null) && ((itemFlags[current] & 0x2) != 0))) {
					current = -1;

					current++;
					while ((current < length - 1) && (itemFlags != null)
							&& ((itemFlags[current] & 0x2) != 0)) {
						current++;
					}
					topIndex = 0;
					this.selected = current;
				} else {
					this.selected = current;
				}

				// scroll until the selected item is on the visible page
				int index;
				// Counts up to pageSize non-hidden items from topIndex. The page keeps moving down
				// until the selected item falls inside that count.
				do {
					int count = 0;

					for (index = topIndex; (index < length) && (count < pageSize); index++) {
						if ((itemFlags == null) || ((itemFlags[index] & 0x2) == 0))
							count++;
					}
					if (index <= this.selected) {
						topIndex += 1;
					}
				} while (index <= this.selected);
			}

			break;
		// FIRE raises a command and the 131072 bit, then falls through so the menu itself is not
		// repainted.
		case 8:
			command = true;
			keyState |= 131072;
			heldKeys |= 131072;
			// fall through
		default:
			repaintNeeded = false;
			break;
		}

		if (previous != current) {
			long time;
			// If the previously selected item is still moving, its current offset (v*t + a*t*t/2,
			// with t in ms) is turned into a constant-speed move of one screen width per second.
			// The new time is chosen so that time*speed/1000 gives about the same offset again.
			if ((time = effectTimers[(previous * 3)]) > 0L) {
				long offset = time
						* (time * effectTimers[(previous * 3 + 2)] / 1000L)
						/ 2000L + time * effectTimers[(previous * 3 + 1)] / 1000L;

				long speed = screenWidth << 10;
				if (offset < 0L) {
					speed = -(screenWidth << 10);
				}
				effectTimers[(previous * 3 + 1)] = ((int) speed);
				effectTimers[(previous * 3)] = ((int) ((offset << 10) / speed));
				effectTimers[(previous * 3 + 2)] = 0;
			}

			// The selected item gets time 500, speed 2*screenWidth<<10 and acceleration
			// -8*screenWidth<<10. With the formula in drawMenu, its offset is zero at 0 ms and at
			// 500 ms and peaks at 250 ms. That peak is screenWidth/4 pixels, for example 44 px
			// when the width is 176.
			effectTimers[(current * 3)] = 500;
			effectTimers[(current * 3 + 1)] = (screenWidth << 11);
			effectTimers[(current * 3 + 2)] = (-(screenWidth << 11 << 2));

			int flag = 2;
			if (this.fullScreen) {
				flag = 4;
			}
			this.dirtyFlags |= flag;
		}

		if (command) {
			this.midlet.onCommand(keyCode);
			repaintNeeded = false;
		}

		if (repaintNeeded) {
			if (this.fullScreen) {
				this.dirtyFlags |= 4;
			} else {
				this.dirtyFlags |= 2;
			}

			repaint();
		}
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final void showMessage(String title, String text) {
		String[] lines = wrapText(text, screenWidth - (this.menuX + 1 << 1) - 15, menuFont);
		setMenu(title, lines, null, true, false);
		this.listMode = true;

		this.textMode = true;
		this.itemFlags = null;
	}

	public final void setMenu(String title, String[] items, byte[] flags,
			boolean textMode, boolean animate) {
		int step = lineHeight + 1;
		this.titleHeight = 0;

		this.titleLines = null;
		if (title != null) {
			this.titleLines = wrapText(title,
					screenWidth - (2 + (screenWidth >> 3)), menuFont);

			this.titleHeight = (this.titleLines.length * step);
			if (0 > this.titleHeight) {
				this.titleHeight = 0;
			}
			this.titleHeight += 1;
		}

		this.items = items;
		this.itemFlags = flags;
		this.listMode = true;

		this.textMode = textMode;
		int space = this.menuHeight - 2;
		if (this.titleHeight > 0) {
			space -= this.titleHeight + 1;
		}
		this.visibleRows = (space / step);
		int length = this.items.length;
		int shown = 0;
		if (this.itemFlags == null) {
			shown = length;
		} else {
			for (int i = length - 1; i >= 0; i--) {
				if ((this.itemFlags[i] & 0x2) == 0) {
					shown++;
				}
			}
		}
		this.hiddenCount = (byte) (length - shown);
		// When the non-hidden items do not all fit, one arrow's height is reserved and fewer rows
		// are shown.
		if (this.visibleRows < length - this.hiddenCount) {
			this.visibleRows = ((space - (this.arrowUp.getHeight() + 1)) / step);
		}
		// pageSize and visibleCount are static, so the last menu set governs paging for every
		// instance.
		visibleCount = pageSize = this.visibleRows;

		if (animate) {
			// items slide in from the side
			long speed = screenWidth << 10;
			for (int i = items.length - 1; i > -1; i--) {
				effectTimers[(i * 3 + 2)] = 0;
				long offset = menuFont.stringWidth(items[i]) / 3 + halfWidth;
				// The start time is chosen so that time*speed/1000 >> 10 is about -offset pixels.
				// For a width of 176 and an offset of 100, speed is 180224, time is 581 and the
				// item starts about 103 px to the left.
				long time = (offset << 20) / speed;
				effectTimers[(i * 3 + 1)] = ((int) (-speed));
				effectTimers[(i * 3)] = (int) time;
			}
		}
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		this.selected = 0;
		this.topIndex = 0;
		// The first non-hidden item becomes both the selection and the top of the page.
		if (this.itemFlags != null) {
			while ((this.itemFlags[this.selected] & 0x2) != 0) {
				this.selected += 1;
				this.topIndex = this.selected;
			}
		}
		this.menuX = 1;
		this.menuY = 1;
		this.menuWidth = screenWidth;
		if (fullScreen) {
			// In full screen the menu fills the middle half of the screen.
			this.menuY = (screenHeight >> 2);
			this.menuHeight = (screenHeight >> 1);
		} else {
			if (GameMIDletPunch.headerImage > -1) {
				this.menuY = getImageVariant(GameMIDletPunch.headerImage, 0, 0)
						.getHeight();
			}
			// Below the header, the menu takes the rest of the height except 14 pixels.
			this.menuHeight = (screenHeight - this.menuY - 14);
		}

		this.dirtyFlags |= 2;
	}

	public final int getSelectedIndex() {
		return this.selected;
	}

	public final String getSelectedItem() {
		return this.items[this.selected];
	}

	public final void loadResources() {
		lineHeight = menuFont.getHeight();

		setFullScreen(false);
		this.currentFont = menuFont;

		this.arrowUp = getImageByCode(66);
		releaseResource(1, 66);

		this.arrowDown = getImageByCode(67);
		releaseResource(1, 67);
	}

	private void drawMenu(Graphics g) {
		g.setFont(menuFont);
		g.setClip(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
		int y = this.menuY;
		int top = this.topIndex;
		int left = this.menuX;

		int step = lineHeight + 1;

		if (this.titleLines != null) {
			g.setColor(16771840);
			int count = this.titleLines.length;
			int titleY = y
					+ 1
					+ (this.titleHeight - count * lineHeight >> 1);

			for (int i = 0; i < count; i++) {
				g.drawString(this.titleLines[i], screenWidth >> 1, titleY,
						17);
				titleY += step;
			}

			y += this.titleHeight + 1;
		}
		int shown = this.items.length - this.hiddenCount;
		int space = this.menuHeight - (y - this.menuY);
		if ((this.listMode) && (!this.textMode)) {
			int rows = shown;
			if (this.items.length > pageSize) {
				rows = pageSize;
				space -= this.arrowUp.getHeight() + 1;
			}
			if (this.items.length > pageSize) {
				g.drawImage(this.arrowUp, screenWidth >> 1, this.menuY
						+ this.menuHeight, 40);
			}
			g.setColor(11983344);
			int first = this.topIndex;
			int x = screenWidth >> 2;
			if ((this.alignment & 0x2) == 2) {
				int free = space;
				if (this.items.length > pageSize) {
					free -= this.arrowDown.getHeight() + 1;
				}
				// Alignment bit 0x2 centres the rows vertically in the remaining space. Bit 0x1
				// centres each item horizontally. Bit 0x4 indents the selected item.
				y += free - rows * step >> 1;
			}
			for (int row = 0; (row < pageSize)
					&& (first + row <= this.items.length - 1); row++) {
				boolean disabled = false;
				if (this.itemFlags != null) {
					if ((this.itemFlags[(first + row)] & 0x2) != 0) {
						// Hidden items are skipped by moving first. row is decremented so they do
						// not use up a visible row.
						while ((first + row < this.items.length)
								&& ((this.itemFlags[(first + row)] & 0x2) != 0))
							first++;
						row--;
						continue;
					}
					if ((this.itemFlags[(first + row)] & 0x1) != 0)
						disabled = true;
				}
				long time = effectTimers[((first + row) * 3)];

				if ((this.alignment & 0x1) == 1) {
					x = screenWidth - menuFont
							.stringWidth(this.items[(first + row)]) >> 1;
				}
				if (first + row == this.selected) {
					int cursorX = x - (screenWidth >> 4);
					if ((this.alignment & 0x4) == 4) {
						x += screenWidth >> 4;
					}

					if (!disabled)
						g.setColor(16771840);
					long elapsed;
					// After 250 ms the cursor follows the same out-and-back arc as the selected
					// item.
					if ((effectTimers[((first + row) * 3 + 1)] > 0L) && ((elapsed = time - 250L) > 0L)) {
						int speed = (screenWidth >> 1) * 1000;
						long accel = elapsed * (speed << 2) / 1000L;
						cursorX += (int) (-(accel * elapsed / 2000L) + speed
								* elapsed / 1000L >> 10);
					}
					g.drawImage(getImageVariant(68, 0, 0), cursorX, y
							+ 8 + (lineHeight >> 1) - 3,
							10);
				} else if (!disabled) {
					g.setColor(11983344);
				}
				if (disabled)
					g.setColor(8355584);
				if (time > 0L) {
					long speed = effectTimers[((first + row) * 3 + 1)];
					x += (int) (time * (time * effectTimers[((first + row) * 3 + 2)] / 1000L) / 2000L
							+ time * speed / 1000L >> 10);
				}
				if ((GameMIDletPunch.highlightFlag != 0)
						&& (GameMIDletPunch.instance.state == 1))
					if (this.items[(first + row)].equals(getString(306)))
						g.setColor(56576);
				g.drawString(this.items[(first + row)],
						x, y + 8, 20);
				y += lineHeight + 1;
			}
			g.setClip(0, this.menuY, this.menuWidth, this.menuHeight);
			if (this.items.length > pageSize) {
				g.drawImage(this.arrowDown, screenWidth >> 1, this.menuY
						+ this.menuHeight, 36);
			}
		} else {
			int end = this.items.length;
			if (end > visibleCount + top)
				end = visibleCount + top;
			int rows = this.items.length;
			if (rows > visibleCount)
				rows = visibleCount;
			if ((this.alignment & 0x2) == 2) {
				int free = space;
				if (shown > pageSize) {
					free -= this.arrowDown.getHeight() + 1;
				}
				y += free - rows * step >> 1;
			}

			g.setColor(11983344);
			for (int i = top; i < end; i++) {
				int x = left;
				int anchor = 20;

				if ((this.alignment & 0x1) == 1) {
					anchor = 17;
					x = screenWidth >> 1;
				}
				g.drawString(this.items[i], x,
						y, anchor);

				y += step;
			}

			if (this.items.length > visibleCount) {
				if (top > 0) {
					g.drawImage(this.arrowUp, screenWidth >> 1, this.menuY
							+ this.menuHeight, 40);
				}
				if (end < this.items.length) {
					g.drawImage(this.arrowDown, screenWidth >> 1, this.menuY
							+ this.menuHeight, 36);
				}

			}

		}
	}

	private static String[] wrapText(String text, int maxWidth,
			Font font) {
		int width = 0;
		int start = 0;
		int pos = 0;
		int length = text.length();

		// The initial capacity is only an estimate of the line count. maxWidth must not be zero.
		Vector lines = new Vector(font.stringWidth(text)
				/ maxWidth, 4);
		while (pos < length) {
			while ((width < maxWidth) && (pos < length) && (text.charAt(pos) != '\n')) {
				width += font.charWidth(text.charAt(pos++));
			}

			int next = pos;
			if (pos < length) {
				// break at the last space unless the line ends with a newline
				if ((width > maxWidth) || (text.charAt(pos) != '\n')) {
					while ((--pos >= start) && (text.charAt(pos) != ' '))
						;
				}
				// The break character, either the space or the newline, is left out of both lines.
				if (pos >= start) {
					next = pos + 1;
				} else {
					pos = next;
				}
			}
			// Consecutive newlines give empty lines, so "ab\n\ncd" gives "ab", "", "cd".
			lines.addElement(start == pos ? "" : text.substring(start,
					pos));

			pos = start = next;
			width = 0;
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final void setSoftKeys(String[] labels) {
		this.softKeyTimer = 0;
		if (GameMIDletPunch.swapSoftKeys) {
			leftSoftKey = labels[1];
			rightSoftKey = labels[0];
		} else {
			leftSoftKey = labels[0];
			rightSoftKey = labels[1];
		}
	}

	public static int randomInt(int bound) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		// bound must be positive. Zero throws ArithmeticException.
		return Math.abs(random.nextInt()) % bound;
	}

	public static boolean saveRecord(String storeName, int recordId,
			byte[] data) {
		boolean saved = true;
		RecordStore store = null;
		try {
			// Record IDs start at 1. One-byte filler records are added until recordId exists, so
			// setRecord has a target. This relies on IDs being assigned in sequence.
			store = RecordStore.openRecordStore(storeName, true);
			byte[] filler = new byte[1];
			while (store.getNumRecords() < recordId) {
				store.addRecord(filler, 0, filler.length);
			}
			store.setRecord(recordId, data, 0, data.length);
		} catch (Exception e) {
			saved = false;
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ce) {
			}
		}
		return saved;
	}

    int cursor2 = 0;

    private boolean running;

    /**
     * This returns null when the store or record is missing or any RMS call fails, and the store
     * is always closed. Opening with create set makes a missing store as a side effect.
     */
    public static byte[] loadRecord(String storeName, int recordId) {
        byte[] result = null;
        RecordStore rs = null;
        byte[] stored;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            result = new byte[rs.getRecordSize(recordId)];
            stored = rs.getRecord(recordId);
            System.arraycopy(stored, 0, result, 0, result.length);
        } catch (InvalidRecordIDException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ce) {
            }
        }
        return result;
    }

    /**
     * Errors, including a missing store, are ignored.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
        }
    }

    /**
     * This returns null when loadRecord finds nothing.
     */
    public static DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream dis = null;
        byte[] b;
        if ((b = loadRecord(storeName, recordId)) != null) {
            dis = new DataInputStream(new ByteArrayInputStream(b));
        }
        return dis;
    }

    /**
     * This returns -1 when the store does not exist, since it is opened without create, or on any
     * error.
     */
    public static int getStoreFreeSpace(String storeName) {
        int free = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            free = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return free;
    }

    // Mirrors the uncompressed PNG pixel rows in place (flag 2: horizontally, flag 1: vertically)
    // and rewrites the IDAT Adler-32 and CRC-32 checksums to match.
    private static void decodeImageChunks(byte[] data, int dataOffset, int flags) {
        if (flags != 0) {
            int width = 0;
            int height = 0;
            byte bitDepth = 0;
            chunkData = data;
            // This skips the 8-byte PNG signature, so the first readInt returns the first chunk's
            // length.
            readPos = 8;
            while (true) {
                int chunkLen = readInt();
                int chunkType = readInt();
                if (chunkType == 0x49484452) { // "IHDR"
                    width = readInt();
                    height = readInt();
                    bitDepth = data[readPos];
                    // This rewinds to the start of the IHDR data, so the shared advance below
                    // skips the data plus the 4-byte CRC.
                    readPos -= 8;
                } else if (chunkType == 0x49444154) { // "IDAT"
                    // This counts one sample per pixel, so only palette or grayscale rows fit. For
                    // example, width 10 at 4 bits gives 5 bytes per row.
                    int rowBytes = (width * bitDepth + 7) >> 3;
                    int rawOffset = readPos;
                    // The IDAT data must be a zlib stream holding a single stored block. The 2
                    // zlib header bytes and the 5-byte block header put the first filter byte 7
                    // bytes in, and the pixel bytes follow it.
                    int srcPos = rawOffset + 7;
                    int scanline = rowBytes + 1;
                    byte[] adler32Input = new byte[rowBytes];
                    if ((flags & 2) != 0) {
                        // At 8 bits a pixel is one byte, so reversing the row bytes mirrors it.
                        // The pos++ skips the next row's filter byte, which is left untouched, so
                        // rows are expected to use filter 0.
                        if (bitDepth == 8) {
                            int pos = srcPos + 1;
                            int y = 0;
                            while (y < height) {
                                int x = rowBytes;
                                System.arraycopy(data, pos, adler32Input, 0, rowBytes);
                                for (int col = 0; col < width; col++) {
                                    x--;
                                    data[pos++] = adler32Input[x];
                                }
                                pos++;
                                y++;
                            }
                        } else {
                            int pos = srcPos + 1;
                            int mask = (1 << bitDepth) - 1;
                            int scanWidth = width * bitDepth;
                            for (int y = 0; y < height; y++) {
                                System.arraycopy(data, pos, adler32Input, 0, rowBytes);
                                if (scanWidth > 0) {
                                    data[pos] = 0;
                                }
                                // Pixels are read from the last one backwards while being written
                                // from the first. For example, 3 pixels at 4 bits span 12 bits, so
                                // the first read starts at bit 8.
                                int readBit = scanWidth - bitDepth;
                                for (int writeBit = 0; writeBit < scanWidth; ) {
                                    int shift = 8 - bitDepth - (writeBit & 7);
                                    int byteIdx = writeBit >> 3;
                                    int readShift = 8 - bitDepth - (readBit & 7);
                                    if ((writeBit & 7) == 0) {
                                        data[pos + byteIdx] = 0;
                                    }
                                    int val = (adler32Input[readBit >> 3] >> readShift) & mask;
                                    data[pos + byteIdx] |= val << shift;
                                    writeBit += bitDepth;
                                    readBit -= bitDepth;
                                }
                                pos += scanline;
                            }
                        }
                    }
                    // This swaps whole rows top for bottom and leaves the filter bytes in place.
                    // With an odd height the middle row stays where it is.
                    if ((flags & 1) != 0) {
                        int top = srcPos + 1;
                        int bottom = srcPos + 1 + height * scanline;
                        for (int y = 0; y < height >> 1; y++) {
                            bottom -= scanline;
                            System.arraycopy(data, bottom, adler32Input, 0, rowBytes);
                            System.arraycopy(data, top, data, bottom, rowBytes);
                            System.arraycopy(adler32Input, 0, data, top, rowBytes);
                            top += scanline;
                        }
                    }
                    // The last 4 bytes of the IDAT data are the zlib Adler-32. After writeInt,
                    // readPos sits on the chunk CRC.
                    readPos = rawOffset + chunkLen - 4;
                    // The Adler-32 covers every row including its filter byte. For example, 5
                    // bytes per row over 3 rows gives 18 bytes.
                    writeInt(adler32(data, srcPos, rowBytes * height + height));
                    // The chunk CRC covers the 4 type bytes plus the data, so it starts 4 bytes
                    // before rawOffset.
                    writeInt(crc32(data, rawOffset - 4, chunkLen + 4));
                    return;
                }
                readPos += chunkLen + 4;
            }
        }
    }

    private static int readInt() {
        int b0 = (chunkData[readPos++] & 0xFF) << 24;
        b0 |= (chunkData[readPos++] & 0xFF) << 16;
        b0 |= (chunkData[readPos++] & 0xFF) << 8;
        return b0 | (chunkData[readPos++] & 0xFF);
    }

    private static void writeInt(int val) {
        chunkData[readPos++] = (byte) (val >> 24);
        chunkData[readPos++] = (byte) (val >> 16);
        chunkData[readPos++] = (byte) (val >> 8);
        chunkData[readPos++] = (byte) (val);
    }

    private static int crc32(byte[] buf, int off, int len) {
        // This is the table for the reflected CRC-32 polynomial that PNG uses, built on first use.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int crc = n;
                for (int k = 8; --k >= 0;) {
                    if ((crc & 1) != 0) {
                        crc = 0xEDB88320 ^ (crc >>> 1);
                    } else {
                        crc >>>= 1;
                    }
                }
                crcTable[n] = crc;
            }
        }
        int c = 0xFFFFFFFF;
        while (--len >= 0) {
            c = crcTable[(c ^ buf[off++]) & 0xFF] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }

    private static int adler32(byte[] buf, int off, int len) {
        int s1 = 0x0001;
        int s2 = 0x0000;
        int b;
        while (len > 0) {
            // 5552 is the longest run that cannot overflow s2 in 32 bits before the modulo by
            // 65521, the largest prime below 65536.
            b = len < 5552 ? len : 5552;
            len -= b;
            while (--b >= 0) {
                s1 += (buf[off++] & 0xFF);
                s2 += s1;
            }
            s1 %= 65521;
            s2 %= 65521;
        }
        return (s2 << 16) | s1;
    }

    /**
     * This takes degrees of any sign or size and folds them into 0 to 90 using sine's symmetries.
     * The result is scaled so 90 degrees gives 1024 and 270 gives -1024.
     */
    private static int sinFixed(int angle) {
        int sign = 0;
        int result = 0;
        boolean negative = false;
        if (angle >= 0) {
        } else {
            angle = -angle;
            negative = true;
        }
        if (angle >= 360) {
            angle %= 360;
        }
        if (angle > 180) {
            sign = 1;
            angle = 360 - angle;
        }
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        // For angles 0 to 89 the index is the angle itself. 90 has no table entry and uses 256.
        int index = (angle * 90) / 90;
        if (index < 90) {
            index = (sineTable[index] + 256) % 256;
        } else {
            index = 256;
        }
        result = index;
        if (sign != 0) {
            result = -result;
        }
        if (negative) {
            result = -result;
        }
        return result << 2;
    }

    /**
     * This must run before any resource call, because it builds the per-type cache slots and the
     * offsets into the flag array.
     */
    public static void setMidlet(GameMIDletPunch midlet) {
        GameCanvas.midlet = midlet;
        resourceClass = midlet.getClass();
        levelIndexes = resourceCounts;
        resourceFlags = charFlags;
        int size = levelIndexes.length;
        int offset = 0;
        resourceCache = new Object[size][];
        counters = new int[size];
        for (int i = 1; i < size; i++) {
            int v;
            // Types with no entries keep a null cache slot.
            if ((v = levelIndexes[i]) > 0) {
                resourceCache[i] = new Object[v];
            }
            // counters[i] is where type i's flags start. For example, counts 3 and 2 for types 1
            // and 2 give offsets 0 and 3, and counters[0] ends as the total, 5.
            counters[i] = offset;
            offset += v;
        }
        counters[0] = offset;
    }

    // Resource flag bits: 0x2 separate file, 0x4 preload, 0x8 loaded,
    // 0x20 kept as raw bytes, 0x40 stored in a .rpk pack.
    private static int preloadAll() throws RecordStoreException {
        int idx = 0;
        try {
            int count = levelIndexes.length;
            for (int type = 1; type < count; type++) {
                int typeCount;
                if ((typeCount = levelIndexes[type]) >= 1) {
                    for (int i = 0; i < typeCount; i++) {
                        // This is checked before every entry, so a pause takes effect between
                        // resources.
                        waitWhilePaused();
                        int flags;
                        // Entries already loaded or with no flags are counted but not reported.
                        if ((flags = resourceFlags[idx + i]) != 0 && (flags & 0x8) == 0) {
                            if ((flags & 0x4) != 0) {
                                if ((flags & 0x2) != 0) {
                                    loadResource(type, i);
                                } else if ((flags & 0x40) != 0) {
                                    loadFromPack(type, i);
                                }
                            }
                            // Every entry advances loadedCount, so the progress ends at
                            // counters[0].
                            loadedCount++;
                            GameMIDletPunch.showLoadProgress(loadedCount, counters[0]);
                            Thread.yield();
                            continue;
                        }
                        loadedCount++;
                    }
                    idx += typeCount;
                }
            }
            return 0;
        } finally {
            // This releases any pack stream left open, also when loading throws.
            closePack();
        }
    }

    /**
     * This polls every 100 ms. The lock is held only to read the flag, so setLoadPaused never
     * waits on the sleep.
     */
    private static void waitWhilePaused() {
        while (true) {
            synchronized (loadLock) {
                if (!loadPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
            }
        }
    }

    private static void closePack() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
            }
        } catch (Exception e) {
        }
        packReader = null;
        resourceStream = null;
        exiting = false;
    }

    /**
     * The low 16 bits hold the image id and the upper bits the variant. -1 means no image.
     */
    private static Image getImageByCode(int code) {
        if (code == -1) {
            return null;
        }
        return loadImage(code & 0xFFFF, code >> 16);
    }

    private static Image loadImage(int id, int variant) {
        if (id == -1) {
            return null;
        }
        Image img;
        if (resourceCache[1][id] == null) {
            loadResource(1, id);
        }
        // Entries with flag 0x20 are cached as PNG bytes, so each call here creates a new Image.
        if ((resourceFlags[counters[1] + id] & 0x20) != 0) {
            byte[] src = (byte[]) resourceCache[1][id];
            byte[] savedData = null;
            int varLen = 0;
            // Temporarily replaces the palette bytes at offset 41 with the variant's while the image is created.
            if (variant != 0) {
                byte[] variantData = getResourceBytes(6, variant);
                varLen = variantData.length;
                savedData = new byte[varLen];
                // Offset 41 is where the PLTE data starts when PLTE directly follows IHDR. That is
                // 8 signature bytes, 25 bytes for IHDR, then 8 bytes for the PLTE length and type.
                System.arraycopy(src, 41, savedData, 0, varLen);
                System.arraycopy(variantData, 0, src, 41, varLen);
            }
            img = Image.createImage(src, 0, src.length);
            if (variant != 0) {
                // This puts the bytes back, so the cached array stays the base for every later
                // variant.
                System.arraycopy(savedData, 0, src, 41, varLen);
            }
        } else {
            img = (Image) resourceCache[1][id];
        }
        return img;
    }

    private static byte[] getResourceBytes(int type, int id) {
        if (resourceCache[type][id] == null) {
            loadResource(type, id);
        }
        return (byte[]) resourceCache[type][id];
    }

    /**
     * An unloaded file entry opens its own file, an unloaded pack entry opens the pack at the
     * entry's offset, and anything else wraps the cached bytes. The caller closes the stream.
     */
    public static InputStream openResourceStream(int type, int id) {
        InputStream stream;
        int flags;
        if (((flags = resourceFlags[counters[type] + id]) & 0x8) == 0 && (flags & 0x2) != 0) {
            stream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(id).append(fileExtensions[type]).toString());
        } else if ((flags & 0x8) == 0 && (flags & 0x40) != 0) {
            stream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(resourceFileIds[type][id]).append(".rpk").toString());
            try {
                // A negative offset means the entry starts at 0, so nothing is skipped.
                if (grid[type][id] > 0) {
                    stream.skip(grid[type][id]);
                }
            } catch (Exception e) {
            }
        } else {
            stream = new ByteArrayInputStream(getResourceBytes(type, id));
        }
        return stream;
    }

    private static void loadFromPack(int type, int id) {
        try {
            int idx = counters[type];
            int flags;
            if (((flags = resourceFlags[idx + id]) & 0x8) == 0) {
                if ((flags & 0x40) != 0) {
                    int start;
                    // This reads the /1.rpk index once. For each type from 1 it holds a count,
                    // then an int offset and a byte pack number per entry. Entries are 1-based, so
                    // slot 0 stays unused.
                    if (grid == null) {
                        InputStream idxStream = resourceClass.getResourceAsStream("/1.rpk");
                        DataInputStream idxIn = new DataInputStream(idxStream);
                        grid = new int[levelIndexes.length][];
                        resourceFileIds = new byte[levelIndexes.length][];
                        for (int t = 1; t < levelIndexes.length; t++) {
                            int cnt = idxIn.readInt();
                            grid[t] = new int[cnt + 1];
                            resourceFileIds[t] = new byte[cnt + 1];
                            for (int i = 1; i <= cnt; i++) {
                                grid[t][i] = idxIn.readInt();
                                resourceFileIds[t][i] = idxIn.readByte();
                            }
                        }
                        idxIn.close();
                    }
                    int rawStart = grid[type][id];
                    start = rawStart;
                    if (start < 0) {
                        start = 0;
                    }
                    int end = grid[type][id + 1];
                    // Streams only move forward. An open pack is reused only when it is the same
                    // file and not yet past the start; otherwise the pack is reopened and skipped
                    // from 0.
                    if (resourceStream != null && currentPackId == resourceFileIds[type][id] && packPosition <= start) {
                        packPosition += packReader.skipBytes(start - packPosition);
                    } else {
                        if (resourceStream != null) {
                            resourceStream.close();
                            resourceStream = null;
                        }
                        resourceStream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(resourceFileIds[type][id]).append(".rpk").toString());
                        packReader = new DataInputStream(resourceStream);
                        packPosition = packReader.skipBytes(start);
                    }
                    currentPackId = resourceFileIds[type][id];
                    int blockSize;
                    // A negative next offset gives the block size directly. A negative own offset
                    // means the block starts at 0 and ends at the next offset. Otherwise offsets
                    // 100 and 160 give 60 bytes.
                    if (end < 0) {
                        blockSize = -end;
                    } else if (rawStart < 0) {
                        blockSize = end;
                    } else {
                        blockSize = end - rawStart;
                    }
                    byte[] payload = new byte[blockSize];
                    packReader.readFully(payload, 0, blockSize);
                    packPosition += blockSize;
                    // Unless exiting is set, the pack is closed after each read and the next read
                    // reopens it.
                    if (!exiting) {
                        try {
                            resourceStream.close();
                        } catch (IOException ie) {
                        }
                        packReader = null;
                        resourceStream = null;
                    }
                    int origType = type;
                    // Raw-byte entries fall to the default case, so the bytes are stored instead
                    // of an Image. origType keeps the right cache slot.
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            resourceCache[type][id] = Image.createImage(payload, 0, blockSize);
                            break;
                        default:
                            resourceCache[origType][id] = payload;
                            break;
                    }
                    resourceFlags[idx + id] |= 0x8;
                    return;
                } else {
                    // This is caught below, so an entry with neither the file nor the pack flag
                    // stays unloaded.
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id).toString());
                }
            }
        } catch (Exception e) {
        }
    }

    private static void loadResource(int type, int id) {
        try {
            int idx = counters[type];
            int flags;
            // Any failure in the file branch is swallowed with 0x8 still clear, so a later call
            // tries again.
            if (((flags = resourceFlags[idx + id]) & 0x8) == 0) {
                if ((flags & 0x2) != 0) {
                    // The file name is "/" plus the id plus the type's suffix from fileExtensions.
                    StringBuffer buf = new StringBuffer(8);
                    buf.append("/");
                    buf.append(id);
                    buf.append(fileExtensions[type]);
                    int origType = type;
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            resourceCache[1][id] = Image.createImage(buf.toString());
                            break;
                        default:
                            resourceCache[origType][id] = readFully(buf.toString());
                            break;
                    }
                } else if ((flags & 0x40) != 0) {
                    loadFromPack(type, id);
                } else {
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id).toString());
                }
                resourceFlags[idx + id] |= 0x8;
            }
        } catch (Exception e) {
        }
    }

    private static byte[] readFully(String name) throws IOException {
        byte[] buffer = new byte[5120];
        InputStream stream = resourceClass.getResourceAsStream(name);
        DataInputStream dis = new DataInputStream(stream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bufLen = buffer.length;
        int read;
        while ((read = dis.read(buffer, 0, bufLen)) > 0) {
            baos.write(buffer, 0, read);
        }
        stream.close();
        return baos.toByteArray();
    }

    public static boolean releaseResource(int type, int id) {
        if (id == -1) {
            return false;
        }
        if (resourceCache[type][id] != null) {
            int idx = counters[type];
            resourceCache[type][id] = null;
            // -9 is ~0x8, which clears the loaded bit so the next request loads the entry again.
            resourceFlags[idx + id] &= -9;
            return true;
        }
        return false;
    }

    /**
     * This reports 0 on success, 4 when the record store is full, 3 on other record store errors
     * and 2 on any other exception.
     */
    public static void preloadAndReport() {
        try {
            int ret = 0;
            ret = preloadAll();
            midlet.onLoadComplete(ret);
        } catch (RecordStoreFullException e) {
            midlet.onLoadComplete(4);
        } catch (RecordStoreException e2) {
            midlet.onLoadComplete(3);
        } catch (Exception e3) {
            midlet.onLoadComplete(2);
        }
    }

    public static void setLoadPaused(boolean paused) {
        synchronized (loadLock) {
            loadPaused = paused;
        }
    }

    /**
     * imageBase[i] is the sum of the counts of all types below i, including type 0.
     */
    public static void initImageCache() {
        int offset = 0;
        imageBase = new int[resourceCounts.length];
        for (int i = 0; i < resourceCounts.length; i++) {
            imageBase[i] = offset;
            offset += resourceCounts[i];
        }
        imageCache = new Hashtable(100);
    }

    /**
     * This draws a sub-rectangle by clipping to the destination area and drawing the whole image
     * shifted. The caller's clip is put back afterwards.
     */
    private static void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int anchor) {
        int srcReadX = srcX;
        int srcReadY = srcY;
        int drawW = srcW;
        int drawH = srcH;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipR = clipX + g.getClipWidth();
        int clipB = clipY + g.getClipHeight();
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // img is taken as already mirrored, so the source rectangle moves to where it lands:
        // transform 2 mirrors x, 1 mirrors y, 3 mirrors both. For example, width 100, srcX 10 and
        // srcW 20 give 70.
        switch (transform) {
            case 2:
                srcReadX = imgW - (srcX + srcW);
                break;
            case 1:
                srcReadY = imgH - (srcY + srcH);
                break;
            case 3:
                srcReadX = imgW - (srcX + srcW);
                srcReadY = imgH - (srcY + srcH);
                break;
        }
        // When the whole image is drawn, no clip change is needed.
        boolean needClip = !(imgW == srcW && imgH == srcH);
        int block = dstX;
        int topY = dstY;
        int blockR = dstX + drawW;
        int blockB = dstY + drawH;
        if (needClip) {
            if (block < clipX) {
                block = clipX;
            }
            if (topY < clipY) {
                topY = clipY;
            }
            if (blockR > clipR) {
                blockR = clipR;
            }
            if (blockB > clipB) {
                blockB = clipB;
            }
            // An empty intersection returns before the clip is touched.
            if (blockB <= topY) {
                return;
            }
            if (blockR <= block) {
                return;
            }
            g.setClip(block, topY, blockR - block, blockB - topY);
        }
        // 20 is TOP | LEFT.
        g.drawImage(img, dstX - srcReadX, dstY - srcReadY, 20);
        if (needClip) {
            g.setClip(clipX, clipY, clipR - clipX, clipB - clipY);
        }
    }

    public static Image getImage(int type, int id) {
        return getImageVariant(type, id, 0);
    }

    public static Image getImageVariant(int type, int id, int variant) {
        try {
            Image result;
            if ((charFlags[imageBase[1] + (type & 0xFFFF)] & 0x20) != 0) {
                // The key packs type into the low 16 bits, id from bit 16 and variant from bit 24.
                // For example, type 5, id 2 and variant 1 give 0x01020005. An id above 255 runs
                // into the variant bits.
                Integer key = new Integer(type | id << 16 | variant << 24);
                Object cached = imageCache.get(key);
                if (cached == null) {
                    if (variant == 0) {
                        result = loadImage(type, id);
                    } else {
                        int origLen = 0;
                        byte[] raw = (byte[]) getResourceBytes(1, type);
                        if (id != 0) {
                            byte[] overlay = (byte[]) getResourceBytes(6, id);
                            origLen = overlay.length;
                            // dataBytes must hold at least the overlay's length. The saved bytes
                            // are copied back once the image is built.
                            System.arraycopy(raw, 41, dataBytes, 0, origLen);
                            System.arraycopy(overlay, 0, raw, 41, origLen);
                        }
                        // Only variants 1 to 3 flip: 1 vertically, 2 horizontally, 3 both. Any
                        // other value builds the image unflipped.
                        int z = 0;
                        if (variant == 1) {
                            z = 1;
                        } else if (variant == 2) {
                            z = 2;
                        } else if (variant == 3) {
                            z = 3;
                        }
                        // This flips the cached PNG bytes, builds the image and then flips them
                        // again. Each flip is its own inverse, so the second call restores the
                        // bytes for later variants.
                        decodeImageChunks(raw, 0, z);
                        Image tmp = Image.createImage(raw, 0, raw.length);
                        decodeImageChunks(raw, 0, z);
                        if (id != 0) {
                            System.arraycopy(dataBytes, 0, raw, 41, origLen);
                        }
                        result = tmp;
                    }
                    if (result != null) {
                        imageCache.put(key, result);
                    }
                } else {
                    result = (Image) cached;
                }
            } else {
                // Images not kept as raw bytes have no variants, so id and variant are ignored and
                // the base image is shared.
                result = loadImage(type, 0);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the plain entry, id 0 and variant 0, is removed, whatever id is given.
     */
    public static void releaseImage(int type, int id) {
        removeImage(type, 0, 0);
    }

    /**
     * Entries not kept as raw bytes are dropped from the resource cache for all ids and variants
     * at once.
     */
    public static void removeImage(int type, int id, int variant) {
        int idx = type & 0xFFFF;
        if ((charFlags[imageBase[1] + idx] & 0x20) != 0) {
            Integer key = new Integer(type | id << 16 | variant << 24);
            imageCache.remove(key);
        } else {
            releaseResource(1, idx);
        }
    }

    public static boolean isImageLoaded(int type, int id, int variant) {
        int idx = type & 0xFFFF;
        if ((charFlags[imageBase[1] + (type & 0xFFFF)] & 0x20) != 0) {
            Integer key = new Integer(type | id << 16 | variant << 24);
            Object cached;
            if ((cached = imageCache.get(key)) != null) {
                return true;
            }
        } else if (resourceCache != null && resourceCache.length > 1 && resourceCache[1] != null && resourceCache[1].length > idx && resourceCache[1][idx] != null) {
            return true;
        }
        return false;
    }
    static Image splashImage;

    private static int fadeStep = 0;
    private static int[][] pointPairs = new int[2][2];
    private static int pendingAction2;
    private int[] scratchValues = new int[60];

    private static long startTime;
    private static int scrollOffset2;

    private static String playerName;
    private static boolean lastLevelReached;
    private static int cooldown;
    private static int groundY;
    private static Actor[] sprites;
    private static boolean finished;
    private static int bonusTimer;
    private static short flags;

    static int delay;
    static short levelIndex2;
    static int colIndex;
    static int queuedRow;
    private static int animTick;
    static byte controlMode;
    private static byte difficultyLevel;
    private static boolean heroHit;
    private static boolean canJump;
    static short energy;
    private static Actor leftCircuit;
    private static Actor nextFrame;
    private static short leftIconX;
    private static short bonusCount;
    private static int lastP;
    private static int distance;
    private static int barLength;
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
    public static byte[] levelLocked;
    public static String[] levelTexts;
    public static byte[] levelPriority;
    public static byte[] helpStates;
    private static String baseTitle;
    static String[] circuitLabels2;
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
        midlet = controller;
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
        midlet.setLoadingProgress(30);
        System.gc();
        resetState();
        // Needs at least one actor to have been read.
        Actor first = sprites[0];
        energy = 0;
        canJump = false;
        heroHit = false;
        player = first;
        difficultyLevel = 0;
        midlet.setLoadingProgress(40);
        resetAndLoadImages();
        midlet.setLoadingProgress(70);
        prepareResource(82, 0, 0);
        groundY = screenHeight >> 1;
        prepareResource(81, 0, 0);
        midlet.setLoadingProgress(80);
        initMenus();
        scrollOffset2 = 0;
        levelSnapshot = 0;
        paintRequested = false;
        playerName = "";
        midlet.setLoadingProgress(85);
        midlet.setLoadingProgress(90);
        midlet.setLoadingProgress(92);
        midlet.setLoadingProgress(95);
        for (int i8 = 0; i8 < groupCount; i8++) {
            // Each circuit row holds 2 header shorts plus 4 per bout, so integer division by 4
            // gives the bout count: 3 bouts make 14 shorts, and 14 / 4 = 3. The sum is kept in a
            // byte and adds to whatever cycleLength already held.
            cycleLength += levelData[i8].length / 4;
        }
        midlet.setLoadingProgress(96);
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
                midlet.showScreen(24);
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
                                if (roundTimer > 1000) {
                                    roundTimer = 1000;
                                }
                            } else if ((rKey & 0x1000) != 0) {
                                Actor.knockOut(opponent);
                                beginStage((byte) 5);
                            } else if ((rKey & 0x4000) != 0) {
                                GameCanvas.showMessage(((byte) 0));
                            } else if ((rKey & 0x100) != 0) {
                                Actor.knockOut(player);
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
                                    if (roundCount > 10) {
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
                                    if ((flags & 256) != 0 && roundIndex != 2) {
                                        GameCanvas.showMessage((byte) 6);
                                    } else if ((flags & 32) != 0) {
                                        GameCanvas.showMessage((byte) 8);
                                    } else if (delay < opponent.stats.rating) {
                                        GameCanvas.showMessage((byte) 2);
                                    } else {
                                        GameCanvas.showMessage(((byte) 11));
                                    }

                                    break;
                                }
                                case 6: {
                                    int v0_1 = 13;
                                    if (roundCount > 10) {
                                        v0_1 = 9;
                                    } else if (opponent.roundsLeft == 0 && (flags & 32) == 0) {
                                        v0_1 = 10;
                                    }

                                    // 13 means no message. A set flag 64, 128 or 256 replaces the
                                    // chosen message when roundIndex is not already 0, 1 or 2
                                    // respectively.
                                    if (v0_1 != 13) {
                                        if ((flags & 64) != 0 && roundIndex != 0) {
                                            v0_1 = 4;
                                        } else if ((flags & 128) != 0 && roundIndex != 1) {
                                            v0_1 = 5;
                                        } else if ((flags & 256) != 0 && roundIndex != 2) {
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
                        int v0_3 = (roundTimer + 500) / 1000;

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
        midlet.showStatusScreen(45, v0, v2, null);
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

                midlet.showStatusScreen(45, getString(232), false, null);

                // Set to -1 before the reset, so updateFrame's switch matches no case during
                // teardown.
                gameState = -1;
                GameCanvas.instance.reset();
                releaseLevel();
                GameMIDletPunch.resetGame();
                midlet.showScreen(1);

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
                midlet.showStatusScreen(45, getString(0xe8), false, null);
                gameState = -1;
                GameCanvas.instance.reset();
                releaseLevel();
                GameMIDletPunch.resetGame();
                midlet.showScreen(87);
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
            GameCanvas.levelLocked = new byte[GameCanvas.groupCount];
            GameCanvas.levelTexts = new String[GameCanvas.levelCount];
            GameCanvas.levelPriority = new byte[GameCanvas.levelCount];
        }

        int v1 = 0;
        for (v0 = 0; v0 < GameCanvas.levelCount; ++v0) {
            v2 = GameCanvas.locateLevel(v0, true);
            v4 = GameCanvas.locateLevel(v0, false);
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

            GameCanvas.levelLocked[v0] = ((byte) v4);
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
    static Image screenImage;
    private boolean shown;
    private static boolean initialized;
    private static int tickCount = 0;
    private static Image cachedImage = null;
    public boolean needsRepaint = true;
    private byte messageType;
    private boolean messageFlag;
    private static boolean loaded;
    private static int[] valueTable;
    private static boolean loading;
    private static int loadCounter;
    private static int savedScore;
    public static int viewX;
    public static int viewY;
    private static int viewOffset;
    private static int loadingStage;
    private static byte bandIndex;
    private static int clipX0;
    private static int clipY0;
    private static int clipX1;
    private static int clipY1;
    static int debugCode;
    private static int stageTarget;
    private static boolean ready;
    private static int actorIndex;
    static boolean autoAdvance;
    private static byte[] stageLayout;
    private static boolean canSlide;
    private static boolean canDash;
    private static byte currentSlot;
    private static byte maxRow;
    private static byte keyLeftMask;
    private static byte bottomBarSlot;
    private static short bandOffset;
    private static short bandHeight;
    static short[][] levelStages;
    private static byte[][][] stageLayouts;
    private static short cursorX;
    private static short cursorY;
    private static short offsetD;
    private static short offsetE;
    static short[] frameData;
    private static int[] stageTargets;

    public static boolean saveState(boolean fresh) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dos = null;
        boolean saved;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteArrayOutputStream);

            // A fresh save zeroes every persisted field first, so the record holds defaults under
            // header 41.
            if (fresh) {
                dos.writeInt(41);

                currentLevel = -1;
                levelTicks = 0;
                loadPercent = 0;
                mode = 0;
                lifeCount = 0;
                pendingAction = 0;
                savedIndex = 0;
                savedScore = 0;
                savedMode = 0;
                phase = 0;
                maxReached = 0;
                levelTime = 0;
                for (int i = 0; i < 5; i++) {
                    frameTable[i] = 0;
                }
                for (int i = frameBounds.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        frameBounds[i][j] = 0;
                    }
                }
                for (int i = rowBuckets.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        rowBuckets[i][j] = 0;
                    }
                }
            } else {
                dos.writeInt(42);
            }

            dos.writeByte(currentLevel);
            dos.writeByte(pendingAction);
            dos.writeByte(lifeCount);
            dos.writeByte(mode);
            dos.writeInt(savedScore);
            dos.writeByte(loadPercent);
            dos.writeShort(levelTicks);
            dos.writeByte(phase);
            dos.writeByte(savedMode);
            dos.writeInt(savedIndex);
            dos.writeInt(levelTime);
            dos.writeByte(maxReached);
            for (int i = 0; i < 5; i++) {
                dos.writeInt(frameTable[i]);
            }
            // Both two-dimensional tables are written from the last row to the first, five ints
            // per row. loadState reads them in the same order, and any change to a row width or
            // the direction breaks older records.
            for (int i = frameBounds.length - 1; i > -1; i--) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(frameBounds[i][j]);
                }
            }
            for (int i = rowBuckets.length - 1; i > -1; i--) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(rowBuckets[i][j]);
                }
            }

            saved = saveRecord("s.dat", 4, byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            saved = false;
        }

        // Closing happens in its own try so that a close failure cannot change the result already
        // decided.
        try {
            if (dos != null) {
                dos.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        } catch (Exception e) {
        }

        // Sync runs whether or not the save succeeded.
        if (GameMIDletPunch.autoSync) {
            syncLevelData();
        }

        return saved;
    }

    private static boolean loadState(boolean afterLoad) {
        boolean success = false;
        DataInputStream is = null;
        try {
            is = openRecordStream("s.dat", 4);

            int magic = 0;
            try {
                magic = is.readInt();
            } catch (Exception e) {
            }
            // Only header 42 is accepted. A record written by saveState(true) carries 41, so
            // loading it restores nothing and writes the defaults again. A failed header read
            // leaves 0 and takes the same path.
            if (magic == 42) {
                // Fields must be read in exactly the order saveState writes them. A record cut
                // short after the header throws midway, leaving earlier fields overwritten and
                // success false.
                currentLevel = is.readByte();
                pendingAction = is.readByte();
                lifeCount = is.readByte();
                mode = is.readByte();
                savedScore = is.readInt();
                loadPercent = is.readByte();
                levelTicks = is.readShort();
                phase = is.readByte();
                savedMode = is.readByte();
                savedIndex = is.readInt();
                levelTime = is.readInt();
                maxReached = is.readByte();
                for (int i = 0; i < 5; i++) {
                    frameTable[i] = is.readInt();
                }
                for (int i = frameBounds.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        frameBounds[i][j] = is.readInt();
                    }
                }
                for (int i = rowBuckets.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        rowBuckets[i][j] = is.readInt();
                    }
                }
                success = true;
            } else {
                saveState(true);
            }
        } catch (IOException e) {
        }

        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }

        if (GameMIDletPunch.autoSync) {
            syncLevelData();
        }

        return success;
    }

    public static void startLevel(int stageIndex) {
        loading = true;
        loadingStage = stageIndex;
        reset2();
    }

    private static void reset2() {
        beginStage((byte) -1);
        instance.state = 3;
        loadCounter = 0;
        viewX = 0;
        viewY = 0;
        viewOffset = 0;

        // Steps must run in order 0 to 3. Step 2 loads the actor and layout that step 3 resets,
        // and progress is shown at 40, 70 and 100.
        runStage(loadingStage, 0);
        showLoadingProgress(40);

        runStage(loadingStage, 1);
        showLoadingProgress(70);

        runStage(loadingStage, 2);
        showLoadingProgress(100);

        runStage(loadingStage, 3);

        instance.state = 2;
        loading = false;

        changeState(1);
    }

    static void setClip2(int x, int y, int width, int height) {
        viewLeft = 0;
        viewRight = width;
        viewTop = y;
        viewBottom = height;
    }

    private static void resetSprite(short[] data) {
        data[2] = -1;
        data[1] = -1;
        data[0] = -1;
        // Flags start with only the loop bit set.
        data[5] = 1;
        data[4] = 0;
    }

    static void attachSprite(short[] data, short sprite) {
        data[0] = sprite;
        data[1] = 0;
        // The frame table holds the frame count at [0], then pairs of frame id and duration, so
        // [2] is the first frame's duration.
        data[2] = frameIndex2[sprite][2];
        data[5] |= 4;
        // -1 marks the cached total as stale so cachedExtent recomputes it.
        data[3] = -1;
        cachedExtent(data);
    }

    static void advanceSprite(short[] data, int time) {
        short sprite;
        if ((sprite = data[0]) < 0) {
            return;
        }
        short timeRemaining = (short) (data[2] - time);
        // Bits 2 (sequence ended) and 4 (frame changed) are cleared on every call, so they report
        // only this step. Bit 1 selects looping.
        short flags = data[5] &= ~6;
        if (timeRemaining <= 0) {
            short frameIndex = (short) (data[1] + 1);
            short[] frameTimes;
            flags |= 4;
            if (frameIndex >= (frameTimes = frameIndex2[sprite])[0]) {
                flags |= 2;
                // Without the loop bit the last frame is held and bit 2 stays set on each later
                // expiry.
                if ((flags & 1) != 0) {
                    frameIndex = 0;
                } else {
                    --frameIndex;
                }
            }
            data[5] = flags;
            data[1] = frameIndex;
            // The new frame always starts with its full duration, so any overshoot is dropped and
            // at most one frame advances per call. Example: remaining 30, time 50, next duration
            // 100 gives -20 + 100 = 80, which is raised to 100.
            timeRemaining += frameTimes[1 + (frameIndex << 1) + 1];
            if (timeRemaining < (time = frameTimes[1 + (frameIndex << 1) + 1])) {
                timeRemaining = (short) time;
            }
        }
        data[2] = timeRemaining;
    }

    static boolean moveSprite(short[] data, short[] bounds, int offset) {
        debugCode = 300;
        short sprite;
        if ((sprite = data[0]) < 0) {
            return false;
        }
        // A frame set holds the rectangle count at [0], then triples of part index, x and y.
        // frameData rows are 7 shorts wide, with width at 4 and height at 5.
        short frameIndex = frameIndex2[sprite][1 + (data[1] << 1)];
        short[] frame = frameSets[frameIndex];
        debugCode = 400;
        // Starts from an inverted empty box so the first union takes that rectangle's edges.
        setRect(bounds, 4);
        short numRects = frame[0];
        int tOffset = 0;
        int i = 0;
        while (i < numRects) {
            tmpRect[0] = frame[1 + tOffset + 1];
            tmpRect[1] = frame[1 + tOffset + 1 + 1];
            tmpRect[2] = (short) (tmpRect[0] + frameData[frame[1 + tOffset] * 7 + 4]);
            tmpRect[3] = (short) (tmpRect[1] + frameData[frame[1 + tOffset] * 7 + 5]);
            unionRect(bounds, 4, tmpRect, 0);
            i++;
            tOffset += 3;
        }
        // Mirrors the horizontal extent around x = 0 by swapping and negating the left and right
        // edges.
        if (flipSprite) {
            short temp = bounds[4];
            bounds[4] = (short) (-bounds[6]);
            bounds[6] = (short) (-temp);
        }
        return true;
    }

    private static int cachedExtent(short[] data) {
        int amount;
        if ((amount = data[3]) > -1) {
            return amount;
        }
        // Only reached with data[3] at -1 (as attachSprite leaves it), so the result is the
        // duration total minus one. Durations 100, 100, 50 give 249. It is cached only while it
        // fits in a short; otherwise it is recomputed on every call.
        if ((amount = amount + sumExtents(frameIndex2[data[0]])) < 32768) {
            data[3] = (short) amount;
        }
        return amount;
    }

    static int sumExtents(short[] frameTimesIndex) {
        int timeTotal = 0;
        // Sums the duration of every pair, from the last to the first. For {3, f, 100, f, 100, f,
        // 50}, i runs 5, 3, 1 and adds 50 + 100 + 100 = 250.
        for (int i = frameTimesIndex.length - 2; i >= 1; i -= 2) {
            timeTotal += frameTimesIndex[i + 1];
        }
        return timeTotal;
    }

    private static void drawSky(Graphics g, short[] clip) {
        clipY0 = 0;
        clipY1 = screenHeight;
        clipX0 = 0;
        clipX1 = screenWidth;
        if (clip != null) {
            clipX0 = clip[0];
            clipY0 = clip[1];
            clipX1 = clip[2];
            clipY1 = clip[3];
        }
        int horizon = groundY;
        if (clipY0 <= horizon) {
            Image groundImage = getImageVariant(82, 0, 0);
            g.drawImage(groundImage, 0, horizon, Graphics.LEFT | Graphics.BOTTOM);
            int skyHeight;
            // The flat sky colour fills only the space above the image drawn at the horizon.
            if ((skyHeight = horizon - groundImage.getHeight()) > 0) {
                g.setColor(0x329DFF);
                g.fillRect(clipX0, clipY0, clipX1 - clipX0, skyHeight - clipY0);
            }
        }

        // Four colour bands above the horizon, each drawn one line per palette entry
        int bandLength = palette[bandColors[0][0]].length;
        int lift = 0;
        if (keyLeftMask < maxRow) {
            lift += bandOffset;
        }
        // The four bands sit in the lower half of the area above the horizon. With groundY 200 and
        // no lift, spacing is 25 and the bands start at 100, 125, 150 and 175.
        int bandSpacing = (groundY - lift) >> 3;
        int startY = groundY - (bandSpacing << 2);
        if (clipY0 <= groundY - bandSpacing) {
            for (int i = 0; i < 4; i++, startY += bandSpacing) {
                int y = startY;
                if (clipY1 < y) {
                    break;
                }
                int[] pal = palette[bandColors[bandIndex][i]];
                for (int k = 0; k < bandLength && clipY1 >= y; k++, y++) {
                    g.setColor(pal[k]);
                    g.fillRect(0, y, screenWidth, 1);
                }
            }
        }

        if (clipY1 > horizon) {
            Image ground = getImageVariant(81, 0, 0);
            int width = ground.getWidth();
            if (horizon > clipY1 || horizon + ground.getHeight() < clipY0) {
                return;
            }
            int x = 0;
            // With an origin of 0 both branches give 0, so tiling always starts at x = 0.
            if (0 >= width) {
                x = 0 % width;
            } else if (0 <= -width) {
                x = -(0 % width);
            }
            if (x > 0) {
                x -= width;
            }
            for (; x < clipX1; x += width) {
                // Tiles lying wholly left of the clip are skipped.
                if (x + width > clipX0) {
                    g.drawImage(ground, x, horizon, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    private static void addTime(int delta) {
        // Caps cooldown at 6000. Negative deltas are not limited.
        if (cooldown + delta > 6000) {
            delta = 6000 - cooldown;
        }
        cooldown += delta;
    }

    static void setRect(short[] rect, int elementOffset) {
        // Min edges are set high and max edges low, so any real rectangle unioned in replaces
        // them.
        rect[elementOffset] = 0x1000;
        rect[elementOffset + 1] = 0x1000;
        rect[elementOffset + 2] = -4096;
        rect[elementOffset + 3] = -4096;
    }

    /**
     * Only the first rectangle grows. The second is read but never written.
     */
    private static void unionRect(short[] fromRect, int elementOffset1, short[] toRect, int elementOffset2) {
        debugCode = 500;
        short x0f = fromRect[elementOffset1];
        short y0f = fromRect[elementOffset1 + 1];
        short x1f = fromRect[elementOffset1 + 2];
        short y1f = fromRect[elementOffset1 + 3];
        short x0t = toRect[elementOffset2];
        short y0t = toRect[elementOffset2 + 1];
        short x1t = toRect[elementOffset2 + 2];
        short y1t = toRect[elementOffset2 + 3];
        if (x0f > x0t) {
            fromRect[elementOffset1] = x0t;
        }
        if (y0f > y0t) {
            fromRect[elementOffset1 + 1] = y0t;
        }
        if (x1f < x1t) {
            fromRect[elementOffset1 + 2] = x1t;
        }
        if (y1f < y1t) {
            fromRect[elementOffset1 + 3] = y1t;
        }
    }

    private static String readString(DataInputStream inputStream) throws IOException {
        int length;
        // The length byte is treated as unsigned, 0 to 255. Character bytes are not, so values of
        // 128 and above become chars from 0xFF80 upward.
        if ((length = inputStream.readByte()) < 0) {
            length += 256;
        }
        // The shared buffer is emptied before each read. toString hands out the text before the
        // next call reuses the buffer.
        textBuffer.delete(0, 256);
        for (int i = 0; i < length; i++) {
            textBuffer.append((char) inputStream.readByte());
        }
        return textBuffer.toString();
    }

    static String getLabel(int messageIndex) {
        String result;
        int textIndex = -1;
        // Indexes 0/9, 1/10 and 2/11 share a text. Any other index passes -1 to getString.
        switch (messageIndex) {
        case 0:
        case 9:
            textIndex = 209;
            break;
        case 1:
        case 10:
            textIndex = 210;
            break;
        case 2:
        case 11:
            textIndex = 211;
            break;
        default:
            break;
        }
        result = getString(textIndex);
        return result;
    }

    static void enterLevel(int levelIndex) {
        controlMode = 0;
        flags = 0;
        colIndex = -1;
        byte stage;
        // A negative currentLevel means there is nothing to resume. The run starts at levelIndex
        // with lives from levelTable and a mode counter of 3.
        if (currentLevel < 0) {
            levelIndex2 = (short) levelIndex;
            queuedRow = 0;
            savedScore = 0;
            lifeCount = levelTable[levelIndex2];
            mode = 3;
            loadPercent = 0;
            stage = 0;
        } else {
            levelIndex2 = (short) currentLevel;
            stage = pendingAction;
            queuedRow = savedScore;
            // Each resume uses up one count. Below zero the resume point is cleared, so the next
            // entry starts fresh. The state is saved before the stage loads.
            if (--mode < 0) {
                currentLevel = -1;
            }
            saveState(false);
        }
        startLevel((int) stage);
    }

    private static void runStage(int stageIndex, int step) {
        int stage = stageIndex;
        int level = levelIndex2;
        switch (step) {
        case 0: {
            GameMIDletPunch.prepareStage();
            roundIndex = 0;
            matchOver = false;
            roundStarted = false;
            roundOver = false;
            roundTimer = 180000;
            autoAdvance = true;
            delay = 0;
            // colIndex holds the last stage fully set up by step 3, so re-entering it skips
            // runAction in steps 0 to 2.
            if (colIndex != stageIndex) {
                runAction(step);
            }
            boolean lastStage = false;
            if (controlMode == 0) {
                // A stage row has two header shorts, then four per stage. Length 14 gives 3
                // stages, so the last index is 2.
                lastStage = stageIndex == (levelStages[levelIndex2].length - 2) / 4 - 1;
            }
            Image levelImage = getImageVariant(81, 0, 0);
            groundY = screenHeight - levelImage.getHeight();
            if (bottomBarSlot == 0 || bottomBarSlot == currentSlot) {
                groundY -= bandHeight;
            }
            // The last stage always uses the final band palette. Other stages pick one at random.
            bandIndex = (byte) (bandColors.length - 1);
            if (!lastStage) {
                bandIndex = (byte) randomInt(bandIndex + 1);
            }

            cooldown = 3000;
            return;
        }
        case 2: {
            short[] levelData = null;
            switch (controlMode) {
            case 0:
                levelData = levelStages[level];
                break;
            case 1:
            case 2:
                level = locateLevel(stageIndex, true);
                levelData = levelStages[level];
                stage = locateLevel(stageIndex, false);
                break;
            default:
                break;
            }
            // Per-stage entries are actor index at base, spawn x at base + 2 and spawn y at base +
            // 3.
            int base = 2 + (stage << 2);
            actorIndex = levelData[base];
            spawnX = levelData[base + 2];
            spawnY = levelData[base + 3];
            stageLayout = stageLayouts[level][stage];
            opponent = sprites[actorIndex];
            int globalStage = stage;
            // Stage counts of the earlier levels are added to turn the per-level stage into a flat
            // index into stageTargets.
            for (int i = 0; i < level; i++) {
                globalStage += (levelStages[i].length - 2) / 4;
            }
            stageTarget = stageTargets[globalStage];
        }
        // falls through
        case 1:
            if (colIndex != stageIndex) {
                runAction(step);
                return;
            }
            break;
        case 3:
            colIndex = stageIndex;
            offsetE = 0;
            offsetD = 0;
            cursorY = 0;
            cursorX = 0;
            Actor.reset(opponent);
            energy = 0;
            comboCount = 0;
            canJump = true;
            canSlide = true;
            canDash = true;
            Actor.reset(player);
            setFrame(0);
            // A set flag bit (1, 2 or 4) disables jump, slide or dash respectively.
            canJump = (flags & 1) == 0;
            canSlide = (flags & 2) == 0;
            canDash = (flags & 4) == 0;
            beginStage((byte) 3);
            resetPlayer();
            leftCircuit = player;
            nextFrame = opponent;
            resetState2();
            break;
        default:
            break;
        }
    }
    private static int menuIndex = 0;
	private static String headerText;
	private static String footerText;
	private static int scrollPosition = 0;
	private static int scrollTarget = 0;
	private int[] sampleBuffer = new int[60];
	private static Image overlayImage = null;
    private static String[] textLines;
	byte[] textData;
	private static String[] strings;
	private static int[] stageValues;
	public static byte gameResult;
	public static byte healthBars;
	public static short stageProgress;
	private static int introTimer;
	private static boolean introDone;
	private static int introStep;
	private static int introSlideA;
	private static int introSlideB;
	private static String roundText;
	private static boolean finalRound;
	private static boolean refillPending;
	private static int fadeLeft;
	private static int fadeRight;
	private static int bonusDisplay;
	private static int bannerY;
	private static int bannerX;
	private static int bannerPause;
	private static byte nextState;
	private static boolean fullTime;
	private static short slideTimer;
	private static short slideDirection;
	static int roundTimer;
	static int roundIndex;
	static int stageReward;
	static short stageIndex;
	static byte gameMode;
	private static boolean stepDone;
	private static boolean waitingIdle;
	private static byte idleSequence;
	static boolean gameActive;
	private static byte playerMove;
	private static boolean playerWasHit;
	private static boolean specialUsed;
	private static int bufferedInput;
	static short[][] stageRounds;

	private static void updateState(int delta, int heldKeys, int pressedKeys)
	{
		switch (phase2)
		{
			case 0:
				// Leaves after 2500, or earlier on key 0x10. A press is honoured only once 250
				// have passed.
				if (animTick > 2500 || animTick > 250 && (pressedKeys & 0x10) != 0)
				{
					beginStage((byte) 1);
				}
				return;
			case 1:
			{
				int reaction = 16;
				// Caps the meter before it is spent or tested this update.
				if (energy > 100)
				{
					energy = 100;
				}
				if (specialUsed)
				{
					// The special's cost is taken on the update after it starts. Starting one
					// needs more than 33 power.
					energy -= 33;
					specialUsed = false;
				}
				Actor.update(player, delta);
				if ((player.animState[5] & 2) != 0 && playerMove != 8)
				{
					playPlayerMove(0);
					reaction = 3;
				}
				if ((player.animState[5] & 4) != 0 && (player.animations[playerMove][3 + player.animState[1] * 10 + 9] & 1) != 0)
				{
					refreshHud();
					addEnergy(2);
				}
				if (playerMove != 0 && playerMove != 13)
				{
					if (playerMove == 8)
					{
						// Blocking ends once the block keys are released
						if ((heldKeys & 0x2002) == 0)
						{
							setPlayerMove(0);
							reaction = 3;
						}
					}
					else if (pressedKeys != 0)
					{
						switch (playerMove)
						{
							case 10:
							case 11:
							case 12:
							case 14:
								break;
							default:
								// A press during an ongoing move is kept and used once the player
								// is back in move 0 or 13. The hit reactions 10, 11, 12 and 14
								// drop it.
								bufferedInput = pressedKeys;
								break;
						}
					}
				}
				else
				{
					int chosen;
					choose:
					{
						// A key buffered during the last move takes priority over this update's
						// press.
						int keys = bufferedInput != 0 ? bufferedInput : pressedKeys;
						if ((keys & 0x81) != 0)
						{
							if (randomInt(100) < 50)
							{
								playPlayerMove(1);
							}
							else
							{
								playPlayerMove(2);
							}
							player.animState[5] |= 1;
							chosen = 16;
						}
						else if ((keys & 0x410) != 0)
						{
							if (randomInt(100) < 50)
							{
								setPlayerMove(3);
							}
							else
							{
								playPlayerMove(4);
							}
							player.animState[5] |= 1;
							chosen = 16;
						}
						else if (canJump && (keys & 0x10000) != 0 && energy > 33)
						{
							setPlayerMove(5);
							player.animState[5] |= 1;
							specialUsed = true;
							chosen = 16;
						}
						else
						{
							if (canDash)
							{
								if ((keys & 0x204) != 0)
								{
									setPlayerMove(6);
									player.animState[5] |= 1;
									chosen = 0;
									break choose;
								}
								if ((keys & 0x808) != 0)
								{
									setPlayerMove(7);
									player.animState[5] |= 1;
									chosen = 1;
									break choose;
								}
							}
							if (canSlide && (keys & 0x2002) != 0)
							{
								setPlayerMove(8);
								// Blocking is the only chosen move that clears bit 1 of state[5];
								// the others set it.
								player.animState[5] &= ~1;
								chosen = 2;
							}
							else if ((keys & 0x40) != 0)
							{
								setPlayerMove(13);
								player.animState[5] |= 1;
								chosen = 14;
							}
							else
							{
								chosen = 16;
							}
						}
					}
					bufferedInput = 0;
					if (chosen != 16)
					{
						reaction = chosen;
					}
				}
				// A value of 16 leaves the opponent's current action alone.
				if (reaction != 16)
				{
					Actor.setAction(opponent, reaction);
				}
				Actor.update(opponent, delta);
				Actor target = opponent;
				short[] attackFrame = player.animations[playerMove];
				Animation anim = target.animation;
				byte[] sequence = anim.sequences[anim.current];
				short[] targetFrame = target.animations[sequence[sequence[2] + 3]];
				// Each frame row holds 10 hit slots for each value of state[1], after 3 leading
				// entries. A state[1] of 2 gives slots 23 to 32. Index 1 of a row is the damage
				// used when a hit lands.
				int attackBase = 3 + player.animState[1] * 10;
				int targetBase = 3 + target.animState[1] * 10;
				playerWasHit = false;
				short damage = 0;
				byte slot = 0;
				// Scans slots 0 to 9 in order. Within one slot the opponent's strike is tested
				// before the player's, so when both qualify the player is the one hit.
				while (true)
				{
					// Reached only when no slot connected this update; the counter and knock-back
					// checks below apply only then.
					if (slot >= 10)
					{
						if (target.stunTime == 0)
						{
							// A player frame with bit 1 in slot 7, against a target striking in
							// any of slots 0 to 3, switches the player to move 9. Bit 1 in the
							// target's slot 4 spares it the 30 damage.
							if ((attackFrame[attackBase + 7] & 1) != 0 && playerMove != 9 && ((targetFrame[targetBase] & 2) != 0
									|| (targetFrame[targetBase + 1] & 2) != 0 || (targetFrame[targetBase + 2] & 2) != 0 || (targetFrame[targetBase + 3] & 2) != 0))
							{
								playPlayerMove(9);
								player.animState[5] |= 1;
								if ((targetFrame[targetBase + 4] & 1) == 0)
								{
									Actor.applyDamage(target, 30, true);
								}
								addEnergy(-5);
							}
							boolean knockBack = false;
							if ((attackFrame[attackBase + 6] & 1) != 0 && ((targetFrame[targetBase] & 2) != 0 || (targetFrame[targetBase + 2] & 2) != 0))
							{
								addEnergy(2);
								if ((targetFrame[targetBase + 4] & 1) == 0)
								{
									knockBack = true;
								}
							}
							if ((attackFrame[attackBase + 5] & 1) != 0 && ((targetFrame[targetBase + 1] & 2) != 0 || (targetFrame[targetBase + 3] & 2) != 0))
							{
								addEnergy(2);
								if ((targetFrame[targetBase + 4] & 1) == 0)
								{
									knockBack = true;
								}
							}
							if (knockBack)
							{
								Actor.applyDamage(target, 50, false);
							}
						}
						break;
					}
					if ((target.animState[5] & 4) == 0 || target.stunTime != 0 || (targetFrame[targetBase + slot] & 2) == 0
							|| (attackFrame[attackBase + slot] & 1) == 0)
					{
						// The player's attack reaches the opponent
						if ((player.animState[5] & 4) != 0 && player.stunTime == 0 && (attackFrame[attackBase + slot] & 2) != 0
								&& (targetFrame[targetBase + slot] & 1) != 0)
						{
							boolean landed = true;
							boolean critical = false;
							for (int i = 0; i < 10; i++)
							{
								if ((attackFrame[attackBase + i] & 1) != 0 && (targetFrame[targetBase + i] & 8) != 0)
								{
									critical = true;
									break;
								}
							}
							boolean knockdown = false;
							for (int i = 0; i < 10; i++)
							{
								if ((attackFrame[attackBase + i] & 1) != 0 && (targetFrame[targetBase + i] & 4) != 0)
								{
									knockdown = true;
									break;
								}
							}
							short[] moveFrame = player.animations[playerMove];
							int moveBase = 3 + player.animState[1] * 10;
							int hitReaction = 16;
							// The loop does not stop at the first match, so the highest of slots 0
							// to 4 with bit 1 picks the reaction. Slots 5 to 9 leave it at 16.
							for (int i = 0; i < 10; i++)
							{
								if ((moveFrame[moveBase + i] & 1) != 0)
								{
									switch (i)
									{
										case 0:
											hitReaction = 4;
											break;
										case 1:
											hitReaction = 5;
											break;
										case 2:
											hitReaction = 6;
											break;
										case 3:
											hitReaction = 7;
											break;
										case 4:
											hitReaction = 8;
											break;
										default:
											break;
									}
								}
							}
							Actor.setAction(target, hitReaction);
							// Read again after setAction so the defence checks use whatever
							// sequence is now current for the target.
							byte[] newSequence = anim.sequences[anim.current];
							short[] reactionFrame = target.animations[newSequence[newSequence[2] + 3]];
							int reactionBase = 3 + target.animState[1] * 10;
							// Bit 1 in slot 7, 6 or 5 of the reaction frame turns the hit back on
							// the player. Slots 6 and 5 count only when the attack frame lacks bit
							// 2 in the same slot. Bit 1 in slot 8 lets the hit land anyway.
							if ((reactionFrame[reactionBase + 7] & 1) != 0)
							{
								landed = false;
								addEnergy(-3);
								Actor.applyDamage(player, 30, true);
								setPlayerMove(9);
							}
							else if ((reactionFrame[reactionBase + 6] & 1) != 0 && (attackFrame[attackBase + 6] & 2) == 0)
							{
								landed = false;
								addEnergy(-3);
								Actor.applyDamage(player, 50, true);
							}
							else if ((reactionFrame[reactionBase + 5] & 1) != 0 && (attackFrame[attackBase + 5] & 2) == 0)
							{
								landed = false;
								addEnergy(-3);
								Actor.applyDamage(player, 50, true);
							}
							if (landed || (reactionFrame[reactionBase + 8] & 1) != 0)
							{
								if (critical)
								{
									// 34 power is one more than the 33 a special costs, so a
									// single critical pays for one special.
									addEnergy(34);
									bonusDisplay = 200;
								}
								if (knockdown)
								{
									target.health = 0;
								}
								int direction = 0;
								if (knockdown)
								{
									direction = -1;
								}
								else if (playerMove == 5)
								{
									direction = 1;
								}
								Actor.takeHit(target, attackFrame, direction);
								startHitFlash(false);
								// damage stays 0 unless the hit landed. A landed attack with
								// damage 20 adds 600 score and 1400 combo, plus 10 power below
								// when slot 4 bit 1 is clear.
								addTicks((damage = attackFrame[1]) * 30);
								addCombo(damage * 70);
							}
							if ((attackFrame[attackBase + 4] & 1) == 0)
							{
								addEnergy(damage >> 1);
								refreshHud();
							}
							break;
						}
						slot++;
						continue;
					}
					// The opponent's attack reaches the player
					Actor.takeHit(player, targetFrame, 0);
					playerWasHit = true;
					player.animState[5] |= 1;
					short hitDamage;
					addCombo((hitDamage = targetFrame[1]) * 70);
					startHitFlash(true);
					int hitMove = 10;
					if ((targetFrame[targetBase + 3] & 1) == 0 && (targetFrame[targetBase + 2] & 1) == 0)
					{
						if ((targetFrame[targetBase] & 1) != 0)
						{
							hitMove = 11;
						}
					}
					else
					{
						hitMove = 12;
					}
					playPlayerMove(hitMove);
					addEnergy(-5);
					bufferedInput = 0;
					break;
				}
				roundOver = false;
				// The timer falls by twice the elapsed time, so the 180000 set at round start
				// lasts 90000 of delta. After the third timeout roundIndex stays at 2 and the
				// match ends.
				if ((roundTimer -= delta << 1) <= 0)
				{
					roundIndex++;
					roundTimer = 0;
					if (roundIndex < 3)
					{
						roundOver = true;
					}
					else
					{
						roundIndex = 2;
						matchOver = true;
					}
				}
				// The order settles ties within one update: a player knockout wins over an
				// opponent knockout, and both win over the timer.
				if (player.knockedOut)
				{
					beginStage((byte) 4);
					break;
				}
				if (opponent.knockedOut)
				{
					beginStage((byte) 5);
					break;
				}
				if (matchOver)
				{
					beginStage((byte) 11);
					break;
				}
				if (roundOver)
				{
					beginStage((byte) 2);
				}
				return;
			}
			case 2:
			{
				if (delta == 0)
				{
					fadeLeft = 0;
					fadeRight = 0;
				}
				// True only on the one update whose time crosses 500, so the sound plays once.
				if (animTick > 500 && animTick - delta <= 500)
				{
					GameMIDletPunch.playSound(131074);
				}
				if (animTick > 2500)
				{
					if ((flags & 0x40) != 0 && roundIndex == 1)
					{
						triggerEvent((byte) 4);
						break;
					}
					if ((flags & 0x80) != 0 && roundIndex == 2)
					{
						triggerEvent((byte) 5);
						break;
					}
					int step = (delta << 1) / 3;
					fadeLeft += step;
					// Moves fadeLeft toward 716 by step and clamps when it overshoots. If the sign
					// of the step differs from the sign of the distance left, the target was
					// passed. With fadeLeft 710 and step 10 the sum is 720; 716 - 720 is negative
					// while step is positive, so fadeLeft becomes 716. Every approach-and-clamp
					// below uses the same test.
					if ((step & 0x80000000) != (716 - fadeLeft & 0x80000000))
					{
						fadeLeft = 716;
					}
					fadeRight += step;
					if ((step & 0x80000000) != (716 - fadeRight & 0x80000000))
					{
						fadeRight = 716;
					}
					setBlink(false);
					if (fadeLeft == 716 && fadeRight == 716)
					{
						resetOffsets(0, 0);
						beginStage((byte) 3);
					}
					break;
				}
				// Toggles every 256 time units, counted from the 500 mark.
				setBlink((animTick - 500 & 0x100) != 0);
				return;
			}
			case 3:
			{
				if (delta == 0)
				{
					refillPending = true;
					if ((flags & 0x10) != 0)
					{
						player.health = 1;
					}
					opponent.roundsLeft = 3;
					player.roundsLeft = 3;
					prepareRound();
					int round = roundIndex;
					roundNumber = round;
					introDone = false;
					introTimer = 0;
					introStep = 0;
					introSlideB = 614;
					introSlideA = 614;
					errorArgs[0] = new StringBuffer().append("").append(round + 1).toString();
					roundText = fillPlaceholders(282, errorArgs);
					errorArgs[0] = null;
					finalRound = stageRounds[stageIndex].length == roundNumber + 1;
					Graphics graphics;
					(graphics = tileImage.getGraphics()).setClip(0, 0, tileImage.getWidth(), tileImage.getHeight());
					int width = tileImage.getWidth();
					// Rounds up so the two gradients cover an odd height; 321 gives 161 each.
					int half = (screenHeight + 1) / 2;
					drawGradientBar(graphics, 26265, 6724044, 0, width, 0, half);
					drawGradientBar(graphics, 6724044, 26265, 0, width, half + 0, half);
					if ((flags & 0x40) != 0 && roundIndex == 1)
					{
						triggerEvent((byte) 4);
					}
					else if ((flags & 0x80) != 0 && roundIndex == 2)
					{
						triggerEvent((byte) 5);
					}
					Actor.resetPose(opponent);
					setPlayerMove(0);
					energy = 0;
					fullRedraw = true;
					break;
				}
				// A key press skips the intro
				if ((pressedKeys & 0x10) != 0)
				{
					int step = introStep;
					switch (introStep)
					{
						case 0:
						case 6:
							break;
						case 5:
							step = 6;
							break;
						default:
							step = 5;
							break;
					}
					if (step != introStep)
					{
						introStep = step;
						introTimer = 0;
					}
				}
				if (!introDone)
				{
					// Step 0 slides both values from 614 to 0. Then come step 1 (final round only)
					// or step 2, and then steps 3, 4 and 5, each waiting on introTimer: 500 for
					// steps 2 and 3, 2000 otherwise. Step 6 slides out to 716 and ends the intro.
					switch (introStep)
					{
						case 0:
						case 6:
						{
							// The division happens before the multiply, so a delta under 2 gives
							// no movement; a delta of 30 moves 2000.
							int speed = (delta << 1) / 3 * 100;
							int goal = 0;
							if (introStep == 6)
							{
								goal = 716;
							}
							if (goal < introSlideA)
							{
								speed = -speed;
							}
							introSlideA += speed;
							if ((speed & 0x80000000) != (goal - introSlideA & 0x80000000))
							{
								introSlideA = goal;
							}
							introSlideB += speed;
							if ((speed & 0x80000000) != (goal - introSlideB & 0x80000000))
							{
								introSlideB = goal;
							}
							if (introSlideA == goal && introSlideB == goal)
							{
								if (introStep == 6)
								{
									introDone = true;
									break;
								}
								introTimer = 0;
								introStep = 2;
								if (finalRound)
								{
									introStep = 1;
								}
							}
							break;
						}
						case 1:
						case 4:
						case 5:
							if (introTimer > 2000)
							{
								introStep++;
								introTimer = 0;
							}
							break;
						case 2:
						case 3:
							if (introTimer > 500)
							{
								introStep++;
								introTimer = 0;
							}
							break;
						default:
							break;
					}
					introTimer += delta;
				}
				if (animTick > 250 && introDone)
				{
					// Positions are scaled by 1024, so this places the player one screen height
					// down.
					Actor.setY(player, screenHeight << 10);
					roundTimer = 180000;
					Actor.setSequence(opponent, 3);
					beginStage((byte) 8);
				}
				return;
			}
			case 4:
			{
				// Runs once, on the zero-delta update at the start of the state.
				if (animTick == 0 && delta == 0)
				{
					stepDone = true;
					energy = 0;
					bufferedInput = 0;
					refreshHud();
					break;
				}
				if (animTick >= 1000)
				{
					if (!stepDone)
					{
						Actor target = opponent;
						Animation anim = target.animation;
						byte[] sequence = anim.sequences[anim.current];
						short[] frame = target.animations[sequence[sequence[2] + 3]];
						int base = 3 + target.animState[1] * 10;
						int move = 15;
						if ((frame[base] & 1) != 0 || (frame[base + 2] & 1) != 0)
						{
							move = 16;
						}
						setPlayerMove(move);
						player.animState[5] &= ~1;
						Actor.setSequence(target, 2);
						stepDone = true;
					}
					Actor.update(opponent, delta);
					Actor.update(player, delta);
					int length = cachedExtent(player.animState);
					// The move lasts its animation length. The player drops half a screen 1000
					// after that, and the state moves on after 2000.
					if (animTick > length + 1000)
					{
						Actor.setY(player, screenHeight << 9);
						if (animTick > length + 2000)
						{
							if ((flags & 8) != 0)
							{
								triggerEvent((byte) 7);
								break;
							}
							if (player.roundsLeft == 0)
							{
								triggerEvent((byte) 1);
								break;
							}
							setupRound((byte) 0);
							setPlayerMove(14);
							player.animState[5] |= 1;
							beginStage((byte) 7);
							Actor.setSequence(opponent, 2);
						}
					}
				}
				return;
			}
			case 5:
			{
				int limit = screenWidth << 10;
				Actor target = opponent;
				if (animTick == 0 && delta == 0)
				{
					stepDone = false;
					addTicks(3000);
					if (playerMove == 5)
					{
						slideTimer = 7000;
					}
					else
					{
						slideTimer = 500;
					}
					if (playerMove != 1 && playerMove != 3)
					{
						slideDirection = -1;
					}
					else
					{
						slideDirection = 1;
					}
					boolean hasTopBar = keyLeftMask == 0;
					boolean hasBottomBar = bottomBarSlot == 0;
					short top = 0;
					int height = screenHeight;
					if (hasTopBar)
					{
						top = bandOffset;
						height -= bandOffset;
					}
					if (hasBottomBar)
					{
						height -= bandHeight;
					}
					Graphics graphics;
					(graphics = tileImage.getGraphics()).setClip(0, 0, tileImage.getWidth(), tileImage.getHeight());
					int width = tileImage.getWidth();
					// Rounded up so six bands fill the height; 200 gives 34, reaching 204.
					int band = (height + 5) / 6;
					int y = top;
					// Which gradient set is drawn depends on whether the opponent still has rounds
					// left.
					if (opponent.roundsLeft != 0)
					{
						drawGradientBar(graphics, 16711680, 16744448, 0, width, y, band);
						y += band;
						drawGradientBar(graphics, 16744448, 16776960, 0, width, y, band);
						y += band;
						drawGradientBar(graphics, 16776960, 16777215, 0, width, y, band);
						y += band;
						drawGradientBar(graphics, 16777215, 16776960, 0, width, y, band);
						y += band;
						drawGradientBar(graphics, 16776960, 16744448, 0, width, y, band);
						y += band;
						drawGradientBar(graphics, 16744448, 16711680, 0, width, y, band);
						break;
					}
					drawGradientBar(graphics, 255, 33023, 0, width, y, band);
					y += band;
					drawGradientBar(graphics, 33023, 65535, 0, width, y, band);
					y += band;
					drawGradientBar(graphics, 65535, 16777215, 0, width, y, band);
					y += band;
					drawGradientBar(graphics, 16777215, 65535, 0, width, y, band);
					y += band;
					drawGradientBar(graphics, 65535, 33023, 0, width, y, band);
					y += band;
					drawGradientBar(graphics, 33023, 255, 0, width, y, band);
				}
				else
				{
					if ((slideTimer -= delta) < 0)
					{
						slideTimer = 0;
					}
					if (animTick > 400)
					{
						int targetX;
						// The fighters slide in opposite directions, each clamped to plus or minus
						// one screen width.
						if ((targetX = target.x + delta * 80 * slideDirection) < -limit)
						{
							targetX = -limit;
						}
						if (targetX > limit)
						{
							targetX = limit;
						}
						Actor.setX(target, targetX);
						int playerX;
						if ((playerX = player.x + delta * 70 * -slideDirection) < -limit)
						{
							playerX = -limit;
						}
						if (playerX > limit)
						{
							playerX = limit;
						}
						Actor.setX(player, playerX);
					}
					int playerDistance;
					if ((playerDistance = player.x) < 0)
					{
						playerDistance = -playerDistance;
					}
					int targetDistance;
					if ((targetDistance = target.x) < 0)
					{
						targetDistance = -targetDistance;
					}
					if (playerDistance == limit && targetDistance == limit)
					{
						// stepDone makes the state wait one more update after both fighters reach
						// the edge.
						if (!stepDone)
						{
							stepDone = true;
							break;
						}
						setPlayerMove(0);
						beginStage((byte) 6);
					}
				}
				return;
			}
			case 6:
			{
				if (animTick == 0 && delta == 0)
				{
					setupRound((byte) 1);
					Actor.setSequence(opponent, 0);
					int height = opponent.bounds[7] - opponent.bounds[5];
					Actor.setY(opponent, height << 9);
					Actor.setY(player, screenHeight << 10);
					Actor.setX(player, 0);
				}
				if (animTick > 1000)
				{
					boolean done = false;
					updateRound(delta, pressedKeys);
					if (targetCount <= 0)
					{
						done = true;
					}
					if (done)
					{
						Actor.revive(opponent);
						opponent.health = (short) computeCurve();
						beginStage((byte) 8);
					}
				}
				return;
			}
			case 7:
			{
				Actor fallen = player;
				boolean done = false;
				updateRound(delta, pressedKeys);
				if (targetCount <= 0)
				{
					done = true;
				}
				if (done)
				{
					Actor.revive(fallen);
					fallen.health = (short) computeCurve();
					beginStage((byte) 8);
				}
				return;
			}
			case 8:
			{
				boolean finished = false;
				Animation anim = opponent.animation;
				if (delta == 0)
				{
					bufferedInput = 0;
					waitingIdle = anim.current == (idleSequence = anim.sequenceIds[3]);
					flashTimer = -1;
				}
				updateRound(delta, 0);
				Actor.update(player, delta);
				Actor.update(opponent, delta);
				if (refillPending && animTick > 500)
				{
					if (player.health != player.maxHealth && (flags & 0x10) == 0)
					{
						// Restores a random 0 to 29, once, after 500 in this state.
						Actor.restoreHealth(player, (byte) (randomInt(300) / 10));
						startHitFlash(true);
					}
					if (opponent.health != opponent.maxHealth)
					{
						Actor.restoreHealth(opponent, (byte) (randomInt(300) / 10));
						startHitFlash(false);
					}
					refillPending = false;
					flashTimer = 31;
				}
				// waitingIdle drops once the animation finishes. While it holds, the return starts
				// as soon as the sequence leaves idle; otherwise it starts after 1000.
				if ((waitingIdle &= !anim.finished) && anim.current != idleSequence || !waitingIdle && animTick > 1000)
				{
					byte resultSequence = anim.sequenceIds[5 + roundIndex];
					if (anim.current != resultSequence)
					{
						Actor.setSequence(opponent, 5 + roundIndex);
					}
					// Both fighters return to their start positions
					int opponentStep = delta * 120;
					int opponentX = opponent.x;
					int stepX = opponentStep;
					if (0 < opponentX)
					{
						stepX = -stepX;
					}
					int newX = opponentX + stepX;
					if ((stepX & 0x80000000) != (0 - newX & 0x80000000))
					{
						newX = 0;
					}
					Actor.setX(opponent, newX);
					int opponentY = opponent.y;
					int stepY = opponentStep;
					if (0 < opponentY)
					{
						stepY = -stepY;
					}
					int newY = opponentY + stepY;
					if ((stepY & 0x80000000) != (0 - newY & 0x80000000))
					{
						newY = 0;
					}
					Actor.setY(opponent, newY);
					// The player returns at 200 per time unit, the opponent at 120.
					int playerStep = delta * 200;
					int playerX = player.x;
					int playerStepX = playerStep;
					if (0 < playerX)
					{
						playerStepX = -playerStepX;
					}
					int newPlayerX = playerX + playerStepX;
					if ((playerStepX & 0x80000000) != (0 - newPlayerX & 0x80000000))
					{
						newPlayerX = 0;
					}
					Actor.setX(player, newPlayerX);
					int playerY = player.y;
					int playerStepY = playerStep;
					if (0 < playerY)
					{
						playerStepY = -playerStepY;
					}
					int newPlayerY = playerY + playerStepY;
					if ((playerStepY & 0x80000000) != (0 - newPlayerY & 0x80000000))
					{
						newPlayerY = 0;
					}
					Actor.setY(player, newPlayerY);
					if (opponent.x == 0 && opponent.y == 0 && player.y == 0 && player.x == 0)
					{
						int duration = Actor.sequenceDuration(opponent);
						if (animTick >= duration)
						{
							finished = true;
						}
					}
				}
				if (finished)
				{
					setPlayerMove(0);
					bannerText = null;
					nextState = 1;
					fullTime = false;
					// Holds only if the round timer still has its start value of 180000.
					if (roundTimer == 180000)
					{
						fullTime = true;
					}
					bannerText = getString(225);
					beginStage((byte) 12);
					player.y = 0;
					player.x = 0;
					opponent.y = 0;
					opponent.x = 0;
					player.visible = true;
					opponent.visible = true;
					Actor.setSequence(opponent, 5 + roundIndex);
					finishRound();
				}
				return;
			}
			case 9:
				updateGame(delta);
				return;
			case 10:
			{
				if (delta == 0)
				{
					Actor.setSequence(opponent, 2);
					fadeRight = 0;
					fadeLeft = 0;
					bannerText = getString(226);
				}
				int duration;
				// The sequence plays out, the fade starts 500 after it, and the state ends 4000
				// after it.
				int endTime = (duration = Actor.sequenceDuration(opponent)) + 4000;
				if (animTick < duration)
				{
					Actor.update(opponent, delta);
				}
				else if (animTick > duration + 500)
				{
					int step = (delta << 1) / 3;
					fadeLeft += step;
					if ((step & 0x80000000) != (716 - fadeLeft & 0x80000000))
					{
						fadeLeft = 716;
					}
					fadeRight += step;
					if ((step & 0x80000000) != (716 - fadeRight & 0x80000000))
					{
						fadeRight = 716;
					}
				}
				if (animTick > endTime)
				{
					addTicks(-stageReward);
					gameActive = false;
					switch (gameMode)
					{
						case 0:
						{
							// Lives drop below zero only here; then progress is cleared and
							// gameResult is set to -1.
							if (--lifeCount < 0)
							{
								clearProgress();
								gameResult = -1;
							}
							healthBars = 3;
							saveState(false);
							midlet.showScreen(60);
							break;
						}
						case 1:
						{
							clearProgress();
							midlet.showScreen(63);
							stageProgress = 0;
							saveState(false);
							return;
						}
						case 2:
							midlet.showScreen(61);
							return;
						default:
							break;
					}
				}
				return;
			}
			case 11:
				return;
			case 12:
			{
				boolean finished = false;
				fullRedraw = true;
				if (delta == 0)
				{
					bannerPause = 600;
					if (bannerText != null)
					{
						// The banner starts one screen width to the left.
						bannerX = -(screenWidth << 10);
					}
					return;
				}
				if (nextState == 10)
				{
					int playerY = player.y;
					int bottom = screenHeight << 10;
					int stepY = delta * 100;
					if (bottom < playerY)
					{
						stepY = -stepY;
					}
					int newY = playerY + stepY;
					if ((stepY & 0x80000000) != (bottom - newY & 0x80000000))
					{
						newY = bottom;
					}
					Actor.setY(player, newY);
					Actor.update(player, delta);
				}
				if (nextState == 9)
				{
					int playerY = player.y;
					int stepY = delta * 100;
					if (0 < playerY)
					{
						stepY = -stepY;
					}
					int newY = playerY + stepY;
					if ((stepY & 0x80000000) != (0 - newY & 0x80000000))
					{
						newY = 0;
					}
					Actor.setY(player, newY);
				}
				if (animTick > 500)
				{
					if (fullTime)
					{
						if (animTick > 1000 && animTick - delta <= 1000)
						{
							GameMIDletPunch.playSound(131074);
						}
						if (animTick >= 500 && animTick >= 2500)
						{
							finished = true;
						}
						if (GameMIDletPunch.recordTimes && GameMIDletPunch.bestTime == -1L)
						{
							GameMIDletPunch.bestTime = roundTime;
						}
					}
					else if (bannerText == null && animTick >= 2500)
					{
						finished = true;
					}
					// Banner drops in, pauses, slides across and rises out again
					if (bannerText != null)
					{
						// The drop target is twice (fontHeight + 1) pixels in scaled units.
						int bannerBottom = (fontHeight + 1) << 11;
						int bannerEnd = screenWidth << 10;
						boolean moveY = false;
						boolean moveX = false;
						boolean movePause = false;
						int from = 0;
						int to = 0;
						int step = 0;
						int fastStep = delta * 200;
						// Phases follow from position: drop in while left of the screen, slide to
						// 0 at 350, count bannerPause down from 600, slide to bannerEnd at 450,
						// then rise to 0. Only the last phase to set from, to and step is applied,
						// through the shared clamp below.
						if (bannerY < bannerBottom && bannerX < 0)
						{
							moveY = true;
							from = bannerY;
							to = bannerBottom;
							step = fastStep;
						}
						if (bannerY == bannerBottom && bannerX < 0)
						{
							moveX = true;
							from = bannerX;
							to = 0;
							step = delta * 350;
						}
						else if (bannerY == bannerBottom && bannerX < bannerEnd)
						{
							if (bannerPause == 0)
							{
								moveX = true;
								from = bannerX;
								to = bannerEnd;
								step = delta * 450;
							}
							else
							{
								movePause = true;
								from = bannerPause;
								to = 0;
								step = -delta;
							}
						}
						if (bannerX == bannerEnd && bannerY > 0)
						{
							moveY = true;
							from = bannerY;
							to = 0;
							step = -fastStep;
						}
						int value = from + step;
						if ((step & 0x80000000) != (to - value & 0x80000000))
						{
							value = to;
						}
						if (moveY)
						{
							bannerY = value;
						}
						if (moveX)
						{
							bannerX = value;
						}
						if (movePause)
						{
							bannerPause = value;
						}
						// The banner rising out ends the state, which then moves to nextState.
						if (bannerX == bannerEnd && bannerY == 0)
						{
							finished = true;
						}
					}
				}
				if (finished)
				{
					beginStage(nextState);
				}
				break;
			}
			default:
				break;
		}
	}
    static Image sharedImage;
    int cursor = 0;
    private static int initStage = 2;
    private static int[] scratchPair = new int[2];
    private static boolean busy;
    private static GameMIDletPunch midletRef;
    private static int savedRow;
    private static boolean messageActive;
    static boolean levelSuccess;
    static byte currentMessage;
    private static int cursorX2;
    private static int cursorY2;
    private static byte[] cellData;
    static boolean scoreDirty;
    static boolean levelWon;
    static boolean levelFinished;
    private static short[] barHeights;
    private static short[] gaugeValues;
    private static boolean isPaused;
    private static short floorY;
    private static int shakeTimer;
    private static short barWidth2;
    private static short buttonY;
    private static short buttonRows;
    private static short buttonBottom;
    private static short barBaseY;
    private static short barOffsetY;
    private static short barOffset;

    /**
     * Fractions are in 1/1024 of the screen. startFrac covers from the top or left edge, and
     * endFrac from the bottom or right edge. For example, a vertical startFrac of 512 on a
     * 320-pixel screen blacks out the top 160 rows.
     */
    private static void drawWipe(Graphics graphics, boolean vertical, int startFrac, int endFrac, int extraFrac) {
        int screenW = screenWidth;
        int screenH = screenHeight;
        int x = 0;
        int y = 0;
        int w = screenW;
        int h = screenH;
        graphics.setColor(0);
        
        if (vertical) {
            h = (screenH * startFrac) >> 10;
        } else {
            w = (screenW * startFrac) >> 10;
        }
        graphics.fillRect(0, 0, w, h);
        
        if (vertical) {
            h = (screenH * endFrac) >> 10;
            y = screenH - h;
        } else {
            w = (screenW * endFrac) >> 10;
            x = screenW - w;
        }
        graphics.fillRect(x, y, w, h);
    }

    // The bout's points: the score (the HUD's seven digits, kept as the run's savedScore) and the
    // points the last bell's decision weighs.
    static void addTicks(int amount) {
        // Both counters always advance together.
        queuedRow += amount;
        delay += amount;
        // The HUD's score stops at 0 and is redrawn.
        if (queuedRow < 0) {
            queuedRow = 0;
        }
        dirtyFlags |= 16;
    }

    /**
     * groupCount counts the rows whose first value is 0. The sum then covers rows 0..groupCount-1,
     * so it counts those rows only when they lead the array. Each holds (length - 2) / 4 entries,
     * so a 14-value row holds 3.
     */
    private static void countSegments() {
        int length = levelData.length;
        groupCount = 0;
        
        for(int i = 0; i < length; ++i) {
            short[] row;
        switch((row = levelData[i])[0]) {
        case 0:
            ++groupCount;
        default:
            break;
        }
        }
        
        levelCount = 0;
        
        for(int i = 0; i < groupCount; ++i) {
            levelCount += (levelData[i].length - 2) / 4;
        }
        
    }

    // Draws `steps` horizontal lines from x = 0, fading from startColor to endColor.
    static void drawGradientBar(Graphics graphics, int startColor, int endColor, int startX, int width, int y, int steps) {
        if(steps >= 1) {
            int r = startColor >> 16 & 255;
            int g = startColor >> 8 & 255;
            int b = startColor & 255;
            int rDiff = 0;
            int gDiff = 0;
            int bDiff = 0;
            int rMiddle = 0;
            int gMiddle = 0;
            int bMiddle = 0;
            int rDir = 1;
            int gDir = 1;
            int bDir = 1;
            int rAcc = 0;
            int gAcc = 0;
            int bAcc = 0;
            int rRem = 0;
            int gRem = 0;
            int bRem = 0;
            // This spreads each channel difference over the steps Bresenham-style. The signed
            // quotient is added every line, the remainder collects in an accumulator, and the
            // accumulator adds one unit in the channel's direction each time it passes steps.
            if(steps > 1) {
                int endR = endColor >> 16 & 255;
                int endG = endColor >> 8 & 255;
                int endB = endColor & 255;
                rDiff = endR - r;
                gDiff = endG - g;
                bDiff = endB - b;
                rMiddle = rDiff / steps;
                gMiddle = gDiff / steps;
                bMiddle = bDiff / steps;
                if(rDiff < 0) {
                    rDiff = -rDiff;
                    rDir = -1;
                }

                if(gDiff < 0) {
                    gDiff = -gDiff;
                    gDir = -1;
                }

                if(bDiff < 0) {
                    bDiff = -bDiff;
                    bDir = -1;
                }

                // The accumulator starts at half of steps to round rather than truncate. For
                // example, red 0 to 255 over 4 steps draws lines of 0, 64, 128 and 191. The end
                // colour itself is never drawn.
                if(rDiff > 0) {
                    rRem = rDiff % steps;
                    rAcc = steps >> 1;
                }

                if(gDiff > 0) {
                    gRem = gDiff % steps;
                    gAcc = steps >> 1;
                }

                if(bDiff > 0) {
                    bRem = bDiff % steps;
                    bAcc = steps >> 1;
                }
            }

            // Starting from the complement makes the first pass always call setColor. After that,
            // setColor runs only when the colour changes.
            int prevColor = ~startColor;

            for(int i = 0; i < steps; ++i) {
                if(prevColor != startColor) {
                    graphics.setColor(startColor);
                    prevColor = startColor;
                }

                graphics.drawLine(0, y, 0 + width, y);
                ++y;
                r += rMiddle;
                rAcc += rRem;
                g += gMiddle;
                gAcc += gRem;
                b += bMiddle;
                bAcc += bRem;
                if(rAcc >= steps) {
                    rAcc -= steps;
                    r += rDir;
                }

                if(gAcc >= steps) {
                    gAcc -= steps;
                    g += gDir;
                }

                if(bAcc >= steps) {
                    bAcc -= steps;
                    b += bDir;
                }

                // Each channel stays between its start and end value, so the channels recombine
                // without masking.
                startColor = r << 16 | g << 8 | b;
            }

        }
    }

    private static void runAction(int action) {
        try {
            switch(action) {
            case 0:
                if(opponent != null) {
                    // drawOffset carries frameIndex only while the Actor call runs, and it is back
                    // to 0 afterwards.
                    drawOffset = frameIndex;
                    Actor.unload(opponent);
                    drawOffset = 0;
                    System.gc();
                }
                break;
            case 1:
                Actor.attach(player, null);
                break;
            case 2:
                drawOffset = frameIndex;
                Actor.loadCells(opponent, cursorX2, cursorY2, cellData);
                drawOffset = 0;
                Actor.prepare(opponent);
            }
        } catch (Throwable var4) {
           var4.printStackTrace();
        }
    }

    static void releaseLevel() {
        drawOffset = frameIndex;
        Actor.unload(opponent);
        drawOffset = 0;
        opponent = null;
    }

    private static void beginStage(byte stage) {
        // && binds tighter than ||. A mask of 0 always applies, and a mask equal to currentSlot
        // applies except in stage 5.
        boolean leftActive = keyLeftMask == 0 || keyLeftMask == currentSlot && stage != 5;
        boolean bottomActive = bottomBarSlot == 0 || bottomBarSlot == currentSlot && stage != 5;
        short offsetX = 0;
        int height = screenHeight;
        // Stage 3 keeps the full screen, and every other stage gives up the bands that are active.
        switch(stage) {
        case 3:
            break;
        default:
            if(leftActive) {
                offsetX = bandOffset;
            }

            if(bottomActive) {
                height -= bandHeight;
            }
        }

        setClip2(0, offsetX, screenWidth, height);
        phase2 = stage;
        animTick = 0;
        fullRedraw = true;
        updateState(0, 0, 0);
    }

    private static void showMessage(byte type) {
        messageActive = true;
        currentMessage = type;
        fullTime = true;
        bannerText = null;
        // Types 9 to 11 count as success and add ticks: 3000 for type 11, 10000 otherwise. Every
        // other type is a failure, and types 4 to 6 also take one off roundIndex.
        if(type != 9 && type != 10 && type != 11) {
            levelSuccess = false;
            if(type == 4 || type == 5 || type == 6) {
                --roundIndex;
            }

            switch(type) {
            case 0:
            case 3:
            case 7:
                bannerText = getString(223);
                break;
            case 1:
                bannerText = getString(224);
                break;
            case 2:
                // opponent must be set for type 2. The argument slot is cleared again straight
                // after, so errorArgs keeps no reference.
                errorArgs[0] = opponent.name;
                bannerText = fillPlaceholders(206, errorArgs);
                errorArgs[0] = null;
                break;
            default:
                bannerText = getString(212);
            }

            nextState = 10;
            beginStage((byte)12);
        } else {
            if(type == 11) {
                addTicks(3000);
            } else {
                addTicks(10000);
            }

            levelSuccess = true;
            if(type == 11) {
                bannerText = getString(205);
            } else {
                bannerText = getString(type != 9 ? 224 : 223);
            }

            nextState = 9;
            beginStage((byte)12);
            if(controlMode == 0 && colIndex + 1 == (levelData[levelIndex2].length - 2) / 4) {
                return;
            }
        }

    }

    /**
     * Inserts limit into a descending array, shifting smaller values down one place and dropping
     * the last. For example, [90,50,10] with limit 60 becomes [90,60,50]. A limit no larger than
     * the last value, or an empty array, leaves it unchanged. A tie goes after the equal entries.
     */
    private static void sortArray() {
        int[] values = null;
        int limit = queuedRow;
        switch(controlMode) {
            case 0:
                values = frameBounds[levelIndex2];
                break;
            case 1:
                values = frameTable;
                limit = colIndex;
                break;
            case 2:
                values = rowBuckets[colIndex];
                break;
            default:
                return;
        }

        int length;
        int pos = length = values.length;

        // pos starts one past the end, so the first shift reads the last element but writes
        // nothing. That dropped value is the one that falls off the table.
        while(pos > -1) {
            int prev = pos > 0 ? values[pos - 1] : 0;
            if(pos > 0 && prev < limit) {
                if(pos < length) {
                    values[pos] = prev;
                }

                --pos;
            } else {
                if(pos >= length) {
                    break;
                }

                values[pos] = limit;
                return;
            }
        }

    }

    private static void updateGame(int step) {
        boolean refresh = false;
        boolean sortNeeded = false;
        levelFinished = false;
        levelWon = false;
        scoreDirty = false;
        int nextAction = -4;
        int savedCol = colIndex;
        if(step == 0) {
            setMode(13);
            player.animState[5] &= ~1;
            if(currentMessage == 11) {
                Actor.setState(opponent, 4);
            }
        }

        Actor.advance(player, step);
        int extent = cachedExtent(player.animState);
        // Nothing happens until the animation has run 1000 units past its cached extent.
        if(animTick >= extent + 1000) {
            switch(controlMode) {
            case 0:
                refresh = true;
                nextAction = 60;
                if(levelIndex2 < groupCount) {
                    mode = 3;
                    savedRow = queuedRow;
                    pendingAction = (byte)(colIndex + 1);
                    currentLevel = (byte)levelIndex2;
                    if(currentMessage == 9 || currentMessage == 10) {
                        ++loadPercent;
                    }
                }

                int total = colIndex;

                // Each earlier group adds length / 4 to the overall index of the finished entry.
                for(int i = 0; i < levelIndex2; ++i) {
                    total += levelData[i].length / 4;
                }

                // maxReached only grows. levelWon is set only the first time entry 0 is completed.
                if(maxReached <= total) {
                    if(total == 0) {
                        levelWon = true;
                    }

                    maxReached = (byte)(total + 1);
                }

                if(GameMIDletPunch.trialMode) {
                    currentLevel = -1;
                    refresh = true;
                }

                // A trialLimit of -1 or below means no limit. Past the limit, the screen changes
                // and the method returns before sorting or refreshing the view.
                if(total < GameMIDletPunch.trialLimit - 1 || GameMIDletPunch.trialLimit <= -1 || !GameMIDletPunch.trialMode) {
                    short[] group = levelData[levelIndex2];
                    if(colIndex + 1 >= (group.length - 2) / 4) {
                        sortNeeded = true;
                        // levelTime holds one bit per group, so levelFinished fires only the first
                        // time the last group is completed. An int gives room for at most 32
                        // groups.
                        int mask = 1 << levelIndex2;
                        if((levelTime & mask) == 0) {
                            if(levelIndex2 == groupCount - 1) {
                                levelFinished = true;
                            }

                            levelTime |= mask;
                        }

                        currentLevel = -1;
                    }
                    break;
                }

                midlet.changeScreen(87);
                return;
            case 1:
                if((levelTicks = (short)(colIndex + 1)) < 0) {
                    // Negative values are wrapped up by whole cycles, so cycleLength must be
                    // nonzero. For example, -3 with a cycle of 5 becomes 2.
                    levelTicks = (short)(levelTicks + (-levelTicks / cycleLength + 1) * cycleLength);
                }

                phase = 3;
                savedMode = (byte)player.mode;
                savedIndex = queuedRow;
                refresh = true;
                ++savedCol;
                break;
            case 2:
                nextAction = 61;
                sortNeeded = true;
            }

            if(sortNeeded) {
                sortArray();
                refresh = true;
            }

            if(refresh) {
                updateView(false);
            }

            // -4 means no screen change: play continues at savedCol, which mode 1 has already
            // advanced to the next column.
            if(nextAction == -4) {
                startLevel(savedCol);
            } else if(nextAction == 1) {
                changeState(20);
            } else {
                midlet.changeScreen(nextAction);
            }

        }
    }

    private static void setMode(int value) {
        // Value 9 plays an animation instead and leaves difficultyLevel unchanged.
        if(value == 9) {
            Actor.playAnimation(player, 20, true);
        } else {
            setFrame(value);
        }

    }

    private static void setFrame(int frame) {
        difficultyLevel = (byte)frame;
        Actor.setFrame(player, frame);
    }

    private static void addEnergy(int amount) {
        if(!specialUsed && canJump) {
            // amount is cut to a byte before adding, so 200 becomes -56. Energy is then clamped to
            // 0..100, and nothing changes while specialUsed is set or canJump is false.
            energy += (byte)amount;
            if(energy < 0) {
                energy = 0;
            } else if(energy > 100) {
                energy = 100;
            }

            setRepaintFlag();
        }
    }

    private static void initSprite(short[] sprite, int id, int unused, boolean flag) {
        sprite[0] = (short)id;
        sprite[1] = 0;
        setSpriteImage(sprite, getImageVariant(id, 0, 0), flag);
    }

    // Digit strips hold 10 frames, or 11 when the flag is set.
    private static void setSpriteImage(short[] sprite, Image image, boolean flag) {
        int flagValue = flag ? 1 : 0;
        sprite[4] = (short)flagValue;
        int rows = flag ? 11 : 10;
        sprite[2] = (short)image.getWidth();
        sprite[3] = (short)(image.getHeight() / rows);
    }

    /**
     * Digits are drawn right to left from the frame at height h * digit, so the leftmost digit
     * lands at x. For example, 305 with w = 8 puts 3, 0 and 5 at x, x+8 and x+16. Zero and
     * negative values draw nothing.
     */
    private static void drawNumber(short[] sprite, Graphics graphics, Image image, int x, int y, int value) {
        int digits = 0;

        for(int t = value; t > 0; t /= 10) {
            ++digits;
        }

        int index = 0;
        short w = sprite[2];
        short h = sprite[3];

        while(value > 0) {
            // 20 is Graphics.TOP | Graphics.LEFT.
            drawImageClipped(graphics, image, 0, h * (value % 10), w, h, 0, x + w * (digits - index - 1), y, 20);
            value /= 10;
            ++index;
        }

    }

    static void loadLevelData(Animation anim, int id) {
        anim.records = null;
        anim.recordIndex = 0;

        int i;
        for(i = 0; i < anim.slots.length; ++i) {
            anim.slots[i] = 0;
        }

        anim.interval = 80;

        DataInputStream stream;
        byte count;
        try {
            stream = openDataStream(5, id);
            // This byte is read signed, and adding 256 maps negatives to 0..255 before scaling by
            // 1000.
            anim.duration = stream.readByte();
            if(anim.duration < 0) {
                anim.duration += 256;
            }

            anim.duration *= 1000;
            anim.mode = stream.readByte();
            anim.variant = stream.readByte();
            anim.name = readString(stream);
            count = stream.readByte();
            anim.records = new byte[count][];

            for(i = 0; i < count; ++i) {
                byte nameLen = stream.readByte();
                byte entryCount = stream.readByte();
                // Record layout: [0] entry count, [1] name length, then name bytes from 3, then
                // 29-byte entries from recordOffset. Negative lengths make the allocation throw.
                // The empty catch below then swallows it and leaves the animation partly filled.
                anim.records[i] = new byte[nameLen + 3 + entryCount * 29];
                byte[] entry = anim.records[i];
                entry[1] = nameLen;
                entry[0] = entryCount;
                int namePos = 3;
                int pos = recordOffset(entry, 0);

                int k;
                for(k = 0; k < nameLen; ++k) {
                    entry[namePos++] = stream.readByte();
                }

                // Each entry takes 29 bytes: a 4-byte header and five 5-byte points, unused points padded with type 7.
                for(k = 0; k < entryCount; ++k) {
                    entry[pos] = stream.readByte();
                    // The stream gives header bytes 0, 1, 2, but they are stored at offsets 0, 2,
                    // 1.
                    entry[pos + 2] = stream.readByte();
                    entry[pos + 1] = stream.readByte();
                    byte pointCount = stream.readByte();
                    entry[pos + 3] = pointCount;
                    int pointPos = pos + 4;

                    for(int j = 0; j < 5; ++j) {
                        if(j < pointCount) {
                            entry[pointPos] = stream.readByte();
                            entry[pointPos + 1] = stream.readByte();
                            entry[pointPos + 2] = stream.readByte();
                            entry[pointPos + 3] = stream.readByte();
                            entry[pointPos + 4] = stream.readByte();
                        } else {
                            entry[pointPos] = 7;
                            entry[pointPos + 1] = 0;
                            entry[pointPos + 2] = 0;
                            entry[pointPos + 3] = 0;
                            entry[pointPos + 4] = 0;
                        }

                        pointPos += 5;
                    }

                    pos += 29;
                }
            }

            for(i = 0; i < 8; ++i) {
                anim.slots[i] = stream.readByte();
            }

            // These string groups are only read to move the stream past them. Their contents are
            // discarded.
            for(i = 0; i < 4; ++i) {
                byte groupLen = stream.readByte();

                for(int j = 0; j < groupLen; ++j) {
                    readString(stream);
                }
            }

            count = stream.readByte();

            for(i = 0; i < count; ++i) {
                readString(stream);
            }

            for(i = 0; i < 6; ++i) {
                anim.animData[i] = stream.readByte();
                anim.animPairs[i][0] = stream.readByte();
                anim.animPairs[i][1] = stream.readByte();
            }

            stream.close();
        } catch (Throwable var11) {
        }

        // This runs whether or not parsing failed. Slots were zeroed and interval reset first, so
        // a failed read leaves those defaults.
        releaseResource(5, id);
        System.gc();
    }

    private static void resetState() {
        nextFrame = null;
        leftCircuit = null;
        barLength = 0;
        labelTotal = 0;
        labelWidth = 0;
        barPercent = 0;
        bandOffset = 0;
        bandHeight = 0;
        scoreY = 0;
        scoreX = 0;
        buttonBottom = 0;
        buttonRows = 0;
        buttonY = 0;
        barWidth2 = 0;
        dirtyFlags = 0;
        bonusCount = 0;
        leftIconX = 0;
        lastP = 0;
        barScrolls = 0;

        // The arrays are zeroed before the sprite setup below fills in sizes. The layout that
        // follows reads those sizes, so this order must hold.
        for(int i = 0; i < 5; ++i) {
            gaugeValues[i] = barHeights[i] = 0;
        }

        for(int i = 0; i < 9; ++i) {
            barSliceFrames[i] = barEndFrames[i] = 0;
        }

        initSprite(gaugeValues, 71, 0, false);
        midlet.setLoadProgress(50);
        initSprite(barHeights, 72, 0, true);
        midlet.setLoadProgress(55);
        initSprite(barSliceFrames, 73, 0, 3, 100);
        initSprite(barEndFrames, 74, 0, 4, 50);
        midlet.setLoadProgress(60);
        midlet.setLoadProgress(65);
        getImageVariant(78, 0, 0);
        getImageVariant(79, 0, 0);
        getImageVariant(75, 0, 0);
        getImageVariant(76, 0, 0);
        getImageVariant(77, 0, 0);
        int w = screenWidth;
        int timerValue = halfWidth;
        int screenH = screenHeight;
        // Four digit widths of the barHeights strip. Shift binds looser than minus, so the next
        // lines halve (w - spriteWidth). For example, w = 240 with 10-pixel digits gives barWidth2
        // = 96.
        int spriteWidth = barHeights[2] << 2;
        buttonY = (short)(timerValue - (spriteWidth >> 1));
        barWidth2 = (short)((w - spriteWidth >> 1) - 4);
        buttonRows = 2;
        buttonBottom = (short)(barWidth2 + 6 + spriteWidth - 1);
        barWidth = gaugeValues[2] * 7;
        short gauge3;
        // A quarter of the gauge frame height is used as a margin from the right and bottom edges.
        int half = (gauge3 = gaugeValues[3]) >> 2;
        scoreX = (short)(w - (barWidth + half));
        scoreY = (short)(screenH - (gauge3 + half));
        Image leftImage = getImageVariant(75, 0, 0);
        Image middleImage = getImageVariant(76, 0, 0);
        Image rightImage = getImageVariant(77, 0, 0);
        labelWidth = (short)leftImage.getWidth();
        labelTotal = (short)(labelWidth + middleImage.getWidth());
        barLength = (short)(labelTotal + rightImage.getWidth() - 3);
        int height = getImageVariant(78, 0, 0).getHeight();
        barOffsetY = (short)(scoreY + (gauge3 - height));
        barBaseY = (short)(barOffsetY + height);
        barOffset = (short)(height / 3);
        // bandHeight and floorY share this value, so beginStage trims it from the clip height.
        bandHeight = floorY = (short)(screenH - (barBaseY - (barOffset + barSliceFrames[3])));
        bandOffset = 30;
        shakeTimer = 0;
    }

    private static void setRepaintFlag() {
        dirtyFlags = (short)(dirtyFlags | 64);
    }

    private static void setFlagBit(boolean flag) {
        if(flag) {
            dirtyFlags = (short)(dirtyFlags | 4);
        } else {
            dirtyFlags = (short)(dirtyFlags | 8);
        }

    }

    private static void setPaused(boolean paused) {
        // The bit is raised only on a real change, so repeated calls with the same value cause no
        // redraw.
        if(isPaused != paused) {
            isPaused = paused;
            dirtyFlags = (short)(dirtyFlags | 16);
        }

    }

    private static void resetPlayer() {
        distance = 0;
        isPaused = true;
        lastP = queuedRow;
        // The displayed bar starts from the current energy, and lastP from the current queuedRow.
        barPercent = energy;
        shakeTimer = 0;
        leftIconX = 0;
        bonusCount = 0;
    }
    private static boolean enabled;
    private static String message;
    private static int posX;
    private int[] buffer = new int[60];
    byte[] data;
    private static Random rng = null;
    private static int[] offsets;
    private static int[] sizes;
    private static int[] indices;
    public static byte stage;
    public static int[] table;
    /**
     * set while a mirrored boxer is being drawn
     */
    static boolean mirrored;
    private static int barFillColor;
    private static int barHighlightColor;
    private static int barBackColor;
    private static int barShadowColor;
    private static String lastPlaceholder;
    public static String[] CS_STRINGS0;
    public static String[] CS_STRINGS2;
    public static String[] MC_STRINGS;
    public static byte[] CIRCUITS_OP;
    private static int MCRETURN;
    private static int MCQUIT;
    public static byte[] MC_STRINGSOP;
    public static String[] BS_STRINGS;
    public static byte[] BS_STRINGSOP;
    public static String[] BS_STRINGS3;
    public static byte[] BS_STRINGS3OP;
    public static String[] BS_STRINGS2;
    public static String[] BS_STRINGS5;
    public static String title;
    private static String emp;
    private static String aboutText;
    private static Hashtable domAL;
    private static int elapsed;
    private static int timer;
    private static int roundCount;
    private static short[] bonusOffsets;
    private static short[] targetSprite;
    private static short[] baseOffsets;
    private static short[] rightBoxerSprite;
    private static Image[] boxer_attacks2;
    private static int stripHeight;
    private static int stripOffset;
    private static boolean actionUsed;
    private static boolean attemptMade;
    private static short targetCount;
    private static short targetTotal;
    private static byte gameType;
    private static boolean showBanner;
    private static int[][] targets;
    static int paletteVariant;

    private static void drawBar(Graphics graphics, int max, int value, int x, int y, boolean fromLeft) {
        // barWidth2 must be set beforehand; the fill area is barLength - 7 pixels wide.
        int barLength = barWidth2;
        barHeight = 6;
        barFillColor = 0xFFC200;
        barHighlightColor = 0xFF7900;
        barBackColor = 0xCB0000;
        barShadowColor = 0x820000;
        // the bar is always drawn at row 15
        int top = 15;
        graphics.setColor(0x8A0000);
        graphics.fillRect(x, top + 2, 2, 4);
        graphics.fillRect(x + 1, top + 6, barLength - 3, 1);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(x + 1, top + 1, barLength - 1, barHeight - 2);
        graphics.fillRect(x + 2, top, barLength - 3, barHeight);
        graphics.setColor(0);
        graphics.fillRect(x + 3, top + 1, barLength - 5, barHeight - 2);
        graphics.setColor(barShadowColor);
        graphics.fillRect(x + 4, top + 2, barLength - 7, barHeight - 4);
        graphics.setColor(barBackColor);
        graphics.fillRect(x + 4, top + 3, barLength - 8, barHeight - 5);
        int fillX = x + 4;
        // Fixed point with 10 fraction bits: value 50 of max 100 on a 47-wide bar gives 512 * 40
        // >> 10 = 20 pixels. max must not be zero.
        int fillWidth = (value << 10) / max * (barLength - 7) >> 10;
        if (!fromLeft) {
            // A right-aligned fill grows from the right end of the inner width barLength - 7.
            fillX += barLength - 7 - fillWidth;
        }
        graphics.setColor(barFillColor);
        graphics.fillRect(fillX, top + 2, fillWidth, barHeight - 4);
        graphics.setColor(barHighlightColor);
        graphics.fillRect(fillX, top + 2, fillWidth, 1);
    }

    private static void drawBoxer(Actor boxer, Graphics graphics, int x, int y) {
        // Actor positions carry 10 fraction bits; offsetX is whole pixels.
        int baseX = x + (boxer.x >> 10) + boxer.offsetX;
        int baseY = y + (boxer.y >> 10);
        mirrored = boxer.mirrored;
        short[] anim = boxer.animState;
        short animId;
        // A negative animation id draws nothing, but the flags at the end are still reset.
        if ((animId = anim[0]) >= 0) {
            // Frame ids sit at odd indices after a leading entry, so frame 2 reads index 5.
            short frameId = frameIndex2[animId][1 + (anim[1] << 1)];
            short[] parts = frameSets[frameId];
            int drawX = baseX;
            short anchor = anim[4];
            // horizontal anchor
            switch (anchor & 3) {
                case 0:
                    // Shift binds weaker than +, so this is the midpoint of the two clip edges.
                    // Horizontal anchor 3 and vertical 12 leave the position unchanged.
                    drawX += viewRight + viewLeft >> 1;
                    break;
                case 1:
                    drawX += viewLeft;
                    break;
                case 2:
                    drawX += viewRight;
                    break;
                default:
                    break;
            }
            int drawY = baseY;
            // vertical anchor
            switch (anchor & 0xc) {
                case 0:
                    drawY += viewBottom;
                    break;
                case 4:
                    drawY += viewTop;
                    break;
                case 8:
                    drawY += viewBottom + viewTop >> 1;
                    break;
                default:
                    break;
            }
            // parts[0] is the count, followed by triples of frame record index, x and y.
            short partCount = parts[0];
            int partIndex = 1;
            short[] frames = frameData;
            int part = 0;
            while (part < partCount) {
                int partX = parts[partIndex + 1];
                short partY = parts[partIndex + 2];
                // frameData holds 7 shorts per record: image, variant, source x, source y, width,
                // height and transform.
                int base = parts[partIndex] * 7;
                short srcX = frames[base + 2];
                short srcY = frames[base + 3];
                short width = frames[base + 4];
                short height = frames[base + 5];
                short transform = frames[base + 6];
                int variant;
                // A negative variant maps to 0 and others shift up by one, so stored 0 becomes 1.
                if ((variant = frames[base + 1]) < 0) {
                    variant = 0;
                } else {
                    variant++;
                }
                int imageId = frames[base] + 3;
                if (paletteVariant > 0) {
                    imageId = mapGlyph(imageId, paletteVariant);
                }
                if (mirrored) {
                    // Only transforms 0 and 2 are swapped; other transforms keep their value,
                    // though the position below is still reflected.
                    switch (transform) {
                        case 0:
                            transform = 2;
                            break;
                        case 2:
                            transform = 0;
                            break;
                        default:
                            break;
                    }
                    // Reflects the part about the anchor: x 10 with width 20 becomes -30.
                    partX = -partX - width;
                }
                Image image;
                if ((image = getImageVariant(imageId, variant, transform)) != null) {
                    // 20 is Graphics.TOP | Graphics.LEFT.
                    drawImageClipped(graphics, image, srcX, srcY, width, height, transform, drawX + partX, drawY + partY, 20);
                }
                part++;
                partIndex += 3;
            }
        }
        // Cleared so later drawing is not mirrored.
        mirrored = false;
        boxer.needsRedraw = false;
    }

    public static void loadStrings(DataInputStream dis) {
        try {
            // Every string is read to keep the stream aligned, but only indices above 120 are
            // kept; the rest stay null and getString returns emp for them.
            strings = new String[dis.readInt()];
            for (int i = 0; i < strings.length; i++) {
                if (i > 120) {
                    strings[i] = dis.readUTF();
                } else {
                    strings[i] = null;
                    dis.readUTF();
                }
            }
            //REPEAT STRINGS
            strings[205] = strings[207];
            strings[206] = strings[208];

            strings[147] = strings[148];

            strings[133] = strings[134];
            strings[135] = strings[136];

            strings[163] = strings[166];
            strings[165] = strings[167];

            strings[168] = strings[169];
            strings[170] = strings[171];

            strings[182] = strings[183];

            strings[186] = strings[187];
            strings[188] = strings[189];
            strings[190] = strings[191];

            strings[233] = strings[234];
            strings[238] = strings[239];
            // This overwrites the earlier copy into 135, which ends up equal to 137; likewise 170
            // ends up equal to 172.
            strings[135] = strings[137];
            strings[170] = strings[172];

            String[] ARG0 = {
                    "2"
                    , "5"
                    , "4", "6", "8", "*",
                    "1", "", "5"

            };
            for (int i = 0; i < ARG0.length; i++) {
                // errorArgs must already hold at least 9 slots.
                errorArgs[i] = ARG0[i];

            }
            lastPlaceholder = getString(228);
            errorArgs[7] = lastPlaceholder;

            // 233 was replaced by 234 above, so the template filled here is 234's text.
            strings[233] = fillPlaceholders(233, errorArgs);
            strings[246] = fillPlaceholders(246, errorArgs);
            strings[254] = fillPlaceholders(254, errorArgs);

            lastPlaceholder = null;
            errorArgs[0] = null;
            // in tracks positions so MCRETURN and MCQUIT point at strings 139 and 141 whether or
            // not 317 leads: 2 and 3 with it, 1 and 2 without.
            int in = 0;
            Vector temp = new Vector();

            if (GameMIDletPunch.menuVariant != 0) {
                temp.addElement(getString(317));
                in++;
            }

            if (GameMIDletPunch.menuVariant != 0) {

                temp.addElement(getString(320));
            } else {
                temp.addElement(getString(138));

            }
            temp.addElement(getString(139));
            in++;
            MCRETURN = in;
            temp.addElement(getString(141));
            in++;

            MCQUIT = in;
            // Items from here on come after MCQUIT and do not shift the two indices.
            if (GameMIDletPunch.extraMenuItem != 0) {
                temp.addElement(getString(306));

            }
            temp.addElement(getString(142));
            temp.addElement(getString(143));
            temp.addElement(getString(144));
            temp.addElement(getString(145));
            temp.addElement(getString(249));
            MC_STRINGS = new String[temp.size()];
            for (int i = 0; i < MC_STRINGS.length; i++) {
                MC_STRINGS[i] = (String) temp.elementAt(i);
            }

            MC_STRINGSOP = new byte[MC_STRINGS.length];
            temp.removeAllElements();

            for (int i = 0; i < MC_STRINGSOP.length; i++) {
                MC_STRINGSOP[i] = 0;
            }
            // Op 2 marks the entries for strings 139 and 141, as BS_STRINGSOP does below.
            MC_STRINGSOP[MCRETURN] = 2;
            MC_STRINGSOP[MCQUIT] = 2;


            // circuitLabels2 must be set before this runs.
            CIRCUITS_OP = new byte[circuitLabels2.length];
            for (int i = 0; i < CIRCUITS_OP.length; i++) {
                CIRCUITS_OP[i] = 0;
            }
            if (1 < circuitLabels2.length)
                CIRCUITS_OP[1] = 2;

            String[] BUTTON_STRINGS = {
                    getString(138), getString(139),
                    getString(141)
            };
            BS_STRINGS = BUTTON_STRINGS;
            BS_STRINGSOP = new byte[]{
                    0, 2, 2
            };
            String[] CS = {getString(271), "unlock", "reset",};
            CS_STRINGS0 = CS;
            String[] CS2 = {getString(270), "unlock", "reset",};
            CS_STRINGS2 = CS2;


            String[] BS3 = {getString(265), getString(264), getString(144), getString(143), getString(251)};

            BS_STRINGS3 = BS3;
            byte[] BSO4 = {0, 0, 0, 0, 0};
            BS_STRINGS3OP = BSO4;

            String[] BS5 = {getString(259), getString(276)};
            BS_STRINGS2 = BS5;

            String[] BS6 = {getString(147), getString(146)};
            BS_STRINGS5 = BS6;

            title = getString(127);

            emp = "";
            statusText = getString(232);

            errorArgs[0] = new StringBuffer().
                    append("").append(GameMIDletPunch.version)
                    .toString();

            // 238 holds 239's text; its first placeholder takes the version, the rest take
            // errorArgs from index 1 on.
            strings[238] = fillPlaceholders(238, errorArgs);

            errorArgs[2] = null;
            errorArgs[1] = null;
            errorArgs[0] = null;
            aboutText = getString(280);
            domAL = new Hashtable();
            // Keys CIRCUIT_NAME_1 to 13 and BOXER_NAME_1 to 20 map to their number; names resolve
            // to strings 335 + n and 350 + n.
            for (int n = 1; n < 14; n++) {

                domAL.put(new StringBuffer().append("CIRCUIT_NAME_").append(n).
                        toString(), new Integer(n));

            }

            for (int i = 1; i < 21; i++) {

                domAL.put(new StringBuffer().append("BOXER_NAME_").append(i).
                        toString(), new Integer(i));

            }
            if (GameMIDletPunch.translateNames) {
                translateCircuitNames();
            }

        } catch (Throwable e) {
            // Any failure, including a string table too short for the indices above, goes through
            // rethrow.
            throw rethrow(e);
        }
    }

    /**
     * A known name returns string 350 + n, so BOXER_NAME_3 gives 353; anything else gives an empty
     * string.
     */
    public static String lookupBoxerName(String s) {
        System.out.println(new StringBuffer().append("CHECKING BOXER FOR: ").append(s).toString());
        Integer num0 = (Integer) domAL.get(s);
        String ret;

        if (num0 != null) {
            ret = getString(350 + num0.intValue());

            System.out.println(new StringBuffer().append(" - Real = ").append(getString(350 + num0.intValue())).toString());

        } else {
            ret = "";

            System.out.println("- Real = EMPTY");

        }
        return ret;
    }

    /**
     * A name that is not a key becomes an empty string; circuitLabels2 must be set.
     */
    public static void translateCircuitNames() {
        for (int ino = 0; ino < circuitLabels2.length; ino++) {

            String kas = circuitLabels2[ino];
            System.out.println(new StringBuffer().append("CHECKING CIRCUIT FOR: ").append(kas).toString());
            Integer num0 = (Integer) domAL.get(kas);

            if (num0 != null) {
                circuitLabels2[ino] = getString(335 + num0.intValue());

                System.out.println(new StringBuffer().append("IDX: ").append(ino).append(" - Real = ")
                        .append(getString(335 + num0.intValue())).toString());
            } else {
                circuitLabels2[ino] = "";

                System.out.println(new StringBuffer().append("IDX: ").append(ino).append(" - Real = EMPTY").toString());
            }

        }
    }

    /**
     * Null entries, which include every index up to 120, return emp; an index outside the table
     * throws.
     */
    public static String getString(int S0) {


        if (strings[S0] == null) {
            return emp;
        } else {
            return strings[S0];
        }
    }

    /**
     * Each argument replaces the first remaining "%U" in turn: "A%UB%U" with {"1","2"} gives
     * "A1B2". Extra arguments are ignored, extra tokens stay, and a null argument inserts the text
     * "null".
     */
    public static String fillPlaceholders(int I_STRING, String[] argarr) {
        String s1 = getString(I_STRING);//location
        String s0;//token to replace
        String s2;//placeholder
        for (int i = 0; i < argarr.length; i++) {
            s0 = argarr[i];
            s2 = "%U";
            int j = s1.indexOf(s2);
            if (j != -1) {
                s1 = s1.substring(0, j) + s0 + s1.substring(j + s2.length());
            }
        }

        return s1;
    }

    static int readFrameFlag(byte[] relabff, int i) {
        return relabff[i + 3];
    }

    static int recordOffset(byte[] relabff, int i) {
        // Records are 29 bytes after 3 bytes plus relabff[1] more: relabff[1] of 5 and i of 2 give
        // 66. Bytes are signed.
        return 3 + relabff[1] + (i * 29);
    }

    static int readRecordByte(byte[] relabff, int i, int j) {
        return relabff[recordOffset(relabff, i) + j];
    }

    private static void resetAndLoadImages() {
        roundCount = 0;
        timer = 0;
        elapsed = 0;
        targetTotal = 0;
        targetCount = 0;
        gameType = 0;
        attemptMade = false;
        initSprite(targetSprite, 70, 0, 2, 150);
        initSprite(bonusOffsets, 69, 0, 2, 100);

        byte png[] = null;
        try {
            // A failed read leaves png null, and png.length below then throws, so the resource
            // must be present.
            png = (byte[]) getResourceBytes(1, 72);

        } catch (Throwable t) {

        }

        int len = png.length;
        byte[] patched = new byte[len];

        // build two images from the PNG, each with every other pixel cleared
        for (int i = 0; i < 2; i++) {
            System.arraycopy(png, 0, patched, 0, len);
            int width = 0;
            int height = 0;
            byte bitDepth = 0;
            // Chunks begin after the 8-byte PNG signature.
            int cursor = 8;
            boolean flag = true;
            while (flag) {
                int chunkLength = readInt(patched, cursor);
                cursor += 4;
                int chunkType = readInt(patched, cursor);
                cursor += 4;

                switch (chunkType) {
                    case 0x49444154: {
                        // IDAT: stored (uncompressed) zlib data
                        int stride = width * bitDepth + 7 >> 3;
                        int ins = cursor - 4;
                        // dataStart skips the 4-byte chunk type, the 2-byte zlib header and the
                        // 5-byte stored-block header, 11 bytes in all; only one stored block is
                        // patched, so every row must sit in it.
                        int dataStart = ins + 11;
                        int rowLength = stride + 1;
                        int dataLength = rowLength * height;
                        // The extra 1 skips the filter byte that opens the first row.
                        int pos = dataStart + 1;
                        for (int row = 0; row < height; row++) {
                            if (bitDepth == 8) {
                                for (int col = i; col < width; col += 2) {
                                    patched[pos + col] = 0;
                                }
                                pos += rowLength;
                            } else {
                                int mask = (1 << bitDepth) - 1;
                                int rowBits = width * bitDepth;
                                for (int bit = i * bitDepth; bit < rowBits; bit += bitDepth << 1) {
                                    // Pixels are packed from the high bit down: at depth 4, bit 4
                                    // gives a shift of 8 - 4 - 4 = 0 and clears the low nibble.
                                    patched[pos + (bit >> 3)] &= ~((0xff & mask) << 8 - bitDepth - (bit & 7));
                                }
                                // rowLength includes the next row's filter byte, so pos stays on
                                // pixel data.
                                pos += rowLength;
                            }
                        }
                        // write the Adler-32 and the chunk CRC of the patched data
                        cursor = dataStart + dataLength;
                        writeInt(patched, cursor, adler32(patched, dataStart, dataLength));
                        cursor += 4;
                        // The CRC covers chunk type and data (its length + 4 bytes from ins), and is
                        // written right after the Adler-32, where the chunk's CRC already sat.
                        writeInt(patched, cursor, crc32(patched, ins, chunkLength + 4));
                        cursor += 4;
                        // Only the first IDAT is patched; the scan stops there.
                        flag = false;
                        break;
                    }
                    case 0x49484452:
                        // IHDR: width, height and bit depth
                        width = readInt(patched, cursor);
                        cursor += 4;
                        height = readInt(patched, cursor);
                        cursor += 4;
                        bitDepth = patched[cursor];
                        // Moves cursor back to the data start so the common advance below skips the
                        // whole chunk.
                        cursor -= 8;
                        break;
                    default:
                        break;
                }
                // Skips the chunk data and its 4-byte CRC, to the next chunk's length.
                cursor = cursor + chunkLength + 4;
            }
            boxer_attacks2[i] = Image.createImage(patched, 0, len);
        }

        setSpriteImage(baseOffsets, boxer_attacks2[0], true);
        setSpriteImage(rightBoxerSprite, boxer_attacks2[1], true);
        getImageVariant(80, 0, 0);

        showBanner = false;
        for (int m = targets.length - 1; m > -1; m--) {
            int[] k5;
            for (int i4 = (k5 = targets[m]).length - 1; i4 > -1; i4--) {
                k5[i4] = 0;
            }
        }

    }

    /**
     * i is the frame's time step and k the input bits. The timer counts down from 2200 each round;
     * 800 to 1400 (1500 for a gameType 0 press) is the action window.
     */
    private static void updateRound(int i, int k) {
        int j1 = i;
        if (targetCount > 0) {
            if (gameType == 0) {
                if ((k & 0x410) != 0) {
                    // One try per round: attemptMade is set even when the press falls outside the
                    // window, so an early press uses up the round.
                    if (!attemptMade && timer >= 800 && timer <= 1500) {
                        targetCount--;
                        // targetCount is decremented before indexing, so the highest remaining
                        // target is marked hit (bit 1) first.
                        targets[targetCount][2] |= 1;
                        showBanner = false;
                    }
                    attemptMade = true;
                }
            } else if (gameType == 1) {
                if ((flags & 0x10) == 0 && (k & 0x410) != 0) {
                    if (!actionUsed && timer >= 800 && timer <= 1400) {
                        Actor.setAction(player, (byte) 2);
                        setFlagBit(true);
                    }
                    actionUsed = true;
                }
                if (timer >= 1000 && timer <= 1200 && !attemptMade) {
                    BoxerStats stats = opponent.stats;
                    int level;
                    // level is clamped to row 5 at most; a level of 0 would index row -1.
                    if ((level = opponent.index - 1) > 5) {
                        level = 5;
                    }
                    // The chance is 10 times the attribute out of 1000, so an attribute of 30
                    // gives 30%.
                    if (randomInt(1000) < 10 * stats.attributes[level][1]) {
                        targetCount--;
                        targets[targetCount][2] |= 1;
                    }
                    attemptMade = true;
                }
            }
        }
        advanceFrame(targetSprite, i);
        if (gameType == 0) {
            if (timer >= 800 && timer <= 1400) {
                switch (difficulty) {
                    case 1:
                        // 3 << 9 over 1024 is 1.5 and 7 << 9 over 1024 is 3.5, so harder settings
                        // drain the timer faster; a step of 40 becomes 60 or 140.
                        j1 *= 3 << 9;
                        j1 >>= 10;
                        break;
                    case 2:
                        j1 *= 7 << 9;
                        j1 >>= 10;
                        break;
                }
                if (difficulty == 2) {
                    // On difficulty 2 elapsed time also runs 1.5 times faster, which speeds the
                    // target spin.
                    i *= 3 << 9;
                    i >>= 10;
                }
            }
        }
        int l = timer;
        timer -= j1;

        // A large step cannot skip a window edge: crossing 800 or 1400 stops on it, so 850 minus
        // 100 gives 800, not 750. The next step starts from the edge itself and passes it.
        if (l > 800 && timer < 800) {
            timer = 800;
        }
        if (l > 1400 && timer < 1400) {
            timer = 1400;
        }

        elapsed += i;

        // A new round clears both try flags and shows the banner again.
        if (timer <= 0) {
            roundCount++;
            timer = 2200;
            attemptMade = false;
            actionUsed = false;
            showBanner = true;
        }

        for (int j2 = 0; j2 < targetTotal; j2++) {
            int ai5[];
            int i6;
            // Bit 2 marks a target gone and bit 1 hit; a hit target drifts for 2000 time units,
            // then is marked gone.
            boolean flag7 = ((i6 = (ai5 = targets[j2])[2]) & 2) != 0;
            boolean flag5 = (i6 & 1) != 0;
            if (!flag7) {
                if (flag5) {
                    ai5[1] += i;
                    if (ai5[1] > 2000) {
                        ai5[2] |= 2;
                    }

                } else if (targetCount > 0) {
                    // spread the remaining targets evenly around the circle
                    ai5[0] = (elapsed << 1) % 6432 + j2 * (6432 / targetCount);
                }
            }
        }

        // The clamp comes after the loop; the division there only runs while targetCount is
        // positive.
        if (targetCount < 0) {
            targetCount = 0;
        }

    }

    private static void drawRoundHud(Graphics g) {
        // Nothing is drawn until an update has added time.
        if (elapsed == 0) {
            return;
        }
        int roundTop = viewLeft;
        int roundLeft2 = viewTop;
        int roundRight2 = viewRight - roundTop;
        int roundBottom2 = viewBottom - roundLeft2;
        // The strip shows only while targets remain and through round 10.
        if (targetCount > 0
                && roundCount <= 10
                ) {
            int stripTop = roundLeft2 + ((roundBottom2 - stripHeight) >> 1);
            g.setColor(0xFFAA00);
            g.setClip(roundTop, stripTop, roundRight2, stripHeight);
            g.fillRect(0, stripTop, roundRight2, 1);
            g.fillRect(0, stripTop + stripHeight - 1, roundRight2, 1);
            g.setColor(0x0676C2);
            g.fillRect(0, stripTop + 1, roundRight2, stripHeight - 2);

            // Back targets, then banner, then front targets, so the banner sits between them.
            drawOpponents(g, true);
            if (showBanner) {
                Graphics g4 = g;
                int l2 = viewLeft;
                int i3 = viewTop;
                int j3 = viewRight - l2;
                int k7 = viewBottom - i3;
                short sw2 = baseOffsets[2];
                // The ternary binds last, so only the centred case is halved; round 10 sits at the
                // right edge.
                int baseX = roundCount == 10 ? screenWidth - sw2 : (j3 - sw2)

                        >> 1;
                int stripTopC = i3 + stripOffset
                        + ((k7 - stripHeight) >> 1);
                int k6 = (j3 >> 1) + sw2;
                int offsetC = 0;
                if (timer <= 2200 && timer >= 1400) {
                    // With sinFixed scaled by 1024, as the >> 10 implies, the offset is k6 times
                    // (1 - cos a): timer 2200 gives a = 90 and the halves k6 apart, 1400 gives 0
                    // and they meet.
                    int i6 = ((timer - 1400)
                            * 90) / 800;
                    offsetC =
                            k6 -
                                    (((sinFixed(90 + i6) * k6)
                                            >> 10));
                }
                if (timer <= 800 && timer >= 0) {
                    // Below 800 the halves part again, fully apart at 0.
                    int i6 = ((800 - timer)
                            * 90) / 800;
                    offsetC =
                            k6 -
                                    (((sinFixed(90 + i6) * k6)
                                            >> 10));
                }
                drawNumber(baseOffsets, g4, boxer_attacks2[0], -offsetC + baseX,
                        0 + stripTopC, roundCount
                );
                drawNumber(rightBoxerSprite, g4, boxer_attacks2[1],
                        offsetC + baseX,
                        0 + stripTopC, roundCount
                );
            }

            drawOpponents(g, false);

            if (gameType == 0) {

                int promptX = roundTop + ((roundRight2 - bonusOffsets[4]) >> 1);
                int promptY = roundLeft2 + stripOffset +
                        ((roundBottom2 - stripHeight) >> 1) +
                        baseOffsets[3];
                if (difficulty < 2) {
                    int frame = 0;

                    // The prompt flashes every 75 time units inside the window; difficulty 2 shows
                    // no prompt.
                    if (timer >= 800 && timer <= 1400
                            && timer % 150 < 75) {
                        frame = 1;
                    }

                    drawSpriteFrame(bonusOffsets, g, frame, promptX, promptY);
                }
            }
        }

    }

    private static void drawOpponents(Graphics g, boolean flag1) {
        int k = viewLeft;
        int l = viewTop;
        int i1 = viewRight - k;
        int j1 = viewBottom - l;

        int xT = k + ((i1 - targetSprite[4]) >> 1);
        int yT = l + stripOffset +
                ((j1 - stripHeight +
                        baseOffsets[3]
                ) >> 1);
        int halfHeight = targetSprite[3] >> 1;
        yT -= halfHeight;

        for (int i2 = 0; i2 < targetTotal; i2++) {
            int ai6[];
            if (((ai6 = targets[i2])[2] & 2) == 0) {
                int j2 = ai6[0];
                int j3;
                // ai6[0] runs 3216 per 180 degrees, so 1608 gives 90.
                j3 = j2 * 180 << 10; //180=PI
                j3 /= 3216;
                j3 >>= 10;

                // Targets move on an ellipse: x radius twice baseOffsets[2], y radius half of
                // baseOffsets[3] less the sprite height.
                int xOffset = sinFixed(j3) * baseOffsets[2] << 1 >> 10;
                int yOffset = -(sinFixed(j3 + 90) * (baseOffsets[3] - (halfHeight << 1)) >> 11);
                if ((ai6[2] & 1) != 0) {
                    // Hit targets drift left by a quarter of their time since the hit.
                    xOffset -= ai6[1] >> 2;
                }
                // targets behind the strip are drawn first, those in front afterwards
                if (
                        (yOffset < 0 && flag1) ||
                                (yOffset >= 0 && !flag1)) {
                    drawSprite(targetSprite, g, xT + xOffset, yT + yOffset);
                }
            }
        }
    }
    static Image canvasImage;

    private static void setupRound(byte mode) {
        resetState2();
        gameType = mode;
        difficulty = 0;
        // Only levels 1 and 2 of the first groups in control mode 0 lower the difficulty. Every
        // other case uses 2.
        if (controlMode == 0 && levelIndex2 < groupCount) {
            switch (levelIndex2) {
                case 1:
                    difficulty = 1;
                    break;
                case 2:
                    difficulty = 2;
                    break;
                default:
                    break;
            }
        } else {
            difficulty = 2;
        }

        stripHeight = baseOffsets[3];
        // This is the quarter of stripHeight rounded up, so 10 gives 13 >> 2 = 3. Twice this value
        // is added at the end.
        stripOffset = stripHeight + 3 >> 2;
        Animation animation = opponent.animation;
        if (gameType == 0) {
            targetCount = (short) animation.timeLimits[player.index - 1];
            if (difficulty < 2) {
                // The bonus offset applies only in mode 0 and below top difficulty.
                stripHeight += bonusOffsets[3];
            }
        } else {
            targetCount = (short) animation.timeLimitTable[opponent.index - 1][0];
        }

        targetTotal = targetCount;
        stripHeight += stripOffset << 1;
    }

    private static void resetState2() {
        timer = 0;
        roundCount = 0;
        showBanner = false;
        gameType = 4;
        elapsed = 0;
        targetCount = 0;
        attemptMade = actionUsed = false;

        for (int i = targets.length - 1; i > -1; --i) {
            int[] entry = targets[i];
            entry[0] = entry[1] = 0;
            // Clears the low two flag bits and keeps the higher bits.
            entry[2] &= -4;
        }

    }

    // Fixed-point (<< 10) product of two falloff terms based on the count's number
    private static int computeCurve() {
        int elapsed = roundCount;
        int delta = roundCount - targetTotal;
        // Subtraction binds tighter than the shift, so this is (400 - elapsed²) << 10. With
        // elapsed 0 that gives 409600 / 399 = 1026, and 1026 * 100 >> 10 = 100.
        int first = 400 - elapsed * elapsed << 10;
        int firstScaled = first / 399;
        int firstTerm = firstScaled * 100 >> 10;
        int second = 2000 - delta * delta * delta << 10;
        int secondTerm = second / 2000;
        // Both terms carry a 1024 scale, so one shift is dropped. With elapsed 0 and delta 0 this
        // gives 100 * 1024 >> 10 = 100.
        return firstTerm * secondTerm >> 10;
    }

    private static int readInt(final byte[] data, int offset) {
        // Reads big-endian. The & 255 stops sign extension of each byte.
        return (data[offset++] & 255) << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset] & 255;
    }

    private static void writeInt(final byte[] data, int offset, final int value) {
        data[offset++] = (byte) (value >> 24);
        data[offset++] = (byte) (value >> 16);
        data[offset++] = (byte) (value >> 8);
        data[offset] = (byte) value;
    }

    // Walks the level groups; returns the group index or the position inside that group
    static final int locateLevel(int level, boolean wantGroup) {
        int group = -1;
        int groupSize = 0;
        int remainder;
        // The first pass always runs because groupSize starts at 0, which moves to group 0. Each
        // group holds (length - 2) / 4 levels. With sizes 3 and 5, level 4 gives group 1, position
        // 1. The level must fall inside the groups or levelData overruns.
        for (remainder = level % cycleLength; remainder >= groupSize; remainder -= groupSize, groupSize = (levelData[++group].length - 2) / 4) {
        }
        if (wantGroup) {
            return group;
        }
        return remainder;
    }

    private static void resetOffsets(int x, int y) {
        offsetD = 0;
        offsetE = 0;
        offsetD = 0;
        cursorX = 0;
        cursorY = offsetE;
    }

    static final int mapGlyph(int code, final int slot) {
        // Only codes 32 to 35 are remapped. The slot starts at 1.
        if (drawOffset > 0 && code >= 32 && code < 36) {
            code = code + glyphOffsets[slot - 1] - 32;
        }

        return code;
    }

    static void loadData() {
        DataInputStream dataInputStream = null;
        blockInfo = new short[9];

        try {
            // Only the headers of blocks 1 to 3 are read here, to learn each block's start and
            // count. Their sets load later through acquireBlock.
            for (int i = 0; i < 3; ++i) {
                dataInputStream = openDataStream(5, i + 1);
                readBlockHeader(i, dataInputStream);
                dataInputStream.close();
                releaseResource(5, i + 1);
                System.gc();
            }

            dataInputStream = openDataStream(5, 4);
            DataInputStream dataInputStream2 = dataInputStream;
            int elementCount;
            frameData = new short[elementCount = dataInputStream.readShort() * 7];
            int pos = 0;
            int entry = 0;

            while (entry < elementCount / 7) {
                frameData[pos] = dataInputStream2.readShort();
                // The file stores both bytes before the shorts. The second byte goes into slot 6.
                frameData[pos + 1] = (short) dataInputStream2.readByte();
                frameData[pos + 6] = (short) dataInputStream2.readByte();
                frameData[pos + 2] = dataInputStream2.readShort();
                frameData[pos + 3] = dataInputStream2.readShort();
                frameData[pos + 4] = dataInputStream2.readShort();
                frameData[pos + 5] = dataInputStream2.readShort();
                ++entry;
                pos += 7;
            }

            DataInputStream dataInputStream4 = dataInputStream2;
            short setCount;
            int frameSetLength = setCount = dataInputStream2.readShort();
            int base = 0;

            // Make room for the blocks that are loaded on demand
            for (pos = 0; pos < 3; ++pos) {
                int blockEnd;
                // The table must reach the end of every block range so that on-demand sets fit.
                // Slots past setCount stay null until their block is acquired.
                if (frameSetLength < (blockEnd = blockInfo[base] + blockInfo[base + 1])) {
                    frameSetLength = blockEnd;
                }

                base += 3;
            }

            frameSets = new short[frameSetLength][];

            for (pos = 0; pos < setCount; ++pos) {
                frameSets[pos] = readBlock(dataInputStream4);
            }

            for (pos = setCount; pos < frameSetLength; ++pos) {
                frameSets[pos] = null;
            }

            DataInputStream dataInputStream5 = dataInputStream4;
            frameIndex2 = new short[setCount = dataInputStream4.readShort()][];

            for (int j = 0; j < setCount; ++j) {
                int pairCount;
                // Each row is laid out as the pair count followed by the pairs.
                short[] pairs = frameIndex2[j] = new short[1 + ((pairCount = dataInputStream5.readShort()) << 1)];
                pairs[0] = (short) pairCount;
                int pair = 0;

                for (base = 1; pair < pairCount; base += 2) {
                    pairs[base] = dataInputStream5.readShort();
                    pairs[base + 1] = dataInputStream5.readShort();
                    ++pair;
                }
            }

            dataInputStream4.close();
        } catch (Throwable ignored) {
        }

        releaseResource(5, 4);
        System.gc();
    }

    static void acquireBlock(int index) {
        // blockInfo holds start, count and a reference count per block. The sets are read only on
        // the first acquire. The count is raised even if loading fails.
        if (blockInfo[index * 3 + 2]++ == 0) {
            DataInputStream dataInputStream = null;

            try {
                dataInputStream = openDataStream(5, index + 1);
                readBlockHeader(index, dataInputStream);
                DataInputStream dataInputStream2 = dataInputStream;
                int j;
                short start = blockInfo[j = index * 3];
                short count = blockInfo[j + 1];

                for (int k = 0; k < count; ++k) {
                    frameSets[k + start] = readBlock(dataInputStream2);
                }

                dataInputStream.close();
                releaseResource(5, index + 1);
                System.gc();
            } catch (Throwable ignored) {
            }
        }
    }

    static void releaseBlock(int index) {
        // Sets are dropped when the last holder releases. Resetting to 0 keeps extra releases from
        // driving the count negative.
        if (--blockInfo[index * 3 + 2] < 1) {
            short start = blockInfo[index * 3];
            short count = blockInfo[index * 3 + 1];

            for (int k = 0; k < count; ++k) {
                frameSets[k + start] = null;
            }

            System.gc();
            blockInfo[index * 3 + 2] = 0;
        }
    }

    private static short[] readBlock(DataInputStream dataInputStream) throws IOException {
        short count = (short) dataInputStream.readByte();
        // The layout is the count followed by count triples of shorts.
        short[] block = new short[1 + count * 3];
        block[0] = count;
        int pos = 1;

        for (int i = 0; i < count; ++i) {
            block[pos] = dataInputStream.readShort();
            block[pos + 1] = dataInputStream.readShort();
            block[pos + 2] = dataInputStream.readShort();
            pos += 3;
        }

        return block;
    }

    private static void readBlockHeader(int index, DataInputStream dataInputStream) throws IOException {
        int base = index * 3;
        blockInfo[base] = dataInputStream.readShort();
        blockInfo[base + 1] = dataInputStream.readShort();
    }

    // Sprite layout: 0 image, 1 variant, 2 frame count, 3 frame height, 4 width,
    // 5 delay, 6 current frame, 7 ticks left, 8 wrapped flag
    private static void initSprite(short[] sprite, int imageIndex, int extra, int frames, int delay) {
        for (int k = 0; k < 9; ++k) {
            sprite[k] = 0;
        }

        int variant = 0;
        Image image = getImageVariant(imageIndex, variant, 0);
        sprite[0] = (short) imageIndex;
        sprite[1] = 0;
        sprite[5] = (short) delay;
        sprite[2] = (short) frames;
        sprite[4] = (short) image.getWidth();
        // Frames are stacked vertically in one image, so frames must be nonzero.
        sprite[3] = (short) (image.getHeight() / frames);
        sprite[7] = sprite[5];
    }

    private static void drawSprite(short[] sprite, Graphics g, int x, int y) {
        drawSpriteFrame(sprite, g, sprite[6], x, y);
    }

    private static void drawSpriteFrame(short[] sprite, Graphics g, int frame, int x, int y) {
        short width = sprite[4];
        short height = sprite[3];
        // 20 is TOP | LEFT. The source y picks the frame's strip.
        drawImageClipped(g, getImageVariant(sprite[0], sprite[1], 0), 0, frame * height, width, height, 0, x, y, 20);
    }

    private static void advanceFrame(short[] sprite, int delta) {
        short remaining = sprite[7] -= delta;
        // The wrap flag holds only for the call that returned to frame 0.
        sprite[8] = 0;
        if (remaining <= 0) {
            short next = (short) (sprite[6] + 1);
            sprite[6] = next;
            if (next >= sprite[2]) {
                sprite[6] = 0;
                sprite[8] = 1;
            }

            // The timer reloads to the full delay with no carry of overshoot. With delay 3 and
            // delta 2 it goes 3, 1, -1, then back to 3.
            sprite[7] = sprite[5];
        }
    }
    // The members below are called by the pieces above and held by none of them; they are
    // written from their callers.

    private static void setPlayerMove(int move) {
        playerMove = (byte) move;
        Actor.playAnimation(player, move, move == 0);
    }

    private static void playPlayerMove(int move) {
        setPlayerMove(move);
    }

    private static void addCombo(int amount) {
        comboCount += amount;
        dirtyFlags |= 16;
    }

    private static void refreshHud() {
        dirtyFlags |= 12;
    }

    private static void startHitFlash(boolean playerHit) {
        flashTimer = 150;
        dirtyFlags |= playerHit ? 4 : 8;
    }

    private static void setBlink(boolean visible) {
        showBanner = visible;
    }

    private static void triggerEvent(byte type) {
        showMessage(type);
    }

    // A round starts: the bout's circuit, mode and prize, three rounds, and the full-screen
    // buffer the round banner is drawn into.
    private static void prepareRound() {
        stageIndex = (short) Math.max(levelIndex2, 0);
        gameMode = controlMode;
        stageReward = stageTarget;
        stageRounds = new short[levelData.length][3];
        if (tileImage == null) {
            tileImage = Image.createImage(screenWidth, screenHeight);
        }
        player.health = player.maxHealth;
        opponent.health = opponent.maxHealth;
        player.stunTime = 0;
        opponent.stunTime = 0;
        player.knockedOut = false;
        opponent.knockedOut = false;
    }

    private static void finishRound() {
        refreshHud();
    }

    // Career progress is wiped: no bout to resume, no circuit won.
    private static void clearProgress() {
        currentLevel = -1;
        levelTime = 0;
        maxReached = 0;
    }

    // The menu texts in the chosen language, and the menu flags for circuits and bouts.
    private static void initMenus() {
        background = getImageVariant(83, 0, 0);
        fontHeight = smallFont.getHeight();
        GameMIDletPunch.loadStrings(GameMIDletPunch.language);
        countSegments();
        levelStatus = new byte[groupCount + 2];
        helpStates = new byte[groupCount + 2];
        continueIndex = groupCount;
        exitIndex = groupCount + 1;
        levelStages = levelData;
        stageLayouts = circuitSlots;
        // Each bout's prize, the value after its boxer in the circuit data.
        stageTargets = new int[levelCount];
        for (int i = 0, bout = 0; i < groupCount; i++) {
            for (int base = 2; base < levelData[i].length; base += 4) {
                stageTargets[bout++] = levelData[i][base + 1];
            }
        }
    }

    // Progress is written (true) or read back from "s.dat" (false), then the menus follow it.
    private static void refreshProgress(boolean save) {
        if (save) {
            saveState(false);
        } else {
            loadState(true);
        }
        syncLevelData();
    }

    private static void checkReady(boolean save) {
        syncLevelData();
    }

    private static void updateView(boolean save) {
        refreshProgress(true);
    }

    private static void applySetting(int value) {
        difficulty = (byte) value;
    }

    // The stage's view and the HUD's sprite records, before resetState fills them in.
    private static void prepareStage(int x, int y) {
        setClip2(x, y, screenWidth, screenHeight);
        gaugeValues = new short[5];
        barHeights = new short[5];
        barSliceFrames = new short[9];
        barEndFrames = new short[9];
        targetSprite = new short[9];
        bonusOffsets = new short[9];
        baseOffsets = new short[9];
        rightBoxerSprite = new short[9];
        boxer_attacks2 = new Image[2];
        targets = new int[5][3];
    }

    private static void prepareResource(int id, int variant, int transform) {
        getImageVariant(id, variant, transform);
    }

    private static void clearValues(short[] values) {
        for (int i = values.length - 1; i >= 0; i--) {
            values[i] = 0;
        }
    }

    // A sprite record with no frame table yet, and its time set to value.
    private static void setBaseValue(short[] data, short value) {
        data[0] = -1;
        data[2] = value;
    }

    private static RuntimeException rethrow(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.toString());
    }
}
