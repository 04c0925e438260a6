package com.dorritro.awareable.validator.hub.profileparser;

import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Weight measurement: little-endian weight in 1/100 units at offset 1,
 * little-endian scale timestamp at offset 5.
 */

public class MedscaleProfileWeight extends MedscaleProfile
{
	double weight;             // weight

	public MedscaleProfileWeight(byte[] data, byte[] serviceid)
	{
		super(data, serviceid);
	}

	public double getWeight()
	{
		return weight;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("************** SCALE **************************\n");
		sb.append("* Timestamp        : " + getTimestamp() + "\n");
		sb.append("* Datetime         : " + getDateTime() + "\n");
		sb.append("* Weight           : " + getWeight() + "\n");
		sb.append("***********************************************\n");
		return sb.toString();
	}

	@Override
	public String getProfileServiceName() {
		return "weight";
	}
	
	@Override
	protected void parse()
	{
		// Weight is in 1/100 units. For example, LE bytes 10 27 give 0x2710 = 10000, which becomes
		// 100.0.
		weight = Utils.bytes2short(Utils.invert(Utils.slice(data, 1, 2)))/100.0; 
		// Bytes 3 and 4 are not read.
		timestamp = Utils.bytes2int(Utils.invert(Utils.slice(data, 5, 4)));
		timestamp += SCALE_UNIX_TIMESTAMP_OFFSET;
		dateTime = new Date(timestamp*1000L);
	}
	
	/**
	 * @return The sensor data that is contained in this profile
	 */
	public List<SensorData> getSensorData() {
		List<SensorData> sensorData = new ArrayList<SensorData>();

		sensorData.add(new SensorData("weight", this.weight, this.dateTime));

		return sensorData;
	}
	
}
