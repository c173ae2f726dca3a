package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCore extends Canvas implements CommandListener {
	public static boolean active = false;
	public static int screenWidth;
	public static int screenHeight;
	public static int redrawNeeded = 0;
	private static DataInputStream dataInput;
	private static boolean busy;
	private static boolean gameOver;
	public static Object[] dataSlots;
	public static int scrollOffset;
	public static byte mode2;
	public static byte colorTheme;
	public static int highlightColor2;
	public static boolean aiEnabled;
	public static int stateCode;
	public static int bonusPoints2;
	public static boolean fadeIn;
	public static boolean canSelect;
	public static byte[] bubbleColors;
	public static int bubbleCount;
	public static int[] colorPalette;
	public static short[] unitHealth;
	public static byte[] saveBuffer;
	public static boolean hasFocus;
	public static byte[][] grid;
	public static boolean dragging;
	public static byte dragCard;
	public static int score;
	public static byte cursorIndex;
	public static byte gameEnded;
	public static byte dirtyMask;
	public static byte lastKey;
	public static int animTimer;
	public static byte messageType;
	public static byte phase;
	public static final byte[] cellStates;
	public static boolean autoPlay;
	public static Object[] menuData;
	public static short[] cellScores;
	public static byte currentMode;
	public static Object[] boardMenu;
	public static byte phase2;
	public static boolean hasCombo;
	public static final byte[] COL_OFFSETS;
	public static final int[] colorTable;
	public static final short[] spriteCoords;
	public static byte[][] boardRows;
	private static byte[] countBuffer;
	public static int animStep;
	public static final int[] keyMasks;
	public static boolean comboEnabled;
	public static int bonusPoints;
	public static byte slotCount;
	public static byte actor;
	public static int layoutMode;
	public static boolean hasTimeLimit;
	public static String[] messageArgs;
	public static int fontId;
	public static int fontActive;
	public static int fontHighlight;
	public static int lineHeight;
	public static int cellPadding;
	private static Command[] commands;
	public static byte difficulty2;
	public static short baseIndex;
	public static boolean pendingSave;
	public static final byte[] cardTypes;
	public static int cellWidth;

	private static int handleSelection(int dt, int pressedKeys, int repeatedKeys) {
      int result = 0;
      // scrollOffset counts down by dt. Mode 0 leads to 1 (300 ms), then to 4 (stateCode ms), then
      // 5 (300 ms), after which the sequence ends at -1. Modes 1 to 4 advance only once the timer
      // goes negative.
      if(scrollOffset >= 0) {
         scrollOffset -= dt;
         switch(mode2) {
         case 0:
            redrawNeeded = 1;
            if(scrollOffset < 0) {
               mode2 = 1;
               scrollOffset = 300;
            }
            break;
         case 1:
            if(scrollOffset < 0) {
               mode2 = 4;
               scrollOffset = stateCode;
            }
            break;
         case 2:
         case 3:
         case 4:
            handleKeyAction(dataSlots, pressedKeys);
            // Mode 5 is reached early when 8388608 or keyMasks[4] is pressed.
            if(scrollOffset < 0 || (pressedKeys & (8388608 | keyMasks[4])) != 0) {
               mode2 = 5;
               scrollOffset = 300;
            } else if((pressedKeys & 8388608) != 0 && comboEnabled) {
               hasCombo = true;
               result = 1;
            }
            break;
         case 5:
            redrawNeeded = 1;
            if(scrollOffset < 0) {
               scrollOffset = -1;
               ((String[])dataSlots[1])[0] = null;
               if(hasTimeLimit) {
                  scheduleEvent(8);
               }

               if(pendingSave) {
                  commitState();
                  pendingSave = false;
               }
            }
            break;
         default:
            break;
         }
      }

      if(bonusPoints2 >= 0) {
         bonusPoints2 -= dt;
         // fires once when the timer crosses the 2000 ms mark
         if(canSelect && bonusPoints2 < 2000 && bonusPoints2 + dt >= 2000) {
            int soundId = fadeIn?131085:131086;
            selectItem(soundId, 0);
         }

         // Matches drawHud, which draws bubbles only while 0 <= bonusPoints2 <= 2000.
         if(bonusPoints2 <= 2000) {
            redrawNeeded = 1;
         }
      }

      // Returns 1 once both timers are negative, or when a combo was taken.
      return result | (bonusPoints2 < 0 && scrollOffset < 0?1:0);
   }

	private static void drawHud(Graphics graphics) {
      if(scrollOffset >= 0) {
         int top = screenHeight >> 2;
         if(mode2 == 0) {
            int slide = 0;
            int animIdx = 4;
            // Above 750 the meter slides down from top, using the full top above 1150. From 750
            // down, scrollOffset / 150 selects the shape.
            if(scrollOffset > 750) {
               slide = top * (scrollOffset - 750) / 400;
            } else {
               animIdx = scrollOffset / 150;
            }

            if(animIdx > 2) {
               if(colorTheme == 0) {
                  graphics.setColor(colorTable[10]);
               } else {
                  graphics.setColor(colorTable[11]);
               }
            } else {
               graphics.setColor(16777215);
            }

            int inset = 0;
            // The & binds after the shift, so the width is screenWidth / 4 forced even. With 240
            // that is 60: insets of 15 leave 30, and an inset of 29 leaves exactly 2.
            int meterW = screenWidth >> 2 & -2;
            switch(animIdx) {
            case 1:
            case 3:
               inset = meterW >> 2;
               break;
            case 2:
               inset = (meterW >> 1) - 1;
               break;
            default:
               break;
            }

            graphics.fillRect((screenWidth >> 4) + inset, top - slide, meterW - (inset << 1), meterW >> 1);
         } else {
            byte[] cbs = (byte[])dataSlots[0];
            int offsetX = 0;
            if(layoutMode == 3 && difficulty2 > 0) {
               int layoutBase;
               if((layoutBase = bonusPoints) < lineHeight << 1) {
                  layoutBase = lineHeight << 1;
               }

               int depth = layoutBase + ((cellPadding << 1) + 9 + 3);
               if(top < depth) {
                  top = depth;
               }
            }

            // The sizes are also written into unitHealth[2] and [3] before unitHealth is handed to
            // packShorts.
            short frameW = unitHealth[2] = (short)(readShort(cbs, 18, 2) - readShort(cbs, 18, 0));
            short frameH = unitHealth[3] = (short)(readShort(cbs, 18, 3) - readShort(cbs, 18, 1));
            // Mode 1 grows the frame from 0 to full size over 300 ms. At scrollOffset 150 it is
            // half size.
            if(mode2 == 1) {
               frameW = unitHealth[2] = (short)(frameW * (300 - scrollOffset) / 300);
               frameH = unitHealth[3] = (short)(frameH * (300 - scrollOffset) / 300);
            }

            // Mode 5 slides the frame right by up to one screen width.
            if(mode2 == 5) {
               offsetX = screenWidth * (300 - scrollOffset) / 300;
            }

            if(aiEnabled) {
               drawFrame(packShorts(saveBuffer, 0, unitHealth, 0), 0, graphics, highlightColor2, offsetX + (screenWidth >> 4), top);
            } else {
               graphics.setColor(highlightColor2);
               graphics.fillRect(offsetX + (screenWidth >> 4) - 3, top - 3, frameW + 6, frameH + 6);
            }

            switch(mode2) {
            case 2:
            case 3:
            case 4:
            case 5:
               if(mode2 == 4) {
                  int labelY = readShort(cbs, 18, 3) + top + 4;
                  graphics.setColor(4144959);
                  String label = getString(22);
                  int labelW = getStringWidth(fontId, label) + 2;
                  // This evaluates as (screenWidth - labelW) >> 1, which centres the label.
                  graphics.fillRect(screenWidth - labelW >> 1, labelY - 1, labelW, lineHeight + 1);
                  drawLabel(fontId);
                  // 17 is Graphics.HCENTER | Graphics.TOP.
                  drawString(label, screenWidth >> 1, labelY, 17);
               }

               paintList(dataSlots, graphics, offsetX + (screenWidth >> 4), top);
               break;
            default:
               break;
            }
         }
      }

      if(bonusPoints2 >= 0 && bonusPoints2 <= 2000) {
         int blockTop = screenWidth >> 2;
         int halfBlock = blockTop >> 1;
         boolean dir = (getUnitField(actor, 3) / 10 & 1) != 0;
         int dispTime = bonusPoints2;
         // Without fadeIn, time runs backwards, so the same frames play in reverse order.
         if(!fadeIn) {
            dispTime = 2000 - bonusPoints2;
         }

         int blockStep = blockTop >> 3;
         int blockYOff = 0;
         int baseX = screenWidth >> 4;
         int posShift = 0;
         // Over 1500 ms the stack slides in sideways within 500 ms. From 700 to 500 ms the spacing
         // shrinks to half. At 500 ms and below it falls off the bottom, reaching screenHeight at
         // 0.
         if(dispTime > 1500) {
            posShift = ((screenWidth >> 4) + (blockTop << 1)) * (dispTime - 1500) / 500;
         } else if(dispTime <= 700) {
            if(dispTime > 500) {
               blockStep -= (blockStep >> 1) * (200 - (dispTime - 500)) / 200;
            } else {
               blockStep >>= 1;
               blockYOff = screenHeight * (500 - dispTime) / 500;
            }
         }

         // The other direction mirrors the stack to the right edge and negates the slide.
         if(!dir) {
            baseX = (screenWidth * 15 >> 4) - blockTop - 7 * (blockTop >> 3);
            posShift = -posShift;
         }

         for(int bubble = bubbleCount - 1; bubble > -1; --bubble) {
            graphics.setColor(colorPalette[bubbleColors[bubble]]);
            // The x jitter is ((bubble + 1) * 227 * (color + 1)) % 7 steps of blockTop / 8. For
            // example, bubble 0 with color 0 gives 227 % 7 = 3 steps.
            graphics.fillRect(baseX - posShift + (bubble + 1) * 227 * (bubbleColors[bubble] + 1) % 7 * (blockTop >> 3), screenHeight - halfBlock - bubble * blockStep - blockYOff, blockTop, halfBlock);
            graphics.setColor(5662);
            graphics.drawRect(baseX - posShift + (bubble + 1) * 227 * (bubbleColors[bubble] + 1) % 7 * (blockTop >> 3), screenHeight - halfBlock - bubble * blockStep - blockYOff, blockTop - 1, halfBlock - 1);
         }
      }
   }

	/**
	 * Only stores the actor and starts a 500 ms animTimer.
	 */
	private static void advanceTurn(byte nextActor) {
      messageType = nextActor;
      animTimer = 500;
   }

	private static void activateCell(byte targetCell) {
      selectItem(131080, 0);
      cellStates[targetCell] = 3;
      dirtyMask |= 1 << targetCell;
      int ownedCount = 0;
      int emptyCount = 0;
      boolean hasClauseBlock = false;

      for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
         switch(cellStates[cellIdx]) {
         case 0:
            emptyCount++;
            break;
         case 2:
            hasClauseBlock = true;
            break;
         case 3:
            ownedCount++;
            break;
         case 4:
            if(getUnitField(cellIdx, 0) != 1) {
               hasClauseBlock = true;
            }
            break;
         default:
            break;
         }
      }

      // All cells are either state 3 or 0. The count includes the cell just set to 3.
      if(ownedCount + emptyCount == slotCount) {
         phase = 3;
         showMessage(getString(112), 10000, 14286848, fontId, true);
      } else {
         if(hasClauseBlock) {
            phase = 0;
         } else {
            phase = 2;
            phase2 = -1;
         }

         messageArgs[0] = getString(308 + getUnitField(targetCell, 26));
         showMessage(formatText(113, messageArgs), 10000, 14286848, fontId, true);
         // Cleared so the shared argument array does not keep the name.
         messageArgs[0] = null;
      }

      // Only on the first owned cell: clauses other than 9 are reset in every row when no row
      // holds 5 or more anywhere in their range. Clause 8 checks 4 slots.
      if(ownedCount == 1) {
         for(int clauseIdx = 0; clauseIdx < 12; ++clauseIdx) {
            byte startSlot = encodeCell(clauseIdx, 0);
            int clauseLen = countRows(clauseIdx);
            if(clauseIdx != 9) {
               if(clauseIdx == 8) {
                  clauseLen = 4;
               }

               boolean allBelowFive = true;

               for(int rowIdx = 0; rowIdx < slotCount; ++rowIdx) {
                  for(int offset = 0; offset < clauseLen; ++offset) {
                     if(getSlot(grid[rowIdx], startSlot + offset) >= 5) {
                        allBelowFive = false;
                     }
                  }
               }

               if(allBelowFive) {
                  for(int rowIdx = 0; rowIdx < slotCount; ++rowIdx) {
                     reset(grid[rowIdx], clauseIdx);
                  }
               }
            }
         }
      }
   }

	private static void updateCellStates() {
      boolean hasConflict = false;
      autoPlay = true;

      for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
         boolean hasPositive = false;
         boolean hasNegative = false;

         for(int varIdx = 0; varIdx < 30; ++varIdx) {
            switch(getSlot(grid[cellIdx], varIdx)) {
            case 6:
            case 8:
               hasNegative = true;
               break;
            case 7:
            case 9:
            case 10:
               hasPositive = true;
               break;
            default:
               break;
            }
         }

         short cellScore;
         if((cellScore = cellScores[cellIdx]) < 0) {
            hasNegative = true;
         } else if(cellScore > 0) {
            hasPositive = true;
         }

         byte oldState;
         // A previous state 3 is overwritten here. That is why the message with Integer.MAX_VALUE
         // duration is shown afterwards.
         if((oldState = cellStates[cellIdx]) == 3) {
            hasConflict = true;
         }

         // Both signs give 4 and one sign gives 1. autoPlay stays true only if no cell ends at 1.
         cellStates[cellIdx] = 0;
         if(hasPositive && hasNegative) {
            cellStates[cellIdx] = 4;
         } else if(hasPositive || hasNegative) {
            cellStates[cellIdx] = 1;
            autoPlay = false;
         }

         // The dirty bit is set only when the state actually changes.
         if(oldState != cellStates[cellIdx]) {
            dirtyMask |= 1 << cellIdx;
         }

         clearMask(grid[cellIdx]);
         if(getUnitField(cellIdx, 1) == 2) {
            for(byte clauseIdx = 0; clauseIdx < 12; ++clauseIdx) {
               reset(grid[cellIdx], clauseIdx);
            }
         }
      }

      if(hasConflict) {
         showMessage(getString(115), Integer.MAX_VALUE, 14286848, fontId, true);
      }
   }

	private static void setGameState(byte newState) {
      // Always resets the first four rows regardless of slotCount, so grid needs at least four
      // rows.
      for(int cellIdx = 0; cellIdx < 4; ++cellIdx) {
         resetCells(grid[cellIdx]);
      }

      redrawNeeded = 1;
      // Leaving mode 1 or 2 commits before currentMode changes.
      if(currentMode == 1 || currentMode == 2) {
         commitState();
      }

      currentMode = newState;
      switch(newState) {
      case 1:
         for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
            int capturable = 0;
            if(cellIdx == cursorIndex || getUnitField(cellIdx, 1) == 2) {
               capturable = 1;
            }

            writeRecordValue(boardMenu, cellIdx, 4, capturable);
         }

         commitState();
         return;
      case 2:
         byte target = (byte)getFieldValue(boardMenu, 27);
         int ownScore = getUnitField(cursorIndex, 17) + cellScores[cursorIndex];
         int targetScore = getUnitField(target, 17) + cellScores[target];
         // Scores are clamped at 0. For example, field 17 = 3 with cellScores -5 gives -2, which
         // becomes 0.
         if(ownScore < 0) {
            ownScore = 0;
         }

         if(targetScore < 0) {
            targetScore = 0;
         }

         initLayout(cursorIndex, ownScore, target, targetScore);
         commitState();
         break;
      default:
         break;
      }
   }

	private static void initGame() {
      hasFocus = false;
      phase2 = -1;
      dragging = false;
      dragCard = -1;
      cursorIndex = actor;
      score = 0;
      animTimer = 0;
      messageType = 0;
      gameEnded = 0;
      phase = 0;
      int maxHeight = 0;

      for(byte elemIdx = 0; elemIdx < slotCount; ++elemIdx) {
         byte[] row;
         setCell(row = grid[elemIdx], (byte)2, (byte)0);
         initBoard(row, elemIdx);
         cellScores[elemIdx] = 0;
         cellStates[elemIdx] = 0;
         int spriteHeight;
         if((spriteHeight = getSprite(56 + getUnitField(elemIdx, 26), 0).getHeight()) > maxHeight) {
            maxHeight = spriteHeight;
         }

         if(getUnitField(elemIdx, 1) == 2) {
            for(byte clauseIdx = 0; clauseIdx < 12; ++clauseIdx) {
               reset(grid[elemIdx], clauseIdx);
            }
         }
      }

      // The scroll area ends above a panel as tall as the tallest unit sprite plus one line.
      int panelHeight = maxHeight + lineHeight;
      setupScroll((byte)2, screenHeight - panelHeight);
      spriteCoords[1] = 0;
      spriteCoords[0] = 0;
      spriteCoords[2] = (short)screenWidth;
      spriteCoords[3] = (short)screenHeight;
      setupRecord(boardMenu, true, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);

      for(byte selectedElem = 0; selectedElem < slotCount; ++selectedElem) {
         appendRecord(boardMenu, getString(308 + getUnitField(selectedElem, 26)), 2, 0);
      }

      advanceCursor(boardMenu);
      clearItems(boardMenu);
      setupRecord(menuData, false, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);
      appendRecord(menuData, getString(484), 0, 0);
      appendRecord(menuData, getString(83), 1, 0);
      advanceCursor(menuData);
      clearItems(menuData);
      currentMode = 0;
      // Ceiling division so the cells cover the whole width. For example, 240 wide with 7 slots
      // gives (240 + 6) / 7 = 35, and 35 * 7 = 245.
      cellWidth = (screenWidth + (slotCount - 1)) / slotCount;
      // Runs after cellScores and cellStates are zeroed, so states come only from the fresh grid
      // rows.
      updateCellStates();
      lastKey = -1;
      // -1 sets every bit, so every cell is redrawn.
      dirtyMask = -1;
   }

	private static int moveCellIgnoringFlag(byte targetCell, byte fromRow, byte toRow, boolean ignoreFlag) {
      return moveCell(targetCell, fromRow, toRow);
   }

	private static int moveCellInDirection(byte direction, byte variant) {
      // A pieceIdx of -1 makes moveCell use the destination unit as the source as well, so the
      // move is recorded as the destination's own.
      return moveCell((byte)-1, direction, variant);
   }

	private static int moveCell(byte pieceIdx, byte direction, byte variant) {
      byte idx = encodeCell(direction, variant);
      byte pieceType = -1;
      byte dstIdx = -1;
      int returnCode = -1;
      // Directions 11 and up take the first unit whose field 24 + variant is above -1. pieceType
      // stays -1 for these.
      if(direction >= 11) {
         for(byte unitIdx = 0; unitIdx < slotCount; ++unitIdx) {
            if(getUnitField(unitIdx, 24 + variant) > -1) {
               dstIdx = unitIdx;
               break;
            }
         }
      } else {
         dstIdx = (byte)getUnitValue(pieceType = cardTypes[idx], 2);
      }

      if(pieceIdx < 0) {
         pieceIdx = dstIdx;
      }

      if(dstIdx > -1) {
         byte[] srcRow = grid[pieceIdx];
         byte[] dstRow = grid[dstIdx];
         // Returns -1 without changing anything when no destination was found, or when a
         // capturable piece moves with direction 7 or lower.
         if(direction > 7 || !isCapturable(pieceType)) {
            int dstCode = 2;
            int srcCode = 1;
            if(dstIdx != pieceIdx) {
               dstCode = 6;
               srcCode = 7;
            }

            // This reads the destination slot before the loop below overwrites idx in every row.
            // The check must stay ahead of that loop, or a previous 3 or 8 would never be seen.
            if(direction < 11 && (getSlot(dstRow, idx) == 3 || getSlot(dstRow, idx) == 8)) {
               dstCode = 3;
               if(dstIdx != pieceIdx) {
                  dstCode = 8;
                  srcCode = 9;
               }
            }

            // Every row first gets 1 at idx. Only then do the destination and source rows get
            // their own codes, so those two rows end with 2/3 (same unit) or 6/8 and 7/9
            // (different units).
            for(int rowIdx = 0; rowIdx < slotCount; ++rowIdx) {
               setCell(grid[rowIdx], idx, (byte)1);
               markCell(grid[rowIdx], direction, variant);
            }

            setSlot(dstRow, (int)idx, (byte)dstCode);
            markCell(dstRow, direction, variant);
            if(dstIdx != pieceIdx) {
               setSlot(srcRow, (int)idx, (byte)srcCode);
               markCell(srcRow, direction, variant);
               advanceTurn(dstIdx);
            }

            returnCode = 1000;
            updateCellStates();
         }
      }

      return returnCode;
   }

	private static void updateScoresForward() {
      setMusicEnabled(false);
   }

	private static void updateScoresReverse() {
      setMusicEnabled(true);
   }

	/**
	 * true handles slots holding 6 or 8 and subtracts cellScores. false handles 7 or 9 and adds
	 * cellScores.
	 */
	private static void setMusicEnabled(boolean enabled) {
      for(byte cellIdx = 0; cellIdx < slotCount; ++cellIdx) {
         byte[] row = grid[cellIdx];

         for(int slotIdx = 0; slotIdx < 30; ++slotIdx) {
            byte slotValue = getSlot(row, slotIdx);
            boolean hasAction;
            if(enabled) {
               hasAction = slotValue == 6 || slotValue == 8;
            } else {
               hasAction = slotValue == 7 || slotValue == 9;
            }

            if(hasAction) {
               // the last two slots refer to shared unit entries rather than cards
               if(slotIdx >= 28) {
                  byte owner = -1;
                  byte sharedIdx = (byte)(slotIdx - 28);

                  for(byte fromIndex = 0; fromIndex < slotCount; ++fromIndex) {
                     if((owner = boardRows[fromIndex][24 + sharedIdx]) > -1) {
                        releaseSlot(fromIndex, sharedIdx, owner);
                        break;
                     }
                  }

                  claimSlot(cellIdx, sharedIdx, owner);
                  continue;
               }

               assignCell(cardTypes[slotIdx], cellIdx);
            }
         }

         short delta = cellScores[cellIdx];
         if(enabled) {
            delta = (short)-delta;
         }

         addUnitScore((int)cellIdx, delta);
      }
   }
}
