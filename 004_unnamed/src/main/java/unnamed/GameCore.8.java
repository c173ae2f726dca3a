package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

public final class GameCore extends Canvas implements CommandListener
{
 public static boolean started=false;
 public static int counter=0;
 private static int[] offsets;
 private static int[][] intGrid;
 private static byte[][] byteTables;
 private static boolean loaded;
 private static boolean ready;
 private static GameMIDletMono2 midlet2;
 public static int state;
 public static byte mode;
 public static boolean dirty;
 public static int frame;
 public static boolean visible;
 public static boolean enabled;
 public static int ticks;
 public static int[] scores;
 public static short[] shortValues;
 public static byte[] byteValues;
 public static byte[][] ownerMaps;
 public static byte selected;
 public static boolean commitOk;
 public static short[] cellScores;
 private static Hashtable cache;
 public static String text;
 public static int pauseTicks;
 public static final short[] baseScores;
 public static final short[] reducedScores;
 public static final int[] terrainFactors;
 public static byte[][] boardRows;
 private static byte[] countBuffer;
 public static Thread worker;
 public static byte lastMove;
 public static int cursorX3;
 public static int cursorY;
 public static int blendBonus;
 public static int gapY;
 public static int scrollOffset;
 public static int[][] optionValues;
 public static String[][] labels;
 public static final byte[] indexMap;
 public static byte lastRow;
 public static byte lastCol;
 public static byte slotCount;
 public static String[] messageArgs;
 public static int fontId;
 public static short[] unitCosts;
 public static int offsetX;
 public static int offsetY;
 public static short baseIndex;
 public static Display display;
 public static final byte[] cardTypes;

 private static short scoreSide(byte player, byte side, boolean isAttack, boolean update){
  short total=0;
  if(update) updateScoresForward();
  int alive=0;
  for(int i=0;i<22;i++)
   if(getUnitValue(cardTypes[i],1)!=0)
    alive++;
  for(int i=0;i<8;i++){
   byte start=encodeCell(i,0);
   int count=countMatches(cardTypes[start],(byte)1);
   i=i==8 ? 9 : i;
   int owned=0;
   for(int j=0;j<count;j++){
    byte unit=cardTypes[start+j];
    if(getUnitValue(unit,2)==side && getUnitValue(unit,1)!=2)
     owned++;
   }
   if(owned==0) continue;
   for(int j=0;j<count;j++){
    byte unit=cardTypes[start+j];
    if(getUnitValue(unit,2)!=side || getUnitValue(unit,1)==2) continue;
    short cost=unitCosts[unit];
    // (x<<10)*cost>>20 equals x*cost/1024 computed in long: x=4 and cost=256 give 1.
    short next=(short)(total+(short)(int)((long)(i<8 ? calcUnitCost(unit,-1)<<10
      : i<10 ? 25<<owned-11 : 51200)*cost>>20));
    // Bonus while few units are still on the board
    if(i<8 && alive<5)
     next=(short)(next+(isAttack ? reducedScores[getUnitField(player,22)>>4&3]>>1 : 75));
    int value=getUnitValue(unit,3);
    if(isAttack) value>>=1;
    total=(short)(next+value);
   }
  }
  if(update) updateScoresReverse();
  return total;
 }

 private static short scoreUnit(byte attacker, boolean update){
  return scoreTarget(attacker,attacker,false,update);
 }

 public static short calculateDamage(byte attacker, byte target, boolean update){
  return scoreTarget(attacker,target,true,update);
 }

 private static short scoreTarget(byte attacker, byte target, boolean isAttack, boolean update){
  if(update) updateScoresForward();
  // The low two bits of field 22 select the terrain row, 0 to 3, for terrainFactors, baseScores
  // and reducedScores.
  byte terrainType=(byte)(getUnitField(attacker,22)>>0&3);
  int strength=getUnitField(target,17);
  if(isAttack)
   strength=(int)((long)(strength-getUnitField(attacker,23))*terrainFactors[terrainType]>>10);
  int total=0;
  for(byte i=0;i<slotCount;i++)
   total+=getUnitField(i,17);
  // This scales the target's share of all strength to 2000: 300 out of 1200 gives 500. A total of
  // 0 throws ArithmeticException.
  int score=2000*strength/total;
  for(int i=0;i<8;i++){
   byte start=encodeCell(i,0);
   int count=countMatches(cardTypes[start],(byte)1);
   int owned=0;
   for(int j=0;j<count;j++)
    if(getUnitValue(cardTypes[start+j],2)==target)
     owned++;
   short bonus=0;
   // Full or nearly full groups give a bonus
   switch(count-owned){
    case 0:
     bonus=1000;
     if(isAttack) bonus=baseScores[terrainType];
     break;
    case 1:
     bonus=200;
     if(isAttack) bonus=reducedScores[terrainType];
     break;
    default:
     break;
   }
   score+=bonus;
  }
  short power=getUnitPower(target,false);
  // Scores are already updated at entry, so the nested call passes false to avoid updating twice.
  short result=(short)(scoreSide(attacker,target,isAttack,false)+(short)(score+power));
  int morale;
  if(isAttack && (morale=getUnitField(attacker,21))<100){
   long extra=result/5;
   if(extra>baseScores[2]>>1)
    extra=baseScores[2]>>1;
   result=(short)(int)(result+extra*(getTileValue(100-morale<<1)-(100-morale))/100L);
  }
  if(update) updateScoresReverse();
  // The result is at least 1 because isDominant divides by its own calculateDamage result.
  if(result<1)
   result=1;
  return result;
 }

