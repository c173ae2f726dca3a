/*
 * Drives one saved session through the in-game keys. It stores a save at mission index 6,
 * continues into the mission whose intro begins "Istanbul.", checks the damage bar and the clock
 * against session state, toggles sound and steering, and leaves and boards cars with '0'. Every
 * check reads the GameSession returned by Drv.play, so each step depends on the state the step
 * before left behind.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** In game: damage bar, clock, '#' sound, '*' steering, '0' out of and into a car. */
public class InGameTest {

    @Test
    public void keysOfTheGame() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        // The save must be written before the menu choices so that Continue Game resumes at this
        // mission.
        Drv.saveGame(6, 0);
        Drv.choose("Undercover");
        Drv.choose("Continue Game");
        GameSession session = Drv.play(midlet, "Istanbul.");

        Drv.holdUntil(Phone.RIGHT, "a crash into the block east", () -> session.entities[0].damage > 0);
        // The bar width is the damage scaled by 471/1024 with a shift; for damage 10, 4710 >> 10
        // gives 4 pixels.
        assertEquals("damage bar width", (471 * session.entities[0].damage) >> 10, session.hudPos[1][0]);
        Phone.waitUntil("the clock drawn top right", 3000, () -> {
            int[] screen = Phone.screen();
            int width = Phone.current().getWidth();
            int clock = 0;
            // Counts white pixels in a strip 40 pixels wide across rows 15 to 29 at the right
            // edge; more than ten counts as the clock being drawn.
            for (int y = 15; y < 30; y++) {
                for (int x = width - 40; x < width; x++) {
                    clock += screen[y * width + x] == 0xFFFFFF ? 1 : 0;
                }
            }
            return clock > 10;
        });
        assertTrue("clock runs", session.timeLeft < 120000);

        Phone.press('#');
        assertFalse("sound off", midlet.optionFlags[0]);
        Phone.press('*');
        assertFalse("real steering", session.physics[0].directional);

        Phone.waitUntil("the car to stop", 5000, () -> Math.abs(Painter.getSpeed(session.physics[0])) <= 307);
        Phone.press('0');
        Phone.waitUntil("Tanner on foot", 2000, () -> session.entities[0].vehicleType == 3);
        assertTrue("the car left behind", session.entities[2].locked);
        Phone.waitUntil("the HUD to show him on foot", 2000, () -> session.barMiddle.getFrame() == 1);

        // A traffic car is brought to a stop beside Tanner, and '0' takes it.
        int car = 5;
        // Scans upward from entity 5 for the first car that is locked and not dirty; the loop has
        // no bound, so such a car must exist.
        while (!session.entities[car].locked || session.entities[car].dirty) {
            car++;
        }
        Entity tanner = session.entities[0];
        // Sets the car down below Tanner, offset by both entities' target values, and then stops
        // it so the second '0' can board it.
        session.entities[car].setPosition(tanner.position[0], tanner.position[1] + tanner.target + session.entities[car].target);
        Painter.setSpeed(session.physics[car], 0);
        Phone.press('0');
        Phone.waitUntil("Tanner in the car", 2000, () -> tanner.vehicleType != 3);
        assertFalse("the car left the traffic", session.entities[car].locked);
    }
}
