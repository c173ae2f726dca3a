package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import phone.Phone;

/** ms-multiLang naming one strings file: no language screen, that file only. */
public class SingleLanguageTest {

    @Test
    public void goesStraightToTheSoundQuestionWithTheNamedLanguage() throws Exception {
        Phone.start(Mono2.MIDLET, "ms-demoMode: 1", "ms-multiLang: l2.dat");
        Mono2.waitState(0, 10000);
        assertArrayEquals(new String[] {"l2.dat"}, GameFlow.languageCodes);
    }
}
