/*
 * Walks a new game through each pause-menu entry in turn: resume, changing location, saving, the
 * gallery, an early weigh-in and quitting to the main menu. It then changes a field after the save
 * and continues from the main menu. That shows the saved value comes back. The pause helper opens
 * the menu with the right soft key. It then waits until the first entry is the resume label, which
 * is how this menu is told apart from the others.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import phone.Phone;

/** Begins behind the vendor splash (see BehindSplash): every pause menu entry, then continuing the save. */
public class PauseTest {

    private static final String RESUME = "\u7ee7\u7eed\u6e38\u620f";

    private static void pause() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the pause menu", 3000, () -> Shark.menu() != null && Shark.menu().items[0].equals(RESUME));
    }

    @Test
    public void thePauseMenuEntriesAndContinuingASave() throws Exception {
        Shark.startToMainMenu();
        GameEngine game = Shark.newGame("\u7f8e\u56fd\u52a0\u5dde");
        pause();
        Shark.choose(RESUME);
        Phone.waitUntil("play", 3000, () -> Phone.current() instanceof GameCanvas);

        pause();
        Shark.choose("\u9009\u62e9\u5730\u70b9");
        Shark.choose("\u975e\u6d32");
        Phone.waitUntil("the pause menu", 3000, () -> Shark.menu() != null && Shark.menu().items[0].equals(RESUME));
        // The chosen location is kept in selection, here 2, and the pause menu comes back instead
        // of play.
        assertEquals(2, game.selection);

        Shark.choose("\u5b58\u50a8\u6e38\u620f");
        Shark.choose("\u662f");
        Shark.waitForText("\u4f60\u7684\u6e38\u620f\u5b58\u50a8\u6210\u529f");
        // The save sits at record index 3: a leading int that must be 42, one int skipped, then
        // the location 2.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.records("ixvovio.dat")[3]));
        assertEquals(42, saved.readInt());
        saved.readInt();
        assertEquals("the location is saved", 2, saved.readInt());
        Phone.press(Phone.SOFT_LEFT);

        Shark.choose("\u67e5\u770b\u56fe\u5e93");
        Shark.waitState(9, 3000);
        Phone.press(Phone.RIGHT);
        // Right and left step the gallery through sceneLength, from 0 to 1 and back again.
        assertEquals("the gallery's next shark", 1, game.sceneLength);
        Phone.press(Phone.LEFT);
        assertEquals(0, game.sceneLength);
        pause();

        Shark.choose("\u79f0\u91cf");                 // not all five caught: back to the pause menu
        Phone.waitUntil("the pause menu", 3000, () -> Shark.menu() != null && Shark.menu().items[0].equals(RESUME));

        Shark.choose("\u9000\u51fa");
        Shark.choose("\u662f");
        Phone.waitUntil("the main menu with continue", 3000, () -> Shark.menu() != null && Shark.menu().items[0].equals(RESUME));

        game.laps = 1;                                 // changed since the save
        Shark.choose(RESUME);
        // Continuing shows the same guide text newGame waits for before play resumes.
        Shark.waitForText("1 = \u6362\u9975");
        Phone.press(Phone.SOFT_LEFT);
        // laps back at 3 shows the continue loaded the saved value over the in-memory change.
        Phone.waitUntil("the saved game", 3000, () -> Phone.current() instanceof GameCanvas && game.laps == 3);
    }
}
