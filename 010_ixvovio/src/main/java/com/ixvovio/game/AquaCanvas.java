/*
 * Runs a full-screen MIDP game on one Canvas whose loop thread repeatedly calls tick and then
 * repaints, stepping a top-level status machine through a sound prompt, two splash images, menus,
 * level setup, play and result screens. Almost all state is static and shared. keyPressed and
 * commandAction OR key bits into m_keyPressed, and tick, menu_tick and tickGame read them and
 * clear the buffer once a press is used. During play a second value, gameStatus, moves through
 * target preview, run-up, angle choice, an optional portrait close-up, launch delay, physics
 * simulation and a score tally, while paint draws whichever screen status names. Settings and
 * per-level best scores persist as one fixed-size RecordStore record, and menus are lists of text
 * ids drawn with a home-made softkey bar.
 */
package com.ixvovio.game;

import com.ixvovio.game.physics.PMaths;
import com.ixvovio.game.physics.PhysicsEngine;
import com.ixvovio.game.physics.Vector2D;
import com.ixvovio.resource.ResourceMgr;
import com.ixvovio.sound.SoundManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Extends Canvas so it can draw every screen itself. It runs as the game-loop Runnable and is also
 * its own CommandListener, so softkey commands come back as key bits.
 */
public class AquaCanvas extends Canvas implements Runnable, CommandListener {

	// Status flags of game
	public static final int ASTATUS_STARTUP = 1 << 1;
	/**
	 * Each status is a distinct single bit. tick and paint compare status with ==, and showNotify
	 * tests it with &.
	 */
	public static final int ASTATUS_SPLASH = 1 << 2;
	public static final int ASTATUS_MENU = 1 << 3;
	public static final int ASTATUS_INITIALIZING = 1 << 4;
	public static final int ASTATUS_PLAYING = 1 << 5;
	public static final int ASTATUS_PREPLAYING = 1 << 6;
	public static final int ASTATUS_INFO = 1 << 7;
	public static final int ASTATUS_INFO2 = 1 << 8;
	public static final int ASTATUS_GAMELOBBY = 1 << 9;
	public static final int ASTATUS_SOUND_SPLASH = 1 << 10;

	// GAMESTATUS flags
	public static final int AGS_READY = 1 << 1;
	/**
	 * In the shown code gameStatus holds one of these bits at a time. tickGame compares it with
	 * ==, while the hud*Visible helpers mask several bits at once to decide which overlays
	 * paintGame draws.
	 */
	public static final int AGS_TARGET = 1 << 2;
	public static final int AGS_RUN = 1 << 3;
	public static final int AGS_ANGLE = 1 << 4;
	public static final int AGS_MANGA = 1 << 5;
	public static final int AGS_PRELAUNCH = 1 << 6;
	public static final int AGS_DELAY = 1 << 7;
	public static final int AGS_SIMU = 1 << 8;
	public static final int AGS_PAUSE = 1 << 9;
	public static final int AGS_END = 1 << 10;
	public static final int AGS_END2 = 1 << 11;

	// Persistent data
	public static final String AQUA_PARAMS_NAME = "aqp";
	/**
	 * Matches the record layout that writePrefs builds: two booleans (1 byte each), maxLevel (4
	 * bytes) and 16 score ints (64 bytes), so 2 + 4 + 64 = 70. addRecord and setRecord copy
	 * exactly this many bytes from the buffer, so changing the layout means changing this size
	 * too.
	 */
	public static final int AQUA_PARAMS_SIZE = 70;
	/**
	 * menu_ginit sets this when either demo flag is on. shouldUnlock then refuses to unlock level
	 * index 3.
	 */
	public static boolean DEMO_MODE = false;

	// Engine-related constants
	public static final int AQUA_PARTICLES_CNT = 10;
	public static final int AQUA_PARTICLES_LIFE = 255;
	public static final int AQUA_PARTICLES_LIFEADDER = 20;
	public static final int AQUA_CAMERA_STEPS_TO_RECENTER = 10;
	/**
	 * Height of the bottom HUD strip. paintObjects clips world drawing to the area above it, and
	 * paintGame clips to the same area on frames where the HUD is not redrawn.
	 */
	public static final int AQUA_BOTTOM_BORDER = 25;
	public static final int AQUA_OBJECTS_YADDITIONAL = 9;
	public static final int AQUA_SPEEDBAR_OFFSET = 8;
	public static final int AQUA_BACKLAYER_XSPEED = 128;
	public static final int AQUA_BACKLAYER_YSPEED = 32;
	public static final int AQUA_HUD_ANGLETONUMBER = 4;
	public static final int AQUA_PIXELS_IN_METER = 10;
	public static final int AQUA_BALANCE_Y = 30;
	public static final int AQUA_DISTANCE_HEIGHT = 7;
	public static final int AQUA_DISTANCE_BORDER = 0;
	public static final int AQUA_ANGLE_MAXSPEED = 10;
	/**
	 * In the angle phase, fire presses are discarded until time_game has moved this many ms past
	 * lastAngleTime.
	 */
	public static final int AQUA_DELAY_ANGLE = 500;
	/**
	 * triggerLaunch divides this by 100000, so each launch adds 10 explosion particles.
	 */
	public static final int AQUA_EXPLOSIONS_IMPACT = 1000000;

	// Splash screen
	public static final int AQUA_SPLASH_CN = 2000;
	/**
	 * tick compares the AQUA_SPLASH_CN delay above with total_time, which grows by 50 each tick,
	 * so each splash phase lasts 40 ticks unless it is skipped.
	 */
	public static final int AQUA_SPLASH_MS = 1100;

	// Menu related constants
	public static final int AQUA_MENU_TOPSPACE = 8;
	public static final int AQUA_MENU_SPACE = 8;
	public static final int AQUA_MENU_HORIZONTALSPACE = 10;

	// Gameplay related constants
	public static final int AQUA_DELAY_LAUNCH = 150;
	/**
	 * The portrait close-up keeps a fixed pool of 5 background streaks. The OPEN and CLOSE values
	 * are how many pixels the clip window grows or shrinks per tick, and ENTER is the portrait's
	 * starting slide speed, which is halved every tick.
	 */
	public static final int AQUA_MANGA_PARTICLESCNT = 5;
	public static final int AQUA_MANGA_OPEN = 10;
	public static final int AQUA_MANGA_CLOSE = 10;
	public static final int AQUA_MANGA_ENTER = 20;
	public static final int AQUA_MANGA_VEL = 7;
	/**
	 * The small taunt stays up for this many ms of time_game before the close-up starts to close.
	 */
	public static final int AQUA_MANGA_TIME = 1000;
	/**
	 * After a level unlock, ASTATUS_INFO2 shows its text for this many ms of time_game and then
	 * falls back to ASTATUS_INFO.
	 */
	public static final int AQUA_SCORE_TIME = 2000;
	public static final int AQUA_DEFAULT_LEVELS = 0;
	public static final int AQUA_SCORE_HITOBJECT = 1000;

	/**
	 * RNDnext returns values 0 to 996. Callers reduce them further with %, for example % 5 to
	 * choose among five taunts.
	 */
	public static final int RND_MAX_VALUE = 997;

	// Keys
	public static final int KEY_UP = 1 << 0;
	/**
	 * Each key has its own bit, so several presses between two ticks add up through |=, and
	 * handlers test them with &. KEY_CLEAR is not a bit: it is a raw key code that keyPressed
	 * compares against.
	 */
	public static final int KEY_DOWN = 1 << 1;
	public static final int KEY_LEFT = 1 << 2;
	public static final int KEY_RIGHT = 1 << 3;
	public static final int KEY_FIRE = 1 << 4;
	public static final int KEY_0 = 1 << 5;
	public static final int KEY_1 = 1 << 6;
	public static final int KEY_2 = 1 << 7;
	public static final int KEY_3 = 1 << 8;
	public static final int KEY_4 = 1 << 9;
	public static final int KEY_5 = 1 << 10;
	public static final int KEY_6 = 1 << 11;
	public static final int KEY_7 = 1 << 12;
	public static final int KEY_8 = 1 << 13;
	public static final int KEY_9 = 1 << 14;
	public static final int KEY_POUNDK = 1 << 15;
	public static final int KEY_STARK = 1 << 16;
	public static final int KEY_SOFTKEY_POS = 1 << 17;
	public static final int KEY_SOFTKEY_NEG = 1 << 18;
	public static final int KEY_CLEAR = -8;

	// Fonts
	public static final Font FONT_NORMAL = Font.getDefaultFont();
	public static final Font FONT_LARGE = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font FONT_BOLD = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	// Resources

	public static AquaResourceImage rsc_sky1;
	/**
	 * These image wrappers are built with resource ids in init. obtainResource loads the image and
	 * releaseResource frees it, so each screen only loads what it draws.
	 */
	public static AquaResourceImage rsc_bg1;
	public static AquaResourceImage rsc_hud;
	public static AquaResourceImage rsc_max;
	public static AquaResourceImage rsc_angle;
	public static AquaResourceImage rsc_s;
	public static AquaResourceImage rsc_slast;
	public static AquaResourceImage rsc_scur;
	public static AquaResourceImage rsc_up;
	public static AquaResourceImage rsc_down;
	public static AquaResourceImage rsc_line;
	public static AquaResourceImage rsc_line2;
	public static AquaResourceImage rsc_manga;
	public static AquaResourceImage rsc_sfry;
	public static AquaResourceImage rsc_smeat;
	public static AquaResourceImage rsc_smaster;
	public static AquaResourceImage rsc_shadow;
	public static AquaResourceImage rsc_light;

	/**
	 * Multi-frame sprites are drawn one frame at a time, either by indexing getData() or by
	 * calling drawTopLeft with a frame number, as drawNumber does for digits.
	 */
	public static AquaResourceAnimatedSprite rsc_nl;
	public static AquaResourceAnimatedSprite rsc_ns;
	public static AquaResourceAnimatedSprite rsc_fry;
	public static AquaResourceAnimatedSprite rsc_shake;
	public static AquaResourceAnimatedSprite rsc_meat;
	public static AquaResourceAnimatedSprite rsc_pickup;
	public static AquaResourceAnimatedSprite rsc_radio;
	public static AquaResourceAnimatedSprite rsc_expl;
	public static AquaResourceAnimatedSprite rsc_smoke;
	public static AquaResourceAnimatedSprite rsc_fire;
	public static AquaResourceAnimatedSprite rsc_spring;
	public static AquaResourceAnimatedSprite rsc_cube;
	public static AquaResourceAnimatedSprite rsc_tv;
	public static AquaResourceAnimatedSprite rsc_dyna;
	public static AquaResourceAnimatedSprite rsc_apple;
	public static AquaResourceAnimatedSprite rsc_apple2;
	public static AquaResourceAnimatedSprite rsc_err;
	public static AquaResourceAnimatedSprite rsc_ini;
	public static AquaResourceAnimatedSprite rsc_brain;
	public static AquaResourceAnimatedSprite rsc_sphere;
	public static AquaResourceAnimatedSprite rsc_car;
	public static AquaResourceAnimatedSprite rsc_ship;
	public static AquaResourceAnimatedSprite rsc_small;
	public static AquaResourceAnimatedSprite rsc_pool;
	public static AquaResourceAnimatedSprite rsc_fargate;
	public static AquaResourceAnimatedSprite rsc_extra;
	public static AquaResourceAnimatedSprite rsc_boule;
	public static AquaResourceAnimatedSprite rsc_bomb;
	public static AquaResourceAnimatedSprite rsc_bidle;
	public static AquaResourceAnimatedSprite rsc_bair;
	public static AquaResourceAnimatedSprite rsc_puppet;
	public static AquaResourceAnimatedSprite rsc_scores;

	public static AquaResourceImage rsc_splash;
	public static AquaResourceImage rsc_cn;
	public static AquaResourceImage rsc_ms;

	public static AquaResourceImage rsc_block;

	// Particle engines
	public static AquaParticles pe_particles;
	/**
	 * These particle engines are created in init and get their frame images in initGame. pe_reset
	 * empties all eight between attempts.
	 */
	public static AquaParticles pe_explosions;
	public static AquaParticles pe_explosions2;
	public static AquaParticles pe_smoke;

	/**
	 * The three extra engines share rsc_extra images. initGame sets frameToUse to 1 and 2 on the
	 * last two so each engine shows a different frame.
	 */
	public static AquaParticles pe_extra_0;
	public static AquaParticles pe_extra_1;
	public static AquaParticles pe_extra_2;

	public static AquaParticles pe_psmoke;

	public static boolean soundEnabled = true;

	/**
	 * Best score per level for 16 levels, indexed by AquaLevel.index. Scores are saved in the
	 * prefs record, and m_totalScore is their sum, recomputed whenever the record is read or
	 * written.
	 */
	public static int[] scores = new int[16];
	/**
	 * Highest unlocked level index. The level menu lists levels 0 to maxLevel, and unlockNextLevel
	 * raises it by one.
	 */
	public static int maxLevel;
	public static int selectedLevel;

	// Game vars
	public static int status = ASTATUS_STARTUP;
	/**
	 * Current gameplay phase. tickGame and paintGame only read it while status is ASTATUS_PLAYING.
	 */
	public static int gameStatus;

	/**
	 * When gameStatus is AGS_PAUSE, the HUD helpers use this value instead, so the overlays of the
	 * paused phase stay on screen.
	 */
	public static int oldGameStatus;

	/**
	 * Set once in the constructor. screenHeightMenu is the height left above the softkey bar, and
	 * menus lay themselves out inside it.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int screenHalfWidth;
	public static int screenHeightMenu;

	/**
	 * Run-up speed, from 0 to player_maxSpeed (255 after startLevel). It sets the speed-bar fill,
	 * how fast the angle swings, and, copied into impactSpeed at startLaunch, the launch strength.
	 */
	public static int player_speed;
	public static int player_maxSpeed;
	/**
	 * Launch angle in degrees. checkAngle keeps it within 0 to 90, and paintHudBottom shows it as
	 * two digits.
	 */
	public static int player_angle;
	/**
	 * Horizontal travel of the projectile since launch: its x change shifted right by 3.
	 * paintHudTop halves it again and reads the result as 10-bit fixed point.
	 */
	public static int projectile_distance;
	public static int projectile_startPoint;
	/**
	 * Marker positions on the balance bar. paintBalance moves each one sw * value >> 8 pixels from
	 * the centre, so 256 spans half the bar.
	 */
	public static int balance_cur;
	public static int balance_last;
	public static int time_pickup;
	public static boolean pickupVisible;
	public static int pickupFrame;

	public static int playerType;

	public static int impactSpeed;

	/**
	 * time_game is the per-phase game clock and is reset at several phase changes. total_time
	 * grows by 50 on every tick whatever the real elapsed time, so every delay here counts ticks,
	 * not wall time.
	 */
	public static int time_game;
	public static int total_time;

	public static int lastAngleTime;

	/**
	 * flashVisible flips once total_time has moved more than 150 past lastFlashTime. At 50 per
	 * tick that is every fourth tick, 200 ms of game time.
	 */
	public static int lastFlashTime;
	public static boolean flashVisible;

	public static Random rndGen = new Random(System.currentTimeMillis());

	/**
	 * Fixed-capacity object table. Only the first numAquaObjects entries are ticked during
	 * simulation and drawn by paintObjects.
	 */
	public static final int MAX_AQUA_OBJECTS = 60;

	public static int numAquaObjects;
	public static AquaObject[] vGfx = new AquaObject[MAX_AQUA_OBJECTS];

	public static int launchTime;

	/**
	 * While this is true in AGS_END2, physics stops stepping. startLevel sets it, and so does the
	 * end-of-trajectory check once the projectile settles.
	 */
	public static boolean simuShouldStop;

	/**
	 * Set by unlockNextLevel. setStatus uses it to choose the positive softkey label on the result
	 * screen.
	 */
	public static boolean levelUnlocked = false;

	/**
	 * Score-tally animation state for AGS_END2. score_status is -1 before set-up, then 0 for
	 * distance, 1 for stars, 2 for damage and 3 when counting is done. score_current counts up to
	 * score_max within the current category.
	 */
	public static int score_total;
	public static int score_max;
	public static int score_current;
	public static int score_time;
	public static int manga_time;
	public static int score_status;

	/**
	 * Wrapped lines for the result and objective screens. initNeededTexts fills them and delete
	 * drops them.
	 */
	public static String score_text[];
	public static String objective_1[];
	public static String objective_2[];
	public static String finished_text[];
	public static String objective_1_demo[];
	public static String objective_1_demo2[];

	/**
	 * Set by showNotify or by the pause keys. While it is true, tickGame swaps the game for the
	 * in-game menu, and menu_init sends "back" to that menu instead of the main one.
	 */
	public static boolean paused = false;

	/**
	 * Sub-phase of AGS_END2: 0 plays the portrait close-up, 1 waits, and 2 runs the score tally
	 * and result panel.
	 */
	public static int end2_status;

	/**
	 * Projectile position captured by triggerLaunch. Launch smoke and travelled distance are both
	 * measured from it.
	 */
	private static Vector2D projectileStartPoint = new Vector2D();

	/**
	 * Swing direction of the angle, +1 or -1. checkAngle reverses it at 90 and at 0.
	 */
	private static int angleDir;

	private static boolean initialized = false;

	/**
	 * 0 while the first splash image shows and 1 for the second. It also decides which keys
	 * keyPressed lets through.
	 */
	private static int splashStatus;
	private static int lastSplashTime;

	/**
	 * Fixed streak pool for the close-up background. The static block below allocates its vectors
	 * once, so tickGame can re-init them every tick without creating objects.
	 */
	private static Vector2D[] mangaParticles = new Vector2D[AQUA_MANGA_PARTICLESCNT];
	private static Vector2D[] mangaParticlesSpeed = new Vector2D[AQUA_MANGA_PARTICLESCNT];
	private static int[] mangaParticlesType = new int[AQUA_MANGA_PARTICLESCNT];

	static {
		for (int i = AQUA_MANGA_PARTICLESCNT - 1; i >= 0; i--) {
			mangaParticles[i] = new Vector2D();
			mangaParticlesSpeed[i] = new Vector2D();
		}
	}

	/**
	 * mangaWidth and mangaHeight set the size of the clip window drawManga opens and closes.
	 * mangaPos is the portrait's x as it slides in, mangaTime marks when it stopped, and
	 * mangaStatus selects the step of the close-up state machine in tickGame.
	 */
	private static int mangaStatus;
	private static int mangaWidth;
	private static int mangaHeight;
	private static int mangaPos;
	private static int mangaSpeed;
	private static int mangaTime;
	private static AquaResourceImage mangaImage;
	private static String mangaTaunt;
	private static int mangaTauntPos; // x

	/**
	 * True when the close-up opens from the angle phase, which shows streaks and a small taunt.
	 * False at level end, when the big mangaTaunt scrolls across instead.
	 */
	private static boolean mangaLayerVisible;
	private static int mangaNewText;

	/**
	 * Limits projectile smoke to at most one puff per 400 ms of time_game.
	 */
	private static int lastSmokeTime;
	private static int lastLongBlinkTime;
	private static boolean lastLongVisible;

