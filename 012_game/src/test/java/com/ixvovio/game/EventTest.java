package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Scripted events: messages, flags, experience, gold, items, spawning, layers, traps. */
public class EventTest {

    @Test
    public void talkingReadingAndSteppingRunTheirEvents() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(1);
        CharacterData c = m.character;
        // the first talk: message, flag 0, experience and gold, each shown in turn
        Bdg.placePlayer(96, 48);
        Phone.press('5');
        Bdg.waitState(34);
        assertEquals("文本1", Bdg.text());
        Shots.save("talk");
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the experience message", 3000, () -> "你获得了100经验.".equals(Bdg.text()));
        assertEquals(100, c.experience);
        assertEquals(1, m.playerState.flags & 1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the gold message", 3000, () -> "你获得了50金钱.".equals(Bdg.text()));
        assertEquals(50, c.gold);
        Phone.press(Phone.FIRE);
        Bdg.waitState(26);
        // flag 0 is set now: the other branch
        Phone.press('5');
        Phone.waitUntil("the second text", 3000, () -> m.state == 34 && "文本2".equals(Bdg.text()));
        Phone.press(Phone.FIRE);
        Bdg.waitState(26);

        // the sign gives an item
        Bdg.placePlayer(96, 112);
        Phone.press('5');
        Phone.waitUntil("the item message", 3000, () -> m.state == 34 && "你获得了药水1".equals(Bdg.text()));
        assertEquals(1, c.inventory[30][0]);
        Phone.press(Phone.FIRE);
        Bdg.waitState(26);

        // the stone: a creature at spawn point 0 and map layer 1
        int before = s.entities.length;
        Bdg.placePlayer(270, 140);
        Phone.waitUntil("the spawn", 3000, () -> s.entities.length == before + 1);
        Sprite spawned = s.entities[before];
        assertEquals(4, spawned.params[0]);
        assertEquals(240, spawned.pos[0]);
        assertEquals(0x20000, spawned.flags);
        assertEquals(3, ((int[]) Phone.get(m.tileMap, "layerMask"))[0]);

        // the trap: 1d4 damage and its status text
        s.player.hp = s.player.maxHp = 50;
        Bdg.placePlayer(230, 60);
        Phone.waitUntil("the trap", 3000, () -> s.player.hp < 50);
        assertTrue(s.player.hp >= 46);
        Phone.waitUntil("the trap's text", 2000, () -> "文本3".equals(Phone.get(m.canvas, "scrollText")));
    }
}
