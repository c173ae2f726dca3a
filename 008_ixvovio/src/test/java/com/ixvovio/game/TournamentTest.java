/*
 * Plays one event as a two-player tournament in which each player scratches with three false
 * starts. It then checks the leaderboard and that play moves on to the javelin with the first
 * player up again.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

public class TournamentTest {

    @Test
    public void playersTakeTurnsAndSeeTheLeaderboardAfterTheEvent() throws Exception {
        GameMIDlet game = Athletics.start();
        Athletics.pick(2);
        Athletics.waitState(61);
        // Ok below takes the first choice, two players.
        assertTrue(Athletics.shown().startsWith("2 players|3 players"));
        Phone.command("Ok");
        Athletics.waitState(36);
        Phone.command("Ok");
        Athletics.waitState(51);
        Phone.command("Ok");
        Athletics.waitState(24);
        // Each player goes through the attempt summary (state 50) and the standings (state 33)
        // before the next one is called.
        for (int player = 1; player <= 2; player++) {
            Athletics.waitCode(1, 5000);
            assertEquals("PLAYER #" + player, Phone.get(Phone.current(), "playerText"));
            for (int attempt = 0; attempt < 3; attempt++) {
                Athletics.falseStart();
            }
            Athletics.waitState(50);
            Phone.command("Ok");
            Athletics.waitState(33);
            Phone.command("Ok");
        }
        Athletics.waitState(62);
        assertEquals("Player / Score|-----------------|Player 1 - 0|Player 2 - 0", Athletics.shown());
        Phone.command("Ok");
        Athletics.waitState(24);
        Phone.waitUntil("the javelin", 5000, () -> Athletics.model().phase == 256);
        assertEquals(0, game.playerIndex);
    }
}
