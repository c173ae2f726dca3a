/*
 * Runs one fishing round as a tick-driven state machine. update clamps the elapsed time to 100–250
 * ms, runs the logic for the current state, then has each view component refresh from the engine's
 * public fields. The default branch runs the tug of direction, velocity, sway and energy; states
 * 1, 3, 5, 6 and 10 play timed sequences, and countDown, breakLine and endEaten record an
 * endReason and switch to state 8. Each handler adds milliseconds to its own counter and acts once
 * that counter passes its interval, so reset must run first to zero the counters and reload limits
 * from thresholds. serialize and deserialize share one int layout headed by the marker 42.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import com.ixvovio.storage.RecordStoreUtil;

/**
 * 游戏引擎类，负责游戏逻辑和状态管理
 */
public class GameEngine {
	// UI组件,游戏界面类
	public FishingScene view;

	public CharacterAnimator animator;

	public HudBadge steering;

	public LureDisplay baitScene;
	public BobbingSprite gauge;
	public StatusPanel audio;
	public MusicPlayer music = new MusicPlayer();
	public int track;
	public StatRoller course;
	public ScoreBoard roster;

	public long lastTickTime;

	public long startTime;
	public long frameElapsed;

	public long pauseElapsed;

	public long tickMillis;
	public long totalMillis;

	public int sceneTicks;

	public int sceneLength;

	public int state;
	public int pendingState;

	public static int margin = 4;
	public int offsetX;
	public int velocity;
	public int swayAccum;
	public int targetSway;
	public int sway;
	public int direction;

	/**
	 * Decremented once for every 1000 accumulated milliseconds in countDown; the round ends only
	 * when it reaches exactly 0.
	 */
	public int stagesLeft;

	public int stageTicks;

	public int effectTicks;

	public int spareTicks;
	public int energy;
	public int maxEnergy;
	public int progress;
	public int finalStep;

	public boolean bonusDone;
	public boolean ready;
	public int bonusPhase;

	public int subPhase;
	/**
	 * Counts hits from onHit; drainEnergy turns every thresholds[19] of them into an energy loss
	 * and zeroes it.
	 */
	public int drainTicks;
	public int stepIndex;
	/**
	 * Counted by raiseBait once the bait can rise no further; at 5 the catch is submitted.
	 */
	public int failCount;

	private int xTicks;
	private int steerTicks;
	private int panelTicks;
	private int reelTicks;
	private int spinTicks;
	private int seqTicks;
	private int stageTicksB;
	private int progressTicks;
	private int phaseTicks;
	private int bonusTicks;
	private int progressStep;

	private int stepTicks;
	private int idleTicks;
	private int swayTicks;
	private int gripTicks;
	private int cooldownTicks;
	private int noiseTicks;
	private int burstTicks;
	/**
	 * Hits since the last progress window; updateProgress compares it with thresholds[16] and with
	 * 5 for the warning flag.
	 */
	private int hitStreak;
	// 是否失败
	private boolean failed;

	/**
	 * 游戏参数数组
     * 索引对应:
     * 2: 摇摆累计值衰减速度
     * 3: 基础移动速度
     * 4: 摇摆累计值最大值
     * 5: 偏移最大值
     * 6: 摇摆范围
     * 7: 按等级调整速度的百分比
     * 8: 按体力调整速度的百分比
     * 9: 按等级调整体力更新速度的百分比
     * 10: 最大体力
     * 11: 速度更新间隔
     * 12: 方向更新间隔
     * 13: 体力更新间隔
     * 14: 抓取时间
     * 15: 进度间隔
     * 16: 所需命中次数
     * 17: 进度增量下限
     * 18: 进度增量上限
     * 19: 扣减体力所需命中次数
     * 20: 每次扣减的体力
     */
	public int[] thresholds = { 100, 250, 350, 350, 300, 300, 300, 20, 20, 20,
			99, 1000, 500, 250, 5000, 5000, 1, 10, 20, 2, 1 };

	/**
	 * Divisor in updateVelocity, set by reset to thresholds[10] / 2 (49 for the default 99), so
	 * thresholds[10] must be at least 2.
	 */
	public int halfEnergy;

	public boolean bonusActive;
	public int bestScore;
	public int bestStage;
	public int bestPhase;
	public int lastAction;
	public int lastDirection;
	public boolean cooldown;

	public int saveVersion;
	public int selection;
	public int choice;
	public int laps;
	public boolean qualified;
	public int endReason;
	public int lastScore;
	public int stage;

	public Form logForm;
	public boolean paused;
	public boolean warned;
	public int bobTicks;
	public boolean turbo;
	public boolean flagA;
	public boolean flagB;
	public boolean flagC;
	public boolean needsReset;

	/**
	 * Set to maxEnergy when recovery finishes; updateProgress advances the pose only after energy
	 * has fallen below it, then lowers it to the current energy.
	 */
	int peakEnergy;

