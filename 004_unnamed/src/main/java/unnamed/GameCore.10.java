package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {
  public static boolean active = false;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean needsRedraw;
  private static byte[][] cellTable;
  private static InputStream resourceStream;
  public static boolean drawingOverlay;
  public static int scrollOffset;
  public static int bonusPoints2;
  public static boolean canSelect;
  public static int bubbleCount;
  public static byte[] saveBuffer;
  public static boolean dragging;
  public static int score;
  public static byte lastKey;
  public static int animTimer;
  public static short[] cellScores;
  public static byte phase2;
  public static final byte[] ROW_OFFSETS;
  public static final byte[] COL_OFFSETS;
  public static final int[] colorTable;
  public static final short[] spriteCoords;
  public static byte[][] cellTable2;
  public static Object[] hudSprites;
  public static Object[] panelBottom;
  public static int elapsedTicks;
  private static Object lock2;
  public static int lastKeys;
  public static int gapX;
  public static int gapY;
  public static int rowCount;
  private static int[] keyMap;
  public static final int[] keyMasks;
  public static long deadline;
  public static byte menuMode;
  public static int[][] optionValues;
  public static String[][] labels;
  public static final byte[] indexMap;
  public static Object[] titleBox;
  public static Object[] menuBox;
  public static Image splashImage;
  public static int touchAction;
  public static short coinsNeeded;
  public static byte lastRow;
  public static byte lastCol;
  public static String[] messageArgs;
  public static int fontId;
  public static int fontActive;
  public static int defaultColor;
  public static int highlightColor;
  public static int lineHeight;
  public static int cellPadding;
  private static Font[] fonts;
  public static int keyLeft;
  public static int keyRight;
  private static Command[] commands;
  public static int bottomMargin;
  public static GameCore instance;
  public static GameMIDletMono2 midlet;
  public static Display display;

  private static byte[] packSlotHeader(byte[] bytes, int level, int cost) {
    // Type 0 record. calcUnitCost returns 0 for this type.
    bytes[0] = (byte) 0;
    accessUnitField2(bytes, 3, level, true);
    accessUnitField2(bytes, 1, cost, true);
    return bytes;
  }

  private static byte[] packSlotLevels(
      byte[] bytes,
      int lvl1,
      int lvl2,
      int lvl3,
      int lvl4,
      int lvl5,
      int lvl6,
      int lvl7) {
    // Type 1 record. lvl2 goes to the single-byte field at 6, so it must fit in a byte. The array
    // needs at least 17 bytes.
    bytes[0] = (byte) 1;
    accessUnitField2(bytes, 3, lvl1, true);
    accessUnitField2(bytes, 6, lvl2, true);
    accessUnitField2(bytes, 7, lvl3, true);
    accessUnitField2(bytes, 9, lvl4, true);
    accessUnitField2(bytes, 11, lvl5, true);
    accessUnitField2(bytes, 13, lvl6, true);
    accessUnitField2(bytes, 15, lvl7, true);
    return bytes;
  }

  public static void updateUnits() {
    for (byte i = 0; i < 40; i++) {
      // The link is cleared before changeLevel runs, so the level reset below only adjusts lastRow
      // and lastCol and adds no score. There must be at least 40 records in cellTable2.
      setUnitValue(i, 2, -1);
      if (getUnitValue(i, 1) != 3) {
        assignCell(i, (byte) -1);
      }
      if (getUnitValue(i, 0) == 1) {
        changeLevel(i, 0, 0);
      }
    }
  }

  private static void changeLevel(byte unit, int newLevel, int newCost) {
    byte[] cellData = cellTable2[unit];
    byte oldLevel = cellData[5];
    // For example, countMatches returning 4 gives (2 + 1) * 50 = 150, and each step of difference
    // below moves the linked score by 75.
    int reward = ((countMatches(unit, (byte) 2) >> 1) + 1) * 50;
    if (newCost < 0) {
      newCost = oldLevel;
    }
    if (oldLevel != newLevel) {
      cellData[5] = (byte) newLevel;
      int i4 = optionValues[1][indexMap[1]];
      if (newLevel == i4) {
        lastRow += oldLevel;
        lastCol--;
      } else if (oldLevel == i4) {
        lastRow -= newLevel;
        lastCol++;
      } else {
        lastRow -= newLevel - oldLevel;
      }
      byte link = (byte) getUnitValue(unit, 2);
      if (link > -1) {
        // Differences in the upward direction are counted twice, so raising a cost weighs double
        // compared with lowering it.
        int costDiff = oldLevel - newCost;
        addUnitScore(link, (short) (costDiff * (reward >> 1)));
        if (costDiff > 0) {
          addUnitScore(link, (short) (costDiff * (reward >> 1)));
        }
        int levelDiff = newLevel - newCost;
        addUnitScore(link, (short) -(levelDiff * (reward >> 1)));
        if (levelDiff > 0) {
          addUnitScore(link, (short) -(levelDiff * (reward >> 1)));
        }
      }
    }
  }

  public static int getUnitValue(byte unit, int index) {
    return accessUnitField2(cellTable2[unit], index, -1, false);
  }

  private static void setUnitValue(byte unit, int index, int value) {
    accessUnitField2(cellTable2[unit], index, value, true);
  }

  // Fields at these offsets are stored as two-byte shorts, the rest as single bytes.
  private static int accessUnitField2(byte[] bs, int index, int value, boolean write) {
    int current = bs[index];
    if (write) {
      current = value;
      bs[index] = (byte) value;
    }
    switch (index) {
      case 3:
      case 7:
      case 9:
      case 11:
      case 13:
      case 15:
        current = write ? writeShort(bs, index, (short) value) : readShort(bs, index);
        break;
          default:
        break;
    }
    return current;
  }

  private static void linkUnit(byte unit, byte link, short value) {
    byte[] unitData = cellTable2[unit];
    unitData[1] = 1;
    unitData[2] = link;
    // A negative value means "charge the unit's own stored value".
    if (value < 0) {
      value = (short) getUnitValue(unit, 3);
    }
    addUnitScore(link, (short) -value);
  }

  public static void assignCell(byte index, byte value) {
    byte[] cell = cellTable2[index];
    // State 3 is locked and ignores reassignment. A negative value drops the unit back to state 0,
    // and a non-negative one promotes state 0 to 1 but leaves state 2 as it is.
    if (cell[1] != 3) {
      cell[2] = value;
      if (value < 0) {
        cell[1] = 0;
      } else if (cell[1] == 0) {
        cell[1] = 1;
      }
    }
  }

  private static void applyModifier(byte unit, boolean up, boolean bonus) {
    byte[] unitData = cellTable2[unit];
    // Half the stored value, plus a tenth when bonus is set: 300 gives 150, or 165 with the bonus.
    // Only the 1 to 2 and 2 to 1 transitions move the score.
    short delta = (short) (getUnitValue(unit, 3) >> 1);
    if (bonus) {
      delta += delta / 10;
    }
    byte state = unitData[1];
    if (up && state == 1) {
      unitData[1] = 2;
    } else if (!up && state == 2) {
      unitData[1] = 1;
      delta = (short) -delta;
    } else {
      delta = 0;
    }
    byte value = (byte) getUnitValue(unit, 2);
    if (value > -1) {
      addUnitScore(value, delta);
    }
  }

  private static int calcUnitCost(byte unit, int level) {
    byte[] cellData = cellTable2[unit];
    if (cellData[0] == 0) {
      return 0;
    }
    byte state = cellData[1];
    // A negative level means "use the stored level", and units in state 0 or 2 then cost nothing.
    if (level < 0) {
      if (state == 2 || state == 0) {
        return 0;
      }
      level = cellData[5];
    }
    int offset = 6;
    if (level > 0) {
      // A level equal to the current option value is costed as level 5.
      if (level == optionValues[1][indexMap[1]]) {
        level = 5;
      }
      // Level 1 maps to offset 7, level 2 to 9, up to level 5 at 15. The shift binds looser than
      // the subtraction, so this is (level - 1) * 2.
      offset = 7 + (level - 1 << 1);
    }
    int cost = getUnitValue(unit, offset);
    // Level 0 reads the single-byte field at 6 and doubles it for playable units.
    if (level == 0 && isPlayable(unit)) {
      cost <<= 1;
    }
    return cost;
  }

  private static void buildInfoPanel(byte slot) {
    elapsedTicks = 0;
    if (hudSprites == null) {
      hudSprites = newItemArray(34, 1);
      // cellPadding must be non-zero. For example, cellPadding 10 gives 26 + 4 * 13 = 78 entries.
      panelBottom = newItemArray(26 + 4 * (126 / cellPadding + 1), 1);
    }
    spriteCoords[1] = 0;
    spriteCoords[0] = 0;
    spriteCoords[2] = 110;
    spriteCoords[3] = (short) (2 * cellPadding);
    int type = countMatches(slot, (byte) 2);
    int infoColor = highlightColor;
    // Types 8 and above, and types whose bit is set in colorTable[24], keep the highlight color.
    if (type < 8 && (colorTable[24] & 1 << type) == 0) {
      infoColor = defaultColor;
    }
    String text, text2;
    int b, d;
    text = getString(356 + slot);
    // Only the text before the first comma is shown as the title.
    if ((b = text.indexOf(44)) > -1) {
      text = text.substring(0, b);
    }
    storeNamedRecord(hudSprites, text, infoColor, 10, -1, -1, spriteCoords, 0);
    if (type > 7) {
      advanceCursor(hudSprites);
    }
    spriteCoords[3] = (short) (115 - (18 + readRectValue((byte[]) (byte[]) hudSprites[0], 18, 3)));
    String underline = "";
    switch (type) {
      case 9:
        underline += getString(319) + "\n\n";
        underline += getString(320) + "\n\n";
        underline += getString(27) + " " + formatScaled(getUnitValue(slot, 3) >> 1, true);
        break;
      case 8:
        for (b = 0; b < 4; b++) {
          int id;
          if (b > 0) {
            messageArgs[0] = Integer.toString(b + 1);
            id = b == 1 ? 354 : 355;
          } else {
            id = 0x1a;
          }
          // Shows 25, 50, 100 and 200, with only the first scaled.
          underline += formatText(id, messageArgs) + " " + formatScaled(25 << b, b == 0) + "\n";
          messageArgs[0] = null;
        }
        underline += "\n" + getString(27) + " " + formatScaled(getUnitValue(slot, 3) >> 1, true);
        break;
          default:
        for (b = 0; b <= 5; b++) {
          int id2 = -1;
          String label = null;
          // Maps row b to the same cost offsets calcUnitCost uses: b = 0 to 6, 1 to 7, 2 to 9, up
          // to 5 to 15.
          if ((d = b << 1) > 0) {
            d--;
          }
          if (b == 0) {
            label = getString(0x1a).substring(0).toUpperCase();
          } else {
            id2 = b == 1 ? 0x1f : b == 5 ? 0x21 : 0x20;
            if (id2 == 32) {
              messageArgs[0] = Integer.toString(b);
            }
          }
          text2 = formatScaled(getUnitValue(slot, 6 + d), b < 2 || b == 5);
          text2 += "\n";
          if (label == null) {
            label = formatText(id2, messageArgs);
          }
          underline += label + " " + text2;
          // Arguments are cleared after each use so a stale value cannot fill a later message.
          messageArgs[1] = null;
          messageArgs[0] = null;
        }
        underline += getString(0x1b) + " " + formatScaled(getUnitValue(slot, 3) >> 1, true) + "\n";
        // For example, slot 23 gives (2 + 1) * 50 = 150.
        messageArgs[0] = formatScaled((slot / 10 + 1) * 50, true) + "";
        underline += formatText(0x1c, messageArgs) + "\n";
        underline += formatText(0x141, messageArgs);
        messageArgs[0] = null;
        underline += "\n\n" + getString(29);
    }
    storeNamedRecord(panelBottom, underline, highlightColor, 10, 1, 2, spriteCoords, 0);
  }

  private static void clearPanelText() {
    String[] s1 = (String[]) (String[]) panelBottom[1];
    String[] s2 = (String[]) (String[]) hudSprites[1];
    s2[0] = null;
    s1[0] = null;
  }

  private static int tickTimer(int elapsed, int keys, int extra) {
    elapsedTicks += elapsed;
    // Every 2000 ticks the title row scrolls on, wrapping at its end.
    if (elapsedTicks / 2000 != (elapsedTicks - elapsed) / 2000) {
      if (getFieldValue(hudSprites, 14) == getFieldValue(hudSprites, 16)) {
        setFieldValue(hudSprites, 14, 0);
        measureRecordText(hudSprites);
      } else {
        handleKeyAction(hudSprites, keyMasks[1]);
      }
    }
    return handleKeyAction(panelBottom, keys);
  }

  private static void drawUnitPanel(byte slot, Graphics graphics) {
    int type = countMatches(slot, (byte) 2);
    graphics.setColor(0x5096);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(0xFFFFFF);
    int x = (screenWidth - 126) >> 1;
    int y = screenHeight - 115 - lineHeight;
    graphics.fillRect(x, y, 126, 115);
    graphics.setColor(0);
    graphics.drawRect(x + 4, y + 4, 117, 106);
    // Must match the bar height buildInfoPanel reserves with spriteCoords[3].
    int barHeight = 2 * cellPadding;
    if (type > 7) {
      byte[] layout = (byte[]) (byte[]) hudSprites[0];
      barHeight = readRectValue(layout, 18, 3) - readRectValue(layout, 18, 1);
      graphics.drawLine(x + 4 + 4, y + 8 - 2, x + 126 - 4 - 4 - 1, y + 8 - 2);
      graphics.drawLine(x + 4 + 4, y + 8 - 2 + 4 + barHeight - 1, x + 126 - 4 - 4 - 1, y + 8 - 2 + 4 + barHeight - 1);
    } else {
      graphics.drawRect(x + 4 + 2, y + 4 + 2, 113, 4 + barHeight - 1);
      graphics.setColor(colorTable[type]);
      graphics.fillRect(x + 4 + 2 + 1, y + 4 + 2 + 1, 112, 4 + barHeight - 2);
    }
    // The flag is only set while the title list paints.
    drawingOverlay = true;
    paintList(hudSprites, graphics, x + 4 + 4, y + 8);
    drawingOverlay = false;
    paintList(panelBottom, graphics, x + 4 + 4, y + 8 + 4 + barHeight);
    drawLabel(fontId);
    messageArgs[0] = formatScaled(getUnitValue(slot, 3), true);
    drawString(formatText(0x1e, messageArgs), screenWidth >> 1, y + 115, 17);
    messageArgs[0] = null;
  }

  private static int mapKeyCode(int keyCode) {
    int result = -1;
    // Soft keys are matched with either sign, because devices report them as positive or negative
    // codes.
    if (keyCode == keyLeft || keyCode == -keyLeft) {
      return 0x400000;
    }
    if (keyCode == keyRight || keyCode == -keyRight) {
      return 0x800000;
    }
    if (keyCode == rowCount) {
      return 0x200000;
    }
    // Other negative codes are turned into game actions. Anything outside keyMap yields -1.
    if (keyCode < 0) {
      keyCode = instance.getGameAction(keyCode);
    }
    if (keyCode > -1 && keyCode < keyMap.length) {
      result = keyMap[keyCode];
    }
    return result;
  }

  // Reduces a key bit set to a single key; later masks in the list take precedence.
  private static int computeMoveCost(int keys) {
    int mask = 0;
    {
      mask = keyMasks[0];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[1];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[2];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[3];
      if ((keys & mask) != 0) {
        keys = mask;

      }
      mask = keyMasks[4];
      if ((keys & mask) != 0) {
        keys = mask;

      }
    }
    return keys;
  }

  public static void startTimer(int delay) {
    deadline = GameMIDletMono2.frameTime + delay;
    lastKeys = 0;
    gapY = 0;
  }

  private static void pressKey(int key) {
    // Keys are ignored until the deadline set by startTimer has passed.
    if (deadline > GameMIDletMono2.frameTime) {
      return;
    }
    if (key > 0) {
      int mask = computeMoveCost(key);
      synchronized (lock2) {
        // gapY accumulates presses under the lock until latchKeys drains it into lastKeys, while
        // gapX holds only the latest key.
        gapY |= mask;
      }
      gapX = mask;
      InputController.onKeyPress();
    }
  }

  private static void applyPenalty(int key) {
    if (key > 0) {
      synchronized (lock2) {
        gapX = 0;
      }
      return;
    }
  }

  public static void latchKeys() {
    synchronized (lock2) {
      lastKeys = gapY;
      gapY = 0;
    }
  }

  private static int readInt(byte[] bytes, int offset) {
    // Big-endian. The masks stop sign extension of the lower bytes from spilling into higher ones.
    return bytes[offset] << 24 & 0xFF000000 | bytes[offset + 1] << 16 & 0xFF0000
         | bytes[offset + 2] << 8 & 0xFF00 | bytes[offset + 3] & 0xFF;
  }

  private static short readShort(byte[] bytes, int offset) {
    return (short) (bytes[offset] << 8 & 0xFF00 | bytes[offset + 1] & 0xFF);
  }

  private static int writeInt(byte[] bytes, int offset, int value) {
    bytes[offset] = (byte) (value >> 24 & 0xFF);
    bytes[offset + 1] = (byte) (value >> 16 & 0xFF);
    bytes[offset + 2] = (byte) (value >> 8 & 0xFF);
    bytes[offset + 3] = (byte) (value & 0xFF);
    return value;
  }

  private static short writeShort(byte[] bytes, int offset, short value) {
    bytes[offset] = (byte) (value >> 8 & 0xFF);
    bytes[offset + 1] = (byte) (value & 0xFF);
    return value;
  }

  public static void initMenu() {
    short[] menuBounds = spriteCoords;
    menuBounds[1] = 3;
    menuBounds[0] = 3;
    menuBounds[2] = (short) (screenWidth - 3);
    menuBounds[3] = (short) (screenHeight - 3);
    storeNamedRecord(titleBox, getString(97), fontActive, 10, -1, -1, menuBounds, 0);
    advanceCursor(titleBox);
    int titleHeight = 3 + readRectValue((byte[]) (byte[]) titleBox[0], 18, 3);
    menuBounds[1] = (short) titleHeight;
    menuBounds[3] = (short) (screenHeight - 3 - (getFontHeight(bottomMargin) + 4));
    // Each row here must be at least as long as the matching optionValues row, because indexMap
    // wraps by optionValues length and labels are looked up with the same index.
    labels = new String[][] {{getString(9), getString(10)},
     {"5", "4"},
     {getString(98), getString(99), formatScaled(250, true), formatScaled(500, true), formatScaled(750, true)},
     {formatScaled(1500, true), formatScaled(2000, true), formatScaled(500, true), formatScaled(1000, true)},
     {formatScaled(200, true), formatScaled(400, true), getString(98), formatScaled(100, true)},
     {"0", "2", "4"},
     {getString(10), getString(9)},
     {getString(9), getString(10)},
     };
    int menuPadding = lineHeight / 3;
    menuBounds[0] = (short) (3 + menuPadding);
    menuBounds[2] = (short) (screenWidth - 3 - menuPadding);
    storeMenuRecord(menuBox, true, fontId, fontActive, -1, 10, 0, menuBounds, 0);
    String optionLabel = labels[0][indexMap[0]];
    appendRecord(menuBox, getString(100), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[1][indexMap[1]];
    appendRecord(menuBox, getString(101), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[2][indexMap[2]];
    appendRecord(menuBox, getString(102), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[3][indexMap[3]];
    appendRecord(menuBox, getString(103), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[4][indexMap[4]];
    appendRecord(menuBox, getString(104), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[5][indexMap[5]];
    appendRecord(menuBox, getString(105), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[6][indexMap[6]];
    appendRecord(menuBox, getString(106), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
    optionLabel = labels[7][indexMap[7]];
    appendRecord(menuBox, getString(107), 1, 0);
    appendRecord(menuBox, optionLabel, 1, 4);
  }

  public static void pauseGame() {
    for (int i = 0; i < 8; i++) {
      writeRecordString(menuBox, (i << 1) + 1, labels[i][indexMap[i]], 1, 4);
    }
  }

  public static void resetMenu() {
    for (int i = 0; i < indexMap.length; i++) {
      indexMap[i] = 0;
    }
    pauseGame();
  }

  public static void layoutMenu() {
    setFieldValue(menuBox, 27, 0);
    adjustScroll(menuBox, -1);
    adjustScroll(menuBox, 1);
  }

  public static int handleInput(int key, int flags, int extra) {
    // Returns 0 for the 0x800000 key, 1 for the key in keyMasks[4] (or 0x400000, which is folded
    // into it), and 2 otherwise.
    int result = 2;
    int event = flags;
    if ((event & 0x400000) != 0) {
      event |= keyMasks[4];
    }
    int delta = 0;
    if ((event & keyMasks[2]) != 0) {
      delta = -1;
    } else if ((event & keyMasks[3]) != 0) {
      delta = 1;
    }
    if (menuMode == 0 && delta != 0) {
      needsRedraw = true;
      // The menu holds a name record and a value record per option, so the cursor index halved is
      // the option and (i << 1) + 1 is its value record.
      int i = getFieldValue(menuBox, 27) >> 1;
      int b0 = optionValues[i].length;
      // Adding the length before the modulo keeps the index non-negative: with 3 options at index
      // 0, stepping -1 gives (0 + 3 - 1) % 3 = 2.
      indexMap[i] = (byte) ((indexMap[i] + b0 + delta) % b0);
      pauseGame();
    } else if ((event & 0x800000) != 0) {
      result = 0;
    } else if ((event & keyMasks[4]) != 0) {
      result = 1;
    } else if (handleKeyAction(menuBox, event) > -1) {
      needsRedraw = true;
    }
    return result;
  }

  public static void paintSelection(Graphics graphics) {
    InputController.paintBackground(graphics);
    drawFrame((byte[]) (byte[]) titleBox[0], 18, graphics, 0xDA0000, 0, 0);
    paintList(titleBox, graphics, 0, 0);
    paintList(menuBox, graphics, 0, 0);
    if (menuMode == 0) {
      int arrowSize = lineHeight / 3;
      byte[] data = (byte[]) (byte[]) menuBox[0];
      int maxEntries = getFieldValue(menuBox, 13);
      int entries;
      if ((entries = getFieldValue(menuBox, 11)) > maxEntries) {
        entries = maxEntries;
      }
      // The visible rows are centred vertically in the menu rectangle, then the arrows move to the
      // cursor row relative to the scroll position.
      int top, arrowY = (top = readRectValue(data, 18, 1)) + (readRectValue(data, 18, 3) - top - entries * lineHeight >> 1);
      arrowY += (getFieldValue(menuBox, 27) - getFieldValue(menuBox, 14) + 1) * lineHeight;
      short left = readRectValue(data, 18, 0);
      short right = readRectValue(data, 18, 2);
      graphics.setColor(0xFFE600);
      // The left arrow is one pixel wide at its outer tip and widens toward the list. The right
      // arrow mirrors it.
      drawSkewedColumns(graphics, arrowY - 1, arrowY, left - arrowSize, arrowY - arrowSize, arrowY + arrowSize - 1, left - 1);
      drawSkewedColumns(graphics, arrowY - arrowSize, arrowY + arrowSize - 1, right, arrowY - 1, arrowY, right + arrowSize - 1);
    }
  }

  // fraction is in 1/1024 units of the bar's inner width.
  public static void fillBar(Graphics graphics, int fraction, int x, int y, int width, int height, int borderColor, int fillColor) {
    graphics.setColor(fillColor);
    // For example, fraction 512 on a bar 104 wide fills (100 * 512) >> 10 = 50 pixels.
    graphics.fillRect(x + 2, y + 2, (width - 4) * fraction >> 10, height - 4);
    graphics.setColor(borderColor);
    graphics.drawRect(x, y, width - 1, height - 1);
  }

  private static void drawFrame(byte[] bytes, int offset, Graphics g, int borderColor, int dx, int dy) {
    short left = readRectValue(bytes, offset, 0);
    short top = readRectValue(bytes, offset, 1);
    short right = readRectValue(bytes, offset, 2);
    short bottom = readRectValue(bytes, offset, 3);
    // The outer outline switches to grey when the border itself is white so it stays visible.
    g.setColor(borderColor == 0xFFFFFF ? 0xCFCFCF : 0xFFFFFF);
    g.drawRect(left + dx - 2, top + dy - 3, right - left + 3, bottom - top + 5);
    g.drawRect(left + dx - 3, top + dy - 2, right - left + 5, bottom - top + 3);
    g.setColor(borderColor);
    g.fillRect(left + dx - 1, top + dy - 1, right - left + 2, bottom - top + 2);
  }

  // Fills a shape row by row, interpolating both edges in 22.10 fixed point.
  private static void drawSkewedRows(Graphics g, int startA, int startB, int top, int endA, int endB, int bottom) {
    for (int y = top; y <= bottom; y++) {
      g.drawLine(
           ((startA << 10) + 512 + ((endA - startA) * (y - top) << 10) / (bottom - top)) >> 10,
           y,
           ((startB << 10) + 512 + ((endB - startB) * (y - top) << 10) / (bottom - top)) >> 10,
           y);
    }
  }

  // Fills a shape column by column, interpolating both edges in 22.10 fixed point.
  public static void drawSkewedColumns(Graphics g, int startA, int startB, int left, int endA, int endB, int right) {
    // left and right must differ when the loop runs, or the division throws.
    for (int x = left; x <= right; x++) {
      g.drawLine(
           x,
           ((startA << 10) + 512 + ((endA - startA) * (x - left) << 10) / (right - left)) >> 10,
           x,
           ((startB << 10) + 512 + ((endB - startB) * (x - left) << 10) / (right - left)) >> 10);
    }
  }
}
