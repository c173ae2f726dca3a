package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

/** The demo play timer (ms-demoDuration seconds) ends the game and shows the upsell screen 107. */
public class PlayTimerTest {

    @Test
    public void demoTimeOverEndsThePlay() throws Exception {
        Mono2.toMenu("ms-demoDuration: 2");
        Mono2.newGame(false);
        Mono2.waitState(107, 15000);
        assertTrue(GameMIDletMono2.demoExpired);
    }
}
