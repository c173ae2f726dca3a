package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: board drawing, in-game menus and saving. All state is static. The game is saved in
 * record "s" and the per-turn status in record "st".
 */
public final class GameCore extends Canvas implements CommandListener {
   public static boolean active = false;
   private Graphics canvasGraphics;
   public static int screenWidth;
   public static int screenHeight;
   public static int redrawNeeded = 0;
   private static int[] counters;
   private static byte[][] bitmapData;
   private static InputStream resourceStream;
   private static DataInputStream dataInput;
   public static int scrollOffset;
   public static byte mode2;
   public static boolean aiEnabled;
   public static int bonusPoints2;
   public static int bubbleCount;
   public static int score;
   public static int animTimer;
   public static byte phase2;
   public static int level;
   public static int menuY;
   public static final byte[] ROW_OFFSETS;
   public static final byte[] COL_OFFSETS;
   public static final short[] spriteCoords;
   public static byte currentPlayer;
   public static byte[][] boardRows;
   public static Thread worker;
   public static short[] itemCosts;
   public static int animStep;
   public static final byte[] indexMap;
   public static int hitCount;
   public static int playerMp;
   public static int playerGold;
   public static int playerLevel;
   public static short coinsNeeded;
   public static byte lastRow;
   public static byte lastCol;
   public static byte difficulty;
   public static int nextState;
   public static byte slotCount;
   public static byte actor;
   public static byte cursorX2;
   public static byte animFrame;
   public static byte mode;
   public static byte[] savedStatus;
   public static boolean soundPlayed;
   public static boolean hideOverlay;
   public static byte[] headerLayout;
   public static byte screenState;
   public static boolean needsRedraw2;
   public static Object[] mainMenuItems2;
   public static Object[] subMenuItems;
   public static Object[] activeMenu;
   public static Object[] helpMenuItems;
   public static Object[] fallbackSprites;
   public static Object[] exitItems;
   public static boolean hasTimeLimit;
   public static String[] messageArgs;
   public static int fontId;
   public static int fontActive;
   public static int fontHighlight;
   public static int lineHeight;
   public static byte[][] deckTable;
   public static byte[] deckIndexes;
   public static GameCore instance;
   /**
    * The save code indexes this 0..27. Only the first 22 types also store field 5.
    */
   public static final byte[] cardTypes;

   private static void drawCells(Graphics g) {
      g.setColor(2704482);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawWheel(g, (byte)0, (byte)-1, (byte)-1);
      if (mode == 6) {
         drawWheel(g, (byte)1, cursorX2, animFrame);
      }

      // units standing between positions 11 and 29 are drawn first, from the last one back
      for(byte unit = (byte)(slotCount - 1); unit > -1; --unit) {
         int position;
         if (getUnitField(unit, 1) != 2 && (position = getUnitField(unit, 3)) > 10 && position < 30) {
            drawLevelCell(unit, g);
         }
      }

      drawWheel(g, (byte)2, (byte)-1, (byte)-1);

      // Units outside 11..29 are drawn after layer 2, in slot order, so they cover it. Units whose
      // field 1 is 2 are never drawn.
      for(byte unit = 0; unit < slotCount; ++unit) {
         int position;
         if (getUnitField(unit, 1) != 2 && ((position = getUnitField(unit, 3)) <= 10 || position >= 30)) {
            drawLevelCell(unit, g);
         }
      }

      if (mode != 6) {
         // header with the current player's portrait, name and amount
         boolean mirrored = (getUnitField(actor, 3) / 10 & 1) != 0;
         Image portrait = getSprite(56 + getUnitField(actor, 26), 0);
         String name = getString(308 + getUnitField(actor, 26));
         short amount = (short)getUnitField(actor, 17);
         // While the worker thread exists, the amount shown is itemCosts[actor] rather than field
         // 17.
         if (worker != null) {
            amount = itemCosts[actor];
         }

         String amountText = formatScaled(amount, true);
         int textWidth = getStringWidth(fontId, name);
         int amountWidth = getStringWidth(fontId, amountText);
         if (textWidth < amountWidth) {
            textWidth = amountWidth;
         }

         // The portrait gets 25% extra room; a 32 px image reserves 40 px.
         int imageWidth = portrait.getWidth() * 5 >> 2;
         writeShortAt(headerLayout, 0, 0, 0);
         short boxWidth = writeShortAt(headerLayout, 0, 2, textWidth + imageWidth + 0);
         writeShortAt(headerLayout, 0, 1, 0);
         int height;
         // The box is at least two text lines tall.
         if ((height = portrait.getHeight()) < lineHeight << 1) {
            height = lineHeight << 1;
         }

         writeShortAt(headerLayout, 0, 1, 0);
         writeShortAt(headerLayout, 0, 3, height);
         int centerY = (height >> 1) + 3;
         int imageX = screenWidth - 3;
         // 8 and 4 are Graphics.RIGHT and LEFT. With 2, 32 and 16 (VCENTER, BOTTOM, TOP), the name
         // sits above the centre line and the amount below it.
         int anchor = 8;
         int boxX = imageX - boxWidth;
         if (mirrored) {
            boxX = 3;
            imageX = 3;
            anchor = 4;
         }

         drawFrame(headerLayout, 0, g, 14286848, boxX, 3);
         g.drawImage(portrait, imageX, centerY, 2 | anchor);
         int textX = mirrored ? imageX + imageWidth : imageX - imageWidth;
         drawLabel(fontId);
         drawString(name, textX, centerY - 4, 32 | anchor);
         drawString(amountText, textX, centerY, 16 | anchor);
      }

   }

