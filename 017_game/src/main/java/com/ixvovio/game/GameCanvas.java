/*
 * Draws and drives a MIDP canvas with three uses: a splash sequence in modes 2 and 1, the in-game
 * view in modes 3 and 4, and a menu or dialog panel in any other mode. paint runs paintLayer for
 * layers 0 to 3. Layer 0 draws the background or the panel, layer 1 draws the game HUD, messages
 * and scrolling ticker, and layer 2 draws the menu and its titles. While a menu is visible, key
 * presses go to it. In game modes they are packed into the pendingKeys bitmask, and in splash
 * modes they wake the waiting splash thread. start2 must follow the constructor to bind the
 * session and create the key lock; reset drops both and returns to mode 0.
 */
package com.ixvovio.game;

import java.util.Vector;

import com.ixvovio.tile.TileMap;
import com.ixvovio.util.MathUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Same object as owner; the game code reaches the session, tile map, character and images
	 * through this field.
	 */
	GameMIDletBDG midlet;

	int canvasWidth;

	int canvasHeight;

	/**
	 * Static, so other classes can read the first canvas size without a reference; each
	 * constructor overwrites it.
	 */
	public static int defaultWidth;

	public static int defaultHeight;

	int centerX;

	int centerY;

	// GAMEPLAY VARIABLES
	private Sprite currentEntry;
	/**
	 * Index into gameState.sprites of currentEntry. Both persist between paintEntries calls so
	 * that the sprite walk resumes where it stopped.
	 */
	private int entryIndex = 0;
	public boolean needsRedraw;
	boolean gameActive;
	boolean fullRepaint;

	// GameCanvas paint variables
	private GameSession gameState = null;
	private Font font;
	private int fontHeight;

	int bottomBarY;
	int bottomBarHeight;
	int topBarHeight;
	int gameAreaHeight;

	TileMap tileRenderer;

	/**
	 * 1 and 2 are the splash screens, 3 and 4 are gameplay, and every other value paints the menu
	 * panel in layer 0.
	 */
	private int mode = 0;
	Image introImage = null;
	Image pauseImage = null;
	private int backgroundColor = 0xffffff;
	/**
	 * When set, the next layer-0 paint in modes 1 to 4 fills the whole canvas with backgroundColor
	 * and then clears the flag.
	 */
	public boolean clearPending;
	private String[] messageLines = null;
	/**
	 * Paints left before messageLines is dropped; it only counts down outside mode 4.
	 */
	private int messageTimer;
	private String scrollText = null;
	private int scrollTimer;
	/**
	 * Horizontal pixel shift of the ticker text; it moves between 0 and the text's overflow width.
	 */
	int scrollOffset;
	private boolean scrollReverse;

	// input
	private Object lock;
	/**
	 * OR of key bits added by handleKey under lock and drained at once by takePendingKeys.
	 */
	long pendingKeys;
	// input bit for each key code or game action, -1 where none
	private long[] keyMasks = { -1, 1, 2, -1, -1, 4, 8, -1, 16, 32, 64, 128,
			256, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, 512, -1, -1, -1, -1, -1, -1, 1024, -1,
			-1, -1, -1, -1, 2048, 4096, 8192, 16384, 32768, 65536, 131072,
			262144, 524288, 1048576, -1, -1, };
	/**
	 * Bit of the last key handleKey accepted while a low-four-bit key was pending; keyReleased
	 * sets it back to 0.
	 */
	public long lastKeyMask = 0;

	private int savedState;
	private int waitTime;

	/**
	 * Sent to owner.commandAction each time handleMenuCommand moves the selection.
	 */
	public static final Command navCommand = new Command("", Command.ITEM, 1000);

	// gui variables
	private GameMIDletBDG owner;
	/**
	 * -1 means no header image; setImage reloads headerImage only when this changes.
	 */
	private int imageId;
	/**
	 * When positive, this gives the header height used by layoutMenu and the clip height for
	 * drawing the header image.
	 */
	private int imageOffset;
	private String[] titleLines;
	private Command leftCommand;
	private Command rightCommand;
	private Image headerImage;
	/**
	 * Forces the next layer-0 panel fill even when a header image exists.
	 */
	private boolean backgroundDirty;
	public int fillColor = 0xffffff;
	private int panelWidth;
	private int panelHeight;
	private int lineHeight;
	private Font dialogFont;

	// menu state
	private String[] menuItems;
	private String[] menuValues;

	private int margin;
	private int padding;
	private boolean showScrollbar;
	private int menuBackground;
	private int highlightColor;
	private int textColor;

	private boolean inputWaiting;
	private boolean menuVisible;

	/**
	 * When true, no row is highlighted and up/down move a page of text one line at a time instead
	 * of moving a cursor.
	 */
	private boolean fixedSelection;

	/**
	 * Row of the selection inside the visible window (0 to visibleItems-1); the first visible item
	 * is selectedIndex - scrollIndex.
	 */
	private int scrollIndex;
	private int selectedIndex;
	private int menuWidth;
	/**
	 * Pixel height of the item list including padding above and below, recomputed by layoutMenu.
	 */
	private int listHeight;
	private int visibleItems;
	/**
	 * Height of the header image plus title lines above the item list.
	 */
	private int menuHeight;

	/**
	 * Creates a new game canvas and caches commonly used constants.
	 *
	 * @param midlet owning midlet
	 */
	public GameCanvas(GameMIDletBDG midlet) {
		this.owner = midlet;
		this.imageId = -1;
		this.imageOffset = 0;
		this.selectedIndex = 0;
		this.headerImage = null;
		this.panelWidth = getWidth();
		this.panelHeight = getHeight();
		this.dialogFont = owner.font;
		this.lineHeight = dialogFont.getHeight();

		// This array must exist before setMenuStyle, because setMenuStyle calls layoutMenu, which
		// reads titleLines[0].
		this.titleLines = new String[2];
		this.setMenuStyle(5, 5, true, 0, 0xffd700, 0xffffff);

		this.midlet = midlet;

		this.tileRenderer = midlet.tileMap;

		// A shift by 1 halves the size, so a 176x208 canvas gets centre 88,104.
		canvasWidth = defaultWidth = getWidth();
		centerX = canvasWidth >> 1;
		canvasHeight = defaultHeight = getHeight();
		centerY = canvasHeight >> 1;

		font = midlet.font;
		fontHeight = font.getHeight();
	}

	/**
	 * Finishes setting up the game canvas once the midlet and tile layout are
	 * ready.
	 */
	public void start2() {
		// midlet.session must already exist here; the game modes read gameState without null
		// checks.
		gameState = midlet.session;
		topBarHeight = 20;
		bottomBarHeight = 20;
		bottomBarY = canvasHeight - bottomBarHeight;
		// The game area lies between two 20 px bars; on a 208 px canvas it spans y 20 to 188, 168
		// px high.
		gameAreaHeight = canvasHeight - bottomBarHeight - topBarHeight;
		// lock is created here, so handleKey and takePendingKeys need start2 to have run first.
		lock = new Object();
		pendingKeys = 0L;
		tileRenderer.setViewport(this, 0, topBarHeight, canvasWidth, gameAreaHeight);
		fullRepaint = true;
		needsRedraw = true;
		setMode(3);
	}

	/**
	 * Switches the canvas into a different rendering mode.
	 *
	 * @param mode new rendering mode
	 */
	public final void setMode(int mode) {
		// Picks the clear colour for the layer-0 fill. Mode 4 uses black only while the map is
		// ready and the session is not suspended, and white otherwise.
		switch (mode) {
			case 1:
			case 2:
				this.backgroundColor = 0xffffff;
				break;
			case 3:
				backgroundColor = 0;
				break;
			case 4:
				backgroundColor = tileRenderer.isReady() && !gameState.suspended ? 0
						: 0xffffff;
				break;
			default:
				break;
		}

		clearPending = true;
		this.mode = mode;
	}

	/**
	 * Resets transient rendering state.
	 */
	public void reset() {
		// After this, the game paths that read gameState are not used, because mode 0 routes
		// painting to the menu panel and hideNotify/showNotify check for null.
		this.gameState = null;
		this.lock = null;
		this.pendingKeys = 0L;
		this.fullRepaint = true;
		this.needsRedraw = true;
		this.messageLines = null;
		this.scrollText = null;
		this.scrollReverse = false;
		this.messageTimer = 0;
		this.scrollOffset = 0;
		this.scrollTimer = 0;

		setMode(0);
	}

	// ============================
	// Gameplay painting
	// ============================
	public void paintEntries(Graphics g, int pass, int offset) {
		int clipX = 0;
		int clipY = 0;
		int clipWidth = 0;
		int clipHeight = 0;
		boolean clipSaved = false;

		if (pass != 0) {
			return;
		}

		int spellTargetY = tileRenderer.getBounds()[0][1] - 4;
		while (currentEntry != null && currentEntry.sortY < spellTargetY) {
			if (currentEntry.isVisible()) {
				// The caller's clip is saved once, on the first visible entry, and restored at the
				// end so that other drawing is not confined to the game area.
				if (!clipSaved) {
					clipX = g.getClipX();
					clipY = g.getClipY();
					clipWidth = g.getClipWidth();
					clipHeight = g.getClipHeight();
					clipSaved = true;
				}

				g.setClip(0, topBarHeight, canvasWidth, gameAreaHeight);

				boolean isAttackTarget = (currentEntry.flags & 0x1000) != 0;
				if (currentEntry == gameState.target || isAttackTarget) {
					int shadowColor;
					// A colour of 0 means no ring, so a relation-0 entry that is only the current
					// target, without the 0x1000 flag, gets no ellipse.
					switch (GameSession.relationOf(currentEntry)) {
						case 0:
							shadowColor = isAttackTarget ? 0xc0c0c0 : 0x000000;
							break;
						case 1:
							shadowColor = 0xb05000;
							break;
						default:
							shadowColor = 0x509000;
							break;
					}

					if (shadowColor != 0) {
						g.setColor(shadowColor);
						// The ring is an ellipse at least 18 px wide and half as tall, centred on
						// the sprite's offset point. For size 10 it is 18x9 with its top 4 px
						// above that point.
						int shadowSize = Math.max(18, currentEntry.getSize());
						int shadowRadius = shadowSize >> 1;
						g.drawArc(currentEntry.screenX + currentEntry.offsetX - shadowRadius,
								currentEntry.screenY + currentEntry.offsetY - (shadowRadius >> 1),
								shadowSize, shadowRadius, 0, 360);
					}
				}

				if (currentEntry.image != null) {
					drawFrame(g, currentEntry.image, currentEntry.screenX,
							currentEntry.screenY, currentEntry.frame, currentEntry.frameWidth, currentEntry.frameHeight,
							currentEntry.flipX, currentEntry.flipY);

					if (currentEntry.type == 1
							|| currentEntry.type == 2) {

						// Overlays are only drawn for types 1 and 2 while none of the 0x08040000
						// status bits are set.
						if ((currentEntry.status & 0x08040000) == 0) {
							if ((currentEntry.status & 0x8001) != 0) {
								g.setColor(0xb05000);
								g.fillRect(currentEntry.screenX,
										currentEntry.screenY - 2,
										currentEntry.barWidth, 2);
							}
							if (currentEntry.arrowCount > 0) {
								Image arrowImage = midlet.loadImage(16, 0);
								// The arrow strip holds three frames; each arrow gets a frame
								// chosen by MathUtil.random(3) and a position shifted by
								// MathUtil.random within the sprite's width and half the image
								// height.
								int arrowStartX = currentEntry.frameWidth - (arrowImage.getWidth() >> 1);
								int arrowHeight = (currentEntry.image.getHeight() >> 1);
								for (int i2 = 0; i2 < currentEntry.arrowCount; i2++) {
									drawFrame(g, arrowImage,
											currentEntry.screenX + MathUtil.random(arrowStartX),
											currentEntry.screenY + MathUtil.random(arrowHeight),
											MathUtil.random(3),
											arrowImage.getWidth() / 3,
											arrowImage.getHeight(), false,
											false);
								}
							}
							if ((currentEntry.status & 0x800000) != 0) {
								g.drawImage(midlet.loadImage(42, 0),
										currentEntry.screenX + (currentEntry.frameWidth >> 1) - 4,
										currentEntry.screenY - 13, 20);
							}
						}
					}
				}
			}

			// The array is walked up to index 26; after that, currentEntry stays null until
			// paintLayer rewinds it.
			if (++entryIndex >= 27) {
				currentEntry = null;
				break;
			}

			currentEntry = gameState.sprites[entryIndex];
		}
		if (clipSaved) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}


	public void paint(Graphics mainGraphics) {
		try {
			// Each paint runs layers 0 to 3 in order. Any exception ends the frame silently, so
			// the remaining layers of that frame are skipped.
			for (int layer = 0; layer < 4; layer++) {
				paintLayer(mainGraphics, layer);
			}
		} catch (Exception ex) {
		}
	}

	protected void paintLayer(Graphics g, int n) {
		// b is true when the background must be fully cleared: a clear is pending or the tile map
		// is not ready.
		boolean b = !clearPending && tileRenderer.isReady() ? false : true;
		switch (n) {
			case 0: {
				switch (mode) {
					case 1:
					case 2:
					case 3:
					case 4: {
						if (b) {
							clearPending = false;

							// An unready map always gets a white fill, whatever setMode chose.
							if (!tileRenderer.isReady()) {
								backgroundColor = 0xffffff;
							}
							g.setColor(backgroundColor);
							g.setClip(0, 0, canvasWidth, canvasHeight);
							g.fillRect(0, 0, canvasWidth, canvasHeight);
						}
						// Anchor 3 is HCENTER|VCENTER, so the splash image is centred on the
						// canvas.
						if (mode == 2 && pauseImage != null) {
							g.drawImage(pauseImage, centerX, centerY, 3);
							return;
						}
						if (mode == 1 && introImage != null) {
							g.drawImage(introImage, centerX, centerY, 3);
							return;
						}
						return;
					}
					default: {
						// In panel modes, the fill is skipped only when nothing is dirty, no input
						// wait is active and a header image exists.
						if (!backgroundDirty && !inputWaiting
								&& headerImage != null) {
							return;
						}
						int color = g.getColor();
						g.setColor(fillColor);
						g.fillRect(0, 0, panelWidth, panelHeight);
						g.setColor(color);
						backgroundDirty = false;
						if (headerImage != null) {
							int drawX = panelWidth >> 1;
							int anchor = Graphics.BOTTOM | Graphics.HCENTER;
							int drawY;
							// The header is bottom-anchored. With a menu showing, its bottom sits
							// at its own height, so it starts at y 0; otherwise it is centred
							// vertically on the panel.
							if (isMenuVisible()) {
								drawY = headerImage.getHeight();
							} else {
								drawY = (panelHeight + headerImage.getHeight()) >> 1;
							}
							g.setClip(0, 0, panelWidth, imageOffset > 0 ? imageOffset
									: panelHeight);
							g.drawImage(headerImage, drawX, drawY, anchor);

							g.setClip(0, 0, panelWidth, panelHeight);
						}
						return;
					}
				}
			}
			case 1: {
				switch (mode) {
					case 3:
					case 4: {
						if (tileRenderer.isReady() && !gameState.suspended) {
							g.setColor(0);
							g.fillRect(0, 0, canvasWidth, 20);

							// Rewinds the sprite walk so that paintEntries starts from the first
							// sprite during this map paint.
							currentEntry = gameState.sprites[entryIndex = 0];
							tileRenderer.paint(g);
							if (gameState.effectType != 0) {
								// The fade brightens by 51 per frame starting from 255 minus
								// effectFade. The value is clamped at zero, so the component stays
								// valid if the effect outlives five frames.
								int shade = Math.max(0, 0xff - gameState.effectFade);
								// The fade value is advanced here, after the current frame's shade
								// has been taken.
								gameState.effectFade += 51;
								switch (gameState.effectType) {
									case 1:
										g.setColor(0, shade, shade);
										break;
									case 2:
										g.setColor(shade, 0, 0);
										break;
									case 3:
										g.setColor(shade, shade, shade);
										break;
									case 4:
										g.setColor(shade, shade, 0);
										break;
								}
								// The effect ring grows or shrinks by 22 px per frame and ends
								// when it reaches centerX or drops to 0.
								if (gameState.effectGrowing) {
									gameState.effectRadius += 22;
									if (gameState.effectRadius >= centerX) {
										gameState.effectType = 0;
									}
								} else {
									gameState.effectRadius -= 22;
									if (gameState.effectRadius <= 0) {
										gameState.effectType = 0;
									}
								}
								// Six nested ellipses with diameters radius minus l squared. For
								// effectRadius 44 they are 44, 43, 40, 35, 28 and 19 px wide, each
								// half as tall.
								for (int l = 0; l < 6; l++) {
									int diameter = gameState.effectRadius - l * l;
									int radius = diameter >> 1;
									g.drawArc(gameState.effectX - radius,
											gameState.effectY - (radius >> 1), diameter,
											radius, 0, 360);
								}
							}
							Image image = midlet.loadImage(
									gameState.iconImageId, 0);
							int playerFlags = gameState.player.flags;
							// Status icons stack down the right edge from just below the top bar,
							// 18 px apart, in the order of the checks below.
							int y = topBarHeight + 2;
							int iconX = canvasWidth - 16;
							if ((playerFlags & 8) != 0 || (playerFlags & 1) != 0
									|| (playerFlags & 64) != 0
									|| (playerFlags & 0x1000) != 0) {
								drawFrame(g, image, iconX, y, 0, 16, 16, false,
										false);
								y += 18;
							}
							if ((playerFlags & 4) != 0) {
								drawFrame(g, image, iconX, y, 1, 16, 16, false,
										false);
								y += 18;
							}
							if ((playerFlags & 256) != 0) {
								drawFrame(
										g,
										image,
										iconX,
										y,
										midlet.character.classId == 2 ? 2
												: 3,
										16, 16, false, false);
								y += 18;
							}
							if ((playerFlags & 0x20000) != 0) {
								drawFrame(g, image, iconX, y, 2, 16, 16, false,
										false);
								y += 18;
							}
							if ((playerFlags & 0x100000) != 0) {
								drawFrame(g, image, iconX, y, 6, 16, 16, false,
										false);
								y += 18;
							}

							g.setClip(0, bottomBarY, canvasWidth, bottomBarHeight);
							// When b is true, layer 0 has already cleared the canvas, so the
							// bottom bar is only blacked out here when no full clear happened.
							if (!b) {
								g.setColor(0);
								g.fillRect(0, bottomBarY, canvasWidth, bottomBarHeight);
							}
							// Two 4 px bars start 30 px left of centre: the first has width
							// player.barWidth, and the second, 6 px lower, has width
							// character.mana.
							int barX = centerX - 30;
							int barY = bottomBarY + 4;
							g.setColor(0xb05000);
							g.fillRect(barX, barY, gameState.player.barWidth, 4);
							barY += 6;
							g.setColor(0x50a0);
							g.fillRect(barX, barY, midlet.character.mana, 4);
							if (gameState.target != null) {
								int targetIcon;
								if (gameState.target.type == 3) {
									targetIcon = 1;
								} else if ((gameState.target.status & 0x18) != 0) {
									targetIcon = 2;
								} else {
									targetIcon = 0;
								}

								drawFrame(g,
										midlet.loadImage(41, 0),
										2, bottomBarY + 2, targetIcon, 16, 16, false,
										false);
							}
							if (gameState.actionIcon >= 0) {
								g.setClip(0, bottomBarY, canvasWidth, bottomBarHeight);
								drawFrame(g, image, canvasWidth - 16 - 2,
										bottomBarY + 2, gameState.actionIcon, 16,
										16, false, false);
							}
							fullRepaint = false;
							// Phase 6 covers the game area with black lines on every other pixel
							// row.
							if (gameState.phase == 6) {
								g.setColor(0);
								g.setClip(0, topBarHeight, canvasWidth, gameAreaHeight);
								for (int lineY = topBarHeight; lineY < bottomBarY; lineY += 2) {
									g.fillRect(0, lineY, canvasWidth, 1);
								}
							}
						}
						g.setClip(0, 0, canvasWidth, canvasHeight);
						if (messageLines != null) {
							// Mode 4 keeps messages on screen. Other modes show them for the 10
							// paints set by setMessage: the timer runs from 9 down to 0, and the
							// next paint clears it.
							if (mode == 4
									|| --messageTimer >= 0) {
								int lineY = centerY;
								for (int line = 0; line < messageLines.length; line++) {
									if (tileRenderer.isReady()
											&& !gameState.suspended) {
										drawOutlinedString(
												g,
												messageLines[line],
												centerX, lineY, 0xffffff,
												0, 1 | 16);
									} else {
										// Off the game view, the text uses the inverse of the
										// background, so black text on white and white text on
										// black; setColor keeps only the low 24 bits.
										g.setColor(~backgroundColor);
										g.drawString(messageLines[line],
												centerX, lineY, 1 | 16);
									}
									lineY += fontHeight;
								}
							} else {
								messageLines = null;
							}
						}
						if (scrollText != null
								&& tileRenderer.isReady()
								&& !gameState.scrollTextHidden) {
							// Like messages, the ticker only expires outside mode 4.
							if (mode != 4
									&& --scrollTimer < 0) {
								scrollText = null;
							} else {
								int length = canvasWidth - 4;
								g.setClip(2, 0, length, canvasHeight);
								drawOutlinedString(g, scrollText,
										2 - scrollOffset, 2, 0xffffff,
										0, 16 | 4);
								// Text wider than the canvas minus 4 px bounces back and forth.
								// The step is overflow*3/10 rounded up; for overflow 25 the offset
								// goes 8, 16, 24, then clamps at 25 and reverses.
								int overflow = font.stringWidth(scrollText)
										- length;
								if (overflow > 0) {
									int step = ((overflow * 3) + 10 - 1)
											/ 10;
									if (scrollReverse) {
										scrollOffset -= step;
										if (scrollOffset <= 0) {
											scrollReverse = false;
											scrollOffset = 0;
										}
									} else {
										scrollOffset += step;
										if (scrollOffset >= overflow) {
											scrollReverse = true;
											scrollOffset = overflow;
										}
									}
								}
							}
						}
						// needsRedraw is cleared only when a game-mode frame reaches this point.
						needsRedraw = false;
						return;
					}
					default:
						return;
				}
			}
			case 2: {
				// After the menu and titles, this case falls through into case 3, which returns.
				if (isMenuVisible()) {
					paintMenu(g);
				}
				// The title sits in the header area. With a subtitle, the subtitle is drawn 9 px
				// below menuHeight - lineHeight and the title one line above it.
				int titleY = menuHeight - lineHeight;
				int titleX = panelWidth >> 1;
				if (titleLines[0] != null) {
					g.setFont(dialogFont);
					titleY += 9;
					g.setColor(0xffffff);
					if (titleLines[1] != null) {
						g.drawString(titleLines[1], titleX, titleY, 1 | 16);
						titleY -= lineHeight;
					}
					g.drawString(titleLines[0], titleX, titleY, 1 | 16);
				}
			}
			case 3: {
				switch (mode) {
					default: {
						return;
					}
				}
			}
		}
	}

	/**
	 * When the canvas is hidden during play, the session pauses and the midlet moves to state 27;
	 * the intro screen (mode 1) and the no-session state are left alone.
	 */
	public void hideNotify() {
		try {
			if (gameState == null || mode == 1) {
				return;
			}
			gameState.pause();
			midlet.setState(27);
		} catch (Exception ex) {
		}
	}

	public void showNotify() {
		try {
			// The session does not resume automatically while the midlet is in state 34 or the
			// session is in phase 18.
			if (gameState != null && mode != 1
					&& midlet.state != 34 && gameState.phase != 18) {
				gameState.resume();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the given frame of a horizontal strip of frameWidth-wide frames. The strip is shifted
	 * left by frame * frameWidth and clipped to one frame. For example, frame 2 of 16-px frames
	 * draws the image at x - 32.
	 * The caller's clip is restored afterwards. The flip flags are ignored.
	 */
	public static void drawFrame(Graphics graphics, Image frameSource,
			int x, int y, int frame, int frameWidth, int frameHeight, boolean flipX, boolean flipY) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, frameWidth, frameHeight);
		graphics.drawImage(frameSource, x - frame * frameWidth, y, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Removes both the centred message and the ticker; the next frame simply stops drawing them.
	 */
	public void clearMessage() {
		messageLines = null;
		scrollText = null;
	}

	public void setMessage(String s) {
		// Wraps to the canvas width minus 2 px, so each line fits when drawn centred.
		messageLines = wrapText(s, canvasWidth - 2, font);
		if (mode != 4) {
			messageTimer = 10;
		}
	}

	/**
	 * Mode 4 keeps the message until it is replaced or cleared, and serviceRepaints draws it
	 * before this call returns.
	 */
	public void showMessage(String s) {
		setMode(4);
		setMessage(s);
		repaint();
		serviceRepaints();
	}

	public final void setScrollText(final String scrollText) {
		this.scrollText = scrollText;
		// Each new ticker starts unscrolled and moving left.
		this.scrollOffset = 0;
		this.scrollReverse = false;
		if (mode != 4) {
			this.scrollTimer = 10;
		}
	}

	public long takePendingKeys() {
		long n = 0L;
		// The unlocked check skips taking the lock when no keys are pending; the read and the
		// clear happen together under the lock, so a bit added by handleKey is never lost between
		// them.
		if (pendingKeys != 0L) {
			synchronized (lock) {
				n = pendingKeys;
				pendingKeys = 0L;
			}
		}
		return n;
	}

	public void keyPressed(int n) {
		try {
			if (isMenuVisible()) {
				handleMenuKey(n);
				return;
			}
			// Keys in game modes become input bits. In splash modes 1 and 2, a key only wakes
			// playTransition's wait early.
			if (mode != 1
					&& mode != 2) {
				handleKey(n);
				return;
			}
			synchronized (this) {
				notifyAll();
			}
		} catch (Exception ex) {
		}
	}

	public void keyReleased(int key) {
		try {
			// Releasing any key clears lastKeyMask; pendingKeys is left for takePendingKeys.
			lastKeyMask = 0L;
		} catch (Exception ex) {
		}
	}

	private void handleKey(int key) {
		long n = -1L;
		// Negative codes are converted to game actions before the lookup, and key code 20 is
		// treated as index 8. Any code outside the table or mapped to -1 adds no bit.
		if (key < 0) {
			key = getGameAction(key);
		}
		if (key == 20) {
			key = 8;
		}
		if (key < keyMasks.length) {
			n = keyMasks[key];
		}
		if (n > 0L) {
			synchronized (lock) {
				pendingKeys |= n;
			}
			// This tests the accumulated pendingKeys, not just the new bit, so lastKeyMask takes
			// the new key's bit whenever any low-four-bit key is pending.
			if ((pendingKeys & 0xfL) != 0L) {
				lastKeyMask = n;
			}
		}
	}

	/**
	 * Body of the thread that showScreen starts for a timed splash.
	 */
	public void run() {
		playTransition();
	}

	/**
	 * The splash sequence shows mode 2, waits waitTime ms or until a key is pressed, then shows
	 * mode 1, waits again, and finally notifies the midlet. The GameSession.paintLock notify runs
	 * first so a thread blocked on it is released before the waits.
	 */
	public void playTransition() {
		try {
			synchronized (GameSession.paintLock) {
				GameSession.painted = true;
				GameSession.paintLock.notify();
			}
			Object syncObj = new Object();
			synchronized (syncObj) {
				// showScreen starts this thread only for a positive delay. Because wait(0) would
				// block until a notify, the waits here always have a timeout, and keyPressed can
				// end them early.
				if (mode == 2) {
					repaint();
					serviceRepaints();
					synchronized (this) {
						wait(waitTime);
					}
					setMode(1);
					repaint();
					serviceRepaints();
					synchronized (this) {
						wait(waitTime);
					}

					midlet.shutdown();
				} else {
					repaint();
					serviceRepaints();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * state is kept in savedState. A delay of 0 shows the mode-2 screen without starting the timed
	 * splash thread.
	 */
	public void showScreen(int state, int delay) {
		Display.getDisplay(midlet).setCurrent(this);
		clearPending = true;
		savedState = state;
		waitTime = delay;
		setMode(2);
		if (delay > 0) {
			new Thread(this).start();
		}
	}

	/**
	 * Draws the string four times in the outline colour at the diagonal offsets (x-1,y-1),
	 * (x+1,y-1), (x+1,y+1) and (x-1,y+1), then once in the foreground colour at (x,y).
	 */
	public static final void drawOutlinedString(Graphics graphics, String s,
			int x, int y, int foreground, int outline, int anchor) {
		graphics.setColor(outline);
		int tx = x - 1;
		int ty = y - 1;
		graphics.drawString(s, tx, ty, anchor);
		tx += 2;
		graphics.drawString(s, tx, ty, anchor);
		ty += 2;
		graphics.drawString(s, tx, ty, anchor);
		tx -= 2;
		graphics.drawString(s, tx, ty, anchor);
		ty--;
		graphics.setColor(foreground);
		tx++;
		graphics.drawString(s, tx, ty, anchor);
	}

	/**
	 * Splits text into lines at most maxWidth wide, breaking at newlines or at the last space
	 * before the limit. For example, "ab cd" with 6 px characters and width 24 scans "ab c", stops
	 * at 'd', backs up to the space, emits "ab" and restarts at "cd". A line with no space is cut
	 * where the scan stopped, and an empty source gives an empty array.
	 */
	public static final String[] wrapText(String source, int maxWidth,
			Font font) {
		int width = 0;
		int startIndex = 0;
		int index = 0;
		int length = source.length();
		// The initial capacity is an estimate of the line count, and the vector grows by 4 at a
		// time.
		Vector lines = new Vector(font.stringWidth(source) / maxWidth, 4);
		while (index < length) {
			// The scan stops at the first character that would pass maxWidth (a line's first
			// character is always taken); the back-up step below starts there.
			while (index < length && source.charAt(index) != '\n'
					&& (index == startIndex || width + font.charWidth(source.charAt(index)) <= maxWidth)) {
				width += font.charWidth(source.charAt(index));
				index++;
			}
			int breakIndex = index;
			if (index < length) {
				if (source.charAt(index) != '\n') {
					// back up to the last space of the line
					while (index >= startIndex
							&& source.charAt(index) != ' ') {
						index--;
					}
				}
				// A space or newline at index is skipped by starting the next line after it. If no
				// space was found, the line ends where the scan stopped.
				if (index >= startIndex) {
					breakIndex = index + 1;
				} else {
					index = breakIndex;
				}
			}
			// Consecutive newlines produce empty lines. A trailing newline adds no empty last
			// line, because the loop ends at length.
			lines.addElement(startIndex == index ? "" : source
					.substring(startIndex, index));
			index = breakIndex;
			startIndex = breakIndex;
			width = 0;
		}
		String[] arr = new String[lines.size()];
		for (int idx = 0; idx < arr.length; idx++) {
			arr[idx] = (String) lines.elementAt(idx);
		}
		return arr;
	}
	
	public void setImageId(int imageId) {
		setImage(imageId, 0);
	}

	/**
	 * A negative id leaves no header. The same id with a non-null header keeps the loaded image
	 * and only updates the clip height.
	 */
	public void setImage(int imageId, int clipHeight) {
		if (imageId != this.imageId) {
			headerImage = null;
		}
		this.imageId = imageId;
		this.imageOffset = clipHeight;
		if (headerImage == null && this.imageId >= 0) {
			headerImage = owner.loadImage(this.imageId, 0);
		}
	}

	/**
	 * Commands are only swapped when they change, to avoid redundant removeCommand and addCommand
	 * calls. A null command is never removed: MicroEmulator throws on removeCommand(null).
	 */
	public void setCommands(Command left, Command right) {
		if (left != leftCommand) {
			if (leftCommand != null)
				removeCommand(leftCommand);
			if (left != null) {
				addCommand(left);
			}
		}
		if (right != rightCommand) {
			if (rightCommand != null)
				removeCommand(rightCommand);
			if (right != null) {
				addCommand(right);
			}
		}
		leftCommand = left;
		rightCommand = right;
	}

	public void markBackgroundDirty() {
		this.backgroundDirty = true;
	}

	/**
	 * Removes both commands and the titles, and marks the panel so that layer 0 repaints it.
	 */
	public void clearMenu() {
		markBackgroundDirty();
		menuVisible = false;
		inputWaiting = false;
		menuItems = null;
		menuValues = null;
		setCommands(null, null);
		titleLines[0] = titleLines[1] = null;
	}

	public void handleMenuKey(int keyCode) {
		// While input is awaited, any key only wakes threads waiting on this canvas.
		if (inputWaiting) {
			synchronized (this) {
				notifyAll();
			}
			return;
		}
		boolean handled = false;
		if (isMenuVisible()) {
			// Only UP and DOWN report handled, so only they repaint here. LEFT, RIGHT and FIRE act
			// through owner.commandAction.
			handled = handleMenuCommand(getGameAction(keyCode));
		}
		if (handled) {
			repaint();
		}
	}

	public boolean isMenuVisible() {
		return menuVisible;
	}

	public boolean isMenuActive() {
		return menuVisible && !fixedSelection;
	}

	/**
	 * Displays text as a non-selectable list. For a 176 px panel with margin 5, padding 5 and a
	 * scrollbar, the message wraps to 176 - 20 - 8 = 148 px.
	 */
	public void showDialog(String title, String subtitle, String message,
			int arg4) {
		clearMenu();
		titleLines[0] = title;
		titleLines[1] = subtitle;
		menuItems = wrapText(message, panelWidth - 2 * (margin + padding)
				- (showScrollbar ? 8 : 0), dialogFont);
		// Layout must follow the title assignment because the title lines add to menuHeight.
		layoutMenu();
		menuVisible = true;
		fixedSelection = true;
	}

	public void showMenu(String title, String subtitle, String[] items,
			String[] values, boolean arg5, int variant) {
		clearMenu();
		titleLines[0] = title;
		titleLines[1] = subtitle;
		menuItems = items;
		menuValues = values;
		layoutMenu();
		menuVisible = true;
		fixedSelection = arg5;
		// Moves the initial selection down variant rows. Each move goes through handleMenuCommand,
		// so navCommand reaches the owner each time.
		while (variant > 0) {
			handleMenuCommand(Canvas.DOWN);
			variant--;
		}
	}

	public void setMenuStyle(int margin, int padding, boolean showScrollbar,
			int background, int selectedColor, int textColor) {
		this.margin = margin;
		this.padding = padding;
		this.showScrollbar = showScrollbar;
		this.menuBackground = background;
		this.highlightColor = selectedColor;
		this.textColor = textColor;
		layoutMenu();
		repaint();
	}

	/**
	 * Splits the panel into a header area and a list area and resets the selection to the top. For
	 * a 208 px panel, one 16 px title line and margin 5: listHeight = 208 - 16 - 10 = 182, and
	 * (182 - 10) / 16 = 10 rows fit, so 15 items show 10 and listHeight becomes 170. With null
	 * menuItems, visibleItems keeps its old count before the clamp.
	 */
	private void layoutMenu() {
		selectedIndex = scrollIndex = menuHeight = 0;
		if (imageOffset > 0) {
			menuHeight += imageOffset;
		} else if (headerImage != null
				&& headerImage.getHeight() <= (panelHeight >> 1)) {
			menuHeight += headerImage.getHeight();
		}
		if (titleLines[0] != null) {
			menuHeight += lineHeight;
			if (titleLines[1] != null) {
				menuHeight += lineHeight;
			}
		}
		menuWidth = panelWidth - (margin << 1);
		listHeight = panelHeight - menuHeight - (margin << 1);
		if (menuItems != null) {
			visibleItems = menuItems.length;
		}
		visibleItems = Math.min(visibleItems, (listHeight - (padding << 1))
				/ lineHeight);
		listHeight = (visibleItems * lineHeight) + (padding << 1);
		markBackgroundDirty();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private boolean handleMenuCommand(int action) {
		boolean handled = false;
		Command command = null;
		switch (action) {
		case Canvas.UP:
			if (selectedIndex > 0) {
				--selectedIndex;
				// In fixed mode, scrollIndex stays 0, so selectedIndex is the first visible row.
				if (!fixedSelection && scrollIndex > 0) {
					--scrollIndex;
				}
				command = navCommand;
			}
			handled = true;
			break;
		case Canvas.DOWN: {
			// In fixed mode, the last start row is length - visibleItems, so the final page stays
			// full; 15 items with 10 visible stop at 5.
			int max = menuItems.length - 1;
			if (fixedSelection) {
				max -= (visibleItems - 1);
			}
			if (selectedIndex < max) {
				++selectedIndex;
				// The cursor moves within the window until the last visible row, after which the
				// window itself scrolls.
				if (!fixedSelection && scrollIndex < visibleItems - 1) {
					++scrollIndex;
				}
				command = navCommand;
			}
			handled = true;
			break;
		}
		case Canvas.LEFT:
			command = owner.leftCommand;
			break;
		case Canvas.RIGHT:
			command = owner.rightCommand;
			break;
		case Canvas.FIRE:
			command = List.SELECT_COMMAND;
			break;
		default:
			handled = false;
			break;
		}
		if (command != null) {
			owner.commandAction(command, this);
		}
		return handled;
	}

	/**
	 * Draws a rounded box covering the header and list, the visible rows, an optional
	 * right-aligned value column (anchor 24 is TOP|RIGHT) and a scrollbar. Clip, font and colour
	 * are restored afterwards.
	 */
	private void paintMenu(Graphics graphics) {
		int previousColor = graphics.getColor();
		Font previousFont = graphics.getFont();
		graphics.setFont(dialogFont);
		graphics.setClip(margin, margin, menuWidth, listHeight + menuHeight);
		graphics.setColor(menuBackground);
		graphics.fillRoundRect(margin, margin, menuWidth, listHeight
				+ menuHeight, 10, 10);
		int start = selectedIndex - scrollIndex;
		int end = (selectedIndex - scrollIndex) + visibleItems;
		int tx = margin + padding;
		int vx = panelWidth - tx - 2;
		int y = margin + menuHeight + padding;
		for (int i = start; i < end; i++) {
			int color;
			if (isMenuActive() && i == selectedIndex) {
				color = highlightColor;
			} else {
				color = textColor;
			}
			graphics.setColor(color);
			graphics.drawString(menuItems[i], tx, y, 20);
			if (menuValues != null) {
				graphics.drawString(menuValues[i], vx, y, 24);
			}
			y += lineHeight;
		}
		if (menuItems.length > visibleItems && showScrollbar) {
			int tx1 = margin + menuWidth - 5;
			int ty1 = margin + menuHeight + 5;
			int width = 2;
			int height = listHeight - 10;
			// The thumb scales the window onto the track. With 15 items, 10 visible, start 5 and a
			// 160 px track, it starts 53 px down and is 106 px long.
			int top = start * height / menuItems.length;
			int segment = visibleItems * height / menuItems.length;
			graphics.setColor(0);
			graphics.fillRect(tx1, ty1, width, height);
			graphics.setColor(0xffffff);
			graphics.fillRect(tx1, ty1 + top, width, segment);
		}
		graphics.setClip(0, 0, panelWidth, panelHeight);
		graphics.setFont(previousFont);
		graphics.setColor(previousColor);
	}
}
