/*
 * Checks GameState and LevelMap rules without the UI, each test first calling GameState.reset() so
 * state from an earlier test cannot leak in.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The inventory, save-state, enemy-choice and key rules the menu RPG's jobs rest on. */
public class RulesTest {

    @Test
    public void theBackpackCapsMedkitsHoldsTwelveSlotsAndKeepsTheStartingWeapons() {
        GameState.reset();
        // addItem answers 0 for added and 2 for refused; canAddItem answers 1 when no slot is
        // free.
        assertEquals("a fourth medkit does not fit", 2, GameState.addItem(16));
        for (int id = 2; id < 11; id++) {
            assertEquals(0, GameState.addItem(id));
        }
        assertEquals("twelve slots, all taken", 1, GameState.canAddItem(11));
        assertEquals("the same armour twice", 2, GameState.addItem(10));
        // Slot 0 holds a starting weapon, which is kept, so the count stays twelve.
        GameState.removeItem(0);
        assertEquals(12, GameState.itemCount);
        // Slot 3 held id 2 and slot 4 held id 3; removing slot 3 shifts the rest down one.
        GameState.removeItem(3);
        assertEquals("the slots close up", 3, GameState.itemIds[3]);
    }

    @Test
    public void aLoadRefusesAForeignRecordAndResetsOnAShortOne() {
        GameState.reset();
        GameState.wins = 3;
        int[] state = GameState.saveState();
        // Word 0 is the record marker; 2 is foreign, so loadState refuses before reading anything.
        state[0] = 2;
        assertFalse(GameState.loadState(state));
        assertEquals("nothing read", 3, GameState.wins);
        // Five words with marker 1 are too short: the load fails and a new game is set up instead.
        assertFalse(GameState.loadState(new int[] {1, 0, 40, 40, 5}));
        assertEquals("a new game instead", 0, GameState.level);
        assertEquals(5, GameState.lives);
    }

    @Test
    public void anEnemyWithNoneLeftCannotBeChosen() {
        GameState.reset();
        GameState.encounterCounts[1] = 0;
        assertFalse(GameState.selectEnemy(1));
        assertTrue(GameState.selectEnemy(0));
        assertEquals(17, GameState.enemyDamage);
        assertTrue(GameState.critRoll >= 20 && GameState.critRoll < 28);
    }

    @Test
    public void keysOutsideTheTableDoNothing() {
        LevelMap keys = new LevelMap(GameConstants.keyTable);
        assertEquals(-1, keys.toGameAction('5'));
        assertEquals(4, keys.toGameAction(-5));
    }
}
