package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that paints the game and turns keys and soft commands into key bits. Nearly
 * all game state lives in static fields that the rest of the program shares.
 */
public final class GameCore extends Canvas implements CommandListener {
   public static boolean active = false;
   private Image offscreenImage;
   private Graphics canvasGraphics;
   public static int screenWidth;
   public static int screenHeight;
   public static boolean needsRedraw;
   public static int redrawNeeded = 0;
   private static Random random = null;
   public static final String[] resourceExtensions;
   private static Object[][] resourceTables;
   private static int[] counters;
   private static byte[] resourceFlags;
   private static int[][] resourceOffsets;
   private static byte[][] bitmapData;
   private static InputStream resourceStream;
   private static DataInputStream dataInput;
   private static int packId;
   private static int packPosition;
   private static boolean busy;
   private static int[] cardCounts;
   private static int progress;
   private static Object lock;
   private static boolean gameOver;
   private static GameMIDletMono2 midlet2;
   private static Class classRef;
   public static boolean drawingOverlay;
   public static Object[] dataSlots;
   public static int scrollOffset;
   public static byte mode2;
   public static byte colorTheme;
   public static int highlightColor2;
   public static boolean aiEnabled;
   public static int stateCode;
   public static int bonusPoints2;
   public static boolean fadeIn;
   public static boolean canSelect;
   public static byte[] bubbleColors;
   public static int bubbleCount;
   public static int[] colorPalette;
   public static short[] unitHealth;
   public static byte[] saveBuffer;
   public static boolean hasFocus;
   public static byte[][] grid;
   public static boolean dragging;
   public static byte dragCard;
   public static int score;
   public static byte cursorIndex;
   public static byte gameEnded;
   public static byte dirtyMask;
   public static byte lastKey;
   public static int animTimer;
   public static byte messageType;
   private static int idleCounter;
   public static byte phase;
   public static final byte[] cellStates;
   public static boolean autoPlay;
   public static Object[] menuData;
   public static short[] cellScores;
   public static byte currentMode;
   public static Object[] boardMenu;
   public static byte phase2;
   public static boolean hasCombo;
   public static byte startSlot;
   public static byte bottomIconId;
   public static int barValue;
   public static int barDirection;
   public static int panelHeight;
   private static Hashtable cache;
   public static int[] rewards;
   public static int counter;
   public static int level;
   public static int menuY;
   public static int percentDivisor;
   public static String decimalPadding;
   public static String dash;
   public static final byte[] ROW_OFFSETS;
   public static final byte[] COL_OFFSETS;
   public static final int[] colorTable;
   public static final int[] defaultResourceCounts;
   public static final byte[] defaultResourceFlags;
   public static final short[] spriteCoords;
   public static final byte[] buttonLayout;
   public static boolean selectionMode;
   public static byte[] boardState;
   public static Object[] menuA;
   public static Object[] menuB;
   public static Object[] bottomMenuItems;
   public static byte currentPlayer;
   public static int rowCount2;
   public static byte displayMode;
   public static boolean isSelecting;
   public static byte pendingAction;
   public static int columnCount;
   public static byte actionType;
   public static byte[] minDamage;
   public static byte[] typeRow;
   public static byte[] idRow;
   public static byte[] levelRow;
   public static byte[] flagRow;
   public static byte count;
   public static byte activeCount;
   public static int pauseTicks;
   public static final short[] baseScores;
   public static final short[] reducedScores;
   public static final int[] terrainFactors;
   public static byte[][] boardRows;
   private static byte[] countBuffer;
   public static Thread worker;
   public static short[] itemCosts;
   public static byte[] boardCells;
   public static byte lastMove;
   public static int cursorX3;
   public static int cursorY;
   public static int blendBonus;
   public static byte levelIndex;
   public static byte modeFlag;
   public static byte selectedRow;
   public static byte selectedCol;
   public static Object[] mainMenuItems;
   public static String[] labelStrings;
   public static Object[] helpItems;
   public static int leftStat;
   public static int maxValue;
   public static int animStep;
   public static byte decimalPos;
   public static byte colorStyle;
   public static int valueWidth;
   public static int overlayHeight;
   public static int cursorX;
   public static String valueText;
   public static Object[] dialogItems;
   public static Object[] panelItems;
   public static byte[] paletteRgb;
   public static final byte[] initialOrder;
   private static final byte[] moveBuffer;
   public static byte[][] cellTable2;
   public static Object[] hudSprites;
   public static Object[] panelBottom;
   public static int elapsedTicks;
   private static Object lock2;
   public static int lastKeys;
   public static int gapX;
   public static int gapY;
   public static int rowCount;
   private static int[] keyMap;
   public static final int[] keyMasks;
   public static long deadline;
   public static byte menuMode;
   public static int[][] optionValues;
   public static String[][] labels;
   public static final byte[] indexMap;
   public static Object[] titleBox;
   public static Object[] menuBox;
   public static Image splashImage;
   public static int hitCount;
   public static int imageX;
   public static int playerMp;
   public static int playerGold;
   public static int playerLevel;
   public static short coinsNeeded;
   public static byte lastRow;
   public static byte lastCol;
   public static byte difficulty;
   public static int nextState;
   public static int pageHeight;
   public static boolean comboEnabled;
   public static int bonusPoints;
   public static byte slotCount;
   public static byte actor;
   public static byte cursorX2;
   public static byte animFrame;
   public static byte previousMode;
   public static byte mode;
   public static byte[] savedStatus;
   public static boolean soundPlayed;
   public static int frameCounter;
   public static boolean playSound;
   public static boolean pendingSwitch;
   public static boolean pauseRequested;
   public static int pendingIndex;
   public static int busy2;
   public static boolean moveLocked;
   public static boolean hideOverlay;
   public static byte[] headerLayout;
   public static byte screenState;
   public static boolean needsRedraw2;
   public static Object[] optionValues2;
   public static Object[] subMenuItems;
   public static Object[] activeMenu;
   public static Object[] helpMenuItems;
   public static Object[] fallbackSprites;
   public static Object[] exitItems;
   public static boolean hasTimeLimit;
   public static String[] menuTitles;
   public static String[] menuHints;
   public static String[] texts;
   public static String[] messageArgs;
   public static int fontId;
   public static int fontActive;
   public static int fontHighlight;
   public static int defaultColor;
   public static int highlightColor;
   public static int fontWarning;
   public static int dimColorIndex;
   public static int lineHeight;
   public static int cellPadding;
   public static int fontBoldIndex;
   private static int[][] fontEntries;
   private static int fontEntryCount;
   private static Font[] fonts;
   private static int fontCount;
   private static int currentFontEntry;
   private static Graphics graphics;
   private static int currentFontIndex;
   public static int primaryPriority;
   public static int secondaryPriority;
   public static int keyLeft;
   public static int keyRight;
   public static int leftCommandIndex;
   public static int rightCommandIndex;
   private static int leftCommandSlot;
   private static int rightCommandSlot;
   private static Command[] commands;
   public static int bottomMargin;
   public static int animationProgress;
   public static byte[][] cardTable;
   public static byte[][] deckTable;
   public static byte[] deckIndexes;
   public static short[] cursorBounds;
   public static int[] cameraPos;
   public static boolean cameraMoved;
   public static boolean cameraAnimating;
   public static int cameraSpeed;
   public static short[] unitCosts;
   public static Image arrowImage;
   public static int[] iconIds;
   public static int offsetX;
   public static int offsetY;
   public static int[][] cellTable;
   public static byte state;
   public static byte[] queue;
   public static byte difficulty2;
   public static byte currentSlot;
   public static byte targetSlot;
   public static short baseIndex;
   public static short minScore;
   public static Object[] menuItems;
   public static byte pendingSave2;
   public static boolean pendingSave;
   public static boolean hasSave;
   public static GameCore instance;
   public static GameMIDletMono2 midlet;
   public static Display display;
   public static int[] itemIds;
   public static boolean[] flags;
   public static Displayable currentDisplayable;
   public static int[] optionValues3;
   public static final byte[] cardTypes;
   public static final int[] colors;
   public static byte[] defaultCells;
   public static int cellWidth;
   public static int bottomMargin2;
   public static int maxHeight;
   public static int lastCounter;
   public static boolean scrollable;

