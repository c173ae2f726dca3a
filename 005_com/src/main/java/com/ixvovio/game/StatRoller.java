/*
 * Rolls a random item: roll() first draws a kind from one of four 11-entry kind tables, then a
 * grade from that kind's triple in a grade table, and fills amount and bonus from the per-kind
 * level and bonus range tables only when both draws land in range. Kind 11 and grade 3 mean
 * nothing was rolled, and reset() restores them before every roll. The kinds and grades arguments
 * choose the table set; a value with no table makes every weight 0, so that roll yields nothing.
 */
package com.ixvovio.game;

public final class StatRoller {

	/* Kind ROLL WEIGHTS */

	public static final int[] weightsA = {40, 0, 35, 0, 0, 0, 0, 5, 5, 5, 10};
	/**
	 * Each kind table holds one weight for each kind from 0 to 10, and each table sums to 100.
	 */
	public static final int[] weightsB = {0, 35, 0, 0, 35, 5, 5, 0, 5, 5, 10};
	public static final int[] weightsC = {0, 30, 0, 40, 0, 5, 0, 5, 5, 5, 10};
	public static final int[] weightsD = {20, 0, 25, 25, 0, 0, 5, 5, 5, 5, 10};
	
	
	/* Grade ROLL WEIGHTS */
		
	/**
	 * Three grade weights per kind, indexed by kind * 3 + grade.
	 */
	public static final int[] gradeWeightsA = {60,20,20, 0,0,0, 40,50,10, 50,45,5, 0,0,0, 0,0,100, 0,0,0, 100,0,0, 100,0,0, 100,0,0, 100,0,0};
	/**
	 * Each grade table has 33 entries, a triple for each of the 11 kinds; an all-zero triple means
	 * that kind never gets a grade under this set.
	 */
	public static final int[] gradeWeightsB = {0,0,0, 15,75,10, 40,55,5, 30,60,10, 95,0,5, 0,0,100, 100,0,0, 100,0,0, 100,0,0, 0,0,0, 100,0,0};
	public static final int[] gradeWeightsC = {0,0,0, 75,20,5, 0,0,0, 0,0,0, 10,85,5, 0,0,100, 100,0,0, 0,0,0, 0,0,0, 100,0,0, 100,0,0};
	
	
	/* LEVEL RANGES for rolls */
	
	public static final int[] levelRangeA = {72, 84, 84, 108, 108, 132};
	/**
	 * Each range table holds a lo/hi pair per grade, read at 2 * grade and 2 * grade + 1.
	 */
	public static final int[] levelRangeB = {72, 84, 84, 108, 108, 132};
	public static final int[] levelRangeC = {84, 108, 108, 132, 132, 168};
	public static final int[] levelRangeD = {96, 120, 132, 156, 156, 192};
	public static final int[] levelRangeE = {120, 156, 156, 192, 192, 240};

	
	/* BONUS RANGES for rolls */
	
	public static final int[] bonusRangeA = {85, 150, 150, 300, 300, 450};
	public static final int[] bonusRangeB = {140, 250, 250, 500, 500, 750};
	public static final int[] bonusRangeC = {200, 450, 450, 700, 700, 1200};
	public static final int[] bonusRangeD = {650, 850, 850, 1000, 1000, 1275};
	public static final int[] bonusRangeE = {775, 1600, 1600, 2100, 2100, 6500};

	/**
	 * Result of the last roll; kind 11 and grade 3 with a zero amount and bonus mean no item.
	 */
	public int kind;
	public int grade;
	public int bonus;
	public int amount;
	
	
	public void reset() {
		kind = 11;
		grade = 3;
		amount = 0;
		bonus = 0;
	}
	
	
	public void roll(int grades, int kinds) {
		reset();
		
		int kind = rollKind(kinds),
			grade = kind < 11 ? rollGrade(kind, grades) : 3;
		
		// A kind whose grade triple is all zero leaves the grade at 3, and then the reset values
		// stay.
		if (kind < 11 && grade < 3) {
			this.kind = kind;
			this.grade = grade;
			
			this.amount = rollAmount(kind, grade);
			this.bonus = rollBonus(kind, grade);
		}
	}
	
	
	private static int rollKind(int weights) {
		int pos = GameEngine.random(100);
		int sum = 0, result = 11;
		
		// The draw is compared against running sums: with weightsA and a draw of 50, the sums go
		// 40, 40, 75, so kind 2 is chosen; if no sum passes the draw, 11 is returned.
		for (int i = 0; i< 11; i++) {
			sum += weightsFunction(weights, i, weightsA, weightsB, weightsC, weightsD);
			
			if (pos < sum) {
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	
	private static int rollGrade(int kind, int weights) {
		int pos = GameEngine.random(100);
		int sum = 0, result = 3;
		
		for (int i = 0; i< 3; i++) {
			sum += weightsFunction(weights, kind * 3 + i,
									gradeWeightsA,
									gradeWeightsB,
									gradeWeightsC,
									null);
			
			if (pos < sum) {
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	
	public static int rollAmount(int weights, int grade) {
		int lo=0,hi=0,r = 0;
		
		// Only kinds 0 to 4 have ranges; other kinds leave lo and hi at 0, so the call becomes
		// GameEngine.random(1). For kind 2 and grade 1, levelRangeC gives lo 108 and hi 132.
		switch (weights) {
			case 0: lo = levelRangeA[2 * grade];hi = levelRangeA[2 * grade + 1]; break;
			case 1:	lo = levelRangeB[2 * grade];hi = levelRangeB[2 * grade + 1]; break;
			case 2: lo = levelRangeC[2 * grade];hi = levelRangeC[2 * grade + 1]; break;
			case 3: lo = levelRangeD[2 * grade];hi = levelRangeD[2 * grade + 1]; break;
			case 4: lo = levelRangeE[2 * grade];hi = levelRangeE[2 * grade + 1]; break;
		}
		
		r = lo + GameEngine.random(hi - lo + 1);
		
		return r;
	}
	
	
	public static int rollBonus(int weights, int grade) {
		int lo=0,hi=0,r = 0;
		
		switch (weights) {
			case 0: lo = bonusRangeA[2 * grade];hi = bonusRangeA[2 * grade + 1]; break;
			case 1:	lo = bonusRangeB[2 * grade];hi = bonusRangeB[2 * grade + 1]; break;
			case 2: lo = bonusRangeC[2 * grade];hi = bonusRangeC[2 * grade + 1]; break;
			case 3: lo = bonusRangeD[2 * grade];hi = bonusRangeD[2 * grade + 1]; break;
			case 4: lo = bonusRangeE[2 * grade];hi = bonusRangeE[2 * grade + 1]; break;
		}
		
		r = lo + GameEngine.random(hi - lo + 1);
		
		return r;
	}
	
	
	/**
	 * weightsFunction selects the weights array at [id] from [w0, w1, w2, w3]
	 * and returns its entry at [whichWeight], or 0 if no array is selected.
	 */
	private static int weightsFunction(int id, int whichWeight,
										int[] w0, int[] w1, int[] w2, int[] w3) {
		// rollGrade passes null as w3, so id 3 returns 0 there and the grade stays 3.
		if (id == 0) return w0[whichWeight];
		else if (id == 1) return w1[whichWeight];
		else if (id == 2) return w2[whichWeight];
		else if (id == 3 && w3 != null) return w3[whichWeight];
		else return 0;
	}
}
