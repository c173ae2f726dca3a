/*
 * Runs a 3D table-tennis game on a MIDP Canvas. A dedicated thread (run) loads resources and
 * settings, then cycles through attract, practice and match sessions; each frame reads keys,
 * advances a fixed-point ball simulation, draws into an off-screen buffer and lets paint blit it.
 * Ball state is kept in table coordinates scaled by 50 in the *Fine fields and stepped in 32nds of
 * a frame by simulateBallFlight. projectPoint turns those coordinates into screen points, and the
 * contact codes from checkPaddleHit move phase through the rally until the rallyStep countdown
 * ends the point. Menus and messages come from byte scripts that loadScreen loads and drawMenu and
 * expandText interpret, with menuScreen, pendingCommand and nextAction chaining screens across
 * frames. Requests from the UI callbacks reach the game thread through the flags array; settings
 * and best scores persist as 13 eight-byte records, and an inner thread fetches the online board.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.ixvovio.score.Highscore;
import com.ixvovio.sound.FeedbackPlayer;
import com.ixvovio.sound.SoundCallback;
import com.ixvovio.wnet.PostRequest;

/**
 * Acts as its own command listener for the canvas and its dialogs, as the Runnable of the game
 * thread, and as the sound callback.
 */
class PingPongCanvas
        extends Canvas
        implements CommandListener, Runnable, SoundCallback {
    HighScoreStore physics;
    /**
     * Fixed offset (28, 24) of the 120 by 128 board inside the screen; board drawing translates by
     * it before drawing in board coordinates and translates back afterward.
     */
    int marginX;
    int marginY;
    /**
     * Bottom edge of the last label bar, written by drawLabelBar; drawHud places the scroll arrows
     * just above it.
     */
    int menuBottomY;
    boolean resumed;
    /**
     * Every loop in the class tests this and stops once it is true, including the game loops, the
     * text-input wait and the script scanners.
     */
    boolean stopRequested;
    int resumeScreen;
    /**
     * When false, keyPressed ignores keys and the Pause command does not request a pause;
     * showNotify and the resume actions set it back to true.
     */
    boolean inputEnabled;
    int screenWidth;
    int screenHeight;
    /**
     * Off-screen image that all game and menu drawing targets through backGraphics; paint only
     * copies it to the screen and adds the iris mask.
     */
    Image backBuffer;
    /**
     * Raw code of the key currently held, cleared on release; readKeys derives lanes and swing
     * from it each frame.
     */
    int lastKey;
    int lastKeyCode;
    /**
     * MIDP game action of the held key (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), cleared on
     * release.
     */
    int gameAction;
    Image arrowImage;
    Image patchImage;
    Image upButton;
    Image downButton;
    Image ballImage;
    Image curveTopLeft;
    Image curveTopRight;
    Image curveBottomLeft;
    Image curveBottomRight;
    FeedbackPlayer soundPlayer;
    /**
     * Request and state bits shared between the UI callbacks and the game thread. Indices used: 0
     * no Platform property, 1 Start, 2 demo restart, 3 pause, 4 forced selection (Back), 5 play
     * frozen, 6 intro dots, 7 to 9 cursor search in drawMenu, 10 first draw of a screen, 12 text
     * input due, 13 full-text menu, 14 loading dots, 15 Back picks the next item, 17 HUD score, 18
     * and 19 scroll arrows, 20 canvas hidden, 21 screen offers Back, 22 clear screen, 23 soft keys
     * due, 24 resources loaded, 25 save due, 27 saved copy of 21.
     */
    public boolean[] flags;
    /**
     * Soft-key commands, compared by identity in commandAction; setCommandState adds and removes
     * the first four as commandState changes.
     */
    static final Command pauseCommand;
    static final Command startCommand;
    static final Command textCancelCommand;
    static final Command textSaveCommand;
    static final Command backCommand;
    static final Command selectCommand;
    /**
     * Set when the user leaves the network screens; ScoreTask polls it between network steps and
     * gives up once it is true.
     */
    boolean exitRequested;
    /**
     * False while a ScoreTask lookup is running, set true by the task just before it shows the
     * board.
     */
    boolean scoresLoaded;
    long pendingTime;
    long pendingCount;
    /**
     * Final score of the last finished match, passed to ScoreTask for posting.
     */
    long lastScore;
    /**
     * Displayable to return to from the network screens, captured by handleMenuCommand.
     */
    Displayable previousDisplayable;
    public static PostRequest networkConnection;
    static final Command returnCommand;
    static final Command okCommand;
    static final Command cancelCommand;
    static final Command okCommandAlt;
    public final int frameLimit;
    /**
     * Game action of the last key press, or 8 from the Select command; drawMenu reads and clears
     * it so each press moves the cursor once.
     */
    int menuAction;
    /**
     * Award for the next ordinary return in modes 900 to 1799; every award raises it by 10 up to
     * 100, and each round start resets it to 10.
     */
    static int bonusPoints;
    static final byte[] decayTable;
    static final short[] speedTable;
    static final short[] offsetTable;
    static final short[] angleTable;
    static final byte[] slopeTable;
    static final short[] interceptTable;
    static final byte[] heightOffsets;
    static final short[] levelParams;
    static final short[] tileFlags;
    /**
     * Buffer for the current screen script: the main script is copied from index 1 and an overlay
     * script from index 2000, with index 0 kept at 0.
     */
    public byte[] scriptData;
    static final short[] aiParams;
    /**
     * Shared image header bytes read from part 1 of the resource file; parts 103 and 104 are
     * rebuilt from it.
     */
    static byte[] outer;
    /**
     * Image slots; run loads the plain table into 1 and the ace table into 2.
     */
    public Image[] images;
    public int imageHeaderLength;
    /**
     * Offsets into scriptData2 per screen, indexed by menuScreen - 100; filled from part 2 of the
     * resource file.
     */
    static short[] scriptIndex;
    /**
     * Concatenated zero-terminated scripts for screens below 220.
     */
    static byte[] scriptData2;
    InputStream resourceStream;
    public GameMIDlet midlet;
    public String statusText;
    /**
     * Set by showNotify and consumed by processRedraw, so the restore after a hide runs once.
     */
    public boolean updatePending;
    /**
     * Frames since the current step began: updateAll adds one per frame and handleAction,
     * handleSystemCode, resumeFromHide and the ticker reset it; intro timing and delays compare
     * against it.
     */
    public long stateTimer;
    public long lastUpdateMillis;
    /**
     * End-of-point countdown: 0 means idle, a decided point sets 1, updateAll then adds one per
     * frame, and simulateBallFlight ends the point at 25.
     */
    public int rallyStep;
    static Display display;
    /**
     * Board origin and a point 99 pixels into it, computed by run from the display size.
     */
    private short boardX;
    private short centerX;
    private short boardY;
    private short centerY;
    public short displayWidth;
    public short displayHeight;
    public short viewWidth;
    public short viewHeight;
    private byte blinkPhase;
    /**
     * Level chosen by startMatch (1 to 6); also the tier recorded by endRally.
     */
    private byte difficulty;
    private boolean playerReady;
    /**
     * Marks a smash: it draws the trail red, scores 200 and makes planOpponentShot use its smash
     * thresholds.
     */
    private boolean fastBall;
    /**
     * Set for a smash from the key-driven return; drawBackground shows the ace table image while
     * it holds, and most contacts clear it.
     */
    private boolean ace;
    /**
     * Marks a short or high shot (chooseDepth with value 0, or launchTo needing 700 or more upward
     * speed); returns of such balls may be smashed.
     */
    private boolean nearNet;
    /**
     * True during match play after a round starts and false in attract and menus; it selects the
     * Pause soft key, enables sounds and the score HUD, and suppresses drawHud in updateAll.
     */
    private boolean skipWallCheck;
    /**
     * 0 idle after loading, 100 and 101 attract, 102 and 103 after a match, 1000, 1100 and 1800
     * match levels; 900 to 1799 counts as the points modes and 2000 or more ends runGameLoop.
     */
    public int gameMode;
    private int pendingMode;
    private short idleCounter;
    /**
     * runGameLoop runs while this is nonzero; startPractice and setupMatch set it to 0 so run
     * starts a new session in the new mode.
     */
    short loopActive;
    /**
     * Running score, capped at 999999999.
     */
    private long score;
    /**
     * Last award added to score, shown by the $7 token.
     */
    private short scoreGain;
    /**
     * Points in the current match; hardMode starts both at 20.
     */
    private short playerScore;
    private short aiScore;
    /**
     * Points awarded by the next tally: 0 none yet, -1 marks that a point has ended without a
     * player award.
     */
    private short playerGain;
    private short opponentGain;
    /**
     * Points per won rally, 2 at levels 2 and 4, else 1.
     */
    private short difficultyGain;
    /**
     * Level 6: the match starts at 20-20, so deuce rules apply at once.
     */
    private boolean hardMode;
    public Font font;
    private short fontHeight;
    private short fontSize;
    /**
     * Current screen: 0 none (game view), 1 built-in list, 100 to 899 scripted, 900 to 903 and 921
     * point tally, 10000 or more a handover to pendingCommand.
     */
    private short menuScreen;
    /**
     * Command run by handleSystemCode once a screen hands over to 10000: negative values are
     * system steps, positive values a screen to load.
     */
    private short pendingCommand;
    private short previousMenu;
    private short pendingParam;
    /**
     * Tier whose best score endRally compares against, at scores[tierIndex + 1].
     */
    private byte tierIndex;
    /**
     * True once a match has reached 20-20; from then updateSetEnd needs a two-point lead.
     */
    private boolean bonusClaimed;
    /**
     * Frames to wait before the mode's intro screen appears, counted down by handleSystemCode step
     * -2.
     */
    private byte serveDelay;
    /**
     * Cycles from ±1 to ±5 and flips sign, advanced by updateDifficulty; a negative value makes
     * side 1 serve.
     */
    private short windDirection;
    /**
     * Serving side: 0 or 1, -1 before the first round; drawOverlay marks it and resuming from
     * screens 145 and 146 swaps it.
     */
    private byte sideIndex;
    private short hintTimer;
    /**
     * Tier and score of the last new best, appended as G and S to network queries.
     */
    private byte recordedTier;
    private long recordedScore;
    /**
     * Option bits persisted in scores[0]: 1 sound effects, 2 the vibration option, 4 and 8 further
     * options.
     */
    private boolean sfxEnabled;
    private boolean musicEnabled;
    private boolean extraOption;
    private boolean optionFlag;
    /**
     * Queued sound for the frame: 0 none, 1 to 3 clips 0 to 2; flushSound plays it at most once.
     */
    public byte pendingSound;
    /**
     * Soft-key state: 0 none, 1 Start, 2 Select, 3 Back, 4 Pause.
     */
    private byte commandState;
    /**
     * Vibration request and cooldown, stepped by updateVibration.
     */
    private byte fadeState;
    /**
     * Post-smash effect counter, stepped by updateCounter.
     */
    private byte effectState;
    /**
     * Frames left of the blinking net line, set to 4 on a net crossing.
     */
    private byte blinkTimer;
    /**
     * Persisted longs: [0] option bits, [1] a time value written by run and script opcode 7, [2]
     * to [7] best score for tiers 1 to 6, [8] read by the $s token; saved as records 1 to 13.
     */
    private long[] scores;
    /**
     * Serve toss control: negative counts up while keys are ignored, 102 to 108 times an automatic
     * toss, 0 waits for input.
     */
    private int serveCountdown;
    /**
     * Ball position in table units: x sideways, z along the table with the net line at 0, height
     * with the table top near 76; the Fine fields hold the same values times 50 and are the ones
     * integrated.
     */
    private int ballX;
    private int ballZ;
    private int ballHeight;
    private int ballXFine;
    private int ballZFine;
    private int ballHeightFine;
    /**
     * Screen point and area from the previous drawTrail, the start of the next trail segment;
     * -32767 means none.
     */
    private int lastScreenX;
    private int lastScreenY;
    private int lastArea;
    /**
     * Previous ball position for the trail and shadow segment; -32767 means none.
     */
    private int prevBallX;
    private int prevBallZ;
    private int prevBallHeight;
    /**
     * Velocity in fine units per frame, changed by drag, gravity and bounces.
     */
    private int velocityX;
    private int velocityZ;
    private int velocityY;
    /**
     * Extra per-shot velocity set by launchTo and added during integration without drag or
     * gravity; countHit clears it.
     */
    private int extraX;
    private int extraZ;
    private int extraY;
    private int frameCounter;
    /**
     * Screen class of the ball from classifyCell: 0 visible, 1 beyond the far limit, 2 hidden by
     * the table, 3 behind the camera, 100 near the table's far edge.
     */
    private int area;
    /**
     * -1 during the intro, 0 free flight, 1 serve on the automatic side, 2 serve on the key side;
     * updatePlay runs while it is positive.
     */
    private byte rallyState;
    /**
     * Rally phase: 1 and 11 serve from z -147 and z 147, 2 and 12 shots toward the positive and
     * negative half, 3 and 13 waiting for a return on each side, 21 and 31 the point decided, 0
     * demo end.
     */
    private byte phase;
    /**
     * Serve progress: 100 from the toss, 101 after the first correct bounce, 102 after crossing
     * the net line; launchTo resets it to 0.
     */
    private short serveStage;
    private int frameDivisor;
    private boolean skipWallCheckFlag;
    /**
     * Set by checkPaddleHit while the ball is over the table rectangle; classifyCell does not hide
     * a ball that has bounced.
     */
    private boolean bouncedOnTable;
    private boolean hitNet;
    private boolean serveFlag;
    /**
     * Display stage: below 400 no physics, 400 play view, 500 iris mask, 600 and up the intro
     * script states, 90 and 95 sun and title, 1000 set when a menu bar is drawn.
     */
    private short screenState;
    private int frameTicks;
    /**
     * Power of the last shot; chooseDepth changes it and derives the aim depth from it.
     */
    private int targetPower;
    /**
     * Serve start velocities, doubled when copied into the velocity fields.
     */
    private int startVelocityX;
    private int startVelocityZ;
    private int startVelocityY;
    /**
     * Serve start position, copied to the ball by resetGame.
     */
    private int serveX;
    private int serveY;
    /**
     * Height the ball starts at; automatic serves trigger when the falling toss returns to it.
     */
    private int startHeight;
    /**
     * Power cap for shots below chooseDepth mode 2, set per level.
     */
    private int maxPower;
    /**
     * Bounces since the shot: 0 fresh, one more per bounce, 10 or more means settled.
     */
    private byte bounceCount;
    /**
     * Ball position at the computer's previous contact; planOpponentShot measures how far the ball
     * moved from it.
     */
    private int lastBallX;
    private int lastBallZ;
    /**
     * Output of projectPoint; callers read it right after the call.
     */
    private int screenX;
    private int screenY;
    /**
     * Previous checkPaddleHit code; 0 means no contact yet on this shot.
     */
    private int lastHitResult;
    /**
     * Table half of the last edge bounce, 2 for negative z and 1 for positive, so each half gives
     * one edge bounce.
     */
    private int lastSide;
    Random random;
    /**
     * Two-slot queue of pressed keys filled by keyPressed; popInput and flushInput drain it.
     */
    private byte queuedKey1;
    private byte queuedKey2;
    private byte queuedKeyCount;
    private Graphics backGraphics;
    /**
     * Bob anchor for advanceServeFrame, copied from the serve position by setupOpponent.
     */
    private int serveX2;
    private int serveZ;
    /**
     * Base height for the bob until serveBall stores the toss tick here, which launchShot then
     * reads.
     */
    private int serveStep;
    /**
     * Serve frame counter: 0 to 19 while bobbing, 100 once tossed.
     */
    private int tick;
    /**
     * True after at least one bob frame; the key serve waits for it.
     */
    private boolean serveReady;
    /**
     * Segment stored by drawClippedLine and drawn on its next call.
     */
    private byte lineX1;
    private byte lineY1;
    private byte lineX2;
    private byte lineY2;
    private byte lastR;
    private byte lastG;
    private byte lastB;
    /**
     * Ball sprite size 2 to 6 set by updateShadow; 0 means nothing is drawn.
     */
    private byte ballSize;
    /**
     * Top-left of the ball sprite, two pixels up-left of the screen point.
     */
    private short shadowDrawX;
    private short shadowDrawY;
    private short hitCount;
    /**
     * Shared animation step: the iris half-size in state 500, the sun step in state 90, the intro
     * dot spacing and the loading-dot cycle.
     */
    private short transitionStep;
    /**
     * Action for handleAction; scripts and system steps set it and handleAction clears it.
     */
    public short nextAction;
    /**
     * Visible lines of the current menu (6 at most, 8 in full-text mode), 1 for a ticker, 0 when
     * nothing is drawn.
     */
    public short menuItems;
    /**
     * Start of the script body in scriptData, set by loadScreen's header scan.
     */
    public short scriptPos;
    /**
     * 1-based line of the selection, moved by drawMenu and set by applySelection.
     */
    public short menuCursor;
    /**
     * Cursor of the previous frame, used to tell whether the selection stayed.
     */
    public short lastCursor;
    /**
     * Ticker read position and its loop start in scriptData.
     */
    public short gotoPos;
    public short gotoAnchor;
    /**
     * x offset of the highlighted line: 15 on a new selection, halved each frame.
     */
    public short repeatDelay;
    /**
     * First visible line of the menu.
     */
    public short scrollTop;
    public String pendingMessage;
    public byte menuTimer;
    public short lastPressedIndex;
    /**
     * Set to 1 by run; the $o token marks the line with this number, and the default action is
     * this + 9.
     */
    public byte defaultScreen;
    /**
     * Screen of the last standalone script; loadScreen saves it when an overlay opens.
     */
    public short mainScreenId;
    /**
     * State saved by an overlay screen and restored by action 202; pauseGame also stores the
     * paused screen here. savedBgR of -1 means nothing is saved.
     */
    public short savedScreen;
    public short savedItems;
    public short savedCursor;
    public short savedScrollTop;
    public byte savedBgR;
    public byte savedBgG;
    public byte savedBgB;
    /**
     * Four-int scratch shared by clipTrail (clipped ground segment), planOpponentShot (aim x and
     * depth) and computeScreenOffset (iris corner); -32767 in [0] means empty or miss.
     */
    int[] shadowLine;
    /**
     * Trail colour components, stored as signed bytes and read back with & 0xFF.
     */
    byte[] lineRgb;
    /**
     * Lane currently held and frames held (up to 4), counted by readKeys.
     */
    private byte keyHeldCode;
    private byte keyHeldTicks;
    /**
     * Lane and strength latched on key release; tryReturnShot and the key serve consume them. The
     * names are crossed: pressedGroupTicks holds the lane and pressedGroup the strength.
     */
    private byte pressedGroupTicks;
    private byte pressedGroup;
    private short activeKey;
    /**
     * Shows the swing and power meters.
     */
    private boolean showHud;
    /**
     * Set while the menus 101, 110 or 154 are drawn; it hides the meters.
     */
    private boolean menuActive;
    private boolean keyHeld;
    /**
     * Screen x of the ball projected at z -147 and table height, the base for the aim marker.
     */
    private int anchorX;
    /**
     * Sideways aim adjustment in steps of 5 within ±20, added to anchorX.
     */
    private short swingOffset;
    /**
     * 10 keeps the aim marker live; a shot sets 9 and it counts down while the marker stays at
     * aimX.
     */
    private byte flashCounter;
    /**
     * Aim position fixed at the moment of a stroke.
     */
    private short aimX;
    /**
     * 1-based line number drawMenu is at; selectOption and the $o token read it.
     */
    private short menuLine;
    boolean drawing;
    /**
     * y of the red selection dot for drawHud; -1 means none.
     */
    short highlightY;
    /**
     * Set by run once resources are loaded; showNotify and processRedraw do nothing before.
     */
    public boolean started;
    /**
     * Text dialog result: 0 waiting, 2 cancel, 3 save.
     */
    private int dialogResult;
    /**
     * Output of expandText: the text drawn by drawTextLine and the keyword or address of a
     * selected link.
     */
    String linkTarget;
    /**
     * TextBox parameters; inputText is also the text that '*' links send.
     */
    String inputTitle;
    String inputText;
    int inputMaxSize;
    /**
     * Nearest selectable line above the cursor, for Up; 32760 when none.
     */
    short lastVisibleItem;
    /**
     * Background colour of the current script's bar.
     */
    byte bgR;
    byte bgG;
    byte bgB;
    /**
     * Extra query parameters appended to network links.
     */
    String extraParams;
    /**
     * Connection overlay state: action 200 does nothing in states 7 and 8, and action 202 resets
     * other active states to 2.
     */
    public short connectState;
    /**
     * Address against which relative links are resolved, and into which the result is written.
     */
    String baseUrl;
    /**
     * Query assembled for a link from the text input, extraParams and a recorded best.
     */
    String queryString;

    /**
     * Sets defaults and allocates a back buffer the size of the canvas, filled white. Fonts,
     * images, settings and scripts are loaded later by run, which sets started once they are in
     * place.
     */
    PingPongCanvas(final GameMIDlet midlet) {
        marginX = 28;
        marginY = 24;
        inputEnabled = true;
        flags = new boolean[31];
        pendingTime = 0L;
        pendingCount = 0L;
        lastScore = 0L;
        frameLimit = 100;
        images = new Image[3];
        resourceStream = null;
        statusText = "";
        backGraphics = null;
        defaultScreen = -1;
        shadowLine = new int[4];
        lineRgb = new byte[3];
        started = false;
        if (this.physics == null) {
            this.physics = new HighScoreStore();
        }
        this.midlet = midlet;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        this.backGraphics.setColor(255, 255, 255);
        this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Runs on the UI thread. It only records requests for the game thread (flags, dialogResult,
     * menuAction, exitRequested), apart from switching displays and starting the score thread.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        // Pause is only requested while input is enabled; processCommands performs it next frame
        // if Pause is still the active soft key (commandState 4).
        if (command == PingPongCanvas.pauseCommand) {
            if (this.inputEnabled) {
                this.flags[3] = true;
            }
            this.addCommand(PingPongCanvas.selectCommand);
        } else if (command == PingPongCanvas.backCommand) {
            // flags[4] makes drawMenu treat the frame as a selection of the Back target; the held
            // key is cleared so it is not read again as movement.
            this.flags[4] = true;
            this.lastKey = 0;
            this.gameAction = 0;
            // Screen 119 is redrawn at once instead of waiting for the next frame.
            if (this.menuScreen == 119) {
                this.repaint();
                this.serviceRepaints();
            }
        } else if (command == PingPongCanvas.startCommand) {
            this.addCommand(PingPongCanvas.selectCommand);
            // updateInput turns flags[1] into startPractice, but only in attract modes 100 and
            // 101.
            this.flags[1] = true;
        } else if (command == PingPongCanvas.textCancelCommand) {
            // showTextInput polls dialogResult: 2 keeps the old text, 3 copies the edited text
            // into inputText.
            this.dialogResult = 2;
        } else if (command == PingPongCanvas.textSaveCommand) {
            this.dialogResult = 3;
        } else if (command == PingPongCanvas.selectCommand) {
            // 8 is the FIRE game action, so Select is handled like the fire key in drawMenu.
            this.menuAction = 8;
        } else if (command == PingPongCanvas.returnCommand) {
            this.exitRequested = true;
            PingPongCanvas.display.setCurrent(this);
        } else if (command == PingPongCanvas.cancelCommand) {
            this.exitRequested = true;
        } else if (command == PingPongCanvas.returnCommand) {
            this.exitRequested = true;
            PingPongCanvas.display.setCurrent(this.previousDisplayable);
        } else if (command == PingPongCanvas.okCommand) {
            // The waiting form shows first; ScoreTask replaces it with the board, or returns to
            // the canvas on failure, and scoresLoaded stays false until then.
            this.showAccessingNetwork(0);
            this.scoresLoaded = false;
            new Thread(new ScoreTask(this.lastScore)).start();
        }
    }

    /**
     * Runs once after each showNotify, which sets updatePending, to put the game back in a
     * consistent state after the canvas was hidden; before run sets started, the request is
     * dropped.
     */
    public void processRedraw() {
        if (!this.updatePending) {
            return;
        }
        this.updatePending = false;
        if (!this.started) {
            return;
        }
        this.clearWaitState();
        // With resources loaded and below mode 2000, the restore depends on the soft key that was
        // showing: Start restarts the demo, and Pause requests a pause and falls through, so a
        // paused game on connection screen 114 also closes that screen through action 202.
        if (this.gameMode < 2000 && this.flags[24]) {
            switch (this.commandState) {
                case 1: {
                    this.startAttract();
                    break;
                }
                case 4: {
                    this.flags[3] = true;
                }
                default: {
                    if (this.menuScreen == 114) {
                        this.connectState = 2;
                        this.nextAction = 202;
                        this.handleAction();
                    }
                    break;
                }
            }
            // Makes updateCommands recompute the soft keys for the restored state.
            this.flags[23] = true;
            this.updateCommands();
        } else {
            this.nextAction = (short)(this.defaultScreen + 9);
            this.handleAction();
        }
    }

    /**
     * Chooses the soft-key state from the game state and passes it to setCommandState; flags[23]
     * marks a recompute as due, so callers set it and this clears it. Example: attract mode 100 on
     * the game view (menuScreen 0) gives state 1, so Start is shown.
     */
    public void updateCommands() {
        if (!this.flags[23]) {
            return;
        }
        this.flags[23] = false;
        int state = 0;
        // During match play only Pause is offered, except on the pause menu 110 itself.
        if (this.skipWallCheck) {
            if (this.menuScreen != 110) {
                state = 4;
            }
        } else if (this.menuScreen != 110 && this.menuScreen != 153) {
            // A visible menu that is not full-screen text, or the post-match and match modes, gets
            // Back when the script offered one (flags[21]) and Select otherwise.
            if ((this.menuScreen != 0 && !this.flags[13]) || this.gameMode == 101 || this.gameMode >= 900 || this.gameMode == 102) {
                if (this.menuScreen != 0 && this.flags[21]) {
                    state = 3;
                } else {
                    state = 2;
                }
            } else if (this.gameMode == 100 || this.gameMode == 101) {
                state = 1;
            }
        }
        this.setCommandState(state);
    }

    /**
     * Swaps soft keys: it removes the command the old state added, then adds the new one. An old
     * value outside 0 to 4 removes all three. Select is also added by commandAction and showNotify
     * and removed by startAttract, so commandState does not track it.
     */
    public void setCommandState(final int state) {
        if (state != this.commandState) {
            switch (this.commandState) {
                case 0:
                case 2: {
                    break;
                }
                case 1: {
                    this.removeCommand(PingPongCanvas.startCommand);
                    break;
                }
                case 3: {
                    this.removeCommand(PingPongCanvas.backCommand);
                    break;
                }
                case 4: {
                    this.removeCommand(PingPongCanvas.pauseCommand);
                    break;
                }
                default: {
                    this.removeCommand(PingPongCanvas.startCommand);
                    this.removeCommand(PingPongCanvas.pauseCommand);
                    this.removeCommand(PingPongCanvas.backCommand);
                    break;
                }
            }
            switch (state) {
                // Start falls through, so state 1 also gets Select while the pause menu is up.
                case 1: {
                    this.addCommand(PingPongCanvas.startCommand);
                }
                case 0: {
                    if (this.menuScreen == 110) {
                        this.addCommand(PingPongCanvas.selectCommand);
                    }
                    break;
                }
                case 2: {
                    this.addCommand(PingPongCanvas.selectCommand);
                    break;
                }
                case 3: {
                    this.addCommand(PingPongCanvas.backCommand);
                    break;
                }
                case 4: {
                    this.removeCommand(PingPongCanvas.selectCommand);
                    this.addCommand(PingPongCanvas.pauseCommand);
                    break;
                }
                default: {
                    break;
                }
            }
            this.commandState = (byte)state;
        }
    }

    /**
     * Reads parts first to last of a resource file, each prefixed by a two-byte little-endian
     * length: part 1 is the shared image header, part 2 the script index and scripts, and 103 and
     * 104 are headerless images. Loading stops when the canvas is hidden, when the mode leaves 0
     * and 2001, or when stopRequested is set; exceptions end it silently, and the stream is closed
     * in finally.
     */
    private void loadResource(final int first, final int last, final String resourceName) {
        int part = first;
        try {
            if (this.resourceStream != null) {
                this.resourceStream.close();
            }
            this.resourceStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(resourceName).toString());
            while (!this.stopRequested && part <= last && (this.gameMode == 2001 || this.gameMode == 0)) {
                // Hidden canvas: run calls resumeFromHide and then this method again from part 1,
                // so a partial load is redone, not resumed.
                if (this.flags[20]) {
                    return;
                }
                System.gc();
                // Low byte first: bytes 0x10 then 0x02 give a length of 0x0210, which is 528.
                final int length = (this.resourceStream.read() & 0xFF) + ((this.resourceStream.read() & 0xFF) << 8);
                switch (part) {
                    case 1: {
                        PingPongCanvas.outer = new byte[length];
                        new DataInputStream(this.resourceStream).readFully(PingPongCanvas.outer, 0, length);
                        this.imageHeaderLength = length;
                        break;
                    }
                    case 2: {
                        // indexSize counts its own two bytes, so the index holds (indexSize - 2) /
                        // 2 entries stored from scriptIndex[1], with scriptIndex[0] left at 0; the
                        // remaining length - indexSize bytes are scripts. Example: length 500 and
                        // indexSize 40 give 19 entries and 460 script bytes, exactly 500 bytes
                        // read.
                        final int indexSize = (this.resourceStream.read() & 0xFF) + ((this.resourceStream.read() & 0xFF) << 8);
                        // Allocated only on the first load; later loads fill the same arrays.
                        if (PingPongCanvas.scriptIndex == null) {
                            PingPongCanvas.scriptIndex = new short[indexSize / 2];
                        }
                        if (PingPongCanvas.scriptData2 == null) {
                            PingPongCanvas.scriptData2 = new byte[length - indexSize];
                        }
                        for (int offset = 2; offset < indexSize; offset += 2) {
                            final int entry = (this.resourceStream.read() & 0xFF) + ((this.resourceStream.read() & 0xFF) << 8);
                            PingPongCanvas.scriptIndex[offset / 2] = (short)entry;
                        }
                        new DataInputStream(this.resourceStream).readFully(PingPongCanvas.scriptData2, 0, length - indexSize);
                        break;
                    }
                    case 103:
                    case 104: {
                        // The image is stored without its shared PNG header; rebuild it in place
                        final byte[] header = new byte[16];
                        // Worked: length 2000 gives a 3024-byte buffer and a 2799-byte image. The
                        // image is the shared header, with the part's first 16 bytes written at
                        // 17..32, then the remaining 1984 bytes from offset 815 (815 + 1984 = 2799
                        // = length + 799). This needs imageHeaderLength ≤ 815.
                        final byte[] data = new byte[length + 1024];
                        int slot = part - 6;
                        new DataInputStream(this.resourceStream).readFully(data, 0, length);
                        for (int j = 0; j < 16; ++j) {
                            header[j] = data[j];
                        }
                        for (int j = length - 1; j >= 16; --j) {
                            data[j + 815 - 16] = data[j];
                        }
                        for (int j = 0; j < this.imageHeaderLength; ++j) {
                            data[j] = PingPongCanvas.outer[j];
                        }
                        for (int j = 0; j < 16; ++j) {
                            data[j + 17] = header[j];
                        }
                        final int total = length + 799;
                        // When loading starts after part 1, parts 103 and 104 go to image slots 1
                        // and 2.
                        if (first != 1) {
                            slot = 1 + part - 103;
                        }
                        if (this.flags[20]) {
                            return;
                        }
                        this.images[slot] = Image.createImage(data, 0, total);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                System.gc();
                ++part;
            }
        }
        catch (Exception ex) {
        }
        finally {
            try {
                if (this.resourceStream != null) {
                    this.resourceStream.close();
                    this.resourceStream = null;
                }
            }
            catch (IOException ex) {}
        }
        System.gc();
    }

    /**
     * Perspective projection from table space to board pixels, written to screenX and screenY.
     * With depth = 392 - z, x is scaled by 151/depth and then 0.555 and centred on 60, and height
     * is measured down from 180 at a 1.164 scale plus 10. Example: (4, 4, 76) shifts to (0, 0, 80)
     * at depth 388, so screenX = 60 and screenY = 100 * 151 / 388 = 38, then * 1164 / 1000 = 44, +
     * 10 = 54. At depth 0 both outputs become the -32767 sentinel that other code tests.
     */
    public void projectPoint(int x, int z, int y) {
        x -= 4;
        z -= 4;
        y += 4;
        final int depth = 388 - z;
        if (depth != 0) {
            this.screenX = (int)(x * 151L / depth * 555L / 1000L + 60L);
            this.screenY = (int)((180 - y) * 151L / depth * 1164L / 1000L + 10L);
        }
        else {
            this.screenX = -32767;
            this.screenY = -32767;
        }
    }

    /**
     * Advances the ball one frame (32 sub-steps) and turns contacts into rally phases. Each pass
     * is shortened to end where the ball would cross the floor band (height 4, mode 2) or the
     * table band (76, mode 1), so checkPaddleHit sees the contact at the right height. Drag and
     * gravity apply per pass, and the first scoring contact of the frame moves phase. When
     * rallyStep reaches 25 the point ends instead.
     */
    public void simulateBallFlight() {
        int decided = 0;
        this.frameCounter = 0;
        int remaining = 32;
        this.hitNet = false;
        while (!this.stopRequested && remaining > 0) {
            // About 24 frames after a point is decided. Phase 21 goes to finishSet, which credits
            // playerGain; phase 0, set by resetRally, reloads screen 143 with pending command -3;
            // any other phase goes to continueSet.
            if (this.rallyStep >= 25) {
                this.playerGain = -1;
                if (this.phase == 0) {
                    this.loadScreenWithDelay(143, -3);
                }
                else if (this.phase == 21) {
                    this.finishSet();
                }
                else {
                    this.continueSet();
                }
                return;
            }
            int step = remaining;
            int targetHeight = 0;
            int mode = 0;
            // Already below the floor band: move one sub-step at a time in floor mode.
            if (this.ballHeight < 4) {
                step = 1;
                mode = 2;
            }
            else {
                // Predicts the height after the whole frame: below 4 aims the pass at the floor, 4
                // to 80 at the table top (76), and above 80 leaves targetHeight at 0, so the rest
                // of the frame is integrated in mode 0.
                final int nextHeight = (this.ballHeightFine + this.velocityY + this.extraY) / 50;
                if (nextHeight < 4) {
                    targetHeight = 4;
                    mode = 2;
                }
                else if (nextHeight <= 80) {
                    targetHeight = 76;
                    mode = 1;
                }
                if (targetHeight != 0) {
                    if (this.velocityY + this.extraY != 0) {
                        // Sub-steps until the target height, plus one so the pass ends just past
                        // it. Example: fine height 4000, vertical speed -640, target 76 (3800):
                        // |200 * 32 / -640| + 1 = 11 sub-steps.
                        step = Math.abs((int)((this.ballHeightFine - targetHeight * 50) * 32L / (this.velocityY + this.extraY))) + 1;
                    }
                    else {
                        step = remaining;
                    }
                }
                // Clamped to 1..remaining, so every pass makes progress and a frame never exceeds
                // 32 sub-steps.
                if (step > remaining) {
                    step = remaining;
                }
                if (step < 1) {
                    step = 1;
                }
            }
            this.integrateMotion(step);
            // Drag is looked up from the z speed only and applied to both horizontal components;
            // gravity removes 180 per full frame, scaled by the pass length, so an 11-step pass
            // removes 180 * 11 / 32 = 61.
            final int decay = this.lookupDecay(this.velocityZ);
            this.velocityY -= 180 * step / 32;
            this.velocityX = (int)((long)this.velocityX * decay / 100L);
            this.velocityZ = (int)((long)this.velocityZ * decay / 100L);
            // anchorX follows where the ball's x appears at z -147 and table height; the aim
            // marker is drawn relative to it.
            this.projectPoint(this.ballX, -147, 76);
            this.anchorX = this.screenX;
            this.lastHitResult = this.checkPaddleHit(mode);
            this.drawTrail(remaining);
            remaining -= step;
            // A ball that made a contact while over the table at height 66 or more is lifted to 80
            // and sent upward, so it cannot sink through the table top.
            if (this.bouncedOnTable && this.lastHitResult != 0 && this.ballHeight >= 66) {
                this.ballHeight = 80;
                if (this.velocityY < 0) {
                    this.velocityY = -this.velocityY;
                }
            }
            // Codes 20 to 23 give zone 2 (negative-z half) and 30 to 33 give zone 3 (positive
            // half). -30 and -31 give -3 because Java division truncates toward zero, while the
            // net codes 7 to 10 and -5 give 0 or 1 and decide nothing.
            final int zone = this.lastHitResult / 10;
            // A net-line contact while serveStage is 101 advances it to 102; the next correct
            // bounce then calls resetRally.
            if (this.lastHitResult >= 7 && this.lastHitResult <= 10 && this.serveStage == 101) {
                ++this.serveStage;
            }
            // decided limits the phase change to the first scoring contact in this frame, so one
            // frame cannot advance the rally twice.
            if (decided == 0 && (zone >= 2 || zone == -3)) {
                decided = 1;
                // Phase chain: 1 with zone 2 gives 2, and 2 with zone 3 gives 13, the key-driven
                // return; 11 with zone 3 gives 12, and 12 with zone 2 gives 3, the computer's
                // return. A contact in the wrong zone, or any contact in phase 3 or 13, ends the
                // point as 21 or 31.
                switch (this.phase) {
                    case 1: {
                        if (zone == 2) {
                            this.phase = 2;
                            if (this.serveStage == 100) {
                                ++this.serveStage;
                            }
                            break;
                        }
                        this.phase = 21;
                        break;
                    }
                    case 2: {
                        if (zone == 3) {
                            this.phase = 13;
                            if (this.serveStage == 102) {
                                this.resetRally();
                            }
                            break;
                        }
                        this.phase = 21;
                        break;
                    }
                    case 3: {
                        this.phase = 21;
                        break;
                    }
                    case 11: {
                        if (zone == 3) {
                            this.phase = 12;
                            if (this.serveStage == 100) {
                                ++this.serveStage;
                            }
                            this.serveFlag = true;
                            break;
                        }
                        this.phase = 31;
                        break;
                    }
                    case 12: {
                        if (zone == 2) {
                            this.phase = 3;
                            if (this.serveStage == 102) {
                                this.resetRally();
                            }
                            this.ace = false;
                            // In mode 1800 and above each good return adds 1. In modes 900 to 1799
                            // a return while serveFlag is set scores 10, a smash 200 and any other
                            // return the current bonusPoints, and every award raises bonusPoints
                            // by 10 up to 100. Example: from 10, an ordinary return scores 10, a
                            // smash 200, and the next ordinary return 30.
                            if (this.gameMode >= 1800) {
                                if (this.score < 999999999L) {
                                    this.score += 1L;
                                }
                            }
                            else if (this.gameMode >= 900) {
                                final int kind = this.serveFlag ? 1 : (this.fastBall ? 3 : 2);
                                int bonusMessage = 0;
                                switch (kind) {
                                    case 1: {
                                        if (this.phase != 0) {
                                            this.scoreGain = 10;
                                            bonusMessage = 166;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        this.scoreGain = (short)PingPongCanvas.bonusPoints;
                                        bonusMessage = 167;
                                        break;
                                    }
                                    case 3: {
                                        this.scoreGain = 200;
                                        bonusMessage = 168;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                if (bonusMessage != 0) {
                                    PingPongCanvas.bonusPoints += 10;
                                    if (PingPongCanvas.bonusPoints > 100) {
                                        PingPongCanvas.bonusPoints = 100;
                                    }
                                    this.score += (long)this.scoreGain;
                                    // The cap keeps the score within nine digits and within int
                                    // range for ScoreTask's cast.
                                    if (this.score > 999999999L) {
                                        this.score = 999999999L;
                                    }
                                }
                                this.showHud = false;
                            }
                            this.serveFlag = false;
                            break;
                        }
                        this.phase = 31;
                        break;
                    }
                    case 13: {
                        this.phase = 31;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // Once a point is decided the end-of-point countdown starts, unless it is already
            // running.
            if ((this.phase == 21 || this.phase == 31) && this.rallyStep == 0) {
                this.rallyStep = 1;
            }
        }
    }

    /**
     * Ends serve tracking (serveStage 0) and sets phase 0, which simulateBallFlight treats as a
     * demo point end; starts the countdown if it is not running.
     */
    public void resetRally() {
        if (this.rallyStep == 0) {
            this.rallyStep = 1;
        }
        this.serveStage = 0;
        this.phase = 0;
    }

    /**
     * Classifies the ball after a pass and applies the matching bounce, returning a code: -5
     * nearly at rest, -30 floor or below it, -31 out of the playing area, 0 no scoring contact, 7
     * and 8 net stop, 9 and 10 net clip (by crossing direction), 20 to 23 contact on the
     * negative-z half, 30 to 33 on the positive half. mode comes from simulateBallFlight: 2 floor
     * pass, 1 table pass, 0 free flight.
     */
    public int checkPaddleHit(final int mode) {
        // A sum of absolute speeds below 50 counts as stopped and skips every other check, so a
        // resting ball produces no contacts.
        if (Math.abs(this.velocityX) + Math.abs(this.velocityZ) + Math.abs(this.velocityY) < 50) {
            return -5;
        }
        this.bouncedOnTable = false;
        if (this.ballHeight < 0) {
            this.missBall();
            return -30;
        }
        // The floor region around the table: inside it a floor pass is a miss, and outside it the
        // ball has left play.
        if (this.ballX >= -477 && this.ballX <= 539 && this.ballZ >= -538 && this.ballZ <= 538) {
            if (mode == 2) {
                this.missBall();
                return -30;
            }
            // Table rectangle: x within ±144 and z within ±141.
            if (this.ballX >= -144 && this.ballZ >= -141 && this.ballX <= 144 && this.ballZ <= 141) {
                // If the first pass of a shot meets the table band at height 71 or lower, the ball
                // is marked settled (bounceCount 10), after which it only slides at height 71.
                if (this.lastHitResult == 0 && mode > 0 && this.ballHeight <= 71) {
                    this.bounceCount = 10;
                }
                // Settled ball: held at height 71 and, if rising, turned downward at 60% speed; no
                // code is produced.
                if (this.bounceCount >= 10) {
                    if (this.ballHeight >= 71) {
                        this.ballHeight = 71;
                        this.ballHeightFine = this.ballHeight * 50;
                        if (this.velocityY > 0) {
                            this.velocityY = -(int)(this.velocityY * 60L / 100L);
                        }
                    }
                    return 0;
                }
                this.bouncedOnTable = true;
                // Contacts are only evaluated below height 88 or on a table or floor pass.
                if (this.ballHeight < 88 || mode != 0) {
                    final int nextZ = (this.ballZFine + this.velocityZ) / 50;
                    // While skipWallCheckFlag is set (by resetGame, the automatic serve and
                    // tryPlayerHit), the net-line test is skipped.
                    if (!this.skipWallCheckFlag) {
                        // the ball crossed the net line during this step
                        if (this.ballZ < 0 && nextZ >= 0) {
                            this.blinkTimer = 4;
                            // At height 82 or more the ball clips the net top and goes on slowed;
                            // lower down it is stopped and knocked back.
                            if (this.ballHeight >= 82) {
                                this.clipNet();
                                return 9;
                            }
                            this.stopBall();
                            return 7;
                        }
                        if (this.ballZ > 0 && nextZ <= 0) {
                            this.blinkTimer = 4;
                            if (this.ballHeight >= 82) {
                                this.clipNet();
                                return 10;
                            }
                            this.stopBall();
                            return 8;
                        }
                    }
                    if (mode == 2) {
                        this.missBall();
                        return -30;
                    }
                    // Table pass: beyond |x| 138 or |z| 137 the edge bounce applies, once per
                    // table half as tracked by lastSide; elsewhere a normal bounce.
                    if (mode == 1) {
                        if (this.ballX < -138) {
                            if (this.ballZ < 0) {
                                if (this.lastSide != 2) {
                                    this.lastSide = 2;
                                    // A ball moving toward this edge passes a positive speed, so
                                    // applyBallHit damps its vertical and z speed and boosts x; a
                                    // ball moving away only has x flipped.
                                    this.applyBallHit(1, -this.velocityX);
                                    return 20;
                                }
                                return 0;
                            }
                            if (this.lastSide != 1) {
                                this.lastSide = 1;
                                this.applyBallHit(1, -this.velocityX);
                                return 30;
                            }
                            return 0;
                        }
                        if (this.ballZ < -137) {
                            if (this.lastSide != 2) {
                                this.lastSide = 2;
                                this.applyBallHit(-1, -this.velocityZ);
                                return 21;
                            }
                            return 0;
                        }
                        if (this.ballX > 138) {
                            if (this.ballZ < 0) {
                                if (this.lastSide != 2) {
                                    this.lastSide = 2;
                                    this.applyBallHit(1, this.velocityX);
                                    return 22;
                                }
                                return 0;
                            }
                            if (this.lastSide != 1) {
                                this.lastSide = 1;
                                this.applyBallHit(1, this.velocityX);
                                return 32;
                            }
                            return 0;
                        }
                        if (this.ballZ > 137) {
                            if (this.lastSide != 1) {
                                this.lastSide = 1;
                                this.applyBallHit(-1, this.velocityZ);
                                return 31;
                            }
                            return 0;
                        }
                        // Interior bounce: settleBall reflects the vertical speed and counts the
                        // bounce; the code only reports which half was hit.
                        this.settleBall(1);
                        if (this.ballZ < 0) {
                            return 23;
                        }
                        return 33;
                    }
                }
                return 0;
            }
            return 0;
        }
        // A ball far beyond either end (|z| over 1000) starts the end-of-point countdown.
        if ((this.ballZ < -1000 || this.ballZ > 1000) && this.rallyStep == 0) {
            this.rallyStep = 1;
        }
        return -31;
    }

    /**
     * Serve handling while rallyState is positive, chosen by tick: below 100 the ball bobs in the
     * server's hand until tossed, and at 100 the toss is in flight and is struck either by a key
     * stroke or automatically as it falls back to the start height. flags[5] freezes it while
     * paused or between points.
     */
    public void updatePlay() {
        if (this.flags[5]) {
            return;
        }
        // Past 100 the frame is ordinary flight.
        if (this.tick > 100) {
            this.flushInput();
            this.resetBounceFlags();
            this.simulateBallFlight();
        }
        else if (this.tick == 100) {
            this.lastSide = 0;
            this.lastHitResult = 0;
            // A toss above table height may not fall faster than 200 per frame.
            if (this.ballHeight >= 76 && this.velocityY < -200) {
                this.velocityY = -200;
            }
            this.serveStage = 100;
            this.simulateBallFlight();
            // If a menu appeared during the toss, the serve is abandoned and bobbing restarts.
            if (this.menuScreen != 0) {
                this.rallyStep = 0;
                this.tick = 0;
                this.rallyState = 0;
            }
            else if (!this.flags[5]) {
                // Key-serving side: the stroke happens as soon as a key release has been latched
                // (pressedGroup) while the ball is at table height or above; startShot mode 2 aims
                // from the marker.
                if (this.rallyState != 1 && !this.playerReady) {
                    if (this.pressedGroup != 0 && this.ballHeight >= 76) {
                        this.startShot(3, -800, 0, 0, 2);
                    }
                }
                else if (this.velocityY < 0 && (this.ballHeight <= this.startHeight || Math.abs(this.ballHeight - this.startHeight) <= 3)) {
                    if (this.rallyState == 1) {
                        this.skipWallCheckFlag = true;
                        switch (this.gameMode) {
                            case 1000: {
                                this.launchShot(0);
                                break;
                            }
                            default: {
                                this.launchShot(1);
                                break;
                            }
                        }
                        // In the points modes the meters are shown and the key state cleared, so
                        // the next stroke starts fresh.
                        if (this.gameMode >= 900 && this.gameMode <= 1800) {
                            this.showHud = true;
                            this.resetBounceFlags();
                        }
                    }
                    else {
                        this.launchShot(2);
                        this.swingOffset = 0;
                    }
                    this.flushInput();
                }
                this.projectPoint(this.ballX, -147, 76);
                this.anchorX = this.screenX;
                this.updateShadow();
            }
        }
        else {
            this.playerGain = 0;
            this.serveStage = 100;
            this.clearWaitState();
            if (!this.serveFlag) {
                int key = this.lastKey;
                // A negative countdown, -2 from setupOpponent, makes these frames ignore keys.
                if (this.serveCountdown < 0) {
                    ++this.serveCountdown;
                    key = 0;
                }
                if (this.serveCountdown > 0) {
                    // Countdown 102 to 108 tosses when tick % 10 equals 2 to 8; example 105 tosses
                    // on tick 5 or 15.
                    if (this.tick % 10 == this.serveCountdown - 100) {
                        this.serveBall(key);
                    }
                    else {
                        this.advanceServeFrame();
                    }
                }
                else if (this.rallyState == 1) {
                    // The automatic server bobs until a number, *, # or fire key is pressed (or
                    // playerReady holds after 25 frames), then picks a random toss moment.
                    if (!this.isDigitKey(key) && (!this.playerReady || this.stateTimer < 25L)) {
                        this.advanceServeFrame();
                    }
                    else {
                        this.loadScreenWithDelay(0, 0);
                        this.serveCountdown = 102 + Math.abs(this.random.nextInt()) % 7;
                    }
                }
                else {
                    // Key serve: flashCounter 10 keeps the aim marker live; the toss happens on
                    // the first frame with a key held, once a bob frame has run (serveReady).
                    this.flashCounter = 10;
                    if (this.serveReady && (this.keyHeldTicks != 0 || (this.playerReady && this.stateTimer >= 25L))) {
                        this.serveBall(key);
                        this.showHud = true;
                    }
                    else {
                        this.advanceServeFrame();
                    }
                }
            }
            this.flushInput();
            this.serveFlag = false;
            this.area = 0;
            this.updateShadow();
        }
    }

    /**
     * Tosses the ball: upward speed 600, all other motion cleared, and the current bob tick saved
     * in serveStep so launchShot can grade the toss; tick 100 moves updatePlay to the toss stage.
     */
    public void serveBall(final int key) {
        this.loadScreenWithDelay(0, 0);
        this.stateTimer = 0L;
        this.velocityX = 0;
        this.velocityZ = 0;
        this.velocityY = 600;
        this.extraX = 0;
        this.extraZ = 0;
        this.extraY = 0;
        this.frameCounter = 0;
        this.rallyStep = 0;
        this.serveStep = this.tick;
        this.tick = 100;
    }

    /**
     * Places the ball for one bob frame and refreshes the screen anchors so the marker follows.
     * Example: tick 3 gives x = serveX2 - 40 and tick 12 gives serveX2 + 40; the height adds
     * heightOffsets[tick % 10], 21 to 25, to serveStep.
     */
    public void advanceServeFrame() {
        // the ball bounces in place before the serve, swinging across 20 frames
        if (this.tick < 10) {
            this.ballX = this.serveX2 + (this.tick - 5) * 20;
        }
        else {
            this.ballX = this.serveX2 + (19 - this.tick - 5) * 20;
        }
        this.ballZ = this.serveZ;
        this.ballHeight = this.serveStep + PingPongCanvas.heightOffsets[this.tick % 10];
        this.ballXFine = this.ballX * 50;
        this.ballZFine = this.ballZ * 50;
        this.ballHeightFine = this.ballHeight * 50;
        this.projectPoint(this.ballX, this.ballZ, this.ballHeight);
        this.lastScreenX = this.screenX;
        this.lastScreenY = this.screenY;
        this.lastArea = 0;
        // tick wraps at 20, so a full swing takes 20 frames and serve timing compares tick % 10.
        ++this.tick;
        if (this.tick >= 20) {
            this.tick = 0;
        }
        this.projectPoint(this.ballX, -147, 76);
        this.anchorX = this.screenX;
        this.serveReady = true;
    }

    /**
     * Picks an automatic shot from how centred the toss was. serveStep (0 to 19) folds to 0 to 9,
     * and that step selects base cells in a 3-column grid of start and target cells, randomised
     * within toRange; kinds 0 and 2 pull the target one row back. Example: step 5 forces from = 1
     * and picks to from 6..8 or 9..11; to = 7 sends the ball straight ahead at startVelocityZ -
     * 100.
     */
    public void launchShot(final int kind) {
        int step = this.serveStep;
        if (step >= 10) {
            step = 19 - step;
        }
        int fromBase;
        int toBase;
        int toRange;
        if (step < 2) {
            fromBase = 0;
            toBase = 8;
            toRange = 1;
        }
        else if (step < 3) {
            fromBase = 0;
            toBase = 7;
            toRange = 2;
        }
        else if (step < 4) {
            fromBase = 0;
            toBase = 6;
            toRange = 3;
        }
        else if (step < 7) {
            fromBase = 1;
            toBase = 6;
            toRange = 3;
        }
        else if (step < 8) {
            fromBase = 2;
            toBase = 6;
            toRange = 3;
        }
        else if (step < 9) {
            fromBase = 2;
            toBase = 6;
            toRange = 2;
        }
        else {
            fromBase = 2;
            toBase = 6;
            toRange = 1;
        }
        int from = Math.abs(this.random.nextInt()) % 2 * 3 + fromBase;
        int to = Math.abs(this.random.nextInt()) % 2 * 3 + Math.abs(this.random.nextInt()) % toRange + toBase;
        if (fromBase == 1) {
            from = 1;
        }
        if (kind == 0 || kind == 2) {
            to -= 3;
        }
        this.startShot(2, this.startVelocityZ, from, to, 0);
    }

    /**
     * Converts a shot choice into velocities. Mode 2 is the key stroke: each strength level lowers
     * speed by 50 (a third more at 150 or beyond), and the x target comes from the aim marker.
     * Otherwise the from/to grid cells set the speed drop by row distance and the sideways offset
     * from offsetTable times scale/2. Example mode 2: aimX 63 gives targetX = 31 + 14 * 214 / 28 =
     * 138, and strength 3 gives extra -150, raised to -200.
     */
    public void startShot(final int scale, final int speedZ, final int from, final int to, final int mode) {
        int extra;
        int targetX;
        if (mode == 2) {
            extra = -this.pressedGroup * 50;
            if (Math.abs(extra) >= 150) {
                extra += extra / 3;
            }
            this.aimX = (short)(this.anchorX + this.swingOffset);
            targetX = 31 + (this.aimX - 49) * 214 / 28;
            this.swingOffset = 0;
            this.flashCounter = 9;
        }
        else {
            final int fromRow = from / 3;
            final int toRow = to / 3;
            final int fromCol = from % 3;
            final int toCol = to % 3;
            extra = -(toRow - fromRow) * 50;
            if (Math.abs(extra) >= 150) {
                extra += extra / 3;
            }
            final int offset = PingPongCanvas.offsetTable[Math.abs(toCol - fromCol) + Math.abs(fromRow - toRow) * 3] * scale / 2;
            targetX = toCol > fromCol ? offset + this.ballX : -offset + this.ballX;
        }
        int speed = Math.abs(speedZ) + extra;
        if (speed < 500) {
            speed = 500;
        }
        // x speed grows with both the sideways distance and the speed, as (targetX - ballX) / 4 *
        // speed * 2 / 117. Example: 100 units sideways at speed 1000 gives 25 * 2000 / 117 = 427.
        this.velocityX = (int)((long)((targetX - this.ballX) / 4) * speed * 2L / 117L);
        this.velocityZ = ((speedZ >= 0) ? 1 : -1) * 2 * speed;
        this.velocityY = 2 * this.startVelocityY;
        this.syncPhysics();
        this.rallyState = 0;
        // tick 0 and rallyState 0 hand the ball over to free flight in runGameLoop.
        this.tick = 0;
        this.pendingSound = 3;
    }

    /**
     * Edge bounce. A negative speed only flips x (axis 1) or z (axis -1). Otherwise vertical speed
     * halves, and axis 1 cuts z to 10% while raising x to 190%, axis -1 the reverse. Example: axis
     * 1 with vx -1000, vz 2000 and vy -400 gives vy -200, vz 200 and vx -1900.
     */
    public void applyBallHit(final int axis, final int speed) {
        this.pendingSound = 2;
        if (speed < 0) {
            if (axis == 1) {
                this.velocityX = -this.velocityX;
            }
            if (axis == -1) {
                this.velocityZ = -this.velocityZ;
            }
            return;
        }
        this.velocityY = this.velocityY * 5 / 10;
        this.velocityZ -= axis * (int)(this.velocityZ * 9L / 10L);
        this.velocityX += axis * (int)(this.velocityX * 9L / 10L);
    }

    public void settleBall(final int onTable) {
        if (onTable != 0 && this.velocityY < 0 && this.ballHeight < 80) {
            this.ballHeight = 80;
            this.ballHeightFine = this.ballHeight * 50;
        }
        if (this.velocityY < 0) {
            if (this.bounceCount == 0) {
                this.velocityY = -(int)(this.velocityY * 70L / 100L);
            }
            else {
                this.velocityY = -(int)(this.velocityY * 60L / 100L);
            }
        }
        this.pendingSound = 2;
        this.countHit();
    }

    public void missBall() {
        this.ace = false;
        this.bounceCount = 10;
        if (this.rallyStep == 0) {
            this.rallyStep = 1;
        }
        if (this.ballHeightFine < 0) {
            this.ballHeightFine = 0;
            this.ballHeight = 0;
        }
        this.settleBall(0);
    }

    public void clipNet() {
        this.hitNet = true;
        this.velocityY -= this.velocityY * 4 / 10;
        this.velocityZ = (int)(this.velocityZ * 6L / 10L);
        this.velocityX = (int)(this.velocityX * 6L / 10L);
    }

    public void stopBall() {
        this.ace = false;
        this.velocityY = 0;
        this.velocityZ = -(int)(this.velocityZ * 2L / 10L);
        this.velocityX = (int)(this.velocityX * 2L / 10L);
    }

    private void countHit() {
        this.ace = false;
        ++this.bounceCount;
        this.extraX = 0;
        this.extraZ = 0;
        this.extraY = 0;
    }

    public void resetGame() {
        this.pendingSound = 0;
        this.bounceCount = 0;
        this.fastBall = false;
        this.ace = false;
        this.nearNet = false;
        this.prevBallX = -32767;
        this.prevBallZ = -32767;
        this.lastScreenX = -32767;
        this.lastScreenY = -32767;
        this.lastArea = -32767;
        this.lastSide = 0;
        this.lastHitResult = 0;
        this.ballX = this.serveX;
        this.ballZ = this.serveY;
        this.ballHeight = this.startHeight;
        this.velocityX = 2 * this.startVelocityX;
        this.velocityZ = 2 * this.startVelocityZ;
        this.velocityY = 2 * this.startVelocityY;
        this.targetPower = 2000;
        this.ballXFine = this.ballX * 50;
        this.ballZFine = this.ballZ * 50;
        this.ballHeightFine = this.ballHeight * 50;
        this.extraX = 0;
        this.extraZ = 0;
        this.extraY = 0;
        this.frameCounter = 0;
        this.rallyStep = 0;
        this.phase = 1;
        this.rallyState = 0;
        this.flushInput();
        this.projectPoint(this.ballX, this.ballZ, this.ballHeight);
        this.lastScreenX = this.screenX;
        this.lastScreenY = this.screenY;
        System.gc();
        this.skipWallCheckFlag = true;
    }

    private int chooseDepth(final int mode, final int value) {
        this.bounceCount = 0;
        this.fastBall = false;
        this.ace = false;
        this.nearNet = false;
        int power;
        if (mode >= 1) {
            power = value;
            if (value == 0) {
                this.nearNet = true;
            }
        }
        else if (value == 0) {
            int depth;
            if (this.ballZ < 0) {
                depth = -137 - this.ballZ;
            }
            else {
                depth = this.ballZ + 137 - 274;
            }
            power = this.lookupCurve(this.ballHeight, depth);
            if (this.targetPower + 400 < power) {
                power = this.targetPower + 400;
            }
            else if (this.targetPower - 400 > power) {
                power = this.targetPower - 400;
            }
        }
        else if (value > 1000) {
            power = value;
        }
        else {
            power = this.targetPower + value;
        }
        if (power < 850) {
            power = 850;
        }
        if (mode < 2 && power > this.maxPower) {
            power = this.maxPower;
        }
        this.targetPower = power;
        int depth = 4 + this.targetPower / 1000;
        if (depth > 30) {
            depth = 30;
        }
        return depth;
    }

    private void launchTo(final int targetX, final int targetZ) {
        int distance = targetZ * 50 - this.ballZFine;
        if (Math.abs(distance) > 40000) {
            distance = ((distance < 0) ? -1 : 1) * 800 * 50;
        }
        this.extraX = 0;
        this.extraZ = 0;
        this.velocityX = (int)((long)((targetX - this.ballX) / 4) * this.targetPower * 2L / 117L);
        this.velocityZ = this.targetPower * 2;
        if (distance < 0) {
            this.velocityZ = -this.velocityZ;
        }
        this.extraY = -Math.abs(this.velocityZ) / 25;
        this.velocityY = this.simulateFlight(distance, this.velocityZ);
        this.lastSide = 0;
        this.lastHitResult = 0;
        if (this.velocityY >= 700) {
            this.nearNet = true;
            if (this.velocityY >= 1500) {
                this.velocityY = 1500;
            }
        }
        this.pendingSound = 3;
        this.serveStage = 0;
    }

    private int lookupDecay(final int velocity) {
        int speed = Math.abs(velocity / 50);
        int factor = 100;
        if (speed >= 4000) {
            return 1;
        }
        if (speed >= 1000) {
            factor = factor * PingPongCanvas.decayTable[speed / 1000 + 19] / 100;
            speed %= 1000;
        }
        if (speed >= 100) {
            factor = factor * PingPongCanvas.decayTable[speed / 100 + 9] / 100;
            speed %= 100;
        }
        return factor * PingPongCanvas.decayTable[speed / 10] / 100;
    }

    // Returns the vertical speed needed to cover the given distance
    private int simulateFlight(final int distance, final int velocity) {
        int gravity = 0;
        final int base = -this.extraY;
        int steps = 0;
        int stepVelocity = base;
        long dropped = 0L;
        long left = Math.abs((long)distance);
        int speed = Math.abs(velocity);
        while (!this.stopRequested && left > 0L) {
            if (left >= speed) {
                ++steps;
                left -= (long)speed;
                dropped += (long)stepVelocity;
                gravity += 180;
                stepVelocity = gravity + base;
                speed = (int)((long)speed * this.lookupDecay(speed) / 100L);
                if (speed < 1) {
                    speed = 1;
                }
                continue;
            }
            left = -left;
        }
        final long fraction = -left * 32L / speed + 1L;
        return (int)-(((this.ballHeightFine - 3800L - dropped) * 32L - stepVelocity * fraction) / (steps * 32 + fraction));
    }

    private int lookupCurve(int height, final int depth) {
        if (height >= 95) {
            return 5000;
        }
        if (height < 77) {
            height = 77;
        }
        final int odd = height | 1;
        if (odd >= 93 && depth <= 60) {
            return 5000;
        }
        if (odd >= 87 && depth <= -50) {
            return 5000;
        }
        final int index = (99 - odd) / 2;
        return (int)(((long)PingPongCanvas.slopeTable[index] * depth / 10L + PingPongCanvas.interceptTable[index]) * 80L / 100L);
    }

    private void integrateMotion(final int step) {
        if (this.flags[5]) {
            return;
        }
        final long dx = (long)(this.velocityX + this.extraX) * step / 32L;
        this.ballXFine += (int)dx;
        final long dz = (long)(this.velocityZ + this.extraZ) * step / 32L;
        this.ballZFine += (int)dz;
        final long dy = (long)(this.velocityY + this.extraY) * step / 32L;
        this.ballHeightFine += (int)dy;
        this.ballX = this.ballXFine / 50;
        this.ballZ = this.ballZFine / 50;
        this.ballHeight = this.ballHeightFine / 50;
    }

    private void beginRally(final int frames) {
        this.rallyStep = 0;
        this.countHit();
        this.integrateMotion(frames * 32 / this.frameDivisor);
        this.drawTrail(32);
    }

    public void drawTrail(final int remaining) {
        int color = 0;
        this.projectPoint(this.ballX, this.ballZ, this.ballHeight);
        this.classifyCell();
        if (this.area == 0 && (this.lastArea == 0 || this.lastArea == 3) && this.ballZ > -300) {
            final int x = this.screenX;
            final int y = this.screenY;
            if (this.ballHeight > 66) {
                this.clipTrail();
                if (this.shadowLine[0] != -32767) {
                    this.projectPoint(this.shadowLine[0] + 4, this.shadowLine[1] + 4, 76);
                    this.shadowLine[0] = this.screenX + 1;
                    this.shadowLine[1] = this.screenY + 1;
                    this.projectPoint(this.shadowLine[2] + 4, this.shadowLine[3] + 4, 76);
                    this.lineRgb[0] = 30;
                    this.lineRgb[1] = 0;
                    this.lineRgb[2] = 30;
                    color = 1;
                    this.drawClippedLine(false, this.shadowLine[0], this.shadowLine[1], this.screenX + 1, this.screenY + 1, color);
                }
            }
            if (this.fastBall) {
                this.lineRgb[0] = -1;
                this.lineRgb[1] = 64;
                this.lineRgb[2] = 64;
            }
            else if (this.nearNet) {
                this.lineRgb[0] = 0;
                this.lineRgb[1] = -1;
                this.lineRgb[2] = -1;
            }
            else {
                this.lineRgb[0] = -1;
                this.lineRgb[1] = -1;
                this.lineRgb[2] = -86;
            }
            if (this.lastArea == 3) {
                this.lastScreenX = (int)(this.prevBallX * 388L / this.prevBallZ);
                this.lastScreenY = (int)(this.prevBallHeight * 388L / this.prevBallZ);
                this.projectPoint(this.lastScreenX, 388, this.lastScreenY);
                this.lastScreenX = this.screenX;
                this.lastScreenY = this.screenY;
            }
            this.screenY = y;
            this.screenX = x;
            this.drawClippedLine(true, this.shadowDrawX + 2, this.shadowDrawY + 1, this.screenX + 2, this.screenY + 1, color);
        }
        this.prevBallX = this.ballX;
        this.prevBallZ = this.ballZ;
        this.prevBallHeight = this.ballHeight;
        this.lastScreenX = this.screenX;
        this.lastScreenY = this.screenY;
        this.lastArea = this.area;
    }

    private void classifyCell() {
        this.area = 0;
        if (this.ballZ >= 388) {
            this.area = 3;
        }
        else if ((this.ballZ < 388 && this.ballZ >= -700) || this.ballX == -32767 || this.ballZ == -32767) {
            if (this.ballHeight < 76 && !this.bouncedOnTable && this.screenY >= 32 && this.screenY <= 74) {
                final int inset = 18 * (74 - this.screenY) / 38;
                final int left = 23 + inset;
                final int right = 92 - inset;
                if (this.screenX >= left - 0 && this.screenX <= right - 4 && this.screenY >= 36) {
                    this.area = 2;
                }
                else if (this.screenX >= left - 4 && this.screenX <= right) {
                    if (this.screenY < 48) {
                        this.area = 100;
                    }
                    else {
                        this.area = 2;
                    }
                }
            }
        }
        else {
            this.area = 1;
        }
        if (this.area == 0 && this.screenX >= 15 && this.screenY >= 21 && this.screenX <= 85 && this.screenY <= 51 && this.ballZ < 0 && !this.bouncedOnTable) {
            this.area = 100;
        }
    }

    public void clipTrail() {
        if (!this.stopRequested && this.prevBallX != -32767 && this.ballX != -32767) {
            this.shadowLine[0] = this.ballX;
            this.shadowLine[1] = this.ballZ;
            this.shadowLine[2] = this.prevBallX;
            this.shadowLine[3] = this.prevBallZ;
            if (this.shadowLine[0] > this.shadowLine[2]) {
                int swap = this.shadowLine[0];
                this.shadowLine[0] = this.shadowLine[2];
                this.shadowLine[2] = swap;
                swap = this.shadowLine[1];
                this.shadowLine[1] = this.shadowLine[3];
                this.shadowLine[3] = swap;
            }
            if (this.shadowLine[0] < -76) {
                if (this.shadowLine[2] < -76) {
                    this.shadowLine[0] = -32767;
                    return;
                }
                this.shadowLine[1] = (int)(this.shadowLine[1] + (long)(this.shadowLine[3] - this.shadowLine[1]) * (this.shadowLine[2] + 76 + 1) / (this.shadowLine[2] - this.shadowLine[0] + 1));
                this.shadowLine[0] = -76;
            }
            if (this.shadowLine[2] > 138) {
                if (this.shadowLine[0] > 138) {
                    this.shadowLine[0] = -32767;
                    return;
                }
                this.shadowLine[3] = (int)(this.shadowLine[1] + (long)(this.shadowLine[3] - this.shadowLine[1]) * (138 - this.shadowLine[0] + 1) / (this.shadowLine[2] - this.shadowLine[0] + 1));
                this.shadowLine[2] = 138;
            }
            if (this.shadowLine[1] > this.shadowLine[3]) {
                int swap = this.shadowLine[0];
                this.shadowLine[0] = this.shadowLine[2];
                this.shadowLine[2] = swap;
                swap = this.shadowLine[1];
                this.shadowLine[1] = this.shadowLine[3];
                this.shadowLine[3] = swap;
            }
            if (this.shadowLine[1] < -137) {
                if (this.shadowLine[3] < -137) {
                    this.shadowLine[0] = -32767;
                    return;
                }
                this.shadowLine[0] = (int)(this.shadowLine[0] + (long)(this.shadowLine[2] - this.shadowLine[0]) * (this.shadowLine[3] + 137 + 1) / (this.shadowLine[3] - this.shadowLine[1] + 1));
                this.shadowLine[1] = -137;
            }
            if (this.shadowLine[3] <= 137) {
                return;
            }
            if (this.shadowLine[1] <= 137) {
                this.shadowLine[2] = (int)(this.shadowLine[0] + (long)(this.shadowLine[2] - this.shadowLine[0]) * (137 - this.shadowLine[1] + 1) / (this.shadowLine[3] - this.shadowLine[1] + 1));
                this.shadowLine[3] = 137;
                return;
            }
        }
        this.shadowLine[0] = -32767;
    }

    public void updateShadow() {
        this.shadowDrawX = (short)(this.lastScreenX - 2);
        this.shadowDrawY = (short)(this.lastScreenY - 2);
        if ((this.area == 0 || this.area == 100) && this.lastScreenX > -10 && this.lastScreenX < 127 && this.lastScreenY > -10 && this.lastScreenY < 127) {
            if (this.ballZ <= -300) {
                this.ballSize = 2;
            }
            else if (this.ballZ <= -87) {
                this.ballSize = 3;
            }
            else if (this.ballZ <= 149) {
                this.ballSize = 4;
            }
            else if (this.ballZ <= 368) {
                this.ballSize = 5;
            }
            else {
                this.ballSize = 6;
            }
        }
    }

    private int runGameLoop() {
        this.resetGame();
        int frames = 0;
        this.frameDivisor = 1;
        this.flushInput();
        this.flags[5] = false;
        this.loopActive = 1;
        this.showHud = false;
        this.playerGain = 0;
        this.playerScore = 0;
        this.opponentGain = 0;
        this.aiScore = 0;
        this.scoreGain = 0;
        if (this.hardMode) {
            this.playerScore = 20;
            this.aiScore = 20;
        }
        if (this.gameMode != 102 && this.gameMode != 103) {
            this.score = 0L;
        }
        else {
            this.gameMode = 1000;
        }
        this.bonusClaimed = false;
        this.skipWallCheck = false;
        this.projectPoint(this.ballX, this.ballZ, this.ballHeight);
        this.lastScreenX = this.screenX;
        this.lastScreenY = this.screenY;
        if (this.menuScreen == 0) {
            switch (this.gameMode) {
                case 1000:
                case 1100:
                case 1800: {
                    this.rallyState = -1;
                    this.loadScreenWithDelay(10000, -2);
                    this.serveDelay = 2;
                    this.flags[17] = true;
                    this.skipWallCheck = true;
                    break;
                }
                default: {
                    if (this.gameMode != 100 && this.gameMode != 101) {
                        break;
                    }
                    this.startAttract();
                    break;
                }
            }
        }
        this.windDirection = 0;
        this.updateDifficulty();
        this.stopSound();
        this.flags[23] = true;
        this.flags[12] = false;
        while (!this.stopRequested && this.loopActive != 0) {
            ++frames;
            this.frameDivisor = frames;
            frames = 0;
            if (this.gameMode >= 2000) {
                return 0;
            }
            if (this.flags[12]) {
                this.showTextInput();
            }
            if (this.flags[25]) {
                this.flags[25] = false;
                this.saveScores();
            }
            this.updateFrame();
            this.readKeys();
            if (this.screenState >= 400) {
                if (this.rallyState == 0) {
                    if (this.menuScreen == 0) {
                        this.simulateBallFlight();
                    }
                }
                else if (this.rallyState > 0) {
                    this.updatePlay();
                }
            }
            if (this.phase == 13) {
                if (!this.flags[5]) {
                    if (this.playerReady) {
                        this.autoServe(frames);
                    }
                    if (this.gameMode >= 900) {
                        this.tryReturnShot(frames);
                    }
                    else {
                        this.autoServe(frames);
                    }
                }
            }
            else if (this.phase == 3 && !this.flags[5]) {
                this.tryPlayerHit(frames);
                if (this.gameMode >= 900 && this.gameMode <= 1800) {
                    this.showHud = true;
                    this.resetBounceFlags();
                }
            }
            this.repaint();
            try {
                Thread.sleep(60L);
            }
            catch (Exception ex) {}
        }
        return 1;
    }

    public void showTextInput() {
        this.dialogResult = 0;
        final Displayable box = new TextBox(this.inputTitle, this.inputText, this.inputMaxSize, 0);
        PingPongCanvas.display.setCurrent(box);
        box.addCommand(PingPongCanvas.textCancelCommand);
        box.addCommand(PingPongCanvas.textSaveCommand);
        box.setCommandListener(this);
        while (!this.stopRequested && this.dialogResult == 0) {}
        if (this.dialogResult == 3) {
            this.inputText = ((TextBox)PingPongCanvas.display.getCurrent()).getString();
        }
        PingPongCanvas.display.setCurrent(this);
        this.showNotify();
    }

    public void tryReturnShot(final int frames) {
        if (this.pressedGroup != 0) {
            final int lane = this.pressedGroupTicks - 1;
            int hit = 0;
            if (lane == 0) {
                if (this.ballX >= -600 && this.ballX <= -10) {
                    hit = 1;
                }
            }
            else if (lane == 1) {
                if (this.ballX >= -50 && this.ballX <= 50) {
                    hit = 2;
                }
            }
            else if (lane == 2 && this.ballX >= 10 && this.ballX <= 600) {
                hit = 3;
            }
            if (hit != 0) {
                this.skipWallCheckFlag = false;
                int level = 0;
                switch (this.gameMode) {
                    case 1000: {
                        level = 1;
                        break;
                    }
                    case 1100: {
                        level = 2;
                        break;
                    }
                    case 1800: {
                        level = 3;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                short power = PingPongCanvas.speedTable[4 - this.pressedGroup + 7 * level];
                if (power == 0) {
                    power = 1;
                }
                this.aimX = (short)(this.anchorX + this.swingOffset);
                final int targetX = 0 + (this.aimX - 49) * 152 / 28;
                this.swingOffset = 0;
                this.flashCounter = 9;
                this.beginRally(frames);
                int depth;
                if (this.ballHeight < 76) {
                    depth = this.chooseDepth(0, -2000);
                }
                else if (this.pressedGroup == 4 && this.nearNet) {
                    depth = this.chooseDepth(2, this.maxPower * 16 / 10);
                    this.fastBall = true;
                    this.ace = true;
                    this.effectState = 1;
                }
                else if (this.nearNet) {
                    depth = this.chooseDepth(0, this.maxPower * 7 / 10);
                }
                else {
                    depth = this.chooseDepth(0, power);
                }
                this.launchTo(targetX, -137 + depth);
                this.phase = 12;
                this.rallyStep = 0;
                this.showHud = false;
            }
            this.resetBounceFlags();
            this.queuedKey1 = -1;
            this.queuedKey2 = -1;
            this.flushInput();
        }
    }

    public void autoServe(final int frames) {
        if (this.ballZ > 237 || (this.velocityY <= 0 && this.ballZ > 197)) {
            this.beginRally(frames);
            this.skipWallCheckFlag = false;
            int offset = Math.abs(this.random.nextInt()) % 132 + 10;
            if (this.screenState == 610) {
                this.screenState = 620;
                offset = 76;
            }
            this.launchTo(-76 + offset + 0, -137 + this.chooseDepth(0, 0));
            this.phase = 12;
            this.rallyStep = 0;
            this.flushInput();
        }
    }

    public void tryPlayerHit(final int frames) {
        if (this.ballZ < -46 && this.ballZ > -500 && (this.ballZ < -217 || this.velocityY < 180 || (this.ballHeight >= 96 && this.ballZ <= -137))) {
            this.beginRally(frames);
            this.skipWallCheckFlag = true;
            int level = -1;
            switch (this.gameMode) {
                case 1000: {
                    level = 2;
                    break;
                }
                case 1100: {
                    level = 3;
                    break;
                }
                case 1800: {
                    level = 4;
                    break;
                }
                default: {
                    break;
                }
            }
            this.planOpponentShot(level);
            if (this.shadowLine[0] != -32767) {
                this.launchTo(-76 + this.shadowLine[0], 137 - this.shadowLine[1]);
                if (this.gameMode >= 900 && this.gameMode <= 1800) {
                    if (this.nearNet) {
                        this.onSoundTick(159, false);
                    }
                    else if (this.fastBall) {
                        this.onSoundTick(163, false);
                    }
                    else if (this.pendingMessage == null) {
                        this.onSoundTick(156, false);
                    }
                }
                this.phase = 2;
                this.rallyStep = 0;
            }
            else {
                this.phase = 21;
            }
        }
        this.flushInput();
    }

    public void continueSet() {
        if (this.gameMode >= 900) {
            if (this.phase == 31 && this.fadeState == 0) {
                this.fadeState = 1;
            }
            if (this.gameMode < 1800) {
                this.opponentGain = this.difficultyGain;
                this.flags[5] = true;
                this.loadScreen(900);
            }
            else {
                this.endRally(true, this.difficulty);
            }
        }
        else {
            this.resetGame();
        }
    }

    public void finishSet() {
        if (this.gameMode >= 900) {
            if (this.gameMode < 1800) {
                this.playerGain = this.difficultyGain;
                this.opponentGain = 0;
                this.flags[5] = true;
                this.loadScreen(900);
                this.anchorX = -20;
                this.swingOffset = 0;
            }
            else {
                this.endRally(true, this.difficulty);
            }
        }
        else {
            this.resetGame();
        }
    }

    public void updateDifficulty() {
        if (this.gameMode < 1800 && this.gameMode >= 900) {
            if (this.windDirection == 0) {
                this.windDirection = (short)((Math.abs(this.random.nextInt()) % 2 != 0) ? -1 : 1);
            }
            else if (this.windDirection < 0) {
                --this.windDirection;
                if (this.windDirection < -5) {
                    this.windDirection = 1;
                }
            }
            else {
                ++this.windDirection;
                if (this.windDirection > 5) {
                    this.windDirection = -1;
                }
            }
        }
    }

    public void setupOpponent(final int level, final int side) {
        final int base = level * 5;
        this.startVelocityZ = PingPongCanvas.levelParams[base + 0];
        this.startVelocityY = PingPongCanvas.levelParams[base + 1];
        this.startHeight = PingPongCanvas.levelParams[base + 2];
        this.showHud = false;
        if (side == 0) {
            this.startVelocityX = 500;
            this.serveX = 6;
            this.serveY = -147;
            this.phase = 1;
            this.rallyState = 1;
            this.serveStep = 61;
        }
        else {
            this.startVelocityZ = -this.startVelocityZ;
            this.startVelocityX = 500;
            this.serveX = 6;
            this.serveY = 147;
            this.phase = 11;
            this.rallyState = 2;
            this.serveStep = 56;
        }
        this.velocityX = 2 * this.startVelocityX;
        this.velocityZ = 2 * this.startVelocityZ;
        this.velocityY = 2 * this.startVelocityY;
        this.serveX2 = this.serveX;
        this.serveZ = this.serveY;
        this.tick = 0;
        this.serveCountdown = -2;
    }

    public void startRound(final int side) {
        this.serveFlag = true;
        this.lastBallX = -32767;
        this.lastBallZ = -32767;
        this.skipWallCheckFlag = false;
        int level = 0;
        switch (this.gameMode) {
            case 1100: {
                level = 1;
                break;
            }
            case 1800: {
                level = 1;
                break;
            }
            default: {
                break;
            }
        }
        this.setupOpponent(level, side);
        if (side >= 0) {
            this.tick = 0;
            this.pendingSound = 0;
            this.bounceCount = 0;
            this.prevBallX = -32767;
            this.prevBallZ = -32767;
            this.lastScreenX = -32767;
            this.lastScreenY = -32767;
            this.lastArea = -32767;
            this.lastSide = 0;
            this.lastHitResult = 0;
            this.syncPhysics();
            this.targetPower = 2000;
        }
        this.flushInput();
    }

    public void syncPhysics() {
        this.ballXFine = this.ballX * 50;
        this.ballZFine = this.ballZ * 50;
        this.ballHeightFine = this.ballHeight * 50;
        this.extraX = 0;
        this.extraZ = 0;
        this.extraY = 0;
        this.frameCounter = 0;
        this.rallyStep = 0;
    }

    private void planOpponentShot(int level) {
        final int targetX = Math.abs(this.random.nextInt()) % 152;
        int distance = Math.abs(this.lastBallX - this.ballX);
        int smash = 0;
        if (level < 0) {
            this.shadowLine[0] = targetX;
            this.shadowLine[1] = this.chooseDepth(0, 0);
            if (this.screenState == 620) {
                this.screenState = 630;
                this.shadowLine[0] = 76;
            }
            return;
        }
        --level;
        if (this.lastBallX == -32767) {
            distance = 0;
        }
        this.lastBallX = this.ballX;
        this.lastBallZ = this.ballZ;
        int spread = 0;
        int power;
        final int row = 24 * level;
        if (this.nearNet) {
            if (Math.abs(this.random.nextInt()) % 10 >= PingPongCanvas.aiParams[row + 0]) {
                power = this.maxPower * 15 / 10;
                smash = 1;
            }
            else {
                power = this.maxPower * PingPongCanvas.aiParams[row + 1] / 10;
            }
        }
        else if (this.serveStage != 0) {
            power = this.targetPower + PingPongCanvas.aiParams[row + 6];
            if (power > this.maxPower) {
                power = this.maxPower;
            }
        }
        else if (this.fastBall) {
            power = this.maxPower * PingPongCanvas.aiParams[row + 5] / 10;
            if (distance >= PingPongCanvas.aiParams[row + 16]) {
                this.shadowLine[0] = -32767;
                return;
            }
            if (distance >= PingPongCanvas.aiParams[row + 17]) {
                power = 0;
                spread = Math.abs(this.random.nextInt()) % 30 + 30;
            }
            else if (distance >= PingPongCanvas.aiParams[row + 18]) {
                power = 0;
            }
            else if (distance >= PingPongCanvas.aiParams[row + 19]) {
                spread = Math.abs(this.random.nextInt()) % 30 + 30;
                power = this.maxPower * PingPongCanvas.aiParams[row + 23] / 10;
            }
            else if (distance >= PingPongCanvas.aiParams[row + 20]) {
                spread = Math.abs(this.random.nextInt()) % 30 + 30;
            }
        }
        else if (this.targetPower <= this.maxPower * PingPongCanvas.aiParams[row + 14] / 10) {
            if (PingPongCanvas.aiParams[row + 3] >= 20) {
                power = this.targetPower + PingPongCanvas.aiParams[row + 3];
                if (power > this.maxPower) {
                    power = this.maxPower;
                }
                if (distance >= PingPongCanvas.aiParams[row + 8]) {
                    this.shadowLine[0] = -32767;
                    return;
                }
                if (distance >= PingPongCanvas.aiParams[row + 9]) {
                    power = 0;
                    spread = Math.abs(this.random.nextInt()) % 15 + 15;
                }
                else if (distance >= PingPongCanvas.aiParams[row + 10]) {
                    power = 0;
                }
                else if (distance >= PingPongCanvas.aiParams[row + 11]) {
                    power = this.maxPower * PingPongCanvas.aiParams[row + 15] / 10;
                    spread = Math.abs(this.random.nextInt()) % 15 + 15;
                }
                else if (distance >= PingPongCanvas.aiParams[row + 12]) {
                    spread = Math.abs(this.random.nextInt()) % 15 + 15;
                }
            }
            else {
                power = this.maxPower * PingPongCanvas.aiParams[row + 3] / 10;
            }
        }
        else {
            power = this.targetPower + PingPongCanvas.aiParams[row + 4];
            if (power > this.maxPower) {
                power = this.maxPower;
            }
            if (distance >= PingPongCanvas.aiParams[row + 8]) {
                this.shadowLine[0] = -32767;
                return;
            }
            if (distance >= PingPongCanvas.aiParams[row + 9]) {
                power = 0;
                spread = Math.abs(this.random.nextInt()) % 15 + 15;
            }
            else if (distance >= PingPongCanvas.aiParams[row + 10]) {
                power = 0;
            }
            else if (distance >= PingPongCanvas.aiParams[row + 11]) {
                power = this.maxPower * PingPongCanvas.aiParams[row + 15] / 10;
                spread = Math.abs(this.random.nextInt()) % 15 + 15;
            }
            else if (distance >= PingPongCanvas.aiParams[row + 12]) {
                spread = Math.abs(this.random.nextInt()) % 15 + 15;
            }
        }
        if (power <= -100) {
            this.shadowLine[0] = targetX;
            this.shadowLine[1] = this.chooseDepth(0, 0);
        }
        else {
            this.shadowLine[0] = targetX + ((targetX >= 76) ? spread : -spread);
            this.shadowLine[1] = this.chooseDepth(2, power);
            if (smash != 0) {
                this.fastBall = true;
                this.effectState = 1;
            }
        }
    }

    public void paint(final Graphics graphics) {
        graphics.drawImage(this.backBuffer, 0, 0, 20);
        if (this.screenState == 500) {
            graphics.translate(this.marginX, this.marginY);
            final int left = this.screenX - this.transitionStep;
            final int top = this.screenY - this.transitionStep;
            final int right = left + this.transitionStep * 2;
            final int bottom = top + this.transitionStep * 2;
            int screenHeight = this.screenHeight;
            graphics.setColor(0, 0, 0);
            if (top > 0) {
                graphics.fillRect(-this.marginX, -this.marginY, this.screenWidth, top + this.marginY);
            }
            if (bottom < this.screenHeight) {
                graphics.fillRect(-this.marginX, bottom, this.screenWidth, this.screenHeight - bottom);
                screenHeight = bottom;
            }
            if (left + this.marginX > 0) {
                graphics.fillRect(-this.marginX, top, left + this.marginX, screenHeight - top);
            }
            if (right < this.screenWidth) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(right, top, this.screenWidth - right, screenHeight - top);
            }
            graphics.drawImage(this.curveTopLeft, left, top, 0x10 | 4);
            graphics.drawImage(this.curveTopRight, right, top, 0x10 | 8);
            graphics.drawImage(this.curveBottomLeft, left, bottom, 0x20 | 4);
            graphics.drawImage(this.curveBottomRight, right, bottom, 0x20 | 8);
            graphics.translate(-this.marginX, -this.marginY);
        }
    }

    public void updateFrame() {
        if (this.isShown() && !this.flags[20]) {
            this.drawing = true;
            this.processCommands();
            if (this.menuScreen != 0) {
                this.updateAll();
                this.dispatchState();
                if (!this.skipWallCheck || this.menuScreen != 0) {
                    this.drawHud();
                }
            }
            else {
                switch (this.gameMode) {
                    case 101: {
                        this.startAttract();
                    }
                    case 100: {
                        ++this.idleCounter;
                        this.updateIntro();
                        break;
                    }
                    case 102:
                    case 103: {
                        this.loadScreenWithDelay((this.gameMode == 102) ? 137 : 115, 0);
                        this.dispatchState();
                        break;
                    }
                    case 1000:
                    case 1100:
                    case 1800: {
                        this.updateShadow();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.updateAll();
            }
            this.drawing = false;
        }
    }

    public void processCommands() {
        if (this.flags[3]) {
            this.flags[3] = false;
            if (this.commandState == 4) {
                this.pauseGame();
            }
        }
        if (this.flags[2]) {
            this.flags[2] = false;
            this.startAttract();
        }
    }

    public void pauseGame() {
        this.flushInput();
        this.flags[23] = true;
        this.flags[5] = true;
        this.savedScreen = this.menuScreen;
        this.loadScreenWithDelay(110, 0);
        this.menuCursor = 2;
        this.ballSize = 0;
        this.hintTimer = 0;
    }

    public void dispatchState() {
        if (this.menuScreen < 0) {
            this.loadScreen(0);
        }
        else if (this.menuScreen >= 10000) {
            this.handleSystemCode();
        }
        else if (this.menuScreen >= 900) {
            this.updateSetEnd();
        }
        else if (this.menuScreen > 0) {
            this.drawMenu(-1);
            this.flags[4] = false;
            this.handleAction();
        }
    }

    public void endRally(final boolean finished, final byte tier) {
        if (this.playerGain == 0) {
            this.playerGain = -1;
        }
        this.skipWallCheck = false;
        this.flags[5] = true;
        this.showHud = false;
        this.gameMode = 101;
        this.tierIndex = tier;
        this.clearWaitState();
        if (!finished) {
            this.loadScreenWithDelay(134, 111);
            return;
        }
        int message = 115;
        int screen = 134;
        if (tier != 5) {
            if (this.aiScore == 0) {
                this.score *= 5L;
            }
            else if (this.playerScore >= this.aiScore * 3) {
                this.score *= 3L;
            }
            else if (this.playerScore >= this.aiScore * 2) {
                this.score *= 2L;
            }
        }
        if (this.score > 999999999L) {
            this.score = 999999999L;
        }
        this.lastScore = this.score;
        this.gameMode = 103;
        int best = (this.score > this.scores[this.tierIndex + 1]) ? 1 : 0;
        if (this.difficulty != 5 && this.playerScore < this.aiScore) {
            best = 0;
        }
        if (best > 0) {
            this.recordedTier = this.tierIndex;
            this.recordedScore = this.score;
            this.recordBest();
            message = 0;
            if (this.recordedTier == 1 || this.recordedTier == 3 || this.recordedTier == 5) {
                this.gameMode = 102;
            }
        }
        switch (tier * 10 + best) {
            case 50: {
                screen = 127;
                break;
            }
            case 51: {
                screen = 128;
                break;
            }
            default: {
                if (this.playerScore > this.aiScore) {
                    if (this.aiScore == 0) {
                        message = 129;
                    }
                    else if (this.playerScore >= this.aiScore * 3) {
                        message = 130;
                    }
                    else if (this.playerScore >= this.aiScore * 2) {
                        message = 131;
                    }
                    screen = 126;
                }
                break;
            }
        }
        this.updateCommands();
        this.loadScreenWithDelay(screen, message);
    }

    public int recordBest() {
        int best = (this.score > this.scores[this.tierIndex + 1]) ? 1 : 0;
        if (this.difficulty != 5 && this.playerScore < this.aiScore) {
            best = 0;
        }
        if (best <= 0) {
            return -1;
        }
        this.scores[this.tierIndex + 1] = this.score;
        return this.saveScores();
    }

    public void handleSystemCode() {
        if (this.pendingCommand != 0) {
            switch (this.pendingCommand) {
                case -101: {
                    this.pendingCommand = 0;
                    break;
                }
                case -100: {
                    this.loadScreen(133);
                    this.pendingCommand = -101;
                    break;
                }
                case -3: {
                    this.flags[17] = true;
                    this.skipWallCheck = true;
                    this.fastBall = false;
                    this.ace = false;
                    this.serveReady = false;
                    this.nearNet = false;
                    this.sideIndex = 0;
                    if (this.gameMode < 1800 && this.gameMode >= 900 && this.windDirection < 0) {
                        this.sideIndex = 1;
                    }
                    this.loadScreenWithDelay(0, 0);
                    switch (this.sideIndex) {
                        case 0: {
                            this.startRound(0);
                            this.loadScreen(142);
                            break;
                        }
                        case 1: {
                            this.startRound(1);
                            this.loadScreen(141);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    PingPongCanvas.bonusPoints = 10;
                    this.hintTimer = 0;
                    this.stateTimer = 0L;
                    this.flushInput();
                    this.resetBounceFlags();
                    this.lastPressedIndex = -1;
                    this.flashCounter = 10;
                    this.swingOffset = 0;
                    this.anchorX = -20;
                    this.serveFlag = true;
                    this.tick = 5;
                    break;
                }
                case -2: {
                    this.rallyState = -1;
                    if (this.serveDelay > 0) {
                        --this.serveDelay;
                    }
                    else {
                        this.loadScreenWithDelay(this.menuScreen, -3);
                        this.bonusClaimed = false;
                        if (this.hardMode) {
                            this.loadScreen(144);
                            this.bonusClaimed = true;
                        }
                        else if (this.gameMode == 1800) {
                            this.loadScreen(140);
                        }
                        else if (this.gameMode == 1100) {
                            this.loadScreen(139);
                        }
                        else if (this.gameMode == 1000) {
                            this.loadScreen(139);
                        }
                    }
                    this.ballSize = 0;
                    break;
                }
                case -1: {
                    this.startAttract();
                    break;
                }
                default: {
                    this.loadScreenWithDelay(this.pendingCommand, 0);
                    break;
                }
            }
        }
        else {
            this.loadScreen(0);
        }
        this.stateTimer = 0L;
    }

    public void startAttract() {
        this.pendingMessage = null;
        this.showHud = false;
        this.connectState = 0;
        this.playerGain = 0;
        this.flags[3] = false;
        this.flags[2] = false;
        this.flags[1] = false;
        this.skipWallCheck = false;
        this.startVelocityX = 400;
        this.startVelocityZ = 1000;
        this.startVelocityY = -100;
        this.serveX = -84;
        this.serveY = -147;
        this.startHeight = 88;
        this.pendingMessage = null;
        this.resetGame();
        this.screenState = 0;
        this.hintTimer = 250;
        this.maxPower = 1800;
        this.loadScreenWithDelay(0, 0);
        this.gameMode = 100;
        this.stateTimer = 999999L;
        this.rallyState = 0;
        this.flags[6] = false;
        this.flags[5] = false;
        this.flags[23] = true;
        this.removeCommand(PingPongCanvas.selectCommand);
    }

    public void startPractice() {
        this.loadScreenWithDelay(101, 0);
        this.pendingMode = 1000;
        this.gameMode = 1000;
        this.showHud = false;
        this.loopActive = 0;
        this.stateTimer = 0L;
    }

    public void endSession() {
        this.flags[5] = false;
        this.loadScreenWithDelay(10000, -3);
    }

    public void drawOverlay() {
        if (this.skipWallCheck && this.flashCounter != 0) {
            if (this.flashCounter < 10) {
                this.backGraphics.setColor(255, 255, 255);
                this.backGraphics.translate(this.marginX, this.marginY);
                this.backGraphics.drawImage(this.patchImage, this.aimX - 3, 20, 20);
                this.backGraphics.translate(-this.marginX, -this.marginY);
                if (--this.flashCounter <= 0) {
                    this.flashCounter = 10;
                }
            }
            else {
                this.backGraphics.setColor(255, 255, 255);
                this.backGraphics.translate(this.marginX, this.marginY);
                this.backGraphics.drawImage(this.patchImage, this.anchorX + this.swingOffset - 2, 20, 20);
                this.backGraphics.translate(-this.marginX, -this.marginY);
            }
        }
        if (this.ballSize != 0) {
            if (this.ballX <= 105 || this.ballX >= 155 || this.ballHeight >= 78) {
                this.backGraphics.setColor(255, 255, 0);
                this.backGraphics.translate(this.marginX, this.marginY);
                this.backGraphics.fillArc(this.shadowDrawX, this.shadowDrawY, 1 * this.ballSize + 1, 1 * this.ballSize + 1, 0, 360);
                this.backGraphics.translate(-this.marginX, -this.marginY);
            }
            if (this.area == 100 && this.screenState >= 500) {
                int column = this.shadowDrawX - 18 >> 3;
                int rowIndex = this.shadowDrawY - 24 >> 3;
                final int cellX = (column << 3) + 18;
                final int cellY = (rowIndex << 3) + 24;
                final int spansX = (Math.abs(this.shadowDrawX + 7 - cellX) >= 8) ? 1 : 0;
                final int spansY = (Math.abs(this.shadowDrawY + 7 - cellY) >= 8) ? 1 : 0;
                final int cell = column + rowIndex * 8;
                if (column >= 0 && column < 8) {
                    if (rowIndex >= 0 && rowIndex < 3 && PingPongCanvas.tileFlags[cell] != 0) {}
                    ++rowIndex;
                    if (spansY != 0 && rowIndex >= 0 && rowIndex < 3 && PingPongCanvas.tileFlags[cell + 8] != 0) {}
                    --rowIndex;
                }
                ++column;
                if (spansX != 0 && column >= 0 && column < 8) {
                    if (rowIndex >= 0 && rowIndex < 3 && PingPongCanvas.tileFlags[cell + 1] != 0) {}
                    ++rowIndex;
                    if (spansY != 0 && rowIndex >= 0 && rowIndex < 3 && PingPongCanvas.tileFlags[cell + 9] != 0) {}
                }
            }
            this.ballSize = 0;
        }
        if (this.skipWallCheck) {
            if (this.flags[17] && this.gameMode != 1800) {
                if (this.sideIndex >= 0) {
                    final int markerX = 8 * (3 - this.sideIndex * 3);
                    int markerY = 18;
                    if (this.gameMode != 1100) {
                        ++markerY;
                    }
                    this.backGraphics.setColor(255, 0, 0);
                    this.backGraphics.fillRect(markerX, markerY, 16, 2);
                }
                final int x = 0;
                final int y = 0;
                this.backGraphics.setColor(255, 255, 255);
                this.backGraphics.drawString(new StringBuffer().append("").append(this.playerScore % 100 / 10).toString(), 0 + x, y, 20);
                this.backGraphics.drawString(new StringBuffer().append("").append(this.playerScore % 10).toString(), 8 + x, y, 20);
                this.backGraphics.drawString("-", 16 + x, y, 20);
                this.backGraphics.drawString(new StringBuffer().append("").append(this.aiScore % 100 / 10).toString(), 24 + x, y, 20);
                this.backGraphics.drawString(new StringBuffer().append("").append(this.aiScore % 10).toString(), 32 + x, y, 20);
            }
            long value = this.score;
            int digitX = this.screenWidth - 8;
            while (!this.stopRequested) {
                this.backGraphics.drawString(new StringBuffer().append("").append(value % 10L).toString(), digitX, 0, 20);
                digitX -= 8;
                value /= 10L;
                if (value == 0L) {
                    break;
                }
            }
            if (!this.menuActive) {
                int swingLevel = Math.abs(this.swingOffset) / 5;
                if (this.showHud || swingLevel != 0) {
                    int boxX = 110;
                    final int boxY = this.screenHeight - 36;
                    if (swingLevel > 4) {
                        swingLevel = 4;
                    }
                    int k;
                    for (k = 0; k < swingLevel; ++k) {
                        this.backGraphics.setColor(0, 0, 255);
                        this.backGraphics.fillRect(boxX, boxY, 5, 5);
                        boxX += 6;
                    }
                    for (; k < 4; ++k) {
                        this.backGraphics.setColor(0, 0, 255);
                        this.backGraphics.drawRect(boxX, boxY, 5, 5);
                        boxX += 6;
                    }
                }
                if (this.showHud) {
                    int boxX = 110;
                    final int boxY = this.screenHeight - 27;
                    final byte filled = this.keyHeld ? this.pressedGroup : this.keyHeldTicks;
                    int k;
                    for (k = 0; k < filled; ++k) {
                        this.backGraphics.setColor(255, 0, 0);
                        this.backGraphics.fillRect(boxX, boxY, 5, 5);
                        boxX += 6;
                    }
                    for (; k < 4; ++k) {
                        this.backGraphics.setColor(255, 0, 0);
                        this.backGraphics.drawRect(boxX, boxY, 5, 5);
                        boxX += 6;
                    }
                }
            }
        }
    }

    public void drawHud() {
        if (this.flags[18]) {
            this.backGraphics.drawImage(this.downButton, this.screenWidth - 2, this.menuBottomY - 5 - 4, 24);
            this.flags[18] = false;
        }
        if (this.flags[19]) {
            this.backGraphics.drawImage(this.upButton, this.screenWidth - 2, this.menuBottomY - 5 - 5 - 4, 24);
            this.flags[19] = false;
        }
        if (this.highlightY >= 0) {
            this.backGraphics.setColor(255, 51, 51);
            this.backGraphics.fillArc(0, this.highlightY, 5, 5, 0, 360);
            this.highlightY = -1;
        }
        if (this.screenState == 500) {
            this.computeScreenOffset();
        }
        if (this.flags[6]) {
            this.flags[6] = false;
            final byte[] bounce = {6, 3, 1, 0, 1, 3};
            final byte[] phaseOffsets = {4, 1, 3, 0, 2};
            int spacing = this.transitionStep * 2;
            if (spacing > 15) {
                spacing = 15;
            }
            int x = 60 - spacing * 2 - 3;
            for (int j = 0; j < 5; ++j) {
                this.backGraphics.setColor(255, 0, 0);
                this.backGraphics.translate(this.marginX, this.marginY);
                this.backGraphics.fillArc(x, 66 + bounce[(int)(Math.abs(this.stateTimer + phaseOffsets[j]) % 6L)], 5, 5, 0, 360);
                this.backGraphics.translate(-this.marginX, -this.marginY);
                x += spacing;
            }
        }
        if (this.flags[14]) {
            this.flags[14] = false;
            int position = this.transitionStep++ % 34;
            if (position < 17) {
                for (int k = 0; k < 6; ++k) {
                    if (position + k >= 6 && position + k <= 16) {
                        this.backGraphics.setColor(250, 0, 0);
                        this.backGraphics.translate(this.marginX, this.marginY);
                        this.backGraphics.fillArc((5 - k) * 8 + 26, 47, 5, 5, 0, 360);
                        this.backGraphics.translate(-this.marginX, -this.marginY);
                    }
                }
            }
            else {
                position -= 17;
                for (int k = 5; k >= 0; --k) {
                    if (position + k >= 6 && position + k <= 16) {
                        this.backGraphics.setColor(0);
                        this.backGraphics.translate(this.marginX, this.marginY);
                        this.backGraphics.fillArc(k * 8 + 26, 47, 5, 5, 0, 360);
                        this.backGraphics.translate(-this.marginX, -this.marginY);
                    }
                }
            }
        }
    }

    public void updateAll() {
        this.processRedraw();
        if (this.isShown() && !this.flags[20]) {
            this.drawBackground();
        }
        if (this.isShown() && !this.flags[20]) {
            if (this.flags[22]) {
                this.clearScreen();
            }
            else {
                if (this.blinkTimer != 0) {
                    if (this.blinkTimer > 0) {
                        this.backGraphics.setColor(128, 128, 128);
                        this.backGraphics.drawLine(60, 76, 116, 76);
                        this.backGraphics.setColor(255, 255, 255);
                        if ((this.blinkTimer-- & 1) == 0) {
                            this.backGraphics.drawLine(60, 75, 116, 75);
                        }
                        else {
                            this.backGraphics.drawLine(60, 77, 116, 77);
                        }
                    }
                    else {
                        this.blinkTimer = 0;
                    }
                }
                this.drawOverlay();
                if (!this.skipWallCheck) {
                    this.drawHud();
                }
            }
            this.flags[26] = false;
        }
        this.flushSound(false);
        this.flushSound(false);
        this.updateCounter();
        this.updateVibration();
        this.updateCommands();
        this.lastUpdateMillis = System.currentTimeMillis();
        this.stateTimer += 1L;
        if (this.rallyStep > 0) {
            ++this.rallyStep;
        }
    }

    public void drawBackground() {
        if (!this.flags[24]) {
            if (this.menuScreen != 153) {
                this.nextAction = (short)(this.defaultScreen + 9);
                this.handleAction();
            }
        }
        else if (this.screenState >= 500) {
            this.backGraphics.setColor(0);
            this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (this.ace) {
                this.backGraphics.drawImage(this.images[2], this.screenWidth / 2, this.screenHeight / 2, 3);
            }
            else {
                this.backGraphics.drawImage(this.images[1], this.screenWidth / 2, this.screenHeight / 2, 3);
            }
        }
    }

    public void refreshIfShown() {
        if (this.isShown()) {
            this.drawOverlay();
        }
    }

    public void clearScreen() {
        this.flags[14] = false;
        this.flags[6] = false;
        this.flags[19] = false;
        this.flags[18] = false;
        this.flags[22] = false;
        this.ballSize = 0;
        this.highlightY = -1;
        this.backGraphics.setColor(0, 0, 0);
        this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.font != null) {
            this.backGraphics.setFont(this.font);
        }
    }

    protected void showNotify() {
        if (this.started) {
            this.repaint();
            this.serviceRepaints();
            this.addCommand(PingPongCanvas.selectCommand);
            this.flags[12] = false;
            this.updatePending = true;
            if (!this.flags[24] && this.gameMode > 0) {
                this.nextAction = (short)(this.defaultScreen + 9);
                this.handleAction();
            }
            this.flags[26] = true;
            this.flags[20] = false;
            this.resumed = false;
            this.inputEnabled = true;
        }
    }

    protected void hideNotify() {
        this.flags[20] = true;
    }

    public void updateIntro() {
        final int step = 0;
        if (this.stateTimer >= 375L) {
            this.stateTimer = 0L;
            this.screenState = 300;
            this.startAttract();
            if (this.blinkPhase == 0) {
                this.blinkPhase = 1;
            }
            else {
                this.blinkPhase = 0;
            }
            this.clearScreen();
            this.stateTimer = 0L;
        }
        else if (this.stateTimer >= 240L) {
            this.stateTimer = 374L;
        }
        else if (this.stateTimer >= 235L) {
            this.screenState = 300;
        }
        else if (this.screenState == 95) {
            this.flags[6] = true;
            ++this.transitionStep;
        }
        else if (this.screenState == 90) {
            if (++this.transitionStep > 7) {
                this.flags[6] = true;
                this.transitionStep = 0;
                this.screenState = 95;
                this.onSoundTick(138, true);
            }
        }
        else if (this.screenState == 650) {
            this.transitionStep = 0;
            this.screenState = 90;
        }
        else if (this.screenState == 640) {
            this.screenState = 650;
        }
        else if (this.screenState == 630) {
            this.screenState = 640;
        }
        else if (this.stateTimer < 145L && this.screenState != 610 && this.screenState != 620) {
            if (this.stateTimer >= 135L) {
                this.screenState = 600;
            }
            else if (this.stateTimer >= 105L) {
                this.screenState = 500;
                this.transitionStep += 10;
                if (this.transitionStep >= 60) {
                    this.screenState = 600;
                }
            }
            else if (this.stateTimer >= 45L) {
                this.screenState = 500;
                this.transitionStep = 16;
            }
            else {
                this.screenState = 400;
            }
        }
        else if (this.screenState < 610) {
            this.screenState = 610;
        }
        if (this.screenState >= 200 && this.screenState < 500) {
            this.backGraphics.setColor(0, 0, 0);
            this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        if (this.screenState == 310) {
            this.drawMenu(step / 2 + 1);
            this.ballSize = 0;
            this.flags[4] = false;
        }
        if (this.screenState >= 400) {
            if (this.lineX1 >= 0) {}
            this.updateShadow();
        }
        else {
            this.ballSize = 0;
        }
        if (this.screenState < 500) {
            this.hitCount = 0;
        }
        if (this.screenState == 95) {
            if (this.flags[24]) {
                this.backGraphics.setColor(0);
                this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.backGraphics.drawImage(this.images[1], this.screenWidth / 2, this.screenHeight / 2, 3);
            }
            this.backGraphics.setColor(0, 0, 0);
            final Font titleFont = Font.getFont(32, 0, 0);
            this.backGraphics.setFont(titleFont);
            this.backGraphics.drawString("3D Slam Ping Pong", this.screenWidth / 2, 30, 33);
            this.backGraphics.setColor(255, 255, 255);
            this.backGraphics.drawString("3D Slam Ping Pong", this.screenWidth / 2 + 1, 29, 33);
            this.backGraphics.setFont(this.font);
        }
        else if (this.screenState == 90) {
            if (this.transitionStep == 0) {
                if (this.flags[24]) {
                    this.backGraphics.setColor(0);
                    this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.backGraphics.drawImage(this.images[1], this.screenWidth / 2, this.screenHeight / 2, 3);
                }
                this.updateShadow();
            }
            else {
                final byte[] radii = { 6, 8, 12, 20, 36, 68, 100 };
                final short[] r = { 255, 255, 255, 255, 255, 255, 166 };
                final short[] g = { 182, 188, 191, 194, 198, 200, 120 };
                final short[] b = { 0, 11, 23, 36, 45, 55, 0 };
                final byte radius = radii[this.transitionStep - 1];
                this.backGraphics.setColor(r[this.transitionStep - 1], g[this.transitionStep - 1], b[this.transitionStep - 1]);
                this.backGraphics.translate(this.marginX, this.marginY);
                this.backGraphics.fillArc(60 - radius, 20 - radius / 100, radius * 2, radius * 2, 0, 360);
                this.backGraphics.translate(-this.marginX, -this.marginY);
            }
        }
        else if (this.screenState == 500) {
            this.updateShadow();
            this.computeScreenOffset();
        }
        this.updateInput();
    }

    private void computeScreenOffset() {
        this.shadowLine[0] = this.shadowDrawX + 4 - this.transitionStep;
        this.shadowLine[1] = this.shadowDrawY + 4 - this.transitionStep;
        if (this.transitionStep == 16) {
            int x = this.shadowLine[0] + 16;
            int y = this.shadowLine[1] + 16;
            if (x < 0) {
                x = 0;
            }
            if (x > 120) {
                x = 120;
            }
            if (y < 0) {
                y = 0;
            }
            if (y > 128) {
                y = 128;
            }
            this.shadowLine[0] = x - 16;
            this.shadowLine[1] = y - 16;
        }
    }

    private void loadDataBlock(final int index) {
        final int entry = index - 220;
        try {
            if (this.resourceStream != null) {
                this.resourceStream.close();
            }
            this.resourceStream = this.getClass().getResourceAsStream("/hp.dat");
            final int tableLow = this.resourceStream.read() & 0xFF;
            final int tableSize = ((this.resourceStream.read() & 0xFF) << 8) + tableLow;
            new DataInputStream(this.resourceStream).skipBytes(entry * 2 - 2);
            final int offsetLow = this.resourceStream.read() & 0xFF;
            int value = ((this.resourceStream.read() & 0xFF) << 8) + offsetLow;
            new DataInputStream(this.resourceStream).skipBytes(tableSize + value - entry * 2 - 2);
            int pos = 0;
            this.scriptData[pos++] = 0;
            while (!this.stopRequested && value != 0) {
                value = this.resourceStream.read() & 0xFF;
                this.scriptData[pos++] = (byte)value;
            }
        }
        catch (Exception ex) {
        }
        finally {
            try {
                if (this.resourceStream != null) {
                    this.resourceStream.close();
                    this.resourceStream = null;
                }
            }
            catch (IOException ex) {}
        }
    }

    public void onSoundTick(final int id, final boolean loop) {
    }

    public void loadScreen(final int screen) {
        this.menuScreen = (short)screen;
        this.previousMenu = (short)screen;
        this.nextAction = 0;
        this.flags[10] = true;
        this.flags[13] = false;
        this.menuTimer = 0;
        this.flags[4] = false;
        int standalone = 1;
        if ((this.menuScreen < 900 && this.menuScreen >= 100) || this.menuScreen == 1) {
            int pos = 0;
            int scriptStart = 1;
            if (this.menuScreen >= 220) {
                this.loadDataBlock(this.menuScreen);
            }
            else if (this.menuScreen != 1) {
                int source = PingPongCanvas.scriptIndex[this.menuScreen - 100];
                if (PingPongCanvas.scriptData2[source] == 23) {
                    // overlay screen: keep the current menu so it can be restored
                    ++source;
                    standalone = 0;
                    if (this.savedBgR < 0) {
                        this.savedScreen = this.mainScreenId;
                        this.savedItems = this.menuItems;
                        this.savedCursor = this.menuCursor;
                        this.savedScrollTop = this.scrollTop;
                        this.savedBgR = this.bgR;
                        this.savedBgG = this.bgG;
                        this.savedBgB = this.bgB;
                        this.flags[27] = this.flags[21];
                    }
                    scriptStart = 2000;
                    pos = 2000;
                }
                else {
                    this.inputText = "";
                    this.scriptData[pos++] = 0;
                }
                while (!this.stopRequested && (this.scriptData[pos++] = PingPongCanvas.scriptData2[source++]) != 0) {}
            }
            if (standalone != 0) {
                this.savedBgR = -1;
                this.mainScreenId = this.menuScreen;
            }
            int i = scriptStart;
            this.flags[16] = false;
            this.bgB = 0;
            this.bgG = 0;
            this.bgR = 0;
            this.menuItems = 0;
            this.menuCursor = 1;
            this.scrollTop = 1;
            if (this.menuScreen == 1) {
                this.menuItems = 6;
                this.scriptPos = 1;
                return;
            }
            while (!this.stopRequested && this.scriptData[i] != 0) {
                switch (this.scriptData[i++]) {
                    case 1: {
                        int r = this.scriptData[i++] & 0xFF;
                        int g = this.scriptData[i++] & 0xFF;
                        int b = this.scriptData[i++] & 0xFF;
                        if (r == 1) {
                            r = 0;
                        }
                        if (g == 1) {
                            g = 0;
                        }
                        if (b == 1) {
                            b = 0;
                        }
                        this.bgR = (byte)r;
                        this.bgG = (byte)g;
                        this.bgB = (byte)b;
                        continue;
                    }
                    case 7: {
                        break;
                    }
                    case 8: {
                        if ((this.scriptData[i] & 0xFF) >= 32) {
                            ++i;
                        }
                        continue;
                    }
                    case 24: {
                        continue;
                    }
                    case 25: {
                        this.menuItems = (short)(this.scriptData[i++] & 0xFF);
                        if (this.menuItems != 255) {
                            if (this.menuItems > 6) {
                                this.menuItems = 6;
                            }
                            continue;
                        }
                        this.flags[13] = true;
                        this.menuItems = 8;
                        this.previousMenu = 0;
                        this.menuScreen = 0;
                        continue;
                    }
                    case 26: {
                        this.menuItems = 1;
                        this.gotoPos = this.gotoAnchor = (short)i;
                        continue;
                    }
                    case 31: {
                        for (; !this.stopRequested && (this.scriptData[i] & 0xFF) > 31; ++i) {}
                        break;
                    }
                    default: {
                        this.scriptPos = (short)scriptStart;
                        this.flushInput();
                        return;
                    }
                }
                if ((this.scriptData[i] & 0xFF) >= 128) {
                    ++i;
                }
            }
        }
        this.flushInput();
    }

    public void loadScreenWithDelay(final int screen, final int pendingCommand) {
        this.pendingCommand = (short)pendingCommand;
        this.pendingParam = (short)pendingCommand;
        this.loadScreen(screen);
    }

    public void updateInput() {
        this.popInput();
        this.flushInput();
        if (this.flags[1] && (this.gameMode == 100 || this.gameMode == 101)) {
            this.flags[1] = false;
            this.startPractice();
        }
    }

    public void handleAction() {
        this.stateTimer = 0L;
        switch (this.nextAction) {
            case 1: {
                this.sfxEnabled = true;
                this.enableSound();
                this.loadScreenWithDelay(147, 0);
                this.saveSettings();
                break;
            }
            case 2: {
                this.sfxEnabled = false;
                this.loadScreenWithDelay(148, 0);
                this.saveSettings();
                break;
            }
            case 3: {
                this.musicEnabled = true;
                this.fadeState = 1;
                this.loadScreenWithDelay(149, 0);
                this.saveSettings();
                break;
            }
            case 4: {
                this.musicEnabled = false;
                this.loadScreenWithDelay(150, 0);
                this.saveSettings();
                break;
            }
            case 7: {
                this.optionFlag = true;
                this.loadScreenWithDelay(153, 0);
                this.saveScores();
                break;
            }
            case 8: {
                this.optionFlag = false;
                this.loadScreenWithDelay(155, 0);
                this.saveScores();
                break;
            }
            case 101: {
                this.startMatch(1);
                break;
            }
            case 102: {
                this.startMatch(3);
                break;
            }
            case 103: {
                this.startMatch(2);
                break;
            }
            case 104: {
                this.startMatch(4);
                break;
            }
            case 105: {
                this.startMatch(5);
                break;
            }
            case 106: {
                this.startMatch(6);
                break;
            }
            case 118:
            case 119:
            case 176:
            case 251: {
                this.handleMenuCommand(this.nextAction);
                break;
            }
            case 121: {
                this.endRally(false, this.difficulty);
                break;
            }
            case 122: {
                this.refreshIfShown();
                this.flags[5] = false;
                if (this.rallyState != 0) {
                    this.menuScreen = 10000;
                    this.pendingCommand = -3;
                }
                else if (this.savedScreen != 127) {
                    this.menuScreen = this.savedScreen;
                }
                else {
                    this.menuScreen = 115;
                    this.repaint();
                    this.loadScreen(115);
                }
                this.flags[23] = true;
                this.menuActive = false;
                if (this.menuScreen == 145 || this.menuScreen == 146) {
                    if (this.sideIndex == 0) {
                        this.sideIndex = 1;
                    }
                    else {
                        this.sideIndex = 0;
                    }
                    switch (this.sideIndex) {
                        case 0: {
                            this.startRound(0);
                            this.loadScreen(142);
                            break;
                        }
                        case 1: {
                            this.startRound(1);
                            this.loadScreen(141);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                this.inputEnabled = true;
                break;
            }
            case 131: {
                this.playerGain = 0;
                this.loadScreenWithDelay(0, 0);
                this.startMatch(this.difficulty);
                break;
            }
            case 132: {
                this.playerGain = 0;
                this.loadScreenWithDelay(135, -1);
                break;
            }
            case 200: {
                if (this.connectState == 7 || this.connectState == 8) {
                    break;
                }
                this.connectState = 2;
                this.loadScreenWithDelay(101, 0);
                break;
            }
            case 202: {
                if (this.connectState > 0 && this.connectState < 1000 && this.connectState != 2) {
                    this.connectState = 2;
                }
                this.menuScreen = this.savedScreen;
                this.menuItems = this.savedItems;
                this.menuCursor = this.savedCursor;
                this.scrollTop = this.savedScrollTop;
                this.bgR = this.savedBgR;
                this.bgG = this.savedBgG;
                this.bgB = this.savedBgB;
                this.scriptPos = 1;
                this.nextAction = 0;
                this.savedBgR = -1;
                this.flags[11] = true;
                final short cursor = this.savedCursor;
                this.loadScreenWithDelay(this.menuScreen, 0);
                this.flags[10] = false;
                this.menuCursor = cursor;
                this.flags[23] = true;
                this.flags[21] = this.flags[27];
                this.lastCursor = -1;
                if (this.menuScreen == 1 && this.scriptData[1] >= 32) {
                    this.startAttract();
                }
                break;
            }
            case 249: {
                System.gc();
                this.loopActive = 0;
                this.midlet.exitGame();
                break;
            }
            case 250: {
                this.loadScreenWithDelay(101, 8);
                break;
            }
            case 252: {
                this.loadScreen(this.resumeScreen);
                this.inputEnabled = true;
                break;
            }
            default: {
                break;
            }
        }
        this.nextAction = 0;
    }

    public void startMatch(final int level) {
        this.rallyState = 1;
        this.difficulty = (byte)level;
        this.showHud = false;
        this.menuActive = false;
        this.swingOffset = 0;
        this.difficultyGain = 1;
        switch (level) {
            case 2: {
                this.difficultyGain = 2;
            }
            case 1: {
                this.setupMatch(1300, 1000);
                break;
            }
            case 4: {
                this.difficultyGain = 2;
            }
            case 3: {
                this.setupMatch(2000, 1100);
                break;
            }
            case 5: {
                this.setupMatch(1900, 1800);
                break;
            }
            case 6: {
                this.difficultyGain = 1;
                this.setupMatch(2000, 1100);
                this.hardMode = true;
                break;
            }
            default: {
                break;
            }
        }
    }

    public void setupMatch(final int maxPower, final int pendingMode) {
        this.skipWallCheck = false;
        this.sideIndex = -1;
        this.maxPower = maxPower;
        this.menuScreen = 0;
        this.pendingCommand = 0;
        this.pendingMode = pendingMode;
        this.gameMode = pendingMode;
        this.flags[17] = false;
        this.loopActive = 0;
        this.flags[23] = true;
        this.stateTimer = -2L;
        this.rallyStep = 0;
        this.hardMode = false;
        this.anchorX = 59;
        this.playerReady = false;
    }

    public void updateSetEnd() {
        if (this.playerGain == 0) {
            this.playerGain = -1;
        }
        final short screen = this.menuScreen;
        System.gc();
        switch (screen) {
            case 900: {
                this.menuTimer = 0;
                this.flags[17] = false;
                ++this.menuScreen;
            }
            case 901: {
                this.drawScore(0);
                if (++this.menuTimer > 5) {
                    ++this.menuScreen;
                    if (this.playerGain > 0) {
                        this.playerScore += this.playerGain;
                    }
                    this.aiScore += this.opponentGain;
                    this.menuTimer = 0;
                }
                break;
            }
            case 902: {
                this.drawScore(1);
                if (++this.menuTimer > 7) {
                    ++this.menuScreen;
                    this.flags[17] = true;
                }
                break;
            }
            case 903: {
                this.endSession();
                if (!this.bonusClaimed) {
                    final int limit = 20;
                    if (this.playerScore >= limit && this.aiScore == limit) {
                        this.loadScreen(144);
                        this.bonusClaimed = true;
                        this.updateDifficulty();
                    }
                    else {
                        this.updateDifficulty();
                        if ((this.playerScore == limit && this.aiScore < limit) || (this.playerScore < limit && this.aiScore == limit)) {
                            this.loadScreen(145);
                        }
                        else if (this.playerScore >= limit + 1) {
                            this.endRally(true, this.difficulty);
                        }
                        else if (this.aiScore >= limit + 1) {
                            this.endRally(true, this.difficulty);
                        }
                    }
                }
                else {
                    this.updateDifficulty();
                    if (Math.abs(this.playerScore - this.aiScore) >= 2) {
                        if (this.playerScore > this.aiScore) {
                            this.endRally(true, this.difficulty);
                        }
                        else {
                            this.endRally(true, this.difficulty);
                        }
                    }
                    else if (Math.abs(this.playerScore - this.aiScore) >= 1) {
                        this.loadScreen(146);
                    }
                }
                this.opponentGain = 0;
                this.playerGain = 0;
                break;
            }
            case 921: {
                this.resetGame();
                this.endSession();
                break;
            }
            default: {
                break;
            }
        }
        System.gc();
    }

    public void drawScore(final int finalTally) {
        this.showHud = false;
        final String padded = new StringBuffer().append("0").append(this.playerScore).toString();
        final String own = padded.substring(padded.length() - 2);
        String text;
        if (this.playerScore == this.aiScore && finalTally != 0) {
            text = new StringBuffer().append(own).append(" ALL!").toString();
        }
        else {
            final String paddedAi = new StringBuffer().append("0").append(this.aiScore).toString();
            final String other = paddedAi.substring(paddedAi.length() - 2);
            text = new StringBuffer().append("[YOU]").append(own).append("-").append(other).append("[AI]").toString();
        }
        final int top = this.drawLabelBar(1, 0, 0, 0);
        this.backGraphics.setColor(255, 255, 255);
        this.backGraphics.drawString(text, this.screenWidth / 2, top + 1, 17);
    }

    public void drawMenu(final int limit) {
        final int action = this.menuAction;
        this.menuAction = 0;
        if (this.menuItems == 0) {
            return;
        }
        if (this.menuScreen == 110 || this.menuScreen == 101 || this.menuScreen == 154) {
            this.menuActive = true;
        }
        int y;
        if (!this.flags[13]) {
            y = this.drawLabelBar(this.menuItems, this.bgR & 0xFF, this.bgG & 0xFF, this.bgB & 0xFF);
            this.screenState = 1000;
        }
        else {
            y = (this.screenHeight - this.fontHeight * 8) / 2;
            if (y < 0) {
                y = 0;
            }
            this.backGraphics.setFont(this.font);
            this.backGraphics.setColor(255, 255, 255);
        }
        int pos = this.scriptPos;
        int x = 0;
        int anchor = 0;
        this.menuLine = 1;
        int selectKind = -100;
        int selectTarget = 0;
        this.flags[9] = false;
        int more = 0;
        this.flags[7] = true;
        this.flags[8] = false;
        this.lastVisibleItem = 32760;
        if (this.flags[10]) {
            this.flags[21] = false;
            this.inputTitle = "Menu Box Title";
            if (this.menuScreen == 1) {
                this.inputText = "";
            }
        }
        if (this.scrollTop > this.menuCursor || this.menuCursor >= this.scrollTop + this.menuItems) {
            this.scrollTop = (short)(this.menuCursor - this.menuItems + 1);
        }
        this.flags[14] = this.menuScreen == 114;
        this.flags[15] = false;
        while (!this.stopRequested && this.scriptData[pos] != 0) {
            int code;
            switch (code = this.scriptData[pos++] & 0xFF) {
                case 7: {
                    int enable = 1;
                    if ((this.scriptData[pos] & 0xFF) == 128) {
                        enable = 0;
                    }
                    if ((this.scriptData[pos] & 0xFF) >= 128) {
                        ++pos;
                    }
                    if (this.flags[10]) {
                        this.scores[1] = (enable != 0) ? (System.currentTimeMillis() + 2419200000L) : 0L;
                        this.flags[25] = true;
                    }
                    break;
                }
                case 8: {
                    this.flags[21] = true;
                    if ((this.scriptData[pos] & 0xFF) >= 32) {
                        if (this.flags[4]) {
                            selectKind = 1;
                            selectTarget = this.scriptData[pos] & 0xFF;
                        }
                        ++pos;
                        break;
                    }
                    if ((this.scriptData[pos] & 0xFF) == 0) {
                        if (this.flags[4]) {
                            selectKind = -3;
                        }
                        break;
                    }
                    this.flags[15] = true;
                    break;
                }
                case 10: {
                    x = 6;
                    anchor = 20;
                }
                case 11: {
                    if (code == 11) {
                        x = this.screenWidth / 2;
                        anchor = 17;
                    }
                }
                case 12: {
                    if (code == 12) {
                        x = 120;
                        anchor = 24;
                    }
                    if (this.scrollTop <= this.menuLine && this.scrollTop + this.menuItems > this.menuLine) {
                        pos = this.expandText(pos);
                        this.drawTextLine(x, y, anchor);
                        y += this.fontHeight;
                    }
                    ++this.menuLine;
                    if (this.flags[13] && this.menuLine == 3) {
                        y = this.screenHeight - this.fontHeight * 6;
                    }
                    break;
                }
                case 13: {
                    x = 0;
                    anchor = 20;
                }
                case 14: {
                    if (code == 14) {
                        x = 56;
                        anchor = 17;
                    }
                }
                case 15: {
                    if (code == 15) {
                        x = 112;
                        anchor = 24;
                    }
                    if (this.scrollTop <= this.menuLine && this.scrollTop + this.menuItems > this.menuLine) {
                        pos = this.expandText(pos);
                        if (this.scriptData[pos] == 17) {
                            if (this.drawSelectable(this.menuLine, x, y, anchor)) {
                                selectKind = -2;
                                selectTarget = pos;
                            }
                        }
                        else {
                            this.drawTextLine(x, y, anchor);
                        }
                        y += this.fontHeight;
                    }
                    else if (this.flags[4]) {
                        if (this.flags[15]) {
                            this.flags[15] = false;
                            selectKind = -2;
                            selectTarget = pos;
                        }
                    }
                    else if (this.scrollTop - 1 == this.menuLine) {
                        this.lastVisibleItem = this.menuLine;
                    }
                    ++this.menuLine;
                    break;
                }
                case 25: {
                    ++pos;
                    break;
                }
                case 26: {
                    // scrolling ticker text, advanced one segment per timer cycle
                    if (this.flags[10]) {
                        this.flags[23] = true;
                    }
                    pos = this.gotoPos;
                    if ((this.scriptData[pos] & 0xFF) > 31) {
                        final int start = pos;
                        int backStep = 1;
                        int ch;
                        while (!this.stopRequested && (ch = this.scriptData[pos++] & 0xFF) > 31) {
                            if (ch == 47) {
                                backStep = 0;
                                break;
                            }
                        }
                        this.linkTarget = new String(this.scriptData, start, pos - start - 1);
                        this.drawTextLine(this.screenWidth / 2, y, 17);
                        if (this.menuScreen != 141 && this.menuScreen != 142 && this.popInput() != 0) {
                            this.menuTimer = 100;
                        }
                        if (++this.menuTimer >= 10) {
                            this.menuTimer = 0;
                            this.gotoPos = (short)(pos - backStep);
                            if (this.scriptData[this.gotoPos] == 24) {
                                this.gotoPos = this.gotoAnchor;
                            }
                            else if (this.scriptData[this.gotoPos] == 0) {
                                this.stateTimer = 0L;
                                this.menuScreen = 10000;
                            }
                        }
                        this.flags[10] = false;
                        return;
                    }
                    this.scriptPos = (short)pos;
                    if (this.scriptData[pos] == 0) {
                        this.stateTimer = 0L;
                        this.menuScreen = 10000;
                    }
                    break;
                }
                case 27: {
                    final int nextAction = this.scriptData[pos++] & 0xFF;
                    this.loadScreen(0);
                    this.nextAction = (short)nextAction;
                    return;
                }
                case 28: {
                    final int nextAction = this.scriptData[pos++] & 0xFF;
                    if (this.scrollTop <= this.menuLine && this.scrollTop + this.menuItems > this.menuLine) {
                        pos = this.expandText(pos);
                        if (this.drawSelectable(this.menuLine, -1, y, 20)) {
                            selectKind = -1;
                            selectTarget = nextAction;
                        }
                        y += this.fontHeight;
                    }
                    else if (this.flags[4]) {
                        if (this.flags[15]) {
                            this.flags[15] = false;
                            selectKind = -1;
                            selectTarget = nextAction;
                        }
                    }
                    else if (this.scrollTop - 1 == this.menuLine) {
                        this.lastVisibleItem = this.menuLine;
                    }
                    ++this.menuLine;
                    break;
                }
                case 29: {
                    final int target = this.scriptData[pos++] & 0xFF;
                    final int cursor = this.scriptData[pos++] & 0xFF;
                    this.loadScreen(target);
                    this.menuCursor = (short)cursor;
                    this.repeatDelay = 0;
                    return;
                }
                case 30: {
                    final int target = this.scriptData[pos++] & 0xFF;
                    final int kind = this.scriptData[pos++] & 0xFF;
                    if (this.scrollTop <= this.menuLine && this.scrollTop + this.menuItems > this.menuLine) {
                        pos = this.expandText(pos);
                        if (this.drawSelectable(this.menuLine, -1, y, 20)) {
                            selectKind = kind;
                            selectTarget = target;
                        }
                        y += this.fontHeight;
                    }
                    else if (this.flags[4]) {
                        if (this.flags[15]) {
                            this.flags[15] = false;
                            selectKind = kind;
                            selectTarget = target;
                        }
                    }
                    else if (this.scrollTop - 1 == this.menuLine) {
                        this.lastVisibleItem = this.menuLine;
                    }
                    ++this.menuLine;
                    break;
                }
                default: {
                    break;
                }
            }
            if (this.scrollTop + this.menuItems < this.menuLine) {
                more = 1;
            }
            if (!this.flags[4] && limit >= 0 && this.menuLine >= limit) {
                return;
            }
        }
        if (this.flags[13]) {
            return;
        }
        if (this.flags[10]) {
            this.flags[23] = true;
        }
        int selectedAction = action;
        if (this.flags[4]) {
            this.flags[4] = false;
            selectedAction = 8;
        }
        switch (selectedAction) {
            case 1: {
                if (this.flags[8]) {
                    if (this.lastVisibleItem < --this.menuCursor) {
                        this.menuCursor = this.lastVisibleItem;
                    }
                    break;
                }
                if (this.scrollTop > 1) {
                    --this.scrollTop;
                }
                if (this.menuCursor > 1) {
                    --this.menuCursor;
                    if (this.lastVisibleItem < this.menuCursor) {
                        this.menuCursor = this.lastVisibleItem;
                    }
                }
                break;
            }
            case 6: {
                if (this.flags[9]) {
                    ++this.menuCursor;
                    break;
                }
                if (more != 0) {
                    this.menuCursor = (short)(++this.scrollTop + this.menuItems - 1);
                }
                break;
            }
            case 8: {
                System.gc();
                if (selectKind != -100) {
                    if (selectKind == -3) {
                        this.loadScreenWithDelay(0, 0);
                        this.startAttract();
                        return;
                    }
                    if (selectKind == -2) {
                        if (selectTarget != -1) {
                            this.expandText(selectTarget + 1);
                            if (this.linkTarget.compareTo("") == 0) {
                                break;
                            }
                            if (this.linkTarget.compareTo("DEMO") == 0) {
                                this.loadScreen(0);
                                this.startAttract();
                                return;
                            }
                            if (this.linkTarget.compareTo("MENU") == 0) {
                                this.loadScreen(101);
                                this.showHud = false;
                                return;
                            }
                            if (this.linkTarget.compareTo("RETRY") == 0) {
                                this.loadScreenWithDelay(111, 0);
                                this.dispatchState();
                                return;
                            }
                            if (this.linkTarget.compareTo("HELP") == 0) {
                                this.loadScreen(221);
                                this.showHud = false;
                                this.menuCursor = 6;
                                return;
                            }
                            if (this.linkTarget.compareTo("MSG") == 0) {
                                this.loadScreen(101);
                                this.showHud = false;
                                this.menuCursor = 5;
                                return;
                            }
                            if (this.linkTarget.compareTo("WEB") == 0) {
                                this.loadScreen(101);
                                this.showHud = false;
                                this.menuCursor = 4;
                                return;
                            }
                            if (this.linkTarget.compareTo("WEB2") == 0) {
                                this.loadScreen(101);
                                this.showHud = false;
                                this.menuCursor = 3;
                                return;
                            }
                            if (this.linkTarget.substring(0, 4).compareTo("GAME") != 0) {
                                if (this.linkTarget.startsWith("*")) {
                                    this.linkTarget = this.linkTarget.substring(1);
                                    if (this.inputText == null) {
                                        this.loadScreen(117);
                                        return;
                                    }
                                    final byte[] bytes = this.inputText.getBytes();
                                    int length = bytes.length;
                                    // strip trailing blanks and double-byte spaces
                                    while (!this.stopRequested && length > 0) {
                                        boolean done = true;
                                        if ((bytes[length - 1] & 0xFF) <= 32) {
                                            --length;
                                            done = false;
                                        }
                                        if (length >= 2 && (bytes[length - 2] & 0xFF) <= 129 && (bytes[length - 1] & 0xFF) <= 64) {
                                            length -= 2;
                                            done = false;
                                        }
                                        if (done) {
                                            break;
                                        }
                                    }
                                    this.inputText = new String(bytes, 0, length);
                                    if (this.inputText.equals("")) {
                                        this.loadScreen(117);
                                        return;
                                    }
                                }
                                this.queryString = null;
                                if (this.inputText != null && this.inputText.compareTo("") != 0) {
                                    final byte[] bytes = this.inputText.getBytes();
                                    if (this.flags[0]) {
                                        String encoded = "";
                                        for (int j = 0; j < bytes.length; ++j) {
                                            final int ch = bytes[j] & 0xFF;
                                            if (ch > 47 && (ch < 58 || ch > 64) && ch < 123) {
                                                final byte[] single = { (byte)ch };
                                                encoded = new StringBuffer().append(encoded).append(new String(single)).toString();
                                            }
                                            else {
                                                encoded = new StringBuffer().append(encoded).append("%").append(Integer.toHexString(ch)).toString();
                                            }
                                        }
                                        this.queryString = new StringBuffer().append("TBox=").append(encoded).toString();
                                    }
                                    else {
                                        this.queryString = new StringBuffer().append("TBox=").append(new String(bytes)).toString();
                                    }
                                }
                                if (this.extraParams != null && this.extraParams.compareTo("") != 0) {
                                    if (this.queryString != null) {
                                        this.queryString = new StringBuffer().append(this.queryString).append("&").append(this.extraParams).toString();
                                    }
                                    else {
                                        this.queryString = this.extraParams;
                                    }
                                }
                                if (this.recordedTier != 0) {
                                    if (this.queryString != null) {
                                        this.queryString = new StringBuffer().append(this.queryString).append("&").toString();
                                    }
                                    this.queryString = new StringBuffer().append((this.queryString != null) ? this.queryString : "").append("G=").append(this.recordedTier).append("&S=").append(this.recordedScore).toString();
                                }
                                if (this.linkTarget.startsWith("http://")) {
                                    return;
                                }
                                if (this.linkTarget.startsWith("https://")) {
                                    return;
                                }
                                final int lastIndex = this.baseUrl.lastIndexOf(47);
                                this.baseUrl = this.baseUrl.substring(0, lastIndex);
                                while (!this.stopRequested && (this.linkTarget.startsWith("../") || this.linkTarget.startsWith("./"))) {
                                    while (!this.stopRequested && this.linkTarget.startsWith("./")) {
                                        this.linkTarget = this.linkTarget.substring(2);
                                    }
                                    while (!this.stopRequested && this.linkTarget.startsWith("../")) {
                                        final int parentIndex = this.baseUrl.lastIndexOf(47);
                                        this.baseUrl = this.baseUrl.substring(0, parentIndex);
                                        this.linkTarget = this.linkTarget.substring(3);
                                    }
                                }
                                this.baseUrl = new StringBuffer().append(this.baseUrl).append("/").append(this.linkTarget).toString();
                                return;
                            }
                            int gameScreen = 0;
                            switch (this.linkTarget.charAt(4)) {
                                case '1': {
                                    gameScreen = 120;
                                    break;
                                }
                                case '2': {
                                    gameScreen = 121;
                                    break;
                                }
                                case '3': {
                                    gameScreen = 122;
                                    break;
                                }
                                case '4': {
                                    gameScreen = 123;
                                    break;
                                }
                                case '5': {
                                    gameScreen = 124;
                                    break;
                                }
                                case '6': {
                                    gameScreen = 125;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            if (gameScreen > 0) {
                                this.loadScreen(gameScreen);
                                return;
                            }
                        }
                        else {
                            this.flags[12] = true;
                        }
                    }
                    else {
                        if (selectKind != -1) {
                            final short fromScreen = this.menuScreen;
                            this.loadScreen(selectTarget);
                            this.applySelection(selectKind, fromScreen);
                            this.repeatDelay = 0;
                            return;
                        }
                        this.loadScreen(0);
                        this.nextAction = (short)selectTarget;
                    }
                }
                this.lastKey = 0;
                this.gameAction = 0;
                break;
            }
            default: {
                break;
            }
        }
        if (this.menuItems != 1) {
            if (more != 0) {
                this.flags[18] = true;
            }
            if (this.scrollTop > 1) {
                this.flags[19] = true;
            }
        }
        this.flags[10] = false;
    }

    public void applySelection(final int value, final int fromScreen) {
        int cursor = value;
        switch (this.menuScreen) {
            case 101:
            case 154: {
                this.menuCursor = (short)cursor;
                return;
            }
            case 102: {
                this.menuCursor = this.sfxEnabled ? (short)1 : (short)2;
                return;
            }
            case 103: {
                if (fromScreen != 101 && fromScreen != 154) {
                    break;
                }
                cursor = this.difficulty;
                if (cursor == 3) {
                    cursor = 2;
                }
                else if (cursor == 2) {
                    cursor = 3;
                }
                if (cursor > 0 && cursor < 8) {
                    break;
                }
                cursor = 1;
                break;
            }
            case 110: {
                this.menuCursor = 2;
                return;
            }
            case 113: {
                this.menuCursor = (short)this.defaultScreen;
                return;
            }
            case 170: {
                this.menuCursor = this.musicEnabled ? (short)1 : (short)2;
                return;
            }
            case 171: {
                this.menuCursor = this.extraOption ? (short)1 : (short)2;
                return;
            }
            default: {
                break;
            }
        }
        this.menuCursor = (short)cursor;
    }

    // Expands '$' placeholders of a script line into linkTarget
    public int expandText(int pos) {
        int length = 0;
        long value = 0L;
        final byte[] out = new byte[100];
        int ch;
        while (!this.stopRequested && (ch = this.scriptData[pos++] & 0xFF) > 31) {
            if (ch == 36) {
                int token = this.scriptData[pos++] & 0xFF;
                final int marked = 62;
                final int unmarked = 32;
                switch (token) {
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 115: {
                        if (token == 115) {
                            token = 109;
                        }
                        value = this.scores[token - 103 + 2];
                    }
                    case 112: {
                        if (token == 112) {
                            value = this.scores[2] + this.scores[4] + this.scores[6];
                        }
                    }
                    case 49: {
                        if (token == 49) {
                            value = this.playerScore;
                        }
                    }
                    case 50: {
                        if (token == 50) {
                            value = this.aiScore;
                        }
                    }
                    case 51: {
                        if (token == 51) {
                            value = this.score;
                        }
                        break;
                    }
                    case 55: {
                        break;
                    }
                    case 97: {
                        out[length++] = this.sfxEnabled ? (byte)marked : (byte)unmarked;
                        continue;
                    }
                    case 98: {
                        out[length++] = this.sfxEnabled ? (byte)unmarked : (byte)marked;
                        continue;
                    }
                    case 99: {
                        out[length++] = this.musicEnabled ? (byte)marked : (byte)unmarked;
                        continue;
                    }
                    case 100: {
                        out[length++] = this.musicEnabled ? (byte)unmarked : (byte)marked;
                        continue;
                    }
                    case 101: {
                        out[length++] = this.extraOption ? (byte)marked : (byte)unmarked;
                        continue;
                    }
                    case 102: {
                        out[length++] = this.extraOption ? (byte)unmarked : (byte)marked;
                        continue;
                    }
                    case 109: {
                        final byte[] bytes = "Score: ".getBytes();
                        for (int j = 0; j < bytes.length; ++j) {
                            out[length++] = bytes[j];
                        }
                        continue;
                    }
                    case 111: {
                        out[length++] = (this.menuLine != this.defaultScreen) ? (byte)unmarked : (byte)marked;
                        continue;
                    }
                    default: {
                        out[length++] = (byte)token;
                        continue;
                    }
                }
                if (token == 55) {
                    value = this.scoreGain;
                }
                final byte[] digits = new StringBuffer().append("").append(value).toString().getBytes();
                for (int j = 0; j < digits.length; ++j) {
                    out[length++] = digits[j];
                }
                continue;
            }
            out[length++] = (byte)ch;
        }
        this.linkTarget = new String(out, 0, length);
        return pos - 1;
    }

    private int drawLabelBar(final int lines, final int r, final int g, final int b) {
        final int top = this.screenHeight / 2 - 4 - this.fontHeight * lines / 2 - 1;
        this.menuBottomY = top + this.fontHeight * lines + 4;
        this.backGraphics.setColor(r, g, b);
        this.backGraphics.fillRect(0, top - 1, this.screenWidth, this.fontHeight * lines + 4);
        this.backGraphics.setFont(this.font);
        this.backGraphics.setColor(255, 255, 255);
        this.backGraphics.drawRect(-1, top - 2, this.screenWidth + 2, this.fontHeight * lines + 5);
        return top;
    }

    public boolean selectOption(final int line) {
        boolean selected = false;
        if ((this.flags[7] && this.menuCursor < line) || this.menuCursor == line) {
            this.flags[7] = false;
            this.menuCursor = (short)line;
            selected = true;
            if (this.menuCursor != 0 && this.menuCursor == this.lastCursor && !this.flags[10]) {
                if (this.repeatDelay < 1) {
                    this.repeatDelay = 0;
                }
                else {
                    this.repeatDelay /= 2;
                }
            }
            else {
                this.repeatDelay = 15;
            }
            this.lastCursor = this.menuCursor;
        }
        else if (this.menuCursor < line) {
            this.flags[9] = true;
        }
        else {
            this.flags[8] = true;
            this.lastVisibleItem = (short)line;
        }
        return selected;
    }

    public void drawTextLine(final int x, final int y, final int anchor) {
        if (this.isShown() && !this.flags[20]) {
            this.backGraphics.drawString(this.linkTarget, x, y + 1, anchor);
        }
    }

    public boolean drawSelectable(final int line, int x, final int y, final int anchor) {
        final boolean selected = this.selectOption(line);
        if (selected) {
            final int color = this.backGraphics.getColor();
            this.highlightY = (short)(y + 8);
            this.backGraphics.setColor(255, 0, 0);
            if (x < 0) {
                x = this.repeatDelay;
            }
            if (this.menuScreen == 114) {
                this.drawTextLine(60, y, 17);
            }
            else {
                this.drawTextLine(x + 8, y, anchor);
            }
            this.backGraphics.setColor(color);
        }
        else {
            if (x < 0) {
                x = 15;
            }
            this.drawTextLine(x + 8, y, anchor);
        }
        if (this.flags[4]) {
            if (this.flags[15]) {
                this.flags[15] = false;
                return true;
            }
            return false;
        }
        return selected;
    }

    private void resetBounceFlags() {
        this.pressedGroup = 0;
        this.pressedGroupTicks = 0;
        this.keyHeldTicks = 0;
        this.keyHeldCode = 0;
        this.activeKey = 0;
        this.keyHeld = false;
    }

    private void readKeys() {
        int lane = 0;
        this.activeKey = 0;
        if (this.gameAction != 8 && this.lastKey != 8 && this.lastKey != 53 && this.lastKey != 50 && this.lastKey != 56) {
            if (this.lastKey != 52 && this.lastKey != 55) {
                if (this.lastKey == 54 || this.lastKey == 57) {
                    lane = 3;
                }
            }
            else {
                lane = 1;
            }
        }
        else {
            lane = 2;
        }
        if (!this.flags[0]) {
            if (this.lastKey == 42) {
                this.swingOffset -= 5;
                if (this.swingOffset < -20) {
                    this.swingOffset = -20;
                }
            }
            else if (this.lastKey == 35) {
                this.swingOffset += 5;
                if (this.swingOffset > 20) {
                    this.swingOffset = 20;
                }
            }
        }
        else if ((this.gameAction != 2 && this.lastKey != 49) || this.lastKey == 52) {
            if ((this.gameAction == 5 || this.lastKey == 51) && this.lastKey != 54) {
                this.swingOffset += 5;
                if (this.swingOffset > 20) {
                    this.swingOffset = 20;
                }
            }
        }
        else {
            this.swingOffset -= 5;
            if (this.swingOffset < -20) {
                this.swingOffset = -20;
            }
        }
        if (lane == 0) {
            if (this.keyHeldTicks != 0 && !this.keyHeld) {
                this.pressedGroupTicks = this.keyHeldCode;
                this.pressedGroup = this.keyHeldTicks;
                this.keyHeld = true;
            }
            this.keyHeldCode = 0;
            this.keyHeldTicks = 0;
        }
        else if (lane == this.keyHeldCode) {
            if (++this.keyHeldTicks > 4) {
                this.keyHeldTicks = 4;
            }
        }
        else {
            this.keyHeldCode = (byte)lane;
            this.keyHeldTicks = 1;
        }
    }

    private void flushInput() {
        while (!this.stopRequested && this.queuedKeyCount != 0) {
            this.popInput();
        }
    }

    private int popInput() {
        switch (this.queuedKeyCount) {
            case 0: {
                break;
            }
            case 1: {
                --this.queuedKeyCount;
                break;
            }
            case 2: {
                this.queuedKey1 = this.queuedKey2;
                --this.queuedKeyCount;
                break;
            }
            default: {
                this.queuedKeyCount = 0;
                break;
            }
        }
        return this.gameAction;
    }

    private boolean isDigitKey(final int key) {
        if ((key >= 48 && key <= 57) || key == 42 || key == 35 || this.gameAction == 8) {
            return true;
        }
        return false;
    }

    public void drawClippedLine(final boolean draw, int x1, int y1, int x2, int y2, final int color) {
        if (y1 > y2) {
            final int swapX = x1;
            x1 = x2;
            x2 = swapX;
            final int swapY = y1;
            y1 = y2;
            y2 = swapY;
        }
        if (y1 < 0) {
            if (y2 < 0) {
                return;
            }
            x1 = x2 + (int)((long)(x1 - x2) * (y2 + 1) / (y2 - y1 + 1));
            y1 = 0;
        }
        if (y2 > 127) {
            if (y1 > 127) {
                return;
            }
            x2 = x1 + (int)((long)(x2 - x1) * (128 - y1) / (y2 - y1 + 1));
            y2 = 127;
        }
        if (x1 > x2) {
            final int swapX = x1;
            x1 = x2;
            x2 = swapX;
            final int swapY = y1;
            y1 = y2;
            y2 = swapY;
        }
        if (x1 < 0) {
            if (x2 < 0) {
                return;
            }
            y1 = y2 + (int)((long)(y1 - y2) * (x2 + 1) / (x2 - x1 + 1));
            x1 = 0;
        }
        if (x2 > 119) {
            if (x1 > 119) {
                return;
            }
            y2 = y1 + (int)((long)(y2 - y1) * (120 - x1) / (x2 - x1 + 1));
            x2 = 119;
        }
        if (x1 > x2) {
            final int swapX = x1;
            x1 = x2;
            x2 = swapX;
            final int swapY = y1;
            y1 = y2;
            y2 = swapY;
        }
        if (x1 > 0) {
            --x1;
        }
        this.backGraphics.setColor(this.lineRgb[0] & 0xFF, this.lineRgb[1] & 0xFF, this.lineRgb[2] & 0xFF);
        switch (color) {
            case 1: {
                this.backGraphics.setColor(0, 0, 0);
                break;
            }
            case 2: {
                this.backGraphics.setColor(255, 0, 0);
                break;
            }
            case 3: {
                this.backGraphics.setColor(0, 255, 255);
                break;
            }
            case 4: {
                this.backGraphics.setColor(0, 0, 0);
                break;
            }
            default: {
                break;
            }
        }
        if (draw) {
            // draws the previous segment, then remembers this one
            this.backGraphics.translate(this.marginX, this.marginY);
            this.backGraphics.drawLine(this.lineX1 + 1, this.lineY1, this.lineX2, this.lineY2);
            this.backGraphics.drawLine(this.lineX1, this.lineY1, this.lineX2 - 1, this.lineY2);
            this.backGraphics.translate(-this.marginX, -this.marginY);
        }
        this.lineX1 = (byte)x1;
        this.lineY1 = (byte)y1;
        this.lineX2 = (byte)x2;
        this.lineY2 = (byte)y2;
        this.lastR = this.lineRgb[0];
        this.lastG = this.lineRgb[1];
        this.lastB = this.lineRgb[2];
    }

    public void updateCounter() {
        switch (this.effectState) {
            case 1: {
                if (this.extraOption) {
                    this.effectState = 2;
                    break;
                }
                this.effectState = 0;
                break;
            }
            case 2: {
                ++this.effectState;
                break;
            }
            case 3:
            case 4: {
                this.effectState = 0;
            }
            default: {
                if (this.commandState != 4 || this.rallyState > 0) {
                    if (this.hintTimer >= 0) {
                        if (++this.hintTimer > 300) {
                            this.hintTimer = 0;
                        }
                    }
                    else {
                        this.hintTimer = 0;
                    }
                }
                break;
            }
        }
    }

    public void updateVibration() {
        switch (this.fadeState) {
            case 0: {
                break;
            }
            case 1: {
                if (this.musicEnabled) {
                    try {
                        this.soundPlayer.vibrate(400);
                    }
                    catch (IllegalStateException ex) {}
                    this.fadeState = 2;
                    break;
                }
                this.fadeState = 0;
                break;
            }
            case 5: {
                this.fadeState = 0;
                break;
            }
            default: {
                ++this.fadeState;
                break;
            }
        }
    }

    public void clearWaitState() {
        this.fadeState = 0;
    }

    public void enableSound() {
        this.stopSound();
        this.pendingSound = 3;
        this.flushSound(true);
    }

    public void stopSound() {
        this.soundPlayer.stop();
    }

    public void flushSound(final boolean force) {
        if (this.pendingSound != 0) {
            if ((force || this.skipWallCheck) && this.sfxEnabled) {
                switch (this.pendingSound) {
                    case 1: {
                        this.soundPlayer.play(0);
                        break;
                    }
                    case 2: {
                        this.soundPlayer.play(1);
                        break;
                    }
                    case 3: {
                        this.soundPlayer.play(2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            this.pendingSound = 0;
        }
    }

    public int saveSettings() {
        this.scores[0] = (this.sfxEnabled ? 1 : 0) | (this.musicEnabled ? 2 : 0) | (this.extraOption ? 4 : 0) | (this.optionFlag ? 8 : 0);
        RecordStore store = null;
        int result = 0;
        try {
            store = RecordStore.openRecordStore("sc1", true);
            final byte[] record = new byte[8];
            long value = this.scores[0];
            for (int i = 0; i < 8; ++i) {
                record[i] = (byte)(value & 0xFFL);
                value >>= 8;
            }
            store.setRecord(1, record, 0, 8);
        }
        catch (RecordStoreNotOpenException ex) {
            result = 1;
        }
        catch (RecordStoreException ex) {
            result = 2;
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException ex) {}
            }
        }
        return result;
    }

    public int saveScores() {
        this.scores[0] = (this.sfxEnabled ? 1 : 0) | (this.musicEnabled ? 2 : 0) | (this.extraOption ? 4 : 0) | (this.optionFlag ? 8 : 0);
        RecordStore store = null;
        this.clearRecords("sc1");
        int result = 0;
        try {
            final byte[] record = new byte[8];
            store = RecordStore.openRecordStore("sc1", true);
            for (int i = 0; i < 13; ++i) {
                long value = this.scores[i];
                for (int j = 0; j < 8; ++j) {
                    record[j] = (byte)(value & 0xFFL);
                    value >>= 8;
                }
                store.addRecord(record, 0, 8);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException ex) {
            result = 1;
        }
        catch (RecordStoreException ex) {
            result = 2;
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException ex) {}
            }
        }
        return result;
    }

    private void clearRecords(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreNotFoundException ex) {
        }
        catch (RecordStoreException ex) {
        }
        catch (Exception ex) {
        }
    }

    public int loadScores() {
        RecordStore store = null;
        int result = 0;
        try {
            store = RecordStore.openRecordStore("sc1", false);
            for (int i = 0; i < 13; ++i) {
                final byte[] record = store.getRecord(i + 1);
                long value = 0L;
                int shift = 0;
                for (int j = 0; j < 8; ++j) {
                    value += (long)(record[j] & 0xFF) << shift;
                    shift += 8;
                }
                this.scores[i] = value;
            }
            store.closeRecordStore();
        }
        catch (RecordStoreNotOpenException ex) {
            result = 1;
        }
        catch (RecordStoreException ex) {
            result = 2;
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException ex) {}
            }
        }
        if (result == 0) {
            this.sfxEnabled = (this.scores[0] & 1L) != 0L;
            this.musicEnabled = (this.scores[0] & 2L) != 0L;
            this.extraOption = (this.scores[0] & 4L) != 0L;
            this.optionFlag = (this.scores[0] & 8L) != 0L;
        }
        return result;
    }

    public void resumeFromHide() {
        if (!this.flags[20]) {
            return;
        }
        this.stateTimer = 0L;
        this.backGraphics.setColor(0, 0, 0);
        this.repaint();
        this.serveCountdown = 1;
        this.flags[20] = false;
    }

    public void run() {
        this.serveCountdown = 0;
        this.gameMode = 0;
        this.playerReady = false;
        this.updatePending = false;
        this.flags[26] = false;
        this.flags[19] = false;
        this.flags[18] = false;
        this.flags[17] = false;
        this.drawing = false;
        this.flags[24] = false;
        this.flags[20] = true;
        this.highlightY = -1;
        this.commandState = -1;
        final String property = System.getProperty("Platform");
        this.flags[0] = property == null;
        this.menuScreen = 0;
        this.tierIndex = 0;
        this.commandState = 0;
        this.recordedTier = 0;
        this.playerGain = 0;
        this.displayWidth = (short)this.getWidth();
        this.displayHeight = (short)this.getHeight();
        this.viewWidth = this.displayWidth;
        this.viewHeight = this.displayHeight;
        this.boardX = (short)((this.displayWidth - 120) / 2);
        this.boardY = (short)((this.displayHeight - 128) / 2);
        if (this.boardY < 0) {
            this.boardY = 0;
        }
        this.centerX = (short)(99 + this.boardX);
        this.centerY = (short)(99 + this.boardY);
        this.setCommandListener(this);
        PingPongCanvas.display.setCurrent(this);
        this.font = Font.getFont(32, 0, 8);
        this.fontHeight = (short)this.font.getHeight();
        this.fontSize = (short)this.font.getSize();
        if (this.fontHeight < 14) {
            ++this.fontHeight;
        }
        this.backGraphics.setFont(this.font);
        this.sfxEnabled = true;
        this.musicEnabled = true;
        this.extraOption = true;
        this.optionFlag = true;
        this.random = new Random();
        this.frameTicks = 0;
        this.resetGame();
        for (int i = 0; i < 3; ++i) {
            this.flags[28 + i] = false;
        }
        while (!this.stopRequested) {
            this.resumeFromHide();
            this.loadResource(1, 2, "cx.dat");
            if (!this.flags[20]) {
                break;
            }
        }
        try {
            this.images[1] = Image.createImage("/png/table.png");
            this.images[2] = Image.createImage("/png/table_ace.png");
            this.arrowImage = Image.createImage("/png/greenarrow.png");
            this.patchImage = Image.createImage("/png/blue_redpatch_1.png");
            this.downButton = Image.createImage("/png/dn_butt.png");
            this.upButton = Image.createImage("/png/up_butt.png");
            this.ballImage = Image.createImage("/png/ballimage1.png");
            this.curveTopLeft = Image.createImage("/png/curveTL1.png");
            this.curveTopRight = Image.createImage("/png/curveTR1.png");
            this.curveBottomLeft = Image.createImage("/png/curveBL1.png");
            this.curveBottomRight = Image.createImage("/png/curveBR1.png");
        }
        catch (Exception ex) {}
        this.soundPlayer = new FeedbackPlayer(this, PingPongCanvas.display);
        this.defaultScreen = 1;
        this.scores = new long[13];
        this.scriptData = new byte[2300];
        this.flags[25] = false;
        this.resumeFromHide();
        if (this.loadScores() != 0) {
            this.scores[1] = System.currentTimeMillis();
            this.scores[8] = 0L;
            this.scores[7] = 0L;
            this.scores[6] = 0L;
            this.scores[5] = 0L;
            this.scores[4] = 0L;
            this.scores[3] = 0L;
            this.scores[2] = 0L;
            this.saveScores();
        }
        this.resumeFromHide();
        this.stopSound();
        this.resumeFromHide();
        this.lastUpdateMillis = 0L;
        this.flags[24] = true;
        this.started = true;
        this.clearScreen();
        while (!this.stopRequested) {
            switch (this.gameMode) {
                case 0: {
                    this.updateFrame();
                    this.repaint();
                    try {
                        Thread.sleep(80L);
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 100:
                case 102:
                case 1000:
                case 1100:
                case 1800: {
                    this.runGameLoop();
                    continue;
                }
                case 101: {
                    break;
                }
                default: {
                    continue;
                }
            }
            this.startAttract();
        }
    }

    public void keyRepeated(final int keyCode) {
        this.keyPressed(keyCode);
    }

    public void keyPressed(final int keyCode) {
        if (this.gameMode != 100 && this.inputEnabled) {
            if (this.queuedKeyCount == 0) {
                this.queuedKey1 = (byte)keyCode;
                this.queuedKeyCount = 1;
            }
            else {
                this.queuedKey2 = (byte)keyCode;
                this.queuedKeyCount = 2;
            }
            this.hintTimer = 0;
            this.lastKey = keyCode;
            this.gameAction = this.getGameAction(keyCode);
            this.menuAction = this.gameAction;
            if (this.menuScreen != 0 && this.flags[21] && keyCode == 255) {
                this.flags[4] = true;
            }
        }
    }

    public void keyReleased(final int keyCode) {
        this.lastKeyCode = keyCode;
        this.gameAction = 0;
        this.lastKey = 0;
    }

    public void showAccessingNetwork(final int unused) {
        final Form current = new Form((String)null);
        current.append("Accessing Network.. ");
        PingPongCanvas.display.setCurrent(current);
    }

    public void showScoreOffer() {
        final Form current = new Form("All Time Best");
        current.append("Do you want to\ncontinue to the\n3D Slam Ping Pong\nscores?\nNetwork connection\nfees may apply.");
        current.addCommand(PingPongCanvas.returnCommand);
        current.setCommandListener(this);
        current.addCommand(PingPongCanvas.okCommand);
        current.setCommandListener(this);
        PingPongCanvas.display.setCurrent(current);
    }

    private void handleMenuCommand(final int nextAction) {
        this.previousDisplayable = PingPongCanvas.display.getCurrent();
        if (nextAction == 118) {
            this.exitRequested = false;
            this.showScoreOffer();
        }
        switch (nextAction) {
            case 118:
            case 119:
            case 176:
            case 251: {
                this.loadScreen(101);
                break;
            }
            case 164:
            case 165: {
                this.loadScreen(nextAction);
                break;
            }
            default: {
                break;
            }
        }
    }

    static {
        pauseCommand = new Command("Pause", 2, 2);
        startCommand = new Command("Start", 1, 1);
        textCancelCommand = new Command("\u2019\u2020\u2019f", 1, 1);
        textSaveCommand = new Command("\u201co\u02dc^", 1, 2);
        backCommand = new Command("Back", 2, 2);
        selectCommand = new Command("Select", 4, 1);
        returnCommand = new Command("Back", 2, 2000);
        okCommand = new Command("OK", 4, 1);
        cancelCommand = new Command("CANCEL", 4, 2000);
        okCommandAlt = new Command("OK", 4, 1);
        decayTable = new byte[]{100, 99, 98, 97, 96, 95, 94, 93, 92, 91, 90, 82, 79, 67, 60, 55, 49, 45, 40, 36, 33, 11, 4, 1};
        speedTable = new short[]{300, 200, 100, -1, -25, -50, -50, 300, 200, 100, -1, -25, -50, -50, 600, 400, 200, -1, -50, -100, -100, 300, 200, 100, -1, -25, -50, -50};
        offsetTable = new short[]{0, 75, 150, 0, 55, 110, 0, 42, 85, 0, 30, 60};
        angleTable = new short[]{0, 30, 60, 110, 150};
        slopeTable = new byte[]{10, 10, 10, 119, 85, 85, 85, 107, 76, 87, 95, 72};
        interceptTable = new short[]{3500, 3500, 3500, 1959, 2622, 2622, 2622, 2195, 2009, 1788, 1618, 1126};
        heightOffsets = new byte[]{21, 22, 23, 24, 24, 25, 24, 24, 23, 22, 21};
        levelParams = new short[]{800, -330, 93, -280, -400, 1000, -250, 90, -100, -300, 0};
        tileFlags = new short[]{0, 101, 102, 103, 104, 105, 106, 0, 107, 108, 109, 0, 0, 110, 111, 112, 113, 114, 0, 0, 0, 0, 115, 116, 0, 0, 0, 0, 0, 0, 0, 0};
        aiParams = new short[]{5, 7, 11, 7, 100, 7, 100, 0, 125, 100, 75, 50, 25, 0, 7, 5, 70, 56, 42, 28, 14, 0, 0, 5, 5, 7, 11, 7, 100, 7, 100, 0, 125, 100, 75, 50, 25, 0, 7, 5, 70, 56, 42, 28, 14, 0, 0, 5, 7, 7, 11, 7, 0, 7, 200, 0, 225, 180, 135, 90, 45, 0, 7, 5, 125, 100, 75, 50, 25, 0, 0, 5, 7, 7, 11, 7, 0, 7, 200, 0, 999, 999, 135, 999, 999, 0, 3, 5, 999, 999, 75, 999, 999, 0, 0, 3, 0, 7, 11, 7, 0, 7, 200, 0, 175, 140, 105, 70, 35, 0, 7, 5, 100, 78, 60, 40, 25, 0, 0, 5};
    }

    /**
     * Fetches the online board on its own thread and shows the top five with the last score.
     * exitRequested is checked between network steps, so Back abandons the lookup. Any failure is
     * swallowed and returns to the canvas.
     */
    class ScoreTask extends Thread implements CommandListener {
        boolean stopRequested;
        String gameTag;
        Command backCmd;
        long lastScore;

        public ScoreTask(final long lastScore) {
            this.stopRequested = false;
            this.gameTag = GameMIDlet.playerName;
            this.backCmd = new Command("Back", 2, 2000);
            this.lastScore = 0L;
            this.lastScore = lastScore;
        }

        public void commandAction(final Command command, final Displayable displayable) {
            if (command == this.backCmd) {
                PingPongCanvas.this.exitRequested = true;
                PingPongCanvas.display.setCurrent(PingPongCanvas.this.previousDisplayable);
            }
        }

        public void run() {
            try {
                if (PingPongCanvas.this.exitRequested) {
                    return;
                }
                final int board = 1;
                if (PingPongCanvas.this.exitRequested) {
                    return;
                }
                final Highscore highscore = new Highscore(PingPongCanvas.networkConnection);
                if (PingPongCanvas.this.exitRequested) {
                    return;
                }
                highscore.load((byte)board);
                if (PingPongCanvas.this.exitRequested) {
                    return;
                }
                if (this.lastScore > 0L) {
                    highscore.submit((byte)board, this.gameTag, (int)this.lastScore);
                }
                final String[] names = highscore.getNames((byte)board);
                final int[] scores = highscore.getScores((byte)board);
                if (PingPongCanvas.this.exitRequested) {
                    return;
                }
                PingPongCanvas.this.scoresLoaded = true;
                final StringBuffer sb = new StringBuffer();
                final Form form = new Form("All Time Best");
                if (names != null && scores != null) {
                    for (int i = 0; i < names.length && i < 5; ++i) {
                        sb.append(names[i]).append("  ").append(scores[i]).append("\n");
                    }
                }
                sb.append("Your Last Score: ").append(String.valueOf(this.lastScore));
                sb.append("\n");
                sb.append("In order to post your\nscore, you must visit\nthe All ");
                sb.append("Time Best\nLeaderboard before\nstarting a new game or\n");
                sb.append("exiting the\napplication.");
                form.append(sb.toString());
                form.setCommandListener(this);
                form.addCommand(this.backCmd);
                PingPongCanvas.display.setCurrent(form);
            }
            catch (Throwable t) {
                PingPongCanvas.display.setCurrent(PingPongCanvas.this);
            }
        }
    }
}
