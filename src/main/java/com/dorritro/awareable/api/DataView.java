/*
 * Reads unsigned values at byte offsets of a wrapped array; the le flag sends 16- and 32-bit
 * fields through Utils.invert before conversion.
 */
package com.dorritro.awareable.api;

public class DataView {

    byte data[];

    /**
     * Keeps the caller's array, so later changes to it show through.
     */
    public DataView(byte[] data) {
        this.data = data;
    }

    /**
     * The bytes from start up to, not including, end.
     */
    public byte[] slice(int start, int end) {
        // For example, slice(2, 6) yields the 4 bytes at offsets 2–5.
        return Utils.slice(data, start, end - start);
    }

    public int getUint8(int offset) {
        return data[offset] & 0xff;
    }

    public int getUint16(int offset, boolean le) {
        if (le) {
            return Utils.bytes2short(Utils.invert(Utils.slice(data, offset, 2)));
        } else {
            return Utils.bytes2short(Utils.slice(data, offset, 2));
        }
    }

    public int getUint32(int offset, boolean le) {
        if (le) {
            return Utils.bytes2int(Utils.invert(Utils.slice(data, offset, 4)));
        } else {
            return Utils.bytes2int(Utils.slice(data, offset, 4));
        }
    }
}
