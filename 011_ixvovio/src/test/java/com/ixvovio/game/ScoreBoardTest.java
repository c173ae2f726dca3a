package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;
import standin.GameServerStandIn;

/**
 * "All Time Best" against the score service stand-in, which starts empty. The test begins behind
 * the licence check: the stand-in runs without its licence service, so the licence request fails
 * as a network error and the code's own path starts the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreBoardTest {

    static GameServerStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServerStandIn(0, false);
        Pong.toMenu("SWP-Server: " + server.baseUrl());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String formText() {
        return ((StringItem) ((Form) Phone.current()).get(0)).getText();
    }

    @Test
    public void a_backOnTheOfferCancels() throws Exception {
        Pong.select(7);
        Phone.waitUntil("the offer", 5000, () -> "All Time Best".equals(Phone.current().getTitle()));
        Phone.command("Back");
        Phone.waitUntil("the menu again", 5000, () -> Phone.current() == Pong.game());
        assertEquals(101, Pong.get("menuScreen"));
    }

    /** With this last score, All Time Best, OK: the board shown, then Back to the menu. */
    private static String board(long lastScore) throws Exception {
        java.lang.reflect.Field last = PingPongCanvas.class.getDeclaredField("lastScore");
        last.setAccessible(true);
        last.setLong(Pong.game(), lastScore);
        Pong.select(7);
        Phone.waitUntil("the offer", 5000, () -> "All Time Best".equals(Phone.current().getTitle()));
        Phone.command("OK");
        Phone.waitUntil("the board", 10000, () -> "All Time Best".equals(Phone.current().getTitle())
                && formText().contains("Your Last Score"));
        String board = formText();
        Phone.command("Back");
        Phone.waitUntil("the menu again", 5000, () -> Phone.current() == Pong.game());
        return board;
    }

    @Test
    public void b_submitsEachLastScoreAndShowsThemBestFirst() throws Exception {
        String name = GameMIDlet.playerName;
        String board = board(120);
        assertTrue(board, board.startsWith(name + "  120\nYour Last Score: 120"));
        board = board(450);
        assertTrue(board, board.startsWith(name + "  450\n" + name + "  120\nYour Last Score: 450"));
    }

    @Test
    public void c_aFailedLookupReturnsToTheMenu() throws Exception {
        server.stop();
        Pong.select(7);
        Phone.waitUntil("the offer", 5000, () -> "All Time Best".equals(Phone.current().getTitle()));
        Phone.command("OK");
        Phone.waitUntil("the menu again", 10000, () -> Phone.current() == Pong.game());
        assertEquals(101, Pong.get("menuScreen"));
    }
}
