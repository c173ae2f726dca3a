/*
 * Keeps the whole game in static fields shared with GameScreen and Betting, and moves between the
 * main menu, the name keyboard, the table and the result screen by setting gameState and
 * menuState. runLoop ticks every 50 ms, counting down opponentTimer and repainting, while
 * onKeyPressed routes each key by those two fields. A hand runs startHand, startRound and
 * playerTurn. playerActs then either closes the round or arms opponentTimer, so that opponentActs
 * runs on a later tick. closeRound returns uncalled chips and deals the board, and after four
 * betting rounds finish settles the pot by comparing handValue results.
 */
package com.ixvovio.game;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Betting;
import unnamed.BitmapFont;
import unnamed.Deck;
import unnamed.GameScreen;
import unnamed.HitRegion;
import unnamed.SoundManager;

/**
 * The poker table: a main menu, the name keyboard and one hand of Texas hold'em against one
 * opponent per visit to the table. GameScreen hands every canvas event here.
 * gameState 1 menus (menuState 0 main menu, 11 name keyboard), 3 the table, 12 "tap to continue".
 */
public class GameMIDletWSOP extends MIDlet {

	/**
	 * keysLocked is set together with Betting.locked while the opponent waits to act, and cleared
	 * at each player turn, at the hand's end and on hiding; onKeyPressed sets it again on resume
	 * if opponentTimer is still running.
	 */
	public static boolean doubleBuffered = true, keysLocked, starKeyEnabled;
	public static Graphics bufferGraphics;
	public static Image bufferImage;
	/**
	 * screenWidth and screenHeight come from the canvas in attachCanvas; gameState and menuState
	 * together decide what onKeyPressed and draw handle.
	 */
	public static int screenWidth, screenHeight, menuState, gameState;
	/**
	 * The letter that keyboardKey appends on KEY_NUM1; a FIRE on a letter key first sets it to 'A'
	 * + keyIndex.
	 */
	public static char typedChar;

	/** File endings per resource type: 1 image, 2 MIDI, 5 data, 9 MP3, 10 WAV. */
	private static final String[] EXTENSIONS = {null, ".png", ".mid", null, null, ".dat", null, null, null, ".mp3", ".wav"};
	/**
	 * Each id is built as type << 16 | file id, with type 10 being the WAV entry of EXTENSIONS.
	 */
	private static final int SOUND_DEAL = 10 << 16 | 1, SOUND_CHIPS = 10 << 16 | 2;
	/**
	 * Each seat posts ANTE at every hand, so a fresh pot starts at 20; BET_STEP is both the step
	 * and the floor of betAmount; OPPONENT_DELAY counts 50 ms ticks of runLoop, about 400 ms.
	 */
	private static final int ANTE = 10, BET_STEP = 10, START_CHIPS = 1000, OPPONENT_DELAY = 8, NAME_LENGTH = 8;
	/** GameScreen reports a height of 298; everything is laid out on the default phone's 220. */
	private static final int VIEW_HEIGHT = 220, KEY_COLUMNS = 7, KEYS = 27;
	private static final String[] MENU = {"PLAY", "SOUND", "VIBRATION", "EXIT"};
	/**
	 * Indexed by the category that handValue puts from bit 20, so the order must match: HIGH CARD
	 * is 0 and STRAIGHT FLUSH is 8.
	 */
	private static final String[] HANDS = {"HIGH CARD", "PAIR", "TWO PAIR", "THREE OF A KIND", "STRAIGHT",
			"FLUSH", "FULL HOUSE", "FOUR OF A KIND", "STRAIGHT FLUSH"};

	/**
	 * Set in attachCanvas; openResource and menuSelect use it, so neither works before a
	 * GameScreen is attached.
	 */
	private static GameMIDletWSOP midlet;
	private static GameScreen canvas;
	private static BitmapFont font;
	private static final Random random = new Random();
	private static boolean running, soundOn = true, vibrationOn = true;
	/**
	 * menuIndex selects within MENU; keyIndex selects among the KEYS on-screen keys, with 26 being
	 * OK.
	 */
	private static int menuIndex, keyIndex;
	/**
	 * Kept across hands and shown at the table; the keyboard starts from it and replaces it only
	 * with a non-empty entry.
	 */
	private static String playerName = "PLAYER";
	private static StringBuffer typed;

