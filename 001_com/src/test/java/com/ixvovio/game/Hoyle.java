package com.ixvovio.game;

import phone.Phone;

/** The card games' way through the phone: start to the main menu, pick menu and dialog items. */
final class Hoyle {

    private Hoyle() {
    }

    /** Starts the MIDlet (with extra JAD lines) and waits past loading and the splash. */
    static void toMainMenu(String... jad) throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletHOYLE", jad);
        Phone.waitUntil("the main menu", 20000,
                () -> GameMIDletHOYLE.currentScene == 3 && GameMIDletHOYLE.screenId == 0);
    }

    /** From the main menu: Play, then the game select moved on to game style, then a new deal. */
    static void play(int style) {
        mainMenu(GameMIDletHOYLE.cursorX);
        waitScene(4);
        while (GameMIDletHOYLE.cardStyle != style) {
            key(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        waitScene(5);
        settle();
    }

    /** Waits until the cards have stopped moving. */
    static void settle() {
        Phone.waitUntil("the cards to settle", 5000,
                () -> GameMIDletHOYLE.animMask == 0 && GameMIDletHOYLE.actionPhase == 0 && !GameMIDletHOYLE.hasSelection());
    }

    /** Moves the game's cursor to pile by the arrow keys. */
    static void select(unnamed.CardPile pile) {
        steer(pile, false);
    }

    /** Lifts the selected cards of from by fire, carries them to to by the arrow keys and drops them. */
    static void move(unnamed.CardPile from, unnamed.CardPile to) {
        select(from);
        key(Phone.FIRE);
        Phone.waitUntil("the cards to be lifted", 2000, () -> GameMIDletHOYLE.hasSelection());
        steer(to, true);
        key(Phone.FIRE);
        settle();
    }

    /**
     * Selects from and fires twice: the double fire moves the cards to a pile they may go on. A busy
     * machine can stretch the two presses past the double-press time, so a pair that moved nothing
     * is tried again (twice at most).
     */
    static void autoMove(unnamed.CardPile from) {
        int count = from.cardCount;
        int top = from.peekTop();
        for (int tries = 0; tries < 3 && from.cardCount == count && from.peekTop() == top; tries++) {
            select(from);
            key(Phone.FIRE);
            key(Phone.FIRE);
            settle();
        }
    }

    /** Presses arrows towards the pile (every fifth press another way round) until the cursor is on it. */
    private static void steer(unnamed.CardPile pile, boolean carrying) {
        int[] keys = {Phone.DOWN, Phone.UP, Phone.RIGHT, Phone.LEFT};
        for (int tries = 0; (carrying ? GameMIDletHOYLE.cursorPile : GameMIDletHOYLE.selectedPile) != pile; tries++) {
            unnamed.CardPile at = carrying ? GameMIDletHOYLE.cursorPile : GameMIDletHOYLE.selectedPile;
            if (tries > 40) {
                throw new AssertionError("cannot reach the pile");
            }
            int dy = at == null ? 0 : pile.posY - at.posY;
            int dx = at == null ? 1 : pile.posX - at.posX;
            key(tries % 5 == 4 ? keys[tries / 5 % 4]
                    : Math.abs(dy) > Math.abs(dx) ? (dy > 0 ? Phone.DOWN : Phone.UP) : (dx > 0 ? Phone.RIGHT : Phone.LEFT));
        }
    }

    /** Lays the given cards on a pile (bottom first), the first faceDown of them face down; the cursor takes the top. */
    static void lay(unnamed.CardPile pile, int faceDown, int... cards) {
        System.arraycopy(cards, 0, pile.cards, 0, cards.length);
        pile.cardCount = cards.length;
        pile.visibleCount = cards.length;
        pile.faceUpCount = faceDown;
        if (pile == GameMIDletHOYLE.selectedPile) {
            pile.setAnchor(cards.length - 1);
        }
        pile.relayout();
        int frame = GameMIDletHOYLE.frameTick;
        Phone.waitUntil("the piles to be laid out", 2000, () -> GameMIDletHOYLE.frameTick > frame + 2);
    }

    /** Moves the main-menu carousel to the entry at index item (down steps) and selects it. */
    static void mainMenu(int item) {
        while (GameMIDletHOYLE.menuFocus != item) {
            int at = GameMIDletHOYLE.menuFocus;
            Phone.press(Phone.DOWN);
            Phone.waitUntil("the menu to move", 2000, () -> GameMIDletHOYLE.menuFocus != at);
        }
        Phone.press(Phone.FIRE);
    }

    /** Moves the dialog cursor to item and presses fire. */
    static void choose(int item) {
        while (GameMIDletHOYLE.dragX != item) {
            int at = GameMIDletHOYLE.dragX;
            Phone.press(Phone.DOWN);
            Phone.waitUntil("the cursor to move", 2000, () -> GameMIDletHOYLE.dragX != at);
        }
        Phone.press(Phone.FIRE);
    }

    /** Presses a key that quits the MIDlet and waits until it has gone (the release may find no display). */
    static void pressToQuit(int key) {
        try {
            Phone.press(key);
        } catch (NullPointerException released) {
            // the MIDlet quit between the press and the release
        }
        Phone.waitUntil("the MIDlet to quit", 5000,
                () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDletHOYLE));
    }

    static void waitDialog(int id) {
        Phone.waitUntil("dialog " + id, 5000, () -> GameMIDletHOYLE.screenId == id);
    }

    static void waitScene(int scene) {
        Phone.waitUntil("scene " + scene, 5000,
                () -> GameMIDletHOYLE.currentScene == scene && GameMIDletHOYLE.lastFrame == -1);
    }

    /** Presses a key and waits until the game has handled it (its key bits are cleared). */
    static void key(int key) {
        Phone.press(key);
        Phone.waitUntil("the key to be handled", 4000, () -> (GameMIDletHOYLE.keysPressed & ~0x20000) == 0);
    }
}
