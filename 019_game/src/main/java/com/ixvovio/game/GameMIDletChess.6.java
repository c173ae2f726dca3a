package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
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
    private static InputStream a_6;
    private static int ah;
    private static GameMIDletChess b;
    private static final byte[] h;
    private static final byte[] i;
    public static int a_12;
    public static int b_3;
    public static int c_2;
    public static int d_2;
    public static int e_3;
    public static int f;
    public static int g_2;
    public static int h_2;
    private static final int[] j;
    private static final int[] k;
    private static final int[][] b_4;
    private static final int[] l;
    private static final int[] m;
    private static final int[] n;
    public static int i_3;
    public static boolean a_15;
    public static boolean b_5;
    public static String a_16;
    public static int m_2;
    public static Command c_3;
    public static Command e_4;
    public static String c_4;
    public static boolean c_6;
    public static boolean d_5;
    public static int q;
    public static int s;
    public static final String[] b_9;
    public static boolean j_3;
    public static final int[] b_10;
    public static int A;
    private static int ak;
    private static boolean F;
    public static int B;
    private static int ap;
    private static boolean G;
    private static int aq;
    private static int ar;
    private static Object[] a_21;
    private static int[] r_2;
    private static int[] s_2;
    private static int[] t_2;
    private static int[] u_2;
    private static int[] v_2;
    private static int[] w_2;
    private static int au;
    private static int av;
    private static int ax;
    private static int ay;
    private static int az;
    private static int aA;
    public static boolean q_3;
    public static StringBuffer a_22;
    public static int G_2;
    public static int H;
    public static boolean r_3;
    public static String i_6;
    public static String[] d_8;
    public static StringBuffer b_12;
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
    public static int O;
    public static int Q;
    public static int R;
    public static byte[] c_11;
    public static byte[] d_9;
    public static b c_12;
    public static short[] c_13;
    public static int T;
    public static c[] a_28;
    public static int V;
    public static int W;
    public static boolean u_3;
    public static boolean w_3;
    public static boolean x_3;
    public static byte[] e_9;
    public static byte[] f_8;
    public static int X;
    public static boolean y_2;
    public static int aa;
    public static int ac;
    public static boolean z_2;

    // With a null graphics the item rows are measured; otherwise the visible items are drawn.
    public static final void a(Graphics graphics, int top) {
        int rowHeight = a.j + 4;
        int maxWidth = 0;
        int areaWidth = a.a_3;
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
                    x = a.d - width / 2;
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
                    height += (a.j + 2) * (lineCount - 1);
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
                                a(graphics, a_15(item == ak), (String) a_21[item], x + width / 2 + a_12, y + (rowHeight - a.j) / 2,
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
                                        a.a((Image) a_21[item], x + width / 2, boxY + 2,
                                                ""
                                                .charAt(Math.min("".length() - 1,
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
                                        a(graphics, (String) a_21[item], x + width / 2, y + 2 - (a.j + 2) * (lines - 1),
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
        i_6 = a_23(a_22(131), a.a_3 - 16 - 6 - c_2);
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
                J = a.a_3 - 16 - 6 - c_2;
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
                y += a.j + spacing;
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
        ((Canvas) a.a_6).repaint();
        ((Canvas) a.a_6).serviceRepaints();
        a_28 = new c[max3];
        for (int idx = 0; idx < a_28.length; idx++) {
            a_28[idx] = new c();
        }
        ((Canvas) a.a_6).repaint();
        ((Canvas) a.a_6).serviceRepaints();
        c_13 = new short[250];
        c.c = new byte[120];
        c.a_2 = new short[8192];
        ((Canvas) a.a_6).repaint();
        ((Canvas) a.a_6).serviceRepaints();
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
        ((Canvas) a.a_6).repaint();
        ((Canvas) a.a_6).serviceRepaints();
        GameMIDletChess.c_11 = new byte[120];
        d_9 = new byte[120];
        c_12 = new b();
        for (int idx = 0; idx < 120; idx++) {
            byte[] squares = GameMIDletChess.c_11;
            d_9[idx] = 10;
            squares[idx] = 10;
        }
        ((Canvas) a.a_6).repaint();
        ((Canvas) a.a_6).serviceRepaints();
        Q();
    }

    public static final void j(int tick) {
        if (a_15 && (a.e_2 & 0x8000) != 0) {
            m_2(151);
            return;
        }
        if (!d.a_2() && X == 0 && e_4() && M == 1 == b_13.a_2) {
            d.a();
            e(false);
        }
        int left = (a.e_2 & 0x1044) != 0 ? 1 : 0;
        int right = (a.e_2 & 0x4108) != 0 ? 1 : 0;
        int down = (a.e_2 & 0x141) != 0 ? 1 : 0;
        int up = (a.e_2 & 0x5002) != 0 ? 1 : 0;
        int alt = (a.e_2 & 0x20) != 0 ? 1 : 0;
        int select = (a.e_2 & 0x10) == 0 && (a.e_2 & 0x40000) == 0 ? 0 : 1;
        if ((a.e_2 & 0x10000) != 0 && d_5()) {
            O();
        } else if (d.a_2() && select != 0) {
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
        if ((a.e_2 & 0x80000) != 0) {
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
        b_13.a(a_23);
        a_24[0] = b_13.a();
    }

    public static final void k(int level) {
        H();
        N = level;
        M();
        ah();
    }
}
