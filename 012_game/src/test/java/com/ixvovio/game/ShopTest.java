/*
 * Puts the player next to the shopkeeper in chapter 1 and opens the shop with '5', which shows the
 * buy list in state 37. It buys weapon 1 first without money, then with 25 gold. Each result
 * message shows in state 39, and OK returns to the list it came from. Right opens the sell list in
 * state 38, where selling the weapon is checked the same way.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The shopkeeper sells and buys, each with its result message. */
public class ShopTest {

    @Test
    public void buysAndSells() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        Bdg.play(1);
        CharacterData c = m.character;
        Bdg.placePlayer(48, 94);
        Phone.press('5');
        Bdg.waitState(37);
        assertEquals("武器1", Bdg.items()[0]);
        Shots.save("shop");
        // no money
        Phone.command("买进");
        Bdg.waitState(39);
        assertEquals("金钱不够.", Bdg.text());
        Phone.press(Phone.FIRE);
        Bdg.waitState(37);
        c.gold = 25;
        Phone.command("买进");
        Bdg.waitState(39);
        assertEquals("你买进了武器1.", Bdg.text());
        // The weapon costs 10, so 25 - 10 leaves 15, and selling it back for 5 brings the gold to
        // 20.
        assertEquals(15, c.gold);
        assertEquals(1, c.inventory[0][0]);
        assertEquals(2, c.shopItems[0][0]);
        Phone.press(Phone.FIRE);
        Bdg.waitState(37);
        // right: the sell list
        Phone.press(Phone.RIGHT);
        Bdg.waitState(38);
        assertTrue(Bdg.shows("武器1"));
        Phone.command("卖出");
        Bdg.waitState(39);
        assertEquals("你卖出了武器1, 获得5金钱.", Bdg.text());
        assertEquals(20, c.gold);
        assertEquals(0, c.inventory[0][0]);
        Phone.press(Phone.FIRE);
        Bdg.waitState(38);
        Phone.command("后退");
        Bdg.waitState(26);
    }
}
