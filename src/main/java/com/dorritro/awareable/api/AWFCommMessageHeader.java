/*
 * Holds the 8-byte link prefix cut from a received frame, copying the preamble, CRC and hop bytes
 * into fields. Getters mask with 0xff, so 0xAA reads as 170, not -86.
 */
package com.dorritro.awareable.api;

public class AWFCommMessageHeader {
    byte preamble1;
    byte preamble2;
    byte crc_hdr;
    byte crc_data;
    byte hops_max;
    byte hops;
    byte _padding1; // for words
    short _padding2; // for words
    byte header[];

    /**
     * Needs at least 6 bytes; it keeps the array itself, not a copy.
     */
    public AWFCommMessageHeader(byte[] header) {
        this.preamble1 = header[0]; // 0: 2
        this.preamble2 = header[1]; // 0: 2
        this.crc_hdr = header[2]; // 2: 1
        this.crc_data = header[3]; // 3: 1
        this.hops_max = header[4]; // 4: 1
        this.hops = header[5]; // 5: 1
        this.header = header;
    }

    public int getPreamble1() {
        return this.preamble1 & 0xff;
    }

    public int getPreamble2() {
        return this.preamble2 & 0xff;
    }

    public int getCrcData() {
        return this.crc_data & 0xff;
    }

    public int getHops_max() {
        return this.hops_max & 0xff;
    }

    public int getHops() {
        return this.hops & 0xff;
    }
}
