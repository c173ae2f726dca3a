/*
 * Runs the MIDlet life cycle. The first startApp builds the display, shows a loading form and
 * starts a ResourceLoader thread, which reports back through onLoadResult. A good or tolerated
 * result shows a splash image for two seconds and then a name form. OK stores the name and starts
 * the game canvas on its own thread. pauseApp marks the running canvas with the status "AD2", and
 * a later startApp lets startGame flag that canvas to resume instead of building a new one.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.wnet.PostRequest;

public class GameMIDlet extends MIDlet implements CommandListener {

    /**
     * Scale for derived constants: baseValue / 100 gives the OK command priority 1, and baseValue
     * * 20 gives the 2000 ms splash pause.
     */
    public final int baseValue = 100;
    static Thread gameThread;
    Image titleImage;
    HighScoreStore highScores;
    public static ResourceLoader resourceLoader;
    public static TextField nameField;
    public static String playerName = "Player";
    private PostRequest netClient;
    public static Display display;
    static Command exitCommand;
    static Command okCommand;
    public PingPongCanvas gameEngine;

    public GameMIDlet() {
        titleImage = null;
        // Command type 7 is Command.EXIT and 4 is Command.OK; both commands are static, so
        // commandAction compares them by identity.
        GameMIDlet.exitCommand = new Command("Exit", 7, 2000);
        GameMIDlet.okCommand = new Command("OK", 4, baseValue / 100);
    }

    protected void destroyApp(boolean unconditional) {
        if (gameEngine != null) {
            // Tell the running canvas to stop through its own fields, since the game thread still
            // holds it after gameEngine is cleared.
            gameEngine.stopRequested = true;
            gameEngine.loopActive = 0;
        }
        gameEngine = null;
        System.gc();
        notifyDestroyed();
    }

    protected void pauseApp() {
        if (gameEngine != null) {
            // Marker checked by startGame: only a canvas carrying "AD2" is flagged to resume when
            // the app returns.
            gameEngine.statusText = "AD2";
            System.gc();
        }
    }

    protected void startApp() {
        // display stays null until initGame runs, so only the first start loads resources; later
        // starts reach startGame only once a canvas exists.
        if (display == null) {
            initGame();
        } else if (gameEngine != null) {
            startGame();
        }
    }

    /**
     * Called from the loader thread once authorization and loading end; if the loader's run
     * catches an exception it passes NETWORK_ERROR, which lands on the network-access message.
     */
    public void onLoadResult(int result, String errorText) {
        switch (result) {
        // Both init failures are tolerated and go to the title screen as if loading had worked.
        case ResourceLoader.NO_ERROR:
        case ResourceLoader.INIT_FAILED:
        case ResourceLoader.INIT_FAILED2:
            System.gc();
            showTitleScreen();
            break;
        case ResourceLoader.NETWORK_ERROR:
            showErrorForm("You should allow network access at least once, for this game to work.");
            break;
        case ResourceLoader.UNAUTHORIZED:
            showErrorForm("You are not authorized to use this game.\nPlease get a fresh copy of the " +

                            "Game.");
            break;
        case ResourceLoader.ERROR:
            showErrorForm(errorText);
            break;
        case ResourceLoader.RMS_ERROR:
            showErrorForm("Error Accessing RMS");
            break;
        }
    }

    /**
     * Exit leaves; OK saves the typed name and starts the game; any other command also starts or
     * resumes it.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCommand)
            exitGame();
        else if (cmd == okCommand) {
            GameMIDlet.playerName = nameField.getString();
            // An empty field becomes "..." so an empty name is never stored.
            if (GameMIDlet.playerName.length() == 0)
                GameMIDlet.playerName = "...";
            // saveName deletes and recreates the NAME store, so it keeps only this one name.
            highScores.saveName("NAME", GameMIDlet.playerName);
            startGame();
        } else
            startGame();
    }

    public void showTitleScreen() {
        if (highScores == null)
            highScores = new HighScoreStore();

        // The splash and the name form appear only while titleImage is still null.
        if (titleImage == null) {
            try {
                titleImage = Image.createImage("/png/title.png");
            } catch (Exception e) {
            }
            SplashCanvas splashCanvas = new SplashCanvas(titleImage);
            display.setCurrent(splashCanvas);
            try {
                // Blocks the calling thread, the loader thread when reached through onLoadResult,
                // for 2000 ms while the splash stays up.
                Thread.sleep(baseValue * 20);
            } catch (Exception e) {
            }

            showNameEntry();

        }
    }

    void showNameEntry() {
        // When no name record can be read, the field starts with the default "Player", otherwise
        // with the stored name; it holds at most 8 characters of any text.
        if (!highScores.loadName("NAME")) {
            GameMIDlet.nameField = new TextField("", GameMIDlet.playerName, 8, 0);
        } else
            nameField = new TextField("", HighScoreStore.playerName, 8, 0);
        Form form = new Form("Enter Name");

        form.addCommand(okCommand);
        form.append("Enter your name in the space.");
        form.append(nameField);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void startGame() {
        if (gameEngine != null) {
            // An existing canvas is never replaced: it is flagged to resume if pauseApp marked it,
            // otherwise nothing happens.
            if (gameEngine.statusText.compareTo("AD2") == 0) {
                gameEngine.resumed = true;
                gameEngine.updatePending = true;
            }
            return;
        }
        gameEngine = new PingPongCanvas(this);

        // The static display and network client are set before the thread starts, so the canvas
        // has them from its first run.
        PingPongCanvas.display = Display.getDisplay(this);
        PingPongCanvas.networkConnection = netClient;

        gameThread = new Thread(gameEngine);
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();
    }

    void initGame() {
        // Setting display first also tells startApp that initialization has happened.
        display = Display.getDisplay(this);

        Image splashImage = null;
        try {
            splashImage = Image.createImage("/png/0.png");
        } catch (Exception e) {
        }

        showMessageForm("Initializing game", splashImage, null);

        if (netClient == null) {
            // JAD key SWP-Server: base URL of the game's servers, "live" when absent.
            String server = getAppProperty("SWP-Server");
            netClient = new PostRequest(1, (byte) 0, (byte) 1, (byte) 1, 19,
                            (byte) 1, 35, "sioux", server == null ? "live" : server);
        }
        // The loader is created and started only once; its thread ends by calling onLoadResult.
        if (resourceLoader == null) {
            resourceLoader = new ResourceLoader(this, netClient);
            resourceLoader.startLoading();
        }
    }

    public void showErrorForm(String errorText) {
        String msg = "App Error";
        Form form = new Form(msg);
        // With no message text, the title is repeated as the body.
        if (errorText == null)
            form.append(msg);
        else
            form.append(errorText);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void showMessageForm(String message, Image image, Gauge gauge) {
        Form form = new Form(null);
        if (image != null) {
            form.append(new ImageItem(null, image,
                            ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE
                                            | ImageItem.LAYOUT_NEWLINE_AFTER, null));
        }
        if (message != null) {
            form.append(message);
        }
        if (gauge != null) {
            form.append(gauge);
        }
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void exitGame() {
        if (gameEngine != null)
            gameEngine.stopRequested = true;
        notifyDestroyed();
        destroyApp(false);
    }

}
