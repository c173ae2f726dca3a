package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas whose state lives in static fields, so every screen and table helper works on one
 * shared instance.
 */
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
  public static final int[] cellStyles;
  public static byte[][] lines;
  public static final int[] keyMasks;
  public static byte lineCount;
  public static int fontNormal;
  public static int fontHighlight;
  public static int lineHeight;
  public static int fontSmall;
  public static int fontTitle;
  public static GameMIDletMono2 midlet;
  public static Display display;
  public static Image titleImage;
  public static int currentScreen;
  public static int languageIndex;
  public static String[] languageFiles;
  public static String[] languageNames;
  public static final byte[] cellCodes;
  public static final int[] rowColors;
  public static int tableWidth;
  public static int visibleHeight;
  public static int tableHeight;
  public static int scrollY;
  public static boolean scrollable;

  public static final void paintScreen(Graphics g) {
    int width = screenWidth;
    int height = screenHeight;
    int background = 0;
    g.setClip(0, 0, width, height);
    switch(currentScreen) {
      case -1:
        break;
      case 0:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        setFont(fontNormal);
        drawText(getText(479), width >> 1, height >> 1, 17);
        break;
      case 1:
        if(ResourceLoader.loadedCount > 1) {
          g.setColor(0);
          g.fillRect(0, 0, width, height);
          // progress scaled to 0..1024
          int progress = 0;
          if(ResourceLoader.totalCount > 0) {
            progress = (ResourceLoader.loadedCount << 10) / ResourceLoader.totalCount;
          }
          setFont(fontNormal);
          int barWidth = width * 7 >> 3;
          int barHeight;
          if((barHeight = height >> 5) < 5) {
            barHeight = 5;
          }
          // The bar sits 5 pixels above the 7/8-height line, and its height is at least 5 pixels.
          drawProgressBar(g, progress, (width - barWidth) >> 1, (height * 7 >> 3) - 5, barWidth, barHeight, -10520610, -6888479);
          g.drawString(getText(474), width >> 1, (height * 7 >> 3) + barHeight + 3 - 5, 17);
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
      case 13:
        // Screen 13 falls through to 14 with a white background. Both draw image currentScreen -
        // 10, that is 3 or 4.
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
          final int arrowSize = lineHeight / 3;
          final int middle = height >> 1;
          // The width of "00" pads the name so the arrows keep clear of it.
          final int textWidth = stringWidth(fontNormal, languageNames[languageIndex]) + stringWidth(fontNormal, "00");
          // Each half of lineHeight is floored on its own, so an odd lineHeight of 11 lands 10
          // below the middle.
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
          if(GameMIDletMono2.remainingMillis != 0L) {
            // The remaining time is shown in whole seconds. Otherwise the remaining count is
            // shown, or nothing.
            s3 = "" + GameMIDletMono2.remainingMillis / 1000L + " " + getText(496);
          }
          else if(GameMIDletMono2.remainingCount != 0) {
            s3 = "" + GameMIDletMono2.remainingCount + " " + getText(497);
          }
          else {
            s3 = "";
          }
          drawMessageScreen(g, getText(296), getText(488), s3);
          break;
        }
      case 109:
        drawMessageScreen(g, getText(296), getText(489), getText(495));
        break;
      default:
        paintPlayfield(g);
        paintOverlay(g);
        break;
    }
    // The suspended notice is painted last so it covers whichever screen was drawn. It uses the
    // background chosen above, which is 0 except on screen 13.
    if(GameMIDletMono2.suspended) {
      g.setColor(background);
      g.fillRect(0, 0, width, height);
      setFont(fontNormal);
      drawText(getText(473), width >> 1, height >> 1, 17);
    }
  }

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
        setScreen(2);
      }
    }
    // Runs even if reading failed. The error screen is shown only in debug mode.
    applyTexts();
  }

  public static final int getUnitCount(final int state) {
    if(state == 0 || state > 6) {
      return 2;
    }
    return 3;
  }

  /**
   * Returns the flat unit index of a row's first cell. Rows 0 and 7 and up hold 2 units and rows 1
   * to 6 hold 3, so row 3 maps to 3*2+2 = 8, just after row 2's units 5 to 7. Row 11 starts at 28,
   * giving 30 units that fit the 32-bit dirty mask.
   */
  public static final byte getIndex(final int line, final int pos) {
    int pos1 = line;
    if(line > 7) {
      pos1 = 6;
    }
    else if(pos1 > 0) {
      --pos1;
    }
    return (byte)((line * 2 + pos1) + pos);
  }

  // Field layout: [0] mode, [1] owner line, [2] selected row, [3] selected column,
  // [4..7] dirty mask, [8..9] highlight flags, [10] wrap flags, [11..] cell values
  public static final void initState(final byte[] dataField, final byte state, final byte posX) {
    dataField[0] = state;
    dataField[10] = posX;
  }

  public static final void initField(final byte[] dataField, final byte btnIdx) {
    dataField[1] = btnIdx;
    final byte[] line = lines[btnIdx];
    // Cell value 0 means no member, 1 another line's member, 2 this line's member and 3 this
    // line's member with kind 2.
    for(int i = 27; i > -1; i--) {
      final byte code = cellCodes[i];
      byte pos = 1;
      final byte memberIdx = (byte)extract(code, 2);
      if(extract(code, 2) == btnIdx) {
        pos = 2;
        if(extract(code, 1) == 2) {
          pos = 3;
        }
      }
      else if(memberIdx < 0) {
        pos = 0;
      }
      setCell(dataField, i, pos);
    }
    byte j = 0;
    while(j < 2) {
      int m = 0;
      // Cells 28 and 29 hold 2 if this line has the entry, 1 if any line has it, and 0 otherwise.
      if(line[24 + j] > -1) {
        m = 2;
      }
      else {
        for(byte val = 0; val < lineCount; ++val) {
          if(getLineEntry(val, 24 + j) > -1) {
            m = 1;
          }
        }
      }
      setCell(dataField, 28 + j, (byte)m);
      j++;
    }
    dataField[3] = dataField[2] = 0;
    writeInt(dataField, 4, -1);
    writeShort(dataField, 8, (short)0);
  }

  public static final void markAllDirty(final byte[] dataField) {
    writeInt(dataField, 4, -1);
  }

  public static final void markCardDirty(final byte[] dataField, int cardIdx) {
    int i = readInt(dataField, 4);
    final byte first = getIndex(cardIdx, 0);
    final int numUnits = getUnitCount(cardIdx);
    for(int k = 0; k < numUnits; ++k) {
      i = (i | 1 << first + k);
    }
    writeInt(dataField, 4, i);
  }

  public static final void markCellDirty(final byte[] dataField, final int i, final int j) {
    // In mode 0 selection covers a whole row, so the whole row is dirtied, and row 8 also takes
    // row 9 with it.
    if(dataField[0] != 0) {
      writeInt(dataField, 4, readInt(dataField, 4) | 1 << getIndex(i, j));
      return;
    }
    markCardDirty(dataField, i);
    if(i == 8) {
      markCardDirty(dataField, 9);
    }
  }

  public static final void resetFlags(final byte[] dataField) {
    writeShort(dataField, 8, (short)0);
    markAllDirty(dataField);
  }

  public static final void setLineFlag(final byte[] dataField, int bit) {
    short word = (short)(1 << bit);
    // Rows 8 and 9 share one highlight, so bit 8 sets both bits 8 and 9 (0x300).
    if(bit == 8) {
      word = 768;
    }
    final short current = readShort(dataField, 8);
    // Only dirties and writes when a requested bit is still clear, so repeated calls cost nothing.
    if((current & word) != word) {
      word = (short)(current | word);
      markCardDirty(dataField, bit);
      if(bit == 8) {
        markCardDirty(dataField, 9);
      }
      writeShort(dataField, 8, word);
    }
  }

  /**
   * Returns -1 if nothing moved. Row moves return 1 forward or 2 back, and 3 or 4 when blocked at
   * the start or end. Column moves return 5 or 6, and 7 or 8 when blocked. Keys matching
   * keyMasks[0] and [1] change the row. Keys matching [2] and [3] change the column, but only when
   * the mode is not 0.
   */
  public static final int handleKey(final byte[] dataField, final int key, final int keyCode, final int key_num) {
    byte rowCount = 11;
    if(dataField[0] == 2) {
      rowCount = 12;
    }
    int row = dataField[2];
    int col = dataField[3];
    final int state = dataField[0];
    int dx = 0;
    int dy = 0;
    if((keyCode & keyMasks[0]) != 0) {
      dx = -1;
    }
    else if((keyCode & keyMasks[1]) != 0) {
      dx = 1;
    }
    if((keyCode & keyMasks[2]) != 0) {
      dy = -1;
    }
    else if((keyCode & keyMasks[3]) != 0) {
      dy = 1;
    }
    if(dx != 0) {
      // Mark the old and the new position dirty so both the lost and the gained highlight are
      // redrawn.
      markCellDirty(dataField, row, col);
      row += dx;
      // Bit 2 of the wrap flags allows wrapping rows, bit 1 allows wrapping columns.
      final int wrap = dataField[10] & 2;
      if(row < 0) {
        if(wrap == 0) {
          return 3;
        }
        row = rowCount - 1;
      }
      if(row > rowCount - 1) {
        if(wrap == 0) {
          return 4;
        }
        row = 0;
      }
      // In mode 0 rows 8 and 9 act as one, so row 9 is stepped over in either direction.
      if((state == 0) && (row == 9)) {
        row = 8;
        if(dx > 0) {
          row = 10;
        }
      }
      int result = 2;
      if(dx > 0) {
        result = 1;
      }
      // Rows 0 and 7 and up have only columns 0 and 1, so column 2 is clamped when entering them.
      if((col == 2) && ((row == 0) || (row > 6))) {
        dataField[3] = 1;
        col = 1;
      }
      markCellDirty(dataField, row, col);
      dataField[2] = (byte)row;
      return result;
    }
    if((state != 0) && (dy != 0)) {
      markCellDirty(dataField, row, col);
      // The column limit comes from the current row, which a column move never changes.
      final int units = getUnitCount(row);
      int newCol = col + dy;
      final int wrap = dataField[10] & 1;
      if(newCol < 0) {
        if(wrap == 0) {
          return 7;
        }
        newCol = (byte)(units - 1);
      }
      if(newCol > units - 1) {
        if(wrap == 0) {
          return 8;
        }
        newCol = 0;
      }
      int result = 6;
      if(dy > 0) {
        result = 5;
      }
      dataField[3] = (byte)newCol;
      markCellDirty(dataField, row, newCol);
      return result;
    }
    return -1;
  }

  public static final void setCell(final byte[] dataField, final int i, final byte state) {
    dataField[11 + i * 1] = state;
  }

  public static final byte getCell(final byte[] dataField, final int i) {
    return dataField[11 + i * 1];
  }

  public static final void drawTable(final byte[] dataField, final Graphics g, final boolean focused, final boolean alternate, final int x, final int y) {
    final byte selRow = dataField[2];
    final byte selCol = dataField[3];
    byte state = dataField[0];
    final boolean extended = state == 2;
    int rowCount = 11;
    if(extended) {
      rowCount = 12;
      state = 1;
    }
    int height = 111;
    if(extended) {
      height = 119;
    }
    int margin = tableWidth - 29;
    // Centers the 29-pixel cell block, e.g. tableWidth 40 gives margin 11 and startX 6.
    final int startX = margin - (margin >> 1);
    int dirty = readInt(dataField, 4);
    final int clipTop = g.getClipY();
    final int clipBottom = g.getClipHeight() + clipTop;
    // A full repaint ignores the dirty mask and draws every cell.
    if(repaintAll > 0) {
      dirty = -1;
    }
    final short highlighted = readShort(dataField, 8);
    // first pass draws unselected cells, second pass the selected ones on top
    for(byte pass = 0; pass < 2; pass++) {
      int shade = 1;
      if(alternate) {
        shade = 0;
      }
      int rowY = 1;
      byte row = 0;
      while(row < rowCount) {
        final boolean marked = (highlighted & 1 << row) != 0;
        int cellX = startX;
        int cellInset = startX;
        int cellWidth = 10;
        // Rows below the clip end the pass, and rows above it are skipped.
        if(rowY + y - 1 > clipBottom) {
          break;
        }
        int rowHeight = 10;
        if(row == rowCount - 1) {
          // The last row stretches to the table bottom: row 10 at rowY 101 gets 1+111-101 = 11
          // pixels, and row 11 in mode 2 gets 1+119-111 = 9.
          rowHeight = 1 + height - rowY;
        }
        if(rowY + y + rowHeight - 1 > clipTop) {
          final byte first = getIndex(row, 0);
          final int units = getUnitCount(row);
          byte styleIdx;
          if(row < 11) {
            styleIdx = (byte)lookupValue(cellCodes[first], (byte)2);
          }
          else {
            styleIdx = (byte)(row - 1);
          }
          switch(row) {
            // Row 11 is wider and falls through to flip the shade. The shade is not reset per row,
            // so rows 8, 10 and 11 each flip it.
            case 11:
              cellWidth = 13;
            case 8:
            case 10:
              shade = 1 - shade;
              break;
            default:
              break;
          }
          int colorIdx = shade;
          if(marked) {
            // Highlighted rows use the second pair of row colors and styles 12 entries further on.
            colorIdx += 2;
            styleIdx += 12;
          }
          int style = cellStyles[styleIdx];
          boolean selected = focused;
          if(state == 0) {
            if(row == 9) {
              // In mode 0 row 9 looks selected whenever row 8 is.
              selected &= selRow == 8;
            }
            else {
              selected &= row == selRow;
            }
          }
          boolean cleared = false;
          boolean owned = false;
          byte code;
          if((row < 8) && (cleared = isCleared(code = cellCodes[first])) && (extract(code, 2) == dataField[1])) {
            owned = true;
          }
          // The mask covers all of this row's unit bits, so any dirty unit redraws the whole span.
          if(cleared && (dirty & (1 << units) - 1 << first) != 0) {
            final boolean rowSelected = state == 0 && selected;
            if(pass == 0) {
              g.setColor(rowColors[colorIdx]);
              g.fillRect(cellX + x - cellInset, rowY + y - 1, tableWidth, rowHeight);
            }
            if(rowSelected == (pass == 1)) {
              drawCellSpan(g, style, rowSelected, units, owned, marked, cellX + x, rowY + y);
            }
          }
          int col = 0;
          while(col < units) {
            if((dirty & 1 << first + col) != 0) {
              if(state == 1) {
                selected = focused && selRow == row && selCol == col;
              }
              if(selected == (pass == 1)) {
                if(cleared) {
                  if((state == 1) && selected) {
                    drawCell(g, (byte)4, style, selected, cellX + x, rowY + y);
                  }
                }
                else {
                  int fillWidth = cellInset + cellWidth - 1;
                  if(col == units - 1) {
                    fillWidth = cellInset + tableWidth - cellX;
                  }
                  g.setColor(rowColors[colorIdx]);
                  g.fillRect(cellX + x - cellInset, rowY + y - 1, fillWidth, rowHeight);
                  if((row == 11) && (col > 0)) {
                    style = cellStyles[styleIdx + col];
                  }
                  byte value = getCell(dataField, first + col);
                  if(row == 11) {
                    // Flag bits passed to drawCell: 0x10 for row 11 and 0x40 for a highlighted
                    // row.
                    value |= 0x10;
                  }
                  if(marked) {
                    value |= 0x40;
                  }
                  drawCell(g, value, style, selected, cellX + x, rowY + y);
                }
              }
            }
            cellInset = 1;
            col++;
            cellX += cellWidth;
          }
        }
        row++;
        rowY += 10;
      }
    }
    // Everything pending has been drawn, so later calls paint only cells marked after this.
    writeInt(dataField, 4, 0);
  }

  public static final void initScroll(final byte state, final int height) {
    tableHeight = 111;
    if(state == 2) {
      tableHeight = 119;
    }
    // visibleHeight is capped at the table height, so it never exceeds the content.
    scrollable = height < tableHeight;
    visibleHeight = height;
    if(visibleHeight > tableHeight) {
      visibleHeight = tableHeight;
    }
    scrollY = 0;
  }

  public static final void scrollToSelection(final byte[] dataField) {
    if(tableHeight <= visibleHeight) {
      return;
    }
    final byte row = dataField[2];
    // Row pixel span relative to the table: top is 10*row and the bottom is 10 below (8 for row
    // 11). In mode 0, row 8 also spans row 9.
    final int top = 1 + 10 * row - 1;
    int bottom = top + 1;
    if(row == 11) {
      bottom += 7;
    }
    else {
      bottom += 9;
    }
    if((dataField[0] == 0) && (row == 8)) {
      bottom += 10;
    }
    int rowCount = 11;
    if(tableHeight == 119) {
      rowCount = 12;
    }
    if(row == rowCount - 1) {
      ++bottom;
    }
    // The 20 pixels are the two 10-pixel arrow bands. For visibleHeight 60 and row 6 (top 60,
    // bottom 70), scrollY must be at least 30. The top check runs second, so it wins when the row
    // is taller than the window.
    final int minScroll = bottom - visibleHeight + 20;
    final int oldScroll = scrollY;
    if(scrollY < minScroll) {
      scrollY = minScroll;
    }
    if(top < scrollY) {
      scrollY = top;
    }
    if(oldScroll != scrollY) {
      markAllDirty(dataField);
    }
  }

  public static final int handleKeyScrolled(final byte[] dataField, final int key, final int keyCode, final int key_num) {
    final byte oldRow = dataField[2];
    final int result = handleKey(dataField, key, keyCode, key_num);
    // Only a row change can move the selection vertically, so column moves never scroll.
    if((tableHeight > visibleHeight) && (dataField[2] != oldRow)) {
      scrollToSelection(dataField);
    }
    return result;
  }

  public static final void drawTableScrolled(final byte[] dataField, final Graphics g, boolean focused, final boolean alternate, int screenX, int screenY) {
    int clipX = 0;
    int clipY = 0;
    int clipWidth = 0;
    int clipHeight = 0;
    int colorIdx = 0;
    if(alternate) {
      colorIdx = 1;
    }
    if(tableHeight > visibleHeight) {
      clipX = g.getClipX();
      clipY = g.getClipY();
      clipWidth = g.getClipWidth();
      clipHeight = g.getClipHeight();
      // The arrow bands are outside the table's dirty tracking, so they are drawn only on a full
      // repaint.
      if(repaintAll > 0) {
        // scroll arrows above and below the table
        g.setColor(rowColors[colorIdx]);
        g.fillRect(screenX, screenY, tableWidth, 10);
        g.fillRect(screenX, ((screenY + visibleHeight) - 10), tableWidth, 10);
        g.setColor(0xffffff);
        drawVerticalArrow(g, (screenX + (tableWidth >> 1)), (screenX + (tableWidth >> 1)), screenY + 3, (screenX + (tableWidth >> 1)) - 3, (screenX + (tableWidth >> 1)) + 3, screenY + 6);
        drawVerticalArrow(g, (screenX + (tableWidth >> 1)) - 3, (screenX + (tableWidth >> 1)) + 3, (screenY + visibleHeight) - 7, (screenX + (tableWidth >> 1)), (screenX + (tableWidth >> 1)), ((screenY + visibleHeight) - 4));
      }
      // Narrows the clip to the band between the arrows. The caller's clip is saved above and
      // restored after drawing.
      g.setClip(clipX, screenY + 10, clipWidth, visibleHeight - 10 - 10);
      screenY += 10;
    }
    drawTable(dataField, g, focused, alternate, screenX, screenY - scrollY);
    if(tableHeight > visibleHeight) {
      g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }

  /**
   * Top-left coordinate that centers extent i on y, e.g. y 50 and i 21 give 40.
   */
  public static final int centerOffset(final int y, final int i) {
    return y - (i >> 1);
  }

}
