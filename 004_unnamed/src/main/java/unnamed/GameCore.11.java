package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: message boxes, the splash animation, dice and card effects
// and screen changes.
public final class GameCore extends Canvas implements CommandListener {
	public static boolean active = false;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean needsRedraw;
	public static int redrawNeeded = 0;
	private static int[] intBuffer;
	private static DataInputStream dataStream;
	private static int[] auxInts;
	public static boolean statusFlag;
	public static Object[] menuData;
	public static int scrollOffset;
	public static byte mode2;
	public static byte colorTheme;
	public static int highlightColor2;
	public static boolean aiEnabled;
	public static int stateCode;
	public static int bonusPoints2;
	public static boolean fadeIn;
	public static boolean canSelect;
	public static byte[] bubbleColors;
	public static int bubbleCount;
	public static byte[] byteBuffer;
	public static int spareCounter;
	public static byte auxByte;
	public static byte spareByte;
	public static byte extraByte;
	public static int spareValue;
	public static Object[] auxObjects;
	public static byte auxFlag;
	public static int[] extraInts;
	public static int spareInt;
	public static int extraInt;
	public static String spareText;
	public static final int[] colorTable;
	public static final short[] spriteCoords;
	public static int reserveInt;
	public static byte[][] unitRecords;
	public static int cursorX3;
	public static int cursorY;
	private static Object spareObject;
	public static int[][] optionValues;
	public static String[][] textTable;
	public static final byte[] indexMap;
	public static Image splashImage;
	public static int splashBounce;
	public static int splashOffsetX;
	public static int splashTime;
	public static int splashTimeLimit;
	public static int splashDelay;
	public static short potTotal;
	public static byte difficulty;
	public static int nextState;
	public static int pageHeight;
	public static int spriteHeight;
	public static byte slotCount;
	public static byte actor;
	public static byte cursorX2;
	public static byte animFrame;
	public static byte previousMode;
	public static byte mode;
	public static byte[] savedStatus;
	public static boolean soundPlayed;
	public static int frameCounter;
	public static boolean pendingSwitch;
	public static boolean pauseRequested;
	public static int requestedMode;
	public static int busy2;
	public static boolean hasTimeLimit;
	public static String[] messageArgs;
	public static int fontId;
	public static int secondaryColor;
	public static int defaultColor;
	private static Font[] fonts;
	private static Graphics bufferGraphics;
	public static GameCore instance;
	public static Display display;
	public static boolean[] flagTable;

	public static void initSplash() {
		splashImage = getSprite(2, 0);
		splashTime = 0;
		splashTimeLimit = 0;
		splashDelay = 2;
		// Subtraction binds tighter than the shift: (screenHeight - height) / 2, the centring
		// offset also used as the bounce height.
		splashBounce = screenHeight - splashImage.getHeight() >> 1;
		// Half of screen width plus image width. Example: a 240 wide screen and a 100 wide image
		// give 170, so x = 240 - 170 = 70 centres the image.
		splashOffsetX = screenWidth + splashImage.getWidth() >> 1;
	}

	public static void releaseSplash() {
		splashImage = null;
	}

	public static void setSplashLimit(int limit) {
		splashTimeLimit = limit;
	}

	// waits a few frames, then advances the splash time up to its limit
	public static void advanceSplash(int step) {
		// The first splashDelay calls only count down; time starts moving after that.
		if (splashDelay > 0) {
			splashDelay--;
			return;
		}
		splashTime += step;
		if (splashTime > splashTimeLimit)
			splashTime = splashTimeLimit;
	}

