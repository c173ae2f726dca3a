/*
 * Provides network helpers: password and MAC hashes chained through SUtil.simpleHash, big-endian
 * packing and unpacking of integers, a server URL builder, a check on synchronous WNet replies,
 * and a writer for two strings masked by XOR against each other. The methods share no state.
 */
package com.ixvovio.util;

import com.ixvovio.wnet.WData;
import com.ixvovio.wnet.WNet;

import java.io.DataOutputStream;
import java.io.IOException;

public class INet {
    public static final int SIZE_BYTE = 1;
    public static final int SIZE_SHORT = 2;
    public static final int SIZE_INT = 4;
    public static final int SIZE_LONG = 8;
    
    public static byte[] createMacPW(int re1, int re2, int wr1, int wr2,
            int wr3, int wr4, String password) {

        String devinf = SUtil.devInfoString(re1, re2, wr1, wr2, wr3, wr4);

        int pwdHash = SUtil.simpleHash(0, null, password.getBytes(),
                4);
        // The password hash seeds the hash of the device-info string, so both feed the result. The
        // result is stored twice, big-endian, in the 8-byte array.
        pwdHash = SUtil.simpleHash(pwdHash, null, devinf
                .getBytes(), 4);

        byte[] ret = new byte[8];

        INet.putInNO(pwdHash, INet.SIZE_INT, ret, 0);
        INet.putInNO(pwdHash, INet.SIZE_INT, ret, INet.SIZE_INT);

        return ret;
    }

    public static int calculateMAC(byte[] pwd, byte[] data, byte[] fileName,
            byte[] strFile) {
        // Each non-null part is hashed in turn with the running value as seed, in the order data,
        // file name, string file. If all three are null the result is 0.
        int ret = 0;
        if (data != null) {
            ret = SUtil.simpleHash(ret, pwd, data,
                    INet.SIZE_SHORT);
        }
        if (fileName != null) {
            ret = SUtil.simpleHash(ret, pwd, fileName,
                    INet.SIZE_SHORT);
        }
        if (strFile != null) {
            ret = SUtil.simpleHash(ret, pwd, strFile,
                    INet.SIZE_SHORT);
        }
        return ret;
    }

    public static int getByte(byte[] b, int idx) {
        // Maps a signed byte to 0..255, so -1 becomes 255.
        int val = b[idx];
        if (val < 0)
            val += 256;
        return val;
    }

    public static int getShort(byte[] b, int idx) {
        return getByte(b, idx) << 8 | getByte(b, idx + 1);
    }

    public static int getInt(byte[] b, int idx) {
        // Big-endian, so bytes 0x12 0x34 0x56 0x78 give 0x12345678.
        return getShort(b, idx) << 16 | getShort(b, idx + 2);
    }

    public static void putInNO(long num, int size, byte[] dst, int dstOffset) {
        // Fills from the last position backwards with the low byte each time, so 0x0102 in two
        // bytes gives {1, 2}. Bits above size bytes are dropped.
        for (int k = 0; k < size; k++) {
            dst[dstOffset + size - k - 1] = (byte) (num & 0xff); // LSB
            num >>= 8;
        }
    }

    public static byte[] putInNO(long num, int size) {
        byte[] ret = new byte[size];
        putInNO(num, size, ret, 0);
        return ret;
    }

    public static String makeServerName(String proto, String account,
            int duckID, int port) {
        StringBuffer srvBuff;

        if (0 == proto.compareTo("stage") || 0 == proto.compareTo("live")) {
            srvBuff = new StringBuffer("http://");
            srvBuff.append(account);
            if (duckID > 0)
                srvBuff.append(Integer.toString(duckID));
            if (0 == proto.compareTo("stage"))
                srvBuff.append("-stage");
            srvBuff.append(".gameserver.example");
        } else
            srvBuff = new StringBuffer(proto);

        // make sure there is a trailing slash
        int len = srvBuff.length();
        boolean gotFS = '/' == srvBuff.charAt(len - 1);

        if (port > 0) {
            if (gotFS)
                srvBuff.insert(len - 1, port).insert(len - 1, ':');
            else
                srvBuff.append(':').append(port);
        }

        if (!gotFS)
            srvBuff.append('/');

        srvBuff.append(account).append("/fe");

        return srvBuff.toString();
    }

    public static WData sendSync(WNet net, byte cmd, String fn, int offset,
            int size, byte[] bMac, byte[] data, byte desiredRet)
            throws IOException {
        WData out = net.sendPacketSync(cmd, fn, offset, size, bMac, data);
        // A nonzero error raises IOException, and so does any other result when desiredRet is
        // nonzero.
        if (out.getError() != 0)
            throw new IOException();
        if (desiredRet != 0 && desiredRet != out.getResult())
            throw new IOException();
        
        return out;
    }

    public static void writeObfuscatedStrings(DataOutputStream os,
            String s1, String s2) throws IOException {
        char[] s1Chars = s1.toCharArray();
        char[] s2Chars = s2.toCharArray();
        
        char[] bs2 = new char[s1Chars.length];
        char[] as2 = new char[s2Chars.length];
        
        // Each s1 char is XORed with the s2 char one position ahead, wrapping around. Each s2 char
        // is then XORed with the masked s1 chars, also wrapping.
        for (int i = 0; i < s1Chars.length; i++)
            bs2[i] = (char) (s1Chars[i] ^ (s2Chars.length>0?s2Chars[(i+1)%s2Chars.length]:0));
        for (int i = 0; i < s2Chars.length; i++)
            as2[i] = (char) (s2Chars[i] ^ (bs2.length>0?bs2[i%bs2.length]:0));
        
        // Each length goes out as a single byte, followed by the masked s2 chars and then the
        // masked s1 chars.
        os.writeByte(bs2.length);
        os.writeByte(as2.length);
        
        for (int i = 0; i < as2.length; i++)
            os.writeChar(as2[i]);        
        
        for (int i = 0; i < bs2.length; i++)
            os.writeChar(bs2[i]);
    }
}
