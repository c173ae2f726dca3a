package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/**
 * The main menu's jobs, one start for all, each test back at menu 101 when it ends. The licence
 * step meets no server (network error), so the game goes on as its code does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Pong.toMenu(Pong.NO_SERVER);
    }

    /** Opens the settings screen on main menu line, picks line 2 (off) and waits for the menu. */
    private static long turnOff(int menuLine, int screen) throws Exception {
        Pong.select(menuLine);
        Pong.waitScreen(screen);
        Pong.select(2);
        Pong.waitScreen(101);
        return Pong.sc1(0);
    }

    @Test
    public void a_soundEffectsOffIsKept() throws Exception {
        assertEquals(0, turnOff(3, 102) & 1);
    }

    @Test
    public void b_vibrationOffIsKept() throws Exception {
        assertEquals(0, turnOff(4, 170) & 2);
    }

    @Test
    public void c_optionFlagOffIsKept() throws Exception {
        assertEquals(0, turnOff(5, 152) & 8);
        assertTrue("sound back on", (turnOnSound() & 1) != 0);
    }

    private static long turnOnSound() throws Exception {
        Pong.select(3);
        Pong.waitScreen(102);
        Pong.select(1);
        Pong.waitScreen(101);
        return Pong.sc1(0);
    }

    @Test
    public void d_bestScoresShowEachLevelAndTheSum() throws Exception {
        Pong.select(6);
        Pong.waitScreen(113);
        long[] scores = (long[]) Phone.get(Pong.game(), "scores");
        scores[2] = 120;
        scores[4] = 30;
        scores[7] = 6;
        assertEquals("Level 1: 120", Pong.line("Level 1:"));
        assertEquals("Level 6: 6", Pong.line("Level 6:"));
        assertEquals("Total: 150", Pong.line("Total:"));
        Phone.command("Back");
        Pong.waitScreen(101);
    }

    @Test
    public void e_helpLinkOpensTheHelpScreen() throws Exception {
        Pong.select(8);
        Pong.waitScreen(221);
        assertTrue(Pong.line("2/8").startsWith("2/8: up/down"));
        Phone.command("Back");
        Pong.waitScreen(101);
    }

    @Test
    public void z_exitQuits() throws Exception {
        Pong.moveTo(9);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitUntil("the game to quit", 5000,
                () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
    }
}
