/*
 * Drives the game's menus, screens and resource loading as a MIDlet. commandAction turns the
 * current screen id, the chosen command and the list selection into a new screen id, and
 * showScreen builds the Form, List or game canvas for that id, attaches its commands and makes it
 * current. The two methods share screenId, returnScreenId and a selection stack that remembers
 * list positions across screens. The session, player and data store exist only between
 * startSession and endSession. Resources are read from the packed file "/r.dat" through
 * resourceIndex, and decoded images are cached by loadImage. startApp must run first, because it
 * creates the display and the canvas that every later method uses.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import com.ixvovio.tile.TileMap;
import com.ixvovio.util.Settings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDletBDG extends MIDlet implements CommandListener {
    public Display display;
    /**
     * Shared by every caller of clearTextBuffer, so text built here must be copied out with
     * toString before another caller clears it.
     */
    private static final StringBuffer textBuffer = new StringBuffer(256);
    public Font font;

    // UI Commands
    public final Command quitCommand = new Command("Quit", Command.CANCEL, 1000);
    public final Command menuCommand = new Command("Menu", Command.SCREEN, 1000);
    public final Command okCommand = new Command("Ok", Command.OK, 1000);
    public final Command backCommand = new Command("Back", Command.BACK, 1000);
    public final Command yesCommand = new Command("Yes", Command.OK, 1000);
    public final Command noCommand = new Command("No", Command.CANCEL, 1000);
    public final Command useCommand = new Command("Use", Command.SCREEN, 1000);
    public final Command sellCommand = new Command("Sell", Command.SCREEN, 1000);
    public final Command buyCommand = new Command("Buy", Command.SCREEN, 1000);
    /**
     * Left null on purpose: giving it to a screen as a command slot means showScreen adds no
     * command there, since it skips null commands.
     */
    public final Command emptyCommand = null;
    public final Command takeCommand = new Command("Take", Command.SCREEN, 1000);
    public final Command viewCommand = new Command("View", Command.SCREEN, 1000);

    GameCanvas gameCanvas;
    GameSession session;
    PlayerData player;
    DataStore dataStore;

    /**
     * Reset by endSession together with the image cache when a game ends.
     */
    TileMap tileSet = new TileMap();

    /**
     * Cleared once startup loading is done; shutdown() waits for it.
     */
    private volatile boolean loading = true;

    private boolean active = true;

    private TextField inputField = null;
    private String pendingText;

    /**
     * Main-menu targets for the entries after "new game": the first maps to screen 8 (help
     * topics), the second to 7 (about).
     */
    private static final int[] menuStates = {8, 7};
    /**
     * Help topic i opens screen 9 + i, and showScreen subtracts the first entry to index the help
     * texts.
     */
    private static final int[] subMenuStates = {9, 10, 11, 12};

    /**
     * ID of the currently displayed screen, or -1 if none.
     * 1 message box, 2 quit prompt, 3 main menu, 7 about, 8 help topics,
     * 9-12 help pages, 19 new game warning, 22 race selection, 24 controls,
     * 25 resumed game, 26 game, 27 pause menu, 28 game over, 32 error,
     * 33 final message, 34 pending text, 35 inventory, 36 character,
     * 37 buy, 38 sell, 39 trade result, 40 spells and feats,
     * 43 found items, 44 leave chapter, 45 use confirmation.
     */
    int screenId = -1;

    /**
     * Which screen to return to if 'Back' is selected.
     */
    private int returnScreenId;

    // selected list indices of the previous screens, restored on return
    private byte selectionStack[] = new byte[16];
    /**
     * Entries are pushed in pairs: the selection, then a 0 placeholder. showScreen pops one entry
     * as the new screen's first selection. Example: on the main menu, selecting index 1 pushes [1,
     * 0]; the new list pops 0 and starts at the top; Back then pops 1 and restores the main-menu
     * selection.
     */
    private byte stackTop = 0;

    /**
     * Text for the message box (1), the error screen (32), the final message (33) and
     * showScreenWithText.
     */
    String message;

    /**
     * Resource cache, indexed by resourceIndex().
     */
    private byte[][] resourceCache;

    /**
     * Keys are imageId | (paletteId << 16), so one image loaded with different palettes gets
     * separate entries.
     */
    public Hashtable imageCache = new Hashtable(13);

    public int[] indexTable = new int[]
    {
            0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0,
            15, 0, 16, 0, 17, 0, 18, 0, 19, 0, 20
    };

    /**
     * Constructs a new GameMIDlet object.
     */
    public GameMIDletBDG() {
        // Read once, when the MIDlet is constructed.
        font = Font.getDefaultFont();
    }

    /**
     * Kicks off the game by initializing the Canvas and UI elements.
     *
     * @throws javax.microedition.midlet.MIDletStateChangeException
     *          unexpected error initializing MIDlet
     */
    public void startApp() throws MIDletStateChangeException {
        try {
            // display is null only on the first call. Later calls come after a pause, and then
            // only a running game is resumed.
            if (display == null) {
                display = Display.getDisplay(this);

                gameCanvas = new GameCanvas(this);

                // With no cache array, readResource reads every resource from the stream again
                // each time.
                resourceCache = null;
                // Cleared before the title images load, so shutdown's wait loop can finish.
                loading = false;
                // Palette id 0 means the image bytes are decoded as they are stored.
                gameCanvas.titleImage = loadImage(2, 0);
                gameCanvas.aboutImage = loadImage(3, 0);
                // Signal that it is time to display the title screen.
                gameCanvas.show(-1, 3000);
            } else if (gameCanvas != null && display.getCurrent() == gameCanvas
                    && screenId == 26 && session != null) {
                session.resume();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing.
     */
    public void pauseApp() {
    }

    /**
     * Handles the user's Quit command.
     *
     * @param unconditional true if the app must exit
     */
    public void destroyApp(boolean unconditional) {
        // Exits straight away without ending the session. The Quit paths in commandAction also
        // call this.
        notifyDestroyed();
    }

    /**
     * Called by the system to deliver the user's intent to take some action.
     *
     * @param c the command to be handled
     * @param d the source of the command
     */
    public void commandAction(Command c, Displayable d) {
        // Screens 0 (initializing) and -1 (nothing shown yet) ignore every command.
        if (screenId == 0 || screenId == -1) {
            return;
        }

        try {
            // set when no new screen has to be shown afterwards
            boolean handled = false;
            int selectedIndex = -1;
            // Defaults to the current screen, so a command that changes nothing shows the same
            // screen again.
            int newScreenId = screenId; // screen to show

            if (d instanceof List) {
                // Stays -1 when the command comes from a Form or the canvas. Later pushes store
                // this -1 as a byte.
                selectedIndex = ((List) d).getSelectedIndex();
            }

            // View is handled as a list selection, so it opens the description of the chosen item
            // or spell.
            if (c == viewCommand) {
                c = List.SELECT_COMMAND;
            }

            if ((c == okCommand) || (c == List.SELECT_COMMAND)) {
                switch (screenId) {
                    case 2:
                        // The first entry of the quit prompt acts as Back; any other entry exits.
                        if (selectedIndex == 0) {
                            c = backCommand;
                        } else {
                            destroyApp(true);
                            handled = true;
                        }
                        break;

                    case 3: {
                        // a saved game adds a "resume" entry at the top
                        int offset = (Settings.getInt("bg", 1) > 1) ? 2 : 1;

                        if (selectedIndex - offset < -1) {
                            newScreenId = 25;
                        } else if (selectedIndex - offset < 0) {
                            // Created here so that race selection (case 22) has a player to write
                            // the race into. startSession keeps it.
                            player = new PlayerData(this);
                            newScreenId = offset == 1 ? 22 : 19;
                        } else {
                            newScreenId = menuStates[selectedIndex - offset];
                        }
                        break;
                    }

                    case 8:
                        newScreenId = subMenuStates[selectedIndex];
                        break;

                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        c = backCommand;
                        break;

                    case 19:
                        newScreenId = 22;
                        break;

                    case 22:
                        // The list position becomes the race index, which later indexes the spell
                        // tables by race.
                        player.race = selectedIndex;
                        player.setupCharacter();
                        player.counter = 10;
                        newScreenId = 24;
                        break;

                    case 24:
                    case 34:
                        newScreenId = 26;
                        break;

                    case 26: {
                        // Only in session mode 6 does OK on the game screen do anything: it sets
                        // state 4 and swaps the OK command for Menu.
                        if (session.mode == 6) {
                            session.setState(4);
                            gameCanvas.removeCommand(okCommand);
                            gameCanvas.addCommand(menuCommand);
                        }

                        handled = true;
                        break;
                    }

                    case 27:
                        // Pause menu positions: 0 resumes, 2 inventory, 3 character, 4 spells. Any
                        // other position ends the session and returns to the main menu.
                        if (selectedIndex == 0) {
                            newScreenId = 26;
                        } else if (selectedIndex == 2) {
                            newScreenId = 35;
                        } else if (selectedIndex == 4) {
                            newScreenId = 40;
                        } else if (selectedIndex == 3) {
                            newScreenId = 36;
                        } else {
                            newScreenId = 3;
                            endSession();
                        }
                        break;

                    case 28:
                        newScreenId = 3;
                        endSession();
                        break;

                    case 35:
                        // The two flags given to describeItem differ by screen: inventory (false,
                        // false), buy (true, false), sell (false, true).
                        message = player.describeItem(session.listItems[selectedIndex], false, false);
                        newScreenId = 1;
                        break;

                    case 37:
                        message = player.describeItem(session.listItems[selectedIndex], true, false);
                        newScreenId = 1;
                        break;

                    case 38:
                        message = player.describeItem(session.listItems[selectedIndex], false, true);
                        newScreenId = 1;
                        break;

                    case 39:
                        // Goes back to the buy or sell screen, which showScreen stored as the
                        // return target when it showed the result.
                        newScreenId = returnScreenId;
                        break;

                    case 40: {
                        // spellOffsets gives each race's first row in spellStats; column 0 is the
                        // MP cost and column 1 the duration.
                        int slot = PlayerData.spellOffsets[player.race] + selectedIndex;
                        clearTextBuffer();
                        textBuffer.append(GameData.spellNames[player.race][selectedIndex]).append('\n');

                        int duration = PlayerData.spellStats[slot][1];
                        // A positive duration prints as seconds, a negative one as "30 sec per
                        // level", and zero falls through to the cost check. Example: duration -1
                        // and cost 5 print "Duration:  30 sec per level" and "Cost:  5 MP".
                        if (duration != 0) {
                            textBuffer.append("Duration:  ");
                            if (duration > 0)
                                textBuffer.append(duration)
                                        .append(" sec");
                            else
                                textBuffer.append("30 sec per level");
                            textBuffer.append('\n');
                        }

                        int cost = PlayerData.spellStats[slot][0];
                        if (cost != 0) {
                            // For a zero duration with a cost, slot 6 shows 30 sec and every other
                            // slot "1 Attack". With neither a cost nor a duration, the text is
                            // "Always".
                            if (duration == 0) {
                                textBuffer.append("Duration:  ");
                                if (slot == 6)
                                    textBuffer.append(30)
                                            .append(" sec");
                                else
                                    textBuffer.append("1 Attack");
                                textBuffer.append('\n');
                            }
                            textBuffer.append("Cost:  ")
                                    .append(cost)
                                    .append(" MP\n");
                        } else if (duration == 0) {
                            textBuffer.append("Duration:  ")
                                    .append("Always")
                                    .append('\n');
                        }

                        textBuffer.append(GameData.spellDescriptions[player.race][selectedIndex]);

                        message = textBuffer.toString();
                        newScreenId = 1;
                        break;
                    }

                    case 43:
                        // OK on the found-items list is handled as Take, and OK on the
                        // leave-chapter prompt (44) as Yes.
                        c = takeCommand;
                        break;

                    case 44:
                        c = yesCommand;
                        break;

                    default:
                        handled = true;
                        break;
                }

                // Pushes the selection and a placeholder when moving forward. Nothing is pushed
                // when going Back or leaving the trade result (39), because those pop back to the
                // earlier selection. Going to 3 or 26 empties the stack.
                if (!handled && (c != backCommand) &&
                        (screenId != 39)) {
                    // update selection stack
                    switch (newScreenId) {
                        case 3:
                        case 26:
                            stackTop = 0;
                            break;

                        default:
                            selectionStack[stackTop++] = (byte) selectedIndex;
                            selectionStack[stackTop++] = 0;
                            break;
                    }
                }
            }

            if (c == backCommand) {
                switch (screenId) {
                    case 19:
                        newScreenId = 3;
                        break;

                    case 22: {
                        newScreenId = 3;

                        // With a saved game the warning screen came between, and passing it pushed
                        // an entry holding -1. Dropping that entry lets the main menu pop the real
                        // selection. Example: main-menu index 1 then warning leaves [1, -1]; this
                        // decrement makes the main menu pop 1.
                        if (Settings.getInt("bg", 1) > 1)    stackTop--;
                        break;
                    }

                    // In-game list screens go back directly to the game rather than to
                    // returnScreenId.
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 40:
                    case 42:
                    case 43:
                        newScreenId = 26;
                        break;

                    case 41: {
                        newScreenId = 26;
                        // Going back from screen 41 also drops the session dialog's options.
                        session.dialog.options = null;
                        break;
                    }

                    default:
                        newScreenId = returnScreenId;
                        break;
                }
            } else if (c == menuCommand) {
                // The session is paused before the pause menu appears. Resuming happens through
                // showScreen(26).
                newScreenId = 27;

                if (session != null) {
                    session.pause();
                }
            } else if (c == quitCommand) {
                // On the final message, Quit exits at once; everywhere else it opens the quit
                // prompt.
                if (screenId == 33) {
                    handled = true;
                    destroyApp(true);
                } else {
                    newScreenId = 2;
                }
            } else if (c == yesCommand) {
                // Yes on the leave-chapter prompt leaves the chapter before returning to the game.
                if (screenId == 44) session.leaveChapter();
                newScreenId = 26;

            } else if (c == noCommand) {
                if (screenId == 44) {
                    // No on the leave-chapter prompt puts the session in state 4 and returns to
                    // the game.
                    session.setState(4);
                    newScreenId = 26;
                } else {
                    newScreenId = 3;
                }

            } else {
                boolean chdisplay = false;
                boolean updateStack = false;
                boolean pushPlaceholder = false;

                if (c == useCommand) {
                    // List entries pack the item type in the high 16 bits and its index in the low
                    // 16. A missing selection falls back to the first entry.
                    int itemName = session.listItems[selectedIndex < 0 ? 0 : selectedIndex];
                    boolean use = false;

                    if (screenId != 45) {
                        // items of this kind ask for confirmation first
                        if (player.typeInfo[itemName >> 16][1] == 4) {
                            newScreenId = 45;
                            updateStack = pushPlaceholder = use = true;
                        }
                    } else {
                        // Screen 45 is a Form with no selection, so the inventory position saved
                        // below the top of the stack is used.
                        itemName = session.listItems[selectionStack[stackTop - 1]];
                    }

                    if (!use) {
                        // A successful use returns to the game. A failure in the inventory pushes
                        // the selection so the same list is shown again at the same position.
                        if (session.useItem(itemName)) {
                            newScreenId = 26;
                        } else if (screenId != 45) {
                            updateStack = true;
                        } else {
                            // A failure on the confirmation screen runs the Back handling, which
                            // returns to the inventory and pops the saved position.
                            commandAction(backCommand, d);
                            handled = true;
                        }
                    }
                } else if (c == takeCommand) {
                    int type = session.listItems[selectedIndex] >> 16;
                    int index = session.listItems[selectedIndex] & 0xffff;

                    // Types above 14 stand for the found gold entry. Other types move the found
                    // count into the inventory slot.
                    if (type > 14) {
                        player.gold += player.foundGold;
                        player.foundGold = 0;
                    } else {
                        player.inventory[type][index] += player.foundItems[type][index];
                        player.foundItems[type][index] = 0;
                    }

                    // Once the last entry has been taken, the game resumes. Otherwise newScreenId
                    // is still 43 and the shortened list is shown again.
                    if (session.listItems.length < 2) {
                        newScreenId = 26;
                    }
                } else if (c == buyCommand) {
                    // On the sell screen, Buy only switches to the buy list, and Sell on the buy
                    // screen does the reverse. On their own screens they trade the selected item
                    // and show the result.
                    if (screenId == 38) {
                        newScreenId = 37;
                    } else {
                        session.trade(session.listItems[selectedIndex], true);
                        // The pushed selection and placeholder let the return from the result
                        // screen restore the list position.
                        pushPlaceholder = updateStack = chdisplay = true;
                    }
                } else if (c == sellCommand) {
                    if (screenId == 37) {
                        newScreenId = 38;
                    } else {
                        session.trade(session.listItems[selectedIndex], false);
                        pushPlaceholder = updateStack = chdisplay = true;
                    }
                }

                // Cleared before any push, so returning to the game never carries old selections.
                if (newScreenId == 26) {
                    stackTop = 0;
                }
                if (updateStack) {
                    selectionStack[stackTop++] = (byte) selectedIndex;
                }
                if (pushPlaceholder) {
                    selectionStack[stackTop++] = 0;
                }

                if (chdisplay) {
                    // showScreenWithText shows the result itself, so the final showScreen call is
                    // skipped.
                    showScreenWithText(39,
                            session.resultMessage);
                    handled = true;
                }
            }

            if (!handled) {
                showScreen(newScreenId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a screen; the text is stored as the message first.
     */
    public void showScreenWithText(int screenId, String text) {
        message = text;
        showScreen(screenId);
    }

    /**
     * Handles display changes.
     *
     * @param newScreenId screen to show
     */
    public void showScreen(int newScreenId) {
        try {
            // Frees memory from the previous screen before a new one is built.
            System.gc();

            Displayable target = null;
            String[] items = null;
            String textBox = null;
            String formTitle = null;
            // Every screen gets Back on the left unless a case replaces it. The right and extra
            // commands start out empty.
            Command l = backCommand;
            Command r = null, m = null, m2 = null;
            boolean forceForm = false;
            boolean skipDispatch = false;

            // Showing the same id again keeps its earlier return target.
            if (newScreenId != screenId) {
                // remember where to return; used by messagebox
                returnScreenId = screenId;
            }
            switch (newScreenId) {
                case 0:
                    textBox = "Initializing...";
                    break;

                case 1:
                    textBox = message;
                    break;

                case 2:
                    items = GameData.quitOptions;
                    r = okCommand;
                    break;

                case 3:
                    // The main menu drops the player, so "new game" creates a fresh one.
                    gameCanvas.setScreenState(0);
                    // Must match the offset check in commandAction, which also reads the "bg"
                    // setting to decide whether a resume entry leads the list.
                    items = (Settings.getInt("bg", 1) > 1) ? GameData.mainMenuWithResume : GameData.mainMenu;
                    player = null;

                    r = okCommand;
                    l = quitCommand;
                    break;

                case 7:
                    // About and legal text, shown with only Back.
                    textBox =
                            "Baldur's Gate v.1.0\nFor customer support, go to www.studio.example from your PC browser.\n\nTerms of use: By accessing Acme Mobile's services, you accept and agree to the terms of service and agree to be bound by them. For complete information on legal notices and terms of service, go to our web site www.studio.example from your PC browser. \n\nBaldur's Gate(tm) (c) 2004 Bluefield Entertainment Ltd. All rights reserved. Forgotten Realms, Dungeons & Dragons, D&D, and their logos are trademarks of Lantern Press Ltd, a subsidiary of Redstone Toys Ltd. All rights reserved. Background technology (c) 2004 Acme Mobile. All rights reserved. \n\n";
                    break;

                case 8:
                    items = GameData.helpTopics;

                    // Help topics always return to the main menu, and help pages to the topic
                    // list, wherever they were reached from.
                    returnScreenId = 3;
                    r = okCommand;
                    break;

                case 9:
                case 10:
                case 11:
                case 12:
                    // Example: screen 10 shows helpTexts[1].
                    textBox = GameData.helpTexts[newScreenId -
                            subMenuStates[0]];

                    returnScreenId = 8;
                    break;

                case 19:
                    textBox =
                            "Starting a new game will erase your previous game.";
                    r = okCommand;
                    break;

                case 22:
                    formTitle = "Select your race:";
                    items = GameData.races;
                    r = okCommand;
                    break;

                case 24:
                    textBox =
                            "WALK:\nUse the D-pad to navigate your character\n\nTALK:\nCenter D-Pad or 5\n\nWEAPON ATTACK:\nCenter D-Pad or 5\n\nUSE SPELL / FEAT:\n2\n\nSELECT ENEMY:\n0\n\nSELECT OBJECT:\n0\n\nTOGGLE SPELL / FEAT:\n3\n\nOPEN CHESTS:\n5\n\nSCAN ENEMY:\n8\n\nINVENTORY:\nMenu\n\nVIEW MAP:\nStar\n";
                    r = okCommand;
                    // The controls screen has only OK, which leads into the game.
                    l = emptyCommand;
                    break;

                case 25:
                case 26: {
                    stackTop = 0;
                    gameCanvas.running = true;

                    // Screen 25 loads the saved game and 26 starts a new one. Both end up as
                    // screen 26.
                    if (session == null) {
                        // Start a new or resumed game session
                        startSession(newScreenId == 25);
                    }

                    newScreenId = 26;

                    if (session != null) {
                        Displayable canvas;
                        if (session.isStarted()) {
                            // If resume fails, the method returns without changing the display or
                            // screenId.
                            if (!session.resume()) {
                                return;
                            }
                            canvas = gameCanvas;
                        } else {
                            canvas = startGameCanvas();
                            if (canvas == null) {
                                // A failed start shows this text in a Form instead of the canvas.
                                textBox = "_startGame: error";
                            }
                        }
                        target = canvas;
                    }

                    // On the canvas, the left command is Menu, which opens the pause menu.
                    l = menuCommand;
                    break;
                }

                case 27:
                    items = GameData.pauseMenu;
                    r = okCommand;
                    break;

                case 28: {
                    // A player who has completed the game skips the game-over text: the session
                    // ends and the main menu is shown by the nested call, so the dispatch below is
                    // skipped.
                    if (player != null && player.completed) {
                        endSession();
                        showScreen(3);
                        newScreenId = 3;

                        skipDispatch = true;
                        break;
                    }

                    formTitle = "Game Over";
                    textBox =
                            "You have died.\n\nThe Cult of the Dragon is victorious!\n\nBecause you failed, the Great War begins and Faerun is destroyed.";
                    r = okCommand;
                    l = emptyCommand;
                    forceForm = true;
                    break;
                }

                case 32:
                    // An error during play ends the session. The error screen always returns to
                    // the main menu, and a null message shows as empty text.
                    if (screenId == 26) {
                        screenId = 32;
                        endSession();
                    }

                    returnScreenId = 3;

                    if (message == null) textBox = "";
                    else textBox = message;
                    break;

                case 33:
                    textBox = message;
                    l = emptyCommand;
                    r = quitCommand;
                    break;

                case 34:
                    // Pending text is shown once and then cleared. OK returns to the game.
                    textBox = pendingText;
                    pendingText = null;
                    r = okCommand;
                    l = emptyCommand;
                    break;

                case 35: {
                    formTitle = "Inventory";
                    new StringBuffer("Gold: ")
                            .append(player.gold).toString();

                    // The session fills listLabels and listItems. Only the labels are taken and
                    // cleared; listItems stays so commandAction can map a selection back to a
                    // packed item.
                    session.buildItemList(player.inventory, false, false);

                    items = session.listLabels;
                    session.listDetails =
                            session.listLabels = null;
                    r = useCommand;
                    m = viewCommand;
                    break;
                }

                case 36: {
                    formTitle = "Character";
                    // The character sheet is forced into a Form, so its lines cannot be selected.
                    session.buildCharacterSheet();
                    items = session.listLabels;
                    session.listDetails =
                            session.listLabels = null;
                    forceForm = true;
                    break;
                }

                case 37: {
                    formTitle = "Buy Items";
                    new StringBuffer("Gold: ")
                            .append(player.gold).toString();

                    session.buildItemList(player.shopItems, false, true);

                    items = session.listLabels;
                    session.listDetails =
                            session.listLabels = null;
                    r = buyCommand;
                    m = sellCommand;
                    m2 = viewCommand;
                    break;
                }

                case 38: {
                    formTitle = "Sell Items";
                    new StringBuffer("Gold: ")
                            .append(player.gold).toString();
                    session.buildItemList(player.inventory, true, false);
                    items = session.listLabels;
                    session.listDetails =
                            session.listLabels = null;
                    r = sellCommand;
                    m = buyCommand;
                    m2 = viewCommand;
                    break;
                }

                case 39:
                    textBox = session.resultMessage;
                    r = okCommand;
                    break;

                case 40: {
                    formTitle = "Spells and Feats";
                    // Unlike the other lists, the spell labels are left in the session after use.
                    session.buildSpellList();
                    items = session.listLabels;
                    r = viewCommand;
                    break;
                }

                case 43: {
                    formTitle = "You have found:";

                    session.buildItemList(player.foundItems, false, true);

                    items = session.listLabels;
                    session.listDetails =
                            session.listLabels = null;
                    r = takeCommand;
                    break;
                }

                case 44:
                    textBox = "Leave this chapter?";
                    r = yesCommand;
                    l = noCommand;
                    break;

                case 45: {
                    // The top entry is still this screen's placeholder, because the pop happens
                    // further down. The inventory position therefore sits two below the top.
                    int type = selectionStack[stackTop -
                            2];  // get selection of inventory screen

                    int aindex = session.listItems[type];
                    // The packed entry is split into type (high 16 bits) and index (low 16 bits)
                    // for the name lookup.
                    textBox = "Use " + player.getItemName(aindex >> 16,
                            aindex & 0xffff, false) + "?";

                    r = useCommand;
                    l = backCommand;
                    break;
                }

                default:
                    break;
            }

            if (!skipDispatch) {

                // The popped entry becomes the starting selection. With an empty stack the list
                // starts at 0.
                int top = 0;

                if (stackTop > 0) {
                    top = selectionStack[--stackTop];
                } else {
                    stackTop = 0;
                }

                // set display content
                if (textBox != null) {
                    Form f = new Form(null);
                    target = f;
                    f.append(textBox);
                } else if (items != null) {
                    Form f = null;
                    List list = null;

                    // In a forced Form, the items appear as plain lines separated by newlines.
                    if (forceForm) {
                        target = f = new Form(formTitle);
                    } else {
                        target = list = new List(formTitle, List.IMPLICIT);
                    }

                    for (int i = 0; i < items.length; ++i) {
                        String option;
                        option = items[i];

                        if (list != null) {
                            list.append(option, null);
                        } else {
                            if (i != 0) {
                                f.append("\n");
                            }

                            f.append(option);
                        }
                    }

                    if (list != null) {
                        final int last = list.size() - 1;

                        if (last >= 0) {
                            // Clamps a stored -1 or an out-of-range position to the list's bounds.
                            // For example, a -1 selects the first entry.
                            if (top < 0) {
                                top = 0;
                            } else if (top > last) {
                                top = last;
                            }

                            list.setSelectedIndex(top, true);
                        }
                    }
                }

                if (target != null) {
                    if (l != null) target.addCommand(l);
                    if (r != null) target.addCommand(r);
                    if (m != null) target.addCommand(m);
                    if (m2 != null) target.addCommand(m2);
                }

                // Only a change of display updates screenId here. It is set again below in every
                // case.
                if (display.getCurrent() != target) {
                    screenId = newScreenId;
                    display.setCurrent(target);
                }

                // Every screen other than the game queues gameCanvas to run serially on the
                // display.
                if (newScreenId != 25 &&
                        newScreenId != 26)
                    display.callSerially(gameCanvas);

                target.setCommandListener(this);
            }

            screenId = newScreenId;
        } catch (Exception e) {
            // Any failure while building a screen shows the error screen with the exception's
            // message, which may be null.
            showScreenWithText(32,
                    e.getMessage());
        }
    }

    /**
     * Returns from 'Play Game' mode to the main menu.
     */
    private void endSession() {
        // Does nothing when no session exists. It drops the session objects, stops the canvas, and
        // clears tiles and images so the next game reloads them.
        if (session != null) {
            session = null;
            player = null;
            dataStore = null;

            // drop other resources
            gameCanvas.stopGame();
            tileSet.reset();
            imageCache.clear();
            System.gc();
        }
    }

    /**
     * Create data file objects for a game session.
     *
     * @param loadSaved true to continue the saved game
     */
    private void startSession(boolean loadSaved) throws Exception {
        // A player created during race selection is kept. Only a resumed game, which reaches here
        // with no player, gets a new one.
        if (player == null)
            player = new PlayerData(this);
        dataStore = new DataStore(this);
        // Start a new or resumed game session
        session = new GameSession(this);
        // The player and data store are created before the session is constructed and initialized.
        // loadSaved chooses between the saved game and a new one.
        session.init(loadSaved);
    }

    /**
     * Releases the title images, waits until loading has finished and
     * shows the main menu.
     */
    public void shutdown() {
        gameCanvas.setScreenState(0);

        // Clean up
        invalidateResource(1, 2);
        invalidateResource(1, 3);
        gameCanvas.titleImage = null;
        gameCanvas.aboutImage = null;

        // Polls every 100 ms until startApp has cleared the loading flag.
        while (loading) {
            try {
                Thread.sleep(100);
            } catch (Exception ie) {
            }
        }

        showScreen(3);
        System.gc();
    }

    /**
     * Called by the 'New Game' and 'Resume' handlers.
     *
     * @return the game canvas, or null if the session could not be started
     */
    private GameCanvas startGameCanvas() throws Exception {
        // Any failure returns null. Case 26 of showScreen then shows an error text instead of the
        // canvas.
        try {
            if (session == null) {
                startSession(false);
            }

            session.start();
            return gameCanvas;
        } catch (Exception e) {
            return null;
        }
    }

    public void showPendingText(String text) {
        // Case 34 of showScreen shows this text once and then clears it. OK there returns to the
        // game.
        pendingText = text;

        gameCanvas.clearMessage();
        gameCanvas.repaintPending = true;
        // A running session action is stopped before the text screen takes over.
        if (session.inAction) session.stopAction();

        showScreen(34);
    }

    public static final StringBuffer clearTextBuffer() {
        // Empties the shared buffer and returns it so callers can chain appends.
        return textBuffer.delete(0, textBuffer.length());
    }

    /**
     * Loads an image, optionally with the palette bytes of another resource
     * written over its own at offset 41. Results are cached.
     */
    Image loadImage(int imageId, int paletteId) {
        try {
            // Example: image 5 with palette 2 gives the key 5 | (2 << 16) = 131077.
            Integer key = new Integer(imageId | (paletteId << 16));
            Object obj = imageCache.get(key);
            Image image;
            if (obj == null) {
                byte[] majic = (byte[]) readResource(1, imageId);
                byte palette[];

                if (paletteId == 0) {
                    palette = majic;
                } else {
                    // Write palette bytes into the image bytes
                    palette = new byte[majic.length];
                    byte[] tempbytes = (byte[]) readResource(6, paletteId);
                    System.arraycopy(majic, 0, palette, 0, palette.length);
                    System.arraycopy(tempbytes, 0, palette, 41, tempbytes.length);
                }

                image = Image.createImage(palette, 0, palette.length);
                imageCache.put(key, image);
            } else {
                image = (Image) obj;
            }

            return image;
        } catch (Exception ex) {
            // Any read or decode failure returns null rather than throwing.
            return null;
        }
    }

    /**
     * Maps a type and id to a slot in the resource tables, or to -1 for unknown pairs. Type 1 has
     * 15 listed ids at slots 0 to 14. Type 5 id n goes to n + 15. Type 6 id n goes to n + 43, so
     * type 6 id 1 lands on 44, one past type 5 id 28 at 43.
     */
    private final int resourceIndex(int type, int id) {
        int resourceIndex = -1;

        switch (type) {
            case 1:
                switch (id) {
                    case 2:
                        resourceIndex = 0;
                        break;

                    case 3:
                        resourceIndex = 1;
                        break;

                    case 4:
                        resourceIndex = 2;
                        break;

                    case 6:
                        resourceIndex = 3;
                        break;

                    case 8:
                        resourceIndex = 4;
                        break;

                    case 10:
                        resourceIndex = 5;
                        break;

                    case 15:
                        resourceIndex = 6;
                        break;

                    case 20:
                        resourceIndex = 7;
                        break;

                    case 24:
                        resourceIndex = 8;
                        break;

                    case 25:
                        resourceIndex = 9;
                        break;

                    case 38:
                        resourceIndex = 10;
                        break;

                    case 40:
                        resourceIndex = 11;
                        break;

                    case 42:
                        resourceIndex = 12;
                        break;

                    case 44:
                        resourceIndex = 13;
                        break;

                    case 45:
                        resourceIndex = 14;
                        break;

                    default:
                        break;
                }
                break;

            case 5:
                resourceIndex = id + 15;
                break;

            case 6:
                resourceIndex = id + 15 + 29 - 1;
                break;

            default:
                break;
        }

        return resourceIndex;
    }

    public Object readResource(int resourceType, int resourceId) throws IOException {
        byte[] bytes;

        // Look up the resource by its type and ID
        final int cacheIndex = resourceIndex(resourceType, resourceId);
        // Unknown type or id pairs yield null rather than an exception.
        if (cacheIndex < 0) return null;

        bytes = ((resourceCache == null) ? null : resourceCache[cacheIndex]);

        if (bytes == null) // not in the cache; fetch it
        {
            // Each resource is stored as a length int followed by that many bytes.
            DataInputStream r = openResourceStream(resourceType, resourceId, 0);

            // The resource starts with its length
            bytes = new byte[r.readInt()];

            r.readFully(bytes);

            // Release the stream
            r.close();
        }

        return bytes;
    }

    /**
     * Open an InputStream on a resource inside "/r.dat".
     *
     * @param resourceType Type of the resource to access.
     * @param resourceId   ID of the resource to look up.
     * @param offset       Resource offset to skip to.
     * @return a reference to an open InputStream, or null if the resource is unknown
     */
    public DataInputStream openResourceStream(final int resourceType,
                                              final int resourceId,
                                              int offset) throws IOException {
        // Look up the resource by its type and ID
        InputStream s = null;
        DataInputStream r = null;
        // Type 0 always uses the first table entry, whatever the id.
        final int cacheIndex = resourceType == 0 ? 0 : resourceIndex(resourceType, resourceId);

        if (cacheIndex >= 0) {
            // offsets are relative to the start of the resource
            offset += GameData.resourceOffsets[cacheIndex];

            // Opens a new stream on "/r.dat" for each call, and the caller must close it. Unknown
            // resources return null with no stream opened.
            r = new DataInputStream(s = getClass().getResourceAsStream("/r.dat"));
            r.skipBytes(offset);
        }
        return r;
    }

    /**
     * Remove a cached resource.
     *
     * @param resourceType Resource type identifier.
     * @param resourceId   Resource identifier.
     */
    public void invalidateResource(final int resourceType,
                                   final int resourceId) {
        if (resourceCache != null) {
            final int index = resourceIndex(resourceType, resourceId);
            // Not range-checked: an unknown pair gives index -1 and throws when a cache array
            // exists.
            resourceCache[index] = null;
        }
        if (resourceType == 1) {
            // The key is the plain id, so only the entry cached with palette 0 is removed.
            imageCache.remove(new Integer(resourceId));
        }
    }
}
