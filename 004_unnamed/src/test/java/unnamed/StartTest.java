/*
 * Starts in demo mode and follows the flow states from the sound question to the main menu,
 * checking that loading finished and sound is on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

public class StartTest {

    /** Sound question, loading, intro, the three splashes, main menu (demo mode, see Mono2). */
    @Test
    public void startsThroughIntroAndSplashesToTheMainMenu() throws Exception {
        Mono2.start();
        Phone.waitUntil("the game canvas", 5000, () -> Phone.current() == GameCore.instance);
        Mono2.press(Phone.SOFT_LEFT);
        Mono2.waitState(4, 10000);
        assertEquals("loading done", BackgroundLoader.frameDelay, BackgroundLoader.progress);
        Mono2.waitState(13, 10000);
        Mono2.waitState(15, 10000);
        Mono2.waitState(6, 10000);
        // The left soft key answered the sound question with sound on, so option 0 reads 1.
        assertEquals(1, GameCore.optionValues3[0]);
    }
}
