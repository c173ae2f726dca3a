package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

/** Demo with upsell mode 2: trial info, the run limit, and Buy through platformRequest. */
public class TrialTest {

    static final String[] UPSELL = {"ms-upSell: 2", "ms-upSellUrl: http://localhost/buy", "ms-demoTime: 3"};

    @Test
    public void trialInfoCountsTheRunsLeft() throws Exception {
        Mono2.toMenu(UPSELL);
        Mono2.choose(1, 108);
        assertEquals(2, GameMIDletMono2.trialPlaysLeft);
    }
}
