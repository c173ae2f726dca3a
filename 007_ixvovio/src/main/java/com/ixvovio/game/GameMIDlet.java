/*
 * Runs the game's lifecycle and screen flow on a MIDP device. startApp loads three int arrays from
 * record stores (options, scores and a saved game snapshot), builds shared services and shows the
 * first splash screen. After that, showScreen is the single router: each id builds an InfoScreen,
 * OptionListScreen, HighScoreCanvas, ResultScreen or SplashScreen, or jumps straight to another
 * id, and the screens are handed arrays of follow-up ids that are themselves cases of showScreen.
 * Game data lives in static GameState fields, which the cases read and change, so startApp must
 * run before any showScreen call.
 */
package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.ixvovio.sound.SoundPlayer;

public class GameMIDlet extends MIDlet {

	/**
	 * Guards startApp so that a resume after pauseApp does not rebuild services or reload saved
	 * data.
	 */
	public boolean started = false;

	/**
	 * Shared soft-key commands. Type 4 is Command.OK and type 3 is Command.CANCEL, so the
	 * affirmative labels (Ok, Yes, Fight) get priority 0 and the negative ones (Exit, Back, No,
	 * Leave) get priority 1.
	 */
	public static final Command[] commonCommands;

	public static final Command blankCommand;

	private SplashScreen gameWorld;

	private InfoScreen messageBox;

	/**
	 * This is the only screen field that showScreen does not clear before switching, because cases
	 * 21 and 22 call setItem on the menu that is already on display.
	 */
	private OptionListScreen menuScreen;

	private ResultScreen fightScreen;

	private HighScoreCanvas encounterScreen;

	public Display display;

	public SoundPlayer soundManager;

	public TaskScheduler counter;

	public LevelMap levelMap;

	/**
	 * Index 0 holds the sound flag and index 1 the vibration flag, each 0 or 1. The array is
	 * persisted under "SRT_AU_Options" by destroyApp.
	 */
	public int[] options;

	/**
	 * Persisted under "SRT_AU_Scores" by destroyApp; nothing in this class writes to it directly.
	 */
	public int[] scores;

	/**
	 * Snapshot from GameState.saveState. It is written to "SRT_AU_GameState" only by case 29, and
	 * case 6 restores GameState from it. The main menu enables its first entry (Load Game) only
	 * when element 1 is 0.
	 */
	public int[] gameState;

	/**
	 * Backpack row picked in case 32; case 34 later removes that row, so nothing may reorder the
	 * backpack between the two cases.
	 */
	public int selectedIndex;

	/**
	 * When true, item dialogs lead to case 37 (finish the fight and check level completion); when
	 * false, they return to the NAV menu (case 9).
	 */
	public boolean afterFight;

	/**
	 * Picks the item source in cases 35, 36 and 43: true means the search-box item
	 * (GameState.nextEncounter with encounterStatus/takeEncounter), false means loot
	 * (GameState.pendingLoot with canAddItem/collectLoot).
	 */
	public boolean inFightItems;

	private final String credits = "Design tuning & Code by Jane Doe (jane.doe@mail.example) & John Roe (john.roe@mail.example)";

	static {
		commonCommands = new Command[] { new Command("Ok", 4, 0),
				new Command("Exit", 3, 1), new Command("Back", 3, 1),
				new Command("Yes", 4, 0), new Command("No", 3, 1),
				new Command("Fight", 4, 0), new Command("Leave", 3, 1) };
		blankCommand = new Command(" ", 4, 0);
	}

	public GameMIDlet() {
		display = Display.getDisplay(this);
	}

	/**
	 * The steps run in a set order. GameState.midlet is assigned before GameState.reset. The
	 * options are loaded before vibrateEnabled is derived from them. GameState.reset followed by
	 * saveState produces an array of the right length, which loadRecord then overwrites with any
	 * saved game. With no saved record, gameState stays the freshly reset snapshot.
	 */
	protected void startApp() {
		if (!started) {
			this.soundManager = new SoundPlayer(this);
			this.soundManager.load(GameConstants.dataTable[0],
					GameConstants.dataTable[1]);
			GameState.midlet = this;
			// This assigns a reference, not a copy. loadRecord then writes the saved values into
			// GameConstants.border itself, so options and GameConstants.border stay the same array.
			this.options = GameConstants.border;
			loadRecord("SRT_AU_Options", this.options);
			// Like options, scores shares its array with GameConstants.palette, and saved values
			// overwrite it in place.
			this.scores = GameConstants.palette;
			loadRecord("SRT_AU_Scores", this.scores);
			Utils.vibrateEnabled = (this.options[1] == 1);
			GameState.reset();
			this.gameState = GameState.saveState();
			loadRecord("SRT_AU_GameState", this.gameState);
			this.counter = new TaskScheduler(100, 1);
			this.levelMap = new LevelMap(GameConstants.keyTable);
			this.gameWorld = new SplashScreen(this, false);
			this.gameWorld.show();
			this.soundManager.play(0, 0);
			// Set only after every step has run, so an exception earlier leaves started false and
			// the next startApp tries again.
			this.started = true;
		}
	}

