package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** '3' picks a spell, '2' casts it for its mana (not without), it lasts its duration. */
public class SpellTest {

    @Test
    public void castsTheShieldWhichWearsOff() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(4);
        CharacterData c = m.character;
        Phone.press('3');
        Phone.waitUntil("the next skill", 2000, () -> c.skill == 1);
        assertEquals("防护罩", Phone.get(m.canvas, "scrollText"));

        // (the maximum set so that mana does not come back while this runs)
        int mana = c.mana;
        c.mana = c.maxMana = 4;
        Phone.press('2');
        Phone.waitUntil("the refusal", 2000, () -> "魔法值不够".equals(Phone.get(m.canvas, "scrollText")));
        assertEquals(4, c.mana);
        assertEquals(0, s.player.flags & 4);

        c.mana = mana;
        c.maxMana = mana - CharacterData.skillInfo[17][0];
        Phone.press('2');
        Phone.waitUntil("the shield", 2000, () -> (s.player.flags & 4) != 0);
        assertEquals(mana - CharacterData.skillInfo[17][0], c.mana);
        // 30 seconds a level: still on after 29, gone after 31
        EventRunner events = m.playerState;
        int now = s.currentTick;
        events.tickEntries(now + 29 * 12);
        assertTrue((s.player.flags & 4) != 0);
        events.tickEntries(now + 31 * 12);
        assertEquals(0, s.player.flags & 4);
    }
}
