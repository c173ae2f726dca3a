package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Phone;

/**
 * A trade offered from the action menu's trade screen (screen 5): the human asks for the CPU's
 * square 3 for a token 1, agrees to it, and the CPU (loader task 5) declines; nothing changes hands.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {

    @Test
    public void theCpuDeclinesALowOffer() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // board laid out by reflection: the CPU owns square 3
        GameCore.assignCell((byte) 3, (byte) 1);
        Phone.waitUntil("the action menu", 10000, () -> GameCore.screenState == 1 && GameCore.mode == 0);
        // action menu: roll, trade, ...
        Mono2.menu(Phone.DOWN);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the trade screen", 10000, () -> GameCore.screenState == 5);
        Mono2.fireUntil("the hint closed", 5000, Mono2::noMessage);
        // up into the human's column of squares, on up to the brown row; fire takes square 3
        while (GameCore.gameEnded != 2 || GameCore.grid[0][2] != 0) {
            Mono2.press(Phone.UP);
        }
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("square 3 asked for", 5000, () -> GameCore.cellStates[1] == 1);
        // keys wait while the square slides across
        Phone.waitUntil("the slide", 5000, () -> (Integer) Phone.get(GameCore.class, "animTimer") == 0);
        // up to the money row: fire, the CPU as partner, fire, down to pay 1, fire
        Mono2.press(Phone.UP);
        Phone.waitUntil("the money row", 5000, () -> GameCore.gameEnded == 1);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the partners", 5000, () -> GameCore.currentMode == 1);
        Mono2.press(Phone.UP);
        Phone.waitUntil("the CPU as partner", 5000, () -> ((byte[]) GameCore.boardMenu[0])[27] == 1);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the sum", 5000, () -> GameCore.currentMode == 2);
        Mono2.press(Phone.DOWN);
        // each change of the sum holds the keys half a second
        Phone.waitUntil("the sum set", 5000, () -> GameCore.animStep == -1 && GameCore.barValue < 0);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the sum", 5000, () -> GameCore.currentMode == 0);
        assertEquals(-1, GameCore.cellScores[0]);
        // up to the players' row: fire on the human, past the hint, down to "agree", fire
        Mono2.step(Phone.UP, "the players' row", () -> GameCore.gameEnded == 0);
        Mono2.press(Phone.FIRE);
        Phone.waitUntil("the hint", 5000, () -> GameCore.phase == 1 && GameCore.mode == 7);
        Mono2.fireUntil("the hint closed", 5000, Mono2::noMessage);
        Mono2.step(Phone.DOWN, "agree", () -> Mono2.cursor(GameCore.menuData) == 1);
        Mono2.press(Phone.FIRE);
        // fire closes "agreed"; then the CPU answers
        Mono2.fireUntil("the CPU's answer", 15000, () -> GameCore.cellStates[1] == 2);
        assertEquals(3, GameCore.cellStates[0]);
        assertEquals(1, GameCore.getUnitValue((byte) 3, 2));
        assertEquals(1500, Mono2.field(0, 17));
        assertEquals(5, BackgroundLoader.taskType);
    }

    /** Goes on from the declined offer above, on the same trade screen. */
    @Test
    public void theInfoKeyNamesASquaresOwner() {
        Mono2.fireUntil("the answer closed", 5000, Mono2::noMessage);
        while (GameCore.gameEnded != 2 || GameCore.grid[0][2] != 0) {
            Mono2.press(Phone.UP);
        }
        // key 1 is the info key: on the CPU's square 3 it tells the owner (text 36)
        Mono2.press('1');
        Phone.waitUntil("the owner's text", 5000,
                () -> GameCore.getString(36).equals(((String[]) GameCore.dataSlots[1])[0]));
    }
}
