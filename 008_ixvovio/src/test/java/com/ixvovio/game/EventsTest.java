/*
 * Runs every test on one MIDlet started in @BeforeClass, so the tests share the game, its options
 * and the vibration log. Each test starts on the main menu (screen state 1), and @After returns
 * there from the game screen. Screen states used: 24 the game, 25 the pause menu, 32 the event
 * list, 36 the warm-up text, 4 the options. Event codes are the model state's low five bits: 1
 * waiting, 2 set, 3 gun, 4 running, 6 and 12 faults, and 7 and 13 an attempt's end.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/** The four events, warm-up and the in-game pause, played in Warm up from one start. */
public class EventsTest {

    static GameMIDlet game;

    @BeforeClass
    public static void start() throws Exception {
        game = Athletics.start();
    }

    /** A test that failed half-way still leaves the next one on the main menu. */
    @After
    public void backToTheMenu() throws Exception {
        // Only the game screen has the Exit route that exitToMenu takes; other states are left
        // alone.
        if (Athletics.state() == 24) {
            Athletics.exitToMenu();
        }
    }

    @Test
    public void hurdlesFalseStartThenARunOverTheHurdlesIsTimed() throws Exception {
        GameModel model = Athletics.warmUp(0);
        // Cleared after warm-up so the log holds only the false start's vibrations.
        Athletics.vibrations.clear();
        Athletics.falseStart();
        assertEquals("FALSE START!  ", Athletics.banner());
        assertEquals("a false start vibrates 200 ms", "[200]", Athletics.vibrations.toString());
        Athletics.waitCode(1, 5000);
        // '0' gets set again; the gun then comes from the countdown, and '5' starts the run.
        Phone.press('0');
        Athletics.waitCode(3, 5000);
        Phone.press('5');
        Athletics.waitCode(4, 2000);
        boolean knocked = false;
        int cleared = 0;
        long end = System.currentTimeMillis() + 60000;
        while ((model.state & 0x1F) != 7 && System.currentTimeMillis() < end) {
            // pacer is the hurdle ahead; at 20 units a metre, a gap under 30 is under a metre and
            // a half.
            int gap = model.pacer.position - model.runner.position;
            // nextState sets released when the runner passes a hurdle without a jump.
            knocked |= model.pacer.released;
            // the first hurdle is run through, the others jumped
            if (model.pacer.hits > 0 && model.state == 4 && gap > 0 && gap < 30) {
                // Holding '2' and letting go is the jump; nextState lands it three metres after
                // take-off.
                Phone.hold('2', 300);
                cleared++;
            }
            Phone.sleep(30);
        }
        assertTrue("the first hurdle slows the runner", knocked);
        assertTrue(cleared >= 8);
        Athletics.waitCode(7, 1000);
        assertTrue(model.resultTime > 0);
        // nextState builds this banner on reaching code 7, from resultTime and formatTime for
        // phase 0.
        assertEquals(game.formatTime(model.resultTime), Athletics.banner());
    }

    @Test
    public void javelinThrowsFromTheRunUpAndFoulsPastTheLine() throws Exception {
        GameModel model = Athletics.warmUp(1);
        Phone.press('5');
        // gate is the foul line; 120 units is six metres before it.
        Phone.waitUntil("the line near", 20000, () -> model.gate.position - model.runner.position < 120);
        Phone.hold('2', 500);
        Athletics.waitCode(7, 20000);
        assertTrue(model.resultTime > 0);
        assertEquals(game.distanceLabel(model.resultTime, 1), Athletics.banner());
        runPastTheLineOnTheNextAttempt();
    }

    @Test
    public void longJumpTakesOffAtTheBoardAndFoulsPastIt() throws Exception {
        GameModel model = Athletics.warmUp(2);
        Phone.press('5');
        Phone.waitUntil("the board near", 20000, () -> model.gate.position - model.runner.position < 40);
        Athletics.vibrations.clear();
        Phone.hold('2', 700);
        // Either end code makes nextState set the banner.
        Phone.waitUntil("the landing", 20000, () -> (model.state & 0x1F) == 7 || (model.state & 0x1F) == 13);
        assertEquals("the landing vibrates 100 ms", "[100]", Athletics.vibrations.toString());
        assertTrue(model.resultTime > 0);
        assertEquals(game.distanceLabel(model.resultTime, 2), Athletics.banner());
        runPastTheLineOnTheNextAttempt();
    }

