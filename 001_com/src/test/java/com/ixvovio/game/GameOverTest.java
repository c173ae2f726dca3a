package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** A game with no move left and no stock ends as game over: no win, no streak, the save dropped; after a second the right soft key leads back to game select. */
public class GameOverTest {

    @Test
    public void noMoveLeftIsGameOver() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(1);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0, 4);
        for (int i = 1; i < 7; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0, 9);
        }
        Hoyle.lay(first, 0, 20, 5);
        Hoyle.select(first);
        Hoyle.key(Phone.FIRE);
        Hoyle.waitDialog(2);
        assertEquals(0, GameMIDletHOYLE.gamesPlayed[2]);
        assertEquals(0, GameMIDletHOYLE.elapsedB);
        assertEquals("no game saved", -1, Phone.records("s.dat")[3][0]);
        Phone.sleep(1200);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitScene(4);
    }
}
