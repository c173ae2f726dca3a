package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import phone.Phone;

/**
 * Hiding the canvas in play (a call, another screen) opens the pause menu; shown again, the
 * menu is still up and Resume goes back to play.
 */
public class HideTest {

    @Test
    public void hidingInPlayOpensThePauseMenu() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        Display display = GameCore.display;
        display.setCurrent(new Form("call"));
        Mono2.waitState(11, 5000);
        display.setCurrent(GameCore.instance);
        Phone.waitUntil("the canvas back", 10000, () -> Phone.current() == GameCore.instance);
        // Resume; the hide also left a pause request (finishGame2) that the first play frame takes.
        Mono2.fireUntil("play again", 5000, () -> GameFlow.state == 5 && !GameCore.pendingSwitch);
    }
}
