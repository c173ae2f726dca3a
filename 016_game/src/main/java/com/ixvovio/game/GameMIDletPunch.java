/*
 * Runs the boxing game's life cycle and menus: the first start reads the JAD switches, creates the
 * canvas and makes it current, and later starts only resume it. After the splash, loading runs on
 * its own thread through the canvas's preload; onLoadComplete then loads data, game and resources,
 * moves the loading bar and opens the main menu. Menus reuse the canvas's own menu: showScreen
 * sets title, items, flags and soft keys for a screen number, and onCommand turns the selection or
 * Back on the current screenMode into the next screen or a canvas action. The static fields are
 * settings and progress values shared with the canvas.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * The boxing game's MIDlet: loading, the menu screens (built on the canvas's own menu), the
 * settings the canvas reads, and the demo, trial, deadline and cheat switches from the JAD.
 * Screens: 1 main menu, 2 career or challenge, 3 circuits, 4 challenge (a bout reached), 5 language, 6 sound,
 * 7 help, 8 about, 9 exit, 10 bouts of a circuit, 24 the fight, 25 pause, 45 status, 60/61/63
 * after a bout (circuits, challenges, main menu), 87 demo or trial over.
 */
public class GameMIDletPunch extends MIDlet implements Runnable {
    static GameMIDletPunch instance;
    static GameCanvas canvas;

    // JAD switches: Demo-Mode, Demo-Duration (ms), Trial-Limit (bouts), Deadline (ms since
    // 1970), Cheats.
    static boolean demoMode;
    static boolean demoExpired;
    static long demoStartTime = -1L;
    static long demoDuration = -1L;
    static boolean trialMode;
    static int trialLimit = -1;
    static long deadline = Long.MAX_VALUE;
    static boolean beforeDeadline = true;
    static boolean cheatsEnabled;

    static int maxFrameDelta = 1000;
    static int loadPercent;
    static int loadPercentMax = 100;
    static int progressValue;
    static int progressMax = 100;
    // settings[0]: sound on.
    static boolean[] settings = {true};
    static int language;
    static boolean inputLocked;
    static boolean minimalMode;
    static int splashImage = -1;
    static int headerImage = -1;
    static boolean showSplashPrompt;
    static int highlightFlag;
    static boolean swapSoftKeys;
    static boolean autoSync = true;
    static int menuVariant;
    static int extraMenuItem;
    static boolean translateNames = true;
    static String version;
    static long bestTime = -1L;
    static boolean recordTimes;
    static boolean leavingGame;
    static long resumeTime;

    int screenMode;
    int state;
    String statusText;
    private int circuit;
    // The menu (main 1 or pause 25) that Language, Sound, Help, About and Exit return to.
    private int parentMenu = 1;
    private boolean started;

    protected void startApp() {
        // startApp runs again after each pause; the flag keeps JAD reading and canvas creation to
        // the first call.
        if (started) {
            canvas.resume();
            return;
        }
        started = true;
        instance = this;
        demoMode = "true".equals(getAppProperty("Demo-Mode"));
        demoDuration = readLong("Demo-Duration", -1L);
        // The -1 default leaves trialMode false when the key is absent or not a number; the cast
        // keeps only the low 32 bits of a larger value.
        trialLimit = (int) readLong("Trial-Limit", -1L);
        trialMode = trialLimit > -1;
        deadline = readLong("Deadline", Long.MAX_VALUE);
        cheatsEnabled = "true".equals(getAppProperty("Cheats"));
        version = getAppProperty("MIDlet-Version");
        if (demoMode) {
            // The demo clock starts at launch, not at the first bout.
            demoStartTime = System.currentTimeMillis();
        }
        // Both static references point at the same canvas before it is shown and started.
        canvas = GameCanvas.instance = new GameCanvas(this);
        GameCanvas.setMidlet(this);
        GameCanvas.initImageCache();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.begin();
        canvas.start();
    }

