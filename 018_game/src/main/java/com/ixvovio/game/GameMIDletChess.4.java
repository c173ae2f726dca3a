/*
 * Paints the game's menus, dialogs, lists, multi-line messages and move list on a MIDP Graphics,
 * and keeps the stack of screens the user moves through. All state is static. Navigation calls (f,
 * g, h, A, i) only record a pending screen in ar and as, and B() applies it later: it sets the
 * current screen B and selection ap, runs per-screen setup and scrolls the selection into view.
 * a(Graphics) then draws in a fixed order: background chosen by mode G, screen-specific art chosen
 * by B, the panel with its title and items, the move list, then the soft key bar.
 */
package com.ixvovio.game;
import java.io.DataInputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.d;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
	private static Object[][] a_3;
	private static byte[] g;
	private static DataInputStream a_7;
	private static boolean D;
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
	public static Display a_14;
	public static boolean a_15;
	public static boolean b_5;
	public static Command b_6;
	public static Command c_3;
	public static Command e_4;
	public static Command h_4;
	public static String b_7;
	public static String c_4;
	public static int s;
	public static boolean e_5;
	public static final int[] b_10;
	public static int y;
	public static int A;
	public static int B;
	/**
	 * Index of the highlighted item on the current screen. B() sets it from the pending selection
	 * as.
	 */
	private static int ap;
	/**
	 * Pending screen id. Zero means no switch is waiting for B().
	 */
	private static int ar;
	private static boolean E;
	/**
	 * Selection to restore with the pending screen. -1 makes B() pick the first item whose s_2
	 * entry is not -1.
	 */
	private static int as;
	/**
	 * Depth of the back stack kept in the parallel arrays p_3 (screen ids) and q_2 (selections).
	 */
	private static int at;
	private static int[] p_3;
	private static int[] q_2;
	public static int C;
	public static int D_2;
	public static String h_6;
	private static int au;
	public static int E_2;
	public static int F;
	/**
	 * Drawing mode read by a(Graphics): 0 to 5 pick the background and layout. c(String) sets 5
	 * for the multi-line message.
	 */
	public static int G;
	private static int av;
	private static int aw;
	private static Object[] a_21;
	private static int[] s_2;
	private static int[] u_2;
	private static int[] v_2;
	private static int[] w_2;
	private static String j_4;
	private static int ax;
	private static String k_4;
	private static int ay;
	private static int az;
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
	public static int S;
	public static int af;

	/**
	 * Later steps draw over earlier ones, so this order must hold. D_2 is a countdown decremented
	 * once per paint, and when it reaches zero the row bits collected in C are cleared.
	 */
	public static final void a(Graphics g) {
		if (D_2 > 0) D_2--;
		if (D_2 <= 0) C = 0;

		// Background depending on the drawing mode
		switch (G) {
			case 0: {
				g.setColor(0x0);
				g.fillRect(0, 0, a.a_3, a.b_2);
				break;
			}
			case 1: {
				b(g);
				break;
			}
			case 2:
			case 4: {
				d(g);
				break;
			}
			case 3:
			case 5: {
				// Java's % keeps the sign, so the tile offset lies in (-a_12, 0]. Example: a.a_3
				// 180, a_12 16 gives 180%16=4, 4/2=2, 2-16=-14, -14%16=-14. The area passed is
				// widened by -x so the shifted tiles still reach the right edge.
				int x = (a.a_3 % a_12 / 2 - a_12) % a_12;
				int y = (a.c % b_3 / 2 - b_3) % b_3;
				a(g, 4, x, y, a.a_3 - x, a.c - y);
				break;
			}
			default:
				break;
		}

		// Modes 2 and 4 draw a(g, false) on top of the d(g) background before any panel.
		if (G == 2 || G == 4) {
			a(g, false);
		}

		switch (B) {
			case 2: {
				g.setColor(0xffffff);
				g.drawString(h_6, 0, 0, 0);
				break;
			}
			case 3: {
				c(g);
				break;
			}
			case 5: {
				g.drawImage(a.b_5, 0, 0, 0);
				g.setColor(0x381008);
				// Unlike b(g), this fills only down to a fixed y of 122 rather than to a.c.
				g.fillRect(0, a.l, a.a_3, 122 - a.l);
				if (a.a_7 != null) {
					g.drawImage(a.a_7, 0, 46, 0);
				}
				// Anchor 40 is BOTTOM|RIGHT, pinning the text to the bottom-right corner. Anchor
				// 24 below is TOP|RIGHT.
				a(g, a_15(), a_21(136), a.a_3 - 1, a.b_2 - 1, 40);
				if (e_5) {
					a(g, a_15(), a_21(142), a.a_3 - 1, 1, 24);
				}
				break;
			}
			default:
				break;
		}

		// Starts at ay. Modes 2 to 4 replace it with the panel top, which the title, item list and
		// move list then use.
		int y = ay;
		if (G == 5) { // Multiline message
			int offset = 0;
			// Draw title
			if (j_4 != null) {
				// The title band is 12 + a.j high. A frame a.j + 4 high is centred vertically in
				// it, and the message box starts below it.
				offset = 12 + a.j;
				int titleHeight = a.j + 2 + 2;
				int titleWidth = ax + 2 + 6;
				a(g, a.d - titleWidth / 2, (offset - titleHeight) / 2, titleWidth, titleHeight, 0, true, 1, false);
				a(g, a_15(), j_4, a.d, 6, 17);
			}
			// Draw rectangle
			a(g, 0, offset, a.a_3, a.c - offset, 0, false, 2, false);

			// Draw text
			a(g, k_4, 6, offset + 6, a_15(), 1, aC * (aB - 1), aB, 20);
			// Draw vertical scroller
			if (aD > 0) {
				// A scroller appears only when c(String) found more than one page. Text starts at
				// line aC * (aB - 1), so consecutive pages share one line.
				a(g, a.a_3 - 6 - c_2, offset + 6, a.c - offset - 12);
			}
		} else {
			switch (G) {
				case 2: {
					// Slide the panel in from the bottom
					int range = a.c - y;
					int shift;
					if (E_2 > F) {
						// 250000 is 500 squared, so E_2 from 0 to 500 maps onto 0 to range. With F
						// at 0 (see i) this is an ease-in curve: range 100, E_2 250 gives 25. With
						// F at 500 the other branch eases out: range 100, E_2 250 gives 100 - 25 =
						// 75.
						shift = range * E_2 * E_2 / 250000;
					} else {
						shift = range - range * (500 - E_2) * (500 - E_2) / 250000;
					}
					y = a.c - shift;
					a(g, 0, y, a.a_3, a.c - y, 0, false, 2, false);

					// Up and down arrow images bracket the content: anchor 33 (BOTTOM|HCENTER)
					// above it, 17 (TOP|HCENTER) below it. Screen 33 draws its own arrows per
					// page.
					if (aD > 0 && B != 33) {
						g.drawImage(b(2), a.a_3 >> 1, y + 7 + az - 2, 33);
						g.drawImage(b(3), a.a_3 >> 1, y + 7 + az + aF + 2, 17);
					}
					break;
				}
				case 3:
				case 4: {
					int w = aE + 12;
					// Mode 3 widens the box halfway toward the full width. Example: aE 100, a.a_3
					// 176 gives w 112, then (176+112)/2 = 144. Mode 4 keeps the tight width.
					if (w < a.a_3 && G == 3) {
						w = (a.a_3 + w) / 2; // Width of rectangle
					}
					int x = (a.a_3 - w) / 2;
					int h = aF + 14;
					// Centres the block of title area az plus box height aF + 14 vertically. The
					// box itself starts az lower.
					y = (a.c - aF - 14 - az) / 2;
					a(g, x, y + az, w, h, 0, true, 2, false);

					if (aD > 0) {
						g.drawImage(b(2), a.a_3 >> 1, y + 7 + az - 2, 33);
						g.drawImage(b(3), a.a_3 >> 1, y + 7 + az + aF + 2, 17);
					}
					break;
				}
				default:
					break;
			}

			if (j_4 != null && (G == 2 || G == 3)) {
				int w = ax + 2;
				int x = a.d - w / 2;
				// Mode 2 places the title 7 px into the sliding panel as a tab drawn with scheme
				// l(0). Mode 3 frames it with 3 px of extra width on each side.
				int top = y + (G == 2 ? 7 : 0);
				if (G == 2) {
					a(g, x, top, w, a.j + 2, l(0), false);
				} else {
					a(g, x - 3, top - 1, w + 6, a.j + 2 + 2, 0, true, 1, false);
				}
				a(g, a_15(), j_4, x + w / 2, top + 1, 17);
			}

			// Draw item list depending on mode
			if (av > 0) {
				switch (G) {
					case 0: {
						int lineHeight = a.j;
						// Centres av rows of height a.j with 2 px gaps. Example: a.c 200, a.j 12,
						// av 3 gives (200 - 36 - 4) / 2 = 80.
						y = (a.c - lineHeight * av - 2 * (av - 1)) / 2;
						for (int n = 0; n < av; n++) {
							Image image = a_15();
							if (n == ap) {
								image = b_5();
								g.setColor(0xffff00);
							} else {
								g.setColor(0);
							}
							g.fillRect(0, y - 1, a.a_3, lineHeight + 2);
							a(g, image, (String) a_21[n], a.d, y, 17);
							y += lineHeight + 2;
						}
						break;
					}
					case 1: { // List
						if (e_5) {
							a(g, a_15(), a_21(142), a.a_3 - 1, 1, 24);
						}
						int height = b(1).getHeight();
						y = ay;
						// Only rows aC to aC + aB - 1 are drawn, indexing u_2 (text width) and
						// a_21 (text) by row. The row pitch is the arrow image height plus 3.
						for (int row = aC; row < aC + aB; row++) {
							int x = a.d - u_2[row] / 2;
							if ((~0 & 1 << row) != 0) {
								// Restore the background behind the item
								g.setClip(0, y + 1, a.a_3, height + 0);
								b(g);
								g.setClip(0, 0, a.a_3, a.b_2);
								if (row == ap) {
									// Pulsing arrows around the selected item
									g.drawImage(b(1), x - 1 - c_3(1, 200), y + 1, 24);
									g.drawImage(b(0), x + u_2[row] + 1 + c_3(1, 200), y + 1, 20);
									// Marks this row in C. The D_2 countdown at the top of
									// a(Graphics) later clears it.
									C |= 1 << row;
								}
								a(g, a_14(row == ap), (String) a_21[row], x, y, 20);
							}
							y += height + 3;
						}
						if (aD > 0) {
							// The scroller spans from ay to the bottom of the last drawn row. The
							// 3 px subtracted is the gap the loop added after that row.
							a(g, a.a_3 - 6 - c_2, ay, y - ay - 3);
						}
						break;
					}
					case 2:
					case 3:
					case 4: {
						if (e_5 && B == 6) {
							a(g, a_15(), a_21(142), a.a_3 - 1, 1, 24);
						}
						// Modes 2 to 4 hand item drawing to a(g, int) with the panel top worked
						// out above.
						a(g, y);
						break;
					}
					default:
						break;
				}
			}
		}

		switch (B) {
			case 33: { // Move list
				Image leftImage = a(true, 1);
				Image rightImage = b(true, 1);
				int top = y + 7 + az;
				int innerWidth = a.a_3 - 12;
				// Two header boxes split the width inside the 6 px margins, with a 6 px gap.
				// Example: a.a_3 176 gives innerWidth 164, boxWidth 79. An 8 px icon gives offset
				// 16 and leftCenter 6 + 95/2 = 53, and rightCenter mirrors it at 123.
				int boxWidth = (innerWidth - 6) / 2;
				int boxHeight = a.j + 2;
				int leftOffset = leftImage.getWidth() * 2;
				int rightOffset = leftOffset;
				int leftCenter = 6 + (boxWidth + leftOffset) / 2;
				int rightCenter = a.a_3 - 6 - (boxWidth + rightOffset) / 2;
				// Handle animation
				switch (S) {
					case 1: {
						leftImage = c_9;
						leftOffset = J;
						break;
					}
					case 2: {
						rightImage = c_9;
						rightOffset = J;
						break;
					}
					default:
						break;
				}
				// Draw column headers
				a(g, 6, top, boxWidth, boxHeight, 2, false);
				a(g, a.a_3 - 6 - boxWidth, top, boxWidth, boxHeight, 2, false);
				g.drawImage(leftImage, 6 + leftOffset, top + boxHeight - 2, 40);
				g.drawImage(rightImage, a.a_3 - 6 - rightOffset, top + boxHeight - 2, 36);
				String leftName = a_21(97);
				String rightName = a_21(98);
				// Abbreviates each side name to its first letter plus a dot. substring(0, 1)
				// requires the string to be at least one character long.
				String leftShort = new StringBuffer().append(leftName.substring(0, 1)).append(".").toString();
				String rightShort = new StringBuffer().append(rightName.substring(0, 1)).append(".").toString();
				a(g, a_15(), leftShort, leftCenter, top + 1, 17);
				a(g, b_5(), rightShort, rightCenter, top + 1, 17);

				int rowY = top + (boxHeight + 7);
				if (aD > 0) {
					if (aC > 0) {
						g.drawImage(b(2), a.a_3 >> 1, rowY - 1, 33);
					}
					// The up arrow shows only past the first page (aC > 0), and the down arrow
					// only before the last page, aD.
					if (aC < aD) {
						g.drawImage(b(3), a.a_3 >> 1, rowY + aB * a.j + 1, 17);
					}
				}
				g.setColor(b_3(0, 2));
				// Pages overlap by one row, matching the aD formula in c(String). Example: aB 5,
				// aC 2 gives a first row of 8. The loop also stops at the count from e_5().
				int first = aC * (aB - 1);
				int count = e_5();
				for (int n = first; n < first + aB && n < count; n++) {
					String number = String.valueOf(n + 1);
					String leftMove = a(n, true);
					String rightMove = a(n, false);
					int leftWidth = b_10(leftMove);
					int rightWidth = b_10(rightMove);
					// Moves are centred under their headers, but the left one is pushed past the
					// row number plus 1 px. The right one is pushed past the end of the left one
					// plus 1 px.
					int leftX = Math.max(leftCenter - leftWidth / 2, 6 + b_10(number) + 1);
					int rightX = Math.max(rightCenter - rightWidth / 2, leftX + leftWidth + 1);
					// Highlight row parity
					if (n % 2 == 0) {
						g.fillRect(6, rowY, innerWidth, a.j);
					}
					a(g, b_5(), number, 6, rowY, 0);
					a(g, a_15(), leftMove, leftX, rowY, 20);
					a(g, b_5(), rightMove, rightX, rowY, 20);
					rowY += a.j;
				}
				break;
			}
			default:
				break;
		}

		// Soft key hints
		if (c_4(B) != 0 || B == 1) {
			g.setColor(0x000000);
			g.fillRect(0, a.c, a.a_3, a.k);
			a(g, a_15(), b_7, 1, a.c + 1, 20);
			a(g, a_15(), c_4, a.a_3 - 1, a.c + 1, 24);
		}
	}

	/**
	 * Background used by mode 1 and by the list rows repainted under a clip: the a.b_5 image at
	 * the origin, then 0x381008 from a.l down to a.c.
	 */
	public static final void b(Graphics g) {
		g.drawImage(a.b_5, 0, 0, 0);
		g.setColor(0x381008);
		g.fillRect(0, a.l, a.a_3, a.c - a.l);
	}

	/**
	 * Pushes a screen without switching to it. Selection -1 makes B() choose the first selectable
	 * item when the screen is popped.
	 */
	public static final void f(int screen) {
		p_3[at] = screen;
		q_2[at] = -1;
		at++;
	}

	public static final void g(int screen) {
		// Save the current (or pending) screen and selection to the stack
		if (ar == 0) {
			p_3[at] = B;
			q_2[at++] = ap;
		} else {
			p_3[at] = ar;
			q_2[at++] = as;
		}
		i(screen);
	}

	public static final void h(int screen) {
		// Pops only if the given screen is the pending one, or no switch is pending and it is the
		// current one.
		if (ar == screen || ar == 0 && B == screen) {
			A();
		}
	}

	public static final void A() {
		// Switch to previous screen in the stack
		if (at > 0) {
			at--;
			// i() resets as to -1, so the saved selection must be restored after it.
			i(p_3[at]);
			as = q_2[at];
		}
	}

	/**
	 * Only records the switch. F becomes 500 when c_4(screen) is 2, which selects the ease-out
	 * branch of the mode 2 slide.
	 */
	public static final void i(int screen) {
		ar = screen;
		as = -1;
		F = 0;
		if (c_4(screen) == 2) {
			F = 500;
		}
	}

	/**
	 * Does nothing to the screen unless a switch is pending, but always refreshes H (length) and I
	 * (b_10 width) of a_22. The first-item scan relies on s_2 holding an entry other than -1.
	 */
	public static final void B() {
		// Apply the pending screen
		if (ar != 0) {
			B = ar;
			af();
			ap = as;
			if (ap == -1 && aw > 0) {
				ap = 0;
				while (s_2[ap] == -1) {
					ap++;
				}
			}
			C();
			ar = 0;
			// Resetting au restarts the c_3 pulse phase for the new screen. a_22 is emptied so
			// text from the previous screen does not carry over.
			au = 0;
			a_22.setLength(0);
			q_3 = false;
			r_3 = true;

			switch (B) {
				case 3: {
					E();
					j(3250);
					d(0x20001);
					break;
				}
				case 4: {
					F();
					break;
				}
				case 5: {
					d(0x20002);
					break;
				}
				case 16: {
					if (as == -1) {
						// With no saved selection, screen 16 starts at item y.
						ap = y;
					}
					break;
				}
				case 31: {
					if (e_4()) {
						d.b();
					}
					break;
				}
				case 34: {
					d(0x20003);
					c(1000);
					break;
				}
				default:
					break;
			}
			// Scroll until the selected item is visible
			if (aw > 0) {
				// Advances aC until the selected item's end fits within aF. Example: w_2 {0, 15,
				// 30, 45, 60}, v_2[ap] 3, aF 40 gives 57 > 40, then 57 - 15 = 42 > 40, then 57 -
				// 30 = 27, so aC stops at 2.
				while (w_2[v_2[ap] + 1] - 3 - w_2[aC] > aF) {
					aC++;
				}
			}
		}
		H = a_22.length();
		I = b_10(a_22.toString());
	}

	/**
	 * Screen 6 gets the command pair b_6 and h_4. Every other screen gets j_5 and k_5.
	 */
	public static final void C() {
		switch (B) {
			case 6:
				a(b_6, h_4);
				return;
			default:
				a(j_5, k_5);
				return;
		}
	}

	/**
	 * Raised box with a 1 px bevel: light shade 1 on top and left, shade 2 on right and bottom,
	 * corner pixels in shade 0. drawRect with w - 1 and h - 1 outlines exactly w by h pixels. A
	 * negative scheme instead draws the sunken frame c(...) in colour l(colorScheme).
	 */
	public static final void a(Graphics g, int x, int y, int w, int h, int colorScheme, boolean shadow) {
		if (colorScheme < 0) {
			c(g, x, y, w, h, l(colorScheme));
			return;
		}
		g.setColor(b_3(colorScheme, 0));
		g.fillRect(x + 1 + 1, y + 1 + 1, w - 4, h - 4);

		for (int n = 0; n < 1; n++) {
			g.setColor(b_3(colorScheme, 1));
			g.fillRect(x + 1 + n, y + 1 + n, w - 3 - n * 2, 1);
			g.fillRect(x + 1 + n, y + 2 + n, 1, h - 4 - n * 2);

			g.setColor(b_3(colorScheme, 2));
			g.fillRect(x + w - 2 - n, y + 2 + n, 1, h - 4 - n * 2);
			g.fillRect(x + 2 + n, y + h - 2 - n, w - 3 - n * 2, 1);

			g.setColor(b_3(colorScheme, 0));
			g.fillRect(x + w - 2 - n, y + 1 + n, 1, 1);
			g.fillRect(x + 1 + n, y + h - 2 - n, 1, 1);
		}
		// Draw frame edges
		g.setColor(0);
		g.drawRect(x, y, w - 1, h - 1);
		if (shadow) {
			b(g, x, y, w, h, colorScheme);
		}
	}

	/**
	 * Draws a 1 px ring just outside the box, from x - 1 to x + w. It is lit on the top and left
	 * (shade 1) and darker on the bottom and right (shade 2), with shade 0 pixels at the top-right
	 * and bottom-left corners.
	 */
	public static final void b(Graphics g, int x, int y, int w, int h, int colorScheme) {
		// Outer edge always uses color scheme 3
		g.setColor(b_3(3, 0));
		g.fillRect(x + w + 1 - 1, y - 1, 1, 1);
		g.fillRect(x - 1, y + h + 1 - 1, 1, 1);

		g.setColor(b_3(3, 1));
		g.fillRect(x - 1, y - 1, w + 2 - 1, 1);
		g.fillRect(x - 1, y - 1 + 1, 1, h + 2 - 2);

		g.setColor(b_3(3, 2));
		g.fillRect(x + w + 1 - 1, y - 1 + 1, 1, h + 2 - 2);
		g.fillRect(x - 1 + 1, y + h + 1 - 1, w + 2 - 1, 1);
	}

	/**
	 * Uses the reverse of a()'s shading, dark shade 2 on top and left and shade 1 on right and
	 * bottom, so the frame looks sunken.
	 */
	public static final void c(Graphics g, int x, int y, int w, int h, int colorScheme) {
		g.setColor(b_3(colorScheme, 2));
		g.fillRect(x, y, w - 1, 1);
		g.fillRect(x, y + 1, 1, h - 2);

		g.setColor(b_3(colorScheme, 1));
		g.fillRect(x + w - 1, y + 1, 1, h - 2);
		g.fillRect(x + 1, y + h - 1, w - 1, 1);
	}

	/**
	 * Chamfered frame whose cut corners are corner = borderWidth + 1 pixels. With filled false the
	 * fill runs to the bottom edge and h is enlarged, so the sides run past the bottom and no
	 * bottom edge is drawn. With simple true only the fill is drawn.
	 */
	public static final void a(Graphics g, int x, int y, int w, int h, int colorScheme, boolean filled, int borderWidth, boolean simple) {
		int corner = borderWidth + 1;
		g.setColor(b_3(colorScheme, 0));
		if (filled) {
			g.fillRect(x + 1 + borderWidth, y + 1 + borderWidth, w - borderWidth * 2 - 2, h - borderWidth * 2 - 2);
		} else {
			// Open at the bottom
			g.fillRect(x + 1 + borderWidth, y + 1 + borderWidth, w - borderWidth * 2 - 2, h - 1 - borderWidth);
			h += corner;
		}

		if (!simple) {
			// Draw edges
			for (int n = 0; n < borderWidth; n++) {
				g.setColor(b_3(colorScheme, 1));
				g.fillRect(x + corner - n, y + 1 + n, w - corner * 2, 1);
				if (filled) {
					g.fillRect(x + 1 + n, y + corner, 1, h - corner * 2 - n);
				} else {
					g.fillRect(x + 1 + n, y + corner - n, 1, h - corner * 2 + n);
				}

				g.setColor(b_3(colorScheme, 0));
				if (n > 0) {
					g.fillRect(x + w - corner - n, y + 1 + n, n * 2, 1);
					if (filled) {
						g.fillRect(x + 1 + n, y + h - corner - n, 1, n);
					}
				}
				g.fillRect(x + w - 2 - n, y + corner, 1, n + 1);
				if (filled) {
					g.fillRect(x + corner - n, y + h - 2 - n, n * 2 + 1, 1);
				}

				g.setColor(b_3(colorScheme, 2));
				if (filled) {
					g.fillRect(x + corner + n + 1, y + h - 2 - n, w - corner * 2 - 1, 1);
				}
				g.fillRect(x + w - 2 - n, y + corner + 1 + n, 1, h - corner * 2 - 1);
			}

			// Diagonal corner lines
			int diagonals = borderWidth - 1;
			for (int n = 0; n < diagonals; n++) {
				g.setColor(b_3(colorScheme, 1));
				g.fillRect(x + corner + n, y + corner, 1, diagonals - n);
				if (filled) {
					g.setColor(b_3(colorScheme, 2));
					g.fillRect(x + w - 1 - corner - n, y + h - corner - diagonals + n, 1, diagonals - n);
				}
			}

			// Draw frame outline
			g.setColor(0);
			g.fillRect(x + corner, y, w - corner * 2, 1);
			g.fillRect(x, y + corner, 1, h - corner * 2);
			g.fillRect(x + w - 1, y + corner, 1, h - corner * 2);
			// These lines close the cut top corners. The filled branch closes the bottom ones.
			g.drawLine(x + corner - 1, y + 1, x + 1, y + corner - 1);
			g.drawLine(x + w - corner, y + 1, x + w - 2, y + corner - 1);
			if (filled) {
				g.fillRect(x + corner, y + h - 1, w - corner * 2, 1);
				g.drawLine(x + 1, y + h - corner, x + corner - 1, y + h - 2);
				g.drawLine(x + w - 2, y + h - corner, x + w - corner, y + h - 2);
			}
		}
	}

	public static final void c(String text) {
		G = 5;
		int count = a_23(text);
		k_4 = text;

		// Prepare scroller
		aB = Math.min(count, (a.c - 18 - 3 - a.j + 1) / (a.j + 1));
		if (aB > 1) {
			// aD is the last page index. Example: count 10 with aB 5 gives 8 / 4 = 2. When aB is 1
			// or less, aD is set to 0 without dividing, which avoids dividing by zero.
			aD = Math.max(0, (count - 2) / (aB - 1));
		} else {
			aD = 0;
		}
	}

	/**
	 * Steps through a cycle of 2 * amplitude values, one step every duration units of au. Example:
	 * amplitude 2, duration 100 gives au/100 % 4 values 0 to 3, and after subtracting 1 and taking
	 * abs: 1, 0, 1, 2.
	 */
	public static final int c_3(int amplitude, int duration) {
		return Math.abs(au / duration % (amplitude * 2) - (amplitude - 1));
	}

	public static final void D() {
		// When e_5 is set, the screen stack is popped first. E is set in either case.
		if (e_5) {
			A();
		}
		E = true;
	}
}
