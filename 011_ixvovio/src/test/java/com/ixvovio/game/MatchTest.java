package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/** Matches, one start for all, each test back at menu 101 when it ends; no licence server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

    @BeforeClass
    public static void start() throws Exception {
        Pong.toMenu(Pong.NO_SERVER);
    }

    /** Play, then level line n of screen 103. */
    private static void startLevel(int line) {
        Pong.select(2);
        Pong.waitScreen(103);
        Pong.select(line);
    }

    /** Waits for the table after the intro and serve screens. */
    private static void waitPlay() {
        Phone.waitUntil("play", 10000, () -> Pong.get("menuScreen") == 0 && Pong.get("rallyState") > 0);
    }


    /** Starts the level; once the table shows, the test sets the game to 19-19 to be near its end. */
    private static void startAt19All(int level) throws Exception {
        startLevel(level);
        waitPlay();
        Pong.set("playerScore", 19);
        Pong.set("aiScore", 19);
    }

    /** Pause, quit the game, then the retry screen's link to the menu. */
    private static void abandon() throws Exception {
        Phone.command("Pause");
        Pong.waitScreen(110);
        Pong.select(3);
        Pong.waitScreen(111);
        Pong.select(4);
        Pong.waitScreen(101);
    }

    @Test
    public void a_eachLevelStartsItsMatchAndPauseAbandons() throws Exception {
        int[] mode = {1000, 1000, 1100, 1100, 1800, 1100};
        int[] intro = {139, 139, 139, 139, 140, 144};
        for (int level = 1; level <= 6; level++) {
            startLevel(level);
            int screen = intro[level - 1];
            Pong.waitScreen(screen);
            assertEquals(level, Pong.get("difficulty"));
            assertEquals(mode[level - 1], Pong.get("gameMode"));
            abandon();
        }
    }

    @Test
    public void b_pauseResumesThePoint() throws Exception {
        startLevel(1);
        waitPlay();
        Phone.command("Pause");
        Pong.waitScreen(110);
        Pong.select(2);
        Phone.waitUntil("the table again", 5000, () -> Pong.get("menuScreen") == 0);
        assertTrue("the ball moves again", !Pong.game().flags[5]);
        abandon();
    }

    /**
     * Polls the screens shown, serving now and then, until the match's last screen, which stays
     * until its link to the menu is chosen.
     */
    private static Set<Integer> playUntilResult() throws Exception {
        Set<Integer> seen = new LinkedHashSet<>();
        java.util.List<Integer> until = java.util.Arrays.asList(115, 129, 130, 131, 137);
        Phone.waitUntil("screen " + until, 90000, () -> {
            for (int i = 0; i < 10; i++) {
                seen.add(Pong.get("menuScreen"));
                if (until.contains(Pong.get("menuScreen"))) {
                    return true;
                }
                Phone.sleep(40);
            }
            Phone.press('5');
            return false;
        });
        return seen;
    }

    /** The match's last screen shows the match score and the points. */
    @Test
    public void c_gamePointDeuceAndResult() throws Exception {
        startAt19All(1);
        Set<Integer> seen = playUntilResult();
        assertTrue("game point " + seen, seen.contains(145));
        assertTrue("a result " + seen, seen.contains(126) || seen.contains(134));
        assertTrue("21 ends it", Math.max(Pong.get("playerScore"), Pong.get("aiScore")) >= 21);
        assertEquals(Pong.get("playerScore") + " - " + Pong.get("aiScore"), Pong.line("$1"));
        assertEquals("Score: " + Phone.get(Pong.game(), "lastScore"), Pong.line("$m"));
        Pong.select(4);
        Pong.waitScreen(101);
    }

    @Test
    public void d_levelSixStartsAtDeuceThenAdvantage() throws Exception {
        startLevel(6);
        Set<Integer> seen = playUntilResult();
        assertTrue("deuce " + seen, seen.contains(144));
        assertTrue("advantage " + seen, seen.contains(146));
        assertEquals("two clear points", 2, Math.abs(Pong.get("playerScore") - Pong.get("aiScore")));
        Pong.select(4);
        Pong.waitScreen(101);
    }

    /** Level 5 keeps a new best even when the game is lost; the test begins at 19-19 with 7 points. */
    @Test
    public void e_levelFiveKeepsItsBest() throws Exception {
        startAt19All(5);
        java.lang.reflect.Field score = PingPongCanvas.class.getDeclaredField("score");
        score.setAccessible(true);
        score.setLong(Pong.game(), 7L);
        Set<Integer> seen = new LinkedHashSet<>();
        Phone.waitUntil("a new best of level 5 in sc1", 60000, () -> {
            seen.add(Pong.get("menuScreen"));
            Phone.press('5');
            return Pong.sc1(6) > 0;
        });
        Phone.waitUntil("the new best screen", 5000, () -> {
            seen.add(Pong.get("menuScreen"));
            return seen.contains(128);
        });
        assertEquals(Phone.get(Pong.game(), "lastScore"), Pong.sc1(6));
    }
}
