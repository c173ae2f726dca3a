package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** Playing, pausing, the cheat win and level unlocking, one start for all, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Aqua.toMainMenu("Aqua-Cheats: true");
    }

    private static void waitPlaying() {
        Phone.waitUntil("the level intro", 5000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING
                && AquaCanvas.gameStatus == AquaCanvas.AGS_TARGET);
    }

    @Test
    public void a_newGamePlaysALevelToItsResultAndRetries() throws Exception {
        Aqua.choose(25);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_SELECTPLAYER);
        Aqua.choose(38);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_SELECTLEVEL);
        assertEquals("only level 1 is open", 1, AMenu.maxIndex);
        Aqua.choose(76);
        Aqua.playToResult();
        assertEquals(1, AquaCanvas.playerType);
        assertEquals(AquaCanvas.ASTATUS_INFO, AquaCanvas.status);
        assertTrue("a distance was scored", AquaLevel.score_distance > 0);
        DataInputStream prefs = Aqua.prefs();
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
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        try {
            org.microemu.MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(35);
        Phone.waitUntil("play again", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
    }

    @Test
    public void e_cheatStarWinsAndUnlocksTheNextLevelForGood() throws Exception {
        Phone.press('*');
        Phone.sleep(300);
        assertEquals("no win while cheats are off", AquaCanvas.ASTATUS_PLAYING, AquaCanvas.status);
        Phone.press('#');
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(120);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_CHEATS);
        Aqua.choose(122);
        Phone.waitUntil("cheats on", 3000, () -> AMenu.items != null && AMenu.items[0] == 121);
        Aqua.choose(33);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAININGAME);
        Aqua.choose(35);
        Phone.waitUntil("play again", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_PLAYING);
        Phone.press('*');
        Phone.waitUntil("the unlock screen", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_INFO2);
        assertEquals(1, AquaCanvas.maxLevel);
        Phone.press(Phone.FIRE);
        waitPlaying();
        assertEquals("next level", 1, AquaLevel.index);
    }

    @Test
    public void f_nextResultKeepsTheUnlockAndBackKeyLeavesToTheMenu() throws Exception {
        Aqua.playToResult();
        DataInputStream prefs = Aqua.prefs();
        prefs.skipBytes(2);
        assertEquals("unlock kept in aqp", 1, prefs.readInt());
        AquaCanvas.maxLevel = 0;
        AquaCanvas.getPrefs();
        assertEquals("read back on the next start", 1, AquaCanvas.maxLevel);
        Phone.press(Phone.SOFT_RIGHT);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
    }

    @Test
    public void g_instantPlayStartsAnOpenLevel() {
        Aqua.choose(34);
        waitPlaying();
        assertTrue(AquaLevel.index <= AquaCanvas.maxLevel);
    }
}
