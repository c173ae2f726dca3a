/*
 * Holds the game's fixed data as static arrays filled once by the static initializer: two numeric
 * lookup curves, menu and option labels, event names, help pages and per-event control hints. The
 * arrays built from eventNames come after it in the same block. As a result, the four event
 * indices line up across eventNames, eventNamesWithNewlines and positions 1 to 4 of helpTopics and
 * helpTexts. Only the array references are final, so their elements can still be changed, and
 * every reader shares them.
 */
package com.ixvovio.game;

public class GameData
{
    public static final short[] progressCurve;
    public static final short[] accelerationCurve;
    public static final String[] playerNumbers;
    public static final String[] emptyStrings;
    public static final String[] mainMenu;
    public static final String[] mainMenuNoTournament;
    public static final String[] pauseMenuExitMenu;
    public static final String[] pauseMenuExitGame;
    public static final String[] pauseMenuExitApp;
    public static final String[] pauseMenuChooseEvent;
    public static final String[] gameMenuExitMenu;
    public static final String[] endMenuExitMenu;
    public static final String[] resumeOptions;
    public static final String[] levels;
    public static final String[] onOffOptions;
    public static final String highScoreStorageWarning = "The high score feature requires 5k minimum of available storage space on your phone.";
    public static final String[] eventNames;
    public static final String[] eventNamesWithNewlines;
    public static final String[] helpTopics;
    public static final String[] helpTexts;
    public static final String[] javelinHints;
    public static final String[] hammerHints;
    public static final String[] longJumpHints;
    
