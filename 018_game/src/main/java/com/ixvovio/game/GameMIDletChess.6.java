/*
 * Runs a chess game on static state that every method shares. l_2 turns each tick's input bits
 * into cursor moves, selection, undo and other actions. a(int,int,boolean,boolean) applies a move
 * to b_12 and records it in a_26, a_25 and e_7, then ah sets an end state for the no-moves,
 * repetition, move-limit and material cases. N derives orientation and highlight from that
 * history, and P undoes by replaying the kept moves through d(boolean). The file also loads and
 * draws a bitmap font, seeds a 624-word generator that fills position hash keys, and finds book
 * moves by binary search over sorted keys.
 */
package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.b;
import unnamed.d;

/**
 * All state is held in static fields, so every method acts on one shared game and passes almost
 * nothing by parameter.
 */
public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    public static final String[] a_2;
    private static byte[] g;
    private static DataInputStream a_7;
    private static GameMIDletChess b;
    private static final byte[] i;
    private static Image[] a_11;
    /**
     * ad, set through n_2, is 0 while play continues; ah stores a nonzero end code in it, and N,
     * ah, f_2 and l_2 treat any nonzero value as a finished game.
     */
    public static int f;
    public static int g_2;
    public static int h_2;
    private static final int[] f_2;
    private static final int[] g_3;
    private static final int[] h_3;
    private static final int[] o;
    public static boolean a_15;
    public static int l_2;
    public static int m_2;
    public static int n_2;
    public static Command b_6;
    public static Command e_4;
    public static Command f_3;
    public static int p;
    public static int q;
    public static int r;
    public static boolean d_5;
    public static String d_6;
    public static int s;
    public static boolean e_5;
    public static int t;
    public static long c_7;
    public static String e_6;
    public static int w;
    public static long d_7;
    public static boolean k_3;
    public static final int[] b_10;
    public static boolean l_3;
    public static boolean n_3;
    public static int[] c_8;
    public static int I;
    public static int J;
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static int O;
    public static StringBuffer b_11;
    public static int P;
    public static final b a_24;
    public static b b_12;
    /**
     * a_25[i] holds the key recorded after i half-moves, with a_25[0] set in I; k_3 compares
     * a_25[Q] against every earlier entry.
     */
    public static long[] a_25;
    /**
     * Q counts the moves stored in a_26, while R counts the moves whose key and text are already
     * in a_25 and e_7.
     */
    public static int Q;
    public static int R;
    public static int S;
    public static int T;
    /**
     * Each entry keeps the from square in bits 8 to 13 and the to square in bits 0 to 5, as N and
     * d(boolean) read them.
     */
    public static short[] a_26;
    public static String[] e_7;
    public static boolean t_3;
    public static int U;
    public static int V;
    public static int W;
    /**
     * Font tables filled by a(InputStream): a_27 lists the drawable characters, b_13 their widths,
     * and b_14 the x and y of each glyph in the font image, two shorts per glyph.
     */
    public static char[] a_27;
    public static byte[] b_13;
    public static short[] b_14;
    public static int X;
    public static char[] b_15;
    /**
     * Hash keys filled by p: 12 keys for each of the 64 squares, five single keys XORed when flags
     * of b are set, and one key per square in b_16.
     */
    public static long[][] a_28;
    public static long e_8;
    public static long f_6;
    public static long g_8;
    public static long h_7;
    public static long i_7;
    public static long[] b_16;
    public static final String[] f_7;
    /**
     * x_2 holds the 624 generator words and aG the next word to read; aG of 624 or more makes h_2
     * regenerate them all first.
     */
    private static int[] x_2;
    private static int aG;
    /**
     * c_11 holds book keys that must be in ascending order for the binary search in a_26(), and
     * j_6 holds one byte per key that is passed to a(byte[], byte).
     */
    private static long[] c_11;
    private static byte[] j_6;
    public static byte[] c_12;
    public static int Y;
    public static int Z;
    public static int aa;
    public static int ab;
    public static int ac;
    public static boolean u_3;
    public static boolean w_3;
    public static boolean x_3;
    public static int ad;
    public static boolean y_2;
    public static int ae;
    public static int ag;
    public static int ah;
    public static int ai;
    public static boolean z_2;
    public static long k_6;

    /**
     * Priority matters: with a_15 set and the 0x8000 bit, o(151) ends the tick before anything
     * else. Next come undo, then the d.a_2() confirm case, then cursor input, which runs only
     * while z_2 is set and the game is still going. The 0x80000 bit and the final ad() call run on
     * every remaining path.
     */
    public static final void l_2(int tick) {
        if (a_15 && (a.e_2 & 0x8000) != 0) {
            o(151);
            return;
        }
        // In Java this reads as (S == 1) == b_12.a_2, so the call happens only in modes 1 and 2
        // when b_12.a_2 equals the result of S == 1.
        if (!d.a_2() && ad == 0 && e_4() && S == 1 == b_12.a_2) {
            d.a();
            e(false);
        }
        boolean isLeft = (a.e_2 & 0x1044) != 0;
        boolean isRight = (a.e_2 & 0x4108) != 0;
        boolean isUp = (a.e_2 & 0x141) != 0;
        boolean isDown = (a.e_2 & 0x5002) != 0;
        boolean isBack = (a.e_2 & 0x20) != 0;
        boolean isConfirm = (a.e_2 & 0x10) != 0;
        if ((a.e_2 & 0x10000) != 0 && d_5()) {
            P();
        } else if (d.a_2() && isConfirm) {
            S();
        } else if ((isLeft || isRight || isUp || isDown || isConfirm || isBack) && z_2 && ad == 0) {
            if (isConfirm) {
                X();
            } else if (isBack) {
                Y();
            } else {
                // Opposite keys cancel, so left plus right leaves dx at 0. Left plus up gives dx
                // -1 and dy 1, and with the view flipped by y_2 that becomes dx 1 and dy -1.
                int dx = 0;
                int dy = 0;
                if (isLeft) {
                    dx--;
                }
                if (isRight) {
                    dx++;
                }
                if (isUp) {
                    dy++;
                }
                if (isDown) {
                    dy--;
                }
                if (y_2) {
                    dx = -dx;
                    dy = -dy;
                }
                f(dx, dy);
                if (ag != -1) {
                    s(ag);
                }
            }
        }
        if ((a.e_2 & 0x80000) != 0) {
            o(31);
            ac += ab;
            u_3 = true;
            if (w_3) {
                x_3 = true;
            }
        }
        ad();
    }

    public static final void d(Graphics graphics) {
        e(graphics);
    }

    public static final void I() {
        // The reset clears both counters and passes a_24 to b_12.a. It then stores b_12.a() as
        // a_25[0], so repetition checks include the starting entry.
        Q = 0;
        R = 0;
        Z = -1;
        U();
        b_12.a(a_24);
        a_25[0] = b_12.a();
    }

    /**
     * T must be set after I() and before N() and ai(), which run on the fresh state.
     */
    public static final void m_2(int index) {
        I();
        T = index;
        N();
        ai();
    }

    public static final void J() {
        N();
    }

    public static final void K() {
        I();
        N();
        ai();
    }

    public static final void L() {
        N();
    }

    public static final void M() {
        a(b_6, f_3);
    }

    public static final void N() {
        // t_3 is set for end codes 1 to 9 only, so code 14 and code 0 both clear it.
        if (ad == 1 || ad == 2 || ad == 3 || ad == 4 || ad == 5 || ad == 6 || ad == 7 || ad == 8 || ad == 9) {
            t_3 = true;
        } else {
            t_3 = false;
        }
        int highlightFrom = -1;
        int highlightTo = -1;
        // The last stored move, if any, gives the squares to highlight. With Q of 0 both stay -1.
        if (Q > 0) {
            short move = a_26[Q - 1];
            highlightFrom = move >> 8 & 0x3f;
            highlightTo = move & 0x3f;
        }
        g(highlightFrom, highlightTo);
        // For a finished game only e(false) runs, so orientation is left as it was.
        if (ad != 0) {
            e(false);
            return;
        }
        boolean prevFlipped = y_2;
        // Mode 1 always flips and mode 2 never does. Mode 3 flips only when b_12.a_2 is false and
        // n_3 is set. Any other S keeps y_2 as it is.
        switch (S) {
            case 1:
                y_2 = true;
                e(!b_12.a_2);
                break;
            case 2:
                y_2 = false;
                e(b_12.a_2);
                break;
            case 3:
                y_2 = !b_12.a_2 && n_3;
                e(true);
                break;
        }
        // k_6 is set to -1 only when the orientation actually changed.
        if (y_2 != prevFlipped) {
            k_6 = -1L;
        }
    }

    /**
     * Replays the first Q moves from a_24 with each loop index passed in, so a() never appends and
     * Q stays the same. Keys and text are rewritten only for the ply equal to R. Only the last
     * move may be announced and checked for an end state.
     */
    public static final void d(boolean replay) {
        b_12.a(a_24);
        for (int i = 0; i < Q; i++) {
            short move = a_26[i];
            short packed = a_27(move >> 8 & 0x3f, move & 0x3f);
            a(packed, i, replay && i == Q - 1, i == Q - 1);
        }
        N();
    }

    /**
     * An index of -1 appends a new move, while any other index replays a stored one. The key is
     * written to a_25[R+1] and Q is incremented before ah(), because k_3 reads a_25[Q] as the
     * current position. A move of -1 only calls d(131078) and changes no state.
     */
    public static final void a(int move, int index, boolean announce, boolean check) {
        if (move == -1) {
            d(131078);
            return;
        }
        // The value returned by b_12.a_2 is what gets stored and turned into text, and its 0x10000
        // bit selects which announcement plays.
        int packed = b_12.a_2(move);
        if (announce) {
            if ((packed & 0x10000) != 0) {
                d(131079);
                c(200);
            } else {
                d(131076);
            }
        }
        // Keys and text are written only for the next unrecorded ply, so replaying plies already
        // recorded leaves a_25 and e_7 unchanged.
        if (R == index || index == -1) {
            a_25[R + 1] = b_12.a();
        }
        if (index == -1) {
            a_26[Q++] = (short) packed;
        }
        if (check) {
            ah();
        }
        if (index == -1) {
            N();
        }
        if (R == index || index == -1) {
            e_7[R] = c_8(packed);
            R++;
            ai();
        }
    }

    /**
     * ai is cleared before the move is applied, so the pending selection is dropped whatever a()
     * does with it.
     */
    public static final void O() {
        if (d_5()) {
            short move = a_27(ai, ae);
            ai = -1;
            a(move, -1, true, true);
        }
    }

    public static final boolean d_5() {
        if (S == 1 || S == 2 || S == 3) {
            return true;
        }
        return false;
    }

    public static final boolean e_4() {
        if (S == 1 || S == 2) {
            return true;
        }
        return false;
    }

    /**
     * Full-move number from the half-move count, for example Q of 3 gives 2.
     */
    public static final int e_5() {
        return (Q + 1) / 2;
    }

    /**
     * fullMove counts from 0, so fullMove 1 with white false reads entry 3. A move not yet played
     * returns an empty string.
     */
    public static final String a(int fullMove, boolean white) {
        int index = fullMove * 2 + (white ? 0 : 1);
        if (index < Q) {
            return e_7[index];
        }
        return "";
    }

    /**
     * g_3 runs before h_3, and the two results pick the end code. When h_3 is true, b_12.a_2
     * chooses between the Z and aa paths, giving 1 or 5 when no moves remain and a sound
     * otherwise. When h_3 is false, no moves gives 2 or 6.
     */
    private static void ah() {
        if (ad != 0) {
            return;
        }
        boolean noLegalMoves = !g_3();
        if (h_3()) {
            if (!b_12.a_2) {
                Z();
                if (noLegalMoves) {
                    n_2(1);
                } else {
                    d(131077);
                    c(200);
                }
            } else {
                aa();
                if (noLegalMoves) {
                    n_2(5);
                } else {
                    d(131077);
                    c(200);
                }
            }
        } else {
            ab();
            if (noLegalMoves) {
                n_2(b_12.a_2 ? 2 : 6);
            }
        }
        // These checks run in a fixed order, so the 500-move limit wins over repetition, then
        // b_12.a_3(), then material.
        if (ad == 0) {
            if (Q == 500) {
                n_2(14);
            } else if (k_3()) {
                n_2(b_12.a_2 ? 4 : 8);
            } else if (b_12.a_3()) {
                n_2(b_12.a_2 ? 3 : 7);
            } else if (l_3()) {
                n_2(9);
            }
        }
        if (d_5() && ad != 0) {
            o(34);
        }
    }

    public static final void n_2(int state) {
        ad = state;
        e(false);
    }

    // Threefold repetition of the current position.
    private static boolean k_3() {
        // count starts at 1 for the current entry and scans back to a_25[0]. For example, the same
        // key at plies 2 and 6 and again now at 10 gives three and returns true.
        long key = a_25[Q];
        int count = 1;
        for (int i = Q; i > 0; i--) {
            if (key == a_25[i - 1] && ++count >= 3) {
                return true;
            }
        }
        return false;
    }

    // Insufficient mating material on the board.
    private static boolean l_3() {
        boolean result = false;
        int whiteBishops = 0;
        int whiteKnights = 0;
        int whiteOthers = 0;
        int blackBishops = 0;
        int blackKnights = 0;
        int blackOthers = 0;
        int whiteBishopSquare = -1;
        int blackBishopSquare = -1;
        // Codes ±1, ±4 and ±5 count as others, ±2 and ±3 count separately, and ±6 is not counted
        // at all.
        for (int i = 0; i < 64; i++) {
            switch (b_12.b[i]) {
                case -5:
                case -4:
                case -1:
                    blackOthers++;
                    break;
                case -3:
                    blackBishops++;
                    blackBishopSquare = i;
                    break;
                case -2:
                    blackKnights++;
                    break;
                case 1:
                case 4:
                case 5:
                    whiteOthers++;
                    break;
                case 2:
                    whiteKnights++;
                    break;
                case 3:
                    whiteBishops++;
                    whiteBishopSquare = i;
                    break;
            }
        }
        if (whiteBishops == 0 && whiteKnights == 0 && whiteOthers == 0 && blackBishops == 0 && blackKnights == 0 && blackOthers == 0) {
            result = true;
        }
        if (whiteBishops == 0 && whiteKnights == 0 && whiteOthers == 0 && blackOthers == 0 && blackBishops + blackKnights == 1) {
            result = true;
        }
        if (blackBishops == 0 && blackKnights == 0 && blackOthers == 0 && whiteOthers == 0 && whiteBishops + whiteKnights == 1) {
            result = true;
        }
        // With one bishop each, the result is true only when both stand on squares of the same d_6
        // value. For example, squares 0 and 9 both give 0.
        if (whiteBishops == 1 && whiteKnights == 0 && whiteOthers == 0 && blackBishops == 1 && blackKnights == 0 && blackOthers == 0 && d_6(whiteBishopSquare) == d_6(blackBishopSquare)) {
            result = true;
        }
        return result;
    }

    public static final void P() {
        // In mode 1 at least two moves must exist, so Q of 1 cannot be undone.
        int threshold = S == 1 ? 1 : 0;
        if (Q > threshold) {
            d.b();
            Y();
            // Outside mode 3, a second ply is removed when b_12.a_2 differs from S == 1, so undo
            // goes back two half-moves.
            if (S != 3 && b_12.a_2 != (S == 1)) {
                Q--;
                R--;
            }
            Q--;
            R--;
            ad = 0;
            // The board is rebuilt by replaying the remaining Q moves from the start, with no
            // announcement.
            d(false);
            ai();
            w_3 = false;
            u_3 = false;
            ac = 0;
            ab = 0;
            x_3 = false;
        }
    }

    public static final void o(int id) {
        g(id);
        w();
    }

    /**
     * Returns false once the game has ended. In modes 1 and 2 it is true only when b_12.a_2
     * differs from S == 1, and for any other S it is true.
     */
    public static final boolean f_2() {
        if (ad != 0) {
            return false;
        }
        switch (S) {
            case 1:
            case 2:
                if (b_12.a_2 != (S == 1)) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    private static void ai() {
        switch (S) {
            case 1:
            case 2:
                b(true);
                break;
            case 3:
                c(true);
                break;
        }
    }

    /**
     * Any exception while reading is swallowed, so the font can be left partly loaded. The stream
     * is closed in the finally block.
     */
    public static final void a(byte[] bytes) {
        ByteArrayInputStream stream = null;
        try {
            try {
                a(stream = new ByteArrayInputStream(bytes));
            } catch (Exception e) {
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Layout: bytes X, U and V, a glyph count byte, a UTF string of glyph characters, count width
     * bytes, then count pairs of shorts. W is reset to -1, so no fill is drawn behind glyphs.
     */
    public static final void a(InputStream stream) {
        try {
            DataInputStream reader = new DataInputStream(stream);
            X = reader.readByte();
            U = reader.readByte();
            V = reader.readByte();
            W = -1;
            byte count = reader.readByte();
            String table = reader.readUTF();
            a_27 = table.toCharArray();
            b_13 = new byte[count];
            b_14 = new short[count * 2];
            for (int i = 0; i < count; i++) {
                b_13[i] = reader.readByte();
            }
            for (int i = 0; i < count * 2; i++) {
                b_14[i] = reader.readShort();
            }
        } catch (Exception e) {
        }
    }

    public static final int f_3() {
        return V;
    }

    /**
     * The string is upper-cased but not mapped through b_15, and spacing X follows every glyph,
     * including the last. For example, widths 5 and 6 with X of 1 give 13. A null string gives 0.
     */
    public static final int b_10(String s) {
        if (s == null) {
            return 0;
        }
        s = s.toUpperCase();
        char[] chars = s.toCharArray();
        int width = 0;
        for (int i = 0; i < chars.length; i++) {
            int index = b(chars[i]);
            if (index != -1) {
                width += b_13[index] + X;
            } else {
                width += (U >> 1) + X;
            }
        }
        return width;
    }

    /**
     * Returns the advance of one character after the same b_15 mapping and upper-casing that
     * drawing applies.
     */
    public static final int a(char c) {
        int mapped = a(b_15, c);
        if (mapped != -1) {
            c = (char) mapped;
        } else {
            char upper = Character.toUpperCase(c);
            if (upper != 191) {
                c = upper;
            }
        }
        int index = b(c);
        if (index != -1) {
            return b_13[index] + X;
        }
        return (U >> 1) + X;
    }

    public static final void a(Graphics graphics, Image image, String s, int x, int y, int flags) {
        StringBuffer buffer = new StringBuffer(s);
        int length = buffer.length();
        for (int i = 0; i < length; i++) {
            char c = buffer.charAt(i);
            int mapped = a(b_15, c);
            if (mapped != -1) {
                buffer.setCharAt(i, (char) mapped);
            } else {
                char upper = Character.toUpperCase(c);
                if (upper != 191) {
                    buffer.setCharAt(i, upper);
                }
            }
        }
        s = buffer.toString();
        length = s.length();
        char[] chars = s.toCharArray();
        // Flag 1 centres on x and flag 8 right-aligns with two extra pixels. For example, a width
        // of 40 with flag 1 moves x left by 20.
        if ((flags & 1) > 0) {
            x -= b_10(s) >> 1;
        } else if ((flags & 8) > 0) {
            x -= b_10(s) + 2;
        }
        // Flag 64 places y at the bottom, 32 at the bottom less two pixels, and 2 at the vertical
        // centre. The first matching flag wins.
        if ((flags & 64) > 0) {
            y -= V;
        } else if ((flags & 32) > 0) {
            y -= V + 2;
        } else if ((flags & 2) > 0) {
            y -= V >> 1;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        if (W != -1) {
            graphics.setColor(W);
        }
        for (int i = 0; i < length; i++) {
            int index = b(chars[i]);
            if (index == -1) {
                // Unknown characters advance by half of U plus the spacing X.
                x += (U >> 1) + X;
                continue;
            }
            int w = b_13[index];
            // clipRect intersects with the caller's clip, so each glyph is cut to its own cell.
            // The saved clip is restored after each glyph.
            graphics.clipRect(x, y, w, V);
            if (W != -1) {
                graphics.fillRect(x + 1, y + 1, w - 2, V - 2);
            }
            // Transform 0 draws the region unrotated, and anchor 20 is Graphics.TOP |
            // Graphics.LEFT, so x and y mark the glyph's top-left corner.
            graphics.drawRegion(image, b_14[index * 2], b_14[index * 2 + 1], w, V, 0, x, y, 20);
            x += w + X;
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Linear search whose index lines up with b_13 and with the pairs in b_14. It returns -1 for
     * characters that have no glyph.
     */
    public static final int b(char c) {
        for (int i = 0; i < a_27.length; i++) {
            if (c == a_27[i]) {
                return i;
            }
        }
        return -1;
    }

    // Looks up a key in a flat array of (key, value) pairs.
    public static final int a(char[] map, int key) {
        // Keys sit at even indices and values at odd ones. The first match wins.
        for (int i = 0; i < map.length; i += 2) {
            if (key == map[i]) {
                return map[i + 1];
            }
        }
        return -1;
    }

    public static final int g_2() {
        return X;
    }

    public static final long a_24() {
        // The first output becomes the upper 32 bits and the second is added as the lower part.
        return ((long) h_2() << 32) + (long) h_2();
    }

    // Fills the position hash keys from a seeded generator.
    public static final void p(int seed) {
        // Keys are drawn in a fixed order from the seed, so the same seed always gives the same
        // keys that a_26() compares with c_11. The generator state is dropped afterwards by Q().
        q(seed);
        if (a_28 == null) {
            a_28 = new long[64][12];
            b_16 = new long[64];
        }
        for (int i = 0; i < 64; i++) {
            for (int j = 0; j < 12; j++) {
                a_28[i][j] = a_24();
            }
        }
        e_8 = a_24();
        f_6 = a_24();
        g_8 = a_24();
        h_7 = a_24();
        i_7 = a_24();
        for (int i = 0; i < 64; i++) {
            b_16[i] = a_24();
        }
        Q();
    }

    public static final long a_25(byte[] data) {
        long key = 0L;
        for (int i = 0; i < 64; i++) {
            byte piece = data[i];
            // Slot is (|piece| - 1) * 2, with positive codes using the even slot and negative
            // codes the odd one. For example, -3 on square 10 uses a_28[10][5]. Empty squares
            // match neither test and add nothing.
            int slot = Math.abs(piece) - 1 << 1;
            if (c_7(piece)) {
                key ^= a_28[i][slot];
            } else if (d_7(piece)) {
                key ^= a_28[i][slot + 1];
            }
        }
        return key;
    }

    public static final long a(b board) {
        long key = 0L;
        for (int i = 0; i < 64; i++) {
            byte piece = board.b[i];
            int slot = Math.abs(piece) - 1 << 1;
            if (c_7(piece)) {
                key ^= a_28[i][slot];
            } else if (d_7(piece)) {
                key ^= a_28[i][slot + 1];
            }
        }
        // Each set flag of board XORs in its own key, and board.a_3 adds a b_16 key only when it
        // is 0 or more.
        if (board.a_2) {
            key ^= e_8;
        }
        if (board.b_2) {
            key ^= g_8;
        }
        if (board.c) {
            key ^= f_6;
        }
        if (board.d) {
            key ^= i_7;
        }
        if (board.e) {
            key ^= h_7;
        }
        if (board.a_3 >= 0) {
            key ^= b_16[board.a_3];
        }
        return key;
    }

    public static final String b_11(int index) {
        return f_7[index];
    }

    // Colour of a square (0 or 1).
    public static final int d_6(int square) {
        // XOR of the file and rank low bits, for example 9 gives 1^1 = 0 and 1 gives 1^0 = 1.
        return (square & 1) ^ (square >> 3 & 1);
    }

    public static final void q(int seed) {
        // The array is allocated once, then reseeded in place. Each word depends on the previous
        // one and its index.
        if (x_2 == null) {
            x_2 = new int[624];
        }
        x_2[0] = seed;
        for (int i = 1; i < 624; i++) {
            x_2[i] = 1812433253 * (x_2[i - 1] ^ x_2[i - 1] >> 30) + i;
        }
        // Setting aG to 624 makes the first h_2 call regenerate the whole state before any output.
        // q must run again before h_2 once Q() has cleared x_2.
        aG = 624;
    }

    // Mersenne Twister style generator.
    public static final int h_2() {
        int val;
        if (aG >= 624) {
            int i;
            // Regeneration has three phases: words 0 to 226 mix with word i+397, words 227 to 622
            // with word i-227, and word 623 wraps to words 0 and 396.
            for (i = 0; i < 227; i++) {
                val = x_2[i] & Integer.MIN_VALUE | x_2[i + 1] & Integer.MAX_VALUE;
                x_2[i] = x_2[i + 397] ^ val >> 1 ^ (val & 1) * -1727483681;
            }
            while (i < 623) {
                val = x_2[i] & Integer.MIN_VALUE | x_2[i + 1] & Integer.MAX_VALUE;
                x_2[i] = x_2[i - 227] ^ val >> 1 ^ (val & 1) * -1727483681;
                i++;
            }
            val = x_2[623] & Integer.MIN_VALUE | x_2[0] & Integer.MAX_VALUE;
            x_2[623] = x_2[396] ^ val >> 1 ^ (val & 1) * -1727483681;
            aG = 0;
        }
        // Each call tempers one state word with fixed shifts and masks.
        val = x_2[aG++];
        val ^= val >> 11;
        val ^= val << 7 & -1658038656;
        val ^= val << 15 & -272236544;
        val ^= val >> 18;
        return val;
    }

    public static final void Q() {
        x_2 = null;
    }

    public static final boolean c_7(int piece) {
        if (piece == 1 || piece == 2 || piece == 3 || piece == 4 || piece == 5 || piece == 6) {
            return true;
        }
        return false;
    }

    public static final boolean d_7(int piece) {
        if (piece == -1 || piece == -2 || piece == -3 || piece == -4 || piece == -5 || piece == -6) {
            return true;
        }
        return false;
    }

    // Loads the opening book once.
    public static final void R() {
        // The c_11 guard keeps the load to one time. Any read failure is swallowed, so the book
        // can be left partly loaded.
        if (c_11 != null) {
            return;
        }
        byte[] data = a_7(5, 1);
        a_11(5, 1);
        try {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
            // File layout: an int seed for p, an int count, count longs of keys, then count bytes.
            int seed = reader.readInt();
            p(seed);
            int count = reader.readInt();
            c_11 = new long[count];
            j_6 = new byte[count];
            for (int i = 0; i < count; i++) {
                c_11[i] = reader.readLong();
            }
            reader.readFully(j_6);
            reader.close();
        } catch (Exception e) {
        }
    }

    public static final int e_6(int square) {
        // Mirrors the rank and keeps the file, for example 10 becomes 50.
        return (7 - square / 8) * 8 + square % 8;
    }

    // Picks a book move for the current position, or -1 if none.
    public static final short a_26() {
        byte[] board = new byte[64];
        // On odd Q the board is mirrored and the piece signs flipped, so the lookup always sees
        // the position from the side that moves on even plies. A move found there is mirrored back
        // before it is returned.
        if (Q % 2 == 0) {
            System.arraycopy(b_12.b, 0, board, 0, 64);
        } else {
            for (int i = 0; i < 64; i++) {
                board[i] = (byte) (-b_12.b[e_6(i)]);
            }
        }
        long key = a_25(board);
        int index = -1;
        int low = 0;
        int high = c_11.length - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (key == c_11[mid]) {
                index = mid;
                break;
            }
            if (key < c_11[mid]) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        // Equal keys lie next to each other, so the search widens the hit to the run i..j. Entries
        // are then tried in a cycle from a_2(i, j). For example, with i 4, j 6 and a pick of 5,
        // the order is 5, 6, 4.
        if (index != -1) {
            int i = index;
            while (i > 0 && c_11[i - 1] == c_11[i]) {
                i--;
            }
            int j = index;
            while (j < c_11.length - 1 && c_11[j + 1] == c_11[j]) {
                j++;
            }
            int pick = a_2(i, j);
            for (int k = 0; k < j - i + 1; k++) {
                // a(byte[], byte) yields -1 or a move with the from square in the high byte and
                // the to square in the low byte.
                int move = a(board, j_6[pick]);
                if (move != -1) {
                    if (Q % 2 == 0) {
                        return a_27(move >> 8, move & 255);
                    }
                    return a_27(e_6(move >> 8), e_6(move & 255));
                }
                if (++pick > j) {
                    pick = i;
                }
            }
        }
        return -1;
    }

    public static final boolean g_3() {
        // Y is cleared after calling a(b_12, c_12), and t runs square by square until Y becomes
        // positive. It returns false only when all 64 squares leave Y at 0.
        a(b_12, c_12);
        Y = 0;
        for (int i = 0; i < 64; i++) {
            t(i);
            if (Y > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same setup as g_3, with t run for one square only, so Y reflects that square alone.
     */
    public static final void r(int square) {
        a(b_12, c_12);
        Y = 0;
        t(square);
    }
}
