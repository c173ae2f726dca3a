/*
 * Models one pile of up to 52 card values with its screen layout, selection lifting and per-frame
 * animation, calling static hooks on GameMIDletHOYLE for drawing, dirty areas and game rules.
 * cardCount is the logical size, while visibleCount trails it and is moved one card per frame by
 * updateAnimation. relayout turns per-card steps into positions in offsetX and offsetY, whose
 * extra slot at cardCount holds where a next card would sit; draw, repaintFrom and cardX read
 * them. State changers mostly call repaintFrom(0) before editing and relayout after, so both the
 * old and new areas get refreshed.
 */
package unnamed;

import com.ixvovio.game.GameMIDletHOYLE;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a pile of cards with its layout and animation state
public final class CardPile {
	// pile identity
	public int kind;
	public int pileId;

	// screen placement
	public int posX;
	public int posY;

	// layout/interaction state
	public int spread;
	public int cardCount;
	/**
	 * Not reset by removeTop, so it can exceed cardCount until moveTail or a flip clamps or
	 * replaces it.
	 */
	public int faceUpCount; // cards before this index are drawn face-down
	public int selectedStart; // index of first selected card, -1 if none
	public int focusIndex; // -1 if none
	public int pressLevel; // 0-3
	public int anchorIndex; // -1 if none
	public int visibleCount; // number of cards currently shown
	public int limit;
	public int blinkStep; // 0-3
	public int markIndex; // blink range marker
	public int animState; // 0-3, -1 if idle
	public int animValue; // card index for flip
	public boolean flashing;
	public int dropIndex; // -1 if none
	public boolean outlined;
	public boolean flipped; // outline flip

	public int scrollLimit;
	public int scrollStep;
	public boolean scrolling;

	public boolean animating;

	public int[] cards = new int[52];
	/**
	 * Hold per-card steps during relayout and positions relative to posX and posY after it.
	 */
	public int[] offsetX = new int[53];
	public int[] offsetY = new int[53];

	// init pile with starting position, spread, and limit
	public final void init(int kindId, int id, int x, int y, int areaWidth, int areaHeight,
			int spreadMode, int maxCards, int cardLimit) {
		this.kind = kindId;
		this.pileId = id;
		this.posX = x;
		this.posY = y;
		this.spread = spreadMode;
		this.limit = cardLimit;
		this.cardCount = 0;
		this.faceUpCount = 0;
		this.selectedStart = -1;
		this.focusIndex = -1;
		this.anchorIndex = -1;
		this.pressLevel = 0;
		this.visibleCount = 0;
		this.animState = -1;
		this.flashing = false;
		this.dropIndex = -1;
		this.blinkStep = 0;
		this.markIndex = 0;
		this.scrollLimit = -1;
		this.outlined = false;
		this.animating = false;
		// Footprint of one card is 27 by 41; the spread adds 10 or 20 pixels down, or 2 to the
		// right, per extra card. Example: spread 1 with 5 cards gives height 81, and an area width
		// of 35 moves posX right by 4.
		int w = 27;
		int h = 41;
		switch (spreadMode) {
			case 1:
				h = 41 + 10 * (maxCards - 1);
				break;
			case 2:
				w = 27 + 2 * (maxCards - 1);
				break;
			case 3:
				h = 41 + 20 * (maxCards - 1);
				break;
		}
		if (areaWidth > w) {
			this.posX += (areaWidth - w) / 2;
		}
		if (areaHeight > h) {
			this.posY += (areaHeight - h) / 2;
		}
	}

	// insert card at index
	public final void insertCard(int index, int card) {
		// When every card lies below faceUpCount the new card joins that range too. No relayout is
		// done here.
		if (this.faceUpCount == this.cardCount) {
			this.faceUpCount++;
		}
		this.cardCount++;
		this.visibleCount++;
		// Shifts from the new last slot down, after the increment, so the slot at the old end is
		// filled first and nothing is overwritten; cards holds 52, so a full pile overflows here.
		for (int i = this.cardCount - 1; i > index; i--) {
			this.cards[i] = this.cards[i - 1];
		}
		this.cards[index] = card;
	}

	// pop top card (remove), index = count - 1
	public final int removeTop() {
		// Only cardCount drops; the value stays in the array for the return, and updateAnimation
		// later shrinks visibleCount one card per frame.
		if (this.cardCount > 0) {
			this.cardCount--;
			relayout();
			return this.cards[this.cardCount];
		}
		return -1;
	}