	private DataOutputStream saveOut;
	private ByteArrayOutputStream saveBuffer;

	/**
	 * 游戏引擎构造函数，初始化游戏组件
	 */
	public GameEngine() {
		// Components get this engine so they can read its public fields each tick. roster is not
		// created here; raiseBait, serialize and deserialize dereference it, so it must be
		// assigned before they run.
		this.view = new FishingScene(this);
		this.animator = new CharacterAnimator();
		this.steering = new HudBadge();
		this.baitScene = new LureDisplay(this);
		this.gauge = new BobbingSprite(this);
		this.audio = new StatusPanel(this);
		this.course = new StatRoller();
		this.logForm = new Form("Log");
		this.logForm.addCommand(new Command("返回", Command.EXIT, 1));
	}

	/**
	 * 初始化游戏时间
	 */
	public void prepare() {
		// prepare only zeroes frame timing and stamps the start time; it does not touch the game
		// state that reset sets up.
		this.startTime = System.currentTimeMillis();

		this.frameElapsed = 0L;
		this.lastTickTime = 0L;
	}

	/**
	 * 重置游戏状态
	 * @param reset 是否完全重置游戏状态
	 */
	public void reset(boolean reset) {
		// Cleared first so update, which calls reset(false) whenever this flag is set, does not
		// reset again on the next tick.
		this.needsReset = false;
		// Max energy is 90% of thresholds[10] plus a random part of up to 10%; with 99 that gives
		// 89 plus random(9), so 89 to 97.
		this.maxEnergy = thresholds[10] * 9 / 10 + random(thresholds[10] * 1 / 10);
		if (!paused) {
			this.energy = 0;
			// State 7 has an empty case in updateState, so the round stays still until other code
			// changes state.
			this.state = 7;
		} else {
			// When paused, energy restarts near the middle: 49 plus random(24) for a cap of 99, in
			// state 0 instead of the waiting state 7.
			this.energy = (thresholds[10] >> 1) + random(thresholds[10] >> 2);
			this.state = 0;
		}
		this.progress = 0;
		this.steering.layout(this);
		// A full reset rebuilds every view component; the partial reset used by update and by
		// updateProgress on zero energy only rewinds the animator to frame 0.
		if (reset) {
			this.view.reset();
			this.animator.reset();
			this.baitScene.reset();
			this.gauge.reset();
			this.audio.layout();
		} else {
			this.animator.setFrame(0);
		}
		this.offsetX = 0;
		this.velocity = 0;
		this.swayAccum = 0;
		this.targetSway = 0;
		this.sway = 0;
		this.direction = 0;

		this.sceneTicks = 0;
		this.stageTicks = 0;
		this.tickMillis = 0L;
		this.totalMillis = 0L;

		this.xTicks = 0;
		this.steerTicks = 0;
		this.swayTicks = 0;
		this.panelTicks = 0;
		this.seqTicks = 0;
		this.stageTicksB = 0;
		this.progressTicks = 0;
		this.phaseTicks = 0;
		this.bonusTicks = 0;
		this.progressStep = 0;
		this.reelTicks = 0;
		this.spinTicks = 0;
		this.bobTicks = 0;
		this.stepTicks = 0;
		this.idleTicks = 0;
		this.cooldownTicks = 0;
		this.noiseTicks = 0;
		this.burstTicks = 0;
		this.hitStreak = 0;
		this.failed = false;
		this.halfEnergy = thresholds[10] / 2;

		this.flagA = false;
		this.flagB = false;
		this.flagC = false;
		this.cooldown = false;
		this.bonusActive = false;
		this.lastDirection = -1;
		this.lastAction = 0;
		this.failCount = 0;
		this.stepIndex = 0;
		this.subPhase = 0;
		this.drainTicks = 0;
		this.stage = 7;
		this.finalStep = 0;
		this.bonusDone = false;
		this.bonusPhase = 0;
		this.ready = true;

		// Preloading these counters to their full intervals makes updateVelocity pick a direction
		// and a velocity on the very first tick instead of waiting 500 and 1000 ms.
		this.steerTicks = thresholds[11];
		this.swayTicks = thresholds[12];
		// Grip time counts down from thresholds[14] (5000) only while sway sits near its limit;
		// reaching 0 sends updateEnergy to state 3.
		this.gripTicks = thresholds[14];

		this.view.hookOffsetX = 0;
		this.view.hookOffsetY = 0;
		this.warned = false;
	}

	/**
	 * 随机数生成
	 * @param bound 随机数范围
	 * @return 随机数
	 */
	public static int random(int bound) {
		return RecordStoreUtil.randomInt(bound);
	}

