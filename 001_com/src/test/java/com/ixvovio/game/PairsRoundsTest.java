package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** The timed pairs game: a round ends when its 120 s clock runs out; the next round needs the points, the third ends the game. */
public class PairsRoundsTest {

    @Test
    public void playsThreeRoundsAgainstTheClockToTheWin() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(5);
        runOut();
        assertEquals("the first round always leads on", 1, GameMIDletHOYLE.autoMode);
        nextRound();
        GameMIDletHOYLE.scoreItems[0] = 200; // the points of 200 pairs (10000), set by reflection
        runOut();
        assertEquals("10000 points lead to the third round", 2, GameMIDletHOYLE.autoMode);
        nextRound();
        GameMIDletHOYLE.scoreItems[0] = 300; // 15000 points
        runOut();
        Hoyle.waitDialog(1);
        assertEquals("15000 points at the third round's end win", 1, GameMIDletHOYLE.gamesPlayed[6]);
    }

    /** Draws a card (which starts the clock), winds the clock to a second before its end and waits for it. */
    private static void runOut() {
        Hoyle.key('*');
        Hoyle.settle();
        GameMIDletHOYLE.bonusPoints = 119000; // the clock's milliseconds, wound by reflection
        Phone.waitUntil("the round to end", 5000, () -> GameMIDletHOYLE.screenId != 0);
    }

    /** Closes the round-over dialog after its one second and waits for the next round's deal. */
    private static void nextRound() {
        Hoyle.waitDialog(3);
        Phone.waitUntil("a second of the dialog", 5000, () -> GameMIDletHOYLE.screenFrames >= 10);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        Hoyle.settle();
        assertEquals("a fresh deal", 18, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals("a fresh clock", 120, GameMIDletHOYLE.remainingSeconds());
    }
}
