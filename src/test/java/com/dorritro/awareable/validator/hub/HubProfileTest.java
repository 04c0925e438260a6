/*
 * Wraps sensor readings in the hub module's envelope, decodes them through ValidatorFactory and
 * checks the Bluetooth profile objects that come out: heart rate, SP001, O2 ring, pulse oximeter,
 * blood pressure and three scale services, plus an unregistered profile handed to a parser script.
 * The shared profile helper also checks the hub's MAC on every call. The parser script is
 * unregistered after each test, so only the test that registers it sees it.
 */
package com.dorritro.awareable.validator.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dexels.navajo.server.NavajoServer;
import com.dexels.navajo.server.ScriptRunnerSingleton;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.ValidatorFactory;
import com.dorritro.awareable.validator.hub.profileparser.BPMProfile;
import com.dorritro.awareable.validator.hub.profileparser.HRSProfile;
import com.dorritro.awareable.validator.hub.profileparser.MedscaleProfileFeatures;
import com.dorritro.awareable.validator.hub.profileparser.MedscaleProfileUser;
import com.dorritro.awareable.validator.hub.profileparser.MedscaleProfileWeight;
import com.dorritro.awareable.validator.hub.profileparser.O2Profile;
import com.dorritro.awareable.validator.hub.profileparser.PLXProfile;
import com.dorritro.awareable.validator.hub.profileparser.SP001Profile;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubProfileTest {
    private static final String PARSER = "awareable/parsers/ParseHubData";

    /**
     * The hub's envelope: MAC, profile and service (both little-endian), data length, data.
     */
    static BTProfile profile(int profile, int service, String hexData) {
        byte[] data = Utils.hexStringToByteArray(hexData);
        // Eleven envelope bytes: six MAC bytes, two-byte profile, two-byte service and a single
        // length byte, which holds data lengths up to 255.
        byte[] payload = new byte[11 + data.length];
        System.arraycopy(new byte[] {1, 2, 3, 4, 5, 6, (byte) profile, (byte) (profile >> 8),
                (byte) service, (byte) (service >> 8), (byte) data.length}, 0, payload, 0, 11);
        System.arraycopy(data, 0, payload, 11, data.length);
        HubModule hub = (HubModule) ValidatorFactory.parseData(Constants.MODULE_HUB, 0, payload);
        // MAC bytes 01 to 06 read back in reverse order.
        assertEquals("06:05:04:03:02:01", hub.getMacAddress());
        return hub.getProfileData();
    }

    @AfterEach
    void removeParser() {
        ScriptRunnerSingleton.getInstance().registerScript(PARSER, null);
    }

    @Test
    void heartRateWithRrIntervals() {
        // Flags 0x18 set the energy and RR bits of the Bluetooth heart rate format with an 8-bit
        // rate: 0x48 = 72, energy 0x0010 = 16, then RR 0x0400 and 0x0200 in 1/1024 s give 1.0 and
        // 0.5.
        HRSProfile hrs = (HRSProfile) profile(0x0001, 0x180D, "18 48 10 00 00 04 00 02");
        assertEquals(72, hrs.getHr());
        assertEquals(16, hrs.getEe());
        assertEquals("1.0,0.5", hrs.getRr());
    }

    @Test
    void sp001BloodOxygenAndHeartRateCommands() {
        // First byte 0x12 gives a blood oxygen reading with 0x62 = 98 at offset 12; below, 0x0A
        // gives a heart rate reading with 0x4B = 75 at the same offset.
        SP001Profile spo = (SP001Profile) profile(0x0003, 0, "12 03 00 00 00 00 00 00 00 00 00 00 62 00");
        assertEquals(98, spo.getSpo());
        assertEquals(0, spo.getPulse());
        SP001Profile hr = (SP001Profile) profile(0x0003, 0, "0A 03 00 00 00 00 00 00 00 00 00 00 4B");
        assertEquals(75, hr.getPulse());
    }

    @Test
    void o2Ring() {
        // Oxygen 0x61 = 97 and heart rate 0x48 = 72 at offsets 7 and 8, battery 0x50 = 80 at 14,
        // then motion 2, strength 7 and finger present 1 at offsets 16 to 18.
        O2Profile o2 = (O2Profile) profile(0x0004, 0, "55 E1 1E 00 00 13 00 61 48 00 00 00 00 00 50 01 02 07 01");
        assertEquals(97, o2.getO2());
        assertEquals(72, o2.getHr());
        assertEquals(80, o2.getBatt());
        assertEquals(2, o2.getMotion());
        assertEquals(7, o2.getHrStrength());
        assertEquals(1, o2.getFingerPresent());
        // Changing the first byte from 0x55, or the third from 0x1E, gives no profile.
        assertNull(profile(0x0004, 0, "54 E1 1E 00 00 13 00 61 48 00 00 00 00 00 50 01 02 07 01"));
        assertNull(profile(0x0004, 0, "55 E1 1F 00 00 13 00 61 48 00 00 00 00 00 50 01 02 07 01"));
    }

    @Test
    void pulseOximeter() {
        // Little-endian pairs: 0x0061 = 97 SpO2 at bytes 1-2, 0x0044 = 68 pulse at 3-4, 0x0020 =
        // 32 status at 5-6, and the last two bytes 37 F0 give pulse amplitude 0xF037.
        PLXProfile plx = (PLXProfile) profile(0x0007, 0, "1E 61 00 44 00 20 00 00 00 00 37 F0");
        assertEquals(97, plx.getSpo2());
        assertEquals(68, plx.getPulse());
        assertEquals(32, plx.getMeasurementStatus());
        assertEquals(0xF037, plx.getPulseAmp());
    }

    @Test
    void bloodPressureInMmHg() {
        // Flag bit 0 clear selects mmHg; systolic 0x8E = 142, diastolic 0x5D = 93 and mean 0x75 =
        // 117, then seven timestamp bytes and pulse 0x4D = 77.
        BPMProfile bpm = (BPMProfile) profile(0x0006, 0, "1E 8E 00 5D 00 75 00 E7 07 06 15 11 05 00 4D 00 01 00 00");
        assertEquals("mmHg", bpm.getPressureUnits());
        assertEquals(142, bpm.getPressureSys());
        assertEquals(93, bpm.getPressureDia());
        assertEquals(117, bpm.getPressureMap());
        assertEquals(77, bpm.getPulse());
        assertEquals("mmHg", bpm.getSensorData().get(0).getUnit());
    }

    @Test
    void scaleFeaturesWeightAndUser() {
        // After byte 0, bytes 1-4 hold seconds 0x195DCA76 that the test expects added to
        // 1262304000, byte 5 the person, then kcal 0x07C3 = 1987 and four pairs whose low 12 bits
        // are tenths: 0xF06D gives 0x06D = 109, fat 10.9.
        MedscaleProfileFeatures f = (MedscaleProfileFeatures) profile(0x0008, 0x8A22,
                "6f 76 ca 5d 19 01 c3 07 6d f0 9e f2 c8 f1 29 f0 00 00 00");
        assertEquals(1, f.getPerson());
        assertEquals(1987.0, f.getKcal(), 1e-9);
        assertEquals(10.9, f.getFat(), 1e-9);
        assertEquals(67.0, f.getWater(), 1e-9);
        assertEquals(45.6, f.getMuscle(), 1e-9);
        assertEquals(4.1, f.getBone(), 1e-9);
        assertEquals(1262304000L + 0x195DCA76L, f.getTimestamp());

        // 0x9C40 = 40000 at bytes 1-2 reads as weight 400.0, and 0x3C = 60 at bytes 5-8 as seconds
        // after the same base, turned into a Date in milliseconds.
        MedscaleProfileWeight w = (MedscaleProfileWeight) profile(0x0008, 0x8A21, "00 40 9C 00 00 3C 00 00 00");
        assertEquals(400.0, w.getWeight(), 1e-9);
        assertEquals(new Date((1262304000L + 60) * 1000), w.getDateTime());

        // Person 2 at byte 2, gender 1 at byte 4, age 0x28 = 40 and size 0xB4 = 180 at bytes 5 and
        // 6.
        MedscaleProfileUser u = (MedscaleProfileUser) profile(0x0008, 0x8A82, "00 00 02 00 01 28 B4 00 03");
        assertEquals(2, u.getPerson());
        assertEquals(1, u.getGender());
        assertEquals(40, u.getAge());
        assertEquals(180, u.getSize());
    }

    @Test
    void unregisteredProfileAsksTheParserScript() {
        // With a script registered under PARSER, the unregistered profile 0x0009 goes to it; the
        // test expects one sensor value holding the data as hex.
        ScriptRunnerSingleton.getInstance().registerScript(PARSER, NavajoServer::parseHubData);
        GenericProfile g = assertInstanceOf(GenericProfile.class, profile(0x0009, 0x1234, "AB CD"));
        // Profile and service ids read back high byte first, though they were sent little-endian.
        assertEquals("00:09", g.getProfileName());
        assertEquals("12:34", g.getProfileServiceName());
        assertEquals(1, g.getSensorData().size());
        assertEquals("hex", g.getSensorData().get(0).getUnit());
        assertEquals("AB:CD", g.getSensorData().get(0).getValue());
    }

    @Test
    void unregisteredProfileWithoutParserScriptGivesNoProfile() {
        // Without the parser script the same profile gives null.
        assertNull(profile(0x0009, 0x1234, "AB CD"));
    }
}
