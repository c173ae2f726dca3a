/*
 * Runs a six-variant card solitaire MIDlet whose state lives entirely in static fields. The first
 * tick creates GameScreen and a thread that calls startGame2 and then preloadResources, which
 * loads flagged resources behind a progress bar and starts play through showError. Each frame
 * runFrame sends keys to handleInput for the scene or to updateMenuScreen for the open overlay
 * screen, then applies any scene queued by setNextScene. Variant key handlers, chosen by
 * cardStyle, queue move steps as animMask bits that processActions runs lowest bit first.
 * Settings, statistics and the game in progress persist in records 2, 3 and 4 of s.dat.
 */
package com.ixvovio.game;

import java.io.ByteArrayInputStream;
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
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import unnamed.SoundPlayer;
import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameScreen;
import unnamed.LaunchTask;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import java.io.DataOutputStream;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable
{
    /**
     * Descriptor keys read once by loadAppProperties through getProp, which trims the value; a
     * missing key leaves the field's default.
     */
    static final String WIN_ANYWAY_PROP = "WIN_ANYWAY";
    static final String HACK_CANFIELD_PROP = "HACK_CANFIELD";
    static final String DISABLE_SOUND_PROP = "DISABLE_GAME_SOUND";
    static final String GAME_TICK_PROP = "Game-Tick-Rate";
    static final String JAD_SK_PLACEMENT = "JAD_SK_PLACEMENT";
    static final String PROP_CHEATS_ENABLED = "CHEATS_ENABLED";


    // ==================== Demo properties ====================

    static final String PROP_SWP_DEMO = "Glu-Demo";
    /**
     * These descriptor keys are read only when the demo key equals "true": the limit goes into
     * currentLevel, and the texts and URL fill the upsell screens 31 and 51.
     */
    static final String PROP_SWP_DEMO_LIMIT = "Glu-Demo-Limit";
    static final String PROP_SWP_DEMO_EXPIRED_TEXT = "Glu-Demo-Expire-Text";
    static final String PROP_SWP_DEMO_URL = "Glu-Demo-URL";
    static final String PROP_SWP_DEMO_CONFIRMATION_TEXT = "Glu-Demo-Confirmation-Text";
    static final String PROP_SWP_DEMO_UPGRADE_MENU_TEXT = "Glu-Demo-Upgrade-Menu-Text";
    static final String PROP_SWP_CARRIER_ID = "SWP-Carrier-Id";
    static final String PROP_SWP_DEVICE_ID = "SWP-Device-Id";


    // ==================== Game-specific globals ====================

    public static Display displayHandle;
    /**
     * Screen last passed to setScreen; tick sets it again after a resume when LaunchTask reports
     * another displayable as current.
     */
    public static Displayable currentScreen;
    /**
     * Set from the DISABLE_GAME_SOUND key. When true, notifyEvent lets through only event 131081,
     * and buildMenu and assignMenuIndices leave out the row that calls toggleHelp.
     */
    public static boolean musicOn;
    /**
     * Set from the HACK_CANFIELD key. When true, initDeck leaves the deck in order 0 to 51, and
     * dealCanfield deals 47 cards to the stock before the tableau and none to the reserve.
     */
    public static boolean fixedDeal;
    /**
     * Defaults to 181 and is replaced only by a positive device id; the about text prints it for
     * %D.
     */
    public static int m_SWP_DEVICE_ID;
    public static boolean allGamesUnlocked = false;
    /**
     * Frame period in milliseconds, from Game-Tick-Rate; framesPerSecond is derived from it by
     * integer division, so 100 gives 10 and 30 gives 33.
     */
    public static int frameRate = 100;
    public static int framesPerSecond = 1000 / GameMIDletHOYLE.frameRate;
    public static boolean m_SwapSoftKeys = false;
    /**
     * True in demo mode: assignMenuIndices then gives the upsell row dealIndex, and the first game
     * that ends clears it and shows screen 31.
     */
    public static boolean loaded;
    public static int currentLevel;
    public static String m_GluDemoMaximunUseText;
    public static String m_GluDemoUrl;
    public static String m_GluDemoConfirmationText;
    public static String m_GluDemoUpgradeMenuText;
    /**
     * True unless AUTO_COMPLETE is exactly "false", so a missing key enables it; it adds the
     * options row that toggles vibrateOn, which in turn enables the automatic finish.
     */
    public static boolean autoComplete;
    /**
     * Set by startDemoReal; tick shows currentScreen again after a resume only when this is true.
     */
    public static boolean m_running;
    public static GameMIDletHOYLE m_instance;
    public static String m_Version;
    /**
     * Command priorities used by initCommands; with m_SwapSoftKeys the two sides trade priorities
     * 1 and 2.
     */
    public static int leftPriority;
    public static int rightPriority;
    public static Command okCommand;
    public static Command leftCommand;
    public static Command cmdBack;
    public static Command cmdBack2;
    public static Command rightCommand;
    public static Command cmdMenu;
    public static Command rightCommandExtra;
    /**
     * Starts at 1 so drawProgressBar divides by a non-zero value before the first setProgress
     * call.
     */
    public static int progressMax = 1;
    public static int progress;
    /**
     * True from launch until showError; while it is true, pauseApp and tick pause and resume the
     * loader thread through setLoadingPaused.
     */
    public static boolean m_Loading = true;
    public static boolean winAnyway = false;
    /**
     * Created on the first randomInt call, seeded with the current time.
     */
    private static Random randomGen = null;
    /**
     * Header values found by the last parseChunks call; every image edit reparses, so these change
     * with each loadImage, resizeImage or drawImage call.
     */
    private static int pngWidth;
    private static int pngHeight;
    private static int pngFillIndex;
    private static int pngPaletteOffset;
    private static int pngPaletteLength;
    private static int pngDataOffset;
    /**
     * The PNG being edited and its layout: loadImage and resizeImage set them, drawImage and
     * setPalette change the bytes, and getImageBytes rewrites the pixel checksums when imageDirty
     * is set.
     */
    private static byte[] imageBytes;
    private static int imageWidth;
    private static int imageHeight;
    private static int paletteOffset;
    private static int paletteLength;
    private static int dataOffset;
    /**
     * Target array and next index for writeInt and writeShortLE; each patch sets them, writes, and
     * clears writeBuffer again.
     */
    private static byte[] writeBuffer;
    private static int writePos;
    private static boolean imageDirty;
    /**
     * CRC-32 lookup table, built on the first crc32 call.
     */
    private static int[] crcTable;
    /**
     * File suffix per resource type, used to build loose file paths as "/" + id + suffix; for
     * example type 1 and id 12 give "/12.png".
     */
    public static final String[] resourceSuffixes = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt",
            ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
    /**
     * Cached resource per type and id: an Image for type 1 unless flag 0x20 is set, otherwise the
     * raw bytes; null means not loaded.
     */
    private static Object[][] resources;
    private static int[] resourceCounts;
    /**
     * One flag byte per resource at resourceBase[type] + id. The code tests 2 for a loose file in
     * the jar, 4 for loading at startup, 8 for already loaded, 0x20 for keeping image bytes raw,
     * and 0x40 for an entry in a pack file.
     */
    private static byte[] resourceFlags;
    /**
     * Pack index read from /1.rpk: per type, an offset and a pack file number for ids from 1;
     * built on the first pack access and dropped by closePack.
     */
    private static int[][] packOffsets = (int[][]) null;
    private static byte[][] packFileIds = (byte[][]) null;
    /**
     * Open pack file stream, reused across reads; packPosition counts the bytes consumed so far so
     * later entries are reached by skipping forward.
     */
    private static InputStream packStream;
    private static DataInputStream packDataStream;
    private static int packPosition;
    /**
     * Number of the pack file that packStream is reading.
     */
    private static int currentPackId = 2;
    /**
     * Start of each type's run of flags in resourceFlags; resourceBase[0] holds the total number
     * of resources and serves as the progress maximum.
     */
    private static int[] resourceBase;
    /**
     * Resources visited so far by loadAllResources, skipped ones included, so progress ends at
     * resourceBase[0].
     */
    private static int loadedCount = 0;
    /**
     * Guards loadPaused and serializes reads of the shared pack stream between the loader thread
     * and on-demand loads.
     */
    private static Object loadLock = new Object();
    private static boolean loadPaused = false;
    private static GameMIDletHOYLE loaderMidlet;
    /**
     * Class used for getResourceAsStream lookups of loose files and packs.
     */
    private static Class midletClass;
    /**
     * Points per scoreItems slot; slotValue and totalValue multiply each count by its weight, so
     * the negative weights lower the score.
     */
    public static final int[] slotWeights = new int[]{50, 1000, 100, 2000, 5000, -520, 5000, 500, 100, 300, 50, 1000,
            -100};
    /**
     * Main-menu row of the demo upsell item; it stays -1 outside demo mode, so no menu focus
     * matches it.
     */
    public static int dealIndex = -1;
    public static int gameScore;
    public static int gameMoves;
    public static int gameTime;
    public static int cursorCard;
    public static int selectedPileIndex;
    public static int selectedCardIndex;
    public static int dragX;
    public static int menuFocus;
    public static int dealRound;
    public static int passCount;
    public static int stockCount;
    /**
     * Background colour per card back style, read by buildPreviewImage with backStyle as the
     * index.
     */
    public static final int[] attrTable = new int[]{2103352, 8704, 3145728, 2754594, 8704, 6200, 2621440, 10280,
            3538944, 84, 3080252};
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static boolean helpShown;
    public static boolean vibrationEnabled;
    public static boolean hintsEnabled;
    public static long gameStartTime;
    public static int timerSeconds;
    public static int bestTime;
    public static boolean gameWon;
    /**
     * Index 0 holds the total over all variants and index 1 + cardStyle the entry for one variant,
     * giving 7 entries for cardStyle 0 to 5.
     */
    public static int[] bestScores = new int[7];
    public static int[] bestTimes = new int[7];
    public static int[] gamesPlayed = new int[7];
    public static int[] gamesWon = new int[7];
    public static byte[] saveData;
    public static byte[] settingsData;
    public static int objectCount;
    /**
     * Counters per scoring slot for the current game, weighted by slotWeights; cleared by newGame
     * and saved with the game.
     */
    public static int[] scoreItems = new int[13];
    public static int cardWidth;
    public static int pendingScore;
    public static int cardSpacingX;
    public static int cardSpacingY;
    public static int faceUpOffset;
    public static int faceDownOffset;
    public static int tableauTop;
    public static boolean animating;
    public static int animX;
    public static int animY;
    public static boolean redrawAll;
    /**
     * Fixed pool of piles reused by every deal; createPile hands out the next one and objectCount
     * counts those in use.
     */
    public static CardPile[] allPiles = new CardPile[18];
    public static int pileCursor;
    public static int menuCursor;
    public static String titleText;
    /**
     * Menu rows filled by buildMenu, up to 11; itemCount counts up to the last non-null row.
     */
    public static String[] helpLines = new String[11];
    public static int menuTop;
    public static int menuItemHeight;
    public static int menuScroll;
    public static int menuCount;
    public static int textScroll = 0;
    public static String errorText;
    public static boolean textWrapped;
    public static boolean messageVisible;
    public static StringBuffer logBuffer = new StringBuffer();
    public static long scoreTickTime;
    public static int textX;
    public static int textY;
    public static int textWidth;
    /**
     * Two-level history of screenId (gridX) and the selection dragX on that screen (gridY), used
     * by pushScreen and popScreen.
     */
    public static int[] gridX = new int[2];
    public static int[] gridY = new int[2];
    public static int scrollX;
    public static int scrollY;
    public static int popupX;
    public static int popupY;
    public static int dragOffsetX;
    public static int dragOffsetY;
    public static BitmapFont boardTable;
    public static int lineHeight;
    public static int textColor;
    public static String popupTitle;
    public static String popupText;
    public static Object paintLock;
    public static boolean showPopup;
    public static boolean showHelp;
    public static boolean showStats;
    public static int undoCount;
    /**
     * Navigation grid of boardWidth by boardHeight cells searched by findHoverTarget; null cells
     * are skipped.
     */
    public static CardPile[] entityPool = new CardPile[15];
    public static int foundationCount;
    public static int cardPoolCount;
    public static int reserveCount;
    /**
     * Tableau piles in creation order, counted by cardPoolCount; foundationPiles and
     * foundationCount do the same for foundations.
     */
    public static CardPile[] cardPool = new CardPile[11];
    public static CardPile[] foundationPiles = new CardPile[8];
    public static CardPile wastePile;
    public static CardPile reserve;
    public static CardPile hintPile;
    public static int dragSourceIndex;
    public static int dragCardIndex;
    public static int targetX;
    public static int targetY;
    public static int moveStep;
    public static int moveSteps;
    public static int autoMoveIndex;
    public static int hintIndex;
    /**
     * Key bits collected for the current frame. commandAction adds 0x40000 for the primary softkey
     * command and 0x80000 for the secondary one; runFrame clears every bit but 0x20000 after each
     * frame.
     */
    public static int keysPressed;
    public static int heldKeys;
    public static int pressCount;
    public static int keyRepeatDelay;
    public static int lastKey;
    public static int keyRepeatCount;
    public static CardPile hintSource;
    public static int hintCardIndex;
    public static CardPile hintTarget;
    public static CardPile activePile;
    public static boolean autoCompleting;
    public static boolean dealing;
    public static boolean needsSave;
    public static boolean hasSavedGame;
    public static boolean paused;
    public static boolean menuActive;
    /**
     * Scene read by handleInput: 1 error, 2 timed start, 3 main menu, 4 variant choice, 5 play, 6
     * quit.
     */
    public static int currentScene = 0;
    /**
     * Scene queued by setNextScene and applied by switchScene at the end of runFrame; -1 means
     * none is queued.
     */
    public static int lastFrame = -1;
    public static int sceneTimer;
    public static long lastTickTime;
    /**
     * Repaint bits for the painter; 255 asks for everything to be redrawn.
     */
    public static int dirtyFlags;
    /**
     * Resource count per type; initResources turns it into resourceBase, so the 51 type-1
     * resources put type 2 at base 51.
     */
    public static final int[] resourceCountTable = new int[]{0, 51, 11, 0, 0, 9, 0, 3, 0, 0, 0, 0, 0};
    /**
     * Initial flags per resource in type order; resourceFlags refers to this same array, so bit 8
     * is set and cleared here as resources load and unload.
     */
    public static final byte[] resourceFlagTable = new byte[]{0, 68, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 100, 100, 100, 100, 100,
            68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
            0, 100, 100, 100, 100, 100, 100, 100, 100, 0, 2, 2};
    /**
     * Card images per suit (4 entries) or per back style (11 entries), built by loadCardImages,
     * loadFrameImages and loadSuitImages.
     */
    public static Image[] highlightImages = new Image[4];
    public static Image[] cardFaceImages = new Image[4];
    public static Image[] cardFrontImages = new Image[4];
    public static Image[] emptySlotImages = new Image[11];
    public static Image[] emptyCardImages = new Image[11];
    public static Image[] blankImages = new Image[11];
    public static Image[] compactBackImages = new Image[11];
    public static Image[] iconImages = new Image[11];
    public static Image[] emblemImages = new Image[11];
    public static Image iconImageAlt;
    public static Image heartImage;
    public static Image[] themeImages = new Image[11];
    public static Image[] themeImagesAlt = new Image[11];
    /**
     * Palette per back style, kept only while loadSuitImages runs; loadAllImages sets it to null
     * afterwards.
     */
    public static byte[][] rankData = new byte[11][];
    public static Image backIcon;
    public static Image backIconAlt;
    public static Image cardFrame;
    public static Image cardFrameAlt;
    public static Image rankImage;
    public static Image rankImageAlt;
    public static Image cursorImage;
    public static int cursorWidth;
    public static int cursorHeight;
    public static int rowHeight;
    public static BitmapFont buttonA;
    public static BitmapFont buttonB;
    public static BitmapFont buttonC;
    public static BitmapFont buttonD;
    public static BitmapFont buttonE;
    public static Image logoImage;
    public static Image logoImageAlt;
    /**
     * Strings from /lang.dat indexed by id; getString returns "" for a null entry.
     */
    public static String[] strings = null;
    /**
     * Thirteen labels split from the comma-separated string 143 by loadStrings.
     */
    public static String[] rankLabels = new String[13];
    public static int layoutMode;
    public static int layoutColumns;
    public static int layoutRows;
    public static int layoutGap;
    public static int[] columnX;
    public static int[] rowY;
    public static int[] pileX;
    public static int[] pileY;
    public static int[] deckCards;
    public static int[] shuffleOrder;
    public static int[] cardRanks;
    public static int[] cardSuits;
    /**
     * Card codes (suit * 13 + rank) still to be dealt occupy deck[0] to deck[deckSize - 1];
     * dealCards takes them from the end.
     */
    public static int[] deck = new int[52];
    /**
     * Random sort keys paired with deck entries by shuffleDeck and sortDeck.
     */
    public static int[] shuffleKeys = new int[52];
    public static int deckSize;

    static
    {
        byte[] sinTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100,
                104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85,
                -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28,
                -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1,
                -1, -1, -1};
        int[] asinTable = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28,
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
                -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66,
                -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52,
                -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39,
                -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27,
                -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16,
                -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4,
                -4, -3, -3, -2, -2, -1};
    }

    public final void setScreen(Displayable screen)
    {
        // Sets every repaint bit so the screen being shown is painted in full.
        dirtyFlags = 255;
        // MicroEmulator sends hideNotify when the shown screen is set again (a phone does nothing),
        // which would pause the game screen, so only another screen is set.
        if (displayHandle.getCurrent() != screen)
            displayHandle.setCurrent(screen);
        GameMIDletHOYLE.currentScreen = screen;
    }

    static public final void initCommands()
    {
        // The JAD can swap which side the softkeys sit on
        if (m_SwapSoftKeys)
        {
            leftPriority = 2;
            rightPriority = 1;
        }
        else
        {
            leftPriority = 1;
            rightPriority = 2;
        }
        // Command type 1 is Command.SCREEN. The label-less okCommand and cmdBack2 are the defaults
        // setCommands uses when no command is given. Labels come from getString, so loadLangData
        // must run first, as startGame2 does.
        okCommand = new Command("", 1, leftPriority);
        leftCommand = new Command(getString(107), 1, leftPriority);
        new Command(getString(109), 1, leftPriority);
        cmdBack = new Command(getString(111), 1, leftPriority);
        cmdBack2 = new Command("", 1, rightPriority);
        rightCommand = new Command(getString(108), 1, rightPriority);
        new Command(getString(110), 1, rightPriority);
        cmdMenu = new Command(getString(112), 1, rightPriority);
        rightCommandExtra = new Command(getString(113), 1, rightPriority);
    }

    static public void setCommands(Command primary, Command secondary)
    {
        // A null argument stands for the blank placeholder command of that side, so GameScreen
        // always holds two command objects.
        GameScreen.primaryCommand = (primary == null) ? GameMIDletHOYLE.okCommand : primary;
        GameScreen.secondaryCommand = (secondary == null) ? GameMIDletHOYLE.cmdBack2 : secondary;
    }

    public void tick()
    {
        // The first call creates GameScreen and starts the thread whose run loads everything;
        // lastFrameTime is set one frame period in the past.
        if (GameScreen.instance == null)
        {
            GameScreen.instance = new GameScreen();
            GameScreen.lastFrameTime = System.currentTimeMillis() - frameRate;
            new Thread(m_instance).start();
        }
        else
        {
            // Later calls resume the loader while loading, or resume a paused game and, once the
            // game is running, show currentScreen again if another displayable is current.
            if (m_Loading)
            {
                setLoadingPaused(false);
            }
            else
            {
                if (GameScreen.isPaused())
                {
                    GameScreen.resume();

                    if (m_running)
                    {
                        System.out.println("m_running true");

                        if (GameScreen.instance == null)
                        {
                            throw new RuntimeException("setCurrent to null!");
                        }

                        if (currentScreen != null)
                        {
                            if (LaunchTask.currentDisplayable() != currentScreen)
                            {
                                setScreen(currentScreen);
                            }
                        }
                    }
                }
            }
        }
    }

    public GameMIDletHOYLE()
    {
        m_instance = this;
        // Properties are read in the constructor, before startApp, so the tick rate and flags are
        // set before any thread starts.
        loadAppProperties();
    }

    /**
     * Initialize the game.
     */
    public void startApp ()
    {
        // startApp runs at launch and again after each pause, and every call starts a new
        // LaunchTask with interval 50 and duration 3000.
        LaunchTask aLt = new LaunchTask(this);
        aLt.setInterval(50);
        aLt.setDuration(3000L);
        aLt.start();
    }

    static public final void loadLangData()
    {
        // Any failure to open or read /lang.dat is ignored, leaving strings as far as loadStrings
        // got.
        DataInputStream dis = null;
        try
        {
            InputStream is = m_instance.getClass().getResourceAsStream("/lang.dat");
            dis = new DataInputStream(is);

            loadStrings(dis);

            dis.close();
            dis = null;
        }
        catch (Exception ex)
        {
        }
    }

    public final void loadAppProperties() {
        // Numeric keys are parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException out of the constructor.
        String value = null;

        // Load the booleans from the Java Application Descriptor
        winAnyway = (((value = getProp(WIN_ANYWAY_PROP)) != null) ? value.toLowerCase().equals("true") : false);

        // HACK_CANFIELD and DISABLE_GAME_SOUND, like WIN_ANYWAY above, compare case-insensitively,
        // so "TRUE" also counts.
        if ((value = getProp(HACK_CANFIELD_PROP)) != null)
        {
            fixedDeal = (((value) != null) ? value.toLowerCase().equals("true") : false);
        }

        //DISABLE_GAME_SOUND
        if ((value = getProp(DISABLE_SOUND_PROP)) != null)
        {
            musicOn = (((value) != null) ? value.toLowerCase().equals("true") : false);
        }

        // The carrier id is only validated, not stored
        if ((value = getProp(PROP_SWP_CARRIER_ID)) != null)
        {
            Integer.parseInt(value);
        }

        // Fallback device id used when the key is missing, zero or negative.
        m_SWP_DEVICE_ID = 181;
        if ((value = getProp(PROP_SWP_DEVICE_ID)) != null)
        {
            int tmp = Integer.parseInt(value);
            if (tmp > 0)
                m_SWP_DEVICE_ID = tmp;
        }

        // A positive tick rate replaces frameRate, for example 50 gives framesPerSecond 20; zero
        // or negative values are ignored.
        if ((value = getProp(GAME_TICK_PROP)) != null)
        {
            int tmp = Integer.parseInt(value);
            if (tmp > 0)
            {
                frameRate = tmp;
                framesPerSecond = 1000 / frameRate;
            }
        }

        // Only the value 1 swaps the softkeys; any other number keeps the default sides.
        if ((value = getProp(JAD_SK_PLACEMENT)) != null)
        {
            int tmp = Integer.parseInt(value);
            if (tmp == 1)
            {
                m_SwapSoftKeys = true;
            }
        }

        // Compared case-sensitively, unlike WIN_ANYWAY; when set, resetStats unlocks all 11 back
        // styles instead of 2.
        value = getProp(PROP_CHEATS_ENABLED);
        allGamesUnlocked = "true".equals(value);

        // Read with getAppProperty directly, so it is not trimmed; the about text prints it for
        // %V.
        m_Version = getAppProperty("MIDlet-Version");

        value = getProp(PROP_SWP_DEMO);
        if ("true".equals(value))
        {
            loaded = true;

            if ((value = getProp(PROP_SWP_DEMO_LIMIT)) != null)
            {
                currentLevel = Integer.parseInt(value);
            }

            m_GluDemoMaximunUseText = getProp(PROP_SWP_DEMO_EXPIRED_TEXT);
            m_GluDemoUrl = getProp(PROP_SWP_DEMO_URL);
            m_GluDemoConfirmationText = getProp(PROP_SWP_DEMO_CONFIRMATION_TEXT);
            m_GluDemoUpgradeMenuText = getProp(PROP_SWP_DEMO_UPGRADE_MENU_TEXT);
        }

        value = getProp("AUTO_COMPLETE");
        autoComplete = !"false".equals(value);
    }

    public final String getProp(String strProp)
    {
        // Trims surrounding whitespace; a missing key stays null.
        String value = getAppProperty(strProp);
        if (value != null)
        {
            return value.trim();
        }
        return null;
    }

    static final public void startGame2()
    {
        // Order matters: the display handle must exist before setScreen, the resource tables
        // before any image or byte load, and the strings before initCommands reads its labels;
        // initSaveData then loads statistics and settings.
        displayHandle = Display.getDisplay(m_instance);
        m_instance.setScreen(GameScreen.instance);
        initResources(m_instance);
        GameScreen.state = 2;
        loadLangData();
        initCommands();
        if (GameScreen.instance == null)
        {
            throw new RuntimeException("setCurrent to null!");
        }
        initSaveData();
    }

    /**
     * Pause the game.
     */
    public void pauseApp ()
    {
        if (m_Loading)
        {
            setLoadingPaused(true);
        }

        // Clears the collected key state so a key held when the app is paused does not act after
        // the resume.
        keysPressed = 0;
        heldKeys = 0;
        pressCount = 0;
        // Only a running game (state 1, set by startDemoReal) that is not already paused is paused
        // here.
        if (GameScreen.instance != null && GameScreen.paused == false && GameScreen.state == 1)
        {
            GameScreen.pause();
        }
    }

    /**
     * Destroy the game.
     * 
     * @param unconditional
     *            If true, the method must cleanup and release all resources. If
     *            false, the method may throw a MIDletStateChangeException to
     *            indicate it does not want to be destroyed.
     */
    public void destroyApp (boolean unconditional)
    {
        // Calls notifyDestroyed itself, so it serves both the system call and quitGame, then
        // clears m_instance.
        shutdown();
        GameMIDletHOYLE.m_instance.notifyDestroyed();
        GameMIDletHOYLE.m_instance = null;
    }

    static public final void shutdown()
    {
        if (GameScreen.instance != null)
        {
            GameScreen.unpause();
            GameScreen.instance = null;
        }
        displayHandle = null;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Softkeys become key bits that the next runFrame reads like any other key.
        if (command == GameScreen.primaryCommand)
        {
            keysPressed |= 0x40000;
        }
        if (command == GameScreen.secondaryCommand)
        {
            keysPressed |= 0x80000;
        }
    }

    static final public void quitGame()
    {
        // Sound is stopped before destroyApp ends the MIDlet.
        SoundPlayer.stopPlaying();
        m_instance.destroyApp(true);
    }

    static final public void initSound()
    {
        // Settings are reloaded before preloading, so helpShown, which notifyEvent checks, matches
        // the saved value.
        SoundPlayer.setEnabled(true);
        loadSettings();

        // Preloads sound ids 0x20001 through 0x2000A. Id 0x20000 itself is not preloaded.
        for (int i = 10; i > 0; --i)
        {
            SoundPlayer.preload(0x20000 | i);
        }
    }

    static final public void showError(int errorID, String err)
    {
        // Loading is over whichever way this goes, so tick and pauseApp act on the game from now
        // on.
        m_Loading = false;
        // Id 0 is the normal result of loadAllResources and starts the game. Other ids replace err
        // with a string: 1, 3 and 4 give string 2, 2 gives string 3, anything else string 1.
        // preloadResources passes 4 for a full record store, 3 for other record store errors and 2
        // for any other exception.
        if (errorID == 0)
        {
            restartGame2();
            return;
        }
        switch (errorID)
        {
        case 1:
            err = getString(2);
            break;
        case 2:
            err = getString(3);
            break;
        case 3:
            err = getString(2);
            break;
        case 4:
            err = getString(2);
            break;
        default:
            err = getString(1);
            break;
        }

        errorText = err;
        // Scene 1 shows errorText and quits on a key in mask 0xc0010, which includes both softkey
        // bits.
        startDemoReal(1);
    }

    private static void startDemoReal(int aMode)
    {
        // Marks the game as running, resets commands to the blank pair and queues the scene, which
        // starts at the end of the next runFrame.
        m_running = true;

        setCommands(null, null);
        setNextScene(aMode);

        GameScreen.state = 1;

    }

    /**
     * Notifies of important game events and plays corresponding sounds.
     * 
     * @param event
     *            the event which occurred
     */
    static final public void notifyEvent(int event)
    {
        // Any playing sound stops first. When musicOn is set only event 131081 goes on, and a
        // sound plays only for a non-negative event while helpShown is true, which toggleHelp
        // switches.
        SoundPlayer.stopPlaying();
        if (musicOn && event != 131081)
            return;

        if (event >= 0 && helpShown)
        {
            SoundPlayer.play(event, 0);
        }
    }

    static final public void stopSound()
    {
        SoundPlayer.stopPlaying();
    }

    static final public void restartGame2()
    {
        // Pile objects, images and menu indices come first, then settings through initSound so
        // notifyEvent sees helpShown; the game screen then starts at scene 2.
        initGame();
        initSound();
        notifyEvent(131073);

        if (GameScreen.instance == null)
        {
            throw new RuntimeException("setCurrent to null!");
        }

        Thread.yield();
        GameScreen.start();
        startDemoReal(2);
        m_instance.setScreen(GameScreen.instance);
        notifyEvent(131081);
    }

    // --------------------------------------------------------------------
    public void run()
    {
        // On the first start displayHandle is still null, so the thread sets up the application
        // before loading resources.
        if (displayHandle == null)
        {
            startGame2();
        }
        preloadResources();
    }

    static public final void setProgress(int aProgress, int aMax)
    {
        // Repaints at once and waits for the paint, so the bar advances while the loader thread
        // keeps working.
        progress = aProgress;
        progressMax = aMax;
        ((Canvas)GameScreen.instance).repaint();
        ((Canvas)GameScreen.instance).serviceRepaints();
    }

    static public final void drawProgressBar(Graphics aG, int aX, int aY,
            int aMaxV, int aH)
    {

        // Fill the background, we use a rounded rectangle
        aG.setColor(0x222299);
        aG.fillRoundRect(aX - 1, aY - 1, aMaxV + 2, aH + 2, aH, aH);

        // Fill the progress bar
        int w = (progress * aMaxV) / progressMax;

        // The filled width w scales with progress, for example 37 of 74 over a 100-pixel bar gives
        // 50 pixels.
        aG.setColor(0xf2b700);
        aG.fillRoundRect(aX - 1, aY - 1, w + 2, aH + 2, aH, aH);

        // The caption is string 0, centred under the bar.
        aG.drawString(getString(0), GameScreen.screenWidth / 2, aY
                + aH + 5, Graphics.TOP | Graphics.HCENTER);
    }


    static final public int randomInt(int max)
    {
        // Seeded on first use with the current time.
        if (randomGen == null)
            randomGen = new Random(System.currentTimeMillis());
        // The remainder is taken before Math.abs, so the result is never negative. Max must be
        // greater than 0, or the modulo throws ArithmeticException.
        return Math.abs(randomGen.nextInt() % max);
    }

    static final public boolean saveRecord(String fileName, int index, byte[] data)
    {
        boolean success = true;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(fileName, true);
            byte[] tmp = {0};
            // Record ids start at 1, so the store is padded with one-byte records until record
            // index exists; for a new store and index 4 this adds records 1 to 4 and then
            // overwrites record 4.
            while (rs.getNumRecords() < index)
            {
                rs.addRecord(tmp, 0, tmp.length);
            }
            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // Every failure, including a full store, a bad index or a null data array, is reported
            // only through the false return value. A store that was opened is closed again.
            success = false;
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception e2)
            {
            }
        }
        return success;
    }

    /** A game is saved when record 4 of s.dat holds one (its first byte is not -1). */
    static public final boolean hasSavedGame()
    {
        // clearSave writes the single byte 255, which reads back here as -1.
        byte[] data = loadRecord("s.dat", 4);
        return data != null && data.length > 0 && data[0] != -1;
    }

    static public final byte[] loadRecord(String fileName, int index)
    {
        byte[] data = null;
        RecordStore rs = null;
        try
        {
            // The store is opened with creation allowed, so reading a store that does not exist
            // creates it empty; any failure, such as a missing record, returns null.
            rs = RecordStore.openRecordStore(fileName, true);
            int size = rs.getRecordSize(index);
            data = new byte[size];
            byte[] rec = rs.getRecord(index);
            System.arraycopy(rec, 0, data, 0, data.length);
        }
        catch (InvalidRecordIDException e)
        {
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The store is closed on every path, failures included.
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception e)
            {
            }
        }
        return data;
    }

    static final public void deleteRecord(String fileName)
    {
        try
        {
            // Deleting a missing or open store fails silently.
            RecordStore.deleteRecordStore(fileName);
        }
        catch (Exception e)
        {
        }
    }

    static final public DataInputStream openRecordStream(String fileName, int position)
    {
        DataInputStream is = null;
        // Returns null when the record cannot be read, which callers take as a cue to keep their
        // defaults.
        byte[] data = loadRecord(fileName, position);
        if (data != null)
        {
            is = new DataInputStream(new ByteArrayInputStream(data));
        }
        return is;
    }

    /**
     * Walks the chunks of a PNG image, recording the header size, palette
     * location, transparency count and the offset of the first data chunk.
     */
    private static void parseChunks(byte[] aBA, int aOffset, int aDatLength)
    {
        try
        {
            // Skip the 8-byte PNG signature
            aOffset += 2 * 4;
            ByteArrayInputStream bais = new ByteArrayInputStream(aBA, aOffset, aDatLength);
            DataInputStream dis = new DataInputStream(bais);

            // pngDataOffset 0 means no IDAT seen yet, which works because the 8-byte signature
            // comes before any chunk; pngFillIndex stays -1 when the image has no tRNS chunk.
            pngDataOffset = 0;
            pngFillIndex = -1;

            int length4;
            int type;

            // aOffset tracks the absolute position of each chunk's length field, so recorded
            // offsets point at chunk starts; parsing stops at the first IDAT, so IHDR and PLTE
            // must come before it.
            while (pngDataOffset == 0)
            {
                length4 = dis.readInt();
                type = dis.readInt();

                switch (type)
                {
                    case (0x49444154):    // IDAT
                    {
                        pngDataOffset = aOffset;
                        break;
                    }
                    case (0x49484452):    // IHDR
                    {
                        // IHDR begins with width and height; the rest of its data is skipped.
                        pngWidth = dis.readInt();
                        pngHeight = dis.readInt();
                        dis.skip(length4 - 8);
                        break;
                    }
                    case (0x504C5445):    // PLTE
                    {
                        pngPaletteOffset = aOffset;
                        pngPaletteLength = length4;
                        dis.skip(length4);
                        break;
                    }
                    case (0x74524E53):    // tRNS
                    {
                        // The fill index is the last palette entry that has a tRNS alpha value,
                        // for example a 4-byte tRNS gives index 3; drawImage treats that index as
                        // transparent.
                        pngFillIndex = (length4 - 1);
                        dis.skip(length4);
                        break;
                    }
                    default:
                    {
                        dis.skip(length4);
                        break;
                    }
                } // switch

                // Skip the CRC
                dis.skip(4);
                // The length field, type and CRC add 12 bytes to the data length.
                aOffset += length4 + 12;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean appActive;
    public static int appState;
    public static boolean demoMode = false;
    public static boolean debugMode = false;
    public static int languageIndex;
    public static String appName;
    public static String appVersion;
    public static String vendorName;
    public static boolean storeAvailable;
    public static String demoUrl;
    public static boolean soundEnabled = true;
    // Values parsed from the last PNG handed to parsePng
    // PNG currently being edited
    public static int idxNew;
    /**
     * cursorX, cursorY, coinCount, idxSound, idxAbout and colIndex hold main-menu row positions
     * set by assignMenuIndices and matched against menuFocus in handleInput.
     */
    public static int cursorX;
    public static int cursorY;
    public static int coinCount;
    public static int idxSound;
    public static int idxAbout;
    public static int colIndex;
    /**
     * Number of main-menu rows, used as the wrap modulus for menuFocus.
     */
    public static int focusIndex;
    /**
     * Card back style 0 to 10, chosen on screen 22 and saved with the statistics.
     */
    public static int backStyle;
    /**
     * Game variant 0 to 5; it selects the layout, deal, key handler and end checks.
     */
    public static int cardStyle;
    public static int highScore;
    public static int itemCount;
    public static int menuAnimStep;
    public static int scoreDisplay;
    public static String loadedName;
    /**
     * A left or right key on scene 4 or screen 21 sets one of these with a partial repaint; the
     * change itself runs on the following frame.
     */
    public static boolean scrollUpPending;
    public static boolean nextVariantRequested;
    public static int holdCounter;
    public static CardPile selectedPile;
    public static int animDuration;
    /**
     * Frames since the last scene switch; the timed start scene and the menu animation count it.
     */
    public static int frameTick;

    // Builds a width x height copy of an uncompressed palette PNG, filled with its fill index
    public static final void resizeImage(int width, int height, byte[] png, int offset, int length) {
        // The image must be an 8-bit palette PNG whose single IDAT holds one stored deflate block,
        // so each row is a filter byte plus one byte per pixel and the pixel data is (width + 1) *
        // height bytes. For example shrinking 27x41 to 24x38 goes from 1148 to 950 bytes, so the
        // new array is 198 bytes shorter.
        parseChunks(png, offset, length);
        byte[] resized = new byte[length - (pngWidth + 1) * pngHeight + (width + 1) * height];
        // Copies everything before the first row's filter byte: the IDAT length and type, 2 zlib
        // header bytes and the 5-byte stored block header end at pngDataOffset + 15.
        System.arraycopy(png, 0, resized, 0, pngDataOffset + 15);
        // tailStart is the end of the IDAT chunk relative to its start: 15 header bytes, the pixel
        // data, 4 bytes of Adler-32 and 4 of CRC.
        int tailStart = 23 + (pngWidth + 1) * pngHeight;
        // New pixels are set to the fill index, skipping each row's filter byte, which stays 0 (no
        // filter); with no tRNS, or a fill index of 0, the zeroed array is left as is.
        if (pngFillIndex > 0) {
            int pos = pngDataOffset + 16;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    resized[pos++] = (byte) pngFillIndex;
                }
                pos++;
            }
        }
        // Chunks after IDAT, such as IEND, are copied to the end of the new array.
        System.arraycopy(png, pngDataOffset + tailStart, resized, resized.length - (length - pngDataOffset - tailStart),
                length - pngDataOffset - tailStart);
        writeBuffer = resized;
        // IHDR width and height sit at byte 16 (8 signature, 4 length, 4 type); after the 5
        // remaining header bytes comes the IHDR CRC, computed over type and data, bytes 12 to 28.
        writePos = 16;
        writeInt(width);
        writeInt(height);
        writePos += 5;
        writeInt(crc32(writeBuffer, 12, 17));
        writeBuffer = null;
        imageBytes = resized;
        imageWidth = width;
        imageHeight = height;
        paletteOffset = pngPaletteOffset;
        paletteLength = pngPaletteLength;
        dataOffset = pngDataOffset;
        // The IDAT length, block header and checksums still hold old values until getImageBytes
        // rewrites them.
        imageDirty = true;
    }

    public static final void loadImage(byte[] png) {
        // The array itself becomes the edit target, not a copy, so later edits change the caller's
        // bytes; loadFrameImages copies into rawImg before each loadImage.
        parseChunks(png, 0, png.length);
        imageBytes = png;
        imageWidth = pngWidth;
        imageHeight = pngHeight;
        paletteOffset = pngPaletteOffset;
        paletteLength = pngPaletteLength;
        dataOffset = pngDataOffset;
        imageDirty = false;
    }

    public static final byte[] getPalette() {
        // PLTE data starts 8 bytes after the chunk start recorded by parseChunks; the returned
        // array is a new copy.
        byte[] palette = new byte[paletteLength];
        System.arraycopy(imageBytes, paletteOffset + 8, palette, 0, paletteLength);
        return palette;
    }

    public static final void setPalette(byte[] palette) {
        // A shorter palette replaces only the leading entries; the PLTE CRC, which follows the
        // data, is then recomputed over type and data.
        System.arraycopy(palette, 0, imageBytes, paletteOffset + 8, Math.min(paletteLength, palette.length));
        writeBuffer = imageBytes;
        writePos = paletteOffset + 8 + paletteLength;
        writeInt(crc32(imageBytes, paletteOffset + 4, paletteLength + 4));
        writeBuffer = null;
    }

    public static final byte[] getImageBytes(boolean keep) {
        byte[] bytes = imageBytes;
        // With keep false the editor drops its reference, so a later edit needs a new loadImage.
        if (!keep) {
            imageBytes = null;
        }
        if (imageDirty) {
            // Rewrite the stored deflate block header, Adler-32 and chunk CRC of the pixel data
            int rawLength = (imageWidth + 1) * imageHeight;
            int chunkLength = 11 + rawLength;
            writeBuffer = bytes;
            writePos = dataOffset;
            writeInt(chunkLength);
            writePos += 7;
            writeShortLE(rawLength);
            writeShortLE(~rawLength);
            writePos += rawLength;
            writeInt(adler32(writeBuffer, writePos - rawLength, rawLength));
            writeInt(crc32(writeBuffer, dataOffset + 4, chunkLength + 4));
            writeBuffer = null;
            imageDirty = false;
        }
        return bytes;
    }

    public static final Image createImage(boolean keep) {
        byte[] bytes;
        // Decodes the current bytes with the platform decoder after getImageBytes has fixed any
        // stale checksums.
        return Image.createImage(bytes = getImageBytes(keep), 0, bytes.length);
    }

    // Copies a rectangle of pixels from png into the edited image, skipping the fill index
    public static final void drawImage(int dstX, int dstY, byte[] png, int srcX, int srcY, int width, int height) {
        // The source is reparsed, so png fields describe the source while image fields describe
        // the target. Offsets skip each row's filter byte and rows advance by width + 1. Neither
        // rectangle is clipped, so both must lie inside their images.
        parseChunks(png, 0, png.length);
        int srcPos = pngDataOffset + 16 + srcY * (pngWidth + 1) + srcX;
        int dstPos = dataOffset + 16 + dstY * (imageWidth + 1) + dstX;
        while (true) {
            int rows = height;
            height = rows - 1;
            if (rows <= 0) {
                break;
            }
            for (int col = 0; col < width; col++) {
                byte pixel;
                // Pixels equal to the source fill index are left out, making that index
                // transparent.
                if (((pixel = png[srcPos + col]) & 0xff) != pngFillIndex) {
                    imageBytes[dstPos + col] = pixel;
                }
            }
            srcPos += pngWidth + 1;
            dstPos += imageWidth + 1;
        }
        imageDirty = true;
    }

    /**
     * Big-endian, the byte order of PNG lengths, sizes and checksums.
     */
    private static void writeInt(int value) {
        writeBuffer[writePos++] = (byte) (value >> 24);
        writeBuffer[writePos++] = (byte) (value >> 16);
        writeBuffer[writePos++] = (byte) (value >> 8);
        writeBuffer[writePos++] = (byte) value;
    }

    /**
     * Little-endian, the byte order of a deflate stored block's LEN and NLEN.
     */
    private static void writeShortLE(int value) {
        writeBuffer[writePos++] = (byte) value;
        writeBuffer[writePos++] = (byte) (value >> 8);
    }

    public static final int crc32(byte[] bytes, int offset, int length) {
        // Builds the standard reflected CRC-32 table for polynomial 0xedb88320 on first use.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                int bit = 8;
                while (--bit >= 0) {
                    if ((c & 1) != 0) {
                        c = 0xedb88320 ^ c >>> 1;
                        continue;
                    }
                    c >>>= 1;
                }
                crcTable[n] = c;
            }
        }
        // Starts from all ones and complements the result, as PNG chunk CRCs require.
        int crc = -1;
        while (--length >= 0) {
            crc = crcTable[(crc ^ bytes[offset++]) & 0xff] ^ crc >>> 8;
        }
        return ~crc;
    }

    public static final int adler32(byte[] bytes, int offset, int length) {
        int a = 1;
        int b = 0;
        while (length > 0) {
            // Sums are reduced modulo 65521, the largest prime below 65536, after at most 5552
            // bytes, the largest block for which b cannot overflow 32 bits before reduction.
            int block = length < 5552 ? length : 5552;
            length -= block;
            while (true) {
                int left = block;
                block = left - 1;
                if (left <= 0) {
                    break;
                }
                a += bytes[offset++] & 0xff;
                b += a;
            }
            a %= 65521;
            b %= 65521;
        }
        // b goes in the upper 16 bits and a in the lower, so an empty range gives 1.
        return b << 16 | a;
    }

    public static final void initResources(GameMIDletHOYLE midlet) {
        GameMIDletHOYLE.m_instance = midlet;
        midletClass = midlet.getClass();
        // The tables are shared, not copied, so flag updates change resourceFlagTable itself.
        resourceCounts = resourceCountTable;
        resourceFlags = resourceFlagTable;
        int length = resourceCounts.length;
        int total = 0;
        resources = new Object[length][];
        resourceBase = new int[length];
        // With the counts table, bases come out as type 1 at 0, type 2 at 51, types 3 to 5 at 62,
        // types 6 and 7 at 71 and the rest at 74, so resourceBase[0] is 74; types with no
        // resources get no array.
        for (int type = 1; type < length; type++) {
            int count;
            if ((count = resourceCounts[type]) > 0) {
                resources[type] = new Object[count];
            }
            resourceBase[type] = total;
            total += count;
        }
        resourceBase[0] = total;
    }

    private static int loadAllResources() throws IOException, RecordStoreException {
        try {
            int base = 0;
            int length = resourceCounts.length;
            // Flags are visited in type order with base tracking each type's run, which matches
            // resourceBase because types without resources add nothing.
            for (int type = 1; type < length; type++) {
                int count;
                if ((count = resourceCounts[type]) >= 1) {
                    for (int id = 0; id < count; id++) {
                        // Blocks here while the app is paused during loading.
                        waitWhilePaused();
                        byte flags;
                        // Only resources with bit 4 that are not yet loaded are fetched: loose
                        // files directly, pack entries under loadLock. The rest are counted
                        // without a repaint.
                        if ((flags = resourceFlags[base + id]) != 0 && (flags & 8) == 0) {
                            if ((flags & 4) != 0) {
                                if ((flags & 2) != 0) {
                                    loadResource(type, id);
                                } else if ((flags & 0x40) != 0) {
                                    // The Loading screen's paint may load image 1 from the same
                                    // pack stream meanwhile (getImage), so reads take loadLock.
                                    synchronized (loadLock) {
                                        loadFromPack(type, id);
                                    }
                                }
                            }
                            // Progress is shown against the total, and yielding lets the paint and
                            // other threads run between loads.
                            setProgress(++loadedCount, resourceBase[0]);
                            Thread.yield();
                        } else {
                            loadedCount++;
                        }
                    }
                    base += count;
                }
            }
        } finally {
            // The pack stream is closed on success and failure alike.
            closePack((OutputStream) null);
        }
        // Returning 0 makes preloadResources call showError(0), which starts the game.
        return 0;
    }

    private static void waitWhilePaused() {
        // Polls every 100 ms and holds loadLock only for the check, so setLoadingPaused can take
        // it in between.
        while (true) {
            synchronized (loadLock) {
                if (!loadPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {}
        }
    }

    private static void closePack(OutputStream stream) {
        try {
            if (packStream != null) {
                packStream.close();
            }
        } catch (Exception e1) {}
        // The index is dropped too, so the next pack read reloads /1.rpk.
        packStream = null;
        packDataStream = null;
        packOffsets = null;
        packFileIds = null;
    }

    public static final Image getImage(int id, int paletteId) {
        if (id == -1) {
            return null;
        }
        // Loads the resource on first use.
        if (resources[1][id] == null) {
            loadResource(1, id);
        }
        Image image;
        // Resources with flag 0x20 are kept as PNG bytes so they can be decoded with another
        // palette. Offset 41 is the PLTE data when PLTE directly follows IHDR: 8 signature bytes,
        // a 25-byte IHDR chunk and 8 bytes of PLTE length and type. The original palette goes back
        // after decoding, so the cached bytes stay unchanged; other images ignore paletteId.
        if ((resourceFlags[resourceBase[1] + id] & 0x20) != 0) {
            // Raw PNG: decode with the requested palette swapped in, then restore the original
            byte[] png = (byte[]) resources[1][id];
            byte[] savedPalette = null;
            int size = 0;
            if (paletteId != 0) {
                byte[] palette;
                savedPalette = new byte[size = (palette = getBytes(6, paletteId)).length];
                System.arraycopy(png, 41, savedPalette, 0, size);
                System.arraycopy(palette, 0, png, 41, size);
            }
            image = Image.createImage(png, 0, png.length);
            if (paletteId != 0) {
                System.arraycopy(savedPalette, 0, png, 41, size);
            }
        } else {
            image = (Image) resources[1][id];
        }
        return image;
    }

    public static final byte[] getBytes(int type, int id) {
        if (resources[type][id] == null) {
            loadResource(type, id);
        }
        return (byte[]) resources[type][id];
    }

    public static final DataInputStream openDataStream(int type, int id) {
        InputStream stream = openStream(type, id);
        return new DataInputStream(stream);
    }

    public static final InputStream openStream(int type, int id) {
        byte flags;
        InputStream resourceAsStream;
        // A loose file not yet cached is streamed straight from the jar; anything else is loaded
        // into the cache if needed and read from memory.
        if (((flags = resourceFlags[resourceBase[type] + id]) & 8) == 0 && (flags & 2) != 0) {
            String path = new StringBuffer().append("/").append(id).append(resourceSuffixes[type]).toString();
            resourceAsStream = midletClass.getResourceAsStream(path);
        } else {
            resourceAsStream = new ByteArrayInputStream(getBytes(type, id));
        }
        return resourceAsStream;
    }

    public static final void loadPackIndex() throws IOException {
        // Index layout per type from 1 upward: an int count, then for ids 1 to count an int offset
        // and a byte pack file number; entry 0 of each array stays unused.
        InputStream resourceAsStream = midletClass.getResourceAsStream("/1.rpk");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        packOffsets = new int[resourceCounts.length][];
        packFileIds = new byte[resourceCounts.length][];
        for (int type = 1; type < resourceCounts.length; type++) {
            int count = stream.readInt();
            packOffsets[type] = new int[count + 1];
            packFileIds[type] = new byte[count + 1];
            for (int id = 1; id <= count; id++) {
                packOffsets[type][id] = stream.readInt();
                packFileIds[type][id] = stream.readByte();
            }
        }
        stream.close();
    }

    public static final void loadFromPack(int type, int id) {
        try {
            int base = resourceBase[type];
            byte flags;
            // Entries already loaded are skipped.
            if (((flags = resourceFlags[base + id]) & 8) == 0) {
                if ((flags & 0x40) == 0) {
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id)
                            .toString());
                }
                if (packOffsets == null) {
                    loadPackIndex();
                }
                int start = packOffsets[type][id];
                int end = packOffsets[type][id + 1];
                // Reuses the open pack stream when the entry lives in the same pack file and lies
                // at or after the current position; the stream is then moved forward to start.
                if (packStream == null || currentPackId != packFileIds[type][id] || (start >= 0 && start < packPosition)) {
                    if (packStream != null) {
                        packStream.close();
                        packStream = null;
                    }
                    // Pack files are named "/" + number + ".rpk".
                    String path = new StringBuffer().append("/").append(packFileIds[type][id]).append(".rpk").toString();
                    packStream = midletClass.getResourceAsStream(path);
                    packDataStream = new DataInputStream(packStream);
                    packPosition = 0;
                }
                currentPackId = packFileIds[type][id];
                // skipBytes may skip fewer bytes than asked, so it loops; a zero return means the
                // stream ended before the entry.
                while (start >= 0 && packPosition < start) {
                    int skipped = packDataStream.skipBytes(start - packPosition);
                    if (skipped <= 0) {
                        throw new IOException();
                    }
                    packPosition += skipped;
                }
                int size;
                // A negative end gives the size directly as -end, and a negative start means the
                // entry follows the current position with size end, so nothing is skipped;
                // otherwise the size is end - start, for example 1000 to 1600 reads 600 bytes.
                if (end < 0) {
                    size = -end;
                } else if (start < 0) {
                    size = end;
                } else {
                    size = end - start;
                }
                byte[] bytes = new byte[size];
                packDataStream.readFully(bytes, 0, size);
                packPosition += size;
                int originalType = type;
                // Flag 0x20 stores the bytes even for images, as getImage expects.
                if ((flags & 0x20) != 0) {
                    type = 0;
                }
                switch (type) {
                    case 1:
                        resources[type][id] = Image.createImage(bytes, 0, size);
                        break;
                    default:
                        resources[originalType][id] = bytes;
                        break;
                }
                resourceFlags[base + id] |= 8;
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    public static final void loadResource(int type, int id) {
        try {
            int base = resourceBase[type];
            byte flags;
            if (((flags = resourceFlags[base + id]) & 8) == 0) {
                if ((flags & 2) != 0) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer(8)).append("/");
                    buffer.append(id);
                    buffer.append(resourceSuffixes[type]);
                    int originalType = type;
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            resources[1][id] = Image.createImage(buffer.toString());
                            break;
                        default:
                            resources[originalType][id] = readResource(buffer.toString());
                            break;
                    }
                    resourceFlags[base + id] |= 8;
                } else {
                    if ((flags & 0x40) == 0) {
                        throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id)
                                .toString());
                    }
                    synchronized (loadLock) {
                        loadFromPack(type, id);
                    }
                }
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    public static final byte[] readResource(String path) throws IOException {
        byte[] buffer = new byte[5120];
        InputStream resourceAsStream = midletClass.getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int length = buffer.length;
        int read;
        while ((read = stream.read(buffer, 0, length)) > 0) {
            output.write(buffer, 0, read);
        }
        resourceAsStream.close();
        return output.toByteArray();
    }

    public static final boolean unloadResource(int type, int id) {
        if (id == -1) {
            return false;
        }
        if (resources[type][id] != null) {
            int base = resourceBase[type];
            resources[type][id] = null;
            resourceFlags[base + id] &= ~8;
            return true;
        }
        return false;
    }

    public static final void preloadResources() {
        try {
            showError(loadAllResources(), (String) null);
            return;
        } catch (RecordStoreFullException e1) {
            showError(4, (String) null);
            return;
        } catch (RecordStoreException e1) {
            showError(3, (String) null);
            return;
        } catch (Exception e1) {
            showError(2, (String) null);
            return;
        }
    }

    public static final void setLoadingPaused(boolean paused) {
        synchronized (loadLock) {
            GameMIDletHOYLE.loadPaused = paused;
        }
    }

    public static final void initGame() {
        animDuration = 3;
        for (int i = 0; i < allPiles.length; i++) {
            allPiles[i] = new CardPile();
        }
        initDirtyRects(10, GameScreen.screenWidth, GameScreen.screenHeight);
        loadAllImages();
        assignMenuIndices();
    }

    public static final void handleInput() {
        switch (currentScene) {
            case 1:
                if ((keysPressed & 0xc0010) != 0) {
                    quitGame();
                    return;
                }
                break;
            case 2:
                if ((keysPressed & 0xc0010) == 0 && frameTick < 2000 * framesPerSecond / 1000) {
                    break;
                }
                setNextScene(3);
                return;
            case 3:
                if ((keysPressed & 0x80000) != 0) {
                    menuAnimStep = 4;
                    pushScreen(18);
                } else if ((keysPressed & 0x40010) != 0) {
                    menuAnimStep = 4;
                    if (loaded && menuFocus == dealIndex) {
                        pushScreen(51);
                    }
                    if (menuFocus == idxNew) {
                        pushScreen(21);
                        dragX = backStyle;
                    } else if (menuFocus == cursorX) {
                        if (hasSavedGame()) {
                            pushScreen(24);
                        } else {
                            cardStyle = 0;
                            setNextScene(4);
                        }
                    } else if (menuFocus == idxSound) {
                        pushScreen(4);
                    } else if (menuFocus == cursorY) {
                        pushScreen(20);
                    } else if (menuFocus == coinCount) {
                        pushScreen(6);
                    } else if (menuFocus == idxAbout) {
                        pushScreen(10);
                    } else if (menuFocus == colIndex) {
                        pushScreen(18);
                    }
                } else if ((keysPressed & 1) != 0) {
                    menuFocus = (menuFocus + focusIndex - 1) % focusIndex;
                    dirtyFlags = 255;
                } else if ((keysPressed & 2) != 0) {
                    menuFocus = (menuFocus + 1) % focusIndex;
                    dirtyFlags = 255;
                }
                if (menuAnimStep < 4 && frameTick % (framesPerSecond / 4) == 0) {
                    menuAnimStep++;
                    dirtyFlags = 255;
                }
                dirtyFlags |= 2;
                return;
            case 4:
                if (scrollUpPending) {
                    cardStyle = (cardStyle + 6 - 1) % 6;
                    newGameInstant();
                    messageVisible = false;
                    loadedName = null;
                    dirtyFlags = 255;
                    scrollUpPending = false;
                } else if (nextVariantRequested) {
                    cardStyle = (cardStyle + 1) % 6;
                    newGameInstant();
                    messageVisible = false;
                    loadedName = null;
                    dirtyFlags = 255;
                    nextVariantRequested = false;
                } else if ((keysPressed & 0x80000) != 0) {
                    setNextScene(3);
                } else if ((keysPressed & 0x40010) != 0) {
                    newGame(true);
                    countWin();
                    saveStats();
                    setNextScene(5);
                    startTime = System.currentTimeMillis();
                }
                if ((keysPressed & 0x20) != 0) {
                    if (isNotBonus()) {
                        pushScreen(7);
                        return;
                    }
                    pushScreen(8);
                    return;
                }
                if ((keysPressed & 4) != 0) {
                    scrollUpPending = true;
                    dirtyFlags |= 0x10;
                    return;
                }
                if ((keysPressed & 8) != 0) {
                    nextVariantRequested = true;
                    dirtyFlags |= 0x10;
                    return;
                }
                if ((keysPressed & 1) != 0) {
                    dragX = (dragX + itemCount - 1) % itemCount;
                    dirtyFlags = 255;
                    return;
                }
                if ((keysPressed & 2) != 0) {
                    dragX = (dragX + 1) % itemCount;
                    dirtyFlags = 255;
                    return;
                }
                break;
            case 5:
                if ((keysPressed & 0x80000) != 0) {
                    pauseGame();
                    return;
                }
                updateGame();
                return;
            case 6:
                quitGame();
                break;
            default:
                break;
        }
    }

    public static int launchCount;
    public static int startupState;
    public static String infoText;
    public static boolean suspended;
    public static String versionText;
    public static int screenWidth;
    public static int screenHeight;
    public static Command backCommand;
    public static Command menuCommand;
    public static Command exitCommand;
    public static Command selectCommand;
    public static Command yesCommand;
    public static Command noCommand;
    public static int startLevel = 1;
    public static int layoutLeft;
    public static int layoutTop;
    public static int layoutRight;
    public static int layoutBottom;
    public static int firstOptionIndex;
    public static int idxMusic;
    public static int cursorCol;
    public static int bonusState;
    public static int helpState;
    public static int gameOptions;
    public static int savedGameOptions;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static long dailyTimestamp;
    public static int dailyGame;
    public static int elapsedB;
    public static int counterB;
    public static boolean bonusPending;
    public static byte[] byteTableA;
    public static byte[] byteTableB;
    public static int actionCount;
    public static int autoMode;
    public static int selectedCell;
    public static int animFrame;
    public static int bonusPoints;
    public static int hintDepth;
    public static int difficulty2;
    public static boolean autoPlayEnabled;
    public static int options;
    public static boolean introEnabled;
    public static int screenId;
    public static int animTarget;
    public static String header;
    public static boolean menuVisible;
    public static int roundScore;
    public static int scoreStep;
    public static int[] menuItemIds;
    public static int[] menuItemFlags;
    public static int fontHeight;
    public static BitmapFont font;
    public static int scrollOffset;
    public static int deckIndex;
    public static CardPile dragPile;
    public static int cursorColumn;
    public static int cursorRow;
    public static int screenFrames;
    public static int drawSequence;
    public static int animMask;
    public static int actionPhase;
    public static CardPile dragEntity;
    public static CardPile cursorPile;
    public static CardPile lastPile;
    public static boolean canUndo;
    public static boolean skipAllowed;
    public static boolean dragCancelled;

    public static final void updateMenuScreen() {
        int previousSelection = GameMIDletHOYLE.dragX;
        if (itemCount > 0 && screenId != 21) {
            if ((keysPressed & 1) != 0) {
                GameMIDletHOYLE.dragX = (GameMIDletHOYLE.dragX + itemCount - 1) % itemCount;
                dirtyFlags |= 0xfc;
            } else if ((keysPressed & 2) != 0) {
                GameMIDletHOYLE.dragX = (GameMIDletHOYLE.dragX + 1) % itemCount;
                dirtyFlags |= 0xfc;
            }
        }
        switch (screenId) {
            case 1:
                // count the score items up one after another
                if (scoreStep < 10) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (GameMIDletHOYLE.pendingScore != 0) {
                        if (currentTimeMillis - scoreTickTime >= 2000L) {
                            int elapsed = (int) (currentTimeMillis - scoreTickTime) - 2000 + 1;
                            int pending = GameMIDletHOYLE.pendingScore;
                            int remaining;
                            if (GameMIDletHOYLE.pendingScore < 0) {
                                if ((remaining = pending + elapsed) > 0) {
                                    remaining = 0;
                                }
                            } else if ((remaining = pending - elapsed) < 0) {
                                remaining = 0;
                            }
                            int rounded = remaining - remaining % 100;
                            roundScore = Math.max(0, roundScore + GameMIDletHOYLE.pendingScore - rounded);
                            GameMIDletHOYLE.pendingScore = rounded;
                            scoreTickTime = currentTimeMillis - 2000L;
                            if (rounded == 0) {
                                GameMIDletHOYLE.pendingScore = 0;
                            }
                        }
                        dirtyFlags |= 0x40;
                    } else if (currentTimeMillis - scoreTickTime >= 4000L) {
                        scoreStep++;
                        scoreTickTime = currentTimeMillis;
                        switch (scoreStep) {
                            case 0:
                                GameMIDletHOYLE.pendingScore = slotValue(0) + slotValue(9) + slotValue(8) + slotValue(5);
                                break;
                            case 1:
                                GameMIDletHOYLE.pendingScore = slotValue(1) + slotValue(2);
                                break;
                            case 2:
                                if (scoreItems[4] != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(4);
                                    break;
                                }
                                scoreStep++;
                            case 3:
                                if (scoreItems[6] != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(6);
                                    break;
                                }
                                scoreStep++;
                            case 4:
                                if (animTarget != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(3);
                                    break;
                                }
                                scoreStep++;
                            case 5:
                                if (scoreItems[7] != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(7);
                                    break;
                                }
                                scoreStep++;
                            case 6:
                                if (scoreItems[10] != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(10);
                                    break;
                                }
                                scoreStep++;
                            case 7:
                                if (scoreItems[11] != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(11);
                                    break;
                                }
                                scoreStep++;
                            case 8:
                                if (scoreItems[12] != 0) {
                                    GameMIDletHOYLE.pendingScore = slotValue(12);
                                    break;
                                }
                                scoreStep++;
                            case 9:
                                if (!bonusPending) {
                                    scoreStep = 10;
                                }
                                break;
                            default:
                                break;
                        }
                        dirtyFlags |= 0xfc;
                    }
                    buildScreenText();
                }
                if (screenFrames % 2 == 1) {
                    dirtyFlags |= 0x80;
                }
                // falls through
            case 2:
            case 3:
                if ((keysPressed & 0xc0010) != 0 && screenFrames >= framesPerSecond * 1000 / 1000) {
                    if (screenId == 3) {
                        popScreen();
                        setupGame(true);
                    } else {
                        if ((keysPressed & 0x80000) != 0) {
                            setNextScene(4);
                            currentScene = 4;
                        } else {
                            newGame(true);
                            countWin();
                            saveStats();
                        }
                        popScreen();
                        if (loaded) {
                            loaded = false;
                            pushScreen(31);
                        }
                    }
                }
                break;
            case 4:
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                } else if ((keysPressed & 0x40010) != 0) {
                    switch (GameMIDletHOYLE.dragX) {
                        case 0:
                            pushScreen(11);
                            break;
                        case 1:
                            pushScreen(30);
                            break;
                        case 2:
                            pushScreen(12);
                            break;
                        case 3:
                            pushScreen(13);
                            break;
                        case 4:
                            pushScreen(14);
                            break;
                        case 5:
                            pushScreen(15);
                            break;
                        default:
                            break;
                    }
                }
                dirtyFlags |= 8;
                break;
            case 5:
                if ((keysPressed & 0x80000) != 0) {
                    loadSettings();
                    popScreen();
                } else if ((keysPressed & 0x40010) != 0) {
                    switch (GameMIDletHOYLE.dragX) {
                        case 0:
                            popScreen();
                            break;
                        case 1:
                            pushScreen(23);
                            break;
                        case 2:
                            pushScreen(11);
                            break;
                        case 3:
                            GameMIDletHOYLE.dragX = cardStyle;
                            pushScreen(16);
                            break;
                        case 4:
                            if (isNotBonus()) {
                                pushScreen(7);
                                break;
                            }
                            pushScreen(8);
                            break;
                        case 5:
                            toggleHelp();
                            saveSettings();
                            break;
                        case 6:
                            pushScreen(25);
                            break;
                        default:
                            break;
                    }
                    buildMenu();
                }
                dirtyFlags |= 8;
                break;
            case 6:
                if ((keysPressed & 0x80000) != 0) {
                    saveSettings();
                    popScreen();
                } else if ((keysPressed & 0x4001c) != 0) {
                    if (GameMIDletHOYLE.dragX == cursorCol) {
                        soundOn = !soundOn;
                    } else if (!musicOn && GameMIDletHOYLE.dragX == idxMusic) {
                        toggleHelp();
                    } else if (GameMIDletHOYLE.dragX == helpState) {
                        pushScreen(19);
                    } else if (autoComplete && GameMIDletHOYLE.dragX == bonusState) {
                        vibrateOn = !vibrateOn;
                    }
                    buildMenu();
                }
                dirtyFlags |= 8;
                break;
            case 7:
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                    if (gameOptions != savedGameOptions) {
                        if (currentScene == 5) {
                            pushScreen(17);
                        } else if (hasSavedGame()) {
                            pushScreen(29);
                        } else {
                            gameOptions = savedGameOptions;
                            saveSettings();
                        }
                    }
                } else if ((keysPressed & 0x4001c) != 0) {
                    toggleGameOption();
                }
                dirtyFlags |= 8;
                break;
            case 9:
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                    resetGame(true);
                    break;
                }
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                }
                break;
            case 15:
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                } else if ((keysPressed & 0x40010) != 0) {
                    pushScreen(16);
                }
                dirtyFlags |= 8;
                break;
            case 17:
                if ((keysPressed & 0x40010) != 0) {
                    gameOptions = savedGameOptions;
                    saveSettings();
                    newGame(true);
                    countWin();
                    saveStats();
                    popScreen();
                    popScreen();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    loadSettings();
                    popScreen();
                }
                break;
            case 18:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                    pushScreen(28);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                break;
            case 19:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                    resetStats();
                    saveStats();
                    boolean keepIntroShown = helpShown;
                    resetSettings();
                    helpShown = keepIntroShown;
                    saveSettings();
                    clearSave();
                    pushScreen(26);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                break;
            case 20:
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                if (previousSelection != GameMIDletHOYLE.dragX) {
                    buildScreenText();
                    dirtyFlags = 255;
                }
                dirtyFlags |= 8;
                break;
            case 21:
                if (scrollUpPending) {
                    GameMIDletHOYLE.dragX = (GameMIDletHOYLE.dragX + itemCount - 1) % itemCount;
                    dirtyFlags |= 0xfc;
                    scrollUpPending = false;
                    break;
                }
                if (nextVariantRequested) {
                    GameMIDletHOYLE.dragX = (GameMIDletHOYLE.dragX + 1) % itemCount;
                    dirtyFlags |= 0xfc;
                    nextVariantRequested = false;
                    break;
                }
                if ((keysPressed & 0x40010) != 0) {
                    int savedSelection = GameMIDletHOYLE.dragX;
                    if (GameMIDletHOYLE.dragX < counterB) {
                        pushScreen(22);
                    } else {
                        pushScreen(27);
                    }
                    GameMIDletHOYLE.dragX = savedSelection;
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                    break;
                }
                if ((keysPressed & 4) != 0) {
                    scrollUpPending = true;
                    dirtyFlags |= 0x10;
                    break;
                }
                if ((keysPressed & 8) != 0) {
                    nextVariantRequested = true;
                    dirtyFlags |= 0x10;
                }
                break;
            case 22:
                if ((keysPressed & 0x40010) != 0 && GameMIDletHOYLE.dragX < counterB) {
                    backStyle = GameMIDletHOYLE.dragX;
                    saveStats();
                    popScreen();
                    popScreen();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                break;
            case 23:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                    popScreen();
                    setNextScene(4);
                    resetGame(false);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                break;
            case 24:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                    setNextScene(5);
                    // the save tells whether it was made at a round's end
                    loadState();
                    if (introEnabled) {
                        pushScreen(3);
                        break;
                    }
                    loadState();
                    processActions();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                    cardStyle = 0;
                    setNextScene(4);
                }
                break;
            case 25:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                    popScreen();
                    setNextScene(3);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                break;
            case 27:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                }
                break;
            case 28:
                if ((keysPressed & 0xc0010) != 0) {
                    popScreen();
                    quitGame();
                }
                break;
            case 29:
                if ((keysPressed & 0x40010) != 0) {
                    gameOptions = savedGameOptions;
                    saveSettings();
                    clearSave();
                    popScreen();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    popScreen();
                }
                break;
            case 31:
            case 51:
                if ((keysPressed & 0x40010) != 0) {
                    popScreen();
                    try {
                        m_instance.platformRequest(m_GluDemoUrl);
                    } catch (Exception ex) {}
                    quitGame();
                    setNextScene(6);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    int isUpsellScreen = screenId == 31 ? 1 : 0;
                    popScreen();
                    if (isUpsellScreen != 0) {
                        setNextScene(6);
                        pushScreen(28);
                    }
                }
                break;
            default:
                if ((keysPressed & 0xc0010) != 0) {
                    popScreen();
                }
                break;
        }
        screenFrames++;
    }

    public static final void toggleGameOption() {
        switch (cardStyle) {
            case 0:
                switch (dragX) {
                    case 0:
                        {
                            toggleFlag(1);
                            break;
                        }
                    case 1:
                        if (toggleFlag(2)) {
                            setFlag(16, false);
                            dirtyFlags |= 0xfc;
                        }
                        break;
                    case 2:
                        {
                            if (hasFlag(4)) {
                                toggleFlag(4);
                                toggleFlag(8);
                                break;
                            }
                            if (hasFlag(8)) {
                                toggleFlag(8);
                                break;
                            }
                            toggleFlag(4);
                            setFlag(16, false);
                            dirtyFlags |= 0xfc;
                            break;
                        }
                    case 3:
                        if (toggleFlag(16)) {
                            setFlag(2, false);
                            setFlag(4, false);
                            setFlag(8, false);
                        } else {
                            setFlag(2, true);
                            setFlag(8, true);
                        }
                        dirtyFlags |= 0xfc;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (dragX) {
                    case 0:
                        {
                            toggleFlag(32);
                            break;
                        }
                    case 1:
                        {
                            toggleFlag(64);
                            break;
                        }
                    case 2:
                        {
                            toggleFlag(128);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                switch (dragX) {
                    case 0:
                        {
                            toggleFlag(256);
                            break;
                        }
                    case 1:
                        {
                            toggleFlag(512);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 3:
                switch (dragX) {
                    case 0:
                        {
                            toggleFlag(1024);
                            break;
                        }
                    case 1:
                        {
                            toggleFlag(2048);
                            break;
                        }
                    case 2:
                        {
                            if (hasFlag(4096)) {
                                toggleFlag(4096);
                                toggleFlag(8192);
                                break;
                            }
                            if (hasFlag(8192)) {
                                toggleFlag(8192);
                                break;
                            }
                            toggleFlag(4096);
                            break;
                        }
                    case 3:
                        {
                            toggleFlag(16384);
                            break;
                        }
                    case 4:
                        {
                            toggleFlag(32768);
                            break;
                        }
                    case 5:
                        {
                            toggleFlag(65536);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 4:
                switch (dragX) {
                    case 0:
                        {
                            toggleFlag(131072);
                            break;
                        }
                    case 1:
                        {
                            toggleFlag(262144);
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        buildMenu();
    }

    public static final void updateGame() {
        int animating = 0;
        for (int index = 0; index < objectCount; index++) {
            CardPile card;
            if ((card = allPiles[index]).updateAnimation()) {
                animating = 1;
                if (card.visibleCount != card.cardCount) {
                    card.limit = drawSequence++;
                }
            }
        }
        if (animating != 0) {
            if (keysPressed != 0) {
                layoutPiles2();
                GameScreen.resetKeyTimer();
            }
        } else {
            while ((keysPressed & 0x20000) != 0 && (actionPhase & 2) != 0) {
                processActions();
            }
            if (animMask == 0 && actionPhase == 0 || remainingSeconds() == 0 && difficulty2 > 0) {
                if ((keysPressed & 0x4000) != 0) {
                    commitUndo();
                } else {
                    switch (cardStyle) {
                        case 0:
                            handleKlondikeKey(keysPressed);
                            break;
                        case 1:
                            handleGolfKey(keysPressed);
                            break;
                        case 2:
                            handleSpideretteKey(keysPressed);
                            break;
                        case 3:
                            handleCanfieldKey(keysPressed);
                            break;
                        case 4:
                            handleSequenceKey(keysPressed);
                            break;
                        case 5:
                            handlePairsKey(keysPressed);
                            break;
                        default:
                            break;
                    }
                }
            } else if (keysPressed != 0 && skipAllowed) {
                layoutPiles2();
            } else {
                processActions();
                if (dragPile.cardCount > 0) {
                    updateCursorFromView();
                }
            }
        }
        if (animFrame == 0) {
            notifyEvent(131082);
        }
        animFrame++;
        long currentTimeMillis = System.currentTimeMillis();
        switch (animTarget) {
            case 2:
                animTarget = 3;
                break;
            case 3:
                {
                    int previousClock = remainingSeconds();
                    // elapsed time is capped and advances at most 500 ms per tick
                    bonusPoints = Math.min(85399000, (int) (bonusPoints + Math.min(currentTimeMillis - lastTickTime, 500L)));
                    if (remainingSeconds() != previousClock) {
                        dirtyFlags |= 0x20;
                    }
                    break;
                }
            default:
                break;
        }
        lastTickTime = currentTimeMillis;
    }

    public static final void updateScroll() {
        if ((keysPressed & 1) != 0 && scrollOffset > 0) {
            scrollOffset--;
            dirtyFlags |= 0xfc;
            return;
        }
        if ((keysPressed & 2) != 0 && scrollOffset < deckIndex) {
            scrollOffset++;
            dirtyFlags |= 0xfc;
        }
    }

    public static final void runFrame() {
        try {
            updateScroll();
            if ((keysPressed & 0x8000) != 0) {
                toggleHelp();
                saveSettings();
                dirtyFlags |= 0xfc;
                buildMenu();
            }
            if (screenId == 0) {
                handleInput();
            } else {
                updateMenuScreen();
            }
            frameTick++;
            keysPressed &= 0x20000;
            pressCount = 0;
        } catch (Exception ex) {}
        if (lastFrame != -1) {
            switchScene();
        }
        ((Canvas) GameScreen.instance).repaint();
    }

    public static final void initSaveData() {
        int version = -1;
        try {
            DataInputStream stream;
            if ((stream = openRecordStream("s.dat", 1)) != null) {
                version = stream.readUnsignedByte();
                stream.close();
            }
        } catch (Exception ex) {}
        if (version == 15) {
            loadStats();
            loadSettings();
            saveStats();
            return;
        }
        deleteRecord("s.dat");
        resetDaily();
        resetStats();
        resetSettings();
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeByte(15);
            saveRecord("s.dat", 1, stream.toByteArray());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void resetDaily() {
        dailyTimestamp = System.currentTimeMillis();
        dailyGame = randomInt(6);
    }

    public static final void resetStats() {
        elapsedB = 0;
        backStyle = 0;
        counterB = allGamesUnlocked ? 11 : 2;
        for (int i = 0; i < 7; i++) {
            bestScores[i] = 0;
            bestTimes[i] = 65535;
            gamesPlayed[i] = 0;
            gamesWon[i] = 0;
        }
    }

    public static final void loadStats() {
        resetDaily();
        resetStats();
        try {
            DataInputStream stream;
            if ((stream = openRecordStream("s.dat", 3)) != null) {
                dailyTimestamp = stream.readLong();
                dailyGame = stream.readByte();
                elapsedB = stream.readUnsignedByte();
                backStyle = stream.readUnsignedByte();
                counterB = stream.readUnsignedByte();
                for (int i = 0; i < 7; i++) {
                    bestScores[i] = stream.readInt();
                    bestTimes[i] = stream.readUnsignedShort();
                    gamesPlayed[i] = stream.readUnsignedShort();
                    gamesWon[i] = stream.readUnsignedShort();
                }
                // a new day picks a new daily game
                if (dailyTimestamp / 86400000L != System.currentTimeMillis() / 86400000L) {
                    resetDaily();
                }
                stream.close();
            }
            return;
        } catch (Exception ex) {
            resetDaily();
            resetStats();
            return;
        }
    }

    public static final void saveStats() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeLong(dailyTimestamp);
            out.writeByte(dailyGame);
            out.writeByte(elapsedB);
            out.writeByte(backStyle);
            out.writeByte(counterB);
            for (int i = 0; i < 7; i++) {
                out.writeInt(bestScores[i]);
                out.writeShort(bestTimes[i]);
                out.writeShort(gamesPlayed[i]);
                out.writeShort(gamesWon[i]);
            }
            saveRecord("s.dat", 3, stream.toByteArray());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void resetSettings() {
        gameOptions = 159147;
        helpShown = false;
        soundOn = true;
        vibrateOn = false;
    }

    public static final void loadSettings() {
        resetSettings();
        try {
            DataInputStream stream;
            if ((stream = openRecordStream("s.dat", 2)) != null) {
                gameOptions = stream.readInt();
                helpShown = stream.readBoolean();
                soundOn = stream.readBoolean();
                vibrateOn = stream.readBoolean();
                stream.close();
            }
            return;
        } catch (Exception ex) {
            resetSettings();
            return;
        }
    }

    public static final void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeInt(gameOptions);
            out.writeBoolean(helpShown);
            out.writeBoolean(soundOn);
            out.writeBoolean(vibrateOn);
            saveRecord("s.dat", 2, stream.toByteArray());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void newGame(boolean deal) {
        options = gameOptions;
        actionCount = 0;
        autoMode = 0;
        selectedCell = -1;
        for (int i = 0; i < 13; i++) {
            scoreItems[i] = 0;
        }
        hintDepth = 0;
        undoCount = 0;
        bonusPending = false;
        dragCancelled = false;
        setupGame(deal);
    }

    public static final void newGameInstant() {
        newGame(true);
        for (int i = 0; i < objectCount; i++) {
            allPiles[i].visibleCount = allPiles[i].cardCount;
            allPiles[i].setDragging(true);
        }
    }

    public static final void setupGame(boolean deal) {
        byteTableA = null;
        byteTableB = null;
        initDeck();
        objectCount = 0;
        cardPoolCount = 0;
        foundationCount = 0;
        selectedPile = null;
        dragEntity = null;
        cursorPile = null;
        lastPile = null;
        animFrame = 0;
        animMask = 0;
        actionPhase = 0;
        canUndo = false;
        animTarget = 0;
        bonusPoints = 0;
        cursorColumn = -1;
        cursorRow = -1;
        drawSequence = 0;
        createPile(5, 0, 0, 0, 0, 1, 52, -1);
        resetCounters();
        switch (cardStyle) {
            case 0:
                drawGameLayout();
                break;
            case 1:
                layoutPiles();
                break;
            case 2:
                drawTopRow();
                break;
            case 3:
                layoutCanfield();
                break;
            case 4:
                layoutSequence();
                break;
            case 5:
                drawHelpGrid();
                break;
            default:
                break;
        }
        if (deal) {
            switch (cardStyle) {
                case 0:
                    drawPlayfield();
                    break;
                case 1:
                    redrawAll();
                    break;
                case 2:
                    drawTableau();
                    break;
                case 3:
                    dealCanfield();
                    break;
                case 4:
                    dealSequence();
                    break;
                case 5:
                    drawDealLayout();
                    break;
                default:
                    break;
            }
            animMask |= 0x100;
            skipAllowed = true;
        }
    }

    public static final void allowSkip() {
        skipAllowed = true;
    }

	public static int days;
	public static boolean cheatsEnabled = false;
	public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;
	public static String demoUpgradeText;
	public static GameMIDletHOYLE instance;
	public static int dealCount;
	public static int leftSoftkeyIndex;
	private static Object[][] cachedTables;
	public static int idxHelp;
	public static int idxExit;
	public static boolean autoPlay2;
	public static int idleCount;
	public static int animStep;
	public static long lastPhaseTime;
	public static int animPhase;
	public static int menuOffset;
	public static int scoreValue;
	public static String currentText;
	public static int bonusTotal;
	public static CardPile stockPile;
	public static int animStart;
	public static int buttonX;
	public static int actionStep;
	public static int dropIndex;
	public static boolean autoMoveOk;
	public static int dragCount;
	public static boolean moved;

	public static final CardPile createPile(int type, int x, int y, int width, int height, int layout, int capacity, int layer) {
		int stackIndex = 0;
		CardPile card = allPiles[objectCount++];
		switch (type) {
			case 0: {
				stackIndex = cardPoolCount;
				cardPool[cardPoolCount++] = card;
				break;
			}
			case 1: {
				stackIndex = foundationCount;
				foundationPiles[foundationCount++] = card;
				break;
			}
			case 2: stockPile = card; break;
			case 3: wastePile = card; break;
			case 4: reserve = card; break;
			case 5: dragPile = card; break;
		}
		card.init(type, stackIndex, x, y, width, height, layout, capacity, layer);
		drawSequence = Math.max(drawSequence, layer + 1);
		return card;
	}

	public static final CardPile findFirstPile(int type, boolean skipEmpty) {
		CardPile[] cards = null;
		int index = 0;
		int count = 0;
		switch (type) {
			case 0: {
				cards = cardPool;
				count = cardPoolCount;
				break;
			}
			case 1: {
				cards = foundationPiles;
				count = foundationCount;
				break;
			}
		}
		for (/**/; index < count; index++) {
			if ((!skipEmpty || cards[index].cardCount != 0) && !cards[index].isTargeted())
				break;
		}
		if (index < count)
			return cards[index];
		return null;
	}

	public static final CardPile findLastPile(int type, boolean skipEmpty) {
		CardPile[] cards = null;
		int cardIndex = -1;
		switch (type) {
			case 0: {
				cards = cardPool;
				cardIndex = cardPoolCount - 1;
				break;
			}
			case 1: {
				cards = foundationPiles;
				cardIndex = foundationCount - 1;
				break;
			}
		}
		for (/**/; cardIndex >= 0; cardIndex--) {
			if ((!skipEmpty || cards[cardIndex].cardCount != 0) && !cards[cardIndex].isTargeted())
				break;
		}
		if (cardIndex >= 0)
			return cards[cardIndex];
		return null;
	}

	// Steps through piles of the same kind, optionally wrapping around, until a usable pile is found.
	public static final int findRunIndex(int index, int steps, boolean skipEmpty, boolean wrap) {
		int startIndex = index;
		int kind = allPiles[index].kind;
		do {
			int remaining = steps;
			while (remaining < 0) {
				if (index > 0 && allPiles[index - 1].kind == kind) {
					index--;
					remaining++;
					continue;
				}
				if (!wrap)
					return -1;
				index = objectCount;
				while (index > startIndex && allPiles[index - 1].kind != kind)
					index--;
				if (index == startIndex)
					break;
			}
			while (remaining > 0) {
				if (index < objectCount - 1 && allPiles[index + 1].kind == kind) {
					index++;
					remaining--;
					continue;
				}
				if (!wrap)
					return -1;
				index = -1;
				while (index < startIndex && allPiles[index + 1].kind != kind)
					index++;
				if (index == startIndex)
					break;
			}
		} while (index != startIndex && (skipEmpty && allPiles[index].cardCount == 0 || allPiles[index].isTargeted()));
		return index;
	}

	public static final int indexOfPile(CardPile card) {
		for (int i = 0; i < objectCount; i++) {
			if (allPiles[i] == card)
				return i;
		}
		return -1;
	}

	public static final CardPile findPileAt(CardPile card, int steps, boolean skipEmpty, boolean wrap) {
		int index;
		if ((index = findRunIndex(indexOfPile(card), steps, skipEmpty, wrap)) != -1)
			return allPiles[index];
		return null;
	}

	public static final CardPile findTargetPile(int steps, boolean skipEmpty, boolean wrap) {
		return findPileAt(cursorPile, steps, skipEmpty, wrap);
	}

	public static final void moveCursorToPile(int steps, boolean skipEmpty) {
		setCurrentPile(findPileAt(selectedPile, steps, skipEmpty, true), true);
	}

	public static final void setSelectedPile(CardPile card) {
		setCurrentPile(card, false);
	}

	public static final void setCurrentPile(CardPile card, boolean save) {
		if (selectedPile != card) {
			Object object = null;
			if (selectedPile != null) {
				CardPile previous;
				(previous = selectedPile).clearSelection();
			}
			selectedPile = card;
			if (selectedPile != null)
				selectedPile.selectLast();
			updateCursor();
			if (save && actionPhase == 0)
				saveGame();
		}
	}

	public static final boolean hasOption(int mask) {
		if ((options & mask) != 0)
			return true;
		return false;
	}

	public static final boolean hasFlag(int mask) {
		if ((savedGameOptions & mask) != 0)
			return true;
		return false;
	}

	public static final void setFlag(int mask, boolean on) {
		if (on)
			savedGameOptions |= mask;
		else
			savedGameOptions &= mask ^ 0xffffffff;
	}

	public static final boolean toggleFlag(int mask) {
		boolean on = !hasFlag(mask);
		setFlag(mask, on);
		return on;
	}

	public static final boolean hasSelection() {
		if (cursorPile != null)
			return true;
		return false;
	}

	// Picks the lowest pending action bit, starts it, then advances the running action by one step.
	public static final void processActions() {
		int prevBit = 0;
		while (actionPhase == 0 && animMask > 0) {
			int deferred = 0;
			actionPhase = 1;
			while ((animMask & actionPhase) == 0)
				actionPhase <<= 1;
			if (actionPhase < prevBit) {
				actionPhase = 0;
				break;
			}
			prevBit = actionPhase;
			animMask &= actionPhase ^ 0xffffffff;
			actionStep = 0;
			switch (actionPhase) {
				case 2: {
					if (dragEntity.anchorIndex != -1 && dragEntity.pressLevel < 3) {
						deferred = 1;
						break;
					}
					dragPile.moveTail(dragEntity, dropIndex);
					dragPile.posX = dragEntity.cardX(dropIndex) + 3;
					dragPile.posY = dragEntity.cardY(dropIndex) + 3;
					dragPile.spread = dragEntity.spread;
					dragPile.relayout();
					if (!dragCancelled)
						notifyEvent(131077);
					break;
				}
				case 16: {
					dragPile.animating = false;
					if (dragCancelled)
						notifyEvent(131082);
					else {
						int event = moved ? 131080 : 131078;
						notifyEvent(event);
					}
					break;
				}
				case 32: {
					switch (cardStyle) {
						case 0: updateState(); break;
						case 1: autoCollectCards(); break;
						case 2: handleSelect(); break;
						case 3: refreshCanfieldSelection(); break;
						case 4: refreshSequenceSelection(); break;
						case 5: handleDealPress(); break;
					}
					actionPhase = 0;
					break;
				}
				case 64: {
					if (lastPile == selectedPile)
						actionPhase = 0;
					break;
				}
				case 128: {
					switch (cardStyle) {
						case 0: checkAutoFinish(); break;
						case 1: updateHintStatus(); break;
						case 2: checkStalemate(); break;
						case 3: checkCanfieldEnd(); break;
						case 4: checkSequenceEnd(); break;
						case 5: checkNoMoves(); break;
					}
					actionPhase = 0;
					break;
				}
				case 256: {
					if (canUndo)
						byteTableA = byteTableB;
					saveGame();
					actionPhase = 0;
					canUndo = false;
					break;
				}
			}
			if (deferred != 0) {
				animMask |= actionPhase;
				actionPhase = 0;
				break;
			}
		}
		switch (actionPhase) {
			case 1: {
				setCursorTarget(interpolate(selectedPile.selectedX(), dragEntity.contentX(dropIndex), actionStep + 1, animDuration), interpolate(selectedPile.selectedY(), dragEntity.contentY(dropIndex), actionStep + 1, animDuration));
				if (actionStep >= animDuration - 1)
					actionPhase = 0;
				break;
			}
			case 2: {
				if (dragPile.blinkStep < 3) {
					if (dragCancelled)
						dragPile.blinkStep = 3;
					else
						dragPile.blinkStep++;
					dragPile.repaintFrom(0);
				}
				if (dragCount != 0 && lastPile.scrollLimit != -1)
					lastPile.stepScroll();
				else if (dragPile.blinkStep == 3) {
					dragPile.animating = true;
					buttonX = animFrame;
					actionPhase = 0;
				}
				dragPile.repaintFrom(0);
				break;
			}
			case 4: {
				if (actionStep == 0) {
					dragPile.flashing = true;
					notifyEvent(131074);
				}
				if (actionStep == 1) {
					if (dragPile.faceUpCount == 0)
						dragPile.faceUpCount = dragPile.cardCount;
					else
						dragPile.faceUpCount = 0;
					dragPile.reverse();
				}
				if (actionStep == 2) {
					dragPile.flashing = false;
					actionPhase = 0;
				}
				dragPile.repaintFrom(0);
				break;
			}
			case 8: {
				int fromX = cursorPile.cardX(cursorPile.cardCount) + 3;
				int toX = lastPile.cardX(lastPile.cardCount) + 3;
				int fromY = cursorPile.cardY(cursorPile.cardCount - 1) + 10 + 3;
				int toY = lastPile.cardY(lastPile.cardCount - 1) + 10 + 3;
				if (lastPile.spread == 4 || lastPile.spread == 2) {
					fromY = cursorPile.cardY(cursorPile.cardCount) + 3;
					toY = lastPile.cardY(lastPile.cardCount) + 3;
				}
				if (dragCount != 0) {
					toX = lastPile.posX;
					toY = lastPile.posY;
				}
				dragPile.repaintFrom(0);
				dragPile.posX = interpolate(fromX, toX, actionStep + 1, animDuration);
				dragPile.posY = interpolate(fromY, toY, actionStep + 1, animDuration);
				dragPile.relayout();
				updateCursorFromView();
				if (actionStep >= animDuration - 1) {
					cursorPile = lastPile;
					actionPhase = 0;
				}
				break;
			}
			case 16: {
				if (dragPile.blinkStep > 0) {
					dragPile.repaintFrom(0);
					if (dragCancelled)
						dragPile.blinkStep = 0;
					else
						dragPile.blinkStep--;
					if (dragCount == 0) {
						if (lastPile.spread != 4 && lastPile.spread != 2)
							dragPile.posY = interpolate(lastPile.cardY(lastPile.cardCount) + 3, lastPile.cardY(lastPile.cardCount - 1) + 10 + 3, dragPile.blinkStep, 3);
						else {
							dragPile.posX = lastPile.cardX(lastPile.cardCount) + dragPile.blinkStep;
							dragPile.posY = lastPile.cardY(lastPile.cardCount) + dragPile.blinkStep;
						}
					}
					dragPile.repaintFrom(0);
				}
				if (dragPile.blinkStep == 0) {
					int previousCount = lastPile.cardCount;
					actionPhase = 0;
					lastPile.moveTail(dragPile, 0);
					if (dragCount != 0)
						lastPile.beginScroll(dragCount);
					else if (lastPile.spread != 2) {
						lastPile.pressLevel = 3;
						lastPile.anchorIndex = previousCount;
						lastPile.selectedStart = -1;
					}
					lastPile.relayout();
				}
				break;
			}
			case 64: {
				CardPile previous = selectedPile;
				if (cardStyle == 3) {
					for (int i = 0; i < 4; i++) {
						if (cardPool[i].cardCount != 0) {
							selectedPile = previous;
							break;
						}
						if (wastePile.cardCount == 0)
							selectedPile = stockPile;
					}
				}
				setCursorTarget(interpolate(lastPile.contentX(lastPile.visibleCount), selectedPile.selectedX(), actionStep + 1, animDuration), interpolate(lastPile.contentY(lastPile.visibleCount), selectedPile.selectedY(), actionStep + 1, animDuration));
				if (actionStep >= animDuration - 1)
					actionPhase = 0;
				break;
			}
		}
		actionStep++;
		if (dragPile.cardCount == 0 && actionPhase == 0 && animMask == 0) {
			lastPile = null;
			cursorPile = null;
			dragEntity = null;
		}
	}

	public static final void replayCurrentPile() {
		beginMove(selectedPile, selectedPile.selectedStart, true);
	}

	public static final void beginMove(CardPile card, int index, boolean animate) {
		animMask |= 2;
		autoMoveOk = animate;
		if (card != selectedPile && animate)
			animMask |= 1;
		dragEntity = card;
		cursorPile = card;
		lastPile = card;
		dropIndex = index;
		dragCount = 0;
		bonusTotal = -1;
		skipAllowed = false;
		moved = false;
		dragCancelled = false;
	}

	public static final void requestFlip() {
		animMask |= 4;
	}

	public static final void setTargetPile(CardPile card) {
		if (card != null && lastPile != card && !card.isTargeted()) {
			animMask |= 8;
			lastPile = card;
			if ((keysPressed & 0x20000) != 0)
				keysPressed &= ~0x20000;
		}
	}

	public static final void endDrag() {
		setTargetPile(dragEntity);
		notifyEvent(131079);
	}

	public static final void requestReturn(boolean undoable) {
		if (lastPile != null) {
			animMask |= 0x1b0;
			if (autoMoveOk)
				animMask |= 0x40;
			if (undoable)
				canUndo = true;
			bonusTotal = -1;
		}
	}

	public static final void setDragCount(int count) {
		dragCount = count;
	}

	public static final void markDragCancelled() {
		dragCancelled = true;
	}

	public static final void requestMove(boolean undoable) {
		animMask |= 0x1a0;
		if (undoable)
			canUndo = true;
	}

	public static final void setCursorTarget(int x, int y) {
		cursorColumn = x;
		cursorRow = y;
		animStart = animFrame;
	}

	public static final void updateCursor() {
		if (actionPhase == 0 && animMask == 0) {
			setCursorTarget(selectedPile.selectedX(), selectedPile.selectedY());
		}
	}

	public static final void updateCursorFromView() {
		if (autoMoveOk) {
			setCursorTarget(dragPile.contentX(0), dragPile.contentY(0));
		} else
			animStart = animFrame;
	}

	public static final int interpolate(int from, int to, int step, int steps) {
		if (steps > 0)
			return from + ((to - from) * step / steps);
		return to;
	}

	public static final void clearSave() {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeByte(255);
			saveRecord("s.dat", 4, bytearrayoutputstream.toByteArray());
		} catch (Exception ex) {
		}
	}

	public static final byte[] serializeState() {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeByte(cardStyle);
			for (int i = 0; i < objectCount; i++) {
				CardPile pile;
				if ((pile = allPiles[i]) == dragPile) {
					dataoutputstream.writeByte(0);
					dataoutputstream.writeByte(0);
					dataoutputstream.writeBoolean(false);
					dataoutputstream.writeByte(0);
				} else if (dragPile.cardCount > 0 && pile == dragEntity) {
					// cards still in flight are saved back onto their source pile
					dataoutputstream.writeByte(pile.faceUpCount);
					dataoutputstream.writeByte(dragCount > 1 ? pile.cardCount - dragCount : 0);
					dataoutputstream.writeBoolean(pile.scrolling);
					dataoutputstream.writeByte(pile.cardCount + dragPile.cardCount);
					for (int j = 0; j < pile.cardCount; j++)
						dataoutputstream.writeByte(pile.cardAt(j));
					for (int j = 0; j < dragPile.cardCount; j++)
						dataoutputstream.writeByte(dragPile.cardAt(j));
				} else {
					dataoutputstream.writeByte(pile.faceUpCount);
					dataoutputstream.writeByte(pile.scrollLimit);
					dataoutputstream.writeBoolean(pile.scrolling);
					dataoutputstream.writeByte(pile.cardCount);
					for (int j = 0; j < pile.cardCount; j++)
						dataoutputstream.writeByte(pile.cardAt(j));
				}
			}
			dataoutputstream.writeByte(indexOfPile(selectedPile));
			dataoutputstream.writeBoolean(screenId == 3);
			for (int i = 0; i < 13; i++)
				dataoutputstream.writeByte(scoreItems[i]);
			dataoutputstream.writeShort(undoCount);
			dataoutputstream.writeByte(actionCount);
			dataoutputstream.writeBoolean(autoPlay2);
			dataoutputstream.writeByte(idleCount);
			dataoutputstream.writeByte(autoMode);
			dataoutputstream.writeByte(selectedCell);
			dataoutputstream.writeInt(animFrame);
			dataoutputstream.writeInt(animTarget == 2 ? 3 : animTarget);
			dataoutputstream.writeInt(bonusPoints);
			dataoutputstream.writeInt(hintDepth);
			dataoutputstream.writeByte(difficulty2);
			dataoutputstream.writeInt(options);
			return bytearrayoutputstream.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	public static final boolean loadState() {
		byteTableB = loadRecord("s.dat", 4);
		return deserializeState(byteTableB);
	}

	public static final boolean deserializeState(byte[] data) {
		boolean ok = false;
		if (data != null) {
			try {
				DataInputStream datainputstream;
				byte variant;
				if ((variant = (datainputstream = new DataInputStream(new ByteArrayInputStream(data))).readByte()) != -1) {
					cardStyle = variant;
					setupGame(false);
					for (int i = 0; i < objectCount; i++) {
						CardPile pile;
						(pile = allPiles[i]).faceUpCount = datainputstream.readByte();
						pile.scrollLimit = datainputstream.readByte();
						pile.scrolling = datainputstream.readBoolean();
						pile.cardCount = datainputstream.readByte();
						pile.visibleCount = pile.cardCount;
						for (int j = 0; j < pile.cardCount; j++) {
							byte card = datainputstream.readByte();
							pile.cards[j] = card;
						}
						pile.relayout();
					}
					byte selectedIndex = datainputstream.readByte();
					setSelectedPile(allPiles[selectedIndex]);
					selectedPile.setAnchor(selectedPile.cardCount - 1);
					selectedPile.selectLast();
					updateCursor();
					introEnabled = datainputstream.readBoolean();
					for (int i = 0; i < 13; i++)
						scoreItems[i] = datainputstream.readByte();
					undoCount = datainputstream.readShort();
					actionCount = datainputstream.readByte();
					autoPlay2 = datainputstream.readBoolean();
					idleCount = datainputstream.readByte();
					autoMode = datainputstream.readByte();
					selectedCell = datainputstream.readByte();
					animFrame = datainputstream.readInt();
					animTarget = datainputstream.readInt();
					bonusPoints = datainputstream.readInt();
					hintDepth = datainputstream.readInt();
					difficulty2 = datainputstream.readUnsignedByte();
					options = datainputstream.readInt();
					ok = true;
				}
				datainputstream.close();
			} catch (Exception ex) {
			}
		}
		return ok;
	}

	public static final void saveGame() {
		byteTableB = serializeState();
		try {
			saveRecord("s.dat", 4, byteTableB);
		} catch (Exception ex) {
		}
	}

	public static final void commitUndo() {
		if (byteTableA != null) {
			int bonus = bonusPoints;
			deserializeState(byteTableA);
			bonusPoints = bonus;
			undoCount++;
			byteTableA = null;
			saveGame();
			dirtyFlags = 255;
		}
	}

	public static final void applyToAllPiles(boolean flag) {
		for (int i = 0; i < objectCount; i++)
			allPiles[i].setDragging(flag);
	}

	public static final void incrementStat(int stat) {
		addStatValue(stat, 1);
	}

	public static final void addStatValue(int stat, int amount) {
		dirtyFlags |= 0x20;
		scoreItems[stat] += amount;
		switch (stat) {
			case 0: case 8: case 9: moved = true; break;
		}
	}



	public static boolean optionFlag;












	public static boolean gameOver;

	public static GameMIDletHOYLE instance2;




























	public static long startTime;




























	public static int menuSelected;





	public static boolean exitRequested;








	public static int pointerX;

	public static int colCount;


	public static String caption;

	public static Object body;

	public static boolean sceneChanged;




	public static int boardWidth;

	public static int boardHeight;










	public static int frameDelta;




	public static final void buildMenu() {
		BitmapFont font = GameMIDletHOYLE.buttonC;

		header = null;

		// empty out current menu
		for (int index = 0; index < 11; index++) {
			GameMIDletHOYLE.helpLines[index] = null;
		}

		switch (GameMIDletHOYLE.screenId) {
		case 0:
			font = buttonA;

			switch (currentScene) {
			case 3:
				if (loaded) {
					GameMIDletHOYLE.helpLines[dealIndex] = m_GluDemoUpgradeMenuText;
				}

				GameMIDletHOYLE.helpLines[idxNew] = GameMIDletHOYLE.getString(34);
				GameMIDletHOYLE.helpLines[cursorX] = GameMIDletHOYLE.getString(35);
				GameMIDletHOYLE.helpLines[cursorY] = GameMIDletHOYLE.getString(37);
				GameMIDletHOYLE.helpLines[coinCount] = GameMIDletHOYLE.getString(38);
				GameMIDletHOYLE.helpLines[idxSound] = GameMIDletHOYLE.getString(36);
				GameMIDletHOYLE.helpLines[idxAbout] = GameMIDletHOYLE.getString(39);
				GameMIDletHOYLE.helpLines[colIndex] = GameMIDletHOYLE.getString(40);

				dragX = menuFocus;

				if (GameMIDletHOYLE.frameDelta != 2) {
					GameMIDletHOYLE.frameTick = GameMIDletHOYLE.framesPerSecond;
				}
				break;

			case 4:
				for (int index = 0; index < 6; index++) {
					GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
							.getString("\004\005\006\007\b\t".charAt(index));
				}
				break;

			default:
				break;
			}
			break;

		case 4:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(36);

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(50);
			GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.getString(38);
			GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.getString(51);
			GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.getString(52);
			GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.getString(53);
			GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.getString(46);
			break;

		case 5:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(42);

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(43);
			GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.getString(45);
			GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.getString(50);

			GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.formatText(47);
			GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.formatText(48);

			if (musicOn) {
				GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.getString(49);
				break;
			}

			GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.selectVariant(
					GameMIDletHOYLE.getString(93), helpShown);
			GameMIDletHOYLE.helpLines[6] = GameMIDletHOYLE.getString(49);
			break;

		case 6:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(38);

			if (!musicOn) {
				GameMIDletHOYLE.helpLines[idxMusic] = GameMIDletHOYLE
						.selectVariant(GameMIDletHOYLE.getString(93), helpShown);
			}

			GameMIDletHOYLE.helpLines[cursorCol] = GameMIDletHOYLE
					.selectVariant(GameMIDletHOYLE.getString(94), soundOn);
			if (autoComplete) {
				GameMIDletHOYLE.helpLines[bonusState] = GameMIDletHOYLE
						.selectVariant(GameMIDletHOYLE.getString(95), vibrateOn);
			}

			GameMIDletHOYLE.helpLines[helpState] = GameMIDletHOYLE.getString(41);
			break;

		case 7:
			GameMIDletHOYLE.header = GameMIDletHOYLE.formatText(48);
			switch (cardStyle) {
			case 0:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(1));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(97), hasFlag(2));
				GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.stripBrackets(
						GameMIDletHOYLE.getString(98),
						hasFlag(8) ? 2 : hasFlag(4) ? 1 : 0);
				GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(99), hasFlag(16));
				break;

			case 1:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(32));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(100), hasFlag(64));
				GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(101), hasFlag(128));
				break;

			case 2:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(256));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(102), hasFlag(512));
				break;

			case 3:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(1024));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(97), hasFlag(2048));
				GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.stripBrackets(
						GameMIDletHOYLE.getString(98),
						hasFlag(8192) ? 2 : hasFlag(4096) ? 1 : 0);
				GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(103), hasFlag(16384));
				GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(104), hasFlag(32768));
				GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(105), hasFlag(65536));
				break;

			case 4:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(131072));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(106), hasFlag(262144));
				break;

			default:
				break;
			}
			break;

		case 15:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(46);

			for (int index = 0; index < 6; index++) {
				GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
						.getString("\004\005\006\007\b\t".charAt(index));
			}
			break;

		case 20:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(37);

			for (int index = 0; index < 6; index++) {
				GameMIDletHOYLE.helpLines[1 + index] = GameMIDletHOYLE
						.getString("\004\005\006\007\b\t".charAt(index));
			}

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(64);
			break;

		case 21:
			for (int index = 0; index < 11; index++) {
				if (GameMIDletHOYLE.counterB > index) {
					GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
							.getString("BCDEFGHI\n\034\035".charAt(index));
				} else {
					GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
							.getString(82);
				}
			}
			break;

		case 50:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(42);

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(43);
			GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.getString(45);
			GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.getString(50);

			GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.formatText(47);
			GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.formatText(48);

			if (musicOn) {
				GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.getString(49);
			}
			break;

		default:
			break;
		}

		// number of choices
		GameMIDletHOYLE.itemCount = 11;
		while (GameMIDletHOYLE.itemCount > 0
				&& GameMIDletHOYLE.helpLines[GameMIDletHOYLE.itemCount - 1] == null) {
			GameMIDletHOYLE.itemCount--;
		}

		// grab text dimensions
		GameMIDletHOYLE.menuSelected = 0;
		for (int index = 0; index < GameMIDletHOYLE.itemCount; index++) {
			GameMIDletHOYLE.menuSelected = Math.max(
					GameMIDletHOYLE.menuSelected,
					font.stringWidth(GameMIDletHOYLE.helpLines[index]));
		}
	}

	public static final void assignMenuIndices() {
		GameMIDletHOYLE.focusIndex = 0;
		if (loaded) {
			dealIndex = GameMIDletHOYLE.focusIndex++;
		}
		idxNew = GameMIDletHOYLE.focusIndex++;
		cursorX = GameMIDletHOYLE.focusIndex++;
		cursorY = GameMIDletHOYLE.focusIndex++;
		coinCount = GameMIDletHOYLE.focusIndex++;
		idxSound = GameMIDletHOYLE.focusIndex++;
		idxAbout = GameMIDletHOYLE.focusIndex++;
		colIndex = GameMIDletHOYLE.focusIndex++;

		menuFocus = cursorX;

		int n = 0;
		if (!musicOn) {
			++n;
			idxMusic = 0;
		}
		cursorCol = n++;
		if (autoComplete) {
			bonusState = n++;
		}
		helpState = n;
	}

	public static final void appendLabel(StringBuffer sb, int key, String value) {
		sb.append(getString(key));
		sb.append("");
		sb.append(value);
	}

	// Replaces the '#' in the text with the grouped number.
	public static final String insertNumber(String text, int value) {
		int index = text.indexOf('#');
		return text.substring(0, index) + groupThousands(value)
				+ text.substring(index + 1);
	}

	public static final String countText(int value) {
		return insertNumber(getString(86), value);
	}

	public static final void appendNumber(StringBuffer sb, int key, int value) {
		appendLabel(sb, key, groupThousands(value));
	}

	public static final void appendCountText(StringBuffer sb, int key, int value) {
		appendLabel(sb, key, countText(value));
	}

	public static final String groupThousands(int value) {
		String s = Integer.toString(value);
		int index = s.length() - 3;
		int min = (s.charAt(0) == '-') ? 1 : 0;
		for (; index > min; index -= 3) {
			s = s.substring(0, index) + ',' + s.substring(index);
		}
		return s;
	}

	public static final void buildScreenText() {
		GameMIDletHOYLE.caption = null;
		GameMIDletHOYLE.body = null;
		GameMIDletHOYLE.logBuffer.setLength(0);
		GameMIDletHOYLE.loadedName = null;

		GameMIDletHOYLE.pointerX = 0;
		GameMIDletHOYLE.colCount = 0;

		switch (GameMIDletHOYLE.screenId) {
		case 1:
			GameMIDletHOYLE.logBuffer.append("");
			switch (GameMIDletHOYLE.scoreStep) {
			case 0:
				appendCountText(GameMIDletHOYLE.logBuffer, 117, pendingScore);
				break;

			case 1:
				appendCountText(GameMIDletHOYLE.logBuffer, 119, pendingScore);
				break;

			case 2:
				appendCountText(GameMIDletHOYLE.logBuffer, 120, pendingScore);
				break;

			case 3:
				appendCountText(GameMIDletHOYLE.logBuffer, 128, pendingScore);
				break;

			case 4:
				appendLabel(GameMIDletHOYLE.logBuffer, 114, elapsedTimeText());
				GameMIDletHOYLE.logBuffer.append('~');
				if (scoreItems[3] == 0) {
					appendLabel(GameMIDletHOYLE.logBuffer, 115,
							formatTimeIfRunning(bestTimes[1 + cardStyle]));
					break;
				}
				appendCountText(GameMIDletHOYLE.logBuffer, 116, pendingScore);
				break;

			case 5:
				appendCountText(GameMIDletHOYLE.logBuffer, 129, pendingScore);
				break;

			case 6:
				appendCountText(GameMIDletHOYLE.logBuffer, 127, pendingScore);
				break;

			case 7:
				appendCountText(GameMIDletHOYLE.logBuffer, 126, pendingScore);
				break;

			case 8:
				appendCountText(GameMIDletHOYLE.logBuffer, 130, pendingScore);
				break;

			case 9:
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(87));
				break;

			default:
				break;
			}

			// Ensure a line break when the text so far fits on one line.
			GameScreen.wrapText(GameMIDletHOYLE.logBuffer.toString(),
					GameScreen.screenWidth - 16, GameMIDletHOYLE.buttonC);
			if (GameScreen.textBuffer.toString().indexOf('~') == -1) {
				GameMIDletHOYLE.logBuffer.append('~');
			}
			GameMIDletHOYLE.logBuffer.append("");
			appendCountText(GameMIDletHOYLE.logBuffer, 118, roundScore);
			GameMIDletHOYLE.logBuffer.append("");
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(90));

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 2:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(56);

			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(92));
			GameMIDletHOYLE.logBuffer.append('|');
			appendCountText(GameMIDletHOYLE.logBuffer, 118, clampedTotal());
			GameMIDletHOYLE.logBuffer.append("");
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(90));

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 3:
			int moves = slotValue(10);
			int score = slotValue(11);
			int penalty = clampedTotal() - moves - score;

			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(57);

			appendCountText(GameMIDletHOYLE.logBuffer, 117, penalty);
			if (moves > 0) {
				GameMIDletHOYLE.logBuffer.append('~');
				appendCountText(GameMIDletHOYLE.logBuffer, 127, moves);
			}
			if (score > 0) {
				GameMIDletHOYLE.logBuffer.append('~');
				appendCountText(GameMIDletHOYLE.logBuffer, 126, score);
			}
			GameMIDletHOYLE.logBuffer.append('~');
			if (autoMode == 1) {
				appendCountText(GameMIDletHOYLE.logBuffer, 123, 10000);
			} else {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(125));
				GameMIDletHOYLE.logBuffer.append('~');
				appendCountText(GameMIDletHOYLE.logBuffer, 124, 15000);
			}

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 8:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(88);
			break;

		case 9:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(54);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(55);
			break;

		case 10:
			String text = GameMIDletHOYLE.getString(26);
			int index = 0;
			do {
				int next = text.indexOf('%', index);
				if (next == -1) {
					GameMIDletHOYLE.logBuffer.append(text.substring(index));
					break;
				}

				GameMIDletHOYLE.logBuffer.append(text.substring(index, next));

				switch (Character.toUpperCase(text.charAt(next + 1))) {
				case 'B':
					GameMIDletHOYLE.logBuffer.append("");
					break;

				case 'V':
					GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.m_Version);
					break;

				case 'T':
					GameMIDletHOYLE.logBuffer.append("");
					break;

				case 'D':
					GameMIDletHOYLE.logBuffer.append(m_SWP_DEVICE_ID);
					break;

				case '%':
					GameMIDletHOYLE.logBuffer.append('%');
					break;

				default:
					break;
				}
				index = next + 2;
			} while (true);

			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(39);
			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 11:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(50);
			GameMIDletHOYLE.body = buildPreviewImage();
			break;

		case 12:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(51);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(23);
			break;

		case 13:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(52);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(24);
			break;

		case 14:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(53);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(25);
			break;

		case 16:
			GameMIDletHOYLE.cardStyle = GameMIDletHOYLE.dragX;

			GameMIDletHOYLE.caption = GameMIDletHOYLE.formatText(47);
			GameMIDletHOYLE.body = GameMIDletHOYLE
					.getString("\021\022\023\024\025\026".charAt(GameMIDletHOYLE.dragX));
			break;

		case 17:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(58);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(59);
			break;

		case 18:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(40);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(81);
			break;

		case 19:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(41);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(79);
			break;

		case 20:
			if (gamesWon[GameMIDletHOYLE.dragX] == 0) {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(76));
			} else {
				appendCountText(GameMIDletHOYLE.logBuffer, 118,
						bestScores[GameMIDletHOYLE.dragX]);
				GameMIDletHOYLE.logBuffer.append('~');
				appendNumber(GameMIDletHOYLE.logBuffer, 121,
						gamesPlayed[GameMIDletHOYLE.dragX]);
				GameMIDletHOYLE.logBuffer.append('~');
				if (bestTimes[GameMIDletHOYLE.dragX] == 65535) {
					appendLabel(GameMIDletHOYLE.logBuffer, 115, getString(77));
				} else {
					appendLabel(GameMIDletHOYLE.logBuffer, 115,
							formatTime(bestTimes[GameMIDletHOYLE.dragX]));
				}
			}

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 22:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(85);
			break;

		case 23:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(44);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(80);
			break;

		case 24:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(62);
			GameMIDletHOYLE.body = GameMIDletHOYLE.formatText(63);
			break;

		case 25:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(49);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(89);
			break;

		case 26:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(91);
			break;

		case 27:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(82);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(83);
			break;

		case 28:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(27);
			break;

		case 29:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(60);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(61);
			break;

		case 30:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(38);

			if (!musicOn) {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(30));
			}
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(31));
			if (autoComplete) {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(32));
			}
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(33));

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 31:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(74);
			GameMIDletHOYLE.body = GameMIDletHOYLE.m_GluDemoMaximunUseText;
			break;

		case 51:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(75);
			GameMIDletHOYLE.body = GameMIDletHOYLE.m_GluDemoConfirmationText;
			break;

		default:
			break;
		}
	}

	public static final Image buildPreviewImage() {
		Image source = GameMIDletHOYLE.getImage(46, 0);

		int selectedWidth = source.getWidth();
		int selectedHeight = source.getHeight();

		Image bglogo = Image.createImage(selectedWidth, selectedHeight);
		Graphics bgGfx = bglogo.getGraphics();
		bgGfx.setColor(attrTable[backStyle]);
		bgGfx.fillRect(0, 0, selectedWidth, selectedHeight);

		bgGfx.drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);

		Image selected;
		if (GameMIDletHOYLE.m_SwapSoftKeys) {
			selected = GameMIDletHOYLE.getImage(48, 0);
			source = GameMIDletHOYLE.getImage(47, 0);
		} else {
			selected = GameMIDletHOYLE.getImage(47, 0);
			source = GameMIDletHOYLE.getImage(48, 0);
		}

		int Num1 = selectedWidth / 2;

		int y_txt = selectedWidth * 12 / 100;
		bgGfx.drawImage(selected, (Num1 - 38), y_txt, Graphics.TOP
				| Graphics.RIGHT);
		bgGfx.drawImage(source, (Num1 + 38), y_txt, Graphics.TOP
				| Graphics.LEFT);

		return bglogo;
	}

	public static final void resetScreen() {
		if (GameMIDletHOYLE.screenId != 16) {
			GameMIDletHOYLE.dragX = 0;
		}

		switch (GameMIDletHOYLE.screenId) {
		case 7:
			savedGameOptions = gameOptions;
			break;

		default:
			break;
		}

		settleState();

		GameMIDletHOYLE.screenFrames = 0;

		GameMIDletHOYLE.buildMenu();

		GameMIDletHOYLE.exitRequested = true;
		GameMIDletHOYLE.animating = false;
		pendingScore = 0;
		scoreTickTime = (System.currentTimeMillis() - 2000L) - 2000L;
		GameMIDletHOYLE.scoreStep = -1;

		GameMIDletHOYLE.updateCommands();

		GameMIDletHOYLE.buildScreenText();

		GameMIDletHOYLE.dirtyFlags = 255;
	}

	public static final void pushScreen(int screen) {
		if (GameMIDletHOYLE.screenId == screen) {
			System.out.println("");
			return;
		}

		for (int index = 1; index > 0; index--) {
			gridX[index] = gridX[index - 1];
			gridY[index] = gridY[index - 1];
		}

		gridX[0] = GameMIDletHOYLE.screenId;
		gridY[0] = GameMIDletHOYLE.dragX;

		GameMIDletHOYLE.screenId = screen;
		resetScreen();
	}

	public static final synchronized void popScreen() {
		GameMIDletHOYLE.logBuffer.setLength(0);
		GameMIDletHOYLE.screenId = gridX[0];
		GameMIDletHOYLE.loadedName = null;

		int temp = gridY[0];
		for (int index = 0; index < 1; index++) {
			gridX[index] = gridX[index + 1];
			gridY[index] = gridY[index + 1];
		}
		gridX[1] = 0;

		if (GameMIDletHOYLE.screenId == 0) {
			setNextScene(currentScene);
			return;
		}

		GameMIDletHOYLE.resetScreen();

		GameMIDletHOYLE.dragX = temp;
	}

	public static final int slotValue(int slot) {
		return scoreItems[slot] * slotWeights[slot];
	}

	public static final int totalValue() {
		int total = 0;
		for (int index = 0; index < 13; index++) {
			total += scoreItems[index] * slotWeights[index];
		}
		return total;
	}

	public static final int clampedTotal() {
		return Math.max(0, totalValue());
	}

	public static final int levelThreshold(int level) {
		return "\000\001\002\003\004\005\006\007\b\t\n".charAt(level) * 5000;
	}

	public static final void updateLevel() {
		int total = clampedTotal();

		bestScores[0] += total;
		bestScores[1 + cardStyle] += total;

		int prevCounter = counterB;
		while ((counterB < 11)
				&& (bestScores[0] >= levelThreshold(counterB))) {
			counterB++;
		}

		if (counterB > prevCounter) {
			GameMIDletHOYLE.bonusPending = true;
		}
	}

	public static final void finishGame() {
		pauseTimer();

		int elapsed;
		if ((animTarget != 0) && ((elapsed = elapsedSeconds()) < bestTimes[1 + cardStyle])) {
			bestTimes[1 + cardStyle] = elapsed;

			if (elapsed < bestTimes[0]) {
				GameMIDletHOYLE.bestTimes[0] = elapsed;
			}

			GameMIDletHOYLE.incrementStat(3);
		}
		GameMIDletHOYLE.incrementStat(1);

		GameMIDletHOYLE.addStatValue(2, GameMIDletHOYLE.elapsedB);

		if (cardStyle == dailyGame) {
			GameMIDletHOYLE.incrementStat(4);
		}

		GameMIDletHOYLE.addStatValue(12, undoCount);

		GameMIDletHOYLE.gamesPlayed[0]++;
		GameMIDletHOYLE.gamesPlayed[1 + cardStyle]++;

		GameMIDletHOYLE.updateLevel();
		GameMIDletHOYLE.elapsedB = Math.min(GameMIDletHOYLE.elapsedB + 1, 10);

		GameMIDletHOYLE.saveStats();
		GameMIDletHOYLE.clearSave();

		GameMIDletHOYLE.animMask = 0;
		GameMIDletHOYLE.actionPhase = 0;
		GameMIDletHOYLE.roundScore = 0;

		GameMIDletHOYLE.pushScreen(1);

		updateCommands();
		notifyEvent(131075);
	}

	public static final void endRound() {
		GameMIDletHOYLE.resetCounters();
		GameMIDletHOYLE.pushScreen(9);

		notifyEvent(131076);
	}

	public static final void restartGame() {
		GameMIDletHOYLE.resetGame(true);
	}

	public static final void resetGame(boolean withEvent) {
		GameMIDletHOYLE.pauseTimer();

		GameMIDletHOYLE.updateLevel();
		GameMIDletHOYLE.elapsedB = 0;

		GameMIDletHOYLE.saveStats();
		GameMIDletHOYLE.clearSave();

		GameMIDletHOYLE.animMask = 0;
		GameMIDletHOYLE.actionPhase = 0;

		if (withEvent) {
			GameMIDletHOYLE.pushScreen(2);
			notifyEvent(131076);
		}
	}

	public static final void advanceRound() {
		GameMIDletHOYLE.autoMode++;

		GameMIDletHOYLE.pauseTimer();
		GameMIDletHOYLE.pushScreen(3);

		GameMIDletHOYLE.saveGame();
	}

	public static final void setNextScene(int scene) {
		GameMIDletHOYLE.lastFrame = scene;
	}

	public static final void updateCommands() {
		setCommands((Command) null, (Command) null);

		switch (GameMIDletHOYLE.screenId) {
		case 0:
			switch (currentScene) {
			case 3:
				setCommands(GameMIDletHOYLE.cmdBack,
						GameMIDletHOYLE.rightCommandExtra);
				break;

			case 4:
				newGameInstant();

				setCommands(GameMIDletHOYLE.leftCommand,
						GameMIDletHOYLE.cmdMenu);
				break;

			case 5:
				setCommands((Command) null, GameMIDletHOYLE.rightCommand);
				break;

			default:
				break;
			}
			break;

		case 1:

		case 2:

		case 4:

		case 5:

		case 6:

		case 7:

		case 9:

		case 15:

		case 17:

		case 18:

		case 19:

		case 22:

		case 23:

		case 24:

		case 25:

		case 29:

		case 31:

		case 50:

		case 51:
			GameMIDletHOYLE.animating = true;
			break;

		case 3:

		case 27:
			GameMIDletHOYLE.animating = true;
			GameMIDletHOYLE.exitRequested = false;
			// fall through

		case 21:
			setCommands(GameMIDletHOYLE.cmdBack, GameMIDletHOYLE.cmdMenu);

			GameMIDletHOYLE.animating = true;
			break;

		default:
			break;
		}
	}

	public static final void settleState() {
		if (animTarget == 3) {
			animTarget = 2;
		}
	}

	public static final void switchScene() {
		settleState();

		frameDelta = currentScene;

		GameScreen.resetKeyTimer();

		GameMIDletHOYLE.currentScene = GameMIDletHOYLE.lastFrame;
		GameMIDletHOYLE.sceneChanged = true;
		GameMIDletHOYLE.lastFrame = -1;
		GameMIDletHOYLE.frameTick = 0;
		GameMIDletHOYLE.dragX = 0;

		GameMIDletHOYLE.buildMenu();
		GameMIDletHOYLE.updateCommands();

		GameMIDletHOYLE.dirtyFlags = 255;
		GameMIDletHOYLE.nextVariantRequested = false;
		GameMIDletHOYLE.scrollUpPending = false;
	}

	public static final boolean canSave() {
		if (GameMIDletHOYLE.soundOn || (GameMIDletHOYLE.cardStyle == 5)) {
			return true;
		}
		return false;
	}

	public static final boolean isNotMainMenu() {
		if ((currentScene == 5) && (GameMIDletHOYLE.screenId == 0)) {
			return false;
		}
		return true;
	}

	public static final boolean isInGameOver() {
		if ((currentScene == 5) && (GameMIDletHOYLE.screenId != 0)
				&& (GameMIDletHOYLE.screenId != 1)
				&& (GameMIDletHOYLE.screenId != 2)
				&& (GameMIDletHOYLE.screenId != 3)) {
			return true;
		}
		return false;
	}

	public static final void beginPlay() {
		difficulty2 = 0;

		animTarget = 1;
	}

	public static final void beginTimed(int limit) {
		GameMIDletHOYLE.difficulty2 = limit;

		animTarget = 1;
	}

	public static final void markReady() {
		if (animTarget == 1) {
			animTarget = 2;
			GameMIDletHOYLE.dirtyFlags |= 32;
		}
	}

	public static final void pauseTimer() {
		if (animTarget == 3) {
			GameMIDletHOYLE.hintDepth += GameMIDletHOYLE.bonusPoints;
		}

		if (animTarget != 0) {
			animTarget = 4;
		}
	}

	public static final int remainingSeconds() {
		int seconds = bonusPoints / 1000;

		if (difficulty2 > 0) {
			return difficulty2 - seconds;
		}
		return seconds;
	}

	// Formats seconds as hh:mm:ss.
	public static final String formatTime(int time) {
		int seconds = Math.min(time, 85399);

		return "" + (seconds / 36000) + (seconds / 3600 % 10) + ':'
				+ ((seconds % 3600) / 60 / 10) + ((seconds % 3600) / 60 % 10)
				+ ':' + (seconds % 60 / 10) + (seconds % 10);
	}

	public static final String formatTimeIfRunning(int time) {
		if ((animTarget == 1) || (animTarget == 0)) {
			return "";
		}

		return formatTime(time);
	}

	public static final String currentTimeText() {
		return formatTimeIfRunning(remainingSeconds());
	}

	public static final int elapsedSeconds() {
		return hintDepth / 1000;
	}

	public static final String elapsedTimeText() {
		return formatTimeIfRunning(elapsedSeconds());
	}

	public static final String selectVariant(String text, boolean on) {
		return stripBrackets(text, on ? 0 : 1);
	}

	// Keeps only the variant-th '/'-separated option inside "[...]".
	public static final String stripBrackets(String text, int variant) {
		int start = text.indexOf('[');
		int stop = text.indexOf(']');

		if ((start == -1) || (stop == -1)) {
			return text;
		}

		int prev = start + 1;
		int slash = text.indexOf('/', prev);
		while (variant > 0) {
			slash = text.indexOf('/', (prev = slash + 1));
			variant--;
			if (slash == -1) {
				if (variant == 0) {
					slash = stop;
				}
				break;
			}
		}

		if (slash == -1) {
			return "";
		}

		return text.substring(0, start) + text.substring(prev, slash)
				+ text.substring(stop + 1);
	}

	public static final boolean isNotBonus() {
		if (cardStyle != 5) {
			return true;
		}
		return false;
	}

	public static final void countWin() {
		gamesWon[0]++;
		GameMIDletHOYLE.gamesWon[1 + cardStyle]++;
	}

	public static final void resetCounters() {
		autoPlay2 = false;

		idleCount = 0;
	}

	public static final void markAction(boolean immediate) {
		if (immediate) {
			autoPlay2 = true;
		} else {
			idleCount++;
		}
	}

	public static final void resizeBoard(int width, int height) {
		GameMIDletHOYLE.boardWidth = width;
		GameMIDletHOYLE.boardHeight = height;

		for (int index = 0; index < width * height; index++) {
			GameMIDletHOYLE.entityPool[index] = null;
		}

		GameMIDletHOYLE.bonusTotal = -1;
	}

	public static final void setTile(int index, CardPile pile) {
		GameMIDletHOYLE.entityPool[index] = pile;
	}

	public static final void copyTiles(int start, CardPile[] src, int count) {
		for (int idx = 0; idx < count;) {
			entityPool[start++] = src[idx++];
		}
	}

	public static final boolean isSelectable(CardPile pile) {
		if (pile == null) {
			return false;
		}

		if (pile == GameMIDletHOYLE.dragEntity) {
			return true;
		}

		switch (cardStyle) {
		case 0:
			return isMovable(pile);

		case 3:
			return isCanfieldSelectable(pile);

		default:
			return false;
		}
	}

	public static final void revealPiece(int slot) {
		CardPile pile;
		if ((pile = findHoverTarget(GameMIDletHOYLE.selectedPile, slot)) != null) {
			setCurrentPile(pile, true);
		}
	}

	public static final void hoverPiece(int slot) {
		CardPile pile;
		if ((pile = findHoverTarget(GameMIDletHOYLE.cursorPile, slot)) != null) {
			setTargetPile(pile);
		}
	}

    public static boolean running;
    public static int keyCode;
    public static boolean muteAudio;
    public static int animCounter;
    public static String labelText;
    public static String messageText;
    public static String helpText;
    public static int lastX;
    public static int lastY;
    public static Command cmdNew;
    public static Command cmdExit;
    public static int difficulty = 1;
    public static int theme;
    public static boolean autoFinishEnabled = false;
    public static int drawCount;
    public static boolean cardShadows;
    public static int[] columnY;
    public static int[] columnAnchor;
    public static byte[] byteTable;
    public static int boardX;
    public static int boardY;
    public static int dragSource;
    public static int extraStack;
    public static boolean autoOrganize;
    public static int maxVisible;
    public static boolean infoShown;
    public static String statusText;
    public static int textCount;
    public static int visibleRows;
    public static int dailyBonus;
    public static boolean autoPlayActive;

    public static final CardPile findHoverTarget(CardPile pile, int i)
    {
        try
        {
            int j = -1;
            for (int k = 0; k < boardWidth * boardHeight; k++)
            {
                if (entityPool[k] == pile)
                {
                    j = k;
                    break;
                }
            }

            if (j == -1)
            {
                return null;
            }
            int l = j % boardWidth;
            int i1 = j / boardWidth;
            int j1 = l;
            int k1 = i1;
            if (bonusTotal == -1)
            {
                bonusTotal = k1;
            }
            CardPile cardpile = null;
            int direction;
            switch (direction = i & 0xf)
            {
                // up
                case 1:
                    break;

                // down
                case 2:
                    k1 = (k1 + 2) % boardHeight;
                    break;

                // left / right: step through the columns, moving on to the next row after a full turn
                case 4:
                case 8:
                {
                    int row = bonusTotal;
                    do
                    {
                        if (row == bonusTotal)
                        {
                            if (direction == 4)
                            {
                                j1 += boardWidth - 1;
                            }
                            else
                            {
                                j1++;
                            }
                            j1 %= boardWidth;
                        }
                        CardPile cardpile1;
                        if (isSelectable(cardpile1 = entityPool[row * boardWidth + j1]))
                        {
                            return cardpile1;
                        }
                        row = (row + 1) % boardHeight;
                    } while (j1 != l || row != i1);
                    return cardpile;
                }

                default:
                    return cardpile;
            }
            int l1 = (k1 + boardHeight - 1) % boardHeight;
            // search the target row outwards from the current column
            for (int j3 = 0; j3 < boardWidth * 2 - 1; j3++)
            {
                int i4;
                if (j3 % 2 == 0)
                {
                    i4 = l - j3 / 2;
                }
                else
                {
                    i4 = l + j3 / 2 + 1;
                }
                CardPile cardpile2;
                if (i4 >= 0 && i4 < boardWidth && isSelectable(cardpile2 = entityPool[l1 * boardWidth + i4]))
                {
                    cardpile = cardpile2;
                    break;
                }
            }

            bonusTotal = l1;
            return cardpile;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static final void toggleHelp()
    {
        helpShown = !helpShown;
        if (helpShown)
        {
            notifyEvent(0x20005);
            return;
        }
        stopSound();
    }

    public static final void layoutPiles2()
    {
        if (GameMIDletHOYLE.autoPlayActive)
        {
            for (int i = 0; i < cardPoolCount; i++)
            {
                cardPool[i].repaintFrom(0);
                CardPile cardpile = cardPool[i];
                cardPool[i].cardCount = 0;
                cardpile.visibleCount = 0;
            }

            for (int j = 0; j < foundationCount; j++)
            {
                foundationPiles[j].repaintFrom(0);
            }

            for (int k = 0; k < 4; k++)
            {
                int j1 = -1;
                int k1 = -1;
                for (int l1 = 0; l1 < foundationCount; l1++)
                {
                    if (foundationPiles[l1].cardCount == 0)
                    {
                        j1 = l1;
                        continue;
                    }
                    if (suitOf(foundationPiles[l1].cards[0]) == k)
                    {
                        k1 = l1;
                    }
                }

                if (k1 == -1)
                {
                    k1 = j1;
                }
                CardPile cardpile1;
                (cardpile1 = foundationPiles[k1]).repaintFrom(0);
                cardpile1.cardCount = 13;
                cardpile1.visibleCount = 13;
                int i2 = Math.max(0, selectedCell);
                for (int j2 = 0; j2 < 13; j2++)
                {
                    cardpile1.cards[j2] = makeCard(k, i2);
                    i2 = (i2 + 1) % 13;
                }

                cardpile1.setAnchor(-1);
                cardpile1.repaintFrom(0);
            }

            CardPile cardpile2;
            (cardpile2 = dragPile).visibleCount = 0;
            cardpile2.cardCount = 0;
            animMask = 0;
            actionPhase = 0;
            requestMove(false);
        }
        for (int l = 0; l < objectCount; l++)
        {
            CardPile cardpile3;
            if ((cardpile3 = allPiles[l]).visibleCount == cardpile3.cardCount)
            {
                continue;
            }
            if (cardpile3.visibleCount < cardpile3.cardCount)
            {
                int i1 = cardpile3.visibleCount;
                cardpile3.visibleCount = cardpile3.cardCount;
                cardpile3.repaintFrom(i1);
                continue;
            }
            cardpile3.repaintFrom(cardpile3.cardCount);
            cardpile3.visibleCount = cardpile3.cardCount;
        }

        if (GameMIDletHOYLE.skipAllowed)
        {
            boolean flag = helpShown;
            helpShown = false;
            while (animMask != 0 || actionPhase != 0)
            {
                processActions();
            }
            helpShown = flag;
        }
    }

    public static final String formatText(int i)
    {
        String s;
        int j;
        if ((j = (s = getString(i)).toUpperCase().indexOf("%G")) != -1)
        {
            s = s.substring(0, j) + getString("\004\005\006\007\b\t".charAt(cardStyle)) + s.substring(j + 2);
        }
        return s;
    }

    public static final void pauseGame()
    {
        try
        {
            if (currentScene == 5 && screenId == 0)
            {
                if (animMask == 0)
                {
                    saveGame();
                }
                layoutPiles2();
                pushScreen(5);
            }
        }
        catch (Exception exception)
        {
        }
    }

    public static final void drawTopRow()
    {
        int i = !hasOption(0x200) ? 2 : 3;
        int j = GameScreen.screenWidth / 7;
        int k = 0;
        int l = GameScreen.screenHeight - 15 - 44;
        for (int i1 = 0; i1 < 7; i1++)
        {
            createPile(k, j * i1 + 1, 44, j, l, 1, 52, i1);
        }

        createPile(2, 10, 3, j + 1, 44, 4, 52 - (i + 1) * 7, -1);
    }

    public static final void drawTableau()
    {
        if (hasOption(256))
        {
            beginPlay();
        }
        int i;
        if (!hasOption(0x200))
        {
            i = 2;
        }
        else
        {
            i = 3;
        }
        for (int j = 0; j < 7; j++)
        {
            dealCards(cardPool[j], i, false);
            dealCards(cardPool[j], 1, true);
        }

        dealCards(stockPile, -1, false);
        setSelectedPile(cardPool[0]);
    }

    public static final void handleSpideretteKey(int i)
    {
        markReady();
        if (hasSelection())
        {
            Object obj = null;
            if ((i & 4) != 0)
            {
                setTargetPile(findTargetPile(-1, false, true));
                return;
            }
            if ((i & 8) != 0)
            {
                setTargetPile(findTargetPile(1, false, true));
                return;
            }
            CardPile cardpile3;
            if ((i & 0x20000) != 0 && (cardpile3 = findMatchingPile(dragPile, 0)) != null)
            {
                setTargetPile(cardpile3);
                requestReturn(true);
                markAction(false);
                return;
            }
            if ((i & 0x10) != 0)
            {
                if (cursorPile == dragEntity)
                {
                    requestReturn(false);
                    return;
                }
                if (canPlaceAt(dragPile, 0, cursorPile))
                {
                    requestReturn(true);
                    markAction(false);
                    return;
                }
                endDrag();
                return;
            }
        } else
        {
            if ((i & 0x10000) != 0)
            {
                drawFromStock();
                return;
            }
            if (GameMIDletHOYLE.selectedPile == stockPile)
            {
                if ((i & 3) != 0)
                {
                    setSelectedPile(findFirstPile(0, true));
                    return;
                }
                if ((i & 0x10) != 0)
                {
                    drawFromStock();
                    return;
                }
            } else
            {
                if ((i & 0x1000) != 0)
                {
                    CardPile cardpile4;
                    int j1 = findRunBase((cardpile4 = GameMIDletHOYLE.selectedPile));
                    if (cardpile4.selectedStart != j1)
                    {
                        cardpile4.setSelected(j1);
                    }
                    highlightSelected();
                    return;
                }
                if ((i & 1) != 0)
                {
                    CardPile cardpile5;
                    int k1 = findRunBase((cardpile5 = GameMIDletHOYLE.selectedPile));
                    if (cardpile5.selectedStart > k1)
                    {
                        cardpile5.setSelected(k1);
                        return;
                    }
                    if (!cardpile5.moveFocusBack() && stockPile.cardCount != 0)
                    {
                        setSelectedPile(stockPile);
                        return;
                    }
                } else
                if ((i & 2) != 0)
                {
                    CardPile cardpile6;
                    if ((cardpile6 = GameMIDletHOYLE.selectedPile).selectedStart < cardpile6.cardCount - 1)
                    {
                        cardpile6.setSelected(cardpile6.cardCount - 1);
                        return;
                    }
                    if (!cardpile6.moveFocusForward() && stockPile.cardCount != 0)
                    {
                        setSelectedPile(stockPile);
                        return;
                    }
                } else
                {
                    if ((i & 4) != 0)
                    {
                        moveCursorToPile(-1, true);
                        return;
                    }
                    if ((i & 8) != 0)
                    {
                        moveCursorToPile(1, true);
                        return;
                    }
                    if ((i & 0x10) != 0)
                    {
                        highlightSelected();
                    }
                }
            }
        }
    }

    private static void highlightSelected()
    {
        CardPile cardpile = GameMIDletHOYLE.selectedPile;
        for (int i = 0; i < 7; i++)
        {
            CardPile cardpile1;
            (cardpile1 = cardPool[i]).setDragging(cardpile != cardpile1 && !canPlaceAt(cardpile, cardpile.selectedStart, cardpile1));
        }

        replayCurrentPile();
    }

    public static final CardPile findMatchingPile(CardPile cardpile, int i)
    {
        CardPile cardpile1 = null;
        int j = 0;
        for (int k = 0; k < 7; k++)
        {
            CardPile cardpile2 = cardPool[k];
            if ((cardpile1 == null || cardpile1.cardCount == 0 && cardpile2.cardCount > 0) && cardpile != cardpile2 && (cardpile != dragPile || dragEntity != cardpile2) && canPlaceAt(cardpile, i, cardpile2))
            {
                cardpile1 = cardpile2;
            }
        }

        return cardpile1;
    }

    public static final int findRunBase(CardPile cardpile)
    {
        int i;
        for (i = cardpile.cardCount - 1; i > 0 && cardpile.faceUpCount <= i - 1 && rankOf(cardpile.cardAt(i)) == rankOf(cardpile.cardAt(i - 1)) - 1; i--) { }

        return i;
    }

    public static final boolean canPlaceAt(CardPile cardpile, int i, CardPile cardpile1)
    {
        int j;
        if ((j = cardpile.cardAt(i)) == -1)
        {
            return false;
        }
        int k;
        if ((k = cardpile1.peekTop()) != -1 && rankOf(j) != rankOf(k) - 1)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static final void handleSelect()
    {
        applyToAllPiles(false);
        if (dragEntity == stockPile)
        {
            int i = lastPile.pileId + 1;
            if (stockPile.cardCount > 0 && i < 7)
            {
                beginMove(stockPile, stockPile.cardCount - 1, true);
                requestFlip();
                setTargetPile(cardPool[i]);
                requestReturn(true);
                markDragCancelled();
                allowSkip();
                return;
            }
            if (GameMIDletHOYLE.selectedPile == stockPile && stockPile.cardCount == 0)
            {
                setSelectedPile(findFirstPile(0, true));
                resetCounters();
            } else
            {
                GameMIDletHOYLE.selectedPile.selectLast();
            }
        } else
        if (lastPile != null && lastPile.kind == 0 && GameMIDletHOYLE.selectedPile != lastPile)
        {
            setSelectedPile(lastPile);
        }
        CardPile cardpile1;
        if ((cardpile1 = GameMIDletHOYLE.selectedPile).cardCount == 0 && cardpile1.visibleCount == 0)
        {
            moveCursorToPile(1, true);
        } else
        if (cardpile1 != dragEntity)
        {
            if (cardpile1.selectedStart != cardpile1.cardCount - 1 && cardpile1.selectedStart != findRunBase(cardpile1))
            {
                cardpile1.setSelected(cardpile1.cardCount - 1);
            }
        } else
        {
            cardpile1.selectLast();
        }
        for (int j = 0; j < 7; j++)
        {
            CardPile cardpile2;
            if ((cardpile2 = cardPool[j]).cardCount == 13 && cardpile2.faceUpCount == 0)
            {
                // a full King-to-Ace run is removed from the tableau
                boolean flag = true;
                int k = 0;
                do
                {
                    if (k >= 13)
                    {
                        break;
                    }
                    if (rankOf(cardpile2.cardAt(cardpile2.cardCount - 1 - k)) != k)
                    {
                        flag = false;
                        break;
                    }
                    k++;
                } while (true);
                if (flag)
                {
                    addStatValue(0, 13);
                    cardpile2.cardCount = 0;
                    requestMove(false);
                    notifyEvent(0x20008);
                }
            }
            if (cardpile2.isFullyFaceUp())
            {
                cardpile2.startFlash(cardpile2.cardCount - 1);
                requestMove(false);
                resetCounters();
            }
        }

    }

    public static final void checkStalemate()
    {
        boolean flag = true;
        boolean flag1 = stockPile.cardCount == 0;
        for (int i = 0; i < 7; i++)
        {
            CardPile cardpile;
            if ((cardpile = cardPool[i]).cardCount == 0)
            {
                flag1 = false;
                if (cardpile.visibleCount != cardpile.cardCount)
                {
                    flag = false;
                    requestMove(false);
                }
                continue;
            }
            int j = rankOf(cardpile.cardAt(findRunBase(cardpile)));
            int k = rankOf(cardpile.peekTop());
            flag = false;
            for (int l = 0; l < 7; l++)
            {
                CardPile cardpile1;
                if (i != l && (cardpile1 = cardPool[l]).cardCount > 0)
                {
                    int i1 = rankOf(cardpile1.peekTop()) - 1;
                    if (k == i1 || j == i1)
                    {
                        flag1 = false;
                    }
                }
            }

        }

        if (flag)
        {
            finishGame();
        } else
        if (flag1)
        {
            endRound();
        } else
        if (idleCount >= 10 && stockPile.cardCount == 0)
        {
            endRound();
        }
    }

    public static final void drawFromStock()
    {
        if (stockPile.cardCount > 0)
        {
            if (selectedPile != stockPile)
            {
                selectedPile.clearSelection();
            }
            beginMove(stockPile, stockPile.cardCount - 1, true);
            requestFlip();
            setTargetPile(cardPool[0]);
            requestReturn(false);
            markDragCancelled();
            allowSkip();
        }
    }

    public static final void drawHelpGrid()
    {
        int i = GameScreen.screenWidth / 6;
        int j = 0;
        int k = (GameScreen.screenHeight - 41 - 91) / 3;
        for (int l = 0; l < 6; l++)
        {
            createPile(j, i * l, k, i, 91, 3, 3, l);
        }

        for (int i1 = 0; i1 < 5; i1++)
        {
            createPile(j, i / 2 + i1 * i, k + 10, i, 91, 3, 3, i1 + 6);
        }

        createPile(2, GameScreen.centerX - i, k * 2 + 91, i, 41, 4, 20, -1);
        createPile(3, GameScreen.centerX, k * 2 + 91, i, 41, 4, 1, -1);
    }

    public static final void drawDealLayout()
    {
        beginTimed(120);
        for (int i = 0; i < 11; i++)
        {
            dealCards(cardPool[i], 3, true);
        }

        dealCards(stockPile, -1, false);
        setSelectedPile(wastePile);
        beginMove(stockPile, stockPile.cardCount - 1, true);
        setTargetPile(wastePile);
        requestFlip();
        requestReturn(false);
    }

    public static final void handlePairsKey(int i)
    {
        if (remainingSeconds() == 0)
        {
            endTurn();
            return;
        }
        if ((i & 0x10000) != 0)
        {
            handlePileClick(stockPile);
            return;
        }
        switch (selectedPile.kind)
        {
        case 0:
            if ((i & 4) != 0)
            {
                moveLeft(true);
                return;
            }
            if ((i & 8) != 0)
            {
                moveRight(true);
                return;
            }
            if ((i & 2) != 0)
            {
                if (wastePile.cardCount > 0)
                {
                    setCurrentPile(wastePile, true);
                    return;
                }
            } else
            if ((i & 0x10) != 0)
            {
                handlePileClick(selectedPile);
                return;
            }
            break;

        case 2:
            if ((i & 0xc) != 0)
            {
                setCurrentPile(wastePile, true);
                return;
            }
            if ((i & 1) != 0)
            {
                setSelectedPile(cardPool[3]);
                moveLeft(true);
                return;
            }
            if ((i & 0x10) != 0)
            {
                handlePileClick(selectedPile);
                return;
            }
            break;

        case 3:
            if ((i & 0xc) != 0)
            {
                if (stockPile.cardCount > 0)
                {
                    setCurrentPile(stockPile, true);
                    return;
                }
                break;
            }
            if ((i & 1) != 0)
            {
                setSelectedPile(cardPool[2]);
                moveRight(true);
                return;
            }
            if ((i & 0x10) != 0)
            {
                handlePileClick(selectedPile);
            }
            break;

        default:
            break;
        }
    }

    private static void moveLeft(boolean flag)
    {
        int j;
        int i = j = selectedPile.pileId;
        do
        {
            if ((j = (j + 5) % 11) == i)
            {
                break;
            }
            if (isLowestNeighbor(j))
            {
                break;
            }
        } while (true);
        if (j != i)
        {
            setCurrentPile(cardPool[j], flag);
        }
    }

    private static void moveRight(boolean flag)
    {
        int j;
        int i = j = selectedPile.pileId;
        do
        {
            if ((j = (j + 6) % 11) == i)
            {
                break;
            }
            if (isLowestNeighbor(j))
            {
                break;
            }
        } while (true);
        if (j != i)
        {
            setCurrentPile(cardPool[j], flag);
        }
    }

    private static boolean isLowestNeighbor(int i)
    {
        int j = i != 0 ? (i + 5) % 11 : -1;
        int k = i != 5 ? (i + 6) % 11 : -1;
        int l = getPileWeight(i);
        if (getPileWeight(j) < l && getPileWeight(k) < l)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static int getPileWeight(int i)
    {
        if (i == -1)
        {
            return 0;
        }
        CardPile cardpile;
        int j = (cardpile = cardPool[i]).cardCount * 2;
        if (i < 6 && j > 0)
        {
            j--;
        }
        return j;
    }

    private static void handlePileClick(CardPile cardpile)
    {
        markReady();
        if (cardpile.isTargeted())
        {
            cardpile.setDragging(false);
        } else
        {
            CardPile cardpile1 = !wastePile.isTargeted() ? null : wastePile;
            for (int i = 0; i < 11; i++)
            {
                CardPile cardpile2;
                if ((cardpile2 = cardPool[i]).isTargeted())
                {
                    cardpile1 = cardpile2;
                }
            }

            if (cardpile == stockPile)
            {
                if (cardpile.cardCount > 0)
                {
                    if (cardpile1 != null)
                    {
                        cardpile1.setDragging(false);
                    }
                    int l;
                    if ((l = findLightestPile()) != -1)
                    {
                        cardPool[l].addCard(wastePile.removeTop());
                    } else
                    {
                        stockPile.insertCard(0, wastePile.removeTop());
                    }
                    setSelectedPile(stockPile);
                    beginMove(stockPile, stockPile.cardCount - 1, true);
                    requestFlip();
                    setTargetPile(wastePile);
                    requestReturn(true);
                }
            } else
            if (cardpile1 == null)
            {
                cardpile.setDragging(true);
            } else
            if (isRankAdjacent(cardpile.peekTop(), cardpile1.peekTop()))
            {
                cardpile1.setDragging(false);
                if (rankOf(cardpile.peekTop()) == rankOf(cardpile1.peekTop()))
                {
                    incrementStat(9);
                } else
                {
                    incrementStat(8);
                }
                notifyEvent(0x20008);
                cardpile.removeTop();
                cardpile1.removeTop();
                if (selectedPile != wastePile || wastePile.cardCount == 0)
                {
                    moveRight(false);
                }
                if (wastePile.cardCount == 0 && stockPile.cardCount > 0)
                {
                    setSelectedPile(stockPile);
                    beginMove(stockPile, stockPile.cardCount - 1, true);
                    requestFlip();
                    setTargetPile(wastePile);
                    requestReturn(true);
                } else
                {
                    requestMove(true);
                }
            } else
            {
                cardpile1.setDragging(false);
                cardpile.setDragging(true);
            }
        }
        for (int j = 0; j < objectCount; j++)
        {
            CardPile cardpile3;
            (cardpile3 = allPiles[j]).setVisibleCount(cardpile3.cardCount);
        }

    }

    public static final boolean isRankAdjacent(int i, int j)
    {
        if (i == -1 || j == -1)
        {
            return false;
        }
        // King and Ace count as adjacent
        int k;
        if ((k = Math.abs(rankOf(i) - rankOf(j))) > 1 && k != 12)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static final void handleDealPress()
    {
        if (selectedPile == stockPile && stockPile.cardCount == 0)
        {
            setSelectedPile(wastePile);
            resetCounters();
            return;
        }
        selectedPile.selectLast();
    }

    public static final void checkNoMoves()
    {
        boolean flag = true;
        boolean flag1 = stockPile.cardCount == 0;
        for (int i = 0; i < 11; i++)
        {
            CardPile cardpile;
            if ((cardpile = cardPool[i]).cardCount > 0)
            {
                flag = false;
            }
            if (!flag1 || !isLowestNeighbor(i))
            {
                continue;
            }
            for (int j = i + 1; j < 11; j++)
            {
                CardPile cardpile1 = cardPool[j];
                if (isLowestNeighbor(j) && isRankAdjacent(cardpile.peekTop(), cardpile1.peekTop()))
                {
                    flag1 = false;
                }
            }

            if (isRankAdjacent(wastePile.peekTop(), cardpile.peekTop()))
            {
                flag1 = false;
            }
        }

        if (flag)
        {
            incrementStat(11);
            endTurn();
        } else
        if (flag1)
        {
            endTurn();
        }
    }

    public static final void endTurn()
    {
        addStatValue(10, remainingSeconds());
        if (autoMode == 0 || autoMode == 1 && totalValue() >= 10000)
        {
            advanceRound();
            return;
        }
        if (autoMode == 2 && totalValue() >= 15000)
        {
            finishGame();
            return;
        } else
        {
            endRound();
            return;
        }
    }

    public static final int findLightestPile()
    {
        int i = 0x7fffffff;
        int j = -1;
        for (int k = 0; k < 11; k++)
        {
            int l;
            if ((l = getPileWeight(k)) < i)
            {
                j = k;
                i = l;
            }
        }

        if (i < 5)
        {
            return j;
        } else
        {
            return -1;
        }
    }

    public static final void drawGameLayout()
    {
        int i = GameScreen.screenWidth / 7;
        int j = 0;
        int k = GameScreen.screenHeight - 15 - 44;
        for (int l = 0; l < 7; l++)
        {
            createPile(j, i * l + 1, 44, i, k, 1, 19, l);
        }

        createPile(2, 1, 3, i, 44, 4, 24, -1);
        createPile(3, i + 1, 3, i, 44, 4, 24, -1);
        for (int i1 = 0; i1 < 4; i1++)
        {
            createPile(1, i * (3 + i1) + 1, 3, i, 44, 0, 13, -1);
        }

        resizeBoard(7, 2);
        setTile(0, stockPile);
        setTile(1, wastePile);
        copyTiles(3, foundationPiles, 4);
        copyTiles(7, cardPool, 7);
    }

    public static final void drawPlayfield()
    {
        if (hasOption(1))
        {
            beginPlay();
        }
        for (int i = 0; i < 7; i++)
        {
            if (i > 0)
            {
                dealCards(cardPool[i], i, false);
            }
            dealCards(cardPool[i], 1, true);
        }

        dealCards(stockPile, -1, false);
        setSelectedPile(stockPile);
        if (hasOption(16))
        {
            incrementStat(5);
        }
    }

    public static final void handleKlondikeKey(int i)
    {
        markReady();
        if (hasSelection())
        {
            Object obj = null;
            CardPile cardpile3;
            if ((i & 0x20000) != 0 && (cardpile3 = findDropTarget(dragPile, 0)) != null)
            {
                onSelectionChanged(cardpile3);
                setTargetPile(cardpile3);
                requestReturn(true);
                refreshCommands();
                return;
            }
            if ((i & 0x10) != 0)
            {
                if (cursorPile == dragEntity)
                {
                    requestReturn(false);
                    return;
                }
                if (canStackOn(dragPile, 0, cursorPile))
                {
                    onSelectionChanged(cursorPile);
                    requestReturn(true);
                    refreshCommands();
                    return;
                }
                endDrag();
                return;
            }
            hoverPiece(i);
            return;
        }
        if ((i & 0x10000) != 0)
        {
            drawKlondikeStock();
            return;
        }
        if ((i & 0x20) != 0)
        {
            CardPile cardpile4;
            if ((cardpile4 = GameMIDletHOYLE.selectedPile) != stockPile && cardpile4.kind != 1)
            {
                CardPile cardpile5 = null;
                for (int j = 0; j < 4; j++)
                {
                    CardPile cardpile6 = foundationPiles[j];
                    if (canStackOn(cardpile4, cardpile4.cardCount - 1, cardpile6))
                    {
                        cardpile5 = cardpile6;
                        break;
                    }
                }

                if (cardpile5 != null)
                {
                    cardpile4.setSelected(cardpile4.cardCount - 1);
                    replayCurrentPile();
                    onSelectionChanged(cardpile5);
                    setTargetPile(cardpile5);
                    requestReturn(true);
                    refreshCommands();
                }
                return;
            }
        } else
        {
            if ((i & 0x10) != 0)
            {
                switch (GameMIDletHOYLE.selectedPile.kind)
                {
                case 0:
                case 1:
                case 3:
                    updateHighlights();
                    break;

                case 2:
                    drawKlondikeStock();
                    break;

                default:
                    break;
                }
                return;
            }
            if ((i & 0x1000) != 0 && GameMIDletHOYLE.selectedPile.kind == 0)
            {
                CardPile cardpile7;
                int k = findRunStart((cardpile7 = GameMIDletHOYLE.selectedPile));
                if (cardpile7.selectedStart != k)
                {
                    cardpile7.setSelected(k);
                }
                updateHighlights();
                return;
            }
            if (GameMIDletHOYLE.selectedPile.kind == 0 && (i & 1) != 0)
            {
                CardPile cardpile8;
                int i1 = findRunStart((cardpile8 = GameMIDletHOYLE.selectedPile));
                if (cardpile8.selectedStart > i1)
                {
                    cardpile8.setSelected(cardpile8.selectedStart - 1);
                    return;
                }
                if (!cardpile8.moveFocusBack())
                {
                    revealPiece(1);
                    return;
                }
            } else
            if (GameMIDletHOYLE.selectedPile.kind == 0 && (i & 2) != 0)
            {
                CardPile cardpile9;
                if ((cardpile9 = GameMIDletHOYLE.selectedPile).selectedStart < cardpile9.cardCount - 1)
                {
                    cardpile9.setSelected(cardpile9.selectedStart + 1);
                    return;
                }
                if (!cardpile9.moveFocusForward())
                {
                    revealPiece(2);
                    return;
                }
            } else
            {
                revealPiece(i);
            }
        }
    }



	public static boolean started;
	public static int gameState;
	public static boolean repaintNeeded;
	public static int gameMode = 1;
	public static int menuIndex;
	public static int screenState;
	public static int[] stats;
	public static int[] bestStats;


	public static int score;
	public static int menuSelection;
	public static String inputText;


	public static long lastFrameTime;
	public static int elapsedTime;
	public static int moveCount;
	public static int dealTarget;
	public static int dealStep;





	/**
	 * Returns true if the waste may be turned back into the stock.
	 */
	private static boolean hasMoveAvailable() {
		if (stockPile.cardCount > 0 || wastePile.cardCount > 0) {
			if (hasOption(8) || (hasOption(4) && actionCount == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws cards from the stock pile.
	 */
	private static void drawKlondikeStock() {
		if (selectedPile != stockPile) {
			setSelectedPile(stockPile);
		}
		if (stockPile.cardCount != 0) {
			int numCards;
			if (hasOption(2))
				numCards = 3;
			else
				numCards = 1;
			int dealScroll = Math.max(0, stockPile.cardCount - numCards);
			beginMove(stockPile, dealScroll, true);
			requestFlip();
			setTargetPile(wastePile);
			requestReturn(true);

			setDragCount(Math.min(numCards, stockPile.cardCount));
			if (dealScroll == 0) {
				stockPile.flipped = hasMoveAvailable();
				stockPile.setOutlined(true);
			}
		} else if (hasMoveAvailable()) {
			beginMove(wastePile, 0, true);
			requestFlip();
			setTargetPile(stockPile);
			requestReturn(true);

			actionCount++;
			if (autoPlay2) {
				resetCounters();
			} else {
				endRound();
			}
		}
	}

	/**
	 * Updates highlight state for current selection.
	 */
	private static void updateHighlights() {
		CardPile selectedPile2 = selectedPile;
		stockPile.setDragging(true);
		if (selectedPile2 != wastePile)
			wastePile.setDragging(true);
		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			currentPile.setDragging(selectedPile2 != currentPile
					&& !canStackOn(selectedPile2, selectedPile2.selectedStart, currentPile));
		}
		for (int i = 0; i < 4; i++) {
			CardPile currentPile = foundationPiles[i];
			currentPile.setDragging(selectedPile2 != currentPile
					&& !canStackOn(selectedPile2, selectedPile2.selectedStart, currentPile));
		}
		replayCurrentPile();
	}

	/**
	 * Finds the start index of a movable run in the pile.
	 */
	public static final int findRunStart(CardPile pile) {
		int i;
		for (i = pile.cardCount - 1; i > 0 && pile.faceUpCount <= i - 1
				&& rankOf(pile.cardAt(i)) == rankOf(pile.cardAt(i - 1)) - 1; i--) {
		}
		return i;
	}

	/**
	 * Finds the best drop target for the given run.
	 */
	public static final CardPile findDropTarget(CardPile dragSource, int runStart) {
		CardPile dropTarget = null;
		for (int i = 0; i < 4; i++) {
			CardPile foundationPile = foundationPiles[i];
			if (canStackOn(dragSource, runStart, foundationPile)) {
				dropTarget = foundationPile;
				break;
			}
		}
		if (dropTarget == null) {
			for (int i = 0; i < 7; i++) {
				CardPile pile = cardPool[i];
				if (dropTarget == null && dragSource != pile
						&& (dragSource != dragPile || dragEntity != pile)
						&& canStackOn(dragSource, runStart, pile)) {
					dropTarget = pile;
				}
			}
		}
		return dropTarget;
	}

	/**
	 * Returns true if the run of srcPile starting at runStart can be placed on dstPile.
	 */
	public static final boolean canStackOn(CardPile srcPile, int runStart, CardPile dstPile) {
		boolean canStack;
		int startCmdDeal;
		if ((startCmdDeal = srcPile.cardAt(runStart)) == -1) {
			return false;
		}
		int topCmdDraw = dstPile.peekTop();
		if (dstPile.kind == 1) {
			if (runStart == srcPile.cardCount - 1) {
				if (dstPile.cardCount == 0) {
					canStack = rankOf(startCmdDeal) == 0;
				} else {
					canStack = (srcPile.cardCount - runStart) == 1
							&& rankOf(startCmdDeal) == rankOf(topCmdDraw) + 1
							&& suitOf(startCmdDeal) == suitOf(topCmdDraw);
				}
			} else {
				canStack = false;
			}
		} else if ((rankOf(startCmdDeal) == 12 && topCmdDraw == -1)
				|| (rankOf(startCmdDeal) == rankOf(topCmdDraw) - 1
						&& !sameColor(suitOf(startCmdDeal), suitOf(topCmdDraw)))) {
			canStack = true;
		} else {
			canStack = false;
		}
		return canStack;
	}

	/**
	 * Refreshes the stock state and the selection after a move.
	 */
	public static final void updateState() {
		stockPile.flipped = hasMoveAvailable();
		stockPile.setOutlined(stockPile.cardCount == 0);

		applyToAllPiles(false);
		CardPile selectedPile2 = selectedPile;
		if (lastPile != null && (lastPile.kind == 0 || lastPile.kind == 1) && selectedPile2 != lastPile
				&& autoMoveOk) {
			setSelectedPile(lastPile);
			selectedPile2 = lastPile;
		}
		if (selectedPile2.cardCount == 0) {
			if (selectedPile2 == stockPile && !hasMoveAvailable())
				setSelectedPile(wastePile);
			if (selectedPile2 == wastePile)
				if (stockPile.cardCount <= 0 && !hasMoveAvailable()) {
					setSelectedPile(findFirstPile(0, true));
				} else {
					setSelectedPile(stockPile);
				}
			else
				moveCursorToPile(1, true);
		} else
			selectedPile2.selectLast();

		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			if (currentPile.isFullyFaceUp()) {
				currentPile.startFlash(currentPile.cardCount - 1);
				requestMove(false);
				idleCount = 0;
			}
		}
	}

	/**
	 * Updates the stat for a card moved onto or off a foundation.
	 */
	public static final void onSelectionChanged(CardPile dstPile) {
		boolean dstIsFoundation = dstPile.kind == 1;
		boolean srcIsFoundation = dragEntity.kind == 1;
		if (dstIsFoundation && !srcIsFoundation) {
			incrementStat(0);
		} else if (srcIsFoundation && !dstIsFoundation) {
			addStatValue(0, -1);
		}
	}

	/**
	 * Checks for auto-finish, win and stuck conditions.
	 */
	public static final void checkAutoFinish() {
		boolean canFinish = stockPile.cardCount == 0 && wastePile.cardCount == 0;
		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			if (currentPile.faceUpCount > 0) {
				canFinish = false;
			}
		}
		if (winAnyway) {
			canFinish = true;
		}
		if (canFinish && vibrateOn) {
			autoPlayActive = true;
			for (int i = 0; i < 7; i++) {
				CardPile currentPile = cardPool[i];
				if (currentPile.cardCount > 0) {
					CardPile dstPile = findDropTarget(currentPile, currentPile.cardCount - 1);
					if (dstPile != null && dstPile.kind == 1) {
						beginMove(currentPile, currentPile.cardCount - 1, false);
						setTargetPile(dstPile);
						requestReturn(false);
						markDragCancelled();
						allowSkip();
						onSelectionChanged(dstPile);
						break;
					}
				}
			}
			scoreItems[0] = 52;
		}
		boolean autoPausePlay = stockPile.cardCount == 0 && !hasMoveAvailable();
		if (autoPausePlay) {
			autoPausePlay = findDropTarget(wastePile, wastePile.cardCount - 1) == null;
		}

		canFinish = true;
		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			if (currentPile.cardCount > 0) {
				int runStart = findRunStart(currentPile);
				canFinish = false;
				for (int j = runStart; j < currentPile.cardCount; j++) {
					if (findDropTarget(currentPile, j) != null) {
						autoPausePlay = false;
					}
				}
			}
		}
		if (winAnyway) {
			canFinish = true;
		}
		if (canFinish) {
			if (hasOption(16)) {
				incrementStat(6);
			}
			finishGame();
		} else if (autoPausePlay) {
			restartGame();
		} else {
			if (idleCount >= 10 && stockPile.cardCount == 0 && !hasMoveAvailable()) {
				endRound();
			}
		}
	}

	/**
	 * Records the last move, flagging moves that involve a non-tableau pile.
	 */
	public static final void refreshCommands() {
		markAction(dragEntity.kind != 0 || lastPile.kind != 0);
	}

	/**
	 * Returns true if a pile can be selected as a drag origin.
	 */
	public static final boolean isMovable(CardPile pile) {
		if (hasSelection()) {
			switch (pile.kind) {
				case 0:
				case 1:
					return !pile.isTargeted();
			}
		} else {
			switch (pile.kind) {
				case 0:
				case 1:
				case 3:
					return pile.cardCount > 0;
				case 2:
					return pile.cardCount > 0 || hasMoveAvailable();
			}
		}
		return false;
	}

	/**
	 * Initializes all card pile positions and characteristics.
	 */
	public static final void layoutPiles() {
		int colWidth = GameScreen.screenWidth / 7;
		int topMargin = 10;
		int pileHeight = 41;
		int leftMargin = (GameScreen.screenWidth - colWidth * 7) / 2;
		int midGap = leftMargin + 27 + 10;
		int rightWidth = GameScreen.screenWidth - midGap;
		for (int i = 0; i < 7; i++) {
			createPile(0, leftMargin + colWidth * i, 61, colWidth, 81, 1, 5, i);
		}
		createPile(2, leftMargin, topMargin, 27, pileHeight, 4, 17, -1);
		createPile(3, midGap, topMargin, rightWidth, pileHeight, 2, 52, -1);
	}

	/**
	 * Deals the cards into the piles.
	 */
	public static final void redrawAll() {
		if (hasOption(32))
			beginPlay();
		for (int i = 0; i < 7; i++) {
			dealCards(cardPool[i], 5, true);
		}
		dealCards(stockPile, -1, hasOption(64));
		setSelectedPile(stockPile);
		wastePile.scrollLimit = 0;
		wastePile.scrollStep = animDuration;
		requestMove(false);
	}

	/**
	 * Handles key input.
	 */
	public static final void handleGolfKey(int keyMask) {
		markReady();
		if ((keyMask & 65536) != 0) {
			flipStockToWaste();
		} else if (selectedPile == stockPile) {
			if ((keyMask & 2) != 0) {
				CardPile dstPile = findFirstPile(0, true);
				if (dstPile != null)
					setSelectedPile(dstPile);
			} else if ((keyMask & 16) != 0) {
				flipStockToWaste();
			}
		} else {
			if ((keyMask & 4) != 0) {
				moveCursorToPile(-1, true);
			} else if ((keyMask & 8) != 0) {
				moveCursorToPile(1, true);
			} else if ((keyMask & 1) != 0) {
				if (stockPile.cardCount > 0) {
					setSelectedPile(stockPile);
				}
			} else if ((keyMask & 16) != 0 && canMoveTo(selectedPile, wastePile)) {
				incrementStat(0);
				replayCurrentPile();
				setTargetPile(wastePile);
				requestReturn(true);
			}
		}
	}

	/**
	 * Moves the top stock card to the waste.
	 */
	public static final void flipStockToWaste() {
		if (stockPile.cardCount > 0) {
			beginMove(stockPile, stockPile.cardCount - 1, true);
			if (!hasOption(64))
				requestFlip();
			setTargetPile(wastePile);
			requestReturn(true);
		}
	}

	/**
	 * Returns true if the top card of fromTable can be played on the top card of toTable.
	 */
	public static final boolean canMoveTo(CardPile fromTable, CardPile toTable) {
		int fromRank = fromTable.peekTop();
		int toRank = toTable.peekTop();
		if (fromRank == -1)
			return false;
		if (toRank == -1)
			return true;
		int fromNumber = rankOf(fromRank);
		int toNumber = rankOf(toRank);
		int fromSuit = 0;
		int toSuit = 0;
		boolean canDrop = Math.abs(toNumber - fromNumber) == 1;
		if (!hasOption(128)) {
			canDrop &= toNumber != 12;
		}
		return canDrop;
	}

	/**
	 * Marks the tableau tops that can go onto the waste and updates the selection.
	 */
	public static final void autoCollectCards() {
		CardPile topmostTable, wasteTopCopy;

		for (int i = 0; i < 7; i++) {
			topmostTable = cardPool[i];
			wasteTopCopy = wastePile;
			if (canMoveTo(topmostTable, wasteTopCopy)) {
				topmostTable.setDropIndex(topmostTable.cardCount - 1);
			} else {
				topmostTable.setDragging(true);
			}
		}
		CardPile selectedPile3;
		if ((selectedPile3 = selectedPile).cardCount == 0 || selectedPile3.isTargeted()) {
			if (selectedPile.kind == 0) {
				moveCursorToPile(1, true);
				CardPile selectedPile4;
				if ((selectedPile4 = selectedPile).cardCount == 0 || selectedPile4.isTargeted()) {
					setSelectedPile(stockPile);
				}
				return;
			}
			CardPile firstPile = findFirstPile(0, true);
			if (firstPile != null) {
				setSelectedPile(firstPile);
				return;
			}
		} else {
			selectedPile3.selectLast();
		}
	}

	/**
	 * Checks for game end conditions.
	 */
	public static final void updateHintStatus() {
		boolean complete = true;
		boolean hasMoves = stockPile.cardCount == 0;
		for (int i = 0; i < 7; i++) {
			CardPile table = cardPool[i];
			if (table.cardCount > 0) {
				complete = false;
				if (canMoveTo(table, wastePile)) {
					hasMoves = false;
				}
			}
		}
		if (winAnyway) {
			complete = true;
		}
		if (complete) {
			finishGame();
		} else if (hasMoves) {
			restartGame();
		}
	}

	/**
	 * Builds the card back images for each back style.
	 */
	private static void loadCardImages() {

		byte[] paletteData = getBytes(5, 3);
		unloadResource(5, 3);

		byte[][] backData = new byte['\013'][];
		for (int i = 0; i < 11; i++) {
			byte[] imageBytes;
			char backType = ("\004\005\006\007\b\t\n\013\f\r\r").charAt(i);
			if (backData[i] == null) {
				imageBytes = getBytes(1, backType);
				unloadResource(1, backType);
				blankImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
				buildFrame(imageBytes, 26, 40, 3);
				emptyCardImages[i] = createImage(true);
				backData[i] = getPalette();
				setPalette(paletteData);
				emptySlotImages[i] = createImage(false);
				for (int j = i + 1; j < 11; j++) {
					if (backType == ("\004\005\006\007\b\t\n\013\f\r\r").charAt(j)) {
						blankImages[j] = blankImages[i];
						backData[j] = backData[i];
						emptyCardImages[j] = emptyCardImages[i];
						emptySlotImages[j] = emptySlotImages[i];
					}
				}
			}
		}
		byte[] buttonData = getBytes(1, 31);
		unloadResource(1, 31);
		loadImage(buttonData);
		for (int i = 0; i < 11; i++) {
			setPalette(backData[i]);
			compactBackImages[i] = createImage(i < 10);
		}
	}

	/**
	 * Builds the card face, corner and rank images.
	 */
	private static void loadFrameImages() {
		byte[] frameImgData = getBytes(1, 25);
		byte[] panelData;
		panelData = getBytes(1, 3);
		byte[] light = getBytes(1, 2);
		unloadResource(1, 25);
		unloadResource(1, 3);
		unloadResource(1, 2);
		cardFrame = Image.createImage(panelData, 0, panelData.length);
		cardFrameAlt = Image.createImage(light, 0, light.length);

		buildFrame(frameImgData, 27, 41, 3);
		byte[] cardFirstRow = getImageBytes(false);
		byte[] paletteData = getBytes(5, 2);

		byte[] rawImg = new byte[frameImgData.length];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(frameImgData, 0, rawImg, 0, frameImgData.length);
			loadImage(rawImg);
			patchCardCorners(panelData, light, 27, 41, i);
			cardFrontImages[i] = createImage(false);
		}

		rawImg = new byte[cardFirstRow.length];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(cardFirstRow, 0, rawImg, 0, cardFirstRow.length);
			loadImage(rawImg);
			patchCardCorners(panelData, light, 24, 38, i);
			cardFaceImages[i] = createImage(true);
			setPalette(paletteData);
			highlightImages[i] = createImage(false);
		}

		byte[] imageBtnData = getBytes(1, 30);
		unloadResource(1, 30);
		loadImage(imageBtnData);

		rankImage = createImage(true);
		setPalette(paletteData);
		rankImageAlt = createImage(false);

		rankImage.getWidth();
		rowHeight = rankImage.getHeight() / 13;

		byte[] iconA = getBytes(1, 32);
		byte[] iconB = getBytes(5, 1);
		unloadResource(1, 32);
		unloadResource(5, 1);
		backIcon = Image.createImage(iconA, 0, iconA.length);

		loadImage(iconA);
		setPalette(iconB);
		backIconAlt = createImage(false);
	}

	/**
	 * Builds the image sets for each palette from resources.
	 */
	private static void loadSuitImages() {
		byte[] paletteData = getBytes(5, 7);
		byte[] iconImgData = getBytes(1, 28);
		byte[] imageLogoData = getBytes(1, 27);
		unloadResource(5, 7);
		unloadResource(1, 27);
		unloadResource(1, 28);
		for (int i = 0; i < 11; i++) {
			loadImage(getBytes(1, ("\016\017\020\021\022\023\024\025\026\027\030").charAt(i)));
			rankData[i] = getPalette();
			themeImages[i] = createImage(true);
			setPalette(paletteData);
			themeImagesAlt[i] = createImage(false);
			unloadResource(1, ("\016\017\020\021\022\023\024\025\026\027\030").charAt(i));
		}
		loadImage(iconImgData);
		for (int i = 0; i < 11; i++) {
			setPalette(rankData[i]);
			iconImages[i] = createImage(true);
		}
		setPalette(paletteData);
		iconImageAlt = createImage(false);
		loadImage(imageLogoData);
		for (int i = 0; i < 11; i++) {
			setPalette(rankData[i]);
			emblemImages[i] = createImage(true);
		}
		setPalette(paletteData);
		heartImage = createImage(false);
	}

	/**
	 * Loads fonts from resources.
	 */
	public static final void loadButtons() {
		byte[] fontData = getBytes(1, 33);
		loadImage(fontData);
		buttonC = new BitmapFont(createImage(true), getBytes(7, 1));
		setPalette(getBytes(5, 4));
		buttonD = new BitmapFont(createImage(true), getBytes(7, 1));
		setPalette(getBytes(5, 5));
		buttonE = new BitmapFont(createImage(false), getBytes(7, 1));

		unloadResource(7, 1);
		unloadResource(1, 33);
		unloadResource(5, 4);

		fontData = getBytes(1, 34);
		loadImage(fontData);
		buttonA = new BitmapFont(createImage(true), getBytes(7, 2));
		setPalette(getBytes(5, 6));
		buttonB = new BitmapFont(createImage(false), getBytes(7, 2));

		unloadResource(7, 2);
		unloadResource(1, 34);
		unloadResource(5, 6);
	}

	/**
	 * Loads the logo image and its recolored copy.
	 */
	public static final void loadLogo() {
		byte[] img = getBytes(1, 26);
		byte[] pal = getBytes(5, 8);
		logoImage = Image.createImage(img, 0, img.length);
		loadImage(img);
		setPalette(pal);
		logoImageAlt = createImage(false);
	}

	/**
	 * Loads all game images from resources.
	 */
	public static final void loadAllImages() {
		loadCardImages();
		loadFrameImages();
		loadSuitImages();
		rankData = null;
		loadButtons();
		loadLogo();
		cursorImage = getImage(29, 0);
		cursorWidth = cursorImage.getWidth() / 4;
		cursorHeight = cursorImage.getHeight();
	}

	/**
	 * Corner-justifies image data into a given buffer.
	 */
	public static final void buildFrame(byte[] pixels, int w, int h, int border) {
		int w2 = w - border;
		int h2 = h - border;
		resizeImage(w2, h2, pixels, 0, pixels.length);
		drawImage(0, 0, pixels, 0, 0, w2 / 2, h2 / 2);
		drawImage(w2 / 2, 0, pixels, w - w2 + w2 / 2, 0, w2 - w2 / 2, h2 / 2);
		drawImage(0, h2 / 2, pixels, 0, h - h2 + h2 / 2, w2 / 2, h2 - h2 / 2);
		drawImage(w2 / 2, h2 / 2, pixels, w - w2 + w2 / 2, h - h2 + h2 / 2, w2 - w2 / 2, h2 - h2 / 2);
	}

	/**
	 * Draws four corners of an image onto graphics at a given location.
	 */
	public static final void drawCornerImages(Graphics g, Image pic, int border, int x, int y) {
		int w = pic.getWidth();
		int h = pic.getHeight();
		int w2 = w - border;
		int h2 = h - border;
		for (int i = 0; i < 4; i++) {
			boolean x2 = i % 2 != 0;
			boolean y2 = i / 2 != 0;
			GameScreen.drawClippedImage(g, pic, x + (x2 ? w2 / 2 : 0) , y + (y2 ? h2 / 2 : 0),
					x2 ? w - w2 + w2 / 2 : 0, y2 ? h - h2 + h2 / 2 : 0, x2 ? w2 / 2 : w2 - w2 / 2,
					y2 ? h2 / 2 : h2 - h2 / 2);
		}
	}

	/**
	 * Copies the suit symbols into the card corners.
	 */
	public static final void patchCardCorners(byte[] pixels, byte[] pixels2, int w, int h, int i) {
		drawImage(2, (h - 3 - 8) / 2, pixels, 7 * i, 0, 7, 8);
		drawImage(w - 2 - 2 - 7, 2, pixels, 7 * i, 0, 7, 8);
		drawImage(w - 2 - 2 - 12, h - 3 - 2 - 13, pixels2, 12 * i, 0, 12, 13);
	}

	/**
	 * Draws corners of a card.
	 */
	public static final void drawCardCorners(Graphics g, int border, int x, int y, int suit) {
		int w = 27 - border;
		int h = 41 - border;
		GameScreen.drawFrame(cardFrame, x + 2, y + (h - 3 - 8) / 2, suit, 4, false, 0, g);
		GameScreen.drawFrame(cardFrame, x + w - 2 - 2 - 7, y + 2, suit, 4, false, 0, g);
		GameScreen.drawFrame(cardFrameAlt, x + w - 2 - 2 - 12, y + h - 3 - 2 - 13, suit, 4, false, 0, g);
	}

	/**
	 * Marks the area of a card for repainting.
	 */
	public static final void fillCardArea(boolean small, int border, int x, int y) {
		int w = 27 - border;
		int h = 41 - border;
		addDirtyRect(x, y, w + 3, h + 3);
	}

	/**
	 * Draws a card onto the screen from a small or full card view.
	 */
	public static final void drawCard(Graphics g, int suitAndRank, int size, boolean flipped, boolean draggedOrSelected, int x, int y,
			int w, int h) {
		int left;
		Image img;
		int suit = suitOf(suitAndRank);
		boolean empty = suitAndRank == -1;
		if (draggedOrSelected) {
			int inset = (3 - size) / 2;
			x = x + inset;
			y = y + inset;
			size = 3;
			flipped = false;
		}

		if (flipped) {
			if (!empty) {
				img = isRedSuit(suit) ? backIcon
						: backIconAlt;
				x = x + (27 - img.getWidth()) / 2;
			} else {
				img = compactBackImages[backStyle];
				x = x + (26 - img.getWidth()) / 2;
			}
		} else if (size == 3) {
			if (!empty) {
				if (draggedOrSelected) {
					img = highlightImages[suit];
				} else {
					img = cardFaceImages[suit];
				}
			} else {
				if (draggedOrSelected) {
					img = emptySlotImages[backStyle];
				} else {
					img = emptyCardImages[backStyle];
				}
			}
		} else {
			img = !empty ? cardFrontImages[suit] : blankImages[backStyle];
			if (size == 0) {
				addDirtyRect(x, y - 1, img.getWidth(), img.getHeight() + 2);
			}
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		left = Math.max(clipX, x);
		int top = Math.max(clipY, y);
		int width2 = Math.min(clipX + width, x + (w > 0 ? w : 27 - size)) - left;
		int height2 = Math.min(clipY + height, y + (h > 0 ? h : 41 - size)) - top;
		if (width2 > 0 && height2 > 0) {
			g.setClip(left, top, width2, height2);
			if (size == 0 || size == 3) {
				g.drawImage(img, x, y, 20);
			} else {
				drawCornerImages(g, img, size, x, y);
				if (!empty)
					drawCardCorners(g, size, x, y, suit);
			}
			if (!empty && !flipped) {
				int rank = rankOf(suitAndRank);
				GameScreen.drawFrame(draggedOrSelected ? rankImageAlt : rankImage, x + 2, y + 2, rank, 13, true,
						20, g);
			}
			g.setClip(clipX, clipY, width, height);
		}
	}

	/**
	 * Draws a pulsing cursor at the given location.
	 */
	public static final void drawCursor(Graphics g, int x, int y) {
		int x2 = x + (1 - cursorWidth) - Math.abs((animFrame - animStart) % 6 - 3);
		int y2 = y - cursorHeight / 2;
		GameScreen.drawFrame(cursorImage, x2, y2, animFrame % 4, 4, false, 0, g);
		addDirtyRect(x2, y2, cursorImage.getWidth() / 4, cursorImage.getHeight());
	}

	/**
	 * Loads all global MIDlet strings and splits the comma-separated rank labels.
	 */
	public static final void loadStrings(DataInputStream translationData) throws Exception {
		strings = new String[translationData.readInt()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = translationData.readUTF();
		}
		int i = 0;
		String stringC = strings[143];
		for (int j = 0; j < 13; j++) {
			int command = stringC.indexOf(',', i);
			if (command == -1) {
				command = stringC.length();
			}
			rankLabels[j] = stringC.substring(i, command);
			i = command + 1;
		}
		strings[143] = null;
	}

	/**
	 * Fetches a loaded string label.
	 */
	public static final String getString(int n) {
		if (strings[n] == null) {
			return "";
		}
		return strings[n];
	}


    public static boolean initialized;
    public static String menuText;
    public static Command cancelCommand;
    public static int selectedGame = 1;
    public static int gameIndex;
    public static int[] settings;
    public static int[] statistics;
    public static int[] layoutX;
    public static int[] layoutY;
    public static int boardLeft;
    public static int boardTop;
    public static int cardHeight;
    public static int cardSpacing;
    public static int cardOverlap;
    public static String hintText;
    public static Object lock;
    public static boolean repaintPending;
    public static boolean fullRepaint;
    public static int pileCount;
    // Dirty rectangles collected for the next repaint
    public static int maxDirtyRects;
    public static int dirtyAreaWidth;
    public static int dirtyAreaHeight;
    public static int dirtyCount;
    public static int[] dirtyLeft;
    public static int[] dirtyTop;
    public static int[] dirtyRight;
    public static int[] dirtyBottom;
    // Dirty rectangles taken over for the current repaint
    public static int paintCount;
    public static int[] paintLeft;
    public static int[] paintTop;
    public static int[] paintRight;
    public static int[] paintBottom;

    public static final void layoutSequence() {
        int columnWidth = GameScreen.screenWidth / 6;
        int tableauHeight;
        int rowHeight = (tableauHeight = GameScreen.screenHeight - 15) / 4;
        for (int i = 0; i < 4; i++) {
            createPile(0, columnWidth * i, 0, columnWidth, tableauHeight, 1, 13, i);
        }
        for (int i = 0; i < 8; i++) {
            createPile(1, columnWidth * (4 + i % 2), rowHeight * (i / 2), columnWidth, rowHeight, 0, 52, -1);
        }
    }

    public static final void dealSequence() {
        if (hasOption(131072)) {
            beginPlay();
        }
        for (int i = 0; i < 4; i++) {
            dealCards(cardPool[i], 13, true);
        }
        setSelectedPile(cardPool[0]);
    }

    public static final void handleSequenceKey(int keys) {
        markReady();
        if (hasSelection()) {
            if ((keys & 1) != 0) {
                if (cursorPile.kind == 1) {
                    setTargetPile(findTargetPile(-2, false, true));
                    return;
                }
            } else if ((keys & 2) != 0) {
                if (cursorPile.kind == 1) {
                    setTargetPile(findTargetPile(2, false, true));
                    return;
                }
            } else if ((keys & 4) != 0) {
                if (cursorPile.kind != 0) {
                    CardPile pile;
                    if ((pile = findTargetPile(-1, false, false)) != null) {
                        setTargetPile(pile);
                        return;
                    }
                    endDrag();
                    return;
                }
                CardPile pile;
                if ((pile = findLastPile(1, false)) != null) {
                    setTargetPile(pile);
                    return;
                }
            } else if ((keys & 8) != 0) {
                if (cursorPile.kind != 0) {
                    CardPile pile;
                    if ((pile = findTargetPile(1, false, false)) != null) {
                        setTargetPile(pile);
                        return;
                    }
                    endDrag();
                    return;
                }
                CardPile pile;
                if ((pile = findFirstPile(1, false)) != null) {
                    setTargetPile(pile);
                    return;
                }
            } else {
                if ((keys & 0x20000) != 0 && cursorPile.kind == 0) {
                    autoPlaySequence();
                    return;
                }
                if ((keys & 0x10) != 0) {
                    if (cursorPile.kind == 0) {
                        requestReturn(false);
                        return;
                    }
                    if (canPlayOn(dragPile, cursorPile)) {
                        playCard(dragPile, cursorPile);
                        return;
                    }
                    endDrag();
                    return;
                }
            }
        } else {
            if ((keys & 4) != 0) {
                moveCursorToPile(-1, true);
                return;
            }
            if ((keys & 8) != 0) {
                moveCursorToPile(1, true);
                return;
            }
            if ((keys & 0x20020) != 0) {
                autoPlaySequence();
                return;
            }
            if ((keys & 0x10) != 0) {
                CardPile selected = GameMIDletHOYLE.selectedPile;
                for (int i = 0; i < 8; i++) {
                    CardPile pile;
                    (pile = foundationPiles[i]).setDragging(!canPlayOn(selected, pile));
                }
                replayCurrentPile();
            }
        }
    }

    private static void autoPlaySequence() {
        CardPile source = hasSelection() ? dragPile : selectedPile;
        CardPile target = null;
        for (int i = 0; i < 8; i++) {
            CardPile pile;
            if ((pile = foundationPiles[i]).cardCount > 0 && canPlayOn(source, pile)) {
                target = pile;
                break;
            }
        }
        if (target == null) {
            for (int i = 0; i < 8; i++) {
                CardPile pile = foundationPiles[i];
                if (canPlayOn(source, pile)) {
                    target = pile;
                    break;
                }
            }
        }
        if (target != null) {
            playCard(source, target);
            return;
        }
        requestReturn(false);
    }

    public static final boolean canPlayOn(CardPile source, CardPile target) {
        boolean allowed = true;
        int sourceCard = source.peekTop();
        int targetCard;
        int distance;
        // Ranks must be adjacent (King and Ace wrap around)
        if ((targetCard = target.peekTop()) != -1 && ((distance = Math.abs(rankOf(targetCard) - rankOf(sourceCard))) != 1 && distance != 12 || hasOption(262144) && sameColor(suitOf(sourceCard), suitOf(targetCard)))) {
            allowed = false;
        }
        return allowed;
    }

    public static final void playCard(CardPile source, CardPile target) {
        incrementStat(0);
        if (!hasSelection()) {
            beginMove(source, source.cardCount - 1, true);
        }
        if (cursorPile != target) {
            setTargetPile(target);
        }
        requestReturn(true);
    }

    public static final void refreshSequenceSelection() {
        applyToAllPiles(false);
        CardPile selected;
        if ((selected = GameMIDletHOYLE.selectedPile).cardCount == 0) {
            moveCursorToPile(1, true);
            return;
        }
        selected.selectLast();
    }

    public static final void checkSequenceEnd() {
        int cleared = 1;
        int stuck = 1;
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            if ((pile = cardPool[i]).cardCount > 0) {
                cleared = 0;
                for (int j = 0; j < 8; j++) {
                    if (canPlayOn(pile, foundationPiles[j])) {
                        stuck = 0;
                    }
                }
            }
        }
        if (winAnyway) {
            cleared = 1;
        }
        if (cleared != 0) {
            for (int i = 0; i < 8; i++) {
                CardPile pile;
                if ((pile = foundationPiles[i]).cardCount == 0) {
                    incrementStat(7);
                }
            }
            finishGame();
            return;
        }
        if (stuck != 0) {
            restartGame();
        }
    }

    public static final void initDirtyRects(int maxDirtyRects, int dirtyAreaWidth, int dirtyAreaHeight) {
        GameMIDletHOYLE.maxDirtyRects = maxDirtyRects;
        dirtyLeft = new int[maxDirtyRects];
        dirtyTop = new int[maxDirtyRects];
        dirtyRight = new int[maxDirtyRects];
        dirtyBottom = new int[maxDirtyRects];
        paintLeft = new int[maxDirtyRects];
        paintTop = new int[maxDirtyRects];
        paintRight = new int[maxDirtyRects];
        paintBottom = new int[maxDirtyRects];
        GameMIDletHOYLE.dirtyAreaWidth = dirtyAreaWidth;
        GameMIDletHOYLE.dirtyAreaHeight = dirtyAreaHeight;
    }

    public static final void resetDirtyRects() {
        dirtyCount = 1;
        dirtyLeft[0] = 0;
        dirtyTop[0] = 0;
        dirtyRight[0] = dirtyAreaWidth;
        dirtyBottom[0] = dirtyAreaHeight;
    }

    public static final void addDirtyRect(int x, int y, int width, int height) {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(dirtyAreaWidth, left + width);
        int bottom = Math.min(dirtyAreaHeight, top + height);
        if (left < right && top < bottom) {
            // Merge with every overlapping rectangle
            for (int i = 0; i < dirtyCount; i++) {
                if (dirtyLeft[i] < right && dirtyRight[i] > left && dirtyTop[i] < bottom && dirtyBottom[i] > top) {
                    left = Math.min(left, dirtyLeft[i]);
                    right = Math.max(right, dirtyRight[i]);
                    top = Math.min(top, dirtyTop[i]);
                    bottom = Math.max(bottom, dirtyBottom[i]);
                    dirtyCount--;
                    if (i < dirtyCount) {
                        dirtyLeft[i] = dirtyLeft[dirtyCount];
                        dirtyRight[i] = dirtyRight[dirtyCount];
                        dirtyTop[i] = dirtyTop[dirtyCount];
                        dirtyBottom[i] = dirtyBottom[dirtyCount];
                    }
                }
            }
            if (dirtyCount < maxDirtyRects) {
                dirtyLeft[dirtyCount] = left;
                dirtyTop[dirtyCount] = top;
                dirtyRight[dirtyCount] = right;
                dirtyBottom[dirtyCount] = bottom;
                dirtyCount++;
                return;
            }
            // Out of slots: repaint the whole area
            resetDirtyRects();
        }
    }

    public static final void takeDirtyRects() {
        paintCount = dirtyCount;
        for (int i = 0; i < paintCount; i++) {
            paintLeft[i] = dirtyLeft[i];
            paintRight[i] = dirtyRight[i];
            paintTop[i] = dirtyTop[i];
            paintBottom[i] = dirtyBottom[i];
        }
        dirtyCount = 0;
    }

    public static final void initDeck() {
        deckSize = 52;
        for (int i = 0; i < 52; i++) {
            deck[i] = i;
        }
        if (!fixedDeal) {
            shuffleDeck();
        }
    }

    public static final void shuffleDeck() {
        for (int i = 0; i < deckSize; i++) {
            shuffleKeys[i] = randomInt(Integer.MAX_VALUE);
        }
        sortDeck(0, deckSize - 1);
    }

    // In-place merge sort of the deck by its random keys
    private static void sortDeck(int from, int to) {
        int left = from;
        int right = to;
        if (left < right) {
            int middle = (left + right) / 2;
            sortDeck(left, middle);
            sortDeck(middle + 1, right);
            int leftEnd = middle;
            int next = middle + 1;
            while (left <= leftEnd && next <= right) {
                if (shuffleKeys[left] < shuffleKeys[next]) {
                    left++;
                    continue;
                }
                int key = shuffleKeys[next];
                int card = deck[next];
                for (int k = next - 1; k >= left; k--) {
                    shuffleKeys[k + 1] = shuffleKeys[k];
                    deck[k + 1] = deck[k];
                }
                shuffleKeys[left] = key;
                deck[left] = card;
                left++;
                leftEnd++;
                next++;
            }
        }
    }

    public static final void dealCards(CardPile pile, int amount, boolean faceUp) {
        if (amount == -1) {
            amount = deckSize;
        }
        while (true) {
            int remaining = amount;
            amount = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            deckSize--;
            pile.addCard(deck[deckSize]);
        }
        if (!faceUp) {
            pile.faceUpCount = pile.cardCount;
        }
    }

    // Cards are encoded as suit * 13 + rank
    public static final int rankOf(int card) {
        return card % 13;
    }

    public static final int suitOf(int card) {
        return card / 13;
    }

    public static final boolean isRedSuit(int suit) {
        if (suit != 0 && suit != 2) {
            return false;
        }
        return true;
    }

    public static final int makeCard(int suit, int rank) {
        return suit * 13 + rank;
    }

    public static final boolean sameColor(int suit, int otherSuit) {
        if ((suit != 0 && suit != 2 || otherSuit != 0 && otherSuit != 2) && (suit != 1 && suit != 3 || otherSuit != 1 && otherSuit != 3)) {
            return false;
        }
        return true;
    }

    public static final void layoutCanfield() {
        int reserveSize = hasOption(32768) ? 13 : 10;
        int columnWidth = GameScreen.screenWidth / 7;
        int tableauHeight = GameScreen.screenHeight - 15 - 51;
        for (int i = 0; i < 4; i++) {
            createPile(1, columnWidth * (i + 3), 0, columnWidth, 51, 0, 13, -1);
        }
        for (int i = 0; i < 4; i++) {
            createPile(0, columnWidth * (i + 3), 51, columnWidth, tableauHeight, 1, 51, i);
        }
        createPile(2, 10, 0, columnWidth, 51, 4, 48 - reserveSize, -1);
        createPile(3, 10, 51, columnWidth, 51, 4, 47 - reserveSize, -1);
        createPile(4, 10, 102, columnWidth, 51, 1, reserveSize, 4);
        resizeBoard(5, 3);
        setTile(0, stockPile);
        setTile(5, wastePile);
        copyTiles(1, foundationPiles, 4);
        setTile(10, reserve);
        copyTiles(6, cardPool, 4);
    }

    public static final void dealCanfield() {
        if (hasOption(1024)) {
            beginPlay();
        }
        if (fixedDeal) {
            dealCards(stockPile, 47, false);
        }
        for (int i = 0; i < 4; i++) {
            dealCards(cardPool[i], 1, true);
        }
        if (!fixedDeal) {
            int reserveSize = hasOption(32768) ? 13 : 10;
            dealCards(reserve, reserveSize - 1, false);
            dealCards(reserve, 1, true);
        }
        dealCards(stockPile, -1, false);
        setSelectedPile(cardPool[0]);
        // The first card turned from the stock sets the foundations' base rank
        selectedCell = rankOf(stockPile.peekTop());
        beginMove(stockPile, stockPile.cardCount - 1, true);
        setTargetPile(foundationPiles[0]);
        requestFlip();
        requestReturn(false);
    }

    public static final void handleCanfieldKey(int keys) {
        markReady();
        if (hasSelection()) {
            CardPile target;
            if ((keys & 0x20000) != 0 && (target = findTarget(dragPile, 0)) != null) {
                if (target.kind == 1) {
                    incrementStat(0);
                }
                setTargetPile(target);
                requestReturn(true);
                updateMoveCommands();
                return;
            }
            if ((keys & 0x10) != 0) {
                if (cursorPile == dragEntity) {
                    requestReturn(false);
                    return;
                }
                if (canMove(dragPile, 0, cursorPile)) {
                    if (cursorPile.kind == 1) {
                        incrementStat(0);
                    }
                    requestReturn(true);
                    updateMoveCommands();
                    return;
                }
                endDrag();
                return;
            }
            hoverPiece(keys);
            return;
        }
        if ((keys & 0x10000) != 0) {
            drawCanfieldStock();
            return;
        }
        if ((keys & 0x10) != 0) {
            switch (GameMIDletHOYLE.selectedPile.kind) {
                case 0:
                case 3:
                case 4:
                    pickUpCards();
                    break;
                case 2:
                    drawCanfieldStock();
                    break;
                default:
                    break;
            }
            return;
        }
        if (GameMIDletHOYLE.selectedPile.kind == 0) {
            if ((keys & 0x1000) != 0) {
                CardPile selected;
                int start = runStart(selected = GameMIDletHOYLE.selectedPile);
                if (selected.selectedStart != start) {
                    selected.setSelected(start);
                }
                pickUpCards();
                return;
            }
            if ((keys & 1) != 0) {
                CardPile selected;
                int start = runStart(selected = GameMIDletHOYLE.selectedPile);
                if (selected.selectedStart > start) {
                    selected.setSelected(hasOption(65536) ? start : selected.selectedStart - 1);
                    return;
                }
                if (!selected.moveFocusBack()) {
                    revealPiece(1);
                    return;
                }
            } else {
                if ((keys & 2) == 0) {
                    revealPiece(keys);
                    return;
                }
                CardPile selected;
                if ((selected = GameMIDletHOYLE.selectedPile).selectedStart < selected.cardCount - 1) {
                    selected.setSelected(hasOption(65536) ? selected.cardCount - 1 : selected.selectedStart + 1);
                    return;
                }
                if (!selected.moveFocusForward()) {
                    revealPiece(2);
                    return;
                }
            }
        } else {
            revealPiece(keys);
        }
    }

    private static boolean canRedeal() {
        if (stockPile.cardCount <= 0 && wastePile.cardCount <= 0 || !hasOption(8192) && (!hasOption(4096) || actionCount != 0)) {
            return false;
        }
        return true;
    }

    private static void drawCanfieldStock() {
        if (selectedPile != stockPile) {
            setSelectedPile(stockPile);
        }
        if (stockPile.cardCount != 0) {
            int drawSize = hasOption(2048) ? 3 : 1;
            int remaining = Math.max(0, stockPile.cardCount - drawSize);
            beginMove(stockPile, remaining, true);
            requestFlip();
            setTargetPile(wastePile);
            requestReturn(true);
            // Called after the move, when stock.cardCount is already the reduced count.
            setDragCount(Math.min(drawSize, stockPile.cardCount));
            if (remaining == 0) {
                stockPile.flipped = canRedeal();
                stockPile.setOutlined(true);
                return;
            }
        } else if (canRedeal()) {
            // Turn the waste back into the stock
            beginMove(wastePile, 0, true);
            requestFlip();
            setTargetPile(stockPile);
            requestReturn(true);
            actionCount++;
            if (autoPlay2) {
                resetCounters();
                return;
            }
            endRound();
        }
    }

    private static void pickUpCards() {
        CardPile selected = GameMIDletHOYLE.selectedPile;
        applyToAllPiles(true);
        selected.setDragging(false);
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            (pile = cardPool[i]).setDragging(selected != pile && !canMove(selected, selected.selectedStart, pile));
        }
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            (pile = foundationPiles[i]).setDragging(selected != pile && !canMove(selected, selected.selectedStart, pile));
        }
        replayCurrentPile();
    }

    // Index of the first face-up card of the descending run ending at the top
    public static final int runStart(CardPile pile) {
        int index;
        for (index = pile.cardCount - 1; index > 0 && pile.faceUpCount <= index - 1 && (rankOf(pile.cardAt(index - 1)) - rankOf(pile.cardAt(index)) + 13) % 13 == 1; index--) {}
        return index;
    }

    public static final CardPile findTarget(CardPile source, int index) {
        CardPile target = null;
        for (int i = 0; i < 4; i++) {
            CardPile pile = foundationPiles[i];
            if (canMove(source, index, pile)) {
                target = pile;
                break;
            }
        }
        if (target == null) {
            for (int i = 0; i < 4; i++) {
                CardPile pile = cardPool[i];
                if (target == null && pile.cardCount > 0 && source != pile && (source != dragPile || dragEntity != pile) && canMove(source, index, pile)) {
                    target = pile;
                }
            }
            if (target == null) {
                for (int i = 0; i < 4; i++) {
                    CardPile pile = cardPool[i];
                    if (target == null && dragEntity != pile && canMove(source, index, pile)) {
                        target = pile;
                    }
                }
            }
        }
        return target;
    }

    public static final boolean canMove(CardPile source, int index, CardPile target) {
        int card;
        if ((card = source.cardAt(index)) == -1) {
            return false;
        }
        int targetCard = target.peekTop();
        if (target.kind == 1) {
            if (index != source.cardCount - 1) {
                return false;
            }
            if (target.cardCount == 0) {
                if (rankOf(card) == selectedCell) {
                    return true;
                }
                return false;
            }
            if (suitOf(card) == suitOf(targetCard) && (rankOf(card) - rankOf(targetCard) + 13) % 13 == 1) {
                return true;
            }
            return false;
        }
        if (targetCard != -1 && (sameColor(suitOf(card), suitOf(targetCard)) || (rankOf(targetCard) - rankOf(card) + 13) % 13 != 1)) {
            return false;
        }
        return true;
    }

    public static final void refreshCanfieldSelection() {
        stockPile.flipped = canRedeal();
        stockPile.setOutlined(stockPile.cardCount == 0);
        applyToAllPiles(false);
        CardPile selected = GameMIDletHOYLE.selectedPile;
        if (lastPile != null && lastPile.kind == 0 && selected != lastPile && autoMoveOk) {
            setSelectedPile(selected = lastPile);
        }
        if (selected.cardCount == 0 && (!hasOption(16384) || reserve.cardCount <= 0)) {
            if (selected == stockPile && !canRedeal()) {
                setSelectedPile(GameMIDletHOYLE.wastePile);
            }
            if (GameMIDletHOYLE.selectedPile == reserve || GameMIDletHOYLE.selectedPile == GameMIDletHOYLE.wastePile) {
                setSelectedPile(findFirstPile(0, true));
                return;
            }
            moveCursorToPile(1, true);
            if (GameMIDletHOYLE.selectedPile.cardCount == 0) {
                CardPile fallback;
                if ((fallback = GameMIDletHOYLE.wastePile).cardCount == 0) {
                    fallback = stockPile;
                }
                setSelectedPile(fallback);
                return;
            }
        } else if (selected.cardCount > 0) {
            if (!hasOption(65536)) {
                selected.selectLast();
            } else if (selected != dragEntity) {
                if (selected.selectedStart != selected.cardCount - 1 && selected.selectedStart != runStart(selected)) {
                    selected.setSelected(selected.cardCount - 1);
                }
            } else {
                selected.selectLast();
            }
            if (!autoMoveOk) {
                selected.setPressed();
            }
        }
    }

    public static final void checkCanfieldEnd() {
        int onlyTableauLeft = stockPile.cardCount == 0 && wastePile.cardCount == 0 && reserve.cardCount == 0 ? 1 : 0;
        for (int i = 0; i < 4; i++) {
            CardPile pile = cardPool[i];
            for (int index = 0; index < pile.cardCount - 1; index++) {
                if (rankOf(pile.cards[index]) == selectedCell) {
                    onlyTableauLeft = 0;
                }
            }
        }
        if (onlyTableauLeft != 0 && vibrateOn) {
            autoPlayActive = true;
            int i = 0;
            while (i < 4) {
                CardPile pile;
                CardPile target;
                if ((pile = cardPool[i]).cardCount <= 0 || (target = findTarget(pile, pile.cardCount - 1)) == null || target.kind != 1) {
                    i++;
                    continue;
                }
                beginMove(pile, pile.cardCount - 1, false);
                setTargetPile(target);
                requestReturn(false);
                markDragCancelled();
                allowSkip();
                incrementStat(0);
                break;
            }
            scoreItems[0] = 52;
        }
        int won = 1;
        int noMoves = stockPile.cardCount == 0 && !canRedeal() && findTarget(wastePile, wastePile.cardCount - 1) == null && findTarget(reserve, reserve.cardCount - 1) == null ? 1 : 0;
        for (int i = 0; i < 4; i++) {
            CardPile pile = cardPool[i];
            if (hasOption(16384) && pile.cardCount == 0 && reserve.cardCount > 0) {
                beginMove(reserve, reserve.cardCount - 1, false);
                setTargetPile(pile);
                requestReturn(false);
                return;
            }
            if (pile.cardCount > 0) {
                int start = runStart(pile);
                boolean endsOnly = hasOption(65536);
                for (int index = start; index < pile.cardCount; index++) {
                    if ((index == start || index == pile.cardCount - 1 || !endsOnly) && findTarget(pile, index) != null) {
                        noMoves = 0;
                    }
                }
            }
        }
        if (reserve.isFullyFaceUp()) {
            reserve.startFlash(reserve.cardCount - 1);
            requestMove(false);
        }
        int drawSize = hasOption(2048) ? 3 : 1;
        if (canRedeal()) {
            for (int remaining = wastePile.cardCount; remaining > 0; remaining -= drawSize) {
                int index = wastePile.cardCount - 1 - Math.max(0, remaining - drawSize);
                if (findTarget(wastePile, index) != null) {
                    noMoves = 0;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            if ((pile = foundationPiles[i]).cardCount != 13) {
                won = 0;
            }
        }
        if (won != 0) {
            finishGame();
            return;
        }
        if (noMoves != 0) {
            restartGame();
            return;
        }
        if (idleCount >= 10 && stockPile.cardCount == 0 && !canRedeal()) {
            endRound();
        }
    }

    public static final void updateMoveCommands() {
        markAction(dragEntity.kind != 0 || lastPile.kind != 0);
    }

    public static final boolean isCanfieldSelectable(CardPile pile) {
        if (hasSelection()) {
            switch (pile.kind) {
                case 0:
                case 1:
                    if (!pile.isTargeted()) {
                        return true;
                    }
                    return false;
                default:
                    break;
            }
        } else {
            switch (pile.kind) {
                case 0:
                case 3:
                case 4:
                    if (pile.cardCount > 0) {
                        return true;
                    }
                    return false;
                case 2:
                    if (pile.cardCount <= 0 && !canRedeal()) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
