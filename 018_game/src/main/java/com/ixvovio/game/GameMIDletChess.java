/*
 * Serves as the MIDlet entry class. The constructor stores the instance in a_13, and the first
 * startApp creates the shared a.a_6 screen and starts a thread on run(), which loads through g(),
 * b() and a.i(), shows a.a_6 and calls m(). Later startApp and pauseApp calls go through
 * a(boolean) while i_5 is set, and a(int, String) clears that flag. The static initializer fills
 * lookup tables such as resource extensions, language files, accented-letter pairs and board
 * square names. Helpers report loading progress in p, pick random numbers, and read or write
 * RecordStore records.
 */
package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import unnamed.a;
import unnamed.b;
import unnamed.c;

/**
 * One instance is both the CommandListener and the Runnable: it handles commands and is also the
 * body of the loading thread that startApp starts on a_13.
 */
public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    // counts calls between repaints of the loading screen
    private static int al = 0;
    /**
     * Created by a(int) on first use and seeded with the clock, so every random helper shares one
     * sequence.
     */
    private static Random a_9 = null;
    // resource file extensions by resource type
    public static final String[] a_2;
    private static Object[][] a_3;
    private static int[] d_4;
    private static byte[] g;
    private static int[][] a_4;
    private static byte[][] a_5;
    private static InputStream a_6;
    private static DataInputStream a_7;
    private static int am;
    private static int[] e_2;
    private static int an;
    private static Object a_8;
    private static boolean D;
    private static GameMIDletChess b;
    private static Class a_10;
    private static final byte[] h;
    private static final byte[] i;
    private static int ao;
    private static Image[] a_11;
    private static Image[] b_2;
    private static Image[] c_5;
    public static int a_12;
    public static int b_3;
    public static int c_2;
    public static int d_2;
    public static int e_3;
    public static int f;
    public static int g_2;
    public static int h_2;
    private static final int[] f_2;
    private static final int[] g_3;
    private static final int[] h_3;
    private static final int[] i_2;
    private static final int[] j;
    private static final int[] k;
    private static final int[][] b_4;
    private static final int[] l;
    private static final int[] m;
    private static final int[] n;
    private static final int[] o;
    /**
     * Set by the constructor and cleared by destroyApp; startApp, a(Displayable) and destroyApp
     * reach the MIDlet through it, so those calls need a constructed instance.
     */
    public static GameMIDletChess a_13;
    /**
     * While this is null, a(Displayable) falls back to Display.getDisplay(a_13), and run() only
     * performs its loading work while it is still null.
     */
    public static Display a_14;
    public static int i_3;
    public static boolean a_15;
    public static int j_2;
    public static int k_2;
    public static int l_2;
    public static boolean b_5;
    public static String a_16;
    public static int m_2;
    public static int n_2;
    public static Command a_17;
    public static Command b_6;
    public static Command c_3;
    public static Command d_3;
    public static Command e_4;
    public static Command f_3;
    public static Command g_4;
    public static Command h_4;
    public static Command i_4;
    public static String b_7;
    public static String c_4;
    public static int o_2;
    // loading progress in percent
    public static int p;
    public static int q;
    public static boolean c_6;
    public static long a_18;
    public static int r;
    public static boolean d_5;
    public static String d_6;
    public static int s;
    public static boolean e_5;
    public static int t;
    public static boolean f_4;
    public static boolean g_5;
    public static boolean h_5;
    public static int u;
    public static long b_8;
    public static long c_7;
    public static String e_6;
    public static int v;
    public static String f_5;
    /**
     * Starts true. a(int, String) clears it, and after that startApp no longer calls a(false) on
     * resume and pauseApp calls a.d() instead of a(true).
     */
    public static boolean i_5;
    public static int w;
    // language files
    public static final String[] b_9;
    /**
     * Has seven entries, as many as b_9 and c_10.
     */
    public static final int[] a_19;
    public static int x;
    public static long d_7;
    public static boolean j_3;
    public static boolean k_3;
    public static final int[] b_10;
    public static final byte[] a_20;
    public static boolean l_3;
    public static boolean m_3;
    public static boolean n_3;
    public static boolean o_3;
    public static boolean p_2;
    public static int y;
    public static int z;
    public static int A;
    public static String g_6;
    public static int[] c_8;
    public static int B;
    private static int ap;
    private static int aq;
    private static int ar;
    private static boolean E;
    private static int as;
    private static int at;
    private static int[] p_3;
    private static int[] q_2;
    public static int C;
    public static int D_2;
    public static String h_6;
    private static int au;
    public static int E_2;
    public static int F;
    private static boolean F_2;
    public static int G;
    private static int av;
    private static int aw;
    private static Object[] a_21;
    private static String[] g_7;
    private static int[] r_2;
    private static int[] s_2;
    private static int[] t_2;
    private static int[] u_2;
    private static int[] v_2;
    private static int[] w_2;
    private static String j_4;
    private static int ax;
    private static String k_4;
    private static int ay;
    private static int az;
    private static int aA;
    private static int aB;
    private static int aC;
    private static int aD;
    private static int aE;
    private static int aF;
    public static boolean q_3;
    public static StringBuffer a_22;
    public static int H;
    public static int I;
    public static boolean r_3;
    private static Image c_9;
    public static int J;
    public static Command j_5;
    public static Command k_5;
    public static Image a_23;
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static int O;
    // language names shown in the language menu
    public static String[] c_10;
    public static String i_6;
    public static String[] d_8;
    public static StringBuffer b_11;
    public static int P;
    public static final b a_24;
    public static b b_12;
    public static long[] a_25;
    public static int Q;
    public static int R;
    public static int S;
    public static int T;
    public static short[] a_26;
    public static String[] e_7;
    public static boolean s_3;
    public static boolean t_3;
    public static int U;
    public static int V;
    public static int W;
    public static char[] a_27;
    public static byte[] b_13;
    public static short[] b_14;
    public static int X;
    // accented characters, lower and upper case in pairs
    public static char[] b_15;
    public static long[][] a_28;
    public static long e_8;
    public static long f_6;
    public static long g_8;
    public static long h_7;
    public static long i_7;
    public static long[] b_16;
    // square names "a1" to "h8"
    public static final String[] f_7;
    private static int[] x_2;
    private static int aG;
    private static long[] c_11;
    private static byte[] j_6;
    public static byte[] c_12;
    public static byte[] d_9;
    public static b c_13;
    public static short[] c_14;
    public static int Y;
    private static int aH;
    private static int aI;
    private static int aJ;
    private static int aK;
    public static int Z;
    public static c[] a_29;
    private static int aL;
    private static int aM;
    public static long j_7;
    public static int aa;
    public static int ab;
    public static int ac;
    public static boolean u_3;
    public static boolean v_3;
    public static boolean w_3;
    public static boolean x_3;
    public static byte[] e_9;
    public static byte[] f_8;
    private static int aN;
    public static int ad;
    public static boolean y_2;
    public static int ae;
    public static int af;
    public static int ag;
    public static int ah;
    private static StringBuffer c_15;
    public static int ai;
    public static int aj;
    public static int ak;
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
    private static int ba;
    private static int bb;
    private static int bc;
    private static int bd;
    private static int be;
    public static boolean z_2;
    public static long k_6;
    public static boolean A_2;
    public static long l_4;
    public static boolean B_2;
    public static boolean C_2;
    public static long m_4;
    private static Image d_10;
    private static Image e_10;
    public static Image b_17;
    private static Image f_9;
    private static int bf;
    private static int bg;
    private static StringBuffer d_11;

    static {
        byte[] table1 = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
                108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82,
                -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26,
                -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1,
                -1, -1};
        int[] table2 = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31,
                32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
        int[] table3 = {180, 167, 162, 158, 155, 152, 150, 147, 145, 143, 141, 139, 137, 135, 133, 131, 130, 128, 126, 125,
                123, 122, 120, 119, 117, 116, 114, 113, 112, 110, 109, 108, 106, 105, 104, 102, 101, 100, 98, 97, 96,
                95, 93, 92, 91, 89, 88, 87, 86, 84, 83, 82, 81, 79, 78, 77, 75, 74, 73, 71, 70, 69, 67, 66, 65, 63, 62,
                60, 59, 57, 56, 54, 53, 51, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 29, 27, 24, 21, 17, 12, 0};
        byte[] table4 = {0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78,
                80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110,
                112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125,
                -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109,
                -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94,
                -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78,
                -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64,
                -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50,
                -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38,
                -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26,
                -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14,
                -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2,
                -2, -1};
        // Indexed by resource type. Slots 0, 3 and 4 are null, so type 1 gives ".png" and type 5
        // gives ".dat"; a lookup in a null slot gets no extension.
        a_2 = new String[] { null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp",
                             ".ott"
        };
        int counter = 0;
        a_4 = null;
        a_5 = null;
        am = 2;
        an = 0;
        a_8 = new Object();
        D = false;
        (new byte[1])[0] = 0;
        h = new byte[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                         28, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
        i = new byte[] { 28, 29, 30, 31, 20, 20, 21, 21, 20, 20, 21, 21, 24, 26, 27, 22, 22, 23, 23, 25, 25, 10, 9, 6, 12,
                         11, 7, 10, 9, 6, 12, 11, 7, 17, 16, 13, 19, 18, 14, 17, 16, 13, 19, 18, 14, 34, 34, 35
        };
        a_11 = new Image[144];
        b_2 = new Image[3];
        c_5 = new Image[3];
        f_2 = new int[] { 3606534, 3026944, 75309, 1116447, 1379090 };
        g_3 = new int[] { 6243647, 6769963, 5526080, 3685977, 5979467 };
        h_3 = new int[] { 7549995, 11955016, 4660248, 5650995, 8281691, 4203292, 4283727, 6783857, 2441779, 5581601,
                          8408907, 4067591, 6368325, 11032683, 3216674
        };
        i_2 = new int[] { 9723184, 13209669, 7484937, 8419648, 13350758, 4341023, 6184271, 11315605, 4144692, 6316128,
                          10066329, 3158064, 9786672, 13469021, 5583390
        };
        j = new int[] { 5064535, 9341844, 3156792, 9523260, 11369054, 6173213, 7488069, 10980491, 5450539, 4210752,
                        8750469, 2105376, 3613776, 6377082, 1248792
        };
        k = new int[] { 16768902, 16777215, 13669722, 14408667, 16777215, 10132122, 14734283, 16777215, 11571069,
                        14932435, 16777215, 11506822, 16116693, 16777215, 13410955
        };
        // Collects the four 15-entry tables as rows selectable by index: b_4[0] is h_3, b_4[1] is
        // i_2, b_4[2] is j and b_4[3] is k.
        b_4 = new int[][] { h_3, i_2, j, k };
        l = new int[] { 4535038, 4947173, 6015468, 10447616, 16424448, 16771584, 10117632, 13009920, 16759808, 10438144,
                        16409600, 16756224, 3342434, 7616511, 10911743
        };
        m = new int[] { 8461056, 14177049, 16756224, 23352, 33103, 1693855, 6495744, 10435584, 14901065, 348174, 33039,
                        61745, 8461056, 14177049, 16758099
        };
        n = new int[] { 4947173, 6015468, 16777215, 16424448, 16771584, 16777215, 13009920, 16759808, 16777215, 16409600,
                        16756224, 16777215, 7616511, 10911743, 16777215
        };
        o = new int[] { 14177049, 16756224, 16777215, 1693775, 1693855, 16777215, 10435584, 14901065, 16756087, 33039,
                        61745, 16777215, 14177049, 16758099, 16777215
        };
        a_15 = false;
        j_2 = 999999999;
        k_2 = 100;
        // Must stay after the assignment to k_2. Here 1000 / 100 gives 10; before that line k_2
        // still holds its default 0, and the division would throw ArithmeticException.
        l_2 = 1000 / k_2;
        b_5 = false;
        m_2 = 1;
        n_2 = 2;
        o_2 = 1;
        q = -1;
        c_6 = false;
        r = 0;
        e_5 = false;
        t = 0;
        f_4 = false;
        g_5 = false;
        h_5 = false;
        u = 0;
        b_8 = -1L;
        c_7 = 60L;
        e_6 = "";
        f_5 = "";
        i_5 = true;
        // Each file name sits at the same index as its display name in c_10, e.g. index 0 pairs
        // "lang.dat" with "ENGLISH" and index 6 pairs "ptbr.dat" with "PORTUGUÊS BR".
        b_9 = new String[] { "lang.dat", "fr.dat", "de.dat", "it.dat", "es.dat", "pt.dat", "ptbr.dat" };
        a_19 = new int[] { 131073, 131074, 131075, 131076, 131077, 131078, 131079 };
        j_3 = false;
        k_3 = false;
        new Object();
        b_10 = new int[] { 0, 37, 8, 0, 0, 2, 30, 2, 0, 0, 0, 0, 0 };
        a_20 = new byte[] { 0, 2, 6, 6, 6, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38,
                            38, 38, 38, 38, 38, 38, 38, 6, 6, 38, 38, 6, 0, 6, 6, 6, 6, 6, 6, 6, 0, 38, 0, 6, 6, 6, 6, 6, 6, 6, 6,
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 0, 38
        };
        c_8 = new int[5];
        B = 0;
        ap = 0;
        ar = 0;
        as = -1;
        at = 0;
        p_3 = new int[10];
        q_2 = new int[10];
        F_2 = false;
        a_21 = new Object[25];
        g_7 = new String[25];
        r_2 = new int[25];
        s_2 = new int[25];
        t_2 = new int[25];
        u_2 = new int[25];
        v_2 = new int[25];
        w_2 = new int[26];
        a_22 = new StringBuffer();
        j_5 = b_6;
        k_5 = f_3;
        a_23 = null;
        O = 0;
        c_10 = new String[] { "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL", "PORTUGU\u00caS",
                              "PORTUGU\u00caS BR"
        };
        d_8 = null;
        b_11 = new StringBuffer();
        a_24 = new b();
        b_12 = new b();
        a_25 = new long[501];
        s_3 = false;
        t_3 = false;
        g_6 = "";
        // Builds g_6 one letter at a time into "defgh" while c_8 receives 0 to 4. As a result, the
        // letter at position i of g_6 always lines up with c_8[i] == i, e.g. 'f' at position 2
        // with c_8[2] == 2.
        g_6 = new StringBuffer().append(g_6).append('d').toString();
        c_8[0] = 0;
        g_6 = new StringBuffer().append(g_6).append('e').toString();
        c_8[1] = 1;
        g_6 = new StringBuffer().append(g_6).append('f').toString();
        c_8[2] = 2;
        g_6 = new StringBuffer().append(g_6).append('g').toString();
        c_8[3] = 3;
        g_6 = new StringBuffer().append(g_6).append('h').toString();
        c_8[4] = 4;
        // Holds 50 characters as 25 pairs. Each even index is a lower-case letter and the next odd
        // index is its upper-case form, e.g. index 8 holds 'é' and index 9 holds 'É'.
        b_15 = new char[] { '\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9',
                            '\u00c9', '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1',
                            '\u00c1', '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea',
                            '\u00ca', '\u00ee', '\u00ce', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8',
                            '\u00c8', '\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9',
                            '\u00d9'
        };
        f_7 = new String[64];
        char[] chars = new char[2];

        // The file is square % 8 added to 'a' (97) and the rank is square / 8 added to '1' (49).
        // Square 0 gives "a1", square 9 gives "b2" and square 63 gives "h8", so index = rank * 8 +
        // file.
        for(int square = 0; square < 64; square++) {
            chars[0] = (char)(97 + square % 8);
            chars[1] = (char)(49 + square / 8);
            f_7[square] = String.valueOf(chars);
        }

        Y = 0;
        u_3 = false;
        v_3 = false;
        w_3 = false;
        x_3 = false;
        aN = 0;
        af = -1;
        ah = 0;
        c_15 = new StringBuffer();
        ai = -1;
        aQ = 23;
        aZ = 6;
        z_2 = true;
        B_2 = false;
        C_2 = false;
        d_11 = new StringBuffer();
    }

    /**
     * Publishes the instance in a_13 before calling f(), so code reached from f() can already see
     * it.
     */
    public GameMIDletChess() {
        a_13 = this;
        f();
    }

    /**
     * The first call finds a.a_6 null. It creates the screen, stores the current time minus k_2
     * (100) in a.a_4, and starts a thread running run() on a_13, then returns without calling
     * a(false). Later calls, for example after a pause, call a(false) only while i_5 is still
     * true.
     */
    public final void startApp() {
        if(a.a_6 == null) {
            a.a_6 = new a();
            a.a_4 = System.currentTimeMillis() - k_2;
            new Thread(a_13).start();
            return;
        }

        if(i_5) {
            a(false);
        }
    }

    /**
     * While i_5 holds, pausing goes through a(true); otherwise a.d() is called. a.e() runs in both
     * cases.
     */
    public final void pauseApp() {
        if(i_5) {
            a(true);
        } else {
            a.d();
        }

        a.e();
    }

    /**
     * Calls h() before notifyDestroyed, then clears a_13, so a(Displayable) and startApp cannot be
     * used on this instance afterwards.
     */
    public final void destroyApp(boolean unconditional) {
        h();
        a_13.notifyDestroyed();
        a_13 = null;
    }

    /**
     * Prefers the stored Display a_14 and falls back to looking it up from a_13, which therefore
     * must be non-null when a_14 is unset.
     */
    public final void a(Displayable displayable) {
        if(a_14 == null) {
            Display.getDisplay(a_13).setCurrent(displayable);
            return;
        }

        a_14.setCurrent(displayable);
    }

    /**
     * Commands e_4 and a_17 are ignored. a.a_5 and a.b_3 only OR a flag bit into a.e_2, leaving
     * other bits untouched. Both checks run independently, so one command equal to both would set
     * 0x40000 and 0x80000 together.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command != e_4 && command != a_17) {
            if(command == a.a_5) {
                a.e_2 |= 0x40000;
            }

            if(command == a.b_3) {
                a.e_2 |= 0x80000;
            }
        }
    }

    /**
     * Runs on the thread that startApp starts. It does its work only while a_14 is null, in the
     * order g(), b(), a.i(), then showing a.a_6, then m(). a.a_6 has to exist first, which
     * startApp guarantees by creating it before starting the thread.
     */
    public final void run() {
        try {
            if(a_14 == null) {
                g();
                b();
                a.i();
                int result;

                // Sets h_5 only when e_5 is on, u is positive and d_3() returns more than u. With
                // u == 0 the flag stays false whatever d_3() returns, and d_3() is not called at
                // all when e_5 is false.
                if(e_5 && (result = d_3()) > u && u > 0) {
                    h_5 = true;
                }

                // Shows the screen created by startApp; a(Displayable) picks the Display to use.
                a(a.a_6);
                m();
            }

            return;
        } catch(Exception exception) {
            throw new RuntimeException(exception.toString());
        }
    }

    // loading progress for the first stage, mapped to 5..40 percent
    public static final void a(int step, int total) {
        // Repaints only when the counter exceeds 10. Starting from 0 the first repaint happens on
        // the twelfth call; after that the reset to 0 followed by the increment makes it every
        // eleventh call. Other calls just count.
        if(al > 10) {
            // Integer arithmetic, e.g. step 50 of total 100 gives 5 + 1750 / 100 = 22, and step ==
            // total gives 40. total must be non-zero whenever this line runs, or the division
            // throws ArithmeticException.
            p = 5 + step * 35 / total;
            o_2 = 100;
            ((Canvas)a.a_6).repaint();
            ((Canvas)a.a_6).serviceRepaints();
            // serviceRepaints() blocks until the repaint is done, so the new percentage is drawn
            // before loading continues.
            al = 0;
        }

        al++;
    }

    // loading progress for the second stage, mapped to 40..100 percent
    public static final void b(int step, int total) {
        // Uses the same call counter al as a(int, int), so calls to either method count toward the
        // next repaint.
        if(al > 10) {
            // Step 50 of total 100 gives 40 + 3000 / 100 = 70, and step == total gives 100. As
            // above, total must be non-zero when a repaint is due.
            p = 40 + step * 60 / total;
            o_2 = 100;
            ((Canvas)a.a_6).repaint();
            ((Canvas)a.a_6).serviceRepaints();
            al = 0;
        }

        al++;
    }

    /**
     * Clears i_5 first, on every path, so later lifecycle calls stop going through a(boolean).
     */
    public static final void a(int code, String text) {
        i_5 = false;

        // Code 0 calls a.h(), a.g() and j() and returns without setting a message.
        if(code == 0) {
            a.h();
            a.g();
            j();
            return;
        }

        String message;

        // Codes 1, 3 and 4 all use a_21(3) and code 2 uses a_21(4); any other non-zero code,
        // including negatives, uses a_21(2). The text parameter takes no part in the choice.
        switch(code) {
        case 1:
            message = a_21(3);
            break;
        case 2:
            message = a_21(4);
            break;
        case 3:
            message = a_21(3);
            break;
        case 4:
            message = a_21(3);
            break;
        default:
            message = a_21(2);
            break;
        }

        // The chosen message is stored in h_6 before b_7(2) runs.
        h_6 = message;
        b_7(2);
    }

    // random number between the two bounds, both included
    public static final int a_2(int first, int second) {
        // Both bounds are included whatever their order, e.g. a_2(7, 3) adds a(5), a value from 0
        // to 4, to 3, giving 3 to 7. Equal bounds always return that value, because a(1) yields 0.
        return Math.min(first, second) + a(1 + Math.abs(second - first));
    }

    public static final int a(int bound) {
        // Seeding happens on the first call only; later calls continue the same sequence.
        if(a_9 == null) {
            a_9 = new Random(System.currentTimeMillis());
        }

        // bound must be positive: a zero bound makes % throw ArithmeticException.
        return Math.abs(a_9.nextInt()) % bound;
    }

    // writes a record, padding the store with one-byte records up to the given id
    public static final boolean a(String storeName, int recordId, byte[] data) {
        // Stays true only if opening, padding, writing and closing all succeed. Any exception on
        // the way turns it false.
        boolean ok = true;
        RecordStore store = null;

        try {
            // Passing true creates the store if it does not exist yet, so a first save needs no
            // separate setup.
            store = RecordStore.openRecordStore(storeName, true);
            byte[] filler = { 0 };

            // Adds one-byte zero records until the store holds at least recordId records. For
            // example, on a new empty store with recordId 3, three fillers are added as ids 1 to 3
            // and record 3 is then overwritten. A store that already has enough records is not
            // padded.
            while(store.getNumRecords() < recordId) {
                store.addRecord(filler, 0, filler.length);
            }

            // Replaces the whole record with data, which must be non-null: its length is read
            // here.
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch(Exception exception) {
            ok = false;

            try {
                if(store != null) {
                    store.closeRecordStore();
                }
            } catch(Exception closeException) {
            }
        }

        return ok;
    }

    /**
     * Returns a copy of the record's bytes, or null if anything fails, including a record id that
     * does not exist.
     */
    public static final byte[] a(String storeName, int recordId) {
        byte[] data = null;
        RecordStore store = null;

        try {
            // Opening with create set to true means reading from a store that does not exist
            // creates it empty instead of failing; the missing record then leads to null.
            store = RecordStore.openRecordStore(storeName, true);
            // The buffer is sized from getRecordSize before getRecord is called, and arraycopy
            // copies exactly that many bytes.
            data = new byte[store.getRecordSize(recordId)];
            byte[] record = store.getRecord(recordId);
            System.arraycopy(record, 0, data, 0, data.length);
        } catch(InvalidRecordIDException exception) {
        } catch(Exception exception) {
        } finally {
            // Closes the store on every path, including after an exception, and ignores errors
            // from closing.
            try {
                if(store != null) {
                    store.closeRecordStore();
                }
            } catch(Exception exception) {
            }
        }

        // Stays null when the store could not be opened or the record could not be read, so
        // callers must check for null before using it.
        return data;
    }
}
