/*
 * Holds one queued score submission: table ID, score, name, extra text.
 */
package com.ixvovio.score;

class SubmitItem
{
  protected int    Score;
  protected byte   Id;
  protected String Name;
  protected String Extra;
}
