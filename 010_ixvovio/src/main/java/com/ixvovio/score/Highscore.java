package com.ixvovio.score;

import com.ixvovio.util.FIFOQueue;
import com.ixvovio.util.INet;
import com.ixvovio.wnet.WData;
import com.ixvovio.wnet.WNet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Caches highscore tables fetched from the server. Row i of mTabIndex, mScores and mNames
 * describes the same table, and mTabCount is the number of rows in use. Empty slots hold the phony
 * score, and mValid* hold only the real entries in front of them.
 */
public class Highscore
{
  private WNet m_wnet;

  private int  mTabCount;
  private byte mTabIndex[];
  private int  mScores[][];
  private String mNames[][];

  private int  mValidScores[][];
  private String mValidNames[][];

  private FIFOQueue mSubmitList;

  public Highscore(WNet wnet)
  {
    m_wnet = wnet;
    mTabCount = 0;
  }

  /**
   * Throws IndexOutOfBoundsException rather than returning -1 when tid is absent; submitScore
   * relies on this to detect a new table id.
   */
  private int _findTable(byte tid)
  {
    for (int i=0; i<mTabCount; i++)
    {
      if (mTabIndex[i] == tid) return i;
    }

    throw new IndexOutOfBoundsException();
  }

  /**
   * Marks an empty slot with the worst possible value for the table's order. Descending tables use
   * MIN_VALUE and ascending ones MAX_VALUE, so any real score ranks above it.
   */
  private int _phonyScore(byte tid)
  {
    if (isDescending(tid))
    {
      return Integer.MIN_VALUE;
    }

    return Integer.MAX_VALUE;
  }

  /**
   * Rebuilds the views handed out by getNames and getScores. Each row is cut at the first phony
   * score, so a row [90, 50, MIN] in a descending table becomes [90, 50]. The arrays are replaced,
   * not updated in place.
   */
  private void _constructValid()
  {
    mValidScores = new int[mTabCount][];
    mValidNames  = new String[mTabCount][];

    for (int i=0; i<mTabCount; i++)
    {
      int phony = _phonyScore(getTableID(i));
      int j = 0;

      while (j<mScores[i].length && mScores[i][j] != phony) j++;

      mValidScores[i] = new int[j];
      mValidNames[i]  = new String[j];

      if (j>0)
      {
	System.arraycopy(mScores[i], 0, mValidScores[i], 0, j);
	System.arraycopy(mNames[i],  0, mValidNames[i],  0, j);
      }
    }
  }

