/*
 * Reads a command-tagged byte record and keeps an SpO2 or a pulse value depending on the command
 * code. parse takes a 16-bit command from offset 0 through DataView; 0x0312 reads a 16-bit value
 * at offset 12 into spo, and 0x030A reads one byte at offset 12 into pulse. Any other command sets
 * neither.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.validator.hub.BTProfile;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.List;

public class SP001Profile extends BTProfile {
    private static int BLOOD_OXYGEN_CMD=0x0312;
    private static int HEART_RATE_CMD=0x030A;

    int cmd;
    int spo;
    int pulse;

    public SP001Profile(byte[] data, byte[] serviceData) {
        super(data, serviceData);
    }

    @Override
    protected void parse() {
        DataView dv = new DataView(data);

        cmd = dv.getUint16(0, true);

        // A given cmd matches at most one branch, so one record fills one field and the other
        // keeps 0 on a new instance.
        if(cmd == BLOOD_OXYGEN_CMD){
            spo = dv.getUint16(12, true);
        }

        if(cmd == HEART_RATE_CMD){
            pulse = dv.getUint8(12);
        }
    }

    @Override
    public String getProfileName() {
        return "sp001";
    }

    @Override
    public String getProfileServiceName() {
        return "default";
    }

    public int getCmd() {
        return cmd;
    }

    public int getSpo() {
        return spo;
    }

    public int getPulse() {
        return pulse;
    }

    /**
     * Reports both values every time, including the one this record did not carry.
     */
    public List<SensorData> getSensorData(){
        List<SensorData> sensorData = new ArrayList<SensorData>();
        sensorData.add(new SensorData("spo2", spo));
        sensorData.add(new SensorData("hr", pulse));

        return sensorData;
    }
}
