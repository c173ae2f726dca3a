/*
 * Gives a class-3 character 77 gold and two of item 15 at grade 1, enters the chapter, waits for
 * the automatic save to write the "bgdata" store, and then goes back to the main menu. It checks
 * that New game first shows a warning and that back leaves the save in place. It then checks that
 * Continue restores the name, class, gold and inventory and lands in play state 26.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The chapter's start saves ("正在保存游戏"); Continue brings the character back. */
public class SaveTest {

    @Test
    public void savesAutomaticallyAndContinues() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        CharacterData saved = Bdg.character(3);
        saved.gold = 77;
        saved.inventory[15][1] = 2;
        Bdg.enter();
        Phone.waitUntil("the save", 3000, () -> Phone.records("bgdata") != null);
        Phone.waitUntil("the start text", 2000, () -> "文本4".equals(Phone.get(m.canvas, "scrollText")));
        assertEquals(2, Phone.records("bg")[0][3]);
        Phone.command("退出");
        Bdg.waitState(27);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Bdg.waitState(3);
        assertTrue(Bdg.shows(GameStrings.mainMenuItems));

        // a new game warns first; back keeps the save
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Bdg.waitState(19);
        assertEquals("开始一个新游戏会搽除以前的进度.", Bdg.text());
        Phone.command("后退");
        Bdg.waitState(3);

        // Continue sits one place above New game in the main menu.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the saved game", 5000, () -> m.session != null && m.session.isStarted());
        CharacterData c = m.character;
        assertEquals("Test", c.name);
        assertEquals(3, c.classId);
        assertEquals(77, c.gold);
        assertEquals(2, c.inventory[15][1]);
        assertEquals(26, m.state);
    }
}