  /* Submit a score to the current highscore list
   */
  public void submitScore(byte table_id, String name, int score)
    throws IOException
  {
    // Stays true when no tables are loaded, so the score is always sent even though nothing is
    // cached.
    boolean changed = true;

    /* anonymous disguise */
    if ("".equals(name)) name = "xxx";

    if (mTabCount > 0) /* only update the local cache when tables were loaded */
    {
      int tab; changed = false;

      try {
        tab = _findTable(table_id);

      } catch (IndexOutOfBoundsException ue) {

        // Ids 0 and -128 are never added as new tables; the lookup failure is passed to the
        // caller.
        if (table_id == 0 || table_id == -128) throw ue;

        /* add a new table for this game type */
        byte newIndex[] = new byte[mTabCount+1];
        int  newScores[][] = new int[mTabCount+1][];
        String  newNames[][] = new String[mTabCount+1][];

        System.arraycopy(mTabIndex, 0, newIndex, 0, mTabCount);
        System.arraycopy(mScores, 0, newScores, 0, mTabCount);
        System.arraycopy(mNames, 0, newNames, 0, mTabCount);

        mTabIndex = newIndex;
        mScores   = newScores;
        mNames    = newNames;

        // A new table gets as many slots as table 0, all phony. Row 0 exists because this branch
        // requires mTabCount > 0.
        int size  = mScores[0].length;

        mTabIndex[mTabCount] = table_id;
        mScores[mTabCount]   = new int[size];
        mNames[mTabCount]    = new String[size];

        for (int i=0; i<size; i++)
        {
          mScores[mTabCount][i] = _phonyScore(table_id);
          mNames[mTabCount][i]  = "";
        }

        tab = mTabCount++;
      }

      boolean same = false;

      // An identical score and name pair already in the table is neither inserted again nor sent.
      for (int i=0;i<mScores[tab].length; i++)
      {
        if ((score == mScores[tab][i]) && (0 == name.compareTo(mNames[tab][i])))
        {
          same = true;
          break;
        }
      }

      /* if same score+name-pair not already in table, then submit score! */
      if (!same)
      {
	/**
	 ** Insert score into the locally cached list. Lower ranked entries
	 ** are shifted down; the last one drops off the end of the array.
	 **/

	int r_s=score;
	String r_n=name;
	// The sign flips the comparison so one loop serves both orders. For ascending tables, -score
	// >= -old means score <= old.
	int sign = isDescending(table_id)?+1:-1;

        for (int i=0; i<mScores[tab].length; i++)
	{
	  // The entry being carried ripples down the table. In a descending table [90, 50, MIN],
	  // submitting 70 swaps in at slot 1 and carries 50, which then replaces MIN, which is
	  // dropped. The result is [90, 70, 50]. Because the test is >=, a tie goes above the older
	  // equal entry.
	  if (sign*r_s >= sign*mScores[tab][i])
	  {
	    int r_os = mScores[tab][i];
	    String r_on = mNames[tab][i];

	    mScores[tab][i] = r_s;
	    mNames[tab][i] = r_n;

	    r_s = r_os;
	    r_n = r_on;

            // Set only when something was inserted, so a score that ranks nowhere is not sent.
            changed = true;
          }
        }
      }

      _constructValid();
    }

    /**
     ** Send to server with parameters (table_id, score, name).
     **/

    if (changed)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream outp = new DataOutputStream(baos);

      // Wire order is id byte, 4-byte score, then modified-UTF name; it must match what the server
      // reads.
      outp.writeByte(table_id);
      outp.writeInt(score);
      outp.writeUTF(name);

      INet.sendSync(m_wnet, (byte)'Y', "mp", -1, -1, null, baos.toByteArray(), (byte)'P');
    }
  }

  /* Submit all scores that have accumulated to submitlist....
   */
  public void submitScores()
    throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outp = new DataOutputStream(baos);

    if (mSubmitList == null) mSubmitList = new FIFOQueue();

    if (mSubmitList.getSize() > 0)
    {
      int count = mSubmitList.getSize();

      // The item count is written as a single byte ahead of the items, and the queue is drained
      // completely while encoding.
      outp.writeByte(count);

      SubmitItem items[] = new SubmitItem[count];
      int n = 0;

      while (mSubmitList.getSize() > 0)
      {
        SubmitItem si = (SubmitItem) mSubmitList.get();
        items[n++] = si;

        // Per item: id byte, 4-byte score, UTF name, UTF extra.
        outp.writeByte(si.Id);
        outp.writeInt(si.Score);

        outp.writeUTF(si.Name);
        outp.writeUTF(si.Extra);
      }

      byte[] payload = baos.toByteArray();

      // no longer needed...
      outp.close();
      baos = null;
      outp = null;

      try {
        INet.sendSync(m_wnet, (byte)'Z', "mp", -1, -1, null, payload, (byte)'P');
      } catch (IOException e) {
        // put the items back so a later submitScores() call sends them again
        for (int i=0; i<n; i++) mSubmitList.add(items[i]);
        throw e;
      }
    }
  }

  /* Queue a score for the next submitScores() call
   */
  public void addScore(byte table_id, String name, int score, String extra)
    throws IOException
  {
    SubmitItem si = new SubmitItem();

    /* anonymous disguise */
    if (name == null) name = "xxx";

    si.Name = name;
    si.Score= score;
    si.Id   = table_id;
    si.Extra= extra;

    if (mSubmitList == null)
    {
      mSubmitList = new FIFOQueue();
    }

    // add to fifo queue
    mSubmitList.add(si);

    // note, we do not update the local cache here.
  }

  /* Get highscore lists from the server
   */
  public void queryServer()
    throws IOException
  {
    // Table id 0 is the default query value.
    queryServer((byte) 0);
  }

  /* Get highscore lists from the server, same as above, but sending
   * <code>table_id</code> along with the query.
   */
  public void queryServer(byte table_id)
    throws IOException
  {
    byte payload[] = new byte[1];

    // One-byte request payload holding the table id.
    payload[0] = (byte) (table_id & 255);

    WData data = INet.sendSync(m_wnet, (byte)'X', "mp", -1, -1, null, payload, (byte)'W');

    ByteArrayInputStream bais = new ByteArrayInputStream(data.getPayload());
    DataInputStream inp = new DataInputStream(bais);

    // Reply layout: unsigned table count, then for each table an id byte, an unsigned entry count
    // and that many (int score, UTF name) pairs. Every previously cached table is replaced.
    int nt = inp.readUnsignedByte();

    mTabCount = nt;
    mTabIndex = new byte[nt];
    mScores = new int[nt][];
    mNames  = new String[nt][];

    for (int i=0; i<nt; i++)
    {
      mTabIndex[i] = (byte) inp.readUnsignedByte();

      int ns = inp.readUnsignedByte();

      mScores[i] = new int[ns];
      mNames[i]  = new String[ns];

      for (int k=0; k<ns; k++)
      {
        mScores[i][k] = inp.readInt();
        mNames[i][k]  = inp.readUTF();
      }
    }

    // done...
    _constructValid();
  }

  /* Return number of highscore tables collected.
   */
  public int getCount()
  { return mTabCount;
  }

  /* Return table ID number for <code>idx</code>'s highscore table.
   */
  public byte getTableID(int idx)
  { return mTabIndex[idx];
  }

  /* Return number of scores in highscore table "game type" <code>tid</code>.
   */
  public int getCount(byte tid)
  { return mValidScores[_findTable(tid)].length;
  }

  /**
   ** Return list of names in highscore table "game type" <code>tid</code>.
   */
  public String[] getNames(byte tid)
  { return mValidNames[_findTable(tid)];
  }

  /**
   ** Return list of scores in highscore table "game type" <code>tid</code>.
   */
  public int[] getScores(byte tid)
  { return mValidScores[_findTable(tid)];
  }

  /* Returns <code>true</code> in case of
   *  numerically descending scores (i.e. highest score on top).
   */
  public boolean isDescending(byte tid)
  { return (tid & 0x0080) == 0;
  }

}
