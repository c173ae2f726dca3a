/*
 * Scores board holdings and makes turn decisions for units that own slots arranged in groups on a
 * shared board, then steps each unit's per-frame move timer and animation. Slots live in
 * boardCells, with each group's slot count read from its first entry, per-slot weights in
 * kerningTable, per-unit adjustments in boardMasks and per-unit state bytes in cardGridCopy.
 * processTurn checks its branches in a fixed order: recovering a negative stat 17 through
 * optimizeMoves, planning a move, retreating, upgrading through upgradeUnits and a one-time trade
 * through tryCapture. The search routines score each candidate by applying it, rating it with
 * computeUnitValue and then undoing it. decideAction and advanceTimer run every frame and read the
 * flag bits that processTurn, advanceTimer and markMoved leave in state[27].
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * All state is held in static fields shared by the scoring and decision methods. A trial change
 * made by one method is therefore seen by every score computed before it is undone.
 */
public final class GameScreen extends Canvas implements CommandListener {

      // Static fields
      public static boolean paused = false;
      public static int exitRequested = 0;
      private static int[] cellMasks;
      private static byte[][] tileData;
      private static Object lock;
      private static GameMIDletMono2 midlet;
      public static int cursorX;
      public static int cursorY;
      public static boolean gameOver;
      public static int lastKey;
      public static int bonusFlag;
      public static boolean isForward;
      public static boolean aiTurn;
      public static int focus;
      /**
       * Per-owner cell rows, read through getCell. findBestTarget skips a group when an owned
       * slot's entry here is neither 2 nor 3.
       */
      public static byte[][] cardGrid;
      public static int selectedIndex;
      public static int animTimer;
      public static boolean allDone;
      public static Object[] menuItems;
      /**
       * Per-unit amounts added to stat 17 when balanceTrade computes its transfer limits.
       * balanceTrade also shifts values between two units here to test a trade.
       */
      public static short[] boardMasks;
      private static Hashtable cache;
      public static int count;
      public static int colCount;
      public static String statusText;
      public static int fontSize2;
      /**
       * Indexed by a unit's mode, which is the low two bits of stat 22. It supplies the full-group
       * bonus in adjusted scoring, and entry 2, halved, caps the morale spread.
       */
      public static short[] baseValues;
      /**
       * Indexed by mode, it supplies the near-full-group bonus in adjusted scoring. In
       * evaluateBoard half of the entry picked by bits 4 and 5 of stat 22 is the early bonus.
       */
      public static short[] bonusValues;
      /**
       * Per-mode scale in 1024ths applied to stat 17 in adjusted scoring; 1024 leaves the value
       * unchanged.
       */
      public static int[] weights;
      /**
       * Per-unit state bytes. [0] selects how decideAction picks actions, [3] and [4] hold the
       * current and destination cells, and [5] a pending action. [8] must be positive for
       * processTurn to plan a move, [27] holds flag bits, and packed values 9 and 13 are reached
       * through getStateValue and readBits.
       */
      public static byte[][] cardGridCopy;
      /**
       * Scratch counters, one per owner, that findBestTarget fills for owner indexes 0 to 3.
       */
      private static byte[] buffer;
      public static Thread gameThread;
      /**
       * Action queued for a unit whose state[0] is 1. -1 means none, in which case decideAction
       * opens PlayerMenu.
       */
      public static byte pendingAction;
      public static int animX;
      public static int animY;
      public static int animAngle;
      public static long deadlineMs;
      public static int[][] levelScores;
      public static String[][] labelTable;
      public static byte[] indexTable;
      public static byte fontSize;
      public static byte changeCount;
      public static byte unitCount;
      /**
       * Argument array for formatTextArray. processTurn puts the unit name in entry 0 and clears
       * it before returning.
       */
      public static String[] messageArgs;
      public static int fontId;
      private static Font[] fonts;
      /**
       * Per-slot weight in 1024ths, indexed by the slot byte itself, that scales every slot cost
       * in the scorers.
       */
      public static short[] kerningTable;
      /**
       * Output of computeCellPosition, read right after each call.
       */
      public static int offsetX;
      public static int offsetY;
      public static Display display;
      /**
       * Slot bytes for all groups: getIndex(group, i) locates slot i, and getStatus of the group's
       * first entry gives the slot count. Fields read through getSlotValue are 1 a slot state, 2
       * the owner (negative when empty), 3 an extra value, 5 a level and 6 a category-5 cost.
       */
      public static byte[] boardCells;

