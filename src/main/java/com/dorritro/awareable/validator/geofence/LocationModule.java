package com.dorritro.awareable.validator.geofence;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Decodes a location report of 30 to 95 bytes; optional blocks are read only if the payload is
 * long enough for them.
 */
public class LocationModule implements AwareableModule {
    public static final int RSRP_UNKNOWN = -32768;
    public static final long CELL_ID_UNKNOWN = 0xFFFFFFFFL;
    public static final int TAC_UNKNOWN = 0xFFFF;
    public static final double SPEED_UNKNOWN = -1.0;
    public static final double BEARING_UNKNOWN = -1.0;

    // Minimum payload lengths for each optional block
    private static final int EXTENDED_WITH_DOPS_LEN = 30 + 13;
    private static final int EXTENDED_WITH_ACCTAIL_LEN = EXTENDED_WITH_DOPS_LEN + 16;
    private static final int EXTENDED_WITH_SATS_LEN = EXTENDED_WITH_ACCTAIL_LEN + 20;
    private static final int EXTENDED_WITH_CELL_LEN = EXTENDED_WITH_SATS_LEN + 8;
    private static final int EXTENDED_WITH_MOTION_LEN = EXTENDED_WITH_CELL_LEN + 8;

    // Core position fields (present in all versions)
    private final double latitude;    // Latitude in degrees
    private final double longitude;   // Longitude in degrees
    private final double altitude;    // Altitude in meters
    private final double accuracy;    // Horizontal accuracy in meters
    
    // Time fields (present in all versions)
    private final int year;           // Year
    private final int month;          // Month (1-12)
    private final int day;            // Day of month (1-31)
    private final int hour;           // Hour (0-23)
    private final int minute;         // Minute (0-59)
    private final int second;         // Second (0-59)
    
    // GNSS fields (empty if not present)
    private int satellitesCnt = 0;     // Total satellites visible
    private double hdop = 0.0;         // Horizontal Dilution of Precision
    private double vdop = 0.0;         // Vertical Dilution of Precision
    private double tdop = 0.0;         // Time Dilution of Precision
    private double pdop = 0.0;         // Position Dilution of Precision
    private int fixStatus = 0;         // GPS fix status
    private int fixQuality = 0;        // GPS fix quality
    private int fixCnt = 0;            // Fix count

    // Extended accuracy fields (empty if not present)
    private double altitudeAccuracy = 0.0;   // Altitude accuracy in meters
    private double speedAccuracy = 0.0;      // Speed accuracy in m/s
    private double verticalSpeed = 0.0;      // Vertical speed in m/s
    private double verticalSpeedAccuracy = 0.0; // Vertical speed accuracy in m/s

    // Satellite/heading fields (empty if not present)
    private double headingAccuracy = 0.0;    // Heading accuracy in degrees
    private long flags = 0;                  // Status flags bitmask
    private long satCnt = 0;                 // Total satellites in view
    private long satUsed = 0;                // Satellites used in Nav Solution
    private long satUnhealthy = 0;           // Satellites reported unhealthy

    // Cellular/motion fields (defaults if not present)
    private int rsrp = RSRP_UNKNOWN;         // Reference Signal Received Power
    private long cellId = CELL_ID_UNKNOWN;   // Cell Identity
    private int tac = TAC_UNKNOWN;           // Tracking Area Code
    private double speed = SPEED_UNKNOWN;    // Ground speed in m/s
    private double bearing = BEARING_UNKNOWN; // Heading/bearing in degrees

