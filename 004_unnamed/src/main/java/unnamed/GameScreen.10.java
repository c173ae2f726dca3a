/*
 * Runs one frame of a board game's loop and paints it. update advances timers, waits for loading,
 * fills the saving bar and, in gameState 3, drives the current player's turn through the mode
 * value. paintPopup and paintBoard then draw whatever that state and mode call for. Both sides
 * share only the static fields, so update must leave mode, currentPlayer, progress and the
 * highlight counters set before the next paint reads them. Per-player values are read through
 * getStat with a player index and a stat number. A stat 1 of 2 makes a player skipped by turn
 * order, counting and drawing, and a stat 1 of 3 marks the winner found when only one player is
 * left.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static, so update and the paint methods reach it without an instance;
 * graphics is the only instance field shown.
 */
public final class GameScreen extends Canvas implements CommandListener
{
    public static boolean started = false;
    public Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean frameUpdated;
    /**
     * Kept as an int flag; update sets it to 1 when animFrame changes and after the pause of turn
     * result 13.
     */
    public static int needsRedraw = 0;
    private static Random random = null;
    private static int[] lookupTable;
    private static byte[][] resourceData;
    private static int[] offsets;
    private static Object lock;
    private static GameMIDletMono2 midlet;
    public static boolean overlayDrawing;
    public static int difficulty;
    public static int roundCount;
    public static int cursorIndex;
    public static byte[][] squareData;
    public static int menuIndex;
    public static byte phase;
    public static int selection;
    public static Object[] menuItems;
    public static byte option;
    public static int scrollOffset;
    public static int pageIndex;
    public static byte[][] playerData;
    public static Thread thread;
    public static short[] shownBalances;
    public static int viewX;
    public static int viewY;
    /**
     * Key bit masks tested against pressed and held: in the map view index 0 scrolls up, 1 down, 2
     * left and 3 right, and index 4 is the fire key that also makes the turn hurry.
     */
    public static int[] keyMasks;
    public static long startTime;
    public static int[][] options;
    public static byte[] optionIndex;
    /**
     * Count of players whose stat 0 is 0 and who are not out; set to -1 once popup 74 has been
     * shown, which also stops every later recount.
     */
    public static byte humanPlayerCount;
    public static int turnNumber;
    public static byte playerCount;
    public static byte currentPlayer;
    /**
     * Player whose corner box cycles colors in the map view; moves on only to players whose stat 1
     * is not 2.
     */
    public static byte highlightedPlayer;
    /**
     * Counts from 0 up to twice the last playerColors index, one step per 100 of elapsed; paint
     * folds it back so the colors rise and then fall.
     */
    public static byte highlightStep;
    public static byte savedMode;
    /**
     * Sub-state of gameState 3: 7 is a popup over savedMode, 6 the map view, 5 the menu opened by
     * turn result 12, 1 and 4 wait for board animation, 3 turns into 4 on the next frame, and 0
     * lets processTurn run.
     */
    public static byte mode;
    public static boolean saveDisabled;
    /**
     * Fill of the saving bar in gameState 2, on a scale where 1024 is full; reaching 1024 ends
     * that state.
     */
    public static int progress;
    public static boolean clearSavePending;
    public static boolean exitPending;
    /**
     * 0 waits for loading, 2 runs the saving bar and 3 is play; update and paintPopup do nothing
     * specific for other values.
     */
    public static int gameState;
    public static int elapsed;
    /**
     * Latched when hurry meets a processTurn result of 4, so later frames keep taking the extra
     * steps without the key; turn result 5 clears it.
     */
    public static boolean fastForward;
    /**
     * True only inside paintPopup while the screen beneath a mode 7 popup is being painted.
     */
    public static boolean popupActive;
    public static byte[] panelFrame;
    public static byte mapViewAllowed;
    public static boolean mapViewShown;
    public static Object[] overlayItems;
    public static String[] messageArgs;
    public static int fontId;
    public static int panelHeight;
    public static int lineHeight;
    public static int animFrame;
    /**
     * Entries 2 and 3 hold the map view scroll offsets scaled by 1024; update shifts them down by
     * 10 to get pixel offsets before clamping.
     */
    public static int[] mapScroll;
    public static boolean animating;
    public static int scrollSpeed;
    public static Image backgroundImage;
    public static int[][] playerColors;
    /**
     * While above zero, update gives input to handleEvent and paint uses paintEvent instead of the
     * board.
     */
    public static byte pendingEvents;
    public static boolean popupDismissed;
    public static boolean[] squareFlags;
    public static Displayable lastDisplayable;
    public static Object currentTarget;
    public static int screenId;

