package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.d;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    private static byte[] g;
    private static boolean D;
    private static GameMIDletChess b;
    private static final byte[] h;
    private static final byte[] i;

    public static int a_12;
    public static int e_3;

    public static int f;

    private static final int[] k;
    private static final int[] n;
    private static final int[] o;

    public static GameMIDletChess a_13;
    public static boolean a_15;
    public static int m_2;
    public static int n_2;
    public static Command a_17;

    public static long a_18;
    public static int r;
    public static int s;
    public static boolean e_5;
    public static int t;
    public static boolean g_5;
    public static boolean h_5;
    public static long b_8;
    public static String e_6;
    public static int v;
    public static String f_5;
    public static final String[] b_9;
    public static boolean l_3;
    public static boolean m_3;

    public static boolean n_3;
    public static boolean o_3;

    public static boolean p_2;
    public static int y;
    public static int z;
    public static int A;
    public static int[] c_8;
    public static int B;
    private static int ap;
    private static int aq;
    private static int ar;
    private static boolean E;
    private static int at;
    public static int C;
    private static int au;
    public static int E_2;
    public static int F;
    private static boolean F_2;
    public static int G;
    private static int av;
    private static int aw;
    private static int[] s_2;
    private static int[] v_2;
    private static int[] w_2;
    private static int aC;
    private static int aD;
    private static int aF;
    public static int H;
    public static int J;
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static int P;
    public static int S;
    public static boolean s_3;
    public static boolean u_3;
    public static int ag;

    public static final void e_3(int step) {
        // decode the pressed keys from the input bitmask
        boolean confirmKey = (a.e_2 & 0x40010) != 0;
        boolean backKey = (a.e_2 & 0x80000) != 0;
        boolean prevKey = (a.e_2 & 4) != 0;
        boolean nextKey = (a.e_2 & 8) != 0;
        boolean leftKey = (a.e_2 & 1) != 0;
        boolean rightKey = (a.e_2 & 2) != 0;

        au += step;
        aq += step;

        if (!F_2 && E_2 != F) {
            E_2 = F;
        }

        // slide towards the target position before handling input
        if (E_2 < F) {
            E_2 = Math.min(E_2 + step, F);
            return;
        }

        if (E_2 > F) {
            E_2 = Math.max(F, E_2 - step);
            return;
        }

        if (aw > 1) {
            int slotIndex;
            if (leftKey) {
                C |= 1 << ap;
                do {
                    ap = (ap + av - 1) % av;
                } while (s_2[ap] == -1);
                C |= 1 << ap;
            } else if (rightKey) {
                C |= 1 << ap;
                do {
                    ap = (ap + 1) % av;
                } while (s_2[ap] == -1);
                C |= 1 << ap;
            }

            // keep the selected row inside the visible window
            if ((slotIndex = v_2[ap]) != -1) {
                if (slotIndex < aC) {
                    aC = slotIndex;
                    C = -1;
                }

                while (w_2[slotIndex + 1] - 3 - w_2[aC] > aF) {
                    aC++;
                    C = -1;
                }
            }
        }

        if (G == 5 || B == 33) {
            if (leftKey && aC > 0) {
                aC--;
                C = -1;
            } else if (rightKey && aC < aD) {
                aC++;
                C = -1;
            }
        }

        int choice = aw > 0 ? s_2[ap] : -1;

        switch (B) {
            case 1:
                if (confirmKey) {
                    l_3 = choice == 1;
                    i(3);
                } else if (backKey) {
                    i();
                }
                break;
            case 2:
                if (confirmKey || backKey) {
                    i();
                }
                break;
            case 3:
                k(step);
                if (M >= N || confirmKey || backKey) {
                    i(5);
                }
                break;
            case 5:
                if (!s_3) {
                    s_3 = true;
                    H();
                }
                if (au >= 2500 || a.e_2 != 0) {
                    i(6);
                }
                break;
            case 6:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            if (e_5 && h_5) {
                                i(97);
                            } else {
                                g(7);
                            }
                            break;
                        case 1:
                            g(14);
                            break;
                        case 2:
                            g(18);
                            break;
                        case 3:
                            g(29);
                            break;
                        case 4:
                            g(30);
                            break;
                        case 6:
                            if (!a_17(e_6)) {
                                i(6);
                            }
                            break;
                        case 7:
                            g(100);
                            break;
                        case 8:
                            g(v == 1 || f_5.equals("") ? 152 : 153);
                            break;
                    }
                } else if (backKey) {
                    g(30);
                }
                break;
            case 7:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            if (!e_5) {
                                if (a_18()) {
                                    g(8);
                                } else {
                                    g(10);
                                }
                            } else {
                                g(10);
                            }
                            break;
                        case 1:
                            if (!e_5) {
                                if (b_8()) {
                                    g(11);
                                } else {
                                    g(13);
                                }
                            } else {
                                g(13);
                            }
                            break;
                    }
                } else if (backKey) {
                    A();
                }
                break;
            case 8:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            g(9);
                            break;
                        case 1:
                            A();
                            A();
                            J();
                            D();
                            break;
                    }
                } else if (backKey) {
                    A();
                }
                break;
            case 9:
                if (confirmKey && choice == 1) {
                    i(10);
                    break;
                }
                if (confirmKey || backKey) {
                    A();
                }
                break;
            case 10:
                if (!prevKey && !nextKey) {
                    if (confirmKey) {
                        z = n(0);
                        A = n(1);
                        p_2 = n(2) == 0;
                        r();
                        A();
                        h(8);
                        A();
                        S = z == 1 ? 1 : 2;
                        m_2(c_8[n(1)]);
                        D();
                    } else if (backKey) {
                        A();
                    }
                } else {
                    h(ap, prevKey ? -1 : 1);
                }
                break;
            case 11:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            g(12);
                            break;
                        case 1:
                            A();
                            A();
                            L();
                            D();
                            break;
                    }
                } else if (backKey) {
                    A();
                }
                break;
            case 12:
                if (confirmKey && choice == 1) {
                    i(13);
                    break;
                }
                if (confirmKey || backKey) {
                    A();
                }
                break;
            case 13:
                if (!prevKey && !nextKey) {
                    if (confirmKey) {
                        p_2 = n(2) == 0;
                        n_3 = n(3) == 0;
                        r();
                        A();
                        h(11);
                        A();
                        S = 3;
                        K();
                        D();
                    } else if (backKey) {
                        A();
                    }
                } else {
                    h(ap, prevKey ? -1 : 1);
                }
                break;
            case 14:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            g(15);
                            break;
                        case 1:
                            g(16);
                            break;
                    }
                } else if (backKey) {
                    A();
                }
                break;
            case 15:
                if (!prevKey && !nextKey) {
                    if (backKey) {
                        o_3 = n(2) == 0;
                        p_2 = n(3) == 0;

                        if (!F_2 || S == 3) {
                            n_3 = n(4) == 0;
                        }

                        if (F_2) {
                            N();
                        }

                        A();
                        r();
                    }
                } else {
                    switch (choice) {
                        case 0:
                            s();
                            e(0, l_3 ? 0 : 1);
                            break;
                        case 1:
                            t();
                            e(1, m_3 ? 0 : 1);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            h(ap, prevKey ? -1 : 1);
                            break;
                    }
                }
                break;
            case 16:
                if (confirmKey && ap != y) {
                    a_12(ap);
                    g(17);
                } else if (confirmKey || backKey) {
                    A();
                }
                break;
            case 17:
                if (confirmKey && choice == 1) {
                    y = a_13();
                    r();
                    A();
                    A();
                    if (F_2) {
                        A();
                        A();
                        D();
                    }
                } else if (confirmKey || backKey) {
                    a_12(y);
                    A();
                }
                break;
            case 18:
                if (confirmKey) {
                    switch (choice) {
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
                    }
                } else if (backKey) {
                    A();
                }
                break;
            case 19:
                if (confirmKey) {
                    switch (choice) {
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
                    }
                } else if (backKey) {
                    A();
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
                if (backKey) {
                    A();
                }
                break;
            case 24:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            g(25);
                            break;
                        case 1:
                            g(26);
                            break;
                    }
                } else if (backKey) {
                    A();
                }
                break;
            case 30:
                if (confirmKey && choice == 1) {
                    i();
                    break;
                }
                if (confirmKey || backKey) {
                    A();
                }
                break;
            case 31:
                if (confirmKey) {
                    switch (choice) {
                        case 0:
                            P();
                            A();
                            D();
                            break;
                        case 1:
                            i(32);
                            break;
                        case 2:
                            g(18);
                            break;
                        case 3:
                            g(14);
                            break;
                        case 4:
                            A();
                            D();
                            u_3 = true;
                            break;
                        case 5:
                            g(33);
                            break;
                        case 6:
                            g(36);
                            break;
                    }
                } else if (backKey) {
                    A();
                    D();
                }
                break;
            case 32:
                if (confirmKey || backKey) {
                    d.b();
                    A();
                    F_2 = false;
                }
                break;
            case 33:
                if (confirmKey || backKey) {
                    A();
                }
                break;
            case 34:
                if (av > 1) {
                    "\0\u0001\u0002\u0003\u0004\u0003".length();
                }
                if (confirmKey || backKey) {
                    i(35);
                }
                break;
            case 35:
                if (!confirmKey || choice == 2) {
                    if (backKey) {
                        A();
                        D();
                    } else if (confirmKey) {
                        F_2 = false;
                        A();
                    }
                } else if (choice == 1) {
                    F_2 = false;
                    f(7);
                    if (S == 3) {
                        i(13);
                    } else {
                        i(10);
                    }
                } else {
                    A();
                    D();
                }
                break;
            case 36:
                if (confirmKey && choice == 1) {
                    A();
                    F_2 = false;
                    if (e_5) {
                        i(97);
                    } else {
                        if (S == 3) {
                            c(false);
                        } else {
                            b(false);
                        }
                        i(37);
                    }
                } else if (confirmKey || backKey) {
                    A();
                }
                break;
            case 37:
                if (confirmKey && choice == 1) {
                    f(7);
                    if (S == 3) {
                        i(13);
                    } else {
                        i(10);
                    }
                } else if (confirmKey || backKey) {
                    A();
                    if (t > 0) {
                        i(6);
                    }
                }
                break;
            case 97:
                if (confirmKey) {
                    if (t == 2 && !e_6.equals("")
                            && !a_17(e_6)) {
                        i(99);
                    }
                } else if (backKey) {
                    ag();
                }
                break;
            case 99:
                if (backKey) {
                    ag();
                }
                break;
            case 100:
                if (confirmKey) {
                    b_8 = -1L;
                    g(7);
                } else if (backKey) {
                    A();
                }
                break;
            case 150:
                if (confirmKey) {
                    switch (choice) {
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
                        case 5:
                            b(b_9[5]);
                            break;
                        case 6:
                            b(b_9[6]);
                            break;
                        default:
                            b("lang.dat");
                    }

                    G();
                    if (!g_5) {
                        i(1);
                    } else {
                        i(3);
                    }
                }
                break;
            case 151:
                if (a_15) {
                    if (confirmKey) {
                        A();
                        E = true;
                        E = false;
                        F_2 = true;
                        v();
                        switch (choice) {
                            case 0:
                                if (S == 2) {
                                    n_2(1);
                                } else if (S == 1) {
                                    n_2(5);
                                }
                                o(34);
                                break;
                            case 1:
                                if (S == 2) {
                                    n_2(6);
                                } else if (S == 1) {
                                    n_2(2);
                                }
                                o(34);
                                break;
                            case 2:
                                n_2(3);
                                o(34);
                                break;
                            case 3:
                                n_2(4);
                                o(34);
                                break;
                            case 4:
                                n_2(9);
                                o(34);
                                break;
                            default:
                                A();
                                D();
                        }
                    } else if (backKey) {
                        A();
                        D();
                    }
                }
                break;
            case 152:
                if (backKey) {
                    A();
                }
                break;
            case 153:
                if (confirmKey) {
                    if (!a_17(f_5)) {
                        i(152);
                    }
                } else if (backKey) {
                    A();
                }
                break;
        }

        if (E_2 == F) {
            if (ar != 0) {
                B();
            }

            if (E) {
                E = false;
                F_2 = true;
                v();
            }
        }
    }

    private static void ag() {
        F_2 = false;
        if (S == 3) {
            c(false);
        } else {
            b(false);
        }
        h_5 = false;
        at = 0;
        i(6);
    }

}