	// add card at top
	public final void addCard(int card) {
		// No bounds check, so a 53rd card throws. With limit -1 the card shows at once; otherwise
		// updateAnimation reveals it on a frame where animFrame equals limit.
		this.cards[this.cardCount] = card;
		this.cardCount++;
		if (this.limit == -1) {
			this.visibleCount = this.cardCount;
		}
		relayout();
	}

	// get card at index
	public final int cardAt(int index) {
		if (index >= 0 && index < this.cardCount) {
			return this.cards[index];
		}
		return -1;
	}

	// peek top card (index = count - 1)
	public final int peekTop() {
		if (this.cardCount > 0) {
			return this.cards[this.cardCount - 1];
		}
		return -1;
	}

	// move cards from source starting at index start
	public final void moveTail(CardPile source, int start) {
		repaintFrom(0);
		source.repaintFrom(0);
		// Keeps the moved cards in the low range when this pile is entirely in it. Example: source
		// faceUpCount 3 and start 1 add 2 to faceUpCount.
		if (this.faceUpCount == this.cardCount) {
			this.faceUpCount += Math.max(0, source.faceUpCount - start);
		}
		int n = source.cardCount - start;
		for (int i = 0; i < n; i++) {
			this.cards[this.cardCount++] = source.cards[start++];
		}
		this.visibleCount = this.cardCount;
		source.cardCount -= n;
		source.visibleCount = source.cardCount;
		source.faceUpCount = Math.min(source.faceUpCount, source.cardCount);
		source.selectedStart = -1;
		source.focusIndex = -1;
		source.anchorIndex = -1;
		source.pressLevel = 0;
		relayout();
		source.relayout();
	}

	// select last card (or restore the anchored selection)
	public final void selectLast() {
		repaintFrom(0);
		// An existing anchor is reused only while it still lies inside the pile; the
		// press animation is skipped by setting pressLevel straight to 3.
		if (anchorIndex != -1 && anchorIndex < cardCount) {
			pressLevel = 3;
			selectedStart = anchorIndex;
			focusIndex = selectedStart;
		} else {
			if (GameMIDletHOYLE.animDuration == 1) {
				pressLevel = 3;
			} else {
				pressLevel = 0;
			}
			// On an empty pile this sets the selection to -1, which acts as no selection.
			anchorIndex = cardCount - 1;
			selectedStart = cardCount - 1;
			focusIndex = selectedStart;
		}
		relayout();
	}

	// select card at index
	public final void setSelected(int index) {
		repaintFrom(0);
		// With animDuration 1 the lift is shown at once; otherwise pressLevel starts at 0 and
		// updateAnimation raises it a frame at a time.
		if (GameMIDletHOYLE.animDuration == 1) {
			pressLevel = 3;
		} else {
			pressLevel = 0;
		}
		selectedStart = index;
		focusIndex = index;
		relayout();
	}

	// set anchor and selected to same index
	public final void setAnchor(int index) {
		repaintFrom(0);
		pressLevel = 0;
		anchorIndex = index;
		selectedStart = index;
		focusIndex = index;
		relayout();
	}

	// clear selection and focus
	public final void clearSelection() {
		repaintFrom(0);
		if (GameMIDletHOYLE.animDuration == 1) {
			pressLevel = 0;
		}
		selectedStart = -1;
		focusIndex = -1;
		relayout();
	}

	public final void setPressed() {
		repaintFrom(0);
		pressLevel = 3;
		relayout();
	}

