/*
 * Constant tables for the game: sound sequences handed to the MIDI player, plus level parameter
 * and flag tables.
 */
package com.ixvovio.game;

public interface GameData
{
  // audio sequences passed to the sound player
  public static final int[] startCue = { 0 };
  public static final int[] resumeCue = { 1 };

  /**
   * Passed with the index-aligned trackLoops to setSongIds the first time gameplay starts.
   */
  public static final int[] trackIds =
  { 1, 2, 3, 4, 5 };
  public static final int[] trackLoops =
  {
	1, 2, 2, 4, 3
  };

  public static final int[] levelParams = {
	      0,57,0,0,0,0,3
  };

  public static final byte[] flagTable = {
	      0, 6, 6, 6, 6, 6, 34, 6, 6, 6, 34, 6, 6, 6, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34,
	      34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6, 0, 34, 0, 6, 0, 6, 6
	    };

}