	/**
	 * 游戏主循环，更新游戏状态
	 */
	public void update() {
        // 获取时间差
		int deltaTime = (int) this.tickMillis;
        // 限制在100到250之间
        this.tickMillis = Math.max(this.tickMillis, 100L);
        // Example: a 40 ms gap is treated as 100 ms and a 600 ms gap as 250 ms, so one long stall
        // cannot jump a timer past several steps.
        this.tickMillis = Math.min(this.tickMillis, 250L);
        
        if (this.needsReset) {
            this.reset(false);
        }

		// State 9 freezes all logic timers, including countDown, while the view calls below still
		// run every tick.
		if (state != 9) {
			this.updateState((int) this.tickMillis);
			this.countDown((int) this.tickMillis);
		}

		// Components refresh in this fixed order after the logic, so each draws the state this
		// tick produced.
		this.view.update();
		this.baitScene.updateSprites();
		this.animator.updateFrom(this);
		this.steering.applyState(this);
		this.gauge.applyState();
		this.audio.refresh();
	}

	/**
	 * 更新游戏状态
	 * @param deltaTime 时间差
	 */
	public void updateState(int deltaTime) {
		// States 0, 2, 4 and 8 have no case of their own and fall into the default tug logic.
		switch (this.state) {
		default:
			this.updateVelocity(deltaTime);//更新方向和速度
			this.updateSway(deltaTime);//更新摇摆
			this.updateEnergy(deltaTime);//更新体力
			this.setIndicatorOffset(deltaTime);
			this.updateSteeringIndex(deltaTime);
			this.setIndicatorFrame(deltaTime);
			break;
		case 1:
			this.raiseBait(deltaTime);//更新鱼饵位置
			// The indicator frame is only updated while the bait is still low; once it is high,
			// raiseBait's frame toggling stands alone.
			if (!this.baitScene.isBaitHigh()) {
				this.setIndicatorFrame(deltaTime);
			}
			break;
		case 3:
            this.breakLine(deltaTime);
            break;
		case 5:
            this.recoverEnergy(deltaTime);
            break;
		case 6:
            this.updateHook(deltaTime);
            this.updateProgress(deltaTime);
            this.drainEnergy(deltaTime);
            break;
		case 7:
            break;
		case 10:
            this.endEaten(deltaTime);
            break;
		}

		if (this.bonusActive && this.cooldown) {
            this.updateCooldown(deltaTime);
        }

		// Runs for every state that reaches updateState, so the 200 ms bob continues during all
		// sequences.
		this.advanceAnimation(deltaTime);
	}

	/**
	 * 更新鱼钩位置
	 * @param deltaTime 时间差
	 */
	public void updateHook(int deltaTime) {
		this.burstTicks += deltaTime;
		// burstTicks is only zeroed by reset, so after 2 s in state 6 the hook jitters by
		// random(2) on every tick.
		if (this.burstTicks > 2000) {
			this.view.hookOffsetX = random(2);
			this.view.hookOffsetY = random(2);
		}
		// Energy sets the rod's depth: at energy 0 rodDrop is 0 and the hook sits 30 px above the
		// bottom; at full energy it drops by fishMaxDepth - 30 more.
		int rodDrop = (this.view.fishMaxDepth - 30) * this.energy
				/ this.thresholds[10];
		this.view.hookX = GameCanvas.screenWidth >> 1;
		this.view.hookY = GameCanvas.screenHeight - 30 - rodDrop;
		// With the default cap of 99, hookLevel becomes 1 above energy 49.
		if (this.energy > this.thresholds[10] >> 1)
			this.view.hookLevel = 1;
		else {
			this.view.hookLevel = 0;
		}
		this.view.updateHook();
	}

	/**
	 * 设置当前选择
	 * @param value 选择索引
	 */
	public void setSelection(int value) {
		this.choice = value;
	}

	/**
	 * 设置目标摇摆速度，方向与当前方向不同时取与速度相反的符号
	 * @param deltaTime 摇摆速度
	 * @param targetReached 方向
	 */
	public void setSteer(int deltaTime, int targetReached) {
		// When the requested direction differs from the current one, the target sway always
		// opposes the current velocity: with velocity 40 and deltaTime 60 it becomes -60, whatever
		// the sign passed in.
		if (targetReached == this.direction) {
			this.targetSway = deltaTime;
		} else {
			this.targetSway = Math.abs(deltaTime)
					* (this.velocity > 0 ? -1 : 1);
		}
	}

	/**
	 * 累计命中次数
	 * @param deltaTime 偏移量
	 */
	public void onHit(int deltaTime) {
		this.hitStreak++;
		this.drainTicks++;
		if (this.ready) {
			this.animator.applyOffset(deltaTime);
		}
	}

