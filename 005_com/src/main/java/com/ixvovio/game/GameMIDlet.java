/*
 * Runs the game's screens, start-up and storage. navigate(code) builds MenuScreen and TextScreen
 * pages whose entries carry further codes. commandAction handles soft-key commands on the LCDUI
 * forms and lists according to the state last passed to setState. initApp checks or rebuilds the
 * record store and loads settings and high scores; initGame creates the GameEngine and shows a
 * splash before the first menu. startGame builds a GameCanvas for a new or stored game, and
 * computeScore, showGameOver, showWeighIn and showHighScore carry a finished game into the
 * five-entry score table kept in record 2 of "ixvovio.dat".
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
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.storage.RecordStoreUtil;

import unnamed.SplashScreen;

/**
 * Two numberings meet here. navigate takes screen codes (1 is the menu showMenu opens, 8 the one
 * showPauseMenu opens), while setState stores state numbers that commandAction switches on. Some
 * numbers, such as 8, 10 and 11, occur in both schemes with separate handling, so check which
 * scheme a value belongs to before reusing it.
 */
public class GameMIDlet extends MIDlet implements CommandListener {


  /**
   * Null until initApp runs, and set back to null by releaseResources; resumeOrInit treats null as
   * the sign that start-up has not happened yet.
   */
  Display display;
  /**
   * Static, so the loader created in initApp stays reachable through the class; initApp shows its
   * form first and calls start2 only after storage and records are loaded.
   */
  public static ResourceLoader loadingScreen;
  private TextScreen currentAlert; 
  private MenuScreen menu;
    /**
     * Created once, from Layout.gridRows, on the first resumeOrInit call, just before initApp.
     */
    public GridSearch renderer;
    /**
     * Holds the navigate code of the last guide or pause page shown (10 or 8); case 11 of navigate
     * reads it to choose which location codes and back target to offer.
     */
    static int menuState;
    /**
     * Kept equal to game.selection by every location handler in this class, so both always name
     * the same location index 0, 1 or 2.
     */
    public static int locationIndex;
  /**
   * Together with previousState, written only by setState; commandAction reads it to decide what
   * an OK or CANCEL command means on the current form.
   */
  public int currentState;
  /**
   * Several handlers read this to tell whether a screen was reached from the pause menu (8) or
   * from the guide (10), so an extra setState call between those steps would change where the flow
   * returns.
   */
  private int previousState;
  /**
   * Set to true by navigate case 1 when a stored game loads and to false by case 10 when a new
   * game is chosen; startGame reads it to choose between loading record 4 and fresh values.
   */
  private boolean hasSavedGame;

  GameEngine game;
  /**
   * Sized to 21 in initFields, matching the 21 thresholds that showAdjustForm writes into it and
   * applyAdjustments reads back.
   */
  private TextField[] adjustFields;
  /**
   * Exists only while the high-score name form is up; commandAction case 20 reads it and then sets
   * it back to null.
   */
  private TextField nameField;

  /**
   * Set by initFields and read by the static exitApp, which needs it to reach destroyApp;
   * destroyApp clears it.
   */
  private static GameMIDlet instance;
  public GameCanvas gameCanvas;

  /**
   * Index 0 is set by the state 23 list and index 1 by the state 24 list; saveSettings and
   * loadSettings write and read exactly toggles.length booleans, so its length fixes the format of
   * record 3.
   */
  private boolean[] toggles;

  /**
   * The name last entered in the high-score form, stored after the five entries in record 2 and
   * used to prefill the next name field.
   */
  private String lastName;
  /**
   * Parallel arrays of five names and scores kept in descending score order by addRecord; index 4
   * holds the lowest score still on the table.
   */
  private String[] recordNames;
  private int[] recordScores;


  /**
   * Static texts that TextScreen pages show: highScoreText is filled by buildRecordText and
   * weighInText by showWeighIn, so navigate 21 and 52 show whatever was built last.
   */
  public static String highScoreText, weighInText, dialogText;
  public int playerCount;

  /**
   * Set to true by the splash thread in showSplash; the calling thread polls it before opening the
   * first menu.
   */
  public static boolean loaded = false;
  /**
   * Hands start-up to a SplashScreen given this MIDlet.
   */
  public void startApp() {
	  new SplashScreen(this).start3();
  }

