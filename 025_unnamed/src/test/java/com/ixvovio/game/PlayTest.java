package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

import phone.Phone;
import unnamed.Actor;
import unnamed.GameScreen;

/** A new game played through the levels to the results, the congratulations, the menu and the best scores. */
public class PlayTest {

    @Test
    public void levelPlayedToTheEnd() throws Exception {
        GameMIDletIce2 m = Ice2.start();
        Ice2.newGame(m);
        assertEquals(3, GameScreen.livesLeft);
        Actor player = GameScreen.currentEntry;
        // Accelerating down the slope, then braking.
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("speed", 3000, () -> player.state[2] > 11000);
        Phone.display().keyReleased(Phone.RIGHT);
        int fast = player.state[2];
        Phone.display().keyPressed(Phone.LEFT);
        Phone.waitUntil("braking slows down", 3000, () -> player.state[2] < fast);
        Phone.display().keyReleased(Phone.LEFT);
        // A jump leaves the ground, then the slope takes the player back.
        Phone.display().keyPressed(Phone.UP);
        Phone.waitUntil("off the ground", 2000, () -> (player.state[6] & 1) == 0);
        Phone.display().keyReleased(Phone.UP);
        Phone.waitUntil("landed", 3000, () -> (player.state[6] & 1) != 0);
        // On to the pickup and the finish.
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("the warning and the arrow on the right", 15000,
                () -> GameScreen.hitCount < GameScreen.alertTime && GameScreen.hitCount < GameScreen.coins && GameScreen.flipped);
        // A fast player outruns the chasing wall.
        Phone.waitUntil("the chase", 5000, () -> GameScreen.autoPlay);
        Phone.waitUntil("the chase over", 10000, () -> !GameScreen.autoPlay);
        Phone.waitUntil("the results", 20000, () -> GameScreen.gameState == 5);
        Phone.display().keyReleased(Phone.RIGHT);
        assertEquals("the pickup was collected", 1, GameScreen.currentScore);
        assertEquals("no life lost", 3, GameScreen.livesLeft);
        // Level 2 follows in its group, with no message, and the score runs on from level 1.
        Ice2.pressUntil(Phone.FIRE, "level 2", () -> GameScreen.comboCount == 1);
        DataInputStream kept = GameScreen.openRecordStream("ice2scores", 1);
        assertEquals("best score kept", 1, kept.readInt());
        playToTheFinish(m, 2);
        // Level 3 opens the second group: its message, and the score from 0.
        Ice2.pressUntil(Phone.FIRE, "level 3", () -> GameScreen.comboCount == 2);
        Phone.waitUntil("the second group's message", 5000, () -> m.currentScreen == 10);
        Phone.press(Phone.FIRE);
        playToTheFinish(m, 1);
        Ice2.pressUntil(Phone.FIRE, "level 4", () -> GameScreen.comboCount == 3);
        playToTheFinish(m, 2);
        Ice2.pressUntil(Phone.FIRE, "the congratulations", () -> GameScreen.gameState == 6);
        Ice2.pressUntil(Phone.FIRE, "the main menu", () -> m.state == 1 && m.currentScreen == 0);
        Ice2.choose(m, 1);
        assertArrayEquals(new String[] {"2", "2"}, (String[]) Phone.get(GameScreen.instance, "hints"));
    }

    /** Runs right from the level's start to its finish, taking the pickup on the way. */
    private static void playToTheFinish(GameMIDletIce2 m, int score) throws Exception {
        Phone.waitUntil("play", 5000, () -> m.currentScreen == 0 && GameScreen.gameState == 0 && !GameScreen.isWon());
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("the results", 20000, () -> GameScreen.gameState == 5);
        Phone.display().keyReleased(Phone.RIGHT);
        assertEquals(score, GameScreen.currentScore);
    }
}