	/**
	 * 冷却计时，超过1秒结束冷却
	 * @param deltaTime 时间差
	 */
    public void updateCooldown(int deltaTime) {
        // Called only while both bonusActive and cooldown are set; the remainder past 1000 ms is
        // discarded.
        cooldownTicks += deltaTime;
        if (cooldownTicks > 1000) {
            cooldownTicks = 0;
            cooldown = false;
        }
    }

	/**
	 * 定时推进动画
	 * @param deltaTime 时间差
	 */
	public void advanceAnimation(int deltaTime) {
		this.bobTicks += deltaTime;
		if (this.bobTicks > 200) {
			this.bobTicks = 0;
			this.animator.animate();
			this.gauge.bob();
		}
	}

	/**
	 * 按命中次数扣减体力，体力不超过一半时标记失败
	 * @param deltaTime 时间差
	 */
	public void drainEnergy(int deltaTime) {
		// With thresholds[19] = 2 and thresholds[20] = 1, every second hit costs one energy point,
		// then energy is clamped to 0..thresholds[10].
		if (drainTicks >= thresholds[19]) {
			drainTicks=0;
			energy -= thresholds[20];
		}

        energy = Math.min(thresholds[10], energy);
        energy = Math.max(0, energy);
        // The failed flag is set once energy drops to half or less, and only reset(boolean) clears
        // it.
        if (energy <= thresholds[10] >> 1) {
            failed = true;
        }
    }

	/**
	 * 更新进度及对应动画
	 * @param deltaTime 时间差
	 */
	public void updateProgress(int deltaTime) {
		// flagC is cleared each tick and set again only while a final or bonus sequence is
		// running.
		this.flagC = false;
		this.progressTicks += deltaTime;
		// Running out of energy during the fight ends it with a partial reset, which also returns
		// the state to 7 or 0.
		if (this.energy <= 0) {
			this.reset(false);
			return;
		}
		if (this.progressTicks >= 2000) {
			this.warned = false;
		}
		boolean canUpdate = true;
		// Every thresholds[15] (5000) ms the window checks hits: without failure, fewer than
		// thresholds[16] hits blocks progress, and progressTicks is left running so the check
		// repeats each tick until a hit arrives.
		if (this.progressTicks >= thresholds[15]
				&& this.progress != 100) {
			if (this.hitStreak >= 5) {
				this.warned = true;
			} else {
				this.warned = false;
			}
			if (!this.failed) {
				if (this.hitStreak >= thresholds[16]) {
					this.progressTicks = 0;
					this.hitStreak = 0;
				} else {
					canUpdate = false;
				}
			} else {
				this.progressTicks = 0;
				this.hitStreak = 0;
			}
		}
		// progressStep is a separate timer, so progress rises at most once per thresholds[15] ms
		// and only while not failed.
		if (!this.failed && canUpdate) {
			this.progressStep += deltaTime;
			if (this.progressStep > thresholds[15]) {
				this.progressStep = 0;
				// Progress rises by 10 to 29 (10 + random(10)) and is capped at 100.
				this.progress += thresholds[17]
						+ random(thresholds[18] - thresholds[17]);
				this.progress = Math.min(this.progress, 100);
			}
		}
		// The final sequence steps every 300 ms through frames 0, 9, 10, 11; step 4 only waits,
		// and step 5 returns to state 0, which stops this method from running.
		if (this.progress == 100) {
			this.ready = false;
			this.flagC = true;
			this.phaseTicks += deltaTime;
			if (this.phaseTicks > 300) {
				this.phaseTicks = 0;
				if (this.finalStep == 0) {
					this.animator.applyOffset(0);
					this.animator.setFrame(0);
				} else if (this.finalStep == 1) {
					this.animator.setFrame(9);
				} else if (this.finalStep == 2) {
					this.animator.setFrame(10);
				} else if (this.finalStep == 3) {
					this.animator.setFrame(11);
				} else if (this.finalStep == 5) {
					this.animator.setFrame(0);
					this.bonusActive = false;
					this.state = 0;
				}
				this.finalStep++;
			}
		} else if (this.progress > 50 && !this.bonusDone) {
			this.ready = false;
			this.flagC = true;
			this.bonusTicks += deltaTime;
			if (this.bonusTicks > 500) {
				this.bonusTicks = 0;
				if (this.bonusPhase == 0) {
					this.animator.applyOffset(0);
					this.animator.setFrame(0);
				} else if (this.bonusPhase == 1) {
					this.animator.setFrame(9);
				} else if (this.bonusPhase == 2) {
					this.animator.setFrame(0);
				} else if (this.bonusPhase == 3) {
					this.animator.setFrame(9);
				} else if (this.bonusPhase == 4) {
					this.animator.setFrame(0);
					this.bonusDone = true;
					this.ready = true;
				}
				this.bonusPhase++;
			}
		} else {
			// Outside both sequences the pose flips between 0 and 1 at most once per second, and
			// only if energy has dropped since the last flip.
			this.spinTicks += deltaTime;
			if (this.spinTicks >= 1000 && this.peakEnergy > this.energy) {
				this.spinTicks = 0;
				this.peakEnergy = this.energy;
				this.animator.pose++;
				if (this.animator.pose >= 2) {
					this.animator.pose = 0;
				}
			}
		}
	}

