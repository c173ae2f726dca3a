/*
 * Draws every frame of a MIDP canvas from static state and handles loading of language texts.
 * paintScreen resets the clip to the full screen, then picks a drawing path by currentScreen:
 * fixed splash, progress and message screens drawn here, or helpers for the menu, info, settings,
 * popup and playfield. All painting goes through shared statics such as screen size, font ids,
 * lineHeight and languageIndex. loadLanguage reads the selected text resource and then applies the
 * texts, and initState writes two bytes of a caller-owned byte array.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements CommandListener {
  public static boolean ready = false;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean active;
  public static int repaintAll = 0;
  private static int[] values;
  private static byte[][] tables;
  private static boolean loaded;
  private static Object lock;
  public static int gameState;
  public static int nextGameState;
  public static int frameCount;
  public static boolean paused;
  public static int keyStates;
  public static boolean keyPressed;
  public static int lastKey;
  public static byte mode;
  public static short[] scores;
  public static int offsetX;
  public static int offsetY;
  public static int[] cellStyles;
  public static byte[][] lines;
  public static int[] keyMasks;
  public static byte lineCount;
  public static int fontNormal;
  public static int fontHighlight;
  public static int lineHeight;
  public static int fontSmall;
  public static int fontTitle;
  public static GameMIDletMono2 midlet;
  public static Display display;
  public static Image titleImage;
  /**
   * Chooses the branch taken in paintScreen; -1 draws nothing.
   */
  public static int currentScreen;
  public static int languageIndex;
  /**
   * languageFiles and languageNames are both indexed by languageIndex, so they must stay the same
   * length.
   */
  public static String[] languageFiles;
  public static String[] languageNames;
  public static byte[] cellCodes;
  public static int[] rowColors;
  public static int tableWidth;
  public static int visibleHeight;
  public static int tableHeight;
  public static int scrollY;
  public static boolean scrollable;

  public static final void paintScreen(Graphics g) {
    int width = screenWidth;
    int height = screenHeight;
    int background = 0;
    // Resets any clip left by earlier drawing so the full-screen fills below reach every pixel.
    g.setClip(0, 0, width, height);
    switch(currentScreen) {
      case -1:
        break;
      case 0:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        setFont(fontNormal);
        // Anchor 17 is TOP|HCENTER, so the text's top edge is centred horizontally at mid-screen.
        drawText(getLabel(479), width >> 1, height >> 1, 17);
        break;
      case 1:
        // Until more than one resource is loaded, nothing is drawn and the previous frame stays on
        // screen.
        if(ResourceLoader.loadedCount > 1) {
          g.setColor(0);
          g.fillRect(0, 0, width, height);
          // progress scaled to 0..1024
          int progress = 0;
          if(ResourceLoader.totalCount > 0) {
            // The totalCount guard avoids dividing by zero; e.g. 3 of 12 loaded gives (3<<10)/12 =
            // 256, a quarter of the 1024 full scale.
            progress = (ResourceLoader.loadedCount << 10) / ResourceLoader.totalCount;
          }
          setFont(fontNormal);
          // On a 240-wide screen the bar is 210 wide and starts at x=15; its height is height/32
          // but at least 5, so a 128-high screen gets 5 rather than 4.
          int barWidth = width * 7 >> 3;
          int barHeight;
          if((barHeight = height >> 5) < 5) {
            barHeight = 5;
          }
          drawProgressBar(g, progress, (width - barWidth) >> 1, (height * 7 >> 3) - 5, barWidth, barHeight, -10520610, -6888479);
          // The caption sits 3 px under the bar, which itself begins 5 px above the 7/8-height
          // line.
          g.drawString(getLabel(474), width >> 1, (height * 7 >> 3) + barHeight + 3 - 5, 17);
        }
        break;
      case 4:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.drawImage(getImage(2, 0), width >> 1, height >> 1, 3);
        break;
      case 5:
        paintMenu(g);
        break;
      // Case 13 falls through to 14 with a white background; the image index is currentScreen-10,
      // so 13 uses image 3 and 14 uses image 4.
      case 13:
        background = 0xffffff;
      case 14:
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.drawImage(getImage(currentScreen - 10, 0), width >> 1, height >> 1, 3);
        break;
      case 15:
        g.setColor(0x08529c);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x08529c);
        g.fillRect(0, 0, screenWidth, screenHeight >> 1);
        g.drawImage(getImage(5, 0), screenWidth >> 1, screenHeight >> 1, 3);
        g.drawImage(titleImage, screenWidth >> 1, 44, 17);
        break;
      case 17:
        paintInfo(g);
        break;
      case 18:
        paintSettings(g);
        break;
      case 19:
      case 20:
        paintPopup(g);
        break;
      case 106:
        {
          g.setColor(0);
          g.fillRect(0, 0, width, height);
          setFont(fontNormal);
          g.setColor(0xffe600);
          // textWidth adds the width of "00" to the name, so each arrow keeps that gap from the
          // text; arrowY sits a full lineHeight below the middle.
          final int arrowSize = lineHeight / 3;
          final int middle = height >> 1;
          final int textWidth = stringWidth(fontNormal, languageNames[languageIndex]) + stringWidth(fontNormal, "00");
          final int arrowY = middle + (lineHeight >> 1) + (lineHeight >> 1);
          // arrows on both sides of the selected language name
          drawHorizontalArrow(g, arrowY - 1, arrowY, ((screenWidth - textWidth) >> 1) - arrowSize,
              arrowY - arrowSize, arrowY + arrowSize - 1, ((screenWidth - textWidth) >> 1) - 1);
          drawHorizontalArrow(g, arrowY - arrowSize, arrowY + arrowSize - 1, (screenWidth + textWidth) >> 1,
              arrowY - 1, arrowY, ((screenWidth + textWidth) >> 1) + arrowSize - 1);
          setFont(fontHighlight);
          drawText(languageNames[languageIndex], screenWidth >> 1, middle + (lineHeight >> 1), 17);
          break;
        }
      case 108:
        {
          String s3;
          // A nonzero time wins over the count and is shown in whole seconds (4500 ms gives 4);
          // with neither, the third line is empty.
          if(GameMIDletMono2.remainingMillis != 0L) {
            s3 = "" + GameMIDletMono2.remainingMillis / 1000L + " " + getLabel(496);
          }
          else if(GameMIDletMono2.remainingCount != 0) {
            s3 = "" + GameMIDletMono2.remainingCount + " " + getLabel(497);
          }
          else {
            s3 = "";
          }
          drawMessageScreen(g, getLabel(296), getLabel(488), s3);
          break;
        }
      case 109:
        drawMessageScreen(g, getLabel(296), getLabel(489), getLabel(495));
        break;
      default:
        paintPlayfield(g);
        paintOverlay(g);
        break;
    }
    // Runs after every branch, so the suspended notice covers any screen; its fill is black except
    // on screen 13, where background was set to white.
    if(GameMIDletMono2.suspended) {
      g.setColor(background);
      g.fillRect(0, 0, width, height);
      setFont(fontNormal);
      drawText(getLabel(473), width >> 1, height >> 1, 17);
    }
  }

  /**
   * Lays out top to bottom: image 2 centred with its top 3 px down, then line1 and line2 in the
   * title font 1 px apart, then line3 wrapped to the screen width, one wrapped line per normal
   * font height plus 1.
   */
  private static void drawMessageScreen(final Graphics g, final String line1, final String line2, final String line3) {
    final int width = screenWidth;
    final int height = screenHeight;
    g.setColor(0xda0000);
    g.fillRect(0, 0, width, height);
    Image image = getImage(2, 0);
    int publicText1Y = 3 + (image.getHeight() >> 1);
    g.drawImage(getImage(2, 0), width >> 1, publicText1Y, 3);
    setFont(fontTitle);
    int publicText2Y = publicText1Y + (image.getHeight() >> 1) + 2;
    drawText(line1, screenWidth >> 1, publicText2Y, 17);
    publicText2Y = publicText2Y + (getFontHeight(fontTitle) + 1);
    drawText(line2, screenWidth >> 1, publicText2Y, 17);
    publicText2Y = publicText2Y + (getFontHeight(fontTitle) + 1);
    setFont(fontNormal);
    String s[] = wrapText(fontNormal, line3, width, 100);
    for(int l = 0; l < s.length; l++) {
      drawText(s[l], screenWidth >> 1, publicText2Y, 17);
      publicText2Y += getFontHeight(fontNormal) + 1;
      System.out.println("" + l + " " + s[l]);
    }

  }

  /**
   * A null midlet, an out-of-range languageIndex or a read failure all land in the catch;
   * applyTexts still runs afterwards, even when reading failed.
   */
  private static void loadLanguage() {
    try {
      final Class c = ((Object) midlet).getClass();
      final InputStream inputstream = c.getResourceAsStream("/" + languageFiles[languageIndex]);
      final DataInputStream stream = new DataInputStream(inputstream);
      readTexts(stream);
      stream.close();
    }
    catch(Exception e) {
      if(GameMIDletMono2.debug) {
        GameMIDletMono2.errorMessage = "AppInterface.init()\n" + e.toString() + "\n" + e.getMessage();
        // Only in debug mode is the error recorded and screen 2 shown; otherwise the failure is
        // silent.
        setScreen(2);
      }
    }
    applyTexts();
  }

  // Field layout: [0] mode, [1] owner line, [2] selected row, [3] selected column,
  // [4..7] dirty mask, [8..9] highlight flags, [10] wrap flags, [11..] cell values
  public static final void initState(final byte[] dataField, final byte state, final byte posX) {
    // Only entries 0 and 10 are written, so the array needs at least 11 bytes, and all other
    // entries keep whatever they held before.
    dataField[0] = state;
    dataField[10] = posX;
  }

}
