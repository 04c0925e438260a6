/*
 * Decodes a distancing payload: a count byte followed by that many fixed-size records. Each record
 * becomes a Measurement of node id and distance in meters. The message type is not stored and
 * always reads as 0.
 */
package com.dorritro.awareable.validator.geofence;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;

public class DistancingModule implements AwareableModule {
    private final int count;
    private final Measurement[] measurements;

    public DistancingModule(byte[] payload) {
        this.count = Utils.getUint8(payload, 0);
        this.measurements = new Measurement[count];
        for (int i = 0; i < count; i++) {
            // Records are 8 bytes each after the count byte. With count 2 they start at offsets 1
            // and 9, so the payload needs 17 bytes.
            int offset = 1 + (i * 8);
            long nodeId = Utils.getUint32(payload, offset);
            // The raw value is in millimeters; 1500 becomes 1.5 m.
            double distanceM = Utils.getUint32(payload, offset + 4) / 1000.0;
            measurements[i] = new Measurement(nodeId, distanceM);
            System.err.println("Distancing: " + measurements[i]);
        }
    }

    public int getCount() {
        return count;
    }

    public Measurement[] getMeasurements() {
        return measurements;
    }

    public Measurement getMeasurement(int idx) {
        return measurements[idx];
    }

    @Override
    public int getId() {
        return Constants.MODULE_DISTANCING;
    }

    @Override
    public void setMessageType(int type) { }

    @Override
    public int getMessageType() {
        return 0;
    }
}
