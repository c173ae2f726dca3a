package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

import phone.Phone;

/**
 * Continue (main menu, full version only) loads the autosave ("s", "st") and play goes on. The
 * licence check stays in force: this test starts behind it by setting, in the test alone, the
 * field that a passed check sets (GameMIDletMono2.licensed); the run is not a demo.
 */
public class ContinueTest {

    @Test
    public void continuesTheSavedGame() throws Exception {
        Phone.start(Mono2.MIDLET);
        GameMIDletMono2.licensed = true;
        Mono2.waitState(0, 10000);
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(6, 30000);
        // the same dice every run: the human lands on a square with nothing to decide; no saved
        // game yet, so the menu starts with "new game"
        Mono2.seed = 2;
        Mono2.newGame();
        Mono2.fireUntil("the turn to pass (autosave)", 20000, () -> GameCore.actor == 1);
        int position = Mono2.field(0, 3);
        Mono2.quit();
        // wiped here, so only the load can bring them back
        GameCore.actor = 0;
        GameCore.setUnitField((byte) 0, 3, 0);
        // the menu now starts with "continue": the saved game, reviewed, then played on
        Mono2.choose(0, 20);
        assertEquals(1, GameCore.actor);
        assertEquals(position, Mono2.field(0, 3));
        Mono2.press(Phone.FIRE);
        Mono2.waitState(5, 10000);
        Mono2.fireUntil("the CPU to move", 20000, () -> Mono2.field(1, 3) != 0);
    }
}
