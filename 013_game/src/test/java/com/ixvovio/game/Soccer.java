package com.ixvovio.game;

import phone.Phone;

/** Starts the game to its title menu and reads what the menu screen shows. */
final class Soccer {

    static GameMIDlet game;

    static GameMIDlet start() throws Exception {
        game = (GameMIDlet) Phone.start("com.ixvovio.game.GameMIDlet");
        waitState(1);
        return game;
    }

    static int state() throws Exception {
        return (Integer) Phone.get(game, "state");
    }

    static void waitState(int state) throws Exception {
        Phone.waitUntil("screen state " + state, 15000, () -> state() == state);
    }

    /** The lines of the list or text on the menu screen. */
    static String shown() throws Exception {
        Object items = Phone.get(Phone.current(), "items");
        return items == null ? "" : String.join("|", (String[]) items);
    }

    static void pick(int n) throws Exception {
        Phone.press(Phone.DOWN, n);
        Phone.command("Ok");
    }

    static GameLoop match() throws Exception {
        return (GameLoop) Phone.get(game, "game");
    }

    /** From the title: Play Game, Ok on the controls screen, then the match. */
    static GameLoop kickOff() throws Exception {
        pick(0);
        waitState(22);
        Phone.command("Ok");
        waitState(24);
        return match();
    }

    /**
     * Plays as a person would until the condition holds: on offense it turns away from the
     * defender in front and passes to a forward who shows his number; it shoots with two
     * presses of Ok, the first while the aim marker is green, the second with the power bar half
     * full; as goalie it dives left.
     */
    static void playUntil(String what, long ms, Phone.Condition until) throws Exception {
        GameLoop g = match();
        GameScreen view = (GameScreen) Phone.get(g, "gameCanvas");
        long end = System.currentTimeMillis() + ms;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing for " + what);
            }
            if ((g.state == 2 || g.state == 3) && g.versusMode && g.awaitingInput) {
                Sprite cursor = view.cursorSprite;
                if (view.carSprite.isVisible()
                        && Math.abs((view.centerX - cursor.x) * 170 / 180 - view.carSprite.x) < 85) {
                    Phone.press(cursor.x < 0 ? Phone.LEFT : Phone.RIGHT);
                }
                for (int lane = 0; lane < 3; lane++) {
                    if ((view.digitSprites[lane].flags & 512) != 0) {
                        Phone.press('1' + lane);
                        break;
                    }
                }
            } else if (g.state == 4 && g.versusMode && g.mode == 2) {
                // green while rising through zone 1 or 5, and the next frame's zone is green too
                Phone.waitFor(5000, () -> g.swingStage == 0 && (g.swingAngle >> 2) % 4 == 1);
                Phone.press(Phone.FIRE);
                Phone.waitFor(5000, () -> g.swingPhase >= 14);
                Phone.press(Phone.FIRE);
            } else if (g.state == 11 && !g.versusMode && g.inRound) {
                Phone.press(Phone.LEFT);
            }
            Phone.sleep(100);
        }
    }
}
