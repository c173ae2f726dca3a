/*
 * Plays one match from kick-off through both halves, checking the half-time and final statistics
 * screens, then the high-score entry, the table and both answers to the rematch prompt. The static
 * match is set once by kickOff and shared by the two tests. The tests run in name order, so the
 * second starts on the final-result screen the first leaves. Each half is cut short by setting
 * timeLeft to 1 rather than played out.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** The ends of the halves, then the new high score and the rematch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndOfMatchTest {

    /**
     * The running match loop: the tests read its fields in their wait conditions and write
     * timeLeft to end a half.
     */
    static GameLoop match;

    @BeforeClass
    public static void kickOff() throws Exception {
        Soccer.start();
        match = Soccer.kickOff();
    }

    /**
     * Right-hand values of the statistics rows, read by reflection; index 1 holds our total
     * points, index 4 the score and index 10 stats column 3 for each side.
     */
    private static String[] values() throws Exception {
        return (String[]) Phone.get(Phone.current(), "itemValues");
    }

    private static String title() throws Exception {
        return ((String[]) Phone.get(Phone.current(), "textLines"))[0];
    }

    @Test
    public void aHalfTimeAndFinalStatsShowTheScoreAndTheResult() throws Exception {
        // the goals as they are seen on the pitch: [ours, theirs]
        int[] goals = new int[2];
        // Holds whether the previous poll saw state 13, so a goal is counted once, on the poll
        // where the state turns to 13, and not on every poll while it lasts.
        boolean[] onGoal = new boolean[1];
        Soccer.playUntil("our goal", 240000, () -> {
            if (match.state == 13 && !onGoal[0]) {
                goals[match.versusMode ? 0 : 1]++;
            }
            onGoal[0] = match.state == 13;
            // Stops at our first goal once play is back in state 2, so our points are above zero
            // when the second test needs it.
            return goals[0] > 0 && match.state == 2;
        });
        // the clock is wound on to the last second of the half
        match.timeLeft = 1;
        // State 26 is the half-time statistics screen.
        Soccer.waitState(26);
        assertEquals("End of Half", title());
        assertTrue(Soccer.shown().startsWith("***Scoring***|You|Opponent"));
        assertEquals(match.getTotalStat(0) + "pts", values()[1]);
        assertEquals(match.scoreA + "-" + match.scoreB, values()[4]);
        assertEquals(match.stats[0][3] + "-" + match.stats[1][3], values()[10]);
        Phone.command("Ok");
        // Ok leaves the statistics for the match screen, state 24.
        Soccer.waitState(24);
        // the second half starts with the other side on the ball
        Phone.waitUntil("the second half", 5000, () -> match.state == 2 && !match.versusMode);
        match.timeLeft = 1;
        Soccer.waitState(27);
        // With >= a tie on points counts as a win: 3 points each gives "You win!".
        boolean won = match.getTotalStat(0) >= match.getTotalStat(1);
        assertEquals(won ? "You win!" : "You lose", title());
        // The second half is ended as soon as it starts, so the final score should still match the
        // goals counted during the first half.
        assertEquals(goals[0] + "-" + goals[1], values()[4]);
    }

    @Test
    public void bNewHighScoreTakesInitialsThenTheTableThenARematch() throws Exception {
        int points = match.getTotalStat(0);
        // A positive total is what brings up initials entry (state 29) after the result.
        assertTrue(points > 0);
        Phone.command("Ok");
        Soccer.waitState(29);
        ((TextBox) Phone.current()).setString("ACE");
        Phone.command("Ok");
        Soccer.waitState(30);
        String[] names = (String[]) Phone.get(Phone.current(), "scoreNames");
        assertTrue(names[0], names[0].endsWith("ACE"));
        assertEquals(points, ((int[][]) Phone.get(Soccer.game, "highScoreScores"))[0][0]);
        // RIGHT pages the table to level 1; LEFT turns it back before Ok.
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(Soccer.game, "selectedLevel"));
        Phone.press(Phone.LEFT);
        Phone.command("Ok");
        Soccer.waitState(31);
        // Yes on the rematch prompt (31) goes back to the match, and the wait checks that the
        // score and the pass count stats[0][4] are back to zero.
        Phone.command("Yes");
        Soccer.waitState(24);
        Phone.waitUntil("a new match", 5000, () -> match.state == 2 && match.scoreA + match.scoreB == 0
                && match.stats[0][4] == 0);
        // a scoreless match goes straight to the table, and No to a rematch back to the title
        match.timeLeft = 1;
        Soccer.waitState(26);
        Phone.command("Ok");
        Soccer.waitState(24);
        Phone.waitUntil("the second half", 5000, () -> match.state == 2);
        match.timeLeft = 1;
        Soccer.waitState(27);
        // With no points, Ok on the result skips initials (29) and goes straight to the table
        // (30).
        Phone.command("Ok");
        Soccer.waitState(30);
        Phone.command("Ok");
        Soccer.waitState(31);
        Phone.command("No");
        Soccer.waitState(1);
    }
}
