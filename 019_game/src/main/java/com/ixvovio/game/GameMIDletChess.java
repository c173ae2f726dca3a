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

import unnamed.ChessCanvas;
import unnamed.BoardState;
import unnamed.SearchNode;
import unnamed.SoundPlayer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import unnamed.SearchThread;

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
    // Pack flag 64 stands as loose-file flag 2 (the pack index and pack names are hidden): every
    // resource loads from "/" + id + extension.
    public static final byte[] a_20 = {0, 2, 6, 6, 6, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38,
            38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 6, 6, 38, 38, 6, 0, 6, 6, 6, 6, 6, 6,
            6, 0, 38, 0, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6, 6, 6, 0, 38};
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
    // Key code of a phone's clear key; this build reads none from the JAD.
    public static int clearKeyCode = -9999;
    public static String[] d_8 = null;
    public static StringBuffer b_12 = new StringBuffer();
    public static int J;
    public static final BoardState a_23 = new BoardState();
    public static BoardState b_13 = new BoardState();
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
    public static int fontHeight;
    public static int glyphBackground;
    public static char[] glyphChars;
    public static byte[] glyphWidths;
    public static short[] glyphOrigins;
    public static int glyphSpacing;
    public static char[] upperCasePairs = {'\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9',
            '\u00c9', '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1',
            '\u00c1', '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea',
            '\u00ca', '\u00ee', '\u00ce', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8',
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
    public static BoardState c_12;
    public static short[] c_13;
    public static int S = 0;
    private static int aC;
    private static int aD;
    private static int aE;
    private static int aF;
    public static int T;
    public static SearchNode[] a_28;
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
    public void startApp() {
        if (ChessCanvas.instance == null) {
            ChessCanvas.instance = new ChessCanvas();
            ChessCanvas.lastFrameTime = System.currentTimeMillis() - k_2;
            new Thread(a_13).start();
        } else if (i_5) {
            a(false);
        }
    }

    /**
     * a.e() runs after either branch, so it is called on every pause.
     */
    public void pauseApp() {
        if (i_5) {
            a(true);
        } else {
            ChessCanvas.pause();
        }
        ChessCanvas.resetKeys();
    }

    /**
     * i() runs before notifyDestroyed. a_13 is nulled last, so anything that reads the static
     * instance after this sees null.
     */
    public void destroyApp(boolean unconditional) {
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
        if (command == ChessCanvas.firstCommand) {
            ChessCanvas.keyBits |= 262144;
        }
        if (command == ChessCanvas.secondCommand) {
            ChessCanvas.keyBits |= 524288;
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
                ChessCanvas.loadGame();
                if (e_5) {
                    int score = d_3();
                    // h_5 is set only when a positive stored score s exists and the newly read
                    // score is higher. With s = 0, no score ever sets it.
                    if (score > s && s > 0) {
                        h_5 = true;
                    }
                }
                // The canvas is put on screen before n() starts.
                a(ChessCanvas.instance);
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
            ((Canvas) ChessCanvas.instance).repaint();
            ((Canvas) ChessCanvas.instance).serviceRepaints();
            af = 0;
        }
        af++;
    }

    public static final void b(int x, int y) {
        if (af > 10) {
            ((Canvas) ChessCanvas.instance).repaint();
            ((Canvas) ChessCanvas.instance).serviceRepaints();
            af = 0;
        }
        af++;
    }

    // Loading bar under the splash: ai of the e_2[0] resources loaded so far.
    public static final void drawProgressBar(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(2237081);
        graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, height, height);
        int filled = ai * width / e_2[0];
        graphics.setColor(15906560);
        graphics.fillRoundRect(x - 1, y - 1, filled + 2, height + 2, height, height);
        graphics.drawString(a_22(1), ChessCanvas.centerX, y + height + 5, 17);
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
                ChessCanvas.initLayout();
                ChessCanvas.loadImages();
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
        RecordStore rs = null;
        try {
            // The store is created if it does not exist. Any exception, including a recordId below
            // 1 (the padding loop never runs and setRecord fails), makes the method return false
            // instead of throwing.
            rs = RecordStore.openRecordStore(name, true);
            byte[] marker = new byte[]{0};
            // RMS record IDs start at 1 and are handed out in order, so one-byte filler records
            // are added until the store holds recordId records. setRecord can then overwrite that
            // ID. This relies on no record ever having been deleted from this store.
            while (rs.getNumRecords() < recordId) {
                rs.addRecord(marker, 0, marker.length);
            }
            rs.setRecord(recordId, data, 0, data.length);
        } catch (Exception ex) {
            result = false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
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


	/* === methods === */

	public static final void a(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch(Exception err) { }
	}

	public static final DataInputStream a_3(String storeName, int recordId) {
		DataInputStream stream = null;

		byte[] buf;
		if((buf = a(storeName, recordId)) != null)
			stream = new DataInputStream(new ByteArrayInputStream(buf));

		return stream;
	}

	public static final int a_4(String storeName, int recordId) {
		int size = -1;

		try {
			RecordStore recStore;
			size = (recStore = RecordStore.openRecordStore(storeName, false)).getRecordSize(recordId);
			recStore.closeRecordStore();
		} catch(Exception err) { }

		return(size);
	}

	public static final void a(GameMIDletChess midlet) {

		b = midlet;
		a_10 = midlet.getClass();
		d_4 = b_10;
		g = a_20;

		int typeCount = d_4.length;
		int total = 0;
		a_3 = new Object[typeCount][];
		e_2 = new int[typeCount];

		for(int type = 1; type < typeCount; type++) {
			int numRes;
			if((numRes = d_4[type]) > 0)
				a_3[type] = new Object[numRes];
			e_2[type] = total;

			total += numRes;
		}
		e_2[0] = total;
	}


	private static int k() throws IOException, RecordStoreException {
		try {
			int baseIdx = 0;
			int typeCount = d_4.length;

			for(int type = 1; type < typeCount; type++) {
				int numRes;
				if((numRes = d_4[type]) < 1)
					continue;

				for(int res = 0; res < numRes; res++) {
					ad();

					byte flags;
					if((flags = g[baseIdx + res]) == 0 || (flags & 8) != 0) {
						// nothing to load for this resource
						ai++;
						continue;
					}

					if((flags & 4) != 0) {
						if((flags & 2) != 0)
							d(type, res);
						else if((flags & 64) != 0)
							c(type, res);
					}

					a(++ai, e_2[0]);
					Thread.yield();
				}
				baseIdx += numRes;
			}

		} finally {
			a((OutputStream) null);
		}

		return 0;
	}

	// waits as long as loading is paused
	private static void ad() {
		while(true) {
			synchronized(a_8) {
				if(!E)
					return;
			}

			try {
				Thread.sleep(100L);
			} catch(InterruptedException err) { }
		}
	}

	private static void a(OutputStream unused)  {
		try {
			if(a_6 != null)
				a_6.close();
		} catch(Exception err) { }

		a_6 = null;
		a_7 = null;

		D = false;
	}


	// low 16 bits hold the image id, high bits the palette id
	public static final Image a_5(int packedId) {
		if(packedId == -1) return null;

		return a_6(packedId & 0xffff, packedId >> 16);
	}


	public static final Image a_6(int imageId, int paletteId) {
		Image img;

		if(imageId == -1)
			return null;

		if(a_3[1][imageId] == null)
			d(1, imageId);

		if((g[e_2[1] + imageId] & 32) != 0) {
			byte[] imageData = (byte[]) a_3[1][imageId];
			byte[] saved = null;
			int len = 0;

			if(paletteId != 0) {
				// swap the palette bytes at offset 41 with the requested palette
				byte[] palette;
				saved = new byte[len = (palette = a_7(6, paletteId)).length];

				System.arraycopy(imageData, 41, saved, 0, len);
				System.arraycopy(palette, 0, imageData, 41, len);
			}

			try {
				img = Image.createImage(imageData, 0, imageData.length);
			} catch(Exception err) {
				throw new RuntimeException((String) null);
			}

			if(paletteId != 0)  {
				// restore the original palette bytes
				System.arraycopy(saved, 0, imageData, 41, len);
			}
		} else {
			img = (Image) a_3[1][imageId];
		}

		return img;
	}

	public static final byte[] a_7(int type, int index) {
		if(a_3[type][index] == null)
			d(type, index);

		return (byte[]) a_3[type][index];
	}

	public static final DataInputStream a_8(int type, int index) {
		InputStream stream = a_10(type, index);
		return new DataInputStream(stream);
	}

	public static final InputStream a_10(int type, int index) {
		byte flags;
		InputStream stream;
		if(((flags = g[e_2[type] + index]) & 8) == 0 && (flags & 2) != 0) {
			stream = a_10.getResourceAsStream("/" + index + a_2[type]);
		} else if((flags & 8) == 0 && (flags & 64) != 0) {
			// open the packed file that holds this resource
			stream = a_10.getResourceAsStream("/" + a_5[type][index] + "");

			// skip to the resource's offset if needed
			try {
				if(a_4[type][index] > 0)
					stream.skip(a_4[type][index]);
			} catch(Exception err) {
			}

		} else {
			// otherwise read it from memory
			stream = new ByteArrayInputStream(a_7(type, index));
		}

		return stream;
	}

	public static final void a() throws IOException {
		InputStream is = a_10.getResourceAsStream("");

		DataInputStream res = new DataInputStream(is);

		a_4 = new int[d_4.length][];
		a_5 = new byte[d_4.length][];

		for(int type = 1; type < d_4.length; type++) {
			int count = res.readInt();
			a_4[type] = new int[count + 1];
			a_5[type] = new byte[count + 1];

			for(int idx = 1; idx <= count; idx++) {
				a_4[type][idx] = res.readInt();
				a_5[type][idx] = res.readByte();
			}
		}

		res.close();
	}

	public static final void c(int type, int index) {
		try {
			int base = e_2[type];

			byte flags;
			if(((flags = g[base + index]) & 8) == 0) {
				if((flags & 64) != 0) {
					if(a_4 == null) a();

					int start = a_4[type][index];
					int pos = start < 0 ? 0 : start;
					int end = a_4[type][index + 1];

					// avoid reopening the same packed file again and again
					if(a_6 != null && ag == a_5[type][index] && ah <= pos) {
						ah += a_7.skipBytes(pos - ah);
					} else {
						if(a_6 != null) {
							a_6.close();
							a_6 = null;
						}

						a_6 = a_10.getResourceAsStream("/" + a_5[type][index] + "");
						a_7 = new DataInputStream(a_6);
						ah = a_7.skipBytes(pos);
					}

					ag = a_5[type][index];

					// determine the size of the resource
					int size;
					if(end < 0) size = -end;
					else if(start < 0) size = end;
					else size = end - start;

					byte[] buf = new byte[size];

					a_7.readFully(buf, 0, size);
					ah += size;

					// close the packed file unless it should stay open
					if(!D) {
						try {
							a_6.close();
						} catch(IOException err) {
						}

						a_7 = null;
						a_6 = null;
					}

					int origType = type;
					if((flags & 32) != 0)
						type = 0;

					switch(type) {
					case 1:
						a_3[type][index] = Image.createImage(buf, 0, size);
						break;

					default:
						a_3[origType][index] = buf;
						break;
					}
				}

				// mark the resource as loaded
				g[base + index] |= 8;
			}
		} catch(Exception err) {
			throw new RuntimeException((String) null);
		}
	}

	public static final void d(int type, int index) {
		try {
			int base = e_2[type];

			byte flags;
			if(((flags = g[base + index]) & 8) == 0) {
				if((flags & 2) != 0) {
					StringBuffer path;

					// add the extension belonging to this type
					(path = new StringBuffer(8)).append("/");
					path.append(index);
					path.append(a_2[type]);

					int origType = type;
					if((flags & 32) != 0)
						type = 0;

					switch(type) {
					case 1:
						a_3[1][index] = Image.createImage(path.toString());
						break;

					default:
						a_3[origType][index] = a_11(path.toString());
						break;
					}

				} else if((flags & 64) != 0) {
					// resource stored in a packed file
					c(type, index);
				}

				// mark the resource as loaded
				g[base + index] |= 8;
			}
		} catch(Exception err) {
		}
	}

	public static final byte[] a_11(String path) throws IOException {
		byte[] chunk = new byte[5120];

		InputStream is = a_10.getResourceAsStream(path);

		DataInputStream in = new DataInputStream(is);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = chunk.length;
		int read;

		while((read = in.read(chunk, 0, length)) > 0) out.write(chunk, 0, read);

		is.close();

		return(out.toByteArray());
	}

	public static final boolean a_12(int type, int index) {
		if(index == -1) return false;

		// is the resource loaded?
		if(a_3[type][index] != null) {
			int base = e_2[type];

			// mark it as not loaded
			a_3[type][index] = null;
			g[base + index] &= ~8;

			return(true);
		}

		return(false);
	}

	public static final void b() {
		try {
			a(k(), (String) null);
		} catch(RecordStoreFullException err) {
			a(4, (String) null);
		} catch(RecordStoreException err) {
			a(3, (String) null);
		} catch(Throwable err) {
			a(2, (String) null);
		}
	}


	public static final void a(boolean paused) {
		synchronized(a_8) {
			E = paused;
		}
	}

	/* === tile set tables === */

	public static final void a_13(int aj) {
		GameMIDletChess.aj = aj;
	}

	public static final int a_14() {
		return aj;
	}

	public static final int b_2() {
		return f_2[aj];
	}

	public static final int c() {
		return g_3[aj];
	}

	public static final int b_3(int row, int col) {
		return b_4[row][aj * 3 + col];
	}

	public static final int a(boolean first, int col, boolean second) {
		int[] table = first ? (second ? n : l) : (second ? o : m);
		return table[aj * 3 + col];
	}

	/* === image getters === */

	public static final Image b(int tile) {
		return a_11[aj * 48 + tile];
	}

	public static final Image b_4(int set, int tile) {
		return a_11[set * 48 + tile];
	}

	public static final Image a(boolean alt, int num) {
		return b((alt ? 33 : 21) + num - 1);
	}

	public static final Image b(boolean alt, int num) {
		return b((alt ? 39 : 27) + num - 1);
	}

	public static final Image a_15(boolean first) {
		if(first)
			return b_2[aj];
		else
			return c_5[aj];
	}


	public static final Image a_16() {
		return b_2[aj];
	}


	public static final Image b_5() {
		return c_5[aj];
	}

	private static int d_2(int set, int slot) {
		return h[set * 9 + slot];
	}

	public static final void c_2() {
		int slot = 0;

		for(int set = 0; set < 3; set++) {
			for(int tile = 0; tile < 48; tile++) {
				if(GameMIDletChess.i[tile] > 0) {
					a_11[slot++] = a_6(GameMIDletChess.i[tile],
							d_2(set, "\u0000\u0000\u0000\u0000\u0001\u0001\u0002\u0002\u0003\u0003\u0004\u0004\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0005\u0005\u0005\u0005\u0005\u0005\u0006\u0006\u0006\u0006\u0006\u0006\u0005\u0005\u0005\u0005\u0005\u0005\u0006\u0006\u0006\u0006\u0006\u0006\u0007\u0007\u0008".charAt(tile)));
				} else {
					a_11[slot++] = null;
				}

				b(set * 48 + tile + 1, 144);
			}
		}

		for(int idx = 0; idx < 27; idx++)  {
			a_12(6, h[idx]);
		}

		for(int idx = 0; idx < GameMIDletChess.i.length; idx++) {
			a_12(1, GameMIDletChess.i[idx]);
		}

		GameMIDletChess.a_12 = b(4).getWidth();
		b_3 = b(4).getHeight();
		c_2 = b(2).getWidth();
		d_2 = b(2).getHeight();
		e_3 = b(0).getWidth();
		f = b(45).getWidth();
		g_2 = b(45).getHeight() / 5;
		h_2 = a(true, 6).getHeight();
	}


	public static final void d() {
		byte[] data;
		a(data = a_7(7, 1));

		for(int set = 0; set < 3; set++)	{
			b_2[set] = a_5(5);
			c_5[set] = a_6(5, 29);
		}

		a_12(1, 5);
		a_12(7, 1);
	}

	// fills the area with tiles base..base+3 in an alternating pattern
	public static final void a(Graphics gr, int base, int x0, int y0, int width, int height) {
		int rowStart = 0, step = 1;
		int right = width + x0;
		int bottom = height + y0;

		for(int y = y0; y < bottom; y += b_3) {
			int tile = rowStart;

			rowStart = 3 - rowStart;
			step = 4 - step;

			for(int x = x0; x < right; x += a_12) {
				gr.drawImage(b(base + tile), x, y, 0);
				tile = (tile + step) % 4;
			}
		}
	}

	public static final int b_6(int index) {
		return "Z[\\".charAt(index); // text ids 90, 91, 92
	}

	public static final void e() {
		a_17 = new Command("", 1, m_2);
		b_6 = new Command(" ", 1, m_2);
		c_3 = new Command(" ", 1, m_2);
		d_3 = new Command(" ", 1, m_2);

		e_4 = new Command("", 1, n_2);
		f_3 = new Command(" ", 1, n_2);
		h_4 = new Command(" ", 1, n_2);
		i_4 = new Command(" ", 1, n_2);
	}

	public static final void b(String fileName) {
		try {
			InputStream is;
			DataInputStream res;
			is = a_13.getClass().getResourceAsStream("/" + fileName);
			res = new DataInputStream(is);

			b(res);

			res.close();
		} catch(Exception err) {
		}
	}

	public static final void f() {
		String value;
		int num;

		value = a_17("SWP-Carrier-Id");
		if(value != null)
			Integer.parseInt(value);

		i_3 = 283;
		value = a_17("SWP-Device-Id");

		if(value != null && (num = Integer.parseInt(value)) > 0) {
			i_3 = num;
		}

		value = a_17("JAD_SK_PLACEMENT");
		if(value != null && Integer.parseInt(value) == 1) {
			b_5 = true;
		}

		if(b_5) {
			m_2 = 2;
			n_2 = 1;
		}

		value = a_17("CHEATS_ENABLED");
		a_15 = value == null ? false : value.toLowerCase().equals("true");

		a_16 = a_13.getAppProperty("MIDlet-Version");

		value = a_17("ms-multiLang");

		if(value != null) {
			if(value.equals("1")) {
				d_5 = true;
			} else {
				d_5 = false;
				d_6 = value;
			}
		}

		u = 30 * 40 * 1000;
		U = u;

		value = a_17("ENABLE_DEBUG");
		if(value != null)
			value.toLowerCase().equals("true");

		value = a_17("NO_HIDE_NOTIFY");
		if(value != null && !value.equals("true"))
			value.equals("false");

		value = a_17("ms-demoMode");

		if(value != null) {
			r = Integer.parseInt(value);

			if(r == 1 || r == 2)
				e_5 = true;
		}

		if(e_5) {
			value = a_17("Glu-Demo-Max-Activation-Count");
			if(value != null)
				GameMIDletChess.s = Integer.parseInt(value);

			value = a_17("ms-demoDuration");
			if(value != null)
				c_7 = Integer.parseInt(value);

			value = a_17("ms-demoUrl");
			if(value != null)
				e_6 = value;
		}

		value = a_17("");
		if(value != null) {
			t = Integer.parseInt(value);
		}

		value = a_17("ms-upSellUrl");
		if(value != null) {
			f_5 = value;
		}
	}

	/**
	 * Returns the trimmed attribute value for the corresponding key in the
	 * application descriptor or the jad file.
	 * @return attribute value or null if it is not set
	 * @param key attribute name
	 */
	public static final String a_17(String key) {
		String value;
		if((value = a_13.getAppProperty(key)) != null)
			return value.trim();
		return null;
	}


	public static final void g() {

		a_18 = System.currentTimeMillis();

		h();
		e();

		a_14 = Display.getDisplay(a_13);

		a(a_13);
		ChessCanvas.state = 2;

		a_13.a(ChessCanvas.instance);

		o();

		if(z != 255) {
			// a language was stored, use it instead of the descriptor's one
			d_5 = false;
			d_6 = b_9[z];

			h();
		}
	}

	public static final void h() {
		boolean found;

		if(!d_5) {
			found = false;

			if(d_6 != null) {
				for(int idx = 0; idx < b_9.length; idx++) {
					if(d_6.equals(b_9[idx])) {
						b(d_6);

						q = idx;

						found = true;
						break;
					}
				}
			}

			// unknown language? load the default one
			if(!found) {
				b("");
			}
		}
	}

	// Close the current screen and free memory
	public static final void i() {
		if(ChessCanvas.instance != null) {
			ChessCanvas.stop();
			ChessCanvas.instance = null;
		}
	}


	/***
	 * Sets the left / right soft key labels and commands.
	 * @param command Left Command or null for the default one.
	 * @param command1 Right Command or null for the default one.
	 */
	public static final void a(Command command, Command command1) {

		c_4 = "";
		GameMIDletChess.b_7 = "";

		if(command != null) {
			if(command == b_6) {
				if(A == 150)
					GameMIDletChess.b_7 = "";
				else
					GameMIDletChess.b_7 = a_22(121);
			} else if(command == c_3) {
				GameMIDletChess.b_7 = a_22(117);
			} else if(command == d_3) {
				GameMIDletChess.b_7 = a_22(123);
			}
		}

		if(command1 != null) {
			if(command1 == f_3) {
				c_4 = a_22(118);
			} else if(command1 == g_4) {
				c_4 = a_22(122);
			} else if(command1 == h_4) {
				c_4 = a_22(119);
			} else if(command1 == i_4) {
				c_4 = a_22(120);
			}
		}

		// swap the labels for the changed soft key placement
		if(b_5) {
			String tmpLabel = GameMIDletChess.b_7;

			GameMIDletChess.b_7 = c_4;
			c_4 = tmpLabel;
		}

		// change the commands
		ChessCanvas.firstCommand = (command == null) ? a_17 : command;
		ChessCanvas.secondCommand = (command1 == null) ? e_4 : command1;
	}

	public static final void b_7(int screen) {
		a((Command) null, (Command) null);
		i(screen);
		ChessCanvas.state = 1;
	}

	/**
	 * Called when the application is quit.
	 */
	public static final void j() {
		SoundPlayer.stop();
		a_13.notifyDestroyed();
		a_13 = null;
	}

	public static final void k_2() {
		SoundPlayer.setEnabled(true);
		for(int idx = 0; idx < a_19.length; idx++) {
			if(a_19[idx] != -1)
				SoundPlayer.preload(a_19[idx]);
		}
	}

	public static final void c(int score) {
		if(f_4) return;

		if(m_3)
			p = Math.max(p, score);
	}

	public static final void l() {
		if(c_6) {
			SoundPlayer.stop();
			c_6 = false;
		}

		if(l_3 && o_2 != -1) {
			a_18 = System.currentTimeMillis() + 3000L;
			SoundPlayer.play(o_2, 0);
		}

		o_2 = -1;

		if(m_3 && p != 0) {
			SoundPlayer.vibrate(a_14, p);
		}
		p = 0;
	}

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
        ChessCanvas.startThread();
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
        unnamed.ChessCanvas.resetKeys();
        // Restarts the frame clock so the first frame's elapsed time does not include loading.
        d_7 = System.currentTimeMillis();
    }
    // One frame of the main loop: pending input, timers, state update and repaint.
    public static final void p() {
        try {
            long now = System.currentTimeMillis();
            if (unnamed.SearchThread.pendingMove != -1) {
                int pending = unnamed.SearchThread.pendingMove;
                // Cleared before it is handled so the pending value is acted on exactly once, even
                // if handling throws.
                unnamed.SearchThread.pendingMove = -1;
                GameMIDletChess.a(pending, -1, true, true);
                GameMIDletChess.e(true);
            }
            // Tests bit 15 of a.e_2 (32768 = 1 << 15).
            if ((ChessCanvas.keyBits & 32768) != 0) {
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
            unnamed.ChessCanvas.clearKeyBits();
            // k_3 holds the requested mode and j_3 the current one. w() and x() only set the
            // request, and the switch happens here, between frames. C() runs only when leaving the
            // j_3 mode.
            if (k_3 != j_3) {
                if (!k_3) {
                    GameMIDletChess.C();
                }
                unnamed.ChessCanvas.resetKeys();
                j_3 = k_3;
                GameMIDletChess.y();
            }
            ab = GameMIDletChess.a(ab, 9, true);
        }
        catch (Exception exception) {
        }
        ((Canvas)unnamed.ChessCanvas.instance).repaint();
        ((Canvas)unnamed.ChessCanvas.instance).serviceRepaints();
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
                    dataInputStream.readFully(b_13.squares);
                    // The side to move is not stored but derived from the parity of K. K = 0 or 4
                    // gives true, K = 3 gives false. Writing an extra half-move without bumping K
                    // would flip it.
                    b_13.whiteToMove = K % 2 == 0;
                    b_13.whiteQueenCastle = dataInputStream.readBoolean();
                    b_13.whiteKingCastle = dataInputStream.readBoolean();
                    b_13.blackQueenCastle = dataInputStream.readBoolean();
                    b_13.blackKingCastle = dataInputStream.readBoolean();
                    b_13.enPassantSquare = dataInputStream.readInt();
                    b_13.halfMoveClock = dataInputStream.readInt();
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
                dataOutputStream.write(b_13.squares);
                dataOutputStream.writeBoolean(b_13.whiteQueenCastle);
                dataOutputStream.writeBoolean(b_13.whiteKingCastle);
                dataOutputStream.writeBoolean(b_13.blackQueenCastle);
                dataOutputStream.writeBoolean(b_13.blackKingCastle);
                dataOutputStream.writeInt(b_13.enPassantSquare);
                dataOutputStream.writeInt(b_13.halfMoveClock);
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
            unnamed.SearchThread.abort();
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
                unnamed.ChessCanvas.titleImage = null;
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
                // the about text is 172, the one F() fills with version and device id
                GameMIDletChess.c(GameMIDletChess.a_22(172));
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
            // not 1, the entries at m(0) and m(1), where they still exist, get twice the width of
            // text 120 (with the counters zeroed m(0) is -1).
            aq = 0;
            ar = 0;
            if (F_2 != 1 && GameMIDletChess.m(0) >= 0) {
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
                int lineHeight = ChessCanvas.rowHeight;
                at = ChessCanvas.statusY / 3 + 0;
                // Rows are lineHeight + 5 apart, and the + 5 in the numerator covers the missing
                // gap after the last row. With a.c = 320 and a.j = 15: at = 106, aw = min(aq, 219
                // / 20) = 10, aA = 195, at = (320 + 106 - 195) / 2 = 115.
                aw = Math.min(aq, (ChessCanvas.statusY - at + 5) / (lineHeight + 5));
                // Largest scroll offset; 0 when all items fit.
                ay = Math.max(0, aq - aw);
                aA = aw * (lineHeight + 5) - 5;
                at = (ChessCanvas.statusY + at - aA) / 2;
                for (int i = 0; i < aq; ++i) {
                    w_2[i + 1] = (i + 1) * (lineHeight + 5);
                }
                break;
            }
            case 2: {
                at = ChessCanvas.statusY / 3;
                if (j_4 != null) {
                    au = ChessCanvas.rowHeight + 4 + 10;
                }
                av = ChessCanvas.statusY - at - au - 10 - 5;
                if (A != 33) {
                    GameMIDletChess.a((Graphics)null, -1);
                    break;
                }
                aw = (av - 4 - 10) / ChessCanvas.rowHeight - 1;
                // The division needs aw above 1.
                ay = Math.max(0, (GameMIDletChess.e_5() - 2) / (aw - 1));
                ax = ay;
                break;
            }
            case 3: 
            case 4: {
                if (j_4 != null) {
                    au = ChessCanvas.rowHeight + 4 + 10;
                }
                av = ChessCanvas.statusY - at - au - 20 - 0;
                GameMIDletChess.a((Graphics)null, -1);
            }
        }
    }

    public static final void a(int itemId, int state, int textId) {
        a(itemId, state, a_22(textId), -1);
    }

    public static final void a(int itemId, int state, String text) {
        a(itemId, state, text, -1);
    }

    public static final void a(int itemId, int state, Object content) {
        a(itemId, state, content, -1);
    }

    // Appends a menu row; an item id of -1 marks a row that cannot be selected.
    public static final void a(int itemId, int state, Object content, int extra) {
        s_2[aq] = itemId;
        r_2[aq] = state;
        a_21[aq] = content;
        t_2[aq] = extra;
        u_2[aq] = 0;
        v_2[aq] = aq;
        aq++;
        if (itemId != -1) {
            ar++;
        }
    }

    // Per-frame menu update: scrolls the view and reacts to the pressed keys on the current screen.
    public static final void e_3(int elapsed) {
        int fire = (ChessCanvas.keyBits & 0x40010) != 0 ? 1 : 0;
        int back = (ChessCanvas.keyBits & 0x80000) != 0 ? 1 : 0;
        int left = (ChessCanvas.keyBits & 4) != 0 ? 1 : 0;
        int right = (ChessCanvas.keyBits & 8) != 0 ? 1 : 0;
        int up = (ChessCanvas.keyBits & 1) != 0 ? 1 : 0;
        int down = (ChessCanvas.keyBits & 2) != 0 ? 1 : 0;
        ap += elapsed;
        al += elapsed;
        if (!G && D_2 != E_2) {
            D_2 = E_2;
        }
        if (D_2 < E_2) {
            D_2 = Math.min(D_2 + elapsed, E_2);
            return;
        }
        if (D_2 > E_2) {
            D_2 = Math.max(E_2, D_2 - elapsed);
            return;
        }
        if (ar > 1) {
            // Move the cursor to the previous/next selectable row, marking both rows for redraw.
            if (up != 0) {
                B |= 1 << ak;
                do {
                    ak = (ak + aq - 1) % aq;
                } while (s_2[ak] == -1);
                B |= 1 << ak;
            } else if (down != 0) {
                B |= 1 << ak;
                do {
                    ak = (ak + 1) % aq;
                } while (s_2[ak] == -1);
                B |= 1 << ak;
            }
            int row;
            if ((row = v_2[ak]) != -1) {
                if (row < ax) {
                    ax = row;
                    B = -1;
                }
                while (w_2[row + 1] - 5 - w_2[ax] > aA) {
                    ax++;
                    B = -1;
                }
            }
        }
        if (F_2 == 5 || A == 33) {
            if (up != 0 && ax > 0) {
                ax--;
                B = -1;
            } else if (down != 0 && ax < ay) {
                ax++;
                B = -1;
            }
        }
        int selected = ar > 0 ? s_2[ak] : -1;
        switch (A) {
            case 1:
                if (fire != 0) {
                    l_3 = selected == 1;
                    s();
                    i(5);
                    break;
                }
                if (back != 0) {
                    j();
                }
                break;
            case 2:
                if (fire == 0 && back == 0) {
                    break;
                }
                j();
                break;
            case 5:
                if (ap < 2500 && ChessCanvas.keyBits == 0) {
                    break;
                }
                i(6);
                break;
            case 6:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            if (e_5 && h_5) {
                                i(97);
                                break;
                            }
                            g(7);
                            break;
                        case 1:
                            g(15);
                            break;
                        case 2:
                            g(18);
                            break;
                        case 4:
                            g(30);
                            break;
                        case 6:
                            if (!a_18(e_6)) {
                                i(6);
                            }
                            break;
                        case 7:
                            g(100);
                            break;
                        case 8:
                            {
                                int nextScreen = 153;
                                if (t == 1 || f_5.equals("")) {
                                    nextScreen = 152;
                                }
                                g(nextScreen);
                                break;
                            }
                        case 15:
                            g(16);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    g(30);
                }
                break;
            case 7:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            if (!e_5) {
                                if (a_19()) {
                                    g(8);
                                    break;
                                }
                                g(10);
                                break;
                            }
                            g(10);
                            break;
                        case 1:
                            if (!e_5) {
                                if (b_8()) {
                                    g(11);
                                    break;
                                }
                                g(13);
                                break;
                            }
                            g(13);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 8:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            g(9);
                            break;
                        case 1:
                            B();
                            B();
                            I();
                            E();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 9:
                i(10);
                break;
            case 10:
                if (left == 0 && right == 0) {
                    if (fire != 0) {
                        x = n(0);
                        y = n(1);
                        p_2 = n(2) == 0;
                        s();
                        B();
                        h(8);
                        B();
                        M = x == 1 ? 1 : 2;
                        k(c_8[n(1)]);
                        E();
                        break;
                    }
                    if (back != 0) {
                        B();
                    }
                    break;
                }
                h(ak, left != 0 ? -1 : 1);
                break;
            case 11:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            g(12);
                            break;
                        case 1:
                            B();
                            B();
                            K();
                            E();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 12:
                i(13);
                break;
            case 13:
                if (left == 0 && right == 0) {
                    if (fire != 0) {
                        p_2 = n(2) == 0;
                        n_3 = n(3) == 0;
                        s();
                        B();
                        h(11);
                        B();
                        M = 3;
                        J();
                        E();
                        break;
                    }
                    if (back != 0) {
                        B();
                    }
                    break;
                }
                h(ak, left != 0 ? -1 : 1);
                break;
            case 14:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            g(15);
                            break;
                        case 1:
                            g(16);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 15:
                if (left == 0 && right == 0) {
                    if (back != 0) {
                        o_3 = n(2) == 0;
                        p_2 = n(3) == 0;
                        if (!G || M == 3) {
                            n_3 = n(4) == 0;
                        }
                        if (G) {
                            M();
                        }
                        B();
                        s();
                    }
                    break;
                }
                switch (selected) {
                    case 0:
                        t();
                        e(0, l_3 ? 0 : 1);
                        break;
                    case 1:
                        u();
                        e(1, m_3 ? 0 : 1);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        h(ak, left != 0 ? -1 : 1);
                        break;
                    case 5:
                        // Cycle through the available languages, wrapping at both ends.
                        if (left != 0) {
                            q--;
                            if (q < 0) {
                                q = c_9.length - 1;
                            }
                        } else if (right != 0) {
                            q++;
                            if (q >= c_9.length) {
                                q = 0;
                            }
                        }
                        d_6 = b_9[q];
                        h();
                        F();
                        z = q;
                        s();
                        a(null, f_3);
                        ae();
                        ((Canvas) ChessCanvas.instance).repaint();
                        ((Canvas) ChessCanvas.instance).serviceRepaints();
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                if (fire != 0 && ak != w) {
                    a_13(ak);
                    g(17);
                    break;
                }
                if (fire == 0 && back == 0) {
                    break;
                }
                B();
                break;
            case 17:
                w = a_14();
                s();
                B();
                B();
                if (G) {
                    B();
                    B();
                    E();
                }
                break;
            case 18:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            g(19);
                            break;
                        case 2:
                            g(24);
                            break;
                        case 3:
                            g(27);
                            break;
                        case 4:
                            g(28);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 19:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            g(20);
                            break;
                        case 1:
                            g(21);
                            break;
                        case 2:
                            g(22);
                            break;
                        case 3:
                            g(23);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                if (back != 0) {
                    B();
                }
                break;
            case 24:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            g(25);
                            break;
                        case 1:
                            g(26);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            case 30:
                j();
                break;
            case 31:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            O();
                            B();
                            E();
                            break;
                        case 1:
                            i(32);
                            break;
                        case 2:
                            g(18);
                            break;
                        case 3:
                            g(15);
                            break;
                        case 4:
                            B();
                            E();
                            u_3 = true;
                            break;
                        case 5:
                            g(33);
                            break;
                        case 6:
                            g(36);
                            break;
                        case 16:
                            g(16);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (back != 0) {
                    B();
                    E();
                }
                break;
            case 32:
                if (fire == 0 && back == 0) {
                    break;
                }
                SearchThread.abort();
                B();
                G = false;
                break;
            case 33:
                if (fire == 0 && back == 0) {
                    break;
                }
                B();
                break;
            case 34:
                if (aq > 1) {
                    "\0\u0001\u0002\u0003\u0004\u0003".length();
                }
                if (fire == 0 && back == 0) {
                    break;
                }
                i(35);
                break;
            case 35:
                if (fire != 0 && selected != 2) {
                    if (selected == 1) {
                        G = false;
                        f(7);
                        if (M == 3) {
                            i(13);
                            break;
                        }
                        i(10);
                        break;
                    }
                    B();
                    E();
                    break;
                }
                if (back != 0) {
                    B();
                    E();
                    break;
                }
                if (fire != 0) {
                    G = false;
                    B();
                }
                break;
            case 36:
                B();
                G = false;
                if (e_5) {
                    i(98);
                    break;
                }
                if (M == 3) {
                    c(false);
                } else {
                    b(false);
                }
                i(6);
                break;
            case 37:
                if (fire != 0 && selected == 1) {
                    f(7);
                    if (M == 3) {
                        i(13);
                        break;
                    }
                    i(10);
                    break;
                }
                if (fire == 0 && back == 0) {
                    break;
                }
                B();
                if (r > 0) {
                    i(6);
                }
                break;
            case 97:
                if (fire != 0) {
                    if (r == 2 && !e_6.equals("") && !a_18(e_6)) {
                        i(99);
                    }
                    break;
                }
                if (back != 0) {
                    af();
                }
                break;
            case 98:
                if (fire != 0) {
                    if (r == 2 && !e_6.equals("") && !a_18(e_6)) {
                        i(99);
                    }
                    break;
                }
                if (back != 0) {
                    j();
                }
                break;
            case 99:
                if (back != 0) {
                    af();
                }
                break;
            case 100:
                if (fire != 0) {
                    b_8 = -1L;
                    g(7);
                    break;
                }
                if (back != 0) {
                    j();
                }
                break;
            case 150:
                if (fire != 0) {
                    switch (selected) {
                        case 0:
                            b(b_9[0]);
                            break;
                        case 1:
                            b(b_9[2]);
                            break;
                        case 2:
                            b(b_9[1]);
                            break;
                        case 3:
                            b(b_9[3]);
                            break;
                        case 4:
                            b(b_9[4]);
                            break;
                        default:
                            b("lang.dat");
                            break;
                    }
                    F();
                    if (!g_5 && z == 255) {
                        i(1);
                    } else {
                        i(5);
                    }
                    if (z == 255) {
                        z = selected == 1 ? 2 : selected == 2 ? 1 : selected; // the index into b_9 of the file loaded above
                        q = z;
                        s();
                        al = 0;
                    }
                }
                break;
            case 151:
                if (a_15) {
                    if (fire != 0) {
                        B();
                        F = true;
                        F = false;
                        G = true;
                        w();
                        switch (selected) {
                            case 0:
                                if (M == 2) {
                                    l_2(1);
                                } else if (M == 1) {
                                    l_2(5);
                                }
                                m_2(34);
                                break;
                            case 1:
                                if (M == 2) {
                                    l_2(6);
                                } else if (M == 1) {
                                    l_2(2);
                                }
                                m_2(34);
                                break;
                            case 2:
                                l_2(3);
                                m_2(34);
                                break;
                            case 3:
                                l_2(4);
                                m_2(34);
                                break;
                            case 4:
                                l_2(9);
                                m_2(34);
                                break;
                            default:
                                B();
                                E();
                                break;
                        }
                        break;
                    }
                    if (back != 0) {
                        B();
                        E();
                    }
                }
                break;
            case 152:
                if (back != 0) {
                    B();
                }
                break;
            case 153:
                if (fire != 0) {
                    if (!a_18(f_5)) {
                        i(152);
                    }
                    break;
                }
                if (back != 0) {
                    B();
                }
                break;
            default:
                break;
        }
        if (D_2 == E_2) {
            if (am != 0) {
                C();
            }
            if (F) {
                F = false;
                G = true;
                w();
            }
        }
    }

    // Ends the running game and goes back to screen 6.
    private static void af() {
        G = false;
        if (M == 3) {
            c(false);
        } else {
            b(false);
        }
        h_5 = false;
        ao = 0;
        i(6);
    }

    public static final void a(Graphics graphics) {
        // C counts frames down and B is cleared only once it reaches zero.
        if (GameMIDletChess.C > 0) {
            --GameMIDletChess.C;
        }
        if (GameMIDletChess.C <= 0) {
            GameMIDletChess.B = 0;
        }
        switch (GameMIDletChess.F_2) {
            case 0: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                break;
            }
            case 1: {
                GameMIDletChess.b(graphics);
                break;
            }
            case 2: 
            case 4: {
                GameMIDletChess.c(graphics);
                break;
            }
            case 3: 
            case 5: {
                // Centres the tile grid and splits the leftover pixels across both sides. Java's %
                // keeps the dividend's sign, so the offset lies in (-a_12, 0]. Width 180 with
                // tiles of 16 gives (2 - 16) % 16 = -14. Width 176 gives -16 % 16 = 0. The drawn
                // width adds back the offset so the right edge is still covered.
                int offsetX = (ChessCanvas.screenWidth % GameMIDletChess.a_12 / 2 - GameMIDletChess.a_12) % GameMIDletChess.a_12;
                int offsetY = (ChessCanvas.statusY % GameMIDletChess.b_3 / 2 - GameMIDletChess.b_3) % GameMIDletChess.b_3;
                GameMIDletChess.a(graphics, 4, offsetX, offsetY, ChessCanvas.screenWidth - offsetX, ChessCanvas.statusY - offsetY);
            }
        }
        if (GameMIDletChess.F_2 == 2 || GameMIDletChess.F_2 == 4) {
            GameMIDletChess.a(graphics, false);
        }
        switch (GameMIDletChess.A) {
            case 2: {
                graphics.setColor(0xFFFFFF);
                graphics.drawString(GameMIDletChess.h_6, 0, 0, 0);
                break;
            }
            case 5: {
                graphics.drawImage(ChessCanvas.titleImage, 0, 0, 0);
                if (GameMIDletChess.e_5) {
                    GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.a_22(147), ChessCanvas.screenWidth - 1, 1, 24);
                }
                ((Canvas)ChessCanvas.instance).repaint();
            }
        }
        int y = GameMIDletChess.at;
        if (GameMIDletChess.F_2 == 5) {
            int top = 0;
            if (GameMIDletChess.j_4 != null) {
                top = 16 + ChessCanvas.rowHeight;
                int titleHeight = ChessCanvas.rowHeight + 4 + 2;
                int titleWidth = GameMIDletChess.as + 8 + 12;
                // Centres the title box in the top band. Band 16+a.j and box a.j+6 give a top
                // margin of 5 whatever a.j is.
                GameMIDletChess.a(graphics, ChessCanvas.centerX - titleWidth / 2, (top - titleHeight) / 2, titleWidth, titleHeight, 0, true, 2, false);
                GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.j_4, ChessCanvas.centerX, 8, 17);
            }
            GameMIDletChess.a(graphics, 0, top, ChessCanvas.screenWidth, ChessCanvas.statusY - top, 0, false, 3, false);
            // The first line shown is ax*(aw-1), matching the overlap of one line per scroll step.
            GameMIDletChess.a(graphics, GameMIDletChess.k_4, 8, top + 8, GameMIDletChess.a_16(), 2, GameMIDletChess.ax * (GameMIDletChess.aw - 1), GameMIDletChess.aw, 20);
            if (GameMIDletChess.ay > 0) {
                GameMIDletChess.a(graphics, ChessCanvas.screenWidth - 8 - GameMIDletChess.c_2, top + 8, ChessCanvas.statusY - top - 16);
            }
        } else {
            switch (GameMIDletChess.F_2) {
                case 2: {
                    int range = ChessCanvas.statusY - y;
                    // eased slide of the panel, D_2 runs from 0 to 500
                    int shown = GameMIDletChess.D_2 > GameMIDletChess.E_2 ? range * GameMIDletChess.D_2 * GameMIDletChess.D_2 / 250000 : range - range * (500 - GameMIDletChess.D_2) * (500 - GameMIDletChess.D_2) / 250000;
                    // Quadratic easing over 0..500: E_2 is 0 for an ease-in and 500 (set in i) for
                    // an ease-out. With range 200 and D_2 250, ease-in shows 200*250*250/250000 =
                    // 50 and ease-out shows 200 - 50 = 150. Both give 0 at D_2 0 and the full
                    // range at 500.
                    y = ChessCanvas.statusY - shown;
                    GameMIDletChess.a(graphics, 0, y, ChessCanvas.screenWidth, ChessCanvas.statusY - y, 0, false, 3, false);
                    if (GameMIDletChess.ay <= 0 || GameMIDletChess.A == 33) break;
                    int barY = y + 10 + GameMIDletChess.au;
                    GameMIDletChess.a(graphics, ChessCanvas.screenWidth - 8 - GameMIDletChess.c_2, barY, GameMIDletChess.aA);
                    break;
                }
                case 3: 
                case 4: {
                    int boxWidth = GameMIDletChess.az + 16;
                    if (boxWidth < ChessCanvas.screenWidth && GameMIDletChess.F_2 == 3) {
                        // For F_2 3, widens a narrower box halfway toward the screen width.
                        // Content 100 gives 116, which becomes 146 on a 176-wide screen.
                        boxWidth = (ChessCanvas.screenWidth + boxWidth) / 2;
                    }
                    int boxX = (ChessCanvas.screenWidth - boxWidth) / 2;
                    int boxHeight = GameMIDletChess.aA + 20;
                    // Centres the box and its au-high top part together. The box itself is drawn
                    // au lower.
                    y = (ChessCanvas.statusY - GameMIDletChess.aA - 20 - GameMIDletChess.au) / 2;
                    GameMIDletChess.a(graphics, boxX, y + GameMIDletChess.au, boxWidth, boxHeight, 0, true, 3, false);
                    if (GameMIDletChess.ay <= 0) break;
                    int barY = y + 10 + GameMIDletChess.au;
                    GameMIDletChess.a(graphics, boxX + boxWidth - 8 - GameMIDletChess.c_2, barY, GameMIDletChess.aA);
                }
            }
            if (GameMIDletChess.j_4 != null && (GameMIDletChess.F_2 == 2 || GameMIDletChess.F_2 == 3)) {
                int titleWidth = GameMIDletChess.as + 8;
                int titleX = ChessCanvas.centerX - titleWidth / 2;
                int titleY = y + (GameMIDletChess.F_2 == 2 ? 10 : 0);
                if (GameMIDletChess.F_2 == 2) {
                    GameMIDletChess.a(graphics, titleX, titleY, titleWidth, ChessCanvas.rowHeight + 4, GameMIDletChess.l(0), false);
                } else {
                    GameMIDletChess.a(graphics, titleX - 6, titleY - 1, titleWidth + 12, ChessCanvas.rowHeight + 4 + 2, 0, true, 2, false);
                }
                GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.j_4, titleX + titleWidth / 2, titleY + 2, 17);
            }
            if (GameMIDletChess.aq > 0) {
                switch (GameMIDletChess.F_2) {
                    case 1: {
                        if (GameMIDletChess.e_5 && GameMIDletChess.e_5) {
                            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.a_22(147), ChessCanvas.screenWidth - 1, 1, 24);
                        }
                        int height = GameMIDletChess.b(1).getHeight();
                        y = GameMIDletChess.at;
                        for (int row = GameMIDletChess.ax; row < GameMIDletChess.ax + GameMIDletChess.aw; ++row) {
                            int textX = ChessCanvas.centerX - GameMIDletChess.u_2[row] / 2;
                            // The mask has every bit set, and the shift uses row mod 32, so the
                            // test holds for every row.
                            if ((~0 & 1 << row) != 0) {
                                graphics.setClip(0, y - 3, ChessCanvas.screenWidth, height + 0);
                                GameMIDletChess.b(graphics);
                                graphics.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                                if (row == GameMIDletChess.ak) {
                                    // The arrows on both sides move outward by the wave offset, so
                                    // they bob away from the text in step.
                                    graphics.drawImage(GameMIDletChess.b(1), textX - 1 - GameMIDletChess.c_3(2, 200), y - 3, 24);
                                    graphics.drawImage(GameMIDletChess.b(0), textX + GameMIDletChess.u_2[row] + 1 + GameMIDletChess.c_3(2, 200), y - 3, 20);
                                    // Marks this row as drawn. The marks stay until C counts down
                                    // to zero at the start of a frame.
                                    GameMIDletChess.B |= 1 << row;
                                }
                                GameMIDletChess.a(graphics, GameMIDletChess.a_15(row == GameMIDletChess.ak), (String)GameMIDletChess.a_21[row], textX, y, 20);
                            }
                            y += height + 5;
                        }
                        if (GameMIDletChess.ay <= 0) break;
                        GameMIDletChess.a(graphics, ChessCanvas.screenWidth - 8 - GameMIDletChess.c_2, GameMIDletChess.at, y - GameMIDletChess.at - 5);
                        break;
                    }
                    case 0: {
                        int lineHeight = ChessCanvas.rowHeight;
                        // Centres the items vertically with a 2-pixel gap. Height 200, line height
                        // 12 and three items give (200-36-4)/2 = 80, so rows start at 80, 94 and
                        // 108.
                        y = (ChessCanvas.statusY - lineHeight * GameMIDletChess.aq - 2 * (GameMIDletChess.aq - 1)) / 2;
                        for (int item = 0; item < GameMIDletChess.aq; ++item) {
                            Image image = GameMIDletChess.a_16();
                            if (item == GameMIDletChess.ak) {
                                image = GameMIDletChess.b_5();
                                graphics.setColor(0xFFFF00);
                            } else {
                                graphics.setColor(0);
                            }
                            // Starts one pixel above and is two pixels taller, so the bar also
                            // covers the gaps between items.
                            graphics.fillRect(0, y - 1, ChessCanvas.screenWidth, lineHeight + 2);
                            GameMIDletChess.a(graphics, image, (String)GameMIDletChess.a_21[item], ChessCanvas.centerX, y, 17);
                            y += lineHeight + 2;
                        }
                        break;
                    }
                    case 2: 
                    case 3: 
                    case 4: {
                        if (GameMIDletChess.e_5 && GameMIDletChess.A == 6) {
                            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.a_22(147), ChessCanvas.screenWidth - 1, 1, 24);
                        }
                        GameMIDletChess.a(graphics, y);
                    }
                }
            }
        }
        switch (GameMIDletChess.A) {
            case 33: {
                Image leftImage = GameMIDletChess.a(true, 1);
                Image rightImage = GameMIDletChess.b(true, 1);
                int boxY = y + 10 + GameMIDletChess.au;
                int listWidth = ChessCanvas.screenWidth - 16;
                int boxWidth = (listWidth - 8) / 2;
                int boxHeight = ChessCanvas.rowHeight + 4;
                int leftOffset;
                // Both images start two image widths in from their box edge. M 1 or 2 swaps one
                // side to b_11 at offset I.
                int rightOffset = leftOffset = leftImage.getWidth() * 2;
                int leftCenter = 8 + (boxWidth + leftOffset) / 2;
                int rightCenter = ChessCanvas.screenWidth - 8 - (boxWidth + rightOffset) / 2;
                switch (GameMIDletChess.M) {
                    case 1: {
                        leftImage = GameMIDletChess.b_11;
                        leftOffset = GameMIDletChess.I;
                        break;
                    }
                    case 2: {
                        rightImage = GameMIDletChess.b_11;
                        rightOffset = GameMIDletChess.I;
                    }
                }
                GameMIDletChess.a(graphics, 8, boxY, boxWidth, boxHeight, 2, false);
                GameMIDletChess.a(graphics, ChessCanvas.screenWidth - 8 - boxWidth, boxY, boxWidth, boxHeight, 2, false);
                graphics.drawImage(leftImage, 8 + leftOffset, boxY + boxHeight - 2, 40);
                graphics.drawImage(rightImage, ChessCanvas.screenWidth - 8 - rightOffset, boxY + boxHeight - 2, 36);
                String leftTitle = GameMIDletChess.a_22(110);
                String rightTitle = GameMIDletChess.a_22(108);
                GameMIDletChess.a(graphics, GameMIDletChess.a_16(), leftTitle, leftCenter, boxY + 2, 17);
                GameMIDletChess.a(graphics, GameMIDletChess.b_5(), rightTitle, rightCenter, boxY + 2, 17);
                int rowY = boxY + (boxHeight + 10);
                if (GameMIDletChess.ay > 0) {
                    listWidth -= 8 + GameMIDletChess.c_2;
                    GameMIDletChess.a(graphics, ChessCanvas.screenWidth - 8 - GameMIDletChess.c_2, rowY, GameMIDletChess.aw * ChessCanvas.rowHeight);
                }
                graphics.setColor(GameMIDletChess.b_3(0, 2));
                // Same paging as the text view: each step advances aw-1 rows.
                int first = GameMIDletChess.ax * (GameMIDletChess.aw - 1);
                int count = GameMIDletChess.e_5();
                // Stops at the last entry even when the page has room for more.
                for (int row = first; row < first + GameMIDletChess.aw && row < count; ++row) {
                    String number = String.valueOf(row + 1);
                    String leftText = GameMIDletChess.a(row, true);
                    String rightText = GameMIDletChess.a(row, false);
                    int leftWidth = GameMIDletChess.b_10(leftText);
                    int rightWidth = GameMIDletChess.b_10(rightText);
                    // The left entry never starts over the row number. The right entry never
                    // starts before the left entry ends, even when the centred position would
                    // overlap.
                    int leftX = Math.max(leftCenter - leftWidth / 2, 8 + GameMIDletChess.b_10(number) + 1);
                    int rightX = Math.max(rightCenter - rightWidth / 2, leftX + leftWidth + 1);
                    // Shades every other row. The colour was set once before the loop.
                    if (row % 2 == 0) {
                        graphics.fillRect(8, rowY, listWidth, ChessCanvas.rowHeight);
                    }
                    GameMIDletChess.a(graphics, GameMIDletChess.b_5(), number, 8, rowY, 0);
                    GameMIDletChess.a(graphics, GameMIDletChess.a_16(), leftText, leftX, rowY, 20);
                    GameMIDletChess.a(graphics, GameMIDletChess.b_5(), rightText, rightX, rowY, 20);
                    rowY += ChessCanvas.rowHeight;
                }
            }
        }
        // The bottom strip from a.c, a.k high, is cleared to black before its texts are drawn.
        if (GameMIDletChess.c_4(GameMIDletChess.A) != 0 || GameMIDletChess.A == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, ChessCanvas.statusY, ChessCanvas.screenWidth, ChessCanvas.rowStep);
            // Subtraction binds tighter than >>, so this is (width - text width) / 2. A width of
            // 176 and text of 60 give 58.
            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.b_7, ChessCanvas.screenWidth - GameMIDletChess.b_10(GameMIDletChess.b_7) >> 1, ChessCanvas.statusY + 1, 20);
            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.c_4, ChessCanvas.screenWidth - 1, ChessCanvas.statusY + 1, 24);
        }
    }

    public static final void b(Graphics graphics) {
        graphics.drawImage(ChessCanvas.bannerImage, 0, 0, 0);
    }

    /**
     * Pushes a screen with no saved focus (-1), so returning to it picks a default item.
     */
    public static final void f(int screen) {
        GameMIDletChess.p_3[GameMIDletChess.ao] = screen;
        GameMIDletChess.q_2[GameMIDletChess.ao] = -1;
        ++GameMIDletChess.ao;
    }

    /**
     * Saves the screen the user returns to, along with its focused item. If a change is already
     * pending, the pending screen is saved instead of the current one. p_3 and q_2 always move
     * together under ao.
     */
    public static final void g(int screen) {
        if (GameMIDletChess.am == 0) {
            GameMIDletChess.p_3[GameMIDletChess.ao] = GameMIDletChess.A;
            GameMIDletChess.q_2[GameMIDletChess.ao++] = GameMIDletChess.ak;
        } else {
            GameMIDletChess.p_3[GameMIDletChess.ao] = GameMIDletChess.am;
            GameMIDletChess.q_2[GameMIDletChess.ao++] = GameMIDletChess.an;
        }
        GameMIDletChess.i(screen);
    }

    /**
     * Pops only if the given screen is the queued one or, with none queued, the current one.
     */
    public static final void h(int screen) {
        if (GameMIDletChess.am == screen || GameMIDletChess.am == 0 && GameMIDletChess.A == screen) {
            GameMIDletChess.B();
        }
    }

    /**
     * Pops the screen stack. Nothing happens when it is empty. The focus must be restored after i,
     * because i resets an to -1.
     */
    public static final void B() {
        if (GameMIDletChess.ao > 0) {
            GameMIDletChess.i(GameMIDletChess.p_3[--GameMIDletChess.ao]);
            GameMIDletChess.an = GameMIDletChess.q_2[GameMIDletChess.ao];
        }
    }

    /**
     * Only queues the screen; C applies it. E_2 selects the easing used by the slide-in.
     */
    public static final void i(int screen) {
        GameMIDletChess.am = screen;
        GameMIDletChess.an = -1;
        GameMIDletChess.E_2 = 0;
        if (GameMIDletChess.c_4(screen) == 2) {
            GameMIDletChess.E_2 = 500;
        }
    }

    /**
     * Applies the change queued in am; am 0 means nothing is queued. ak takes the saved focus
     * before am is cleared. Case 16 still reads an to tell a restored focus from a fresh entry.
     */
    public static final void C() {
        if (am != 0) {
            A = am;
            GameMIDletChess.ae();
            ak = an;
            if (ak == -1 && ar > 0) {
                ak = 0;
                // Skips entries whose s_2 is -1. This needs at least one entry that is not -1, or
                // the index runs past the array.
                while (GameMIDletChess.s_2[ak] == -1) {
                    ++ak;
                }
            }
            D();
            // Cleared after the switch so the next call does not apply the same change again.
            am = 0;
            ap = 0;
            a_22.setLength(0);
            q_3 = false;
            r_3 = true;
            switch (A) {
                case 5: {
                    d(131074);
                    break;
                }
                case 16: {
                    if (an != -1) break;
                    ak = w;
                    break;
                }
                case 31: {
                    if (GameMIDletChess.e_4()) {
                        SearchThread.abort();
                    }
                    e_7 = System.currentTimeMillis();
                    break;
                }
                case 34: {
                    d(131075);
                    GameMIDletChess.c(1000);
                }
            }
            if (ar > 0) {
                // scroll until the focused item fits in the visible area
                while (w_2[v_2[ak] + 1] - 5 - w_2[ax] > aA) {
                    ++ax;
                }
            }
        }
        // Runs on every call, not only after a screen change. Right after a switch a_22 is empty,
        // so both values are 0.
        G_2 = a_22.length();
        H = GameMIDletChess.b_10(a_22.toString());
    }

    public static final void D() {
        switch (GameMIDletChess.A) {
            case 6: {
                GameMIDletChess.a(b_6, h_4);
                break;
            }
            default: {
                GameMIDletChess.a(j_5, k_5);
            }
        }
    }

    /**
     * A negative style draws only the two-tone edge with l(style). Otherwise the fill is inset 3
     * pixels per side, so a width of 20 fills 14 pixels from x+3.
     */
    public static final void a(Graphics graphics, int x, int y, int width, int height, int style, boolean framed) {
        if (style < 0) {
            GameMIDletChess.c(graphics, x, y, width, height, GameMIDletChess.l(style));
            return;
        }
        graphics.setColor(GameMIDletChess.b_3(style, 0));
        graphics.fillRect(x + 2 + 1, y + 2 + 1, width - 6, height - 6);
        int edge = 0;
        // Two rings of bevel: light top and left, dark right and bottom. The two corners where
        // they meet take the fill colour.
        while (edge < 2) {
            graphics.setColor(GameMIDletChess.b_3(style, 1));
            graphics.fillRect(x + 1 + edge, y + 1 + edge, width - 3 - edge * 2, 1);
            graphics.fillRect(x + 1 + edge, y + 2 + edge, 1, height - 4 - edge * 2);
            graphics.setColor(GameMIDletChess.b_3(style, 2));
            graphics.fillRect(x + width - 2 - edge, y + 2 + edge, 1, height - 4 - edge * 2);
            graphics.fillRect(x + 2 + edge, y + height - 2 - edge, width - 3 - edge * 2, 1);
            graphics.setColor(GameMIDletChess.b_3(style, 0));
            graphics.fillRect(x + width - 2 - edge, y + 1 + edge, 1, 1);
            graphics.fillRect(x + 1 + edge, y + height - 2 - edge, 1, 1);
            ++edge;
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, width - 1, height - 1);
        if (framed) {
            GameMIDletChess.b(graphics, x, y, width, height, style);
        }
    }

    /**
     * Draws up to 2 pixels outside the given rectangle, always in palette 3, so callers need that
     * margin free.
     */
    public static final void b(Graphics graphics, int x, int y, int width, int height, int style) {
        graphics.setColor(GameMIDletChess.b_3(3, 0));
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
        graphics.fillRect(x + width + 2 - 1, y - 2, 1, 1);
        graphics.fillRect(x - 2, y + height + 2 - 1, 1, 1);
        graphics.setColor(GameMIDletChess.b_3(3, 1));
        graphics.fillRect(x - 2, y - 2, width + 4 - 1, 1);
        graphics.fillRect(x - 2, y - 2 + 1, 1, height + 4 - 2);
        graphics.setColor(GameMIDletChess.b_3(3, 2));
        graphics.fillRect(x + width + 2 - 1, y - 2 + 1, 1, height + 4 - 2);
        graphics.fillRect(x - 2 + 1, y + height + 2 - 1, width + 4 - 1, 1);
    }

    public static final void c(Graphics graphics, int x, int y, int width, int height, int style) {
        graphics.setColor(GameMIDletChess.b_3(style, 2));
        graphics.fillRect(x, y, width - 1, 1);
        graphics.fillRect(x, y + 1, 1, height - 2);
        graphics.setColor(GameMIDletChess.b_3(style, 1));
        graphics.fillRect(x + width - 1, y + 1, 1, height - 2);
        graphics.fillRect(x + 1, y + height - 1, width - 1, 1);
    }

    /**
     * corner = depth+1 sets both the bevel thickness and the size of the cut corners. With closed
     * false the bottom stays open: the fill reaches the bottom and height grows by corner so the
     * sides run past it. plain draws only the fill.
     */
    public static final void a(Graphics graphics, int x, int y, int width, int height, int style, boolean closed, int depth, boolean plain) {
        int corner = depth + 1;
        graphics.setColor(GameMIDletChess.b_3(style, 0));
        if (closed) {
            graphics.fillRect(x + 1 + depth, y + 1 + depth, width - depth * 2 - 2, height - depth * 2 - 2);
        } else {
            graphics.fillRect(x + 1 + depth, y + 1 + depth, width - depth * 2 - 2, height - 1 - depth);
            height += corner;
        }
        if (!plain) {
            for (int step = 0; step < depth; ++step) {
                graphics.setColor(GameMIDletChess.b_3(style, 1));
                graphics.fillRect(x + corner - step, y + 1 + step, width - corner * 2, 1);
                if (closed) {
                    graphics.fillRect(x + 1 + step, y + corner, 1, height - corner * 2 - step);
                } else {
                    graphics.fillRect(x + 1 + step, y + corner - step, 1, height - corner * 2 + step);
                }
                graphics.setColor(GameMIDletChess.b_3(style, 0));
                if (step > 0) {
                    graphics.fillRect(x + width - corner - step, y + 1 + step, step * 2, 1);
                    if (closed) {
                        graphics.fillRect(x + 1 + step, y + height - corner - step, 1, step);
                    }
                }
                graphics.fillRect(x + width - 2 - step, y + corner, 1, step + 1);
                if (closed) {
                    graphics.fillRect(x + corner - step, y + height - 2 - step, step * 2 + 1, 1);
                }
                graphics.setColor(GameMIDletChess.b_3(style, 2));
                if (closed) {
                    graphics.fillRect(x + corner + step + 1, y + height - 2 - step, width - corner * 2 - 1, 1);
                }
                graphics.fillRect(x + width - 2 - step, y + corner + 1 + step, 1, height - corner * 2 - 1);
            }
            int inner = depth - 1;
            for (int step = 0; step < inner; ++step) {
                graphics.setColor(GameMIDletChess.b_3(style, 1));
                graphics.fillRect(x + corner + step, y + corner, 1, inner - step);
                if (closed) {
                    graphics.setColor(GameMIDletChess.b_3(style, 2));
                    graphics.fillRect(x + width - 1 - corner - step, y + height - corner - inner + step, 1, inner - step);
                }
            }
            graphics.setColor(0);
            graphics.fillRect(x + corner, y, width - corner * 2, 1);
            graphics.fillRect(x, y + corner, 1, height - corner * 2);
            graphics.fillRect(x + width - 1, y + corner, 1, height - corner * 2);
            graphics.drawLine(x + corner - 1, y + 1, x + 1, y + corner - 1);
            graphics.drawLine(x + width - corner, y + 1, x + width - 2, y + corner - 1);
            if (closed) {
                graphics.fillRect(x + corner, y + height - 1, width - corner * 2, 1);
                graphics.drawLine(x + 1, y + height - corner, x + corner - 1, y + height - 2);
                graphics.drawLine(x + width - 2, y + height - corner, x + width - corner, y + height - 2);
            }
        }
    }

    /**
     * Fits as many lines as the area below the title allows. With a.c 200 and a.j 12 that is
     * (200-24-5-12+2)/14 = 11 lines. Each scroll step moves aw-1 lines, so one line stays on
     * screen. 30 lines give ay = 28/10 = 2. When aw is 1 or less, ay keeps its earlier value.
     */
    public static final void c(String text) {
        F_2 = 5;
        int lines = GameMIDletChess.a_24(text);
        k_4 = text;
        aw = Math.min(lines, (ChessCanvas.statusY - 24 - 5 - ChessCanvas.rowHeight + 2) / (ChessCanvas.rowHeight + 2));
        if (aw > 1) {
            ay = Math.max(0, (lines - 2) / (aw - 1));
        }
    }

    /**
     * Triangle wave over ap. With range 2 and period 200, ap/200 % 4 steps through 0..3, minus 1
     * gives -1,0,1,2, and abs gives 1,0,1,2. Each value holds for 200 units of ap, which C resets
     * to 0.
     */
    public static final int c_3(int range, int period) {
        return Math.abs(ap / period % (range * 2) - (range - 1));
    }

    /**
     * Pops a screen only when e_5 is set, but sets F in both cases.
     */
    public static final void E() {
        if (GameMIDletChess.e_5) {
            GameMIDletChess.B();
        }
        GameMIDletChess.F = true;
    }

    // With a null graphics the item rows are measured; otherwise the visible items are drawn.
    public static final void a(Graphics graphics, int top) {
        int rowHeight = ChessCanvas.rowHeight + 4;
        int maxWidth = 0;
        int areaWidth = ChessCanvas.screenWidth;
        if (ay != 0) {
            areaWidth -= 6 + c_2;
        }
        int margin = 8;
        if (graphics != null) {
            margin = Math.max(8, (areaWidth - az) / 2);
        }
        int x = margin;
        int right = areaWidth - margin;
        int row = 0;
        int baseY = 0;
        if (top != -1) {
            baseY = top + 10 + au;
        }
        for (int item = 0; item < aq; item++) {
            int width = u_2[item] + 8;
            int arrowSpace = 0;
            if (t_2[item] != -1 || s_2[item] == 5) {
                arrowSpace = e_3 + 2 + 1;
                width += arrowSpace * 2;
            }
            int kind = r_2[item];
            int startX = x;
            switch (kind) {
                case 0:
                    if (x != margin) {
                        x = margin;
                        row++;
                    }
                    break;
                case 1:
                    if (x + width > right) {
                        x = margin;
                        row++;
                    }
                    break;
                case 2:
                case 7:
                case 8:
                case 9:
                    if (x != margin) {
                        row++;
                    }
                    x = ChessCanvas.centerX - width / 2;
                    break;
                case 3:
                    {
                        int aligned = right - width;
                        if (x > aligned) {
                            row++;
                        }
                        x = aligned;
                        break;
                    }
                case 4:
                    width = right - x;
                    break;
                case 5:
                    if (x != margin) {
                        x = margin;
                        row++;
                    }
                    width = right - margin;
                    break;
                case 6:
                    if (x != margin) {
                        x = margin;
                        row++;
                    }
                    width = right - margin;
                    rowHeight = b_3 + 2;
                    break;
                default:
                    break;
            }
            if (graphics == null) {
                v_2[item] = row;
                int height = rowHeight;
                switch (kind) {
                    case 6:
                        height = h_2;
                        break;
                    case 8:
                    case 9:
                        height = g_2 + 4;
                        break;
                    default:
                        if (a_21[item] instanceof Image) {
                            height = ((Image) a_21[item]).getHeight();
                            break;
                        }
                        if (a_21[item] instanceof Image[]) {
                            height = ((Image[]) a_21[item])[0].getHeight();
                        }
                        break;
                }
                int lineCount;
                if (a_21[item] instanceof String && t_2[item] == -1 && (lineCount = a_24((String) a_21[item])) > 1) {
                    height += (ChessCanvas.rowHeight + 2) * (lineCount - 1);
                }
                int bottom = height + (w_2[row] + 5);
                w_2[row + 1] = Math.max(w_2[row + 1], bottom);
            } else {
                int rowBottom;
                if ((rowBottom = w_2[row + 1] - 5 - w_2[ax]) <= aA) {
                    int y = rowBottom + (baseY - rowHeight);
                    if ((t_2[item] != -1 || A == 15 && s_2[item] == 5) && row >= ax && item == ak) {
                        graphics.drawImage(b(0), x - 2 + c_3(2, 200), y + rowHeight / 2, 6);
                        graphics.drawImage(b(1), x + width + 2 - c_3(2, 200), y + rowHeight / 2, 10);
                        B |= 1 << item;
                    }
                    if (row >= ax) {
                        switch (kind) {
                            case 6:
                                if (item == ak) {
                                    b(graphics, x, y, width, rowHeight, 1);
                                }
                                a(graphics, x + 1 + a_12 * 2, y, width - 1 - a_12 * 2, rowHeight, 1, false);
                                graphics.setColor(0);
                                graphics.drawRect(x, y, a_12 * 2 + 1, b_3 + 1);
                                graphics.drawImage(b_4(item, 9), x + 1, y + 1, 0);
                                graphics.drawImage(b_4(item, 8), x + 1 + a_12, y + 1, 0);
                                graphics.drawImage(b_4(item, 38), x + 1, y + 1 + b_3, 36);
                                graphics.drawImage(b_4(item, 40), x + 1 + a_12, y + 1 + b_3, 36);
                                a(graphics, a_15(item == ak), (String) a_21[item], x + width / 2 + a_12, y + (rowHeight - ChessCanvas.rowHeight) / 2,
                                        17);
                                break;
                            case 8:
                            case 9:
                                {
                                    int boxY = y + rowHeight - g_2 - 4;
                                    graphics.setColor(0);
                                    for (int border = 0; border < 2; border++) {
                                        graphics.drawRect(x + border, boxY + border, width - 1 - border * 2, g_2 + 4 - 1 - border * 2);
                                    }
                                    graphics.setColor(c());
                                    graphics.fillRect(x + 2, boxY + 2, width - 4, g_2);
                                    if (kind == 8) {
                                        ChessCanvas.drawAnchored((Image) a_21[item], x + width / 2, boxY + 2,
                                                "\u0000\u0001\u0002\u0003\u0004"
                                                .charAt(Math.min("\u0000\u0001\u0002\u0003\u0004".length() - 1,
                                                ap / 200)), 5, true, 17, graphics);
                                        break;
                                    }
                                    graphics.drawImage((Image) a_21[item], x + width / 2, boxY + 2, 17);
                                    break;
                                }
                            default:
                                if (kind != 7) {
                                    a(graphics, x + arrowSpace, y, width - arrowSpace * 2, rowHeight, s_2[item] != -1 ? 1 : l(0), item == ak);
                                }
                                if (b_9(item)) {
                                    a(graphics, a_16(), (String) a_21[item], x + 4, y + 2, 20);
                                    if (item == ak) {
                                        graphics.setColor(b_3(3, 0));
                                        if (q_3) {
                                            char ch;
                                            int charWidth = a(ch = ((String) a_21[item]).charAt(G_2 - 1));
                                            graphics.fillRect(x + 4 + H - charWidth, y + 2, charWidth, rowHeight - 4);
                                            a(graphics, b_5(), String.valueOf(ch), x + 4 + H - charWidth, y + 2, 20);
                                            break;
                                        }
                                        if (r_3) {
                                            graphics.fillRect(x + 4 + H, y + 2, 1, rowHeight - 4);
                                        }
                                    }
                                    break;
                                }
                                if (a_21[item] instanceof String) {
                                    int lines = 1;
                                    if (t_2[item] == -1) {
                                        lines = a_24((String) a_21[item]);
                                    }
                                    if (lines > 1) {
                                        a(graphics, (String) a_21[item], x + width / 2, y + 2 - (ChessCanvas.rowHeight + 2) * (lines - 1),
                                                a_16(), 2, 0, lines, 17);
                                        break;
                                    }
                                    a(graphics, a_15(item == ak),
                                            t_2[item] == -1 ? (String) a_21[item]
                                            : a_22(((String) a_21[item]).charAt(t_2[item])), x + width / 2, y + 2, 17);
                                    break;
                                }
                                if (a_21[item] instanceof Image) {
                                    graphics.drawImage((Image) a_21[item], x + width / 2, y + rowHeight, 33);
                                    break;
                                }
                                if (a_21[item] instanceof Image[]) {
                                    graphics.drawImage(((Image[]) a_21[item])[t_2[item]], x + width / 2, y + rowHeight,
                                            33);
                                }
                                break;
                        }
                    }
                }
            }
            int extent = width;
            switch (kind) {
                case 1:
                case 4:
                    extent += x - margin;
                    break;
                case 3:
                    extent += startX - margin;
                    break;
                default:
                    break;
            }
            maxWidth = Math.max(maxWidth, extent);
            x += width + 4;
        }
        if (graphics == null) {
            az = maxWidth;
            aA = w_2[row + 1] - 5;
            if (aA > av) {
                aA = av;
                if (top == -1 && ay == 0) {
                    ay = row;
                    while (ay > 0 && w_2[row + 1] - 5 - w_2[ay - 1] < aA) {
                        ay--;
                    }
                    if (ay > 0) {
                        // Measure again with the scrollbar taking part of the width.
                        a((Graphics) null, top);
                        aA = 0;
                        for (int first = 0; first <= ay; first++) {
                            int last;
                            for (last = first + 1; last <= row && w_2[last + 1] - w_2[first] - 5 <= av; last++) {}
                            aA = Math.max(aA, w_2[last] - w_2[first] - 5);
                        }
                    }
                }
            }
        }
    }

    // Draws the vertical scrollbar.
    private static void a(Graphics graphics, int x, int y, int height) {
        int track;
        if ((track = height - d_2 * 2 - 4) > 0 && ay != 0) {
            int thumb;
            if ((thumb = track / (ay + 1)) < 1) {
                thumb = 1;
            }
            int offset = (track - thumb) * ax / ay;
            graphics.drawImage(b(2), x, y, 20);
            graphics.drawImage(b(3), x, y + height, 36);
            graphics.setColor(0);
            graphics.drawRect(x, y + d_2 + 1, c_2 - 1, track + 1);
            graphics.setColor(b_3(0, 2));
            graphics.fillRect(x + 1, y + d_2 + 2, c_2 - 2, track);
            graphics.setColor(b_3(0, 0));
            graphics.fillRect(x + 1, y + d_2 + 2 + offset, c_2 - 2, thumb);
            return;
        }
    }

    public static final int c_4(int state) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
                return 0;
            case 6:
            case 7:
            case 8:
            case 11:
            case 30:
                return 1;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 33:
            case 36:
                if (G) {
                    return 2;
                }
                return 3;
            default:
                if (G) {
                    return 4;
                }
                return 3;
        }
    }

    public static final boolean c_6() {
        if (!j_3 && ar > 0 && b_9(ak)) {
            return true;
        }
        return false;
    }

    public static final boolean b_9(int item) {
        return false;
    }

    private static int l(int index) {
        return -(index + 1);
    }

    // Returns the position of the item with the given id, or -1.
    private static int m(int id) {
        for (int item = 0; item < aq; item++) {
            if (s_2[item] == id) {
                return item;
            }
        }
        return -1;
    }

    private static int n(int id) {
        return t_2[m(id)];
    }

    public static final void e(int id, int value) {
        int index = m(id);
        t_2[index] = value;
        B |= 1 << index;
    }

    // Cycles the selection of an item by the given step.
    private static void h(int item, int step) {
        int count = 0;
        if (a_21[item] instanceof String) {
            count = ((String) a_21[item]).length();
        } else if (a_21[item] instanceof Image[]) {
            count = ((Image[]) a_21[item]).length;
        }
        if (count != 0) {
            t_2[item] = (t_2[item] + step + count) % count;
            B |= 1 << item;
        }
    }

    public static final void b(DataInputStream stream) throws Exception {
        d_8 = new String[stream.readInt()];
        for (int i = 0; i < d_8.length; i++) {
            String s = stream.readUTF();
            d_8[i] = s;
        }
        i_6 = a_23(a_22(131), ChessCanvas.screenWidth - 16 - 6 - c_2);
    }

    // Expands the % placeholders of text 172 and wraps it.
    public static final void F() {
        StringBuffer buffer = new StringBuffer();
        String template;
        if ((template = d_8[172]) == null) {
            return;
        }
        int pos = 0;
        while (true) {
            int percent;
            if ((percent = template.indexOf(37, pos)) == -1) {
                buffer.append(template.substring(pos));
                J = ChessCanvas.screenWidth - 16 - 6 - c_2;
                d_8[172] = a_23(buffer.toString(), J);
                for (int idx = 0; idx < "".length(); idx++) {
                    d_8["".charAt(idx)] = a_23(d_8[""
                            .charAt(idx)], J);
                }
                return;
            }
            buffer.append(template.substring(pos, percent));
            switch (Character.toUpperCase(template.charAt(percent + 1))) {
                case '%':
                    {
                        buffer.append('%');
                        break;
                    }
                case 'B':
                    {
                        buffer.append("");
                        break;
                    }
                case 'D':
                    {
                        buffer.append(i_3);
                        break;
                    }
                case 'T':
                    {
                        buffer.append("");
                        break;
                    }
                case 'V':
                    {
                        buffer.append(a_16);
                        break;
                    }
                default:
                    break;
            }
            pos = percent + 2;
        }
    }

    public static final String a_22(int index) {
        if (d_8[index] == null) {
            String s = "";
            return "";
        }
        return d_8[index];
    }

    // Wraps text to the given width, marking line breaks with '~'.
    public static final String a_23(String s, int maxWidth) {
        int pos = 0;
        int width = 0;
        int lineStart = 0;
        int breakPos = 0;
        int limit = maxWidth + g_2();
        b_12.setLength(0);
        for (; pos < s.length(); pos++) {
            char ch;
            switch (ch = s.charAt(pos)) {
                case ' ':
                case '@':
                case '^':
                case '`':
                    breakPos = pos;
                default:
                    if ((width += a(ch)) > limit) {
                        if (lineStart == breakPos) {
                            b_12.append(s.substring(lineStart, pos));
                            b_12.append('~');
                            breakPos = pos;
                            width = a(ch);
                        } else {
                            b_12.append(s.substring(lineStart, breakPos));
                            b_12.append('~');
                            if (s.charAt(breakPos) == ' ') {
                                breakPos++;
                            }
                            width = b_10(s.substring(breakPos, pos + 1));
                        }
                        lineStart = breakPos;
                    }
                    break;
                case '|':
                    {
                        width = 0;
                        b_12.append(s.substring(lineStart, pos));
                        b_12.append("");
                        breakPos = lineStart = pos + 1;
                        break;
                    }
                case '~':
                    {
                        width = 0;
                        b_12.append(s.substring(lineStart, pos + 1));
                        breakPos = lineStart = pos + 1;
                        break;
                    }
            }
        }
        b_12.append(s.substring(lineStart));
        return b_12.toString();
    }

    // Counts the '~' separated lines of a text.
    public static final int a_24(String s) {
        if (s != null && s.length() != 0) {
            int lines = 1;
            int from = 0;
            while ((from = s.indexOf(126, from) + 1) != 0) {
                lines++;
            }
            return lines;
        }
        return 0;
    }

    public static final void a(Graphics graphics, String s, int x, int y, Image image, int spacing, int skip, int count, int anchor) {
        int end = 0;
        int start = 0;
        while (end < s.length()) {
            if ((end = s.indexOf(126, start)) == -1) {
                end = s.length();
            }
            if (skip > 0) {
                skip--;
            } else {
                if (count <= 0) {
                    return;
                }
                count--;
                a(graphics, image, s.substring(start, end), x, y, anchor);
                y += ChessCanvas.rowHeight + spacing;
            }
            start = end + 1;
        }
    }

    public static final String a(String s, String target, String replacement) {
        int indexOf;
        for (; (indexOf = s.indexOf(target)) != -1; s = new StringBuffer().append(s.substring(0, indexOf)).append(replacement)
                .append(s.substring(indexOf + target.length())).toString()) {}
        return s;
    }

    public static final void G() {
        a_25 = new short[500];
        e_8 = new String[500];
        int i = 0;
        int max;
        int max1;
        int max2;
        int max3 = Math.max(max2 = Math.max(max1 = Math.max(max = Math.max(1, 2), 4), 6), 8);
        max3 += 16;
        ((Canvas) ChessCanvas.instance).repaint();
        ((Canvas) ChessCanvas.instance).serviceRepaints();
        a_28 = new SearchNode[max3];
        for (int idx = 0; idx < a_28.length; idx++) {
            a_28[idx] = new SearchNode();
        }
        ((Canvas) ChessCanvas.instance).repaint();
        ((Canvas) ChessCanvas.instance).serviceRepaints();
        c_13 = new short[250];
        SearchNode.scratch = new byte[120];
        SearchNode.history = new short[8192];
        ((Canvas) ChessCanvas.instance).repaint();
        ((Canvas) ChessCanvas.instance).serviceRepaints();
        e_9 = new byte[64];
        f_8 = new byte[120];
        for (int idx = 0; idx < f_8.length; idx++) {
            f_8[idx] = -1;
        }
        // Maps the 64 board squares to the 120-square layout and back.
        for (int square = 0; square < e_9.length; square++) {
            int mailbox = 21 + square % 8 + square / 8 * 10;
            e_9[square] = (byte) mailbox;
            f_8[mailbox] = (byte) square;
        }
        ((Canvas) ChessCanvas.instance).repaint();
        ((Canvas) ChessCanvas.instance).serviceRepaints();
        GameMIDletChess.c_11 = new byte[120];
        d_9 = new byte[120];
        c_12 = new BoardState();
        for (int idx = 0; idx < 120; idx++) {
            byte[] squares = GameMIDletChess.c_11;
            d_9[idx] = 10;
            squares[idx] = 10;
        }
        ((Canvas) ChessCanvas.instance).repaint();
        ((Canvas) ChessCanvas.instance).serviceRepaints();
        Q();
    }

    public static final void j(int tick) {
        if (a_15 && (ChessCanvas.keyBits & 0x8000) != 0) {
            m_2(151);
            return;
        }
        if (!SearchThread.isThinking() && X == 0 && e_4() && M == 1 == b_13.whiteToMove) {
            SearchThread.start();
            e(false);
        }
        int left = (ChessCanvas.keyBits & 0x1044) != 0 ? 1 : 0;
        int right = (ChessCanvas.keyBits & 0x4108) != 0 ? 1 : 0;
        int down = (ChessCanvas.keyBits & 0x141) != 0 ? 1 : 0;
        int up = (ChessCanvas.keyBits & 0x5002) != 0 ? 1 : 0;
        int alt = (ChessCanvas.keyBits & 0x20) != 0 ? 1 : 0;
        int select = (ChessCanvas.keyBits & 0x10) == 0 && (ChessCanvas.keyBits & 0x40000) == 0 ? 0 : 1;
        if ((ChessCanvas.keyBits & 0x10000) != 0 && d_5()) {
            O();
        } else if (SearchThread.isThinking() && select != 0) {
            R();
        } else if ((left != 0 || right != 0 || down != 0 || up != 0 || select != 0 || alt != 0) && z_2 && X == 0) {
            if (select != 0) {
                W();
            } else if (alt != 0) {
                X();
            } else {
                int dx = 0;
                int dy = 0;
                if (left != 0) {
                    dx--;
                }
                if (right != 0) {
                    dx++;
                }
                if (down != 0) {
                    dy++;
                }
                if (up != 0) {
                    dy--;
                }
                // The board is shown flipped.
                if (y_2) {
                    dx = -dx;
                    dy = -dy;
                }
                f(dx, dy);
                if (aa != -1) {
                    q(aa);
                }
            }
        }
        if ((ChessCanvas.keyBits & 0x80000) != 0) {
            m_2(31);
            W += V;
            u_3 = true;
            if (w_3) {
                x_3 = true;
            }
        }
        ac();
    }

    public static final void c(Graphics graphics) {
        d(graphics);
    }

    public static final void H() {
        K = 0;
        L = 0;
        T = -1;
        T();
        b_13.copyFrom(a_23);
        a_24[0] = b_13.computeKey();
    }

    public static final void k(int level) {
        H();
        N = level;
        M();
        ah();
    }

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
                e(!b_13.whiteToMove);
                break;
            case 2:
                y_2 = false;
                e(b_13.whiteToMove);
                break;
            case 3:
                y_2 = !b_13.whiteToMove && n_3;
                e(true);
                break;
        } 
        // A change of analysis mode resets l_4.
        if (y_2 != prevAnalysis) l_4 = -1L;
    }

    public static final void d(boolean error) {
        // This rebuilds the position from a_23 and replays all K moves. Only the last replayed
        // move may report problems or run end-of-game checks.
        b_13.copyFrom(a_23);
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
        int flags = b_13.makeMove(encodedMove);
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
            a_24[L + 1] = b_13.computeKey();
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
            if (!b_13.whiteToMove) {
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
                l_2(b_13.whiteToMove ? 2 : 6);
            }
        } 
        if (X == 0) {
            if (K == 500) {
                l_2(14);
            } else if (k_3()) {
                l_2(b_13.whiteToMove ? 4 : 8);
            } else if (b_13.isFiftyMoveDraw()) {
                l_2(b_13.whiteToMove ? 3 : 7);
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
            switch(b_13.squares[i]) {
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
            SearchThread.abort();
            X();
            // In modes 1 and 2, when a_2 does not equal (M == 1), one more ply is removed, so two
            // come off.
            if (M != 3 && b_13.whiteToMove != (M == 1)) {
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
                if (b_13.whiteToMove != (M == 1)) return true;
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
            // The layout is the spacing, then O (halved for characters missing from the set), then
            // the glyph height. Next come the glyph count as a signed byte (at most 127), the glyph
            // characters as UTF, one width byte per glyph, and an x,y pair of shorts per glyph in
            // the image.
            glyphSpacing = dataInput.readByte();
            O = dataInput.readByte();
            fontHeight = dataInput.readByte();
            glyphBackground = -1;
            byte count = dataInput.readByte();
            String chars = dataInput.readUTF();
            glyphChars = chars.toCharArray();
            glyphWidths = new byte[count];
            glyphOrigins = new short[count * 2];
            for (int i = 0; i < count; i++) {
                glyphWidths[i] = dataInput.readByte();
            }
            for (int i = 0; i < count * 2; i++) {
                glyphOrigins[i] = dataInput.readShort();
            }
        } catch (Exception ex) {
            // A read error keeps whatever was loaded so far. The background is already reset to -1.
            return;
        }
    }

    public static final int f_3() {
        return fontHeight;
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
                // Every character adds the spacing, including the last. For example, two glyphs of
                // width 5 with spacing 1 give 12.
                width += glyphWidths[index] + glyphSpacing;
            } else {
                width += (O >> 1) + glyphSpacing;
            }
        }
        return width;
    }

    public static final int a(char c) {
        int alt = a(upperCasePairs, c);
        if (alt != -1) {
            c = (char) alt;
        } else {
            char up = Character.toUpperCase(c);
            if (up != 191) c = up;
        }
        int index = b(c);
        if (index != -1) {
            return glyphWidths[index] + glyphSpacing;
        }
        return (O >> 1) + glyphSpacing;
    }

    public static final void a(Graphics g, Image image, String text, int x, int y, int anchor) {
        StringBuffer buffer = new StringBuffer(text);
        int length = buffer.length();
        for (int i = 0; i < length; i++) {
            char c = buffer.charAt(i);
            int alt = a(upperCasePairs, c);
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
            y -= fontHeight;
        } else if ((anchor & 0x20) > 0) {
            y -= fontHeight + 2;
        } else if ((anchor & 0x2) > 0) {
            y -= fontHeight >> 1;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (glyphBackground != -1) {
            g.setColor(glyphBackground);
        }
        for (int i = 0; i < length; i++) {
            int index = b(chars[i]);
            if (index == -1) {
                x += (O >> 1) + glyphSpacing;
            } else {
                int w = glyphWidths[index];
                // clipRect only narrows the clip, so the saved clip is restored after every glyph.
                g.clipRect(x, y, w, fontHeight);
                if (glyphBackground != -1) {
                    // A set background colour fills the glyph's box inset by one pixel.
                    g.fillRect(x + 1, y + 1, w - 2, fontHeight - 2);
                }
                // Anchor 20 is TOP | LEFT.
                g.drawRegion(image, glyphOrigins[index * 2], glyphOrigins[index * 2 + 1], w, fontHeight, 0, x, y, 20);
                x += w + glyphSpacing;
                g.setClip(clipX, clipY, clipW, clipH);
            }
        }
    }

    public static final int b(char c) {
        for (int i = 0; i < glyphChars.length; i++) {
            if (c == glyphChars[i]) {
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
        return glyphSpacing;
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

    public static final long a(BoardState position) {
        long hash = 0L;
        for (int i = 0; i < 64; i++) {
            int piece = position.squares[i];
            int index = (Math.abs(piece) - 1) << 1;
            if (c_7(piece)) {
                hash ^= a_27[i][index];
            } else if (d_7(piece)) {
                hash ^= a_27[i][index + 1];
            }
        }
        if (position.whiteToMove) {
            hash ^= f_6;
        }
        if (position.whiteQueenCastle) {
            hash ^= h_7;
        }
        if (position.whiteKingCastle) {
            hash ^= g_8;
        }
        if (position.blackQueenCastle) {
            hash ^= j_6;
        }
        if (position.blackKingCastle) {
            hash ^= i_7;
        }
        // A non-negative a_3 is used as a square index into b_17.
        if (position.enPassantSquare >= 0) {
            hash ^= b_17[position.enPassantSquare];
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
            System.arraycopy(b_13.squares, 0, squares, 0, 64);
        } else {
            for (int i = 0; i < 64; i++) {
                squares[i] = (byte) -b_13.squares[e_6(i)];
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
    public static final void a(BoardState source, byte[] target) {
        for (int row = 0; row < 8; row++) {
            // Each row of 8 lands in a 10-wide board starting at 21, so square 0 goes to 21 and
            // square 63 to 98. Border cells are not written here.
            System.arraycopy(source.squares, row << 3, target, 21 + row * 10, 8);
        }
    }

    public static final boolean h_3() {
        a(b_13, d_9);
        return a(b_13.whiteToMove, d_9);
    }

    public static final boolean a(int square, byte[] board) {
        byte piece = board[square];
        // Directions 0 to 7 slide until they reach a non-empty cell or 7 steps; directions 8 to 15
        // take a single step.
        for (int dir = 0; dir < 16; dir++) {
            byte step = SearchNode.mailboxSteps[dir];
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
                if (SearchNode.isDiagonal(dir) && (target == -3 || target == 3 || target == -5 || target == 5 || (distance == 1 && (target == -6 || target == 6)))) return true; 
                if (SearchNode.isOrthogonal(dir) && (target == -4 || target == 4 || target == -5 || target == 5 || (distance == 1 && (target == -6 || target == 6)))) return true; 
                if (SearchNode.isKnight(dir) && (target == -2 || target == 2)) return true;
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

    private static void r(int start) {
        int dir, i, k;
        byte square, piece, target;
        BoardState innerBoard;

        innerBoard = b_13;
        square = e_9[start];
        piece  = c_11[square];
        if (piece == 0 || piece == 10) {
            return;
        }
        if (innerBoard.whiteToMove && piece < 0) {
            return;
        }
        if (!innerBoard.whiteToMove && piece > 0) {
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
            if (innerBoard.enPassantSquare != -1 && square + 1 == e_9[innerBoard.enPassantSquare]) {
                a(innerBoard, a_28(start, f_8[square + 11]));
            } else if (innerBoard.enPassantSquare != -1 && square - 1 == e_9[innerBoard.enPassantSquare]) {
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
            if (innerBoard.enPassantSquare != -1 && square + 1 == e_9[innerBoard.enPassantSquare]) {
                a(innerBoard, a_28(start, f_8[square - 9]));
            } else if (innerBoard.enPassantSquare != -1 && square - 1 == e_9[innerBoard.enPassantSquare]) {
                a(innerBoard, a_28(start, f_8[square - 11]));
            }
        }

        if (piece == 2 || piece == -2) {
            for (k = 8; k < 16; k++) {
                i = square + SearchNode.mailboxSteps[k];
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

                dir = SearchNode.mailboxSteps[k];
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
                dir = SearchNode.mailboxSteps[k];
                if ((target = c_11[ square + dir ]) == 0 || 
                    (piece > 0 && target <= 0)  ||
                    (piece < 0 && target >= 0 && target != 10)) {
                    a(innerBoard, a_28(start, f_8[square + dir]));
                }
            }

            // castling
            if (square==25 && innerBoard.whiteQueenCastle && c_11[24] == 0 && 
                c_11[23] == 0 && 
                c_11[22] == 0) {
                b(innerBoard, a_28(4, 2));
            }
            if (square==25 && innerBoard.whiteKingCastle && c_11[26] == 0 && 
                c_11[27] == 0 ) {
                b(innerBoard, a_28(4, 6));
            }

            if (square==95 && innerBoard.blackQueenCastle && c_11[94] == 0 && 
                c_11[93] == 0 && 
                c_11[92] == 0) {
                b(innerBoard, a_28(60, 58));
            }
            if (square==95 && innerBoard.blackKingCastle && c_11[96] == 0 &&
                c_11[97] == 0 ) {
                b(innerBoard, a_28(60, 62));
            }
        }
    }

    // Adds the move only if it does not leave the own king attacked.
    private static void a(BoardState pos, short move) {
        c_12.copyFrom(pos);
        c_12.makeMove(move);
        a(c_12, d_9);
        if (!a(pos.whiteToMove, d_9)) {
            c_13[S++] = move;
        }
    }

    // Castling: the king may not be in check nor pass through an attacked square.
    private static void b(BoardState pos, short move) {
        a(pos, d_9);
        if (!a(pos.whiteToMove, d_9)) {
            c_12.copyFrom(pos);
            c_12.makeMove(a_28(f_4(move), f_4(move) + g_4(move) >> 1));
            a(c_12, d_9);
            if (!a(pos.whiteToMove, d_9)) {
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
                destCol += "\u0001\u0002\u0002\u0001\u0002\u0007\u0001\u0006\u0007\u0006\u0006\u0007\u0006\u0001\u0007\u0002"
                        .charAt(step * 2);
                destRow += "\u0001\u0002\u0002\u0001\u0002\u0007\u0001\u0006\u0007\u0006\u0006\u0007\u0006\u0001\u0007\u0002"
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
                destCol += "\u0001\u0000\u0001\u0001\u0000\u0001\u0007\u0001\u0007\u0000\u0007\u0007\u0000\u0007\u0001\u0007"
                        .charAt(step * 2);
                destRow += "\u0001\u0000\u0001\u0001\u0000\u0001\u0007\u0001\u0007\u0000\u0007\u0007\u0000\u0007\u0001\u0007"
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
        SearchNode node;

        if (SearchThread.isAborted() || m_3()) {
            return 0;
        }

        boolean first = true;
        int firstFrom = -1, firstTo = -1, bestFromLocal = -1, bestToLocal = 0;
        node = a_28[depth];

        if (depth == aC) {
            return b(depth, alpha, beta);
        }

        int best = -Integer.MAX_VALUE;

        node.startMoves();
        node.generate(false);

        while (node.nextMove(a_28[depth + 1])) {
            int value = -a_29(depth + 1, -beta, -alpha);
            if (first) {
                first = false;
                firstFrom = node.move;
                firstTo   = node.steps;
            }
            if (value > best) {
                best = value;
                if (value >= beta) {
                    int cutFrom = node.move;
                    int cutTo   = node.steps;
                    node.recordCutoff();
                    if (depth == 0) {
                        aG = cutFrom;
                        aH = cutTo;
                    }
                    return beta;
                }
                if (value > alpha) {
                    bestFromLocal = node.move;
                    bestToLocal   = node.steps;
                    alpha = value;
                }
            }
        }

        if (first) {
            return node.inCheck() ? -Integer.MAX_VALUE : 0;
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
        if (SearchThread.isAborted() || m_3()) {
            return 0;
        }

        boolean first = true;

        SearchNode node = a_28[depth];

        int value = node.evaluate() * (node.whiteToMove ? 1 : -1);
        if (depth == aD) {
            return value;
        }

        if (value >= beta) {
            return beta;
        }

        node.startMoves();
        node.generate(true);

        while (node.nextMove(a_28[depth + 1])) {
            int score = -b(depth + 1, -beta, -alpha);
            if (first) {
                first = false;
            }
            if (score > value) {
                value = score;
                if (score >= beta) {
                    int bestMove = 0;
                    node.recordCutoff();
                    return value;
                }
                if (score > alpha) {
                    int bestMove = 0;
                    alpha = score;
                }
            }
        }

        if (first) {
            node.generate(false);
            if (!node.nextMove(a_28[depth + 1])) {
                return node.inCheck() ? -Integer.MAX_VALUE : 0;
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

        for (int i = 0; i < SearchNode.history.length; i++) {
            SearchNode.history[i] = 0;
        }

        int bestFrom = -1;
        int bestTo   = -1;
        int value = 0;

        a_28[0].setRoot(b_13);

        int maxDepth = 16;
        // Iterative deepening until the time limit is reached.
        for (int depth = 1; depth <= maxDepth; depth++) {
            aC = depth;
            aD = aC + aF;
            value = a_29(0, -Integer.MAX_VALUE, Integer.MAX_VALUE);

            if (SearchThread.isAborted() || m_3()) {
                break;
            }

            bestFrom = aG;
            bestTo   = aH;
        }

        if (bestFrom == -1) {
            return -1;
        }

        int from     = bestFrom / 16;
        int dirIndex = bestFrom % 16;

        return a_28(from, 
                    from + bestTo * SearchNode.boardSteps[dirIndex]);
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
        aK = (ChessCanvas.screenWidth - aM) >> 1;

        aJ = b(15).getHeight();
        aO = b(12).getWidth() / 6;
        aN = ChessCanvas.centerX - (aO << 1);
        aP = b(15).getWidth();
        aR = 0;
        aQ = 0;
        aS = ChessCanvas.centerX - aO - b(15).getWidth();
        aT = ChessCanvas.centerX + aO;
        aV = b(17).getWidth();
        aW = aS + aU;
        aX = aT + aP - aV - aU;
        aY = ChessCanvas.screenWidth / 4 + b(13).getWidth() / 2;
        aZ = ChessCanvas.screenWidth - ChessCanvas.screenWidth / 4;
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

            if (Math.abs(b_13.squares[ac]) == 2) {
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
            if (b_13.squares[Y] == 0) {
                return;
            }
            if ((b_13.whiteToMove && b_13.squares[Y] <= 0) ||
                (!b_13.whiteToMove && b_13.squares[Y] >= 0)) {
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
            a(i_3(Y), a(b_13.whiteToMove, frame, false), a(b_13.whiteToMove, frame, true), graphics);
        }
        i(graphics);
        e(graphics);
        aI++;
    }

  /**
   * Draws the marker at square ba; ba is -1 when there is no marker.
   */
  private static void e(Graphics graphics) {
    if (ba != -1) {
      int i = ba;
      if (y_2)
        i = 63 - i;
      // Column i%8 and row 7 - i/8 put index 0 at the bottom left, and anchor 3 centres the image
      // in the cell. With y_2 set, 63 - i turns the board around, so 0 lands top right.
      graphics.drawImage(a_29, aK + i % 8 * a_12 + a_12 / 2, aL + (7 - i / 8) * b_3 + b_3 / 2, 3);
    }
  }

  private static void s(int i) {
    // Records when the marker was set so ac() can time it out.
    bb = aI;
    if (ba != -1)
      l_4 |= 1L << i_3(ba);
    ba = i;
  }

  public static final void a(Graphics graphics, boolean fullRedraw) {
    int blackYLocal = aR;
    int iconXLocal = aN + aO * 4;
    int j = 5;
    int blackXLocal = aT;
    int whiteXLocal = aS;
    int blackYLocal2 = aR;
    int whiteYLocal = aQ;
    // b_13.a_2 swaps the two panel X positions and moves the icon strip.
    if (b_13.whiteToMove) {
      iconXLocal = aN - aO;
      j = 0;
      blackXLocal = aS;
      whiteXLocal = aT;
    }
    if (fullRedraw) {
      graphics.setColor(b_2());
      graphics.fillRect(0, 0, ChessCanvas.screenWidth, aJ);
      graphics.drawImage(b(16), whiteXLocal, whiteYLocal, 20);
    }
    // Whenever j_4() holds, the animated parts repaint even without a full redraw.
    if (fullRedraw || j_4()) {
      if (X == 0) {
        graphics.drawImage(b(15), blackXLocal, blackYLocal2, 20);
        ChessCanvas.drawAnchored(b(12), iconXLocal, blackYLocal, j, 6, false, 20, graphics);
      } else {
        graphics.drawImage(b(16), blackXLocal, blackYLocal2, 20);
      }
      if (M == 1)
        ChessCanvas.drawAnchored(b(19), aW, aQ, j_4() ? ab : 0, 9, true, 20, graphics);
      if (M == 2)
        ChessCanvas.drawAnchored(b(20), aX, aR, j_4() ? ab : 0, 9, true, 20, graphics);
    }
    if (fullRedraw) {
      if (M != 1)
        graphics.drawImage(b(17), aW, aQ, 20);
      if (M != 2)
        graphics.drawImage(b(18), aX, aR, 20);
    }
  }

  public static final int a(int i, int j, boolean flag) {
    if (flag) {
      int k;
      // Wraps i + 1 modulo j but skips 0. For example, i=2, j=3 gives 1. Throws when j is 0.
      if ((k = (i + 1) % j) == 0)
        k++;
      return k;
    } else {
      return 0;
    }
  }

  // Builds the notation text for a packed move: 0x40000 castling, 0x20000 promotion, 0x10000 capture.
  public static final String c_8(int i) {
    d_11.setLength(0);
    int j = f_4(i);
    int k = g_4(i);
    int l = Math.abs(b_13.squares[j]);
    int i1 = Math.abs(b_13.squares[k]);
    if ((i & 0x40000) != 0) {
      // The king moves two files. Any other distance with the castling flag adds no text.
      switch (k - j) {
      case 2:
        d_11.append("o-o");
        break;
      case -2:
        d_11.append("o-o-o");
        break;
      }
    } else {
      if ((i & 0x20000) == 0)
        d_11.append("  \u1efb\u1efc\u1efd\u1efe\u1eff".charAt(Math.abs(b_13.squares[k])));
      d_11.append(b_11(j));
      if ((i & 0x10000) != 0)
        d_11.append("x");
      else
        d_11.append('-');
      d_11.append(b_11(k));
      if ((i & 0x20000) != 0)
        d_11.append("=Q");
    }
    // '#' is used for X 1 and 5, the same states that make j_3() return 18.
    if (B_2 || C_2)
      if (X == 1 || X == 5)
        d_11.append('#');
      else
        d_11.append('+');
    return d_11.toString();
  }

  /**
   * Maps X to a text index. Returns -1 when X has no message.
   */
  public static final int j_3() {
    switch (X) {
    case 1:
    case 5:
      return 18;

    case 3:
    case 7:
      return 16;

    case 2:
    case 6:
      return 22;

    case 4:
    case 8:
      return 15;

    case 9:
      return 21;

    case 14:
      return 20;
    }
    return -1;
  }

  private static void f(Graphics graphics) {
    int k = 0;
    int l = aM;
    int i1 = k + (ChessCanvas.screenHeight - ChessCanvas.rowHeight + (aL + b_3 * 8)) / 2;
    int j1 = (ChessCanvas.screenWidth - l) / 2;
    // Bar of width l, filled up to h_4(l) in one colour and the rest in another.
    if (j_4() && N >= 3) {
      int i = h_4(l);
      graphics.setColor(b_3(3, 0));
      if (i > 0)
        graphics.fillRect(j1, i1, i, 2);
      graphics.setColor(b_3(0, 2));
      if (i < l)
        graphics.fillRect(j1 + i, i1, l - i, 2);
    }
    // w_3 is latched by x_3. While i_2() is at most 1, the message replaces the status line and
    // the method returns early.
    if (x_3)
      w_3 = true;
    if (j_4() && N >= 3 && w_3) {
      if (i_2() <= 1) {
        graphics.setColor(b_2());
        graphics.fillRect(0, k + ChessCanvas.screenHeight - ChessCanvas.rowHeight, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
        a(graphics, a_16(), a_22(103), ChessCanvas.screenWidth / 2, k + ChessCanvas.screenHeight - ChessCanvas.rowHeight, 17);
        if (b_5)
          graphics.drawImage(b(14), 0, k + ChessCanvas.screenHeight, 36);
        else
          graphics.drawImage(b(14), ChessCanvas.screenWidth, k + ChessCanvas.screenHeight, 40);
        return;
      }
      w_3 = false;
    }
    // Nothing is redrawn unless some square is dirty.
    if (m_4 != 0L) {
      graphics.setColor(b_2());
      graphics.fillRect(0, ChessCanvas.statusY, ChessCanvas.screenWidth, ChessCanvas.screenHeight - ChessCanvas.statusY);
      graphics.fillRect(j1, i1, l, 2);
      if (b_5)
        graphics.drawImage(b(14), 0, k + ChessCanvas.screenHeight, 36);
      else
        graphics.drawImage(b(14), ChessCanvas.screenWidth, k + ChessCanvas.screenHeight, 40);
      if (X == 0) {
        String s = "-";
        String s1 = "";
        byte byte0;
        String s2;
        // With no selection (ac == -1), only the cursor square is shown. Otherwise "from-to" is
        // shown, and the destination is left out while the cursor is still on the selected square.
        if (ac == -1) {
          byte0 = b_13.squares[Y];
          s2 = b_11(Y);
          s = "";
        } else {
          byte0 = b_13.squares[ac];
          s2 = b_11(ac);
          if (Y != ac)
            s1 = b_11(Y);
        }
        c_14.setLength(0);
        c_14.append(" ");
        c_14.append(s2);
        c_14.append(s);
        c_14.append(s1);
        // "-" is shown until the first move exists.
        String s3 = L > 0 ? e_8[L - 1] : "-";
        if (b_13.whiteToMove) {
          b(graphics, Math.abs(byte0), aY - (b_10(c_14.toString()) >> 1), ChessCanvas.screenHeight, 40);
          a(graphics, a_16(), c_14.toString(), aY, ChessCanvas.screenHeight, 33);
          a(graphics, b_5(), s3, aZ, ChessCanvas.screenHeight, 33);
          return;
        } else {
          a(graphics, a_16(), s3, aY, ChessCanvas.screenHeight, 33);
          b(graphics, Math.abs(byte0), aZ - (b_10(c_14.toString()) >> 1), ChessCanvas.screenHeight, 40);
          a(graphics, b_5(), c_14.toString(), aZ, ChessCanvas.screenHeight, 33);
          return;
        }
      } else {
        int j;
        if ((j = j_3()) != -1)
          a(graphics, a_16(), a_22(j), ChessCanvas.centerX, ChessCanvas.screenHeight - k, 33);
        return;
      }
    } else {
      return;
    }
  }

  private static void b(Graphics graphics, int i, int j, int k, int l) {
    // Only piece codes 2 to 6 have an icon, as frames 0 to 4. Other codes draw nothing.
    if (i < 2 || i > 6) {
      return;
    } else {
      i -= 2;
      ChessCanvas.drawAnchored(e_10, j, k, i, 5, false, l, graphics);
      return;
    }
  }

  private static void g(Graphics graphics) {
    int j = aK + a_12 * 8;
    int k = aL + b_3 * 8;
    graphics.setColor(b_2());
    graphics.fillRect(0, aJ, ChessCanvas.screenWidth, aL - aJ);
    graphics.fillRect(0, aL, aK, k - aL);
    graphics.fillRect(j, aL, ChessCanvas.screenWidth - j, k - aL);
    graphics.fillRect(0, k, ChessCanvas.screenWidth, ChessCanvas.statusY - k);
    int l = a(b_13.whiteToMove, 1, false);
    int i1 = a(b_13.whiteToMove, 1, true);
    for (int j1 = 0; j1 < 64; j1++)
      if ((m_4 & 1L << j1) != 0L) {
        int k1 = aK + j1 % 8 * a_12;
        // The mask indexes screen cells, row 0 at the top. j_2 converts a cell to a board square.
        int l1 = aL + j1 / 8 * b_3;
        // Adding the row flips the pattern each row. For example, cells 0, 1 and 8 pick tiles 8, 9
        // and 9.
        graphics.drawImage(b(8 + (j1 + j1 / 8) % 4), k1, l1, 0);
        int i2 = j_2(j1);
        if ((n_4 & 1L << i2) != 0L)
          if (i2 == ac)
            a(j1, a(b_13.whiteToMove, 0, false), a(b_13.whiteToMove, 0, true), graphics);
          else
            a(j1, l, i1, graphics);
      }
  }

  private static void h(Graphics graphics) {
    if (ad == -1 || ae == -1 || m_4 == 0L)
      return;
    // Frames the hint target unless it is already highlighted.
    if ((n_4 & 1L << ae) == 0L)
      a(i_3(ae), a(!b_13.whiteToMove, 0, false), a(!b_13.whiteToMove, 0, true), graphics);
    int i = ad;
    int j = ae;
    if (y_2) {
      i = 63 - i;
      j = 63 - j;
    }
    int k = aK + i % 8 * a_12 + a_12 / 2;
    int l = aL + (7 - i / 8) * b_3 + b_3 / 2;
    int i1 = aK + j % 8 * a_12 + a_12 / 2;
    int j1 = aL + (7 - j / 8) * b_3 + b_3 / 2;
    int k1 = a(!b_13.whiteToMove, 0, true);
    graphics.setColor(a(!b_13.whiteToMove, 0, false));
    // Four offset lines give a 3-pixel border around the centre line drawn next.
    graphics.drawLine(k + 1, l, i1 + 1, j1);
    graphics.drawLine(k - 1, l, i1 - 1, j1);
    graphics.drawLine(k, l + 1, i1, j1 + 1);
    graphics.drawLine(k, l - 1, i1, j1 - 1);
    graphics.setColor(k1);
    graphics.drawLine(k, l, i1, j1);
    // Marks the arrow's rectangle dirty so the next frame erases it.
    m_4 |= b_14();
  }

  private static void i(Graphics graphics) {
    long l = m_4;
    for (int i = 0; i < 64; i++) {
      byte byte0;
      if (y_2)
        byte0 = b_13.squares[(i & 0x38) + 7 - (i & 7)];
      else
        byte0 = b_13.squares[56 - (i & 0x38) + (i & 7)];
      // Pieces are drawn bottom-anchored and may be taller than a cell. When the cell above is
      // repainted, this piece must be redrawn over it. Only the local copy l changes, and the
      // effect carries down the board.
      if (p_2 && i >= 8 && (l & 1L << i - 8) != 0L && byte0 != 0)
        l |= 1L << i;
      if ((l & 1L << i) != 0L && byte0 != 0) {
        Image image;
        if (byte0 > 0)
          image = a(p_2, byte0);
        else
          image = b(p_2, -byte0);
        // Centres the image in the cell. The shift applies to the whole difference.
        int j = a_12 - image.getWidth() >> 1;
        int k = i % 8 * a_12 + aK + j;
        // Anchor 36 is BOTTOM|LEFT, so y is the cell's bottom edge.
        int i1 = (i / 8 + 1) * b_3 + aL;
        if (p_2)
          i1 += 0;
        else
          i1 += 0;
        graphics.drawImage(image, k, i1, 36);
        // Check marker on the king (code 6) of the side in check.
        if (byte0 == 6 && C_2 || byte0 == -6 && B_2)
          graphics.drawImage(p_2 ? c_15 : d_10, (k - 1) - 1, (i1 + 1) + 1, 36);
      }
    }
  }

  private static void a(int index, int colorA, int colorB, Graphics graphics) {
    a(graphics,aK + index % 8 * a_12,aL + index / 8 * b_3,colorA, colorB);
  }

  public static final void a(Graphics graphics, int x, int y, int outerColor, int innerColor) {
    int w = a_12;
    int h = b_3;
    graphics.setColor(outerColor);
    // Widths are reduced because drawRect covers w+1 pixels. Three nested rectangles form an
    // outer, inner, outer frame.
    graphics.drawRect(x, y, w - 1, h - 1);
    graphics.setColor(innerColor);
    graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
    graphics.setColor(outerColor);
    graphics.drawRect(x + 2, y + 2, w - 5, h - 5);
  }

  private static void ai() {
    for (int i = 0; i < 64; i++)
      if ((n_4 & 1L << i) != 0L)
        l_4 |= 1L << i_3(i);
    n_4 = 0L;
  }

  public static final boolean i_4() {
    if (ac != -1)
      return true;
    else
      return false;
  }

  // Bit mask of the squares in the rectangle spanned by the hint move.
  public static final long b_14() {
    long l = 0L;
    if (ad != -1 && ae != -1) {
      int i = i_3(ad);
      int j = i_3(ae);
      int k = Math.min(i % 8, j % 8);
      int i1 = Math.max(i % 8, j % 8);
      int j1 = Math.min(i / 8, j / 8);
      int k1 = Math.max(i / 8, j / 8);
      for (int l1 = j1; l1 <= k1; l1++)
        for (int i2 = k; i2 <= i1; i2++)
          l |= 1L << l1 * 8 + i2;

    }
    return l;
  }

  public static final void g(int from, int to) {
    if (ad == from && ae == to)
      return;
    l_4 |= b_14();
    aj();
    ad = from;
    ae = to;
  }

  private static void aj() {
    int i;
    switch (K) {
    case 0:
      i = 12;
      break;

    case 1:
      i = 52;
      break;

    default:
      i = g_4(a_25[K - 2]);
      break;
    }
    q(i);
  }

  private static void t(int i) {
    // Out-of-range squares send the cursor to its default square instead.
    if (((i < 0 ? 1 : 0) | (i > 63 ? 1 : 0)) != 0) {
      aj();
      return;
    } else {
      q(i);
      return;
    }
  }

  public static final void q(int i) {
    // Setting the same square does not mark it dirty.
    if (i == Y)
      return;
    int j;
    if ((j = k_4(i)) != -1)
      Z = j;
    l_4 |= 1L << i_3(Y);
    Y = i;
  }

  public static final int k_4(int i) {
    if (ac != -1) {
      int j = i % 8 - ac % 8;
      int k = i / 8 - ac / 8;
      if (j != 0 || k != 0) {
        // Bit 0 is set when the file is not left of ac, bit 1 when the row is not below. For
        // example, ac=0 and i=9 give 3.
        int l = (j < 0 ? 0 : 1) | (k < 0 ? 0 : 2);
        return l;
      }
    }
    return -1;
  }

  public static final void e(boolean flag) {
    z_2 = flag;
  }

  public static final void Y() {
    B_2 = true;
    C_2 = false;
    ab();
  }

  public static final void Z() {
    B_2 = false;
    C_2 = true;
    ab();
  }

  public static final void aa() {
    B_2 = false;
    C_2 = false;
    ab();
  }

  public static final void ab() {
    for (int i = 0; i < 64; i++)
      if (Math.abs(b_13.squares[i]) == 6)
        b_13.setSquare(i, b_13.squares[i]);

  }

  private static int o_2(int i) {
    // Triangle wave over aI ranging 0..i-1. For example, i=3 gives 1, 0, 1, 2. i must be at least
    // 2, or the modulus is zero.
    return Math.abs(aI % (i * 2 - 2) + 2 - i);
  }

  public static final boolean j_4() {
    return SearchThread.isThinking();
  }

  public static final void ac() {
    // Clears the marker once l_2 has passed since s() set it.
    if (ba != -1 && aI - bb >= 1000 * l_2 / 1000)
      s(-1);
  }
}
