/*
 * Plays one game started with Aqua-Cheats set, with the tests in name order and each leaving the
 * game where the next begins. The tests cover a first level played to its result and retried,
 * three ways to pause, two won levels that unlock the next, the star cheat and instant play. Menu
 * ids are text ids from AquaData's table, for example 25 "New game", 35 "Resume" and 31 "Restart".
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** Playing, pausing, winning levels by play, the cheat win, one start for all, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Aqua.toMainMenu("Aqua-Cheats: true");
    }

    private static void waitPlaying() {
        // A playing status together with AGS_TARGET marks a level newly begun, after a retry, a
        // restart or an advance.
        Phone.waitUntil("the level intro", 5000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING
                && AquaCanvas.gameStatus == AquaCanvas.AGS_TARGET);
    }

    @Test
    public void a_newGamePlaysALevelToItsResultAndRetries() throws Exception {
        Aqua.choose(25);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_SELECTPLAYER);
        Aqua.choose(39);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_SELECTLEVEL);
        // The store is fresh, so only the first level line can be selected.
        assertEquals("only level 1 is open", 1, AMenu.maxIndex);
        Aqua.choose(76);
        Aqua.playToResult();
        // Id 39 is the third player text, and it gives playerType 2, so player types count from 0.
        assertEquals(2, AquaCanvas.playerType);
        assertEquals(AquaCanvas.ASTATUS_INFO, AquaCanvas.status);
        assertTrue("a distance was scored", AquaLevel.score_distance > 0);
        DataInputStream prefs = Aqua.prefs();
        // The prefs bytes run as: two booleans (0-1), the int maxLevel (2-5), then level 1's best
        // as an int (6-9).
        prefs.skipBytes(6);
        assertEquals("the best of level 1 is kept", AquaLevel.score_total, prefs.readInt());
        Phone.press(Phone.SOFT_LEFT);
        waitPlaying();
    }

    @Test
    public void b_poundPausesToTheGameMenuAndResumes() {
        Phone.press('#');
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(35);
        Phone.waitUntil("play again", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
    }

    @Test
    public void c_softKeyPausesAndRestartsTheLevel() {
        Phone.press(Phone.SOFT_RIGHT);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(31);
        waitPlaying();
    }

    @Test
    public void d_hidingTheAppPausesIt() {
        // This pauses and restarts the app through the emulator bridge, as when the phone hides it
        // and shows it again, and the game should come back on the in-game menu.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        try {
            org.microemu.MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            // startApp declares a checked exception, so it is wrapped to fail the test.
            throw new AssertionError(e);
        }
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(35);
        Phone.waitUntil("play again", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
    }

    /** The result screen of a won level: the next level is open, kept in aqp, Advance plays it. */
    private static void assertUnlockedAndAdvance(int maxLevel) throws Exception {
        assertTrue("won", AquaLevel.success);
        assertEquals(AquaCanvas.ASTATUS_INFO2, AquaCanvas.status);
        assertEquals(maxLevel, AquaCanvas.maxLevel);
        assertEquals("Advance", AquaCanvas.m_cmdPositive.getLabel());
        Phone.waitUntil("the unlock kept in aqp", 3000, () -> {
            DataInputStream prefs = Aqua.prefs();
            // Bytes 0-1 are the two booleans, and the unlocked level follows them. The test polls
            // because the write may land after the result screen shows.
            prefs.skipBytes(2);
            return prefs.readInt() == maxLevel;
        });
        // maxLevel is cleared before getPrefs so that the value checked can only come from the
        // store.
        AquaCanvas.maxLevel = 0;
        AquaCanvas.getPrefs();
        assertEquals("read back on the next start", maxLevel, AquaCanvas.maxLevel);
        Phone.press(Phone.FIRE);
        waitPlaying();
        // Advance plays index maxLevel, so winning index 0 (level 1) opens and plays index 1.
        assertEquals("next level", maxLevel, AquaLevel.index);
    }

    @Test
    public void e_aGoodRunFliesTheDistanceOfLevelOneAndAdvances() throws Exception {
        Aqua.playWell();
        // 250 is level 1's entry in AquaData's SUCCESS table, a distance level.
        assertTrue(AquaLevel.score_total + " of 250", AquaLevel.score_total >= 250);
        assertUnlockedAndAdvance(1);
    }

    @Test
    public void f_aGoodRunHitsTheTargetOfLevelTwoAndAdvances() throws Exception {
        Aqua.playWell();
        // Level 2 has 0 in SUCCESS, which makes it a target level, and a star score of 1000 or
        // more is taken as the ship hit.
        assertTrue("the ship was hit", AquaLevel.score_stars >= 1000);
        assertUnlockedAndAdvance(2);
    }

    @Test
    public void g_cheatStarWinsOnlyWithCheatsOnAndBackKeyLeavesToTheMenu() throws Exception {
        Phone.press('*');
        Phone.sleep(300);
        // The JAD key only shows the Cheats entry; cheats stay off until id 122 is chosen in that
        // menu.
        assertEquals("no win while cheats are off", AquaCanvas.ASTATUS_PLAYING, AquaCanvas.status);
        Phone.press('#');
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(120);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_CHEATS);
        Aqua.choose(122);
        // Once cheats are on, the first line reads 121, "Cheats on". The null check covers a poll
        // made while no menu items are set.
        Phone.waitUntil("cheats on", 3000, () -> AMenu.items != null && AMenu.items[0] == 121);
        Aqua.choose(33);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(35);
        Phone.waitUntil("play again", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
        Phone.press('*');
        Phone.waitUntil("the unlock screen", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_INFO2);
        // The star cheat wins level index 2, which unlocks 3.
        assertEquals(3, AquaCanvas.maxLevel);
        Phone.press(Phone.SOFT_RIGHT);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
    }

    @Test
    public void h_instantPlayStartsAnOpenLevel() {
        Aqua.choose(34);
        waitPlaying();
        // Instant play must pick a level that is already open.
        assertTrue(AquaLevel.index <= AquaCanvas.maxLevel);
    }
}
