/*
 * Drives the MIDlet's screen flow. startApp loads resources and the high-score table, and after
 * that showScreen shows menus, help pages, a name-entry box and the game canvas, each picked by an
 * integer state number. Every screen sends its commands back to commandAction. That method maps
 * the current state and the chosen command or list label to the next state and calls showScreen
 * again. Both methods share the state and previousState fields, so a back command goes to whatever
 * previousState holds. Scores and the saved game live in "s.dat" through GameContext: record 1 is
 * a marker, record 2 the score table and record 4 the game snapshot.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import com.ixvovio.resource.ResourceLoader;

public final class GameMIDletDRV extends MIDlet implements CommandListener, Runnable {

    /**
     * Static so other classes can reach the display and loader without an instance. display is
     * null before the first startApp and again after release, and startApp uses that to tell a
     * first start from a resume.
     */
    public static Display display;
    public static ResourceLoader resources;
    private boolean loaded;
    GameContext game;
    /**
     * Screen number last passed to showScreen. While it is -4 (set in the constructor) or -3
     * ("Iniciando..."), commandAction ignores all input.
     */
    private int state;
    /**
     * Screen that a back command returns to. showScreen updates it only when the screen number
     * changes, and cases 6, 25, 34, 45 and 46 overwrite it to fix the back target.
     */
    private int previousState;
    private static GameMIDletDRV instance;
    public GameView view;
    public Font defaultFont;
    public Font currentFont;
    public Font smallFont;
    public final Command abandonCommand;
    public final Command exitCommand;
    public final Command okCommand;
    public final Command backCommand;
    public final Command cancelCommand;
    public final Command emptyOkCommand;
    public final Command emptyExitCommand;
    private volatile boolean running;
    private boolean firstRun;
    private TextBox nameBox;
    private boolean hasSave;
    private boolean continueGame;
    /**
     * text, items and title carry the arguments of showMessage, showTitled and showList into
     * showScreen, which reads text for screens 34, 35 and 44, items for 43 and title for 43 and
     * 44.
     */
    String text;
    String items[];
    String title;
    boolean hasItems;
    private String lastName;
    private String highNames[];
    private int highScores[];
    public int mode;
    public boolean paused;
    public boolean soundOn;
    private boolean busy;

    public GameMIDletDRV() {
        // commandAction compares commands by identity, so screens must add these same instances
        // rather than new ones.
        abandonCommand = new Command("Abandonar", 3, 1);
        exitCommand = new Command("Salir", 3, 1);
        okCommand = new Command("OK", 4, 0);
        backCommand = new Command("Atrás", 3, 1);
        cancelCommand = new Command("Cancelación", 3, 1);
        emptyOkCommand = new Command("", 4, 0);
        emptyExitCommand = new Command("", 3, 1);
        running = true;
        nameBox = null;
        hasSave = false;
        hasItems = false;
        mode = 2;
        paused = false;
        soundOn = false;
        state = -4;
        firstRun = true;
        defaultFont = Font.getDefaultFont();
        currentFont = defaultFont;
        // MIDP constants for proportional face, bold style and small size.
        smallFont = Font.getFont(64, 1, 8);
        instance = this;
    }

    public void startApp() {
        // A null display means first start, so everything is built. Later calls only resume the
        // canvas.
        if(display == null)
            initialize();
        else
        if(view != null && display.getCurrent() == view && state == 24) {
            view.resume();
            display.setCurrent(view);
        }
    }

    void initialize() {
        display = Display.getDisplay(this);
        loaded = false;
        resources = new ResourceLoader(this);
        resources.showProgress("Iniciando...", null, null);
        highNames = new String[5];
        highScores = new int[5];
        // loadScores seeds five "XXX"/0 entries when the marker is missing, and readScores then
        // fills the arrays from record 2. Both need the arrays allocated just above.
        loadScores();
        readScores();
        resources.startLoading();
    }

    public void pauseApp() {
        // The three tick counters are cleared on every pause. When game.phase is 20 the method
        // stops here without showing the pause menu.
        if(game != null) {
            game.tickA = 0;
            game.tickB = 0;
            game.tickC = 0;
            if(game.phase == 20)
                return;
        }
        // Only an unfinished game in gameState 2 is paused, and it is replaced by the pause menu,
        // screen 25.
        if(view != null && !view.finished && view.gameState == 2) {
            view.pause();
            showScreen(25);
        }
    }

    public void destroyApp(boolean flag) {
        // release drops the view and clears display, so a later startApp would run initialize
        // again.
        release();
        instance.notifyDestroyed();
        instance = null;
    }

    public void release() {
        if(view != null) {
            view.shutdown();
            view = null;
        }
        display = null;
    }

    /**
     * Maps a main-menu label to the next screen number; an unknown label gives -1. "Encubierto"
     * resets the game to category 0 at difficulty 5. It then goes to menu 45 (continue or new
     * game) when loadGame(false) returns true, and otherwise straight to the quick guide 22.
     * "Juegos de Conducir" sets category 1 and opens menu 46, where the chosen row becomes the
     * difficulty.
     */
    private int screenForCommand(String s) {
        int i = -1;
        if(s.equals("Encubierto")) {
            continueGame = false;
            game.reset();
            game.category = 0;
            game.difficulty = 5;
            hasSave = loadGame(false);
            if(hasSave)
                i = 45;
            else
                i = 22;
        }
        else
        if(s.equals("Juegos de Conducir")) {
            game.reset();
            continueGame = false;
            game.category = 1;
            game.difficulty = 5;
            i = 46;
        }
        else
        if(s.equals("Máx. Puntuaciones"))
            i = 30;
        else
        if(s.equals("Sobre"))
            i = 9;
        else
        if(s.equals("Como Jugar"))
            i = 6;
        return i;
    }

    public void showMessage(int i, String s) {
        text = s;
        showScreen(i);
    }

    public void showTitled(int i, String s, boolean flag, String s1) {
        text = s;
        hasItems = flag;
        title = s1;
        showScreen(i);
    }

    public void showList(int i, String as[], boolean flag, String s) {
        items = as;
        hasItems = flag;
        title = s;
        showScreen(i);
    }

    /**
     * The switch sets up one of three things: a label list (as), a body text (s) with title s1, or
     * its own display handling, marked by flag (name box, score table, resumed game). The flags
     * then pick commands: flag5 OK, flag6 back, flag3 exit, flag4 abandon. A new List or Form gets
     * only the first of back, exit, abandon or cancel in that order, plus OK. The reused canvas
     * instead has each command added or removed by its flag.
     */
    public void showScreen(int i) {
        System.gc();
        Displayable obj1 = null;
        String as[] = null;
        Displayable obj2 = null;
        String s = null;
        String s1 = null;
        boolean flag = false;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;
        boolean flag5 = false;
        boolean flag6 = true;
        // Showing the current screen again keeps previousState, so a screen never becomes its own
        // back target.
        if(i != state)
            previousState = state;
        switch(i) {
        case 1:
            as = ResourceTable.MENU_MAIN;
            flag4 = true;
            flag6 = false;
            s1 = "  GTA Mobile  ";
            break;

        case 22:
            s = "Guiá Rápida\n------------\nEntrar/Salir del vehículo: 0\nVer Mapa: tecla *\n\nGiro Direccional\nMover Arriba: 2 o Arriba\nMover Abajo: 8 o Abajo\nMover Izquierda: 4 o Izquierda\nMover Derecha: 6 o Derecha\nMarcha Atrás: 5\n\nGiro Real\nAdelante: 2 o Arriba\nMarcha Atrás: 8 o Abajo\nMover Izquierda: 4 o Izquierda\nMover Derecha: 6 o Derecha\nQuemado Girar Izquierda: 1 o Arriba/Izquierda\nGirar Derecha: 3 o Arriba/Derecha\n\nE-Freno\nGirar Izquierda: 7 o Abajo/Izquierda\nGirar Derecha: 9 o Abajo/Derecha\n";
            flag5 = true;
            flag6 = true;
            break;

        case 9:
            s1 = "Sobre";
            s = "GTA Mobile es el juego Driv3r, pero completamente modificado y transformado en un GTA por Nimbus42. Este juego es exclusivo de JuegoNet, para obtener ayuda sobre GTA Mobile o si quiere aprender a modificar juegos visite el foro http://foro.juegonet.example en JuegoNet tambien puede encontrar mas juegos como este y mucho mas.                Nimbus42                                                                                                          ";
            break;

        case 29:
            // Takes up to three characters with constraint 0 (TextBox ANY). The box is shown here,
            // and its OK is handled in commandAction under state 29.
            nameBox = new TextBox("Introduce tus Iniciales:", null, 3, 0);
            nameBox.addCommand(okCommand);
            nameBox.setCommandListener(this);
            display.setCurrent(nameBox);
            flag = true;
            break;

        case -3: 
            s = "Iniciando...";
            break;

        case 24:
            // A missing or not-ready view goes through shutdownGame; a ready view is resumed.
            if(view == null)
                shutdownGame();
            else
            if(!view.isReady())
                shutdownGame();
            else
                view.resume();
            // When this case is reached from 39 through the call at the end of this method, the
            // loading form stays current. Otherwise the canvas becomes current with exit as its
            // only command, because flags 4, 5 and 6 remove abandon, OK and back.
            if(previousState == 39)
                flag = true;
            else
                obj1 = view;
            flag3 = true;
            flag6 = !true;
            break;

        // The loading form is built like any text screen, and the last lines of this method then
        // move the state on to 24.
        case 39:
            flag6 = false;
            flag5 = false;
            s = "Cargando...";
            break;

        case 43:
            as = items;
            s1 = title;
            flag6 = false;
            break;

        case 6:
            // Back from the help page always goes to the main menu, whatever screen came before.
            previousState = 1;
            s1 = "Como Jugar";
            s = "En GTA Mobile encarnaras a Claude, tienes que ayudarlo a cumplir todas las misiones para finalmente poder acabar el juego. El juego terminara cuando hayas acabado todas las misiones disponibles del GTA Mobile. Cada mision terminara cuando todas las metas de la mision hayan sido cumplidas. Sigue la flecha que aparece en la guantera de tu coche para encontrar cada punto de control.\n\nTu progreso se guardara automaticamente al final de cada mision.\n\nJuegos de Conducir\nPon a prueba tus habilidades como conductor en cada uno de los cinco tipos de misiones: Punto a Punto, Perseguir, Evadir, Matar y Defender. Tambien hay dos juegos de conducir que no pueden ser bloqueados y que te seran revelados una vez hayas completado todas las misiones secretas.";
            flag5 = true;
            break;

        case 30:
            // showHighScores sets its own form, so flag skips the generic display code below.
            showHighScores(true);
            flag = true;
            break;

        case 34:
            previousState = 1;
            s = text;
            break;

        case 35:
            s = text;
            flag4 = true;
            flag6 = false;
            break;

        case 0:
            as = ResourceTable.MENU_START;
            break;

        case 25:
            as = ResourceTable.MENU_PAUSE;
            // Back from the pause menu returns to the running game, screen 24.
            previousState = 24;
            flag6 = false;
            flag5 = false;
            break;

        case 44:
            s = text;
            s1 = title;
            flag5 = true;
            flag6 = false;
            break;

        case 45:
            s1 = "Encubierto";
            as = ResourceTable.MENU_SECRET;
            flag6 = !false;
            previousState = 1;
            break;

        case 46:
            s1 = "Juegos de Conducir";
            as = ResourceTable.MENU_DRIVING;
            flag6 = !false;
            previousState = 1;
            break;
        }
        if(!flag) {
            // With neither list nor text, only the canvas from case 24 reaches here with obj1 set.
            if(as == null && s == null) {
                // Reuse the game canvas and only adjust its commands
                if(obj1 != null) {
                    obj2 = obj1;
                    if(flag5)
                        obj2.addCommand(okCommand);
                    else
                        obj2.removeCommand(okCommand);
                    if(flag6)
                        obj2.addCommand(backCommand);
                    else
                        obj2.removeCommand(backCommand);
                    if(flag3)
                        obj2.addCommand(exitCommand);
                    else
                        obj2.removeCommand(exitCommand);
                    if(flag4)
                        obj2.addCommand(abandonCommand);
                    else
                        obj2.removeCommand(abandonCommand);
                }
            } else {
                if(as != null) {
                    // Type 3 is List.IMPLICIT, so picking a row fires List.SELECT_COMMAND, which
                    // commandAction treats like OK.
                    List list = new List(s1, 3);
                    obj2 = list;
                    for(int k = 0; k < as.length; k++)
                        list.append(as[k], null);

                } else {
                    Form form = new Form(s1);
                    form.append(s);
                    obj2 = form;
                }
                Command command = null;
                if(flag6)
                    command = backCommand;
                else
                if(flag3)
                    command = exitCommand;
                else
                if(flag4)
                    command = abandonCommand;
                else
                if(flag2)
                    command = cancelCommand;
                if(command != null)
                    obj2.addCommand(command);
                if(flag5)
                    obj2.addCommand(okCommand);
            }
            display.setCurrent(obj2);
            obj2.setCommandListener(this);
        }
        // hasItems is cleared so a flag from showList or showTitled applies to one screen only.
        state = i;
        hasItems = false;
        // Screen 39 chains straight into 24, so the loading form stays visible while case 24
        // readies or resumes the view.
        if(state == 39)
            showScreen(24);
    }

    /**
     * nextState starts at the current state. handled marks an OK or select. suppress skips the
     * final showScreen, either because a branch already showed something or because the app was
     * destroyed.
     */
    public void commandAction(Command command, Displayable displayable) {
        if(state == -3 || state == -4)
            return;
        try {
            boolean handled = false;
            boolean suppress = false;
            int selectedIndex = -1;
            String selectedLabel = null;
            int nextState = state;
            // On a List, the selected row and its label drive menu choices. Other screens leave
            // the index at -1 and the label null.
            if(displayable instanceof List) {
                selectedIndex = ((List)displayable).getSelectedIndex();
                selectedLabel = ((List)displayable).getString(selectedIndex);
            }
            // Some cases below rewrite command to backCommand so that the back handling further
            // down performs the move.
            if(command == okCommand || command == List.SELECT_COMMAND) {
                handled = true;
                switch(state) {
                // Start menu 0: the first row acts as back, and any other row quits the app.
                case 0:
                    if(selectedIndex == 0)
                        command = backCommand;
                    else
                    {
                        destroyApp(true);
                        suppress = true;
                    }
                    break;

                case 29:
                    // Stores the initials with the game's score and opens the table, screen 30. On
                    // failure it shows "Error" as screen 34, whose back leads to the main menu.
                    if(insertScore(nameBox.getString(), game.score))
                        nextState = 30;
                    else
                    {
                        suppress = true;
                        showMessage(34, "Error");
                    }
                    nameBox = null;
                    break;

                case 6:
                    nextState = 1;
                    break;

                case 25:
                    // Pause menu choices. Resume acts as back, since previousState is 24. Leave
                    // shuts the view and opens the main menu. The guide keeps previousState at 25,
                    // so its OK returns here. Showing the mission sets game.phase to 7 and opens
                    // screen 44 with the mission subtitle.
                    if(selectedLabel.equals("Vuelva Al Juego"))
                        command = backCommand;
                    else
                    if(selectedLabel.equals("Salir al menú")) {
                        view.shutdown();
                        nextState = 1;
                    } else
                    if(selectedLabel.equals("Guiá Rápida"))
                        nextState = 22;
                    else
                    if(selectedLabel.equals("Mostrar la misión")) {
                        game.phase = 7;
                        showTitled(44, LevelData.getSubtitle(game.missionIndex), false, null);
                        suppress = true;
                    }
                    break;

                case 30:
                    nextState = 1;
                    break;

                case 39:
                    suppress = true;
                    break;

                case 45:
                    // Both choices lead to the quick guide 22, whose OK then goes through loading
                    // screen 39 into the game.
                    if(selectedLabel.equals("Continuar con la Partida")) {
                        continueGame = true;
                        loadGame(true);
                    } else
                    if(selectedLabel.equals("Partida Nueva")) {
                        continueGame = false;
                        game.reset();
                    }
                    nextState = 22;
                    break;

                case 46:
                    game.difficulty = selectedIndex;
                    nextState = 22;
                    break;

                case 22:
                    // From the pause menu the guide returns there; from anywhere else it starts
                    // loading.
                    if(previousState == 25)
                        nextState = previousState;
                    else
                        nextState = 39;
                    break;

                case 1:
                    nextState = screenForCommand(selectedLabel);
                    break;

                case 44:
                    // selectEntry picks the next screen. For any result other than 24 or 25,
                    // nothing is shown from here.
                    nextState = game.selectEntry(-1);
                    if(nextState != 24 && nextState != 25)
                        suppress = true;
                    break;

                case 43:
                    nextState = game.selectEntry(selectedIndex);
                    if(nextState != 24)
                        suppress = true;
                    break;

                default:
                    suppress = true;
                    break;
                }
            }
            // Back goes to previousState. Exit pauses the view and opens the pause menu. Abandon
            // quits on screen 35 and opens start menu 0 anywhere else.
            if(command == backCommand)
                nextState = previousState;
            else
            if(command == exitCommand) {
                view.pause();
                nextState = 25;
            } else
            if(command == abandonCommand) {
                if(state == 35) {
                    suppress = true;
                    destroyApp(true);
                } else
                {
                    nextState = 0;
                }
            } else
            if(command != cancelCommand && !handled) {
                suppress = true;
            }
            if(!suppress)
                showScreen(nextState);
        }
        catch(Exception exception) { }
    }

    public void shutdownGame() {
        try {
            // Errors from finish are ignored, and gameState is set to 2 either way.
            view.finish();
        }
        catch(Exception exception) { }
        view.gameState = 2;
    }

    /**
     * Lists the five name and score pairs, each followed by a divider. The OK command leads from
     * state 30 back to the main menu.
     */
    private void showHighScores(boolean flag) {
        String s = null;
        String as[] = null;
        int ai[] = null;
        if(flag) {
            s = "Máx. Puntuaciones";
            as = highNames;
            ai = highScores;
        }
        String s1 = "";
        for(int i = 0; i < 5; i++) {
            s1 = s1 + as[i] + "\n";
            s1 = s1 + ai[i] + "\n----------\n";
        }

        Form form = new Form(s);
        form.append(s1);
        form.addCommand(okCommand);
        display.setCurrent(form);
        form.setCommandListener(this);
    }

    // Checks the save store marker; recreates default high scores when it is missing
    private boolean loadScores() {
        boolean flag = false;
        byte abyte0[] = GameContext.readRecord("s.dat", 1);
        // The marker is valid only as exactly four bytes all equal to 1. Anything else deletes the
        // store and rebuilds it.
        if(abyte0 == null || abyte0.length != 4 || abyte0[0] != 1 || abyte0[1] != 1 || abyte0[2] != 1 || abyte0[3] != 1) {
            GameContext.deleteRecord("s.dat");
            byte abyte1[] = new byte[1];
            abyte1[0] = 0;
            for(int i = 0; i < 5; i++) {
                highNames[i] = new String("XXX");
                highScores[i] = 0;
            }

            lastName = "";
            // Records are written in order: the score table to record 2, then a blank 2048-byte
            // record 4, and the marker record 1 last. So a marker exists only once the other two
            // were written.
            if(saveScores()) {
                byte abyte2[] = new byte[2048];
                if(abyte2 == null || !GameContext.writeRecord("s.dat", 4, abyte2)) {
                    flag = false;
                } else {
                    byte abyte3[] = new byte[4];
                    abyte3[3] = 1;
                    abyte3[2] = 1;
                    abyte3[1] = 1;
                    abyte3[0] = 1;
                    if(GameContext.writeRecord("s.dat", 1, abyte3))
                        flag = true;
                }
            }
        } else {
            flag = true;
        }
        // Even a valid store returns false when recordSize reports less than 5120.
        if(flag && GameContext.recordSize("s.dat") < 5120)
            flag = false;
        return flag;
    }

    private void readScores() {
        try {
            // Reads the layout saveScores writes: five UTF name and int score pairs, then the last
            // entered name. A failed read leaves the remaining entries unchanged.
            DataInputStream datainputstream = GameContext.openRecord("s.dat", 2);
            for(int i = 0; i < 5; i++) {
                highNames[i] = new String(datainputstream.readUTF());
                highScores[i] = datainputstream.readInt();
            }

            lastName = datainputstream.readUTF();
            datainputstream.close();
        }
        catch(Exception exception) { }
    }

    /**
     * Only a score strictly above the fifth entry qualifies; a tie does not.
     */
    public boolean qualifiesForScore(int i) {
        return i > highScores[4];
    }

    private boolean insertScore(String s, int i) {
        int j;
        // Finds the first slot with a lower score, so equal scores go after older ones. Example:
        // with scores 500,400,300,200,100 and i = 350, j stops at 2. The loop below shifts 300 and
        // 200 down a place, drops 100, and puts 350 at index 2. Callers must check
        // qualifiesForScore first, otherwise j reaches 5.
        for(j = 0; j < 5 && i <= highScores[j]; j++);
        for(int k = 4; k > j; k--) {
            highNames[k] = highNames[k - 1];
            highScores[k] = highScores[k - 1];
        }

        String as[] = highNames;
        lastName = s;
        as[j] = s;
        highScores[j] = i;
        return saveScores();
    }

    /**
     * Writes the table in the order readScores reads it. Returns false when the record write fails
     * or an exception occurs.
     */
    private boolean saveScores() {
        boolean flag = false;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for(int i = 0; i < 5; i++) {
                dataoutputstream.writeUTF(highNames[i]);
                dataoutputstream.writeInt(highScores[i]);
            }

            dataoutputstream.writeUTF(lastName);
            flag = GameContext.writeRecord("s.dat", 2, bytearrayoutputstream.toByteArray());
        }
        catch(Exception exception) { }
        return flag;
    }

    private boolean loadGame(boolean flag) {
        return game.restore(GameContext.openRecord("s.dat", 4), flag);
    }

    public boolean saveGame() {
        // Stores serialize(false) in record 4, the record loadGame reads.
        return GameContext.writeRecord("s.dat", 4, game.serialize(false));
    }

    public void run() {
    }

    public void startGame() {
        // Unloads resource set (1,1) and loads (1,2), then builds a fresh GameContext and
        // GameView. Image 2 becomes the view's splash and a 3000 ms timer starts.
        resources.unload(1, 1);
        resources.loadResource(1, 2);
        game = new GameContext(this);
        view = new GameView(game, this);
        view.splash = resources.getImage(2);
        view.startTimer(0, 3000);
        running = false;
    }

    public void stopGame() {
        // Undoes the load from startGame, drops the splash, sets the view's gameState to 0 and
        // returns to the main menu.
        resources.unload(1, 2);
        view.splash = null;
        view.gameState = 0;
        showScreen(1);
        System.gc();
    }

}
