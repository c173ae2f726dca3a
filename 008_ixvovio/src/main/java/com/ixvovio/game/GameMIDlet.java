/*
 * Runs a four-event athletics game as a MIDlet. It loads options, a five-entry high-score table
 * and saved attempt results from record stores, then drives every screen through a numeric state
 * machine: commandAction turns each softkey or list choice into a next state, and showMenu builds
 * that screen and records the previous state as the target for Back. State 24 hands control to the
 * GameModel and GameScreen, which report back through onGamePaused, onLoadComplete and
 * onNetworkResult. Attempt results are kept in the shared results array, three slots per event
 * plus two slots holding the current event and stage. computeRoundScores turns those results into
 * medal points and bonuses, which feed the player totals, the leaderboard and the high-score
 * table.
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
import javax.microedition.midlet.MIDletStateChangeException;

import com.ixvovio.resource.ResourceManager;
import com.ixvovio.sound.SoundManager;
import com.ixvovio.storage.RecordStoreUtil;
import com.ixvovio.util.DebugLog;
import com.ixvovio.wnet.NetworkLink;

/**
 * Every menu, list, text box and the game screen register this object as their CommandListener, so
 * all input arrives in commandAction; run has an empty body.
 */
public final class GameMIDlet extends MIDlet
	implements CommandListener, Runnable
{

	/**
	 * Reads record 1 of store "score" as five pairs of UTF name and int score for the single
	 * table. A null stream means the record is missing: every entry then gets "XXX" with 0 and the
	 * defaults are written back, so the next launch finds a record. The alt arrays are only
	 * allocated here and keep null entries. A read failure is logged, leaving whatever entries
	 * were filled before it.
	 */
	private void loadScores()
	{
		DebugLog.log("Loading LHS table");
		try {
			scoreNames = new String[1][];
			scoreValues = new int[1][];
			altScoreNames = new String[1][];
			altScoreValues = new int[1][];
			DataInputStream dis = RecordStoreUtil.openRecordStream("score", 1);
			for(int table = 0; table < 1; table++) {
				scoreNames[table] = new String[5];
				scoreValues[table] = new int[5];
				altScoreNames[table] = new String[5];
				altScoreValues[table] = new int[5];
				for(int j = 0; j < 5; j++)
					if(dis == null) {
						scoreNames[table][j] = new String("XXX");
						scoreValues[table][j] = 0;
					} else {
						scoreNames[table][j] = new String(dis.readUTF());
						scoreValues[table][j] = dis.readInt();
					}
			}
			// Saving the defaults at once creates the record; the stream is closed only when one
			// was actually opened.
			if(dis == null)
				saveScores();
			else
				dis.close();
		}
		catch(Exception e) {
			DebugLog.log((new StringBuffer("(_lscoreLoad): ")).append(e).toString());
			e.printStackTrace();
		}
	}

	/**
	 * Clears a whole competition: attempt results, medals, bonuses, the player totals and owners,
	 * and the per-event best tables. It calls gameEngine.clearRecords, so the engine must already
	 * exist; onLoadComplete creates it through ensureEngine before the main menu appears.
	 */
	void resetResults()
	{
		currentScore = 0;
		// Only the 12 attempt slots are zeroed. Slots 12 and 13 keep their old contents until
		// saveResults copies currentEvent and eventStage, both set to 0 below, into them.
		for(int idx = 0; idx < eventCount * attemptsPerEvent; idx++)
			results[idx] = 0;

		for(int i = 0; i < eventCount; i++) {
			medals[i] = 0;
			bonuses[i] = 0;
		}

		playerIndex = 0;
		eventStage = 0;
		currentEvent = 0;
		for(int i = 0; i < maxPlayers; i++)
			totals[i] = totalOwners[i] = 0;

		for(int i = 0; i < attemptsPerEvent; i++) {
			for(int j = 0; j < eventCount; j++) {
				// Seeds each place with a value any real result beats: -1 where the larger value
				// wins and 9999 where the smaller wins. These are the same empty markers that
				// updateBest, rankOf and buildEventReport test for.
				bestTable[i][j] = lowerIsBetter[j] ? -1 : 9999;
				bestOwners[i][j] = -1;
			}

		}

		gameEngine.clearRecords();
	}

	/**
	 * Reads record 3 of store "results" as eventCount * attemptsPerEvent + extraSlots ints, which
	 * is 14 with the constructor's values. A missing record is zero-filled and saved at once.
	 * medals and bonuses are created only when still null, while each call allocates fresh
	 * results, totals and totalOwners arrays.
	 */
	private void loadResults()
	{
		DebugLog.log("Loading Results");
		if(medals == null) {
			medals = new int[eventCount];
			bonuses = new int[eventCount];
		}
		try {
			results = new int[eventCount * attemptsPerEvent + extraSlots];
			totals = new int[maxPlayers];
			totalOwners = new int[maxPlayers];
			DataInputStream dis = RecordStoreUtil.openRecordStream("results", 3);
			for(int idx = 0; idx < eventCount * attemptsPerEvent + extraSlots; idx++)
				if(dis == null)
					results[idx] = 0;
				else
					results[idx] = dis.readInt();

			if(dis == null)
				saveResults();
			else
				dis.close();
		}
		catch(Exception e) {
			DebugLog.log((new StringBuffer("(_lscoreLoad): ")).append(e).toString());
			e.printStackTrace();
		}
	}

	/**
	 * A total qualifies only if it is strictly above the fifth and lowest entry, so equalling it
	 * is not enough.
	 */
	private boolean beatsLowestScore(int score)
	{
		return score > scoreValues[tableIndex][4];
	}

	/**
	 * Inserts into the table, which is kept in descending order. The first loop stops at the first
	 * strictly lower value, so a new score lands below existing equal scores, and the shift drops
	 * the old fifth entry. Example: values 500,400,300,200,100 and score 300 give i=3, producing
	 * 500,400,300,300,200. Callers check beatsLowestScore first, because when no value is lower i
	 * reaches 5, past the end of the arrays.
	 */
	private boolean addScore(String name, int score)
	{
		String names[] = scoreNames[tableIndex];
		int values[] = scoreValues[tableIndex];
		DebugLog.log((new StringBuffer("Adding ")).append(name).append("(").append(score).append(") to LHS table").toString());
		int i;
		for(i = 0; i < 5; i++)
			if(score > values[i])
				break;

		for(int j = 4; j > i; j--) {
			names[j] = names[j - 1];
			values[j] = values[j - 1];
		}

		names[i] = name;
		values[i] = score;
		return saveScores();
	}

	/**
	 * Writes the entries in the exact order loadScores reads them, name then score for each, over
	 * record 1 of "score". It returns writeRecord's result, or false if serialising throws; case
	 * 38 of commandAction uses false to show the storage warning.
	 */
	private boolean saveScores()
	{
		boolean success = false;
		DebugLog.log("Saving LHS table");
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for(int table = 0; table < 1; table++) {
				String names[] = scoreNames[table];
				int values[] = scoreValues[table];
				for(int j = 0; j < 5; j++) {
					dos.writeUTF(names[j]);
					dos.writeInt(values[j]);
				}

			}

			byte data[] = bos.toByteArray();
			return RecordStoreUtil.writeRecord("score", 1, data);
		}
		catch(Exception e) {
			DebugLog.log((new StringBuffer("(_lscoreSave): ")).append(e).toString());
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Copies currentEvent and eventStage into slots 12 and 13 before writing all 14 ints to record
	 * 3, so initGame can restore the competition's progress on a later launch.
	 */
	public boolean saveResults()
	{
		boolean success = false;
		DebugLog.log("Saving Results");
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int resultBound = eventCount * attemptsPerEvent;
			results[currentEventSlot] = currentEvent;
			results[eventStageSlot] = eventStage;
			for(int idx = 0; idx < resultBound + extraSlots; idx++)
				dos.writeInt(results[idx]);

			byte data[] = bos.toByteArray();
			return RecordStoreUtil.writeRecord("results", 3, data);
		}
		catch(Exception e) {
			DebugLog.log((new StringBuffer("(_resultsSave): ")).append(e).toString());
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Pushes the sound and vibration flags to the sound manager before persisting them. The record
	 * holds an int for proLevel followed by one boolean per option. When the write fails the "opt"
	 * store is deleted, so that no partial record is left behind.
	 */
	private boolean saveOptions()
	{
		soundMgr.setSoundEnabled(options[0]);
		soundMgr.setVibrationEnabled(options[1]);
		boolean success = false;
		System.out.println("Saving options");
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(proLevel ? 1 : 0);
			for(int i = 0; i < options.length; i++)
				dos.writeBoolean(options[i]);

			byte data[] = bos.toByteArray();
			success = RecordStoreUtil.writeRecord("opt", 2, data);
			if(!success)
				RecordStoreUtil.deleteStore("opt");
		}
		catch(Exception e) {
			DebugLog.log((new StringBuffer("(optionsSave): ")).append(e).toString());
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Reads back the layout saveOptions writes: an int, then one boolean per option. Afterwards it
	 * copies options into soundsOn, vibrationOn and proLevel, so proLevel ends up equal to
	 * options[2] whatever int was stored. soundMgr must exist already, which initGame ensures by
	 * creating it first.
	 */
	private void loadOptions()
	{
		System.out.println("Loading options");
		try {
			DataInputStream dis = RecordStoreUtil.openRecordStream("opt", 2);
			if(dis == null)
				saveOptions();
			else {
				proLevel = dis.readInt() == 1;
				for(int i = 0; i < options.length; i++)
					options[i] = dis.readBoolean();

				dis.close();
			}
		}
		catch(Exception e) {
			DebugLog.log((new StringBuffer("(_lscoreLoad): ")).append(e).toString());
			e.printStackTrace();
		}
		soundMgr.setSoundEnabled(options[0]);
		soundsOn = options[0];
		soundMgr.setSoundEnabled(options[0]);
		soundMgr.setVibrationEnabled(options[1]);
		vibrationOn = options[1];
		proLevel = options[2];
	}

	/**
	 * Only sets fields. Display, managers and screens are created later, in initGame, on the first
	 * startApp call.
	 */
	public GameMIDlet()
	{
		startState = 0;
		unlimitedAttempts = false;
		multiPlayer = false;
		soundMgr = null;
		// Command types follow MIDP: 3 is CANCEL, 7 EXIT, 2 BACK, 4 OK and 1 SCREEN. commandAction
		// compares commands by identity, so No and Quit sharing a type do not collide.
		quitCommand = new Command("Quit", 3, 1000);
		exitCommand = new Command("Exit", 7, 1000);
		backCommand = new Command("Back", 2, 1000);
		noCommand = new Command("No", 3, 1000);
		cancelCommand = new Command("Cancel", 3, 1000);
		okCommand = new Command("Ok", 4, 1000);
		yesCommand = new Command("Yes", 4, 1000);
		decCommand = new Command("", 1, 2000);
		incCommand = new Command("", 1, 2000);
		loadPending = true;
		firstRun = true;
		initialsBox = null;
		tableIndex = 0;
		// These sizes fix the results layout: 4 events × 3 attempts fill slots 0–11, and the two
		// extra slots 12 and 13 hold the saved event and stage.
		extraSlots = 2;
		eventCount = 4;
		maxPlayers = 10;
		attemptsPerEvent = 3;
		currentEventSlot = 12;
		eventStageSlot = 13;
		resumable = false;
		// Start-up state. commandAction ignores all input while state is -4 or -3.
		state = -4;
		// Order is sound, vibration, pro level; toggleOption and the options screen index this
		// array directly, and loadOptions may replace these defaults.
		options = (new boolean[] {
			true, true, false
		});
		errorShown = false;
		textBuffer = new StringBuffer(256);
		sortedTotals = new int[maxPlayers];
		sortedPlayers = new int[maxPlayers];
		soundPlayed = false;
		vibrating = false;
		musicStarted = false;
		zeroIndex = 0;
		oneIndex = 1;
		twoIndex = 2;
		threeIndex = 3;
		fourIndex = 4;
		// Maps a selected event to the index used for results and tables. Since it is the identity
		// 0..3, ev and mapped are equal in buildEventReport.
		levelOrder = (new int[] {
			0, 1, 2, 3
		});
		paceEnabled = true;
		windEnabled = false;
		// Each row has one mark per event. Entry 0 is a time in hundredths, where smaller ranks
		// higher; entries 1–3 are scaled distances, where larger ranks higher. targetTable lists
		// these rows as first, second and third place for rankOf and buildEventReport.
		easyTimes = (new short[] {
			1250, 9000, 1000, 6000
		});
		mediumTimes = (new short[] {
			1350, 7500, 900, 5000
		});
		hardTimes = (new short[] {
			1450, 6000, 800, 4000
		});
		targetTable = (new short[][] {
			easyTimes, mediumTimes, hardTimes
		});
		// bestTable row i holds place i+1 for each event in multiplayer, and bestOwners holds the
		// playerIndex that set it.
		bestFirst = new int[eventCount];
		bestSecond = new int[eventCount];
		bestThird = new int[eventCount];
		bestTable = (new int[][] {
			bestFirst, bestSecond, bestThird
		});
		ownersFirst = new int[eventCount];
		ownersSecond = new int[eventCount];
		ownersThird = new int[eventCount];
		bestOwners = (new int[][] {
			ownersFirst, ownersSecond, ownersThird
		});
		// Bonus inputs for computeRoundScores: the bonus is the margin past baseTimes[ev],
		// multiplied by bonusRates[ev] and divided by 100.
		baseTimes = (new short[] {
			1550, 4500, 700, 3000
		});
		bonusRates = (new short[] {
			10, 1, 6, 1
		});
		// Event 0 is ranked by its smallest value and events 1–3 by their largest. true selects
		// the larger-wins branch in bestOf, rankOf, updateBest and computeRoundScores.
		lowerIsBetter = (new boolean[] {
			false, true, true, true
		});
		// Collects exception text that error state -2 shows on screen.
		errorLog = new StringBuffer(2048);
		bigFont = Font.getFont(64, 1, 8);
		smallFont = Font.getFont(64, 1, 0);
	}

	/**
	 * display is null only before the first call, so initGame runs exactly once. Later calls
	 * resume the engine only while the game screen is current, state is 24 and pauseApp recorded
	 * that play was running. Any exception leads to error screen -2.
	 */
	public void startApp()
		throws MIDletStateChangeException
	{
		System.out.println("startApp");
		try {
			if(display == null) {
				initGame();
			} else
			if(gameScreen != null && display.getCurrent() == gameScreen && state == 24 && gameEngine != null && resumable)
				gameEngine.resume();
		}
		catch(Exception e) {
			e.printStackTrace();
			errorLog.append((new StringBuffer("startApp:")).append(e).toString());
			showMenu(-2);
		}
		System.out.println("startApp - finished");
	}

	/**
	 * Order matters here. The sound manager needs the resource manager, loadOptions needs the
	 * sound manager, and loadResults must finish before slots 12 and 13 are read. startLoading
	 * then leads to the onNetworkResult and onLoadComplete callbacks.
	 */
	private void initGame()
	{
		display = Display.getDisplay(this);
		Form splash = new Form(null);
		splash.append("Initializing game");
		display.setCurrent(splash);
		DebugLog.log("Starting ResourceMgr");
		resourceMgr = new ResourceManager(this, networkMgr);
		DebugLog.log("Starting SoundMgr");
		soundMgr = new SoundManager(this, resourceMgr);
		soundMgr.loadSounds(ResourceDescriptors.sounds, ResourceDescriptors.soundLoops);
		menuScreen = new GameMenuCanvas(this, resourceMgr);
		loadOptions();
		loadScores();
		loadResults();
		currentEvent = results[currentEventSlot];
		eventStage = results[eventStageSlot];
		// A saved stage of 3 is brought back as 2.
		if(eventStage == 3)
			eventStage = 2;
		DebugLog.log("ResourceMgr.init()");
		resourceMgr.startLoading();
	}

	/**
	 * Records whether the engine was running before pausing it, so startApp resumes only a game
	 * the player had not paused. showMenu calls this on every screen change.
	 */
	public void pauseApp()
	{
		if(gameEngine != null) {
			resumable = !gameEngine.isPaused();
			gameEngine.pause();
		}
	}

	/**
	 * Stops the engine thread and releases the network, sound and resource managers, nulling each
	 * so a repeated call skips it, then tells the platform the MIDlet has ended. The exit menu
	 * calls saveOptions and saveResults before reaching this.
	 */
	public void destroyApp(boolean unconditional)
	{
		if(gameScreen != null)
			gameScreen = null;
		if(gameEngine != null) {
			gameEngine.stopThread();
			gameEngine = null;
		}
		if(networkMgr != null) {
			networkMgr.close();
			networkMgr = null;
		}
		if(soundMgr != null) {
			soundMgr.dispose();
			soundMgr = null;
		}
		if(resourceMgr != null) {
			resourceMgr.clearCache();
			resourceMgr = null;
		}
		notifyDestroyed();
	}

	/**
	 * Resolves a command in three passes. First, OK or the list SELECT command picks a per-state
	 * action and nextState. Second, the dec and inc commands toggle an option in state 4. Third,
	 * Back, Exit and Quit override nextState. showMenu(nextState) then runs unless a case
	 * suppressed it, and exceptions are logged and shown on error screen -2.
	 */
	public void commandAction(Command command, Displayable d)
	{
		if(state == -3 || state == -4)
			return;
		try {
			boolean handled = false;
			boolean suppress = false;
			int nextState = state;
			// selectedIndex comes from whichever list sent the command, and is -1 for any other
			// screen. helpTexts lookup and toggleOption use it later, after this method returns.
			selectedIndex = (d instanceof List) ? ((List)d).getSelectedIndex() : (d instanceof GameMenuCanvas) ? ((GameMenuCanvas)d).getSelectedIndex() : -1;
			if(command == okCommand || command == List.SELECT_COMMAND) {
				handled = true;
				switch(state) {
				default:
					break;

				case 0:
					// Confirm-exit menu: entry 1 saves and quits, and any other entry behaves as
					// Back.
					if(selectedIndex == 1) {
						saveOptions();
						saveResults();
						destroyApp(true);
					} else
						command = backCommand;
					break;

				case 1:
					unlimitedAttempts = false;
					multiPlayer = false;
					unlimitedAttempts = selectedIndex == 0;
					proLevel = options[2];
					soundsOn = options[0];
					soundMgr.setSoundEnabled(options[0]);
					vibrationOn = options[1];
					// Entry 1 continues the saved competition. If slots show progress but some
					// attempt is still empty, state 35 asks whether to resume; if every attempt is
					// filled, the old competition is cleared and a new one starts. Example:
					// currentEvent 2 with empty slots leads to 35.
					if(selectedIndex == 1) {
						playerIndex = 0;
						playerCount = 1;
						boolean proceed = true;
						if(currentEvent != 0 || eventStage != 0)
							if(allResultsFilled())
								resetResults();
							else
								proceed = false;
						nextState = proceed ? 36 : 35;
					} else {
						// Other entries go through menuTargets. Entry 0 has already set
						// unlimitedAttempts just above.
						nextState = menuTargets[selectedIndex];
					}
					break;

				case 4:
					// Options screen: OK returns to whichever screen opened it.
					nextState = prevState;
					break;

				case 5:
					nextState = 1;
					break;

				case 6:
					nextState = 60;
					break;

				case 50:
					nextState = 33;
					break;

				case 51:
					nextState = 24;
					break;

				case 60:
					// On a help text, OK does not change the screen; it only opens the canvas
					// menu.
					suppress = true;
					menuScreen.setMenuOpen(true);
					break;

				case 61:
					resetResults();
					// List position 0 is the "2 players" entry built in showMenu case 61.
					playerCount = selectedIndex + 2;
					currentEvent = 0;
					playerIndex = 0;
					nextState = 36;
					multiPlayer = true;
					break;

				case 62:
					// After the leaderboard, either the game is over and the main menu follows, or
					// every player plays the next event, starting from player 0.
					if(allResultsFilled()) {
						nextState = 1;
					} else {
						playerIndex = 0;
						eventStage = 0;
						selectedEvent = ++currentEvent;
						nextState = 24;
					}
					break;

				// Pause menu. Entry 0 sets resumeRequested and goes Back to 24, so showMenu
				// resumes the engine instead of restarting the event. In practice mode entry 1
				// picks another event and entry 2 leaves; in competition mode entry 1 saves
				// progress before leaving.
				case 25:
					if(unlimitedAttempts)
						switch(selectedIndex) {
						default:
							break;

						case 0:
							prevState = 24;
							resumeRequested = true;
							command = backCommand;
							break;

						case 1:
							resetRound();
							nextState = 32;
							break;

						case 2:
							resetRound();
							nextState = 1;
							break;
						}
					else
						switch(selectedIndex) {
						default:
							break;

						case 0:
							prevState = 24;
							resumeRequested = true;
							command = backCommand;
							break;

						case 1:
							saveResults();
							resetRound();
							nextState = 1;
							break;
						}
					break;

				case 32:
					// Practice event list: the list position is the event number.
					selectedEvent = selectedIndex;
					nextState = 24;
					break;

				// Round summary after an event. When opened from the main menu it simply returns
				// there. In multiplayer it hands the turn to the next player, or shows the
				// leaderboard once all players have played. In single play, a finished competition
				// goes to initials entry if the total beats the fifth high score, otherwise to the
				// table; an unfinished one saves and shows the next event's report.
				case 33:
					if(prevState == 1) {
						nextState = 1;
					} else
					if(multiPlayer) {
						if(++playerIndex == playerCount) {
							playerIndex = 0;
							nextState = 62;
						} else {
							// Each new player starts the event clean, with the stage reset and the
							// engine's records cleared.
							eventStage = 0;
							gameEngine.clearRecords();
							nextState = 24;
						}
					} else
					if(allResultsFilled())
						if(beatsLowestScore(totals[playerIndex])) {
							nextState = 38;
						} else {
							nextState = 5;
						}
					else {
						selectedEvent = ++currentEvent;
						eventStage = 0;
						saveResults();
						nextState = 51;
					}
					break;

				case 35:
					// Resume prompt: entry 0 keeps the saved results and entry 1 clears them; both
					// lead to the instructions screen 36.
					unlimitedAttempts = false;
					switch(selectedIndex) {
					case 0:
						nextState = 36;
						break;

					case 1:
						resetResults();
						nextState = 36;
						break;

					default:
						break;
					}

					break;

				case 36:
					// Instructions: practice mode goes to the event list, competition mode to the
					// report for the current event.
					if(unlimitedAttempts) {
						nextState = 32;
					} else {
						selectedEvent = currentEvent;
						nextState = 51;
					}
					break;

				case 37:
					// Exit menu from the practice list: entry 0 returns, and entry 1 resets the
					// round and goes to the main menu.
					switch(selectedIndex) {
					case 0:
						command = backCommand;
						break;

					case 1:
						resetRound();
						nextState = 1;
						break;

					default:
						break;
					}
					break;

				case 38:
					// Initials are cut to three characters, and "---" is used when empty. The
					// storage warning 43 appears at most once per run because errorShown is not
					// cleared; later failed saves go straight on to the table.
					String name = initialsBox.getString();
					if(name.length() > 3)
						name = name.substring(0, 3);
					if(name.equals(""))
						name = "---";
					if(!addScore(name, totals[playerIndex]) && !errorShown) {
						errorShown = true;
						suppress = true;
						showMessage(43, GameData.highScoreStorageWarning);
					} else {
						nextState = 5;
					}
					initialsBox = null;
					break;
				}
			}
			// Both directions flip the boolean, because toggleOption does not use its dir
			// argument.
			if(command == decCommand) {
				switch(state) {
				case 4:
					handled = true;
					toggleOption(selectedIndex, -1);
					break;

				default:
					break;
				}
			} else
			if(command == incCommand) {
				switch(state) {
				case 4:
					handled = true;
					toggleOption(selectedIndex, 1);
					break;

				default:
					break;
				}
			}
			// These overrides run after the switch, so a case above that set command to
			// backCommand ends up at prevState.
			if(command == backCommand) {
				nextState = prevState;
			} else
			if(command == exitCommand) {
				// Exit from the practice event list asks through menu 37; exit from play goes to
				// pause menu 25.
				nextState = (state == 32) ? 37 : 25;
			} else
			if(command == quitCommand) {
				nextState = 0;
			} else
			if(command != cancelCommand && !handled)
				suppress = true;
			if(!suppress) {
				showMenu(nextState);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			errorLog.append("commandAction:").append(e.toString());
			showMenu(-2);
		}
	}

	/**
	 * Flipping saves at once, and saveOptions also pushes the sound and vibration flags to the
	 * sound manager.
	 */
	void toggleOption(int idx, int dir)
	{
		options[idx] = !options[idx];
		saveOptions();
	}

	/**
	 * Stores the text that states -1, 39 and 43 show as their body, then switches screens.
	 */
	private void showMessage(int nextMenu, String msgText)
	{
		pendingText = msgText;
		showMenu(nextMenu);
	}

	private String soundLabel(boolean enabled)
	{
		return enabled ? GameData.onOffOptions[0] : GameData.onOffOptions[1];
	}

	private String levelLabel(boolean pro)
	{
		return pro ? GameData.levels[1] : GameData.levels[0];
	}

	/**
	 * Builds the screen for nextState and records it as state. Each case fills items for a list,
	 * body for a message, or a visible form, and boolean flags choose the softkeys. Lists and
	 * messages share the menu canvas and are refreshed in place when the state is unchanged, while
	 * the game screen has commands added or removed. Suppressed cases set up and display their own
	 * screen.
	 */
	private void showMenu(int nextState)
	{
		DebugLog.log((new StringBuffer("_showMenu(")).append(nextState).append(")").toString());
		Displayable screen = null;
		Displayable visibleList = null;
		Displayable visibleForm = null;
		String items[] = null;
		String altItems[] = null;
		String body = null;
		String title = null;
		String subtitle = null;
		boolean suppress = false;
		boolean importProposal = false;
		boolean dirty = false;
		boolean clearSubtitle = false;
		// Every screen change pauses the engine first; state 24 resumes it explicitly when
		// resumeRequested is set.
		pauseApp();
		boolean flushResources = false;
		boolean showCancel = false;
		boolean showNo = false;
		boolean showQuit = false;
		boolean showExit = false;
		boolean showOk = false;
		boolean showBack = true;
		DebugLog.log((new StringBuffer("MENU:  Switching from ")).append(state).append(" to ").append(nextState).toString());
		// Reshowing the same state keeps prevState, so Back still returns to where the player came
		// from. Cases 61, 36, 6 and 43 overwrite it so that Back lands on the main menu.
		if(nextState != state)
			prevState = state;
		switch(nextState) {
		case -1:
			body = pendingText;
			break;

		case -2:
			pendingText = errorLog.toString();
			body = pendingText;
			break;

		case -3:
			body = "Initializing...";
			break;

		case 0:
			items = new String[2];
			items[0] = GameData.pauseMenuExitApp[0];
			items[1] = GameData.pauseMenuExitApp[1];
			showOk = true;
			break;

		case 1:
			flushResources = true;
			menuScreen.backgroundColor = 4214;
			items = GameData.mainMenu;
			dirty = true;
			showQuit = true;
			showOk = true;
			showBack = false;
			break;

		case 4:
			items = new String[3];
			items[0] = (new StringBuffer("Sounds ")).append(soundLabel(options[0])).toString();
			items[1] = (new StringBuffer("Vibration ")).append(soundLabel(options[1])).toString();
			items[2] = (new StringBuffer("Level: ")).append(levelLabel(options[2])).toString();
			showOk = true;
			break;

		case 5:
			// The high-score table sets its own softkeys and shows itself, so the generic display
			// step below is skipped.
			menuScreen.reset();
			tableIndex = 0;
			showHighScores(true);
			suppress = true;
			break;

		case 32:
			items = GameData.eventNames;
			showOk = true;
			showBack = false;
			showExit = true;
			break;

		case 33:
			body = buildRoundSummary();
			// After an event (prevState 50) only OK is offered; Back appears when the summary was
			// opened from the main menu or the menus 25 and 37.
			showBack = prevState == 1 || prevState == 25 || prevState == 37;
			showOk = prevState == 50;
			break;

		case 50:
			body = buildEventReport(selectedEvent, true);
			showBack = false;
			showOk = true;
			break;

		case 51:
			body = buildEventReport(selectedEvent, true);
			showBack = prevState == 36;
			showOk = true;
			break;

		case 62:
			body = buildLeaderboard();
			showOk = true;
			showBack = false;
			break;

		case 25:
			if(unlimitedAttempts) {
				items = new String[3];
				items[0] = GameData.pauseMenuChooseEvent[0];
				items[1] = GameData.pauseMenuChooseEvent[1];
				items[2] = GameData.pauseMenuChooseEvent[2];
			} else {
				items = new String[2];
				items[0] = GameData.gameMenuExitMenu[0];
				items[1] = GameData.gameMenuExitMenu[1];
			}
			showBack = false;
			showOk = true;
			break;

		case 24:
			// Game music starts once per run, on the first entry into state 24.
			if(!musicStarted) {
				musicStarted = true;
				soundMgr.playSound(ResourceDescriptors.gameMusic, ResourceDescriptors.gameMusicMode);
			}
			// resumeRequested is set by the pause menu's continue entry; without it the selected
			// event starts from scratch.
			if(resumeRequested) {
				resumeRequested = false;
				visibleForm = gameScreen;
				gameEngine.resume();
			} else
				visibleForm = openGameScreen(selectedEvent);
			showExit = true;
			showBack = false;
			break;

		case 61:
			// Labels for 2 up to maxPlayers players, which is nine entries with maxPlayers 10.
			items = new String[maxPlayers - 1];
			for(int j = 0; j < maxPlayers - 1; j++)
				items[j] = (new StringBuffer()).append(j + 2).append(" players").toString();

			showOk = true;
			prevState = 1;
			break;

		case 35:
			items = new String[2];
			items[0] = GameData.resumeOptions[0];
			items[1] = GameData.resumeOptions[1];
			showOk = true;
			break;

		case 37:
			items = new String[2];
			items[0] = GameData.endMenuExitMenu[0];
			items[1] = GameData.endMenuExitMenu[1];
			showOk = true;
			showBack = false;
			break;

		case 36:
			body = (new StringBuffer()).append(multiPlayer ? "Players will have three attempts at each event. The game is over when all players have completed all four events." : unlimitedAttempts ? "You will have unlimited attempts at each event." : "Complete all four events to record a score.").append("\n\nD-pad: Press right & release to run/swing hammer, hold up to jump/throw\n5-key: Press & release to run/swing hammer\n2-key: Press & hold to jump/throw\nPace Meter (Pro level): Hold or release run key to keep the dot in the green section to run/swing hammer\nWind-up (Javelin): Press & hold throw key before reaching the fault line, release to throw\nLong Jump landing: Release jump key at top of jump").toString();
			showOk = true;
			showBack = true;
			prevState = 1;
			break;

		case 6:
			items = GameData.helpTopics;
			prevState = 1;
			showOk = true;
			break;

		case 60:
			body = GameData.helpTexts[selectedIndex];
			showBack = true;
			break;

		case 9:
			body = "Developed and Published by Northwind Studios\nRedhill Athletics (TM)\nTrack & Field '04\nv.1.0_56\nFor customer support, go to northwind.example from your PC browser. \nHigh Score requires 5k minimum of memory. \n\nTerms of use: By accessing Northwind's services, you accept and agree to the terms of service and agree to be bound by them. For complete information on legal notices and terms of service, go to our web site northwind.example from your PC browser. \n\nRedhill Athletics (TM) is a registered trademark of Redhill Media Group. \n\nCopyright 2004 by Northwind Studios. All Rights Reserved.\n\n\n20040312-1238";
			break;

		case 38:
			// Input is limited to three characters with constraint 0, which is TextField.ANY. The
			// only command is OK, which commandAction handles in case 38.
			initialsBox = new TextBox("Enter Initials:", null, 3, 0);
			initialsBox.addCommand(okCommand);
			initialsBox.setCommandListener(this);
			display.setCurrent(initialsBox);
			suppress = true;
			break;

		case 39:
			body = pendingText;
			showBack = false;
			flushResources = true;
			showQuit = true;
			menuScreen.backgroundColor = 0;
			break;

		case 43:
			prevState = 1;
			body = pendingText;
			break;

		default:
			body = "Network access error. Please check the network settings or try again.";
			break;
		}
		if(!suppress) {
			if(items != null || body != null) {
				// Same state: only the contents are replaced, and the title is not rebuilt.
				if(nextState == state) {
					if(items != null)
						menuScreen.updateItems(items);
					else
						menuScreen.displayMessage(body);
				} else {
					if(flushResources)
						menuScreen.markForRedraw();
					if(clearSubtitle) {
						subtitle = "";
						title = "";
					} else
					if(dirty) {
						title = "Redhill Athletics (TM)";
						subtitle = "Track & Field '04";
					}
					if(items != null)
						menuScreen.showListWithRight(title, subtitle, items, altItems, importProposal);
					else
						menuScreen.showDialog(title, subtitle, body);
				}
				// The left softkey takes the first match of Back, Exit, Quit, Yes when No is
				// shown, then Cancel; the right softkey is OK, otherwise No.
				Command leftCommand = showBack ? backCommand : showExit ? exitCommand : showQuit ? quitCommand : showNo ? yesCommand : showCancel ? cancelCommand : null;
				Command rightCommand = showOk ? okCommand : showNo ? noCommand : null;
				menuScreen.setCommands(leftCommand, rightCommand);
				screen = menuScreen;
			} else
			if(visibleForm != null || visibleList != null) {
				// For the game screen, each flag maps straight onto adding or removing one
				// command.
				screen = visibleForm != null ? visibleForm : visibleList;
				if(showOk)
					screen.addCommand(okCommand);
				else
					screen.removeCommand(okCommand);
				if(showBack)
					screen.addCommand(backCommand);
				else
					screen.removeCommand(backCommand);
				if(showExit)
					screen.addCommand(exitCommand);
				else
					screen.removeCommand(exitCommand);
				if(showQuit)
					screen.addCommand(quitCommand);
				else
					screen.removeCommand(quitCommand);
			}
			display.setCurrent(screen);
			screen.setCommandListener(this);
		}
		state = nextState;
	}

	/**
	 * Picks the best of an event's three attempts. For larger-wins events it takes the maximum and
	 * returns -1 when no value is above zero. For the rest it skips zero and negative values and
	 * takes the smallest, returning 9999 when none remains. Example: times 0, 1400, 1320 give
	 * 1320.
	 */
	private int bestOf(int ev)
	{
		int base = ev * attemptsPerEvent;
		if(lowerIsBetter[ev]) {
			int max = -1;
			for(int i = 0; i < attemptsPerEvent; i++)
				max = Math.max(max, results[base + i]);

			return max == 0 ? -1 : max;
		} else {
			int min = 9999;
			for(int i = 0; i < attemptsPerEvent; i++)
				min = Math.min(min, results[base + i] <= 0 ? 9999 : results[base + i]);

			return min == 0 ? 9999 : min;
		}
	}

	/**
	 * Returns 2, 1 or 0 for first, second or third place and -1 for none, compared against either
	 * the fixed targets or the multiplayer bests. For events other than 0, perf is a raw value and
	 * is scaled first. Example: event 0 time 1300 against targets 1250, 1350, 1450 fails the first
	 * row and passes the second, giving 1.
	 */
	int rankOf(int perf, int ev, boolean useBest)
	{
		if(ev != 0)
			perf = scaleDistance(perf, ev);
		int medalList[] = {
			2, 1, 0
		};
		if(lowerIsBetter[ev]) {
			if(perf <= 0)
				return -1;
			for(int i = 0; i < 3; i++)
				if(perf >= (useBest ? bestTable[i][ev] : targetTable[i][ev]))
					return medalList[i];

			return -1;
		}
		// 9999 is the empty marker for smaller-wins events, so it never ranks.
		if(perf <= 0 || perf == 9999)
			return -1;
		for(int i = 0; i < 3; i++)
			if(perf <= (useBest ? bestTable[i][ev] : targetTable[i][ev]))
				return medalList[i];

		return -1;
	}

	/**
	 * Inserts a multiplayer result into the event's three best places. The loop finds the first
	 * place the result beats. If the current player already holds that place, nothing changes;
	 * otherwise lower places shift down and the result takes the slot. Example for a larger-wins
	 * event with 900, 700, -1: 800 beats place 2, giving 900, 800, 700.
	 */
	void updateBest(int ev, int perf)
	{
		if(perf == 9999 || perf == -1)
			return;
		if(lowerIsBetter[ev]) {
			for(byte b = 0; b < attemptsPerEvent; b++) {
				if(perf <= bestTable[b][ev])
					continue;
				if(bestOwners[b][ev] == playerIndex)
					break;
				for(int i = 1; i >= b; i--) {
					bestTable[i + 1][ev] = bestTable[i][ev];
					bestOwners[i + 1][ev] = bestOwners[i][ev];
				}

				bestTable[b][ev] = perf;
				bestOwners[b][ev] = playerIndex;
				break;
			}

		} else {
			for(byte b = 0; b < attemptsPerEvent; b++)
				if(perf < bestTable[b][ev]) {
					if(bestOwners[b][ev] == playerIndex)
						break;
					for(int i = 1; i >= b; i--) {
						bestTable[i + 1][ev] = bestTable[i][ev];
						bestOwners[i + 1][ev] = bestOwners[i][ev];
					}

					bestTable[b][ev] = perf;
					bestOwners[b][ev] = playerIndex;
					break;
				}

		}
	}

	/**
	 * Recomputes scores, then writes the round score, the player's total and one block per event
	 * into the shared textBuffer. In multiplayer only the current event is listed. Medal points
	 * 100, 75 and 50 map to the gold, silver and bronze lines.
	 */
	private String buildRoundSummary()
	{
		computeRoundScores();
		// StringBuffer.delete clamps the end to the current length, so shorter contents are fully
		// removed.
		textBuffer.delete(0, 256);
		textBuffer.append((new StringBuffer("Score: ")).append(currentScore).append(" pts\n").append("Total: ").append(totals[playerIndex]).append(" pts\n").append("------------\n").toString());
		for(int ev = 0; ev < eventCount; ev++) {
			if(multiPlayer && ev != currentEvent)
				continue;
			textBuffer.append((new StringBuffer("**")).append(GameData.eventNames[ev]).append("\n").append(" ").append(bonuses[ev]).append(" pts\n").toString());
			int medal = medals[ev];
			switch(medals[ev]) {
			case 100:
				textBuffer.append((new StringBuffer()).append(multiPlayer ? "Bonus: 100" : "  Bonus: \n  GOLD: 100").append(" pts\n").toString());
				break;

			case 75:
				textBuffer.append((new StringBuffer()).append(multiPlayer ? "Bonus:  75" : "  Bonus: \n  SILVER: 75").append(" pts\n").toString());
				break;

			case 50:
				textBuffer.append((new StringBuffer()).append(multiPlayer ? "Bonus:  50" : "  Bonus: \n  BRONZE: 50").append(" pts\n").toString());
				break;

			case 0:
				textBuffer.append(multiPlayer ? "  No bonus\n" : "  No medal\n");
				break;

			default:
				break;
			}
		}

		return textBuffer.toString();
	}

	/**
	 * Copies the first playerCount totals with their owners, bubble-sorts both arrays together by
	 * descending total, and prints player numbers 1-based. Only strictly larger totals swap, so
	 * equal totals keep their order.
	 */
	private String buildLeaderboard()
	{
		textBuffer.delete(0, 256);
		textBuffer.append((new StringBuffer()).append(allResultsFilled() ? "Game Over!\n" : "").append("Player / Score\n").append("-----------------\n").toString());
		for(int i = 0; i < playerCount; i++) {
			sortedTotals[i] = totals[i];
			sortedPlayers[i] = totalOwners[i];
		}

		boolean swapped = true;
		while(swapped)  {
			swapped = false;
			for(int i = 1; i < playerCount; i++)
				if(sortedTotals[i] > sortedTotals[i - 1]) {
					int score = sortedTotals[i - 1];
					int player = sortedPlayers[i - 1];
					sortedTotals[i - 1] = sortedTotals[i];
					sortedPlayers[i - 1] = sortedPlayers[i];
					sortedTotals[i] = score;
					sortedPlayers[i] = player;
					swapped = true;
				}

		}
		for(int i = 0; i < playerCount; i++)
			textBuffer.append((new StringBuffer("Player ")).append(sortedPlayers[i] + 1).append(" - ").append(sortedTotals[i]).append("\n").toString());

		return textBuffer.toString();
	}

	/**
	 * For each event scored in this round (every event in single play, only currentEvent in
	 * multiplayer), takes the best attempt and awards 100, 75 or 50 medal points from rankOf
	 * against the targets, plus a bonus for the margin past baseTimes. Single play rebuilds the
	 * total from zero; multiplayer adds onto the running total. Example: event 0 best 1300 earns
	 * 75, plus a bonus of (1550-1300)*10/100 = 25, for a currentScore of 100.
	 */
	private void computeRoundScores()
	{
		currentScore = 0;
		if(!multiPlayer)
			totals[playerIndex] = 0;
		if(multiPlayer)
			for(int i = 0; i < eventCount; i++) {
				medals[i] = 0;
				bonuses[i] = 0;
			}

		for(int ev = 0; ev < medals.length; ev++) {
			medals[ev] = 0;
			bonuses[ev] = 0;
			if(multiPlayer && ev != currentEvent)
				continue;
			int bestPerf = bestOf(ev);
			// An event with no valid time earns nothing but still records the owner for the
			// leaderboard.
			if(bestPerf == 9999 || bestPerf == 9999) {
				totalOwners[playerIndex] = playerIndex;
				continue;
			}
			switch(rankOf(bestPerf, ev, false)) {
			case 2:
				medals[ev] = 100;
				break;

			case 1:
				medals[ev] = 75;
				break;

			case 0:
				medals[ev] = 50;
				break;
			}
			if(ev != 0)
				bestPerf = scaleDistance(bestPerf, ev);
			// Larger-wins events get a bonus on the scaled distance beyond the base. Example:
			// event 1 raw 1000 scales to 5000, so the bonus is (5000-4500)*1/100 = 5.
			if(lowerIsBetter[ev]) {
				if(bestPerf >= baseTimes[ev])
					bonuses[ev] = (bestPerf - baseTimes[ev]) * bonusRates[ev] / 100;
			} else
			if(bestPerf <= baseTimes[ev])
				bonuses[ev] = (baseTimes[ev] - bestPerf) * bonusRates[ev] / 100;
			if(ev == currentEvent)
				currentScore = medals[ev] + bonuses[ev];
			totals[playerIndex] += medals[ev] + bonuses[ev];
			totalOwners[playerIndex] = playerIndex;
		}

	}

	/**
	 * True once all 12 attempt slots are non-zero; scratches stored as -1 or 9999 count as filled.
	 */
	private boolean allResultsFilled()
	{
		for(int i = 0; i < eventCount * attemptsPerEvent; i++)
			if(results[i] == 0)
				return false;

		return true;
	}

	// Converts a raw distance to centimetres; event 2 uses half the scale.
	int scaleDistance(int distance, int ev)
	{
		// Example: raw 900 gives 900*100/20 = 4500, then 4500 for events 1 and 3, or 2250 for
		// event 2. Each integer division truncates.
		int fnValue = ev != 2 ? 100 : 50;
		return distance * 100 / 20 * fnValue / 100;
	}

	String distanceLabel(int distance, int ev)
	{
		return formatMetric(distance, ev, true);
	}

	/**
	 * Clamps negatives to 0 and optionally scales the value, then prints metres padded to three
	 * characters and two-digit centimetres. Example: 4507 gives " 45.07m".
	 */
	String formatMetric(int metric, int ev, boolean scaled)
	{
		metric = Math.max(metric, 0);
		if(scaled)
			metric = scaleDistance(metric, ev);
		int meters = metric / 100;
		return (new StringBuffer()).append(meters < 100 ? " " : "").append(meters < 10 ? " " : "").append(meters).append(".").append(metric % 100 >= 10 ? "" : "0").append(metric % 100).append("m").toString();
	}

	// Formats hundredths of a second as m:ss.hh
	String formatTime(int time)
	{
		int t = time;
		int min = 0;
		// Example: 7325 gives min 1 and t 1325, printed as 1:13.25; 1325 alone prints 0:13.25.
		if(t > 5999) {
			min = t / 6000;
			t -= 6000;
		}
		int sec = t / 100;
		int hundredths = t % 100;
		return (new StringBuffer()).append(min).append(":").append(sec >= 10 ? "" : "0").append(sec).append(".").append(hundredths >= 10 ? "" : "0").append(hundredths).toString();
	}

	/**
	 * Stops the engine thread. Results are cleared only in practice or multiplayer, so a
	 * single-player competition keeps its saved attempts.
	 */
	public void resetRound()
	{
		if(gameEngine != null)
			gameEngine.stopThread();
		System.gc();
		if(unlimitedAttempts || multiPlayer)
			resetResults();
	}

	/**
	 * Engine callback when play stops: practice mode returns to event list 32, and other modes go
	 * to event report 50.
	 */
	public void onGamePaused()
	{
		System.out.println("gamePaused");
		if(unlimitedAttempts) {
			int nextMenu = 32;
			showMenu(nextMenu);
		} else {
			int nextMenu = 50;
			showMenu(nextMenu);
		}
	}

	/**
	 * Callback for the initial load. Code 0 unloads resource (1,1), loads (1,2), starts title
	 * music and shows the menu canvas after a delay. Any other code shows message screen 39 with
	 * Quit, and codes 1, 3 and 4 give an empty message.
	 */
	public void onNetworkResult(int resultCode, String key)
	{
		if(resultCode == 0) {
			resourceMgr.unloadResource(1, 1);
			resourceMgr.loadResource(1, 2);
			soundMgr.playSound(ResourceDescriptors.titleMusic, ResourceDescriptors.titleMusicMode);
			menuScreen.setImageIndex(2);
			display.setCurrent(menuScreen);
			menuScreen.showWithDelay(0, 3000);
			loadPending = false;
		} else {
			String message;
			switch(resultCode) {
			case 1:
				message = "";
				break;

			case 2:
				message = "Network access error. Please check the network settings or try again.";
				break;

			case 3:
			case 4:
				message = "";
				break;

			default:
				message = "Initialization error";
				break;
			}
			int nextMenu = 39;
			showMessage(nextMenu, message);
		}
	}

	/**
	 * Creates the game screen and a model for event 0 when missing; openGameScreen reuses both,
	 * and later events go through startLevel.
	 */
	void ensureEngine()
	{
		if(gameScreen == null)
			gameScreen = new GameScreen(this, resourceMgr);
		if(gameEngine == null)
			gameEngine = new GameModel(this, resourceMgr, soundMgr, gameScreen, 0);
	}

	/**
	 * Plays at most one sound per run, since soundPlayed is set on the first play and cleared
	 * nowhere in this class. Negative ids are ignored, and sound must be enabled in options[0].
	 */
	public void playSound(int soundResource)
	{
		if(soundResource >= 0) {
			if(vibrating) {
				vibrating = false;
				soundMgr.pause();
			}
			if(soundMgr != null && !soundPlayed && options[0]) {
				soundPlayed = true;
				soundMgr.playSound(soundResource, 0);
			}
		}
	}

	/**
	 * Releases resource (1,2), creates the engine and opens the main menu.
	 */
	public void onLoadComplete(int loaderId)
	{
		resourceMgr.unloadResource(1, 2);
		menuScreen.setImageIndex(-1);
		ensureEngine();
		int nextMenu = 1;
		showMenu(nextMenu);
		System.gc();
	}

	/**
	 * Starts event ev on the shared model. The ev passed to a new GameModel matters only if
	 * ensureEngine has not run yet.
	 */
	private GameScreen openGameScreen(int ev)
	{
		if(gameScreen == null)
			gameScreen = new GameScreen(this, resourceMgr);
		if(gameEngine == null)
			gameEngine = new GameModel(this, resourceMgr, soundMgr, gameScreen, ev);
		gameEngine.startLevel(ev);
		return gameScreen;
	}

	/**
	 * Builds an event's list of marks to beat: three fixed targets, or in multiplayer the bests
	 * after updateBest has added this player's result. In single play, the first mark the player's
	 * best reaches is replaced by that best with "**", and later rows show the displaced marks.
	 * With attemptResults it also lists each attempt, with -1 or 9999 shown as Scratch and 0 as
	 * not yet taken.
	 */
	private String buildEventReport(int ev, boolean attemptResults)
	{
		textBuffer.delete(0, 256);
		String stageNames[] = GameData.eventNames;
		int mapped = levelOrder[ev];
		textBuffer.append(stageNames[ev]);
		boolean isTimed = mapped == 0;
		int bestPerf = bestOf(mapped);
		if(multiPlayer)
			updateBest(mapped, isTimed ? bestPerf : scaleDistance(bestPerf, ev));
		boolean targetMet = false;
		textBuffer.append(isTimed ? "\nTimes to beat\n------------\n" : "\nDistances to beat\n------------\n");
		int scaledBest = 0;
		if(!isTimed)
			scaledBest = scaleDistance(bestPerf, ev);
		for(int i = 0; i < 3; i++) {
			// Once the player's own result has been listed, the remaining targets move down one place
			int shift = (targetMet && !multiPlayer) ? 1 : 0;
			// In multiplayer there is no shift, because updateBest has already placed the player's
			// result in bestTable.
			int reference = multiPlayer ? bestTable[i - shift][mapped] : targetTable[i - shift][mapped];
			textBuffer.append((new StringBuffer()).append(i + 1).append(".").toString());
			// Timed events compare raw hundredths, while distance events compare the scaled best
			// with references already in scaled units.
			boolean medalWon = (isTimed && bestPerf <= reference) || (!isTimed && scaledBest >= reference);
			if(!medalWon || targetMet || (bestPerf == 9999 || bestPerf == -1)) {
				boolean hasReference = reference != 9999 && reference != -1;
				if(isTimed)
					textBuffer.append((new StringBuffer()).append(" ").append(hasReference ? formatTime(reference) : "------").append("\n").toString());
				else
					textBuffer.append((new StringBuffer()).append(" ").append(hasReference ? formatMetric(reference, ev, false) : "------").append("\n").toString());
			} else {
				textBuffer.append((new StringBuffer()).append(isTimed ? (new StringBuffer(" ")).append(formatTime(bestPerf)).toString() : (new StringBuffer(" ")).append(distanceLabel(bestPerf, ev)).toString()).append("**\n").toString());
				targetMet = true;
			}
		}

		if(attemptResults) {
			textBuffer.append("------------");
			for(int attempt = 0; attempt < attemptsPerEvent; attempt++) {
				textBuffer.append((new StringBuffer()).append("\nAttempt #").append(attempt + 1).append("  ").toString());
				int value = results[mapped * attemptsPerEvent + attempt];
				if(value == 9999 || value == -1) {
					textBuffer.append("Scratch");
					continue;
				}
				if(value == 0)
					textBuffer.append("-----");
				else
				if(isTimed)
					textBuffer.append(formatTime(value));
				else
					textBuffer.append(distanceLabel(value, ev));
			}

		}
		return textBuffer.toString();
	}

	public void run()
	{
	}

	/**
	 * Builds rank labels for the five entries: a run of equal non-zero scores shares the first
	 * entry's rank with a T prefix. Example: 500, 400, 400, 300, 0 gives " 1.", "T2.", "T2.", "
	 * 4.", " 5.". With forDisplay false the alt table is read and null entries and message are
	 * passed on.
	 */
	private void showHighScores(boolean forDisplay)
	{
		String selectedNames[] = forDisplay ? scoreNames[tableIndex] : altScoreNames[tableIndex];
		int selectedValues[] = forDisplay ? scoreValues[tableIndex] : altScoreValues[tableIndex];
		String message = null;
		String shownEntries[] = null;
		int shownValues[] = null;
		String entries[] = new String[5];
		String altEntries[] = new String[5];
		int selectedMarks[] = new int[5];
		for(int i = 0; i < 5; i++)
			if(i + 1 < 5 && selectedValues[i + 1] == selectedValues[i] && selectedValues[i] != 0) {
				// Tied scores share the rank of the first entry in the group
				entries[i] = (new StringBuffer("T")).append(i + 1).append(".  ").toString().concat(selectedNames[i]);
				int j;
				for(j = i + 1; j < 5 && selectedValues[j] == selectedValues[i]; j++)
					entries[j] = (new StringBuffer("T")).append(i + 1).append(".  ").toString().concat(selectedNames[j]);

				i = j - 1;
			} else {
				entries[i] = (new StringBuffer(" ")).append(i + 1).append(".  ").toString().concat(selectedNames[i]);
			}

		if(forDisplay) {
			message = "High Scores";
			shownEntries = entries;
			shownValues = selectedValues;
		}
		menuScreen.showScoreTable(message, null, shownEntries, shownValues);
		menuScreen.setCommands(null, okCommand);
		display.setCurrent(menuScreen);
		menuScreen.setCommandListener(this);
	}

	// Screens opened by the main menu entries
	private static final int menuTargets[] = {
		36, 35, 61, 4, 33, 5, 6, 9
	};
	final int startState;
	public boolean unlimitedAttempts;
	public boolean multiPlayer;
	private int selectedEvent;
	public Display display;
	public StringBuffer errorLog;
	private NetworkLink networkMgr;
	private ResourceManager resourceMgr;
	public SoundManager soundMgr;
	private GameMenuCanvas menuScreen;
	public Font bigFont;
	public Font smallFont;
	public Font font;
	public final Command quitCommand;
	public final Command exitCommand;
	public final Command backCommand;
	public final Command noCommand;
	public final Command cancelCommand;
	public final Command okCommand;
	public final Command yesCommand;
	public final Command decCommand;
	public final Command incCommand;
	private GameScreen gameScreen;
	private GameModel gameEngine;
	private volatile boolean loadPending;
	private boolean firstRun;
	private TextBox initialsBox;
	private String scoreNames[][];
	private int scoreValues[][];
	private String altScoreNames[][];
	private int altScoreValues[][];
	/**
	 * Selects the high-score table; only table 0 is allocated.
	 */
	private int tableIndex;
	private int extraSlots;
	private int eventCount;
	private int maxPlayers;
	private final int attemptsPerEvent;
	public int medals[];
	public int bonuses[];
	// Three attempts per event, followed by the saved event and stage
	public int results[];
	public int totals[];
	public int totalOwners[];
	public int currentScore;
	final byte currentEventSlot;
	final byte eventStageSlot;
	/**
	 * Set by pauseApp when the engine was running as the app lost focus.
	 */
	boolean resumable;
	boolean resumeRequested;
	int currentEvent;
	int eventStage;
	/**
	 * Current screen id; negative values are the start-up, message and error screens.
	 */
	private int state;
	/**
	 * Destination of Back, taken from state on each change unless a case sets it explicitly.
	 */
	private int prevState;
	public boolean options[];
	public int playerCount;
	/**
	 * Whose turn it is; indexes totals, totalOwners and the owner entries in bestOwners.
	 */
	public int playerIndex;
	public boolean proLevel;
	public boolean soundsOn;
	public boolean vibrationOn;
	int selectedIndex;
	private boolean errorShown;
	String pendingText;
	/**
	 * Shared by the report builders, each of which clears it first, so one report must be turned
	 * into a String before the next is built.
	 */
	StringBuffer textBuffer;
	int sortedTotals[];
	int sortedPlayers[];
	private boolean soundPlayed;
	private boolean vibrating;
	private boolean musicStarted;
	final int zeroIndex;
	final int oneIndex;
	final int twoIndex;
	final int threeIndex;
	final int fourIndex;
	int levelOrder[];
	final boolean paceEnabled;
	final boolean windEnabled;
	final short easyTimes[];
	final short mediumTimes[];
	final short hardTimes[];
	final short targetTable[][];
	int bestFirst[];
	int bestSecond[];
	int bestThird[];
	/**
	 * Multiplayer top three per event, reset by resetResults and filled by updateBest.
	 */
	int bestTable[][];
	int ownersFirst[];
	int ownersSecond[];
	int ownersThird[];
	int bestOwners[][];
	final short baseTimes[];
	final short bonusRates[];
	final boolean lowerIsBetter[];
}
