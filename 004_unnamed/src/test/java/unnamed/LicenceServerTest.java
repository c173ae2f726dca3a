package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

import phone.Phone;
import standin.GameServerStandIn;

/**
 * Rent and Buy at the licence question ask the licence server of the JAD keys ms-rentUrl and
 * ms-buyUrl, here the stand-in, which always refuses: each ends on the refusal screen (306) with
 * the server's reason, and the game stays locked.
 */
public class LicenceServerTest {

    static GameServerStandIn server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void rentAndBuyAreRefused() throws Exception {
        server = new GameServerStandIn(0, true);
        String url = server.baseUrl() + "/licence/";
        // no licence and no demo key: the licence question
        Phone.start(Mono2.MIDLET, "ms-rentUrl: " + url + "rent", "ms-buyUrl: " + url + "buy");
        Mono2.waitState(0, 10000);
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(309, 30000);
        Mono2.choose(0, 306);
        assertEquals("Licence refused\nRetry?", ((String[]) GameCore.panelItems[1])[0]);
        // the refusal offers Retry and exit, and the next start asks again: the question here
        GameCore.display.callSerially(() -> GameFlow.setState(309));
        Mono2.waitState(309, 10000);
        Mono2.choose(1, 306);
        assertEquals("Licence refused\nRetry?", ((String[]) GameCore.panelItems[1])[0]);
        assertFalse(GameMIDletMono2.licensed);
    }
}
