/*
 * Holds one level's numeric settings, a five-by-four spawn table and up to nine strings, filled
 * from a bundled resource named after the file number. loadLevel clears the strings, steps past
 * size-prefixed records to the requested one, then reads fields in a fixed order, and the static
 * getters only return what it stored. Any exception ends loading quietly: numeric fields keep
 * earlier values while unread strings stay null. The stream lives in a static field shared by all
 * instances.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.IOException;

public class LevelData
{
    public int width;

    public int height;

    public int entryCount;

    public int columns;

    public int rows;

    public int speed;

    public int timer;

    public int lives;

    public int time;

    public int score;

    public int gravity;

    public int difficulty;

    public int bonus;

    public int hitPoints;

    public int scrollX;

    public int scrollY;

    public int spawnX;

    public int spawnY;

    public int exitX;

    public int exitY;

    public int checkpoint;

    public int delay;

    public int flags;

    public int[][] spawnTable;

    private String title;

    private String subtitle;

    private String hint;

    private String caption;

    private String labels[];

    static DataInputStream reader;

    /**
     * These sizes match the five spawn rows and five label slots that loadLevel fills.
     */
    public LevelData()
    {
        spawnTable = new int[5][4];
        labels = new String[5];
    }

    public static int getEntryCount(LevelData level)
    {
        return level.entryCount;
    }

    public static String getTitle(LevelData level)
    {
        return level.title;
    }

    public static String getSubtitle(LevelData level)
    {
        return level.subtitle;
    }

    public static String getCaption(LevelData level)
    {
        return level.caption;
    }

    public static String getHint(LevelData level)
    {
        return level.hint;
    }

    /**
     * Returns the stored row itself, so writes through it change the level; phase must be 0 to 4.
     */
    public static int[] getPhase(LevelData level, short phase)
    {
        return level.spawnTable[phase];
    }

    public static String getLabel(LevelData level, int index)
    {
        return level.labels[index];
    }

    public static void loadLevel(int file, int index, LevelData level)
    {
        level.title = null;
        level.subtitle = null;
        level.caption = null;
        level.hint = null;
        for (int slot = 0; slot < 5; slot++)
            level.labels[slot] = null;
        try
        {
            // For file 3 the path is /3.dat; if the resource is absent the first read throws and
            // loadLevel returns with the strings cleared.
            reader = new DataInputStream(GameContext.resourceClass.getResourceAsStream(new StringBuffer().append("/").append(file).append(".dat").toString()));
            // Each record is prefixed by its size; skip the records before the requested one
            short recordSize = reader.readShort();
            // For index 2 this reads size 0, skips that many bytes, reads size 1, skips again and
            // reads size 2, leaving the stream at the start of record 2's fields.
            for (int slot = 0; slot < index; slot++)
            {
                reader.readFully(new byte[recordSize]);
                recordSize = reader.readShort();
            }

            // Twenty-three shorts follow in this exact order, each sign-extended to int;
            // reordering these lines would misread every later field.
            level.width = reader.readShort();
            level.height = reader.readShort();
            level.entryCount = reader.readShort();
            level.columns = reader.readShort();
            level.rows = reader.readShort();
            level.speed = reader.readShort();
            level.timer = reader.readShort();
            level.lives = reader.readShort();
            level.time = reader.readShort();
            level.score = reader.readShort();
            level.gravity = reader.readShort();
            level.difficulty = reader.readShort();
            level.bonus = reader.readShort();
            level.hitPoints = reader.readShort();
            level.scrollX = reader.readShort();
            level.scrollY = reader.readShort();
            level.spawnX = reader.readShort();
            level.spawnY = reader.readShort();
            level.exitX = reader.readShort();
            level.exitY = reader.readShort();
            level.checkpoint = reader.readShort();
            level.delay = reader.readShort();
            level.flags = reader.readShort();
            // Spawn rows are stored row by row, four shorts each, 20 in all.
            for (int slot = 0; slot < 5; slot++)
            {
                level.spawnTable[slot][0] = reader.readShort();
                level.spawnTable[slot][1] = reader.readShort();
                level.spawnTable[slot][2] = reader.readShort();
                level.spawnTable[slot][3] = reader.readShort();
            }

            // Strings follow all numeric data in the order title, subtitle, caption, hint, so
            // caption comes before hint.
            level.title = readString(reader);
            level.subtitle = readString(reader);
            level.caption = readString(reader);
            level.hint = readString(reader);
            for (int slot = 0; slot < 5; slot++)
            {
                // Only the first entryCount labels are read, so entryCount 3 fills slots 0 to 2
                // and leaves 3 and 4 null; counts above 5 read five.
                if (slot < level.entryCount)
                    level.labels[slot] = readString(reader);
                else
                    level.labels[slot] = null;
            }

            reader.close();
        }
        catch (Exception exception)
        {
        }
        finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (Exception closeException)
            {
            }
        }
    }

    /**
     * Reads a signed short length followed by that many bytes, decoded one byte per character as
     * ISO-8859-1. A length of 0 or an IOException gives null rather than a string, so callers must
     * handle null titles and labels.
     */
    public static String readString(DataInputStream stream)
    {
        String result = null;
        try
        {
            short length = stream.readShort();
            if (length != 0)
            {
                byte[] bytes = new byte[length];
                // Keeps reading until all length bytes have arrived; a truncated stream throws.
                stream.readFully(bytes, 0, length);
                result = new String(bytes, "ISO8859_1");
            }

        }
        catch (IOException exception)
        {
        }
        return result;
    }
}