	/**
	 * The objective banner scrolls from target_pos = screenWidth leftwards. target_dest is minus
	 * the text width, so scrolling ends once the text has fully left the left edge.
	 */
	private static int target_pos; // x
	private static int target_dest; // x
	private static String target_text;
	/**
	 * A copy of the target object's position that the camera follows during AGS_TARGET and that is
	 * stepped back towards the projectile each tick.
	 */
	private static Vector2D target_cam = new Vector2D();
	private static boolean target_camDone;

	/**
	 * Shared scratch vectors, reused by the HUD, launch and particle code. Each user overwrites
	 * them, so they never carry a value from one call to the next.
	 */
	public static Vector2D tempV1 = new Vector2D();
	public static Vector2D tempV2 = new Vector2D();

	/**
	 * Loading-bar fraction drawn in the ASTATUS_STARTUP branch of paint. Total starts at 1 so the
	 * division there is defined before any loader updates it.
	 */
	public static int resProgressTotal = 1;
	public static int resProgressCurrent;

	private static AquaCanvas m_instance;

	/**
	 * Key bits collected since the last consumer cleared them. keyPressed and commandAction add
	 * bits, and freeKeyBuffer or menu_init clears them.
	 */
	public static int m_keyPressed = 0;

	/**
	 * Which Command priority (1 is left, 2 is right) counts as confirm and which as back.
	 * initCommands sets them from the softkey-inversion setting.
	 */
	public static int m_positivePriority;
	public static int m_negativePriority;

	public static Command m_cmdPositive;
	public static Command m_cmdNegative;

	public static boolean cheatsEnabled = false;

	/**
	 * run keeps looping only while this refers to the running thread, so replacing it ends the old
	 * loop after its current tick.
	 */
	public static Thread animationThread;
	public static Graphics gameGraphics;

	/**
	 * Makes the next paintGame do a full redraw including the bottom HUD. paintSoftkeys sets it on
	 * every frame the bar is drawn during play, and setStatus sets it on entering the menu.
	 */
	public static boolean forceRepaintHUD = true;

	public static int m_totalScore;

	/**
	 * Height of the first player sprite frame, read once in init. paintBalance uses it to place
	 * the balance bar.
	 */
	public static int playerHeight;

	public Image buffer;

	// Softkey stuff
	private static CommandListener listener;
	/**
	 * Softkey commands are kept here rather than given to Canvas. addCommand stores priority 1 as
	 * left and priority 2 as right, paintSoftkeys draws their labels, and handleSoftkeys
	 * dispatches them.
	 */
	private static Command cmdLeft;
	private static Command cmdRight;
	/**
	 * Counts frames during play. After FADE_DOWN_TICK_RATE frames the softkey bar slides down one
	 * pixel per frame, and menu_init resets it to 0.
	 */
	private static int fadeDownY = 0;
	private static int softkeyBoxHeight;

	// constants for softkey console

	// text color of softkeys (white)
	private final static int SOFTKEY_TEXT_COLOR = 0xffffff;

	// frames before the softkey console starts sliding out of view
	private final static int FADE_DOWN_TICK_RATE = 20;

	// The softkey text offset in the x axis
	private final static int SOFTKEY_TEXT_XOFFSET = 2;

	// The softkey text offset in the y axis
	private final static int SOFTKEY_TEXT_YOFFSET = 1;

	// Added to the canvas height
	private final static int CANVAS_HEIGHT_VARIANCE = 0;

	// Added to the font height for the softkey console ( the colored area )
	private final static int SOFTKEY_BOX_HEIGHT = 4;

	/**
	 * Time of the previous tick, used by run to compute the elapsed time passed to tick. startTick
	 * resets it.
	 */
	public static long m_lastTime;

	/**
	 * Menu ids for AMenu.currentMenu. MENUINDEX_ROOT0 (-1) marks a menu that needs building again:
	 * menu_tick replaces it with the main menu on its next call.
	 */
	public static final int MENUINDEX_ROOT0 = -1;
	public static final int MENUINDEX_MAIN = 0;
	public static final int MENUINDEX_MAININGAME = 1;
	public static final int MENUINDEX_SELECTPLAYER = 2;
	public static final int MENUINDEX_SELECTLEVEL = 3;
	public static final int MENUINDEX_ABOUT = 4;
	public static final int MENUINDEX_INSTRUCTIONS = 5;
	public static final int MENUINDEX_INSTRUCTIONS_1 = 6;
	public static final int MENUINDEX_INSTRUCTIONS_2 = 7;
	public static final int MENUINDEX_SETTINGS = 8;
	public static final int MENUINDEX_HS = 9;
	public static final int MENUINDEX_CHEATS = 10;
	public static final int MENUINDEX_LEADERBOARD = 11;
	public static final int MENUINDEX_LBCONNECT = 12;
	public static final int MENUINDEX_LBFAILED = 13;
	public static final int MENUINDEX_EXITCONF = 14;
	public static final int MENUINDEX_LANGUAGE = 15;
	public static final int MENUINDEX_GET_THE_GAME = 16;
	public static final int MENUINDEX_START_TRIAL = 17;
	public static final int MENUINDEX_MORE_GLU_GAME = 18;
	public static final int MENUINDEX_DEMO_INFO = 19;

	/**
	 * Copied in menu_ginit from the MIDlet's demo and upsell modes. They change the main menu
	 * entries, the result-screen labels and what happens after level index 2.
	 */
	public static boolean jad_demo_1;
	public static boolean jad_demo_2;

	public static boolean jad_upsell_1;
	public static boolean jad_upsell_2;

	/**
	 * Menu entries are GameData text ids, and menu_tick's switch also uses them as actions. Most
	 * lists end with -1, and menu_init sets maxIndex to length - 1 so that sentinel is never
	 * selectable.
	 */
	public static byte[] i_main;
	public static byte[] i_mainingame;
	public static final byte[] i_help = new byte[] { 10, 11, -1 };
	public static final byte[] i_selplayer = new byte[] { 37, 38, 39, -1 };
	public static final byte[] i_settings_on = new byte[] { 27, -1 };
	public static final byte[] i_settings_off = new byte[] { 28, -1 };
	public static final byte[] i_cheats_on = new byte[] { 121, 33, -1 };
	public static final byte[] i_cheats_off = new byte[] { 122, 33, -1 };

	public static final byte[] i_language = new byte[] { 0, 1, 2, 3, 4, 5, 6 };

	/**
	 * Used when the high-score text is built: each score line starts with " - " and lines end in a
	 * newline, which wrapText treats as a forced break.
	 */
	public static final String separator1 = " - ";

	public static final String separator2 = "\n";

	public static String[] i_topScoreNames = new String[10];
	public static int[] i_topScores = new int[10];

	/**
	 * Fixes screen metrics, prepares level data and loads only the first image shown on the sound
	 * prompt. The rest comes later in init.
	 */
	public AquaCanvas() {

		// Set before the canvas size is read below, so the metrics are taken from the full-screen
		// canvas.
		this.setFullScreenMode(true);

		// The softkey bar is one normal text line plus 4 pixels. The menu area is the screen
		// height minus that.
		softkeyBoxHeight = FONT_NORMAL.getHeight() + SOFTKEY_BOX_HEIGHT;

		screenHeight = this.getHeight() + CANVAS_HEIGHT_VARIANCE;
		screenHeightMenu = screenHeight - softkeyBoxHeight;

		screenWidth = this.getWidth();
		screenHalfWidth = screenWidth >> 1;

		AquaLevel.init();

		// Initialize resources

		rsc_ms = new AquaResourceImage(1);
		// showonce is set on the images that are shown once and then freed: this one, the splash
		// image and the second splash image.
		rsc_ms.showonce = true;

		rsc_ms.obtainResource();

		// Kept so static code can reach the canvas: startTick runs it as the loop, and
		// set_commands attaches commands to it. Registering itself as listener sends softkeys to
		// commandAction.
		m_instance = this;
		this.setCommandListener(this);
	}

	/**
	 * Per-player value: 30, 45 or 20 for types 0, 1 and 2. Any other type gets 0.
	 */
	public static final int getRelDistance() {
		switch (playerType) {
		case 0:
			return 30;
		case 1:
			return 45;
		case 2:
			return 20;
		}

		return 0;
	}

	/**
	 * Besides storing the new status, picks softkey labels as GameData text ids, with -1 giving a
	 * blank label. The menu status only forces a HUD repaint, because menu_init sets its own
	 * labels. Example: entering ASTATUS_INFO after an unlock with no demo flag gives labels 6 and
	 * 41.
	 */
	public static final void setStatus(int newStatus) {
		if (newStatus != ASTATUS_MENU) {
			int cmdNeg = -1, cmdPos = -1;

			if (newStatus == ASTATUS_SPLASH) {
				// tick sets splashStatus to 1 before calling this again for the second splash
				// image, so the confirm label appears only then.
				if (splashStatus > 0) {
					cmdPos = 3;
				}

				cmdNeg = 32;
			} else if (newStatus == ASTATUS_PLAYING) {
				cmdNeg = 2;
			} else if (newStatus == ASTATUS_INFO || newStatus == ASTATUS_INFO2) {
				if (jad_demo_2 && AquaLevel.index == 2) {
					cmdPos = 137;
				} else if (levelUnlocked) {
					cmdPos = 6;
				} else {
					cmdPos = 40;
				}

				if (jad_demo_2 && AquaLevel.index == 2) {
					cmdNeg = 136;
				} else {
					cmdNeg = 41;
				}
			} else if (newStatus == ASTATUS_SOUND_SPLASH) {
				cmdPos = 139;
				cmdNeg = 140;
			}

			AquaCanvas.set_commands(cmdPos, cmdNeg);
		} else {
			forceRepaintHUD = true;
		}

		AquaCanvas.status = newStatus;
	}

	/**
	 * Centres on the full screenHeight, including the softkey area.
	 */
	public static final void drawImageCentered(Graphics g, Image img) {
		g.drawImage(img, (screenWidth - img.getWidth()) >> 1,
				(screenHeight - img.getHeight()) >> 1, Graphics.TOP
						| Graphics.LEFT);
	}

	/**
	 * The progress bar at the top shows during run-up, angle choice and pre-launch.
	 */
	public static final boolean hudDistanceVisible() {
		int stat = gameStatus;

		// This substitution also appears in the two helpers below, so pausing keeps the HUD of the
		// paused phase.
		if (stat == AGS_PAUSE) {
			stat = oldGameStatus;
		}

		return ((stat & AGS_RUN) | (stat & AGS_ANGLE) | (stat & AGS_PRELAUNCH)) != 0;
	}

	public static final boolean isInitialized() {
		return initialized;
	}

	/**
	 * The distance readout box shows from the launch delay onwards, through the close-up and both
	 * end phases.
	 */
	public static final boolean hudTopVisible() {
		int stat = gameStatus;

		if (stat == AGS_PAUSE) {
			stat = oldGameStatus;
		}

		return ((stat & AGS_SIMU) | (stat & AGS_DELAY) | (stat & AGS_MANGA)
				| (stat & AGS_END) | (stat & AGS_END2)) != 0;
	}

	/**
	 * Only an exact AGS_RUN shows the balance bar.
	 */
	public static final boolean hudBalanceVisible() {
		int stat = gameStatus;

		if (stat == AGS_PAUSE) {
			stat = oldGameStatus;
		}

		return stat == AGS_RUN;
	}

	/**
	 * Makes the random value non-negative, then maps it into a range of width 2 * half centred on
	 * 0. For example, half = 5 gives v % 10 in 0..9, so the result is -5..4.
	 */
	public static final int getSignedRnd(int half) {
		int i = rndGen.nextInt();
		int v = i < 0 ? -i : i;

		return v % (half << 1) - half;
	}

	/**
	 * Same absolute-value approach, giving 0 to 996.
	 */
	public static final int RNDnext() {
		int i = rndGen.nextInt();
		int v = i < 0 ? -i : i;

		return v % RND_MAX_VALUE;
	}

	/**
	 * Gives 0 to 255. The angle phase uses it for its jitter and its small-taunt choice.
	 */
	public static final int RNDnext256() {
		int i = rndGen.nextInt();
		int v = i < 0 ? -i : i;

		return v % 256;
	}

	/**
	 * Gives 512 - (0..1024), which is -512 to 512. triggerLaunch and the delay phase use it to
	 * scatter explosion particles around the start point.
	 */
	public static final int RNDnextSigned() {
		int i = rndGen.nextInt();
		int v = i < 0 ? -i : i;

		return (1024 / 2) - (v % 1025);
	}

	/**
	 * Drops the wrapped text arrays so they can be collected, then clears the menu text through
	 * menu_gfree.
	 */
	public static void delete() {
		// Free level-completion text
		if (score_text != null) {
			score_text = null;
		}

		if (objective_1 != null) {
			objective_1 = null;
		}

		if (objective_1_demo != null) {
			objective_1_demo = null;
		}
		if (objective_1_demo2 != null) {
			objective_1_demo2 = null;
		}
		if (objective_2 != null) {
			objective_2 = null;
		}

		menu_gfree();
	}

	// Returns 1 for a left softkey code, 2 for a right one, 0 otherwise
	public static int getSoftKey(int keyCode) {
		int value = 0;
		// These are the same code sets as in handleSoftkeys: -6, -20, -202 and 20 mean left (1),
		// and -7, -21, -203 and 21 mean right (2).
		switch (keyCode) {
		case -203:
		case -21:
		case -7:
		case 21:
			value = 2;
			break;

		case -202:
		case -20:
		case -6:
		case 20:
			value = 1;
			break;

		default:
			value = 0;
			break;
		}

		return value;
	}

	/**
	 * Filters keys, then turns what is left into m_keyPressed bits. Softkeys go through the
	 * command listener first, then game actions, then number keys.
	 */
	public void keyPressed(int keyCode) {

		if (keyCode == Canvas.KEY_NUM0) {
			return;
		}

		// On the first splash image only the softkey carrying the back command (right normally,
		// left when inverted) gets through, so that image can only be skipped by quitting.
		if (!GameMIDletAQUA.m_invertSoftkeys
				&& getSoftKey(keyCode) != 2
				&& status == ASTATUS_SPLASH
				&& splashStatus == 0) {
			return;
		}

		if (GameMIDletAQUA.m_invertSoftkeys
				&& getSoftKey(keyCode) != 1
				&& status == ASTATUS_SPLASH
				&& splashStatus == 0) {
			return;
		}

		// The clear key arrives as code -8 and is dropped here before any mapping.
		if (keyCode == KEY_CLEAR) {
			return;
		}

		// Keys handled in a special way
		if (handleSoftkeys(keyCode, this)) {
			// A softkey bound to a command has already become a KEY_SOFTKEY bit through
			// commandAction, so it must not also be read as a game action.
			return;
		}

		// First, standard keys
		switch (this.getGameAction(keyCode)) {
		// getGameAction maps device-specific keys. On many devices the number keys 2, 5 and 8 also
		// come back here as UP, FIRE and DOWN.
		case Canvas.FIRE:
			m_keyPressed |= KEY_FIRE;
			return;

		case Canvas.UP:
			m_keyPressed |= KEY_UP;
			return;

		case Canvas.DOWN:
			m_keyPressed |= KEY_DOWN;
			return;

		case Canvas.LEFT:
			m_keyPressed |= KEY_LEFT;
			return;

		case Canvas.RIGHT:
			m_keyPressed |= KEY_RIGHT;
			return;
		}

		// Special keys
		switch (keyCode) {
		// Number keys that reach this switch set a digit bit. For 2, 5 and 8 they also set a
		// direction or fire bit, so menus and gameplay respond to them.
		case Canvas.KEY_NUM0:
			m_keyPressed |= KEY_0;
			return;

		case Canvas.KEY_NUM2:
			m_keyPressed |= KEY_2 | KEY_UP;
			return;

		case Canvas.KEY_NUM5:
			m_keyPressed |= KEY_5 | KEY_FIRE;
			return;

		case Canvas.KEY_NUM8:
			m_keyPressed |= KEY_8 | KEY_DOWN;
			return;

		case KEY_STAR:
			m_keyPressed |= KEY_STARK;
			return;

		case KEY_POUND:
			m_keyPressed |= KEY_POUNDK;
			return;

		case KEY_CLEAR:
			m_keyPressed |= KEY_SOFTKEY_NEG;
			return;
		}
	}

	/**
	 * Drops every pending key press. Handlers call it after acting on a key so that one press is
	 * not read again on the next tick.
	 */
	public static void freeKeyBuffer() {
		m_keyPressed = 0;
	}

	/**
	 * Builds every resource wrapper and particle engine, loads the settings record, and preloads
	 * images that the splash, menus and HUD need at once. menu_tick calls it again after a
	 * language is chosen.
	 */
	public static void init() {
		// Initialize resources

		rsc_bg1 = new AquaResourceImage(4);
		// Constructing a wrapper only records its id. Nothing is loaded until obtainResource.
		rsc_sky1 = new AquaResourceImage(5);
		rsc_hud = new AquaResourceImage(7);
		rsc_max = new AquaResourceImage(8);
		rsc_angle = new AquaResourceImage(31);
		rsc_s = new AquaResourceImage(6);
		rsc_slast = new AquaResourceImage(30);
		rsc_scur = new AquaResourceImage(29);
		rsc_up = new AquaResourceImage(73);
		rsc_down = new AquaResourceImage(72);
		rsc_line = new AquaResourceImage(157);
		rsc_line2 = new AquaResourceImage(158);
		rsc_manga = new AquaResourceImage(156);
		rsc_sfry = new AquaResourceImage(43);
		rsc_smeat = new AquaResourceImage(50);
		rsc_smaster = new AquaResourceImage(36);
		rsc_shadow = new AquaResourceImage(144);
		rsc_light = new AquaResourceImage(42);

		// Digit sprites: rsc_nl is the large set and rsc_ns the small set used by drawNumber.
		rsc_nl = new AquaResourceAnimatedSprite(9, 10, 10);
		rsc_ns = new AquaResourceAnimatedSprite(19, 10, 10);
		rsc_fry = new AquaResourceAnimatedSprite(37, 5, 5);
		rsc_shake = new AquaResourceAnimatedSprite(32, 4, 4);
		rsc_meat = new AquaResourceAnimatedSprite(44, 6, 6);
		rsc_pickup = new AquaResourceAnimatedSprite(51, 3, 3);
		rsc_radio = new AquaResourceAnimatedSprite(54, 10, 10);
		rsc_expl = new AquaResourceAnimatedSprite(64, 5, 5);
		rsc_smoke = new AquaResourceAnimatedSprite(69, 3, 3);
		rsc_fire = new AquaResourceAnimatedSprite(81, 3, 3);
		rsc_spring = new AquaResourceAnimatedSprite(84, 2, 2);
		rsc_cube = new AquaResourceAnimatedSprite(96, 8, 8);
		rsc_tv = new AquaResourceAnimatedSprite(86, 10, 10);
		rsc_dyna = new AquaResourceAnimatedSprite(104, 8, 8);
		rsc_apple = new AquaResourceAnimatedSprite(120, 8, 8);
		rsc_apple2 = new AquaResourceAnimatedSprite(112, 8, 8);
		rsc_err = new AquaResourceAnimatedSprite(128, 4, 4);
		rsc_ini = new AquaResourceAnimatedSprite(132, 4, 4);
		rsc_brain = new AquaResourceAnimatedSprite(136, 8, 8);
		rsc_sphere = new AquaResourceAnimatedSprite(78, 2, 2);
		rsc_car = new AquaResourceAnimatedSprite(80, 1, 1);
		rsc_ship = new AquaResourceAnimatedSprite(145, 1, 1);
		rsc_small = new AquaResourceAnimatedSprite(159, 4, 4);
		rsc_pool = new AquaResourceAnimatedSprite(146, 1, 1);
		rsc_fargate = new AquaResourceAnimatedSprite(147, 2, 2);
		rsc_extra = new AquaResourceAnimatedSprite(75, 3, 3);
		rsc_boule = new AquaResourceAnimatedSprite(149, 1, 1);
		rsc_bomb = new AquaResourceAnimatedSprite(150, 1, 1);
		rsc_bidle = new AquaResourceAnimatedSprite(155, 1, 1);

		rsc_bair = new AquaResourceAnimatedSprite(151, 4, 4);

		rsc_puppet = new AquaResourceAnimatedSprite(163, 4, 4);

		rsc_scores = new AquaResourceAnimatedSprite(167, 3, 3);

		rsc_splash = new AquaResourceImage(3);
		rsc_splash.showonce = true;

		rsc_cn = new AquaResourceImage(2);
		rsc_cn.showonce = true;

		rsc_block = new AquaResourceImage(74);

		// Initialize particle engines

		pe_particles = new AquaParticles(0);
		// The numeric argument selects each engine's behaviour. initGame later assigns their
		// images.
		pe_explosions = new AquaParticles(1);
		pe_explosions2 = new AquaParticles(3);
		pe_smoke = new AquaParticles(1);

		pe_extra_0 = new AquaParticles(2);
		pe_extra_1 = new AquaParticles(2);
		pe_extra_2 = new AquaParticles(2);

		pe_psmoke = new AquaParticles(3);

		getPrefs();

		// Large digits are loaded here because the HUD, score panel and distance readout all use
		// them.
		rsc_nl.obtainResource();

		rsc_splash.obtainResource();
		rsc_cn.obtainResource();
		rsc_block.obtainResource();
		rsc_up.obtainResource();
		rsc_down.obtainResource();
		rsc_sfry.obtainResource();
		rsc_smaster.obtainResource();
		rsc_smeat.obtainResource();

		rsc_fry.obtainResource();

		// The player sprite is loaded only to measure its first frame and is freed straight away.
		// initGame does not load it again.
		playerHeight = rsc_fry.getData()[0].getHeight();

		rsc_fry.releaseResource();

		rsc_small.obtainResource();

		rsc_scores.obtainResource();

		// Read through isInitialized.
		initialized = true;
	}

