package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/**
 * Houses and hotels on a full colour set, from the action menu's property screen (screen 4), with
 * the limited-houses rule (32 houses, 12 hotels) of a default game.
 */
public class HouseTest {

    @Test
    public void buildsHousesAndAHotelWithinTheLimit() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // board laid out by reflection: the human owns the brown set (1, 3); one hotel is left
        GameCore.assignCell((byte) 1, (byte) 0);
        GameCore.assignCell((byte) 3, (byte) 0);
        GameCore.lastCol = 1;
        Mono2.properties();
        // down: the brown row; fire: its menu; fire: houses; up raises the set a house at a time
        Mono2.step(Phone.DOWN, "the brown row", () -> !GameCore.isSelecting);
        Mono2.step(Phone.FIRE, "the row's menu", () -> GameCore.displayMode == 1);
        Mono2.step(Phone.FIRE, "houses", () -> GameCore.displayMode == 2);
        Mono2.step(Phone.UP, "a house", () -> GameCore.lastRow == 31);
        assertEquals(1500 - 50, Mono2.field(0, 17));
        for (int n = 2; n <= 5; n++) {
            int level = n;
            Mono2.step(Phone.UP, "houses on 3: " + n, () -> GameCore.getUnitValue((byte) 3, 5) == level);
        }
        // four houses on 1, a hotel on 3 (its four houses back in the bank)
        assertEquals(4, GameCore.getUnitValue((byte) 1, 5));
        assertEquals(28, GameCore.lastRow);
        assertEquals(0, GameCore.lastCol);
        // a second hotel is one more than the bank has: the changes cannot be confirmed
        Mono2.step(Phone.UP, "a second hotel", () -> GameCore.lastCol == -1);
        Mono2.step(Phone.FIRE, "the table", () -> GameCore.displayMode == 0);
        Mono2.step(Phone.UP, "out of the table", () -> GameCore.isSelecting);
        Mono2.step(Phone.FIRE, "the refusal", () -> GameCore.mode == 7);
        assertEquals(0, GameCore.displayMode);
        Mono2.fireUntil("the refusal closed", 5000, Mono2::noMessage);
        // back to four houses on 3, then confirm and leave
        Mono2.step(Phone.DOWN, "the brown row", () -> !GameCore.isSelecting);
        Mono2.step(Phone.FIRE, "the row's menu", () -> GameCore.displayMode == 1);
        Mono2.step(Phone.FIRE, "houses", () -> GameCore.displayMode == 2);
        Mono2.step(Phone.DOWN, "four houses on 3", () -> GameCore.lastCol == 0);
        Mono2.step(Phone.FIRE, "the table", () -> GameCore.displayMode == 0);
        Mono2.step(Phone.UP, "out of the table", () -> GameCore.isSelecting);
        Mono2.confirmProperties();
        assertEquals(5, GameCore.getUnitValue((byte) 1, 5));
        assertEquals(4, GameCore.getUnitValue((byte) 3, 5));
        assertEquals(0, GameCore.lastCol);
    }
}
