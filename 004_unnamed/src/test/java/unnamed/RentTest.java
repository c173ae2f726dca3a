package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Landing on another player's property pays its rent to the owner, and the payment shows as the
 * money effect (coins leaving the player).
 */
public class RentTest {

    @Test
    public void paysTheOwnerAndShowsTheCoins() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // board laid out by reflection: the CPU owns square 9, where these dice take the human
        GameCore.assignCell((byte) 9, (byte) 1);
        int rent = GameCore.getUnitValue((byte) 9, 6);
        Mono2.fireUntil("the rent", 15000, () -> Mono2.field(0, 17) < 1500);
        assertEquals(9, Mono2.field(0, 3));
        assertEquals(1500 - rent, Mono2.field(0, 17));
        assertEquals(1500 + rent, Mono2.field(1, 17));
        assertTrue(GameCore.bubbleCount > 0);
        assertFalse(GameCore.fadeIn);
    }
}
