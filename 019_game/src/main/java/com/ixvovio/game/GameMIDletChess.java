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
import unnamed.e;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    // Static fields
    private static int af = 0; // repaint counter
    private static Random a_9 = null; // random generator
    public static final String[] a_2 = {null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
    private static Object[][] a_3;
    private static int[] d_4;
    private static byte[] g;
    private static int[][] a_4 = null;
    private static byte[][] a_5 = null;
    private static InputStream a_6;
    private static DataInputStream a_7;
    private static int ag = 2;
    private static int ah = 0;
    private static boolean D = true;
    private static int[] e_2;
    private static int ai = 0;
    private static Object a_8 = new Object();
    private static boolean E = false;
    private static GameMIDletChess b;
    private static Class a_10;
    private static final byte[] h = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final byte[] i = {28, 29, 30, 31, 20, 20, 21, 21, 20, 20, 21, 21, 24, 26, 27, 22, 22, 23, 23, 25, 25, 10, 9, 6, 12, 11, 7, 10, 9, 6, 12, 11, 7, 17, 16, 13, 19, 18, 14, 17, 16, 13, 19, 18, 14, 34, 34, 35};
    private static int aj;
    private static Image[] a_11 = new Image[144];
    private static Image[] b_2 = new Image[3];
    private static Image[] c_5 = new Image[3];
    public static int a_12;
    public static int b_3;
    public static int c_2;
    public static int d_2;
    public static int e_3;
    public static int f;
    public static int g_2;
    public static int h_2;
    private static final int[] f_2 = {3606534, 3026944, 75309, 1116447, 1379090};
    private static final int[] g_3 = {6243647, 6769963, 5526080, 3685977, 5979467};
    private static final int[] h_3 = {7549995, 11955016, 4660248, 5650995, 8281691, 4203292, 4283727, 6783857, 2441779, 5581601, 8408907, 4067591, 6368325, 11032683, 3216674};
    private static final int[] i_2 = {9723184, 13209669, 7484937, 8419648, 13350758, 4341023, 6184271, 11315605, 4144692, 6316128, 10066329, 3158064, 9786672, 13469021, 5583390};
    private static final int[] j = {5064535, 9341844, 3156792, 9523260, 11369054, 6173213, 7488069, 10980491, 5450539, 4210752, 8750469, 2105376, 3613776, 6377082, 1248792};
    private static final int[] k = {16768902, 16777215, 13669722, 14408667, 16777215, 10132122, 14734283, 16777215, 11571069, 14932435, 16777215, 11506822, 16116693, 16777215, 13410955};
    private static final int[][] b_4 = {h_3, i_2, j, k};
    private static final int[] l = {4535038, 4947173, 6015468, 10447616, 16424448, 16771584, 10117632, 13009920, 16759808, 10438144, 16409600, 16756224, 3342434, 7616511, 10911743};
    private static final int[] m = {8461056, 14177049, 16756224, 23352, 33103, 1693855, 6495744, 10435584, 14901065, 348174, 33039, 61745, 8461056, 14177049, 16758099};
    private static final int[] n = {4947173, 6015468, 16777215, 16424448, 16771584, 16777215, 13009920, 16759808, 16777215, 16409600, 16756224, 16777215, 7616511, 10911743, 16777215};
    private static final int[] o = {14177049, 16756224, 16777215, 1693775, 1693855, 16777215, 10435584, 14901065, 16756087, 33039, 61745, 16777215, 14177049, 16758099, 16777215};
    public static GameMIDletChess a_13;
    public static Display a_14;
    public static int i_3;
    public static boolean a_15 = false;
    public static int j_2 = 99999999;
    public static int k_2 = 100;
    /**
     * Computed once during class initialisation. With k_2 = 100 this gives 10, and later changes
     * to k_2 do not update it.
     */
    public static int l_2 = 1000 / k_2;
    public static boolean b_5 = false;
    public static String a_16;
    public static int m_2 = 1;
    public static int n_2 = 2;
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
    public static int o_2 = -1;
    public static boolean c_6 = false;
    public static long a_18;
    public static int p = 0;
    public static boolean d_5;
    public static String d_6;
    public static int q;
    public static boolean e_5 = false;
    public static int r = 0;
    public static boolean f_4 = false;
    public static boolean g_5 = false;
    public static boolean h_5 = false;
    public static int s = 0;
    public static long b_8 = -1L;
    public static long c_7 = 60L;
    public static String e_6 = "";
    public static int t;
    public static String f_5 = "";
    public static boolean i_5 = true;
    public static int u;
    /**
     * Kept in the same order as the display names in c_9, so a single index selects both a file
     * name and its label.
     */
    public static final String[] b_9 = {"lang.dat", "fr.dat", "de.dat", "it.dat", "es.dat"}; // language file names
    public static final int[] a_19 = {131073, 131074, 131075, 131076, 131077, 131078, 131079};
    public static int v;
    public static long d_7;
    public static boolean j_3 = false;
    public static boolean k_3 = false;
    public static long e_7 = 0L;
    public static final int[] b_10 = {0, 37, 8, 0, 0, 2, 30, 2, 0, 0, 0, 0, 0};
    public static final byte[] a_20 = {0, 2, 6, 6, 6, 38, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 68, 100, 100, 68, 0, 68, 68, 68, 68, 68, 68,
            68, 0, 100, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
            68, 68, 68, 68, 68, 68, 68, 0, 100};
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
    public static int[] c_8 = new int[5];
    public static int A = 0;
    private static int ak = 0;
    private static int al;
    private static int am = 0;
    private static boolean F;
    private static int an = -1;
    private static int ao = 0;
    private static int[] p_3 = new int[10];
    private static int[] q_2 = new int[10];
    public static int B;
    public static int C;
    public static String h_6;
    private static int ap;
    public static int D_2;
    public static int E_2;
    private static boolean G = false;
    public static int F_2;
    private static int aq;
    private static int ar;
    private static Object[] a_21 = new Object[25];
    private static String[] g_7 = new String[25];
    private static int[] r_2 = new int[25];
    private static int[] s_2 = new int[25];
    private static int[] t_2 = new int[25];
    private static int[] u_2 = new int[25];
    private static int[] v_2 = new int[25];
    private static int[] w_2 = new int[26];
    private static String j_4;
    private static int as;
    private static String k_4;
    private static int at;
    private static int au;
    private static int av;
    private static int aw;
    private static int ax;
    private static int ay;
    private static int az;
    private static int aA;
    public static boolean q_3;
    public static StringBuffer a_22 = new StringBuffer();
    public static int G_2;
    public static int H;
    public static boolean r_3;
    private static Image b_11;
    public static int I;
    /**
     * This copies b_6 while it is still null, and a later assignment to b_6 does not change j_5.
     * k_5 and f_3 on the next line work the same way.
     */
    public static Command j_5 = b_6;
    public static Command k_5 = f_3;
    public static String[] c_9 = new String[]{"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"}; // language names
    public static String i_6;
    public static String[] d_8 = null;
    public static StringBuffer b_12 = new StringBuffer();
    public static int J;
    public static final b a_23 = new b();
    public static b b_13 = new b();
    public static long[] a_24 = new long[501];
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static short[] a_25;
    public static String[] e_8;
    public static boolean s_3 = false;
    public static boolean t_3 = false;
    public static int O;
    public static int P;
    public static int Q;
    public static char[] a_26;
    public static byte[] b_14;
    public static short[] b_15;
    public static int R;
    public static char[] b_16 = {'\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9',
            '\u00c9', '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1',
            '\u00c1', '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea',
            '\u00ca', '\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8',
            '\u00c8', '\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9',
            '\u00d9'};
    public static long[][] a_27;
    public static long f_6;
    public static long g_8;
    public static long h_7;
    public static long i_7;
    public static long j_6;
    public static long[] b_17;
    public static final String[] f_7; // square names
    private static int[] x_2;
    private static int aB;
    private static long[] c_10;
    private static byte[] j_7;
    public static byte[] c_11;
    public static byte[] d_9;
    public static b c_12;
    public static short[] c_13;
    public static int S = 0;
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
    public static boolean u_3 = false;
    public static boolean v_3 = false;
    public static boolean w_3 = false;
    public static boolean x_3 = false;
    public static byte[] e_9;
    public static byte[] f_8;
    private static int aI = 0;
    public static int X;
    public static boolean y_2;
    public static int Y;
    public static int Z = -1;
    public static int aa;
    public static int ab = 0;
    private static StringBuffer c_14 = new StringBuffer();
    public static int ac = -1;
    public static int ad;
    public static int ae;
    private static int aJ;
    private static int aK;
    private static int aL = 50;
    private static int aM;
    private static int aN;
    private static int aO;
    private static int aP;
    private static int aQ;
    private static int aR;
    private static int aS;
    private static int aT;
    private static int aU = 6;
    private static int aV;
    private static int aW;
    private static int aX;
    private static int aY;
    private static int aZ;
    public static boolean z_2 = true;
    public static long l_4;
    public static boolean A_2;
    public static long m_4;
    public static boolean B_2 = false;
    public static boolean C_2 = false;
    public static long n_4;
    private static Image c_15;
    private static Image d_10;
    public static Image a_29;
    private static Image e_10;
    private static int ba;
    private static int bb;
    private static StringBuffer d_11 = new StringBuffer();

    static {
        byte[] bs = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
                108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82,
                -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26,
                -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1,
                -1, -1};
        int[] is = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31,
                32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
        int[] is1 = {180, 167, 162, 158, 155, 152, 150, 147, 145, 143, 141, 139, 137, 135, 133, 131, 130, 128, 126, 125,
                123, 122, 120, 119, 117, 116, 114, 113, 112, 110, 109, 108, 106, 105, 104, 102, 101, 100, 98, 97, 96,
                95, 93, 92, 91, 89, 88, 87, 86, 84, 83, 82, 81, 79, 78, 77, 75, 74, 73, 71, 70, 69, 67, 66, 65, 63, 62,
                60, 59, 57, 56, 54, 53, 51, 49, 48, 46, 44, 42, 40, 38, 36, 34, 32, 29, 27, 24, 21, 17, 12, 0};
        byte[] bs1 = {0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78,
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
        int i1 = 0;
        (new byte[1])[0] = 0;
        new Object();
        // piece letters in order, each mapped to its index
        g_6 = "";
        // After these steps g_6 is "psqor", and c_8[k] equals k for each letter's position k.
        g_6 = new StringBuffer().append(g_6).append('p').toString();
        c_8[0] = 0;
        g_6 = new StringBuffer().append(g_6).append('s').toString();
        c_8[1] = 1;
        g_6 = new StringBuffer().append(g_6).append('q').toString();
        c_8[2] = 2;
        g_6 = new StringBuffer().append(g_6).append('o').toString();
        c_8[3] = 3;
        g_6 = new StringBuffer().append(g_6).append('r').toString();
        c_8[4] = 4;
        // "a1".."h8", file first, rank second
        f_7 = new String[64];
        char[] cs = new char[2];
        // The square index is rank * 8 + file. For example, sq 9 gives 'a' + 1 = 'b' and '1' + 1 =
        // '2', which is "b2", and sq 63 gives "h8".
        for (int sq = 0; sq < 64; sq++) {
            cs[0] = (char) (97 + sq % 8);
            cs[1] = (char) (49 + sq / 8);
            f_7[sq] = String.valueOf(cs);
        }
    }

    /**
     * a_13 is assigned before f() so that f() can already reach the instance through the static
     * field.
     */
    public GameMIDletChess() {
        a_13 = this;
        f();
    }

    /**
     * The first call creates the canvas and starts run() on a new thread. a.a_4 is set k_2
     * milliseconds in the past; with k_2 = 100 that is 100 ms earlier. Later calls, which are
     * resumes, only call a(false), and only while i_5 is still set.
     */
    public final void startApp() {
        if (a.a_6 == null) {
            a.a_6 = new a();
            a.a_4 = System.currentTimeMillis() - k_2;
            new Thread(a_13).start();
        } else if (i_5) {
            a(false);
        }
    }

    /**
     * a.e() runs after either branch, so it is called on every pause.
     */
    public final void pauseApp() {
        if (i_5) {
            a(true);
        } else {
            a.c();
        }
        a.e();
    }

    /**
     * i() runs before notifyDestroyed. a_13 is nulled last, so anything that reads the static
     * instance after this sees null.
     */
    public final void destroyApp(boolean unconditional) {
        i();
        a_13.notifyDestroyed();
        a_13 = null;
    }

    /**
     * Uses the stored Display once one is set, otherwise looks it up from the MIDlet instance
     * a_13.
     */
    public final void a(Displayable displayable) {
        if (a_14 == null) {
            Display.getDisplay(a_13).setCurrent(displayable);
        } else {
            a_14.setCurrent(displayable);
        }
    }

    /**
     * e_4 and a_17 are ignored outright. a.a_5 sets bit 18 (262144 = 1 << 18) and a.b_3 sets bit
     * 19 (524288 = 1 << 19) in a.e_2. The two checks are independent, so the bits only accumulate
     * and are never cleared here.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == e_4 || command == a_17) {
            return;
        }
        if (command == a.a_5) {
            a.e_2 |= 262144;
        }
        if (command == a.b_3) {
            a.e_2 |= 524288;
        }
    }

    /**
     * Setup runs only while a_14 is null. s_3 ensures G() runs at most once.
     */
    public final void run() {
        try {
            if (a_14 == null) {
                g();
                if (!s_3) {
                    s_3 = true;
                    G();
                }
                b();
                a.i();
                if (e_5) {
                    int score = d_3();
                    // h_5 is set only when a positive stored score s exists and the newly read
                    // score is higher. With s = 0, no score ever sets it.
                    if (score > s && s > 0) {
                        h_5 = true;
                    }
                }
                // The canvas is put on screen before n() starts.
                a(a.a_6);
                n();
            }
        } catch (Exception ex) {
            // Any checked or unchecked exception is rethrown with only its toString text, so the
            // original stack trace is dropped.
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Only every eleventh call forces a synchronous repaint. af starts at 0, so the first repaint
     * happens on call twelve, when af is 11 and passes the af > 10 test. After the reset it
     * happens every eleven calls. b(int, int) shares the same counter, so calls to either method
     * count toward it.
     */
    public static final void a(int x, int y) {
        if (af > 10) {
            ((Canvas) a.a_6).repaint();
            ((Canvas) a.a_6).serviceRepaints();
            af = 0;
        }
        af++;
    }

    public static final void b(int x, int y) {
        if (af > 10) {
            ((Canvas) a.a_6).repaint();
            ((Canvas) a.a_6).serviceRepaints();
            af = 0;
        }
        af++;
    }

    /**
     * i_5 is cleared for every type, so afterwards pauseApp calls a.c() instead of a(true), and
     * startApp no longer calls a(false). Type 0 returns without setting h_6 or calling b_7. Every
     * other type stores a text picked by index from a_22 and then calls b_7(2). The text parameter
     * is never read.
     */
    public static final void a(int type, String text) {
        i_5 = false;
        String msg;
        switch (type) {
            case 0:
                a.h();
                a.g();
                k_2();
                return;
            case 1:
                msg = a_22(4);
                break;
            case 2:
                msg = a_22(3);
                break;
            case 3:
                msg = a_22(4);
                break;
            case 4:
                msg = a_22(4);
                break;
            default:
                msg = a_22(2);
                break;
        }
        h_6 = msg;
        b_7(2);
    }

    public static final int a_2(int min, int max) {
        // Returns a value between the two bounds, both ends included, in either argument order.
        // For a_2(7, 3), min is 3 and the span is 1 + 4 = 5, so a(5) gives 0..4 and the result is
        // 3..7.
        return Math.min(min, max) + a(1 + Math.abs(max - min));
    }

    /**
     * The generator is seeded from the clock on first use. max must be positive, because a zero
     * max divides by zero in the modulo.
     */
    public static final int a(int max) {
        if (a_9 == null) {
            a_9 = new Random(System.currentTimeMillis());
        }
        return Math.abs(a_9.nextInt()) % max;
    }

    public static final boolean a(String name, int recordId, byte[] data) {
        boolean result = true;
        try {
            // The store is created if it does not exist. Any exception, including a recordId below
            // 1 (the padding loop never runs and setRecord fails), makes the method return false
            // instead of throwing.
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] marker = new byte[]{0};
            // RMS record IDs start at 1 and are handed out in order, so one-byte filler records
            // are added until the store holds recordId records. setRecord can then overwrite that
            // ID. This relies on no record ever having been deleted from this store.
            while (rs.getNumRecords() < recordId) {
                rs.addRecord(marker, 0, marker.length);
            }
            rs.setRecord(recordId, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Returns null when the record is missing or anything else fails. The store is closed in the
     * finally block whether the read succeeded or not.
     */
    public static final byte[] a(String name, int recordId) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // The buffer is sized from the record itself, so an empty record gives a zero-length
            // array, not null.
            data = new byte[rs.getRecordSize(recordId)];
            System.arraycopy(rs.getRecord(recordId), 0, data, 0, data.length);
        } catch (InvalidRecordIDException ignored) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
        return data;
    }

}
