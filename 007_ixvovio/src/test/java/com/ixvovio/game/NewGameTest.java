/*
 * Starts a new game past the two guide screens and sets up a won fight against the second enemy
 * with a pistol in the pack. It then checks the win, the loot prompt and that the next area is
 * unlocked.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

public class NewGameTest {

    @Test
    public void aWonFightThatClearsTheAreaUnlocksTheNextOne() throws Exception {
        Rpg.startToMainMenu();
        Rpg.choose("New Game");
        Rpg.waitForText("Quick Guide");
        Phone.press(Phone.SOFT_RIGHT);
        Rpg.waitForText("Welcome, recruit");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null && Rpg.menu().items[0].endsWith("Synth Hugger"));

        GameState.encounterCounts[0] = 0; // the first synth is already beaten
        GameState.addItem(2);             // a looted pistol, so the weapon choice opens
        Rpg.choose("1 Synth Drone");
        // The opponent card is a ResultScreen; selectedEnemy 1 is the Synth Drone row, below the
        // beaten synth at index 0.
        Phone.waitUntil("the opponent card", 3000, () -> Phone.current() instanceof ResultScreen);
        assertEquals("the chosen enemy is fought", 1, GameState.selectedEnemy);
        assertEquals(0, GameState.level);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the weapon choice", 3000, () -> Rpg.menu() != null && Rpg.menu().items[3].equals("Pistol VP70"));
        Rpg.choose("Pistol VP70");
        Phone.waitUntil("the fight", 3000, () -> Phone.current() instanceof BattleScreen);
        assertEquals("the pistol in slot 3 is drawn", 3, GameState.primaryWeaponSlot);

        Object battle = Phone.current();
        // The forced enemyHp of 1 is written only after the fight has given the enemy positive hit
        // points, so one hit from fightWithKeys wins.
        Phone.waitUntil("the fight to set up", 3000, () -> (Integer) Phone.get(battle, "enemyHp") > 0);
        GameState.battle.enemyHp = 1;
        Rpg.fightWithKeys(battle);
        Rpg.waitForText("You win!");
        assertEquals(1, GameState.wins);

        GameState.pendingLoot = 10;        // the fight left a helmet (loot is a 1 in 3 roll)
        Phone.press(Phone.SOFT_RIGHT);
        Rpg.waitForText("Add this item to your backpack?");
        Phone.press(Phone.SOFT_RIGHT);
        Rpg.waitForText("Location unlocked");
        // Clearing the area reports the newly unlocked Range 2 in the same message as the unlock.
        assertTrue(Rpg.text().contains("Range 2"));
        assertEquals(1, GameState.getItemCount(10));
        Phone.press(Phone.SOFT_RIGHT);
        // itemEnabled[2] is the row the test names Go, enabled once a location is unlocked.
        Phone.waitUntil("the area menu with Go", 3000, () -> Rpg.menu() != null && Rpg.menu().itemEnabled[2]);
    }
}
