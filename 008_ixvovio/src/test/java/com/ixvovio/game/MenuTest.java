/*
 * Checks the main menu and the screens it opens on one running game. The class setup launches the
 * MIDlet, passes it to Athletics and waits for the title. The tests then wait for a state, pick
 * items by index and assert on shown text, record stores and fields. Because the game is shared,
 * each test starts where the one before left it, and the last test calls the formatting and
 * ranking methods directly.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/**
 * The main menu and the screens it opens (loading, title, options, texts, tables). One start
 * serves them all: each test begins and ends on the main menu.
 */
public class MenuTest {

    /**
     * Shared by all tests and set once in the class setup.
     */
    static GameMIDlet game;

    @BeforeClass
    public static void startToTheTitle() throws Exception {
        game = (GameMIDlet) Phone.start("com.ixvovio.game.GameMIDlet");
        Athletics.game = game;
        // The title counts as up once the current screen is a GameMenuCanvas with its background
        // image loaded, within 10 seconds.
        Phone.waitUntil("the title", 10000, () -> Phone.current() instanceof GameMenuCanvas
                && Phone.get(Phone.current(), "backgroundImage") != null);
    }

    @Test
    public void startsThroughLoadingAndTitleToTheMainMenu() throws Exception {
        Athletics.waitState(1);
        assertEquals(String.join("|", GameData.mainMenu), Athletics.shown());
        // the defaults were written on the first start
        assertEquals(5 * (2 + 3 + 4), Phone.records("score")[0].length);
        // Record 2 of "results" holds 14 ints, or 56 bytes.
        assertEquals(14 * 4, Phone.records("results")[2].length);
    }

    @Test
    public void optionsToggleAndAreKept() throws Exception {
        Athletics.waitState(1);
        Athletics.pick(3);
        Athletics.waitState(4);
        // The presses change sounds, vibration and level in turn, moving down a line between each.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals("Sounds Off|Vibration Off|Level: Pro", Athletics.shown());
        byte[] opt = Phone.records("opt")[1];
        // Only the last of the seven option bytes is 1, which matches the Pro level.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1}, opt);
        // the sound manager follows the options
        assertEquals(false, Phone.get(game.soundMgr, "soundEnabled"));
        assertEquals(false, Phone.get(game.soundMgr, "vibrationEnabled"));
        Phone.command("Ok");
        Athletics.waitState(1);
        // picking a game mode takes the level and sound from the options
        Athletics.pick(0);
        assertTrue(game.proLevel);
        assertTrue(!game.soundsOn);
        Phone.command("Back");
        Athletics.waitState(1);
    }

    @Test
    public void rulesListTopicsAndShowEach() throws Exception {
        Athletics.waitState(1);
        Athletics.pick(6);
        Athletics.waitState(6);
        assertEquals(String.join("|", GameData.helpTopics), Athletics.shown());
        // Topic 2 opens the javelin text at state 60, and Back returns to the topic list at state
        // 6 rather than the main menu.
        Athletics.pick(2);
        Athletics.waitState(60);
        assertTrue(Athletics.shown().startsWith("JAVELIN THROW:"));
        Phone.command("Back");
        Athletics.waitState(6);
    }

    @Test
    public void aboutShowsTheCredits() throws Exception {
        Athletics.waitState(1);
        Athletics.pick(7);
        Athletics.waitState(9);
        assertTrue(Athletics.shown().contains("Northwind Studios"));
        Phone.command("Back");
        Athletics.waitState(1);
    }

    @Test
    public void highScoresShowTheFiveEntryTable() throws Exception {
        Athletics.waitState(1);
        Athletics.pick(5);
        Athletics.waitState(5);
        String[] names = (String[]) Phone.get(Phone.current(), "scoreNames");
        assertArrayEquals(new String[] {" 1.  XXX", " 2.  XXX", " 3.  XXX", " 4.  XXX", " 5.  XXX"}, names);
        Phone.command("Ok");
        Athletics.waitState(1);
    }

    @Test
    public void standingsShowTheMeetScores() throws Exception {
        Athletics.waitState(1);
        Athletics.pick(4);
        Athletics.waitState(33);
        // Nothing has been scored yet, so both lines read 0 pts.
        assertTrue(Athletics.shown().startsWith("Score: 0 pts|Total: 0 pts"));
        assertTrue(Athletics.shown().contains("No medal"));
        Phone.command("Back");
        Athletics.waitState(1);
    }

    @Test
    public void marksAreFormattedAndRankedAgainstTheMedalTargets() throws Exception {
        // Times are in hundredths: 6150 is 61.50 s, shown as 1:01.50.
        assertEquals("0:12.34", game.formatTime(1234));
        assertEquals("1:01.50", game.formatTime(6150));
        // distances are kept in units of 5 cm; the long jump (event 2) in units of 2.5 cm
        assertEquals(" 12.34m", game.formatMetric(1234, 1, false));
        assertEquals("  3.05m", game.formatMetric(61, 1, true));
        assertEquals("  3.05m", game.formatMetric(122, 2, true));
        assertEquals("  0.00m", game.formatMetric(-1, 1, true));
        // hurdles: lower times win; 2 gold, 1 silver, 0 bronze, -1 none
        assertEquals(2, game.rankOf(1250, 0, false));
        assertEquals(0, game.rankOf(1400, 0, false));
        assertEquals(-1, game.rankOf(1500, 0, false));
        assertEquals(-1, game.rankOf(9999, 0, false));
        // javelin: longer throws win (targets 90, 75, 60 m)
        assertEquals(2, game.rankOf(1800, 1, false));
        assertEquals(1, game.rankOf(1500, 1, false));
        assertEquals(-1, game.rankOf(1000, 1, false));
        assertEquals(-1, game.rankOf(-1, 1, false));
    }
}
