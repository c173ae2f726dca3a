package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.b;
import unnamed.d;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {

  public static final String[] a_2;

  private static Object[][] a_3;

  private static byte[] g;

  private static int ai;

  private static GameMIDletChess b;

  private static final byte[] h;

  private static final byte[] i;

  private static int aj;

  private static Image[] b_2;

  public static int a_12;

  public static int b_3;

  public static int f;

  private static final int[] i_2;

  private static final int[] j;

  public static int i_3;

  public static int j_2;

  public static int l_2;

  public static boolean b_5;

  public static String a_16;

  public static Command g_4;

  public static Command h_4;

  public static Command i_4;

  public static int o_2;

  public static int q;

  public static int s;

  public static int t;

  public static boolean j_3;

  public static final int[] b_10;

  public static boolean p_2;

  public static int[] c_8;

  private static String j_4;

  private static String k_4;

  public static StringBuffer a_22;

  private static Image b_11;

  public static b b_13;

  public static int K;

  public static int L;

  public static int M;

  public static int N;

  public static short[] a_25;

  public static String[] e_8;

  public static byte[] b_14;

  public static boolean w_3;

  public static boolean x_3;

  private static int aI;

  public static int X;

  public static boolean y_2;

  public static int Y;

  public static int Z;

  public static int aa;

  public static int ab;

  private static StringBuffer c_14;

  public static int ac;

  public static int ad;

  public static int ae;

  private static int aJ;

  private static int aK;

  private static int aL;

  private static int aM;

  private static int aN;

  private static int aO;

  private static int aQ;

  private static int aR;

  private static int aS;

  private static int aT;

  private static int aW;

  private static int aX;

  private static int aY;

  private static int aZ;

  public static boolean z_2;

  public static long l_4;

  public static long m_4;

  public static boolean B_2;

  public static boolean C_2;

  public static long n_4;

  private static Image c_15;

  private static Image d_10;

  public static Image a_29;

  private static Image e_10;

  private static int ba;

  private static int bb;

  private static StringBuffer d_11;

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
    if (b_13.a_2) {
      iconXLocal = aN - aO;
      j = 0;
      blackXLocal = aS;
      whiteXLocal = aT;
    }
    if (fullRedraw) {
      graphics.setColor(b_2());
      graphics.fillRect(0, 0, a.a_3, aJ);
      graphics.drawImage(b(16), whiteXLocal, whiteYLocal, 20);
    }
    // Whenever j_4() holds, the animated parts repaint even without a full redraw.
    if (fullRedraw || j_4()) {
      if (X == 0) {
        graphics.drawImage(b(15), blackXLocal, blackYLocal2, 20);
        a.a(b(12), iconXLocal, blackYLocal, j, 6, false, 20, graphics);
      } else {
        graphics.drawImage(b(16), blackXLocal, blackYLocal2, 20);
      }
      if (M == 1)
        a.a(b(19), aW, aQ, j_4() ? ab : 0, 9, true, 20, graphics);
      if (M == 2)
        a.a(b(20), aX, aR, j_4() ? ab : 0, 9, true, 20, graphics);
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
    int l = Math.abs(b_13.b[j]);
    int i1 = Math.abs(b_13.b[k]);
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
        d_11.append("  \u1efb\u1efc\u1efd\u1efe\u1eff".charAt(Math.abs(b_13.b[k])));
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
    int i1 = k + (a.b_2 - a.j + (aL + b_3 * 8)) / 2;
    int j1 = (a.a_3 - l) / 2;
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
        graphics.fillRect(0, k + a.b_2 - a.j, a.a_3, a.b_2);
        a(graphics, a_16(), a_22(103), a.a_3 / 2, k + a.b_2 - a.j, 17);
        if (b_5)
          graphics.drawImage(b(14), 0, k + a.b_2, 36);
        else
          graphics.drawImage(b(14), a.a_3, k + a.b_2, 40);
        return;
      }
      w_3 = false;
    }
    // Nothing is redrawn unless some square is dirty.
    if (m_4 != 0L) {
      graphics.setColor(b_2());
      graphics.fillRect(0, a.c, a.a_3, a.b_2 - a.c);
      graphics.fillRect(j1, i1, l, 2);
      if (b_5)
        graphics.drawImage(b(14), 0, k + a.b_2, 36);
      else
        graphics.drawImage(b(14), a.a_3, k + a.b_2, 40);
      if (X == 0) {
        String s = "-";
        String s1 = "";
        byte byte0;
        String s2;
        // With no selection (ac == -1), only the cursor square is shown. Otherwise "from-to" is
        // shown, and the destination is left out while the cursor is still on the selected square.
        if (ac == -1) {
          byte0 = b_13.b[Y];
          s2 = b_11(Y);
          s = "";
        } else {
          byte0 = b_13.b[ac];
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
        if (b_13.a_2) {
          b(graphics, Math.abs(byte0), aY - (b_10(c_14.toString()) >> 1), a.b_2, 40);
          a(graphics, a_16(), c_14.toString(), aY, a.b_2, 33);
          a(graphics, b_5(), s3, aZ, a.b_2, 33);
          return;
        } else {
          a(graphics, a_16(), s3, aY, a.b_2, 33);
          b(graphics, Math.abs(byte0), aZ - (b_10(c_14.toString()) >> 1), a.b_2, 40);
          a(graphics, b_5(), c_14.toString(), aZ, a.b_2, 33);
          return;
        }
      } else {
        int j;
        if ((j = j_3()) != -1)
          a(graphics, a_16(), a_22(j), a.d, a.b_2 - k, 33);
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
      a.a(e_10, j, k, i, 5, false, l, graphics);
      return;
    }
  }

  private static void g(Graphics graphics) {
    int j = aK + a_12 * 8;
    int k = aL + b_3 * 8;
    graphics.setColor(b_2());
    graphics.fillRect(0, aJ, a.a_3, aL - aJ);
    graphics.fillRect(0, aL, aK, k - aL);
    graphics.fillRect(j, aL, a.a_3 - j, k - aL);
    graphics.fillRect(0, k, a.a_3, a.c - k);
    int l = a(b_13.a_2, 1, false);
    int i1 = a(b_13.a_2, 1, true);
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
            a(j1, a(b_13.a_2, 0, false), a(b_13.a_2, 0, true), graphics);
          else
            a(j1, l, i1, graphics);
      }
  }

  private static void h(Graphics graphics) {
    if (ad == -1 || ae == -1 || m_4 == 0L)
      return;
    // Frames the hint target unless it is already highlighted.
    if ((n_4 & 1L << ae) == 0L)
      a(i_3(ae), a(!b_13.a_2, 0, false), a(!b_13.a_2, 0, true), graphics);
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
    int k1 = a(!b_13.a_2, 0, true);
    graphics.setColor(a(!b_13.a_2, 0, false));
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
        byte0 = b_13.b[(i & 0x38) + 7 - (i & 7)];
      else
        byte0 = b_13.b[56 - (i & 0x38) + (i & 7)];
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
      if (Math.abs(b_13.b[i]) == 6)
        b_13.a(i, b_13.b[i]);

  }

  private static int o_2(int i) {
    // Triangle wave over aI ranging 0..i-1. For example, i=3 gives 1, 0, 1, 2. i must be at least
    // 2, or the modulus is zero.
    return Math.abs(aI % (i * 2 - 2) + 2 - i);
  }

  public static final boolean j_4() {
    return d.a_2();
  }

  public static final void ac() {
    // Clears the marker once l_2 has passed since s() set it.
    if (ba != -1 && aI - bb >= 1000 * l_2 / 1000)
      s(-1);
  }

}
