package com.ixvovio.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A custom font class for rendering text, based on a Font Image object and
 * header file.
 * 
 */
public class CustomFont {
    /** Flag to indicate font metrics are in big-endian order in descriptor */
    private static final int FLAG_BIG_ENDIAN = 1;

    /** Control chars with no width */
    public static final int CONTROL_TYPE_NULL = 0;
    /** Control char for spaces */
    public static final int CONTROL_TYPE_SPACE = 1;
    /** Control char for tabs */
    public static final int CONTROL_TYPE_TAB = 2;
    /** Control char for newlines */
    public static final int CONTROL_TYPE_NEWLINE = 3;

    /** Font */
    private Font m_font;

    /** Color of font */
    private int m_color;
    /** Image containing font glyphs */
    private Image m_image;

    /** The ascent */
    private int m_ascent;
    /** The font height */
    private int m_height;

    /** Space between chars */
    private int m_charSpacing;
    /** Space between lines */
    private int m_lineSpacing;

    /** Number of (control) chars */
    private int m_chars;

    /** Font char values */
    private char[] m_charValue;
    /** Font char references (offset + 1 if character, negative offset - 1 if control) */
    private int[] m_charRef;

    /** Char image X offsets */
    private short[] m_charXOffset;
    /** Char image Y offsets */
    private short[] m_charYOffset;
    /** Char widths */
    private byte[] m_charWidth;
    /** Char heights */
    private byte[] m_charHeight;
    /** Char X offsets */
    private byte[] m_charHAdjust;
    /** Char Y offsets */
    private byte[] m_charVAdjust;
    /** Char right spaces */
    private byte[] m_charHSpacing;

    /** Control char types */
    private byte[] m_controlType;
    /** Control char spaces */
    private byte[] m_controlSpacing;

    public CustomFont(Font font, int color) {
        m_font = font;
        m_color = color;
        m_height = m_font.getHeight();
        m_ascent = m_font.getBaselinePosition();
    }

    /**
     * Constructor - from a byte array containing metrics with an image
     */
    public CustomFont(Image imgFont, byte[] bMetrics) {
        m_image = imgFont;
        setFontMetrics(bMetrics);
    }

    /**
     * Constructor - from a stream containing metrics with an image
     */
    public CustomFont(Image imgFont, InputStream is) {
        m_image = imgFont;
        setFontMetrics(is);
    }

