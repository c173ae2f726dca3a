package unnamed;

import com.ixvovio.game.GameMIDletChess;

/**
 * Runs the CPU's search (GameMIDletChess.b_12) on its own thread, so the player can watch, open the
 * menu or ask for the move now while it thinks. The answer is posted in pendingMove, which the
 * game tick picks up.
 */
public final class SearchThread implements Runnable {
	public static volatile int pendingMove = -1;
	private static volatile boolean aborted;
	private static Thread thread;

	public static synchronized void start() {
		if (isThinking()) {
			return;
		}
		aborted = false;
		thread = new Thread(new SearchThread());
		thread.start();
	}

	public void run() {
		GameMIDletChess.k_6 = System.currentTimeMillis();
		int best = GameMIDletChess.b_12();
		if (!aborted && best != -1) {
			pendingMove = best;
		}
	}

	/** Also true while a posted move waits to be played, so no second search starts on it. */
	public static boolean isThinking() {
		return thread != null && thread.isAlive() || pendingMove != -1;
	}

	/** Stops the search and waits for it; no move is posted. */
	public static void abort() {
		aborted = true;
		Thread running = thread;
		if (running != null) {
			try {
				running.join();
			} catch (InterruptedException ex) {
			}
		}
		pendingMove = -1;
	}

	public static boolean isAborted() {
		return aborted;
	}
}