      /**
       * Sums the weighted value of each slot in groups 0 to 7 that owner holds and whose state
       * field is not 2; unit only picks the bonus index. Each such slot adds getSlotCost(slot, -1)
       * scaled by its weight, an early bonus while few cells are occupied, and field 3. When
       * saveState is true the work is wrapped in clearFlags and setFlags.
       */
      public static final short evaluateBoard(byte unit, byte owner, boolean adjusted, boolean saveState) {
            short total = 0;
            if (saveState) {
                  clearFlags();
            }
            int occupied = 0;
            // Counts how many of the first 22 cells have a nonzero state; fewer than five turns on
            // the early bonus below.
            for (int cell = 0; cell < 22; cell++) {
                  if (getSlotValue(boardCells[cell], 1) != 0) {
                        occupied++;
                  }
            }
            for (int group = 0; group < 8; group++) {
                  byte start = getIndex(group, 0);
                  int size = getStatus(boardCells[start], (byte) 1);
                  if (group == 8) {
                        group++;
                  }
                  int owned = 0;
                  for (int slotIndex = 0; slotIndex < size; slotIndex++) {
                        byte slot;
                        if (getSlotValue(slot = boardCells[start + slotIndex], 2) == owner && getSlotValue(slot, 1) != 2) {
                              owned++;
                        }
                  }
                  // A group where owner holds no counted slot contributes nothing, so the second
                  // scan is skipped.
                  if (owned != 0) {
                        for (int slotIndex = 0; slotIndex < size; slotIndex++) {
                              byte slot;
                              if (getSlotValue(slot = boardCells[start + slotIndex], 2) == owner && getSlotValue(slot, 1) != 2) {
                                    short weight = kerningTable[slot];
                                    int cost;
                                    if (group < 8) {
                                          cost = getSlotCost(slot, -1) << 10;
                                    } else if (group < 10) {
                                          cost = 25 << owned - 11;
                                    } else {
                                          cost = 51200;
                                    }
                                    // The <<10 and >>20 together scale the cost by weight/1024.
                                    // For example, a cost of 100 with weight 512 gives 102400 *
                                    // 512 >> 20 = 50.
                                    short value = (short) (total + (short) (int) ((long) cost * weight >> 20));
                                    // Early in the game each counted slot gets a flat 75. In
                                    // adjusted scoring it instead gets half the bonusValues entry
                                    // picked by bits 4 and 5 of unit's stat 22.
                                    if (group < 8 && occupied < 5) {
                                          if (adjusted) {
                                                value += bonusValues[getStatValue(unit, 22) >> 4 & 3] >> 1;
                                          } else {
                                                value += 75;
                                          }
                                    }
                                    // Field 3 is added per slot, and adjusted scoring counts only
                                    // half of it (9 becomes 4).
                                    int extra = getSlotValue(slot, 3);
                                    if (adjusted) {
                                          extra >>= 1;
                                    }
                                    total = (short) (value + extra);
                              }
                        }
                  }
            }
            if (saveState) {
                  setFlags();
            }
            return total;
      }

      /**
       * Unadjusted self-value of unit. It uses no weights or reserve, takes bonuses from the fixed
       * 1000/200 table and adds no morale spread.
       */
      public static final short evaluateUnit(byte unit, boolean saveState) {
            return computeUnitValue(unit, unit, false, saveState);
      }

      /**
       * Adjusted value of target as seen by unit, using unit's mode weights, reserve and morale.
       * Passing unit as target gives the unit's own adjusted value.
       */
      public static final short computeDamage(byte unit, byte target, boolean saveState) {
            return computeUnitValue(unit, target, true, saveState);
      }

