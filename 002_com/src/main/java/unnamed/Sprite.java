/*
 * Models one card pile on the board: a 52-entry card array with a count, selection, animation and
 * layout state. Cards below faceUpCount reach drawCard as -1 and are stacked 2 pixels apart.
 * Mutators that change the picture call repaintFrom around the change, and relayout rebuilds
 * xOffsets and yOffsets, which cardX, cardY, draw and repaintFrom read. Unless maxVisible is -1,
 * visibleCount lags behind cardCount, and advanceAnimation, called each frame, moves it one card
 * toward cardCount while also stepping the highlight, split and flip animations. Much of the
 * behavior reads shared state from GameMIDletHOYLE.
 */
package unnamed;

import com.ixvovio.game.GameMIDletHOYLE;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int type;
	public int slot;
	public int posX;
	public int posY;
	public int cardCount;
	/**
	 * Room for a full deck; pushCard and insertCard write at cardCount, so callers must keep
	 * cardCount at most 52.
	 */
	public int[] cards;
	public int faceUpCount;
	public int layout;
	public int visibleCount;
	/**
	 * Either -1, meaning pushed cards show at once, or the animFrame value at which
	 * advanceAnimation reveals the next hidden card.
	 */
	public int maxVisible;
	/**
	 * Selection indices are -1 when unset; highlightPhase runs from 0 to 3 and is the pixel lift
	 * that highlightOffset applies.
	 */
	public int highlight, cursor, anchor, highlightPhase;
	public int shift;
	public int shiftThreshold;
	public int animState;
	public int animArg;
	public boolean flashing;
	/**
	 * The cardCount at the moment setMarked(true) was called, or -1.
	 */
	public int markIndex;
	public boolean flipped;
	public int splitPos, splitCounter;
	public boolean splitting, outlined, swaying;
	/**
	 * One entry per card plus one, because relayout fills index cardCount with the position just
	 * past the top card.
	 */
	public int[] xOffsets;
	public int[] yOffsets;

	public Sprite() {
		cards = new int[52];
		xOffsets = new int[53];
		yOffsets = new int[53];
	}

	public final void setup(int type, int slot, int x, int y, int areaWidth, int areaHeight, int layout, int indent, int maxVisible) {
		this.type = type;
		this.slot = slot;
		this.posX = x;
		this.posY = y;
		this.layout = layout;
		this.maxVisible = maxVisible;
		this.cardCount = 0;
		this.faceUpCount = 0;
		this.highlight = -1;
		this.cursor = -1;
		this.anchor = -1;
		this.highlightPhase = 0;
		this.visibleCount = 0;
		this.animState = -1;
		this.flashing = false;
		this.markIndex = -1;
		this.shift = 0;
		this.shiftThreshold = 0;
		this.splitPos = -1;
		this.outlined = false;
		this.swaying = false;
		// The base box is 16 by 27; stacking layouts grow it by the per-card gap (9 or 18 down, 2
		// across) for each card past the first. The pile is then centred in the area: for example,
		// areaWidth 20 with box width 16 moves posX right by 2.
		int boxWidth = 16;
		int boxHeight = 27;
		switch (layout) {
			case 1:
				boxHeight = 27 + 9 * (indent - 1);
				break;
			case 2:
				boxWidth = 16 + 2 * (indent - 1);
				break;
			case 3:
				boxHeight = 27 + 18 * (indent - 1);
				break;
		}

		if (areaWidth > boxWidth) {
			this.posX = this.posX + (areaWidth - boxWidth) / 2;
		}

		if (areaHeight > boxHeight) {
			this.posY = this.posY + (areaHeight - boxHeight) / 2;
		}

	}

	public final void insertCard(int position, int card) {
		// When every card lies below faceUpCount, the count grows to cover the new card too. No
		// relayout happens here, so the caller must lay out and repaint afterwards.
		if (this.faceUpCount == this.cardCount) {
			++this.faceUpCount;
		}
		++this.cardCount;
		++this.visibleCount;
		for (int i = this.cardCount - 1; i > position; --i) {
			this.cards[i] = this.cards[i - 1];
		}
		this.cards[position] = card;
	}

	/**
	 * Only cardCount drops; visibleCount stays, so advanceAnimation later removes the drawn card
	 * frame by frame. The popped value is still in the array when it is read after relayout.
	 */
	public final int popCard() {
		if (this.cardCount > 0) {
			--this.cardCount;
			this.relayout();
			return this.cards[this.cardCount];
		} else {
			return -1;
		}
	}

	public final void pushCard(int card) {
		this.cards[this.cardCount] = card;
		++this.cardCount;
		// Otherwise advanceAnimation reveals the card when animFrame equals maxVisible.
		if (this.maxVisible == -1) {
			this.visibleCount = this.cardCount;
		}
		this.relayout();
	}

	public final int cardAt(int index) {
		if (index >= 0 && index < this.cardCount) {
			return this.cards[index];
		} else {
			return -1;
		}
	}

	public final int topCard() {
		if (this.cardCount > 0) {
			return this.cards[this.cardCount - 1];
		} else {
			return -1;
		}
	}

	/**
	 * Moves the source sprite's cards from index someNumber up to its top onto this pile, in
	 * order. Example: a source with 5 cards, faceUpCount 3 and someNumber 1 moves 4 cards. If all
	 * of this pile's cards lie below faceUpCount, its faceUpCount grows by 2; the source ends with
	 * cardCount 1, faceUpCount 1 and its selection cleared.
	 */
	public final void moveCardsTo(Sprite sprite, int someNumber) {
		this.repaintFrom(0);
		sprite.repaintFrom(0);
		if (this.faceUpCount == this.cardCount) {
			this.faceUpCount += Math.max(0, sprite.faceUpCount - someNumber);
		}

		int moveCount = sprite.cardCount - someNumber;
		for (int i = 0; i < moveCount; ++i) {
			this.cards[this.cardCount++] = sprite.cards[someNumber++];
		}

		// Moved cards become visible at once, with no reveal animation.
		this.visibleCount = this.cardCount;
		sprite.cardCount -= moveCount;
		sprite.visibleCount = sprite.cardCount;
		sprite.faceUpCount = Math.min(sprite.faceUpCount, sprite.cardCount);
		sprite.highlight = -1;
		sprite.cursor = -1;
		sprite.anchor = -1;
		sprite.highlightPhase = 0;
		this.relayout();
		sprite.relayout();
	}

	public final void selectLast() {
		this.repaintFrom(0);
		// A still-valid anchor keeps its place and is shown fully lifted; otherwise the top card
		// is selected and, with several layers, rises over later frames.
		if (this.anchor != -1 && this.anchor < this.cardCount) {
			this.highlightPhase = 3;
			this.highlight = this.anchor;
			this.cursor = this.anchor;
		} else {
			if (GameMIDletHOYLE.layerCount == 1) {
				this.highlightPhase = 3;
			} else {
				this.highlightPhase = 0;
			}

			this.highlight = this.cardCount - 1;
			this.anchor = this.cardCount - 1;
			this.cursor = this.cardCount - 1;
		}

		this.relayout();
	}

	public final void selectIndex(int index) {
		this.repaintFrom(0);
		if (GameMIDletHOYLE.layerCount == 1) {
			this.highlightPhase = 3;
		} else {
			this.highlightPhase = 0;
		}

		this.highlight = index;
		this.cursor = index;
		this.relayout();
	}

	public final void setAnchor(int index) {
		this.repaintFrom(0);
		this.highlightPhase = 0;
		this.anchor = index;
		this.highlight = index;
		this.cursor = index;
		this.relayout();
	}

	/**
	 * The anchor is kept so advanceAnimation can lower the lift step by step and clear the anchor
	 * once the phase reaches 0.
	 */
	public final void clearSelection() {
		this.repaintFrom(0);
		if (GameMIDletHOYLE.layerCount == 1) {
			this.highlightPhase = 0;
		}

		this.highlight = -1;
		this.cursor = -1;
		this.relayout();
	}

	public final void lockHighlight() {
		this.repaintFrom(0);
		this.highlightPhase = 3;
		this.relayout();
	}

	/**
	 * Runs one frame; only the first matching branch of the chain below runs per call. Returns
	 * true when a card was revealed or removed and no flip animation is running.
	 */
	public final boolean advanceAnimation() {
		int oldVisibleCount = this.visibleCount;
		if (this.swaying) {
			// Steps swayFrameOffset back to get the previous frame's sway; if it differs, the old
			// position is repainted first and the new one after the offset is restored.
			int swayBefore = getSway();
			--GameMIDletHOYLE.swayFrameOffset;
			if (swayBefore != getSway()) {
				this.repaintFrom(0);
				++GameMIDletHOYLE.swayFrameOffset;
				this.repaintFrom(0);
			} else {
				++GameMIDletHOYLE.swayFrameOffset;
			}
		}

		if (this.visibleCount < this.cardCount && GameMIDletHOYLE.animFrame == this.maxVisible) {
			// sobald die Zeit gekommen ist, und wir noch Karten übrig haben,
			// decke die nächste Karte auf
			this.setVisibleCount(this.visibleCount + 1);
			this.repaintFrom(this.visibleCount - 1);
		} else if (this.visibleCount > this.cardCount) {
			// entferne eine sichtbare Karte
			this.repaintFrom(this.visibleCount - 1);
			this.setVisibleCount(this.visibleCount - 1);

			// If the removed card held the highlight, the selection moves to the new top card.
			if (this.highlight == this.visibleCount && this.visibleCount > 0) {
				this.highlight = this.visibleCount - 1;
				this.anchor = this.visibleCount - 1;
				this.cursor = this.visibleCount - 1;
			}

			if (this.highlight != -1) {
				GameMIDletHOYLE.updateCursor();
			}

			this.repaintFrom(this.visibleCount);
		} else if (this.animState != -1) {
			// Flip sequence set up by startAnimation: shift climbs to zero, the cards flash,
			// faceUpCount becomes animArg, the flash ends, and any positive shift falls back to
			// zero before animState returns to -1.
			switch (this.animState) {
				case 0:
					if (this.shift < 0) {
						++this.shift;
					} else {
						this.flashing = true;
						++this.animState;
						GameMIDletHOYLE.dispatchKey(131074);
					}
					break;
				case 1:
					this.faceUpCount = this.animArg;
					++this.animState;
					break;
				case 2:
					this.flashing = false;
					++this.animState;
					break;
				case 3:
					if (this.shift > 0) {
						--this.shift;
					}

					if (this.shift == 0) {
						this.animState = -1;
					}
			}

			this.repaintFrom(this.animArg);
		} else if (this.visibleCount == this.cardCount) {
			// Split slide: splitCounter climbs by one per frame up to layerCount, with a relayout
			// at each step.
			if (this.splitting && this.splitCounter < GameMIDletHOYLE.layerCount) {
				this.repaintFrom(0);
				++this.splitCounter;
				this.relayout();
			} else if (this.anchor == this.highlight) {
				if (this.highlight != -1 && this.highlightPhase < 3 && this.cardCount > 0) {
					this.repaintFrom(this.highlight);
					if (GameMIDletHOYLE.layerCount == 1) {
						this.highlightPhase = 3;
					} else {
						++this.highlightPhase;
					}

					this.repaintFrom(this.highlight);
					GameMIDletHOYLE.updateCursor();
				}
			} else if (this.anchor != -1) {
				if (this.highlight != -1) {
					int firstIndex = Math.min(this.highlight, this.anchor);
					this.repaintFrom(firstIndex);
					if (GameMIDletHOYLE.layerCount == 1) {
						this.highlightPhase = 3;
					} else {
						++this.highlightPhase;
					}

					if (this.highlightPhase == 3) {
						this.anchor = this.highlight;
					}

					this.repaintFrom(firstIndex);
				} else {
					int anchorIndex = this.anchor;
					this.repaintFrom(anchorIndex);
					if (this.highlightPhase > 0) {
						if (GameMIDletHOYLE.layerCount == 1) {
							this.highlightPhase = 0;
						} else {
							--this.highlightPhase;
						}
					} else {
						this.anchor = -1;
					}

					this.repaintFrom(anchorIndex);
				}

				GameMIDletHOYLE.updateCursor();
			}
		}

		return this.visibleCount != oldVisibleCount && this.animState == -1;
	}

	public final void startAnimation(int animArg) {
		// Setting shiftThreshold to animArg means only cards from animArg up are moved by shift.
		this.animState = 0;
		this.animArg = animArg;
		this.shiftThreshold = animArg;
	}

	public final void draw(Graphics graphics) {
		int index = 0;

		// zeichne leere Felder (Hintergrundbild)
		if (this.type != 5 && this.cardCount == 0 || this.highlight == 0 || this.anchor == 0) {
			Image backdrop;
			if (GameMIDletHOYLE.isInGame()) {
				backdrop = this.isMarkedAtTop() ? GameMIDletHOYLE.emptySlotShadow : GameMIDletHOYLE.backgroundImage;
			} else {
				backdrop = this.isMarkedAtTop() ? GameMIDletHOYLE.suitShadows[GameMIDletHOYLE.selectedDeck]
						: GameMIDletHOYLE.suitImages[GameMIDletHOYLE.selectedDeck];
			}

			graphics.drawImage(backdrop, this.posX, this.posY, 0);

			if (GameMIDletHOYLE.deckIndex != -1 && this.type == 1) {
				BitmapFont font;
				if (!GameMIDletHOYLE.isInGame() && !this.isMarkedAtTop()) {
					font = GameMIDletHOYLE.okButton;
				} else {
					font = GameMIDletHOYLE.helpButton;
				}

				font.drawString(graphics,
						GameMIDletHOYLE.stringParts[GameMIDletHOYLE.deckIndex], this.posX + 2,
						this.posY + 2, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Layouts 0 and 4 keep cards in one spot, so drawing starts at the top card. It starts one
		// lower when a selection is visible, so the lifted card shows what lies under it, and a
		// split caps the start at splitPos.
		if (this.layout == 0 || this.layout == 4) {
			int lastIndex;
			int selected = this.highlight == -1 ? this.anchor : this.highlight;
			if (selected != -1 && selected < this.visibleCount) {
				lastIndex = this.visibleCount - 2;
			} else {
				lastIndex = this.visibleCount - 1;
			}

			if (this.splitPos != -1) {
				lastIndex = Math.min(this.splitPos, lastIndex);
			}

			index = Math.max(0, lastIndex);
		}

		int startHeight = this.highlightOffset(index);
		int startX = this.cardX(index);
		int startY = this.cardY(index);

		int y;
		for (int cardIndex = index; cardIndex < this.visibleCount; ++cardIndex) {
			int nextHeight = this.highlightOffset(cardIndex + 1);
			int nextX = this.cardX(cardIndex + 1);
			y = this.cardY(cardIndex + 1);

			// zeichne jede Karte einzeln, wenn wir an der Grenze zu einer neuen Karte,
			// die unsere Darstellung ändern wird,
			// oder wenn wir schon am letzten Index sind
			if (cardIndex == this.visibleCount - 1 || startX != nextX || startY != y || startHeight != nextHeight) {
				GameMIDletHOYLE.drawCard(graphics,
						cardIndex >= this.faceUpCount && !GameMIDletHOYLE.isPostGame() ? this.cards[cardIndex] : -1,
						0 - (cardIndex >= this.shiftThreshold ? this.shift : 0), this.flashing && (cardIndex >= this.animArg || this.animState == -1),
						this.isMarkedBefore(cardIndex) || GameMIDletHOYLE.isInGame(),
						startX + startHeight, startY + startHeight + this.getSway(),
						cardIndex != this.visibleCount - 1 && startHeight == nextHeight && y == startY ?
								nextX - startX + (cardIndex < this.faceUpCount - 1 ? 3 : 2) : 0,
						cardIndex != this.visibleCount - 1 && startHeight == nextHeight && nextX == startX ?
								y - startY + (cardIndex < this.faceUpCount - 1 ? 2 : 2) : 0
					);
			}

			startHeight = nextHeight;
			startX = nextX;
			startY = y;
		}

		if (this.outlined && this.cardCount == 0) {
			GameView.drawAnchoredImage(
					GameMIDletHOYLE.getImage(44, 0),
					this.posX + 2,
					this.posY + 2,
					this.flipped ? 1 : 0,
					2,
					true,
					Graphics.TOP | Graphics.LEFT,
					graphics);
		}
	}

	/**
	 * Gives the pixel lift of a card. With highlight and anchor apart, the cards from the higher
	 * of the two sit at 3, and the span between them sits at the phase, or at 3 minus the phase
	 * when the highlight is the higher one. Example: highlight 2, anchor 5, phase 1 gives 0 for
	 * cards 0 to 1, 1 for cards 2 to 4 and 3 from card 5. Cards from shiftThreshold drop by one
	 * while shift exceeds 1.
	 */
	public final int highlightOffset(int index) {
		int baseOffset = 0;
		int offset;
		if (this.highlight == -1) {
			offset = this.anchor;
			if (offset != -1) {
				if (index >= offset) {
					baseOffset = this.highlightPhase;
				}
			}
		} else if (this.highlight == this.anchor) {
			if (index >= this.highlight) {
				baseOffset = this.highlightPhase;
			}
		} else {
			if (this.highlight < this.anchor) {
				if (index >= this.anchor) {
					baseOffset = 3;
				} else if (index >= this.highlight) {
					baseOffset = this.highlightPhase;
				}
			}
			else if (index >= this.highlight) {
				baseOffset = 3;
			} else if (index >= this.anchor) {
				baseOffset = 3 - this.highlightPhase;
			}
		}

		if (this.shift > 1 && index >= this.shiftThreshold) {
			return baseOffset - 1;
		}
		return baseOffset;
	}

	/**
	 * Draws the card at index with no lift or shift and returns whether a further visible card
	 * exists, so callers can step index upward until false.
	 */
	public final boolean drawCardAt(Graphics graphics, int index) {
		int y;
		if (this.visibleCount > index) {
			y = this.cardY(index);
			GameMIDletHOYLE.drawCard(graphics,
					GameMIDletHOYLE.isPostGame() ? -1 : this.cards[index],
					0, false,
					this.isMarkedAtTop() && index == this.visibleCount - 1 || GameMIDletHOYLE.isInGame(),
					this.cardX(index), y, 0,
					index == this.visibleCount - 1 ? 0 : this.cardY(index + 1) - y);
		}

		return this.visibleCount > index + 1;
	}

	/**
	 * Layout 3 always repaints every visible card. Other layouts repaint from startIndex (floored
	 * at 0) to the top, and always include index 0, so an empty slot is refreshed too.
	 */
	public final void repaintFrom(int startIndex) {
		if (this.layout == 3) {
			for (int i = 0; i < this.visibleCount; ++i) {
				GameMIDletHOYLE.clipToCard(true, 0, this.cardX(i), this.cardY(i));
			}
		} else {
			int beginIndex = Math.max(0, startIndex);
			int endIndex = Math.max(1, this.visibleCount);

			for (int i = beginIndex; i < endIndex; ++i) {
				int offset = this.highlightOffset(i);
				GameMIDletHOYLE.clipToCard(
						i >= this.faceUpCount && !GameMIDletHOYLE.isPostGame(),
						0 - (i >= this.shiftThreshold ? this.shift : 0),
						this.cardX(i) + offset,
						this.cardY(i) + offset + this.getSway());
			}
		}

	}

	/**
	 * Negative indices, such as an unset highlight of -1, are clamped to the first card's
	 * position.
	 */
	public final int cardX(int index) {
		return this.posX + this.xOffsets[Math.max(0, index)];
	}

	public final int cardY(int index) {
		return this.posY + this.yOffsets[Math.max(0, index)];
	}

	public final int cardLabelX(int index) {
		return this.cardX(index) + 2 + 0;
	}

	public final int cardLabelY(int index) {
		return this.cardY(index) + 2 + GameMIDletHOYLE.boardCellHeight - 1 + this.getSway();
	}

	public final int highlightX() {
		return this.cardLabelX(this.highlight) + this.highlightPhase;
	}

	public final int highlightY() {
		return this.cardLabelY(this.highlight) + this.highlightPhase;
	}

	/**
	 * True only while cardCount still equals the count recorded by setMarked(true), and only when
	 * GameMIDletHOYLE.canContinue() holds.
	 */
	public final boolean isMarkedAtTop() {
		return this.markIndex == this.cardCount && GameMIDletHOYLE.canContinue();
	}

	public final boolean isMarkedBefore(int index) {
		return index < this.markIndex && GameMIDletHOYLE.canContinue();
	}

	public final void setMarked(boolean marked) {
		int newMarkIndex = marked ? this.cardCount : -1;
		if (this.markIndex != newMarkIndex) {
			this.markIndex = newMarkIndex;
			this.repaintFrom(0);
		}

	}

	public final void setMarkIndex(int index) {
		if (this.markIndex != index) {
			this.markIndex = index;
			this.repaintFrom(0);
		}

	}

	/**
	 * Reverses the cards in place without repaint or relayout.
	 */
	public final void reverseCards() {
		for (int i = 0; i < this.cardCount / 2; ++i) {
			int tmp = this.cards[i];
			this.cards[i] = this.cards[this.cardCount - 1 - i];
			this.cards[this.cardCount - 1 - i] = tmp;
		}
	}

	/**
	 * Marks the top someNumber cards to slide apart. advanceAnimation grows splitCounter, and
	 * relayout widens each gap after splitPos to 9 * splitCounter / layerCount; with layerCount 4
	 * that gives 2, 4, 6 and then 9 pixels. tickSplit stops the growth and shrinks the counter by
	 * 2 per call, clearing splitPos at 0 or below.
	 */
	public final void startSplit(int someNumber) {
		this.splitPos = this.cardCount - someNumber;
		this.splitCounter = 0;
		this.splitting = true;
	}

	public final void tickSplit() {
		if (this.splitPos != -1 && this.splitCounter > 0) {
			this.repaintFrom(0);
			this.splitting = false;
			this.splitCounter -= 2;
			if (this.splitCounter <= 0) {
				this.splitPos = -1;
			}

			this.relayout();
		}

	}

	/**
	 * Tells whether the gap after index is narrower than its normal spacing: 2 below faceUpCount
	 * and 9 otherwise, measured across for layout 2 and down for other layouts. Relies on relayout
	 * having filled entry index + 1.
	 */
	public final boolean isTightPair(int index) {
		int gap;
		if (this.layout == 2) {
			gap = this.xOffsets[index + 1] - this.xOffsets[index];
		} else {
			gap = this.yOffsets[index + 1] - this.yOffsets[index];
		}

		return index < this.faceUpCount && gap < 2 || index >= this.faceUpCount
				&& gap < 9;
	}

	/**
	 * Moves the cursor down until the card two below it sits on a squished gap, with a floor of 2;
	 * relayout then keeps the two cards on each side of the cursor unsquished. Returns false when
	 * the search ran below index 2.
	 */
	public final boolean stepBack() {
		int nextCard;
		for (nextCard = this.cursor; --nextCard >= 2 && !this
				.isTightPair(nextCard - 2); ) {
			;
		}

		this.cursor = Math.max(2, nextCard);
		this.relayout();
		return nextCard >= 2;
	}

	/**
	 * Mirror of stepBack: moves up to the first card whose neighbour two above has a squished gap,
	 * capped at cardCount - 3.
	 */
	public final boolean stepForward() {
		int nextCard;
		for (nextCard = this.cursor; ++nextCard <= this.cardCount - 1 - 2
				&& !this.isTightPair(nextCard + 2); ) {
			;
		}

		this.cursor = Math.min(this.cardCount - 1 - 2, nextCard);
		this.relayout();
		return nextCard <= this.cardCount - 1 - 2;
	}

	public final boolean isFullyFaceUp() {
		return this.cardCount > 0 && this.faceUpCount == this.cardCount
				&& this.animState == -1;
	}

	/**
	 * The order of steps matters because repaintFrom only covers indices below visibleCount. New
	 * cards are repainted after the count rises, and vanishing cards before it falls.
	 */
	public final void setVisibleCount(int newCount) {
		int oldCount;
		if (newCount > this.visibleCount) {
			// wenn wir neue Karten zeichnen müssen, sollten wir wenigstens
			// vom richtigen Anfangspunkt aus zeichnen
			oldCount = this.visibleCount;
			this.visibleCount = newCount;
			this.repaintFrom(oldCount);
		} else {
			this.repaintFrom(newCount);
			this.visibleCount = newCount;
		}

	}

	/**
	 * First counts how many gaps must shrink for the pile to fit on screen, then writes the
	 * per-card gaps, squishes the chosen ones, and finally turns the gaps into running positions.
	 */
	public final void relayout() {
		this.repaintFrom(0);
		int highestCard = this.faceUpCount;
		int stackedCards = this.cardCount - highestCard;
		int squishedUpperCards = 0;
		int squishedLowerCards = 0;
		int oberesEnde = this.cursor == -1 ? this.cardCount - 1 : this.cursor;
		int unterstesEnde = 0;
		if (this.type != 5) {
			unterstesEnde = this.computeShiftIndex();
		}

		// Cards being dragged out of this pile still reserve space.
		if (GameMIDletHOYLE.dragSource == this) {
			stackedCards += GameMIDletHOYLE.dealtPile.cardCount;
		}

		// The top card is measured by the full card size rather than by a gap, so one gap is
		// dropped from the count.
		if (stackedCards == 0) {
			--highestCard;
		} else {
			--stackedCards;
		}

		// Karten zusammenschieben, falls der Stapel über den Bildschirmrand hinausragt
		int unsquishedSpace;
		if (this.layout == 2) {
			unsquishedSpace = GameView.screenWidth - this.posX;
			for (int necessarySpace = stackedCards * 2 + 16; necessarySpace > unsquishedSpace; --stackedCards) {
				++squishedLowerCards;
				necessarySpace -= 2;
			}
		}
		else if (this.layout == 1) {
			// Needed height is 2 per lower card, 9 per other card and 27 for the full top card,
			// checked against the screen height minus 10 pixels below posY.
			unsquishedSpace = highestCard * 2 + stackedCards * 9 + 27;
			int maxUsableSpace = GameView.screenHeight - 10 - this.posY;
			// At least this many wide gaps stay unsquished, one more when the shift index lies
			// outside the cursor's window of two cards either side; type 5 keeps only one.
			int minKeptCards = 5;
			if (this.type == 5) {
				minKeptCards = 1;
			} else if (oberesEnde != -1 && (unterstesEnde < oberesEnde - 2
					|| unterstesEnde > oberesEnde + 2)) {
				++minKeptCards;
			}

			// Lower gaps already measure 2, so claiming them frees nothing. The next loop saves 7
			// for each wide gap turned to 2, and the last saves 2 for each squished gap turned to
			// 0. Example: 20 pixels over the limit squishes 3 wide gaps, saving 21.
			while (unsquishedSpace > maxUsableSpace && highestCard > 0) {
				unsquishedSpace += -2 + 2;
				--highestCard;
				++squishedUpperCards;
			}

			while (unsquishedSpace > maxUsableSpace && stackedCards > minKeptCards) {
				unsquishedSpace += -9 + 2;
				--stackedCards;
				++squishedUpperCards;
			}

			while (unsquishedSpace > maxUsableSpace && squishedUpperCards > 0) {
				unsquishedSpace += -2;
				--squishedUpperCards;
				++squishedLowerCards;
			}
		}

		int currentCard;
		for (currentCard = 0; currentCard < this.cardCount; ++currentCard) {
			this.xOffsets[currentCard] = 0;
			this.yOffsets[currentCard] = 0;
			switch (this.layout) {
				case 1:
					if (currentCard < this.faceUpCount) {
						this.yOffsets[currentCard] = 2;
						break;
					}

					this.yOffsets[currentCard] = 9;
					break;
				case 2:
					this.xOffsets[currentCard] = 2;
					break;
				case 3:
					this.yOffsets[currentCard] = 18;
					break;
				case 4:
					if (this.splitPos != -1 && currentCard >= this.splitPos) {
						this.xOffsets[currentCard] = 9 * this.splitCounter / GameMIDletHOYLE.layerCount;
					}
			}
		}

		// setzt quetschbare Karten zusammen
		int[] offsets = null;
		switch (this.layout) {
			case 1:
				offsets = this.yOffsets;
				break;
			case 2:
				offsets = this.xOffsets;
		}

		if (offsets != null) {
			int startIndex = 0;
			int endIndex = this.cardCount;
			int step = 1;
			if (this.type == 5) {
				startIndex = this.cardCount - 1;
				endIndex = -1;
				step = -1;
			}

			// Squished gaps go to cards outside the cursor window and other than the shift index,
			// zero-width gaps first; type 5 walks from the top down and ignores the cursor window.
			for (currentCard = startIndex; currentCard != endIndex; currentCard += step) {
				if (currentCard != unterstesEnde
						&& (this.type == 5 || currentCard < oberesEnde - 2
						|| currentCard > oberesEnde + 2)) {
					if (squishedLowerCards > 0) {
						offsets[currentCard] = 0;
						--squishedLowerCards;
					} else if (squishedUpperCards > 0) {
						offsets[currentCard] = 2;
						--squishedUpperCards;
					}
				}
			}
		}

		// Koordinaten kumulieren
		int totalHeight = 0;
		int totalWidth = 0;

		// Prefix sums: entry k becomes the total of the gaps before card k, so the first card sits
		// at 0 and entry cardCount marks the end of the pile.
		for (currentCard = 0; currentCard < this.cardCount + 1; ++currentCard) {
			int currentXWidth = totalHeight;
			int currentYHeight = totalWidth;
			totalHeight += this.xOffsets[currentCard];
			totalWidth += this.yOffsets[currentCard];
			this.xOffsets[currentCard] = currentXWidth;
			this.yOffsets[currentCard] = currentYHeight;
		}

		this.repaintFrom(0);
		if (this.highlight != -1) {
			GameMIDletHOYLE.updateCursor();
		}

	}

	/**
	 * Picks, by GameMIDletHOYLE.state, the index that relayout never squishes; other states use
	 * the top card.
	 */
	public final int computeShiftIndex() {
		switch (GameMIDletHOYLE.state) {
			case 0:
				return GameMIDletHOYLE.countSequence(this);
			case 2:
				return GameMIDletHOYLE.findRunStart(this);
			case 3:
				return GameMIDletHOYLE.findSequenceStart(this);
			default:
				return this.cardCount - 1;
		}
	}

	public final void setOutlined(boolean outlined) {
		if (this.outlined != outlined) {
			this.outlined = outlined;
			this.repaintFrom(0);
		}

	}

	/**
	 * A triangle wave over animFrame minus swayFrameOffset that changes every 4 frames with a
	 * 32-frame period. For non-negative differences its steps run 1, 0, -1, -2, -1, 0, 1, 2. It is
	 * 0 while swaying is off or a flip animation runs.
	 */
	public final int getSway() {
		return this.swaying && this.animState == -1 ?
				Math.abs(((GameMIDletHOYLE.animFrame - GameMIDletHOYLE.swayFrameOffset) / 4 + 1) % 8 - 3) - 2 :
				0;
	}
}