   public static void loadGame() {
      try {
         // The "s" record must be read in exactly the order isTurnOver writes it. Any added or
         // reordered field has to change both methods together.
         DataInputStream stream = openRecordStream("s", 1);

         for(int i = 0; i < 8; ++i) {
            indexMap[i] = stream.readByte();
         }

         slotCount = stream.readByte();
         actor = stream.readByte();
         coinsNeeded = stream.readShort();
         lastRow = stream.readByte();
         lastCol = stream.readByte();

         for(int i = 0; i < 28; ++i) {
            byte type;
            setUnitValue(type = cardTypes[i], 1, stream.readByte());
            setUnitValue(type, 2, stream.readByte());
            if (i < 22) {
               setUnitValue(type, 5, stream.readByte());
            }
         }

         for(byte deck = 0; deck < 2; ++deck) {
            byte count = stream.readByte();
            byte[] cards = deckTable[deck];
            // A loaded deck is stored compacted, with its head at 0 and its tail equal to its card
            // count.
            deckIndexes[deck * 2 + 0] = 0;
            deckIndexes[deck * 2 + 1] = count;

            for(int i = 0; i < count; ++i) {
               cards[i] = stream.readByte();
            }
         }

         for(byte unit = 0; unit < slotCount; ++unit) {
            // These two bytes come from fields 0 and 21, which isTurnOver writes ahead of the
            // others so initUnit gets them first.
            initUnit(unit, stream.readByte(), stream.readByte());
            setUnitField(unit, 1, stream.readByte());
            setUnitField(unit, 2, stream.readByte());
            setUnitField(unit, 3, stream.readByte());
            setUnitField(unit, 4, stream.readByte());
            setUnitField(unit, 5, stream.readByte());
            setUnitField(unit, 6, stream.readByte());
            setUnitField(unit, 7, stream.readByte());
            setUnitField(unit, 8, stream.readByte());
            setUnitField(unit, 17, stream.readShort());
            setUnitField(unit, 19, stream.readShort());
            setUnitField(unit, 22, stream.readByte());
            setUnitField(unit, 23, stream.readByte());
            setUnitField(unit, 24, stream.readByte());
            setUnitField(unit, 25, stream.readByte());
            setUnitField(unit, 26, stream.readByte());
            setUnitField(unit, 27, stream.readByte());
         }

         stream.close();
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugLog = (new StringBuffer()).append("GamePlay.loadGame()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            InputController.showError(2);
         }

         // A record that fails to read is dropped together with its status record, so the next
         // start begins without a save instead of failing again.
         deleteRecordStore("s");
         deleteRecordStore("st");
      }

      // This runs after a failed load too, so the status record is always checked or recreated.
      loadStatus();
   }