    static {
        // 91 entries, indices 0 to 90, rising from 0 to 1000. Early steps are about 17 or 18 each,
        // and index 30 holds 500. The steps then shrink to 0, and indices 89 and 90 both hold
        // 1000.
        progressCurve = new short[] {	
        		0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 
        		174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 
        		342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 
        		500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 
        		643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 
        		766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 
        		866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 
        		940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 
        		985, 988, 990, 993, 995, 996, 998, 999, 999, 1000,
        		1000
        };
        // 101 entries, indices 0 to 100, growing from 7 to 1000 with steps that widen. The first
        // ten entries stay between 7 and 11, while the last row climbs from 607 at index 90 to
        // 1000 at index 100.
        accelerationCurve = new short[] {
        		7, 7, 7, 8, 8, 9, 9, 10, 10, 11,
        		11, 12, 12, 13, 14, 14, 15, 16, 17, 17,
        		18, 19, 20, 21, 22, 24, 25, 26, 27, 29,
        		30, 32, 33, 35, 37, 39, 41, 43, 45, 47,
        		50, 52, 55, 58, 61, 64, 67, 71, 74, 78,
        		82, 86, 91, 95, 100, 105, 111, 116, 122, 129,
        		135, 142, 150, 157, 165, 174, 183, 192, 202, 212,
        		223, 235, 247, 259, 273, 287, 301, 317, 333, 350,
        		368, 387, 407, 427, 449, 472, 497, 522, 549, 577,
        		607, 638, 670, 705, 741, 779, 819, 861, 905, 951,
        		1000
        };
        // Eleven labels, so playerNumbers[n] is "#n" for n from 0 to 10.
        playerNumbers = new String[] { "#0", "#1", "#2", "#3", "#4", "#5", "#6", "#7", "#8", "#9", "#10" };
        // A shared zero-length array for any place that needs a String[] with nothing in it.
        emptyStrings = new String[0];
        // Positions differ from mainMenuNoTournament, which drops Tournament and Standings. For
        // example, Options is index 3 here but 2 there, so code reading a selected index must know
        // which array was shown.
        mainMenu = new String[] {
        		"Warm up", "Track Meet", "Tournament", "Options",
        		"Standings", "High Scores", "Rules", "About"
        };
        mainMenuNoTournament = new String[] {
        		"Warm up", "Track Meet", "Options",
        		"High Scores", "Rules", "About"
        };
        // The pause menus share the first label and differ only in the exit text.
        // pauseMenuChooseEvent adds a middle entry, which puts Exit to menu at index 2 instead of
        // 1.
        pauseMenuExitMenu = new String[] { "Return to game", "Exit to menu" };
        pauseMenuExitGame = new String[] { "Return to game", "Exit Game" };
        pauseMenuExitApp = new String[] { "Return to game", "Exit App" };
        pauseMenuChooseEvent = new String[] { "Return to game", "Choose event", "Exit to menu" };
        // gameMenuExitMenu and endMenuExitMenu hold the same labels as pauseMenuExitMenu but are
        // separate arrays, so editing one leaves the others as they are.
        gameMenuExitMenu = new String[] { "Return to game", "Exit to menu" };
        endMenuExitMenu = new String[] { "Return to game", "Exit to menu" };
        resumeOptions = new String[] { "Continue", "New Meet" };
        levels = new String[] { "Amateur", "Pro" };
        onOffOptions = new String[] { "On", "Off" };
        // This order fixes the event index used by eventNamesWithNewlines, helpTopics and
        // helpTexts: 0 hurdles, 1 javelin, 2 long jump, 3 hammer.
        eventNames = new String[] { 
        		"110m Hurdles", "Javelin Throw", "Long Jump", "Hammer Throw"
        };
        // Built from eventNames, so it must stay after that assignment; each name gets one
        // trailing line break.
        eventNamesWithNewlines = new String[] {
        		eventNames[0] + "\n", eventNames[1] + "\n", eventNames[2] + "\n", eventNames[3] + "\n"
        };
        // Parallel to helpTexts: entry i here titles the page helpTexts[i], and both arrays hold
        // seven entries, with the events at 1 to 4 in eventNames order.
        helpTopics = new String[] {
        		"The Game", eventNames[0], eventNames[1], eventNames[2],
        		eventNames[3], "Scoring", "Tournaments"
        };
        // Seven pages made by string concatenation, where the commas between pages sit at the end
        // of a concatenated run. A misplaced comma or plus would merge or split pages and break
        // the pairing with helpTopics. The embedded line breaks start the Hint and Penalty
        // paragraphs on new lines when wrapText splits the text.
        helpTexts = new String[] {
        		"THE GAME: Take your digital track star and compete in " +
        		"four different events including the 110-meter Hurdles, " +
        		"Javelin Throw, Long Jump, and the Hammer Throw! Each event " +
        		"consists of three attempts. You must complete all four events " +
        		"to post a score.", "HURDLES: See the Quick Guide for game controls.\n" +
        		"Hint: Press and HOLD the jump key when approaching each hurdle. Keeping " +
        		"maximum speed and timing each hurdle will result in the best times.\n" +
        		"Penalty: Stumbling over a hurdle will decrease your speed.", 
        		"JAVELIN THROW: See the Quick Guide for game controls.\n" +
        		"Hint: To wind up, press and HOLD the throw key BEFORE reaching " +
        		"the fault line. Releasing when meter is in the green zone will " +
        		"increase the distance. \n" +
        		"Penalty: Releasing the javelin beyond the fault line will immediately end the attempt.", 
        		"LONG JUMP: See the Quick Guide for game controls.\n" +
        		"Hint: Press and HOLD the jump key at the fault line to jump. Continue " +
        		"holding the key until the top of the jump is reached then release for the landing.\n" +
        		"Penalty: Jumping beyond the fault line will immediately end the attempt.", 
        		"HAMMER THROW: See the Quick Guide for game controls.\n" +
        		"Hint: Press the run key to start swinging. Your character will automatically approach the " +
        		"fault line. Press and release the throw key at the fault line. \n" +
        		"Penalty: Throwing beyond the fault line will immediately end the attempt.",
        		"SCORING: Base points are awarded for time and distance depending " +
        		"on the event. Additionally, bonus points are awarded for earning a " +
        		"medal in a Track Meet: 100 pts. for Gold,  75 pts. for Silver, or 50 pts. for Bronze.",
        		"TOURNAMENTS: 2-10 players compete using one phone.  " +
        		"Scores and games are not saved.  To start, Player 1 completes " +
        		"three attempts and passes the phone to Player 2. Player 2 then " +
        		"completes all attempts and passes the phone to Player 3 and so on. " +
        		"The next event begins after each player has completed their attempts. " +
        		" The tournament is over after the four events have been completed."
        };
        // Both entries hold identical text, and each hint string starts with one space and ends
        // with three.
        javelinHints = new String[] {
        		" Press '5' (RIGHT) to START RUNNING... Press and hold '2' (UP) to WIND UP... " +
        		"Release '2' (UP) to throw   ", " Press '5' (RIGHT) to START RUNNING... " +
        		"Press and hold '2' (UP) to WIND UP... Release '2' (UP) to throw   "
        };
        hammerHints = new String[] {
        		" Hold / release '5' (RIGHT) to vary SPIN rate... " +
        		"Press '2' (UP) to throw hammer   ", " Hold / release '5' (RIGHT) " +
        		"to vary SPIN rate... Press '2' (UP) to throw hammer   "
        };
        // Unlike the javelin and hammer pairs, these two entries differ: the second replaces the
        // start-running instruction with holding and releasing '5' to adjust running speed.
        longJumpHints = new String[] {
        		" Press '5' (RIGHT) to start running... Press and hold '2' (UP) to JUMP... " +
        		"Release '2' (UP) to reach for the landing   ", " Hold / release '5' (RIGHT) to adjust " +
        		"running speed... " + "Press and hold '2' (UP) to JUMP... Release '2' (UP) to reach " +
        		"for the landing   "
        };
    }
}
