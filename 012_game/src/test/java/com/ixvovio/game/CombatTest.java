/*
 * Gives the player a large hit-point pool, then drives the target, scan and attack keys, waiting
 * on session fields until each action has taken effect.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** '0' selects, '8' scans, '5' attacks until the enemy dies; experience and level-up. */
public class CombatTest {

    @Test
    public void selectsScansAndKillsTheEnemy() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(1);
        // With 500 hit points the player outlasts the fight; the kill adds 300 experience, so 800
        // becomes 1100, which gives level 2.
        s.player.hp = s.player.maxHp = 500;
        m.character.experience = 800;
        Bdg.placePlayer(302, 208);
        Phone.press('0');
        Phone.waitUntil("a target", 2000, () -> s.target != null);
        Sprite enemy = s.target;
        assertEquals(1, GameSession.relationOf(enemy));
        Shots.save("target");
        Phone.press('8');
        Phone.waitUntil("the scan", 2000, () -> (enemy.status & Sprite.SCANNED) != 0);
        assertTrue(((String) Phone.get(m.canvas, "scrollText")).startsWith("体力 "));
        Phone.press('5');
        // The fight ends once the enemy is no longer in s.entities.
        Phone.waitUntil("the enemy to die", 8000, () -> !java.util.Arrays.asList(s.entities).contains(enemy));
        assertEquals(1100, m.character.experience);
        assertEquals(2, m.character.level);
        assertNull(s.target);
    }
}