	/**
	 * 按阶段恢复体力，完成后生成新的目标
	 * @param deltaTime 时间差
	 */
	public void recoverEnergy(int deltaTime) {
		this.stageTicksB += deltaTime;
		// The stages advance every 600 ms: stage 7 shows frame 7, stage 8 refills energy step by
		// step, and the step after that starts the fight in state 6.
		if (this.stageTicksB > 600) {
			this.stageTicksB = 0;
			if (this.stage == 7) {
				this.animator.setFrame(this.stage);
				this.stage++;
			} else if (this.stage == 8) {
				if (this.turbo) {
					this.turbo = false;
				}
				this.animator.setFrame(this.stage);
				// Example with maxEnergy 90: between 22 and 67 energy rises by 9 per step, outside
				// that band by 6; reaching 90 clamps it and moves to the final stage.
				if (this.energy >= this.maxEnergy * 1 / 4
						&& this.energy <= this.maxEnergy * 3 / 4) {
					this.energy += this.maxEnergy / 10;
				} else {
					this.energy += this.maxEnergy / 15;
				}
				if (this.energy >= this.maxEnergy) {
					this.energy = this.maxEnergy;
					this.peakEnergy = this.maxEnergy;
					this.stage++;
				}
			} else {
				this.animator.setFrame(0);
				this.course.roll(this.selection, this.choice);
				// With bonusActive, 25% of rolls become kind 5 grade 2 with the rolled amount and
				// bonus kept; otherwise kinds up to 5 below grade 2 are raised to grade 2 with
				// amount and bonus rolled again.
				if (this.bonusActive) {
					if (random(100) < 25) {
						this.course.kind = 5;
						this.course.grade = 2;
					} else if (this.course.kind <= 5
							&& this.course.grade < 2) {
						this.course.grade = 2;
						this.course.amount = StatRoller.rollAmount(
								this.course.kind, this.course.grade);
						this.course.bonus = StatRoller.rollBonus(
								this.course.kind, this.course.grade);
					}
				}
				// Kind 11 enters state 6 already failed and with no bait set.
				if (this.course.kind == 11) {
					this.failed = true;
				} else {
					this.baitScene.setBait(this.course.kind, false, false);
				}
				this.state = 6;
			}
		}
	}

	/**
	 * 倒计时，时间耗尽时结束
	 * @param deltaTime 时间差
	 */
	public void countDown(int deltaTime) {
		this.stageTicks += deltaTime;
		if (this.stageTicks >= 1000) {
			this.stagesLeft--;
			// Subtracting 1000 instead of zeroing carries the remainder: 1100 ms accumulated
			// leaves 100 toward the next second.
			this.stageTicks -= 1000;
			if (this.stagesLeft == 0) {
				this.endReason = 2;
				this.state = 8;
			}
		}
	}

	/**
	 * 播放动画后减少剩余次数并切换状态
	 * @param deltaTime 时间差
	 */
	public void breakLine(int deltaTime) {
		this.seqTicks += deltaTime;
		// Four 500 ms steps show frames 5, 6 and 0, then use up one lap; subPhase is only zeroed
		// by reset, so each break needs a reset before it can play again.
		if (this.seqTicks > 500) {
			this.seqTicks = 0;
			if (this.subPhase == 0) {
				this.animator.setFrame(5);
			} else if (this.subPhase == 1) {
				this.animator.setFrame(6);
			} else if (this.subPhase == 2) {
				this.animator.setFrame(0);
			} else if (this.subPhase == 3) {
				this.laps--;
				if (this.laps > 0) {
					this.state = 4;
				} else {
					this.endReason = 0;
					this.state = 8;
				}
			}
			this.subPhase++;
		}
	}

