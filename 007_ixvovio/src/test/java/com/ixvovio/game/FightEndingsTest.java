/*
 * Plays three fights against the first area's first enemy: one fled with key 8, one lost, and one
 * lost on the last life. Fleeing counts an encounter. A loss takes one of five lives and restores
 * power. Losing the last life leads to game over and an initials entry for a ranked score.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

public class FightEndingsTest {

    private static Object fight() {
        Rpg.choose("1 Synth Hugger");
        Phone.waitUntil("the opponent card", 3000, () -> Phone.current() instanceof ResultScreen);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the fight", 3000, () -> Phone.current() instanceof BattleScreen);
        return Phone.current();
    }

    private static void backToArea() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null && Rpg.menu().items[0].endsWith("Synth Hugger"));
    }

    @Test
    public void fleeingAndLosingCostWhatTheRulesSay() throws Exception {
        Rpg.startToMainMenu();
        Rpg.choose("New Game");
        Phone.press(Phone.SOFT_RIGHT, 2);

        Object fled = fight();
        // Key 8 is pressed up to 60 times, stopping as soon as the battle screen is replaced.
        for (int i = 0; i < 60 && Phone.current() == fled; i++) {
            Phone.press('8');
        }
        Rpg.waitForText("You ran away!");
        assertEquals(1, GameState.encounterCounts[0]);
        backToArea();

        Object battle = fight();
        // Waits for the fight's setup before zeroing playerHp, so the zero applies to the running
        // battle.
        Phone.waitUntil("the fight to set up", 3000, () -> (Integer) Phone.get(battle, "enemyHp") > 0);
        GameState.battle.playerHp = 0;
        Rpg.waitForText("You lost!");
        assertEquals("a loss costs a life", 4, GameState.lives);
        assertEquals("and heals fully", GameState.maxPower, GameState.power);
        backToArea();

        // With one life left, the next loss is the last one.
        GameState.lives = 1;
        Object last = fight();
        Phone.waitUntil("the fight to set up", 3000, () -> (Integer) Phone.get(last, "enemyHp") > 0);
        GameState.battle.playerHp = 0;
        Rpg.waitForText("You lost!");
        Phone.press(Phone.SOFT_RIGHT);
        Rpg.waitForText("Game over!");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the initials entry for a ranked score", 3000,
                () -> Phone.current() instanceof HighScoreCanvas && ((HighScoreCanvas) Phone.current()).mode == 1);
    }
}
