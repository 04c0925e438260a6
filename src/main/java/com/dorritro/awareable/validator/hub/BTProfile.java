/*
 * Base class for Bluetooth profile parsers. The two-argument constructor stores the raw bytes and
 * service id and then calls the subclass's parse(). Because of this, parse runs before the
 * subclass's own field initializers, and values set by those initializers replace whatever parse
 * assigned.
 */
package com.dorritro.awareable.validator.hub;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * Base class of the Bluetooth profiles: a profile name and its sensor data.
 */

public abstract class BTProfile {
	protected byte[] data;
	protected byte[] serviceid;
	/**
	 * Skips parse entirely; used by profiles that do not decode bytes themselves.
	 */
	public BTProfile() {
	}

	public BTProfile(byte[] data, byte[] serviceid) {
		this.data = data;
		this.serviceid = serviceid;
		this.parse();
	}

	/**
	 * Keeps the raw bytes out of JSON output.
	 */
	@JsonIgnore
	public byte[] getData() {
		return data;
	}
	
	abstract protected void parse();
	abstract public String getProfileName();
	
	public String getProfileClass() {
		return this.getClass().getCanonicalName();
	}
	abstract public String getProfileServiceName();
	abstract public List<SensorData> getSensorData();

}