      /**
       * Adds target's share of all units' stat 17 scaled to 2000, a bonus for each group target
       * fully or nearly holds, and the slot totals from evaluateBoard and evaluateTarget. In
       * adjusted mode unit's reserve (stat 23) is first subtracted, and the mode tables replace
       * the fixed bonuses. The inner scorers get saveState false, so clearFlags and setFlags run
       * only here. The result is at least 1, so allTargetsSafe can divide by an own value.
       */
      public static final short computeUnitValue(byte unit, byte target, boolean adjusted, boolean saveState) {
            if (saveState) {
                  clearFlags();
            }
            // The low two bits of stat 22 select the entries of weights, baseValues and
            // bonusValues.
            byte mode = (byte) (getStatValue(unit, 22) >> 0 & 3);
            int strength = getStatValue(target, 17);
            if (adjusted) {
                  // For example, a stat 17 of 600, a reserve of 100 and a weight of 512 give (600
                  // - 100) * 512 >> 10 = 250.
                  strength = (int) ((long) (strength - getStatValue(unit, 23)) * weights[mode] >> 10);
            }
            int totalStrength = 0;
            for (byte other = 0; other < unitCount; other++) {
                  totalStrength += getStatValue(other, 17);
            }
            // Share of the total scaled to 2000: 300 out of 1200 gives 500.
            int score = 2000 * strength / totalStrength;
            for (int group = 0; group < 8; group++) {
                  byte start = getIndex(group, 0);
                  int size = getStatus(boardCells[start], (byte) 1);
                  int owned = 0;
                  for (int slotIndex = 0; slotIndex < size; slotIndex++) {
                        if (getSlotValue(boardCells[start + slotIndex], 2) == target) {
                              owned++;
                        }
                  }
                  short bonus = 0;
                  // Unlike in evaluateBoard, these counts include slots in any state. A group with
                  // every slot held gets the large bonus, one slot short gets the smaller one, and
                  // anything else gets nothing.
                  switch (size - owned) {
                  case 0:
                        bonus = 1000;
                        if (adjusted) {
                              bonus = baseValues[mode];
                        }
                        break;
                  case 1:
                        bonus = 200;
                        if (adjusted) {
                              bonus = bonusValues[mode];
                        }
                        break;
                  default:
                        break;
                  }
                  score += bonus;
            }
            short targetValue = evaluateTarget(target, false);
            short result = (short) (evaluateBoard(unit, target, adjusted, false) + (short) (score + targetValue));
            int morale;
            if (adjusted && (morale = getStatValue(unit, 21)) < 100) {
                  // Low morale adds a random spread to the estimate
                  long spread;
                  // The spread is a fifth of the result, capped at half of baseValues[2].
                  if ((spread = result / 5) > baseValues[2] >> 1) {
                        spread = baseValues[2] >> 1;
                  }
                  // With morale 80 the draw nextRandom(40) is shifted down by 20. For a spread of
                  // 100, a draw of 30 adds 100 * 10 / 100 = 10 and a draw of 5 subtracts 15.
                  result = (short) (int) (result + spread * (nextRandom(100 - morale << 1) - (100 - morale)) / 100L);
            }
            if (saveState) {
                  setFlags();
            }
            if (result < 1) {
                  result = 1;
            }
            return result;
      }

      /**
       * Repeatedly applies the lowest-cost change to unit's holdings until stat 17 is no longer
       * negative. When levelScores[7][indexTable[7]] is 1, it also keeps going until fontSize and
       * changeCount are both non-negative. Each round first looks for a slot in a level-free group
       * to toggle, and only if none exists lowers a level in a leveled group. It returns true on
       * success; when nothing is left to change it calls resetCells and returns false.
       */
      public static final boolean optimizeMoves(byte unit) {
            boolean exhausted = false;
            // startLevel runs once before the search; the loop condition is rechecked after every
            // change.
            startLevel(unit, (byte) 0, false);
            boolean ruleMet = true;
            if (levelScores[7][indexTable[7]] == 1) {
                  ruleMet = fontSize > -1 && changeCount > -1;
            }
            while (!exhausted && (getStatValue(unit, 17) < 0 || !ruleMet)) {
                  int bestCost = Integer.MAX_VALUE;
                  byte bestGroup = -1;
                  byte bestSlot = -1;
                  // bestCost and bestGroup are set before the pass loop, and a pass 0 choice
                  // breaks out of it. Pass 1 therefore runs only when pass 0 found nothing.
                  for (int pass = 0; pass < 2; pass++) {
                        for (byte group = 0; group < 11; group++) {
                              // Group 9 is never scanned; the scan covers groups 0 to 8 and 10.
                              if (group == 9) {
                                    group++;
                              }
                              byte start = getIndex(group, 0);
                              byte first;
                              int size = getStatus(first = boardCells[start], (byte) 1);
                              // ownsGroup requires one of the first eight groups whose first slot
                              // belongs to unit and passes canAct. Levels are gathered only then,
                              // so maxLevel stays 0 for all other groups.
                              boolean ownsGroup = group < 8 && getSlotValue(first, 2) == unit && canAct(first);
                              int maxLevel = 0;
                              if (ownsGroup) {
                                    for (int slotIndex = 0; slotIndex < size; slotIndex++) {
                                          int level = getSlotValue(boardCells[start + slotIndex], 5);
                                          if (maxLevel < level) {
                                                maxLevel = level;
                                          }
                                    }
                              }
                              // maxLevel never drops below 0, so pass 0 walks only groups with no
                              // level and pass 1 only groups with one. The two passes never
                              // consider the same group.
                              for (byte slotIndex = 0; slotIndex < size && (pass == 0 ? maxLevel <= 0 : maxLevel != 0); slotIndex++) {
                                    byte slot = boardCells[start + slotIndex];
                                    // Integer.MAX_VALUE marks an ineligible slot, which the strict
                                    // comparison below never picks; on ties the first slot found
                                    // is kept.
                                    int cost = Integer.MAX_VALUE;
                                    boolean foreign = getSlotValue(slot, 2) != unit;
                                    if (pass == 0) {
                                          if (!(foreign | getSlotValue(slot, 1) == 2)) {
                                                switch (getCategory(slot)) {
                                                case 2: {
                                                      // For example, if countMatches returns 3 the base is
                                                      // 25 << 2 = 100. The candidate counts at full
                                                      // weight, and each other slot not in state 2 adds
                                                      // half of base times the candidate's weight.
                                                      int base = 25 << countMatches(unit) - 1;
                                                      cost = 0;
                                                      for (byte other = 0; other < size; other++) {
                                                            byte otherSlot = boardCells[start + other];
                                                            if (other == slotIndex) {
                                                                  cost += base * kerningTable[slot];
                                                            } else if (getSlotValue(otherSlot, 1) != 2) {
                                                                  cost += base * kerningTable[slot] >> 1;
                                                            }
                                                      }
                                                      break;
                                                }
                                                case 4:
                                                      cost = 25 * kerningTable[slot];
                                                      break;
                                                case 5: {
                                                      // Category 5 uses field 6, doubled when ownsGroup
                                                      // holds.
                                                      int level = getSlotValue(slot, 6);
                                                      if (ownsGroup) {
                                                            level <<= 1;
                                                      }
                                                      cost = level * kerningTable[slot];
                                                      break;
                                                }
                                                default:
                                                      break;
                                                }
                                          }
                                    } else {
                                          int level = getSlotValue(slot, 5);
                                          if (!foreign && group < 8 && level >= maxLevel) {
                                                // Only slots at the group's highest level qualify,
                                                // and the cost is the weighted step down one level.
                                                // For example, level costs 300 and 200 at weight
                                                // 1024 give (300 - 200) * 1024 = 102400.
                                                cost = (getSlotCost(slot, level) - getSlotCost(slot, level - 1)) * kerningTable[slot];
                                          }
                                    }
                                    if (cost < bestCost) {
                                          bestGroup = group;
                                          bestSlot = slotIndex;
                                          bestCost = cost;
                                    }
                              }
                        }
                        if (bestGroup > -1) {
                              if (pass == 0) {
                                    // A pass 0 choice ends the round at once, so the loop
                                    // condition is checked before anything else changes.
                                    toggleCell(bestGroup, bestSlot, false);
                                    break;
                              }
                              shiftCellLevel(bestGroup, bestSlot, -1);
                              if (levelScores[7][indexTable[7]] == 1) {
                                    ruleMet = fontSize > -1 && changeCount > -1;
                              }
                        } else if (pass == 1) {
                              exhausted = true;
                        }
                  }
            }
            if (exhausted) {
                  resetCells();
            }
            if (!exhausted) {
                  return true;
            }
            return false;
      }

