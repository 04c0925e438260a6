package com.dorritro.awareable.validator.hub.profileparser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.BTProfile;

import java.util.Date;

public abstract class MedscaleProfile extends BTProfile {

	Date dateTime;
	long timestamp;

	// scale timestamps count seconds from 2010-01-01 00:00:00 UTC
	protected final static long SCALE_UNIX_TIMESTAMP_OFFSET = 1262304000;


	/**
	 * The no-argument constructor skips BTProfile parsing, so data and the fields stay unset.
	 */
	public MedscaleProfile() {}
	
	public MedscaleProfile(byte[] b, byte[] s) {
		super(b, s);
	}
	
	/**
	 * Decodes a little-endian 12-bit feature value at the given offset, scaled by 1/10
	 * @param featureData
	 * @param offset
	 * @return
	 */
	protected double decodeFeature(byte[] featureData, int offset) {
		// Only the low 12 bits are kept, so the upper nibble of the high byte is ignored. For
		// example, bytes 2C 01 give 0x012C = 300, which becomes 30.0.
		return (Utils.bytes2short(Utils.invert(Utils.slice(featureData, offset, 2))) & 0xFFF)/10.0;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public Date getDateTime() {
		return dateTime;
	}

	@JsonIgnore
	public byte[] getData() {
		return data;
	}

	@Override
	public String getProfileName() {
		return "medscale";
	}
}
