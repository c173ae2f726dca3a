package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/**
 * The main menu jobs, one after another from the menu (demo mode, see Mono2). Demo menu without
 * a saved game: Start Demo, Options, Help, About, Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Mono2.toMenu();
    }

    @Test
    public void a_optionsTurnSoundOffAndKeepItInRecordC() throws Exception {
        Mono2.choose(1, 9);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("sound off", 10000, () -> GameCore.optionValues3[0] == 0);
        Mono2.back(6);
        assertArrayEquals(new byte[] {0, 0, 0, 0}, Phone.records("c")[0]);
    }

    @Test
    public void b_helpShowsControlsThenRules() throws Exception {
        Mono2.choose(2, 12);
        Mono2.choose(0, 121);
        Mono2.back(12);
        Mono2.choose(1, 122);
        Mono2.back(12);
        Mono2.back(6);
    }

    @Test
    public void c_aboutShowsTheVersion() throws Exception {
        Mono2.choose(3, 10);
        assertTrue(GameCore.getString(0), GameCore.getString(0).endsWith(" 1.0.0"));
        Mono2.back(6);
    }

    @Test
    public void d_exitAsksThenEndsTheMidlet() throws Exception {
        Mono2.choose(4, 7);
        // The question starts on "no"; up to "yes".
        Mono2.press(Phone.UP);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the MIDlet to end", 5000, Mono2::ended);
    }
}