 private static boolean planMoves(byte targetSide){
  boolean selectFail=false;
  startGame(targetSide,false);
  boolean positioned=true;
  if(optionValues[7][indexMap[7]]==1)
   positioned=lastRow>-1 && lastCol>-1;
  // The loop repeats until field 17 is non-negative and, if option 7 requires it, a position is
  // set.
  while(!selectFail && (getUnitField(targetSide,17)<0 || !positioned)){
   int bestCost=Integer.MAX_VALUE;
   byte bestCell=-1;
   byte bestSlot=-1;
   // First pass sells units, second pass lowers levels
   for(int pass=0;pass<2;pass++){
    for(byte cell=0;cell<11;cell++){
     if(cell==9)
      cell++;
     byte start=encodeCell(cell,0);
     byte first=cardTypes[start];
     int count=countMatches(first,(byte)1);
     boolean ownGroup=cell<8 && getUnitValue(first,2)==targetSide && isPlayable(first);
     int maxLevel=0;
     if(ownGroup){
      for(int i=0;i<count;i++){
       int level=getUnitValue(cardTypes[start+i],5);
       if(maxLevel<level) maxLevel=level;
      }
     }
     for(byte slot=0;slot<count;slot++){
      // Pass 0 considers only groups with no levels; pass 1 considers only groups with levels. A
      // sale restarts the outer loop, while pass 1 lowers one level by one.
      if(pass==0 ? maxLevel>0 : maxLevel==0) break;
      byte unit=cardTypes[start+slot];
      int cost=Integer.MAX_VALUE;
      boolean foreign=getUnitValue(unit,2)!=targetSide;
      if(pass==0){
       if(!(foreign || getUnitValue(unit,1)==2)){
        switch(getCellKind(unit)){
         case 2:{
          int factor=25<<countCornerMatches(targetSide)-1;
          for(byte other=0;other<count;other++){
           byte otherUnit=cardTypes[start+other];
           if(other==slot)
            cost+=factor*unitCosts[unit];
           else if(getUnitValue(otherUnit,1)!=2)
            cost+=factor*unitCosts[unit]>>1;
          }
          break;
         }
         case 4:
          cost=25*unitCosts[unit];
          break;
         case 5:{
          int value=getUnitValue(unit,6);
          if(ownGroup) value<<=1;
          cost=value*unitCosts[unit];
          break;
         }
         default:
          break;
        }
       }
      }else{
       int level=getUnitValue(unit,5);
       if(!foreign && cell<8 && level>=maxLevel)
        cost=(calcUnitCost(unit,level)-calcUnitCost(unit,level-1))*unitCosts[unit];
      }
      // The strict comparison keeps the first cheapest candidate; a unit whose cost stays at
      // Integer.MAX_VALUE is never picked.
      if(cost<bestCost){
       bestCell=cell;
       bestSlot=slot;
       bestCost=cost;
      }
     }
    }
    if(bestCell>-1){
     if(pass==0){
      applyMove(bestCell,bestSlot,false);
      break;
     }
     shiftValue(bestCell,bestSlot,-1);
     if(optionValues[7][indexMap[7]]==1)
      positioned=lastRow>-1 && lastCol>-1;
    }else if(pass==1) selectFail=true;
   }
  }
  // When nothing more can be sold or lowered, the changes are rolled back and false is returned.
  if(selectFail) resetCells();
  return !selectFail;
 }

