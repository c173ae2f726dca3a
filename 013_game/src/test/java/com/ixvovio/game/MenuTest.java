/*
 * Starts the game once to the title and opens each title-menu entry with Soccer.pick. pick(n)
 * presses DOWN n times and then Ok, so it opens item n. Screens are told apart by the MIDlet's
 * state number, read by reflection. Their contents come from the private items field, joined with
 * "|". The options test also reads the "opt" record store to see what is saved at each step. No
 * order is fixed among the tests, so each first waits for the title, state 1, and returns there.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/** The title menu and the screens it opens; each test begins and ends on the title menu. */
public class MenuTest {

    static GameMIDlet game;

    @BeforeClass
    public static void startToTheTitle() throws Exception {
        game = Soccer.start();
    }

    @Test
    public void titleMenuOffersTheGamesScreens() throws Exception {
        Soccer.waitState(1);
        assertEquals(String.join("|", GameStrings.mainMenuItems), Soccer.shown());
        assertTrue(Phone.current() instanceof MenuScreen);
    }

    @Test
    public void optionsChangeAreKeptAndBackUndoesThem() throws Exception {
        Soccer.waitState(1);
        Soccer.pick(1);
        Soccer.waitState(4);
        assertEquals("Sounds: On|Vibration: On|Difficulty: Rookie", Soccer.shown());
        // RIGHT on the first row turns Sounds off. DOWN twice reaches Difficulty, where RIGHT
        // moves Rookie to Pro.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        assertEquals("Sounds: Off|Vibration: On|Difficulty: Pro", Soccer.shown());
        // The record store already changes while the options screen is open, and Back writes a
        // different record rather than keeping this one.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 1}, Phone.records("opt")[0]);
        Phone.command("Back");
        Soccer.waitState(1);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 1}, Phone.records("opt")[0]);
        Soccer.pick(1);
        Soccer.waitState(4);
        Phone.press(Phone.DOWN, 2);
        // LEFT on the difficulty row, confirmed with Ok, sets the game's difficulty to 2 and saves
        // it.
        Phone.press(Phone.LEFT);
        Phone.command("Ok");
        Soccer.waitState(1);
        assertEquals(2, Phone.get(game, "difficulty"));
        assertArrayEquals(new byte[] {0, 0, 0, 2, 1, 1}, Phone.records("opt")[0]);
        Soccer.pick(1);
        Soccer.waitState(4);
        Phone.press(Phone.DOWN, 2);
        // Steps the difficulty on from 2 and saves it, so the test ends on the title.
        Phone.press(Phone.RIGHT);
        Phone.command("Ok");
        Soccer.waitState(1);
    }

    @Test
    public void highScoresPageThroughTheDifficulties() throws Exception {
        Soccer.waitState(1);
        Soccer.pick(2);
        Soccer.waitState(5);
        assertEquals(0, Phone.get(game, "selectedLevel"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(game, "selectedLevel"));
        // The levels wrap: LEFT twice from 1 goes 1 to 0, then 0 to 2.
        Phone.press(Phone.LEFT, 2);
        assertEquals(2, Phone.get(game, "selectedLevel"));
        Phone.command("Ok");
        Soccer.waitState(1);
    }

    @Test
    public void gameRulesListSixTopicsAndShowEach() throws Exception {
        Soccer.waitState(1);
        Soccer.pick(3);
        Soccer.waitState(6);
        assertEquals(String.join("|", GameStrings.rulesTopics), Soccer.shown());
        // Topic 4 of the rules list opens state 14, and Back returns first to the list (6), then
        // to the title.
        Soccer.pick(4);
        Soccer.waitState(14);
        assertTrue(Soccer.shown().startsWith("Press Left or Right on the"));
        Phone.command("Back");
        Soccer.waitState(6);
        Phone.command("Back");
        Soccer.waitState(1);
    }

    @Test
    public void creditsLegalAndAboutShowTheirTexts() throws Exception {
        String[] starts = {"Prime Sports (TM) Soccer '04", "Terms of use:", "Prime Sports (TM) Soccer '04 v.1.0_56"};
        for (int i = 0; i < 3; i++) {
            Soccer.waitState(1);
            Soccer.pick(4 + i);
            Soccer.waitState(7 + i);
            // Line breaks are turned into spaces so an opening that wraps across lines still
            // matches. Items 4, 5 and 6 open states 7, 8 and 9.
            assertTrue(Soccer.shown(), Soccer.shown().replace('|', ' ').startsWith(starts[i]));
            Phone.command("Back");
        }
        Soccer.waitState(1);
    }

    @Test
    public void creditsLinesFitInsideTheMargins() throws Exception {
        Soccer.waitState(1);
        Soccer.pick(4);
        Soccer.waitState(7);
        Object screen = Phone.current();
        // Text width is the screen width less twice the sum of marginX and marginY, and less 8
        // more while the scrollbar shows. With width 176, margins 4 and 4 and a scrollbar, lines
        // must fit in 152 pixels.
        int width = (Integer) Phone.get(screen, "width") - 2 * ((Integer) Phone.get(screen, "marginX")
                + (Integer) Phone.get(screen, "marginY")) - ((Boolean) Phone.get(screen, "showScrollbar") ? 8 : 0);
        javax.microedition.lcdui.Font font = (javax.microedition.lcdui.Font) Phone.get(screen, "font");
        for (String line : (String[]) Phone.get(screen, "items")) {
            assertTrue(line, font.stringWidth(line) <= width);
        }
        Phone.command("Back");
        Soccer.waitState(1);
    }

    @Test
    public void quitMenuReturnsToTheTitle() throws Exception {
        Soccer.waitState(1);
        // Quit opens state 0, whose first choice, taken with Ok, goes back to the title.
        Phone.command("Quit");
        Soccer.waitState(0);
        assertEquals("Return to game|Exit Game", Soccer.shown());
        Phone.command("Ok");
        Soccer.waitState(1);
    }

    @Test
    public void imageBankSwapsPalettesOnlyOnRawImages() throws Exception {
        com.ixvovio.resource.ImageBank bank = (com.ixvovio.resource.ImageBank) Phone.get(game, "resources");
        int[] pixel = new int[1];
        // image 6 is kept raw (flag 0x20): palette 1 puts dark blue where its own has black
        bank.loadVariant(6, 0).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x000000, pixel[0] & 0xFFFFFF);
        bank.loadVariant(6, 1).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x000080, pixel[0] & 0xFFFFFF);
        // loadVariant must throw IllegalArgumentException for an image that is decoded at once;
        // getting past it fails the test.
        try {
            bank.loadVariant(2, 1);
            throw new AssertionError("image 2 is decoded at once and has no palette to swap");
        } catch (IllegalArgumentException expected) {
            // as the loader says
        }
        // id 0 ships no file: the slot stays empty
        assertEquals(null, bank.load(0));
    }
}
