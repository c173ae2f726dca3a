package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
  static Image backgroundImage;
  int menuMode = 14;
  private GameMIDletPunch midlet;
  private volatile Thread gameThread = null;
  public static int screenWidth;
  public static int screenHeight;
  private static int centerY;
  private static int centerX;
  private Font boldFont = null;
  int state = 0;
  private static String leftSoftkeyLabel;
  private static String rightSoftkeyLabel;
  private static int[] pointBuffer = new int[2];
  private int[] intBuffer = new int[60];
  private static Image loadingImage = null;
  private static int fontHeight;
  private static Font smallFont = Font.getFont(0, 0, 8);
  private boolean menuVisible;
  private int softkeyBarCounter = 0;
  private Font softkeyFont;
  private static int[] bestScores;
  private static int[][] previousScores;
  private static GameMIDletPunch sharedMidlet;
  private static byte[] dataBytes;
  private static boolean screenBlanked;
  private static byte stateByte;
  public static int[][] lookupTable;
  public static int sceneId;
  static int viewLeft;
  static int viewRight;
  private static int viewTop;
  static int viewBottom;
  private static int resultStep;
  private static int resultEffectStart;
  private static int resultEffectEnd;
  private static String resultMessage;
  private static boolean showResultHeader;
  private static short[] dirtyRect;
  static int debugValue;
  private static int backgroundDrawOffset;
  private static int overlayEffectStart;
  private static int overlayEffectEnd;
  private static int bannerHeight;
  private static int bannerOffsetX;
  private static String bannerText;
  private static short flashTimer;
  static Actor backgroundActor;
  static short textGroup;
  static int textIndex;
  private static byte playPhase;
  private static int phaseTimer;
  static boolean fullRedraw;
  private static boolean oldFlashOn;
  private static boolean flashOn;
  static Actor arenaActor;
  private static byte hudMode;
  private static byte topBarMode;
  private static byte bottomBarMode;
  private static int scoreWidth;
  private static Actor player;
  private static Actor opponent;
  private static short playerMeterOffset;
  private static short opponentMeterOffset;
  private static short scoreX;
  private static short scoreY;
  private static int score;
  private static int roundTime;
  private static short[] timerDigits;
  private static short[] scoreDigits;
  // Bits of the HUD parts to repaint: 0x1f top bar, 0xe0 bottom bar
  private static short dirty;
  private static int statusBits;
  private static boolean timerVisible;
  private static short topBarHeight;
  private static short bottomBarHeight;
  private static short opponentNameOffset;
  private static short timerX;
  private static short playerHudX;
  private static short opponentHudX;
  private static short powerBarY;
  private static short powerMax;
  private static short powerIconY;
  private static short powerMarkerRange;
  private static short powerLevel;
  private static byte powerIconAnimated;
  private static short[] powerIconSprite;
  private static short[] powerMarkerSprite;
  private static short[] powerSegmentX;
  static String[][] textMaps;
  private static short scrollX;
  private static short scrollY;
  static int drawOffset;

  public final void paint(Graphics graphics) {
    try {
      Graphics gfx = graphics;
      GameCanvas canvas = this;
      try {
      l1: {
      if(canvas.boldFont == null)
      {
        canvas.boldFont = Font.getFont(0, 1, 0);
        Font.getFont(0, 1, 16);
      }
      if (canvas.state == 2) {
        gfx.setClip(0, 0, screenWidth, screenHeight);
        drawPlayfield(gfx);
      } else if (canvas.state == 1) {
        canvas.drawFrame(gfx);
        break l1;
      } else if (canvas.state == 7) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (loadingImage == null)
          loadingImage = loadImage(2, 0);
        if (loadingImage != null) {
          loadingImage.getWidth();
          int imgHeight = loadingImage.getHeight(); 

          int barY = ((screenHeight + imgHeight) >> 1) + 3;
          gfx.drawImage(loadingImage, centerX, (barY) >> 1, 3);

          gfx.setColor(0);
          GameMIDletPunch.drawProgressBar(gfx, 10, barY, screenWidth-20, 3, GameMIDletPunch.loadPercent * (screenWidth-20) / GameMIDletPunch.loadPercentMax,
              new StringBuffer().append("").append(GameMIDletPunch.loadPercent).append("%").toString());

        }
        if (GameMIDletPunch.loadPercent == 100) {
          loadingImage = null;
        }
        break l1;
      } else if (canvas.state == 4) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if(loadingImage == null)
          loadingImage = loadImage(2, 0);
        if (loadingImage != null) {
          loadingImage.getWidth();
          int height = loadingImage.getHeight(); 
          int barY = ((screenHeight + height) >> 1) + 3;
          gfx.drawImage(loadingImage, centerX, (barY) >> 1, 3); 
          GameMIDletPunch.drawProgressBar(gfx, 10, barY, screenWidth-20, 3,
              GameMIDletPunch.progressValue * (screenWidth-20) / GameMIDletPunch.progressMax, "");
        }
        break l1;
      } else if (canvas.state == 3) {
        Graphics gfx2 = gfx;
        GameCanvas canvas2 = canvas;
        gfx2.setClip(0, 0, screenWidth, screenHeight);
        canvas2.drawFrame(gfx2);
        if (canvas2.menuVisible && canvas2.menuMode != 8) {
          canvas2.drawMenu(gfx2);
        }
      }
      gfx.setClip(0, 0, screenWidth, screenHeight);
      int y = 0;
      int w = screenWidth;
      int h = 14;
      int h2 = screenHeight - h;
      // The softkey bar slides out of the screen
      if (canvas.midlet.screenMode == 24) {
        h2 = screenHeight - h;
        if (canvas.softkeyBarCounter > 5) {
          h2 += canvas.softkeyBarCounter - 5;
        }
        if (h2 <= screenHeight) {
          canvas.softkeyBarCounter++;
          dirty |= 224;
        }
      }
      if (h2 < screenHeight) {
        gfx.setClip(y, h2, w, h);
        String left_txt = leftSoftkeyLabel;
        String right_txt = rightSoftkeyLabel;
        if (left_txt != null && !left_txt.equals("") || right_txt != null && !right_txt.equals("")) {
          gfx.setColor('\u0000' | 255 << 16 | 170 << 8 | 0);
          gfx.fillRect(0, h2 + 3, screenWidth, 14);
        }
        if (left_txt != null) {
          gfx.setFont(canvas.softkeyFont);
          gfx.setColor('\u0000' | 0 << 16 | 0 << 8 | 0);
          gfx.drawString(left_txt, 4, h2 + 3 + (14 - fontHeight >> 1) + 1, 20);
          gfx.setColor('\u0000' | 255 << 16 | 255 << 8 | 255);
          gfx.drawString(left_txt, 3, h2 + 3 + (14 - fontHeight >> 1), 20);
        }
        if (right_txt != null) {
          gfx.setFont(canvas.softkeyFont);
          gfx.setColor('\u0000' | 0 << 16 | 0 << 8 | 0);
          gfx.drawString(right_txt, screenWidth - 3 + 1, h2 + 3 + (14 - fontHeight >> 1) + 1, 24);
          gfx.setColor('\u0000' | 255 << 16 | 255 << 8 | 255);
          gfx.drawString(right_txt, screenWidth - 3, h2 + 3 + (14 - fontHeight >> 1), 24);
        }
      }
      } //end of l1
      } catch (NullPointerException n) {
        n.printStackTrace();
      }

      if (state == 8) {
        drawOverlay(graphics);
      }
      if (debugValue == 2468) {// debug
        graphics.setColor(0, 0, 0);
        graphics.drawString(new StringBuffer().append("").append(debugValue).toString(), 0, 0, 20);
      }
    } catch (Exception e) {
    }
  }

  private static void drawPlayfield(Graphics graphics) {
    try {
      if (screenBlanked || sceneId == -1 || sceneId == 20) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        return;
      }
      Graphics gfx = graphics;
      graphics.setFont(smallFont);
      flashOn = false;
      if (playPhase == 3) {
        int tileWidth = backgroundImage.getWidth();
        for (int x = 0; x < screenWidth; x += tileWidth) {
          gfx.drawImage(backgroundImage, x, 0, 20);
        }
        int lineHeight = fontHeight + 1;
        int halfLine = lineHeight >> 1;
        int lineAndHalf = lineHeight * 3 >> 1;
        int cx = centerX;
        int cy = centerY;
        gfx.setColor(16771840);
        // Each step also draws the lines of all the steps below it
        switch (resultStep) {
          case 5:
          case 6:
            gfx.drawString(resultMessage, cx, cy + lineAndHalf + screenHeight >> 1, 17);
          case 4:
            {
              int index = textIndex;
              int group;
              if ((group = textGroup) < 0) {
                group = unpackIndex(index, true);
                index = unpackIndex(index, false);
              }
              gfx.drawString(resolveText(textMaps[group][index * 3]), cx, cy - halfLine + lineHeight, 17);
            }
          case 3:
            gfx.drawString(getText(222), cx, cy - halfLine, 17);
          case 2:
            gfx.drawString(arenaActor.name, cx, cy - halfLine - lineHeight, 17);
          case 1:
            if (showResultHeader) {
              gfx.drawString(getText(283), cx, (cy - lineAndHalf >> 1) - lineHeight, 17);
            }
          case 0:
            drawTransition(gfx, true, resultEffectStart, resultEffectEnd, 0);
            break;
          default:
            break;
        }
        oldFlashOn = flashOn;
        return;
      }
      short clipY = 0;
      int clipHeight = screenHeight;
      boolean topBarShown = !(topBarMode != 0 && (topBarMode != hudMode || playPhase == 5));
      boolean bottomBarShown = !(bottomBarMode != 0 && (bottomBarMode != hudMode || playPhase == 5));
      if (topBarShown) {
        clipY = topBarHeight;
        clipHeight -= topBarHeight;
      }
      if (bottomBarShown) {
        clipHeight -= bottomBarHeight;
      }
      gfx.setClip(0, clipY, screenWidth, clipHeight);
      if (playPhase == 4) {
        if (phaseTimer < 500 && phaseTimer % 100 < 50) {
          flashOn = true;
          fullRedraw = true;
        }
      }
      if (!fullRedraw) {
        switch (playPhase) {
          case 6:
          case 7:
            drawFightOverlay(gfx);
            oldFlashOn = flashOn;
            return;
          default:
            break;
        }
      }
      if (oldFlashOn && !flashOn) {
        fullRedraw = true;
      }
      boolean bottomBarKept = !(bottomBarMode != 0 && (bottomBarMode != hudMode || playPhase == 5));
      int width = screenWidth;
      int viewHeight = viewBottom - viewTop;
      if (playPhase == 5) {
        if (flashTimer > 0 && flashTimer % 200 < 100) {
          gfx.setColor(16777215);
          gfx.fillRect(0, 0, width, viewHeight);
        } else {
          int tileWidth = backgroundImage.getWidth();
          for (int x = 0; x < screenWidth; x += tileWidth) {
            gfx.drawImage(backgroundImage, x, 0, 20);
          }
        }
      } else {
        Actor arena = arenaActor;
        boolean redrawAll = fullRedraw;
        short sx = scrollX;
        short sy = scrollY;
        if (redrawAll) {
          Actor.setScroll(backgroundActor, (short) (sx / 5), (short) (sy / 5));
          Actor.setScroll(arenaActor, (short) (sx / 2), (short) (sy / 2));
          if (!flashOn) {
            gfx.setClip(viewLeft, viewTop, viewRight - viewLeft, viewBottom - viewTop);
            drawSky(gfx, null);
          }
        } else {
          // Only the area covered by the layers that changed is redrawn
          boolean backgroundChanged = backgroundActor.changed || (backgroundActor.flags[5] & 4) != 0;
          boolean arenaChanged = arena.changed || (arena.flags[5] & 4) != 0;
          setRect(dirtyRect, 0);
          if (backgroundChanged) {
            Actor.setScroll(backgroundActor, (short) (sx / 5), (short) (sy / 5));
            unionRect(dirtyRect, 0, backgroundActor.bounds, 0);
            unionRect(dirtyRect, 0, backgroundActor.bounds, 4);
          }
          if (arenaChanged) {
            Actor.setScroll(arena, (short) (sx / 2), (short) (sy / 2));
            unionRect(dirtyRect, 0, arena.bounds, 0);
            unionRect(dirtyRect, 0, arena.bounds, 4);
          }
          if (dirtyRect[3] > viewBottom) {
            dirtyRect[3] = (short) viewBottom;
          }
          if (dirtyRect[1] < viewTop) {
            dirtyRect[1] = (short) viewTop;
          }
          if (dirtyRect[2] > width) {
            dirtyRect[2] = (short) width;
          }
          if (dirtyRect[0] < 0) {
            dirtyRect[0] = 0;
          }
          if (!bottomBarKept) {
            dirtyRect[0] = 0;
            dirtyRect[2] = (short) screenWidth;
          }
          gfx.setClip(dirtyRect[0], dirtyRect[1], dirtyRect[2] - dirtyRect[0], dirtyRect[3] - dirtyRect[1]);
          drawSky(gfx, dirtyRect);
        }
      }
      if (!flashOn) {
        drawOffset = backgroundDrawOffset;
        drawActor(backgroundActor, gfx, scrollX / 5, scrollY / 5);
        drawOffset = 0;
        short nearX = (short) (scrollX / 2);
        short nearY = (short) (scrollY / 2);
        drawActor(arenaActor, gfx, nearX, nearY);
        switch (playPhase) {
          case 6:
          case 7:
          case 8:
            drawFightOverlay(gfx);
            break;
          case 12:
            {
              int cy = centerY;
              if (bannerText != null) {
                int lineHeight = fontHeight + 1;
                gfx.setColor(0);
                gfx.fillRect(0, cy - (bannerHeight >> 11) + 25, screenWidth, bannerHeight >> 10);
                gfx.setColor(16771840);
                gfx.drawString(bannerText, centerX + (bannerOffsetX >> 10), cy - (lineHeight >> 1) + 25, 17);
              }
              break;
            }
          default:
            break;
        }
      } else {
        gfx.setClip(0, clipY, screenWidth, clipHeight);
        gfx.setColor(16777215);
        gfx.fillRect(0, clipY, screenWidth, clipHeight);
      }
      gfx.setClip(0, 0, screenWidth, screenHeight);
      if (!topBarShown) {
        dirty |= 0x1f;
      }
      if (!bottomBarShown) {
        dirty |= 0xe0;
      }
      if (fullRedraw) {
        dirty = (short) -1;
      }
      if (dirty != 0) {
        gfx.setColor(0);
        gfx.setClip(0, 0, screenWidth, screenHeight);
        boolean topHud = !(topBarMode != 0 && (topBarMode != hudMode || playPhase == 5));
        boolean bottomHud = !(bottomBarMode != 0 && (bottomBarMode != hudMode || playPhase == 5));
        if (topHud) {
          gfx.setColor(3381759);
          if ((dirty & 0x1f) == 31) {
            gfx.fillRect(0, 0, screenWidth, topBarHeight);
          }
        }
        if (bottomHud) {
          gfx.setColor(0);
          if (bottomHud && (dirty & 0xe0) == 224) {
            gfx.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
          }
        }
        gfx.setColor(11983344);
        if ((dirty & 1) != 0) {
          gfx.drawString(player.name, playerHudX, 1, 20);
        }
        if ((dirty & 2) != 0) {
          gfx.drawString(opponent.character.name, opponentHudX + opponentNameOffset, 1, 24);
        }
        if ((dirty & 4) != 0) {
          drawMeter(gfx, player.energy, playerMeterOffset, playerHudX, 15, true);
        }
        if ((dirty & 8) != 0) {
          drawMeter(gfx, opponent.energy, opponentMeterOffset, opponentHudX, 15, false);
        }
        // Power bar made of three segments
        if ((dirty & 0x40) != 0) {
          short filled;
          if ((filled = (short) ((powerLevel << 10) / 100 * powerMax >> 10)) > powerMax) {
            filled = powerMax;
          }
          Image iconTop = getImageVariant(78, 0, 0);
          Image iconBottom = getImageVariant(79, 0, 0);
          Image segment1 = getImageVariant(75, 0, 0);
          Image segment2 = getImageVariant(76, 0, 0);
          Image segment3 = getImageVariant(77, 0, 0);
          int iconWidth = iconTop.getWidth();
          int iconHeight = iconTop.getHeight();
          short barY = powerBarY;
          int width1 = segment1.getWidth();
          int height1 = segment1.getHeight();
          powerSegmentX[0] = (short) (0 + iconBottom.getWidth());
          powerSegmentX[1] = (short) (powerSegmentX[0] + width1);
          powerSegmentX[2] = (short) (powerSegmentX[1] + segment2.getWidth());
          if (filled > width1) {
            int markerRise = (int) (((long) filled << 10) / (powerMax - width1) * powerMarkerRange >> 10);
            int markerX = 0 + (iconWidth - powerMarkerSprite[4]);
            if (markerRise > powerMarkerRange) {
              markerRise = powerMarkerRange;
            }
            drawSprite(powerMarkerSprite, gfx, markerX, barY - powerMarkerSprite[3] - markerRise);
          }
          int fillColor = 0 | 203 << 8;
          short x1 = powerSegmentX[0];
          int y1 = barY - (height1 - 2);
          int h1 = height1 - 4;
          gfx.setColor(23296);
          gfx.fillRect(x1, y1, width1, h1);
          if (filled > 0) {
            int part = filled;
            if (filled > width1) {
              part = width1;
            }
            gfx.setColor(fillColor);
            gfx.fillRect(x1, y1, part, h1);
            filled -= width1;
          }
          int width2 = segment2.getWidth();
          int height2 = segment2.getHeight();
          short x2 = powerSegmentX[1];
          int y2 = barY - (height2 - 2);
          int h2 = height2 - 4;
          gfx.setColor(23296);
          gfx.fillRect(x2, y2, width2, h2);
          if (filled > 0) {
            int part = filled;
            if (filled > width2) {
              part = width2;
            }
            gfx.setColor(fillColor);
            gfx.fillRect(x2, y2, part, h2);
            filled -= width2;
          }
          int width3 = segment3.getWidth() - 3;
          int height3 = segment3.getHeight();
          short x3 = powerSegmentX[2];
          int y3 = barY - (height3 - 2);
          int h3 = height3 - 4;
          gfx.setColor(23296);
          gfx.fillRect(x3, y3, width3, h3);
          if (filled > 0) {
            int part = filled;
            if (filled > width3) {
              part = width3;
            }
            gfx.setColor(fillColor);
            gfx.fillRect(x3, y3, part, h3);
          }
          gfx.drawImage(segment1, powerSegmentX[0], barY - height1, 20);
          gfx.drawImage(segment2, powerSegmentX[1], barY - height2, 20);
          gfx.drawImage(segment3, powerSegmentX[2], barY - height3, 20);
          short iconY = powerIconY;
          if (powerIconAnimated != 0) {
            drawSprite(powerIconSprite, gfx, 0, iconY);
          } else {
            gfx.drawImage(iconTop, 0, iconY, 20);
            gfx.drawImage(iconBottom, 0, (short) (iconY + iconHeight), 20);
          }
        }
        gfx.setColor(3381759);
        // Round timer as m:ss
        if ((dirty & 0x10) != 0) {
          int digitY = 21 - timerDigits[3] + 6;
          if (topHud) {
            gfx.fillRect(timerX, digitY, 4 * timerDigits[2], topBarHeight - digitY);
          }
          if (timerVisible) {
            short[] digits = timerDigits;
            short x = timerX;
            int time = roundTime;
            Image digitImage = getImageVariant(digits[0], digits[1], 0);
            int minutes = time / 60;
            int seconds = time - minutes * 60;
            short digitW = digits[2];
            short digitH = digits[3];
            drawImageClipped(gfx, digitImage, 0, minutes * digitH, digitW, digitH, 0, x, digitY, 20);
            int nextX = x + digitW;
            if (digits[4] != 0) {
              drawImageClipped(gfx, digitImage, 0, digitH * 10, digitW, digitH, 0, nextX, digitY, 20);
            }
            nextX += digitW;
            drawImageClipped(gfx, digitImage, 0, seconds / 10 * digitH, digitW, digitH, 0, nextX, digitY, 20);
            drawImageClipped(gfx, digitImage, 0, seconds % 10 * digitH, digitW, digitH, 0, nextX + digitW, digitY, 20);
          }
        }
        gfx.setColor(0);
        if ((dirty & 0x80) != 0) {
          if (bottomHud) {
            gfx.fillRect(scoreX - 5, scoreY, scoreWidth + 5 + 1, scoreDigits[3] + 10);
          }
          if (powerLevel >= 33 && playPhase == 1) {
            if ((statusBits & 0x300) != 768 && playPhase == 1) {
              gfx.setColor(11983344);
              gfx.drawString(getText(156), screenWidth - 1, scoreY, 24);
            }
          } else {
            // Seven score digits, drawn right to left
            short[] digits = scoreDigits;
            short x = scoreX;
            short y = scoreY;
            int value = score;
            Image digitImage = getImageVariant(digits[0], digits[1], 0);
            int count = 7;
            short digitW = digits[2];
            short digitH = digits[3];
            for (int i = 0; i < count; i++) {
              drawImageClipped(gfx, digitImage, 0, (value % 10) * digitH, digitW, digitH, 0, (count - i - 1) * digitW + x, y,
                  20);
              value /= 10;
            }
          }
        }
        dirty = 0;
      }
      fullRedraw = false;
      switch (playPhase) {
        case 2:
        case 3:
          drawTransition(gfx, false, overlayEffectStart, overlayEffectEnd, 0);
          break;
        case 10:
          drawTransition(gfx, false, overlayEffectStart, overlayEffectEnd, 0);
          if (overlayEffectStart == 716 && overlayEffectEnd == 716) {
            gfx.setColor(16771840);
            gfx.drawString(getText(226), centerX, centerY, 17);
          }
          break;
        default:
          break;
      }
      oldFlashOn = flashOn;
      return;
    } catch (Exception e) {
      return;
    }
  }

}
