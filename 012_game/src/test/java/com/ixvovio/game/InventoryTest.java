package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** '#' inventory: item info, use (with the confirm screen), tabs to the sheet and skills. */
public class InventoryTest {

    @Test
    public void usesItemsAndCyclesTheTabs() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(2);
        CharacterData c = m.character;
        c.inventory[0][0] = 1;   // a weapon
        c.inventory[30][0] = 2;  // healing potions
        c.inventory[39][0] = 1;  // a potion that asks first
        s.player.hp = 1;
        Phone.press('#');
        Bdg.waitState(35);
        assertEquals(3, Bdg.items().length);
        assertEquals("武器1", Bdg.items()[0]);

        // info on the weapon
        Phone.press(Phone.FIRE);
        Bdg.waitState(1);
        assertTrue(m.infoText.startsWith("武器1\n伤害: 1-4"));
        Phone.command("后退");
        Bdg.waitState(35);
        // put it on: the list stays and marks it
        Phone.command("使用");
        Bdg.waitState(35);
        assertEquals(0, c.weapon);
        assertEquals("武器1 (E)", Bdg.items()[0]);

        // drink a potion: back to the game, one fewer
        Phone.press(Phone.DOWN);
        Phone.command("使用");
        Bdg.waitState(26);
        assertEquals(1, c.inventory[30][0]);
        assertTrue(s.player.hp > 1);

        // the one that asks first
        Phone.press('#');
        Bdg.waitState(35);
        Phone.press(Phone.DOWN, 2);
        Phone.command("使用");
        Bdg.waitState(45);
        assertEquals("使用药水10?", Bdg.text());
        Phone.command("使用");
        Bdg.waitState(26);
        assertEquals(0, c.inventory[39][0]);

        // left: inventory → character sheet → skills → inventory
        Phone.press('#');
        Bdg.waitState(35);
        Phone.press(Phone.LEFT);
        Bdg.waitState(36);
        assertTrue(Bdg.shows(GameStrings.statLabels));
        Phone.press(Phone.LEFT);
        Bdg.waitState(40);
        assertEquals("> 祈祷", Bdg.items()[0]);
        Phone.press(Phone.FIRE);
        Bdg.waitState(1);
        assertTrue(m.infoText.startsWith("祈祷\n持续时间:  30 秒\n花费:  4 MP\n"));
        Phone.command("后退");
        Bdg.waitState(40);
        Phone.press(Phone.LEFT);
        Bdg.waitState(35);
        Phone.press(Phone.RIGHT);
        Bdg.waitState(40);
        Phone.command("后退");
        Bdg.waitState(26);
    }
}
