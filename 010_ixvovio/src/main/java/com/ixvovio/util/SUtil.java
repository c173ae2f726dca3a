/*
 * Static helpers shared across the program: random numbers from one lazily created Random, a
 * byte-key hash folded to 32, 16 or 8 bits, and RecordStore access. rmsWrite, rmsWriteTriplets and
 * rmsReset use one-byte zero records as placeholders, so a wanted record number exists before it
 * is set. Other helpers read a resource into a byte array, read length-prefixed images from a
 * stream, format time and angles, paint stepped gradient shapes line by line, and decode base64.
 */
package com.ixvovio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import com.ixvovio.resource.ResourceMgr;

public class SUtil {
    private static Random rnd = null;

    /**
     * Both ends are included and their order does not matter: (7, 3) and (3, 7) both give 3 +
     * getRandom(5), a value from 3 to 7.
     */
    public static int getRandom(int min, int max) {
        return Math.min(min, max) + getRandom(1 + Math.abs(max - min));
    }

    /**
     * The Random is created and seeded with the clock on first use unless setSeed ran before. max
     * must be positive; zero makes the remainder throw ArithmeticException.
     */
    public static int getRandom(int max) {
        if (rnd == null) {
            rnd = new Random(System.currentTimeMillis());
        }

        return Math.abs(rnd.nextInt()) % max;
    }

    /**
     * Seeding the shared Random makes every later getRandom sequence repeatable.
     */
    public static void setSeed(long val) {
        if (rnd == null) {
            rnd = new Random(val);
        } else {
            rnd.setSeed(val);
        }
    }


    /**
     * Joins the six numbers with underscores, e.g. 1, 2, 3, 4, 5, 6 gives "1_2_3_4_5_6".
     */
    public static String devInfoString(int devID, int rndID, int narID, int divMask, int iterID, int logID) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append(devID).append("_").append(rndID).append("_").append(narID).append("_").append(divMask).append("_").append(iterID).append("_").append(logID);

