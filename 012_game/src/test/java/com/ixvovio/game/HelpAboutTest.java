/*
 * Walks the main menu by key presses into the help topics and the sixth topic's text, checks that
 * OK goes back to the topics with the same cursor, then opens the about screen. Each step waits
 * for the state its screen sets before asserting.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Help (six topics) and about. */
public class HelpAboutTest {

    @Test
    public void helpTopicsOpenTheirTextsAndAboutShowsTheBuild() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Bdg.waitState(8);
        assertTrue(Bdg.shows(GameStrings.helpTopics));
        // Five steps down from the first topic reach index 5, the last of the six, whose text
        // opens in state 14.
        Phone.press(Phone.DOWN, 5);
        Phone.press(Phone.FIRE);
        Bdg.waitState(14);
        assertTrue(Bdg.text().startsWith(GameStrings.helpTexts[5].substring(0, 5)));
        // OK returns to the topics with the cursor where it was
        Phone.press(Phone.FIRE);
        Bdg.waitState(8);
        assertEquals(5, m.canvas.getSelectedIndex());
        Phone.command("后退");
        Bdg.waitState(3);

        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Bdg.waitState(7);
        assertTrue(Bdg.text().startsWith("博得之门V1.0"));
        Phone.command("后退");
        Bdg.waitState(3);
    }
}
