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

import unnamed.b;
import unnamed.c;
import unnamed.d;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable
{
    public static final String[] a_2;
    private static byte[] g;
    private static DataInputStream a_7;
    private static int ag;
    private static int ah;
    private static GameMIDletChess b;
    private static final byte[] i;
    public static int a_12;
    public static int g_2;
    public static int h_2;
    private static final int[] f_2;
    private static final int[] g_3;
    private static final int[] h_3;
    private static final int[] o;
    public static int l_2;
    public static int m_2;
    public static int n_2;
    public static Command b_6;
    public static Command e_4;
    public static Command f_3;
    public static int p;
    public static boolean d_5;
    public static String d_6;
    public static boolean e_5;
    public static int r;
    public static int s;
    public static long c_7;
    public static String e_6;
    public static long d_7;
    public static boolean k_3;
    public static final int[] b_10;
    public static boolean l_3;
    public static boolean n_3;
    public static int x;
    public static int[] c_8;
    public static int H;
    private static Image b_11;
    public static int I;
    public static int J;
    public static final b a_23;
    public static b b_13;
    public static long[] a_24;
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static short[] a_25;
    public static String[] e_8;
    public static boolean t_3;
    public static int O;
    public static int P;
    public static int Q;
    public static char[] a_26;
    public static byte[] b_14;
    public static short[] b_15;
    public static int R;
    public static char[] b_16;
    public static long[][] a_27;
    public static long f_6;
    public static long g_8;
    public static long h_7;
    public static long i_7;
    public static long j_6;
    public static long[] b_17;
    public static final String[] f_7;
    private static int[] x_2;
    private static int aB;
    private static long[] c_10;
    private static byte[] j_7;
    public static byte[] c_11;
    public static byte[] d_9;
    public static int S;
    public static c[] a_28;
    public static int V;
    public static int W;
    public static boolean u_3;
    public static boolean w_3;
    public static boolean x_3;
    public static byte[] e_9;
    public static int X;
    public static boolean y_2;
    public static int Y;
    public static int Z;
    public static int aa;
    public static int ac;
    public static long l_4;

    public static final void I() {
        M();
    }

    public static final void J() {
        H();
        M();
        ah();
    }

    public static final void K() {
        M();
    }

    public static final void L() {
        a(b_6, f_3);
    }

    public static final void M() {
        if (X == 1 || X == 2 || X == 3 || X == 4 || X == 5 || X == 6 || X == 7 || X == 8 || X == 9) {
            t_3 = true;
        } else {
            t_3 = false;
        }
        int fromSquare = -1;
        int toSquare = -1;
        if (K > 0) {
            // Moves are packed as from << 8 | to, six bits each, so 0x0C1C is square 12 to square
            // 28.
            int move = a_25[K - 1];
            fromSquare = (move >> 8) & 63;
            toSquare = move & 63;
        }
        g(fromSquare, toSquare);
        if (X != 0) {
            e(false);
            return;
        }
        boolean prevAnalysis = y_2;
        switch(M) {
            case 1:
                y_2 = true;
                e(!b_13.a_2);
                break;
            case 2:
                y_2 = false;
                e(b_13.a_2);
                break;
            case 3:
                y_2 = !b_13.a_2 && n_3;
                e(true);
                break;
        } 
        // A change of analysis mode resets l_4.
        if (y_2 != prevAnalysis) l_4 = -1L;
    }

    public static final void d(boolean error) {
        // This rebuilds the position from a_23 and replays all K moves. Only the last replayed
        // move may report problems or run end-of-game checks.
        b_13.a(a_23);
        for (int i = 0; i < K; i++) {
            int move = a_25[i];
            a(a_28(move >> 8 & 0x3F, move & 0x3F), i, (error && i == K - 1), (i == K - 1));
        }
        M();
    }

    public static final void a(int encodedMove, int targetIndex, boolean checkProblems, boolean finalReplay) {
        if (encodedMove == -1) {
            d(131078);
            return;
        }
        int flags = b_13.a_2(encodedMove);
        if (checkProblems) {
            if ((flags & 65536) != 0) {
                d(131079);
                c(200);
            } else {
                d(131076);
            }
        }
        // During replay, hash and notation are recorded only for the ply at L, so entries already
        // in the history stay untouched. targetIndex -1 marks a new move, which is always
        // recorded.
        if (L == targetIndex || targetIndex == -1) {
            a_24[L + 1] = b_13.a();
        }
        if (targetIndex == -1) {
            a_25[K++] = (short) flags;
        }
        // End-of-game checks run after K is updated, because the repetition test and the 500-ply
        // cap read K. M() follows so that t_3 sees the new X.
        if (finalReplay) {
            ag();
        }
        if (targetIndex == -1) {
            M();
        }
        if (L == targetIndex || targetIndex == -1) {
            e_8[L] = c_8(flags);
            L++;
            ah();
        }
    }

    public static final void N() {
        if (d_5()) {
            int move = a_28(ac, Y);
            ac = -1;
            a(move, -1, true, true);
        }
    }

    public static final boolean d_5() {
        return (M == 1 || M == 2 || M == 3);
    }

    public static final boolean e_4() {
        return (M == 1 || M == 2);
    }

    public static final int e_5() {
        // For example, 3 plies give 2.
        return (K + 1) / 2;
    }

    public static final String a(int moveNumber, boolean white) {
        // moveNumber is zero-based, so move 2 for the second side is index 5. Unplayed entries
        // give an empty string.
        int index = moveNumber * 2 + (white ? 0 : 1);
        if (index < K) {
            return e_8[index];
        }
        return "";
    }

    private static void ag() {
        if (X != 0) {
            return;
        }
        // Mate and stalemate are decided first. The draw rules below run only while X is still 0.
        boolean noMoves = !g_3();
        if (h_3()) {
            if (!b_13.a_2) {
                Y();
                if (noMoves) {
                    l_2(1);
                } else {
                    d(131077);
                    c(200);
                }
            } else {
                Z();
                if (noMoves) {
                    l_2(5);
                } else {
                    d(131077);
                    c(200);
                }
            } 
        } else {
            aa();
            if (noMoves) {
                l_2(b_13.a_2 ? 2 : 6);
            }
        } 
        if (X == 0) {
            if (K == 500) {
                l_2(14);
            } else if (k_3()) {
                l_2(b_13.a_2 ? 4 : 8);
            } else if (b_13.a_3()) {
                l_2(b_13.a_2 ? 3 : 7);
            } else if (l_3()) {
                l_2(9);
            }
        } 
        // X was 0 on entry, so message 34 appears only when this call set a result.
        if (d_5() && X != 0) {
            m_2(34);
        }
    }

    public static final void l_2(int result) {
        X = result;
        e(false);
    }

    // Threefold repetition of the current position
    private static boolean k_3() {
        long current = a_24[K];
        // count starts at 1 for the current position, so two earlier equal hashes are needed.
        int count = 1;
        for (int i = K; i > 0; i--) {
            if (current == a_24[i - 1] && ++count >= 3) {
                return true;
            }
        }
        return false;
    }

    // Insufficient material check
    private static boolean l_3() {
        boolean dead = false;
        int whiteBishops = 0;
        int whiteKnights = 0;
        int whiteOthers = 0;
        int blackBishops = 0;
        int blackKnights = 0;
        int blackOthers = 0;
        int whiteBishopSquare = -1;
        int blackBishopSquare = -1;
        for (int i = 0; i < 64; i++) {
            // Codes ±6 and empty squares fall through uncounted.
            switch(b_13.b[i]) {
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
            dead = true;
        }
        if (whiteBishops == 0 && whiteKnights == 0 && whiteOthers == 0 && blackOthers == 0 && blackBishops + blackKnights == 1) {
            dead = true;
        }
        if (blackBishops == 0 && blackKnights == 0 && blackOthers == 0 && whiteOthers == 0 && whiteBishops + whiteKnights == 1) {
            dead = true;
        }
        if (whiteBishops == 1 && whiteKnights == 0 && whiteOthers == 0 && blackBishops == 1 && blackKnights == 0 && blackOthers == 0)
        {
            // bishops on squares of the same colour
            if (d_6(whiteBishopSquare) == d_6(blackBishopSquare)) dead = true;
        }
        return dead;
    }

    public static final void O() {
        // In mode 1 the first ply is never taken back.
        int keepMoves = (M == 1) ? 1 : 0;
        if (K > keepMoves) {
            d.b();
            X();
            // In modes 1 and 2, when a_2 does not equal (M == 1), one more ply is removed, so two
            // come off.
            if (M != 3 && b_13.a_2 != (M == 1)) {
                K--;
                L--;
            }
            K--;
            L--;
            X = 0;
            // L now equals K, so the replay rewrites no entry in e_8.
            d(false);
            ah();
            w_3 = false;
            u_3 = false;
            W = 0;
            V = 0;
            x_3 = false;
        }
    }

    public static final void m_2(int msgID) {
        g(msgID);
        x();
    }

    public static final boolean f_2() {
        if (X != 0) {
            return false;
        }
        switch(M) {
            case 1:
            case 2:
                if (b_13.a_2 != (M == 1)) return true;
                break;
            default:
                return true;
        } 
        return false;
    }

    private static void ah() {
        switch(M) {
            case 1:
            case 2:
                b(true);
                break;
            case 3:
                c(true);
                break;
        } 
    }

    public static final void a(byte[] data) {
        ByteArrayInputStream input = null;
        try {
            input = new ByteArrayInputStream(data);
            a(input);
        } catch (Exception ex) {
            return;
        } finally {
            if (input != null) try { input.close(); } catch (IOException ex) {}
        }
    }

    public static final void a(InputStream input) {
        try {
            DataInputStream dataInput = new DataInputStream(input);
            // The layout is spacing R, then O (halved for characters missing from the set), then
            // glyph height P. Next come the glyph count as a signed byte (at most 127), the glyph
            // characters as UTF, one width byte per glyph, and an x,y pair of shorts per glyph in
            // the image.
            R = dataInput.readByte();
            O = dataInput.readByte();
            P = dataInput.readByte();
            Q = -1;
            byte count = dataInput.readByte();
            String chars = dataInput.readUTF();
            a_26 = chars.toCharArray();
            b_14 = new byte[count];
            b_15 = new short[count * 2];
            for (int i = 0; i < count; i++) {
                b_14[i] = dataInput.readByte();
            }
            for (int i = 0; i < count * 2; i++) {
                b_15[i] = dataInput.readShort();
            }
        } catch (Exception ex) {
            // A read error keeps whatever was loaded so far. Q has already been reset to -1.
            return;
        }
    }

    public static final int f_3() {
        return P;
    }

    public static final int b_10(String text) {
        if (text == null) {
            return 0;
        }
        text = text.toUpperCase();
        char[] chars = text.toCharArray();
        int width = 0;
        for (int i = 0; i < chars.length; i++) {
            int index = b(chars[i]);
            if (index != -1) {
                // Every character adds R, including the last. For example, two glyphs of width 5
                // with R = 1 give 12.
                width += b_14[index] + R;
            } else {
                width += (O >> 1) + R;
            }
        }
        return width;
    }

    public static final int a(char c) {
        int alt = a(b_16, c);
        if (alt != -1) {
            c = (char) alt;
        } else {
            char up = Character.toUpperCase(c);
            if (up != 191) c = up;
        }
        int index = b(c);
        if (index != -1) {
            return b_14[index] + R;
        }
        return (O >> 1) + R;
    }

    public static final void a(Graphics g, Image image, String text, int x, int y, int anchor) {
        StringBuffer buffer = new StringBuffer(text);
        int length = buffer.length();
        for (int i = 0; i < length; i++) {
            char c = buffer.charAt(i);
            int alt = a(b_16, c);
            if (alt != -1) {
                buffer.setCharAt(i, (char) alt);
            } else {
                char up = Character.toUpperCase(c);
                if (up != 191) buffer.setCharAt(i, up);
            }
        }
        text = buffer.toString();
        length = text.length();
        char[] chars = text.toCharArray();
        // The anchor bits are the Graphics constants HCENTER 1, RIGHT 8, VCENTER 2, BOTTOM 32 and
        // BASELINE 64. LEFT and TOP need no shift.
        if ((anchor & 0x1) > 0) {
            x -= (b_10(text) >> 1);
        } else if ((anchor & 0x8) > 0) {
            x -= b_10(text) + 2;
        }
        if ((anchor & 0x40) > 0) {
            y -= P;
        } else if ((anchor & 0x20) > 0) {
            y -= P + 2;
        } else if ((anchor & 0x2) > 0) {
            y -= P >> 1;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (Q != -1) {
            g.setColor(Q);
        }
        for (int i = 0; i < length; i++) {
            int index = b(chars[i]);
            if (index == -1) {
                x += O >> 1;
            } else {
                int w = b_14[index];
                // clipRect only narrows the clip, so the saved clip is restored after every glyph.
                g.clipRect(x, y, w, P);
                if (Q != -1) {
                    // A set Q paints a background inset by one pixel.
                    g.fillRect(x + 1, y + 1, w - 2, P - 2);
                }
                // Anchor 20 is TOP | LEFT.
                g.drawRegion(image, b_15[index * 2], b_15[index * 2 + 1], w, P, 0, x, y, 20);
                x += w + R;
                g.setClip(clipX, clipY, clipW, clipH);
            }
        }
    }

    public static final int b(char c) {
        for (int i = 0; i < a_26.length; i++) {
            if (c == a_26[i]) {
                return i;
            }
        }
        return -1;
    }

    public static final int a(char[] table, int key) {
        // The table holds key, value pairs in order, and -1 means no mapping.
        for (int i = 0; i < table.length; i += 2) {
            if (key == table[i]) {
                return table[i + 1];
            }
        }
        return -1;
    }

    public static final int g_2() {
        return R;
    }

    public static final long a_25() {
        long high = h_2();
        long low = h_2();
        // low is a sign-extended int, so adding it can borrow from the high half. High 1 and low
        // -1 give 0x00000000FFFFFFFF, not all ones.
        long result = (high << 32);
        result += low;
        return result;
    }

    // Fills the Zobrist hash tables from a seeded generator
    public static final void n_2(int bits) {
        // The draw order here must stay fixed. The book hashes in c_10 are compared with a_26
        // results, so the seed read in Q() reproduces them only when the same values land in the
        // same slots.
        o(bits);
        if (a_27 == null) {
            a_27 = new long[64][12];
            b_17 = new long[64];
        }
        for (int i = 0; i < 64; i++) {
            for (int j = 0; j < 12; j++) {
                a_27[i][j] = a_25();
            }
        }
        f_6 = a_25();
        g_8 = a_25();
        h_7 = a_25();
        i_7 = a_25();
        j_6 = a_25();
        for (int i = 0; i < 64; i++) {
            b_17[i] = a_25();
        }
        // This frees the generator state, so o() must run again before any further h_2() call.
        P();
    }

    public static final long a_26(byte[] board) {
        long hash = 0L;
        for (int i = 0; i < 64; i++) {
            int piece = board[i];
            // White pieces use even columns and black pieces odd ones, so piece -4 uses column 7.
            // Empty squares match neither test, so index -2 is never read.
            int index = (Math.abs(piece) - 1) << 1;
            if (c_7(piece)) {
                hash ^= a_27[i][index];
            } else if (d_7(piece)) {
                hash ^= a_27[i][index + 1];
            }
        }
        return hash;
    }

    public static final long a(b position) {
        long hash = 0L;
        for (int i = 0; i < 64; i++) {
            int piece = position.b[i];
            int index = (Math.abs(piece) - 1) << 1;
            if (c_7(piece)) {
                hash ^= a_27[i][index];
            } else if (d_7(piece)) {
                hash ^= a_27[i][index + 1];
            }
        }
        if (position.a_2) {
            hash ^= f_6;
        }
        if (position.b_2) {
            hash ^= h_7;
        }
        if (position.c) {
            hash ^= g_8;
        }
        if (position.d) {
            hash ^= j_6;
        }
        if (position.e) {
            hash ^= i_7;
        }
        // A non-negative a_3 is used as a square index into b_17.
        if (position.a_3 >= 0) {
            hash ^= b_17[position.a_3];
        }
        return hash;
    }

    public static final String b_11(int file) {
        return f_7[file];
    }

    public static final int d_6(int square) {
        // This gives 0 or 1 from the parity of file plus rank: squares 0 and 9 give 0, square 1
        // gives 1.
        return (square & 1) ^ ((square >> 3) & 1);
    }

    // Mersenne Twister style generator
    public static final void o(int seed) {
        if (x_2 == null) {
            x_2 = new int[624];
        }
        x_2[0] = seed;
        for (int i = 1; i < 624; i++) {
            x_2[i] = i + 1812433253 * (x_2[i - 1] ^ x_2[i - 1] >> 30);
        }
        // aB = 624 makes the first h_2() call regenerate the whole table before drawing.
        aB = 624;
    }

    public static final int h_2() {
        if (aB >= 624) {
            int i = 0;
            // The twist is split into three loops to avoid a modulo. Since 624 - 397 = 227,
            // entries below 227 read i + 397 and the rest read i - 227; entry 623 wraps to x_2[0].
            for (; i < 227; i++) {
                int y = (x_2[i] & 0x80000000) | (x_2[i + 1] & 0x7FFFFFFF);
                x_2[i] = x_2[i + 397] ^ y >> 1 ^ (y & 0x1) * -1727483681;
            } 
            for (; i < 623; i++) {
                int y = (x_2[i] & 0x80000000) | (x_2[i + 1] & 0x7FFFFFFF);
                x_2[i] = x_2[i - 227] ^ y >> 1 ^ (y & 0x1) * -1727483681;
            } 
            int y = (x_2[623] & 0x80000000) | (x_2[0] & 0x7FFFFFFF);
            x_2[623] = x_2[396] ^ y >> 1 ^ (y & 0x1) * -1727483681;
            aB = 0;
        } 
        int y = x_2[aB++];
        y ^= y >> 11;
        y ^= y << 7 & 0x9D2C5680;
        y ^= y << 15 & 0xEFC60000;
        y ^= y >> 18;
        return y;
    }

    public static final void P() {
        x_2 = null;
    }

    public static final boolean c_7(int piece) {
        return (piece == 1 || piece == 2 || piece == 3 || piece == 4 || piece == 5 || piece == 6);
    }

    public static final boolean d_7(int piece) {
        return (piece == -1 || piece == -2 || piece == -3 || piece == -4 || piece == -5 || piece == -6);
    }

    public static final void Q() {
        // The book is loaded only once. If a read fails after the arrays are allocated, later
        // calls still return here.
        if (c_10 != null) {
            return;
        }
        int bookId = 5;
        int bookFlags = 1;
        byte[] data = a_7(bookId, bookFlags);
        a_12(bookId, bookFlags);
        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            int seed = input.readInt();
            n_2(seed);
            int count = input.readInt();
            // The data holds the hashes first, then one byte per hash.
            c_10 = new long[count];
            j_7 = new byte[count];
            for (int i = 0; i < count; i++) {
                c_10[i] = input.readLong();
            }
            input.readFully(j_7);
            input.close();
        } catch (Exception ex) {
            return;
        }
    }

    public static final int e_6(int square) {
        // This mirrors the rank and keeps the file, so square 12 maps to 52. Applying it twice
        // gives the original square.
        return (7 - square / 8) * 8 + square % 8;
    }

    // Picks an opening book move for the current position, or -1
    public static final short a_27() {
        byte[] squares = new byte[64];
        // An odd ply count means the second side is to move. The board is flipped by e_6 with
        // colours negated, so the book is keyed from one side only, and the found move is flipped
        // back below.
        if (K % 2 == 0) {
            System.arraycopy(b_13.b, 0, squares, 0, 64);
        } else {
            for (int i = 0; i < 64; i++) {
                squares[i] = (byte) -b_13.b[e_6(i)];
            }
        }
        long hash = a_26(squares);
        int found = -1;
        int low = 0;
        // c_10 must be sorted ascending as signed longs for this search. The a_26 hash leaves out
        // the side to move and the flags hashed by a(b).
        int high = c_10.length - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (hash == c_10[mid]) {
                found = mid;
                break;
            } else if (hash < c_10[mid]) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        if (found != -1) {
            int left = found;
            int right = found;
            // Several book entries may share one hash, so the search widens to the whole run of
            // equal hashes.
            while (left > 0 && c_10[left - 1] == c_10[left]) {
                left--;
            }
            while (right < c_10.length - 1 && c_10[right + 1] == c_10[right]) {
                right++;
            }
            int idx = a_2(left, right);
            // Each entry of the run is tried once, wrapping from right back to left, and the first
            // one a() accepts is returned.
            for (int k = 0; k < right - left + 1; k++) {
                int move = a(squares, j_7[idx]);
                if (move != -1) {
                    if (K % 2 == 0) {
                        return a_28(move >> 8, move & 0xFF);
                    }
                    return a_28(e_6(move >> 8), e_6(move & 0xFF));
                }
                idx++;
                if (idx > right) {
                    idx = left;
                }
            }
        }
        return -1;
    }

    public static final boolean g_3() {
        a(b_13, c_11);
        // S is filled by r(). The first square that yields a move ends the scan.
        S = 0;
        for (int i = 0; i < 64; i++) {
            r(i);
            if (S > 0) {
                return true;
            }
        }
        return false;
    }

    public static final void p(int square) {
        a(b_13, c_11);
        S = 0;
        r(square);
    }

    // Copies the 8x8 board into a 10-wide padded board
    public static final void a(b source, byte[] target) {
        for (int row = 0; row < 8; row++) {
            // Each row of 8 lands in a 10-wide board starting at 21, so square 0 goes to 21 and
            // square 63 to 98. Border cells are not written here.
            System.arraycopy(source.b, row << 3, target, 21 + row * 10, 8);
        }
    }

    public static final boolean h_3() {
        a(b_13, d_9);
        return a(b_13.a_2, d_9);
    }

    public static final boolean a(int square, byte[] board) {
        byte piece = board[square];
        // Directions 0 to 7 slide until they reach a non-empty cell or 7 steps; directions 8 to 15
        // take a single step.
        for (int dir = 0; dir < 16; dir++) {
            byte step = c.b[dir];
            int distance = 1;
            if (dir < 8) {
                while (true) {
                    if (board[square + step * distance] == 0 && distance < 7) {
                        distance++; continue;
                    } 
                    break;
                } 
            }
            byte target = board[square + step * distance];
            // A cell holding 10 is never treated as an enemy of a negative piece.
            if ((piece > 0 && target < 0) || (piece < 0 && target > 0 && target != 10))
            {
                // distance == 1 with ±6 covers an adjacent king along these lines.
                if (c.a(dir) && (target == -3 || target == 3 || target == -5 || target == 5 || (distance == 1 && (target == -6 || target == 6)))) return true; 
                if (c.b(dir) && (target == -4 || target == 4 || target == -5 || target == 5 || (distance == 1 && (target == -6 || target == 6)))) return true; 
                if (c.c(dir) && (target == -2 || target == 2)) return true;
                // Adjacent ±1 codes attack only along the listed directions, which differ by
                // colour.
                if (distance == 1 && ((dir == 7 || dir == 5) && target == 1 || ((dir == 1 || dir == 3) && target == -1)))
                    return true; 
            } 
        } 
        return false;
    }

    public static final boolean a(boolean white, byte[] board) {
        int kingPiece = white ? 6 : -6;
        for (int i = 0; i < 64; i++) {
            // e_9 maps board squares to padded indices. Without a king of that colour the result
            // is false.
            byte square = e_9[i];
            if (board[square] == kingPiece) {
                return a(square, board);
            }
        } 
        return false;
    }
}
