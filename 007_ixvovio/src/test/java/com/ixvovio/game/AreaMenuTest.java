/*
 * Starts a new game, plants a wound, a box item and pending loot, then tries each area menu entry.
 * These are the two info texts, the box search, scavenging, using and dropping backpack items, and
 * moving on. The helper confirms with the right soft key. It then waits for the area menu, known
 * by a first entry ending in the enemy name.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

public class AreaMenuTest {

    private static void yesBackToArea() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null && Rpg.menu().items[0].endsWith("Synth Hugger"));
    }

    @Test
    public void theAreaMenuEntriesDoTheirJobs() throws Exception {
        Rpg.startToMainMenu();
        Rpg.choose("New Game");
        GameState.power = 10;            // wounded
        GameState.nextEncounter = 10;    // a helmet in the box
        GameState.pendingLoot = 11;      // leg armour left to scavenge
        GameState.queueLoot();
        // Two right soft key presses pass the screens between a new game and the area menu.
        Phone.press(Phone.SOFT_RIGHT, 2);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null);

        Rpg.choose("Synth Advisor");
        Rpg.waitForText("great for practice");
        Phone.press(Phone.SOFT_LEFT);
        Rpg.choose("Top Secret");
        Rpg.waitForText("Lives: 5");
        Phone.press(Phone.SOFT_LEFT);

        Rpg.choose("Search Box");
        Rpg.waitForText("Ballistic Helmet");
        yesBackToArea();
        assertEquals(1, GameState.getItemCount(10));
        Rpg.choose("1 Scavenge");
        Rpg.waitForText("Leg Armor");
        yesBackToArea();
        assertEquals(1, GameState.getItemCount(11));

        Rpg.choose("Backpack");
        Rpg.choose("3 Medical Kit");
        Rpg.waitForText("Use medkit");
        yesBackToArea();
        // Using the medkit restores power to maxPower and leaves two of item 16, one fewer than
        // the three in the label.
        assertEquals(GameState.maxPower, GameState.power);
        assertEquals(2, GameState.getItemCount(16));

        Rpg.choose("Backpack");
        Rpg.choose("Ballistic Helmet");
        Rpg.waitForText("Do you really want to drop it?");
        GameState.encounterCounts[0] = GameState.encounterCounts[1] = 0; // the area is cleared
        yesBackToArea();
        assertEquals(0, GameState.getItemCount(10));

        Rpg.choose("Go: Range 2");
        // With both encounter counts cleared, the go entry moves the game to level 1 and shows the
        // next area's menu.
        Phone.waitUntil("the next area", 3000, () -> GameState.level == 1 && Rpg.menu() != null);
    }
}