    /**
     * delta is the frame's elapsed time, added to elapsed and used by animate, tickBoard and map
     * scrolling; pressed holds key bits new this frame and held the bits kept down.
     */
    public static final void update(int delta, int pressed, int held)
    {
        // A pending exit wins over everything else in the frame; the same check runs again at the
        // end for a flag raised during the frame.
        if (exitPending)
        {
            exitPending = false;
            changeScreen(11);
            return;
        }
        // The trial clock runs only during play on screen 5; the first such frame stamps
        // trialStart, and once more than trialLength has passed (a length of 0 or less never
        // expires) the expired flag is set, which later sends the end of saving to screen 107
        // instead of 6.
        if (GameMIDletMono2.trialMode && gameState == 3 && screenId == 5)
        {
            if (GameMIDletMono2.trialStart < 0L)
            {
                GameMIDletMono2.trialStart = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - GameMIDletMono2.trialStart > GameMIDletMono2.trialLength && GameMIDletMono2.trialLength > 0L)
            {
                GameMIDletMono2.trialExpired = true;
                changeScreen(5);
                selectMenu(2);
            }
        }
        // redraw is cleared only on the frame that finishes saving, so that frame skips
        // requestRepaint.
        int redraw = 1;
        int spare = 0;
        int firePressed = (pressed & keyMasks[4]) != 0 ? 1 : 0;
        elapsed += delta;
        // Comparing animFrame before and after animate asks for a repaint only when the animation
        // frame actually changed.
        int previousFrame = animFrame;
        animate(delta);
        if (previousFrame != animFrame)
        {
            needsRedraw = 1;
        }
        switch (gameState)
        {
            case 0:
                // Loading ends when the counter reaches its total; until then each frame sleeps
                // 100 ms instead of spinning.
                if (ProgressCounter.loaded == ProgressCounter.total)
                {
                    // A trialStart of -1 means the clock has not begun, so it starts when loading
                    // ends; the check during play tests for any negative value.
                    if (GameMIDletMono2.trialMode && GameMIDletMono2.trialStart == -1L)
                    {
                        GameMIDletMono2.trialStart = System.currentTimeMillis();
                    }
                    selectMenu(3);
                    break;
                }
                try
                {
                    Thread.sleep(100L);
                    break;
                }
                catch (Throwable ignored)
                {
                    break;
                }
            case 2:
                // While thread is set, progress closes a tenth of its remaining gap; with no
                // thread it jumps to 1024 and the state ends this frame. From 0: 102, plus 512
                // below gives 614; next frame 655 then 1167; the frame after adds (1024 - 1167) /
                // 10 = -14, giving 1153, which ends the state.
                if (thread != null)
                {
                    progress += (1024 - progress) / 10;
                }
                else
                {
                    progress = 1024;
                }
                if (progress < 1024)
                {
                    // clean save data
                    if (clearSavePending)
                    {
                        // Both records are deleted at most once per request, because the flag is
                        // cleared right after.
                        deleteRecord("s");
                        deleteRecord("st");
                        clearSavePending = false;
                    }
                }
                else if (progress >= 1024)
                {
                    // On finishing, saveSavingStatus(false) runs unless saveDisabled, the menu is
                    // cleared and the screen changes to 107 for an expired trial or 6 otherwise.
                    if (!saveDisabled)
                    {
                        saveSavingStatus(false);
                    }
                    selectMenu(-1);
                    if (GameMIDletMono2.trialMode && GameMIDletMono2.trialExpired)
                    {
                        changeScreen(107);
                    }
                    else
                    {
                        changeScreen(6);
                    }
                    redraw = 0;
                }
                if (progress < 1024)
                {
                    // A further 512 and a 250 ms sleep per frame make the bar fill within a few
                    // frames even while thread is still set.
                    progress += 512;
                    try
                    {
                        Thread.sleep(250L);
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
                break;
            case 3:
                if (mode == 7)
                {
                    // During a popup only advance runs; its return of 1 closes the popup by
                    // restoring the mode saved beneath it.
                    popupDismissed = false;
                    if (advance(delta, pressed, held) == 1)
                    {
                        mode = savedMode;
                    }
                }
                else if (humanPlayerCount == 0)
                {
                    // With no counted player left, popup 74 opens once; the -1 stops this branch
                    // and the recounts from running again.
                    showPopup(formatMessage(74, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                    humanPlayerCount = -1;
                }
                else
                {
                    // tickBoard runs every play frame; the branches that wait for animation call
                    // it a second time, so there the board advances twice per frame.
                    tickBoard(delta);
                    if (pendingEvents > 0)
                    {
                        // Events take input ahead of any mode; the frame that consumes the last
                        // one finishes the current player's action.
                        handleEvent(delta, pressed, held);
                        if (pendingEvents == 0)
                        {
                            finishAction(currentPlayer);
                        }
                    }
                    else if (mode == 1)
                    {
                        // Mode 1 waits for the board animation; once it stops, play returns to
                        // mode 0, players are recounted and the turn's opening popup is chosen.
                        if (!animating)
                        {
                            setMode((byte) 0);
                            if (humanPlayerCount > -1)
                            {
                                humanPlayerCount = 0;
                                for (byte player = 0; player < playerCount; player++)
                                {
                                    if (getStat(player, 0) == 0 && getStat(player, 1) != 2)
                                    {
                                        humanPlayerCount++;
                                    }
                                }
                            }
                            // A winner gets message 73 with the name in all three slots, the "s"
                            // record is deleted and a sound plays; messageArgs is reset to null
                            // after each use so later messages start empty.
                            if (getStat(currentPlayer, 1) == 3)
                            {
                                String name = getLabel(308 + getStat(currentPlayer, 26));
                                messageArgs[0] = messageArgs[1] = messageArgs[2] = name;
                                showPopup(formatMessage(73, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                messageArgs[0] = messageArgs[1] = messageArgs[2] = null;
                                deleteRecord("s");
                                playSound(131085, 0);
                            }
                            else if (getStat(currentPlayer, 0) == 0 && humanPlayerCount > 1)
                            {
                                messageArgs[0] = getLabel(308 + getStat(currentPlayer, 26));
                                showPopup(formatMessage(76, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                messageArgs[0] = null;
                                if (getStat(currentPlayer, 1) != 1)
                                {
                                    playSound(131083, 0);
                                }
                            }
                        }
                        else
                        {
                            tickBoard(delta);
                        }
                    }
                    else if (mode == 3)
                    {
                        // Mode 3 lasts one frame and passes to mode 4, which waits for animation
                        // like mode 1 but opens no popup.
                        setMode((byte) 4);
                    }
                    else if (mode == 4)
                    {
                        if (!animating)
                        {
                            setMode((byte) 0);
                        }
                        else
                        {
                            tickBoard(delta);
                        }
                    }
                    else if (mode == 5)
                    {
                        // A return of 1002 closes the menu: stat 19 is set from computeDamage with
                        // the current player as both arguments, setSize(4, -1) pairs with
                        // setSize(4, 8) from result 12, and play returns to mode 0.
                        if (handleMenuInput(delta, pressed, held) == 1002)
                        {
                            setStat(currentPlayer, 19, computeDamage(currentPlayer, currentPlayer, false));
                            setSize(4, -1);
                            setMode((byte) 0);
                        }
                    }
                    else if (mode == 6)
                    {
                        // Bit 0x400 or 0x800000 leaves the map view to mode 1; 0x400 is also the
                        // bit that opens it from play.
                        if ((pressed & 0x800400) != 0)
                        {
                            setMode((byte) 1);
                        }
                        else
                        {
                            // The step is delta times scrollSpeed per 1000, scaled by 1024; e.g.
                            // delta 50 with scrollSpeed 40960 gives 2048, which moves 2 pixels
                            // after the shift below.
                            int step = delta * scrollSpeed / 1000;
                            int vertical = 0;
                            // Vertical keys take priority, so only one axis moves per frame; the
                            // axis that moved decides which one the diamond clamp corrects.
                            if (((pressed | held) & keyMasks[0]) != 0)
                            {
                                vertical = -1;
                            }
                            else if (((pressed | held) & keyMasks[1]) != 0)
                            {
                                vertical = 1;
                            }
                            int scrollX = mapScroll[2] >> 10;
                            int scrollY = mapScroll[3] >> 10;
                            int moved = 0;
                            int movedHorizontally = 0;
                            if (vertical != 0)
                            {
                                moved = 1;
                                // Each axis is first held within a box of plus or minus 104
                                // vertically and 208 horizontally.
                                if ((scrollY += step * vertical >> 10) > 104)
                                {
                                    scrollY = 104;
                                }
                                if (scrollY < -104)
                                {
                                    scrollY = -104;
                                }
                            }
                            else
                            {
                                int horizontal = 0;
                                if (((pressed | held) & keyMasks[2]) != 0)
                                {
                                    horizontal = -1;
                                }
                                else if (((pressed | held) & keyMasks[3]) != 0)
                                {
                                    horizontal = 1;
                                }
                                if (horizontal != 0)
                                {
                                    movedHorizontally = 1;
                                    moved = 1;
                                    if ((scrollX += step * horizontal >> 10) > 208)
                                    {
                                        scrollX = 208;
                                    }
                                    if (scrollX < -208)
                                    {
                                        scrollX = -208;
                                    }
                                }
                            }
                            if (moved != 0)
                            {
                                int absX = scrollX;
                                if (scrollX < 0)
                                {
                                    absX = -absX;
                                }
                                int absY = scrollY;
                                if (scrollY < 0)
                                {
                                    absY = -absY;
                                }
                                // keep the view inside the diamond-shaped board area
                                if ((absY << 1) + absX > 208)
                                {
                                    // The clamp keeps twice |y| plus |x| at most 208 by correcting
                                    // the other axis: after a horizontal move with x 100 and y 60
                                    // (sum 220), y becomes (208 - 100) >> 1 = 54 with its sign
                                    // kept; after a vertical move x becomes 208 minus twice |y|,
                                    // here 88.
                                    if (movedHorizontally != 0)
                                    {
                                        int limit = 208 - absX >> 1;
                                        if (scrollY < 0)
                                        {
                                            limit = -limit;
                                        }
                                        scrollY = limit;
                                    }
                                    else
                                    {
                                        int limit = 208 - (absY << 1);
                                        if (scrollX < 0)
                                        {
                                            limit = -limit;
                                        }
                                        scrollX = limit;
                                    }
                                }
                                scrollTo(scrollX, scrollY);
                            }
                            if (elapsed > 100)
                            {
                                // Past twice the last color index the step restarts and the
                                // highlight moves to the next player who is not out, so each one
                                // gets a full rise and fall of colors; with four colors that is
                                // steps 0 to 6.
                                elapsed = 0;
                                if (++highlightStep > playerColors[0].length - 1 << 1)
                                {
                                    highlightStep = 0;
                                    do
                                    {
                                        highlightedPlayer = (byte) ((highlightedPlayer + 1) % playerCount);
                                    }
                                    while (getStat(highlightedPlayer, 1) == 2);
                                }
                            }
                        }
                    }
                    else if (getStat(currentPlayer, 1) == 3)
                    {
                        // A winner found in play sets clearSavePending for the saving state,
                        // selects menu 2 and deletes the "s" record right away.
                        clearSavePending = true;
                        selectMenu(2);
                        deleteRecord("s");
                    }
                    else if ((pressed & 0x400) != 0 && mapViewAllowed == 1)
                    {
                        // The map view opens only on bit 0x400 while mapViewAllowed is 1;
                        // mapViewShown records that it has been opened.
                        setMode((byte) 6);
                        mapViewShown = true;
                    }
                    else
                    {
                        // Hurry is on while the fire key is held or was pressed this frame.
                        int hurry = (held & keyMasks[4]) == 0 && firePressed == 0 ? 0 : 1;
                        int lastStanding = 0;
                        byte result;
                        // A result of 4 asks for another step; the first one met with hurry
                        // latches fastForward, and a latched fastForward forces hurry even without
                        // the key.
                        if ((result = processTurn(currentPlayer, delta, pressed, held)) == 4 && mode != 7)
                        {
                            if (hurry != 0)
                            {
                                fastForward = true;
                            }
                            if (fastForward)
                            {
                                hurry = 1;
                            }
                        }
                        // run extra steps while hurrying
                        if (hurry != 0 && result == 4 && mode != 7)
                        {
                            // Up to three extra calls, so processTurn runs at most four times a
                            // frame, stopping once a result other than 4 appears or a popup opens.
                            result = processTurn(currentPlayer, delta, pressed, held);
                        }
                        if (hurry != 0 && result == 4 && mode != 7)
                        {
                            result = processTurn(currentPlayer, delta, pressed, held);
                        }
                        if (hurry != 0 && result == 4 && mode != 7)
                        {
                            result = processTurn(currentPlayer, delta, pressed, held);
                        }
                        switch (result)
                        {
                            case 0:
                                // Result 0 moves the player, 3 enters mode 2 and 5 stops the
                                // player and ends fast-forward.
                                movePlayer(currentPlayer);
                                break;
                            case 3:
                                setMode((byte) 2);
                                break;
                            case 5:
                                fastForward = false;
                                stopPlayer(currentPlayer);
                                break;
                            case 6:
                                {
                                    // Result 6 builds popup 65 from the player's name and their
                                    // square's label (labels from 308 and 356 onward) and sets bit
                                    // 0x80 and every higher bit of stat 27; with option 0 at 1 it
                                    // appends label 66 and redraws the square and markers.
                                    byte square = (byte) getStat(currentPlayer, 3);
                                    messageArgs[0] = getLabel(308 + getStat(currentPlayer, 26));
                                    messageArgs[1] = getLabel(356 + square);
                                    String text = formatMessage(65, messageArgs);
                                    messageArgs[0] = messageArgs[1] = null;
                                    setStat(currentPlayer, 27, getStat(currentPlayer, 27) | 0xffffff80);
                                    if (options[0][optionIndex[0]] == 1)
                                    {
                                        text = new StringBuffer().append(text).append("\n\n").append(getLabel(66)).toString();
                                        redrawSquare(square);
                                        updateBoardMarkers();
                                    }
                                    showPopup(text, 10000, 14286848, fontId, true);
                                    finishAction(currentPlayer);
                                    break;
                                }
                            case 10:
                            case 11:
                                {
                                    // Results 10 and 11 give the current player stat 1 of 2 and
                                    // recount players; with 10 the owner of the square they stand
                                    // on becomes the creditor, with 11 there is none.
                                    setPlayerState(currentPlayer, (byte) 2);
                                    if (humanPlayerCount > -1)
                                    {
                                        humanPlayerCount = 0;
                                        for (byte player = 0; player < playerCount; player++)
                                        {
                                            if (getStat(player, 0) == 0 && getStat(player, 1) != 2)
                                            {
                                                humanPlayerCount++;
                                            }
                                        }
                                    }
                                    byte position = (byte) getStat(currentPlayer, 3);
                                    byte creditor = -1;
                                    if (result == 10)
                                    {
                                        creditor = (byte) getSquareStat(position, 2);
                                    }
                                    // hand the player's squares over to the creditor or free them
                                    for (byte square = 0; square < 40; square++)
                                    {
                                        if (getSquareStat(square, 2) == currentPlayer)
                                        {
                                            // Squares at level 5 get updateSquare(square, 0, -1)
                                            // before the transfer; with no creditor and option 0
                                            // at 1, freed squares are redrawn.
                                            if (getSquareLevel(square) == 5)
                                            {
                                                updateSquare(square, 0, -1);
                                            }
                                            transferSquare(square, creditor);
                                            if (creditor < 0 && options[0][optionIndex[0]] == 1)
                                            {
                                                redrawSquare(square);
                                            }
                                        }
                                    }
                                    // The player's stat 17 balance is added to the creditor, if
                                    // any, and the same amount is taken from the player.
                                    short balance = (short) getStat(currentPlayer, 17);
                                    if (creditor > -1)
                                    {
                                        addMoney((int) creditor, balance);
                                    }
                                    addMoney((int) currentPlayer, (short) -balance);
                                    byte remaining = -1;
                                    // lastStanding stays 1 only when at most one player is not
                                    // out; the case then falls through into 7 so the turn passes
                                    // on.
                                    lastStanding = 1;
                                    int count = 0;
                                    for (byte player = 0; player < playerCount; player++)
                                    {
                                        getStat(player, 0);
                                        if (getStat(player, 1) != 2)
                                        {
                                            if (remaining > -1)
                                            {
                                                lastStanding = 0;
                                            }
                                            remaining = player;
                                        }
                                    }
                                }
                            case 7:
                                {
                                    // Ends the turn and steps cyclically to the next player whose
                                    // stat 1 is not 2; the loop exits only when it finds one. With
                                    // lastStanding set, that player is declared winner and given
                                    // stat 1 of 3, which later frames turn into message 73 and the
                                    // save clear.
                                    byte previous = currentPlayer;
                                    endTurn(currentPlayer);
                                    while (true)
                                    {
                                        currentPlayer = (byte) ((currentPlayer + 1) % playerCount);
                                        if (getStat(currentPlayer, 1) != 2)
                                        {
                                            beginTurn(currentPlayer);
                                            if (lastStanding != 0)
                                            {
                                                declareWinner();
                                                setPlayerState(currentPlayer, (byte) 3);
                                            }
                                            else if (pendingEvents > 0)
                                            {
                                                updateBoardMarkers();
                                            }
                                            resetTurnState();
                                            setMode((byte) 1);
                                            // Only a turn reached through results 10 or 11 shows
                                            // popup 72 naming the player who went out, with a
                                            // sound; a plain result 7 passes the turn silently.
                                            if (result != 7)
                                            {
                                                messageArgs[0] = getLabel(308 + getStat(previous, 26));
                                                showPopup(formatMessage(72, messageArgs), 10000, 14286848, fontId, true);
                                                messageArgs[0] = null;
                                                playSound(131080, 0);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            case 8:
                                // Result 8 takes 50, shows the change and popup 79, vibrates and
                                // finishes the action.
                                setPlayerState(currentPlayer, (byte) 0);
                                addMoney((int) currentPlayer, (short) -50);
                                showMoneyChange(-50, false, 0);
                                showPopup(getLabel(79), 10000, 14286848, fontId, true);
                                vibrate(350);
                                finishAction(currentPlayer);
                                break;
                            case 9:
                                {
                                    setPlayerState(currentPlayer, (byte) 0);
                                    // Result 9 returns at most one card: the one in stat 24
                                    // through returnCard with 0 if held, else the one in stat 25
                                    // with 1; -1 marks an empty slot.
                                    int count = 0;
                                    byte card;
                                    if ((card = (byte) getStat(currentPlayer, 24)) > -1)
                                    {
                                        setStat(currentPlayer, 24, -1);
                                        returnCard((byte) 0, card);
                                    }
                                    else
                                    {
                                        byte otherCard;
                                        if ((otherCard = (byte) getStat(currentPlayer, 25)) > -1)
                                        {
                                            setStat(currentPlayer, 25, -1);
                                            returnCard((byte) 1, otherCard);
                                        }
                                    }
                                    vibrate(350);
                                    showPopup(getLabel(80), 10000, 14286848, fontId, true);
                                    finishAction(currentPlayer);
                                    break;
                                }
                            case 12:
                                // Result 12 opens mode 5 with no selection, starts the auction for
                                // the current player at phase 1 and shows the player's name
                                // followed by label 535.
                                setMode((byte) 5);
                                setSize(4, 8);
                                selection = -1;
                                startAuction(currentPlayer);
                                phase = 1;
                                showPopup(new StringBuffer().append(getLabel(308 + getStat(currentPlayer, 26))).append(getLabel(535)).toString(), 10000,
                                        14286848, fontId, true);
                                break;
                            case 13:
                                // Result 13 pauses 200 ms and asks for a redraw.
                                try
                                {
                                    Thread.sleep(200L);
                                }
                                catch (Throwable ignored)
                                {
                                }
                                needsRedraw = 1;
                                break;
                            default:
                                break;
                        }
                        // While play is in mode 0, directly or under a popup, the view follows the
                        // current player.
                        if (mode == 0 || mode == 7 && savedMode == 0)
                        {
                            centerOn(currentPlayer, false);
                            scrollTo(viewX, viewY);
                        }
                    }
                }
                redraw = 1;
                break;
            default:
                break;
        }
        frameUpdated = true;
        if (exitPending)
        {
            exitPending = false;
            changeScreen(11);
        }
        if (redraw != 0)
        {
            requestRepaint();
        }
    }

    /**
     * Paints the whole frame, not only popups: the loading or saving bar, or in play the event,
     * menu, board or overview view, then the blinking overlay and last any popup dialog on top.
     */
    public static final void paintPopup(Graphics graphics)
    {
        int areaWidth = screenWidth;
        int areaHeight = screenHeight;
        // a popup is drawn on top of the screen of the mode it was opened from
        popupActive = mode == 7;
        if (popupActive)
        {
            // Mode is switched to the saved mode for the paint and set back to 7 before
            // drawDialog, so the screen below paints in the mode the popup was opened from.
            mode = savedMode;
        }
        switch (gameState)
        {
            case 0:
            case 2:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, areaWidth, areaHeight);
                    // The bar is 7/8 of the width, centered, and a thirty-second of the height but
                    // at least 5; e.g. 240 by 320 gives a 210 wide bar at x 15, 10 high at y 160.
                    int barWidth = areaWidth * 7 >> 3;
                    int barHeight;
                    if ((barHeight = areaHeight >> 5) < 5)
                    {
                        barHeight = 5;
                    }
                    int value = progress;
                    if (gameState == 0)
                    {
                        // While loading, loaded over total is scaled to 1024, the range progress
                        // uses; e.g. 3 of 4 gives 768.
                        value = (ProgressCounter.loaded << 10) / ProgressCounter.total;
                    }
                    drawProgressBar(graphics, value, areaWidth - barWidth >> 1, areaHeight >> 1, barWidth, barHeight, -10520610, -6888479);
                    selectFont(fontId);
                    // The label sits 3 pixels below the bar; anchor 17 matches Graphics HCENTER |
                    // TOP.
                    drawText(getLabel(474), areaWidth >> 1, (areaHeight >> 1) + barHeight + 3, 17);
                    break;
                }
            case 3:
                {
                    // Events and the mode 5 menu replace the board entirely.
                    if (pendingEvents > 0)
                    {
                        paintEvent(graphics);
                        break;
                    }
                    if (mode == 5)
                    {
                        paintMenu(graphics);
                        break;
                    }
                    byte[] data = playerData[currentPlayer];
                    // A winner's frame always shows the board; otherwise the overview appears only
                    // when raw data[0] is 0 or bit 0x20 of data[27] is set, mode is 0, data[3]
                    // equals data[4] and data[5] is 0.
                    if (getStat(currentPlayer, 1) == 3)
                    {
                        paintBoard(graphics);
                    }
                    else if (data[0] != 0 && (data[27] & 0x20) == 0 || mode != 0 || data[3] != data[4] || data[5] != 0)
                    {
                        paintBoard(graphics);
                    }
                    else
                    {
                        paintOverview(graphics);
                    }
                    if (mode == 6)
                    {
                        // Boxes are sized to the largest player icon so all of them match.
                        int maxWidth = 0;
                        int maxHeight = 0;
                        for (byte player = 0; player < playerCount; player++)
                        {
                            Image image;
                            int width = (image = getImage(46 + getStat(player, 26), 0)).getWidth();
                            int height = image.getHeight();
                            if (maxWidth < width)
                            {
                                maxWidth = width;
                            }
                            if (maxHeight < height)
                            {
                                maxHeight = height;
                            }
                        }
                        // one player box in each corner of the screen
                        for (byte player = 0; player < playerCount; player++)
                        {
                            int x = 0;
                            int y = 0;
                            // Bit 0 of the index picks the right side and bit 1 the bottom, so
                            // players 0 to 3 go top-left, top-right, bottom-left and bottom-right.
                            if ((player & 1) != 0)
                            {
                                x = screenWidth - maxWidth - 6;
                            }
                            if ((player & 2) != 0)
                            {
                                y = screenHeight - maxHeight - 6;
                            }
                            graphics.setColor(16777215);
                            // Two offset rectangles form a frame whose corner pixels are left out.
                            graphics.drawRect(x, y + 1, maxWidth + 5, maxHeight + 3);
                            graphics.drawRect(x + 1, y, maxWidth + 3, maxHeight + 5);
                            int color = playerColors[player][0];
                            // The highlighted player's fill folds highlightStep back into the
                            // color table: with four colors steps 4, 5 and 6 use 2, 1 and 0;
                            // players whose stat 1 is 2 always get the same fixed fill.
                            if (highlightedPlayer == player)
                            {
                                int step;
                                if ((step = highlightStep) > playerColors[0].length - 1)
                                {
                                    step = (playerColors[0].length - 1 << 1) - step;
                                }
                                color = playerColors[player][step];
                            }
                            if (getStat(player, 1) == 2)
                            {
                                color = 2039583;
                            }
                            graphics.setColor(color);
                            graphics.fillRect(x + 2, y + 2, maxWidth + 2, maxHeight + 2);
                            graphics.drawImage(getImage(46 + getStat(player, 26), 0), x + 3 + (maxWidth >> 1), y + 3 + (maxHeight >> 1), 3);
                        }
                        int minSide;
                        // Arrow size is a sixteenth of the shorter side rounded down to even,
                        // capped at half the gap between corner boxes on each axis; e.g. 240 by
                        // 320 with 30 by 30 icons gives the least of 14, 84 and 124, so 14.
                        if ((minSide = screenWidth) > screenHeight)
                        {
                            minSide = screenHeight;
                        }
                        int arrowSize;
                        if ((arrowSize = minSide >> 4 & ~1) > (screenWidth - (maxWidth + 6 << 1) >> 1 & ~1))
                        {
                            arrowSize = screenWidth - (maxWidth + 6 << 1) >> 1 & ~1;
                        }
                        if (arrowSize > (screenHeight - (maxHeight + 6 << 1) >> 1 & ~1))
                        {
                            arrowSize = screenHeight - (maxHeight + 6 << 1) >> 1 & ~1;
                        }
                        graphics.setColor(16770560);
                        int bounce = 0;
                        // During the first half of each highlight cycle the arrows move a quarter
                        // of their size inward, so they bounce in step with the colors.
                        if (highlightStep < playerColors[0].length)
                        {
                            bounce = arrowSize >> 2;
                        }
                        // Each of the four arrows runs from a 2 pixel wide end at the middle of a
                        // screen edge to a base about twice arrowSize wide, arrowSize - 1 further
                        // in, with the bounce added inward; the horizontal ones take the screen
                        // height values for their span.
                        drawVerticalArrow(graphics, (screenWidth >> 1) - 1, screenWidth >> 1, 0 + bounce, (screenWidth >> 1) - (arrowSize - 1) - 1, (screenWidth >> 1) + (arrowSize - 1),
                                arrowSize - 1 + bounce);
                        drawVerticalArrow(graphics, (screenWidth >> 1) - (arrowSize - 1) - 1, (screenWidth >> 1) + (arrowSize - 1), screenHeight - arrowSize - bounce, (screenWidth >> 1) - 1,
                                screenWidth >> 1, screenHeight - 1 - bounce);
                        drawHorizontalArrow(graphics, (screenHeight >> 1) - 1, screenHeight >> 1, 0 + bounce, (screenHeight >> 1) - (arrowSize - 1) - 1, (screenHeight >> 1) + (arrowSize - 1),
                                arrowSize - 1 + bounce);
                        drawHorizontalArrow(graphics, (screenHeight >> 1) - (arrowSize - 1) - 1, (screenHeight >> 1) + (arrowSize - 1), screenWidth - arrowSize - bounce, (screenHeight >> 1) - 1,
                                screenHeight >> 1, screenWidth - 1 - bounce);
                    }
                    break;
                }
            default:
                break;
        }
        // The overlay shows only while thread is set with status 4 during play, and blinks on bit
        // 0x400 of elapsed: on for 1024 units, off for the next 1024; overlayDrawing is true only
        // around drawItems.
        if (thread != null && ProgressCounter.status == 4 && gameState == 3 && (elapsed & 0x400) == 0)
        {
            drawPanel((byte[]) overlayItems[0], 18, graphics, 14286848, 0, 0);
            overlayDrawing = true;
            drawItems(overlayItems, graphics, 0, 0);
            overlayDrawing = false;
        }
        if (popupActive)
        {
            mode = 7;
            drawDialog(graphics);
        }
        popupActive = false;
    }

    /**
     * Draws the base layer, the highlight layer with the map view's player and step in mode 6, the
     * tokens, the middle layer and, outside the map view, a panel with the current player's icon,
     * name and balance.
     */
    public static final void paintBoard(Graphics graphics)
    {
        graphics.setColor(2704482);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawBoardLayer(graphics, (byte) 0, (byte) -1, (byte) -1);
        if (mode == 6)
        {
            drawBoardLayer(graphics, (byte) 1, highlightedPlayer, highlightStep);
        }
        // players on squares 11..29 go below the middle layer, the others above it
        for (byte player = (byte) (playerCount - 1); player > -1; player--)
        {
            int position;
            if (getStat(player, 1) != 2 && (position = getStat(player, 3)) > 10 && position < 30)
            {
                drawPlayer(player, graphics);
            }
        }
        drawBoardLayer(graphics, (byte) 2, (byte) -1, (byte) -1);
        for (byte player = 0; player < playerCount; player++)
        {
            int position;
            if (getStat(player, 1) != 2 && ((position = getStat(player, 3)) <= 10 || position >= 30))
            {
                drawPlayer(player, graphics);
            }
        }
        if (mode != 6)
        {
            // An odd tens digit of the position (squares 10 to 19 and 30 to 39) puts the panel on
            // the left; e.g. square 15 is left and 23 right.
            int leftSide = (getStat(currentPlayer, 3) / 10 & 1) != 0 ? 1 : 0;
            Image image = getImage(46 + getStat(currentPlayer, 26), 0);
            String name = getLabel(308 + getStat(currentPlayer, 26));
            short balance = (short) getStat(currentPlayer, 17);
            // While thread is set, the balance shown comes from shownBalances rather than stat 17.
            if (thread != null)
            {
                balance = shownBalances[currentPlayer];
            }
            String balanceText = formatMoney(balance, true);
            int textW = textWidth(fontId, name);
            int balanceW = textWidth(fontId, balanceText);
            if (textW < balanceW)
            {
                textW = balanceW;
            }
            // The panel width is the wider of the two texts plus 5/4 of the icon width; the width
            // returned by setPanelField places the panel from the right edge.
            int iconWidth = image.getWidth() * 5 >> 2;
            setPanelField(panelFrame, 0, 0, 0);
            short panelWidth = setPanelField(panelFrame, 0, 2, textW + iconWidth + 0);
            setPanelField(panelFrame, 0, 1, 0);
            int height;
            // Height is the icon height but at least two text lines.
            if ((height = image.getHeight()) < lineHeight << 1)
            {
                height = lineHeight << 1;
            }
            setPanelField(panelFrame, 0, 1, 0);
            setPanelField(panelFrame, 0, 3, height);
            // Content is centered vertically on the panel, which starts 3 pixels from the top.
            int centerY = (height >> 1) + 3;
            int iconX = screenWidth - 3;
            int anchor = 8;
            int panelX = iconX - panelWidth;
            // Anchor 8 and 4 match Graphics RIGHT and LEFT, combined with VCENTER (2) for the
            // icon; on the right everything hangs from 3 pixels inside the edge, on the left from
            // x 3.
            if (leftSide != 0)
            {
                panelX = 3;
                iconX = 3;
                anchor = 4;
            }
            drawPanel(panelFrame, 0, graphics, 14286848, panelX, 3);
            graphics.drawImage(image, iconX, centerY, 2 | anchor);
            int textX;
            // Stepping by 5/4 of the icon width leaves a quarter of the icon width between icon
            // and text.
            if (leftSide != 0)
            {
                textX = iconX + iconWidth;
            }
            else
            {
                textX = iconX - iconWidth;
            }
            selectFont(fontId);
            // The name is anchored at its bottom one pixel above center and the balance at its top
            // on the center line, stacking the two lines; 0x20 and 0x10 match Graphics BOTTOM and
            // TOP.
            drawText(name, textX, centerY - 1, 0x20 | anchor);
            drawText(balanceText, textX, centerY, 0x10 | anchor);
        }
    }
}