	// advance one animation frame; true when the shown card count changed
	public final boolean updateAnimation() {
		boolean countChanged = false;
		int startCount = this.visibleCount;
		// flash offset animation
		if (this.animating) {
			// Compares the bob offset with buttonX one lower against the current one; when they
			// differ the pile area is marked dirty at both values before buttonX is restored.
			int oldOffset = flashOffset();
			GameMIDletHOYLE.buttonX--;
			if (oldOffset != flashOffset()) {
				repaintFrom(0);
				GameMIDletHOYLE.buttonX++;
				repaintFrom(0);
			} else {
				GameMIDletHOYLE.buttonX++;
			}
		}
		
		// Branches are exclusive, so growth, shrinking, the flip sequence and the press animation
		// each take a whole frame.
		if (this.visibleCount < this.cardCount && GameMIDletHOYLE.animFrame == this.limit) {
			// add pending card
			setVisibleCount(this.visibleCount + 1);
			repaintFrom(this.visibleCount - 1);
		} else if (this.visibleCount > this.cardCount) {
			// remove card
			repaintFrom(this.visibleCount - 1);
			setVisibleCount(this.visibleCount - 1);
			// Keeps the selection on the new top card when the selected top card disappears.
			if (this.selectedStart == this.visibleCount && this.visibleCount > 0) {
				this.selectedStart = this.visibleCount - 1;
				this.anchorIndex = this.selectedStart;
				this.focusIndex = this.selectedStart;
			}
			if (this.selectedStart != -1) {
				GameMIDletHOYLE.updateCursor();
			}
			repaintFrom(this.visibleCount);
		} else if (this.animState != -1) {
			// The flip takes nine calls from blinkStep 0: three raise blinkStep to 3, then
			// flashing starts and an event is sent, then faceUpCount becomes animValue, then
			// flashing ends, then three lower blinkStep to 0 and the pile goes idle.
			switch (this.animState) {
				case 0:
					if (this.blinkStep < 3) {
						this.blinkStep++;
						break;
					} else {
						this.flashing = true;
						this.animState++;
						GameMIDletHOYLE.notifyEvent(131074);
						break;
					}
				case 1:
					this.faceUpCount = this.animValue;
					this.animState++;
					break;
				case 2:
					this.flashing = false;
					this.animState++;
					break;
				case 3:
					if (this.blinkStep > 0) {
						this.blinkStep--;
					}
					if (this.blinkStep == 0) {
						this.animState = -1;
					}
					break;
			}
			repaintFrom(this.animValue);
		} else if (this.visibleCount == this.cardCount) {
			// check if need scrolling
			if (this.scrolling && this.scrollStep < GameMIDletHOYLE.animDuration) {
				repaintFrom(0);
				this.scrollStep++;
				relayout();
			} else if (this.anchorIndex == this.selectedStart) {
				if (this.selectedStart != -1 && this.pressLevel < 3 && this.cardCount > 0) {
					repaintFrom(this.selectedStart);
					if (GameMIDletHOYLE.animDuration == 1) {
						this.pressLevel = 3;
					} else {
						this.pressLevel++;
					}
					repaintFrom(this.selectedStart);
					GameMIDletHOYLE.updateCursor();
				}
			} else if (this.anchorIndex != -1) {
				// Selection differs from anchor: pressLevel climbs and at 3 the anchor catches up
				// with the selection.
				if (this.selectedStart != -1) {
					int minIdx = Math.min(this.selectedStart, this.anchorIndex);
					repaintFrom(minIdx);
					if (GameMIDletHOYLE.animDuration == 1) {
						this.pressLevel = 3;
					} else {
						this.pressLevel++;
					}
					if (this.pressLevel == 3) {
						this.anchorIndex = this.selectedStart;
					}
					repaintFrom(minIdx);
				} else {
					// Selection cleared: pressLevel falls to 0 and on the next call the anchor is
					// dropped.
					int anchorIdx = this.anchorIndex;
					repaintFrom(anchorIdx);
					if (this.pressLevel > 0) {
						if (GameMIDletHOYLE.animDuration == 1) {
							this.pressLevel = 0;
						} else {
							this.pressLevel--;
						}
					} else {
						this.anchorIndex = -1;
					}
					repaintFrom(anchorIdx);
				}
				GameMIDletHOYLE.updateCursor();
			}
		}
		
		// A change of count during a flip does not count.
		if (this.visibleCount != startCount && this.animState == -1) {
			countChanged = true;
		}
		return countChanged;
	}

	// start event: flash and flip
	public final void startFlash(int cardIndex) {
		this.animState = 0;
		this.animValue = cardIndex;
		this.markIndex = cardIndex;
	}