    /**
     * Set font metrics from byte array
     * 
     * @param bMetrics
     *            Font metrics
     */
    private void setFontMetrics(byte[] bMetrics) {
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(bMetrics);
            setFontMetrics(bais);
        } catch (Exception e) {
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException io) {
                }
            }
        }
    }

    /**
     * Set font metrics from stream
     * 
     * @param inputStream
     *            Font metric stream
     */
    private void setFontMetrics(InputStream inputStream) {
        try {
            DataInputStream dis = new DataInputStream(inputStream);

            // header bytes, not used
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();

            m_ascent = dis.readUnsignedByte();
            m_height = dis.readUnsignedByte();
            m_charSpacing = dis.readByte();
            m_lineSpacing = dis.readByte();

            int nCharRecords = dis.readUnsignedShort();
            int nControlRecords = dis.readUnsignedShort();
            m_chars = nCharRecords + nControlRecords;

            m_charValue = new char[m_chars];
            m_charRef = new int[m_chars];

            char[] cCharValue = new char[nCharRecords];
            m_charXOffset = new short[nCharRecords];
            m_charYOffset = new short[nCharRecords];
            m_charWidth = new byte[nCharRecords];
            m_charHeight = new byte[nCharRecords];
            m_charHAdjust = new byte[nCharRecords];
            m_charVAdjust = new byte[nCharRecords];
            m_charHSpacing = new byte[nCharRecords];
            char[] cControlValue = new char[nControlRecords];
            m_controlType = new byte[nControlRecords];
            m_controlSpacing = new byte[nControlRecords];

            int nChar;
            for (nChar = 0; nChar < nCharRecords; ++nChar) {
                cCharValue[nChar] = dis.readChar();
                m_charXOffset[nChar] = dis.readShort();
                m_charYOffset[nChar] = dis.readShort();
                m_charWidth[nChar] = dis.readByte();
                m_charHeight[nChar] = dis.readByte();
                m_charHAdjust[nChar] = dis.readByte();
                m_charVAdjust[nChar] = dis.readByte();
                m_charHSpacing[nChar] = dis.readByte();
                dis.readByte();
            }

            int nControlChar;
            for (nControlChar = 0; nControlChar < nControlRecords; ++nControlChar) {
                cControlValue[nControlChar] = dis.readChar();
                m_controlType[nControlChar] = dis.readByte();
                m_controlSpacing[nControlChar] = dis.readByte();
            }

            nChar = nControlChar = 0;

            // merge both sorted lists into one lookup table
            for (int i = 0; i < m_chars; ++i) {
                if (nControlChar == nControlRecords
                        || (nChar < nCharRecords && cCharValue[nChar] < cControlValue[nControlChar])) {
                    m_charRef[i] = nChar + 1;
                    m_charValue[i] = cCharValue[nChar++];
                } else {
                    m_charRef[i] = (-1) * (nControlChar + 1);
                    m_charValue[i] = cControlValue[nControlChar++];
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Get a character index by quick search
     * 
     * @param ch
     *            Character to search for
     * @return Index of character
     */
    public int getCharIndex(char ch) {
        int nLow, nMid = 0, nHigh;

        nLow = 0;
        nHigh = m_chars - 1;
        while (nLow <= nHigh) {
            nMid = (nLow + nHigh) / 2;
            if (m_charValue[nMid] == ch)
                return m_charRef[nMid];
            else if (m_charValue[nMid] > ch)
                nHigh = nMid - 1;
            else
                nLow = nMid + 1;
        }

        return 0;
    }

    /**
     * Get font height
     * 
     * @return Font height
     */
    public int getHeight() {
        return m_height;
    }

    /**
     * Get font ascent
     * 
     * @return Font ascent value
     */
    public int getAscent() {
        return m_ascent;
    }

    /**
     * Calculate string width
     * 
     * @param srcString
     *            String to calculate
     * @return String width
     */
    public int stringWidth(String srcString) {
        return substringWidth(srcString, 0, srcString.length());
    }

    /**
     * Calculate substring width
     * 
     * @param srcString
     *            String to calculate
     * @param sstrOffset
     *            Substring offset
     * @param sstrLength
     *            Substring length
     * @return Substring width
     */
    public int substringWidth(String srcString, int sstrOffset, int sstrLength) {
        if (m_font != null) {
            return m_font.substringWidth(srcString, sstrOffset, sstrLength);
        }

        int iCursorX = 0;

        if (srcString != null) {
            for (int c = sstrOffset, sstrEnd = sstrOffset + sstrLength; c < sstrEnd; ++c) {
                iCursorX += charWidth(srcString.charAt(c));
            }
        }
        return iCursorX;
    }

    /**
     * Calculate character width
     * 
     * @param ch
     *            Character
     * @return Character width
     */
    public int charWidth(char ch) {
        if (m_font != null) {
            return m_font.charWidth(ch);
        }

        int iWidth = 0;
        int nCharRef = getCharIndex(ch);

        if (nCharRef > 0) {
            iWidth = m_charWidth[nCharRef - 1] + m_charSpacing;
        } else if (nCharRef < 0) {
            nCharRef = -1 - nCharRef;

            switch (m_controlType[nCharRef]) {
            case CONTROL_TYPE_SPACE:
            case CONTROL_TYPE_TAB:
                iWidth = m_controlSpacing[nCharRef];
                break;
            }
        }
        return iWidth;
    }

    /**
     * Calculate widths of array of characters
     * 
     * @param ch
     *            Char array to calculate
     * @param chOffset
     *            Char array offset
     * @param chLength
     *            Char array length
     * @return Character array width
     */
    public int charsWidth(char[] ch, int chOffset, int chLength) {
        int iWidth = 0;

        for (int c = chOffset, segEnd = chOffset + chLength; c < segEnd; ++c) {
            iWidth += charWidth(ch[c]);
        }
        return iWidth;
    }

    /**
     * Paint a String to a Graphics object using top-left anchor
     * 
     * @param diGraphics
     *            Graphics to paint to
     * @param srcString
     *            String to paint
     * @param dstX
     *            X coordinate
     * @param dstY
     *            Y coordinate
     */
    public void paint(Graphics diGraphics, String srcString, int dstX, int dstY) {
        paint(diGraphics, srcString.toCharArray(), 0, srcString.length(), dstX,
                dstY, diGraphics.getClipX(), diGraphics.getClipY(), diGraphics
                        .getClipWidth(), diGraphics.getClipHeight(),
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Paint a String to a Graphics object
     * 
     * @param diGraphics
     *            Graphics to paint to
     * @param srcString
     *            String to paint
     * @param dstX
     *            X coordinate
     * @param dstY
     *            Y coordinate
     * @param f
     *            Anchor of String
     */
    public void paint(Graphics diGraphics, String srcString, int dstX,
            int dstY, int f) {
        paint(diGraphics, srcString.toCharArray(), 0, srcString.length(), dstX,
                dstY, diGraphics.getClipX(), diGraphics.getClipY(), diGraphics
                        .getClipWidth(), diGraphics.getClipHeight(), f);
    }

    /**
     * Paint a String to a Graphics object using top-left anchor and given clip
     * 
     * @param diGraphics
     *            Graphics to paint to
     * @param srcString
     *            String to paint
     * @param dstX
     *            X coordinate
     * @param dstY
     *            Y coordinate
     * @param clipX
     *            X coordinate of clip
     * @param clipY
     *            Y coordinate of clip
     * @param clipWidth
     *            Width of clip
     * @param clipHeight
     *            Height of clip
     */
    public void paint(Graphics diGraphics, String srcString, int dstX,
            int dstY, int clipX, int clipY, int clipWidth, int clipHeight) {
        paint(diGraphics, srcString.toCharArray(), 0, srcString.length(), dstX,
                dstY, clipX, clipY, clipWidth, clipHeight, Graphics.LEFT
                        | Graphics.TOP);
    }

    /**
     * Paint a String to a Graphics object with given anchor and clip
     * 
     * @param diGraphics
     *            Graphics to paint to
     * @param srcString
     *            String to paint
     * @param dstX
     *            X coordinate
     * @param dstY
     *            Y coordinate
     * @param clipX
     *            X coordinate of clip
     * @param clipY
     *            Y coordinate of clip
     * @param clipWidth
     *            Width of clip
     * @param clipHeight
     *            Height of clip
     * @param f
     *            Anchor of String
     */
    public void paint(Graphics diGraphics, String srcString, int dstX,
            int dstY, int clipX, int clipY, int clipWidth, int clipHeight, int f) {
        paint(diGraphics, srcString.toCharArray(), 0, srcString.length(), dstX,
                dstY, clipX, clipY, clipWidth, clipHeight, f);
    }

    /**
     * Draw an array of chars to a Graphics object
     * 
     * @param diGraphics
     *            Graphics to paint to
     * @param srcData
     *            String to paint
     * @param sstrOffset
     *            String offset
     * @param sstrLength
     *            String length
     * @param dstX
     *            X coordinate
     * @param dstY
     *            Y coordinate
     * @param clipX
     *            X coordinate of clip
     * @param clipY
     *            Y coordinate of clip
     * @param clipWidth
     *            Width of clip
     * @param clipHeight
     *            Height of clip
     * @param f
     *            Anchor of String
     */
    public void paint(Graphics diGraphics, char[] srcData, int sstrOffset,
            int sstrLength, int dstX, int dstY, int clipX, int clipY,
            int clipWidth, int clipHeight, int f) {
        if (m_font != null) {
            diGraphics.setColor(m_color);
            diGraphics.setFont(m_font);
            diGraphics.drawChars(srcData, sstrOffset, sstrLength, dstX, dstY, f);
            return;
        }

        if ((f & Graphics.HCENTER) != 0) {
            dstX -= charsWidth(srcData, sstrOffset, sstrLength) / 2;
        }
        if ((f & Graphics.RIGHT) != 0) {
            dstX -= charsWidth(srcData, sstrOffset, sstrLength);
        }

        if ((f & Graphics.BOTTOM) != 0) {
            dstY -= m_height;
        }
        if ((f & Graphics.BASELINE) != 0) {
            dstY -= m_ascent;
        }

        int dstXS, dstYS, clipXS, clipYS, iWidth, iHeight;
        int nCharRef, nChar;
        byte hAdj, vAdj, cw, ch, hSpacing;

        for (int c = sstrOffset, segEnd = sstrOffset + sstrLength; c < segEnd; ++c) {
            nCharRef = getCharIndex(srcData[c]);

            if (nCharRef > 0) {
                nChar = nCharRef - 1;

                hAdj = m_charHAdjust[nChar];
                vAdj = m_charVAdjust[nChar];
                cw = m_charWidth[nChar];
                ch = m_charHeight[nChar];
                hSpacing = m_charHSpacing[nChar];

                dstXS = dstX + hAdj;
                dstYS = dstY + vAdj;

                clipXS = Math.max(dstXS, clipX);
                clipYS = Math.max(dstYS, clipY);

                iWidth = (clipWidth >= 0 ? Math.min(dstXS + cw, clipX
                        + clipWidth) : dstXS + cw)
                        - clipXS;
                iHeight = (clipHeight >= 0 ? Math.min(dstYS + ch, clipY
                        + clipHeight) : dstYS + ch)
                        - clipYS;

                if (iWidth > 0 && iHeight > 0) {
                    diGraphics.setClip(clipXS, clipYS, iWidth, iHeight);

                    diGraphics.drawImage(m_image, dstX + hAdj
                            - m_charXOffset[nChar], dstY + vAdj
                            - m_charYOffset[nChar], Graphics.LEFT
                            | Graphics.TOP);
                }

                dstX += cw + m_charSpacing;
            } else if (nCharRef < 0) {
                nCharRef = -1 - nCharRef;

                switch (m_controlType[nCharRef]) {
                case CONTROL_TYPE_SPACE:
                case CONTROL_TYPE_TAB:
                    dstX += m_controlSpacing[nCharRef];
                    break;
                }
            }
        }

        diGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
