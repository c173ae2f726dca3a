/*
 * Starts the MIDlet once, then drives it with key presses and taps at the centre of GameScreen's
 * regions, reading its private fields by name through Phone.get. The game's static state lives on
 * between tests, so each test first walks back to the main menu, and the test that changes the
 * chip counts sets them back to 1000 each. sitDown and playEachTurn take a hand from the menu to
 * the table and through its betting rounds. assertShowdown checks the end state a hand played to
 * the showdown reaches.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.Phone;
import unnamed.Betting;
import unnamed.GameScreen;
import unnamed.HitRegion;

/** The poker table's jobs, driven by keys and taps on the running MIDlet. */
public class PokerTableTest {

    /**
     * Waits for the GameScreen to be current and showing the main menu before any test runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletWSOP");
        Phone.waitUntil("the main menu", 5000, () -> Phone.current() instanceof GameScreen
                && GameMIDletWSOP.isMenuVisible());
    }

    /** Every test begins on the main menu with PLAY selected. */
    @Before
    public void backToMenu() throws Exception {
        // Up to 20 presses. A paused game or the menu takes UP, stepping back to PLAY, and the
        // table takes SOFT_RIGHT to leave. The keyboard and the result screen take '0', which from
        // the keyboard starts a hand that the next pass then leaves.
        for (int i = 0; i < 20 && !(GameMIDletWSOP.isMenuVisible() && menuIndex() == 0); i++) {
            if (GameScreen.paused || GameMIDletWSOP.isMenuVisible()) {
                Phone.press(Phone.UP);
            } else if (GameMIDletWSOP.gameState == 3) {
                Phone.press(Phone.SOFT_RIGHT);
            } else {
                Phone.press('0');
            }
        }
        assertTrue(GameMIDletWSOP.isMenuVisible());
    }

    private static int menuIndex() throws Exception {
        return (Integer) Phone.get(GameMIDletWSOP.class, "menuIndex");
    }

    private static int[] chips() throws Exception {
        return (int[]) Phone.get(GameMIDletWSOP.class, "chips");
    }

    /**
     * Presses and releases at the region's centre, then sleeps 200 ms so the game handles the tap
     * before the next check.
     */
    private static void tap(HitRegion r) {
        Phone.display().pointerPressed(r.left + r.width / 2, r.top + r.height / 2);
        Phone.display().pointerReleased(r.left + r.width / 2, r.top + r.height / 2);
        Phone.sleep(200);
    }

    /**
     * FIRE on PLAY opens the keyboard, and '0' confirms the current name and starts a hand; the
     * wait ends once the player may act.
     */
    private static void sitDown() {
        Phone.press(Phone.FIRE);
        assertEquals(11, GameMIDletWSOP.menuState);
        Phone.press('0');
        Phone.waitUntil("the table", 2000, () -> GameMIDletWSOP.gameState == 3 && !Betting.locked);
    }