      /**
       * Greedy climb over unit's slots in state 2. Each round tries every such slot and keeps the
       * one whose trial raises computeDamage(unit, unit) the most above the best value, provided
       * stat 17 stays at or above the stat 23 reserve. That slot is then applied and its value is
       * stored in stat 19. Rounds repeat until no slot improves the value, and the method reports
       * whether any slot was applied.
       */
      public static final boolean upgradeUnits(byte unit) {
            short reserve = (short) getStatValue(unit, 23);
            boolean changed = false;
            short bestValue = (short) getStatValue(unit, 19);
            // Set to 1 only to enter the loop; each round resets it to -1 before scanning.
            byte bestGroup = 1;
            while (bestGroup > -1) {
                  // Each round must beat the previous round's value, so the value rises strictly
                  // and the loop ends.
                  short candidateValue = bestValue;
                  bestGroup = -1;
                  byte bestSlot = -1;
                  for (byte group = 0; group < 11; group++) {
                        byte start = getIndex(group, 0);
                        int size = getStatus(boardCells[start], (byte) 1);
                        for (byte slotIndex = 0; slotIndex < size; slotIndex++) {
                              byte slot;
                              if (getSlotValue(slot = boardCells[start + slotIndex], 2) == unit && getSlotValue(slot, 1) == 2) {
                                    // Try the slot, keep the best result, then undo
                                    moveSlot(slot, false, true);
                                    short value;
                                    if (getStatValue(unit, 17) >= reserve && (value = computeDamage(unit, unit, false)) > candidateValue) {
                                          bestGroup = group;
                                          bestSlot = slotIndex;
                                          candidateValue = value;
                                    }
                                    moveSlot(slot, true, true);
                              }
                        }
                  }
                  if (bestGroup > -1) {
                        // The winning slot is applied again, using the group and slot index
                        // recorded during the scan.
                        moveSlot(boardCells[getIndex(bestGroup, bestSlot)], false, true);
                        changed = true;
                        bestValue = candidateValue;
                        setStatValue(unit, 19, candidateValue);
                  }
            }
            return changed;
      }

