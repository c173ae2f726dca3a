package com.ixvovio.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameScreen;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
	public static boolean musicOn;

	public static boolean optionFlag;

	public static int days;

	public static int frameRate = 100;

	public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;

	public static boolean animating2 = false;

	public static boolean loaded;

	public static int currentLevel;

	public static String currentText;

	public static String demoUrl;

	public static String titleText;

	public static String demoUpgradeText;

	public static boolean autoComplete;

	public static boolean gameOver;

	public static GameMIDletHOYLE instance2;

	public static String statusText;

	public static Command backCommand2;

	public static Command cmdBack;

	public static Command cmdExit;

	public static Command cmdMenu;

	public static Command backCommand;

	private static Object[][] cachedTables;

	public static final int[] slotWeights;

	public static int dealIndex;

	public static int idxNew;

	public static int cursorX;

	public static int cursorY;

	public static int coinCount;

	public static int idxSound;

	public static int idxAbout;

	public static int colIndex;

	public static int focusIndex;

	public static int idxMusic;

	public static int cursorCol;

	public static int bonusState;

	public static int helpState;

	public static final int[] attrTable;

	public static int animCounter;

	public static int animFrame;

	public static boolean flagY;

	public static boolean autoFinish2;

	public static boolean autoPlay;

	public static long startTime;

	public static int dailyBonus;

	public static int elapsedB;

	public static int backStyle;

	public static int counterB;

	public static boolean dirtyFlag;

	public static int[] bestScores;

	public static int[] bestTimes;

	public static int[] attempts;

	public static int[] columnY;

	public static byte[] byteTableA;

	public static byte[] byteTableB;

	public static int cardStyle;

	public static CardPile selectedPile;

	public static int[] cardCounts;

	public static int actionCount;

	public static int autoMode;

	public static int selectedCell;

	public static int bonusPoints;

	public static int hintDepth;

	public static int difficulty2;

	public static boolean autoPlay2;

	public static int idleCount;

	public static int gamesPlayed;

	public static int screenId;

	public static int animTarget;

	public static String header;

	public static String[] helpLines;

	public static int menuSelected;

	public static int itemCount;

	public static int dragX;

	public static int dragY;

	public static boolean animating;

	public static boolean exitRequested;

	public static StringBuffer logBuffer;

	public static long lastPhaseTime;

	public static int roundScore;

	public static int cardHeight;

	public static int hudMode;

	public static int[] gridX;

	public static int[] gridY;

	public static int pointerX;

	public static int colCount;

	public static String loadedName;

	public static String caption;

	public static Object body;

	public static boolean sceneChanged;

	public static boolean inputLocked;

	public static boolean paintFlag;

	public static CardPile[] entityPool;

	public static int boardWidth;

	public static int boardHeight;

	public static int bonusTotal;

	public static int frameTick;

	public static int frameCounter;

	public static int roundCount;

	public static int roundSubCount;

	public static CardPile dragEntity;

	public static CardPile cursorPile;

	public static int currentScene;

	public static int lastFrame;

	public static int frameDelta;

	public static int dirtyFlags;

	public static BitmapFont buttonA;

	public static BitmapFont buttonC;

	public static final void buildMenu() {
		BitmapFont font = GameMIDletHOYLE.buttonC;

		header = null;

		// empty out current menu
		for (int index = 0; index < 11; index++) {
			GameMIDletHOYLE.helpLines[index] = null;
		}

		switch (GameMIDletHOYLE.screenId) {
		case 0:
			font = buttonA;

			switch (currentScene) {
			case 3:
				if (loaded) {
					GameMIDletHOYLE.helpLines[dealIndex] = demoUpgradeText;
				}

				GameMIDletHOYLE.helpLines[idxNew] = GameMIDletHOYLE.getString(34);
				GameMIDletHOYLE.helpLines[cursorX] = GameMIDletHOYLE.getString(35);
				GameMIDletHOYLE.helpLines[cursorY] = GameMIDletHOYLE.getString(37);
				GameMIDletHOYLE.helpLines[coinCount] = GameMIDletHOYLE.getString(38);
				GameMIDletHOYLE.helpLines[idxSound] = GameMIDletHOYLE.getString(36);
				GameMIDletHOYLE.helpLines[idxAbout] = GameMIDletHOYLE.getString(39);
				GameMIDletHOYLE.helpLines[colIndex] = GameMIDletHOYLE.getString(40);

				dragX = dragY;

				if (GameMIDletHOYLE.frameDelta != 2) {
					GameMIDletHOYLE.frameTick = GameMIDletHOYLE.frameDelay;
				}
				break;

			case 4:
				for (int index = 0; index < 6; index++) {
					GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
							.getString("".charAt(index));
				}
				break;

			default:
				break;
			}
			break;

		case 4:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(36);

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(50);
			GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.getString(38);
			GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.getString(51);
			GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.getString(52);
			GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.getString(53);
			GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.getString(46);
			break;

		case 5:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(42);

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(43);
			GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.getString(45);
			GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.getString(50);

			GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.formatText(47);
			GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.formatText(48);

			if (musicOn) {
				GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.getString(49);
				break;
			}

			GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.selectVariant(
					GameMIDletHOYLE.getString(93), flagY);
			GameMIDletHOYLE.helpLines[6] = GameMIDletHOYLE.getString(49);
			break;

		case 6:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(38);

			if (!musicOn) {
				GameMIDletHOYLE.helpLines[idxMusic] = GameMIDletHOYLE
						.selectVariant(GameMIDletHOYLE.getString(93), flagY);
			}

			GameMIDletHOYLE.helpLines[cursorCol] = GameMIDletHOYLE
					.selectVariant(GameMIDletHOYLE.getString(94), autoFinish2);
			if (autoComplete) {
				GameMIDletHOYLE.helpLines[bonusState] = GameMIDletHOYLE
						.selectVariant(GameMIDletHOYLE.getString(95), autoPlay);
			}

			GameMIDletHOYLE.helpLines[helpState] = GameMIDletHOYLE.getString(41);
			break;

		case 7:
			GameMIDletHOYLE.header = GameMIDletHOYLE.formatText(48);
			switch (cardStyle) {
			case 0:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(1));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(97), hasFlag(2));
				GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.stripBrackets(
						GameMIDletHOYLE.getString(98),
						hasFlag(8) ? 2 : hasFlag(4) ? 1 : 0);
				GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(99), hasFlag(16));
				break;

			case 1:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(32));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(100), hasFlag(64));
				GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(101), hasFlag(128));
				break;

			case 2:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(256));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(102), hasFlag(512));
				break;

			case 3:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(1024));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(97), hasFlag(2048));
				GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.stripBrackets(
						GameMIDletHOYLE.getString(98),
						hasFlag(8192) ? 2 : hasFlag(4096) ? 1 : 0);
				GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(103), hasFlag(16384));
				GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(104), hasFlag(32768));
				GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(105), hasFlag(65536));
				break;

			case 4:
				GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(96), hasFlag(131072));
				GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.selectVariant(
						GameMIDletHOYLE.getString(106), hasFlag(262144));
				break;

			default:
				break;
			}
			break;

		case 15:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(46);

			for (int index = 0; index < 6; index++) {
				GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
						.getString("".charAt(index));
			}
			break;

		case 20:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(37);

			for (int index = 0; index < 6; index++) {
				GameMIDletHOYLE.helpLines[1 + index] = GameMIDletHOYLE
						.getString("".charAt(index));
			}

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(64);
			break;

		case 21:
			for (int index = 0; index < 11; index++) {
				if (GameMIDletHOYLE.counterB > index) {
					GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
							.getString("".charAt(index));
				} else {
					GameMIDletHOYLE.helpLines[index] = GameMIDletHOYLE
							.getString(82);
				}
			}
			break;

		case 50:
			GameMIDletHOYLE.header = GameMIDletHOYLE.getString(42);

			GameMIDletHOYLE.helpLines[0] = GameMIDletHOYLE.getString(43);
			GameMIDletHOYLE.helpLines[1] = GameMIDletHOYLE.getString(45);
			GameMIDletHOYLE.helpLines[2] = GameMIDletHOYLE.getString(50);

			GameMIDletHOYLE.helpLines[3] = GameMIDletHOYLE.formatText(47);
			GameMIDletHOYLE.helpLines[4] = GameMIDletHOYLE.formatText(48);

			if (musicOn) {
				GameMIDletHOYLE.helpLines[5] = GameMIDletHOYLE.getString(49);
			}
			break;

		default:
			break;
		}

		// number of choices
		GameMIDletHOYLE.itemCount = 11;
		while (GameMIDletHOYLE.itemCount > 0
				&& GameMIDletHOYLE.helpLines[GameMIDletHOYLE.itemCount - 1] == null) {
			GameMIDletHOYLE.itemCount--;
		}

		// grab text dimensions
		GameMIDletHOYLE.menuSelected = 0;
		for (int index = 0; index < GameMIDletHOYLE.itemCount; index++) {
			GameMIDletHOYLE.menuSelected = Math.max(
					GameMIDletHOYLE.menuSelected,
					font.stringWidth(GameMIDletHOYLE.helpLines[index]));
		}
	}

	public static final void assignMenuIndices() {
		GameMIDletHOYLE.focusIndex = 0;
		if (loaded) {
			dealIndex = GameMIDletHOYLE.focusIndex++;
		}
		idxNew = GameMIDletHOYLE.focusIndex++;
		cursorX = GameMIDletHOYLE.focusIndex++;
		cursorY = GameMIDletHOYLE.focusIndex++;
		coinCount = GameMIDletHOYLE.focusIndex++;
		idxSound = GameMIDletHOYLE.focusIndex++;
		idxAbout = GameMIDletHOYLE.focusIndex++;
		colIndex = GameMIDletHOYLE.focusIndex++;

		dragY = cursorX;

		int n = 0;
		if (!musicOn) {
			++n;
			idxMusic = 0;
		}
		cursorCol = n++;
		if (autoComplete) {
			bonusState = n++;
		}
		helpState = n;
	}

	public static final void appendLabel(StringBuffer sb, int key, String value) {
		sb.append(getString(key));
		sb.append("");
		sb.append(value);
	}

	// Replaces the '#' in the text with the grouped number.
	public static final String insertNumber(String text, int value) {
		int index = text.indexOf('#');
		return text.substring(0, index) + groupThousands(value)
				+ text.substring(index + 1);
	}

	public static final String countText(int value) {
		return insertNumber(getString(86), value);
	}

	public static final void appendNumber(StringBuffer sb, int key, int value) {
		appendLabel(sb, key, groupThousands(value));
	}

	public static final void appendCountText(StringBuffer sb, int key, int value) {
		appendLabel(sb, key, countText(value));
	}

	public static final String groupThousands(int value) {
		String s = Integer.toString(value);
		int index = s.length() - 3;
		int min = (s.charAt(0) == '-') ? 1 : 0;
		for (; index > min; index -= 3) {
			s = s.substring(0, index) + ',' + s.substring(index);
		}
		return s;
	}

	public static final void buildScreenText() {
		GameMIDletHOYLE.caption = null;
		GameMIDletHOYLE.body = null;
		GameMIDletHOYLE.logBuffer.setLength(0);
		GameMIDletHOYLE.loadedName = null;

		GameMIDletHOYLE.pointerX = 0;
		GameMIDletHOYLE.colCount = 0;

		switch (GameMIDletHOYLE.screenId) {
		case 1:
			GameMIDletHOYLE.logBuffer.append("");
			switch (GameMIDletHOYLE.hudMode) {
			case 0:
				appendCountText(GameMIDletHOYLE.logBuffer, 117, cardHeight);
				break;

			case 1:
				appendCountText(GameMIDletHOYLE.logBuffer, 119, cardHeight);
				break;

			case 2:
				appendCountText(GameMIDletHOYLE.logBuffer, 120, cardHeight);
				break;

			case 3:
				appendCountText(GameMIDletHOYLE.logBuffer, 128, cardHeight);
				break;

			case 4:
				appendLabel(GameMIDletHOYLE.logBuffer, 114, elapsedTimeText());
				GameMIDletHOYLE.logBuffer.append('~');
				if (cardCounts[3] == 0) {
					appendLabel(GameMIDletHOYLE.logBuffer, 115,
							formatTimeIfRunning(bestTimes[1 + cardStyle]));
					break;
				}
				appendCountText(GameMIDletHOYLE.logBuffer, 116, cardHeight);
				break;

			case 5:
				appendCountText(GameMIDletHOYLE.logBuffer, 129, cardHeight);
				break;

			case 6:
				appendCountText(GameMIDletHOYLE.logBuffer, 127, cardHeight);
				break;

			case 7:
				appendCountText(GameMIDletHOYLE.logBuffer, 126, cardHeight);
				break;

			case 8:
				appendCountText(GameMIDletHOYLE.logBuffer, 130, cardHeight);
				break;

			case 9:
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(87));
				break;

			default:
				break;
			}

			// Ensure a line break when the text so far fits on one line.
			GameScreen.wrapText(GameMIDletHOYLE.logBuffer.toString(),
					GameScreen.width - 16, GameMIDletHOYLE.buttonC);
			if (GameScreen.wrappedText.toString().indexOf('~') == -1) {
				GameMIDletHOYLE.logBuffer.append('~');
			}
			GameMIDletHOYLE.logBuffer.append("");
			appendCountText(GameMIDletHOYLE.logBuffer, 118, roundScore);
			GameMIDletHOYLE.logBuffer.append("");
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(90));

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 2:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(56);

			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(92));
			GameMIDletHOYLE.logBuffer.append('|');
			appendCountText(GameMIDletHOYLE.logBuffer, 118, clampedTotal());
			GameMIDletHOYLE.logBuffer.append("");
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(90));

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 3:
			int moves = slotValue(10);
			int score = slotValue(11);
			int penalty = clampedTotal() - moves - score;

			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(57);

			appendCountText(GameMIDletHOYLE.logBuffer, 117, penalty);
			if (moves > 0) {
				GameMIDletHOYLE.logBuffer.append('~');
				appendCountText(GameMIDletHOYLE.logBuffer, 127, moves);
			}
			if (score > 0) {
				GameMIDletHOYLE.logBuffer.append('~');
				appendCountText(GameMIDletHOYLE.logBuffer, 126, score);
			}
			GameMIDletHOYLE.logBuffer.append('~');
			if (autoMode == 1) {
				appendCountText(GameMIDletHOYLE.logBuffer, 123, 10000);
			} else {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(125));
				GameMIDletHOYLE.logBuffer.append('~');
				appendCountText(GameMIDletHOYLE.logBuffer, 124, 15000);
			}

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 8:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(88);
			break;

		case 9:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(54);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(55);
			break;

		case 10:
			String text = GameMIDletHOYLE.getString(26);
			int index = 0;
			do {
				int next = text.indexOf('%', index);
				if (next == -1) {
					GameMIDletHOYLE.logBuffer.append(text.substring(index));
					break;
				}

				GameMIDletHOYLE.logBuffer.append(text.substring(index, next));

				switch (Character.toUpperCase(text.charAt(next + 1))) {
				case 'B':
					GameMIDletHOYLE.logBuffer.append("");
					break;

				case 'V':
					GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.statusText);
					break;

				case 'T':
					GameMIDletHOYLE.logBuffer.append("");
					break;

				case 'D':
					GameMIDletHOYLE.logBuffer.append(days);
					break;

				case '%':
					GameMIDletHOYLE.logBuffer.append('%');
					break;

				default:
					break;
				}
				index = next + 2;
			} while (true);

			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(39);
			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 11:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(50);
			GameMIDletHOYLE.body = buildPreviewImage();
			break;

		case 12:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(51);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(23);
			break;

		case 13:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(52);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(24);
			break;

		case 14:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(53);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(25);
			break;

		case 16:
			GameMIDletHOYLE.cardStyle = GameMIDletHOYLE.dragX;

			GameMIDletHOYLE.caption = GameMIDletHOYLE.formatText(47);
			GameMIDletHOYLE.body = GameMIDletHOYLE
					.getString("".charAt(GameMIDletHOYLE.dragX));
			break;

		case 17:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(58);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(59);
			break;

		case 18:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(40);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(81);
			break;

		case 19:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(41);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(79);
			break;

		case 20:
			if (columnY[GameMIDletHOYLE.dragX] == 0) {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(76));
			} else {
				appendCountText(GameMIDletHOYLE.logBuffer, 118,
						bestScores[GameMIDletHOYLE.dragX]);
				GameMIDletHOYLE.logBuffer.append('~');
				appendNumber(GameMIDletHOYLE.logBuffer, 121,
						attempts[GameMIDletHOYLE.dragX]);
				GameMIDletHOYLE.logBuffer.append('~');
				if (bestTimes[GameMIDletHOYLE.dragX] == 65535) {
					appendLabel(GameMIDletHOYLE.logBuffer, 115, getString(77));
				} else {
					appendLabel(GameMIDletHOYLE.logBuffer, 115,
							formatTime(bestTimes[GameMIDletHOYLE.dragX]));
				}
			}

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 22:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(85);
			break;

		case 23:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(44);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(80);
			break;

		case 24:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(62);
			GameMIDletHOYLE.body = GameMIDletHOYLE.formatText(63);
			break;

		case 25:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(49);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(89);
			break;

		case 26:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(91);
			break;

		case 27:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(82);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(83);
			break;

		case 28:
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(27);
			break;

		case 29:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(60);
			GameMIDletHOYLE.body = GameMIDletHOYLE.getString(61);
			break;

		case 30:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(38);

			if (!musicOn) {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(30));
			}
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(31));
			if (autoComplete) {
				GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(32));
			}
			GameMIDletHOYLE.logBuffer.append(GameMIDletHOYLE.getString(33));

			GameMIDletHOYLE.body = GameMIDletHOYLE.logBuffer.toString();
			break;

		case 31:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(74);
			GameMIDletHOYLE.body = GameMIDletHOYLE.currentText;
			break;

		case 51:
			GameMIDletHOYLE.caption = GameMIDletHOYLE.getString(75);
			GameMIDletHOYLE.body = GameMIDletHOYLE.titleText;
			break;

		default:
			break;
		}
	}

	public static final Image buildPreviewImage() {
		Image source = GameMIDletHOYLE.getImage(46, 0);

		int selectedWidth = source.getWidth();
		int selectedHeight = source.getHeight();

		Image bglogo = Image.createImage(selectedWidth, selectedHeight);
		Graphics bgGfx = bglogo.getGraphics();
		bgGfx.setColor(attrTable[backStyle]);
		bgGfx.fillRect(0, 0, selectedWidth, selectedHeight);

		bgGfx.drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);

		Image selected;
		if (GameMIDletHOYLE.animating2) {
			selected = GameMIDletHOYLE.getImage(48, 0);
			source = GameMIDletHOYLE.getImage(47, 0);
		} else {
			selected = GameMIDletHOYLE.getImage(47, 0);
			source = GameMIDletHOYLE.getImage(48, 0);
		}

		int Num1 = selectedWidth / 2;

		int y_txt = selectedWidth * 12 / 100;
		bgGfx.drawImage(selected, (Num1 - 38), y_txt, Graphics.TOP
				| Graphics.RIGHT);
		bgGfx.drawImage(source, (Num1 + 38), y_txt, Graphics.TOP
				| Graphics.LEFT);

		return bglogo;
	}

	public static final void resetScreen() {
		if (GameMIDletHOYLE.screenId != 16) {
			GameMIDletHOYLE.dragX = 0;
		}

		switch (GameMIDletHOYLE.screenId) {
		case 7:
			animFrame = animCounter;
			break;

		default:
			break;
		}

		settleState();

		GameMIDletHOYLE.frameCounter = 0;

		GameMIDletHOYLE.buildMenu();

		GameMIDletHOYLE.exitRequested = true;
		GameMIDletHOYLE.animating = false;
		cardHeight = 0;
		lastPhaseTime = (System.currentTimeMillis() - 2000L) - 2000L;
		GameMIDletHOYLE.hudMode = -1;

		GameMIDletHOYLE.updateCommands();

		GameMIDletHOYLE.buildScreenText();

		GameMIDletHOYLE.dirtyFlags = 255;
	}

	public static final void pushScreen(int screen) {
		if (GameMIDletHOYLE.screenId == screen) {
			System.out.println("");
			return;
		}

		for (int index = 1; index > 0; index--) {
			gridX[index] = gridX[index - 1];
			gridY[index] = gridY[index - 1];
		}

		gridX[0] = GameMIDletHOYLE.screenId;
		gridY[0] = GameMIDletHOYLE.dragX;

		GameMIDletHOYLE.screenId = screen;
		resetScreen();
	}

	public static final synchronized void popScreen() {
		GameMIDletHOYLE.logBuffer.setLength(0);
		GameMIDletHOYLE.screenId = gridX[0];
		GameMIDletHOYLE.loadedName = null;

		int temp = gridY[0];
		for (int index = 0; index < 1; index++) {
			gridX[index] = gridX[index + 1];
			gridY[index] = gridY[index + 1];
		}
		gridX[1] = 0;

		if (GameMIDletHOYLE.screenId == 0) {
			setNextScene(currentScene);
			return;
		}

		GameMIDletHOYLE.resetScreen();

		GameMIDletHOYLE.dragX = temp;
	}

	public static final int slotValue(int slot) {
		return cardCounts[slot] * slotWeights[slot];
	}

	public static final int totalValue() {
		int total = 0;
		for (int index = 0; index < 13; index++) {
			total += cardCounts[index] * slotWeights[index];
		}
		return total;
	}

	public static final int clampedTotal() {
		return Math.max(0, totalValue());
	}

	public static final int levelThreshold(int level) {
		return "".charAt(level) * 5000;
	}

	public static final void updateLevel() {
		int total = clampedTotal();

		bestScores[0] += total;
		bestScores[1 + cardStyle] += total;

		int prevCounter = counterB;
		while ((counterB < 11)
				&& (bestScores[0] >= levelThreshold(counterB))) {
			counterB++;
		}

		if (counterB > prevCounter) {
			GameMIDletHOYLE.dirtyFlag = true;
		}
	}

	public static final void finishGame() {
		pauseTimer();

		int elapsed;
		if ((animTarget != 0) && ((elapsed = elapsedSeconds()) < bestTimes[1 + cardStyle])) {
			bestTimes[1 + cardStyle] = elapsed;

			if (elapsed < bestTimes[0]) {
				GameMIDletHOYLE.bestTimes[0] = elapsed;
			}

			GameMIDletHOYLE.incrementStat(3);
		}
		GameMIDletHOYLE.incrementStat(1);

		GameMIDletHOYLE.addStatValue(2, GameMIDletHOYLE.elapsedB);

		if (cardStyle == dailyBonus) {
			GameMIDletHOYLE.incrementStat(4);
		}

		GameMIDletHOYLE.addStatValue(12, gamesPlayed);

		GameMIDletHOYLE.attempts[0]++;
		GameMIDletHOYLE.attempts[1 + cardStyle]++;

		GameMIDletHOYLE.updateLevel();
		GameMIDletHOYLE.elapsedB = Math.min(GameMIDletHOYLE.elapsedB + 1, 10);

		GameMIDletHOYLE.saveStats();
		GameMIDletHOYLE.clearSave();

		GameMIDletHOYLE.roundCount = 0;
		GameMIDletHOYLE.roundSubCount = 0;
		GameMIDletHOYLE.roundScore = 0;

		GameMIDletHOYLE.pushScreen(1);

		handleInput();
		notifyEvent(131075);
	}

	public static final void endRound() {
		GameMIDletHOYLE.resetCounters();
		GameMIDletHOYLE.pushScreen(9);

		notifyEvent(131076);
	}

	public static final void restartGame() {
		GameMIDletHOYLE.resetGame(true);
	}

	public static final void resetGame(boolean withEvent) {
		GameMIDletHOYLE.pauseTimer();

		GameMIDletHOYLE.updateLevel();
		GameMIDletHOYLE.elapsedB = 0;

		GameMIDletHOYLE.saveStats();
		GameMIDletHOYLE.clearSave();

		GameMIDletHOYLE.roundCount = 0;
		GameMIDletHOYLE.roundSubCount = 0;

		if (withEvent) {
			GameMIDletHOYLE.pushScreen(2);
			notifyEvent(131076);
		}
	}

	public static final void advanceRound() {
		GameMIDletHOYLE.autoMode++;

		GameMIDletHOYLE.pauseTimer();
		GameMIDletHOYLE.pushScreen(3);

		GameMIDletHOYLE.saveGame();
	}

	public static final void setNextScene(int scene) {
		GameMIDletHOYLE.lastFrame = scene;
	}

	public static final void updateCommands() {
		setCommands((Command) null, (Command) null);

		switch (GameMIDletHOYLE.screenId) {
		case 0:
			switch (currentScene) {
			case 3:
				setCommands(GameMIDletHOYLE.cmdBack,
						GameMIDletHOYLE.backCommand);
				break;

			case 4:
				resetLevels();

				setCommands(GameMIDletHOYLE.backCommand2,
						GameMIDletHOYLE.cmdMenu);
				break;

			case 5:
				setCommands((Command) null, GameMIDletHOYLE.cmdExit);
				break;

			default:
				break;
			}
			break;

		case 1:

		case 2:

		case 4:

		case 5:

		case 6:

		case 7:

		case 9:

		case 15:

		case 17:

		case 18:

		case 19:

		case 22:

		case 23:

		case 24:

		case 25:

		case 29:

		case 31:

		case 50:

		case 51:
			GameMIDletHOYLE.animating = true;
			break;

		case 3:

		case 27:
			GameMIDletHOYLE.animating = true;
			GameMIDletHOYLE.exitRequested = false;
			// fall through

		case 21:
			setCommands(GameMIDletHOYLE.cmdBack, GameMIDletHOYLE.cmdMenu);

			GameMIDletHOYLE.animating = true;
			break;

		default:
			break;
		}
	}

	public static final void settleState() {
		if (animTarget == 3) {
			animTarget = 2;
		}
	}

	public static final void switchScene() {
		settleState();

		frameDelta = currentScene;

		GameScreen.resetKeyTimer();

		GameMIDletHOYLE.currentScene = GameMIDletHOYLE.lastFrame;
		GameMIDletHOYLE.sceneChanged = true;
		GameMIDletHOYLE.lastFrame = -1;
		GameMIDletHOYLE.frameTick = 0;
		GameMIDletHOYLE.dragX = 0;

		GameMIDletHOYLE.buildMenu();
		GameMIDletHOYLE.updateCommands();

		GameMIDletHOYLE.dirtyFlags = 255;
		GameMIDletHOYLE.paintFlag = false;
		GameMIDletHOYLE.inputLocked = false;
	}

	public static final boolean canSave() {
		if (GameMIDletHOYLE.autoFinish2 || (GameMIDletHOYLE.cardStyle == 5)) {
			return true;
		}
		return false;
	}

	public static final boolean isNotMainMenu() {
		if ((currentScene == 5) && (GameMIDletHOYLE.screenId == 0)) {
			return false;
		}
		return true;
	}

	public static final boolean isInGameOver() {
		if ((currentScene == 5) && (GameMIDletHOYLE.screenId != 0)
				&& (GameMIDletHOYLE.screenId != 1)
				&& (GameMIDletHOYLE.screenId != 2)
				&& (GameMIDletHOYLE.screenId != 3)) {
			return true;
		}
		return false;
	}

	public static final void beginPlay() {
		difficulty2 = 0;

		animTarget = 1;
	}

	public static final void beginTimed(int limit) {
		GameMIDletHOYLE.difficulty2 = limit;

		animTarget = 1;
	}

	public static final void markReady() {
		if (animTarget == 1) {
			animTarget = 2;
			GameMIDletHOYLE.dirtyFlags |= 32;
		}
	}

	public static final void pauseTimer() {
		if (animTarget == 3) {
			GameMIDletHOYLE.hintDepth += GameMIDletHOYLE.bonusPoints;
		}

		if (animTarget != 0) {
			animTarget = 4;
		}
	}

	public static final int remainingSeconds() {
		int seconds = bonusPoints / 1000;

		if (difficulty2 > 0) {
			return difficulty2 - seconds;
		}
		return seconds;
	}

	// Formats seconds as hh:mm:ss.
	public static final String formatTime(int time) {
		int seconds = Math.min(time, 85399);

		return "" + (seconds / 36000) + (seconds / 3600 % 10) + ':'
				+ ((seconds % 3600) / 60 / 10) + ((seconds % 3600) / 60 % 10)
				+ ':' + (seconds % 60 / 10) + (seconds % 10);
	}

	public static final String formatTimeIfRunning(int time) {
		if ((animTarget == 1) || (animTarget == 0)) {
			return "";
		}

		return formatTime(time);
	}

	public static final String currentTimeText() {
		return formatTimeIfRunning(remainingSeconds());
	}

	public static final int elapsedSeconds() {
		return hintDepth / 1000;
	}

	public static final String elapsedTimeText() {
		return formatTimeIfRunning(elapsedSeconds());
	}

	public static final String selectVariant(String text, boolean on) {
		return stripBrackets(text, on ? 0 : 1);
	}

	// Keeps only the variant-th '/'-separated option inside "[...]".
	public static final String stripBrackets(String text, int variant) {
		int start = text.indexOf('[');
		int stop = text.indexOf(']');

		if ((start == -1) || (stop == -1)) {
			return text;
		}

		int prev = start + 1;
		int slash = text.indexOf('/', prev);
		while (variant > 0) {
			slash = text.indexOf('/', (prev = slash + 1));
			variant--;
			if (slash == -1) {
				if (variant == 0) {
					slash = stop;
				}
				break;
			}
		}

		if (slash == -1) {
			return "";
		}

		return text.substring(0, start) + text.substring(prev, slash)
				+ text.substring(stop + 1);
	}

	public static final boolean isNotBonus() {
		if (cardStyle != 5) {
			return true;
		}
		return false;
	}

	public static final void countWin() {
		columnY[0]++;
		GameMIDletHOYLE.columnY[1 + cardStyle]++;
	}

	public static final void resetCounters() {
		autoPlay2 = false;

		idleCount = 0;
	}

	public static final void markAction(boolean immediate) {
		if (immediate) {
			autoPlay2 = true;
		} else {
			idleCount++;
		}
	}

	public static final void resizeBoard(int width, int height) {
		GameMIDletHOYLE.boardWidth = width;
		GameMIDletHOYLE.boardHeight = height;

		for (int index = 0; index < width * height; index++) {
			GameMIDletHOYLE.entityPool[index] = null;
		}

		GameMIDletHOYLE.bonusTotal = -1;
	}

	public static final void setTile(int index, CardPile pile) {
		GameMIDletHOYLE.entityPool[index] = pile;
	}

	public static final void copyTiles(int start, CardPile[] src, int count) {
		for (int idx = 0; idx < count;) {
			entityPool[start++] = src[idx++];
		}
	}

	public static final boolean isSelectable(CardPile pile) {
		if (pile == null) {
			return false;
		}

		if (pile == GameMIDletHOYLE.dragEntity) {
			return true;
		}

		switch (cardStyle) {
		case 0:
			return isMovable(pile);

		case 3:
			return isMoveEnabled(pile);

		default:
			return false;
		}
	}

	public static final void revealPiece(int slot) {
		CardPile pile;
		if ((pile = findAdjacentPile(GameMIDletHOYLE.selectedPile, slot)) != null) {
			setCurrentPile(pile, true);
		}
	}

	public static final void hoverPiece(int slot) {
		CardPile pile;
		if ((pile = findAdjacentPile(GameMIDletHOYLE.cursorPile, slot)) != null) {
			setTargetPile(pile);
		}
	}
}