	/**
	 * Wraps each screen text to screenWidth - 10 pixels, then clears the source entry in
	 * GameData.text, so each string is kept only as its wrapped lines.
	 */
	public static void initNeededTexts() {
		score_text = wrapText(GameData.get(36),
				screenWidth - 10, FONT_NORMAL);

		GameData.text[36] = null;

		objective_1 = wrapText(GameData.get(109),
				screenWidth - 10, FONT_NORMAL);

		GameData.text[109] = null;

		objective_1_demo = wrapText(GameData.get(18),
				screenWidth - 10, FONT_NORMAL);

		GameData.text[18] = null;

		objective_1_demo2 = wrapText(GameData.get(131),
				screenWidth - 10, FONT_NORMAL);

		GameData.text[131] = null;

		objective_2 = wrapText(GameData.get(111),
				screenWidth - 10, FONT_NORMAL);

		GameData.text[111] = null;

		finished_text = wrapText(GameData.get(110),
				screenWidth - 10, FONT_NORMAL);

		GameData.text[110] = null;
	}

	public void hideNotify() {
	}

	/**
	 * Coming back into view while a level is loading or playing sets paused, so the next tickGame
	 * goes to the in-game menu instead of resuming straight away.
	 */
	public void showNotify() {
		if ((status & ASTATUS_INITIALIZING) != 0 || (status & ASTATUS_PLAYING) != 0
				|| (status & ASTATUS_PREPLAYING) != 0) {
			paused = true;
		}
	}

	/**
	 * Game loop. Each pass ticks, repaints synchronously and then sleeps for what is left of
	 * GameMIDletAQUA.m_tickRate. With a rate of 50 ms and 30 ms of work, it sleeps 20 ms. tick's
	 * return value is ignored, and any Throwable ends the loop quietly.
	 */
	public void run() {
		Thread currentThread = Thread.currentThread();
		long tick_time;
		int elapsed_time;

		try {
			do {
				tick_time = System.currentTimeMillis();
				elapsed_time = (int) (tick_time - m_lastTime);

				m_lastTime = tick_time;
				tick(elapsed_time);

				// serviceRepaints blocks until paint has finished, so each frame is drawn from the
				// state of the tick that produced it.
				repaint();
				serviceRepaints();

				// When the work takes longer than the tick rate, no sleep happens and the next
				// tick starts straight away.
				long work_time = System.currentTimeMillis() - tick_time;
				if (work_time < GameMIDletAQUA.m_tickRate) {
					try {
						Thread.sleep(GameMIDletAQUA.m_tickRate - work_time);
					} catch (Exception e) {
					}
				}

			} while (currentThread == animationThread);
		} catch (Throwable t) {
		}
	}

	public static final void startTick() {
		m_lastTime = System.currentTimeMillis();

		// The loop checks animationThread on every pass, so a later call replaces the running loop
		// after its current iteration.
		animationThread = new Thread(m_instance);
		animationThread.start();
	}

