package unnamed;

import com.ixvovio.game.GameMIDletChess;

/**
 * One position of the CPU's search (GameMIDletChess keeps one per ply). The position is held on a
 * 10 x 12 board (index 21 + column + 10 * row, border cells hold 10). A move is reported as
 * move = from * 16 + direction and steps, from being a square 0..63 (a1 = 0) and the target
 * from + steps * boardSteps[direction]. Directions 0..7 alternate orthogonal and diagonal, 1 and 3
 * point up the board, 5 and 7 down; 8..15 are the knight's jumps.
 */
public final class SearchNode {
	public static final byte[] boardSteps = {1, 9, 8, 7, -1, -9, -8, -7, 17, 15, 10, 6, -17, -15, -10, -6};
	public static final byte[] mailboxSteps = {1, 11, 10, 9, -1, -11, -10, -9, 21, 19, 12, 8, -21, -19, -12, -8};
	/** Spare board for the castling test. */
	public static byte[] scratch;
	/** History table, index (from * 16 + direction) * 8 + steps - 1. */
	public static short[] history;

	private static final int[] VALUE = {0, 100, 300, 310, 500, 900, 0};
	private static final int MAX_MOVES = 256;

	public boolean whiteToMove;
	public int move;
	public int steps;

	private final byte[] board = new byte[120];
	private boolean whiteQueenCastle, whiteKingCastle, blackQueenCastle, blackKingCastle;
	private int enPassant = -1; // square a pawn may capture onto en passant (10 x 12 index)

	private final int[] moveFrom = new int[MAX_MOVES];
	private final int[] moveDir = new int[MAX_MOVES];
	private final int[] moveSteps = new int[MAX_MOVES];
	private final int[] moveScore = new int[MAX_MOVES];
	private int count;
	private int next;

	public static boolean isDiagonal(int dir) {
		return dir < 8 && (dir & 1) == 1;
	}

	public static boolean isOrthogonal(int dir) {
		return dir < 8 && (dir & 1) == 0;
	}

	public static boolean isKnight(int dir) {
		return dir >= 8;
	}

	private static int mailbox(int square) {
		return 21 + square % 8 + square / 8 * 10;
	}

	private static int square(int mailbox) {
		return (mailbox / 10 - 2) * 8 + mailbox % 10 - 1;
	}

	public void setRoot(BoardState position) {
		for (int i = 0; i < 120; i++) {
			board[i] = 10;
		}
		for (int sq = 0; sq < 64; sq++) {
			board[mailbox(sq)] = position.squares[sq];
		}
		whiteToMove = position.whiteToMove;
		whiteQueenCastle = position.whiteQueenCastle;
		whiteKingCastle = position.whiteKingCastle;
		blackQueenCastle = position.blackQueenCastle;
		blackKingCastle = position.blackKingCastle;
		// BoardState keeps the square of the pawn that has just moved two squares
		enPassant = position.enPassantSquare < 0 ? -1
				: mailbox(position.enPassantSquare) + (position.whiteToMove ? 10 : -10);
		count = 0;
		next = 0;
	}

	public void startMoves() {
		count = 0;
		next = 0;
	}

	/** Lists the pseudo-legal moves of the side to move (only captures and promotions if asked). */
	public void generate(boolean capturesOnly) {
		count = 0;
		next = 0;
		int sign = whiteToMove ? 1 : -1;
		for (int m = 21; m < 99; m++) {
			int piece = board[m] * sign;
			if (piece <= 0 || piece == 10 || board[m] == 10) {
				continue;
			}
			switch (piece) {
				case 1:
					pawnMoves(m, sign, capturesOnly);
					break;
				case 2:
					for (int dir = 8; dir < 16; dir++) {
						addIfFree(m, dir, 1, sign, capturesOnly);
					}
					break;
				case 6:
					for (int dir = 0; dir < 8; dir++) {
						addIfFree(m, dir, 1, sign, capturesOnly);
					}
					if (!capturesOnly) {
						castlingMoves(m, sign);
					}
					break;
				default:
					for (int dir = 0; dir < 8; dir++) {
						if (piece == 3 && !isDiagonal(dir) || piece == 4 && !isOrthogonal(dir)) {
							continue;
						}
						for (int s = 1; s < 8; s++) {
							int target = board[m + s * mailboxSteps[dir]];
							if (target == 10 || target * sign > 0) {
								break;
							}
							if (target != 0 || !capturesOnly) {
								add(m, dir, s, target == 0 ? 0 : captureScore(target, piece));
							}
							if (target != 0) {
								break;
							}
						}
					}
			}
		}
	}

