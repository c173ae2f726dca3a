package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import unnamed.AppFlow;
import unnamed.BackgroundLoader;

/**
 * A MIDlet whose frames run on the display thread. run performs one frame and queues itself again
 * through callSerially while AppFlow.keepRunning is set.
 */
public class GameMIDletMono2
extends MIDlet
implements Runnable {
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
    public static long demoDuration = 60000L;
    public static String demoUrl;
    public static int upSellMode;
    public static String upSellUrl;
    public static boolean pauseRequested;
    public static boolean suspended;
    public static boolean paused = false;
    public static int loadResult = -1;
    public static long lastFrameTime = -1L;
    public static long currentTime = -1L;
    public static boolean runScheduled = false;
    public static long nextPollTime = -1L;

    /**
     * Only the startup task reports progress. frameDelay is set one past total, so progress stays
     * short of it until resourceDone sets them equal; total 10 gives frameDelay 11.
     */
    public static void setLoadProgress(int progress, int total) {
        if (BackgroundLoader.taskType == 0) {
            BackgroundLoader.progress = progress;
            BackgroundLoader.frameDelay = total + 1;
        }
    }

    /**
     * Waits in 50 ms steps while paused. Afterwards it always sets progress to frameDelay, even
     * when a step throws, so the load is marked done on failure too.
     */
    public static void resourceDone(int status) {
        try {
            while (paused) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {}
            }
            if (status == 0) {
                AppFlow.onResourcesReady(true);
                AppFlow.prepareGame();
                AppFlow.prepareScreens();
                AppFlow.loadSettings((DataInputStream)null);
                loadResult = 4;
            } else {
                switch (status) {
                    case 1: {
                        AppFlow.showMessage(447);
                        break;
                    }
                    case 2: {
                        AppFlow.showMessage(446);
                        break;
                    }
                    case 3: 
                    case 4: {
                        AppFlow.showMessage(445);
                        break;
                    }
                    default: {
                        AppFlow.showMessage(442);
                        break;
                    }
                }
                loadResult = 2;
            }
        }
        catch (Exception e) {
            if (debugEnabled) {
                debugMessage = new StringBuffer().append("resourceDone; status=").append(status).append("\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
                AppFlow.setScreen(2);
            }
        }
        BackgroundLoader.progress = BackgroundLoader.frameDelay;
    }

    public final void readAppProperties() {
        String string;
        midletVersion = this.getAppProperty("MIDlet-Version");
        // An absent property, or any value other than "true" in some letter case, leaves the flag
        // off.
        cheatsEnabled = (string = this.getProperty("ENABLE_CHEATS")) != null && string.toLowerCase().equals("true");
        debugEnabled = (string = this.getProperty("ENABLE_DEBUG")) != null && string.toLowerCase().equals("true");
        string = this.getProperty("JAD_SK_PLACEMENT");
        if (string != null) {
            // A non-numeric value throws here. The constructor swallows it, so every property read
            // after this keeps its default.
            int placement = Integer.parseInt(string);
            if (placement == 1) {
                skPlacementFlag = true;
            }
        }
        if ((string = this.getProperty("ms-demoMode")) != null) {
            demoModeValue = Integer.valueOf(string);
            demoMode = demoModeValue != 0;
        } else {
            demoModeValue = 0;
        }
        if (demoMode) {
            string = this.getProperty("ms-demoTime");
            demoStartTime = string != null ? Integer.valueOf(string).intValue() : 0;
            string = this.getProperty("ms-demoDuration");
            // The property is in seconds, so "30" gives 30000 ms. When it is absent, the default
            // of 60 seconds applies.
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
                // Mode 2 needs a URL, so upsell is turned off without one. Other modes stay on
                // with an empty URL.
                if (upSellMode == 2) {
                    upSellMode = 0;
                    upSellEnabled = false;
                }
            }
        }
        AppFlow.configLoading = true;
        AppFlow.multiLanguage = false;
        AppFlow.languageIndex = 0;
        string = this.getProperty("ms-multiLang");
        if (string != null) {
            this.readLanguages();
            // "1" keeps the full list from multi.dat and returns with configLoading still set. Any
            // other value is taken as the single language code and replaces the arrays just read.
            if (string.equals("1")) {
                AppFlow.multiLanguage = true;
                return;
            }
            AppFlow.languageNames = new String[1];
            AppFlow.languageCodes = new String[1];
            AppFlow.languageCodes[0] = string;
        } else {
            this.readLanguages();
        }
        AppFlow.configLoading = false;
    }

    /**
     * Expects an int count, then that many UTF names, then that many UTF codes. Read failures are
     * ignored, leaving the arrays unset or partly filled.
     */
    private void readLanguages() {
        try {
            int count;
            InputStream inputStream = this.getClass().getResourceAsStream("/multi.dat");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            AppFlow.languageNames = new String[count = dataInputStream.readInt()];
            AppFlow.languageCodes = new String[count];
            int index = 0;
            while (index < count) {
                AppFlow.languageNames[index] = dataInputStream.readUTF();
                ++index;
            }
            index = 0;
            while (index < count) {
                AppFlow.languageCodes[index] = dataInputStream.readUTF();
                ++index;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public final String getProperty(String name) {
        String value;
        if ((value = this.getAppProperty(name)) != null) {
            return value.trim();
        }
        return null;
    }

    public final void run() {
        try {
            // Cleared at the start of each frame. Something during the frame must set it again, or
            // the loop stops after this frame.
            synchronized (AppFlow.updateLock) {
                AppFlow.keepRunning = false;
            }
            lastFrameTime = currentTime;
            currentTime = System.currentTimeMillis();
            if (currentTime > nextPollTime) {
                nextPollTime = currentTime + 2000L;
                AppFlow.pollDue = true;
            }
            int elapsed;
            // With no earlier timestamp, elapsed is -1. That skips the update but requests another
            // frame, so the first real update gets a measured step.
            if (lastFrameTime < 0L) {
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
            AppFlow.updateInput();
            // Caps a step at 500 ms so a long stall does not move the game forward in one jump.
            if (elapsed > 500) {
                elapsed = 500;
            }
            if (!suspended) {
                if (elapsed > -1) {
                    AppFlow.update(elapsed, AppFlow.keysDown, AppFlow.keysPressed);
                } else {
                    AppFlow.keepRunning = true;
                }
            }
            ++this.frameCounter;
            // The counter resets at 1, so the collector is requested on every frame.
            if (this.frameCounter == 1) {
                System.gc();
                this.frameCounter = 0;
            }
            // serviceRepaints blocks until painting ends, so each frame is drawn before the next
            // is queued.
            if (AppFlow.needsRepaint || AppFlow.pendingRepaints > 0) {
                ((Canvas)AppFlow.canvas).repaint();
                ((Canvas)AppFlow.canvas).serviceRepaints();
            } else if (AppFlow.pollDue) {
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException e) {}
            }
        }
        catch (Throwable e) {
            if (debugEnabled) {
                debugMessage = new StringBuffer().append("midlet.run()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
                AppFlow.setScreen(2);
            }
        }
        // Runs even after a failure in the frame, so the loop is either kept going or runScheduled
        // is cleared.
        synchronized (AppFlow.updateLock) {
            if (AppFlow.keepRunning) {
                AppFlow.display.callSerially(this);
            } else {
                runScheduled = false;
            }
        }
    }

    public GameMIDletMono2() {
        try {
            readAppProperties();
        }
        catch (Throwable throwable) {}
    }

    public void startApp() {
        try {
            // init runs only while AppFlow.display is null, so a later start keeps the current
            // screen.
            if (AppFlow.display == null) {
                AppFlow.init(this);
                AppFlow.setScreen(AppFlow.multiLanguage ? 106 : 0);
            }
            currentTime = System.currentTimeMillis();
            AppFlow.startGame();
        }
        catch (Exception e) {}
    }

    /**
     * Only records the request; handlePause acts on it during the next frame. While already
     * suspended, no new request is raised.
     */
    public void pauseApp() {
        paused = true;
        if (suspended) {
            return;
        }
        pauseRequested = true;
    }

    /**
     * Screens 1, 4 and 13 to 15 stop updates until resumeGame. Screen 5 switches to screen 11, and
     * any other screen is only logged.
     */
    private static void handlePause() {
        pauseRequested = false;
        AppFlow.updateInput();
        AppFlow.pauseGame();
        switch (AppFlow.screen) {
            case 1: 
            case 4: 
            case 13: 
            case 14: 
            case 15: {
                suspended = true;
                break;
            }
            case 5: {
                AppFlow.setScreen(11);
                break;
            }
            default: {
                System.out.println(new StringBuffer().append("AppFlow.m_screen ").append(AppFlow.screen).toString());
            }
        }
    }

    /**
     * Undoes handlePause for the suspending screens. Screens 13 to 15 also zero resumeTimer and
     * post an event.
     */
    public static void resumeGame() {
        switch (AppFlow.screen) {
            case 1: 
            case 4: {
                suspended = false;
                break;
            }
            case 13: 
            case 14: 
            case 15: {
                AppFlow.resumeTimer = 0L;
                suspended = false;
                AppFlow.postEvent(131074, 0);
                break;
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        AppFlow.shutdown();
        this.notifyDestroyed();
    }
}
