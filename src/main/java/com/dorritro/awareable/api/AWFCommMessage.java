/*
 * Decodes and builds the framed AWF message: an 8-byte link prefix (two preamble bytes, header
 * CRC, data CRC, hop limit, hop count, two padding bytes), then a 20-byte AWFMessageHeader, then
 * trailing data. The byte constructor slices a received frame into those three parts. It hands the
 * data to ValidatorFactory together with the header's module id and type. To send, callers set the
 * header first and then an optional AWFConfigMessage, and getPayload lays out the prefix with
 * CRC-8 sums of the header and config bytes. validateHeaderCrc checks a received frame before it
 * is parsed.
 */
package com.dorritro.awareable.api;

import com.dorritro.awareable.validator.ValidatorFactory;

/**
 * Class that provides access to raw (bytes) AWF message.
 *
 * Field purpose:
 * preamble      - Message preamble
 * crc_hdr       - crc of message header
 * crc_data      - crc of message data
 * hops_max      - max hops of data
 * hops          - current hops count
 * padding       - message padding
 * header        - awf message header
 * data          - message data
 *
 */
public class AWFCommMessage {
    public static int MSG_PREAMBLE = 0xAA;
    public static int MSG_CRC_POLYNOMIAL = 0x4;
    public static int MSG_CRC_INITIAL = 0xFF;

    /**
     * Offsets chain so each field starts where the previous one ends: preamble 0–1, crc_hdr 2,
     * crc_data 3, hops_max 4, hops 5, padding 6–7, header 8–27, data from 28.
     */
    public static int MSG_PREAMBLE_IDX = 0;
    public static int MSG_PREAMBLE_SIZE = 2;
    public static int MSG_CRC_HEADER_IDX = MSG_PREAMBLE_IDX + MSG_PREAMBLE_SIZE; // crc_hdr
    public static int MSG_CRC_HEADER_SIZE = 1;
    public static int MSG_CRC_DATA_IDX = MSG_CRC_HEADER_IDX + MSG_CRC_HEADER_SIZE; // crc_data
    public static int MSG_CRC_DATA_SIZE = 1;
    public static int MSG_HOP_MAX_IDX = MSG_CRC_DATA_IDX + MSG_CRC_DATA_SIZE; // hops_max
    public static int MSG_HOP_MAX_SIZE = 1;
    public static int MSG_HOP_IDX = MSG_HOP_MAX_IDX + MSG_HOP_MAX_SIZE; // current hop
    public static int MSG_HOP_SIZE = 1;
    public static int MSG_PADDING_IDX = MSG_HOP_IDX + MSG_HOP_SIZE; // padding
    public static int MSG_PADDING_SIZE = 2;
    public static int MSG_HEADER_IDX = MSG_PADDING_IDX + MSG_PADDING_SIZE;
    public static int MSG_HEADER_SIZE = 20;
    public static int MSG_DATA_IDX = MSG_HEADER_IDX + MSG_HEADER_SIZE;



    private AWFCommMessageHeader communicationHeader; // Communication raw message header
    private AWFMessageHeader messageHeader; // Awareable header
    private AWFConfigMessage configMessage;
    private AwareableModule module; // Represents data
    private byte data[];

    /**
     * Bitwise CRC-8, most significant bit first, with polynomial 0x04, start value 0xFF and no
     * final XOR. Sign extension of negative bytes only touches bits above 7, and left shifts never
     * bring those bits back down, so the final mask gives the same value as unsigned arithmetic.
     * Worked example: a single 0x00 byte leaves 0xFF, six shifts with the polynomial and two plain
     * shifts end at 0xF0. An empty array returns 0xFF.
     */
    public static int calculateCRC(byte[] ba) {
        int crc = MSG_CRC_INITIAL;
        for (int j = 0; j < ba.length; j++) {
            crc ^= ba[j];
            for (int i = 0; i < 8; ++i) {
                if ((crc & 0x80) != 0) {
                    crc = (crc << 1) ^ MSG_CRC_POLYNOMIAL;
                } else {
                    crc = crc << 1;
                }
            }
        }
        return crc & 0xff;
    }

    /**
     * Compares byte 2 with the CRC of the 20 header bytes at offsets 8–27; the data CRC at byte 3
     * is not checked here. Expects a frame of at least 28 bytes. On a mismatch it prints the
     * 8-byte prefix as hex to stderr and returns false.
     */
    public static boolean validateHeaderCrc(byte[] byteMessage) {
        byte[] header = Utils.slice(byteMessage, MSG_HEADER_IDX, MSG_HEADER_SIZE);
        int crc_hdr = byteMessage[MSG_CRC_HEADER_IDX] & 0xff;
        int calculated = calculateCRC(header);
        if (crc_hdr != calculated) { // skip invalid crc
            System.err.println("Incorrect header CRC, skipping:" + Utils.byteArrayToHex(Utils.slice(byteMessage, 0, MSG_HEADER_IDX)));
            return false;
        }
        return true;
    }

