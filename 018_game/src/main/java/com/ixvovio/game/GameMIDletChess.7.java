package com.ixvovio.game;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.a;
import unnamed.b;
import unnamed.c;
import unnamed.d;

/**
 * MIDlet main class for the chess game
 */

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {

	public static final String[] a_2;
	private static Object[][] a_3;
	private static int[][] a_4;
	private static byte[][] a_5;
	private static InputStream a_6;
	private static GameMIDletChess b;	// instance of this MIDlet
	private static final byte[] i;
	private static Image[] a_11;
	private static Image[] b_2;
	public static int a_12;	// size of one board cell
	public static int b_3;
	public static int f;
	private static final int[] h_3;
	private static final int[] i_2;
	public static Command g_4;
	public static Command h_4;
	public static Command i_4;
	public static int t;
	public static boolean f_4;
	public static int w;
	public static long d_7;
	public static boolean m_3;
	public static boolean o_3;
	public static b b_12;	// the current game position
	public static int Q;
	public static int S;
	public static int T;	// level of difficulty for the CPU game 0-4
	public static short[] a_26;
	public static String[] e_7;
	public static int U;
	public static int V;
	public static int W;
	public static char[] a_27;
	public static byte[] b_13;
	public static long[][] a_28;
	public static byte[] c_12;	// board with a border of off-board squares (code 10)
	public static byte[] d_9;	// scratch board needed for the check tests
	public static b c_13;	// scratch board state used to try moves during move generation
	public static short[] c_14;	// buffer for legal moves during move generation
	public static int Y;	// number of legal moves in the above buffer
	private static int aH;	// current depth of the iterative deepening search
	private static int aI;	// level at which the extended search stops
	private static int aJ;	// time budget for the next move in ms
	private static int aK;	// extra depth of the extended search
	public static int Z;	// move count at which the opening book gave no move (-1 = still in book)
	public static c[] a_29;	// search levels
	private static int aL;	// best move found in the last iteration
	private static int aM;
	public static long j_7;
	public static int aa;
	public static int ab;
	public static int ac;
	public static boolean u_3;
	public static boolean v_3;
	public static boolean w_3;
	public static byte[] e_9;	// maps the 64 squares to the bordered board
	public static byte[] f_8;	// maps the bordered board back to the 64 squares
	public static int ad;
	public static int ae;	// square of the cursor
	public static int af;	// preferred direction when the cursor jumps between targets
	public static int ag;	// square the cursor moves to (-1 = none)
	public static int ai;	// square of the selected piece
	public static int aj;
	public static int ak;
	private static int aO;
	private static int aP;
	private static int aR;
	private static int aS;
	private static int aT;
	private static int aU;
	private static int aV;
	private static int aW;
	private static int aX;
	private static int aY;
	private static int aZ;
	private static int ba;
	private static int bb;
	private static int bc;
	private static int bd;
	private static int be;
	public static boolean z_2;
	public static long m_4;	// bit mask of the squares the cursor may jump to
	private static Image d_10;
	private static Image e_10;
	public static Image b_17;
	private static Image f_9;
	private static int bf;

	/* --------------------------- CHESS GAME ROUTINES ------------------------- */

	// copy the 8x8 board state of a b into a bordered board
	public static final void a(b board, byte[] bb) {
		byte[] src = board.b;
		int srcIndex = 0, dstIndex = 21;
		for (int row = 0; row < 8; row++) {
			dstIndex = 21 + (row * 10);
			System.arraycopy(src, srcIndex, bb, dstIndex, 8);
			srcIndex += 8;
		}
	}

	// return whether the side to move is in check in the current position
	public static final boolean h_3() {
		a(b_12, d_9);
		return a(b_12.a_2, d_9);
	}


	// return true if the piece on field square is attacked by a piece of
	// opposing color on the supplied board state
	public static final boolean a(int square, byte[] brd) {
		byte piece = brd[square];

		for (int dir = 0; dir < 16; dir++) {
			byte direction = c.b[dir];
			int length = 1;

			// move in the given direction until a square that is not empty is encountered
			if (dir < 8) {
				while (brd[square + direction * length] == 0 && length < 7) {
					length++;
				}
			}

			byte surrEnd = brd[square + direction * length];

			// only pieces of the opposing color can attack
			if (!((piece > 0) && (surrEnd < 0)) && !((piece < 0) && (surrEnd > 0) && (surrEnd != 10))) {
				continue;
			}

			// bishop, queen or adjacent king on a diagonal
			if (c.a(dir) && ((surrEnd == -3) || (surrEnd == 3) || (surrEnd == -5) || (surrEnd == 5) || ((length == 1) && ((surrEnd == -6) || (surrEnd == 6))))) {
				return true;
			}

			// rook, queen or adjacent king on a straight line
			if (c.b(dir) && ((surrEnd == -4) || (surrEnd == 4) || (surrEnd == -5) || (surrEnd == 5) || ((length == 1) && ((surrEnd == -6) || (surrEnd == 6))))) {
				return true;
			}

			// knight threat
			if (c.c(dir) && ((surrEnd == -2) || (surrEnd == 2))) {
				return true;
			}

			// pawn threat
			if ((length == 1) && ((((dir == 7) || (dir == 5)) && (surrEnd == 1)) || (((dir == 1) || (dir == 3)) && (surrEnd == -1)))) {
				return true;
			}
		}

		return false;
	}

	// return whether the supplied color is in check
	public static final boolean a(boolean color, byte[] bb) {
		int king = color ? 6 : -6;
		for (int idx = 0; idx < 64; idx++) {
			int index = e_9[idx];
			if (bb[index] == king) {
				return a(index, bb);
			}
		}
		return false;
	}


	// generate all moves for the current player for the piece on the -index- square and store them in the legal move array
	private static void t(int index) {
		b brd = b_12;
		int square = e_9[index];

		// see if the piece on this square can move (belongs to current side to move)
		byte piece = c_12[square];

		if ((piece == 0) || (piece == 10) || ((brd.a_2) && (piece < 0)) || (!brd.a_2 && (piece > 0))) {
			return;
		}

		// check special moves for white pawns
		if (piece == 1) {
			// check non-captures
			if (c_12[square + 10] == 0) {
				a(brd, a_27(index, f_8[square + 10]));
				if ((index >= 8) && (index <= 15) && (c_12[square + 20] == 0)) {
					a(brd, a_27(index, f_8[square + 20]));
				}
			}

			// captures
			if (c_12[square + 11] < 0) {
				a(brd, a_27(index, f_8[square + 11]));
			}
			if (c_12[square + 9] < 0) {
				a(brd, a_27(index, f_8[square + 9]));
			}

			// en passant
			if (brd.a_3 != -1) {
				if (square + 1 == e_9[brd.a_3]) {
					a(brd, a_27(index, f_8[square + 11]));
				} else if (square - 1 == e_9[brd.a_3]) {
					a(brd, a_27(index, f_8[square + 9]));
				}
			}
		} else
		// check special moves for black pawns
		if (piece == -1) {
			// check non-captures
			if (c_12[square - 10] == 0) {
				a(brd, a_27(index, f_8[square - 10]));
				if ((index >= 48) && (index <= 55) && (c_12[square - 20] == 0)) {
					a(brd, a_27(index, f_8[square - 20]));
				}
			}

			// captures
			if ((c_12[square - 9] > 0) && (c_12[square - 9] != 10)) {
				a(brd, a_27(index, f_8[square - 9]));
			}
			if ((c_12[square - 11] > 0) && (c_12[square - 11] != 10)) {
				a(brd, a_27(index, f_8[square - 11]));
			}

			// en passant
			if (brd.a_3 != -1) {
				if (square + 1 == e_9[brd.a_3]) {
					a(brd, a_27(index, f_8[square - 9]));
				} else if (square - 1 == e_9[brd.a_3]) {
					a(brd, a_27(index, f_8[square - 11]));
				}
			}
		}

		// knight moves
		if ((piece == 2) || (piece == -2)) {
			for (int dir = 8; dir < 16; dir++) {
				int sq = square + c.b[dir];
				byte pieceOnSq = c_12[sq];
				if ((piece > 0) && (pieceOnSq <= 0) || (piece < 0) && (pieceOnSq >= 0) && (pieceOnSq != 10)) {
					a(brd, a_27(index, f_8[sq]));
				}
			}
		}

		// move generator for moving white/black bishops, rooks, queens
		if ((piece == 3) || (piece == -3) || (piece == 4) || (piece == -4) || (piece == 5) || (piece == -5)) {
			for (int dir = 0; dir < 8; dir++) {
				// rooks skip the odd directions
				if (((piece == 4) || (piece == -4)) && (dir & 1) == 1) {
					continue;
				}
				// bishops skip the even directions
				if (((piece == 3) || (piece == -3)) && (dir & 1) == 0) {
					continue;
				}
				byte direction = c.b[dir];
				int end = 1;

				// try to move as far as possible in the given direction
				while (c_12[square + (direction * end)] == 0) {
					a(brd, a_27(index, f_8[square + (direction * end)]));
					end++;
				}

				// handle tries at capture moves
				byte surrEnd = c_12[square + (direction * end)];
				if ((piece > 0) && (surrEnd <= 0) || (piece < 0) && (surrEnd >= 0) && (surrEnd != 10)) {
					a(brd, a_27(index, f_8[square + (direction * end)]));
				}
			}
		}

		// moves for kings
		if ((piece == 6) || (piece == -6)) {
			// move in all dirs for the king
			for (int dir = 0; dir < 8; dir++) {
				int direction = c.b[dir];
				byte endPiece = c_12[square + direction];

				// capture or free square: move the king
				if (((endPiece == 0)) || ((piece > 0) && (endPiece <= 0)) || ((piece < 0) && (endPiece >= 0) && (endPiece != 10))) {
					a(brd, a_27(index, f_8[square + direction]));
				}
			}

			// castles
			// white queenside
			if ((square == 25) && (brd.b_2) && (c_12[24] == 0) && (c_12[23] == 0) && (c_12[22] == 0)) {
				b(brd, a_27(4, 2));
			}

			// white kingside
			if ((square == 25) && (brd.c) && (c_12[26] == 0) && (c_12[27] == 0)) {
				b(brd, a_27(4, 6));
			}

			// black queenside
			if ((square == 95) && (brd.d) && (c_12[94] == 0) && (c_12[93] == 0) && (c_12[92] == 0)) {
				b(brd, a_27(0x3c, 0x3a));
			}

			// black kingside
			if ((square == 95) && (brd.e) && (c_12[96] == 0) && (c_12[97] == 0)) {
				b(brd, a_27(0x3c, 0x3e));
			}
		}
	}


	// try the move on a copy of brd and put it into the legal list
	// if it doesn't leave the own king in check
	private static void a(b brd, short move) {
		c_13.a(brd);	// copy the board into the temp board

		// execute the move on the temp board and test for check
		c_13.a_2(move);
		a(c_13, d_9);
		if (!a(brd.a_2, d_9)) {
			c_14[Y++] = move;
		}

	}

	// try a castles move: the king may neither be in check
	// nor pass over an attacked square
	private static void b(b brd, short move) {
		// no castling out of a check
		a(brd, d_9);
		if (a(brd.a_2, d_9)) {
			return;
		}

		// test the square the king passes over
		c_13.a(brd);
		c_13.a_2(a_27(f_4(move), (f_4(move) + g_4(move)) >> 1));
		a(c_13, d_9);
		if (a(brd.a_2, d_9)) {
			return;
		}

		a(brd, move);
	}

	// a move is stored as from << 8 | to
	public static final short a_27(int from, int to) {
		return (short) ((from << 8) | to);
	}

	public static final int f_4(int move) {
		return ((move >> 8) & 0xff);
	}

	public static final int g_4(int move) {
		return (move & 0xff);
	}

	// decodes a one-byte move (bit 7 set for captures) for the 8x8 board brdc
	// into from << 8 | to, or returns -1 if the move is invalid
	public static final int a(byte[] brdc, int netMove) {
		int piece = 1;
		int nth = 0;
		boolean capture = ((netMove & 0x80) != 0);
		int code = netMove & 0x7f;

		// figure out the kind of the moving piece
		if (code >= 126) {
			return -1;
		}
		if (code >= 116) {
			piece = 6;	// king
			code -= 116;
		} else if (code >= 88) {
			piece = 5;	// queen
			code -= 88;
		} else if (code >= 60) {
			piece = 4;	// rook
			code -= 60;
			nth = code / 14;
			code %= 14;
		} else if (code >= 32) {
			piece = 3;	// bishop
			code -= 32;
			nth = code / 14;
			code %= 14;
		} else if (code >= 16) {
			piece = 2;	// knight
			code -= 16;
			nth = code / 8;
			code %= 8;
		} else {
			// pawn
			nth = code / 2;
			code %= 2;
		}

		// find the square of the nth piece of that kind
		int from;
		for (from = 0; from < 64; from++) {
			if (brdc[from] == piece) {
				if (nth == 0) {
					break;
				}
				nth--;
			}
		}
		if (from == 64) {
			return -1;	// piece not found
		}

		// figure out end square of moving piece
		int x = from % 8;
		int y = from / 8;
		switch (piece) {
			case 1: // pawn
				if (capture) {
					x += code * 2 - 1;
					y++;
					break;
				}
				y += code + 1;
				break;
			case 2: // knight
				x += "".charAt(code * 2);
				y += "".charAt(code * 2 + 1);
				break;
			case 3: // bishop
				if (code >= 7) {
					x += 7 - (code - 7);
					y += code - 7 + 1;
					break;
				}
				x += code + 1;
				y += code + 1;
				break;
			case 4: // rook
				if (code >= 7) {
					y += code - 7 + 1;
					break;
				}
				x += code + 1;
				break;
			case 5: // queen
				if (code >= 21) {
					x += 7 - (code - 21);
					y += code - 21 + 1;
					break;
				}
				if (code >= 14) {
					x += code - 14 + 1;
					y += code - 14 + 1;
					break;
				}
				if (code >= 7) {
					y += code - 7 + 1;
					break;
				}
				x += code + 1;
				break;
			case 6: // king
				x += "".charAt(code * 2);
				y += "".charAt(code * 2 + 1);
				break;
			default:
				break;
		}

		// wrap the coordinates onto the board
		int to = y % 8 * 8 + x % 8;

		// the capture flag must agree with the target square (en passant included)
		if (!d_7(brdc[to]) && (piece != 1 || from / 8 != 4 || to / 8 != 5 || !d_7(brdc[to - 8]))) {
			if (capture) {
				return -1;
			}
		} else if (!capture) {
			return -1;
		}

		return from << 8 | to;
	}

	/*
	* ROUTINES FOR ENGINE
	*/

	// progress value of the running search, scaled to total
	public static final int h_4(int total) {
		if (aa == 0) {
			if (aH > 1) {
				aa = w;
				v_3 = true;
			}
			u_3 = false;
			ac = 0;
			return total;
		}
		if (v_3) {
			return total;
		}
		if (u_3) {
			ab = Math.min(total * (int) (System.currentTimeMillis() - j_7) / aa, total);
			return ab + ac;
		}
		ab = Math.min(total * (int) (System.currentTimeMillis() - j_7) / aa, total);
		return ab;
	}

	private static boolean m_3() {
		// in first ply no time limit:
		return ((aH > 1) && ((int) (System.currentTimeMillis() - j_7) >= aJ));
	}

	// negamax alpha-beta search; at level 0 the best move is stored in aL, aM
	private static int a_28(int level, int alpha, int beta) {
		if ((d.b_2()) || (m_3())) {
			return 0;	// search interrupted or time limit passed => stop computing
		}

		// initialize local move storage so at the end we can get the best move
		boolean isVirgin = true;
		int bFrom1 = -1, bTo1 = -1, bFrom2 = -1, bTo2 = 0;

		c node = a_29[level];

		// at the end of the main depth continue with the extended search
		if (level == aH) {
			return b(level, alpha, beta);
		}

		int value, max = -2147483647;

		node.a_3();
		node.a(false);
		while ((node.a(a_29[level + 1]))) {
			value = -a_28(level + 1, -beta, -alpha);

			if (isVirgin) {
				isVirgin = false;
				bFrom1 = node.a_4;
				bTo1 = node.b_3;
			}

			if (value > max) {
				max = value;
				if (value >= beta) {
					int cutFrom = node.a_4;
					int cutTo = node.b_3;
					node.b();
					if (level == 0) {
						aL = cutFrom;
						aM = cutTo;
					}
					return beta;
				} else if (value > alpha) {
					bFrom2 = node.a_4;
					bTo2 = node.b_3;
					alpha = value;
				}
			}
		}

		if (isVirgin) {
			// no legal move: checkmate if in check, otherwise stalemate
			if (node.a()) {
				return -2147483647;
			}
			return 0;
		}

		// no move raised alpha: fall back to the first move searched
		if (bFrom2 == -1) {
			bFrom2 = bFrom1;
			bTo2 = bTo1;
		}

		if (level == 0) {
			aL = bFrom2;
			aM = bTo2;
		}

		return max;
	}

	// extended search below the main depth down to level aI,
	// starting from the static evaluation of the position
	private static int b(int level, int alpha, int beta) {
		if ((d.b_2()) || (m_3())) {
			return 0;	// search interrupted or time limit passed => stop computing
		}

		boolean isVirgin = true;
		c node = a_29[level];
		int max = node.a_4() * (node.a_3 ? 1 : -1);

		if (level == aI) {
			return max;
		}
		if (max >= beta) {
			return beta;
		}

		node.a_3();
		node.a(true);
		while ((node.a(a_29[level + 1]))) {
			int value = -b(level + 1, -beta, -alpha);
			if (isVirgin) {
				isVirgin = false;
			}

			if (value > max) {
				max = value;
				if (value >= beta) {
					node.b();
					return max;
				} else if (value > alpha) {
					alpha = value;
				}
			}
		}

		// nothing searched here: look whether there is any legal move at all
		if (isVirgin) {
			node.a(false);
			if (!node.a(a_29[level + 1])) {
				// no legal move: checkmate if in check, otherwise stalemate
				if (node.a()) {
					return -2147483647;
				}
				return 0;
			}
		}

		return max;
	}


	// choose the move by iterative deepening with the negamax search
	public static final short b_12() {
		// difficulty: 0-4, times: 1 ms,5,10,20,45 secs, extra depth: +1,+2,+4,+6,+8
		switch (T) {
			case 4:
				aJ = 45000;
				aK = 8;
				break;
			case 3:
				aJ = 20000;
				aK = 6;
				break;
			case 2:
				aJ = 10000;
				aK = 4;
				break;
			case 1:
				aJ = 5000;
				aK = 2;
				break;
			case 0:
				aJ = 1;
				aK = 1;
		}

		// try to get a move out of the opening book
		if ((Z == -1) || (Q <= Z)) {
			short bookMove = a_26();
			if (bookMove != -1) {
				Z = -1;
				return (bookMove);
			} else {
				Z = Q;
			}
		}

		for (int x = 0; x < c.a_2.length; x++) {
			c.a_2[x] = 0;
		}

		int nextFrom = -1, nextTo = -1;
		a_29[0].a(b_12);

		for (int depth = 1; depth <= 16; depth++) {	// for each ply depth
			aH = depth;
			aI = depth + aK;	// set extended search depth

			// if the search is interrupted, the best move is not updated
			a_28(0, -2147483647, Integer.MAX_VALUE);

			if (d.b_2() || m_3()) {
				break;
			}
			nextFrom = aL;
			nextTo = aM;
		}

		if (nextFrom == -1) {
			return -1;
		}

		int from = nextFrom / 16;
		int dir = nextFrom % 16;
		return a_27(from, from + nextTo * c.a[dir]);
	}

	// stops the running search
	public static final void S() {
		aJ = 0;
		if (aH <= 1) {
			w_3 = true;
			return;
		}
		aa = 0;
		w_3 = false;
	}

	public static final int i_2() {
		return aH;
	}

	public static final void T() {
		aH = 1;
	}

	/* --------------------------- USER INTERFACE ------------------------------ */

	// this routine resets the cursor for a new position
	public static final void U() {
		ad = 0;
		ae = 12;
		ai = -1;
		z_2 = true;
		bf = -1;
		aj = -1;
		ak = -1;

		for (int idx = 0; idx < e_7.length; idx++) {
			e_7[idx] = null;
		}

		ab();
		aj();
		ak();
	}

	public static final void V() {
		d_10 = a_6(15, 0);
		e_10 = a_6(8, 0);
		b_17 = a_6(33, 0);
		a_11(1, 15);
		a_11(1, 8);
		a_11(1, 33);

		f_9 = a_5(36);
		a_11(1, 36);
	}

	public static final void W() {
		aR = a_12 * 8;
		aP = (a.a_3 - aR) >> 1;

		aO = b(15).getHeight();
		aT = b(12).getWidth() / 6;
		aS = a.d - (aT << 1);
		aU = b(15).getWidth();
		aW = 0;
		aV = 0;

		aX = a.d - aT - b(15).getWidth();
		aY = a.d + aT;
		ba = b(17).getWidth();
		bb = aX + aZ;
		bc = aY + aU - ba - aZ;

		bd = a.a_3 / 4 + b(13).getWidth() / 2;
		be = a.a_3 - a.a_3 / 4;
		be -= b(14).getWidth() / 2;
	}

	// select the square x,y as cursor target if it is one of the marked squares
	private static boolean b_13(int x, int y) {
		if ((x >= 0) && (x <= 7) && (y >= 0) && (y <= 7)) {
			int square = (y << 3) + x;
			if ((m_4 & (1L << square)) != 0L) {
				ag = square;
				return true;
			}
		}
		return false;
	}

	// move the cursor; in jump mode it goes to the nearest marked square in the given direction
	public static final void f(int xOffset, int yOffset) {
		ag = -1;

		int x = ae % 8;
		int y = ae / 8;
		if (o_3 && i_4()) {
			if ((xOffset == 0) && (yOffset == 0)) {
				return;
			}
			if (Math.abs(xOffset) == Math.abs(yOffset)) {
				// knights: try the knight jumps next to the diagonal first
				if (Math.abs(b_12.b[ai]) == 2) {
					if (ae == ai) {
						if (xOffset == yOffset) {
							if (b_13(x + xOffset, y + (yOffset << 1))) {
								return;
							}
							if (b_13(x + (xOffset << 1), y + yOffset)) {
								return;
							}
						} else {
							if (b_13(x + (xOffset << 1), y + yOffset)) {
								return;
							}
							if (b_13(x + xOffset, y + (yOffset << 1))) {
								return;
							}
						}
					} else {
						int existX = x - ai % 8;
						int existY = y - ai / 8;

						if (((existX > 0) == (xOffset < 0)) && ((existY > 0) == (yOffset < 0)) && b_13(ai % 8, ai / 8)) {
							return;
						}
					}
				}
				for (int step = 1; step < 7; step++) {
					if (b_13(x + step * xOffset, y + step * yOffset)) {
						return;
					}
				}
				return;
			} else if (yOffset == 0) {
				if (af == -1) {
					af = xOffset > 0 ? 3 : 0;
				}
				for (int step = 1; step < 7; step++) {
					int dx = xOffset > 0 ? step : -step;
					for (int j = 0; j < 7; j++) {
						int dy = (af < 2) ? -j : j;
						if (b_13(x + dx, y + dy)) {
							return;
						}
						if (b_13(x + dx, y - dy)) {
							return;
						}
					}
				}
				return;
			} else {
				if (af == -1) {
					af = yOffset > 0 ? 2 : 1;
				}
				for (int step = 1; step < 7; step++) {
					int dy = yOffset > 0 ? step : -step;
					for (int j = 0; j < 7; j++) {
						int dx = ((af & 1) == 0) ? -j : j;
						if (b_13(x + dx, y + dy)) {
							return;
						}
						if (b_13(x - dx, y + dy)) {
							return;
						}
					}
				}
				return;
			}
		} else {
			x += xOffset;
			y += yOffset;
			if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {
				ag = 8 * y + x;
			}
		}
	}
}