      /**
       * Checks each other unit not in state 2 by turning the gap between unit's adjusted and plain
       * view of it into a margin for solvePuzzle. It returns false if any check fails, but every
       * check still runs.
       */
      public static final boolean allTargetsSafe(byte unit) {
            boolean safe = true;
            short currentValue = (short) getStatValue(unit, 19);
            short ownValue = computeDamage(unit, unit, true);
            // ratio is unit's adjusted self-value relative to stat 19 in 1024ths, where 1024 means
            // unchanged.
            int ratio = (int) (((long) ownValue << 10) / currentValue);
            for (byte other = 0; other < unitCount; other++) {
                  if (other != unit && getStatValue(other, 1) != 2) {
                        short threshold = (short) (1000 * ratio >> 10);
                        short plainValue = computeDamage(unit, other, false);
                        short adjustedValue = computeDamage(unit, other, true);
                        int plainRatio = (int) (((long) plainValue << 10) / currentValue);
                        // For example, a ratio of 1024 gives a threshold of 1000. If the adjusted
                        // ratio is 1229 and the plain ratio is 1024, the gap of 205 becomes 1000 *
                        // 205 / 204 = 1004, for a margin of -4.
                        short margin = (short) (threshold - (short) (int) (1000L * ((int) (((long) adjustedValue << 10) / ownValue) - plainRatio) / 204L));
                        if (!solvePuzzle(margin)) {
                              safe = false;
                        }
                  }
            }
            return safe;
      }

      /**
       * Searches up to ten steps for an amount to move through boardMasks from unit to partner,
       * where a negative amount moves it the other way. The aim is for both units' evaluateUnit
       * gains to be within about 5 percent of each other. Each probe applies the amount, scores
       * both units and restores boardMasks. The trade is accepted only if unit gains more than 50,
       * partner more than 40 and allTargetsSafe passes; then nextTurn runs and allDone is
       * returned.
       */
      public static final boolean balanceTrade(byte unit, byte partner) {
            int low = -50;
            int amount = 0;
            int high = 50;
            short unitBase = evaluateUnit(unit, false);
            short partnerBase = evaluateUnit(partner, false);
            // maxGive leaves unit's reserve (stat 23) untouched, and maxTake caps how much can
            // come back from partner.
            short maxGive = (short) (getStatValue(unit, 17) + boardMasks[unit] - getStatValue(unit, 23));
            short maxTake = (short) (getStatValue(partner, 17) + boardMasks[partner]);
            // Search for a transfer amount that leaves both sides about equally better off
            for (byte step = 0; step < 10; step++) {
                  boardMasks[partner] += amount;
                  boardMasks[unit] -= amount;
                  int unitGain = evaluateUnit(unit, true) - unitBase;
                  int partnerGain = evaluateUnit(partner, true) - partnerBase;
                  boardMasks[partner] -= amount;
                  boardMasks[unit] += amount;
                  int balance = 0;
                  if (unitGain != 0 || partnerGain != 0) {
                        int unitMagnitude = unitGain;
                        if (unitGain < 0) {
                              unitMagnitude = -unitGain;
                        }
                        int magnitude;
                        if (partnerGain < 0) {
                              magnitude = unitMagnitude + -partnerGain;
                        } else {
                              magnitude = unitMagnitude + partnerGain;
                        }
                        // balance lies between -2048 and 2048, and a positive value means partner
                        // gains more. For example, gains of 10 and 30 give (30 - 10) * 2048 / 40 =
                        // 1024. When both gains are 0, balance stays 0 and the amount is accepted.
                        balance = (partnerGain - unitGain << 11) / magnitude;
                  }
                  // 102 is about 5 percent of 2048; above it the amount is moved down toward low.
                  if (balance > 102) {
                        if (amount <= -maxTake) {
                              amount = -maxTake;
                              break;
                        }
                        boardMasks[partner] += low;
                        boardMasks[unit] -= low;
                        int lowUnitGain = evaluateUnit(unit, true) - unitBase;
                        int lowPartnerGain = evaluateUnit(partner, true) - partnerBase;
                        boardMasks[partner] -= low;
                        boardMasks[unit] += low;
                        high = amount;
                        if (lowPartnerGain > lowUnitGain) {
                              int previousLow = low;
                              // (low - amount) << 1 doubles the gap. With low -50 and amount 0,
                              // low becomes -150 and -50 is tried next; otherwise the midpoint is
                              // tried.
                              low += low - amount << 1;
                              amount = previousLow;
                        } else {
                              amount = low + amount >> 1;
                        }
                  } else {
                        // Inside the band the amount is accepted, clamped to the range from
                        // -maxTake to maxGive.
                        if (balance >= -102) {
                              if (amount <= -maxTake) {
                                    amount = -maxTake;
                              }
                              if (amount >= maxGive) {
                                    amount = maxGive;
                              }
                              break;
                        }
                        if (amount >= maxGive) {
                              amount = maxGive;
                              break;
                        }
                        // Mirror of the branch above. Unit gains more, so the amount moves up
                        // toward high, and the bracket widens upward while partner still lags at
                        // high.
                        boardMasks[partner] += high;
                        boardMasks[unit] -= high;
                        int highUnitGain = evaluateUnit(unit, true) - unitBase;
                        int highPartnerGain = evaluateUnit(partner, true) - partnerBase;
                        boardMasks[partner] -= high;
                        boardMasks[unit] += high;
                        low = amount;
                        if (highPartnerGain < highUnitGain) {
                              int previousHigh = high;
                              high += high - amount << 1;
                              amount = previousHigh;
                        } else {
                              amount = high + amount >> 1;
                        }
                  }
            }
            // The chosen amount stays in boardMasks even when the trade is rejected; tryCapture
            // calls resetBoard after a false result.
            boardMasks[partner] += amount;
            boardMasks[unit] -= amount;
            int unitGain = evaluateUnit(unit, true) - unitBase;
            int partnerGain = evaluateUnit(partner, true) - partnerBase;
            if (unitGain > 50 && partnerGain > 40 && allTargetsSafe(unit)) {
                  nextTurn();
                  return allDone;
            }
            return false;
      }

