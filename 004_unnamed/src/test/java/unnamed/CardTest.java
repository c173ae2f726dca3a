package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/**
 * Landing on Community Chest draws the deck's top card: its message shows, its money is paid and the
 * card goes back under the deck.
 */
public class CardTest {

    @Test
    public void drawsACardAndGetsItsMoney() throws Exception {
        Mono2.toMenu("ms-demoDuration: 600");
        Mono2.newGame();
        // board laid out by reflection: the human starts on 8, so these dice (9) end on 17, and a
        // card that pays money (kind 0) is put on top of the Community Chest deck (1)
        Mono2.place(0, 8);
        byte[] cards = ((byte[][]) Phone.get(GameCore.class, "cardTable"))[1];
        byte card = 0;
        while (cards[card * 3] != 0 || cards[card * 3 + 1] != 0 || cards[card * 3 + 2] <= 0 || card == 3) {
            card++;
        }
        int pays = cards[card * 3 + 2];
        byte[] deck = ((byte[][]) Phone.get(GameCore.class, "deckTable"))[1];
        byte[] places = (byte[]) Phone.get(GameCore.class, "deckIndexes");
        for (int i = 0; i < 17; i++) {
            if (deck[i] == card) {
                deck[i] = deck[places[2]];
            }
        }
        deck[places[2]] = card;
        int under = places[3];
        Mono2.fireUntil("the card", 15000, () -> Mono2.field(0, 17) != 1500);
        assertEquals(17, Mono2.field(0, 3));
        assertEquals(1500 + pays, Mono2.field(0, 17));
        assertEquals(card, deck[under]);
        Phone.waitUntil("the card's message", 5000, () -> GameCore.mode == 7);
    }
}
