/*
 * Manages the cast bait, the fish shadow swimming in the water and a wandering hook, switching
 * between them by game state. reset must run first, because it reads game.view, game.gauge and the
 * energy values to place the fish and the bait. After that, updateSprites runs once per update: it
 * calls setBait and moveFish to change the fields, then pushes visibility, frame and position to
 * the sprites. paint then draws whichever sprite the current state calls for.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 诱饵、水中鱼影和钩子的显示。
 */

public final class LureDisplay
{
  /**
   * Indexed by bait level 0..9. Level 5 loads from ITEM_IDS instead, so its entry here is never
   * loaded by setBait.
   */
  public static final byte[] BAIT_IDS = {
    6, 7, 8, 9, 10, 0, 10, 10, 10, 10
  };

  /**
   * Indexed by baitLevel when the bait level is 5.
   */
  public static final byte[] ITEM_IDS = {
    11, 19, 55, 56, 57
  };

  /**
   * Index 1 is used when energy is below half of thresholds[10].
   */
  public static final byte[] FISH_IDS = {
    16, 17
  };
  
  private GameEngine game;
	
  public  AnimatedSprite bait;
  private int baitX, baitStartX, baitStartY;
  public  int baitY, baitDropX, baitEndY;
  public int baitFrame, baitLevel;

  private AnimatedSprite fishSprite;
  private int fishX, fishY, idleCounter;
  private boolean ready;
  private int waterTop, waterHeight;
	
  private Image baitImage;
  private Image fishImages[] = new Image[2];
  /**
   * swimPhase alternates between 0 and 1 as the fish frame. currentBaitType is the id of the last
   * loaded bait image, kept so setBait can skip a reload.
   */
  private int swimPhase, currentBaitType;

  public AnimatedSprite hookSprite;
  /**
   * stealDirection is -1 while the hook is idle and hidden, or 0..3 for the four diagonals.
   * stealTimer counts milliseconds down before the hook may stop.
   */
  public int targetX, targetY, stealTimer, stealDirection;
  /**
   * Adds up tick durations so the hook moves in steps rather than on every tick.
   */
  private int accumulatedTime;

  /*
   * 创造吸引钩。
   */
  public LureDisplay(GameEngine state) {
    game = state;

    // --- 渔具
    baitImage = GameMIDlet.loadingScreen.getImage(BAIT_IDS[0]);
    currentBaitType = BAIT_IDS[0];
    bait = new AnimatedSprite(baitImage, 2);

    // --- fish
    for (int i = 0; i < 2; i++) {
      fishImages[i] = GameMIDlet.loadingScreen.getImage(FISH_IDS[i]);
    } // for

    fishSprite = new AnimatedSprite(fishImages[0], 2);
    swimPhase = 0;
    fishSprite.setFrame(swimPhase);
		
    // --- 钩子
    hookSprite = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(18), 4);
	  
