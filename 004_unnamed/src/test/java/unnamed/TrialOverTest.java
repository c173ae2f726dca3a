package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

import phone.Phone;

/** A demo past its run limit offers only Buy, which hands the upsell URL to the phone and ends. */
public class TrialOverTest {

    @Test
    public void pastTheRunLimitOnlyBuyIsLeft() throws Exception {
        Mono2.start(TrialTest.UPSELL);
        // three runs already made
        RecordStore runs = RecordStore.openRecordStore("MONO2_DEMO", true);
        runs.addRecord(new byte[] {3}, 0, 1);
        runs.closeRecordStore();
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(6, 30000);
        assertTrue(GameMIDletMono2.demoExpired);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the MIDlet to end", 5000, Mono2::ended);
    }
}
