/*
 * Runs the game's interface as a numbered state machine on the MIDP lifecycle. The first startApp
 * builds the display, menu view, sound player and offscreen buffer, reads saved high scores and
 * options, and starts resource loading; onLoaded then either creates the game or shows an error
 * screen. commandAction turns each command, the current state and the selected menu index into a
 * target state. showState builds that screen and records state and previousState, which Back
 * returns to. onGameEvent maps game changes to half-time, game-over and pause screens, and game
 * over leads through initials entry into a three-level, five-rank high score table.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main class of the game.
 */
public final class GameMIDlet extends MIDlet
  implements CommandListener, Runnable
{
  // Java objects
  public Display display;
  private com.ixvovio.wnet.NetworkManager network;

  // game objects
  private com.ixvovio.resource.ImageBank resources;
  private com.ixvovio.sound.MidiPlayer sound = null;
  private MenuScreen view;
  /**
   * Shared offscreen buffer, sized to the menu view in initialize; it is public and static, so it
   * is reachable without a reference to this MIDlet.
   */
  public static Image offscreenImage;
  public static Graphics offscreenGraphics;

  public Font defaultFont;
  public Font titleFont;

  // constants
  public final Command quitCommand = new Command("Quit", Command.CANCEL, 1000);
  public final Command exitCommand = new Command("Exit", Command.EXIT, 1000);
  /**
   * Null, so the command == nullCommand test in commandAction matches a null command and handles
   * it like Exit.
   */
  public final Command nullCommand = null;
  public final Command backCommand = new Command("Back", Command.BACK, 1000);
  public final Command noCommand = new Command("No", Command.CANCEL, 1000);
  public final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1000);
  public final Command okCommand = new Command("Ok", Command.OK, 1000);
  public final Command yesCommand = new Command("Yes", Command.OK, 1000);

  /**
   * Blank-label commands that commandAction compares by identity. They step the high score table
   * between levels or change the highlighted option; previousCommand moves backward and
   * nextCommand forward.
   */
  public final Command previousCommand = new Command("", Command.SCREEN, 2000);
  public final Command nextCommand = new Command("", Command.SCREEN, 2000);

  // UI objects
  private GameScreen gameCanvas;
  private GameLoop game;

  /**
   * Cleared by onLoaded only after createGame has run. stopAndReset loops on it, and volatile
   * makes a write from another thread visible to that loop.
   */
  private volatile boolean initPending = true;
  private boolean active = true;
  private int pendingScore;
  private TextBox initialsBox = null;
  /**
   * Starts as STARTUP and changes only when showState runs; until then commandAction ignores every
   * command.
   */
  private int state = VIEW_STATE_STARTUP;
  /**
   * Set by showState whenever the state changes, and overwritten by some states; the Back command
   * returns here.
   */
  private int previousState; // state to return to

  /**
   * Index 0 is sound and index 1 is vibration, matching optionLabels and the setSoundEnabled and
   * setVibrationEnabled calls. difficulty runs 0 to 2 and selects both a difficulty name and a
   * high score level.
   */
  public boolean[] optionToggles = new boolean[] { true, true };
  public int difficulty = 0;
  /**
   * Snapshot of the options, taken when the options menu is opened from the title screen; Back
   * from that menu copies it back.
   */
  public boolean[] savedToggles = new boolean[optionToggles.length];
  public int savedDifficulty;
  /**
   * Set after the first failed high score save. Once it is true, a failed save moves on to the
   * table without showing the storage notice again.
   */
  private boolean retryInitials = false;
  /**
   * Text for the loading, status, message and error screens, set through showMessage.
   */
  String message;
  /**
   * Once a cue has played, later playCue calls play nothing.
   */
  private boolean alertPlayed = false;
  private boolean pendingStop = false;
  /**
   * Makes sure the gameplay track list is given to the player only on the first entry into
   * RESUME_GAME.
   */
  private boolean soundStarted = false;

  public GameMIDlet()
  {
	defaultFont = Font.getDefaultFont();
	titleFont = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
  }

  /** Called by the application system. */
  public void startApp()
      throws MIDletStateChangeException
  {
	try
	{
	    // display is null only until initialize runs, so this branch is the first start; later
	    // calls follow a pause.
	    if (display == null)
	    {
	      initialize();
	    }
	    else
	    {
	        // resume a paused game
	        if (gameCanvas != null && display.getCurrent() == gameCanvas
	            && state == VIEW_STATE_RESUME_GAME && game != null)
	        {
		        // Resumes only when the game canvas is current in RESUME_GAME. Otherwise the game
		        // stays paused until play is chosen again, and showState then resumes it.
		        game.resume();
	        }
	    }
	} catch (Exception e) { }
  }

  /**
   * Initializes the application. Shows a progress screen, loads the saved
   * data and starts loading the resources.
   */
  private void initialize()
  {
	  display = Display.getDisplay(this);

	  // Show a blank loading screen
	  Form loadingScreen = new Form(null);
	  loadingScreen.append("Initializing...");
	  display.setCurrent(loadingScreen);

	  // Create the resource loader
	  resources = new com.ixvovio.resource.ImageBank(this, network);

	  sound = new com.ixvovio.sound.MidiPlayer(this);
	  view = new MenuScreen(this, resources);

	  // The buffer is created after the view because its size comes from the view.
	  int viewHeight = view.getHeight();
	  offscreenImage = Image.createImage(view.getWidth(), viewHeight);
	  offscreenGraphics = offscreenImage.getGraphics();

	  // read settings from RMS
	  loadHighScores();
	  // Must follow the MidiPlayer creation, because loadOptions and the saveOptions it may call
	  // push the sound and vibration settings into the player. loadHighScores, just before it,
	  // writes default tables when no record exists.
	  loadOptions();

	  // start loading the resources
	  resources.startLoading();
  }

  /** Called by the application system. */
  public void pauseApp()
  {
    // pause the game
    if (game != null)
    {
        game.pause();
    }
  }

  /** Called by the application system. */
  public void destroyApp(boolean unconditional)
  {
	// Clears the game canvas that the title screen put into the view's scene, before the game loop
	// is stopped and dropped.
	view.scene = null;
    if (game != null)
    {
    	game.stop();
    	game = null;
    }

    gameCanvas = null;

    if (network != null)
    {
      network.close();
      network = null;
    }

    if (resources != null)
    {
      resources.release();
      resources = null;
    }

    // Reports the destroyed state to the platform. commandAction also calls destroyApp(true)
    // directly to leave from the quit menu and from the error screen.
    notifyDestroyed();
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // process input if ready
    if (state == VIEW_STATE_INITIALIZING || state == VIEW_STATE_STARTUP)
    {
    	// Input is dropped until showState has run for the first time.
    	return;
    }

    try
    {
        boolean menuSelected = false;
        boolean skipUpdate = false;
        // Defaults to the current state, so a Cancel, or an OK with no matching case, redraws the
        // same screen in place.
        int nextState = state;
        // Stays -1 unless the current screen is a List or the MenuScreen; the menu cases below use
        // it as a table index.
        int menuNum = -1;

        if (displayable instanceof List)
        {
          menuNum = ((List)displayable).getSelectedIndex();
        }
        else if (displayable instanceof MenuScreen)
        {
        	menuNum = ((MenuScreen)displayable).getSelectedIndex();
        }

        if (command == okCommand || command == List.SELECT_COMMAND)
        {
          menuSelected = true;

          switch(state)
          {
    		// Index 0 is Return to game. Rewriting the command to Back lets the Back branch below
    		// send the user to previousState.
    		case VIEW_STATE_QUIT_MENU:
    			if (menuNum == 0)
    			{
    				// back button acts as Return
    				command = backCommand;
    			}
    			else // not return
    			{
    				// skipUpdate stops showState from running after the MIDlet has been destroyed.
    				destroyApp(true);
    				skipUpdate = true;
    			}
    			break;
    		case VIEW_STATE_TITLE_SCREEN:
    			// The menu index maps through menuStates, e.g. 0 (Play Game) goes to CONTROLS and
    			// 1 goes to OPTIONS_MENU. An index of -1 throws, and the catch below leaves the
    			// screen unchanged.
    			nextState = menuStates[menuNum];
    			break;
    		case VIEW_STATE_OPTIONS_MENU:
    			// OK keeps the options, which adjustOption has already saved.
    			nextState = VIEW_STATE_TITLE_SCREEN;
    			break;
    		case VIEW_STATE_HIGH_SCORES:
    			nextState = VIEW_STATE_TITLE_SCREEN;
    			break;
    		case VIEW_STATE_HELP_MENU:
    			// Topic index n maps to the rules page HTP_SCREEN + n, e.g. 2 gives state 12.
    			nextState = rulesStates[menuNum];
    			break;
    		case VIEW_STATE_CONTROLS:
    		case VIEW_STATE_END_OF_HALF:
    			// OK on the controls page or on the half-time stats continues play.
    			nextState = VIEW_STATE_RESUME_GAME;
    			break;
    		case VIEW_STATE_PAUSED:
    			if (menuNum == 0)
    			{
    				// back button acts as Return
    				command = backCommand;
    			}
    			else // not return
    			{
    				// Exit to menu resets the game through beginIntro(true) before the title
    				// screen is shown.
    				game.beginIntro(true);
    				nextState = VIEW_STATE_TITLE_SCREEN;
    			}
    			break;
    		case VIEW_STATE_GAME_OVER:
    			// Total stat 0 is the local player's points. It is kept here for addHighScore,
    			// which runs after the initials are entered.
    			pendingScore = game.getTotalStat(0);
    			if (isHighScore(pendingScore))
    			{
    				nextState = VIEW_STATE_HIGH_SCOREINIT;
    			}
    			else
    			{
	    			// else skip to the high score table
	    			nextState = VIEW_STATE_HIGH_SCORES_GAME;
    			}
    			break;
    		case VIEW_STATE_HIGH_SCOREINIT: // end entry of initials

    			// addHighScore changes the in-memory table before it saves, whatever the save
    			// result.
    			if (!addHighScore(initialsBox.getString(), pendingScore) && !retryInitials)
    			{
    				skipUpdate = true; // show the notice, then return to the initials dialog (pick a new name)
    				retryInitials = true;
    				loadHighScores(); // drop the unsaved entry so the next attempt inserts it once
    				showMessage(VIEW_STATE_SHOW_MESSAGE, GameStrings.noticeText);
    				// Set after showMessage, because showState for SHOW_MESSAGE resets
    				// previousState to the title screen.
    				previousState = VIEW_STATE_HIGH_SCOREINIT; // Back returns to the initials dialog
    			}
    			else
    			{
    				nextState = VIEW_STATE_HIGH_SCORES_GAME;
    			}
    			// Each visit to HIGH_SCOREINIT builds a new box.
    			initialsBox = null;

    			break;
    		case VIEW_STATE_HIGH_SCORES_GAME:
    			// proceed to rematch dialog
    			nextState = VIEW_STATE_REMATCH;
    			break;
          }
        }
        else if (command == previousCommand)
        {
        	switch(state)
        	{
    		// Steps the shown level down with wrap-around, e.g. 0 becomes -1 and then 2. In state
    		// 3, showHighScores gets false and draws no title, names or scores.
    		case 3:
    		case VIEW_STATE_HIGH_SCORES:
    		case VIEW_STATE_HIGH_SCORES_GAME:
    			if (--selectedLevel < 0)
    			{
    				selectedLevel = 2;
    			}
    			showHighScores(state != 3);
    			break;
    		case VIEW_STATE_OPTIONS_MENU:
    			// menuSelected lets the redraw below run; showState then sees the same state and
    			// only updates the option texts.
    			menuSelected = true;
    			adjustOption(menuNum, -1);
    			break;
        	}
        }
        else if (command == nextCommand)
        {
        	switch(state)
        	{
    		case 3:
    		case VIEW_STATE_HIGH_SCORES:
    		case VIEW_STATE_HIGH_SCORES_GAME:
    			// Steps the level up with wrap-around, so 2 becomes 0.
    			if (++selectedLevel > 2)
    			{
    				selectedLevel = 0;
    			}
    			showHighScores(state != 3);
    			break;
    		case VIEW_STATE_OPTIONS_MENU:
    			menuSelected = true;
    			adjustOption(menuNum, 1);
    			break;
        	}
        }

      if (command == backCommand)
      {
        // go back one level if possible
        nextState = previousState;

        // restore old option values
        if (state == VIEW_STATE_OPTIONS_MENU)
        {
        	// adjustOption saved every change as it was made, so restoring the snapshot must also
        	// rewrite the record and resend the sound and vibration settings.
        	optionToggles[0] = savedToggles[0];
        	optionToggles[1] = savedToggles[1];
        	difficulty = savedDifficulty;
        	saveOptions();
        }
      }
      else if (command == exitCommand || command == nullCommand)
      {
        if (game != null)
        {
        	// Only the game loop is paused here; no new screen is shown.
        	skipUpdate = true;
        	game.pause();
        }
      }
      else if (command == quitCommand)
      {
        // From the error screen, Quit leaves the application at once; from any other screen it
        // opens the quit menu.
        if (state == VIEW_STATE_ERROR)
        {
        	skipUpdate = true;
    		destroyApp(true);
        }
        else
        {
    		nextState = VIEW_STATE_QUIT_MENU;
        }
      }
      else if (command == yesCommand)
      {
        // Yes and No come from the rematch screen: Yes starts play again and No returns to the
        // title screen.
        nextState = VIEW_STATE_RESUME_GAME;
      }
      else if (command == noCommand)
      {
        nextState = VIEW_STATE_TITLE_SCREEN;
      }
      else if (command != cancelCommand && !menuSelected)
      {
        // don't update unless something was selected
        skipUpdate = true;
      }

      // update UI
      if (!skipUpdate)
      {
          // Any Exception in command handling is swallowed by the catch below, so a failure leaves
          // the current screen as it was.
          showState(nextState);
      }
    }
    catch(Exception e)
    {
    }
  }

  // display-related methods

  // MIDlet view states
  private static final int VIEW_STATE_STARTUP = -4;
  /**
   * Negative states come before the menus are in use; commandAction ignores input in STARTUP and
   * INITIALIZING.
   */
  private static final int VIEW_STATE_INITIALIZING = -3;
  private static final int VIEW_STATE_LOADING = -2;
  private static final int VIEW_STATE_STATUS_MESSAGE = -1;

  // menu view states
  private static final int VIEW_STATE_QUIT_MENU = 0;

  private static final int VIEW_STATE_TITLE_SCREEN = 1;
  private static final int VIEW_STATE_OPTIONS_MENU = 4;
  private static final int VIEW_STATE_HIGH_SCORES = 5;
  private static final int VIEW_STATE_HELP_MENU = 6;
  /**
   * Rules pages use the six consecutive values 10 to 15, so no other state may take a value in
   * that range.
   */
  private static final int VIEW_STATE_HTP_SCREEN = 10;
  private static final int VIEW_STATE_CONTROLS = 22;

  private static final int VIEW_STATE_CREDITS = 7;
  private static final int VIEW_STATE_LEGAL = 8;
  private static final int VIEW_STATE_ABOUT = 9;

  // gameplay and game-related view states
  private static final int VIEW_STATE_RESUME_GAME = 24;
  private static final int VIEW_STATE_PAUSED = 25;
  private static final int VIEW_STATE_END_OF_HALF = 26;
  private static final int VIEW_STATE_GAME_OVER = 27;
  private static final int VIEW_STATE_HIGH_SCOREINIT = 29;
  private static final int VIEW_STATE_HIGH_SCORES_GAME = 30;
  private static final int VIEW_STATE_REMATCH = 31;
  private static final int VIEW_STATE_SHOW_MESSAGE = 34;

  // error view
  private static final int VIEW_STATE_ERROR = 35;

  // high scores table data fields
  private String highScoreNames[][];
  /**
   * The name and score tables are indexed [level][rank]: three difficulty levels by five ranks,
   * best score first. loadHighScores allocates and fills them.
   */
  private int highScoreScores[][];
  private String highScoreTags[][];
  private int highScoreTagValues[][];
  /**
   * Level whose table is on screen. It is set from difficulty when a table opens and cycled by the
   * previous and next commands.
   */
  private int selectedLevel = 0;

  // main menu
  private static final int menuStates[] =
  {
    VIEW_STATE_CONTROLS,     // play game
    VIEW_STATE_OPTIONS_MENU, // options
    VIEW_STATE_HIGH_SCORES,  // high scores
    VIEW_STATE_HELP_MENU,    // game instructions
    VIEW_STATE_CREDITS,      // credits
    VIEW_STATE_LEGAL, 	  // legal
    VIEW_STATE_ABOUT   	  // about
  };

  // rules menu
  private static final int rulesStates[] =
  {
    VIEW_STATE_HTP_SCREEN,  // the game
    VIEW_STATE_HTP_SCREEN + 1,  // offense
    VIEW_STATE_HTP_SCREEN + 2,  // kicking
    VIEW_STATE_HTP_SCREEN + 3, // defense
    VIEW_STATE_HTP_SCREEN + 4, // defending the goal
    VIEW_STATE_HTP_SCREEN + 5  // scoring
  };

  /** Stores a message and switches to the given state. */
  private void showMessage(int nextState, String text)
  {
    message = text;
    showState(nextState);
  }

  /**
   * Gives the On or Off suffix that is appended to the toggle labels on the options menu.
   */
  private String onOff(boolean on)
  {
	  return on ? "On" : "Off";
  }

  /** Changes the MIDlet's currently displayed screen. */
  public void showState(int newState)
  {
    // remember previous UI
    if (newState != state)
    {
      // previousState changes only on a real change, so redrawing the same state keeps the Back
      // target. state itself is written only at the very end, so the cases below can still compare
      // against the old state.
      previousState = state;
    }

    Displayable menuScreen = null, gameTarget = null, nextView = null;
    String menuItems[] = null, menuValues[] = null, menuText = null;
    String menuTitle = null, menuText2 = null;

    // screenShown marks cases that set the display themselves; it skips the shared menu and
    // command code at the end.
    boolean screenShown = false;
    boolean scrollText = false;
    boolean fontChange = false;
    boolean menuHeaderOnly = false;
    boolean resetView = false;
    boolean cancelCommandEnabled = false;
    boolean showRestartMenu = false;
    boolean quitCommandEnabled = false;
    boolean hasExitCommand = false;
    boolean hasOkCommand = false;
    boolean hasMenuBackCommand = true;

    switch (newState)
    {
      case VIEW_STATE_INITIALIZING:
        menuText = "Initializing...";
        break;
      case VIEW_STATE_LOADING:
      case VIEW_STATE_STATUS_MESSAGE:
        menuText = message;
        break;
      case VIEW_STATE_QUIT_MENU:
        menuItems = GameStrings.quitMenuItems;
        menuHeaderOnly = true;
        hasOkCommand = true;
        break;
      // title screen
      case VIEW_STATE_TITLE_SCREEN:
        menuItems = GameStrings.mainMenuItems;
        // Hands the game canvas to the menu view as its scene; destroyApp clears it.
        view.scene = gameCanvas;
        fontChange = true;
        quitCommandEnabled = true;
        hasOkCommand = true;
        hasMenuBackCommand = false;
        break;
      case VIEW_STATE_OPTIONS_MENU:
    	// The snapshot is taken only when arriving from the title screen. Redraws after each
    	// adjustment come from the options state itself and must not overwrite it.
    	if (state == VIEW_STATE_TITLE_SCREEN)
    	{
    	      // save options
    	      savedToggles[0] = optionToggles[0];
    	      savedToggles[1] = optionToggles[1];
    	      savedDifficulty = difficulty;
    	}
        // Each row is a label plus its current value, e.g. difficulty 1 gives "Difficulty: Pro".
        menuItems = new String[GameStrings.optionLabels.length];
        menuItems[0] = GameStrings.optionLabels[0] +
    		onOff(optionToggles[0]);
        menuItems[1] = GameStrings.optionLabels[1] +
    		onOff(optionToggles[1]);
        menuItems[2] = GameStrings.optionLabels[2] +
        	GameStrings.difficultyNames[difficulty];
        fontChange = true;
        hasOkCommand = true;
        hasMenuBackCommand = true;
        break;
      case VIEW_STATE_HIGH_SCORES:
      case VIEW_STATE_HIGH_SCORES_GAME:
        view.clearMenu();
        // The table always opens on the current difficulty's level. showHighScores sets the
        // display itself, so screenShown skips the shared code.
        selectedLevel = difficulty;
        showHighScores(true);
        screenShown = true;
        break;
      case VIEW_STATE_HELP_MENU:
        menuItems = GameStrings.rulesTopics;
        // Forces Back to the title screen, even when the help menu was reached by going back from
        // a rules page.
        previousState = VIEW_STATE_TITLE_SCREEN; // go to main menu on back
        hasOkCommand = true;
        fontChange = true;
        break;
      case VIEW_STATE_CREDITS:
        menuText = GameStrings.creditsText;
        break;
      case VIEW_STATE_LEGAL:
        menuText = "Terms of use: By accessing Bluefin's services, you accept and agree to the terms of service and agree to be bound by them. For complete information on legal notices and terms of service, go to our web site www.bluefin.example from your PC browser.\n\nLiabilities: Bluefin advises against use of its service during activities, such as automobile driving, where distractions may produce a significant risk of accident. You acknowledge that use of Bluefin's services or games during such activities is at your sole risk and Bluefin will not be responsible for any direct, incidental, consequential, special or punitive damages resulting from your failure to comply with this warning. Bluefin will not be liable for Service Provider charges incurred while accessing our content.\n\nPrime Sports is a registered trademark of Prime Broadcasting Group, LLC.\n\nCopyright (c) 2003, 2004 Bluefin Inc. All Rights Reserved";
        break;
      case VIEW_STATE_ABOUT:
        menuText = GameStrings.aboutText;
        break;
      case VIEW_STATE_HTP_SCREEN:
      case VIEW_STATE_HTP_SCREEN + 1:
      case VIEW_STATE_HTP_SCREEN + 2:
      case VIEW_STATE_HTP_SCREEN + 3:
      case VIEW_STATE_HTP_SCREEN + 4:
      case VIEW_STATE_HTP_SCREEN + 5:
        // The page text index is the state minus HTP_SCREEN, e.g. state 13 shows rulesTexts[3].
        // Back from a page returns to the help menu.
        menuText = GameStrings.rulesTexts[newState - VIEW_STATE_HTP_SCREEN];
        previousState = VIEW_STATE_HELP_MENU;
        break;
      // controls shown before the game starts
      case VIEW_STATE_CONTROLS:
    	menuText =
    	"OFFENSE\n" +
    	  "D-pad left/right to juke defender.\n" +
    	  "\n" +
    	  "Pass/Kick \n1= LW1\n2= CF2\n3= RW3\n\n" +
    	  "Offensive Formations\n7= (Middle)\n8= (Balanced)\n9= (Corners)\n\n" +
    	 "DEFENSE\n" +
    	  "D-pad left/right to cover forward\n\n" +
    	  "Defensive Formations\n7= (MIddle)\n8= (Balanced)\n9= (Corners)\n\n" +
    	  "Goalie\nD-pad left/right to move goalie\n"
        ;
    	hasOkCommand = true;
    	hasMenuBackCommand = false;
    	break;
      // main gameplay state
      case VIEW_STATE_RESUME_GAME:
        // start music playing
        if (!soundStarted)
        {
        	soundStarted = true;
        	sound.setSongIds(GameData.trackIds,
        			GameData.trackLoops);
        }

        if (game != null)
        {
           	// A game still in play is resumed on the canvas. Otherwise resumeGame starts a new
           	// game and returns the canvas to show.
           	if (game.isPlaying())
           	{
        	  gameTarget = gameCanvas;
        	  game.resume();
           	}
           	else
           	{
            	gameTarget =
            		resumeGame();
           	}
        }

        hasExitCommand = true;
        hasMenuBackCommand = false;
        break;

      // pause menu
      case VIEW_STATE_PAUSED:
    	menuItems = GameStrings.pauseMenuItems;
        menuHeaderOnly = true;
        hasOkCommand = true;
        break;

      // half time and final stats
      case VIEW_STATE_END_OF_HALF:
      case VIEW_STATE_GAME_OVER:
        {
          // A tie counts as a win, because equal totals give index 0 of resultMessages.
          if (newState == VIEW_STATE_GAME_OVER)
          {
			  // determine if local player wins or loses
			  int gameResult =
				(game.getTotalStat(0) >=
				game.getTotalStat(1)) ? 0 : 1;
			  menuTitle = GameStrings.resultMessages[gameResult];
          }
          else
          {
        	  // half time
        	menuTitle = "End of Half";
          }

          menuItems = GameStrings.statLabels;
          // Values line up with statLabels row by row and stay blank for headers and spacers. Rows
          // 1 and 2 hold the two point totals, row 4 the match score, rows 7 to 12 the six game
          // stats and rows 15 to 18 the four bonus totals.
          menuValues = new String[menuItems.length];

          for (int x = 0; x < menuItems.length; x++)
          {
        	  menuValues[x] = "";
          }

          menuValues[1] = "" +
			  game.getTotalStat(0) + "pts";
		  menuValues[2] = "" +
			  game.getTotalStat(1) + "pts";

		  // display in-game score stats
		  menuValues[4] = "" + game.scoreA + '-' +
			  game.scoreB;

		  int statIn = 0;
		  // statIn walks stats columns 0 to 5 while statOut walks label rows 7 to 12. Each row
		  // pairs the local player's value with the opponent's as "a-b".
		  for (int statOut = 7; statOut < 13; statOut++)
		  {
			  menuValues[statOut] = "" +
				game.stats[0][statIn] + '-' +
				game.stats[1][statIn];
			  statIn++;
		  }

		  // show bonuses
		  statIn = 0;
		  // Bonus rows 15 to 18 take getStat indices 0 to 3 for each side, shown like "20-10pts".
		  for (int statOut = 15; statOut < 19; statOut++)
		  {
			  menuValues[statOut] = "" +
				game.getStat(0, statIn) + '-' +
				  game.getStat(1, statIn) + "pts";
			  statIn++;
		  }

		  hasOkCommand = true;
		  scrollText = true;
		  hasMenuBackCommand = false;

		  break;
        }

      // high scores entry prompt
      case VIEW_STATE_HIGH_SCOREINIT:
        // The initials box holds at most five characters of any kind and starts empty. Its only
        // command is OK, which brings commandAction back in this state to save the score.
        initialsBox = new TextBox("Enter Initials:",
          null, 5, TextField.ANY);

        initialsBox.addCommand(okCommand);
        initialsBox.setCommandListener(this);
        display.setCurrent(initialsBox);
        screenShown = true;
        break;

      // offer a rematch
      case VIEW_STATE_REMATCH:
		// With no OK command, the rematch screen gets Yes and No as its two commands.
		menuText = "Rematch?";
		menuText2 = "";
		menuTitle = "";
		showRestartMenu = true;
		hasMenuBackCommand = false;
		break;

      case VIEW_STATE_SHOW_MESSAGE:
		// Back from a message goes to the title screen, unless the caller sets previousState after
		// this returns.
		previousState = VIEW_STATE_TITLE_SCREEN;
		menuText = message;
		break;

      case VIEW_STATE_ERROR:
    	menuText = message;
    	hasMenuBackCommand = false;
    	// Error screen: black background, view marked dirty, and Quit as the only command, which
    	// leaves the application.
    	resetView = true;
        quitCommandEnabled = true;

        view.backgroundColor = 0;
        break;

      default:
        break;
    }

    // show the screen
    if (!screenShown)
    {
      // A state with neither items nor text, such as RESUME_GAME, only updates the commands on its
      // target screen, which is the game canvas.
      if (menuItems == null && menuText == null)
      {
        // no menu or text: update the commands of the target screen
        if (menuScreen != null || gameTarget != null)
        {
          nextView = gameTarget == null ? menuScreen : gameTarget;

    	  if (hasOkCommand)
    	  {
    		  nextView.addCommand(okCommand);
    	  }
    	  else
    	  {
    		  nextView.removeCommand(okCommand);
    	  }

    	  if (hasMenuBackCommand)
    	  {
    	    nextView.addCommand(backCommand);
    	  }
    	  else
    	  {
    	    nextView.removeCommand(backCommand);
    	  }

    	  if (hasExitCommand)
    	  {
    	    nextView.addCommand(exitCommand);
    	  }
    	  else
    	  {
    		nextView.removeCommand(exitCommand);
    	  }

    	  if (quitCommandEnabled)
    	  {
    	    nextView.addCommand(quitCommand);
    	  }
    	  else
    	  {
    		nextView.removeCommand(quitCommand);
    	  }
        }
      }
      else
      {
    	// Same state: the view's items or text are updated in place, without rebuilding its title.
    	if (newState == state)
    	{
    		if (menuItems != null)
    		{
    			view.updateItems(menuItems);
    		}
    		else
    		{
    			view.showTextMessage(
    				menuText);
    		}
    	}
    	else
    	{
    		// go to a new screen if necessary
    		if (resetView)
    		{
    			view.markDirty();
    		}

    		// Header-only menus (quit and pause) get an empty title and subtitle. Menus flagged
    		// with fontChange get the fixed two-line game title, and other screens keep any title
    		// set above.
    		if (menuHeaderOnly)
    		{
    			menuTitle = menuText2 = "";
    		}
    		else if (fontChange)
    		{
    			menuTitle = "Prime Sports";
    			menuText2 = "Soccer '04";
    		}
    		if (menuItems != null)
    		{
    			view.showItemsWithValues(menuTitle, menuText2, menuItems,
    					menuValues, scrollText);
    		}
    		else
    		{
    			view.showDialog(menuTitle, menuText2, menuText);
    		}
    	}

		// The first command given to setCommands is picked in the priority order Back, Exit, Quit,
		// Yes, Cancel. The second is OK, or No on the rematch screen, or nothing.
		Command rightCommand = null;
		if (hasMenuBackCommand)
		{
			rightCommand = backCommand;
		}
		else if (hasExitCommand)
		{
			rightCommand = exitCommand;
		}
		else if (quitCommandEnabled)
		{
			rightCommand = quitCommand;
		}
		else if (showRestartMenu)
		{
			rightCommand = yesCommand;
		}
		else if (cancelCommandEnabled)
		{
			rightCommand = cancelCommand;
		}

        view.setCommands(rightCommand,
    		  hasOkCommand ? okCommand : (showRestartMenu ? noCommand : null));
        nextView = view;
      }

      // set the screen we're showing
      display.setCurrent(nextView);
      // The listener is set again on each screen shown, so every command on it reaches
      // commandAction.
      nextView.setCommandListener(this);
    }

    // remember the current state of the UI
    state = newState;
  }

  /** Handles a state change reported by the game. */
  public void onGameEvent()
  {
	 // Game state 16 shows the half-time stats and plays song 3. State 17 shows the final stats
	 // only while play is on screen, so a screen already shown is not replaced. Any other value
	 // opens the pause menu.
	 switch(game.state)
	 {
	 case 16: // half time
		showState(VIEW_STATE_END_OF_HALF);
		sound.playSong(3, 0);
		break;
	 case 17: // end of game
		if (state == VIEW_STATE_RESUME_GAME)
		{
			showState(VIEW_STATE_GAME_OVER);
		}
		break;
	 default:
		showState(VIEW_STATE_PAUSED);
		break;
	 }
  }

  public void onLoaded(int status, String msg)
  {
    // Status 0 means the resources loaded. The menu view is shown with the startup cues, then the
    // game is created, and initPending is cleared last so stopAndReset stops waiting only once the
    // game exists.
    if (status == 0)
    {
      resources.setGroupState(1, 1);
      resources.loadGroup(1, 2);
      sound.setSongIds(GameData.startCue,
          GameData.resumeCue);
      view.setBackImage(2);
      display.setCurrent(view);
      view.showWithDelay(0, 3000);

      // create the game now
      createGame();
      initPending = false;
    }
    else // got an error loading
    {
    	// Every error branch replaces msg: status 2 gets a network message, 1, 3 and 4 get empty
    	// text, and anything else gets a generic one.
    	switch(status)
    	{
		case 1:
			msg = "";
			break;
		case 2:
			msg = "Network access error. Please check the " +
		    "network settings or try again.";
			break;
		case 3:
		case 4:
			msg = "";
			break;
		default:
			msg = "Initialization error";
			break;
		}

    	showMessage(VIEW_STATE_ERROR, msg);
    }
  }

  private void createGame()
  {
    // create the canvas (widget)
    gameCanvas = new GameScreen(this, resources);

    // create the game data
    game = new GameLoop(this,
    	resources, sound, gameCanvas);
    game.reset();
  }

  public void playCue(int cueIndex)
  {
	  if (cueIndex < 0)
	  {
		  return;
	  }

	  if (pendingStop)
	  {
		  pendingStop = false;
		  sound.stop();
	  }

	  // Plays only when sound is on and no cue has played yet; after the first cue, alertPlayed
	  // blocks all later ones.
	  if (sound != null && !alertPlayed)
	  {
		if (optionToggles[0])
		{
			alertPlayed = true;
			sound.playSong(
					cueIndex, 0);
		}
	  }
  }

  public void stopAndReset(int operation)
  {
    // Sets resource group 1 to state 2 and clears the back image. It then blocks the calling
    // thread in 100 ms sleeps until onLoaded has created the game, and only then shows the title
    // screen.
    resources.setGroupState(1, 2);
    view.setBackImage(-1);

    while (initPending)
    {
      try { Thread.sleep(100); } catch(Exception e) { }
    }

    showState(VIEW_STATE_TITLE_SCREEN);

    System.gc();
  }

  /** Starts a game. */
  private GameScreen resumeGame()
  {
	// pendingScore stays -1 until the next game over stores a real score.
	pendingScore = -1;

    // start the game
    if (game == null)
    {
      createGame();
    }
    // createGame runs here only when no game exists yet.
    game.start();
    return gameCanvas;
  }

  /** Reads the high scores from RMS. */
  private void loadHighScores()
  {
	// Record layout, shared with saveHighScores: for each of the three levels, five pairs of a UTF
	// name and an int score, best first. With no record, every entry becomes "XXX" with 0 and the
	// defaults are written back. Exceptions are swallowed, leaving the tables as far as they were
	// read. The method is called again after a failed save to replace the in-memory tables with
	// the stored ones.
	try
    {
      // read high scores (5 per difficulty level)
	  highScoreNames = new String[3][];
      highScoreScores = new int[3][];
      highScoreTags = new String[3][];
      highScoreTagValues = new int[3][];

  	  DataInputStream in = com.ixvovio.storage.RecordStoreUtil.openRecordStream("score", 1);

  	  for (int x = 0; x < 3; x++)
  	  {
  		highScoreNames[x] = new String[5];
  		highScoreScores[x] = new int[5];
  		highScoreTags[x] = new String[5];
  		highScoreTagValues[x] = new int[5];

  	    for (int y = 0; y < 5; y++)
  	    {
  		      if (in == null)
  		      {
  		    	// use default values
  		    	highScoreNames[x][y] = new String("XXX");
  		    	highScoreScores[x][y] = 0;
  		      }
  		      else
  		      {
  		    	highScoreNames[x][y] = new String(in.readUTF());
  		    	highScoreScores[x][y] = in.readInt();
  		      }
  	    }
  	  }

	  if (in == null)
	  {
		saveHighScores(); // save default high scores
	  }
	  else
	  {
        in.close();
	  }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Changes an option on the options menu.
   */
  private void adjustOption(int selected, int dir) {

	// Entries 0 and 1 flip whatever the direction. Entry 2 cycles the difficulty, e.g. 2 + 1 wraps
	// to 0 and 0 - 1 wraps to 2. Every change is saved at once.
	switch (selected) {
	case 0:
		optionToggles[0] = !optionToggles[0];
		break;
	case 1:
		optionToggles[1] = !optionToggles[1];
		break;
	case 2:
		difficulty += dir;
		if (difficulty > 2) {
			difficulty = 0;
		} else if (difficulty < 0) {
			difficulty = 2;
		}
		break;
	}

	// save the options
	saveOptions();
  }

  /**
   * Shows the high score table for the selected difficulty level.
   */
  private void showHighScores(boolean tableSelectionOnly)
  {
	// The subtitle shows the level between arrows, e.g. "< Pro >". With tableSelectionOnly false,
	// the title, names and scores all stay null.
	String title = null, subtitle = null;

	// show difficulty level
	subtitle = "< " + GameStrings.difficultyNames[selectedLevel] + " >";

	String[] names = null;
	int[] scores = null;

    if (tableSelectionOnly)
    {
    	title = "High Scores";
    	names = highScoreNames[selectedLevel];
    	scores = highScoreScores[selectedLevel];
    }

    view.showScores(title, subtitle, names, scores);

    // The table offers only OK; commandAction sends it to the title screen or, after a game, to
    // the rematch prompt.
    view.setCommands(null, okCommand);
    display.setCurrent(view);
    view.setCommandListener(this);
  }

  /** Returns whether a score is within the top 5. */
  private boolean isHighScore(int score)
  {
    // A score must beat the fifth entry for the current difficulty; equalling it is not enough.
    // With a last entry of 10, a score of 10 fails and 11 qualifies.
    int[] scores = highScoreScores[difficulty];

	// not a top high score
	if (score <= scores[4])
	{
	  return false;
	}
	else
	{
      return true;
	}
  }

  /**
   * Adds a player's initials to the high score list.
   * Returns false if the high scores list could not be
   * saved.
   */
  private boolean addHighScore(String name, int newScore)
  {
    // The position is the first rank whose score is lower, so ties go below existing entries.
    // Adding 30 to 50,40,30,20,10 stops at rank 3 and gives 50,40,30,30,20. The caller checks
    // isHighScore first, so the position is below 5.
    int scorePos = 0;

    String[] names = highScoreNames[difficulty];
    int[] scores = highScoreScores[difficulty];

    // Determine where to place the new score in the top 5
    while (scorePos < 5 &&
       newScore <= scores[scorePos])
    {
      ++scorePos;
    }

    // Move all the old high scores down the list
    for (int x = 4; x > scorePos; x--)
    {
      // Shifting from the bottom up overwrites, and so drops, the old fifth entry.
      names[x] = names[x - 1];
      scores[x] = scores[x - 1];
    }

    // Insert the new high score into the list
    names[scorePos] = name;
    scores[scorePos] = newScore;

    // store the high scores in the RMS
    return saveHighScores();
  }

  /** Stores the high scores to the RMS. Returns false if save failed. */
  private boolean saveHighScores()
  {
    // Writes the layout that loadHighScores reads and returns writeRecord's result; any exception
    // leaves status false.
    boolean status = false;

    try
    {
      // save new values to RMS
	  ByteArrayOutputStream bout = new ByteArrayOutputStream();
	  DataOutputStream out = new DataOutputStream(bout);

	  // write the new values for each level
	  for (int x = 0; x < 3; x++)
	  {
		String[] names = highScoreNames[x];
	    int[] scores = highScoreScores[x];

		// write the high score value
	    for (int y = 0; y < 5; y++)
	    {
		  out.writeUTF(names[y]);
		  out.writeInt(scores[y]);
	    }
	  }

	  status = com.ixvovio.storage.RecordStoreUtil.writeRecord("score",
	    		1, bout.toByteArray());
    }
    catch (Exception e)
    {
    }

    return status;
  }

  /** Stores the user's option settings. */
  private boolean saveOptions()
  {
	// send new values to player
	sound.setSoundEnabled(optionToggles[0]);
	// The settings reach the player before the write, so they apply even when storing fails.
	sound.setVibrationEnabled(optionToggles[1]);

    boolean status = false;

    try
    {
      // save new values to RMS
	  ByteArrayOutputStream bout = new ByteArrayOutputStream();
	  DataOutputStream out = new DataOutputStream(bout);

	  // Record layout: the difficulty int followed by one boolean per toggle, read back in the
	  // same order by loadOptions.
	  out.writeInt(difficulty);

	  // write the option toggles
	  for (int x = 0; x < optionToggles.length; x++)
	  {
		out.writeBoolean(optionToggles[x]);
	  }

	  status = com.ixvovio.storage.RecordStoreUtil.writeRecord("opt",
	    		1, bout.toByteArray());

	  // delete the record store if saving failed
	  if (!status)
	  {
		// When the write fails, the options store is deleted.
		com.ixvovio.storage.RecordStoreUtil.deleteStore("opt");
	  }

    }
    catch (Exception e)
    {
    }

    return status;
  }

  /** Reads the options from RMS. */
  private void loadOptions()
  {
	try
    {
  	  DataInputStream in = com.ixvovio.storage.RecordStoreUtil.openRecordStream("opt", 1);

  	  if (in != null)
  	  {
  		difficulty = in.readInt();

  	    for (int y = 0; y < optionToggles.length; y++)
  	    {
  	    	optionToggles[y] = in.readBoolean();
  	    }

        in.close();
	  }
  	  else // default values
  	  {
  		// With no stored record, the current defaults are written.
  		saveOptions();
  	  }
    }
    catch (Exception e)
    {
    }

	// set options now
	sound.setSoundEnabled(optionToggles[0]);
	// The settings are applied after reading, whether they came from the record or the defaults.
	// An exception part way through the read keeps the values read so far.
	sound.setVibrationEnabled(optionToggles[1]);
  }

public void run() {
}

}
