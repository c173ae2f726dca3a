package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

import unnamed.CardPile;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
	public static boolean musicOn;
	public static boolean paused;
	public static int days;
	public static boolean cheatsEnabled = false;
	public static int frameRate = 100;
	public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;
	public static boolean animating = false;
	public static boolean loaded;
	public static int dealIndex;
	public static String loadedName;
	public static String demoUpgradeText;
	public static String titleText;
	public static GameMIDletHOYLE instance;
	public static int dealCount;
	public static Command cmdBack;
	public static int leftSoftkeyIndex;
	public static boolean soundEnabled = true;
	public static boolean autoFinish = false;
	public static final String[] labels;
	private static Object[][] cachedTables;
	public static final int[] scoreTable;
	public static int idxNew;
	public static int idxSound;
	public static int idxAbout;
	public static int idxHelp;
	public static int idxExit;
	public static int coinCount;
	public static int deckIndex;
	public static int colIndex;
	public static int flags;
	public static byte[] byteTableA;
	public static byte[] byteTableB;
	public static int cardStyle;
	public static CardPile selectedPile;
	public static int[] stats;
	public static int actionCount;
	public static int autoLevel;
	public static int selectedCell;
	public static int animFrame;
	public static int bonusPoints;
	public static int hintDepth;
	public static int difficulty;
	public static boolean autoPlay;
	public static int idleCount;
	public static int options;
	public static int undoCount;
	public static boolean resumeFlag;
	public static CardPile[] allPiles;
	public static int screenId;
	public static int animTarget;
	public static int currentLevel;
	public static int animStep;
	public static StringBuffer logBuffer;
	public static long lastPhaseTime;
	public static int animPhase;
	public static int menuOffset;
	public static int scoreValue;
	public static String currentText;
	public static int objectCount;
	public static int bonusTotal;
	public static CardPile[] cardPool;
	public static CardPile[] foundationPiles;
	public static CardPile stockPile;
	public static CardPile wastePile;
	public static CardPile reservePile;
	public static CardPile dragPile;
	public static int cardPoolCount;
	public static int foundationCount;
	public static int cursorX;
	public static int cursorY;
	public static int animDuration;
	public static int animStart;
	public static int settleFrame;
	public static int layerCount;
	public static int inputFlags;
	public static int animMask;
	public static int actionPhase;
	public static int actionStep;
	public static CardPile dragEntity;
	public static int dropIndex;
	public static CardPile cursorPile;
	public static CardPile lastPile;
	public static boolean canUndo;
	public static boolean autoMoveOk;
	public static int dragCount;
	public static boolean moved;
	public static boolean autoRunning;
	public static boolean dragCancelled;
	public static int dirtyFlags;

	/**
	 * Claims the next unused slot of allPiles, so at most allPiles.length piles can be created per
	 * round. Types 0 and 1 are also appended to cardPool or foundationPiles, and their position
	 * there becomes the pile's stackIndex; types 2 to 5 each replace a single slot, so a second
	 * pile of the same type overwrites the first.
	 */
	public static final CardPile createPile(int type, int x, int y, int width, int height, int layout, int capacity, int layer) {
		int stackIndex = 0;
		CardPile card = allPiles[objectCount++];
		switch (type) {
			case 0 -> {
				stackIndex = cardPoolCount;
				cardPool[cardPoolCount++] = card;
			}
			case 1 -> {
				stackIndex = foundationCount;
				foundationPiles[foundationCount++] = card;
			}
			case 2 -> stockPile = card;
			case 3 -> wastePile = card;
			case 4 -> reservePile = card;
			case 5 -> dragPile = card;
		}
		card.init(type, stackIndex, x, y, width, height, layout, capacity, layer);
		// layerCount ends one above the highest layer used, e.g. piles on layers 0 and 2 give 3.
		layerCount = Math.max(layerCount, layer + 1);
		return card;
	}

	/**
	 * Only types 0 and 1 have lists; any other type leaves count at 0 and returns null. A pile
	 * that is already targeted is never returned.
	 */
	public static final CardPile findFirstPile(int type, boolean skipEmpty) {
		CardPile[] cards = null;
		int index = 0;
		int count = 0;
		switch (type) {
			case 0 -> {
				cards = cardPool;
				count = cardPoolCount;
			}
			case 1 -> {
				cards = foundationPiles;
				count = foundationCount;
			}
		}
		for (/**/; index < count; index++) {
			if ((!skipEmpty || cards[index].cardCount != 0) && !cards[index].isTargeted())
				break;
		}
		if (index < count)
			return cards[index];
		return null;
	}

	/**
	 * Mirror of findFirstPile scanning from the end; other types start at -1 and return null.
	 */
	public static final CardPile findLastPile(int type, boolean skipEmpty) {
		CardPile[] cards = null;
		int cardIndex = -1;
		switch (type) {
			case 0 -> {
				cards = cardPool;
				cardIndex = cardPoolCount - 1;
			}
			case 1 -> {
				cards = foundationPiles;
				cardIndex = foundationCount - 1;
			}
		}
		for (/**/; cardIndex >= 0; cardIndex--) {
			if ((!skipEmpty || cards[cardIndex].cardCount != 0) && !cards[cardIndex].isTargeted())
				break;
		}
		if (cardIndex >= 0)
			return cards[cardIndex];
		return null;
	}

	// Steps through piles of the same kind, optionally wrapping around, until a usable pile is found.
	public static final int findRunIndex(int index, int steps, boolean skipEmpty, boolean wrap) {
		int startIndex = index;
		int kind = allPiles[index].kind;
		do {
			int remaining = steps;
			while (remaining < 0) {
				if (index > 0 && allPiles[index - 1].kind == kind) {
					index--;
					remaining++;
					continue;
				}
				if (!wrap)
					return -1;
				index = objectCount;
				while (index > startIndex && allPiles[index - 1].kind != kind)
					index--;
				// Reaching startIndex means no other pile of this kind exists, so the walk stops
				// on the start pile itself.
				if (index == startIndex)
					break;
			}
			while (remaining > 0) {
				if (index < objectCount - 1 && allPiles[index + 1].kind == kind) {
					index++;
					remaining--;
					continue;
				}
				if (!wrap)
					return -1;
				index = -1;
				while (index < startIndex && allPiles[index + 1].kind != kind)
					index++;
				if (index == startIndex)
					break;
			}
		} while (index != startIndex && (skipEmpty && allPiles[index].cardCount == 0 || allPiles[index].isTargeted()));
		return index;
	}

	/**
	 * Compares by identity and only over created piles; a null or foreign pile gives -1.
	 */
	public static final int indexOfPile(CardPile card) {
		for (int i = 0; i < objectCount; i++) {
			if (allPiles[i] == card)
				return i;
		}
		return -1;
	}

	/**
	 * A card that is not in allPiles makes indexOfPile return -1, which findRunIndex would use as
	 * an array index, so callers must pass a registered pile.
	 */
	public static final CardPile findPileAt(CardPile card, int steps, boolean skipEmpty, boolean wrap) {
		int index;
		if ((index = findRunIndex(indexOfPile(card), steps, skipEmpty, wrap)) != -1)
			return allPiles[index];
		return null;
	}

	public static final CardPile findTargetPile(int steps, boolean skipEmpty, boolean wrap) {
		return findPileAt(cursorPile, steps, skipEmpty, wrap);
	}

	public static final void moveCursorToPile(int steps, boolean skipEmpty) {
		setCurrentPile(findPileAt(selectedPile, steps, skipEmpty, true), true);
	}

	public static final void setSelectedPile(CardPile card) {
		setCurrentPile(card, false);
	}

	/**
	 * Nothing happens when the pile is already selected, so no save is written. A save only runs
	 * when no action is in progress, which keeps half-finished moves out of the stored game.
	 */
	public static final void setCurrentPile(CardPile card, boolean save) {
		if (selectedPile != card) {
			Object object = null;
			if (selectedPile != null) {
				CardPile previous;
				(previous = selectedPile).clearSelection();
			}
			selectedPile = card;
			if (selectedPile != null)
				selectedPile.selectLast();
			updateCursor();
			if (save && actionPhase == 0)
				saveGame();
		}
	}

	public static final boolean hasOption(int mask) {
		if ((options & mask) != 0)
			return true;
		return false;
	}

	public static final boolean hasFlag(int mask) {
		if ((flags & mask) != 0)
			return true;
		return false;
	}

	public static final void setFlag(int mask, boolean on) {
		if (on)
			flags |= mask;
		else
			flags &= mask ^ 0xffffffff;
	}

	public static final boolean toggleFlag(int mask) {
		boolean on = !hasFlag(mask);
		setFlag(mask, on);
		return on;
	}

	public static final boolean hasSelection() {
		if (cursorPile != null)
			return true;
		return false;
	}

	// Picks the lowest pending action bit, starts it, then advances the running action by one step.
	public static final void processActions() {
		int prevBit = 0;
		while (actionPhase == 0 && animMask > 0) {
			int deferred = 0;
			actionPhase = 1;
			while ((animMask & actionPhase) == 0)
				actionPhase <<= 1;
			if (actionPhase < prevBit) {
				actionPhase = 0;
				break;
			}
			prevBit = actionPhase;
			animMask &= actionPhase ^ 0xffffffff;
			actionStep = 0;
			switch (actionPhase) {
				case 2 -> {
					// A lift is put back into animMask while the source pile still has an anchor
					// below press level 3, so it waits for that pile's press animation to end.
					if (dragEntity.anchorIndex != -1 && dragEntity.pressLevel < 3) {
						deferred = 1;
						break;
					}
					dragPile.moveTail(dragEntity, dropIndex);
					// The +3 offset makes the lifted cards sit slightly below and to the right of
					// their resting spot.
					dragPile.posX = dragEntity.cardX(dropIndex) + 3;
					dragPile.posY = dragEntity.cardY(dropIndex) + 3;
					dragPile.spread = dragEntity.spread;
					dragPile.relayout();
					if (!dragCancelled)
						notifyEvent(131077);
				}
				case 16 -> {
					dragPile.animating = false;
					if (dragCancelled)
						notifyEvent(131082);
					else {
						int event = moved ? 131080 : 131078;
						notifyEvent(event);
					}
				}
				case 32 -> {
					switch (cardStyle) {
						case 0 -> updateState();
						case 1 -> autoCollectCards();
						case 2 -> handleSelect();
						case 3 -> advanceTurn();
						case 4 -> activateSelected();
						case 5 -> handleDealPress();
					}
					actionPhase = 0;
				}
				case 64 -> {
					if (lastPile == selectedPile)
						actionPhase = 0;
				}
				case 128 -> {
					switch (cardStyle) {
						case 0 -> checkAutoFinish();
						case 1 -> updateHintStatus();
						case 2 -> checkStalemate();
						case 3 -> evaluateMoves();
						case 4 -> checkEndgame();
						case 5 -> checkNoMoves();
					}
					actionPhase = 0;
				}
				case 256 -> {
					// An undoable move makes the snapshot taken before it, byteTableB, into the
					// undo state before the new state is saved.
					if (canUndo)
						byteTableA = byteTableB;
					saveGame();
					actionPhase = 0;
					canUndo = false;
				}
			}
			if (deferred != 0) {
				animMask |= actionPhase;
				actionPhase = 0;
				break;
			}
		}
		// Advances the running action by one frame; actionStep counts frames from 0, and steps 0
		// to animDuration-1 reach the target exactly on the last frame.
		switch (actionPhase) {
			case 1 -> {
				setCursorTarget(interpolate(selectedPile.selectedX(), dragEntity.contentX(dropIndex), actionStep + 1, animDuration), interpolate(selectedPile.selectedY(), dragEntity.contentY(dropIndex), actionStep + 1, animDuration));
				if (actionStep >= animDuration - 1)
					actionPhase = 0;
			}
			case 2 -> {
				// blinkStep rises to 3 while lifting and falls back to 0 while dropping; a
				// cancelled drag jumps straight to the end value.
				if (dragPile.blinkStep < 3) {
					if (dragCancelled)
						dragPile.blinkStep = 3;
					else
						dragPile.blinkStep++;
					dragPile.repaintFrom(0);
				}
				if (dragCount != 0 && lastPile.scrollLimit != -1)
					lastPile.stepScroll();
				else if (dragPile.blinkStep == 3) {
					dragPile.animating = true;
					settleFrame = animFrame;
					actionPhase = 0;
				}
				dragPile.repaintFrom(0);
			}
			// A flip runs over three frames: flash on, reverse the cards and switch face-up state,
			// then flash off.
			case 4 -> {
				if (actionStep == 0) {
					dragPile.flashing = true;
					notifyEvent(131074);
				}
				if (actionStep == 1) {
					if (dragPile.faceUpCount == 0)
						dragPile.faceUpCount = dragPile.cardCount;
					else
						dragPile.faceUpCount = 0;
					dragPile.reverse();
				}
				if (actionStep == 2) {
					dragPile.flashing = false;
					actionPhase = 0;
				}
				dragPile.repaintFrom(0);
			}
			case 8 -> {
				int fromX = cursorPile.cardX(cursorPile.cardCount) + 3;
				int toX = lastPile.cardX(lastPile.cardCount) + 3;
				// The +10 places the carried cards one row below the top card in a vertical fan;
				// spread 2 and 4 use the next card slot instead.
				int fromY = cursorPile.cardY(cursorPile.cardCount - 1) + 10 + 3;
				int toY = lastPile.cardY(lastPile.cardCount - 1) + 10 + 3;
				if (lastPile.spread == 4 || lastPile.spread == 2) {
					fromY = cursorPile.cardY(cursorPile.cardCount) + 3;
					toY = lastPile.cardY(lastPile.cardCount) + 3;
				}
				if (dragCount != 0) {
					toX = lastPile.posX;
					toY = lastPile.posY;
				}
				dragPile.repaintFrom(0);
				dragPile.posX = interpolate(fromX, toX, actionStep + 1, animDuration);
				dragPile.posY = interpolate(fromY, toY, actionStep + 1, animDuration);
				dragPile.relayout();
				updateCursorFromView();
				if (actionStep >= animDuration - 1) {
					cursorPile = lastPile;
					actionPhase = 0;
				}
			}
			case 16 -> {
				if (dragPile.blinkStep > 0) {
					dragPile.repaintFrom(0);
					if (dragCancelled)
						dragPile.blinkStep = 0;
					else
						dragPile.blinkStep--;
					if (dragCount == 0) {
						if (lastPile.spread != 4 && lastPile.spread != 2)
							dragPile.posY = interpolate(lastPile.cardY(lastPile.cardCount) + 3, lastPile.cardY(lastPile.cardCount - 1) + 10 + 3, dragPile.blinkStep, 3);
						else {
							dragPile.posX = lastPile.cardX(lastPile.cardCount) + dragPile.blinkStep;
							dragPile.posY = lastPile.cardY(lastPile.cardCount) + dragPile.blinkStep;
						}
					}
					dragPile.repaintFrom(0);
				}
				// The cards only land on lastPile once blinkStep reaches 0. A multi-card drop
				// scrolls in; otherwise the new cards are marked as pressed from the old top.
				if (dragPile.blinkStep == 0) {
					int previousCount = lastPile.cardCount;
					actionPhase = 0;
					lastPile.moveTail(dragPile, 0);
					if (dragCount != 0)
						lastPile.beginScroll(dragCount);
					else if (lastPile.spread != 2) {
						lastPile.pressLevel = 3;
						lastPile.anchorIndex = previousCount;
						lastPile.selectedStart = -1;
					}
					lastPile.relayout();
				}
			}
			case 64 -> {
				CardPile previous = selectedPile;
				if (cardStyle == 3) {
					for (int i = 0; i < 4; i++) {
						if (cardPool[i].cardCount != 0) {
							selectedPile = previous;
							break;
						}
						if (wastePile.cardCount == 0)
							selectedPile = stockPile;
					}
				}
				setCursorTarget(interpolate(lastPile.contentX(lastPile.visibleCount), selectedPile.selectedX(), actionStep + 1, animDuration), interpolate(lastPile.contentY(lastPile.visibleCount), selectedPile.selectedY(), actionStep + 1, animDuration));
				if (actionStep >= animDuration - 1)
					actionPhase = 0;
			}
		}
		actionStep++;
		// References to the move's piles are kept until the drag pile is empty and no action is
		// running or pending.
		if (dragPile.cardCount == 0 && actionPhase == 0 && animMask == 0) {
			lastPile = null;
			cursorPile = null;
			dragEntity = null;
		}
	}

	public static final void replayCurrentPile() {
		beginMove(selectedPile, selectedPile.selectedStart, true);
	}

	public static final void beginMove(CardPile card, int index, boolean animate) {
		animMask |= 2;
		autoMoveOk = animate;
		if (card != selectedPile && animate)
			animMask |= 1;
		dragEntity = card;
		cursorPile = card;
		lastPile = card;
		dropIndex = index;
		dragCount = 0;
		bonusTotal = -1;
		autoRunning = false;
		moved = false;
		dragCancelled = false;
	}

	public static final void requestFlip() {
		animMask |= 4;
	}

	public static final void setTargetPile(CardPile card) {
		if (card != null && lastPile != card && !card.isTargeted()) {
			animMask |= 8;
			lastPile = card;
			if ((inputFlags & 0x20000) != 0)
				inputFlags &= ~0x20000;
		}
	}

	public static final void endDrag() {
		setTargetPile(dragEntity);
		notifyEvent(131079);
	}

	public static final void requestReturn(boolean undoable) {
		if (lastPile != null) {
			// 0x1b0 queues drop, post-move rule, end check and save (16+32+128+256); cursor return
			// (64) is added only for animated moves.
			animMask |= 0x1b0;
			if (autoMoveOk)
				animMask |= 0x40;
			if (undoable)
				canUndo = true;
			bonusTotal = -1;
		}
	}

	public static final void setDragCount(int count) {
		dragCount = count;
	}

	public static final void markDragCancelled() {
		dragCancelled = true;
	}

	public static final void requestMove(boolean undoable) {
		// 0x1a0 queues the post-move rule, end check and save without a drop.
		animMask |= 0x1a0;
		if (undoable)
			canUndo = true;
	}

	public static final void setCursorTarget(int x, int y) {
		cursorX = x;
		cursorY = y;
		animStart = animFrame;
	}

	public static final void updateCursor() {
		if (actionPhase == 0 && animMask == 0) {
			setCursorTarget(selectedPile.selectedX(), selectedPile.selectedY());
		}
	}

	public static final void updateCursorFromView() {
		if (autoMoveOk) {
			setCursorTarget(dragPile.contentX(0), dragPile.contentY(0));
		} else
			animStart = animFrame;
	}

	/**
	 * Integer linear step, e.g. from 10 to 30 at step 1 of 4 gives 15. steps of 0 or less returns
	 * the target directly, so callers need no zero check.
	 */
	public static final int interpolate(int from, int to, int step, int steps) {
		if (steps > 0)
			return from + ((to - from) * step / steps);
		return to;
	}

	public static final void clearSave() {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			// A first byte of 255 reads back as -1, which deserializeState treats as no saved
			// game.
			dataoutputstream.writeByte(255);
			saveRecord("s.dat", 4, bytearrayoutputstream.toByteArray());
		} catch (Exception ex) {
		}
	}

	/**
	 * The layout must match deserializeState field for field. Card counts and card codes are
	 * single bytes, so each must fit a byte. Returns null if writing fails.
	 */
	public static final byte[] serializeState() {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeByte(cardStyle);
			for (int i = 0; i < objectCount; i++) {
				CardPile pile;
				if ((pile = allPiles[i]) == dragPile) {
					// The drag pile is always stored empty, because its cards are written onto
					// dragEntity below.
					dataoutputstream.writeByte(0);
					dataoutputstream.writeByte(0);
					dataoutputstream.writeBoolean(false);
					dataoutputstream.writeByte(0);
				} else if (dragPile.cardCount > 0 && pile == dragEntity) {
					// cards still in flight are saved back onto their source pile
					dataoutputstream.writeByte(pile.faceUpCount);
					dataoutputstream.writeByte(dragCount > 1 ? pile.cardCount - dragCount : 0);
					dataoutputstream.writeBoolean(pile.scrolling);
					dataoutputstream.writeByte(pile.cardCount + dragPile.cardCount);
					for (int j = 0; j < pile.cardCount; j++)
						dataoutputstream.writeByte(pile.cardAt(j));
					for (int j = 0; j < dragPile.cardCount; j++)
						dataoutputstream.writeByte(dragPile.cardAt(j));
				} else {
					dataoutputstream.writeByte(pile.faceUpCount);
					dataoutputstream.writeByte(pile.scrollLimit);
					dataoutputstream.writeBoolean(pile.scrolling);
					dataoutputstream.writeByte(pile.cardCount);
					for (int j = 0; j < pile.cardCount; j++)
						dataoutputstream.writeByte(pile.cardAt(j));
				}
			}
			dataoutputstream.writeByte(indexOfPile(selectedPile));
			dataoutputstream.writeBoolean(screenId == 3);
			for (int i = 0; i < 13; i++)
				dataoutputstream.writeByte(stats[i]);
			dataoutputstream.writeShort(undoCount);
			dataoutputstream.writeByte(actionCount);
			dataoutputstream.writeBoolean(autoPlay);
			dataoutputstream.writeByte(idleCount);
			dataoutputstream.writeByte(autoLevel);
			dataoutputstream.writeByte(selectedCell);
			dataoutputstream.writeInt(animFrame);
			// An animTarget of 2 is stored as 3.
			dataoutputstream.writeInt(animTarget == 2 ? 3 : animTarget);
			dataoutputstream.writeInt(bonusPoints);
			dataoutputstream.writeInt(hintDepth);
			dataoutputstream.writeByte(difficulty);
			dataoutputstream.writeInt(options);
			return bytearrayoutputstream.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	public static final boolean loadState() {
		byteTableB = loadRecord("s.dat", 4);
		return deserializeState(byteTableB);
	}

	/**
	 * Returns false for null data, the empty-save marker, or a read error. A read error part way
	 * through leaves the piles restored up to that point.
	 */
	public static final boolean deserializeState(byte[] data) {
		boolean ok = false;
		if (data != null) {
			try {
				DataInputStream datainputstream;
				byte variant;
				if ((variant = (datainputstream = new DataInputStream(new ByteArrayInputStream(data))).readByte()) != -1) {
					cardStyle = variant;
					// The piles are rebuilt for the stored variant first, so objectCount and pile
					// order match what serializeState wrote.
					resetRound(false);
					for (int i = 0; i < objectCount; i++) {
						CardPile pile;
						(pile = allPiles[i]).faceUpCount = datainputstream.readByte();
						pile.scrollLimit = datainputstream.readByte();
						pile.scrolling = datainputstream.readBoolean();
						pile.cardCount = datainputstream.readByte();
						pile.visibleCount = pile.cardCount;
						for (int j = 0; j < pile.cardCount; j++) {
							byte card = datainputstream.readByte();
							pile.cards[j] = card;
						}
						pile.relayout();
					}
					byte selectedIndex = datainputstream.readByte();
					// A stored index of -1 (no selected pile) throws here and ends the load with
					// false.
					setSelectedPile(allPiles[selectedIndex]);
					selectedPile.setAnchor(selectedPile.cardCount - 1);
					selectedPile.selectLast();
					updateCursor();
					resumeFlag = datainputstream.readBoolean();
					for (int i = 0; i < 13; i++)
						stats[i] = datainputstream.readByte();
					undoCount = datainputstream.readShort();
					actionCount = datainputstream.readByte();
					autoPlay = datainputstream.readBoolean();
					idleCount = datainputstream.readByte();
					autoLevel = datainputstream.readByte();
					selectedCell = datainputstream.readByte();
					animFrame = datainputstream.readInt();
					animTarget = datainputstream.readInt();
					bonusPoints = datainputstream.readInt();
					hintDepth = datainputstream.readInt();
					difficulty = datainputstream.readUnsignedByte();
					options = datainputstream.readInt();
					ok = true;
				}
				datainputstream.close();
			} catch (Exception ex) {
			}
		}
		return ok;
	}

	public static final void saveGame() {
		byteTableB = serializeState();
		try {
			saveRecord("s.dat", 4, byteTableB);
		} catch (Exception ex) {
		}
	}

	/**
	 * The score earned before the undo is kept while the board and other fields go back to the
	 * snapshot. Only one undo level exists, since the snapshot is cleared after use.
	 */
	public static final void commitUndo() {
		if (byteTableA != null) {
			int bonus = bonusPoints;
			deserializeState(byteTableA);
			bonusPoints = bonus;
			undoCount++;
			byteTableA = null;
			saveGame();
			// 255 marks every dirty area for redraw after the full state change.
			dirtyFlags = 255;
		}
	}

	public static final void applyToAllPiles(boolean flag) {
		for (int i = 0; i < objectCount; i++)
			allPiles[i].setDragging(flag);
	}

	public static final void incrementStat(int stat) {
		addStatValue(stat, 1);
	}

	public static final void addStatValue(int stat, int amount) {
		dirtyFlags |= 0x20;
		stats[stat] += amount;
		switch (stat) {
			// Stats 0, 8 and 9 also count as a move for the drop event that follows.
			case 0, 8, 9 -> moved = true;
		}
	}

}
