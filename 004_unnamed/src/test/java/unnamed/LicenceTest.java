package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

import phone.Phone;

/**
 * Without ms-demoMode the gate after the splashes asks the licence store; with no licence it
 * stops at the Rent/Buy question (309) and never reaches the menu.
 */
public class LicenceTest {

    @Test
    public void withoutLicenceOrDemoItStopsAtRentOrBuy() throws Exception {
        Phone.start(Mono2.MIDLET);
        Mono2.waitState(0, 10000);
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(309, 30000);
        assertFalse(GameMIDletMono2.licensed);
    }
}
