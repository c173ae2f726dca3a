/*
 * Starts the game once and plays one match across all the tests, which run in name order. The
 * first test opens the match from the title. Each later one drives Soccer.playUntil's automatic
 * player until its situation comes round: defense, the opponent's kick, our kick or a completed
 * pass. The static game and match fields carry the match's progress from test to test.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/**
 * One match from the title: the controls screen, then offense, kicks, defense and the goalie, each
 * test playing on until its part of the match comes round.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

    static GameMIDlet game;
    static GameLoop match;

    @BeforeClass
    public static void start() throws Exception {
        game = Soccer.start();
    }

    @Test
    public void aPlayGameShowsTheControlsThenKicksOffWithTheBall() throws Exception {
        // Item 0 is Play Game; state 22 is the controls text, and Ok leads on to the match screen,
        // state 24.
        Soccer.pick(0);
        Soccer.waitState(22);
        assertTrue(Soccer.shown().length() > 0);
        Phone.command("Ok");
        Soccer.waitState(24);
        assertTrue(Phone.current() instanceof GameScreen);
        match = Soccer.match();
        Phone.waitUntil("the offense", 5000, () -> match.state == 2);
        // versusMode is true at kick-off, when our side has the ball.
        assertTrue(match.versusMode);
        assertEquals(0, match.scoreA + match.scoreB);
    }

    @Test
    public void defenseFormationSetsTheHitWindowsOfTheNewFormation() throws Exception {
        Soccer.playUntil("defense", 60000, () -> match.state == 2 && !match.versusMode && match.inRound);
        // Cycles to the next of three formations; key '7' + n picks formation n, so with index 2
        // the next is 0 on key '7'.
        int formation = (match.formationIndex + 1) % 3;
        Phone.press('7' + formation);
        Phone.waitUntil("the new formation", 2000, () -> match.formationIndex == formation);
        short[] speeds = ((short[][][]) Phone.get(match, "speedTable"))[match.laneIndex][formation];
        for (int i = 0; i < 3; i++) {
            // Each lane's speed plus the difficulty bias goes from 1024ths to percent via *100 >>
            // 10, floored at 0. The hit window should span 100 minus that. Speed 512 with bias 0
            // gives 51200 >> 10 = 50, a window of 50.
            int percent = Math.max(0, (speeds[i] + GameLoop.speedBias[game.difficulty]) * 100 >> 10);
            assertEquals("lane " + i, 100 - percent, match.laneMaxHits[i] - match.laneMinHits[i]);
        }
    }

    @Test
    public void defenseMovesTheDefender() throws Exception {
        GameScreen view = (GameScreen) Phone.get(match, "gameCanvas");
        Soccer.playUntil("defense", 60000, () -> match.state == 2 && !match.versusMode && match.inRound);
        int from = view.carSprite.x;
        // Pressing toward centerX leaves the defender room to move whichever side he is on.
        Phone.press(from <= view.centerX ? Phone.RIGHT : Phone.LEFT);
        Phone.waitUntil("the defender to move", 2000, () -> view.carSprite.x != from);
    }

    @Test
    public void goalieDivesAtTheOpponentsKick() throws Exception {
        Soccer.playUntil("the opponent's kick", 90000, () -> match.state == 11 && !match.versusMode && match.inRound);
        Phone.press(Phone.LEFT);
        // The dive's lane is set at once on the key press, before the kick resolves.
        assertEquals(-1, match.chosenLane);
        // then a miss (12), a goal (13) or a save (14)
        Phone.waitUntil("the kick's end", 5000, () -> match.state >= 12 && match.state <= 14);
    }

    @Test
    public void kickPicksLocationThenPower() throws Exception {
        Soccer.playUntil("our kick", 90000, () -> match.state == 4 && match.versusMode && match.mode == 2);
        int shots = match.stats[0][1];
        // The first FIRE fixes the location, and the 700 ms pause lets the power rise before the
        // second. The shot then adds one to stats[0][1].
        Phone.press(Phone.FIRE);
        Phone.sleep(700);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the shot", 3000, () -> match.state == 11);
        assertEquals(shots + 1, match.stats[0][1]);
    }

    @Test
    public void offensePassesToAnOpenForward() throws Exception {
        int passes = match.stats[0][4];
        // stats[0][4] counts completed passes; stats[0][3] is also expected to be nonzero by then.
        Soccer.playUntil("a completed pass", 60000, () -> match.stats[0][4] > passes);
        assertTrue(match.stats[0][3] > 0);
    }
}
