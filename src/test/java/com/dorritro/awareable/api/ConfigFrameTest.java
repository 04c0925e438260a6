/*
 * Assembles a config frame from a header and an AWFConfigMessage, serialises it and parses it
 * back, checking the length, both CRCs and how the header fields read back.
 */
package com.dorritro.awareable.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigFrameTest {

    @Test
    void configFrameParsesBackWithBothCrcs() {
        AWFMessageHeader h = new AWFMessageHeader();
        h.setMessageId(6);
        h.setDestination(Utils.hexStringToByteArray("13FFFFFF"));
        h.setSource(Utils.hexStringToByteArray("ABABABFF"));
        h.setValidator(Utils.hexStringToByteArray("02FFFFFF"));
        h.setType(1);
        AWFConfigMessage config = new AWFConfigMessage();
        config.setType(1);
        config.setLength(4);
        config.setValue(90);
        AWFCommMessage acm = new AWFCommMessage();
        acm.setHeader(h);
        acm.setConfigMessage(config);

        byte[] payload = acm.getPayload();
        assertEquals(34, payload.length);
        // The header CRC is checked on the raw payload; the data CRC is compared only after
        // parsing.
        assertTrue(AWFCommMessage.validateHeaderCrc(payload));
        byte[] data = Utils.slice(payload, AWFCommMessage.MSG_DATA_IDX, 6);
        // Type 1, length 4, then the value 90 (0x5A) as four little-endian bytes.
        assertArrayEquals(Utils.hexStringToByteArray("01 04 5A 00 00 00"), data);

        AWFCommMessage parsed = new AWFCommMessage(payload);
        assertEquals(AWFCommMessage.calculateCRC(data), parsed.getCommunicationHeader().getCrcData());
        assertEquals(0xAA, parsed.getCommunicationHeader().getPreamble1());
        assertEquals(6, parsed.getHeader().getDataLength());
        // The validator 02FFFFFF carries 2 in its top byte, which the test expects to read as
        // MODULE_CORE.
        assertEquals(Constants.MODULE_CORE, parsed.getHeader().getModuleId());
        // Destination 13FFFFFF splits into node id FF:FF:FF and module id 13.
        assertEquals("FF:FF:FF", parsed.getHeader().getDestNodeId());
        assertEquals("13", parsed.getHeader().getDestModuleId());
        // Message id 6 reads back as its little-endian bytes.
        assertEquals("06:00:00:00", parsed.getHeader().getMessageId());
    }
}