	/**
	 * 更新方向和速度
	 * @param deltaTime 时间差
	 */
	public void updateVelocity(int deltaTime) {
		this.swayTicks += deltaTime;
		// A new direction is drawn only after the interval has passed and while sway is within an
		// eighth of its range (below 37 for 300); until then swayTicks keeps growing so the draw
		// happens as soon as sway recenters.
		if (this.swayTicks >= thresholds[12]
				&& Math.abs(this.sway) < this.thresholds[6] * 1 / 8) {
			this.swayTicks = 0;
			// Each kind weights the direction draw: kinds 0, 3 and 10 favour 0 (75%, 75%, 90%),
			// kinds 1 and 4 favour 1, kind 6 always picks 1, and unlisted kinds use random(2).
			switch (this.course.kind) {
			case 0:
				this.direction = random(100) < 75 ? 0 : 1;
				break;
			case 1:
				this.direction = random(100) < 75 ? 1 : 0;
				break;
			case 2:
				this.direction = random(100) < 50 ? 1 : 0;
				break;
			case 3:
				this.direction = random(100) < 75 ? 0 : 1;
				break;
			case 4:
				this.direction = random(100) < 75 ? 1 : 0;
				break;
			case 5:
				this.direction = random(100) < 50 ? 1 : 0;
				break;
			case 6:
				this.direction = 1;
				break;
			case 7:
				this.direction = random(100) < 50 ? 1 : 0;
				break;
			case 8:
				this.direction = random(100) < 50 ? 1 : 0;
				break;
			case 9:
				this.direction = random(100) < 50 ? 1 : 0;
				break;
			case 10:
				this.direction = random(100) < 90 ? 0 : 1;
				break;
			default:
				this.direction = random(2);
			}
		}
		this.steerTicks += deltaTime;
		if (this.steerTicks >= thresholds[11]) {
			this.steerTicks = 0;
			// Magnitude is 175 plus random(175) for the default 350; the old sign is kept, and a
			// velocity of 0 counts as negative.
			int magnitude = (this.thresholds[3] >> 1)
					+ random(this.thresholds[3] >> 1);
			this.velocity = this.velocity > 0 ? magnitude : -magnitude;
			// The percentage follows the gap to half energy: up to +thresholds[8]% at energy 0,
			// and below zero once energy is above half.
			int energyBoost = (this.halfEnergy - this.energy) * this.thresholds[8]
					/ this.halfEnergy;
			// Example: halfEnergy 49, energy 20 and thresholds[8] 20 give (29 * 20) / 49 = 11, so
			// a velocity of 200 becomes 222.
			this.velocity += this.velocity * energyBoost / 100;
			// Grade 0 lowers the speed by thresholds[7] percent and grade 2 raises it by the same
			// amount; other grades leave it unchanged.
			int gripBias = 0;
			switch (this.course.grade) {
			case 0:
				gripBias = -this.thresholds[7];
				break;
			case 1:
			default:
				gripBias = 0;
				break;
			case 2:
				gripBias = this.thresholds[7];
			}
			this.velocity += this.velocity * gripBias / 100;
			// The kind sets the chance of reversing: kinds 2–4 reverse 60% of the time, kinds 6–9
			// 20%, and kind 5 only 20% while already moving positive in direction 1.
			switch (this.course.kind) {
			case 0:
				this.velocity *= random(100) < 40 ? -1 : 1;
				break;
			case 1:
				this.velocity *= random(100) < 40 ? -1 : 1;
				break;
			case 2:
				this.velocity *= random(100) < 60 ? -1 : 1;
				break;
			case 3:
				this.velocity *= random(100) < 60 ? -1 : 1;
				break;
			case 4:
				this.velocity *= random(100) < 60 ? -1 : 1;
				break;
			case 5:
				if (this.direction == 1 && this.velocity > 0) {
					this.velocity *= random(100) < 20 ? -1 : 1;
				} else {
					this.velocity *= random(100) < 60 ? -1 : 1;
				}
				break;
			case 6:
				this.velocity *= random(100) < 20 ? -1 : 1;
				break;
			case 7:
				this.velocity *= random(100) < 20 ? -1 : 1;
				break;
			case 8:
				this.velocity *= random(100) < 20 ? -1 : 1;
				break;
			case 9:
				this.velocity *= random(100) < 20 ? -1 : 1;
				break;
			case 10:
				this.velocity *= random(100) < 40 ? -1 : 1;
				break;
			default:
				this.velocity *= random(2) > 0 ? -1 : 1;
			}
		}
	}

	/**
	 * 更新偏移和摇摆值
	 * @param deltaTime 时间差
	 */
	public void updateSway(int deltaTime) {
		// Velocity is in units per second: 200 over a 100 ms tick moves offsetX by 20. Integer
		// division means a velocity below 10 moves nothing on a 100 ms tick.
		this.offsetX += this.velocity * deltaTime / 1000;
		this.offsetX = Math.min(this.thresholds[5], this.offsetX);
		this.offsetX = Math.max(-this.thresholds[5], this.offsetX);
		// With a steering target the accumulator moves toward it, clamped to ±thresholds[4];
		// without one it decays toward 0 at thresholds[2] per second from either side without
		// crossing it.
		if (this.targetSway != 0) {
			this.swayAccum += this.targetSway * deltaTime / 1000;
			this.swayAccum = Math.min(this.thresholds[4], this.swayAccum);
			this.swayAccum = Math.max(-this.thresholds[4], this.swayAccum);
		} else if (this.swayAccum > 0) {
			this.swayAccum -= this.thresholds[2] * deltaTime / 1000;
			this.swayAccum = Math.max(0, this.swayAccum);
		} else {
			this.swayAccum += this.thresholds[2] * deltaTime / 1000;
			this.swayAccum = Math.min(0, this.swayAccum);
		}
		this.sway = this.swayAccum + this.offsetX;
		this.sway = Math.min(this.thresholds[6], this.sway);
		this.sway = Math.max(-this.thresholds[6], this.sway);
	}

