package com.ixvovio.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import phone.Phone;

/** New game → name → race → class → points → controls → the map with the player. */
public class NewGameTest {

    @Test
    public void createsACharacterAndEntersTheMap() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        Phone.press(Phone.FIRE);
        Bdg.waitState(20);
        // an empty name is refused with its message
        Phone.command("确认");
        Bdg.waitState(1);
        assertEquals("请输入一个名字.", Bdg.text());
        Phone.command("后退");
        Bdg.waitState(20);
        TextField name = (TextField) ((Form) Phone.current()).get(1);
        name.setString("Anna");
        Phone.command("确认");
        Bdg.waitState(21);
        assertTrue(Bdg.shows(GameStrings.raceNames));
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Bdg.waitState(22);
        assertTrue(Bdg.shows(GameStrings.classNames));
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Bdg.waitState(23);
        CharacterData c = m.character;
        assertEquals("Anna", c.name);
        assertEquals(2, c.race);
        assertEquals(4, c.classId);
        // OK only once all ten points are spent
        Phone.press(Phone.FIRE);
        assertEquals(23, m.state);
        Phone.press(Phone.DOWN, 3);
        // no attribute drops below its race's base
        Phone.press(Phone.LEFT);
        assertEquals(10, c.freePoints);
        Phone.press(Phone.RIGHT, 10);
        assertEquals(0, c.freePoints);
        assertEquals(20, c.attributes[3]);
        Phone.press(Phone.FIRE);
        Bdg.waitState(24);
        Phone.press(Phone.FIRE);
        Bdg.waitState(26);
        Phone.waitUntil("the map", 5000, () -> m.session.isStarted() && m.tileMap.isReady());
        Sprite player = m.session.player;
        Phone.waitUntil("the player in view", 2000, () -> java.util.Arrays.asList(m.session.sprites).contains(player));
        // the map is drawn: the game area is not blank
        Phone.waitUntil("the map drawn", 3000, () -> {
            int[] px = Phone.screen();
            int w = Phone.current().getWidth();
            return px[w * 60 + 30] != 0xffffff && px[w * 60 + 30] != 0;
        });
        Shots.save("map");
    }
}