	// render all cards on pile
	public final void draw(Graphics g) {
		int delta;
		boolean skipBackCard;

		// Draws the empty-slot image when a non-kind-5 pile is empty or when the selection or
		// anchor is the bottom card.
		skipBackCard = (this.kind != 5 && this.cardCount == 0) 
			|| this.selectedStart == 0 || this.anchorIndex == 0;
		
		if (skipBackCard) {
			Image cardBack = GameMIDletHOYLE.isNotMainMenu() 
				? (isTargeted() ? GameMIDletHOYLE.heartImage : GameMIDletHOYLE.iconImageAlt)
				: (isTargeted() ? GameMIDletHOYLE.emblemImages[GameMIDletHOYLE.backStyle] 
				: GameMIDletHOYLE.iconImages[GameMIDletHOYLE.backStyle]);
			g.drawImage(cardBack, this.posX, this.posY, 0);
			
			if (GameMIDletHOYLE.selectedCell != -1 && this.kind == 1) {
				int slotIdx = GameMIDletHOYLE.selectedCell;
				BitmapFont font = GameMIDletHOYLE.buttonC;
				if (GameMIDletHOYLE.isNotMainMenu() || isTargeted()) {
					font = GameMIDletHOYLE.buttonE;
				}
				font.drawStringAligned(g, GameMIDletHOYLE.rankLabels[slotIdx], this.posX + 2, this.posY + 2, 20);
			}
		}

		int startIdx = 0;
		// Spreads 0 and 4 stack cards in one place, so only the top card is drawn, plus the one
		// below it when a selection or anchor is shown; a scroll limit lowers the start so the
		// scrolled cards are drawn too.
		if (this.spread == 0 || this.spread == 4) {
			int idx = this.selectedStart;
			if (idx == -1) {
				idx = this.anchorIndex;
			}
			if (idx != -1 && idx < this.visibleCount) {
				startIdx = this.visibleCount - 2;
			} else {
				startIdx = this.visibleCount - 1;
			}
			if (this.scrollLimit != -1) {
				startIdx = Math.min(this.scrollLimit, startIdx);
			}
		}
		startIdx = Math.max(0, startIdx);

		int prevDelta = offsetOf(startIdx);
		int prevX = cardX(startIdx);
		int prevY = cardY(startIdx);
		for (int i = startIdx; i < this.visibleCount; i++) {
			delta = offsetOf(i + 1);
			int nextX = cardX(i + 1);
			int nextY = cardY(i + 1);
			// A card whose position and offset equal the next card's is skipped because the next
			// card covers it.
			if (i == this.visibleCount - 1 || prevX != nextX || prevY != nextY || prevDelta != delta) {
				int depth;
				int card;
				boolean blinking, dim;
				int dw, dh;
				if (i >= this.faceUpCount && !GameMIDletHOYLE.isInGameOver()) {
					card = this.cards[i];
				} else {
					card = -1;
				}
				// Cards at or past markIndex lose one depth level per blinkStep.
				depth = 3 - (i >= this.markIndex ? this.blinkStep : 0);
				blinking = this.flashing && (i >= this.animValue || this.animState == -1);
				dim = isDimmedAt(i) || GameMIDletHOYLE.isNotMainMenu();
				// dw and dh are the strip left uncovered by the next card plus a margin, and 0 for
				// the top card or a diagonal step. Example: spread 1 steps of 3 and 10 give dh 6
				// in the low range and 15 above it.
				if (i != this.visibleCount - 1 && prevDelta == delta && nextY == prevY) {
					if (i < this.faceUpCount - 1) {
						dw = nextX - prevX + 3;
					} else {
						dw = nextX - prevX + 4;
					}
				} else {
					dw = 0;
				}
				if (i != this.visibleCount - 1 && prevDelta == delta && nextX == prevX) {
					if (i < this.faceUpCount - 1) {
						dh = nextY - prevY + 3;
					} else {
						dh = 5 + nextY - prevY;
					}
				} else {
					dh = 0;
				}
				GameMIDletHOYLE.drawCard(g, card, depth, blinking, dim, prevX + delta, prevY + delta + flashOffset(), dw, dh);
			}
			prevDelta = delta;
			prevX = nextX;
			prevY = nextY;
		}
		
		if (this.outlined && this.cardCount == 0) {
			GameScreen.drawFrame(GameMIDletHOYLE.getImage(45, 0), 
				this.posX + 2, this.posY + 2, this.flipped ? 1 : 0, 2, true, 20, g);
		}
	}

