/*
 * Decodes one heartbeat payload into fields, all in the constructor, so the getters only return
 * stored values. The fixed layout is: bytes 0–3 timestamp, 4–19 UUID (byte order reversed before
 * formatting), byte 20 charging flag and battery level, byte 21 RSSI. Two optional trailing blocks
 * follow: a 7-byte NFC UID at 22 and a 21-byte ICCID at 29. Each is read only when the payload is
 * long enough, and otherwise stays null.
 */
package com.dorritro.awareable.validator.heartbeat;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;

import java.nio.charset.StandardCharsets;

/**
 * HeartBeat module
 *
 */
public class HeartBeatModule implements AwareableModule {
	private static final int NFC_UID_OFFSET = 22;
	private static final int NFC_UID_LEN = 7;

	/**
	 * The ICCID starts at 29, directly after the 7-byte UID that starts at 22.
	 */
	private static final int ICCID_OFFSET = NFC_UID_OFFSET + NFC_UID_LEN;
	private static final int ICCID_LEN = 21;

	/**
	 * A payload needs at least 29 bytes to carry the UID and 50 bytes to carry the ICCID.
	 */
	private static final int WITH_NFC_LEN   = NFC_UID_OFFSET + NFC_UID_LEN; // up to RFID
	private static final int WITH_ICCID_LEN = ICCID_OFFSET + ICCID_LEN; // up to ICCID
	final byte[] data;
	String uuid;
	int timestamp;
	int batteryLevel;
	int rssi;
	boolean isCharging;
	String rfid = null;
	String iccid = null;

	public HeartBeatModule(byte[] payload) {
		data = payload;
		timestamp = Utils.getUint32(payload, 0);
		byte[] uuiddata = new byte[16];
		System.arraycopy(payload, 4, uuiddata, 0, uuiddata.length);
		uuid = Utils.formatUUID(Utils.invert(uuiddata));
		// Byte 20 holds two values; for example 0xD4 gives charging true (bit 7) and battery 0x54
		// = 84 from the low seven bits.
		isCharging = Utils.hasFlag(data[20], 7);
		batteryLevel = data[20] & 0x7F;
		// The byte is sign-extended, so 0xC8 becomes -56.
		rssi = data[21];

		if (payload.length >= WITH_NFC_LEN) {
			byte[] nfc = new byte[NFC_UID_LEN];
			System.arraycopy(payload, NFC_UID_OFFSET, nfc, 0, NFC_UID_LEN);
			// An all-zero UID means no tag was read, and rfid stays null.
			if (!isAllZero(nfc)) {
				rfid = toHexUpper(nfc);
			}
		}

		// --- ICCID (immediately after NFC) ---
		// ASCII bytes, optionally zero-terminated
		if (payload.length >= WITH_ICCID_LEN) {
			int copied = 0;
			byte[] scratch = new byte[ICCID_LEN];
			for (int i = 0; i < ICCID_LEN && ICCID_OFFSET + i < payload.length; i++) {
				byte b = payload[ICCID_OFFSET + i];
				if (b == 0x00) break; // stop at terminator if present
				scratch[copied++] = b;
			}
			if (copied > 0) {
				// Trimming removes padding spaces and control bytes, so a whitespace-only field
				// leaves iccid null.
				String s = new String(scratch, 0, copied, StandardCharsets.US_ASCII).trim();
				if (!s.isEmpty()) iccid = s;
			}
		}
	}

	private static boolean isAllZero(byte[] a) { for (byte b : a) if (b != 0) return false; return true; }
	private static String toHexUpper(byte[] a) { StringBuilder sb = new StringBuilder(a.length*2); for (byte b : a) sb.append(String.format("%02X", b)); return sb.toString(); }

	public String getUuid() {
		return uuid;
	}

	/** Returns the RFID (hex string) if present in the payload, otherwise {@code null}. */
	public String getRfid() { return rfid; }

	/** ICCID string if present, else {@code null}. */
	public String getIccid() { return iccid; }

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getRssi() {
		return rssi;
	}

	public boolean isCharging() {
		return isCharging;
	}

	@Override
	public int getId() {
		return Constants.MODULE_HEARTBEAT;
	}

	/**
	 * The message type is not stored; getMessageType always reports 0.
	 */
	@Override
	public void setMessageType(int messageType) {
	}

	@Override
	public int getMessageType() {
		return 0;
	}



}
