package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** Begins behind the vendor splash (see BehindSplash): a cast, the attract, the fight and a catch. */
public class PlayTest {

    @Test
    public void castAttractFightAndReelInACatch() throws Exception {
        Shark.startToMainMenu();
        GameEngine game = Shark.newGame("\u7f8e\u56fd\u52a0\u5dde");
        assertEquals(0, GameMIDlet.locationIndex);
        assertEquals("fifteen minutes", 900, game.stagesLeft, 2);

        Phone.press('1');
        assertEquals("1 changes the bait", 1, game.choice);
        Phone.press('3');
        assertTrue("3 puts the extra bait in the water", game.bonusActive);
        assertEquals(0, game.bestScore);

        Phone.press('5');
        Shark.waitState(6, 30000);                  // the line is out, sharks come near
        Phone.press(Phone.LEFT);
        game.progress = 100;                       // the shark takes the bait
        Shark.waitState(0, 5000);

        game.course.kind = 0;                      // a blue shark on the line
        Phone.display().keyPressed('4');
        Phone.waitUntil("4 to pull the rod against the shark", 1000, () -> Math.abs(game.targetSway) == game.thresholds[1]);
        Phone.display().keyReleased('4');
        Phone.waitUntil("the shark to tire and be reeled in", 5000, () -> {
            game.energy = 0;                       // worn out
            return game.state == 1;
        });
        Shark.waitForForm("\u6349\u5230\u4e86");
        assertTrue(Shark.form().contains("\u84dd\u9ca8"));
        assertEquals(0, game.roster.entries[0].kind);
        Phone.command("\u786e\u5b9a");
        Phone.waitUntil("play again", 3000, () -> Phone.current() instanceof GameCanvas && game.state == 7);
    }
}
