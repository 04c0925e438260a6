/*
 * Feeds hand-built little-endian payloads through Frames.decode for each module type and checks
 * the decoded fields: location with and without its optional block, distancing, heartbeat with and
 * without NFC tag and ICCID, proximity single scans and lists, button presses, ping and an unknown
 * module id. The comments trace how raw integers scale into the values read back.
 */
package com.dorritro.awareable.validator;

import static com.dorritro.awareable.Frames.decode;
import static com.dorritro.awareable.Frames.le;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorritro.awareable.Frames;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.validator.geofence.DistancingModule;
import com.dorritro.awareable.validator.geofence.LocationModule;
import com.dorritro.awareable.validator.heartbeat.HeartBeatModule;
import com.dorritro.awareable.validator.ping.PingModule;
import com.dorritro.awareable.validator.proximity.ProximityModule;
import com.dorritro.awareable.validator.ui.UIModule;
import com.dorritro.awareable.validator.ui.button.ButtonPress;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ModuleDecodingTest {

    @Test
    void locationWithAndWithoutTheOptionalBlock() {
        // Negative latitude and longitude check signed reading; the 30-byte report has no
        // satellite or signal block, so satellites read 0 and hasRsrp is false.
        LocationModule core = (LocationModule) decode(Constants.MODULE_LOCATION, 0, Frames.location(-33.925, -18.4));
        assertEquals(-33.925, core.getLatitude(), 1e-9);
        assertEquals(-18.4, core.getLongitude(), 1e-9);
        assertEquals(12.5, core.getAltitude(), 1e-9);
        assertEquals(2.5, core.getAccuracy(), 1e-9);
        assertEquals(2024, core.getYear());
        assertEquals(45, core.getSecond());
        assertEquals(0, core.getSatellitesCnt());
        assertFalse(core.hasRsrp());

        // 43 bytes: the 30-byte report, five shorts (10 bytes) and three single bytes.
        ByteBuffer dops = le(43).put(Frames.location(52.1, 5.2));
        // Satellite count 9, then values in hundredths: 1250 reads as HDOP 1.25 and 1900 as PDOP
        // 1.9; the two middle values are not checked.
        dops.putShort((short) 9).putShort((short) 1250).putShort((short) 1500).putShort((short) 800).putShort((short) 1900);
        // Fix status 3, an unchecked byte, then fix count 4.
        dops.put((byte) 3).put((byte) 1).put((byte) 4);
        LocationModule extended = (LocationModule) decode(Constants.MODULE_LOCATION, 0, dops.array());
        assertEquals(52.1, extended.getLatitude(), 1e-9);
        assertEquals(9, extended.getSatellitesCnt());
        assertEquals(1.25, extended.getHdop(), 1e-9);
        assertEquals(1.9, extended.getPdop(), 1e-9);
        assertEquals(3, extended.getFixStatus());
        assertEquals(4, extended.getFixCnt());
    }

    @Test
    void distancing() {
        // 17 bytes: count 2, then per measurement a node id and a distance in thousandths of a
        // metre, so 1500 reads as 1.5 and 250 as 0.25.
        byte[] data = le(17).put((byte) 2).putInt(0x00A1B2).putInt(1500).putInt(0x00C3D4).putInt(250).array();
        DistancingModule d = (DistancingModule) decode(Constants.MODULE_DISTANCING, 0, data);
        assertEquals(2, d.getCount());
        assertEquals(0xA1B2, d.getMeasurement(0).getNodeId());
        assertEquals(1.5, d.getMeasurement(0).getDistanceM(), 1e-9);
        assertEquals(0.25, d.getMeasurement(1).getDistanceM(), 1e-9);
    }

    private static ByteBuffer heartbeat(int size) {
        // Timestamp, then bytes 0 to 15 that read back as a UUID in reverse byte order, then two
        // status bytes, 22 bytes in all.
        ByteBuffer b = le(size).putInt(1_700_000_000);
        for (int i = 0; i < 16; i++) {
            b.put((byte) i);
        }
        // 0x85 has its top bit set, read as charging, and 5 below it as battery level; 0xC4 as a
        // signed byte is -60, the RSSI.
        return b.put((byte) 0x85).put((byte) 0xC4);
    }

    @Test
    void heartbeatWithAndWithoutNfcAndIccid() {
        HeartBeatModule plain = (HeartBeatModule) decode(Constants.MODULE_HEARTBEAT, 0, heartbeat(22).array());
        assertEquals(1_700_000_000, plain.getTimestamp());
        assertEquals("0F0E0D0C-0B0A-0908-0706-050403020100", plain.getUuid());
        assertTrue(plain.isCharging());
        assertEquals(5, plain.getBatteryLevel());
        assertEquals(-60, plain.getRssi());
        assertNull(plain.getRfid());
        assertNull(plain.getIccid());

        // Adds a 7-byte NFC id whose first byte 0x04 is part of the id, then a 19-character ASCII
        // ICCID; 22 + 7 + 19 = 48, leaving two zero bytes at the end of the 50.
        ByteBuffer full = heartbeat(50).put(new byte[] {0x04, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F});
        full.put("8931000000000000001".getBytes(StandardCharsets.US_ASCII));
        HeartBeatModule tagged = (HeartBeatModule) decode(Constants.MODULE_HEARTBEAT, 0, full.array());
        assertEquals("041A2B3C4D5E6F", tagged.getRfid());
        assertEquals("8931000000000000001", tagged.getIccid());
    }

    @Test
    void proximitySingleScanAndList() {
        // Type 1 is a single scan: a six-byte address stored last byte first, RSSI 0xC4 (-60) and
        // type code 2, expected to read as IBEACON.
        byte[] single = {0x66, 0x55, 0x44, 0x33, 0x22, 0x11, (byte) 0xC4, 0x02};
        ProximityModule p = (ProximityModule) decode(Constants.MODULE_PROXIMITY, 1, single);
        assertEquals("11:22:33:44:55:66", p.getProximityAddress());
        assertEquals(-60, p.getProximityRSSI(), 1e-9);
        assertEquals("IBEACON", p.getType());
        assertEquals(1, p.getBeacons().length);

        // Type 2 is a list: a count, then 15 bytes per beacon, of which only address, RSSI and
        // type code are filled; 1 + 2 × 15 = 31.
        ByteBuffer list = le(31).put((byte) 2);
        list.put(new byte[] {6, 5, 4, 3, 2, 1, (byte) 0xB0, 0x01}).put(new byte[7]);
        list.put(new byte[] {0x0B, 0x0A, 9, 8, 7, 6, (byte) 0xA6, 0x03}).put(new byte[7]);
        ProximityModule l = (ProximityModule) decode(Constants.MODULE_PROXIMITY, 2, list.array());
        assertEquals(2, l.getBeacons().length);
        // The module's own address and type come from the first beacon, whose type code 1 reads as
        // AWAREABLE.
        assertEquals("01:02:03:04:05:06", l.getProximityAddress());
        assertEquals("AWAREABLE", l.getType());
        assertEquals("06:07:08:09:0A:0B", l.getBeacons()[1].getProximityAddress());
        assertEquals(-90, l.getBeacons()[1].getProximityRSSI(), 1e-9);
        // 0xA6 is -90 and type code 3 reads as EDDYSTONE.
        assertEquals("EDDYSTONE", l.getBeacons()[1].getType());
    }

    @Test
    void buttonPressAndPing() {
        // UI message type 2 is a button press whose one data byte is the press count.
        UIModule ui = (UIModule) decode(Constants.MODULE_UI, 2, new byte[] {3});
        assertEquals(3, ((ButtonPress) ui.getUIMessage()).getCount());

        PingModule ping = (PingModule) decode(Constants.MODULE_PING, 0, new byte[] {42});
        assertEquals(42, ping.getPingCount());
    }

    @Test
    void unknownModuleIdGivesNoModule() {
        // MODULE_GAEN has no decoder here, so the frame yields a null module rather than an error.
        assertNull(decode(Constants.MODULE_GAEN, 0, new byte[] {1, 2, 3}));
    }
}
