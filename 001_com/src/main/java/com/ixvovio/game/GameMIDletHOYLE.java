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

import unnamed.AudioManager;
import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameScreen;
import unnamed.LaunchTask;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable
{
    static final String WIN_ANYWAY_PROP = "WIN_ANYWAY";
    static final String HACK_CANFIELD_PROP = "HACK_CANFIELD";
    static final String DISABLE_SOUND_PROP = "DISABLE_GAME_SOUND";
    static final String GAME_TICK_PROP = "Game-Tick-Rate";
    static final String JAD_SK_PLACEMENT = "JAD_SK_PLACEMENT";
    static final String PROP_CHEATS_ENABLED = "CHEATS_ENABLED";


    // ==================== Demo properties ====================

    static final String PROP_SWP_DEMO = "Glu-Demo";
    static final String PROP_SWP_DEMO_LIMIT = "Glu-Demo-Limit";
    static final String PROP_SWP_DEMO_EXPIRED_TEXT = "Glu-Demo-Expire-Text";
    static final String PROP_SWP_DEMO_URL = "Glu-Demo-URL";
    static final String PROP_SWP_DEMO_CONFIRMATION_TEXT = "Glu-Demo-Confirmation-Text";
    static final String PROP_SWP_DEMO_UPGRADE_MENU_TEXT = "Glu-Demo-Upgrade-Menu-Text";
    static final String PROP_SWP_CARRIER_ID = "SWP-Carrier-Id";
    static final String PROP_SWP_DEVICE_ID = "SWP-Device-Id";


    // ==================== Game-specific globals ====================

    public static Display displayHandle;
    public static Displayable currentScreen;
    public static boolean m_DisableSound;
    public static boolean m_HackCanfieldMenu;
    public static int m_SWP_DEVICE_ID;
    public static boolean m_cheatsEnabled = false;
    public static int m_gameTickRate = 100;
    /**
     * Tick length in milliseconds, derived from the rate: 100 ticks per second gives 10 ms. It is
     * recomputed whenever the rate is read from the descriptor.
     */
    public static int m_gameTickMillisecs = 1000 / GameMIDletHOYLE.m_gameTickRate;
    public static boolean m_SwapSoftKeys = false;
    public static boolean m_GluDemoMIDlet;
    public static int m_GluDemoLimit;
    public static String m_GluDemoMaximunUseText;
    public static String m_GluDemoUrl;
    public static String m_GluDemoConfirmationText;
    public static String m_GluDemoUpgradeMenuText;
    public static boolean autoComplete;
    public static boolean m_running;
    public static GameMIDletHOYLE m_instance;
    public static String m_Version;
    public static int leftPriority;
    public static int rightPriority;
    public static Command okCommand;
    public static Command leftCommand;
    public static Command leftCommandAlt;
    public static Command cmdBack2;
    public static Command rightCommand;
    public static Command rightCommandAlt;
    public static Command rightCommandExtra;
    public static int progressMax = 1;
    public static int progress;
    public static boolean m_Loading = true;
    public static boolean m_WinAnyway = false;
    private static Random randomGen = null;
    private static int pngWidth;
    private static int pngHeight;
    private static int pngLastTransparentIndex;
    private static int pngPaletteOffset;
    private static int pngPaletteLength;
    private static int pngDataOffset;
    private static byte[] imageData;
    private static int imageDataOffset;
    private static int imageDataLength;
    private static int paletteStart;
    private static int paletteEnd;
    private static int colorCount;
    private static byte[] paletteBytes;
    private static int paletteBytesLength;
    private static boolean paletteChanged;
    private static int[] paletteColors;
    public static final String[] RESOURCE_EXTENSIONS = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt",
            ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
    private static Object[][] resourceTable;
    private static int[] resourceOffsets;
    private static byte[] resourceData;
    private static int[][] resourceIndex = (int[][]) null;
    private static byte[][] resourceCache = (byte[][]) null;
    private static InputStream resourceStream;
    private static DataInputStream resourceDataStream;
    private static int resourceState = 2;
    private static int[] resourceSizes;
    private static int pendingLoads = 0;
    private static Object loadLock = new Object();
    private static boolean pauseLoadingThread = false;
    private static GameMIDletHOYLE loaderMidlet;
    private static Class midletClass;
    public static final int[] SCORE_TABLE = new int[]{50, 1000, 100, 2000, 5000, -520, 5000, 500, 100, 300, 50, 1000,
            -100};
    public static int selectedGameIndex = -1;
    public static int gameScore;
    public static int gameMoves;
    public static int gameTime;
    public static int cursorPile;
    public static int cursorCard;
    public static int selectedPileIndex;
    public static int selectedCardIndex;
    public static int dragX;
    public static int dragY;
    public static int dealRound;
    public static int passCount;
    public static int stockCount;
    public static final int[] THEME_COLORS = new int[]{2103352, 8704, 3145728, 2754594, 8704, 6200, 2621440, 10280,
            3538944, 84, 3080252};
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean hintsEnabled;
    public static long gameStartTime;
    public static int timerSeconds;
    public static int bestTime;
    public static int gamesPlayed;
    public static int gamesWon;
    public static boolean gameWon;
    public static int[] statsPlayed = new int[7];
    public static int[] statsWon = new int[7];
    public static int[] statsBestScore = new int[7];
    public static int[] statsBestTime = new int[7];
    public static byte[] saveData;
    public static byte[] settingsData;
    public static int pileCount;
    public static CardPile stockPile;
    public static int[] rankCounts = new int[13];
    public static int cardWidth;
    public static int cardHeight;
    public static int cardSpacingX;
    public static int cardSpacingY;
    public static int faceUpOffset;
    public static int faceDownOffset;
    public static int tableauTop;
    public static boolean animating;
    public static int animX;
    public static int animY;
    public static int animFrame;
    public static boolean redrawAll;
    public static CardPile[] piles = new CardPile[18];
    public static int pileCursor;
    public static int menuCursor;
    public static String titleText;
    public static String[] menuItems = new String[11];
    public static int menuTop;
    public static int menuItemHeight;
    public static int menuScroll;
    public static int menuCount;
    public static int textScroll = 0;
    public static String errorText;
    public static boolean textWrapped;
    public static boolean confirmPending;
    public static StringBuffer textBuffer = new StringBuffer();
    public static long lastInputTime;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int[] touchX = new int[2];
    public static int[] touchY = new int[2];
    public static int scrollX;
    public static int scrollY;
    public static int popupX;
    public static int popupY;
    public static int popupWidth;
    public static int popupHeight;
    public static BitmapFont defaultFont;
    public static int lineHeight;
    public static int textColor;
    public static String popupTitle;
    public static String popupText;
    public static Object paintLock;
    public static boolean showPopup;
    public static boolean showHelp;
    public static boolean showStats;
    public static int undoCount;
    public static CardPile[] undoPiles = new CardPile[15];
    public static int foundationCount;
    public static int tableauCount;
    public static int reserveCount;
    public static CardPile[] tableauPiles = new CardPile[11];
    public static CardPile[] foundationPiles = new CardPile[8];
    public static CardPile wastePile;
    public static CardPile reservePile;
    public static CardPile dragPile;
    public static CardPile hintPile;
    public static int dragSourceIndex;
    public static int dragCardIndex;
    public static int cursorX;
    public static int cursorY;
    public static int targetX;
    public static int targetY;
    public static int moveStep;
    public static int moveSteps;
    public static int autoMoveIndex;
    public static int hintIndex;
    public static int inputFlags;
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
    public static int dealIndex;
    public static boolean needsSave;
    public static boolean hasSavedGame;
    public static boolean paused;
    public static boolean menuActive;
    public static int currentScene = 0;
    public static int nextScene = -1;
    public static int sceneTimer;
    public static long sceneStartTime;
    public static int fadeAlpha;
    public static final int[] RESOURCE_COUNTS = new int[]{0, 51, 11, 0, 0, 9, 0, 3, 0, 0, 0, 0, 0};
    public static final byte[] IMAGE_FLAGS = new byte[]{0, 68, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 100, 100, 100, 100, 100,
            68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
            0, 100, 100, 100, 100, 100, 100, 100, 100, 0, 2, 2};
    public static Image[] suitImages = new Image[4];
    public static Image[] suitImagesSmall = new Image[4];
    public static Image[] suitImagesLarge = new Image[4];
    public static Image[] rankImagesRed = new Image[11];
    public static Image[] rankImagesBlack = new Image[11];
    public static Image[] rankImagesRedSmall = new Image[11];
    public static Image[] rankImagesBlackSmall = new Image[11];
    public static Image[] cardBackImages = new Image[11];
    public static Image[] cardFaceImages = new Image[11];
    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image[] iconImages = new Image[11];
    public static Image[] iconImagesSelected = new Image[11];
    public static byte[][] iconData = new byte[11][];
    public static Image logoImage;
    public static Image titleImage;
    public static Image arrowUpImage;
    public static Image arrowDownImage;
    public static Image checkImage;
    public static Image emptyPileImage;
    public static Image softkeyImage;
    public static int fontHeight;
    public static int smallFontHeight;
    public static int digitWidth;
    public static BitmapFont fontLarge;
    public static BitmapFont fontSmall;
    public static BitmapFont fontDigits;
    public static BitmapFont fontMenu;
    public static BitmapFont fontTitle;
    public static Image fontImage;
    public static Image smallFontImage;
    public static String[] stringTable = null;
    public static String[] resourceNames = new String[13];
    public static int layoutMode;
    public static int layoutColumns;
    public static int layoutRows;
    public static int layoutGap;
    public static int[] columnX;
    public static int[] rowY;
    public static int[] pileX;
    public static int[] pileY;
    public static int deckSize;
    public static int[] deckCards;
    public static int[] shuffleOrder;
    public static int[] cardRanks;
    public static int[] cardSuits;
    public static int[] cardX = new int[52];
    public static int[] cardY = new int[52];
    public static int animCardCount;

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
        // Each screen change starts a fresh fade from full alpha.
        fadeAlpha = 255;
        displayHandle.setCurrent(screen);
        GameMIDletHOYLE.currentScreen = screen;
    }

    static public final void initCommands()
    {
        // The JAD can swap which side the softkeys sit on
        if (m_SwapSoftKeys)
        {
            // The priorities decide which command the device maps to each softkey. Swapping the
            // two values moves the primary commands to the other side.
            leftPriority = 2;
            rightPriority = 1;
        }
        else
        {
            leftPriority = 1;
            rightPriority = 2;
        }
        okCommand = new Command("", 1, leftPriority);
        leftCommand = new Command(getString(107), 1, leftPriority);
        // These commands are built and then thrown away. Only their labels are read from the
        // string table.
        new Command(getString(109), 1, leftPriority);
        leftCommandAlt = new Command(getString(111), 1, leftPriority);
        cmdBack2 = new Command("", 1, rightPriority);
        rightCommand = new Command(getString(108), 1, rightPriority);
        new Command(getString(110), 1, rightPriority);
        rightCommandAlt = new Command(getString(112), 1, rightPriority);
        rightCommandExtra = new Command(getString(113), 1, rightPriority);
    }

    static public void setCommands(Command primary, Command secondary)
    {
        // Null selects the blank default command for that softkey.
        GameScreen.primaryCommand = (primary == null) ? GameMIDletHOYLE.okCommand : primary;
        GameScreen.secondaryCommand = (secondary == null) ? GameMIDletHOYLE.cmdBack2 : secondary;
    }

    private void tick()
    {
        if (GameScreen.instance == null)
        {
            GameScreen.instance = new GameScreen();
            // The last frame time is set one tick-rate of milliseconds in the past, so that the
            // first frame is due at once.
            GameScreen.lastFrameTime = System.currentTimeMillis() - m_gameTickRate;
            // The first call creates the screen and starts the loader thread. Later calls only
            // resume the loading thread or the paused game.
            new Thread(m_instance).start();
        }
        else
        {
            if (m_Loading)
            {
                setPauseAnimLoadingThread(false);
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
                            // The stored screen is set again only when the display shows something
                            // else, which avoids a needless setCurrent after a resume.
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

    /**
     * Initialize the game.
     */
    public void startApp ()
    {
        // The launch task polls every 50 ms, for up to 3000 ms.
        LaunchTask aLt = new LaunchTask(this);
        aLt.setInterval(50);
        aLt.setDuration(3000L);
        aLt.start();
    }

    static public final void loadLangData()
    {
        DataInputStream dis = null;
        try
        {
            // A missing lang.dat makes the stream null. The failure is swallowed, so the string
            // table stays unloaded.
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
        String value = null;

        // Load the booleans from the Java Application Descriptor
        m_WinAnyway = (((value = getProp(WIN_ANYWAY_PROP)) != null) ? value.toLowerCase().equals("true") : false);

        if ((value = getProp(HACK_CANFIELD_PROP)) != null)
        {
            m_HackCanfieldMenu = (((value) != null) ? value.toLowerCase().equals("true") : false);
        }

        //DISABLE_GAME_SOUND
        if ((value = getProp(DISABLE_SOUND_PROP)) != null)
        {
            m_DisableSound = (((value) != null) ? value.toLowerCase().equals("true") : false);
        }

        // The carrier id is only validated, not stored
        if ((value = getProp(PROP_SWP_CARRIER_ID)) != null)
        {
            // A value that is not numeric throws NumberFormatException and ends this method. The
            // same holds for the device id, tick rate, softkey placement and demo limit below.
            Integer.parseInt(value);
        }

        // Default device id, kept when the property is absent or not positive.
        m_SWP_DEVICE_ID = 181;
        if ((value = getProp(PROP_SWP_DEVICE_ID)) != null)
        {
            int tmp = Integer.parseInt(value);
            if (tmp > 0)
                m_SWP_DEVICE_ID = tmp;
        }

        if ((value = getProp(GAME_TICK_PROP)) != null)
        {
            int tmp = Integer.parseInt(value);
            if (tmp > 0)
            {
                m_gameTickRate = tmp;
                // Only positive rates are accepted, so the division cannot divide by zero. Rates
                // above 1000 give a 0 ms tick.
                m_gameTickMillisecs = 1000 / m_gameTickRate;
            }
        }

        if ((value = getProp(JAD_SK_PLACEMENT)) != null)
        {
            int tmp = Integer.parseInt(value);
            if (tmp == 1)
            {
                m_SwapSoftKeys = true;
            }
        }

        value = getProp(PROP_CHEATS_ENABLED);
        // Unlike WIN_ANYWAY, this test is case-sensitive and expects the lowercase word "true".
        m_cheatsEnabled = "true".equals(value);

        m_Version = getAppProperty("MIDlet-Version");

        value = getProp(PROP_SWP_DEMO);
        if ("true".equals(value))
        {
            m_GluDemoMIDlet = true;

            if ((value = getProp(PROP_SWP_DEMO_LIMIT)) != null)
            {
                m_GluDemoLimit = Integer.parseInt(value);
            }

            m_GluDemoMaximunUseText = getProp(PROP_SWP_DEMO_EXPIRED_TEXT);
            m_GluDemoUrl = getProp(PROP_SWP_DEMO_URL);
            m_GluDemoConfirmationText = getProp(PROP_SWP_DEMO_CONFIRMATION_TEXT);
            m_GluDemoUpgradeMenuText = getProp(PROP_SWP_DEMO_UPGRADE_MENU_TEXT);
        }

        value = getProp("AUTO_COMPLETE");
        // Auto-complete stays on unless the property is exactly "false". An absent property
        // therefore enables it.
        autoComplete = !"false".equals(value);
    }

    public final String getProp(String strProp)
    {
        String value = getAppProperty(strProp);
        if (value != null)
        {
            // Descriptor values are trimmed, so stray spaces around "true" or a number do not
            // change how they are read.
            return value.trim();
        }
        return null;
    }

    static final public void startGame2()
    {
        // The display must be fetched before setScreen, which uses displayHandle. Strings must
        // load before initCommands, which reads command labels from the string table.
        displayHandle = Display.getDisplay(m_instance);
        m_instance.setScreen(GameScreen.instance);
        initResources(m_instance);
        // The state is set to 2 before the strings load, so the screen knows loading is still
        // under way.
        GameScreen.state = 2;
        loadLangData();
        initCommands();
        if (GameScreen.instance == null)
        {
            throw new RuntimeException("setCurrent to null!");
        }
        loadSaveHeader();
    }

    /**
     * Pause the game.
     */
    public void pauseApp ()
    {
        if (m_Loading)
        {
            setPauseAnimLoadingThread(true);
        }

        // Input state is cleared so that keys held when the pause began do not register after
        // resume.
        inputFlags = 0;
        heldKeys = 0;
        pressCount = 0;
        // Only a running, unpaused screen in state 1 is paused here.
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
        shutdown();
        // The instance is used before being cleared, so destroyApp can run only once. A second
        // call would throw a NullPointerException.
        GameMIDletHOYLE.m_instance.notifyDestroyed();
        GameMIDletHOYLE.m_instance = null;
    }

    static public final void shutdown()
    {
        if (GameScreen.instance != null)
        {
            // The screen is unpaused before it is dropped, so its pause state does not linger past
            // shutdown.
            GameScreen.unpause();
            GameScreen.instance = null;
        }
        displayHandle = null;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == GameScreen.primaryCommand)
        {
            // Softkey presses are only recorded as bits in inputFlags, to be handled later on the
            // game thread. The primary key sets 0x40000 and the secondary key sets 0x80000.
            inputFlags |= 0x40000;
        }
        if (command == GameScreen.secondaryCommand)
        {
            inputFlags |= 0x80000;
        }
    }

    static final public void quitGame()
    {
        AudioManager.stopSound();
        m_instance.destroyApp(true);
    }

    static final public void requestRedraw()
    {
        AudioManager.mutex(true);
        loadSettings();

        // Unloads sound ids 0x20001 through 0x2000A. Id 0x20000 itself is not unloaded.
        for (int i = 10; i > 0; --i)
        {
            AudioManager.unloadSound(0x20000 | i);
        }
    }

    static final public void showError(int errorID, String err)
    {
        m_Loading = false;
        // Error id 0 means there is no error, so the game restarts instead of showing a message.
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
        startDemoReal(1);
    }

    private static void startDemoReal(int aMode)
    {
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
        AudioManager.stopSound();
        // When sound is disabled, event 131081 is still let through, though it plays only if
        // soundEnabled is also set. Every call first stops the current sound, even when nothing
        // new plays.
        if (m_DisableSound && event != 131081)
            return;

        if (event >= 0 && soundEnabled)
        {
            AudioManager.playSound(event, 0);
        }
    }

    static final public void stopSound()
    {
        AudioManager.stopSound();
    }

    static final public void restartGame2()
    {
        resetGame();
        requestRedraw();
        notifyEvent(131073);

        if (GameScreen.instance == null)
        {
            throw new RuntimeException("setCurrent to null!");
        }

        // The yield gives other threads a chance to run before the screen starts and the scene
        // changes.
        Thread.yield();
        GameScreen.start();
        startDemoReal(2);
        m_instance.setScreen(GameScreen.instance);
        notifyEvent(131081);
    }

    // --------------------------------------------------------------------
    public void run()
    {
        // When run is started from the first tick, it does the deferred start-up on the new thread
        // and then loads the saved game.
        if (displayHandle == null)
        {
            startGame2();
        }
        loadSaveData();
    }

    /**
     * The repaint is forced right away with serviceRepaints so that the bar updates even while the
     * loading code holds this thread. GameScreen.instance must already exist, or the cast call
     * fails.
     */
    static public final void setProgress(int aProgress, int aMax)
    {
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
        // The corner arc equals the bar height, so each end is a full semicircle. The fill is
        // drawn one pixel larger on every side than the given rectangle.
        aG.fillRoundRect(aX - 1, aY - 1, aMaxV + 2, aH + 2, aH, aH);

        // Fill the progress bar
        int w = (progress * aMaxV) / progressMax;

        aG.setColor(0xf2b700);
        aG.fillRoundRect(aX - 1, aY - 1, w + 2, aH + 2, aH, aH);

        aG.drawString(getString(0), GameScreen.screenWidth / 2, aY
                + aH + 5, Graphics.TOP | Graphics.HCENTER);
    }


    static final public int randomInt(int max)
    {
        if (randomGen == null)
            randomGen = new Random(System.currentTimeMillis());
        // Math.abs(Integer.MIN_VALUE) is still negative, so in that one case the result can be
        // negative. Max must be greater than 0, or the modulo throws ArithmeticException.
        return Math.abs(randomGen.nextInt()) % max;
    }

    static final public boolean saveRecord(String fileName, int index, byte[] data)
    {
        boolean success = true;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(fileName, true);
            byte[] tmp = {0};
            while (rs.getNumRecords() < index)
            {
                rs.addRecord(tmp, 0, tmp.length);
            }
            // The record store numbers records from 1. Filler records of one zero byte are added
            // first, so that setRecord can address any index past the current count. For example,
            // saving index 3 into an empty store adds three fillers and then overwrites the third.
            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // Every failure, including a full store, a bad index or a null data array, is reported
            // only through the false return value. If the failure happens before the close call,
            // the store is left open.
            success = false;
        }
        return success;
    }

    static public final byte[] loadRecord(String fileName, int index)
    {
        byte[] data = null;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(fileName, true);
            // A missing or invalid index throws and ends up with a null return, so callers must
            // treat null as "no saved data". The store is created if absent, so even a first read
            // leaves an empty store behind.
            int size = rs.getRecordSize(index);
            data = new byte[size];
            byte[] rec = rs.getRecord(index);
            // The record bytes are copied into a buffer sized from getRecordSize, so the array
            // returned has exactly the record's length.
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
            RecordStore.deleteRecordStore(fileName);
        }
        catch (Exception e)
        {
        }
    }

    static final public DataInputStream openRecordStream(String fileName, int position)
    {
        DataInputStream is = null;
        // Returns null rather than an empty stream when the record cannot be read.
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
            // The stream length is not reduced by the 8 skipped signature bytes, so the stream may
            // reach 8 bytes past aOffset + aDatLength, limited only by the array's end. If the
            // data runs out before an IDAT appears, readInt throws and the loop ends through the
            // catch.
            ByteArrayInputStream bais = new ByteArrayInputStream(aBA, aOffset, aDatLength);
            DataInputStream dis = new DataInputStream(bais);

            pngDataOffset = 0;
            pngLastTransparentIndex = -1;

            int length4;
            int type;

            // A chunk that starts at offset 0 cannot occur because of the 8-byte signature, so 0
            // can safely mean "not found yet".
            while (pngDataOffset == 0)
            {
                length4 = dis.readInt();
                type = dis.readInt();

                switch (type)
                {
                    case (0x49444154):    // IDAT
                    {
                        // The loop ends once an IDAT offset is non-zero, so only the first data
                        // chunk is recorded. The offset is measured from the start of the array,
                        // not from the start of the stream, because aOffset already includes the
                        // signature skip.
                        pngDataOffset = aOffset;
                        break;
                    }
                    case (0x49484452):    // IHDR
                    {
                        pngWidth = dis.readInt();
                        pngHeight = dis.readInt();
                        // IHDR always holds at least width and height (8 bytes). The rest of its
                        // length is skipped so that the CRC skip below lines up with the chunk's
                        // end.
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
                        // A tRNS chunk of length n covers palette entries 0 to n-1, so the last
                        // index with its own alpha is n-1. The field stays -1 when there is no
                        // tRNS chunk.
                        pngLastTransparentIndex = (length4 - 1);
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
                // Advance past the whole chunk: 4-byte length, 4-byte type, the data and the
                // 4-byte CRC, hence length + 12. For a 13-byte IHDR this moves the offset 25
                // bytes, so the offset recorded for the next chunk points at its length field.
                aOffset += length4 + 12;
            }
        }
        catch (Exception e)
        {
            // Any read failure is only printed. The png fields then keep whatever values they
            // reached, and pngDataOffset stays 0 if no IDAT was found.
            e.printStackTrace();
        }
    }
}
