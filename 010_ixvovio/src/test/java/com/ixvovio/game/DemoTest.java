/*
 * Starts in demo mode 1 with upsell, visits the more-games page, then starts the trial through the
 * player and level menus. It wins with the cheat key until the demo info menu appears instead of a
 * fourth level. enableCheats and winToThirdLevel are shared with Demo2Test and expect the menu or
 * play state they are called from.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** ms-demoMode 1 with ms-upSell 1: the checks run as the JAD sets them. */
public class DemoTest {

    /**
     * Opens the cheats menu with item 120, toggles it with 122, waits until the first item becomes
     * 121, and returns with 33. It must be called from the main menu.
     */
    static void enableCheats() {
        Aqua.choose(120);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_CHEATS);
        Aqua.choose(122);
        Phone.waitUntil("cheats on", 3000, () -> AMenu.items != null && AMenu.items[0] == 121);
        Aqua.choose(33);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
    }

    /** Wins the running level and the next ones by the cheat until level index 2 is played. */
    static void winToThirdLevel() {
        // Two passes cover level indexes 0 and 1: '*' wins each level, and FIRE dismisses the
        // unlock screen before the next level starts.
        for (int level = 0; level < 2; level++) {
            Phone.waitUntil("level " + level, 5000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
            Phone.press('*');
            Phone.waitUntil("the unlock", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_INFO2);
            Phone.press(Phone.FIRE);
        }
        Phone.waitUntil("level 3", 5000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
        assertEquals(2, AquaLevel.index);
        // The third level is won but not dismissed, so each caller waits for its own result
        // screen.
        Phone.press('*');
    }

    @Test
    public void upsellPageThenTrialStopsAfterTheThirdLevelWithTheDemoPage() throws Exception {
        Aqua.toMainMenu("ms-demoMode: 1", "ms-upSell: 1", "Aqua-Cheats: true");
        assertEquals(124, AMenu.items[0]);
        assertEquals(126, AMenu.items[1]);
        Aqua.choose(124);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MORE_GLU_GAME);
        assertTrue(Aqua.page(), Aqua.page().startsWith("More games"));
        Phone.press(Phone.SOFT_RIGHT);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
        enableCheats();
        Aqua.choose(126);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_START_TRIAL);
        Phone.press(Phone.SOFT_LEFT);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_SELECTPLAYER);
        Aqua.choose(37);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_SELECTLEVEL);
        Aqua.choose(76);
        winToThirdLevel();
        Aqua.waitMenu(AquaCanvas.MENUINDEX_DEMO_INFO);
        assertEquals("no fourth level", 2, AquaCanvas.maxLevel);
    }
}