 private static boolean tryBoost(byte targetUnit){
  short minStrength=(short)getUnitField(targetUnit,23);
  boolean boostSuccess=false;
  short currentScore=(short)getUnitField(targetUnit,19);
  byte bestCell=1;
  // This greedy climb stops once no single modifier raises the score above the current one.
  while(bestCell>-1){
   short bestScore=currentScore;
   bestCell=-1;
   byte bestSlot=-1;
   for(byte cell=0;cell<11;cell++){
    byte start=encodeCell(cell,0);
    int count=countMatches(cardTypes[start],(byte)1);
    for(byte slot=0;slot<count;slot++){
     byte unit=cardTypes[start+slot];
     if(getUnitValue(unit,2)!=targetUnit || getUnitValue(unit,1)!=2)
      continue;
     // Try the modifier, score it and undo it
     applyModifier(unit,false,true);
     short score;
     // Modifiers that would push field 17 below the field 23 minimum are skipped.
     if(getUnitField(targetUnit,17)>=minStrength
       && (score=calculateDamage(targetUnit,targetUnit,false))>bestScore){
      bestCell=cell;
      bestSlot=slot;
      bestScore=score;
     }
     applyModifier(unit,true,true);
    }
   }
   if(bestCell>-1){
    applyModifier(cardTypes[encodeCell(bestCell,bestSlot)],false,true);
    boostSuccess=true;
    currentScore=bestScore;
    setUnitField(targetUnit,19,bestScore);
   }
  }
  return boostSuccess;
 }

 public static boolean isDominant(byte targetSide){
  boolean dominant=true;
  short base=(short)getUnitField(targetSide,19);
  short own=calculateDamage(targetSide,targetSide,true);
  // Ratios are 10-bit fixed point, where 1024 means 1.0. A base of 0 throws ArithmeticException.
  int ownRatio=(int)(((long)own<<10)/base);
  for(byte other=0;other<slotCount;other++){
   if(other==targetSide || getUnitField(other,1)==2) continue;
   short expected=(short)(1000*ownRatio>>10);
   short plain=calculateDamage(targetSide,other,false);
   short attack=calculateDamage(targetSide,other,true);
   int plainRatio=(int)(((long)plain<<10)/base);
   short margin=(short)(expected-(short)(int)(1000L*((int)(((long)attack<<10)/own)-plainRatio)/204L));
   if(!isAcceptable(margin)) dominant=false;
  }
  return dominant;
 }

 private static boolean balanceCombat(byte attackerId, byte defenderId){
  int low=-50;
  int step=0;
  int high=50;
  short attackerBase=scoreUnit(attackerId,false);
  short defenderBase=scoreUnit(defenderId,false);
  short maxGive=(short)(getUnitField(attackerId,17)+cellScores[attackerId]-getUnitField(attackerId,23));
  short maxTake=(short)(getUnitField(defenderId,17)+cellScores[defenderId]);
  // Search for a transfer that benefits both sides alike
  for(byte round=0;round<10;round++){
   // Each trial shift is undone in the same round, so cellScores return to their original values
   // before the next round; only the final step is left applied.
   cellScores[defenderId]+=step;
   cellScores[attackerId]-=step;
   int gainA=scoreUnit(attackerId,true)-attackerBase;
   int gainD=scoreUnit(defenderId,true)-defenderBase;
   cellScores[defenderId]-=step;
   cellScores[attackerId]+=step;
   int balance=0;
   // The guard prevents division by zero when neither side changes.
   if(gainA!=0 || gainD!=0){
    int absA=gainA<0 ? -gainA : gainA;
    int absD=gainD<0 ? -gainD : gainD;
    // Balance ranges from -2048 to 2048, and 102 is about 5% of 2048. For gainA=100 and gainD=120:
    // 20<<11=40960, divided by 220, gives 186, so the defender gains too much.
    balance=(gainD-gainA<<11)/(absA+absD);
   }
   if(balance>102){
    // The step stays within -maxTake and maxGive.
    if(step<=-maxTake){
     step=-maxTake;
     break;
    }
    cellScores[defenderId]+=low;
    cellScores[attackerId]-=low;
    int probeA=scoreUnit(attackerId,true)-attackerBase;
    int probeD=scoreUnit(defenderId,true)-defenderBase;
    cellScores[defenderId]-=low;
    cellScores[attackerId]+=low;
    high=step;
    int next;
    if(probeD>probeA){
     next=low;
     low-=low-step<<1;
    }else
     next=low+step>>1;
    step=next;
   }else{
    if(balance>=-102){
     if(step<=-maxTake) step=-maxTake;
     if(step>=maxGive) step=maxGive;
     break;
    }
    if(step>=maxGive){
     step=maxGive;
     break;
    }
    cellScores[defenderId]+=high;
    cellScores[attackerId]-=high;
    int probeA=scoreUnit(attackerId,true)-attackerBase;
    int probeD=scoreUnit(defenderId,true)-defenderBase;
    cellScores[defenderId]-=high;
    cellScores[attackerId]+=high;
    low=step;
    int next;
    if(probeD<probeA){
     next=high;
     high+=high-step<<1;
    }else
     next=high+step>>1;
    step=next;
   }
  }
  cellScores[defenderId]+=step;
  cellScores[attackerId]-=step;
  int gainA=scoreUnit(attackerId,true)-attackerBase;
  int gainD=scoreUnit(defenderId,true)-defenderBase;
  // A plan is committed only if both sides gain and the attacker still passes isDominant.
  if(gainA>50 && gainD>40 && isDominant(attackerId)){
   commitPlan();
   return commitOk;
  }
  return false;
 }

