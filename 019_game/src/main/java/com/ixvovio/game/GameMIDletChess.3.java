package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.b;

public class GameMIDletChess
extends MIDlet
implements CommandListener, Runnable {
    private static Object[][] a_3;
    private static byte[] g;
    private static int[][] a_4;
    private static InputStream a_6;
    private static boolean D;
    private static GameMIDletChess b;
    public static int a_12;
    public static int e_3;
    public static int f;
    private static final int[] j;
    private static final int[] l;
    private static final int[] m;
    private static final int[] n;
    private static final int[] o;
    public static GameMIDletChess a_13;
    public static boolean b_5;
    public static Command b_6;
    public static Command d_3;
    public static Command e_4;
    public static Command f_3;
    public static String b_7;
    public static String c_4;
    public static int o_2;
    public static boolean c_6;
    public static long a_18;
    public static int p;
    public static boolean d_5;
    public static int q;
    public static boolean e_5;
    public static int r;
    public static boolean f_4;
    public static boolean g_5;
    public static boolean h_5;
    public static int s;
    public static long b_8;
    public static long c_7;
    public static String e_6;
    public static int t;
    public static int u;
    public static final int[] a_19;
    public static int v;
    public static long d_7;
    public static boolean j_3;
    public static boolean k_3;
    public static long e_7;
    public static final int[] b_10;
    public static final byte[] a_20;
    public static boolean l_3;
    public static boolean m_3;
    public static boolean n_3;
    public static boolean o_3;
    public static boolean p_2;
    public static int w;
    public static int x;
    public static int y;
    public static int z;
    public static String g_6;
    public static int A;
    public static int C;
    private static boolean G;
    public static int F_2;
    private static int aq;
    private static int ar;
    private static Object[] a_21;
    private static String[] g_7;
    private static int[] t_2;
    private static int[] u_2;
    private static int[] w_2;
    private static String j_4;
    private static int as;
    private static String k_4;
    private static int at;
    private static int au;
    private static int av;
    private static int aw;
    private static int ax;
    private static int ay;
    private static int aA;
    public static StringBuffer a_22;
    public static int H;
    private static Image b_11;
    public static int I;
    public static Command j_5;
    public static Command k_5;
    public static String[] c_9;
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
    public static int T;
    public static int V;
    public static int W;
    public static boolean u_3;
    public static int X;
    public static boolean y_2;
    public static int ab;
    public static int ae;
    public static boolean B_2;
    public static boolean C_2;

    public static final void d(int id) {
        if (g_5) {
            return;
        }
        // a_21 returns false for every id, so any non-negative id is taken and the a_18 time check
        // never applies. Negative ids are ignored, and while g_5 is set every call is ignored.
        if (id >= 0 && (!GameMIDletChess.a_21(id) || System.currentTimeMillis() >= a_18)) {
            c_6 = true;
            o_2 = id;
        }
    }
    public static final void m() {
        c_6 = true;
    }
    public static final void n() {
        Thread.yield();
        if (d_5) {
            d_5 = false;
            // d_5 is one-shot: it is cleared so the value 150 is used for a single frame.
            GameMIDletChess.b_7(150);
        } else if (!g_5 && z == 255) {
            GameMIDletChess.b_7(1);
        } else {
            GameMIDletChess.b_7(5);
        }
        a.a();
    }
    /**
     * platformRequest returns true when the MIDlet must exit before the request can be served. j()
     * runs in both cases. An exception, such as an unsupported URL, returns false without calling
     * j().
     */
    public static final boolean a_18(String url) {
        try {
            if (((MIDlet)a_13).platformRequest(url)) {
                GameMIDletChess.j();
                return true;
            }
            GameMIDletChess.j();
            return false;
        }
        catch (Exception exception) {
            return false;
        }
    }
    public static final int d_3() {
        try {
            // The counter lives in record 1 of "CHESS_DEMO". A missing or empty record starts it
            // at 1, and any failure also returns 1.
            int size = GameMIDletChess.a_4("CHESS_DEMO", 1);
            int count = 1;
            if (size > 0) {
                count = GameMIDletChess.a("CHESS_DEMO", 1)[0];
                ++count;
            }
            byte[] byArray = new byte[1];
            // Stored as a single byte, so counts above 127 change sign in this cast.
            byArray[0] = (byte)count;
            GameMIDletChess.a("CHESS_DEMO", 1, byArray);
            return count;
        }
        catch (Exception exception) {
            return 1;
        }
    }
    public static final void o() {
        GameMIDletChess.q();
        unnamed.a.e();
        // Restarts the frame clock so the first frame's elapsed time does not include loading.
        d_7 = System.currentTimeMillis();
    }
    // One frame of the main loop: pending input, timers, state update and repaint.
    public static final void p() {
        try {
            long now = System.currentTimeMillis();
            if (unnamed.d.a_3 != -1) {
                int pending = unnamed.d.a_3;
                // Cleared before it is handled so the pending value is acted on exactly once, even
                // if handling throws.
                unnamed.d.a_3 = -1;
                GameMIDletChess.a(pending, -1, true, true);
                GameMIDletChess.e(true);
            }
            // Tests bit 15 of a.e_2 (32768 = 1 << 15).
            if ((a.e_2 & 32768) != 0) {
                GameMIDletChess.t();
                if (!j_3 && A == 15) {
                    GameMIDletChess.e(0, l_3 ? 0 : 1);
                }
            }
            // Capped at 500 ms so a long stall produces one bounded step instead of a huge jump.
            int elapsed = Math.min((int)(now - d_7), 500);
            if (j_3) {
                if (e_5) {
                    // A negative b_8 means the timer has not started; the first frame in this mode
                    // starts it.
                    if (b_8 < 0L) {
                        b_8 = System.currentTimeMillis();
                    }
                    // e_7 holds the moment the timer was paused. Adding the paused span to the
                    // start time keeps that span from counting.
                    if (e_7 > 0L) {
                        b_8 += System.currentTimeMillis() - e_7;
                        e_7 = 0L;
                    }
                    // A limit of 0 or less disables the timeout. With c_7 = 60, h_5 is set once
                    // more than 60000 ms have passed since b_8.
                    if (System.currentTimeMillis() - b_8 > c_7 * 1000L && c_7 > 0L) {
                        h_5 = true;
                    }
                }
                GameMIDletChess.j(elapsed);
            } else {
                GameMIDletChess.e_3(elapsed);
            }
            d_7 = now;
            GameMIDletChess.l();
            unnamed.a.f();
            // k_3 holds the requested mode and j_3 the current one. w() and x() only set the
            // request, and the switch happens here, between frames. C() runs only when leaving the
            // j_3 mode.
            if (k_3 != j_3) {
                if (!k_3) {
                    GameMIDletChess.C();
                }
                unnamed.a.e();
                j_3 = k_3;
                GameMIDletChess.y();
            }
            ab = GameMIDletChess.a(ab, 9, true);
        }
        catch (Exception exception) {
        }
        ((Canvas)unnamed.a.a_6).repaint();
        ((Canvas)unnamed.a.a_6).serviceRepaints();
        // Counts frames, including ones that threw.
        ++v;
    }
    // Record 1 of the store holds the data version; on mismatch the settings are reset.
    public static final void q() {
        int version;
        version = -1;
        try {
            DataInputStream dataInputStream = GameMIDletChess.a_3("kasparov.dat", 1);
            if (dataInputStream != null) {
                version = dataInputStream.readUnsignedByte();
                dataInputStream.close();
            }
        }
        catch (Exception exception) {}
        if (version == 13) {
            GameMIDletChess.r();
        } else {
            GameMIDletChess.a("kasparov.dat");
            GameMIDletChess.z();
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeByte(13);
                GameMIDletChess.a("kasparov.dat", 1, byteArrayOutputStream.toByteArray());
            }
            catch (Exception exception) {
            }
        }
        // Runs after both paths, so w is applied whether it was loaded or defaulted.
        GameMIDletChess.a_13(w);
    }
    public static final boolean a_19() {
        return GameMIDletChess.e(3);
    }
    public static final boolean b_8() {
        return GameMIDletChess.e(4);
    }
    // Loads a saved game from the given record; returns whether one was there.
    private static boolean e(int slot) {
        boolean loaded = false;
        GameMIDletChess.H();
        try {
            DataInputStream dataInputStream = GameMIDletChess.a_3("kasparov.dat", slot);
            if (dataInputStream != null) {
                boolean hasGame;
                if (hasGame = dataInputStream.readBoolean()) {
                    M = dataInputStream.readByte();
                    N = dataInputStream.readByte();
                    K = L = dataInputStream.readShort();
                    T = dataInputStream.readShort();
                    // The save format is positional: these reads must stay in exactly the order
                    // and widths that a_20 writes, or every later field is misread. K + 1 longs go
                    // into a_24 (indices 0 to K) and K shorts and strings into a_25 and e_8, so
                    // those arrays must hold at least K + 1 and K entries. If a stored K is too
                    // large, the exception is swallowed and false is returned, but the fields read
                    // before it stay overwritten.
                    for (int i = 0; i <= K; ++i) {
                        a_24[i] = dataInputStream.readLong();
                    }
                    for (int i = 0; i < K; ++i) {
                        a_25[i] = dataInputStream.readShort();
                        e_8[i] = dataInputStream.readUTF();
                    }
                    // readFully fills exactly b_13.b.length bytes, so that array's length must
                    // equal the length written by a_20.
                    dataInputStream.readFully(b_13.b);
                    // The side to move is not stored but derived from the parity of K. K = 0 or 4
                    // gives true, K = 3 gives false. Writing an extra half-move without bumping K
                    // would flip it.
                    b_13.a_2 = K % 2 == 0;
                    b_13.b_2 = dataInputStream.readBoolean();
                    b_13.c = dataInputStream.readBoolean();
                    b_13.d = dataInputStream.readBoolean();
                    b_13.e = dataInputStream.readBoolean();
                    b_13.a_3 = dataInputStream.readInt();
                    b_13.b_3 = dataInputStream.readInt();
                    B_2 = dataInputStream.readBoolean();
                    C_2 = dataInputStream.readBoolean();
                    X = dataInputStream.readByte();
                    y_2 = dataInputStream.readBoolean();
                    loaded = true;
                }
                dataInputStream.close();
            }
        }
        catch (Exception exception) {
        }
        return loaded;
    }
    public static final void b(boolean hasGame) {
        GameMIDletChess.a_20(hasGame, 3);
    }
    public static final void c(boolean hasGame) {
        GameMIDletChess.a_20(hasGame, 4);
    }
    // Writes the current game into the given record; false marks the record empty.
    private static void a_20(boolean hasGame, int slot) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            if (hasGame) {
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeByte(M);
                dataOutputStream.writeByte(N);
                dataOutputStream.writeShort(K);
                dataOutputStream.writeShort(T);
                // Mirror of the read order in e(int); add or move fields in both places together.
                for (int i = 0; i <= K; ++i) {
                    dataOutputStream.writeLong(a_24[i]);
                }
                for (int i = 0; i < K; ++i) {
                    dataOutputStream.writeShort(a_25[i]);
                    dataOutputStream.writeUTF(e_8[i]);
                }
                dataOutputStream.write(b_13.b);
                dataOutputStream.writeBoolean(b_13.b_2);
                dataOutputStream.writeBoolean(b_13.c);
                dataOutputStream.writeBoolean(b_13.d);
                dataOutputStream.writeBoolean(b_13.e);
                dataOutputStream.writeInt(b_13.a_3);
                dataOutputStream.writeInt(b_13.b_3);
                dataOutputStream.writeBoolean(B_2);
                dataOutputStream.writeBoolean(C_2);
                dataOutputStream.writeByte(X);
                dataOutputStream.writeBoolean(y_2);
            } else {
                // An empty slot is a single false byte. e(int) stops after reading it and reports
                // no game.
                dataOutputStream.writeBoolean(false);
            }
            // Any write failure is swallowed, so a failed save leaves the previous record and
            // gives no signal.
            GameMIDletChess.a("kasparov.dat", slot, byteArrayOutputStream.toByteArray());
        }
        catch (Exception exception) {
        }
    }
    public static final void r() {
        // Defaults are set first, so a missing record 2 leaves them in place. A read failing
        // partway resets again, since some fields may already hold read values.
        GameMIDletChess.z();
        try {
            DataInputStream dataInputStream = GameMIDletChess.a_3("kasparov.dat", 2);
            if (dataInputStream != null) {
                GameMIDletChess.a(dataInputStream);
                dataInputStream.close();
            }
        }
        catch (Exception exception) {
            GameMIDletChess.z();
        }
    }
    public static final void s() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            GameMIDletChess.a(dataOutputStream);
            GameMIDletChess.a("kasparov.dat", 2, byteArrayOutputStream.toByteArray());
        }
        catch (Exception exception) {
        }
    }
    public static final void t() {
        // When turned on this calls d(131079), which g_5 can still block. When turned off it calls
        // m().
        l_3 = !l_3;
        if (l_3) {
            GameMIDletChess.d(131079);
        } else {
            GameMIDletChess.m();
        }
    }
    public static final void u() {
        m_3 = !m_3;
        if (m_3) {
            // c(200) runs only when the flag is turned on.
            GameMIDletChess.c(200);
        }
    }
    public static final void v() {
        if (GameMIDletChess.e_4()) {
            unnamed.d.b();
        }
        if (j_3) {
            GameMIDletChess.g(31);
            GameMIDletChess.x();
            W = W + V;
            u_3 = true;
        }
    }
    public static final void w() {
        k_3 = true;
    }
    public static final void x() {
        k_3 = false;
    }
    public static final void y() {
        if (j_3) {
            GameMIDletChess.L();
        } else {
            GameMIDletChess.D();
        }
    }
    public static final boolean a_21(int i) {
        return false;
    }
    // Default settings.
    public static final void z() {
        l_3 = false;
        m_3 = true;
        n_3 = true;
        o_3 = true;
        p_2 = true;
        w = 0;
        x = 0;
        y = 0;
        // z starts at 255; n() checks for exactly this value.
        z = 255;
    }
    public static final void a(DataInputStream dataInputStream) throws IOException {
        // Five booleans, then four unsigned bytes, in the order a(DataOutputStream) writes them.
        // writeByte keeps only the low 8 bits, so w, x, y and z round-trip only within 0 to 255.
        l_3 = dataInputStream.readBoolean();
        m_3 = dataInputStream.readBoolean();
        n_3 = dataInputStream.readBoolean();
        o_3 = dataInputStream.readBoolean();
        p_2 = dataInputStream.readBoolean();
        w = dataInputStream.readUnsignedByte();
        x = dataInputStream.readUnsignedByte();
        y = dataInputStream.readUnsignedByte();
        z = dataInputStream.readUnsignedByte();
    }
    public static final void a(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(l_3);
        dataOutputStream.writeBoolean(m_3);
        dataOutputStream.writeBoolean(n_3);
        dataOutputStream.writeBoolean(o_3);
        dataOutputStream.writeBoolean(p_2);
        dataOutputStream.writeByte(w);
        dataOutputStream.writeByte(x);
        dataOutputStream.writeByte(y);
        dataOutputStream.writeByte(z);
    }
    public static final void A() {
        b_11 = GameMIDletChess.a_6(32, 0);
        GameMIDletChess.a_6(-1, 0);
        GameMIDletChess.a_12(1, -1);
        GameMIDletChess.a_12(1, 32);
        GameMIDletChess.a_12(1, -1);
        GameMIDletChess.a_12(1, -1);
        GameMIDletChess.a_12(1, -1);
        GameMIDletChess.a_12(1, -1);
        I = b_11.getWidth();
        b_11.getHeight();
    }
    // Builds the items and layout of the menu screen selected by A.
    private static void ae() {
        String text;
        j_5 = b_6;
        k_5 = f_3;
        boolean resetItems = false;
        j_4 = null;
        k_4 = null;
        aq = 0;
        ar = 0;
        aw = 0;
        ax = 0;
        ay = 0;
        av = 0;
        au = 0;
        at = 0;
        F_2 = GameMIDletChess.c_4(A);
        // 25 item slots are cleared. w_2 gets one more because the row layout writes w_2[i + 1]
        // for each item.
        for (int i = 0; i < 25; ++i) {
            a_21[i] = null;
            g_7[i] = null;
        }
        for (int i = 0; i < 26; ++i) {
            w_2[i] = 0;
        }
        switch (A) {
            case 1: {
                GameMIDletChess.a(-1, 2, 14);
                GameMIDletChess.a(-1, 2, "");
                resetItems = true;
                k_5 = null;
                break;
            }
            case 4: 
            case 5: {
                k_5 = null;
                j_5 = null;
                break;
            }
            case 6: {
                // Same condition as screens 97 and 98 use to choose text 153.
                if (r == 2 && !e_6.equals("")) {
                    GameMIDletChess.a(6, 2, GameMIDletChess.a_22(148));
                }
                if (!e_5) {
                    GameMIDletChess.a(0, 2, 46);
                } else {
                    GameMIDletChess.a(7, 2, 149);
                }
                GameMIDletChess.a(1, 2, 56);
                GameMIDletChess.a(15, 2, 64);
                GameMIDletChess.a(2, 2, 68);
                if (t > 0) {
                    GameMIDletChess.a(8, 2, 170);
                }
                GameMIDletChess.a(4, 2, 119);
                unnamed.a.a_7 = null;
                break;
            }
            case 7: {
                GameMIDletChess.a(0, 2, 55);
                GameMIDletChess.a(1, 2, 51);
                break;
            }
            case 8: {
                GameMIDletChess.a(0, 2, 49);
                GameMIDletChess.a(1, 2, 54);
                break;
            }
            case 9: 
            case 12: {
                GameMIDletChess.a(-1, 7, 107);
                resetItems = true;
                break;
            }
            case 10: {
                j_4 = GameMIDletChess.a_22(78);
                GameMIDletChess.a(-1, 0, 71);
                GameMIDletChess.a(0, 3, "nl", x);
                GameMIDletChess.a(-1, 0, 72);
                GameMIDletChess.a(1, 3, g_6, y);
                GameMIDletChess.a(-1, 0, 43);
                GameMIDletChess.a(2, 3, "'h", p_2 ? 0 : 1);
                break;
            }
            case 11: {
                GameMIDletChess.a(0, 2, 47);
                GameMIDletChess.a(1, 2, 52);
                break;
            }
            case 13: {
                j_4 = GameMIDletChess.a_22(78);
                GameMIDletChess.a(-1, 0, 43);
                GameMIDletChess.a(2, 3, "'h", p_2 ? 0 : 1);
                GameMIDletChess.a(-1, 0, 168);
                GameMIDletChess.a(3, 3, "ji", n_3 ? 0 : 1);
                break;
            }
            case 14: {
                j_4 = GameMIDletChess.a_22(56);
                GameMIDletChess.a(0, 2, 57);
                GameMIDletChess.a(1, 2, 64);
                break;
            }
            case 15: {
                j_4 = GameMIDletChess.a_22(57);
                if (!g_5) {
                    GameMIDletChess.a(-1, 0, 44);
                    // Toggle rows pass 0 when the flag is set and 1 when it is clear.
                    GameMIDletChess.a(0, 3, "ji", l_3 ? 0 : 1);
                }
                if (!f_4) {
                    GameMIDletChess.a(-1, 0, 45);
                    GameMIDletChess.a(1, 3, "ji", m_3 ? 0 : 1);
                }
                GameMIDletChess.a(-1, 0, 42);
                GameMIDletChess.a(2, 3, "t\u0018", o_3 ? 0 : 1);
                GameMIDletChess.a(-1, 0, 43);
                GameMIDletChess.a(3, 3, "'h", p_2 ? 0 : 1);
                // Row 4 appears when G is false or M is 3.
                if (!G || M == 3) {
                    GameMIDletChess.a(-1, 0, 168);
                    GameMIDletChess.a(4, 3, "ji", n_3 ? 0 : 1);
                }
                GameMIDletChess.a(5, 2, c_9[q]);
                j_5 = null;
                break;
            }
            case 16: {
                j_4 = GameMIDletChess.a_22(88);
                for (int i = 0; i < 3; ++i) {
                    GameMIDletChess.a(0, 6, GameMIDletChess.b_6(i));
                }
                break;
            }
            case 17: {
                j_4 = GameMIDletChess.a_22(89);
                resetItems = true;
                break;
            }
            case 18: {
                j_4 = GameMIDletChess.a_22(68);
                GameMIDletChess.a(0, 2, 79);
                GameMIDletChess.a(2, 2, 98);
                GameMIDletChess.a(3, 2, 100);
                GameMIDletChess.a(4, 2, 101);
                break;
            }
            case 19: {
                j_4 = GameMIDletChess.a_22(79);
                GameMIDletChess.a(0, 2, 102);
                GameMIDletChess.a(1, 2, 58);
                GameMIDletChess.a(2, 2, 59);
                GameMIDletChess.a(3, 2, 60);
                break;
            }
            case 20: {
                j_4 = GameMIDletChess.a_22(102);
                GameMIDletChess.c(GameMIDletChess.a_22(33));
                j_5 = null;
                break;
            }
            case 21: {
                j_4 = GameMIDletChess.a_22(58);
                GameMIDletChess.c(GameMIDletChess.a_22(37));
                j_5 = null;
                break;
            }
            case 22: {
                j_4 = GameMIDletChess.a_22(59);
                GameMIDletChess.c(GameMIDletChess.a_22(34));
                j_5 = null;
                break;
            }
            case 23: {
                j_4 = GameMIDletChess.a_22(60);
                GameMIDletChess.c(GameMIDletChess.a_22(38));
                j_5 = null;
                break;
            }
            case 24: {
                j_4 = GameMIDletChess.a_22(98);
                GameMIDletChess.a(0, 2, 55);
                GameMIDletChess.a(1, 2, 51);
                break;
            }
            case 25: {
                j_4 = GameMIDletChess.a_22(55);
                GameMIDletChess.c(GameMIDletChess.a_22(36));
                j_5 = null;
                break;
            }
            case 26: {
                j_4 = GameMIDletChess.a_22(51);
                GameMIDletChess.c(GameMIDletChess.a_22(169));
                j_5 = null;
                break;
            }
            case 27: {
                j_4 = GameMIDletChess.a_22(100);
                String prefix = GameMIDletChess.a_22(26);
                String message = b_5 ? new StringBuffer().append(prefix).append(GameMIDletChess.a_22(27)).toString() : new StringBuffer().append(prefix).append(GameMIDletChess.a_22(28)).toString();
                GameMIDletChess.c(message);
                j_5 = null;
                break;
            }
            case 28: {
                j_4 = GameMIDletChess.a_22(101);
                GameMIDletChess.c(GameMIDletChess.a_22(25));
                j_5 = null;
                break;
            }
            case 30: {
                GameMIDletChess.a(-1, 2, 7);
                resetItems = true;
                break;
            }
            case 31: {
                j_4 = GameMIDletChess.a_22(77);
                GameMIDletChess.a(4, 2, 70);
                if (!e_5) {
                    GameMIDletChess.a(1, 2, 67);
                }
                GameMIDletChess.a(5, 2, 63);
                GameMIDletChess.a(3, 2, 56);
                GameMIDletChess.a(16, 2, 64);
                GameMIDletChess.a(2, 2, 68);
                GameMIDletChess.a(0, 2, 69);
                // Item 6 is left out while t_3 is set.
                if (t_3) break;
                GameMIDletChess.a(6, 2, 66);
                break;
            }
            case 32: {
                GameMIDletChess.a(-1, 7, 12);
                k_5 = null;
                break;
            }
            case 33: {
                j_4 = GameMIDletChess.a_22(63);
                break;
            }
            case 34: {
                int messageId = -1;
                switch (X) {
                    case 1: 
                    case 5: {
                        GameMIDletChess.a(-1, 7, GameMIDletChess.a_22(18));
                        // Each u_2[aq - 1] assignment overrides the width of the item just added,
                        // so it must follow that item's a(...) call.
                        u_2[aq - 1] = GameMIDletChess.b_10(GameMIDletChess.a_22(18));
                        GameMIDletChess.a(-1, 8, X == 1 ? GameMIDletChess.b(46) : GameMIDletChess.b(45));
                        u_2[aq - 1] = f + 4;
                        break;
                    }
                    case 2: 
                    case 6: {
                        GameMIDletChess.a(-1, 7, GameMIDletChess.a_22(22));
                        u_2[aq - 1] = GameMIDletChess.b_10(GameMIDletChess.a_22(18));
                        GameMIDletChess.a(-1, 9, GameMIDletChess.b(47));
                        u_2[aq - 1] = f + 4;
                        break;
                    }
                    case 3: 
                    case 4: 
                    case 7: 
                    case 8: 
                    case 9: {
                        GameMIDletChess.a(-1, 7, GameMIDletChess.a_22(19));
                        u_2[aq - 1] = GameMIDletChess.b_10(GameMIDletChess.a_22(18));
                        GameMIDletChess.a(-1, 9, GameMIDletChess.b(47));
                        u_2[aq - 1] = f + 4;
                        GameMIDletChess.a(-1, 7, GameMIDletChess.a_22(GameMIDletChess.j_3()));
                        break;
                    }
                    case 14: {
                        // Only X = 14 reaches the message below. Values with no case add no items.
                        messageId = 14;
                    }
                }
                if (messageId != -1) {
                    GameMIDletChess.a(-1, 7, GameMIDletChess.a_22(messageId));
                }
                break;
            }
            case 35: {
                GameMIDletChess.a(-1, 7, 11);
                GameMIDletChess.a(0, 2, 95);
                GameMIDletChess.a(1, 2, 96);
                GameMIDletChess.a(2, 2, 97);
                break;
            }
            case 36: {
                j_4 = GameMIDletChess.a_22(10);
                resetItems = true;
                break;
            }
            case 37: {
                GameMIDletChess.a(-1, 7, 9);
                resetItems = true;
                break;
            }
            case 97: {
                j_4 = GameMIDletChess.a_22(150);
                if (r == 2 && !e_6.equals("")) {
                    text = GameMIDletChess.a_22(153);
                } else {
                    text = GameMIDletChess.a_22(151);
                    j_5 = null;
                }
                // h_5 is set again by the timer in p(). Clearing it while this screen is built
                // stops the same timeout from being reported twice.
                h_5 = false;
                GameMIDletChess.c(GameMIDletChess.a_23(text, J));
                break;
            }
            case 98: {
                j_4 = GameMIDletChess.a_22(150);
                if (r == 2 && !e_6.equals("")) {
                    text = GameMIDletChess.a_22(153);
                } else {
                    text = GameMIDletChess.a_22(151);
                    j_5 = null;
                }
                h_5 = false;
                GameMIDletChess.c(GameMIDletChess.a_23(text, J));
                break;
            }
            case 99: {
                j_4 = GameMIDletChess.a_22(165);
                GameMIDletChess.c(GameMIDletChess.a_22(151));
                j_5 = null;
                break;
            }
            case 100: {
                j_4 = GameMIDletChess.a_22(149);
                text = GameMIDletChess.a_22(154);
                // "%U" is replaced by c_7, the same limit in seconds that p() compares against.
                text = GameMIDletChess.a(text, "%U", new StringBuffer().append("").append(c_7).toString());
                GameMIDletChess.c(GameMIDletChess.a_23(text, J));
                break;
            }
            case 150: {
                GameMIDletChess.a(0, 2, c_9[0]);
                // Item ids do not follow c_9 order: c_9[1] gets id 2 and c_9[2] gets id 1.
                GameMIDletChess.a(2, 2, c_9[1]);
                GameMIDletChess.a(1, 2, c_9[2]);
                GameMIDletChess.a(3, 2, c_9[3]);
                GameMIDletChess.a(4, 2, c_9[4]);
                j_5 = b_6;
                k_5 = null;
                break;
            }
            case 151: {
                GameMIDletChess.a(0, 2, GameMIDletChess.a_22(18));
                GameMIDletChess.a(1, 2, GameMIDletChess.a_22(22));
                GameMIDletChess.a(2, 2, GameMIDletChess.a_22(16));
                GameMIDletChess.a(3, 2, GameMIDletChess.a_22(15));
                GameMIDletChess.a(4, 2, GameMIDletChess.a_22(21));
                break;
            }
            case 152: {
                j_4 = GameMIDletChess.a_22(170);
                GameMIDletChess.c(GameMIDletChess.a_23(GameMIDletChess.a_22(135), J));
                j_5 = null;
                break;
            }
            case 153: {
                j_4 = GameMIDletChess.a_22(170);
                GameMIDletChess.c(GameMIDletChess.a_23(GameMIDletChess.a_22(134), J));
            }
        }
        if (resetItems) {
            // For these screens the item counters are zeroed after the case has run. When F_2 is
            // not 1, the entries at m(0) and m(1) get twice the width of text 120.
            aq = 0;
            ar = 0;
            if (F_2 != 1) {
                int width = GameMIDletChess.b_10(GameMIDletChess.a_22(120)) * 2;
                u_2[GameMIDletChess.m(0)] = width;
                u_2[GameMIDletChess.m(1)] = width;
            }
        }
        if (j_4 != null) {
            as = GameMIDletChess.b_10(j_4);
        }
        // Column widths: widest option text, or the item's own text width.
        for (int i = 0; i < aq; ++i) {
            int width;
            // For option items each character is passed to a_22 as a text id, and the column takes
            // the widest of those texts.
            if (t_2[i] != -1 && a_21[i] instanceof String) {
                text = (String)a_21[i];
                for (int k = 0; k < text.length(); ++k) {
                    width = GameMIDletChess.b_10(GameMIDletChess.a_22(text.charAt(k)));
                    u_2[i] = Math.max(u_2[i], width);
                }
                continue;
            }
            if (a_21[i] == null) {
                // Null items become "" so the instanceof checks and casts below work on every
                // slot.
                a_21[i] = "";
            }
            // Only String items without a width set by the case are measured.
            if (u_2[i] != 0 || !(a_21[i] instanceof String)) continue;
            text = (String)a_21[i];
            // 126 is '~'. Text containing it is given the full width J.
            if (text.indexOf(126) != -1) {
                u_2[i] = J;
                continue;
            }
            u_2[i] = GameMIDletChess.b_10(text);
        }
        switch (F_2) {
            case 1: {
                int lineHeight = a.j;
                at = a.c / 3 + 0;
                // Rows are lineHeight + 5 apart, and the + 5 in the numerator covers the missing
                // gap after the last row. With a.c = 320 and a.j = 15: at = 106, aw = min(aq, 219
                // / 20) = 10, aA = 195, at = (320 + 106 - 195) / 2 = 115.
                aw = Math.min(aq, (a.c - at + 5) / (lineHeight + 5));
                // Largest scroll offset; 0 when all items fit.
                ay = Math.max(0, aq - aw);
                aA = aw * (lineHeight + 5) - 5;
                at = (a.c + at - aA) / 2;
                for (int i = 0; i < aq; ++i) {
                    w_2[i + 1] = (i + 1) * (lineHeight + 5);
                }
                break;
            }
            case 2: {
                at = a.c / 3;
                if (j_4 != null) {
                    au = a.j + 4 + 10;
                }
                av = a.c - at - au - 10 - 5;
                if (A != 33) {
                    GameMIDletChess.a((Graphics)null, -1);
                    break;
                }
                aw = (av - 4 - 10) / a.j - 1;
                // The division needs aw above 1.
                ay = Math.max(0, (GameMIDletChess.e_5() - 2) / (aw - 1));
                ax = ay;
                break;
            }
            case 3: 
            case 4: {
                if (j_4 != null) {
                    au = a.j + 4 + 10;
                }
                av = a.c - at - au - 20 - 0;
                GameMIDletChess.a((Graphics)null, -1);
            }
        }
    }
}
