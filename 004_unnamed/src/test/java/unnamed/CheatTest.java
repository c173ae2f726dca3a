package unnamed;

import org.junit.Test;

import phone.Phone;

/**
 * ENABLE_CHEATS=true: '#' in play sets the human player's cash to 200000, which the two-byte cash
 * field keeps as (short) 200000 (PlayTest runs without the key).
 */
public class CheatTest {

    @Test
    public void hashSetsTheCash() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600", "ENABLE_CHEATS: true");
        Mono2.newGame();
        Mono2.press('#');
        Phone.waitUntil("cheat cash", 10000, () -> Mono2.field(0, 17) == (short) 200000);
    }
}
