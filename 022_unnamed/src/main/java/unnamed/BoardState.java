package unnamed;

import com.ixvovio.game.GameMIDletChess;

public final class BoardState {
	public static final byte[] charTable = new byte[64];

	static {
		for (int i = 0; i < 64; ++i) {
			charTable[i] = (byte) "\u0004\u0002\u0003\u0005\u0006\u0003\u0002\u0004\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\ufffc\ufffe\ufffd\ufffb\ufffa\ufffd\ufffe\ufffc".charAt(i);
		}
	}

	public byte[] squares = new byte[64];
	public boolean whiteToMove = true;
	public boolean whiteQueenCastle = true;
	public boolean whiteKingCastle = true;
	public boolean blackQueenCastle = true;
	public boolean blackKingCastle = true;
	public int enPassantSquare = -1;
	public int halfMoveClock = 0;

	public BoardState() {
		System.arraycopy(charTable, 0, this.squares, 0, 64);
	}

	public final void copyFrom(BoardState other) {
		if (other == null) {
			return;
		}
		System.arraycopy(other.squares, 0, this.squares, 0, this.squares.length);
		this.whiteToMove = other.whiteToMove;
		this.whiteQueenCastle = other.whiteQueenCastle;
		this.whiteKingCastle = other.whiteKingCastle;
		this.blackQueenCastle = other.blackQueenCastle;
		this.blackKingCastle = other.blackKingCastle;
		this.enPassantSquare = other.enPassantSquare;
		this.halfMoveClock = other.halfMoveClock;
	}

	public final void revokeCastling(int square) {
		switch (square) {
			case 0:
				whiteQueenCastle = false;
				break;
			case 4:
				whiteQueenCastle = false;
				whiteKingCastle = false;
				break;
			case 7:
				whiteKingCastle = false;
				break;
			case 56:
				blackQueenCastle = false;
				break;
			case 60:
				blackQueenCastle = false;
				blackKingCastle = false;
				break;
			case 63:
				blackKingCastle = false;
				break;
		}
	}

	public final int makeMove(int move) {
		int from = GameMIDletChess.f_4(move);
		int to = GameMIDletChess.g_4(move);
		int movedSign = squares[from] > 0 ? 1 : -1;
		int movedAbs = Math.abs(squares[from]);
		int capturedAbs = Math.abs(squares[to]);
		++halfMoveClock;
		enPassantSquare = -1;
		revokeCastling(from);
		revokeCastling(to);
		// castling: move the rook next to the king
		if (movedAbs == 6 && Math.abs(to - from) == 2) {
			int rookFrom = to > from ? to + 1 : to - 2;
			move |= 0x40000;
			setSquare((to + from) / 2, squares[rookFrom]);
			setSquare(rookFrom, 0);
		}
		if (movedAbs == 1) {
			halfMoveClock = 0;
			if (to / 8 == 0 || to / 8 == 7) {
				move |= 0x20000;
				movedAbs = 5;
			}
			if (to % 8 != from % 8) {
				move |= 0x10000;
				if (capturedAbs == 0) {
					setSquare(to + (from > to ? 8 : -8), 0);
				}
			} else if (Math.abs(from - to) == 16) {
				enPassantSquare = to;
			}
		}
		if (capturedAbs != 0) {
			move |= 0x10000;
			halfMoveClock = 0;
		}
		setSquare(to, movedAbs * movedSign);
		setSquare(from, 0);
		whiteToMove = !whiteToMove;
		return move;
	}

	public final void setSquare(int square, int piece) {
		if (this == GameMIDletChess.b_13) {
			int key = GameMIDletChess.i_3(square);
			GameMIDletChess.l_4 |= 1L << key;
			if (GameMIDletChess.p_2 && key >= 8) {
				GameMIDletChess.l_4 |= 1L << key - 8;
			}
		}
		squares[square] = (byte) piece;
	}

	public final long computeKey() {
		return GameMIDletChess.a(this);
	}

	public final boolean isFiftyMoveDraw() {
		if (halfMoveClock >= 100) {
			return true;
		}
		return false;
	}
}
