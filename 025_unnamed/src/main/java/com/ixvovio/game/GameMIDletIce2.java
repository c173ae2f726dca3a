/*
 * Runs the sliding platformer around a GameScreen canvas. startApp builds the screen once, loads
 * the strings, shows the loading percentage and starts the loop thread and the loader. The loop
 * runs every 40 ms: it picks up a reported load status and finishes set-up through booted, then
 * either advances the game or routes keys to the menus, depending on state and currentScreen. The
 * game calls back through the public methods to switch to play, show messages, save scores and
 * play sounds. A single Player is kept, and each new sound closes the one before.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * The sliding platformer's shell around GameScreen: start and loading, the loop, the menus built
 * with GameScreen's showMenu and showText, sound, messages, and the best scores in a record store.
 * state: 0 loading, 1 menus, 2 playing. Menu screens: 3 main, 4 options, 5 help, 6 about,
 * 7 best scores, 8 exit, 9 pause, 10 a message during play; the main menu is currentScreen 0.
 */
public class GameMIDletIce2 extends MIDlet implements Runnable {
    public static boolean cheatMode = false;

    public boolean paused;
    public boolean interrupted;
    public long lastFrameTime = -1L;
    /**
     * -1 means no tick yet, so the first tick's dt is 0.
     */
    public long lastTickTime = -1L;
    /**
     * state and currentScreen together decide what run() does each tick.
     */
    public int state;
    public int currentSound = -1;
    public int currentScreen;
    public int[] bestScores;

    private static final String SCORE_STORE = "ice2scores";
    /**
     * Bit masks tested against GameScreen.heldKeys; in play SELECT also opens the pause menu.
     */
    private static final long SELECT = 2097152L, BACK = 4194304L, LEFT = 2L, RIGHT = 4L;
    /**
     * By playSound's split this is type 2 (id >> 16), index 1 (id & 0xffff).
     */
    private static final int TITLE_MUSIC = 0x20001;
    /** Main menu: New game, Best scores, Options, Help, About, Exit (texts 1-6), and the screen each opens. */
    private static final int[] MAIN_SCREENS = {0, 7, 4, 5, 6, 8};
    /** Titles of screens 4 to 9. */
    private static final int[] TITLES = {3, 4, 5, 2, 6, 35};

    private GameScreen screen;
    private boolean running;
    private boolean soundOn = true;
    private int progress;
    /**
     * Starts at 1 so showLoading can divide before any setProgress call.
     */
    private int progressTotal = 1;
    /**
     * -1 means no status reported; any other value makes the next tick run booted.
     */
    private int status = -1;
    private Player player;