  /**
   * Builds and shows the page for a screen code. Menu entries and soft keys carry further codes,
   * which lead back into this method when chosen. Codes without a case are ignored.
   */
  public void navigate(int code, Object obj) {

	String sRecord = "";
	// Every call tries to deserialize record 4 first, so game must already exist (initGame creates
	// it); the result only decides whether the first menu offers a continue entry.
	System.gc();

	boolean testBool = loadGame(false);

    switch (code) {
        case 1:
        	// With a stored game the first menu has seven entries, the first leading to code 51
        	// (the guide before continuing); without one it has six entries starting at code 10.
        	if (testBool) {
            	this.hasSavedGame = true;
                 // The label, flag and code arrays are passed in the same order and length; the
                 // string and code after them are the soft-key label and the code it sends (50
                 // here, which exits).
                 menu = new MenuScreen(this, new String[]{
                         "\u730e\u9ca8"},  
                         new String[]
                         {                    	             
                             "\u7ee7\u7eed\u6e38\u620f", 
                             "\u65b0\u6e38\u620f",
                             "\u9ad8\u5206\u7eaa\u5f55",
                             "\u89c4\u5219",
                             "\u6cd5\u5f8b\u58f0\u660e",
                             "\u5236\u4f5c\u4eba\u5458\u8868", 
                             "\u5173\u4e8e\u4fe1\u606f"}, 
                         new boolean[]
                         {
                               true, true, true, true, true, true, true                           
                         }, 
                         new int[]
                         {
                        	   51, 10, 21, 30, 31, 32, 33
                         },
                       "\u9000\u51fa", 50,
                         new Font[]
                         {
                               Font.getFont(Layout.fontMain[0], Layout.fontMain[1], Layout.fontMain[2]), 
                               Font.getFont(Layout.fontAccent[0], Layout.fontAccent[1], Layout.fontAccent[2]), 
                               Font.getFont(Layout.fontMain[0], Layout.fontMain[1], Layout.fontMain[2])
                         }, 
                         new int[][]
                         {
                               {5415669, 1048749},
                               {0, 16711680},
                               {0xFFFFFF, 0xFFFFFF}  
                         }, 
                         null, 4, 2);
        	} else {
       	      menu = new MenuScreen(this, new String[]{
                 "\u730e\u9ca8"}, 
                 new String[] {
               		  "\u65b0\u6e38\u620f",
               		  "\u9ad8\u5206\u7eaa\u5f55",
               		  "\u89c4\u5219",
               		  "\u6cd5\u5f8b\u58f0\u660e",
                 		  "\u5236\u4f5c\u4eba\u5458\u8868",
                 		  "\u5173\u4e8e\u4fe1\u606f"}, 
                 new boolean[] {
                         true,true,true,true,true,true
                	}, 
                  new int[] {
                		  10, 21, 30, 31, 32, 33},
                  "\u9000\u51fa", 50,
                 new Font[] {
                         Font.getFont(Layout.fontMain[0], Layout.fontMain[1],Layout.fontMain[2]), 
                         Font.getFont(Layout.fontAccent[0],Layout.fontAccent[1], Layout.fontAccent[2]),
                         Font.getFont(Layout.fontMain[0],Layout.fontMain[1], Layout.fontMain[2])}, 
                  new int[][] {
                          {5415669, 1048749},
                          {0, 16711680},
                             {0xFFFFFF, 0xFFFFFF}}, null,
                  4, 2);
        	}
        	menu.show();
            break;

        // Pause menu: its six entries send 44 (resume), 11 (locations), 45 (save prompt), 48
        // (gallery), 55 (weigh-in) and 49 (exit prompt), and the soft key also sends 44.
        case 8:
            // Recording 8 here makes the next code 11 offer the pause-side location codes 56 to
            // 58.
            menuState = 8;
        menu = new MenuScreen(this, new String[]{
                "\u6e38\u620f\u6682\u505c"},                         
                new String[] {
               		  "\u7ee7\u7eed\u6e38\u620f",
               		  "\u9009\u62e9\u5730\u70b9",
               		  "\u5b58\u50a8\u6e38\u620f",
               		  "\u67e5\u770b\u56fe\u5e93",
               		  "\u79f0\u91cf",
                	  "\u9000\u51fa"}, 
                	  new boolean[] {
                           true,true,true,true,true,true
               	}, 
                 new int[] {
               		  44, 11, 45, 48, 55, 49},
               	  "\u8fd4\u56de", 44,
                new Font[] {
                        Font.getFont(Layout.fontMain[0], Layout.fontMain[1],Layout.fontMain[2]), 
                        Font.getFont(Layout.fontAccent[0],Layout.fontAccent[1], Layout.fontAccent[2]), 
                        Font.getFont(Layout.fontMain[0],Layout.fontMain[1], Layout.fontMain[2])}, 
                new int[][] {
                        {5415669, 1048749},
                        {0, 16711680},
                           {0xFFFFFF, 0xFFFFFF}}, null,
                4, 2);

        menu.show();
            break;

        // A new game clears hasSavedGame, so a later startGame uses fresh values rather than
        // record 4; the guide's buttons send 11 and 1.
        case 10:
            this.hasSavedGame = false;
            // Quick guide shown before choosing a location
            this.currentAlert = new TextScreen(this, "\u5feb\u901f\u6307\u5357", 
            	    "\u5782\u9493/\u6536\u7ebf\n\u5bfc\u822a\u952e\u4e2d\u5fc3\u6309\u952e, 5 = \u4e0b\u94a9\n* = \u6536\u7ebf\n\n\u6ce8\u610f\uff1a\u4e0b\u94a9\u540e\u4f60\u6bcf\u6b21\n\u79fb\u7aff\u90fd\u5c06\u5377\u52a8\u9c7c\u7ebf\u3002\n\n\u79fb\u52a8\u9c7c\u7aff\n\u5bfc\u822a\u952e\u4e0a, 2 = \u4e0a\n\u5bfc\u822a\u952e\u4e0b, 8 = \u4e0b\n\u5bfc\u822a\u952e\u5de6, 4 = \u5de6\n\u5bfc\u822a\u952e\u53f3, 6 = \u53f3.\n\u4e0b\u94a9\u540e\u79fb\u52a8\u9c7c\u7aff\u5438\u5f15\u9ca8\u9c7c\u3002\n\n\u6355\u9c7c\u65f6\u7ed5\u7ebf\n\u4e3a\u7ef4\u6301\u6218\u6597\u6307\u793a\u5668\u91cc\n\u7684\u7403\u5728\u4e2d\u592e\uff0c\u4f60\u8981\u53cd\n\u65b9\u5411\u79fb\u52a8\u9493\u7aff\u3002\n\n\u9c7c\u9975\n1 = \u6362\u9975\n3 = \u9c7c\u9975",
            	    new String[] {"\u4e0b\u4e00\u6b65", "\u8fd4\u56de"}, new int[] {11, 1});
			// Marks the guide as the last page so that code 11 offers codes 41 to 43, which start
			// a game, and a soft key back to 10.
			this.menuState = 10;
			this.currentAlert.show();
            break;

        case 11:
            // With menuState 10 the location entries start play; any other value, set by case 8,
            // offers 56 to 58 and a soft key back to the pause menu.
            if(this.menuState == 10){
                menu = new MenuScreen(this, new String[]{
                        "\u9009\u62e9\u5730\u70b9"}, 
                        new String[] {
                        	    "\u7f8e\u56fd\u52a0\u5dde", 
                        	    "\u6fb3\u5927\u5229\u4e9a", 
                        	    "\u975e\u6d32"}, 
                        new boolean[] {
                                true, true,true
                        	}, 
                        new int[] {
                                41, 42, 43}, 
                                "\u8fd4\u56de", 10, 
                        new Font[] {
                                Font.getFont(Layout.fontMain[0], Layout.fontMain[1],Layout.fontMain[2]), 
                                Font.getFont(Layout.fontAccent[0],Layout.fontAccent[1], Layout.fontAccent[2]), 
                                Font.getFont(Layout.fontMain[0],Layout.fontMain[1], Layout.fontMain[2])}, 
                        new int[][] {
                                {5415669, 1048749},
                                {0, 16711680},
                                {0xFFFFFF, 0xFFFFFF}}, 
                        null, 4,
                        2);
                    
            }else {
                menu = new MenuScreen(this, new String[]{
                        "\u9009\u62e9\u5730\u70b9"}, 
                        new String[] {
                        	    "\u7f8e\u56fd\u52a0\u5dde", 
                        	    "\u6fb3\u5927\u5229\u4e9a", 
                        	    "\u975e\u6d32"}, 
                        new boolean[] {
                                true, true,true
                        	}, 
                        new int[] {
                                56, 57, 58}, 
                                "\u8fd4\u56de", 8, 
                        new Font[] {
                                Font.getFont(Layout.fontMain[0], Layout.fontMain[1],Layout.fontMain[2]), 
                                Font.getFont(Layout.fontAccent[0],Layout.fontAccent[1], Layout.fontAccent[2]), 
                                Font.getFont(Layout.fontMain[0],Layout.fontMain[1], Layout.fontMain[2])}, 
                        new int[][] {
                                {5415669, 1048749},
                                {0, 16711680},
                                {0xFFFFFF, 0xFFFFFF}}, 
                        null, 4,
                        2);
            }
            this.menu.show();
            break;

        // Rebuilds highScoreText from the current arrays before showing it, so entries added by
        // addRecord appear at once.
        case 21:
            buildRecordText(false);
            this.currentAlert = new TextScreen(this, "\u9ad8\u5206\u7eaa\u5f55", highScoreText,
                    new String[] {null, "\u8fd4\u56de"}, new int[] {-10, 1});
            this.currentAlert.show();
            break;

        case 30: //rules menu
            this.currentAlert = new TextScreen(this, "\u89c4\u5219",
                    "\u6e38\u620f\u4e2d\n\u4f60\uff0c\u5168\u7403\u6700\u51fa\u540d\u7684\u9ca8\u9c7c\u730e\n\u4eba\u5feb\u6765\u8fd9\u58f0\u671b\u5f88\u9ad8\u7684\u7ade\u4e89\n\u6e38\u620f\u4e2d\u4e00\u51b3\u9ad8\u4e0b\u5427\u3002\u5728\u65f6\n\u95f4\u622a\u6b62\u524d\u5fc5\u987b \u6349\u5230\u4e94\u6761\u9ca8\n\u9c7c\u548c\u79f0\u51fa\u5b83\u4eec\u7684\u91cd\u91cf\u3002\u51a0\n\u519b\u7684\u5956\u676f\u7531\u4f60\u6355\u83b7\u7684\u9c7c\u7684\n\u603b\u91cd\u91cf\u6765\u51b3\u5b9a\u3002\n\n\u5730\u70b9\n \u5728\u6682\u505c\u83dc\u5355\u901a\u8fc7\u9009\u62e9\u4f4d\u7f6e\n\u6765\u66f4\u6362\u4f60\u5782\u9493\u7684\u5730\u70b9\u3002\n\n\u8bf1\u9975\n\u6309\u6570\u5b57\u952e1\u5faa\u73af\u9c7c\u9975\u3002\u4e3a\n\u5438\u5f15\u8f83\u5927\u7684\u9ca8\u9c7c\u6765\u8fd9\u5757\u533a\n\u57df\uff0c\u6309\u6570\u5b57\u952e3\u653e\u9c7c\u9975\u5165\n\u6c34\u3002\u6bcf\u6355\u83b7\u4e00\u6761\u9c7c\u5c06\u5956\u52b1\n\u4f60\u989d\u5916\u7684\u9c7c\u9975\u3002\n\n\u5782\u9493\n\u6309 \u53d1\u9001\u952e\u6216\u6570\u5b57\u952e5\u4e0b\u94a9\n\u3002\u5728\u6218\u6597\u6307\u793a\u5668\u91cc\u663e\u793a\u7ebf\n\u7684\u957f\u5ea6\u3002\u4f60\u53ef\u901a\u8fc7\u6309*\u952e\n\u5feb\u901f\u7684\u6536\u56de\u9493\u7ebf\u3002\n\n\u5438\u5f15\u9ca8\u9c7c\u4e0a\u94a9\n\u4e0b\u94a9\u540e\uff0c\u901a\u8fc7\u4efb\u610f\u65b9\u5411\u79fb\n\u52a8\u4f60\u7684\u9493\u7aff\u6765\u5438\u5f15\u9ca8\u9c7c\u4e0a\n\u94a9\u3002\u5728\u4e0a\u94a9\u524d\u9ca8\u9c7c\u4f1a\u8bd5\u54ac\n\u4e0b\u9c7c\u9975 \uff01\n\n\u6218\u6597\u7cfb\u7edf\n\u9ca8\u9c7c\u4e0a\u94a9\u540e\u4f1a\u4ee5\u6807\u5fd7\u7403\u663e\n\u793a\u5728\u6218\u6597\u6307\u793a\u5668\u4e0a\u3002\u4ee5\u7403\n\u8fd0\u52a8\u7684\u76f8\u53cd\u65b9\u5411\u79fb\u52a8\u5bfc\u822a\n\u952e\uff0c\u4f7f\u7403\u5904\u4e8e\u6b63\u4e2d\u3002\u6536\u7ebf\n\u662f\u81ea\u52a8\u8fdb\u884c\u7684\u3002\n\n\u7ebf\u7684\u5f20\u529b\n\u7ebf\u7684\u5f20\u529b\u5728\u6781\u5ea6\u7d27\u5f20\u65f6\u6307\n\u793a\u663e\u793a\u4e3a\u7ea2\u8272\u3002\u4e00\u65e6\u8d85\u8fc7\n\u5176\u627f\u53d7\u529b\uff0c\u7ebf\u5c31\u4f1a\u65ad\u3002\u65ad\n\u4e09\u6b21\u7ebf\uff0c\u6e38\u620f\u5c06\u4f1a\u7ed3\u675f\u3002\n\n\u5b58\u50a8\u6e38\u620f\n\u5728\u6682\u505c\u83dc\u5355\u9009\u5b58\u50a8\u9009\u9879\u4fdd\n\u5b58\u4f60\u7684\u6e38\u620f\u8fdb\u5ea6\u3002\n\n\u79f0\u91cf\n\u5728\u65f6\u95f4\u8017\u5c3d\u524d\u6349\u5230\u6240\u6709\u7684\n\u4e94\u6761\u9ca8\u9c7c\u548c\u5728\u6682\u505c\u83dc\u5355\u91cc\n\u79f0\u597d\u91cd\u91cf\u3002",
				new String[] {null,"\u8fd4\u56de"}, 
                new int[] {-2, 1});
                
            this.currentAlert.show();
            break;

        case 31: // Show legal
            this.currentAlert =
                    new TextScreen(this, "\u6cd5\u5f8b\u58f0\u660e",
					    "\u4f7f\u7528\u6761\u6b3e\uff1a\u67e5\u9605Examplesoft"
					  + "\n\u7684\u670d\u52a1\uff0c\u4f60\u63a5\u53d7\u548c\u540c\u610f\u8be5"
					  + "\n\u670d\u52a1\u6761\u6b3e\uff0c\u5e76\u613f\u610f\u4e3a\u6b64\u8d1f"
					  + "\n\u6cd5\u5f8b\u8d23\u4efb\u3002\u6cd5\u5f8b\u4e0a\u7684\u5b8c\u6574"
					  + "\n\u4fe1\u606f\u548c\u670d\u52a1\u6761\u6b3e\uff0c\u8bf7\u7535\u8111"
					  + "\n\u6d4f\u89c8\u6211\u4eec\u7684\u7f51\u7ad9"
					  + "\nwww.examplesoft.example\u83b7\u53d6\u3002" 
					  + "\n\n\u514d\u8d23\u7533\u660e\uff1aExamplesoft"
					  + "\u529d\u544a\n\u8bf7\u52ff\u5728\u8fd0\u52a8"
					  + "\u4e2d\u4f7f\u7528\u8be5\u670d\u52a1\n\uff0c"
					  + "\u5982\u6c7d\u8f66\u9a7e\u9a76\uff0c\u8fd9\u7c7b"
					  + "\u4f1a\u56e0\n\u5206\u5fc3\u53ef\u80fd\u4ea7"
					  + "\u751f\u91cd\u5927\u5371\u9669\u4e8b\n\u6545"
					  + "\u7684\u60c5\u51b5\u3002\u56e0\u60a8\u672a\u80fd"
					  + "\u9075\u5b88\n\u8fd9\u9879\u8b66\u544a\uff0c\u800c"
					  + "\u9020\u6210\u7684\u4efb\u4f55\n\u76f4\u63a5\u3001"
					  + "\u9644\u5e26\u3001\u76f8\u5173\u3001\u7279\u6b8a\n"
					  + "\u6216\u60e9\u7f5a\u6027\u8d54\u507f\u98ce\u9669\u81ea\u62c5\uff0c"
					  + "\nExamplesoft\u5c06\u4e0d\u4f1a\u8d1f\u62c5\u4efb\u4f55"
					  + "\n\u8d23\u4efb\u3002Examplesoft\u65e0\u4e49\u52a1\u627f"
					  + "\n\u62c5\u4f60\u6d4f\u89c8\u6211\u4eec\u7684\u5185\u5bb9\u800c\u4ea7"
					  + "\n\u751f\u7684\u670d\u52a1\u63d0\u4f9b\u5546\u7684\u8d39\u7528\u3002"
					  + "\n\n\u730e\u9ca8\u4e3aExamplesoft\u5546\u6807\u6240\u6709"
                                          + "\n\u7248\u6743(c)2003"
			                  + "\nExamplesoft\u516c\u53f82004"
					  + "\n\u4fdd\u7559\u6240\u6709\u6743\u5229",
				        new String[] {null, "\u8fd4\u56de"}, 
					  new int[] {-2, 1});

            this.currentAlert.show();
            break;


        case 32: // Show credits
            this.currentAlert =	new TextScreen(this, "\u5236\u4f5c\u4eba\u5458\u8868",
					    		
                                                "\u730e\u9ca8\u7531Avery Quill\u6784\u601d"			                        
			                        + "\n"
				                + "\n\u8bbe\u8ba1"
				                + "\nBlair Hollow"
				                + "\nCorin Vale"
				                + "\nDana Marsh"
			                        + "\n"
                                                + "\n\u7b56\u5212"
				                + "\nElio Brand"
				                + "\nFern Castell"
			                        + "\n"
                                                + "\n\u76d1\u5236"
                                                + "\nGale Winter"
			                        + "\n"
                                                + "\n\u5236\u4f5c"
			                        + "\nCorin Vale"
			                        + "\n"
				                + "\n\u827a\u672f\u6307\u5bfc"
				                + "\nHollis Fenn"
			                        + "\n"
				                + "\n\u827a\u672f\u603b\u76d1"
				                + "\nIvo Larch"
                                                + "\nJory Pike"
			                        + "\n"
				                + "\n\u9996\u5e2d\u6280\u672f\u5b98"
				                + "\nKit Ashby"
			                        + "\n"
                                                + "\n\u6280\u672f\u603b\u76d1"
				                + "\nLane Morrow"
                                                + "\n"
                                                + "\n\u97f3\u4e50"
				                + "\nMilo Drake"
			                        + "\n"
                                             	+ "\n\u9879\u76ee\u7ecf\u7406"
				                + "\nNoel Finch"
			                        + "\n"
                                                + "\n\u8d28\u4fdd\u7ecf\u7406"
				                + "\nDana Marsh"
			                        + "\n"
                                                + "\n\u8d28\u4fdd\u9879\u76ee\u7ec4\u957f"
				                + "\nOrla Penn"
			                        + "\n"
                                                + "\n\u8d28\u4fdd"
				                + "\nPiers Kent"
                                                + "\nQuinn Hale"
                                                + "\nRhea Lund"
				                + "\nSam Tarrow"
                                                + "\nTess Yarrow"
                                                + "\nUma Gray"
                                                + "\nWren Holt"
                                                + "\nYael Brook"
				                + "\nZane Cobb",
					    new String[] {null, "\u8fd4\u56de"}, 
                new int[] {-2, 1});

            this.currentAlert.show();
            break;


        case 33:
             //Show about
            this.currentAlert = new TextScreen(this, 
                    "\u5173\u4e8e\u4fe1\u606f","\u730e\u9ca8 v. 1.0" +
                    "\n\u5ba2\u670d\u652f\u6301\uff0c\u8bf7\u4f60\u7528\u7535\u8111"+
                    "\n\u767b\u9646www.examplesoft.example\u3002",
                    new String[] {null,"\u8fd4\u56de"}, 
                    new int[] {-2, 1});

            this.currentAlert.show();
            break;

        // Codes 41 to 43 differ only in the index they store (0, 1, 2) in locationIndex,
        // game.selection and the rod image.
        case 41:
            //navigate to left location
            this.locationIndex = 0;
            System.out.println("cal");
            game.selection = 0;
            game.view.setRodImage(0);

            // previousState is whatever the last setState left; when it is 8 the engine is reset
            // for the new location and play stays paused behind the pause menu.
            if(this.previousState ==  8){
                //coming from pause menu
                game.reset(true);
                System.out.println("p");
                showPauseMenu();
            } else{

                // A fresh start restarts music track 0 before unpausing and building the canvas.
                game.track = 0;
                game.music.play(game.track);

                // Resume or start game
                game.paused = false;
                this.startGame();
            }
            break;

        case 42:
            //navigate to middle location
            System.out.println("au");
            this.locationIndex = 1;
            game.selection = 1;
            game.view.setRodImage(1);

            if(this.previousState ==  8){
                System.out.println("p");
                //coming from pause menu
                game.reset(true);
                showPauseMenu();
            } else {

                game.track = 0;
                game.music.play(game.track);

                // Resume or start game
                game.paused = false;
                this.startGame();
            }

            break;

        case 43:
            //navigate to right location
            System.out.println("af");
            this.locationIndex = 2;
            game.selection = 2;
            game.view.setRodImage(2);
		if(this.previousState ==  8){
                System.out.println("p");
                //coming from pause menu
                game.reset(true);
                showPauseMenu();
            } else {

            game.track = 0;
            game.music.play(game.track);

            // Resume or start game
            game.paused = false;
            this.startGame();
            }
             break;

        // The canvas is refreshed before being made current so that it shows the present engine
        // state and not a stale frame.
        case 44:
            // Resume game
            gameCanvas.update();
            display.setCurrent(gameCanvas);
            break;

        case 45: //Ask whether to save
            // The prompt's two entries send 8 (back to the pause menu) and 46 (write the save);
            // the soft key also sends 8.
            menu = new MenuScreen(this, 
            		new String[]{
                    "\u4fdd\u5b58\u6e38\u620f\uff1f"}, 
                    new String[] {
                           "\u5426", 
                           "\u662f"}, 
                    new boolean[] {
                          true, true,true,true,true},
                    new int[] {
                    		8, 46},
                    "\u8fd4\u56de", 8,
                    new Font[] {
                         Font.getFont(Layout.fontMain[0], Layout.fontMain[1],Layout.fontMain[2]), 
                         Font.getFont(Layout.fontAccent[0],Layout.fontAccent[1], Layout.fontAccent[2]),
                         Font.getFont(Layout.fontMain[0],Layout.fontMain[1], Layout.fontMain[2])}, 
                    new int[][] {
                         {5415669, 1048749},
                         {0, 16711680},
                         {0xFFFFFF, 0xFFFFFF}}, 
                    null, 4,
                    2);

            menu.show();
            break;

        case 46:
        	//save game to rms
            if (this.saveGame()) {
            	this.currentAlert = new TextScreen(this, 
    			    "\u5b58\u50a8\u6e38\u620f", "\u4f60\u7684\u6e38\u620f\u5b58\u50a8\u6210\u529f\u3002",
    			    new String[] {"\u786e\u5b9a", null},
    			   new int[] {8, -1});
    			 this.currentAlert.show();

            } else {
    			 this.currentAlert = new TextScreen(this, 
             			    "\u6e38\u620f\u672a\u5b58\u50a8", 
             			    "\u6e38\u620f\u5b58\u50a8\u9519\u8bef\u3002\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
             			   new String[] {"\u786e\u5b9a", null},
             			  new int[] {8, -1});
    			 this.currentAlert.show();

             }
            break;

        case 47: // After the in-game guide
            // Resume game
            game.paused = false;
            // Reached from the guide shown by code 51, which appears only when case 1 found a save
            // and set hasSavedGame, so startGame loads record 4 here.
            this.startGame();
        	break;

        case 48:
            // Show the fish gallery
            game.pendingState = game.state;
            game.sceneLength = 0;
            game.baitScene.setBait(game.sceneLength, true, false);
            game.state = 9;
            game.view.loadMenu();
            gameCanvas.update();

            display.setCurrent(gameCanvas);
            break;

        case 49: //Show exit confirm dialog
            // Choosing the second entry sends code 1, which returns to the first menu; only code
            // 50 actually exits.
            menu = new MenuScreen(this, 
            		new String[]{
                    "\u9000\u51fa"}, 
                    new String[] {
                           "\u5426", 
                           "\u662f"}, 
                    new boolean[] {
                          true, true,true,true,true},
                    new int[] {
                    		8, 1},
                    "\u8fd4\u56de", 8,
                    new Font[] {
                         Font.getFont(Layout.fontMain[0], Layout.fontMain[1],Layout.fontMain[2]), 
                         Font.getFont(Layout.fontAccent[0],Layout.fontAccent[1], Layout.fontAccent[2]),
                         Font.getFont(Layout.fontMain[0],Layout.fontMain[1], Layout.fontMain[2])}, 
                    new int[][] {
                         {5415669, 1048749},
                         {0, 16711680},
                         {0xFFFFFF, 0xFFFFFF}}, 
                    null, 4,
                    2);

            menu.show();

            break;

        case 50:
            exitApp();
            break;

        // Same guide text as code 10, but next sends 47, which continues the stored game, instead
        // of 11, which picks a location.
        case 51:
        	// Quick guide before continuing a saved game
			this.currentAlert = new TextScreen(this, "\u5feb\u901f\u6307\u5357", 
        				"\u5782\u9493/\u6536\u7ebf\n\u5bfc\u822a\u952e\u4e2d\u5fc3\u6309\u952e, 5 = \u4e0b\u94a9\n* = \u6536\u7ebf\n\n\u6ce8\u610f\uff1a\u4e0b\u94a9\u540e\u4f60\u6bcf\u6b21\n\u79fb\u7aff\u90fd\u5c06\u5377\u52a8\u9c7c\u7ebf\u3002\n\n\u79fb\u52a8\u9c7c\u7aff\n\u5bfc\u822a\u952e\u4e0a, 2 = \u4e0a\n\u5bfc\u822a\u952e\u4e0b, 8 = \u4e0b\n\u5bfc\u822a\u952e\u5de6, 4 = \u5de6\n\u5bfc\u822a\u952e\u53f3, 6 = \u53f3.\n\u4e0b\u94a9\u540e\u79fb\u52a8\u9c7c\u7aff\u5438\u5f15\u9ca8\u9c7c\u3002\n\n\u6355\u9c7c\u65f6\u7ed5\u7ebf\n\u4e3a\u7ef4\u6301\u6218\u6597\u6307\u793a\u5668\u91cc\n\u7684\u7403\u5728\u4e2d\u592e\uff0c\u4f60\u8981\u53cd\n\u65b9\u5411\u79fb\u52a8\u9493\u7aff\u3002\n\n\u9c7c\u9975\n1 = \u6362\u9975\n3 = \u9c7c\u9975",
        				new String[] {"\u4e0b\u4e00\u6b65", "\u8fd4\u56de"}, 
        				new int[] {47, 1});
			this.currentAlert.show();
        	
            break;

        // Shows the weigh-in text last built by showWeighIn; OK sends 8, back to the pause menu.
        case 52:
            this.currentAlert = new TextScreen(this, 
                    null, weighInText,
                    new String[] {"\u786e\u5b9a", null},
                   new int[] {8, -1});

             this.currentAlert.show();
             break;

        // Shows dialogText with a single OK that sends 54, which picks the end-of-game screen.
        case 53:
            this.currentAlert = new TextScreen(this, null, dialogText, 
            	  new String[] {"\u786e\u5b9a", null},
                  new int[] {54, -1});

             this.currentAlert.show();
             break;

        // Same three-way choice as commandAction state 27: a weigh-in ending (endReason 3) shows
        // the weights, otherwise a score above the table's lowest asks for a name, and otherwise
        // the first menu returns.
        case 54:
        	if(this.game.endReason == 3) {
        		//weigh in
        		this.showWeighIn();
        	} else if (this.isHighScore(game.lastScore)) {
        		this.showHighScore();
        	} else {
        		this.showMenu(false, false);
        	}
        	break;

        case 55:
            // Weigh-in from the pause menu: it ends the game only once all five fish are caught
            if (game.qualified) {
                game.endReason = 3;
                game.state = 8;
                // computeScore must run before showGameOver because the form prints
                // game.lastScore; endReason 3 also makes computeScore add the time bonus.
                this.computeScore();
                this.showGameOver();
            } else {
                showPauseMenu();
            }
            break;

        // Unlike 41 to 43, these pause-side codes change location without game.reset, and then
        // return straight to the pause menu.
        case 56:
            //navigate to left location from the pause menu
            this.locationIndex = 0;
            game.selection = 0;
            game.view.setRodImage(0);
            this.showPauseMenu();
            break;

        case 57:
            //navigate to middle location from the pause menu
            System.out.println("au");
            this.locationIndex = 1;
            game.selection = 1;
            game.view.setRodImage(1);
            this.showPauseMenu();
            break;

        case 58:
            //navigate to right location from the pause menu
            System.out.println("af");
            this.locationIndex = 2;
            game.selection = 2;
            game.view.setRodImage(2);
            showPauseMenu();
            break;

        default:
            break;
    }
}

