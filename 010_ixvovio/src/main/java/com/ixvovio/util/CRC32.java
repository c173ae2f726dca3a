/*
 * Computes the standard CRC-32 and Adler-32 checksums over a byte range. The CRC lookup table is
 * built on the first crc32 call; freeCRCTable drops it, and the next crc32 call builds it again.
 */
package com.ixvovio.util;

/** CRC utility functions */
public class CRC32 {
    /** The CRC table */
    private static int[] m_crcTable;

    /** CRC32 calculation */
    public static int crc32(byte[] bBuffer, int nOffset, int nLen) {
        int crc, n, k;

        // Each of the 256 entries is its byte value shifted right eight times through the
        // reflected polynomial.
        if (m_crcTable == null) {
            m_crcTable = new int[256];
            for (n = 0; n < 256; n++) {
                crc = n;
                for (k = 8; --k >= 0;)
                    if ((crc & 1) != 0)
                        crc = (0xEDB88320 ^ (crc >>> 1));
                    else
                        crc = (crc >>> 1);
                m_crcTable[n] = crc;
            }
        }

        crc = 0xFFFFFFFF;
        while (--nLen >= 0)
            crc = m_crcTable[(crc ^ bBuffer[nOffset++]) & 0xFF]
                    ^ (crc >>> 8);

        return (~crc);
    }

    /** Release the CRC table */
    public static void freeCRCTable() {
        m_crcTable = null;
    }

    /** Adler32 calculation */
    public static int adler32(byte[] bBuffer, int nOffset, int nLen) {
        int s1, s2, n;
        s1 = 1;
        s2 = 0;
        while (nLen > 0) {
            // Blocks of at most 5552 bytes keep s2 within 32 bits until the reduction modulo
            // 65521.
            n = (nLen < 5552 ? nLen : 5552);
            nLen -= n;
            while (n-- > 0) {
                s1 += (bBuffer[nOffset++] & 0x00FF);
                s2 += s1;
            }
            s1 %= 0xFFF1;
            s2 = (int) ((s2 & 0xFFFFFFFFL) % 0xFFF1);
        }
        return ((s2 << 16) | s1);
    }
}