	private void pawnMoves(int m, int sign, boolean capturesOnly) {
		int forward = sign > 0 ? 2 : 6;
		int lastRow = sign > 0 ? 9 : 2;
		int one = m + mailboxSteps[forward];
		if (board[one] == 0) {
			boolean promotes = one / 10 == lastRow;
			if (!capturesOnly || promotes) {
				add(m, forward, 1, promotes ? 800 : 0);
			}
			int startRow = sign > 0 ? 3 : 8;
			if (!capturesOnly && m / 10 == startRow && board[one + mailboxSteps[forward]] == 0) {
				add(m, forward, 2, 0);
			}
		}
		for (int i = 0; i < 2; i++) {
			int dir = sign > 0 ? 1 + 2 * i : 5 + 2 * i;
			int to = m + mailboxSteps[dir];
			int target = board[to];
			if (target != 10 && target * sign < 0) {
				add(m, dir, 1, captureScore(target, 1) + (to / 10 == lastRow ? 800 : 0));
			} else if (to == enPassant && target == 0) {
				add(m, dir, 1, captureScore(1, 1));
			}
		}
	}

	private void castlingMoves(int m, int sign) {
		boolean kingSide = sign > 0 ? whiteKingCastle : blackKingCastle;
		boolean queenSide = sign > 0 ? whiteQueenCastle : blackQueenCastle;
		if (m != (sign > 0 ? 25 : 95) || !kingSide && !queenSide || inCheck()) {
			return;
		}
		if (kingSide && board[m + 3] == 4 * sign && board[m + 1] == 0 && board[m + 2] == 0
				&& !passesAttacked(m, m + 1)) {
			add(m, 0, 2, 0);
		}
		if (queenSide && board[m - 4] == 4 * sign && board[m - 1] == 0 && board[m - 2] == 0
				&& board[m - 3] == 0 && !passesAttacked(m, m - 1)) {
			add(m, 4, 2, 0);
		}
	}

	private boolean passesAttacked(int from, int over) {
		System.arraycopy(board, 0, scratch, 0, 120);
		scratch[over] = scratch[from];
		scratch[from] = 0;
		return GameMIDletChess.a(over, scratch);
	}

	private void addIfFree(int m, int dir, int s, int sign, boolean capturesOnly) {
		int target = board[m + s * mailboxSteps[dir]];
		if (target == 10 || target * sign > 0 || capturesOnly && target == 0) {
			return;
		}
		add(m, dir, s, target == 0 ? 0 : captureScore(target, Math.abs(board[m])));
	}

	private static int captureScore(int captured, int mover) {
		// most valuable victim first, then least valuable attacker
		return 1000 + VALUE[Math.abs(captured)] * 8 - mover;
	}

	private void add(int m, int dir, int s, int score) {
		if (count == MAX_MOVES) {
			return;
		}
		int from = square(m);
		moveFrom[count] = from;
		moveDir[count] = dir;
		moveSteps[count] = s;
		moveScore[count] = score > 0 ? score : history[(from * 16 + dir) * 8 + s - 1] - 32768;
		count++;
	}

