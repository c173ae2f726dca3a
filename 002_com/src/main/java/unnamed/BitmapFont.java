/*
 * Draws text by clipping single glyph cells out of one atlas image, using metrics parsed from a
 * binary table. The constructor parses that table into parallel per-glyph arrays and a merged,
 * code-sorted lookup table. findGlyph binary-searches the lookup table, and both the width methods
 * and drawChars use its signed result to reach either normal-glyph or replacement-character data.
 * When the font field is set, all of this is bypassed and the platform Font measures and draws
 * instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * When non-null, width and draw calls delegate to this platform font and ignore the bitmap
     * tables.
     */
    private Font font;
    
    /** 文字颜色。 */
    private int color;
    
	/**
	 * 图像数据。
	 */
	private Image image;
	
	/**
	 * Line height from the table header; drawChars does not use it for vertical anchoring.
	 */
	public int height;
	
	public int baseline;
	
	/**
	 * Extra pixels added after every normal glyph's advance, but not after replacement characters.
	 */
	private int spacing;
	
	private int glyphCount;
    
	/**
	 * Sorted ascending by character code so that findGlyph can binary-search it; glyphIndex runs
	 * parallel to it.
	 */
	private char[] codes;
	
	private int[] glyphIndex;
	
    /**
     * Top-left of each normal glyph inside the atlas image, indexed by normal-glyph number
     * (findGlyph result minus one).
     */
    private short[] offsetX;
    private short[] offsetY;
    private byte[] advances;
    private byte[] glyphHeights;
    private byte[] bearingX;
    private byte[] bearingY;
    private byte[] reserved;
    
    /**
     * Replacement-character kind; only kinds 1 and 2 add width, and any other kind adds nothing.
     */
    private byte[] kinds;
    private byte[] extraAdvances;
	
	/**
	 * The image must be the atlas that the offsets in data refer to.
	 */
	public BitmapFont(Image image, byte[] data) {
		this.image = image;
		
		load(data);
	}
	
	/**
	 * Exceptions are printed rather than rethrown, so bad data leaves a partly built font and no
	 * error reaches the caller.
	 */
	private void load(byte[] data) {
	    ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            readFont(bais);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	private void readFont(InputStream in) {
		try {
			DataInputStream fin = new DataInputStream(in);
			
			// DataInputStream reads big-endian, so each short and char in the table is high byte
			// first.
			int version = fin.readUnsignedByte();
			fin.readUnsignedByte();
			fin.readUnsignedByte();
			int endian = fin.readUnsignedByte();
			
			height = fin.readUnsignedByte();
			baseline = fin.readUnsignedByte();
			spacing = fin.readUnsignedByte();
			fin.readUnsignedByte();
			int charGlyphCount = fin.readUnsignedShort();
			int replaceGlyphCount = fin.readUnsignedShort();
			glyphCount = charGlyphCount + replaceGlyphCount;
			
			// A wrong version or endian flag is only printed; parsing still continues.
			if (version != 1) {
				System.out.println("invalid font generation");
			}
			if ((endian & 1) == 0) {
				System.out.println("invalid font endian");
			}
			
			codes = new char[glyphCount];
			
			glyphIndex = new int[glyphCount];
			
			char[] charCodes = new char[charGlyphCount];
		    offsetX = new short[charGlyphCount];
		    offsetY = new short[charGlyphCount];
		    advances = new byte[charGlyphCount];
		    glyphHeights = new byte[charGlyphCount];
		    bearingX = new byte[charGlyphCount];
		    bearingY = new byte[charGlyphCount];
		    reserved = new byte[charGlyphCount];
		    
		    char[] replaceCharCodes = new char[replaceGlyphCount];
		    kinds = new byte[replaceGlyphCount];
		    extraAdvances = new byte[replaceGlyphCount];
		    
		    // Each normal-glyph record is 12 bytes: a 2-byte code, two 2-byte offsets, five metric
		    // bytes and one skipped byte.
		    for (int i = 0; i < charGlyphCount; i++) {
		        charCodes[i] = fin.readChar();
		        offsetX[i] = fin.readShort();
		        offsetY[i] = fin.readShort();
		        advances[i] = fin.readByte();
		        glyphHeights[i] = fin.readByte();
		        bearingX[i] = fin.readByte();
		        bearingY[i] = fin.readByte();
		        reserved[i] = fin.readByte();
		        fin.readByte();
            }
		    
		    // Each replacement record is 4 bytes: a 2-byte code, a kind byte and an advance byte.
		    for (int i = 0; i < replaceGlyphCount; i++) {
		        replaceCharCodes[i] = fin.readChar();
		        kinds[i] = fin.readByte();
		        extraAdvances[i] = fin.readByte();
            }
		    
		    // 按字符编码合并两张表，正数索引指向普通字形，负数索引指向替换字符
		    for (int i = 0, ic = 0, ir = 0; i < glyphCount;) {
                // Both source tables must already be sorted by code for the result to be sorted;
                // on equal codes the replacement entry goes first. Example: normal {A, C} and
                // replacement {B} give codes {A, B, C} with glyphIndex {1, -1, 2}.
                if (ir == replaceGlyphCount || ic < charGlyphCount && charCodes[ic] < replaceCharCodes[ir]) {
                    glyphIndex[i] = ic + 1;
                    codes[i] = charCodes[ic++];
                    i++;
                } else {
                    glyphIndex[i] = -ir - 1;
                    codes[i] = replaceCharCodes[ir++];
                    i++;
                }
            }
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
     * 查找字符的字形索引。
     * 
     * @param code 字符编码。
     * @return 字形索引：正数为普通字形序号加一，负数为替换字符，0 表示未找到。
     */
    public final int findGlyph(char code) {
        // With an empty table, high is -1, so the loop is skipped and 0 (not found) is returned.
        int low = 0;
        int high = glyphCount - 1;
        while (low <= high) {
            int i = (low + high) / 2;
            if (codes[i] == code) {
                return glyphIndex[i];
            }
            if (codes[i] > code) {
                high = i - 1;
            } else {
                low = i + 1;
            }
        }
        return 0;
    }
	
	public final int getStringWidth(String text) {
		return getStringWidth(text, 0, text.length());
	}
	
	/**
	 * A null str gives width 0 on the bitmap path; the one-argument overload calls text.length()
	 * first, so it throws on null.
	 */
	public final int getStringWidth(String str, int offset, int len) {
	    if (font != null) {
	        return font.substringWidth(str, offset, len);
	    }
		int width = 0;
		int end = offset + len;
		if (str != null) {
		    for (int i = offset; i < end; i++) {
		        char c = str.charAt(i);
		        width += getCharWidth(c);
		    }
		}
		return width;
	}
	
	public final int getCharWidth(char chr) {
	    if (font != null) {
	        return font.charWidth(chr);
	    }
	    else {
	        int width = 0;
            int id = findGlyph(chr);
            // Example: id 3 gives advances[2] + spacing; an unknown character (id 0) adds no
            // width.
            if (id > 0) {
                width = advances[id - 1] + spacing;
            } else if (id < 0) {
                id = - id - 1;
                switch (kinds[id]) {
                case 1:
                case 2:
                    width = extraAdvances[id];
                    break;
                }
            }
            return width;
	    }
	}

    /**
     * Sums the per-character widths in the same way as getStringWidth, but for a char range.
     */
    public final int getCharsWidth(char[] data, int offset, int length) {
		int width = 0;
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			width += getCharWidth(data[i]);
		}
		return width;
	}
	
	
	/**
     * 绘制字符串。
     * 
     * @param g 图形上下文。
     * @param str 字符串。
     * @param x 字符串的参考点的x坐标。
     * @param y 字符串的参考点的y坐标。
     */
	public final void drawString(Graphics g, String str, int x, int y) {
		// Passing the current clip lets drawChars restore it after the per-glyph clipping.
		drawChars(g,
				str.toCharArray(),
				0,
				str.length(),
				x,
				y,
				g.getClipX(),
				g.getClipY(),
				g.getClipWidth(),
				g.getClipHeight(),
				Graphics.TOP | Graphics.LEFT);
	}
	
	/**
     * 绘制字符串。
     * 
     * @param g 图形上下文。
     * @param str 字符串。
     * @param x 字符串的参考点的x坐标。
     * @param y 字符串的参考点的y坐标。
     * @param anchor 字符串的锚点。
     */
	public final void drawString(Graphics g, String str, int x, int y, int anchor) {
		drawChars(g, 
				str.toCharArray(),
				0,
				str.length(),
				x,
				y,
				g.getClipX(),
				g.getClipY(),
				g.getClipWidth(),
				g.getClipHeight(),
				anchor);
	}
	
	/**
     * 绘制字符数组。
     * 
     * @param g 图形上下文。
     * @param data 字符数组。
     * @param offset 要绘制的第一个字符在数组中的位置。
     * @param length 要绘制的字符数。
     * @param x 字符串的参考点的x坐标。
     * @param y 字符串的参考点的y坐标。
     * @param realClipX 实际的剪切区域左上角X坐标。
     * @param realClipY 实际的剪切区域左上角Y坐标。
     * @param realClipWidth 实际的剪切区域宽度。
     * @param realClipHeight 实际的剪切区域高度。
     * @param anchor 字符串的锚点。
     */
	public final void drawChars(Graphics g,
			char[] data, 
			int offset,
			int length,
			int x,
			int y,
			int realClipX,
			int realClipY,
			int realClipWidth,
			int realClipHeight,
			int anchor) {
	    if (font != null) {
	        g.setColor(color);
	        g.drawChars(data, offset, length, x, y, anchor);
	    }
	    else {
            // Integer division rounds the shift down; a width of 25 moves x left by 12.
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= getCharsWidth(data, offset, length) / 2;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= getCharsWidth(data, offset, length);
            }
            // BOTTOM lifts y by the baseline; other vertical anchors leave y as the top.
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= baseline;
            }
            
            int end = offset + length;
            for (int i = offset; i < end; i++) {
                int id = findGlyph(data[i]);
                if (id > 0) {
                    id--;
                    int advance = advances[id];
                    int height = glyphHeights[id];
                    int bX = bearingX[id];
                    int bY = bearingY[id];
                    int x0 = x + bX;
                    int y0 = y + bY;
                    // Intersects the glyph cell with the clip. Example: x0=10, advance 8, clip x
                    // 12 and width 100 give x1=12 and width min(18,112)-12=6. A negative clip
                    // width or height means no limit on that side.
                    int x1 = Math.max(x0, realClipX);
                    int y1 = Math.max(y0, realClipY);
                    int width = (realClipWidth < 0 ? x0 + advance : Math.min(x0 + advance, realClipX + realClipWidth)) - x1;
                    int clipHeight = (realClipHeight < 0 ? y0 + height : Math.min(y0 + height, realClipY + realClipHeight)) - y1;
                    if (width > 0 && clipHeight > 0) {
                        g.setClip(x1, y1, width, clipHeight);
                        // Shifting by the atlas offset puts the glyph's atlas cell at (x0, y0),
                        // and the clip hides the rest of the image.
                        g.drawImage(image, x + bX - offsetX[id], y + bY - offsetY[id], Graphics.LEFT | Graphics.TOP);
                    }
                    // The pen moves on even when the glyph was fully clipped out, so the layout
                    // does not depend on the clip.
                    x += advance + spacing;
                } else if (id < 0) {
                    id = -id - 1;
                    switch (kinds[id]) {
                        case 1:
                        case 2:
                            x += extraAdvances[id];
                            break;
                    }
                }
            }
            
            // Restores the caller's clip, which the per-glyph setClip calls replaced.
            g.setClip(realClipX, realClipY, realClipWidth, realClipHeight);
	    }
	}
}
