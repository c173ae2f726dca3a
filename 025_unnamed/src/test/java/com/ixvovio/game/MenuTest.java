/*
 * Tests the main menu of a MIDlet started once for the whole class and shared by every test.
 * Before each test the menu is brought back and checked to be screen 0, so no test depends on
 * where an earlier one left off. Name order runs the closing test last.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import phone.Phone;
import unnamed.GameScreen;

/** Loading to the main menu and the menu's pages (exit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Started once in start() and never restarted, so state such as soundOn carries from one test
     * to the next.
     */
    static GameMIDletIce2 m;

    @BeforeClass
    public static void start() throws Exception {
        m = Ice2.start();
    }

    @Before
    public void mainMenu() throws Exception {
        Ice2.toMainMenu(m);
        assertEquals(0, m.currentScreen);
    }

    @Test
    public void loadingEndsOnTheMainMenu() throws Exception {
        assertEquals(1, m.state);
        // 148 matches the placeholder images 0.png to 147.png that MakeData writes.
        assertTrue("every image loaded", (Integer) Phone.get(GameScreen.class, "bootCount") >= 148);
        assertEquals("New game", GameScreen.getText(1));
    }

    @Test
    public void optionsTurnTheSoundOffAndOn() throws Exception {
        Ice2.choose(m, 2);
        assertEquals(4, m.currentScreen);
        Phone.press(Phone.FIRE);
        assertEquals(false, Phone.get(m, "soundOn"));
        // Right sets the sound back on from where Fire left it off.
        Phone.press(Phone.RIGHT);
        assertEquals(true, Phone.get(m, "soundOn"));
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Exception {
        Ice2.choose(m, 3);
        assertEquals(5, m.currentScreen);
        // Leaves the help screen so that the next choice is made from the menu.
        Phone.press(Phone.SOFT_RIGHT);
        Ice2.choose(m, 4);
        assertEquals(6, m.currentScreen);
        assertEquals("Version 1.0.2", GameScreen.getText(0));
    }

    /** A line for each level the results screen numbers: each group of the level table. */
    @Test
    public void bestScoresListEveryLevel() throws Exception {
        Ice2.choose(m, 1);
        assertEquals(7, m.currentScreen);
        assertArrayEquals(new String[] {"Level 1", "Level 2"}, (String[]) Phone.get(GameScreen.instance, "labels"));
    }

    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(m.paused);
        // The cursor stays at 0 because key presses are ignored while paused.
        Phone.press(Phone.DOWN);
        assertEquals("no keys while paused", 0, (int) Phone.get(GameScreen.instance, "cursor"));
        // Showing another screen and then the game screen again must lift the pause without a key
        // press, within 2 seconds.
        Phone.display().setCurrent(new javax.microedition.lcdui.Form("other"));
        Phone.sleep(300);
        Phone.display().setCurrent(GameScreen.instance);
        Phone.waitUntil("resumed", 2000, () -> !m.paused);
    }

    @Test
    public void exitAsksAndNoStays() throws Exception {
        Ice2.choose(m, 5);
        assertEquals(8, m.currentScreen);
        // Down moves to the second answer, and Fire picks it, returning to the menu in state 1, as
        // after loading.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, m.currentScreen);
        assertTrue(m.state == 1);
    }

    /**
     * The z prefix makes this test sort last under NAME_ASCENDING, since it closes the shared
     * MIDlet.
     */
    @Test
    public void zExitYesCloses() throws Exception {
        Ice2.choose(m, 5);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the MIDlet to close", 3000, () -> !(Boolean) Phone.get(m, "running"));
    }
}
