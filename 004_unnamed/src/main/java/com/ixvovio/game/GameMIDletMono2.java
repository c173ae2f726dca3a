/*
 * MIDlet entry point that reads the JAD and manifest properties into static flags, runs the frame
 * loop and finishes the background load. The constructor calls readAppProperties. startApp
 * initialises GameFlow once and starts the game. Each run call executes one frame and re-queues
 * itself through Display.callSerially while GameFlow.callbackScheduled is set. pauseApp only
 * raises flags; handlePause then does the work inside the next run frame, and resumeGame clears
 * suspended for the matching states. All state is static and shared with GameCore, GameFlow and
 * BackgroundLoader, and setLoadProgress and resourceDone write load progress into
 * BackgroundLoader's fields.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;
import unnamed.GameFlow;
import unnamed.BackgroundLoader;

public class GameMIDletMono2
extends MIDlet
implements Runnable {
    /**
     * Counts run calls between explicit garbage collections; it is reset to 0 as soon as it
     * reaches 1, so System.gc runs on every frame.
     */
    private int frameCounter = 0;
    public static boolean cheatsEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean skPlacementFlag = false;
    public static boolean demoMode = false;
    public static boolean upSellEnabled = false;
    public static boolean auxFlag = false;
    public static String debugMessage = "";
    public static String midletVersion = null;
    public static int demoModeValue;
    public static boolean demoExpired = false;
    public static int demoStartTime = 0;
    public static long demoTimerStart = -1L;
    /**
     * Default demo length in milliseconds; readAppProperties replaces it with ms-demoDuration
     * seconds times 1000 when demoMode is set.
     */
    public static long demoDuration = 60000L;
    public static String demoUrl;
    public static int upSellMode;
    public static String upSellUrl;
    public static boolean pauseRequested;
    public static boolean suspended;
    public static boolean paused = false;
    /**
     * -1 until resourceDone runs; it then becomes 4 on success or 2 on failure.
     */
    public static int loadResult = -1;
    /**
     * -1 marks that no frame has run yet; run reports elapsed -1 for that first frame.
     */
    public static long lastFrameTime = -1L;
    public static long currentTime = -1L;
    public static boolean runScheduled = false;
    /**
     * Starting at -1 makes the first run raise pollDue; after that each raise pushes this value
     * 2000 ms ahead.
     */
    public static long nextPollTime = -1L;
    // Fields the flow and canvas read. This build sets no extra link; the licensed build's
    // one-time demo (oneTimeDemo) is not this MIDlet's demoMode.
    public static boolean firstRun;
    public static boolean resourceBusy;
    public static boolean suppressLifecycle = false;
    public static boolean licensed = false;
    public static boolean oneTimeDemo = false;
    public static String rentProductId;
    public static String buyProductId;
    public static String settingsRecordName;
    public static boolean linkEnabled = false;
    public static int linkMode = 0;
    public static String linkUrl;
    public static boolean hideSecondOption = true;
    public static int stateAfterLoad = 4;
    public static int trialPlaysLeft;
    public static long trialTimeLeft;

    /**
     * Takes effect only while task 0 is the active loader task. frameDelay becomes total + 1, so
     * progress 10 of total 10 gives frameDelay 11 and still reads as unfinished; only
     * resourceDone's final assignment makes the two equal.
     */
    public static void setLoadProgress(int progress, int total) {
        if (BackgroundLoader.taskType == 0) {
            BackgroundLoader.progress = progress;
            BackgroundLoader.frameDelay = total + 1;
        }
    }

    /**
     * Waits in 50 ms sleeps while paused is set. Status 0 initialises fonts, selection, menu and
     * tables and sets loadResult 4. Any other status shows one message chosen by status, with 3
     * and 4 sharing one, and sets loadResult 2. In every case, including an exception, progress is
     * finally set to frameDelay, which marks the task as done.
     */
    public static void resourceDone(int status) {
        try {
            while (paused) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {}
            }
            if (status == 0) {
                GameCore.initFonts(true);
                GameCore.clearSelection();
                GameCore.initMenu();
                GameCore.loadTables((DataInputStream)null);
                loadResult = 4;
            } else {
                switch (status) {
                    case 1: {
                        GameFlow.showMessage(447);
                        break;
                    }
                    case 2: {
                        GameFlow.showMessage(446);
                        break;
                    }
                    case 3: 
                    case 4: {
                        GameFlow.showMessage(445);
                        break;
                    }
                    default: {
                        GameFlow.showMessage(442);
                        break;
                    }
                }
                loadResult = 2;
            }
        }
        catch (Exception e) {
            // Exceptions are dropped unless debugging is on; then the text is kept in debugMessage
            // and the flow switches to state 2.
            if (debugEnabled) {
                debugMessage = new StringBuffer().append("resourceDone; status=").append(status).append("\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
                GameFlow.setState(2);
            }
        }
        BackgroundLoader.progress = BackgroundLoader.frameDelay;
    }

    /**
     * Values come through getProperty, so they are trimmed and absent keys give null. Boolean
     * flags accept only the text true, in any case. Numeric keys are parsed with Integer, so a
     * non-numeric value throws and stops the method at that point.
     */
    public final void readAppProperties() {
        String string;
        midletVersion = this.getAppProperty("MIDlet-Version");
        cheatsEnabled = (string = this.getProperty("ENABLE_CHEATS")) != null && string.toLowerCase().equals("true");
        debugEnabled = (string = this.getProperty("ENABLE_DEBUG")) != null && string.toLowerCase().equals("true");
        string = this.getProperty("JAD_SK_PLACEMENT");
        if (string != null) {
            int placement = Integer.parseInt(string);
            if (placement == 1) {
                skPlacementFlag = true;
            }
        }
        if ((string = this.getProperty("ms-demoMode")) != null) {
            // demoMode is on for any nonzero value; demoModeValue keeps the raw number.
            demoModeValue = Integer.valueOf(string);
            demoMode = demoModeValue != 0;
        } else {
            demoModeValue = 0;
        }
        if (demoMode) {
            string = this.getProperty("ms-demoTime");
            // BackgroundLoader compares demoStartTime with the run count; 0 or a missing key turns
            // that run limit off.
            demoStartTime = string != null ? Integer.valueOf(string).intValue() : 0;
            string = this.getProperty("ms-demoDuration");
            // ms-demoDuration is given in seconds: 90 becomes 90000 ms.
            demoDuration = string != null ? (long)(Integer.valueOf(string).intValue() * 1000) : 60000L;
            if ((string = this.getProperty("ms-demoUrl")) != null) {
                demoUrl = string.trim();
            }
        }
        if ((string = this.getProperty("ms-upSell")) != null) {
            upSellMode = Integer.parseInt(string);
            upSellEnabled = upSellMode != 0;
        } else {
            upSellMode = 0;
        }
        if (upSellEnabled) {
            if ((string = this.getProperty("ms-upSellUrl")) != null) {
                upSellUrl = string.trim();
            } else {
                upSellUrl = "";
                // Mode 2 needs a URL: without ms-upSellUrl it falls back to mode 0 with upsell
                // off, while other modes keep an empty URL.
                if (upSellMode == 2) {
                    upSellMode = 0;
                    upSellEnabled = false;
                }
            }
        }
        // The licence server's URLs for Rent and Buy; LicenseClient posts to <url>/login.
        rentProductId = this.getProperty("ms-rentUrl");
        buyProductId = this.getProperty("ms-buyUrl");
        GameFlow.configLoading = true;
        GameFlow.multiLanguage = false;
        GameFlow.languageIndex = 0;
        string = this.getProperty("ms-multiLang");
        if (string != null) {
            this.readLanguages();
            // Value 1 keeps the whole list from multi.dat and returns with configLoading still
            // true. Any other value replaces both arrays with one entry whose code is that value
            // and whose name stays null, then clears configLoading.
            if (string.equals("1")) {
                GameFlow.multiLanguage = true;
                return;
            }
            GameFlow.languageNames = new String[1];
            GameFlow.languageCodes = new String[1];
            GameFlow.languageCodes[0] = string;
        } else {
            this.readLanguages();
        }
        GameFlow.configLoading = false;
    }

    /**
     * Reads /multi.dat as an int count, then count UTF names, then count UTF codes, in that order.
     * Any failure, including a missing resource, is swallowed; a failure after the count is read
     * leaves the remaining entries null. The stream is closed in finally either way.
     */
    private void readLanguages() {
        InputStream inputStream = null;
        try {
            int count;
            inputStream = this.getClass().getResourceAsStream("/multi.dat");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            GameFlow.languageNames = new String[count = dataInputStream.readInt()];
            GameFlow.languageCodes = new String[count];
            int index = 0;
            while (index < count) {
                GameFlow.languageNames[index] = dataInputStream.readUTF();
                ++index;
            }
            index = 0;
            while (index < count) {
                GameFlow.languageCodes[index] = dataInputStream.readUTF();
                ++index;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Returns null for a missing key, so callers test for null rather than for an empty value.
     */
    public final String getProperty(String name) {
        String value;
        if ((value = this.getAppProperty(name)) != null) {
            return value.trim();
        }
        return null;
    }

    /**
     * One frame of the loop. It clears callbackScheduled under GameFlow.lock and measures the
     * elapsed time. It then handles a pending pause, latches keys and updates the flow, and
     * finally repaints or sleeps briefly. At the end it re-queues itself only if callbackScheduled
     * was set during the frame; otherwise runScheduled drops to false.
     */
    public final void run() {
        try {
            synchronized (GameFlow.lock) {
                // Cleared first, so only a request made during this frame keeps the loop going.
                GameFlow.callbackScheduled = false;
            }
            lastFrameTime = currentTime;
            currentTime = System.currentTimeMillis();
            // Raises pollDue at most once every 2000 ms.
            if (currentTime > nextPollTime) {
                nextPollTime = currentTime + 2000L;
                GameFlow.pollDue = true;
            }
            int elapsed;
            if (lastFrameTime < 0L) {
                // First frame: with no previous time the flow is not updated; callbackScheduled is
                // set instead, so the loop keeps running.
                elapsed = -1;
            } else {
                elapsed = (int)(currentTime - lastFrameTime);
                // wait until the clock has moved on since the last frame
                while (elapsed == 0) {
                    currentTime = System.currentTimeMillis();
                    elapsed = (int)(currentTime - lastFrameTime);
                }
            }
            if (pauseRequested) {
                handlePause();
            }
            GameCore.latchKeys();
            // Caps one step at 500 ms, so a 1200 ms stall advances the game by only 500.
            if (elapsed > 500) {
                elapsed = 500;
            }
            // While suspended the flow gets no update and this method sets no callbackScheduled,
            // so the loop stops re-queuing unless something else sets it.
            if (!suspended) {
                if (elapsed > -1) {
                    GameFlow.update(elapsed, GameCore.lastKeys, GameCore.gapX);
                } else {
                    GameFlow.callbackScheduled = true;
                }
            }
            ++this.frameCounter;
            if (this.frameCounter == 1) {
                System.gc();
                this.frameCounter = 0;
            }
            // Repaints synchronously when GameCore asks for it; otherwise, on a poll frame, sleeps
            // 10 ms.
            if (GameCore.needsRedraw || GameCore.redrawNeeded > 0) {
                ((Canvas)GameCore.instance).repaint();
                ((Canvas)GameCore.instance).serviceRepaints();
            } else if (GameFlow.pollDue) {
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException e) {}
            }
        }
        catch (Throwable e) {
            if (debugEnabled) {
                debugMessage = new StringBuffer().append("midlet.run()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
                GameFlow.setState(2);
            }
        }
        // Checked under the same lock as the clear at the top, so a request made between the two
        // is not lost.
        synchronized (GameFlow.lock) {
            if (GameFlow.callbackScheduled) {
                GameCore.display.callSerially(this);
            } else {
                runScheduled = false;
            }
        }
    }

    /**
     * Any Throwable from reading properties is swallowed, so settings after a malformed value keep
     * their defaults.
     */
    public GameMIDletMono2() {
        try {
            readAppProperties();
        }
        catch (Throwable throwable) {}
    }

    /**
     * GameFlow.init runs only while GameCore.display is null. The first state is then 106 with
     * multi-language on and 0 otherwise. currentTime is reset on every start before startGameOnce.
     */
    public void startApp() {
        try {
            if (GameCore.display == null) {
                GameFlow.init(this);
                GameFlow.setState(GameFlow.multiLanguage ? 106 : 0);
            }
            currentTime = System.currentTimeMillis();
            GameFlow.startGameOnce();
        }
        catch (Exception e) {}
    }

    /**
     * Only records the request, which handlePause acts on in the next run frame; no new request is
     * made while already suspended.
     */
    public void pauseApp() {
        paused = true;
        if (suspended) {
            return;
        }
        pauseRequested = true;
    }

    /**
     * Clears the request, latches keys and calls finishGame2, then acts on the current state.
     * States 1, 4 and 13 to 15 become suspended, state 5 switches to state 11, and any other state
     * is only printed.
     */
    private static void handlePause() {
        pauseRequested = false;
        GameCore.latchKeys();
        GameCore.finishGame2();
        switch (GameFlow.state) {
            case 1: 
            case 4: 
            case 13: 
            case 14: 
            case 15: {
                suspended = true;
                break;
            }
            case 5: {
                GameFlow.setState(11);
                break;
            }
            default: {
                System.out.println(new StringBuffer().append("AppFlow.m_screen ").append(GameFlow.state).toString());
            }
        }
    }

    /**
     * Clears the suspension for the states handlePause suspends. For 13 to 15 it also zeroes
     * GameFlow.elapsedTime and plays an effect. Other states leave suspended unchanged.
     */
    public static void resumeGame() {
        switch (GameFlow.state) {
            case 1: 
            case 4: {
                suspended = false;
                break;
            }
            case 13: 
            case 14: 
            case 15: {
                GameFlow.elapsedTime = 0L;
                suspended = false;
                GameCore.playEffect(131074, 0);
                break;
            }
        }
    }

    /**
     * Shuts the flow down before notifying the platform, whatever the unconditional flag says.
     */
    public void destroyApp(boolean unconditional) {
        GameFlow.shutdown();
        this.notifyDestroyed();
    }
}