    /**
     * Returns def when the key is missing or not a long after trimming: " 5000 " gives 5000, "5s"
     * gives def.
     */
    private long readLong(String key, long def) {
        String value = getAppProperty(key);
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    protected void pauseApp() {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
    }

    // The splash is over: load everything behind the loading bar.
    void onSplashFinished() {
        // Loading then runs on a new thread, so the UI thread keeps painting the bar.
        canvas.state = 7;
        new Thread(this).start();
    }

    public void run() {
        GameCanvas.preloadAndReport();
    }

    void onLoadComplete(int result) {
        // A nonzero result ends here with screen 45 showing "Error n"; the menus are never built.
        if (result != 0) {
            statusText = "Error " + result;
            showStatusScreen(45, statusText, false, null);
            return;
        }
        setLoadingProgress(10);
        GameCanvas.loadData();
        setLoadingProgress(20);
        GameCanvas.loadGame(this);
        canvas.loadResources();
        setLoadingProgress(100);
        showScreen(1);
    }

    // The circuits' name keys (CIRCUIT_NAME_n), kept from the first load.
    static String[] circuitKeys;

    // String tables: data ids 6, 7 and 8 (English, Russian, Italian). The canvas translates the
    // circuit names in place, so each load starts from their keys.
    static void loadStrings(int lang) {
        language = lang;
        // The keys are copied only on the first call, while circuitLabels2 still holds keys; every
        // call restores them first, so translating never starts from another language's names.
        if (circuitKeys == null) {
            circuitKeys = new String[GameCanvas.circuitLabels2.length];
            System.arraycopy(GameCanvas.circuitLabels2, 0, circuitKeys, 0, circuitKeys.length);
        }
        System.arraycopy(circuitKeys, 0, GameCanvas.circuitLabels2, 0, circuitKeys.length);
        // Each load starts with a fresh nine-entry argument array.
        GameCanvas.errorArgs = new String[9];
        try {
            // Language 0, 1 or 2 reads data id 6, 7 or 8 of group 5; a failed read is swallowed
            // and the resource is released either way.
            DataInputStream in = new DataInputStream(GameCanvas.openResourceStream(5, 6 + lang));
            GameCanvas.loadStrings(in);
            in.close();
        } catch (Exception e) {
        }
        GameCanvas.releaseResource(5, 6 + lang);
    }

    static void showLoadProgress(int loaded, int total) {
        // Scaled to tenths, not percent: 3 of 6 loaded gives 5; a zero total gives 0 rather than
        // dividing by zero.
        loadPercent = total == 0 ? 0 : loaded * 10 / total;
        canvas.repaint();
    }

    static void reportLoadStep(int step, int steps) {
        // Integer scaling to progressMax: step 1 of 4 with progressMax 100 gives 25.
        progressValue = steps == 0 ? 0 : step * progressMax / steps;
    }

    void setLoadingProgress(int percent) {
        loadPercent = percent;
        canvas.repaint();
    }

    void setLoadProgress(int percent) {
        progressValue = percent;
        canvas.repaint();
    }

    static void drawProgressBar(Graphics g, int x, int y, int width, int height, int filled, String text) {
        g.setColor(0x404040);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFAA00);
        // filled is a pixel width measured from x over the full-width dark bar.
        g.fillRect(x, y, filled, height);
        g.setColor(0xFFFFFF);
        g.drawString(text, x + width / 2, y + height + 2, Graphics.HCENTER | Graphics.TOP);
    }

