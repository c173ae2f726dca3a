package com.ixvovio.game;

import java.io.DataInputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameScreen;

/**
 * A J2ME MIDlet.
 *
 */
public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {

	public static boolean started;
	public static int gameState;
	public static boolean paused = false;
	public static int frameRate = 100;
	public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;
	public static boolean suspended = false;
	public static boolean repaintNeeded;
	public static String statusText;
	public static String messageText;
	public static Command okCommand;
	public static Command backCommand;
	public static Command menuCommand;
	public static Command exitCommand;
	public static Command selectCommand;
	public static int gameMode = 1;
	public static int menuIndex;
	public static boolean autoFinish = false;
	public static final String[] resourceNames;
	public static int screenState;
	public static boolean gameOver;
	public static boolean autoPlay;
	public static long startTime;
	public static int backStyle;
	public static int[] stats;
	public static int[] bestStats;

	public static CardPile selectedPile;
	public static int[] cardCounts;

	public static int actionCount;
	public static int score;
	public static int animFrame2;
	public static boolean autoPlay2;
	public static int idleCount;
	public static int menuSelection;
	public static int menuTop;
	public static int menuCount;
	public static String inputText;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;

	public static StringBuffer logBuffer;

	public static long lastFrameTime;
	public static int elapsedTime;
	public static int moveCount;
	public static int bestTime;
	public static int dealCount;
	public static int dealTarget;
	public static int dealStep;

	public static CardPile[] cardPool;

	public static CardPile[] foundationPiles;

	public static CardPile stockPile;
	public static CardPile wastePile;
	public static CardPile dragPile;
	public static int animDuration;
	public static int animStart;
	public static CardPile dragEntity;
	public static CardPile lastPile;
	public static boolean autoMoveOk;
	public static boolean autoPlayActive;

	public static Image[] highlightImages;
	public static Image[] cardFaceImages;
	public static Image[] cardFrontImages;
	public static Image[] emptySlotImages;
	public static Image[] emptyCardImages;
	public static Image[] blankImages;
	public static Image[] compactBackImages;
	public static Image[] iconImages;
	public static Image[] emblemImages;
	public static Image iconImageAlt;
	public static Image heartImage;
	public static Image[] themeImages;
	public static Image[] themeImagesAlt;
	public static byte[][] rankData;
	public static Image backIcon;
	public static Image backIconAlt;
	public static Image cardFrame;
	public static Image cardFrameAlt;
	public static Image rankImage;
	public static Image rankImageAlt;
	public static Image cursorImage;
	public static int cursorWidth;
	public static int cursorHeight;
	public static int rowHeight;
	public static BitmapFont titleFont;
	public static BitmapFont titleFontPlain;
	public static BitmapFont mainFont;
	public static BitmapFont mainFontAlt;
	public static BitmapFont mainFontPlain;
	public static Image logoImage;
	public static Image logoImageAlt;
	public static String[] strings;
	public static String[] rankLabels;

	/**
	 * Returns true if the waste may be turned back into the stock.
	 */
	private static boolean hasMoveAvailable() {
		if (stockPile.cardCount > 0 || wastePile.cardCount > 0) {
			if (hasOption(8) || (hasOption(4) && actionCount == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws cards from the stock pile.
	 */
	private static void drawFromStock2() {
		if (selectedPile != stockPile) {
			setSelectedPile(stockPile);
		}
		if (stockPile.cardCount != 0) {
			int numCards;
			if (hasOption(2))
				numCards = 3;
			else
				numCards = 1;
			int dealScroll = Math.max(0, stockPile.cardCount - numCards);
			beginMove(stockPile, dealScroll, true);
			requestRedraw();
			setTargetPile(wastePile);
			requestReturn(true);

			setDragCount(Math.min(numCards, stockPile.cardCount));
			if (dealScroll == 0) {
				stockPile.flipped = hasMoveAvailable();
				stockPile.setOutlined(true);
			}
		} else if (hasMoveAvailable()) {
			beginMove(wastePile, 0, true);
			requestRedraw();
			setTargetPile(stockPile);
			requestReturn(true);

			actionCount++;
			if (autoPlay2) {
				resetCounters();
			} else {
				endRound();
			}
		}
	}

	/**
	 * Updates highlight state for current selection.
	 */
	private static void updateHighlights() {
		CardPile selectedPile2 = selectedPile;
		stockPile.setDragging(true);
		if (selectedPile2 != wastePile)
			wastePile.setDragging(true);
		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			currentPile.setDragging(selectedPile2 != currentPile
					&& !canStackOn(selectedPile2, selectedPile2.selectedStart, currentPile));
		}
		for (int i = 0; i < 4; i++) {
			CardPile currentPile = foundationPiles[i];
			currentPile.setDragging(selectedPile2 != currentPile
					&& !canStackOn(selectedPile2, selectedPile2.selectedStart, currentPile));
		}
		replayCurrentPile();
	}

	/**
	 * Finds the start index of a movable run in the pile.
	 */
	public static final int findRunStart(CardPile pile) {
		int i;
		for (i = pile.cardCount - 1; i > 0 && pile.faceUpCount <= i - 1
				&& rankOf(pile.cardAt(i)) == rankOf(pile.cardAt(i - 1)) - 1; i--) {
		}
		return i;
	}

	/**
	 * Finds the best drop target for the given run.
	 */
	public static final CardPile findDropTarget(CardPile dragSource, int runStart) {
		CardPile dropTarget = null;
		for (int i = 0; i < 4; i++) {
			CardPile foundationPile = foundationPiles[i];
			if (canStackOn(dragSource, runStart, foundationPile)) {
				dropTarget = foundationPile;
				break;
			}
		}
		if (dropTarget == null) {
			for (int i = 0; i < 7; i++) {
				CardPile pile = cardPool[i];
				if (dropTarget == null && dragSource != pile
						&& (dragSource != dragPile || dragEntity != pile)
						&& canStackOn(dragSource, runStart, pile)) {
					dropTarget = pile;
				}
			}
		}
		return dropTarget;
	}

	/**
	 * Returns true if the run of srcPile starting at runStart can be placed on dstPile.
	 */
	public static final boolean canStackOn(CardPile srcPile, int runStart, CardPile dstPile) {
		boolean canStack;
		int startCmdDeal;
		if ((startCmdDeal = srcPile.cardAt(runStart)) == -1) {
			return false;
		}
		int topCmdDraw = dstPile.peekTop();
		if (dstPile.kind == 1) {
			if (runStart == srcPile.cardCount - 1) {
				if (dstPile.cardCount == 0) {
					canStack = rankOf(startCmdDeal) == 0;
				} else {
					canStack = (srcPile.cardCount - runStart) == 1
							&& rankOf(startCmdDeal) == rankOf(topCmdDraw) + 1
							&& suitOf(startCmdDeal) == suitOf(topCmdDraw);
				}
			} else {
				canStack = false;
			}
		} else if ((rankOf(startCmdDeal) == 12 && topCmdDraw == -1)
				|| (rankOf(startCmdDeal) == rankOf(topCmdDraw) - 1
						&& !sameColor(suitOf(startCmdDeal), suitOf(topCmdDraw)))) {
			canStack = true;
		} else {
			canStack = false;
		}
		return canStack;
	}

	/**
	 * Refreshes the stock state and the selection after a move.
	 */
	public static final void updateState() {
		stockPile.flipped = hasMoveAvailable();
		stockPile.setOutlined(stockPile.cardCount == 0);

		applyToAllPiles(false);
		CardPile selectedPile2 = selectedPile;
		if (lastPile != null && (lastPile.kind == 0 || lastPile.kind == 1) && selectedPile2 != lastPile
				&& autoMoveOk) {
			setSelectedPile(lastPile);
			selectedPile2 = lastPile;
		}
		if (selectedPile2.cardCount == 0) {
			if (selectedPile2 == stockPile && !hasMoveAvailable())
				setSelectedPile(wastePile);
			if (selectedPile2 == wastePile)
				if (stockPile.cardCount <= 0 && !hasMoveAvailable()) {
					setSelectedPile(findFirstPile(0, true));
				} else {
					setSelectedPile(stockPile);
				}
			else
				moveCursorToPile(1, true);
		} else
			selectedPile2.selectLast();

		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			if (currentPile.isFullyFaceUp()) {
				currentPile.startFlash(currentPile.cardCount - 1);
				requestMove(false);
				idleCount = 0;
			}
		}
	}

	/**
	 * Updates the stat for a card moved onto or off a foundation.
	 */
	public static final void onSelectionChanged(CardPile dstPile) {
		boolean dstIsFoundation = dstPile.kind == 1;
		boolean srcIsFoundation = dragEntity.kind == 1;
		if (dstIsFoundation && !srcIsFoundation) {
			incrementStat(0);
		} else if (srcIsFoundation && !dstIsFoundation) {
			addStatValue(0, -1);
		}
	}

	/**
	 * Checks for auto-finish, win and stuck conditions.
	 */
	public static final void checkAutoFinish() {
		boolean canFinish = stockPile.cardCount == 0 && wastePile.cardCount == 0;
		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			if (currentPile.faceUpCount > 0) {
				canFinish = false;
			}
		}
		if (autoFinish) {
			canFinish = true;
		}
		if (canFinish && autoPlay) {
			autoPlayActive = true;
			for (int i = 0; i < 7; i++) {
				CardPile currentPile = cardPool[i];
				if (currentPile.cardCount > 0) {
					CardPile dstPile = findDropTarget(currentPile, currentPile.cardCount - 1);
					if (dstPile != null && dstPile.kind == 1) {
						beginMove(currentPile, currentPile.cardCount - 1, false);
						setTargetPile(dstPile);
						requestReturn(false);
						markDragCancelled();
						markRedraw();
						onSelectionChanged(dstPile);
						break;
					}
				}
			}
			cardCounts[0] = 52;
		}
		boolean autoPausePlay = stockPile.cardCount == 0 && !hasMoveAvailable();
		if (autoPausePlay) {
			autoPausePlay = findDropTarget(wastePile, wastePile.cardCount - 1) == null;
		}

		canFinish = true;
		for (int i = 0; i < 7; i++) {
			CardPile currentPile = cardPool[i];
			if (currentPile.cardCount > 0) {
				int runStart = findRunStart(currentPile);
				canFinish = false;
				for (int j = runStart; j < currentPile.cardCount; j++) {
					if (findDropTarget(currentPile, j) != null) {
						autoPausePlay = false;
					}
				}
			}
		}
		if (autoFinish) {
			canFinish = true;
		}
		if (canFinish) {
			if (hasOption(16)) {
				incrementStat(6);
			}
			finishGame();
		} else if (autoPausePlay) {
			restartGame();
		} else {
			if (idleCount >= 10 && stockPile.cardCount == 0 && !hasMoveAvailable()) {
				endRound();
			}
		}
	}

	/**
	 * Records the last move, flagging moves that involve a non-tableau pile.
	 */
	public static final void refreshCommands() {
		markAction(dragEntity.kind != 0 || lastPile.kind != 0);
	}

	/**
	 * Returns true if a pile can be selected as a drag origin.
	 */
	public static final boolean isMovable(CardPile pile) {
		if (hasSelection()) {
			switch (pile.kind) {
				case 0:
				case 1:
					return !pile.isTargeted();
			}
		} else {
			switch (pile.kind) {
				case 0:
				case 1:
				case 3:
					return pile.cardCount > 0;
				case 2:
					return pile.cardCount > 0 || hasMoveAvailable();
			}
		}
		return false;
	}

	/**
	 * Initializes all card pile positions and characteristics.
	 */
	public static final void layoutPiles() {
		int colWidth = GameScreen.screenWidth / 7;
		int topMargin = 10;
		int pileHeight = 41;
		int leftMargin = (GameScreen.screenWidth - colWidth * 7) / 2;
		int midGap = leftMargin + 27 + 10;
		int rightWidth = GameScreen.screenWidth - midGap;
		for (int i = 0; i < 7; i++) {
			createPile(0, leftMargin + colWidth * i, 61, colWidth, 81, 1, 5, i);
		}
		createPile(2, leftMargin, topMargin, 27, pileHeight, 4, 17, -1);
		createPile(3, midGap, topMargin, rightWidth, pileHeight, 2, 52, -1);
	}

	/**
	 * Deals the cards into the piles.
	 */
	public static final void redrawAll() {
		if (hasOption(32))
			beginPlay();
		for (int i = 0; i < 7; i++) {
			dealCards(cardPool[i], 5, true);
		}
		dealCards(stockPile, -1, hasOption(64));
		setSelectedPile(stockPile);
		wastePile.scrollLimit = 0;
		wastePile.scrollStep = animDuration;
		requestMove(false);
	}

	/**
	 * Handles key input.
	 */
	public static final void handleKey2(int keyMask) {
		markReady();
		if ((keyMask & 65536) != 0) {
			flipStockToWaste();
		} else if (selectedPile == stockPile) {
			if ((keyMask & 2) != 0) {
				CardPile dstPile = findFirstPile(0, true);
				if (dstPile != null)
					setSelectedPile(dstPile);
			} else if ((keyMask & 16) != 0) {
				flipStockToWaste();
			}
		} else {
			if ((keyMask & 4) != 0) {
				moveCursorToPile(-1, true);
			} else if ((keyMask & 8) != 0) {
				moveCursorToPile(1, true);
			} else if ((keyMask & 1) != 0) {
				if (stockPile.cardCount > 0) {
					setSelectedPile(stockPile);
				}
			} else if ((keyMask & 16) != 0 && canMoveTo(selectedPile, wastePile)) {
				incrementStat(0);
				replayCurrentPile();
				setTargetPile(wastePile);
				requestReturn(true);
			}
		}
	}

	/**
	 * Moves the top stock card to the waste.
	 */
	public static final void flipStockToWaste() {
		if (stockPile.cardCount > 0) {
			beginMove(stockPile, stockPile.cardCount - 1, true);
			if (!hasOption(64))
				requestRedraw();
			setTargetPile(wastePile);
			requestReturn(true);
		}
	}

	/**
	 * Returns true if the top card of fromTable can be played on the top card of toTable.
	 */
	public static final boolean canMoveTo(CardPile fromTable, CardPile toTable) {
		int fromRank = fromTable.peekTop();
		int toRank = toTable.peekTop();
		if (fromRank == -1)
			return false;
		if (toRank == -1)
			return true;
		int fromNumber = rankOf(fromRank);
		int toNumber = rankOf(toRank);
		int fromSuit = 0;
		int toSuit = 0;
		boolean canDrop = Math.abs(toNumber - fromNumber) == 1;
		if (!hasOption(128)) {
			canDrop &= toNumber != 12;
		}
		return canDrop;
	}

	/**
	 * Marks the tableau tops that can go onto the waste and updates the selection.
	 */
	public static final void autoCollectCards() {
		CardPile topmostTable, wasteTopCopy;

		for (int i = 0; i < 7; i++) {
			topmostTable = cardPool[i];
			wasteTopCopy = wastePile;
			if (canMoveTo(topmostTable, wasteTopCopy)) {
				topmostTable.setDropIndex(topmostTable.cardCount - 1);
			} else {
				topmostTable.setDragging(true);
			}
		}
		CardPile selectedPile3;
		if ((selectedPile3 = selectedPile).cardCount == 0 || selectedPile3.isTargeted()) {
			if (selectedPile.kind == 0) {
				moveCursorToPile(1, true);
				CardPile selectedPile4;
				if ((selectedPile4 = selectedPile).cardCount == 0 || selectedPile4.isTargeted()) {
					setSelectedPile(stockPile);
				}
				return;
			}
			CardPile firstPile = findFirstPile(0, true);
			if (firstPile != null) {
				setSelectedPile(firstPile);
				return;
			}
		} else {
			selectedPile3.selectLast();
		}
	}

	/**
	 * Checks for game end conditions.
	 */
	public static final void updateHintStatus() {
		boolean complete = true;
		boolean hasMoves = stockPile.cardCount == 0;
		for (int i = 0; i < 7; i++) {
			CardPile table = cardPool[i];
			if (table.cardCount > 0) {
				complete = false;
				if (canMoveTo(table, wastePile)) {
					hasMoves = false;
				}
			}
		}
		if (autoFinish) {
			complete = true;
		}
		if (complete) {
			finishGame();
		} else if (hasMoves) {
			restartGame();
		}
	}

	/**
	 * Builds the card back images for each back style.
	 */
	private static void loadCardImages() {

		byte[] paletteData = getBytes(5, 3);
		releaseResource(5, 3);

		byte[][] backData = new byte['\013'][];
		for (int i = 0; i < 11; i++) {
			byte[] imageData;
			char backType = ("").charAt(i);
			if (backData[i] == null) {
				imageData = getBytes(1, backType);
				releaseResource(1, backType);
				blankImages[i] = Image.createImage(imageData, 0, imageData.length);
				buildFrame(imageData, 26, 40, 3);
				emptyCardImages[i] = buildImage(true);
				backData[i] = copyData();
				storeData(paletteData);
				emptySlotImages[i] = buildImage(false);
				for (int j = i + 1; j < 11; j++) {
					if (backType == ("").charAt(j)) {
						blankImages[j] = blankImages[i];
						backData[j] = backData[i];
						emptyCardImages[j] = emptyCardImages[i];
						emptySlotImages[j] = emptySlotImages[i];
					}
				}
			}
		}
		byte[] buttonData = getBytes(1, 31);
		releaseResource(1, 31);
		loadData(buttonData);
		for (int i = 0; i < 11; i++) {
			storeData(backData[i]);
			compactBackImages[i] = buildImage(i < 10);
		}
	}

	/**
	 * Builds the card face, corner and rank images.
	 */
	private static void loadFrameImages() {
		byte[] frameImgData = getBytes(1, 25);
		byte[] panelData;
		panelData = getBytes(1, 3);
		byte[] light = getBytes(1, 2);
		releaseResource(1, 25);
		releaseResource(1, 3);
		releaseResource(1, 2);
		cardFrame = Image.createImage(panelData, 0, panelData.length);
		cardFrameAlt = Image.createImage(light, 0, light.length);

		buildFrame(frameImgData, 27, 41, 3);
		byte[] cardFirstRow = flushData(false);
		byte[] paletteData = getBytes(5, 2);

		byte[] rawImg = new byte[frameImgData.length];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(frameImgData, 0, rawImg, 0, frameImgData.length);
			loadData(rawImg);
			patchCardCorners(panelData, light, 27, 41, i);
			cardFrontImages[i] = buildImage(false);
		}

		rawImg = new byte[cardFirstRow.length];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(cardFirstRow, 0, rawImg, 0, cardFirstRow.length);
			loadData(rawImg);
			patchCardCorners(panelData, light, 24, 38, i);
			cardFaceImages[i] = buildImage(true);
			storeData(paletteData);
			highlightImages[i] = buildImage(false);
		}

		byte[] imageBtnData = getBytes(1, 30);
		releaseResource(1, 30);
		loadData(imageBtnData);

		rankImage = buildImage(true);
		storeData(paletteData);
		rankImageAlt = buildImage(false);

		rankImage.getWidth();
		rowHeight = rankImage.getHeight() / 13;

		byte[] iconA = getBytes(1, 32);
		byte[] iconB = getBytes(5, 1);
		releaseResource(1, 32);
		releaseResource(5, 1);
		backIcon = Image.createImage(iconA, 0, iconA.length);

		loadData(iconA);
		storeData(iconB);
		backIconAlt = buildImage(false);
	}

	/**
	 * Builds the image sets for each palette from resources.
	 */
	private static void loadSuitImages() {
		byte[] paletteData = getBytes(5, 7);
		byte[] iconImgData = getBytes(1, 28);
		byte[] imageLogoData = getBytes(1, 27);
		releaseResource(5, 7);
		releaseResource(1, 27);
		releaseResource(1, 28);
		for (int i = 0; i < 11; i++) {
			loadData(getBytes(1, ("").charAt(i)));
			rankData[i] = copyData();
			themeImages[i] = buildImage(true);
			storeData(paletteData);
			themeImagesAlt[i] = buildImage(false);
			releaseResource(1, ("").charAt(i));
		}
		loadData(iconImgData);
		for (int i = 0; i < 11; i++) {
			storeData(rankData[i]);
			iconImages[i] = buildImage(true);
		}
		storeData(paletteData);
		iconImageAlt = buildImage(false);
		loadData(imageLogoData);
		for (int i = 0; i < 11; i++) {
			storeData(rankData[i]);
			emblemImages[i] = buildImage(true);
		}
		storeData(paletteData);
		heartImage = buildImage(false);
	}

	/**
	 * Loads fonts from resources.
	 */
	public static final void loadButtons() {
		byte[] fontData = getBytes(1, 33);
		loadData(fontData);
		mainFont = new BitmapFont(buildImage(true), getBytes(7, 1));
		storeData(getBytes(5, 4));
		mainFontAlt = new BitmapFont(buildImage(true), getBytes(7, 1));
		storeData(getBytes(5, 5));
		mainFontPlain = new BitmapFont(buildImage(false), getBytes(7, 1));

		releaseResource(7, 1);
		releaseResource(1, 33);
		releaseResource(5, 4);

		fontData = getBytes(1, 34);
		loadData(fontData);
		titleFont = new BitmapFont(buildImage(true), getBytes(7, 2));
		storeData(getBytes(5, 6));
		titleFontPlain = new BitmapFont(buildImage(false), getBytes(7, 2));

		releaseResource(7, 2);
		releaseResource(1, 34);
		releaseResource(5, 6);
	}

	/**
	 * Loads the logo image and its recolored copy.
	 */
	public static final void loadLogo() {
		byte[] img = getBytes(1, 26);
		byte[] pal = getBytes(5, 8);
		logoImage = Image.createImage(img, 0, img.length);
		loadData(img);
		storeData(pal);
		logoImageAlt = buildImage(false);
	}

	/**
	 * Loads all game images from resources.
	 */
	public static final void loadAllImages() {
		loadCardImages();
		loadFrameImages();
		loadSuitImages();
		rankData = null;
		loadButtons();
		loadLogo();
		cursorImage = getImage(29, 0);
		cursorWidth = cursorImage.getWidth() / 4;
		cursorHeight = cursorImage.getHeight();
	}

	/**
	 * Corner-justifies image data into a given buffer.
	 */
	public static final void buildFrame(byte[] pixels, int w, int h, int border) {
		int w2 = w - border;
		int h2 = h - border;
		rebuildGrid(w2, h2, pixels, 0, pixels.length);
		blitGrid(0, 0, pixels, 0, 0, w2 / 2, h2 / 2);
		blitGrid(w2 / 2, 0, pixels, w - w2 + w2 / 2, 0, w2 - w2 / 2, h2 / 2);
		blitGrid(0, h2 / 2, pixels, 0, h - h2 + h2 / 2, w2 / 2, h2 - h2 / 2);
		blitGrid(w2 / 2, h2 / 2, pixels, w - w2 + w2 / 2, h - h2 + h2 / 2, w2 - w2 / 2, h2 - h2 / 2);
	}

	/**
	 * Draws four corners of an image onto graphics at a given location.
	 */
	public static final void drawCornerImages(Graphics g, Image pic, int border, int x, int y) {
		int w = pic.getWidth();
		int h = pic.getHeight();
		int w2 = w - border;
		int h2 = h - border;
		for (int i = 0; i < 4; i++) {
			boolean x2 = i % 2 != 0;
			boolean y2 = i / 2 != 0;
			GameScreen.drawClippedImage(g, pic, x + (x2 ? w2 / 2 : 0) , y + (y2 ? h2 / 2 : 0),
					x2 ? w - w2 + w2 / 2 : 0, y2 ? h - h2 + h2 / 2 : 0, x2 ? w2 / 2 : w2 - w2 / 2,
					y2 ? h2 / 2 : h2 - h2 / 2);
		}
	}

	/**
	 * Copies the suit symbols into the card corners.
	 */
	public static final void patchCardCorners(byte[] pixels, byte[] pixels2, int w, int h, int i) {
		blitGrid(2, (h - 3 - 8) / 2, pixels, 7 * i, 0, 7, 8);
		blitGrid(w - 2 - 2 - 7, 2, pixels, 7 * i, 0, 7, 8);
		blitGrid(w - 2 - 2 - 12, h - 3 - 2 - 13, pixels2, 12 * i, 0, 12, 13);
	}

	/**
	 * Draws corners of a card.
	 */
	public static final void drawCardCorners(Graphics g, int border, int x, int y, int suit) {
		int w = 27 - border;
		int h = 41 - border;
		GameScreen.drawFrame(cardFrame, x + 2, y + (h - 3 - 8) / 2, suit, 4, false, 0, g);
		GameScreen.drawFrame(cardFrame, x + w - 2 - 2 - 7, y + 2, suit, 4, false, 0, g);
		GameScreen.drawFrame(cardFrameAlt, x + w - 2 - 2 - 12, y + h - 3 - 2 - 13, suit, 4, false, 0, g);
	}

	/**
	 * Marks the area of a card for repainting.
	 */
	public static final void fillCardArea(boolean small, int border, int x, int y) {
		int w = 27 - border;
		int h = 41 - border;
		addDirtyRect(x, y, w + 3, h + 3);
	}

	/**
	 * Draws a card onto the screen from a small or full card view.
	 */
	public static final void drawCard(Graphics g, int suitAndRank, int size, boolean flipped, boolean draggedOrSelected, int x, int y,
			int w, int h) {
		int left;
		Image img;
		int suit = suitOf(suitAndRank);
		boolean empty = suitAndRank == -1;
		if (draggedOrSelected) {
			int inset = (3 - size) / 2;
			x = x + inset;
			y = y + inset;
			size = 3;
			flipped = false;
		}

		if (flipped) {
			if (!empty) {
				img = isBlackSuit(suit) ? backIcon
						: backIconAlt;
				x = x + (27 - img.getWidth()) / 2;
			} else {
				img = compactBackImages[backStyle];
				x = x + (26 - img.getWidth()) / 2;
			}
		} else if (size == 3) {
			if (!empty) {
				if (draggedOrSelected) {
					img = highlightImages[suit];
				} else {
					img = cardFaceImages[suit];
				}
			} else {
				if (draggedOrSelected) {
					img = emptySlotImages[backStyle];
				} else {
					img = emptyCardImages[backStyle];
				}
			}
		} else {
			img = !empty ? cardFrontImages[suit] : blankImages[backStyle];
			if (size == 0) {
				addDirtyRect(x, y - 1, img.getWidth(), img.getHeight() + 2);
			}
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		left = Math.max(clipX, x);
		int top = Math.max(clipY, y);
		int width2 = Math.min(clipX + width, x + (w > 0 ? w : 27 - size)) - left;
		int height2 = Math.min(clipY + height, y + (h > 0 ? h : 41 - size)) - top;
		if (width2 > 0 && height2 > 0) {
			g.setClip(left, top, width2, height2);
			if (size == 0 || size == 3) {
				g.drawImage(img, x, y, 20);
			} else {
				drawCornerImages(g, img, size, x, y);
				if (!empty)
					drawCardCorners(g, size, x, y, suit);
			}
			if (!empty && !flipped) {
				int rank = rankOf(suitAndRank);
				GameScreen.drawFrame(draggedOrSelected ? rankImageAlt : rankImage, x + 2, y + 2, rank, 13, true,
						20, g);
			}
			g.setClip(clipX, clipY, width, height);
		}
	}

	/**
	 * Draws a pulsing cursor at the given location.
	 */
	public static final void drawCursor(Graphics g, int x, int y) {
		int x2 = x + (1 - cursorWidth) - Math.abs((animFrame2 - animStart) % 6 - 3);
		int y2 = y - cursorHeight / 2;
		GameScreen.drawFrame(cursorImage, x2, y2, animFrame2 % 4, 4, false, 0, g);
		addDirtyRect(x2, y2, cursorImage.getWidth() / 4, cursorImage.getHeight());
	}

	/**
	 * Loads all global MIDlet strings and splits the comma-separated rank labels.
	 */
	public static final void loadStrings(DataInputStream translationData) throws Exception {
		strings = new String[translationData.readInt()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = translationData.readUTF();
		}
		int i = 0;
		String stringC = strings[143];
		for (int j = 0; j < 13; j++) {
			int command = stringC.indexOf(',', i);
			if (command == -1) {
				command = stringC.length();
			}
			rankLabels[j] = stringC.substring(i, command);
			i = command + 1;
		}
		strings[143] = null;
	}

	/**
	 * Fetches a loaded string label.
	 */
	public static final String getString(int n) {
		if (strings[n] == null) {
			return "";
		}
		return strings[n];
	}

}
