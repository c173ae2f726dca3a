/*
 * Draws text from a single image sheet in which each character is a rectangular cell. The
 * constructor parses a binary table into parallel arrays: image glyphs with source position, size
 * and offsets, and special entries that only add width. Both kinds are merged into one sorted
 * character array searched by indexOf. Measuring and drawing call indexOf for each character;
 * drawChars sets a clip around each glyph and draws the whole sheet shifted so that only that
 * glyph shows.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// fuente de mapa de bits: los glifos se recortan de una sola imagen
public final class BitmapFont {
	private Font font;
	private int color;
	/**
	 * Holds every glyph; drawChars never draws a sub-image, only this whole image under a clip.
	 */
	private Image sheet;
	
	public int lineHeight; // distancia vertical total entre lineas  
	public int baseline;   // posicion donde se "sientan" las letras dentro de su celda (origen Y del glifo)
	private int spacing; // espacio horizontal fijo extra que se añade entre cada letra, entendiendo por letra el ancho propio de cada glifo
	
	private int glyphCount; // numero total de caracteres (glifos + especiales)
	private char[] chars; // caracteres ordenados para la busqueda binaria
	/**
	 * Positive values are an image-glyph slot plus one; negative values are minus one minus a
	 * special-entry slot; indexOf returns 0 for an absent character.
	 */
	private int[] charIndex; // guarda el indice de cada caracter
	private short[] srcX; // coordenada X de cada caracter en la imagen (en pixeles)
	private short[] srcY; // '' Y ...
	private byte[] advances; // ancho de cada glifo
	private byte[] glyphHeights;
	private byte[] offsetX; // corrimiento horizontal
	private byte[] offsetY; // vertical
	private byte[] padding; // no usado
	private byte[] kinds; // tipo de caracter especial; 1 y 2 avanzan kindWidths
	private byte[] kindWidths; // ancho propio de un tipo de caracter personalizado
	
	public BitmapFont(Image image, byte[] data) {
		this.sheet = image;
		parse(data);
	}

	/**
	 * A read failure is swallowed, so the font keeps whatever fields were filled before the
	 * failure; the stream is closed in every case.
	 */
	private void parse(byte[] data) {
		ByteArrayInputStream in;
		in = null;
		try {
			in = new ByteArrayInputStream(data);
			readFontData(in);
		} catch (Exception exception) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException exception) {
				}
			}
		}
	}

	private void readFontData(InputStream stream) {
			int code = 0;
			int total = 0;
			
		try {
			DataInputStream data = new DataInputStream(stream);
			// The first four header bytes are read and discarded; one more byte after spacing is
			// discarded the same way.
			data.readUnsignedByte();
			data.readUnsignedByte();
			data.readUnsignedByte();
			data.readUnsignedByte();
			this.lineHeight = data.readUnsignedByte();
			this.baseline = data.readUnsignedByte();
			this.spacing = data.readUnsignedByte();
			data.readUnsignedByte();
			// code is the number of image glyphs and total the number of special entries; both are
			// unsigned, so each is 0 to 65535.
			code = data.readUnsignedShort();
			total = data.readUnsignedShort();
			this.glyphCount = code + total;
			this.chars = new char[this.glyphCount];
			this.charIndex = new int[this.glyphCount];
			char[] codeChars = new char[code];
			this.srcX = new short[code];
			this.srcY = new short[code];
			this.advances = new byte[code];
			this.glyphHeights = new byte[code];
			this.offsetX = new byte[code];
			this.offsetY = new byte[code];
			this.padding = new byte[code];
			char[] totalChars = new char[total];
			this.kinds = new byte[total];
			this.kindWidths = new byte[total];
			// Each image-glyph record is 12 bytes: a char, two shorts for the sheet position, then
			// six bytes, the last of which is skipped.
			for (int i = 0; i < code; i++) {
				codeChars[i] = data.readChar();
				this.srcX[i] = data.readShort();
				this.srcY[i] = data.readShort();
				this.advances[i] = data.readByte();
				this.glyphHeights[i] = data.readByte();
				this.offsetX[i] = data.readByte();
				this.offsetY[i] = data.readByte();
				this.padding[i] = data.readByte();
				data.readByte();
			}
			// Each special record is 4 bytes: a char, a kind byte and a width byte.
			for (int i = 0; i < total; i++) {
				totalChars[i] = data.readChar();
				this.kinds[i] = data.readByte();
				this.kindWidths[i] = data.readByte();
			}
			// Merges the two lists into chars like a merge sort, so both must already be sorted by
			// char; on equal chars the special entry goes first. Example: glyphs A, C and special
			// space give chars space, A, C with charIndex -1, 1, 2.
			int x = 0;
			int y = 0;
			int k = 0;
			while (k < this.glyphCount) {
				if (y == total || (x < code && codeChars[x] < totalChars[y])) {
					this.charIndex[k] = x + 1;
					this.chars[k++] = codeChars[x++];
				} else {
					this.charIndex[k] = -y - 1;
					this.chars[k++] = totalChars[y++];
				}
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Binary search over chars, so it depends on the sorted merge; the returned code is decoded by
	 * charWidth and drawChars.
	 */
	public final int indexOf(char ch) {
		int lo = 0;
		int hi = this.glyphCount - 1;
		while (lo <= hi) {
			int mid = (lo + hi) / 2;
			if (this.chars[mid] == ch) {
				return this.charIndex[mid];
			}
			if (this.chars[mid] > ch) {
				hi = mid - 1;
			} else {
				lo = mid + 1;
			}
		}
		return 0;
	}

	public final int stringWidth(String text) {
		return measure(text, 0, text.length());
	}

	public final int measure(String text, int start, int length) {
		if (this.font != null) {
			return this.font.substringWidth(text, start, length);
		}
		int width = 0;
		if (text != null) {
			int end = start + length;
			for (int i = start; i < end; i++) {
				width += charWidth(text.charAt(i));
			}
		}
		return width;
	}

	/**
	 * An image glyph adds its advance plus the fixed spacing, e.g. advance 5 and spacing 1 give 6;
	 * a special of kind 1 or 2 adds its own width with no spacing; any other kind and any unknown
	 * character add 0.
	 */
	public final int charWidth(char ch) {
		if (this.font != null) {
			return this.font.charWidth(ch);
		}
		int width = 0;
		int index;
		if ((index = indexOf(ch)) > 0) {
			width = this.advances[index - 1] + this.spacing;
		} else if (index < 0) {
			int idx = -1 - index;
			switch (this.kinds[idx]) {
				case 1:
				case 2:
					width = this.kindWidths[idx];
					break;
			}
		}
		return width;
	}

	public final int measureChars(char[] chars, int offset, int length) {
		int width = 0;
		int end = offset + length;
		for (int pos = offset; pos < end; pos++) {
			width += charWidth(chars[pos]);
		}
		return width;
	}

	/**
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are taken unchanged.
	 */
	public final void drawString(Graphics g, String text, int x, int y) {
		drawChars(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
	}

	public final void drawStringAligned(Graphics g, String text, int x, int y, int anchor) {
		drawChars(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
	}

	public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
		if (this.font != null) {
			g.setColor(this.color);
			g.drawChars(chars, offset, length, x, y, anchor);
			return;
		}
		// Bit 1 (HCENTER) moves x left by half the measured width and bit 8 (RIGHT) by the full
		// width; bit 32 moves y up by the baseline.
		if ((anchor & 1) != 0) {
			x -= measureChars(chars, offset, length) / 2;
		}
		if ((anchor & 8) != 0) {
			x -= measureChars(chars, offset, length);
		}
		if ((anchor & 32) != 0) {
			y -= this.baseline;
		}
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			int index;

			if ((index = indexOf(chars[i])) > 0) {
				index--;

				byte advance = this.advances[index];
				byte glyphHeight = this.glyphHeights[index];
				byte ox = this.offsetX[index];
				byte oy = this.offsetY[index];

				// Cell rectangle of this glyph on screen: from (offX, offY) across advance pixels
				// and down glyphHeight pixels.
				int offX = x + ox;
				int offY = y + oy;

				int div_Y = offX + advance;

				int div_J = offY + glyphHeight;

				// Intersects the cell with the caller's clip; a negative clip width or height
				// leaves that side bounded only by the cell. A glyph fully outside the clip is
				// skipped but still advances x.
				int clipX2 = Math.max(offX, clipX);
				int clipY2 = Math.max(offY, clipY);
				int clipW2 = (clipW < 0 ? div_Y : Math.min(div_Y, clipX + clipW)) - clipX2;
				int clipH2 = (clipH < 0 ? div_J : Math.min(div_J, clipY + clipH)) - clipY2;
				if (clipW2 > 0 && clipH2 > 0) {
					g.setClip(clipX2, clipY2, clipW2, clipH2);
					// Shifts the sheet so its pixel (srcX, srcY) lands on (offX, offY); e.g. x 10,
					// ox 1, srcX 40 draws the sheet at -29, putting pixel 40 at 11.
					g.drawImage(this.sheet, x + ox - this.srcX[index], y + oy - this.srcY[index], 20);
				}
				x += advance + this.spacing;
			} else if (index < 0) {
				int idx = -1 - index;

				switch (this.kinds[idx]) {
					case 1:
					case 2:
						x += this.kindWidths[idx];
						break;
				}
			}

		}
		// Restores the clip passed in, which the per-glyph setClip calls replaced.
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
