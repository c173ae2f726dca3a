/*
 * Runs the MIDlet's lifecycle and holds the program's shared static state: settings, layout,
 * piles, images, scores and input flags. The constructor stores the single instance and reads the
 * application properties. The first startApp call creates the GameView and starts a thread on this
 * object; run() calls startGame to set up the display, strings, commands and saved data, then
 * enters the main loop. Later startApp calls resume a paused load or a paused view, and pauseApp
 * clears input and stops the view thread. Soft keys reach the game as bits in keyFlags, sounds go
 * through dispatchKey, and saveRecord writes a numbered record store entry.
 */
package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameView;
import unnamed.SoundPlayer;

/**
 * Runnable lets the MIDlet instance be the body of the game thread that updateFrame starts on the
 * first startApp call.
 */
public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static Display display;
    /**
     * Remembered by setScreen so that updateFrame can bring this screen back when the view resumes
     * and the display shows something else.
     */
    public static Displayable currentDisplayable;
    public static boolean soundDisabled;
    public static boolean hackCanfield;
    public static int deviceId;
    public static boolean cheatsEnabled = false;
    /**
     * Ticks per second; readAppProperties replaces it only with a positive value from
     * Game-Tick-Rate.
     */
    public static int tickRate = 100;
    /**
     * Milliseconds per tick, derived from tickRate: the default 100 gives 1000 / 100 = 10.
     */
    public static int frameDelay = 1000 / GameMIDletHOYLE.tickRate;
    public static boolean jadPlacement = false;
    public static boolean demoMode;
    public static int demoLimit;
    public static String demoExpireText;
    public static String demoUrl;
    public static String demoConfirmText;
    public static String demoUpgradeText;
    public static boolean autoComplete;
    /**
     * Set by enterState; updateFrame restores currentDisplayable on resume only once this is true.
     */
    public static boolean running;
    public static GameMIDletHOYLE instance;
    public static String appVersion;
    public static int leftCommandPriority;
    public static int rightCommandPriority;
    public static Command emptyCommand;
    public static Command backCommand;
    public static Command cmdContinue;
    public static Command cmdMenu;
    public static Command cmdExit;
    public static Command cmdBack;
    public static Command cmdHelp;
    /**
     * Starts at 1 rather than 0 so that drawProgressBar does not divide by zero before setProgress
     * has run.
     */
    public static int progressMax = 1;
    public static int progressValue;
    /**
     * True until showErrorMessage clears it; while it is set, startApp and pauseApp toggle
     * setLoadPaused instead of the normal resume and pause handling.
     */
    public static boolean loading = true;
    public static boolean winAnyway = false;
    /**
     * Created lazily by randomInt and seeded from the clock on first use.
     */
    private static Random random = null;
    private static int cellWidth;
    private static int cellHeight;
    private static int touchStartX;
    private static int chunkOffset;
    private static int chunkLength;
    private static int dataEnd;
    private static byte[] cardValueTable;
    private static int gridCols;
    private static int gridRows;
    private static int recordOffset;
    private static int recordLength;
    private static int baseOffset;
    private static byte[] outputBuffer;
    private static int boardY;
    private static boolean dirty;
    private static int[] resourceIds;
    public static final String[] resourceExtensions;
    private static Object[][] resourceTable;
    private static int[] resourceOffsets;
    private static byte[] resourceBuffer;
    private static int[][] resourceIndex;
    private static byte[][] resourceData;
    private static InputStream resourceStream;
    private static DataInputStream resourceDataStream;
    private static int resourceMode;
    private static int[] resourceSizes;
    private static int resourceCount;
    private static Object resourceLock;
    private static boolean resourceLoaded;
    private static GameMIDletHOYLE resourceOwner;
    private static Class resourceClass;
    public static final int[] scoreValues;
    public static int selectedGame;
    public static int gameMode;
    public static int drawCount;
    public static int passCount;
    public static int passLimit;
    public static int scoringMode;
    public static int startScore;
    public static int bonusScore;
    public static int penaltyScore;
    public static int stockCount;
    public static int wasteCount;
    public static int foundationCardCount;
    public static int undoLimit;
    public static final int[] gameRuleFlags;
    public static int cursorX;
    public static int cursorY;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean timerEnabled;
    public static long gameStartTime;
    public static int dragX;
    public static int dragY;
    public static int dragStartX;
    public static int dragStartY;
    public static boolean dragging;
    public static int[] pileX;
    public static int[] pileY;
    public static int[] pileWidth;
    public static int[] pileHeight;
    public static byte[] deckOrder;
    public static byte[] savedDeck;
    public static int deckSize;
    public static CardPile deck;
    public static int[] rankCounts;
    public static int layoutLeft;
    public static int layoutTop;
    public static int cardWidth;
    public static int cardHeight;
    public static int cardSpacing;
    public static int rowSpacing;
    public static int columnSpacing;
    public static boolean layoutDirty;
    public static int fanOffset;
    public static int stackOffset;
    public static int maxStackHeight;
    public static boolean compactLayout;
    public static CardPile[] piles;
    public static int pileCount;
    public static int foundationCount;
    public static String gameTitle;
    public static String[] gameNames;
    public static int menuIndex;
    public static int menuTop;
    public static int menuCount;
    public static int menuScroll;
    public static int menuState;
    public static String errorText;
    public static boolean messageShown;
    public static boolean messageDismissed;
    public static StringBuffer textBuffer;
    public static long lastTickTime;
    public static int elapsedSeconds;
    public static int moveCount;
    public static int score;
    public static int[] bestScores;
    public static int[] bestTimes;
    public static int gamesPlayed;
    public static int gamesWon;
    public static int winStreak;
    public static int bestStreak;
    public static int bestScore;
    public static int bestTime;
    public static BitmapFont font;
    public static int textX;
    public static int textY;
    public static String titleText;
    public static String subtitleText;
    public static Object dataStore;
    public static boolean undoAvailable;
    public static boolean hintAvailable;
    public static int undoCount;
    public static CardPile[] tableauPiles;
    public static int tableauCount;
    public static int foundationStart;
    public static int stockIndex;
    public static CardPile[] reservePiles;
    public static CardPile[] foundationPiles;
    public static CardPile stockPile;
    public static CardPile wastePile;
    public static CardPile selectedPile;
    public static CardPile dragPile;
    public static int hintSource;
    public static int hintTarget;
    public static int cursorPile;
    public static int cursorCard;
    public static int selectionPile;
    public static int selectionCard;
    public static int dropPile;
    public static int dropCard;
    public static int animationStep;
    public static int keyFlags;
    public static int keysPressed;
    public static int keysReleased;
    public static int animX;
    public static int animY;
    public static int animFrame;
    public static CardPile animPile;
    public static int animCount;
    public static CardPile hintFromPile;
    public static CardPile hintToPile;
    public static boolean autoCompleting;
    public static boolean gameWon;
    public static int winAnimationFrame;
    public static boolean showHint;
    public static boolean gamePaused;
    public static boolean menuOpen;
    public static boolean dialogOpen;
    public static int currentScreen;
    public static int nextScreen;
    public static int previousScreen;
    public static long screenStartTime;
    public static int dirtyFlags;
    public static final int[] screenParams;
    public static final byte[] screenFlags;
    public static Image[] suitImages;
    public static Image[] smallSuitImages;
    public static Image[] largeSuitImages;
    public static Image[] gameIcons;
    public static Image[] gameIconsSelected;
    public static Image[] gameThumbnails;
    public static Image[] gameTitleImages;
    public static Image[] gameBackgrounds;
    public static Image[] gameCardBacks;
    public static Image cardBackImage;
    public static Image cardFrontImage;
    public static Image[] gamePreviewImages;
    public static Image[] gameHelpImages;
    public static byte[][] gameData;
    public static Image cursorImage;
    public static Image highlightImage;
    public static Image emptyPileImage;
    public static Image stockImage;
    public static Image logoImage;
    public static Image backgroundImage;
    public static Image splashImage;
    public static int cardImageWidth;
    public static int cardImageHeight;
    public static int cardCornerSize;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static BitmapFont menuFont;
    public static BitmapFont titleFont;
    public static BitmapFont numberFont;
    public static Image arrowUpImage;
    public static Image arrowDownImage;
    public static String[] helpLines;
    public static String[] rankNames;
    public static int scrollOffset;
    public static int scrollMax;
    public static int visibleLines;
    public static int lineHeight;
    public static int[] menuX;
    public static int[] menuY;
    public static int[] menuWidth;
    public static int[] menuHeight;
    public static int menuItemCount;
    public static int[] buttonX;
    public static int[] buttonY;
    public static int[] buttonWidth;
    public static int[] buttonHeight;
    public static int[] cardX;
    public static int[] cardY;
    public static int cardCount;

    static {
        byte[] sineTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
                108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82,
                -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26,
                -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1,
                -1, -1};
        int[] arcSineTable = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31,
                32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
        int[] arcCosineTable = {180, 167, 162, 158, 155, 152, 150, 147, 145, 143, 141, 139, 137, 135, 133, 131, 130, 128, 126, 125,
                123, 122, 120, 119, 117, 116, 114, 113, 112, 110, 109, 108, 106, 105, 104, 102, 101, 100, 98, 97, 96,
                95, 93, 92, 91, 89, 88, 87, 86, 84, 83, 82, 81, 79, 78, 77, 75, 74, 73, 71, 70, 69, 67, 66, 65, 63, 62,
                60, 59, 57, 56, 54, 53, 51, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 29, 27, 24, 21, 17, 12, 0};
        byte[] sqrtTable = {0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78,
                80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110,
                112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125,
                -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109,
                -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94,
                -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78,
                -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64,
                -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50,
                -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38,
                -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26,
                -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14,
                -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2,
                -2, -1};
        // Indexed by resource type number; a null slot means that type has no file extension.
        resourceExtensions = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp",
                ".ott"};
        resourceIndex = null;
        resourceData = null;
        resourceMode = 2;
        resourceCount = 0;
        resourceLock = new Object();
        resourceLoaded = false;
        (new byte[1])[0] = 0;
        scoreValues = new int[]{50, 1000, 100, 2000, 5000, -520, 5000, 500, 100, 300, 50, 1000, -100};
        // Starts at -1, which is outside every index of the 11-entry per-game arrays below.
        selectedGame = -1;
        // Holds 11 entries, the same count as gameNames and the per-game image arrays.
        gameRuleFlags = new int[]{2103352, 8704, 3145728, 2754594, 8704, 6200, 2621440, 10280, 3538944, 84, 3080252};
        pileX = new int[7];
        pileY = new int[7];
        pileWidth = new int[7];
        pileHeight = new int[7];
        rankCounts = new int[13];
        piles = new CardPile[18];
        gameNames = new String[11];
        menuState = 0;
        textBuffer = new StringBuffer();
        bestScores = new int[2];
        bestTimes = new int[2];
        tableauPiles = new CardPile[15];
        reservePiles = new CardPile[11];
        foundationPiles = new CardPile[8];
        currentScreen = 0;
        nextScreen = -1;
        screenParams = new int[]{0, 47, 11, 0, 0, 8, 0, 2, 0, 0, 0, 0, 0};
        screenFlags = new byte[]{0, 2, 68, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
                100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 100, 100, 100, 100, 68, 68, 68, 68, 68, 68, 68,
                68, 68, 68, 68, 68, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 100, 100, 100, 100, 100, 100, 100, 0,
                2};
        suitImages = new Image[4];
        smallSuitImages = new Image[4];
        largeSuitImages = new Image[4];
        gameIcons = new Image[11];
        gameIconsSelected = new Image[11];
        gameThumbnails = new Image[11];
        gameTitleImages = new Image[11];
        gameBackgrounds = new Image[11];
        gameCardBacks = new Image[11];
        gamePreviewImages = new Image[11];
        gameHelpImages = new Image[11];
        gameData = new byte[11][];
        helpLines = null;
        rankNames = new String[13];
        // There is one position slot for each card of a 52-card deck.
        cardX = new int[52];
        cardY = new int[52];
    }

    /**
     * Setting dirtyFlags to 255 turns on all eight low bits before the switch. The displayable is
     * also stored so that a later resume can restore it.
     */
    public final void setScreen(Displayable displayable) {
        dirtyFlags = 255;
        display.setCurrent(displayable);
        currentDisplayable = displayable;
    }

    /**
     * jadPlacement swaps the two priorities, so the commands built with leftCommandPriority and
     * those built with rightCommandPriority trade places. Type 1 is Command.SCREEN. getString
     * supplies the labels, so startGame calls loadLanguage before this method.
     */
    public static final void initCommands() {
        if (jadPlacement) {
            leftCommandPriority = 2;
            rightCommandPriority = 1;
        } else {
            leftCommandPriority = 1;
            rightCommandPriority = 2;
        }
        // The blank left command and the blank right command cmdMenu are the defaults that
        // setSoftKeys falls back to for null arguments.
        emptyCommand = new Command("", 1, leftCommandPriority);
        backCommand = new Command(getString(107), 1, leftCommandPriority);
        new Command(getString(109), 1, leftCommandPriority);
        cmdContinue = new Command(getString(111), 1, leftCommandPriority);
        cmdMenu = new Command("", 1, rightCommandPriority);
        cmdExit = new Command(getString(108), 1, rightCommandPriority);
        new Command(getString(110), 1, rightCommandPriority);
        cmdBack = new Command(getString(112), 1, rightCommandPriority);
        cmdHelp = new Command(getString(113), 1, rightCommandPriority);
    }

    /**
     * Sets the static instance before reading properties, because loadLanguage and the other
     * static helpers reach the MIDlet through that field.
     */
    public GameMIDletHOYLE() {
        instance = this;
        readAppProperties();
    }

    /**
     * On the first call there is no view yet. The method creates one and sets lastFrameMillis one
     * tickRate in the past, so the first frame is due at once. It then starts the thread whose
     * run() finishes setup. On later calls, a pending load is unpaused. Otherwise a paused view is
     * resumed with every dirty bit set.
     */
    private void updateFrame() {
        if (GameView.instance == null) {
            GameView.instance = new GameView();
            GameView.lastFrameMillis = System.currentTimeMillis() - tickRate;
            new Thread(instance).start();
            return;
        }
        if (loading) {
            setLoadPaused(false);
            return;
        }
        if (GameView.isPaused()) {
            dirtyFlags = 255;
            GameView.resumeThread();
            if (running) {
                System.out.println("m_running true");
                if (GameView.instance == null) {
                    throw new RuntimeException("setCurrent to null!");
                }
                // After a resume the platform may show another screen, so the stored displayable
                // is made current again only when the two differ.
                if (currentDisplayable != null && display.getCurrent() != currentDisplayable) {
                    setScreen(currentDisplayable);
                }
            }
        }
    }

    public final void startApp() {
        updateFrame();
    }

    /**
     * Reads the string table from /lang.dat through loadStrings. Any exception, including one
     * raised when the resource is missing, is caught and ignored, so the strings stay as
     * loadStrings left them.
     */
    public static final void loadLanguage() {
        try {
            InputStream lang = instance.getClass().getResourceAsStream("/lang.dat");
            DataInputStream stream;
            loadStrings(stream = new DataInputStream(lang));
            stream.close();
            return;
        } catch (Exception ioexception) {
            return;
        }
    }

    /**
     * Boolean flags such as WIN_ANYWAY compare the trimmed value with "true" without regard to
     * case. CHEATS_ENABLED and the demo switch need exactly "true", and AUTO_COMPLETE is on unless
     * the value is exactly "false". The numeric properties go through Integer.parseInt, which is
     * not wrapped here, so a non-numeric value throws NumberFormatException out of the
     * constructor.
     */
    public final void readAppProperties() {
        String s;
        winAnyway = (s = getProperty("WIN_ANYWAY")) == null ? false : s.toLowerCase().equals("true");
        String s1;
        if ((s1 = getProperty("HACK_CANFIELD")) != null) {
            hackCanfield = s1 == null ? false : s1.toLowerCase().equals("true");
        }
        String s2;
        if ((s2 = getProperty("DISABLE_GAME_SOUND")) != null) {
            soundDisabled = s2 == null ? false : s2.toLowerCase().equals("true");
        }
        String s3;
        if ((s3 = getProperty("SWP-Carrier-Id")) != null) {
            Integer.parseInt(s3);
        }
        // Defaults to 107 and is replaced only by a positive SWP-Device-Id; for example, "0" or
        // "-3" leaves it at 107.
        deviceId = 107;
        String s4;
        int parsedDeviceId;
        if ((s4 = getProperty("SWP-Device-Id")) != null && (parsedDeviceId = Integer.parseInt(s4)) > 0) {
            deviceId = parsedDeviceId;
        }
        String s5;
        int parsedTickRate;
        if ((s5 = getProperty("Game-Tick-Rate")) != null && (parsedTickRate = Integer.parseInt(s5)) > 0) {
            tickRate = parsedTickRate;
            // frameDelay is recomputed here so that it stays in step with the new rate; for
            // example, a rate of 20 gives 50 ms.
            frameDelay = 1000 / tickRate;
        }
        String s6;
        if ((s6 = getProperty("JAD_SK_PLACEMENT")) != null && Integer.parseInt(s6) == 1) {
            jadPlacement = true;
        }
        cheatsEnabled = "true".equals(getProperty("CHEATS_ENABLED"));
        appVersion = getAppProperty("MIDlet-Version");
        // The demo limit and the four demo texts are read only when demo mode is switched on;
        // otherwise they keep their defaults.
        if ("true".equals(getProperty("Glu-Demo"))) {
            demoMode = true;
            String s7;
            if ((s7 = getProperty("Glu-Demo-Limit")) != null) {
                demoLimit = Integer.parseInt(s7);
            }
            demoExpireText = getProperty("Glu-Demo-Expire-Text");
            demoUrl = getProperty("Glu-Demo-URL");
            demoConfirmText = getProperty("Glu-Demo-Confirmation-Text");
            demoUpgradeText = getProperty("Glu-Demo-Upgrade-Menu-Text");
        }
        autoComplete = !"false".equals(getProperty("AUTO_COMPLETE"));
    }

    /**
     * Wraps getAppProperty so that every caller gets a trimmed value, or null when the property is
     * absent.
     */
    public final String getProperty(String s) {
        String s1;
        if ((s1 = getAppProperty(s)) != null) {
            return s1.trim();
        }
        return null;
    }

    /**
     * Runs on the game thread from run(). The display must be obtained before setScreen, because
     * setScreen calls display.setCurrent. Strings are loaded before initCommands, which needs them
     * for command labels. Saved data is loaded last, after the view state has been set to 2.
     */
    public static final void startGame() {
        display = Display.getDisplay(instance);
        instance.setScreen(GameView.instance);
        init(instance);
        GameView.state = 2;
        loadLanguage();
        initCommands();
        if (GameView.instance == null) {
            throw new RuntimeException("setCurrent to null!");
        }
        loadSaveData();
    }

    /**
     * Clears all pending key bits so that no input survives the pause. The view thread is stopped
     * only when the view exists, is not already paused and is in state 1.
     */
    public final void pauseApp() {
        if (loading) {
            setLoadPaused(true);
        }
        keyFlags = 0;
        keysPressed = 0;
        keysReleased = 0;
        if (GameView.instance != null && !GameView.paused && GameView.state == 1) {
            GameView.stopThread();
        }
    }

    /**
     * Releases the view and display through shutdown, tells the platform the MIDlet is finished,
     * then drops the static instance.
     */
    public final void destroyApp(boolean flag) {
        shutdown();
        instance.notifyDestroyed();
        instance = null;
    }

    public static final void shutdown() {
        if (GameView.instance != null) {
            GameView.clearPaused();
            GameView.instance = null;
        }
        display = null;
    }

    /**
     * A null argument means no command: the left key falls back to the blank emptyCommand, the
     * right key to the blank cmdMenu.
     */
    public static final void setSoftKeys(Command leftCommand, Command rightCommand) {
        GameView.leftCommand = leftCommand == null ? emptyCommand : leftCommand;
        GameView.rightCommand = rightCommand == null ? cmdMenu : rightCommand;
    }

    /**
     * Every state change goes through here. It marks the game as running, blanks both soft keys
     * and queues the next screen, then puts the view in state 1.
     */
    private static void enterState(int state) {
        running = true;
        setSoftKeys((Command) null, (Command) null);
        setNextScreen(state);
        GameView.state = 1;
    }

    /**
     * Compares by identity with the commands currently assigned to the view. The left key sets
     * 0x40000 and the right key sets 0x80000 in keyFlags, and pauseApp clears these bits.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Soft key commands are reported as key bits
        if (command == GameView.leftCommand) {
            keyFlags |= 0x40000;
        }
        if (command == GameView.rightCommand) {
            keyFlags |= 0x80000;
        }
    }

    public static final void quitGame() {
        SoundPlayer.stopPlaying();
        instance.destroyApp(true);
    }

    /**
     * Enables sound, loads settings, then preloads sound ids 0x2000A down to 0x20001, one for each
     * index from 10 to 1.
     */
    public static final void flushEvents() {
        SoundPlayer.setEnabled(true);
        loadSettings();
        for (int index = 10; index > 0; index--) {
            SoundPlayer.preload(0x20000 | index);
        }
    }

    /**
     * Code 0 means success and goes straight to restartGame2. Codes 1, 3 and 4 show string 2, code
     * 2 shows string 3, and any other code shows string 1. In every case loading is cleared first,
     * which ends the load-pause handling in startApp and pauseApp.
     */
    public static final void showErrorMessage(int errorCode, String errorMessage) {
        loading = false;
        if (errorCode == 0) {
            restartGame2();
            return;
        }
        String text;
        switch (errorCode) {
            case 1:
                text = getString(2);
                break;
            case 2:
                text = getString(3);
                break;
            case 3:
                text = getString(2);
                break;
            case 4:
                text = getString(2);
                break;
            default:
                text = getString(1);
                break;
        }
        errorText = text;
        enterState(1);
    }

    /**
     * Always stops the current sound first. When sound is disabled, only id 0x20009 gets through.
     * Negative ids never play, and nothing plays unless soundEnabled is true.
     */
    public static final void dispatchKey(int key) {
        SoundPlayer.stopPlaying();
        if (soundDisabled && key != 0x20009) {
            return;
        }
        if (key >= 0 && soundEnabled) {
            SoundPlayer.play(key, 0);
        }
    }

    public static final void pollEvents() {
        SoundPlayer.stopPlaying();
    }

    /**
     * Order matters here. The game and sounds are prepared, sound 0x20001 plays, and the thread
     * yields before the view thread starts. The view then enters state 2 and becomes the current
     * screen. The final sound 0x20009 is the one id that dispatchKey lets through even when sound
     * is disabled.
     */
    public static final void restartGame2() {
        initGame();
        flushEvents();
        dispatchKey(0x20001);
        if (GameView.instance == null) {
            throw new RuntimeException("setCurrent to null!");
        }
        Thread.yield();
        GameView.startThread();
        enterState(2);
        instance.setScreen(GameView.instance);
        dispatchKey(0x20009);
    }

    /**
     * display is still null on the first run, so setup happens on this thread before the main
     * loop.
     */
    public final void run() {
        if (display == null) {
            startGame();
        }
        mainLoop();
    }

    /**
     * serviceRepaints blocks until the queued repaint has been painted, so the bar updates even
     * while the caller keeps loading on the same thread.
     */
    public static final void setProgress(int value, int max) {
        progressValue = value;
        progressMax = max;
        ((Canvas) GameView.instance).repaint();
        ((Canvas) GameView.instance).serviceRepaints();
    }

    /**
     * The fill width scales with progress: value 3 of max 4 on a 100-pixel bar gives 3 * 100 / 4 =
     * 75. A max of 0 throws ArithmeticException. The label anchor 17 is Graphics.TOP | HCENTER,
     * which centres it horizontally on the screen, 5 pixels below the bar.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x222299);
        g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, h, h);
        int barW = progressValue * w / progressMax;
        g.setColor(0xF2B700);
        g.fillRoundRect(x - 1, y - 1, barW + 2, h + 2, h, h);
        g.drawString(getString(0), GameView.screenWidth / 2, y + h + 5, 17);
    }

    /**
     * nextInt() % n lies strictly between -n and n, so the absolute value gives 0 to n - 1. For
     * example, -17 % 5 = -2, which becomes 2. An n of 0 throws ArithmeticException.
     */
    public static final int randomInt(int n) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return Math.abs(random.nextInt() % n);
    }

    /**
     * Record ids in a record store start at 1. The loop pads the store with one-byte records until
     * it holds at least i of them, then overwrites record i. For example, i = 3 on an empty store
     * adds records 1, 2 and 3 and then replaces 3. Any failure, including one while closing, makes
     * the result false.
     */
    public static final boolean saveRecord(String s, int i, byte[] data) {
        boolean saved = true;
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(s, true);
            byte[] filler = {0};
            while (recordstore.getNumRecords() < i) {
                recordstore.addRecord(filler, 0, filler.length);
            }
            recordstore.setRecord(i, data, 0, data.length);
        } catch (Exception exception) {
            saved = false;
        } finally {
            if (recordstore != null) {
                try {
                    recordstore.closeRecordStore();
                } catch (Exception closeException) {
                    saved = false;
                }
            }
        }
        return saved;
    }
}