    accumulatedTime = 0;
    stealTimer = 0;
    // Starts idle, so layoutHook hides the hook until moveFish starts it moving.
    stealDirection = -1;
  } // ctor

  /*
   * 设置钩子的可见性、帧和位置。
   */
  public void layoutHook(boolean visible) {
    hookSprite.setVisible(visible);

    if (visible) {
      // Each diagonal direction has its own frame; the frame is skipped when hidden because the
      // direction is then -1.
      hookSprite.setFrame(stealDirection);
    } // if
		
    hookSprite.setX(targetX);
    hookSprite.setY(targetY);
  } // layoutHook

  /*
   * 设置诱饵图像，调整对象位置。
   * 如果 force 或 keepPosition 为真，则不改变诱饵的x、y值。
   */
  public void setBait(int level, boolean force, boolean keepPosition) {
    // A forced call for an entry whose kind is 11 or more leaves the bait untouched.
    if (force && (game.roster.entries[level].kind >= 11)) {
      return;
    } // if

    // Returns before BAIT_IDS, which has ten entries, would be indexed with 10.
    if (level == 10) {
      return;
    } // if

    if (level != 5) {
      // Compares image ids, so the same image is not loaded twice; a new cast still lays it out.
      if (currentBaitType == BAIT_IDS[level] && (force || keepPosition)) {
        return; // 同样的图像，无需更改
      } // if
      currentBaitType = BAIT_IDS[level];

    } else {
      // No cache check on this path, so the item image is reloaded on every call.
      currentBaitType = ITEM_IDS[baitLevel];

      if (baitLevel > 0) {
      } // if
    } // if
		
    if (baitImage != null) {
      baitImage = null;
    } // if
		
    if (level != 5) {
      if (level < 10) {
        baitImage = GameMIDlet.loadingScreen.getImage(BAIT_IDS[level]);
      } else {
        baitImage = GameMIDlet.loadingScreen.getImage(BAIT_IDS[9]);
      } // if
      
      bait.setImage(baitImage, 2);
	  
      baitFrame = 0;
	  
      bait.setFrame(baitFrame);
      baitStartX = (GameCanvas.screenWidth >> 1) - (bait.getFrameWidth() >> 1);   // centered
      // Sits just above the gauge and is shifted down by margin, e.g. height 208, frame 20, gauge
      // 30, margin 4 gives 208 - 50 + 4 = 162.
      baitStartY = ((GameCanvas.screenHeight) - (bait.getFrameHeight() + game.gauge.getHeight())) + GameEngine.margin;
		
      // The cast position is reset only on a fresh cast: 5 px right of centre and 15 px below
      // mid-screen.
      if (!force && !keepPosition) {
        baitX = (GameCanvas.screenWidth >> 1) - (bait.getFrameWidth() >> 1) + 5;
        baitY = (GameCanvas.screenHeight >> 1) + 15;
      } // if
		
      // A forced call puts the sprite at the start point at once instead of waiting for
      // updateSprites.
      if (force) {
        bait.setX(baitStartX);
        bait.setY(baitStartY);
      } // if
		
    } else {
      baitImage = GameMIDlet.loadingScreen.getImage(ITEM_IDS[baitLevel]);
      // Items have a single frame.
      bait.setImage(baitImage, 1);
		
      // Item 0 drops to 10 px above the gauge, and item 1 is centred at the bottom. Any other item
      // keeps its previous baitDropX and only bottom-aligns.
      if (baitLevel == 0) {
        baitDropX = (GameCanvas.screenWidth >> 1) - (bait.getFrameWidth() >> 1);   // centered
        baitEndY = game.gauge.getY() - bait.getFrameHeight() - 10;
			  
      } else if (baitLevel == 1) {
        baitDropX = 0 - ((bait.getFrameWidth() - GameCanvas.screenWidth) >> 1);   // centered
        baitEndY = GameCanvas.screenHeight - bait.getFrameHeight();
			  
      } else {
        baitEndY = GameCanvas.screenHeight - bait.getFrameHeight();
      } // if
    } // if
  } // setBait
	
  /*
   * 判断诱饵是否足够高
   */
  public boolean isBaitHigh() {
    // For a 208 px screen, the bait counts as high at y 69 or less.
    return baitY <= ((GameCanvas.screenHeight >> 1) - 35);
  } // isBaitHigh

  /*
   * 按游戏状态更新各精灵的可见性、帧和位置。
   */
  public void updateSprites() {
    if (game.state == 9) {
      setBait(game.sceneLength, true, false);
			
      bait.setVisible(game.roster.entries[game.sceneLength].kind < 11);
      bait.setX(baitStartX);
      bait.setY(baitStartY);
      fishSprite.setVisible(false);
			
    } else if (game.state == 1) {
      if ((game.course.kind > 5) && (game.course.kind < 10)) {
      } // if

      bait.setVisible(true);
      bait.setX(baitX);
      bait.setY(baitY);
      fishSprite.setVisible(false);
			
    } else if ( !(game.state == 0 || game.state == 6 || game.state == 7 || game.state == 5) ) {
      fishSprite.setVisible(false);
      bait.setVisible(false);
			
    } else {
      bait.setVisible(false);
      // The frame is set from the phase before this call updates it.
      fishSprite.setFrame(swimPhase);
			
      // Phase 0 lasts until idleCounter passes 1, and phase 1 lasts until it drops below 0. From
      // -1 that is three calls each: -1→0→1→2, then 2→1→0→-1.
      if (swimPhase == 0) {
        if (++idleCounter > 1) {
          swimPhase = 1;
        } // if

      } else if (--idleCounter < 0) {
        // --- switch back to 1st frame
        swimPhase = 0;
				
        // --- 按能量选择鱼的图像
        int type = ((game.energy < (game.thresholds[10] >> 1)) ? 1 : 00);
        fishSprite.setImage(fishImages[type], 2);
				
        // --- change x, y location. random value
        fishX = GameEngine.random(GameCanvas.screenWidth - fishSprite.getFrameWidth());
				
        if (game.state != 7) {
          // Depth follows lost energy: full energy puts the fish at waterTop minus its height, and
          // zero energy puts it waterHeight lower. For example, top 60, height 120, threshold 100
          // and energy 25 give 150 minus the frame height.
          fishY = waterTop + ((waterHeight * (game.thresholds[10] - game.energy)) / game.thresholds[10]) - fishSprite.getFrameHeight();
				
        } else {
          // In state 7 the depth is random instead.
          fishY = waterTop + ((waterHeight * GameEngine.random(game.thresholds[10])) / game.thresholds[10]) - fishSprite.getFrameHeight();
        } // if
				
        // A fresh position shows the fish with a 10% chance in state 0 and 3% otherwise; it stays
        // hidden until the next reposition.
        if (GameEngine.random(100) < (game.state == 0 ? 10 : 3) ) {
          fishSprite.setVisible(true);
        } else {
          fishSprite.setVisible(false);
        } // if
      } // if
			
      fishSprite.setX(fishX);
      fishSprite.setY(fishY);
			
      // The hook only wanders outside state 0.
      if (game.state != 0) {
        moveFish((int) game.tickMillis);
				
        layoutHook(stealDirection >= 0);
      } // if
    } // if
  } // updateSprites

  /**
   * 游戏过程中给钩子移动周期计时。
   */
  public void moveFish(int duration) {
    // Ticks shorter than 100 count as 100. Since the sum must exceed 200, the hook steps at most
    // every third call.
    int unit = (int) Math.max(duration, 100);
    int w;
    int left, bottom;

    accumulatedTime += (int) unit;
		
    if (accumulatedTime > 200) {
      accumulatedTime = 0;
			
      left = 0;
      w = GameCanvas.screenWidth - hookSprite.getFrameWidth();
			
      // --- 视野区域
      if (game.state == 6) {
        // bottom is the smallest allowed y and right the largest; right is taken from the gauge's
        // top.
        bottom = game.view.hookY;
				
      } else {
        bottom = GameCanvas.screenHeight - game.view.waterDepth;
      } // if
		
      int right = game.gauge.getY();
			
      // --- 移动钩子及设置方向。
      stealTimer -= unit;
			
      if (stealDirection < 0) {
        // 若钩子之前没动
        if ( (!fishSprite.isVisible()) && (GameEngine.random(100) < 3) ) {
          // 位置随机
          targetX = GameEngine.random(w);
          targetY = bottom + GameEngine.random(right - bottom);
					
          // 方向随机
          stealDirection = GameEngine.random(4);
          stealTimer = 3000;
        } // if
				
      } else {
        // 之前已经有移动的
				
        // --- 到达边界？
        if ( (targetX <= left) || (targetX >= w) || (targetY <= bottom) || (targetY >= right) ) {
          // 换到下一个方向
          stealDirection++;
					
          if (stealDirection > 3) {   // 范围0~3
            stealDirection = 0;
          } // if
					
        } else if (GameEngine.random(100) < 5) {
          // 向一侧或另一侧转弯
          stealDirection += (GameEngine.random(100) < 50 ? -1 : 1);
					
          if (stealDirection > 3) {
            stealDirection = 0;
          } else if (stealDirection < 0) {
            stealDirection = 3;
          } // if
        } // if
				
        // --- 沿对角线方向移动钩子。
        switch (stealDirection) {
          case 0:
            targetX -= 2;
            targetY -= 2;
          break;
	
          case 1:
            targetX += 2;
            targetY -= 2;
          break;
	
          case 2:
            targetX += 2;
            targetY += 2;
          break;
			  
          case 3:
            targetX -= 2;
            targetY += 2;
          break;
        } // switch
				
        // --- 限制在边界内
        targetX = Math.max(left, targetX);
        targetX = Math.min(w, targetX);
			  
        targetY = Math.max(bottom, targetY);
        targetY = Math.min(right, targetY);
			  
        // Once the timer has run out, each step has a 10% chance to stop the hook and hide it.
        if ( (stealTimer < 0) && (GameEngine.random(100) < 10) ) {
          stealDirection = -1;
          stealTimer = 3000;
        } // if
      } // if
    } // if
  } // moveFish

  /**
   * 重置诱饵和鱼的状态与位置。
   */
  public void reset() {
    fishSprite.setImage(fishImages[0], 2);
    swimPhase = 0;
    fishSprite.setFrame(swimPhase);
	  
    waterTop = game.view.getRodHeight();
    // The water band ends 25 px above the screen bottom.
    waterHeight = GameCanvas.screenHeight - waterTop - 25;
	  
    fishX = GameEngine.random(GameCanvas.screenWidth - fishSprite.getFrameWidth());
    fishY = waterTop + ((waterHeight * (game.thresholds[10] - game.energy)) / game.thresholds[10]) - fishSprite.getFrameHeight();
	  
    baitLevel = 0;
    baitFrame = 0;
    bait.setFrame(baitFrame);
	  
    baitX = (GameCanvas.screenWidth >> 1) - (bait.getFrameWidth() >> 1) + 5;
    baitY = (GameCanvas.screenHeight >> 1) + 15;
	  
    baitStartX = (GameCanvas.screenWidth >> 1) - (bait.getFrameWidth() >> 1);   // centered
    baitStartY = ((GameCanvas.screenHeight) - (bait.getFrameHeight() + game.gauge.getHeight())) + GameEngine.margin;
    // Only reset clamps this value to 0 for small screens.
    if (baitStartY < 0) baitStartY = 0;
	  
    ready = true;
    idleCounter = 0;
  } // reset

  /*
   * 按游戏状态绘制诱饵或鱼。
   */
  public void paint(Graphics g) {
    // --- 抛投竿
    if (game.state == 1) {
      // The fishing line runs from the top of the screen to the bait's horizontal centre.
      int x = bait.getX() + (bait.getFrameWidth() >> 1);
     
      g.setColor(0x000000);
      g.drawLine(x, 0, x, bait.getY());
			
      bait.paint(g);
		
    } else if ( (game.state == 10) || (game.state == 9) ) {
      bait.paint(g);
		
    } else if ( (game.state == 0 || game.state == 6 || game.state == 7 || game.state == 5) ) {
      fishSprite.paint(g);
    } // if
  } // paint

} // class LureDisplay
