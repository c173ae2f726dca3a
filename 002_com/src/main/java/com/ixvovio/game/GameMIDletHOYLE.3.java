/*
 * Runs the per-frame control logic of a MIDlet that offers six game variants, selected by
 * gameType. Each tick() applies scrolling and a sound toggle, then passes the frame's inputBits
 * either to updateScreen() (no dialog open) or to updateDialog() (dialogState non-zero), then
 * clears the consumed input and repaints. Both state machines change state through setScreen,
 * openDialog and closeDialog, and they share all state through static fields. While screen 5 is
 * active, updateGame() advances pile animations, runs automatic moves, passes keys to one of six
 * per-variant handlers and keeps the game clock. loadSaveData() and resetStats() either restore or
 * rebuild the stored statistics and settings.
 */
package com.ixvovio.game;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.Sprite;

/**
 * All state is static, so the screen and dialog machines, the game logic and the view read and
 * write the same fields without passing references.
 */
public class GameMIDletHOYLE
extends MIDlet
implements CommandListener, Runnable {
    public static Displayable currentDisplayable;
    public static boolean soundUnavailable;
    public static boolean isRunning;
    public static int displayIndex;
    public static boolean fullVersion = false;
    /**
     * Frame length in milliseconds. framesPerSecond is computed from it once, during class
     * initialisation, giving 1000 / 100 = 10; later changes to frameMillis do not update it.
     */
    public static int frameMillis = 100;
    /**
     * Frame-based delays below are scaled by this value; for example, framesPerSecond * 2000 /
     * 1000 = 20 frames is two seconds at 10 frames per second.
     */
    public static int framesPerSecond = 1000 / GameMIDletHOYLE.frameMillis;
    public static boolean promoEnabled;
    public static String promoUrl;
    public static boolean optionToggleAvailable;
    public static boolean suspended;
    public static GameMIDletHOYLE instance;
    public static Command exitCommand;
    public static boolean initialized = false;
    /**
     * The archive fields below are private and are not used by any method shown here.
     */
    private static boolean resourcesLoaded;
    private static int[] archiveOffsets;
    private static int[] archiveSizes;
    private static byte[][] resourceArchives;
    private static int[] archiveIds;
    private static boolean archivesOpen;
    private static GameMIDletHOYLE app;
    public static int promoRow;
    public static int continueRow;
    public static int newGameRow;
    public static int statisticsRow;
    public static int settingsRow;
    public static int helpRow;
    public static int aboutRow;
    public static int exitRow;
    public static int mainMenuRowCount;
    public static int settingsSoundRow;
    public static int settingsToggleRow;
    public static int settingsExtraRow;
    public static int settingsResetRow;
    public static int activeRules;
    public static int pendingRules;
    public static boolean ruleOneOn;
    public static boolean settingsToggle;
    public static boolean settingsExtraToggle;
    public static long installTime;
    public static int installCode;
    public static int statsCounter;
    public static int selectedSlot;
    public static int unlockedCount;
    public static boolean tallyContinues;
    public static int[] statsPlayed;
    public static int[] statsBest;
    public static int[] statsWon;
    public static int[] statsScore;
    public static int gameType;
    public static int[] scoreItems;
    public static int dealIndex;
    public static int gameFrames;
    public static int elapsedMillis;
    public static int moveCount;
    public static int roundCount;
    public static int lastScore;
    public static boolean needsIntro;
    public static Sprite[] allPiles;
    public static int dialogState;
    public static int timerState;
    public static int menuDepth;
    public static int menuItemCount;
    public static int menuCursor;
    public static int mainMenuCursor;
    public static int menuRevealStep;
    public static long tallyTime;
    public static int displayedScore;
    public static int pendingBonus;
    public static int tallyStep;
    public static int pageCount;
    public static int scrollLine;
    public static int scrollMax;
    public static String cachedTitle;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static int pileCount;
    public static int selectedPile;
    public static int targetPile;
    public static Sprite dealtPile;
    public static int frameCount;
    public static int dialogFrames;
    public static int changeCounter;
    public static int inputBits;
    public static int inputHandled;
    public static int pendingAnimations;
    public static int autoState;
    public static boolean canInterrupt;
    public static int screenState;
    public static int pendingScreen;
    public static long lastUpdateTime;
    /**
     * Bitmask of areas to redraw. Handlers OR in single bits or the 252 mask for partial updates,
     * and assign 255 when everything must be redrawn.
     */
    public static int repaintFlags;

    /**
     * Advances the active screen by one frame when no dialog is open. screenState picks the
     * branch. Each branch tests inputBits masks and either changes screen, opens a dialog or moves
     * a cursor with wrap-around.
     */
    public static final void updateScreen() {
        switch (screenState) {
            case 1:
                // On screen 1, any bit of the 786448 mask ends the application.
                if ((inputBits & 786448) != 0) {
                    exitApp();
                    return;
                }
                break;
            case 2:
                // Screen 2 moves on to screen 3 on input or after 20 frames (two seconds at 10
                // frames per second), whichever comes first.
                if ((inputBits & 786448) != 0 || frameCount >= ((framesPerSecond * 2000) / 1000)) {
                    setScreen(3);
                    return;
                }
                return;
            case 3:
                // Screen 3 is the main menu driven by mainMenuCursor. Either the 524288 bit or
                // activating the exit row opens dialog 18.
                if ((inputBits & 524288) != 0) {
                    // Setting menuRevealStep to 4 ends the row-by-row reveal, so the dialog opens
                    // over a fully drawn menu.
                    menuRevealStep = 4;
                    openDialog(18);
                } else if ((inputBits & 262160) != 0) {
                    menuRevealStep = 4;
                    // This promo check has no else, so the row comparisons below still run in the
                    // same frame.
                    if (promoEnabled && mainMenuCursor == promoRow) {
                        openDialog(51);
                    }
                    if (mainMenuCursor == continueRow) {
                        openDialog(21);
                        // Assigned after openDialog, so dialog 21 starts on the stored slot
                        // whatever openDialog left in menuCursor.
                        menuCursor = selectedSlot;
                    } else {
                        if (mainMenuCursor == newGameRow) {
                            // When a saved game exists, dialog 24 asks what to do with it.
                            // Otherwise the type picker on screen 4 opens with gameType reset to
                            // 0.
                            if (hasSavedGame()) {
                                openDialog(24);
                            } else {
                                gameType = 0;
                                setScreen(4);
                            }
                        } else if (mainMenuCursor == helpRow) {
                            openDialog(4);
                        } else if (mainMenuCursor == statisticsRow) {
                            openDialog(20);
                        } else if (mainMenuCursor == settingsRow) {
                            openDialog(6);
                        } else if (mainMenuCursor == aboutRow) {
                            openDialog(10);
                        } else if (mainMenuCursor == exitRow) {
                            openDialog(18);
                        }
                    }
                } else {
                    if ((inputBits & 1) != 0) {
                        // Adding mainMenuRowCount before subtracting keeps the operand
                        // non-negative, so the cursor wraps. With 7 rows, cursor 0 moves to (0 + 7
                        // - 1) % 7 = 6.
                        mainMenuCursor = ((mainMenuCursor + mainMenuRowCount) - 1) % mainMenuRowCount;
                        repaintFlags = 255;
                    } else if ((inputBits & 2) != 0) {
                        mainMenuCursor = (mainMenuCursor + 1) % mainMenuRowCount;
                        repaintFlags = 255;
                    }
                }
                // Reveal the menu rows one by one
                if (menuRevealStep < 4 && frameCount % (framesPerSecond / 4) == 0) {
                    menuRevealStep++;
                    repaintFlags = 255;
                }
                // Bit 2 is ORed in on every frame the menu screen is updated, even when nothing
                // else changed.
                repaintFlags |= 2;
                return;
            case 4:
                // Screen 4 picks the game type. A left or right press only sets a flag (see
                // below). The type changes on the following frame, so the pressed state can be
                // drawn first through repaint bit 16.
                if (leftPressed) {
                    // Backward wrap over six types: (0 + 6 - 1) % 6 = 5, so type 0 goes to 5.
                    gameType = ((gameType + 6) - 1) % 6;
                    applyGameType();
                    cachedTitle = null;
                    repaintFlags = 255;
                    leftPressed = false;
                } else if (rightPressed) {
                    gameType = (gameType + 1) % 6;
                    applyGameType();
                    cachedTitle = null;
                    repaintFlags = 255;
                    rightPressed = false;
                } else {
                    if ((inputBits & 524288) != 0) {
                        setScreen(3);
                    } else if ((inputBits & 262160) != 0) {
                        // A new game is started and the table reset before saveStats runs, and
                        // only then is play screen 5 shown.
                        startGame(true);
                        resetTable();
                        saveStats();
                        setScreen(5);
                    }
                }
                // The rules key is checked even in a frame where the branch above has already
                // acted. Dialog 7 opens when rulesEditable() is true, and dialog 8 opens
                // otherwise.
                if ((inputBits & 32) != 0) {
                    if (rulesEditable()) {
                        openDialog(7);
                        return;
                    } else {
                        openDialog(8);
                        return;
                    }
                } else if ((inputBits & 4) != 0) {
                    leftPressed = true;
                    repaintFlags |= 16;
                    return;
                } else if ((inputBits & 8) != 0) {
                    rightPressed = true;
                    repaintFlags |= 16;
                    return;
                } else {
                    if ((inputBits & 1) != 0) {
                        // The same wrap-around as the main menu, applied to menuCursor and
                        // menuItemCount.
                        menuCursor = ((menuCursor + menuItemCount) - 1) % menuItemCount;
                        repaintFlags = 255;
                        return;
                    } else if ((inputBits & 2) != 0) {
                        menuCursor = (menuCursor + 1) % menuItemCount;
                        repaintFlags = 255;
                        return;
                    } else {
                        return;
                    }
                }
            case 5:
                // During play, the 524288 bit pauses. Without it, the frame goes to updateGame.
                if ((inputBits & 524288) != 0) {
                    pauseGame();
                    return;
                } else {
                    updateGame();
                    return;
                }
            case 6:
                exitApp();
                return;
            default:
                return;
        }
    }

    /**
     * Advances the open dialog by one frame. First, generic up/down movement wraps menuCursor when
     * the dialog has items. Then dialogState picks the dialog's own handling. dialogFrames counts
     * frames since the dialog opened and gates the input of some dialogs.
     */
    public static final void updateDialog() {
        // The cursor is captured before the generic movement, so dialog 20 can tell whether it
        // moved during this frame.
        int cursorPos = menuCursor;
        // Dialog 21 is skipped because it moves its cursor with left and right instead. The
        // item-count check keeps the modulo from dividing by zero.
        if (menuItemCount > 0 && dialogState != 21) {
            if ((inputBits & 1) != 0) {
                menuCursor = ((menuCursor + menuItemCount) - 1) % menuItemCount;
                repaintFlags |= 252;
            } else if ((inputBits & 2) != 0) {
                menuCursor = (menuCursor + 1) % menuItemCount;
                repaintFlags |= 252;
            }
        }
        switch (dialogState) {
            case 1:
                // Dialog 1 tallies the score in steps 0 to 9. Each step loads a pendingBonus,
                // counts it into displayedScore, waits four seconds and moves on. The animation
                // stops at step 10.
                if (tallyStep < 10) {
                    long time = System.currentTimeMillis();
                    if (pendingBonus != 0) {
                        // Count the pending bonus down into the displayed score
                        if (time - tallyTime >= 2000) {
                            // sub is the number of milliseconds past the first two seconds, plus
                            // one. pendingBonus moves toward zero by that much and is clamped at
                            // zero from either side.
                            int sub = ((int) (time - tallyTime)) - 2000 + 1;
                            int amt = pendingBonus;
                            if (pendingBonus < 0) {
                                pendingBonus += sub;
                                if (pendingBonus > 0) {
                                    pendingBonus = 0;
                                }
                            } else {
                                pendingBonus -= sub;
                                if (pendingBonus < 0) {
                                    pendingBonus = 0;
                                }
                            }
                            // Java's % keeps the sign, so this rounds toward zero to a multiple of
                            // 100 for positive and negative values. With pendingBonus 1000 and
                            // 2050 ms elapsed: sub 51, pending 949, then 900.
                            pendingBonus -= pendingBonus % 100;
                            // The amount consumed (old minus new pending) is added to the shown
                            // score, which never goes below 0. In the example above,
                            // displayedScore rises by 100.
                            displayedScore = Math.max(0, (displayedScore + amt) - pendingBonus);
                            // Moving tallyTime to two seconds before now means the next frame's
                            // sub counts only the milliseconds that have passed since this frame.
                            tallyTime = time - 2000;
                            if (pendingBonus == 0) {
                                pendingBonus = 0;
                            }
                        }
                        repaintFlags |= 64;
                    } else if (time - tallyTime >= 4000) {
                        // The step is incremented before the switch, so case 0 is reached only
                        // when tallyStep was -1 on entry.
                        tallyStep++;
                        tallyTime = time;
                        switch (tallyStep) {
                            case 0:
                                pendingBonus = ((bonusFor(0) + bonusFor(9)) + bonusFor(8)) + bonusFor(5);
                                break;
                            case 1:
                                pendingBonus = bonusFor(1) + bonusFor(2);
                                break;
                            case 2:
                                // Cases 2 to 8 fall through on purpose. When an item's source is
                                // zero, tallyStep is bumped and the next case is tried. For
                                // example, if scoreItems[4] is 0 and scoreItems[6] is not, the
                                // step goes 2 to 3 and loads bonusFor(6).
                                if (scoreItems[4] != 0) {
                                    pendingBonus = bonusFor(4);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 3:
                                if (scoreItems[6] != 0) {
                                    pendingBonus = bonusFor(6);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 4:
                                if (timerState != 0) {
                                    pendingBonus = bonusFor(3);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 5:
                                if (scoreItems[7] != 0) {
                                    pendingBonus = bonusFor(7);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 6:
                                if (scoreItems[10] != 0) {
                                    pendingBonus = bonusFor(10);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 7:
                                if (scoreItems[11] != 0) {
                                    pendingBonus = bonusFor(11);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 8:
                                if (scoreItems[12] != 0) {
                                    pendingBonus = bonusFor(12);
                                    break;
                                } else {
                                    tallyStep++;
                                }
                            case 9:
                                // Unless tallyContinues is set, step 9 jumps straight to 10, which
                                // ends the tally.
                                if (!tallyContinues) {
                                    tallyStep = 10;
                                    break;
                                }
                                break;
                        }
                        repaintFlags |= 252;
                    }
                    refreshDialog();
                }
                // Bit 128 is requested on every odd dialog frame. Dialog 1 then falls through into
                // the dismissal logic of dialogs 2 and 3.
                if (dialogFrames % 2 == 1) {
                    repaintFlags |= 128;
                }
            case 2:
            case 3:
                // Input is ignored until the dialog has been open framesPerSecond frames, one
                // second at 10 frames per second.
                if ((inputBits & 786448) != 0 && dialogFrames >= ((framesPerSecond * 1000) / 1000)) {
                    if (dialogState == 3) {
                        // Dialog 3 just closes and resumes play. Dialogs 1 and 2 either return to
                        // the type picker (524288) or start a fresh game.
                        closeDialog();
                        resumePlay(true);
                    } else {
                        if ((inputBits & 524288) != 0) {
                            setScreen(4);
                            screenState = 4;
                        } else {
                            startGame(true);
                            resetTable();
                            saveStats();
                        }
                        closeDialog();
                        // The promo flag is cleared before dialog 31 opens, so this path shows
                        // that dialog at most once per promoEnabled setting.
                        if (promoEnabled) {
                            promoEnabled = false;
                            openDialog(31);
                            break;
                        }
                    }
                }
                break;
            case 4:
                if ((inputBits & 524288) != 0) {
                    closeDialog();
                } else if ((inputBits & 262160) != 0) {
                    // Each row index from 0 to 5 maps to its own dialog. Other cursor values do
                    // nothing.
                    switch (menuCursor) {
                        case 0:
                            openDialog(11);
                            break;
                        case 1:
                            openDialog(30);
                            break;
                        case 2:
                            openDialog(12);
                            break;
                        case 3:
                            openDialog(13);
                            break;
                        case 4:
                            openDialog(14);
                            break;
                        case 5:
                            openDialog(15);
                            break;
                    }
                }
                repaintFlags |= 8;
                break;
            case 5:
                if ((inputBits & 524288) != 0) {
                    // Backing out reloads the stored settings before closing. Confirming runs
                    // applySettings after any row action.
                    loadSettings();
                    closeDialog();
                } else if ((inputBits & 262160) != 0) {
                    switch (menuCursor) {
                        case 0:
                            closeDialog();
                            break;
                        case 1:
                            openDialog(23);
                            break;
                        case 2:
                            openDialog(11);
                            break;
                        case 3:
                            // The type list in dialog 16 opens on the current game type.
                            menuCursor = gameType;
                            openDialog(16);
                            break;
                        case 4:
                            if (rulesEditable()) {
                                openDialog(7);
                                break;
                            } else {
                                openDialog(8);
                                break;
                            }
                        case 5:
                            toggleSound();
                            saveSettings();
                            break;
                        case 6:
                            openDialog(25);
                            break;
                    }
                    applySettings();
                }
                repaintFlags |= 8;
                break;
            case 6:
                if ((inputBits & 524288) != 0) {
                    saveSettings();
                    closeDialog();
                } else if ((inputBits & 262172) != 0) {
                    if (menuCursor == settingsToggleRow) {
                        settingsToggle = !settingsToggle;
                    } else if (!soundUnavailable && menuCursor == settingsSoundRow) {
                        toggleSound();
                    } else if (menuCursor == settingsResetRow) {
                        openDialog(19);
                    } else if (optionToggleAvailable && menuCursor == settingsExtraRow) {
                        settingsExtraToggle = !settingsExtraToggle;
                    }
                    applySettings();
                }
                repaintFlags |= 8;
                break;
            case 7:
                if ((inputBits & 524288) != 0) {
                    closeDialog();
                    // Leaving the rules editor with changed rules asks for confirmation during
                    // play (17), or when a saved game exists (29). Otherwise the new rules are
                    // applied and saved at once.
                    if (activeRules != pendingRules) {
                        if (screenState == 5) {
                            openDialog(17);
                        } else if (hasSavedGame()) {
                            openDialog(29);
                        } else {
                            activeRules = pendingRules;
                            saveSettings();
                        }
                    }
                } else if ((inputBits & 262172) != 0) {
                    toggleSelectedRule();
                }
                repaintFlags |= 8;
                break;
            case 9:
                if ((inputBits & 524288) != 0) {
                    closeDialog();
                    // The 524288 bit abandons the current game via abandonGame(true), and the
                    // 262160 mask just closes.
                    abandonGame(true);
                } else if ((inputBits & 262160) != 0) {
                    closeDialog();
                }
                break;
            case 15:
                if ((inputBits & 524288) != 0) {
                    closeDialog();
                } else if ((inputBits & 262160) != 0) {
                    openDialog(16);
                }
                repaintFlags |= 8;
                break;
            case 17:
                if ((inputBits & 262160) != 0) {
                    // Confirming applies the pending rules, saves them, restarts the game with a
                    // reset table, saves stats and calls closeDialog twice.
                    activeRules = pendingRules;
                    saveSettings();
                    startGame(true);
                    resetTable();
                    saveStats();
                    closeDialog();
                    closeDialog();
                    break;
                } else if ((inputBits & 524288) != 0) {
                    // Declining reloads settings, so pendingRules is rebuilt from storage before
                    // the dialog closes.
                    loadSettings();
                    closeDialog();
                    break;
                }
                break;
            case 18:
                if ((inputBits & 262160) != 0) {
                    // Confirming replaces this dialog with dialog 28, whose own confirm ends the
                    // application.
                    closeDialog();
                    openDialog(28);
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 19:
                if ((inputBits & 262160) != 0) {
                    closeDialog();
                    resetStats();
                    saveStats();
                    // resetSettings would overwrite ruleOneOn, so its value is kept in a local and
                    // put back before the settings are saved.
                    boolean sound = ruleOneOn;
                    resetSettings();
                    ruleOneOn = sound;
                    saveSettings();
                    deleteSavedGame();
                    openDialog(26);
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 20:
                if ((inputBits & 524288) != 0) {
                    closeDialog();
                }
                // Dialog 20 rebuilds its content and redraws fully only when the cursor moved this
                // frame.
                if (cursorPos != menuCursor) {
                    refreshDialog();
                    repaintFlags = 255;
                }
                repaintFlags |= 8;
                break;
            case 21:
                // Like screen 4, dialog 21 applies a left or right press one frame after the key
                // sets the flag.
                if (leftPressed) {
                    menuCursor = ((menuCursor + menuItemCount) - 1) % menuItemCount;
                    repaintFlags |= 252;
                    leftPressed = false;
                    break;
                } else if (rightPressed) {
                    menuCursor = (menuCursor + 1) % menuItemCount;
                    repaintFlags |= 252;
                    rightPressed = false;
                    break;
                } else if ((inputBits & 262160) != 0) {
                    cursorPos = menuCursor;
                    // Only slots below unlockedCount open dialog 22. Locked slots open dialog 27.
                    // menuCursor is restored after openDialog so the chosen slot is still in it
                    // when dialog 22 checks it.
                    if (menuCursor < unlockedCount) {
                        openDialog(22);
                    } else {
                        openDialog(27);
                    }
                    menuCursor = cursorPos;
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                } else if ((inputBits & 4) != 0) {
                    leftPressed = true;
                    repaintFlags |= 16;
                    break;
                } else if ((inputBits & 8) != 0) {
                    rightPressed = true;
                    repaintFlags |= 16;
                    break;
                }
                break;
            case 22:
                // The unlocked check is repeated before the cursor is stored as selectedSlot and
                // saved.
                if ((inputBits & 262160) != 0 && menuCursor < unlockedCount) {
                    selectedSlot = menuCursor;
                    saveStats();
                    closeDialog();
                    closeDialog();
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 23:
                if ((inputBits & 262160) != 0) {
                    closeDialog();
                    closeDialog();
                    setScreen(4);
                    abandonGame(false);
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 24:
                if ((inputBits & 262160) != 0) {
                    closeDialog();
                    setScreen(5);
                    // Resuming switches to play, then either shows dialog 3 first or restores the
                    // saved game and runs one automatic move step.
                    if (needsIntro) {
                        openDialog(3);
                        break;
                    } else {
                        restoreGame(false);
                        stepAutoMove();
                        break;
                    }
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    // Declining to resume goes to the type picker with type 0.
                    gameType = 0;
                    setScreen(4);
                    break;
                }
                break;
            case 25:
                if ((inputBits & 262160) != 0) {
                    closeDialog();
                    closeDialog();
                    setScreen(3);
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 27:
                if ((inputBits & 262160) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 28:
                if ((inputBits & 786448) != 0) {
                    closeDialog();
                    exitApp();
                    break;
                }
                break;
            case 29:
                if ((inputBits & 262160) != 0) {
                    activeRules = pendingRules;
                    saveSettings();
                    deleteSavedGame();
                    closeDialog();
                    break;
                } else if ((inputBits & 524288) != 0) {
                    closeDialog();
                    break;
                }
                break;
            case 31:
            case 51:
                if ((inputBits & 262160) != 0) {
                    closeDialog();
                    // If the platform cannot handle the request, ConnectionNotFoundException is
                    // swallowed and the application still exits.
                    try {
                        ((MIDlet) instance).platformRequest(promoUrl);
                    } catch (ConnectionNotFoundException e) {
                    }
                    exitApp();
                    setScreen(6);
                } else if ((inputBits & 524288) != 0) {
                    // The dialog number is read before closeDialog changes dialogState. Backing
                    // out of dialog 31 leads to screen 6 and the exit dialog. Backing out of
                    // dialog 51 only closes it.
                    boolean visit = dialogState == 31;
                    closeDialog();
                    if (visit) {
                        setScreen(6);
                        openDialog(28);
                    }
                }
                break;
            default:
                if ((inputBits & 786448) != 0) {
                    closeDialog();
                }
                break;
        }
        // Counted after handling, so the frame in which a dialog opens is frame 0.
        dialogFrames++;
    }

    /**
     * Flips the rule shown at menuCursor for the current gameType by calling toggleRule, setRule
     * and isRuleOn on rule bits, and keeps related bits consistent. Game types 0 to 4 have rows.
     * Type 5 and rows out of range change nothing, but applySettings still runs.
     */
    public static final void toggleSelectedRule() {
        switch (gameType) {
            case 0:
                switch (menuCursor) {
                    case 0:
                        toggleRule(1);
                        break;
                    case 1:
                        // When toggleRule(2) returns true, rule 16 is cleared and the list is
                        // redrawn.
                        if (toggleRule(2)) {
                            setRule(16, false);
                            repaintFlags |= 252;
                        }
                        break;
                    case 2:
                        // This row cycles three states: 4 on, then 8 on, then neither. From 4 on,
                        // toggling both bits moves to 8. From 8 on, toggling 8 clears it. From
                        // neither, 4 is turned on and 16 cleared.
                        if (isRuleOn(4)) {
                            toggleRule(4);
                            toggleRule(8);
                            break;
                        } else if (isRuleOn(8)) {
                            toggleRule(8);
                            break;
                        } else {
                            toggleRule(4);
                            setRule(16, false);
                            repaintFlags |= 252;
                            break;
                        }
                    case 3:
                        // When toggleRule(16) returns true, rules 2, 4 and 8 are cleared; when it
                        // returns false, rules 2 and 8 are set.
                        if (toggleRule(16)) {
                            setRule(2, false);
                            setRule(4, false);
                            setRule(8, false);
                        } else {
                            setRule(2, true);
                            setRule(8, true);
                        }
                        repaintFlags |= 252;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (menuCursor) {
                    case 0:
                        toggleRule(32);
                        break;
                    case 1:
                        toggleRule(64);
                        break;
                    case 2:
                        toggleRule(128);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (menuCursor) {
                    case 0:
                        toggleRule(256);
                        break;
                    case 1:
                        toggleRule(512);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (menuCursor) {
                    case 0:
                        toggleRule(1024);
                        break;
                    case 1:
                        toggleRule(2048);
                        break;
                    case 2:
                        // The same three-state cycle as above, using rule bits 4096 and 8192.
                        if (isRuleOn(4096)) {
                            toggleRule(4096);
                            toggleRule(8192);
                            break;
                        } else if (isRuleOn(8192)) {
                            toggleRule(8192);
                            break;
                        } else {
                            toggleRule(4096);
                            break;
                        }
                    case 3:
                        toggleRule(16384);
                        break;
                    case 4:
                        toggleRule(32768);
                        break;
                    case 5:
                        toggleRule(65536);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (menuCursor) {
                    case 0:
                        toggleRule(131072);
                        break;
                    case 1:
                        toggleRule(262144);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        applySettings();
    }

    /**
     * Advances play by one frame. It first runs pile animations. Input during an animation
     * finishes it at once. With no animation, it runs held automatic moves, then either passes
     * keys to the variant's handler or keeps automatic play going. Finally it updates the game
     * clock.
     */
    public static final void updateGame() {
        boolean refresh = false;

        for (int i = 0; i < pileCount; i++) {
            Sprite pile = allPiles[i];
            if (pile.advanceAnimation()) {
                refresh = true;
                // A pile whose visibleCount still differs from cardCount gets the next
                // changeCounter value as maxVisible. The counter is post-incremented, so piles get
                // increasing numbers in the order they are found in allPiles.
                if (pile.visibleCount != pile.cardCount) {
                    int i2 = changeCounter;
                    changeCounter = i2 + 1;
                    pile.maxVisible = i2;
                }
            }
        }
        if (refresh) {
            // Any input while piles are moving completes the animations and resets the view's
            // timer, so key presses skip animations.
            if (inputBits != 0) {
                finishAnimations();
                GameView.resetTimer();
            }
        } else {
            // While bit 131072 is held and autoState has bit 2 set, automatic moves repeat within
            // this single frame. tick() leaves that bit set between frames.
            while ((inputBits & 131072) != 0 && (autoState & 2) != 0) {
                stepAutoMove();
            }
            // Keys are handled when nothing is pending and no automatic play is running, or when
            // elapsedSeconds() is 0 with at least one move made.
            if ((pendingAnimations == 0 && autoState == 0) || (elapsedSeconds() == 0 && moveCount > 0)) {
                if ((inputBits & 16384) != 0) {
                    undoMove();
                } else {
                    switch (gameType) {
                        case 0:
                            handleFirstGameKeys(inputBits);
                            break;
                        case 1:
                            handleSecondGameKeys(inputBits);
                            break;
                        case 2:
                            handleThirdGameKeys(inputBits);
                            break;
                        case 3:
                            handleFourthGameKeys(inputBits);
                            break;
                        case 4:
                            handleFifthGameKeys(inputBits);
                            break;
                        case 5:
                            handleSixthGameKeys(inputBits);
                            break;
                    }
                }
            } else if (inputBits == 0 || !canInterrupt) {
                stepAutoMove();
                if (dealtPile.cardCount > 0) {
                    flushDealtPile();
                }
            } else {
                finishAnimations();
            }
        }
        // The sound plays only on the first frame after gameFrames is 0.
        if (gameFrames == 0) {
            playSound(131082);
        }
        gameFrames++;
        long now = System.currentTimeMillis();
        switch (timerState) {
            // State 2 only switches to 3, so the first counted interval starts from the
            // lastUpdateTime stored at the end of this frame.
            case 2:
                timerState = 3;
                break;
            case 3:
                int seconds = elapsedSeconds();
                // Each frame adds at most half a second to the game clock
                elapsedMillis = Math.min(85399000, (int) (elapsedMillis + Math.min(now - lastUpdateTime, 500L)));
                // Bit 32 is requested only when elapsedSeconds() returns a different value after
                // this update.
                if (elapsedSeconds() != seconds) {
                    repaintFlags |= 32;
                }
                break;
        }
        // Stored every frame whatever timerState is, so counting always measures from the previous
        // frame.
        lastUpdateTime = now;
    }

    /**
     * Moves scrollLine by one within 0 to scrollMax on the up and down bits, requesting a redraw
     * only when it actually moves.
     */
    public static final void updateScroll() {
        if ((inputBits & 1) != 0 && scrollLine > 0) {
            scrollLine--;
            repaintFlags |= 252;
        } else if ((inputBits & 2) != 0 && scrollLine < scrollMax) {
            scrollLine++;
            repaintFlags |= 252;
        }
    }

    /**
     * Runs one frame. Order matters: scrolling and the sound key come first, then the dialog or
     * the screen, then input is consumed. Exceptions from that work are swallowed, so the pending
     * screen change and the repaint still happen.
     */
    public static final void tick() {
        try {
            updateScroll();
            // The sound toggle is saved and applied immediately, so it works in every screen and
            // dialog.
            if ((inputBits & 32768) != 0) {
                toggleSound();
                saveSettings();
                repaintFlags |= 252;
                applySettings();
            }
            if (dialogState == 0) {
                updateScreen();
            } else {
                updateDialog();
            }
            frameCount++;
            // All input bits except 131072 are cleared after the frame. That bit stays set, so
            // updateGame keeps running held automatic moves.
            inputBits &= 131072;
            inputHandled = 0;
        } catch (Exception e) {
        }
        // pendingScreen is -1 when no change is queued. The change is applied after the update and
        // before painting.
        if (pendingScreen != -1) {
            applyPendingScreen();
        }
        ((Canvas) GameView.screen).repaint();
        ((Canvas) GameView.screen).serviceRepaints();
    }

    /**
     * Reads the first unsigned byte of record "s.dat" as a marker. Only the value 15 loads stored
     * stats and settings. A missing or unreadable record leaves -1, and that or any other value
     * wipes the record and rebuilds defaults.
     */
    public static final void loadSaveData() {
        int loadedState = -1;
        try {
            DataInputStream dis = openRecord("s.dat", 1);
            if (dis != null) {
                loadedState = dis.readUnsignedByte();
                dis.close();
            }
        } catch (Exception e) {

        }
        if (loadedState == 15) {
            loadStats();
            loadSettings();
            // Stats are written back straight after loading.
            saveStats();
            return;
        }
        // The record is deleted before the fresh single-byte marker record is written, and a
        // failed write is ignored.
        deleteRecord("s.dat");
        initInstallInfo();
        resetStats();
        resetSettings();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(15);
            writeRecord("s.dat", 1, baos.toByteArray());
        } catch (Exception e2) {
        }
    }

    /**
     * Records the current time and a randomInt(6) value as install data. It is called only when
     * the save marker is absent.
     */
    public static final void initInstallInfo() {
        installTime = System.currentTimeMillis();
        installCode = randomInt(6);
    }

    /**
     * The stats arrays must already exist with at least 7 entries. The full version starts with 11
     * unlocked slots, and other builds with 2, which limits the slots dialogs 21 and 22 accept.
     */
    public static final void resetStats() {
        statsCounter = 0;
        selectedSlot = 0;
        unlockedCount = fullVersion ? 11 : 2;
        for (int i = 0; i < 7; i++) {
            statsPlayed[i] = 0;
            // statsBest starts at 65535, while the other counters start at 0.
            statsBest[i] = 65535;
            statsWon[i] = 0;
            statsScore[i] = 0;
        }
    }
}
