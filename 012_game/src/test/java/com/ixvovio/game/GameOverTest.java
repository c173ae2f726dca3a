package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** An enemy fights back; when the player dies the game is over. */
public class GameOverTest {

    @Test
    public void theEnemyKillsAWeakPlayerAndTheGameEnds() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        GameSession s = Bdg.play(4);
        s.player.hp = 1;
        // next to the hostile creature of chapter 1 (at 320, 208)
        Bdg.placePlayer(306, 208);
        Bdg.waitState(28);
        assertEquals("你挂掉了", ((String[]) Phone.get(m.canvas, "titleLines"))[0]);
        assertTrue(Bdg.text().startsWith("你挂掉了."));
        Phone.press(Phone.FIRE);
        Bdg.waitState(3);
        assertNull(m.session);
    }
}