	/**
	 * 根据摇摆值更新体力并检查状态切换
	 * @param deltaTime 时间差
	 */
	public void updateEnergy(int deltaTime) {
		int tiltBonus = 0;
		// Grade 0 speeds the energy clock by thresholds[9] percent (100 ms counts as 120) and
		// grade 2 slows it (100 ms counts as 80).
		switch (this.course.grade) {
		case 0:
			tiltBonus = this.thresholds[9];
			break;
		case 1:
		default:
			tiltBonus = 0;
			break;
		case 2:
			tiltBonus = -this.thresholds[9];
		}
		int scaled = deltaTime + deltaTime * tiltBonus / 100;
		this.xTicks += scaled;
		// Every thresholds[13] scaled ms, energy follows how far sway is from center: above 225 it
		// gains 2, above 150 gains 1, above 75 loses 1, otherwise loses 2, for a range of 300.
		// Zeroing xTicks drops any remainder.
		if (this.xTicks >= thresholds[13]) {
            this.xTicks = 0;
            if (Math.abs(this.sway) > this.thresholds[6] * 3 / 4) {
                this.energy += 2;
            } else if (Math.abs(this.sway) > this.thresholds[6] * 1 / 2) {
                this.energy++;
            } else if (Math.abs(this.sway) > this.thresholds[6] * 1 / 4) {
                this.energy--;
            } else {
                this.energy -= 2;
            }

            this.energy = Math.min(this.thresholds[10], this.energy);
            this.energy = Math.max(0, this.energy);
        }

		// Grip time drains only while |sway| exceeds 7/8 of the range (262 for 300).
		if (Math.abs(this.sway) > this.thresholds[6] * 7 / 8) {
			this.gripTicks -= scaled;
		}

        // Zero energy picks the ending by kind: kinds up to 4 go to state 1, kind 5 to state 10,
        // others to state 2. Full energy or exhausted grip sends the line to state 3.
        if (this.energy == 0) {
            if (this.course.kind != 5) {
                if (this.course.kind <= 4) {
                    this.state = 1;
                } else {
                    this.state = 2;
                }
            } else {
                this.state = 10;
            }
        } else if (this.energy == this.thresholds[10] || this.gripTicks <= 0) {
            this.state = 3;
        }
    }

	/**
	 * 播放动画后以原因1结束
	 * @param deltaTime 时间差
	 */
	public void endEaten(int deltaTime) {
		this.stepTicks += deltaTime;
		// Two 800 ms steps: the first shows frame 0, the second ends the round with reason 1.
		if (this.stepTicks > 800) {
			this.stepTicks = 0;
			if (this.stepIndex == 0) {
				this.animator.setFrame(0);
			} else if (this.stepIndex == 1) {
				this.endReason = 1;
				this.state = 8;
			}
			this.stepIndex++;
		}
	}

	/**
	 * 上移鱼饵，到位后提交结果
	 * @param deltaTime 时间差
	 */
	public void raiseBait(int deltaTime) {
		this.panelTicks += deltaTime;
		if (this.panelTicks > 200) {
			this.panelTicks = 0;
			// Every 200 ms the bait rises 2 px until it reaches a limit set by the bait frame, the
			// gauge height and margin; each later step at the limit counts toward failCount.
			if (this.baitScene.baitY > GameCanvas.screenHeight
					- (this.baitScene.bait.getFrameHeight() + this.gauge
							.getHeight()) + margin) {
				this.baitScene.baitY -= 2;
			} else {
				this.failCount++;
			}
		}
		// After five steps at the top (about one second) the catch is submitted once, because
		// leaving state 1 stops this method from running again.
		if (this.failCount >= 5) {
			this.roster.submitEntry(this.course);
			this.qualified = this.roster.isAllCleared();
			this.state = 2;
		}
		// The bait frame toggles between 0 and 1 with a 35% chance on each tick, independent of
		// the 200 ms timer.
		if (random(100) < 35) {
			this.baitScene.baitFrame++;
			if (this.baitScene.baitFrame >= 2) {
				this.baitScene.baitFrame = 0;
			}
		}
	}

	/**
	 * 根据方向设置指示偏移
	 * @param offset 时间差（未使用）
	 */
	public void setIndicatorOffset(int offset) {
		// Direction 0 moves the indicator horizontally and direction 1 vertically, scaled by sway:
		// iconOffsetX 20 and sway 150 out of 300 give an offset of 10.
		if (this.direction == 0) {
			this.steering.offsetX = this.steering.iconOffsetX * this.sway
					/ this.thresholds[6];
			this.steering.offsetY = 0;
		} else {
			this.steering.offsetX = 0;
			this.steering.offsetY = this.steering.iconOffsetX * this.sway
					/ this.thresholds[6];
		}
	}

