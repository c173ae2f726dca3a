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

public class GameMIDletChess
extends MIDlet
implements CommandListener,
Runnable {
    private static Object[][] a_3;
    private static byte[] g;
    private static InputStream a_6;
    private static DataInputStream a_7;
    private static boolean D;
    private static boolean E;
    private static GameMIDletChess b;
    private static final byte[] h;
    private static final byte[] i;
    private static Image[] b_2;
    public static int a_12;
    public static int b_3;
    public static int c_2;
    public static int f;
    private static final int[] j;
    private static final int[] k;
    private static final int[] l;
    public static boolean a_15;
    public static boolean b_5;
    public static String a_16;
    public static Command b_6;
    public static Command c_3;
    public static Command e_4;
    public static Command h_4;
    public static String b_7;
    public static String c_4;
    public static boolean e_5;
    public static int s;
    public static long e_7;
    public static final int[] b_10;
    public static int w;
    public static int A;
    private static int ak;
    private static int am;
    private static boolean F;
    private static int an;
    private static int ao;
    private static int[] p_3;
    private static int[] q_2;
    public static int B;
    public static int C;
    public static String h_6;
    private static int ap;
    public static int D_2;
    public static int E_2;
    public static int F_2;
    private static int aq;
    private static int ar;
    private static Object[] a_21;
    private static int[] s_2;
    private static int[] u_2;
    private static int[] v_2;
    private static int[] w_2;
    private static String j_4;
    private static int as;
    private static String k_4;
    private static int at;
    private static int au;
    private static int aw;
    private static int ax;
    private static int ay;
    private static int az;
    private static int aA;
    public static boolean q_3;
    public static StringBuffer a_22;
    public static int G_2;
    public static int H;
    public static boolean r_3;
    private static Image b_11;
    public static int I;
    public static Command j_5;
    public static Command k_5;
    public static int M;
    public static int ae;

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
                graphics.fillRect(0, 0, a.a_3, a.b_2);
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
                int offsetX = (a.a_3 % GameMIDletChess.a_12 / 2 - GameMIDletChess.a_12) % GameMIDletChess.a_12;
                int offsetY = (a.c % GameMIDletChess.b_3 / 2 - GameMIDletChess.b_3) % GameMIDletChess.b_3;
                GameMIDletChess.a(graphics, 4, offsetX, offsetY, a.a_3 - offsetX, a.c - offsetY);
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
                graphics.drawImage(a.a_7, 0, 0, 0);
                if (GameMIDletChess.e_5) {
                    GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.a_22(147), a.a_3 - 1, 1, 24);
                }
                ((Canvas)a.a_6).repaint();
            }
        }
        int y = GameMIDletChess.at;
        if (GameMIDletChess.F_2 == 5) {
            int top = 0;
            if (GameMIDletChess.j_4 != null) {
                top = 16 + a.j;
                int titleHeight = a.j + 4 + 2;
                int titleWidth = GameMIDletChess.as + 8 + 12;
                // Centres the title box in the top band. Band 16+a.j and box a.j+6 give a top
                // margin of 5 whatever a.j is.
                GameMIDletChess.a(graphics, a.d - titleWidth / 2, (top - titleHeight) / 2, titleWidth, titleHeight, 0, true, 2, false);
                GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.j_4, a.d, 8, 17);
            }
            GameMIDletChess.a(graphics, 0, top, a.a_3, a.c - top, 0, false, 3, false);
            // The first line shown is ax*(aw-1), matching the overlap of one line per scroll step.
            GameMIDletChess.a(graphics, GameMIDletChess.k_4, 8, top + 8, GameMIDletChess.a_16(), 2, GameMIDletChess.ax * (GameMIDletChess.aw - 1), GameMIDletChess.aw, 20);
            if (GameMIDletChess.ay > 0) {
                GameMIDletChess.a(graphics, a.a_3 - 8 - GameMIDletChess.c_2, top + 8, a.c - top - 16);
            }
        } else {
            switch (GameMIDletChess.F_2) {
                case 2: {
                    int range = a.c - y;
                    // eased slide of the panel, D_2 runs from 0 to 500
                    int shown = GameMIDletChess.D_2 > GameMIDletChess.E_2 ? range * GameMIDletChess.D_2 * GameMIDletChess.D_2 / 250000 : range - range * (500 - GameMIDletChess.D_2) * (500 - GameMIDletChess.D_2) / 250000;
                    // Quadratic easing over 0..500: E_2 is 0 for an ease-in and 500 (set in i) for
                    // an ease-out. With range 200 and D_2 250, ease-in shows 200*250*250/250000 =
                    // 50 and ease-out shows 200 - 50 = 150. Both give 0 at D_2 0 and the full
                    // range at 500.
                    y = a.c - shown;
                    GameMIDletChess.a(graphics, 0, y, a.a_3, a.c - y, 0, false, 3, false);
                    if (GameMIDletChess.ay <= 0 || GameMIDletChess.A == 33) break;
                    int barY = y + 10 + GameMIDletChess.au;
                    GameMIDletChess.a(graphics, a.a_3 - 8 - GameMIDletChess.c_2, barY, GameMIDletChess.aA);
                    break;
                }
                case 3: 
                case 4: {
                    int boxWidth = GameMIDletChess.az + 16;
                    if (boxWidth < a.a_3 && GameMIDletChess.F_2 == 3) {
                        // For F_2 3, widens a narrower box halfway toward the screen width.
                        // Content 100 gives 116, which becomes 146 on a 176-wide screen.
                        boxWidth = (a.a_3 + boxWidth) / 2;
                    }
                    int boxX = (a.a_3 - boxWidth) / 2;
                    int boxHeight = GameMIDletChess.aA + 20;
                    // Centres the box and its au-high top part together. The box itself is drawn
                    // au lower.
                    y = (a.c - GameMIDletChess.aA - 20 - GameMIDletChess.au) / 2;
                    GameMIDletChess.a(graphics, boxX, y + GameMIDletChess.au, boxWidth, boxHeight, 0, true, 3, false);
                    if (GameMIDletChess.ay <= 0) break;
                    int barY = y + 10 + GameMIDletChess.au;
                    GameMIDletChess.a(graphics, boxX + boxWidth - 8 - GameMIDletChess.c_2, barY, GameMIDletChess.aA);
                }
            }
            if (GameMIDletChess.j_4 != null && (GameMIDletChess.F_2 == 2 || GameMIDletChess.F_2 == 3)) {
                int titleWidth = GameMIDletChess.as + 8;
                int titleX = a.d - titleWidth / 2;
                int titleY = y + (GameMIDletChess.F_2 == 2 ? 10 : 0);
                if (GameMIDletChess.F_2 == 2) {
                    GameMIDletChess.a(graphics, titleX, titleY, titleWidth, a.j + 4, GameMIDletChess.l(0), false);
                } else {
                    GameMIDletChess.a(graphics, titleX - 6, titleY - 1, titleWidth + 12, a.j + 4 + 2, 0, true, 2, false);
                }
                GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.j_4, titleX + titleWidth / 2, titleY + 2, 17);
            }
            if (GameMIDletChess.aq > 0) {
                switch (GameMIDletChess.F_2) {
                    case 1: {
                        if (GameMIDletChess.e_5 && GameMIDletChess.e_5) {
                            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.a_22(147), a.a_3 - 1, 1, 24);
                        }
                        int height = GameMIDletChess.b(1).getHeight();
                        y = GameMIDletChess.at;
                        for (int row = GameMIDletChess.ax; row < GameMIDletChess.ax + GameMIDletChess.aw; ++row) {
                            int textX = a.d - GameMIDletChess.u_2[row] / 2;
                            // The mask has every bit set, and the shift uses row mod 32, so the
                            // test holds for every row.
                            if ((~0 & 1 << row) != 0) {
                                graphics.setClip(0, y - 3, a.a_3, height + 0);
                                GameMIDletChess.b(graphics);
                                graphics.setClip(0, 0, a.a_3, a.b_2);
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
                        GameMIDletChess.a(graphics, a.a_3 - 8 - GameMIDletChess.c_2, GameMIDletChess.at, y - GameMIDletChess.at - 5);
                        break;
                    }
                    case 0: {
                        int lineHeight = a.j;
                        // Centres the items vertically with a 2-pixel gap. Height 200, line height
                        // 12 and three items give (200-36-4)/2 = 80, so rows start at 80, 94 and
                        // 108.
                        y = (a.c - lineHeight * GameMIDletChess.aq - 2 * (GameMIDletChess.aq - 1)) / 2;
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
                            graphics.fillRect(0, y - 1, a.a_3, lineHeight + 2);
                            GameMIDletChess.a(graphics, image, (String)GameMIDletChess.a_21[item], a.d, y, 17);
                            y += lineHeight + 2;
                        }
                        break;
                    }
                    case 2: 
                    case 3: 
                    case 4: {
                        if (GameMIDletChess.e_5 && GameMIDletChess.A == 6) {
                            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.a_22(147), a.a_3 - 1, 1, 24);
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
                int listWidth = a.a_3 - 16;
                int boxWidth = (listWidth - 8) / 2;
                int boxHeight = a.j + 4;
                int leftOffset;
                // Both images start two image widths in from their box edge. M 1 or 2 swaps one
                // side to b_11 at offset I.
                int rightOffset = leftOffset = leftImage.getWidth() * 2;
                int leftCenter = 8 + (boxWidth + leftOffset) / 2;
                int rightCenter = a.a_3 - 8 - (boxWidth + rightOffset) / 2;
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
                GameMIDletChess.a(graphics, a.a_3 - 8 - boxWidth, boxY, boxWidth, boxHeight, 2, false);
                graphics.drawImage(leftImage, 8 + leftOffset, boxY + boxHeight - 2, 40);
                graphics.drawImage(rightImage, a.a_3 - 8 - rightOffset, boxY + boxHeight - 2, 36);
                String leftTitle = GameMIDletChess.a_22(110);
                String rightTitle = GameMIDletChess.a_22(108);
                GameMIDletChess.a(graphics, GameMIDletChess.a_16(), leftTitle, leftCenter, boxY + 2, 17);
                GameMIDletChess.a(graphics, GameMIDletChess.b_5(), rightTitle, rightCenter, boxY + 2, 17);
                int rowY = boxY + (boxHeight + 10);
                if (GameMIDletChess.ay > 0) {
                    listWidth -= 8 + GameMIDletChess.c_2;
                    GameMIDletChess.a(graphics, a.a_3 - 8 - GameMIDletChess.c_2, rowY, GameMIDletChess.aw * a.j);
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
                        graphics.fillRect(8, rowY, listWidth, a.j);
                    }
                    GameMIDletChess.a(graphics, GameMIDletChess.b_5(), number, 8, rowY, 0);
                    GameMIDletChess.a(graphics, GameMIDletChess.a_16(), leftText, leftX, rowY, 20);
                    GameMIDletChess.a(graphics, GameMIDletChess.b_5(), rightText, rightX, rowY, 20);
                    rowY += a.j;
                }
            }
        }
        // The bottom strip from a.c, a.k high, is cleared to black before its texts are drawn.
        if (GameMIDletChess.c_4(GameMIDletChess.A) != 0 || GameMIDletChess.A == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, a.c, a.a_3, a.k);
            // Subtraction binds tighter than >>, so this is (width - text width) / 2. A width of
            // 176 and text of 60 give 58.
            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.b_7, a.a_3 - GameMIDletChess.b_10(GameMIDletChess.b_7) >> 1, a.c + 1, 20);
            GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.c_4, a.a_3 - 1, a.c + 1, 24);
        }
    }

    public static final void b(Graphics graphics) {
        graphics.drawImage(a.b_5, 0, 0, 0);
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
                        d.b();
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
        aw = Math.min(lines, (a.c - 24 - 5 - a.j + 2) / (a.j + 2));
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
}