      /**
       * Calls moveCard for unit on each slot of the group, in slot order.
       */
      public static final void applyToUnit(byte unit, byte group) {
            byte size = (byte) getStatus(boardCells[getIndex(group, 0)], (byte) 1);
            for (byte slotIndex = 0; slotIndex < size; slotIndex++) {
                  moveCard(unit, group, slotIndex, false);
            }
      }

      /**
       * Runs moveCardSimple on each slot of the group; findBestTarget calls it right after scoring
       * each trial made with applyToUnit.
       */
      public static final void applyToEachTile(byte group) {
            byte size = (byte) getStatus(boardCells[getIndex(group, 0)], (byte) 1);
            for (byte slotIndex = 0; slotIndex < size; slotIndex++) {
                  moveCardSimple(group, slotIndex);
            }
      }

      /**
       * Picks one of the first eight groups that unit shares with one other owner, scores unit
       * after applyToUnit on it, and applies the best-scoring group. It returns that group's index
       * or -1. With rival -1, unit must hold at least as many slots as the leading other owner;
       * with a rival given, that rival must be the leader. Scanning starts at a random group, and
       * since ties keep the first group found, the start decides ties.
       */
      public static final byte findBestTarget(byte unit, byte rival) {
            byte bestGroup = -1;
            for (int pass = 0; pass < 2; pass++) {
                  short bestValue = 0;
                  byte offset = (byte) nextRandom(8);
                  for (byte step = 0; step < 8; step++) {
                        byte group = (byte) ((offset + step) % 8);
                        byte start = getIndex(group, 0);
                        int size = getStatus(boardCells[start], (byte) 1);
                        int empty = 0;
                        boolean locked = false;
                        // Only four entries are cleared, one for each owner index 0 to 3.
                        for (byte index = 0; index < 4; index++) {
                              buffer[index] = 0;
                        }
                        byte leader = -1;
                        byte leaderCount = 0;
                        for (byte slotIndex = 0; slotIndex < size; slotIndex++) {
                              byte owner;
                              if ((owner = (byte) getSlotValue(boardCells[start + slotIndex], 2)) < 0) {
                                    empty++;
                              } else {
                                    byte ownerCount = ++buffer[owner];
                                    byte cell;
                                    // A group is skipped when any owned slot's cardGrid entry for
                                    // its owner is neither 2 nor 3.
                                    if ((cell = getCell(cardGrid[owner], start + slotIndex)) != 2 && cell != 3) {
                                          locked = true;
                                    }
                                    // leader is the other owner with the most slots; on a tie the
                                    // first one to reach that count is kept.
                                    if (owner != unit && ownerCount > leaderCount) {
                                          leaderCount = ownerCount;
                                          leader = owner;
                                    }
                              }
                        }
                        byte ownCount;
                        // The group must be partly but not fully unit's, with no blocked slot and
                        // with a leader. Pass 0 also needs the two counts to cover every slot,
                        // pass 1 every non-empty slot. For example, size 3 with one slot for unit,
                        // one for the leader and one empty fails pass 0 but passes pass 1.
                        if ((ownCount = buffer[unit]) != 0 && ownCount != size && !locked && leader >= 0 && (rival <= -1 || leader == rival)
                                    && (rival >= 0 || ownCount >= leaderCount) && (pass != 0 || ownCount + leaderCount >= size)
                                    && (pass != 1 || ownCount + leaderCount == size - empty)) {
                              applyToUnit(unit, group);
                              short value = evaluateUnit(unit, true);
                              applyToEachTile(group);
                              if (value > bestValue) {
                                    bestValue = value;
                                    bestGroup = group;
                              }
                        }
                  }
                  // Only a positive score counts, so a pass whose trials all score 0 or less falls
                  // through to pass 1. The winning group is applied again before returning.
                  if (bestValue > 0) {
                        applyToUnit(unit, bestGroup);
                        break;
                  }
            }
            return bestGroup;
      }

