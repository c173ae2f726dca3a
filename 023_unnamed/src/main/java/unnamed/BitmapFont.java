/*
 * Draws text from a bitmap glyph atlas: readFont or loadFromBytes fills the glyph tables from a
 * binary stream, and drawText, textWidth and charWidth look each character up in those tables.
 * Before the lookup, drawText and charWidth replace any character found in accentMap and
 * upper-case the rest, while textWidth only upper-cases. Loading reads only metrics and atlas
 * positions, so the caller must set fontImage before drawText runs. A character with no glyph
 * advances by half of spaceWidth.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public Image fontImage;
	/**
	 * A color of 0xffffffff means no fill behind glyphs; any other value is set on the Graphics
	 * and filled inside each glyph cell, inset by one pixel.
	 */
	public int spaceWidth, lineHeight, color;
	public char[] glyphChars;
	public byte[] glyphWidths;
	/**
	 * Holds two shorts per glyph, the atlas x then y of glyph i at indexes 2i and 2i+1; each glyph
	 * cell is glyphWidths[i] wide and lineHeight tall.
	 */
	public short[] glyphRegions;

	public int letterSpacing;
	
	// Pairs of (accented character, replacement character)
	public char[] accentMap = new char[] {'č','Č','ž','Ž','ů','Ů','ř','Ř','é','É','à','À','ó','Ó','ç','Ç','ã','Ã','á','Á','ú','Ú','í','Í','ñ','Ñ','â','Â','ê','Ê','î','Î','ô','Ô','û','Û','ö','Ö','è','È','ò','Ò','ü','Ü','ä','Ä','õ','Õ','ù','Ù'};

	public final void loadFromBytes(byte[] b) {
        ByteArrayInputStream stream = null;

		try {
        	stream = new ByteArrayInputStream(b);
        	readFont( stream );
        }
		catch (Exception e) { }
        finally { if (stream != null)
			try { stream.close(); }
			catch (IOException ioe) { }
		}
    }

	/**
	 * Reads, in order, four signed bytes (spacing, space width, line height, glyph count), a
	 * modified-UTF string of glyph characters, one width byte per glyph and two shorts per glyph.
	 * Any exception ends loading silently and keeps the fields read so far.
	 */
	public final void readFont(InputStream s) {

        try {
        	DataInputStream stream = new DataInputStream(s);
        	letterSpacing = stream.readByte();
        	spaceWidth = stream.readByte();
        	lineHeight = stream.readByte();
        	color = 0xffffffff;
        	// The count is read as a signed byte, so a value above 127 comes out negative and the
        	// array allocation below throws, which ends the load.
        	int glyphCount = stream.readByte();

        	String chars = stream.readUTF();
        	glyphChars = chars.toCharArray();

        	glyphWidths = new byte[glyphCount];
        	glyphRegions = new short[glyphCount*2];
        	for (int i=0; i<glyphCount; i++) {
				glyphWidths[i] = stream.readByte();
			}
        	for (int i=0; i<glyphCount*2; i++) {
        		glyphRegions[i] = stream.readShort();
			}

    	} catch (Exception e) {}
    }

	/**
	 * Adds glyph width plus letterSpacing for each character; with spaceWidth 6 and letterSpacing
	 * 1, an unknown character adds 3+1=4.
	 */
	public final int textWidth(String str) {
		if ( str == null )
			return 0;
		str = str.toUpperCase();
		final int strLen = str.length();
		final char[] chars = str.toCharArray();
		int width = 0;
		for (int i = 0, charWidth, pos = 0; i < strLen; i++) {
			if ((pos = indexOfGlyph(chars[i])) != -1) {
				charWidth = glyphWidths[pos] + letterSpacing;
			}
			else {
				charWidth = (spaceWidth>>1) + letterSpacing;
			}
			width += charWidth;
		}
		return width;
	}

	public final int charWidth(char c) {
		int pos;
		// mapAccent returns the replacement character code or -1, so pos here holds a character,
		// not an index.
		if ((pos=mapAccent(accentMap, c))!=-1) {
			c = (char)(pos);
		} else {
			char up = Character.toUpperCase(c);
			if (up!=191) c = up;
		}
		if ((pos = indexOfGlyph(c)) != -1) {
			return glyphWidths[pos] + letterSpacing;
		} else {
			return (spaceWidth>>1) + letterSpacing;
		}
	}

	
	public final void drawText(Graphics g, String srcStr, int x, int y, int a) {
		StringBuffer buffer = new StringBuffer(srcStr);
		int length = buffer.length();
		for (int k = 0; k < length; k++) {
			int pos;
			char ch = buffer.charAt(k);
			if ((pos=mapAccent(accentMap, ch))!=-1) {
				buffer.setCharAt(k, (char)(pos));
			} else {
				char up = Character.toUpperCase(ch);
				if (up!=191) buffer.setCharAt(k, up);
			}
		}
		srcStr = buffer.toString();
		length = srcStr.length();
		final char[] str = srcStr.toCharArray();
		// The flags match the Graphics constants HCENTER, RIGHT, BASELINE, BOTTOM and VCENTER;
		// centering a 40-pixel string at x=100 starts drawing at x=80.
		if ((a & 0x1) > 0) x -= textWidth(srcStr) >> 1;
		else if ((a & 0x8) > 0) x -= textWidth(srcStr) + 2;
		if ((a & 0x40) > 0) y -= this.lineHeight;
		else if ((a & 0x20) > 0) y -= this.lineHeight + 2;
		else if ((a & 0x2) > 0) y -= this.lineHeight >> 1; 
		
		// The clip is saved because clipRect below only narrows it; restoring it after each glyph
		// keeps the next glyph from being clipped to the previous cell.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		
		if (color!=0xffffffff) g.setColor(color);
		for (int i = 0, charWidth, pos; i < length; i++) {
			if ((pos = indexOfGlyph(str[i])) == -1) {
				x += spaceWidth>>1;
			}
			else {
				charWidth = glyphWidths[pos];
				// Narrowing the clip to the glyph cell keeps both drawRegion and the fill inside
				// that cell.
				g.clipRect(x, y, charWidth, lineHeight);
				if (color!=0xffffffff) g.fillRect(x+1, y+1, charWidth-2, lineHeight-2);
				g.drawRegion(fontImage, // data src
						glyphRegions[pos*2], glyphRegions[pos*2+1], // xpos ypos
						charWidth,	lineHeight, 0, // WxH trans
							x, y, // destino
							Graphics.TOP | Graphics.LEFT);
				x += charWidth + letterSpacing;
				g.setClip(clipX, clipY, clipW, clipH);
			}
		}
	}

	public final int indexOfGlyph(char c) {
		for (int i=0; i<glyphChars.length; i++) {
			if (c==glyphChars[i]) return i;
		}
		return -1;
	}
	
	/**
	 * Scans the even indexes of the pair array and returns the odd neighbour of the first match.
	 */
	public final int mapAccent(char[] accents, int search) {
		for (int i=0; i<accents.length; i+=2) {
			if (search==accents[i]) return accents[i+1];
		}
		return -1;
	}
	
}