	/**
	 * Advances the screen named by status by one step. It returns false on a failed load or level
	 * build, or when quitting. Two cases fall through on purpose: ASTATUS_PREPLAYING into
	 * ASTATUS_PLAYING, so the first game tick runs in the same frame, and ASTATUS_INFO2 into
	 * ASTATUS_INFO, so both share the result-screen input.
	 */
	public static boolean tick(int elapsed_time) {
		int keys = m_keyPressed;

		// Fixed 50 ms per tick regardless of elapsed_time, so total_time counts ticks.
		total_time += 50;

		// Make displays blink
		if (total_time - lastFlashTime > 150) {
			lastFlashTime = total_time;
			flashVisible = !flashVisible;
		}

		switch (status) {
		case ASTATUS_STARTUP:
			return gotoSplash();

		case ASTATUS_SPLASH:
			// An exact match, so back only quits when it is the only pending key.
			if (keys == KEY_SOFTKEY_NEG) {
				GameMIDletAQUA.quitApp();
				return false;
			}

			// The first image waits for AQUA_SPLASH_CN, then switches to the second, updates the
			// softkey labels and frees the first image.
			if (splashStatus == 0) {
				if (total_time - lastSplashTime > AQUA_SPLASH_CN) {
					lastSplashTime = total_time;
					splashStatus = 1;
					setStatus(ASTATUS_SPLASH);
					rsc_cn.releaseResource();
					freeKeyBuffer();
				}
			} else {
				// The second image leaves for the main menu on confirm, fire or the same timeout.
				// Until then it flips a 500 ms blink flag.
				if ((keys & (KEY_SOFTKEY_POS | KEY_FIRE)) != 0
						|| total_time - lastSplashTime > AQUA_SPLASH_CN) {
					return gotoMainMenu();
				} else {
					// Update blinking text

					if (total_time - lastLongBlinkTime > 500) {
						lastLongBlinkTime = total_time;
						lastLongVisible = !lastLongVisible;
					}
				}
			}

			return true;

		case ASTATUS_MENU:
			return menu_tick();

		case ASTATUS_INITIALIZING:
			// The status is set to pre-playing before loading, so the next tick starts the level
			// even though this one only loads it.
			setStatus(ASTATUS_PREPLAYING);
			exitMenu();

			if (!initGame()) {
				return false;
			}

			if (!startLevel(selectedLevel)) {
				return false;
			}
			break;

		// Starts the camera on the player, then moves it to a copy of the target object's position
		// if the level has one. target_camDone stays false until AGS_TARGET has panned back.
		case ASTATUS_PREPLAYING:
			setStatus(ASTATUS_PLAYING);

			// Focus last object
			AquaLevel.cam_setFocusedObject(AquaPlayer.pos);
			AquaLevel.cam_recenter = false;

			if (!AquaLevel.cam_tick()) {
				return false;
			}

			// Set up target display
			time_game = 0;
			target_pos = screenWidth;
			target_text = AquaLevel.objective_text;
			// Negative text width, so the banner ends only once its right edge has passed x = 0.
			target_dest = -FONT_LARGE.stringWidth(target_text);
			target_camDone = true;
			if (AquaLevel.targetObject != null) {
				target_cam.init(AquaLevel.targetObject.pos);
				AquaLevel.cam_setFocusedObject(target_cam);
				AquaLevel.cam_recenter = false;

				if (!AquaLevel.cam_tick()) {
					return false;
				}

				target_camDone = false;
			}

			// Every level starts with the objective banner. lastFlashTime and flashVisible are
			// reset so blinking starts from a known state.
			gameStatus = AGS_TARGET;
			lastFlashTime = 0;
			flashVisible = false;

		case ASTATUS_PLAYING:
			if (!tickGame(elapsed_time)) {
				return false;
			}
			break;

		// The unlock screen holds for AQUA_SCORE_TIME after score_time, then drops to the plain
		// result screen. Both then use the input handling below.
		case ASTATUS_INFO2:
			if (time_game - score_time > AQUA_SCORE_TIME) {
				setStatus(ASTATUS_INFO);
			}

		case ASTATUS_INFO:
			time_game += 50;

			// Update blinking text
			if (time_game - lastLongBlinkTime > 500) {
				lastLongBlinkTime = time_game;
				lastLongVisible = !lastLongVisible;
			}

			// Confirm replays selectedLevel, which unlockNextLevel has already moved on after an
			// unlock. It tears down with exitGame and rebuilds with initGame and startLevel.
			if ((m_keyPressed & (KEY_SOFTKEY_POS | KEY_FIRE)) != 0) {
				// In the second demo mode, confirming after level index 2 opens the demo URL and
				// quits instead of continuing.
				if (jad_demo_2 && AquaLevel.index == 2) {
					// More games
					try {
						MIDlet midlet = (MIDlet) GameMIDletAQUA.m_instance;
						midlet.platformRequest(GameMIDletAQUA.ms_demoUrl);
					} catch (Exception e) {
					}
					GameMIDletAQUA.quitApp();
					break;
				}

				freeKeyBuffer();
				exitGame();
				if (!initGame()) {
					return false;
				}

				if (!startLevel(selectedLevel)) {
					return false;
				}

				freeKeyBuffer();
				setStatus(ASTATUS_PREPLAYING);

			}

			// Back or key 0 leaves to the main menu and restarts sound 131073, the same sound
			// gotoSplash2 plays.
			if ((m_keyPressed & (KEY_SOFTKEY_NEG | KEY_0)) != 0) {
				freeKeyBuffer();
				exitGame();
				setStatus(ASTATUS_MENU);
				SoundManager.stop();
				SoundManager.play(131073);
				return initMenu();
			}

			break;

		case ASTATUS_SOUND_SPLASH:
			// Back turns sound off and confirm or fire turns it on. Either way the chosen setting
			// goes to SoundManager before the splash starts.
			if (keys == KEY_SOFTKEY_NEG) {
				freeKeyBuffer();
				soundEnabled = false;
				SoundManager.setSound(soundEnabled);
				return gotoSplash2();
			}

			if ((keys & (KEY_SOFTKEY_POS | KEY_FIRE)) != 0) {
				freeKeyBuffer();
				soundEnabled = true;
				SoundManager.setSound(soundEnabled);
				return gotoSplash2();
			}

			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Despite its name, this opens the sound prompt first. Its answer then leads to gotoSplash2.
	 */
	public static boolean gotoSplash() {
		freeKeyBuffer();

		setStatus(ASTATUS_SOUND_SPLASH);

		return true;
	}

	/**
	 * Restarts the splash from its first image and times it from now, and frees the image used by
	 * the sound prompt.
	 */
	public static boolean gotoSplash2() {
		freeKeyBuffer();

		setStatus(ASTATUS_SPLASH);

		splashStatus = 0;
		lastSplashTime = total_time;

		rsc_ms.releaseResource();

		if (soundEnabled) {
			SoundManager.play(131073);
		}

		return true;
	}

	/**
	 * Frees the second splash image and builds the main menu. Its result becomes tick's result.
	 */
	public static boolean gotoMainMenu() {
		lastSplashTime = total_time;
		m_keyPressed = 0;
		setStatus(ASTATUS_MENU);

		rsc_splash.releaseResource();

		return initMenu();
	}

	/**
	 * Draws whichever screen status names. Every branch except ASTATUS_STARTUP, which returns
	 * early, finishes by drawing the softkey bar.
	 */
	public void paint(Graphics g) {

		if (status == ASTATUS_MENU) {
			menu_draw(g);
		} else if (status == ASTATUS_PLAYING) {
			paintGame(g);
		} else if (status == ASTATUS_STARTUP) {
			// The loading screen draws the preloaded image with a progress bar under it, using
			// resProgressCurrent / resProgressTotal.
			Image img = ResourceMgr.getImage(1);

			int imgHeight = img.getHeight();
			int textMiddle = screenHeight >> 1;
			// Centres the image plus a 4-pixel gap plus a bar 1/8 of the image height. For a
			// 40-pixel image the block is 40 + 5 + 4 = 49 pixels tall, so it starts 24 pixels
			// above the middle.
			int topZone = textMiddle - ((imgHeight + (imgHeight >> 3) + 4) >> 1);

			int imgWidth = img.getWidth();

			// The front bar fills imgWidth - 2 pixels at full progress. For a 100-pixel image at 3
			// of 4, that is 98 * 3 / 4 = 73.
			int barWidth = (imgWidth - 2) * resProgressCurrent
					/ resProgressTotal;

			// Draw background
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, (screenHeight + softkeyBoxHeight));

			// Draw loading image
			g.drawImage(img, screenHalfWidth, topZone, Graphics.TOP
					| Graphics.HCENTER);

			// Draw bar background
			topZone += imgHeight + 4;
			int barHeight = imgHeight >> 3;

			g.setColor(0x444444);
			// Shifting binds more loosely than subtraction, so this x is (screenWidth - imgWidth)
			// >> 1, which centres the bar under the image.
			g.fillRect(screenWidth - imgWidth >> 1, topZone, imgWidth,
					barHeight);

			if (barWidth > 0) {
				// Draw loading front bar
				g.setColor(0xcccccc);
				g.fillRoundRect(screenWidth - imgWidth >> 1, topZone,
						barWidth + 1, barHeight - 1, barHeight, barHeight);

			}
			return;
		} else if (status == ASTATUS_SPLASH) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// splashStatus 0 shows the first image centred. 1 shows the second image raised 3
			// pixels, never above the top edge.
			if (splashStatus == 0) {
				g.drawImage(rsc_cn.getData(), screenHalfWidth, screenHeight
						>> 1, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				Image img = rsc_splash.getData();

				int x = (screenWidth - img.getWidth()) >> 1;
				int y = (screenHeight - img.getHeight()) >> 1;

				y -= 3;

				if (y < 0) {
					y = 0;
				}

				g.drawImage(img, x, y + CANVAS_HEIGHT_VARIANCE,
						Graphics.TOP | Graphics.LEFT);

				g.setFont(FONT_NORMAL);
				int fontHeight = FONT_NORMAL.getHeight();

				if (lastLongVisible && DEMO_MODE) {
				}
			}
		} else if (status == ASTATUS_SOUND_SPLASH) {
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Text id 138 is the sound question, centred vertically on black.
			drawTextCenterShadow4(g, GameData.text[138],
					screenHeight >> 1, FONT_NORMAL);
		} else if (status == ASTATUS_INFO) {
			drawBlocks(g);
			g.setFont(FONT_NORMAL);
			int fontHeight = FONT_NORMAL.getHeight();
			String[] items;

			int lineSpacing = fontHeight + 2;

			boolean showManga = false;

			// After a success on the last level (index 15 and above), the closing text replaces
			// the normal objective text.
			if (AquaLevel.index >= 15) {
				showManga = true;
			}

			// At level index 2 the demo modes replace the objective text with their own; failing
			// there still shows it.
			if (AquaLevel.index == 2 && jad_demo_1) {
				items = showManga ? finished_text : objective_1_demo;
			} else if (AquaLevel.index == 2 && jad_demo_2) {
				items = showManga ? finished_text : objective_1_demo2;
			} else {
				items = (AquaLevel.success) ? (showManga ? finished_text
						: objective_1) : objective_2;
			}

			// Centres the block of lines vertically. For 4 lines of 16 pixels (font 14 plus 2) on
			// a 320-pixel screen, the first line starts at (320 - 64) >> 1 = 128.
			int start_y = (screenHeight - items.length * lineSpacing) >> 1;

			for (int i = 0; i < items.length; i++) {
				drawTextCenterShadow(g, items[i], start_y, FONT_NORMAL);
				start_y += lineSpacing;
			}
		} else if (status == ASTATUS_INFO2) {
			// The unlock screen shows the demo texts at level index 2 in demo modes and score_text
			// otherwise, centred the same way.
			drawBlocks(g);
			g.setFont(FONT_NORMAL);
			int fontHeight = FONT_NORMAL.getHeight();
			String items[];

			int lineSpacing = fontHeight + 2;

			if (AquaLevel.index == 2 && jad_demo_1) {
				items = objective_1_demo;
				int start_y = (screenHeight - items.length * lineSpacing) >> 1;

				for (int i = 0; i < items.length; i++) {
					drawTextCenterShadow(g, items[i], start_y, FONT_NORMAL);
					start_y += lineSpacing;
				}
			} else if (AquaLevel.index == 2 && jad_demo_2) {
				items = objective_1_demo2;

				int start_y = (screenHeight - items.length * lineSpacing) >> 1;

				for (int i = 0; i < items.length; i++) {
					drawTextCenterShadow(g, items[i], start_y, FONT_NORMAL);
					start_y += lineSpacing;
				}
			} else {
				items = score_text;

				int start_y = (screenHeight - items.length * lineSpacing) >> 1;

				for (int i = 0; i < items.length; i++) {
					drawTextCenterShadow(g, items[i], start_y, FONT_NORMAL);
					start_y += lineSpacing;
				}
			}
		}

		paintSoftkeys(g);
	}

	/**
	 * Tiles the block image from the top-left corner over the whole screen. Partial tiles at the
	 * right and bottom edges are clipped by the screen.
	 */
	public static void drawBlocks(Graphics g) {
		Image img = rsc_block.getData();

		int blockWidth = img.getWidth();
		int blockHeight = img.getHeight();

		for (int i = 0; i < screenHeight; i += blockHeight) {
			for (int j = 0; j < screenWidth; j += blockWidth) {
				g.drawImage(img, j, i, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws one game frame from the back layer to the top layer. HUD overlays depend on
	 * gameStatus, and the bottom HUD is redrawn only when needed.
	 */
	public static void paintGame(Graphics g) {
		// The bottom HUD is skipped only during simulation with no forced repaint. Then the clip
		// below keeps the old HUD pixels untouched.
		boolean fullRedraw = forceRepaintHUD || hudDistanceVisible()
				|| (gameStatus & AGS_SIMU) == 0 ? true : false;

		if (!fullRedraw) {
			g.setClip(0, 0, screenWidth, screenHeight - AQUA_BOTTOM_BORDER);
		}

		// Draw background
		AquaLevel.drawBackground(g);

		// Draw objects
		paintObjects(g);

		// A full redraw also draws the front background layer and the bottom HUD, and clears the
		// force flag. paintSoftkeys sets it again while the softkey bar is still on screen.
		if (fullRedraw) {
			AquaLevel.drawBackground2(g);

			// Draw background and item bar
			paintHudBottom(g);

			forceRepaintHUD = false;
		}

		if (hudTopVisible()) {
			// Draw distance
			paintHudTop(g);
		}

		if (hudBalanceVisible()) {
			// Draw balance bennie
			paintBalance(g);
		}

		if (hudDistanceVisible()) {
			// Draw distance
			paintDistance(g);
		}

		// Draw objective if we are waiting for the player
		int mby2 = screenHeight - AQUA_BOTTOM_BORDER + 1;
		g.setFont(FONT_NORMAL);
		int fontH = FONT_NORMAL.getHeight();

		// The banner is drawn only while the text still overlaps the screen, that is, until
		// target_pos drops below target_dest.
		if (gameStatus == AGS_TARGET) {
			g.setFont(FONT_LARGE);
			if (target_pos < target_dest) {
			} else {
				// Draw target text
				int target_y = 0;
				fontH = FONT_LARGE.getHeight() + 2;
				int m = 2;
				g.setColor(0x000000);
				g.fillRect(-1, target_y, screenWidth + 2, fontH + (m << 1));
				g.setColor(0xffff00);
				g.drawRect(-1, target_y, screenWidth + 2, fontH + (m << 1));
				g.setColor(0xffffff);
				g.drawString(target_text, target_pos, target_y + m + 1, Graphics.TOP
						| Graphics.LEFT);
			}
		}

		// The score panel appears once the tally stage begins. It has two boxes 25 pixels apart:
		// the top one shows the current category icon (frame score_status) with the amount left to
		// count, and the bottom one shows the running total.
		if (gameStatus == AGS_END2 && end2_status >= 2) {
			int start_y = 0, fheight = 0;

			fheight = FONT_NORMAL.getHeight();

			start_y += 30;

			int fwidth = (rsc_scores.frameWidth);

			int maxHeight = Math.max(13, rsc_scores.frameHeight);
			int h = maxHeight;
			// The box is centred on the sprite width plus 46 pixels. x is the content's left edge,
			// offset so the icon and the four large digits fit inside it.
			int x = screenWidth - (fwidth + 36) >> 1;
			int w = fwidth + 36 + 10;

			int x2 = screenWidth - w >> 1;
			int y2 = ((screenHeight - 61) >> 1) + 3;

			// When counting is done and the level score beats the stored best, a yellow "new high
			// score" strip blinks with lastLongVisible.
			if (lastLongVisible && score_status == 3 && isHighScore()) {
				int hsY = y2 - fheight;

				hsY += 16 + 2;

				g.setColor(0xFFFF00);
				g.fillRect(0, hsY - 1, screenWidth,
						FONT_NORMAL.getHeight() + 2);

				g.setColor((0));
				g.drawString(GameData.get(108), (screenHalfWidth),
						hsY + 0, Graphics.TOP | Graphics.HCENTER);
			}

			// The category box is hidden before set-up (-1) and after counting ends (3).
			if (score_status != -1 && score_status != 3) {
				g.setColor(0x000000);
				g.fillRect(x2, y2 - 3, w, h + 5);

				g.setColor(0xffff00);
				g.drawRect(x2, y2 - 3, w, h + 5);

				rsc_scores.drawTopLeft(g, score_status, x - 1, y2);
				drawNumber(g, score_max - score_current, x + 2 + fwidth,
						y2 + 1, 4, 1, true);
			}

			y2 += 5 + 20;

			g.setColor(0x000000);
			g.fillRect(x2, y2 - 3, w, h + 5);

			g.setColor(0xffff00);
			g.drawRect(x2, y2 - 3, w, h + 5);

			drawNumber(g, score_total, x + 2 + fwidth, y2 + 1, 4, 1, true);
		}

		if (gameStatus == AGS_READY) {
			// Draw ready message
			g.setFont(FONT_LARGE);
			int fontHeight = FONT_LARGE.getHeight() + 2;

			String msg = GameData.get(1);

			// The ready box is sized to the text plus 8 pixels wide and 6 pixels tall, centred.
			// CANVAS_HEIGHT_VARIANCE is 0, so it adds nothing to the offsets.
			int msgWidth = FONT_LARGE.stringWidth(msg) + 4 + 4;
			int msgHeight = fontHeight + 4 + 2;

			g.setColor(0x000000);
			g.fillRect((screenWidth - msgWidth) >> 1, ((screenHeight
					- msgHeight) >> 1) - CANVAS_HEIGHT_VARIANCE,
					msgWidth, msgHeight);
			g.setColor(0xffff00);
			g.drawRect((screenWidth - msgWidth) >> 1, ((screenHeight
					- msgHeight) >> 1) - CANVAS_HEIGHT_VARIANCE,
					msgWidth, msgHeight);

			g.setColor(0xffffff);

			g.drawString(msg, screenHalfWidth + 0,
					((screenHeight - fontHeight - 2) >> 1) + 3
					- CANVAS_HEIGHT_VARIANCE,
					Graphics.TOP | Graphics.HCENTER);

		} else if (gameStatus == AGS_MANGA || gameStatus == AGS_END2
				&& end2_status < 2) {
			// The close-up is drawn for the angle-phase portrait and for the end sequence until
			// the score tally (end2_status 2) takes over.
			drawManga(g);
		}
	}

	/**
	 * Draws the balance bar with two markers (last and current) and, when pickupVisible, a pick-up
	 * icon centred on the last marker.
	 */
	public static void paintBalance(Graphics g) {
		Image img = rsc_s.getData();

		int picX;
		int picY;
		int picW;
		int picH;

		picW = img.getWidth();
		picH = img.getHeight();
		picX = screenWidth - picW >> 1;
		// Places the bar a third of the way down the space left after the player height plus 41
		// pixels, then 7 pixels lower.
		picY = 7 + ((screenHeight - (playerHeight + 41)) / 3);

		// Half the bar width less 3 is the marker travel. For a 60-pixel bar, sw = 27, so a
		// balance of 128 moves a marker 27 * 128 >> 8 = 13 pixels right of the centre.
		int sw = (img.getWidth() >> 1) - 3;
		int centerY = picY;

		g.drawImage(img, picX, centerY, Graphics.LEFT | Graphics.VCENTER);

		img = rsc_slast.getData();

		// Markers are measured from 4 pixels left of the screen centre so they line up with the
		// bar's middle.
		int offsetX = screenHalfWidth - 4;

		g.drawImage(img, offsetX + (sw * balance_last >> 8), centerY,
				Graphics.LEFT | Graphics.VCENTER);

		img = rsc_scur.getData();
		g.drawImage(img, offsetX + (sw * balance_cur >> 8),
				centerY, Graphics.LEFT | Graphics.VCENTER);
		// Draw pick-up

		if (pickupVisible) {
			int x = offsetX + (sw * balance_last >> 8);
			x += rsc_slast.getData().getWidth() >> 1;

			img = rsc_pickup.getData()[pickupFrame];
			x -= img.getWidth() >> 1;

			g.drawImage(img, x, centerY, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Draws the speed bar and its frame at the bottom left, and the angle readout at the bottom
	 * right with a line pointing along player_angle.
	 */
	public static void paintHudBottom(Graphics g) {
		int hudX;
		int hudY;

		int bottomY = screenHeight - AQUA_BOTTOM_BORDER + 1;

		// Draw bottom HUD

		Image img = rsc_hud.getData();
		int width = img.getWidth();
		int height = img.getHeight();

		hudX = 2;
		hudY = screenHeight - AQUA_SPEEDBAR_OFFSET - height;

		// Fill width is proportional to speed. For a 50-pixel frame at speed 128 of 255, 50 * 128
		// / 255 = 25 pixels are red and the other 25 yellow.
		int speedWidth = width * player_speed / player_maxSpeed;
		int remWidth = width - speedWidth;

		// Draw speed bar
		g.setColor(0xfae35d);
		g.fillRect(hudX + speedWidth, hudY, remWidth, height);
		g.setColor(0xdf0024);
		g.fillRect(2, hudY, speedWidth + hudX, height);

		// Draw frame
		g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.LEFT);

		hudX += img.getWidth();

		img = rsc_max.getData();
		g.drawImage(img, hudX - img.getWidth(), hudY - img.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// Draw angle
		img = rsc_angle.getData();
		// The angle icon sits left of two large digits plus 5 pixels, 4 pixels from the right
		// edge.
		int x = screenWidth - img.getWidth() - 4;
		x -= (rsc_nl.frameWidth << 1) + 5;
		int y = bottomY + AQUA_HUD_ANGLETONUMBER - 1;

		// Draw angle background
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);

		drawNumber(g, player_angle, x + img.getWidth() + 4, y, 2, 1, true);

		// Draw position indicator

		g.setColor(0xffff00);
		g.drawRect(screenWidth - 3, y, 2, 2);

		x = x + 1;
		// Moves to the icon's lower area, where the angle line starts.
		y = y + (img.getHeight() - (AQUA_HUD_ANGLETONUMBER >> 1));

		// Draw angle line
		PMaths.pInitUnitVector(tempV1, player_angle);
		// The unit vector is in fixed point with 10 fraction bits. Scaling by (width - 1) << 10
		// and shifting back gives a line about as long as the icon. y is subtracted because screen
		// y grows downwards.
		tempV1.mulEqual((img.getWidth() - 1) << 10);

		g.setColor(0xff0000);
		g.drawLine(x, y, x + (tempV1.x >> 10), y - (tempV1.y >> 10));
	}

	/**
	 * Black box at the top left showing the travelled distance as a 3-digit whole part and a
	 * 2-digit fraction.
	 */
	public static void paintHudTop(Graphics g) {
		int x = 0;
		int y = 0;
		int ow = 45;
		int oh = 18;

		g.setColor(0x000000);
		g.fillRect(x, y, ow, oh);

		g.setColor(0xffff00);
		g.drawLine(x, y + oh, ow, y + oh);
		g.drawLine(x + ow, y, x + ow, y + oh);

		// Draw distance
		x = 5;
		y = 3;

		// Distance is halved again and read as fixed point with 10 fraction bits.
		int distance = projectile_distance >> 1;

		// This cap reads as 999.99: 1023990 >> 10 is 999, and the 1014 left over gives (1014 *
		// 100) >> 10 = 99.
		if (distance > 1023990) {
			distance = 1023990;
		}

		int rounded = distance >> 10;
		// The mask 1024 - 1 is 1023, the fraction bits. For example, 2560 reads as 2 and (512 *
		// 100) >> 10 = 50, shown as 002 50.
		int complement = ((distance & 1024 - 1) * 100) >> 10;

		// A capped distance blinks with flashVisible, and any lower distance is always shown.
		if (distance < 1023990 || flashVisible) {
			drawNumber(g, rounded, x, y, 3, 1, true);

			x = 34;

			drawNumber(g, complement, x, y, 2, 1, false);
		}

	}

	/**
	 * Top progress bar showing how far the player has come towards projectile_startPoint, with a
	 * marker icon chosen by playerType.
	 */
	public static void paintDistance(Graphics g) {
		int y = 0;

		int offset = screenWidth - 10;

		Image img[] = rsc_small.getData();

		int emptyWidth = img[0].getWidth() - AQUA_DISTANCE_BORDER;
		int emptyHeight = img[0].getHeight();

		// Fill with black

		g.setColor(0x000000);
		g.fillRect(0, y, screenWidth - AQUA_DISTANCE_BORDER, emptyHeight);

		// Draw right end image

		g.drawImage(img[3], screenWidth - AQUA_DISTANCE_BORDER, y,
				Graphics.RIGHT | Graphics.TOP);

		// Fill actual level

		int rectWidth = 0;

		// The fraction is computed on whole units (>> 10) to avoid overflow. For offset 166, x =
		// 50 << 10 and a start point of 100 << 10: 166 * 51200 >> 10 = 8300, and 8300 / 100 = 83
		// pixels. Past the start point the bar is full.
		if (projectile_startPoint >= AquaPlayer.pos.x) {
			rectWidth = offset * AquaPlayer.pos.x >> 10;
			rectWidth /= projectile_startPoint >> 10;
		} else {
			rectWidth = offset;
		}

		if (rectWidth != 0) {
			g.setColor(0xffff00);
			g.fillRect(1, 1, rectWidth, emptyHeight - 2);
		}

		// Icon frames 0 to 2 are per player type. Frame 3 is the right-hand end cap drawn above.
		g.drawImage(img[AquaCanvas.playerType], rectWidth, 0,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the world above the bottom HUD in layer order: background particles, both smoke layers
	 * and the extras, then level objects, then one explosion layer, the player, and the second
	 * explosion layer on top.
	 */
	public static void paintObjects(Graphics g) {
		// Draw gfx objects

		int oldClipBot = g.getClipHeight();

		// Visible world height above the HUD, less a further 9 pixels.
		int ty = screenHeight - AQUA_BOTTOM_BORDER - AQUA_OBJECTS_YADDITIONAL;
		int target_y;

		g.setClip(0, 0, screenWidth, screenHeight - AQUA_BOTTOM_BORDER);

		int left = AquaLevel.getCameraStartXReal();

		// Turns the camera centre into the world y of the drawing area's bottom edge: subtract
		// half the visible height, clamp at 0, add the full height, then go back to 10-bit fixed
		// point. Every draw call below takes this base.
		target_y = (AquaLevel.getCameraY() >> 10);
		target_y -= ty >> 1;

		if (target_y < 0) {
			target_y = 0;
		}

		target_y += ty;
		target_y <<= 10;

		pe_particles.drawAllParticles(g, left, target_y);
		pe_smoke.drawAllParticles(g, left, target_y);
		pe_psmoke.drawAllParticles(g, left, target_y);

		pe_extra_0.drawAllParticles(g, left, target_y);
		pe_extra_1.drawAllParticles(g, left, target_y);
		pe_extra_2.drawAllParticles(g, left, target_y);

		for (int i = 0; i < numAquaObjects; i++) {
			AquaObject t = vGfx[i];

			if (t.visible) {
				// Draw object
				t.draw(g, left, target_y);
			}
		}

		pe_explosions2.drawAllParticles(g, left, target_y);
		AquaPlayer.draw(g, left, target_y);
		pe_explosions.drawAllParticles(g, left, target_y);

		// Restores only the clip height read at the start, with the origin and full screen width.
		g.setClip(0, 0, screenWidth, oldClipBot);
	}

	/**
	 * Draws a fixed number of digits right to left, padding with leading zeros and dropping higher
	 * digits. For example, 1234 with digits = 3 draws 234, and 7 with digits = 2 draws 07.
	 */
	public static void drawNumber(Graphics g, int number, int dstX, int dstY,
			int digits, int spacing, boolean large) {
		AquaResourceAnimatedSprite numbers = large ? rsc_nl : rsc_ns;

		int frameWidth = numbers.frameWidth;
		// Starts past the last digit and steps left by one digit width plus spacing before drawing
		// each digit.
		int x = dstX + (frameWidth + spacing) * digits;

		while (digits > 0) {
			--digits;
			x -= frameWidth + spacing;

			int b = (int) (number / 10);
			int a = number - (b * 10);

			number = b;

			numbers.drawTopLeft(g, a, x, dstY);
		}
	}

	/**
	 * Loading screens with centred text and a thin bar screenWidth * max / total pixels wide. The
	 * three variants differ only in colours and background.
	 */
	void AquaLoadingCB_black(Graphics g, int max, int total) {
		g.setFont(FONT_BOLD);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		int fontHeight = FONT_BOLD.getHeight();
		int middle = (screenHeight + fontHeight) >> 1;

		g.setColor(0xffffff);
		g.drawString(GameData.get(0), screenHalfWidth, middle
				- fontHeight - 2, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0x1e1e3c);
		g.fillRect(0, middle + 2, screenWidth * max / total, 2);
	}

	void AquaLoadingCB_white(Graphics g, int max, int total) {
		g.setFont(FONT_BOLD);
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		int fontHeight = FONT_BOLD.getHeight();
		int middle = (screenHeight + fontHeight) >> 1;

		g.setColor(0x000000);
		g.drawString(GameData.get(0), screenHalfWidth, middle
				- fontHeight - 2, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0xe1e1c3);
		g.fillRect(0, middle + 2, screenWidth * max / total, 2);

	}

	void AquaLoadingCB_block(Graphics g, int max, int total) {
		drawBlocks(g);

		g.setFont(FONT_BOLD);

		int fontHeight = FONT_BOLD.getHeight();
		int middle = (screenHeight + fontHeight) >> 1;

		drawTextCenterShadow(g, GameData.get(0), middle
				- fontHeight - 2, FONT_BOLD);

		g.setColor(0xffff00);
		g.fillRect(0, middle + 2, screenWidth * max / total, 2);
	}

	/**
	 * These helpers centre text horizontally and draw it twice: a shadow offset by one pixel right
	 * and down, then the text in front. A null string draws nothing. They differ only in colours.
	 */
	public static void drawTextCenterShadow3(Graphics g, String text, int y,
			Font font) {
		if (text != null) {
			g.setColor(0x000000);
			int x = (screenWidth - font.stringWidth(text)) >> 1;
			g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

			g.setColor(0xff0000);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawTextCenterShadow2(Graphics g, String text, int y,
			Font font) {
		if (text != null) {
			g.setColor(0xffffff);
			int x = (screenWidth - font.stringWidth(text)) >> 1;
			g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

			g.setColor(0x000000);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawTextCenterShadow(Graphics g, String text, int y,
			Font font) {
		if (text != null) {
			g.setColor(0x000000);
			int x = (screenWidth - font.stringWidth(text)) >> 1;
			g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

			g.setColor(0xffffff);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawTextCenterShadow4(Graphics g, String text, int y,
			Font font) {
		if (text != null) {
			g.setColor(0x000000);
			int x = (screenWidth - font.stringWidth(text)) >> 1;
			g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

			g.setColor(0xffffff);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawTextShadow(Graphics g, String text, int x, int y,
			Font font) {
		if (text != null) {
			g.setColor(0x000000);
			g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

			g.setColor(0xffffff);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static boolean initMenu() {
		return menu_init(MENUINDEX_MAIN);
	}

	/**
	 * Nothing needs undoing when the menu is left.
	 */
	public static void exitMenu() {
	}

	/**
	 * Loads the images gameplay needs, hands them to the particle engines and picks the portrait
	 * image by playerType. Its result is always true.
	 */
	public static boolean initGame() {
		SoundManager.stop();

		rsc_hud.obtainResource();
		rsc_max.obtainResource();
		rsc_ns.obtainResource();
		rsc_angle.obtainResource();
		rsc_s.obtainResource();
		rsc_slast.obtainResource();
		rsc_scur.obtainResource();
		rsc_pickup.obtainResource();

		rsc_expl.obtainResource();
		rsc_smoke.obtainResource();
		rsc_extra.obtainResource();
		rsc_line2.obtainResource();
		rsc_line.obtainResource();
		rsc_manga.obtainResource();

		pe_explosions.setGraphics(rsc_expl.images);
		pe_explosions2.setGraphics(rsc_expl.images);
		pe_smoke.setGraphics(rsc_smoke.images);
		pe_psmoke.setGraphics(rsc_expl.images);

		pe_extra_0.setGraphics(rsc_extra.images);
		pe_extra_1.setGraphics(rsc_extra.images);
		pe_extra_2.setGraphics(rsc_extra.images);

		// The three extra engines share one image set, and frameToUse sets which frame each engine
		// draws.
		pe_extra_1.frameToUse = 1;
		pe_extra_2.frameToUse = 2;

		// Player type 1 also needs the shadow and light images. exitGame releases them whatever
		// the player type.
		if (playerType == 1) {
			rsc_shadow.obtainResource();
			rsc_light.obtainResource();

			mangaImage = rsc_sfry;
		} else if (playerType == 2) {
			mangaImage = rsc_smeat;
		} else if (playerType == 0) {
			mangaImage = rsc_smaster;
		}

		mangaImage.obtainResource();

		return true;
	}

	/**
	 * Leaves a level: clears pause, frees the shadow and light images, and empties particles and
	 * physics. The other gameplay images stay loaded for the next initGame.
	 */
	public static void exitGame() {
		paused = false;

		rsc_shadow.releaseResource();
		rsc_light.releaseResource();

		pe_reset();
		PhysicsEngine.reset();
	}

	/**
	 * Resets every per-attempt value, rebuilds the player for playerType, clears particles and
	 * physics, and finally builds the level. The level build's result becomes the result here.
	 */
	public static boolean startLevel(int level) {
		// Reset game vars

		player_speed = 0;
		player_maxSpeed = 255;
		player_angle = 45;
		angleDir = 1;
		projectile_distance = 0;
		pickupVisible = false;

		// Keeps physics stopped in the end phase until the level code allows it again.
		simuShouldStop = true;

		AquaPlayer.delete();
		AquaPlayer.createPlayer(playerType);

		levelUnlocked = false;

		lastSmokeTime = 0;

		// Free particle engines and physics objects
		pe_reset();
		PhysicsEngine.reset();

		// Recreate level
		return AquaLevel.createLevel(level);
	}

	/**
	 * Loads the settings record. If the store does not hold exactly one record, it is deleted and
	 * written again from the current values. Any exception returns false before the sound setting
	 * is applied.
	 */
	public static boolean getPrefs() {
		try {
			RecordStore rs = RecordStore.openRecordStore(AQUA_PARAMS_NAME, true);

			// Fields are read in the same order writePrefs writes them. The store is closed before
			// parsing because the bytes are already copied out.
			if (rs.getNumRecords() == 1) {
				byte[] buf = rs.getRecord(1);

				rs.closeRecordStore();

				DataInputStream dis = null;
				ByteArrayInputStream bis = new ByteArrayInputStream(buf);

				dis = new DataInputStream(bis);
				GameMIDletAQUA.canSubmitScore = dis.readBoolean();
				soundEnabled = dis.readBoolean();
				maxLevel = dis.readInt();

				// The total is rebuilt from the stored per-level scores rather than saved
				// separately.
				m_totalScore = 0;

				// Recover scores
				for (int i = 0; i < 16; i++) {
					scores[i] = dis.readInt();
					m_totalScore += scores[i];
				}

				dis.close();
			} else {
				rs.closeRecordStore();

				erasePrefs();

				if (!writePrefs()) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		SoundManager.setSound(soundEnabled);

		return true;
	}

	/**
	 * Serialises the settings as 2 booleans, maxLevel and 16 scores (70 bytes) and writes them as
	 * record 1. It returns false if any step fails.
	 */
	public static boolean writePrefs() {
		boolean r = false;
		RecordStore rs = null;

		try {
			// Generate data to be encoded and written into storage

			byte[] buf = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(
					AQUA_PARAMS_SIZE);
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeBoolean(GameMIDletAQUA.canSubmitScore);
			dos.writeBoolean(soundEnabled);
			dos.writeInt(maxLevel);

			m_totalScore = 0;

			// Save scores
			for (int i = 0; i < 16; i++) {
				dos.writeInt(scores[i]);
				m_totalScore += scores[i];
			}

			buf = bos.toByteArray();
			bos.close();
			bos = null;
			dos = null;

			// Write data into record store
			int count = 0;

			rs = RecordStore.openRecordStore(AQUA_PARAMS_NAME, true);
			count = rs.getNumRecords();

			// In a new store the first added record gets id 1, so the result is true exactly when
			// the record landed where getPrefs reads it.
			if (count < 1) {
				r = (rs.addRecord(buf, 0, AQUA_PARAMS_SIZE) == 1) ? true
						: false;
			} else {
				rs.setRecord(1, buf, 0, AQUA_PARAMS_SIZE);
				r = true;
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			// On failure the store is closed through ResourceMgr and r stays false.
			ResourceMgr.closeRms(rs);
		}

		return r;
	}

	/**
	 * A missing store throws, and that exception is ignored.
	 */
	public static void erasePrefs() {
		try {
			RecordStore.deleteRecordStore(AQUA_PARAMS_NAME);
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the selected level along with the unlock, so confirming on the result screen starts
	 * the new level.
	 */
	public static void unlockNextLevel() {
		maxLevel++;
		selectedLevel++;

		levelUnlocked = true;
	}

	/**
	 * Unlocks only after a success, and only when the next index is above maxLevel and below 16.
	 * For example, winning index 4 with maxLevel 4 unlocks 5, while replaying index 2 with
	 * maxLevel 5 unlocks nothing. Demo mode never unlocks index 3.
	 */
	public static boolean shouldUnlock() {
		if (!AquaLevel.success) {
			return false;
		}

		int t = AquaLevel.index + 1;

		if (t > maxLevel && t < 16) {
			if (!(DEMO_MODE && t == 3)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares the level's score with the stored best without writing anything.
	 */
	public static boolean isHighScore() {
		if (AquaLevel.score_total > scores[AquaLevel.index]) {
			return true;
		}

		return false;
	}

	public static boolean writeScore() {
		// Update high-scores
		if (AquaLevel.score_total > scores[AquaLevel.index]) {
			// A new best is stored and score submission is allowed again. The settings record is
			// then written even when nothing changed.
			scores[AquaLevel.index] = AquaLevel.score_total;
			GameMIDletAQUA.canSubmitScore = true;
		}

		return writePrefs();
	}

	/**
	 * Runs one gameplay tick. Pause comes first. Then the end-phase score set-up, the AGS_END2
	 * tally, the cheat key, the handling for each phase, and particle and physics updates follow,
	 * and the camera ticks last. It returns false when something fails, and sometimes passes on
	 * the result of a menu or save call.
	 */
	public static boolean tickGame(int timePassed) {
		int newDist;
		int keys;

		keys = m_keyPressed;

		// Back, # or an outside pause all open the in-game menu and stop sound. The level state
		// stays as it is, so "resume" continues where play stopped.
		if (paused || (keys & KEY_SOFTKEY_NEG) != 0 || (keys & KEY_POUNDK) != 0) {
			paused = true;

			freeKeyBuffer();
			setStatus(ASTATUS_MENU);
			SoundManager.stop();
			return menu_init(MENUINDEX_MAININGAME);
		} else {
			if (gameStatus == AGS_END) {
				// Calculate score
				AquaLevel.score_distance = projectile_distance >> 11;
				// The total is damage plus stars plus distance, where distance is
				// projectile_distance >> 11. A level with a nonzero success_distance is won once
				// the total reaches it. Other levels keep whatever success flag the level code
				// set.
				AquaLevel.score_total = AquaLevel.score_damage
						+ AquaLevel.score_distance + AquaLevel.score_stars;
				if (AquaLevel.success_distance != 0) {
					if (AquaLevel.score_total >= AquaLevel.success_distance) {
						AquaLevel.success = true;
					}
				}

				// Sets up the end sequence once: sub-phase 0 (close-up), the time it started, and
				// a taunt without the streak layer.
				end2_status = 0;
				manga_time = time_game;

				gameStatus = AGS_END2;

				// Set up manga window
				mangaStatus = 0;
				mangaLayerVisible = false;

				// Get text
				int baseStr = 43;

				// Each player type has its own block of taunts, starting at 43, 65 or 54. A
				// success picks one of the first 5, and a failure skips 5 and picks one of the
				// next 6. For example, type 2 failing picks an id from 59 to 64.
				if (playerType == 1) {
					baseStr = 65;
				} else if (playerType == 2) {
					baseStr = 54;
				}

				int rnd = 0;

				if (AquaLevel.success) {
					rnd = RNDnext() % 5;
				} else {
					baseStr += 5;
					rnd = RNDnext() % 6;
				}

				mangaTaunt = GameData.get(baseStr + rnd);
			}

			// Check for manga window
			if (gameStatus == AGS_END2) {
				// Check for waiting period
				if (end2_status == 1) {
					// After a success on levels 1, 7 or 13, the tally waits until 14800 ms of
					// time_game have passed since the end began. Any other outcome moves to the
					// tally at once.
					if ((selectedLevel == 1 || selectedLevel == 7 || selectedLevel == 13)
							&& AquaLevel.success) {
						if (time_game - manga_time > 14800) {
							lastLongBlinkTime = time_game;
							lastLongVisible = false;
							score_current = score_max = score_total = 0;
							score_status = -1;
							score_time = time_game;
							end2_status = 2;
						}
					} else {
						lastLongBlinkTime = time_game;
						lastLongVisible = false;
						score_current = score_max = score_total = 0;
						score_status = -1;
						score_time = time_game;
						end2_status = 2;
					}
				}

				// Check for display of stage complete screen
				if (end2_status == 2) {
					// Tally stage: counts distance, stars and damage in turn, then waits for
					// confirm.
					int inc;

					// Play frames of score bah
					time_game += 50;

					// Each category is counted from 0 to its AquaLevel score.
					if (score_status == -1) {
						// Set up score graphics
						score_status = 0;
						score_max = AquaLevel.score_distance;
						score_current = 0;
						score_time = time_game;
					} else if (score_status == 3) {
						// Check for blinking of displays
						if (time_game - lastLongBlinkTime > 500) {
							lastLongBlinkTime = time_game;
							lastLongVisible = !lastLongVisible;
						}

						// Once counting is done, the bottom box shows the level total even if the
						// animated sum got there differently.
						score_total = AquaLevel.score_total;

						if ((keys & KEY_FIRE) != 0 || (keys & KEY_SOFTKEY_POS) != 0) {
							// Go to the result screen

							freeKeyBuffer();

							// In the first demo mode, level index 2 ends on the demo info page
							// instead of a result screen.
							if (AquaLevel.index == 2 && jad_demo_1) {
								freeKeyBuffer();
								setStatus(ASTATUS_MENU);
								return menu_init(MENUINDEX_DEMO_INFO);
							} else {
								if (shouldUnlock()) {
									score_time = time_game;
									unlockNextLevel();
									setStatus(ASTATUS_INFO2);
								} else {
									setStatus(ASTATUS_INFO);
								}
							}

							// The best score is saved after the new status is set, and the save
							// result becomes this tick's result.
							return writeScore();
						}

					} else if (score_status != 3) {

						// Confirm during counting skips straight to the finished state.
						if ((keys & KEY_FIRE) != 0 || (keys & KEY_SOFTKEY_POS) != 0) {
							// Skip counting

							freeKeyBuffer();
							score_time = time_game;
							score_status = 3;

							return true;
						} else if (time_game - score_time > 500) {
							// After a 500 ms pause, each tick adds up to 5 to both counters,
							// clamped to the category maximum. A distance of 12 counts 5, 10, 12
							// over three ticks.
							inc = 5;

							if (score_current + inc > score_max) {
								inc = score_max - score_current;
							}

							score_current += inc;
							score_total += inc;

							// A finished nonzero category resets both counters to 0 and restarts
							// the pause. On the next eligible tick inc is 0, current equals max
							// again, and the branch below moves to the next category. A category
							// that scores 0 moves on at once.
							if (score_current == score_max && score_max != 0) {
								score_time = time_game;
								score_current = 0;
								score_max = 0;
							} else if (score_current == score_max) {
								score_time = time_game;

								if (score_status == 0) {
									score_status = 1;
									score_max = AquaLevel.score_stars;
									score_current = 0;
								} else if (score_status == 1) {
									score_status = 2;
									score_max = AquaLevel.score_damage;
									score_current = 0;
								} else if (score_status == 2) {
									score_status = 3;
									score_current = 0;
									score_max = 0;
									score_time = time_game;
								}
							}
						}
					}
				}
			}

			// Check for cheat
			if (cheatsEnabled && (keys & KEY_STARK) != 0) {
				// Set winner status inmediately
				if (AquaLevel.index == 2 && jad_demo_1) {
					// With cheats on, * ends the level as a success straight away, with no score
					// written.
					freeKeyBuffer();
					setStatus(ASTATUS_MENU);
					return menu_init(MENUINDEX_DEMO_INFO);
				} else {
					freeKeyBuffer();

					AquaLevel.success = true;

					if (shouldUnlock()) {
						unlockNextLevel();
						setStatus(ASTATUS_INFO2);
					} else {
						setStatus(ASTATUS_INFO);
					}

					return true;
				}
			}

			// Game logic
			// Check state and perform corresponding actions

			if (gameStatus == AGS_READY) {
				// The ready prompt only waits for fire. The buffer is cleared every tick so
				// earlier presses do not start the run.
				if ((keys & KEY_FIRE) != 0) {
					gameStatus = AGS_RUN;
				}

				freeKeyBuffer();
				return true;
			} else if (gameStatus == AGS_TARGET) {
				// The banner moves 4 pixels per tick. The camera target steps left 4000 and down
				// 2000 fixed-point units per tick, with y held at 0 or more, until it reaches the
				// projectile's x.
				target_pos -= 4;

				if (!target_camDone) {
					target_cam.x -= 4000;
					target_cam.y -= 2000;

					if (target_cam.y < 0) {
						target_cam.y = 0;
					}

					if (target_cam.x < AquaLevel.projectile.pos.x) {
						target_cam.x = AquaLevel.projectile.pos.x;
						target_camDone = true;
					}
				}

				// Fire skips the preview. Otherwise it ends when both the banner and the camera
				// pan are done. The camera then returns to the player.
				if ((keys & KEY_FIRE) != 0
						|| (target_pos < target_dest && target_camDone)) {
					AquaLevel.cam_setFocusedObject(AquaPlayer.pos);
					AquaLevel.cam_recenter = false;

					if (!AquaLevel.cam_tick()) {
						return false;
					}

					time_game = 0;
					gameStatus = AGS_READY;
				}

				freeKeyBuffer();

				return AquaLevel.cam_tick();
			} else if (gameStatus == AGS_MANGA || gameStatus == AGS_END2
					&& end2_status == 0) {

				// Both branches below run the same close-up state machine. For levels 1, 7 and 13
				// after a success it only advances once time_game is 10800 ms past manga_time;
				// every other case runs it every tick.
				if ((selectedLevel == 1 || selectedLevel == 7
						|| selectedLevel == 13) && AquaLevel.success) {

					if (time_game - manga_time > 10800) {

						// max_width holds the height of the close-up band image, the largest clip
						// height, and max_height holds the portrait width, which sets where the
						// portrait starts off screen.
						int max_width = rsc_manga.getData().getHeight();
						int max_height = mangaImage.getData().getWidth();

						int dest_width = 0;
						int dest_height = 0;

						// Fire at the end skips the close-up: it jumps to the waiting sub-phase,
						// shuts the window and puts the taunt far to the right.
						if ((keys & KEY_FIRE) != 0 && gameStatus == AGS_END2) {
							freeKeyBuffer();
							end2_status = 1;
							mangaHeight = 0;

							mangaTauntPos = screenWidth << 1;

						}

						// Manage state
						switch (mangaStatus) {
						// State 0 places the window at full width and zero height, puts the
						// portrait just off the left edge, and spreads the streaks over the band
						// with speeds of -5 to -14.
						case 0:
							// Initialize
							dest_width = screenWidth;
							dest_height = 0;

							mangaWidth = dest_width;
							mangaHeight = dest_height;

							mangaStatus = 1;
							mangaPos = -max_height - 1;
							mangaSpeed = AQUA_MANGA_ENTER;
							mangaTauntPos = screenWidth;

							for (int i = 0; i < AQUA_MANGA_PARTICLESCNT; i++) {
								mangaParticlesType[i] = RNDnext() % 2;
								mangaParticles[i].init(RNDnext()
										% screenWidth, RNDnext()
										% max_width);
								mangaParticlesSpeed[i].init(-5
										- RNDnext() % 10, 0);
							}
							break;
						// State 1 opens the window 10 pixels per tick. The clamps at the end of
						// this block stop the height at exactly max_width, which is what lets the
						// equality test here succeed.
						case 1:
							// Manga "opening"
							if (mangaHeight == max_width
									&& mangaWidth == screenWidth) {
								mangaStatus = 2;
							}

							mangaHeight += AQUA_MANGA_OPEN;
							mangaWidth += AQUA_MANGA_OPEN;

							break;
						case 2:
							// Showing manga picture
							mangaPos += mangaSpeed;
							// The slide speed halves every tick with a minimum of 1: 20, 10, 5, 3,
							// 2, 1, 1. The portrait is pinned at x = 0 once it passes it.
							mangaSpeed -= mangaSpeed >> 1;

							if (mangaSpeed <= 0) {
								mangaSpeed = 1;
							}

							// In the end phase the portrait is followed by the big scrolling taunt
							// (state 5). After an angle choice the small taunt shows instead
							// (state 3).
							if (mangaPos > 0) {
								mangaPos = 0;
								mangaTime = time_game;

								if (gameStatus == AGS_END2) {
									mangaStatus = 5;
								}

								else {
									mangaStatus = 3;
								}
							}
							break;
						case 3:
							// Display small text in right part
							if (time_game - mangaTime > AQUA_MANGA_TIME) {
								mangaStatus = 4;
							}
							break;
						// State 4 shrinks the window by 10 per tick. Once it is shut, the
						// angle-phase close-up launches, and the end-phase close-up moves to the
						// waiting sub-phase.
						case 4:
							// Closing manga
							mangaHeight -= AQUA_MANGA_CLOSE;

							if (mangaHeight < 0) {
								mangaHeight = 0;

								if (gameStatus != AGS_END2) {
									startLaunch();
									return true;
								} else {
									end2_status = 1;
								}
							}

							break;
						// State 5 scrolls the big taunt 4 pixels per tick and starts closing once
						// its right end has passed x = 0.
						case 5:
							// Display big taunt emerging from right
							int stWidth = FONT_NORMAL
									.stringWidth(mangaTaunt);

							mangaTauntPos -= 4;

							if (mangaTauntPos < -stWidth) {
								mangaStatus = 4;
							}
							break;
						}

						// simulate manga background

						boolean create = false;

						// Streaks move left each tick. A streak that has fully left the screen
						// (past its own image width) respawns at the right edge with a new type, a
						// new row and a speed of -5 to -19.
						for (int i = 0; i < AQUA_MANGA_PARTICLESCNT; i++) {
							create = false;

							mangaParticles[i].addEqual(mangaParticlesSpeed[i]);

							if (mangaParticlesType[i] == 0
									&& mangaParticles[i].x < -rsc_line
											.getData().getWidth()) {
								create = true;
							}

							else if (mangaParticlesType[i] == 1
									&& mangaParticles[i].x < -rsc_line2
											.getData().getWidth()) {
								create = true;
							}

							if (create) {
								mangaParticlesType[i] = RNDnext() % 2;

								mangaParticles[i].init(screenWidth,
										RNDnext() % max_width);
								mangaParticlesSpeed[i]
										.init(-5 - RNDnext() % 15, 0);

							}
						}

						// Limit width
						if (mangaWidth < 0) {
							// Keeps the clip window inside 0 to the screen width and 0 to the band
							// height.
							mangaWidth = 0;
						}

						if (mangaHeight < 0) {
							mangaHeight = 0;
						}

						if (mangaHeight > max_width) {
							mangaHeight = max_width;
						}

						if (mangaWidth > screenWidth) {
							mangaWidth = screenWidth;
						}

					}

				} else {
					int max_width = rsc_manga.getData().getHeight();
					int max_height = mangaImage.getData().getWidth();

					int dest_width = 0;
					int dest_height = 0;

					if ((keys & KEY_FIRE) != 0 && gameStatus == AGS_END2) {
						freeKeyBuffer();
						end2_status = 1;
						mangaHeight = 0;

						mangaTauntPos = screenWidth << 1;

					}

					// Manage state
					switch (mangaStatus) {
					case 0:
						// Initialize
						dest_width = screenWidth;
						dest_height = 0;

						mangaWidth = dest_width;
						mangaHeight = dest_height;

						mangaStatus = 1;
						mangaPos = -max_height - 1;
						mangaSpeed = AQUA_MANGA_ENTER;
						mangaTauntPos = screenWidth;

						for (int i = 0; i < AQUA_MANGA_PARTICLESCNT; i++) {
							mangaParticlesType[i] = RNDnext() % 2;
							mangaParticles[i]
									.init(RNDnext() % screenWidth, RNDnext()
											% max_width);
							mangaParticlesSpeed[i].init(-5
									- RNDnext() % 10, 0);
						}
						break;
					case 1:
						// Manga "opening"
						if (mangaHeight == max_width
								&& mangaWidth == screenWidth) {
							mangaStatus = 2;
						}

						mangaHeight += AQUA_MANGA_OPEN;
						mangaWidth += AQUA_MANGA_OPEN;

						break;
					case 2:
						// Showing manga picture
						mangaPos += mangaSpeed;
						mangaSpeed -= mangaSpeed >> 1;

						if (mangaSpeed <= 0) {
							mangaSpeed = 1;
						}

						if (mangaPos > 0) {
							mangaPos = 0;
							mangaTime = time_game;

							if (gameStatus == AGS_END2) {
								mangaStatus = 5;
							}

							else {
								mangaStatus = 3;
							}
						}
						break;
					case 3:
						// Display small text in right part
						if (time_game - mangaTime > AQUA_MANGA_TIME) {
							mangaStatus = 4;
						}
						break;
					case 4:
						// Closing manga
						mangaHeight -= AQUA_MANGA_CLOSE;

						if (mangaHeight < 0) {
							mangaHeight = 0;

							if (gameStatus != AGS_END2) {
								startLaunch();
								return true;
							} else {
								end2_status = 1;
							}
						}

						break;
					case 5:
						// Display big taunt emerging from right
						int stWidth = FONT_NORMAL.stringWidth(mangaTaunt);

						mangaTauntPos -= 4;

						if (mangaTauntPos < -stWidth) {
							mangaStatus = 4;
						}
						break;
					}

					// simulate manga background

					boolean create = false;

					for (int i = 0; i < AQUA_MANGA_PARTICLESCNT; i++) {
						create = false;

						mangaParticles[i].addEqual(mangaParticlesSpeed[i]);

						if (mangaParticlesType[i] == 0
								&& mangaParticles[i].x < -rsc_line.getData()
										.getWidth()) {
							create = true;
						}

						else if (mangaParticlesType[i] == 1
								&& mangaParticles[i].x < -rsc_line2.getData()
										.getWidth()) {
							create = true;
						}

						if (create) {
							mangaParticlesType[i] = RNDnext() % 2;

							mangaParticles[i].init(screenWidth, RNDnext()
									% max_width);
							mangaParticlesSpeed[i].init(-5
									- RNDnext() % 15, 0);

						}
					}

					// Limit width
					if (mangaWidth < 0) {
						mangaWidth = 0;
					}

					if (mangaHeight < 0) {
						mangaHeight = 0;
					}

					if (mangaHeight > max_width) {
						mangaHeight = max_width;
					}

					if (mangaWidth > screenWidth) {
						mangaWidth = screenWidth;
					}
				}
			}

			// Launch delay: each tick adds one explosion particle within 512 units of the start
			// point, moving at 5 to 7 units (scaled by 1024) in a random direction. Once
			// AQUA_DELAY_LAUNCH has passed, the camera follows the projectile and simulation
			// begins.
			if (gameStatus == AGS_DELAY) {
				pe_explosions.updatePhysics();
				pe_explosions2.updatePhysics();

				Vector2D angleEffect = tempV1.init(RNDnextSigned(),
						RNDnextSigned());

				angleEffect.addEqual(projectileStartPoint);
				Vector2D speedEffect = tempV2.init(RNDnext(), RNDnext());

				speedEffect.normalize();
				speedEffect.mulEqual((5 + RNDnext() % 3) << 10);

				pe_explosions.addParticle(angleEffect, speedEffect);

				if (time_game - launchTime > AQUA_DELAY_LAUNCH) {
					AquaLevel.cam_setFocusedObject(AquaLevel.projectile.pos);
					AquaLevel.cam_recenter = false;
					SoundManager.play(131075);
					gameStatus = AGS_SIMU;
					return true;
				}
			}

			// Advanced after the delay check, so the delay counts only ticks that reach this
			// point.
			time_game += 50;

			if (gameStatus == AGS_ANGLE) {
				pickupVisible = false;
				// The swing step grows with speed: speed * 10 / 255 + 1, so 1 degree per tick at
				// speed 0 and 11 at 255, plus a random 0 or 1.
				int repeat = player_speed * AQUA_ANGLE_MAXSPEED / player_maxSpeed;
				repeat++;
				player_angle += angleDir * repeat;
				player_angle += RNDnext() % 2;
				checkAngle();

				// Presses made within AQUA_DELAY_ANGLE of lastAngleTime are dropped so a held fire
				// key cannot lock the angle at once.
				if (time_game - lastAngleTime < AQUA_DELAY_ANGLE) {
					freeKeyBuffer();
				}

				else if ((keys & KEY_FIRE) != 0) {
					// Fire adds a random error of about plus or minus half of AquaPlayer.angleDiff
					// to the chosen angle, then checkAngle brings it back into range.
					player_angle += RNDnext256() % AquaPlayer.angleDiff
							- (AquaPlayer.angleDiff >> 1);

					checkAngle();
					freeKeyBuffer();

					mangaStatus = 0;
					mangaLayerVisible = true;
					mangaNewText = RNDnext256() % 6;

					// The close-up plays only when the run-up reached more than 80% of the
					// player's top speed. Otherwise the launch starts at once.
					int barPercent = player_speed * 100 / AquaPlayer.maxSpeed;

					if (barPercent <= 80) {
						// Don't show manga
						startLaunch();
					} else {
						// Show manga
						gameStatus = AGS_MANGA;
					}
				}

				return true;
			} else if (gameStatus == AGS_RUN || gameStatus == AGS_PRELAUNCH
					|| gameStatus == AGS_SIMU) {
				// Run-up, pre-launch and simulation all let the player object update itself, and
				// any key presses are dropped afterwards.
				if (!AquaPlayer.tick()) {
					return false;
				}

				freeKeyBuffer();
			}

			// Simulate smoke and particles
			if (gameStatus == AGS_RUN || gameStatus == AGS_SIMU
					|| gameStatus == AGS_PRELAUNCH || gameStatus == AGS_END2) {
				// Smoke and extra particles keep moving through the end sequence too.
				pe_smoke.updatePhysics();
				pe_psmoke.updatePhysics();

				pe_extra_0.updatePhysics();
				pe_extra_1.updatePhysics();
				pe_extra_2.updatePhysics();
			}

			// Simulate physics
			if (gameStatus == AGS_SIMU || gameStatus == AGS_END2) {
				// The end phase keeps stepping physics until simuShouldStop is set.
				if (gameStatus == AGS_SIMU || gameStatus == AGS_END2
						&& !simuShouldStop) {
					if (!PhysicsEngine.simulate(200)) {
						return false;
					}
				}

				// Calculate travelled distance
				newDist = AquaLevel.projectile.pos.x - projectileStartPoint.x;
				// Travel is the x change since the start point, shifted right by 3 and never below
				// 0.
				newDist = newDist >> 3;

				if (newDist < 0) {
					newDist = 0;
				}

				projectile_distance = newDist;

				// Spawn smoke for projectile if it is moving quite fast
				if (gameStatus == AGS_SIMU
						&& time_game - lastSmokeTime > 400) {

					// Smoke is spawned only when the speed squared is above 4000000, and no more
					// often than every 400 ms.
					if (AquaLevel.projectile.vel.lengthSqr() > 4000000) {
						// Spawn smoke particle
						lastSmokeTime = time_game;
						Vector2D smokeVel = tempV1.init(AquaLevel.projectile.vel);
						smokeVel.x = smokeVel.x >> 1 + 10;
						smokeVel.y = smokeVel.y >> 1 + 10;

						pe_psmoke.addParticle(AquaLevel.projectile.pos, smokeVel);
					}
				}

				// Physics, particles and level objects advance together, so objects react in the
				// same tick as the projectile.
				pe_particles.updatePhysics();
				pe_explosions.updatePhysics();
				pe_explosions2.updatePhysics();

				for (int i = 0; i < numAquaObjects; i++) {
					AquaObject t = vGfx[i];
					t.tick();
				}

				// Check for end of trajectory
				if (AquaLevel.projectile.visible) {
					// The flight ends once the projectile is low (y below 3000) and almost still
					// (speed squared below 1024). This switches to AGS_END only once.
					if (AquaLevel.projectile.pos.y < 3000
							&& AquaLevel.projectile.vel.lengthSqr() < 1024) {
						if (gameStatus != AGS_END2) {
							freeKeyBuffer();
							gameStatus = AGS_END;
						}

						simuShouldStop = true;
					}
				}
			}

			// The camera ticks on every path that reaches here, including the end sequence.
			if (!AquaLevel.cam_tick()) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Keeps the run-up speed for triggerLaunch, stops the player and starts its attack animation
	 * 50 ms into the future.
	 */
	public static void startLaunch() {
		impactSpeed = player_speed;
		AquaPlayer.speed = 0;
		AquaPlayer.setToAttack();
		AquaPlayer.lastAnimeTime = time_game + 50;

		gameStatus = AGS_PRELAUNCH;
	}

	/**
	 * Draws the close-up band about a quarter of the way down the screen. The opening and closing
	 * is nothing more than a centred clip rectangle of mangaWidth by mangaHeight, restored before
	 * returning.
	 */
	public static void drawManga(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		Image img = rsc_manga.getData();

		int middle = screenHalfWidth;
		// screenHeight minus half of it, halved again, is about a quarter of the height. For 320
		// pixels that is 80.
		int y = screenHeight - (screenHeight >> 1);

		y = y >> 1;

		// The band centre is lowered when half of it would come within 10 pixels of the top. For a
		// 60-pixel band the minimum centre is (30 + 10) * 2 = 80.
		if ((y >> 1) < (img.getHeight() >> 1) + 10) {
			y = ((img.getHeight() >> 1) + 10) << 1;
		}

		y += CANVAS_HEIGHT_VARIANCE;

		g.setClip(middle - (mangaWidth >> 1), y - (mangaHeight >> 1),
				mangaWidth, mangaHeight);
		int pos = y - (img.getHeight() >> 1);

		// Draw mask
		for (int i = 0; i < screenWidth; i += img.getWidth()) {
			// The band image is tiled across the screen width.
			g.drawImage(img, i, pos, Graphics.TOP | Graphics.LEFT);
		}

		Image line1 = rsc_line.getData();
		Image line2 = rsc_line2.getData();

		if (mangaLayerVisible) {
			// Draw particles, then small taunt
			for (int i = 0; i < AQUA_MANGA_PARTICLESCNT; i++) {
				// Streak type 0 uses the first line image and type 1 the second.
				if (mangaParticlesType[i] != 0) {
					// Draw line2
					g.drawImage(line2, mangaParticles[i].x,
							pos + mangaParticles[i].y, Graphics.TOP
							| Graphics.LEFT);
				} else {
					// Draw line 1
					g.drawImage(line1, mangaParticles[i].x,
							pos + mangaParticles[i].y, Graphics.TOP
							| Graphics.LEFT);
				}
			}

			// Draw small taunty
			if (mangaStatus == 3) {
				// The small taunt goes right of the portrait with a one-pixel shadow. mangaNewText
				// picks one of six consecutive texts starting at id 114.
				g.setFont(FONT_NORMAL);
				g.setColor(0x000000);
				int sfh = FONT_NORMAL.getHeight();
				String text = GameData.get(114 + mangaNewText);

				g.drawString(text, mangaImage.getData().getWidth() + 5, pos
						+ (img.getHeight() - sfh >> 1) + 0, Graphics.TOP | Graphics.LEFT);

				g.setColor(0xffffff);
				g.drawString(text, mangaImage.getData().getWidth() + 5 - 1, pos
						+ (img.getHeight() - sfh >> 1) - 1 + 0, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// Draw big taunt moving across
			g.setFont(FONT_NORMAL);
			// The big taunt has no shadow and moves with mangaTauntPos.
			g.setColor(0xffffff);
			int sfh = FONT_NORMAL.getHeight();

			g.drawString(mangaTaunt, mangaTauntPos, pos
					+ (img.getHeight() - sfh >> 1) + 0, Graphics.TOP | Graphics.LEFT);
		}

		// Draw player image

		g.drawImage(mangaImage.getData(), mangaPos, pos, Graphics.TOP
				| Graphics.LEFT);

		g.setClip(clipX, clipY, clipW, clipH);

	}

	// Adjusts the angle so that it stays in range. May adjust
	// angleDir.

	public static void checkAngle() {
		// Above 90 the angle is clamped to exactly 90 and the swing turns downwards. At 0 or below
		// it is mirrored and the swing turns upwards. For example, 95 becomes 90, and -3 becomes
		// 3.
		int overshootRightAngle = 90 - player_angle;

		if (overshootRightAngle <= 0) {
			player_angle += overshootRightAngle;
			angleDir = -1;
		}

		if (player_angle <= 0) {
			player_angle = -player_angle;
			angleDir = 1;
		}
	}

	/**
	 * Starts the launch delay and gives the projectile its launch velocity along player_angle,
	 * then throws the launch explosion.
	 */
	public static void triggerLaunch() {

		gameStatus = AGS_DELAY;
		launchTime = time_game;
		projectileStartPoint.init(AquaLevel.projectile.pos);

		// Calculate speed of projectile
		int finalVel = impactSpeed * (AquaPlayer.force + 5);
		// Launch speed is impactSpeed * (force + 5) * 100, divided by the projectile's mass in
		// whole units. For example, impactSpeed 200 and force 3 give 160000, and a mass of 2 << 10
		// halves it to 80000.
		finalVel *= 100;

		// Calculate world coordinates
		PMaths.pInitUnitVector(tempV1, player_angle);
		tempV1.mulEqual(finalVel / (AquaLevel.projectile.mass >> 10));

		AquaLevel.projectile.vel.init(tempV1);
		// The projectile takes damage equal to its launch speed squared.
		AquaLevel.projectile.damage(tempV1.lengthSqr());

		// 1000000 / 100000 gives 10 particles, scattered the same way as in the delay phase.
		for (int i = AQUA_EXPLOSIONS_IMPACT / 100000; i > 0; i--) {
			Vector2D angleEffect = tempV1.init(RNDnextSigned(), RNDnextSigned());

			angleEffect.addEqual(projectileStartPoint);
			Vector2D speedEffect = tempV2.init(RNDnext(), RNDnext());

			speedEffect.normalize();
			speedEffect.mulEqual((5 + RNDnext() % 3) << 10);

			pe_explosions.addParticle(angleEffect, speedEffect);
		}

	}

	/**
	 * Empties all eight particle engines. Images and settings stay assigned.
	 */
	public static void pe_reset() {
		pe_explosions2.removeAllParticles();
		pe_explosions.removeAllParticles();
		pe_particles.removeAllParticles();
		pe_smoke.removeAllParticles();
		pe_psmoke.removeAllParticles();

		pe_extra_0.removeAllParticles();
		pe_extra_1.removeAllParticles();
		pe_extra_2.removeAllParticles();
	}

	/**
	 * Draws the softkey bar: a black accent line, a blue box and the two command labels. During
	 * play the bar holds for FADE_DOWN_TICK_RATE frames, then slides down one pixel per frame
	 * until it is off screen.
	 */
	public static void paintSoftkeys(Graphics g) {

		int maxWidth = screenWidth;
		int base = screenHeightMenu + 1;

		int extraPixelHeight = 2;
		int colorBoxHeight = FONT_NORMAL.getHeight() + SOFTKEY_BOX_HEIGHT;

		if (status == ASTATUS_INITIALIZING || status == ASTATUS_PLAYING
				|| status == ASTATUS_PREPLAYING) {
			// After 20 frames each extra frame lowers the bar by one pixel. Once its top passes
			// the screen bottom, drawing stops and the HUD no longer needs forcing.
			if (fadeDownY > FADE_DOWN_TICK_RATE) {
				base += fadeDownY - FADE_DOWN_TICK_RATE;

			}

			if (base > screenHeight) {
				return;
			}

			// The bar overlaps the bottom HUD, so while it is visible each frame forces a full HUD
			// redraw that paints over its previous position.
			fadeDownY++;
			forceRepaintHUD = true;
		}

		// clip to the softkey area
		g.setClip(0, base, maxWidth, colorBoxHeight);

		// draw accent line above the bar
		if ((status != ASTATUS_INITIALIZING) && (status != ASTATUS_PLAYING)
				&& (status != ASTATUS_PREPLAYING)) {
			// The accent line is left out during play.
			g.setColor(0x000000);
			g.fillRect(0, base, maxWidth, extraPixelHeight);
		}

		int colorBoxY = base + extraPixelHeight;

		// draw color box
		g.setColor(0x007bc1);
		g.fillRect(0, colorBoxY, maxWidth, colorBoxHeight);

		String leftStr = null;
		String rightStr = null;

		// A missing command leaves that side without a label.
		if (cmdLeft != null) {
			leftStr = cmdLeft.getLabel();
		}

		if (cmdRight != null) {
			rightStr = cmdRight.getLabel();
		}

		// draw softkey text (commands)
		g.setFont(FONT_NORMAL);
		g.setColor(SOFTKEY_TEXT_COLOR);

		if (leftStr != null) {
			g.drawString(leftStr, SOFTKEY_TEXT_XOFFSET, colorBoxY
					+ SOFTKEY_TEXT_YOFFSET, Graphics.TOP | Graphics.LEFT);
		}

		if (rightStr != null) {
			g.drawString(rightStr, screenWidth - SOFTKEY_TEXT_XOFFSET,
					colorBoxY + SOFTKEY_TEXT_YOFFSET, Graphics.TOP
					| Graphics.RIGHT);
		}
	}

	/**
	 * Replaces the Canvas version: only priorities 1 (left) and 2 (right) are stored, and a later
	 * command with the same priority replaces the earlier one. Nothing is passed to Canvas, so the
	 * platform draws no command labels.
	 */
	public void addCommand(Command cmd) {
		if (cmd != null) {
			int priority = cmd.getPriority();

			if (priority == 1) {
				cmdLeft = cmd;
			} else if (priority == 2) {
				cmdRight = cmd;
			}
		}
	}

	/**
	 * Clears whichever side holds this exact command object.
	 */
	public void removeCommand(Command cmd) {
		if (cmdLeft == cmd) {
			cmdLeft = null;
		}

		if (cmdRight == cmd) {
			cmdRight = null;
		}
	}

	/**
	 * Kept static so the static handleSoftkeys can notify it. The constructor passes the canvas
	 * itself.
	 */
	public void setCommandListener(CommandListener listener) {
		AquaCanvas.listener = listener;
	}

	/** handle the soft keys. Returns true if the listener was told to react to a softkey click */
	private static boolean handleSoftkeys(int keyCode, Displayable displayable) {
		// which command it is
		Command command = null;

		// only handle soft keys
		switch (keyCode) {
		// Left softkey codes. The right codes follow. A side with no command leaves command null,
		// and the key falls through to normal mapping.
		case -6:
		case 20:
		case -202:
		case -20:
			command = cmdLeft;
			break;

		case -7:
		case 21:
		case -203:
		case -21:
			command = cmdRight;
			break;
		default:
			break;
		}

		// if it is a softkey then notify the listener
		if (command != null) {
			// notify the command listener
			listener.commandAction(command, displayable);

			// The listener turns the command back into a key bit, so the key counts as used.
			return true;
		}

		return false;
	}

	public static void initCommands() {
		// initialize some vars.
		m_positivePriority = GameMIDletAQUA.m_invertSoftkeys ? 2 : 1;
		// Without inversion, confirm sits on the left (priority 1) and back on the right (priority
		// 2).
		m_negativePriority = GameMIDletAQUA.m_invertSoftkeys ? 1 : 2;

	}

	/**
	 * Turns a softkey command into KEY_SOFTKEY_POS or KEY_SOFTKEY_NEG by comparing its priority.
	 * Any other priority adds no bit.
	 */
	public void commandAction(Command c, Displayable d) {
		int keyToPress = 0;
		// Relay the defined command as a key press
		int tempPriority = c.getPriority();

		if (tempPriority == m_positivePriority) {
			keyToPress = AquaCanvas.KEY_SOFTKEY_POS;
		} else if (tempPriority == m_negativePriority) {
			keyToPress = AquaCanvas.KEY_SOFTKEY_NEG;
		}
		m_keyPressed |= keyToPress;
	}

	/**
	 * Menu related
	 * */

	public static void menu_gfree() {
		// Drops the wrapped menu texts that change most often. menu_init rebuilds the high-score
		// text each time it opens.
		AMenu.tmp = null;

		AMenu.about = null;
		AMenu.instructions2 = null;
		AMenu.instructions1 = null;
	}

	/**
	 * Builds the main and in-game item lists for the current demo, upsell and cheat flags, works
	 * out the menu layout from font and arrow sizes, and wraps the fixed menu texts. Its result is
	 * always true.
	 */
	public static boolean menu_ginit() {

		// Create main menu
		int c = 0, d;
		// Scratch buffer for both lists. The main list reaches at most 10 bytes including the -1
		// end marker, and the in-game list at most 11.
		byte[] data = new byte[14];

		if (GameMIDletAQUA.ms_demoMode == 1) {
			jad_demo_1 = true;
		} else if (GameMIDletAQUA.ms_demoMode == 2) {
			jad_demo_2 = true;
		}

		if (GameMIDletAQUA.ms_upSell == 1) {
			jad_upsell_1 = true;
		} else if (GameMIDletAQUA.ms_upSell == 2) {
			jad_upsell_2 = true;
		}

		// Demo and upsell flags only change the first one or two entries. The rest of the list is
		// the same in every mode.
		if (jad_demo_1 || jad_demo_2) {
			if (jad_demo_2) {
				DEMO_MODE = true;
				data[c] = 127;
				++c;
				data[c] = 126;
			} else {
				DEMO_MODE = true;
				if (jad_upsell_1 || jad_upsell_2) {
					data[c] = 124;
					c++;
					data[c] = 126;
				} else {
					data[c] = 126;
				}
			}
		} else if (jad_upsell_1 || jad_upsell_2) {
			data[c] = 124;
			c++;
			data[c] = 25;
		} else if (!jad_demo_1 && !jad_demo_2 && !jad_upsell_1
				&& !jad_upsell_2) {
			data[c] = 25;
		}

		c++;
		data[c] = 34;
		c++;
		data[c] = 29;

		c++;
		data[c] = 26;

		if (GameMIDletAQUA.m_enableCheats) {
			c++;
			data[c] = 120;
		}

		c++;
		data[c] = 17;

		c++;
		data[c] = 16;

		c++;
		data[c] = 32;

		c++;
		// The -1 end marker is copied with the list, and menu_init excludes it through maxIndex.
		data[c] = -1;

		// ----------------------

		i_main = new byte[c + 1];

		System.arraycopy(data, 0, i_main, 0, c + 1);

		d = 0;

		data[d] = 35;
		d++;
		data[d] = 31;

		// The in-game list starts with resume (35) and restart (31) instead of the play entries.
		if (jad_demo_1 || jad_demo_2) {
			d++;
			data[d] = 126;
		}

		else {
			d++;
			data[d] = 25;
		}

		d++;
		data[d] = 34;
		d++;
		data[d] = 29;
		if (GameMIDletAQUA.m_enableCheats) {
			d++;
			data[d] = 120;
		}

		d++;
		data[d] = 26;

		d++;
		data[d] = 17;

		d++;
		data[d] = 16;

		d++;
		data[d] = 32;

		d++;
		data[d] = -1;

		i_mainingame = new byte[d + 1];
		System.arraycopy(data, 0, i_mainingame, 0, d + 1);

		// Calculate some vars..

		AMenu.lineWidth = screenWidth - (AQUA_MENU_HORIZONTALSPACE << 1);

		// Line height is the font height plus 2. The title bar and up arrow sit above the list.
		AMenu.fh = FONT_NORMAL.getHeight() + 2;
		AMenu.topBorder = AQUA_MENU_TOPSPACE + AMenu.fh
				+ rsc_up.getData().getHeight();

		// Pages hold as many 26-pixel-plus rows (line, 2 pixels, AQUA_MENU_SPACE) as fit between
		// the title area and the down arrow, and never fewer than 1. For a 300-pixel menu area, a
		// 40-pixel top, an 8-pixel arrow and 16-pixel lines: 252 / 26 = 9.
		AMenu.linesPerPage = (screenHeightMenu - AMenu.topBorder - rsc_down
				.getData().getHeight())
				/ (AMenu.fh + 2 + AQUA_MENU_SPACE);

		if (AMenu.linesPerPage <= 0) {
			AMenu.linesPerPage = 1;
		}

		// Create about text

		String args[] = new String[5];

		// Values handed to GameData.get for filling placeholders in the about and upsell texts.
		args[0] = GameMIDletAQUA.getMIDletVersion();
		args[1] = "\u00a9";
		args[2] = "\u00a9";

		args[3] = "$Name:  $";

		args[4] = String.valueOf(GameMIDletAQUA.m_deviceId);

		// Each text is wrapped to the menu line width, and the source entry is cleared afterwards.
		AMenu.instructions1 = wrapText(GameData.get(7),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[7] = null;

		AMenu.instructions2 = wrapText(GameData.get(8),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[8] = null;

		AMenu.about = wrapText(GameData.get(12, args),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[12] = null;

		// Are you sure? Yes/No text
		AMenu.areyousure = wrapText(GameData.get(123),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[123] = null;

		// Upsell alerts
		AMenu.upsell_1_text = wrapText(GameData.get(125, args),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[125] = null;

		AMenu.demo_1_text = wrapText(GameData.get(125, args),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[125] = null;

		AMenu.upsell_2_text = wrapText(GameData.get(125, args),
				AMenu.lineWidth, FONT_NORMAL);
		GameData.text[125] = null;

		AMenu.demo_2_text = wrapText(
				GameData.get(132, args), AMenu.lineWidth,
				FONT_NORMAL);
		GameData.text[132] = null;

		AMenu.get_the_game_text = wrapText(GameData.get(
				112, args), AMenu.lineWidth, FONT_NORMAL);
		GameData.text[112] = null;

		return true;
	}

	/**
	 * Switches to menu id: clears keys and the softkey fade, builds shared menu data once, sets
	 * the title, the entries or text lines, the back target and the softkey labels, then sizes the
	 * scroll window. Its result is always true.
	 */
	public static boolean menu_init(int id) {

		m_keyPressed = 0;

		fadeDownY = 0;

		// In multi-language builds only the layout is worked out here. The texts are built after a
		// language is chosen in menu_tick.
		if (!GameMIDletAQUA.multiLang) {
			if (!AMenu.initialized) {
				if (!menu_ginit()) {}

				AMenu.initialized = true;
			}
		} else {
			AMenu.lineWidth = screenWidth - (AQUA_MENU_HORIZONTALSPACE << 1);

			AMenu.fh = FONT_NORMAL.getHeight() + 2;
			AMenu.topBorder = AQUA_MENU_TOPSPACE + AMenu.fh
					+ rsc_up.getData().getHeight();

			AMenu.linesPerPage = (screenHeightMenu - AMenu.topBorder - rsc_down
					.getData().getHeight())
					/ (AMenu.fh + 2 + AQUA_MENU_SPACE);

			if (AMenu.linesPerPage <= 0) {
				AMenu.linesPerPage = 1;
			}
		}

		// gotBack true means a selectable list. Text pages set it false and lose a line to the
		// scroll arrow.
		AMenu.gotBack = true;
		AMenu.currentIndex = 0;
		AMenu.curList = null;
		AMenu.items = null;

		// lastMenu changes only when the menu changes, so opening the same menu again keeps its
		// back target. Several cases below set it explicitly.
		if (id != AMenu.currentMenu) {
			AMenu.lastMenu = AMenu.currentMenu;
			AMenu.currentMenu = id;

		}

		// Softkey labels for the menu
		int baseMsg = -1;
		// Softkey label text ids for confirm and back. -1 gives a blank label.
		int extraMsg = -1;

		switch (id) {
		case MENUINDEX_MAIN:
			AMenu.title = 13;
			AMenu.items = i_main;
			// lastMenu -1 turns off back in menu_tick, so the main menus can only be left through
			// their entries.
			AMenu.lastMenu = -1;
			baseMsg = 5;
			break;

		case MENUINDEX_MAININGAME:
			AMenu.title = 13;
			AMenu.items = i_mainingame;
			AMenu.lastMenu = -1;
			baseMsg = 5;
			break;

		case MENUINDEX_SELECTPLAYER:
			AMenu.lastMenu = MENUINDEX_MAIN;
			AMenu.title = 14;
			AMenu.items = i_selplayer;
			baseMsg = 5;
			extraMsg = 33;
			break;

		case MENUINDEX_SELECTLEVEL:

			AMenu.lastMenu = MENUINDEX_SELECTPLAYER;
			AMenu.title = 15;

			int max = maxLevel;

			AMenu.tmpItemsForLevel = null;

			// One more byte than there are levels: entries 0 to maxLevel hold ids 76 + i and the
			// last byte stays 0. maxIndex becomes maxLevel + 1, so the 0 is never selectable. With
			// maxLevel 2 the list is 76, 77, 78, 0.
			AMenu.tmpItemsForLevel = new byte[max + 2];

			for (int i = 0; i <= max; i++) {
				AMenu.tmpItemsForLevel[i] = (byte) (76 + i);
			}

			AMenu.items = AMenu.tmpItemsForLevel;

			baseMsg = 5;
			extraMsg = 33;

			break;

		case MENUINDEX_ABOUT:
			AMenu.title = 16;
			AMenu.gotBack = false;
			AMenu.curList = AMenu.about;
			extraMsg = 33;
			break;

		case MENUINDEX_INSTRUCTIONS:
			AMenu.lastMenu = MENUINDEX_MAIN;
			AMenu.title = 17;
			AMenu.items = i_help;
			baseMsg = 5;
			extraMsg = 33;
			break;

		case MENUINDEX_INSTRUCTIONS_1:
			AMenu.title = 10;
			AMenu.gotBack = false;
			AMenu.curList = AMenu.instructions1;
			extraMsg = 33;
			break;

		case MENUINDEX_INSTRUCTIONS_2:
			AMenu.title = 11;
			AMenu.gotBack = false;
			AMenu.curList = AMenu.instructions2;
			extraMsg = 33;
			break;

		case MENUINDEX_SETTINGS:
			AMenu.title = 26;
			if (soundEnabled) {
				AMenu.items = i_settings_on;
			} else {
				AMenu.items = i_settings_off;
			}
			baseMsg = 5;
			extraMsg = 33;
			break;

		// The high-score page is rebuilt on every visit from the current totals. The header and
		// total come first, then a name line and a " - score" line for each of the 16 levels, and
		// the whole text is wrapped.
		case MENUINDEX_HS:
			AMenu.title = 29;
			AMenu.gotBack = false;

			String base = "";

			AMenu.tmp = null;

			base = GameData.get(30);
			base += separator2;
			base += separator1 + m_totalScore + separator2;

			for (int i = 0; i < 16; i++) {
				base += GameData.get(76 + i);
				base += separator2;
				base += separator1 + scores[i] + separator2;
			}

			AMenu.tmp = wrapText(base, AMenu.lineWidth, FONT_NORMAL);

			AMenu.curList = AMenu.tmp;
			extraMsg = 33;

			break;

		case MENUINDEX_CHEATS:
			AMenu.title = 120;

			if (cheatsEnabled) {
				AMenu.items = i_cheats_on;
			} else {
				AMenu.items = i_cheats_off;
			}

			baseMsg = 5;
			extraMsg = 33;
			break;

		case MENUINDEX_EXITCONF:
			AMenu.title = 32;
			AMenu.gotBack = false;
			AMenu.curList = AMenu.areyousure;
			baseMsg = 5;
			extraMsg = 33;
			break;

		case MENUINDEX_LANGUAGE:
			AMenu.title = 0;
			AMenu.items = i_language;
			AMenu.lastMenu = -1;
			break;

		// Opens the store URL, ignoring failure, and quits the application.
		case MENUINDEX_GET_THE_GAME:
			try {
				MIDlet midlet = (MIDlet) GameMIDletAQUA.m_instance;
				midlet.platformRequest(GameMIDletAQUA.ms_demoUrl);
			} catch (Exception e) {
			}
			GameMIDletAQUA.quitApp();
			break;

		case MENUINDEX_START_TRIAL:
			AMenu.title = 132;
			AMenu.gotBack = false;
			AMenu.curList = AMenu.get_the_game_text;
			baseMsg = 5;
			extraMsg = 33;
			break;

		case MENUINDEX_MORE_GLU_GAME:
			if (jad_upsell_1) {
				AMenu.title = 124;
				AMenu.gotBack = false;
				AMenu.curList = AMenu.upsell_1_text;
				extraMsg = 33;
				break;
			} else if (jad_upsell_2) {
				try {
					MIDlet midlet = (MIDlet) GameMIDletAQUA.m_instance;
					midlet.platformRequest(GameMIDletAQUA.ms_upSellUrl);
				} catch (Exception e) {
				}
				GameMIDletAQUA.quitApp();
			}
			break;

		case MENUINDEX_DEMO_INFO:
			AMenu.title = 125;
			AMenu.gotBack = false;
			AMenu.curList = AMenu.demo_2_text;
			AMenu.lastMenu = MENUINDEX_MAIN;
			extraMsg = 33;
			break;
		}

		set_commands(baseMsg, extraMsg);

		// Text pages scroll over all their lines. Item lists leave out their -1 end marker.
		if (AMenu.curList != null) {
			AMenu.maxIndex = AMenu.curList.length;
		} else {
			AMenu.maxIndex = AMenu.items.length - 1;
		}

		// Text pages keep one line free for the scroll arrow, but never drop below 1 line.
		if (!AMenu.gotBack) {
			// One line less to leave room for the scroll arrow
			AMenu.curLinesPerPage = AMenu.linesPerPage - 1;

			if (AMenu.curLinesPerPage <= 0) {
				AMenu.curLinesPerPage = 1;
			}
		} else {
			AMenu.curLinesPerPage = AMenu.linesPerPage;
		}

		// During a paused game, back leads to the in-game menu instead of the main one.
		if (AMenu.lastMenu == MENUINDEX_MAIN && AquaCanvas.paused) {
			AMenu.lastMenu = MENUINDEX_MAININGAME;
		}

		return true;
	}

	/**
	 * Replaces both softkey commands with new ones labelled by text id. A negative id gives a
	 * blank label, except that the language menu's confirm says "Ok" because no language texts are
	 * loaded yet.
	 */
	public static void set_commands(int positiveLabel, int negativeLabel) {

		if (AquaCanvas.m_instance != null) {

			if (m_cmdPositive != null) {
				m_instance.removeCommand(m_cmdPositive);
			}

			String text;

			if (positiveLabel >= 0) {
				text = GameData.get(positiveLabel);
			} else {
				if (AMenu.currentMenu == MENUINDEX_LANGUAGE) {
					text = "Ok";
				} else {
					text = " ";
				}
			}

			// The priority set in initCommands decides which side each label lands on, through
			// addCommand.
			m_cmdPositive = new Command(text, Command.SCREEN,
					m_positivePriority);
			m_instance.addCommand(m_cmdPositive);

			if (m_cmdNegative != null) {
				m_instance.removeCommand(m_cmdNegative);
			}

			if (negativeLabel >= 0) {
				text = GameData.get(negativeLabel);
			} else {
				text = " ";
			}

			m_cmdNegative = new Command(text, Command.SCREEN,
					m_negativePriority);
			m_instance.addCommand(m_cmdNegative);
		}
	}

	/**
	 * Reads and clears the keys, moves the selection, then handles back or confirm for the current
	 * menu. Its result comes from the menu_init or game call it makes, and is otherwise true.
	 */
	public static boolean menu_tick() {

		// If initialization of MENU might failed
		// retry init
		if (AMenu.currentMenu == MENUINDEX_ROOT0) {
			// A menu marked for rebuilding is replaced by the main menu, and the keys stay pending
			// for the next tick.
			return menu_init(MENUINDEX_MAIN);
		}

		int keys = m_keyPressed;
		m_keyPressed = 0;

		int index = 0;

		if ((keys & KEY_UP) != 0) {
			index = -1;
		} else if ((keys & KEY_DOWN) != 0) {
			index = 1;
		}

		AMenu.currentIndex += index;

		// Selectable lists wrap around at both ends. Text pages and the player picker stop at the
		// first and last entries instead.
		if (((AMenu.currentMenu != MENUINDEX_ABOUT)
				&& (AMenu.currentMenu != MENUINDEX_INSTRUCTIONS_1)
				&& (AMenu.currentMenu != MENUINDEX_INSTRUCTIONS_2)
				&& (AMenu.currentMenu != MENUINDEX_INSTRUCTIONS) && (AMenu.currentMenu != MENUINDEX_HS)
				&& (AMenu.currentMenu != MENUINDEX_SELECTPLAYER)
				&& (AMenu.currentMenu != MENUINDEX_MORE_GLU_GAME) && (AMenu.currentMenu != MENUINDEX_DEMO_INFO))) {
			if (AMenu.currentIndex < 0) {
				AMenu.currentIndex = AMenu.maxIndex - 1;
			}

			if (AMenu.currentIndex >= AMenu.maxIndex) {
				AMenu.currentIndex = 0;
			}
		}

		else {
			if (AMenu.currentIndex < 0) {
				AMenu.currentIndex = 0;
			}

			if (AMenu.currentIndex >= AMenu.maxIndex) {
				AMenu.currentIndex = AMenu.maxIndex - 1;
			}
		}

		// Back returns to lastMenu unless this is the language menu or back is turned off (-1).
		// Leaving the connect page also cancels the score fetch.
		if (AMenu.currentMenu != MENUINDEX_LANGUAGE && (keys & KEY_SOFTKEY_NEG) != 0 && AMenu.lastMenu != -1) {
			if (AMenu.currentMenu == MENUINDEX_LEADERBOARD
					|| AMenu.currentMenu == MENUINDEX_LBFAILED) {
				if (AquaCanvas.paused) {
					return menu_init(MENUINDEX_MAININGAME);
				} else {
					return menu_init(MENUINDEX_MAIN);
				}

			} else {
				if (AMenu.currentMenu == MENUINDEX_LBCONNECT) {
					GameMIDletAQUA.m_bFetchHiScoresCancelled = true;
				}

				return menu_init(AMenu.lastMenu);
			}
		} else {
			if ((keys & KEY_FIRE) != 0 || (keys & KEY_SOFTKEY_POS) != 0) {
				if (AMenu.items != null) {

					// The item's text id doubles as the action selector in the switch below.
					int item = AMenu.items[AMenu.currentIndex];

					if (AMenu.currentMenu == MENUINDEX_LANGUAGE) {
						// Load selected language
						GameMIDletAQUA
						.initLanguage(GameMIDletAQUA.LANGUAGE_FILES[item]);
						// A language change reruns init and the text set-up, builds the shared
						// menus if needed, and restarts at the sound prompt. The menu is marked
						// for rebuilding so the next menu tick builds the main menu in the new
						// language.
						AquaCanvas.init();
						AquaCanvas.initNeededTexts();

						if (!AMenu.initialized) {
							if (!menu_ginit()) {}

							AMenu.initialized = true;
						}

						// Set states and go to menu
						AquaCanvas.total_time = 0;
						AMenu.currentMenu = MENUINDEX_ROOT0;
						gotoSplash();

						return true;
					}

					switch (item) {

					case 10:
						return menu_init(MENUINDEX_INSTRUCTIONS_1);

					case 11:
						return menu_init(MENUINDEX_INSTRUCTIONS_2);

					case 16:
						return menu_init(MENUINDEX_ABOUT);

					case 17:
						return menu_init(MENUINDEX_INSTRUCTIONS);

					case 19:
						return menu_init(MENUINDEX_EXITCONF);

					case 25:
						return menu_init(MENUINDEX_SELECTPLAYER);

					case 26:
						return menu_init(MENUINDEX_SETTINGS);

					case 27:
					case 28:
						// Toggle sound
						soundEnabled = !soundEnabled;
						// The new sound setting is saved at once. A failed save returns false and
						// the menu stays as it is.
						SoundManager.setSound(soundEnabled);

						if (soundEnabled) {
							SoundManager.play(131075);
						} else {
							SoundManager.stop();
						}

						if (!writePrefs()) {
							return false;
						}

						return menu_init(MENUINDEX_SETTINGS);

					case 29:
						return menu_init(MENUINDEX_HS);

					case 31:
						// Restart the level
						AquaCanvas.paused = false;
						AquaCanvas.setStatus(ASTATUS_INITIALIZING);
						return true;

					case 32:
						return menu_init(MENUINDEX_EXITCONF);

					case 33:
						return menu_init(AMenu.lastMenu);

					// Quick play picks a random player type (0 to 2) and a random unlocked level
					// from 0 to maxLevel.
					case 34:
						// Random player and unlocked level
						AquaCanvas.paused = false;
						AquaCanvas.playerType = RNDnext() % 3;
						AquaCanvas.setStatus(ASTATUS_INITIALIZING);

						if (maxLevel != 0) {
							AquaCanvas.selectedLevel = (RNDnext() % (maxLevel + 1));
						} else {
							AquaCanvas.selectedLevel = 0;
						}

						return true;

					case 35:
						// Resume the game
						AquaCanvas.paused = false;

						// Resuming goes straight back to ASTATUS_PLAYING without reloading. The
						// level state is exactly as the pause left it.
						SoundManager.stop();

						AquaCanvas.setStatus(ASTATUS_PLAYING);
						return true;

					case 37:
						playerType = 0;
						return menu_init(MENUINDEX_SELECTLEVEL);

					case 38:
						playerType = 1;
						return menu_init(MENUINDEX_SELECTLEVEL);

					case 39:
						playerType = 2;
						return menu_init(MENUINDEX_SELECTLEVEL);

					case 76:
					case 77:
					case 78:
					case 79:
					case 80:
					case 81:
					case 82:
					case 83:
					case 84:
					case 85:
					case 86:
					case 87:
					case 88:
					case 89:
					case 90:
					case 91:

						// Level selected
						AquaCanvas.paused = false;
						AquaCanvas.setStatus(ASTATUS_INITIALIZING);
						// Level entries are ids 76 to 91, so the level index is the id minus 76.
						selectedLevel = item - 76;
						return true;

					case 120:
						return menu_init(MENUINDEX_CHEATS);

					case 121:
					case 122:
						// Passing through the parent menu first resets the selection and leaves
						// lastMenu pointing at the parent, so back from the rebuilt cheats page
						// still returns there.
						cheatsEnabled = !cheatsEnabled;

						if (!menu_init(AMenu.lastMenu)) {
							return false;
						}

						return menu_init(MENUINDEX_CHEATS);

					case 124:
						return menu_init(MENUINDEX_MORE_GLU_GAME);

					case 126:
						return menu_init(MENUINDEX_START_TRIAL);

					case 127:
						return menu_init(MENUINDEX_GET_THE_GAME);

					default:
						return true;

					}

				} else {
					// Confirm on a text page quits from the exit page and continues from the trial
					// page. Other text pages do nothing.
					if (AMenu.currentMenu == MENUINDEX_EXITCONF) {
						GameMIDletAQUA.quitApp();
						return false;
					} else if (AMenu.currentMenu == MENUINDEX_START_TRIAL) {
						return menu_init(MENUINDEX_SELECTPLAYER);
					}

				}

			}

			if ((keys & KEY_0) != 0) {
				// Key 0 on a text page goes back.
				if (AMenu.items == null) {
					menu_init(AMenu.lastMenu);
					return true;

				}
			}
		}

		return true;
	}

	/**
	 * Draws the current menu: tiled background, title bar, a window of visible lines around the
	 * selection (or the player preview) and the scroll arrows.
	 */
	public static void menu_draw(Graphics g) {
		g.setFont(FONT_NORMAL);

		drawBlocks(g);

		// Until the shared menu data exists, only the background is drawn, apart from the language
		// menu.
		if (AMenu.currentMenu != MENUINDEX_LANGUAGE && !AMenu.initialized) {
			return;
		}

		int barHeight, y;
		Image img;

		img = rsc_up.getData();

		// Draw menu bar

		barHeight = AMenu.topBorder - img.getHeight() - 5;

		g.setColor(0x007bc1);
		g.fillRect(0, 0, screenWidth, barHeight);

		g.setColor(0x323232);
		g.fillRect(0, barHeight, screenWidth, 2);

		g.setColor(0xffffff);

		if (AMenu.currentMenu != MENUINDEX_LANGUAGE) {
			String text = GameData.get(AMenu.title);

			g.drawString(text, screenHalfWidth, (barHeight
					- AMenu.fh >> 1)
					+ 2, Graphics.TOP | Graphics.HCENTER);
		}

		int spacing = 2;
		int toShow, offset;
		// Selectable lists show one line fewer than curLinesPerPage.
		toShow = AMenu.curLinesPerPage - ((AMenu.items == null) ? 0 : 1);
		offset = 0;
		int last;
		int max;

		switch (AMenu.currentMenu) {

		case MENUINDEX_ABOUT:
		case MENUINDEX_INSTRUCTIONS_1:
		case MENUINDEX_INSTRUCTIONS_2:
		case MENUINDEX_HS:
		case MENUINDEX_START_TRIAL:
		case MENUINDEX_MORE_GLU_GAME:
		case MENUINDEX_DEMO_INFO:
			// Text pages scroll line by line
			max = AMenu.maxIndex - 1;

			// Text pages scroll by their top line, which is clamped so the last page fills the
			// window. The clamp is written back to currentIndex so extra down presses do not pile
			// up. For 20 lines (max 19) and 8 shown, the top stops at 11.
			offset = AMenu.currentIndex;

			if (offset >= max - toShow) {
				AMenu.currentIndex = offset = max - toShow;
			}

			if (offset < 0) {
				offset = 0;
			}

			last = offset + toShow;

			if (last > max) {
				last = max;
			}

			break;

		default:
			// Menus keep the selection centered
			int delta = toShow >> 1;
			max = AMenu.maxIndex - 1;
			// Lists keep the selection near the middle of the window and pin to the end near the
			// bottom. For 10 entries (max 9), 6 shown and delta 3, selection 5 shows entries 2 to
			// 8, and selection 7 shows entries 3 to 9.
			offset = AMenu.currentIndex - delta;

			if (max - AMenu.currentIndex <= delta) {
				offset = max - toShow;
			}

			if (offset < 0) {
				offset = 0;
			}

			last = offset + toShow;

			if (last > max) {
				last = max;
			}

			break;
		}

		y = screenHeightMenu - AMenu.topBorder - img.getHeight();
		int yOffset = y / 2;

		// Centres a page's worth of rows in the space between the title area and the down arrow,
		// then raises it 2 pixels.
		yOffset = AMenu.topBorder + yOffset
				- ((AQUA_MENU_SPACE + AMenu.fh + spacing) * AMenu.linesPerPage / 2)
				- 2;
		y = yOffset;

		// Draw menu lines

		int lineHeight = AMenu.fh + AQUA_MENU_SPACE + spacing;
		int showY = AQUA_MENU_SPACE - 4;
		int showX = 5;

		int LineWidth = screenWidth - (showX << 1);

		int showHeight = AMenu.fh + spacing;

		boolean showUp = offset > 0;
		boolean showDown = last != max;

		// The player picker shows only the selected entry, with its portrait on a blue strip
		// below, and arrows while there are neighbours.
		if (AMenu.currentMenu == MENUINDEX_SELECTPLAYER) {
			String text;
			int h;
			int picW;
			int picH;
			int maxbar;

			if (AMenu.items == null) {
				text = AMenu.curList[AMenu.currentIndex];
			} else {
				text = GameData.get(AMenu.items[AMenu.currentIndex]);
			}

			h = screenHeightMenu >> 1;

			if (AMenu.currentIndex == 3) {

				g.setColor(0x323232);
				g.fillRect(showX, h, LineWidth + 2, showHeight + 2);

				g.setColor(0xf5e200);
				g.fillRect(showX, h - spacing / 2, LineWidth, showHeight);
				g.setColor(0xffffff);
				g.drawRect(showX, h - spacing / 2, LineWidth - 1, showHeight);

				g.drawRect(showX + 1, h - (spacing / 2 - 1),
						LineWidth - 3, showHeight - 2);

				g.setColor(0x000000);

				g.drawString(text, (AquaCanvas.screenHalfWidth), h + 2,
						Graphics.TOP | Graphics.HCENTER);
			}

			else {
				Image pic;

				if (AMenu.currentIndex == 0) {
					pic = rsc_smaster.getData();
				} else if (AMenu.currentIndex == 1) {
					pic = rsc_sfry.getData();
				} else {
					pic = rsc_smeat.getData();
				}

				picW = pic.getWidth();
				picH = pic.getHeight();
				h -= (showY + (picH + 3)) >> 1;

				y = h;

				// Menu line

				g.setColor(0x323232);
				g.fillRect(showX, y, LineWidth + 2, showHeight + 2);

				g.setColor(0xf5e200);
				g.fillRect(showX, y - spacing / 2, LineWidth, showHeight);
				g.setColor(0xffffff);
				g.drawRect(showX, y - spacing / 2, LineWidth - 1, showHeight);

				g.drawRect(showX + 1, y - (spacing / 2 - 1),
						LineWidth - 3, showHeight - 2);

				g.setColor(0x000000);

				g.drawString(text, AquaCanvas.screenHalfWidth, y + 2,
						Graphics.TOP | Graphics.HCENTER);

				y += 5 + showY + showHeight;

				// Draw bar
				maxbar = screenWidth - (AQUA_MENU_HORIZONTALSPACE << 1);

				g.setColor(0x0099d8);

				g.fillRect(screenWidth - maxbar >> 1, y, maxbar, picH);

				g.drawImage(pic, (screenWidth - picW) >> 1, y, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(0x000000);
				g.drawRect(screenWidth - maxbar >> 1, y, maxbar, picH);

			}

			showUp = AMenu.currentIndex != 0;
			showDown = AMenu.currentIndex != max;
		} else {
			int tempLinesUsed = 0;

			// Draws lines offset to last. Text pages use plain shadowed text, and lists draw each
			// entry as a yellow bar, with the selected one framed in white.
			for (int i = offset; i <= last; i++, tempLinesUsed++) {
				String text;

				// Language names come from a fixed table, since no language texts are loaded yet.
				if (AMenu.currentMenu == MENUINDEX_LANGUAGE) {
					text = GameData.STR_MENU_LANGUAGE[i];
				} else {
					if (AMenu.items == null) {
						text = AMenu.curList[i];
					} else {
						text = GameData.get(AMenu.items[i]);
					}

				}

				if (AMenu.items == null) {
					drawTextCenterShadow(g, text, y + showY, FONT_NORMAL);
				} else if (i == AMenu.currentIndex) {
					g.setColor(0x323232);

					g.fillRect(showX, y + showY, LineWidth + 2, showHeight + 2);

					g.setColor(0xf5e200);
					g.fillRect(showX, y + showY - spacing / 2,
							LineWidth, showHeight);
					g.setColor(0xffffff);
					g.drawRect(showX, y + showY - spacing / 2,
							LineWidth - 1, showHeight);

					g.drawRect(showX + 1, y + showY - (spacing / 2 - 1),
							LineWidth - 3, showHeight - 2);

					g.setColor(0x000000);

					g.drawString(text, AquaCanvas.screenHalfWidth, y + showY + 2, Graphics.TOP
							| Graphics.HCENTER);
				}

				else {
					g.setColor(0x323232);
					g.fillRect(showX, y + showY, LineWidth + 2, showHeight + 2);

					g.setColor(0xf5e200);
					g.fillRect(showX, y + showY - spacing / 2,
							LineWidth, showHeight);

					g.setColor(0x000000);

					g.drawString(text, AquaCanvas.screenHalfWidth, y + showY + 2, Graphics.TOP
							| Graphics.HCENTER);
				}

				y += lineHeight;

			}
		}

		// Scroll arrows go at the right edge for text pages and centred for lists.
		if (AMenu.items == null) {
			if (showUp) {
				g.drawImage(img, (screenWidth - img.getWidth()) - 1, barHeight
						+ 3, Graphics.TOP | Graphics.LEFT);
			}

			img = rsc_down.getData();

			if (showDown) {
				g.drawImage(img, (screenWidth - img.getWidth()) - 1, screenHeightMenu
						- img.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (showUp) {
				g.drawImage(img, (screenWidth - img.getWidth()) >> 1, barHeight
						+ 3, Graphics.TOP | Graphics.LEFT);
			}

			img = rsc_down.getData();

			if (showDown) {
				g.drawImage(img, (screenWidth - img.getWidth()) >> 1, screenHeightMenu
						- img.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Greedy line wrapping by pixel width. Each pass measures characters until the width reaches
	 * maxWidth or a newline comes up, then backs up to the last space and cuts there. A newline
	 * forces a break and is dropped. With no space before the limit, the cut falls after the
	 * character that reached it.
	 */
	public static String[] wrapText(String text, int maxWidth, Font font) {
		int curPos = 0;
		int informCurPos = 0;
		int strLength = text.length();
		int currAdd = 0;

		// Initial capacity guesses the line count from the width of 'b'. For 200 characters 6
		// pixels wide and a 150-pixel limit, that is 8.
		Vector vector = new Vector(font.charWidth('b') * strLength / maxWidth,
				4);

		while (curPos < strLength) {
			// Move through string until lineWidth is too small
			while (currAdd < maxWidth && curPos < strLength
					&& text.charAt(curPos) != '\n') {
				// The character that reaches the limit is still counted. For a 50-pixel limit and
				// 6-pixel characters, "hello world" stops after 9 characters, then backs up to the
				// space, giving "hello" and "world".
				currAdd += font.charWidth(text.charAt(curPos));
				curPos++;
			}

			informCurPos = curPos;

			// Next not first, perform wrapping
			if (curPos < strLength) {
				// Check if we hit a \n
				if (currAdd > maxWidth || text.charAt(curPos) != '\n') {
					// Find last blank

					while (curPos >= 0 && text.charAt(curPos) != ' ') {
						// Search backwards from the stop point for a space. A line without one is
						// cut at the stop point.
						curPos--;
					}
				}

				// When a space (or newline) was found, the next line starts just after it, so that
				// character appears on neither line.
				if (curPos >= 0) {
					// Dont mind further blanks, just adjust next starting
					// position
					informCurPos = curPos + 1;
				} else {
					curPos = informCurPos;
				}

			}

			// Add substring

			vector.addElement(text.substring(0, curPos));
			// The rest of the text becomes the new input and every counter restarts, so each pass
			// measures from the start of a line.
			text = text.substring(informCurPos);

			curPos = 0;
			strLength -= informCurPos;
			informCurPos = 0;
			currAdd = 0;
		}

		String result[] = new String[vector.size()];

		vector.copyInto(result);
		return result;
	}

}
