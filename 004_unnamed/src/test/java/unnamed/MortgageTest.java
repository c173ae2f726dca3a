package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Mortgaging a property from the property screen pays half its price; lifting it costs that plus a tenth. */
public class MortgageTest {

    /** In the property screen: the brown row's menu, mortgages, toggle the first, confirm and leave. */
    static void toggleMortgage() {
        Mono2.properties();
        int state = GameCore.getUnitValue((byte) 1, 1);
        Mono2.step(Phone.DOWN, "the brown row", () -> !GameCore.isSelecting);
        Mono2.step(Phone.FIRE, "the row's menu", () -> GameCore.displayMode == 1);
        Mono2.step(Phone.DOWN, "mortgages", () -> Mono2.cursor(GameCore.menuA) == 1);
        Mono2.step(Phone.FIRE, "the mortgages", () -> GameCore.displayMode == 3);
        Mono2.step(Phone.UP, "square 1 toggled", () -> GameCore.getUnitValue((byte) 1, 1) != state);
        Mono2.step(Phone.FIRE, "the table", () -> GameCore.displayMode == 0);
        Mono2.step(Phone.UP, "out of the table", () -> GameCore.isSelecting);
        Mono2.confirmProperties();
    }

    @Test
    public void mortgagesAndLiftsIt() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // board laid out by reflection: the human owns square 1 (price 60)
        GameCore.assignCell((byte) 1, (byte) 0);
        toggleMortgage();
        assertEquals(2, GameCore.getUnitValue((byte) 1, 1));
        assertEquals(1500 + 30, Mono2.field(0, 17));
        toggleMortgage();
        assertEquals(1, GameCore.getUnitValue((byte) 1, 1));
        assertEquals(1500 + 30 - 33, Mono2.field(0, 17));
    }
}
