package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** After the human's turn the CPU player takes its own (its choices run as loader task 4). */
public class CpuTest {

    @Test
    public void theCpuPlayerRollsAndMovesOnItsOwn() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        // with these dice the human lands on a square with nothing to decide
        Mono2.seed = 2;
        Mono2.newGame();
        Mono2.fireUntil("the CPU's turn", 20000, () -> GameCore.actor == 1);
        // fire only acknowledges the messages; the CPU's moves are its own
        Mono2.fireUntil("the CPU to move", 20000, () -> Mono2.field(1, 3) != 0);
        assertEquals(4, BackgroundLoader.taskType);
    }
}
