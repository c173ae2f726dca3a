/*
 * Saves a game holding a found helmet and checks the stored record's size and first two ints. It
 * then shows that a new game lacks the helmet and that Load Game restores it.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import phone.Phone;

public class SaveLoadTest {

    /**
     * Exit, then its Exit to Main Menu entry; waits until Load Game heads the list again.
     */
    private static void exitToMainMenu() {
        Rpg.choose("Exit");
        Rpg.choose("Exit to Main Menu");
        Phone.waitUntil("the main menu", 3000, () -> Rpg.menu() != null && Rpg.menu().items[0].equals("Load Game"));
    }

    @Test
    public void aSavedGameLoadsBackFromTheMainMenu() throws Exception {
        Rpg.startToMainMenu();
        Rpg.choose("New Game");
        // Set before the guide screens close, so the Search Box below finds the Ballistic Helmet,
        // item 10.
        GameState.nextEncounter = 10;
        // Two presses pass the Quick Guide and the welcome message.
        Phone.press(Phone.SOFT_RIGHT, 2);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null);
        Rpg.choose("Search Box");
        Rpg.waitForText("Ballistic Helmet");
        Phone.press(Phone.SOFT_RIGHT);

        Rpg.choose("Save Game");
        Rpg.waitForText("erase any previously saved");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null);
        byte[] saved = Phone.records("SRT_AU_GameState")[0];
        // Fifty ints of four bytes each, read back big-endian by DataInputStream.
        assertEquals(50 * 4, saved.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        assertEquals("marker", 1, in.readInt());
        assertEquals("played, so loadable", 0, in.readInt());

        exitToMainMenu();
        assertTrue(Rpg.menu().itemEnabled[0]);
        Rpg.choose("New Game");                  // a new game drops the helmet
        Phone.press(Phone.SOFT_RIGHT, 2);
        Phone.waitUntil("the area menu", 3000, () -> Rpg.menu() != null);
        assertEquals(0, GameState.getItemCount(10));
        exitToMainMenu();
        Rpg.choose("Load Game");
        Phone.waitUntil("the loaded area menu", 3000, () -> Rpg.menu() != null && GameState.getItemCount(10) == 1);
    }
}