 private static void moveAllUnits(byte side, byte cell){
  byte count=(byte)countMatches(cardTypes[encodeCell(cell,0)],(byte)1);
  for(byte slot=0;slot<count;slot++)
   moveCellIgnoringFlag(side,cell,slot,false);
 }

 private static void removeCell(byte cell){
  byte count=(byte)countMatches(cardTypes[encodeCell(cell,0)],(byte)1);
  for(byte slot=0;slot<count;slot++)
   moveCellInDirection(cell,slot);
 }

 private static byte findBestTarget(byte side, byte enemySide){
  byte bestTile=-1;
  for(int pass=0;pass<2;pass++){
   short bestScore=0;
   byte offset=(byte)getTileValue(8);
   for(byte i=0;i<8;i++){
    // The scan starts at a varying cell and wraps, so ties fall to different cells.
    byte cell=(byte)((offset+i)%8);
    byte start=encodeCell(cell,0);
    int count=countMatches(cardTypes[start],(byte)1);
    int empty=0;
    boolean locked=false;
    // Per-owner counts reset for each cell; countBuffer holds 4 entries, so owners must be 0 to 3.
    for(byte k=0;k<4;k++)
     countBuffer[k]=0;
    byte rival=-1;
    byte rivalCount=0;
    for(byte slot=0;slot<count;slot++){
     byte owner=(byte)getUnitValue(cardTypes[start+slot],2);
     if(owner<0)
      empty++;
     else{
      byte owned=++countBuffer[owner];
      byte cellState=readCellState(ownerMaps[owner],start+slot);
      if(cellState!=2 && cellState!=3)
       locked=true;
      if(owner!=side && owned>rivalCount){
       rivalCount=owned;
       rival=owner;
      }
     }
    }
    byte mine=countBuffer[side];
    // With enemySide -1 any rival qualifies but must not outnumber the side. Pass 0 needs the side
    // and rival to fill the group; pass 1 needs them to fill every occupied slot.
    if(mine!=0 && mine!=count && !locked && rival>=0 && (enemySide<=-1 || rival==enemySide)
      && (enemySide>=0 || mine>=rivalCount) && (pass!=0 || mine+rivalCount>=count)
      && (pass!=1 || mine+rivalCount==count-empty)){
     // Score the group as if taken, then restore it
     moveAllUnits(side,cell);
     short score=scoreUnit(side,true);
     removeCell(cell);
     if(score>bestScore){
      bestScore=score;
      bestTile=cell;
     }
    }
   }
   if(bestScore>0){
    moveAllUnits(side,bestTile);
    return bestTile;
   }
  }
  return bestTile;
 }

 private static boolean planTurn(byte side){
  boolean commitResult=false;
  resetPlan();
  byte target;
  if((target=findBestTarget(side,(byte)-1))>-1){
   byte enemy=-1;
   byte start=encodeCell(target,0);
   int rows=countRows(target);
   for(int i=0;i<rows;i++){
    byte owner=(byte)getUnitValue(cardTypes[start+i],2);
    if(enemy<0 && owner!=side)
     enemy=owner;
   }
   findBestTarget(enemy,side);
   commitResult=balanceCombat(side,enemy);
  }
  if(!commitResult) resetPlan();
  // For a side whose row[0] is 1, a commit counts only while pauseTicks is 0.
  if(commitResult && boardRows[side][0]==1){
   if(pauseTicks!=0)
    return false;
   pauseTicks++;
   pauseTicks%=3;
  }
  return commitResult;
 }

