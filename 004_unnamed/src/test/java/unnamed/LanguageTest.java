/*
 * Picks the second language by key and checks that the text table is replaced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import phone.Phone;

/** ms-multiLang=1: the languages of /multi.dat on screen 106 before the sound question. */
public class LanguageTest {

    @Test
    public void picksTheSecondLanguageAndReadsItsStrings() throws Exception {
        Phone.start(Mono2.MIDLET, "ms-demoMode: 1", "ms-multiLang: 1");
        Mono2.waitState(106, 10000);
        assertEquals(2, GameFlow.languageNames.length);
        // Only the reference is kept; assertNotSame below checks identity, so it passes only if a
        // new array is stored after the choice.
        String[] first = GameCore.texts;
        Mono2.press(Phone.RIGHT);
        Phone.waitUntil("second language", 10000, () -> GameFlow.languageIndex == 1);
        Mono2.press(Phone.FIRE);
        Mono2.waitState(0, 3000);
        assertNotSame("strings read again", first, GameCore.texts);
    }
}
