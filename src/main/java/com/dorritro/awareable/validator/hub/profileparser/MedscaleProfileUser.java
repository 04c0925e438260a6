/*
 * Decodes a scale user-settings frame made of one-byte fields with reserved bytes between them.
 * parse reads them in order with a DataView and a post-incremented index. getSensorData reports
 * person, age, size and gender stamped with the current time, because this frame sets no
 * timestamp.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * User settings reported by the scale: flags, person, gender, age, size
 * and activity, each one byte.
 */

public class MedscaleProfileUser extends MedscaleProfile {

	/**
	 * flags and activity are read by parse, but they have no getter and are not reported.
	 */
	int flags;
	int person;
	int gender;
	int age;
	int size;
	int activity;

	public MedscaleProfileUser(byte[] data, byte[] serviceid) {
		super(data, serviceid);
			
	}
		
	public int getPerson() {
		return person;
	}
	
	public int getGender() {
		return gender;
	}
	
	public int getAge() {
		return age;
	}
	
	public int getSize() {
		return size;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("************** SCALE **************************\n");
		sb.append("* Timestamp        : " + getTimestamp() + "\n");
		sb.append("* Person           : " + getPerson() + "\n");		
		sb.append("* Age              : " + getAge() + "\n");
		sb.append("* Gender           : " + getGender() + "\n");
		sb.append("* Size             : " + getSize() + "\n");
		sb.append("***********************************************\n");
		return sb.toString();
	}	
	
	@Override
	public String getProfileServiceName() {
		return "person";
	}

	@Override
	protected void parse() {
		// Layout: flags at 0, reserved at 1, person at 2, reserved at 3, gender at 4, age at 5,
		// size at 6, reserved at 7 and activity at 8, so the frame spans nine bytes.
		DataView dv = new DataView(data);
		int idx = 0;

		this.flags    = dv.getUint8(idx++);
		/*     uint8_t         | reserved/zero             */
		idx++;
		this.person   = dv.getUint8(idx++);
		/*     uint8_t         | reserved/zero             */
		idx++;
		this.gender   = dv.getUint8(idx++);
		this.age      = dv.getUint8(idx++);
		this.size     = dv.getUint8(idx++);
		/*     uint8_t         | reserved/zero             */
		idx++;
		// Activity is the last field, so the index is not advanced.
		this.activity = dv.getUint8(idx);


	}

	/**
	 * @return The sensor data that is contained in this profile
	 */
	public List<SensorData> getSensorData() {
		List<SensorData> sensorData = new ArrayList<SensorData>();

		// Each reading gets its own new Date at call time, so the four stamps can differ slightly
		// and none of them comes from the device. toString prints timestamp, which parse never
		// sets in this class.
		sensorData.add(new SensorData("person", this.person, new Date()));
		sensorData.add(new SensorData("age",    this.age,    new Date()));
		sensorData.add(new SensorData("size",   this.size,   new Date()));
		sensorData.add(new SensorData("gender", this.gender, new Date()));

		return sensorData;
	}

	
}
