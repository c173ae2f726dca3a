/*
 * After one move pair, SOFT_RIGHT opens the in-game menu (screen 31), and items 5, 3, 16 and 2 are
 * each visited and left with SOFT_RIGHT. Then item 0 undoes, item 4 resumes and item 6 quits to
 * the main menu.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The in-game menu: move list, options, themes, help, undo, resume, quit game. */
public class InGameMenuTest {
    static void menu() {
        Chess.press(Phone.SOFT_RIGHT, () -> GameMIDletChess.A == 31);
        Chess.waitScreen(31);
    }

    static void visit(int item, int screen) throws Exception {
        Chess.choose(item);
        Chess.waitScreen(screen);
        Chess.press(Phone.SOFT_RIGHT, () -> GameMIDletChess.A == 31);
        Chess.waitScreen(31);
    }

    @Test
    public void everyInGameMenuItem() throws Exception {
        Chess.toMainMenu();
        Chess.toSetup(0, 10);
        Chess.startGame();
        Chess.move(Chess.square("d2"), Chess.square("d4"));
        Phone.waitUntil("the CPU's answer", 20000, () -> GameMIDletChess.K == 2);
        menu();
        visit(5, 33);
        visit(3, 15);
        // choose looks ids up in s_2, so item 16 can sit on any row.
        visit(16, 16);
        visit(2, 18);
        Chess.choose(0);
        Phone.waitUntil("undo and back to the board", 5000, () -> GameMIDletChess.K == 0 && GameMIDletChess.j_3);
        menu();
        Chess.choose(4);
        Phone.waitUntil("resumed", 5000, () -> GameMIDletChess.j_3);
        Chess.move(Chess.square("d2"), Chess.square("d4"));
        menu();
        Chess.choose(6);
        Chess.waitScreen(6);
        // The first byte of kasparov.dat's third record reads 0 after quitting.
        assertEquals("save cleared", 0, Phone.records("kasparov.dat")[2][0]);
    }
}
