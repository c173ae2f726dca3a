package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;
import unnamed.GameScreen;

/** Lives lost in play until the game is over; a level ended short of pickups sends play back to its group's start. */
public class LivesTest {
    static GameMIDletIce2 m;

    @BeforeClass
    public static void start() throws Exception {
        m = Ice2.start();
    }

    @Before
    public void newGame() throws Exception {
        Ice2.toMainMenu(m);
        Ice2.newGame(m);
    }

    /** Runs from the level's start into the chase and brakes there, so the white wall catches the player. */
    private static void caughtByTheWall(GameMIDletIce2 m) {
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("the chase", 10000, () -> GameScreen.autoPlay);
        Phone.display().keyReleased(Phone.RIGHT);
        Phone.display().keyPressed(Phone.LEFT);
        Phone.waitUntil("the life lost", 20000, () -> m.currentScreen == 10);
        Phone.display().keyReleased(Phone.LEFT);
    }

    /** Each life lost in play starts the level again with the player on its feet; the last one ends the game. */
    @Test
    public void livesLostInPlayStartTheLevelAgainThenTheGameIsOver() throws Exception {
        // The status bar is drawn only where it changed; fullRedraw makes each paint draw all of it.
        GameScreen.fullRedraw = 1;
        int bar = 7 * GameScreen.instance.getWidth() + 40;
        assertEquals("the bar full in play", 0x00FF00, Phone.screen()[bar]);
        for (int lives = 2; lives >= 0; lives--) {
            caughtByTheWall(m);
            assertTrue("the bar empty after the life lost", Phone.screen()[bar] != 0x00FF00);
            assertEquals(lives, GameScreen.livesLeft);
            Phone.press(Phone.FIRE);
            Phone.waitUntil("the retry", 5000, () -> m.currentScreen == 0 && GameScreen.gameState == 0 && !GameScreen.isWon());
            Phone.waitUntil("the player on its feet at the start", 5000,
                    () -> (GameScreen.currentEntry.state[6] & 1) != 0 && GameScreen.currentEntry.position[0] == 128);
        }
        caughtByTheWall(m);
        GameScreen.fullRedraw = 0;
        assertEquals("Game over", GameScreen.getText(63));
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the main menu", 5000, () -> m.state == 1 && m.currentScreen == 0);
    }

    /** Braking in the chase lets the white wall catch up with the player: the life is lost. */
    @Test
    public void theChasingWallCatchesASlowPlayer() throws Exception {
        // The screen's bottom left corner, where the wall comes in first.
        int at = Phone.screen().length - 2 * GameScreen.instance.getWidth() + 1;
        assertTrue("no wall yet", Phone.screen()[at] != 0xFFFFFF);
        GameScreen.currentEntry.setPosition(28 << 10, 11 << 10);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("the chase", 5000, () -> GameScreen.autoPlay);
        Phone.display().keyReleased(Phone.RIGHT);
        Phone.display().keyPressed(Phone.LEFT);
        Phone.waitUntil("the wall at the player", 10000, () -> GameScreen.energy < 0);
        assertEquals("the white wall on the left", 0xFFFFFF, Phone.screen()[at]);
        Phone.waitUntil("the life lost", 8000, () -> m.currentScreen == 10);
        Phone.display().keyReleased(Phone.LEFT);
        assertEquals(2, GameScreen.livesLeft);
    }

    /** Jumping into the crash object over the slope shakes the view, then the life is lost. */
    @Test
    public void aCrashShakesTheViewThenCostsALife() throws Exception {
        GameScreen.currentEntry.setPosition(52 << 10, 14 << 10);
        Phone.waitUntil("on the ground", 2000, () -> (GameScreen.currentEntry.state[6] & 1) != 0);
        Phone.press(Phone.UP);
        Phone.waitUntil("the shake", 3000, () -> GameScreen.shakeStart > 0);
        int x = GameScreen.cameraX;
        Phone.waitUntil("the view shaking", 1000, () -> GameScreen.cameraX != x);
        Phone.waitUntil("the life lost", 8000, () -> m.currentScreen == 10);
        assertEquals(2, GameScreen.livesLeft);
    }

    /** Level 2 ended short of pickups sends play back to level 1, the first of its group. */
    @Test
    public void aLevelEndedShortOfPickupsGoesBackToTheGroupsFirstLevel() throws Exception {
        GameScreen.currentEntry.setPosition(15 << 10, 9 << 10);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("level 1's results", 10000, () -> GameScreen.gameState == 5);
        Phone.display().keyReleased(Phone.RIGHT);
        Ice2.pressUntil(Phone.FIRE, "level 2", () -> GameScreen.comboCount == 1);
        Phone.waitUntil("level 2 loading", 5000, () -> GameScreen.gameState == 0);
        Phone.display().keyPressed(Phone.RIGHT);
        // Level 2 runs once the player has left its start (x 128); then on from past its pickup,
        // with level 1's score, short of the 2 needed.
        Phone.waitUntil("play", 5000, () -> GameScreen.currentEntry.position[0] > 128 && GameScreen.currentEntry.position[0] < 10 << 10);
        GameScreen.currentEntry.setPosition(50 << 10, 12 << 10);
        Phone.waitUntil("level 2's results", 10000, () -> GameScreen.gameState == 5);
        Phone.display().keyReleased(Phone.RIGHT);
        assertEquals(1, GameScreen.currentScore);
        Ice2.pressUntil(Phone.FIRE, "level 1 again", () -> GameScreen.gameState != 5);
        Phone.waitUntil("the group's message", 5000, () -> m.currentScreen == 10);
        assertEquals(0, GameScreen.comboCount);
        assertEquals(0, GameScreen.currentScore);
        assertEquals(1, m.bestScores[0]);
    }

    @Test
    public void cheatKeysOnlyWithCheatMode() throws Exception {
        Phone.press('#');
        assertEquals(0, GameScreen.gameState);
        assertEquals(0, GameScreen.comboCount);
        GameMIDletIce2.cheatMode = true;
        Phone.press('#');
        Phone.waitUntil("the level skipped", 3000, () -> GameScreen.comboCount == 1);
    }
}