 private static byte chooseAction(byte unitSlot, int anim1, int anim2, int anim3){
  byte[] chStorage=boardRows[unitSlot];
  byte shotType;
  // Actions are chosen only when the unit is not moving, flag 2 is set and no state is pending.
  if((shotType=advanceUnit(unitSlot,anim1))==15 && (chStorage[27]&2)!=0 && chStorage[5]==0){
   switch(chStorage[0]){
    case 0:
     shotType=performAction(unitSlot,anim1,anim2,anim3);
     break;
    case 1:
     shotType=13;
     // While the worker thread runs, or after it is started, 13 is returned.
     if(worker!=null)
      break;
     if(lastMove<0){
      ResourceLoader.start(4,unitSlot);
      break;
     }
     if((chStorage[27]&0x20)!=0){
      // 7 from clampValue counts as 3, and flag 0x20 is cleared only for 3.
      if((shotType=(byte)clampValue(anim1,anim2,anim3))==7)
       shotType=3;
      if(shotType!=3)
       break;
      chStorage[27]&=~0x20;
     }else
      shotType=lastMove;
     lastMove=-1;
     break;
    default:
     break;
   }
  }
  return shotType;
 }

 private static void computeBlend(byte unit, boolean flag){
  byte[] row=boardRows[unit];
  byte from=row[3];
  byte to=row[4];
  cursorX3=0;
  cursorY=0;
  blendBonus=0;
  computeOffsets(from,unit);
  cursorX3=offsetX;
  cursorY=offsetY;
  if(from!=to){
   computeOffsets(to,unit);
   int progress;
   if((progress=readInt(row,13))>400)
    progress=400;
   // Interpolate between both positions
   cursorX3+=(offsetX-cursorX3)*progress/400;
   cursorY+=(offsetY-cursorY)*progress/400;
   if(flag){
    // The bonus peaks halfway and is 0 at both ends: progress 200 gives l=0 and a bonus of 24;
    // progress 0 gives l=512, l*l>>8=1024 and a bonus of 0.
    long l=(200-progress<<10)/400;
    blendBonus=(int)((1024L-(l*l>>8))*24L>>10);
   }
  }
 }

 private static byte advanceUnit(byte index, int elapsed){
  byte[] attrData=boardRows[index];
  int finished=15;
  writeInt(attrData,9,readInt(attrData,9)+elapsed);
  int progress;
  // Progress saturates at 400, which marks arrival.
  if((progress=readInt(attrData,13)+elapsed)>400)
   progress=400;
  writeInt(attrData,13,progress);
  byte pending=attrData[5];
  if(attrData[3]!=attrData[4] || pending!=0){
   boolean arrived=progress==400;
   finished=4;
   if(arrived){
    if(pending!=0)
     setCellState(index);
    else{
     attrData[3]=attrData[4];
     finished=5;
     // The mask 0x57 clears flag bits 0x08, 0x20 and 0x80 on arrival, which are set at
     // decideAction's planTurn, pickAction and planUnitMove branches, so those branches can run
     // again.
     attrData[27]&=0x57;
     lastMove=-1;
    }
   }
  }
  return (byte)finished;
 }

 private static byte performAction(byte arg0, int arg1, int arg2, int arg3){
  byte actionId;
  return actionId=(byte)clampValue(arg1,arg2,arg3);
 }

 public static byte decideAction(byte unit){
  byte[] row=boardRows[unit];
  byte result=15;
  String name=getString(308+getUnitField(unit,26));
  if(getUnitField(unit,17)<0){
   if(planMoves(unit)){
    messageArgs[0]=name;
    showMessage(formatText(121,messageArgs),10000,14286848,fontId,true);
   }else
    result=10;
  }else if(row[8]>0 && (row[27]&~0x7f)==0 && getUnitValue(row[3],1)==0){
   result=planUnitMove(unit,row[3],(short)-1);
   row[27]|=0xffffff80;
   if(result>-1)
    setUnitField(unit,19,calculateDamage(unit,unit,false));
  }else if(hasReserve(unit)){
   result=2;
   setUnitField(unit,19,calculateDamage(unit,unit,false));
   messageArgs[0]=name;
   showMessage(formatText(119,messageArgs),10000,14286848,fontId,true);
  }else if(tryBoost(unit)){
   result=2;
   setUnitField(unit,19,calculateDamage(unit,unit,false));
   messageArgs[0]=name;
   showMessage(formatText(120,messageArgs),10000,14286848,fontId,true);
  }else if((row[27]&8)==0){
   row[27]|=8;
   if(planTurn(unit))
    result=12;
  }else if((row[27]&1)!=0){
   result=3;
   if(row[1]==1)
    result=pickAction(unit);
   if(result==3){
    row[27]|=0x20;
    result=15;
   }
  }else
   result=7;
  // The name is dropped so the shared array keeps no reference to it.
  messageArgs[0]=null;
  return result;
 }
}