    public LocationModule(byte[] payload) {
        // Core fields - Lat/Lon stored as x 10^6
        this.latitude = Utils.getUint64(payload, 0) / 1000000.0;
        this.longitude = Utils.getUint64(payload, 8) / 1000000.0;
        this.altitude = Utils.getUint32(payload, 16) / 1000000.0;  // altitude stored as x10^6
        // Accuracy in millimetres, so 2500 becomes 2.5 m.
        this.accuracy = Utils.getUint32(payload, 20) / 1000.0;

        // Time fields
        this.year = 2000 + Utils.getUint8(payload, 24);
        this.month = Utils.getUint8(payload, 25);
        this.day = Utils.getUint8(payload, 26);
        this.hour = Utils.getUint8(payload, 27);
        this.minute = Utils.getUint8(payload, 28);
        this.second = Utils.getUint8(payload, 29);

        // GNSS fields (offset 30-42, 13 bytes)
        if (payload.length >= EXTENDED_WITH_DOPS_LEN) {
            this.satellitesCnt = Utils.getUint16(payload, 30);
            // Dilution values are stored times 1000, so 1250 becomes 1.25.
            this.hdop = Utils.getUint16(payload, 32) / 1000.0;
            this.vdop = Utils.getUint16(payload, 34) / 1000.0;
            this.tdop = Utils.getUint16(payload, 36) / 1000.0;
            this.pdop = Utils.getUint16(payload, 38) / 1000.0;
            this.fixStatus = Utils.getUint8(payload, 40);
            this.fixQuality = Utils.getUint8(payload, 41);
            this.fixCnt = Utils.getUint8(payload, 42);
        }

        // Extended accuracy fields (offset 43-58, 16 bytes)
        if (payload.length >= EXTENDED_WITH_ACCTAIL_LEN) {
            this.altitudeAccuracy = Utils.getUint32(payload, 43) / 1000.0;
            this.speedAccuracy = Utils.getUint32(payload, 47) / 1000.0;
            this.verticalSpeed = Utils.getUint32(payload, 51) / 1000.0;
            this.verticalSpeedAccuracy = Utils.getUint32(payload, 55) / 1000.0;
        }

        // Satellite/heading fields (offset 59-78, 20 bytes)
        if (payload.length >= EXTENDED_WITH_SATS_LEN) {
            this.headingAccuracy = Utils.getUint32(payload, 59) / 1000.0;
            this.flags = Utils.getUint32(payload, 63);
            this.satCnt = Utils.getUint32(payload, 67);
            this.satUsed = Utils.getUint32(payload, 71);
            this.satUnhealthy = Utils.getUint32(payload, 75);
        }


        // Cellular fields (offset 79-86, 8 bytes)
        if (payload.length >= EXTENDED_WITH_CELL_LEN) {
            // The short cast makes this 16-bit value signed, so 0xFF9C becomes -100; 0x8000
            // matches RSRP_UNKNOWN.
            this.rsrp = (short)Utils.getUint16(payload, 79);  // Signed
            // The mask keeps the value within 32 unsigned bits, so 0xFFFFFFFF matches
            // CELL_ID_UNKNOWN.
            this.cellId = Utils.getUint32(payload, 81) & 0xFFFFFFFFL;  // Unsigned
            this.tac = Utils.getUint16(payload, 85);
        }

        // Motion fields (offset 87-94, 8 bytes)
        if (payload.length >= EXTENDED_WITH_MOTION_LEN) {
            this.speed = Utils.getUint32(payload, 87) / 1000.0;
            this.bearing = Utils.getUint32(payload, 91) / 1000.0;
        }

        System.err.println(getTimestamp() + ": (" + latitude + "," + longitude + ") alt:" + altitude + "m"
            + " acc:" + accuracy + "m fix:" + fixStatus + " sats:" + satellitesCnt + "/" + satUsed
            + " spd:" + speed + "m/s brg:" + bearing + "deg"
            + " rsrp:" + rsrp + " cell:0x" + Long.toHexString(cellId) + " tac:0x" + Integer.toHexString(tac));
    }

    /**
     * Reads the fields as UTC; month is stored 1 to 12 and Calendar counts from 0, hence month -
     * 1.
     */
    public Date getTimestamp() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(year, month - 1, day, hour, minute, second);
        // Clears the milliseconds left over from the current time so equal fields give equal
        // dates.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // Core getters
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public double getAccuracy() { return accuracy; }

    // Time getters
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }

    // GNSS getters
    public int getSatellitesCnt() { return satellitesCnt; }
    public double getHdop() { return hdop; }
    public double getVdop() { return vdop; }
    public double getTdop() { return tdop; }
    public double getPdop() { return pdop; }
    public int getFixStatus() { return fixStatus; }
    public int getFixQuality() { return fixQuality; }
    public int getFixCnt() { return fixCnt; }

    // Extended accuracy getters
    public double getAltitudeAccuracy() { return altitudeAccuracy; }
    public double getSpeedAccuracy() { return speedAccuracy; }
    public double getVerticalSpeed() { return verticalSpeed; }
    public double getVerticalSpeedAccuracy() { return verticalSpeedAccuracy; }

    // Satellite/heading getters
    public double getHeadingAccuracy() { return headingAccuracy; }
    public long getFlags() { return flags; }
    public long getSatCnt() { return satCnt; }
    public long getSatUsed() { return satUsed; }
    public long getSatUnhealthy() { return satUnhealthy; }

    // Cellular/motion getters
    public int getRsrp() { return rsrp; }
    public long getCellId() { return cellId; }
    public int getTac() { return tac; }
    public double getSpeed() { return speed; }
    public double getBearing() { return bearing; }

    // Convenience methods
    public boolean hasRsrp() { return rsrp != RSRP_UNKNOWN; }
    /**
     * Needs both cell id and tracking area known.
     */
    public boolean hasServingCell() { return cellId != CELL_ID_UNKNOWN && tac != TAC_UNKNOWN; }
    public boolean hasSpeed() { return speed != SPEED_UNKNOWN; }
    /**
     * Bearing counts only with a known, nonzero speed, since the heading is unreliable when
     * standing still.
     */
    public boolean hasBearing() { return hasSpeed() && speed > 0; }

    @Override
    public int getId() {
        return Constants.MODULE_LOCATION;
    }

    /**
     * The message type is ignored and always reads as 0.
     */
    @Override
    public void setMessageType(int type) { }

    @Override
    public int getMessageType() {
        return 0;
    }
}