	// compute animation offset for a card
	public final int offsetOf(int index) {
		// Diagonal shift for a lifted card. Example: selectedStart 2, anchor 5, pressLevel 1 gives
		// 0 for indexes 0 to 1, 1 for 2 to 4, and 3 from 5 on.
		int off;
		off = 0;
		if (this.selectedStart == -1) {
			if (this.anchorIndex != -1 && index >= this.anchorIndex) {
				off = this.pressLevel;
			}
		} else if (this.selectedStart == this.anchorIndex) {
			if (index >= this.selectedStart) {
				off = this.pressLevel;
			}
		} else if (this.selectedStart < this.anchorIndex) {
			if (index >= this.anchorIndex) {
				off = 3;
			} else if (index >= this.selectedStart) {
				off = this.pressLevel;
			}
		} else if (index >= this.selectedStart) {
			off = 3;
		} else if (index >= this.anchorIndex) {
			off = 3 - this.pressLevel;
		}
		// cards at or past the mark lift while blinking
		if (this.blinkStep > 1 && index >= this.markIndex) {
			off--;
		}
		return off;
	}

	// marca como "sucia" la region de la pila desde startIndex (toda la pila si spread es 3).
	public final void repaintFrom(int startIndex) {
		// Spread 3 marks every visible card without its lift offset.
		if (this.spread == 3) {
			for (int i = 0; i < this.visibleCount; i++) {
				GameMIDletHOYLE.fillCardArea(true, 3, cardX(i), cardY(i));
			}
		} else {
			int idx = Math.max(0, startIndex);
			// At least index 0 is covered, so an empty pile still clears its slot.
			int endIdx = Math.max(1, this.visibleCount);
			int off;
			for (int i = idx; i < endIdx; i++) {
				off = offsetOf(i);
				boolean faceUp = i >= this.faceUpCount && !GameMIDletHOYLE.isInGameOver();
				int depth = 3 - (i >= this.markIndex ? this.blinkStep : 0);
				GameMIDletHOYLE.fillCardArea(faceUp, depth, cardX(i) + off, cardY(i) + off + flashOffset());
			}
		}
	}

	public final boolean drawCard(Graphics g, int index) {
		int sameOffset;
		// Draws one card at full depth; dh is the gap to the card above. Returns whether more
		// visible cards lie above it.
		if (this.visibleCount > index) {
			sameOffset = cardY(index);
			int card;
			if (GameMIDletHOYLE.isInGameOver()) {
				card = -1;
			} else {
				card = this.cards[index];
			}
			GameMIDletHOYLE.drawCard(g, card, 3, false, 
				(isTargeted() && index == this.visibleCount - 1) || GameMIDletHOYLE.isNotMainMenu(), 
				cardX(index), sameOffset, 0, 
				index == this.visibleCount - 1 ? 0 : cardY(index + 1) - sameOffset);
		}
		return this.visibleCount > index + 1;
	}

	public final int cardX(int index) {
		// Index -1, used for no selection, is clamped to the bottom card.
		return this.posX + this.offsetX[Math.max(0, index)];
	}

	public final int cardY(int index) {
		return this.posY + this.offsetY[Math.max(0, index)];
	}

	public final int contentX(int index) {
		return cardX(index) + 2 + 3;
	}

	public final int contentY(int index) {
		return cardY(index) + 2 + GameMIDletHOYLE.rowHeight - 1 + flashOffset();
	}

	public final int selectedX() {
		return contentX(this.selectedStart) + this.pressLevel;
	}

	public final int selectedY() {
		return contentY(this.selectedStart) + this.pressLevel;
	}

	public final boolean isTargeted() {
		// Set by setDragging(true), which makes dropIndex equal cardCount.
		return this.dropIndex == this.cardCount && GameMIDletHOYLE.canSave();
	}

	public final boolean isDimmedAt(int index) {
		return index < this.dropIndex && GameMIDletHOYLE.canSave();
	}

	public final void setDragging(boolean enabled) {
		int newVal;
		newVal = enabled ? this.cardCount : -1;
		if (this.dropIndex != newVal) {
			this.dropIndex = newVal;
			repaintFrom(0);
		}
	}

	public final void setDropIndex(int index) {
		if (this.dropIndex != index) {
			this.dropIndex = index;
			repaintFrom(0);
		}
	}

	public final void reverse() {
		// Swaps only values; callers must repaint and relayout.
		for (int i = 0; i < this.cardCount / 2; i++) {
			int tmp = this.cards[i];
			this.cards[i] = this.cards[this.cardCount - 1 - i];
			this.cards[this.cardCount - 1 - i] = tmp;
		}
	}

