package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixvovio.util.Preferences;

import phone.Phone;

/** "初始化..." → splash → logo → main menu; Continue only with a save. */
public class StartMenuTest {

    @Test
    public void startsThroughSplashAndLogoToTheMenuWithContinueOnlyWithASave() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        assertTrue(Bdg.shows(GameStrings.secondaryMenuItems));
        // the splash and logo are released once the menu is up, the title heads the menu
        assertNull(m.canvas.pauseImage);
        assertNull(m.canvas.introImage);
        assertNotNull(Phone.get(m.canvas, "headerImage"));

        Preferences.setInt("bg", 2);
        m.setState(3);
        assertTrue(Bdg.shows(GameStrings.mainMenuItems));
    }
}
