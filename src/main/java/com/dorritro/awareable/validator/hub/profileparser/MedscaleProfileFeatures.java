/*
 * Decodes a scale feature frame holding a timestamp, a person byte, a calorie value and four
 * 12-bit body values, all at fixed offsets. parse stores them and shifts the scale's clock onto
 * the Unix epoch to build dateTime. getSensorData attaches that time to each of the five readings
 * it reports.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Feature data (kcal, fat, water, muscle, bone) with timestamp as
 * forwarded from the scale.
 */

public class MedscaleProfileFeatures extends MedscaleProfile {

	/**
	 * Set by parse, but not included in getSensorData.
	 */
	int person;

	double kcal;
	double water;
	double muscle;
	double bone;
	double fat;

	public MedscaleProfileFeatures() { }

	public MedscaleProfileFeatures(byte[] data, byte[] serviceid) {
		super(data, serviceid);
		
	}
	
	public double getWater() {
		return water;
	}
	
	public double getMuscle() {
		return muscle;
	}
	
	public double getBone() {
		return bone;
	}
	
	public double getFat() {
		return fat;
	}

	public double getKcal() {
		return kcal;
	}
	
	public int getPerson() {
		return person;
	}

	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("************** SCALE **************************\n");
		sb.append("* Timestamp        : " + getTimestamp() + "\n");
		sb.append("* Datetime         : " + getDateTime() + "\n");
		sb.append("* Person        : " + person + "\n");
		sb.append("* Kcal          : " + kcal + "\n");
		sb.append("* Fat           : " + fat + "\n");
		sb.append("* Water         : " + water + "\n");
		sb.append("* Muscle        : " + muscle + "\n");
		sb.append("* Bone          : " + bone + "\n");
		sb.append("***********************************************\n");
		return sb.toString();
	}

	/**
	 * Byte 0 is skipped. The layout is timestamp at 1-4, person at 5, kcal at 6-7, then fat,
	 * water, muscle and bone at two bytes each from offset 8 to 15. decodeFeature keeps the low 12
	 * bits and divides by 10, so a raw 0x8271 becomes 0x271 = 625, giving 62.5.
	 */
	@Override
	protected void parse() {
		//
		// Parse bytes
		//
		
		timestamp = Utils.bytes2int(Utils.invert(Utils.slice(data, 1, 4)));
		// data[5] is a signed byte, so values of 0x80 and above are stored as negative numbers.
		person    = data[5];
		// Stored without scaling, unlike the four features below.
		kcal      = Utils.bytes2short(Utils.invert(Utils.slice(data, 6, 2)));

		fat       = decodeFeature(data, 8);
		water     = decodeFeature(data, 10);
		muscle    = decodeFeature(data, 12);
		bone      = decodeFeature(data, 14);

		// This must come before dateTime is built. A raw 600 becomes 600 + 1262304000 seconds, and
		// Date takes milliseconds, hence the factor of 1000.
		timestamp += SCALE_UNIX_TIMESTAMP_OFFSET;
		dateTime = new Date(timestamp*1000L);
	}


	@Override
	public String getProfileServiceName() {
		return "features";
	}
	
	/**
	 * @return The sensor data that is contained in this profile
	 */
	public List<SensorData> getSensorData() {
		List<SensorData> sensorData = new ArrayList<SensorData>();

		sensorData.add(new SensorData("kcal", this.kcal, this.getDateTime()));
		sensorData.add(new SensorData("fat", this.fat, this.getDateTime()));
		sensorData.add(new SensorData("water", this.water, this.getDateTime()));
		sensorData.add(new SensorData("muscle", this.muscle, this.getDateTime()));
		sensorData.add(new SensorData("bone", this.bone, this.getDateTime()));

		return sensorData;
	}

	
}
