package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import phone.Phone;

/** Each turn hand-over saves the game ("s") and the turn status ("st", first byte the player). */
public class SaveTest {

    @Test
    public void turnOverSavesTheGame() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.seed = 2;
        Mono2.newGame();
        Mono2.fireUntil("the turn to pass", 20000, () -> GameCore.actor == 1);
        Phone.waitUntil("the saved game", 5000, () -> Phone.records("s") != null && Phone.records("st") != null);
        assertNotNull(Phone.records("s")[0]);
        assertEquals(1, Phone.records("st")[0][0]);
    }
}