      /**
       * Resets the board, lets unit pick a group through findBestTarget, then lets the first other
       * owner in that group answer with its own pick aimed at unit. It then tries to balance a
       * trade between the two, and a failed attempt resets the board again.
       */
      public static final boolean tryCapture(byte unit) {
            boolean traded = false;
            resetBoard();
            byte group;
            if ((group = findBestTarget(unit, (byte) -1)) > -1) {
                  byte partner = -1;
                  byte start = getIndex(group, 0);
                  int size = getSlotCount(group);
                  for (int slotIndex = 0; slotIndex < size; slotIndex++) {
                        // An empty slot gives a negative owner, which leaves partner below 0, so
                        // the scan keeps looking for a real owner.
                        byte owner = (byte) getSlotValue(boardCells[start + slotIndex], 2);
                        if (partner < 0 && owner != unit) {
                              partner = owner;
                        }
                  }
                  findBestTarget(partner, unit);
                  traded = balanceTrade(unit, partner);
            }
            if (!traded) {
                  resetBoard();
            }
            byte[] state;
            // For a unit whose state[0] is 1, a completed trade still reports false while
            // fontSize2 is nonzero. Otherwise fontSize2 goes from 0 to 1.
            if (traded && (state = cardGridCopy[unit])[0] == 1) {
                  if (fontSize2 != 0) {
                        return false;
                  }
                  fontSize2++;
                  fontSize2 %= 3;
            }
            return traded;
      }

      /**
       * Advances the unit's timer first. A new action is chosen only when the timer reports 15,
       * bit 0x02 of state[27] is set and state[5] is 0. With state[0] 0, chooseAction decides;
       * with state[0] 1 the result is 13 unless the queue or the 0x20 path supplies an action.
       */
      public static final byte decideAction(byte unit, int delta, int keyState, int keyEvent) {
            byte[] state = cardGridCopy[unit];
            byte action;
            if ((action = advanceTimer(unit, delta, keyState, keyEvent)) == 15 && (state[27] & 2) != 0 && state[5] == 0) {
                  switch (state[0]) {
                  case 0:
                        action = chooseAction(unit, delta, keyState, keyEvent);
                        break;
                  case 1:
                        action = 13;
                        if (gameThread != null) {
                              break;
                        }
                        if (pendingAction < 0) {
                              PlayerMenu.open(4, unit, 0);
                              break;
                        }
                        if ((state[27] & 0x20) != 0) {
                              // With bit 0x20 set the action comes from computeAiAction and 7 is
                              // mapped to 3. A 3 clears the bit and the queue, so later calls use
                              // the queued path.
                              if ((action = (byte) computeAiAction(delta, keyState, keyEvent)) == 7) {
                                    action = 3;
                              }
                              if (action == 3) {
                                    state[27] &= ~0x20;
                                    pendingAction = -1;
                              }
                              break;
                        }
                        action = pendingAction;
                        pendingAction = -1;
                        break;
                  default:
                        break;
                  }
            }
            return action;
      }

      /**
       * Places the unit between its current cell state[3] and its destination state[4], moving
       * linearly as field 13 goes from 0 to 400. With withHop it also sets a height in animAngle.
       * computeCellPosition writes offsetX and offsetY, which are read right after each call.
       */
      public static final void updateUnitAnimation(byte unit, boolean withHop) {
            byte[] state = cardGridCopy[unit];
            byte from = state[3];
            byte to = state[4];
            animX = 0;
            animY = 0;
            animAngle = 0;
            computeCellPosition(from, unit);
            animX = offsetX;
            animY = offsetY;
            if (from != to) {
                  computeCellPosition(to, unit);
                  int progress;
                  if ((progress = getStateValue(state, 13)) > 400) {
                        progress = 400;
                  }
                  // For example, moving from x 40 to x 80 at progress 100 gives 40 + 40 * 100 /
                  // 400 = 50.
                  animX += (offsetX - animX) * progress / 400;
                  animY += (offsetY - animY) * progress / 400;
                  if (withHop) {
                        // Parabolic arc peaking halfway through the move
                        long phase = (200 - progress << 10) / 400;
                        // phase runs from 512 at progress 0 to -512 at progress 400. At progress
                        // 200 the height is 24, and at either end it is (1024 - (512 * 512 >> 8))
                        // * 24 >> 10 = 0.
                        animAngle = (int) ((1024L - (phase * phase >> 8)) * 24L >> 10);
                  }
            }
      }