    @Test
    public void hammerSpinsAndIsThrownOrFaultedOnTheBackswing() throws Exception {
        GameModel model = Athletics.warmUp(3);
        Phone.press('5');
        // partner is the hammer; its position sweeps 0..80 through the spin, and past 30 while not
        // backward is the forward swing.
        Phone.waitUntil("the forward swing", 20000, () -> !model.partner.backward && model.partner.position > 30);
        Phone.press('2');
        Athletics.waitCode(7, 20000);
        assertTrue(model.resultTime > 0);
        assertEquals(game.distanceLabel(model.resultTime, 3), Athletics.banner());
        Phone.press('9');
        Athletics.waitCode(1, 3000);
        Phone.press('5');
        Phone.waitUntil("the backswing", 20000, () -> model.partner.backward);
        // The same key on the backswing is a fault, code 12.
        Phone.press('2');
        Athletics.waitCode(12, 20000);
        assertEquals("FAULT! ", Athletics.banner());
    }

    @Test
    public void warmUpGivesUnlimitedAttemptsAndTheEventList() throws Exception {
        Athletics.pick(0);
        Athletics.waitState(36);
        // Lines are joined with '|', turned back into spaces to read the wrapped sentence.
        assertTrue(Athletics.shown().replace('|', ' ').startsWith("You will have unlimited attempts"));
        Phone.command("Ok");
        Athletics.waitState(32);
        assertEquals(String.join("|", GameData.eventNames), Athletics.shown());
        Phone.command("Ok");
        Athletics.waitState(24);
        // Four false starts in a row still return to code 1 on the same screen, since warm-up
        // attempts are unlimited.
        for (int i = 0; i < 4; i++) {
            Athletics.falseStart();
        }
        Athletics.waitCode(1, 5000);
        assertEquals(24, Athletics.state());
        // No run was finished, so the first result stays 0.
        assertEquals(0, game.results[0]);
    }

    @Test
    public void exitPausesWithReturnChooseEventAndExitToMenu() throws Exception {
        GameModel model = Athletics.warmUp(0);
        Phone.command("Exit");
        Athletics.waitState(25);
        assertEquals("Return to game|Choose event|Exit to menu", Athletics.shown());
        assertTrue(model.isPaused());
        // Ok on the first row, Return to game.
        Phone.command("Ok");
        Athletics.waitState(24);
        Phone.waitUntil("the event to go on", 2000, () -> !model.isPaused());
        Phone.command("Exit");
        Athletics.waitState(25);
        // Row 1 is Choose event; row 2 of the list is the long jump, phase 768.
        Athletics.pick(1);
        Athletics.waitState(32);
        Athletics.pick(2);
        Athletics.waitState(24);
        Phone.waitUntil("the long jump", 5000, () -> model.phase == 768);
    }

    @Test
    public void aPauseDuringTheCountdownDoesNotFireTheGunEarly() throws Exception {
        GameModel model = Athletics.warmUp(0);
        Phone.press('0');
        Athletics.waitCode(2, 2000);
        Phone.command("Exit");
        Athletics.waitState(25);
        // The countdown units still left when the pause menu showed.
        int left = model.countdown;
        assertTrue("paused early in the countdown", left >= 3);
        Phone.sleep(3000);
        long resumed = System.currentTimeMillis();
        Phone.command("Ok");
        Athletics.waitCode(3, 5000);
        // Allowing for one unit that may already have been partly spent, the rest need 500 ms each
        // after resuming.
        assertTrue("the countdown goes on at one unit per 500 ms, not one per frame",
                System.currentTimeMillis() - resumed >= (left - 1) * 500L);
    }

    @Test
    public void vibrationOffInOptionsKeepsAFalseStartStill() throws Exception {
        Athletics.pick(3);
        Athletics.waitState(4);
        Phone.press(Phone.DOWN);
        // DOWN to the vibration row; LEFT turns it off.
        Phone.press(Phone.LEFT);
        assertEquals("Sounds On|Vibration Off|Level: Amateur", Athletics.shown());
        Phone.command("Ok");
        Athletics.waitState(1);
        Athletics.warmUp(0);
        Athletics.vibrations.clear();
        Athletics.falseStart();
        assertEquals("[]", Athletics.vibrations.toString());
        Athletics.exitToMenu();
        Athletics.pick(3);
        Athletics.waitState(4);
        // Vibration goes back on, so later tests on the shared MIDlet still see vibrations.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.command("Ok");
        Athletics.waitState(1);
    }

    /** '9' starts the next attempt; running on past the line is a fault. */
    private static void runPastTheLineOnTheNextAttempt() throws Exception {
        Phone.press('9');
        Athletics.waitCode(1, 3000);
        Phone.press('5');
        // Code 6 again, now a fault for running past the line.
        Athletics.waitCode(6, 20000);
        assertEquals("FAULT! ", Athletics.banner());
    }
}