        return sBuf.toString();
    }

    /**
     * Mixes each byte of key1, then key2, into hash, then scrambles the result. A byteMask of 4
     * keeps 32 bits, 2 folds them to 16 bits and 8 folds them to 8 bits. Any other mask returns
     * the incoming hash unchanged, and a null key is skipped.
     */
    public static int simpleHash(int hash, byte[] key1, byte[] key2, int byteMask) {
        int i;

        if ((byteMask == 0x02) || (byteMask == 0x04) || (byteMask == 0x08)) {
            if (key1 != null) {
                for (i = 0; i < key1.length; ++i) {
                    // Java bytes are signed, so a key byte of 0xFF adds -1.
                    hash += key1[i];
                    hash += (hash << 10);
                    hash ^= (hash >> 6);
                }
            }

            if (key2 != null) {
                for (i = 0; i < key2.length; ++i) {
                    hash += key2[i];
                    hash += (hash << 10);
                    hash ^= (hash >> 6);
                }
            }

            hash += (hash << 3);
            hash ^= (hash >> 11);
            hash += (hash << 15);

            // The XOR folds keep the result non-negative: the high half is masked after the
            // arithmetic shift, so mask 2 yields 0 to 65535 and mask 8 yields 0 to 255.
            if (byteMask != 0x04) {
                hash = ((hash >> 16) & 0xFFFF) ^ (hash & 0xFFFF);
                if (byteMask != 0x02) {
                    hash = ((hash >> 8) & 0xFF) ^ (hash & 0xFF);
                }
            }
        }

        return hash;
    }

    /**
     * Creates the store if needed. Returns false on any error after closing the store through
     * ResourceMgr.
     */
    public static boolean rmsWrite(String storeName, int recNum, byte[] recData) {
        boolean done = true;
        RecordStore recStore = null;

        try {
            recStore = RecordStore.openRecordStore(storeName, true);

            byte[] blankRecord = new byte[]{(byte) 0};
            // Adds one-byte zero records until the count reaches recNum, so a record numbered
            // recNum can then be set; recNum 0 or below fails in setRecord.
            while (recStore.getNumRecords() < recNum) {
                recStore.addRecord(blankRecord, 0, blankRecord.length);
            }

            recStore.setRecord(recNum, recData, 0, recData.length);
            recStore.closeRecordStore();
        } catch (Exception e) {
            done = false;
            ResourceMgr.closeRms(recStore);
        }
        return done;
    }

    /**
     * Rewrites the whole store with recData in slot recNum: it copies every record, pads gaps with
     * one-byte zeros, deletes the store and re-adds all records in order.
     */
    public static boolean rmsWriteTriplets(String storeName, int recNum, byte[] recData) {
        boolean done = true;
        RecordStore recStore = null;

        try {
            recStore = RecordStore.openRecordStore(storeName, true);

            int recsCount = recStore.getNumRecords();
            // The copy holds the larger of the current count and recNum, so writing past the end
            // adds placeholders before recNum.
            byte[][] recStoreCopy = new byte[recsCount < recNum ? recNum : recsCount][];

            for (int i = 1; i <= recStore.getNumRecords(); ++i) {
                recStoreCopy[i - 1] = recStore.getRecord(i);
            }

            int numRecords = recsCount < recNum ? recNum : recsCount;
            for (int i = 1; i <= numRecords; ++i) {
                if (recStoreCopy[i - 1] == null) {
                    recStoreCopy[i - 1] = new byte[]{(byte) 0};
                }
            }

            recStoreCopy[recNum - 1] = recData;

            // kill recordstore
            for (int i = 1; i <= recStore.getNumRecords(); ++i) {
                recStore.deleteRecord(i);
            }

            recStore.closeRecordStore();
            rmsKill(storeName);
            // A recreated store starts its record IDs again, so the re-added records take
            // consecutive IDs in array order.
            recStore = RecordStore.openRecordStore(storeName, true);

            for (int i = 0; i < recStoreCopy.length; ++i) {
                recStore.addRecord(recStoreCopy[i], 0, recStoreCopy[i].length);
            }
            recStore.closeRecordStore();
        } catch (Exception e) {
            done = false;
            ResourceMgr.closeRms(recStore);
        }
        return done;
    }

    /**
     * Opening with create set means a missing store is created empty. Any failure, including a
     * missing record, returns null, and the store is closed in every case.
     */
    public static byte[] rmsRead(String storeName, int recNum) {
        RecordStore recStore = null;
        byte[] storeData = null;

        try {
            recStore = RecordStore.openRecordStore(storeName, true);
            storeData = new byte[recStore.getRecordSize(recNum)];
            System.arraycopy(recStore.getRecord(recNum), 0, storeData, 0, storeData.length);
        } catch (InvalidRecordIDException irie) {
            // probably the record id does not exist yet
        } catch (Exception e) {

        } finally {
            try {
                if (recStore != null) {
                    recStore.closeRecordStore();
                }
            } catch (Exception e) {

            }
        }

        return storeData;
    }


    /**
     * Failures such as a missing or still-open store are ignored.
     */
    public static void rmsKill(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {

        }
    }

    /**
     * Returns null when rmsRead fails, so callers must check before reading.
     */
    public static DataInputStream rmsStream(String storeName, int recNum) {
        DataInputStream dis = null;
        byte[] storeData = rmsRead(storeName, recNum);

        if (storeData != null) {
            dis = new DataInputStream(new ByteArrayInputStream(storeData));
        }

        return dis;
    }


    /**
     * Does not create the store. Returns the record's size in bytes, or -1 if the store or record
     * is missing.
     */
    public static int rmsCheck(String storeName, int recNum) {
        int sz = -1;
        RecordStore recStore = null;

        try {
            recStore = RecordStore.openRecordStore(storeName, false);
            sz = recStore.getRecordSize(recNum);
            recStore.closeRecordStore();
        } catch (Exception e) {
            // probably the recordstore or record id was not created yet
            ResourceMgr.closeRms(recStore);
        }

        return sz;
    }

    /**
     * Overwrites the record with the same one-byte zero used as a placeholder elsewhere; a missing
     * store or record changes nothing.
     */
    public static void rmsReset(String storeName, int recNum) {
        RecordStore recStore = null;

        try {
            recStore = RecordStore.openRecordStore(storeName, false);
            recStore.setRecord(recNum, new byte[]{(byte) 0}, 0, 1);
            recStore.closeRecordStore();
        } catch (Exception e) {
            // probably the recordstore or record id does not exist yet
            ResourceMgr.closeRms(recStore);
        }
    }

    /**
     * Returns -1 when the store cannot be opened, since it is not created here.
     */
    public static int rmsSizeAvail(String storeName) {
        RecordStore recStore;
        int avail = -1;

        try {
            recStore = RecordStore.openRecordStore(storeName, false);
            avail = recStore.getSizeAvailable();
            recStore.closeRecordStore();
        } catch (Exception e) {
            // probably the recordstore does not exist yet
        }

        return avail;
    }

    /**
     * Reads a signed 16-bit length and then that many PNG bytes, so an image holds at most 32767
     * bytes. A length of zero or less returns null and consumes only the two length bytes.
     */
    public static javax.microedition.lcdui.Image getImage(DataInputStream dis) throws IOException {
        short len = dis.readShort();
        javax.microedition.lcdui.Image img = null;

        if (len > 0) {
            byte[] buf = new byte[len];
            dis.readFully(buf);
            img = Image.createImage(buf, 0, len);
        }

        return img;
    }

    public static void ddd(String str) {

    }

    public static void ddd(byte[] str) {

    }

    public static void ddd(String str, byte[] bbb) {

    }


    public static String formatString(String text) {
        return text;
    }

    /**
     * Gives the unsigned value of a byte, e.g. -1 becomes 255 and 127 stays 127.
     */
    public static short roundOffByte(byte val) {
        short nVal = val;
        if (val < 0) {
            nVal = (short) (val + 256);
        }
        return nVal;
    }


    /**
     * Corrects by one turn only, so -30 gives 330 and 400 gives 40. Input must lie between -360
     * and 719 for a result from 0 to 359.
     */
    public static final int clampAngle(int angle) {
        if (angle < 0) {
            angle += 360;
        } else if (angle > 359) {
            angle -= 360;
        }
        return angle;
    }


    /**
     * Reads the resource in 5 KB pieces until read reports no bytes, appending each piece to the
     * output. Exceptions are swallowed.
     */
    public static byte[] convertDatToByteArray(Class c, String path) {
        final int bufferSize = 1024 * 5;
        int ret;
        ByteArrayOutputStream byteOutStream = null;

        try {
            byte buffer[] = new byte[bufferSize];
            InputStream inputStream = c.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(inputStream);
            byteOutStream = new ByteArrayOutputStream();

            int len = buffer.length;
            while (true) {
                ret = dis.read(buffer, 0, len);
                // EOF
                if (ret < 1) {
                    break;
                }

                byteOutStream.write(buffer, 0, ret);
            }

            inputStream.close();
            inputStream = null;

        } catch (Exception e) {
        }

        return byteOutStream.toByteArray();
    }

    /**
     * Minutes are not padded or capped: 125 gives "2:05" and 3600 gives "60:00".
     */
    public static String secondsToMinutesSeconds(int seconds) {
        int nMinutes = seconds / 60;
        int nSeconds = seconds % 60;
        String szMinutes = Integer.toString(nMinutes);
        String szSeconds = nSeconds < 10 ? "0" + Integer.toString(nSeconds) : Integer.toString(nSeconds);

        return szMinutes + ":" + szSeconds;
    }

    /**
     * Paints count one-pixel lines whose color steps from fromColor to toColor. vertical stacks
     * horizontal rows down the height; otherwise it lines up columns across the width. Each line
     * is offset by shiftX times its index across the line and shiftY times its index along the
     * gradient.
     */
    public static void paintGradientTrapezoid(Graphics g, boolean vertical, int x, int y, int width, int height, int fromColor, int toColor, int shiftX, int shiftY, int sizeModificator, int randomness) {
        // Shifting left then unsigned-right isolates one 8-bit channel: red from bits 16 to 23,
        // green from 8 to 15, blue from 0 to 7.
        int fromRed = (fromColor << 8) >>> 24;
        int fromGreen = (fromColor << 16) >>> 24;
        int fromBlue = (fromColor << 24) >>> 24;

        int toRed = (toColor << 8) >>> 24;
        int toGreen = (toColor << 16) >>> 24;
        int toBlue = (toColor << 24) >>> 24;

        int count = vertical ? height : width;
        int size = vertical ? width : height;

        if (count <= 0) {
            return;
        }

        int red, green, blue, i, val;
        for (i = 0; i < count; i++) {
            red = fromRed;
            green = fromGreen;
            blue = fromBlue;

            if (count != 1) {
                red += i * (toRed - fromRed) / (count - 1);
                green += i * (toGreen - fromGreen) / (count - 1);
                blue += i * (toBlue - fromBlue) / (count - 1);

                if (randomness > 0) {
                    // One offset from -randomness to +randomness is added to all three channels,
                    // which then clamp to 0 to 255, so the jitter changes brightness and not hue.
                    val = getRandom(2 * randomness + 1) - randomness;

                    red += val;
                    if (red > 255) {
                        red = 255;
                    } else if (red < 0) {
                        red = 0;
                    }

                    green += val;
                    if (green > 255) {
                        green = 255;
                    } else if (green < 0) {
                        green = 0;
                    }

                    blue += val;
                    if (blue > 255) {
                        blue = 255;
                    } else if (blue < 0) {
                        blue = 0;
                    }
                }
            }

            g.setColor((red << 16) | (green << 8) | blue);
            val = shiftX * i;
            if (vertical) {
                // With sizeModificator 0 each row starts shiftX * i further in and is 2 * shiftX *
                // i shorter, so a width of 100 with shiftX 2 gives row 3 at x + 6, 88 wide. With 1
                // the length stays size and the shape slants.
                g.fillRect(x + val, y + shiftY * i, size - (1 - sizeModificator) * 2 * val, 1);
            } else {
                g.fillRect(x + shiftY * i, y + val, 1, size - (1 - sizeModificator) * 2 * val);
            }
        }
    }

    /**
     * Same line-by-line gradient and geometry as the overload above, with no color jitter and no
     * calls to the shared Random.
     */
    public static void paintGradientTrapezoid(Graphics g, boolean vertical, int x, int y, int width, int height, int fromColor, int toColor, int shiftX, int shiftY, int sizeModificator) {
        int fromRed = (fromColor << 8) >>> 24;
        int fromGreen = (fromColor << 16) >>> 24;
        int fromBlue = (fromColor << 24) >>> 24;

        int toRed = (toColor << 8) >>> 24;
        int toGreen = (toColor << 16) >>> 24;
        int toBlue = (toColor << 24) >>> 24;

        int count = vertical ? height : width;
        int size = vertical ? width : height;

        if (count <= 0) {
            return;
        }

        int red, green, blue, i, val;
        for (i = 0; i < count; i++) {
            red = fromRed;
            green = fromGreen;
            blue = fromBlue;

            if (count != 1) {
                red += i * (toRed - fromRed) / (count - 1);
                green += i * (toGreen - fromGreen) / (count - 1);
                blue += i * (toBlue - fromBlue) / (count - 1);
            }

            g.setColor((red << 16) | (green << 8) | blue);
            val = shiftX * i;
            if (vertical) {
                g.fillRect(x + val, y + shiftY * i, size - (1 - sizeModificator) * 2 * val, 1);
            } else {
                g.fillRect(x + shiftY * i, y + val, 1, size - (1 - sizeModificator) * 2 * val);
            }
        }
    }


    /**
     * Decodes standard base64 in groups of four characters, stopping a group at '='. Characters
     * left over after the last full group are ignored.
     */
    public static byte[] base64Decode(String src) {
        int i, j;
        byte code[];

        // The table maps A-Z to 0-25, a-z to 26-51, 0-9 to 52-61, '+' to 62 and '/' to 63; other
        // characters up to 'z' map to 0, and any character above 'z' throws
        // ArrayIndexOutOfBoundsException.
        code = new byte['z' + 1];
        for (i = 0; i < 'Z' - 'A' + 1; ++i) {
            code['A' + i] = (byte) i;
            code['a' + i] = (byte) (26 + i);
        }
        for (i = 0; i < '9' - '0' + 1; ++i) {
            code['0' + i] = (byte) (52 + i);
        }

        code['+'] = 62;
        code['/'] = 63;

        int length = src.length();

        ByteArrayOutputStream decodedDataStream = new ByteArrayOutputStream(3 * length / 4);

        byte foo;
        char foo2;

        for (i = 0; i < length / 4; ++i) {
            for (j = 0; j < 3; ++j) {
                foo = code[src.charAt(4 * i + j)];
                foo2 = src.charAt(4 * i + j + 1);

                if (foo2 == '=') {
                    break;
                }

                // Each output byte joins the bits of character j and character j + 1, and write
                // keeps only the low 8 bits. "TWFu" is 19, 22, 5, 46: 76|1 gives 77, 352|1 keeps
                // 97, 320|46 keeps 110, which is "Man".
                decodedDataStream.write((foo << 2 * (1 + j)) | (code[foo2] >>> 2 * (2 - j)));
            }
        }

        byte decodedData[] = decodedDataStream.toByteArray();

        try {
            decodedDataStream.flush();
            decodedDataStream.close();
        } catch (IOException e) {
        }

        return decodedData;
    }
}
