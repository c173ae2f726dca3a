/*
 * Opens the statistics dialog (20) through the main-menu entry at cursorY. It checks the first two
 * list entries and the body shown for a game never played. Down then moves the selection index
 * dragX to 1.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Statistics per game. */
public class StatisticsTest {

    @Test
    public void statisticsShowEachGameAndTheTotal() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.cursorY);
        Hoyle.waitDialog(20);
        assertEquals("the overall entry comes first", "64", GameMIDletHOYLE.helpLines[0]);
        assertEquals("Klondike", GameMIDletHOYLE.helpLines[1]);
        assertEquals("no game played shows none", "76", GameMIDletHOYLE.body);
        Hoyle.key(Phone.DOWN);
        assertEquals(1, GameMIDletHOYLE.dragX);
    }
}