  //this creates the main state which loads the resource files
  void initApp() {
	
    // Sets up storage and records once. toggles must already be allocated by initFields, because a
    // rebuild in checkStorage calls saveSettings.
    display = Display.getDisplay(this);
    this.hasSavedGame = false;

    this.loadingScreen = new ResourceLoader(this);
    this.loadingScreen.showForm("\u521d\u59cb\u5316...", null, null);
	
	
    // Allocated before checkStorage because a rebuild fills them with default entries and writes
    // them out.
    recordNames = new String[5];
    recordScores = new int[5];

    // When the store cannot be built or has less than 5120 bytes free, the error form uses state
    // 15, whose OK exits, and the loads below are skipped.
    boolean flag = checkStorage();
    if(!flag)	{
	showMessage("Error", wrapText("\u8fd9\u4e2a\u6e38\u620f\u6700\u5c11\u9700\u89815K\u7684\u7a7a\u4f59\n\u7a7a\u95f4\u624d\u53ef\u6b63\u5e38\u8fd0\u884c\u3002\u8bf7\u91ca\u653e\n\u51fa\u90e8\u5206\u7a7a\u95f4\u518d\u6b21\u5c1d\u8bd5\u4e0b\u3002"), 15);
	return;
    }

    // Runs after checkStorage, so on a rebuilt store these reads get the defaults that were just
    // written.
    loadSettings();
    loadRecords();

	// The loader continues only after settings and records are in memory.
	this.loadingScreen.start2();
  }

