package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.d;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    private static int af = 0;
    private static byte[] g;
    private static boolean E;
    private static GameMIDletChess b;
    private static final byte[] h;
    private static final byte[] i;
    public static int e_3;
    public static int f;
    private static final int[] j;
    private static final int[] k;
    private static final int[] n;
    public static GameMIDletChess a_13;
    public static Display a_14;
    public static boolean a_15;
    public static int l_2;
    public static int m_2;
    public static Command f_3;
    public static long a_18;
    public static String d_6;
    public static int q;
    public static boolean e_5;
    public static int r;
    public static boolean g_5;
    public static boolean h_5;
    public static int s;
    public static long b_8;
    public static String e_6;
    public static int t;
    public static String f_5;
    public static int u;
    public static final String[] b_9;
    public static final int[] a_19;
    public static boolean l_3;
    public static boolean m_3;
    public static boolean n_3;
    public static boolean o_3;
    public static boolean p_2;
    public static int w;
    public static int x;
    public static int y;
    public static int z;
    public static int[] c_8;
    public static int A;
    private static int ak;
    private static int al;
    private static int am;
    private static boolean F;
    private static int ao;
    public static int B;
    public static int C;
    private static int ap;
    public static int D_2;
    public static int E_2;
    private static boolean G;
    public static int F_2;
    private static int aq;
    private static int ar;
    private static Object[] a_21;
    private static int[] r_2;
    private static int[] s_2;
    private static int[] t_2;
    private static int[] u_2;
    private static int[] v_2;
    private static int[] w_2;
    private static int ax;
    private static int ay;
    private static int aA;
    public static StringBuffer a_22;
    public static int I;
    public static String[] c_9;
    public static int J;
    public static int K;
    public static int M;
    public static int O;
    public static boolean u_3;
    public static int ae;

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
        int fire = (a.e_2 & 0x40010) != 0 ? 1 : 0;
        int back = (a.e_2 & 0x80000) != 0 ? 1 : 0;
        int left = (a.e_2 & 4) != 0 ? 1 : 0;
        int right = (a.e_2 & 8) != 0 ? 1 : 0;
        int up = (a.e_2 & 1) != 0 ? 1 : 0;
        int down = (a.e_2 & 2) != 0 ? 1 : 0;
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
                if (ap < 2500 && a.e_2 == 0) {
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
                        ((Canvas) a.a_6).repaint();
                        ((Canvas) a.a_6).serviceRepaints();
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
                d.b();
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
                        z = selected;
                        q = selected;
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
}
