/*
 * Decodes a ring oximeter frame into oxygen saturation, heart rate, battery, charging, motion,
 * signal strength and finger-presence bytes. parse first checks a magic byte, then checks a
 * command byte against its inverted copy. On a mismatch it throws IllegalArgumentException;
 * otherwise it reads the values from fixed offsets. getSensorData and toString only read the
 * fields parse stored.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.validator.hub.BTProfile;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.List;

public class O2Profile  extends BTProfile
{
    // instance variables
    private int o2;
    /**
     * Each field holds one unsigned byte, 0 to 255, taken from a fixed offset in the frame.
     */
    private int hr;
    private int batt;
    private int charging;
    private int motion;
    private int hrStrength;
    private int fingerPresent;

    @Override
    public byte[] getData()
    {
        return data;
    }

    public O2Profile(byte[] data, byte[] serviceid) {
        super(data, serviceid);
    }

    @Override
    public String getProfileName() {
        return "o2ring";
    }

    @Override
    public String getProfileServiceName() {
        return "default";
    }

    public int getO2() {  return o2; }
    public int getHr() {  return hr; }
    public int getBatt() {  return batt; }
    public int getCharging() {  return charging; }
    public int getMotion() {  return motion; }
    public int getHrStrength() {  return hrStrength; }
    public int getFingerPresent() {return fingerPresent; }
    /**
     * Reports six values; charging is shown by toString but is not included here.
     */
    public List<SensorData> getSensorData() {
        List<SensorData> sensorData = new ArrayList<>();

        sensorData.add(new SensorData("spo2", this.o2));
        sensorData.add(new SensorData("hr", this.hr));
        sensorData.add(new SensorData("battery", this.batt));
        sensorData.add(new SensorData("hrStrength", this.hrStrength));
        sensorData.add(new SensorData("fingerPresent", this.fingerPresent));
        sensorData.add(new SensorData("motion", this.motion));

        return sensorData;
    }

    /**
     * Unlike getSensorData, this output includes the charging byte.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("************** O2 **************************\n");
        sb.append("SPO2\t\t\t: " + getO2() + "\n");
        sb.append("HR\t\t\t: " + getHr() + "\n");
        sb.append("Battery \t\t: " + getBatt() + "\n");
        sb.append("Charging\t: " + getCharging() + "\n");
        sb.append("Motion\t\t: " + getMotion() + "\n");
        sb.append("hrStrength\t\t: " + getHrStrength() + "\n");
        sb.append("fingerPresent\t\t: " + getFingerPresent() + "\n");
        sb.append("*********************************************\n");
        return sb.toString();
    }

    @Override
    protected void parse() {
        DataView pkt = new DataView(data);
        // Byte 0 is the magic byte, byte 1 the command and byte 2 its bitwise inverse. All three
        // are read before any check runs.
        int src = pkt.getUint8(0);
        int rCmd = pkt.getUint8(1);
        int nCmd = pkt.getUint8(2);
        // frame length, not used
        pkt.getUint16(5, true);

        // A failed check throws, like a short frame, so no zeros are reported as readings.
        if (src != 0x55) {
            // Check magic byte. If it's not 0x55 (or 85) then we probably didn't read a complete frame
            throw new IllegalArgumentException("O2 frame without magic byte 0x55");
        }

        // XOR with 0xFF flips all eight bits, so a command of 0x03 must be paired with 0xFC.
        if (rCmd != (nCmd ^ 0xFF)) {
            // Check that command and its inverted copy match. If they don't match then we probably didn't read a complete frame
            throw new IllegalArgumentException("O2 frame whose command and inverted command differ");
        }

        // Fields are assigned only after both checks pass, so a rejected frame leaves the earlier
        // values in place. Only offsets 7, 8 and 14 to 18 are stored; the bytes between them are
        // not kept.
        this.o2 = pkt.getUint8(7); //spo2
        this.hr = pkt.getUint8(8); //bpm
        this.batt = pkt.getUint8(14);
        this.charging = pkt.getUint8(15);
        this.motion = pkt.getUint8(16);
        this.hrStrength = pkt.getUint8(17);
        this.fingerPresent = pkt.getUint8(18);
    }

}
