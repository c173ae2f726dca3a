package com.ixvovio.game;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static Image screenImage;
    private volatile Thread thread = null;
    private static boolean enabled;
    public static int mode;
    private static int screenWidth;
    private Font font = null;
    int frameCount = 0;
    private static String message;
    private static int posX;
    private int[] buffer = new int[60];
    private static Image cachedImage = null;
    byte[] data;
    private boolean loaded;
    private static Random rng = null;
    private static int[] offsets;
    private static int[] sizes;
    private static GameMIDletPunch midlet;
    private static int[] indices;
    public static byte stage;
    public static int[] table;
    public static int[][] grid;
    static int clipLeft;
    static int clipLeft2;
    private static int clipTop;
    static int clipBottom;
    /**
     * set while a mirrored boxer is being drawn
     */
    static boolean mirrored;
    private static StringBuffer textBuffer;
    private static Boxer[] boxers;
    static Boxer playerBoxer;
    private static short inputFlags;
    static Boxer opponentBoxer;
    private static short barWidth;
    private static int barLength;
    private static int barHeight;
    private static int barFillColor;
    private static int barHighlightColor;
    private static int barBackColor;
    private static int barShadowColor;
    /**
     * error args
     */
    static String[] errorArgs;
    private static String lastPlaceholder;
    public static String[] CS_STRINGS0;
    public static String[] CS_STRINGS2;
    public static String[] MC_STRINGS;
    public static String[] circuits;
    public static byte[] CIRCUITS_OP;
    private static int MCRETURN;
    private static int MCQUIT;
    public static byte[] MC_STRINGSOP;
    public static String[] BS_STRINGS;
    public static byte[] BS_STRINGSOP;
    public static String[] BS_STRINGS3;
    public static byte[] BS_STRINGS3OP;
    public static String[] BS_STRINGS2;
    public static String[] BS_STRINGS5;
    public static String title;
    private static String emp;
    private static String statusText;
    private static String aboutText;
    private static String[] strings;
    private static Hashtable domAL;
    private static int elapsed;
    private static int timer;
    private static int roundCount;
    private static short[] bonusOffsets;
    private static short[] targetSprite;
    private static short[] baseOffsets;
    private static short[] rightBoxerSprite;
    private static Image[] boxer_attacks2;
    private static int stripHeight;
    private static int stripOffset;
    private static boolean actionUsed;
    private static boolean attemptMade;
    private static short targetCount;
    private static short targetTotal;
    private static byte gameType;
    private static boolean showBanner;
    private static byte difficulty;
    private static int[][] targets;
    static String[] circuitNames;
    static short[] frameData;
    static short[][] frameParts;
    static short[][] animations;
    static int paletteVariant;

    private static void drawBar(Graphics graphics, int max, int value, int x, int y, boolean fromLeft) {
        // barWidth must be set beforehand; the fill area is barLength - 7 pixels wide.
        barLength = barWidth;
        barHeight = 6;
        barFillColor = 0xFFC200;
        barHighlightColor = 0xFF7900;
        barBackColor = 0xCB0000;
        barShadowColor = 0x820000;
        // the bar is always drawn at row 15
        int top = 15;
        graphics.setColor(0x8A0000);
        graphics.fillRect(x, top + 2, 2, 4);
        graphics.fillRect(x + 1, top + 6, barLength - 3, 1);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(x + 1, top + 1, barLength - 1, barHeight - 2);
        graphics.fillRect(x + 2, top, barLength - 3, barHeight);
        graphics.setColor(0);
        graphics.fillRect(x + 3, top + 1, barLength - 5, barHeight - 2);
        graphics.setColor(barShadowColor);
        graphics.fillRect(x + 4, top + 2, barLength - 7, barHeight - 4);
        graphics.setColor(barBackColor);
        graphics.fillRect(x + 4, top + 3, barLength - 8, barHeight - 5);
        int fillX = x + 4;
        // Fixed point with 10 fraction bits: value 50 of max 100 on a 47-wide bar gives 512 * 40
        // >> 10 = 20 pixels. max must not be zero.
        int fillWidth = (value << 10) / max * (barLength - 7) >> 10;
        if (!fromLeft) {
            // A right-aligned fill grows from the right end of the inner width barLength - 7.
            fillX += barLength - 7 - fillWidth;
        }
        graphics.setColor(barFillColor);
        graphics.fillRect(fillX, top + 2, fillWidth, barHeight - 4);
        graphics.setColor(barHighlightColor);
        graphics.fillRect(fillX, top + 2, fillWidth, 1);
    }

    private static void drawBoxer(Boxer boxer, Graphics graphics, int x, int y) {
        // Boxer positions carry 10 fraction bits; offsetX is whole pixels.
        int baseX = x + (boxer.x >> 10) + boxer.offsetX;
        int baseY = y + (boxer.y >> 10);
        mirrored = boxer.mirrored;
        short[] anim = boxer.animState;
        short animId;
        // A negative animation id draws nothing, but the flags at the end are still reset.
        if ((animId = anim[0]) >= 0) {
            // Frame ids sit at odd indices after a leading entry, so frame 2 reads index 5.
            short frameId = animations[animId][1 + (anim[1] << 1)];
            short[] parts = frameParts[frameId];
            int drawX = baseX;
            short anchor = anim[4];
            // horizontal anchor
            switch (anchor & 3) {
                case 0:
                    // Shift binds weaker than +, so this is the midpoint of the two clip edges.
                    // Horizontal anchor 3 and vertical 12 leave the position unchanged.
                    drawX += clipLeft2 + clipLeft >> 1;
                    break;
                case 1:
                    drawX += clipLeft;
                    break;
                case 2:
                    drawX += clipLeft2;
                    break;
                default:
                    break;
            }
            int drawY = baseY;
            // vertical anchor
            switch (anchor & 0xc) {
                case 0:
                    drawY += clipBottom;
                    break;
                case 4:
                    drawY += clipTop;
                    break;
                case 8:
                    drawY += clipBottom + clipTop >> 1;
                    break;
                default:
                    break;
            }
            // parts[0] is the count, followed by triples of frame record index, x and y.
            short partCount = parts[0];
            int partIndex = 1;
            short[] frames = frameData;
            int part = 0;
            while (part < partCount) {
                int partX = parts[partIndex + 1];
                short partY = parts[partIndex + 2];
                // frameData holds 7 shorts per record: image, variant, source x, source y, width,
                // height and transform.
                int base = parts[partIndex] * 7;
                short srcX = frames[base + 2];
                short srcY = frames[base + 3];
                short width = frames[base + 4];
                short height = frames[base + 5];
                short transform = frames[base + 6];
                int variant;
                // A negative variant maps to 0 and others shift up by one, so stored 0 becomes 1.
                if ((variant = frames[base + 1]) < 0) {
                    variant = 0;
                } else {
                    variant++;
                }
                int imageId = frames[base] + 3;
                if (paletteVariant > 0) {
                    imageId = applyVariant(imageId, paletteVariant);
                }
                if (mirrored) {
                    // Only transforms 0 and 2 are swapped; other transforms keep their value,
                    // though the position below is still reflected.
                    switch (transform) {
                        case 0:
                            transform = 2;
                            break;
                        case 2:
                            transform = 0;
                            break;
                        default:
                            break;
                    }
                    // Reflects the part about the anchor: x 10 with width 20 becomes -30.
                    partX = -partX - width;
                }
                Image image;
                if ((image = getImageVariant(imageId, variant, transform)) != null) {
                    // 20 is Graphics.TOP | Graphics.LEFT.
                    drawRegion(graphics, image, srcX, srcY, width, height, transform, drawX + partX, drawY + partY, 20);
                }
                part++;
                partIndex += 3;
            }
        }
        // Cleared so later drawing is not mirrored.
        mirrored = false;
        boxer.needsRedraw = false;
    }

    public static void loadStrings(DataInputStream dis) {
        try {
            // Every string is read to keep the stream aligned, but only indices above 120 are
            // kept; the rest stay null and getString returns emp for them.
            strings = new String[dis.readInt()];
            for (int i = 0; i < strings.length; i++) {
                if (i > 120) {
                    strings[i] = dis.readUTF();
                } else {
                    strings[i] = null;
                    dis.readUTF();
                }
            }
            //REPEAT STRINGS
            strings[205] = strings[207];
            strings[206] = strings[208];

            strings[147] = strings[148];

            strings[133] = strings[134];
            strings[135] = strings[136];

            strings[163] = strings[166];
            strings[165] = strings[167];

            strings[168] = strings[169];
            strings[170] = strings[171];

            strings[182] = strings[183];

            strings[186] = strings[187];
            strings[188] = strings[189];
            strings[190] = strings[191];

            strings[233] = strings[234];
            strings[238] = strings[239];
            // This overwrites the earlier copy into 135, which ends up equal to 137; likewise 170
            // ends up equal to 172.
            strings[135] = strings[137];
            strings[170] = strings[172];

            String[] ARG0 = {
                    "2"
                    , "5"
                    , "4", "6", "8", "*",
                    "1", "", "5"

            };
            for (int i = 0; i < ARG0.length; i++) {
                // errorArgs must already hold at least 9 slots.
                errorArgs[i] = ARG0[i];

            }
            lastPlaceholder = getString(228);
            errorArgs[7] = lastPlaceholder;

            // 233 was replaced by 234 above, so the template filled here is 234's text.
            strings[233] = fillPlaceholders(233, errorArgs);
            strings[246] = fillPlaceholders(246, errorArgs);
            strings[254] = fillPlaceholders(254, errorArgs);

            lastPlaceholder = null;
            errorArgs[0] = null;
            // in tracks positions so MCRETURN and MCQUIT point at strings 139 and 141 whether or
            // not 317 leads: 2 and 3 with it, 1 and 2 without.
            int in = 0;
            Vector temp = new Vector();

            if (GameMIDletPunch.menuVariant != 0) {
                temp.addElement(getString(317));
                in++;
            }

            if (GameMIDletPunch.menuVariant != 0) {

                temp.addElement(getString(320));
            } else {
                temp.addElement(getString(138));

            }
            temp.addElement(getString(139));
            in++;
            MCRETURN = in;
            temp.addElement(getString(141));
            in++;

            MCQUIT = in;
            // Items from here on come after MCQUIT and do not shift the two indices.
            if (GameMIDletPunch.extraMenuItem != 0) {
                temp.addElement(getString(306));

            }
            temp.addElement(getString(142));
            temp.addElement(getString(143));
            temp.addElement(getString(144));
            temp.addElement(getString(145));
            temp.addElement(getString(249));
            MC_STRINGS = new String[temp.size()];
            for (int i = 0; i < MC_STRINGS.length; i++) {
                MC_STRINGS[i] = (String) temp.elementAt(i);
            }

            MC_STRINGSOP = new byte[MC_STRINGS.length];
            temp.removeAllElements();

            for (int i = 0; i < MC_STRINGSOP.length; i++) {
                MC_STRINGSOP[i] = 0;
            }
            // Op 2 marks the entries for strings 139 and 141, as BS_STRINGSOP does below.
            MC_STRINGSOP[MCRETURN] = 2;
            MC_STRINGSOP[MCQUIT] = 2;


            // circuits must be set before this runs.
            CIRCUITS_OP = new byte[circuits.length];
            for (int i = 0; i < CIRCUITS_OP.length; i++) {
                CIRCUITS_OP[i] = 0;
            }
            if (1 < circuits.length)
                CIRCUITS_OP[1] = 2;

            String[] BUTTON_STRINGS = {
                    getString(138), getString(139),
                    getString(141)
            };
            BS_STRINGS = BUTTON_STRINGS;
            BS_STRINGSOP = new byte[]{
                    0, 2, 2
            };
            String[] CS = {getString(271), "unlock", "reset",};
            CS_STRINGS0 = CS;
            String[] CS2 = {getString(270), "unlock", "reset",};
            CS_STRINGS2 = CS2;


            String[] BS3 = {getString(265), getString(264), getString(144), getString(143), getString(251)};

            BS_STRINGS3 = BS3;
            byte[] BSO4 = {0, 0, 0, 0, 0};
            BS_STRINGS3OP = BSO4;

            String[] BS5 = {getString(259), getString(276)};
            BS_STRINGS2 = BS5;

            String[] BS6 = {getString(147), getString(146)};
            BS_STRINGS5 = BS6;

            title = getString(127);

            emp = "";
            statusText = getString(232);

            errorArgs[0] = new StringBuffer().
                    append("").append(GameMIDletPunch.version)
                    .toString();

            // 238 holds 239's text; its first placeholder takes the version, the rest take
            // errorArgs from index 1 on.
            strings[238] = fillPlaceholders(238, errorArgs);

            errorArgs[2] = null;
            errorArgs[1] = null;
            errorArgs[0] = null;
            aboutText = getString(280);
            domAL = new Hashtable();
            // Keys CIRCUIT_NAME_1 to 13 and BOXER_NAME_1 to 20 map to their number; names resolve
            // to strings 335 + n and 350 + n.
            for (int n = 1; n < 14; n++) {

                domAL.put(new StringBuffer().append("CIRCUIT_NAME_").append(n).
                        toString(), new Integer(n));

            }

            for (int i = 1; i < 21; i++) {

                domAL.put(new StringBuffer().append("BOXER_NAME_").append(i).
                        toString(), new Integer(i));

            }
            if (GameMIDletPunch.translateNames) {
                translateCircuitNames();
            }

        } catch (Throwable e) {
            // Any failure, including a string table too short for the indices above, goes through
            // rethrow.
            throw rethrow(e);
        }
    }

    /**
     * A known name returns string 350 + n, so BOXER_NAME_3 gives 353; anything else gives an empty
     * string.
     */
    public static String lookupBoxerName(String s) {
        System.out.println(new StringBuffer().append("CHECKING BOXER FOR: ").append(s).toString());
        Integer num0 = (Integer) domAL.get(s);
        String ret;

        if (num0 != null) {
            ret = getString(350 + num0.intValue());

            System.out.println(new StringBuffer().append(" - Real = ").append(getString(350 + num0.intValue())).toString());

        } else {
            ret = "";

            System.out.println("- Real = EMPTY");

        }
        return ret;
    }

    /**
     * A name that is not a key becomes an empty string; circuitNames must be set.
     */
    public static void translateCircuitNames() {
        for (int ino = 0; ino < circuitNames.length; ino++) {

            String kas = circuitNames[ino];
            System.out.println(new StringBuffer().append("CHECKING CIRCUIT FOR: ").append(kas).toString());
            Integer num0 = (Integer) domAL.get(kas);

            if (num0 != null) {
                circuitNames[ino] = getString(335 + num0.intValue());

                System.out.println(new StringBuffer().append("IDX: ").append(ino).append(" - Real = ")
                        .append(getString(335 + num0.intValue())).toString());
            } else {
                circuitNames[ino] = "";

                System.out.println(new StringBuffer().append("IDX: ").append(ino).append(" - Real = EMPTY").toString());
            }

        }
    }

    /**
     * Null entries, which include every index up to 120, return emp; an index outside the table
     * throws.
     */
    public static String getString(int S0) {


        if (strings[S0] == null) {
            return emp;
        } else {
            return strings[S0];
        }
    }

    /**
     * Each argument replaces the first remaining "%U" in turn: "A%UB%U" with {"1","2"} gives
     * "A1B2". Extra arguments are ignored, extra tokens stay, and a null argument inserts the text
     * "null".
     */
    public static String fillPlaceholders(int I_STRING, String[] argarr) {
        String s1 = getString(I_STRING);//location
        String s0;//token to replace
        String s2;//placeholder
        for (int i = 0; i < argarr.length; i++) {
            s0 = argarr[i];
            s2 = "%U";
            int j = s1.indexOf(s2);
            if (j != -1) {
                s1 = s1.substring(0, j) + s0 + s1.substring(j + s2.length());
            }
        }

        return s1;
    }

    static int readFrameFlag(byte[] relabff, int i) {
        return relabff[i + 3];
    }

    static int recordOffset(byte[] relabff, int i) {
        // Records are 29 bytes after 3 bytes plus relabff[1] more: relabff[1] of 5 and i of 2 give
        // 66. Bytes are signed.
        return 3 + relabff[1] + (i * 29);
    }

    static int readRecordByte(byte[] relabff, int i, int j) {
        return relabff[recordOffset(relabff, i) + j];
    }

    private static void resetAndLoadImages() {
        roundCount = 0;
        timer = 0;
        elapsed = 0;
        targetTotal = 0;
        targetCount = 0;
        gameType = 0;
        attemptMade = false;
        initSprite(targetSprite, 70, 0, 2, 150);
        initSprite(bonusOffsets, 69, 0, 2, 100);

        byte raif[] = null;
        try {
            // A failed read leaves raif null, and raif.length below then throws, so the resource
            // must be present.
            raif = (byte[]) getResourceBytes(1, 72);

        } catch (Throwable t) {

        }

        int len = raif.length;
        byte[] bTEMP = new byte[len];

        // build two images from the PNG, each with every other pixel cleared
        for (int i = 0; i < 2; i++) {
            System.arraycopy(raif, 0, bTEMP, 0, len);
            int l = 0;
            int j = 0;
            byte byte0 = 0;
            // Chunks begin after the 8-byte PNG signature.
            int k = 8;
            boolean flag = true;
            while (flag) {
                int i1 = readInt(bTEMP, k);
                k += 4;
                int j1 = readInt(bTEMP, k);
                k += 4;

                switch (j1) {
                    case 0x49444154: {
                        // IDAT: stored (uncompressed) zlib data
                        int stride = l * byte0 + 7 >> 3;
                        int ins = k - 4;
                        // dataStart skips the 4-byte chunk type, the 2-byte zlib header and the
                        // 5-byte stored-block header, 11 bytes in all; only one stored block is
                        // patched, so every row must sit in it.
                        int dataStart = ins + 11;
                        int rowLength = stride + 1;
                        int dataLength = rowLength * j;
                        // The extra 1 skips the filter byte that opens the first row.
                        int pos = dataStart + 1;
                        for (int row = 0; row < j; row++) {
                            if (byte0 == 8) {
                                for (int col = i; col < l; col += 2) {
                                    bTEMP[pos++] = 0;
                                }
                                pos++;
                            } else {
                                int mask = (1 << byte0) - 1;
                                int rowBits = l * byte0;
                                for (int bit = i * byte0; bit < rowBits; bit += byte0 << 1) {
                                    // Pixels are packed from the high bit down: at depth 4, bit 4
                                    // gives a shift of 8 - 4 - 4 = 0 and clears the low nibble.
                                    bTEMP[pos + (bit >> 3)] &= ~((0xff & mask) << 8 - byte0 - (bit & 7));
                                }
                                // rowLength includes the next row's filter byte, so pos stays on
                                // pixel data.
                                pos += rowLength;
                            }
                        }
                        // write the Adler-32 and the chunk CRC of the patched data
                        k = dataStart + dataLength;
                        writeInt(bTEMP, k, adler32(bTEMP, dataStart, dataLength));
                        k += 4;
                        // The CRC covers chunk type and data, i1 + 4 bytes from ins, and is
                        // written right after the Adler-32, where the chunk's CRC already sat.
                        writeInt(bTEMP, k, crc32(bTEMP, ins, i1 + 4));
                        k += 4;
                        // Only the first IDAT is patched; the scan stops there.
                        flag = false;
                        break;
                    }
                    case 0x49484452:
                        // IHDR: width, height and bit depth
                        l = readInt(bTEMP, k);
                        k += 4;
                        j = readInt(bTEMP, k);
                        k += 4;
                        byte0 = bTEMP[k];
                        // Moves k back to the data start so the common advance below skips the
                        // whole chunk.
                        k -= 8;
                        break;
                    default:
                        break;
                }
                // Skips the chunk data and its 4-byte CRC, leaving k on the next chunk's length.
                k = k + i1 + 4;
            }
            boxer_attacks2[i] = Image.createImage(bTEMP, 0, len);
        }

        setSpriteImage(baseOffsets, boxer_attacks2[0], true);
        setSpriteImage(rightBoxerSprite, boxer_attacks2[1], true);
        getImageVariant(80, 0, 0);

        showBanner = false;
        for (int m = targets.length - 1; m > -1; m--) {
            int[] k5;
            for (int i4 = (k5 = targets[m]).length - 1; i4 > -1; i4--) {
                k5[i4] = 0;
            }
        }

    }

    /**
     * i is the frame's time step and k the input bits. The timer counts down from 2200 each round;
     * 800 to 1400 (1500 for a gameType 0 press) is the action window.
     */
    private static void updateRound(int i, int k) {
        int j1 = i;
        if (targetCount > 0) {
            if (gameType == 0) {
                if ((k & 0x410) != 0) {
                    // One try per round: attemptMade is set even when the press falls outside the
                    // window, so an early press uses up the round.
                    if (!attemptMade && timer >= 800 && timer <= 1500) {
                        targetCount--;
                        // targetCount is decremented before indexing, so the highest remaining
                        // target is marked hit (bit 1) first.
                        targets[targetCount][2] |= 1;
                        showBanner = false;
                    }
                    attemptMade = true;
                }
            } else if (gameType == 1) {
                if ((inputFlags & 0x10) == 0 && (k & 0x410) != 0) {
                    if (!actionUsed && timer >= 800 && timer <= 1400) {
                        Boxer.setAction(opponentBoxer, (byte) 2);
                        setFlagBit(true);
                    }
                    actionUsed = true;
                }
                if (timer >= 1000 && timer <= 1200 && !attemptMade) {
                    BoxerStats stats = playerBoxer.stats;
                    int level;
                    // level is clamped to row 5 at most; a level of 0 would index row -1.
                    if ((level = playerBoxer.level - 1) > 5) {
                        level = 5;
                    }
                    // The chance is 10 times the attribute out of 1000, so an attribute of 30
                    // gives 30%.
                    if (random(1000) < 10 * stats.attributes[level][1]) {
                        targetCount--;
                        targets[targetCount][2] |= 1;
                    }
                    attemptMade = true;
                }
            }
        }
        advanceFrame(targetSprite, i);
        if (gameType == 0) {
            if (timer >= 800 && timer <= 1400) {
                switch (difficulty) {
                    case 1:
                        // 3 << 9 over 1024 is 1.5 and 7 << 9 over 1024 is 3.5, so harder settings
                        // drain the timer faster; a step of 40 becomes 60 or 140.
                        j1 *= 3 << 9;
                        j1 >>= 10;
                        break;
                    case 2:
                        j1 *= 7 << 9;
                        j1 >>= 10;
                        break;
                }
                if (difficulty == 2) {
                    // On difficulty 2 elapsed time also runs 1.5 times faster, which speeds the
                    // target spin.
                    i *= 3 << 9;
                    i >>= 10;
                }
            }
        }
        int l = timer;
        timer -= j1;

        // A large step cannot skip a window edge: crossing 800 or 1400 stops on it, so 850 minus
        // 100 gives 800, not 750. The next step starts from the edge itself and passes it.
        if (l > 800 && timer < 800) {
            timer = 800;
        }
        if (l > 1400 && timer < 1400) {
            timer = 1400;
        }

        elapsed += i;

        // A new round clears both try flags and shows the banner again.
        if (timer <= 0) {
            roundCount++;
            timer = 2200;
            attemptMade = false;
            actionUsed = false;
            showBanner = true;
        }

        for (int j2 = 0; j2 < targetTotal; j2++) {
            int ai5[];
            int i6;
            // Bit 2 marks a target gone and bit 1 hit; a hit target drifts for 2000 time units,
            // then is marked gone.
            boolean flag7 = ((i6 = (ai5 = targets[j2])[2]) & 2) != 0;
            boolean flag5 = (i6 & 1) != 0;
            if (!flag7) {
                if (flag5) {
                    ai5[1] += i;
                    if (ai5[1] > 2000) {
                        ai5[2] |= 2;
                    }

                } else if (targetCount > 0) {
                    // spread the remaining targets evenly around the circle
                    ai5[0] = (elapsed << 1) % 6432 + j2 * (6432 / targetCount);
                }
            }
        }

        // The clamp comes after the loop; the division there only runs while targetCount is
        // positive.
        if (targetCount < 0) {
            targetCount = 0;
        }

    }

    private static void drawRoundHud(Graphics g) {
        // Nothing is drawn until an update has added time.
        if (elapsed == 0) {
            return;
        }
        int roundTop = clipLeft;
        int roundLeft2 = clipTop;
        int roundRight2 = clipLeft2 - roundTop;
        int roundBottom2 = clipBottom - roundLeft2;
        // The strip shows only while targets remain and through round 10.
        if (targetCount > 0
                && roundCount <= 10
                ) {
            int stripTop = roundLeft2 + ((roundBottom2 - stripHeight) >> 1);
            g.setColor(0xFFAA00);
            g.setClip(roundTop, stripTop, roundRight2, stripHeight);
            g.fillRect(0, stripTop, roundRight2, 1);
            g.fillRect(0, stripTop + stripHeight - 1, roundRight2, 1);
            g.setColor(0x0676C2);
            g.fillRect(0, stripTop + 1, roundRight2, stripHeight - 2);

            // Back targets, then banner, then front targets, so the banner sits between them.
            drawOpponents(g, true);
            if (showBanner) {
                Graphics g4 = g;
                int l2 = clipLeft;
                int i3 = clipTop;
                int j3 = clipLeft2 - l2;
                int k7 = clipBottom - i3;
                short sw2 = baseOffsets[2];
                // The ternary binds last, so only the centred case is halved; round 10 sits at the
                // right edge.
                int baseX = roundCount == 10 ? screenWidth - sw2 : (j3 - sw2)

                        >> 1;
                int stripTopC = i3 + stripOffset
                        + ((k7 - stripHeight) >> 1);
                int k6 = (j3 >> 1) + sw2;
                int offsetC = 0;
                if (timer <= 2200 && timer >= 1400) {
                    // With sinFixed scaled by 1024, as the >> 10 implies, the offset is k6 times
                    // (1 - cos a): timer 2200 gives a = 90 and the halves k6 apart, 1400 gives 0
                    // and they meet.
                    int i6 = ((timer - 1400)
                            * 90) / 800;
                    offsetC =
                            k6 -
                                    (((sinFixed(90 + i6) * k6)
                                            >> 10));
                }
                if (timer <= 800 && timer >= 0) {
                    // Below 800 the halves part again, fully apart at 0.
                    int i6 = ((800 - timer)
                            * 90) / 800;
                    offsetC =
                            k6 -
                                    (((sinFixed(90 + i6) * k6)
                                            >> 10));
                }
                drawNumber(baseOffsets, g4, boxer_attacks2[0], -offsetC + baseX,
                        0 + stripTopC, roundCount
                );
                drawNumber(rightBoxerSprite, g4, boxer_attacks2[1],
                        offsetC + baseX,
                        0 + stripTopC, roundCount
                );
            }

            drawOpponents(g, false);

            if (gameType == 0) {

                int promptX = roundTop + ((roundRight2 - bonusOffsets[4]) >> 1);
                int promptY = roundLeft2 + stripOffset +
                        ((roundBottom2 - stripHeight) >> 1) +
                        baseOffsets[3];
                if (difficulty < 2) {
                    int frame = 0;

                    // The prompt flashes every 75 time units inside the window; difficulty 2 shows
                    // no prompt.
                    if (timer >= 800 && timer <= 1400
                            && timer % 150 < 75) {
                        frame = 1;
                    }

                    drawSpriteFrame(bonusOffsets, g, frame, promptX, promptY);
                }
            }
        }

    }

    private static void drawOpponents(Graphics g, boolean flag1) {
        int k = clipLeft;
        int l = clipTop;
        int i1 = clipLeft2 - k;
        int j1 = clipBottom - l;

        int xT = k + ((i1 - targetSprite[4]) >> 1);
        int yT = l + stripOffset +
                ((j1 - stripHeight +
                        baseOffsets[3]
                ) >> 1);
        int halfHeight = targetSprite[3] >> 1;
        yT -= halfHeight;

        for (int i2 = 0; i2 < targetTotal; i2++) {
            int ai6[];
            if (((ai6 = targets[i2])[2] & 2) == 0) {
                int j2 = ai6[0];
                int j3;
                // ai6[0] runs 3216 per 180 degrees, so 1608 gives 90.
                j3 = j2 * 180 << 10; //180=PI
                j3 /= 3216;
                j3 >>= 10;

                // Targets move on an ellipse: x radius twice baseOffsets[2], y radius half of
                // baseOffsets[3] less the sprite height.
                int xOffset = sinFixed(j3) * baseOffsets[2] << 1 >> 10;
                int yOffset = -(sinFixed(j3 + 90) * (baseOffsets[3] - (halfHeight << 1)) >> 11);
                if ((ai6[2] & 1) != 0) {
                    // Hit targets drift left by a quarter of their time since the hit.
                    xOffset -= ai6[1] >> 2;
                }
                // targets behind the strip are drawn first, those in front afterwards
                if (
                        (yOffset < 0 && flag1) ||
                                (yOffset >= 0 && !flag1)) {
                    drawSprite(targetSprite, g, xT + xOffset, yT + yOffset);
                }
            }
        }
    }

}
