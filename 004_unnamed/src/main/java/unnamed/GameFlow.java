package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameFlow {
    public static boolean callbackScheduled = false;
    public static Object lock = new Object();
    
    public static String productId = "default";
    public static LicenseChecker licenseChecker = new LicenseChecker();
    public static int licenseResult = -1;
    public static String licenseMessage;
    public static short lastLicenseState = 309;
    
    public static int state = -1;
    public static int previousState = -1;
    public static long elapsedTime;

    public static final void startGameOnce() {
        synchronized(lock) {
            if (!callbackScheduled) {
                callbackScheduled = true;
                // callbackPending is shared with the MIDlet, so callSerially is queued only if
                // nothing else has queued it. Once callbackScheduled is set, later calls skip this
                // block until something clears it.
                if (!GameMIDletMono2.callbackPending) {
                    GameMIDletMono2.callbackPending = true;
                    GameEngine.display.callSerially(GameEngine.midlet);
                }
            }
        }

        // Runs outside the lock and on every call, so any state change resumes updates.
        GameEngine.updateSuspended = false;
    }

    public static void setState(int nextState) {
        // Re-entering the current state is ignored, so its layout and counters are not reset.
        if (state != nextState) {
            GameEngine.stateCounter = 0;
            // previousState is recorded before leaveState, which still sees the old state. Screens
            // 2, 7, 8 and 10 return to it.
            previousState = state;

            leaveState();
            state = nextState;
            layoutState();

            GameEngine.repaintNeeded = true;
            // After any switch, forces repaints for two frames and sets the frame delay to 200.
            GameEngine.repaintFrames = 2;
            GameEngine.setFrameDelay(200);
            startGameOnce();
        }
    }

    private static void layoutState() {
        // Insets the content area 3 pixels on each side, with the bottom edge also kept above the
        // softkey bar (font height + 4). Example: a 176×208 screen with a 14-pixel softkey font
        // gives (3, 3, 173, 187).
        GameEngine.setContentArea(3, 3, GameEngine.screenWidth - 3, GameEngine.screenHeight - GameEngine.getFontHeight(GameEngine.softkeyFont) - 4 - 3);

        // menu to return to: the main menu (6), or the in-game menu (11) while a game is set
        int onKeyboardCommandId = 6;
        if(GameEngine.currentGame != -1) {
            onKeyboardCommandId = 11;
        }

        elapsedTime = 0L;

        int cmd = -1;
        int shortcut = 8;
        GameEngine nextDisplay = GameEngine.instance;
        switch(state) {
        case 17:
            GameEngine.initFirstSetupPage();
            cmd = 2;
            break;
        case 18:
            GameEngine.initSecondSetupPage();
            cmd = 2;
            break;
        case 7:
            GameEngine.beginDialogMenu(GameEngine.getString(4), false, previousState, 1);
            GameEngine.addMenuItem(GameEngine.getString(9), 1000, 0);
            GameEngine.addMenuItem(GameEngine.getString(10), onKeyboardCommandId, 0);
            cmd = 2;
            break;
        case 12:
            GameEngine.beginMenu(GameEngine.getString(475), false, onKeyboardCommandId);
            GameEngine.addMenuItem(GameEngine.getString(476), 121, 0);
            GameEngine.addMenuItem(GameEngine.getString(477), 122, 0);
            cmd = 2;
            break;
        case 122:
            GameEngine.showMessage(GameEngine.getString(477), GameEngine.getString(21), 12, -1, 8);
            break;
        case 121:
            GameEngine.showMessage(GameEngine.getString(476), GameEngine.getString(20), 12, -1, 8);
            break;
        case 107:
            if (GameMIDletMono2.trialVersion) {
                switch (GameMIDletMono2.upsellMode) {
                    case 1:
                        if (GameMIDletMono2.upsellUrl != null) {
                            GameEngine.showMessage(GameEngine.getString(488), GameEngine.formatStringArgs(494, new String[]{
                                String.valueOf(GameMIDletMono2.upsellUrl), ""
                            }), 7, -1, 10);
                        } else {
                            GameEngine.showMessage(GameEngine.getString(488), GameEngine.getString(493), 7, -1, 10);
                        }
                        break;
                    case 2:
                        if (GameMIDletMono2.upsellUrl != null) {
                            // The nested setState leaves state at 109 and lays it out. This outer
                            // call still finishes with its own refreshLayout and setSoftkeys, so
                            // cmd and shortcut take the values state 109 uses (11, 4).
                            setState(109);
                            cmd = 11;
                            shortcut = 4;
                        } else {
                            GameEngine.showMessage(GameEngine.getString(488), GameEngine.getString(493), 7, -1, 10);
                        }
                        break;
                }

                // In the trial, every upsell mode except 2 sets the right key to 7; the full
                // version keeps 8.
                if (GameMIDletMono2.upsellMode != 2) {
                    shortcut = 7;
                }
            }
            // fall through
        case 104:
            switch(GameMIDletMono2.linkMode) {
                case 1:
                    String s;
                    if(GameMIDletMono2.linkUrl != null && !GameMIDletMono2.linkUrl.equals("")) {
                        s = GameEngine.formatString(487, String.valueOf(GameMIDletMono2.linkUrl));
                    } else {
                        s = GameEngine.getString(486);
                    }

                    GameEngine.showMessage(GameEngine.getString(485), s, onKeyboardCommandId, -1, 10);
                    break;
                    
                case 2:
                    if(GameMIDletMono2.linkUrl != null && !GameMIDletMono2.linkUrl.equals("")) {
                        GameEngine.formatString(487, String.valueOf(GameMIDletMono2.linkUrl));
                        String s2 = GameEngine.getString(486);
                        GameEngine.showMessage(GameEngine.getString(485), s2, onKeyboardCommandId, 1015, 10);
                        cmd = 2;
                    } else {
                        String s2 = GameEngine.getString(486);
                        GameEngine.showMessage(GameEngine.getString(485), s2, onKeyboardCommandId, -1, 10);
                    }
                    break;
            }
            break;
            
        case 109:
            cmd = 11;
            shortcut = 4;
            break;
            
        case 108:
            cmd = 6;
            shortcut = 7;
            break;
            
        case 8:
            GameEngine.beginDialogMenu(GameEngine.getString(5), false, previousState, 1);
            GameEngine.addMenuItem(GameEngine.getString(9), 1001, 0);
            GameEngine.addMenuItem(GameEngine.getString(10), onKeyboardCommandId, 0);
            cmd = 2;
            break;
            
        case 0:
            cmd = 3;
            shortcut = 9;
            break;
            
        case 1:
            GameEngine.prepareLoading(GameEngine.midlet);
            shortcut = -1;
            GameLoader.start(0, 0);
            break;
            
        case 3:
            GameEngine.showMessage(null, GameEngine.getString(440), 6, -1, 10);
            break;
            
        case 10:
            GameEngine.showMessage(GameEngine.getString(16), GameEngine.getString(0), previousState, -1, 10);
            break;
            
        case 2:
            GameEngine.showMessage("Exception", GameMIDletMono2.errorMessage, previousState, -1, 10);
            break;
            
        case 4:
            GameEngine.startIntro();
            GameEngine.setIntroLength(3250);
            GameCommands.preload(131073);
            GameCommands.preload(131074);
            GameCommands.preload(131075);
            GameCommands.preload(131076);
            GameCommands.preload(131077);
            GameCommands.preload(131078);
            GameCommands.preload(131079);
            GameCommands.preload(131080);
            GameCommands.preload(131081);
            GameCommands.preload(131082);
            GameCommands.preload(131083);
            GameCommands.preload(131084);
            GameCommands.preload(131085);
            GameCommands.preload(131086);
            GameCommands.preload(131087);
            GameCommands.preload(131088);
            GameCommands.preload(131089);
            GameEngine.playSound(131073, 0);
            shortcut = -1;
            break;
            
        case 13:
            GameEngine.playSound(131074, 0);
            // fall through now
        case 14:
        case 15:
            // The image id is state − 9: 13 → 4, 14 → 5, 15 → 6. leaveState frees the same ids.
            GameEngine.getImage(state - 9, 0);
            shortcut = -1;
            break;
            
        case 5:
            // -2 marks an unset game softkey and becomes -1 here.
            if(GameEngine.gameLeftSoftkey != -2) {
                cmd = GameEngine.gameLeftSoftkey;
            } else {
                cmd = -1;
            }

            if(GameEngine.gameRightSoftkey != -2) {
                shortcut = GameEngine.gameRightSoftkey;
            } else {
                shortcut = -1;
            }
            break;
            
        case 6:
            GameEngine.beginMenu(GameEngine.getString(GameMIDletMono2.trialVersion? 488 : 480), false, 7);
            GameMIDletMono2.trialTimerStart = -1L;
            
            if (GameMIDletMono2.trialVersion && GameMIDletMono2.trialOver) {
                if (GameMIDletMono2.upsellMode == 2) {
                    GameEngine.addMenuItem(GameEngine.getString(489), 1014, 0);
                }
            } else {
                // A non-empty record "s" means a saved game. Full versions offer continue (1013)
                // and a new game through the overwrite warning (21). Trial versions go to setup
                // (17), or in upsell mode 2 through the trial screen (108).
                if (GameEngine.getRecordSize("s", 0x00000001) > 0) {
                    if (!GameMIDletMono2.trialVersion) {
                        GameEngine.addMenuItem(GameEngine.getString(88), 1013, 0);
                    	GameEngine.addMenuItem(GameEngine.getString(15), 21, 0);
                    } else {
                        if (GameMIDletMono2.upsellMode == 2) {
							GameEngine.addMenuItem( GameEngine.getString( 489 ), 1014, 0 );
							GameEngine.addMenuItem( GameEngine.getString( 491 ), 108, 0 );
						} else {
							GameEngine.addMenuItem( GameEngine.getString( 15 ), 17, 0 );
						}
					}
				} else {
					if (GameMIDletMono2.upsellMode == 2) {
						GameEngine.addMenuItem( GameEngine.getString( 489 ), 1014, 0 );
						GameEngine.addMenuItem( GameEngine.getString( 491 ), 108, 0 );
					} else {
						GameEngine.addMenuItem(GameMIDletMono2.demoMode? "Start Demo" : GameEngine.getString(15), 17, 0);
					}
				}
			}

			GameEngine.addMenuItem(GameEngine.getString(478), 9, 0);
			GameEngine.addMenuItem(GameEngine.getString(475), 12, 0);
			GameEngine.addMenuItem(GameEngine.getString(16), 10, 0);        
			
			if (GameMIDletMono2.linkEnabled) {
			    GameEngine.addMenuItem( GameEngine.getString( 485 ), 104, 0 );
			}
			GameEngine.addMenuItem(GameEngine.getString(13), 7, 0);
			cmd = 2;
			shortcut = 7;
		break;
            
        case 9:
            cmd = 5;
            GameEngine.beginMenu(GameEngine.getString(478), false, onKeyboardCommandId);
            GameEngine.addMenuItem(GameEngine.getOptionLabel(0), 1003, 0);
            if(!GameMIDletMono2.hideSecondOption) {
                GameEngine.addMenuItem(GameEngine.getOptionLabel(1), 1004, 0);
            }
            break;
            
        case 11:
            GameEngine.beginMenu(GameEngine.getString(6), false, 5);
            GameEngine.addMenuItem(GameEngine.getString(18), 5, 0);
            GameEngine.addMenuItem(GameEngine.getString(475), 12, 0);
            GameEngine.addMenuItem(GameEngine.getString(478), 9, 0);
            GameEngine.addMenuItem(GameEngine.getString(480), 8, 0);
            cmd = 2;
            break;
            
        case 19:
            GameEngine.resetReview();
            GameEngine.openReview();
            GameEngine.reviewMode = 0;
            cmd = 6;
            break;
            
        case 20:
            GameEngine.loadReview();
            GameEngine.openReview();
            GameEngine.reviewMode = 1;
            cmd = 6;
            break;
            
        case 21:
            // Confirming the overwrite warning goes to setup (17); backing out returns to the main
            // menu.
            GameEngine.showMessage(GameEngine.getString(7), GameEngine.getString(8), 6, 17, 10);
            cmd = 2;
            break;
            
        case 300:
            // == compares references. It matches here because productId is assigned buyProductId
            // itself, not an equal string.
            GameEngine.showMessage(productId == GameMIDletMono2.buyProductId? "Buy Game?" : "Rent Game?", licenseMessage, 1000, 304, 10);
            // States 300 and 309 set -999 so that entering 304, 301 or 302 starts one request;
            // those states do not reset it themselves.
            licenseResult = -999;
            cmd = 12;
            shortcut = 13;
            break;
            
        case 309:
            GameEngine.beginMenu("To continue playing this game", false, 1000);
            GameEngine.addMenuItem("Rent", 301, 0);
            GameEngine.addMenuItem("Buy", 302, 0);
            licenseResult = -999;
            cmd = 2;
            shortcut = 7;
            break;
            
        case 301:
        case 302:
        case 304:
            GameEngine.showMessage("Connecting", "Please wait...", -1, -1, 10);
            cmd = 0;
            shortcut = 1;
            break;
            
        case 303:
            GameEngine.showMessage("Connected", "Starting Game...", -1, -1, 10);
            cmd = 0;
            shortcut = 1;
            break;
            
        case 306:
            if(licenseMessage == null) licenseMessage = "Unable to get license";      
            // Retry goes to the last rent/buy state (lastLicenseState, which is 309 until one is
            // chosen). The message is cleared after showing, so the next failure supplies its own.
            GameEngine.showMessage("Connection Problems", licenseMessage + "\nRetry?", 1000, lastLicenseState, 10);
            licenseMessage = null;
            cmd = 2;
            shortcut = 7;
            break;
            
        case 305:
            if(licenseMessage == null) licenseMessage = "Unable to get license";
            GameEngine.showMessage("Error: " + licenseMessage, "Problem starting game.\nRetry?", 1000, 307, 10);
            licenseMessage = null;
            cmd = 2;
            shortcut = 7;
            break;
            
        case 307:
            GameEngine.showMessage("Starting", "Please wait...", -1, -1, 10);
            cmd = 0;
            shortcut = 1;
            break;
            
        }
        
        GameEngine.refreshLayout();
        GameEngine.setCurrent(nextDisplay);
        GameEngine.setSoftkeys(cmd, shortcut);
    }

    private static void leaveState() {
        switch(state) {
        case 4:
            GameEngine.stopIntro();
            GameEngine.releaseIntro();

            GameEngine.freeImage(2, 0);
            break;
            
        case 14:
        case 15:
        case 13:
            GameEngine.freeImage(state - 9, 0);

            break;
        }

        // Collects freed images before the next state's layout loads its own.
        System.gc();
    }

    public static void loadSettings() {
        // A missing or non-numeric string stops parsing there. Fields before it keep their new
        // values; the rest keep their old ones.
        try {
            GameEngine.configFirst = Integer.parseInt(GameEngine.getString( 536 ));
            GameEngine.configSecond = Integer.parseInt(GameEngine.getString( 537 ));
            GameEngine.configThird = Integer.parseInt(GameEngine.getString( 538 ));
            GameEngine.configFourth = Integer.parseInt(GameEngine.getString( 539 ));
        } catch (Exception e) { }
    }

    public static void update(int delta, int buttonHeld, int buttonPressed) {
        
		// Returning here skips the startGameOnce at the end, which is what clears this flag.
		// Resuming therefore needs a setState or startGameOnce from elsewhere.
		if (GameEngine.updateSuspended) {
		    return;
		}

        elapsedTime += delta;
        int newState = -1;

        // Key bit 0x200000 is folded into a softkey bit. In menus and screens it becomes the right
        // softkey (0x800000). During play it becomes the left softkey (0x400000), which opens the
        // in-game menu. State 0 is excluded, so this key alone does not count as an answer there.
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
				if ((buttonHeld & GameEngine.keyMasks[4]) != 0) {
                    buttonHeld |= 0x400000;
                }
                boolean left1 = (buttonHeld & 4194304) != 0;
                boolean right1 = (buttonHeld & 8388608) != 0;
                if (!left1 && !right1) {
                    break;
                }
                boolean leftSoftkeyDown1 = GameEngine.options[0] == 0;
                // Toggles option 0 only when its zero/non-zero state disagrees with the key: right
                // pressed while it is non-zero, or left pressed while it is zero. With both keys
                // down, right wins.
                if (leftSoftkeyDown1 != right1) {
                    GameEngine.toggleOption(0, false);
                }
                newState = 1;
                break;
            }

        case 1:
            // Waits 100 ms per update until loaded reaches total, then enters stateAfterLoad.
            if (GameLoader.loaded == GameLoader.total) {
                newState = GameMIDletMono2.stateAfterLoad;
            } else {
                try {
                    Thread.sleep(100L);
                } catch(Throwable t) { }
            }

            GameEngine.repaintNeeded = true;
            break;
            
        case 4:
            // A frame longer than 300 ms is skipped rather than fed to the intro, so one long
            // stall cannot jump it forward.
            if (delta > 300) {
                break;
            }
            GameEngine.updateIntro(delta);
            // The exact match relies on setIntroLength(3250) in layoutState. If the two values
            // differ, or introTime can step past 3250 without equalling it, the intro never ends.
            if (GameEngine.introTime == 3250) {
                newState = 13;
            }
            GameEngine.repaintNeeded = true;
            break;
            
        case 5:
            // The left softkey opens the in-game menu only while a game is active; otherwise the
            // keys go to the game.
            if ((buttonHeld & 0x400000) != 0 && GameEngine.getActiveGame() != null) {
                newState = 11;
                break;
            }
            GameEngine.updateGame(delta, buttonHeld, buttonPressed);
            break;
            
        case 17: {
            if(GameMIDletMono2.demoMode) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    // Writes a single false boolean as record 1 of the settings store and clears
                    // demoMode, so this block runs only on the first frame of setup.
                    dos.writeBoolean(false);

                    GameEngine.writeRecord(GameMIDletMono2.settingsRecordName, 1, bos.toByteArray());
                    dos.close();
                    bos.close();
                }
                catch(Exception e) {
                    System.out.println("there was an error saving!");
                }
                GameMIDletMono2.demoMode = false;
            }
            
            // Page results: 0 goes back, 1 goes forward, anything else stays. That is 17 → 6/18,
            // 18 → 17/19, 19 → 18/1011 and 20 → 6/1012.
            switch(GameEngine.updateFirstSetupPage(buttonHeld)) {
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
            switch(GameEngine.updateSecondSetupPage(buttonHeld)) {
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
            switch(GameEngine.updateReview(delta, buttonHeld, buttonPressed)) {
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
            switch(GameEngine.updateReview(delta, buttonHeld, buttonPressed)) {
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
            boolean l = elapsedTime > 2000L;
            if(l) {
                // Each splash stays 2000 ms, because elapsedTime is zeroed in layoutState. The
                // order is 13 → 14 → 15. After that comes the main menu if in demo mode or already
                // licensed, otherwise license activation (307).
                newState = state < 15? state + 1 : (GameMIDletMono2.demoMode || GameMIDletMono2.licensed? 6 : 307);
            }

            GameEngine.repaintNeeded = true;
            break;
        }

        case 109: {
            // the fire key acts as the left softkey
            if((buttonHeld & GameEngine.keyMasks[4]) != 0) {
                buttonHeld |= 4194304;
            }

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

        case 108: {
            // the fire key acts as the left softkey
            if((buttonHeld & GameEngine.keyMasks[4]) != 0) {
                buttonHeld |= 4194304;
            }

            boolean left = (buttonHeld & 4194304) != 0;
            if(left) {
                // Calls setState directly, so no softkey sound plays and newState stays -1.
                setState(17);
            }

            boolean right = (buttonHeld & 8388608) != 0;
            if(right) {
                GameEngine.midlet.destroyApp(true);
            }
            break;
        }
            

        case 307:
            // activate() runs on this thread inside update, so the frame waits for it. Only 301,
            // 302 and 304 use a worker thread.
            licenseResult = licenseChecker.activate();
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
            // licenseResult doubles as a handshake with the worker thread: -999 means no request
            // yet, so start one; -998 means the request is still running; any other value is its
            // result. Setting -998 before start() keeps the next frame from launching a second
            // thread.
            if(licenseResult == -999) {
                licenseResult = -998;
                new Thread() {
                    public final void run() {
                         licenseResult = licenseChecker.purchase( productId );
                    }
                }.start();
            } else if (licenseResult != -998) {
				switch (licenseResult) {
				case 600:
					licenseMessage = licenseChecker.message;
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
					licenseMessage = licenseChecker.message;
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
						licenseResult = licenseChecker.rent( productId );
					}
				}.start();
			} else if (licenseResult != -998) {
				if (licenseResult != 200) {
					licenseMessage = licenseChecker.message;
					if (licenseMessage == null) {
						licenseMessage = "Unable to get license";
					}
					newState = 306;
				} else {
					licenseMessage = licenseChecker.message;
					String msg = "Rent Game?";
					if (productId == GameMIDletMono2.buyProductId) {
						int forPos = 0;
						// forPos > 0 also skips a message that starts with "for". Example: "$2.99
						// for 30 days" is cut to "$2.99 " before the buy prompt. Rent prompts keep
						// the full text.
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
            if((buttonHeld & GameEngine.keyMasks[4]) != 0) {
                buttonHeld |= 4194304;
            }

            boolean left = (buttonHeld & 4194304) != 0;
            if(left) {
                // The left softkey is mapped onto the fire bit, so updateMenu sees one select key.
                buttonHeld |= GameEngine.keyMasks[4];
            }

            newState = GameEngine.updateMenu(delta, buttonHeld, buttonPressed);
            // Options are saved only when leaving the options menu (9) for the main or in-game
            // menu.
            if (state == 9 && (newState == 6 || newState == 11)) {
                GameEngine.saveOptions();
            }
            break;
        }
            
        }

        if (newState > -1) {
            GameEngine.repaintNeeded = true;
        
            // Values below 1000 are states to enter. 1000 and above are one-shot actions handled
            // below, which may or may not change state.
            if(newState < 1000) {
                // Softkey sounds play only on a real state change, not for actions such as option
                // toggles.
                if((buttonHeld & 0x400000) != 0) {
                    GameEngine.playSound(131078, 0);
                }

                if((buttonHeld & 0x800000) != 0) {
                    GameEngine.playSound(131079, 0);
                } 
                setState(newState);
            } else {
                switch(newState) {
                
                case 1000:
                    // Clears pending repaints before destroyApp so no further frame is requested
                    // during shutdown.
                    GameEngine.repaintNeeded = false;
                    GameEngine.repaintFrames = 0;
                    GameEngine.midlet.destroyApp(true);
                    break;
                    
                case 1001:
                    setState(5);
                    GameEngine.beginRound(2);
                    break;
                    
                case 1003:
                    GameEngine.toggleOption(0, true);
                    // The label is refreshed in place only in state 9; toggling from elsewhere
                    // changes the option without a menu update.
                    if(state == 9) {
                        GameEngine.setMenuItem(0, GameEngine.getOptionLabel(0), 1003, 0);
                    }
                    break;
                    
                case 1004:
                    GameEngine.toggleOption(1, true);
                    if(state == 9) {
                        GameEngine.setMenuItem(1, GameEngine.getOptionLabel(1), 1004, 0);
                    }
                    break;
                    
                // Loads the saved game and shows it in review (20); play starts from there through
                // 1012.
                case 1013:
                    GameEngine.clearGame();
                    GameEngine.clearPlayers();
                    GameEngine.loadGame();
                    
                    GameEngine.selectPlayer(GameEngine.currentPlayer);
                    GameEngine.setPlayMode((byte)1);
                    setState(20);
                    break;

                case 1011:
                case 1012:
                {
                    // 1011 comes from a confirmed new game: it wipes the "s" and "st" records and
                    // builds players from the setup pages. 1012 comes from reviewing a saved game
                    // and keeps what 1013 loaded. Both then start play.
                    if (newState == 1011) {
                        GameEngine.deleteRecord("s");
                        GameEngine.deleteRecord("st");

                        GameEngine.clearGame();
                        GameEngine.clearPlayers();
                        GameEngine.setupNewGame();
                        
                        // Setting k's value is settingValues[k][selectedSettings[k]]: 2 is the
                        // round length, 3 is passed to initPlayer, 5 gives the rows per player,
                        // and 7 selects the panel size.
                        GameEngine.roundLength = (short)GameEngine.settingValues[2][GameEngine.selectedSettings[2]];
                        GameEngine.panelWidth = 88;
                        GameEngine.panelHeight = 22;
                        // Setting 7 equal to 1 shrinks the panel from 88×22 to 32×12.
                        if (GameEngine.settingValues[7][GameEngine.selectedSettings[7]] == 1) {
                            GameEngine.panelWidth = 32;
                            GameEngine.panelHeight = 12;
                        }

                        int distributionRows = GameEngine.settingValues[5][GameEngine.selectedSettings[5]];

                        // give each player its rows of distinct random numbers
                        for(byte i = 0; i < GameEngine.playerCount; i++) {
                            GameEngine.initPlayer(i, (short)GameEngine.settingValues[3][GameEngine.selectedSettings[3]]);
                            for(int j = 0; j < distributionRows; j++) {
                                // The retry loop ends only when checkNumber returns 0 for a drawn
                                // value. If every value randomInt(40) can yield is rejected, it
                                // never ends.
                                byte balls = (byte)GameEngine.randomInt(40);
                                while(GameEngine.checkNumber(balls, 0x00000001) != 0) {
                                    balls = (byte)GameEngine.randomInt(40);
                                }
                                GameEngine.addNumber(balls, i);
                            }
                        }
                        GameEngine.currentPlayer = 0;
                    }

                    // Stops the sound started on entering splash 13 before playing the game-start
                    // sound.
                    GameCommands.stop(131074);
                    GameEngine.playSound(131088, 0);
                    setState(5);
                    GameEngine.beginRound(0);
                    break;
                }
                
                case 1014:
                    // Both paths end the MIDlet, so the app exits whether or not the platform
                    // accepts the request.
                    try {
                        ((MIDlet)GameEngine.midlet).platformRequest(GameMIDletMono2.upsellUrl);
                        ((MIDlet)GameEngine.midlet).notifyDestroyed();
                    } catch(Exception e) {
                        ((MIDlet)GameEngine.midlet).notifyDestroyed();
                    }
                    break;
                    
                case 1015:
                    try {
                        ((MIDlet)GameEngine.midlet).platformRequest(GameMIDletMono2.linkUrl);
                        ((MIDlet)GameEngine.midlet).notifyDestroyed();  
                    } catch(Exception e) {
                        ((MIDlet)GameEngine.midlet).notifyDestroyed();      
                    }
                    break;
                    
                }
            }
        } 
    	
        // Queues the next serial callback after every update that was not suspended.
        startGameOnce();
    }

    public static void drawBackground(Graphics g) {
        g.setColor(0x00085294);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

        g.setColor(0x00004b88);
        // Paints the top half darker over the full-screen fill.
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight >> 1);

        g.drawImage(GameEngine.getImage( 6, 1 ), GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
    }

    public static void render(Graphics g) {
        int w = GameEngine.screenWidth;
        int h = GameEngine.screenHeight;

        int color = 0;

        g.setClip(0, 0, w, h);
        switch(state) {
        case -1:
            break;

        case 0:
            g.setColor(color);
            g.fillRect(0, 0, w, h);

            GameEngine.setFont(GameEngine.smallFont);
            // Anchor 17 is Graphics.HCENTER | TOP; anchor 3 in drawImage calls is HCENTER |
            // VCENTER.
            GameEngine.drawText(GameEngine.getString(479), w >> 1, h >> 1, 17);
            break;

        case 1:
            // Nothing is drawn until more than one item has loaded.
            if(GameLoader.loaded > 1) {
                g.setColor(color);
                g.fillRect(0, 0, w, h);
                int progress = 0;

                if(GameLoader.total > 0) {
                    // Progress is in 1/1024 units: 3 of 12 loaded gives (3 << 10) / 12 = 256. The
                    // total > 0 check avoids dividing by zero.
                    progress = (GameLoader.loaded << 10) / GameLoader.total;
                }

                GameEngine.setFont(GameEngine.smallFont);

                // The bar is 7/8 of the width, centred, at 7/8 of the height. Its height is h/32
                // but at least 5. Example: 240×320 gives a bar 210 wide at x 15 and 10 high at y
                // 280.
                int barWidth = (w * 7) >> 3;
                int barHeight = h >> 5;
                if (barHeight < 5) barHeight = 5;
                
                GameEngine.drawProgressBar(g, progress, (w - barWidth) >> 1, ((h * 7) >> 3) + 0, barWidth, barHeight, -10520610, -6888479);
                g.drawString(GameEngine.getString(474), w >> 1, ((h * 7) >> 3) + barHeight + 3 + 0, 17);
            }
            break;

        case 4:
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            
            GameEngine.drawIntro(g);

            break;

        case 5:
            GameEngine.drawGame(g);
            break;

        case 13:
            // Only splash 13 gets a white background; 14 falls through with black. The pause
            // overlay below reuses this color.
            color = 0x00ffffff;
            // fall through
        case 14:
            g.setColor(color);
            g.fillRect(0, 0, w, h);

            g.drawImage(GameEngine.getImage( state - 9, 0 ), w >> 1, h >> 1, 3);
            break;

        case 15:
            g.setColor(0x00085294);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

            g.setColor(0x00085a9d);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight >> 1);

            g.drawImage(GameEngine.getImage( 6, 0 ), GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
            break;

        case 17:
            GameEngine.drawFirstSetupPage(g);
            break;
            
        case 18:
            GameEngine.drawSecondSetupPage(g);
            break;

        case 19:
        case 20:
            GameEngine.drawReview(g);
            break;

        case 108: {
            String displayText = "";
            if(GameMIDletMono2.trialTimeLeft != 0L) {
                // Shows the remaining trial time in seconds if non-zero, otherwise the remaining
                // plays. With neither, the line is empty.
                displayText = "" + (GameMIDletMono2.trialTimeLeft / 1000L) + " " + GameEngine.getString(496);
            } else if(GameMIDletMono2.trialPlaysLeft != 0) {
                displayText = "" + GameMIDletMono2.trialPlaysLeft + " " + GameEngine.getString(497);
            }

            drawMessage(g, GameEngine.getString(296), GameEngine.getString(488), displayText);
            break;
        }

        case 109:
            drawMessage(g, GameEngine.getString(296), GameEngine.getString(489), GameEngine.getString(495));
            break;

        default:
            drawBackground(g);
            GameEngine.drawMenu(g);
            break;
        }

        if (GameMIDletMono2.pauseScreenShown) {
            g.setColor( color );
            g.fillRect(0, 0, w, h);

            GameEngine.setFont(GameEngine.smallFont);
            GameEngine.drawText(GameEngine.getString(473), w >> 1, h >> 1, 17);
        }
    }

    private static void drawMessage(Graphics g, String title, String info1, String info2) {
        int w = GameEngine.screenWidth;
        int h = GameEngine.screenHeight;

        g.setColor(0x00da0000);
        g.fillRect(0, 0, w, h);

        g.drawImage(GameEngine.getImage( 3, 0 ), w >> 1, h / 3, 3);

        GameEngine.setFont(GameEngine.largeFont);
        // Text starts half of titleOffset below the screen middle. Each line advances by the large
        // font height plus 1.
        int y = GameEngine.titleOffset >> 1;
        y += GameEngine.screenHeight >> 1;

        GameEngine.drawText(title, GameEngine.screenWidth >> 1, y, 17);
        y += GameEngine.getFontHeight(GameEngine.largeFont) + 1;

        GameEngine.drawText(info1, GameEngine.screenWidth >> 1, y, 17);
        y += GameEngine.getFontHeight(GameEngine.largeFont) + 1;

        GameEngine.setFont(GameEngine.smallFont);

        GameEngine.drawText(info2, GameEngine.screenWidth >> 1, y, 17);
    }
}
