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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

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
      dataSlots = new Object[]{new byte[recordOffset(100)], new String[1]};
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
      dialogItems = newItemArray(100, 10);
      panelItems = newItemArray(100, 25);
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
      GameFlow.render(g);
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
         if (getUnitField(actor, 0) == 0) {
            setUnitField(actor, 17, 200000);
         }

         if (getUnitField(actor, 0) == 1) {
            setUnitField(actor, 17, -200000);
         }
      }

      this.pressKey(mapKeyCode(keyCode));
      GameFlow.startGameOnce();
   }


    /**
     * Blocks the loader while gameOver is set, rechecking every 100 ms under lock. An interrupt
     * does not end the wait.
     */
    private static void waitUnpaused() {
        while (true) {
            synchronized (lock) {
                if (!gameOver) return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }

    public final void keyReleased(int keyCode) {
        applyPenalty(mapKeyCode(keyCode));
        GameFlow.startGameOnce();
    }

    public final void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (active) {
            // drop the old buffer before allocating one of the new size
            offscreenImage = null;
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            canvasGraphics = offscreenImage.getGraphics();
        }
    }

    public static int getTileValue(int maxExclusive) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        // maxExclusive must be positive. The generator is created on first use, seeded with the
        // current time.
        return Math.abs(random.nextInt()) % maxExclusive;
    }

    public static boolean saveRecord(String storeName, int recordId, byte[] data) {
        boolean ok = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Record ids start at 1, and one-byte filler records are appended until the wanted id
            // exists, which assumes ids were handed out without gaps.
            byte[] filler = {0};
            // pad the store until the requested record id exists
            while (store.getNumRecords() < recordId) {
                store.addRecord(filler, 0, filler.length);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            ok = false;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {}
        }
        return ok;
    }

    private static byte[] readRecord(String storeName, int recordId) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // If getRecord fails after sizing, a zero-filled array of the record's size is
            // returned; null means the store or size lookup failed.
            data = new byte[store.getRecordSize(recordId)];
            byte[] record = store.getRecord(recordId);
            System.arraycopy(record, 0, data, 0, data.length);
        } catch (Exception ex) {
            // missing record or store: return what was read so far
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {}
        }
        return data;
    }

    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ex) {}
    }

    public static DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream stream = null;
        byte[] data = readRecord(storeName, recordId);
        if (data != null) {
            stream = new DataInputStream(new ByteArrayInputStream(data));
        }
        return stream;
    }

    public static int getRecordSize(String storeName, int recordId) {
        int size = -1;
        RecordStore store = null;
        try {
            // The store is not created here, so a missing store yields -1.
            store = RecordStore.openRecordStore(storeName, false);
            size = store.getRecordSize(recordId);
            store.closeRecordStore();
        } catch (Exception ex) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {}
        }
        return size;
    }

    public static void init(GameMIDletMono2 gameMidlet) {
        midlet2 = gameMidlet;
        classRef = gameMidlet.getClass();

        counters = defaultResourceCounts;
        resourceFlags = defaultResourceFlags;
        int gridSize = counters.length;
        int total = 0;
        resourceTables = new Object[gridSize][];
        cardCounts = new int[gridSize];
        for (int i = 1; i < gridSize; i++) {
            int cnt = counters[i];
            if (cnt > 0) {
                resourceTables[i] = new Object[cnt];
            }
            // cardCounts[t] is the start of type t in resourceFlags, a running sum of earlier
            // counts, and cardCounts[0] is the total. Example: counts {-,3,0,2} give starts 0, 3,
            // 3 and total 5. Type 0 never gets a slot array, and types with no items keep a null
            // one.
            cardCounts[i] = total;
            total += cnt;
        }
        cardCounts[0] = total;
    }

    public static void releaseAll() {
        resourceTables = null;
    }

    private static byte[] getBytes(int type, int index) {
        if (resourceTables[type][index] == null) {
            loadResource(type, index);
        }
        return (byte[]) resourceTables[type][index];
    }

    public static InputStream openResource(int type, int index) {
        InputStream in;
        byte flags = resourceFlags[cardCounts[type] + index];
        // An item not yet loaded is streamed straight from its own file, or from its pack skipped
        // to the item's start. That stream is not limited to the item's length. Anything else is
        // served from memory, loading it first if needed.
        if ((flags & 0x08) == 0 && (flags & 0x02) != 0) {
            in = classRef.getResourceAsStream("/" + index + resourceExtensions[type]);
        }
        else if ((flags & 0x08) == 0 && (flags & 0x40) != 0) {
            in = classRef.getResourceAsStream("/" + bitmapData[type][index] + ".rpk");
            try {
                long remaining = resourceOffsets[type][index];
                while (remaining > 0) {
                    long skipped = in.skip(remaining);
                    if (skipped <= 0) {
                        if (in.read() < 0) {
                            break;
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
            } catch (Exception ex) {}
        }
        else {
            in = new ByteArrayInputStream(getBytes(type, index));
        }
        return in;
    }

    private static void readPackIndex() throws IOException {
        InputStream rawStream = classRef.getResourceAsStream("/1.rpk");
        DataInputStream input = new DataInputStream(rawStream);
        int cnt = counters.length;
        resourceOffsets = new int[cnt][];
        bitmapData = new byte[cnt][];
        for (int i = 1; i < counters.length; i++) {
            int n = input.readInt();
            // Each pack entry stores an int offset and a byte pack number; slot 0 stays 0 and
            // entries fill 1 to n.
            resourceOffsets[i] = new int[n + 1];
            bitmapData[i] = new byte[n + 1];
            for (int j = 1; j <= n; j++) {
                resourceOffsets[i][j] = input.readInt();
                bitmapData[i][j] = input.readByte();
            }
        }
        input.close();
    }

    /**
     * Loads one packed item. The stream is read forward only, so it is reused just when the item
     * sits in the same pack at or after the current position. Otherwise the pack is reopened and
     * skipped from its start. packPosition counts the bytes actually consumed, because skipBytes
     * may return less than asked.
     */
    private static void loadFromPack(int type, int index) {
        try {
            int idx = cardCounts[type];
            byte flags = resourceFlags[idx + index];
            if ((flags & 0x08) == 0) {
                if ((flags & 0x40) == 0) {
                    throw new IOException("err res:" + type + "," + index);
                }
                if (resourceOffsets == null) {
                    readPackIndex();
                }
                int offset = resourceOffsets[type][index];
                if (offset < 0) offset = 0;
                // The entry after this one bounds its length, so the offset table needs one more
                // slot than the highest index read through it.
                int nextOffset = resourceOffsets[type][index + 1];
                if (resourceStream == null || packId != bitmapData[type][index]
                        || packPosition > offset) {
                    if (resourceStream != null) {
                        resourceStream.close();
                        resourceStream = null;
                    }
                    resourceStream = classRef.getResourceAsStream("/" + bitmapData[type][index] + ".rpk");
                    dataInput = new DataInputStream(resourceStream);
                    packPosition = dataInput.skipBytes(offset);
                } else {
                    packPosition += dataInput.skipBytes(offset - packPosition);
                }
                packId = bitmapData[type][index];
                // a negative next offset holds the negated length
                int dataLen = nextOffset < 0 ? -nextOffset : nextOffset - offset;
                byte[] data = new byte[dataLen];
                dataInput.readFully(data, 0, dataLen);
                packPosition += dataLen;
                // Unless busy is set, the pack stream is closed after every item, so the next load
                // reopens it.
                if (!busy) {
                    try {
                        resourceStream.close();
                    } catch (IOException ex) {}
                    dataInput = null;
                    resourceStream = null;
                }
                Object obj = null;
                int t = type;
                // With 0x20 set, even a type 1 item is kept as raw bytes instead of an Image.
                if ((flags & 0x20) != 0) t = 0;
                switch (t) {
                    case 1:
                        obj = Image.createImage(data, 0, dataLen);
                        resourceTables[1][index] = obj;
                        break;
                    default:
                        obj = data;
                        resourceTables[type][index] = obj;
                        break;
                }
                resourceFlags[idx + index] |= 0x08;
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    // Flag bits: 0x02 single file, 0x04 preload, 0x08 loaded, 0x20 keep raw bytes, 0x40 inside a .rpk pack
    private static void loadResource(int type, int index) {
        try {
            int idx = cardCounts[type];
            byte flags = resourceFlags[idx + index];
            if ((flags & 0x08) == 0) {
                if ((flags & 0x02) != 0) {
                    StringBuffer sb = new StringBuffer(8);
                    sb.append("/");
                    sb.append(index);
                    sb.append(resourceExtensions[type]);
                    Object obj = null;
                    int finalType = type;
                    if ((flags & 0x20) != 0) {
                        finalType = 0;
                    }
                    switch (finalType) {
                        case 1:
                            obj = Image.createImage(sb.toString());
                            resourceTables[1][index] = obj;
                            break;
                        default:
                            obj = readFully(sb.toString());
                            resourceTables[type][index] = obj;
                            break;
                    }
                    resourceFlags[idx + index] |= 0x08;
                } else if ((flags & 0x40) != 0) {
                    loadFromPack(type, index);
                } else {
                    throw new IOException("err res:" + type + "," + index);
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private static byte[] readFully(String resName) throws IOException {
        byte[] chunk = new byte[5120];
        InputStream rawIn = classRef.getResourceAsStream(resName);
        DataInputStream din = new DataInputStream(rawIn);
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        int len;
        while ((len = din.read(chunk, 0, chunk.length)) > 0) {
            temp.write(chunk, 0, len);
        }
        rawIn.close();
        return temp.toByteArray();
    }

    public static boolean releaseResource(int type, int index) {
        if (index == -1) return false;
        if (resourceTables[type][index] != null) {
            int idx = cardCounts[type];
            resourceTables[type][index] = null;
            // Clearing the loaded bit makes the next access reload the item; -1 is the no-item
            // index.
            resourceFlags[idx + index] &= 0xF7;
            return true;
        }
        return false;
    }

    public static void loadAllAndReport() {
        int errCode = 0;
        try {
            errCode = loadAll();
        } catch (RecordStoreFullException ex) {
            errCode = 4;
        } catch (RecordStoreException ex) {
            errCode = 3;
        } catch (Exception ex) {
            errCode = 2;
        }
        GameMIDletMono2.resourceDone(errCode);
    }

    private static int loadAll() throws IOException, RecordStoreException {
        GameMIDletMono2.firstRun = true;
        try {
            int total = 0;
            int gridSize = counters.length;
            for (int t = 1; t < gridSize; t++) {
                int count = counters[t];
                if (count < 1) continue;
                for (int i = 0; i < count; i++) {
                    waitUnpaused();
                    byte flags = resourceFlags[total + i];
                    // Items with no flags or already loaded only advance the counter. Every other
                    // item reports progress against the total, but only items marked preload are
                    // actually read.
                    if (flags == 0 || (flags & 0x08) != 0) {
                        progress++;
                    } else {
                        if ((flags & 0x04) != 0) {
                            if ((flags & 0x02) != 0) {
                                loadResource(t, i);
                            } else if ((flags & 0x40) != 0) {
                                loadFromPack(t, i);
                            }
                        }
                        GameMIDletMono2.setLoadProgress(++progress, cardCounts[0]);
                        Thread.yield();
                    }
                }
                total += count;
            }
        } finally {
            // The pack stream is released and busy cleared even when loading stops with an
            // exception.
            closePack();
        }
        return 0;
    }

    private static void closePack() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
            }
        } catch (Exception ex) {}
        resourceStream = null;
        dataInput = null;
        busy = false;
    }

    public static Image getImage(int index, int maxLen) {
        Image img = null;
        if (index != -1) {
            if (resourceTables[1][index] == null) {
                loadResource(1, index);
            }
            byte flags = resourceFlags[cardCounts[1] + index];
            // Raw image bytes are copied into an Image on every call. A nonzero maxLen selects a
            // type 6 resource whose bytes temporarily replace the same number of bytes at offset
            // 41, and the original bytes are put back afterwards. The cached array is therefore
            // unchanged once this returns, but it must hold at least 41 plus that length bytes.
            if ((flags & 0x20) != 0) {
                byte[] data = (byte[]) resourceTables[1][index];
                byte[] backup = null;
                int backupLen = 0;
                if (maxLen != 0) {
                    byte[] str = getBytes(6, maxLen);
                    backupLen = str.length;
                    backup = new byte[backupLen];
                    System.arraycopy(data, 41, backup, 0, backupLen);
                    System.arraycopy(str, 0, data, 41, backupLen);
                }
                img = Image.createImage(data, 0, data.length);
                if (maxLen != 0) {
                    System.arraycopy(backup, 0, data, 41, backupLen);
                }
            } else {
                img = (Image) resourceTables[1][index];
            }
        }
        return img;
    }

    private static Object[] newItemArray(int preROM, int listLength) {
        Object[] arr = new Object[2];
        arr[0] = new byte[preROM];
        arr[1] = new String[listLength];
        return arr;
    }

    private static void initItems(Object[] super_, byte type, int listLength, int widthValue, int itemCount, int selectedIndex, short[] data, int dataIndex) {
        byte[] bytes = (byte[]) super_[0];
        bytes[0] = type;
        bytes[1] = (byte) widthValue;
        bytes[10] = (byte) listLength;
        // Type is stored before any field access because fields from 26 up dispatch on it;
        // clearResources runs last because it reads the box packed at 18.
        setFieldValue(super_, 14, 0);
        setFieldValue(super_, 11, 0);
        setFieldValue(super_, 2, selectedIndex);
        setFieldValue(super_, 6, itemCount);
        packShorts(bytes, 18, data, dataIndex);
        clearResources(super_);
    }

    private static void advanceCursor(Object[] super_) {
        int currentIndex = getFieldValue(super_, 11);
        byte[] bytes = (byte[]) super_[0];
        if (bytes[0] == 2 && bytes[26] == 1) {
            currentIndex = countFree(super_, 0);
        }
        int selectedIndex = getFieldValue(super_, 13);
        if (currentIndex >= selectedIndex) return;
        // When there are fewer items than visible rows, the box bottom is pulled up to top plus
        // items times font height. Example: 3 items, font 14, top 20 gives bottom 62. The row
        // count is then recomputed.
        int offset = currentIndex;
        short dataOffset = readShortAt(bytes, 18, 1);
        int padding = 0;
        int novaEscalada = getFontHeight(getFieldValue(super_, 10));
        offset *= novaEscalada;
        writeShortAt(bytes, 18, 3, dataOffset + offset);
        setFieldValue(super_, 13, currentIndex);
        clearResources(super_);
    }

    private static void clearResources(Object[] super_) {
        byte[] bytes = (byte[]) super_[0];
        int bottom = readShortAt(bytes, 18, 3);
        int top = readShortAt(bytes, 18, 1);
        int itemCount = bottom - top;
        int currentIndex = getFieldValue(super_, 11);
        if (bytes[0] == 2 && bytes[26] == 1) {
            currentIndex = countFree(super_, 0);
        }
        int widthValue = getFontHeight(getFieldValue(super_, 10));
        int defaultValue = itemCount / widthValue;
        if (currentIndex > defaultValue) {
            // When not all items fit, twice half the font height (rounded down to even) is
            // reserved for the scroll markers, and the remaining height is divided rounding up.
            // Example: font 14, box 100, 10 items: 100/14 = 7 < 10, reserve 12, 88/14 rounds up to
            // 7 rows, and field 16 becomes 10 - 7 = 3.
            int sum = itemCount - ((widthValue >> 1 & -2) << 1);
            defaultValue = sum / widthValue + (sum % widthValue != 0 ? 1 : 0);
            if (currentIndex == defaultValue) {
                defaultValue--;
            }
        } else {
            // Everything fits, so field 16 ends up 0.
            currentIndex = defaultValue;
        }
        setFieldValue(super_, 13, defaultValue);
        if (bytes[0] != 2) {
            setFieldValue(super_, 16, currentIndex - defaultValue);
        }
    }

    private static int getFieldValue(Object[] super_, int interval) {
        return accessField(super_, interval, -1, false);
    }

    private static int setFieldValue(Object[] super_, int interval, int paramInt) {
        return accessField(super_, interval, paramInt, true);
    }

    /**
     * Field layout of an item's byte array. Fields below 18 are stored in it directly, first as
     * one byte; fields 2 and 6 are then rewritten or read as an int, and fields 11, 14 and 16 as a
     * short. Fields 18 to 25 hold the packed box shorts and are not reachable here, so the given
     * value comes back unchanged. Fields from 26 up are delegated by the type in byte 0.
     */
    private static int accessField(Object[] super_, int interval, int paramInt, boolean bool) {
        int i = paramInt;
        byte[] bytes = (byte[]) super_[0];
        int highThreshold = 26;
        int lowThreshold = 18;
        if (interval < highThreshold) {
            if (interval >= lowThreshold) return i;
            if (bool) {
                bytes[interval] = (byte) paramInt;
            } else {
                i = bytes[interval];
            }

            switch (interval) {
                case 2:
                case 6:
                    if (bool) {
                        writeInt(bytes, interval, paramInt);
                        break;
                    }
                    i = readInt(bytes, interval);
                    break;
                case 11:
                case 14:
                case 16:
                    if (bool) {
                        writeShort(bytes, interval, (short) paramInt);
                        break;
                    }
                    i = readShort(bytes, interval);
                    break;
            }
        } else {
            switch (bytes[0]) {
                case 1:
                    i = accessShortField(super_, interval, paramInt, bool);
                    break;
                case 2:
                    i = accessValue(super_, interval, paramInt, bool);
                    break;
                default:
                    break;
            }
        }
        return i;
    }

    /**
     * Keys in keyMasks[0] and keyMasks[1] move by -1 and +1. Otherwise bit 0x800000 returns field
     * 6 and keyMasks[4] returns field 2, or for type 2 the found record index. -1 means no key
     * matched.
     */
    private static int handleKeyAction(Object[] super_, int remoteIndex) {
        int result = -1;
        int n = getFieldValue(super_, 0);
        int movement = 0;
        if ((remoteIndex & keyMasks[0]) != 0) {
            movement = -1;
        } else if ((remoteIndex & keyMasks[1]) != 0) {
            movement = 1;
        }
        if (movement != 0) {
            switch (n) {
                case 1:
                    result = countItems(super_, movement);
                    if (result == 1002) {
                        measureRecordText(super_);
                    }
                    break;
                case 2:
                    result = adjustScroll(super_, movement);
                    break;
            }
        } else {
            if ((remoteIndex & 0x800000) != 0) {
                result = getFieldValue(super_, 6);
            } else if ((remoteIndex & keyMasks[4]) != 0) {
                result = getFieldValue(super_, 2);
                if (n == 2) {
                    result = findRecordIndex(super_);
                }
            }
        }
        return result;
    }

    private static void paintList(Object[] super_, Graphics g, int offsetX, int offsetY) {
        int type = getFieldValue(super_, 0);
        int targetIndex = getFieldValue(super_, 11);
        int viewLimit = getFieldValue(super_, 13);
        int hasSelection = 0;
        int currentRow = targetIndex;
        if (getFieldValue(super_, 0) == 2 && getFieldValue(super_, 26) == 1) {
            currentRow = countFree(super_, 0);
        }
        if (currentRow > viewLimit) {
            hasSelection = 1;
        }
        if (viewLimit > currentRow) {
            viewLimit = currentRow;
        }
        int firstIndex = getFieldValue(super_, 14);
        int alignment = getFieldValue(super_, 1);
        byte[] bytes = (byte[]) super_[0];
        int fontH = getFontHeight(getFieldValue(super_, 10));
        int left = readShortAt(bytes, 18, 0);
        int top = readShortAt(bytes, 18, 1);
        int right = readShortAt(bytes, 18, 2);
        int bottom = readShortAt(bytes, 18, 3);
        int currentY = top;
        int totalH = viewLimit * fontH;
        int thirdH = (fontH >> 1) & ~1;
        int avail;
        // Bits 0x0C choose vertical placement: 0 top, 4 bottom, 8 centred in the box. The top and
        // bottom cases leave room for a scroll marker when rows are hidden.
        switch (alignment & 0x0C) {
            case 0:
                if (hasSelection != 0) {
                    currentY += thirdH;
                }
                break;
            case 4:
                currentY = bottom - totalH;
                if (hasSelection != 0) {
                    currentY -= thirdH;
                }
                break;
            case 8:
                avail = bottom - currentY - totalH;
                currentY += (avail >> 1);
                break;
        }
        int effectiveRight = right;
        int effectiveLeft = left;
        int textX = left;
        // Bits 0x03 map to the Graphics anchors LEFT, RIGHT and HCENTER; TOP (0x10) is added when
        // drawing.
        int anchor = alignment & 0x03;
        switch (anchor) {
            case 0:
                anchor = 4;
                break;
            case 1:
                anchor = 8;
                textX = effectiveRight;
                break;
            case 2:
                anchor = 1;
                textX = (effectiveRight + effectiveLeft) >> 1;
                break;
        }
        int effectiveColor = -1;
        int bgColor = getFieldValue(super_, 10);
        int highlightColor = -1;
        int highlightStart = -1;
        int highlightEnd = -1;
        boolean hasHighlight = false;
        if (type == 2) {
            highlightColor = getFieldValue(super_, 28);
            int selType = getFieldValue(super_, 26);
            if (selType == 1) {
                hasHighlight = true;
                highlightStart = getFieldValue(super_, 29);
            }
            highlightEnd = getFieldValue(super_, 27);
        }
        int nextY = firstIndex;
        boolean markerListHighlight = false;
        int cx = offsetX + ((right + left) >> 1);
        // Rows are hidden, so a marker is drawn above the list unless an overlay is being drawn.
        // For type 1 it only appears once the list has scrolled past the first line.
        if (hasSelection != 0) {
            if (!drawingOverlay && (type != 1 || firstIndex > 0)) {
                int restoreColor = 16770560;
                g.setColor(restoreColor);
                restoreColor = cx;
                int offset = thirdH;
                int top2 = currentY + offsetY - offset - 0;
                int bottom2 = restoreColor - (offset - 1) - 1 - 0;
                int right2 = restoreColor + (offset - 1) + 0;
                drawSkewedRows(g, cx - 1, cx, top2, bottom2, right2, currentY + offsetY - 1);
            }
        }
        for (int row = 0; row < viewLimit; row++) {
            int color = bgColor;
            if (type == 2 && nextY < targetIndex) {
                boolean checkedHighlightLocal = false;
                boolean searchForHighlight = false;
                if (hasHighlight) {
                    checkedHighlightLocal = (findIndexOf(super_, nextY, 4) & 1) != 0;
                    searchForHighlight = (findIndexOf(super_, nextY, 4) & 4) != 0;
                }
                // A highlight starts at the entry equal to field 27 and continues through
                // following entries whose flag has bit 4 set. Entries with bit 1 set use the
                // colour from field 29 instead.
                markerListHighlight = nextY == highlightEnd || (markerListHighlight && searchForHighlight);
                if (checkedHighlightLocal) {
                    color = highlightStart;
                } else if (markerListHighlight) {
                    color = highlightColor;
                }
                if (markerListHighlight) {
                    effectiveColor = -1;
                    g.setColor(4144959);
                    g.fillRect(effectiveLeft + offsetX, currentY + offsetY, effectiveRight - effectiveLeft, fontH);
                }
            }
            // The label colour is only changed when it differs from the previous row's.
            if (color != effectiveColor) {
                effectiveColor = color;
                drawLabel(color);
            }
            int start = 0;
            int width = 0;
            String text = null;
            if (type == 2) {
                text = ((String[]) super_[1])[nextY];
                width = text.length();
            } else {
                start = findMatch(super_, row, 0);
                width = findMatch(super_, row, 2);
                text = ((String[]) super_[1])[0];
            }
            if (width > 0) {
                drawText(text, start, width, textX + offsetX, currentY + offsetY, anchor | 0x10);
            }
            if (type == 2) {
                nextY = countRange(super_, nextY, 1);
            }
            currentY += fontH;
        }
        if (hasSelection != 0) {
            if (!drawingOverlay) {
                int restoreColor = 16770560;
                g.setColor(restoreColor);
                // For type 1 the lower marker appears only while the first line is below the
                // maximum scroll kept in field 16.
                if (type != 1 || firstIndex < getFieldValue(super_, 16)) {
                    drawSkewedRows(g, cx - (thirdH - 1) - 1, cx + (thirdH - 1), currentY + offsetY, cx - 1, cx, currentY + offsetY + thirdH - 1);
                }
            }
        }
    }

	private static int handleSelection(int dt, int pressedKeys, int repeatedKeys) {
      int result = 0;
      // scrollOffset counts down by dt. Mode 0 leads to 1 (300 ms), then to 4 (stateCode ms), then
      // 5 (300 ms), after which the sequence ends at -1. Modes 1 to 4 advance only once the timer
      // goes negative.
      if(scrollOffset >= 0) {
         scrollOffset -= dt;
         switch(mode2) {
         case 0:
            redrawNeeded = 1;
            if(scrollOffset < 0) {
               mode2 = 1;
               scrollOffset = 300;
            }
            break;
         case 1:
            if(scrollOffset < 0) {
               mode2 = 4;
               scrollOffset = stateCode;
            }
            break;
         case 2:
         case 3:
         case 4:
            handleKeyAction(dataSlots, pressedKeys);
            // Mode 5 is reached early when 8388608 or keyMasks[4] is pressed.
            if(scrollOffset < 0 || (pressedKeys & (8388608 | keyMasks[4])) != 0) {
               mode2 = 5;
               scrollOffset = 300;
            } else if((pressedKeys & 8388608) != 0 && comboEnabled) {
               hasCombo = true;
               result = 1;
            }
            break;
         case 5:
            redrawNeeded = 1;
            if(scrollOffset < 0) {
               scrollOffset = -1;
               ((String[])dataSlots[1])[0] = null;
               if(hasTimeLimit) {
                  scheduleEvent(8);
               }

               if(pendingSave) {
                  isTurnOver();
                  pendingSave = false;
               }
            }
            break;
         default:
            break;
         }
      }

      if(bonusPoints2 >= 0) {
         bonusPoints2 -= dt;
         // fires once when the timer crosses the 2000 ms mark
         if(canSelect && bonusPoints2 < 2000 && bonusPoints2 + dt >= 2000) {
            int soundId = fadeIn?131085:131086;
            playEffect(soundId, 0);
         }

         // Matches drawHud, which draws bubbles only while 0 <= bonusPoints2 <= 2000.
         if(bonusPoints2 <= 2000) {
            redrawNeeded = 1;
         }
      }

      // Returns 1 once both timers are negative, or when a combo was taken.
      return result | (bonusPoints2 < 0 && scrollOffset < 0?1:0);
   }

	private static void drawHud(Graphics graphics) {
      if(scrollOffset >= 0) {
         int top = screenHeight >> 2;
         if(mode2 == 0) {
            int slide = 0;
            int animIdx = 4;
            // Above 750 the meter slides down from top, using the full top above 1150. From 750
            // down, scrollOffset / 150 selects the shape.
            if(scrollOffset > 750) {
               slide = top * (scrollOffset - 750) / 400;
            } else {
               animIdx = scrollOffset / 150;
            }

            if(animIdx > 2) {
               if(colorTheme == 0) {
                  graphics.setColor(colorTable[10]);
               } else {
                  graphics.setColor(colorTable[11]);
               }
            } else {
               graphics.setColor(16777215);
            }

            int inset = 0;
            // The & binds after the shift, so the width is screenWidth / 4 forced even. With 240
            // that is 60: insets of 15 leave 30, and an inset of 29 leaves exactly 2.
            int meterW = screenWidth >> 2 & -2;
            switch(animIdx) {
            case 1:
            case 3:
               inset = meterW >> 2;
               break;
            case 2:
               inset = (meterW >> 1) - 1;
               break;
            default:
               break;
            }

            graphics.fillRect((screenWidth >> 4) + inset, top - slide, meterW - (inset << 1), meterW >> 1);
         } else {
            byte[] cbs = (byte[])dataSlots[0];
            int offsetX = 0;
            if(pendingIndex == 3 && difficulty2 > 0) {
               int layoutBase;
               if((layoutBase = bonusPoints) < lineHeight << 1) {
                  layoutBase = lineHeight << 1;
               }

               int depth = layoutBase + ((cellPadding << 1) + 9 + 3);
               if(top < depth) {
                  top = depth;
               }
            }

            // The sizes are also written into unitHealth[2] and [3] before unitHealth is handed to
            // packShorts.
            short frameW = unitHealth[2] = (short)(readShortAt(cbs, 18, 2) - readShortAt(cbs, 18, 0));
            short frameH = unitHealth[3] = (short)(readShortAt(cbs, 18, 3) - readShortAt(cbs, 18, 1));
            // Mode 1 grows the frame from 0 to full size over 300 ms. At scrollOffset 150 it is
            // half size.
            if(mode2 == 1) {
               frameW = unitHealth[2] = (short)(frameW * (300 - scrollOffset) / 300);
               frameH = unitHealth[3] = (short)(frameH * (300 - scrollOffset) / 300);
            }

            // Mode 5 slides the frame right by up to one screen width.
            if(mode2 == 5) {
               offsetX = screenWidth * (300 - scrollOffset) / 300;
            }

            if(aiEnabled) {
               drawFrame(packShorts(saveBuffer, 0, unitHealth, 0), 0, graphics, highlightColor2, offsetX + (screenWidth >> 4), top);
            } else {
               graphics.setColor(highlightColor2);
               graphics.fillRect(offsetX + (screenWidth >> 4) - 3, top - 3, frameW + 6, frameH + 6);
            }

            switch(mode2) {
            case 2:
            case 3:
            case 4:
            case 5:
               if(mode2 == 4) {
                  int labelY = readShortAt(cbs, 18, 3) + top + 4;
                  graphics.setColor(4144959);
                  String label = getString(22);
                  int labelW = getStringWidth(fontId, label) + 2;
                  // This evaluates as (screenWidth - labelW) >> 1, which centres the label.
                  graphics.fillRect(screenWidth - labelW >> 1, labelY - 1, labelW, lineHeight + 1);
                  drawLabel(fontId);
                  // 17 is Graphics.HCENTER | Graphics.TOP.
                  drawString(label, screenWidth >> 1, labelY, 17);
               }

               paintList(dataSlots, graphics, offsetX + (screenWidth >> 4), top);
               break;
            default:
               break;
            }
         }
      }

      if(bonusPoints2 >= 0 && bonusPoints2 <= 2000) {
         int blockTop = screenWidth >> 2;
         int halfBlock = blockTop >> 1;
         boolean dir = (getUnitField(actor, 3) / 10 & 1) != 0;
         int dispTime = bonusPoints2;
         // Without fadeIn, time runs backwards, so the same frames play in reverse order.
         if(!fadeIn) {
            dispTime = 2000 - bonusPoints2;
         }

         int blockStep = blockTop >> 3;
         int blockYOff = 0;
         int baseX = screenWidth >> 4;
         int posShift = 0;
         // Over 1500 ms the stack slides in sideways within 500 ms. From 700 to 500 ms the spacing
         // shrinks to half. At 500 ms and below it falls off the bottom, reaching screenHeight at
         // 0.
         if(dispTime > 1500) {
            posShift = ((screenWidth >> 4) + (blockTop << 1)) * (dispTime - 1500) / 500;
         } else if(dispTime <= 700) {
            if(dispTime > 500) {
               blockStep -= (blockStep >> 1) * (200 - (dispTime - 500)) / 200;
            } else {
               blockStep >>= 1;
               blockYOff = screenHeight * (500 - dispTime) / 500;
            }
         }

         // The other direction mirrors the stack to the right edge and negates the slide.
         if(!dir) {
            baseX = (screenWidth * 15 >> 4) - blockTop - 7 * (blockTop >> 3);
            posShift = -posShift;
         }

         for(int bubble = bubbleCount - 1; bubble > -1; --bubble) {
            graphics.setColor(colorPalette[bubbleColors[bubble]]);
            // The x jitter is ((bubble + 1) * 227 * (color + 1)) % 7 steps of blockTop / 8. For
            // example, bubble 0 with color 0 gives 227 % 7 = 3 steps.
            graphics.fillRect(baseX - posShift + (bubble + 1) * 227 * (bubbleColors[bubble] + 1) % 7 * (blockTop >> 3), screenHeight - halfBlock - bubble * blockStep - blockYOff, blockTop, halfBlock);
            graphics.setColor(5662);
            graphics.drawRect(baseX - posShift + (bubble + 1) * 227 * (bubbleColors[bubble] + 1) % 7 * (blockTop >> 3), screenHeight - halfBlock - bubble * blockStep - blockYOff, blockTop - 1, halfBlock - 1);
         }
      }
   }

	/**
	 * Only stores the actor and starts a 500 ms animTimer.
	 */
	private static void advanceTurn(byte nextActor) {
      messageType = nextActor;
      animTimer = 500;
   }

	private static void activateCell(byte targetCell) {
      playEffect(131080, 0);
      cellStates[targetCell] = 3;
      dirtyMask |= 1 << targetCell;
      int ownedCount = 0;
      int emptyCount = 0;
      boolean hasClauseBlock = false;

      for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
         switch(cellStates[cellIdx]) {
         case 0:
            emptyCount++;
            break;
         case 2:
            hasClauseBlock = true;
            break;
         case 3:
            ownedCount++;
            break;
         case 4:
            if(getUnitField(cellIdx, 0) != 1) {
               hasClauseBlock = true;
            }
            break;
         default:
            break;
         }
      }

      // All cells are either state 3 or 0. The count includes the cell just set to 3.
      if(ownedCount + emptyCount == slotCount) {
         phase = 3;
         showMessage(getString(112), 10000, 14286848, fontId, true);
      } else {
         if(hasClauseBlock) {
            phase = 0;
         } else {
            phase = 2;
            phase2 = -1;
         }

         messageArgs[0] = getString(308 + getUnitField(targetCell, 26));
         showMessage(formatText(113, messageArgs), 10000, 14286848, fontId, true);
         // Cleared so the shared argument array does not keep the name.
         messageArgs[0] = null;
      }

      // Only on the first owned cell: clauses other than 9 are reset in every row when no row
      // holds 5 or more anywhere in their range. Clause 8 checks 4 slots.
      if(ownedCount == 1) {
         for(int clauseIdx = 0; clauseIdx < 12; ++clauseIdx) {
            byte startSlot = getIndex(clauseIdx, 0);
            int clauseLen = getUnitCount(clauseIdx);
            if(clauseIdx != 9) {
               if(clauseIdx == 8) {
                  clauseLen = 4;
               }

               boolean allBelowFive = true;

               for(int rowIdx = 0; rowIdx < slotCount; ++rowIdx) {
                  for(int offset = 0; offset < clauseLen; ++offset) {
                     if(getCell(grid[rowIdx], startSlot + offset) >= 5) {
                        allBelowFive = false;
                     }
                  }
               }

               if(allBelowFive) {
                  for(int rowIdx = 0; rowIdx < slotCount; ++rowIdx) {
                     markCardDirty(grid[rowIdx], clauseIdx);
                  }
               }
            }
         }
      }
   }

	private static void updateCellStates() {
      boolean hasConflict = false;
      autoPlay = true;

      for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
         boolean hasPositive = false;
         boolean hasNegative = false;

         for(int varIdx = 0; varIdx < 30; ++varIdx) {
            switch(getCell(grid[cellIdx], varIdx)) {
            case 6:
            case 8:
               hasNegative = true;
               break;
            case 7:
            case 9:
            case 10:
               hasPositive = true;
               break;
            default:
               break;
            }
         }

         short cellScore;
         if((cellScore = cellScores[cellIdx]) < 0) {
            hasNegative = true;
         } else if(cellScore > 0) {
            hasPositive = true;
         }

         byte oldState;
         // A previous state 3 is overwritten here. That is why the message with Integer.MAX_VALUE
         // duration is shown afterwards.
         if((oldState = cellStates[cellIdx]) == 3) {
            hasConflict = true;
         }

         // Both signs give 4 and one sign gives 1. autoPlay stays true only if no cell ends at 1.
         cellStates[cellIdx] = 0;
         if(hasPositive && hasNegative) {
            cellStates[cellIdx] = 4;
         } else if(hasPositive || hasNegative) {
            cellStates[cellIdx] = 1;
            autoPlay = false;
         }

         // The dirty bit is set only when the state actually changes.
         if(oldState != cellStates[cellIdx]) {
            dirtyMask |= 1 << cellIdx;
         }

         resetFlags(grid[cellIdx]);
         if(getUnitField(cellIdx, 1) == 2) {
            for(byte clauseIdx = 0; clauseIdx < 12; ++clauseIdx) {
               markCardDirty(grid[cellIdx], clauseIdx);
            }
         }
      }

      if(hasConflict) {
         showMessage(getString(115), Integer.MAX_VALUE, 14286848, fontId, true);
      }
   }

	private static void setGameState(byte newState) {
      // Always resets the first four rows regardless of slotCount, so grid needs at least four
      // rows.
      for(int cellIdx = 0; cellIdx < 4; ++cellIdx) {
         markAllDirty(grid[cellIdx]);
      }

      redrawNeeded = 1;
      // Leaving mode 1 or 2 commits before currentMode changes.
      if(currentMode == 1 || currentMode == 2) {
         isTurnOver();
      }

      currentMode = newState;
      switch(newState) {
      case 1:
         for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
            int capturable = 0;
            if(cellIdx == cursorIndex || getUnitField(cellIdx, 1) == 2) {
               capturable = 1;
            }

            writeRecordValue(boardMenu, cellIdx, 4, capturable);
         }

         isTurnOver();
         return;
      case 2:
         byte target = (byte)getFieldValue(boardMenu, 27);
         int ownScore = getUnitField(cursorIndex, 17) + cellScores[cursorIndex];
         int targetScore = getUnitField(target, 17) + cellScores[target];
         // Scores are clamped at 0. For example, field 17 = 3 with cellScores -5 gives -2, which
         // becomes 0.
         if(ownScore < 0) {
            ownScore = 0;
         }

         if(targetScore < 0) {
            targetScore = 0;
         }

         initLayout(cursorIndex, ownScore, target, targetScore);
         isTurnOver();
         break;
      default:
         break;
      }
   }

	private static void initGame() {
      hasFocus = false;
      phase2 = -1;
      dragging = false;
      dragCard = -1;
      cursorIndex = actor;
      score = 0;
      animTimer = 0;
      messageType = 0;
      gameEnded = 0;
      phase = 0;
      int maxHeight = 0;

      for(byte elemIdx = 0; elemIdx < slotCount; ++elemIdx) {
         byte[] row;
         setCell(row = grid[elemIdx], (byte)2, (byte)0);
         initField(row, elemIdx);
         cellScores[elemIdx] = 0;
         cellStates[elemIdx] = 0;
         int spriteHeight;
         if((spriteHeight = getSprite(56 + getUnitField(elemIdx, 26), 0).getHeight()) > maxHeight) {
            maxHeight = spriteHeight;
         }

         if(getUnitField(elemIdx, 1) == 2) {
            for(byte clauseIdx = 0; clauseIdx < 12; ++clauseIdx) {
               markCardDirty(grid[elemIdx], clauseIdx);
            }
         }
      }

      // The scroll area ends above a panel as tall as the tallest unit sprite plus one line.
      int panelHeight = maxHeight + lineHeight;
      initScroll((byte)2, screenHeight - panelHeight);
      spriteCoords[1] = 0;
      spriteCoords[0] = 0;
      spriteCoords[2] = (short)screenWidth;
      spriteCoords[3] = (short)screenHeight;
      setupRecord(boardMenu, true, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);

      for(byte selectedElem = 0; selectedElem < slotCount; ++selectedElem) {
         appendRecord(boardMenu, getString(308 + getUnitField(selectedElem, 26)), 2, 0);
      }

      advanceCursor(boardMenu);
      clearItems(boardMenu);
      setupRecord(menuData, false, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);
      appendRecord(menuData, getString(484), 0, 0);
      appendRecord(menuData, getString(83), 1, 0);
      advanceCursor(menuData);
      clearItems(menuData);
      currentMode = 0;
      // Ceiling division so the cells cover the whole width. For example, 240 wide with 7 slots
      // gives (240 + 6) / 7 = 35, and 35 * 7 = 245.
      cellWidth = (screenWidth + (slotCount - 1)) / slotCount;
      // Runs after cellScores and cellStates are zeroed, so states come only from the fresh grid
      // rows.
      updateCellStates();
      lastKey = -1;
      // -1 sets every bit, so every cell is redrawn.
      dirtyMask = -1;
   }

	private static int moveCellIgnoringFlag(byte targetCell, byte fromRow, byte toRow, boolean ignoreFlag) {
      return moveCell(targetCell, fromRow, toRow);
   }

	private static int moveCellInDirection(byte direction, byte variant) {
      // A pieceIdx of -1 makes moveCell use the destination unit as the source as well, so the
      // move is recorded as the destination's own.
      return moveCell((byte)-1, direction, variant);
   }

	private static int moveCell(byte pieceIdx, byte direction, byte variant) {
      byte idx = getIndex(direction, variant);
      byte pieceType = -1;
      byte dstIdx = -1;
      int returnCode = -1;
      // Directions 11 and up take the first unit whose field 24 + variant is above -1. pieceType
      // stays -1 for these.
      if(direction >= 11) {
         for(byte unitIdx = 0; unitIdx < slotCount; ++unitIdx) {
            if(getUnitField(unitIdx, 24 + variant) > -1) {
               dstIdx = unitIdx;
               break;
            }
         }
      } else {
         dstIdx = (byte)getUnitValue(pieceType = cardTypes[idx], 2);
      }

      if(pieceIdx < 0) {
         pieceIdx = dstIdx;
      }

      if(dstIdx > -1) {
         byte[] srcRow = grid[pieceIdx];
         byte[] dstRow = grid[dstIdx];
         // Returns -1 without changing anything when no destination was found, or when a
         // capturable piece moves with direction 7 or lower.
         if(direction > 7 || !isCapturable(pieceType)) {
            int dstCode = 2;
            int srcCode = 1;
            if(dstIdx != pieceIdx) {
               dstCode = 6;
               srcCode = 7;
            }

            // This reads the destination slot before the loop below overwrites idx in every row.
            // The check must stay ahead of that loop, or a previous 3 or 8 would never be seen.
            if(direction < 11 && (getCell(dstRow, idx) == 3 || getCell(dstRow, idx) == 8)) {
               dstCode = 3;
               if(dstIdx != pieceIdx) {
                  dstCode = 8;
                  srcCode = 9;
               }
            }

            // Every row first gets 1 at idx. Only then do the destination and source rows get
            // their own codes, so those two rows end with 2/3 (same unit) or 6/8 and 7/9
            // (different units).
            for(int rowIdx = 0; rowIdx < slotCount; ++rowIdx) {
               setCell(grid[rowIdx], idx, (byte)1);
               markCellDirty(grid[rowIdx], direction, variant);
            }

            setCell(dstRow, (int)idx, (byte)dstCode);
            markCellDirty(dstRow, direction, variant);
            if(dstIdx != pieceIdx) {
               setCell(srcRow, (int)idx, (byte)srcCode);
               markCellDirty(srcRow, direction, variant);
               advanceTurn(dstIdx);
            }

            returnCode = 1000;
            updateCellStates();
         }
      }

      return returnCode;
   }

	private static void updateScoresForward() {
      setMusicEnabled(false);
   }

	private static void updateScoresReverse() {
      setMusicEnabled(true);
   }

	/**
	 * true handles slots holding 6 or 8 and subtracts cellScores. false handles 7 or 9 and adds
	 * cellScores.
	 */
	private static void setMusicEnabled(boolean enabled) {
      for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
         byte[] row = grid[cellIdx];

         for(int slotIdx = 0; slotIdx < 30; ++slotIdx) {
            byte slotValue = getCell(row, slotIdx);
            boolean hasAction;
            if(enabled) {
               hasAction = slotValue == 6 || slotValue == 8;
            } else {
               hasAction = slotValue == 7 || slotValue == 9;
            }

            if(hasAction) {
               // the last two slots refer to shared unit entries rather than cards
               if(slotIdx >= 28) {
                  byte owner = -1;
                  byte sharedIdx = (byte)(slotIdx - 28);

                  for(byte fromIndex = 0; fromIndex < slotCount; ++fromIndex) {
                     if((owner = boardRows[fromIndex][24 + sharedIdx]) > -1) {
                        releaseSlot(fromIndex, sharedIdx, owner);
                        break;
                     }
                  }

                  claimSlot(cellIdx, sharedIdx, owner);
                  continue;
               }

               assignCell(cardTypes[slotIdx], cellIdx);
            }
         }

         short delta = cellScores[cellIdx];
         if(enabled) {
            delta = (short)-delta;
         }

         addUnitScore((int)cellIdx, delta);
      }
   }

    /**
     * Per-call input handler. dt is elapsed time and is always added to score. Returns -1 when no
     * branch used the keys, 1000 when they were handled, 1002 after a combo, phase-3 reset or help
     * confirm, or the move helpers' result for confirm in area 2.
     */
    private static int processKeys(int dt, int held, int pressed) {
        byte[] cell = grid[cursorIndex];

        score += dt;
        if (animTimer > 0) {
            animTimer -= dt;
            // Clamped so the slide interpolation in drawSelectionMenu never goes past the cursor
            // column.
            if (animTimer < 0) {
                animTimer = 0;
            }

            // input is ignored while the move animation runs; only the current row is refreshed
            int impactSlot = cell[2];
            for (byte sw = (byte) 0; sw < 4; ++sw) {
                setLineFlag(grid[sw], impactSlot);
            }
            // Keys are ignored until the slide animation ends.
            return 1000;
        }

        int moveX = 0;
        if ((held & keyMasks[0]) != 0) {
            moveX = -1;
        } else if ((held & keyMasks[1]) != 0) {
            moveX = 1;
        }

        int moveY = 0;
        if ((held & keyMasks[2]) != 0) {
            moveY = -1;
        } else if ((held & keyMasks[3]) != 0) {
            moveY = 1;
        }

        boolean confirmKey = (held & keyMasks[4]) != 0;
        boolean spaceKey = (held & 0x800000) != 0;

        int ret = -1;
        boolean savedAutoPlay = autoPlay;

        // hasCombo is consumed once, before any key is looked at.
        if (hasCombo) {
            hasCombo = false;
            return 1002;
        }

        // While hasFocus is set the help list is drawn on top. Confirm returns 1002 and space
        // closes it.
        if (hasFocus) {
            ret = 1000;
            if (confirmKey) {
                ret = 1002;
            } else if (spaceKey) {
                hasFocus = false;
                redrawNeeded = 1;
                resetAnimation();
            }
        } else {
            // gameEnded selects one of three input areas, 0 to 2, cycled with left and right.
            switch (gameEnded) {
                case 0: {
                    ret = 1000;

                    // Order matters: scores move forward before initGame, and cell states are
                    // rebuilt last.
                    if (phase == 3) {
                        phase = 0;
                        updateScoresForward();
                        initGame();
                        updateCellStates();
                        ret = 1002;
                        break;
                    }
                    // Only the first slot with field 0 equal to 1 and state 4 is handled. The
                    // break leaves just the loop, so idleCounter still advances, and after more
                    // than 10 calls phase drops back to 0.
                    if (phase == 2) {
                        for (byte s = 0; s < slotCount; ++s) {
                            if (getUnitField(s, 0) == 1 && cellStates[s] == 4) {
                                if (worker != null) {
                                    try {
                                        // While worker exists, this blocks the calling thread for
                                        // 200 ms per call. An interrupt is swallowed.
                                        Thread.sleep(200L);
                                    } catch (Throwable t) {
                                    }
                                    lastKey = -1;
                                    dirtyMask = -1;
                                } else if (phase2 == -1) {
                                    BackgroundLoader.startTask(5, s);
                                } else {
                                    int mid;
                                    if (phase2 == 1) {
                                        activateCell(s);
                                        messageArgs[0] = getString(308 + getUnitField(s, 26));
                                        mid = 113;
                                    } else {
                                        cellStates[s] = 2;
                                        phase = 2;
                                        messageArgs[0] = getString(308 + getUnitField(s, 26));
                                        mid = 114;
                                    }
                                    showMessage(formatText(mid, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                    // Cleared after formatting so later formatText calls see no
                                    // stale slot name.
                                    messageArgs[0] = null;
                                    // Reset so the next qualifying slot starts ResourceLoader
                                    // again before a message is shown.
                                    phase2 = -1;
                                    dirtyMask |= (1 << s);
                                }
                                break;
                            }
                        }
                        idleCounter += 1;
                        if (idleCounter > 10) {
                            phase = 0;
                            idleCounter = 0;
                        }
                        break;
                    }
                    if (phase == 1) {
                        // 0 closes the menu and 1 activates the slot. Any other value keeps the
                        // menu open without a redraw.
                        int choice = handleKeyAction(menuData, held);
                        if (choice != 0) {
                            if (choice != 1) {
                                break;
                            }
                            activateCell(cursorIndex);
                            int combo = 0;
                            for (byte s = (byte) 0; s < slotCount; ++s) if (cellStates[s] == 3) ++combo;

                            // Text 110 appears only when exactly one slot is in state 3.
                            if (combo == 1) {
                                showMessage(getString(110), Integer.MAX_VALUE, 14286848, fontId, true);
                            }
                        } else {
                            phase = 0;
                        }
                        redrawNeeded = 1;
                        break;
                    }

                    if ((held & 0x1000) != 0) {
                        showMessage(formatText(41, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                        break;
                    }
                    if (moveX != 0) {
                        // Adding 3 keeps the dividend non-negative, because Java's % keeps the
                        // sign. Example: area 0 with moveX -1 gives (0 + 2) % 3 = 2.
                        gameEnded = (byte) ((gameEnded + (3 + moveX)) % 3);
                        if (gameEnded == 2) {
                            redrawNeeded = 1;
                            // the cursor moves to the status row of the same column
                            cell[2] = 11;
                            setLineFlag(cell, 11);
                            int oldCounter = lastCounter;
                            scrollToSelection(cell);
                            // A changed scroll position clears all four column masks so they
                            // repaint at the new offset.
                            if (oldCounter != lastCounter) {
                                for (byte autoCont = (byte) 0; autoCont < 4; ++autoCont) {
                                    resetFlags(grid[autoCont]);
                                }
                            }
                        } else if (gameEnded == 1) {
                            setGameState((byte) 0);
                        }
                        // -1 sets every bit, so all headers repaint.
                        dirtyMask = -1;
                        break;
                    }
                    if (moveY != 0) {
                        dirtyMask |= (1 << cursorIndex);
                        // Adding slotCount keeps the index non-negative. Slots whose field 1
                        // equals 2 are skipped, so at least one slot must have a different value
                        // or this loop never ends.
                        do {
                            cursorIndex = (byte) ((cursorIndex + slotCount + moveY) % slotCount);
                        } while (getUnitField(cursorIndex, 1) == 2);
                        dirtyMask |= (1 << cursorIndex);
                        byte[] next = grid[cursorIndex];
                        // Row and column carry over, so the cursor keeps its position in the new
                        // slot.
                        next[2] = cell[2];
                        next[3] = cell[3];
                        break;
                    }
                    if (confirmKey) {
                        byte state = cellStates[cursorIndex];
                        // With autoPlay set, state 4 with field 0 equal to 0 opens the slot menu.
                        // Without autoPlay that case, like state 1, shows text 111. State 4 with
                        // any other field 0, and all remaining states, do nothing.
                        if (state == 4 && getUnitField(cursorIndex, 0) == 0) {
                            if (autoPlay) {
                                phase = 1;
                                String temp = getString(55);
                                if (difficulty > 1) {
                                    messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                                    temp = new StringBuffer().append(formatText(76, messageArgs)).append("\n\n").append(temp).toString();
                                    messageArgs[0] = null;
                                    playEffect(131087, 0);
                                }
                                // A prepended turn announcement is always shown; the plain text 55
                                // only while markSlotUsed(55) returns false.
                                if (!temp.equals(getString(55)) || !markSlotUsed(55)) {
                                    showMessage(temp, Integer.MAX_VALUE, 14286848, fontId, true);
                                }
                                setFieldValue(menuData, 27, 0);
                                break;
                            }
                        } else if (state != 1) {
                            break;
                        }
                        showMessage(getString(111), Integer.MAX_VALUE, 14286848, fontId, true);
                        break;
                    }
                    ret = -1;
                    break;
                }
                case 1: {
                    ret = 1000;
                    switch (currentMode) {
                        case 0: {
                            if ((held & 0x1000) != 0) {
                                messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                                showMessage(formatText(39, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                messageArgs[0] = null;
                                break;
                            }

                            if (moveX != 0) {
                                gameEnded = (byte) ((gameEnded + (3 + moveX)) % 3);
                                redrawNeeded = 1;
                                if (gameEnded == 2) {
                                    cell[2] = 0;
                                    scrollToSelection(cell);
                                }
                                lastKey = -1;
                                break;
                            }

                            if (moveY != 0) {
                                do {
                                    cursorIndex = (byte) ((cursorIndex + slotCount + moveY) % slotCount);
                                } while (getUnitField(cursorIndex, 1) == 2);
                                lastKey = -1;
                                byte[] next = grid[cursorIndex];
                                next[2] = cell[2];
                                next[3] = cell[3];
                                break;
                            }

                            if (confirmKey) {
                                setGameState((byte) 1);
                                break;
                            }

                            ret = -1;
                            break;
                        }
                        case 1: {
                            // Results 0 and 2 switch mode directly. Any result from 0 up counts as
                            // handled.
                            if ((ret = handleKeyAction(boardMenu, held)) > -1) {
                                switch (ret) {
                                    case 0:
                                    case 2:
                                        setGameState((byte) ret);
                                        break;
                                    default:
                                        break;
                                }
                                ret = 1000;
                            }
                            break;
                        }
                        case 2: {
                            if ((held & 0x1000) != 0) {
                                messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                                messageArgs[1] = getString(308 + getUnitField((byte) getFieldValue(boardMenu, 27), 26));
                                showMessage(formatText(40, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                messageArgs[0] = messageArgs[1] = null;
                                break;
                            }

                            // the transferred amount is still being adjusted
                            if (advanceSlide(dt, held, pressed) == 0) {
                                break;
                            }

                            if (confirmKey) {
                                byte d = (byte) getFieldValue(boardMenu, 27);
                                // The amount moves between two slots, so their sum is unchanged.
                                // Example: animStep 5 adds 5 to the cursor slot and takes 5 from
                                // slot d. A zero amount keeps mode 2 open.
                                if (animStep != 0) {
                                    cellScores[cursorIndex] += animStep;
                                    cellScores[d] -= animStep;
                                    updateCellStates();
                                    setGameState((byte) 0);
                                }
                                break;
                            }
                            ret = -1;
                            break;
                        }
                        default:
                            break;
                    }

                    // When nothing else used the keys, space steps back one mode: 2 to 1, 1 to 0.
                    if (ret < 0 && spaceKey && gameEnded == 1 && currentMode > 0) {
                        ret = 1000;
                        setGameState((byte) (currentMode - 1));
                    }
                    break;
                }
                case 2: {
                    if (dragging) {
                        ret = 1000;
                        if (spaceKey) {
                            redrawNeeded = 1;
                            clearPanelText();
                            dragging = false;
                            break;
                        }
                        tickTimer(dt, held, pressed);
                        break;
                    }

                    byte b3;
                    // Card info opens only for encoded cells below 28, the ones looked up in
                    // cardTypes.
                    if ((held & 0x400) != 0 && (b3 = getIndex(cell[2], cell[3])) < 28) {
                        dragging = true;
                        dragCard = cardTypes[b3];
                        buildInfoPanel(dragCard);
                        break;
                    }
                    if ((held & 0x1000) != 0) {
                        byte col = cell[2];
                        byte idx = cell[3];
                        int pred = 42;
                        // Rows 11 and up hold no card, so text 42 is kept.
                        if (col < 11) {
                            byte cardType = cardTypes[getIndex(col, idx)];
                            byte owner = (byte) getUnitValue(cardType, 2);
                            messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                            if (owner < 0) {
                                pred = 37;
                            } else if (isCapturable(cardType)) {
                                pred = 38;
                            } else if (owner == cursorIndex) {
                                pred = 35;
                            } else {
                                messageArgs[1] = messageArgs[0];
                                messageArgs[0] = getString(308 + getUnitField(owner, 26));
                                pred = 36;
                            }
                        }
                        showMessage(formatText(pred, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                        messageArgs[0] = messageArgs[1] = null;
                        break;
                    }

                    // Same scroll-change check as when entering area 2 from the side.
                    int nextCounter = lastCounter;
                    ret = handleKeyScrolled(cell, dt, held, pressed);
                    if (nextCounter != lastCounter) {
                        for (byte turnCont = (byte) 0; turnCont < 4; ++turnCont) {
                            resetFlags(grid[turnCont]);
                        }
                    }
                    if (ret > -1) {
                        switch (ret) {
                            case 3: {
                                gameEnded = (byte) 1;
                                setGameState((byte) 0);
                                break;
                            }
                            case 4: {
                                gameEnded = (byte) 0;
                                dirtyMask = -1;
                                break;
                            }
                            case 7:
                            case 8: {
                                // leaving the column sideways continues in the neighbouring slot
                                byte row = cell[2];
                                byte col = 0;
                                int step = 1;
                                if (ret == 7) {
                                    col = (byte) (getUnitCount(row) - 1);
                                    step = -1;
                                }
                                do {
                                    cursorIndex = (byte) ((cursorIndex + slotCount + step) % slotCount);
                                } while (getUnitField(cursorIndex, 1) == 2);
                                byte[] next = grid[cursorIndex];
                                next[2] = row;
                                next[3] = col;
                                markCellDirty(next, row, col);
                                break;
                            }
                            default:
                                break;
                        }
                        ret = 1000;
                        break;
                    }
                    if ((held & keyMasks[4]) != 0) {
                        byte row = cell[2];
                        byte col = cell[3];
                        // Slot results 7, 9 and 10 use the directional move; every other result
                        // uses moveCellIgnoringFlag.
                        switch (getCell(cell, getIndex(row, col))) {
                            case 7:
                            case 9:
                            case 10: {
                                ret = moveCellInDirection(row, col);
                                break;
                            }
                            default: {
                                ret = moveCellIgnoringFlag(cursorIndex, row, col, false);
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // Space that nothing else used opens the help overlay.
            if (ret < 0 && spaceKey) {
                hasFocus = true;
                ret = 1000;
            }

            // Space resets the animation even when another branch used it.
            if (spaceKey) {
                resetAnimation();
            }
        }
        // blinking headers are redrawn whenever the animation frame changes
        if (savedAutoPlay != autoPlay || ((score >> 7) % 3 != (score - dt >> 7) % 3)) {
            for (int trCont = 0; trCont < 4; ++trCont)
                if (cellStates[trCont] == 4) dirtyMask |= (1 << trCont);
        }
        return ret;
    }

    /**
     * Headers repaint only for bits set in dirtyMask and score labels only for bits in lastKey.
     * Both are cleared at the end, so each change is drawn once.
     */
    private static void drawSelectionMenu(Graphics g) {
        int headerBottomY;
        int startX;
        int headerHeight;

        if (redrawNeeded > 0) {
            lastKey = -1;
            dirtyMask = -1;
        }

        if (dragging) {
            drawUnitPanel(dragCard, g);
            return;
        }

        // Centres slotCount columns. Example: width 240, cellWidth 60, 4 slots starts at x 0.
        startX = (screenWidth >> 1) - ((cellWidth * slotCount) >> 1);
        headerHeight = 0;
        for (byte l1 = (byte) 0; l1 < slotCount; ++l1) {
            int h1 = getSprite(56 + getUnitField(l1, 26), 0).getHeight();
            if (h1 > headerHeight) {
                headerHeight = h1;
            }
        }
        // Header height is the tallest header sprite plus one text line.
        headerBottomY = headerHeight + lineHeight;
        g.setColor(colors[0]);
        // The background spans four column widths.
        g.fillRect(startX, headerBottomY + bottomMargin2, cellWidth << 2, screenHeight - headerBottomY - bottomMargin2);
        for (byte l1 = 0; l1 < slotCount; ++l1) {
            int bgIndex = 0;
            if (getUnitField(l1, 1) == 2) {
                bgIndex = 2;
            }
            if ((dirtyMask & (1 << l1)) != 0) {
                // (l1 & 1) alternates colours between neighbouring columns. bgIndex 2 selects the
                // second pair for slots whose field 1 equals 2.
                g.setColor(colors[(l1 & 1) + bgIndex]);
                g.fillRect(startX, 0, cellWidth, headerBottomY - lineHeight);
                int cx = getUnitField(l1, 26);
                g.drawImage(getSprite(56 + cx, 0), startX + (cellWidth >> 1), (headerBottomY - lineHeight) >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if (l1 == cursorIndex && gameEnded == 0) {
                    g.setColor(16777215);
                    g.drawRect(startX, 0, cellWidth - 1, headerBottomY - lineHeight - 1);
                }

                int cardIconIndex = -1;
                switch (cellStates[l1]) {
                    case 1:
                    case 2:
                        cardIconIndex = 14;
                        break;
                    case 3:
                        cardIconIndex = 13;
                        break;
                    case 4:
                        cardIconIndex = 12;
                        break;
                    default:
                        break;
                }
                if (cardIconIndex > -1) {
                    Image icon = getSprite(cardIconIndex, 0);
                    if (cardIconIndex == 12) {
                        // Sprite 12 stacks three equal frames vertically. It animates only with
                        // autoPlay, otherwise frame 2 is shown.
                        int state = autoPlay ? (score >> 7) % 3 : 2;
                        int stateStep = icon.getHeight() / 3;
                        drawImageRegion(g, icon,
                                0, stateStep * state, icon.getWidth(), stateStep,
                                0, startX + (cellWidth >> 1), ((headerBottomY - lineHeight) >> 1) + 0,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(icon,
                                startX + (cellWidth >> 1), (headerBottomY - lineHeight) >> 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            drawTableScrolled(grid[l1], g, gameEnded == 2 && l1 == cursorIndex, (l1 & 1) == 1, startX, headerBottomY);

            if ((lastKey & (1 << l1)) != 0) {
                g.setColor(colors[(l1 & 1) + bgIndex]);
                g.fillRect(startX, headerBottomY - lineHeight, cellWidth, lineHeight);
                if (gameEnded == 1) {
                    g.setColor(colors[(l1 & 1) + bgIndex]);
                    g.fillRect(startX, headerBottomY, cellWidth, lineHeight + 4);
                }
                drawLabel(fontActive);
                String bonusS = getString(298);
                short bonus = cellScores[l1];
                if (bonus > 0) {
                    bonusS = new StringBuffer().append("+").append(bonusS).toString();
                } else if (bonus < 0) {
                    bonusS = new StringBuffer().append("-").append(bonusS).toString();
                }

                // Anchor 17 is HCENTER | TOP; anchor 24 below is RIGHT | TOP.
                drawString(bonusS, startX + (cellWidth >> 1), headerBottomY - lineHeight, 17);
            }
            startX += cellWidth;
        }
        if (gameEnded == 1) {
            if ((lastKey & (1 << cursorIndex)) != 0) {
                int pp = getUnitField(cursorIndex, 17);
                String ppLabel = formatScaled(pp, true);
                int boxWidth;
                if ((boxWidth = getStringWidth(fontId, ppLabel) + 4) < cellWidth) {
                    boxWidth = cellWidth;
                }
                short bonus = cellScores[cursorIndex];
                String bonusScore = null;
                if (bonus != 0) {
                    bonusScore = formatScaled(bonus, true);
                    if (bonus > 0) {
                        bonusScore = new StringBuffer().append("+").append(bonusScore).toString();
                    }
                    int bonusWidth = getStringWidth(fontId, bonusScore) + 4;
                    if (boxWidth < bonusWidth) {
                        boxWidth = bonusWidth;
                    }
                }
                int dy;
                // This is the centre of the cursor column minus half the box, clamped to the
                // screen. Example: width 240, cellWidth 60, 4 slots, cursor 0 gives 120 - 90 = 30,
                // which is column 0's centre.
                if ((dy = (screenWidth >> 1) + ((cellWidth * (-(slotCount - 1) + 2 * cursorIndex)) >> 1) - (boxWidth >> 1)) < 0) {
                    dy = 0;
                }
                if ((dy + boxWidth) > screenWidth) {
                    dy = screenWidth - boxWidth;
                }
                g.setColor(colors[cursorIndex & 1]);
                g.fillRect(dy, headerBottomY - lineHeight, boxWidth, (lineHeight << 1) + 4);
                g.setColor(16777215);
                g.drawRect(dy, headerBottomY - lineHeight, boxWidth - 1, (lineHeight << 1) + 3);

                drawLabel(fontId);
                drawString(ppLabel, dy + boxWidth - 2, headerBottomY - lineHeight + 2, 24);
                if (bonus != 0) {
                    drawString(bonusScore, dy + boxWidth - 2, headerBottomY + 2, 24);
                }
            }
            if (currentMode >= 1) {
                byte[] cell = (byte[]) boardMenu[0];
                int timerWidth = readShortAt(cell, 18, 2) - readShortAt(cell, 18, 0);
                // The same column centring as the score box, with a 3-pixel margin on each side.
                if ((startX = (screenWidth >> 1) + ((cellWidth * (-(slotCount - 1) + 2 * cursorIndex)) >> 1) - (timerWidth >> 1)) < 3) {
                    startX = 3;
                }
                if (startX > screenWidth - timerWidth - 3) {
                    startX = screenWidth - timerWidth - 3;
                }
                drawFrame((byte[]) boardMenu[0], 18, g, 14286848, startX, lineHeight * 7 / 2);
                paintList(boardMenu, g, startX, lineHeight * 7 / 2);
                if (currentMode == 2) {
                    drawStatusPanel(g, (screenHeight - panelHeight) >> 1);
                }
            }
        }
        if (phase == 1) {
            byte[] cell = (byte[]) menuData[0];
            int timerWidth = readShortAt(cell, 18, 2) - readShortAt(cell, 18, 0);
            if ((startX = (screenWidth >> 1) + ((cellWidth * (-(slotCount - 1) + 2 * cursorIndex)) >> 1) - (timerWidth >> 1)) < 3) {
                startX = 3;
            }
            if (startX > screenWidth - timerWidth - 3) {
                startX = screenWidth - timerWidth - 3;
            }
            drawFrame((byte[]) menuData[0], 18, g, 14286848, startX, 10);
            paintList(menuData, g, startX, 10);
        }
        if (animTimer > 0) {
            // the moved card slides from its source slot towards the cursor slot
            byte[] cell = grid[cursorIndex];
            byte row = cell[2];
            byte col = cell[3];
            byte type = getIndex(row, col);
            byte gridState;
            if ((gridState = getCell(cell, type)) == 7) {
                gridState = 2;
            }
            if (gridState == 9) {
                gridState = 3;
            }
            byte buttonFlags = (byte) (gridState | 0x20);
            int mx = (cursorIndex - messageType) * cellWidth;
            int dy = headerBottomY + 1 + 10 * row;
            if (scrollable) {
                dy -= lastCounter - 10;
            }
            // cardX is half of cardW rounded up. Example: cellWidth 60 gives cardW 31 and cardX
            // 16.
            int cardW = cellWidth - 29;
            int cardX = cardW - (cardW >> 1);
            // Card rows take the colour of their square's group; the status row uses row - 1 plus
            // the column, with buttons 13 pixels apart instead of 10.
            byte colorIndex = (byte) (row < 11 ? countMatches(cardTypes[type], (byte) 2) : row - 1);
            int bg = colorTable[colorIndex];
            int sx = (screenWidth >> 1) - ((cellWidth * slotCount) >> 1) + cellWidth * messageType + cardX;
            int bx;
            if (row == 11) {
                bx = sx + col * 13;
                bg = colorTable[colorIndex + col];
                buttonFlags |= 0x10;
            } else {
                bx = sx + col * 10;
            }
            // As animTimer counts down from 500, the card moves from the source column (offset 0)
            // to the cursor column (offset mx). Example: mx 120 with animTimer 250 draws it 60
            // pixels along.
            drawButton(g, buttonFlags, bg, false, bx + mx * (500 - animTimer) / 500, dy - 1);
        }
        // The overlay is painted while worker exists and bit 1024 of busy2 is clear.
        // drawingOverlay is true only during that paint.
        if ((worker != null) && (((busy2 | 0) & 1024) == 0)) {
            drawFrame((byte[]) fallbackSprites[0], 18, g, 14286848, 0, 0);
            drawingOverlay = true;
            paintList(fallbackSprites, g, 0, 0);
            drawingOverlay = false;
        }
        lastKey = 0;
        dirtyMask = 0;
        if (hasFocus) {
            drawFrame((byte[]) helpMenuItems[0], 18, g, 14286848, 0, 0);
            paintList(helpMenuItems, g, 0, 0);
        }
    }

    /**
     * barValue -1 means no slide pause. panelHeight sums both header sprites, two text lines,
     * overlayHeight and 6 pixels, and centres the status panel.
     */
    private static void initLayout(byte hdr, int pct, byte ftr, int boost) {
        startSlot = hdr;
        bottomIconId = ftr;
        barValue = -1;
        barDirection = 0;
        moveCursor(-pct, boost);

        panelHeight = getSprite(56 + getUnitField(startSlot, 26), 0).getHeight();
        panelHeight += getSprite(56 + getUnitField(bottomIconId, 26), 0).getHeight();
        panelHeight += (2 * lineHeight) + overlayHeight + 6;
    }

    /**
     * Returns 0 while a pause runs, and keys are then ignored because stepValue gets 0 for held.
     * Otherwise it returns stepValue's result; processKeys treats 0 as the amount still being
     * adjusted.
     */
    private static byte advanceSlide(int dt, int held, int pressed) {
        byte slideLive;
        if (barValue > -1) {
            barValue -= dt;
            stepValue(dt, 0);
            slideLive = 0;
        } else {
            // a change of the amount starts a short pause before the next step
            barDirection = animStep;
            // barDirection holds animStep before and after the step. Any change starts a 500-unit
            // pause. Example: animStep 3 becoming 4 leaves barDirection at -1, so barValue becomes
            // 500 and counts down by dt until it drops below 0.
            slideLive = stepValue(dt, held);
            barDirection -= animStep;
            if (barDirection != 0)
                barValue = 500;
        }
        return slideLive;
    }

	private static void drawStatusPanel(Graphics g, int i) {
		Image topImage = getSprite(56 + getUnitField(startSlot, 26), 0);
		Image bottomImage = getSprite(56 + getUnitField(bottomIconId, 26), 0);
		int imageHeight = topImage.getHeight();
		int imageHeight2 = bottomImage.getHeight();
		int i5 = imageHeight + imageHeight2 + 5 * lineHeight;
		g.setColor(63);
		g.fillRect(0, i, screenWidth, i5);
		// barValue is on a 0..500 scale; a positive barDirection measures from the other end.
		if (barValue > -1) {
			int i6 = barValue;
			if (barDirection > 0) {
				i6 = 500 - i6;
			}
			int i7 = screenWidth >> 4;
			int colorIndex = 6;
			switch (decimalPos) {
				case 0:
					colorIndex = 0;
					break;
				case 1:
					colorIndex = 2;
					break;
				case 2:
					colorIndex = 5;
					break;
				default:
					break;
			}
			// Marker travel is scaled by i6/500. With travel 100 and i6 = 250 the marker sits 50
			// pixels down.
			int i9 = (panelHeight - ((imageHeight + imageHeight2) >> 1) - i7 - 6) * i6 / 500;
			g.setColor(colorPalette[colorIndex]);
			g.fillRect((screenWidth >> 1) - (screenWidth >> 4), i + 3 + (imageHeight >> 1) + i9, (screenWidth >> 3), i7);
		}
		// Anchors 17 and 33 centre horizontally at top and bottom; 20 is top-left.
		g.drawImage(topImage, screenWidth >> 1, i + 3, 17);
		g.drawImage(bottomImage, screenWidth >> 1, (i + panelHeight) - 3, 33);
		drawLabel(fontId);
		drawString(formatFixed(-leftStat, true, colorStyle), (screenWidth - valueWidth) >> 1, i + imageHeight + 3, 20);
		drawString(formatFixed(maxValue, true, colorStyle), (screenWidth - valueWidth) >> 1, (((i + panelHeight) - 3) - imageHeight2) - lineHeight, 20);
		drawValueSelector(g, (screenWidth - valueWidth) >> 1, i + imageHeight + 3 + lineHeight);
		g.setColor(16711680);
		// Sign of animStep picks the arrow direction; zero draws neither arrow nor stem.
		if (animStep < 0) {
			drawSkewedRows(g, ((screenWidth - valueWidth) >> 1) - 15, ((screenWidth - valueWidth) >> 1) - 5, i + imageHeight + lineHeight + (overlayHeight >> 2) + 3 + (overlayHeight >> 1), ((screenWidth - valueWidth) >> 1) - 10, ((screenWidth - valueWidth) >> 1) - 10, i + imageHeight + lineHeight + (overlayHeight >> 2) + 3 + (overlayHeight >> 1) + 9);
		} else if (animStep > 0) {
			drawSkewedRows(g, ((screenWidth - valueWidth) >> 1) - 10, ((screenWidth - valueWidth) >> 1) - 10, i + imageHeight + lineHeight + 3 + (overlayHeight >> 2) - 10, ((screenWidth - valueWidth) >> 1) - 15, ((screenWidth - valueWidth) >> 1) - 5, i + imageHeight + lineHeight + 3 + (overlayHeight >> 2) - 1);
		}
		if (animStep != 0) {
			g.fillRect(((screenWidth - valueWidth) >> 1) - 11, i + imageHeight + 3 + lineHeight + (overlayHeight >> 2), 3, overlayHeight >> 1);
		}
	}

	/**
	 * Low nibble of b is the style. Bit 16 swaps 9x9 for 12x7. Bit 32 suppresses the frame. Bit 64
	 * switches to the second colour pair.
	 */
	private static void drawButton(Graphics g, byte b, int i, boolean z, int i2, int i3) {
		int i4 = 9;
		int i5 = 9;
		if ((b & 16) != 0) {
			i5 = 7;
			i4 = 12;
		}
		boolean z2 = (b & 32) != 0;
		boolean z3 = (b & 64) != 0;
		byte b2 = (byte) (b & 15);
		int i6 = 4813439;
		int i7 = 2708100;
		if (z3) {
			i6 = 1384998;
			i7 = 8274;
		}
		// Styles 2 and 4 draw no frame here.
		if (b2 != 2 && b2 != 4 && !z2) {
			if (b2 != 0) {
				g.setColor(i6);
				g.fillRect(i2 + 1, i3 + 1, i4 - 2, i5 - 2);
			}
			g.setColor(i7);
			g.drawRect(i2, i3, i4 - 1, i5 - 1);
		}
		g.setColor(i);
		switch (b2) {
			case 2:
			case 3:
				g.fillRect(i2 + 1, i3 + 1, i4 - 2, i5 - 2);
				g.setColor(0);
				g.drawRect(i2, i3, i4 - 1, i5 - 1);
				if (b2 == 3) {
					g.setColor(i6);
					g.fillRect(i2 + 4, i3 + 1, 4, 4);
					g.setColor(i);
					drawSkewedRows(g, i2 + 4, i2 + 4, i3, i2 + 4, i2 + 8, i3 + 4);
					g.setColor(0);
					g.drawLine(i2 + 4, i3, i2 + 4, i3 + 4);
					g.drawLine(i2 + 4, i3, i2 + 8, i3 + 4);
					g.drawLine(i2 + 4, i3 + 4, i2 + 8, i3 + 4);
					break;
				}
				break;
			case 6:
			case 8:
				g.drawRect(i2 + 1, i3 + 1, (i4 - 2) - 1, (i5 - 2) - 1);
				g.setColor(0);
				g.drawRect(i2 + 2, i3 + 2, i4 - 3 - 2, i5 - 3 - 2);
				g.drawRect(i2, i3, i4 - 1, i5 - 1);
				if (b2 == 8) {
					g.setColor(i6);
					g.fillRect(i2 + 4, i3 + 1, 4, 4);
					g.setColor(i);
					drawSkewedRows(g, i2 + 4, i2 + 4, i3, i2 + 4, i2 + 8, i3 + 4);
					g.setColor(0);
					g.drawLine(i2 + 4, i3, i2 + 4, i3 + 4);
					g.drawLine(i2 + 4, i3, i2 + 8, i3 + 4);
					g.drawLine(i2 + 4, i3 + 4, i2 + 8, i3 + 4);
					break;
				}
				break;
			case 7:
			case 9:
				g.fillRect(i2 + 3, i3 + 3, i4 - 6, i5 - 6);
				g.setColor(0);
				g.drawRect(i2 + 2, i3 + 2, i4 - 5, i5 - 5);
				if (b2 == 9) {
					g.setColor(i6);
					g.fillRect(i2 + 2, i3 + 2, 5, 5);
					g.setColor(i);
					drawSkewedRows(g, i2 + 2, i2 + 2, i3 + 2, i2 + 2, i2 + 6, i3 + 6);
					g.setColor(0);
					g.drawLine(i2 + 2, i3 + 2, i2 + 2, i3 + 6);
					g.drawLine(i2 + 2, i3 + 2, i2 + 6, i3 + 6);
					g.drawLine(i2 + 2, i3 + 6, i2 + 6, i3 + 6);
					break;
				}
				break;
		}
		if (z) {
			g.setColor(16777215);
			g.drawRect(i2, i3, i4 - 1, i5 - 1);
		}
	}

	private static void drawCounterBox(Graphics g, int i, boolean z, int i2, boolean z2, boolean z3, int i3, int i4) {
		// n cells of 9 pixels with 1-pixel gaps, e.g. n = 3 gives 29.
		int i5 = (9 * i2) + (1 * (i2 - 1));
		int i6 = 4813439;
		int i7 = 2708100;
		if (z3) {
			i6 = 1384998;
			i7 = 8274;
		}
		if (z2) {
			i7 = i;
		}
		g.setColor(i6);
		g.fillRect(i3 + 1, i4 + 1, i5 - 2, 9 - 2);
		g.setColor(i7);
		g.drawRect(i3, i4, i5 - 1, 9 - 1);
		if (z2) {
			int i8 = 5;
			int i9 = 9;
			// Exactly two glyphs are spaced 8 apart instead of 9.
			if (i2 == 2) {
				i9 = 9 - 1;
			}
			for (int i10 = 0; i10 < i2; i10++) {
				g.setColor(i);
				drawSkewedRows(g, i3 + i8, i3 + i8, i4 + 2, (i3 + i8) - 2, (i3 + i8) + 2, i4 + 4);
				g.fillRect((i3 + i8) - 1, i4 + 5, 3, 2);
				g.setColor(0);
				g.drawLine(i3 + i8, i4 + 2, (i3 + i8) - 2, i4 + 4);
				g.drawLine(i3 + i8, i4 + 2, (i3 + i8) + 2, i4 + 4);
				g.drawLine((i3 + i8) - 2, i4 + 5, (i3 + i8) + 2, i4 + 5);
				i8 += i9;
			}
		}
		if (z) {
			g.setColor(16777215);
			g.drawRect(i3, i4, i5 - 1, 9 - 1);
		}
	}

	/**
	 * Each row takes 4 bytes after a 26-byte header, e.g. index 3 gives 38.
	 */
	private static int recordOffset(int index) {
		return 26 + (index << 2);
	}

	/**
	 * Measuring reads field14 as the start before it is reset to 0. A result over the field13
	 * capacity triggers clearResources.
	 */
	private static void storeNamedRecord(Object[] data, String name, int wrapMode, int width, int inclCounters, int colorID, short[] shopIDs, int maxRows) {
		initItems(data, (byte) 1, wrapMode, width, inclCounters, colorID, shopIDs, maxRows);
		((String[]) data[1])[0] = name;
		measureRecordText(data);
		if (getFieldValue(data, 11) > getFieldValue(data, 13)) {
			clearResources(data);
		}
		setFieldValue(data, 14, 0);
	}

	/**
	 * Only offsets in [26, 26 + field13 * 4) touch memory. Outside that range a write is dropped
	 * and the incoming value is returned, so findMatch reads as -1.
	 */
	private static int accessShortField(Object[] data, int shortOffset, int value, boolean isWrite) {
		byte[] memory = (byte[]) data[0];

		if (shortOffset >= 26 && shortOffset - 26 < (getFieldValue(data, 13) << 2)) {
			if (isWrite) {
				writeShort(memory, shortOffset, (short) value);
			} else {
				value = readShort(memory, shortOffset);
			}
		}
		return value;
	}

	private static int findMatch(Object[] data, int index, int column) {

		return accessShortField(data, 26 + (index << 2) + column, -1, false);
	}

	/**
	 * The new count must stay within 0..field16. Returns 1002 when stored, -1 when rejected and
	 * unchanged.
	 */
	private static int countItems(Object[] data, int delta) {
		int n = -1;
		int count = getFieldValue(data, 14) + delta;

		getFieldValue(data, 16);

		if (count >= 0 && count <= getFieldValue(data, 16)) {
			setFieldValue(data, 14, count);
			n = 1002;
		}
		return n;
	}

	private static void measureRecordText(Object[] data) {
		int fontID = getFieldValue(data, 10);
		byte[] memory = (byte[]) data[0];
		int offset = 0;

		String text = ((String[]) data[1])[0];
		// A null text leaves field 11 at 0.
		if (text != null) {
			// Available width is the second short of the block at 18 minus the first.
			int width = readShortAt(memory, 18, 2) - readShortAt(memory, 18, 0);
			int start = getFieldValue(data, 14);
			offset = wrapTextIntoArray(fontID, text, width, memory, 26, start, start + getFieldValue(data, 13));
		}

		setFieldValue(data, 11, offset);
	}

	/**
	 * Prefix sums give each section's start, e.g. counts {3,5,2} give {0,3,8}. The flag lookups
	 * use rewards[1] as the base of section 1.
	 */
	public static void initSectionTables() {
		int size = 0;

		rewards = new int[defaultResourceCounts.length];
		for (int i = 0; i < defaultResourceCounts.length; i++) {
			rewards[i] = size;
			size += defaultResourceCounts[i];
		}

		cache = new Hashtable(100);
	}

	static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int rotation, int anchorX, int anchorY, int anchorPt) {
		g.drawRegion(img, x, y, w, h, rotation, anchorX, anchorY, anchorPt);
	}

	public static Image getSprite(int i, int i2) {
		return loadCachedImage(i, i2, 0);
	}

	/**
	 * Only resources whose flag byte has bit 32 set go through the cache, and only the low 16 bits
	 * of i pick the flag. Other resources always load variant 0 directly, ignoring i2 and i3. Any
	 * exception ends in null.
	 */
	static Image loadCachedImage(int i, int i2, int i3) {

		try {
			Image img = null;
			if ((defaultResourceFlags[rewards[1] + (i & 65535)] & 32) != 0) {
				// Key packs i, i2 from bit 16 and i3 from bit 24. The unmasked i goes in, so
				// removeCachedImage must build the same key.
				Integer key = new Integer(i | (i2 << 16) | (i3 << 24));
				new Integer(i | (i2 << 16));
				Object loaded = cache.get(key);
				if (loaded == null) {
					// A nonzero i3 reuses the variant-0 image, itself cached, and stores it again
					// under the i3 key. A null image is never cached, so each call retries the
					// load.
					img = i3 == 0 ? getImage(i, i2) : loadCachedImage(i, i2, 0);
					if (img != null) {
						cache.put(key, img);
					}
				} else img = (Image) loaded;
			} else {
				img = getImage(i, 0);
			}
			return img;
		} catch (Exception e) {
			return null;
		}
	}

	public static void evictImage(int i, int i2) {
		removeCachedImage(i, i2, 0);
	}

	/**
	 * Mirror of loadCachedImage. Uncached resources are released through unloadResource instead.
	 */
	private static void removeCachedImage(int i, int i2, int i3) {
		int index = i & 65535;
		if ((defaultResourceFlags[rewards[1] + index] & 32) != 0) {
			Integer key = new Integer(i | (i2 << 16) | (i3 << 24));
			cache.remove(key);
		} else {
			unloadResource(1, index);
		}
	}

	private static void unloadResource(int i, int i2) {
		releaseResource(i, i2);
	}

	private static String formatScaled(int i, boolean z) {
		int i2 = i;
		if (i < 0) {
			i2 = -i;
		}
		// Magnitudes below level / counter use the whole-number format; larger ones use the
		// decimal form.
		return i2 < level / counter ? formatFixed(i, z, 0) : formatDecimal(i, z);
	}

	/**
	 * Zero and negatives count as one digit.
	 */
	private static int countDigits(int i) {
		int i2 = 1;
		if (i > 0) {
			i2 = 0;
			while (i > 0) {
				i /= 10;
				i2++;
			}
		}
		return i2;
	}

	private static String formatFixed(int i, boolean z, int i2) {
		boolean z2 = false;
		if (i < 0) {
			z2 = true;
			i = -i;
		}
		int i3 = 0;
		if (i2 > 0) {
			// Pads to i2 digits, e.g. i2 = 3 and i = 5 give two padding characters. decimalPadding
			// must be at least that long. Zero gets extra room for the digits of counter /
			// percentDivisor.
			i3 = i2 - countDigits(i);
			if (i == 0) {
				i3 += countDigits(counter / menuY) - 1;
			}
			if (i3 < 0) {
				i3 = 0;
			}
		}
		// When z is false, the prefix and suffix strings come from four ids further on.
		int i4 = z ? 0 : 4;
		return new StringBuffer().append(dash.substring(0, z2 ? 1 : 0)).append(getString(299 + i4)).append(decimalPadding.substring(0, i3)).append((i * counter) / menuY).append(getString(301 + i4)).toString();
	}

	private static String formatDecimal(int i, boolean z) {
		boolean z2 = false;
		if (i < 0) {
			z2 = true;
			i = -i;
		}
		int i2;
		int i3;
		int i4 = z ? 0 : 4;
		String str = new StringBuffer().append(dash.substring(0, z2 ? 1 : 0)).append(getString(300 + i4)).toString();
		// i5 is in hundredths. For 1250 this prints "12", the separator, then "5". Each pass
		// multiplies the remainder by 10 mod 100, so at most two fraction digits appear and
		// trailing zeros never do.
		int i5 = i * (counter * 100 / percentDivisor);
		String str2 = new StringBuffer().append(str).append(i5 / 100).toString();
		if ((i5 % 100) > 0) {
			str2 = new StringBuffer().append(str2).append(getString(24)).toString();
			i2 = i5 % 100;
			do {
				i3 = i2 * 10;
				str2 = new StringBuffer().append(str2).append(i3 / 100).toString();
				i2 = i3 % 100;
			} while (i2 > 0);
		}
		String str3 = new StringBuffer().append(str2).append(getString(302 + i4)).toString();
		return str3;
	}

	private static int getCellProperty(byte b, int i) {

		return accessEntry(b, i, -1, false);
	}

	/**
	 * Entries are 6 bytes: short at 0, byte at 2, short at 3, byte at 5. For columns 0 and 3 the
	 * single-byte write is replaced by the full short write below.
	 */
	private static int accessEntry(byte b, int i, int i2, boolean z) {
		int i3 = (b * 6) + i;
		int i4 = COL_OFFSETS[i3];
		if (z) {
			COL_OFFSETS[i3] = (byte) i2;
			i4 = i2;
		}

		switch (i) {

			case 0:case 3:
				if (z) {
					i4 = writeShort(COL_OFFSETS, i3, (short) i2);
					break;
				} else {
					i4 = readShort(COL_OFFSETS, i3);
					break;
				}
		}

		return i4;
	}

	private static void setEntry(int i, int i2, int i3, int i4, int i5) {
		int i6 = i * 6;
		writeShort(COL_OFFSETS, i6 + 0, (short) i2);
		COL_OFFSETS[i6 + 2] = (byte) i3;
		writeShort(COL_OFFSETS, i6 + 3, (short) i4);
		COL_OFFSETS[i6 + 5] = (byte) i5;
	}

	/**
	 * Builds all 40 entries, then the colour table, then the card table. i is the group of ten
	 * (0..3). Unmatched cases keep the defaults 42, 2, -1.
	 */
	public static void loadTables(DataInputStream dataInputStream) {
		byte b = 0;
		while (true) {
			byte b2 = b;
			if (b2 >= 40) {
				break;
			}
			int i = b2 / 10;
			int i2 = 42;
			int i3 = 2;
			int i4 = -1;
			switch (getCellKind(b2)) {

				case 0:
					if (i == 0) i4 = 43;
					else if (i == 2) i4 = 46;
					else if (i == 3) i4 = 48;
					break;

				case 1:
					if ((i & 1) == 0) i4 = 44;
					else i4 = 47;
					break;

				case 2:
					i4 = 45;
					break;

				case 3:
				case 4:
					switch (b2) {

						case 4:
							i4 = 49;
							break;

						case 12:
							i4 = 52;
							break;

						case 28:
							i4 = 50;
							break;

						case 38:
							i4 = 51;
							break;

					}
					break;

				case 5:
					i3 = 3 + countMatches(b2, (byte) 2);
					i4 = -1;
					break;

				case 6:
					i2 = 34 + i;
					i3 = -1;
					break;

			}
			setEntry(b2, i2, i3, i4, -1);
			b = (byte) (b2 + 1);
		}

		colorTable[0] = 10641439;
		colorTable[1] = 13101819;
		colorTable[2] = 14171542;
		colorTable[3] = 16225054;
		colorTable[4] = 15539236;
		colorTable[5] = 16773632;
		colorTable[6] = 43878;
		colorTable[7] = 29116;
		colorTable[8] = 12834501;
		colorTable[9] = 9883564;
		colorTable[10] = 12896459;
		colorTable[11] = 8039901;
		colorTable[12] = 4269836;
		colorTable[13] = 3884619;
		colorTable[14] = 4198957;
		colorTable[15] = 4860937;
		colorTable[16] = 4655115;
		colorTable[17] = 4999168;
		colorTable[18] = 13086;
		colorTable[19] = 8760;
		colorTable[20] = 3817531;
		colorTable[21] = 2965043;
		colorTable[22] = 3816509;
		colorTable[23] = 2372674;
		colorTable[24] = 126;

		initCardTable();
	}

	private static void setupRecord(Object[] resourceTables, boolean sortBy, int resID, int numColumns, int numRows, int colorID1, int colorID2, short[] shopIDs, int maxRows) {
		setupRecordWithFlag(resourceTables, sortBy, resID, numColumns, numRows, colorID1, colorID2, shopIDs, maxRows, 0);
	}

	private static void setupRecordWithFlag(Object[] resourceTables, boolean sortBy, int resID, int numColumns, int numRows, int colorID1, int colorID2, short[] shopIDs, int maxRows, int trueFlag) {
		initItems(resourceTables, (byte) 2, resID, colorID1, colorID2, -1, shopIDs, maxRows);
		setFieldValue(resourceTables, 11, 0);
		byte[] bArr = (byte[]) resourceTables[0];
		// Byte 26 set to 1 switches the record to the wider row layout used by findIndexOf.
		bArr[28] = (byte) numColumns;
		if (sortBy) {
			bArr[26] = 1;
			bArr[29] = (byte) numRows;
		}
		String[] strArr = (String[]) resourceTables[1];
		for (int i6 = strArr.length - 1; i6 > -1; i6--) {
			strArr[i6] = null;
		}
		setFieldValue(resourceTables, 14, 0);
		setFieldValue(resourceTables, 16, 0);
		setFieldValue(resourceTables, 27, trueFlag);
	}

	/**
	 * field 11 is bumped before writing. The capacity check uses the index after the
	 * post-increment, i.e. the new count.
	 */
	private static void appendRecord(Object[] resourceTables, String str, int i, int i2) {
		int i3 = getFieldValue(resourceTables, 11);

		setFieldValue(resourceTables, 11, i3 + 1);
		writeRecordString(resourceTables, i3++, str, i, i2);

		if (i3 > getFieldValue(resourceTables, 13)) {
			clearResources(resourceTables);
		}
	}

	private static void writeRecordString(Object[] resourceTables, int i, String str, int i2, int i3) {
		// With field 26 equal to 1, rows are 5 bytes from 31 and carry a second value at column 4;
		// otherwise 4 bytes from 29. findIndexOf and writeRecordValue share this layout.
		boolean z = getFieldValue(resourceTables, 26) == 1;
		((String[]) resourceTables[1])[i] = str;
		writeRecordValue(resourceTables, i, 0, i2);
		if (z) {
			writeRecordValue(resourceTables, i, 4, i3);
		}

		// field16 keeps the highest index written.
		if (i > getFieldValue(resourceTables, 16)) {
			setFieldValue(resourceTables, 16, i);
		}
	}

	private static int findIndexOf(Object[] resourceTables, int i, int i2) {
		boolean z = getFieldValue(resourceTables, 26) == 1;
		int i3 = 29;
		int i4 = 4;

		if (z) {
			i3 = 31;
			i4 = 5;
		}
		return accessValue(resourceTables, i3 + (i4 * i) + i2, -1, false);
	}

	private static int writeRecordValue(Object[] resourceTables, int i, int i2, int i3) {
		boolean z = getFieldValue(resourceTables, 26) == 1;
		int i4 = 29;
		int i5 = 4;
		if (z) {
			i4 = 31;
			i5 = 5;
		}
		return accessValue(resourceTables, i4 + (i5 * i) + i2, i3, true);
	}

	private static void clearItems(Object[] resourceTables) {
		byte[] bArr = (byte[]) resourceTables[0];
		int i = getFieldValue(resourceTables, 11);
		int i2 = 0;

		String[] strArr = (String[]) resourceTables[1];
		int i3 = getFieldValue(resourceTables, 10);
		for (int i4 = 0; i4 < i; i4++) {

			int i5 = getStringWidth(i3, strArr[i4]);
			if (i5 > i2) {
				i2 = i5;
			}
		}
		// Sets the right edge to the left edge plus the widest of the first field11 strings.
		writeShortAt(bArr, 18, 2, readShortAt(bArr, 18, 0) + i2);
	}

	private static int findRecordIndex(Object[] resourceTables) {
		int i = getFieldValue(resourceTables, 27);
		int i2 = -1;
		byte[] bArr = (byte[]) resourceTables[0];
		// Returns -1 only when the row layout has a column 4 and that column is exactly 1.
		if (bArr[26] == 0 || findIndexOf(resourceTables, i, 4) != 1) {
			i2 = findIndexOf(resourceTables, i, 0);
		}
		return i2;
	}

	private static int countRange(Object[] resourceTables, int i, int i2) {
		boolean z = getFieldValue(resourceTables, 26) == 1;
		int i3 = getFieldValue(resourceTables, 11);
		boolean z2 = false;

		// Steps by i2 over rows whose column 4 has bit 2 set. The result may be one past either
		// end (-1 or the count).
		do {
			i += i2;
			if (i >= 0 && i < i3 && z) {
				z2 = (findIndexOf(resourceTables, i, 4) & 2) != 0;
			}
		} while (i >= 0 && i < i3 && z && z2);
		i3 = i;
		return i3;
	}

    private static int countFree(Object[] records, int x) {
        int x_ = getFieldValue(records, 11);
        int row = x_ - x;
        // Without grouping this is simply field 11 minus x. With grouping, only items from x up to
        // field 11 whose bit 2 is clear are counted.
        if (getFieldValue(records, 26) == 1) {
            row = 0;
            while (x < x_) {
                if ((findIndexOf(records, x, 4) & 2) == 0) {
                    row++;
                }
                x = countRange(records, x, 1);
            }
        }
        return row;
    }

    private static int accessValue(Object[] records, int t, int x, boolean m) {
        byte[] x0 = (byte[]) records[0];
        switch (t) {
            case 26:
                return x0[26];
        }
        int t2;
        if (getFieldValue(records, 26) == 1) {
            t2 = 1;
        } else {
            t2 = 0;
        }
        int y = 29;
        int z = 4;
        if (t2 != 0) {
            y = 31;
            z = 5;
        }

        // Fields below 29 (31 in grouped lists) are single bytes in records[0].
        if (t < y) {
            if (m) {
                x0[t] = (byte) x;
                return x;
            } else {
                return x0[t];
            }
        } else {
            // Past the byte-sized fields, each group of z fields holds an int at offset 0 and,
            // when grouped, a byte at offset 4. Other offsets return x without reading or writing.
            switch ((t - y) % z) {
                case 0: {
                    if (m) {
                        writeInt(x0, t, x);
                        return x;
                    } else {
                        return readInt(x0, t);
                    }
                }
                case 4: {
                    if (m) {
                        x0[t] = (byte) x;
                        return x;
                    } else {
                        return x0[t];
                    }
                }
            }
        }
        return x;
    }

    private static int adjustScroll(Object[] records, int delta) {
        int t = getFieldValue(records, 27);

        boolean t2;
        if (getFieldValue(records, 26) == 1) {
            t2 = true;
        } else {
            t2 = false;
        }

        int height2 = getFieldValue(records, 16);

        boolean t3 = false, t4 = false;

        // in grouped lists, skip over hidden and attached items
        do {
            // In grouped lists this loop never ends if every item carries bit 2 or 4.
            t = countRange(records, t, delta);

            // The selection wraps: below 0 it goes to the last index (field 16), and past field 16
            // it goes back to 0.
            if (t < 0) {
                t = height2;
            }

            if (t > height2) {
                t = 0;
            }

            if (t2) {
                t3 = (findIndexOf(records, t, 4) & 2) != 0;
                t4 = (findIndexOf(records, t, 4) & 4) != 0;
            }
        } while (t2 && (t3 || t4));

        setFieldValue(records, 27, t);
        int v = getFieldValue(records, 14);

        if (t < v) {
            v = t;
        }

        int height = getFieldValue(records, 13);

        if (t2) {
            int last = t;
            int next;
            // include the items attached after the selected one
            while ((next = countRange(records, last, 1)) <= height2 && (findIndexOf(records, next, 4) & 4) != 0) {
                last = next;
            }

            int k = 1;
            // Walks back from the last attached item by up to field 13 rows, so the selected group
            // stays on screen.
            while (k < height && last > v) {
                last = countRange(records, last, -1);
                k++;
            }

            if (last != v) {
                v = last;
            }
        } else {
            // Keeps the selection inside a window of field 13 rows, e.g. t=12 and height 5 make
            // the first visible row at least 8.
            int v2 = t - height + 1;

            if (v2 > v) {
                v = v2;
            }
        }

        setFieldValue(records, 14, v);
        // Always returns 1002, whatever the movement was.
        return 1002;
    }

    private static short readShortAt(byte[] data, int packet, int i) {
        // The index counts shorts, so i=3 reads at packet+6.
        return readShort(data, packet + (i << 1));
    }

    private static short writeShortArray(short[] x, int b, int x_, int value) {
        short s = (short) value;
        x[x_ + b] = s;
        return s;
    }

    private static short writeShortAt(byte[] x, int packet, int z, int m) {
        return writeShort(x, packet + (z << 1), (short) m);
    }

    private static byte[] packShorts(byte[] packet, int offset, short[] src, int srcOffset) {
        // Exactly four shorts are copied, which is 8 bytes.
        for (int i = 0; i < 4; i++) {
            writeShort(packet, offset + (i << 1), src[srcOffset + i]);
        }

        return packet;
    }

    private static short[] unpackShorts(short[] dest, int destOffset, byte[] from, int fromOffset) {
        for (int i = 0; i < 4; i++) {
            dest[destOffset + i] = readShort(from, fromOffset + (i << 1));
        }

        return dest;
    }

    private static void updateStatus() {
        actionType = 0;
        for (int i = 0; i < 28; i++) {
            // actionType is 0 while all 28 cells still match the rows saved by loadRows. Field 5
            // is compared only for cells of kind 5.
            if (getUnitValue(cardTypes[i], 1) != typeRow[i] || getCellKind(cardTypes[i]) == 5 && getUnitValue(cardTypes[i], 5) != minDamage[i]) {
                actionType = 1;
            }
        }

        if (actionType == 1) {
            // A difference becomes 2 when unit field 17 is negative, or when option 7 is on while
            // lastRow or lastCol is still negative.
            if (getUnitField(currentPlayer, 17) < 0) {
                actionType = 2;
            }
            if (optionValues[7][indexMap[7]] == 1 && (lastRow < 0 || lastCol < 0)) {
                actionType = 2;
            }
        }
    }

    private static void applyMove(byte row, byte col, boolean z) {
        byte b = getIndex(row, 0);
        int m = countMatches(cardTypes[b + col], (byte) 1);
        byte type = (byte) getUnitValue(cardTypes[b + col], 1);
        applyModifier(cardTypes[b + col], type != 2, typeRow[b + col] == 2);
        if (z) {
            int same = 1;
            for (int i = 0; i < count; i++) {
                if (getUnitValue(cardTypes[b + i], 1) != flagRow[i]) {
                    same = 0;
                }
            }
            // Once every entry's field 1 is back to its saved flagRow value, the saved levels are
            // restored through refreshRows.
            if (same != 0) {
                refreshRows();
            }
        }
        // Only rows below 8 carry levels, so these are reset to 0 only there.
        if (type != 2 && row < 8) {
            for (int i = 0; i < m; i++) {
                changeLevel(cardTypes[b + i], 0, minDamage[b + i]);
            }
        }
        updateStatus();
    }

    private static void shiftValue(byte row, byte col, int dir) {
        byte b = getIndex(row, 0);
        byte id = cardTypes[b + col];
        int val = getUnitValue(cardTypes[b + col], 5);
        int m = countMatches(id, (byte) 1);
        // Raising pulls every lower entry up to val before the selected one moves up, capped by
        // option 1. For example, values [2,1,3] with col 0 become [3,2,3].
        if (dir > 0) {
            for (int i = 0; i < m; i++) {
                if (getUnitValue(cardTypes[b + i], 5) < val) {
                    changeLevel(cardTypes[b + i], val, minDamage[b + i]);
                }
            }
            if (val < optionValues[1][indexMap[1]]) {
                changeLevel(id, val + 1, minDamage[b + col]);
            }
        } else {
            // Lowering pulls every higher entry down to val, then moves the selected one down,
            // never below 0.
            for (int i = 0; i < m; i++) {
                if (getUnitValue(cardTypes[b + i], 5) > val) {
                    changeLevel(cardTypes[b + i], val, minDamage[b + i]);
                }
            }
            if (val > 0) {
                changeLevel(id, val - 1, minDamage[b + col]);
            }
        }
        updateStatus();
    }

    private static void loadRows() {
        for (int i = 0; i < 28; i++) {
            byte id = cardTypes[i];
            // Only the first 22 cells have a field 5 snapshot, while typeRow covers all 28.
            // resetCells restores from these same snapshots.
            if (i < 22) {
                minDamage[i] = (byte) getUnitValue(id, 5);
            }
            typeRow[i] = (byte) getUnitValue(id, 1);
        }
    }

    private static void refreshRows() {
        byte row = boardState[2];
        byte base = getIndex(row, 0);
        for (byte i = 0; i < count; i++) {
            byte id = idRow[i];
            if (getUnitValue(id, 2) == currentPlayer) {
                applyModifier(id, flagRow[i] == 2, typeRow[base + i] == 2);
                if (row < 8) {
                    changeLevel(id, levelRow[i], minDamage[base + i]);
                }
            }
        }
        updateStatus();
    }

    private static void resetCells() {
        for (int i = 0; i < 28; i++) {
            byte id = cardTypes[i];
            if (i < 22) {
                changeLevel(id, minDamage[i], minDamage[i]);
            }
            boolean flag = typeRow[i] == 2;
            applyModifier(id, flag, flag);
        }
        updateStatus();
    }

    private static void initRound() {
        activeCount = 0;
        byte row = boardState[2];
        // Row 9 uses the same cells as row 8.
        if (row == 9) {
            row = 8;
        }
        byte base = getIndex(row, 0);
        byte id = cardTypes[base];
        byte type = getCellKind(id);
        count = (byte) countMatches(id, (byte) 1);
        byte[] order = initialOrder;
        // The cursor stays -1 when no entry belongs to currentPlayer, which is why setPhase checks
        // it before building the name record.
        pendingAction = -1;
        boolean flag = true;
        for (byte i = 0; i < count; i++) {
            byte theId = idRow[i] = order[i];
            flagRow[i] = (byte) getUnitValue(theId, 1);
            if (getUnitValue(theId, 2) == currentPlayer) {
                activeCount++;
                if (getUnitValue(theId, 1) == 2) {
                    flag = false;
                }
                if (pendingAction < 0) {
                    pendingAction = i;
                }
                if (getCellKind(theId) == 5) {
                    levelRow[i] = (byte) getUnitValue(theId, 5);
                }
            }
        }
        // Item 0 of menuA is enabled only for kind 5 cells where every matching entry is the
        // player's and none has field 1 equal to 2.
        boolean isAttack = type == 5 && count == activeCount && flag;
        writeRecordValue(menuA, 0, 4, isAttack ? 0 : 1);
        writeRecordValue(menuA, 1, 4, activeCount > 0 ? 0 : 1);
    }

    private static void setPhase(byte mode) {
        // Every phase change clears the board mask first. Mode 4 only sets displayMode.
        resetFlags(boardState);
        switch (mode) {
            case 0:
                resetAnimation();
                break;
            case 1:
                initRound();
                ((byte[]) menuA[0])[27] = 0;
            // Case 1 has no break, so after initRound it also runs the case 2/3 setup: the name
            // record for the cursor entry is built and the animation is reset.
            case 2:
            case 3:
                spriteCoords[0] = spriteCoords[1] = 0;
                spriteCoords[2] = (short) (screenWidth - cellWidth - 6);
                spriteCoords[3] = (short) (lineHeight * 2);
                if (pendingAction >= 0) {
                    storeNamedRecord(menuB, getString(356 + idRow[pendingAction]),
                            fontId, 6, -1, -1, spriteCoords, 0);
                }
                resetAnimation();
                break;
        }
        displayMode = mode;
    }

    private static void startGame(byte player, boolean n) {
        selectionMode = false;
        columnCount = 0;
        actionType = 0;
        displayMode = 0;
        // boardState becomes the same array object as defaultCells, so changes to the board are
        // made in defaultCells.
        boardState = defaultCells;
        currentPlayer = player;
        rowCount2 = getUnitField(currentPlayer, 17);
        isSelecting = true;
        setCell(boardState, (byte) 0, (byte) 1);
        initField(boardState, currentPlayer);

        if (n) {
            // The scroll area is the screen height minus the sprite height and one line.
            int x = getSprite(56 + getUnitField(currentPlayer, 26), 0).getHeight() + lineHeight;
            initScroll((byte) 0, screenHeight - x);
            cellWidth = 31;
        }
        loadRows();
        spriteCoords[0] = spriteCoords[1] = 0;
        spriteCoords[2] = (short) (screenWidth);
        spriteCoords[3] = (short) (screenHeight);
        setupRecord(menuA, true, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);
        appendRecord(menuA, getString(81), 2, 0);
        appendRecord(menuA, getString(82), 3, 0);
        advanceCursor(menuA);
        clearItems(menuA);
        setupRecord(bottomMenuItems, false, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);
        appendRecord(bottomMenuItems, getString(484), 0, 0);
        appendRecord(bottomMenuItems, getString(83), 6, 0);
        advanceCursor(bottomMenuItems);
        clearItems(bottomMenuItems);
        initRound();
    }

    private static int handleInput2(int mode, int keys, int extra) {
        int value = -1;
        columnCount += mode;
        // Bit 0x800000 counts as the right command only while one exists.
        boolean isSel = (keys & 0x800000) != 0 && getRightCommand() != null;
        boolean select = (keys & keyMasks[4]) != 0;
        int dx = 0;
        int dy = 0;
        // When both opposite keys are held, keyMasks[0] and keyMasks[2] win.
        if ((keys & keyMasks[0]) != 0) dx = 1;
        else if ((keys & keyMasks[1]) != 0) dx = -1;
        if ((keys & keyMasks[2]) != 0) dy = -1;
        else if ((keys & keyMasks[3]) != 0) dy = 1;
        if (selectionMode) {
            value = 5;
            // In selection mode, only isSel leaves the mode. Select instead restores every cell
            // from the saved rows and returns 6.
            if (!select) {
                if (isSel) {
                    selectionMode = false;
                    redrawNeeded = 1;
                    resetAnimation();
                }
                return value;
            }
            resetCells();
            return 6;
        }
        switch (displayMode) {
            case 0:
                if (isSelecting) {
                    if (dx != 0) {
                        isSelecting = false;
                        // Left starts the board at cell 0 and right starts it at cell 10.
                        if (dx < 0) {
                            boardState[2] = 0;
                            setLineFlag(boardState, 0);
                        } else {
                            boardState[2] = 10;
                            setLineFlag(boardState, 10);
                        }
                        scrollToSelection(boardState);
                        initRound();
                        value = 5;
                    }
                } else {
                    int prev = lastCounter;
                    value = handleKeyScrolled(boardState, mode, keys, extra);
                    // If processInput advanced lastCounter, the stale mask is cleared.
                    if (prev != lastCounter) {
                        resetFlags(boardState);
                    }
                    if (value > -1) {
                        // Results 3 and 4 return to the selecting state. Only rows below 11
                        // rebuild the round lists.
                        if (value == 3 || value == 4) {
                            isSelecting = true;
                        } else if (boardState[2] < 11) {
                            initRound();
                        }
                        value = 5;
                    }
                }
                if (value > -1) {
                    return value;
                } else if (select) {
                    value = 5;
                    int mode0 = -1;
                    if (isSelecting) {
                        // With unsaved changes the confirm menu opens on item 0. When actionType
                        // is 2, a message is shown and the phase stays the same.
                        if (actionType == 1) {
                            mode0 = 4;
                            setFieldValue(bottomMenuItems, 27, 0);
                        } else if (actionType == 2) {
                            showMessage(getString(109), Integer.MAX_VALUE, 0xDA0000, fontId, true);
                        }
                    } else {
                        mode0 = 1;
                        resetAnimation();
                    }
                    if (mode0 > -1) {
                        setPhase((byte) mode0);
                    }
                    return value;
                } else if (isSel) {
                    selectionMode = true;
                    value = 5;
                    resetAnimation();
                    return value;
                }
                return -1;
            case 1:
                value = handleKeyAction(menuA, keys);
                if (value > -1) {
                    // Values 5 and above from menuA consume the key without changing the phase.
                    if (value < 5) {
                        setPhase((byte) value);
                    }
                    return 5;
                }
                return value;
            case 2:
            case 3:
                value = 5;
                // scroll the name record every 2000 time units
                if (columnCount / 2000 != (columnCount - mode) / 2000) {
                    // When the first shown line (field 14) has reached field 16, the name record
                    // wraps to the start and is measured again. Otherwise it steps once, as if the
                    // keyMasks[1] key were pressed.
                    if (getFieldValue(menuB, 14) == getFieldValue(menuB, 16)) {
                        setFieldValue(menuB, 14, 0);
                        measureRecordText(menuB);
                    } else {
                        handleKeyAction(menuB, keyMasks[1]);
                    }
                }
                if (dy != 0) {
                    do {
                        // Adding count keeps the left operand non-negative when dy is -1, e.g.
                        // cursor 0, count 4 gives (0+4-1)%4 = 3. The loop ends only if some idRow
                        // entry belongs to currentPlayer, and count must not be zero.
                        pendingAction = (byte) ((pendingAction + count + dy) % count);
                    } while (getUnitValue(idRow[pendingAction], 2) != currentPlayer);
                    spriteCoords[0] = spriteCoords[1] = 0;
                    spriteCoords[2] = (short) (screenWidth - cellWidth - 6);
                    spriteCoords[3] = (short) (lineHeight * 2);
                    storeNamedRecord(menuB, getString(356 + idRow[pendingAction]),
                            fontId, 6, -1, -1, spriteCoords, 0);
                    return value;
                } else if (dx != 0) {
                    byte row = boardState[2];
                    if (displayMode == 3) {
                        applyMove(row, pendingAction, true);
                    } else {
                        shiftValue(row, pendingAction, dx);
                    }
                    return value;
                } else if (isSel) {
                    refreshRows();
                    setPhase((byte) 0);
                    resetAnimation();
                    return value;
                } else if (select) {
                    byte row = boardState[2];
                    byte column = boardState[3];
                    // initBoard resets boardState, so row and column (indices 2 and 3) are saved
                    // and put back to keep the selection.
                    initField(boardState, currentPlayer);
                    boardState[2] = row;
                    boardState[3] = column;
                    setPhase((byte) 0);
                    return value;
                }
                return -1;
            case 4:
                value = 5;
                switch (handleKeyAction(bottomMenuItems, keys)) {
                    case 0:
                        setPhase((byte) 0);
                        return value;
                    case 6:
                        // Item 6 leaves the screen through selectItem and returns 6. Any other
                        // result stays in phase 4.
                        playEffect(0x20008, 0);
                        return 6;
                    default:
                        return value;
                }
            default:
                return value;
        }
    }
	
    private static void drawOverlay(Graphics g) //The function draws a single frame of the game
    {
        if (redrawNeeded > 0) {
            resetFlags(boardState);
        }
        // Card width for three cards in the side panel. With screenWidth 176 and cellWidth 56 this
        // is 34, with a half-height of 17 and a minimum height of 51.
        int i1 = (screenWidth - cellWidth - 16) / 3;
        int k1 = i1 >> 1;
        int l1 = k1 + (cellPadding + lineHeight) + 4;
        // Cards are at least one and a half times as tall as wide.
        if (l1 < i1 + (i1 >> 1)) {
            l1 = i1 + (i1 >> 1);
        }
        int k = screenHeight - lineHeight * 3 - l1;
        Image sprites = getSprite(53, 0);
        sprites.getHeight();
        // A quarter line, rounded down to even, sizes the arrow heads.
        int w = (lineHeight >> 2) & 0xfffffffe;
        int g1 = getUnitField(currentPlayer, 17);
        int s1 = g1 - rowCount2;
        int j = getUnitField(currentPlayer, 26);
        Image k2 = getSprite(56 + j, 0);
        int towerHeight = k2.getHeight() + lineHeight;
        g.setColor(colors[0]);
        g.fillRect(0, 0, cellWidth, towerHeight);
		g.drawImage(k2, cellWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        drawLabel(fontActive);
        String s = getString(298);
        if (s1 > 0)
			s = new StringBuffer().append("+").append(s).toString();
		else if (s1 < 0)
			s = new StringBuffer().append("-").append(s).toString();
		drawString(s, cellWidth >> 1, towerHeight - lineHeight, Graphics.TOP | Graphics.HCENTER);
        j = -1;
        switch (actionType) {
			case 1 :
				j = 13;
				break;

			case 2 :
				j = 14;
				break;
        }
        // Icon 13 is drawn only while bit 0x200 of columnCount is set.
        if (j > -1 && (j != 13 || (columnCount & 0x200) != 0))
            g.drawImage(getSprite(j, 0), cellWidth >> 1, (towerHeight - lineHeight) >> 1, Graphics.VCENTER | Graphics.HCENTER);
        if (isSelecting) {
            g.setColor(0xffffff);
            g.drawRect(0, 0, cellWidth - 1, towerHeight - 1);
        }
        drawTableScrolled(boardState, g, !isSelecting, false, 0, towerHeight);
        g.setColor(colors[0]);
        g.fillRect(0, towerHeight + bottomMargin2, cellWidth, screenHeight - towerHeight - bottomMargin2);
        g.setColor(127);
        int left = cellWidth;
        g.fillRect(left, 0, screenWidth - cellWidth, screenHeight);
        byte slots = count;
        if (slots == 4) {
            // Four cards need one more 4-pixel gap, so the cards are narrower and shorter by a
            // quarter.
            i1 = (screenWidth - cellWidth - 20) / 4;
            k1 = i1 >> 1;
            l1 = l1 * 3 / 4;
        }
        // horizontal margin that centres the row of cards in the side panel
        int margin = (screenWidth - cellWidth - (i1 * slots + 4 * (slots - 1))) >> 1;
        byte l = boardState[2];
        // Row 9 shows row 8's cards. Only rows 0..10 are drawn.
        if (l == 9)
            l = 8;
        if (!isSelecting && l > -1 && l < 11) {
            byte first = getIndex(l, 0);
            // first pass draws the cards, second pass draws the level markers on top
            for (int i5 = 0; i5 < 2; i5++) {
                int i4 = left + margin;
                for (int k5 = 0; k5 < count; k5++, i4 += i1 + 4) {
                    byte cell = idRow[k5];
                    if (i5 == 0) {
                        boolean flag = getUnitValue(cell, 2) == currentPlayer;
                        boolean flag2 = getUnitValue(cell, 1) == 2;
                        if (flag) {
                            int color = 0xffffff;
                            if (flag2) {
                                color = 0xcdcdcd;
                            }
                            g.setColor(color);
                            g.fillRect(i4, k, i1, l1);
                        }
                        g.setColor(0);
                        g.drawRect(i4 + 2, k + 2, i1 - 5, l1 - 5);
                        int shade = 0;
                        if (flag && flag2)
                            shade = 12;
                        g.setColor(colorTable[countMatches(cell, (byte) 2) + shade]);
                        g.fillRect(i4 + 4, k + 4, i1 - 8, k1 - 4);
                        if (flag && !flag2 && getCellKind(cell) == 5) {
                            int i2 = highlightColor;
                            int i3 = getUnitValue(cell, 5);
                            // The value is shown dim below its entry in minDamage and in the
                            // warning colour above it.
                            byte l2 = minDamage[first + k5];
                            if (i3 < l2)
                                i2 = dimColorIndex;
                            if (i3 > l2)
                                i2 = fontWarning;
                            int textY = k + ((k1 + l1 - 4) >> 1);
                            drawLabel(i2);
                            drawString(Integer.toString(i3), i4 + (i1 >> 1), textY, Graphics.HCENTER | Graphics.VCENTER);
                            g.setColor(0x3f3f3f);
                            if (displayMode == 2) {
                                // The up arrow is shown only below the maximum, and the down arrow
                                // only above 0.
                                if (i3 < optionValues[1][indexMap[1]])
                                    drawSkewedRows(g, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), textY - (lineHeight >> 1) - w - 1, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, textY - (lineHeight >> 1) - 2);
                                if (i3 > 0)
                                    drawSkewedRows(g, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, textY + (lineHeight - (lineHeight >> 1)) + 1, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), textY + (lineHeight - (lineHeight >> 1)) + w);
                            }
                        }
                        g.setColor(0xffe600);
                        if (displayMode == 3) {
                            drawSkewedRows(g, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), k - 6 - w, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, k - 7);
                            drawSkewedRows(g, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, k + l1 + 6, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), k + l1 + 5 + w);
                        }
                        if ((displayMode == 2 || displayMode == 3) && k5 == pendingAction) {
                            g.drawRect(i4 - 3, k - 3, i1 + 5, l1 + 5);
                            g.drawRect(i4 - 4, k - 4, i1 + 7, l1 + 7);
                            // Set only while the card menu paints, so paintList can tell it is
                            // inside the overlay.
                            drawingOverlay = true;
                            paintList(menuB, g, left + 3, screenHeight - lineHeight * 2 - 3);
                            drawingOverlay = false;
                        }
                    } else if (getCellKind(cell) == 5) {
                        int sprite = 53;
                        int level;
                        // At the maximum, a single sprite 54 replaces the stack.
                        if ((level = getUnitValue(cell, 5)) == optionValues[1][indexMap[1]]) {
                            sprite = 54;
                            level = 1;
                        }
                        Image marker = getSprite(sprite, 0);
                        // Stacks step 4 right and 2 down per marker and start half the spread
                        // back. Three markers start 4 pixels left and 2 up.
                        int i2 = (i4 + (i1 >> 1)) - (((level - 1) * 4) >> 1);
                        int l2 = (k + (k1 >> 1)) - (((level - 1) * 2) >> 1);
                        for (int i3 = 0; i3 < level; i3++) {
                            g.drawImage(marker, i2, l2 + (marker.getWidth() >> 2), Graphics.BOTTOM | Graphics.HCENTER);
                            i2 += 4;
                            l2 += 2;
                        }
                    }
                }
            }
        }
        String s3 = formatFixed(rowCount2, true, 0);
        String s4 = formatFixed(g1, true, 0);
        String s5 = formatFixed(s1, true, 0);
        if (s1 > 0)
            s5 = new StringBuffer().append("+").append(s5).toString();
        int textWidth = getStringWidth(fontId, s3);
        int width = getStringWidth(fontId, s4);
        if (textWidth < width)
            textWidth = width;
        width = getStringWidth(fontId, s5);
        if (textWidth < width)
            textWidth = width;
        g.setColor(0);
        int half = (screenWidth - cellWidth) >> 1;
        // Right-aligns the three figures so the widest is centred in the left half of the panel.
        // With half 60 and width 30, this gives cellWidth + 45.
        int right = cellWidth + half - (half - textWidth >> 1);
        g.drawLine(right - textWidth, (lineHeight << 1) + 1, right, (lineHeight << 1) + 1);
        drawLabel(fontId);
        drawString(s3, right, 0, Graphics.RIGHT | Graphics.TOP);
        drawString(s5, right, lineHeight, Graphics.RIGHT | Graphics.TOP);
        drawLabel(g1 < 0 ? dimColorIndex : defaultColor);
        drawString(s4, right, (lineHeight << 1) + 3, Graphics.RIGHT | Graphics.TOP);
        int infoHeight = (lineHeight << 1) + 3 + lineHeight;
        if (displayMode != 3 && optionValues[7][indexMap[7]] == 1) {
            getSprite(53, 0);
            getSprite(54, 0);
            getStringWidth(fontId, "x99");
        }
        switch (displayMode) {

			case 1 :
				drawFrame((byte[]) menuA[0], 18, g, 14286848, cellWidth, screenHeight * 3 >> 3);
				paintList(menuA, g, cellWidth, screenHeight * 3 >> 3);
				break;
			case 2: {
				sprites = getSprite(53, 0);
				drawLabel(fontId);
				// The price is 50 per pair of rows, matching the thresholds in evaluateAttack. Row
				// 5 gives 150.
				s = new StringBuffer().append("=").append(formatScaled(50 * ((boardState[2] >> 1) + 1), true)).toString();
				// Centre of the right half of the side panel.
				int x = screenWidth - (half >> 1);
				g.drawImage(sprites, x, infoHeight / 3, Graphics.VCENTER | Graphics.HCENTER);
				drawString(s, x, (infoHeight << 1) / 3, Graphics.VCENTER | Graphics.HCENTER);
				break;
			}
			case 3: {
				int x = screenWidth - (half >> 1);
				drawLabel(fontId);
				drawString(getString(82), x, infoHeight / 3, Graphics.VCENTER | Graphics.HCENTER);
				s = formatScaled(getUnitValue(idRow[pendingAction], 3) >> 1, true);
				drawString(s, x, (infoHeight << 1) / 3, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			}

			case 4:
				drawFrame((byte[]) bottomMenuItems[0], 18, g, 14286848, 8, 3);
				paintList(bottomMenuItems, g, 8, 3);
				break;

			default:
				break;
        }
        if (selectionMode) {
            drawFrame((byte[]) helpMenuItems[0], 18, g, 14286848, 0, 0);
            paintList(helpMenuItems, g, 0, 0);
        }
    }

	private static void initUnit(byte player, byte power, byte health) {
		byte[] s;
		(s = boardRows[player])[0] = power;
		s[1] = 0;
		s[4] = 0;
		s[3] = 0;
		// -1 marks both holder slots free. claimSlot only takes a negative slot.
		s[25] = -1;
		s[24] = -1;
		writeShort(s, 17, (short) 0);
		// Clamped to 1..100.
		if (health < 1)
			health = 1;
		else if (health > 100)
			health = 100;
		s[21] = health;
		// Three draws are packed into byte 22 at bits 0, 2 and 4. The first draw also chooses the
		// unsigned amount at 23: 200, 100 or 150, or 50. Any other draw leaves byte 23 unchanged.
		byte j = (byte) getTileValue(3);
		s[22] = (byte) (j << 0);
		s[22] |= getTileValue(3) << 2;
		s[22] |= getTileValue(3) << 4;
		switch (j) {
			case 0 :
				s[23] = -56;
				break;

			case 1 :
				s[23] = 100;
				if ((getTileValue(100) & 1) == 0)
					s[23] = -106;
				break;

			case 2 :
				s[23] = 50;
				break;
        }
	}

	private static boolean claimSlot(byte player, byte slot, byte state) {
		byte s[] = boardRows[player];
		boolean flag;
		// Claims only a free slot and reports whether it did. An occupied slot is left as is.
		if(flag = s[24 + slot] < 0)
			s[24 + slot] = state;
		return flag;
	}

	private static boolean releaseSlot(byte player, byte slot, byte state) {
		byte s[] = boardRows[player];
		boolean flag;
		// Frees the slot only if it is held by the given state.
		if(flag = s[24 + slot] == state)
			s[24 + slot] = -1;
		return flag;
	}

    public static int getUnitField(byte player, int attribute) {
    	return accessUnitField(boardRows[player], attribute, -1, false);
    }

    public static int setUnitField(byte player, int attribute, int value) {
    	return accessUnitField(boardRows[player], attribute, value, true);
    }

    /**
     * Reads or writes one byte of a player's row. Fields 17 and 19 are two-byte values, so the
     * single-byte write below is overwritten by writeShort. Field 23 reads back unsigned, in the
     * range 0 to 255.
     */
    private static int accessUnitField(byte s[], int attribute, int value, boolean set) {        
		int j = s[attribute];
		if (set)
			s[attribute] = (byte) (j = value);
		switch (attribute) {

		// these fields hold a two-byte value
		case 17:
		case 19:
			if (set) {
				j = writeShort(s, attribute, (short) value);
			} else {
				j = readShort(s, attribute);
			}
			break;
		// stored as an unsigned byte
		case 23:
			if (set)
				s[attribute] = (byte) j;
			else if (j < 0)
				j += 256;
			break;

		default:
			break;
		}
		return j;
	}

	private static void setUnitState(byte player, byte state) {
		byte s[] = boardRows[player];
		// Byte 6 survives only when the new state is 1.
		if (state != 1)
			s[6] = 0;
		s[1] = state;
	}

	private static void setCellState(byte player) {
		byte s[];
		writeInt(s = boardRows[player], 13, 0);
		byte lpOld = s[3];
		byte lpNew = s[4];
		boolean secondLap = lpOld != lpNew;
		s[3] = lpNew;
		byte j1;
		// A positive count at 5 moves one step forward around 40 positions, wrapping 39 to 0. A
		// negative count moves one step back, wrapping to 39.
		if ((j1 = s[5]) > 0) {
			s[5]--;
			s[4] = (byte) ((lpNew + 1) % 40);
			short bonus;
			// The bonus is paid when leaving position 0 after arriving there by a step. A unit
			// placed by linkCells has equal 3 and 4, so it does not collect.
			if (secondLap && lpNew == 0 && (bonus = (short) optionValues[4][indexMap[4]]) > 0) {
				addUnitScore(player, bonus);
				messageArgs[0] = formatScaled(bonus, true);
				showMessage(formatText(57, messageArgs), 10000, 0xda0000, fontId, true);
				messageArgs[0] = null;
				applyEffect(bonus, true, 0);
			}
			return;
		}
		if (j1 < 0) {
			s[5]++;
			byte lpPrev = (byte) (lpNew - 1);
			s[4] = lpPrev;
			byte j = lpPrev;
			if (lpPrev < 0)
				s[4] = 39;
		}
	}

	private static void linkCells(byte player, byte lp) {
		byte s[];
		(s = boardRows[player])[3] = lp;
		s[4] = lp;
		s[5] = 0;
	}

	private static void setUnitDelay(byte player, byte value) {
		byte s[] = boardRows[player];
		s[5] = value;
	}

	public static void addUnitScore(int playerRow, short toAdd) //Adds to the player's stored amount, capped at 32767
	{
		byte s[];
		int f;
		// Capped only at the top. The sum is still narrowed to a short when stored.
		if((f = readShort(s = boardRows[playerRow], 17) + toAdd) > 32767)
			f = 32767;
		writeShort(s, 17, (short)f);
	}

	private static void setUnitFacing(byte player, byte f) {
		byte s[];
		(s = boardRows[player])[7] = f;
		// The counter at 8 advances only for kinds other than 0 and 1.
		if (s[2] != 0 && s[2] != 1)
			s[8]++;
	}

	private static void setUnitFlag(byte player, boolean value) {
		byte s[] = boardRows[player];
		if (value)
			s[27] |= 1;
		else
			s[27] &= -2;
	}

	private static boolean rollChance(short chance) {
		boolean flag = false;
		// A negative chance never succeeds.
		if (chance >= 0) {
			int v = getTileValue(1000);
			flag = v < chance;
		}
		return flag;
	}

	private static byte chooseUnitAction(byte index) {
		byte action = 3;
		boolean flag = getUnitField(index, 24) > -1;
		flag = flag || getUnitField(index, 25) > -1;
		short h = (short) getUnitField(index, 17);
		// Below 60, a held slot gives 9, and enough cash with an even-odds roll gives 8. Otherwise
		// 3 is kept.
		if (getUnitField(index, 21) < 60) {
			if (flag) {
				action = 9;
			} else if (h > 50 && getTileValue(100) < 50) {
				action = 8;
			}
		} else {
			int value = 0;
			for (int slot = 0; slot < 22; slot++)
				if (getUnitValue(cardTypes[slot], 1) != 0)
					value++;

			// Integer division: a slotCount of 0 throws ArithmeticException.
			if (getTileValue(11 / slotCount) < value)
				if (h - getUnitField(index, 23) > getTileValue(100) + 200) {
					action = 8;
				} else if (flag) {
					action = 9;
				}
		}
		return action;
	}

	public static byte planUnitMove(byte source, byte dest, short qty) {
		byte action = 6;
		boolean tryReturn = true;
		short rarity = (short)getUnitValue(dest, 3);
		// A negative quantity means pay the target's own value 3, and the over-payment check below
		// is skipped.
		if (qty < 0) {
			tryReturn = false;
			qty = rarity;
		}
		// Only acts when the amount fits within field 17 minus the reserved field 23. Otherwise
		// the result stays 6.
		if (qty <= getUnitField(source, 17) - getUnitField(source, 23)) {
			short threshold = (short) getUnitField(source, 19);
			linkUnit(dest, source, qty);
			short score = calculateDamage(source, source, false);
			// ratio in 1/1024 units
			short ratio = (short) (((long) score << 10) / threshold);
			// Maps the ratio to a chance for rollChance. A ratio of 512 gives 1000 + (-512 * 600
			// >> 10) = 700. A ratio of 1024 or more succeeds without a roll.
			short ratioWeighted = (short) (1000 + (short) ((ratio - 1024) * 600L >> 10));
			addUnitScore(source, qty);
			assignCell(dest, (byte) -1);
			if (ratio >= 1024 || rollChance(ratioWeighted))
				action = 0;
			// Paying more than the rarity value can still fail: the excess must beat a draw
			// bounded by one and a half times the rarity.
			if (tryReturn && qty > rarity && getTileValue(rarity + (rarity >> 1)) < qty - rarity)
				action = 6;
		}
		return action;
	}

	private static boolean hasReserve(byte player) {
		// Makes the raises that are affordable while keeping a quarter of field 17 in hand. They
		// stay on the board (maxBound): decideAction takes them as the player's building.
		return evaluateAttack(player, (short)(getUnitField(player, 17) >> 2), false, true) > 0;
	}

	private static short getUnitPower(byte player, boolean checkFacing) {
		short power = evaluateAttack(player, (short)getUnitField(player, 23), checkFacing, false);
		return power;
	}

	// Repeatedly raises the single slot that gains the most value until no affordable gain is left.
	private static short evaluateAttack(byte player, short minimumPower, boolean checkFacing, boolean maxBound) {
		if (checkFacing)
            updateScoresForward();
        computeBlend(player, false);
		short totalMax = 0;
		short score = 1;
		while (score > 0) {
			score = 0;
			byte srcRow = -1;
			byte srcCol = -1;
			for (byte row1 = 0; row1 < 8; row1++) {
				byte firstSlot = getIndex(row1, 0);
				byte cell_kind = cardTypes[firstSlot];
				int cardCount = countMatches(cell_kind, (byte) 1);
				// groups are checked in order; stop at the first one that is not affordable
				if (getUnitField(player, 17) < minimumPower + ((row1 >> 1) + 1) * 50)
					break;
				if (getUnitValue(cell_kind, 2) != player || !isPlayable(cell_kind))
					continue;
				// A group with any slot whose value 1 is 2 is never raised.
				boolean defCount = false;
				for (int safeSlot = 0; safeSlot < cardCount; safeSlot++)
					if (getUnitValue(cardTypes[firstSlot + safeSlot], 1) == 2)
						defCount = true;
				if (defCount)
					continue;
				int minVal = optionValues[1][indexMap[1]];
				// Finds the group's lowest value, capped at one below the maximum, so groups are
				// raised evenly.
				int cardVal = minVal - 1;
				for (byte slot = 0; slot < cardCount; slot++) {
                    int b1;
                    if ((b1 = getUnitValue(cardTypes[firstSlot + slot], 5)) < cardVal)
						cardVal = b1;
                }
				boolean flag4 = true;
				if (optionValues[7][indexMap[7]] == 1)
					flag4 = (cardVal < minVal - 1 && lastRow > 0) || 
								(cardVal == minVal - 1 && lastCol > 0);
                for (byte col = 0; col < cardCount; col++) {
                    byte plannedCardFromSlot = cardTypes[firstSlot + col];
                    // A player whose field 21 equals 25 never takes a slot to the maximum.
                    if (getUnitValue(plannedCardFromSlot, 5) == cardVal && (getUnitField(player, 21) != 25 || cardVal != minVal - 1)) {
                        short p1UnitCost = (short) ((long) unitCosts[plannedCardFromSlot] * calcUnitCost(plannedCardFromSlot, -1) / 3262L);
						shiftValue(row1, col, 1);
						short diffScore = (short) ((long) unitCosts[plannedCardFromSlot] * calcUnitCost(plannedCardFromSlot, -1) / 3262L - p1UnitCost);
                        shiftValue(row1, col, -1);
						if (flag4 && diffScore > score) {
							score = diffScore;
							srcRow = row1;
							srcCol = col;
						}
                    }
                }

			}

            if (srcRow > -1) {
                shiftValue(srcRow, srcCol, 1);
                totalMax += score;
            }
        }

        // With maxBound set, the raised values are left in place instead of reset. hasReserve
        // relies on this.
        if (!maxBound)
            resetCells();
        if (checkFacing) {
            updateScoresReverse();
        }
        return totalMax;
    }

 private static short scoreSide(byte player, byte side, boolean isAttack, boolean update){
  short total=0;
  if(update) updateScoresForward();
  int alive=0;
  for(int i=0;i<22;i++)
   if(getUnitValue(cardTypes[i],1)!=0)
    alive++;
  for(int i=0;i<8;i++){
   byte start=getIndex(i,0);
   int count=countMatches(cardTypes[start],(byte)1);
   i=i==8 ? 9 : i;
   int owned=0;
   for(int j=0;j<count;j++){
    byte unit=cardTypes[start+j];
    if(getUnitValue(unit,2)==side && getUnitValue(unit,1)!=2)
     owned++;
   }
   if(owned==0) continue;
   for(int j=0;j<count;j++){
    byte unit=cardTypes[start+j];
    if(getUnitValue(unit,2)!=side || getUnitValue(unit,1)==2) continue;
    short cost=unitCosts[unit];
    // (x<<10)*cost>>20 equals x*cost/1024 computed in long: x=4 and cost=256 give 1.
    short next=(short)(total+(short)(int)((long)(i<8 ? calcUnitCost(unit,-1)<<10
      : i<10 ? 25<<owned-11 : 51200)*cost>>20));
    // Bonus while few units are still on the board
    if(i<8 && alive<5)
     next=(short)(next+(isAttack ? reducedScores[getUnitField(player,22)>>4&3]>>1 : 75));
    int value=getUnitValue(unit,3);
    if(isAttack) value>>=1;
    total=(short)(next+value);
   }
  }
  if(update) updateScoresReverse();
  return total;
 }

 private static short scoreUnit(byte attacker, boolean update){
  return scoreTarget(attacker,attacker,false,update);
 }

 public static short calculateDamage(byte attacker, byte target, boolean update){
  return scoreTarget(attacker,target,true,update);
 }

 private static short scoreTarget(byte attacker, byte target, boolean isAttack, boolean update){
  if(update) updateScoresForward();
  // The low two bits of field 22 select the terrain row, 0 to 3, for terrainFactors, baseScores
  // and reducedScores.
  byte terrainType=(byte)(getUnitField(attacker,22)>>0&3);
  int strength=getUnitField(target,17);
  if(isAttack)
   strength=(int)((long)(strength-getUnitField(attacker,23))*terrainFactors[terrainType]>>10);
  int total=0;
  for(byte i=0;i<slotCount;i++)
   total+=getUnitField(i,17);
  // This scales the target's share of all strength to 2000: 300 out of 1200 gives 500. A total of
  // 0 throws ArithmeticException.
  int score=2000*strength/total;
  for(int i=0;i<8;i++){
   byte start=getIndex(i,0);
   int count=countMatches(cardTypes[start],(byte)1);
   int owned=0;
   for(int j=0;j<count;j++)
    if(getUnitValue(cardTypes[start+j],2)==target)
     owned++;
   short bonus=0;
   // Full or nearly full groups give a bonus
   switch(count-owned){
    case 0:
     bonus=1000;
     if(isAttack) bonus=baseScores[terrainType];
     break;
    case 1:
     bonus=200;
     if(isAttack) bonus=reducedScores[terrainType];
     break;
    default:
     break;
   }
   score+=bonus;
  }
  short power=getUnitPower(target,false);
  // Scores are already updated at entry, so the nested call passes false to avoid updating twice.
  short result=(short)(scoreSide(attacker,target,isAttack,false)+(short)(score+power));
  int morale;
  if(isAttack && (morale=getUnitField(attacker,21))<100){
   long extra=result/5;
   if(extra>baseScores[2]>>1)
    extra=baseScores[2]>>1;
   result=(short)(int)(result+extra*(getTileValue(100-morale<<1)-(100-morale))/100L);
  }
  if(update) updateScoresReverse();
  // The result is at least 1 because isDominant divides by its own calculateDamage result.
  if(result<1)
   result=1;
  return result;
 }

 private static boolean planMoves(byte targetSide){
  boolean selectFail=false;
  startGame(targetSide,false);
  boolean positioned=true;
  if(optionValues[7][indexMap[7]]==1)
   positioned=lastRow>-1 && lastCol>-1;
  // The loop repeats until field 17 is non-negative and, if option 7 requires it, a position is
  // set.
  while(!selectFail && (getUnitField(targetSide,17)<0 || !positioned)){
   int bestCost=Integer.MAX_VALUE;
   byte bestCell=-1;
   byte bestSlot=-1;
   // First pass sells units, second pass lowers levels
   for(int pass=0;pass<2;pass++){
    for(byte cell=0;cell<11;cell++){
     if(cell==9)
      cell++;
     byte start=getIndex(cell,0);
     byte first=cardTypes[start];
     int count=countMatches(first,(byte)1);
     boolean ownGroup=cell<8 && getUnitValue(first,2)==targetSide && isPlayable(first);
     int maxLevel=0;
     if(ownGroup){
      for(int i=0;i<count;i++){
       int level=getUnitValue(cardTypes[start+i],5);
       if(maxLevel<level) maxLevel=level;
      }
     }
     for(byte slot=0;slot<count;slot++){
      // Pass 0 considers only groups with no levels; pass 1 considers only groups with levels. A
      // sale restarts the outer loop, while pass 1 lowers one level by one.
      if(pass==0 ? maxLevel>0 : maxLevel==0) break;
      byte unit=cardTypes[start+slot];
      int cost=Integer.MAX_VALUE;
      boolean foreign=getUnitValue(unit,2)!=targetSide;
      if(pass==0){
       if(!(foreign || getUnitValue(unit,1)==2)){
        switch(getCellKind(unit)){
         case 2:{
          int factor=25<<countCornerMatches(targetSide)-1;
          cost=0;
          for(byte other=0;other<count;other++){
           byte otherUnit=cardTypes[start+other];
           if(other==slot)
            cost+=factor*unitCosts[unit];
           else if(getUnitValue(otherUnit,1)!=2)
            cost+=factor*unitCosts[unit]>>1;
          }
          break;
         }
         case 4:
          cost=25*unitCosts[unit];
          break;
         case 5:{
          int value=getUnitValue(unit,6);
          if(ownGroup) value<<=1;
          cost=value*unitCosts[unit];
          break;
         }
         default:
          break;
        }
       }
      }else{
       int level=getUnitValue(unit,5);
       if(!foreign && cell<8 && level>=maxLevel)
        cost=(calcUnitCost(unit,level)-calcUnitCost(unit,level-1))*unitCosts[unit];
      }
      // The strict comparison keeps the first cheapest candidate; a unit whose cost stays at
      // Integer.MAX_VALUE is never picked.
      if(cost<bestCost){
       bestCell=cell;
       bestSlot=slot;
       bestCost=cost;
      }
     }
    }
    if(bestCell>-1){
     if(pass==0){
      applyMove(bestCell,bestSlot,false);
      break;
     }
     shiftValue(bestCell,bestSlot,-1);
     if(optionValues[7][indexMap[7]]==1)
      positioned=lastRow>-1 && lastCol>-1;
    }else if(pass==1) selectFail=true;
   }
  }
  // When nothing more can be sold or lowered, the changes are rolled back and false is returned.
  if(selectFail) resetCells();
  return !selectFail;
 }

 private static boolean tryBoost(byte targetUnit){
  short minStrength=(short)getUnitField(targetUnit,23);
  boolean boostSuccess=false;
  short currentScore=(short)getUnitField(targetUnit,19);
  byte bestCell=1;
  // This greedy climb stops once no single modifier raises the score above the current one.
  while(bestCell>-1){
   short bestScore=currentScore;
   bestCell=-1;
   byte bestSlot=-1;
   for(byte cell=0;cell<11;cell++){
    byte start=getIndex(cell,0);
    int count=countMatches(cardTypes[start],(byte)1);
    for(byte slot=0;slot<count;slot++){
     byte unit=cardTypes[start+slot];
     if(getUnitValue(unit,2)!=targetUnit || getUnitValue(unit,1)!=2)
      continue;
     // Try the modifier, score it and undo it
     applyModifier(unit,false,true);
     short score;
     // Modifiers that would push field 17 below the field 23 minimum are skipped.
     if(getUnitField(targetUnit,17)>=minStrength
       && (score=calculateDamage(targetUnit,targetUnit,false))>bestScore){
      bestCell=cell;
      bestSlot=slot;
      bestScore=score;
     }
     applyModifier(unit,true,true);
    }
   }
   if(bestCell>-1){
    applyModifier(cardTypes[getIndex(bestCell,bestSlot)],false,true);
    boostSuccess=true;
    currentScore=bestScore;
    setUnitField(targetUnit,19,bestScore);
   }
  }
  return boostSuccess;
 }

 public static boolean isDominant(byte targetSide){
  boolean dominant=true;
  short base=(short)getUnitField(targetSide,19);
  short own=calculateDamage(targetSide,targetSide,true);
  // Ratios are 10-bit fixed point, where 1024 means 1.0. A base of 0 throws ArithmeticException.
  int ownRatio=(int)(((long)own<<10)/base);
  for(byte other=0;other<slotCount;other++){
   if(other==targetSide || getUnitField(other,1)==2) continue;
   short expected=(short)(1000*ownRatio>>10);
   short plain=calculateDamage(targetSide,other,false);
   short attack=calculateDamage(targetSide,other,true);
   int plainRatio=(int)(((long)plain<<10)/base);
   short margin=(short)(expected-(short)(int)(1000L*((int)(((long)attack<<10)/own)-plainRatio)/204L));
   if(!rollChance(margin)) dominant=false;
  }
  return dominant;
 }

 private static boolean balanceCombat(byte attackerId, byte defenderId){
  int low=-50;
  int step=0;
  int high=50;
  short attackerBase=scoreUnit(attackerId,false);
  short defenderBase=scoreUnit(defenderId,false);
  short maxGive=(short)(getUnitField(attackerId,17)+cellScores[attackerId]-getUnitField(attackerId,23));
  short maxTake=(short)(getUnitField(defenderId,17)+cellScores[defenderId]);
  // Search for a transfer that benefits both sides alike
  for(byte round=0;round<10;round++){
   // Each trial shift is undone in the same round, so cellScores return to their original values
   // before the next round; only the final step is left applied.
   cellScores[defenderId]+=step;
   cellScores[attackerId]-=step;
   int gainA=scoreUnit(attackerId,true)-attackerBase;
   int gainD=scoreUnit(defenderId,true)-defenderBase;
   cellScores[defenderId]-=step;
   cellScores[attackerId]+=step;
   int balance=0;
   // The guard prevents division by zero when neither side changes.
   if(gainA!=0 || gainD!=0){
    int absA=gainA<0 ? -gainA : gainA;
    int absD=gainD<0 ? -gainD : gainD;
    // Balance ranges from -2048 to 2048, and 102 is about 5% of 2048. For gainA=100 and gainD=120:
    // 20<<11=40960, divided by 220, gives 186, so the defender gains too much.
    balance=(gainD-gainA<<11)/(absA+absD);
   }
   if(balance>102){
    // The step stays within -maxTake and maxGive.
    if(step<=-maxTake){
     step=-maxTake;
     break;
    }
    cellScores[defenderId]+=low;
    cellScores[attackerId]-=low;
    int probeA=scoreUnit(attackerId,true)-attackerBase;
    int probeD=scoreUnit(defenderId,true)-defenderBase;
    cellScores[defenderId]-=low;
    cellScores[attackerId]+=low;
    high=step;
    int next;
    if(probeD>probeA){
     next=low;
     low+=low-step<<1;
    }else
     next=low+step>>1;
    step=next;
   }else{
    if(balance>=-102){
     if(step<=-maxTake) step=-maxTake;
     if(step>=maxGive) step=maxGive;
     break;
    }
    if(step>=maxGive){
     step=maxGive;
     break;
    }
    cellScores[defenderId]+=high;
    cellScores[attackerId]-=high;
    int probeA=scoreUnit(attackerId,true)-attackerBase;
    int probeD=scoreUnit(defenderId,true)-defenderBase;
    cellScores[defenderId]-=high;
    cellScores[attackerId]+=high;
    low=step;
    int next;
    if(probeD<probeA){
     next=high;
     high+=high-step<<1;
    }else
     next=high+step>>1;
    step=next;
   }
  }
  cellScores[defenderId]+=step;
  cellScores[attackerId]-=step;
  int gainA=scoreUnit(attackerId,true)-attackerBase;
  int gainD=scoreUnit(defenderId,true)-defenderBase;
  // A plan is committed only if both sides gain and the attacker still passes isDominant.
  if(gainA>50 && gainD>40 && isDominant(attackerId)){
   updateCellStates();
   return autoPlay;
  }
  return false;
 }

 private static void moveAllUnits(byte side, byte cell){
  byte count=(byte)countMatches(cardTypes[getIndex(cell,0)],(byte)1);
  for(byte slot=0;slot<count;slot++)
   moveCellIgnoringFlag(side,cell,slot,false);
 }

 private static void removeCell(byte cell){
  byte count=(byte)countMatches(cardTypes[getIndex(cell,0)],(byte)1);
  for(byte slot=0;slot<count;slot++)
   moveCellInDirection(cell,slot);
 }

 private static byte findBestTarget(byte side, byte enemySide){
  byte bestTile=-1;
  for(int pass=0;pass<2;pass++){
   short bestScore=0;
   byte offset=(byte)getTileValue(8);
   for(byte i=0;i<8;i++){
    // The scan starts at a varying cell and wraps, so ties fall to different cells.
    byte cell=(byte)((offset+i)%8);
    byte start=getIndex(cell,0);
    int count=countMatches(cardTypes[start],(byte)1);
    int empty=0;
    boolean locked=false;
    // Per-owner counts reset for each cell; countBuffer holds 4 entries, so owners must be 0 to 3.
    for(byte k=0;k<4;k++)
     countBuffer[k]=0;
    byte rival=-1;
    byte rivalCount=0;
    for(byte slot=0;slot<count;slot++){
     byte owner=(byte)getUnitValue(cardTypes[start+slot],2);
     if(owner<0)
      empty++;
     else{
      byte owned=++countBuffer[owner];
      byte cellState=getCell(grid[owner],start+slot);
      if(cellState!=2 && cellState!=3)
       locked=true;
      if(owner!=side && owned>rivalCount){
       rivalCount=owned;
       rival=owner;
      }
     }
    }
    byte mine=countBuffer[side];
    // With enemySide -1 any rival qualifies but must not outnumber the side. Pass 0 needs the side
    // and rival to fill the group; pass 1 needs them to fill every occupied slot.
    if(mine!=0 && mine!=count && !locked && rival>=0 && (enemySide<=-1 || rival==enemySide)
      && (enemySide>=0 || mine>=rivalCount) && (pass!=0 || mine+rivalCount>=count)
      && (pass!=1 || mine+rivalCount==count-empty)){
     // Score the group as if taken, then restore it
     moveAllUnits(side,cell);
     short score=scoreUnit(side,true);
     removeCell(cell);
     if(score>bestScore){
      bestScore=score;
      bestTile=cell;
     }
    }
   }
   if(bestScore>0){
    moveAllUnits(side,bestTile);
    return bestTile;
   }
  }
  return bestTile;
 }

 private static boolean planTurn(byte side){
  boolean commitResult=false;
  initGame();
  byte target;
  if((target=findBestTarget(side,(byte)-1))>-1){
   byte enemy=-1;
   byte start=getIndex(target,0);
   int rows=getUnitCount(target);
   for(int i=0;i<rows;i++){
    byte owner=(byte)getUnitValue(cardTypes[start+i],2);
    if(enemy<0 && owner!=side)
     enemy=owner;
   }
   findBestTarget(enemy,side);
   commitResult=balanceCombat(side,enemy);
  }
  if(!commitResult) initGame();
  // For a side whose row[0] is 1, a commit counts only while pauseTicks is 0.
  if(commitResult && boardRows[side][0]==1){
   if(pauseTicks!=0)
    return false;
   pauseTicks++;
   pauseTicks%=3;
  }
  return commitResult;
 }

 private static byte chooseAction(byte unitSlot, int anim1, int anim2, int anim3){
  byte[] chStorage=boardRows[unitSlot];
  byte shotType;
  // Actions are chosen only when the unit is not moving, flag 2 is set and no state is pending.
  if((shotType=advanceUnit(unitSlot,anim1))==15 && (chStorage[27]&2)!=0 && chStorage[5]==0){
   switch(chStorage[0]){
    case 0:
     shotType=performAction(unitSlot,anim1,anim2,anim3);
     break;
    case 1:
     shotType=13;
     // While the worker thread runs, or after it is started, 13 is returned.
     if(worker!=null)
      break;
     if(lastMove<0){
      BackgroundLoader.startTask(4,unitSlot);
      break;
     }
     if((chStorage[27]&0x20)!=0){
      // 7 from clampValue counts as 3, and flag 0x20 is cleared only for 3.
      if((shotType=(byte)clampValue(anim1,anim2,anim3))==7)
       shotType=3;
      if(shotType!=3)
       break;
      chStorage[27]&=~0x20;
     }else
      shotType=lastMove;
     lastMove=-1;
     break;
    default:
     break;
   }
  }
  return shotType;
 }

 private static void computeBlend(byte unit, boolean flag){
  byte[] row=boardRows[unit];
  byte from=row[3];
  byte to=row[4];
  cursorX3=0;
  cursorY=0;
  blendBonus=0;
  computeOffsets(from,unit);
  cursorX3=offsetX;
  cursorY=offsetY;
  if(from!=to){
   computeOffsets(to,unit);
   int progress;
   if((progress=readInt(row,13))>400)
    progress=400;
   // Interpolate between both positions
   cursorX3+=(offsetX-cursorX3)*progress/400;
   cursorY+=(offsetY-cursorY)*progress/400;
   if(flag){
    // The bonus peaks halfway and is 0 at both ends: progress 200 gives l=0 and a bonus of 24;
    // progress 0 gives l=512, l*l>>8=1024 and a bonus of 0.
    long l=(200-progress<<10)/400;
    blendBonus=(int)((1024L-(l*l>>8))*24L>>10);
   }
  }
 }

 private static byte advanceUnit(byte index, int elapsed){
  byte[] attrData=boardRows[index];
  int finished=15;
  writeInt(attrData,9,readInt(attrData,9)+elapsed);
  int progress;
  // Progress saturates at 400, which marks arrival.
  if((progress=readInt(attrData,13)+elapsed)>400)
   progress=400;
  writeInt(attrData,13,progress);
  byte pending=attrData[5];
  if(attrData[3]!=attrData[4] || pending!=0){
   boolean arrived=progress==400;
   finished=4;
   if(arrived){
    if(pending!=0)
     setCellState(index);
    else{
     attrData[3]=attrData[4];
     finished=5;
     // The mask 0x57 clears flag bits 0x08, 0x20 and 0x80 on arrival, which are set at
     // decideAction's planTurn, pickAction and planUnitMove branches, so those branches can run
     // again.
     attrData[27]&=0x57;
     lastMove=-1;
    }
   }
  }
  return (byte)finished;
 }

 private static byte performAction(byte arg0, int arg1, int arg2, int arg3){
  byte actionId;
  return actionId=(byte)clampValue(arg1,arg2,arg3);
 }

 public static byte decideAction(byte unit){
  byte[] row=boardRows[unit];
  byte result=15;
  String name=getString(308+getUnitField(unit,26));
  if(getUnitField(unit,17)<0){
   if(planMoves(unit)){
    messageArgs[0]=name;
    showMessage(formatText(121,messageArgs),10000,14286848,fontId,true);
   }else
    result=10;
  }else if(row[8]>0 && (row[27]&~0x7f)==0 && getUnitValue(row[3],1)==0){
   result=planUnitMove(unit,row[3],(short)-1);
   row[27]|=0xffffff80;
   if(result>-1)
    setUnitField(unit,19,calculateDamage(unit,unit,false));
  }else if(hasReserve(unit)){
   result=2;
   setUnitField(unit,19,calculateDamage(unit,unit,false));
   messageArgs[0]=name;
   showMessage(formatText(119,messageArgs),10000,14286848,fontId,true);
  }else if(tryBoost(unit)){
   result=2;
   setUnitField(unit,19,calculateDamage(unit,unit,false));
   messageArgs[0]=name;
   showMessage(formatText(120,messageArgs),10000,14286848,fontId,true);
  }else if((row[27]&8)==0){
   row[27]|=8;
   if(planTurn(unit))
    result=12;
  }else if((row[27]&1)!=0){
   result=3;
   if(row[1]==1)
    result=chooseUnitAction(unit);
   if(result==3){
    row[27]|=0x20;
    result=15;
   }
  }else
   result=7;
  // The name is dropped so the shared array keeps no reference to it.
  messageArgs[0]=null;
  return result;
 }

    private static void resetUnitState(byte unit) {
        byte[] row = boardRows[unit];
        writeInt(row, 9, 0);
        row[27] = -125;
        writeInt(row, 13, 0);
        row[5] = 0;
        row[8] = 0;
        setUnitField(unit, 2, 3);
        enterCell(unit);
        setScreen((byte) 1);
        // Only units whose field 0 is 1 get a new target, and only then is the selection cleared.
        if (row[0] == 1) {
            setUnitField(unit, 19, calculateDamage(unit, unit, false));
            lastMove = -1;
        }
    }

    private static void clearLevelFlags(byte cell) {
        byte[] row = boardRows[cell];
        row[27] = 4;
        row[5] = 0;
    }
    
    private static void drawLevelCell(byte cell, Graphics graphics) {
       	short x = cursorBounds[4];
		short y = cursorBounds[5];
		int dx = x - cameraPos[0];
		int dy = y - cameraPos[1];
		computeBlend(cell, true);
		// Sprites 56..63 are indexed by unit field 26, the row chosen in the level menu.
		int spriteId = 56 + getUnitField(cell, 26);
        Image image = loadCachedImage(spriteId, 0, 0);
		graphics.setColor(0);
		// A black 12x6 shadow under the sprite.
		graphics.fillRect(cursorX3 + dx - 6, cursorY + dy - 3, 12, 6);
		drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, cursorX3 + dx,
				cursorY + dy + (image.getHeight() >> 2) - (blendBonus * 7 / 10), 33);

		if (getUnitField(cell, 1) == 1) {
			Image image1 = getSprite(15, 0);
			graphics.drawImage(image1, cursorX3 + dx, cursorY + dy + (image1.getHeight() >> 2), 33);
		}
    }
    
    public static void showLevelMenu() {
        // The difficulty labels are built once and reused.
        if (labelStrings == null) {
			labelStrings = new String[] { getString(61), getString(62), getString(63), getString(64) };
		}

		levelIndex = 0;
		modeFlag = 0;
		selectedCol = 0;
		selectedRow = 0;

		short[] coords = spriteCoords;
		coords[0] = (short) (1 + 2);
		coords[1] = (short) (1 + 2);
		coords[2] = (short) (screenWidth - (1 + 2));
		coords[3] = (short) (screenHeight - (1 + 2));
		messageArgs[0] = Integer.toString(levelIndex + 1);

		String text = formatText(25, messageArgs);
		storeNamedRecord(mainMenuItems, text, fontActive, 0xA, -1, -1, coords, 0);
		// messageArgs is shared, so its slot is cleared after formatting.
		messageArgs[0] = null;

		advanceCursor(mainMenuItems);
    }
    
    private static void advanceRow(int step) {
		boolean reject;

		do {
			reject = false;
			// Adding 8 keeps the operand non-negative for step -1, so the row stays in 0..7. For
			// example, row 0 with step -1 gives 7, and row 7 with step +1 gives 0.
			selectedRow = (byte) ((selectedRow + 8 + step) % 8);

			byte index = 0;
			// A row is rejected if any already configured unit (index < levelIndex) uses it, and
			// row 4 is always rejected. slotCount is at most 4 in this class, so at most 4 of 8
			// rows are rejected and the loop terminates.
			while (index < levelIndex) {
				byte current = index;
				if (selectedRow == getUnitField(current, 26)) {
					reject = true;
				}
				index = (byte) (current + 1);
			}

			if (selectedRow == 4) {
				reject = true;
			}
		} while (reject);
	}
    
    /**
     * Returns 2 to stay in this screen, 0 when backing out of the first slot, and 1 once every
     * slot up to slotCount is configured. Horizontal input takes precedence over vertical, then
     * back, then confirm.
     */
    public static int handleKeys(int keys) {
		int result = 2;

		short[] coords;

		// Bit 0x400000 is treated as an extra confirm key.
		if ((keys & 0x400000) != 0) {
			keys |= keyMasks[4];
		}

		int horizontal = 0;
		if ((keys & keyMasks[2]) != 0) {
			horizontal = -1;
		} else if ((keys & keyMasks[3]) != 0) {
			horizontal = 1;
		}

		int vertical = 0;
		if ((keys & keyMasks[0]) != 0) {
			vertical = -1;
		} else if ((keys & keyMasks[1]) != 0) {
			vertical = 1;
		}

		if (horizontal != 0) {
			if (modeFlag == 1) {
				selectedCol = (byte) ((selectedCol + labelStrings.length + horizontal) % labelStrings.length);
			} else {
				advanceRow(horizontal);
			}
		} else if (vertical != 0) {
			// Toggles focus between the row chooser (0) and the difficulty column (1).
			modeFlag = (byte) (1 - modeFlag);
		} else if ((keys & 0x800000) != 0) {
			--levelIndex;
			if (levelIndex < 0) {
				result = 0;
			} else {
				coords = spriteCoords;
				coords[0] = (short) (1 + 2);
				coords[1] = (short) (1 + 2);
				coords[2] = (short) (screenWidth - (1 + 2));
				coords[3] = (short) (screenHeight - (1 + 2));
				messageArgs[0] = Integer.toString(levelIndex + 1);

				String text = formatText(25, messageArgs);
				storeNamedRecord(mainMenuItems, text, fontActive, 0xA, -1, -1, coords, 0);
				messageArgs[0] = null;

				advanceCursor(mainMenuItems);
				selectedRow = (byte) getUnitField(levelIndex, 26);
				selectedCol = 0;

				if (getUnitField(levelIndex, 0) == 1) {
					// Inverse of the power mapping when stepping back: 25 gives 1, 50 gives 2, and
					// 100 gives 4, which is capped to 3.
					selectedCol = (byte) (getUnitField(levelIndex, 21) / 25);
					if (selectedCol > 3) {
						selectedCol = 3;
					}
				}

				startTimer(200);
			}
		} else if ((keys & keyMasks[4]) != 0) {
			byte mode = 0;
			byte power = 1;

			if (selectedCol > 0) {
				mode = 1;
				// Shift binds looser than minus, so this is 25 << (selectedCol - 1): column 1
				// gives 25, 2 gives 50 and 3 gives 100. Column 0 stores mode 0 with power 1.
				power = (byte) (25 << selectedCol - 1);
			}

			initUnit(levelIndex, mode, power);
			setUnitField(levelIndex, 26, selectedRow);
			++levelIndex;

			if (levelIndex >= slotCount) {
				result = 1;
			} else {
				advanceRow(1);

				// The second slot starts on difficulty column 1 instead of 0.
				if (levelIndex == 1) {
					selectedCol = 1;
				}

				coords = spriteCoords;
				coords[0] = (short) (1 + 2);
				coords[1] = (short) (1 + 2);
				coords[2] = (short) (screenWidth - (1 + 2));
				coords[3] = (short) (screenHeight - (1 + 2));
				messageArgs[0] = Integer.toString(levelIndex + 1);
				String text = formatText(25, messageArgs);
				storeNamedRecord(mainMenuItems, text, fontActive, 0xA, -1, -1, coords, 0);
				messageArgs[0] = null;

				advanceCursor(mainMenuItems);
				startTimer(200);
			}
		}

		needsRedraw = true;
		return result;
	}
    
    public static void paintMenu(Graphics graphics) {
		GameFlow.drawBackground(graphics);
		drawFrame((byte[]) mainMenuItems[0], 18, graphics, 0xDA0000, 0, 0);
		paintList(mainMenuItems, graphics, 0, 0);

		int maxHeight = 0;
		// Uses the tallest of sprites 56..63 so the layout does not jump when selectedRow changes.
		for (int i = 0; i < 8; ++i) {
			Image image = getSprite(56 + i, 0);
			int height = image.getHeight();

			if (maxHeight < height) {
				maxHeight = height;
			}
		}

		int blockHeight = maxHeight + (lineHeight << 2);
		int frameTop = readShortAt((byte[]) mainMenuItems[0], 18, 3) + 3;
		// Centres the sprite-and-text block between the list frame and the bottom label area.
		int top = frameTop + ((screenHeight - (getFontHeight(bottomMargin) + 4) - frameTop - blockHeight >> 1)
				+ blockHeight - (lineHeight << 2));

		graphics.drawImage(getSprite(56 + selectedRow, 0), screenWidth >> 1, top, 33);
		int difficultySelectMargin = lineHeight / 3;

		drawLabel(fontId);
		drawString(getString(60), screenWidth >> 1, top + (lineHeight << 1), 17);

		// highlight arrows around the focused line
		if (modeFlag == 1) {
			graphics.setColor(0xFFE600);
			// Adding "00" pads the marker gap by two digit widths on each side of the label.
			int textW = getStringWidth(fontId, labelStrings[selectedCol]) + getStringWidth(fontId, "00");

			drawSkewedColumns(graphics, top + lineHeight * 3 + (lineHeight >> 1) - 1,
					top + lineHeight * 3 + (lineHeight >> 1), (screenWidth - textW >> 1) - difficultySelectMargin,
					top + lineHeight * 3 + (lineHeight >> 1) - difficultySelectMargin,
					top + lineHeight * 3 + (lineHeight >> 1) + difficultySelectMargin - 1,
					(screenWidth - textW >> 1) - 1);
			drawSkewedColumns(graphics, top + lineHeight * 3 + (lineHeight >> 1) - difficultySelectMargin,
					top + lineHeight * 3 + (lineHeight >> 1) + difficultySelectMargin - 1,
					screenWidth + textW >> 1, top + lineHeight * 3 + (lineHeight >> 1) - 1,
					top + lineHeight * 3 + (lineHeight >> 1),
					(screenWidth + textW >> 1) + difficultySelectMargin - 1);

			drawLabel(fontActive);
		}

		drawString(labelStrings[selectedCol], screenWidth >> 1, top + lineHeight * 3, 17);

		// Rows 0..7 take their names from string ids 308..315.
		String levelName = getString(308 + selectedRow);

		int font;

		if (modeFlag != 0) {
			font = fontId;
		} else {
			graphics.setColor(0xFFE600);
			int textW = getStringWidth(fontId, levelName) + getStringWidth(fontId, "00");

			drawSkewedColumns(graphics, top + (lineHeight >> 1) + (lineHeight >> 1) - 1,
					top + (lineHeight >> 1) + (lineHeight >> 1), (screenWidth - textW >> 1) - difficultySelectMargin,
					top + (lineHeight >> 1) + (lineHeight >> 1) - difficultySelectMargin,
					top + (lineHeight >> 1) + (lineHeight >> 1) + difficultySelectMargin - 1,
					(screenWidth - textW >> 1) - 1);
			drawSkewedColumns(graphics, top + (lineHeight >> 1) + (lineHeight >> 1) - difficultySelectMargin,
					top + (lineHeight >> 1) + (lineHeight >> 1) + difficultySelectMargin - 1,
					screenWidth + textW >> 1, top + (lineHeight >> 1) + (lineHeight >> 1) - 1,
					top + (lineHeight >> 1) + (lineHeight >> 1),
					(screenWidth + textW >> 1) + difficultySelectMargin - 1);

			font = fontActive;
		}

		drawLabel(font);
		drawString(levelName, screenWidth >> 1, top + (lineHeight >> 1), 17);
	}
    
    public static void showHelp() {
        slotCount = 4;
		short[] coords = spriteCoords;
		coords[0] = (short) (1 + 2);
		coords[1] = (short) (1 + 2);
		coords[2] = (short) (screenWidth - (1 + 2));
		coords[3] = (short) (screenHeight - (1 + 2));
		String text = getString(108);
		storeNamedRecord(helpItems, text, fontActive, 0xA, -1, -1, coords, 0);
		advanceCursor(helpItems);
    }
    
    public static int handleLevelKeys(int keys) {
		int result = 2;

		if ((keys & 0x400000) != 0) {
			keys |= keyMasks[4];
		}

		int horizontal = 0;
		if ((keys & keyMasks[2]) != 0) {
			horizontal = -1;
		} else if ((keys & keyMasks[3]) != 0) {
			horizontal = 1;
		}

		if (horizontal != 0) {
			// Cycles slotCount through 2, 3, 4. For example, 4 with +1 gives 2 + 6 % 3 = 2, and 2
			// with -1 gives 2 + 2 = 4.
			slotCount = (byte) (2 + (slotCount - 2 + 3 + horizontal) % 3);
		} else if ((keys & 0x800000) != 0) {
			result = 0;
		} else if ((keys & keyMasks[4]) != 0) {
			result = 1;
		}

		needsRedraw = true;
		return result;
	}
    
    public static void paintHelp(Graphics graphics) {
		GameFlow.drawBackground(graphics);
		drawFrame((byte[]) helpItems[0], 18, graphics, 0xDA0000, 0, 0);
		paintList(helpItems, graphics, 0, 0);
		drawLabel(fontActive);

		int textW = getStringWidth(fontActive, "00");

		drawString(new StringBuffer().append("").append(slotCount).toString(), screenWidth >> 1,
				(screenHeight >> 1) + lineHeight, 17);
		graphics.setColor(0xFFE600);

		int difficultySelectMargin = lineHeight / 3;

		drawSkewedColumns(graphics, (screenHeight >> 1) + lineHeight + (lineHeight >> 1) - 1,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1),
				(screenWidth - textW >> 1) - difficultySelectMargin,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1) - difficultySelectMargin,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1) + difficultySelectMargin - 1,
				(screenWidth - textW >> 1) - 1);
		drawSkewedColumns(graphics, (screenHeight >> 1) + lineHeight + (lineHeight >> 1) - difficultySelectMargin,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1) + difficultySelectMargin - 1,
				screenWidth + textW >> 1, (screenHeight >> 1) + lineHeight + (lineHeight >> 1) - 1,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1),
				(screenWidth + textW >> 1) + difficultySelectMargin - 1);
	}
    
    private static void moveCursor(int x, int y) {
		leftStat = x;
		maxValue = y;

		// the digit count covers the larger magnitude of both bounds
		if (y < -x) {
			y = -x;
		}

		decimalPos = 0;
		// One position more than the digit count of the larger bound. decimalPos wraps within this
		// count.
		colorStyle = (byte) (countDigits(y) + 1);
		// animStep is preset to 1 so that selectCell(0) sees a change and always rebuilds
		// valueText for the new bounds.
		animStep = 1;
		selectCell(0);
		// Room for two arrow heads of (lineHeight >> 2 << 1) pixels each, plus text and gaps. For
		// example, lineHeight 14 gives 14 + 12 + 4 = 30.
		overlayHeight = lineHeight + (lineHeight >> 2 << 1 << 1) + 4;
		cursorX = 0;
	}
    
    private static void selectCell(int value) {
		// Clamps to [leftStat, maxValue]. The text shows the absolute value, while animStep keeps
		// the sign.
		if (animStep != value) {
			if (value > maxValue) {
				value = maxValue;
			}

			if (value < leftStat) {
				value = leftStat;
			}

			animStep = value;
			if (value < 0) {
				value = -value;
			}

			valueText = formatFixed(value, true, colorStyle);
			valueWidth = getStringWidth(fontActive, valueText);
		}
	}
    
    /**
     * Returns -1 when no direction key is held, otherwise 0. Left moves the edited digit up one
     * decade and up adds 10^decimalPos. For example, decimalPos 2 with down subtracts 100. cursorX
     * accumulates elapsed time for the blink.
     */
    private static byte stepValue(int elapsed, int keys) {
		cursorX += elapsed;
		byte result = 0;
		int dx = 0;
		int dy = 0;

		if ((keys & keyMasks[0]) != 0) {
			dy = 1;
		} else if ((keys & keyMasks[1]) != 0) {
			dy = -1;
		}

		if ((keys & keyMasks[2]) != 0) {
			dx = 1;
		} else if ((keys & keyMasks[3]) != 0) {
			dx = -1;
		}

		if (dx != 0) {
			decimalPos = (byte) ((decimalPos + colorStyle + dx) % colorStyle);
		} else if (dy != 0) {
			int p = 1;

			for (int i2 = decimalPos; i2 > 0; --i2) {
				p *= 10;
			}

			if (dy < 0) {
				p = -p;
			}

			selectCell(animStep + p);
		} else {
			result = -1;
		}

		return result;
	}
    
    private static void drawValueSelector(Graphics graphics, int ax, int ay) {
		// Character index of the edited digit, counted after the prefix from string 299.
		int textW = colorStyle - decimalPos - 1;
		textW += getString(299).length();

		int textW1 = getSubstringWidth(fontActive, valueText, 0, textW);
		// Averaging the widths up to and including that character gives the digit's horizontal
		// centre.
		textW1 += getSubstringWidth(fontActive, valueText, 0, textW + 1);
		textW1 >>= 1;

		int h = lineHeight >> 2 << 1;
		// Evaluates to 0 or 2, so the arrows shift by 2 pixels each time bit 128 of cursorX flips.
		int blink = (cursorX & 128) >> 6;

		graphics.setColor(0xFFFFFF);
		drawSkewedRows(graphics, ax + textW1 - 1, ax + textW1, ay + blink, ax + textW1 - (h >> 1),
				ax + textW1 + (h >> 1) - 1, ay + blink + h - 1);
		drawSkewedRows(graphics, ax + textW1 - (h >> 1), ax + textW1 + (h >> 1) - 1, ay + h + lineHeight + 2 + 2 - blink,
				ax + textW1 - 1, ax + textW1, ay + h + lineHeight + h - 1 + 2 + 2 - blink);

		drawLabel(fontActive);
		drawString(valueText, ax, ay + h + 2, 20);
	}
    
    /**
     * These four shorts are unpacked into spriteCoords as the bounds of every dialog.
     */
    public static void setPaletteRgb(int r, int g, int b, int a) {
		writeShortAt(paletteRgb, 0, 0, (short) r);
		writeShortAt(paletteRgb, 0, 1, (short) g);
		writeShortAt(paletteRgb, 0, 2, (short) b);
		writeShortAt(paletteRgb, 0, 3, (short) a);
	}
    
    private static void showDialogItem(String text) {
		unpackShorts(spriteCoords, 0, paletteRgb, 0);
		storeNamedRecord(dialogItems, text, fontActive, 0xA, -1, -1, spriteCoords, 0);
		advanceCursor(dialogItems);
	}
    
    public static void showTitledPanel(String title, String text, int x, int y, int flags) {
		showDialogItem(title);

		byte[] frame = (byte[]) dialogItems[0];

		unpackShorts(spriteCoords, 0, paletteRgb, 0);

		short spacing;
		// When the title frame has height (short 3 differs from short 1), the panel starts 3
		// pixels below it. paintDialog uses the same test.
		if ((spacing = readShortAt(frame, 18, 3)) != readShortAt(frame, 18, 1)) {
			writeShortArray(spriteCoords, 0, 1, 3 + spacing);
		}

		storeNamedRecord(panelItems, text, fontId, flags, x, y, spriteCoords, 0);
	}
    
    public static void showPrompt(String name, boolean flags, int i) {
        showPromptOffset(name, flags, i, 0);
    }
    
    public static void showPromptOffset(String name, boolean flags, int i, int offset) {
		showDialogItem(name);

		byte[] frame = (byte[]) dialogItems[0];

		unpackShorts(spriteCoords, 0, paletteRgb, 0);

		short spacing;
		if ((spacing = readShortAt(frame, 18, 3)) != readShortAt(frame, 18, 1)) {
			writeShortArray(spriteCoords, 0, 1, 3 + spacing);
		}

		setupRecordWithFlag(panelItems, flags, fontId, fontActive, fontHighlight, 0xA, i, spriteCoords, 0,
				offset);
	}
    
    public static void showLabelAt(String labelToContinue, int i1, int i2) {
		appendRecord(panelItems, labelToContinue, i1, i2);
	}
    
    public static void showLabelWithId(int id, String labelToContinue, int x, int y) {
		writeRecordString(panelItems, id, labelToContinue, x, y);
	}
    
    public static int queryPanel(int i1, int keys, int i2) {
		// i1 and i2 are ignored.
		return handleKeyAction(panelItems, keys);
	}
    
    public static void paintDialog(Graphics graphics) {
        byte[] frame = (byte[]) dialogItems[0];

		if (readShortAt(frame, 18, 3) != readShortAt(frame, 18, 1)) {
			drawFrame(frame, 18, graphics, 0xDA0000, 0, 0);
			paintList(dialogItems, graphics, 0, 0);
		}

		paintList(panelItems, graphics, 0, 0);
	}
    
    public static byte getCellKind(byte c) {
        switch (c) {
            case 0:
            case 10:
            case 20:
            case 30: {
				return 6;
			}

            case 5:
            case 15:
            case 25:
            case 35: {
				return 2;
			}

            case 12:
            case 28: {
				return 4;
			}

            case 2:
            case 17:
            case 33: {
				return 1;
			}

            case 4:
            case 38: {
				return 3;
			}

            case 7:
            case 22:
            case 36: {
				return 0;
			}

            default: {
                // Valid cells are 0..39. Out-of-range values give -1, and any other value in range
                // gives kind 5.
                if (c < 0 || c > 39) {
                    return -1;
                }

				return 5;
			}
        }
    }
    
    private static boolean isPlayable(byte c) {
        return countMatches(c, (byte) 0) == 1;
    }
    
    private static boolean isCapturable(byte c) {
        return countMatches(c, (byte) 3) == 1;
    }
    
    // mode 0: all cells of the group share column 2 of cellTable2; mode 1: fill initialOrder and
    // return the group size; mode 2: group id; mode 3: whether any cell of the group has a positive value
    private static int countMatches(byte c, byte i) {
		int s1 = -1;
		int s2 = -1;
		int s3 = -1;
		int s4 = -1;
		int groupId = -1;
		int size = 0;

		switch (c) {
			case 1:
			case 3: {
				s1 = 3;
				s2 = 1;
				groupId = 0;
				size = 2;
				break;
			}

			case 5:
			case 15:
			case 25:
			case 35: {
				s1 = 35;
				s2 = 25;
				s3 = 15;
				s4 = 5;
				groupId = 8;
				size = 4;
				break;
			}

			case 6:
			case 8:
			case 9: {
				s1 = 9;
				s2 = 8;
				s3 = 6;
				groupId = 1;
				size = 3;
				break;
			}

			case 11:
			case 13:
			case 14: {
				s1 = 14;
				s2 = 13;
				s3 = 11;
				groupId = 2;
				size = 3;
				break;
			}

			case 12:
			case 28: {
				s1 = 28;
				s2 = 12;
				groupId = 9;
				size = 2;
				break;
			}

			case 16:
			case 18:
			case 19: {
				s1 = 19;
				s2 = 18;
				s3 = 16;
				groupId = 3;
				size = 3;
				break;
			}

			case 21:
			case 23:
			case 24: {
				s1 = 24;
				s2 = 23;
				s3 = 21;
				groupId = 4;
				size = 3;
				break;
			}

			case 26:
			case 27:
			case 29: {
				s1 = 29;
				s2 = 27;
				s3 = 26;
				groupId = 5;
				size = 3;
				break;
			}

			case 31:
			case 32:
			case 34: {
				s1 = 34;
				s2 = 32;
				s3 = 31;
				groupId = 6;
				size = 3;
				break;
			}

			case 37:
			case 39: {
				s1 = 39;
				s2 = 37;
				groupId = 7;
				size = 2;
				break;
			}

			default: {
				break;
			}
		}

		int result = 0;

		switch (i) {
			case 0: {
				byte owner = cellTable2[s1][2];
				boolean match = owner > -1;

				if (match) {
					match &= owner == cellTable2[s2][2];
				}

				// Two-member groups leave s3 at -1 and skip this comparison.
				if (s3 > -1) {
					match &= owner == cellTable2[s3][2];
				}

				if (s4 > -1) {
					match &= owner == cellTable2[s4][2];
				}

				if (match) {
					result = 1;
				}
				break;
			}

			// Unused slots of initialOrder receive -1, so callers must read only the first `size`
			// entries.
			case 1: {
				initialOrder[0] = (byte) s1;
				initialOrder[1] = (byte) s2;
				initialOrder[2] = (byte) s3;
				initialOrder[3] = (byte) s4;
				result = size;
				break;
			}

			case 2: {
				result = groupId;
				break;
			}

			// Only groups whose lead cell has kind 5 are checked. The corner group (kind 2) and
			// the 12/28 pair (kind 4) always give 0 here.
			case 3: {
				result = 0;
				if (getCellKind((byte) s1) == 5) {
					moveBuffer[0] = (byte) s1;
					moveBuffer[1] = (byte) s2;
					moveBuffer[2] = (byte) s3;
					moveBuffer[3] = (byte) s4;

					for (int idx = 0; idx < size; ++idx) {
						int capacity = getUnitValue(moveBuffer[idx], 5);
						// While the worker thread exists, boardCells takes precedence over the
						// unit value as the capacity source.
						if (worker != null) {
							capacity = boardCells[moveBuffer[idx]];
						}

						if (capacity > 0) {
							result = 1;
						}
					}
				}
				break;
			}

			default: {
				break;
			}
		}

		return result;
	}
    
    private static int countCornerMatches(byte c) {
        // Counts how many of corner cells 5, 15, 25 and 35 are owned by c.
        int step = 0;

		if (cellTable2[5][2] == c) {
			++step;
		}

		if (cellTable2[15][2] == c) {
			++step;
		}

		if (cellTable2[25][2] == c) {
			++step;
		}

		if (cellTable2[35][2] == c) {
			++step;
		}

		return step;
	}
    
    private static int countEdgeMatches(byte c) {
		int step = 0;

		if (cellTable2[12][2] == c) {
			++step;
		}

		if (cellTable2[28][2] == c) {
			++step;
		}

		return step;
	}
    
    private static byte roundToTier(byte region) {
        // Returns the corner cell strictly after region, wrapping to 5. For example, 14 gives 15,
        // 15 gives 25, and 35 or anything below 5 gives 5.
        if (region >= 5 && region < 35) {
            if (region < 15) {
                return 15;
            } else {
                if (region < 25) return 25;
                else return 35;
            }
        } else {
            return 5;
        }
    }
    
    private static byte getRowBand(byte region) {
        // Returns the opposite edge cell: 12..27 give 28, and everything else gives 12.
        return (region >= 12 && region < 28) ? (byte) 28 : (byte) 12;
    }

  private static byte[] packSlotHeader(byte[] bytes, int level, int cost) {
    // Type 0 record. calcUnitCost returns 0 for this type.
    bytes[0] = (byte) 0;
    accessUnitField2(bytes, 3, level, true);
    accessUnitField2(bytes, 1, cost, true);
    return bytes;
  }

  private static byte[] packSlotLevels(
      byte[] bytes,
      int lvl1,
      int lvl2,
      int lvl3,
      int lvl4,
      int lvl5,
      int lvl6,
      int lvl7) {
    // Type 1 record. lvl2 goes to the single-byte field at 6, so it must fit in a byte. The array
    // needs at least 17 bytes.
    bytes[0] = (byte) 1;
    accessUnitField2(bytes, 3, lvl1, true);
    accessUnitField2(bytes, 6, lvl2, true);
    accessUnitField2(bytes, 7, lvl3, true);
    accessUnitField2(bytes, 9, lvl4, true);
    accessUnitField2(bytes, 11, lvl5, true);
    accessUnitField2(bytes, 13, lvl6, true);
    accessUnitField2(bytes, 15, lvl7, true);
    return bytes;
  }

  public static void updateUnits() {
    for (byte i = 0; i < 40; i++) {
      // The link is cleared before changeLevel runs, so the level reset below only adjusts lastRow
      // and lastCol and adds no score. There must be at least 40 records in cellTable2.
      setUnitValue(i, 2, -1);
      if (getUnitValue(i, 1) != 3) {
        assignCell(i, (byte) -1);
      }
      if (getUnitValue(i, 0) == 1) {
        changeLevel(i, 0, 0);
      }
    }
  }

  private static void changeLevel(byte unit, int newLevel, int newCost) {
    byte[] cellData = cellTable2[unit];
    byte oldLevel = cellData[5];
    // For example, countMatches returning 4 gives (2 + 1) * 50 = 150, and each step of difference
    // below moves the linked score by 75.
    int reward = ((countMatches(unit, (byte) 2) >> 1) + 1) * 50;
    if (newCost < 0) {
      newCost = oldLevel;
    }
    if (oldLevel != newLevel) {
      cellData[5] = (byte) newLevel;
      int i4 = optionValues[1][indexMap[1]];
      if (newLevel == i4) {
        lastRow += oldLevel;
        lastCol--;
      } else if (oldLevel == i4) {
        lastRow -= newLevel;
        lastCol++;
      } else {
        lastRow -= newLevel - oldLevel;
      }
      byte link = (byte) getUnitValue(unit, 2);
      if (link > -1) {
        // Differences in the upward direction are counted twice, so raising a cost weighs double
        // compared with lowering it.
        int costDiff = oldLevel - newCost;
        addUnitScore(link, (short) (costDiff * (reward >> 1)));
        if (costDiff > 0) {
          addUnitScore(link, (short) (costDiff * (reward >> 1)));
        }
        int levelDiff = newLevel - newCost;
        addUnitScore(link, (short) -(levelDiff * (reward >> 1)));
        if (levelDiff > 0) {
          addUnitScore(link, (short) -(levelDiff * (reward >> 1)));
        }
      }
    }
  }

  public static int getUnitValue(byte unit, int index) {
    return accessUnitField2(cellTable2[unit], index, -1, false);
  }

  private static void setUnitValue(byte unit, int index, int value) {
    accessUnitField2(cellTable2[unit], index, value, true);
  }

  // Fields at these offsets are stored as two-byte shorts, the rest as single bytes.
  private static int accessUnitField2(byte[] bs, int index, int value, boolean write) {
    int current = bs[index];
    if (write) {
      current = value;
      bs[index] = (byte) value;
    }
    switch (index) {
      case 3:
      case 7:
      case 9:
      case 11:
      case 13:
      case 15:
        current = write ? writeShort(bs, index, (short) value) : readShort(bs, index);
        break;
          default:
        break;
    }
    return current;
  }

  private static void linkUnit(byte unit, byte link, short value) {
    byte[] unitData = cellTable2[unit];
    unitData[1] = 1;
    unitData[2] = link;
    // A negative value means "charge the unit's own stored value".
    if (value < 0) {
      value = (short) getUnitValue(unit, 3);
    }
    addUnitScore(link, (short) -value);
  }

  public static void assignCell(byte index, byte value) {
    byte[] cell = cellTable2[index];
    // State 3 is locked and ignores reassignment. A negative value drops the unit back to state 0,
    // and a non-negative one promotes state 0 to 1 but leaves state 2 as it is.
    if (cell[1] != 3) {
      cell[2] = value;
      if (value < 0) {
        cell[1] = 0;
      } else if (cell[1] == 0) {
        cell[1] = 1;
      }
    }
  }

  private static void applyModifier(byte unit, boolean up, boolean bonus) {
    byte[] unitData = cellTable2[unit];
    // Half the stored value, plus a tenth when bonus is set: 300 gives 150, or 165 with the bonus.
    // Only the 1 to 2 and 2 to 1 transitions move the score.
    short delta = (short) (getUnitValue(unit, 3) >> 1);
    if (bonus) {
      delta += delta / 10;
    }
    byte state = unitData[1];
    if (up && state == 1) {
      unitData[1] = 2;
    } else if (!up && state == 2) {
      unitData[1] = 1;
      delta = (short) -delta;
    } else {
      delta = 0;
    }
    byte value = (byte) getUnitValue(unit, 2);
    if (value > -1) {
      addUnitScore(value, delta);
    }
  }

  private static int calcUnitCost(byte unit, int level) {
    byte[] cellData = cellTable2[unit];
    if (cellData[0] == 0) {
      return 0;
    }
    byte state = cellData[1];
    // A negative level means "use the stored level", and units in state 0 or 2 then cost nothing.
    if (level < 0) {
      if (state == 2 || state == 0) {
        return 0;
      }
      level = cellData[5];
    }
    int offset = 6;
    if (level > 0) {
      // A level equal to the current option value is costed as level 5.
      if (level == optionValues[1][indexMap[1]]) {
        level = 5;
      }
      // Level 1 maps to offset 7, level 2 to 9, up to level 5 at 15. The shift binds looser than
      // the subtraction, so this is (level - 1) * 2.
      offset = 7 + (level - 1 << 1);
    }
    int cost = getUnitValue(unit, offset);
    // Level 0 reads the single-byte field at 6 and doubles it for playable units.
    if (level == 0 && isPlayable(unit)) {
      cost <<= 1;
    }
    return cost;
  }

  private static void buildInfoPanel(byte slot) {
    elapsedTicks = 0;
    if (hudSprites == null) {
      hudSprites = newItemArray(34, 1);
      // cellPadding must be non-zero. For example, cellPadding 10 gives 26 + 4 * 13 = 78 entries.
      panelBottom = newItemArray(26 + 4 * (126 / cellPadding + 1), 1);
    }
    spriteCoords[1] = 0;
    spriteCoords[0] = 0;
    spriteCoords[2] = 110;
    spriteCoords[3] = (short) (2 * cellPadding);
    int type = countMatches(slot, (byte) 2);
    int infoColor = highlightColor;
    // Types 8 and above, and types whose bit is set in colorTable[24], keep the highlight color.
    if (type < 8 && (colorTable[24] & 1 << type) == 0) {
      infoColor = defaultColor;
    }
    String text, text2;
    int b, d;
    text = getString(356 + slot);
    // Only the text before the first comma is shown as the title.
    if ((b = text.indexOf(44)) > -1) {
      text = text.substring(0, b);
    }
    storeNamedRecord(hudSprites, text, infoColor, 10, -1, -1, spriteCoords, 0);
    if (type > 7) {
      advanceCursor(hudSprites);
    }
    spriteCoords[3] = (short) (115 - (18 + readShortAt((byte[]) (byte[]) hudSprites[0], 18, 3)));
    String underline = "";
    switch (type) {
      case 9:
        underline += getString(319) + "\n\n";
        underline += getString(320) + "\n\n";
        underline += getString(27) + " " + formatScaled(getUnitValue(slot, 3) >> 1, true);
        break;
      case 8:
        for (b = 0; b < 4; b++) {
          int id;
          if (b > 0) {
            messageArgs[0] = Integer.toString(b + 1);
            id = b == 1 ? 354 : 355;
          } else {
            id = 0x1a;
          }
          // Shows 25, 50, 100 and 200, with only the first scaled.
          underline += formatText(id, messageArgs) + " " + formatScaled(25 << b, b == 0) + "\n";
          messageArgs[0] = null;
        }
        underline += "\n" + getString(27) + " " + formatScaled(getUnitValue(slot, 3) >> 1, true);
        break;
          default:
        for (b = 0; b <= 5; b++) {
          int id2 = -1;
          String label = null;
          // Maps row b to the same cost offsets calcUnitCost uses: b = 0 to 6, 1 to 7, 2 to 9, up
          // to 5 to 15.
          if ((d = b << 1) > 0) {
            d--;
          }
          if (b == 0) {
            label = getString(0x1a).substring(0).toUpperCase();
          } else {
            id2 = b == 1 ? 0x1f : b == 5 ? 0x21 : 0x20;
            if (id2 == 32) {
              messageArgs[0] = Integer.toString(b);
            }
          }
          text2 = formatScaled(getUnitValue(slot, 6 + d), b < 2 || b == 5);
          text2 += "\n";
          if (label == null) {
            label = formatText(id2, messageArgs);
          }
          underline += label + " " + text2;
          // Arguments are cleared after each use so a stale value cannot fill a later message.
          messageArgs[1] = null;
          messageArgs[0] = null;
        }
        underline += getString(0x1b) + " " + formatScaled(getUnitValue(slot, 3) >> 1, true) + "\n";
        // For example, slot 23 gives (2 + 1) * 50 = 150.
        messageArgs[0] = formatScaled((slot / 10 + 1) * 50, true) + "";
        underline += formatText(0x1c, messageArgs) + "\n";
        underline += formatText(0x141, messageArgs);
        messageArgs[0] = null;
        underline += "\n\n" + getString(29);
    }
    storeNamedRecord(panelBottom, underline, highlightColor, 10, 1, 2, spriteCoords, 0);
  }

  private static void clearPanelText() {
    String[] s1 = (String[]) (String[]) panelBottom[1];
    String[] s2 = (String[]) (String[]) hudSprites[1];
    s2[0] = null;
    s1[0] = null;
  }

  private static int tickTimer(int elapsed, int keys, int extra) {
    elapsedTicks += elapsed;
    // Every 2000 ticks the title row scrolls on, wrapping at its end.
    if (elapsedTicks / 2000 != (elapsedTicks - elapsed) / 2000) {
      if (getFieldValue(hudSprites, 14) == getFieldValue(hudSprites, 16)) {
        setFieldValue(hudSprites, 14, 0);
        measureRecordText(hudSprites);
      } else {
        handleKeyAction(hudSprites, keyMasks[1]);
      }
    }
    return handleKeyAction(panelBottom, keys);
  }

  private static void drawUnitPanel(byte slot, Graphics graphics) {
    int type = countMatches(slot, (byte) 2);
    graphics.setColor(0x5096);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(0xFFFFFF);
    int x = (screenWidth - 126) >> 1;
    int y = screenHeight - 115 - lineHeight;
    graphics.fillRect(x, y, 126, 115);
    graphics.setColor(0);
    graphics.drawRect(x + 4, y + 4, 117, 106);
    // Must match the bar height buildInfoPanel reserves with spriteCoords[3].
    int barHeight = 2 * cellPadding;
    if (type > 7) {
      byte[] layout = (byte[]) (byte[]) hudSprites[0];
      barHeight = readShortAt(layout, 18, 3) - readShortAt(layout, 18, 1);
      graphics.drawLine(x + 4 + 4, y + 8 - 2, x + 126 - 4 - 4 - 1, y + 8 - 2);
      graphics.drawLine(x + 4 + 4, y + 8 - 2 + 4 + barHeight - 1, x + 126 - 4 - 4 - 1, y + 8 - 2 + 4 + barHeight - 1);
    } else {
      graphics.drawRect(x + 4 + 2, y + 4 + 2, 113, 4 + barHeight - 1);
      graphics.setColor(colorTable[type]);
      graphics.fillRect(x + 4 + 2 + 1, y + 4 + 2 + 1, 112, 4 + barHeight - 2);
    }
    // The flag is only set while the title list paints.
    drawingOverlay = true;
    paintList(hudSprites, graphics, x + 4 + 4, y + 8);
    drawingOverlay = false;
    paintList(panelBottom, graphics, x + 4 + 4, y + 8 + 4 + barHeight);
    drawLabel(fontId);
    messageArgs[0] = formatScaled(getUnitValue(slot, 3), true);
    drawString(formatText(0x1e, messageArgs), screenWidth >> 1, y + 115, 17);
    messageArgs[0] = null;
  }

  private static int mapKeyCode(int keyCode) {
    int result = -1;
    // Soft keys are matched with either sign, because devices report them as positive or negative
    // codes.
    if (keyCode == keyLeft || keyCode == -keyLeft) {
      return 0x400000;
    }
    if (keyCode == keyRight || keyCode == -keyRight) {
      return 0x800000;
    }
    if (keyCode == rowCount) {
      return 0x200000;
    }
    // Other negative codes are turned into game actions. Anything outside keyMap yields -1.
    if (keyCode < 0) {
      keyCode = instance.getGameAction(keyCode);
    }
    if (keyCode > -1 && keyCode < keyMap.length) {
      result = keyMap[keyCode];
    }
    return result;
  }

  // Reduces a key bit set to a single key; later masks in the list take precedence.
  private static int computeMoveCost(int keys) {
    int mask = 0;
    {
      mask = keyMasks[0];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[1];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[2];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[3];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[4];
      if ((keys & mask) != 0) {
        keys = mask;

      }
    }
    return keys;
  }

  public static void startTimer(int delay) {
    synchronized (lock2) {
      deadline = GameMIDletMono2.currentTime + delay;
      lastKeys = 0;
      gapY = 0;
    }
  }

  private static void pressKey(int key) {
    // Keys are ignored until the deadline set by startTimer has passed.
    if (deadline > GameMIDletMono2.currentTime) {
      return;
    }
    if (key > 0) {
      int mask = computeMoveCost(key);
      synchronized (lock2) {
        if (deadline > GameMIDletMono2.currentTime) {
          return;
        }
        // gapY accumulates presses under the lock until latchKeys drains it into lastKeys, while
        // gapX holds only the latest key.
        gapY |= mask;
      }
      gapX = mask;
      GameFlow.startGameOnce();
    }
  }

  private static void applyPenalty(int key) {
    if (key > 0) {
      synchronized (lock2) {
        gapX = 0;
      }
      return;
    }
  }

  public static void latchKeys() {
    synchronized (lock2) {
      lastKeys = gapY;
      gapY = 0;
    }
  }

  private static int readInt(byte[] bytes, int offset) {
    // Big-endian. The masks stop sign extension of the lower bytes from spilling into higher ones.
    return bytes[offset] << 24 & 0xFF000000 | bytes[offset + 1] << 16 & 0xFF0000
         | bytes[offset + 2] << 8 & 0xFF00 | bytes[offset + 3] & 0xFF;
  }

  private static short readShort(byte[] bytes, int offset) {
    return (short) (bytes[offset] << 8 & 0xFF00 | bytes[offset + 1] & 0xFF);
  }

  private static int writeInt(byte[] bytes, int offset, int value) {
    bytes[offset] = (byte) (value >> 24 & 0xFF);
    bytes[offset + 1] = (byte) (value >> 16 & 0xFF);
    bytes[offset + 2] = (byte) (value >> 8 & 0xFF);
    bytes[offset + 3] = (byte) (value & 0xFF);
    return value;
  }

  private static short writeShort(byte[] bytes, int offset, short value) {
    bytes[offset] = (byte) (value >> 8 & 0xFF);
    bytes[offset + 1] = (byte) (value & 0xFF);
    return value;
  }

  public static void initMenu() {
    short[] menuBounds = spriteCoords;
    menuBounds[1] = 3;
    menuBounds[0] = 3;
    menuBounds[2] = (short) (screenWidth - 3);
    menuBounds[3] = (short) (screenHeight - 3);
    storeNamedRecord(titleBox, getString(97), fontActive, 10, -1, -1, menuBounds, 0);
    advanceCursor(titleBox);
    int titleHeight = 3 + readShortAt((byte[]) (byte[]) titleBox[0], 18, 3);
    menuBounds[1] = (short) titleHeight;
    menuBounds[3] = (short) (screenHeight - 3 - (getFontHeight(bottomMargin) + 4));
    // Each row here must be at least as long as the matching optionValues row, because indexMap
    // wraps by optionValues length and labels are looked up with the same index.
    labels = new String[][] {{getString(9), getString(10)},
     {"5", "4"},
     {getString(98), getString(99), formatScaled(250, true), formatScaled(500, true), formatScaled(750, true)},
     {formatScaled(1500, true), formatScaled(2000, true), formatScaled(500, true), formatScaled(1000, true)},
     {formatScaled(200, true), formatScaled(400, true), getString(98), formatScaled(100, true)},
     {"0", "2", "4"},
     {getString(10), getString(9)},
     {getString(9), getString(10)},
     };
    int menuPadding = lineHeight / 3;
    menuBounds[0] = (short) (3 + menuPadding);
    menuBounds[2] = (short) (screenWidth - 3 - menuPadding);
    setupRecord(menuBox, true, fontId, fontActive, -1, 10, 0, menuBounds, 0);
    String optionLabel = labels[0][indexMap[0]];
    appendRecord(menuBox, getString(100), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[1][indexMap[1]];
    appendRecord(menuBox, getString(101), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[2][indexMap[2]];
    appendRecord(menuBox, getString(102), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[3][indexMap[3]];
    appendRecord(menuBox, getString(103), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[4][indexMap[4]];
    appendRecord(menuBox, getString(104), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[5][indexMap[5]];
    appendRecord(menuBox, getString(105), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[6][indexMap[6]];
    appendRecord(menuBox, getString(106), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[7][indexMap[7]];
    appendRecord(menuBox, getString(107), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
  }

  public static void pauseGame() {
    for (int i = 0; i < 8; i++) {
      writeRecordString(menuBox, (i << 1) + 1, labels[i][indexMap[i]], 1, 4);
    }
  }

  public static void resetMenu() {
    for (int i = 0; i < indexMap.length; i++) {
      indexMap[i] = 0;
    }
    pauseGame();
  }

  public static void layoutMenu() {
    setFieldValue(menuBox, 27, 0);
    adjustScroll(menuBox, -1);
    adjustScroll(menuBox, 1);
  }

  public static int handleInput(int key, int flags, int extra) {
    // Returns 0 for the 0x800000 key, 1 for the key in keyMasks[4] (or 0x400000, which is folded
    // into it), and 2 otherwise.
    int result = 2;
    int event = flags;
    if ((event & 0x400000) != 0) {
      event |= keyMasks[4];
    }
    int delta = 0;
    if ((event & keyMasks[2]) != 0) {
      delta = -1;
    } else if ((event & keyMasks[3]) != 0) {
      delta = 1;
    }
    if (menuMode == 0 && delta != 0) {
      needsRedraw = true;
      // The menu holds a name record and a value record per option, so the cursor index halved is
      // the option and (i << 1) + 1 is its value record.
      int i = getFieldValue(menuBox, 27) >> 1;
      int b0 = optionValues[i].length;
      // Adding the length before the modulo keeps the index non-negative: with 3 options at index
      // 0, stepping -1 gives (0 + 3 - 1) % 3 = 2.
      indexMap[i] = (byte) ((indexMap[i] + b0 + delta) % b0);
      pauseGame();
    } else if ((event & 0x800000) != 0) {
      result = 0;
    } else if ((event & keyMasks[4]) != 0) {
      result = 1;
    } else if (handleKeyAction(menuBox, event) > -1) {
      needsRedraw = true;
    }
    return result;
  }

  public static void paintSelection(Graphics graphics) {
    GameFlow.drawBackground(graphics);
    drawFrame((byte[]) (byte[]) titleBox[0], 18, graphics, 0xDA0000, 0, 0);
    paintList(titleBox, graphics, 0, 0);
    paintList(menuBox, graphics, 0, 0);
    if (menuMode == 0) {
      int arrowSize = lineHeight / 3;
      byte[] data = (byte[]) (byte[]) menuBox[0];
      int maxEntries = getFieldValue(menuBox, 13);
      int entries;
      if ((entries = getFieldValue(menuBox, 11)) > maxEntries) {
        entries = maxEntries;
      }
      // The visible rows are centred vertically in the menu rectangle, then the arrows move to the
      // cursor row relative to the scroll position.
      int top, arrowY = (top = readShortAt(data, 18, 1)) + (readShortAt(data, 18, 3) - top - entries * lineHeight >> 1);
      arrowY += (getFieldValue(menuBox, 27) - getFieldValue(menuBox, 14) + 1) * lineHeight;
      short left = readShortAt(data, 18, 0);
      short right = readShortAt(data, 18, 2);
      graphics.setColor(0xFFE600);
      // The left arrow is one pixel wide at its outer tip and widens toward the list. The right
      // arrow mirrors it.
      drawSkewedColumns(graphics, arrowY - 1, arrowY, left - arrowSize, arrowY - arrowSize, arrowY + arrowSize - 1, left - 1);
      drawSkewedColumns(graphics, arrowY - arrowSize, arrowY + arrowSize - 1, right, arrowY - 1, arrowY, right + arrowSize - 1);
    }
  }

  // fraction is in 1/1024 units of the bar's inner width.
  public static void fillBar(Graphics graphics, int fraction, int x, int y, int width, int height, int borderColor, int fillColor) {
    graphics.setColor(fillColor);
    // For example, fraction 512 on a bar 104 wide fills (100 * 512) >> 10 = 50 pixels.
    graphics.fillRect(x + 2, y + 2, (width - 4) * fraction >> 10, height - 4);
    graphics.setColor(borderColor);
    graphics.drawRect(x, y, width - 1, height - 1);
  }

  private static void drawFrame(byte[] bytes, int offset, Graphics g, int borderColor, int dx, int dy) {
    short left = readShortAt(bytes, offset, 0);
    short top = readShortAt(bytes, offset, 1);
    short right = readShortAt(bytes, offset, 2);
    short bottom = readShortAt(bytes, offset, 3);
    // The outer outline switches to grey when the border itself is white so it stays visible.
    g.setColor(borderColor == 0xFFFFFF ? 0xCFCFCF : 0xFFFFFF);
    g.drawRect(left + dx - 2, top + dy - 3, right - left + 3, bottom - top + 5);
    g.drawRect(left + dx - 3, top + dy - 2, right - left + 5, bottom - top + 3);
    g.setColor(borderColor);
    g.fillRect(left + dx - 1, top + dy - 1, right - left + 2, bottom - top + 2);
  }

  // Fills a shape row by row, interpolating both edges in 22.10 fixed point.
  private static void drawSkewedRows(Graphics g, int startA, int startB, int top, int endA, int endB, int bottom) {
    for (int y = top; y <= bottom; y++) {
      g.drawLine(
           ((startA << 10) + 512 + ((endA - startA) * (y - top) << 10) / (bottom - top)) >> 10,
           y,
           ((startB << 10) + 512 + ((endB - startB) * (y - top) << 10) / (bottom - top)) >> 10,
           y);
    }
  }

  // Fills a shape column by column, interpolating both edges in 22.10 fixed point.
  public static void drawSkewedColumns(Graphics g, int startA, int startB, int left, int endA, int endB, int right) {
    // left and right must differ when the loop runs, or the division throws.
    for (int x = left; x <= right; x++) {
      g.drawLine(
           x,
           ((startA << 10) + 512 + ((endA - startA) * (x - left) << 10) / (right - left)) >> 10,
           x,
           ((startB << 10) + 512 + ((endB - startB) * (x - left) << 10) / (right - left)) >> 10);
    }
  }

	public static void initSplash() {
		splashImage = getSprite(2, 0);
		playerMp = 0;
		playerGold = 0;
		playerLevel = 2;
		// Subtraction binds tighter than the shift: (screenHeight - height) / 2, the centring
		// offset also used as the bounce height.
		hitCount = screenHeight - splashImage.getHeight() >> 1;
		// Half of screen width plus image width. Example: a 240 wide screen and a 100 wide image
		// give 170, so x = 240 - 170 = 70 centres the image.
		imageX = screenWidth + splashImage.getWidth() >> 1;
	}

	public static void releaseSplash() {
		splashImage = null;
	}

	public static void setSplashLimit(int limit) {
		playerGold = limit;
	}

	// waits a few frames, then advances the splash time up to its limit
	public static void advanceSplash(int step) {
		// The first splashDelay calls only count down; time starts moving after that.
		if (playerLevel > 0) {
			playerLevel--;
			return;
		}
		playerMp += step;
		if (playerMp > playerGold)
			playerMp = playerGold;
	}

	// draws the splash image: it bounces in from the right, is revealed in
	// steps and finally gets scan lines
	public static void drawSplash(Graphics g) {
		int width = splashImage.getWidth();
		int height = splashImage.getHeight();
		int x = screenWidth - imageX;
		int y = screenHeight - height >> 1;
		int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
		boolean clipped = false;

		if (playerMp > 2250) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(splashImage, x, y, 20);
			if (playerMp > 3250) {
				for (int row = 0; row < height; row += 2)
					g.drawLine(x, y + row, x + width, y + row);
			}
		} else {
			int visibleWidth;
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
			if (playerMp > 1500) {
				// After the bounce, the image is revealed in three widths, 45, 57 and then 102
				// pixels, until the unclipped draw takes over at 2250.
				visibleWidth = playerMp > 2000 ? 102 : playerMp > 1750 ? 57 : 45;
			} else {
				int phase = playerMp % 500 - 250;
				// The lift follows a parabola over each 500 ms bounce: phase runs from -250 to
				// 249, so at time 250 the phase is 0 and the image sits a full splashBounce
				// higher, while at times 0 and 500 it rests at the centre.
				y -= hitCount - hitCount * (phase * phase) / 62500;
				// The slide-in shrinks linearly. At time 0, x is screenWidth, just off the right
				// edge; at time 1500 the offset is gone.
				x += imageX * (1500 - playerMp) / 1500;
				visibleWidth = 45;
			}
			g.setClip(x, y, visibleWidth, height);
			clipped = true;
			g.drawImage(splashImage, x, y, 20);
		}
		// The clip is restored only when it was saved and changed; the branch above 2250 leaves
		// the clip untouched.
		if (clipped)
			g.setClip(clipX, clipY, clipW, clipH);
	}

	// resolves the current dice roll for the given player
	private static void markDone(byte e) {
		byte lvlC1 = savedStatus[1], lvlC2 = savedStatus[3];
		byte tLVL = (byte) (lvlC1 + lvlC2);
		setUnitFacing(e, tLVL);
		messageArgs[0] = getString(308 + getUnitField(e, 26));
		messageArgs[1] = Integer.toString(tLVL);
		messageArgs[2] = Integer.toString(lvlC1);
		messageArgs[3] = Integer.toString(lvlC2);
		String text = formatText(75, messageArgs);
		// The arguments are cleared so the shared array holds no strings between messages.
		messageArgs[0] = messageArgs[1] = messageArgs[2] = messageArgs[3] = null;

		setUnitFlag(e, false);

		boolean keepMoving = false;

		if (lvlC1 == lvlC2) { // both dice show the same value
			int cType = getUnitField(e, 8);

			if (cType == 1) {
				saveStatus(false);
				soundPlayed = true;
			} else if (cType == 2)
				soundPlayed = true;
			else if (cType == 3)
				soundPlayed = false;

			if (getUnitField(e, 1) == 1) {
				setUnitState(e, (byte) 0);
			} else {
				int cInd;
				if (getUnitField(e, 8) != 3) {
					setUnitFlag(e, true);
					cInd = 131081;

				} else {
					cInd = 131082;
					keepMoving = true;
					setUnitState(e, (byte) 1);
					linkCells(e, (byte) 10);

					text += "\n" + getString(77) + " " + getString(78);
				}
				playEffect(cInd, 0);
			}
		} else {
			if (getUnitField(e, 1) == 1) {
				int tries;
				// setUnitField returns the stored value. On the third failed try the player is
				// released with a 50 point charge.
				if ((tries = setUnitField(e, 6, getUnitField(e, 6) + 1)) == 3) {
					setUnitState(e, (byte) 0);
					addUnitScore(e, (short) -50);
					text += "\n" + getString(79);
					applyEffect(-50, false, 0);
				} else
					keepMoving = true;
			}
		}
		// Field 1 is read again here because the branches above may have called setUnitState.
		if (getUnitField(e, 1) != 1)
			setUnitDelay(e, tLVL);
		if (keepMoving)
			enterCell(e);

		showMessage(text, 3000, 14286848, fontId, true);
	}

	// applies the action of the cell the player stands on
	private static void applyActionEffect(byte e) {
		writeInt(boardRows[e], 13, 0);
		setUnitField(e, 27, getUnitField(actor, 27) & 0x7f);
		byte cell;
		byte ownerState = (byte) getUnitValue(cell = (byte) getUnitField(e, 3), 1);
		byte owner = (byte) getUnitValue(cell, 2);
		int amount = 0;
		int roll = getUnitField(e, 7);
		byte kind = getCellKind(cell);
		String text = null;
		int color = 14286848;
		int style = fontId;
		int delay = 10000;

		if (owner > -1) {
			if (owner != e && ownerState != 2) {
				switch (kind) {
				case 2:
					// Example: 1 match charges 25, 2 charge 50, 3 charge 100 and 4 charge 200.
					amount = 25 << countCornerMatches(owner) - 1;
					// Field 2 set by card kinds 8 and 9 doubles this charge once, then is set to 3
					// so it is used up.
					if (getUnitField(e, 2) == 0) {
						amount *= 2;
						setUnitField(e, 2, 3);
					}
					break;
				case 4:
					amount = (countEdgeMatches(owner) == 2 ? 10 : 4) * roll;
					if (getUnitField(e, 2) == 1)
						setUnitField(e, 2, 3);
					break;
				case 5:
					amount = calcUnitCost(cell, -1);
					break;
				default:
					break;
				}
				if (amount != 0) {
					messageArgs[0] = getString(308 + getUnitField(e, 26));
					messageArgs[1] = getString(356 + cell);
					messageArgs[2] = getString(308 + getUnitField(owner, 26));
					messageArgs[3] = formatScaled(amount, true);
					text = formatText(56, messageArgs);
					messageArgs[0] = messageArgs[1] = messageArgs[2] = messageArgs[3] = null;
					color = 16777215;
					delay = Integer.MAX_VALUE;
					int group = countMatches(cell, (byte) 2);
					style = highlightColor;
					if (group < 8) {
						color = colorTable[group];
						if ((colorTable[24] & 1 << group) == 0)
							style = defaultColor;
					}
				}
			}
		} else {
			switch (kind) {
			case 0:
				playEffect(131076, 0);
				applyCardEffect(e, (byte) 0, nextDeckCard((byte) 0));
				break;
			case 1:
				playEffect(131077, 0);
				applyCardEffect(e, (byte) 1, nextDeckCard((byte) 1));
				break;
			case 2:
			case 4:
			case 5: {
				color = 16777215;
				delay = Integer.MAX_VALUE;
				int group = countMatches(cell, (byte) 2);
				style = highlightColor;
				if (group < 8) {
					color = colorTable[group];
					if ((colorTable[24] & 1 << group) == 0)
						style = defaultColor;
				}
				String name = getString(356 + cell);
				messageArgs[0] = formatScaled(getUnitValue(cell, 3), true);
				text = name + "\n\n" + formatText(30, messageArgs);
				messageArgs[0] = null;
				break;
			}
			case 3: {
				if (cell == 4) {
					int total = getUnitField(e, 17);
					for (byte c = 0; c < 40; c++) {
						if (getUnitValue(c, 2) == e) {
							total += getUnitValue(c, 3);
							if (getCellKind(c) == 5)
								total += getUnitValue(c, 5) * (50 * (c / 10 + 1));
						}
					}
					// Example: a total of 2500 gives 250, which is capped at 200.
					if ((amount = total / 10) > 200)
						amount = 200;
				} else if (cell == 38) {
					amount = 75;
				}
				if (amount > 0)
					text = getString(308 + getUnitField(e, 26)) + getString(531)
							+ formatScaled(amount, true) + getString(532);
				break;
			}
			default:
				switch (cell) {
				case 0:
					// A negative amount is a payout, since the player is charged -amount below.
					// Example: an option of 200 pays 200, or 400 when option 6 is 1.
					if ((amount = (short) -optionValues[4][indexMap[4]]) < 0) {
						if (optionValues[6][indexMap[6]] == 1)
							amount <<= 1;
						messageArgs[0] = formatScaled(-amount, true);
						text = formatText(58, messageArgs);
						messageArgs[0] = null;
					}
					break;
				case 20: {
					int pot;
					if ((pot = optionValues[2][indexMap[2]]) > -1 && coinsNeeded > 0) {
						amount = (short) -coinsNeeded;
						messageArgs[0] = formatScaled(-amount, true);
						text = formatText(59, messageArgs);
						messageArgs[0] = null;
					}
					// The pot is reset to the option value even when nothing was paid out.
					coinsNeeded = (short) pot;
					break;
				}
				case 30:
					linkCells(e, (byte) 10);
					setUnitState(e, (byte) 1);
					setUnitFlag(e, false);
					changePhase((byte) 4);
					text = getString(78);
					break;
				default:
					break;
				}
				break;
			}
		}
		// A positive amount is charged to the player and goes to the owner if there is one. An
		// unowned positive amount goes to the pot; unowned payouts never reduce the pot here.
		if (amount != 0) {
			addUnitScore(e, (short) -amount);
			applyEffect(-amount, true, 0);
			if (owner > -1)
				addUnitScore(owner, (short) amount);
			else if (amount > 0)
				coinsNeeded += amount;
		}
		enterCell(e);
		if (text != null)
			showMessage(text, delay, color, style, true);
	}

	private static void applyRewardAction(byte e) {
		byte o;
		if (getUnitValue(o = (byte) getUnitField(e, 3), 1) == 0) {
			int cost = getUnitValue(o, 3);
			if (getUnitValue(o, 1) == 0 && getUnitField(e, 17) >= cost) {

				linkUnit(o, e, (short) -1);
				enterCell(e);
				showMessage(new StringBuffer()
						.append(getString(308 + getUnitField(e, 26)))
						.append(getString(533)).append(getString(356 + o))
						.append(getString(534)).append(formatScaled(cost, true))
						.toString(), Integer.MAX_VALUE, 14286848, fontId, true);

				applyEffect(-cost, false, 0);
				playEffect(131075, 0);
			}
		}
	}

	// applies the drawn card cI of deck id to the given player
	private static void applyCardEffect(byte e, byte id, byte cI) {
		boolean toSide = true;
		int cVal = getCardPoints(id, cI);
		final byte ownB = (byte) getUnitField(e, 3);

		switch (getCardValue(id, cI)) {
		case 2:
			// Falls through to case 0, so the pot gains what the player pays.
			coinsNeeded += cVal;
			cVal = -cVal;
		case 0:
			addUnitScore(e, (short) cVal);
			applyEffect(cVal, true, 4100);
			break;

		case 3:
			// Falls through to case 1 with the direction of the transfer reversed.
			cVal = -cVal;
		case 1: {
			int scoreDiff = getUnitField(e, 17);
			// The loop also covers e itself, where the two calls cancel out. That is why the
			// effect shows the difference in field 17 rather than cVal times slotCount.
			for (int i = 0; i < slotCount; i++) {
				addUnitScore(e, (short) cVal);
				addUnitScore(i, (short) -cVal);
			}
			applyEffect(getUnitField(e, 17) - scoreDiff, true, 4100);
			break;
		}

		case 4:
			linkCells(e, (byte) 10);
			setUnitState(e, (byte) 1);
			setUnitFlag(e, false);
			changePhase((byte) 4);
			break;

		case 5:
			claimSlot(e, id, cI);
			// This card is kept by the player and is not pushed back onto the deck.
			toSide = false;
			break;

		case 6: {
			byte contDelay;
			// Forward distance on the 40 cell board. Example: from cell 35 to cell 5 is -30, plus
			// 40, which gives 10.
			if ((contDelay = (byte) (cVal - ownB)) < 0)
				contDelay += 40;
			setUnitDelay(e, contDelay);
			break;
		}

		case 7:
			setUnitDelay(e, (byte) -cVal);
			break;

		case 8: {
			byte tDistance;
			if ((tDistance = (byte) (roundToTier(ownB) - ownB)) < 0)
				tDistance += 40;

			setUnitDelay(e, tDistance);

			setUnitField(e, 2, 0);
			break;
		}

		case 9: {
			byte tDistance;
			if ((tDistance = (byte) (getRowBand(ownB) - ownB)) < 0)
				tDistance += 40;

			setUnitDelay(e, tDistance);

			setUnitField(e, 2, 1);
			break;
		}

		case 10: {
			int newCVal = 0;
			int limit = optionValues[1][indexMap[1]];
			for (byte i = 0; i < 40; i++) {
				if (getUnitValue(i, 2) == e && getCellKind(i) == 5) {
					int count = getUnitValue(i, 5);
					// A cell whose count equals the limit costs a flat 100 + cVal; otherwise each
					// unit costs 25 + cVal.
					if (limit == count) {
						newCVal += 100 + cVal;
					} else
						newCVal += (25 + cVal) * count;
				}
			}
			if (newCVal != 0) {
				addUnitScore(e, (short) -newCVal);
				applyEffect(-newCVal, true, 4100);
			}
			break;
		}

		default:
			break;
		}
		if (toSide) {
			pushDeckCard(id, cI);
		}
		showResultMessage(id, cI, Integer.MAX_VALUE);
	}

	// frees resources and runs the garbage collector
	private static void finishGame() {
		unloadBoard();
		System.gc();
	}

	public static void loadImages() {
		GameMIDletMono2.firstRun = true;
		loadBoard();

		int iHeight = 0;
		Image cImg;
		int tHeight;
		for (byte i = 0; i < 5; i++) {
			if (i < slotCount) {
				getUnitField(i, 26);
				cImg = getSprite(56 + getUnitField(i, 26), 0);
				if (iHeight < (tHeight = cImg.getHeight()))
					iHeight = tHeight;
				cImg.getWidth();
			}
			try {
				// Loading waits here while a pause is requested.
				while (pauseRequested)
					Thread.sleep(50);
			} catch (Exception e) {
			}

			// Five steps of 10 add 50 to the loading progress.
			BackgroundLoader.progress += 10;
		}
		bonusPoints = iHeight;
	}

	public static void setScreen(int show) {
		busy2 = 0;
		byte page = -1;

		pendingIndex = show;
		switch (show) {
		case 0:
			hasTimeLimit = false;
			BackgroundLoader.startTask(2, 0);
			break;
		case 2:
			bonusPoints2 = -1;
			scrollOffset = -1;
			mode2 = -1;
			frameCounter = 0;
			setScreen((byte) 0);
			finishGame();
			break;
		case 3:
			setRect(0, 0, screenWidth, screenHeight, 0 + (screenWidth >> 1),
					0 + (screenHeight >> 1));
			resetCamera(0, 0);
			page = (byte) 4;

			changePhase((byte) 1);
			for (byte i = 0; i < slotCount; i++)
				clearLevelFlags(i);

			resetUnitState(actor);
			difficulty = (byte) 0;
			// Counts the slots whose field 0 is 0 and field 1 is not 2.
			for (byte i = 0; i < slotCount; i++)
				if (getUnitField(i, 0) == 0
						&& getUnitField(i, 1) != 2)
					difficulty++;

			break;
		default:
			break;
		}

		setSelection(page, -1);
		needsRedraw = true;
	}

	public static final void finishGame2() {
		// Only the first call sets both flags; later calls change nothing until pendingSwitch is
		// cleared.
		if (!pendingSwitch) {
			pendingSwitch = pauseRequested = true;
		}
	}

	private static void showResultMessage(byte outcome, byte unit, int delay) {
		int base = 338;
		if (outcome == 0)
			base = 322;
		int count = optionValues[6][indexMap[6]];
		count++;

		int reward = optionValues[4][indexMap[4]] / 100;
		String text = formatText(
				base + unit,
				reward > 0 ? (((outcome == 0 && unit == 4) || (outcome == 1 && unit == 11)) ? new StringBuffer()
						.append("").append(reward * count).append("")
						.append(getString(530)).toString()
						: new StringBuffer().append("").append(reward)
								.append("").append(getString(530)).toString())
						: "0");
		showMessage(text, delay, 16777215, highlightColor, true);
		System.out.println(text);
		byte[] record = (byte[]) dataSlots[0];
		int tDelay = readShortAt(record, 18, 2)
				- readShortAt(record, 18, 0);
		// Half the difference of the two shorts is stored and clamped at 0.
		tDelay >>= 1;
		if (tDelay < 0)
			tDelay = 0;

		writeShortAt(record, 18, 3, (short) tDelay);
		clearResources(dataSlots);

		colorTheme = outcome;
		mode2 = 0;
		scrollOffset = 1300;
	}

	// splits the amount into coin bubbles of 500, 100, 50, 20, 10, 5 and 1
	private static void applyEffect(int aSum, boolean doSee, int duration) {
		bonusPoints2 = 2000 + duration;
		fadeIn = aSum > 0;
		if (!fadeIn)
			aSum = -aSum;
		bubbleCount = 0;
		canSelect = doSee;
		// Once bubbleColors is full, the rest of the amount is dropped. An amount of 0 makes no
		// bubbles and sets fadeIn to false.
		while (aSum > 0 && bubbleCount < bubbleColors.length) {
			if (aSum >= 500) {
				bubbleColors[bubbleCount++] = 6;
				aSum -= 500;
			} else if (aSum >= 100) {
				bubbleColors[bubbleCount++] = 5;
				aSum -= 100;
			} else if (aSum >= 50) {
				bubbleColors[bubbleCount++] = 4;
				aSum -= 50;
			} else if (aSum >= 20) {
				bubbleColors[bubbleCount++] = 3;
				aSum -= 20;
			} else if (aSum >= 10) {
				bubbleColors[bubbleCount++] = 2;
				aSum -= 10;
			} else if (aSum >= 5) {
				bubbleColors[bubbleCount++] = 1;
				aSum -= 5;
			} else if (aSum >= 1) {
				bubbleColors[bubbleCount++] = 0;
				aSum -= 1;
			}
		}
	}

	private static void showMessage(String str, int delay, int bgnc,
			int style, boolean cancelable) {
		mode2 = 1;
		highlightColor2 = bgnc;
		aiEnabled = cancelable;
		scrollOffset = 300;
		spriteCoords[0] = spriteCoords[1] = 0;
		// The box is 7/8 of the screen wide and half the screen high.
		spriteCoords[2] = (short) ((screenWidth * 7) >> 3);
		spriteCoords[3] = (short) (screenHeight >> 1);
		storeNamedRecord(dataSlots, str, style, 10, -1, -1,
				spriteCoords, 0);
		advanceCursor(dataSlots);
		// The mode to return to is saved only on the first message, so a message shown over
		// another keeps the original previous mode.
		if (mode != 7) {
			previousMode = mode;
			mode = (byte) 7;
			redrawNeeded = 1;
		}
		colorTheme = (byte) -1;
		stateCode = delay;
	}

	private static void setSelection(int state, int page) {
		// Commands are rebuilt only when the state or page changes, but pending work is applied on
		// every call.
		if (state != nextState || pageHeight != page) {
			nextState = state;
			pageHeight = page;

			clearCommands();
			setCommands(nextState, pageHeight);
		}
		applyPending();
	}

	private static void changePhase(byte state) {
		mode = state;
		switch (state) {
		case 1:
		case 4:
			computeBlend(actor, false);
			moveCameraTo(cursorX3, cursorY);
			break;

		case 2:
			for (int i = 0; i < 2; i++) {
				// roll both dice
				if (soundPlayed) {
					// Dice values go to savedStatus[1] and [3], which markDone reads. When
					// soundPlayed is false, neither die is rerolled and the previous values are
					// resolved again.
					savedStatus[(i << 1) + 1] = (byte) (getTileValue(6) + 1);
					if (i == 1)
						soundPlayed = false;
				}
			}

			// Resolving recurses into phase 3 straight away, so the busy2 reset and the timer
			// below run once for each nested call.
			changePhase((byte) 3);
			break;

		case 3:
			markDone(actor);
			break;

		case 6:
			cursorX2 = actor;
			animFrame = (byte) 0;
			break;

		default:
			break;
		}

		busy2 = 0;
		startTimer(200);
	}

    public static final void processInput(int elapsed, int pressed, int held) {
        // A pending switch is taken before anything else and skips the rest of the frame. The same
        // check at the end catches a switch raised during the frame.
        if (pendingSwitch) {
            pendingSwitch = false;
            GameFlow.setState(11);
            return;
        }
        // Demo timing runs only in play (gameState 3, controller state 5). A timeMark below 0
        // means the clock has not started, and a demoDuration of 0 or less never expires.
        if (GameMIDletMono2.demoMode && pendingIndex == 3 && GameFlow.state == 5) {
            if (GameMIDletMono2.demoTimerStart < 0L) {
                GameMIDletMono2.demoTimerStart = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - GameMIDletMono2.demoTimerStart > GameMIDletMono2.demoDuration && GameMIDletMono2.demoDuration > 0L) {
                GameMIDletMono2.demoExpired = true;
                GameFlow.setState(5);
                setScreen(2);
            }
        }
        int repaint = 1;
        int fire = (pressed & keyMasks[4]) != 0 ? 1 : 0;
        // busy2 counts milliseconds, and mode 6 resets it every 100 ms. drawScreen shows the
        // worker overlay only while its 1024 bit is clear.
        busy2 += elapsed;
        int prevAnim = animationProgress;
        advanceAnimation(elapsed);
        if (prevAnim != animationProgress) {
            redrawNeeded = 1;
        }
        switch (pendingIndex) {
            case 0:
                // Until loading completes, each frame sleeps 100 ms instead of doing work.
                if (BackgroundLoader.progress == BackgroundLoader.frameDelay) {
                    // The demo clock starts here only if timeMark is exactly -1.
                    if (GameMIDletMono2.demoMode && GameMIDletMono2.demoTimerStart == -1L) {
                        GameMIDletMono2.demoTimerStart = System.currentTimeMillis();
                    }
                    setScreen(3);
                    break;
                }

                try {
                    Thread.sleep(100L);
                } catch (Throwable ex) {
                }
                break;
            case 2:
                // frameCounter is progress from 0 to 1024. With a worker it closes a tenth of the
                // gap to 1024 each frame, then gains 512 while still below. Without a worker it
                // jumps to 1024 and finishes at once. Starting from 0 it runs 102, 614, 655, 1167,
                // then 1153, which finishes.
                frameCounter = worker != null ? frameCounter + (1024 - frameCounter) / 10 : 1024;
                if (frameCounter < 1024) {
                    if (playSound) {
                        // This runs only in frames below 1024, and only once, since playSound is
                        // cleared.
                        deleteStore("s");
                        deleteStore("st");
                        playSound = false;
                    }
                } else if (frameCounter >= 1024) {
                    if (!soundPlayed) {
                        saveStatus(false);
                    }

                    // The frame leaves this state, so repaint is turned off. A demo whose time ran
                    // out goes to state 107 instead of 6.
                    setScreen(-1);
                    GameFlow.setState(GameMIDletMono2.demoMode && GameMIDletMono2.demoExpired ? 107 : 6);
                    repaint = 0;
                }

                if (frameCounter < 1024) {
                    frameCounter += 512;

                    try {
                        Thread.sleep(250L);
                    } catch (Throwable ex) {
                    }
                }
                break;
            case 3:
                // Mode 7 is a selection shown over previousMode, and it returns there when
                // handleSelection gives 1. hasSave is cleared every frame while it is open.
                if (mode == 7) {
                    hasSave = false;
                    if (handleSelection(elapsed, pressed, held) == 1) {
                        mode = previousMode;
                    }
                } else if (difficulty == 0) {
                    showMessage(formatText(74, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                    difficulty = -1;
                } else {
                    removeUnit(elapsed);
                    // While difficulty2 is positive only the end screen takes keys. When
                    // processKeys brings it to 0, the actor enters its cell in the same frame.
                    if (difficulty2 > 0) {
                        computeDistance(elapsed, pressed, held);
                        if (difficulty2 == 0) {
                            enterCell(actor);
                        }
                    } else {
                        byte cellIdx;
                        if (mode == 1) {
                            if (!cameraAnimating) {
                                changePhase((byte) 0);
                                if (difficulty > -1) {
                                    difficulty = 0;
                                    cellIdx = 0;

                                    while (true) {
                                        byte cellCur = cellIdx;
                                        if (cellIdx >= slotCount) {
                                            break;
                                        }

                                        if (getUnitField(cellCur, 0) == 0 && getUnitField(cellCur, 1) != 2) {
                                            ++difficulty;
                                        }

                                        cellIdx = (byte) (cellCur + 1);
                                    }
                                }

                                if (getUnitField(actor, 1) == 3) {
                                    // messageArgs is one buffer shared by every message. Each
                                    // caller fills the slots it needs and sets them back to null
                                    // after formatting. Here all three slots hold the actor's
                                    // name, string 308 plus field 26.
                                    String[] msgsA = messageArgs;
                                    String[] msgsB = messageArgs;
                                    String[] msgsC = messageArgs;
                                    String text = getString(308 + getUnitField(actor, 26));
                                    msgsC[2] = text;
                                    msgsB[1] = text;
                                    msgsA[0] = text;
                                    showMessage(formatText(73, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                    String[] sts = messageArgs;
                                    String[] sts2 = messageArgs;
                                    messageArgs[2] = null;
                                    sts2[1] = null;
                                    sts[0] = null;
                                    deleteStore("s");
                                    playEffect(131089, 0);
                                } else if (getUnitField(actor, 0) == 0 && difficulty > 1) {
                                    messageArgs[0] = getString(308 + getUnitField(actor, 26));
                                    showMessage(formatText(76, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                    messageArgs[0] = null;
                                    if (getUnitField(actor, 1) != 1) {
                                        playEffect(131087, 0);
                                    }
                                }
                            } else {
                                removeUnit(elapsed);
                            }
                        } else {
                            int step;
                            if (mode == 3) {
                                changePhase((byte) 4);
                            } else if (mode == 4) {
                                if (!cameraAnimating) {
                                    changePhase((byte) 0);
                                } else {
                                    removeUnit(elapsed);
                                }
                            } else if (mode == 5) {
                                if (processKeys(elapsed, pressed, held) == 1002) {
                                    setUnitField(actor, 19, calculateDamage(actor, actor, false));
                                    setSelection(4, -1);
                                    changePhase((byte) 0);
                                }
                            } else if (mode == 6) {
                                // The same 0x400 bit that opens this view from screenState 1 also
                                // closes it.
                                if ((pressed & 0x800400) != 0) {
                                    changePhase((byte) 1);
                                } else {
                                    // cameraSpeed is per second in 1/1024 units, the same scale as
                                    // cameraPos, and the >> 10 below turns the step into whole
                                    // units. With elapsed 40 and cameraSpeed 102400, step is 4096
                                    // and the camera moves 4.
                                    step = elapsed * cameraSpeed / 1000;
                                    int dir = 0;
                                    int dirTemp;
                                    if (((pressed | held) & keyMasks[0]) != 0) {
                                        dirTemp = -1;
                                        dir = dirTemp;
                                    } else if (((pressed | held) & keyMasks[1]) != 0) {
                                        dirTemp = 1;
                                        dir = dirTemp;
                                    }

                                    int camX = cameraPos[2] >> 10;
                                    int camY = cameraPos[3] >> 10;
                                    int moved = 0;
                                    int horizontal = 0;
                                    // Keys 0 and 1 move camY and win over keys 2 and 3, which are
                                    // read only when neither is down, so the camera moves on one
                                    // axis per frame.
                                    if (dir != 0) {
                                        moved = 1;
                                        if ((camY += step * dir >> 10) > 104) {
                                            camY = 104;
                                        }

                                        if (camY < -104) {
                                            camY = -104;
                                        }
                                    } else {
                                        int dirV = 0;
                                        int signV;
                                        if (((pressed | held) & keyMasks[2]) != 0) {
                                            signV = -1;
                                            dirV = signV;
                                        } else if (((pressed | held) & keyMasks[3]) != 0) {
                                            signV = 1;
                                            dirV = signV;
                                        }

                                        if (dirV != 0) {
                                            horizontal = 1;
                                            moved = 1;
                                            if ((camX += step * dirV >> 10) > 208) {
                                                camX = 208;
                                            }

                                            if (camX < -208) {
                                                camX = -208;
                                            }
                                        }
                                    }

                                    if (moved != 0) {
                                        int absX = camX;
                                        if (camX < 0) {
                                            absX = -absX;
                                        }

                                        int absY = camY;
                                        if (camY < 0) {
                                            absY = -absY;
                                        }

                                        // keep the camera inside the diamond-shaped board area
                                        if ((absY << 1) + absX > 208) {
                                            // The allowed area is 2 * |camY| + |camX| <= 208. The
                                            // axis that was not moved is pulled back, so the moved
                                            // axis keeps its new value. With camX 150 and camY 40
                                            // (80 + 150 = 230), a horizontal move sets camY to
                                            // (208 - 150) >> 1 = 29, and a vertical move sets camX
                                            // to 208 - 80 = 128.
                                            int limit;
                                            if (horizontal != 0) {
                                                limit = 208 - absX >> 1;
                                                if (camY < 0) {
                                                    limit = -limit;
                                                }

                                                camY = limit;
                                            } else {
                                                limit = 208 - (absY << 1);
                                                if (camX < 0) {
                                                    limit = -limit;
                                                }

                                                camX = limit;
                                            }
                                        }

                                        resetCamera(camX, camY);
                                    }

                                    // busy2 collects elapsed milliseconds, and each time it passes
                                    // 100 animFrame advances. animFrame runs from 0 to 2 * (row
                                    // length - 1) of cellTable, and drawScreen mirrors the upper
                                    // half. With rows of 4 colours the shown frames are 0, 1, 2,
                                    // 3, 2, 1, 0.
                                    if (busy2 > 100) {
                                        busy2 = 0;
                                        ++animFrame;
                                        if (animFrame > cellTable[0].length - 1 << 1) {
                                            animFrame = 0;

                                            // After each full colour cycle the highlight moves on
                                            // to the next slot whose field 1 is not 2. At least
                                            // one such slot must exist or this loop does not end.
                                            do {
                                                cursorX2 = (byte) ((cursorX2 + 1) % slotCount);
                                            } while (getUnitField(cursorX2, 1) == 2);
                                        }
                                    }
                                }
                            } else if (getUnitField(actor, 1) == 3) {
                                playSound = true;
                                setScreen(2);
                                deleteStore("s");
                            } else if ((pressed & 1024) != 0 && screenState == 1) {
                                changePhase((byte) 6);
                                needsRedraw2 = true;
                            } else {
                                byte result;
                                // Fire held or pressed lets a result of 4 be stepped up to four
                                // times in one frame. Once fire has produced a 4, moveLocked keeps
                                // the repeat on in later frames until result 5 clears it.
                                int repeat = (held & keyMasks[4]) == 0 && fire == 0 ? 0 : 1;
                                int reselect = 0;
                                if ((result = chooseAction(actor, elapsed, pressed, held)) == 4 && mode != 7) {
                                    if (repeat != 0) {
                                        moveLocked = true;
                                    }

                                    if (moveLocked) {
                                        repeat = 1;
                                    }
                                }

                                if (repeat != 0 && result == 4 && mode != 7) {
                                    result = chooseAction(actor, elapsed, pressed, held);
                                }

                                if (repeat != 0 && result == 4 && mode != 7) {
                                    result = chooseAction(actor, elapsed, pressed, held);
                                }

                                if (repeat != 0 && result == 4 && mode != 7) {
                                    result = chooseAction(actor, elapsed, pressed, held);
                                }

                                String text;
                                // results that break out of this block keep the turn with the current player
                                keepTurn: {
                                    // Results 7, 10 and 11 leave the switch normally and reach the
                                    // hand-over below; every other result jumps past it. Result 7
                                    // hands over without the turn message.
                                    switch (result) {
                                        case 0:
                                            applyRewardAction(actor);
                                            break keepTurn;
                                        case 3:
                                            changePhase((byte) 2);
                                            break keepTurn;
                                        case 5:
                                            moveLocked = false;
                                            applyActionEffect(actor);
                                            break keepTurn;
                                        case 6:
                                            byte unit = (byte) getUnitField(actor, 3);
                                            messageArgs[0] = getString(308 + getUnitField(actor, 26));
                                            messageArgs[1] = getString(356 + unit);
                                            text = formatText(65, messageArgs);
                                            String[] args = messageArgs;
                                            messageArgs[1] = null;
                                            args[0] = null;
                                            // OR with -128 sets bit 7 of field 27, and as an int
                                            // every bit above it too; the lower bits are kept.
                                            // step is only a temporary here.
                                            step = getUnitField(actor, 27) | -128;
                                            setUnitField(actor, 27, step);
                                            if (optionValues[0][indexMap[0]] == 1) {
                                                text = text + "\n\n" + getString(66);
                                                flipCell(unit);
                                                beginRound();
                                            }

                                            showMessage(text, 10000, 14286848, fontId, true);
                                            enterCell(actor);
                                            System.out.println("This area is being called");
                                            break keepTurn;
                                        case 7:
                                            break;
                                        case 8:
                                            setUnitState(actor, (byte) 0);
                                            addUnitScore((int) actor, (short) -50);
                                            applyEffect(-50, false, 0);
                                            showMessage(getString(79), 10000, 14286848, fontId, true);
                                            enterCell(actor);
                                            break keepTurn;
                                        case 9:
                                            setUnitState(actor, (byte) 0);
                                            byte side;
                                            // Field 24 is checked before field 25, so only one
                                            // card goes back per result. The field is set to -1
                                            // before the push so the same card is not returned
                                            // twice.
                                            if ((cellIdx = (byte) getUnitField(actor, 24)) > -1) {
                                                setUnitField(actor, 24, -1);
                                                side = 0;
                                                pushDeckCard(side, cellIdx);
                                            } else if ((cellIdx = (byte) getUnitField(actor, 25)) > -1) {
                                                setUnitField(actor, 25, -1);
                                                side = 1;
                                                pushDeckCard(side, cellIdx);
                                            }

                                            showMessage(getString(80), 10000, 14286848, fontId, true);
                                            enterCell(actor);
                                            break keepTurn;
                                        // Both results put the actor in state 2 and recount
                                        // difficulty. Result 10 hands every one of the 40 cells
                                        // the actor owns to the owner of the cell in field 3.
                                        // Result 11 passes -1, leaving those cells unowned and,
                                        // when option 0 is 1, flipped.
                                        case 10:
                                        case 11:
                                            setUnitState(actor, (byte) 2);
                                            if (difficulty > -1) {
                                                difficulty = 0;
                                                cellIdx = 0;

                                                while (true) {
                                                    byte cellCur = cellIdx;
                                                    if (cellIdx >= slotCount) {
                                                        break;
                                                    }

                                                    if (getUnitField(cellCur, 0) == 0 && getUnitField(cellCur, 1) != 2) {
                                                        ++difficulty;
                                                    }

                                                    cellIdx = (byte) (cellCur + 1);
                                                }
                                            }

                                            byte target = (byte) getUnitField(actor, 3);
                                            byte assign = -1;
                                            if (result == 10) {
                                                assign = (byte) getUnitValue(target, 2);
                                            }

                                            cellIdx = 0;

                                            while (true) {
                                                byte cur = cellIdx;
                                                if (cellIdx >= 40) {
                                                    break;
                                                }

                                                // Cells of kind 5 are lowered by changeLevel before
                                                // they change owner.
                                                if (getUnitValue(cur, 2) == actor) {
                                                    if (getCellKind(cur) == 5) {
                                                        changeLevel(cur, 0, -1);
                                                    }

                                                    assignCell(cur, assign);
                                                    if (assign < 0 && optionValues[0][indexMap[0]] == 1) {
                                                        flipCell(cur);
                                                    }
                                                }

                                                cellIdx = (byte) (cur + 1);
                                            }

                                            // Field 17 is always taken from the actor, but it is
                                            // added to a unit only when one receives the cells.
                                            short transferred = (short) getUnitField(actor, 17);
                                            if (assign > -1) {
                                                addUnitScore((int) assign, transferred);
                                            }

                                            addUnitScore((int) actor, (short) -transferred);
                                            byte lastFree = -1;
                                            // reselect stays 1 only when at most one slot still
                                            // has field 1 other than 2. The hand-over then
                                            // rebuilds the menu and puts that unit in state 3
                                            // instead of checking difficulty2.
                                            reselect = 1;
                                            cellIdx = 0;

                                            while (true) {
                                                byte cur = cellIdx;
                                                if (cellIdx >= slotCount) {
                                                    break;
                                                }

                                                getUnitField(cur, 0);
                                                if (getUnitField(cur, 1) != 2) {
                                                    if (lastFree > -1) {
                                                        reselect = 0;
                                                    }

                                                    lastFree = cur;
                                                }

                                                cellIdx = (byte) (cur + 1);
                                            }
                                            break;
                                        case 12:
                                            changePhase((byte) 5);
                                            setSelection(4, 8);
                                            animTimer = -1;
                                            activateCell(actor);
                                            gameEnded = 1;
                                            showMessage(getString(308 + getUnitField(actor, 26)) + getString(535), 10000, 14286848, fontId, true);
                                            break keepTurn;
                                        case 13:
                                            try {
                                                Thread.sleep(200L);
                                            } catch (Throwable ex) {
                                            }

                                            redrawNeeded = 1;
                                            break keepTurn;
                                        default:
                                            break keepTurn;
                                    }

                                    // pass the turn to the next player still in the game
                                    byte prevActor = actor;
                                    // prevActor keeps the player whose turn just ended, so the
                                    // message names that player and not the next one.
                                    clearLevelFlags(actor);

                                    // Slots are tried in order, wrapping at slotCount and skipping
                                    // any whose field 1 is 2; the current actor can be picked
                                    // again. At least one slot with field 1 other than 2 must
                                    // exist, or this loop never ends.
                                    while (true) {
                                        actor = (byte) ((actor + 1) % slotCount);
                                        if (getUnitField(actor, 1) != 2) {
                                            resetUnitState(actor);
                                            if (reselect != 0) {
                                                buildMenu();
                                                setUnitState(actor, (byte) 3);
                                            } else if (difficulty2 > 0) {
                                                beginRound();
                                            }

                                            isTurnOver();
                                            changePhase((byte) 1);
                                            if (result != 7) {
                                                messageArgs[0] = getString(308 + getUnitField(prevActor, 26));
                                                showMessage(formatText(72, messageArgs), 10000, 14286848, fontId, true);
                                                messageArgs[0] = null;
                                                playEffect(131084, 0);
                                            }
                                            break;
                                        }
                                    }
                                }

                                // Mode 0, or mode 7 opened over mode 0, recentres the camera on
                                // cursorX3 and cursorY after computeBlend.
                                if (mode == 0 || mode == 7 && previousMode == 0) {
                                    computeBlend(actor, false);
                                    resetCamera(cursorX3, cursorY);
                                }
                            }
                        }
                    }
                }

                // Falls into default, which only breaks.
                repaint = 1;
            default:
                break;
        }

        needsRedraw = true;
        // A switch requested while this frame ran is taken now and not left for the next frame.
        if (pendingSwitch) {
            pendingSwitch = false;
            GameFlow.setState(11);
        }

        if (repaint != 0) {
            GameFlow.startGameOnce();
        }

    }

    /**
     * Mode 7 draws as the board of previousMode with the HUD on top. mode is switched to
     * previousMode for the board and set back to 7 before drawHud, so it is 7 again on return.
     */
    public static void drawScreen(Graphics graphics) {
        int width = screenWidth;
        int height = screenHeight;
        hideOverlay = mode == 7;
        if (hideOverlay) {
            mode = previousMode;
        }

        switch (pendingIndex) {
            case 0:
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                // The bar is 7/8 of the width and 1/32 of the height, but at least 5 px tall. On a
                // 240 x 320 screen it is 210 x 10 at (15, 160), with the label 3 px below it.
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP.
                int barW = width * 7 >> 3;
                int barH;
                if ((barH = height >> 5) < 5) {
                    barH = 5;
                }

                int progress = frameCounter;
                if (pendingIndex == 0) {
                    // Loading progress is scaled to the same 0 to 1024 range as frameCounter, so 3
                    // of 4 gives 768. ResourceLoader.delay must not be 0.
                    progress = (BackgroundLoader.progress << 10) / BackgroundLoader.frameDelay;
                }

                fillBar(graphics, progress, width - barW >> 1, height >> 1, barW, barH, -10520610, -6888479);
                drawLabel(fontId);
                drawString(getString(474), width >> 1, (height >> 1) + barH + 3, 17);
                break;
            case 3:
                if (difficulty2 > 0) {
                    drawEndScreen(graphics);
                } else if (mode == 5) {
                    drawSelectionMenu(graphics);
                } else {
                    byte[] row = boardRows[actor];
                    if (getUnitField(actor, 1) != 3 && (row[0] == 0 || (row[27] & 32) != 0) && mode == 0 && row[3] == row[4] && row[5] == 0) {
                        drawEffects(graphics);
                    } else {
                        drawCells(graphics);
                    }

                    if (mode == 6) {
                        // player panels sit in the four screen corners
                        int cellW = 0;
                        int cellH = 0;
                        for (byte slot = 0; slot < slotCount; ++slot) {
                            Image image = getImage(56 + getUnitField(slot, 26), 0);
                            int imgW = image.getWidth();
                            int imgH = image.getHeight();
                            if (cellW < imgW) {
                                cellW = imgW;
                            }

                            if (cellH < imgH) {
                                cellH = imgH;
                            }
                        }

                        // Bit 0 of the slot puts its panel on the right and bit 1 at the bottom:
                        // slot 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. Each
                        // panel takes cellW + 6 by cellH + 6 px.
                        for (byte slot = 0; slot < slotCount; ++slot) {
                            int x = 0;
                            int y = 0;
                            if ((slot & 1) != 0) {
                                x = screenWidth - cellW - 6;
                            }

                            if ((slot & 2) != 0) {
                                y = screenHeight - cellH - 6;
                            }

                            // The two rectangles are each one pixel shorter on one axis, so the
                            // four corner pixels stay unset and the outline has cut corners.
                            graphics.setColor(16777215);
                            graphics.drawRect(x, y + 1, cellW + 5, cellH + 3);
                            graphics.drawRect(x + 1, y, cellW + 3, cellH + 5);
                            // The highlighted slot takes its colour from animFrame, mirrored past
                            // the last index. A slot with field 1 of 2 is always drawn dark grey
                            // (0x1F1F1F).
                            int color = cellTable[slot][0];
                            if (cursorX2 == slot) {
                                int frame;
                                if ((frame = animFrame) > cellTable[0].length - 1) {
                                    frame = (cellTable[0].length - 1 << 1) - frame;
                                }

                                color = cellTable[slot][frame];
                            }

                            if (getUnitField(slot, 1) == 2) {
                                color = 2039583;
                            }

                            graphics.setColor(color);
                            graphics.fillRect(x + 2, y + 2, cellW + 2, cellH + 2);
                            graphics.drawImage(getImage(56 + getUnitField(slot, 26), 0), x + 3 + (cellW >> 1), y + 3 + (cellH >> 1), 3);
                        }

                        // The arrow size is a sixteenth of the shorter side, made even, then
                        // capped to half the gap left between the corner panels on each axis. A
                        // 240 x 320 screen with 40 px portraits gives 14.
                        int shortSide;
                        if ((shortSide = screenWidth) > screenHeight) {
                            shortSide = screenHeight;
                        }

                        int arrow;
                        if ((arrow = shortSide >> 4 & ~1) > (screenWidth - (cellW + 6 << 1) >> 1 & ~1)) {
                            arrow = screenWidth - (cellW + 6 << 1) >> 1 & ~1;
                        }

                        if (arrow > (screenHeight - (cellH + 6 << 1) >> 1 & ~1)) {
                            arrow = screenHeight - (cellH + 6 << 1) >> 1 & ~1;
                        }

                        graphics.setColor(16770560);
                        // During the first half of the animFrame cycle the arrows shift inward by
                        // a quarter of their size, 3 px for size 14, so they bounce in step with
                        // the highlight.
                        int bounce = 0;
                        if (animFrame < cellTable[0].length) {
                            bounce = arrow >> 2;
                        }

                        // Four arrows sit at the middle of the screen edges, each with its tip
                        // toward its edge: up, down, left and right.
                        drawSkewedRows(graphics, (screenWidth >> 1) - 1, screenWidth >> 1, 0 + bounce,
                                (screenWidth >> 1) - (arrow - 1) - 1, (screenWidth >> 1) + (arrow - 1), arrow - 1 + bounce);
                        drawSkewedRows(graphics, (screenWidth >> 1) - (arrow - 1) - 1, (screenWidth >> 1) + (arrow - 1),
                                screenHeight - arrow - bounce, (screenWidth >> 1) - 1, screenWidth >> 1, screenHeight - 1 - bounce);
                        drawSkewedColumns(graphics, (screenHeight >> 1) - 1, screenHeight >> 1, 0 + bounce,
                                (screenHeight >> 1) - (arrow - 1) - 1, (screenHeight >> 1) + (arrow - 1), arrow - 1 + bounce);
                        drawSkewedColumns(graphics, (screenHeight >> 1) - (arrow - 1) - 1, (screenHeight >> 1) + (arrow - 1),
                                screenWidth - arrow - bounce, (screenHeight >> 1) - 1, screenHeight >> 1, screenWidth - 1 - bounce);
                    }
                    break;
                }
        }

        // The worker overlay blinks with bit 1024 of busy2. drawingOverlay is true only while
        // paintList draws it.
        if (worker != null && BackgroundLoader.taskType == 4 && pendingIndex == 3 && (busy2 & 1024) == 0) {
            drawFrame((byte[]) (byte[]) fallbackSprites[0], 18, graphics, 14286848, 0, 0);
            drawingOverlay = true;
            paintList(fallbackSprites, graphics, 0, 0);
            drawingOverlay = false;
        }

        if (hideOverlay) {
            mode = 7;
            drawHud(graphics);
        }

        hideOverlay = false;
    }

   private static void drawCells(Graphics g) {
      g.setColor(2704482);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawWheel(g, (byte)0, (byte)-1, (byte)-1);
      if (mode == 6) {
         drawWheel(g, (byte)1, cursorX2, animFrame);
      }

      // units standing between positions 11 and 29 are drawn first, from the last one back
      for(byte unit = (byte)(slotCount - 1); unit > -1; --unit) {
         int position;
         if (getUnitField(unit, 1) != 2 && (position = getUnitField(unit, 3)) > 10 && position < 30) {
            drawLevelCell(unit, g);
         }
      }

      drawWheel(g, (byte)2, (byte)-1, (byte)-1);

      // Units outside 11..29 are drawn after layer 2, in slot order, so they cover it. Units whose
      // field 1 is 2 are never drawn.
      for(byte unit = 0; unit < slotCount; ++unit) {
         int position;
         if (getUnitField(unit, 1) != 2 && ((position = getUnitField(unit, 3)) <= 10 || position >= 30)) {
            drawLevelCell(unit, g);
         }
      }

      if (mode != 6) {
         // header with the current player's portrait, name and amount
         boolean mirrored = (getUnitField(actor, 3) / 10 & 1) != 0;
         Image portrait = getSprite(56 + getUnitField(actor, 26), 0);
         String name = getString(308 + getUnitField(actor, 26));
         short amount = (short)getUnitField(actor, 17);
         // While the worker thread exists, the amount shown is itemCosts[actor] rather than field
         // 17.
         if (worker != null) {
            amount = itemCosts[actor];
         }

         String amountText = formatScaled(amount, true);
         int textWidth = getStringWidth(fontId, name);
         int amountWidth = getStringWidth(fontId, amountText);
         if (textWidth < amountWidth) {
            textWidth = amountWidth;
         }

         // The portrait gets 25% extra room; a 32 px image reserves 40 px.
         int imageWidth = portrait.getWidth() * 5 >> 2;
         writeShortAt(headerLayout, 0, 0, 0);
         short boxWidth = writeShortAt(headerLayout, 0, 2, textWidth + imageWidth + 0);
         writeShortAt(headerLayout, 0, 1, 0);
         int height;
         // The box is at least two text lines tall.
         if ((height = portrait.getHeight()) < lineHeight << 1) {
            height = lineHeight << 1;
         }

         writeShortAt(headerLayout, 0, 1, 0);
         writeShortAt(headerLayout, 0, 3, height);
         int centerY = (height >> 1) + 3;
         int imageX = screenWidth - 3;
         // 8 and 4 are Graphics.RIGHT and LEFT. With 2, 32 and 16 (VCENTER, BOTTOM, TOP), the name
         // sits above the centre line and the amount below it.
         int anchor = 8;
         int boxX = imageX - boxWidth;
         if (mirrored) {
            boxX = 3;
            imageX = 3;
            anchor = 4;
         }

         drawFrame(headerLayout, 0, g, 14286848, boxX, 3);
         g.drawImage(portrait, imageX, centerY, 2 | anchor);
         int textX = mirrored ? imageX + imageWidth : imageX - imageWidth;
         drawLabel(fontId);
         drawString(name, textX, centerY - 4, 32 | anchor);
         drawString(amountText, textX, centerY, 16 | anchor);
      }

   }

   public static void loadGame() {
      try {
         // The "s" record must be read in exactly the order isTurnOver writes it. Any added or
         // reordered field has to change both methods together.
         DataInputStream stream = openRecordStream("s", 1);

         for(int i = 0; i < 8; ++i) {
            indexMap[i] = stream.readByte();
         }

         slotCount = stream.readByte();
         actor = stream.readByte();
         coinsNeeded = stream.readShort();
         lastRow = stream.readByte();
         lastCol = stream.readByte();

         for(int i = 0; i < 28; ++i) {
            byte type;
            setUnitValue(type = cardTypes[i], 1, stream.readByte());
            setUnitValue(type, 2, stream.readByte());
            if (i < 22) {
               setUnitValue(type, 5, stream.readByte());
            }
         }

         for(byte deck = 0; deck < 2; ++deck) {
            byte count = stream.readByte();
            byte[] cards = deckTable[deck];
            // A loaded deck is stored compacted, with its head at 0 and its tail equal to its card
            // count.
            deckIndexes[deck * 2 + 0] = 0;
            deckIndexes[deck * 2 + 1] = count;

            for(int i = 0; i < count; ++i) {
               cards[i] = stream.readByte();
            }
         }

         for(byte unit = 0; unit < slotCount; ++unit) {
            // These two bytes come from fields 0 and 21, which isTurnOver writes ahead of the
            // others so initUnit gets them first.
            initUnit(unit, stream.readByte(), stream.readByte());
            setUnitField(unit, 1, stream.readByte());
            setUnitField(unit, 2, stream.readByte());
            setUnitField(unit, 3, stream.readByte());
            setUnitField(unit, 4, stream.readByte());
            setUnitField(unit, 5, stream.readByte());
            setUnitField(unit, 6, stream.readByte());
            setUnitField(unit, 7, stream.readByte());
            setUnitField(unit, 8, stream.readByte());
            setUnitField(unit, 17, stream.readShort());
            setUnitField(unit, 19, stream.readShort());
            setUnitField(unit, 22, stream.readByte());
            setUnitField(unit, 23, stream.readByte());
            setUnitField(unit, 24, stream.readByte());
            setUnitField(unit, 25, stream.readByte());
            setUnitField(unit, 26, stream.readByte());
            setUnitField(unit, 27, stream.readByte());
         }

         stream.close();
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugMessage = (new StringBuffer()).append("GamePlay.loadGame()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            GameFlow.setState(2);
         }

         // A record that fails to read is dropped together with its status record, so the next
         // start begins without a save instead of failing again.
         deleteStore("s");
         deleteStore("st");
      }

      // This runs after a failed load too, so the status record is always checked or recreated.
      loadStatus();
   }

   private static void loadStatus() {
      try {
         // With no status record yet, a zeroed one is written for the current actor.
         if (getRecordSize("st", 1) <= 0) {
            saveStatus(true);
            soundPlayed = true;
            return;
         }

         DataInputStream stream;
         byte savedActor = (stream = openRecordStream("st", 1)).readByte();
         byte first = stream.readByte();
         byte second = stream.readByte();
         // Both status bytes are kept only when both are nonzero and were saved for the current
         // actor. Zero is what saveStatus(true) writes.
         if (first != 0 && second != 0 && savedActor == actor) {
            savedStatus[1] = first;
            savedStatus[3] = second;
            soundPlayed = false;
         }

         stream.close();
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugMessage = (new StringBuffer()).append("GamePlay.loadSavingStatus()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            GameFlow.setState(2);
         }

         deleteStore("st");
      }

   }

   private static boolean isTurnOver() {
      boolean saved = false;
      soundPlayed = true;

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for(int i = 0; i < 8; ++i) {
            out.writeByte(indexMap[i]);
         }

         out.writeByte(slotCount);
         out.writeByte(actor);
         out.writeShort(coinsNeeded);
         out.writeByte(lastRow);
         out.writeByte(lastCol);

         for(int i = 0; i < 28; ++i) {
            byte type = cardTypes[i];
            out.writeByte((byte)getUnitValue(type, 1));
            out.writeByte((byte)getUnitValue(type, 2));
            if (i < 22) {
               out.writeByte((byte)getUnitValue(type, 5));
            }
         }

         // each deck is a ring buffer of 17 cards; only the cards between its two indexes are written
         for(byte deck = 0; deck < 2; ++deck) {
            int count;
            // Example: head 15 and tail 3 give 3 - 15 = -12, plus 17 = 5 cards, taken from slots
            // 15, 16, 0, 1 and 2.
            if ((count = deckIndexes[deck * 2 + 1] - deckIndexes[deck * 2 + 0]) < 0) {
               count += 17;
            }

            out.writeByte(count);
            byte[] cards = deckTable[deck];

            for(int i = 0; i < count; ++i) {
               out.writeByte(cards[(i + deckIndexes[deck * 2 + 0]) % 17]);
            }
         }

         for(byte unit = 0; unit < slotCount; ++unit) {
            // Fields are cast to byte or short, so a value outside that range is saved wrapped;
            // 200 comes back as -56.
            out.writeByte((byte)getUnitField(unit, 0));
            out.writeByte((byte)getUnitField(unit, 21));
            out.writeByte((byte)getUnitField(unit, 1));
            out.writeByte((byte)getUnitField(unit, 2));
            out.writeByte((byte)getUnitField(unit, 3));
            out.writeByte((byte)getUnitField(unit, 4));
            out.writeByte((byte)getUnitField(unit, 5));
            out.writeByte((byte)getUnitField(unit, 6));
            out.writeByte((byte)getUnitField(unit, 7));
            out.writeByte((byte)getUnitField(unit, 8));
            out.writeShort((short)getUnitField(unit, 17));
            out.writeShort((short)getUnitField(unit, 19));
            out.writeByte((byte)getUnitField(unit, 22));
            out.writeByte((byte)getUnitField(unit, 23));
            out.writeByte((byte)getUnitField(unit, 24));
            out.writeByte((byte)getUnitField(unit, 25));
            out.writeByte((byte)getUnitField(unit, 26));
            out.writeByte((byte)getUnitField(unit, 27));
         }

         // When matchesRecord reports false, the game record is deleted so a partial save is never
         // loaded.
         if (!(saved = saveRecord("s", 1, bytes.toByteArray()))) {
            deleteStore("s");
         }
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugMessage = (new StringBuffer()).append("GamePlay.saveGame()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            GameFlow.setState(2);
         }
      }

      // The status record is reset after every save attempt, including one that threw.
      saveStatus(true);
      return saved;
   }

   private static boolean saveStatus(boolean reset) {
      boolean saved = false;

      try {
         ByteArrayOutputStream bytes;
         DataOutputStream out;
         (out = new DataOutputStream(bytes = new ByteArrayOutputStream())).writeByte(actor);
         if (reset) {
            out.writeByte(0);
            out.writeByte(0);
         } else {
            out.writeByte(savedStatus[1]);
            out.writeByte(savedStatus[3]);
         }

         if (!(saved = saveRecord("st", 1, bytes.toByteArray()))) {
            deleteStore("st");
         }
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugMessage = (new StringBuffer()).append("GamePlay.savesavingStatus()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            GameFlow.setState(2);
         }
      }

      return saved;
   }

   public static int incrementDemoRuns() {
      try {
         // The run count is one signed byte. After 127 runs the call returns 128 but stores -128,
         // so the following call returns -127.
         int runs = getRecordSize("MONO2_DEMO", 1) > 0 ? readRecord("MONO2_DEMO", 1)[0] + 1 : 1;
         byte[] record;
         (record = new byte[1])[0] = (byte)runs;
         saveRecord("MONO2_DEMO", 1, record);
         return runs;
      } catch (Exception e) {
         // On any failure the count is reported as 1 and nothing is written.
         return 1;
      }
   }

   private static void scheduleEvent(int value) {
      setSelection(nextState, value);
   }

   public static void clearSelection() {
      GameMIDletMono2.firstRun = true;
      optionValues2 = newItemArray(96, 13);
      subMenuItems = newItemArray(51, 4);
      spriteCoords[1] = 0;
      spriteCoords[0] = 0;
      // The menu box is 7/8 of the screen each way; 240x320 gives 210x280. spriteCoords holds
      // left, top, right, bottom.
      spriteCoords[2] = (short)(screenWidth * 7 >> 3);
      spriteCoords[3] = (short)(screenHeight * 7 >> 3);
      setupRecord(optionValues2, true, fontId, fontActive, fontHighlight, 8, -1, spriteCoords, 0);
      appendRecord(optionValues2, getString(84), 12, 0);
      appendRecord(optionValues2, getString(85), 17, 0);
      appendRecord(optionValues2, getString(86), 18, 0);
      appendRecord(optionValues2, getString(87), 16, 0);
      appendRecord(optionValues2, getString(88), 16, 0);
      appendRecord(optionValues2, getString(89), 19, 0);
      appendRecord(optionValues2, getString(90), 9, 0);
      appendRecord(optionValues2, getString(91), 15, 0);
      appendRecord(optionValues2, getString(92), 6, 0);
      appendRecord(optionValues2, getString(93), 5, 0);
      appendRecord(optionValues2, getString(81), 2, 0);
      appendRecord(optionValues2, getString(82), 2, 4);
      storeNamedRecord(helpMenuItems, getString(118), fontId, 10, -1, -1, spriteCoords, 0);
      advanceCursor(helpMenuItems);
      // move the help box bounds according to the screen height
      byte[] layout = (byte[])helpMenuItems[0];
      int top = readShortAt(layout, 18, 1) - 0;
      int bottom = readShortAt(layout, 18, 3) + 0;
      // The shift binds weaker than the minus, so this is a quarter of the leftover height. A 320
      // px screen with a 120 px box moves it down 50 px.
      int shift = screenHeight - (bottom - top) >> 2;
      writeShortAt(layout, 18, 1, top + shift);
      writeShortAt(layout, 18, 3, bottom + shift);
      writeShortAt(layout, 18, 0, readShortAt(layout, 18, 0) + (screenHeight >> 4));
      writeShortAt(layout, 18, 2, readShortAt(layout, 18, 2) + (screenHeight >> 4));
      spriteCoords[2] = (short)getStringWidth(fontId, getString(23));
      // This centres the label: a 240 px screen and 60 px of text give left 90 and right 150.
      spriteCoords[0] = (short)(screenWidth - spriteCoords[2] >> 1);
      spriteCoords[2] += spriteCoords[0];
      spriteCoords[1] = (short)(screenHeight - lineHeight >> 1);
      spriteCoords[3] = (short)(spriteCoords[1] + lineHeight);
      storeNamedRecord(fallbackSprites, getString(23), fontId, 10, -1, -1, spriteCoords, 0);
      spriteCoords[2] = (short)getStringWidth(fontId, getString(474));
      spriteCoords[0] = (short)(screenWidth - spriteCoords[2] >> 1);
      spriteCoords[2] += spriteCoords[0];
      spriteCoords[1] = (short)(screenHeight - lineHeight >> 1);
      spriteCoords[3] = (short)(spriteCoords[1] + lineHeight);
      storeNamedRecord(exitItems, getString(474), fontId, 10, -1, -1, spriteCoords, 0);
   }

   public static void enterCell(byte unit) {
      // Each of the first nine entries starts with 2 in column 4, and only the checks below change
      // that.
      for(int item = 0; item < 9; ++item) {
         writeRecordValue(optionValues2, item, 4, 2);
      }

      int selected = 4;
      boolean enabled = false;
      if (getUnitField(unit, 0) == 0) {
         selected = 3;
         int amount = getUnitField(unit, 17);
         if ((getUnitField(unit, 27) & 1) != 0) {
            selected = 0;
         }

         // A negative amount overrides the choice above. That entry gets 1, and entry 5 takes the
         // final value instead.
         if (amount < 0) {
            writeRecordValue(optionValues2, selected, 4, 1);
            selected = 5;
         }

         if (getUnitField(unit, 1) == 1 && selected == 0) {
            writeRecordValue(optionValues2, 1, 4, amount >= 50 ? 0 : 1);
            if (getUnitField(unit, 24) > -1 || getUnitField(unit, 25) > -1) {
               writeRecordValue(optionValues2, 2, 4, 0);
            }
         }

         byte position;
         // The ~0x7f mask passes only field 27 values 0 to 127. A negative value or one above 127
         // skips this block.
         if ((getUnitField(unit, 27) & ~0x7f) == 0 && getUnitValue(position = (byte)getUnitField(unit, 3), 1) == 0) {
            enabled = true;
            writeRecordValue(optionValues2, 7, 4, 0);
            writeRecordValue(optionValues2, 8, 4, 0);
            // Entry 6 gets 0 only when the cell's field 3 is no more than the unit's amount.
            writeRecordValue(optionValues2, 6, 4, getUnitValue(position, 3) <= amount ? 0 : 1);
         }
      }

      writeRecordValue(optionValues2, selected, 4, enabled ? 1 : 0);
      layoutMainMenu();
      layoutSideMenu();
      spriteCoords[1] = 0;
      spriteCoords[0] = 0;
      spriteCoords[2] = (short)screenWidth;
      spriteCoords[3] = (short)screenHeight;
      setupRecord(subMenuItems, true, fontId, fontActive, fontHighlight, 8, 1, spriteCoords, 0);

      for(byte other = 0; other < slotCount; ++other) {
         boolean disabled = false;
         // Units with field 1 equal to 2, or field 0 equal to 1, are listed but disabled.
         if (getUnitField(other, 1) == 2) {
            disabled = true;
         }

         if (getUnitField(other, 0) == 1) {
            disabled = true;
         }

         // Every entry returns 23, which clampValue turns into screen 4.
         appendRecord(subMenuItems, getString(308 + getUnitField(other, 26)), 23, disabled ? 1 : 0);
      }

      advanceCursor(subMenuItems);
      clearItems(subMenuItems);
      needsRedraw2 = true;
   }

   private static void layoutMainMenu() {
      byte[] layout = (byte[])optionValues2[0];
      writeShortAt(layout, 18, 3, (short)screenHeight);
      clearResources(optionValues2);
      advanceCursor(optionValues2);
      clearItems(optionValues2);
   }

   private static void layoutSideMenu() {
      setFieldValue(optionValues2, 27, 0);
      if (findIndexOf(optionValues2, 0, 4) == 2) {
         setFieldValue(optionValues2, 27, countRange(optionValues2, 0, 1));
      }

      adjustScroll(optionValues2, -1);
      adjustScroll(optionValues2, 1);
   }

   public static void setScreen(byte state) {
      int selection = 8;
      boolean messageShown = false;
      // This is decided from the screen being left, so screenState must not change before this
      // switch.
      boolean announceTurn = difficulty > 1 && getUnitField(actor, 0) == 0;
      switch(screenState) {
      case 4:
         // Leaving screen 4 announces only when the actor differs from currentPlayer. Leaving
         // screen 5 always does, and other screens never do.
         announceTurn &= actor != currentPlayer;
         break;
      case 5:
         break;
      default:
         announceTurn = false;
      }

      if (state == 0) {
         announceTurn = false;
      }

      if (announceTurn) {
         messageArgs[0] = getString(308 + getUnitField(actor, 26));
         showMessage(formatText(76, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
         messageShown = true;
         // messageArgs is shared, so the slot is cleared after each use.
         messageArgs[0] = null;
         playEffect(131087, 0);
      }

      screenState = state;
      switch(state) {
      case 0:
         activeMenu = null;
         selection = -1;
         break;
      case 1:
         activeMenu = optionValues2;
         selection = -1;
         break;
      case 2:
         activeMenu = subMenuItems;
         setFieldValue(subMenuItems, 27, actor);
         break;
      case 4:
         byte chosen = (byte)getFieldValue(subMenuItems, 27);
         startGame(chosen, true);
         String text = getString(117);
         if (chosen != actor && difficulty > 1) {
            messageArgs[0] = getString(308 + getUnitField(chosen, 26));
            text = (new StringBuffer()).append(formatText(76, messageArgs)).append("\n\n").append(text).toString();
            messageArgs[0] = null;
            playEffect(131087, 0);
         }

         // A prepended turn announcement is always shown; the plain hint only while
         // markSlotUsed(117) returns false.
         if (!text.equals(getString(117)) || !markSlotUsed(117)) {
            showMessage(text, Integer.MAX_VALUE, 14286848, fontId, true);
         }

         messageShown = true;
         activeMenu = null;
         break;
      case 5:
         showMessage(getString(34), Integer.MAX_VALUE, 14286848, fontId, true);
         messageShown = true;
         initGame();
         activeMenu = null;
         break;
      case 6:
         activeMenu = null;
         buildInfoPanel((byte)getUnitField(actor, 3));
         break;
      default:
         break;
      }

      // States 0 and 1 never get a time limit, because they set selection to -1.
      if (messageShown && selection != -1) {
         hasTimeLimit = true;
         if (!markSlotUsed(117)) {
            selection = -1;
         } else {
            selection = 8;
         }
      } else {
         hasTimeLimit = false;
      }

      setSelection(4, selection);
      redrawNeeded = 1;
      needsRedraw2 = true;
      startTimer(200);
   }

   /**
    * Routes one key event to the active menu or the current screen, then maps the result as below.
    */
   private static int clampValue(int x, int keys, int y) {
      int result = -1;
      if (activeMenu != null) {
         result = handleKeyAction(activeMenu, keys);
      } else if (screenState == 5) {
         result = processKeys(x, keys, y);
         // 1002 from processKeys returns to the main menu (screen 1), rebuilt for the current
         // actor.
         if (result == 1002) {
            result = 1;
            enterCell(actor);
         }
      } else if (screenState == 4) {
         // Screen 4 consumes every key unless handleInput2 reports 6.
         result = 100;
         if (handleInput2(x, keys, y) == 6) {
            result = 1;
            enterCell(actor);
         }
      } else if (screenState == 6) {
         // Only the 0x800000 key bit closes the panel; all other input goes to tickTimer.
         if ((keys & 0x800000) != 0) {
            result = 1;
            clearPanelText();
         } else {
            tickTimer(x, keys, y);
         }
      }

      // 23 is returned by every unit entry of the side menu, so picking a unit opens screen 4.
      if (result == 23) {
         result = 4;
      }

      // results 0..8 switch screens, 9..22 are passed on as 0..13, everything else is consumed
      if (result > -1) {
         if (result >= 0 && result < 9) {
            setScreen((byte)(result - 0));
            result = 100;
         } else if (result >= 9 && result < 23) {
            result -= 9;
         } else {
            result = 100;
         }
      }

      return result;
   }

   private static void drawEffects(Graphics g) {
      // Any pending redraw request forces the board to be drawn again.
      if (redrawNeeded > 0) {
         needsRedraw2 = true;
      }

      boolean showMain = false;
      boolean showSub = false;
      switch(screenState) {
      // This falls through, so the side-menu screen also draws the main menu beneath it.
      case 2:
         showSub = true;
      case 1:
         showMain = true;
         break;
      case 4:
         drawOverlay(g);
         // Screens 4 to 6 draw their own content, so the board is not redrawn under them.
         needsRedraw2 = false;
         break;
      case 5:
         drawSelectionMenu(g);
         needsRedraw2 = false;
         break;
      case 6:
         needsRedraw2 = false;
         drawUnitPanel((byte)getUnitField(actor, 3), g);
         break;
      default:
         break;
      }

      if (needsRedraw2) {
         drawCells(g);
      }

      if (hideOverlay) {
         showSub = false;
         showMain = false;
      }

      byte[] mainLayout = (byte[])optionValues2[0];
      int mainWidth = readShortAt(mainLayout, 18, 2) - readShortAt(mainLayout, 18, 0);
      int mainHeight = readShortAt(mainLayout, 18, 3) - readShortAt(mainLayout, 18, 1);
      int mainX = 6;
      int mainY = screenHeight - mainHeight - 6;
      // Same side rule as the header, but reversed: at position 15 the header sits left and the
      // menu right.
      boolean mirrored = (getUnitField(actor, 3) / 10 & 1) != 0;
      if (mirrored) {
         mainX = screenWidth - mainWidth - 6;
      }

      // A menu is drawn only on a full redraw or while it is active. Otherwise its last frame
      // stays on screen.
      if (showMain && (needsRedraw2 || optionValues2 == activeMenu)) {
         drawFrame((byte[])optionValues2[0], 18, g, 14286848, mainX, mainY);
         paintList(optionValues2, g, mainX, mainY);
      }

      if (showSub && (needsRedraw2 || subMenuItems == activeMenu)) {
         // the side menu opens next to the selected row of the main menu
         int item = getFieldValue(optionValues2, 14);
         int selectedItem = getFieldValue(optionValues2, 27);
         int rows = 0;

         // Rows are counted from field 14 to field 27 by countRange steps, so field 27 must be
         // reachable from field 14 for the loop to end.
         for(; item != selectedItem; item = countRange(optionValues2, item, 1)) {
            ++rows;
         }

         int offset = rows * getFontHeight(getFieldValue(optionValues2, 10));
         byte[] subLayout = (byte[])subMenuItems[0];
         int subHeight = readShortAt(subLayout, 18, 3) - readShortAt(subLayout, 18, 1);
         int subWidth = readShortAt(subLayout, 18, 2) - readShortAt(subLayout, 18, 0);
         int subY;
         // The side menu is kept at least 12 px above the bottom edge.
         if ((subY = mainY + offset) > screenHeight - subHeight - 12) {
            subY = screenHeight - subHeight - 12;
         }

         int subX;
         // It opens at three quarters of the main menu's width; mainX 6 and width 120 give 96.
         // When mirrored it overlaps the main menu's left quarter. Either way it is then clamped
         // into 3 .. screenWidth - subWidth - 3.
         if ((subX = mirrored ? mainX - (subWidth - (mainWidth >> 2)) : mainX + (mainWidth * 3 >> 2)) < 3) {
            subX = 3;
         }

         if (subX > screenWidth - subWidth - 3) {
            subX = screenWidth - subWidth - 3;
         }

         drawFrame((byte[])subMenuItems[0], 18, g, 14286848, subX, subY);
         paintList(subMenuItems, g, subX, subY);
      }

      needsRedraw2 = false;
   }

    /**
     * Reads an int count followed by that many UTF strings. texts is indexed directly up to 439,
     * so the stream must hold at least 440 strings. messageArgs slots are cleared after each use
     * because formatText substitutes every non-null slot, and a leftover value would land in the
     * next text.
     */
    public static int loadTexts(DataInputStream dis) throws Exception {
        texts = null;
        texts = new String[dis.readInt()];
        // read all strings from the stream
        for (int i = 0; i < texts.length; ++i) {
            texts[i] = dis.readUTF();
        }

        messageArgs[0] = texts[296];
        messageArgs[1] = GameMIDletMono2.midletVersion;
        texts[0] = formatText(0, messageArgs);
        messageArgs[1] = null;

        GameFlow.loadSettings();
        messageArgs[0] = formatScaled(50, true);
        texts[85] = formatText(85, messageArgs);
        messageArgs[0] = null;

        // These fill the %U tokens of text 20 in order, and slot 5 is replaced from text 464
        // before formatting. messageArgs needs at least seven slots.
        String[] args = new String[]{"2", "4", "6", "8", "5/", "", "*"};
        try {
            for (int i = 0; i < args.length; i++) {
                messageArgs[i] = args[i];
            }
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        messageArgs[5] = getString(464);
        texts[20] = formatText(20, messageArgs);
        for (int i = 0; i < args.length; i++) {
            messageArgs[i] = null;
        }

        menuTitles = new String[]{getString(438) + getString(2)};
        menuHints = new String[]{getString(438) + getString(3)};

        // Once the menu strings are built, texts 438 and 439 are dropped, and later getString
        // calls for them return null.
        texts[438] = texts[439] = null;
        return texts.length;
    }

    /**
     * An index past the end gives a placeholder text instead of throwing; a negative index still
     * throws.
     */
    public static String getString(int index) {
        if (index < texts.length) {
            return texts[index];
        }
        return "No text: " + index;
    }

    /**
     * Each non-null argument replaces the next remaining %U in order. Null arguments are skipped,
     * leaving the token for a later one. Example: "%U-%U-%U" with {"2", null, "6"} gives "2-6-%U".
     * A one-element array is not checked, so a null there inserts "null" through string
     * concatenation.
     */
    public static String formatText(int text, String[] arr) {
        String str;
        if (arr.length == 1) {
            str = replaceToken(new String(getString(text)), "%U", arr[0]);
        } else {
            String str2 = new String(getString(text));
            int i = 0;
            for (str = str2; i < arr.length; ++i) {
                if (arr[i] != null ) {
                    str = replaceToken(str, "%U", arr[i]);
                }
            }
        }
        return str;
    }

    public static String formatText(int i, String arg) {
        String[] arr = new String[1];
        arr[0] = arg;
        return formatText(i, arr);
    }

    /**
     * Replaces the first occurrence of token
     */
    private static String replaceToken(String text, String token, String replacer) {

        Object txt = null;
        int i = 0;
        String txt2;


        if ((i = text.indexOf(token)) != -1) {
            txt2 = text.substring(0, i) + replacer + text.substring(i + token.length());
        } else {
            txt2 = text;
        }
        return txt2;
    }

    /**
     * There are seven entry slots and seven font slots. Each addFont or addShadowedFont call takes
     * the next one, and initFonts(false) uses all seven.
     */
    public static void initFontTables() {
        fontEntries = new int[7][];
        fonts = new Font[7];
        for (int i = 0; i < fontEntries.length; ++i) {
            fontEntries[i] = null;
        }
        for (int i = 0; i < fonts.length; ++i) {
            fonts[i] = null;
        }
        currentFontEntry = -1;
        graphics = null;
        currentFontIndex = -1;
        fontCount = 0;
        fontEntryCount = 0;
    }

    /**
     * Creates font table
     */
    public static void initFonts(boolean flag) {
        if (!flag) {
            fontId = addShadowedFont(0, 0, 0, 0xffffff, 0);
            fontActive = fontHighlight = fontId;
            lineHeight = getFontHeight(fontId);
            defaultColor = addFont(0, 0, 0, 0xffffff);
            highlightColor = addFont(0, 0, 0, 0x010101);
            fontWarning = addFont(0, 0, 0, 0x00cf00);
            dimColorIndex = addFont(0, 0, 0, 0xff0000);
            cellPadding = getFontHeight(defaultColor);
            fontBoldIndex = addShadowedFont(0, 1, 0, 0xffffff, 0);
        } else {
            fontHighlight = addShadowedFont(0, 0, 0, 0x7f7f00, 0);
        }
        bottomMargin = fontId;
    }

    /**
     * Entry layout: [0] kind (0 plain, 2 shadowed), [1] index into fonts, [2] RGB color, and for
     * shadowed entries [3] the shadow color. The arguments go to Font.getFont as face, style and
     * size. The returned entry index is what drawLabel takes.
     */
    private static int addFont(int faceId, int fontStyle, int fontId, int color) {
        fonts[fontCount] = Font.getFont(faceId, fontStyle, fontId);
        int[] arr = new int[3];
        arr[0] = 0;
        arr[1] = fontCount++;
        arr[2] = color;
        fontEntries[fontEntryCount] = arr;
        return fontEntryCount++;
    }

    private static int addShadowedFont(int faceId, int fontStyle, int fontId, int color, int shadow) {
        fonts[fontCount] = Font.getFont(faceId, fontStyle, fontId);
        int[] arr = new int[4];
        arr[0] = 2;
        arr[1] = fontCount++;
        arr[2] = color;
        arr[3] = shadow;
        fontEntries[fontEntryCount] = arr;
        return fontEntryCount++;
    }

    /**
     * Selects a font with according style & color
     */
    public static void drawLabel(int entry) {
        // Without a context set by drawMap, the selection is ignored and currentFontEntry keeps
        // its old value.
        if (graphics == null) {
            return;
        }
        int[] arr;
        if ((arr = fontEntries[entry]) != null) {
            currentFontEntry = entry;
            switch (arr[0]) {
              case 0:
              case 2:
                // setFont is skipped when the font is already current; drawMap resets this cache,
                // so a new Graphics always gets its font. Color is set every time because entries
                // can share a font.
                if (currentFontIndex != arr[1]) {
                    graphics.setFont(fonts[currentFontIndex = arr[1]]);
                }
                graphics.setColor(arr[2]);
                break;
            }
        }
    }

    /**
     * Set drawing context
     */
    private static void drawMap(Graphics g) {
        graphics = g;
        currentFontIndex = -1;
    }

    /**
     * Clear drawing context
     */
    private static void clearGraphics() {
        graphics = null;
    }

    /**
     * Returns height for font entry
     */
    public static int getFontHeight(int entry) {
        if (entry == -1) {
            entry = 0;
        }
        int i = 0;
        int[] arr;
        switch ((arr = fontEntries[entry])[0]) {
          case 0:
          case 2:
            // Plain entries report one less than the font height. Shadowed ones keep the full
            // height, which covers the shadow's extra pixel row. An entry of -1 falls back to
            // entry 0.
            i += fonts[arr[1]].getHeight() - 1;
            if (arr[0] == 2) {
                ++i;
            }
            break;
        }
        return i;
    }

    public static void drawString(String str, int i, int j, int k) {
        drawText(str, 0, str.length(), i, j, k);
    }

    /**
     * Needs a context from drawMap and an entry selected by drawLabel; while currentFontEntry is
     * still -1 the lookup throws. Shadowed entries draw the shadow color at (x+1, y) and (x+1,
     * y+1). All text lands one pixel below y.
     */
    private static void drawText(String text, int begin, int end, int x, int y, int anchor) {
        int[] arr = fontEntries[currentFontEntry];
        // Anchor bit 2 is Graphics.VCENTER, which MIDP does not accept for text. So y is centred
        // by font height here, and the anchor is turned into TOP (0x10).
        if ((anchor & 2) != 0) {
            y = centerOffset(y, getFontHeight(currentFontEntry));
            anchor &= ~2;
            anchor |= 0x10;
        }
        ++y;
        switch (arr[0]) {
          case 2:
            // shadow first, then fall through to the main text
            graphics.setColor(arr[3]);
            graphics.drawSubstring(text, begin, end, x + 1, y, anchor);
            graphics.drawSubstring(text, begin, end, x + 1, y + 1, anchor);
            graphics.setColor(arr[2]);
          case 0:
            graphics.drawSubstring(text, begin, end, x, y, anchor);
            break;
        }
    }

    /**
     * Measures string width
     */
    public static int getStringWidth(int id, String str) {
        return getSubstringWidth(id, str, 0, str.length());
    }

    private static int getSubstringWidth(int entry, String text, int begin, int end) {
        int ret = 0;
        int[] arr;
        switch ((arr = fontEntries[entry])[0]) {
          case 0:
          case 2:
            ret = fonts[arr[1]].substringWidth(text, begin, end);
            break;
        }
        return ret;
    }

    /**
     * Measures character width
     */
    private static int getCharWidth(int entry, char ch) {
        if (entry == -1) {
            entry = 0;
        }
        int ret = 0;
        int arr[];
        switch ((arr = fontEntries[entry])[0]) {
          case 0:
          case 2:
            ret = fonts[arr[1]].charWidth(ch);
            break;
        }
        return ret;
    }

    /**
     * Text wrapping
     */
    private static int wrapTextIntoArray(int entry, String text, int wrapWidth, byte arr[], int off, int ofs, int pos) {
        return wrapText(entry, text, wrapWidth, null, arr, null, off, ofs, pos);
    }

    /**
     * Breaks text into rows no wider than wrapWidth and returns the total row count; only rows ofs
     * to pos-1 are stored. Strings go into arr at their absolute row index. Packed output starts
     * at off and is counted from ofs: arr2 gets 4 bytes per row, arr3 gets 2 shorts per row, each
     * holding the row start and length. Passing no output just counts rows.
     */
    private static int wrapText(int entry, String text, int wrapWidth, String arr[], byte[] arr2, short[] arr3, int off, int ofs, int pos) {
        int rowWidth = 0, row = 0, col = 0, len = text.length(), next = 0, row2 = 0;
        while (col < len) {
            char ch;
            int spacePos = -1;
            while (col < len && (ch = text.charAt(col)) != '\n') {
                int width = getCharWidth(entry, ch);
                // A character that would overflow the width ends the row and is not counted in it.
                if (rowWidth + width > wrapWidth) {
                    break;
                }
                rowWidth += width;
                if (ch == ' ') {
                    spacePos = col;
                }
                col++;
            }
            boolean append = true;
            if (col < len) {
                // A newline or space at the break is consumed and shown on neither row. Otherwise
                // the row backs up to its last space so the word moves whole. With no usable space
                // (a space at index 0 of the text does not count), the word is cut where it
                // overflowed.
                switch (text.charAt(col)) {
                  case 10: // '\n'
                  case 32: // ' '
                    break;

                  default:
                    if (spacePos > 0) {
                        col = spacePos;
                        break;
                    }
                    append = false;
                    break;
                }
            }
            if (row2 >= ofs && row2 < pos) {
                if (arr != null) {
                    // Keeps the substring end from preceding its start.
                    int temp = col > row ? col : row;
                    arr[row2] = text.substring(row, temp);
                } else if (arr2 != null) {
                    int temp = off + (row2 - ofs) * 4;
                    writeShort(arr2, temp, (short) row);
                    writeShort(arr2, temp + 2, (short) (col - row));
                } else if (arr3 != null) {
                    int temp = off + (row2 - ofs) * 2;
                    arr3[temp] = (short) row;
                    arr3[temp + 1] = (short) (col - row);
                }
            }
            row2++;
            // After a cut, the next row starts at the character that did not fit and scanning
            // resumes after it, so that character's width starts the row.
            ++col;
            // a word cut in the middle continues on the next row
            row = append ? col : col - 1;
            rowWidth = append ? 0 : getCharWidth(entry, text.charAt(row));
        }
        return row2;
    }

    /**
     * Initializes command object set
     */
    public static void initCommands() {
        commands[0] = new Command("", 1, 1000);
        commands[1] = new Command("", 1, 2000);
        if (!GameMIDletMono2.skPlacementFlag) {
            primaryPriority = 1000;
            secondaryPriority = 2000;
            leftCommandIndex = 0;
            rightCommandIndex = 1;
            keyLeft = -6;
            keyRight = -7;
        } else {
            primaryPriority = 2000;
            secondaryPriority = 1000;
            leftCommandIndex = 1;
            rightCommandIndex = 0;
            keyLeft = -7;
            keyRight = -6;
        }
        // When GameFlow.ready is set, only slot 2 is built, as "OK". The flag is then cleared, so
        // the next call builds the full set.
        if (!GameFlow.ready) {
            commands[2] = new Command(getString(483), 1, primaryPriority);
            commands[3] = new Command(getString(9), 1, primaryPriority);
            commands[4] = new Command(getString(481), 1, primaryPriority);
            commands[5] = new Command(getString(482), 1, primaryPriority);
            commands[6] = new Command(getString(14), 1, primaryPriority);
            commands[11] = new Command(getString(490), 1, primaryPriority);
            commands[7] = new Command(getString(13), 1, secondaryPriority);
            commands[8] = new Command(getString(484), 1, secondaryPriority);
            commands[9] = new Command(getString(10), 1, secondaryPriority);
            commands[10] = new Command(getString(11), 1, secondaryPriority);
        } else {
            commands[2] = new Command("OK", 1, primaryPriority);
            GameFlow.ready = false;
        }
        commands[12] = new Command("ACCEPT", 1, primaryPriority);
        commands[13] = new Command("DECLINE", 1, secondaryPriority);
    }

    /**
     * Returns current left command
     */
    public static Command getLeftCommand() {
        // Returns null when the slot holds the placeholder or is -1.
        if (leftCommandSlot != leftCommandIndex && leftCommandSlot != -1) {
            return commands[leftCommandSlot];
        }
        return null;
    }

    /**
     * Returns current right command
     */
    private static Command getRightCommand() {
        if (rightCommandSlot != rightCommandIndex && rightCommandSlot != -1) {
            return commands[rightCommandSlot];
        }
        return null;
    }

    /**
     * Removes current commands from display
     */
    public static void clearCommands() {
        // On this canvas commands are never added, because drawCommandBar paints them, so there is
        // nothing to remove. Slots go back to the placeholders, not to -1.
        if (currentDisplayable != instance) {
            if (leftCommandSlot != -1) {
                currentDisplayable.removeCommand(commands[leftCommandSlot]);
            }
            if (rightCommandSlot != -1) {
                currentDisplayable.removeCommand(commands[rightCommandSlot]);
            }
        }
        rightCommandSlot = rightCommandIndex;
        leftCommandSlot = leftCommandIndex;
    }

    /**
     * Places command objects to display
     */
    public static void setCommands(int left, int right) {
        if (leftCommandSlot != -1) {
            clearCommands();
        }
        // A side given as -1 gets its placeholder. On a non-canvas display both commands are
        // added, placeholders included.
        if (left == -1) {
            left = leftCommandIndex;
        }
        if (right == -1) {
            right = rightCommandIndex;
        }
        if (currentDisplayable != instance) {
            currentDisplayable.addCommand(commands[left]);
            currentDisplayable.addCommand(commands[right]);
        }
        leftCommandSlot = left;
        rightCommandSlot = right;
    }

    private static void resetAnimation() {
        animationProgress = 0;
    }

    private static void advanceAnimation(int j) {
        animationProgress += j;
        if (animationProgress > 2000) {
            animationProgress = 2000;
        }
    }

    /**
     * animationProgress runs 0 to 2000. Up to 1000 the bar is fully shown, from 1000 to 2000 it
     * slides below the screen, and at 2000 nothing is drawn. Example: font height 12 gives a bar
     * 16 high, and progress 1500 shifts it 8 pixels down.
     */
    private static void drawCommandBar(Graphics g) {
        if (animationProgress >= 2000) {
            return;
        }
        int i = getFontHeight(bottomMargin) + 4;
        int j = animationProgress - 1000;
        if (j < 0) {
            j = 0;
        }
        int k = i * j / 1000;
        int l = (screenHeight - i) + k;
        String left = null, right = null;
        Command lCommand = getLeftCommand(), rCommand = getRightCommand();
        if (lCommand != null && lCommand.getLabel().length() > 0) {
            // When placementEnabled has swapped sides, the left command's label is drawn on the
            // right and vice versa. Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT.
            if (0 == leftCommandIndex) {
                left = lCommand.getLabel().toUpperCase();
            } else {
                right = lCommand.getLabel().toUpperCase();
            }
        }
        if (rCommand != null && rCommand.getLabel().length() > 0) {
            if (0 == leftCommandIndex) {
                right = rCommand.getLabel().toUpperCase();
            } else {
                left = rCommand.getLabel().toUpperCase();
            }
        }
        if (left != null ) {
            int cmdWidth = getStringWidth(bottomMargin, left) + 4;
            g.setColor(0xda0000);
            g.fillRect(0, l, cmdWidth, i);
            drawLabel(bottomMargin);
            drawString(left, 2, l + 2, 20);
        }
        if (right != null) {
            int cmdWidth = getStringWidth(bottomMargin, right) + 4;
            g.setColor(0xda0000);
            g.fillRect(screenWidth - cmdWidth, l, cmdWidth, i);
            drawLabel(bottomMargin);
            drawString(right, screenWidth - 2, l + 2, 24);
        }
    }

    /**
     * Each card takes 3 bytes, a type followed by a 2-byte amount, so a 16-card deck needs 48
     * bytes.
     */
    private static void setCardData(byte id, byte index, byte type, short amount) {
        byte[] arr = cardTable[id];
        int idx = index * 3;
        arr[idx + 0] = type;
        writeShort(arr, idx + 1, amount);
    }

    /**
     * Resets and shuffles both decks
     */
    public static void shuffleDecks() {
        // Each deck is a ring of 17 slots holding 16 cards. deckIndexes[2*id] is the read position
        // and [2*id+1] the write position, both wrapping modulo 17, so deckTable rows need 17
        // entries. The write position starts at 16, the free slot after the cards.
        for (int l = 0; l < 2; l++) {
            byte[] arr = deckTable[l];
            int idx = l * 2;
            deckIndexes[idx + 0] = 0;
            deckIndexes[idx + 1] = 16;
            for (byte i1 = 0; i1 < 16; ++i1) {
                arr[i1] = i1;
            }

            // Swaps each slot from 15 down to 1 with the slot at getTileValue(i + 1). That value
            // is used directly as an index, so it must stay within 0..15.
            for (byte i1 = 15; i1 > 0; --i1) {
                int k1 = getTileValue(i1 + 1);
                byte l1 = arr[k1];
                arr[k1] = arr[i1];
                arr[i1] = l1;
            }
        }
    }

    /**
     * Fills card tables with data
     */
    private static void initCardTable() {
        setCardData((byte) 0, (byte) 0, (byte) 0, (short) 150);
        setCardData((byte) 0, (byte) 1, (byte) 0, (short) 50);
        setCardData((byte) 0, (byte) 2, (byte) 5, (short) 0);
        setCardData((byte) 0, (byte) 3, (byte) 4, (short) 0);
        setCardData((byte) 0, (byte) 4, (byte) 6, (short) 0);
        setCardData((byte) 0, (byte) 5, (byte) 6, (short) 24);
        setCardData((byte) 0, (byte) 6, (byte) 6, (short) 5);
        setCardData((byte) 0, (byte) 7, (byte) 6, (short) 39);
        setCardData((byte) 0, (byte) 8, (byte) 6, (short) 11);
        setCardData((byte) 0, (byte) 9, (byte) 7, (short) 3);
        setCardData((byte) 0, (byte) 10, (byte) 8, (short) 0);
        setCardData((byte) 0, (byte) 11, (byte) 9, (short) 0);
        setCardData((byte) 0, (byte) 12, (byte) 8, (short) 0);
        setCardData((byte) 0, (byte) 13, (byte) 10, (short) 0);
        setCardData((byte) 0, (byte) 14, (byte) 2, (short) 15);
        setCardData((byte) 0, (byte) 15, (byte) 3, (short) 50);
        setCardData((byte) 1, (byte) 0, (byte) 0, (short) 200);
        setCardData((byte) 1, (byte) 1, (byte) 0, (short) 20);
        setCardData((byte) 1, (byte) 2, (byte) 0, (short) 100);
        setCardData((byte) 1, (byte) 3, (byte) 0, (short) 100);
        setCardData((byte) 1, (byte) 4, (byte) 0, (short) 45);
        setCardData((byte) 1, (byte) 5, (byte) 0, (short) 100);
        setCardData((byte) 1, (byte) 6, (byte) 0, (short) 25);
        setCardData((byte) 1, (byte) 7, (byte) 0, (short) 10);
        setCardData((byte) 1, (byte) 8, (byte) 1, (short) 50);
        setCardData((byte) 1, (byte) 9, (byte) 5, (short) 0);
        setCardData((byte) 1, (byte) 10, (byte) 4, (short) 0);
        setCardData((byte) 1, (byte) 11, (byte) 6, (short) 0);
        setCardData((byte) 1, (byte) 12, (byte) 10, (short) 15);
        setCardData((byte) 1, (byte) 13, (byte) 2, (short) 100);
        setCardData((byte) 1, (byte) 14, (byte) 2, (short) 150);
        setCardData((byte) 1, (byte) 15, (byte) 2, (short) 50);
    }

    private static byte nextDeckCard(byte id) {
        byte[] arr = deckTable[id];
        int idx = id * 2;
        byte ret = arr[deckIndexes[idx + 0]];
        deckIndexes[idx + 0] = (byte) ((deckIndexes[idx + 0] + 1) % 17);
        // In deck 1 a card 3 is handed out as 2; the deck itself still holds 3.
        return (id != 1 || ret != 3)?ret:2;
    }

    private static void pushDeckCard(byte id, byte value) {
        byte[] arr = deckTable[id];
        int idx = id * 2;
        arr[deckIndexes[idx + 1]] = value;
        deckIndexes[idx + 1] = (byte) ((deckIndexes[idx + 1] + 1) % 17);
    }

    /**
     * Returns a card value
     */
    private static byte getCardValue(byte id, byte index) {
        return cardTable[id][index * 3 + 0];
    }

    /**
     * Returns a card amount
     */
    private static short getCardPoints(byte id, byte index) {
        return readShort(cardTable[id], index * 3 + 1);
    }

    /**
     * cursorBounds needs six entries.
     */
    private static void setRect(int x, int y, int w, int h, int left, int top) {
        cursorBounds[0] = (short) x;
        cursorBounds[1] = (short) y;
        cursorBounds[2] = (short) w;
        cursorBounds[3] = (short) h;
        cursorBounds[4] = (short) left;
        cursorBounds[5] = (short) top;
    }


    /**
     * Jumps straight to the cell, makes the target equal the new position and stops any animation
     * in progress.
     */
    private static void resetCamera(int x, int z) {
        adjustSpeed(x << 10, z << 10);
        cameraPos[4] = cameraPos[2];
        cameraPos[5] = cameraPos[3];
        cameraAnimating = false;
    }

    /**
     * Sets a target in whole cells, shifted into the same 10-bit fixed point as cameraPos[2] and
     * [3]. Animation starts only when the target differs from the current position. cameraMoved is
     * only OR-ed here, so an earlier true survives.
     */
    private static void moveCameraTo(int newX, int newZ) {
        int oldX = cameraPos[2];
        int oldZ = cameraPos[3];
        cameraPos[4] = newX <<= 10;
        cameraPos[5] = newZ <<= 10;
        cameraMoved |= cameraAnimating = oldX != newX || oldZ != newZ;
    }

    /**
     * Moves the camera towards its target by a time step
     */
    private static void removeUnit(int i) {
        if (cameraAnimating) {
            int curX = cameraPos[2];
            int curZ = cameraPos[3];
            int desiredX = cameraPos[4];
            int desiredZ = cameraPos[5];
            // A small i or a slow cameraSpeed can round this to 0, and then the camera does not
            // move on that call.
            int maxStep = i * cameraSpeed / 1000;
            int deltaX = desiredX - curX;
            int wantX = deltaX;
            if (deltaX < 0) {
                wantX = -wantX;
            }
            int deltaZ = desiredZ - curZ;
            int wantZ = deltaZ;
            if (deltaZ < 0) {
                wantZ = -wantZ;
            }
            int distance;
            // Distance weights z twice as heavily as x. When it exceeds maxStep, both deltas are
            // scaled so the weighted step equals maxStep. The long math keeps delta times maxStep
            // from overflowing int. Example: dx 1024 and dz 512 give distance 2048; with maxStep
            // 102, x moves 51 and z moves (1024*102/2048)>>1 = 25.
            if ((distance = wantX + (wantZ << 1)) > maxStep) {
                deltaX = (int) ((long) deltaX * maxStep / distance);
                // Z is doubled before scaling and halved afterwards, so it is scaled in the same
                // weighted units as distance.
                deltaZ = (int) ((long) (deltaZ << 1) * maxStep / distance) >> 1;
            }
            curX += deltaX;
            curZ += deltaZ;
            adjustSpeed(curX, curZ);
            // Animation ends only when the fixed-point position equals the target exactly. A step
            // within maxStep moves the whole remaining delta.
            cameraAnimating = curX != desiredX || curZ != desiredZ;
        }
    }

    /**
     * Sets camera to new position
     */
    private static void adjustSpeed(int x, int z) {
        int oldX = cameraPos[2];
        int oldZ = cameraPos[3];
        if (oldX != x) {
            cameraPos[2] = x;
            // cameraPos[0] and [1] hold the whole-cell part (value >> 10, 1024 per cell).
            // cameraMoved is raised only when that part changes, not for movement within a cell.
            int k = oldX >> 10;
            int l = x >> 10;
            if (k != l) {
                cameraMoved = true;
                cameraPos[0] = l;
            }
        }
        if (oldZ != z) {
            cameraPos[3] = z;
            int k = oldZ >> 10;
            int l = z >> 10;
            if (k != l) {
                cameraMoved = true;
                cameraPos[1] = l;
            }
        }
    }

    /**
     * Computes the drawing offsets for a rotation step
     */
    private static void computeOffsets(int rotation, int tileAnim) {
        boolean xSign = false, zSign = false;
        if (rotation > 20) {
            xSign = true;
            rotation = 40 - rotation;
        }
        if (rotation > 10) {
            zSign = true;
            rotation = 20 - rotation;
        }
        offsetY = 0;
        offsetX = 0;
        switch (rotation) {
          case 10:
            offsetX = -176;
            offsetY = 0;
            break;

          case 0:
            offsetY = 88;
            break;

          default:
            offsetX -= rotation * 16 + 8;
            offsetY -= rotation * 8 + 4;
            offsetY += 88;
            break;
        }
        // A tileAnim of -1 or less adds no animation offset.
        if (tileAnim > -1) {

            switch (rotation) {
              case 0:
                offsetY += 16 * tileAnim * 3 / 8 - 5;
                break;
              case 10:
                offsetX += -(32 * tileAnim * 3 / 8) + 10;
                break;
              default:
                offsetX += -(32 * tileAnim * 3 / 16) + 5;
                offsetY += 16 * tileAnim * 3 / 16 - 2;
                break;

            }
        }
        if (xSign) {
            offsetX = -offsetX;
        }
        if (zSign) {
            offsetY = -offsetY;
        }
    }

    private static void loadBoard() {
        buildBoard(true);
    }

    private static void unloadBoard() {
        buildBoard(false);
    }

    /**
     * Walks all 40 cells. Loading and unloading share this walk, so each cached image is removed
     * with the same j, k and cellOffsetX it was loaded with. Cells whose index is divisible by 10
     * use offset 0, and the rest use ROW_OFFSETS[i / 10]. Loading advances ResourceLoader.progress
     * once per cell.
     */
    private static void buildBoard(boolean load) {
        if (load) {
            GameMIDletMono2.firstRun = true;
        }

        for (byte i = 0; i < 40; ++i) {
            int offset = getCellProperty(i, 0);
            byte cellOffsetX = 0;
            if ((i % 10) != 0) cellOffsetX = ROW_OFFSETS[i / 10];
            getCellProperty(i, 2);
            if (load) {
                try {
                    // Image load failures are ignored, leaving arrowImage as it was.
                    if (offset == 34) {
                        arrowImage = Image.createImage("/" + "go" + ".png");
                    }
                } catch (Exception e) {}
            } else {
                arrowImage = null;
            }

            int j = getCellProperty(i, 3);
            if (j > -1) {
                int k = getCellProperty(i, 5);
                // Negative values from property 5 are clamped to 0.
                if (k < 0) {
                    k = 0;
                }
                if (load) {
                    loadCachedImage(j, k, cellOffsetX);
                } else {
                    removeCachedImage(j, k, cellOffsetX);
                }
            }
            if (load) {
                ++(BackgroundLoader.progress);
            }
        }
    }

    /**
     * Walks rows -9 to 9, each 8 pixels tall, relative to cameraPos, handling up to four edge
     * cells per row. Type 0 draws the fill, icons and cell images. Type 1 outlines cells whose
     * getUnitValue(cell, 2) equals player. Type 2 draws markers. Any Throwable silently ends
     * drawing and leaves what was already painted.
     */
    private static void drawWheel(Graphics g, byte type, byte player, byte boardType) {
        try {
            int screenLeft = cursorBounds[0];
            int top = cursorBounds[1];
            int screenRight = cursorBounds[2];
            int bottom = cursorBounds[3];
            int posX = cursorBounds[4];
            int posY = cursorBounds[5];

            int relCursorX = posX - cameraPos[0];
            int relCursorY = posY - cameraPos[1];
            int relLeft = screenLeft - relCursorX;
            int relTop = top - relCursorY;
            int relRight = screenRight - relCursorX;

            if (type == 0) {
                g.setColor(0x000000);
                // Five outlines, each 2 px wider than the last, make a 5-pixel border with the
                // same 2:1 slope as the row bands.
                for (int i = 0; i < 5; i++) {
                    g.drawLine(0 + relCursorX, 103 + i + relCursorY, 207 + relCursorX + (2 * i), 0 + relCursorY);
                    g.drawLine(0 + relCursorX, -(104 + i) + relCursorY, 207 + relCursorX + (2 * i), -1 + relCursorY);
                    g.drawLine(-208 + relCursorX - (2 * i), 0 + relCursorY, -1 + relCursorX, 103 + i + relCursorY);
                    g.drawLine(-208 + relCursorX - (2 * i), -1 + relCursorY, -1 + relCursorX, -(104 + i) + relCursorY);
                }
            }

            g.setColor(0xA3E7C4);

            int row = -9;
            int startRow = -9;
            int currentY;
            // Row -9 begins 72 px above the centre. When that is above the clip, the loop jumps to
            // the first row inside the clip: for relTop -20 the floor division gives row -3, whose
            // top is at -24.
            if ((currentY = -72 + relCursorY) < relTop) {
                if (relTop < 0) {
                    row = startRow = -((-relTop + 8 - 1) / 8);
                } else {
                    // When the clip top is at or below the centre, the walk starts two rows
                    // higher, clamped to 0..9, so cells on those rows are still drawn. Fill and
                    // icons only begin at startRow.
                    row = startRow = relTop / 8;
                    if ((row -= 2) < 0) {
                        row = 0;
                    }
                    if (row > 9) {
                        row = 9;
                    }
                }
                currentY = row * 8 + relCursorY;
            }

            int endScanline;
            endScanline = bottom;
            // When the clip ends above the centre, rows are walked up to 17 px past the clip
            // bottom, but never past centre + 1.
            if (bottom < relCursorY + 1) {
                endScanline = bottom + 16 + 1;
                if (endScanline > relCursorY + 1) {
                    endScanline = relCursorY + 1;
                }
            }

            // Row -9 is always walked, whatever the scanline limit.
            while (row < 10 && (row < -8 || currentY < endScanline)) {
                int midLeft = -1;
                int midRight = -1;
                int midTop = -1;
                int midBottom = -1;
                switch (row) {
                    case 0:
                        if (relLeft <= -144 && relRight >= -208) {
                            midTop = 10;
                        }
                        if (relLeft <= 208 && relRight >= 144) {
                            midBottom = 30;
                        }
                        break;
                    case 9:
                    case -9:
                        if (relLeft <= 32 && relRight >= -32) {
                            midTop = 20;
                            if (row == 9) {
                                midTop = 0;
                            }
                        }
                        break;
                }

                // Zero is skipped, so rows -9..-1 map to -9..-1 and rows 0..8 to 1..9. Row -3 gets
                // cells 13 and 27; row 2 gets cells 7 and 33. With the corner cells 10, 30, 20 and
                // 0 this covers cells 0..39, and cellIndex / 10 is the side.
                int longDiagLine = row;
                if (row >= 0) {
                    longDiagLine++;
                }
                Image img = null;

                if (row < 9) {
                    int absRow = row;
                    if (row < 0) {
                        // Negative rows are mirrored: rows -1 and 0 get a half-width of 128, and
                        // rows -9 and 8 get 0.
                        absRow = -absRow - 1;
                    }
                    int y;
                    y = (8 - absRow) * 16;
                    int startLine;
                    int endLine;
                    // An edge cell is taken only when that end of the band is not clipped and lies
                    // within 48 px beyond the opposite clip edge.
                    if ((startLine = -y) < relLeft) {
                        startLine = relLeft;
                    } else {
                        if (startLine - 48 <= relRight) {
                            midLeft = 10 - longDiagLine;
                        }
                    }

                    endLine = y;

                    if (endLine > relRight) {
                        endLine = relRight;
                    } else {
                        if (endLine + 48 >= relLeft) {
                            midRight = 30 + longDiagLine;
                        }
                    }

                    // Icons come from iconIds[row + 9], entries 0..17, and are centred on the
                    // axis. The fill covers the whole band, and the icon is painted over it at the
                    // end of the row. The fill is skipped only when the icon spans the entire
                    // visible band. The variable y is reused here as the band width.
                    if (type == 0 && row >= startRow && currentY < bottom) {
                        int line = 0;
                        int line2 = 0;
                        int effectId;
                        if ((effectId = iconIds[row + 9]) > -1) {
                            line = -(line2 = (img = getSprite(effectId, 0)).getWidth() >> 1);
                        }

                        if (line < relLeft) {
                            line = relLeft;
                        }

                        if (line2 > relRight) {
                            line2 = relRight;
                        }

                        if (line2 < line) {
                            img = null;
                        }

                        y = endLine - startLine;
                        if (y > 0 && (startLine < line || endLine > line2)) {
                            g.fillRect(startLine + relCursorX, currentY, y, 8);
                        }
                    }
                }

                // Cells are handled in the order left, right, top, bottom. Drawing below shifts
                // offsetX and offsetY in place.
                for (int j = 0; j < 4; j++) {
                    byte cellIndex = (byte) midLeft;
                    if (j == 1) {
                        cellIndex = (byte) midRight;
                    } else if (j == 2) {
                        cellIndex = (byte) midTop;
                    } else if (j == 3) {
                        cellIndex = (byte) midBottom;
                    }
                    if (cellIndex > -1) {
                        calcUnitCost(cellIndex, -1);

                        switch (type) {
                            case 0: {
                                int id = getCellProperty(cellIndex, 0);
                                int subFrame = 0;
                                // Corner cells 0, 10, 20 and 30 use transform 0; every other cell
                                // uses its side's ROW_OFFSETS entry.
                                if (cellIndex % 10 != 0) {
                                    subFrame = ROW_OFFSETS[cellIndex / 10];
                                }
                                int variant;
                                if ((variant = getCellProperty(cellIndex, 2)) < 0) {
                                    variant = 0;
                                }
                                Image refImg2 = id == 34 ? arrowImage : loadCachedImage(id, variant, subFrame);
                                drawImageRegion(g, refImg2, 0, 0, refImg2.getWidth(), refImg2.getHeight(), subFrame, offsetX + relCursorX, offsetY + relCursorY, 3);
                                if ((id = getCellProperty(cellIndex, 3)) > -1) {
                                    if ((variant = getCellProperty(cellIndex, 5)) < 0) {
                                        variant = 0;
                                    }
                                    refImg2 = loadCachedImage(id, variant, subFrame);
                                    if (getCellKind(cellIndex) == 5) {
                                        int dx = 4;
                                        int dy = 2;
                                        // Case 1 falls through into case 2, giving shifts of
                                        // (-4,2) for side 0, (-4,-2) for side 1, (4,-2) for side 2
                                        // and (4,2) for side 3.
                                        switch (cellIndex / 10) {
                                            case 0:
                                                dx = -4;
                                                break;
                                            case 1:
                                                dx = -4;
                                            case 2:
                                                dy = -2;
                                                break;
                                        }
                                        offsetX += dx;
                                        offsetY += dy;
                                    }
                                    drawImageRegion(g, refImg2, 0, 0, refImg2.getWidth(), refImg2.getHeight(), subFrame, offsetX + relCursorX, offsetY + relCursorY, 3);
                                }
                                break;
                            }
                            case 1:
                                if (player > -1) {
                                    int playerId;
                                    if ((playerId = getUnitValue(cellIndex, 2)) != player) {
                                        break;
                                    }
                                    // Indices past the last colour are reflected back: with 4
                                    // colours, 4 becomes 2 and 5 becomes 1. Only values up to
                                    // twice the last index land in range.
                                    if (boardType > cellTable[0].length - 1) {
                                        boardType = (byte) ((cellTable[0].length - 1 << 1) - boardType);
                                    }
                                    g.setColor(cellTable[playerId][boardType]);

                                    int startX = 8;
                                    int endX = 16;
                                    int deltaY = 8;
                                    int backX = 32;
                                    int endY = 16;
                                    // Odd sides swap the outline's dimensions.
                                    if ((cellIndex / 10 & 1) == 1) {
                                        startX = -8;
                                        endX = 32;
                                        deltaY = 16;
                                        backX = 16;
                                        endY = 8;
                                    }

                                    startX += offsetX + relCursorX;
                                    int startY = -12 + (offsetY + relCursorY);
                                    for (int k = 0; k < 2; k++) {
                                        g.drawLine(startX, startY + k, startX + endX - 1 - (k << 1), startY + deltaY - 1);
                                        g.drawLine(startX - 1, startY + k, startX - backX + (k << 1), startY + endY - 1);
                                        g.drawLine(startX - backX + (k << 1), startY + endY, startX - backX + endX - 1, startY + endY + deltaY - 1 - k);
                                        g.drawLine(startX + endX - 1 - (k << 1), startY + deltaY, startX - backX + endX, startY + endY + deltaY - 1 - k);
                                    }
                                }
                                break;
                            case 2:
                                if (getCellKind(cellIndex) == 5) {
                                    int count = getUnitValue(cellIndex, 5);
                                    // While worker2 exists, liveUnitCounts replaces the stored
                                    // count. drawEndScreen does the same with itemCosts.
                                    if (worker != null) {
                                        count = boardCells[cellIndex];
                                    }
                                    if (count > 0) {
                                        int dx = -12;
                                        int dy = -6;
                                        int step = 4;
                                        int transform = 0;
                                        // Case 1 falls through into case 3. Side 0 gives (12,-6)
                                        // with step +4. Side 1 gives (12,6) with step -4 and
                                        // transform 2. Side 2 gives (-12,6) with step +4. Side 3
                                        // gives (-12,-6) with step -4 and transform 2.
                                        switch (cellIndex / 10) {
                                            case 0:
                                                dx = 12;
                                                break;
                                            case 1:
                                                dx = 12;
                                                dy = 6;
                                            case 3:
                                                step = -4;
                                                transform = 2;
                                                break;
                                            case 2:
                                                dy = 6;
                                                break;
                                        }

                                        int spriteId = 53;
                                        // A count equal to the selected option value is drawn as a
                                        // single sprite 54 with the transform swapped.
                                        if (count == optionValues[1][indexMap[1]]) {
                                            spriteId = 54;
                                            count = 1;
                                            transform = transform == 0 ? 2 : 0;
                                        }

                                        Image marker = loadCachedImage(spriteId, 0, transform);

                                        // center the row of markers on the cell
                                        offsetX += dx - ((count - 1) * step >> 1);
                                        // Each marker also sits 2 px lower than the last, so the
                                        // start is raised by half that spread. For example, count
                                        // 3 with step 4 shifts by dx - 4 and dy - 2. Anchor 33 is
                                        // BOTTOM | HCENTER.
                                        offsetY += dy - ((count - 1) * 2 >> 1);

                                        for (int i = 0; i < count; i++) {
                                            drawImageRegion(g, marker, 0, 0, marker.getWidth(), marker.getHeight(), transform, offsetX + relCursorX, offsetY + relCursorY + (marker.getWidth() >> 2), 33);
                                            offsetX += step;
                                            offsetY += 2;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }

                // The icon is drawn after this row's cells, so it sits on top of them. Anchor 17
                // is TOP | HCENTER.
                if (img != null) {
                    g.drawImage(img, relCursorX, currentY, 17);
                }

                currentY += 8;
                row++;
            }
        } catch (Throwable t) {
        }
    }

    public static void buildMenu() {
        // Empties the queue and returns to state 0. A pendingAction of -1 marks that no decision
        // is waiting.
        difficulty2 = 0;
        state = 0;
        (spriteCoords)[0] = 0;
        spriteCoords[1] = 7;
        spriteCoords[2] = (short) screenWidth;
        spriteCoords[3] = (short) screenHeight;
        setupRecord(menuItems, true, fontId, fontActive, fontHighlight, 20, -1, spriteCoords, 0);
        appendRecord(menuItems, getString(95), 1, 0);
        appendRecord(menuItems, getString(96), 5, 0);
        appendRecord(menuItems, getString(92), 2, 0);
        advanceCursor(menuItems);
        clearItems(menuItems);
        pendingSave2 = -1;
    }

    /**
     * The cursor range runs from minScore up to the larger of minScore and the current slot's
     * field 17.
     */
    private static void updateMinScore() {
        int score = minScore;
        int plrCost;
        if ((plrCost = getUnitField(currentSlot, 17)) > score) {
            score = plrCost;
        }
        moveCursor(minScore, score);
    }

    /**
     * Starts the head item on the actor's turn, with no target, a baseIndex of 0 and a minimum of
     * 1.
     */
    private static void beginRound() {
        currentSlot = actor;
        targetSlot = -1;
        baseIndex = 0;
        minScore = 1;
        updateMinScore();
        if (difficulty2 > 0) {
            buildInfoPanel(queue[0]);
        }
        showMessage(new StringBuffer().append(getString(66)).append("\n\n").append(getString(356 + queue[0])).toString(), 5000, 0xDA0000, fontId, true);
        pendingSave = true;
        if (getUnitField(currentSlot, 17) < minScore) {
            // This is set to 1 when the first slot's field 17 is below minScore. It is written
            // back to 0 whenever the turn moves to a slot other than the target.
            writeRecordValue(menuItems, 0, 4, 1);
        }
    }

    private static void flipCell(byte value) {
        // There is no bound check, so callers must keep queueSize below queue.length.
        queue[difficulty2++] = value;
    }

    private static void popQueuedByte() {
        // Removes the head by shifting the rest left. On an empty queue only the panel text is
        // cleared.
        if (difficulty2 > 0) {
            for (int i = 1; i < difficulty2; i++) {
                queue[i - 1] = queue[i];
            }
            difficulty2--;
        }
        clearPanelText();
    }

    private static int computeDistance(int timeStep, int inputTime1, int inputTime2) {
        // This is the same test that routes the current slot to menu input below, and
        // drawEndScreen shows the menu only while it holds.
        hasSave = getUnitField(currentSlot, 0) == 0;

        int nextState = -1;
        int temp = (inputTime1 & keyMasks[4]) != 0 ? 1 : 0;
        boolean boolTemp = (inputTime1 & 0x800000) != 0;

        // This fires once each time busy2 crosses a multiple of 2000 between busy2 - timeStep and
        // busy2, e.g. from 3950 to 4100. The HUD list then steps forward, wrapping to entry 0 once
        // field 14 reaches field 16. It is skipped in state 2.
        if (state != 2 && busy2 / 2000 != (busy2 - timeStep) / 2000) {
            if (getFieldValue(hudSprites, 14) == getFieldValue(hudSprites, 16)) {
                setFieldValue(hudSprites, 14, 0);
                advanceCursor(hudSprites);
            } else {
                handleKeyAction(hudSprites, keyMasks[1]);
            }
        }

        switch (state) {
            case 0:
                // The turn is back at the target, so the head item is finished. Take the next
                // item, or rebuild the menu when none are left.
                if (targetSlot == currentSlot) {
                    popQueuedByte();
                    if (difficulty2 < 1) {
                        nextState = 6;
                        buildMenu();
                    } else {
                        beginRound();
                    }
                } else if (getUnitField(currentSlot, 0) == 0) {
                    nextState = handleKeyAction(menuItems, inputTime1);
                } else {
                    // While worker2 exists, each call blocks the calling thread for 200 ms. A
                    // pendingAction of -1 means nothing has been decided yet. A value of 1 maps to
                    // result 4 and any other value to result 5; it is then reset so each decision
                    // is used once.
                    if (worker != null) {
                        try {
                            Thread.sleep(200L);
                        } catch (Throwable t) {
                        }
                    } else if (pendingSave2 == -1) {
                        BackgroundLoader.startTask(6, currentSlot);
                    } else {
                        nextState = 5;
                        if (pendingSave2 == 1) {
                            nextState = 4;
                        }
                        pendingSave2 = -1;
                    }
                }
                break;
            case 1:
                if (stepValue(timeStep, inputTime1) < 0) {
                    if (temp != 0) {
                        nextState = 4;
                        scheduleEvent(-1);
                    } else if (boolTemp) {
                        nextState = 0;
                        resetAnimation();
                    }
                }
                break;
            case 2:
                if ((inputTime1 & 0x800000) != 0) {
                    nextState = 0;
                    resetAnimation();
                } else {
                    tickTimer(timeStep, inputTime1, inputTime2);
                }
                break;
        }

        // states 4 and 5 end the current slot's turn; other results only switch the state
        endTurn:
        if (nextState > -1) {
            switch (nextState) {
                // Result 4 makes the current slot the target and stores counter, truncated to
                // short, as baseIndex. It falls through into case 5 so the turn is handed on
                // below.
                case 4:
                    targetSlot = currentSlot;
                    baseIndex = (short) animStep;
                    messageArgs[0] = getString(308 + getUnitField(currentSlot, 26));
                    messageArgs[1] = formatScaled(baseIndex, true);
                    showMessage(formatText(67, messageArgs), 10000, 0xDA0000, fontId, true);
                    messageArgs[0] = null;
                    messageArgs[1] = null;
                case 5:
                    break;
                // Results 0 to 2 only change state and skip the handover; any other value leaves
                // state as is.
                default:
                    if (nextState < 3) {
                        state = (byte) nextState;
                        nextState = 3;
                        if (state == 2 || state == 1) {
                            scheduleEvent(1 << 3);
                            resetAnimation();
                        } else if (state == 0) {
                            scheduleEvent(-1);
                        }
                    }
                    break endTurn;
            }

            if (nextState != 4) {
                messageArgs[0] = getString(308 + getUnitField(currentSlot, 26));
                showMessage(formatText(68, messageArgs), 10000, 0xDA0000, fontId, true);
                messageArgs[0] = null;

                // If no slot has become the target yet, the first slot to pass becomes it, so the
                // item settles when the turn comes back to that slot.
                if (targetSlot < 0) {
                    targetSlot = currentSlot;
                }
            }

            if (baseIndex > 0) {
                // The next minimum is baseIndex raised by 10% and rounded up: 250 gives 275, and
                // 101 gives 112 (from 111.1). While baseIndex is 0, minScore stays as it is.
                minScore = (short) ((((baseIndex * 110) + 99) / 100));
            }

            // Advance round-robin, skipping slots whose field 1 is 2. Every slot except targetSlot
            // is also skipped if its field 17 is below minScore. The loop ends only when some slot
            // passes; targetSlot passes whatever its field 17 is, as long as its field 1 is not 2.
            do {
                currentSlot = (byte) ((currentSlot + 1) % slotCount);
            } while ((getUnitField(currentSlot, 1) == 2 || (currentSlot != targetSlot && getUnitField(currentSlot, 17) < minScore)));

            // Reaching targetSlot again settles the item. Because targetSlot then equals
            // currentSlot, the next call in state 0 pops the queue.
            if (currentSlot == targetSlot) {
                if (baseIndex > 0) {
                    linkUnit(queue[0], currentSlot, baseIndex);
                    messageArgs[0] = getString(308 + getUnitField(targetSlot, 26));
                    messageArgs[1] = getString(356 + queue[0]);
                    messageArgs[2] = formatScaled(baseIndex, true);
                    showMessage(formatText(69, messageArgs), 10000, 0xDA0000, fontId, true);
                    messageArgs[0] = null;
                    String tmp;
                    messageArgs[1] = tmp = null;
                    messageArgs[2] = tmp;
                } else {
                    messageArgs[0] = getString(356 + queue[0]);
                    showMessage(formatText(70, messageArgs), 10000, 0xDA0000, fontId, true);
                    messageArgs[0] = null;
                }
            } else {
                writeRecordValue(menuItems, 0, 4, 0);
            }

            updateMinScore();
            setFieldValue(menuItems, 27, 0);
            state = 0;
            nextState = 3;
        }

        // The result is narrowed to -1 (nothing happened), 6 (queue emptied and menu rebuilt) or 3
        // (anything else changed).
        if (nextState <= -1 || nextState == 6) {
        } else {
            nextState = 3;
        }

        return nextState;
    }

    /**
     * Nothing is drawn while the queue is empty. State 2 shows the actor's unit panel; every other
     * state shows this screen.
     */
    private static void drawEndScreen(Graphics g) {
        if (difficulty2 > 0) {
            switch (state) {
                default:
                    g.setColor(0x3F);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    byte type = queue[0];

                    int count;
                    // Counts 0 to 7 use colorTable[count] and colorTable[12 + count], so the table
                    // needs at least 20 entries. Counts of 8 or more use white.
                    if ((count = countMatches(type, ((byte) 2))) < 8) {
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0x7F7F7F);
                    }

                    g.drawRect(0, 1, screenWidth - 1, (cellPadding << 1) + 3);
                    g.drawRect(1, 0, screenWidth - 3, (cellPadding << 1) + 5);

                    if (count < 8) {
                        g.setColor(colorTable[12 + count]);
                        g.drawRect(2, 2, screenWidth - 5, (cellPadding << 1) + 1);

                        g.setColor(colorTable[count]);
                        g.fillRect(2, 3, screenWidth - 5, (cellPadding << 1) + 1);
                    } else {
                        g.setColor(0xFFFFFF);
                        g.fillRect(2, 2, screenWidth - 4, (cellPadding << 1) + 2);
                    }

                    byte[] temp;
                    // The shift binds looser than the minus, so this is (screenWidth - list width)
                    // / 2: 176 and 100 give 38. yPos centres the list inside the header.
                    int xPos = screenWidth - ((readShortAt(temp = (byte[]) hudSprites[0], 18, 2)) - (readShortAt(temp, 18, 0))) >> 1;
                    int yPos = 3 + cellPadding - (readShortAt(temp, 18, 3) - readShortAt(temp, 18, 1) >> 1);

                    drawingOverlay = true;
                    paintList(hudSprites, g, xPos, yPos);
                    drawingOverlay = false;

                    Image img = null;

                    int maxHeight = (img = getSprite(55, 0)).getHeight();
                    int maxWidth = img.getWidth();

                    // find the largest slot icon
                    int bestSlot = 0;
                    for (byte slot = (byte) bestSlot; slot < slotCount; slot++) {
                        int slotType = getUnitField(slot, 26);
                        int posX = maxHeight;
                        // The left posX is read before the assignment, so the old maximum is
                        // compared with the new height. Width and height maxima are tracked
                        // separately and may come from different sprites.
                        if (posX < (posX = (img = getSprite(56 + slotType, 0)).getHeight())) {
                            maxHeight = posX;
                        }

                        posX = maxWidth;
                        if (posX < (posX = img.getWidth())) {
                            maxWidth = posX;
                        }
                    }

                    int buttonX = lineHeight << 1;
                    // The icon row is at least two text lines tall.
                    if (maxHeight < buttonX) {
                        maxHeight = buttonX;
                    }

                    // buttonX is a y coordinate from here on: the row starts 4 px below the header
                    // border.
                    buttonX = 9 + (cellPadding << 1);
                    // This row is hidden only when the turn is back at the target and baseIndex is
                    // 0.
                    if (targetSlot != currentSlot || baseIndex != 0) {
                        g.drawImage(getSprite(56 + getUnitField(currentSlot, 26), 0), 3 + (maxWidth >> 1), buttonX + (maxHeight >> 1), 3);
                        drawLabel(fontId);
                        // The name is bottom-anchored 2 px above the row's middle and the cost is
                        // top-anchored 1 px below it, so the two lines straddle the middle.
                        drawString(getString(308 + getUnitField(currentSlot, 26)), 6 + maxWidth, (buttonX + (maxHeight >> 1)) - 2, 36);
                        short cost = (short) getUnitField(currentSlot, 17);
                        if (worker != null) {
                            cost = itemCosts[currentSlot];
                        }
                        drawString(formatScaled(cost, true), 6 + maxWidth, (buttonX + (maxHeight >> 1)) + 1, 20);
                    }

                    int footerHeight = maxHeight + lineHeight;
                    // The footer frame keeps a 3 px margin, and one text line for string 71 sits
                    // above its icon row.
                    int buttonY = buttonX + (maxHeight + 3);
                    writeShortAt(buttonLayout, 0, 0, 0);
                    writeShortAt(buttonLayout, 0, 1, 0);
                    writeShortAt(buttonLayout, 0, 2, screenWidth - 6);
                    writeShortAt(buttonLayout, 0, 3, footerHeight);
                    drawFrame(buttonLayout, 0, g, 0xDA0000, 3, screenHeight - footerHeight - 3);
                    drawLabel(fontId);
                    messageArgs[0] = formatScaled(baseIndex, true);
                    drawString(formatText(71, messageArgs), 3, screenHeight - footerHeight - 3, 20);
                    messageArgs[0] = null;

                    // bestSlot now holds a sprite id: 55 by default, or the target slot's icon
                    // once baseIndex is above 0.
                    bestSlot = 55;
                    if (targetSlot > -1 && baseIndex > 0) {
                        bestSlot = 56 + getUnitField(targetSlot, 26);
                    }

                    if (bestSlot > -1) {
                        (img = getSprite(bestSlot, 0)).getWidth();
                        g.drawImage(img, 3 + (maxWidth >> 1), (screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1), 3);
                    }

                    drawLabel(fontId);

                    String tmp;
                    if (targetSlot > -1 && baseIndex > 0) {
                        tmp = getString(308 + getUnitField(targetSlot, 26));
                        drawString(tmp, 6 + maxWidth, ((screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1)) - 2, 36);
                        short cost = (short) getUnitField(targetSlot, 17);

                        if (worker != null) {
                            cost = itemCosts[targetSlot];
                        }
                        tmp = formatScaled(cost, true);

                        drawString(tmp, 6 + maxWidth, (screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1), 20);
                    } else {
                        tmp = getString(307);
                        drawString(tmp, 6 + maxWidth, (screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1), 36);
                    }

                    // The menu appears only while the turn has not reached the target and the
                    // current slot's field 0 is 0. State 1 shows the value selector instead.
                    if (targetSlot != currentSlot) {
                        if ((getUnitField(currentSlot, 0)) == 0) {
                            xPos = screenWidth - ((readShortAt(temp = (byte[]) menuItems[0], 18, 2)) - (readShortAt(temp, 18, 0))) >> 1;
                            yPos = buttonY;

                            if (state != 1) {
                                if (hasSave) {
                                    drawFrame((byte[]) menuItems[0], 18, g, 0xDA0000, xPos, yPos);
                                    paintList(menuItems, g, xPos, yPos);
                                }
                            }
                            if (state == 1) {
                                xPos = screenWidth - valueWidth >> 1;
                                yPos = buttonY + (lineHeight - 0);
                                g.setColor(95);
                                g.fillRect(0, yPos - 2, screenWidth, overlayHeight + 4);
                                drawValueSelector(g, xPos, yPos);
                            }
                        }
                    }
                    break;
                case 2:
                    drawUnitPanel(((byte) getUnitField(actor, 3)), g);
                    break;
            }

            // Bit 0x400 flips every 1024 units of busy2, so the overlay blinks while worker2
            // exists.
            if (worker != null && (busy2 & 0x400) == 0) {
                drawFrame((byte[]) fallbackSprites[0], 18, g, 0xDA0000, 0, 0);
                drawingOverlay = true;
                paintList(fallbackSprites, g, 0, 0);
                drawingOverlay = false;
            }
        }
    }

  // Property-table widget, moved from GameScreen.14 (the other build).
  public static final int getUnitCount(final int state) {
    if(state == 0 || state > 6) {
      return 2;
    }
    return 3;
  }

  /**
   * Returns the flat unit index of a row's first cell. Rows 0 and 7 and up hold 2 units and rows 1
   * to 6 hold 3, so row 3 maps to 3*2+2 = 8, just after row 2's units 5 to 7. Row 11 starts at 28,
   * giving 30 units that fit the 32-bit dirty mask.
   */
  public static final byte getIndex(final int line, final int pos) {
    int pos1 = line;
    if(line > 7) {
      pos1 = 6;
    }
    else if(pos1 > 0) {
      --pos1;
    }
    return (byte)((line * 2 + pos1) + pos);
  }


  public static final void initField(final byte[] dataField, final byte btnIdx) {
    dataField[1] = btnIdx;
    final byte[] line = boardRows[btnIdx];
    // Cell value 0 means no member, 1 another line's member, 2 this line's member and 3 this
    // line's member with kind 2.
    for(int i = 27; i > -1; i--) {
      final byte code = cardTypes[i];
      byte pos = 1;
      final byte memberIdx = (byte)getUnitValue(code, 2);
      if(getUnitValue(code, 2) == btnIdx) {
        pos = 2;
        if(getUnitValue(code, 1) == 2) {
          pos = 3;
        }
      }
      else if(memberIdx < 0) {
        pos = 0;
      }
      setCell(dataField, i, pos);
    }
    byte j = 0;
    while(j < 2) {
      int m = 0;
      // Cells 28 and 29 hold 2 if this line has the entry, 1 if any line has it, and 0 otherwise.
      if(line[24 + j] > -1) {
        m = 2;
      }
      else {
        for(byte val = 0; val < slotCount; ++val) {
          if(getUnitField(val, 24 + j) > -1) {
            m = 1;
          }
        }
      }
      setCell(dataField, 28 + j, (byte)m);
      j++;
    }
    dataField[3] = dataField[2] = 0;
    writeInt(dataField, 4, -1);
    writeShort(dataField, 8, (short)0);
  }

  public static final void markAllDirty(final byte[] dataField) {
    writeInt(dataField, 4, -1);
  }

  public static final void markCardDirty(final byte[] dataField, int cardIdx) {
    int i = readInt(dataField, 4);
    final byte first = getIndex(cardIdx, 0);
    final int numUnits = getUnitCount(cardIdx);
    for(int k = 0; k < numUnits; ++k) {
      i = (i | 1 << first + k);
    }
    writeInt(dataField, 4, i);
  }

  public static final void markCellDirty(final byte[] dataField, final int i, final int j) {
    // In mode 0 selection covers a whole row, so the whole row is dirtied, and row 8 also takes
    // row 9 with it.
    if(dataField[0] != 0) {
      writeInt(dataField, 4, readInt(dataField, 4) | 1 << getIndex(i, j));
      return;
    }
    markCardDirty(dataField, i);
    if(i == 8) {
      markCardDirty(dataField, 9);
    }
  }

  public static final void resetFlags(final byte[] dataField) {
    writeShort(dataField, 8, (short)0);
    markAllDirty(dataField);
  }

  public static final void setLineFlag(final byte[] dataField, int bit) {
    short word = (short)(1 << bit);
    // Rows 8 and 9 share one highlight, so bit 8 sets both bits 8 and 9 (0x300).
    if(bit == 8) {
      word = 768;
    }
    final short current = readShort(dataField, 8);
    // Only dirties and writes when a requested bit is still clear, so repeated calls cost nothing.
    if((current & word) != word) {
      word = (short)(current | word);
      markCardDirty(dataField, bit);
      if(bit == 8) {
        markCardDirty(dataField, 9);
      }
      writeShort(dataField, 8, word);
    }
  }

  /**
   * Returns -1 if nothing moved. Row moves return 1 forward or 2 back, and 3 or 4 when blocked at
   * the start or end. Column moves return 5 or 6, and 7 or 8 when blocked. Keys matching
   * keyMasks[0] and [1] change the row. Keys matching [2] and [3] change the column, but only when
   * the mode is not 0.
   */
  public static final int handleKey(final byte[] dataField, final int key, final int keyCode, final int key_num) {
    byte rowCount = 11;
    if(dataField[0] == 2) {
      rowCount = 12;
    }
    int row = dataField[2];
    int col = dataField[3];
    final int state = dataField[0];
    int dx = 0;
    int dy = 0;
    if((keyCode & keyMasks[0]) != 0) {
      dx = -1;
    }
    else if((keyCode & keyMasks[1]) != 0) {
      dx = 1;
    }
    if((keyCode & keyMasks[2]) != 0) {
      dy = -1;
    }
    else if((keyCode & keyMasks[3]) != 0) {
      dy = 1;
    }
    if(dx != 0) {
      // Mark the old and the new position dirty so both the lost and the gained highlight are
      // redrawn.
      markCellDirty(dataField, row, col);
      row += dx;
      // Bit 2 of the wrap flags allows wrapping rows, bit 1 allows wrapping columns.
      final int wrap = dataField[10] & 2;
      if(row < 0) {
        if(wrap == 0) {
          return 3;
        }
        row = rowCount - 1;
      }
      if(row > rowCount - 1) {
        if(wrap == 0) {
          return 4;
        }
        row = 0;
      }
      // In mode 0 rows 8 and 9 act as one, so row 9 is stepped over in either direction.
      if((state == 0) && (row == 9)) {
        row = 8;
        if(dx > 0) {
          row = 10;
        }
      }
      int result = 2;
      if(dx > 0) {
        result = 1;
      }
      // Rows 0 and 7 and up have only columns 0 and 1, so column 2 is clamped when entering them.
      if((col == 2) && ((row == 0) || (row > 6))) {
        dataField[3] = 1;
        col = 1;
      }
      markCellDirty(dataField, row, col);
      dataField[2] = (byte)row;
      return result;
    }
    if((state != 0) && (dy != 0)) {
      markCellDirty(dataField, row, col);
      // The column limit comes from the current row, which a column move never changes.
      final int units = getUnitCount(row);
      int newCol = col + dy;
      final int wrap = dataField[10] & 1;
      if(newCol < 0) {
        if(wrap == 0) {
          return 7;
        }
        newCol = (byte)(units - 1);
      }
      if(newCol > units - 1) {
        if(wrap == 0) {
          return 8;
        }
        newCol = 0;
      }
      int result = 6;
      if(dy > 0) {
        result = 5;
      }
      dataField[3] = (byte)newCol;
      markCellDirty(dataField, row, newCol);
      return result;
    }
    return -1;
  }

  public static final void setCell(final byte[] dataField, final int i, final byte state) {
    dataField[11 + i * 1] = state;
  }

  public static final byte getCell(final byte[] dataField, final int i) {
    return dataField[11 + i * 1];
  }

  public static final void drawTable(final byte[] dataField, final Graphics g, final boolean focused, final boolean alternate, final int x, final int y) {
    final byte selRow = dataField[2];
    final byte selCol = dataField[3];
    byte state = dataField[0];
    final boolean extended = state == 2;
    int rowCount = 11;
    if(extended) {
      rowCount = 12;
      state = 1;
    }
    int height = 111;
    if(extended) {
      height = 119;
    }
    int margin = cellWidth - 29;
    // Centers the 29-pixel cell block, e.g. tableWidth 40 gives margin 11 and startX 6.
    final int startX = margin - (margin >> 1);
    int dirty = readInt(dataField, 4);
    final int clipTop = g.getClipY();
    final int clipBottom = g.getClipHeight() + clipTop;
    // A full repaint ignores the dirty mask and draws every cell.
    if(redrawNeeded > 0) {
      dirty = -1;
    }
    final short highlighted = readShort(dataField, 8);
    // first pass draws unselected cells, second pass the selected ones on top
    for(byte pass = 0; pass < 2; pass++) {
      int shade = 1;
      if(alternate) {
        shade = 0;
      }
      int rowY = 1;
      byte row = 0;
      while(row < rowCount) {
        final boolean marked = (highlighted & 1 << row) != 0;
        int cellX = startX;
        int cellInset = startX;
        int cellWidth = 10;
        // Rows below the clip end the pass, and rows above it are skipped.
        if(rowY + y - 1 > clipBottom) {
          break;
        }
        int rowHeight = 10;
        if(row == rowCount - 1) {
          // The last row stretches to the table bottom: row 10 at rowY 101 gets 1+111-101 = 11
          // pixels, and row 11 in mode 2 gets 1+119-111 = 9.
          rowHeight = 1 + height - rowY;
        }
        if(rowY + y + rowHeight - 1 > clipTop) {
          final byte first = getIndex(row, 0);
          final int units = getUnitCount(row);
          byte styleIdx;
          if(row < 11) {
            styleIdx = (byte)countMatches(cardTypes[first], (byte)2);
          }
          else {
            styleIdx = (byte)(row - 1);
          }
          switch(row) {
            // Row 11 is wider and falls through to flip the shade. The shade is not reset per row,
            // so rows 8, 10 and 11 each flip it.
            case 11:
              cellWidth = 13;
            case 8:
            case 10:
              shade = 1 - shade;
              break;
            default:
              break;
          }
          int colorIdx = shade;
          if(marked) {
            // Highlighted rows use the second pair of row colors and styles 12 entries further on.
            colorIdx += 2;
            styleIdx += 12;
          }
          int style = colorTable[styleIdx];
          boolean selected = focused;
          if(state == 0) {
            if(row == 9) {
              // In mode 0 row 9 looks selected whenever row 8 is.
              selected &= selRow == 8;
            }
            else {
              selected &= row == selRow;
            }
          }
          boolean cleared = false;
          boolean owned = false;
          byte code;
          if((row < 8) && (cleared = isCapturable(code = cardTypes[first])) && (getUnitValue(code, 2) == dataField[1])) {
            owned = true;
          }
          // The mask covers all of this row's unit bits, so any dirty unit redraws the whole span.
          if(cleared && (dirty & (1 << units) - 1 << first) != 0) {
            final boolean rowSelected = state == 0 && selected;
            if(pass == 0) {
              g.setColor(colors[colorIdx]);
              g.fillRect(cellX + x - cellInset, rowY + y - 1, cellWidth, rowHeight);
            }
            if(rowSelected == (pass == 1)) {
              drawCounterBox(g, style, rowSelected, units, owned, marked, cellX + x, rowY + y);
            }
          }
          int col = 0;
          while(col < units) {
            if((dirty & 1 << first + col) != 0) {
              if(state == 1) {
                selected = focused && selRow == row && selCol == col;
              }
              if(selected == (pass == 1)) {
                if(cleared) {
                  if((state == 1) && selected) {
                    drawButton(g, (byte)4, style, selected, cellX + x, rowY + y);
                  }
                }
                else {
                  int fillWidth = cellInset + cellWidth - 1;
                  if(col == units - 1) {
                    fillWidth = cellInset + cellWidth - cellX;
                  }
                  g.setColor(colors[colorIdx]);
                  g.fillRect(cellX + x - cellInset, rowY + y - 1, fillWidth, rowHeight);
                  if((row == 11) && (col > 0)) {
                    style = colorTable[styleIdx + col];
                  }
                  byte value = getCell(dataField, first + col);
                  if(row == 11) {
                    // Flag bits passed to drawCell: 0x10 for row 11 and 0x40 for a highlighted
                    // row.
                    value |= 0x10;
                  }
                  if(marked) {
                    value |= 0x40;
                  }
                  drawButton(g, value, style, selected, cellX + x, rowY + y);
                }
              }
            }
            cellInset = 1;
            col++;
            cellX += cellWidth;
          }
        }
        row++;
        rowY += 10;
      }
    }
    // Everything pending has been drawn, so later calls paint only cells marked after this.
    writeInt(dataField, 4, 0);
  }

  public static final void initScroll(final byte state, final int height) {
    maxHeight = 111;
    if(state == 2) {
      maxHeight = 119;
    }
    // visibleHeight is capped at the table height, so it never exceeds the content.
    scrollable = height < maxHeight;
    bottomMargin2 = height;
    if(bottomMargin2 > maxHeight) {
      bottomMargin2 = maxHeight;
    }
    lastCounter = 0;
  }

  public static final void scrollToSelection(final byte[] dataField) {
    if(maxHeight <= bottomMargin2) {
      return;
    }
    final byte row = dataField[2];
    // Row pixel span relative to the table: top is 10*row and the bottom is 10 below (8 for row
    // 11). In mode 0, row 8 also spans row 9.
    final int top = 1 + 10 * row - 1;
    int bottom = top + 1;
    if(row == 11) {
      bottom += 7;
    }
    else {
      bottom += 9;
    }
    if((dataField[0] == 0) && (row == 8)) {
      bottom += 10;
    }
    int rowCount = 11;
    if(maxHeight == 119) {
      rowCount = 12;
    }
    if(row == rowCount - 1) {
      ++bottom;
    }
    // The 20 pixels are the two 10-pixel arrow bands. For visibleHeight 60 and row 6 (top 60,
    // bottom 70), scrollY must be at least 30. The top check runs second, so it wins when the row
    // is taller than the window.
    final int minScroll = bottom - bottomMargin2 + 20;
    final int oldScroll = lastCounter;
    if(lastCounter < minScroll) {
      lastCounter = minScroll;
    }
    if(top < lastCounter) {
      lastCounter = top;
    }
    if(oldScroll != lastCounter) {
      markAllDirty(dataField);
    }
  }

  public static final int handleKeyScrolled(final byte[] dataField, final int key, final int keyCode, final int key_num) {
    final byte oldRow = dataField[2];
    final int result = handleKey(dataField, key, keyCode, key_num);
    // Only a row change can move the selection vertically, so column moves never scroll.
    if((maxHeight > bottomMargin2) && (dataField[2] != oldRow)) {
      scrollToSelection(dataField);
    }
    return result;
  }

  public static final void drawTableScrolled(final byte[] dataField, final Graphics g, boolean focused, final boolean alternate, int screenX, int screenY) {
    int clipX = 0;
    int clipY = 0;
    int clipWidth = 0;
    int clipHeight = 0;
    int colorIdx = 0;
    if(alternate) {
      colorIdx = 1;
    }
    if(maxHeight > bottomMargin2) {
      clipX = g.getClipX();
      clipY = g.getClipY();
      clipWidth = g.getClipWidth();
      clipHeight = g.getClipHeight();
      // The arrow bands are outside the table's dirty tracking, so they are drawn only on a full
      // repaint.
      if(redrawNeeded > 0) {
        // scroll arrows above and below the table
        g.setColor(colors[colorIdx]);
        g.fillRect(screenX, screenY, cellWidth, 10);
        g.fillRect(screenX, ((screenY + bottomMargin2) - 10), cellWidth, 10);
        g.setColor(0xffffff);
        drawSkewedRows(g, (screenX + (cellWidth >> 1)), (screenX + (cellWidth >> 1)), screenY + 3, (screenX + (cellWidth >> 1)) - 3, (screenX + (cellWidth >> 1)) + 3, screenY + 6);
        drawSkewedRows(g, (screenX + (cellWidth >> 1)) - 3, (screenX + (cellWidth >> 1)) + 3, (screenY + bottomMargin2) - 7, (screenX + (cellWidth >> 1)), (screenX + (cellWidth >> 1)), ((screenY + bottomMargin2) - 4));
      }
      // Narrows the clip to the band between the arrows. The caller's clip is saved above and
      // restored after drawing.
      g.setClip(clipX, screenY + 10, clipWidth, bottomMargin2 - 10 - 10);
      screenY += 10;
    }
    drawTable(dataField, g, focused, alternate, screenX, screenY - lastCounter);
    if(maxHeight > bottomMargin2) {
      g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }

  /**
   * Top-left coordinate that centers extent i on y, e.g. y 50 and i 21 give 40.
   */
  public static final int centerOffset(final int y, final int i) {
    return y - (i >> 1);
  }

  // Set while updates wait for a state change (GameFlow.update returns early).
  public static boolean updateSuspended;
  // Offset of the title text below the screen middle on the trial screens 108 and 109.
  public static int titleOffset;

  // Sound and option helpers, from GameScreen.13 (the other build). This build has one option,
  // sound, in optionValues3, kept in record "c".
  public static void showDisplayable(Displayable d) {
    // Already-current displayables are not set again, and the screen is not cleared.
    if (currentDisplayable != d) {
      display.setCurrent(currentDisplayable = d);
    }
  }

  public static void playEffect(int id, int delay) {
    // Negative ids are ignored. Otherwise all sounds stop before the new one plays.
    if (id < 0) return;
    SoundPlayer.stopCurrent();
    SoundPlayer.play(id, delay);
  }

  public static String getLabel2(int n) {
    String r = null;
    // Returns null for n beyond menuTitles. Otherwise the title label is used when the option is 1.
    if (n < menuTitles.length) {
      r = menuHints[n];
      if (optionValues3[n] == 1) {
        r = menuTitles[n];
      }
    }
    return r;
  }

  public static void toggleOption(int n, boolean b) {
    // A preview plays only when b is true and sound was just turned on.
    optionValues3[n] = optionValues3[n] == 0 ? 1 : 0;
    if (optionValues3[0] == 0) {
      SoundPlayer.stopCurrent();
    }
    SoundPlayer.setSoundEnabled(optionValues3[0] != 0);
    if (b && n == 0 && optionValues3[0] == 1) {
      playEffect(131074, 0);
    }
  }

  public static boolean saveOptions() {
    boolean r = false;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      for (int n = 0; n < optionValues3.length; n++) {
        dos.writeInt(optionValues3[n]);
      }
      // On a failed or throwing save, record "c" is deleted so no partial record is left.
      r = saveRecord("c", 1, bos.toByteArray());
      if (!r) {
        deleteStore("c");
      }
    } catch (Exception e) {
      if (GameMIDletMono2.debugEnabled) {
        GameMIDletMono2.debugMessage = "AppInterface.optionsSave()\n" + e.toString() + "\n" + e.getMessage();
        GameFlow.setState(2);
      }
      deleteStore("c");
    }
    return r;
  }

  public static void loadOptions() {
    try {
      DataInputStream dis = null;
      if ((dis = openRecordStream("c", 1)) != null) {
        // A short record throws after some values are read, and the record is deleted.
        for (int n = 0; n < optionValues3.length; n++) {
          optionValues3[n] = dis.readInt();
        }
        dis.close();
      }
    } catch (Exception e) {
      if (GameMIDletMono2.debugEnabled) {
        GameMIDletMono2.debugMessage = "AppInterface.optionsLoad()\n" + e.toString() + "\n" + e.getMessage();
        GameFlow.setState(2);
      }
      deleteStore("c");
    }
    // Always rewrites "c", so the stored record matches the current option count.
    saveOptions();
    SoundPlayer.setSoundEnabled(optionValues3[0] != 0);
  }

  /**
   * Returns true if code's slot was already marked; otherwise marks it and returns false. code
   * must appear in itemIds.
   */
  public static boolean markSlotUsed(int code) {
    int n = 0;
    while (n < itemIds.length && code != itemIds[n]) {
      n++;
    }
    if (flags[n]) {
      return true;
    }
    flags[n] = true;
    return false;
  }

  /**
   * Clears the per-game fields of every player row (state, position, rolls, counters), keeping
   * the kind, strength and token chosen on the setup pages.
   */
  public static void clearPlayers() {
    for (byte p = 0; p < boardRows.length; p++) {
      for (int f = 1; f < 9; f++) {
        setUnitField(p, f, 0);
      }
      setUnitField(p, 19, 0);
    }
  }

  // Fresh decks, and an empty auction queue with its bid menu, for a new game.
  public static void setupNewGame() {
    shuffleDecks();
    buildMenu();
  }

  // The soft key labels may have changed: repaint.
  private static void applyPending() {
    needsRedraw = true;
  }
}
