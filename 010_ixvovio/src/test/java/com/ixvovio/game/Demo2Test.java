/*
 * Runs in demo mode 2 with cheats, starts a game from item 34 and wins up to the third level. It
 * checks that maxLevel stays at 2 and that the left soft key on the result ends the MIDlet.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** ms-demoMode 2: no unlock past the third level, whose result key opens ms-demoUrl and quits. */
public class Demo2Test {

    @Test
    public void thirdLevelResultOffersTheGameAndQuits() throws Exception {
        Aqua.toMainMenu("ms-demoMode: 2", "ms-demoUrl: http://127.0.0.1/demo", "Aqua-Cheats: true");
        // In this mode the first main menu item is text id 127.
        assertEquals(127, AMenu.items[0]);
        DemoTest.enableCheats();
        Aqua.choose(34);
        DemoTest.winToThirdLevel();
        Phone.waitUntil("the result", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_INFO);
        assertEquals("no fourth level", 2, AquaCanvas.maxLevel);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the game to quit", 3000, Aqua::quit);
    }
}
