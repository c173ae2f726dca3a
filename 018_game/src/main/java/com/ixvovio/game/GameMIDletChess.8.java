/*
 * Draws a chess board screen on a MIDP Graphics target and tracks cursor, selection, marker and
 * last-move state. Board squares 0 to 63 (file = index % 8) map to screen cells with row 0 at the
 * top, optionally mirrored by y_2. Three 64-bit masks carry the shared state: m_4 holds
 * highlighted board squares, k_6 collects screen cells that need repainting, and l_4 chooses the
 * cells drawn in a paint pass. X is the press handler that selects a piece, highlights its
 * destinations and then calls O. e paints a full frame and advances the frame counter aN, which
 * o_2 and ad use for timing.
 */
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
    private static GameMIDletChess b;
    private static final byte[] h;
    private static final byte[] i;
    private static Image[] b_2;
    public static int a_12;
    public static int b_3;
    public static int f;
    private static final int[] f_2;
    private static final int[] i_2;
    private static final int[] j;
    public static int i_3;
    public static boolean a_15;
    public static int j_2;
    public static int l_2;
    public static boolean b_5;
    public static Command g_4;
    public static Command h_4;
    public static Command i_4;
    public static int o_2;
    public static int r;
    public static int s;
    public static int u;
    public static int v;
    public static boolean j_3;
    public static final int[] b_10;
    public static boolean p_2;
    public static int[] c_8;
    private static Object[] a_21;
    private static String j_4;
    private static String k_4;
    public static int O;
    public static StringBuffer b_11;
    public static b b_12;
    public static int Q;
    public static int R;
    public static int S;
    public static int T;
    public static short[] a_26;
    public static String[] e_7;
    public static short[] b_14;
    public static int X;
    public static short[] c_14;
    public static int Y;
    public static int Z;
    public static int aa;
    public static int ab;
    public static int ac;
    public static boolean w_3;
    public static boolean x_3;
    /**
     * Frame counter, incremented once per full paint in e.
     */
    private static int aN;
    public static int ad;
    public static boolean y_2;
    public static int ae;
    public static int af;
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
    private static int aV;
    private static int aW;
    private static int aX;
    private static int aY;
    private static int bb;
    private static int bc;
    private static int bd;
    private static int be;
    public static boolean z_2;
    /**
     * Mask of screen cells (i_3 indices) that need repainting; the code here only adds bits to it,
     * and e empties it.
     */
    public static long k_6;
    public static boolean A_2;
    /**
     * Mask of screen cells drawn by h, i and j in this pass; e sets every bit, and i adds the
     * cells under the last-move line.
     */
    public static long l_4;
    public static boolean B_2;
    public static boolean C_2;
    /**
     * Mask of board squares, not screen cells, that get a highlight frame: the selected square
     * plus its destinations.
     */
    public static long m_4;
    private static Image d_10;
    private static Image e_10;
    public static Image b_17;
    private static Image f_9;
    /**
     * Board square that shows the b_17 marker, or -1; bg holds the frame at which it was set.
     */
    private static int bf;
    private static int bg;
    private static StringBuffer d_11;

    /**
     * Handles one press at cursor ae. With no selection, an empty square is ignored and a piece of
     * the wrong sign only gets the marker; otherwise the piece is selected and, after r(ai), g_4
     * of each of the first Y entries of c_14 is added to m_4 and marked dirty. If nothing is
     * added, the selection is undone. With a selection, a highlighted other square leads to O, and
     * the selected square deselects.
     */
    public static final void X() {
		if (ai == -1) {
			if (b_12.b[ae] == 0) {
				return;
			}
			// Positive codes belong to the side when b_12.a_2 is true and negative codes
			// otherwise.
			if ((b_12.a_2 && b_12.b[ae] <= 0)
					|| (!b_12.a_2 && b_12.b[ae] >= 0)) {
				// показываем, что нельзя туда выбирать
				u(ae);
				return;
			}

			ai = ae;
			aj();
			r(ai);
			for (int i = 0; i < Y; i++) {
				int to = g_4(c_14[i]);
				k_6 |= 1L << i_3(to);
				m_4 |= 1L << to;
			}
			// Removes a marker left by an earlier rejected press and marks its cell dirty.
			u(-1);
			if (m_4 == 0) {
				// некуда двигаться
				u(ai);
				Y();
				return;
			}
			// The selected square is added only after the emptiness test, so m_4 == 0 there means
			// no destinations.
			m_4 |= 1L << ai;
		} else if (ae != ai) {
			if ((m_4 & 1L << ae) != 0) {
				aj();
				O();
			}
		} else {
			Y();
			return;
		}

		// Every path that does not return early resets the direction set by s.
		af = -1;
	}

	/**
	 * Deselects: highlights become dirty, v moves the cursor back to the selected square, and then
	 * ai is cleared.
	 */
	public static final void Y() {
		if (ai != -1) {
			aj();
			v(ai);
			ai = -1;
		}
	}

    /**
     * Example unflipped: square 0 (x 0, y 0) becomes cell 56 and square 63 becomes cell 7; with
     * y_2 set, square 0 is first mirrored to 63 and becomes cell 7.
     */
    public static final int i_3(int square) {
        // board square to screen cell index, row 0 at the top
        if (y_2) {
            square = 63 - square;
        }
        int x = square % 8;
        int y = square / 8;
        return (7 - y) * 8 + x;
    }

    /**
     * Inverse of i_3: cell 56 gives y 0, x 0 and square 0; the mirror is undone last because i_3
     * applies it first.
     */
    public static final int j_2(int bit) {
        // screen cell index back to board square
        int y = 7 - bit / 8;
        int x = bit % 8;
        int square = y * 8 + x;
        if (y_2) {
            square = 63 - square;
        }
        return square;
    }

    /**
     * Full repaint, which sets every bit of l_4 and empties k_6. Tiles and frames (h) come before
     * the last-move line (i), pieces (j) go over both, and the marker (f) is drawn last.
     */
    public static final void e(Graphics g) {
        l_4 = -1L;
        A_2 = true;
        k_6 = 0L;
        a(g, A_2);
        g(g);
        h(g);
        i(g);
        if (f_2()) {
            // o_2(3) pulses the cursor frame through 1, 0, 1, 2; without j_3 the value stays at 1.
            int count = 0 + o_2(3);
            if (!j_3) {
                count = 1;
            }
            l_4 |= 1L << i_3(ae);
            a(i_3(ae), a(b_12.a_2, count, false), a(b_12.a_2, count, true), g);
        }
        j(g);
        f(g);
        aN++;
    }

    /**
     * Centers the marker on bf with anchor 3 (HCENTER|VCENTER), using the same mirror and flipped
     * row as i_3.
     */
    private static void f(Graphics g) {
        if (bf == -1) {
            return;
        }
        int square = bf;
        if (y_2) {
            square = 63 - square;
        }
        g.drawImage(b_17, aP + square % 8 * a_12 + a_12 / 2, aQ + (7 - square / 8) * b_3 + b_3 / 2 + 0, 3);
    }

    /**
     * Passing -1 removes the marker; the old cell is marked dirty, and the timeout in ad restarts
     * from the current frame.
     */
    private static void u(int square) {
        bg = aN;
        if (bf != -1) {
            k_6 |= 1L << i_3(bf);
        }
        bf = square;
    }

    /**
     * Paints the top band. With full set, the band of height aO is cleared. When b_12.a_2 is true,
     * aX and aY swap and the strip starts at frame 0 instead of 5. Avatars are redrawn when full
     * or j_4() holds; S picks slot bb or bc for the animated strip.
     */
    public static final void a(Graphics g, boolean full) {
		int avatarY = aW;
		int avatarX = aS + aT * 4;
		int animation = 5;
		int avatarPX = aY;
		int avatarPX2 = aX;
		int avatarPY = aW;
		int avatarPY2 = aV;

		if (b_12.a_2) {
			avatarX = aS - aT;
			animation = 0;
			avatarPX = aX;
			avatarPX2 = aY;
		}
		if (full) {
			g.setColor(b_2());
			g.fillRect(0, 0, a.a_3, aO);
			g.drawImage(b(16), avatarPX2, avatarPY2, 20);
		}
		if (full || j_4()) {
			if (ad == 0) {
				g.drawImage(b(15), avatarPX, avatarPY, 20);
				a.a(b(12), avatarX, avatarY, animation, 6, false, 20, g);
			} else {
				g.drawImage(b(16), avatarPX, avatarPY, 20);
			}
			if (S == 1) {
				a.a(b(19), bb, aV, j_4() ? ah : 0, 9, true, 20, g);
			}
			if (S == 2) {
				a.a(b(20), bc, aW, j_4() ? ah : 0, 9, true, 20, g);
			}
		}
		if (full) {
			if (S != 1) {
				g.drawImage(b(17), bb, aV, 20);
			}
			if (S != 2) {
				g.drawImage(b(18), bc, aW, 20);
			}
		}
	}

    /**
     * Returns 0 unless alternative is set; otherwise returns (color + 1) % frameCount, with 0
     * bumped to 1. Example: color 2 with frameCount 3 gives 0, which becomes 1. frameCount 0
     * throws ArithmeticException.
     */
    public static final int a(int color, int frameCount, boolean alternative) {
        if (!alternative) {
            return 0;
        }
        int result;
        if ((result = (color + 1) % frameCount) == 0) {
            result++;
        }
        return result;
    }

    /**
     * Builds move text in the reused buffer d_11: castling words, or from-square, then "x" for a
     * capture or "-", then to-square.
     */
    public static final String c_8(int move) {
        d_11.setLength(0);

        int from = f_4(move);
        int to = g_4(move);
        int fromPiece = Math.abs(b_12.b[from]);
        int toPiece = Math.abs(b_12.b[to]);
        if ((move & 0x40000) != 0) {	// castling
            // Only a distance of exactly two yields text. For example, from 4 to 6 gives o-o; any
            // other distance leaves the body empty.
            switch (to - from) {
                case -2:
                    d_11.append("o-o-o");
                    break;
                case 2:
                    d_11.append("o-o");
                    break;
            }
        } else {
            d_11.append(b_11(from));
            if ((move & 0x10000) != 0) {	// capture
                d_11.append("x");
            } else {
                d_11.append('-');
            }
            d_11.append(b_11(to));
        }
        // Either king flag set by Z or aa adds a suffix: '#' when ad is 1 or 5, '+' otherwise.
        if (B_2 || C_2) {
            if (ad == 1 || ad == 5) {
                d_11.append('#');
            } else {
                d_11.append('+');
            }
        }
        return d_11.toString();
    }

    /**
     * Maps ad to a text id for a_21. Values 1 and 5 share an id, 2 and 6 share one, and 3, 4, 7,
     * 8, 9 and 14 share a third; -1 means no text.
     */
    public static final int j_3() {
        switch (ad) {
            case 1:
            case 5:
                return 105;
            case 2:
            case 6:
                return 106;
            case 3:
            case 7:
            case 4:
            case 8:
            case 9:
            case 14:
                return 111;
        }
        return -1;
    }

   private static void g(Graphics g) {
		int y = 0;
		int w = aR;
		// h is midway between the board's bottom edge and a.b_2 - a.j; x centers a strip of width
		// aR.
		int h = y + (a.b_2 - a.j + (aQ + b_3 * 8)) / 2;
		int x = (a.a_3 - w) / 2;

        // Draws a three-pixel-high strip: the first h_4(w) pixels in one color and the rest in
        // another, skipping any empty part.
        if (j_4() && T >= 3) {
			int width = h_4(w);
			g.setColor(b_3(1, 1));
			if (width > 0) {
				g.fillRect(x, h, width, 3);
			}
			g.setColor(b_3(0, 2));
			if (width < w) {
				g.fillRect(x + width, h, w - width, 3);
			}
		}

        // x_3 can only set w_3 here; w_3 is cleared once i_2() exceeds 1, and until then the
        // message branch returns early.
        if (x_3) {
            w_3 = true;
        }
        if (j_4() && T >= 3 && w_3) {
            if (i_2() > 1) {
                w_3 = false;
            } else {
                g.setColor(b_2());
                g.fillRect(0, a.b_2 - a.j + y, a.a_3, a.b_2);
                // Anchor 17 is HCENTER|TOP. b(14) goes bottom-left (36) or bottom-right (40)
                // depending on b_5.
                a(g, a_15(), a_21(130), a.a_3 / 2, a.b_2 - a.j + y, 17);
                if (b_5) {
                    g.drawImage(b(14), 0, a.b_2 + y, 36);
                } else {
                    g.drawImage(b(14), a.a_3, a.b_2 + y, 40);
                }
                return;
            }
        }

        if (l_4 != 0) {
			g.setColor(b_2());
			g.fillRect(0, a.c, a.a_3, a.b_2 - a.c);
			g.fillRect(x, h, w, 3);
			if (b_5) {
                g.drawImage(b(14), 0, a.b_2 + y, 36);
            } else {
                g.drawImage(b(14), a.a_3, a.b_2 + y, 40);
            }

			if (ad == 0) {
				String sep = "-";
				String dst = "";
				byte piece;
				String src;
				// Without a selection, the text is the cursor square alone. Example with a
				// selection: ai 12 and ae 28 give " " + b_11(12) + "-" + b_11(28); with the cursor
				// on 12 it ends in "-".
				if (ai == -1) {
					piece = b_12.b[ae];
					src = b_11(ae);
					sep = "";
				} else {
					piece = b_12.b[ai];
					src = b_11(ai);
					if (ae != ai) {
						dst = b_11(ae);
					}
				}

				c_15.setLength(0);
				c_15.append(" ");
				c_15.append(src).append(sep).append(dst);
				// With R at 0 there is no previous move, so "-" is shown.
				String last = R > 0 ? e_7[R - 1] : "-";
				// b_12.a_2 decides which half, bd or be, gets the cursor text. The icon is
				// anchored BOTTOM|RIGHT at the center minus half the b_10 width, so it ends where
				// the centered text begins.
				if (b_12.a_2) {
					c(g, Math.abs(piece), bd - (b_10(c_15.toString()) >> 1), a.b_2, 40);
					a(g, a_15(), c_15.toString(), bd, a.b_2, 33);
					a(g, b_5(), last, be, a.b_2, 33);
				} else {
					a(g, a_15(), last, bd, a.b_2, 33);
					c(g, Math.abs(piece), be - (b_10(c_15.toString()) >> 1), a.b_2, 40);
					a(g, b_5(), c_15.toString(), be, a.b_2, 33);
				}
				return;
			}
			// Any other ad value shows the j_3 text, if there is one.
			int statusCode;
			if ((statusCode = j_3()) != -1) {
				a(g, a_15(), a_21(statusCode), a.d, a.b_2 - y, 33);
			}
		}
	}

   /**
    * Only codes 2 to 6 have an icon and map to frames 0 to 4 of the five-frame strip f_9; for
    * example, 6 gives frame 4.
    */
   private static void c(Graphics g, int color, int x, int y, int anchor) {
        if (color < 2 || color > 6) {
            return;
        }
        color -= 2;
        a.a(f_9, x, y, color, 5, false, anchor, g);
    }

   /**
    * Clears the margins around the board, then redraws the tile of each cell in l_4, plus a frame
    * when its board square is in m_4; ai uses its own color pair.
    */
   private static void h(Graphics g) {
		int right = aP + a_12 * 8;
		int bottom = aQ + b_3 * 8;

		g.setColor(b_2());
		g.fillRect(0, aO, a.a_3, aQ - aO);
		g.fillRect(0, aQ, aP, bottom - aQ);
		g.fillRect(right, aQ, a.a_3 - right, bottom - aQ);
		g.fillRect(0, bottom, a.a_3, a.c - bottom);

		int color1 = a(b_12.a_2, 1, false);
		int color2 = a(b_12.a_2, 1, true);
		int square;
		for (square = 0; square < 64; square++) {
			if ((l_4 & 1L << square) != 0) {
				int x = aP + square % 8 * a_12;
				int y = aQ + square / 8 * b_3;
				// Example: cell 9 (row 1, column 1) gives (9 + 1) % 4 = 2, which is tile b(10).
				g.drawImage(b(8 + (square + square / 8) % 4), x, y, 0);
				int position = j_2(square);
				if ((m_4 & 1L << position) != 0) {
					if (position == ai) {
						a(square, a(b_12.a_2, 0, false), a(b_12.a_2, 0, true), g);
					} else {
						a(square, color1, color2, g);
					}
				}
			}
		}
	}

   /**
    * Draws the last move as four one-pixel offset lines under a center line, about three pixels
    * wide. It is skipped when either end is -1 or l_4 is empty, and ak gets a frame unless it is
    * already in m_4.
    */
   private static void i(Graphics g) {
		if (aj == -1 || ak == -1) {
			return;
		}
		if (l_4 == 0) {
			return;
		}
		if ((m_4 & 1L << ak) == 0) {
			a(i_3(ak), a(!b_12.a_2, 0, false), a(!b_12.a_2, 0, true), g);
		}

		int from = aj;
		int to = ak;
		if (y_2) {
			from = 63 - from;
			to = 63 - to;
		}
		int fromX = aP + from % 8 * a_12 + a_12 / 2;
		int fromY = aQ + (7 - from / 8) * b_3 + b_3 / 2;
		int toX = aP + to % 8 * a_12 + a_12 / 2;
		int toY = aQ + (7 - to / 8) * b_3 + b_3 / 2;
		int nextColor = a(!b_12.a_2, 0, true);

		g.setColor(a(!b_12.a_2, 0, false));
		g.drawLine(fromX + 1, fromY, toX + 1, toY);
		g.drawLine(fromX - 1, fromY, toX - 1, toY);
		g.drawLine(fromX, fromY + 1, toX, toY + 1);
		g.drawLine(fromX, fromY - 1, toX, toY - 1);

		g.setColor(nextColor);
		g.drawLine(fromX, fromY, toX, toY);
		// The line's cells join l_4 so that j, which runs next, redraws pieces over the line.
		l_4 |= b_14();
	}

   /**
    * Reads b_12.b through the inverse of i_3: unflipped, cell 0 reads square 56; flipped, it reads
    * square 7.
    */
   private static void j(Graphics g) {
        long prevMask = l_4;
        for (int square = 0; square < 64; square++) {
            byte piece;
            if (y_2) {
		 piece = b_12.b[(square & 0x38) + 7 - (square & 7)];
	     } else {
		 piece = b_12.b[56 - (square & 0x38) + (square & 7)];
	     }

            // With p_2, an occupied cell is also drawn when the cell above it is. Cells run top to
            // bottom, so this spreads down through consecutive occupied cells.
            if (p_2 && square >= 8 && (prevMask & (1L << (square - 8))) != 0 && piece != 0) {
                prevMask |= 1L << (square);
            }

            if ((prevMask & (1L << square)) == 0 || piece == 0) {
                continue;
            }

            Image img;
            if (piece > 0) {
                img = a(p_2, piece);
            } else {
                img = b(p_2, -piece);
            }
            // Centered horizontally and anchored BOTTOM|LEFT (36) at the cell's lower edge, one
            // pixel lower when p_2 is off.
            int offset = (a_12 - img.getWidth()) >> 1;
            int x = square % 8 * a_12 + aP + offset;
            int y = (square / 8 + 1) * b_3 + aQ;
            if (p_2) {
                y += 0;
            } else {
                y++;
            }

            g.drawImage(img, x, y, 36);

            if (piece == 6 && C_2 || piece == -6 && B_2) {
                g.drawImage(p_2 ? d_10 : e_10, x - 1 + 0, y - 1 + 1, 36);
            }
        }
    }

    /**
     * Takes a screen cell and applies no mirror, so callers pass i_3 results.
     */
    private static void a(int square, int outerColor, int innerColor, Graphics g) {
        b(g,
                aP + square % 8 * a_12,
                aQ + square / 8 * b_3,
                outerColor,
                innerColor);
    }

    /**
     * Three nested outlines form a three-pixel frame; with a_12 of 20 they span 20, 18 and 16
     * pixels.
     */
    public static final void b(Graphics g, int x, int y, int outerColor, int innerColor) {
		int w = a_12;
		int h = b_3;
		int nextColor = innerColor;
		g.setColor(outerColor);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(nextColor);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(outerColor);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

   /**
    * Marks each highlighted square's cell dirty before m_4 is cleared, so that old frames get
    * erased.
    */
   private static void aj() {
		for (int i = 0; i < 64; i++) {
			if ((m_4 & 1L << i) != 0) {
				k_6 |= 1L << i_3(i);
			}
		}
		m_4 = 0;
	}

    public static final boolean i_4() {
        return ai != -1;
    }

    /**
     * Returns the rectangle of screen cells spanned by the last move. Example unflipped: aj 12 is
     * cell 52 and ak 28 is cell 36, both in column 4, which gives cells 36, 44 and 52.
     */
    public static final long b_14() {
		long mask = 0;
		if (aj == -1 || ak == -1) {
			return mask;
		}

		int from = i_3(aj);
		int to = i_3(ak);

		int minX = Math.min(from % 8, to % 8);
		int maxX = Math.max(from % 8, to % 8);
		int minY = Math.min(from / 8, to / 8);
		int maxY = Math.max(from / 8, to / 8);
		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++) {
				mask |= 1L << (y * 8 + x);
			}
		}
		return mask;
	}

    /**
     * A repeated pair does nothing. Otherwise the old line's cells become dirty and ak resets the
     * cursor before the new ends are stored.
     */
    public static final void g(int h1, int h2) {
        if (aj == h1 && ak == h2) {
            return;
        }
        k_6 |= b_14();
        ak();
        aj = h1;
        ak = h2;
    }

   /**
    * Picks the default cursor square: 12 when Q is 0, 52 when Q is 1, otherwise g_4 of a_26[Q -
    * 2].
    */
   private static void ak() {
        int type;
        switch (Q) {
            case 0:
                type = 12;
                break;
            case 1:
                type = 52;
                break;
            default:
                type = g_4(a_26[Q - 2]);
        }
        s(type);
   }

    /**
     * A square outside 0 to 63, such as -1, sends the cursor to the ak default instead.
     */
    private static void v(int type) {
        if (type < 0 | type > 63) {
            ak();
            return;
        }
        s(type);
    }

    /**
     * Does nothing for the current square. Otherwise af takes the k_4 direction when one exists,
     * and the old cursor cell is marked dirty.
     */
    public static final void s(int type) {
        if (type == ae) {
            return;
        }
        int dir;

        if ((dir = k_4(type)) != -1) {
            af = dir;
        }
        k_6 |= 1L << i_3(ae);
        ae = type;
    }

    /**
     * Sets bit 0 when type's file is not left of ai's and bit 1 when its rank is not below.
     * Example: ai 12 and type 19 give xd -1 and yd 1, so the result is 2. Returns -1 without a
     * selection or on ai itself.
     */
    public static final int k_4(int type) {
        if (ai != -1) {
            int xd = type % 8 - ai % 8;
            int yd = type / 8 - ai / 8;
            if (xd != 0 || yd != 0) {
                return (xd < 0 ? 0 : 1) | (yd < 0 ? 0 : 2);
            }
        }
        return -1;
    }

    public static final void e(boolean enabled) {
        z_2 = enabled;
    }

    /**
     * Z, aa and ab leave B_2 only, C_2 only or neither set, then call ac.
     */
    public static final void Z() {
        B_2 = true;
        C_2 = false;
        ac();
    }

    public static final void aa() {
        B_2 = false;
        C_2 = true;
        ac();
    }

    public static final void ab() {
        B_2 = false;
        C_2 = false;
        ac();
    }

    /**
     * Passes each square whose code has magnitude 6 to b_12.a together with that code.
     */
    public static final void ac() {
        for (int i = 0; i < 64; i++) {
            if (Math.abs(b_12.b[i]) == 6) {
                b_12.a(i, b_12.b[i]);
            }
        }
    }

   // value bouncing between 1 and len as frames go by
   private static int o_2(int len) {
        // Example for len 3: aN % 4 of 0, 1, 2, 3 gives 1, 0, 1, 2. len 1 makes the modulus zero
        // and throws ArithmeticException.
        return Math.abs(aN % (len * 2 - 2) + 2 - len);
    }

    public static final boolean j_4() {
        return d.a_2();
    }

    public static final void ad() {
        // The marker is removed once at least l_2 frames have passed since u; 1000 * l_2 / 1000
        // equals l_2 while the product fits in an int.
        if (bf != -1 && aN - bg >= 1000 * l_2 / 1000) {
            u(-1);
        }
    }
}
