/*
 * Runs one timed battle on a full-screen canvas between the marine and an opponent. setup must run
 * first to load the images and hit points. begin then shows the canvas and registers it with
 * midlet.counter at a 350 ms interval. Each scheduled run calls tick, which counts down an
 * optional time limit, steps phase through a six-step round and ends the battle through
 * GameState.endBattle once either side's hp is zero. Key presses call attack during phases 0 and 1
 * or try to flee, and resolveTurn in phase 5 may let the opponent strike back; paint only reads
 * the flags and counters these methods set.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen extends Canvas implements Runnable {
	private GameMIDlet midlet;
	public final int screenWidth;
	public final int screenHeight;
	/**
	 * Set when the time limit runs out; resolveTurn clears it and returns at once, so the expiring
	 * tick deals no opponent damage.
	 */
	boolean timeUp = false;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Written by tick on the timer thread and read by paint and attack on the UI thread, hence
	 * volatile.
	 */
	volatile int phase;
	int playerMaxHp;		// Player's hp
	int enemyMaxHp;		// Enemy's hp
	int playerHp;		// Player's hp
	int enemyHp;		// Enemy's hp
	boolean playerTurn;
	/**
	 * While set, attack refuses new input and paint draws hitEffect with the attack icon shifted 2
	 * pixels.
	 */
	volatile boolean busy;	// Whether a timed operation is running
	boolean criticalHit;
	boolean fleeFailed;
	/**
	 * Chosen anew in phase 0; paint shows it as the digit targetSlot + 1.
	 */
	int targetSlot;		// Where to try to hit, 0 = left, 1 = center, 2 = right
	boolean redFlash;	// Whether to flash a red light
	boolean greenFlash;
	Image backgroundImage;
	Image enemySprite;
	Image marineSprite;
	Image enemyAttackIcon;
	Image hitEffect;
	Image playerAttackIcon;
	Image criticalBadge;
	int enemyHits;
	int playerHits;
	int criticalCount;
	int turnCount;
	int fleeAttempts;
	/**
	 * The value -3333333 marks no time limit; tick and paint skip the countdown while it holds
	 * that value.
	 */
	int timeLeftMs;
	long lastTickMillis;
	/**
	 * Once true, run, keyPressed and paint return at once.
	 */
	boolean finished;
	
	public BattleScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		this.screenWidth = GameConstants.screenSize[0];
		this.screenHeight = GameConstants.screenSize[1];
		this.timeLeftMs = -3333333;
		
		setFullScreenMode(true);
	}

	/**
	 * Images come from GameState tables by numeric resource name. criticalBadge is loaded only
	 * when the opponent has flag 0x01, the same flag paint checks before drawing it. A timeLimitMs
	 * of zero or less keeps the no-limit marker set in the constructor.
	 */
	public void setup(int timeLimitMs) {
		this.backgroundImage = Utils.loadImage(""+GameState.levelInfo[GameState.level][0]);
		this.enemySprite = Utils.loadImage(""+GameState.itemStats[GameState.enemyDamage][1]);
		this.marineSprite = Utils.loadImage(""+GameState.itemStats[GameState.enemyDamage][2]);
		this.enemyAttackIcon = Utils.loadImage(""+GameState.itemStats[GameState.itemIds[GameState.primaryWeaponSlot]][3]);
		this.playerAttackIcon = Utils.loadImage(""+GameState.itemStats[GameState.itemIds[GameState.secondaryWeaponSlot]][3]);
		this.hitEffect = Utils.loadImage("43");
		if((GameState.itemStats[GameState.enemyDamage][3] & 0x01) != 0) {
			this.criticalBadge = Utils.loadImage("51");
		}
		this.playerHp = GameState.computeStat(false, 7);
		this.playerMaxHp = GameState.computeStat(true, 7);
		// The opponent's starting and maximum hp are both taken from GameState.critRoll, which
		// ResultScreen also shows.
		this.enemyMaxHp = GameState.critRoll;
		this.enemyHp = this.enemyMaxHp;
		this.phase = 0;
		
		if(timeLimitMs > 0) {
			timeLeftMs = timeLimitMs;
		}
	}
	
	/**
	 * Marks the battle finished so run, paint and keyPressed stop, and unregisters from the
	 * scheduler so no further ticks arrive.
	 */
	public void finish() {
		finished = true;
		midlet.counter.removeTask(this);
	}
	
	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * Called by TaskScheduler on its timer thread; exceptions from tick are dropped, so a failing
	 * tick still repaints and does not escape into the scheduler loop.
	 */
	public void run() {
		if(finished) return;
		
		try {
			tick();
		} catch(Exception e) {
		}
		repaint();
	}
	
	protected synchronized void tick() {
		if(playerHp == 0 || enemyHp == 0) {
			finish();
			if(playerHp == 0) {
				GameState.endBattle(false);
			} else {
				GameState.endBattle(true);
			}
		}
		
		// Elapsed time is measured between ticks rather than assumed: with lastTickMillis at 1000,
		// a tick at 1350 and 5000 ms left, diff is 350 and 4650 ms remain.
		if(timeLeftMs != -3333333) {
			long nowMillis = System.currentTimeMillis();
			int diff = (int)(nowMillis - lastTickMillis);
			lastTickMillis = nowMillis;
			timeLeftMs -= diff;
			// On expiry the marine's hp is forced to zero, so the next tick ends the battle as a
			// loss through GameState.endBattle(false).
			if(timeLeftMs <= 0) {
				timeUp = true;
				timeLeftMs = 0;
				playerHp = 0;
				resolveTurn();
				return;
			}
		}
		
		// At the 350 ms interval a six-phase round lasts about 2100 ms. Phases 1 and 4 change
		// nothing, and attacks are accepted only in phases 0 and 1. criticalHit and busy are
		// cleared in phases 2 and 3, greenFlash in phase 3, and redFlash only when the next round
		// starts.
		phase = (phase + 1) % 6;
		switch(phase) {
			// Starts a new round by clearing the round's flags and picking at random whose turn it
			// is and which of the three slots is the target.
			case 0:
				redFlash = false;
				criticalHit = false;
				fleeFailed = false;
				busy = false;
				playerTurn = Utils.random(2) != 0;
				targetSlot = Utils.random(3);
				break;
				
			case 2:
				busy = false;
				criticalHit = false;
				break;
				
			case 3:
				// Turn the screen back to remove flashes
				busy = false;
				criticalHit = false;
				greenFlash = false;
				break;
				
			// The result of resolveTurn is not used here; its effects reach paint through redFlash
			// and criticalHit.
			case 5:
				resolveTurn();
				break;
		}
	}
	
	/**
	 * Returns true only for a hit. busy is set before the slot is compared, so a miss also blocks
	 * further tries. Phase 0 clears busy when the round starts, but phase 2 clears it only after
	 * the window has closed, so each round allows one attempt.
	 */
	protected synchronized boolean attack(int targetSlot) {
		if(busy || (phase != 0 && phase != 1)) return false;
		int attackPower = 0;
		int enemyDamage = 0;
		busy = true;
		turnCount++;
		
		// The weapon is the secondary slot on the marine's turn and the primary slot otherwise;
		// its stat column 7 minus one selects the sound.
		midlet.soundManager.play(GameState.itemStats[GameState.itemIds[playerTurn ? GameState.secondaryWeaponSlot : GameState.primaryWeaponSlot]][7] - 1, 0);	

		if(targetSlot == this.targetSlot) {
			// One in five attacks on the right slot still misses
			if(Utils.random(5) != 0) {
				attackPower = GameState.itemStats[GameState.itemIds[playerTurn ? GameState.secondaryWeaponSlot : GameState.primaryWeaponSlot]][6];
				Utils.vibrate(midlet.display, 500);
				// Damage is half the weapon's power plus Utils.random of the other half: with
				// attackPower 20 it is 10 plus Utils.random(10).
				enemyDamage = (attackPower >> 1);
				enemyDamage += Utils.random(attackPower >> 1);
				enemyHp -= enemyDamage;
				if(playerTurn) {
					playerHits++;
				} else {
					enemyHits++;
				}
				
				// Reflect half the damage back to the marine when the opponent has flag 0x02
				if(!playerTurn && (GameState.itemStats[GameState.enemyDamage][3] & 0x02) != 0) {
					// Half the dealt damage, rounded down by the shift, is taken from the marine:
					// 13 damage costs 6 hp, never going below zero.
					playerHp -= (enemyDamage >> 1);
					if(playerHp < 0) playerHp = 0;
					greenFlash = true;
				}
				// The product is taken before dividing, so with attackPower 20 any damage above 15
				// counts as a critical hit and is added to criticalCount.
				if(enemyDamage > (attackPower * 3/4)) {
					criticalHit = true;
					criticalCount ++;
				}
				
				if(enemyHp < 0) {
					enemyHp = 0;	// We don't want the displayed enemy health to go negative
				}
				repaint();
				return true;
				
			}
		}
		repaint();
		return false;
	}
	
	/**
	 * Returns true when the time-up flag was consumed or the opponent struck, and false when it
	 * did not.
	 */
	protected boolean resolveTurn() {
		if(timeUp) {
			timeUp = false;
			repaint();
			return true;
		}
		int enemyDamage = 0;
		
		// There is no strike on the marine's turn against an opponent without flag 0x01. In every
		// other case the strike happens only when Utils.random(3) returns 0.
		if((((GameState.itemStats[GameState.enemyDamage][3] & 0x01) == 0) && playerTurn) || Utils.random(3) != 0) {
			if(Utils.random(3) == 2) {
				fleeAttempts++;
			}
			return false;
		} else {
			// The opponent strikes back
			enemyDamage = GameState.levelEnemies[GameState.level][GameState.selectedEnemy][4];
			enemyDamage += Utils.random(GameState.levelEnemies[GameState.level][GameState.selectedEnemy][5]);
			
			// Damage of zero or less leaves the marine's hp, the sound and the red flash
			// untouched.
			if(enemyDamage > 0) {
				if(enemyDamage > (GameState.levelEnemies[GameState.level][GameState.selectedEnemy][4] + (GameState.levelEnemies[GameState.level][GameState.selectedEnemy][5] * 3/4))) {
					criticalHit = true;
				}
				playerHp -= enemyDamage;
				if(playerHp < 0) {
					playerHp = 0;
				}
				// Play the damage sound effect
				midlet.soundManager.play(GameState.itemStats[GameState.enemyDamage][(playerTurn ? 7 : 6)] - 1, 0);
				Utils.vibrate(midlet.display, 500);
				redFlash = true;
			}
		}
		return true;
	}
	
	/**
	 * Game action 0 tries to flee in any phase; actions 1, 2 and 3 attack slots 1, 0 and 2, the
	 * centre, left and right targets.
	 */
	protected void keyPressed(int keyCode) {
		if(finished) {
			return;
		}
		switch(midlet.levelMap.toGameAction(keyCode)) {
			case 0:
				// The flee succeeds when Utils.random(10) exceeds 7; a failure shows its message
				// until phase 0 clears fleeFailed.
				if(Utils.random(10) > 7) {
					finish();
					GameState.fleeBattle();
				} else {
					fleeFailed = true;
				}
				break;
				
			case 1:
				attack(1);
				break;
				
			case 2:
				attack(0);
				break;
				
			case 3:
				attack(2);
				break;
		}
	}
	
	/**
	 * Draws in layers: the flash colour or background, the side whose turn it is, the weapon
	 * icons, the status text, the target digit, the hp bars and the timer. Any exception stops the
	 * frame where it occurred instead of escaping paint.
	 */
	public void paint(Graphics g) {
		if(this.finished) {
			return;
		}
		try {
			if(this.redFlash) {
				g.setColor(0xFF0000);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			} else if(this.greenFlash) {
				g.setColor(0x009900);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			} else {
				g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
	
			if(this.playerTurn) {
				// With opponent flag 0x04 the marine sprite holds two frames side by side. The
				// clip is a centred window half the image wide. Shifting the image left by a
				// quarter of its width shows the left frame; shifting it by three quarters shows
				// the right frame in phase 5.
				if((GameState.itemStats[GameState.enemyDamage][3] & 0x04) != 0) { // Two-frame sprite, clip to one frame
					g.setClip((this.screenWidth - (this.marineSprite.getWidth() / 2)) >> 1, 0, this.marineSprite.getWidth() / 2, this.screenHeight);
					if(phase == 5) {
						g.drawImage(this.marineSprite, (this.screenWidth >> 1) - (this.marineSprite.getWidth() * 3/4), this.screenHeight * 3/4, Graphics.BOTTOM | Graphics.LEFT);
						if((GameState.itemStats[GameState.enemyDamage][3] & 0x01) != 0) {
							g.drawImage(this.criticalBadge, ((this.screenWidth - (this.marineSprite.getWidth() / 2)) >> 1) + GameState.itemStats[GameState.enemyDamage][4], (this.screenHeight * 3/4) - this.marineSprite.getHeight() + GameState.itemStats[GameState.enemyDamage][5], Graphics.TOP | Graphics.HCENTER);
						}
					} else {
						g.drawImage(this.marineSprite, (this.screenWidth >> 1) - (this.marineSprite.getWidth() / 4), this.screenHeight * 3/4, Graphics.BOTTOM | Graphics.LEFT);
					}
					// Restores the full-screen clip so later drawing is not cut to the sprite
					// window.
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
				} else {
					g.drawImage(this.marineSprite, this.screenWidth >> 1, this.screenHeight * 3/4, Graphics.BOTTOM | Graphics.HCENTER);
					if(phase == 5 && (GameState.itemStats[GameState.enemyDamage][3] & 0x01) != 0) {
						g.drawImage(this.criticalBadge, ((this.screenWidth - this.marineSprite.getWidth()) >> 1) + GameState.itemStats[GameState.enemyDamage][4], (this.screenHeight * 3/4) - this.marineSprite.getHeight() + GameState.itemStats[GameState.enemyDamage][5], Graphics.TOP | Graphics.HCENTER);
					}
				}
			} else {
				// The opponent sprite is always drawn as two frames, with the same window and
				// shifts, and its bottom on the screen edge.
				g.setClip(((this.screenWidth - (this.enemySprite.getWidth() / 2)) >> 1), 0, this.enemySprite.getWidth() / 2, this.screenHeight);
				if(phase == 5) {
					g.drawImage(this.enemySprite, (this.screenWidth >> 1) - (this.enemySprite.getWidth() * 3/4), this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawImage(this.enemySprite, (this.screenWidth >> 1) - (this.enemySprite.getWidth() / 4), this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				}
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
			}

			// Display the attack icon if the game is in the animation phase
			if(this.busy) {
				// hitEffect is placed by the active weapon's stat columns 4 and 5, measured back
				// from the bottom-right corner.
				g.drawImage(this.hitEffect, this.screenWidth - GameState.itemStats[GameState.itemIds[playerTurn ? GameState.secondaryWeaponSlot : GameState.primaryWeaponSlot]][4] + 2, this.screenHeight - GameState.itemStats[GameState.itemIds[playerTurn ? GameState.secondaryWeaponSlot : GameState.primaryWeaponSlot]][5] + 2, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(playerTurn ? this.playerAttackIcon : this.enemyAttackIcon, this.screenWidth + 2, this.screenHeight + 2, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				g.drawImage(playerTurn ? this.playerAttackIcon : this.enemyAttackIcon, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			
			// Display if any special statuses were reached
			g.setFont(font);
			if(criticalHit) {
				Utils.drawOutlinedText(g, "Critical Hit!", this.screenWidth >> 1, 52, Graphics.TOP | Graphics.HCENTER, new int[] { 0xFFFF00, 0x000000 });
			}
			if(fleeFailed) {
				Utils.drawOutlinedText(g, "You failed to flee!", this.screenWidth >> 1, 52, Graphics.TOP | Graphics.HCENTER, new int[] { 0xAAAAEE, 0x000000 });
			}
	
			// Display the target slot to hit if we're in the ready phase
			if(this.phase == 0 && !this.busy) {
				// The digit's x position is (targetSlot + 1) quarters of the screen width, so slot
				// 0 sits at one quarter and slot 2 at three quarters.
				Utils.drawOutlinedText(g, ""+(this.targetSlot + 1), (this.targetSlot + 1) * (this.screenWidth >> 2), GameConstants.screenSize[1] >> 1, Graphics.TOP | Graphics.HCENTER, new int[] { 0xFFFF00, 0x000000 });
			}
	
			// Show the statuses

			Utils.drawOutlinedText(g, "Marine", 4, 4, Graphics.TOP | Graphics.LEFT, new int[] { 0xFFFF00, 0x000000 });
			Utils.drawOutlinedText(g, GameState.itemNames[GameState.enemyDamage], 4, 6 + font.getHeight(), Graphics.TOP | Graphics.LEFT, new int[] { 0xFFFF00, 0x000000 });
			g.setColor(0xFF0000);
			// Both bars are 60 pixels wide at x 112: a red background, then a green part scaled by
			// hp, so 30 of 120 hp fills 15 pixels.
			g.fillRect(112, 4 + ((font.getHeight() - 4) >> 1), 60, 4);
			g.fillRect(112, 6 + font.getHeight() + ((font.getHeight() - 4) >> 1), 60, 4);
			g.setColor(0x009900);
			g.fillRect(112, 4 + ((font.getHeight() - 4) >> 1), (playerHp * 60) / playerMaxHp, 4);
			g.fillRect(112, 6 + font.getHeight() + ((font.getHeight() - 4) >> 1), (enemyHp * 60) / enemyMaxHp, 4);
			if(this.timeLeftMs != -3333333) {
				// Formats the remaining time as m:ss: 125000 ms gives 2 minutes and 5 seconds,
				// shown as 2:05.
				int minutes = (this.timeLeftMs / (1000 * 60));
				int seconds_10s = ((this.timeLeftMs / 1000 - minutes * 60) / 10);
				int seconds_1s = ((this.timeLeftMs / 1000 - minutes * 60) % 10);
				Utils.drawOutlinedText(g, ""+minutes+":"+seconds_10s+seconds_1s, 4, this.screenHeight - 4 - font.getHeight(), Graphics.TOP | Graphics.LEFT, new int[] { 0xFFFF00, 0x000000 });
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * lastTickMillis is reset here so the first countdown step measures from the start of the
	 * battle.
	 */
	public void begin() {
		midlet.display.setCurrent(this);
		midlet.counter.addTask(this, 350);
		lastTickMillis = System.currentTimeMillis();
	}
}
