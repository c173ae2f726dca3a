package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Arrows move the player (walls stop it), '*' shows the map, the exit soft key pauses. */
public class MoveTest {

    @Test
    public void movesLooksAtTheMapAndPauses() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(1);
        Sprite p = s.player;
        int x = p.pos[0];
        Phone.hold(Phone.RIGHT, 400);
        assertTrue(p.pos[0] > x);
        int y = p.pos[1];
        Phone.hold(Phone.DOWN, 400);
        assertTrue(p.pos[1] > y);
        // the wall round the map stops the player
        Bdg.placePlayer(30, 200);
        Phone.hold(Phone.LEFT, 400);
        assertTrue(p.pos[0] >= 22);

        // '*': the view moves, the player does not; OK goes back to play
        Phone.press('*');
        Phone.waitUntil("the map view", 2000, () -> s.phase == 6);
        x = p.pos[0];
        Phone.hold(Phone.RIGHT, 400);
        assertEquals(x, p.pos[0]);
        Phone.command("确认");
        assertEquals(4, s.phase);
        Phone.hold(Phone.RIGHT, 300);
        assertTrue(p.pos[0] > x);

        // the exit soft key: back to the game, or to the main menu
        Phone.command("退出");
        Bdg.waitState(27);
        assertTrue(Bdg.shows(GameStrings.pauseMenuItems));
        assertTrue(s.suspended);
        Phone.press(Phone.FIRE);
        Bdg.waitState(26);
        assertFalse(s.suspended);
        x = p.pos[0];
        Phone.hold(Phone.RIGHT, 300);
        assertTrue(p.pos[0] > x);
        Phone.command("退出");
        Bdg.waitState(27);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Bdg.waitState(3);
        assertNull(m.session);
    }
}