  /**
   * Acts only while the game canvas is running (state 2) and not already paused. The gallery
   * (engine state 9) is left first, then the game stops and the pause menu appears.
   */
  public void pauseApp() {
	//bring up the pause menu if GameCanvas currently showing
    if (this.currentState == 2 && gameCanvas != null && !gameCanvas.paused2) {
	if (game != null && game.state == 9) {
	    gameCanvas.returnToMenu();
	}
	gameCanvas.stopGame();
	showPauseMenu();
    }
  }

  /**
   * Releases the canvas and display, then signals the platform through the static instance, which
   * is cleared afterwards.
   */
  public void destroyApp(boolean flag) {
    releaseResources();
    instance.notifyDestroyed();
    instance = null;
  }

  /**
   * The canvas is released before its reference is dropped; display becomes null, which
   * resumeOrInit reads as "not initialised".
   */
  public void releaseResources() {
    if (gameCanvas != null) {
	gameCanvas.release();
	gameCanvas = null;
    }
    display = null;
  }

  /**
   * Shifts the old state into previousState before storing the new one. For example, calling
   * setState(11) while in state 8 leaves currentState 11 and previousState 8, which lets CANCEL
   * return to the pause menu.
   */
  public void setState(int state) {
    previousState = currentState;
    currentState = state;
  }


