package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Begins behind the vendor splash (see BehindSplash): a broken line costs one of three, * reels the line in, a sawtooth shark ends the game. */
public class FightEndingsTest {

    private static void hookAShark(GameEngine game) {
        Phone.press(Phone.FIRE);                   // cast
        Shark.waitState(6, 30000);
        game.progress = 100;                       // the shark takes the bait
        Shark.waitState(0, 5000);
    }

    @Test
    public void aBrokenLineCostsALineAndASawtoothSharkEatsTheAngler() throws Exception {
        Shark.startToMainMenu();
        GameEngine game = Shark.newGame("\u6fb3\u5927\u5229\u4e9a");

        hookAShark(game);
        Phone.waitUntil("the line to break", 5000, () -> {
            game.energy = game.thresholds[10];     // the line at full tension
            return game.state == 3;
        });
        Shark.waitForForm("\u4f60\u7684\u7ebf\u65ad\u4e86");
        assertEquals(2, game.laps);
        Phone.command("\u786e\u5b9a");
        Phone.waitUntil("play again", 3000, () -> Phone.current() instanceof GameCanvas && game.state == 7);

        hookAShark(game);
        Phone.press('*');                          // reels the line in: cast again
        Shark.waitState(7, 3000);

        hookAShark(game);
        game.course.kind = 5;                      // a sawtooth shark
        Phone.waitUntil("the shark to turn on the angler", 5000, () -> {
            game.energy = 0;
            return game.state == 10;
        });
        Shark.waitForForm("\u88ab\u5251\u9f7f\u9ca8\u5403\u6389");
        assertEquals(1, game.endReason);
        Phone.command("\u884c\u52a8");
        Phone.waitUntil("the main menu, no score to keep", 3000, () -> Shark.menu() != null);
    }
}
