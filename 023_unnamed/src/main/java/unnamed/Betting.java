package unnamed;

/**
 * Betting state of the hand at the table, read by GameScreen's touch regions.
 * phase: 0 none, 1 dealing, 2 opponent to act, 3 player to act with no bet to face (check / bet),
 * 4 player to act facing a bet (call / raise), 5 showdown. The bet amount moves only in 3 and 4.
 */
public final class Betting {
	public static boolean locked;
	public static int phase;
	/** 0 fold, 1 check or call, 2 bet or raise. */
	public static int selectedOption = 1;
}