  /**
   * Both flags are ignored; this always rebuilds the first menu through code 1, including its
   * check of record 4.
   */
  public void showMenu(boolean flagA, boolean flagB) {
    	this.navigate(1, null);
  }

  /**
   * One numeric field per threshold, each prefilled with the current value and limited to five
   * characters; state 4 makes OK run applyAdjustments.
   */
  public void showAdjustForm() {
	Form form = new Form("\u8c03\u6574");
	for (int i = 0; i < 21; i++) {
	    adjustFields[i] = new TextField(TextConstants.tuningLabels[i],
					    new Integer(game.thresholds[i]).toString(),
					    5, TextField.NUMERIC);
	    form.append(adjustFields[i]);
	}
	form.addCommand(new Command("\u884c\u52a8", Command.OK, -1));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(4);
  }

  /**
   * Each field is parsed on its own, so a field that cannot be parsed keeps its old threshold
   * while the others still change.
   */
  public void applyAdjustments() {
	for (int i = 0; i < 21; i++) {
	    try {
		game.thresholds[i] = Integer.parseInt(adjustFields[i].getString());
	    } catch (NumberFormatException e) {
		// an empty or incomplete field keeps its current value
	    }
	}
  }

  /**
   * Starts play with a fresh ScoreBoard. hasSavedGame decides between loading record 4 and setting
   * new-game values; on load failure it shows an error with state 16, whose OK returns to the
   * first menu, and no canvas is created.
   */
  public void startGame() {
	game.roster = new ScoreBoard();
	if (this.hasSavedGame) {
	    if (loadGame(true)) {
		// After a load, qualified follows the roster, so a save made once every fish was caught
		// can go straight to the weigh-in.
		game.qualified = game.roster.isAllCleared();
	    } else {
		showMessage("Error", wrapText("\u6e38\u620f\u672a\u5b58\u50a8\uff0c\u6216\u65e0\n\u6cd5\u52a0\u8f7d\u6e38\u620f\u5b58\u6863\u3002"), 16);
		return;
	    }
	} else {
	    // New-game values: 900 is the stage budget that computeScore divides by, so a game that
	    // ends with all 900 left would earn a time bonus of 1000.
	    game.stagesLeft = 900;
	    game.laps = 3;
	    game.qualified = false;
	    game.bestScore = 1;
	    game.bestStage = 0;
	    game.bestPhase = 0;
	    game.saveVersion = 0;    
	}
	// Both start paths reset the end-of-game values; endReason 4 has no case of its own in
	// showGameOver, so an unchanged reason takes the default message.
	game.endReason = 4;
	game.lastScore = 0;
	game.spareTicks = 0;
	game.effectTicks = 0;
	
	// The engine is prepared before the canvas that draws it is built; splashState 2 is set before
	// the canvas is made current, and state 2 is what pauseApp and resumeOrInit check.
	game.prepare();
	gameCanvas = new GameCanvas(game, this);
	gameCanvas.splashState = 2;
	display.setCurrent(gameCanvas);
	setState(2);
  }

  /**
   * A one-button form whose OK is handled by whatever newState means in commandAction: 15 exits
   * and 16 returns to the first menu.
   */
  public void showMessage(String title, String content, int newState) {
	Form form = new Form(title);
	form.append(content);
	form.addCommand(new Command("\u786e\u5b9a", Command.OK, 2));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(newState);
  }

  /**
   * State 6: a choice from TextConstants.fishCategories becomes game.course.kind in commandAction.
   */
  public void showBaitList() {
	List list = new List("\u9009\u62e9\u9ca8\u9c7c", List.IMPLICIT, TextConstants.fishCategories, null);
	list.addCommand(new Command("\u9009\u62e9", Command.OK, 2));
	list.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	list.setCommandListener(this);
	display.setCurrent(list);
	setState(6);
  }

  /**
   * State 7: the index 0 to 2 of these three entries becomes game.course.grade.
   */
  public void showWeightList() {
	List list = new List("\u9009\u62e9\u91cd\u91cf", List.IMPLICIT,
			     new String[] { "\u8f7b\u578b", "\u4e2d\u578b", "\u91cd\u578b" }, null);
	list.addCommand(new Command("\u9009\u62e9", Command.OK, 2));
	list.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	list.setCommandListener(this);
	display.setCurrent(list);
	setState(7);
  }

  /**
   * Opens the code 8 pause menu, which also sets menuState to 8, then asks for garbage collection
   * after the new screen is built.
   */
  public void showPauseMenu() {
      this.navigate(8, null);
      System.gc();
  }

  /**
   * State 10: OK either continues a stored game or opens the location list, and CANCEL returns to
   * the first menu.
   */
  public void showQuickGuide() {
	Form form = new Form("\u5feb\u901f\u6307\u5357");
	form.append(wrapText("\u5782\u9493/\u6536\u7ebf\n\u5bfc\u822a\u952e\u4e2d\u5fc3\u6309\u952e, 5 = \u4e0b\u94a9\n* = \u6536\u7ebf\n\n\u6ce8\u610f\uff1a\u4e0b\u94a9\u540e\u4f60\u6bcf\u6b21\n\u79fb\u7aff\u90fd\u5c06\u5377\u52a8\u9c7c\u7ebf\u3002\n\n\u79fb\u52a8\u9c7c\u7aff\n\u5bfc\u822a\u952e\u4e0a, 2 = \u4e0a\n\u5bfc\u822a\u952e\u4e0b, 8 = \u4e0b\n\u5bfc\u822a\u952e\u5de6, 4 = \u5de6\n\u5bfc\u822a\u952e\u53f3, 6 = \u53f3.\n\u4e0b\u94a9\u540e\u79fb\u52a8\u9c7c\u7aff\u5438\u5f15\u9ca8\u9c7c\u3002\n\n\u6355\u9c7c\u65f6\u7ed5\u7ebf\n\u4e3a\u7ef4\u6301\u6218\u6597\u6307\u793a\u5668\u91cc\n\u7684\u7403\u5728\u4e2d\u592e\uff0c\u4f60\u8981\u53cd\n\u65b9\u5411\u79fb\u52a8\u9493\u7aff\u3002\n\n\u9c7c\u9975\n1 = \u6362\u9975\n3 = \u9c7c\u9975"));

	form.addCommand(new Command("\u4e0b\u4e00\u6b65", Command.OK, 2));
	form.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(10);
  }

