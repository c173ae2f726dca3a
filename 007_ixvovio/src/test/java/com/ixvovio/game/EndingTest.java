/*
 * Jumps a new game to the last level and fights the final enemy with its health set to 1. It
 * follows the win texts and the end splash to the initials entry. The initials are edited by key
 * and saved. After Exit, the scores record is read back to check the initials, the score and the
 * former first place one row down.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import phone.Phone;

public class EndingTest {

    @Test
    public void winningTheLastFightEndsInTheHighScoreTable() throws Exception {
        Rpg.startToMainMenu();
        Rpg.choose("New Game");
        GameState.startLevel(12);         // the last level, reached
        Phone.press(Phone.SOFT_RIGHT, 2);
        Rpg.choose("1 Alien Queen");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the fight", 3000, () -> Phone.current() instanceof BattleScreen);
        Object battle = Phone.current();
        // The clock is read only once enemyHp is positive, as the fight sets both up together.
        Phone.waitUntil("the timed fight to set up", 3000, () -> (Integer) Phone.get(battle, "enemyHp") > 0);
        int clock = (Integer) Phone.get(battle, "timeLeftMs");
        // Milliseconds are rounded up to whole seconds, so 59001 ms gives 60; one second either
        // way is allowed.
        assertEquals("one minute on the last level", 60, (clock + 999) / 1000, 1);
        GameState.battle.enemyHp = 1;
        GameState.battle.playerHp = 1000; // the queen strikes back (a roll) while the hit is a roll too
        Rpg.fightWithKeys(battle);
        Rpg.waitForText("You win!");
        Phone.press(Phone.SOFT_RIGHT);
        Rpg.waitForText("Mission accomplished");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the end splash", 3000, () -> Phone.current() instanceof SplashScreen);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the initials entry", 3000, () -> Phone.current() instanceof HighScoreCanvas);
        HighScoreCanvas table = (HighScoreCanvas) Phone.current();
        // Mode 1 is the initials entry, opened on row 1 since the new score ranks first.
        assertEquals(1, table.mode);
        assertEquals("first place", 1, table.selectedRow);

        Phone.press(Phone.UP);      // A -> _
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);    // A -> B
        // The right soft key ends the editing and sets mode back to 0.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, table.mode);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the main menu", 3000, () -> Rpg.menu() != null);
        Rpg.choose("Exit");
        // The scores record store is waited for after Exit, since it is read right below.
        Phone.waitUntil("the scores saved on exit", 3000, () -> Phone.records("SRT_AU_Scores") != null);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.records("SRT_AU_Scores")[0]));
        // Each initial is stored as an int character code, three of them before the score int.
        assertEquals("_BA", "" + (char) in.readInt() + (char) in.readInt() + (char) in.readInt());
        assertEquals(GameState.totalScore, in.readInt());
        assertEquals("the old first place moves down", 'X', in.readInt());
    }
}
