/*
 * Runs the turn logic of a 40-slot board game, with all of its state kept in static fields of a
 * Canvas screen. Actions on a slot (applyAction, stopUnit, applyEffect, resolveBattle) change
 * per-unit stats through the getStat/setStat helpers. Money changes go through addToStat and then
 * setFlag, which records the amount as a list of denomination indices. Most paths end in
 * showMessage, which lays out a popup page and switches the mode to 7, keeping the previous mode
 * in savedMode. enterMode and selectMenu drive the mode changes; enterMode(2) rolls savingSlots
 * and then falls through to resolveBattle.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements CommandListener
{

    public static void showMessage(String message,int key,int color,int font,boolean repaintCanvas)
	{
		// These globals are overwritten on every popup, so any caller that wants other values (as
		// showResult does) must set them after this call returns.
		GameScreen.dataVersion = 1;
		// The color argument is stored in cursorY and the repaint flag in gameOver.
		GameScreen.cursorY = color;
		GameScreen.gameOver = repaintCanvas;
		GameScreen.cursorX = 300;

		GameScreen.boundsRect[1] = 0;
		GameScreen.boundsRect[0] = 0;
		// The popup box starts at the origin and is seven eighths of the screen wide and half of
		// it tall. For example, a 240x320 screen gives 210 by 160.
		GameScreen.boundsRect[2] = (short)(GameScreen.screenWidth * 7 >> 3);
		GameScreen.boundsRect[3] = (short)(GameScreen.screenHeight >> 1);
		GameScreen.initPageWithName(GameScreen.activeScreen, message, font, 10, -1, -1, GameScreen.boundsRect, 0);
		GameScreen.updateSlot(GameScreen.activeScreen);

		// Mode 7 is the popup mode. The caller's mode is saved only when no popup is already
		// showing, so a second message never overwrites savedMode with 7.
		if(mode != 7)
		{
			savedMode = mode;
			mode = 7;
			stateChanged = 1;
		}
		// The color scheme is reset to -1 and the key argument is kept in lastKey for the popup;
		// callers pass 0x7fffffff or a number such as 3000 here.
		GameScreen.colorScheme = -1;
		GameScreen.lastKey = key;
	}

    public static void showResult(byte direction, byte unitId, int key)
    {
        // The label base depends on direction: 322 when direction is 0, otherwise 338. unitId is
        // added to it to pick the text template.
        short duration = 338;
        if(direction == 0)
        {
            duration = 322;
        }
        String result = "";
        // levelScores is indexed by row and by the column that indexTable2 selects for that row.
        // Here row 6 gives a multiplier that is one below its use, and row 4 gives an amount in
        // hundredths.
        int incomeDay = GameScreen.levelScores[6][GameScreen.indexTable2[6]];
        incomeDay += 1;
        // The division is integer division, so values under 100 give 0 and produce the text "0".
        int income = GameScreen.levelScores[4][GameScreen.indexTable2[4]]/100;
        if(income > 0)
        {
            // Only the pairs direction 0 with unitId 4 and direction 1 with unitId 11 scale by the
            // multiplier. For example, an entry of 250 gives 2, and a row-6 entry of 2 makes it
            // 2*3 = 6.
            if((direction == 0 && unitId == 4) || (direction == 1 && unitId == 11))
            {
                income *= incomeDay;
                result = "" + income + GameScreen.getLabel(530);

            } else
            {
                result = "" + income + GameScreen.getLabel(530);
            }
        } else
        {
            result = "0";
        }
        
        result = GameScreen.formatText(duration + unitId, result);
        // The popup is shown in white with baseColor as its font and with repaint on. showMessage
        // must run first because it sets up the page that the lines below adjust.
        showMessage(result, key, 16777215, baseColor, true);
        // Field 3 of slot 18 on the page is set to half the gap between fields 2 and 0, clamped at
        // zero, before the page slots are recalculated.
        int height = (GameScreen.readShortSlot((byte[])GameScreen.activeScreen[0], 18, 2) - GameScreen.readShortSlot((byte[])GameScreen.activeScreen[0], 18, 0)) / 2;
        if(height < 0)
        {
            height = 0;
        }
        GameScreen.writeShortSlot((byte[])GameScreen.activeScreen[0], 18, 3, (short)height);
        GameScreen.recalcSlots(GameScreen.activeScreen);
        // These override the values showMessage just set, so that this popup carries the direction
        // and its own timing values.
        GameScreen.colorScheme = direction;
        GameScreen.dataVersion = 0;
        GameScreen.cursorX = 1300;
    }

    // Breaks the amount into denomination indices (500, 100, 50, 20, 10, 5, 1)
    public static void setFlag(int value, boolean parameter1, int parameter2)
    {
        // bonusFlag is parameter2 offset by 2000; callers pass 0 or 4100.
        GameScreen.bonusFlag = parameter2 + 2000;
        // Only the sign is kept in isForward, and the breakdown works on the magnitude. Zero
        // counts as not forward and writes no entries.
        GameScreen.isForward = value > 0;
        if(!GameScreen.isForward)
        {
            value = -value;
        }
        // focus acts as the write position and ends as the number of entries written.
        GameScreen.focus = ((int) (0));
        GameScreen.aiTurn = parameter1;
        do
        {
            // The loop also stops when colorIndices is full, so the recorded pieces may sum to
            // less than the amount.
            if(value <= 0 || GameScreen.focus >= GameScreen.colorIndices.length)
            {
                break;
            }
            // The breakdown is greedy, largest denomination first. For example, 175 gives 100, 50,
            // 20, 5, stored as indices 5, 4, 3, 1 with focus = 4.
            if(value >= 500)
            {
                byte byte0 = 6;
                GameScreen.colorIndices[GameScreen.focus++] = byte0;
                value -= 500;
            } else
            if(value >= 100)
            {
                byte byte1 = 5;
                GameScreen.colorIndices[GameScreen.focus++] = byte1;
                value -= 100;
            } else
            if(value >= 50)
            {
                byte byte2 = 4;
                GameScreen.colorIndices[GameScreen.focus++] = byte2;
                value -= 50;
            } else
            if(value >= 20)
            {
                byte byte3 = 3;
                GameScreen.colorIndices[GameScreen.focus++] = byte3;
                value -= 20;
            } else
            if(value >= 10)
            {
                byte byte4 = 2;
                GameScreen.colorIndices[GameScreen.focus++] = byte4;
                value -= 10;
            } else
            if(value >= 5)
            {
                byte byte5 = 1;
                GameScreen.colorIndices[GameScreen.focus++] = byte5;
                value -= 5;
            } else
            if(value >= 1)
            {
                byte byte6 = 0;
                GameScreen.colorIndices[GameScreen.focus++] = byte6;
                value--;
            }
        } while(true);
    }

    public static void resolveBattle(byte battleId)
    {
        byte battleResultId = battleId;
        // Entries 1 and 3 of savingSlots hold the two values rolled in enterMode(2); their sum
        // drives the result and equality selects the branch.
        byte unitCountForAttacker = GameScreen.savingSlots[1];
        byte unitCountForDefender = GameScreen.savingSlots[3];
        byte battleId2 = (byte) (unitCountForAttacker + unitCountForDefender);
        // The sum is stored on the unit before the message is built.
        setUnitAttr(battleResultId, battleId2);
        // Template 75 is filled with the unit's name label (308 plus stat 26), the sum and both
        // values. The shared args are cleared afterwards so the next caller finds them empty.
        GameScreen.messageArgs[0] = GameScreen.getLabel(308 + GameScreen.getStatValue(battleResultId, 26));
        GameScreen.messageArgs[1] = Integer.toString(battleId2);
        GameScreen.messageArgs[2] = Integer.toString(unitCountForAttacker);
        GameScreen.messageArgs[3] = Integer.toString(unitCountForDefender);
        String resultText = GameScreen.formatTextArray(75, GameScreen.messageArgs);
        GameScreen.messageArgs[0] = GameScreen.messageArgs[1] = GameScreen.messageArgs[2] = GameScreen.messageArgs[3] = null;
        setUnitFlag(battleResultId, false);
        int unitFlagForDefender = 0;
        int statValue;
        // When the two values match, stat 8 decides whether another roll is pending. A value of 1
        // also saves status first, 2 only sets the flag and 3 clears it; any other value leaves
        // savePending unchanged.
        if(unitCountForAttacker == unitCountForDefender)
        {
            if((statValue = GameScreen.getStatValue(battleResultId, 8)) == 1)
            {
                saveSavingStatus(false);
                savePending = true;
            } else
            {
                if(statValue == 2)
                {
                    savePending = true;
                } else
                {
                    if(statValue == 3)
                    {
                        savePending = false;
                    }
                }
            }
            // A unit whose stat 1 is 1 gets state 0 with cue 350. Otherwise, if stat 8 is 3, the
            // unit gets state 1 and stat 10 and the menu is refreshed. In every other case the
            // unit flag is set.
            if(GameScreen.getStatValue(battleResultId, 1) == 1)
            {
                setState(battleResultId, (byte) 0);
                playCue(350);
            } else
            {
                if(GameScreen.getStatValue(battleResultId, 8) == 3)
                {
                    setState(battleResultId, (byte) 1);
                    setStat(battleResultId, (byte) 10);
                    resultText = "" + resultText + "\n" + GameScreen.getLabel(77) + " " + GameScreen.getLabel(78);
                    unitFlagForDefender = 1;
                    playEffect(131078, 0);
                } else
                {
                    setUnitFlag(battleResultId, true);
                    playEffect(131077, 0);
                }
            }
        } else
        if(GameScreen.getStatValue(battleResultId, 1) == 1)
        {
            // For units with stat 1 equal to 1, unequal values raise stat 6 by one, using the
            // value setStatValue returns. The third count sets state 0, takes 50 from the unit's
            // balance, records -50 and adds label 79.
            if((statValue = GameScreen.setStatValue(battleResultId, 6, GameScreen.getStatValue(battleResultId, 6) + 1)) == 3)
            {
                setState(battleResultId, (byte) 0);
                addToStat((int)battleResultId, (short) -50);
                resultText = "" + resultText + "\n" + GameScreen.getLabel(79);
                setFlag(-50, false, 0);
                playCue(350);
            } else
            {
                unitFlagForDefender = 1;
            }
        }
        // The sum is stored as the stat byte only when the unit did not end with stat 1 equal to
        // 1.
        if(GameScreen.getStatValue(battleResultId, 1) != 1)
        {
            GameScreen.setStatByte(battleResultId, battleId2);
        }
        if(unitFlagForDefender != 0)
        {
            GameScreen.refreshMenu(battleResultId);
        }
        // The result popup uses key value 3000, unlike the 0x7fffffff used by most other popups
        // here.
        showMessage(resultText, 3000, 14286848, GameScreen.fontId, true);
    }

    public static void applyAction(byte unitIndex)
    {
        readBits(cardGridCopy[unitIndex], 13, 0);
        // Stat 27 is copied from the unit at currentLevel with its top bit masked off, leaving
        // values 0 to 127.
        setStatValue(unitIndex, 27, getStatValue(currentLevel, 27) & 127);
        byte categoryA, categoryIdA;
        byte categoryB, categoryIdB;
        // categoryA is the unit's slot (stat 3). Field 1 of the slot is read as categoryIdA and
        // field 2 as categoryIdB; a negative categoryIdB takes the second branch below.
        categoryIdA = (byte)getSlotValue(categoryA = (byte)getStatValue(unitIndex, 3), 1);
        categoryIdB = (byte)getSlotValue(categoryA, 2);
        int k = 0;
        int k1 = getStatValue(unitIndex, 7);
        categoryB = getCategory(categoryA);
        String s = null;
        int l = 14286848;
        int i1 = GameScreen.fontId;
        int j = 10000;
        if(categoryIdB > -1)
        {
            // No charge applies when the slot's field 2 is the unit itself or when field 1 is 2.
            if(categoryIdB != unitIndex && categoryIdA != 2)
            {
                switch(categoryB)
                {
                case 2: // '\002'
                    // The charge doubles for each extra match: 1 match gives 25, 2 give 50, 3 give
                    // 100. If stat 2 is 0 the charge doubles again and stat 2 becomes 3.
                    k = 25 << countMatches(categoryIdB) - 1;
                    if(getStatValue(unitIndex, 2) == 0)
                    {
                        k *= 2;
                        setStatValue(unitIndex, 2, 3);
                    }
                    break;

                case 4: // '\004'
                    // The charge is stat 7 times 10 when countMatchesPair returns 2, otherwise
                    // times 4. For example, 3 gives 30 or 12.
                    if(countMatchesPair(categoryIdB) == 2)
                    {
                        k = 10 * k1;
                    } else
                    {
                        k = 4 * k1;
                    }
                    if(getStatValue(unitIndex, 2) == 1)
                    {
                        setStatValue(unitIndex, 2, 3);
                    }
                    break;

                case 5: // '\005'
                    k = getSlotCost(categoryA, -1);
                    break;

                default:
                    break;
                }
                // The message uses the payer's name, the slot label (356 plus slot) and the
                // receiver's name. The colour comes from the palette when the slot status is below
                // 8, and bit status of palette[24] chooses between the two fonts.
                if(k != 0)
                {
                    GameScreen.messageArgs[0] = GameScreen.getLabel(308 + GameScreen.getStatValue(unitIndex, 26));
                    GameScreen.messageArgs[1] = GameScreen.getLabel(356 + categoryA);
                    GameScreen.messageArgs[2] = GameScreen.getLabel(308 + GameScreen.getStatValue(categoryIdB, 26));
                    GameScreen.messageArgs[3] = GameScreen.formatScaled(k, true);
                    s = GameScreen.formatTextArray(56, GameScreen.messageArgs);
                    GameScreen.messageArgs[0] = GameScreen.messageArgs[1] = GameScreen.messageArgs[2] = GameScreen.messageArgs[3] = null;
                    l = 0xffffff;
                    j = 0x7fffffff;
                    int j1 = getStatus(categoryA, (byte)2);
                    i1 = GameScreen.baseColor;
                    if(j1 < 8)
                    {
                        l = GameScreen.palette[j1];
                        if((1 << j1 & GameScreen.palette[24]) == 0)
                        {
                            i1 = GameScreen.altBaseColor;
                        }
                    }
                }
            }
        } else
        {
            switch(categoryB)
            {
            case 0: // '\0'
                // For slot categories 0 and 1, an effect is drawn with nextEffect and applied at
                // once; applyEffect shows its own popup.
                playEffect(131075, 0);
                applyEffect(unitIndex, (byte)0, nextEffect((byte)0));
                break;

            case 1: // '\001'
                playEffect(131076, 0);
                applyEffect(unitIndex, (byte)1, nextEffect((byte)1));
                break;

            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            {
                // Slot categories 2, 4 and 5 show the slot name and its price (field 3) through
                // template 30. k stays 0 here, so nothing is charged.
                l = 0xffffff;
                j = 0x7fffffff;
                int j1 = getStatus(categoryA, (byte)2);
                i1 = GameScreen.baseColor;
                if(j1 < 8)
                {
                    l = GameScreen.palette[j1];
                    if((1 << j1 & GameScreen.palette[24]) == 0)
                    {
                        i1 = GameScreen.altBaseColor;
                    }
                }
                String s1 = GameScreen.getLabel(356 + categoryA);
                GameScreen.messageArgs[0] = GameScreen.formatScaled(getSlotValue(categoryA, 3), true);
                s = "" + s1 + "\n\n" + GameScreen.formatTextArray(30, GameScreen.messageArgs);
                GameScreen.messageArgs[0] = null;
                break;
            }

            case 3: // '\003'
                if(categoryA == 4)
                {
                    // Slot 4 charges a tenth of the unit's stat 17 plus field 3 of every slot it
                    // owns. Each category-5 slot also adds 50 times field 5 times (slot/10 + 1). A
                    // total of 1500 gives 150, and anything over 2000 is capped at 200.
                    int k2 = GameScreen.getStatValue(unitIndex, 17);
                    for(byte j2 = 0; j2 < 40; j2++)
                    {
                        if(GameScreen.getSlotValue(j2, 2) == unitIndex)
                        {
                            k2 += GameScreen.getSlotValue(j2, 3);
                            if(GameScreen.getCategory(j2) == 5)
                            {
                                k2 += 50 * (GameScreen.getSlotValue(j2, 5) * (j2 / 10 + 1));
                            }
                        }
                    }

                    k = k2 / 10;
                    if(k > 200)
                    {
                        k = 200;
                    }
                } else
                if(categoryA == 38)
                {
                    k = 75;
                }
                if(k > 0)
                {
                    s = GameScreen.getLabel(308 + GameScreen.getStatValue(unitIndex, 26)) + GameScreen.getLabel(531) + GameScreen.formatScaled(k, true) + GameScreen.getLabel(532);
                }
                break;

            default:
                switch(categoryA)
                {
                case 0: // '\0'
                    // k is the negated row-4 score, so it is negative when that score is positive.
                    // It doubles when the row-6 entry is 1, and the message shows the positive
                    // amount.
                    k = (short)- GameScreen.levelScores[4][GameScreen.indexTable2[4]];
                    if(k < 0)
                    {
                        if(GameScreen.levelScores[6][GameScreen.indexTable2[6]] == 1)
                        {
                            k <<= 1;
                        }
                        GameScreen.messageArgs[0] = GameScreen.formatScaled(-k, true);
                        s = GameScreen.formatTextArray(58, GameScreen.messageArgs);
                        GameScreen.messageArgs[0] = null;
                    }
                    break;

                case 20: // '\024'
                {
                    int leftLimit;
                    // The local leftLimit shadows the field. When the table entry is at least 0
                    // and the accumulated field is positive, the unit gains the whole field. The
                    // field is then replaced by the table value.
                    if((leftLimit = GameScreen.levelScores[2][GameScreen.indexTable2[2]]) > -1 && GameScreen.leftLimit > 0)
                    {
                        k = (short)-GameScreen.leftLimit;
                        GameScreen.messageArgs[0] = GameScreen.formatScaled(-k, true);
                        s = GameScreen.formatTextArray(59, GameScreen.messageArgs);
                        GameScreen.messageArgs[0] = null;
                    }
                    GameScreen.leftLimit = (short)leftLimit;
                    break;
                }

                case 30: // '\036'
                    // Slot 30 moves the unit to stat 10 and state 1 and enters mode 4 before the
                    // popup, so mode 4 is what showMessage saves.
                    setStat(unitIndex, (byte)10);
                    setState(unitIndex, (byte)1);
                    setUnitFlag(unitIndex, false);
                    enterMode((byte)4);
                    s = GameScreen.getLabel(78);
                    break;

                default:
                    break;
                }
                break;
            }
        }
        // A positive k is a payment: the unit loses k and setFlag records -k. The owner gains k,
        // or, for an unowned slot, leftLimit collects it. A negative k pays the unit, and
        // leftLimit is then left alone.
        if(k != 0)
        {
            addToStat((int)unitIndex, (short)-k);
            setFlag(-k, true, 0);
            if(categoryIdB > -1)
            {
                addToStat((int)categoryIdB, (short)k);
            } else
            if(k > 0)
            {
                GameScreen.leftLimit += k;
            }
        }
        GameScreen.refreshMenu(unitIndex);
        if(s != null)
        {
            showMessage(s, j, l, i1, true);
        }
    }

    public static void stopUnit(byte unitIndex)
    {
        // Buying applies only when the unit's slot has no field-1 value and the unit's stat 17
        // covers the slot's field-3 cost.
        byte categoryIndex = (byte)getStatValue(unitIndex, 3);
        if(getSlotValue(categoryIndex, 1) != 0)
        {
            return;
        }
        int cost = getSlotValue(categoryIndex, 3);
        if(getSlotValue(categoryIndex, 1) == 0 && getStatValue(unitIndex, 17) >= cost)
        {
            // The -1 argument to moveCost is followed by a message built from name, labels 533 and
            // 534, slot name and cost. The payment is then recorded as -cost.
            moveCost(categoryIndex, unitIndex, (short)-1);
            GameScreen.refreshMenu(unitIndex);
            showMessage(GameScreen.getLabel(308 + GameScreen.getStatValue(unitIndex, 26)) + GameScreen.getLabel(533) + GameScreen.getLabel(356 + categoryIndex) + GameScreen.getLabel(534) + GameScreen.formatScaled(cost, true), 0x7fffffff, 14286848, GameScreen.fontId, true);
            setFlag(-cost, false, 0);
            playEffect(131074, 0);
        }
    }

    public static void applyEffect(byte parameter0, byte parameter1, byte parameter2)
    {
        byte statValue;
        boolean result = true;
        // The effect's amount and type both come from the (parameter1, parameter2) pair. Each type
        // below uses the amount in its own way.
        int effectValue = computeEffect(parameter1, parameter2);
        byte position = (byte)getStatValue(parameter0, 3);
        switch(statValue = getEffectType(parameter1, parameter2))
        {
        default:
            break;

        case 5: // '\005'
            GameScreen.tryOccupy(parameter0, parameter1, parameter2);
            // Type 5 delegates to tryOccupy and skips setUnitFlags at the end; the result popup is
            // still shown.
            result = false;
            break;

        case 4: // '\004'
            setStat(parameter0, (byte)10);
            setState(parameter0, (byte)1);
            setUnitFlag(parameter0, false);
            enterMode((byte)4);
            break;

        case 2: // '\002'
            // Type 2 adds the amount to leftLimit and then falls into type 0 with the sign
            // flipped, so the unit pays what leftLimit receives.
            GameScreen.leftLimit += effectValue;
            effectValue = -effectValue;
            // fall through

        case 0: // '\0'
            addToStat((int)parameter0, (short)effectValue);
            setFlag(effectValue, true, 4100);
            break;

        case 3: // '\003'
            // Type 3 flips the sign and then runs type 1, so the transfer runs the other way.
            effectValue = -effectValue;
            // fall through

        case 1: // '\001'
        {
            int oldValue = GameScreen.getStatValue(parameter0, 17);
            // The loop also covers parameter0's own index, where the two calls cancel. setFlag is
            // given the measured change of stat 17 rather than a computed total, so it records the
            // net result.
            for(int i1 = 0; i1 < GameScreen.unitCount; i1++)
            {
                addToStat((int)parameter0, (short)effectValue);
                addToStat(i1, (short)-effectValue);
            }

            setFlag(GameScreen.getStatValue(parameter0, 17) - oldValue, true, 4100);
            break;
        }

        case 7: // '\007'
            setStatByte(parameter0, (byte)-effectValue);
            break;

        case 6: // '\006'
        {
            // The amount is a target slot, and the stored step is the forward distance from the
            // current slot modulo 40. For example, target 5 from slot 30 gives -25 + 40 = 15.
            byte slotValue = (byte)(effectValue - position);
            if(slotValue < 0)
            {
                slotValue += 40;
            }
            setStatByte(parameter0, slotValue);
            break;
        }

        case 9: // '\t'
        {
            // Types 9 and 8 step to a group base slot using the same wrap, and set stat 2 to 1 or
            // 0 respectively.
            byte slotValue = (byte)(GameScreen.getAltGroupBase(position) - position);
            if(slotValue < 0)
            {
                slotValue += 40;
            }
            setStatByte(parameter0, slotValue);
            setStatValue(parameter0, 2, 1);
            break;
        }

        case 8: // '\b'
        {
            byte slotValue = (byte)(GameScreen.getGroupBase(position) - position);
            if(slotValue < 0)
            {
                slotValue += 40;
            }
            setStatByte(parameter0, slotValue);
            setStatValue(parameter0, 2, 0);
            break;
        }

        case 10: // '\n'
        {
            int statValue2 = 0;
            // Type 10 charges for each owned category-5 slot. When field 5 equals the row-1 level
            // score it adds 100 plus the amount; otherwise it adds (25 + amount) times field 5.
            // With amount 0, a field of 2 costs 50.
            int level = levelScores[1][indexTable2[1]];
            for(byte slotIdx = 0; slotIdx < 40; slotIdx++)
            {
                if(getSlotValue(slotIdx, 2) != parameter0 || getCategory(slotIdx) != 5)
                {
                    continue;
                }

                int cost = getSlotValue(slotIdx, 5);
                if(level == cost)
                {
                    statValue2 += 100 + effectValue;
                } else
                {
                    statValue2 += (25 + effectValue) * cost;
                }
            }

            if(statValue2 != 0)
            {
                addToStat((int)parameter0, (short)-statValue2);
                setFlag(-statValue2, true, 4100);
            }
            break;
        }
        }
        if(result)
        {
            setUnitFlags(parameter1, parameter2);
        }
        // Every type ends with the result popup for the same pair, held with key value 0x7fffffff.
        showResult(parameter1, parameter2, 0x7fffffff);
    }


    public static void cleanup()
    {
    	resetIndexes();
    	// resetIndexes runs first so its released data can be reclaimed by the garbage collection
    	// requested next.
    	System. gc();
    }

	/**
	 * Fields below are shared by all static methods and the other screen classes; no method here
	 * synchronizes access to them.
	 */
	public static boolean drawingOverlay = false;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean paused2;
	public static int stateChanged = 0;
	private static int[] scoreTable;
	private static byte[] scratch;
	private static int[][] levelGrid;
	private static byte[][] tileData;
	private static int[] cellCounts;
	private static GameMIDletMono2 midlet2;
	public static boolean paused;
	/**
	 * Page object for popups, whose element 0 is a byte array of short slots that showResult edits
	 * in place.
	 */
	public static Object[] activeScreen;
	public static int cursorX;
	public static byte dataVersion;
	public static byte colorScheme;
	public static int cursorY;
	public static boolean gameOver;
	public static int lastKey;
	public static int bonusFlag;
	public static boolean isForward;
	public static boolean aiTurn;
	/**
	 * Filled by setFlag with denomination indices 0 to 6, from 1 up to 500; focus holds how many
	 * are valid.
	 */
	public static byte[] colorIndices;
	public static int focus;
	public static short[] boardMasks;
	public static byte[][] cardGrid;
	public static int exitRequested;
	public static byte cursor;
	public static int focusIndex;
	public static Object[] menuItems;
	public static short[] valueTable;
	public static byte currentPlayer2;
	public static int[] offsets;
	public static int colCount;
	public static int animTimer;
	public static String negativeSign;
	public static byte[] itemFlags;
	public static int[] palette;
	/**
	 * Four shorts: entries 0 and 1 are set to 0 and entries 2 and 3 to the size that showMessage
	 * computes.
	 */
	public static short[] boundsRect;
	public static byte[][] cardGridCopy;
	public static int animX;
	public static int animY;
	public static int animAngle;
	public static int fireKeyCode;
	/**
	 * Rows are read at the column that indexTable2 gives for the same row.
	 */
	public static int[][] levelScores;
	public static byte[] indexTable2;
	/**
	 * Running amount fed by payments to unowned slots and by effect type 2, and paid out by slot
	 * 20.
	 */
	public static short leftLimit;
	public static byte menuDepth;
	public static int count;
	public static int eventCount;
	public static byte unitCount;
	public static byte currentLevel;
	public static byte activeUnit;
	public static byte animFrame;
	public static byte savedMode;
	public static byte mode;
	/**
	 * Entries 1 and 3 hold the two rolled values; entry index is b*2+1 in enterMode.
	 */
	public static byte[] savingSlots;
	public static boolean savePending;
	public static int bannerX;
	public static boolean repaintQueued;
	public static int bannerY;
	public static int currentLevel2;
	public static boolean hasDoneCallback;
	/**
	 * Shared scratch for template formatting; each user nulls the entries it filled after
	 * formatting.
	 */
	public static String[] messageArgs;
	public static int fontId;
	public static int altBaseColor;
	public static int baseColor;
	private static Font[] fonts;
	public static int[][] colorGrid;
	public static GameScreen instance;
	public static Display display;
	public static boolean[] enabledFlags;
	public static Object currentTarget;

    public static void prepareLayout()
    {
        // Five loading steps each add 10 to loadProgress, 50 in all.
        GameMIDletMono2.loading = true;
        resetCounters();
        int k = 0;
        for(byte i = 0; i < 5; ++i)
        {
            if(i < unitCount)
            {
                getStatValue(i, 26);
                Image image;
                // The tallest unit image (46 plus stat 26) is tracked for the first unitCount
                // units, up to five; the result is stored in eventCount.
                int spacingY = (image = getImage2(46 + getStatValue(i, 26), 0)).getHeight();
                if(k < spacingY)
                {
                    k = spacingY;
                }
                int slotWidth = image.getWidth();
            }
            try
            {
                // Each step waits in 50 ms sleeps while a repaint is queued, so loading does not
                // run ahead of the painter.
                while(repaintQueued) 
                {
                    Thread.sleep(50L);
                }
            }
            catch(Exception exception) { }
            GameScreen3.loadProgress += 10;
        }
        eventCount = k;
    }

    public static void enterMode(byte parameter0)
    {
        // The mode is stored before the switch, so a popup opened by a case saves this mode as
        // savedMode.
        GameScreen.mode = parameter0;
        switch(parameter0)
        {
        case 1: // '\001'
        case 4: // '\004'
            GameScreen.updateAnimation(GameScreen.currentLevel, false);
            setView(GameScreen.animX, GameScreen.animY);
            break;

        case 2: // '\002'
            // Both values are rolled only while savePending is set; it is cleared after the second
            // roll. Without a pending roll, the previous values are resolved again.
            for(byte b = 0; b < 2; b++)
            {
                if(!GameScreen.savePending)
                {
                    continue;
                }
                GameScreen.savingSlots[b * 2 + 1] = (byte)(nextRandom(6) + 1);
                if(b == 1)
                {
                    GameScreen.savePending = false;
                }
            }

            // The recursive call runs mode 3, which resolves the battle and also resets
            // currentLevel2 and the deadline.
            enterMode((byte)3);
            break;

        case 3: // '\003'
            resolveBattle(GameScreen.currentLevel);
            break;

        case 6: // '\006'
            GameScreen.activeUnit = GameScreen.currentLevel;
            GameScreen.animFrame = 0;
            break;
        }
        // Every mode change restarts currentLevel2 at 0 and sets a deadline of 200.
        GameScreen.currentLevel2 = 0;
        setDeadline(200);
    }

    public static void selectMenu(int parameter0)             
    {
        GameScreen.currentLevel2 = 0;
        // i stays -1 unless the menu is 3, and is passed to setSize.
        int i = -1;
        GameScreen.bannerY = parameter0;
        switch(parameter0) 
        {
        case 0: // '\0'
            GameScreen.hasDoneCallback = false;
            GameScreen3.changeState(2, 0, 0);
            break;

        case 2: // '\002'
            // Menu 2 sets these popup values to -1 and resets bannerX before changing mode and
            // releasing indexes.
            GameScreen.bonusFlag = -1;
            GameScreen.cursorX = -1;
            GameScreen.dataVersion = -1;
            GameScreen.bannerX = 0;
            changeMode((byte)0);
            cleanup();
            break;

        case 3: // '\003'
            // Menu 3 uses a full-screen region centered at half width and height with no padding.
            // It then enters mode 1 and clears every unit's flags before marking the current unit.
            setRegion(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0 + (GameScreen.screenWidth >> 1), 0 + (GameScreen.screenHeight >> 1));
            setPadding(0, 0);
            i = 4;
            enterMode((byte)1);
            for(byte byte0 = 0; byte0 < GameScreen.unitCount; byte0++)
            {
                clearFlags(byte0);
            }

            markMoved(GameScreen.currentLevel);
            GameScreen.menuDepth = 0;
            // menuDepth counts units whose stat 0 is 0 and whose stat 1 is not 2.
            for(byte byte1 = 0; byte1 < GameScreen.unitCount; byte1++)
            {
                if(getStatValue(byte1, 0) == 0 && getStatValue(byte1, 1) != 2)
                {
                    GameScreen.menuDepth++;
                }
            }

            break;
        }

        setSize(i, ((int) (-1)));
        GameScreen.paused2 = true;
    }
}
