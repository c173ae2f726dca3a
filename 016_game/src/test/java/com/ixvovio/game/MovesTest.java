package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import phone.Phone;

/**
 * Dodge (left), block (down, held) and the special (*, once the power is above 33) are open when
 * the bout's flags leave them on, as a career bout's do. With flag 8 (set by the code's mode 1) a
 * knock-down (cheat key 3) loses the bout.
 */
public class MovesTest {
    static int move() throws Exception {
        return ((Byte) Phone.get(GameCanvas.class, "playerMove")).intValue();
    }

    // Keeps pressing (or holding) the key until the move shows: a press made while the player
    // reels from a hit is dropped.
    static void pressFor(int key, long hold, int move) throws Exception {
        boolean[] done = {false};
        Thread presser = new Thread(() -> {
            while (!done[0]) {
                Phone.hold(key, hold);
            }
        });
        presser.start();
        try {
            Phone.waitUntil("move " + move, 10000, () -> move() == move);
        } finally {
            done[0] = true;
            presser.join();
        }
    }

    @Test
    public void dodgeBlockAndSpecial() throws Exception {
        Boxing.toMainMenu("Cheats: true");
        Boxing.intoBout();
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        pressFor(Phone.LEFT, 100, 6);
        pressFor(Phone.DOWN, 600, 8);
        Boxing.pressUntil(Phone.UP, "the power", 20000, () -> GameCanvas.energy > 33 || Boxing.phase() != 1);
        assertEquals(1, Boxing.phase());
        pressFor('*', 100, 5);

        Field flags = GameCanvas.class.getDeclaredField("flags");
        flags.setAccessible(true);
        flags.set(null, (short) 8);
        Phone.press('3');
        Boxing.waitPhase(10, 20000);
        assertEquals(2, GameCanvas.player.roundsLeft);
        assertEquals((byte) 7, Phone.get(GameCanvas.class, "currentMessage"));
    }
}