	/**
	 * Writes the position after the next legal move into child and sets move/steps; false when no
	 * moves are left. Moves come best first: captures by value, then by the history table.
	 */
	public boolean nextMove(SearchNode child) {
		while (next < count) {
			int best = next;
			for (int i = next + 1; i < count; i++) {
				if (moveScore[i] > moveScore[best]) {
					best = i;
				}
			}
			swap(best, next);
			int i = next++;
			child.play(this, mailbox(moveFrom[i]), moveDir[i], moveSteps[i]);
			// the side that has just moved may not leave its king attacked
			if (GameMIDletChess.a(whiteToMove, child.board)) {
				continue;
			}
			move = moveFrom[i] * 16 + moveDir[i];
			steps = moveSteps[i];
			return true;
		}
		return false;
	}

	private void swap(int a, int b) {
		int t = moveFrom[a]; moveFrom[a] = moveFrom[b]; moveFrom[b] = t;
		t = moveDir[a]; moveDir[a] = moveDir[b]; moveDir[b] = t;
		t = moveSteps[a]; moveSteps[a] = moveSteps[b]; moveSteps[b] = t;
		t = moveScore[a]; moveScore[a] = moveScore[b]; moveScore[b] = t;
	}

	/** Makes this the position after the given move of parent. */
	private void play(SearchNode parent, int from, int dir, int s) {
		System.arraycopy(parent.board, 0, board, 0, 120);
		whiteQueenCastle = parent.whiteQueenCastle;
		whiteKingCastle = parent.whiteKingCastle;
		blackQueenCastle = parent.blackQueenCastle;
		blackKingCastle = parent.blackKingCastle;
		whiteToMove = !parent.whiteToMove;
		enPassant = -1;
		int to = from + s * mailboxSteps[dir];
		int piece = board[from];
		int kind = Math.abs(piece);
		if (kind == 1) {
			if (to == parent.enPassant && board[to] == 0) {
				board[to - mailboxSteps[piece > 0 ? 2 : 6]] = 0;
			} else if (s == 2) {
				enPassant = from + mailboxSteps[dir];
			}
			if (to / 10 == 2 || to / 10 == 9) {
				piece = piece * 5;
			}
		} else if (kind == 6 && s == 2) {
			int rookFrom = dir == 0 ? from + 3 : from - 4;
			board[from + mailboxSteps[dir]] = board[rookFrom];
			board[rookFrom] = 0;
		}
		board[to] = (byte) piece;
		board[from] = 0;
		revoke(from);
		revoke(to);
	}

	private void revoke(int m) {
		switch (m) {
			case 21: whiteQueenCastle = false; break;
			case 25: whiteQueenCastle = false; whiteKingCastle = false; break;
			case 28: whiteKingCastle = false; break;
			case 91: blackQueenCastle = false; break;
			case 95: blackQueenCastle = false; blackKingCastle = false; break;
			case 98: blackKingCastle = false; break;
		}
	}

	/** Raises the history score of the current move after it caused a cut-off. */
	public void recordCutoff() {
		int i = move * 8 + steps - 1;
		if (history[i] < 32000) {
			history[i] += 16;
		}
	}

	/** True when the side to move is in check. */
	public boolean inCheck() {
		return GameMIDletChess.a(whiteToMove, board);
	}

	/** Static evaluation from White's point of view: material, pawn advance and centre. */
	public int evaluate() {
		int score = 0;
		for (int m = 21; m < 99; m++) {
			int piece = board[m];
			if (piece == 0 || piece == 10) {
				continue;
			}
			int kind = Math.abs(piece);
			int col = m % 10 - 1;
			int row = m / 10 - 2;
			int value = VALUE[kind];
			int centre = 7 - Math.abs(2 * col - 7) + 7 - Math.abs(2 * row - 7);
			if (kind == 1) {
				value += 4 * (piece > 0 ? row - 1 : 6 - row) + (col == 3 || col == 4 ? centre : 0);
			} else if (kind == 2 || kind == 3) {
				value += 2 * centre;
			} else if (kind == 6) {
				value -= centre;
			}
			score += piece > 0 ? value : -value;
		}
		return score;
	}
}
