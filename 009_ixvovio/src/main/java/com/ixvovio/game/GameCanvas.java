/*
 * Runs the game on the MIDP display. In game mode, run is queued with Display.callSerially; each
 * call times one GameSession.tick, pads the frame to 100 ms and queues itself again until stop
 * sets stopped. paint draws tiles, timer animations, mission markers, HUD bars and the countdown
 * into an off-screen image, covers the border outside the view, then copies the image to the
 * screen. The key handlers turn key codes into bits in the session's inputFlags, inputX and
 * inputY. In loading mode (state 1), run plays a sound, waits and returns to the menu.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	GameSession world;
	private GameMIDletDRV midlet;
	private Image buffer; // Double-buffer image
	private Graphics bufferGraphics; // Graphics context for buffer
	private Graphics screenGraphics; // Graphics context for screen
	private volatile Thread thread = null;
	private Font smallFont = null; // Font for the timer
	private Font largeFont = null; // Large font
	public boolean stopped; // Game is stopped
	public static int viewWidth; // View width in pixels
	public static int viewHeight; // View height in pixels
	public static int clipX; // Clip X offset
	public static int clipY; // Clip Y offset
	public static int screenWidth; // Screen width in pixels
	public static int screenHeight; // Screen height in pixels
	int state = 0; // Display mode: 1 = loading screen, 2 = game
	boolean active = true; // Is active

	public Sprite[] sprites = new Sprite[8];
	private Sprite current; // Sprite currently being drawn
	private int spriteIndex = 0;
	Sprite unitSprite;
	Sprite markerSprite = new Sprite();
	private int pendingCode;
	private int pendingDelay;
	public static int halfHeight;
	public static int halfWidth;
	Image backdrop = null;

	public GameCanvas(GameSession world, GameMIDletDRV midlet) {
		super();
		unitSprite = new Sprite();
		// These geometry fields are static, so every canvas shares the values of the one built
		// last.
		screenWidth = getWidth();
		screenHeight = getHeight();
		viewWidth = getWidth();
		viewHeight = getHeight();
		clipX = 0;
		// The view keeps full width but is narrowed in height and pushed down by clipY. halfHeight
		// is taken after this, so it is 49.
		viewHeight = 98;
		clipY = 15;
		halfWidth = viewWidth >> 1;
		halfHeight = viewHeight >> 1;
		this.midlet = midlet;
		buffer = Image.createImage(screenWidth, screenHeight);
		bufferGraphics = buffer.getGraphics();
		if (world != null) {
			this.world = world;
		}
		
	}

	/**
	 * Counters are reset and the view attached before startMission; then the session state is set
	 * and the first frame is queued, which starts the run loop.
	 */
	public void start2() {
		world.resetCounters(true);
		world.setView(this);
		world.startMission();
		world.setState(1);
		requestFrame();
	}
	
	private void loadFonts(Graphics graphics) {
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	}

	public void run() {
		// Loading mode runs once on the thread showLoading starts. A negative pendingCode skips
		// the sound, and serviceRepaints paints the backdrop before the wait. This path does not
		// queue itself again.
		if (state == 1) {
			try {
				if (pendingCode >= 0) {
					midlet.resumeSound(pendingCode);
				}
				repaint();
				serviceRepaints();
				synchronized (this) {
					wait(pendingDelay);
				}
				midlet.returnToMenu();
			} catch (Exception e) {
			}
			return;
		}
		try {
			// ticks and totalTime bracket the tick, so frameTime is update time only; for example,
			// a 30 ms tick is followed by a 70 ms sleep.
			world.ticks = System.currentTimeMillis();
			// pauseFlag advances once per frame; drawTimer uses it modulo 3 to blink.
			world.pauseFlag++;
			world.tick(); // update game state
			world.totalTime = System.currentTimeMillis();
			world.frameTime = world.totalTime - world.ticks;
			// GameSession.tick counts every frame as at least 100 ms. A phone took that long to
			// draw one; this host does not, so the rest of the frame is waited out here, or the
			// game clock would run many times faster than the real one.
			if (world.frameTime < 100) {
				Thread.sleep(100 - world.frameTime);
			}
			
			// Once stop sets stopped, the loop ends after this frame, and resume or requestFrame
			// starts it again.
			if (!stopped)
				GameMIDletDRV.display.callSerially(this);
			
		}  catch (Exception e) {
			// An exception from the tick or the sleep still queues the next frame, so one failing
			// frame does not end the loop.
			if (!stopped) {
				GameMIDletDRV.display.callSerially(this);
			}
		}
	}

	public void stop() {
		// Clearing every key bit means a key held when the game stops does not count as held after
		// it resumes.
		if (world != null) {
			world.inputFlags = 0;
			world.inputX = 0;
			world.inputY = 0;
		}
		stopped = true;
	}

	public void resume() {
		// The frame is queued only when stopped, because each run queues itself; a second request
		// while running would start a second chain and double the tick rate.
		if (stopped) {
			requestFrame();

		}
	}

	public boolean isStopped() {
		return stopped;
	}

	public void requestFrame() {
		stopped = false;
		GameMIDletDRV.display.callSerially(this);
	}

	/**
	 * Draws from the cursor that paint sets (current, spriteIndex) each sprite whose y is below
	 * maxY plus levelScaleA. It stops at the first sprite that is not or at the end of the array,
	 * so a later call with a larger maxY carries on from there. The view clip is set again on
	 * every call.
	 */
	public void drawSprites(Graphics graphics, int layer, int maxY) {
		if (layer == 0) {
			while (current != null && current.y < maxY + GameSession.levelScaleA) {
				current.draw(graphics);
				if (++spriteIndex >= sprites.length) {
					current = null;
					break;
				}
				current = sprites[spriteIndex];
			}
		}

		graphics.setClip(clipX, clipY, viewWidth, viewHeight);
	}

	public void paint(Graphics graphics) {
		
		// Fonts are made on the first paint; a null smallFont marks that they are not loaded yet.
		if (smallFont == null)
			loadFonts(graphics);
		
		// Loading mode draws the backdrop centred (anchor 3, HCENTER|VCENTER) straight onto the
		// screen and returns before the buffer copy.
		if (state == 1) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(backdrop, getWidth() >> 1, getHeight() >> 1, 3);
			return;
		} else if (state == 2) {
			
			screenGraphics = graphics;
			Graphics target = bufferGraphics;
			
			world.refreshHud();
			// The drawSprites cursor goes back to the first sprite each frame.
			current = sprites[0];
			spriteIndex = 0;
			world.tileWorld.draw(target);
			
			int[][] bounds = world.tileWorld.getBounds();

			int offsetY;
			for (int i = 0; i < 8; ++i) {
				// There are eight timer slots. A slot shows while its age, which is also its frame
				// index, is below the frame count for its kind, so each effect plays its strip
				// once.
				if (world.activeTimers[i] && world.timerAge[i] < GameSession.damageHits[world.timerKind[i]]) {
					
					unitSprite.setImage(world.hudImages[world.timerKind[i]], GameSession.damageHits[world.timerKind[i]]);
					int frameWidth = unitSprite.getFrameWidth();
					int frameHeight = unitSprite.getFrameHeight();
					// Fixed point >>10 gives pixels, then the camera origin in bounds[0] is taken
					// away and the view offset added; offsetY holds the screen x here. Example: x
					// 51200 gives 50, and with bounds x 30 and clipX 0 that is 20.
					offsetY = (world.timerPos[i][0] >> 10) - bounds[0][0] + clipX;
					int drawY = (world.timerPos[i][1] >> 10) - bounds[0][1] + clipY;
					// Only the vertical range is checked, with half a frame of slack above and
					// below.
					if (drawY >= -(frameHeight >> 1) && drawY <= bounds[1][1] + (frameHeight >> 1)) {
						unitSprite.setPosition(offsetY - (frameWidth >> 1), drawY - (frameHeight >> 1));
						unitSprite.setVisible(true);
						unitSprite.setFrame(world.timerAge[i]);
						unitSprite.draw(target);
					}
				}
			}

			
			for (int i=0; i<2; i++) {
				// There are up to two markers, one per mission link; the second is skipped when
				// mission.startX is 4.
				if (i!=1 || world.mission.startX != 4) {
					int base = world.missionLinks.indexAt(i);
					if (world.entities[base].active)
					{
						markerSprite.setImage(world.hudImages[6], GameSession.damageHits[6]);
						int offsetX = (world.entities[base].position[0] >> 10) - bounds[0][0];
						 offsetY = (world.entities[base].position[1] >> 10) - bounds[0][1];
						if (offsetY >= -world.entities[base].target >> 10 && offsetY <= bounds[1][1] + (world.entities[base].target >> 10)) 
						{
							
							int x = clipX + offsetX - (markerSprite.getFrameWidth() >> 1);
							// The marker is centred on the entity's x and raised by half of rank
							// plus a full marker height plus one pixel.
							int y = clipY + offsetY - (world.entities[base].rank >> 1) - markerSprite.getFrameHeight() - 1;
							markerSprite.setPosition(x,y);
							markerSprite.setVisible(true);
							markerSprite.draw(target);
						}
					}
				}
			}

			world.barLeft.draw(target);
			world.barRight.draw(target);
			world.barMiddle.draw(target);
			
			// The clip goes back to the view between these draws, so each later draw starts from
			// the whole view.
			target.setClip(clipX, clipY, viewWidth, viewHeight);

			world.barSpeed.draw(target);
			target.setClip(clipX, clipY, viewWidth, viewHeight);
			target.setColor(0);
			// hudPos[0] gives the x,y and hudPos[1] the width,height of a black box.
			target.fillRect(world.hudPos[0][0], world.hudPos[0][1], world.hudPos[1][0], world.hudPos[1][1]);
			target.setClip(clipX, clipY, viewWidth, viewHeight);				
			drawTimer(target);
			
			// With a full-screen clip, black bands cover clipY rows at the top and bottom and
			// clipX columns at each side; when clipX is 0 the side fills are empty.
			target.setClip(0, 0, screenWidth, screenHeight);
			target.setColor(0);
			target.fillRect(0, 0, screenWidth, clipY);
			target.fillRect(0, 0, clipX, screenHeight);
			target.fillRect(screenWidth - clipX, 0, clipX, screenHeight);
			target.fillRect(0, screenHeight - clipY - 0, screenWidth, clipY + 0);
			// Messages are drawn in red, centred on the tile world with anchor 17 (HCENTER|TOP).
			target.setColor(16711680);
			
			if (world.messagePending) {
				target.drawString(world.messageText, world.tileWorld.getWidth() >> 1, world.tileWorld.getHeight() >> 1, 17);
			}
			
					}
		// The buffer is copied to the screen at the top-left, anchor 20 (TOP|LEFT).
		screenGraphics.drawImage(buffer, 0, 0, 20);
	}

	/**
	 * The timer draws only when mission.lifeCount is not negative, aligned to the view's top-right
	 * (anchor 24, TOP|RIGHT). From 10 s down it turns red and skips every third frame to blink,
	 * but at 0 it shows steadily. Example: timeLeft 65432 gives 65 s, so the text is 1:05.
	 */
	public void drawTimer(Graphics graphics) {
		String text = "";
		int warnTime = 10000;
		int color = 16777215;
		int textX = clipX + viewWidth;
		int textY = clipY + 1;
		if (world.mission.lifeCount >= 0) {
			// Blink while little time is left
			if (world.timeLeft > 0 && world.timeLeft <= warnTime && world.pauseFlag % 3 == 0)
				return;


			if (world.timeLeft <= warnTime) {
				color = 16711680;
			}

			int seconds = world.timeLeft / 1000 % 60;
			int minutes = (world.timeLeft / 1000) / 60;
			text = text + minutes + ":";
			if (seconds < 10) {
				text = text + "0";
			}

			text = text + seconds;
			graphics.setFont(smallFont);
			graphics.setColor(color);
			graphics.drawString(text, textX, textY, 24);
		}
	}

	public void reset() {
		// State 0 makes the key handlers ignore input until a mode is set again.
		stopped = false;
		thread = null;
		state = 0;
		System.gc();
	}

	protected void hideNotify() {
		// Losing the screen pauses the whole MIDlet.
		midlet.pauseApp();
	}

	/**
	 * Each key sets the same bit in inputFlags and inputX. keyReleased clears that bit in inputX
	 * and sets it in inputY, so inputX tracks keys held now, while the other two keep presses and
	 * releases until cleared, as stop does. Game actions 1, 2, 5, 6 and 8 are UP, LEFT, RIGHT,
	 * DOWN and FIRE; codes 48 to 57 are keys 0 to 9, 42 is * and 35 is #.
	 */
	public void keyPressed(int code) {
		if (stopped)
			return;
		if (state != 1 && state != 0) {
			int action = getGameAction(code);
			// # also stops the current sound and toggles sound, besides setting its input bit
			// below.
			if (code == 35) {
				GameMIDletDRV.sound.stop();
				midlet.toggleSound(true);
			}

			switch (action) {
				case 1:
					world.inputFlags |= 1;
					world.inputX |= 1;
					break;
				case 2:
					world.inputFlags |= 4;
					world.inputX |= 4;
					break;
				case 5:
					world.inputFlags |= 8;
					world.inputX |= 8;
					break;
				case 6:
					world.inputFlags |= 2;
					world.inputX |= 2;
					break;
				case 8:
					world.inputFlags |= 16;
					world.inputX |= 16;
			}

			// This second switch is separate, so a digit key that also maps to a game action sets
			// both bits.
			switch (code) {
				case 35:
					world.inputFlags |= '耀';
					world.inputX |= '耀';
					break;
				case 42:
					world.inputFlags |= 65536;
					world.inputX |= 65536;
					break;
				case 48:
					world.inputFlags |= 16384;
					world.inputX |= 16384;
					break;
				case 49:
					world.inputFlags |= 32;
					world.inputX |= 32;
					break;
				case 50:
					world.inputFlags |= 64;
					world.inputX |= 64;
					break;
				case 51:
					world.inputFlags |= 128;
					world.inputX |= 128;
					break;
				case 52:
					world.inputFlags |= 256;
					world.inputX |= 256;
					break;
				case 53:
					world.inputFlags |= 512;
					world.inputX |= 512;
					break;
				case 54:
					world.inputFlags |= 1024;
					world.inputX |= 1024;
					break;
				case 55:
					world.inputFlags |= 2048;
					world.inputX |= 2048;
					break;
				case 56:
					world.inputFlags |= 4096;
					world.inputX |= 4096;
					break;
				case 57:
					world.inputFlags |= 8192;
					world.inputX |= 8192;
			}
		}
	}

	public void keyReleased(int code) {
		if (state != 1 && state != 0) {
			// Release changes to the three bit sets are made while holding world.lock.
			synchronized (world.lock) {
					int action = getGameAction(code);
					switch (action) {
						case 1:
							world.inputY |= 1;
							// -2 is ~1, so only the released key's bit is cleared; each mask below
							// is likewise the complement of the bit set in inputY.
							world.inputX &= -2;
							break;
						case 2:
							world.inputY |= 4;
							world.inputX &= -5;
							break;
						case 5:
							world.inputY |= 8;
							world.inputX &= -9;
							break;
						case 6:
							world.inputY |= 2;
							world.inputX &= -3;
							break;
						case 8:
							world.inputY |= 16;
							world.inputX &= -17;
					}
					
					switch (code)
					{
					case 35:
						world.inputY |= '耀';
						world.inputX &= -32769;
						break;
					case 42:
						world.inputY |= 65536;
						world.inputX &= -65537;
						break;
					case 48:
						world.inputY |= 16384;
						world.inputX &= -16385;
						break;
					case 49:
						world.inputY |= 32;
						world.inputX &= -33;
						break;
					case 50:
						world.inputY |= 64;
						world.inputX &= -65;
						break;
					case 51:
						world.inputY |= 128;
						world.inputX &= -129;
						break;
					case 52:
						world.inputY |= 256;
						world.inputX &= -257;
						break;
					case 53:
						world.inputY |= 512;
						world.inputX &= -513;
						break;
					case 54:
						world.inputY |= 1024;
						world.inputX &= -1025;
						break;
					case 55:
						world.inputY |= 2048;
						world.inputX &= -2049;
						break;
					case 56:
						world.inputY |= 'က';
						world.inputX &= -4097;
						break;
					case 57:
						world.inputY |= 8192;
						world.inputX &= -8193;
					}

			}
		}
	}

	/**
	 * Shows this canvas in loading mode. Only a positive delay starts the thread that plays the
	 * sound, waits and returns to the menu, so wait is never called with 0. With delay 0 the
	 * canvas stays on the loading screen.
	 */
	public void showLoading(int musicIndex, int delay) {
		Display.getDisplay(midlet).setCurrent(this);
		this.pendingCode = musicIndex;
		this.pendingDelay = delay;
		state = 1;
		if (delay > 0) {
			new Thread(this).start();
		}
	}
}