  public void showSaveConfirm() {
	this.navigate(45, null);
  }

  /**
   * Preselects the current game.selection; setState(11) moves the caller's state into
   * previousState, and that value later decides both OK and CANCEL.
   */
  public void showLocationList() {
	List list = new List("\u9009\u62e9\u5730\u70b9", List.IMPLICIT, new String[] { "\u7f8e\u56fd\u52a0\u5dde", "\u6fb3\u5927\u5229\u4e9a", "\u975e\u6d32" }, null);
	list.setSelectedIndex(game.selection, true);
	list.addCommand(new Command("\u9009\u62e9", Command.OK, 2));
	list.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	list.setCommandListener(this);
	display.setCurrent(list);
	setState(11);
  }

  /**
   * The catch total comes from the roster; only a weigh-in ending (endReason 3) adds a time bonus.
   */
  public void computeScore() {
	game.effectTicks = game.roster.sumScores();
	// The multiplication comes before the division so that partial values survive integer
	// arithmetic: 450 stages left gives 450*1000/900 = 500, while 450/900*1000 would give 0.
	if (game.endReason == 3)
	    game.spareTicks = game.stagesLeft * 1000 / 900;
	else
	    game.spareTicks = 0;
	// For example, 320 from the roster plus a bonus of 500 stores 820 in lastScore.
	game.lastScore = game.effectTicks + game.spareTicks;
  }

  /**
   * The message depends on endReason: 0, 1 and 3 have their own texts and every other value uses
   * the default text. A random tip and the total score follow, and state 27 sends OK to the next
   * end-of-game screen.
   */
  public void showGameOver() {
	Form form = new Form("\u6e38\u620f\u7ed3\u675f");
	String s = new String();

	switch (game.endReason) {
	case 0:
	    s +=
		"\u4f60\u5df2\u65ad\u4e86\u4e09\u6839\u7ebf\u3002";
	    break;
	case 1:
	    s +=
		"\u4f60\u5df2\u88ab\u5251\u9f7f\u9ca8\u5403\u6389\u3002";
	    break;
	case 3:
	    s += 
	    "\u606d\u559c\uff01\n\u5168\u90e8\u4e94\u6761\u9ca8\u9c7c\u88ab\u4f60\u6355\u83b7\u4e86\u3002";
	    break;
	default:
	    s +=
		"\u4f60\u5df2\u8d85\u65f6\u3002";
	}
	s += '\n';
	s += '\n';
	
        s += "\u63d0\u793a:";
        
        // GameEngine.random is given the tip count, and its result is used directly as the array
        // index.
        s += TextConstants.tipTexts[GameEngine.random(TextConstants.tipTexts.length)];
	s += '\n';
	s += '\n';
	s += "\u603b\u6210\u7ee9:" + game.lastScore;

	form.append(wrapText(s));
	form.addCommand(new Command("\u884c\u52a8", Command.OK, -1));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(27);
  }

  //Builds the weigh-in summary of the fish caught
  public void showWeighIn() {
        Form form = new Form("@loc.weighIn@:");

	// Starts with the total score, then one line per category with that roster entry's bonus value
	// in pounds, then the catch total (effectTicks) and the time bonus (spareTicks) set by
	// computeScore.
	String s1 = "";

	s1 += "" + "\n \u603b\u6210\u7ee9:" + game.lastScore;

        s1 += "\n \n **\u6e38\u620f\u72b6\u6001**\n ";

	// Reads exactly five roster entries and five category names, matching the five-fish weigh-in.
	for (int i = 0; i < 5; i++)
	    s1 += TextConstants.fishCategories[i] +
		" - " + game.roster.entries[i].bonus + "lbs\n ";

	s1 += "\n \u603b\u91cd\u91cf:" + game.effectTicks + "lbs";

   s1 += "\n \u65f6\u95f4\u5956\u52b1:" + game.spareTicks;
   // Kept in the static field so that navigate code 52 can show the same summary again.
   weighInText = s1;
	form.append(s1);
	form.addCommand(new Command("\u786e\u5b9a", Command.OK, 2));
	form.setCommandListener(this);
	display.setCurrent(form);
    // State 14: OK then checks for a high score.
    setState(14);
  }

  //Show high score screen
  public void showHighScore() {
	Form form = new Form("\u9ad8\u5206\u554a\uff01");
	    String s = "" + TextConstants.helpTexts[1];

	    // Prefilled with the last name entered and limited to 16 characters; state 20 makes OK
	    // store the name with game.lastScore.
	    nameField = new TextField("", lastName, 16, TextField.ANY);
	    form.append(nameField);
	    form.append(wrapText(s));

	    form.addCommand(new Command("\u884c\u52a8", Command.OK, 2));
	    form.setCommandListener(this);
	    display.setCurrent(form);
	    setState(20);
	}

  /**
   * Only a false flag reads the instance arrays and stores the result in highScoreText. Each of
   * the five entries becomes a name line, a score line and a dashed separator.
   */
  public void buildRecordText(boolean flag) {
	String s = "";
	String[] recordN = null;
	int[] recordS = null;
	if (!flag) {
	    recordN = this.recordNames;
	    recordS = this.recordScores;
	}

	for (int i = 0; i < 5; i++) {
            // The first entry gets no leading newline, so the text starts directly with the top
            // name.
            if(i == 0 ){
                s += recordN[i] + "\n";
                s += recordS[i] + "\n" + "------";
            } else {
	        s += "\n" + recordN[i] + "\n";
	        s += recordS[i] +
		"\n" + "------";
   	    }
	}
	if(!flag)
		highScoreText = s;

	return;
  }

  /**
   * State 22: index 0 opens the sound list (state 23) and any other index the vibrate list (state
   * 24).
   */
  public void showOptions() {
	Displayable form = new List("\u9009\u9879", List.IMPLICIT, new String[] { "\u58f0\u97f3", "\u632f\u52a8" }, null);
	form.addCommand(new Command("\u9009\u62e9", Command.OK, 2));
	form.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(22);
  }

  public void showSoundList() {
	List form = new List("\u58f0\u97f3", List.IMPLICIT, new String[] { "\u5f00", "\u5173" }, null);
	form.addCommand(new Command("\u9009\u62e9", Command.OK, 2));
	form.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(23);
  }

  public void showVibrateList() {
	List form = new List("\u632f\u52a8", List.IMPLICIT, new String[] { "\u5f00", "\u5173" }, null);
	form.addCommand(new Command("\u9009\u62e9", Command.OK, 2));
	form.addCommand(new Command("\u8fd4\u56de", Command.CANCEL, -1));
	form.setCommandListener(this);
	display.setCurrent(form);
	setState(24);
  }

