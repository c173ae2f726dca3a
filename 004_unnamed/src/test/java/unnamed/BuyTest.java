package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** On a free property the turn cannot end until it is bought (or auctioned); buying pays its price. */
public class BuyTest {

    @Test
    public void buysTheSquareItStandsOn() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // these dice take the human to square 9, an unowned property
        Mono2.fireUntil("the token on 9", 15000, () -> Mono2.field(0, 3) == 9 && Mono2.field(0, 5) == 0);
        // fire closes the landing message; "end turn" is disabled, so more fire does nothing
        Mono2.fireUntil("the action menu", 5000, Mono2::noMessage);
        int price = GameCore.getUnitValue((byte) 9, 3);
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("square 9 bought", 10000, () -> GameCore.getUnitValue((byte) 9, 2) == 0);
        assertEquals(1500 - price, Mono2.field(0, 17));
    }
}
