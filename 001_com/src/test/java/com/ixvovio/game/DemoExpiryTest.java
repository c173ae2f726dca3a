package com.ixvovio.game;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import phone.Phone;

/** The demo's play-time limit (JAD Glu-Demo-Limit) stays in force: when it runs out the game is blocked. */
public class DemoExpiryTest {

    @Test
    public void demoPlayTimeRunsOutAndBlocksTheGame() throws Exception {
        Hoyle.toMainMenu("Glu-Demo: true", "Glu-Demo-Limit: 1500", "Glu-Demo-Upgrade-Menu-Text: Upgrade",
                "Glu-Demo-URL: http://localhost/upgrade");
        Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
        Hoyle.waitScene(4);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(5);
        Hoyle.waitDialog(31);
        assertFalse(GameMIDletHOYLE.loaded);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(28);
        Hoyle.pressToQuit(Phone.FIRE);
    }
}