	/**
	 * Nothing is saved or stopped on pause.
	 */
	protected void pauseApp() {
	}

	/**
	 * Saves options and scores but never the game snapshot; progress is only kept through the Save
	 * Game path (cases 28 and 29). notifyDestroyed is called whatever the value of unconditional.
	 */
	protected void destroyApp(boolean unconditional) {
		saveRecord("SRT_AU_Options", this.options);
		saveRecord("SRT_AU_Scores", this.scores);
		notifyDestroyed();
	}

	// Switches to the screen with the given id; param carries screen-specific data.
	public void showScreen(int nextScreenId, Object param) {
		// Dropping the old screens before System.gc lets their memory be reclaimed before the next
		// screen is built. Any case that reads one of these four fields must assign it first.
		this.gameWorld = null;
		this.fightScreen = null;
		this.messageBox = null;
		this.encounterScreen = null;
		System.gc();
		switch (nextScreenId) {
		// Exit: saves options and scores and ends the MIDlet.
		case 0:
			destroyApp(true);
			break;
		// New Game: resets GameState, then shows the quick guide, whose Ok leads to the welcome
		// text (case 10) and from there to the NAV menu.
		case 1:
			GameState.reset();
			this.messageBox = new InfoScreen(this, null,
					"Quick Guide| |ATTACK|1 = Attack left|2 = Attack high|3 = Attack right|8 = Flee fight| |D-pad:|Left = Attack left|Up = Attack high|Right = Attack right|Down = Flee| |DEFENSE|Handled automatically",
					new String[] { "Ok", null }, new int[] { 10, -1 });
			this.messageBox.show();
			break;
		case 2:
			// Main menu. The id array maps the entries in order (Load Game to 6, New Game to 1,
			// Game Rules to 4, High Scores to 3, Sound to 22, Vibrations to 21, Credits to 7,
			// Legal to 8, About to 5, Exit to 0). The Sound and Vibrations labels show the options
			// as they stand when the menu is built.
			this.menuScreen = new OptionListScreen(this,
					new String[] { "ALIENS: Unleashed" },
					new String[] { "Load Game", "New Game", "Game Rules",
							"High Scores",
							"Sound " + ((this.options[0] == 1) ? "On" : "Off"),
							"Vibrations " + ((this.options[1] == 1) ? "On" : "Off"), "Credits", "Legal",
							"About", "Exit" }, new boolean[] {
							(this.gameState[1] == 0), true, true, true, true,
							true, true, true, true, true },
					new int[] { 6, 1, 4, 3, 22, 21, 7, 8, 5, 0 }, "Exit", 0,
					new Font[] {
							Font.getFont(GameConstants.smallFont[0],
									GameConstants.smallFont[1],
									GameConstants.smallFont[2]),
							Font.getFont(GameConstants.defaultFont[0],
									GameConstants.defaultFont[1],
									GameConstants.defaultFont[2]),
							Font.getFont(GameConstants.smallFont[0],
									GameConstants.smallFont[1],
									GameConstants.smallFont[2]) }, new int[][] {
							{ 0, 39168 }, { 39168, 4259584 },
							{ 16777215, 0 } }, null, 8, 2);
			this.menuScreen.show();
			break;
		case 3:
			// param must be an Integer here. A negative value -n switches the canvas to mode 1
			// with row n, so -3 gives selectedRow 3; zero or a positive value keeps the defaults.
			this.encounterScreen = new HighScoreCanvas(this);
			if (((Integer) param).intValue() < 0) {
				this.encounterScreen.mode = 1;
				this.encounterScreen.selectedRow = Math.abs(((Integer) param)
						.intValue());
			}
			this.encounterScreen.show();
			break;
		case 4:
			this.messageBox = new InfoScreen(this, null,
					"Game Rules| |Mission|You are a United Systems Colonial Marine in training on a star base in New Quantico, Star system Hixxo 53. Your mission is to combat Aliens.| |NAV Menu|From the NAV menu you can travel to new areas, choose which opponents to fight, open boxes, get tips, check your backpack and your mission status. You can also save your progress from here.| |New Areas/Locations|When you have eliminated all opponents in an area, a new destination will open up. Go to the NAV menu to travel to the new area.| |Weapon Selection|You have two weapons as default, one for ranged attacks and one for close attacks. If you have looted guns during your adventure you get to choose which gun you want to use instead of the default for either ranged or close attacks.| |Attacking|Three numbers correspond to your enemy's open targets, of which you get to choose one to attack. If no number appears it means that the position is 'guarded' by your opponent.| |1 = Attack left|2 = Attack high|3 = Attack right|8 = Flee fight| |D-pad:|Left = Attack left|Up = Attack high|Right = Attack right|Down = Flee| |Scavenge|After you have defeated an enemy you scavenge the area and might find useful items on nearby fallen marines or in crates.| |Backpack|There is a limit as to how many items you  may carry. The maximum is 10 items. You will need to drop items in order to fit new things when you have reached the limit. Go to the backpack and select the items to determine which one you want to drop. Medkits can stack up to a limit of three. Select a Medkit to heal up.",
					new String[] { null, "Back" }, new int[] { -1, 2 });
			this.messageBox.show();
			break;
		case 5:
			this.messageBox = new InfoScreen(
					this,
					null,
					"ALIENS: Unleashed 1.0| |For customer support, go to www.acme-mobile.example from your PC browser.",
					new String[] { null, "Back" }, new int[] { -1, 2 });
			this.messageBox.show();
			break;
		// Load Game: restores GameState from the snapshot read at start-up or written by case 29,
		// then opens the NAV menu.
		case 6:
			GameState.loadState(this.gameState);
			showScreen(9, null);
			break;
		case 7:
			this.messageBox = new InfoScreen(
					this,
					null,
					"ALIENS: Unleashed| |Conceived by|Alan Brook| |Design|Ben Carter| |Engineers|Carl Dunn|Dan Ellis| |Art Directors|Ed Fisher|Frank Gale|Gary Hale|Hank Irwin| |Producers|Ben Carter|Ian Jones|Jane Kerr| |CTO|Kate Lowe| |Marketing|Liam Moss|Mia Nash| |Technical Director|Ned Oakes| |Audio|Olga Park| |QA Manager|Pete Quinn| |QA Project Lead|Rita Stone| |QA Team|Sam Tate|Tina Vale|Uma West|Vera Young|Will Zane|Xena Abbot|Yuri Baines|Zoe Crane| |Special Thanks|Adam Drake|Beth Eaton|Cody Frost",
					new String[] { null, "Back" }, new int[] { -1, 2 });
			this.messageBox.show();
			break;
		case 8:
			this.messageBox = new InfoScreen(
					this,
					null,
					"Legal| |Terms of use:  By accessing Acme Mobile's services, you accept and agree to the terms of service and agree to be bound by them. For complete information on legal notices and terms of service, go to our web site www.acme-mobile.example from your PC browser.| |Liabilities:  Acme Mobile and its licensor advise against use of their service during activities, such as automobile driving, where distractions may produce a significant risk of accident. You acknowledge that use of Acme Mobile's services or games during such activities is at your sole risk and Acme Mobile and its licensor will not be responsible for any direct, incidental, consequential, special or punitive damages resulting from your failure to comply with this warning. Acme Mobile and its licensor will not be liable for Service Provider charges incurred while accessing our content.| |ALIENS, 1986, 2003 Twentieth Century Fox Film Corporation. All rights reserved. Aliens and Aliens: Unleashed are trademarks of Twentieth Century Fox Film Corporation.| |(c) 2003 - 2004 Acme Mobile, Inc. All Rights Reserved.",
					new String[] { null, "Back" }, new int[] { -1, 2 });
			this.messageBox.show();
			break;
		case 9:
			// Clears both item-flow flags, so that any item dialog opened later from the NAV menu
			// starts from known values.
			this.afterFight = false;
			this.inFightItems = false;
			// NAV menu: one row per enemy type of the level, plus nine fixed rows. With 3 enemy
			// types the array has 12 entries: 0 to 2 are enemies, 3 is Go, 4 Search Box, 5
			// Scavenge, 6 Synth Advisor, 7 Backpack, 8 Top Secret, 9 Quick Guide, 10 Save Game and
			// 11 Exit. The offsets array holds the showScreen id for each row.
			String[] items = new String[GameState.levelEnemies[GameState.level].length + 9];
			boolean[] highlights = new boolean[items.length];
			int[] offsets = new int[items.length];
			int index = 0;
			while (index < GameState.levelEnemies[GameState.level].length) {
				items[index] = GameState.encounterCounts[index]
						+ " "
						+ GameState.itemNames[GameState.levelEnemies[GameState.level][index][1]];
				// An enemy row can be selected only while its remaining count is above zero;
				// selecting it goes to case 14.
				highlights[index] = (GameState.encounterCounts[index] > 0);
				offsets[index] = 14;
				index++;
			}
			items[index] = "Go: " + GameState.getLevelName();
			highlights[index] = GameState.allEnemiesDefeated();
			offsets[index] = 24;
			index++;
			items[index] = "Search Box";
			highlights[index] = (GameState.nextEncounter != -1);
			offsets[index] = 20;
			index++;
			items[index] = "" + GameState.lootCount + " Scavenge";
			highlights[index] = (0 < GameState.lootCount);
			offsets[index] = 39;
			index++;
			items[index] = "Synth Advisor";
			highlights[index] = (GameState.levelInfo[GameState.level][1] != -1);
			offsets[index] = 27;
			index++;
			items[index] = "Backpack";
			// The first two backpack slots are never selectable in case 23, so the Backpack entry
			// is enabled only once a third item exists.
			highlights[index] = (2 < GameState.itemCount);
			offsets[index] = 23;
			index++;
			items[index] = "Top Secret";
			highlights[index] = true;
			offsets[index] = 30;
			index++;
			items[index] = "Quick Guide";
			highlights[index] = true;
			offsets[index] = 26;
			index++;
			items[index] = "Save Game";
			highlights[index] = true;
			offsets[index] = 28;
			index++;
			items[index] = "Exit";
			highlights[index] = true;
			offsets[index] = 25;
			this.menuScreen = new OptionListScreen(this, new String[] {
					GameState.areaNames[GameState.levelArea[GameState.level]],
					GameState.levelNames[GameState.level] }, items, highlights,
					offsets, "Exit", 25,
					new Font[] {
							Font.getFont(GameConstants.defaultFont[0],
									GameConstants.defaultFont[1],
									GameConstants.defaultFont[2]),
							Font.getFont(GameConstants.defaultFont[0],
									GameConstants.defaultFont[1],
									GameConstants.defaultFont[2]),
							Font.getFont(GameConstants.smallFont[0],
									GameConstants.smallFont[1],
									GameConstants.smallFont[2]) }, new int[][] {
							{ 16776960, 0 }, { 39168, 4259584 },
							{ 16777215, 0 } },
					Utils.loadImage("" + GameState.levelInfo[GameState.level][0]), 8, 2);
			this.menuScreen.show();
			break;
		case 10:
			this.messageBox = new InfoScreen(this, null,
					"Welcome, recruit, to the United Systems Colonial (USC) Marine Training base in New Quantico, Star system 'Hixxo 53'. Your first mission is a training exercise with hostile Aliens. The 'Aliens' are synthetic (or 'synths') and not lethal, but provide an excellent training scenario. All Marines need to know how to deal with this combatant, so keep focused and stay frosty. Now get out there and kick some tail!",
					new String[] { "Ok", null }, new int[] { 9, -1 });
			this.messageBox.show();
			break;
		case 11:
			// Shows GameState.message. Ok leads to case 40, which decides whether loot must be
			// offered before the fight ends.
			this.messageBox = new InfoScreen(this, null, GameState.message,
					new String[] { "Ok", null }, new int[] { 40, -1 });
			this.messageBox.show();
			this.soundManager.play(8, 0);
			break;
		case 12:
			this.messageBox = new InfoScreen(this, null, GameState.message,
					new String[] { "Ok", null }, new int[] { (0 < GameState.lives) ? 9
							: 18, -1 });
			this.messageBox.show();
			this.soundManager.play(7, 0);
			break;
		case 13:
			this.messageBox = new InfoScreen(this, null, GameState.message,
					new String[] { "Ok", null }, new int[] { 9, -1 });
			this.messageBox.show();
			break;
		case 14:
			// param is the enemy row index from the NAV menu; the enemy is chosen in GameState
			// before the ResultScreen is built.
			GameState.selectEnemy(((Integer) param).intValue());
			this.fightScreen = new ResultScreen(this);
			this.fightScreen.show();
			break;
		case 42:
			// Falls through to case 15, so picking a weapon equips it and then starts the battle.
			// Case 15 on its own starts the battle with the current weapon and builds no screen
			// here.
			GameState.equipWeapon(((Integer) param).intValue());
		case 15:
			GameState.startBattle();
			break;
		case 18:
			// Ok leads to case 33, which opens the high-score table with the player's rank.
			this.messageBox = new InfoScreen(this, null,
					"Game over!|Wins: " + GameState.wins + "|Losses: "
							+ GameState.losses + "|Total score: "
							+ GameState.totalScore, new String[] { "Ok", null },
					new int[] { 33, -1 });
			this.messageBox.show();
			break;
		case 19:
			this.messageBox = new InfoScreen(this, null,
					"Location unlocked:|" + GameState.getLevelName()
							+ ((GameState.getBriefing() != null) ? ("| |" + GameState
									.getBriefing())
									: ""), new String[] { "Ok", null },
					new int[] { 9, -1 });
			this.messageBox.show();
			break;
		case 20:
			// Search Box entry: marks the search-box source and falls through to the shared item
			// dialog of case 35.
			this.inFightItems = true;
			this.afterFight = false;
		case 35:
			// The status picks the dialog. 1 shows the backpack-full text, 2 shows the
			// similar-item text, and any other value offers the item with Yes (36) or No (43).
			// Item id 16 is the medkit (case 30 counts it as MedKits); with status 1 or 2 it is
			// used at once and still taken or added.
			switch (this.inFightItems ? GameState.encounterStatus()
					: GameState.canAddItem(GameState.pendingLoot)) {
			case 1:
				if (((this.inFightItems ? GameState.nextEncounter
						: GameState.pendingLoot) == 16)) {
					GameState.useMedKit();
					if (this.inFightItems) {
						GameState.takeEncounter();
					} else {
						GameState.addItem(GameState.pendingLoot);
					}
					this.messageBox = new InfoScreen(
							this,
							null,
							"You find a medkit and use it to heal your wounds.",
							new String[] { "Ok", null }, new int[] {
									this.afterFight ? 37 : 9, -1 });
					this.messageBox.show();
					this.soundManager.play(9, 0);
				} else {
					this.messageBox = new InfoScreen(
							this,
							null,
							GameState.itemNames[this.inFightItems ? GameState.nextEncounter
									: GameState.pendingLoot]
									+ "|HP: +"
									+ GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][1]
									+ ((GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][0] == 0 || GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][0] == 1) ? ("|Max Damage: " + GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][6])
											: "")
									+ "|-------------|Your backpack is full. You have to drop some items from your backpack to fit new ones.",
							new String[] { "Ok", null }, new int[] {
									this.afterFight ? 37 : 9, -1 });
					this.messageBox.show();
					// For a non-medkit loot item with a full backpack, the loot is queued so that
					// Scavenge can offer it again. pendingLoot is not cleared in this branch,
					// unlike status 2.
					if (!this.inFightItems) {
						GameState.queueLoot();
					}
				}
				break;
			case 2:
				if (((this.inFightItems ? GameState.nextEncounter
						: GameState.pendingLoot) == 16)) {
					GameState.useMedKit();
					if (this.inFightItems) {
						GameState.takeEncounter();
					} else {
						GameState.addItem(GameState.pendingLoot);
					}
					this.messageBox = new InfoScreen(
							this,
							null,
							"You find a medkit and use it to heal your wounds.",
							new String[] { "Ok", null }, new int[] {
									this.afterFight ? 37 : 9, -1 });
					this.messageBox.show();
					this.soundManager.play(9, 0);
				} else {
					this.messageBox = new InfoScreen(
							this,
							null,
							GameState.itemNames[this.inFightItems ? GameState.nextEncounter
									: GameState.pendingLoot]
									+ "|HP: +"
									+ GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][1]
									+ ((GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][0] == 0 || GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][0] == 1) ? ("|Max Damage: " + GameState.itemStats[this.inFightItems ? GameState.nextEncounter
											: GameState.pendingLoot][6])
											: "")
									+ "|-------------|You already have a similar item.",
							new String[] { "Ok", null }, new int[] {
									this.afterFight ? 37 : 9, -1 });
					this.messageBox.show();
				}
				// Status 2 discards the offered item by resetting the active source to -1.
				if (this.inFightItems) {
					GameState.nextEncounter = -1;
				} else {
					GameState.pendingLoot = -1;
				}
				break;
			default:
				this.messageBox = new InfoScreen(
						this,
						null,
						GameState.itemNames[this.inFightItems ? GameState.nextEncounter
								: GameState.pendingLoot]
								+ "|HP: +"
								+ GameState.itemStats[this.inFightItems ? GameState.nextEncounter
										: GameState.pendingLoot][1]
								+ ((GameState.itemStats[this.inFightItems ? GameState.nextEncounter
										: GameState.pendingLoot][0] == 0 || GameState.itemStats[this.inFightItems ? GameState.nextEncounter
										: GameState.pendingLoot][0] == 1) ? ("|Max Damage: " + GameState.itemStats[this.inFightItems ? GameState.nextEncounter
										: GameState.pendingLoot][6])
										: "")
								+ "|-------------|Add this item to your backpack?",
						new String[] { "Yes", "No" }, new int[] { 36, 43 });
				this.messageBox.show();
				this.soundManager.play(9, 0);
				break;
			}
			break;
		case 21:
			// toggles between 0 and 1
			this.options[1] = -1 * (this.options[1] - 1);
			// Vibration takes effect here through Utils.vibrateEnabled, while the sound flag in
			// case 22 only changes options[0] and the label.
			Utils.vibrateEnabled = (this.options[1] == 1);
			this.menuScreen.setItem(((Integer) param).intValue(), "Vibrations "
					+ ((this.options[1] == 1) ? "On" : "Off"));
			break;
		case 22:
			this.options[0] = -1 * (this.options[0] - 1);
			this.menuScreen.setItem(((Integer) param).intValue(), "Sound "
					+ ((this.options[0] == 1) ? "On" : "Off"));
			break;
		case 23:
			String[] images = new String[GameState.itemCount];
			boolean[] highlightsBackpack = new boolean[images.length];
			int[] offsetsBackpack = new int[images.length];
			for (int i = 0; i < GameState.itemCount; i++) {
				// Stacked items get their count as a prefix, so a count of 3 gives "3 " plus the
				// item name.
				if (1 < GameState.itemCounts[i]) {
					images[i] = GameState.itemCounts[i] + " "
							+ GameState.itemNames[GameState.itemIds[i]];
				} else {
					images[i] = GameState.itemNames[GameState.itemIds[i]];
				}
				// Rows 0 and 1 are never selectable. Items of type 3 go to the heal prompt (31);
				// all other items go to the drop prompt (32).
				highlightsBackpack[i] = (1 < i);
				offsetsBackpack[i] = GameState.itemStats[GameState.itemIds[i]][0] != 3 ? 32
						: 31;
			}
			this.menuScreen = new OptionListScreen(this, null, images, highlightsBackpack,
					offsetsBackpack, "Back", 9, new Font[] {
							null,
							Font.getFont(GameConstants.defaultFont[0],
									GameConstants.defaultFont[1],
									GameConstants.defaultFont[2]),
							Font.getFont(GameConstants.smallFont[0],
									GameConstants.smallFont[1],
									GameConstants.smallFont[2]) }, new int[][] {
							null, { 39168, 4259584 }, { 16777215, 0 } },
					null, 8, 2);
			this.menuScreen.show();
			break;
		case 24:
			// Go entry: moves GameState to the next level and rebuilds the NAV menu for it.
			GameState.advanceLevel();
			showScreen(9, null);
			break;
		case 25:
			// Exit from the NAV menu: Back to Game goes to 9 and Exit to Main Menu goes to 2.
			// Neither saves the game snapshot.
			this.menuScreen = new OptionListScreen(this, null, new String[] {
					"Back to Game", "Exit to Main Menu" }, new boolean[] {
					true, true }, new int[] { 9, 2 }, "Back", 9, new Font[] {
					null,
					Font.getFont(GameConstants.defaultFont[0],
							GameConstants.defaultFont[1],
							GameConstants.defaultFont[2]),
					Font.getFont(GameConstants.smallFont[0],
							GameConstants.smallFont[1],
							GameConstants.smallFont[2]) }, new int[][] { null,
					{ 39168, 4259584 }, { 16777215, 0 } }, null, 8, 2);
			this.menuScreen.show();
			break;
		case 26:
			this.messageBox = new InfoScreen(this, null,
					"Quick Guide| |ATTACK|1 = Attack left|2 = Attack high|3 = Attack right|8 = Flee fight| |D-pad:|Left = Attack left|Up = Attack high|Right = Attack right|Down = Flee| |DEFENSE|Handled automatically",
					new String[] { null, "Back" }, new int[] { -1, 9 });
			this.messageBox.show();
			break;
		case 27:
			this.messageBox = new InfoScreen(this, null, "Synth Advisor| |"
					+ GameState.tips[GameState.levelInfo[GameState.level][1]],
					new String[] { null, "Back" }, new int[] { -1, 9 });
			this.messageBox.show();
			break;
		case 28:
			this.messageBox = new InfoScreen(this, null,
					"Do you want to save game data?| |This will erase any previously saved game data!",
					new String[] { "Ok", "Back" }, new int[] { 29, 9 });
			this.messageBox.show();
			break;
		case 29:
			// A fresh snapshot replaces the one read at start-up, so Load Game in the same session
			// restores this save.
			this.gameState = GameState.saveState();
			saveRecord("SRT_AU_GameState", this.gameState);
			showScreen(9, null);
			break;
		case 30:
			this.messageBox = new InfoScreen(this, null, "Marine|Lives: "
					+ GameState.lives + "|Hit Points: "
					+ GameState.computeStat(false, 3) + "/"
					+ GameState.computeStat(true, 3) + "|MedKits: "
					+ GameState.getItemCount(16) + "|Wins: " + GameState.wins
					+ "|Losses: " + GameState.losses + "|Total Score: "
					+ GameState.totalScore + " pts" + "|Mission: "
					+ (GameState.level - 0) * 100 / (13 - 0) + "% done"
					+ ((GameState.level == 0) ? "| |Welcome, recruit, to the United Systems Colonial (USC) Marine Training base in New Quantico, Star system 'Hixxo 53'. Your first mission is a training exercise with hostile Aliens. The 'Aliens' are synthetic (or 'synths') and not lethal, but provide an excellent training scenario. All Marines need to know how to deal with this combatant, so keep focused and stay frosty. Now get out there and kick some tail!"
							: (GameState.levelBriefings[GameState.level] == null) ? ""
									: ("| |" + GameState.levelBriefings[GameState.level])),
					new String[] { null, "Back" }, new int[] { -1, 9 });
			this.messageBox.show();
			break;
		case 31:
			// When the two values of stat 1 differ, Yes leads to case 38 to use a medkit and No
			// leads back to the backpack. When they are equal, only Ok back to the backpack is
			// offered.
			if (GameState.computeStat(true, 1) == GameState.computeStat(false, 1)) {
				this.messageBox = new InfoScreen(this, null,
						"You are already fully healed.",
						new String[] { "Ok", null }, new int[] { 23, -1 });
				this.messageBox.show();
			} else {
				this.messageBox = new InfoScreen(this, null,
						"You currently have "
								+ GameState.computeStat(false, 3)
								+ " out of a possible "
								+ GameState.computeStat(true, 3)
								+ " hit points.|Use medkit to heal your wounds?",
						new String[] { "Yes", "No" }, new int[] { 38, 23 });
				this.messageBox.show();
			}
			break;
		case 32:
			// param is the backpack row. It is kept so that Yes (case 34) removes the same row
			// after the confirmation.
			this.selectedIndex = ((Integer) param).intValue();
			this.messageBox = new InfoScreen(
					this,
					null,
					GameState.itemNames[GameState.itemIds[this.selectedIndex]]
							+ "|HP: +"
							+ GameState.itemStats[GameState.itemIds[this.selectedIndex]][1]
							+ ((GameState.itemStats[GameState.itemIds[this.selectedIndex]][0] == 0 || GameState.itemStats[GameState.itemIds[this.selectedIndex]][0] == 1) ? ("|Max Damage: " + GameState.itemStats[GameState.itemIds[this.selectedIndex]][6])
									: "")
							+ "|-------------|Do you really want to drop it?",
					new String[] { "Yes", "No" }, new int[] { 34, 23 });
			this.messageBox.show();
			break;
		case 33:
			// getRank feeds case 3, so a negative rank opens the table in mode 1 at that row.
			showScreen(3, new Integer(GameState.getRank()));
			break;
		case 34:
			GameState.removeItem(this.selectedIndex);
			showScreen(9, null);
			break;
		case 36:
			// Yes in the item offer: takes the search-box item or collects the pending loot, then
			// goes on as afterFight dictates.
			if (this.inFightItems) {
				GameState.takeEncounter();
			} else {
				GameState.collectLoot();
			}
			showScreen(this.afterFight ? 37 : 9, null);
			break;
		case 37:
			// Clears any loot left pending, then decides where the game goes. With all enemies
			// down, level 12 leads to the ending (44) and any other level to the unlock message
			// (19); otherwise it returns to the NAV menu.
			this.afterFight = false;
			GameState.pendingLoot = -1;
			if (GameState.allEnemiesDefeated()) {
				if (GameState.level == 12) {
					showScreen(44, null);
				} else {
					showScreen(19, null);
				}
			} else {
				showScreen(9, null);
			}
			break;
		case 38:
			GameState.useMedKit();
			showScreen(9, null);
			break;
		case 39:
			// Scavenge: tests the head of the loot queue. When the backpack is full, the item
			// stays queued so it can be offered again later. When a similar item is held, it is
			// dropped from the queue. In every other case it becomes pendingLoot and is offered
			// through case 35 with both flags false, so answers return to the NAV menu.
			switch (GameState.canAddItem(GameState.lootQueue[0])) {
			case 1:
				this.messageBox = new InfoScreen(
						this,
						null,
						GameState.itemNames[GameState.lootQueue[0]]
								+ "|HP: +"
								+ GameState.itemStats[GameState.lootQueue[0]][1]
								+ ((GameState.itemStats[GameState.lootQueue[0]][0] == 0 || GameState.itemStats[GameState.lootQueue[0]][0] == 1) ? ("|Max Damage: " + GameState.itemStats[GameState.lootQueue[0]][6])
										: "")
								+ "|-------------|Your backpack is full. You have to drop some items from your backpack to fit new ones.",
						new String[] { "Ok", null }, new int[] { 9, -1 });
				this.messageBox.show();
				break;
			case 2:
				this.messageBox = new InfoScreen(
						this,
						null,
						GameState.itemNames[GameState.lootQueue[0]]
								+ "|HP: +"
								+ GameState.itemStats[GameState.lootQueue[0]][1]
								+ ((GameState.itemStats[GameState.lootQueue[0]][0] == 0 || GameState.itemStats[GameState.lootQueue[0]][0] == 1) ? ("|Max Damage: " + GameState.itemStats[GameState.lootQueue[0]][6])
										: "")
								+ "|-------------|You already have a similar item.",
						new String[] { "Ok", null }, new int[] { 9, -1 });
				this.messageBox.show();
				GameState.removeFirstLoot();
				break;
			default:
				GameState.assignNextLoot();
				this.afterFight = false;
				this.inFightItems = false;
				showScreen(35, null);
				break;
			}
			break;
		case 40:
			// Reached from the fight message of case 11. Loot from the fight is offered with
			// afterFight true, so every answer ends in case 37; with no loot it goes straight to
			// 37.
			if (GameState.pendingLoot != -1) {
				this.afterFight = true;
				this.inFightItems = false;
				showScreen(35, null);
			} else {
				showScreen(37, null);
			}
			break;
		case 41:
			// With a selectable weapon, every backpack row leads to 42, but only types 0 and 1 are
			// enabled. Without one, the battle starts at once through case 15.
			if (GameState.hasWeapon()) {
				String[] imagesf = new String[GameState.itemCount];
				boolean[] highlightsf = new boolean[imagesf.length];
				int[] offsetsf = new int[imagesf.length];
				for (int i = 0; i < GameState.itemCount; i++) {
					imagesf[i] = GameState.itemNames[GameState.itemIds[i]];
					highlightsf[i] = (GameState.itemStats[GameState.itemIds[i]][0] == 0 || GameState.itemStats[GameState.itemIds[i]][0] == 1);
					offsetsf[i] = 42;
				}
				this.menuScreen = new OptionListScreen(this,
						new String[] { "Select weapon" }, imagesf, highlightsf,
						offsetsf, "Back", 9, new Font[] {
								Font.getFont(GameConstants.defaultFont[0],
										GameConstants.defaultFont[1],
										GameConstants.defaultFont[2]),
								Font.getFont(GameConstants.defaultFont[0],
										GameConstants.defaultFont[1],
										GameConstants.defaultFont[2]),
								Font.getFont(GameConstants.smallFont[0],
										GameConstants.smallFont[1],
										GameConstants.smallFont[2]) }, new int[][] {
								{ 16776960, 0 }, { 39168, 4259584 },
								{ 16777215, 0 } }, null, 8, 2);
				this.menuScreen.show();
			} else {
				showScreen(15, null);
			}
			break;
		case 43:
			// No in the item offer: discards the active item without adding it, then returns as
			// afterFight dictates.
			if (this.inFightItems) {
				GameState.nextEncounter = -1;
			} else {
				GameState.pendingLoot = -1;
			}
			showScreen(this.afterFight ? 37 : 9, null);
			break;
		case 44:
			// Ending text of the final level; Ok leads to case 45.
			this.messageBox = new InfoScreen(
					this,
					null,
					"You forced the ship to crash on an uninhabited part of the planet killing all Aliens. Mission accomplished.  Good job, recruit; You're now a full-fledged USC Marine!",
					new String[] { "Ok", null }, new int[] { 45, -1 });
			this.messageBox.show();
			break;
		case 45:
			this.gameWorld = new SplashScreen(this, true);
			this.gameWorld.show();
			// This builds the ending SplashScreen and is the last screen in the flow.
			this.soundManager.play(1, 0);
		}
	}

	// Reads the ints stored in the first record of the store into arr, if present.
	private synchronized void loadRecord(String recordName, int[] arr) {
		// Opening with true creates an empty store when none exists, so a first run reads nothing
		// and leaves arr as it was.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() != 0) {
				// Reading record 1 relies on saveRecord keeping a single record, which always has
				// id 1.
				byte[] record = rs.getRecord(1);
				if (record != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					DataInputStream dis = new DataInputStream(bais);
					// Reads arr.length ints in order. A shorter record makes readInt throw, and
					// the catch below ends the load, so the elements read so far hold saved values
					// while the rest keep their previous contents. Extra bytes are ignored.
					for (int i = 0; i < arr.length; i++) {
						arr[i] = dis.readInt();
					}
					dis.close();
				}
			}
			
		} catch (Exception localException) {
			
		} finally {
			// The store is closed on every path, and errors while closing are ignored as well.
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception localException1) {	}
				rs = null;
			}
			
		}
	}

	// Stores the ints of arr as the single record of the store.
	private synchronized void saveRecord(String recordName, int[] arr) {
		// The existing record 1 is overwritten in place, so the previous data stays intact if
		// the write fails. A new store gets its first record with id 1, which loadRecord reads.
		RecordStore rs = null;
		// Each int becomes four bytes in big-endian order, so an array of n ints is stored as 4n
		// bytes, in the order loadRecord reads them back.
		try {
			rs = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < arr.length; i++) {
				dos.writeInt(arr[i]);
			}
			byte[] record = baos.toByteArray();
			dos.close();
			if (rs.getNumRecords() != 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			
		} catch (Exception localException1) {
			
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception localException2) {	}
				rs = null;
			}
			
		}
	}
}