  /**
   * Handles soft keys on the LCDUI forms and lists built in this class. The meaning of a command
   * depends on currentState, and for some states also on previousState.
   */
  public void commandAction(Command command, Displayable form) {	 
	// SCREEN and OK commands share one handler and CANCEL has another; every other command type is
	// ignored.
	switch (command.getCommandType()) {

	case Command.SCREEN:
	case Command.OK: {
	 switch (currentState) {

	    case 4: // set new tuning values
	      applyAdjustments();
	      gameCanvas.update();
	      display.setCurrent(gameCanvas);
	      break;

	    // Resets the engine and returns to the canvas without building a new one.
	    case 5:
	      game.reset(true);
	      gameCanvas.update();
	      display.setCurrent(gameCanvas);
	      break;

	    case 6: {
	      int baitIndex = ((List)form).getSelectedIndex();
	      // The list index becomes the fish kind and is passed to the bait scene. Kinds above 5
	      // get grade 0 and skip the weight list; others continue to state 7.
	      game.course.kind = baitIndex;
	      game.baitScene.setBait(baitIndex, false, false);
	      if (game.course.kind > 5) { // no weight choice for these
		  game.course.grade = 0;
		  resumeGame();
		  break;
	      }
		showWeightList();

	      break;
	    }

	    // The chosen weight, 0 to 2, becomes the grade; resumeGame then rolls the course values
	    // from kind and grade.
	    case 7:
	      game.course.grade = ((List)form).getSelectedIndex();
	      resumeGame();
	      break;

	    case 8: {
	      int selectedIndex = ((List)form).getSelectedIndex();
	      String opt = ((List)form).getString(selectedIndex);
	      // Entries are matched by their text, so these strings must stay identical to the labels
	      // of the list shown in state 8, or the choice does nothing.
	      if(opt.equals("\u7ee7\u7eed\u6e38\u620f")){
		// Resume game
		gameCanvas.update();
		display.setCurrent(gameCanvas);
	    } else if(opt.equals("\u6d4b\u8bd5\u6e38\u620f")){
		showBaitList();
	    } else if(opt.equals("@loc.weighIn@")){
				navigate(55, null);
	    } else if(opt.equals("\u9009\u62e9\u5730\u70b9")){
	      this.showLocationList();
	    } else if(opt.equals("\u5b58\u50a8\u6e38\u620f")){
	      this.showSaveConfirm();
	    } else if(opt.equals("\u67e5\u770b\u56fe\u5e93")){
                // Same gallery steps as navigate code 48: remember the engine state, reset the
                // scene length and switch the engine to state 9.
                game.pendingState = game.state;
                game.sceneLength = 0;
		game.baitScene.setBait(game.sceneLength, true, false);
	        game.state = 9;
	        game.view.loadMenu();
	        gameCanvas.update();
	        display.setCurrent(gameCanvas);
	    } else if(opt.equals("\u9000\u51fa")){
	      this.exitApp();
	    }
	    break;
	    }

	    case 9:
	      showMenu(false, false);
	      break;

	    case 10:
	      // Resume game
	      if (hasSavedGame) {
		game.paused = false;
		startGame();
	      } else {
				showLocationList();
	      }
	      break;

	    // Stores the chosen location the same way as navigate 41 to 43.
	    case 11: {
	      int index = ((List)form).getSelectedIndex();
										this.locationIndex = index;
	    game.selection = index;
	    game.view.setRodImage(index);
		// previousState was set by showLocationList's setState(11). From the pause menu (8) it
		// resets the engine and returns to that menu; from the guide (10) it starts play; from any
		// other state nothing else happens.
		if(previousState ==  8){
	      //coming from pause
	      game.reset(true);
	      showPauseMenu();
	    } else if (previousState == 10)	{
	      game.track = 0;
	      game.music.play(game.track);
	      // Resume or start game
	      game.paused = false;
	      startGame();
	    }

	    break;
	    }

	    // After the weigh-in summary, a score strictly above the lowest table entry leads to name
	    // entry, and otherwise the first menu returns.
	    case 14:
			if (this.isHighScore(this.game.lastScore)) {
				this.showHighScore();
			} else {
				showMenu(false, false);
			}

			break;

	    case 15:
		exitApp();
		break;

	    case 16:
		showMenu(false, false);
		break;

	    // Both states return to the pause menu.
	    case 17:
	    case 18:
		showPauseMenu();
		break;

	     case 20: {

		String s = nameField.getString();

		// Reached only through showHighScore, which callers open after isHighScore was true, so
		// addRecord always finds a slot in the table.
		this.addRecord(s, this.game.lastScore);

		// The name field is dropped after use, and code 21 shows the updated table.
		nameField = null;

		navigate(21, null);
	 	break;
	     }

                case 21:
                    showMenu(false, false);
                    break;

	    case 22:
	      if (((List)form).getSelectedIndex() == 0)
	        showSoundList();
	      else
		showVibrateList();
	      break;

	    // Index 0 switches sound on and any other index switches it off; toggleSound(false) then
	    // writes the settings to record 3 without flipping the flag again.
	    case 23:

	      if (((List)form).getSelectedIndex() == 0)
		  this.toggles[0] = true;
			else
		  this.toggles[0] = false;

					toggleSound(false);

	      showOptions();
	      break;

			// Index 0 switches vibration on and any other index switches it off.
			case 24:

				if(((List)form).getSelectedIndex() == 0)
					this.toggles[1] = true;
				else
			  this.toggles[1] = false;

					toggleVibrate(false);

				showOptions();
				break;

	    case 25:
		exitApp();
		break;

	    // A two-entry yes/no list whose meaning depends on the caller. Index 0 returns to the
	    // first menu or the pause menu; the other index exits from the first menu (previousState
	    // 1), or from the pause menu (8) releases the canvas and goes to the first menu.
	    case 26:
		if (((List)form).getSelectedIndex() == 0) {
		    if (previousState == 1) {
			showMenu(false, false);
		    } else if (previousState == 8) {
			showPauseMenu();
		    }
		} else {
		    if (previousState == 1) {
			exitApp();
		    } else if (previousState == 8) {
			gameCanvas.release();
			gameCanvas = null;
			showMenu(false, false);
		    }
		}
		break;

	// Same choice as navigate code 54.
	case 27: {
	     if (game.endReason == 3) {
	    //weigh fish results screen
		 this.showWeighIn();
	    } else if (this.isHighScore(game.lastScore)) {
	    //go to high scores screen
		 this.showHighScore();
	    } else {
	    //show menu
			showMenu(false, false);
	    }

	    break;
	}

	    default:
	      break;
	    }
	     }
	    break;

	// CANCEL generally goes one screen back; states with no case here ignore it.
	case Command.CANCEL:

            switch(currentState){

            // State 1 exits.
            case 1:
                exitApp();
                break;

	    // States 3 and 8 return to the canvas after refreshing it.
	    case 3:
	    case 8: // come back to game
		gameCanvas.update();
		display.setCurrent(gameCanvas);
		break;

	    case 6: // come back to menu
		showMenu(false, false);
		break;

	    case 7: // come back to species menu
		showBaitList();
		break;

	    case 10:
		showMenu(false, false);
		break;

	    case 11: // come back to pause menu or guide

            // previousState holds the state that opened the list: 8 returns to the pause menu and
            // 10 reopens the guide form.
            if(previousState ==  8){
                showPauseMenu();
            } else if(previousState ==  10){
                showQuickGuide();
            }
	      break;

	    case 19:
		showPauseMenu();
		break;

	    case 22:
		showMenu(false, false);
		break;

	    case 23:
		showOptions();
		break;

	    case 24:
		showOptions();
		break;

	    // Either entry path is sent back where it came from, with no exit.
	    case 26:
		if (previousState == 1) {
		    showMenu(false, false);
		} else if (previousState == 8) {
		    showPauseMenu();
		}
		break;

	    default:

		break;

	    }
	    break;

	default:
	    break;
	}
	}

	/**
	 * Rolls the course's bonus and amount from its kind and grade, and pauses the engine before
	 * play resumes. An existing canvas that is paused is reset and reused; otherwise startGame
	 * builds a new one.
	 */
	public void resumeGame() {
	    game.course.bonus = StatRoller.rollBonus(game.course.kind, game.course.grade);
	    game.course.amount = StatRoller.rollAmount(game.course.kind, game.course.grade);
	    game.paused = true;
	    if (gameCanvas != null && gameCanvas.paused2) {
		game.reset(true);
		gameCanvas.update();
		gameCanvas.splashState = 2;
		display.setCurrent(gameCanvas);
	    } else {
		startGame();
	    }
	}

	/**
	 * Returns its argument unchanged, so texts passed through it keep only their own embedded line
	 * breaks.
	 */
	public static String wrapText(String s) {
		return s;
	}

	/**
	 * True flips the sound flag without saving; false saves both flags without changing them.
	 */
	public void toggleSound(boolean flag) {
	    if (flag) {
		this.toggles[0] = !this.toggles[0];
	    } else {
		saveSettings();
	    }
	}

	public void toggleVibrate(boolean flag) {
	}

