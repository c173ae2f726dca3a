/*
 * Keeps one best result per kind in eleven slots and derives totals from the first five.
 * submitEntry copies an entry's fields into the slot for its kind; the two queries read slots 0 to
 * 4 only.
 */
package com.ixvovio.game;

/*
 * 计分板，按种类保存最佳成绩。
 */

public final class ScoreBoard
{
  public StatRoller entries[];
  
  public ScoreBoard() {
    entries = new StatRoller[11];

    for (int i = 0; i < 11; i++) {
      entries[i] = new StatRoller();
    } // for
    
    reset();
  } // ctor

  /*
   * 清空计分板状态。
   */
  public void reset() {
    for (int i = 0; i < 11; i++) {
      entries[i].reset();
    } // for
  } // reset

  /*
   * 提交积分条目，奖励不低于原有条目时替换。
   */
  public void submitEntry(StatRoller entry) {
    // Kinds 11 and above have no slot and are ignored.
    if (entry.kind < 11) {
      // Ties replace the slot. Fields are copied, so the caller's object is not kept.
      if (entry.bonus >= entries[entry.kind].bonus) {
        entries[entry.kind].kind = entry.kind;
        entries[entry.kind].grade = entry.grade;
        entries[entry.kind].bonus = entry.bonus;
        entries[entry.kind].amount = entry.amount;
      } // if
    } // if
  } // submitEntry

  /*
   * 前五个条目的等级是否都小于3？
   */
  public boolean isAllCleared() {
    boolean result = true;
    
    for (int i = 0; i < 5; i++) {
      // True only if every one of the first five grades is below 3.
      result &= ((entries[i].grade) < 3);
    } // for
    
    return result;
  } // isAllCleared

  /**
   * 前五个条目的奖励总和。
   */
  public int sumScores() {
    int score = 0;
        
    for (int i = 0; i < 5; i++) {
      // Sums the bonus of slots 0 to 4 only.
      score += entries[i].bonus;
    } // for
    
    return score;
  } // sumScores
  
} // class ScoreBoard
