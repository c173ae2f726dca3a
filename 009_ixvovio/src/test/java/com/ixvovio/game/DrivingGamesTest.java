package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** Each driving game played to its end, won (stats) or lost (replay offered); then the menu. */
public class DrivingGamesTest {

    private static GameSession game(GameMIDletDRV midlet, String name) throws Exception {
        Drv.choose("Driving Games");
        Drv.choose(name);
        return Drv.play(midlet, name);
    }

    private static void won(String text) throws Exception {
        Drv.ok(text);
        Drv.ok("Mission Stats");
        Drv.waitFor("Undercover");
    }

    private static void lost(String text) throws Exception {
        Drv.ok(text);
        Drv.choose("No");
        Drv.waitFor("Undercover");
    }

    @Test
    public void driveFollowEvadeKillDefend() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        GameSession session = game(midlet, "Drive");
        Drv.holdUntil(Phone.UP, "both checkpoints", () -> session.state == 10);
        won("Checkpoints done.");

        game(midlet, "Follow");
        Phone.waitUntil("the car to reach its checkpoint", 15000, () -> session.state == 10);
        won("It led you there.");

        game(midlet, "Evade");
        Phone.waitUntil("the chasers to catch up", 15000, () -> session.state == 11);
        lost("Caught.");

        game(midlet, "Kill");
        // The target starts nearly wrecked, so one ram from behind finishes it.
        session.entities[3].damage = 95;
        Drv.holdUntil(Phone.UP, "the target wrecked", () -> session.state == 10);
        won("Target down.");

        game(midlet, "Defend");
        // Left alone, the rival truck rams the car until it is wrecked.
        Phone.waitUntil("the rival to wreck the car", 30000, () -> session.state == 11);
        assertTrue("wrecked, not left behind", session.driverAlive);
        lost("It was wrecked.");
    }
}
