/*
 * Reads one level's settings from the bundled binary resource "/<resourceId>.dat" into a reusable
 * LevelData object, which the static getters then read back. The file holds a run of records, each
 * preceded by a short giving its byte length. load skips levelIndex records by those lengths and
 * reads 23 shorts into the public fields. It then reads four UTF strings and five rows of four
 * shorts, with a label string inside each row that lies below entryCount.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.IOException;

public class LevelData {
    public int timeLimit;
    public int startX;
    public int entryCount;
    public int startY;
    public int goalX;
    public int speedScaled;
    public int turnScaled;
    public int checkpointCount;
    public int spawnScaled;
    public int fallScaled;
    public int bonusCount;
    public int bumpScaled;
    public int brakeScaled;
    public int carCount;
    public int pedestrianCount;
    public int crashLimit;
    public int ammoCount;
    public int lifeCount;
    public int rewardScore;
    public int trafficCount;
    public int targetX;
    public int targetY;
    public int rankValue;
    public int[][] rowValues = new int[5][4];
    private String title;
    private String subtitle;
    private String hint;
    private String description;
    private String[] labels = new String[5];
    static DataInputStream reader;

    public static int getEntryCount(LevelData data) {
        return data.entryCount;
    }

    public static String getTitle(LevelData data) {
        return data.title;
    }

    public static String getSubtitle(LevelData data) {
        return data.subtitle;
    }

    public static String getDescription(LevelData data) {
        return data.description;
    }

    public static String getHint(LevelData data) {
        return data.hint;
    }

    /**
     * row must be 0 to 4, since rowValues always has five rows of four values each.
     */
    public static int[] getRowValues(LevelData data, short row) {
        return data.rowValues[row];
    }

    /**
     * Returns null for rows at or beyond entryCount and for rows whose stored label was empty.
     */
    public static String getLabel(LevelData data, int index) {
        return data.labels[index];
    }

    public static void load(int resourceId, int levelIndex, LevelData data) {
        // The strings are cleared first, so a read that fails partway leaves the unread ones null
        // rather than holding the previous level's text. The numeric fields keep their old values
        // until they are overwritten.
        data.title = null;
        data.subtitle = null;
        data.description = null;
        data.hint = null;
        for (int index = 0; index < 5; index++) {
            data.labels[index] = null;
        }
        // Lets the cleared strings be reclaimed before the new ones are allocated.
        System.gc();
        try {
            // The path is built as "/" + id + ".dat", so id 7 opens "/7.dat".
            reader = new DataInputStream(GameSession.ownerClass.getResourceAsStream(new String(new StringBuffer().append("/").append(resourceId).append(".dat").toString())));
            short skipLength = reader.readShort();
            // Each skipped record is read and discarded by its length prefix. For example,
            // levelIndex 2 discards two records and leaves the stream just after the third
            // record's prefix.
            for (int index = 0; index < levelIndex; index++) {
                reader.readFully(new byte[skipLength]);
                skipLength = reader.readShort();
            }
            data.timeLimit = reader.readShort();
            data.startX = reader.readShort();
            data.entryCount = reader.readShort();
            data.startY = reader.readShort();
            data.goalX = reader.readShort();
            // For any short, multiplying by 100 and then dividing by 100 gives back the same
            // value, for example -250 → -25000 → -250.
            data.speedScaled = reader.readShort() * 100 / 100;
            data.turnScaled = reader.readShort() * 100 / 100;
            data.checkpointCount = reader.readShort();
            data.spawnScaled = reader.readShort() * 100 / 100;
            data.fallScaled = reader.readShort() * 100 / 100;
            data.bonusCount = reader.readShort();
            data.bumpScaled = reader.readShort() * 100 / 100;
            data.brakeScaled = reader.readShort() * 100 / 100;
            data.carCount = reader.readShort();
            data.pedestrianCount = reader.readShort();
            data.crashLimit = reader.readShort();
            data.ammoCount = reader.readShort();
            data.lifeCount = reader.readShort();
            data.rewardScore = reader.readShort();
            data.trafficCount = reader.readShort();
            data.targetX = reader.readShort();
            data.targetY = reader.readShort();
            data.rankValue = reader.readShort();
            data.title = reader.readUTF();
            data.subtitle = reader.readUTF();
            data.description = reader.readUTF();
            data.hint = reader.readUTF();
            // All five rows are always read, whatever entryCount is. Per row the layout is two
            // shorts, then a UTF label only when the row is below entryCount, then two more
            // shorts, so the file must leave out the label for the later rows.
            for (int index = 0; index < 5; index++) {
                data.rowValues[index][0] = reader.readShort() * 100 / 100;
                data.rowValues[index][1] = reader.readShort();
                if (index < data.entryCount) {
                    data.labels[index] = reader.readUTF();
                    if (data.labels[index].length() == 0) {
                        data.labels[index] = null;
                    }
                } else {
                    data.labels[index] = null;
                }
                data.rowValues[index][2] = reader.readShort();
                data.rowValues[index][3] = reader.readShort();
            }
            // The finally block closes the stream on success too. An IOException is swallowed, so
            // the caller gets whatever fields were filled before the failure.
            return;
        } catch (IOException ex) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