	public final void beginScroll(int visibleFromRight) {
		// relayout shifts the steps from scrollLimit on by 10 * scrollStep / animDuration; with
		// animDuration 4, steps 1 to 4 give 2, 5, 7 and 10.
		this.scrollLimit = this.cardCount - visibleFromRight;
		this.scrollStep = 0;
		this.scrolling = true;
	}

	public final void stepScroll() {
		// Stops the growth in updateAnimation and lowers the step by 2 per call; the scroll limit
		// is cleared once the step reaches 0 or less.
		if (this.scrollLimit != -1 && this.scrollStep > 0) {
			repaintFrom(0);
			this.scrolling = false;
			this.scrollStep -= 2;
			if (this.scrollStep <= 0) {
				this.scrollLimit = -1;
			}
			relayout();
		}
	}

	/**
	 * Reads positions after relayout; a gap below 3 in the low range or below 10 above it means
	 * the spacing was squeezed. Reads index + 1, so index must be at most 51.
	 */
	public final boolean isCrowded(int index) {
		int delta;
		boolean crowded = false;
		if (this.spread == 2) {
			delta = this.offsetX[index + 1] - this.offsetX[index];
		} else {
			delta = this.offsetY[index + 1] - this.offsetY[index];
		}
		if (index < this.faceUpCount && delta < 3 || index >= this.faceUpCount && delta < 10) {
			crowded = true;
		}
		return crowded;
	}

	// step focus back until the card two below it is crowded
	public final boolean moveFocusBack() {
		int focus = this.focusIndex;
		// Stops at the first focus whose card two below is crowded, or once focus drops under 2;
		// the result is clamped to 2 and false means no crowded card was found.
		while (--focus >= 2 && !isCrowded(focus - 2)) {
			// scan
		}
		this.focusIndex = Math.max(2, focus);
		relayout();
		return focus >= 2;
	}

	// step focus forward until the card two above it is crowded
	public final boolean moveFocusForward() {
		int focus = this.focusIndex;
		// Upper bound is the third card from the top, mirroring the lower bound of 2 in
		// moveFocusBack.
		int fixedBack = this.cardCount - 1 - 2;
		while (++focus <= fixedBack && !isCrowded(focus + 2)) {
			// scan
		}
		this.focusIndex = Math.min(fixedBack, focus);
		relayout();
		return focus <= fixedBack;
	}

	public final boolean isFullyFaceUp() {
		// True when every card lies below faceUpCount and no flip is running.
		return this.cardCount > 0 && this.faceUpCount == this.cardCount && this.animState == -1;
	}

	// set visibleCount and track dirty start
	public final void setVisibleCount(int count) {
		// Dirty marking starts at the smaller count: after growing, so new cards are included, and
		// before shrinking, so vanishing cards are included.
		if (count > this.visibleCount) {
			int start = this.visibleCount;
			this.visibleCount = count;
			repaintFrom(start);
		} else {
			repaintFrom(count);
			this.visibleCount = count;
		}
	}

