/*
 * Walks the setup pages by key, changes only the start-cash rule, and checks both players' type
 * and cash when play starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Setup pages: players (17), human or CPU each (18), the rules (19), then the game starts. */
public class NewGameTest {

    @Test
    public void twoPlayersOneCpuWithTheSecondStartCash() throws Exception {
        Mono2.toMenu();
        Mono2.choose(0, 17);
        Mono2.press(Phone.LEFT);
        Mono2.press(Phone.LEFT);
        Mono2.press(Phone.FIRE);
        Mono2.waitState(18, 3000);
        Mono2.press(Phone.FIRE);
        Mono2.press(Phone.FIRE);
        Mono2.waitState(19, 3000);
        // rule 3 is the start cash
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.DOWN);
        // RIGHT moves rule 3 to its second choice, index 1, which the wait below reads from
        // indexMap.
        Mono2.press(Phone.RIGHT);
        Phone.waitUntil("second start cash", 10000, () -> GameCore.indexMap[3] == 1);
        Mono2.press(Phone.FIRE);
        Mono2.waitState(5, 3000);
        assertEquals(2, GameCore.slotCount);
        assertEquals("human", 0, Mono2.field(0, 0));
        assertEquals("CPU", 1, Mono2.field(1, 0));
        // Reads the cash of option 1 of rule 3, so the check holds whatever amount that option
        // has.
        int cash = GameCore.optionValues[3][1];
        assertEquals(cash, Mono2.field(0, 17));
        assertEquals(cash, Mono2.field(1, 17));
    }
}