    /** Plays the hand choosing the same option each turn, to its end. */
    private static void playEachTurn(int option) {
        while (GameMIDletWSOP.gameState == 3) {
            // Waits for the player's turn or the end of the hand, since the opponent acts on a
            // timer.
            Phone.waitUntil("the player's turn", 3000, () -> !Betting.locked || GameMIDletWSOP.gameState != 3);
            if (GameMIDletWSOP.gameState != 3) {
                break;
            }
            // DOWN steps the option forward by one modulo 3, so this loop ends within two presses.
            while (Betting.selectedOption != option) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void menuMovesByKeysAndByTaps() throws Exception {
        // From PLAY, DOWN and '8' each move one down and a tap on menuUp one up; two taps on
        // menuDown reach EXIT, and three UPs return to PLAY.
        Phone.press(Phone.DOWN);
        assertEquals(1, menuIndex());
        Phone.press('8');
        assertEquals(2, menuIndex());
        tap(GameScreen.menuUp);
        assertEquals(1, menuIndex());
        tap(GameScreen.menuDown);
        tap(GameScreen.menuDown);
        assertEquals(3, menuIndex());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        tap(GameScreen.menuCenter);
        assertEquals("PLAY opens the name keyboard", 11, GameMIDletWSOP.menuState);
    }

    @Test
    public void soundAndVibrationToggle() throws Exception {
        // Toggles sound off, then vibration off and on again, then sound on, leaving both enabled
        // for later tests.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.get(unnamed.SoundManager.class, "soundEnabled"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.get(unnamed.SoundManager.class, "vibrationEnabled"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get(unnamed.SoundManager.class, "soundEnabled"));
        assertTrue((Boolean) Phone.get(unnamed.SoundManager.class, "vibrationEnabled"));
    }

    @Test
    public void nameTypedByKeysAndTapsShowsAtTheTable() throws Exception {
        // Six deletes clear the six-letter PLAYER; RIGHT and '5' type B, and the taps on keys 14
        // and 26 type O and confirm with OK.
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        Phone.press(Phone.RIGHT);
        Phone.press('5');
        tap(GameScreen.buttons[14]);
        tap(GameScreen.buttons[26]);
        Phone.waitUntil("the table", 2000, () -> GameMIDletWSOP.gameState == 3);
        assertEquals("BO", Phone.get(GameMIDletWSOP.class, "playerName"));
    }

    @Test
    public void foldGivesThePotToTheOpponent() throws Exception {
        sitDown();
        // UP from CHECK/CALL selects FOLD.
        Phone.press(Phone.UP);
        assertEquals(0, Betting.selectedOption);
        int before = chips()[1];
        Phone.press('5');
        assertEquals(12, GameMIDletWSOP.gameState);
        // The opponent takes the pot made of the two 10-chip antes.
        assertEquals(before + 20, chips()[1]);
        assertTrue(((String) Phone.get(GameMIDletWSOP.class, "message")).startsWith("OPPONENT WINS"));
        // '0' on the result screen returns to the menu.
        Phone.press('0');
        assertTrue("tap to continue goes back to the menu", GameMIDletWSOP.isMenuVisible());
    }

    @Test
    public void checkingOrCallingReachesTheShowdown() throws Exception {
        sitDown();
        playEachTurn(1);
        assertShowdown();
    }

    @Test
    public void bettingOrRaisingReachesTheShowdown() throws Exception {
        sitDown();
        playEachTurn(2);
        assertShowdown();
    }

    private static void assertShowdown() throws Exception {
        assertEquals(12, GameMIDletWSOP.gameState);
        assertEquals(5, Betting.phase);
        assertEquals(5, ((int[]) Phone.get(GameMIDletWSOP.class, "board"))[0]);
        // Chips move only between the two seats, so their total stays at two 1000-chip stacks.
        assertEquals(2000, chips()[0] + chips()[1]);
        String message = (String) Phone.get(GameMIDletWSOP.class, "message");
        assertTrue(message, message.indexOf("WINS - ") > 0 || message.startsWith("SPLIT POT - "));
    }

    @Test
    public void aBetAboveTheOpponentsStackKeepsTheUnmatchedPartWhenTheOpponentWins() throws Exception {
        // Chips are set before sitting down, so after the antes the player has 50 and the opponent
        // 20.
        int[] chips = chips(), board = (int[]) Phone.get(GameMIDletWSOP.class, "board");
        chips[0] = 60;
        chips[1] = 30;
        sitDown();
        // Three RIGHTs raise betAmount from 20 to its cap of 50, and DOWN selects BET, so the
        // player goes all in for 50.
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The opponent can call only 20; closeRound returns the other 30 to the player.
        Phone.waitUntil("the all-in call", 3000, () -> chips[1] == 0 && !Betting.locked);
        assertEquals("the 30 the opponent could not call", 30, chips[0]);
        // Each FIRE checks, and the opponent, with no chips, checks back, which deals the flop,
        // the turn and the river in turn.
        while (board[0] < 5) {
            int dealt = board[0];
            Phone.press(Phone.FIRE);
            Phone.waitUntil("the next round", 3000, () -> board[0] > dealt && !Betting.locked);
        }
        // 3D 8H against AS AH on 2C 7D 9H JS 4C: the opponent wins with a pair
        System.arraycopy(new int[] {0, 18, 33, 48, 2}, 0, board, 1, 5);
        System.arraycopy(new int[] {14, 32}, 0, (int[]) Phone.get(GameMIDletWSOP.class, "playerCards"), 1, 2);
        System.arraycopy(new int[] {51, 38}, 0, (int[]) Phone.get(GameMIDletWSOP.class, "opponentCards"), 1, 2);
        // The last check ends round 4; the opponent's pair of aces takes the 60-chip pot.
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the showdown", 3000, () -> GameMIDletWSOP.gameState == 12);
        assertTrue(((String) Phone.get(GameMIDletWSOP.class, "message")).startsWith("OPPONENT WINS"));
        assertEquals(30, chips[0]);
        assertEquals(60, chips[1]);
        // Restores the starting stacks so later tests keep the 2000 total.
        chips[0] = chips[1] = 1000;
    }

    @Test
    public void betAmountMovesOnlyWithinItsBounds() throws Exception {
        sitDown();
        // Each round starts at 20; pressing '4' four times stops at the floor of 10, and a tap on
        // betRight adds 10.
        assertEquals(20, Phone.get(GameMIDletWSOP.class, "betAmount"));
        Phone.press(Phone.RIGHT);
        assertEquals(30, Phone.get(GameMIDletWSOP.class, "betAmount"));
        Phone.press('4', 4);
        assertEquals(10, Phone.get(GameMIDletWSOP.class, "betAmount"));
        tap(GameScreen.betRight);
        assertEquals(20, Phone.get(GameMIDletWSOP.class, "betAmount"));
    }

    @Test
    public void hidingPausesUntilAKeyIsPressed() throws Exception {
        sitDown();
        // Hiding through the MIDlet's pauseApp calls onHide.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameScreen.paused);
        // This key only resumes, so the table stays up.
        Phone.press(Phone.FIRE);
        assertFalse(GameScreen.paused);
        assertEquals("the key that resumes does not act", 3, GameMIDletWSOP.gameState);
    }

    @Test
    public void hiddenInTheOpponentsTurnTheHandGoesOnAfterAKey() throws Exception {
        sitDown();
        // A keyPressed without its release: the FIRE checks and the opponent's countdown starts.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitUntil("the opponent's turn", 10000, () -> Betting.phase == 2);
        // Hidden before the 8-tick countdown ends, the opponent's turn waits.
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.display().keyReleased(Phone.FIRE);
        assertEquals("hidden before the opponent acts", 2, Betting.phase);
        // This key resumes the game and locks the keys again; the countdown then ends and the
        // opponent acts.
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the opponent to act", 10000, () -> !GameScreen.paused && Betting.phase != 2);
        playEachTurn(1);
        assertShowdown();
    }
}
