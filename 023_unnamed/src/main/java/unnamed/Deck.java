package unnamed;

import com.ixvovio.game.GameMIDletWSOP;

public final class Deck {
	
	private int[] cards;
	public char drawIndex;
	
	/**
	 * Creates a new deck of 52 cards and resets the draw index.
	 */
	public Deck() {
		cards = new int[52];
		reset();
	}
	
	/**
	 * Sets the drawIndex to 0 and sets the deck in the order 0,1,2,3,4,...,51.
	 * The result is a Deck with all its cards available for draw. 
	 */
	public final void reset() {
		drawIndex = 0;
		for (int i=0; i<52; i++) cards[i] = i;
	}
	
	/**
	 * Regenerates deck order randomly, also reset draw index.
	 */
	public final void shuffle() {
		for (int i=0; i<52; i++) {
			// Each position i swaps with a random position from i to 51, so every order is equally
			// likely if randomInt is uniform.
			int n = i + randomIndex(52-i);
			int swap = cards[n];
			cards[n] = cards[i];
			cards[i] = swap;
		}
		drawIndex = 0;
	}
	
	/**
	 * Removes and returns a random card from unused cards (those that have not been drawn).
	 * 
	 * @return
	 * A random order card (randomly draw a card from unused cards).
	 */
	public final int draw() {
		return takeCard();
	}
	
	/**
	 * Finds the given card among the cards that have not been drawn.
	 * 
	 * @param c
	 * The card to search for
	 * @return
	 * The position of the card in the deck, or -1 if it is not available
	 */
	public final int indexOf(int c) {
		// Only positions from drawIndex upward are searched, so drawn cards are never found.
		int i = this.drawIndex;
		while (i<52 && c!=cards[i]) { i++; }
		return i<52? i : -1;
	}
	
	/**
	 * Moves every card of the given pile out of the available cards.
	 * The cards of the pile start at index 1.
	 *
	 * @param pile
	 * The pile whose cards are taken from the deck
	 */
	public final void moveAllToPile(int[] pile) {
		// The pile's count comes from cardCount and its cards start at index 1; cards already
		// drawn are skipped.
		for (int i=1; i<= GameMIDletWSOP.cardCount(pile); i++) {
			moveToPile(pile[i]);
		}
	}
	
	/**
	 * Moves the given card to the drawn cards, if it is still available.
	 * 
	 * @param c
	 * The card to move
	 */
	public final void moveToPile(int c) {
		int pickIndex = indexOf(c);
		if (pickIndex!=-1) {
			int swap		 = cards[pickIndex];
			cards[pickIndex] = cards[drawIndex];
			cards[drawIndex] = swap;
			drawIndex++;
		}
	}
	
	/**
	 * Removes and gets a card, which is randomly chosen from available cards and moves it to the card pile.
	 */
	public final int takeCard() {
		// Requires drawIndex below 52; once all 52 are drawn, randomIndex gets a limit of 0.
		int pickIndex = drawIndex + randomIndex(52-drawIndex);
		int card 			= cards[pickIndex];
		cards[pickIndex]  = cards[drawIndex]; // this is needed to avoid duplicate picked cards
		cards[drawIndex] = card;
		drawIndex++;
		return card;
	}

	/**
	 * 
	 * Returns the string representation of the Deck, drawn cards are at the left (begins at 0) and remaining unused cards at the right  
	 *
	 * @return
	 * The string representation of the Deck
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("* ");
		for (int i=0; i< drawIndex; i++) {
			sb.append(GameMIDletWSOP.cardName(cards[i])+" ");
		}
		sb.append("\n* ");
		for (int i=drawIndex; i<52; i++) {
			sb.append(GameMIDletWSOP.cardName(cards[i])+" ");
		}
		return sb.toString();
	}
	
	public final int cardAt(int index) {
		return cards[index];
	}
	

	/**
	 * 
	 * Generates a random index
	 *
	 * @param limit
	 * The top limit of the number to randomly generate (0<=number generated<limit)
	 * 
	 * @return
	 * The generated number
	 */
	private int randomIndex(int limit) {
		return GameMIDletWSOP.randomInt(limit);
    }
    

}
