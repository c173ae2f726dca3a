package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/**
 * The fight's picture: the round intro on its gradient, then the ring with the HUD (top bar,
 * the boxers' energy bars) and both boxers, then the knock-down's gradient and the count's strip.
 */
public class FightPictureTest {
    static int[] screen() {
        GameCanvas.fullRedraw = true;
        return Phone.screen();
    }

    static int count(int[] pixels, int colour) {
        int n = 0;
        for (int pixel : pixels) {
            n += pixel == colour ? 1 : 0;
        }
        return n;
    }

    @Test
    public void introRingAndKnockDown() throws Exception {
        Boxing.toMainMenu();
        Boxing.intoBout();
        Phone.waitUntil("the intro's names", 10000, () -> (Integer) Phone.get(GameCanvas.class, "introStep") >= 4);
        int width = Phone.current().getWidth();
        int[] intro = screen();
        int middle = intro[intro.length / 2 + width / 2];
        assertTrue(Integer.toHexString(middle), (middle & 0xFF) > 0x80 && middle >> 16 < 0x80);

        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        int[] ring = screen();
        assertEquals(0x3399FF, ring[0]);
        assertTrue(count(ring, 0xFFC200) > 0);
        assertTrue(count(ring, 0x808080) >= 2 * 16 * 32 - 64);

        Boxing.pressUntil(Phone.UP, "the knock-down", 30000, () -> Boxing.phase() == 5);
        // the gradient's top row is pure red
        assertTrue(count(screen(), 0xFF0000) >= width);

        // the opponent's count, past its first number's chance to get up: the strip
        Boxing.waitPhase(6, 10000);
        Phone.waitUntil("the count's second number", 10000,
                () -> (Integer) Phone.get(GameCanvas.class, "roundCount") >= 2);
        assertTrue(count(screen(), 0x0676C2) >= width);
    }
}
