package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** The human player rolls the dice and the token moves by their sum from Go. */
public class PlayTest {

    @Test
    public void rollAndMove() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        Mono2.fireUntil("the token to move", 15000, () -> Mono2.field(0, 3) != 0);
        byte[] dice = (byte[]) Phone.get(GameCore.class, "savedStatus");
        Phone.waitUntil("the token at the dice sum", 15000, () -> Mono2.field(0, 3) == dice[1] + dice[3]);
        // without ENABLE_CHEATS '#' does nothing
        int cash = Mono2.field(0, 17);
        Mono2.press('#');
        assertEquals(cash, Mono2.field(0, 17));
    }
}
