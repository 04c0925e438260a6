/*
 * Models the 20-byte AWF header, either parsed from bytes or built with setters, and getPayload
 * writes it back in the same layout. The message, destination, source and validator ids sit at
 * offsets 0, 4, 8 and 12, then flags, type, length and padding at 16–19. Ids round-trip through
 * the Utils.bytes2int and int2bytes pair. The hex getters split each id into its first byte as
 * module and the next three bytes as node. Only the node part goes through Utils.invert.
 */
package com.dorritro.awareable.api;

/**
 *
 * ID_MSG   - message id
 * ID_DST   - destination id
 *  |
 *  +--> MODULE ID[1 byte] + NODE ID[3 bytes]    [UINT32]
 * ID_SRC   - source node id
 * ID_VLD   - validator id
 * FLAGS    - message flags
 * TYPE     - message type
 * LEN      - data length
 * _PAD     - padding
 *
 */
public class AWFMessageHeader {
    int id_msg;
    int id_dst;
    int id_src;
    int id_validator;
    byte flags;
    byte type;
    byte data_len;
    /**
     * 0xFF until parsing overwrites it with the received padding byte.
     */
    byte _padding = (byte) 0xff;

    public AWFMessageHeader(byte[] byteHeader) {
        id_msg = Utils.bytes2int(Utils.slice(byteHeader, 0, 4));
        id_dst = Utils.bytes2int(Utils.slice(byteHeader, 4, 4));
        id_src = Utils.bytes2int(Utils.slice(byteHeader, 8, 4));
        id_validator = Utils.bytes2int(Utils.slice(byteHeader, 12, 4));
        flags = byteHeader[16];
        type = byteHeader[17];
        data_len = byteHeader[18];
        _padding = byteHeader[19];
    }

    public AWFMessageHeader() {

    }

    /**
     * Both helpers expect at least 4 bytes: the module part is byte 0, the node part bytes 1–3.
     */
    private byte[] getModuleId(byte[] id) {
        byte[] moduleid = new byte[1];
        moduleid[0] = id[0];

        return moduleid;
    }

    private byte[] getNodeId(byte[] id) {
        byte[] nodeid = new byte[3];
        System.arraycopy(id, 1, nodeid, 0, nodeid.length);
        return nodeid;
    }

    public String getMessageId() {
        return Utils.byteArrayToHex(Utils.invert(Utils.int2bytes(this.id_msg)));
    }

    public String getDestNodeId() {
        return Utils.byteArrayToHex(Utils.invert(getNodeId(Utils.int2bytes(this.id_dst))));
    }

    public String getDestModuleId() {
        return Utils.byteArrayToHex(getModuleId(Utils.int2bytes(this.id_dst)));
    }

    public String getSourceNodeId() {
        return Utils.byteArrayToHex(Utils.invert(getNodeId(Utils.int2bytes(this.id_src))));
    }

    public String getSourceModuleId() {
        return Utils.byteArrayToHex(getModuleId(Utils.int2bytes(this.id_src)));
    }

    public String getValidatorNodeId() {
        return Utils.byteArrayToHex(Utils.invert(getNodeId(Utils.int2bytes(this.id_validator))));
    }

    public String getValidatorModuleId() {
        return Utils.byteArrayToHex(getModuleId(Utils.int2bytes(this.id_validator)));
    }

    /**
     * Takes the module from the validator id, not the destination; AWFCommMessage.parse passes
     * this value to ValidatorFactory.
     */
    public int getModuleId() {
        return getModuleId(Utils.int2bytes(this.id_validator))[0];
    }

    /**
     * Masking returns the byte as 0–255, so 0xFF gives 255 rather than -1.
     */
    public int getFlags() {
        return this.flags & 0xff;
    }

    public int getMessageType() {
        return this.type & 0xff;
    }

    /**
     * Masked to 0–255; AWFCommMessage.getPayload uses it as the number of data bytes after offset
     * 28.
     */
    public int getDataLength() {
        return data_len & 0xff;
    }

    public byte[] getPayload() {
        byte payload[] = new byte[AWFCommMessage.MSG_HEADER_SIZE];
        System.arraycopy(Utils.int2bytes(id_msg), 0, payload, 0, 4);
        System.arraycopy(Utils.int2bytes(id_dst), 0, payload, 4, 4);
        System.arraycopy(Utils.int2bytes(id_src), 0, payload, 8, 4);
        System.arraycopy(Utils.int2bytes(id_validator), 0, payload, 12, 4);
        payload[16] = flags;
        payload[17] = type;
        payload[18] = data_len;
        payload[19] = _padding;

        return payload;
    }

    public void setMessageId(int id_msg) {
        this.id_msg = id_msg;
    }

    public void setDestination(int d) {
        this.id_dst = d;
    }

    public void setDestination(byte[] b) {
        this.id_dst = Utils.bytes2int(b);
    }

    public void setSource(int s) {
        this.id_src = s;
    }

    public void setSource(byte[] b) {
        this.id_src = Utils.bytes2int(b);
    }

    public void setValidator(int s) {
        this.id_validator = s;
    }

    public void setValidator(byte[] b) {
        this.id_validator = Utils.bytes2int(b);
    }

    /**
     * Flags and type are likewise cut to their low 8 bits.
     */
    public void setFlags(int f) {
        this.flags = (byte) (f & 0xff);
    }

    public void setType(int t) {
        this.type = (byte) (t & 0xff);
    }

    /**
     * Keeps only the low 8 bits, so lengths above 255 wrap: 256 stores 0. It must match the data
     * bytes the frame carries.
     */
    public void setLength(int l) {
        this.data_len = (byte) (l & 0xff);
    }

    /**
     * Demo that builds a header with length 6 and prints its 20 bytes as hex to stderr.
     */
    public static void main(String args[]) {
        AWFMessageHeader h = new AWFMessageHeader();
        h.setMessageId(1);
        h.setDestination(Utils.hexStringToByteArray("13FFFFFF"));
        h.setSource(Utils.hexStringToByteArray("ABABABFF"));
        h.setValidator(Utils.hexStringToByteArray("02FFFFFF"));
        h.setFlags(0);
        h.setType(1);
        h.setLength(6);
        byte[] payload = h.getPayload();
        System.err.println(Utils.byteArrayToHex(payload));
    }
}
