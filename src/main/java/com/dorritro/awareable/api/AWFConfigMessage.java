/*
 * Builds one type-length-value config entry as a fixed 6-byte payload: a type byte, a length byte,
 * then a 4-byte value.
 */
package com.dorritro.awareable.api;

public class AWFConfigMessage {
    public byte type;
    public byte length;
    public byte[] value;

    public void setType(int type) {
        this.type = (byte) (type & 0xff);
    }

    public void setLength(int length) {
        this.length = (byte) (length & 0xff);
    }

    public void setValue(byte[] b) {
        this.value = b;
    }

    public void setValue(int i) {
        this.value = Utils.int2bytes(i);
    }

    /**
     * The length byte is written as set, not derived from value. The value passes through
     * Utils.invert and exactly 4 bytes are copied, so it must hold at least 4.
     */
    public byte[] getPayload() {
        // type - 1b, length - 1b, value - 4b
        byte payload[] = new byte[1 + 1 + 4];
        payload[0] = type;
        payload[1] = length;
        System.arraycopy(Utils.invert(value), 0, payload, 2, 4);

        return payload;
    }

    public static void main(String args[]) {
        AWFConfigMessage acm = new AWFConfigMessage();
        acm.setType(1);
        acm.setLength(4);
        acm.setValue(90);
        byte[] payload = acm.getPayload();
        System.err.println(Utils.byteArrayToHex(payload));
    }
}
