package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Rules the jobs rest on: a save is known by its marker; a text word wider than the box still wraps;
 * a paragraph ending in a space shows no stray word. */
public class RulesTest {

    @Test
    public void aRecordWithoutTheSaveMarkerIsNoSave() throws Exception {
        Shark.startToMainMenu();
        GameEngine game = Shark.midlet.game;
        game.roster = new ScoreBoard();
        assertFalse("the blank record the store starts with",
                game.deserialize(new DataInputStream(new ByteArrayInputStream(new byte[2048])), false));
        game.laps = 3;
        byte[] saved = game.serialize();
        game.laps = 1;
        assertFalse("a cut save", game.deserialize(new DataInputStream(new ByteArrayInputStream(saved, 0, 20)), true));
        assertEquals("fields read before the cut stay", 3, game.laps);

        String word = "\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c\u9ca8\u9c7c";
        TextScreen screen = new TextScreen(Shark.midlet, null, word + " a", new String[] {null, null}, new int[] {-1, -1});
        assertEquals("the wide word on its own line, then the rest", 2, screen.lines.size());

        // a high-score name typed with a trailing space
        TextScreen names = new TextScreen(Shark.midlet, null, "Bob \n100", new String[] {null, null}, new int[] {-1, -1});
        assertFalse((String) names.lines.elementAt(0), ((String) names.lines.elementAt(0)).indexOf("null") >= 0);
    }
}
