/*
 * Parses a flag-driven byte record into oxygen saturation, pulse and optional timestamp,
 * measurement status, device status and pulse amplitude, then exposes them through getters, a
 * SensorData list and a text dump. parse reads the data held by BTProfile: byte 0 is a bitmask,
 * bytes 1–4 hold two little-endian 16-bit values, and the optional blocks follow in a fixed order,
 * each present only when its bit is set. A running index moves past each block, so the order of
 * the if blocks must match the byte layout. main reads the parsed fields straight after
 * construction.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.BTProfile;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.List;

public class PLXProfile extends BTProfile {

    /**
     * Presence bits decoded from byte 0; they are set whenever data has at least one byte, even if
     * the record is too short to hold the blocks they announce.
     */
    boolean has_ts ;
    boolean has_pulse_amp ;
    boolean has_meas_status ;
    boolean has_dev_status ;
    boolean clock_not_set ;
    /**
     * Kept as a signed byte, so main prints 0x1E as 30.
     */
    byte flags;
    int spo ;
    int pulse;

    /**
     * Filled only when bit 0x01 is set and seven bytes remain; year is two little-endian bytes,
     * the rest one byte each.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    int meas_status ;
    int dev_status ;
    int pulse_amp;


    public PLXProfile(byte[] data, byte[] service){
        super(data, service);
    }
 
    @JsonIgnore
    @Override
    public byte[] getData(){
        return this.data;
    }

    public boolean hasTimestamp(){
        return has_ts;
    }
    public boolean hasPulseAmp(){
        return has_pulse_amp;
    }
    public boolean isClockNotSet(){
        return clock_not_set;
    }
    public boolean hasMeasurementStatus(){
        return has_meas_status;
    }
    public boolean hasDeviceStatus(){
        return has_dev_status;
    }
    public int getPulse(){
        return pulse;
    }

    public int getSpo2(){
        return spo;
    }

    public int getMeasurementStatus(){
        return meas_status;
    }

    public int getDeviceStatus(){
        return dev_status;
    }

    public int getPulseAmp(){
        return pulse_amp;
    }

    /**
     * Always three entries in this order; a value whose block was absent or cut short reports 0.
     */
    public List<SensorData> getSensorData(){
        List<SensorData> sensorData = new ArrayList<SensorData>();
        sensorData.add(new SensorData("spo2", spo));
        sensorData.add(new SensorData("hr", pulse));
        sensorData.add(new SensorData("pulse_amp", pulse_amp));
        return sensorData;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("************** PLX **************************\n");
        sb.append("SPO2\t\t\t: " + getSpo2() + "\n");
        sb.append("Pulse\t\t\t: "+ getPulse()+"\n");
        sb.append("Pulse amp\t\t: " + getPulseAmp()+"\n");
        sb.append("Measurement status\t: " +getMeasurementStatus()+"\n");
        sb.append("Device status\t\t: " +getDeviceStatus()+"\n");
        sb.append("*********************************************\n");
        return sb.toString();
    }

    @Override
    public String getProfileName() {
        return "plx";
    }

    @Override
    public String getProfileServiceName() {
        return "default";
    }

    @Override
    protected void parse(){

        // Null or empty input leaves every field at its default of false or 0.
        if (data == null || data.length < 1) {
            return;
        }
    
        flags = data[0];

        // Example: flags 0x1E gives has_ts false and the other four bits true.
        has_ts = ((flags&0xFF)&0x01)==0x01;
        has_meas_status = ((flags&0xFF)&0x02)==0x02;
        has_dev_status = ((flags&0xFF)&0x04)==0x04;
        has_pulse_amp = ((flags&0xFF)&0x08)==0x08;
        clock_not_set = ((flags&0xFF)&0x10)==0x10;

        // With one to four bytes only the flag fields are set; spo and pulse stay 0.
        if (data.length < 5) {
            return;
        }

        // Byte 2 is the high byte, so 61 00 gives 0x0061 = 97.
        spo = (data[2]&0xFF)<<8 | (data[1]&0xFF);

        pulse = (data[4]&0xFF)<<8 | (data[3]&0xFF);

        byte temp[];

        // Optional blocks start after the fixed five bytes; each block moves idx past its own
        // length.
        int idx = 5;

        if(has_ts) {
            // A truncated block stops parsing, so it and every later block keep 0 even when their
            // flags are set.
            if (idx + 7 > data.length) {
                return;
            }
            year = (data[idx+1]&0xFF)<<8 | (data[idx+0]&0xFF);
            month = (data[idx+2]&0xFF);
            day = (data[idx+3]&0xFF);
            hour = (data[idx+4]&0xFF);
            minute = (data[idx+5]&0xFF);
            second = (data[idx+6]&0xFF);
            idx+=7;
        }

        if(has_meas_status) {
            if (idx + 2 > data.length) {
                return;
            }
            meas_status = (data[idx+1]&0xFF)<<8 | (data[idx]&0xFF);
            idx+=2;
        }
        if(has_dev_status){
            if (idx + 3 > data.length) {
                return;
            }
            // The three little-endian bytes are reversed under a zero top byte before
            // Utils.bytes2int; idx+2 must be in range, which the check above ensures.
            temp = new byte[4];
            temp[0] = 0;
            temp[1] = data[idx+2];
            temp[2] = data[idx+1];
            temp[3] = data[idx];
            dev_status = Utils.bytes2int(temp);
            idx+=3;
        }
        // Last block, so idx is not advanced afterwards.
        if(has_pulse_amp){
            if (idx + 2 > data.length) {
                return;
            }
            pulse_amp = (data[idx+1]&0xFF)<<8 | (data[idx]&0xFF);
        }
    }

    public static void main(String args[]){
        // Traced: flags 0x1E, spo 97, pulse 68, then from idx 5 meas_status 0x0020 = 32,
        // dev_status 0 from bytes 7–9, pulse_amp 0xF037 = 61495 from bytes 10–11.
        String hex = "1E 61 00 44 00 20 00 00 00 00 37 F0";
        PLXProfile plx = new PLXProfile(Utils.hexStringToByteArray(hex), null);
        System.err.println("Flag       : " + plx.flags);
        System.err.println("has ts     : " + plx.hasTimestamp());
        System.err.println("has pulse  : " + plx.hasPulseAmp());
        System.err.println("has meas status   : " + plx.hasMeasurementStatus());
        System.err.println("has dev status    : " + plx.hasDeviceStatus());
        System.err.println("clock_not_set     : " + plx.isClockNotSet());
        System.err.println("spo2 \t\t\t: " + plx.getSpo2());
        System.err.println("pulse \t\t\t: " + plx.getPulse());
        System.err.println("meas status \t: " + plx.getMeasurementStatus());
        System.err.println("dev status \t    : " + plx.getDeviceStatus());
        System.err.println("pulse amp \t    : " + plx.getPulseAmp());
    }

}
