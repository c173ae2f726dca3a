package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The JAD can take the auto-complete and sound entries out of the options. */
public class OptionsJadTest {

    @Test
    public void noAutoCompleteNorSoundEntryWhenTheJadSaysSo() throws Exception {
        Hoyle.toMainMenu("AUTO_COMPLETE: false", "DISABLE_GAME_SOUND: true");
        Hoyle.mainMenu(GameMIDletHOYLE.coinCount);
        Hoyle.waitDialog(6);
        assertEquals("only highlight and reset", 2, GameMIDletHOYLE.itemCount);
        assertEquals("Highlight moves", GameMIDletHOYLE.helpLines[0]);
        assertEquals("Reset statistics", GameMIDletHOYLE.helpLines[1]);
    }
}
