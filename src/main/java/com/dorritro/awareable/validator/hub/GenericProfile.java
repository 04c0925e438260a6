/*
 * Builds a profile from the Navajo document returned by a parser script rather than from raw
 * bytes. It reads the profile name and service name properties and then adds one SensorData for
 * each element of the /ProfileData/SensorData message. It calls the no-argument super constructor,
 * so parse is never invoked.
 */
package com.dorritro.awareable.validator.hub;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.document.Navajo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Profile parsed AWM side. Currently only used when parser not built-in to Java.
 * Retrieved data is from the Navajo document produced by the parser script.
 */

public class GenericProfile extends BTProfile {

	private Navajo source;
	private String profileName;
	private String profileServiceName;
	private List<SensorData> sensorData = new ArrayList<SensorData>();

	public GenericProfile(Navajo input) {
		super();
		source = input;

		profileName = (String) source.getProperty("/ProfileData/ProfileName")
				.getTypedValue();
		profileServiceName = (String) source
				.getProperty("/ProfileData/ProfileServiceName").getTypedValue();
		for (Message elt : source.getMessage("/ProfileData/SensorData")
				.getElements()) {
			// Each element's Type and Unit must be Strings and its Timestamp a Date, or the casts
			// throw ClassCastException. Value is kept as whatever typed object the property holds.
			sensorData.add(new SensorData((String) elt.getProperty("Type").getTypedValue(),
					(String) elt.getProperty("Unit").getTypedValue(), elt
							.getProperty("Value").getTypedValue(), (Date) elt
							.getProperty("Timestamp").getTypedValue()));
		}
	}

	/**
	 * Left empty because the constructor already filled every field from the document.
	 */
	@Override
	protected void parse() {
	}



	@Override
	public String getProfileName() {
		return profileName;
	}

	@Override
	public String getProfileServiceName() {
		return profileServiceName;
	}

	@Override
	public List<SensorData> getSensorData() {
		return sensorData;
	}

}
