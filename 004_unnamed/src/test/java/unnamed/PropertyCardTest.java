package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** The action menu's property card (screen 6) for the square the player stands on; right soft key closes it. */
public class PropertyCardTest {

    @Test
    public void opensAndClosesTheCardOfTheSquare() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // these dice take the human to square 9, an unowned property
        Mono2.fireUntil("the token on 9", 15000, () -> Mono2.field(0, 3) == 9 && Mono2.field(0, 5) == 0);
        // fire closes the landing message
        Phone.waitUntil("the landing message", 5000, () -> (Byte) Phone.get(GameCore.class, "mode") == 7);
        Mono2.fireUntil("the action menu", 5000, Mono2::noMessage);
        // menu here: end turn, buy, offer, card, ...
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.DOWN);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the card", 10000, () -> GameCore.screenState == 6);
        Mono2.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the menu again", 10000, () -> GameCore.screenState == 1);
        assertEquals(0, GameCore.actor);
    }
}
