package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixvovio.game.GameMIDletMono2;

import phone.Phone;

/**
 * With ENABLE_DEBUG=true an exception in a game frame shows the "Exception" screen (state 2) with
 * where it came from. Nothing in play throws on its own, so the test breaks the board state by
 * reflection (the players' rows taken away) to make a frame fail.
 */
public class DebugTest {

    @Test
    public void showsTheExceptionOfAFrame() throws Exception {
        Mono2.toMenu("ENABLE_DEBUG: true", "ms-demoDuration: 600");
        Mono2.newGame();
        byte[][] rows = GameCore.boardRows;
        GameCore.boardRows = null;
        Phone.waitUntil("the exception screen", 10000, () -> GameFlow.state == 2);
        GameCore.boardRows = rows;
        assertTrue(GameMIDletMono2.debugMessage, GameMIDletMono2.debugMessage.startsWith("midlet.run()\njava.lang.NullPointerException"));
    }
}