   private static void loadStatus() {
      try {
         // With no status record yet, a zeroed one is written for the current actor.
         if (getRecordSize2("st", 1) <= 0) {
            saveStatus(true);
            soundPlayed = true;
            return;
         }

         DataInputStream stream;
         byte savedActor = (stream = openRecordStream("st", 1)).readByte();
         byte first = stream.readByte();
         byte second = stream.readByte();
         // Both status bytes are kept only when both are nonzero and were saved for the current
         // actor. Zero is what saveStatus(true) writes.
         if (first != 0 && second != 0 && savedActor == actor) {
            savedStatus[1] = first;
            savedStatus[3] = second;
            soundPlayed = false;
         }

         stream.close();
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugLog = (new StringBuffer()).append("GamePlay.loadSavingStatus()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            InputController.showError(2);
         }

         deleteRecordStore("st");
      }

   }

   private static boolean isTurnOver() {
      boolean saved = false;
      soundPlayed = true;

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for(int i = 0; i < 8; ++i) {
            out.writeByte(indexMap[i]);
         }

         out.writeByte(slotCount);
         out.writeByte(actor);
         out.writeShort(coinsNeeded);
         out.writeByte(lastRow);
         out.writeByte(lastCol);

         for(int i = 0; i < 28; ++i) {
            byte type = cardTypes[i];
            out.writeByte((byte)getUnitValue(type, 1));
            out.writeByte((byte)getUnitValue(type, 2));
            if (i < 22) {
               out.writeByte((byte)getUnitValue(type, 5));
            }
         }

         // each deck is a ring buffer of 17 cards; only the cards between its two indexes are written
         for(byte deck = 0; deck < 2; ++deck) {
            int count;
            // Example: head 15 and tail 3 give 3 - 15 = -12, plus 17 = 5 cards, taken from slots
            // 15, 16, 0, 1 and 2.
            if ((count = deckIndexes[deck * 2 + 1] - deckIndexes[deck * 2 + 0]) < 0) {
               count += 17;
            }

            out.writeByte(count);
            byte[] cards = deckTable[deck];

            for(int i = 0; i < count; ++i) {
               out.writeByte(cards[(i + deckIndexes[deck * 2 + 0]) % 17]);
            }
         }

         for(byte unit = 0; unit < slotCount; ++unit) {
            // Fields are cast to byte or short, so a value outside that range is saved wrapped;
            // 200 comes back as -56.
            out.writeByte((byte)getUnitField(unit, 0));
            out.writeByte((byte)getUnitField(unit, 21));
            out.writeByte((byte)getUnitField(unit, 1));
            out.writeByte((byte)getUnitField(unit, 2));
            out.writeByte((byte)getUnitField(unit, 3));
            out.writeByte((byte)getUnitField(unit, 4));
            out.writeByte((byte)getUnitField(unit, 5));
            out.writeByte((byte)getUnitField(unit, 6));
            out.writeByte((byte)getUnitField(unit, 7));
            out.writeByte((byte)getUnitField(unit, 8));
            out.writeShort((short)getUnitField(unit, 17));
            out.writeShort((short)getUnitField(unit, 19));
            out.writeByte((byte)getUnitField(unit, 22));
            out.writeByte((byte)getUnitField(unit, 23));
            out.writeByte((byte)getUnitField(unit, 24));
            out.writeByte((byte)getUnitField(unit, 25));
            out.writeByte((byte)getUnitField(unit, 26));
            out.writeByte((byte)getUnitField(unit, 27));
         }

         // When matchesRecord reports false, the game record is deleted so a partial save is never
         // loaded.
         if (!(saved = matchesRecord("s", 1, bytes.toByteArray()))) {
            deleteRecordStore("s");
         }
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugLog = (new StringBuffer()).append("GamePlay.saveGame()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            InputController.showError(2);
         }
      }

