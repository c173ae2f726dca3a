/*
 * Keeps a local copy of server score tables and keeps it in step with the server. load fills the
 * parallel arrays tableIds, scores and names from one request. submit updates the matching local
 * table and posts the entry only when the table is empty locally or the entry changed it. Both
 * call rebuildValid, which makes the trimmed arrays that getNames and getScores return. Before a
 * load with at least one table, findTable finds nothing, so the getters throw
 * IndexOutOfBoundsException.
 */
package com.ixvovio.score;

import com.ixvovio.util.NetHelper;
import com.ixvovio.util.Utils;
import com.ixvovio.util.VectorHolder;
import com.ixvovio.wnet.PostRequest;
import com.ixvovio.wnet.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Highscore {
	private PostRequest connection = null;
	private int tableCount;
	/**
	 * Parallel arrays indexed by table position: tableIds[i] owns the rows scores[i] and names[i],
	 * which line up entry by entry.
	 */
	private byte tableIds[];
	private int scores[][];
	private String names[][];
	/**
	 * Trimmed copies made by rebuildValid. The getters hand out these arrays themselves, so
	 * callers share them.
	 */
	private int validScores[][];
	private String validNames[][];
	private VectorHolder cache = null;
	
	public Highscore(PostRequest connection) {
		this.connection = connection;
		this.tableCount = 0;
		this.cache = new VectorHolder();
	}
	
	/**
	 * Linear search by ID. When the ID is absent it throws; submit catches this to add a table,
	 * and the getters let it pass to the caller.
	 */
	private int findTable(byte tableId) {
		for (int i=0; i < this.tableCount; ++i)
			if (this.tableIds[i] == tableId)
				return i;
		throw new IndexOutOfBoundsException("(com.ixvovio.score.Highscore._findTable)");
	}
	
	/**
	 * Filler value that marks an empty slot: MIN_VALUE when the ID's high bit is clear, MAX_VALUE
	 * otherwise. Either way it ranks after every real score.
	 */
	private int initialScore(byte tableId) {
		return isAscending(tableId) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
	}
	
	private void rebuildValid() {
		this.validScores = new int[this.tableCount][];
		this.validNames = new String[this.tableCount][];
		for (int i=0; i < this.tableCount; ++i) {
			int initial = this.initialScore(this.getTableId(i));
			int nValid;
			// Counts the entries before the first filler value. A real score equal to the filler
			// ends the visible list at that point.
			for (nValid=0; nValid < this.scores[i].length && this.scores[i][nValid] != initial; ++nValid) {}
			this.validScores[i] = new int[nValid];
			this.validNames[i] = new String[nValid];
			if (nValid > 0) {
				System.arraycopy(this.scores[i], 0, this.validScores[i], 0, nValid);
				System.arraycopy(this.names[i], 0, this.validNames[i], 0, nValid);
			}
		}
	}
	
	public void submit(byte tableId, String name, int score)
	   throws IOException 
   {
		// With no tables loaded, nothing is stored locally and bumped stays true, so the score is
		// always sent.
		boolean bumped = true;
		
		if ("".equals(name))
			name = "xxx";
		
		if (this.tableCount > 0) {
			int i;
			bumped = false;
			try {
				i = this.findTable(tableId);
			} catch (IndexOutOfBoundsException ex) {
				/* Table not known, insert new! */
				if (tableId == 0 || tableId == -128)
					throw ex;
				
				byte[] ntableIds = new byte[this.tableCount + 1];
				int[][] nscores = new int[this.tableCount + 1][];
				String[][] nnames = new String[this.tableCount + 1][];
				System.arraycopy(this.tableIds, 0, ntableIds, 0, this.tableCount);
				System.arraycopy(this.scores, 0, nscores, 0, this.tableCount);
			    System.arraycopy(this.names, 0, nnames, 0, this.tableCount);
			    this.tableIds = ntableIds;
			    this.scores = nscores;
			    this.names = nnames;
			    // The new table gets the same row length as table 0, with filler scores and empty
			    // names.
			    int len = this.scores[0].length;
			    this.tableIds[this.tableCount] = tableId;
			    this.scores[this.tableCount] = new int[len];
			    this.names[this.tableCount] = new String[len];
			    for (int k=0; k < len; ++k) {
			    	this.scores[this.tableCount][k] = this.initialScore(tableId);
			    	this.names[this.tableCount][k] = "";
			    }
				i = this.tableCount;
				++this.tableCount;
			}
			Utils.log("Inserting in table " + i);
			boolean duplicate = false;
			// If the same score with the same name is already present, nothing changes locally,
			// bumped stays false and nothing is sent.
			for (int k=0; k < this.scores[i].length; ++k) {
				if (score == this.scores[i][k] && 0 == name.compareTo(this.names[i][k])) {
					Utils.log("Duplicate entry found");
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				int prevScore = score;
				String prevName = name;
				int sign = this.isAscending(tableId) ? 1 : -1;
				// The new entry is carried down the row, and each displaced entry moves one place
				// lower. Example with the high bit clear: [50,30,MIN] plus 40 gives 40 replacing
				// 30, then 30 replacing MIN, so the row becomes [50,40,30] and the last entry
				// drops off.
				for (int k=0; k < this.scores[i].length; ++k) {
					// Because the test is >=, a new score is placed ahead of an existing equal
					// score.
					if (sign * prevScore >= sign * this.scores[i][k]) {
						Utils.log("Bumping (" + this.scores[i][k] + "," + this.names[i][k] + ") for (" + prevScore + "," + prevName + ")");
						int oldScore = this.scores[i][k];
						String oldName = this.names[i][k];
						this.scores[i][k] = prevScore;
						this.names[i][k] = prevName;
						prevScore = oldScore;
						prevName = oldName;
						bumped = true;
					}
				}
			}
			/* Build valid list */
			this.rebuildValid();
		}
		
		if (bumped) {
			Utils.log("Submit: "+score+" : "+name+" in table "+ tableId);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos); 
			// Request body: table ID byte, score int, then the name in modified UTF-8. The
			// response must carry marker 80.
			dos.writeByte((int)tableId);
			dos.writeInt((int)score);
			dos.writeUTF(name);
			NetHelper.sendRequest(this.connection,
					(byte) 89, "mp",
					-1, -1, null, baos.toByteArray(), (byte) 80);
		}
	}
	
	public void load(byte tableId) 
	   throws IOException 
   {
		byte[] args = new byte[1];
		// Single-byte argument naming the table to fetch.
		args[0] = (byte)(tableId & 0xff);
		Response response =
			NetHelper.sendRequest(this.connection,
					(byte) 88, "mp",
					-1, -1, null, args, (byte) 87);
		ByteArrayInputStream bais = new ByteArrayInputStream(response.getBody());
		DataInputStream dis = new DataInputStream(bais);
		// Response layout: an unsigned table count, then for each table its ID byte, an unsigned
		// entry count, and that many (int score, UTF name) pairs.
		this.tableCount = dis.readUnsignedByte();
		this.tableIds = new byte[this.tableCount];
		this.scores = new int[this.tableCount][];
		this.names = new String[this.tableCount][];
		Utils.log(this.tableCount + " tables");
		for (int i=0; i < this.tableCount; ++i) {
			this.tableIds[i] = (byte)dis.readUnsignedByte();
			int n = dis.readUnsignedByte();
			this.scores[i] = new int[n];
			this.names[i] = new String[n];
			Utils.log("Table "+ i +" has ID "+ this.tableIds[i] +" with "+ n +" entries.");
			for (int j=0; j < n; ++j) {
				this.scores[i][j] = dis.readInt();
				this.names[i][j] = dis.readUTF();
				Utils.log("Table " + i + ", entry " + j + ": " + this.scores[i][j] +  ":" + this.names[i][j]);
			}
		}
		this.rebuildValid();
	}
	
	public byte getTableId(int i) {
		return this.tableIds[i];
	}
	
	public String[] getNames(byte tableId) {
		return this.validNames[this.findTable(tableId)];
	}
	
	public int[] getScores(byte tableId) {
		return this.validScores[this.findTable(tableId)];
	}
	
	/**
	 * When the high bit is clear, the table ranks higher scores first: ID 5 does, and ID -3 (0xFD)
	 * ranks lower scores first.
	 */
	public boolean isAscending(byte tableId) {
		return (tableId & 0x80) == 0;
	}
}
