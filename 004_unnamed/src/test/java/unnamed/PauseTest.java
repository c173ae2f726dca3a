package unnamed;

import org.junit.Test;

import phone.Phone;

/** The pause menu in play (left soft key): resume, then quit the game to the main menu. */
public class PauseTest {

    @Test
    public void resumeThenQuitToTheMenu() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(11, 3000);
        Mono2.choose(0, 5);
        Mono2.quit();
    }
}
