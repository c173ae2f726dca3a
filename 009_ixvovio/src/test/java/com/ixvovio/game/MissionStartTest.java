/*
 * Starts a new Undercover game and clicks through the guide, loading and mission texts until the
 * game canvas shows. It then waits on pixel colour counts for the map and HUD before holding UP
 * into the first checkpoint. The session is read from midlet.dataStore, and its state and
 * objectiveIndex fields mark each stage.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Undercover: quick guide, loading, the mission's texts, then the map and HUD; a checkpoint. */
public class MissionStartTest {

    @Test
    public void firstMissionStartsAndACheckpointAdvancesTheObjective() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        Drv.choose("Undercover");
        Drv.ok("Quick Guide");
        Drv.ok("Please wait, loading mission data...");

        Drv.ok("Miami. Tanner starts his cover");
        Drv.ok("Drive north up the street");
        Phone.waitUntil("the game canvas", 5000, () -> Phone.current() instanceof GameCanvas);
        GameSession session = midlet.dataStore;
        Phone.waitUntil("play", 3000, () -> session.state == 3);
        // The game thread paints into the same buffer, so a frame may be caught half drawn.
        Phone.waitUntil("road tiles, the player's car and the damage bar drawn", 3000, () -> {
            int[] screen = Phone.screen();
            return count(screen, 0x505050) > 1000 && count(screen, 0x2040FF) > 50 && count(screen, 0x606060) > 100;
        });
        assertEquals(0, session.objectiveIndex);
        Phone.display().keyPressed(Phone.UP);
        // UP stays held from keyPressed until keyReleased, and either condition ends the wait.
        Phone.waitUntil("the first checkpoint", 8000, () -> session.objectiveIndex == 1 || session.state == 8);
        Phone.display().keyReleased(Phone.UP);
        Drv.ok("Keep going north.");
        Phone.waitUntil("the next checkpoint set", 3000, () -> session.objectiveIndex == 1 && session.state == 3);
        // Entity 1 now sits at the next objective's y of 280, shifted left by 10 into the same
        // fixed-point units the positions use.
        assertEquals(280 << 10, session.entities[1].position[1]);
    }

    /**
     * Only exact colour matches are counted, so blended pixels do not add to the total.
     */
    private static int count(int[] pixels, int colour) {
        int n = 0;
        for (int p : pixels) {
            if (p == colour) {
                n++;
            }
        }
        return n;
    }
}
