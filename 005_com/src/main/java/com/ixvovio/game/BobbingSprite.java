/*
 * Shows a bobbing sprite centred at the bottom of the screen and draws the hook sprites beneath
 * it. reset sets the base position, bob moves the y field one pixel per call, and applyState
 * copies visibility and position to the sprite. Because bob only changes fields, applyState must
 * follow it before paint shows the movement.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;

/**
 * 摇摆
 */
public final class BobbingSprite
{
  private AnimatedSprite sprite;
  private boolean movingDown;
  private int startX, y, frame;
  /**
   * Package-visible, and recomputed by each applyState call.
   */
  boolean visible;
  private GameEngine state;
	
  /**
   * 创造摇摆表.
   */
  public BobbingSprite(GameEngine state) {
    this.state = state;
    
    sprite = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(39));
  } // ctor
	
  /**
   * 返回y坐标。
   */
  public int getY() {
    return y;
  } // getY
	
  /**
   * 获取表坐标高
   */
  public int getHeight() {
    return sprite.getFrameHeight();
  } // getHeight
	
  /**
   * 应用对象属性。
   */
  public void applyState() {
    // Visible in state 9 whatever flagA is; in any other state, only when flagA is false.
    visible = (state.state == 9) || !state.flagA;
    sprite.setVisible(visible);
    sprite.setX(startX);
    sprite.setY(y);
  } // applyState

  /**
   * 更新摇动动画。
   */
  public void bob() {
    // y runs from the reset base down to base plus margin and back; frame counts the offset, so
    // after reset it moves down for margin calls, then up for margin calls.
    if (movingDown) {
      y++;
      frame++;
	  
      if (frame >= GameEngine.margin) {
        movingDown = false;
      } // if
		
    } else {
      y--;
      frame--;
	  
      if (frame <= 0) {
        movingDown = true;
      } // if
    } // if
  } // bob

  /**
   * 重置摇摆表的状态。
   */
  public void reset() {
    // Equal to (screenWidth - frameWidth) / 2, e.g. screen 176 and frame 200 give -12, so a wide
    // image overhangs both edges equally.
    startX = 0 - (sprite.getFrameWidth() - GameCanvas.screenWidth) / 2;   // centered
    y = GameCanvas.screenHeight - sprite.getFrameHeight();   // 底部
    visible = false;
    movingDown = true;
    frame = 0;
  } // reset

  /**
   * 绘制正确的组件.
   */
  public void paint(Graphics g) {
    // Order sets layering: hooks are painted first, so this sprite is drawn over them.
    if ( (state.state == 6) || (state.state == 7) || (state.state == 5) ) {
      state.baitScene.hookSprite.paint(g);
    } // if
		
    state.view.hookSprite.paint(g);
    sprite.paint(g);
  } // paint

} // class BobbingSprite
