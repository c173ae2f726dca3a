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
 * "All Time Best" against the score service stand-in. The test begins behind the licence check:
 * the stand-in runs without its licence service, so the licence request fails as a network error
 * and the code's own path starts the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreBoardTest {

    static GameServerStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServerStandIn(0, false);
        for (int i = 1; i <= 6; i++) {
            server.submit(1, i * 100, "P" + i);
        }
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

    @Test
    public void b_submitsTheLastScoreAndShowsTheTopFive() throws Exception {
        Phone.get(Pong.game(), "lastScore");
        java.lang.reflect.Field last = PingPongCanvas.class.getDeclaredField("lastScore");
        last.setAccessible(true);
        last.setLong(Pong.game(), 450L);
        Pong.select(7);
        Phone.waitUntil("the offer", 5000, () -> "All Time Best".equals(Phone.current().getTitle()));
        Phone.command("OK");
        Phone.waitUntil("the board", 10000, () -> "All Time Best".equals(Phone.current().getTitle())
                && formText().contains("Your Last Score"));
        String board = formText();
        assertTrue(board, board.startsWith("P6  600\nP5  500\n" + GameMIDlet.playerName + "  450\nP4  400\nP3  300\n"));
        assertTrue(board, board.contains("Your Last Score: 450"));
        Phone.command("Back");
        Phone.waitUntil("the menu again", 5000, () -> Phone.current() == Pong.game());
    }
}
