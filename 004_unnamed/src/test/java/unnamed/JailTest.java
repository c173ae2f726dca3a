package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Landing on "go to jail" puts the player in jail (square 10); next turn the player pays 50 to get out. */
public class JailTest {

    @Test
    public void goesToJailAndPaysOut() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // board laid out by reflection: the human starts on 21, so these dice (9) end on 30
        Mono2.place(0, 21);
        Mono2.fireUntil("jail", 15000, () -> Mono2.field(0, 1) == 1);
        Phone.waitUntil("the token in jail", 10000, () -> Mono2.field(0, 3) == 10);
        // the CPU's turn passes; back to the human, still in jail
        Mono2.fireUntil("the CPU's turn", 20000, () -> GameCore.actor == 1);
        Mono2.fireUntil("the human's turn", 30000, () -> GameCore.actor == 0 && Mono2.noMessage());
        assertEquals(1, Mono2.field(0, 1));
        int cash = Mono2.field(0, 17);
        // the jail menu: roll for doubles, pay 50, ...
        Mono2.menu(Phone.DOWN);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("out of jail", 10000, () -> Mono2.field(0, 1) == 0);
        assertEquals(cash - 50, Mono2.field(0, 17));
    }
}
