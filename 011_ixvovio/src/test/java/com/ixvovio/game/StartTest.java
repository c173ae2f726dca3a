/*
 * Starts GameMIDlet with Pong.NO_SERVER, records every screen seen until the "Enter Name" form,
 * checks the name field's limit and default, then submits an empty name and waits for the game to
 * start in mode 100.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import phone.Phone;

public class StartTest {

    /**
     * No licence server answers (nothing listens on the port SWP-Server names): the code's own
     * network-error path lets the game start, and the licence flag stays unset for the next start.
     */
    @Test
    public void startsThroughLoadingTitleAndNameEntryToTheDemo() throws Exception {
        // Keeps each screen once, in the order first seen, so the failure message reads as the
        // sequence shown.
        Set<String> shown = new LinkedHashSet<>();
        Phone.start("com.ixvovio.game.GameMIDlet", Pong.NO_SERVER);
        Phone.waitUntil("the name entry", 15000, () -> {
            Displayable d = Phone.current();
            // Runs on every poll, so a screen is caught only if a poll lands while it is current.
            shown.add(d instanceof Form ? "Form " + d.getTitle() : d.getClass().getSimpleName());
            return d instanceof Form && "Enter Name".equals(d.getTitle());
        });
        assertTrue("loading, title, name entry: " + shown, shown.contains("SplashCanvas"));
        assertEquals("licence not granted, asked again next start", 0, Phone.records("sec")[1][0]);
        assertEquals(8, GameMIDlet.nameField.getMaxSize());
        assertEquals("Player", GameMIDlet.nameField.getString());
        // An empty name exercises the "..." fallback, checked both in memory and in the NAME
        // store.
        GameMIDlet.nameField.setString("");
        Phone.command("OK");
        Phone.waitUntil("the demo", 10000, () -> Pong.game() != null && Pong.game().started && Pong.game().gameMode == 100);
        assertEquals("an empty name becomes ...", "...", GameMIDlet.playerName);
        assertEquals("...", new String(Phone.records("NAME")[0]));
    }
}
