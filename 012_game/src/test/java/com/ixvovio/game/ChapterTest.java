package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The exit asks to leave the chapter (no stays, yes goes on); the last chapter's end wins the game. */
public class ChapterTest {

    @Test
    public void leavesTheChapterAndFinishesTheGame() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(1);
        Bdg.placePlayer(416, 288);
        Phone.press('5');
        Bdg.waitState(44);
        assertEquals("离开本章?", Bdg.text());
        Phone.command("否");
        Bdg.waitState(26);
        assertEquals(4, s.phase);
        assertEquals(1, m.character.chapter);
        Phone.press('5');
        Bdg.waitState(44);
        Phone.command("是");
        Phone.waitUntil("chapter 2", 3000, () -> m.character.chapter == 2 && s.player.pos[0] == 48);
        assertEquals(12 * 16, m.tileMap.getBounds()[0][2]);
        // chapter 2's way out ends the game, won: straight back to the main menu
        Bdg.placePlayer(140, 48);
        Bdg.waitState(3);
        assertNull(m.session);
    }
}
