/*
 * Lays out and draws a screen of items, draws its scroll bar, plays a splash animation, loads and
 * wraps the text table, and allocates chess engine tables. The items are stored in parallel static
 * arrays: kind r_2, id s_2, choice t_2, width u_2, row v_2 and content a_21, with av as the item
 * count. The layout method runs in two passes. A pass with null graphics fills v_2 and the row
 * bottoms in w_2 and sets aE and aF, and a later drawing pass reads them back. Methods that change
 * an item set that item's bit in C.
 */
package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.b;
import unnamed.c;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {

	public static final String[] a_2;
	private static InputStream a_6;
	private static GameMIDletChess b;
	private static final byte[] h;
	private static final byte[] i;
	private static Image[] a_11;
	public static int a_12;
	public static int b_3;
	public static int c_2;
	public static int d_2;
	public static int e_3;
	public static int g_2;
	public static int h_2;
	private static final int[] j;
	private static final int[] k;
	private static final int[][] b_4;
	private static final int[] l;
	private static final int[] m;
	private static final int[] n;
	public static Display a_14;
	public static int i_3;
	public static boolean a_15;
	public static boolean b_5;
	public static String a_16;
	public static Command c_3;
	public static String c_4;
	public static boolean c_6;
	public static int s;
	public static final String[] b_9;
	public static boolean j_3;
	public static final int[] b_10;
	/**
	 * Index of the focused item, which gets arrows and highlighting when drawn.
	 */
	private static int ap;
	private static boolean E;
	/**
	 * Bit mask of changed items: item index i sets bit 1 << i.
	 */
	public static int C;
	private static int au;
	public static int F;
	private static boolean F_2;
	public static int G;
	/**
	 * Number of items, the bound for every loop over the parallel item arrays.
	 */
	private static int av;
	private static int aw;
	/**
	 * Content of each item: a String of text or choice characters, an Image, or an Image[] of
	 * choice frames.
	 */
	private static Object[] a_21;
	/**
	 * Layout kind of each item, 0 to 9, read by the placement and drawing switches.
	 */
	private static int[] r_2;
	/**
	 * Id of each item, searched by m; a value of -1 picks the l(0) frame style when drawing.
	 */
	private static int[] s_2;
	/**
	 * Selected choice of each item, or -1 when the item has no left and right arrows.
	 */
	private static int[] t_2;
	private static int[] u_2;
	/**
	 * Row each item was placed on by the measuring pass.
	 */
	private static int[] v_2;
	/**
	 * Cumulative row bottoms: row r spans from w_2[r] to w_2[r + 1] - 3, because each bottom is
	 * stored with 3 pixels of spacing.
	 */
	private static int[] w_2;
	private static int az;
	/**
	 * Height limit for the visible window; a taller layout turns on scrolling.
	 */
	private static int aA;
	/**
	 * First visible row, from 0 to aD, which also positions the scroll thumb.
	 */
	private static int aC;
	/**
	 * Last row the view can scroll to; 0 means everything fits, so no scroll bar and no narrowed
	 * width.
	 */
	private static int aD;
	/**
	 * Widest item extent from measuring, used to centre the items horizontally when drawing.
	 */
	private static int aE;
	/**
	 * Height of the visible content; a drawn item whose top lies below it is skipped.
	 */
	private static int aF;
	public static boolean q_3;
	public static StringBuffer a_22;
	public static int H;
	public static int I;
	public static boolean r_3;
	public static Image a_23;
	public static int K;
	public static int L;
	public static int M;
	public static int N;
	public static int O;
	public static String i_6;
	public static String[] d_8;
	/**
	 * Shared buffer that a_22 clears and refills on every call.
	 */
	public static StringBuffer b_11;
	public static int P;
	public static int R;
	public static short[] a_26;
	public static String[] e_7;
	public static byte[] c_12;
	public static byte[] d_9;
	public static b c_13;
	public static short[] c_14;
	public static c[] a_29;
	/**
	 * Board cell for each of the 64 squares.
	 */
	public static byte[] e_9;
	/**
	 * Square for each of the 120 board cells, or -1 for cells off the board.
	 */
	public static byte[] f_8;

	// With a null graphics this measures the item rows, otherwise it draws the visible items.
	public static final void a(Graphics graphics, int y) {
		int rowHeight = a.j + 2;
		int maxWidth = 0;
		int areaWidth = a.a_3;
		// The scroll bar takes c_2 + 4 pixels, so a scrolling layout is narrower.
		if (aD != 0) {
			areaWidth = areaWidth - (c_2 + 4);
		}
		int margin = 6;
		if (graphics != null) {
			// Drawing centres on aE, so a measuring pass must come first; otherwise the margin
			// uses a stale width.
			margin = Math.max(6, (areaWidth - aE) / 2);
		}
		int x = margin;
		int right = areaWidth - margin;
		int row = 0;
		int baseY = 0;
		if (y != -1) {
			baseY = y + 7 + az;
		}
		for (int index = 0; index < av; index++) {
			// Choice items reserve space for an arrow on each side, each e_3 + 1 wide.
			int width = u_2[index] + 2;
			int arrowSpace = 0;
			if (t_2[index] != -1) {
				arrowSpace = e_3 + 1;
				width = width + (arrowSpace * 2);
			}
			int kind = r_2[index];
			int startX = x;
			// Kinds 0, 5 and 6 start a new row, and kind 1 flows and wraps when it would pass the
			// right edge. Kinds 2, 7, 8 and 9 centre on a.d, kind 3 aligns right and kind 4
			// stretches to the right edge.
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
					x = a.d - (width / 2);
					break;
				case 3:
					int alignedX = right - width;
					if (x > alignedX) {
						row++;
					}
					x = alignedX;
					break;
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
					// rowHeight keeps this taller value for every later item in the same call.
					rowHeight = b_3 + 2;
					break;
			}
			if (graphics == null) {
				v_2[index] = row;
				int height = rowHeight;
				switch (kind) {
					case 6:
						height = h_2;
						break;
					case 8:
					case 9:
						height = g_2 + 2;
						break;
					default:
						if (a_21[index] instanceof Image) {
							height = ((Image) a_21[index]).getHeight();
						} else if (a_21[index] instanceof Image[]) {
							height = ((Image[]) a_21[index])[0].getHeight();
						}
						break;
				}
				int lines = 0;
				// A multi-line text adds (a.j + 1) for each extra line, so 3 lines add twice that.
				if ((a_21[index] instanceof String) && t_2[index] == -1 && (lines = a_23((String) a_21[index])) > 1) {
					height = height + ((a.j + 1) * (lines - 1));
				}
				int bottom = height + (w_2[row] + 3);
				// A row's bottom is the tallest item on it, so mixed heights push the next row
				// down.
				w_2[row + 1] = Math.max(w_2[row + 1], bottom);
			} else {
				int rowTop;
				// rowTop is measured from the first visible row; items past the window height aF
				// are skipped.
				if ((rowTop = (w_2[row + 1] - 3) - w_2[aC]) <= aF) {
					int itemY = rowTop + (baseY - rowHeight);
					if (t_2[index] != -1) {
						if (row >= aC && index == ap) {
							// Arrows go only on the focused choice item on a visible row, and
							// drawing them marks the item as changed.
							graphics.drawImage(b(0), x - 1 + c_3(1, 200), itemY + (rowHeight / 2), 6);
							graphics.drawImage(b(1), x + width + 1 - c_3(1, 200), itemY + (rowHeight / 2), 10);
							C = C | (1 << index);
						}
					}
					if (row >= aC) {
						switch (kind) {
							case 6:
								if (index == ap) {
									b(graphics, x, itemY, width, rowHeight, 1);
								}
								a(graphics, x + 1 + a_12 * 2, itemY, width - 1 - a_12 * 2, rowHeight, 1, false);
								graphics.setColor(0x0);
								graphics.drawRect(x, itemY, a_12 * 2 + 1, b_3 + 1);
								graphics.drawImage(b_4(index, 9), x + 1, itemY + 1, 0);
								graphics.drawImage(b_4(index, 8), x + 1 + a_12, itemY + 1, 0);
								graphics.drawImage(b_4(index, 38), x + 1, itemY + 1 + b_3, 36);
								graphics.drawImage(b_4(index, 40), x + 1 + a_12, itemY + 1 + b_3, 36);
								a(graphics, a_14(index == ap), (String) a_21[index], x + width / 2 + a_12, itemY + (rowHeight - a.j) / 2, 17);
								break;
							case 8:
							case 9:
								int boxY = itemY + rowHeight - g_2 - 2;
								graphics.setColor(0x0);
								int edge = 0;
								while (edge < 1) {
									graphics.drawRect(x + edge, boxY + edge, width - 1 - edge * 2, g_2 + 2 - 1 - edge * 2);
									edge++;
								}
								graphics.setColor(c());
								graphics.fillRect(x + 1, boxY + 1, width - 2, g_2);
								if (kind == 8) {
									a.a((Image) a_21[index], x + width / 2, boxY + 1, ""
											.charAt(Math.min(""
											.length() - 1, au / 200)), 5, true, 17, graphics);
								} else {
									graphics.drawImage((Image) a_21[index], x + width / 2, boxY + 1, 17);
								}
								break;
							default:
								if (kind != 7) {
									// Kind 7 draws its content without a frame.
									a(graphics, x + arrowSpace, itemY, width - arrowSpace * 2, rowHeight, s_2[index] != -1 ? 1 : l(0), index == ap);
								}
								if (b_9(index)) {
									a(graphics, a_15(), (String) a_21[index], x + 1, itemY + 1, 20);
									if (index == ap) {
										graphics.setColor(b_3(3, 0));
										if (q_3) {
											// Highlight the character being edited.
											char ch = ((String) a_21[index]).charAt(H - 1);
											int chWidth = a(ch);
											graphics.fillRect(x + 1 + I - chWidth, itemY + 1, chWidth, rowHeight - 2);
											a(graphics, b_5(), String.valueOf(ch), x + 1 + I - chWidth, itemY + 1, 20);
										} else if (r_3) {
											graphics.fillRect(x + 1 + I, itemY + 1, 1, rowHeight - 2);
										}
									}
								} else if (a_21[index] instanceof String) {
									// Choice items always use one line, because their text is a
									// set of choices.
									int lineCount = 1;
									if (t_2[index] == -1) {
										lineCount = a_23((String) a_21[index]);
									}
									if (lineCount > 1) {
										a(graphics, (String) a_21[index], x + width / 2, itemY + 1 - ((a.j + 1) * (lineCount - 1)), a_15(), 1, 0, lineCount, 17);
									} else {
										// A choice item shows only the entry of the text table
										// indexed by the character at its selected position.
										a(graphics, a_14(index == ap), t_2[index] == -1 ? (String) a_21[index] : a_21(((String) a_21[index]).charAt(t_2[index])), x + width / 2, itemY + 1, 17);
									}
								} else if (a_21[index] instanceof Image) {
									graphics.drawImage((Image) a_21[index], x + width / 2, itemY + rowHeight, 33);
								} else if (a_21[index] instanceof Image[]) {
									graphics.drawImage(((Image[]) a_21[index])[t_2[index]], x + width / 2, itemY + rowHeight, 33);
								}
								break;
						}
					}
				}
			}
			// Kinds 1 and 4 count their offset from the margin, and kind 3 counts its position
			// before alignment, so aE covers the whole row.
			int extent = width;
			switch (kind) {
				case 1:
				case 4:
					extent = extent + (x - margin);
					break;
				case 3:
					extent = extent + (startX - margin);
					break;
			}
			maxWidth = Math.max(maxWidth, extent);
			// Items are spaced 2 pixels apart.
			x = x + (width + 2);
		}
		if (graphics == null) {
			aE = maxWidth;
			aF = w_2[row + 1] - 3;
			// The visible height is clamped to aA. Only the first measure (y == -1, not yet
			// scrolling) goes on to find the scroll range.
			if (aF > aA) {
				aF = aA;
				if (y == -1 && aD == 0) {
					// Content is too tall: enable scrolling and measure again with the scroll bar.
					aD = row;
					// Steps aD upward while the content from row aD - 1 to the end still fits, so
					// aD ends as the highest start row that still fills the window.
					while (aD > 0 && w_2[row + 1] - 3 - w_2[aD - 1] < aF) {
						aD = aD - 1;
					}
					if (aD > 0) {
						// Measures again, now narrower for the scroll bar. aD is nonzero there, so
						// this inner call does not recurse.
						a((Graphics) null, y);
						aF = 0;
						int startRow = 0;
						// aF becomes the tallest window that fits within aA for any start row from
						// 0 to aD.
						while (startRow <= aD) {
							int endRow = startRow + 1;
							while (endRow <= row && w_2[endRow + 1] - w_2[startRow] - 3 <= aA) {
								endRow++;
							}
							aF = Math.max(aF, w_2[endRow] - w_2[startRow] - 3);
							startRow++;
						}
					}
				}
			}
		}
	}

	// Draws the vertical scroll bar.
	private static void a(Graphics graphics, int x, int y, int height) {
		int track;
		// Nothing is drawn when there is no scroll range or the track would be empty.
		if ((track = height - d_2 * 2 - 4) <= 0 || aD == 0) {
			return;
		}
		int thumb;
		if ((thumb = track / (aD + 1)) < 1) {
			thumb = 1;
		}
		// The thumb moves in proportion: with track 100 and aD 4 the thumb is 20, and aC = 2 puts
		// it at (80 * 2) / 4 = 40.
		int thumbY = ((track - thumb) * aC) / aD;
		graphics.drawImage(b(2), x, y, 20);
		graphics.drawImage(b(3), x, y + height, 36);
		graphics.setColor(0x0);
		graphics.drawRect(x, y + d_2 + 1, c_2 - 1, track + 1);
		graphics.setColor(b_3(0, 2));
		graphics.fillRect(x + 1, y + d_2 + 2, c_2 - 2, track);
		graphics.setColor(b_3(0, 0));
		graphics.fillRect(x + 1, y + d_2 + 2 + thumbY, c_2 - 2, thumb);
	}

	/**
	 * Maps an action code to a category: 0 for codes 0 to 5, 1 for 6, 7, 8, 11 and 30, and for the
	 * rest 3, or 2 or 4 depending on F_2.
	 */
	public static final int c_4(int action) {
		switch (action) {
			case 0:
			case 1:
			case 2:
			case 3:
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
				return (F_2 ? 2 : 3);
			default:
				return (F_2 ? 4 : 3);
		}
	}

	public static final boolean c_6() {
		return !j_3 && aw > 0 && b_9(ap);
	}

	public static final boolean b_9(int index) {
		return false;
	}

	/**
	 * Maps an index to a negative style code: 0 gives -1 and 1 gives -2.
	 */
	private static int l(int index) {
		return -(index + 1);
	}

	// Returns the position of the item with the given id, or -1.
	private static int m(int id) {
		int index = 0;
		while (index < av) {
			if (s_2[index] == id) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * The id must exist; otherwise m returns -1 and the array read fails.
	 */
	private static int n(int id) {
		return t_2[m(id)];
	}

	/**
	 * Looks up the item by id, stores its choice and marks it changed, with the same precondition
	 * as n.
	 */
	public static final void e(int id, int value) {
		int index = m(id);
		t_2[index] = value;
		C = C | (1 << index);
	}

	// Steps the selected choice of an item, wrapping around.
	private static void h(int index, int step) {
		int count = 0;
		if (a_21[index] instanceof String) {
			count = ((String) a_21[index]).length();
		} else if (a_21[index] instanceof Image[]) {
			count = ((Image[]) a_21[index]).length;
		}
		if (count != 0) {
			// Adding count before the modulo keeps a backward step non-negative: with 3 choices,
			// choice 0 and step -1 give (0 - 1 + 3) % 3 = 2.
			t_2[index] = (t_2[index] + step + count) % count;
			C = C | (1 << index);
		}
	}

	/**
	 * Loads the splash image and resets the animation. N starts at 0, so M stays at 0 until j
	 * raises the target.
	 */
	public static final void E() {
		a_23 = a_6(2, 0);
		a_11(1, 2);
		M = 0;
		N = 0;
		O = 2;
		// The subtraction binds tighter than the shift, so K is half the vertical space left
		// around the image and L is half of the screen width plus the image width.
		K = a.b_2 - a_23.getHeight() >> 1;
		L = a.a_3 + a_23.getWidth() >> 1;
	}

	public static final void F() {
		a_23 = null;
	}

	public static final void j(int value) {
		N = value;
	}

	/**
	 * Advances the splash timer after O frames of delay, never past N.
	 */
	public static final void k(int step) {
		if (O > 0) {
			--O;
			return;
		}
		M = M + step;
		if (M > N) {
			M = N;
		}
	}

	public static final void c(Graphics graphics) {
		a_23.getWidth();
		int height = a_23.getHeight();
		int x = a.a_3 - L;
		int y = a.b_2 - height >> 1;
		// After 2250 the whole image is drawn; from 1500 a wider slice is shown at each step (42,
		// 57, 96).
		if (M > 2250) {
			graphics.drawImage(a_23, x, y, 20);
		} else if (M > 1500) {
			int frameWidth;
			if (M > 2000) {
				frameWidth = 96;
			} else if (M > 1750) {
				frameWidth = 57;
			} else {
				frameWidth = 42;
			}
			a.a(graphics, a_23, x, y, frameWidth, height, 0, 0);
		} else {
			// Bounces in from the right.
			int phase = M % 500 - 250;
			// The bounce repeats every 500. At M = 250 the phase is 0 and the image rises by K; at
			// M = 0 or 500 it sits at y.
			int bounceY = y - (K - (K * (phase * phase)) / 62500);
			// The horizontal offset shrinks linearly from L at M = 0 to 0 at M = 1500.
			int bounceX = x + (L * (1500 - M)) / 1500;
			a.a(graphics, a_23, bounceX, bounceY, 42, height, 0, 0);
		}
	}

	public static final void b(DataInputStream stream) throws Exception {
		// Reads a count and then that many UTF strings, replacing the whole text table.
		d_8 = new String[stream.readInt()];
		int index = 0;
		while (index < d_8.length) {
			String text = stream.readUTF();
			d_8[index] = text;
			index++;
		}
		// The wrap width is the screen width less 12 pixels of margin, 4 pixels of gap and the
		// scroll bar.
		i_6 = a_22(a_21(154), a.a_3 - 12 - 4 - c_2);
	}

	// Expands the % placeholders of text 114 and wraps it.
	public static final void G() {
		StringBuffer buffer = new StringBuffer();
		String text;
		if ((text = d_8[114]) == null) {
			return;
		}
		int pos = 0;
		int percent;
		// Each '%' consumes the character after it; an unknown letter drops both characters.
		while ((percent = text.indexOf('%', pos)) != -1) {
			buffer.append(text.substring(pos, percent));
			switch (Character.toUpperCase(text.charAt(percent + 1))) {
				case '%':
					buffer.append('%');
					break;
				case 'B':
					buffer.append("");
					break;
				case 'D':
					buffer.append(i_3);
					break;
				case 'T':
					buffer.append("");
					break;
				case 'V':
					buffer.append(a_16);
					break;
			}
			pos = percent + 2;
		}
		buffer.append(text.substring(pos));
		P = a.a_3 - 12 - 4 - c_2;
		d_8[114] = a_22(buffer.toString(), P);
		for (int k = 0; k < "".length(); k++) {
			d_8["".charAt(k)] = a_22(d_8["".charAt(k)], P);
		}
	}

	public static final String a_21(int index) {
		if (d_8[index] == null) {
			String text = "";
			return "";
		}
		return d_8[index];
	}

	// Wraps text to the given width, marking line breaks with '~'.
	public static final String a_22(String text, int width) {
		int pos = 0;
		int lineWidth = 0;
		int lineStart = 0;
		int breakPos = 0;
		// The limit adds g_2() to the requested width.
		int limit = width + g_2();
		b_11.setLength(0);
		while (pos < text.length()) {
			char ch;
			switch (ch = text.charAt(pos)) {
				case ' ':
				case '@':
				case '^':
				case '`':
					// Break characters record a possible break point and then fall through to be
					// measured like any other character.
					breakPos = pos;
				default:
					if ((lineWidth = lineWidth + a(ch)) > limit) {
						// With no break point since the line start, the word is cut at the current
						// character.
						if (lineStart == breakPos) {
							b_11.append(text.substring(lineStart, pos));
							b_11.append('~');
							breakPos = pos;
							lineWidth = a(ch);
						} else {
							b_11.append(text.substring(lineStart, breakPos));
							b_11.append('~');
							// A space at the break is dropped so the next line does not start with
							// it.
							if (text.charAt(breakPos) == ' ') {
								breakPos = breakPos + 1;
							}
							lineWidth = b_10(text.substring(breakPos, pos + 1));
						}
						lineStart = breakPos;
					}
					break;
				case '|':
					lineWidth = 0;
					b_11.append(text.substring(lineStart, pos));
					b_11.append("");
					// Both the line start and the break point move past the bar, so the next line
					// begins fresh.
					breakPos = (lineStart = pos + 1);
					break;
				case '~':
					lineWidth = 0;
					// An existing '~' is kept and resets the measured width.
					b_11.append(text.substring(lineStart, pos + 1));
					breakPos = (lineStart = pos + 1);
					break;
			}
			pos = pos + 1;
		}
		b_11.append(text.substring(lineStart));
		return b_11.toString();
	}

	// Counts the '~'-separated lines of a text.
	public static final int a_23(String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		int count = 1;
		int pos = 0;
		// indexOf returns -1 when nothing is left, so adding 1 gives 0 and ends the loop; "a~b~c"
		// counts 3.
		while ((pos = text.indexOf(126, pos) + 1) != 0) {
			count = count + 1;
		}
		return count;
	}

	// Draws up to count lines of a '~'-separated text after skipping the first lines.
	public static final void a(Graphics graphics, String text, int x, int y, Image font, int spacing, int skip, int count, int anchor) {
		int end = 0;
		int start = 0;
		while (end < text.length()) {
			if ((end = text.indexOf(126, start)) == -1) {
				end = text.length();
			}
			if (skip > 0) {
				skip = skip - 1;
			} else {
				// Once count lines are drawn the method returns, even if text remains.
				if (count <= 0) {
					return;
				}
				count = count - 1;
				a(graphics, font, text.substring(start, end), x, y, anchor);
				y = y + (a.j + spacing);
			}
			start = end + 1;
		}
	}

	public static final String a(String text, String target, String replacement) {
		int pos;
		// Each pass rebuilds the string and searches again from index 0 until no occurrence
		// remains.
		while ((pos = text.indexOf(target)) != -1) {
			text = new StringBuffer().append(text.substring(0, pos)).append(replacement).append(text.substring(pos + target.length())).toString();
		}
		return text;
	}

	// Allocates the engine tables and the mapping between 64 squares and the 120-cell board.
	public static final void H() {
		a_26 = new short[500];
		e_7 = new String[500];
		int max = 0;
		// This takes the largest of the listed sizes, 8, so a_29 gets 24 entries.
		max = Math.max(Math.max(Math.max(Math.max(1, 2), 4), 6), 8);
		int index = 0;
		a_29 = new c[max + 16];
		index = 0;
		while (index < a_29.length) {
			a_29[index] = new c();
			index = index + 1;
		}
		c_14 = new short[250];
		c.c = new byte[120];
		c.a_2 = new short[8192];
		e_9 = new byte[64];
		f_8 = new byte[120];
		index = 0;
		while (index < f_8.length) {
			// Every cell starts at -1, so only the 64 playing cells get a square number.
			f_8[index] = -1;
			index = index + 1;
		}
		index = 0;
		while (index < e_9.length) {
			// Squares map onto an 8-wide area inside 10-wide rows starting at cell 21: square 0 is
			// cell 21, square 9 is 32 and square 63 is 98.
			int square = 21 + index % 8 + (index / 8) * 10;
			e_9[index] = (byte) square;
			f_8[square] = (byte) index;
			index = index + 1;
		}
		c_12 = new byte[120];
		d_9 = new byte[120];
		c_13 = new b();
		index = 0;
		while (index < 120) {
			// Both 120-cell boards start with 10 in every cell before R runs.
			d_9[index] = c_12[index] = 10;
			index = index + 1;
		}
		R();
	}

}
