/*
 * Runs the game's screens as a state machine keyed by numbered states. setState leaves the old
 * state, lays out the new one through GameCore (panel, labels, commands) and schedules the
 * MIDlet's run callback. update reads the keys each frame and picks a next value: values below
 * 1000 are states passed to setState, and values from 1000 up are one-shot actions such as exit,
 * new or loaded game, option toggles and opening a URL. render paints whichever state is current.
 * License states in the 300s poll licenseResult, which worker threads started here fill with the
 * LicenseClient reply. All fields are static and are shared with GameCore and the MIDlet.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameFlow {
    /**
     * Read and set only under lock in startGameOnce; while it is true, that method makes no
     * further callSerially request.
     */
    public static boolean callbackScheduled = false;
    /**
     * Monitor that guards callbackScheduled and the check of the MIDlet's runScheduled flag.
     */
    public static Object lock = new Object();
    
    /**
     * Product sent to login and refreshLicense. States 301 and 302 switch it to the rent or buy id
     * when they start a login.
     */
    public static String productId = "default";
    public static LicenseClient licenseChecker = new LicenseClient();
    /**
     * -999 means a license screen is waiting to start a request, and -998 means a worker thread is
     * still running. Any other value is a reply that the polling state acts on: 200 is success,
     * and on state 304 the value 600 leads to the charge confirmation.
     */
    public static int licenseResult = -1;
    /**
     * Text for panels 300, 305 and 306. Panels 305 and 306 set it back to null once shown, so the
     * next visit falls back to the default text.
     */
    public static String licenseMessage;
    /**
     * Retry target for panel 306. A login from 301 or 302 records its own state here. Before any
     * login it is 309, the rent/buy choice.
     */
    public static short lastLicenseState = 309;
    
    /**
     * Both start at -1, before the first setState. previousState is the return target that panels
     * 2, 7, 8 and 10 use.
     */
    public static int state = -1;
    public static int previousState = -1;
    /**
     * Sum of the deltas passed to update since layoutState last reset it. Logo states 13 to 15
     * move on once it passes 2000.
     */
    public static long elapsedTime;

    // Languages from /multi.dat (or the one code named by ms-multiLang); set by the MIDlet.
    public static boolean configLoading;
    public static boolean multiLanguage;
    /**
     * Index into both languageNames and languageCodes. Case 106 of update wraps it at either end.
     */
    public static int languageIndex;
    public static String[] languageNames;
    public static String[] languageCodes;
    // Set by the MIDlet every 2 s; frames with nothing to repaint then wait 10 ms.
    public static boolean pollDue;
    // When set, the next initCommands builds only an "OK" command.
    public static boolean ready = false;

    /**
     * Sets up the canvas, fonts, strings, commands and options. The strings of the first
     * language are read here; a choice on screen 106 reads the chosen one.
     */
    public static void init(GameMIDletMono2 m) {
        // Must be set before applyLanguage, which opens the strings resource through the MIDlet's
        // class.
        GameCore.midlet = m;
        GameCore.display = Display.getDisplay(m);
        // -1 means no game is set. layoutState uses this to choose the main menu (6) over the
        // in-game menu (11) as the return target.
        GameCore.pendingIndex = -1;
        GameCore.instance = new GameCore();
        GameCore.initFontTables();
        GameCore.initFonts(false);
        applyLanguage();
        GameCore.loadOptions();
        GameCore.initSectionTables();
        // Shows the canvas and records it as currentDisplayable in one assignment.
        GameCore.display.setCurrent(GameCore.currentDisplayable = GameCore.instance);
        // Passes -1 for both arguments, the same values layoutState passes when a state sets
        // neither a command nor a shortcut.
        GameCore.setCommands(-1, -1);
    }

    // Reads the strings file of the chosen language and builds the commands from it.
    private static void applyLanguage() {
        try {
            // The resource name is "/" followed by the chosen code. A missing resource or a read
            // error from loadTexts ends up in the catch below.
            DataInputStream dis = new DataInputStream(GameCore.midlet.getClass().getResourceAsStream("/" + languageCodes[languageIndex]));
            GameCore.loadTexts(dis);
            dis.close();
        } catch (Exception e) {
            // Failures stay silent unless debugging is on. In that case the exception text goes to
            // the panel of state 2, which returns to previousState.
            if (GameMIDletMono2.debugEnabled) {
                GameMIDletMono2.debugMessage = "AppInterface.init()\n" + e.toString() + "\n" + e.getMessage();
                setState(2);
            }
        }
        // Runs even after a failure, so the commands are built from whatever strings did load.
        GameCore.initCommands();
    }

    // Shows string id (a loading failure) in a message panel that leads to the exit prompt.
    public static void showMessage(int id) {
        // setState(3) first lays out the exit prompt. The titled panel shown next replaces it,
        // keeps the loading message and targets 7, the quit prompt.
        setState(3);
        GameCore.showTitledPanel(null, GameCore.getString(id), 7, -1, 10);
    }

    public static void shutdown() {
        // Sound is stopped before GameCore releases its resources.
        SoundPlayer.stopCurrent();
        GameCore.releaseAll();
    }

    /**
     * Requests the MIDlet's run through callSerially at most once while both flags are false. Both
     * flags are set before the request, so a second caller sees them set. The lock is released
     * before updateSuspended is cleared.
     */
    public static final void startGameOnce() {
        synchronized(lock) {
            if (!callbackScheduled) {
                callbackScheduled = true;
                if (!GameMIDletMono2.runScheduled) {
                    GameMIDletMono2.runScheduled = true;
                    GameCore.display.callSerially(GameCore.midlet);
                }
            }
        }

        // Runs on every call, even when nothing was scheduled, so a suspended update loop resumes.
        GameCore.updateSuspended = false;
    }

    /**
     * Does nothing when nextState equals state, so re-entering the current state keeps its layout
     * and timers. previousState is saved before the layout because panels 2, 7, 8 and 10 read it
     * as their return target.
     */
    public static void setState(int nextState) {
        if (state != nextState) {
            GameCore.animationProgress = 0;
            previousState = state;

            // Runs while state still holds the old value, because leaveState chooses what to
            // release by that value.
            leaveState();
            state = nextState;
            layoutState();

            GameCore.needsRedraw = true;
            // 2 requests a full repaint of two frames. The 200 timer and startGameOnce make sure a
            // frame follows the change.
            GameCore.redrawNeeded = 2;
            GameCore.startTimer(200);
            startGameOnce();
        }
    }

    /**
     * Each case may override cmd and shortcut, and the last three calls apply them. Their defaults
     * are -1 (no command) and 8. The displayable is always GameCore.instance.
     */
    private static void layoutState() {
        // Insets the palette area by 3 pixels and keeps it above the bottom text line. For
        // example, on a 176x208 screen with a 14-pixel font: (3, 3, 173, 208-14-4-3 = 187).
        GameCore.setPaletteRgb(3, 3, GameCore.screenWidth - 3, GameCore.screenHeight - GameCore.getFontHeight(GameCore.bottomMargin) - 4 - 3);

        // menu to return to: the main menu (6), or the in-game menu (11) while a game is set
        int onKeyboardCommandId = 6;
        if(GameCore.pendingIndex != -1) {
            onKeyboardCommandId = 11;
        }

        elapsedTime = 0L;

        int cmd = -1;
        int shortcut = 8;
        GameCore nextDisplay = GameCore.instance;
        switch(state) {
        case 17:
            GameCore.showHelp();
            cmd = 2;
            break;
        case 18:
            GameCore.showLevelMenu();
            cmd = 2;
            break;
        case 7:
            // Quit prompt. Backing out returns to previousState. String 9 leads to action 1000
            // (exit) and string 10 returns to the menu.
            GameCore.showPromptOffset(GameCore.getString(4), false, previousState, 1);
            GameCore.showLabelAt(GameCore.getString(9), 1000, 0);
            GameCore.showLabelAt(GameCore.getString(10), onKeyboardCommandId, 0);
            cmd = 2;
            break;
        case 12:
            // Submenu whose two entries open panels 121 and 122. Both panels return here.
            GameCore.showPrompt(GameCore.getString(475), false, onKeyboardCommandId);
            GameCore.showLabelAt(GameCore.getString(476), 121, 0);
            GameCore.showLabelAt(GameCore.getString(477), 122, 0);
            cmd = 2;
            break;
        case 122:
            GameCore.showTitledPanel(GameCore.getString(477), GameCore.getString(21), 12, -1, 8);
            break;
        case 121:
            GameCore.showTitledPanel(GameCore.getString(476), GameCore.getString(20), 12, -1, 8);
            break;
        case 107:
            // In demo mode, upSellMode 1 shows an upsell panel, with the URL if one is set. Mode 2
            // with a URL switches to 109. Other modes add no upsell panel. The case then falls
            // into 104.
            if (GameMIDletMono2.demoMode) {
                switch (GameMIDletMono2.upSellMode) {
                    case 1:
                        if (GameMIDletMono2.upSellUrl != null) {
                            GameCore.showTitledPanel(GameCore.getString(488), GameCore.formatText(494, new String[]{
                                String.valueOf(GameMIDletMono2.upSellUrl), ""
                            }), 7, -1, 10);
                        } else {
                            GameCore.showTitledPanel(GameCore.getString(488), GameCore.getString(493), 7, -1, 10);
                        }
                        break;
                    case 2:
                        if (GameMIDletMono2.upSellUrl != null) {
                            // setState runs a whole leave and layout cycle for 109 inside this
                            // call. The cmd and shortcut set next repeat those of 109, so the
                            // commands applied at the end of this call agree with it.
                            setState(109);
                            cmd = 11;
                            shortcut = 4;
                        } else {
                            GameCore.showTitledPanel(GameCore.getString(488), GameCore.getString(493), 7, -1, 10);
                        }
                        break;
                }

                if (GameMIDletMono2.upSellMode != 2) {
                    shortcut = 7;
                }
            }
            // fall through
        case 104:
            // linkMode 1 only shows the link text. Mode 2 with a non-empty URL adds action 1015,
            // which opens the link. A null or empty URL shows string 486 instead. Other modes show
            // no panel.
            switch(GameMIDletMono2.linkMode) {
                case 1:
                    String s;
                    if(GameMIDletMono2.linkUrl != null && !GameMIDletMono2.linkUrl.equals("")) {
                        s = GameCore.formatText(487, String.valueOf(GameMIDletMono2.linkUrl));
                    } else {
                        s = GameCore.getString(486);
                    }

                    GameCore.showTitledPanel(GameCore.getString(485), s, onKeyboardCommandId, -1, 10);
                    break;
                    
                case 2:
                    if(GameMIDletMono2.linkUrl != null && !GameMIDletMono2.linkUrl.equals("")) {
                        String s2 = GameCore.formatText(487, String.valueOf(GameMIDletMono2.linkUrl));
                        GameCore.showTitledPanel(GameCore.getString(485), s2, onKeyboardCommandId, 1015, 10);
                        cmd = 2;
                    } else {
                        String s2 = GameCore.getString(486);
                        GameCore.showTitledPanel(GameCore.getString(485), s2, onKeyboardCommandId, -1, 10);
                    }
                    break;
            }
            break;
            
        case 109:
            cmd = 11;
            shortcut = 4;
            break;
            
        // Language picker. update and render handle it directly, so there is no panel and shortcut
        // is -1.
        case 106:
            cmd = 2;
            shortcut = -1;
            break;


        case 108:
            cmd = 6;
            shortcut = 7;
            break;
            
        case 8:
            GameCore.showPromptOffset(GameCore.getString(5), false, previousState, 1);
            GameCore.showLabelAt(GameCore.getString(9), 1001, 0);
            GameCore.showLabelAt(GameCore.getString(10), onKeyboardCommandId, 0);
            cmd = 2;
            break;
            
        case 0:
            cmd = 3;
            shortcut = 9;
            break;
            
        case 1:
            // Re-initialises GameCore and starts loader task 0. update waits on
            // BackgroundLoader.progress to leave this state.
            GameCore.init(GameCore.midlet);
            shortcut = -1;
            BackgroundLoader.startTask(0, 0);
            break;
            
        case 3:
            GameCore.showTitledPanel(null, GameCore.getString(440), 6, -1, 10);
            break;
            
        case 10:
            GameCore.showTitledPanel(GameCore.getString(16), GameCore.getString(0), previousState, -1, 10);
            break;
            
        case 2:
            GameCore.showTitledPanel("Exception", GameMIDletMono2.debugMessage, previousState, -1, 10);
            break;
            
        case 4:
            // Splash screen with a limit of 3250. It preloads the 17 effects 131073 to 131089 and
            // plays the first. update leaves for 13 once playerMp reaches 3250, and leaveState
            // stops the sound and releases the splash.
            GameCore.initSplash();
            GameCore.setSplashLimit(3250);
            SoundPlayer.preload(131073);
            SoundPlayer.preload(131074);
            SoundPlayer.preload(131075);
            SoundPlayer.preload(131076);
            SoundPlayer.preload(131077);
            SoundPlayer.preload(131078);
            SoundPlayer.preload(131079);
            SoundPlayer.preload(131080);
            SoundPlayer.preload(131081);
            SoundPlayer.preload(131082);
            SoundPlayer.preload(131083);
            SoundPlayer.preload(131084);
            SoundPlayer.preload(131085);
            SoundPlayer.preload(131086);
            SoundPlayer.preload(131087);
            SoundPlayer.preload(131088);
            SoundPlayer.preload(131089);
            GameCore.playEffect(131073, 0);
            shortcut = -1;
            break;
            
        case 13:
            // Only logo 13 plays an effect. 1011 and 1012 unload this sound later.
            GameCore.playEffect(131074, 0);
            // fall through now
        case 14:
        case 15:
            // Logos 13, 14 and 15 load images 4, 5 and 6 in slot 0. leaveState releases the same
            // index.
            GameCore.getImage(state - 9, 0);
            shortcut = -1;
            break;
            
        case 5:
            // The game screen takes its commands from GameCore. -2 in either field means none, so
            // -1 is passed.
            if(GameCore.nextState != -2) {
                cmd = GameCore.nextState;
            } else {
                cmd = -1;
            }

            if(GameCore.pageHeight != -2) {
                shortcut = GameCore.pageHeight;
            } else {
                shortcut = -1;
            }
            break;
            
        case 6:
            // Main menu. Backing out goes to the quit prompt 7, and the demo timer is reset. The
            // entries depend on demo expiry, on a saved game and on upSellMode.
            GameCore.showPrompt(GameCore.getString(GameMIDletMono2.demoMode? 488 : 480), false, 7);
            GameMIDletMono2.demoTimerStart = -1L;
            
            if (GameMIDletMono2.demoMode && GameMIDletMono2.demoExpired) {
                if (GameMIDletMono2.upSellMode == 2) {
                    GameCore.showLabelAt(GameCore.getString(489), 1014, 0);
                }
            } else {
                // A non-empty record 1 in store "s" counts as a saved game. Outside demo it adds
                // continue (1013) and a new-game warning (21).
                if (GameCore.getRecordSize("s", 0x00000001) > 0) {
                    if (!GameMIDletMono2.demoMode) {
                        GameCore.showLabelAt(GameCore.getString(88), 1013, 0);
                    	GameCore.showLabelAt(GameCore.getString(15), 21, 0);
                    } else {
                        if (GameMIDletMono2.upSellMode == 2) {
							GameCore.showLabelAt( GameCore.getString( 489 ), 1014, 0 );
							GameCore.showLabelAt( GameCore.getString( 491 ), 108, 0 );
						} else {
							GameCore.showLabelAt( GameCore.getString( 15 ), 17, 0 );
						}
					}
				} else {
					if (GameMIDletMono2.upSellMode == 2) {
						GameCore.showLabelAt( GameCore.getString( 489 ), 1014, 0 );
						GameCore.showLabelAt( GameCore.getString( 491 ), 108, 0 );
					} else {
						GameCore.showLabelAt(GameMIDletMono2.demoMode? "Start Demo" : GameCore.getString(15), 17, 0);
					}
				}
			}

			GameCore.showLabelAt(GameCore.getString(478), 9, 0);
			GameCore.showLabelAt(GameCore.getString(475), 12, 0);
			GameCore.showLabelAt(GameCore.getString(16), 10, 0);        
			
			if (GameMIDletMono2.linkEnabled) {
			    GameCore.showLabelAt( GameCore.getString( 485 ), 104, 0 );
			}
			GameCore.showLabelAt(GameCore.getString(13), 7, 0);
			cmd = 2;
			shortcut = 7;
		break;
            
        case 9:
            // Options screen. Entries 1003 and 1004 toggle options 0 and 1, and the second entry
            // is hidden when hideSecondOption is set.
            cmd = 5;
            GameCore.showPrompt(GameCore.getString(478), false, onKeyboardCommandId);
            GameCore.showLabelAt(GameCore.getLabel2(0), 1003, 0);
            if(!GameMIDletMono2.hideSecondOption) {
                GameCore.showLabelAt(GameCore.getLabel2(1), 1004, 0);
            }
            break;
            
        case 11:
            // In-game menu. Backing out or picking string 18 resumes 5. The other entries lead to
            // 12, 9 and the quit prompt 8.
            GameCore.showPrompt(GameCore.getString(6), false, 5);
            GameCore.showLabelAt(GameCore.getString(18), 5, 0);
            GameCore.showLabelAt(GameCore.getString(475), 12, 0);
            GameCore.showLabelAt(GameCore.getString(478), 9, 0);
            GameCore.showLabelAt(GameCore.getString(480), 8, 0);
            cmd = 2;
            break;
            
        case 19:
            // 19 resets the menu for a new game (menuMode 0). 20 pauses the running one (menuMode
            // 1). update maps their result 1 to 1011 or 1012.
            GameCore.resetMenu();
            GameCore.layoutMenu();
            GameCore.menuMode = 0;
            cmd = 6;
            break;
            
        case 20:
            GameCore.pauseGame();
            GameCore.layoutMenu();
            GameCore.menuMode = 1;
            cmd = 6;
            break;
            
        case 21:
            // Confirmation panel: backing out goes to the main menu 6, the other choice goes to
            // 17.
            GameCore.showTitledPanel(GameCore.getString(7), GameCore.getString(8), 6, 17, 10);
            cmd = 2;
            break;
            
        case 300:
            // Charge confirmation. Accepting goes to 304 and declining exits through 1000. -999
            // lets 304 start its refresh request on its first frame.
            GameCore.showTitledPanel(productId == GameMIDletMono2.buyProductId? "Buy Game?" : "Rent Game?", licenseMessage, 1000, 304, 10);
            licenseResult = -999;
            cmd = 12;
            shortcut = 13;
            break;
            
        case 309:
            // Rent/buy choice, reached when checkLicense returns 5. Backing out exits through
            // 1000.
            GameCore.showPrompt("To continue playing this game", false, 1000);
            GameCore.showLabelAt("Rent", 301, 0);
            GameCore.showLabelAt("Buy", 302, 0);
            licenseResult = -999;
            cmd = 2;
            shortcut = 7;
            break;
            
        case 301:
        case 302:
        case 304:
            // Wait panels with no targets. update polls licenseResult and leaves when a reply
            // arrives.
            GameCore.showTitledPanel("Connecting", "Please wait...", -1, -1, 10);
            cmd = 0;
            shortcut = 1;
            break;
            
        case 303:
            GameCore.showTitledPanel("Connected", "Starting Game...", -1, -1, 10);
            cmd = 0;
            shortcut = 1;
            break;
            
        case 306:
            // Retry goes back to whichever of 301 or 302 started the last login, or to 309 if none
            // has.
            if(licenseMessage == null) licenseMessage = "Unable to get license";      
            GameCore.showTitledPanel("Connection Problems", licenseMessage + "\nRetry?", 1000, lastLicenseState, 10);
            licenseMessage = null;
            cmd = 2;
            shortcut = 7;
            break;
            
        case 305:
            if(licenseMessage == null) licenseMessage = "Unable to get license";
            // Retry goes to 307, which runs the license check again.
            GameCore.showTitledPanel("Error: " + licenseMessage, "Problem starting game.\nRetry?", 1000, 307, 10);
            licenseMessage = null;
            cmd = 2;
            shortcut = 7;
            break;
            
        case 307:
            GameCore.showTitledPanel("Starting", "Please wait...", -1, -1, 10);
            cmd = 0;
            shortcut = 1;
            break;
            
        }
        
        // Old commands are cleared before the new ones are set, so no command carries over from
        // the previous state.
        GameCore.clearCommands();
        GameCore.showDisplayable(nextDisplay);
        GameCore.setCommands(cmd, shortcut);
    }

    private static void leaveState() {
        // Releases what the layout of the old state loaded: the splash, its sound and resource (1,
        // 2) for 4, and logo image state-9 for 13 to 15.
        switch(state) {
        case 4:
            SoundPlayer.stopCurrent();
            GameCore.releaseSplash();

            GameCore.releaseResource(1, 2);
            break;
            
        case 14:
        case 15:
        case 13:
            GameCore.releaseResource(1, state - 9);

            break;
        }

        // Runs after every state change, whether or not anything was released.
        System.gc();
    }

    public static void loadSettings() {
        // Parses strings 536 to 539 in order. The first string that fails to parse stops the rest,
        // and the fields already set keep their new values.
        try {
            GameCore.counter = Integer.parseInt(GameCore.getString( 536 ));
            GameCore.level = Integer.parseInt(GameCore.getString( 537 ));
            GameCore.menuY = Integer.parseInt(GameCore.getString( 538 ));
            GameCore.percentDivisor = Integer.parseInt(GameCore.getString( 539 ));
        } catch (Exception e) { }
    }

    /**
     * Called once per frame with the time step and the held and pressed key bits. Each case may
     * choose newState. Afterwards, values from 0 to 999 become a state change with a click effect,
     * and values of 1000 or more are actions.
     */
    public static void update(int delta, int buttonHeld, int buttonPressed) {
        
		// Returns before anything else, including the startGameOnce call at the end.
		if (GameCore.updateSuspended) {
		    return;
		}

        elapsedTime += delta;
        int newState = -1;

        // Outside state 0, bit 2097152 is copied into the right bit 0x800000. In the game state 5
        // it goes into the left bit 0x400000 instead.
        int mask = 8388608;
        if(state == 5) {
            mask = 4194304;
        }

        if ((buttonHeld & 2097152) != 0 && state != 0) {
            buttonHeld |= mask;
        }
        if ((buttonPressed & 2097152) != 0 && state != 0) {
            buttonPressed |= mask;
        }

        switch(state) {
        case -1:
            break;
            
            case 0: {
				// the fire key acts as the left softkey
				if ((buttonHeld & GameCore.keyMasks[4]) != 0) {
                    buttonHeld |= 0x400000;
                }
                boolean left1 = (buttonHeld & 4194304) != 0;
                boolean right1 = (buttonHeld & 8388608) != 0;
                if (!left1 && !right1) {
                    break;
                }
                // Option 0 is toggled when its "value is 0" test differs from the right key. For
                // example, option 0 at 0 with only the left key gives true != false, so it
                // toggles. Either key then starts loading (1).
                boolean leftSoftkeyDown1 = GameCore.optionValues3[0] == 0;
                if (leftSoftkeyDown1 != right1) {
                    GameCore.toggleOption(0, false);
                }
                newState = 1;
                break;
            }

        case 1:
            // Loading is done when progress equals frameDelay. Until then each frame sleeps 100
            // ms.
            if (BackgroundLoader.progress == BackgroundLoader.frameDelay) {
                newState = GameMIDletMono2.stateAfterLoad;
            } else {
                try {
                    Thread.sleep(100L);
                } catch(Throwable t) { }
            }

            GameCore.needsRedraw = true;
            break;
            
        case 4:
            // A delta above 300 does not advance the splash.
            if (delta > 300) {
                break;
            }
            GameCore.advanceSplash(delta);
            if (GameCore.playerMp == 3250) {
                newState = 13;
            }
            GameCore.needsRedraw = true;
            break;
            
        case 5:
            // The left softkey opens the in-game menu only when a left command exists. Otherwise
            // all keys go to processInput.
            if ((buttonHeld & 0x400000) != 0 && GameCore.getLeftCommand() != null) {
                newState = 11;
                break;
            }
            GameCore.processInput(delta, buttonHeld, buttonPressed);
            break;
            
        case 17: {
            if(GameMIDletMono2.oneTimeDemo) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    // Writes a single false boolean as record 1 of the settings store and clears
                    // oneTimeDemo, so this block runs only on the first frame of setup.
                    dos.writeBoolean(false);

                    GameCore.saveRecord(GameMIDletMono2.settingsRecordName, 1, bos.toByteArray());
                    dos.close();
                    bos.close();
                }
                catch(Exception e) {
                    System.out.println("there was an error saving!");
                }
                GameMIDletMono2.oneTimeDemo = false;
            }
            
            // Result 0 goes back to the main menu and 1 goes to the level menu. Any other result
            // stays here.
            switch(GameCore.handleLevelKeys(buttonHeld)) {
            case 0:
                newState = 6;
                break;
                
            case 1:
                newState = 18;
                break;
            }
            break;
        }
        
        case 18: {
            // Result 0 goes back to help and 1 goes to the new-game selection 19.
            switch(GameCore.handleKeys(buttonHeld)) {
            case 0:
                newState = 17;
                break;

            case 1:
                newState = 19;
                break;
            }
            break;
        }
        
        case 19: {
            // Result 0 goes back to the level menu and 1 starts a new game (1011).
            switch(GameCore.handleInput(delta, buttonHeld, buttonPressed)) {
            case 0:
                newState = 18;
                break;
            
            case 1:
                newState = 1011;
                break;
            }
            break;
        }
        
        case 20: {
            // Result 0 goes to the main menu and 1 resumes the game (1012).
            switch(GameCore.handleInput(delta, buttonHeld, buttonPressed)) {
            case 0:
                newState = 6;
                break;
            
            case 1:
                newState = 1012;
                break;
            }
            break;
        }

        case 13:
        case 14:
        case 15: {
            // Each logo shows for over 2000 after its layout. 13 is followed by 14 and 14 by 15.
            // After 15 comes the main menu if the game is demo or licensed, otherwise the license
            // check 307.
            boolean l = elapsedTime > 2000L;
            if(l) {
                newState = state < 15? state + 1 : (GameMIDletMono2.demoMode || GameMIDletMono2.licensed? 6 : 307);
            }

            GameCore.needsRedraw = true;
            break;
        }

        case 109: {
            // the fire key acts as the left softkey
            if((buttonHeld & GameCore.keyMasks[4]) != 0) {
                buttonHeld |= 4194304;
            }

            // The right key is tested second, so when both keys are held, 6 replaces 1014.
            boolean left = (buttonHeld & 4194304) != 0;
            if(left) {
                newState = 1014;
            }

            boolean right = (buttonHeld & 8388608) != 0;
            if(right) {
                newState = 6;
            }
            break;
        }

        // Language choice, moved from GameScreen.13: left/right pick, fire or left soft key takes it.
        case 106: {
            if ((buttonHeld & GameCore.keyMasks[4]) != 0) {
                buttonHeld |= 0x400000;
            }
            if ((buttonHeld & 0x400000) != 0) {
                applyLanguage();
                newState = 0;
            }
            boolean moved = false;
            if ((buttonHeld & GameCore.keyMasks[2]) != 0) {
                languageIndex--;
                moved = true;
            } else if ((buttonHeld & GameCore.keyMasks[3]) != 0) {
                languageIndex++;
                moved = true;
            }
            // languageIndex moves by one step per frame, so these checks wrap it around both ends.
            if (languageIndex == -1) {
                // Example with 3 names: index 0 moves to -1 and becomes 2, and index 2 moves to 3
                // and becomes 0.
                languageIndex = languageNames.length - 1;
            }
            if (languageIndex == languageNames.length) {
                languageIndex = 0;
            }
            if (moved) {
                GameCore.needsRedraw = true;
                GameCore.redrawNeeded = 1;
            }
            break;
        }


        case 108: {
            // the fire key acts as the left softkey
            if((buttonHeld & GameCore.keyMasks[4]) != 0) {
                buttonHeld |= 4194304;
            }

            boolean left = (buttonHeld & 4194304) != 0;
            if(left) {
                // Changes state at once rather than through newState, so no click effect plays.
                setState(17);
            }

            boolean right = (buttonHeld & 8388608) != 0;
            if(right) {
                GameCore.midlet.destroyApp(true);
            }
            break;
        }
            

        case 307:
            // Runs on the update thread, not a worker. 200 marks the game licensed, 5 leads to the
            // rent/buy choice, and any other code is shown as text on 305.
            licenseResult = licenseChecker.checkLicense();
            if (licenseResult == 200) {
                GameMIDletMono2.licensed = true;
                newState = 6;
            } else if (licenseResult == 5) {
                newState = 309;
            } else {
                licenseMessage = "" + licenseResult;
                newState = 305;
            }       
            break;
            
        case 303:
            newState = 6;
            break;
            
        case 304: 
            // The first frame marks the request as running (-998) before starting the thread, so
            // later frames start no second request.
            if(licenseResult == -999) {
                licenseResult = -998;
                new Thread() {
                    public final void run() {
                         licenseResult = licenseChecker.refreshLicense( productId );
                    }
                }.start();
            } else if (licenseResult != -998) {
				switch (licenseResult) {
				// 600 turns lastError into the charge text for panel 300, 200 leads to 303, and
				// any other reply goes to the retry panel 306.
				case 600:
					licenseMessage = licenseChecker.lastError;
					if (licenseMessage != null) {
						licenseMessage = "You are about to be charged:\n"
								+ licenseMessage + "\n\nActivate game?";
					} else {
						licenseMessage = "Activate game?";
					}
					newState = 300;
					break;
				case 200:
					GameMIDletMono2.licensed = true;
					newState = 303;
					break;
				default:
					licenseMessage = licenseChecker.lastError;
					if (licenseMessage == null) {
						licenseMessage = "Unable to get license";
					}
					newState = 306;
					break;
				}
			}
            break;
            
        case 302:
        case 301:
            // Picks the product and records this state as the retry target, then starts the login
            // thread, as 304 does.
            if(licenseResult == -999) {
                if (state == 301) {
                    productId = GameMIDletMono2.rentProductId;
                    lastLicenseState = 301;
                } else if (state == 302) {
                    productId = GameMIDletMono2.buyProductId;
                    lastLicenseState = 302;
                }
                licenseResult = -998;

				new Thread() {
					public final void run() {
						licenseResult = licenseChecker.login( productId );
					}
				}.start();
			} else if (licenseResult != -998) {
				if (licenseResult != 200) {
					licenseMessage = licenseChecker.lastError;
					if (licenseMessage == null) {
						licenseMessage = "Unable to get license";
					}
					newState = 306;
				} else {
					licenseMessage = licenseChecker.lastError;
					String msg = "Rent Game?";
					if (productId == GameMIDletMono2.buyProductId) {
						int forPos = 0;
						// For buying, the text is cut before the first "for", in any case. For
						// example, "abc for 30 days" becomes "abc ". A match at position 0 leaves
						// the text whole.
						if (licenseMessage != null && (forPos = licenseMessage.toLowerCase().indexOf("for")) > 0) {
							licenseMessage = licenseMessage.substring(0, forPos);
						}
						msg = "Buy Game?";
					}
					if (licenseMessage != null) {
						licenseMessage = "You are about to be charged:\n"
								+ licenseMessage + "\n\n" + msg;
					} else if (productId == GameMIDletMono2.buyProductId) {
						licenseMessage = "Buy Game?";
					} else {
						licenseMessage = "Rent Game?";
					}
					newState = 300;
				}
			}
            break;
            
        default: {
            // the fire key and the left softkey are treated alike
            if((buttonHeld & GameCore.keyMasks[4]) != 0) {
                buttonHeld |= 4194304;
            }

            boolean left = (buttonHeld & 4194304) != 0;
            if(left) {
                buttonHeld |= GameCore.keyMasks[4];
            }

            newState = GameCore.queryPanel(delta, buttonHeld, buttonPressed);
            // Leaving the options screen for either menu saves the options.
            if (state == 9 && (newState == 6 || newState == 11)) {
                GameCore.saveOptions();
            }
            break;
        }
            
        }

        if (newState > -1) {
            GameCore.needsRedraw = true;
        
            if(newState < 1000) {
                // Left and right keys play different effects before the state change. Actions of
                // 1000 or more play none.
                if((buttonHeld & 0x400000) != 0) {
                    GameCore.playEffect(131078, 0);
                }

                if((buttonHeld & 0x800000) != 0) {
                    GameCore.playEffect(131079, 0);
                } 
                setState(newState);
            } else {
                switch(newState) {
                
                case 1000:
                    // Redraw flags are cleared before destroyApp so nothing repaints while the app
                    // is closing.
                    GameCore.needsRedraw = false;
                    GameCore.redrawNeeded = 0;
                    GameCore.midlet.destroyApp(true);
                    break;
                    
                case 1001:
                    // Resumes the game screen and sets its screen to 2.
                    setState(5);
                    GameCore.setScreen(2);
                    break;
                    
                case 1003:
                    GameCore.toggleOption(0, true);
                    // Only on the options screen is the toggled entry relabelled in place.
                    if(state == 9) {
                        GameCore.showLabelWithId(0, GameCore.getLabel2(0), 1003, 0);
                    }
                    break;
                    
                case 1004:
                    GameCore.toggleOption(1, true);
                    if(state == 9) {
                        GameCore.showLabelWithId(1, GameCore.getLabel2(1), 1004, 0);
                    }
                    break;
                    
                case 1013:
                    // Loads the saved game, enters the actor's cell, then shows the selection
                    // screen in pause mode (20).
                    GameCore.updateUnits();
                    GameCore.clearPlayers();
                    GameCore.loadGame();
                    
                    GameCore.enterCell(GameCore.actor);
                    GameCore.setScreen((byte)1);
                    setState(20);
                    break;

                case 1011:
                case 1012:
                {
                    if (newState == 1011) {
                        // A new game deletes the stores "s" and "st" first, so main menu no longer
                        // finds a save.
                        GameCore.deleteStore("s");
                        GameCore.deleteStore("st");

                        GameCore.updateUnits();
                        GameCore.clearPlayers();
                        GameCore.setupNewGame();
                        
                        GameCore.coinsNeeded = (short)GameCore.optionValues[2][GameCore.indexMap[2]];
                        // Grid bounds are 88 by 22, or 32 by 12 when option 7 holds 1.
                        GameCore.lastRow = 88;
                        GameCore.lastCol = 22;
                        if (GameCore.optionValues[7][GameCore.indexMap[7]] == 1) {
                            GameCore.lastRow = 32;
                            GameCore.lastCol = 12;
                        }

                        int distributionRows = GameCore.optionValues[5][GameCore.indexMap[5]];

                        // give each player its rows of distinct random numbers
                        for(byte i = 0; i < GameCore.slotCount; i++) {
                            GameCore.addUnitScore(i, (short)GameCore.optionValues[3][GameCore.indexMap[3]]);
                            for(int j = 0; j < distributionRows; j++) {
                                // Draws getTileValue(40) again while getUnitValue reports the
                                // value taken. Each slot gets distributionRows values this way,
                                // after the starting score from option 3.
                                byte balls = (byte)GameCore.getTileValue(40);
                                while(GameCore.getUnitValue(balls, 0x00000001) != 0) {
                                    balls = (byte)GameCore.getTileValue(40);
                                }
                                GameCore.assignCell(balls, i);
                            }
                        }
                        GameCore.actor = 0;
                    }

                    // Both new and resumed games drop effect 131074, play 131088 and enter the
                    // game screen with screen 0.
                    SoundPlayer.unload(131074);
                    GameCore.playEffect(131088, 0);
                    setState(5);
                    GameCore.setScreen(0);
                    break;
                }
                
                case 1014:
                    // The link is opened and the app then closes. It still closes when
                    // platformRequest throws.
                    try {
                        ((MIDlet)GameCore.midlet).platformRequest(GameMIDletMono2.upSellUrl);
                        ((MIDlet)GameCore.midlet).notifyDestroyed();
                    } catch(Exception e) {
                        ((MIDlet)GameCore.midlet).notifyDestroyed();
                    }
                    break;
                    
                case 1015:
                    try {
                        ((MIDlet)GameCore.midlet).platformRequest(GameMIDletMono2.linkUrl);
                        ((MIDlet)GameCore.midlet).notifyDestroyed();  
                    } catch(Exception e) {
                        ((MIDlet)GameCore.midlet).notifyDestroyed();      
                    }
                    break;
                    
                }
            }
        } 
    	
        // Reached on every frame that is not suspended, even when the state did not change.
        startGameOnce();
    }

    /**
     * Fills the screen, then a darker top half, then centres image 6 in slot 1. Anchor 3 is
     * HCENTER|VCENTER.
     */
    public static void drawBackground(Graphics g) {
        g.setColor(0x00085294);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        g.setColor(0x00004b88);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight >> 1);

        g.drawImage(GameCore.getImage( 6, 1 ), GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
    }

    public static void render(Graphics g) {
        int w = GameCore.screenWidth;
        int h = GameCore.screenHeight;

        // Background for states that fill the screen: black by default, white for logo 13 (through
        // the fall-through). The suspend overlay uses it too.
        int color = 0;

        g.setClip(0, 0, w, h);
        switch(state) {
        case -1:
            break;

        case 0:
            g.setColor(color);
            g.fillRect(0, 0, w, h);

            GameCore.drawLabel(GameCore.fontId);
            GameCore.drawString(GameCore.getString(479), w >> 1, h >> 1, 17);
            break;

        case 1:
            // Nothing is drawn until progress passes 1. Progress is scaled to 0..1024, so for
            // example 30 of 60 gives 512.
            if(BackgroundLoader.progress > 1) {
                g.setColor(color);
                g.fillRect(0, 0, w, h);
                int progress = 0;

                if(BackgroundLoader.frameDelay > 0) {
                    progress = (BackgroundLoader.progress << 10) / BackgroundLoader.frameDelay;
                }

                GameCore.drawLabel(GameCore.fontId);

                // The bar is 7/8 of the width, h/32 high with a minimum of 5, and placed at 7/8 of
                // the height. For example, w = 176 gives a width of 154 at x = 11.
                int barWidth = (w * 7) >> 3;
                int barHeight = h >> 5;
                if (barHeight < 5) barHeight = 5;
                
                GameCore.fillBar(g, progress, (w - barWidth) >> 1, ((h * 7) >> 3) + 0, barWidth, barHeight, -10520610, -6888479);
                g.drawString(GameCore.getString(474), w >> 1, ((h * 7) >> 3) + barHeight + 3 + 0, 17);
            }
            break;

        case 4:
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            
            GameCore.drawSplash(g);

            break;

        case 5:
            GameCore.drawScreen(g);
            break;

        case 13:
            color = 0x00ffffff;
            // fall through
        case 14:
            g.setColor(color);
            g.fillRect(0, 0, w, h);

            g.drawImage(GameCore.getImage( state - 9, 0 ), w >> 1, h >> 1, 3);
            break;

        case 15:
            // Same layout as drawBackground, but with a lighter top half and image 6 from slot 0,
            // the one layoutState loaded for 15.
            g.setColor(0x00085294);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

            g.setColor(0x00085a9d);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight >> 1);

            g.drawImage(GameCore.getImage( 6, 0 ), GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
            break;

        case 17:
            GameCore.paintHelp(g);
            break;
            
        case 18:
            GameCore.paintMenu(g);
            break;

        case 19:
        case 20:
            GameCore.paintSelection(g);
            break;

        // Language choice, moved from GameScreen.14: the name between two arrows.
        case 106: {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            GameCore.drawLabel(GameCore.fontId);
            g.setColor(0xffe600);
            int lineHeight = GameCore.lineHeight;
            int arrowSize = lineHeight / 3;
            int middle = h >> 1;
            // The width of "00" pads the name, so each arrow sits one character width beyond the
            // text.
            int textWidth = GameCore.getStringWidth(GameCore.fontId, languageNames[languageIndex]) + GameCore.getStringWidth(GameCore.fontId, "00");
            // Two halves are added separately, so an odd lineHeight loses one pixel. For example,
            // 15 gives 7 + 7 = 14 below the centre line.
            int arrowY = middle + (lineHeight >> 1) + (lineHeight >> 1);
            GameCore.drawSkewedColumns(g, arrowY - 1, arrowY, ((w - textWidth) >> 1) - arrowSize,
                arrowY - arrowSize, arrowY + arrowSize - 1, ((w - textWidth) >> 1) - 1);
            GameCore.drawSkewedColumns(g, arrowY - arrowSize, arrowY + arrowSize - 1, (w + textWidth) >> 1,
                arrowY - 1, arrowY, ((w + textWidth) >> 1) + arrowSize - 1);
            GameCore.drawLabel(GameCore.fontHighlight);
            GameCore.drawString(languageNames[languageIndex], w >> 1, middle + (lineHeight >> 1), 17);
            break;
        }

        case 108: {
            String displayText = "";
            // Shows the time left in seconds if any, otherwise the plays left, otherwise an empty
            // line.
            if(GameMIDletMono2.trialTimeLeft != 0L) {
                displayText = "" + (GameMIDletMono2.trialTimeLeft / 1000L) + " " + GameCore.getString(496);
            } else if(GameMIDletMono2.trialPlaysLeft != 0) {
                displayText = "" + GameMIDletMono2.trialPlaysLeft + " " + GameCore.getString(497);
            }

            drawMessage(g, GameCore.getString(296), GameCore.getString(488), displayText);
            break;
        }

        case 109:
            drawMessage(g, GameCore.getString(296), GameCore.getString(489), GameCore.getString(495));
            break;

        default:
            drawBackground(g);
            GameCore.paintDialog(g);
            break;
        }

        // Drawn last, over any state, using color: black, or white on logo 13.
        if (GameMIDletMono2.suspended) {
            g.setColor( color );
            g.fillRect(0, 0, w, h);

            GameCore.drawLabel(GameCore.fontId);
            GameCore.drawString(GameCore.getString(473), w >> 1, h >> 1, 17);
        }
    }

    /**
     * Paints a red screen with image 3 at one third of the height. Below it come three centred
     * lines from half the height plus titleOffset/2: title and info1 in bold, then info2 in the
     * normal font.
     */
    private static void drawMessage(Graphics g, String title, String info1, String info2) {
        int w = GameCore.screenWidth;
        int h = GameCore.screenHeight;

        g.setColor(0x00da0000);
        g.fillRect(0, 0, w, h);

        g.drawImage(GameCore.getImage( 3, 0 ), w >> 1, h / 3, 3);

        GameCore.drawLabel(GameCore.fontBoldIndex);
        int y = GameCore.titleOffset >> 1;
        y += GameCore.screenHeight >> 1;

        GameCore.drawString(title, GameCore.screenWidth >> 1, y, 17);
        y += GameCore.getFontHeight(GameCore.fontBoldIndex) + 1;

        GameCore.drawString(info1, GameCore.screenWidth >> 1, y, 17);
        y += GameCore.getFontHeight(GameCore.fontBoldIndex) + 1;

        GameCore.drawLabel(GameCore.fontId);

        GameCore.drawString(info2, GameCore.screenWidth >> 1, y, 17);
    }
}
