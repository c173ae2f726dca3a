/*
 * Runs the game as a MIDlet. On its first start it shows a waiting form, reads each map file into
 * memory, takes an offset table from each file, and stores the blocks of the fourth file with the
 * resource loader. After that, commandAction takes the current numeric state, the selected index
 * and the command, works out a next state and passes it to setState. setState builds the matching
 * menu, dialog, name form or game canvas and records the state. A byte history of selections is
 * pushed by commandAction and popped by setState, so a screen reopens on its earlier selection.
 * The helpers at the end load images and resource streams for the canvas and session.
 */
package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.tile.TileMap;
import com.ixvovio.util.Preferences;

public final class GameMIDletBDG extends MIDlet implements CommandListener {

	/**
	 * Set once on the first startApp; startApp treats a null value as a first start and anything
	 * else as a resume.
	 */
	public static Display display;

	// in-memory copies of the data files
	byte[][] resourceData;
	/**
	 * Created in startApp, then closed and nulled in destroyApp, so a second destroyApp call skips
	 * the close.
	 */
	private ResourceLoader resources;

	/**
	 * Every caller of clearBuffer gets this one instance, so text built in it must become a String
	 * before the next clearBuffer call.
	 */
	private static final StringBuffer textBuffer = new StringBuffer(256);

	/**
	 * Refers to the same object as canvas after startApp; every menu and dialog is drawn through
	 * it.
	 */
	private GameCanvas activeCanvas;
	public Font font;


	/**
	 * exitCommand and quitCommand share a label but act differently: exit opens the exit menu
	 * (state 2), or quits from the error screen (state 33), while quit pauses the session and
	 * opens the pause menu (state 27).
	 */
	public final Command exitCommand = new Command("退出",
			Command.CANCEL, 1000);
	public final Command quitCommand = new Command("退出", Command.EXIT, 1000);
	public final Command okCommand = new Command("确认", Command.OK, 1000);
	public final Command blankCommand = new Command("", Command.OK, 1000);
	public final Command backCommand = new Command("后退", Command.BACK, 1000);
	public final Command yesCommand = new Command("是", Command.OK, 1000);
	public final Command noCommand = new Command("否", Command.CANCEL, 1000);
	public final Command useCommand = new Command("使用", Command.SCREEN, 1000);
	public final Command sellCommand = new Command("卖出", Command.SCREEN, 1000);
	public final Command buyCommand = new Command("买进", Command.SCREEN, 1000);
	public final Command attackCommand = new Command("击打", Command.SCREEN, 1000);
	public final Command openCommand = new Command("打开", Command.SCREEN, 1000);
	public final Command unlockCommand = new Command("解除", Command.SCREEN, 1000);
	/**
	 * The left and right commands have empty labels. commandAction uses them to cycle the item,
	 * character and skill tabs (35, 36, 40), to switch the buy and sell lists (37, 38), and to
	 * change attributes in state 23.
	 */
	public final Command leftCommand = new Command("", Command.SCREEN,
			2000);
	public final Command rightCommand = new Command("", Command.SCREEN,
			2000);
	/**
	 * Passing this null as a soft key makes setState add no command on that side.
	 */
	public final Command emptyCommand = null;
	public final Command pickUpCommand = new Command("拿起", Command.SCREEN,
			1000);
	GameCanvas canvas;
	GameSession session;
	CharacterData character;
	EventRunner playerState;
	TileMap tileMap = new TileMap();
	/**
	 * shutdown polls this flag until onNetworkResult clears it on success; volatile lets the
	 * polling thread see that write.
	 */
	private volatile boolean loading = true;
	private boolean firstRun = true;
	private TextField nameField = null;

	/**
	 * Set by showMessage; state 34 shows it once and then clears it.
	 */
	private String pendingMessage;
	/**
	 * The main-menu entries after the new-game entry lead to state 8 (help topics) and state 7
	 * (info text).
	 */
	private static final int mainMenuIds[] = { 8, 7 };
	/**
	 * The help topic at list index i opens state 9+i, which shows helpTexts[state - 9].
	 */
	private static final int subMenuIds[] = { 9, 10, 11, 12, 13, 14 };

	/**
	 * Stays -1 until the first setState; commandAction ignores commands in states -1 and 0.
	 */
	int state = -1;

	/**
	 * Changes only when the state really changes. Cases 8, 9 to 14 and 32 overwrite it so that
	 * back goes to a fixed screen.
	 */
	private int lastState;

	// selection indices remembered for returning to earlier screens
	private byte inputHistory[] = new byte[16];

	/**
	 * Next free slot in inputHistory. When setState draws a menu or dialog, it pops the top entry
	 * and uses it as the initial selection.
	 */
	private byte historyPos = 0;