      // The status record is reset after every save attempt, including one that threw.
      saveStatus(true);
      return saved;
   }

   private static boolean saveStatus(boolean reset) {
      boolean saved = false;

      try {
         ByteArrayOutputStream bytes;
         DataOutputStream out;
         (out = new DataOutputStream(bytes = new ByteArrayOutputStream())).writeByte(actor);
         if (reset) {
            out.writeByte(0);
            out.writeByte(0);
         } else {
            out.writeByte(savedStatus[1]);
            out.writeByte(savedStatus[3]);
         }

         if (!(saved = matchesRecord("st", 1, bytes.toByteArray()))) {
            deleteRecordStore("st");
         }
      } catch (Exception e) {
         if (GameMIDletMono2.debugEnabled) {
            GameMIDletMono2.debugLog = (new StringBuffer()).append("GamePlay.savesavingStatus()\n").append(e.toString()).append("\n").append(e.getMessage()).toString();
            InputController.showError(2);
         }
      }

      return saved;
   }

   public static int incrementDemoRuns() {
      try {
         // The run count is one signed byte. After 127 runs the call returns 128 but stores -128,
         // so the following call returns -127.
         int runs = getRecordSize2("MONO2_DEMO", 1) > 0 ? loadRecord("MONO2_DEMO", 1)[0] + 1 : 1;
         byte[] record;
         (record = new byte[1])[0] = (byte)runs;
         matchesRecord("MONO2_DEMO", 1, record);
         return runs;
      } catch (Exception e) {
         // On any failure the count is reported as 1 and nothing is written.
         return 1;
      }
   }

   private static void scheduleEvent(int value) {
      setSelection(nextState, value);
   }

   public static void clearSelection() {
      GameMIDletMono2.firstRun = true;
      mainMenuItems2 = newItemArray(96, 13);
      subMenuItems = newItemArray(51, 4);
      spriteCoords[1] = 0;
      spriteCoords[0] = 0;
      // The menu box is 7/8 of the screen each way; 240x320 gives 210x280. spriteCoords holds
      // left, top, right, bottom.
      spriteCoords[2] = (short)(screenWidth * 7 >> 3);
      spriteCoords[3] = (short)(screenHeight * 7 >> 3);
      setupRecord(mainMenuItems2, true, fontId, fontActive, fontHighlight, 8, -1, spriteCoords, 0);
      appendRecord(mainMenuItems2, getString(84), 12, 0);
      appendRecord(mainMenuItems2, getString(85), 17, 0);
      appendRecord(mainMenuItems2, getString(86), 18, 0);
      appendRecord(mainMenuItems2, getString(87), 16, 0);
      appendRecord(mainMenuItems2, getString(88), 16, 0);
      appendRecord(mainMenuItems2, getString(89), 19, 0);
      appendRecord(mainMenuItems2, getString(90), 9, 0);
      appendRecord(mainMenuItems2, getString(91), 15, 0);
      appendRecord(mainMenuItems2, getString(92), 6, 0);
      appendRecord(mainMenuItems2, getString(93), 5, 0);
      appendRecord(mainMenuItems2, getString(81), 2, 0);
      appendRecord(mainMenuItems2, getString(82), 2, 4);
      storeNamedRecord(helpMenuItems, getString(118), fontId, 10, -1, -1, spriteCoords, 0);
      advanceCursor(helpMenuItems);
      // move the help box bounds according to the screen height
      byte[] layout = (byte[])helpMenuItems[0];
      int top = readShort(layout, 18, 1) - 0;
      int bottom = readShort(layout, 18, 3) + 0;
      // The shift binds weaker than the minus, so this is a quarter of the leftover height. A 320
      // px screen with a 120 px box moves it down 50 px.
      int shift = screenHeight - (bottom - top) >> 2;
      writeShortAt(layout, 18, 1, top + shift);
      writeShortAt(layout, 18, 3, bottom + shift);
      writeShortAt(layout, 18, 0, readShort(layout, 18, 0) + (screenHeight >> 4));
      writeShortAt(layout, 18, 2, readShort(layout, 18, 2) + (screenHeight >> 4));
      spriteCoords[2] = (short)getStringWidth(fontId, getString(23));
      // This centres the label: a 240 px screen and 60 px of text give left 90 and right 150.
      spriteCoords[0] = (short)(screenWidth - spriteCoords[2] >> 1);
      spriteCoords[2] += spriteCoords[0];
      spriteCoords[1] = (short)(screenWidth - lineHeight >> 1);
      spriteCoords[3] = (short)(spriteCoords[1] + lineHeight);
      storeNamedRecord(fallbackSprites, getString(23), fontId, 10, -1, -1, spriteCoords, 0);
      spriteCoords[2] = (short)getStringWidth(fontId, getString(474));
      spriteCoords[0] = (short)(screenWidth - spriteCoords[2] >> 1);
      spriteCoords[2] += spriteCoords[0];
      spriteCoords[1] = (short)(screenWidth - lineHeight >> 1);
      spriteCoords[3] = (short)(spriteCoords[1] + lineHeight);
      storeNamedRecord(exitItems, getString(474), fontId, 10, -1, -1, spriteCoords, 0);
   }

   public static void enterCell(byte unit) {
      // Each of the first nine entries starts with 2 in column 4, and only the checks below change
      // that.
      for(int item = 0; item < 9; ++item) {
         writeRecordValue(mainMenuItems2, item, 4, 2);
      }

      int selected = 4;
      boolean enabled = false;
      if (getUnitField(unit, 0) == 0) {
         selected = 3;
         int amount = getUnitField(unit, 17);
         if ((getUnitField(unit, 27) & 1) != 0) {
            selected = 0;
         }

         // A negative amount overrides the choice above. That entry gets 1, and entry 5 takes the
         // final value instead.
         if (amount < 0) {
            writeRecordValue(mainMenuItems2, selected, 4, 1);
            selected = 5;
         }

         if (getUnitField(unit, 1) == 1 && selected == 0) {
            writeRecordValue(mainMenuItems2, 1, 4, amount >= 50 ? 0 : 1);
            if (getUnitField(unit, 24) > -1 || getUnitField(unit, 25) > -1) {
               writeRecordValue(mainMenuItems2, 2, 4, 0);
            }
         }

         byte position;
         // The ~0x7f mask passes only field 27 values 0 to 127. A negative value or one above 127
         // skips this block.
         if ((getUnitField(unit, 27) & ~0x7f) == 0 && getUnitValue(position = (byte)getUnitField(unit, 3), 1) == 0) {
            enabled = true;
            writeRecordValue(mainMenuItems2, 7, 4, 0);
            writeRecordValue(mainMenuItems2, 8, 4, 0);
            // Entry 6 gets 0 only when the cell's field 3 is no more than the unit's amount.
            writeRecordValue(mainMenuItems2, 6, 4, getUnitValue(position, 3) <= amount ? 0 : 1);
         }
      }

      writeRecordValue(mainMenuItems2, selected, 4, enabled ? 1 : 0);
      layoutMainMenu();
      layoutSideMenu();
      spriteCoords[1] = 0;
      spriteCoords[0] = 0;
      spriteCoords[2] = (short)screenWidth;
      spriteCoords[3] = (short)screenHeight;
      setupRecord(subMenuItems, true, fontId, fontActive, fontHighlight, 8, 1, spriteCoords, 0);

      for(byte other = 0; other < slotCount; ++other) {
         boolean disabled = false;
         // Units with field 1 equal to 2, or field 0 equal to 1, are listed but disabled.
         if (getUnitField(other, 1) == 2) {
            disabled = true;
         }

         if (getUnitField(other, 0) == 1) {
            disabled = true;
         }

         // Every entry returns 23, which clampValue turns into screen 4.
         appendRecord(subMenuItems, getString(308 + getUnitField(other, 26)), 23, disabled ? 1 : 0);
      }

      advanceCursor(subMenuItems);
      clearItems(subMenuItems);
      needsRedraw2 = true;
   }

   private static void layoutMainMenu() {
      byte[] layout = (byte[])mainMenuItems2[0];
      writeShortAt(layout, 18, 3, (short)screenHeight);
      clearResources(mainMenuItems2);
      advanceCursor(mainMenuItems2);
      clearItems(mainMenuItems2);
   }

   private static void layoutSideMenu() {
      setFieldValue(mainMenuItems2, 27, 0);
      if (findIndexOf(mainMenuItems2, 0, 4) == 2) {
         setFieldValue(mainMenuItems2, 27, countRange(mainMenuItems2, 0, 1));
      }

      adjustScroll(mainMenuItems2, -1);
      adjustScroll(mainMenuItems2, 1);
   }

   public static void setScreen(byte state) {
      int selection = 8;
      boolean messageShown = false;
      // This is decided from the screen being left, so screenState must not change before this
      // switch.
      boolean announceTurn = difficulty > 1 && getUnitField(actor, 0) == 0;
      switch(screenState) {
      case 4:
         // Leaving screen 4 announces only when the actor differs from currentPlayer. Leaving
         // screen 5 always does, and other screens never do.
         announceTurn &= actor != currentPlayer;
         break;
      case 5:
         break;
      default:
         announceTurn = false;
      }

      if (state == 0) {
         announceTurn = false;
      }

      if (announceTurn) {
         messageArgs[0] = getString(308 + getUnitField(actor, 26));
         showMessage(formatText(76, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
         messageShown = true;
         // messageArgs is shared, so the slot is cleared after each use.
         messageArgs[0] = null;
         selectItem(131087, 0);
      }

      screenState = state;
      switch(state) {
      case 0:
         activeMenu = null;
         selection = -1;
         break;
      case 1:
         activeMenu = mainMenuItems2;
         selection = -1;
         break;
      case 2:
         activeMenu = subMenuItems;
         setFieldValue(subMenuItems, 27, actor);
         break;
      case 4:
         byte chosen = (byte)getFieldValue(subMenuItems, 27);
         startGame(chosen, true);
         String text = getString(117);
         if (chosen != actor && difficulty > 1) {
            messageArgs[0] = getString(308 + getUnitField(chosen, 26));
            text = (new StringBuffer()).append(formatText(76, messageArgs)).append("\n\n").append(text).toString();
            messageArgs[0] = null;
            selectItem(131087, 0);
         }

         // The hint is shown only when no turn announcement was prepended and markUsed(117)
         // returns false.
         if (text.equals(getString(117)) && !markUsed(117)) {
            showMessage(text, Integer.MAX_VALUE, 14286848, fontId, true);
         }

         messageShown = true;
         activeMenu = null;
         break;
      case 5:
         showMessage(getString(34), Integer.MAX_VALUE, 14286848, fontId, true);
         messageShown = true;
         clearPanelText();
         activeMenu = null;
         break;
      case 6:
         activeMenu = null;
         buildInfoPanel((byte)getUnitField(actor, 3));
         break;
      default:
         break;
      }

      // States 0 and 1 never get a time limit, because they set selection to -1.
      if (messageShown && selection != -1) {
         hasTimeLimit = true;
         if (!markUsed(117)) {
            selection = -1;
         } else {
            selection = 8;
         }
      } else {
         hasTimeLimit = false;
      }

      setSelection(4, selection);
      redrawNeeded = 1;
      needsRedraw2 = true;
      startTimer(200);
   }

   /**
    * Routes one key event to the active menu or the current screen, then maps the result as below.
    */
   private static int clampValue(int x, int keys, int y) {
      int result = -1;
      if (activeMenu != null) {
         result = handleKeyAction(activeMenu, keys);
      } else if (screenState == 5) {
         result = processKeys(x, keys, y);
         // 1002 from processKeys returns to the main menu (screen 1), rebuilt for the current
         // actor.
         if (result == 1002) {
            result = 1;
            enterCell(actor);
         }
      } else if (screenState == 4) {
         // Screen 4 consumes every key unless handleInput2 reports 6.
         result = 100;
         if (handleInput2(x, keys, y) == 6) {
            result = 1;
            enterCell(actor);
         }
      } else if (screenState == 6) {
         // Only the 0x800000 key bit closes the panel; all other input goes to tickTimer.
         if ((keys & 0x800000) != 0) {
            result = 1;
            closeInfoPanel();
         } else {
            tickTimer(x, keys, y);
         }
      }

      // 23 is returned by every unit entry of the side menu, so picking a unit opens screen 4.
      if (result == 23) {
         result = 4;
      }

      // results 0..8 switch screens, 9..22 are passed on as 0..13, everything else is consumed
      if (result > -1) {
         if (result >= 0 && result < 9) {
            setScreen((byte)(result - 0));
            result = 100;
         } else if (result >= 9 && result < 23) {
            result -= 9;
         } else {
            result = 100;
         }
      }

      return result;
   }

   private static void drawEffects(Graphics g) {
      // Any pending redraw request forces the board to be drawn again.
      if (redrawNeeded > 0) {
         needsRedraw2 = true;
      }

      boolean showMain = false;
      boolean showSub = false;
      switch(screenState) {
      // This falls through, so the side-menu screen also draws the main menu beneath it.
      case 2:
         showSub = true;
      case 1:
         showMain = true;
         break;
      case 4:
         drawOverlay(g);
         // Screens 4 to 6 draw their own content, so the board is not redrawn under them.
         needsRedraw2 = false;
         break;
      case 5:
         drawSelectionMenu(g);
         needsRedraw2 = false;
         break;
      case 6:
         needsRedraw2 = false;
         drawUnitPanel((byte)getUnitField(actor, 3), g);
         break;
      default:
         break;
      }

      if (needsRedraw2) {
         drawCells(g);
      }

      if (hideOverlay) {
         showSub = false;
         showMain = false;
      }

      byte[] mainLayout = (byte[])mainMenuItems2[0];
      int mainWidth = readShort(mainLayout, 18, 2) - readShort(mainLayout, 18, 0);
      int mainHeight = readShort(mainLayout, 18, 3) - readShort(mainLayout, 18, 1);
      int mainX = 6;
      int mainY = screenHeight - mainHeight - 6;
      // Same side rule as the header, but reversed: at position 15 the header sits left and the
      // menu right.
      boolean mirrored = (getUnitField(actor, 3) / 10 & 1) != 0;
      if (mirrored) {
         mainX = screenWidth - mainWidth - 6;
      }

      // A menu is drawn only on a full redraw or while it is active. Otherwise its last frame
      // stays on screen.
      if (showMain && (needsRedraw2 || mainMenuItems2 == activeMenu)) {
         drawFrame((byte[])mainMenuItems2[0], 18, g, 14286848, mainX, mainY);
         drawPanelItems(mainMenuItems2, g, mainX, mainY);
      }

      if (showSub && (needsRedraw2 || subMenuItems == activeMenu)) {
         // the side menu opens next to the selected row of the main menu
         int item = getFieldValue(mainMenuItems2, 14);
         int selectedItem = getFieldValue(mainMenuItems2, 27);
         int rows = 0;

         // Rows are counted from field 14 to field 27 by countRange steps, so field 27 must be
         // reachable from field 14 for the loop to end.
         for(; item != selectedItem; item = countRange(mainMenuItems2, item, 1)) {
            ++rows;
         }

         int offset = rows * getFontHeight(getFieldValue(mainMenuItems2, 10));
         byte[] subLayout = (byte[])subMenuItems[0];
         int subHeight = readShort(subLayout, 18, 3) - readShort(subLayout, 18, 1);
         int subWidth = readShort(subLayout, 18, 2) - readShort(subLayout, 18, 0);
         int subY;
         // The side menu is kept at least 12 px above the bottom edge.
         if ((subY = mainY + offset) > screenHeight - subHeight - 12) {
            subY = screenHeight - subHeight - 12;
         }

         int subX;
         // It opens at three quarters of the main menu's width; mainX 6 and width 120 give 96.
         // When mirrored it overlaps the main menu's left quarter. Either way it is then clamped
         // into 3 .. screenWidth - subWidth - 3.
         if ((subX = mirrored ? mainX - (subWidth - (mainWidth >> 2)) : mainX + (mainWidth * 3 >> 2)) < 3) {
            subX = 3;
         }

         if (subX > screenWidth - subWidth - 3) {
            subX = screenWidth - subWidth - 3;
         }

         drawFrame((byte[])subMenuItems[0], 18, g, 14286848, subX, subY);
         drawPanelItems(subMenuItems, g, subX, subY);
      }

      needsRedraw2 = false;
   }
}
