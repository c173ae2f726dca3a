package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

import phone.Phone;

/**
 * The demo play timer (ms-demoDuration seconds) ends the game; with upsell mode 2 the upsell
 * screen 107 leads to the buy prompt 109, whose left soft key buys (platformRequest) and ends.
 */
public class PlayTimerTest {

    @Test
    public void demoTimeOverEndsThePlayAndOffersToBuy() throws Exception {
        Mono2.toMenu("ms-demoDuration: 2", "ms-upSell: 2", "ms-upSellUrl: http://localhost/buy");
        // in upsell mode 2 the demo starts from the trial screen
        Mono2.choose(1, 108);
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(17, 3000);
        Mono2.twoPlayers();
        Mono2.waitState(109, 15000);
        assertTrue(GameMIDletMono2.demoExpired);
        Mono2.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the MIDlet to end", 5000, Mono2::ended);
    }
}
