package com.ixvovio.game;

/**
 * Maps a key code to a game action: the row of the key table that holds the code.
 */
public class LevelMap {
	private int[][] keyTable;

	public LevelMap(int[][] keyTable) {
		this.keyTable = keyTable;
	}

	/**
	 * Returns the row holding the key code (the lowest row if several do), or -1 if none does.
	 */
	public int toGameAction(int keyCode) {
		for (int r = 0; r < keyTable.length; r++) {
			for (int c = 0; c < keyTable[r].length; c++) {
				if (keyTable[r][c] == keyCode) {
					return r;
				}
			}
		}
		return -1;
	}
}