    protected void startApp() {
        // Later startApp calls, after a pause, only clear paused, so set-up runs once.
        if (screen != null) {
            paused = false;
            return;
        }
        screen = new GameScreen();
        GameScreen.init(this);
        GameScreen.initSuperRes();
        try {
            InputStream in = getClass().getResourceAsStream("/lang.dat");
            GameScreen.loadStrings(new DataInputStream(in));
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameScreen.initCommands();
        // These are the commands resume restores with setCommands.
        GameScreen.dragY = 4;
        GameScreen.dragStartY = -1;
        Display.getDisplay(this).setCurrent(screen);
        // No border while loading: its tiles are not loaded yet.
        screen.setLayout(0, 0, screen.screenWidth, screen.screenHeight, 4, 0, 0, 0, 0, null);
        screen.setState(0);
        showLoading();
        running = true;
        new Thread(this).start();
        GameScreen.startLoader();
    }

    protected void pauseApp() {
        paused = true;
        interrupted = true;
        stopSound();
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        stopSound();
    }

    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            // dt is capped at 200 ms so a stall, such as a pause, does not become one huge step.
            int dt = lastTickTime < 0 ? 0 : (int) Math.min(now - lastTickTime, 200L);
            lastTickTime = now;
            if (status >= 0) {
                // booted runs on this loop thread, not on the thread that called setStatus.
                booted();
            }
            GameScreen.commitKeys();
            if (!paused) {
                if (state == 2 && currentScreen == 0) {
                    // SELECT pauses only while gameState is 0; otherwise the game advances this
                    // tick.
                    if ((GameScreen.heldKeys & SELECT) != 0L && GameScreen.gameState == 0) {
                        GameScreen.setWon();
                        showScreen(9);
                    } else {
                        GameScreen.update(dt);
                    }
                } else if (state == 1 || currentScreen != 0) {
                    menuKeys(GameScreen.heldKeys);
                }
            }
            lastFrameTime = now;
            screen.repaint();
            try {
                // About 25 ticks a second, plus the time the work takes.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    /** The loader is done: the remaining engine set-up, then the main menu or the error. */
    private void booted() {
        int code = status;
        // Cleared first so one report runs booted only once.
        status = -1;
        if (code != 0) {
            // Error text by code: 1 gives 27, 2 gives 28, 3 gives 29, and 4 or more give 30.
            screen.showText(null, null, GameScreen.getText(28 + Math.min(code, 4) - 2), 0);
            return;
        }
        GameScreen.initSlopeTables();
        GameScreen.initColumnBounds(screen.viewWidth);
        GameScreen.initBugManagement();
        GameScreen.initView(false);
        screen.setPanel(8, 4, true, 0, 0, 0);
        // One best score per group of levels (the results screen's level number).
        bestScores = new int[GameScreen.countCells(GameScreen.cellTable.length, 0)];
        // With no record yet, the scores stay 0; a short record keeps the values read before the
        // failure.
        try {
            DataInputStream in = GameScreen.openRecordStream(SCORE_STORE, 1);
            for (int i = 0; i < bestScores.length; i++) {
                bestScores[i] = in.readInt();
            }
        } catch (Exception none) {
            // no scores kept yet
        }
        state = 1;
        // loops -1 also makes this the current music.
        playSound(TITLE_MUSIC, -1);
        showScreen(3);
    }

    private void showLoading() {
        // For example, 3 of 12 done shows 25%.
        screen.showText(GameScreen.getText(7), null, progress * 100 / progressTotal + "%", 0);
    }

    public void setProgress(int done, int total) {
        progress = done;
        progressTotal = Math.max(1, total);
        showLoading();
    }

    public void setStatus(int code, String text) {
        // The text argument is ignored.
        status = code;
    }

    public void showScreen(int id) {
        // The main menu (id 3) is stored as currentScreen 0, so 0 means main menu in state 1 and
        // no overlay in play.
        currentScreen = id == 3 ? 0 : id;
        screen.setState(0);
        // The main menu gets no right soft key (-1); every other screen gets 6.
        GameScreen.setCommands(2, id == 3 ? -1 : 6);
        // Titles are indexed from screen 4, so showScreen(7) uses TITLES[3], text 2.
        String t = id == 3 ? null : GameScreen.getText(TITLES[id - 4]);
        switch (id) {
        case 3:
            String[] items = new String[MAIN_SCREENS.length];
            for (int i = 0; i < items.length; i++) {
                // Texts 1 to 6 in the order of MAIN_SCREENS.
                items[i] = GameScreen.getText(1 + i);
            }
            screen.showMenu(t, null, items, null, false, 0);
            break;
        case 4:
            screen.showMenu(t, null, new String[] {GameScreen.getText(19)},
                    new String[] {GameScreen.getText(soundOn ? 33 : 34)}, false, 0);
            break;
        case 5:
            screen.showText(t, null, GameScreen.getText(26) + "\n" + GameScreen.getText(8) + "\n" + GameScreen.getText(27), 0);
            break;
        case 6:
            screen.showText(t, null, GameScreen.getText(0), 0);
            break;
        case 7:
            // Needs bestScores, which booted sets before the first menu.
            String[] levels = new String[bestScores.length];
            String[] scores = new String[bestScores.length];
            for (int i = 0; i < levels.length; i++) {
                GameScreen.labelArgs[0] = String.valueOf(i + 1);
                levels[i] = GameScreen.formatText(75, GameScreen.labelArgs);
                scores[i] = String.valueOf(bestScores[i]);
            }
            screen.showMenu(t, null, levels, scores, false, 0);
            break;
        case 8:
        case 9:
            screen.showMenu(t, null, new String[] {GameScreen.getText(id == 8 ? 14 : 16), GameScreen.getText(id == 8 ? 15 : 65)},
                    null, false, 0);
            break;
        }
    }

    /** The menus: up and down move, fire or the left soft key chooses, the right soft key goes back. */
    private void menuKeys(long keys) {
        if (keys == 0L) {
            return;
        }
        // Any key closes a message during play.
        if (currentScreen == 10) {
            closeMessage();
        } else if ((keys & BACK) != 0L) {
            back();
        } else if ((keys & SELECT) != 0L) {
            handleKeys(SELECT);
        } else {
            screen.handleMenuInput(keys);
        }
    }

    private void back() {
        // Back from pause returns to play instead of the main menu.
        if (currentScreen == 9) {
            resume();
        } else if (currentScreen != 0) {
            showScreen(3);
        }
    }

    public void handleKeys(long keys) {
        int line = screen.getSelectedLineIndex();
        if (currentScreen == 0) {
            if (line == 0) {
                newGame();
            } else {
                showScreen(MAIN_SCREENS[line]);
            }
        } else if (currentScreen == 4 && (keys == SELECT || keys == LEFT || keys == RIGHT)) {
            soundOn = !soundOn;
            if (soundOn) {
                playSound(TITLE_MUSIC, -1);
            } else {
                stopSound();
            }
            showScreen(4);
        } else if (currentScreen == 8 && keys == SELECT) {
            if (line == 0) {
                // destroyApp ends the loop and stops sound before the MIDlet goes away.
                destroyApp(true);
                notifyDestroyed();
            } else {
                showScreen(3);
            }
        } else if (currentScreen == 9 && keys == SELECT) {
            if (line == 0) {
                resume();
            } else {
                // Quitting from pause: endGame sets state 1 and currentScreen 0 before the main
                // menu is shown.
                GameScreen.clearWon();
                endGame();
                showScreen(3);
            }
        } else if (keys == SELECT) {
            back();
        }
    }

    private void newGame() {
        // Stops the title music before the first stage.
        stopSound();
        currentScreen = 0;
        GameScreen.resetSession();
        GameScreen.beginStage(0);
        screen.activate();
    }

    private void resume() {
        currentScreen = 0;
        // Puts back the play commands that menus replace with setCommands(2, …).
        GameScreen.setCommands(GameScreen.dragY, GameScreen.dragStartY);
        GameScreen.clearWon();
        screen.setState(1);
    }

    public void notifyEvent(int event) {
        // The event value is ignored; any event switches to play.
        state = 2;
    }

    /** A message during play: the game waits until a key is pressed. */
    public void showMessage(String text) {
        // currentScreen 10 makes the loop send keys to menuKeys, which closes the message through
        // resume.
        GameScreen.setWon();
        currentScreen = 10;
        screen.setState(0);
        screen.showText(null, null, text, 0);
    }

    private void closeMessage() {
        resume();
    }

    public void onKeyInput() {
        // Clears the flag pauseApp sets.
        interrupted = false;
    }

    public void refresh() {
        screen.repaint();
    }

    public void prepareLevel() {
        state = 2;
    }

    public void saveScores() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Writes the ints in the order booted reads them back.
            for (int i = 0; i < bestScores.length; i++) {
                out.writeInt(bestScores[i]);
            }
            GameScreen.saveRecord(SCORE_STORE, 1, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** A failed level: play goes back to the first level of its group. */
    public void addBonus(int screenId) {
        GameScreen.gameState = 2;
    }

    public void closeResults() {
        stopSound();
    }

    public void endGame() {
        // Returns to menu state without showing a menu; callers show one if needed.
        GameScreen.endGame();
        state = 1;
        currentScreen = 0;
    }

    /** The result's tune, chosen by startStage. */
    public void showScreen(int sound, int loops) {
        // This two-int overload only plays a sound, unlike showScreen(int).
        playSound(sound, loops);
    }

    public void sendEvent(int sound, int loops) {
        playSound(sound, loops);
    }

    public void postEvent(int sound, int loops) {
        playSound(sound, loops);
    }

    /** Plays sound id (type << 16 | index); loops -1 repeats it and keeps it as the music. */
    public void playSound(int id, int loops) {
        if (loops == -1) {
            // The music id is kept even with sound off.
            currentSound = id;
        }
        if (!soundOn) {
            return;
        }
        // Only one Player at a time: the previous sound is closed first.
        stopSound();
        try {
            player = Manager.createPlayer(GameScreen.openResource(id >> 16, id & 0xffff), "audio/midi");
            // 0 becomes a single play, and -1 is passed to setLoopCount, which repeats without
            // end.
            player.setLoopCount(loops == 0 ? 1 : loops);
            player.start();
        } catch (Exception e) {
            // A sound that fails to start is dropped, and play goes on silently.
            player = null;
        }
    }

    private void stopSound() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            // Cleared even when close throws, so the next sound starts fresh.
            player = null;
        }
    }
}