	String infoText;

	/**
	 * One offset table per map file, filled in startApp. openResourceStream skips entry + 4 bytes
	 * to reach a block.
	 */
	private int[][] resourceOffsets;

	/**
	 * Keyed by type | index << 16, and holds only images of types 4 to 14.
	 */
	public Hashtable imageCache = new Hashtable(13);

	public int indexPairs[] = { 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7,
			0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0, 15, 0, 16, 0, 17,
			0, 18, 0, 19, 0, 20 };

	public GameMIDletBDG() {
		font = Font.getDefaultFont();
	}




	public void startApp() throws MIDletStateChangeException {
		try {
			// A first start does all of the loading. Later starts only resume a started session,
			// and only when the canvas is showing in the game state (26).
			if (display == null) {
				display = Display.getDisplay(this);

				Form  f = new Form(null);
				f.append("初始化...");
				display.setCurrent(f);

				resources = new ResourceLoader(this);

				canvas = new GameCanvas(this);
				activeCanvas = canvas;

				resourceOffsets = new int[GameStrings.mapFiles.length][];

				// Must come before the loop, because openCachedStream reads the resourceData
				// arrays that this fills.
				loadAllResources();

				// skip each file's header and read its offset table
				for (int i = 0; i < GameStrings.mapFiles.length; i++) {
					DataInputStream in = openCachedStream(i);

					// File 0's header length is measured rather than read from the table. For
					// example, a 1000-byte file gives 1000 - 48 = 952, so 956 bytes are skipped,
					// leaving 44 bytes: a count plus ten ints for readIntArray.
					if (i == 0) {
						int headerSize = countStreamBytes(in);
						System.out.println(headerSize + "===" + GameStrings.dataChecksums[i]);
						in.skipBytes(headerSize + 4);
					} else
						in.skipBytes(GameStrings.dataChecksums[i] + 4);

					resourceOffsets[i] = readIntArray(in);
				}


				resources.init();

				// The fourth file is read again from the jar, starting at its first byte, as
				// length-prefixed blocks. One block is read per entry in its offset table, and
				// each is stored as data type 6 under indices from 1 upward.
				int[] offsets = resourceOffsets[3];
				InputStream in = this.getClass().getResourceAsStream(
						GameStrings.mapFiles[3]);
				DataInputStream dis = new DataInputStream(in);
				for (int i = 0; i < offsets.length; i++) {
					byte[] blockData = new byte[dis.readInt()];
					dis.readFully(blockData);
					resources.storeData(6, i + 1, blockData);
				}
				in.close();

			} else if (canvas != null && display.getCurrent() == canvas
					&& state == 26 && session != null)
				session.resume();
		} catch (Exception e) {
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		if (resources != null) {
			resources.close();
			resources = null;
		}

		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {
		if (state == 0 || state == -1)
			return;

		try {
			boolean abortAction = false;
			boolean itemActionPerformed = false;
			int nextState = state;

			// Forms such as the name entry have no selection, so they give -1.
			int index;
			if (d instanceof List)
				index = ((List) d).getSelectedIndex();
			else if (d instanceof GameCanvas)
				index = ((GameCanvas) d).getSelectedIndex();
			else
				index = -1;

			if (c == okCommand || c == List.SELECT_COMMAND) {
				itemActionPerformed = true;

				switch (state) {
				case 2:
					// Entry 0 of the exit menu is rewritten into backCommand, so the back handling
					// below returns to lastState.
					if (index == 0)
						c = backCommand;
					else {
						destroyApp(true);
						abortAction = true;
					}
					break;

				// Main menu. When the "bg" preference is above 1, two entries come before
				// mainMenuIds; otherwise one does. With two, index 0 gives 0 - 2 = -2 and state
				// 25, index 1 gives -1 and a new character with the warning screen (19), and index
				// 2 gives mainMenuIds[0] = 8. With one, index 0 gives -1 and goes straight to name
				// entry (20), and index 1 gives state 8.
				case 3: {
					int menuPos = 1;

					if (Preferences.getInt("bg", 1) > 1) {
						menuPos = 2;
					}

					if (index - menuPos < -1)
						nextState = 25;
					else if (index - menuPos < 0) {
						character = new CharacterData(this);

						nextState = (menuPos == 1 ? 20 : 19);
					}
					else
						nextState = mainMenuIds[index - menuPos];

					break;
				}

				case 8:
					nextState = subMenuIds[index];
					break;

				// On the help pages, OK acts like back.
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					c = backCommand;
					break;

				case 19:
					nextState = 20;
					break;

				case 20:
					// An empty name shows the message screen (state 1) in place of the race list.
					if (nameField.getString().length() == 0) {
						infoText = "请输入一个名字.";
						nextState = 1;
					} else {
						character.name = nameField.getString();
						nameField = null;
						nextState = 21;
					}
					break;

				case 21:
					character.race = index;
					nextState = 22;
					break;

				case 22:
					character.classId = index;
					character.initAttributes();
					character.freePoints = 10;
					nextState = 23;
					break;

				case 23:
					// The screen advances only after all ten free points are spent.
					if (character.freePoints == 0) {
						nextState = 24;
					} else
						abortAction = true;
					break;

				case 24:
				case 34:
					nextState = 26;
					break;

				case 26:
					// OK in the game state only ends session phase 6, moving it to phase 4, and
					// never changes the screen.
					if (session.phase == 6) {
						session.setPhase(4);
						canvas.removeCommand(okCommand);
					}

					abortAction = true;
					break;

				case 27:
					if (index == 0)
						nextState = 26;
					else {
						nextState = 3;
						resetGame();
					}
					break;

				case 28:
					nextState = 3;
					resetGame();
					break;

				// Cases 35, 37 and 38 describe the selected item. They differ only in the two
				// flags, which are set on the shop screen (37) and the sell screen (38).
				case 35:
					infoText = character.describeItem(session.entries[index],
							false, false);
					nextState = 1;
					break;

				case 37:
					infoText = character.describeItem(session.entries[index], true,
							false);
					nextState = 1;
					break;

				case 38:
					infoText = character.describeItem(session.entries[index],
							false, true);
					nextState = 1;
					break;

				case 39:
					nextState = lastState;
					break;

				case 40: {
					// build the description of the selected skill
					int attrIndex = CharacterData.skillOffsets[character.classId]
							+ index;

					StringBuffer sb = clearBuffer();
					sb.append(GameStrings.skillNames[character.classId][index]);
					sb.append('\n');

					// skillInfo column 1 holds the duration: a positive value is seconds, a
					// negative value gives the per-level text, and zero means no duration. Column
					// 0 holds the MP cost. With a cost and no duration, skills 19 and 21 show 30
					// seconds and the rest show a single hit.
					int lastingLen = CharacterData.skillInfo[attrIndex][1];
					if (lastingLen != 0) {
						sb.append("持续时间:  ");

						if (lastingLen > 0)
							sb.append(lastingLen).append(" 秒");
						else
							sb.append("一个等级30秒");
						sb.append('\n');
					}

					int enduranceCost = CharacterData.skillInfo[attrIndex][0];
					if (enduranceCost != 0) {
						if (lastingLen == 0) {
							sb.append("持续时间:  ");

							if (attrIndex != 19 && attrIndex != 21)
								sb.append("1击");
							else
								sb.append(30).append(" 秒");

							sb.append('\n');
						}

						sb.append("花费:  ").append(enduranceCost);
						sb.append(" MP");
						sb.append('\n');
					} else if (lastingLen == 0)
						sb.append("持续时间:  ").append("常常").append('\n');

					sb.append(GameStrings.skillDescriptions[character.classId][index]);

					infoText = sb.toString();
					nextState = 1;

					break;
				}

				case 41:
					// Cases 41 to 44 swap OK for the screen's own action command, which the final
					// else branch below handles.
					c = character.classId == 3 ? openCommand
							: attackCommand;
					break;

				case 42:
					c = unlockCommand;
					break;

				case 43:
					c = pickUpCommand;
					break;

				case 44:
					c = yesCommand;
					break;

				default:
					abortAction = true;
					break;
				}

				// Moving forward pushes the selected index and then a 0. The next screen's
				// setState pops the 0 and opens at the top, which leaves the index for back to pop
				// and restore. The main menu (3) and the game (26) clear the history instead.
				if (!abortAction && c != backCommand && state != 39)
					switch (nextState) {
					case 3:
					case 26:
						historyPos = 0;
						break;

					default:
						inputHistory[historyPos++] = (byte) index;
						inputHistory[historyPos++] = 0;
					}
			}
			else if (c == leftCommand) {
				switch (state) {
				case 23:
					character
							.adjustAttribute(activeCanvas.getSelectedIndex(), -1);
					break;

				case 35:
					nextState = 36;
					break;

				case 36:
					nextState = 40;
					break;

				case 37:
					nextState = 38;
					break;

				case 38:
					nextState = 37;
					break;

				case 40:
					nextState = 35;
					break;

				default:
					abortAction = true;
				}

				// When the tab changes, a 0 is pushed so the new tab opens at the top. When the
				// state stays the same (state 23), the current index is pushed so the redraw keeps
				// the cursor in place.
				if (!abortAction) {
					if (nextState != state)
						inputHistory[historyPos++] = 0;
					else
						inputHistory[historyPos++] = (byte) index;
				}
			}
			else if (c == rightCommand) {
				switch (state) {
				case 23:
					character
							.adjustAttribute(activeCanvas.getSelectedIndex(), 1);
					break;

				case 35:
					nextState = 40;
					break;

				case 36:
					nextState = 35;
					break;

				case 37:
					nextState = 38;
					break;

				case 38:
					nextState = 37;
					break;

				case 40:
					nextState = 36;
					break;

				default:
					abortAction = true;
				}

				if (!abortAction) {
					if (nextState != state)
						inputHistory[historyPos++] = 0;
					else
						inputHistory[historyPos++] = (byte) index;
				}
			}

			if (c == backCommand)
				switch (state) {
				case 19:
					nextState = 3;
					break;

				case 20:
					character.name = null;
					// With two leading main-menu entries, one more history entry is dropped before
					// returning to the main menu.
					if (Preferences.getInt("bg", 1) > 1)
						historyPos--;
					nextState = 3;
					break;

				case 21:
					nextState = 20;
					break;

				case 22:
					nextState = 21;
					break;

				case 23:
					nextState = 22;
					break;

				case 35:
				case 36:
				case 37:
				case 38:
				case 40:
				case 42:
				case 43:
					nextState = 26;
					break;

				case 41:
					nextState = 26;
					session.player.target = null;
					break;

				// Any state not listed goes back to the state that was shown before it.
				default:
					nextState = lastState;
				}
			else if (c == quitCommand) {
				nextState = 27;
				if (session != null)
					session.pause();
			} else if (c == exitCommand) {
				// In the initialisation error screen (33), exit ends the MIDlet; everywhere else
				// it opens the exit menu.
				if (state == 33) {
					destroyApp(true);
					abortAction = true;
				} else
					nextState = 2;
			} else if (c == yesCommand) {
				// Yes leaves the chapter only on the leave-chapter prompt (44); in every case it
				// returns to the game.
				if (state == 44) {
					session.leaveChapter();
				}

				nextState = 26;
			} else if (c == noCommand) {
				// On the leave-chapter prompt, no puts the session back in phase 4 and resumes the
				// game; elsewhere it goes to the main menu.
				if (state == 44) {
					session.setPhase(4);
					nextState = 26;
				}
				else
					nextState = 3;
			}
			else {
				boolean reshowStatusText = false;
				boolean useHistoryRecord = false;
				boolean useMoveRecord = false;

				if (c == useCommand) {
					// Each entry packs the item type in its high 16 bits and the index in its low
					// 16 bits.
					int idx = session.entries[index < 0 ? 0 : index];

					boolean commandHandled = false;

					// Trace: choosing an item of kind 4 pushes its index and a 0, moving
					// historyPos from p to p+2. setState(45) reads slot p, then pops the 0,
					// leaving p+1. This line then reads slot p.
					if (state == 45) {
						// confirming the item chosen on the previous screen
						idx = session.entries[inputHistory[historyPos - 1]];
					}
					else if (character.itemTypes[idx >> 16][1] == 4) {

						nextState = 45;
						commandHandled = true;
						useHistoryRecord = true;
						useMoveRecord = true;
					}

					// A successful use returns to the game. A failure on an ordinary list pushes
					// the index so the redraw keeps the selection, while a failure on the prompt
					// runs back.
					if (!commandHandled)
						if (session.useItem(idx))
							nextState = 26;
						else if (state != 45)
							useHistoryRecord = true;
						else {
							commandAction(backCommand, d);
							abortAction = true;
						}
				}
				else if (c == pickUpCommand) {
					// Types above 44 stand for the found gold rather than an item.
					int idx = session.entries[index] & 0xFFFF;
					int type = session.entries[index] >> 16;

					if (type > 44) {
						character.gold += character.foundGold;
						character.foundGold = 0;
					} else {
						character.inventory[type][idx] += character.foundItems[type][idx];
						character.foundItems[type][idx] = 0;
					}

					// When the list held one entry or none, the game resumes; otherwise state 43
					// is redrawn from the rebuilt found list.
					if (session.entries.length < 2)
						nextState = 26;
				}
				else if (c == buyCommand) {
					// Trace: the trade pushes the index and a 0, and showState(39) pops the 0 for
					// the message. OK on 39 returns to lastState without pushing, so the shop pops
					// the index and keeps its selection.
					session.trade(session.entries[index], true);
					useHistoryRecord = true;
					useMoveRecord = true;
					reshowStatusText = true;
				}
				else if (c == sellCommand) {
					session.trade(session.entries[index], false);
					useHistoryRecord = true;
					useMoveRecord = true;
					reshowStatusText = true;
				}
				else if (c == attackCommand || c == openCommand) {
					session.breakLock();
					nextState = 26;
				} else if (c == unlockCommand) {
					session.unlock();
					nextState = 26;
				} else if (c == GameCanvas.navCommand && !itemActionPerformed)
					abortAction = true;

				if (nextState == 26)
					historyPos = 0;

				if (useHistoryRecord)
					inputHistory[historyPos++] = (byte) index;

				if (useMoveRecord)
					inputHistory[historyPos++] = 0;

				if (reshowStatusText) {
					showState(39, session.message);
					abortAction = true;
				}
			}

			// Commands that stay on the current screen skip setState, so the screen is not rebuilt
			// or redrawn.
			if (!abortAction)
				setState(nextState);
		} catch (Exception e) {
		}
	}

	public void showState(int state, String infoText) {
		// States 1, 32 and 33 read this text when they are drawn.
		this.infoText = infoText;

		setState(state);
	}

	// The game loop and the UI both call this: one at a time, so a screen the loop shows while
	// setState(26) resumes it is not overwritten by the 26 stored last.
	public synchronized void setState(int state) {

		try {
			Displayable next = null;
			String listText[] = null;
			String subText[] = null;
			String infoText = null;
			String title = null;
			String secondaryTitle = null;

			// Forced on for state 33. When set, the menu is cleared and a redraw is requested
			// before a list or dialog is drawn.
			boolean reinitGame = state != this.state;
			Command leftSoftKey = backCommand;
			Command rightSoftKey = null;
			boolean clearTitle = false;
			boolean restoreIndex = false;
			// set when the screen has already been shown
			boolean commandPointerHandled = false;

			// Recording only real changes means a redraw of the same screen keeps its back target.
			if (state != this.state)
				lastState = this.state;

			switch (state) {
			case 0:
				infoText = "初始化...";
				break;

			case 1:
				infoText = this.infoText;
				break;

			case 2:
				listText = GameStrings.exitMenuItems;
				rightSoftKey = okCommand;
				break;

			case 3:
				// Returning to the main menu drops the character, so the next new game starts with
				// a fresh CharacterData.
				canvas.setMode(0);
				listText = Preferences.getInt(
						"bg", 1) > 1 ? GameStrings.mainMenuItems
						: GameStrings.secondaryMenuItems;
				activeCanvas.setImageId(2);
				character = null;
				rightSoftKey = okCommand;
				leftSoftKey = exitCommand;
				break;

			case 7:
				infoText = "博得之门V1.0\n"
						+ "您可以在PC端使用浏览器到www.support.example寻求技术支持.\n\n"
						+ "使用本产品期间:你需要接受并同意服务条款相关详细信息请访问博得之门主页.\n\n"
						+ "博得之门(TM)(C)2004示例公司,版权所有.龙与地下城相关商标版权归SAMPLE公司所有\n\n"
						+ "支持设备型号:85\n" + "20041019-1456\n\n"
						+ "本作品2006年由Alex Sample,Jordan Example共同汉化\n"
						+ "当乐汉化大赛参赛作品\n\n";
				break;

			case 8:
				listText = GameStrings.helpTopics;
				lastState = 3;
				rightSoftKey = okCommand;
				break;

			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				infoText = GameStrings.helpTexts[state
						- subMenuIds[0]];
				lastState = 8;
				break;

			case 19:
				infoText = "开始一个新游戏会搽除以前的进度.";
				rightSoftKey = okCommand;
				break;

			// The name form is shown directly, and the generic drawing code is skipped. Because
			// nothing pops a selection for this form, one history entry is discarded here in place
			// of the usual pop.
			case 20: {
				Form form;

				next = form = new Form(null);

				form.append("输入角色名:");

				nameField = new TextField(null, character.name,
						5, TextField.ANY);
				form.append(nameField);

				next.addCommand(okCommand);
				next.addCommand(backCommand);
				next.setCommandListener(this);
				display.setCurrent(next);

				commandPointerHandled = true;
				this.historyPos--;
			}

				break;

			case 21:
				title = "选择种族:";
				listText = GameStrings.raceNames;
				rightSoftKey = okCommand;
				break;

			case 22:
				title = "选择职业:";
				listText = GameStrings.classNames;
				rightSoftKey = okCommand;
				break;

			case 23: {
				title = "可分配点数:";
				secondaryTitle = "剩余点数:  " + character.freePoints;

				listText = GameStrings.attributeNames;
				subText = new String[6];

				for (int i = 0; i < 6; i++)
					subText[i] = "" + character.attributes[i];

				// The OK key appears only after every point is spent, which matches the check in
				// commandAction.
				if (character.freePoints == 0)
					rightSoftKey = okCommand;
			}

				break;

			case 24: {
				infoText = "行走:\n" + "使用方向键控制人物行走\n" + "交谈:\n" + "确认键或5键\n\n" +

				"武器攻击:\n" + "确认键或5键\n" + "使用魔法技能:\n" + "2\n\n" +

				"选择NPC:\n" + "0\n" + "选择敌人:\n" + "0\n" + "选择物品:0\n" + "0\n"
						+ "切换魔法技能:\n" + "3\n\n" +

						"打开作弊:\n" + "确认或者5\n" + "移动物品\n" + "确认或5\n\n"

						+ "扫描敌人\n" + "8\n\n" +

						"物品清单:\n" + "井号键\n" +

						"查看物品信息:\n" + "确认键\n\n" +

						"查看地图:\n" + "星号键\n\n" +

						"暂停:\n" + "退出键\n\n";

				rightSoftKey = okCommand;
				leftSoftKey = emptyCommand;
				break;
			}

			case 25:
			case 26:
				// Entering the game clears the history. With no session, a game is started; state
				// 25 passes true to initGame. Both states are then stored as 26.
				historyPos = 0;

				activeCanvas.clearMenu();
				activeCanvas.setImageId(-1);

				canvas.gameActive = true;

				if (session == null)
					initGame(state == 25 ? true
							: false);

				state = 26;

				if (session != null) {
					// A started session is resumed. If resume returns false, the method returns
					// before this.state is updated. An unstarted session is loaded, and a failed
					// load shows an error text as a dialog.
					if (session.isStarted())
						if (session.resume())
							next = canvas;

						else
							return;
					else if ((next = resumeGame()) == null)
						infoText = "_startGame: error";
				}

				leftSoftKey = quitCommand;
				break;

			case 27:
				listText = GameStrings.pauseMenuItems;
				leftSoftKey = null;
				rightSoftKey = okCommand;
				break;


			case 28: {

				// A finished character goes back to the main menu through a nested setState(3).
				// Setting state to 3 makes the outer store record 3 as well.
				if (character != null && character.finished) {
					resetGame();
					setState(3);
					state = 3;
					commandPointerHandled = true;
					break;
				}

				title = "你挂掉了";

				infoText = "你挂掉了.恶龙获得了胜利!因为你的失败,\"伟大战争\"爆发,仙境神族被毁.";

				rightSoftKey = okCommand;
				leftSoftKey = emptyCommand;
				restoreIndex = true;
			}
				break;

			case 32:
				// An error during play marks the state as 32 before resetGame, and back then leads
				// to the main menu.
				if (this.state == 26) {
					this.state = 32;
					resetGame();
				}

				lastState = 3;
				infoText = (this.infoText == null ? "" : this.infoText);
				break;

			case 33:
				infoText = this.infoText;
				if (true) {
					reinitGame = true;
					leftSoftKey = emptyCommand;
					rightSoftKey = exitCommand;
					// The error text is shown from its top, and only the exit key is offered.
					activeCanvas.scrollOffset = 0;
				}
				break;

			case 34:
				infoText = pendingMessage;
				pendingMessage = null;
				rightSoftKey = okCommand;
				leftSoftKey = emptyCommand;
				break;

			case 35:
				title = "<       物品       >";

				secondaryTitle = "金钱: " + character.gold;

				// The session fills labels and values, and they are taken here and then nulled so
				// the next build starts empty.
				session.buildItemList(character.inventory, false, false);
				listText = session.labels;
				subText = session.values;
				session.values = null;
				session.labels = null;

				rightSoftKey = useCommand;
				break;

			case 36:
				title = "<       角色       >";

				session.buildCharacterList();
				listText = session.labels;
				subText = session.values;
				session.values = null;
				session.labels = null;
				restoreIndex = true;
				break;

			case 37:
				title = "<     购买物品     >";
				secondaryTitle = "金钱: " + character.gold;

				session.buildItemList(character.shopItems, false,
						true);

				listText = session.labels;
				subText = session.values;
				session.values = null;
				session.labels = null;
				rightSoftKey = buyCommand;
				break;

			case 38:
				title = "<     卖出物品     >";
				secondaryTitle = "金钱: " + character.gold;

				session.buildItemList(character.inventory, true,
						false);
				listText = session.labels;
				subText = session.values;
				session.values = null;
				session.labels = null;
				rightSoftKey = sellCommand;
				break;

			case 39:
				infoText = session.message;
				rightSoftKey = okCommand;
				break;

			case 40:
				title = "<    魔法和技能    >";
				session.buildSkillList();
				listText = session.labels;
				break;

			case 41:
				infoText = "上锁的箱子";
				rightSoftKey = character.classId == 3 ? openCommand
						: attackCommand;
				break;

			case 42:
				infoText = "锁被解开     ";
				rightSoftKey = unlockCommand;
				break;

			case 43: {
				title = "你发现了:";

				session.buildItemList(character.foundItems, false,
						true);

				listText = session.labels;
				subText = session.values;
				session.values = null;
				session.labels = null;

				rightSoftKey = pickUpCommand;
				break;
			}

			case 44:
				infoText = "离开本章?";
				rightSoftKey = yesCommand;
				leftSoftKey = noCommand;
				break;

			case 45: {
				// The item chosen on the previous list is read from the history before the pop
				// below removes the 0 on top of it.
				byte x = inputHistory[historyPos - 2];
				int idx = session.entries[x];
				int key = idx >> 16;
				int value = idx & 0xffff;
				infoText = "使用" + character.itemName(key, value, false) + "?";

				rightSoftKey = useCommand;
				leftSoftKey = backCommand;
				break;
			}

			default:
				break;

			}



			if (!commandPointerHandled) {
				// Screens with no list and no text (the game canvas) only get their soft keys set.
				if (listText == null && infoText == null) {
					if (next != null) {
						if (next == activeCanvas)
							activeCanvas.setCommands(leftSoftKey, rightSoftKey);
						else {
							if (leftSoftKey != null)
								next.addCommand(leftSoftKey);
							if (rightSoftKey != null)
								next.addCommand(rightSoftKey);
						}
					}
				} else {

					if (reinitGame) {
						activeCanvas.clearMenu();
						canvas.needsRedraw = true;
					}

					if (clearTitle) {
						secondaryTitle = title = "";
					}

					byte lastSelection = 0;

					// A pop from an empty history gives selection 0.
					if (historyPos > 0) {
						historyPos--;
						lastSelection = inputHistory[historyPos];
					} else
						historyPos = 0;

					if (listText != null)
						activeCanvas.showMenu(title, secondaryTitle,
								listText, subText, restoreIndex,
								lastSelection);
					else
						activeCanvas.showDialog(title, secondaryTitle,
								infoText, lastSelection);

					activeCanvas.setCommands(leftSoftKey, rightSoftKey);

					next = activeCanvas;
				}

				if (display.getCurrent() != next)
					display.setCurrent(next);

				// For menu and dialog states, this queues the canvas's run method on the display
				// thread.
				if (state != 25 && state != 26)
					display.callSerially(canvas);

				next.setCommandListener(this);
			}

			this.state = state;
		} catch (Exception e) {
			// Any failure while building a screen shows the error screen with the exception's
			// message.
			showState(32, e.getMessage());
		}
	}

	/**
	 * Does nothing without a session; otherwise it drops the session objects and clears the canvas
	 * and tile map.
	 */
	private void resetGame() {
		if (session != null) {
			session = null;
			character = null;
			playerState = null;
			canvas.reset();
			tileMap.clear();
			System.gc();
		}
	}

	public void onNetworkResult(int result, String err) {
		if (result == 0) {

			// On success, the resource set is selected, the pause and intro images are loaded, and
			// the intro screen is shown with 3000 as its duration argument. Clearing loading then
			// lets shutdown continue.
			selectResource(1, 1);

			canvas.pauseImage = loadImage(
					2, 0);

			canvas.introImage = loadImage(
					3, 0);

			canvas.showScreen(0, 3000);
			loading = false;
		} else {
			String errorMsg;

			switch (result) {
			case 1:
				errorMsg = "";
				break;

			case 2:
				errorMsg = "连接网络失败.请确认网络设置后再试一次.";
				break;

			case 3:
			case 4:
				errorMsg = "";
				break;

			default:
				errorMsg = "初始化错误";
			}

			showState(33, errorMsg);
		}
	}

	private void initGame(boolean newGame) throws Exception {
		// A character built on the creation screens is kept; it is created here only when a saved
		// game is started directly.
		if (character == null)
			character = new CharacterData(this);

		playerState = new EventRunner(this);

		session = new GameSession(this);
		session.start(newGame);
	}

	public void shutdown() {

		canvas.setMode(0);

		selectResource(1, 2);
		selectResource(1, 3);

		canvas.pauseImage = null;

		canvas.introImage = null;


		// Waits in 100-millisecond steps until onNetworkResult reports success, then shows the
		// main menu.
		while (loading) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		setState(3);
		System.gc();
	}

	private GameCanvas resumeGame() throws Exception {
		try {
			// Any failure while starting or loading gives null, which setState turns into an error
			// text.
			if (session == null)
				initGame(false);

			session.load();
			return canvas;
		} catch (Exception e) {
			return null;
		}
	}

	public void showMessage(String message) {
		pendingMessage = message;
		canvas.clearMessage();
		canvas.needsRedraw = true;

		// A busy session action is cancelled before the message screen (34) takes over.
		if (session.busy)
			session.cancelAction();

		setState(34);
	}

	public static final StringBuffer clearBuffer() {
		return textBuffer.delete(0, textBuffer.length());
	}



	Image[] loadImageArray(
			int type, int index) {

		int id = 0;

		// Types 44, 78 and 98 map to image sets 0, 1 and 2; any other type uses set 0.
		switch (type) {
		case 44:
			id = 0;
			break;

		case 78:
			id = 1;
			break;

		case 98:
			id = 2;
			break;
		}

		return resources.loadImages(id, index);
	}

	Image loadImage(int type, int index) {
		Image result = null;

		try {
			// images of these types are cached per index
			if (type >= 4
					&& type <= 14) {
				// For example, type 5 with index 3 gives the key 5 + 3 * 65536 = 196613.
				Integer indexInt = new Integer(type | index << 16);
				Object tmpImage = null;

				if ((tmpImage = imageCache.get(indexInt)) == null) {

					result = resources.loadImage(type, index);
					imageCache.put(indexInt, result);
				} else {
					result = (Image) tmpImage;
				}
			} else {
				// Other types always load index 0 and are not cached.
				result = resources.loadImage(type, 0);
			}
		} catch (Exception e) {
		}

		return result;
	}

	public DataInputStream openResourceStream(int type, int index,
			int bufferSize) throws IOException {

		InputStream inputStream;

		if (type == 5) {
			int levelIndex;

			// find the file that holds this resource
			for (levelIndex = 1; levelIndex < GameStrings.levelExpLimits.length
					&& index >= GameStrings.levelExpLimits[levelIndex]; levelIndex++) {
			}

			levelIndex--;
			String fileName = GameStrings.mapFiles[levelIndex];

			int skipLength = 4;

			skipLength += resourceOffsets[levelIndex][index
					- GameStrings.levelExpLimits[levelIndex]];

			// Each call opens a new jar stream that the caller reads from and must close.
			inputStream = this.getClass().getResourceAsStream(fileName);
			DataInputStream dis = new DataInputStream(inputStream);

			dis.skipBytes(skipLength);

			return dis;
		} else
			throw new IOException("getResourceStream: invalid type");
	}


	public void loadAllResources() {
		try {
			InputStream inputStream;
			byte[] buffer = new byte[5120];

			resourceData = new byte[GameStrings.mapFiles.length][];

			// Each file is copied in 5120-byte chunks. A failure stops the loop and leaves the
			// remaining entries null.
			for (int i = 0; i < GameStrings.mapFiles.length; i++) {

				inputStream = this.getClass().getResourceAsStream(
						GameStrings.mapFiles[i]);

				DataInputStream dis = new DataInputStream(inputStream);

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				int length = buffer.length;
				int cursor;

				while ((cursor = dis.read(buffer, 0, length)) > 0)
					outputStream.write(buffer, 0, cursor);

				inputStream.close();
				resourceData[i] = outputStream.toByteArray();
			}

			buffer = null;
		} catch (Exception e) {
		}
	}

	public DataInputStream openCachedStream(int resourceIndex) {
		// Each call returns a new stream that reads from the start of the cached bytes, so callers
		// never share a position.
		return new DataInputStream(new ByteArrayInputStream(
				resourceData[resourceIndex]));
	}

	public void selectResource(int type, int index) {
		resources.select(type, index);
	}


	public int[] readIntArray(DataInputStream dis) throws IOException {
		// The first int is the element count, and that many ints follow it.
		int[] result = new int[dis.readInt()];

		for (int i = 0; i < result.length; i++)
			result[i] = dis.readInt();

		return result;
	}

	// counts the remaining bytes, rewinds the stream and returns the count less 48
	public int countStreamBytes(DataInputStream stream) {
		int result = 0;

		try {
			try {
				while (true) {
					stream.readByte();
					result++;
				}
			} catch (Exception e) {
				// Any exception ends the count, including the end of the data. The stream is then
				// reset, which for cached streams means going back to the start.
				stream.reset();
			}

		} catch (Exception e) {
		}

		return result - 48;
	}
}