    public AWFCommMessage(byte[] byteMessage) {
        parse(byteMessage);
    }

    public AWFCommMessage() {

    }

    /**
     * A frame shorter than 28 bytes makes the data array size negative and throws. Everything
     * after byte 28 becomes data, whatever the header's length byte says.
     */
    private void parse(byte[] byteMessage) {
        byte[] commHeader = new byte[MSG_HEADER_IDX];
        byte[] header = new byte[MSG_HEADER_SIZE];
        byte[] data = new byte[byteMessage.length - MSG_DATA_IDX];
        System.arraycopy(byteMessage, 0, commHeader, 0, commHeader.length);
        System.arraycopy(byteMessage, MSG_HEADER_IDX, header, 0, header.length);
        System.arraycopy(byteMessage, MSG_DATA_IDX, data, 0, data.length);
        this.communicationHeader = new AWFCommMessageHeader(commHeader);
        this.messageHeader = new AWFMessageHeader(header); // parse content
        this.module = ValidatorFactory.parseData(messageHeader.getModuleId(), messageHeader.getMessageType(), data);
    }

    /**
     * Total size is 28 plus the header's length byte, which setConfigMessage sets to 6, giving 34
     * bytes in main. Without a config the data CRC is 0 and the data bytes stay zero. Any failure,
     * such as a missing header, is printed and returns null.
     */
    public byte[] getPayload() {
        try {
            byte[] payload = new byte[MSG_DATA_IDX + messageHeader.getDataLength()];
            // set preamble
            payload[MSG_PREAMBLE_IDX] = (byte) MSG_PREAMBLE;
            payload[MSG_PREAMBLE_IDX + 1] = (byte) MSG_PREAMBLE;
            // crc of header
            payload[MSG_CRC_HEADER_IDX] = (byte) calculateCRC(messageHeader.getPayload());
            // crc of data if present
            int crc_data = 0;
            if (configMessage != null) {
                crc_data = calculateCRC(configMessage.getPayload());
            }
            payload[MSG_CRC_DATA_IDX] = (byte) crc_data;
            // max hops
            payload[MSG_HOP_MAX_IDX] = (byte) 5;
            // start hops - 0
            payload[MSG_HOP_IDX] = (byte) 0;
            // padding
            payload[MSG_PADDING_IDX] = (byte) 0xff;
            payload[MSG_PADDING_IDX + 1] = (byte) 0xff;
            // message header
            System.arraycopy(messageHeader.getPayload(), 0, payload, MSG_HEADER_IDX, MSG_HEADER_SIZE);
            // if there is data
            if (configMessage != null) {
                System.arraycopy(configMessage.getPayload(), 0, payload, MSG_DATA_IDX, messageHeader.getDataLength());
            }

            return payload;
        } catch (Throwable t) {
            t.printStackTrace(System.err);
        }

        return null;
    }

    public AWFMessageHeader getHeader() {
        return messageHeader;
    }

    public void setHeader(AWFMessageHeader ahm) {
        messageHeader = ahm;
    }

    public AWFCommMessageHeader getCommunicationHeader() {
        return communicationHeader;
    }

    public void setCommunicationHeader(AWFCommMessageHeader commHeader) {
        this.communicationHeader = commHeader;
    }


    public AwareableModule getModule() {
        return module;
    }

    /**
     * The config is stored before the check, so it stays set even when the missing-header
     * exception is thrown. The header length becomes the config payload size, 6 bytes.
     */
    public void setConfigMessage(AWFConfigMessage configMessage) {
        this.configMessage = configMessage;
        if (messageHeader == null)
            throw new RuntimeException("AWF Header is missing. Add it first");
        messageHeader.setLength(configMessage.getPayload().length);
    }

    public static void main(String args[]) throws Exception {
        AWFCommMessage acm = new AWFCommMessage();
        AWFMessageHeader h = new AWFMessageHeader();
        h.setMessageId(1);
        h.setDestination(Utils.hexStringToByteArray("13FFFFFF"));
        h.setSource(Utils.hexStringToByteArray("ABABABFF"));
        h.setValidator(Utils.hexStringToByteArray("02FFFFFF"));
        h.setFlags(0);
        h.setType(1);
        acm.setHeader(h);

        AWFConfigMessage m = new AWFConfigMessage();
        m.setType(1);
        m.setLength(4);
        m.setValue(90);
        acm.setConfigMessage(m);
        System.err.println(Utils.byteArrayToHex(acm.getPayload()));
    }
}
