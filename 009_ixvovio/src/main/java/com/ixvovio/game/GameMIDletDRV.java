/*
 * Runs the MIDlet's life cycle and its menu, text and list screens, and keeps a four-record store
 * named s.dat: record 1 is a marker, 2 the high scores, 3 the options and 4 the saved game.
 * startApp first builds the display, the resource loader and that store. onMenuSelect with index 0
 * then creates the session, the canvas and the sound manager. showScreen turns an integer screen
 * id into a List, Form, TextBox or the game canvas with its soft keys, and records the id in
 * screen and the one before it in previousScreen. commandAction reads those two fields to choose
 * the next id and calls showScreen again, so the screen number is the state linking menus, pause
 * handling and game launch.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.sound.SoundManager;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class GameMIDletDRV extends MIDlet implements CommandListener, Runnable {
    /**
     * Set by the constructor and used by destroyApp to call notifyDestroyed, after which it is
     * cleared.
     */
    private static GameMIDletDRV instance;
    /**
     * Null until initialize runs; startApp treats null as a first launch and anything else as a
     * resume, and releaseResources sets it back to null.
     */
    public static Display display;
    public GameCanvas canvas;
    public static ResourceLoader resources;
    /**
     * Created in onMenuSelect when index 0 is chosen, together with dataStore and canvas.
     */
    public static SoundManager sound;
    /**
     * Session state shared with the canvas; it also gives the next screen for ids 43 and 44
     * through handleStateInput and supplies the save-game bytes for record 4.
     */
    GameSession dataStore;
    
    // Screen state
    private int screen = -4;
    /**
     * Id shown before the current one, updated by showScreen only when the id changes. Several
     * screens overwrite it (6, 34 and 45 set 1, and 25 sets 24) so that Back goes to a fixed
     * place. The starting screen value of -4, like -3, makes commandAction ignore every command.
     */
    private int previousScreen;
    
    /**
     * Starts true and is cleared in onMenuSelect; returnToMenu polls it every 100 ms and waits
     * while it is true. Being volatile, a write made on another thread is seen by that polling
     * loop.
     */
    private volatile boolean loadComplete = true;
    private boolean loading = true;
    /**
     * Kept so commandAction can read the typed initials on screen 29; cleared once the score has
     * been handled.
     */
    private TextBox initialsBox = null;
    
    // Menu state
    public static int optionIndex = 0;
    /**
     * When true, Back from any screen goes to the main menu (1). It is set on a main-menu choice
     * and cleared on a pause-menu choice.
     */
    public static boolean inMainMenu = true;
    /**
     * Cleared on each pause-menu choice except "Return to game". While it is false, Back reapplies
     * the option flags to the physics objects and returns to the pause menu (25) instead of
     * previousScreen.
     */
    public static boolean resumeAllowed = true;
    // Screen opened for each entry of the options list
    public static int[] optionScreens = {50, 52, 53, 54, 55};
    /**
     * Result of reading record 4 for "Undercover"; it chooses between the continue/new menu (45)
     * and the quick guide (22).
     */
    private boolean hasSavedGame = false;
    /**
     * True only after "Continue Game"; cleared when a new game or a driving game starts.
     */
    private boolean continuing;

    
    // Soft-key commands
    public final Command gameQuitCommand = new Command("Quit", 3, 1000);
    /**
     * Commands come in pairs with the same label and type (Quit, Exit, Back). showScreen adds or
     * removes both members of a pair together, and commandAction treats them alike. The second
     * constructor argument is the MIDP command type: 2 BACK, 3 CANCEL, 4 OK, 7 STOP.
     */
    public final Command gameExitCommand = new Command("Exit", 7, 1000);
    public final Command backCommand = new Command("Back", 2, 1000);
    public final Command menuQuitCommand = new Command("Quit", 3, 1000);
    public final Command menuExitCommand = new Command("Exit", 7, 1000);
    
    /**
     * Added to forms and to the canvas only; lists fire their implicit select command instead,
     * which commandAction handles the same way as OK.
     */
    public final Command okCommand = new Command("OK", 4, 1000);
    public final Command secondaryBackCommand = new Command("Back", 2, 1000);
    public final Command cancelCommand = new Command("Cancel", 3, 1000);
    
    // Option list commands
    public final Command prevItemCommand = new Command("", 1, 2000);
    /**
     * Unlabelled commands that commandAction acts on only while on the options screen (4), where
     * each one inverts the highlighted flag in place.
     */
    public final Command nextItemCommand = new Command("", 1, 2000);
    public final Command selectCommand = new Command("", 4, 1);
    
    boolean keepScreen = false;
    
    // UI Elements
    Form form = new Form("");
    /**
     * Type 3 is List.IMPLICIT, so choosing an item fires SELECT_COMMAND at once. showScreen builds
     * a fresh list or form for every list or text screen, so commands from an earlier screen do
     * not stay attached.
     */
    List list = new List("", 3);
    /**
     * Six persisted flags. Index 0 enables sound, 1 to 4 are passed to Painter.setOptions for each
     * physics object, and 5 adds two extra entries to the driving-games list. Only the first five
     * appear on the options screen.
     */
    public boolean[] optionFlags = {true, true, false, true, false, false};
    
    // Copy of the option flags taken when entering the options screen
    public boolean[] savedOptionFlags = new boolean[optionFlags.length];
    
    // High score data
    private String lastName;
    /**
     * Five entries kept in descending score order by addHighScore and written to record 2 together
     * with lastName.
     */
    private String[] highScoreNames;
    private int[] highScores;
    /**
     * Body text for form screens 34, 35 and 44, set just before showScreen by showMessage or
     * showMessageWithFlags.
     */
    String message;
    /**
     * Item labels for list screen 43, set by showList.
     */
    String[] messageLines;
    /**
     * Title used by screens 43 and 44.
     */
    String subtitle;
    
    // Fonts
    public Font defaultFont;
    public Font largeFont;
    public Font smallFont;
    
    public int displayMode = 2;
    private boolean ready;

    // Set while paused; the next sound request after that is skipped
    public static boolean skipResume = true;
    /**
     * While true, resumeSound plays nothing.
     */
    public boolean soundPaused = false;
    /**
     * When set, the next resumeSound call with a non-negative id calls sound.resume and clears the
     * flag before playing, unless that call is the one being skipped.
     */
    public boolean soundSuspended = false;
    private boolean sessionStarted = false;
    
    public GameMIDletDRV() {
        defaultFont = Font.getDefaultFont();
        // MIDP FACE_PROPORTIONAL (64) with STYLE_BOLD (1), at SIZE_LARGE (16) here and SIZE_SMALL
        // (8) on the next line.
        largeFont = Font.getFont(64, 1, 16);
        smallFont = Font.getFont(64, 1, 8);
        instance = this;
    }
    
    /**
     * Called by the platform at launch and after every pause. The first call, with display still
     * null, builds everything. Later calls resume the canvas only when it is on screen and the
     * current id is 24; after pauseApp has shown the pause menu the id is 25, so resuming is left
     * to that menu. Clearing skipResume lets the next sound request play.
     */
    public void startApp() {
        skipResume = false;

        if (display == null) {
            initialize();
        } else if (canvas != null && display.getCurrent() == canvas && screen == 24) {
            canvas.resume();
            display.setCurrent(canvas);
        }
    }
    
    /**
     * Order matters here. The high-score arrays must exist before ensureSaveFile, which may fill
     * them with defaults, and readHighScores then overwrites them from record 2. resources.start3
     * runs last, once the store is ready.
     */
    void initialize() {
        display = Display.getDisplay(this);
        ready = false;
        resources = new ResourceLoader(this);
        resources.showForm("Initializing...", null, null);
        highScoreNames = new String[5];
        highScores = new int[5];
        ensureSaveFile();
        readHighScores();
        resources.start3();
    }

    /**
     * Zeroes pending input so no key stays held across the pause, and sets skipResume so the next
     * sound request is dropped. While the session is in state 20 nothing more happens. Otherwise,
     * a canvas that is running in state 2 is stopped and the pause menu (25) is shown.
     */
    public void pauseApp() {
        skipResume = true;

        if (dataStore != null) {
            dataStore.inputFlags = 0;
            dataStore.inputX = 0;
            dataStore.inputY = 0;

            if (dataStore.state == 20) {
                return;
            }
        }

        if (canvas != null && !canvas.stopped && canvas.state == 2) {
            canvas.stop();
            showScreen(25);
        }
    }
    
    /**
     * Releases the canvas and display, then tells the platform the MIDlet has finished through the
     * static instance.
     */
    public void destroyApp(boolean unconditional) {
        releaseResources();
        instance.notifyDestroyed();
        instance = null;
    }
    
    public void releaseResources() {
        if (canvas != null) {
            canvas.reset();
            canvas = null;
        }
        display = null;
    }

    /**
     * Maps a main-menu label to the next screen id, or -1 when no label matches. "Undercover"
     * resets the mission stats and calls readSaveData on record 4 with restore false: a true
     * result leads to the continue/new menu (45), otherwise to the quick guide (22). "Driving
     * Games" leads to its mission list (46). The third item is matched through
     * GameTables.mainMenuItems and not a literal.
     */
    private int screenForMenuItem(String itemName) {
        int result = -1;
        if (itemName.equals("Undercover")) {
            continuing = false;
            dataStore.resetMissionStats();
            dataStore.missionMode = 0;
            dataStore.storyIndex = 5;
            hasSavedGame = loadGameState(false);
            if (hasSavedGame) {
                result = 45;
            } else {
                result = 22;
            }
        } else if (itemName.equals("Driving Games")) {
            dataStore.resetMissionStats();
            continuing = false;
            dataStore.missionMode = 1;
            dataStore.storyIndex = 5;
            result = 46;
        } else if (itemName.equals(GameTables.mainMenuItems[2])) {
            result = 30;
        } else if (itemName.equals("Options")) {
            result = 4;
        } else if (itemName.equals("About")) {
            result = 9;
        } else if (itemName.equals("How to Play")) {
            result = 6;
        }

        return result;
    }
    public void showMessage(int screenId, String message) {
        this.message = message;
        showScreen(screenId);
    }

    public void showMessageWithFlags(int screenId, String message, boolean keepList, String subtitle) {
        this.message = message;
        this.keepScreen = keepList;
        this.subtitle = subtitle;
        showScreen(screenId);
    }

    public void showList(int screenId, String[] items, boolean keepList, String subtitle) {
        this.messageLines = items;
        this.keepScreen = keepList;
        this.subtitle = subtitle;
        showScreen(screenId);
    }
    
    /**
     * Works in three stages. The switch picks a list of labels, a text body or the canvas, or
     * shows a screen itself and sets alreadyShown. Next, a fresh List or Form gets its soft keys.
     * Last, the id becomes current. Example: id 1 gives the main-menu labels with showQuit true
     * and showBack false, so a new List gets menuQuitCommand and then gameQuitCommand.
     */
    public void showScreen(int screenId) {
        // Asks for a collection before building the new screen, because the old list or form is
        // dropped on each call.
        System.gc();
        boolean alreadyShown = false;
        Displayable current = null;
        Displayable gameScreen = null;
        String[] optionList = null;
        String text = null;
        String title = null;
        boolean showCancel = false;
        boolean showQuit = false;
        boolean showExit = false;
        boolean showOk = false;
        boolean showBack = true;
        // Showing the same id again leaves previousScreen as it was, so Back still leads out of
        // the screen.
        if (screenId != screen) {
            previousScreen = screen;
        }
        
        switch(screenId) {
            case -3:
                text = "Initializing...";
                break;
            case 0:
                optionList = GameTables.exitMenuItems;
                showOk = true;
                break;
            case 1:
                optionList = GameTables.mainMenuItems;
                showQuit = true;
                showOk = true;
                showBack = false;
                break;
            case 4:
                title = "Options";
                // The flags are copied only when coming from the main menu; coming back from a
                // sub-screen keeps the earlier copy.
                if (screen == 1) {
                    for (int i = 0; i < 5; ++i) {
                        savedOptionFlags[i] = optionFlags[i];
                    }
                }
                // Each of the five rows shows the on or off label for its flag's current value, so
                // changes made on sub-screens 50 to 55 appear here.
                optionList = new String[5];
                for (int i = 0; i < 5; ++i) {
                    optionList[i] = optionFlags[i]
                            ? GameTables.onOptionLabels[i]
                            : GameTables.offOptionLabels[i];
                }
                showOk = true;
                showBack = true;
                break;
            case 6:
                text = "Undercover\nYou are FBI Secret Agent Tanner on temporary assignment with the Miami P.D. Your assignment: track down an International gang of car thieves.\n\nYour progress will automatically be saved after completing each mission.\n\nChoose from Directional or Real Steering by pressing the * key while in game.\n\nOut of Car\nIn some missions, Tanner may exit his vehicle in order to complete the mission goals. To exit a vehicle, press the 0-key while it is stopped.\n\nScoring\nPoints are awarded for completing each mission. Bonus points can be earned if your car is in good condition at the end of the mission. In timed missions, a bonus is added for completing the mission quickly.";
                title = "How to Play";
                // Back from the help text always returns to the main menu.
                previousScreen = 1;
                showOk = true;
                break;
            case 9:
                title = "About";
                text = "DRIV3R v. 1.0\nDeveloped and published by Ixvovio, Inc.\nwww.ixvovio.com\n\nTerms of use: By accessing Ixvovio's services, you accept and agree to the terms of service and agree to be bound by them. For complete information on legal notices and terms of service, go to our web site ixvovio.com from your PC browser.\n\nDRIVER(TM) 3 and DRIV3R(TM) (c)2004 Atari, Inc. All rights reserved.\n\nGame code (c)2004 by Ixvovio, Inc. All Rights Reserved.";
                break;
            case 22:
                title = "Quick Guide\n------------\nEnter/Exit vehicle: 0\n\nDirectional Steering\nMove Up: 2 or Up\nMove Down: 8 or Down\nMove Left: 4 or Left\nMove Right: 6 or Right\nReverse: 5 or OK\n\nReal Steering\nForward: 2 or Up\nReverse: 8 or Down\nTurn Left: 4 or Left\nTurn Right: 6 or Right\n\nReal Steering Burnout\nTurn Left: 1 or Up/Left\nTurn Right: 3 or Up/Right\n\nReal Steering E-Brake\nTurn Left: 7 or Down/Left\nTurn Right: 9 or Down/Right\n";
                text = title;
                showOk = true;
                showBack = true;
                break;
            case 24:
                form.removeCommand(okCommand);
                form.removeCommand(secondaryBackCommand);
                form.removeCommand(backCommand);
                // A missing or still-running canvas gets a background thread that runs
                // markLoadDone; a canvas that was stopped by a pause is resumed instead.
                if (canvas == null) {
                    startBackgroundLoad();
                } else if (!canvas.isStopped()) {
                    startBackgroundLoad();
                } else {
                    canvas.resume();
                }

                // Coming from the mission-loading screen (40) sets alreadyShown, so nothing is put
                // on the display here and only the id changes.
                if (previousScreen != 40) {
                    gameScreen = canvas;
                } else {
                    alreadyShown = true;
                }

                showExit = true;
                showBack = false;
                break;
            case 25:
                optionList = GameTables.pauseMenuItems;
                // Back from the pause menu always means the game screen (24).
                previousScreen = 24;
                showBack = false;
                showOk = false;
                break;
            case 29:
                // Initials entry for a new high score
                initialsBox = new TextBox("Enter Initials:", null, 3, 0);
                // The TextBox takes at most 3 characters with constraint 0 (TextField.ANY); OK is
                // its only command.
                initialsBox.addCommand(okCommand);
                initialsBox.setCommandListener(this);
                display.setCurrent(initialsBox);
                alreadyShown = true;
                break;
            case 30:
                // showHighScores builds and shows its own form, so the generic display step below
                // is skipped.
                showHighScores(true);
                alreadyShown = true;
                break;
            case 34:
                previousScreen = 1;
                text = message;
                break;
            case 35:
                text = message;
                showBack = false;
                showQuit = true;
                break;
            case 39:
                showBack = false;
                showOk = false;
                // The loading text is shown for a moment; the end of showScreen then switches
                // straight on to screen 24.
                text = "Loading";
                break;
            case 40:
                text = "Please wait, loading mission data...";
                showOk = true;
                showBack = true;
                break;
            case 43:
                optionList = messageLines;
                title = subtitle;
                showOk = true;
                showBack = false;
                break;
            case 44:
                text = message;
                title = subtitle;
                showOk = true;
                showBack = false;
                break;
            case 45:
                title = "Undercover";
                optionList = GameTables.continueMenuItems;
                showBack = true;
                showOk = true;
                previousScreen = 1;
                break;
            case 46:
                title = "Driving Games";
                // With flag 5 on, rows 5 and 6 exist and later become storyIndex values 5 and 6 in
                // commandAction.
                if (optionFlags[5]) {
                    optionList = new String[]{"Drive", "Follow", "Evade", "Kill", "Defend", "*Speed Demon*", "*Fugitive*"};
                } else {
                    optionList = new String[]{"Drive", "Follow", "Evade", "Kill", "Defend"};
                }

                showBack = true;
                showOk = true;
                previousScreen = 1;
                break;
            case 50:
                // Screens 50 to 55 all show a list picked from GameTables; setOption stores true
                // when row 0 is chosen.
                title = new String("Sound");
                optionList = GameTables.soundToggleLabels; // on/off toggle
                showBack = false;
                showOk = true;
                break;
            case 52:
                title = new String("Steering Control");
                optionList = GameTables.controlModeLabels;
                showBack = false;
                showOk = true;
                break;
            case 53:
                title = new String("Lane Change");
                optionList = GameTables.soundToggleLabels; // on/off toggle
                showBack = false;
                showOk = true;
                break;
            case 54:
                title = new String("Camera");
                optionList = GameTables.cameraModeLabels;
                showBack = false;
                showOk = true;
                break;
            case 55:
                title = new String("Traction");
                optionList = GameTables.soundToggleLabels; // on/off toggle
                showBack = false;
                showOk = true;
                break;
            default:
                break;
        }
        
        if (!alreadyShown) {
            // With neither a list nor text, only the canvas case comes here, and commands on the
            // existing canvas are added or removed in place.
            if (optionList == null && text == null) {
                if (gameScreen != null) {
                    current = gameScreen;
                    if (showOk) {
                        current.addCommand(okCommand);
                    } else {
                        current.removeCommand(okCommand);
                    }

                    if (showBack) {
                        current.addCommand(secondaryBackCommand);
                        current.addCommand(backCommand);
                    } else {
                        current.removeCommand(secondaryBackCommand);
                        current.removeCommand(backCommand);
                    }

                    if (showExit) {
                        current.addCommand(menuExitCommand);
                        current.addCommand(gameExitCommand);
                    } else {
                        current.removeCommand(menuExitCommand);
                        current.removeCommand(gameExitCommand);
                    }

                    if (showQuit) {
                        current.addCommand(menuQuitCommand);
                        current.addCommand(gameQuitCommand);
                    } else {
                        current.removeCommand(menuQuitCommand);
                        current.removeCommand(gameQuitCommand);
                    }
                }
            } else {
                // For list screens, the old list loses its commands before it is dropped, and a
                // new implicit list is built from the labels.
                if (optionList != null) {
                    // Remove commands from current list
                    list.removeCommand(secondaryBackCommand);
                    list.removeCommand(okCommand);
                    list.removeCommand(menuExitCommand);
                    list.removeCommand(menuQuitCommand);
                    list.removeCommand(backCommand);
                    list.removeCommand(gameExitCommand);
                    list.removeCommand(gameQuitCommand);
                    list = null;

                    // Create new list
                    list = new List(title, 3);
                    int length = optionList.length;
                    for (int i = 0; i < length; ++i) {
                        list.append(optionList[i], null);
                    }
                    current = list;
                } else {
                    // Remove commands from current form
                    form.removeCommand(secondaryBackCommand);
                    form.removeCommand(okCommand);
                    form.removeCommand(menuExitCommand);
                    form.removeCommand(menuQuitCommand);
                    form.removeCommand(backCommand);
                    form.removeCommand(gameExitCommand);
                    form.removeCommand(gameQuitCommand);
                    // The same for text screens: the old form loses its commands and a new form
                    // holds the single text item.
                    form = null;

                    // Create new form
                    form = new Form(title);
                    form.append(text);
                    current = form;
                }

                // One left soft key is chosen, by priority Back, Exit, Quit, Cancel, and its twin
                // of the same command type is added after it. Example: the pause menu has showBack
                // false and no Exit or Quit, so it gets no left key at all.
                Command leftCommand = showBack ? secondaryBackCommand
                        : (showExit ? menuExitCommand
                        : (showQuit ? menuQuitCommand
                        : (showCancel ? cancelCommand : null)));

                if (leftCommand != null) {
                    current.addCommand(leftCommand);
                    if (leftCommand.getCommandType() == 2) {
                        current.addCommand(backCommand);
                    }
                    if (leftCommand.getCommandType() == 7) {
                        current.addCommand(gameExitCommand);
                    }
                    if (leftCommand.getCommandType() == 3) {
                        current.addCommand(gameQuitCommand);
                    }
                }

                // Lists get no OK because choosing an item already fires List.SELECT_COMMAND.
                if (showOk && !(current instanceof List)) {
                    current.addCommand(okCommand);
                }
            }

            // The listener is attached to both the canvas and the new screens, so commandAction
            // receives their commands.
            display.setCurrent(current);
            current.setCommandListener(this);
        }

        // The id is stored even when alreadyShown is set, which lets commandAction handle the
        // TextBox, the high-score form and the canvas.
        screen = screenId;
        keepScreen = false;

        // Because screen is already 39, the nested call records 39 as previousScreen rather than
        // 40, so case 24 makes the canvas current.
        if (screen == 39) {
            showScreen(24);
        }
    }
    
    /**
     * Works out the next screen id from the command, the current id and, for lists, the selected
     * row. It then calls showScreen once, unless suppress is set because a case already changed
     * the display or nothing should change. Any exception during handling is caught and ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        int selectedIndex = -1;
        String selectedLabel = null;
        // Commands arriving before the first real screen (ids -4 and -3) are ignored.
        if (screen != -3 && screen != -4) {
            try {
                boolean handled = false;
                boolean suppress = false;
                int nextScreen = screen;
                // On lists, the selected row and its label drive the switch below; for other
                // screens they stay -1 and null.
                if (displayable instanceof List) {
                    selectedIndex = ((List) displayable).getSelectedIndex();
                    selectedLabel = ((List) displayable).getString(selectedIndex);
                }

                // Only OK or a list selection goes into the switch for each screen; the soft keys
                // are handled after it.
                if (command != okCommand && command != List.SELECT_COMMAND) {
                    if (command == prevItemCommand) {
                        if (screen == 4) {
                            handled = true;
                            toggleOptionAt(selectedIndex, -1);
                        }
                    } else if (command == nextItemCommand && screen == 4) {
                        handled = true;
                        toggleOptionAt(selectedIndex, 1);
                    }
                } else {
                    handled = true;

                    switch(screen) {
                        case 0:
                            // On the exit-confirm list, row 0 turns into Back and any other row
                            // ends the MIDlet.
                            if (selectedIndex == 0) {
                                command = secondaryBackCommand;
                            } else {
                                destroyApp(true);
                                suppress = true;
                            }
                            break;
                        case 1:
                            inMainMenu = true;
                            sound.stopAll();
                            nextScreen = screenForMenuItem(selectedLabel);
                            break;
                        case 4:
                            // Row i opens optionScreens[i]; for example, row 1 opens screen 52.
                            // optionIndex remembers which flag setOption will change.
                            nextScreen = optionScreens[selectedIndex];
                            optionIndex = selectedIndex;
                            for (int i = 0; i < 5; ++i) {
                                savedOptionFlags[i] = optionFlags[i];
                            }
                            break;
                        case 6:
                            nextScreen = 1;
                            break;
                        case 22:
                            // A quick guide opened from the pause menu returns to it; otherwise it
                            // leads to the mission-loading screen (40).
                            if (previousScreen == 25) {
                                nextScreen = previousScreen;
                            } else {
                                nextScreen = 40;
                            }
                            break;
                        case 25:
                            inMainMenu = false;
                            // Each pause-menu choice clears resumeAllowed. Only "Return to game"
                            // sets it again and turns into Back, which then goes to
                            // previousScreen, 24.
                            resumeAllowed = false;
                            if (selectedLabel.equals("Return to game")) {
                                command = secondaryBackCommand;
                                resumeAllowed = true;
                            } else if (selectedLabel.equals("Options")) {
                                nextScreen = 4;
                            } else if (selectedLabel.equals("Exit to menu")) {
                                // The canvas is reset before the main menu is shown.
                                canvas.reset();
                                nextScreen = 1;
                            } else if (selectedLabel.equals("Quick Guide")) {
                                nextScreen = 22;
                            } else if (selectedLabel.equals("Show Mission")) {
                                // The mission text is shown here through screen 44, so suppress
                                // prevents a second showScreen.
                                dataStore.state = 7;
                                showMessageWithFlags(44, LevelData.getSubtitle(dataStore.mission), false, null);
                                suppress = true;
                            }
                            break;
                        case 29:
                            // If the write fails, the memory warning (34) is shown instead of the
                            // table.
                            if (addHighScore(initialsBox.getString(), dataStore.totalScore)) {
                                nextScreen = 30;
                            } else {
                                suppress = true;
                                showMessage(34, GameTables.memoryWarning);
                            }
                            initialsBox = null;
                            break;
                        case 30:
                            nextScreen = 1;
                            break;
                        case 39:
                            suppress = true;
                            break;
                        case 40:
                            nextScreen = 24;
                            break;
                        case 43:
                            // dataStore gives the next id; only 24 is shown from here.
                            nextScreen = dataStore.handleStateInput(selectedIndex);
                            if (nextScreen != 24) {
                                suppress = true;
                            }
                            break;
                        case 44:
                            nextScreen = dataStore.handleStateInput(-1);
                            // Here both 24 and 25 are shown; other ids are not.
                            if (nextScreen != 24 && nextScreen != 25) {
                                suppress = true;
                            }
                            break;
                        case 45:
                            // "Continue Game" calls readSaveData with restore true; both choices
                            // then go to the quick guide.
                            if (selectedLabel.equals("Continue Game")) {
                                continuing = true;
                                loadGameState(true);
                            } else if (selectedLabel.equals("New Game")) {
                                continuing = false;
                                dataStore.resetMissionStats();
                            }

                            nextScreen = 22;
                            break;
                        case 46:
                            // The selected row becomes the story index, so 5 and 6 are possible
                            // only when flag 5 is set.
                            dataStore.storyIndex = selectedIndex;
                            nextScreen = 22;
                            break;
                        case 50:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                            // Row 0 means on; the options list (4) is then rebuilt with the
                            // updated labels.
                            setOption(optionIndex, selectedIndex);
                            nextScreen = 4;
                            break;
                        default:
                            suppress = true;
                            break;
                    }
                }

                // Back goes to the main menu when inMainMenu is set. Otherwise, when resumeAllowed
                // is false, it reapplies options and goes to the pause menu. In the remaining case
                // it goes to previousScreen.
                if (command == secondaryBackCommand || command == backCommand) {
                    nextScreen = previousScreen;
                    if (inMainMenu) {
                        nextScreen = 1;
                    } else if (!resumeAllowed) {
                        // The option flags are pushed into each of the eight physics slots that is
                        // filled, so changes made from the pause menu reach the game.
                        for (int i = 0; i < 8; ++i) {
                            if (dataStore.physics[i] != null) {
                                Painter.setOptions(dataStore.physics[i], optionFlags[1], optionFlags[4], optionFlags[3], optionFlags[2]);
                            }
                        }

                        nextScreen = 25;
                    }
                } else if (command == menuExitCommand || command == gameExitCommand) {
                    // Exit during play stops the canvas and opens the pause menu.
                    canvas.stop();
                    nextScreen = 25;
                } else if (command == menuQuitCommand || command == gameQuitCommand) {
                    // Quit on the screen 35 message ends the MIDlet at once; anywhere else it
                    // opens the exit-confirm list (0).
                    if (screen == 35) {
                        suppress = true;
                        destroyApp(true);
                    } else {
                        nextScreen = 0;
                    }
                } else if (command != cancelCommand && !handled) {
                    suppress = true;
                }

                if (!suppress) {
                    showScreen(nextScreen);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs markLoadDone on a new thread, so showScreen returns without waiting for the canvas to
     * start.
     */
    public void startBackgroundLoad() {
        Runnable loader = new Runnable() {
            private final GameMIDletDRV owner;

            {
                this.owner = GameMIDletDRV.this;
            }

            public void run() {
                this.owner.markLoadDone();
            }
        };
        (new Thread(loader)).start();
    }

    /**
     * A failure in start2 is ignored; state 2 is set either way, and it is the state pauseApp
     * checks before stopping the canvas.
     */
    public void markLoadDone() {
        try {
            canvas.start2();
        } catch (Exception e) {
        }

        canvas.state = 2;
    }

    /**
     * Builds one text block of five name and score entries, each followed by a dashed separator,
     * and shows it on a new form with OK. From screen 30, commandAction maps that OK to the main
     * menu.
     */
    private void showHighScores(boolean showScores) {
        String title = null;
        String[] names = null;
        int[] scores = null;
        if (showScores) {
            title = "High Scores";
            names = highScoreNames;
            scores = highScores;
        }

        String text = "";

        for (int i = 0; i < 5; ++i) {
            text = text + names[i] + "\n";
            text = text + scores[i] + "\n----------\n";
        }

        Form scoreForm = new Form(title);
        scoreForm.append(text);
        scoreForm.addCommand(okCommand);
        display.setCurrent(scoreForm);
        scoreForm.setCommandListener(this);
    }

    /**
     * With true, flag 0 is inverted without saving; with false, the current flags are saved
     * unchanged. In both cases the sound manager is then enabled to match flag 0.
     */
    public void toggleSound(boolean toggle) {
        if (toggle) {
            optionFlags[0] = !optionFlags[0];
        } else {
            saveOptions();
        }

        sound.setEnabled(optionFlags[0]);
    }

    /**
     * Record 1 must hold exactly four bytes of 1. Otherwise the store is deleted and rebuilt in
     * this order: default high scores in record 2, options in 3, 2048 zero bytes in 4, and only
     * then the marker in 1. Since the marker is written last, a rebuild that stopped partway is
     * redone on the next start. The result is false if any write fails or recordSize reports less
     * than 5120.
     */
    private boolean ensureSaveFile() {
        boolean ok = false;
        byte[] marker = GameSession.readRecord("s.dat", 1);
        if (marker == null || marker.length != 4 || marker[0] != 1 || marker[1] != 1 || marker[2] != 1 || marker[3] != 1) {
            GameSession.deleteRecordStore("s.dat");
            marker = new byte[1];
            marker[0] = 0;

            for (int i = 0; i < 5; ++i) {
                // Defaults are the name "XXX" with score 0 in each of the five slots.
                highScoreNames[i] = new String("XXX");
                highScores[i] = 0;
            }

            lastName = "";
            if (writeHighScores() && saveOptions()) {
                byte[] gameData = new byte[2048];
                if (gameData != null && GameSession.writeRecord("s.dat", 4, gameData)) {
                    byte[] markerBytes = new byte[4];
                    markerBytes[3] = 1;
                    markerBytes[2] = 1;
                    markerBytes[1] = 1;
                    markerBytes[0] = 1;
                    if (GameSession.writeRecord("s.dat", 1, markerBytes)) {
                        ok = true;
                    }
                }
            }
        } else {
            ok = true;
        }

        if (ok && GameSession.recordSize("s.dat") < 5120) {
            ok = false;
        }

        return ok;
    }

    /**
     * Reads record 2 in the same order writeHighScores writes it: five UTF name and int score
     * pairs, then lastName. A read error is ignored, and the values not yet read stay as they
     * were.
     */
    private void readHighScores() {
        try {
            DataInputStream stream = GameSession.openRecordStream("s.dat", 2);

            for (int i = 0; i < 5; ++i) {
                highScoreNames[i] = new String(stream.readUTF());
                highScores[i] = stream.readInt();
            }

            lastName = stream.readUTF();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Compares with the lowest of the five scores; a tie does not qualify.
     */
    public boolean isHighScore(int score) {
        return score > highScores[4];
    }

    /**
     * Finds the first slot whose score is lower than the new one, shifts the later entries down
     * one place, dropping the last, and stores the new entry there. Example: scores 900, 500, 300,
     * 0, 0 and a new 500 give position 2, because equal scores stay ahead, and the result is 900,
     * 500, 500, 300, 0.
     */
    private boolean addHighScore(String name, int score) {
        int position;
        for (position = 0; position < 5 && score <= highScores[position]; ++position) {
        }

        for (int i = 4; i > position; --i) {
            highScoreNames[i] = highScoreNames[i - 1];
            highScores[i] = highScores[i - 1];
        }

        highScoreNames[position] = name;
        lastName = name;
        highScores[position] = score;
        return writeHighScores();
    }

    /**
     * Returns false when serialising or writing record 2 fails.
     */
    private boolean writeHighScores() {
        boolean result = false;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for (int i = 0; i < 5; ++i) {
                out.writeUTF(highScoreNames[i]);
                out.writeInt(highScores[i]);
            }

            out.writeUTF(lastName);
            result = GameSession.writeRecord("s.dat", 2, bytes.toByteArray());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Writes all six flags, one byte each, to record 3 and returns whether the write succeeded.
     */
    public boolean saveOptions() {
        boolean result = false;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for (int i = 0; i < optionFlags.length; ++i) {
                out.writeBoolean(optionFlags[i]);
            }

            result = GameSession.writeRecord("s.dat", 3, bytes.toByteArray());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Reads the flags back in index order; if the stream is null, nothing changes.
     */
    private void loadOptions() {
        try {
            DataInputStream stream = GameSession.openRecordStream("s.dat", 3);
            if (stream != null) {
                for (int i = 0; i < optionFlags.length; ++i) {
                    optionFlags[i] = stream.readBoolean();
                }

                stream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * restore is false when choosing the Undercover menu and true on "Continue Game"; the record 4
     * stream goes straight to readSaveData.
     */
    private boolean loadGameState(boolean restore) {
        DataInputStream stream = GameSession.openRecordStream("s.dat", 4);
        return dataStore.readSaveData(stream, restore);
    }

    /**
     * Overwrites record 4 with buildSaveData(false) and reports whether the write succeeded.
     */
    public boolean saveGameState() {
        return GameSession.writeRecord("s.dat", 4, dataStore.buildSaveData(false));
    }

    public void run() {
    }

    /**
     * value is the row chosen on a sub-screen, and row 0 stores true. For the sound flag, the
     * manager is updated and, when sound is turned on, sound 4 is requested through resumeSound.
     * The flags are saved in every case.
     */
    private void setOption(int index, int value) {
        optionFlags[index] = value == 0;
        if (index == 0) {
            sound.setEnabled(optionFlags[0]);
            if (optionFlags[index]) {
                resumeSound(4);
            }
        }

        saveOptions();
    }

    /**
     * Inverts the flag at index. For index 0, toggleSound(false) saves and applies the new sound
     * state before sound 4 is requested, and saveOptions then writes the flags again.
     */
    private void toggleOptionAt(int index, int direction) {
        if (index < optionFlags.length) {
            optionFlags[index] = !optionFlags[index];
        }

        if (index == 0) {
            toggleSound(false);
            if (optionFlags[index]) {
                resumeSound(4);
            }
        }

        saveOptions();
    }

    /**
     * Index 0 starts a session. The resource loader swaps resource sets, then the session and
     * canvas are created. Saved options are loaded before the sound manager so its enabled state
     * matches flag 0. Last come the backdrop, the loading display and clearing loadComplete. Any
     * other index shows screen 35, whose Quit key ends the MIDlet.
     */
    public void onMenuSelect(int selectedIndex, String label) {
        if (selectedIndex == 0) {
            resources.releaseResource(1, 1);
            resources.loadResource(1, 2);
            dataStore = new GameSession(this);
            canvas = new GameCanvas(dataStore, this);
            loadOptions();
            sound = new SoundManager(this, resources);
            sound.load(GameTables.levelNumbers, GameTables.levelRepeats);
            sound.setEnabled(optionFlags[0]);
            canvas.backdrop = resources.getImage(2);
            canvas.showLoading(0, 3000);
            loadComplete = false;
        } else {
            String text;
            switch (selectedIndex) {
                case 1:
                    text = "";
                    break;
                case 3:
                    text = "";
                    break;
                case 4:
                    text = "";
                    break;
                default:
                    text = "";
                    break;
            }

            showMessage(35, text);
        }
    }

    /**
     * The first request after a pause is dropped and only clears skipResume. Otherwise, for a
     * non-negative id, a suspended manager is resumed, and the id is played when sound is not
     * paused and flag 0 is on.
     */
    public void resumeSound(int soundId) {
        if (skipResume) {
            skipResume = false;
        } else {
            if (soundId >= 0) {
                if (soundSuspended) {
                    soundSuspended = false;
                    sound.resume();
                }

                if (sound != null && !soundPaused && optionFlags[0]) {
                    sound.play(soundId, 0);
                }
            }

        }
    }

    /**
     * Releases the game's resources and sets the canvas to state 0. It then waits in 100 ms sleeps
     * until loadComplete is false, shows the main menu and asks for a collection.
     */
    public void returnToMenu() {
        resources.releaseResource(1, 2);
        canvas.backdrop = null;
        canvas.state = 0;

        while (loadComplete) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        showScreen(1);
        System.gc();
    }
}