	private static final Deck deck = new Deck();
	/** Piles: index 0 holds the count, the cards follow. */
	private static final int[] playerCards = new int[3], opponentCards = new int[3], board = new int[6];
	/** Per seat, 0 the player and 1 the opponent: chips in hand, and chips bet this round. */
	private static final int[] chips = {START_CHIPS, START_CHIPS}, bets = new int[2];
	/**
	 * round counts the betting rounds closed in a hand, 0 to 4; opponentTimer is 0 except while
	 * the opponent waits to act; winner is 0 for the player, 1 for the opponent and 2 for a split.
	 */
	private static int pot, round, betAmount, opponentTimer, winner;
	private static String message = "";

	protected void startApp() {
		// Setup runs only on the first start; a later start just shows the canvas again.
		if (canvas == null) {
			new GameScreen(this);
			SoundManager.setDisplay(Display.getDisplay(this));
			font = new BitmapFont();
			InputStream in = openResource(1, 1);
			try {
				font.fontImage = Image.createImage(in);
			} catch (Exception e) {
				// A font image that fails to load falls back to a blank 1x1 image, so drawing text
				// still has an image.
				font.fontImage = Image.createImage(1, 1);
			} finally {
				closeStream(in);
			}
			in = openResource(5, 1);
			try {
				font.readFont(in);
			} finally {
				closeStream(in);
			}
			// menuState starts at 0, so the first screen is the main menu.
			gameState = 1;
			running = true;
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		onHide();
	}

	protected void destroyApp(boolean unconditional) {
		// runLoop checks running once per tick, so it stops after the tick in progress.
		running = false;
		SoundManager.stopSound();
	}

	public static void attachCanvas(GameMIDletWSOP instance, GameScreen screen) {
		midlet = instance;
		canvas = screen;
		screenWidth = screen.getWidth();
		screenHeight = screen.getHeight();
		// The buffer takes the canvas's reported size, while the layout itself fits within
		// VIEW_HEIGHT.
		bufferImage = Image.createImage(screenWidth, screenHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	public static void runLoop() {
		while (running) {
			// The countdown halts while paused, so a hidden game keeps the opponent waiting;
			// opponentActs fires on the tick the timer reaches 0, eight ticks after playerActs
			// arms it.
			if (!GameScreen.paused && opponentTimer > 0 && --opponentTimer == 0) {
				opponentActs();
			}
			refreshScreen();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void refreshScreen() {
		// serviceRepaints makes the paint finish before the loop sleeps.
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/** This build reads no start arguments. */
	public static void handleArgs(String[] args) {
	}

	public static void onHide() {
		// While paused, onKeyPressed only unpauses, so the next key acts on nothing else.
		GameScreen.paused = true;
		// GameScreen drops keys while they are locked (the opponent's turn): let the key that resumes through.
		keysLocked = false;
		SoundManager.stopSound();
	}

	/** The game stays paused when shown again, until a key is pressed. */
	public static void onShow() {
		canvas.repaint();
	}

	public static boolean isMenuVisible() {
		// True only on the main menu, not on the name keyboard, which also has gameState 1.
		return gameState == 1 && menuState == 0;
	}

	public static int cardCount(int[] pile) {
		return pile[0];
	}

	public static String cardName(int card) {
		// Card numbers run 0 to 51: card % 13 picks the rank and card / 13 the suit, so 51 is AS
		// and 18 is 7D.
		return "" + "23456789TJQKA".charAt(card % 13) + "CDHS".charAt(card / 13);
	}

	public static int randomInt(int limit) {
		// >>> 1 clears the sign bit, so the remainder lies in 0 to limit - 1; limit must be
		// positive.
		return (random.nextInt() >>> 1) % limit;
	}

	public static InputStream openResource(int type, int id) {
		// type picks the ending from EXTENSIONS, so openResource(5, 1) opens /1.dat from the root
		// of the class path.
		return midlet.getClass().getResourceAsStream("/" + id + EXTENSIONS[type]);
	}

	private static void closeStream(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}

	/** Resources are read as streams and never kept, so there is nothing to free. */
	public static void releaseResource(int type, int id) {
	}

	public static void onKeyReleased(int keyCode) {
	}

	public static void onKeyPressed(int keyCode) {
		// A key while paused only resumes the game; keysLocked comes back on if the opponent's
		// countdown is still running.
		if (GameScreen.paused) {
			GameScreen.paused = false;
			keysLocked = opponentTimer > 0;
			return;
		}
		int action = direction(keyCode);
		if (gameState == 1 && menuState == 11) {
			keyboardKey(keyCode, action);
		} else if (gameState == 1) {
			if (action == Canvas.UP || action == Canvas.DOWN) {
				// UP adds MENU.length - 1, one step back modulo the length, so UP on PLAY wraps to
				// EXIT.
				menuIndex = (menuIndex + (action == Canvas.UP ? MENU.length - 1 : 1)) % MENU.length;
			} else if (action == Canvas.FIRE || keyCode == -6) {
				menuSelect();
			}
		} else if (gameState == 3) {
			tableKey(keyCode, action);
		} else if (gameState == 12 && (keyCode == Canvas.KEY_NUM0 || action == Canvas.FIRE || keyCode == -6)) {
			gameState = 1;
			menuState = 0;
		}
	}

	/** The number keys 2, 4, 6, 8 and 5 and the phone's arrows and fire, as one game action. */
	private static int direction(int keyCode) {
		// Number keys are checked first; other positive codes are characters and count as no
		// direction, while negative codes go through getGameAction.
		switch (keyCode) {
		case Canvas.KEY_NUM2: return Canvas.UP;
		case Canvas.KEY_NUM8: return Canvas.DOWN;
		case Canvas.KEY_NUM4: return Canvas.LEFT;
		case Canvas.KEY_NUM6: return Canvas.RIGHT;
		case Canvas.KEY_NUM5: return Canvas.FIRE;
		}
		if (keyCode > 0) {
			return 0;
		}
		try {
			return canvas.getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void menuSelect() {
		switch (menuIndex) {
		case 0:
			// The keyboard starts from the current name, so it can be kept or edited.
			typed = new StringBuffer(playerName);
			keyIndex = 0;
			menuState = 11;
			break;
		case 1:
			soundOn = !soundOn;
			SoundManager.setSoundEnabled(soundOn);
			SoundManager.stopSound();
			break;
		case 2:
			vibrationOn = !vibrationOn;
			SoundManager.setVibrationEnabled(vibrationOn);
			SoundManager.vibrate(100);
			break;
		default:
			// destroyApp stops the loop and the sound before the MIDlet reports itself destroyed.
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	private static void keyboardKey(int keyCode, int action) {
		// FIRE on a letter key becomes a KEY_NUM1 press with that letter; FIRE on the last key,
		// OK, falls through to the confirm branch.
		if (action == Canvas.FIRE && keyIndex < KEYS - 1) {
			typedChar = (char) ('A' + keyIndex);
			keyCode = Canvas.KEY_NUM1;
		}
		if (keyCode == Canvas.KEY_NUM1) {
			// Letters past NAME_LENGTH, 8, are dropped.
			if (typed.length() < NAME_LENGTH) {
				typed.append(typedChar);
			}
		} else if (keyCode == Canvas.KEY_NUM0 || keyCode == -6 || action == Canvas.FIRE) {
			// An empty entry keeps the old name; confirming starts a hand straight away.
			if (typed.length() > 0) {
				playerName = typed.toString();
			}
			menuState = 0;
			startHand();
		} else if (keyCode == -7) {
			if (typed.length() > 0) {
				typed.setLength(typed.length() - 1);
			}
		} else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			// LEFT adds KEYS - 1, one step back modulo 27, so LEFT on A reaches OK.
			keyIndex = (keyIndex + (action == Canvas.LEFT ? KEYS - 1 : 1)) % KEYS;
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			// UP adds 20, seven back modulo 27; since 27 is not a multiple of 7, wrapping shifts
			// the column: DOWN from key 24 gives 31 % 27 = 4.
			keyIndex = (keyIndex + (action == Canvas.UP ? KEYS - KEY_COLUMNS : KEY_COLUMNS)) % KEYS;
		}
	}

	private static void tableKey(int keyCode, int action) {
		if (keyCode == -7) {
			// Leaving the table gives up the hand.
			finish(1, false);
			// finish has set gameState 12; this overrides it to go straight back to the menu.
			gameState = 1;
			return;
		}
		// Locked while the opponent waits and after the hand ends; only leaving the table still
		// works.
		if (Betting.locked) {
			return;
		}
		if (action == Canvas.UP || action == Canvas.DOWN) {
			// UP adds 2, one step back modulo 3, so the options cycle through FOLD, CHECK/CALL and
			// BET/RAISE.
			Betting.selectedOption = (Betting.selectedOption + (action == Canvas.UP ? 2 : 1)) % 3;
		} else if ((action == Canvas.LEFT || action == Canvas.RIGHT) && (Betting.phase == 3 || Betting.phase == 4)) {
			// most is the stack left after calling, with BET_STEP as a floor so the range is never
			// empty; with 50 chips and nothing to call, betAmount runs from 10 to 50 in steps of
			// 10.
			int most = Math.max(BET_STEP, chips[0] - (bets[1] - bets[0]));
			betAmount = Math.max(BET_STEP, Math.min(most, betAmount + (action == Canvas.LEFT ? -BET_STEP : BET_STEP)));
		} else if (action == Canvas.FIRE) {
			playerActs(Betting.selectedOption);
		}
	}

	private static void startHand() {
		// If either seat cannot post the ante, both are reset to START_CHIPS, which puts the total
		// back at 2000.
		if (chips[0] < ANTE || chips[1] < ANTE) {
			chips[0] = chips[1] = START_CHIPS;
		}
		deck.shuffle();
		// Emptying a pile only resets its count; the old cards stay in the array past it.
		playerCards[0] = opponentCards[0] = board[0] = 0;
		// Alternate dealing gives each seat two hole cards.
		for (int i = 0; i < 2; i++) {
			deal(playerCards);
			deal(opponentCards);
		}
		pot = 0;
		for (int seat = 0; seat < 2; seat++) {
			chips[seat] -= ANTE;
			pot += ANTE;
		}
		round = 0;
		message = "";
		gameState = 3;
		SoundManager.play(SOUND_DEAL);
		startRound();
	}

	private static void deal(int[] pile) {
		// The count is bumped first and the card stored at the new count, so the first card goes
		// to pile[1].
		pile[++pile[0]] = deck.takeCard();
	}

	private static void startRound() {
		// Bets count only this round; closeRound compares them, so they must start at 0.
		bets[0] = bets[1] = 0;
		// Each round's bet starts at 20, with CHECK/CALL selected.
		betAmount = 2 * BET_STEP;
		Betting.selectedOption = 1;
		playerTurn();
	}

	private static void playerTurn() {
		// Phase 4 applies when the opponent has put in more this round, so the buttons read CALL
		// and RAISE.
		Betting.phase = bets[1] > bets[0] ? 4 : 3;
		Betting.locked = keysLocked = false;
	}

	private static void pay(int seat, int amount) {
		// Clamped to the stack, so a short seat goes all in and the pot grows only by what was
		// paid.
		amount = Math.min(amount, chips[seat]);
		chips[seat] -= amount;
		bets[seat] += amount;
		pot += amount;
	}

	/** The player acts first in every round; a check or a bet hands the turn to the opponent. */
	private static void playerActs(int option) {
		// toCall is positive only after the opponent has bet.
		int toCall = bets[1] - bets[0];
		if (option == 0) {
			finish(1, false);
			return;
		}
		// A bet or raise pays the call plus betAmount: facing a 20 bet with betAmount 20 puts in
		// 40.
		pay(0, toCall + (option == 2 ? betAmount : 0));
		SoundManager.play(SOUND_CHIPS);
		// Calling a bet ends the round; a check, bet or raise waits for the opponent.
		if (option == 1 && toCall > 0) {
			closeRound();
		} else {
			Betting.phase = 2;
			Betting.locked = keysLocked = true;
			// Keys stay locked until opponentActs runs from runLoop.
			opponentTimer = OPPONENT_DELAY;
		}
	}

	/** The opponent calls any bet, and with chips left bets itself with a pair or better when checked to. */
	private static void opponentActs() {
		// A positive difference means the player bet or raised, which the opponent calls, all in
		// if short.
		int toCall = bets[0] - bets[1];
		if (toCall > 0) {
			pay(1, toCall);
			message = "OPPONENT CALLS";
			closeRound();
		} else if (handValue(opponentCards) >= 1 << 20 && chips[1] > 0) {
			pay(1, 2 * BET_STEP);
			message = "OPPONENT BETS";
			playerTurn();
		} else {
			message = "OPPONENT CHECKS";
			closeRound();
		}
	}

	private static void closeRound() {
		// The part of a bet that the other seat could not call goes back to the bettor.
		int over = bets[0] - bets[1], seat = over > 0 ? 0 : 1;
		// For example, a player all in for 50 against the opponent's 20 leaves over at 30, which
		// goes back to the player and out of the pot; with even bets over is 0 and nothing moves.
		chips[seat] += Math.abs(over);
		pot -= Math.abs(over);
		round++;
		// Round 4 comes after the river's betting, so the board holds five cards at the showdown.
		if (round == 4) {
			finish(0, true);
			return;
		}
		// The first close deals three cards and the next two deal one each, for 3, 4, then 5 board
		// cards.
		for (int i = round == 1 ? 3 : 1; i > 0; i--) {
			deal(board);
		}
		SoundManager.play(SOUND_DEAL);
		startRound();
	}

	/** Ends the hand: at the showdown the better hand wins, else the given seat takes the pot. */
	private static void finish(int seat, boolean showdown) {
		String hand = "";
		if (showdown) {
			int mine = handValue(playerCards), theirs = handValue(opponentCards);
			// Equal values split the pot as seat 2.
			seat = mine > theirs ? 0 : mine < theirs ? 1 : 2;
			// Names the higher category, which is the winner's or the shared one.
			hand = " - " + HANDS[Math.max(mine, theirs) >> 20];
		}
		winner = seat;
		if (seat == 2) {
			chips[0] += pot / 2;
			// The opponent gets the odd chip: a pot of 25 splits 12 and 13.
			chips[1] += pot - pot / 2;
			message = "SPLIT POT" + hand;
		} else {
			chips[seat] += pot;
			message = (seat == 0 ? playerName : "OPPONENT") + " WINS" + hand;
		}
		if (seat == 0) {
			SoundManager.vibrate(200);
		}
		pot = 0;
		// Phase 5 marks a showdown, which drawTable uses to show the opponent's cards.
		Betting.phase = showdown ? 5 : 0;
		Betting.locked = true;
		keysLocked = false;
		opponentTimer = 0;
		gameState = 12;
	}

	/**
	 * The best five-card hand of the two hole cards and the board, as one number that orders
	 * hands: the category (HANDS) from bit 20, then five ranks of four bits, highest first.
	 */
	static int handValue(int[] hole) {
		// counts holds how many cards there are of each rank, and suits a rank bit mask per suit;
		// the board cards follow the hole cards, hole[0] + board[0] in all.
		int[] counts = new int[13], suits = new int[4];
		for (int i = 1; i <= hole[0] + board[0]; i++) {
			int card = i <= hole[0] ? hole[i] : board[i - hole[0]];
			counts[card % 13]++;
			suits[card / 13] |= 1 << card % 13;
		}
		int ranks = 0, flush = 0;
		for (int s = 0; s < 4; s++) {
			ranks |= suits[s];
			int n = 0;
			for (int r = 0; r < 13; r++) {
				// Counts the bits of this suit; with seven cards, only one suit can reach five.
				n += suits[s] >> r & 1;
			}
			if (n >= 5) {
				flush = suits[s];
			}
		}
		// A straight within the flush suit's own bits is a straight flush; a straight that mixes
		// suits does not count here.
		if (flush != 0 && straightTop(flush) >= 0) {
			return value(8, straightTop(flush), -1, 0, 0);
		}
		int quad = -1, trip = -1, pair = -1, pair2 = -1;
		// The loop runs from ace down, so the first trip and the first two pairs are the highest.
		// A second trip lands in pair through the >= 2 test, which makes two trips a full house.
		for (int r = 12; r >= 0; r--) {
			if (counts[r] == 4) {
				quad = r;
			} else if (counts[r] == 3 && trip < 0) {
				trip = r;
			} else if (counts[r] >= 2) {
				if (pair < 0) {
					pair = r;
				} else if (pair2 < 0) {
					pair2 = r;
				}
			}
		}
		// Kickers come from all ranks present minus those already used: 1 for quads, 2 for trips,
		// 1 for two pair, 3 for a pair and 5 for high card.
		if (quad >= 0) return value(7, quad, -1, ranks, 1);
		if (trip >= 0 && pair >= 0) return value(6, trip, pair, 0, 0);
		// A flush ranks by the five highest bits of its own suit.
		if (flush != 0) return value(5, -1, -1, flush, 5);
		if (straightTop(ranks) >= 0) return value(4, straightTop(ranks), -1, 0, 0);
		if (trip >= 0) return value(3, trip, -1, ranks, 2);
		// A third pair's rank stays in ranks, so it can be the two-pair kicker.
		if (pair2 >= 0) return value(2, pair, pair2, ranks, 1);
		if (pair >= 0) return value(1, pair, -1, ranks, 3);
		return value(0, -1, -1, ranks, 5);
	}

	/** The top rank of the highest straight in a set of ranks (the ace also counts low), or -1. */
	private static int straightTop(int ranks) {
		// Shifting left moves rank r to bit r + 1 and copies the ace to bit 0, so A-2-3-4-5 is
		// bits 0 to 4. The window bits top - 3 to top + 1 hold ranks top - 4 to top, so the wheel
		// returns 3 (the five) and ten to ace returns 12.
		ranks = ranks << 1 | ranks >> 12 & 1;
		for (int top = 12; top >= 3; top--) {
			if ((ranks >> top - 3 & 0x1F) == 0x1F) {
				return top;
			}
		}
		return -1;
	}

	/**
	 * Packs the category, then up to five 4-bit ranks, padding with zero nibbles, so the category
	 * always sits at bit 20 and higher numbers win. A pair of aces with K, Q and J is 1 << 20 | 12
	 * << 16 | 11 << 12 | 10 << 8 | 9 << 4.
	 */
	private static int value(int category, int first, int second, int rest, int kickers) {
		int v = category, n = 0;
		if (first >= 0) {
			v = v << 4 | first;
			// Used ranks are cleared from rest so they are not counted again as kickers.
			rest &= ~(1 << first);
			n++;
		}
		if (second >= 0) {
			v = v << 4 | second;
			rest &= ~(1 << second);
			n++;
		}
		for (int r = 12; r >= 0 && kickers > 0; r--) {
			if ((rest >> r & 1) != 0) {
				v = v << 4 | r;
				n++;
				kickers--;
			}
		}
		for (; n < 5; n++) {
			v <<= 4;
		}
		return v;
	}

	public static void draw(Graphics g) {
		// Blue for the menus, green for the table and the result screen.
		g.setColor(gameState == 1 ? 0x102040 : 0x0A6020);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (gameState == 1 && menuState == 11) {
			drawKeyboard(g);
		} else if (gameState == 1) {
			drawMenu(g);
		} else {
			drawTable(g);
		}
		// The PAUSED label is drawn over whichever screen is shown.
		if (GameScreen.paused) {
			text(g, "PAUSED", screenWidth / 2, 100, Graphics.HCENTER);
		}
	}

	private static void text(Graphics g, String s, int x, int y, int anchor) {
		font.drawText(g, s, x, y, anchor);
	}

	/**
	 * The region is set 1 pixel larger on each side than the drawn button; a null region draws the
	 * button without setting any region.
	 */
	private static void button(Graphics g, HitRegion region, String label, int x, int y, int w, int h, boolean selected) {
		g.setColor(selected ? 0x3060A0 : 0x204060);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, h - 1);
		text(g, label, x + w / 2, y + 3, Graphics.HCENTER);
		if (region != null) {
			region.setBounds(x - 1, y - 1, w + 2, h + 2);
		}
	}

	private static void softKeys(Graphics g, String left, String right, HitRegion rightRegion) {
		// The soft keys sit on the bottom row of the 220-pixel layout, at y 202.
		int y = VIEW_HEIGHT - 18;
		if (left != null) {
			button(g, GameScreen.leftSoftKey, left, 0, y, 60, 18, false);
		}
		button(g, rightRegion, right, screenWidth - 60, y, 60, 18, false);
	}

	private static void drawMenu(Graphics g) {
		button(g, GameScreen.menuUp, "UP", screenWidth / 2 - 20, 30, 40, 16, false);
		for (int i = 0; i < MENU.length; i++) {
			String label = MENU[i] + (i == 1 ? (soundOn ? " ON" : " OFF") : i == 2 ? (vibrationOn ? " ON" : " OFF") : "");
			// Only the selected row takes the menuCenter region, so a tap there acts on the
			// current item.
			button(g, i == menuIndex ? GameScreen.menuCenter : null, label, 20, 52 + 22 * i, screenWidth - 40, 18, i == menuIndex);
		}
		button(g, GameScreen.menuDown, "DOWN", screenWidth / 2 - 20, 144, 40, 16, false);
		softKeys(g, "SELECT", "", GameScreen.rightSoftKey);
	}

	private static void drawKeyboard(Graphics g) {
		text(g, "NAME", screenWidth / 2, 60, Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawRect(20, 80, screenWidth - 41, 16);
		text(g, typed.toString(), screenWidth / 2, 84, Graphics.HCENTER);
		// Each key is a seventh of the screen wide; key b sits in column b % 7 and row b / 7, in
		// 17-pixel rows from y 131.
		int w = screenWidth / KEY_COLUMNS;
		for (int b = 0; b < KEYS; b++) {
			String label = b < KEYS - 1 ? String.valueOf((char) ('A' + b)) : "OK";
			button(g, null, label, b % KEY_COLUMNS * w, 131 + b / KEY_COLUMNS * 17, w, 17, b == keyIndex);
			// Regions for the keys are made on the first draw and moved on every paint.
			if (GameScreen.buttons[b] == null) {
				GameScreen.buttons[b] = new HitRegion(0, 0, 0, 0, label);
			}
			GameScreen.buttons[b].setBounds(b % KEY_COLUMNS * w, 131 + b / KEY_COLUMNS * 17, w, 17);
		}
		softKeys(g, "OK", "DEL", GameScreen.rightSoftKey);
	}

	private static void drawCards(Graphics g, int[] pile, int x, int y, boolean faceUp) {
		// Cards step 24 pixels apart, with pile[0] as the count.
		for (int i = 1; i <= cardCount(pile); i++, x += 24) {
			g.setColor(faceUp ? 0xFFFFFF : 0x802020);
			g.fillRect(x, y, 22, 30);
			g.setColor(0);
			g.drawRect(x, y, 21, 29);
			if (faceUp) {
				text(g, cardName(pile[i]), x + 11, y + 10, Graphics.HCENTER);
			}
		}
	}

	private static void drawTable(Graphics g) {
		text(g, "OPPONENT " + chips[1], 4, 4, 0);
		// The opponent's cards show only on the result screen after a showdown; after a fold they
		// stay face down.
		drawCards(g, opponentCards, 4, 16, gameState == 12 && Betting.phase == 5);
		drawCards(g, board, 4, 54, true);
		text(g, "POT " + pot, screenWidth - 4, 90, Graphics.RIGHT);
		drawCards(g, playerCards, 4, 100, true);
		text(g, playerName + " " + chips[0], 4, 134, 0);
		text(g, message, screenWidth / 2, 146, Graphics.HCENTER);
		if (gameState == 12) {
			text(g, "TAP TO CONTINUE", screenWidth / 2, 170, Graphics.HCENTER);
			return;
		}
		// toCall chooses CALL/RAISE over CHECK/BET; w splits the width into three buttons with
		// 2-pixel gaps.
		int toCall = bets[1] - bets[0], w = (screenWidth - 8) / 3;
		button(g, GameScreen.betCenter2, "FOLD", 2, 158, w, 18, Betting.selectedOption == 0);
		button(g, GameScreen.betCenter1, toCall > 0 ? "CALL" : "CHECK", 4 + w, 158, w, 18, Betting.selectedOption == 1);
		button(g, GameScreen.betCenter3, toCall > 0 ? "RAISE" : "BET", 6 + 2 * w, 158, w, 18, Betting.selectedOption == 2);
		// The bet amount controls show only while the player is to act.
		if (Betting.phase == 3 || Betting.phase == 4) {
			button(g, GameScreen.betLeft, "<", 2, VIEW_HEIGHT - 40, 24, 18, false);
			text(g, String.valueOf(betAmount), 40, VIEW_HEIGHT - 37, Graphics.HCENTER);
			button(g, GameScreen.betRight, ">", 54, VIEW_HEIGHT - 40, 24, 18, false);
		}
		softKeys(g, null, "MENU", GameScreen.rightSoftKeyInGame);
	}
}
