/*
 * Static game state and helpers for a board trading game canvas, all kept in static fields shared
 * by every method. Per-square property records in `properties` are read and written through
 * `propertyValue`, which packs prices and rents as big-endian shorts; buying, building, mortgaging
 * and freeing squares update those records and move money through `addMoney`. Deed cards, the
 * options panel and drawing primitives reuse the scratch `bounds` rectangle and `formatArgs`
 * array, so each must be filled just before use. Key events arrive on the UI thread as masks in
 * `pendingKeys` under `inputLock`, and `pollKeys` turns them into one `keysPressed` snapshot per
 * frame.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas
  implements CommandListener
{
  public static boolean running = false;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean optionsChanged;
  private static byte[][] resourceData;
  private static boolean resourcesLoaded;
  private static Class resourceClass;
  public static boolean drawingTitle;
  public static int gameState;
  public static int nextGameState;
  public static int frameCounter;
  public static int menuSelection;
  public static int menuScroll;
  public static int dialogState;
  public static byte activePlayer;
  public static short[] layoutMetrics;
  public static int cameraX;
  public static int cameraY;
  public static int boardOffset;
  public static byte[] boardLayout;
  public static int[] colorTable;
  /**
   * Scratch rectangle as left, top, right, bottom, overwritten by each layout method before it
   * calls into the text boxes.
   */
  public static short[] bounds;
  public static int tokenX;
  public static int tokenY;
  public static int animStep;
  public static int animTimer;
  public static int messageTimer;
  // one record per board square: [0] purchasable, [1] state (0 free, 1 owned, 2 mortgaged, 3 fixed),
  // [2] owner, [5] buildings, short values at 3 (price) and 7..15 (rents)
  public static byte[][] properties;
  public static Object[] titleText;
  public static Object[] bodyText;
  /**
   * Milliseconds the deed card has been shown; `scrollDeedCard` uses it to find each 2000 ms
   * boundary.
   */
  public static int scrollTotal;
  private static Object inputLock;
  /**
   * Keys for the current frame, copied from `pendingKeys` by `pollKeys`; presses between two polls
   * are ORed together.
   */
  public static int keysPressed;
  public static int keyHeld;
  public static int pendingKeys;
  public static int fireKeyCode;
  private static int[] gameActionMap;
  public static int[] keyMasks;
  /**
   * Until `GameMIDletMono2.frameTime` passes this value, `handleKeyPress` drops every press.
   */
  public static long inputBlockedUntil;
  public static byte optionMode;
  public static int[][] optionValues;
  public static String[][] optionLabels;
  public static byte[] optionIndices;
  public static Object[] optionTitle;
  public static Object[] optionList;
  /**
   * Houses and hotels left in the bank, adjusted by `setBuildings` on every change of building
   * count.
   */
  public static byte bankHouses;
  public static byte bankHotels;
  public static int layoutWidth;
  public static int layoutHeight;
  /**
   * Scratch arguments for `formatLabel`; callers set the slots they need and null them afterwards
   * so no value leaks into the next label.
   */
  public static String[] formatArgs;
  public static int fontHint;
  public static int fontMenu;
  public static int fontTitle;
  public static int fontText;
  public static int rowHeight;
  public static int textLineHeight;
  public static int leftSoftKey;
  public static int rightSoftKey;
  public static int softKeyFont;
  public static Image backBuffer;
  public static GameScreen instance;
  public static GameMIDletMono2 midlet;
  public static Display display;

  /**
   * Walks all 40 squares. Clearing the owner field first means the later `setBuildings` call finds
   * no owner, so removing houses returns them to the bank without paying anyone. Squares in state
   * 3 keep their state, but their owner field is still set to -1.
   */
  public static final void resetProperties()
  {
    for (byte square = 0; square < 40; square++) {
      setPropertyValue(square, 2, -1);
      if (getPropertyValue(square, 1) != 3)
        setOwner(square, (byte)-1);
      if (getPropertyValue(square, 0) == 1)
        setBuildings(square, 0, 0);
    }
  }

  public static final void setBuildings(byte square, int count, int paidCount)
  {
    byte[] property;
    byte previous = (property = properties[square])[5];
    // Building price is derived from the group in steps of 50: group 0 or 1 gives 50, group 2
    // gives 100, group 7 gives 200.
    int price = ((getPropertyInfo(square, (byte)2) >> 1) + 1) * 50;
    // A negative `paidCount` means the change is charged against the previous count.
    if (paidCount < 0)
      paidCount = previous;
    if (previous != count) {
      property[5] = (byte)count;
      int maxLevel = optionValues[1][optionIndices[1]];
      // The option-chosen top level counts as a hotel. Reaching it returns the previous houses to
      // the bank and takes one hotel. Leaving it returns the hotel and takes `count` houses.
      if (count == maxLevel) {
        bankHouses += previous;
        bankHotels--;
      } else if (previous == maxLevel) {
        bankHouses -= count;
        bankHotels++;
      } else {
        bankHouses -= count - previous;
      }
      byte owner;
      if ((owner = (byte)getPropertyValue(square, 2)) > -1) {
        // Each half-price step is applied once, and again when positive, so gains pay full price
        // and losses half. Example: `previous` 3, `count` 1, default `paidCount` 3 gives `sold` 0
        // and `bought` -2, crediting 2 × `price`/2. Going from 2 to 3 instead debits one full
        // `price`.
        int sold = previous - paidCount;
        addMoney(owner, (short)(sold * (price >> 1)));
        if (sold > 0)
          addMoney(owner, (short)(sold * (price >> 1)));
        int bought = count - paidCount;
        addMoney(owner, (short)-(bought * (price >> 1)));
        if (bought > 0)
          addMoney(owner, (short)-(bought * (price >> 1)));
      }
    }
  }

  public static final int getPropertyValue(byte square, int index)
  {
    return propertyValue(properties[square], index, -1, false);
  }

  public static final void setPropertyValue(byte square, int index, int value)
  {
    propertyValue(properties[square], index, value, true);
  }

  /**
   * Every field first reads or writes its single byte. For indices 3, 7, 9, 11, 13 and 15 the
   * value spans that byte and the next one as a big-endian short, so those indices must never be
   * used for one-byte fields. Index 6 is read as a single byte.
   */
  private static int propertyValue(byte[] property, int index, int value, boolean write)
  {
    int result = property[index];
    if (write) {
      result = value;
      property[index] = (byte)value;
    }
    switch (index) {
    case 3:
    case 7:
    case 9:
    case 11:
    case 13:
    case 15:
      // these fields are stored as two-byte values
      if (write) {
        result = writeShort(property, index, (short)value);
        break;
      }
      result = readShort(property, index);
      break;
    default:
      break;
    }
    return result;
  }

  /**
   * A negative `price` charges the square's list price from field 3. The state is set to owned
   * without checking the square's current state.
   */
  public static final void buyProperty(byte square, byte player, short price)
  {
    byte[] property;
    (property = properties[square])[1] = 1;
    property[2] = player;
    if (price < 0)
      price = (short)getPropertyValue(square, 3);
    addMoney(player, (short)-price);
  }

  /**
   * Squares in state 3 are left untouched. A negative player frees the square. Otherwise a free
   * square becomes owned, and a mortgaged one stays mortgaged under its new owner.
   */
  public static final void setOwner(byte square, byte player)
  {
    byte[] property;
    if ((property = properties[square])[1] != 3) {
      property[2] = player;
      if (player < 0) {
        property[1] = 0;
        return;
      }
      if (property[1] == 0)
        property[1] = 1;
    }
  }

  /**
   * Half the list price, plus 10% by integer division when `withInterest` is set: a price of 220
   * gives 110, then 121. Mortgaging an owned square credits the owner, and lifting a mortgage
   * debits the same amount. Any other combination moves no money.
   */
  public static final void setMortgaged(byte square, boolean mortgage, boolean withInterest)
  {
    byte[] property = properties[square];
    short amount = (short)(getPropertyValue(square, 3) >> 1);
    if (withInterest)
      amount += amount / 10;
    byte state = property[1];
    if (mortgage && state == 1) {
      property[1] = 2;
    } else if (!mortgage && state == 2) {
      property[1] = 1;
      amount = (short)-amount;
    } else {
      amount = 0;
    }
    byte owner;
    if ((owner = (byte)getPropertyValue(square, 2)) > -1)
      addMoney(owner, amount);
  }

  /**
   * A negative `level` asks for the rent at the current building count, and gives 0 while the
   * square is free or mortgaged. The top option level is mapped to slot 5. Levels 1 to 5 read
   * shorts at indices 7, 9, 11, 13 and 15. Level 0 reads byte 6, doubled when the owner holds the
   * whole group.
   */
  public static final int getRent(byte square, int level)
  {
    byte[] property;
    if ((property = properties[square])[0] == 0)
      return 0;
    byte state = property[1];
    if (level < 0) {
      if (state == 2 || state == 0)
        return 0;
      level = property[5];
    }
    int index = 6;
    if (level > 0) {
      if (level == optionValues[1][optionIndices[1]])
        level = 5;
      index = 7 + (level - 1 << 1);
    }
    int rent = getPropertyValue(square, index);
    if (level == 0 && ownsWholeGroup(square))
      rent <<= 1;
    return rent;
  }

  /**
   * Both text boxes are created once and then reused. The body's size depends on `textLineHeight`,
   * so that value must be set before the first call.
   */
  public static final void buildDeedCard(byte square)
  {
    scrollTotal = 0;
    if (titleText == null) {
      titleText = createTextBox(34, 1);
      bodyText = createTextBox(26 + 4 * (126 / textLineHeight + 1), 1);
    }
    bounds[1] = 0;
    bounds[0] = 0;
    bounds[2] = 110;
    bounds[3] = (short)(2 * textLineHeight);
    int group = getPropertyInfo(square, (byte)2);
    int font = fontText;
    // Groups below 8 use `fontTitle` when their bit in `colorTable[24]` is clear, and `fontText`
    // otherwise.
    if (group < 8 && (colorTable[24] & 1 << group) == 0)
      font = fontTitle;
    String name;
    int comma;
    // Only the part of the label before the first comma becomes the card title.
    if ((comma = (name = getLabel(356 + square)).indexOf(',')) > -1)
      name = name.substring(0, comma);
    initPageWithName(titleText, name, font, 10, -1, -1, bounds, 0);
    if (group > 7)
      updateSlot(titleText);
    // The body height is whatever is left of the 115-pixel card below the title's bottom edge plus
    // an 18-pixel margin.
    bounds[3] = (short)(115 - (18 + readShortSlot((byte[])titleText[0], 18, 3)));
    String text = "";
    String body;
    switch (group) {
    case 8:
      // Four rent lines: 25, 50, 100 and 200, from `25 << i`. Label 26 is used for the first line,
      // 354 for the second, and 355 with a count of 3 or 4 for the others.
      for (int i = 0; i < 4; i++) {
        int labelId;
        if (i > 0) {
          formatArgs[0] = Integer.toString(i + 1);
          labelId = 355;
          if (i == 1)
            labelId = 354;
        } else {
          labelId = 26;
        }
        text = text + formatLabel(labelId, formatArgs) + " " + formatScaled(25 << i, i == 0) + "\n";
        formatArgs[0] = null;
      }
      body = text + "\n" + getLabel(27) + " " + formatScaled(getPropertyValue(square, 3) >> 1, true);
      break;
    case 9:
      body = text + getLabel(319) + "\n\n" + getLabel(320) + "\n\n" + getLabel(27) + " "
        + formatScaled(getPropertyValue(square, 3) >> 1, true);
      break;
    default:
      for (int i = 0; i <= 5; i++) {
        int labelId = -1;
        String label = null;
        int offset;
        // Offsets 0, 1, 3, 5, 7 and 9 address rent fields 6, 7, 9, 11, 13 and 15, matching the
        // layout `getRent` reads.
        if ((offset = i << 1) > 0)
          offset--;
        if (i == 0) {
          label = getLabel(26).toUpperCase();
        } else if (i == 1) {
          labelId = 31;
        } else if (i == 5) {
          labelId = 33;
        } else {
          formatArgs[0] = Integer.toString(i);
          labelId = 32;
        }
        String value = formatScaled(getPropertyValue(square, 6 + offset), i < 2 || i == 5) + "\n";
        if (label == null)
          label = formatLabel(labelId, formatArgs);
        text = text + label + " " + value;
        formatArgs[1] = null;
        formatArgs[0] = null;
      }
      String withMortgage = text + getLabel(27) + " "
        + formatScaled(getPropertyValue(square, 3) >> 1, true) + "\n";
      // House cost here comes from the board side: squares 0–9 give 50, 10–19 give 100, and so on.
      formatArgs[0] = formatScaled((square / 10 + 1) * 50, true);
      String withHouses = withMortgage + formatLabel(28, formatArgs) + "\n";
      String withHotel = withHouses + formatLabel(321, formatArgs);
      formatArgs[0] = null;
      body = withHotel + "\n\n" + getLabel(29);
      break;
    }
    initPageWithName(bodyText, body, fontText, 10, 1, 2, bounds, 0);
  }

  public static final void clearDeedCard()
  {
    String[] bodyLines = (String[])bodyText[1];
    ((String[])titleText[1])[0] = null;
    bodyLines[0] = null;
  }

  /**
   * A step fires when the total crosses a multiple of 2000. For example, 1900 plus 200 gives 2100,
   * and 2100/2000 = 1 differs from 1900/2000 = 0. At each step, when title field 14 has reached
   * field 16 it is reset and laid out again; otherwise a `keyMasks[1]` press is fed to the title.
   * The body's `queryValue` result is returned.
   */
  public static final int scrollDeedCard(int elapsed, int keys, int keyCode)
  {
    scrollTotal += elapsed;
    // every 2000 ms the title advances one step, returning to the start at its end
    if (scrollTotal / 2000 != (scrollTotal - elapsed) / 2000) {
      if (getField(titleText, 14) == getField(titleText, 16)) {
        setField(titleText, 14, 0);
        relayoutTextBox(titleText);
      } else {
        queryValue(titleText, elapsed, keyMasks[1], 0);
      }
    }
    return queryValue(bodyText, elapsed, keys, keyCode);
  }

  public static final void drawDeedCard(byte square, Graphics graphics)
  {
    int group = getPropertyInfo(square, (byte)2);
    graphics.setColor(3342540);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(16777215);
    // The 126×115 card is centred horizontally and ends `rowHeight` above the screen bottom,
    // leaving room for the price line.
    int x = screenWidth - 126 >> 1;
    int y = screenHeight - 115 - rowHeight;
    graphics.fillRect(x, y, 126, 115);
    graphics.setColor(0);
    graphics.drawRect(x + 4, y + 4, 117, 106);
    int titleHeight = 2 * textLineHeight;
    // Groups above 7 get two rules framing the title, with the height taken from the title box.
    // Other groups get a band filled with `colorTable[group]`.
    if (group > 7) {
      byte[] box;
      titleHeight = readShortSlot(box = (byte[])titleText[0], 18, 3) - readShortSlot(box, 18, 1);
      graphics.drawLine(x + 4 + 4, y + 8 - 2, x + 126 - 4 - 4 - 1, y + 8 - 2);
      graphics.drawLine(x + 4 + 4, y + 8 - 2 + 4 + titleHeight - 1, x + 126 - 4 - 4 - 1, y + 8 - 2 + 4 + titleHeight - 1);
    } else {
      graphics.drawRect(x + 4 + 2, y + 4 + 2, 113, 4 + titleHeight - 1);
      graphics.setColor(colorTable[group]);
      graphics.fillRect(x + 4 + 2 + 1, y + 4 + 2 + 1, 112, 4 + titleHeight - 2);
    }
    // The flag is true only while the title box draws.
    drawingTitle = true;
    drawEntries(titleText, graphics, x + 4 + 4, y + 8);
    drawingTitle = false;
    drawEntries(bodyText, graphics, x + 4 + 4, y + 8 + 4 + titleHeight);
    setFont(fontHint);
    formatArgs[0] = formatScaled(getPropertyValue(square, 3), true);
    // Anchor 17 is `Graphics.TOP | Graphics.HCENTER`, centring the full list price under the card.
    drawText(formatLabel(30, formatArgs), screenWidth >> 1, y + 115, 17);
    formatArgs[0] = null;
  }

  /**
   * Soft keys match with either sign and return `0x400000` (left) or `0x800000` (right); the fire
   * key returns `0x200000`. Negative codes go through `getGameAction` first. Any code outside
   * `gameActionMap` gives -1, which `handleKeyPress` ignores because it only accepts positive
   * values.
   */
  public static final int mapKeyCode(int keyCode)
  {
    int mask = -1;
    if (keyCode != leftSoftKey && keyCode != -leftSoftKey) {
      if (keyCode != rightSoftKey && keyCode != -rightSoftKey) {
        if (keyCode == fireKeyCode)
          return 2097152;
        if (keyCode < 0)
          keyCode = instance.getGameAction(keyCode);
        if (keyCode > -1 && keyCode < gameActionMap.length)
          mask = gameActionMap[keyCode];
        return mask;
      }
      return 8388608;
    }
    return 4194304;
  }

  // reduces a key bit set to the last matching mask in keyMasks
  private static int pickKeyMask(int keys)
  {
    int mask0 = keyMasks[0];
    if ((keys & mask0) != 0)
      keys = mask0;
    int mask1 = keyMasks[1];
    if ((keys & mask1) != 0)
      keys = mask1;
    int mask2 = keyMasks[2];
    if ((keys & mask2) != 0)
      keys = mask2;
    int mask3 = keyMasks[3];
    if ((keys & mask3) != 0)
      keys = mask3;
    int mask4 = keyMasks[4];
    if ((keys & mask4) != 0)
      keys = mask4;
    return keys;
  }

  /**
   * Clears both the pending and the polled keys, so nothing pressed before the block reaches the
   * game.
   */
  public static final void blockInput(int delay)
  {
    synchronized (inputLock) {
      inputBlockedUntil = GameMIDletMono2.frameTime + delay;
      keysPressed = 0;
      pendingKeys = 0;
    }
  }

  /**
   * The block is checked again inside the lock because `blockInput` may run between the first
   * check and taking the lock. `keyHeld` is set outside the lock.
   */
  public static final void handleKeyPress(int keys)
  {
    if (inputBlockedUntil > GameMIDletMono2.frameTime)
      return;
    if (keys > 0) {
      int mask = pickKeyMask(keys);
      synchronized (inputLock) {
        if (inputBlockedUntil > GameMIDletMono2.frameTime)
          return;
        pendingKeys |= mask;
      }
      keyHeld = mask;
      notifyInput();
    }
  }

  /**
   * Any positive release clears `keyHeld`, whichever key it was.
   */
  public static final void handleKeyRelease(int keys)
  {
    if (keys > 0) {
      synchronized (inputLock) {
        keyHeld = 0;
      }
      return;
    }
  }

  public static final void pollKeys()
  {
    synchronized (inputLock) {
      keysPressed = pendingKeys;
      pendingKeys = 0;
    }
  }

  /**
   * Big-endian: bytes 1, 2, 3, 4 give `0x01020304`.
   */
  public static final int readInt(byte[] data, int offset)
  {
    return data[offset] << 24 & 0xFF000000 |
      data[(offset + 1)] << 16 & 0xFF0000 |
      data[(offset + 2)] << 8 & 0xFF00 |
      data[(offset + 3)] & 0xFF;
  }

  public static final short readShort(byte[] data, int offset)
  {
    return (short)(data[offset] << 8 & 0xFF00 | 
      data[(offset + 1)] & 0xFF);
  }

  /**
   * Stores `value` big-endian into four bytes starting at `offset` and returns it unchanged.
   */
  public static final int readBits(byte[] data, int offset, int value)
  {
    data[offset] = (byte)(value >> 24 & 0xFF);
    data[(offset + 1)] = (byte)(value >> 16 & 0xFF);
    data[(offset + 2)] = (byte)(value >> 8 & 0xFF);
    data[(offset + 3)] = (byte)(value & 0xFF);
    return value;
  }

  public static final short writeShort(byte[] data, int offset, short value)
  {
    data[offset] = (byte)(value >> 8 & 0xFF);
    data[(offset + 1)] = (byte)(value & 0xFF);
    return value;
  }

  /**
   * Title and list share the same inset rectangle. The list starts 3 pixels below the title's
   * bottom and stops above the soft-key bar. It is then narrowed by `rowHeight`/3 on each side,
   * leaving room for the arrows drawn by `drawOptionPanel`.
   */
  public static final void initOptionPanel()
  {
    bounds[1] = (bounds[0] = 3);
    bounds[2] = (short)(screenWidth - 3);
    bounds[3] = (short)(screenHeight - 3);
    initPageWithName(optionTitle, getLabel(97), fontMenu, 10, 
      -1, -1, bounds, 0);
    updateSlot(optionTitle);
    bounds[1] = (short)(readShortSlot((byte[])optionTitle[0], 18, 3) + 3);
    bounds[3] = (short)(screenHeight - 3 - (measureLevel(softKeyFont) + 4));
    // Each row's length must match `optionValues` for the same row, because `handleOptionInput`
    // wraps indices by `optionValues[k].length` and this array is indexed with the result.
    optionLabels = new String[][] { { getLabel(9), getLabel(10) }, 
      { "5", "4" }, 
      { getLabel(98), 
        getLabel(99), 
        GameScreen.formatScaled(250, true), 
        GameScreen.formatScaled(500, true), 
        GameScreen.formatScaled(750, true) }, 
      { GameScreen.formatScaled(1500, true), 
        GameScreen.formatScaled(2000, true), 
        GameScreen.formatScaled(500, true), 
        GameScreen.formatScaled(1000, true) }, 
      { GameScreen.formatScaled(200, true), 
        GameScreen.formatScaled(400, true), 
        getLabel(98), GameScreen.formatScaled(100, true) }, 
      { "0", "2", "4" }, { getLabel(10), getLabel(9), }, 
      { getLabel(9), getLabel(10) } };

    int i1 = rowHeight / 3;
    bounds[0] = (short)(3 + i1);
    bounds[2] = (short)(screenWidth - 3 - i1);
    initRecord(optionList, true, 
      fontHint, fontMenu, -1, 10, 0, 
      bounds, 0);
    // Entries alternate label (column 0) and value (column 4), so option *i*'s value sits at entry
    // 2*i*+1.
    String str = optionLabels[0][optionIndices[0]];
    appendString(optionList, getLabel(100), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[1][optionIndices[1]];
    appendString(optionList, getLabel(101), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[2][optionIndices[2]];
    appendString(optionList, getLabel(102), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[3][optionIndices[3]];
    appendString(optionList, getLabel(103), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[4][optionIndices[4]];
    appendString(optionList, getLabel(104), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[5][optionIndices[5]];
    appendString(optionList, getLabel(105), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[6][optionIndices[6]];
    appendString(optionList, getLabel(106), 1, 0);
    appendString(optionList, str, 1, 4);
    str = optionLabels[7][optionIndices[7]];
    appendString(optionList, getLabel(107), 1, 0);
    appendString(optionList, str, 1, 4);
  }

  public static final void refreshOptionLabels()
  {
    for (int i = 0; i < 8; i++)
      setString(optionList, (i << 1) + 1, optionLabels[i][optionIndices[i]], 1, 4);
  }

  public static final void resetOptions()
  {
    for (int i = 0; i < optionIndices.length; i++)
      optionIndices[i] = 0;
    refreshOptionLabels();
  }

  public static final void focusOptionRow()
  {
    // Field 27 is the focused entry; `handleOptionInput` halves it to find the option row.
    setField(optionList, 27, 0);
    countSlots(optionList, -1);
    countSlots(optionList, 1);
  }

  /**
   * Returns 2 to stay in the panel, 0 for the right soft key, and 1 for the left soft key or
   * `keyMasks[4]`.
   */
  public static final int handleOptionInput(int elapsed, int keys, int keyCode)
  {
    int i = 2;
    if ((keys & 0x400000) != 0)
      keys |= keyMasks[4];
    int j = 0;
    if ((keys & keyMasks[2]) != 0)
      j = -1;
    else if ((keys & keyMasks[3]) != 0)
      j = 1;
    // In mode 0, a left or right press cycles the focused option, and this takes precedence over
    // soft keys in the same key set. Adding `m` keeps the index non-negative: index 0 of 2 moved
    // by -1 gives (0+2-1)%2 = 1.
    if ((optionMode == 0) && (j != 0)) {
      optionsChanged = true;
      int k = getField(optionList, 27) >> 1;
      int m = optionValues[k].length;
      optionIndices[k] = (byte)((optionIndices[k] + m + j) % m);
      refreshOptionLabels();
    } else if ((keys & 0x800000) != 0) {
      i = 0;
    } else if ((keys & keyMasks[4]) != 0) {
      i = 1;
    } else if (queryValue(optionList, elapsed, keys, keyCode) > -1) {
      optionsChanged = true;
    }
    return i;
  }

  public static final void drawOptionPanel(Graphics graphics)
  {
    drawBackdrop(graphics);
    drawBox((byte[])optionTitle[0], 18, graphics, 
      14286848, 0, 0);
    drawEntries(optionTitle, graphics, 0, 0);
    drawEntries(optionList, graphics, 0, 0);
    if (optionMode == 0) {
      // arrows on both sides of the selected row
      int i = rowHeight / 3;
      byte[] box = (byte[])optionList[0];
      int total = getField(optionList, 13);
      int visible;
      if ((visible = getField(optionList, 11)) > total)
        visible = total;
      short top = readShortSlot(box, 18, 1);
      // The visible rows are centred vertically in the list box. `y` is the middle line of the
      // focused row, counted from the first visible entry.
      int listTop = top + (readShortSlot(box, 18, 3) - top - visible * rowHeight >> 1);
      int y = listTop + (getField(optionList, 27) - 
        getField(optionList, 14) + 1) * rowHeight;
      short left = readShortSlot(box, 18, 0);
      short right = readShortSlot(box, 18, 2);
      graphics.setColor(16770560);
      // Each arrow is `rowHeight`/3 wide. The left one narrows to a 2-pixel tip at `left - i`, and
      // the right one tapers to its tip at `right + i - 1`.
      drawSlantedFillY(graphics, y - 1, y, left - i, y - i, y + i - 1, left - 1);

      drawSlantedFillY(graphics, y - i, y + i - 1, right, y - 1, y, right + i - 1);
    }
  }

  /**
   * `progress` is in 1/1024 units: 512 fills half of the inner width, which is inset 2 pixels on
   * each side. The frame is drawn last, over the fill edges.
   */
  public static final void drawProgressBar(Graphics graphics, int progress, int x, int y, int width, int height, int frameColor, int fillColor)
  {
    graphics.setColor(fillColor);
    graphics.fillRect(x + 2, y + 2, 
      (width - 4) * progress >> 10, height - 4);

    graphics.setColor(frameColor);
    graphics.drawRect(x, y, width - 1, height - 1);
  }

  /**
   * The four slot shorts are taken as left, top, right, bottom. Two offset outlines give cut
   * corners, grey when the fill is white and white otherwise, and the fill extends 1 pixel beyond
   * the slot rectangle.
   */
  public static final void drawBox(byte[] data, int offset, Graphics graphics, int color, int dx, int dy) {
    short s1 = readShortSlot(data, offset, 0);
    short s2 = readShortSlot(data, offset, 1);
    short s3 = readShortSlot(data, offset, 2);
    short s4 = readShortSlot(data, offset, 3);
    if (color == 16777215)
      graphics.setColor(13619151);
    else {
      graphics.setColor(16777215);
    }
    graphics.drawRect(s1 + dx - 2, s2 + dy - 3, s3 - s1 + 3, s4 - s2 + 5);

    graphics.drawRect(s1 + dx - 3, s2 + dy - 2, s3 - s1 + 5, s4 - s2 + 3);

    graphics.setColor(color);
    graphics.fillRect(s1 + dx - 1, s2 + dy - 1, s3 - s1 + 2, s4 - s2 + 2);
  }

  /**
   * Each row from `startLine` to `endLine` gets a horizontal line whose ends move linearly, in
   * 10-bit fixed point with 512 added for rounding. `startLine` must differ from `endLine`, or the
   * division fails.
   */
  public static final void drawSlantedFillX(Graphics graphics, int startFrom, int startTo, int startLine, int endFrom, int endTo, int endLine) {
    for (int i = startLine; i <= endLine; i++) {
      graphics.drawLine((startFrom << 10) + 512 + 
        (endFrom - startFrom << 10) * (i - startLine) / 
        (endLine - startLine) >> 10, i, 
        (startTo << 10) + 512 + 
        (endTo - startTo << 10) * (i - startLine) / 
        (endLine - startLine) >> 10, i);
    }
  }

  /**
   * Same as `drawSlantedFillX` with the axes swapped: one vertical line per column.
   */
  public static final void drawSlantedFillY(Graphics graphics, int startFrom, int startTo, int startLine, int endFrom, int endTo, int endLine) {
    for (int i = startLine; i <= endLine; i++) {
      graphics.drawLine(i, (startFrom << 10) + 512 + 
        (endFrom - startFrom << 10) * (i - startLine) / 
        (endLine - startLine) >> 10, i, 
        (startTo << 10) + 512 + 
        (endTo - startTo << 10) * (i - startLine) / 
        (endLine - startLine) >> 10);
    }
  }

  /**
   * Layout is rebuilt only when the size changes, but `finishLayout` runs on every call.
   */
  public static final void setSize(int width, int height) {
    if ((width != layoutWidth) || (layoutHeight != height)) {
      layoutWidth = width;
      layoutHeight = height;
      updateLayout();
      setOffsets(layoutWidth, layoutHeight);
    }
    finishLayout();
  }
}