   static {
      byte[] sineTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1};
      int[] angleTable = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
      int[] inverseAngleTable = new int[]{180, 167, 162, 158, 155, 152, 150, 147, 145, 143, 141, 139, 137, 135, 133, 131, 130, 128, 126, 125, 123, 122, 120, 119, 117, 116, 114, 113, 112, 110, 109, 108, 106, 105, 104, 102, 101, 100, 98, 97, 96, 95, 93, 92, 91, 89, 88, 87, 86, 84, 83, 82, 81, 79, 78, 77, 75, 74, 73, 71, 70, 69, 67, 66, 65, 63, 62, 60, 59, 57, 56, 54, 53, 51, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 29, 27, 24, 21, 17, 12, 0};
      byte[] rootTable = new byte[]{0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1};
      // Indexed by resource type; a null entry is a type with no file extension.
      // defaultResourceCounts uses the same index, so both arrays stay 13 long.
      resourceExtensions = new String[]{null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
      resourceOffsets = (int[][])null;
      bitmapData = (byte[][])null;
      packId = 2;
      packPosition = 0;
      busy = true;
      progress = 0;
      lock = new Object();
      gameOver = false;
      (new byte[1])[0] = 0;
      drawingOverlay = false;
      // Text blocks are pairs of a byte buffer and a String array. The menus and boxes below all
      // use this same two-element shape.
      dataSlots = new Object[]{new byte[textBufferSize(100)], new String[1]};
      mode2 = -1;
      bonusPoints2 = -1;
      bubbleColors = new byte[20];
      colorPalette = new int[]{16777215, 16367558, 16775055, 10868393, 8967399, 16769957, 16627731};
      unitHealth = new short[4];
      saveBuffer = new byte[8];
      hasFocus = false;
      // Each grid row is 41 long, the same as defaultCells.
      grid = new byte[4][41];
      idleCounter = 0;
      cellStates = new byte[4];
      menuData = new Object[]{new byte[37], new String[2]};
      cellScores = new short[4];
      boardMenu = new Object[]{new byte[51], new String[4]};
      hasCombo = false;
      cache = null;
      counter = 10000;
      level = 1000000;
      menuY = 1000;
      percentDivisor = 1000000;
      decimalPadding = "00000000";
      dash = "-";
      ROW_OFFSETS = new byte[]{0, 1, 3, 2};
      COL_OFFSETS = new byte[240];
      colorTable = new int[25];
      defaultResourceCounts = new int[]{0, 64, 18, 0, 0, 0, 11, 0, 0, 0, 0, 0, 0};
      defaultResourceFlags = new byte[]{0, 6, 68, 68, 64, 64, 2, 2, 2, 2, 2, 2, 64, 64, 64, 64, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 68, 68, 68, 68, 2, 2, 2, 2, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 2, 68, 68, 68, 68, 68, 68, 68, 68, 68};
      spriteCoords = new short[4];
      buttonLayout = new byte[8];
      selectionMode = false;
      boardState = null;
      menuA = new Object[]{new byte[41], new String[2]};
      menuB = new Object[]{new byte[34], new String[1]};
      bottomMenuItems = new Object[]{new byte[37], new String[2]};
      minDamage = new byte[22];
      typeRow = new byte[28];
      idRow = new byte[4];
      levelRow = new byte[3];
      flagRow = new byte[4];
      pauseTicks = 0;
      baseScores = new short[]{1200, 1000, 800};
      reducedScores = new short[]{100, 40, 20};
      terrainFactors = new int[]{921, 1024, 1126};
      int[] attackFactors = new int[]{1126, 1024, 819};
      boardRows = new byte[4][28];
      countBuffer = new byte[4];
      worker = null;
      itemCosts = new short[4];
      boardCells = new byte[40];
      lastMove = -1;
      mainMenuItems = new Object[]{new byte[42], new String[4]};
      labelStrings = null;
      helpItems = new Object[]{new byte[42], new String[4]};
      valueText = null;
      dialogItems = createTextBlock(100, 10);
      panelItems = createTextBlock(100, 25);
      paletteRgb = new byte[8];
      initialOrder = new byte[4];
      moveBuffer = new byte[4];
      // Alternates 5-byte packSlotHeader records and 17-byte packSlotLevels records, 40 entries in
      // all. That is the same count as unitCosts, boardCells and queue. In each levels record the
      // last six values rise, e.g. 2, 10, 30, 90, 160, 250.
      cellTable2 = new byte[][]{packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 60, 2, 10, 30, 90, 160, 250), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 60, 4, 20, 60, 180, 320, 450), packSlotHeader(new byte[5], 0, 3), packSlotHeader(new byte[5], 200, 0), packSlotLevels(new byte[17], 100, 6, 30, 90, 270, 400, 550), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 100, 6, 30, 90, 270, 400, 550), packSlotLevels(new byte[17], 120, 8, 40, 100, 300, 450, 600), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 140, 10, 50, 150, 450, 625, 750), packSlotHeader(new byte[5], 150, 0), packSlotLevels(new byte[17], 140, 10, 50, 150, 450, 625, 750), packSlotLevels(new byte[17], 160, 12, 60, 180, 500, 700, 900), packSlotHeader(new byte[5], 200, 0), packSlotLevels(new byte[17], 180, 14, 70, 200, 550, 750, 950), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 180, 14, 70, 200, 550, 750, 950), packSlotLevels(new byte[17], 200, 16, 80, 220, 600, 800, 1000), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 220, 18, 90, 250, 700, 875, 1050), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 220, 18, 90, 250, 700, 875, 1050), packSlotLevels(new byte[17], 240, 20, 100, 300, 750, 925, 1100), packSlotHeader(new byte[5], 200, 0), packSlotLevels(new byte[17], 260, 22, 110, 330, 800, 975, 1150), packSlotLevels(new byte[17], 260, 22, 110, 330, 800, 975, 1150), packSlotHeader(new byte[5], 150, 0), packSlotLevels(new byte[17], 280, 24, 120, 360, 850, 1025, 1200), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 300, 26, 130, 390, 900, 1100, 1275), packSlotLevels(new byte[17], 300, 26, 130, 390, 900, 1100, 1275), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 320, 28, 150, 450, 1000, 1200, 1400), packSlotHeader(new byte[5], 200, 0), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 350, 35, 175, 500, 1100, 1300, 1500), packSlotHeader(new byte[5], 0, 3), packSlotLevels(new byte[17], 400, 50, 200, 600, 1400, 1700, 2000)};
      hudSprites = null;
      panelBottom = null;
      lock2 = new Object();
      rowCount = -8;
      // Each mapped key code gets its own single bit, so held keys can be ORed into one mask. An
      // entry of -1 marks a code with no bit.
      keyMap = new int[]{-1, 1, 2, -1, -1, 4, 8, -1, 16, 32, 64, 128, 256, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 512, -1, -1, -1, -1, -1, -1, 1024, -1, -1, -1, -1, -1, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, -1, -1};
      // Each mask joins two bits from keyMap, so a test against it matches either key of the pair.
      // For example, 8193 = 8192 | 1 and 524296 = 524288 | 8.
      keyMasks = new int[]{8193, 524296, 32770, 131076, 65552};
      deadline = -1L;
      menuMode = 1;
      optionValues = new int[][]{{1, 0}, {5, 4}, {-1, 0, 250, 500, 750}, {1500, 2000, 500, 1000}, {200, 400, 0, 100}, {0, 2, 4}, {0, 1}, {1, 0}};
      indexMap = new byte[8];
      titleBox = new Object[]{new byte[42], new String[4]};
      menuBox = new Object[]{new byte[111], new String[16]};
      splashImage = null;
      playerLevel = 0;
      nextState = -2;
      pageHeight = -2;
      comboEnabled = false;
      bonusPoints = 0;
      savedStatus = new byte[4];
      soundPlayed = true;
      playSound = false;
      pendingSwitch = false;
      pauseRequested = false;
      pendingIndex = -1;
      busy2 = 0;
      moveLocked = false;
      headerLayout = new byte[8];
      needsRedraw2 = true;
      activeMenu = null;
      helpMenuItems = new Object[]{new byte[100], new String[1]};
      fallbackSprites = new Object[]{new byte[34], new String[1]};
      exitItems = new Object[]{new byte[39], new String[1]};
      hasTimeLimit = false;
      messageArgs = new String[8];
      // These font and color indices start at -1 while fontEntries and fonts are still null.
      fontId = -1;
      fontActive = -1;
      fontHighlight = -1;
      defaultColor = -1;
      highlightColor = -1;
      fontWarning = -1;
      dimColorIndex = -1;
      lineHeight = 0;
      cellPadding = 0;
      fontBoldIndex = -1;
      fontEntries = (int[][])null;
      fontEntryCount = 0;
      fonts = null;
      fontCount = 0;
      short[] fontSpecs = new short[]{32, 1025, 1057, 1285, 1317, 1799};
      byte[] fontIndexes = new byte[]{0, 1, 2, 1, 2, 0, 2, 0, 1, 3, 1, 0, 4, 0, 2, 5, 2, 1};
      byte[] fontOffsets = new byte[]{4, 5, 4, 2, 4, -2, -1, 0, 1, 10, 4, 2, 0, 4, -1, 0, 15, 24, 0, -4, 4, -2, -1, 2};
      leftCommandSlot = -1;
      rightCommandSlot = -1;
      // Fourteen command slots. leftCommandSlot and rightCommandSlot start at -1, with no command
      // bound.
      commands = new Command[14];
      cardTable = new byte[2][48];
      deckTable = new byte[2][17];
      deckIndexes = new byte[4];
      cursorBounds = new short[6];
      cameraPos = new int[6];
      cameraMoved = true;
      cameraAnimating = false;
      cameraSpeed = 131072;
      // 40 entries, the same count as cellTable2; -1 appears where no cost is given.
      unitCosts = new short[]{-1, 2182, -1, 2214, -1, 3034, 2316, -1, 2376, 2355, -1, 2766, 2666, 2429, 2524, 2990, 2859, -1, 3006, 3159, -1, 2903, -1, 2801, 3262, 3139, 2772, 2743, 2874, 2648, -1, 2741, 2688, -1, 2560, 2490, -1, 2238, -1, 2689};
      iconIds = new int[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};
      // Each row runs from a darker shade up to full strength and then holds it: 0x7F0000,
      // 0xCF0000, 0xFF0000 for red. Rows 1 and 2 do the same in green and blue.
      cellTable = new int[][]{{8323072, 13565952, 16711680, 16711680, 16711680}, {32512, 52992, 65280, 65280, 65280}, {127, 207, 255, 255, 255}, {11829248, 14268416, 16773120, 16773120, 16773120}};
      queue = new byte[40];
      menuItems = new Object[]{new byte[46], new String[3]};
      pendingSave = false;
      hasSave = false;
      instance = null;
      midlet = null;
      display = null;
      // itemIds and flags are both six long.
      itemIds = new int[]{34, 41, 42, 55, 116, 117};
      flags = new boolean[]{false, false, false, false, false, false};
      currentDisplayable = null;
      optionValues3 = new int[]{1};
      // 28 entries, the same as the length of typeRow and of each boardRows row.
      cardTypes = new byte[]{3, 1, 9, 8, 6, 14, 13, 11, 19, 18, 16, 24, 23, 21, 29, 27, 26, 34, 32, 31, 39, 37, 35, 25, 15, 5, 28, 12};
      colors = new int[]{4549032, 2704482, 2176571, 1649199};
      defaultCells = new byte[41];
      cellWidth = 1;
   }

   // Number keys 2/4/5/6/8 act as up/left/fire/right/down.
   public final int getGameAction(int keyCode) {
      int action = 0;
      // The cases are the character codes of the digit keys: 50 '2', 52 '4', 53 '5', 54 '6', 56
      // '8'. The results are Canvas.UP (1), LEFT (2), FIRE (8), RIGHT (5) and DOWN (6).
      switch(keyCode) {
      case 50:
         action = 1;
         break;
      case 52:
         action = 2;
         break;
      case 53:
         action = 8;
         break;
      case 54:
         action = 5;
         break;
      case 56:
         action = 6;
         break;
      default:
         // Any other key keeps the platform's own mapping, so dedicated arrow and select keys
         // still work.
         action = super.getGameAction(keyCode);
      }

      int result = action;
      return action;
   }

   /**
    * Full-screen mode is set before the size is read. The offscreen buffer exists only if active
    * was already true here, and paint draws into canvasGraphics whenever active is true, so active
    * has to be set before the canvas is built.
    */
   public GameCore() {
      this.setFullScreenMode(true);
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      if (active) {
         this.offscreenImage = Image.createImage(screenWidth, screenHeight);
         this.canvasGraphics = this.offscreenImage.getGraphics();
      }

   }

   /**
    * Fixed logical size. The constructor reads these overrides rather than the device size, so
    * every layout, the clip and the offscreen buffer use 128x160 whatever the real display is.
    */
   public final int getHeight() {
      return 160;
   }

   public final int getWidth() {
      return 128;
   }

   /**
    * Layers are drawn back to front: the map, then the input overlay, then the command bar on top.
    * With active set, everything goes into the buffer and is copied out once at the end.
    */
   public final void paint(Graphics g) {
      if (active) {
         g = this.canvasGraphics;
      }

      // The clip is reset every frame to the full logical screen, so a clip left from an earlier
      // draw cannot hide part of the frame.
      g.setClip(0, 0, screenWidth, screenHeight);
      drawMap(g);
      InputController.drawOverlay(g);
      drawCommandBar(g);
      clearGraphics();
      if (active) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the buffer's top-left corner
         // lands on the origin.
         g.drawImage(this.offscreenImage, 0, 0, 20);
      }

      // needsRedraw is cleared after the frame is drawn. redrawNeeded drops by one per paint and
      // never goes below zero, so a value of 3 reaches 0 after three paints.
      needsRedraw = false;
      if (redrawNeeded > 0) {
         --redrawNeeded;
      }

   }

   /**
    * The busy flag is raised before pausing. It is raised even when suppressLifecycle skips
    * pauseApp.
    */
   public final void hideNotify() {
      GameMIDletMono2.resourceBusy = true;
      if (!GameMIDletMono2.suppressLifecycle) {
         midlet.pauseApp();
      }

   }

   /**
    * The redraw flag is set even when suppressLifecycle skips startApp, so the canvas repaints
    * when it comes back into view.
    */
   public final void showNotify() {
      needsRedraw = true;
      if (!GameMIDletMono2.suppressLifecycle) {
         midlet.startApp();
      }

   }

   /**
    * Soft commands become synthetic key bits 1<<22 (4194304) and 1<<23 (8388608). These sit above
    * the highest bit in keyMap, 1<<20 (1048576), so they never overlap a real key. The two checks
    * are independent: if both priorities are equal, one command presses both.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (command.getPriority() == primaryPriority) {
         this.pressKey(4194304);
      }

      if (command.getPriority() == secondaryPriority) {
         this.pressKey(8388608);
      }

   }

   /**
    * The key is mapped and handled at once, inside the event callback, rather than on the next
    * frame.
    */
   public final void keyPressed(int keyCode) {
      // With cheats on, '#' shifts the actor's value up or down depending on its kind.
      if (GameMIDletMono2.cheatsEnabled && keyCode == 35) {
         // Kind 0 moves by +200000 and kind 1 by -200000; any other kind is left unchanged.
         if (getBytes(actor, 0) == 0) {
            advanceSlide(actor, 17, 200000);
         }

         if (getBytes(actor, 0) == 1) {
            advanceSlide(actor, 17, -200000);
         }
      }

      this.pressKey(mapKeyCode(keyCode));
      InputController.processInput();
   }
}