    // Sounds are packed as type << 16 | id; type 2 is music (/<id>.mid).
    static void playSound(int code) {
        // With sound off nothing is created. Only the low 16 bits name the file, so code 0x20007
        // plays /7.mid.
        if (!settings[0]) {
            return;
        }
        try {
            final InputStream in = GameMIDletPunch.class.getResourceAsStream("/" + (code & 0xFFFF) + ".mid");
            Player player = Manager.createPlayer(in, "audio/midi");
            // The player closes itself and its stream at the end of the media or on an error; any
            // failure to create or start it is swallowed.
            player.addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player p, String event, Object data) {
                    if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
                        p.close();
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            });
            player.start();
        } catch (Throwable e) {
        }
    }

    static void onInterrupt() {
        // Sends the pause command, which handleCommand obeys only during a fight.
        instance.handleCommand(25);
    }

    static void beginLevelLoad() {
        progressValue = 0;
        canvas.state = 4;
    }

    static void prepareStage() {
        inputLocked = false;
    }

    static void resetGame() {
        leavingGame = false;
        GameCanvas.syncLevelData();
    }

    void showStatusScreen(int screen, String text, boolean progress, Object unused) {
        state = screen;
        statusText = text;
        canvas.state = 4;
        canvas.repaint();
    }

    void changeScreen(int screen) {
        showScreen(screen);
    }

    void handleCommand(int command) {
        // Command 25 opens the pause menu only from the fight (screen 24); anywhere else it is
        // ignored.
        if (command == 25 && screenMode == 24) {
            showScreen(25);
        }
    }

    void showScreen(int screen) {
        // Screens after a bout resolve to lists: 60 to 3, 61 to 4, 63 to 1.
        if (screen == 60 || screen == 61 || screen == 63) {
            screen = screen == 60 ? 3 : screen == 61 ? 4 : 1;
        }
        // Past the deadline, Play's career-or-challenge screen gives way to the closing screen 87.
        if (screen == 2 && !beforeDeadline) {
            screen = 87;
        }
        // state and screenMode take the number even when the switch's default returns without
        // touching the canvas.
        state = screenMode = screen;
        String[] soft = {GameCanvas.getString(148), GameCanvas.getString(150)};
        switch (screen) {
            // The fight keeps one soft key and returns before the full-screen reset below.
            case 24:
                canvas.setSoftKeys(new String[] {GameCanvas.getString(149), ""});
                canvas.state = 2;
                return;
            case 1:
            case 25:
                // A copy, so the shared flags stay unchanged; flag 2 hides an item. The pause menu
                // hides item 0 (Play) and opens items 1 and 2, which onCommand treats as resume
                // and quit.
                byte[] flags = new byte[GameCanvas.MC_STRINGSOP.length];
                System.arraycopy(GameCanvas.MC_STRINGSOP, 0, flags, 0, flags.length);
                if (screen == 25) {
                    flags[0] = 2;
                    flags[1] = 0;
                    flags[2] = 0;
                }
                menu(GameCanvas.title, GameCanvas.MC_STRINGS, flags, soft[0], "");
                break;
            case 2:
                menu(GameCanvas.getString(138), GameCanvas.BS_STRINGS2, null, soft[0], soft[1]);
                break;
            case 3:
                circuits(GameCanvas.getString(259));
                break;
            case 4:
                byte[] reached = new byte[GameCanvas.levelPriority.length];
                // Copying from 1 leaves item 0 at flag 0, so the first reached bout is always
                // open.
                System.arraycopy(GameCanvas.levelPriority, 1, reached, 1, reached.length - 1);
                menu(GameCanvas.getString(276), GameCanvas.levelTexts, reached, soft[0], soft[1]);
                break;
            case 5:
                menu(GameCanvas.getString(142), GameCanvas.languageNames, null, soft[0], soft[1]);
                break;
            case 6:
                menu(GameCanvas.getString(143), new String[] {GameCanvas.getString(265), GameCanvas.getString(264)}, null, soft[0], soft[1]);
                break;
            case 7:
                text(GameCanvas.getString(144), GameCanvas.getString(281), soft[1]);
                break;
            case 8:
                text(GameCanvas.getString(145), GameCanvas.getString(280) + " " + GameCanvas.getString(238), soft[1]);
                break;
            case 9:
                menu(GameCanvas.getString(249), GameCanvas.BS_STRINGS5, null, soft[0], soft[1]);
                break;
            case 10:
                bouts();
                break;
            case 87:
                text(GameCanvas.title, GameCanvas.getString(233), soft[1]);
                break;
            default:
                return;
        }
        canvas.setFullScreen(false);
        canvas.reset();
    }

    private void menu(String title, String[] items, byte[] flags, String left, String right) {
        canvas.setMenu(title, items, flags, false, true);
        canvas.setSoftKeys(new String[] {left, right});
    }

    private void text(String title, String text, String right) {
        canvas.showMessage(title, text);
        canvas.setSoftKeys(new String[] {"", right});
    }

    // The career's circuits; a locked circuit is hidden.
    private void circuits(String title) {
        // Each circuit with a nonzero lock gets flag 2 and is hidden.
        int count = GameCanvas.levelLocked.length;
        byte[] flags = new byte[count];
        for (int i = 0; i < count; i++) {
            flags[i] = (byte) (GameCanvas.levelLocked[i] != 0 ? 2 : 0);
        }
        String[] names = GameCanvas.levelTitles;
        menu(title, names, flags, GameCanvas.getString(148), GameCanvas.getString(150));
    }

    // The bouts of the chosen circuit.
    private void bouts() {
        int first = 0;
        for (int i = 0; i < circuit; i++) {
            // Each levelData row holds two leading bytes and then four per bout, so a row of 14
            // bytes has 3 bouts; first counts earlier circuits' bouts to index levelTexts.
            first += (GameCanvas.levelData[i].length - 2) / 4;
        }
        int count = (GameCanvas.levelData[circuit].length - 2) / 4;
        String[] names = new String[count];
        byte[] flags = new byte[count];
        // Bouts won and the next one are open.
        for (int i = 0; i < count; i++) {
            names[i] = GameCanvas.levelTexts[first + i];
            // Bouts up to maxReached get flag 0; later ones take their levelPriority. With
            // maxReached 1, bouts 0 and 1 are open.
            flags[i] = first + i > GameCanvas.maxReached ? GameCanvas.levelPriority[first + i] : 0;
        }
        menu(GameCanvas.circuitLabels2[circuit], names, flags, GameCanvas.getString(148), GameCanvas.getString(150));
    }

    // A soft key or fire on the canvas's menu.
    void onCommand(int keyCode) {
        // Key code -7 is taken as Back; any other key selects.
        boolean back = keyCode == -7;
        int index = canvas.getSelectedIndex();
        switch (screenMode) {
            case 24:
                handleCommand(25);
                return;
            case 1:
            case 25:
                if (back) {
                    return;
                }
                // Main index 0 is Play; pause index 1 resumes, index 2 quits; every other index
                // maps by index - 3 + 5, so index 3 opens Language (5) and index 7 opens Exit (9).
                if (index == 0 && screenMode == 1) {
                    showScreen(2);
                } else if (index == 1 && screenMode == 25) {
                    showScreen(24);
                } else if (index == 2 && screenMode == 25) {
                    // The game loop runs the teardown and brings back the main menu.
                    GameCanvas.changeState(20);
                    canvas.state = 2;
                } else {
                    // Remembered so the settings screens return to the menu they came from.
                    parentMenu = screenMode;
                    showScreen(index - 3 + 5);
                }
                return;
            case 2:
                // Index 0 opens the circuits (3), index 1 the challenge list (4).
                showScreen(back ? 1 : 3 + index);
                return;
            case 3:
                if (back) {
                    showScreen(2);
                } else {
                    circuit = index;
                    showScreen(10);
                }
                return;
            case 10:
                if (back) {
                    showScreen(3);
                } else {
                    GameCanvas.handleAction(0, circuit);
                }
                return;
            case 4:
                if (back) {
                    showScreen(2);
                } else {
                    GameCanvas.handleAction(2, index);
                }
                return;
            case 5:
                if (!back) {
                    loadStrings(index);
                    // The career and bout lists hold copies of the names.
                    GameCanvas.syncLevelData();
                }
                showScreen(parentMenu);
                return;
            case 6:
                if (!back) {
                    // Index 0 turns sound on; any other index turns it off.
                    settings[0] = index == 0;
                }
                showScreen(parentMenu);
                return;
            case 7:
            case 8:
                showScreen(parentMenu);
                return;
            case 9:
                // Only OK on the first item quits, through notifyDestroyed; any other choice
                // returns.
                if (!back && index == 0) {
                    notifyDestroyed();
                    return;
                }
                showScreen(parentMenu);
                return;
            default:
                // An unlisted screen, such as 87 or a status screen, goes back to the main menu.
                showScreen(1);
        }
    }
}