	// recalc card offset and column shifting
	public final void relayout() {
		repaintFrom(0);
		
		// Splits steps into the low range, spaced 3, and the rest, spaced 10; one step is dropped
		// from the group holding the top card because the top card adds only the 41-pixel base.
		int downCnt = this.faceUpCount;
		int faceUpCount = this.cardCount - this.faceUpCount;
		int fixedSpreadCnt = 0;
		int slideCnt = 0;
		int focusEnd = this.focusIndex;
		if (focusEnd == -1) {
			focusEnd = this.cardCount - 1;
		}
		
		int pairMask = 0;
		if (this.kind != 5) {
			// This index is kept at full spacing by the squeeze below.
			pairMask = pickSupport();
		}
		
		if (GameMIDletHOYLE.cursorPile == this) {
			// Leaves room for the dragged cards when the cursor is on this pile.
			faceUpCount += GameMIDletHOYLE.dragPile.cardCount;
		}
		
		if (faceUpCount == 0) {
			downCnt--;
		} else {
			faceUpCount--;
		}
		if (this.spread == 2) {
			// Drops 2-pixel steps to 0 until the width fits. Example: 15 steps in 50 pixels give
			// width 57, so 4 steps are dropped and the width becomes 49.
			int screenW = GameScreen.screenWidth - this.posX;
			int cardW = 27 + faceUpCount * 2;
			while (cardW > screenW) {
				faceUpCount--;
				fixedSpreadCnt++;
				cardW -= 2;
			}
		}
		
		if (this.spread == 1) {
			int pileH = 41 + downCnt * 3 + faceUpCount * 10;
			int groundStart = GameScreen.screenHeight - 15 - this.posY;
			int redLimit = 5;
			
			// Kind 5 keeps only one full step. Otherwise one more is kept when the support index
			// lies outside the five cards around the focus, since both are exempt from squeezing
			// below.
			if (this.kind == 5) {
				redLimit = 1;
			} else if (focusEnd != -1 && (pairMask < focusEnd - 2 || pairMask > focusEnd + 2)) {
				redLimit++;
			}
			// squeeze the pile until it fits above the bottom of the screen
			while (pileH > groundStart && downCnt > 0) {
				downCnt--;
				slideCnt++;
				pileH--;
			}
			while (pileH > groundStart && faceUpCount > redLimit) {
				faceUpCount--;
				slideCnt++;
				pileH -= 8;
			}
			while (pileH > groundStart && slideCnt > 0) {
				slideCnt--;
				fixedSpreadCnt++;
				pileH -= 2;
			}
		}

		// Base step from each card to the next; spread 4 only shifts cards from the scroll limit
		// on.
		for (int i = 0; i < this.cardCount; i++) {
			this.offsetX[i] = 0;
			this.offsetY[i] = 0;
			switch (this.spread) {
				case 1:
					if (i < this.faceUpCount) {
						this.offsetY[i] = 3;
					} else {
						this.offsetY[i] = 10;
					}
					break;
				case 2:
					this.offsetX[i] = 2;
					break;
				case 3:
					this.offsetY[i] = 20;
					break;
				case 4:
					if (this.scrollLimit != -1 && i >= this.scrollLimit) {
						this.offsetX[i] = 10 * this.scrollStep / GameMIDletHOYLE.animDuration;
					}
					break;
			}
		}
		
		int[] stackOffset = null;
		switch (this.spread) {
			case 1:
				stackOffset = this.offsetY;
				break;
			case 2:
				stackOffset = this.offsetX;
				break;
		}
		if (stackOffset != null) {
			int idx = 0;
			int endIdx = this.cardCount;
			int dir = 1;
			if (this.kind == 5) {
				idx = this.cardCount - 1;
				endIdx = -1;
				dir = -1;
			}
			// Applies the squeeze counts from the bottom up, or top down for kind 5, skipping the
			// support card and, except for kind 5, the cards within two of the focus.
			while (idx != endIdx) {
				if (idx != pairMask && (this.kind == 5 || idx < focusEnd - 2 || idx > focusEnd + 2)) {
					if (fixedSpreadCnt > 0) {
						stackOffset[idx] = 0;
						fixedSpreadCnt--;
					} else if (slideCnt > 0) {
						stackOffset[idx] = 2;
						slideCnt--;
					}
				}
				idx += dir;
			}
		}
		
		// placement
		int accX = 0;
		int accY = 0;
		// Prefix sums turn steps into positions, including the slot at cardCount. Example: steps
		// 3, 3, 10 give 0, 3, 6 and 16.
		for (int i = 0; i < this.cardCount + 1; i++) {
			int px = accX;
			int py = accY;
			accX += this.offsetX[i];
			accY += this.offsetY[i];
			this.offsetX[i] = px;
			this.offsetY[i] = py;
		}
		repaintFrom(0);
		if (this.selectedStart != -1) {
			GameMIDletHOYLE.updateCursor();
		}
	}

	public final int pickSupport() {
		switch (GameMIDletHOYLE.cardStyle) {
			case 0:
				return GameMIDletHOYLE.findRunStart(this);
			case 1:
			default:
				// Styles 1 and unknown protect the top card.
				return this.cardCount - 1;
			case 2:
				return GameMIDletHOYLE.findRunBase(this);
			case 3:
				return GameMIDletHOYLE.runStart(this);
		}
	}

	public final void setOutlined(boolean active) {
		if (this.outlined != active) {
			this.outlined = active;
			repaintFrom(0);
		}
	}

	public final int flashOffset() {
		if (this.animating && this.animState == -1) {
			// Bob offset changing every 4 frames; for a non-negative frame difference it runs
			// through -2 to 2, and it is 0 at difference 0.
			return Math.abs(((GameMIDletHOYLE.animFrame - GameMIDletHOYLE.buttonX) / 4 + 1) % 8 - 3) - 2;
		}
		return 0;
	}
}