	// draws the splash image: it bounces in from the right, is revealed in
	// steps and finally gets scan lines
	public static void drawSplash(Graphics g) {
		int width = splashImage.getWidth();
		int height = splashImage.getHeight();
		int x = screenWidth - splashOffsetX;
		int y = screenHeight - height >> 1;
		int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
		boolean clipped = false;

		if (splashTime > 2250) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(splashImage, x, y, 20);
			if (splashTime > 3250) {
				for (int row = 0; row < height; row += 2)
					g.drawLine(x, y + row, x + width, y + row);
			}
		} else {
			int visibleWidth;
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
			if (splashTime > 1500) {
				// After the bounce, the image is revealed in three widths, 45, 57 and then 102
				// pixels, until the unclipped draw takes over at 2250.
				visibleWidth = splashTime > 2000 ? 102 : splashTime > 1750 ? 57 : 45;
			} else {
				int phase = splashTime % 500 - 250;
				// The lift follows a parabola over each 500 ms bounce: phase runs from -250 to
				// 249, so at time 250 the phase is 0 and the image sits a full splashBounce
				// higher, while at times 0 and 500 it rests at the centre.
				y -= splashBounce - splashBounce * (phase * phase) / 62500;
				// The slide-in shrinks linearly. At time 0, x is screenWidth, just off the right
				// edge; at time 1500 the offset is gone.
				x += splashOffsetX * (1500 - splashTime) / 1500;
				visibleWidth = 45;
			}
			g.setClip(x, y, visibleWidth, height);
			clipped = true;
			g.drawImage(splashImage, x, y, 20);
		}
		// The clip is restored only when it was saved and changed; the branch above 2250 leaves
		// the clip untouched.
		if (clipped)
			g.setClip(clipX, clipY, clipW, clipH);
	}

	// resolves the current dice roll for the given player
	private static void markDone(byte e) {
		byte lvlC1 = savedStatus[1], lvlC2 = savedStatus[3];
		byte tLVL = (byte) (lvlC1 + lvlC2);
		setUnitFacing(e, tLVL);
		messageArgs[0] = getString(308 + getUnitField(e, 26));
		messageArgs[1] = Integer.toString(tLVL);
		messageArgs[2] = Integer.toString(lvlC1);
		messageArgs[3] = Integer.toString(lvlC2);
		String text = formatText(75, messageArgs);
		// The arguments are cleared so the shared array holds no strings between messages.
		messageArgs[0] = messageArgs[1] = messageArgs[2] = messageArgs[3] = null;

		setUnitFlag(e, false);

		boolean keepMoving = false;

		if (lvlC1 == lvlC2) { // both dice show the same value
			int cType = getUnitField(e, 8);

			if (cType == 1) {
				saveStatus(false);
				soundPlayed = true;
			} else if (cType == 2)
				soundPlayed = true;
			else if (cType == 3)
				soundPlayed = false;

			if (getUnitField(e, 1) == 1) {
				setUnitState(e, (byte) 0);
			} else {
				int cInd;
				if (getUnitField(e, 8) != 3) {
					setUnitFlag(e, true);
					cInd = 131081;

				} else {
					cInd = 131082;
					keepMoving = true;
					setUnitState(e, (byte) 1);
					linkCells(e, (byte) 10);

					text += "\n" + getString(77) + " " + getString(78);
				}
				selectItem(cInd, 0);
			}
		} else {
			if (getUnitField(e, 1) == 1) {
				int tries;
				// setUnitField returns the stored value. On the third failed try the player is
				// released with a 50 point charge.
				if ((tries = setUnitField(e, 6, getUnitField(e, 6) + 1)) == 3) {
					setUnitState(e, (byte) 0);
					addUnitScore(e, (short) -50);
					text += "\n" + getString(79);
					applyEffect(-50, false, 0);
				} else
					keepMoving = true;
			}
		}
		// Field 1 is read again here because the branches above may have called setUnitState.
		if (getUnitField(e, 1) != 1)
			setUnitDelay(e, tLVL);
		if (keepMoving)
			enterCell(e);

		showMessage(text, 3000, 14286848, fontId, true);
	}

	// applies the action of the cell the player stands on
	private static void applyActionEffect(byte e) {
		writeInt(unitRecords[e], 13, 0);
		setUnitField(e, 27, getUnitField(actor, 27) & 0x7f);
		byte cell;
		byte ownerState = (byte) getUnitValue(cell = (byte) getUnitField(e, 3), 1);
		byte owner = (byte) getUnitValue(cell, 2);
		int amount = 0;
		int roll = getUnitField(e, 7);
		byte kind = getCellKind(cell);
		String text = null;
		int color = 14286848;
		int style = fontId;
		int delay = 10000;

		if (owner > -1) {
			if (owner != e && ownerState != 2) {
				switch (kind) {
				case 2:
					// Example: 1 match charges 25, 2 charge 50, 3 charge 100 and 4 charge 200.
					amount = 25 << countCornerMatches(owner) - 1;
					// Field 2 set by card kinds 8 and 9 doubles this charge once, then is set to 3
					// so it is used up.
					if (getUnitField(e, 2) == 0) {
						amount *= 2;
						setUnitField(e, 2, 3);
					}
					break;
				case 4:
					amount = (countEdgeMatches(owner) == 2 ? 10 : 4) * roll;
					if (getUnitField(e, 2) == 1)
						setUnitField(e, 2, 3);
					break;
				case 5:
					amount = computeCharge(cell, -1);
					break;
				default:
					break;
				}
				if (amount != 0) {
					messageArgs[0] = getString(308 + getUnitField(e, 26));
					messageArgs[1] = getString(356 + cell);
					messageArgs[2] = getString(308 + getUnitField(owner, 26));
					messageArgs[3] = formatScaled(amount, true);
					text = formatText(56, messageArgs);
					messageArgs[0] = messageArgs[1] = messageArgs[2] = messageArgs[3] = null;
					color = 16777215;
					delay = Integer.MAX_VALUE;
					int group = countMatches(cell, (byte) 2);
					style = defaultColor;
					if (group < 8) {
						color = colorTable[group];
						if ((colorTable[24] & 1 << group) == 0)
							style = secondaryColor;
					}
				}
			}
		} else {
			switch (kind) {
			case 0:
				selectItem(131076, 0);
				applyCardEffect(e, (byte) 0, nextDeckCard((byte) 0));
				break;
			case 1:
				selectItem(131077, 0);
				applyCardEffect(e, (byte) 1, nextDeckCard((byte) 1));
				break;
			case 2:
			case 4:
			case 5: {
				color = 16777215;
				delay = Integer.MAX_VALUE;
				int group = countMatches(cell, (byte) 2);
				style = defaultColor;
				if (group < 8) {
					color = colorTable[group];
					if ((colorTable[24] & 1 << group) == 0)
						style = secondaryColor;
				}
				String name = getString(356 + cell);
				messageArgs[0] = formatScaled(getUnitValue(cell, 3), true);
				text = name + "\n\n" + formatText(30, messageArgs);
				messageArgs[0] = null;
				break;
			}
			case 3: {
				if (cell == 4) {
					int total = getUnitField(e, 17);
					for (byte c = 0; c < 40; c++) {
						if (getUnitValue(c, 2) == e) {
							total += getUnitValue(c, 3);
							if (getCellKind(c) == 5)
								total += getUnitValue(c, 5) * (50 * (c / 10 + 1));
						}
					}
					// Example: a total of 2500 gives 250, which is capped at 200.
					if ((amount = total / 10) > 200)
						amount = 200;
				} else if (cell == 38) {
					amount = 75;
				}
				if (amount > 0)
					text = getString(308 + getUnitField(e, 26)) + getString(531)
							+ formatScaled(amount, true) + getString(532);
				break;
			}
			default:
				switch (cell) {
				case 0:
					// A negative amount is a payout, since the player is charged -amount below.
					// Example: an option of 200 pays 200, or 400 when option 6 is 1.
					if ((amount = (short) -optionValues[4][indexMap[4]]) < 0) {
						if (optionValues[6][indexMap[6]] == 1)
							amount <<= 1;
						messageArgs[0] = formatScaled(-amount, true);
						text = formatText(58, messageArgs);
						messageArgs[0] = null;
					}
					break;
				case 20: {
					int pot;
					if ((pot = optionValues[2][indexMap[2]]) > -1 && potTotal > 0) {
						amount = (short) -potTotal;
						messageArgs[0] = formatScaled(-amount, true);
						text = formatText(59, messageArgs);
						messageArgs[0] = null;
					}
					// The pot is reset to the option value even when nothing was paid out.
					potTotal = (short) pot;
					break;
				}
				case 30:
					linkCells(e, (byte) 10);
					setUnitState(e, (byte) 1);
					setUnitFlag(e, false);
					changePhase((byte) 4);
					text = getString(78);
					break;
				default:
					break;
				}
				break;
			}
		}
		// A positive amount is charged to the player and goes to the owner if there is one. An
		// unowned positive amount goes to the pot; unowned payouts never reduce the pot here.
		if (amount != 0) {
			addUnitScore(e, (short) -amount);
			applyEffect(-amount, true, 0);
			if (owner > -1)
				addUnitScore(owner, (short) amount);
			else if (amount > 0)
				potTotal += amount;
		}
		enterCell(e);
		if (text != null)
			showMessage(text, delay, color, style, true);
	}

	private static void applyRewardAction(byte e) {
		byte o;
		if (getUnitValue(o = (byte) getUnitField(e, 3), 1) == 0) {
			int cost = getUnitValue(o, 3);
			if (getUnitValue(o, 1) == 0 && getUnitField(e, 17) >= cost) {

				linkUnit(o, e, (short) -1);
				enterCell(e);
				showMessage(new StringBuffer()
						.append(getString(308 + getUnitField(e, 26)))
						.append(getString(533)).append(getString(356 + o))
						.append(getString(534)).append(formatScaled(cost, true))
						.toString(), Integer.MAX_VALUE, 14286848, fontId, true);

				applyEffect(-cost, false, 0);
				selectItem(131075, 0);
			}
		}
	}

	// applies the drawn card cI of deck id to the given player
	private static void applyCardEffect(byte e, byte id, byte cI) {
		boolean toSide = true;
		int cVal = getCardPoints(id, cI);
		final byte ownB = (byte) getUnitField(e, 3);

		switch (getCardValue(id, cI)) {
		case 2:
			// Falls through to case 0, so the pot gains what the player pays.
			potTotal += cVal;
			cVal = -cVal;
		case 0:
			addUnitScore(e, (short) cVal);
			applyEffect(cVal, true, 4100);
			break;

		case 3:
			// Falls through to case 1 with the direction of the transfer reversed.
			cVal = -cVal;
		case 1: {
			int scoreDiff = getUnitField(e, 17);
			// The loop also covers e itself, where the two calls cancel out. That is why the
			// effect shows the difference in field 17 rather than cVal times slotCount.
			for (int i = 0; i < slotCount; i++) {
				addUnitScore(e, (short) cVal);
				addUnitScore(i, (short) -cVal);
			}
			applyEffect(getUnitField(e, 17) - scoreDiff, true, 4100);
			break;
		}

		case 4:
			linkCells(e, (byte) 10);
			setUnitState(e, (byte) 1);
			setUnitFlag(e, false);
			changePhase((byte) 4);
			break;

		case 5:
			claimSlot(e, id, cI);
			// This card is kept by the player and is not pushed back onto the deck.
			toSide = false;
			break;

		case 6: {
			byte contDelay;
			// Forward distance on the 40 cell board. Example: from cell 35 to cell 5 is -30, plus
			// 40, which gives 10.
			if ((contDelay = (byte) (cVal - ownB)) < 0)
				contDelay += 40;
			setUnitDelay(e, contDelay);
			break;
		}

		case 7:
			setUnitDelay(e, (byte) -cVal);
			break;

		case 8: {
			byte tDistance;
			if ((tDistance = (byte) (roundToTier(ownB) - ownB)) < 0)
				tDistance += 40;

			setUnitDelay(e, tDistance);

			setUnitField(e, 2, 0);
			break;
		}

		case 9: {
			byte tDistance;
			if ((tDistance = (byte) (getRowBand(ownB) - ownB)) < 0)
				tDistance += 40;

			setUnitDelay(e, tDistance);

			setUnitField(e, 2, 1);
			break;
		}

		case 10: {
			int newCVal = 0;
			int limit = optionValues[1][indexMap[1]];
			for (byte i = 0; i < 40; i++) {
				if (getUnitValue(i, 2) == e && getCellKind(i) == 5) {
					int count = getUnitValue(i, 5);
					// A cell whose count equals the limit costs a flat 100 + cVal; otherwise each
					// unit costs 25 + cVal.
					if (limit == count) {
						newCVal += 100 + cVal;
					} else
						newCVal += (25 + cVal) * count;
				}
			}
			if (newCVal != 0) {
				addUnitScore(e, (short) -newCVal);
				applyEffect(-newCVal, true, 4100);
			}
			break;
		}

		default:
			break;
		}
		if (toSide) {
			pushDeckCard(id, cI);
		}
		showResultMessage(id, cI, Integer.MAX_VALUE);
	}

	// frees resources and runs the garbage collector
	private static void finishGame() {
		releaseMemory();
		System.gc();
	}

	public static void loadImages() {
		GameMIDletMono2.firstRun = true;
		resetState();

		int iHeight = 0;
		Image cImg;
		int tHeight;
		for (byte i = 0; i < 5; i++) {
			if (i < slotCount) {
				getUnitField(i, 26);
				cImg = getSprite(56 + getUnitField(i, 26), 0);
				if (iHeight < (tHeight = cImg.getHeight()))
					iHeight = tHeight;
				cImg.getWidth();
			}
			try {
				// Loading waits here while a pause is requested.
				while (pauseRequested)
					Thread.sleep(50);
			} catch (Exception e) {
			}

			// Five steps of 10 add 50 to the loading progress.
			ResourceLoader.progress += 10;
		}
		spriteHeight = iHeight;
	}

	public static void setScreen(int show) {
		busy2 = 0;
		byte page = -1;

		requestedMode = show;
		switch (show) {
		case 0:
			hasTimeLimit = false;
			ResourceLoader.start(2, 0);
			break;
		case 2:
			bonusPoints2 = -1;
			scrollOffset = -1;
			mode2 = -1;
			frameCounter = 0;
			selectScreen((byte) 0);
			finishGame();
			break;
		case 3:
			setRect(0, 0, screenWidth, screenHeight, 0 + (screenWidth >> 1),
					0 + (screenHeight >> 1));
			resetCamera(0, 0);
			page = (byte) 4;

			changePhase((byte) 1);
			for (byte i = 0; i < slotCount; i++)
				clearLevelFlags(i);

			activateCell2(actor);
			difficulty = (byte) 0;
			// Counts the slots whose field 0 is 0 and field 1 is not 2.
			for (byte i = 0; i < slotCount; i++)
				if (getUnitField(i, 0) == 0
						&& getUnitField(i, 1) != 2)
					difficulty++;

			break;
		default:
			break;
		}

		setSelection(page, -1);
		needsRedraw = true;
	}

	public static final void finishGame2() {
		// Only the first call sets both flags; later calls change nothing until pendingSwitch is
		// cleared.
		if (!pendingSwitch) {
			pendingSwitch = pauseRequested = true;
		}
	}

	private static void showResultMessage(byte outcome, byte unit, int delay) {
		int base = 338;
		if (outcome == 0)
			base = 322;
		int count = optionValues[6][indexMap[6]];
		count++;

		int reward = optionValues[4][indexMap[4]] / 100;
		String text = formatTextValue(
				base + unit,
				reward > 0 ? (((outcome == 0 && unit == 4) || (outcome == 1 && unit == 11)) ? new StringBuffer()
						.append("").append(reward * count).append("")
						.append(getString(530)).toString()
						: new StringBuffer().append("").append(reward)
								.append("").append(getString(530)).toString())
						: "0");
		showMessage(text, delay, 16777215, defaultColor, true);
		System.out.println(text);
		byte[] record = (byte[]) menuData[0];
		int tDelay = readShort(record, 18, 2)
				- readShort(record, 18, 0);
		// Half the difference of the two shorts is stored and clamped at 0.
		tDelay >>= 1;
		if (tDelay < 0)
			tDelay = 0;

		writeShort(record, 18, 3, (short) tDelay);
		clearResources(menuData);

		colorTheme = outcome;
		mode2 = 0;
		scrollOffset = 1300;
	}

	// splits the amount into coin bubbles of 500, 100, 50, 20, 10, 5 and 1
	private static void applyEffect(int aSum, boolean doSee, int duration) {
		bonusPoints2 = 2000 + duration;
		fadeIn = aSum > 0;
		if (!fadeIn)
			aSum = -aSum;
		bubbleCount = 0;
		canSelect = doSee;
		// Once bubbleColors is full, the rest of the amount is dropped. An amount of 0 makes no
		// bubbles and sets fadeIn to false.
		while (aSum > 0 && bubbleCount < bubbleColors.length) {
			if (aSum >= 500) {
				bubbleColors[bubbleCount++] = 6;
				aSum -= 500;
			} else if (aSum >= 100) {
				bubbleColors[bubbleCount++] = 5;
				aSum -= 100;
			} else if (aSum >= 50) {
				bubbleColors[bubbleCount++] = 4;
				aSum -= 50;
			} else if (aSum >= 20) {
				bubbleColors[bubbleCount++] = 3;
				aSum -= 20;
			} else if (aSum >= 10) {
				bubbleColors[bubbleCount++] = 2;
				aSum -= 10;
			} else if (aSum >= 5) {
				bubbleColors[bubbleCount++] = 1;
				aSum -= 5;
			} else if (aSum >= 1) {
				bubbleColors[bubbleCount++] = 0;
				aSum -= 1;
			}
		}
	}

	private static void showMessage(String str, int delay, int bgnc,
			int style, boolean cancelable) {
		mode2 = 1;
		highlightColor2 = bgnc;
		aiEnabled = cancelable;
		scrollOffset = 300;
		spriteCoords[0] = spriteCoords[1] = 0;
		// The box is 7/8 of the screen wide and half the screen high.
		spriteCoords[2] = (short) ((screenWidth * 7) >> 3);
		spriteCoords[3] = (short) (screenHeight >> 1);
		storeNamedRecord(menuData, str, style, 10, -1, -1,
				spriteCoords, 0);
		advanceCursor(menuData);
		// The mode to return to is saved only on the first message, so a message shown over
		// another keeps the original previous mode.
		if (mode != 7) {
			previousMode = mode;
			mode = (byte) 7;
			redrawNeeded = 1;
		}
		colorTheme = (byte) -1;
		stateCode = delay;
	}

	private static void setSelection(int state, int page) {
		// Commands are rebuilt only when the state or page changes, but pending work is applied on
		// every call.
		if (state != nextState || pageHeight != page) {
			nextState = state;
			pageHeight = page;

			clearCommands();
			setCommands(nextState, pageHeight);
		}
		applyPending();
	}

	private static void changePhase(byte state) {
		mode = state;
		switch (state) {
		case 1:
		case 4:
			computeBlend(actor, false);
			moveCameraTo(cursorX3, cursorY);
			break;

		case 2:
			for (int i = 0; i < 2; i++) {
				// roll both dice
				if (soundPlayed) {
					// Dice values go to savedStatus[1] and [3], which markDone reads. When
					// soundPlayed is false, neither die is rerolled and the previous values are
					// resolved again.
					savedStatus[(i << 1) + 1] = (byte) (randomInt(6) + 1);
					if (i == 1)
						soundPlayed = false;
				}
			}

			// Resolving recurses into phase 3 straight away, so the busy2 reset and the timer
			// below run once for each nested call.
			changePhase((byte) 3);
			break;

		case 3:
			markDone(actor);
			break;

		case 6:
			cursorX2 = actor;
			animFrame = (byte) 0;
			break;

		default:
			break;
		}

		busy2 = 0;
		startTimer(200);
	}
}
