package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/**
 * A free property put up for auction: the human bids, the CPU outbids (loader task 6), the human
 * passes and the CPU gets the square for its bid.
 */
public class AuctionTest {

    static int get(String field) throws Exception {
        return ((Number) Phone.get(GameCore.class, field)).intValue();
    }

    @Test
    public void theCpuOutbidsAndBuys() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // these dice take the human to square 9, an unowned property
        Mono2.fireUntil("the token on 9", 15000, () -> Mono2.field(0, 3) == 9 && Mono2.field(0, 5) == 0);
        Mono2.fireUntil("the action menu", 5000, Mono2::noMessage);
        // action menu: end turn (disabled), buy, auction, ...
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the auction", 3000, () -> GameCore.difficulty2 == 1);
        // fire opens the amount and fire bids it
        Mono2.fireUntil("the human's bid", 10000, () -> get("targetSlot") == 0);
        Phone.waitUntil("the CPU's bid", 15000, () -> get("targetSlot") == 1 && get("currentSlot") == 0);
        // fire closes the CPU's bid message
        Mono2.fireUntil("the bid menu", 12000, () -> Mono2.noMessage() && get("state") == 0);
        int bid = GameCore.baseIndex;
        // pass
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("square 9 sold", 10000, () -> GameCore.getUnitValue((byte) 9, 2) == 1);
        assertEquals(1500 - bid, Mono2.field(1, 17));
    }
}
