package com.ixvovio.game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	static Image tileImage;
	int lineHeight = 14;
	private GameMIDletPunch midlet;
	private volatile Thread gameThread = null;
	private boolean running;
	public static int screenWidth;
	public static int screenHeight;
	private static int fadeTimer;
	private Font font = null;
	int menuIndex = 0;
	private static String headerText;
	private static String footerText;
	private static int[] slotValues = new int[2];
	private static int scrollPosition = 0;
	private static int scrollTarget = 0;
	private static String[] labels;
	private int[] sampleBuffer = new int[60];
	private static Image overlayImage = null;
	private String[] menuItems;
	private static int fontHeight;
	private Image backgroundImage;
	private String[] textLines;
	byte[] textData;
	private boolean dataLoaded;
	private static Random random = null;
	private static String[] strings;
	private static int[] levelIndexes;
	private static int[][] grid;
	private static GameMIDletPunch sharedMidlet;
	private static int[] stageValues;
	public static GameCanvas instance;
	public static byte gameResult;
	public static byte lives;
	public static byte healthBars;
	public static short stageProgress;
	public static int totalScore;
	private static GameMIDletPunch controller;
	private static long roundTime;
	private static int roundNumber;
	private static int introTimer;
	private static boolean introDone;
	private static int introStep;
	private static int introSlideA;
	private static int introSlideB;
	private static String roundText;
	private static boolean finalRound;
	private static boolean refillPending;
	private static int fadeLeft;
	private static int fadeRight;
	private static int bonusDisplay;
	private static int bannerY;
	private static int bannerX;
	private static int bannerPause;
	private static String bannerText;
	private static byte nextState;
	private static boolean fullTime;
	private static short slideTimer;
	private static short slideDirection;
	static Fighter opponent;
	static int roundTimer;
	static int roundIndex;
	private static boolean roundOver;
	private static boolean matchOver;
	private static short stageFlags;
	static int stageReward;
	static short stageIndex;
	private static byte gameState;
	private static int stateTime;
	static byte gameMode;
	static boolean redrawAll;
	private static boolean stepDone;
	private static boolean waitingIdle;
	private static byte idleSequence;
	static boolean gameActive;
	static Fighter player;
	private static byte playerMove;
	private static boolean playerWasHit;
	private static boolean specialUnlocked;
	private static boolean blockUnlocked;
	private static boolean dodgeUnlocked;
	private static boolean specialUsed;
	static short powerMeter;
	private static int bufferedInput;
	private static byte topBarMode;
	private static byte bottomBarMode;
	private static short flashTimer;
	private static short topBarHeight;
	private static short bottomBarHeight;
	static String[] formatArgs;
	private static short countdown;
	static short[][] stageRounds;

	private static void updateState(int delta, int heldKeys, int pressedKeys)
	{
		switch (gameState)
		{
			case 0:
				// Leaves after 2500, or earlier on key 0x10. A press is honoured only once 250
				// have passed.
				if (stateTime > 2500 || stateTime > 250 && (pressedKeys & 0x10) != 0)
				{
					setState((byte) 1);
				}
				return;
			case 1:
			{
				int reaction = 16;
				// Caps the meter before it is spent or tested this update.
				if (powerMeter > 100)
				{
					powerMeter = 100;
				}
				if (specialUsed)
				{
					// The special's cost is taken on the update after it starts. Starting one
					// needs more than 33 power.
					powerMeter -= 33;
					specialUsed = false;
				}
				Fighter.update(player, delta);
				if ((player.state[5] & 2) != 0 && playerMove != 8)
				{
					playPlayerMove(0);
					reaction = 3;
				}
				if ((player.state[5] & 4) != 0 && (player.frames[playerMove][3 + player.state[1] * 10 + 9] & 1) != 0)
				{
					refreshHud();
					addPower(2);
				}
				if (playerMove != 0 && playerMove != 13)
				{
					if (playerMove == 8)
					{
						// Blocking ends once the block keys are released
						if ((heldKeys & 0x2002) == 0)
						{
							setPlayerMove(0);
							reaction = 3;
						}
					}
					else if (pressedKeys != 0)
					{
						switch (playerMove)
						{
							case 10:
							case 11:
							case 12:
							case 14:
								break;
							default:
								// A press during an ongoing move is kept and used once the player
								// is back in move 0 or 13. The hit reactions 10, 11, 12 and 14
								// drop it.
								bufferedInput = pressedKeys;
								break;
						}
					}
				}
				else
				{
					int chosen;
					choose:
					{
						// A key buffered during the last move takes priority over this update's
						// press.
						int keys = bufferedInput != 0 ? bufferedInput : pressedKeys;
						if ((keys & 0x81) != 0)
						{
							if (randomInt(100) < 50)
							{
								playPlayerMove(1);
							}
							else
							{
								playPlayerMove(2);
							}
							player.state[5] |= 1;
							chosen = 16;
						}
						else if ((keys & 0x410) != 0)
						{
							if (randomInt(100) < 50)
							{
								setPlayerMove(3);
							}
							else
							{
								playPlayerMove(4);
							}
							player.state[5] |= 1;
							chosen = 16;
						}
						else if (specialUnlocked && (keys & 0x10000) != 0 && powerMeter > 33)
						{
							setPlayerMove(5);
							player.state[5] |= 1;
							specialUsed = true;
							chosen = 16;
						}
						else
						{
							if (dodgeUnlocked)
							{
								if ((keys & 0x204) != 0)
								{
									setPlayerMove(6);
									player.state[5] |= 1;
									chosen = 0;
									break choose;
								}
								if ((keys & 0x808) != 0)
								{
									setPlayerMove(7);
									player.state[5] |= 1;
									chosen = 1;
									break choose;
								}
							}
							if (blockUnlocked && (keys & 0x2002) != 0)
							{
								setPlayerMove(8);
								// Blocking is the only chosen move that clears bit 1 of state[5];
								// the others set it.
								player.state[5] &= ~1;
								chosen = 2;
							}
							else if ((keys & 0x40) != 0)
							{
								setPlayerMove(13);
								player.state[5] |= 1;
								chosen = 14;
							}
							else
							{
								chosen = 16;
							}
						}
					}
					bufferedInput = 0;
					if (chosen != 16)
					{
						reaction = chosen;
					}
				}
				// A value of 16 leaves the opponent's current action alone.
				if (reaction != 16)
				{
					Fighter.setAction(opponent, reaction);
				}
				Fighter.update(opponent, delta);
				Fighter target = opponent;
				short[] attackFrame = player.frames[playerMove];
				Animation anim = target.animation;
				byte[] sequence = anim.sequences[anim.current];
				short[] targetFrame = target.frames[sequence[sequence[2] + 3]];
				// Each frame row holds 10 hit slots for each value of state[1], after 3 leading
				// entries. A state[1] of 2 gives slots 23 to 32. Index 1 of a row is the damage
				// used when a hit lands.
				int attackBase = 3 + player.state[1] * 10;
				int targetBase = 3 + target.state[1] * 10;
				playerWasHit = false;
				short damage = 0;
				byte slot = 0;
				// Scans slots 0 to 9 in order. Within one slot the opponent's strike is tested
				// before the player's, so when both qualify the player is the one hit.
				while (true)
				{
					// Reached only when no slot connected this update; the counter and knock-back
					// checks below apply only then.
					if (slot >= 10)
					{
						if (target.stunTime == 0)
						{
							// A player frame with bit 1 in slot 7, against a target striking in
							// any of slots 0 to 3, switches the player to move 9. Bit 1 in the
							// target's slot 4 spares it the 30 damage.
							if ((attackFrame[attackBase + 7] & 1) != 0 && playerMove != 9 && ((targetFrame[targetBase] & 2) != 0
									|| (targetFrame[targetBase + 1] & 2) != 0 || (targetFrame[targetBase + 2] & 2) != 0 || (targetFrame[targetBase + 3] & 2) != 0))
							{
								playPlayerMove(9);
								player.state[5] |= 1;
								if ((targetFrame[targetBase + 4] & 1) == 0)
								{
									Fighter.applyDamage(target, 30, true);
								}
								addPower(-5);
							}
							boolean knockBack = false;
							if ((attackFrame[attackBase + 6] & 1) != 0 && ((targetFrame[targetBase] & 2) != 0 || (targetFrame[targetBase + 2] & 2) != 0))
							{
								addPower(2);
								if ((targetFrame[targetBase + 4] & 1) == 0)
								{
									knockBack = true;
								}
							}
							if ((attackFrame[attackBase + 5] & 1) != 0 && ((targetFrame[targetBase + 1] & 2) != 0 || (targetFrame[targetBase + 3] & 2) != 0))
							{
								addPower(2);
								if ((targetFrame[targetBase + 4] & 1) == 0)
								{
									knockBack = true;
								}
							}
							if (knockBack)
							{
								Fighter.applyDamage(target, 50, false);
							}
						}
						break;
					}
					if ((target.state[5] & 4) == 0 || target.stunTime != 0 || (targetFrame[targetBase + slot] & 2) == 0
							|| (attackFrame[attackBase + slot] & 1) == 0)
					{
						// The player's attack reaches the opponent
						if ((player.state[5] & 4) != 0 && player.stunTime == 0 && (attackFrame[attackBase + slot] & 2) != 0
								&& (targetFrame[targetBase + slot] & 1) != 0)
						{
							boolean landed = true;
							boolean critical = false;
							for (int i = 0; i < 10; i++)
							{
								if ((attackFrame[attackBase + i] & 1) != 0 && (targetFrame[targetBase + i] & 8) != 0)
								{
									critical = true;
									break;
								}
							}
							boolean knockdown = false;
							for (int i = 0; i < 10; i++)
							{
								if ((attackFrame[attackBase + i] & 1) != 0 && (targetFrame[targetBase + i] & 4) != 0)
								{
									knockdown = true;
									break;
								}
							}
							short[] moveFrame = player.frames[playerMove];
							int moveBase = 3 + player.state[1] * 10;
							int hitReaction = 16;
							// The loop does not stop at the first match, so the highest of slots 0
							// to 4 with bit 1 picks the reaction. Slots 5 to 9 leave it at 16.
							for (int i = 0; i < 10; i++)
							{
								if ((moveFrame[moveBase + i] & 1) != 0)
								{
									switch (i)
									{
										case 0:
											hitReaction = 4;
											break;
										case 1:
											hitReaction = 5;
											break;
										case 2:
											hitReaction = 6;
											break;
										case 3:
											hitReaction = 7;
											break;
										case 4:
											hitReaction = 8;
											break;
										default:
											break;
									}
								}
							}
							Fighter.setAction(target, hitReaction);
							// Read again after setAction so the defence checks use whatever
							// sequence is now current for the target.
							byte[] newSequence = anim.sequences[anim.current];
							short[] reactionFrame = target.frames[newSequence[newSequence[2] + 3]];
							int reactionBase = 3 + target.state[1] * 10;
							// Bit 1 in slot 7, 6 or 5 of the reaction frame turns the hit back on
							// the player. Slots 6 and 5 count only when the attack frame lacks bit
							// 2 in the same slot. Bit 1 in slot 8 lets the hit land anyway.
							if ((reactionFrame[reactionBase + 7] & 1) != 0)
							{
								landed = false;
								addPower(-3);
								Fighter.applyDamage(player, 30, true);
								setPlayerMove(9);
							}
							else if ((reactionFrame[reactionBase + 6] & 1) != 0 && (attackFrame[attackBase + 6] & 2) == 0)
							{
								landed = false;
								addPower(-3);
								Fighter.applyDamage(player, 50, true);
							}
							else if ((reactionFrame[reactionBase + 5] & 1) != 0 && (attackFrame[attackBase + 5] & 2) == 0)
							{
								landed = false;
								addPower(-3);
								Fighter.applyDamage(player, 50, true);
							}
							if (landed || (reactionFrame[reactionBase + 8] & 1) != 0)
							{
								if (critical)
								{
									// 34 power is one more than the 33 a special costs, so a
									// single critical pays for one special.
									addPower(34);
									bonusDisplay = 200;
								}
								if (knockdown)
								{
									target.health = 0;
								}
								int direction = 0;
								if (knockdown)
								{
									direction = -1;
								}
								else if (playerMove == 5)
								{
									direction = 1;
								}
								Fighter.takeHit(target, attackFrame, direction);
								startHitFlash(false);
								// damage stays 0 unless the hit landed. A landed attack with
								// damage 20 adds 600 score and 1400 combo, plus 10 power below
								// when slot 4 bit 1 is clear.
								addScore((damage = attackFrame[1]) * 30);
								addCombo(damage * 70);
							}
							if ((attackFrame[attackBase + 4] & 1) == 0)
							{
								addPower(damage >> 1);
								refreshHud();
							}
							break;
						}
						slot++;
						continue;
					}
					// The opponent's attack reaches the player
					Fighter.takeHit(player, targetFrame, 0);
					playerWasHit = true;
					player.state[5] |= 1;
					short hitDamage;
					addCombo((hitDamage = targetFrame[1]) * 70);
					startHitFlash(true);
					int hitMove = 10;
					if ((targetFrame[targetBase + 3] & 1) == 0 && (targetFrame[targetBase + 2] & 1) == 0)
					{
						if ((targetFrame[targetBase] & 1) != 0)
						{
							hitMove = 11;
						}
					}
					else
					{
						hitMove = 12;
					}
					playPlayerMove(hitMove);
					addPower(-5);
					bufferedInput = 0;
					break;
				}
				roundOver = false;
				// The timer falls by twice the elapsed time, so the 180000 set at round start
				// lasts 90000 of delta. After the third timeout roundIndex stays at 2 and the
				// match ends.
				if ((roundTimer -= delta << 1) <= 0)
				{
					roundIndex++;
					roundTimer = 0;
					if (roundIndex < 3)
					{
						roundOver = true;
					}
					else
					{
						roundIndex = 2;
						matchOver = true;
					}
				}
				// The order settles ties within one update: a player knockout wins over an
				// opponent knockout, and both win over the timer.
				if (player.knockedOut)
				{
					setState((byte) 4);
					break;
				}
				if (opponent.knockedOut)
				{
					setState((byte) 5);
					break;
				}
				if (matchOver)
				{
					setState((byte) 11);
					break;
				}
				if (roundOver)
				{
					setState((byte) 2);
				}
				return;
			}
			case 2:
			{
				if (delta == 0)
				{
					fadeLeft = 0;
					fadeRight = 0;
				}
				// True only on the one update whose time crosses 500, so the sound plays once.
				if (stateTime > 500 && stateTime - delta <= 500)
				{
					GameMIDletPunch.playSound(131074);
				}
				if (stateTime > 2500)
				{
					if ((stageFlags & 0x40) != 0 && roundIndex == 1)
					{
						triggerEvent((byte) 4);
						break;
					}
					if ((stageFlags & 0x80) != 0 && roundIndex == 2)
					{
						triggerEvent((byte) 5);
						break;
					}
					int step = (delta << 1) / 3;
					fadeLeft += step;
					// Moves fadeLeft toward 716 by step and clamps when it overshoots. If the sign
					// of the step differs from the sign of the distance left, the target was
					// passed. With fadeLeft 710 and step 10 the sum is 720; 716 - 720 is negative
					// while step is positive, so fadeLeft becomes 716. Every approach-and-clamp
					// below uses the same test.
					if ((step & 0x80000000) != (716 - fadeLeft & 0x80000000))
					{
						fadeLeft = 716;
					}
					fadeRight += step;
					if ((step & 0x80000000) != (716 - fadeRight & 0x80000000))
					{
						fadeRight = 716;
					}
					setBlink(false);
					if (fadeLeft == 716 && fadeRight == 716)
					{
						resetView(0, 0);
						setState((byte) 3);
					}
					break;
				}
				// Toggles every 256 time units, counted from the 500 mark.
				setBlink((stateTime - 500 & 0x100) != 0);
				return;
			}
			case 3:
			{
				if (delta == 0)
				{
					refillPending = true;
					if ((stageFlags & 0x10) != 0)
					{
						player.health = 1;
					}
					opponent.roundsLeft = 3;
					player.roundsLeft = 3;
					prepareRound();
					int round = roundIndex;
					roundNumber = round;
					introDone = false;
					introTimer = 0;
					introStep = 0;
					introSlideB = 614;
					introSlideA = 614;
					formatArgs[0] = new StringBuffer().append("").append(round + 1).toString();
					roundText = formatString(282, formatArgs);
					formatArgs[0] = null;
					finalRound = gameState == 0 && stageRounds[stageIndex].length == roundNumber + 1;
					Graphics graphics;
					(graphics = tileImage.getGraphics()).setClip(0, 0, tileImage.getWidth(), tileImage.getHeight());
					int width = tileImage.getWidth();
					// Rounds up so the two gradients cover an odd height; 321 gives 161 each.
					int half = (screenHeight + 1) / 2;
					fillGradient(graphics, 26265, 6724044, 0, width, 0, half);
					fillGradient(graphics, 6724044, 26265, 0, width, half + 0, half);
					if ((stageFlags & 0x40) != 0 && roundIndex == 1)
					{
						triggerEvent((byte) 4);
					}
					else if ((stageFlags & 0x80) != 0 && roundIndex == 2)
					{
						triggerEvent((byte) 5);
					}
					Fighter.resetPose(opponent);
					setPlayerMove(0);
					powerMeter = 0;
					redrawAll = true;
					break;
				}
				// A key press skips the intro
				if ((pressedKeys & 0x10) != 0)
				{
					int step = introStep;
					switch (introStep)
					{
						case 0:
						case 6:
							break;
						case 5:
							step = 6;
							break;
						default:
							step = 5;
							break;
					}
					if (step != introStep)
					{
						introStep = step;
						introTimer = 0;
					}
				}
				if (!introDone)
				{
					// Step 0 slides both values from 614 to 0. Then come step 1 (final round only)
					// or step 2, and then steps 3, 4 and 5, each waiting on introTimer: 500 for
					// steps 2 and 3, 2000 otherwise. Step 6 slides out to 716 and ends the intro.
					switch (introStep)
					{
						case 0:
						case 6:
						{
							// The division happens before the multiply, so a delta under 2 gives
							// no movement; a delta of 30 moves 2000.
							int speed = (delta << 1) / 3 * 100;
							int goal = 0;
							if (introStep == 6)
							{
								goal = 716;
							}
							if (goal < introSlideA)
							{
								speed = -speed;
							}
							introSlideA += speed;
							if ((speed & 0x80000000) != (goal - introSlideA & 0x80000000))
							{
								introSlideA = goal;
							}
							introSlideB += speed;
							if ((speed & 0x80000000) != (goal - introSlideB & 0x80000000))
							{
								introSlideB = goal;
							}
							if (introSlideA == goal && introSlideB == goal)
							{
								if (introStep == 6)
								{
									introDone = true;
									break;
								}
								introTimer = 0;
								introStep = 2;
								if (finalRound)
								{
									introStep = 1;
								}
							}
							break;
						}
						case 1:
						case 4:
						case 5:
							if (introTimer > 2000)
							{
								introStep++;
								introTimer = 0;
							}
							break;
						case 2:
						case 3:
							if (introTimer > 500)
							{
								introStep++;
								introTimer = 0;
							}
							break;
						default:
							break;
					}
					introTimer += delta;
				}
				if (stateTime > 250 && introDone)
				{
					// Positions are scaled by 1024, so this places the player one screen height
					// down.
					Fighter.setY(player, screenHeight << 10);
					roundTimer = 180000;
					Fighter.setSequence(opponent, 3);
					setState((byte) 8);
				}
				return;
			}
			case 4:
			{
				// Runs once, on the zero-delta update at the start of the state.
				if (stateTime == 0 && delta == 0)
				{
					stepDone = true;
					powerMeter = 0;
					bufferedInput = 0;
					refreshHud();
					break;
				}
				if (stateTime >= 1000)
				{
					if (!stepDone)
					{
						Fighter target = opponent;
						Animation anim = target.animation;
						byte[] sequence = anim.sequences[anim.current];
						short[] frame = target.frames[sequence[sequence[2] + 3]];
						int base = 3 + target.state[1] * 10;
						int move = 15;
						if ((frame[base] & 1) != 0 || (frame[base + 2] & 1) != 0)
						{
							move = 16;
						}
						setPlayerMove(move);
						player.state[5] &= ~1;
						Fighter.setSequence(target, 2);
						stepDone = true;
					}
					Fighter.update(opponent, delta);
					Fighter.update(player, delta);
					int length = animationLength(player.state);
					// The move lasts its animation length. The player drops half a screen 1000
					// after that, and the state moves on after 2000.
					if (stateTime > length + 1000)
					{
						Fighter.setY(player, screenHeight << 9);
						if (stateTime > length + 2000)
						{
							if ((stageFlags & 8) != 0)
							{
								triggerEvent((byte) 7);
								break;
							}
							if (player.roundsLeft == 0)
							{
								triggerEvent((byte) 1);
								break;
							}
							selectMusic((byte) 0);
							setPlayerMove(14);
							player.state[5] |= 1;
							setState((byte) 7);
							Fighter.setSequence(opponent, 2);
						}
					}
				}
				return;
			}
			case 5:
			{
				int limit = screenWidth << 10;
				Fighter target = opponent;
				if (stateTime == 0 && delta == 0)
				{
					stepDone = false;
					addScore(3000);
					if (playerMove == 5)
					{
						slideTimer = 7000;
					}
					else
					{
						slideTimer = 500;
					}
					if (playerMove != 1 && playerMove != 3)
					{
						slideDirection = -1;
					}
					else
					{
						slideDirection = 1;
					}
					boolean hasTopBar = topBarMode == 0;
					boolean hasBottomBar = bottomBarMode == 0;
					short top = 0;
					int height = screenHeight;
					if (hasTopBar)
					{
						top = topBarHeight;
						height -= topBarHeight;
					}
					if (hasBottomBar)
					{
						height -= bottomBarHeight;
					}
					Graphics graphics;
					(graphics = tileImage.getGraphics()).setClip(0, 0, tileImage.getWidth(), tileImage.getHeight());
					int width = tileImage.getWidth();
					// Rounded up so six bands fill the height; 200 gives 34, reaching 204.
					int band = (height + 5) / 6;
					int y = top;
					// Which gradient set is drawn depends on whether the opponent still has rounds
					// left.
					if (opponent.roundsLeft != 0)
					{
						fillGradient(graphics, 16711680, 16744448, 0, width, y, band);
						y += band;
						fillGradient(graphics, 16744448, 16776960, 0, width, y, band);
						y += band;
						fillGradient(graphics, 16776960, 16777215, 0, width, y, band);
						y += band;
						fillGradient(graphics, 16777215, 16776960, 0, width, y, band);
						y += band;
						fillGradient(graphics, 16776960, 16744448, 0, width, y, band);
						y += band;
						fillGradient(graphics, 16744448, 16711680, 0, width, y, band);
						break;
					}
					fillGradient(graphics, 255, 33023, 0, width, y, band);
					y += band;
					fillGradient(graphics, 33023, 65535, 0, width, y, band);
					y += band;
					fillGradient(graphics, 65535, 16777215, 0, width, y, band);
					y += band;
					fillGradient(graphics, 16777215, 65535, 0, width, y, band);
					y += band;
					fillGradient(graphics, 65535, 33023, 0, width, y, band);
					y += band;
					fillGradient(graphics, 33023, 255, 0, width, y, band);
				}
				else
				{
					if ((slideTimer -= delta) < 0)
					{
						slideTimer = 0;
					}
					if (stateTime > 400)
					{
						int targetX;
						// The fighters slide in opposite directions, each clamped to plus or minus
						// one screen width.
						if ((targetX = target.x + delta * 80 * slideDirection) < -limit)
						{
							targetX = -limit;
						}
						if (targetX > limit)
						{
							targetX = limit;
						}
						Fighter.setX(target, targetX);
						int playerX;
						if ((playerX = player.x + delta * 70 * -slideDirection) < -limit)
						{
							playerX = -limit;
						}
						if (playerX > limit)
						{
							playerX = limit;
						}
						Fighter.setX(player, playerX);
					}
					int playerDistance;
					if ((playerDistance = player.x) < 0)
					{
						playerDistance = -playerDistance;
					}
					int targetDistance;
					if ((targetDistance = target.x) < 0)
					{
						targetDistance = -targetDistance;
					}
					if (playerDistance == limit && targetDistance == limit)
					{
						// stepDone makes the state wait one more update after both fighters reach
						// the edge.
						if (!stepDone)
						{
							stepDone = true;
							break;
						}
						setPlayerMove(0);
						setState((byte) 6);
					}
				}
				return;
			}
			case 6:
			{
				if (stateTime == 0 && delta == 0)
				{
					selectMusic((byte) 1);
					Fighter.setSequence(opponent, 0);
					int height = opponent.bounds[7] - opponent.bounds[5];
					Fighter.setY(opponent, height << 9);
					Fighter.setY(player, screenHeight << 10);
					Fighter.setX(player, 0);
				}
				if (stateTime > 1000)
				{
					boolean done = false;
					updateCountdown(delta, pressedKeys);
					if (countdown <= 0)
					{
						done = true;
					}
					if (done)
					{
						Fighter.revive(opponent);
						opponent.health = (short) recoveredHealth();
						setState((byte) 8);
					}
				}
				return;
			}
			case 7:
			{
				Fighter fallen = player;
				boolean done = false;
				updateCountdown(delta, pressedKeys);
				if (countdown <= 0)
				{
					done = true;
				}
				if (done)
				{
					Fighter.revive(fallen);
					fallen.health = (short) recoveredHealth();
					setState((byte) 8);
				}
				return;
			}
			case 8:
			{
				boolean finished = false;
				Animation anim = opponent.animation;
				if (delta == 0)
				{
					bufferedInput = 0;
					waitingIdle = anim.current == (idleSequence = anim.sequenceIds[3]);
					flashTimer = -1;
				}
				updateCountdown(delta, 0);
				Fighter.update(player, delta);
				Fighter.update(opponent, delta);
				if (refillPending && stateTime > 500)
				{
					if (player.health != player.maxHealth && (stageFlags & 0x10) == 0)
					{
						// Restores a random 0 to 29, once, after 500 in this state.
						Fighter.restoreHealth(player, (byte) (randomInt(300) / 10));
						startHitFlash(true);
					}
					if (opponent.health != opponent.maxHealth)
					{
						Fighter.restoreHealth(opponent, (byte) (randomInt(300) / 10));
						startHitFlash(false);
					}
					refillPending = false;
					flashTimer = 31;
				}
				// waitingIdle drops once the animation finishes. While it holds, the return starts
				// as soon as the sequence leaves idle; otherwise it starts after 1000.
				if ((waitingIdle &= !anim.finished) && anim.current != idleSequence || !waitingIdle && stateTime > 1000)
				{
					byte resultSequence = anim.sequenceIds[5 + roundIndex];
					if (anim.current != resultSequence)
					{
						Fighter.setSequence(opponent, 5 + roundIndex);
					}
					// Both fighters return to their start positions
					int opponentStep = delta * 120;
					int opponentX = opponent.x;
					int stepX = opponentStep;
					if (0 < opponentX)
					{
						stepX = -stepX;
					}
					int newX = opponentX + stepX;
					if ((stepX & 0x80000000) != (0 - newX & 0x80000000))
					{
						newX = 0;
					}
					Fighter.setX(opponent, newX);
					int opponentY = opponent.y;
					int stepY = opponentStep;
					if (0 < opponentY)
					{
						stepY = -stepY;
					}
					int newY = opponentY + stepY;
					if ((stepY & 0x80000000) != (0 - newY & 0x80000000))
					{
						newY = 0;
					}
					Fighter.setY(opponent, newY);
					// The player returns at 200 per time unit, the opponent at 120.
					int playerStep = delta * 200;
					int playerX = player.x;
					int playerStepX = playerStep;
					if (0 < playerX)
					{
						playerStepX = -playerStepX;
					}
					int newPlayerX = playerX + playerStepX;
					if ((playerStepX & 0x80000000) != (0 - newPlayerX & 0x80000000))
					{
						newPlayerX = 0;
					}
					Fighter.setX(player, newPlayerX);
					int playerY = player.y;
					int playerStepY = playerStep;
					if (0 < playerY)
					{
						playerStepY = -playerStepY;
					}
					int newPlayerY = playerY + playerStepY;
					if ((playerStepY & 0x80000000) != (0 - newPlayerY & 0x80000000))
					{
						newPlayerY = 0;
					}
					Fighter.setY(player, newPlayerY);
					if (opponent.x == 0 && opponent.y == 0 && player.y == 0 && player.x == 0)
					{
						int duration = Fighter.sequenceDuration(opponent);
						if (stateTime >= duration)
						{
							finished = true;
						}
					}
				}
				if (finished)
				{
					setPlayerMove(0);
					bannerText = null;
					nextState = 1;
					fullTime = false;
					// Holds only if the round timer still has its start value of 180000.
					if (roundTimer == 180000)
					{
						fullTime = true;
					}
					bannerText = getString(225);
					setState((byte) 12);
					player.y = 0;
					player.x = 0;
					opponent.y = 0;
					opponent.x = 0;
					player.visible = true;
					opponent.visible = true;
					Fighter.setSequence(opponent, 5 + roundIndex);
					finishRound();
				}
				return;
			}
			case 9:
				updatePaused(delta);
				return;
			case 10:
			{
				if (delta == 0)
				{
					Fighter.setSequence(opponent, 2);
					fadeRight = 0;
					fadeLeft = 0;
					bannerText = getString(226);
				}
				int duration;
				// The sequence plays out, the fade starts 500 after it, and the state ends 4000
				// after it.
				int endTime = (duration = Fighter.sequenceDuration(opponent)) + 4000;
				if (stateTime < duration)
				{
					Fighter.update(opponent, delta);
				}
				else if (stateTime > duration + 500)
				{
					int step = (delta << 1) / 3;
					fadeLeft += step;
					if ((step & 0x80000000) != (716 - fadeLeft & 0x80000000))
					{
						fadeLeft = 716;
					}
					fadeRight += step;
					if ((step & 0x80000000) != (716 - fadeRight & 0x80000000))
					{
						fadeRight = 716;
					}
				}
				if (stateTime > endTime)
				{
					addScore(-stageReward);
					gameActive = false;
					switch (gameMode)
					{
						case 0:
						{
							// Lives drop below zero only here; then progress is cleared and
							// gameResult is set to -1.
							if (--lives < 0)
							{
								clearProgress();
								gameResult = -1;
							}
							healthBars = 3;
							saveState(false);
							controller.showScreen(60);
							break;
						}
						case 1:
						{
							clearProgress();
							controller.showScreen(63);
							stageProgress = 0;
							saveState(false);
							return;
						}
						case 2:
							controller.showScreen(61);
							return;
						default:
							break;
					}
				}
				return;
			}
			case 11:
				return;
			case 12:
			{
				boolean finished = false;
				redrawAll = true;
				if (delta == 0)
				{
					bannerPause = 600;
					if (bannerText != null)
					{
						// The banner starts one screen width to the left.
						bannerX = -(screenWidth << 10);
					}
					return;
				}
				if (nextState == 10)
				{
					int playerY = player.y;
					int bottom = screenHeight << 10;
					int stepY = delta * 100;
					if (bottom < playerY)
					{
						stepY = -stepY;
					}
					int newY = playerY + stepY;
					if ((stepY & 0x80000000) != (bottom - newY & 0x80000000))
					{
						newY = bottom;
					}
					Fighter.setY(player, newY);
					Fighter.update(player, delta);
				}
				if (nextState == 9)
				{
					int playerY = player.y;
					int stepY = delta * 100;
					if (0 < playerY)
					{
						stepY = -stepY;
					}
					int newY = playerY + stepY;
					if ((stepY & 0x80000000) != (0 - newY & 0x80000000))
					{
						newY = 0;
					}
					Fighter.setY(player, newY);
				}
				if (stateTime > 500)
				{
					if (fullTime)
					{
						if (stateTime > 1000 && stateTime - delta <= 1000)
						{
							GameMIDletPunch.playSound(131074);
						}
						if (stateTime >= 500 && stateTime >= 2500)
						{
							finished = true;
						}
						if (GameMIDletPunch.recordTimes && GameMIDletPunch.bestTime == -1L)
						{
							GameMIDletPunch.bestTime = roundTime;
						}
					}
					else if (bannerText == null && stateTime >= 2500)
					{
						finished = true;
					}
					// Banner drops in, pauses, slides across and rises out again
					if (bannerText != null)
					{
						// The drop target is twice (fontHeight + 1) pixels in scaled units.
						int bannerBottom = (fontHeight + 1) << 11;
						int bannerEnd = screenWidth << 10;
						boolean moveY = false;
						boolean moveX = false;
						boolean movePause = false;
						int from = 0;
						int to = 0;
						int step = 0;
						int fastStep = delta * 200;
						// Phases follow from position: drop in while left of the screen, slide to
						// 0 at 350, count bannerPause down from 600, slide to bannerEnd at 450,
						// then rise to 0. Only the last phase to set from, to and step is applied,
						// through the shared clamp below.
						if (bannerY < bannerBottom && bannerX < 0)
						{
							moveY = true;
							from = bannerY;
							to = bannerBottom;
							step = fastStep;
						}
						if (bannerY == bannerBottom && bannerX < 0)
						{
							moveX = true;
							from = bannerX;
							to = 0;
							step = delta * 350;
						}
						else if (bannerY == bannerBottom && bannerX < bannerEnd)
						{
							if (bannerPause == 0)
							{
								moveX = true;
								from = bannerX;
								to = bannerEnd;
								step = delta * 450;
							}
							else
							{
								movePause = true;
								from = bannerPause;
								to = 0;
								step = -delta;
							}
						}
						if (bannerX == bannerEnd && bannerY > 0)
						{
							moveY = true;
							from = bannerY;
							to = 0;
							step = -fastStep;
						}
						int value = from + step;
						if ((step & 0x80000000) != (to - value & 0x80000000))
						{
							value = to;
						}
						if (moveY)
						{
							bannerY = value;
						}
						if (moveX)
						{
							bannerX = value;
						}
						if (movePause)
						{
							bannerPause = value;
						}
						// The banner rising out ends the state, which then moves to nextState.
						if (bannerX == bannerEnd && bannerY == 0)
						{
							finished = true;
						}
					}
				}
				if (finished)
				{
					setState(nextState);
				}
				break;
			}
			default:
				break;
		}
	}
}
