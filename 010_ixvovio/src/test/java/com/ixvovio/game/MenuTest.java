/*
 * Walks the main menu's pages in one running game: settings, high scores, instructions, about, the
 * missing cheats entry, a tick-rate bound and exit. Every test shares that game, so the name order
 * decides the state each one meets. z_ must sort last because it quits.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** The main menu's pages, one start for all, each test back at the main menu when it ends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        // d_ later expects this version on the About page.
        Aqua.toMainMenu("MIDlet-Version: 2.3.4");
    }

    @Test
    public void a_settingsTogglesSoundAndKeepsIt() throws Exception {
        assertTrue("the sound prompt was answered yes", AquaCanvas.soundEnabled);
        // Menu ids are text ids from AquaData's table: 26 is "Settings", 27 "Sound on" and 28
        // "Sound off".
        Aqua.open(26, AquaCanvas.MENUINDEX_SETTINGS);
        assertEquals(27, AMenu.items[0]);
        Aqua.choose(27);
        Phone.waitUntil("sound off", 3000, () -> AMenu.items[0] == 28);
        DataInputStream prefs = Aqua.prefs();
        // The prefs record starts with two booleans, and the second one holds sound.
        prefs.readBoolean();
        assertFalse("sound off kept in aqp", prefs.readBoolean());
        Aqua.back(AquaCanvas.MENUINDEX_MAIN);
    }

    @Test
    public void b_highScoresListTotalAndEveryLevel() {
        String page = Aqua.open(29, AquaCanvas.MENUINDEX_HS);
        assertTrue(page, page.startsWith("Total score\n - 0\nLevel 1\n - 0"));
        assertTrue(page, page.contains("Level 16\n - 0"));
        Aqua.back(AquaCanvas.MENUINDEX_MAIN);
    }

    @Test
    public void c_instructionsShowOverviewAndControls() {
        Aqua.open(17, AquaCanvas.MENUINDEX_INSTRUCTIONS);
        String page = Aqua.open(11, AquaCanvas.MENUINDEX_INSTRUCTIONS_2);
        assertTrue(page, page.startsWith("FIRE/5 with the marker"));
        Aqua.back(AquaCanvas.MENUINDEX_INSTRUCTIONS);
        Aqua.back(AquaCanvas.MENUINDEX_MAIN);
    }

    @Test
    public void d_aboutShowsTheJadVersion() {
        String page = Aqua.open(16, AquaCanvas.MENUINDEX_ABOUT);
        assertTrue(page, page.startsWith("AQUA version 2.3.4"));
        Aqua.back(AquaCanvas.MENUINDEX_MAIN);
    }

    @Test
    public void e_noCheatsWithoutTheJadKey() {
        // Without the Aqua-Cheats JAD key, id 120 ("Cheats") must not be on the main menu.
        for (byte item : AMenu.items) {
            assertTrue("no cheats entry", item != 120);
        }
    }

    @Test
    public void f_theGameTicksNoFasterThanItsTickRate() {
        long start = System.currentTimeMillis();
        int before = AquaCanvas.total_time;
        Phone.sleep(2000);
        // This counts total_time in steps of 50. With a tick rate of 50 ms and 2000 ms measured,
        // most is 40 + 2 = 42, and the 2 allows for a tick at each edge of the window.
        int ticks = (AquaCanvas.total_time - before) / 50;
        long most = (System.currentTimeMillis() - start) / GameMIDletAQUA.m_tickRate + 2;
        assertTrue(ticks + " ticks, at most " + most, ticks <= most);
    }

    @Test
    public void z_exitAsksThenQuits() {
        assertEquals("Are you sure?", Aqua.open(32, AquaCanvas.MENUINDEX_EXITCONF));
        // The left soft key answers the prompt, and the game is then expected to quit.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the game to quit", 3000, Aqua::quit);
    }
}
