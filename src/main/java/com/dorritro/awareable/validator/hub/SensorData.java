/*
 * Holds one sensor reading as a type, a unit, a value and a timestamp in final fields.
 * Constructors without a unit set it to "na", and constructors without a timestamp use the time
 * the object is created.
 */
package com.dorritro.awareable.validator.hub;

import java.util.Date;

public class SensorData {
	public final String type;
	public final String unit;
	/**
	 * The value's runtime type is whatever the producing profile supplies.
	 */
	public final Object value;
	public final Date timestamp;
	
	public SensorData(String type, String unit, Object value, Date timestamp) {
		super();
		this.type = type;
		this.value = value;
		this.unit = unit;
		this.timestamp = timestamp;
	}

	public SensorData(String type, String unit, Object value) {
		super();
		this.type = type;
		this.value = value;
		this.unit = unit;
		// This records when the object was built, not when the device took the measurement.
		this.timestamp = new Date();
	}
	

	public SensorData(String type, Object value, Date timestamp) {
		super();
		this.type = type;
		this.value = value;
		this.unit = "na";
		this.timestamp = timestamp;
	}
	
	public SensorData(String type, Object value) {
		super();
		this.type = type;
		this.value = value;
		this.unit = "na";
		this.timestamp = new Date();
	}
	
	
	public String getType() {
		return type;
	}
	public String getUnit() {
		return unit;
	}
	public Object getValue() {
		return value;
	}

	public Date getTimestamp() {
		return timestamp;
	}
}
