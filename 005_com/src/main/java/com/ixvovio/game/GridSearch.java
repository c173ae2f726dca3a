/*
 * Scans a 2-D int table row by row and reports the first row that contains a value; rows may
 * differ in length.
 */
package com.ixvovio.game;

/**
 * 二维表查找
 */
public class GridSearch
{
  private int[][] grid;
    
  public GridSearch(int[][] grid) {
    this.grid = grid;    
  } // ctor
  
  /**
   * 返回包含该值的行号，找不到时返回-1。
   */
  public int findRow(int value) {
    for (int r = 0; r < grid.length; r++) {
      for (int c = 0; c < grid[r].length; c++) {
        if (grid[r][c] == value) {
          return r;
        } // if
      } // for
    } // for
    
    // Also returned for an empty grid or empty rows.
    return -1;
  } // findRow
    
}
