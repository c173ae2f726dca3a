/*
 * Runs one test through the Bdg helpers: it starts as class 0, places the player beside two chests
 * and opens each with '5' and soft-key commands, checking the state number, the gold and the
 * inventory after each step.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Loot (gold and items) from a chest; a locked chest is smashed, then unlocked. */
public class ChestTest {

    @Test
    public void opensChestsAndPicksUpTheLoot() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(0);
        CharacterData c = m.character;
        Bdg.placePlayer(160, 112);
        Phone.press('5');
        Bdg.waitState(43);
        assertEquals(GameStrings.statLabels[6], Bdg.items()[0]);
        Shots.save("loot");
        assertEquals("药水1", Bdg.items()[1]);
        // Taking the first row, the gold, keeps the loot screen open with only the potion left.
        Phone.command("拿起");
        Bdg.waitState(43);
        assertEquals(10, c.gold);
        assertTrue(Bdg.shows("药水1"));
        // Taking the last item returns to the map (state 26).
        Phone.command("拿起");
        Bdg.waitState(26);
        assertEquals(1, c.inventory[30][0]);

        // the locked one: a barbarian smashes it (a roll: try until it gives)
        Bdg.placePlayer(160, 48);
        Sprite chest = c.findEntity(5, 176, 48);
        // params[3] is the chest's locked flag; each blow may fail, so this retries up to 30
        // times.
        for (int i = 0; i < 30 && chest.params[3] != 0; i++) {
            Phone.press('5');
            Bdg.waitState(41);
            assertEquals("上锁的箱子", Bdg.text());
            Phone.command("击打");
            // State 26 means the blow failed; 42 means the lock gave way.
            Phone.waitUntil("the game or the open lock", 3000, () -> m.state == 26 || m.state == 42);
        }
        Bdg.waitState(42);
        Phone.command("解除");
        Bdg.waitState(43);
        assertEquals("25", ((String[]) Phone.get(m.canvas, "menuValues"))[0]);
        assertEquals(2, Bdg.items().length);
        Phone.command("后退");
        Bdg.waitState(26);
        // An emptied chest is removed from the map.
        assertNull(c.findEntity(5, 176, 48));
    }
}
