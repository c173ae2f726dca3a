/*
 * Edits an 8-bit palette PNG held in a byte array, keeping one image at a time in static fields.
 * One init overload adopts an existing PNG; the other copies a template PNG into a blank canvas of
 * a new size. getPalette and applyPalette swap the PLTE entries, and drawImage copies pixels from
 * another PNG into it. generate then rewrites the IDAT lengths and checksums before returning the
 * bytes, or createImage turns them into an Image. Every offset assumes the IDAT holds one
 * uncompressed deflate block with one byte per pixel and one filter byte before each row.
 */
package com.ixvovio.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class PNGManip {
    private static final int CHUNK_IHDR = 0x49484452;
    private static final int CHUNK_PLTE = 0x504c5445;
    private static final int CHUNK_IDAT = 0x49444154;
    private static final int CHUNK_tRNS = 0x74524e53;
    private static final int CHUNK_IEND = 0x49454e44;

    /**
     * Results of the latest parse call; init and drawImage both call parse, so each call
     * overwrites these values.
     */
    private static int m_parsedWidth;
    private static int m_parsedHeight;
    private static int m_parsedTrans;
    private static int m_parsedPLTEOffset;
    private static int m_parsedPLTELength;
    private static int m_parsedIDATOffset;

    /**
     * The PNG being edited; the offsets count from the start of m_stored and point at a chunk's
     * length field.
     */
    private static byte[] m_stored;
    private static int m_storedWidth;
    private static int m_storedHeight;
    private static int m_storedPLTEOffset;
    private static int m_storedPLTELength;
    private static int m_storedIDATOffset;
    /**
     * Target array and cursor for the write helpers; callers point them at a buffer first and
     * clear m_buffer when done.
     */
    private static byte[] m_buffer;
    private static int m_bufOffset;
    /**
     * Set when pixel bytes or the canvas size changed, so generate must rewrite the IDAT length,
     * LEN/NLEN, Adler-32 and CRC.
     */
    private static boolean m_idatModified;


    /**
     * Walks the chunks after the 8-byte signature, keeping in offset the position of each chunk's
     * length field; each chunk spans 12 bytes of length, type and CRC plus its data. The walk
     * stops at the first IDAT without reading it, and read errors are printed, leaving the fields
     * as far as they got.
     */
    private static void parse(byte[] buf, int offset, int length) {
        try {
            offset += 8;
            ByteArrayInputStream byteIS = new ByteArrayInputStream(buf, offset, length);
            DataInputStream dataIS = new DataInputStream(byteIS);

            m_parsedIDATOffset = 0;
            m_parsedTrans = -1;

            while (m_parsedIDATOffset == 0) {
                int blockSize = dataIS.readInt();
                switch (dataIS.readInt()) {
                    case CHUNK_IHDR:
                        m_parsedWidth = dataIS.readInt();
                        m_parsedHeight = dataIS.readInt();
                        dataIS.skip(blockSize - 8);
                        break;
                    case CHUNK_PLTE:
                        m_parsedPLTEOffset = offset;
                        m_parsedPLTELength = blockSize;
                        dataIS.skip(blockSize);
                        break;
                    case CHUNK_IDAT:
                        m_parsedIDATOffset = offset;
                        break;
                    case CHUNK_tRNS:
                        // The tRNS entry count minus one is kept as the transparent palette index;
                        // -1 means no tRNS was seen.
                        m_parsedTrans = blockSize - 1;
                        dataIS.skip(blockSize);
                        break;
                    default:
                        dataIS.skip(blockSize);
                        break;
                }
                dataIS.skip(4);
                offset += blockSize + 12;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both parsed offsets become relative to offset. The copy takes everything before the IDAT
     * plus its first 15 bytes (length, type, zlib header, block header, LEN, NLEN), so each pixel
     * row starts at IDAT + 15 as a filter byte followed by width bytes.
     */
    public static void init(int width, int height, byte[] buf, int offset, int length) {
        parse(buf, offset, length);
        m_parsedPLTEOffset -= offset;
        m_parsedIDATOffset -= offset;
        // Only the pixel data changes size: a 10x10 template holds 110 pixel bytes, and a 20x5
        // canvas holds 105, so the buffer shrinks by 5.
        byte[] newBuf = new byte[length - (m_parsedWidth + 1) * m_parsedHeight + (width + 1) * height];
        System.arraycopy(buf, offset, newBuf, 0, m_parsedIDATOffset + 15);
        // IDAT bytes besides the pixel data: length, type, zlib header, block header, LEN, NLEN, adler32, crc
        int firstDataOffset = 4 + 4 + 2 + 1 + 2 + 2 + 4 + 4;
        // The 23 overhead bytes plus the old pixel data give the distance from the IDAT start to
        // the next chunk; the copy below moves those trailing chunks to the end of the new buffer.
        int newOffset = firstDataOffset + (m_parsedWidth + 1) * m_parsedHeight;
        // Fills the canvas with the transparent index, starting at the first pixel (IDAT + 16) and
        // skipping each next row's filter byte; filter bytes stay zero from allocation, which is
        // filter type None.
        if (m_parsedTrans > 0) {
            int newOff = m_parsedIDATOffset + 8 + 4 + 4;
            for (int j = 0; j < height; ++j) {
                for (int i = 0; i < width; ++i)
                    newBuf[newOff++] = (byte) m_parsedTrans;
                ++newOff;
            }
        }
        System.arraycopy(buf, offset + m_parsedIDATOffset + newOffset, newBuf, newBuf.length - (length - m_parsedIDATOffset - newOffset), length - m_parsedIDATOffset - newOffset);
        m_buffer = newBuf;
        // Offset 16 is past the signature and the IHDR length and type. After width and height
        // come five unchanged bytes (bit depth, color type, compression, filter, interlace), then
        // the CRC of the type and the 13 data bytes starting at 12.
        m_bufOffset = 8 + 4 + 4;
        writeInt(width);
        writeInt(height);
        m_bufOffset += 5;
        writeInt(CRC32.crc32(m_buffer, 4 + 4 + 4, 4 + 13));
        m_buffer = null;
        m_stored = newBuf;
        m_storedWidth = width;
        m_storedHeight = height;
        m_storedPLTEOffset = m_parsedPLTEOffset;
        m_storedPLTELength = m_parsedPLTELength;
        m_storedIDATOffset = m_parsedIDATOffset;
        m_idatModified = true;
    }

    /**
     * Keeps the caller's array itself, so later edits write into it.
     */
    public static void init(byte[] buf) {
        parse(buf, 0, buf.length);
        m_stored = buf;
        m_storedWidth = m_parsedWidth;
        m_storedHeight = m_parsedHeight;
        m_storedPLTEOffset = m_parsedPLTEOffset;
        m_storedPLTELength = m_parsedPLTELength;
        m_storedIDATOffset = m_parsedIDATOffset;
        m_idatModified = false;
    }

    public static byte[] getPalette() {
        byte[] palette = new byte[m_storedPLTELength];
        // The +8 skips the PLTE length and type fields.
        System.arraycopy(m_stored, m_storedPLTEOffset + 8, palette, 0, m_storedPLTELength);
        return palette;
    }

    public static void applyPalette(byte[] newPalette) {
        // Extra bytes in newPalette are ignored, and a shorter palette leaves the later entries as
        // they were; the CRC of the type and data is then written right after the data.
        System.arraycopy(newPalette, 0, m_stored, m_storedPLTEOffset + 8, Math.min(m_storedPLTELength, newPalette.length));
        m_buffer = m_stored;
        m_bufOffset = m_storedPLTEOffset + 8 + m_storedPLTELength;
        writeInt(CRC32.crc32(m_stored, m_storedPLTEOffset + 4, m_storedPLTELength + 4));
        m_buffer = null;
    }

    /**
     * Returns the m_stored array itself; with preserve false the static reference is dropped, so
     * further edits need a new init.
     */
    public static byte[] generate(boolean preserve) {
        byte[] buf = m_stored;
        if (!preserve)
            m_stored = null;
        if (m_idatModified) {
            int dataLength = (m_storedWidth + 1) * m_storedHeight;
            // For 20x5, dataLength is 105 and blockLength is 116: a 2-byte zlib header, a 1-byte
            // block header, 2-byte LEN and NLEN, the data, and a 4-byte Adler-32.
            int blockLength = 2 + 1 + 2 + 2 + dataLength + 4;
            m_buffer = buf;
            m_bufOffset = m_storedIDATOffset;
            writeInt(blockLength);
            // Skips the type, zlib header and block header to reach LEN. LEN and NLEN are
            // little-endian, as deflate requires, and LEN holds 16 bits, so the pixel data must
            // fit in 65535 bytes.
            m_bufOffset += 7;
            writeReverseShort(dataLength);
            writeReverseShort(~dataLength);
            m_bufOffset += dataLength;
            writeInt(CRC32.adler32(m_buffer, m_bufOffset - dataLength, dataLength));
            writeInt(CRC32.crc32(m_buffer, m_storedIDATOffset + 4, 4 + blockLength));
            m_buffer = null;
            m_idatModified = false;
        }
        return buf;
    }

    public static Image createImage(boolean preserve) {
        byte[] buf = generate(preserve);
        return Image.createImage(buf, 0, buf.length);
    }

    public static void free() {
        m_stored = null;
    }

    /**
     * Parsing sImg replaces the m_parsed fields. Both offsets start at a row's first pixel (IDAT +
     * 16) and step width + 1 per row. Source bytes equal to the transparent index keep the
     * destination pixel; with -1 every byte is copied. The rectangle must lie inside both images.
     */
    public static void drawImage(int x, int y, byte[] sImg, int sx, int sy, int width, int height) {
        parse(sImg, 0, sImg.length);
        int sOffset = m_parsedIDATOffset + 8 + 4 + 4 + (m_parsedWidth + 1) * sy + sx;
        int dOffset = m_storedIDATOffset + 8 + 4 + 4 + (m_storedWidth + 1) * y + x;
        while (height-- > 0) {
            for (int i = 0; i < width; ++i) {
                int b = sImg[sOffset + i] & 0xff;
                if (b != m_parsedTrans)
                    m_stored[dOffset + i] = (byte) b;
            }
            sOffset += m_parsedWidth + 1;
            dOffset += m_storedWidth + 1;
        }
        m_idatModified = true;
    }

    /**
     * Writes big-endian at m_bufOffset and advances it by four.
     */
    private static void writeInt(int i) {
        m_buffer[m_bufOffset++] = (byte) (i >> 24);
        m_buffer[m_bufOffset++] = (byte) (i >> 16);
        m_buffer[m_bufOffset++] = (byte) (i >> 8);
        m_buffer[m_bufOffset++] = (byte) i;
    }

    private static void writeShort(int i) {
        m_buffer[m_bufOffset++] = (byte) (i >> 8);
        m_buffer[m_bufOffset++] = (byte) i;
    }

    /**
     * Writes the low byte first, as deflate's LEN and NLEN fields need.
     */
    private static void writeReverseShort(int i) {
        m_buffer[m_bufOffset++] = (byte) i;
        m_buffer[m_bufOffset++] = (byte) (i >> 8);
    }

    private static void write(int b) {
        m_buffer[m_bufOffset++] = (byte) b;
    }

    private static void write(byte[] buf, int offset, int length) {
        System.arraycopy(buf, offset, m_buffer, m_bufOffset, length);
        m_bufOffset += length;
    }

    private static void write(byte[] buf) {
        write(buf, 0, buf.length);
    }
}