      /**
       * Adds delta to field 9 and to the move progress in field 13, which is capped at 400. It
       * returns 4 while a move or pending action is under way, 5 on the frame a plain move
       * arrives, and 15 when idle.
       */
      private static byte advanceTimer(byte unit, int delta, int keyState, int keyEvent) {
            byte[] state = cardGridCopy[unit];
            int result = 15;
            readBits(state, 9, getStateValue(state, 9) + delta);
            int progress;
            if ((progress = getStateValue(state, 13) + delta) > 400) {
                  progress = 400;
            }
            readBits(state, 13, progress);
            byte pending = state[5];
            if (state[3] != state[4] || pending != 0) {
                  // Once progress reaches 400, a pending action is finished through
                  // completeAction, while a plain move makes the destination current.
                  boolean finished = progress == 400;
                  result = 4;
                  if (finished) {
                        if (pending != 0) {
                              completeAction(unit);
                        } else {
                              state[3] = state[4];
                              result = 5;
                              // & 0x57 keeps bits 0, 1, 2, 4 and 6 and clears 0x08, 0x20 and 0x80.
                              // Clearing 0x80 and 0x08 reopens the planMove and tryCapture
                              // branches of processTurn.
                              state[27] &= 0x57;
                              pendingAction = -1;
                        }
                  }
            }
            return (byte) result;
      }

      /**
       * unit is not used; the action comes straight from computeAiAction.
       */
      public static final byte chooseAction(byte unit, int delta, int keyState, int keyEvent) {
            return (byte) computeAiAction(delta, keyState, keyEvent);
      }

      /**
       * Returns the first action that applies from a fixed priority list. After a planned move,
       * retreat or upgrade it stores the unit's new self-value in stat 19. Bits in state[27] make
       * the planMove and tryCapture branches one-shot until advanceTimer or markMoved clears them.
       * Messages use the unit name found at label 308 plus stat 26.
       */
      public static final byte processTurn(byte unit, int delta, int keyState, int keyEvent) {
            byte[] state = cardGridCopy[unit];
            byte result = 15;
            String name = getLabel(308 + getStatValue(unit, 26));
            // A negative stat 17 comes first: optimizeMoves either recovers it, leaving 15 and
            // showing a message, or the result is 10.
            if (getStatValue(unit, 17) < 0) {
                  if (optimizeMoves(unit)) {
                        messageArgs[0] = name;
                        showMessage(formatTextArray(121, messageArgs), 10000, 14286848, fontId, true);
                  } else {
                        result = 10;
                  }
            } else if (state[8] > 0 && (state[27] & ~0x7f) == 0 && getSlotValue(state[3], 1) == 0) {
                  result = planMove(unit, state[3], (short) -1);
                  state[27] |= 0xffffff80;
                  if (result > -1) {
                        setStatValue(unit, 19, computeDamage(unit, unit, false));
                  }
            } else if (canRetreat(unit)) {
                  result = 2;
                  setStatValue(unit, 19, computeDamage(unit, unit, false));
                  messageArgs[0] = name;
                  showMessage(formatTextArray(119, messageArgs), 10000, 14286848, fontId, true);
            } else if (upgradeUnits(unit)) {
                  result = 2;
                  setStatValue(unit, 19, computeDamage(unit, unit, false));
                  messageArgs[0] = name;
                  showMessage(formatTextArray(120, messageArgs), 10000, 14286848, fontId, true);
            } else if ((state[27] & 8) == 0) {
                  // Bit 0x08 is set before the attempt, so a capture is tried at most once until
                  // the bit is cleared.
                  state[27] |= 8;
                  if (tryCapture(unit)) {
                        result = 12;
                  }
            } else if ((state[27] & 1) != 0) {
                  result = 3;
                  if (state[1] == 1) {
                        result = pickFallbackAction(unit);
                  }
                  // A plain 3 becomes 15 with bit 0x20 set, which hands the next choice to
                  // computeAiAction in decideAction.
                  if (result == 3) {
                        state[27] |= 0x20;
                        result = 15;
                  }
            } else {
                  result = 7;
            }
            // Clears the name so the shared argument array keeps no stale entry.
            messageArgs[0] = null;
            return result;
      }

      /**
       * Resets the unit's timers, pending action and state[8], sets stat 2 to 3, and refreshes the
       * menu and mode. state[27] becomes 0x83, setting bits 0x80, 0x02 and 0x01, so processTurn
       * skips planMove but may try a capture.
       */
      public static final void markMoved(byte unit) {
            byte[] state = cardGridCopy[unit];
            readBits(state, 9, 0);
            state[27] = -125;
            readBits(state, 13, 0);
            state[5] = 0;
            state[8] = 0;
            setStatValue(unit, 2, 3);
            refreshMenu(unit);
            changeMode((byte) 1);
            // For a unit with state[0] 1, the stored value is refreshed and any queued action is
            // dropped.
            if (state[0] == 1) {
                  setStatValue(unit, 19, computeDamage(unit, unit, false));
                  pendingAction = -1;
            }
      }

      /**
       * Leaves only flag 0x04 in state[27] and clears the pending action. Without bit 0x02,
       * decideAction picks no new action for this unit.
       */
      public static final void resetUnitState(byte unit) {
            byte[] state = cardGridCopy[unit];
            state[27] = 4;
            state[5] = 0;
      }
}
