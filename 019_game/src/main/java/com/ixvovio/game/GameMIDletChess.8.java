package com.ixvovio.game;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.b;
import unnamed.c;
import unnamed.d;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    public static final String[] a_2;
    private static Object[][] a_3;
    private static byte[] g;
    private static int[][] a_4;
    private static byte[][] a_5;
    private static InputStream a_6;
    private static int ai;
    private static GameMIDletChess b;
    private static final byte[] h;
    private static final byte[] i;
    private static int aj;
    private static Image[] b_2;
    public static int a_12;
    public static int b_3;
    public static int f;
    private static final int[] f_2;
    private static final int[] i_2;
    public static int i_3;
    public static int j_2;
    public static Command g_4;
    public static Command h_4;
    public static Command i_4;
    public static int o_2;
    public static int p;
    public static int r;
    public static boolean f_4;
    public static int s;
    public static int t;
    public static int u;
    public static long d_7;
    public static boolean j_3;
    public static boolean m_3;
    public static boolean o_3;
    public static StringBuffer b_12;
    public static b b_13;
    public static int K;
    public static int N;
    public static String[] e_8;
    public static int R;
    public static long[][] a_27;
    public static byte[] c_11;
    public static byte[] d_9;
    public static b c_12;
    public static short[] c_13;
    public static int S;
    private static int aC;
    private static int aD;
    private static int aE;
    private static int aF;
    public static int T;
    public static c[] a_28;
    private static int aG;
    private static int aH;
    public static long k_6;
    public static int U;
    public static int V;
    public static int W;
    public static boolean u_3;
    public static boolean v_3;
    public static boolean w_3;
    public static byte[] e_9;
    public static byte[] f_8;
    private static int aI;
    public static int X;
    public static boolean y_2;
    public static int Y;
    public static int Z;
    public static int aa;
    public static int ac;
    public static int ad;
    public static int ae;
    private static int aJ;
    private static int aK;
    private static int aM;
    private static int aN;
    private static int aO;
    private static int aP;
    private static int aQ;
    private static int aR;
    private static int aS;
    private static int aT;
    private static int aU;
    private static int aV;
    private static int aW;
    private static int aX;
    private static int aY;
    private static int aZ;
    public static boolean z_2;
    public static long l_4;
    public static boolean A_2;
    public static long m_4;
    public static long n_4;
    private static Image c_15;
    private static Image d_10;
    public static Image a_29;
    private static Image e_10;
    private static int ba;

    private static void r(int start) {
        int dir, i, k;
        byte square, piece, target;
        b innerBoard;

        innerBoard = b_13;
        square = e_9[start];
        piece  = c_11[square];
        if (piece == 0 || piece == 10) {
            return;
        }
        if (innerBoard.a_2 && piece < 0) {
            return;
        }
        if (!innerBoard.a_2 && piece > 0) {
            return;
        }

        if (piece == 1) {
            if (c_11[square + 10] == 0) {
                a(innerBoard, a_28(start, f_8[square + 10]));
                if(start>=8 && start<=15)
                    if(c_11[square + 20] == 0)
                        a(innerBoard, a_28(start, f_8[square + 20]));
            }
            if (c_11[square + 11] < 0) {
                a(innerBoard, a_28(start, f_8[square + 11]));
            }
            if (c_11[square + 9] < 0) {
                a(innerBoard, a_28(start, f_8[square + 9]));
            }

            // en passant
            if (innerBoard.a_3 != -1 && square + 1 == e_9[innerBoard.a_3]) {
                a(innerBoard, a_28(start, f_8[square + 11]));
            } else if (innerBoard.a_3 != -1 && square - 1 == e_9[innerBoard.a_3]) {
                a(innerBoard, a_28(start, f_8[square + 9]));
            }
        } else if (piece == -1) {
            if (c_11[square - 10] == 0) {
                a(innerBoard, a_28(start, f_8[square - 10]));
                if(start>=48 && start<=55)
                    if(c_11[square - 20] == 0)
                        a(innerBoard, a_28(start, f_8[square - 20]));
            }
            if (c_11[square - 9 ] > 0  && c_11[square - 9]  != 10) {
                a(innerBoard, a_28(start, f_8[square - 9]));
            }
            if (c_11[square - 11] > 0 && c_11[square - 11] != 10) {
                a(innerBoard, a_28(start, f_8[square - 11]));
            }

            // en passant
            if (innerBoard.a_3 != -1 && square + 1 == e_9[innerBoard.a_3]) {
                a(innerBoard, a_28(start, f_8[square - 9]));
            } else if (innerBoard.a_3 != -1 && square - 1 == e_9[innerBoard.a_3]) {
                a(innerBoard, a_28(start, f_8[square - 11]));
            }
        }

        if (piece == 2 || piece == -2) {
            for (k = 8; k < 16; k++) {
                i = square + c.b[k];
                target = c_11[ i ];
                if (piece > 0 && target <= 0) {
                    a(innerBoard, a_28(start, f_8[i]));
                } else if (piece < 0 && (target >= 0 && target != 10)) {
                    a(innerBoard, a_28(start, f_8[i]));
                }
            }
        }

        if (piece == 3 || piece == -3 || piece == 4 || piece == -4 ||
            piece == 5 || piece == -5) {
            for (k = 0; k < 8; k++) {
                if ((piece == 4 || piece == -4) && (k & 1) == 1) {
                    continue;
                }
                if ((piece == 3 || piece == -3) && (k & 1) == 0) {
                    continue;
                }

                dir = c.b[k];
                i = 1;
                while (c_11[square + dir * i] == 0) {
                    a(innerBoard, a_28(start, f_8[square + dir * i]));
                    i++;
                }
                target = c_11[ square + dir * i ];
                if (piece > 0 && target <= 0) {
                    a(innerBoard, a_28(start, f_8[square + dir * i]));
                } else if (piece < 0 && (target >= 0 && target != 10)) {
                    a(innerBoard, a_28(start, f_8[square + dir * i]));
                }
            }
        }

        if (piece == 6 || piece == -6) {
            for (k = 0; k < 8; k++) {
                dir = c.b[k];
                if ((target = c_11[ square + dir ]) == 0 || 
                    (piece > 0 && target <= 0)  ||
                    (piece < 0 && target >= 0 && target != 10)) {
                    a(innerBoard, a_28(start, f_8[square + dir]));
                }
            }

            // castling
            if (square==25 && innerBoard.b_2 && c_11[24] == 0 && 
                c_11[23] == 0 && 
                c_11[22] == 0) {
                b(innerBoard, a_28(4, 2));
            }
            if (square==25 && innerBoard.c && c_11[26] == 0 && 
                c_11[27] == 0 ) {
                b(innerBoard, a_28(4, 6));
            }

            if (square==95 && innerBoard.d && c_11[94] == 0 && 
                c_11[93] == 0 && 
                c_11[92] == 0) {
                b(innerBoard, a_28(60, 58));
            }
            if (square==95 && innerBoard.e && c_11[96] == 0 &&
                c_11[97] == 0 ) {
                b(innerBoard, a_28(60, 62));
            }
        }
    }

    // Adds the move only if it does not leave the own king attacked.
    private static void a(b pos, short move) {
        c_12.a(pos);
        c_12.a_2(move);
        a(c_12, d_9);
        if (!a(pos.a_2, d_9)) {
            c_13[S++] = move;
        }
    }

    // Castling: the king may not be in check nor pass through an attacked square.
    private static void b(b pos, short move) {
        a(pos, d_9);
        if (!a(pos.a_2, d_9)) {
            c_12.a(pos);
            c_12.a_2(a_28(f_4(move), f_4(move) + g_4(move) >> 1));
            a(c_12, d_9);
            if (!a(pos.a_2, d_9)) {
                a(pos, move);
            }
        }
    }

    public static final short a_28(int from, int to) {
        return (short) (from << 8 | to);
    }

    public static final int f_4(int move) {
        return move >> 8 & 0xff;
    }

    public static final int g_4(int move) {
        return move & 0xff;
    }

    // Decodes a compact move code against the given board into (from << 8 | to), or -1.
    public static final int a(byte[] array, int code)
    {
        int pieceType = 1;
        int pieceIndex = 0;
        int isCapture = (code & 0x80) != 0 ? 1 : 0;
        int step;
        if ((step = code & 0x7f) >= 126) {
            return -1;
        }
        if (step >= 116) {
            pieceType = 6;
            step -= 116;
        } else if (step >= 88) {
            pieceType = 5;
            step -= 88;
        } else if (step >= 60) {
            pieceType = 4;
            step -= 60;
            pieceIndex = step / 14;
            step %= 14;
        } else if (step >= 32) {
            pieceType = 3;
            step -= 32;
            pieceIndex = step / 14;
            step %= 14;
        } else if (step >= 16) {
            pieceType = 2;
            step -= 16;
            pieceIndex = step / 8;
            step %= 8;
        } else {
            pieceIndex = step / 2;
            step %= 2;
        }
        int from;
        for (from = 0; from < 64; from++) {
            if (array[from] == pieceType) {
                if (pieceIndex == 0) {
                    break;
                }
                pieceIndex--;
            }
        }
        if (from == 64) return -1;
        int destCol = from % 8;
        int destRow = from / 8;

        switch (pieceType) {
            case 1: {
                if (isCapture != 0) {
                    destCol += step * 2 - 1;
                    ++destRow;
                } else {
                    destRow += step + 1;
                }
                break;
            }
            case 2: {
                destCol += ""
                        .charAt(step * 2);
                destRow += ""
                        .charAt(step * 2 + 1);
                break;
            }
            case 3: {
                if (step >= 7) {
                    destCol += 7 - (step - 7);
                    destRow += step - 7 + 1;
                } else {
                    destCol += step + 1;
                    destRow += step + 1;
                }
                break;
            }
            case 6: {
                destCol += ""
                        .charAt(step * 2);
                destRow += ""
                        .charAt(step * 2 + 1);
                break;
            }
            case 4: {
                if (step >= 7) {
                    destRow += step - 7 + 1;
                } else {
                    destCol += step + 1;
                }
                break;
            }
            case 5: {
                if (step >= 21) {
                    destCol += 7 - (step - 21);
                    destRow += step - 21 + 1; 
                } else if (step >= 14) {
                    destCol += step - 14 + 1;
                    destRow += step - 14 + 1;
                } else if (step >= 7) {
                    destRow += step - 7 + 1;
                } else {
                    destCol += step + 1;
                }
                break;	
            }
            default:
                break;
        }

        int result = destRow % 8 * 8 + destCol % 8;

        if (!d_7(array[result]) && (pieceType != 1 || from / 8 != 4 ||
              result / 8 != 5 || !d_7(array[result - 8]))) {
            if (isCapture != 0) return -1;
        } else {
            if (isCapture == 0) return -1;
        }
        return from << 8 | result;
    } 

    public static final int h_4(int value) {
        if (U == 0) {
            if (aC > 1) {
                U = u;
                v_3  = true;
            }
            u_3 = false;
            W = 0;
            return value;
        }
        if (v_3) {
            return value;
        }
        if (u_3) {
            V = Math.min(value * (int)(System.currentTimeMillis() - k_6) / U, value);
            return V + W;
        }
        V = Math.min(value * (int)(System.currentTimeMillis() - k_6) / U, value);
        return V;
    }

    private static boolean m_3() {
        if (aC > 1 && 
            (int)(System.currentTimeMillis() - k_6) >= aE) {
            return true;
        }
        return false;
    }

    // Alpha-beta search; at depth 0 the best move is stored in aG/aH.
    private static int a_29(int depth, int alpha, int beta) {
        c node;

        if (d.b_2() || m_3()) {
            return 0;
        }

        boolean first = true;
        int firstFrom = -1, firstTo = -1, bestFromLocal = -1, bestToLocal = 0;
        node = a_28[depth];

        if (depth == aC) {
            return b(depth, alpha, beta);
        }

        int best = -Integer.MAX_VALUE;

        node.a_3();
        node.a(false);

        while (node.a(a_28[depth + 1])) {
            int value = -a_29(depth + 1, -beta, -alpha);
            if (first) {
                first = false;
                firstFrom = node.a_4;
                firstTo   = node.b_3;
            }
            if (value > best) {
                best = value;
                if (value >= beta) {
                    int cutFrom = node.a_4;
                    int cutTo   = node.b_3;
                    node.b();
                    if (depth == 0) {
                        aG = cutFrom;
                        aH = cutTo;
                    }
                    return beta;
                }
                if (value > alpha) {
                    bestFromLocal = node.a_4;
                    bestToLocal   = node.b_3;
                    alpha = value;
                }
            }
        }

        if (first) {
            return node.a() ? -Integer.MAX_VALUE : 0;
        }
        if (bestFromLocal == -1) {
            bestFromLocal = firstFrom;
            bestToLocal   = firstTo;
        }

        if (depth == 0) {
            aG = bestFromLocal;
            aH = bestToLocal;
        }
        return best;
    }

    // Quiescence search below the nominal depth.
    private static int b(int depth, int alpha, int beta) {
        if (d.b_2() || m_3()) {
            return 0;
        }

        boolean first = true;

        c node = a_28[depth];

        int value = node.a_4() * (node.a_3 ? 1 : -1);
        if (depth == aD) {
            return value;
        }

        if (value >= beta) {
            return beta;
        }

        node.a_3();
        node.a(true);

        while (node.a(a_28[depth + 1])) {
            int score = -b(depth + 1, -beta, -alpha);
            if (first) {
                first = false;
            }
            if (score > value) {
                value = score;
                if (score >= beta) {
                    int bestMove = 0;
                    node.b();
                    return value;
                }
                if (score > alpha) {
                    int bestMove = 0;
                    alpha = score;
                }
            }
        }

        if (first) {
            node.a(false);
            if (!node.a(a_28[depth + 1])) {
                return node.a() ? -Integer.MAX_VALUE : 0;
            }
        }
        return value;
    }

    public static final short b_12() {
        switch (N) {
        case 0:
            aE = 1;
            aF = 1;
            break;

        case 1:
            aE = 5000;
            aF = 2;
            break;

        case 2:
            aE = 10000;
            aF = 4;
            break;

        case 3:
            aE = 20000;
            aF = 6;
            break;

        case 4:
            aE = 45000;
            aF = 8;
            break;

        default:
            break;
        }

        if (T == -1 || K <= T) 
        {
            short cached = a_27();
            if (cached != -1) {
                T = -1;
                return cached;
            } else {
                T = K;
            }
        } 

        for (int i = 0; i < c.a_2.length; i++) {
            c.a_2[i] = 0;
        }

        int bestFrom = -1;
        int bestTo   = -1;
        int value = 0;

        a_28[0].a(b_13);

        int maxDepth = 16;
        // Iterative deepening until the time limit is reached.
        for (int depth = 1; depth <= maxDepth; depth++) {
            aC = depth;
            aD = aC + aF;
            value = a_29(0, -Integer.MAX_VALUE, Integer.MAX_VALUE);

            if (d.b_2() || m_3()) {
                break;
            }

            bestFrom = aG;
            bestTo   = aH;
        }

        int from     = bestFrom / 16;
        int dirIndex = bestFrom % 16;

        return a_28(from, 
                    from + bestTo * c.a[dirIndex]);
    }

    public static final void R() {
        aE = 0;
        if (aC <= 1) {
            w_3 = true;
        } else {
            U = 0;
            w_3 = false;
        }
    }

    public static final int i_2() {
        return aC;
    }

    public static final void S() {
        aC = 1;
    }

    public static final void T() {
        X     = 0;
        Y     = 12;
        ac    = -1;
        z_2   = true;
        ba    = -1;
        ad    = -1;
        ae    = -1;
        for (int i = 0; i < e_8.length; i++) {
            e_8[i] = null;
        }
        aa();
        ai();
        aj();
    } 

    public static final void U() {
        c_15 = a_6(15, 0);
        d_10 = a_6(8, 0);
        a_29 = a_6(33, 0);

        a_12(1, 15);
        a_12(1, 8);
        a_12(1, 33);

        e_10 = a_5(36);
        a_12(1, 36);
    } 

    public static final void V() {
        aM = a_12 * 8;
        aK = (a.a_3 - aM) >> 1;

        aJ = b(15).getHeight();
        aO = b(12).getWidth() / 6;
        aN = a.d - (aO << 1);
        aP = b(15).getWidth();
        aR = 0;
        aQ = 0;
        aS = a.d - aO - b(15).getWidth();
        aT = a.d + aO;
        aV = b(17).getWidth();
        aW = aS + aU;
        aX = aT + aP - aV - aU;
        aY = a.a_3 / 4 + b(13).getWidth() / 2;
        aZ = a.a_3 - a.a_3 / 4;
        aZ -= b(14).getWidth() / 2;
    }

    private static boolean b_13(int col, int row) {
        if (col >= 0 && col <= 7 && row >= 0 && row <= 7) {
            int position = row * 8 + col;
            if ((n_4 & (1L << position)) != 0L) {
                aa = position;
                return true;
            }
        }
        return false;
    }

    public static final void f(int deltaCol, int deltaRow) {
        aa = -1;
        int col = Y % 8;
        int row = Y / 8;

        if (!o_3 || !i_4()) {
            col += deltaCol;
            row += deltaRow;
            if (col < 0 || col > 7 || row < 0 || row > 7) {
                return;
            }
            aa = row * 8 + col;
            return;
        }

        // Snap the cursor to a square of the legal-move mask in the pressed direction.
        if (deltaCol == 0 && deltaRow == 0) {
            return;
        }
        if (Math.abs(deltaCol) == Math.abs(deltaRow)) {

            if (Math.abs(b_13.b[ac]) == 2) {
                if (Y == ac) {
                    if (deltaCol == deltaRow) {
                        if (b_13(col + deltaCol, row + deltaRow * 2)) {
                            return;
                        }
                        if (b_13(col + deltaCol * 2, row + deltaRow)) {
                            return;
                        }
                    } else {
                        if (b_13(col + deltaCol * 2, row + deltaRow)) {
                            return;
                        }
                        if (b_13(col + deltaCol, row + deltaRow * 2)) {
                            return;
                        }
                    }
                } else if ((col - ac % 8 > 0) == (deltaCol < 0) &&
                           (row - ac / 8 > 0) == (deltaRow < 0)) {
                    if (b_13(ac % 8, ac / 8)) {
                        return;
                    }
                }
            }
            for (int i = 1; i < 7; i++) {
                if (b_13(col + deltaCol * i, row + deltaRow * i)) {
                    return;
                }
            }
        } else if (deltaRow == 0) {
            if (Z == -1) {
                Z = (deltaCol > 0 ? 3 : 0);
            }
            for (int i = 1; i < 7; i++) {
                int cc = ((deltaCol > 0) ? i : -i);
                for (int j = 0; j < 7; j++) {
                    int rr = (Z < 2 ? -j : j);
                    if (b_13(col + cc, row + rr)) {
                        return;
                    }
                    if (b_13(col + cc, row - rr)) {
                        return;
                    }
                }
            }
        } else  {
            int cc, rr;

            if (Z == -1) {
                Z = (deltaRow > 0 ? 2 : 1);
            }
            for (int i = 1; i < 7; i++) {
                rr = ((deltaRow > 0) ? i : -i);
                for (int j = 0; j < 7; j++) {
                    cc = ((Z & 1) == 0 ? -j : j);
                    if (b_13(col + cc, row + rr)) {
                        return;
                    }
                    if (b_13(col - cc, row + rr)) {
                        return;
                    }
                }
            }
        }
    }

    public static final void W() {
        if (ac == -1) {
            if (b_13.b[Y] == 0) {
                return;
            }
            if ((b_13.a_2 && b_13.b[Y] <= 0) ||
                (!b_13.a_2 && b_13.b[Y] >= 0)) {
                s(Y);
                return;
            }

            ac = Y;
            ai();
            p(ac);
            for (int i = 0; i < S; i++) {
                int toSquare = g_4(c_13[i]);
                l_4 |= (1L << i_3(toSquare));
                n_4 |= (1L << toSquare);
            }
            s(-1);
            if (n_4 == 0L) {
                s(ac);
                X();
                return;
            }
            n_4 |= (1L << ac);
        } else {
            if (Y == ac) {
                X();
                return;
            }
            if ((n_4 & (1L << Y)) != 0L) {
                ai();
                N();
            }
        }
        Z = -1;
    }

    public static final void X() {
        if (ac != -1) {
            ai();
            t(ac);
            ac = -1;
        }
    }

    public static final int i_3(int square)
    {
        if (y_2) {
            square = 63 - square;
        }
        int col = square % 8;
        return (7 - square / 8) * 8 + col;
    }

    public static final int j_2(int square)
    {
        int result = (7 - square / 8) * 8 + square % 8;
        if (y_2) {
            result = 63 - result;
        }
        return result;
    } 

    public static final void d(Graphics graphics) {
        m_4 = -1L;
        A_2 = true;
        l_4 = 0L;
        a(graphics, A_2);
        f(graphics);
        g(graphics);
        h(graphics);
        if (f_2()) {
            int frame = o_2(3);
            if (!j_3) {
                frame = 1;
            }
            m_4 |= 1L << i_3(Y);
            a(i_3(Y), a(b_13.a_2, frame, false), a(b_13.a_2, frame, true), graphics);
        }
        i(graphics);
        e(graphics);
        aI++;
    }
}
