package com.dorritro.awareable.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers for frames, headers and modules. Multi-byte conversions without a byte order in
 * their name are big-endian; the getUint helpers read little-endian fields at an offset.
 */
public class Utils {

    /**
     * A copy of length bytes from start.
     */
    public static byte[] slice(byte[] b, int start, int length) {
        // A range running past the end of b throws instead of padding; a length of zero gives an
        // empty array.
        byte[] s = new byte[length];
        System.arraycopy(b, start, s, 0, length);
        return s;
    }

    /**
     * Upper-case hex bytes joined by ':', e.g. "00:08".
     */
    public static String byteArrayToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Formatting a Byte rather than an int keeps negative values to two digits: (byte)
            // 0xAA gives "AA", not "FFFFFFAA".
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    /**
     * White space is ignored and either case is read, so "aa aa 80", "13FFFFFF" and "0011 e2" all
     * parse.
     */
    public static byte[] hexStringToByteArray(String s) {
        String hex = s.replaceAll("\\s", "");
        // With an odd count of digits the last one is left out.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // "FF" parses to 255 and the cast makes it -1; a pair that is not hex throws
            // NumberFormatException.
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Big-endian: 0x13FFFFFF gives 13 FF FF FF.
     */
    public static byte[] int2bytes(int i) {
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    /**
     * Reads the first four bytes; fewer than four throws BufferUnderflowException.
     */
    public static int bytes2int(byte[] b) {
        return ByteBuffer.wrap(b).getInt();
    }

    /**
     * Two bytes big-endian, unsigned 0..65535.
     */
    public static int bytes2short(byte[] b) {
        // FF FE gives 65534, not -2.
        return ByteBuffer.wrap(b).getShort() & 0xffff;
    }

    /**
     * A new array in reverse order; the argument is left as it was.
     */
    public static byte[] invert(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    public static int getUint8(byte[] b, int off) {
        // (byte) 0xC4 gives 196 rather than -60.
        return b[off] & 0xff;
    }

    public static int getUint16(byte[] b, int off) {
        // Bytes 10 00 give 16.
        return littleEndian(b, off, 2).getShort() & 0xffff;
    }

    /**
     * Values of 2^31 and above come out negative; callers that need them unsigned mask the result.
     */
    public static int getUint32(byte[] b, int off) {
        return littleEndian(b, off, 4).getInt();
    }

    /**
     * Signed, so southern and western coordinates stay negative.
     */
    public static long getUint64(byte[] b, int off) {
        return littleEndian(b, off, 8).getLong();
    }

    private static ByteBuffer littleEndian(byte[] b, int off, int length) {
        return ByteBuffer.wrap(slice(b, off, length)).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX" from 16 bytes, upper case.
     */
    public static String formatUUID(byte[] b) {
        // Fewer than 16 bytes throws StringIndexOutOfBoundsException; bytes past 16 all land in
        // the last group.
        String hex = byteArrayToHex(b).replace(":", "");
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    public static boolean hasFlag(byte b, int bit) {
        // Bit 0 is the lowest: for (byte) 0x85 both bit 0 and bit 7 are set.
        return (b & (1 << bit)) != 0;
    }
}
