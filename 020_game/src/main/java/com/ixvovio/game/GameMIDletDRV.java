/*
 * Runs the game's phone app as a numbered screen state machine: showScreen builds a List or Form
 * (or reuses the game canvas) for a state, and commandAction turns the pressed command plus the
 * current state into the next state and calls showScreen again. The two share state,
 * previousState, message, items and itemsTitle, which the show* helpers fill just before
 * switching. A five-entry high-score table and the saved game live in the GameStorage store
 * "s.dat", in slots 2 and 4, with a four-byte marker in slot 1. initialize must run before any
 * screen is shown, and startGame must have created game and gameView before menu choices or state
 * 24 use them.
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
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.ixvovio.resource.ResourceLoader;

/**
 * App entry point and the single CommandListener for every screen it builds.
 */
public final class GameMIDletDRV extends MIDlet
implements CommandListener,Runnable{
	/**
	 * Set by initialize and cleared by releaseDisplay; startApp treats null as not yet
	 * initialized.
	 */
	public static Display display;
	public static ResourceLoader resources;
	private boolean initialized;
	GameStorage game;
	/**
	 * Starts at -4 so commandAction ignores commands until showScreen sets a real state; -3 is
	 * ignored too.
	 */
	private int state=-4;
	/**
	 * Target of the cancel command; showScreen saves the old state on every change, and some cases
	 * overwrite it with a fixed parent.
	 */
	private int previousState;
	private static GameMIDletDRV instance;
	public GameView gameView;
	public Font defaultFont=Font.getDefaultFont();
	public Font currentFont=defaultFont;
	public Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public final Command exitCommand = new Command("Выход", Command.CANCEL, 1);
	public final Command menuCommand = new Command("Меню", Command.CANCEL, 1);
	public final Command okCommand = new Command("OK", Command.OK, 0);
	public final Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);
	public final Command backCommand = new Command("Отмена", Command.CANCEL, 1);
	public final Command nextCommand = new Command("", Command.OK, 0);
	public final Command emptyCommand=new Command("", Command.CANCEL, 1);
	private volatile boolean running=true;
	private boolean active=true;
	private TextBox textBox=null;
	private boolean hasSave=false;
	private boolean continuing;
	/**
	 * Handed from showMessage, showTextScreen and showListScreen to showScreen; states 34, 35, 43
	 * and 44 read these fields.
	 */
	String message;
	String[] items;
	String itemsTitle;
	boolean fromSavedGame=false;
	private String lastName;
	/**
	 * Kept ordered from highest to lowest score by insertRecord, so index 4 holds the lowest.
	 */
	private String[] recordNames;
	private int[] recordScores;
	/*States for screens:
		 * 0 - exit
		 * 1 - main menu
		 * 6 - game description
		 * 9 - about
		 * 22 - quick help
		 *Ingame menu states:
		 * 24 - back to game
		 * 25 - game menu
		 * 29 - input name
		 * 30 - records
		 *Messages:
		 * 43 - lists
		 * 44 - text
		 * 34 - for info messages
		 * 35 - exit
		 * 39 - loading
		 * 45 - undercover menu
		 * 46 - driving tests
		 */
	public int mode=2;
	public boolean loaded=false;
	public boolean quit=false;
	private boolean destroyed=false;

	public GameMIDletDRV()
	{
		// destroyApp notifies through this static reference.
		instance=this;
	}

	public void startApp(){
		// The first call initializes; on resume the game canvas is refreshed and shown again only
		// if it was current in state 24.
		if(display==null)initialize();
		else 
		{
			if(gameView!=null)
			{
				if(display.getCurrent()==gameView && state==24)
				{
					gameView.f();
					display.setCurrent(gameView);
				}
		}}
	}//startApp

	void initialize()
	{
		// Display must exist before the loader is built, and the arrays must exist before
		// ensureStorage may fill defaults and readRecords overwrites them from the store.
		display=Display.getDisplay(this);
		initialized=false;
		resources=new ResourceLoader(this);
		resources.a("Инициализация...",null,null);
		recordNames=new String[5];
		recordScores=new int[5];
		ensureStorage();
		readRecords();
		resources.a();
	}
	
	public void pauseApp(){
		// Zeroes three game fields; if game.aZ is 20 it returns before the view is touched,
		// otherwise a running view is paused and the in-game menu (25) is shown.
		if(game!=null)
		{
			game.Q = 0;
			game.bi = 0;
			game.aI = 0;
			if (game.aZ==20) return;
		}
		if (gameView != null && !gameView.h && gameView.o == 2) {
			gameView.d();
			showScreen(25);
		}
	}
	public void destroyApp(boolean param)
	{
		// Releases the canvas and display first, then notifies through the static instance and
		// clears it.
		releaseDisplay();
		instance.notifyDestroyed();
		instance=null;
	}
	public void releaseDisplay()
	{
		if (gameView != null) {
			gameView.c();
			gameView=null;
		}
		display=null;
	}
	/**
	 * Returns the next state for a main-menu label, or -1 for an unknown label. The first label
	 * resets the game and probes the save with restore=false: if a save exists, state 45 offers
	 * continue or new, otherwise play goes straight to quick help (22).
	 */
	private int menuTarget(String item)
	{
		int target=-1;
		if (item.equals("Под прикрытием")) {
			continuing=false;
			game.a();
			game.I = 0;
			game.ah = 5;
			hasSave=restoreGame(false);
			if(hasSave) target=45;
			else {
				target=22;
			}
		} else if (item.equals("Тесты на вождение")) {
			game.a();
			continuing=false;
			game.I = 1;
			game.ah = 5;
			target=46;
		} else if (item.equals("Рекорды")) {
			target=30;
		} else if (item.equals("Об игре")) {
			target=9;
		} else if (item.equals("Содержание игры")){
			target=6;
		}
		return target;
	}
	public void showMessage(int command, String text) {
		message=text;
		showScreen(command);
	}
	public void showTextScreen(int target, String text, boolean fromSavedGame, String title)
	{
		message=text;
		// Lasts only during this showScreen call, which clears the flag at its end.
		this.fromSavedGame=fromSavedGame;
		itemsTitle=title;
		showScreen(target);
	}
	public void showListScreen(int target, String[] items, boolean fromSavedGame, String title)
	{
		this.items=items;
		this.fromSavedGame=fromSavedGame;
		itemsTitle=title;
		showScreen(target);
	}
	/**
	 * Each case sets title, text, list items and command flags; the shared code then builds an
	 * implicit List if items exist, else a Form if text exists, else adjusts commands on an
	 * existing d. Only one of cancel, menu, exit or back is added, in that priority; for example,
	 * state 1 clears hasCancel and sets hasExit, so its list gets exitCommand.
	 */
	public void showScreen(int state)
	{
		System.gc();
		boolean hasOk=false;
		boolean hasMenu=false;
		boolean hasExit=false;
		boolean hasBack=false;
		boolean hasCancel=true;
		boolean stop=false;
		// s1 is the screen title, s2 the form text
		String s1=null,s2=null;
		String items[]=null;
		List list=null;
		Form form=null;
		Displayable d=null;
		// Saving only on change keeps a redraw of the same screen from becoming its own parent.
		if(state!=this.state) 
		{
			previousState=this.state;
		}
		switch(state)
		{
			case -3:{
				s2="Инициализация...";
				break;
			}
			case 0:
			{
				items=MenuStrings.f;
				break;
			}
			case 1:{
				s1="Driv3r от Bluefield";
				items=MenuStrings.a;
				hasCancel=false;
				hasExit=true;
				break;
			}
			case 6:
			{
				s1="Содержание игры";
				s2="Под прикрытием\nТы, секретный агент ФБР Таннер, приехал в Майями для временного сотрудничества с местной полицией. Твоё задание: найти международную банду, занимающююся угоном машин.\n\n" +
						"Миссия заканчивается после достижения всех поставленных целей. Следуй за стрелочкой на бардачке, чтобы добраться к каждому контрольному пункту.\n\n" +
						"Твоя игра сохраняется после каждой успешно пройденной миссии.\n\n" +
						"Тесты на вождение\nПроверь свои водительские способности в пяти заданиях: перебежка от точки к точке, убийство, сопровождение и защита автомобиля, угон заминированного автомобиля.";
				hasOk=true;
				// A fixed parent, so cancel here always returns to the main menu.
				previousState=1;
				break;
			}
			case 9:
			{
				items=null;
				s1="Об игре";
				s2="DRIV3R v. 1.0.1\nПрограмма разработана и издана фирмой Bluefield, Inc.\nwww.bluefield.example\n\nDRIVER(TM) и DRIV3R(TM) - (c)2004 Harbor Interactive, Inc. Все права защищены.\n\nЛокализация:\n(c)2005 nightowl77";
				break;
			}
			case 22:
			{
				s2="Быстрая справка\n------------\nСесть/выйти из машины: 0\nТип управления: клавиша *\n\nАбсолютное управление\n\nДвижение вверх: 2 или вверх\nДвижение вниз: 8 или вниз\nДвижение влево: 4 или влево\nДвижение вправо: 6 или вправо\nЗадний ход: 5\n\nОтносительное управление\n\nГаз: 2 или вверх\nЗадний ход: 8 или вниз\nРуль влево: 4 или влево\nРуль вправо: 6 или вправо\n\nГаз на повороте\n\nНалево: 1 или влево-вверх\nНаправо: 3 или вправо-вверх\n\nТорможение при повороте\n\nНалево: 7 или влево-вниз\nНаправо: 9 или вправо-вниз\n";
				s1=null;
				hasOk=true;
				hasCancel=true;
				break;
			}
			case 24:
			{
				if(gameView==null)stopGame();
				else {
					if(!gameView.a())stopGame();
					else {
						gameView.f();
					}
				}
				// Reached from loading (39), nothing is displayed, so the loading form stays
				// current.
				if(previousState!=39) d=gameView;
				else
				{
					stop=true;
				}
				hasMenu=true;
				hasCancel=false==true;
				break;
			}
			case 25:
			{
				items=MenuStrings.g;
				hasCancel=false;
				hasOk=false;
				previousState=24;
				break;
			}
			case 29:
			{
				// Limited to three characters; its OK is handled by case 29 in commandAction.
				textBox=new TextBox("Введи свои инициалы:",null,3,TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.setCommandListener(this);
				display.setCurrent(textBox);
				stop=true;
				break;
			}
			case 30:
			{
				showRecords(true);
				stop=true;
				break;
			}
			case 34:
			{
				previousState=1;
				s2=message;
				break;
			}
			case 39:
			{
				hasCancel=false;
				hasOk=false;
				s2="Загрузка...";
				break;
			}
			case 35:
			{
				s2=message;
				hasCancel=false;
				hasExit=true;
				break;
			}
			case 43:{
				items=this.items;
				s1=itemsTitle;
				hasCancel=false;
				break;
			}
			case 44:
			{
				s2=message;
				s1=itemsTitle;
				hasOk=true;
				hasCancel=false;
				break;
			}
			case 45:
			{
				s1="Под прикрытием";
				items=MenuStrings.h;
				hasCancel=true;
				previousState=1;
				break;
			}
			case 46:
			{
				s1="Тесты на вождение";
				items=MenuStrings.b;
				hasCancel=true;
				previousState=1;
				break;
			}
			default:break;
		}
		if(!stop)
		{
			if(items!=null||s2!=null)
			{
				if(items!=null){
					list=new List(s1,List.IMPLICIT);d=list;
					for(int i=0;i<items.length;i++)
					{
						list.append(items[i], null);
					}
				}
				else {
					form=new Form(s1);d=form;
					form.append(s2);
				}
				Command command=null;
				if(hasCancel) command=cancelCommand;
				else if(hasMenu)command=menuCommand;
				else if(hasExit)command=exitCommand;
				else if(hasBack)command=backCommand;
				if(command!=null) d.addCommand(command);
				if(hasOk)d.addCommand(okCommand);
			}
			else if(d!=null)
			{
				if(hasOk) d.addCommand(okCommand);
				else d.removeCommand(okCommand);
				if(hasCancel) d.addCommand(cancelCommand);
				else d.removeCommand(cancelCommand);
				if(hasMenu) d.addCommand(menuCommand);
				else d.removeCommand(menuCommand);
				if(hasExit) d.addCommand(exitCommand);
				else d.removeCommand(exitCommand);
			}
			display.setCurrent(d);
			d.setCommandListener(this);
		}
		this.state=state;
		fromSavedGame=false;
		// State 39 chains straight into 24 with previousState 39, so the loading form is shown
		// while the game starts.
		if(this.state==39)
		{
			showScreen(24);
		}
	}

	/**
	 * OK and list SELECT are resolved by the current state; some cases rewrite command to
	 * cancelCommand so the cancel branch below returns to previousState. closeMenu skips the final
	 * showScreen when a case has already switched screens or exited, and any exception ends the
	 * handler without a switch.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if(state==-3||state==-4) return;
		try{
		boolean closeMenu=false;
		boolean okPressed=false;
		int target=state;
		int selectedIndex=-1;
		String selectedItem=null;
		// Labels are matched below against exact strings, so menu text and these comparisons must
		// change together.
		if(displayable instanceof List){
			selectedIndex=((List)displayable).getSelectedIndex();
			selectedItem=((List)displayable).getString(selectedIndex);
		}
		if(command==okCommand||command==List.SELECT_COMMAND)
		{
			okPressed=true;
			switch(state)
			{
				case 0:
				{
					// Index 0 on the exit screen behaves as cancel; any other index destroys the
					// app.
					if(selectedIndex==0) command=cancelCommand;
					else {
						destroyApp(true);
						closeMenu=true;
					}
					break;
				}
				case 1:
				{
					target=menuTarget(selectedItem);
					break;
				}
				case 25:
				{
					if (selectedItem.equals("Вернуться в игру")) {
						command=cancelCommand;
					} else if (selectedItem.equals("В главное меню")) {
						gameView.c();
						target = 1;
					} else if (selectedItem.equals("Быстрая справка")) {
						target = 22;
					} else if (selectedItem.equals("Показать задание")) {
						game.aZ=7;
						showTextScreen(44, TextUtil.d(game.af), false, null);
						closeMenu=true;
					}
					break;
				}
				case 30:
				{
					target=1;
					break;
				}
				case 29:
				{
					// Success shows the table (30); a failed save shows an info message instead.
					if(insertRecord(textBox.getString(), game.bf)) target=30;
					else {
						closeMenu=true;showMessage(34, "Ошибка");
					}
					textBox=null;
					break;
				}
				case 22:
				{
					// Opened from the in-game menu it returns there; otherwise it goes to loading
					// (39), which then enters the game.
					target=previousState==25?previousState:39;
					break;
				}
				case 39:
				{
					closeMenu=true;
					break;
				}
				case 6:
				{
					target=1;break;
				}
				case 43:
				{
					// game.m returns the next state; only 24 is shown here, and for any other
					// result this handler switches no screen.
					target=game.m(selectedIndex);
					if(target!=24)closeMenu=true;
					break;
				}
				case 46: 
				{
					// The chosen test index replaces the 5 that menuTarget stored in game.ah.
					game.ah=selectedIndex;
					target=22;break;
				}
				case 44:
				{
					// Same as the list case, but with -1 for no selection, and both 24 and 25 are
					// shown here.
					target=game.m(-1);
					if(target!=24&&target!=25)closeMenu=true;
					break;
				}
				case 45:
				{
					if(selectedItem.equals("Продолжить игру"))
					{
						continuing=true;
						restoreGame(true);
					}
					else if(selectedItem.equals("Новая игра"))
					{
						continuing=false;
						game.a();
					}
					target=22;
					break;
				}
				default:{closeMenu=true;break;}
			}
		}
		
		if(command==cancelCommand)
		{
			target=previousState;
		} else if(command==menuCommand)
		{
			// The view is paused before the in-game menu opens.
			gameView.d();
			target=25;
			
		} else if(command==exitCommand)
		{
			// Exit on the exit message (35) ends the app; anywhere else it opens exit confirmation
			// (0).
			if(state!=35)
			target=0;
			else {closeMenu=true;destroyApp(true);}
		} else if(command!=backCommand&&!okPressed){closeMenu=true;}

				// Any other non-back command that did not come through OK leaves the screen as it
				// is.
				if(!closeMenu)showScreen(target);
			}catch(Exception e){ }
	}
	
	
	public void stopGame()
	{
		try
		{
			// Failures from gameView.e() are swallowed, so o is set to 2 regardless.
			gameView.e();
		}
		catch(Exception e)
		{
			
		}
		gameView.o=2;
	}
	/**
	 * OK on this form is handled as state 30, which returns to the main menu.
	 */
	private void showRecords(boolean global)
	{String s1=null,text;
	String[] names;
	int[] scores;
	names=null;
	scores=null;
		if(global)
		{
			s1="Рекорды";
			names=recordNames;
			scores=recordScores;
		}
		text="";
		for(int i=0;i<5;i++)
		{
			text+=names[i]+"\n";
			text+=scores[i]+"\n----------\n";
		}
		Form f=new Form(s1);
		f.append(text);
		f.addCommand(okCommand);
		display.setCurrent(f);
		f.setCommandListener(this);
	}
	/**
	 * Slot 1 must hold exactly four bytes, each 1. Otherwise the store is deleted, the table is
	 * reset to "XXX"/0 and saved, a 2048-byte zero block is written to the game slot, and the
	 * marker goes in last, so an interrupted setup fails the check next start and runs again. The
	 * result is true only when GameStorage.a("s.dat") reports at least 5*1024 = 5120.
	 */
	private boolean ensureStorage(){
		boolean result=false;
		byte[] buffer=null;
				buffer=GameStorage.a("s.dat", 1);
				if(buffer==null||buffer.length!=4||buffer[0]!=1||buffer[1]!=1||buffer[2]!=1||buffer[3]!=1)
				{
					GameStorage.b("s.dat");
					result=false;
					buffer=new byte[1];
					buffer[0]=0;
					for(int i=0;i<5;i++)
					{
						recordNames[i]=new String("XXX");
						recordScores[i]=0;
					}
					lastName="";
					if(!saveRecords()){result=false;}
					else 
					{
						int size=2048;
						buffer=new byte[size];
						if (buffer!=null) {
							if (GameStorage.a("s.dat", 4, buffer)) {
								buffer = new byte[4];
								buffer[3] = 1;
								buffer[2] = 1;
								buffer[1] = 1;
								buffer[0] = 1;
								if (GameStorage.a("s.dat", 1, buffer)) {
									result = true;
								}
							}
						}
					}
				}
				else result=true;
		if(result)
		{
			result=false;
			int size=GameStorage.a("s.dat");
			if(size>=5*1024) result=true;
		}
		return result;
	}
	private void readRecords()
	{
		try {
			// Reads in the order saveRecords writes: five UTF name and int score pairs, then
			// lastName; a failed read leaves the remaining entries as they were.
			DataInputStream dataInputStream = GameStorage.b("s.dat", 2);
			for (int i = 0; i < 5; i++) {
				recordNames[i] = new String(dataInputStream.readUTF());
				recordScores[i] = dataInputStream.readInt();
			}
			lastName = dataInputStream.readUTF();
			dataInputStream.close();
		} catch (Exception exception) {
		}
	}
	public boolean isHighScore(int score)
	{
		// Strictly greater, so tying the lowest entry does not qualify.
		return score>recordScores[4];
	}
	private boolean insertRecord(String name, int score)
	{int position;
		// Stops at the first entry lower than score, so equal scores keep older entries ahead.
		// With 50,40,30,20,10 and 30 the loop stops at 3; the shift moves 20 to index 4, giving
		// 50,40,30,30,20.
		for(position=0;position<5&&score<=recordScores[position];position++)
		{
		}
		for(int j=4;j>position;j--)
		{
			recordNames[j]=recordNames[j-1];
			recordScores[j]=recordScores[j-1];
		}
		lastName = name;
		recordNames[position]=name;
		recordScores[position]=score;
		return saveRecords();
	}
	private boolean saveRecords()
	{
		boolean result=false;
		try {

			// The whole table is built in memory first, then written to slot 2 in one call; any
			// exception or failed write gives false.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			for (int i = 0; i < 5; i++) {
				dataOutputStream.writeUTF(recordNames[i]);
				dataOutputStream.writeInt(recordScores[i]);
			}
			dataOutputStream.writeUTF(lastName);
			byte[] recordBytes = byteArrayOutputStream.toByteArray();
			if (GameStorage.a("s.dat", 2, recordBytes)) {
				result = true;
			}
		}catch(Exception e)
		{
			
		}
		return result;
	}
	private boolean restoreGame(boolean restore)
	{
		boolean success=false;
		// With restore=false menuTarget uses the result only to learn whether a save exists.
		DataInputStream data=GameStorage.b("s.dat", 4);
		success=game.a(data, restore);
		return success;
	}
	public boolean saveGame(){
		// Writes slot 4, the same slot restoreGame reads and ensureStorage clears.
		return GameStorage.a("s.dat", 4, game.b(false));
	}
	public void run()
	{
		
	}
	public void startGame()
	{
		// Must run before menu choices, since menuTarget and state 24 use game and gameView.
		resources.a(1, 1);
		resources.b(1, 2);
		game = new GameStorage(this);
		gameView=new GameView(game,this);
		gameView.k=resources.a(2);
		gameView.a(0,3000);
		running=false;
	}
	public void pauseGame()
	{
		resources.a(1, 2);
		// Drops the view's reference to the loaded resource and returns to the main menu before
		// collecting garbage.
		gameView.k = null;
		gameView.o = 0;
		showScreen(1);
		System.gc();
	}
}
