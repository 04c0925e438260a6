/*
 * Builds frames in the byte layout that AWFCommMessage reads, so tests can feed decoders without a
 * device. frame fills a header with fixed ids, the module id and the data length, then places
 * preamble, CRCs, header and data at the AWFCommMessage offsets. decode runs such a frame through
 * AwareableMessage on the fixed topic and returns the decoded module. le and location build
 * little-endian payloads for the module decoders.
 */
package com.dorritro.awareable;

import com.dorritro.awareable.api.AWFCommMessage;
import com.dorritro.awareable.api.AWFMessageHeader;
import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.mqtt.AwareableMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds frames the way a device sends them, for the tests.
 */
public final class Frames {
    public static final String TOPIC = "awareable/00000000-0000-0000-0000-000000000FE4/msg/tx";

    /**
     * Preamble, both CRCs, hops, padding, a header whose validator id names the module, then data.
     */
    public static byte[] frame(int module, int type, byte[] data) {
        AWFMessageHeader h = new AWFMessageHeader();
        h.setMessageId(7);
        h.setDestination(0x13FFFFFF);
        h.setSource(0xABABABFF);
        // The module id takes the top byte of the validator and the lower three bytes are all
        // ones, so module 5 gives 0x05FFFFFF.
        h.setValidator(module << 24 | 0xFFFFFF);
        h.setType(type);
        h.setLength(data.length);
        byte[] header = h.getPayload();
        // Bytes not written below, including any gap before MSG_DATA_IDX, stay zero.
        byte[] f = new byte[AWFCommMessage.MSG_DATA_IDX + data.length];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0xAA;
        // Each CRC covers only the bytes it guards, header then data, so a test can break one
        // check without the other.
        f[2] = (byte) AWFCommMessage.calculateCRC(header);
        f[3] = (byte) AWFCommMessage.calculateCRC(data);
        f[4] = 5;
        System.arraycopy(header, 0, f, AWFCommMessage.MSG_HEADER_IDX, header.length);
        System.arraycopy(data, 0, f, AWFCommMessage.MSG_DATA_IDX, data.length);
        return f;
    }

    public static AwareableModule decode(int module, int type, byte[] data) {
        return new AwareableMessage(TOPIC, frame(module, type, data)).getAwfMessage().getModule();
    }

    public static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A 30-byte location report: position, altitude, accuracy and time.
     */
    public static byte[] location(double lat, double lon) {
        // Latitude and longitude go in as millionths of a degree, so -33.925 becomes -33925000;
        // 12_500_000 and 2500 are read back as altitude 12.5 and accuracy 2.5, and the six date
        // bytes as year 2024 and second 45.
        return le(30).putLong(Math.round(lat * 1e6)).putLong(Math.round(lon * 1e6)).putInt(12_500_000)
                .putInt(2500).put(new byte[] {24, 6, 15, 12, 30, 45}).array();
    }
}
