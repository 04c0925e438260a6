package com.dorritro.awareable.validator.proximity;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.api.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Proximity (BLE scan) module.
 * Parses either a single scan or a list of scans, depending on the message type.
 * Each entry starts with Addr 6 (reversed before formatting), RSSI 1 (signed), Type 1.
 * Proximity type: 0x01=AWAREABLE, 0x02=IBEACON, 0x03=EDDYSTONE.
 */
public class ProximityModule implements AwareableModule {

    private static final int MSG_SCAN = 1;

    private static final int LIST_HEADER_LEN = 1;  // single byte count

    private static final int ENTRY_LEN = 15;  // bytes per list entry

    private final byte[] data;
    /**
     * The default is MSG_SCAN + 1, so the constructor parses the payload as a list until
     * setMessageType says otherwise.
     */
    private int messageType = MSG_SCAN + 1;  // scan list, default to list

    // Easy access to the first proximity entry
    private String msg_prox_addr;
    private double msg_prox_rssi;
    private String type;

    /**
     * Never null; the empty array stands for no entries.
     */
    private Beacon[] beacons = new Beacon[0];

    public static class Beacon {
        private final String proximityAddress;
        private final double proximityRSSI;
        private final String type;

        public Beacon(String proximityAddress, double proximityRSSI, String type) {
            this.proximityAddress = proximityAddress;
            this.proximityRSSI = proximityRSSI;
            this.type = type;
        }

        public String getProximityAddress() {
            return proximityAddress;
        }

        public double getProximityRSSI() {
            return proximityRSSI;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Parsing runs here with the default list type and again on each setMessageType call.
     */
    public ProximityModule(byte[] payload) {
        this.data = payload;
        parse();
    }

    private void parse() {
        // Results are reset first, so a reparse under a new type leaves nothing from the previous
        // layout.
        msg_prox_addr = null;
        msg_prox_rssi = 0;
        type = null;
        beacons = new Beacon[0];

        if (data == null) {
            return;
        }
        if (messageType == MSG_SCAN) {
            parseSingleScan();
        } else {
            parseScanList();
        }
    }

    /**
     * Single-scan layout: at least 8 bytes.
     * MAC address: reversed before formatting.
     * RSSI: 1-byte signed; followed by the type byte.
     */
    private void parseSingleScan() {
        if (data.length < 8) {
            return;
        }
        msg_prox_addr = Utils.byteArrayToHex(Utils.invert(Utils.slice(data, 0, 6)));
        // The byte is widened with its sign, so 0xC4 becomes -60.
        msg_prox_rssi = data[6];
        DataView dv = new DataView(data);
        type = typeToString(dv.getUint8(7));
        beacons = new Beacon[] { new Beacon(msg_prox_addr, msg_prox_rssi, type) };
    }

    /**
     * List layout: single byte count, followed by 15-byte entries.
     * Per entry: addr 6 (reversed before formatting), rssi 1 (signed), type 1; the remaining bytes are not read.
     */
    private void parseScanList() {
        DataView dv = new DataView(data);
        int count = (data.length >= LIST_HEADER_LEN) ? dv.getUint8(0) : 0;
        // An empty count, or data too short for even one full entry, leaves the empty result.
        if (count == 0 || data.length < LIST_HEADER_LEN + ENTRY_LEN) {
            return;
        }
        List<Beacon> list = new ArrayList<Beacon>();
        for (int i = 0; i < count; i++) {
            // Entry i starts at 1 + 15*i; entry 2 starts at byte 31.
            int o = LIST_HEADER_LEN + i * ENTRY_LEN;
            // A count larger than the data holds is cut to the complete entries present.
            if (o + ENTRY_LEN > data.length) {
                break;
            }
            String addr = Utils.byteArrayToHex(Utils.invert(Utils.slice(data, o, 6)));
            double rssi = data[o + 6];
            String type = typeToString(dv.getUint8(o + 7));
            list.add(new Beacon(addr, rssi, type));
        }
        if (!list.isEmpty()) {
            // The first entry fills the single-entry getters; no RSSI ordering is done.
            Beacon first = list.get(0);
            msg_prox_addr = first.getProximityAddress();
            msg_prox_rssi = first.getProximityRSSI();
            type = first.getType();
            beacons = list.toArray(new Beacon[0]);
        }
    }

    /**
     * Any code outside 1 to 3 maps to "UNDEF".
     */
    private static String typeToString(int type) {
        if (type == 1) return "AWAREABLE";
        if (type == 2) return "IBEACON";
        if (type == 3) return "EDDYSTONE";
        return "UNDEF";
    }

    public String getProximityAddress() {
        return msg_prox_addr;
    }

    public double getProximityRSSI() {
        return msg_prox_rssi;
    }

    public String getType() {
        return type;
    }

    public Beacon[] getBeacons() {
        return beacons;
    }

    public int getId() {
        return Constants.MODULE_PROXIMITY;
    }

    /**
     * Changing the type reparses the same payload under the other layout.
     */
    @Override
    public void setMessageType(int m) {
        this.messageType = m;
        parse();
    }

    @Override
    public int getMessageType() {
        return messageType;
    }
}
