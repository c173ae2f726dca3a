/*
 * Walks through help from the main menu. Item 0 opens dialog 11 and item 2 opens dialog 12. Item 5
 * opens a game list that begins with Klondike, and item 3 of that list opens Canfield's rules in
 * dialog 16. The right soft key backs out each time.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Help: the controls picture, the topics and the rules of each game. */
public class HelpTest {

    @Test
    public void helpShowsControlsTopicsAndTheRulesOfEachGame() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.idxSound);
        Hoyle.waitDialog(4);
        Hoyle.choose(0);
        Hoyle.waitDialog(11);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(4);
        Hoyle.choose(2);
        Hoyle.waitDialog(12);
        assertEquals("23", GameMIDletHOYLE.body);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.choose(5);
        Hoyle.waitDialog(15);
        assertEquals("Klondike", GameMIDletHOYLE.helpLines[0]);
        Hoyle.choose(3);
        Hoyle.waitDialog(16);
        assertEquals("Canfield rules", GameMIDletHOYLE.caption);
        assertEquals("20", GameMIDletHOYLE.body);
    }
}
