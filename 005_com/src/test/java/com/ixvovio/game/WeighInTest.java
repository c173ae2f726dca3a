/*
 * Fills all five roster places with 100 lb sharks and sets qualified from isAllCleared. It then
 * opens the weigh-in from the pause menu and follows its two forms to the name entry.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import phone.Phone;

/** Begins behind the vendor splash (see BehindSplash): with all five sharks caught the weigh-in ends the game. */
public class WeighInTest {

    @Test
    public void theWeighInScoresFiveSharksWithTheTimeBonus() throws Exception {
        Shark.startToMainMenu();
        GameEngine game = Shark.newGame("\u7f8e\u56fd\u52a0\u5dde");
        for (int i = 0; i < 5; i++) {              // all five sharks caught, 100 lb each
            game.roster.entries[i].kind = i;
            game.roster.entries[i].grade = 0;
            game.roster.entries[i].bonus = 100;
        }
        // qualified is set from the planted roster before the pause menu's weigh-in entry reads
        // it.
        game.qualified = game.roster.isAllCleared();
        Phone.press(Phone.SOFT_RIGHT);
        Shark.choose("\u79f0\u91cf");
        Shark.waitForForm("\u5168\u90e8\u4e94\u6761\u9ca8\u9c7c");
        Phone.command("\u884c\u52a8");

        // Five sharks at 100 lb each give the 500 total the second form shows.
        Shark.waitForForm("\u603b\u91cd\u91cf:500lbs");
        assertTrue("the time bonus", Shark.form().contains("\u65f6\u95f4\u5956\u52b1:" + game.spareTicks));
        // The bonus on the form equals spareTicks, which must exceed 900 here.
        assertTrue(game.spareTicks > 900);
        Phone.command("\u786e\u5b9a");
        Phone.waitUntil("the name entry", 3000, () -> Phone.current() instanceof Form
                && ((Form) Phone.current()).get(0) instanceof TextField);
    }
}
