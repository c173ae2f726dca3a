package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameScreen;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static boolean resetLocked;
    public static boolean demoMode;
    public static int launchCount;
    public static boolean allGamesUnlocked = false;
    public static int frameDelay = 100;
    public static int framesPerSecond = 1000 / GameMIDletHOYLE.frameDelay;
    public static boolean paused = false;
    public static boolean upsellPending;
    public static int startupState;
    public static String platformUrl;
    public static String infoText;
    public static String titleText;
    public static boolean extraOptionEnabled;
    public static boolean suspended;
    public static GameMIDletHOYLE instance;
    public static String versionText;
    public static int screenWidth;
    public static int screenHeight;
    public static Command okCommand;
    public static Command backCommand;
    public static Command menuCommand;
    public static Command exitCommand;
    public static Command selectCommand;
    public static Command yesCommand;
    public static Command noCommand;
    public static int startLevel = 1;
    public static boolean soundEnabled = true;
    public static int layoutLeft;
    public static int layoutTop;
    public static int layoutRight;
    public static int layoutBottom;
    public static int firstOptionIndex;
    public static int resetOptionIndex;
    public static int toggleOptionIndex;
    public static int extraOptionIndex;
    public static int resetStatsOptionIndex;
    public static final int[] optionTable;
    public static int gameOptions;
    public static int savedGameOptions;
    public static boolean introShown;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static long dailyTimestamp;
    public static int dailyGame;
    public static int lastGamePlayed;
    public static int selectedGame;
    public static int unlockedGames;
    public static boolean bonusPending;
    public static int[] highScores;
    public static int[] bestTimes;
    public static int[] gamesPlayed;
    public static int[] gamesWon;
    public static byte[] undoBuffer;
    public static byte[] redoBuffer;
    public static int gameType;
    public static CardPile selectedPile;
    public static int[] scoreItems;
    public static int moveCount;
    public static int score;
    public static int lastMoveIndex;
    public static int gameTicks;
    public static int elapsedTime;
    public static int bonusCount;
    public static int pendingMoves;
    public static boolean autoPlayEnabled;
    public static int optionsAtStart;
    public static int hintsUsed;
    public static boolean introEnabled;
    public static CardPile[] piles;
    public static int currentScreen;
    public static int timerState;
    public static int menuScroll;
    public static int menuItemCount;
    public static int menuSelection;
    public static String menuTitle;
    public static boolean menuVisible;
    public static long scoreTickTime;
    public static int displayedScore;
    public static int pendingScore;
    public static int scoreStep;
    public static int[] menuItemIds;
    public static int[] menuItemFlags;
    public static int fontHeight;
    public static BitmapFont font;
    public static int scrollOffset;
    public static int scrollLimit;
    public static boolean scrollUpPending;
    public static boolean scrollDownPending;
    public static int pileCount;
    public static CardPile stockPile;
    public static int dragSource;
    public static int dragTarget;
    public static int cursorColumn;
    public static int cursorRow;
    public static int tickCount;
    public static int screenFrames;
    public static int drawSequence;
    public static int keysPressed;
    public static int pointerEvents;
    public static int gameFlags;
    public static int animationFlags;
    public static CardPile dragPile;
    public static CardPile sourcePile;
    public static CardPile hintPile;
    public static boolean dragging;
    public static boolean skipAllowed;
    public static boolean gameWon;
    public static int currentTune;
    public static int pendingTune;
    public static long lastTickTime;
    public static int dirtyFlags;

    public static final void updateMenuScreen() {
        // Kept so screen 20 can tell whether the arrow keys moved the selection this frame.
        int previousSelection = GameMIDletHOYLE.menuSelection;
        // Up and down wrap around the menu. Adding menuItemCount before taking the modulo keeps
        // the index from going negative. Screen 21 does its own two-step scrolling instead.
        if (menuItemCount > 0 && currentScreen != 21) {
            if ((keysPressed & 1) != 0) {
                GameMIDletHOYLE.menuSelection = (GameMIDletHOYLE.menuSelection + menuItemCount - 1) % menuItemCount;
                dirtyFlags |= 0xfc;
            } else if ((keysPressed & 2) != 0) {
                GameMIDletHOYLE.menuSelection = (GameMIDletHOYLE.menuSelection + 1) % menuItemCount;
                dirtyFlags |= 0xfc;
            }
        }
        switch (currentScreen) {
            case 1:
                // count the score items up one after another
                if (scoreStep < 10) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (GameMIDletHOYLE.pendingScore != 0) {
                        if (currentTimeMillis - scoreTickTime >= 2000L) {
                            // Time past the 2-second hold, plus one so the first eligible tick
                            // always moves at least one point. Example: 2350 ms since
                            // scoreTickTime gives elapsed 351.
                            int elapsed = (int) (currentTimeMillis - scoreTickTime) - 2000 + 1;
                            int pending = GameMIDletHOYLE.pendingScore;
                            int remaining;
                            // A negative pending score counts up toward zero and a positive one
                            // counts down, and neither may overshoot past zero.
                            if (GameMIDletHOYLE.pendingScore < 0) {
                                if ((remaining = pending + elapsed) > 0) {
                                    remaining = 0;
                                }
                            } else if ((remaining = pending - elapsed) < 0) {
                                remaining = 0;
                            }
                            // The remainder is truncated to a multiple of 100 so the tally moves
                            // in whole hundreds. Example: remaining 351 becomes 300; for negatives
                            // Java's remainder keeps the sign, so -351 becomes -300.
                            int rounded = remaining - remaining % 100;
                            // Only the part already counted off is added to the shown score, and
                            // the shown score never drops below zero.
                            displayedScore = Math.max(0, displayedScore + GameMIDletHOYLE.pendingScore - rounded);
                            GameMIDletHOYLE.pendingScore = rounded;
                            // Setting the base 2000 ms in the past keeps later ticks counting
                            // immediately rather than waiting for another 2-second hold.
                            scoreTickTime = currentTimeMillis - 2000L;
                            if (rounded == 0) {
                                GameMIDletHOYLE.pendingScore = 0;
                            }
                        }
                        dirtyFlags |= 0x40;
                    } else if (currentTimeMillis - scoreTickTime >= 4000L) {
                        // scoreStep is incremented before the switch, so case 0 is reached only
                        // when scoreStep started at -1.
                        scoreStep++;
                        scoreTickTime = currentTimeMillis;
                        switch (scoreStep) {
                            case 0:
                                GameMIDletHOYLE.pendingScore = scoreFor(0) + scoreFor(9) + scoreFor(8) + scoreFor(5);
                                break;
                            case 1:
                                GameMIDletHOYLE.pendingScore = scoreFor(1) + scoreFor(2);
                                break;
                            case 2:
                                if (scoreItems[4] != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(4);
                                    break;
                                }
                                // Cases 2 to 8 deliberately fall through: an item worth zero is
                                // skipped and scoreStep moves on, so no empty 4-second pause is
                                // shown for it.
                                scoreStep++;
                            case 3:
                                if (scoreItems[6] != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(6);
                                    break;
                                }
                                scoreStep++;
                            case 4:
                                if (timerState != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(3);
                                    break;
                                }
                                scoreStep++;
                            case 5:
                                if (scoreItems[7] != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(7);
                                    break;
                                }
                                scoreStep++;
                            case 6:
                                if (scoreItems[10] != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(10);
                                    break;
                                }
                                scoreStep++;
                            case 7:
                                if (scoreItems[11] != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(11);
                                    break;
                                }
                                scoreStep++;
                            case 8:
                                if (scoreItems[12] != 0) {
                                    GameMIDletHOYLE.pendingScore = scoreFor(12);
                                    break;
                                }
                                scoreStep++;
                            // The sequence ends at step 10 unless a bonus is still pending, in
                            // which case step 9 repeats on each 4-second pause until it clears.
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
                    // Runs on every frame while the tally is active, not only when a value
                    // changes.
                    refreshDisplay();
                }
                // Setting bit 0x80 on odd frames gives a redraw every other frame on this screen.
                if (screenFrames % 2 == 1) {
                    dirtyFlags |= 0x80;
                }
                // falls through
            case 2:
            case 3:
                // Keys are ignored until the screen has been up for about one second of frames, so
                // a held key from play can't dismiss it. With frameDelay 100 that is 10 frames.
                if ((keysPressed & 0xc0010) != 0 && screenFrames >= framesPerSecond * 1000 / 1000) {
                    if (currentScreen == 3) {
                        closeScreen();
                        setupGame(true);
                    } else {
                        // Key 0x80000 leaves with the menu tune. Otherwise a fresh game is dealt
                        // and counted in the stats before the screen closes.
                        if ((keysPressed & 0x80000) != 0) {
                            playTune(4);
                            currentTune = 4;
                        } else {
                            newGame(true);
                            recordGameStart();
                            saveStats();
                        }
                        closeScreen();
                        // The pending upsell is cleared before it is shown, so it appears only
                        // once.
                        if (upsellPending) {
                            upsellPending = false;
                            showScreen(31);
                        }
                    }
                }
                break;
            case 4:
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                } else if ((keysPressed & 0x40010) != 0) {
                    switch (GameMIDletHOYLE.menuSelection) {
                        case 0:
                            showScreen(11);
                            break;
                        case 1:
                            showScreen(30);
                            break;
                        case 2:
                            showScreen(12);
                            break;
                        case 3:
                            showScreen(13);
                            break;
                        case 4:
                            showScreen(14);
                            break;
                        case 5:
                            showScreen(15);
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
                    closeScreen();
                } else if ((keysPressed & 0x40010) != 0) {
                    switch (GameMIDletHOYLE.menuSelection) {
                        case 0:
                            closeScreen();
                            break;
                        case 1:
                            showScreen(23);
                            break;
                        case 2:
                            showScreen(11);
                            break;
                        case 3:
                            // The game-type list opens with the current game already selected.
                            GameMIDletHOYLE.menuSelection = gameType;
                            showScreen(16);
                            break;
                        case 4:
                            // Games without an options menu go to screen 8 instead of 7.
                            if (hasOptionsMenu()) {
                                showScreen(7);
                                break;
                            }
                            showScreen(8);
                            break;
                        case 5:
                            toggleMute();
                            saveSettings();
                            break;
                        case 6:
                            showScreen(25);
                            break;
                        default:
                            break;
                    }
                    // Rebuilt after any choice, because toggling mute changes a menu label.
                    refreshOptionsMenu();
                }
                dirtyFlags |= 8;
                break;
            case 6:
                if ((keysPressed & 0x80000) != 0) {
                    saveSettings();
                    closeScreen();
                } else if ((keysPressed & 0x4001c) != 0) {
                    if (GameMIDletHOYLE.menuSelection == toggleOptionIndex) {
                        soundOn = !soundOn;
                    } else if (!resetLocked && GameMIDletHOYLE.menuSelection == resetOptionIndex) {
                        toggleMute();
                    } else if (GameMIDletHOYLE.menuSelection == resetStatsOptionIndex) {
                        showScreen(19);
                    } else if (extraOptionEnabled && GameMIDletHOYLE.menuSelection == extraOptionIndex) {
                        vibrateOn = !vibrateOn;
                    }
                    refreshOptionsMenu();
                }
                dirtyFlags |= 8;
                break;
            case 7:
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                    // On leaving game options, a change to savedGameOptions is not applied
                    // silently while a game is running. If the tune is 5 or a game is in progress,
                    // a confirmation screen is shown first. Otherwise the change is applied and
                    // saved right away.
                    if (gameOptions != savedGameOptions) {
                        if (currentTune == 5) {
                            showScreen(17);
                        } else if (gameInProgress()) {
                            showScreen(29);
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
                    closeScreen();
                    showMainMenu(true);
                    break;
                }
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                }
                break;
            case 15:
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                } else if ((keysPressed & 0x40010) != 0) {
                    showScreen(16);
                }
                dirtyFlags |= 8;
                break;
            case 17:
                if ((keysPressed & 0x40010) != 0) {
                    // Accepting on screen 17 applies the new options and redeals. The two
                    // closeScreen calls pop both this screen and the options screen beneath it.
                    gameOptions = savedGameOptions;
                    saveSettings();
                    newGame(true);
                    recordGameStart();
                    saveStats();
                    closeScreen();
                    closeScreen();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    // Declining reloads the stored settings, which drops the pending option
                    // change.
                    loadSettings();
                    closeScreen();
                }
                break;
            case 18:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                    showScreen(28);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                break;
            case 19:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                    resetStats();
                    saveStats();
                    // Resetting stats also resets settings, but introShown is carried over so the
                    // intro is not replayed.
                    boolean keepIntroShown = introShown;
                    resetSettings();
                    introShown = keepIntroShown;
                    saveSettings();
                    applySettings();
                    showScreen(26);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                break;
            case 20:
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                // Screen 20 redraws in full only when the selection actually changes.
                if (previousSelection != GameMIDletHOYLE.menuSelection) {
                    refreshDisplay();
                    dirtyFlags = 255;
                }
                dirtyFlags |= 8;
                break;
            case 21:
                // Scrolling takes two frames: the key sets a pending flag and a partial redraw
                // (0x10), and the move happens on the next frame.
                if (scrollUpPending) {
                    GameMIDletHOYLE.menuSelection = (GameMIDletHOYLE.menuSelection + menuItemCount - 1) % menuItemCount;
                    dirtyFlags |= 0xfc;
                    scrollUpPending = false;
                    break;
                }
                if (scrollDownPending) {
                    GameMIDletHOYLE.menuSelection = (GameMIDletHOYLE.menuSelection + 1) % menuItemCount;
                    dirtyFlags |= 0xfc;
                    scrollDownPending = false;
                    break;
                }
                if ((keysPressed & 0x40010) != 0) {
                    // menuSelection is saved and restored around showScreen, which may reset it.
                    // Screen 22 then reads it as the chosen game.
                    int savedSelection = GameMIDletHOYLE.menuSelection;
                    // Entries below unlockedGames can be played. Higher entries lead to screen 27
                    // instead.
                    if (GameMIDletHOYLE.menuSelection < unlockedGames) {
                        showScreen(22);
                    } else {
                        showScreen(27);
                    }
                    GameMIDletHOYLE.menuSelection = savedSelection;
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                    break;
                }
                if ((keysPressed & 4) != 0) {
                    scrollUpPending = true;
                    dirtyFlags |= 0x10;
                    break;
                }
                if ((keysPressed & 8) != 0) {
                    scrollDownPending = true;
                    dirtyFlags |= 0x10;
                }
                break;
            case 22:
                // Only unlocked entries can be chosen. The double close returns past the game
                // list.
                if ((keysPressed & 0x40010) != 0 && GameMIDletHOYLE.menuSelection < unlockedGames) {
                    selectedGame = GameMIDletHOYLE.menuSelection;
                    saveStats();
                    closeScreen();
                    closeScreen();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                break;
            case 23:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                    closeScreen();
                    playTune(4);
                    showMainMenu(false);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                break;
            case 24:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                    playTune(5);
                    if (introEnabled) {
                        showScreen(3);
                        break;
                    }
                    startGame(false);
                    stepAnimation();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                    // Backing out of starting a game resets gameType to 0.
                    gameType = 0;
                    playTune(4);
                }
                break;
            case 25:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                    closeScreen();
                    playTune(3);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                break;
            case 27:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                }
                break;
            case 28:
                if ((keysPressed & 0xc0010) != 0) {
                    closeScreen();
                    exitApp();
                }
                break;
            case 29:
                if ((keysPressed & 0x40010) != 0) {
                    gameOptions = savedGameOptions;
                    saveSettings();
                    applySettings();
                    closeScreen();
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    closeScreen();
                }
                break;
            case 31:
            case 51:
                if ((keysPressed & 0x40010) != 0) {
                    closeScreen();
                    try {
                        // Any failure of the platform request is ignored so that exitApp still
                        // runs.
                        instance.platformRequest(platformUrl);
                    } catch (Exception ex) {}
                    exitApp();
                    playTune(6);
                    break;
                }
                if ((keysPressed & 0x80000) != 0) {
                    // Only screen 31 continues to the exit screen 28 after back; screen 51 just
                    // closes.
                    int isUpsellScreen = currentScreen == 31 ? 1 : 0;
                    closeScreen();
                    if (isUpsellScreen != 0) {
                        playTune(6);
                        showScreen(28);
                    }
                }
                break;
            default:
                if ((keysPressed & 0xc0010) != 0) {
                    closeScreen();
                }
                break;
        }
        // Counts frames on the current screen for the one-second key guard above.
        screenFrames++;
    }

    /**
     * Changes the game option under menuSelection for the current gameType. Each option is one bit
     * of gameOptions.
     */
    public static final void toggleGameOption() {
        switch (gameType) {
            case 0:
                switch (menuSelection) {
                    case 0:
                        {
                            toggleOption(1);
                            break;
                        }
                    case 1:
                        // In game type 0, bit 16 cannot be on together with bits 2, 4 or 8.
                        // Turning any of those on clears 16, and turning 16 on clears them.
                        if (toggleOption(2)) {
                            setOption(16, false);
                            dirtyFlags |= 0xfc;
                        }
                        break;
                    case 2:
                        {
                            // Bits 4 and 8 form a three-state cycle: neither set, then 4, then 8,
                            // then neither again.
                            if (isOptionSet(4)) {
                                toggleOption(4);
                                toggleOption(8);
                                break;
                            }
                            if (isOptionSet(8)) {
                                toggleOption(8);
                                break;
                            }
                            toggleOption(4);
                            setOption(16, false);
                            dirtyFlags |= 0xfc;
                            break;
                        }
                    case 3:
                        if (toggleOption(16)) {
                            setOption(2, false);
                            setOption(4, false);
                            setOption(8, false);
                        } else {
                            // Turning bit 16 off restores bits 2 and 8 so the game isn't left with
                            // none of these options set.
                            setOption(2, true);
                            setOption(8, true);
                        }
                        dirtyFlags |= 0xfc;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (menuSelection) {
                    case 0:
                        {
                            toggleOption(32);
                            break;
                        }
                    case 1:
                        {
                            toggleOption(64);
                            break;
                        }
                    case 2:
                        {
                            toggleOption(128);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                switch (menuSelection) {
                    case 0:
                        {
                            toggleOption(256);
                            break;
                        }
                    case 1:
                        {
                            toggleOption(512);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 3:
                switch (menuSelection) {
                    case 0:
                        {
                            toggleOption(1024);
                            break;
                        }
                    case 1:
                        {
                            toggleOption(2048);
                            break;
                        }
                    case 2:
                        {
                            // The same three-state cycle as above, here over bits 4096 and 8192.
                            if (isOptionSet(4096)) {
                                toggleOption(4096);
                                toggleOption(8192);
                                break;
                            }
                            if (isOptionSet(8192)) {
                                toggleOption(8192);
                                break;
                            }
                            toggleOption(4096);
                            break;
                        }
                    case 3:
                        {
                            toggleOption(16384);
                            break;
                        }
                    case 4:
                        {
                            toggleOption(32768);
                            break;
                        }
                    case 5:
                        {
                            toggleOption(65536);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 4:
                switch (menuSelection) {
                    case 0:
                        {
                            toggleOption(131072);
                            break;
                        }
                    case 1:
                        {
                            toggleOption(262144);
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        refreshOptionsMenu();
    }

    /**
     * Per-frame update during play: it advances pile animations, routes input when the board is
     * idle, and runs the game clock.
     */
    public static final void updateGame() {
        int animating = 0;
        for (int index = 0; index < pileCount; index++) {
            CardPile card;
            if ((card = piles[index]).animate()) {
                animating = 1;
                // A pile whose shown size is still changing gets the next draw order, so it is
                // painted above piles that finished earlier.
                if (card.shownSize != card.size) {
                    card.drawOrder = drawSequence++;
                }
            }
        }
        if (animating != 0) {
            // Any key pressed during an animation finishes all animations at once, and the key is
            // then flushed so it does nothing further.
            if (keysPressed != 0) {
                finishAnimations();
                GameScreen.flushKeys();
            }
        } else {
            // While key 0x20000 is held and animation bit 2 is set, pending steps are run in this
            // one frame.
            while ((keysPressed & 0x20000) != 0 && (animationFlags & 2) != 0) {
                stepAnimation();
            }
            // Input is taken only when no game or animation flags are set, or when the clock reads
            // zero with moves pending.
            if (gameFlags == 0 && animationFlags == 0 || clockValue() == 0 && pendingMoves > 0) {
                if ((keysPressed & 0x4000) != 0) {
                    handleCommandKey();
                } else {
                    switch (gameType) {
                        case 0:
                            handleFirstGameInput(keysPressed);
                            break;
                        case 1:
                            handleSecondGameInput(keysPressed);
                            break;
                        case 2:
                            handleThirdGameInput(keysPressed);
                            break;
                        case 3:
                            handleFourthGameInput(keysPressed);
                            break;
                        case 4:
                            handleFifthGameInput(keysPressed);
                            break;
                        case 5:
                            handleSixthGameInput(keysPressed);
                            break;
                        default:
                            break;
                    }
                }
            } else if (keysPressed != 0 && skipAllowed) {
                finishAnimations();
            } else {
                stepAnimation();
                if (stockPile.size > 0) {
                    dealFromStock();
                }
            }
        }
        // An event fires once, on the first tick of a new game.
        if (gameTicks == 0) {
            triggerEvent(131082);
        }
        gameTicks++;
        long currentTimeMillis = System.currentTimeMillis();
        switch (timerState) {
            // State 2 becomes 3 one tick later, so the first running tick doesn't add the time
            // spent before the clock started.
            case 2:
                timerState = 3;
                break;
            case 3:
                {
                    int previousClock = clockValue();
                    // elapsed time is capped and advances at most 500 ms per tick
                    elapsedTime = Math.min(85399000, (int) (elapsedTime + Math.min(currentTimeMillis - lastTickTime, 500L)));
                    // Redraws only when the displayed clock value changes, not on every tick.
                    if (clockValue() != previousClock) {
                        dirtyFlags |= 0x20;
                    }
                    break;
                }
            default:
                break;
        }
        // Updated on every tick, even when the clock is stopped, so that restarting the clock
        // doesn't count the stopped time.
        lastTickTime = currentTimeMillis;
    }

    /**
     * Moves one line per frame within 0..scrollLimit. If up is pressed at the top, down is still
     * checked, but up takes priority when both are pressed.
     */
    public static final void updateScroll() {
        if ((keysPressed & 1) != 0 && scrollOffset > 0) {
            scrollOffset--;
            dirtyFlags |= 0xfc;
            return;
        }
        if ((keysPressed & 2) != 0 && scrollOffset < scrollLimit) {
            scrollOffset++;
            dirtyFlags |= 0xfc;
        }
    }

    /**
     * One frame of the main loop. An exception thrown during the update is swallowed so the frame
     * still plays any pending tune and repaints.
     */
    public static final void tick() {
        try {
            updateScroll();
            if ((keysPressed & 0x8000) != 0) {
                toggleMute();
                saveSettings();
                dirtyFlags |= 0xfc;
                refreshOptionsMenu();
            }
            if (currentScreen == 0) {
                updatePlaying();
            } else {
                updateMenuScreen();
            }
            tickCount++;
            // All key bits are cleared after the frame except 0x20000, which stays set until it is
            // released.
            keysPressed &= 0x20000;
            pointerEvents = 0;
        } catch (Exception ex) {}
        if (pendingTune != -1) {
            startPendingTune();
        }
        ((Canvas) GameScreen.canvas).repaint();
    }

    /**
     * Record 1 of s.dat holds the format version. Any value other than 15, including a missing or
     * unreadable record, deletes the store and starts again from defaults.
     */
    public static final void initSaveData() {
        int version = -1;
        try {
            DataInputStream stream;
            if ((stream = readRecord("s.dat", 1)) != null) {
                version = stream.readUnsignedByte();
                stream.close();
            }
        } catch (Exception ex) {}
        if (version == 15) {
            loadStats();
            loadSettings();
            // Stats are written back right away, so a daily reset made during load is saved.
            saveStats();
            return;
        }
        deleteRecords("s.dat");
        resetDaily();
        // The defaults are only set in memory here. Records 2 and 3 are written later by saveStats
        // and saveSettings.
        resetStats();
        resetSettings();
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeByte(15);
            writeRecord("s.dat", 1, stream.toByteArray());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void resetDaily() {
        dailyTimestamp = System.currentTimeMillis();
        // Picks one of six games as the daily game.
        dailyGame = randomInt(6);
    }

    public static final void resetStats() {
        lastGamePlayed = 0;
        selectedGame = 0;
        // Two games are unlocked by default, or 11 when everything is unlocked.
        unlockedGames = allGamesUnlocked ? 11 : 2;
        for (int i = 0; i < 7; i++) {
            highScores[i] = 0;
            // 65535 is the largest unsignedShort, so it stands for no best time yet; any real time
            // is lower.
            bestTimes[i] = 65535;
            gamesPlayed[i] = 0;
            gamesWon[i] = 0;
        }
    }

    /**
     * Record 3 layout: long timestamp, signed daily game, three unsigned bytes, then for 7 games
     * an int score and three unsigned shorts. It must match saveStats field for field.
     */
    public static final void loadStats() {
        resetDaily();
        resetStats();
        try {
            DataInputStream stream;
            if ((stream = readRecord("s.dat", 3)) != null) {
                dailyTimestamp = stream.readLong();
                dailyGame = stream.readByte();
                lastGamePlayed = stream.readUnsignedByte();
                selectedGame = stream.readUnsignedByte();
                unlockedGames = stream.readUnsignedByte();
                for (int i = 0; i < 7; i++) {
                    highScores[i] = stream.readInt();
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
            out.writeByte(lastGamePlayed);
            out.writeByte(selectedGame);
            out.writeByte(unlockedGames);
            for (int i = 0; i < 7; i++) {
                out.writeInt(highScores[i]);
                // writeShort keeps only the low 16 bits, so a value over 65535 reads back smaller.
                out.writeShort(bestTimes[i]);
                out.writeShort(gamesPlayed[i]);
                out.writeShort(gamesWon[i]);
            }
            writeRecord("s.dat", 3, stream.toByteArray());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void resetSettings() {
        // Bit mask of default per-game options; each bit is one option toggled in
        // toggleGameOption.
        gameOptions = 159147;
        introShown = false;
        soundOn = true;
        vibrateOn = false;
    }

    /**
     * Record 2 layout: int options followed by three booleans. It must match saveSettings.
     */
    public static final void loadSettings() {
        resetSettings();
        try {
            DataInputStream stream;
            if ((stream = readRecord("s.dat", 2)) != null) {
                gameOptions = stream.readInt();
                introShown = stream.readBoolean();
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
            out.writeBoolean(introShown);
            out.writeBoolean(soundOn);
            out.writeBoolean(vibrateOn);
            writeRecord("s.dat", 2, stream.toByteArray());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void newGame(boolean deal) {
        // The options in force at the deal are recorded so later changes can be checked against
        // them.
        optionsAtStart = gameOptions;
        moveCount = 0;
        score = 0;
        lastMoveIndex = -1;
        for (int i = 0; i < 13; i++) {
            scoreItems[i] = 0;
        }
        bonusCount = 0;
        hintsUsed = 0;
        bonusPending = false;
        gameWon = false;
        setupGame(deal);
    }

    public static final void newGameInstant() {
        newGame(true);
        for (int i = 0; i < pileCount; i++) {
            piles[i].shownSize = piles[i].size;
            piles[i].refresh(true);
        }
    }

    public static final void setupGame(boolean deal) {
        undoBuffer = null;
        redoBuffer = null;
        clearPiles();
        pileCount = 0;
        dragSource = 0;
        dragTarget = 0;
        selectedPile = null;
        dragPile = null;
        sourcePile = null;
        hintPile = null;
        gameTicks = 0;
        gameFlags = 0;
        animationFlags = 0;
        dragging = false;
        timerState = 0;
        elapsedTime = 0;
        cursorColumn = -1;
        cursorRow = -1;
        drawSequence = 0;
        // This first pile is added before the layout for each game, so it is always pile 0. Every
        // layout builds on top of it.
        addPile(5, 0, 0, 0, 0, 1, 52, -1);
        resetLayout();
        switch (gameType) {
            case 0:
                layoutFirstGame();
                break;
            case 1:
                layoutSecondGame();
                break;
            case 2:
                layoutThirdGame();
                break;
            case 3:
                layoutFourthGame();
                break;
            case 4:
                layoutFifthGame();
                break;
            case 5:
                layoutSixthGame();
                break;
            default:
                break;
        }
        if (deal) {
            switch (gameType) {
                case 0:
                    dealFirstGame();
                    break;
                case 1:
                    dealSecondGame();
                    break;
                case 2:
                    dealThirdGame();
                    break;
                case 3:
                    dealFourthGame();
                    break;
                case 4:
                    dealFifthGame();
                    break;
                case 5:
                    dealSixthGame();
                    break;
                default:
                    break;
            }
            // Flag 0x100 is set only when cards are dealt. It keeps input blocked until the deal
            // animation finishes.
            gameFlags |= 0x100;
            skipAllowed = true;
        }
    }

    public static final void allowSkip() {
        skipAllowed = true;
    }
}