	/**
	 * 根据摇摆值更新当前索引
	 * @param offset 时间差（未使用）
	 */
	public void updateSteeringIndex(int offset) {
		// The index falls linearly from maxIndex at center to 0 at full sway: maxIndex 4 and sway
		// 150 give 4 - 2 = 2.
		this.steering.currentIndex = this.steering.maxIndex - this.steering.maxIndex * Math.abs(this.sway) / this.thresholds[6];
	}

	/**
	 * 根据指示偏移设置动画帧
	 * @param offset 时间差
	 */
	public void setIndicatorFrame(int offset) {
		// Zero energy overrides the offset checks; horizontal offsets are tested before vertical
		// ones, and stepHeight is the dead zone that keeps frame 0.
		if (this.energy == 0) {
			if (this.course.kind != 5) {
				this.animator.setFrame(3);
			} else {
				this.animator.setFrame(0);
			}
		} else if (this.steering.offsetX > this.steering.stepHeight) {
			this.animator.setFrame(1);
		} else if (this.steering.offsetX < -this.steering.stepHeight) {
			this.animator.setFrame(2);
		} else if (this.steering.offsetY > this.steering.stepHeight) {
			this.animator.setFrame(4);
		} else if (this.steering.offsetY < -this.steering.stepHeight) {
			this.animator.setFrame(3);
		} else {
			this.animator.setFrame(0);
		}
		// The pose flips every 300 ms only in states 0, 1 and 10.
		if (this.state == 0 || this.state == 1 || this.state == 10) {
			this.reelTicks += offset;
			if (this.reelTicks >= 300) {
				this.reelTicks = 0;
				this.animator.pose++;
				if (this.animator.pose >= 2) {
					this.animator.pose = 0;
				}
			}
		}
	}

	/**
	 * 保存游戏状态
	 * @return 游戏状态数据
	 */
	public byte[] serialize() {
		try {
			// Nine header ints are followed by four ints per roster entry, so three entries give
			// (9 + 12) * 4 = 84 bytes; deserialize reads the same fields in the same order.
			this.saveBuffer = new ByteArrayOutputStream();
			this.saveOut = new DataOutputStream(this.saveBuffer);
			this.saveOut.writeInt(42);
			this.saveOut.writeInt(this.choice);
			this.saveOut.writeInt(this.selection);
			this.saveOut.writeInt(this.laps);
			this.saveOut.writeInt(this.stagesLeft);
			this.saveOut.writeInt(this.bestScore);
			this.saveOut.writeInt(this.bestStage);
			this.saveOut.writeInt(this.bestPhase);
			this.saveOut.writeInt(this.saveVersion);
			for (int i = 0; i < this.roster.entries.length; i++) {
				this.saveOut.writeInt(this.roster.entries[i].kind);
				this.saveOut.writeInt(this.roster.entries[i].grade);
				this.saveOut.writeInt(this.roster.entries[i].bonus);
				this.saveOut.writeInt(this.roster.entries[i].amount);
			}
		} catch (IOException ignored) {
		}
		return this.saveBuffer.toByteArray();
	}

	/**
	 * 加载游戏状态
	 * @param inputStream 输入流
	 * @param loadImage 是否读取数据
	 * @return 数据标记是否有效
	 */
	public boolean deserialize(DataInputStream inputStream, boolean loadImage) {
		boolean success = false;
		try {
			// A wrong marker returns false without reading further. With loadImage false only the
			// marker is consumed and the result is still true.
			if (inputStream.readInt() == 42) {
				if (loadImage) {
					this.choice = inputStream.readInt();
					// Images are applied as soon as choice and selection are read; if a later read
					// throws, the fields already assigned keep their new values and false is
					// returned.
					this.audio.setImage(this.choice);
					this.selection = inputStream.readInt();
					this.view.setRodImage(this.selection);
					this.laps = inputStream.readInt();
					this.stagesLeft = inputStream.readInt();
					this.bestScore = inputStream.readInt();
					this.bestStage = inputStream.readInt();
					this.bestPhase = inputStream.readInt();
					this.saveVersion = inputStream.readInt();
					for (int i = 0; i < this.roster.entries.length; i++) {
						this.roster.entries[i].kind = inputStream.readInt();
						this.roster.entries[i].grade = inputStream.readInt();
						this.roster.entries[i].bonus = inputStream.readInt();
						this.roster.entries[i].amount = inputStream.readInt();
					}
				}
				success = true;
			}
		} catch (IOException ignored) {
		}
		return success;
	}
}
