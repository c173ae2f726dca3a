package unnamed;

import phone.Phone;

/**
 * The board game through the phone. Runs start in demo mode (ms-demoMode=1): that is how the
 * licence gate after the splashes lets a run through without a licence (see LicenceTest).
 */
final class Mono2 {

    static final String MIDLET = "com.ixvovio.game.GameMIDletMono2";

    static long seed = 7;

    private Mono2() {
    }

    /** Starts in demo mode (plus extra JAD lines) and waits for the sound question. */
    static void start(String... jad) throws Exception {
        String[] lines = new String[jad.length + 1];
        lines[0] = "ms-demoMode: 1";
        System.arraycopy(jad, 0, lines, 1, jad.length);
        Phone.start(MIDLET, lines);
        waitState(0, 10000);
    }

    /** Answers the sound question (left soft key: sound on) and waits through intro and splashes. */
    static void toMenu(String... jad) throws Exception {
        start(jad);
        press(Phone.SOFT_LEFT);
        waitState(6, 30000);
    }

    /**
     * Presses a key once the game takes keys again (each screen change ignores them 200 ms), then
     * waits for a frame to take it: presses that reach a slow frame together merge into one.
     */
    static void press(int key) {
        Phone.waitUntil("keys taken", 3000, () -> GameCore.deadline < com.ixvovio.game.GameMIDletMono2.currentTime);
        Phone.press(key);
        Phone.waitFor(5000, () -> GameCore.gapY == 0);
    }

    /**
     * From the menu: Start Demo, two players (a human, then a CPU as set by default), the rules
     * as they are, start; waits for play (state 5).
     */
    static void newGame() throws Exception {
        // the same dice every run
        java.lang.reflect.Field random = GameCore.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new java.util.Random(seed));
        choose(0, 17);
        twoPlayers();
    }

    /** From setup page 17: two players (human, CPU), the rules as they are, start. */
    static void twoPlayers() {
        press(Phone.LEFT);
        press(Phone.LEFT);
        Phone.waitUntil("two players", 10000, () -> GameCore.slotCount == 2);
        press(Phone.FIRE);
        waitState(18, 10000);
        press(Phone.FIRE);
        press(Phone.FIRE);
        waitState(19, 10000);
        press(Phone.FIRE);
        waitState(5, 10000);
    }

    /** Presses a key and waits for the state it leads to (presses in one frame would merge). */
    static void step(int key, String what, Phone.Condition c) {
        press(key);
        Phone.waitUntil(what, 10000, c);
    }

    /** The cursor of a menu (field 27 of its layout). */
    static int cursor(Object[] menu) {
        return ((byte[]) menu[0])[27];
    }

    /** Property screen, out of the table: fire, down to "confirm", fire; back in the action menu. */
    static void confirmProperties() {
        step(Phone.FIRE, "the confirm menu", () -> GameCore.displayMode == 4);
        step(Phone.DOWN, "confirm", () -> cursor(GameCore.bottomMenuItems) == 1);
        step(Phone.FIRE, "the action menu", () -> GameCore.screenState == 1);
    }

    /** Puts the player's token on the square (board state laid out by reflection). */
    static void place(int player, int square) {
        GameCore.setUnitField((byte) player, 3, square);
        GameCore.setUnitField((byte) player, 4, square);
    }

    /** In play: pause menu, quit, "yes"; back at the main menu. */
    static void quit() {
        press(Phone.SOFT_LEFT);
        waitState(11, 5000);
        choose(3, 8);
        // the question starts on "no"; up to "yes"
        press(Phone.UP);
        press(Phone.FIRE);
        waitState(6, 5000);
    }

    /** In the action menu: moves its cursor with the key and waits for it to move. */
    static void menu(int key) {
        int from = cursor(GameCore.optionValues2);
        step(key, "the action menu's cursor", () -> cursor(GameCore.optionValues2) != from);
    }

    /** From the action menu at the start of the human's turn: the human's property screen (4). */
    static void properties() {
        Phone.waitUntil("the action menu", 10000, () -> GameCore.screenState == 1 && GameCore.mode == 0);
        // up to the menu's last entry: the players list; fire on the human
        menu(Phone.UP);
        press(Phone.FIRE);
        Phone.waitUntil("the players list", 10000, () -> GameCore.screenState == 2);
        press(Phone.FIRE);
        Phone.waitUntil("the property screen", 10000, () -> GameCore.screenState == 4);
        fireUntil("no hint", 5000, Mono2::noMessage);
    }

    /** Presses fire (the human player's choices) until the condition holds. */
    static void fireUntil(String what, long ms, Phone.Condition c) {
        Phone.waitUntil(what, ms, () -> {
            if (c.holds()) {
                return true;
            }
            press(Phone.FIRE);
            nextFrame();
            Phone.sleep(300);
            return false;
        });
    }

    /**
     * The menu under the messages is up: no message is open. A frame's paint puts mode 7 aside
     * while it draws (drawScreen), so mode alone can read 0 while a message is open.
     */
    static boolean noMessage() {
        return GameCore.mode == 0 && GameCore.scrollOffset < 0;
    }

    static int field(int player, int field) {
        return GameCore.getUnitField((byte) player, field);
    }

    /** Moves down to the menu entry at the given place, takes it, and waits for the state. */
    static void choose(int place, int state) {
        for (int i = 0; i < place; i++) {
            press(Phone.DOWN);
        }
        // a press can be lost when the machine is slow: fire again until the screen changes
        int from = GameFlow.state;
        for (int i = 0; i < 3 && GameFlow.state == from; i++) {
            press(Phone.FIRE);
            Phone.waitFor(1000, () -> GameFlow.state != from);
        }
        waitState(state, 10000);
    }

    /** Right soft key: back to the given state. */
    static void back(int state) {
        press(Phone.SOFT_RIGHT);
        waitState(state, 10000);
    }

    /** After the MIDlet ends, the emulator shows its own launcher. */
    static boolean ended() {
        return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof com.ixvovio.game.GameMIDletMono2);
    }

    static void waitState(int state, long ms) {
        Phone.waitUntil("flow state " + state + " (now " + GameFlow.state + ")", ms, () -> GameFlow.state == state);
        // setState sets the state before its startTimer, which wipes a press taken in between
        nextFrame();
    }

    /** Waits for the next frame to start: the one running now (and what it does to keys) is over. */
    static void nextFrame() {
        long frame = com.ixvovio.game.GameMIDletMono2.currentTime;
        Phone.waitFor(3000, () -> com.ixvovio.game.GameMIDletMono2.currentTime != frame);
    }
}
