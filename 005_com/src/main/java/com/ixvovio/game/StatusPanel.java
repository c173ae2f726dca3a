/*
 * Shows one of four overlay images at the bottom-right corner of the screen, visible only in game
 * state 7. layout fixes the position, and refresh later picks the image from the engine's choice
 * and applies visibility and position. layout therefore has to run before refresh.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 状态面罩
 */
public final class StatusPanel
{
  /**
   * Holds the loaded image id, not the index, and is compared in setImage.
   */
  private int currentIndex;
  private GameEngine state;
  private Image image;

  public  AnimatedSprite view;
  private int x, y;
  boolean visible;

  public final static byte IMAGE_IDS[] = {
    51, 52, 54, 53
  };
  
  public StatusPanel(GameEngine state) {
    this.state = state;

    image = GameMIDlet.loadingScreen.getImage(IMAGE_IDS[0]);
    currentIndex = IMAGE_IDS[0];

    view = new AnimatedSprite(image);
  } // ctor

  /*
   * 设置状态面罩图像。
   */
  public void setImage(int index) {
    // Returns early when the id is unchanged, so calling refresh each update does not reload the
    // image.
    if (currentIndex == IMAGE_IDS[index]) {
      return;
    } // if

    currentIndex = IMAGE_IDS[index];
    
    if (image != null) {
      image = null;
    } // if
    
    image = GameMIDlet.loadingScreen.getImage(IMAGE_IDS[index]);
    view.setImage(image, 1);
  } // setImage

  /*
   * 刷新状态面罩。
   */
  public void refresh() {
    if (view != null) {
      // choice indexes IMAGE_IDS, so it must be between 0 and 3.
      setImage(state.choice);
      
      visible = (state.state == 7);
      view.setVisible(visible);
      view.setX(x);
      view.setY(y);
    } // if
  } // refresh
  
  /**
   * 把状态面板放到屏幕右下角。
   */
  public void layout() {
    // Right-aligned and bottom-aligned, e.g. a 176 px screen and a 40 px frame give x 136.
    x = GameCanvas.screenWidth - view.getFrameWidth();  // right aligned
    y = GameCanvas.screenHeight - view.getFrameHeight();
    visible = false;
  } // layout
  
  /*
   * 绘制状态面板。
   */
  public void paint(Graphics g) {
    if (view != null) {
      view.paint(g);
    } // if
  } // paint

} // class StatusPanel
