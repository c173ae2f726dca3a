package unnamed;

import com.ixvovio.game.GameMIDletHOYLE;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Canvas implements Runnable, CommandListener{

	private static volatile Thread animThread = null;
	public static boolean paused;

	public static int screenWidth;
	public static int screenHeight;

	public static int centerY;
	public static int centerX;

	public static long lastTickTime;

	private static final int COMMAND_LEFT = 1;
	private static final int COMMAND_RIGHT = 2;

	public final void commandAction(Command xcmd, Displayable s)
	{
		GameMIDletHOYLE.instance.commandAction(xcmd,s);
	}

	public static int state = 0;

	public static Command leftCommand;
	public static Command rightCommand;
	private static Command pendingCommand;

	private static long lastFireTime;

	public static GameView instance;

	public static StringBuffer wrapBuffer = new StringBuffer();

    public GameView()
	{
		instance = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight() + 0;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
	}

	public static boolean loading = false;


	public final void run() {
		final Thread ourThread = Thread.currentThread();
		try{
			while (ourThread == animThread)
			{
				if (state==1)
				{
					GameMIDletHOYLE.tick();
				}

				final long curTime = System.currentTimeMillis();
				int timeToSleep = Math.max(0, (int) (curTime - lastTickTime));
				lastTickTime = (curTime);

				if (GameMIDletHOYLE.countdownActive && state==1)
				{
					if (GameMIDletHOYLE.screenState==5 )
					{
						GameMIDletHOYLE.countdownTime -= timeToSleep;

						if (GameMIDletHOYLE.countdownTime<=0)
						{
							GameMIDletHOYLE.countdownActive = false;
							GameMIDletHOYLE.handleEvent(31 );
						}
					}
				}

				if (state==1)
				{
					if (timeToSleep < GameMIDletHOYLE.frameDelay)
					{
						timeToSleep = GameMIDletHOYLE.frameDelay - timeToSleep;
					}
					else
					{
						timeToSleep = 0;
					}

					if (timeToSleep>0)
					{
						try
						{
							Thread.sleep(timeToSleep);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		catch(Exception e){
			return;
		}
	}

	public static final void stopThread()
	{
		if (paused)
		{
			return;
		}

		if (GameMIDletHOYLE.soundActive)
		{
			GameMIDletHOYLE.pauseSound(true);
		}

		try
		{
			if (animThread != null) {
				animThread = null;
				paused = true;
			}

			if (!loading)
			{
				GameMIDletHOYLE.pauseGame();
			}

			resetTimer();
		}catch(Exception e)
		{

		}
	}

	public static final void resumeThread()
	{
		if (GameMIDletHOYLE.soundActive)
		{
			GameMIDletHOYLE.pauseSound(false);
		}

		if (paused)
		{
			GameMIDletHOYLE.resumeTime = System.currentTimeMillis();
			startThread();
		}
	}

	public static final boolean isPaused()
	{
		return paused;
	}

	public static final void startThread()
	{
		System.out.println("Start Anim Thread 1");


		paused = false;

		if (animThread == null) {
			animThread = new Thread(instance);
			animThread.start();
		}


	}

	public final void paint(Graphics g)
	{
		try
		{
			if (loading)
			{
				drawLabel(g, "PLEASE WAIT...",  centerX,
					centerY,
					20 ,
					17,
					GameMIDletHOYLE.normalFont,
					(false)
					);

				GameMIDletHOYLE.wrappedText = null;
				return;
			}

			if (state==1)
			{

				final int gamePaintFlags = GameMIDletHOYLE.paintFlags;
				GameMIDletHOYLE.paintFlags = 0;

				drawScreen(g,gamePaintFlags);

				if (GameMIDletHOYLE.menuState != 0)
				{
					drawMenu(g,gamePaintFlags);
				}
			}

			else if (state==2)
			{
				g.setColor(0);
				g.fillRect(0,0,screenWidth,screenHeight);

				final Image splashHoHo = GameMIDletHOYLE.getImage(2, 0);
				if (splashHoHo != null)
				{
					final int yStart = ((splashHoHo.getHeight()+screenHeight) >> 1) + 10;

					g.drawImage(splashHoHo, centerX, yStart/2, Graphics.HCENTER | Graphics.VCENTER);

					GameMIDletHOYLE.drawProgressBar(g,10,yStart,screenWidth-20,7);
				}
			}
		}
		catch(Exception e)
		{
		}

	}

	public static final void clearPaused()
	{
		paused = false;
	}

	public final void hideNotify(){
		try{
			stopThread();
		}catch(Exception e){

		}
	}

	public final void showNotify(){

		if (GameMIDletHOYLE.soundActive)
		{
			GameMIDletHOYLE.pauseSound(false);
		}

		try{
			GameMIDletHOYLE.paintFlags = 0xFF;
			resumeThread();
		}catch(Exception e)
		{}
	}

	public final synchronized void keyPressed(int keyCode) {

		try{
			if (state==2) return;

			if (dispatchSoftKey(keyCode,this))
			{
				repaint();
				return;
			}

			if (state!=1) return;

			if (paused)
			{
				return;
			}

			int templateTimeToComply = 650;
			long templateCurTime;
			final int keyGameAction;
			if ((keyGameAction = mapKeyAction(keyCode, getGameAction(keyCode))) != Canvas.FIRE) {
				lastFireTime = System.currentTimeMillis() - 650;
			}

			switch (keyGameAction) {
			case Canvas.UP:
				GameMIDletHOYLE.keysPressed |= 1;
				GameMIDletHOYLE.keysHeld |= 1;
				break;
			case Canvas.LEFT:
				GameMIDletHOYLE.keysPressed |= 4;
				GameMIDletHOYLE.keysHeld |= 4;
				break;
			case Canvas.RIGHT:
				GameMIDletHOYLE.keysPressed |= 8;
				GameMIDletHOYLE.keysHeld |= 8;
				break;
			case Canvas.DOWN:
				GameMIDletHOYLE.keysPressed |= 2;
				GameMIDletHOYLE.keysHeld |= 2;
				break;
			case Canvas.FIRE:
				// a second fire press within 650 ms sets the double-press flag
				if ((templateCurTime = System.currentTimeMillis()) - lastFireTime < templateTimeToComply)
				{
					GameMIDletHOYLE.keysPressed |= 0x20000;
					lastFireTime = templateCurTime - templateTimeToComply;
				}
				else
				{
					GameMIDletHOYLE.keysPressed &= ~0x20000;
					lastFireTime = templateCurTime;
				}
				GameMIDletHOYLE.keysPressed |= 0x10;
				GameMIDletHOYLE.keysHeld |= 0x10;
				break;
			}

			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			{
				final int numStateId = 1 << (5 + (keyCode - Canvas.KEY_NUM0));
				GameMIDletHOYLE.keysPressed |= numStateId;
				GameMIDletHOYLE.keysHeld |= numStateId;
			}
			else
			{
				final int keyCodeSpecial;
				switch (keyCode) {
				case Canvas.KEY_POUND:
					keyCodeSpecial = 0x8000;
					break;
				case Canvas.KEY_STAR:
					keyCodeSpecial = 0x10000;
					break;
				default:
					return;
				}

				GameMIDletHOYLE.keysPressed |= keyCodeSpecial;
				GameMIDletHOYLE.keysHeld |= keyCodeSpecial;
			}
		}catch(Exception e){}
	}

	public static final int mapKeyAction(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
		case KEY_NUM2:
			gameAction = Canvas.UP;
			break;
		case KEY_NUM6:
			gameAction = Canvas.RIGHT;
			break;
		case KEY_NUM4:
			gameAction = Canvas.LEFT;
			break;
		case KEY_NUM8:
			gameAction = Canvas.DOWN;
			break;
		case KEY_NUM5:
			gameAction = Canvas.FIRE;
			break;
		}

		return gameAction;
	}

	public final void keyReleased(int keyCode) {
		try{
			if (state != 1) return;

			switch (mapKeyAction(keyCode, getGameAction(keyCode))) {
			case Canvas.UP:
				GameMIDletHOYLE.keysReleased |= 1;
				GameMIDletHOYLE.keysHeld &= ~1;
				break;
			case Canvas.LEFT:
				GameMIDletHOYLE.keysReleased |= 4;
				GameMIDletHOYLE.keysHeld &= ~4;
				break;
			case Canvas.RIGHT:
				GameMIDletHOYLE.keysReleased |= 8;
				GameMIDletHOYLE.keysHeld &= ~8;
				break;
			case Canvas.DOWN:
				GameMIDletHOYLE.keysReleased |= 2;
				GameMIDletHOYLE.keysHeld &= ~2;
				break;
			case Canvas.FIRE:
				GameMIDletHOYLE.keysReleased |= 0x10;
				GameMIDletHOYLE.keysHeld &= ~0x10;
				break;
			}

			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			{
				final int numStateId = 1 << (5 + (keyCode - Canvas.KEY_NUM0));
				GameMIDletHOYLE.keysReleased |= numStateId;
				GameMIDletHOYLE.keysHeld &= ~numStateId;
			}
			else
			{
				final int keyCodeSpecial;
				switch (keyCode) {
				case Canvas.KEY_POUND:
					keyCodeSpecial = 0x8000;
					break;
				case Canvas.KEY_STAR:
					keyCodeSpecial = 0x10000;
					break;
				default:
					return;
				}

				GameMIDletHOYLE.keysReleased |= keyCodeSpecial;
				GameMIDletHOYLE.keysHeld &= ~keyCodeSpecial;
			}
		}catch(Exception e)
		{}

    }

	public static final Command getLeftCommand()
	{
		if (COMMAND_LEFT == GameMIDletHOYLE.softKeyLayout)
		{
			return (leftCommand);
		}

		return (rightCommand);
	}

	public static final Command getRightCommand()
	{
		if (COMMAND_RIGHT == GameMIDletHOYLE.softKeyLayout)
		{
			return (leftCommand);
		}

		return (rightCommand);
	}

	public static final synchronized boolean dispatchSoftKey(int keyCode, Displayable d)
	{
		Command todo = null;
		switch (keyCode) {
		case -6:
			todo = getLeftCommand();
			break;

		case -7:
			todo = getRightCommand();
			break;

		case -8:
			todo = rightCommand;
			break;
		}

		if (todo != null && pendingCommand == null)
		{
			pendingCommand = todo;
			GameMIDletHOYLE.instance.commandAction(pendingCommand,d);
			pendingCommand = null;
			return true;
		}
		return false;
	}

	public static final void drawClippedImage(Graphics g, Image image, int x, int y, int imgX, int imgY, int srcW, int srcH) {
		final int savedClipX = g.getClipX();
		final int savedClipY  = g.getClipY();
		final int savedClipW  = g.getClipWidth();
		final int savedClipH  = g.getClipHeight();

		final int clipX = Math.max(savedClipX, x);
		final int clipY = Math.max(savedClipY, y);
		final int clipW = Math.min(savedClipX + savedClipW, x + srcW) - clipX;
		final int clipH = Math.min(savedClipY + savedClipH, y + srcH) - clipY;

		if (clipW <= 0 || clipH <= 0)
		{
			return;
		}

		g.setClip(clipX, clipY, clipW, clipH);
		g.drawImage(image, x - imgX, y - imgY, Graphics.LEFT | Graphics.TOP);
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	// draws one frame of a strip image (frames stacked vertically when vert is set)
	public static final void drawAnchoredImage(Image image, int x, int y, int frame, int frameCount, boolean vert, int drawAnchor, Graphics g) {
		final int iw, ih;
		int imgX, imgY;

		if (vert)
		{
			iw = image.getWidth();
			ih = image.getHeight() / frameCount;
			imgX = x;
			imgY = y - frame * ih;
		}
		else
		{
			iw = image.getWidth() / frameCount;
			ih = image.getHeight();
			imgX = x - frame * iw;
			imgY = y;
		}

		if ((drawAnchor & Graphics.BOTTOM) == Graphics.BOTTOM)
		{
			imgY -= ih;
			y -= ih;
		}
		else if ((drawAnchor & Graphics.VCENTER) == Graphics.VCENTER)
		{
			imgY -= ih >> 1;
			y -= ih >> 1;
		}

		if ((drawAnchor & Graphics.RIGHT) == Graphics.RIGHT)
		{
			imgX -= iw;
			x -= iw;
		}
		else if ((drawAnchor & Graphics.HCENTER) == Graphics.HCENTER)
		{
			imgX -= iw >> 1;
			x -= iw >> 1;
		}

		final int savedClipX = g.getClipX();
		final int savedClipY = g.getClipY();
		final int savedClipW = g.getClipWidth();
		final int savedClipH = g.getClipHeight();

		final int clipX = Math.max(savedClipX, x);
		final int clipY = Math.max(savedClipY, y);
		final int clipW = Math.min(savedClipX + savedClipW, x + iw) - clipX;
		final int clipH = Math.min(savedClipY + savedClipH, y + ih) - clipY;

		if (clipW <= 0 || clipH <= 0)
		{
			return;
		}

		g.setClip(clipX, clipY, clipW, clipH);
		g.drawImage( image, imgX, imgY, 0x14 );
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	public static final void drawSoftKeyBar(Graphics g,int gamePaintFlags)
	{
		if ((gamePaintFlags & 0x20)!=0)
			{
				final int textY = screenHeight-((10 )+GameMIDletHOYLE.normalFont.height)/2 +1;
				final int imageY = screenHeight-10 ;

				Image softMenu = GameMIDletHOYLE.softKeyImage;
				BitmapFont font = GameMIDletHOYLE.normalFont;

				if (GameMIDletHOYLE.menuState!=0 && GameMIDletHOYLE.menuState!=21)
				{
					softMenu = GameMIDletHOYLE.menuSoftKeyImage;
					font = GameMIDletHOYLE.altFont;
				}

				final String rightLabel;
				final String leftLabel;

				leftLabel = getLeftCommand() != null ? getLeftCommand().getLabel() : "";
				rightLabel = getRightCommand() != null ?
							(GameMIDletHOYLE.menuState==3?"":
							getRightCommand().getLabel())
							: "";

				drawClippedImage(g,softMenu,0,imageY,0 ,0 ,8 ,10 );

				for (int x=8;x<screenWidth-8;x+=8 )
				{
				drawClippedImage(g,softMenu,x,imageY,19 ,0 ,8 ,10 );
				}

				drawClippedImage(g,softMenu,screenWidth-8 ,imageY,46 ,0 ,8 ,10 );

				font.drawString(g,
							leftLabel,
							8 ,
						textY,
						Graphics.TOP | Graphics.LEFT
						);

				font.drawString(g,
							rightLabel,
							screenWidth-8 ,
						textY,
						Graphics.TOP | Graphics.RIGHT
						);

				if (GameMIDletHOYLE.screenState==5)
				{
					// width reserved for the soft key label on each side
					int leftReserved = font.getStringWidth(GameMIDletHOYLE.getText(108));
					int rightReserved = 0;
					if (1==GameMIDletHOYLE.softKeyLayout)
					{
						rightReserved = leftReserved;
						leftReserved = 0;
					}

					String time = GameMIDletHOYLE.getTimeText();

					String money = GameMIDletHOYLE.formatMoney(GameMIDletHOYLE.getMoney());

					final int timeTotalWidth = font.getCharWidth('0')*6+ 2*font.getCharWidth(':');
					final int moneyTotalWidth = font.getCharWidth('0')*5;

					final int spare = screenWidth - 8 - leftReserved - 11 - timeTotalWidth - 11 - 8 - moneyTotalWidth - rightReserved - 8;

					int timeX = 8 + leftReserved + spare/4;
					drawClippedImage(g,softMenu,timeX,imageY,35 ,0 ,11 ,10 );
					timeX += 11;
					font.drawString(g, time,
							timeX ,textY, Graphics.TOP | Graphics.LEFT );

					final int separatorX = timeX + (timeTotalWidth + (spare+1)/4);
					drawClippedImage(g,softMenu,separatorX,imageY,8 ,0 ,11 ,10 );

					int moneyX = separatorX + (11 + (spare+2)/4);
					drawClippedImage(g,softMenu,moneyX,imageY,27 ,0 ,8 ,10 );
					moneyX += 8;

					font.drawString(g, money,
						moneyX ,textY,Graphics.TOP | Graphics.LEFT );
				}
			}
	}

	// '~' breaks a line, '|' inserts an empty line; lines wrap at spaces and markup characters
	public static final void wrapText(String stats,int wmax,BitmapFont f)
	{
		int start = 0;
			int lw = 0,spaceIndex = 0;
			wrapBuffer.setLength(0);
			char charAt;

			for (int i=0;i<stats.length();i++)
			{
				switch (charAt=stats.charAt(i))
				{
					case '~':
						lw=0;
						wrapBuffer.append(stats.substring(start,i+1));
						start = spaceIndex = i+1;
					continue;

					case '|':
						lw=0;
						wrapBuffer.append(stats.substring(start,i));
						wrapBuffer.append("~~");
						start = spaceIndex = i+1;
					continue;

					case '@':
					case '`':
					case '^':
					case ' ':
						spaceIndex = i;
					break;
				}

				lw += f.getCharWidth(charAt);
				if (lw > wmax)
				{
					if (start == spaceIndex)
					{
						wrapBuffer.append(stats.substring(start,i));
						wrapBuffer.append('~');

						spaceIndex = i;
						lw = f.getCharWidth(charAt);
					}
					else
					{
						wrapBuffer.append(stats.substring(start,spaceIndex));
						wrapBuffer.append('~');
						if (stats.charAt(spaceIndex)==' ')
						{
							spaceIndex++;
						}

						lw = f.getStringWidth(stats.substring(spaceIndex,i+1));
					}

					start = spaceIndex;
				}
			}

			wrapBuffer.append(stats.substring(start));
	}

	public static final void layoutTextBox(String stats, int yspacing, int maxHeight, BitmapFont f)
	{
		if (GameMIDletHOYLE.wrappedText != null) return;

		int from = 0,to=0;
			int maxLines = (maxHeight+yspacing)/(f.baseline+yspacing),lines = 0,yinc = f.baseline+yspacing;
			String s;
			wrapText(stats,screenWidth-14 -1-1 ,f);

			stats = wrapBuffer.toString();
			GameMIDletHOYLE.contentWidth = GameMIDletHOYLE.textScroll = 0;

			// a leading '@' makes the box use the full available width
			if (stats.charAt(0)=='@')
			{
				GameMIDletHOYLE.contentWidth = screenWidth-14 -1 -1 ;
				from++;
			}

			while ((from)!=-1)
			{
				if ((to=stats.indexOf('~',from))==-1)
				{
					s = stats.substring(from);
					from = -1;
				}
				else
				{
					s = stats.substring(from,to);
					from = to+1;
				}

				GameMIDletHOYLE.contentWidth = Math.max(GameMIDletHOYLE.contentWidth,f.getStringWidth(s));
				lines++;
			}
			GameMIDletHOYLE.contentWidth+=1+1 ;
			GameMIDletHOYLE.visibleLines = Math.min(lines,maxLines);
			GameMIDletHOYLE.contentHeight = (GameMIDletHOYLE.visibleLines*yinc)-yspacing;

			if (maxLines==1)
			{
				GameMIDletHOYLE.maxScroll = 0;
			}
			else
			{
				GameMIDletHOYLE.maxScroll = Math.max(0,((lines-2)/(maxLines-1)));
			}

			GameMIDletHOYLE.lineSpacing = yspacing;
			GameMIDletHOYLE.textFont = f;
			GameMIDletHOYLE.wrappedText = stats;


	}

	// with valuesOnly set only the background behind the right-aligned values is cleared and the values redrawn
	public static final void drawTextLines(Graphics g,int x, int y,boolean valuesOnly)
	{

			int to,lines=0;
			int from = 0;
			String s;
			final int lh = GameMIDletHOYLE.textFont.baseline+GameMIDletHOYLE.lineSpacing;

			int lineY = y;

			if (GameMIDletHOYLE.wrappedText.charAt(0)=='@')
			{
				from++;
			}

			// skip the lines scrolled out of view
			for (int skip=0;skip<GameMIDletHOYLE.textScroll*(GameMIDletHOYLE.visibleLines-1);skip++)
			{
				from = GameMIDletHOYLE.wrappedText.indexOf('~',from)+1;
			}

			for (;from!=-1 && lines<GameMIDletHOYLE.visibleLines;lines++)
			{
				if ((to=GameMIDletHOYLE.wrappedText.indexOf('~',from))==-1)
				{
					s = GameMIDletHOYLE.wrappedText.substring(from);
					from = -1;
				}
				else
				{
					s = GameMIDletHOYLE.wrappedText.substring(from,to);
					from = to+1;
				}

				final int valueIndex = s.indexOf('^');
				final int centerIndex = s.indexOf('`');

				if (valueIndex!=-1)
				{
					final String label = s.substring(0, valueIndex);
					if (!valuesOnly) {
						GameMIDletHOYLE.textFont.drawString(g, label, x, lineY);
					}else{
						g.setColor(GameMIDletHOYLE.themeColors[GameMIDletHOYLE.themeIndex]);
						final int labelWidth = GameMIDletHOYLE.textFont.getStringWidth(label);
						g.fillRect(x + labelWidth, lineY, GameMIDletHOYLE.contentWidth - labelWidth - 2, GameMIDletHOYLE.textFont.baseline);
					}

					GameMIDletHOYLE.textFont.drawString(g, s.substring(valueIndex+1),
						x+GameMIDletHOYLE.contentWidth -2, lineY, Graphics.TOP | Graphics.RIGHT);
				}
				else if (!valuesOnly)
				{
					if (centerIndex!=-1)
					{
						GameMIDletHOYLE.textFont.drawString(g, s,
							x+GameMIDletHOYLE.contentWidth/2, lineY, Graphics.TOP | Graphics.HCENTER);
					}
					else GameMIDletHOYLE.textFont.drawString(g, s, x, lineY);
				}

				lineY+=lh;
			}


			if (GameMIDletHOYLE.maxScroll > 0 )
			{
				g.setColor(0x623C20);
					g.fillRect(x+GameMIDletHOYLE.contentWidth , y, 2, GameMIDletHOYLE.contentHeight);
					g.setColor(0xB47D52);
					g.fillRect(x+GameMIDletHOYLE.contentWidth, y+GameMIDletHOYLE.contentHeight*GameMIDletHOYLE.textScroll/(GameMIDletHOYLE.maxScroll+1), 2, GameMIDletHOYLE.contentHeight/(GameMIDletHOYLE.maxScroll+1));
			}

	}

	public static final void drawPanel(Graphics g,
			int x,
			int y,
			int panelWidth,
			int panelHeight,
			boolean buttonDown)
	{
		final Image border = GameMIDletHOYLE.getImage(35,0);

		int bc=GameMIDletHOYLE.themeIndex;
		if (GameMIDletHOYLE.menuState==21 || GameMIDletHOYLE.menuState==22 || GameMIDletHOYLE.menuState==27 )
		{
			bc = GameMIDletHOYLE.selectedItem;
		}
		g.setColor(GameMIDletHOYLE.themeColors[bc]);
		g.fillRect(x+4,
				y+4,
				panelWidth-8,
				panelHeight-8);

		for (int i=x+12;i<x+panelWidth-12;i+=12)
		{

			drawAnchoredImage(border,Math.min(i,x+panelWidth-12-6),y,1,
					8,
					false,
					Graphics.LEFT | Graphics.TOP,
					g
					);

			drawAnchoredImage(border,Math.min(i,x+panelWidth-12-6),y+panelHeight-12,6,
					8,
					false,
					Graphics.LEFT|Graphics.TOP,
					g
					);
		}

		for (int i=y+12;i<y+panelHeight-12;i+=12)
		{

			drawAnchoredImage(border,x,Math.min(i,y+panelHeight-12-6),3,
					8,
					false,
					Graphics.LEFT|Graphics.TOP,
					g
					);

			drawAnchoredImage(border,x+panelWidth-12,Math.min(i,y+panelHeight-12-6),4,
					8,
					false,
					Graphics.LEFT|Graphics.TOP,
					g
					);
		}

		drawAnchoredImage(border,x,y,0,8,
				false,
				Graphics.LEFT|Graphics.TOP,
				g);

		drawAnchoredImage(border,x+panelWidth,y,2,8,
				false,
				Graphics.RIGHT|Graphics.TOP,
				g
				);

		drawAnchoredImage(border,x,y+panelHeight,5,8,
				false,
				Graphics.LEFT|Graphics.BOTTOM,
				g
				);

		drawAnchoredImage(border,x+panelWidth,y+panelHeight,7,8,
				false,
				Graphics.RIGHT|Graphics.BOTTOM,
				g
				);

		if (buttonDown)
		{
			final Image buttonArrows = GameMIDletHOYLE.getImage(46,0);
				int li = -1;
				int ri = -1;

				if (GameMIDletHOYLE.rightButtonShown)
				{
					ri = 1;

					if (GameMIDletHOYLE.leftButtonShown)
					{
						li = 0;
					}
				}
				else if (GameMIDletHOYLE.leftButtonShown)
				{
					li = 2;
				}

				if (COMMAND_LEFT == GameMIDletHOYLE.softKeyLayout)
				{
					final int s = li;
					li = ri;
					ri = s;
				}

				if (li != -1)
				{
					drawAnchoredImage(buttonArrows,x+8-1,
							y+panelHeight-7,
							li,
							3,
							false,
							Graphics.LEFT|Graphics.BOTTOM,
							g
							);
				}

				if (ri != -1)
				{
					drawAnchoredImage(buttonArrows,x+panelWidth-8+1,
							y+panelHeight-7,
							ri,
							3,
							false,
							Graphics.RIGHT|Graphics.BOTTOM,
							g
							);
				}
		}
	}

	public static final void drawLabel(
			Graphics g,
			String dialogText,
			int x,
			int y,
			int dialogHeight,
			int anchor,
			BitmapFont f,
			boolean drawButtons) {
		drawDialog(g,null,dialogText,x,y,dialogHeight,anchor,null,f,drawButtons);
	}

	public static final void drawDialog(Graphics g,
										String dialogTitle,
										Object dialogContent,
										int x, int y,
										int dialogHeight,
										int anchor,
										BitmapFont titleFont,
										BitmapFont contentFont,
										boolean drawButtons) {

			String s;
			Image img;

			s = null;
			img = null;

			if (dialogHeight==-1)
			{
				dialogHeight = screenHeight-14 ;
				if (drawButtons)
				{
					dialogHeight-=10 ;
				}

				if (dialogTitle!=null)
				{
					dialogHeight-=7 +contentFont.baseline/2+titleFont.baseline;
				}
			}

			if (dialogContent instanceof String)
			{
				s = (String) dialogContent;

				layoutTextBox(s,
						contentFont.baseline/2 ,
						dialogHeight,
						contentFont
						);
			}
			else if (dialogContent instanceof Image)
			{
				img = (Image) dialogContent;
				GameMIDletHOYLE.contentWidth = img.getWidth();
				GameMIDletHOYLE.contentHeight = img.getHeight();
			}

			final int panelWidth = (GameMIDletHOYLE.contentWidth)+(7+7);
			int panelHeight = (GameMIDletHOYLE.contentHeight)+(7+7);

			if (drawButtons)
			{
				panelHeight += 10 ;
			}

			if (dialogTitle!=null)
			{
				panelHeight+=7 +contentFont.baseline/2+titleFont.baseline;
			}

			if ((anchor & Graphics.RIGHT)!=0)
			{
				x -= panelWidth;
			}
			else if ((anchor & Graphics.HCENTER)!=0)
			{
				x -= panelWidth/2;
			}

			if ((anchor & Graphics.BOTTOM)!=0)
			{
				y -= panelHeight;
			}
			else if ((anchor & Graphics.VCENTER)!=0)
			{
				y -= panelHeight/2;
			}

			int panelY = y;

			if (dialogTitle!=null)
			{
				panelY+=7 +titleFont.baseline/2;
				panelHeight-=(7 +titleFont.baseline/2);
			}

			if (GameMIDletHOYLE.contentWidth>0 && GameMIDletHOYLE.contentHeight>0)
			{
				drawPanel(g,
					x,
					panelY,
					panelWidth,
					panelHeight,
					drawButtons
					);

				if (dialogTitle!=null)
				{
					panelY+=titleFont.baseline/2+contentFont.baseline/2;
				}

				GameMIDletHOYLE.contentX = x+7;

				GameMIDletHOYLE.contentY = panelY+7 ;

				if (s!=null)
				{
					drawTextLines(g,
						GameMIDletHOYLE.contentX,
						GameMIDletHOYLE.contentY,
						(false)
						);
				}
				else if (img!=null)
				{
					g.drawImage(img,GameMIDletHOYLE.contentX,GameMIDletHOYLE.contentY,
					Graphics.LEFT | Graphics.TOP);
				}
			}

				if (dialogTitle!=null)
				{
					final int tw = titleFont.getStringWidth(dialogTitle)+14 ;

					final int titleX = x+(panelWidth-tw)/2;

					drawPanel(g,
						titleX,
						y,
						tw,
						titleFont.baseline+14 ,
						false
						);

					titleFont.drawString(g,
						dialogTitle,
						titleX+7 ,
						y+7 );
				}
	}

	public static final void drawDialogDefault(Graphics g,String title,Object content)
	{
		drawDialog(g,
			title,
			content,
			centerX,
			centerY,
			-1,
			Graphics.VCENTER | Graphics.HCENTER,
			GameMIDletHOYLE.titleFont,
			GameMIDletHOYLE.normalFont,
			(true)
			);
	}

	public static final void drawBackground(Graphics g)
	{
		final Image m36 = GameMIDletHOYLE.getImage(39,0);

			final int m36w = m36.getWidth();
			for (int x=0;x<screenWidth;x+=m36w)
			{
				g.drawImage(m36,x,centerY,
							Graphics.LEFT | Graphics.VCENTER);
			}

		g.drawImage(GameMIDletHOYLE.getImage(40,0),
		centerX,1,Graphics.TOP | Graphics.HCENTER);
	}

	public static final void drawScreen(Graphics g, int gamePaintFlags) {
		final int paintScreenHeight = screenHeight-10 ;
		switch (GameMIDletHOYLE.screenState) {
			case 1 :
				if (gamePaintFlags == 0xFF)
				{
					drawBackground(g);

					g.setFont(Font.getDefaultFont());
					g.drawString(GameMIDletHOYLE.infoText,0,0,Graphics.TOP | Graphics.LEFT);
					return;
				}
				break;
			case 2 :
				if (gamePaintFlags == 0xFF)
				{
					drawBackground(g);
					g.drawImage(GameMIDletHOYLE.getImage(36,0),centerX,paintScreenHeight*3/4 ,Graphics.HCENTER | Graphics.VCENTER);
					return;
				}
				break;
			case 3 :
				if ((gamePaintFlags & 2)!=0)
				{
					final Image m37 = GameMIDletHOYLE.getImage(37,0);

					final int itemHeight = Math.max(m37.getHeight(),
												GameMIDletHOYLE.menuFont.baseline*3/2 );
					final int commandsY = paintScreenHeight*3/4 - itemHeight*3/2;
					final int arrowGap = (screenWidth-m37.getWidth()-GameMIDletHOYLE.menuWidth-40-4)/4;

					int textWidth = 0;
					if (GameMIDletHOYLE.menuState==0)
					{
						textWidth=GameMIDletHOYLE.menuFont.getStringWidth(GameMIDletHOYLE.menuItems[GameMIDletHOYLE.mainMenuIndex]);
					}

					final int leftColumnX = centerX-textWidth/2-arrowGap-2-m37.getWidth()/2;
					final int rightColumnX = centerX+textWidth/2+arrowGap+2+m37.getWidth()/2;

					if (gamePaintFlags!=0xFF && GameMIDletHOYLE.menuState==0)
					{
						g.setClip(leftColumnX,
								commandsY+itemHeight,
								rightColumnX-leftColumnX,
								itemHeight);
					}

					drawBackground(g);

					if (GameMIDletHOYLE.menuState==0)
					{
						if (gamePaintFlags==0xFF)
						{
							final Image scrollArrows = GameMIDletHOYLE.getImage(38,0);
							drawAnchoredImage(
											scrollArrows,
											centerX,
											commandsY-itemHeight/2,
											0,
											2,
											false,
											Graphics.VCENTER | Graphics.HCENTER,
											g
											);
							drawAnchoredImage(
											scrollArrows,
											centerX,
											commandsY+(itemHeight*7-1)/2,
											1,
											2,
											false,
											Graphics.VCENTER | Graphics.HCENTER,
											g
											);
						}
						drawAnchoredImage(m37, leftColumnX+Math.abs(GameMIDletHOYLE.frameCounter/2%4 -1 ),
																		commandsY+itemHeight*3/2,
																		0,
																		2,
																		false,
																		Graphics.VCENTER | Graphics.LEFT,
																		g
																		);

						for (int i=0;i<3;i++)
						{
							if (i==1 || gamePaintFlags==0xFF)
							{
								BitmapFont boldFont = (i==1 ?GameMIDletHOYLE.titleFont :GameMIDletHOYLE.menuFont);

								boldFont.drawString(g,
															GameMIDletHOYLE.menuItems[(i+GameMIDletHOYLE.mainMenuIndex+
																	GameMIDletHOYLE.mainMenuCount-
																	1 )%GameMIDletHOYLE.mainMenuCount ],
															centerX,
															commandsY+i*itemHeight+(itemHeight-GameMIDletHOYLE.menuFont.baseline)/2 ,
															Graphics.HCENTER | Graphics.TOP);
							}
						}

						drawAnchoredImage(
									m37,
										rightColumnX-Math.abs(GameMIDletHOYLE.frameCounter/2%4 -1 ),
																		commandsY+itemHeight*3/2,
																		1,
																		2,
																		false,
																		Graphics.VCENTER | Graphics.RIGHT,
																		g
																		);

					}

					if (gamePaintFlags!=0xFF)
					{
						g.setClip(0,
									0,
								screenWidth,
										paintScreenHeight);
					}

					drawSoftKeyBar(g,gamePaintFlags);
					return;
				}
				break;
			case 4 :
				{
					final Image shadow = GameMIDletHOYLE.getImage(42,0);

					final int dialogWidth = GameMIDletHOYLE.menuWidth+shadow.getWidth()/2+21;
					final int dialogHeight = shadow.getHeight()+14+7 ;

					final int dx = (screenWidth-dialogWidth)/2;
					final int dy = screenHeight>>1;

					if (gamePaintFlags==0xFF)
					{
						drawWorld(g,gamePaintFlags);

						if (GameMIDletHOYLE.menuState==0)
						{
							final int labelY = dy + dialogHeight - 4;

							drawLabel(g,GameMIDletHOYLE.getText("\u000b\f\r\u000e\u000f\u0010".charAt(GameMIDletHOYLE.selectedTable)),
							centerX,
							labelY,
							screenHeight-labelY-10-14+10,
							Graphics.TOP | Graphics.HCENTER,
							GameMIDletHOYLE.normalFont,
							(false)
							);

							drawPanel(g,
									dx,
									dy,
									dialogWidth,
									dialogHeight,
									false
									);

								GameMIDletHOYLE.titleFont.drawString(g,GameMIDletHOYLE.menuItems[GameMIDletHOYLE.selectedTable],
									centerX,
									dy+7 ,
									Graphics.TOP | Graphics.HCENTER
									);

							final Image shuttleCursor = GameMIDletHOYLE.getImage(41,0);
								final int available = GameMIDletHOYLE.menuWidth-shuttleCursor.getWidth()/2*6;
								final int columnWidth = available/7;
								final int currentX = dx+columnWidth+(dialogWidth-GameMIDletHOYLE.menuWidth+available%7)/2;
								final int step = columnWidth+shuttleCursor.getWidth()/2;

								for (int i=0;i<6;i++)
								{
									drawAnchoredImage(shuttleCursor,
										currentX+i*step,
										dy+dialogHeight-7 ,i==GameMIDletHOYLE.selectedTable?1:0,
										2,
										false,
										Graphics.LEFT | Graphics.BOTTOM,
										g
										);
								}

							final Image cursorMulti = GameMIDletHOYLE.getImage(43,0);

									final int multiHeight = Math.max(GameMIDletHOYLE.normalFont.baseline,cursorMulti.getHeight())+14 ;
									if (GameMIDletHOYLE.selectedTable==GameMIDletHOYLE.featuredTable)
									{

										final String m25 = GameMIDletHOYLE.getText(52);
										final int multiWidth = GameMIDletHOYLE.normalFont.getStringWidth(m25)+(cursorMulti.getWidth()+7 )*2+7;

										final int multiX = centerX-multiWidth/2;
										drawPanel(g,
												multiX,
												0,
												multiWidth,
												multiHeight,
												false
												);

									   g.drawImage(cursorMulti,
												multiX+7 ,
												multiHeight/2,
												Graphics.LEFT|Graphics.VCENTER);

									g.drawImage(cursorMulti,
											multiX+multiWidth-7 ,
											multiHeight/2,
											Graphics.RIGHT|Graphics.VCENTER);

									   GameMIDletHOYLE.normalFont.drawString(g,
											m25,
											centerX,
											(multiHeight-GameMIDletHOYLE.normalFont.baseline)/2,
											Graphics.TOP|Graphics.HCENTER);
									}
						}
					}

					if (GameMIDletHOYLE.menuState==0 && (gamePaintFlags & 0x10)!=0)
					{
							drawAnchoredImage(shadow,dx+7 ,
								dy+7 ,
								(GameMIDletHOYLE.leftArrowPressed?1:0),
								4,
								false,
								Graphics.LEFT | Graphics.TOP,
								g
								);

								drawAnchoredImage(shadow,
											dx
											+dialogWidth-7 ,
											dy+7 ,
											GameMIDletHOYLE.rightArrowPressed?3:2,
											4,
											false,
											Graphics.RIGHT | Graphics.TOP,
											g
											);
					}

					if (gamePaintFlags == 0xFF)
					{
						drawSoftKeyBar(g,gamePaintFlags);

						if (GameMIDletHOYLE.menuState==0)
						{
							GameMIDletHOYLE.highlightFont.drawString(g,GameMIDletHOYLE.getText(142),
							centerX,
							screenHeight-(10-GameMIDletHOYLE.normalFont.baseline)/2 +1 ,
							Graphics.HCENTER|Graphics.BOTTOM);
							return;
						}
					}
				}
				break;
			case 5 :
				if (gamePaintFlags!=0xFF && GameMIDletHOYLE.menuState!=0)
				{
					break;
				}
				drawWorld(g,gamePaintFlags);
				drawSoftKeyBar(g,gamePaintFlags);
				break;
		}
	}

	public static final void drawMenu(Graphics g,int gamePaintFlags)
		{

			switch (GameMIDletHOYLE.menuState)
			{
				case 1:
					if ((gamePaintFlags & 0xFC)!=0)
					{
						layoutTextBox((String)GameMIDletHOYLE.dialogContent,
							GameMIDletHOYLE.normalFont.baseline/2,
							screenHeight,
							GameMIDletHOYLE.normalFont
							);

						final int panelWidth=GameMIDletHOYLE.contentWidth+14-2;
						final int panelHeight=GameMIDletHOYLE.contentHeight+14+10;

						final Image buttonFrame = GameMIDletHOYLE.getImage(45,0);
						final int buttonFrameH = buttonFrame.getHeight()/5;

						final int dialog_h=panelHeight+(7+GameMIDletHOYLE.normalFont.baseline/2+buttonFrameH);

						final int topx = centerX-panelWidth/2;
						final int topy = centerY-dialog_h/2;
						final int topyPanel = topy + (7 +buttonFrameH/2);
						final int topPanel = dialog_h-(7 +buttonFrameH/2 );

						if ((gamePaintFlags & 0xFC)==0xFC)
						{
							drawPanel(g,
								topx,
								topyPanel,
								panelWidth,
								topPanel,
								(true)
								);
						}

						final int topy_text = topyPanel+(buttonFrameH/2+GameMIDletHOYLE.normalFont.baseline/2);

						if ((gamePaintFlags & 0x40)!=0)
						{
							drawTextLines(g,
								topx+7 ,
								topy_text+7 ,
								(gamePaintFlags & 0xFC)!=0xFC
								);
						}

						final int framePanelWidth = buttonFrame.getWidth()+14;
						final int framePanelX = topx+(panelWidth-framePanelWidth)/2;

						if ((gamePaintFlags & 0xFC)==0xFC)
						{
							drawPanel(g,
							framePanelX,
							topy,
							framePanelWidth,
							buttonFrameH+14 ,
							(false)
							);
						}

						if ((gamePaintFlags & 0x80)!=0)
						{
							int firstInt;
							if ((firstInt = GameMIDletHOYLE.frameCounter%(GameMIDletHOYLE.animationSpeed*4)/2)>=5)
							{
								firstInt = 0;
							}

							drawAnchoredImage(buttonFrame,
								framePanelX+7 ,
								topy+7 ,
								firstInt,
								5,
								true,
								Graphics.TOP | Graphics.LEFT,
								g);
							return;
						}
					}
				break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 15:
				case 50:
					if ((gamePaintFlags & 8)!=0)
					{
						final Image m37 = GameMIDletHOYLE.getImage(37,0);

						int m32Width=GameMIDletHOYLE.menuWidth+m37.getWidth()+21;
						if (GameMIDletHOYLE.menuState==6 || GameMIDletHOYLE.menuState==7)
						{
							m32Width=screenWidth;
						}

						final int itemHeight=Math.max(m37.getHeight(),GameMIDletHOYLE.normalFont.baseline*3/2);
						final int m32Height = GameMIDletHOYLE.itemCount*itemHeight-itemHeight+GameMIDletHOYLE.normalFont.baseline+21+GameMIDletHOYLE.normalFont.baseline/2
								+GameMIDletHOYLE.titleFont.baseline+10 ;

						final int currentY = (screenHeight-m32Height)/2;
						final int msw = GameMIDletHOYLE.normalFont.getStringWidth(GameMIDletHOYLE.menuItems[GameMIDletHOYLE.selectedItem]);
						final int currentX = (screenWidth-m32Width)/2;

						final int columnY = currentY+7+GameMIDletHOYLE.titleFont.baseline/2;
						final int columnHeight = m32Height-(7+GameMIDletHOYLE.titleFont.baseline/2);
						final int stringY = columnY+GameMIDletHOYLE.titleFont.baseline/2+GameMIDletHOYLE.normalFont.baseline/2+7;

						if ((gamePaintFlags & 0xFC)!=0xFC)
						{
							g.setClip(
								currentX,
								stringY+GameMIDletHOYLE.selectedItem*itemHeight-(itemHeight-GameMIDletHOYLE.normalFont.baseline)/2 ,
								m32Width,
								itemHeight);
						}

						drawPanel(g,currentX,columnY,m32Width,columnHeight,true);

						drawAnchoredImage(m37,
								centerX-msw/2-3-Math.abs(GameMIDletHOYLE.frameCounter/2%4 -1),
								stringY+GameMIDletHOYLE.selectedItem*itemHeight+GameMIDletHOYLE.normalFont.baseline/2,
								0,
								2,
								false,
								Graphics.VCENTER | Graphics.RIGHT,
								g
								);

						drawAnchoredImage(m37,
								centerX+msw/2+3+Math.abs(GameMIDletHOYLE.frameCounter/2%4 -1),
								stringY+GameMIDletHOYLE.selectedItem*itemHeight+GameMIDletHOYLE.normalFont.baseline/2,
								1,
								2,
								false,
								Graphics.VCENTER | Graphics.LEFT,
								g
								);

						BitmapFont  fontUsed;
						for (int i=0;i<GameMIDletHOYLE.itemCount;i++)
						{
							if (i==GameMIDletHOYLE.selectedItem || (gamePaintFlags & 0xFC)==0xFC)
							{
								fontUsed = i==GameMIDletHOYLE.selectedItem ? GameMIDletHOYLE.highlightFont : GameMIDletHOYLE.normalFont;

								fontUsed.drawString(g,
											GameMIDletHOYLE.menuItems[i],
											centerX,
											stringY+i*itemHeight,
											Graphics.TOP | Graphics.HCENTER);
							}
						}

						if ((gamePaintFlags & 0xFC)==0xFC)
						{
							final int titleWidth = GameMIDletHOYLE.titleFont.getStringWidth(GameMIDletHOYLE.menuTitle)+14;
							final int titleX = (screenWidth-titleWidth)/2;
							drawPanel(g,titleX,currentY,titleWidth,GameMIDletHOYLE.titleFont.baseline+14,false);
							GameMIDletHOYLE.titleFont.drawString(g,GameMIDletHOYLE.menuTitle,titleX+7,currentY+7);
							return;
						}

						g.setClip(0,0,screenWidth,screenHeight);
						return;
					}
				break;

			case 20 :
				{
					final int paintHeight = screenHeight+10;

					if ((gamePaintFlags & 0xFC)==0xFC)
					{
						drawDialog(g,
										GameMIDletHOYLE.getText(37),
										GameMIDletHOYLE.dialogContent,
										centerX,
										0,
										paintHeight ,
										Graphics.TOP|Graphics.HCENTER,
										GameMIDletHOYLE.titleFont,
										GameMIDletHOYLE.normalFont,
										(false)
										);

						final Image buttonMulti = GameMIDletHOYLE.getImage(38,0);
						final Image m37 = GameMIDletHOYLE.getImage(37,0);

						final int m25Width = GameMIDletHOYLE.menuWidth+14+m37.getWidth()+4;
						final int posX = centerX-m25Width/2;
						final int m10Height = GameMIDletHOYLE.normalFont.baseline*3/2*3+21+GameMIDletHOYLE.titleFont.baseline;
						final int freeHeight = paintHeight-m10Height-14-10;

						boolean hasScroll = false;
						int firstLineOffset = 7;
						int visibleItems = GameMIDletHOYLE.itemCount;
						int startIndex = 0;

						// too many items: show a scrolling window centred on the selection
						if (freeHeight/GameMIDletHOYLE.normalFont.baseline < GameMIDletHOYLE.itemCount)
						{
							hasScroll = true;
							final int fitLines = (freeHeight-buttonMulti.getHeight()*4)/GameMIDletHOYLE.normalFont.baseline;
							visibleItems = fitLines+fitLines%2-1;
							firstLineOffset = 7+buttonMulti.getHeight();
							startIndex = (GameMIDletHOYLE.selectedItem-visibleItems/2+GameMIDletHOYLE.itemCount)%GameMIDletHOYLE.itemCount;
						}

						Math.max(10, buttonMulti.getHeight());

						final int dialogHeight = visibleItems*GameMIDletHOYLE.normalFont.baseline+14+10;
						final int labelY = (m10Height+paintHeight-10-dialogHeight)/2;
						int cy = firstLineOffset+labelY;
						final int itemWidth = GameMIDletHOYLE.menuWidth;

						drawPanel(g,
									posX,
									labelY,
									m25Width,
									dialogHeight+2 ,
									(true)
									);

						for (int i=0;i<visibleItems;i++)
						{

								if (startIndex==GameMIDletHOYLE.selectedItem)
								{
									drawAnchoredImage(m37,
										centerX+2+itemWidth/2+Math.abs(GameMIDletHOYLE.frameCounter/2%4 -1 ),
										cy+
											GameMIDletHOYLE.normalFont.baseline/2 ,
										1,
										2,
										false,
										Graphics.VCENTER | Graphics.LEFT,
										g
										);

									GameMIDletHOYLE.highlightFont.drawString(g,
										GameMIDletHOYLE.menuItems[startIndex],
										centerX,
											cy,
										Graphics.TOP|Graphics.HCENTER);
								}
								else
								{
									GameMIDletHOYLE.normalFont.drawString(g,
										GameMIDletHOYLE.menuItems[startIndex],
										centerX,
											cy,
										Graphics.TOP|Graphics.HCENTER);
								}

								cy+=(GameMIDletHOYLE.normalFont.baseline);
								startIndex=((startIndex+1)%GameMIDletHOYLE.itemCount);
							}


						if (hasScroll)
						{
								drawAnchoredImage(buttonMulti,
									centerX ,
									labelY+7-2,
									0,
									2,
									false,
									Graphics.TOP | Graphics.HCENTER,
									g
									);
								drawAnchoredImage(buttonMulti,
									centerX ,
									labelY+dialogHeight-7-10+14,
									1,
									2,
									false,
									Graphics.BOTTOM | Graphics.HCENTER,
									g
									);
								return;
						}
					}
				}
				break;

			case 21:
			case 22:
			case 27:
				{
					final Image defaultVertexColor = GameMIDletHOYLE.getImage(42,0);

					if ((gamePaintFlags & 0xFC)==0xFC)
					{
						final Image buttonList = GameMIDletHOYLE.previewImages[GameMIDletHOYLE.selectedItem];
						final Image m37 = GameMIDletHOYLE.getImage(41,0);

						GameMIDletHOYLE.contentWidth = screenWidth-28;
						GameMIDletHOYLE.contentHeight = 65+defaultVertexColor.getHeight()+GameMIDletHOYLE.titleFont.baseline-10;

						final int previewX = centerX-(buttonList.getWidth()/2+48)/2;
						final int tileX = previewX+buttonList.getWidth()/2;

						g.setClip(0,0,screenWidth,screenHeight-10);
						tileImage(g,GameMIDletHOYLE.selectedItem,false);
						g.setClip(0,0,screenWidth,screenHeight);

						if (GameMIDletHOYLE.menuState!=21)
						{
							drawDialogDefault(g,GameMIDletHOYLE.dialogTitle,GameMIDletHOYLE.dialogContent);
						}
						else
						{
							drawDialog(g,GameMIDletHOYLE.getText(65),null,centerX,centerY-5,GameMIDletHOYLE.contentHeight,
									Graphics.VCENTER | Graphics.HCENTER,
									GameMIDletHOYLE.titleFont,GameMIDletHOYLE.normalFont,false);

							g.setColor(0);
							g.fillRect(tileX+3,GameMIDletHOYLE.contentY+2+3,48,48);
							g.setClip(tileX,GameMIDletHOYLE.contentY+2,48,48);
							tileImage(g,GameMIDletHOYLE.selectedItem,false);
							g.setClip(0,0,screenWidth,screenHeight);
							g.drawImage(buttonList,previewX,GameMIDletHOYLE.contentY,Graphics.LEFT | Graphics.TOP);

							if (GameMIDletHOYLE.selectedItem>=GameMIDletHOYLE.unlockedCount)
							{
								GameMIDletHOYLE.normalFont.drawString(g,
										GameMIDletHOYLE.formatText(GameMIDletHOYLE.getText(84),
										GameMIDletHOYLE.getUnlockValue(GameMIDletHOYLE.selectedItem)),
										centerX,GameMIDletHOYLE.contentY+4+3+48,Graphics.TOP | Graphics.HCENTER);
							}

							if (!GameMIDletHOYLE.menuItems[GameMIDletHOYLE.selectedItem].equals("LOCKED!"))
							{
								GameMIDletHOYLE.titleFont.drawString(g,GameMIDletHOYLE.menuItems[GameMIDletHOYLE.selectedItem],centerX,
										GameMIDletHOYLE.contentY+GameMIDletHOYLE.contentHeight-defaultVertexColor.getHeight()-7,Graphics.TOP | Graphics.HCENTER);
							}

							final int available = GameMIDletHOYLE.contentWidth-defaultVertexColor.getWidth()/2-m37.getWidth()/2*11;
							final int columnWidth = available/12;
							final int firstX = GameMIDletHOYLE.contentX+defaultVertexColor.getWidth()/4+columnWidth+available%12/2;
							final int step = columnWidth+m37.getWidth()/2;

							for (int i=0;i<11;i++)
							{
								drawAnchoredImage(m37,firstX+i*step,GameMIDletHOYLE.contentY+GameMIDletHOYLE.contentHeight,
										i==GameMIDletHOYLE.selectedItem?1:0,2,false,Graphics.LEFT | Graphics.BOTTOM,g);
							}
						}

						drawSoftKeyBar(g,gamePaintFlags);

						final BitmapFont footerFont = GameMIDletHOYLE.menuState==21 ? GameMIDletHOYLE.highlightFont : GameMIDletHOYLE.altFont;
						footerFont.drawString(g,GameMIDletHOYLE.formatScore(GameMIDletHOYLE.scores[0]),centerX,
								screenHeight-(10-GameMIDletHOYLE.normalFont.baseline)/2+1,Graphics.HCENTER | Graphics.BOTTOM);
					}

					if ((gamePaintFlags & 0x10)!=0 && GameMIDletHOYLE.menuState==21)
					{
						drawAnchoredImage(defaultVertexColor,
								GameMIDletHOYLE.contentX,
								GameMIDletHOYLE.contentY+GameMIDletHOYLE.contentHeight,
								GameMIDletHOYLE.leftArrowPressed?1:0,
								4,
								false,
								Graphics.LEFT | Graphics.BOTTOM,
								g
								);

						drawAnchoredImage(defaultVertexColor,
								GameMIDletHOYLE.contentX+GameMIDletHOYLE.contentWidth,
								GameMIDletHOYLE.contentY+GameMIDletHOYLE.contentHeight,
								GameMIDletHOYLE.rightArrowPressed?3:2,
								4,
								false,
								Graphics.RIGHT | Graphics.BOTTOM,
								g
								);
						return;
					}
				}
			break;

		default:

			if ((gamePaintFlags & 0xFC)==0xFC)
			{
				drawDialogDefault(g,GameMIDletHOYLE.dialogTitle,GameMIDletHOYLE.dialogContent);
			}
			break;
				}

		}


	// fills the current clip with the background tile of the given theme
	public static final void tileImage(Graphics g, int i, boolean isBest)
	{
		final int minX = g.getClipX();
		final int minY = g.getClipY();
		final int maxX = minX+g.getClipWidth();
		final int maxY = minY+g.getClipHeight();

		final Image image;

			if (isBest)
			{
				image = GameMIDletHOYLE.animatedTiles[i];
			}
			else
			{
				image = GameMIDletHOYLE.tiles[i];
			}

		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();
		final int xStart = minX - minX % imageWidth;

		for (int tileY = minY - minY % imageHeight; tileY < maxY; tileY+=imageHeight)
		{
			for (int tileX = xStart; tileX < maxX; tileX+=imageWidth)
			{
				g.drawImage(image,tileX,tileY,
				Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public static final void drawWorld(Graphics g, int gamePaintFlags)
	{
		if (gamePaintFlags == 0xFF)
		{
			GameMIDletHOYLE.invalidateAll();
		}

		GameMIDletHOYLE.computeDirtyRegions();

		boolean shouldHideCursor = !GameMIDletHOYLE.isBackgroundAnimated();

		int i;

			for (i=0;i<GameMIDletHOYLE.dirtyCount;i++)
			{
				g.setClip(
					GameMIDletHOYLE.dirtyLeft[i],
					GameMIDletHOYLE.dirtyTop[i],
					GameMIDletHOYLE.dirtyRight[i]-GameMIDletHOYLE.dirtyLeft[i],
					Math.min(screenHeight-10 ,
										GameMIDletHOYLE.dirtyBottom[i])-GameMIDletHOYLE.dirtyTop[i]
								);

			tileImage(g,GameMIDletHOYLE.themeIndex,GameMIDletHOYLE.isBackgroundAnimated());

			boolean layered = false;

			Sprite p00;
			for (int b=GameMIDletHOYLE.spriteCount-1;b>=0;--b)
			{
						if ((p00 = GameMIDletHOYLE.sprites[b]).type==3)
						{
							layered=true;
						}else{
							p00.paint(g);
						if (p00.frame < p00.frameCount) shouldHideCursor = false;
						}
			}

			// layered sprites are drawn one layer per pass until none reports more
			int layer=0;
			while (layered)
			{
					layered=false;

						for (int b=0;b<GameMIDletHOYLE.spriteCount;b++)
						{
							if ((p00=GameMIDletHOYLE.sprites[b]).type==3)
							{
								layered|=p00.paintLayer(g,layer);
							}
						}

					layer++;
			}
		}

			g.setClip(0,0,screenWidth,screenHeight);
				if (GameMIDletHOYLE.menuState==0 && shouldHideCursor && GameMIDletHOYLE.cursorX!=-1 &&
				GameMIDletHOYLE.cursorY!=-1)
			{
				GameMIDletHOYLE.drawCursor(g,GameMIDletHOYLE.cursorX,GameMIDletHOYLE.cursorY);
			}

		}

	public static final void resetTimer()
	{
		lastFireTime = System.currentTimeMillis() - 650;
	}
}
