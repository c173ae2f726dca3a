/*
 * Holds the game's fixed text: difficulty and option labels, menu entries, rules pages, credits
 * and about text, in-play message sets, and the rows of the stats screen. Several arrays are read
 * by index alongside tables in the MIDlet, so their order and length must stay in step with those
 * tables.
 */
package com.ixvovio.game;

/**
 * Text constants used by the game.
 */
public class GameStrings
{
  /**
   * Indexed by difficulty and by the shown high score level, both kept within 0 to 2.
   */
  public static final String difficultyNames[] =
  { "Rookie", "Pro", "Veteran" };

  /**
   * The order matches the options menu rows: sound toggle, vibration toggle, difficulty.
   */
  public static final String optionLabels[] =
  {
	"Sounds: ", "Vibration: ", "Difficulty: "
  };

  // menus
  public static final String mainMenuItems[] =
  {
    "Play Game", "Options", "High Scores", "Game Rules",
    "Credits", "Legal", "About"
  };

  public static final String formationNames[] =
  {
     "Middle", "Balanced", "Corners"
  };

  /**
   * Index 0 must stay Return to game, because commandAction treats selecting index 0 as Back.
   */
  public static final String[] pauseMenuItems =
  {
    "Return to game",  "Exit to menu"
  };

  /**
   * Same rule as pauseMenuItems; selecting any other index here leaves the application.
   */
  public static final String[] quitMenuItems =
  {
    "Return to game", "Exit Game"
  };

  /**
   * Same order as rulesTexts, so topic n opens the page rulesTexts[n].
   */
  public static final String rulesTopics[] =
  {
    "The Game", "Offense", "Kicking a Goal",
    "Defense", "Defending the Goal", "Scoring"
  };

  public static final String[] rulesTexts = {
    "Get ready to clash on the field with over-the-top game play and intense adrenaline pumping action in Prime Sports (TM) Soccer '04.  First person views will put your opponent's cleats up close and personal as you charge for the goal. ",
    "Press Left or Right on the D-pad to find an open Forward. Open Forwards display a number above their heads. Pass by pressing 1, 2, or 3 on the keypad\n\nSelect your Offensive formation by pressing 7, 8, or 9 on the keypad at anytime to increase the forward's chance of being open.",
    "Press the OK button to pick your location on the Location Meter. Press the OK button again to pick the amount of power.",
    "Press Left or Right on the D-pad to move your defender and block the Offense before they can make a pass.\n\nSelect your Defensive formation by pressing 7, 8, or 9 on the keypad at anytime to increase your chances of stealing the ball.",
    "Press Left or Right on the D-pad to move your Goalie in the direction of the kick attempt.",
    "Each goal is 10 points. Bonus points are awarded for passes, steals and blocks."
  };

  public static final String creditsText =
	    "Prime Sports (TM) Soccer '04 conceived by Alan Pike\n\n" +
	    "Design\nOwen Hartley\nPeter Lang\n\n" +
	    "Engineers\nCarl Weston\nNeil Archer\n\n" +
	    "Art Director\nRafe Connell\n\n" +
	    "Executive Producer\nGlen Marsh\n\n" +
	    "Producer\nOwen Hartley\n\n" +
	    "CTO\nTom Renner\n\n" +
	    "Technical Director\nPaul Ashby\n\n" +
	    "Project Manager\nEric Dunmore\n\n" +
	    "Audio\nSimon Tate\n\n" +
	    "QA Manager\nVictor Hale\n\n" +
	    "QA Lead\nIan Prescott\n\n" +
	    "QA\nMark Elden\nColin Ferris\nDean Morrow\nHugh Palmer" +
	    "\nNora Keane\nWade Harlow\nLewis Crane\nFrank Oakley"
	    ;

  /**
   * Shown after a failed high score save, and also included in aboutText.
   */
  public static final String noticeText =
	  "The high score feature requires 5k minimum of available storage space on your phone.";
  public static final String aboutText =
	    "Prime Sports (TM) Soccer '04 v.1.0_56\n\n" +
	    noticeText +
	    "\nFor customer support, go to www.bluefin.example" +
	    ".\n\n" +
	    "20040312" +
	    "-" +
	    "1851" +
	    "\n" +
	    "$Name: FSS_20040312_J5 $"
	    ;

  public static final String[] defenseMessages =
  {
    "Stop the offense!",
	"You're on Defense!",
	"Destroy the offense!",
	"Protect the Goal!"
  };
  public static final String[] offenseMessages =
  {
    "You've got the ball!",
    "You're on offense!",
	"Breakaway from the D!",
	"Go for the Goal!"
  };
  public static final String[] stealMessages =
  {
    "Steal!",
	"Picked!"
  };
  public static final String[] saveMessages =
  {
    "Save!",
	"Nice Stop!"
  };
  public static final String[] goalMessages =
  {
    "Gooooal!",
	"Nice Shot!",
	"Goal!"
  };
  public static final String[] missMessages =
  {
    "Miss!",
	"No Good!"
  };
  /**
   * Index 0 is shown when the local total is at least the opponent's, so a tie reads as a win.
   */
  public static final String[] resultMessages =
  {
    "You win!",
    "You lose"
  };

  /**
   * Row positions are fixed because showState fills values by index: points at rows 1 and 2, the
   * score at row 4, game stats at rows 7 to 12 and bonuses at rows 15 to 18, with blanks for
   * headers and spacers.
   */
  public static final String statLabels[] =
  {
    "***Scoring***",
	"You",
	"Opponent",
	"",
    "Score",
	"",
    "***Game Stats***",
    "Goals",
    "Shots on Goal",
    "Saves",
    "Pass Attempts",
    "Pass Comp",
    "Steals",
    "",
    "***Bonus Points***",
    "Goals",
    "Passing",
    "Defense",
    "Saves"
  };

 }