  /**
   * Checks that the store "ixvovio.dat" is laid out as the game expects, and builds it if not.
   * Record 1 holds a four-byte marker, record 2 holds the high scores, record 3 holds the
   * settings, and record 4 holds the saved game. Returns false if any write fails or if less than
   * 5120 bytes are left.
   */
  private boolean checkStorage()
  {
    boolean flag = false;                       
    byte abyte0[];
    abyte0 = RecordStoreUtil.readRecord("ixvovio.dat", 1);
    // The store counts as valid only when record 1 is exactly four bytes, each equal to 1; a
    // missing record, a different length or any other byte triggers a rebuild.
    if(abyte0 == null || abyte0.length != 4 || abyte0[0] != 1 || abyte0[1] != 1 || abyte0[2] != 1 || abyte0[3] != 1)
    {
    	// The old store is removed so the rebuilt records do not mix with stale ones.
    	RecordStoreUtil.deleteStore("ixvovio.dat");
    	abyte0 = new byte[1];
    	abyte0[0] = 0;
      // Five default entries, each named "XXX" with a score of 0, and an empty last name, so any
      // positive score enters the table.
      for(int i = 0; i< 5;i++){
      	recordNames[i] = new String("XXX");
      	recordScores[i] = 0;
      }
      lastName = "";
      // Records 2 and 3 are written from the default arrays and the current toggles.
      if(!saveRecords() || !saveSettings())
            	return false;
    	// Reserves record 4 with 2048 zero bytes as an empty save slot.
    	byte abyte1[] = new byte[2048];
    	if(abyte1 == null || !RecordStoreUtil.writeRecord("ixvovio.dat", 4, abyte1))
	      	return false;
    	// The marker is written last, so a failure in any earlier write leaves record 1 invalid
    	// and the next start rebuilds again.
    	abyte1 = new byte[4];
    	abyte1[0] = abyte1[1] = abyte1[2] = abyte1[3] = 1;
    	if(!RecordStoreUtil.writeRecord("ixvovio.dat", 1, abyte1))
	      	return false;
      flag = true;
    } else	{
	    flag = true;
    }

    // at least 5K of free storage is required
    int k = 5120;
    // Applies to both paths: even an existing valid store fails if fewer than 5120 bytes are free.
    if(flag && k > RecordStoreUtil.getAvailableSize("ixvovio.dat"))
    {
      flag = false;
    }

    return flag;
  }

  /**
   * Reads record 2 in the order saveRecords writes it. Any exception is swallowed, so entries read
   * before a failure stay loaded and the rest keep their previous values.
   */
  private void loadRecords()
  {
    try
    {
      DataInputStream datainputstream;
      datainputstream = RecordStoreUtil.openRecordStream("ixvovio.dat", 2);

      for(int i = 0; i < 5; i++)
      {
	    this.recordNames[i] = new String(datainputstream.readUTF());
	    this.recordScores[i] = datainputstream.readInt();
      }

      // The last name follows the five pairs, matching saveRecords.
      lastName = datainputstream.readUTF();
      datainputstream.close();
      datainputstream = null;
    }
    catch(Exception exception){ }

    return;

  }

  /**
   * Strictly greater than the fifth score: with a table ending in 100, a score of 100 does not
   * qualify but 101 does.
   */
  private boolean isHighScore(int i)
  {
    return i > recordScores[4];
  }

  /**
   * Inserts a score into the descending table and persists it. The loop finds the first slot with
   * a lower score. For scores 900, 700, 500, 300, 100, inserting 600 gives j = 2; the shift gives
   * 900, 700, 500, 500, 300, and the insert gives 900, 700, 600, 500, 300.
   */
  private boolean addRecord(String s, int i)
  {

    int j = 0;
    do
    {
      // Comparison is strict, so a score equal to an existing one goes below it; for example, 700
      // lands at index 2, under the older 700.
      if(j >= 5 || i > recordScores[j])
        break;
      j++;

    } while(true);

  	// Shifts from the bottom upward so each entry is copied before it is overwritten; the old
  	// fifth entry drops off.
  	for(int k = 4; k > j; k--)
    {
     	recordNames[k] = recordNames[k - 1];
	recordScores[k] = recordScores[k - 1];
    }

    // Remembered as the default for the next name field and written with the table.
    this.lastName = s;
    recordNames[j] = s;
    recordScores[j] =  i;
  	return saveRecords();
  }

  /**
   * Writes five UTF name and int score pairs followed by the last name into record 2; any
   * exception, or a failed write, returns false.
   */
  private boolean saveRecords()
  {
    try
    {
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
      for(int i = 0; i < 5; i++)
      {
			  dataoutputstream.writeUTF(recordNames[i]);
			  dataoutputstream.writeInt(recordScores[i]);
      }
      dataoutputstream.writeUTF(lastName);
      return RecordStoreUtil.writeRecord("ixvovio.dat", 2, bytearrayoutputstream.toByteArray());
    }
    catch(Exception exception)
    {
	return false;
    }
  }

  /**
   * Writes one boolean per toggle into record 3; returns false on exception or if the record write
   * fails.
   */
  private boolean saveSettings()
  {
    try
    {
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
      for(int i = 0; i < toggles.length; i++)
        dataoutputstream.writeBoolean(this.toggles[i]);

      return RecordStoreUtil.writeRecord("ixvovio.dat", 3, bytearrayoutputstream.toByteArray());
    }
    catch(Exception exception)
    {
      return false;
    }
  }

  /**
   * Reads one boolean per toggle. A shorter record throws at end of stream, the exception is
   * swallowed, and the remaining toggles keep their initFields defaults of true.
   */
  private void loadSettings()
  {
    try
    {
      DataInputStream datainputstream = RecordStoreUtil.openRecordStream("ixvovio.dat", 3);
      if(datainputstream != null)
      {
        for(int i = 0; i < toggles.length; i++)
        	toggles[i] = datainputstream.readBoolean();

        datainputstream.close();
        datainputstream = null;
      }
    }
    catch(Exception exception){ }
  }

  /**
   * Passes the record 4 stream and the flag to game.deserialize, whose result is returned;
   * navigate calls this with false and startGame with true.
   */
  private boolean loadGame(boolean flag)
  {
    DataInputStream datainputstream = RecordStoreUtil.openRecordStream("ixvovio.dat", 4);
    return game.deserialize(datainputstream, flag);
  }

  /**
   * Stores the engine's serialized bytes as record 4 and returns whether the write succeeded.
   */
  private boolean saveGame()
  {
    return RecordStoreUtil.writeRecord("ixvovio.dat", 4, (game.serialize()));
  }

  /**
   * Static entry point for leaving, relying on instance having been set by initFields.
   */
  public static void exitApp() {
	instance.destroyApp(true);
    }



    /**
     * State 28 is set before a canvas without an engine shows the splash. A helper thread ends the
     * splash after about a second, or sooner if splashState changes from 1, and this thread then
     * opens the first menu.
     */
    public void showSplash() {
    	setState(28);
        final GameCanvas splash = new GameCanvas(null, this);
        splash.showSplash();
        display.setCurrent(splash);
        splash.repaint();
        splash.serviceRepaints();

        // Separate thread for handling the splash
        new Thread() {
        // Sleeps in 300 ms steps while splashState stays 1, for at most about 1000 ms plus one
        // step; an interrupt ends the wait early.
        public void run() {

            long sleepTime = 300;
            long startTime = System.currentTimeMillis();

			while(splash.splashState == 1){
				if(System.currentTimeMillis() - startTime <= 1000){
					try{
						sleep(sleepTime);
					}catch(InterruptedException ie){break;}
					continue;
				}
				break;
			}

			// The splash is hidden and memory collected before the waiting thread is released.
			splash.hideSplash();
			System.gc();
			loaded = true;
			
            }
        }.start();

        //Sleep this thread - waiting on the above thread to finish
        try{
        	// Waits until the splash thread sets loaded, then one more 300 ms step before showing
        	// the menu.
        	while(!loaded)
        		Thread.sleep(300);
        	Thread.sleep(300);
        }catch(InterruptedException ie){ }

        //Show the main menu
        this.showMenu(true, true);

    }
    
    /**
     * The engine is created before the splash because showSplash ends in showMenu, and navigate
     * reads record 4 through game.
     */
    public void initGame() {
    	Class clazz = null;
    	this.game = new GameEngine();
    	
    	this.showSplash();
    }

    /**
     * Allocates the adjustment fields and both toggles (default on) and records the instance used
     * by exitApp; this must run before initApp, whose storage rebuild saves the toggles.
     */
    public void initFields() {

	this.adjustFields = new TextField[21];
	this.toggles = new boolean[] { true, true };
	this.playerCount = 2;
	instance = this;
    }


    public void resumeOrInit() {
	
	// On the first call display is still null, so the grid renderer is built and initApp runs.
	// Later calls only refresh and redisplay the canvas, and only when the game is in state 2.
	if (display == null) {
	    renderer = new GridSearch(Layout.gridRows);
	    initApp();
	} else if (this.currentState ==  2) {
	    gameCanvas.update();
	    display.setCurrent(gameCanvas);
	}
	
    }
}
