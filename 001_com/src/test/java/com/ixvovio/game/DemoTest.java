package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** The demo build (JAD Glu-Demo: true) stays in force: its upgrade entry leads out to the URL. */
public class DemoTest {

    @Test
    public void demoMenuOffersTheUpgradeAndLeaves() throws Exception {
        Hoyle.toMainMenu("Glu-Demo: true", "Glu-Demo-Upgrade-Menu-Text: Upgrade",
                "Glu-Demo-URL: http://localhost/upgrade");
        assertEquals(8, GameMIDletHOYLE.focusIndex);
        assertEquals("Upgrade", GameMIDletHOYLE.helpLines[GameMIDletHOYLE.dealIndex]);
        Hoyle.mainMenu(GameMIDletHOYLE.dealIndex);
        Hoyle.waitDialog(51);
        Hoyle.pressToQuit(Phone.FIRE);
    }
}
