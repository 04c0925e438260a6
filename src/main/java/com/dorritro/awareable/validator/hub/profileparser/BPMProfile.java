/*
 * Decodes a blood-pressure frame into three pressures plus optional timestamp, pulse, user and
 * status values, chosen by bits of the first byte. parse walks the inherited data array with a
 * running offset, so where each optional field sits depends on which earlier flags are set. The
 * getters, toString and getSensorData only read what parse stored. main prints a sample, then
 * passes it through Jackson JSON into a Navajo document.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.dexels.navajo.document.Navajo;
import com.dexels.navajo.document.json.JSONTML;
import com.dexels.navajo.document.json.JSONTMLFactory;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.BTProfile;
import com.dorritro.awareable.validator.hub.SensorData;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/* The data message has the following format
 * <FLAGS><MEASUREMENTS><TIMESTAMP><PULSE><USER#><STATUS>
 * 76543210
 * |||||||+-- unit (kpa vs. mmHG)
 * ||||||+--- timestamp field present
 * |||||+---- pulse present
 * ||||+----- user# present
 * |||+------ status present
 * +++------- reserved
 */
public class BPMProfile extends BTProfile {
	/**
	 * Raw first byte of the frame; each of the five booleans below is a single bit of it.
	 */
	byte flags;
	boolean is_kpa;
	boolean has_ts;
	boolean has_pulse;
	boolean has_user;
	boolean has_status;

	/**
	 * Set to "kPa" when bit 0 is set, otherwise "mmHg"; getSensorData uses it as the unit of all
	 * three pressures.
	 */
	String pressureUnit;
	int pressureSys;		// Systolic blood pressure
	int pressureDia;		// Diastolic blood pressure
	int pressureMap;		// Mean Arterial Pressure

	int pulse;
	
	int user;
	int status;
	
	// optional timestamp fields
	int year, month, day, hour, minute, second;
	
	public BPMProfile(byte[] data, byte[] serviceid) {
		super(data, serviceid);
	}
	
	/**
	 * Keeps the raw bytes out of the JSON that Jackson builds from the public getters, as main
	 * does.
	 */
	@JsonIgnore
	public byte[] getData() {
		return data;
	}
	
	public int getPressureSys() {
		return pressureSys;
	}
	
	public int getPressureDia() {
		return pressureDia;
	}
	
	public int getPressureMap() {
		return pressureMap;
	}

	public String getPressureUnits() {
		return pressureUnit;
	}
	

	public int getPulse() {
		return pulse;
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean isIs_kpa() {
		return is_kpa;
	}

	public boolean isHas_ts() {
		return has_ts;
	}

	public boolean isHas_pulse() {
		return has_pulse;
	}

	public boolean isHas_user() {
		return has_user;
	}

	/**
	 * Lists only the unit, the three pressures and the pulse; timestamp, user and status are left
	 * out.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("************** BPM **************************\n");
		sb.append("Pressure units\t\t\t: " + getPressureUnits() + "\n");
		sb.append("Pressure (sys)\t\t\t: " + getPressureSys() + "\n");
		sb.append("Pressure (dia)\t\t\t: " + getPressureDia() + "\n");
		sb.append("Pressure (map)\t\t\t: " + getPressureMap() + "\n");
		sb.append("Pulse\t\t\t\t: " + getPulse() + "\n");		
		sb.append("*********************************************\n");
		return sb.toString();
	}
	
	public String getProfileName() {
		return "bpm";
	}
	
	public String getProfileServiceName() {
		return "default";
	}

	
	/**
	 * The fixed part is the flags at offset 0 and the pressures at offsets 1-2, 3-4 and 5-6.
	 * Optional fields follow in the order timestamp, pulse, user, status. For flags 0x06
	 * (timestamp and pulse, in mmHg) the timestamp fills offsets 7-13 and the pulse sits at 14-15.
	 */
	protected void parse() {
		int idx = 0;
		flags = data[idx];
		// Masking with 0xFF first turns the signed byte into 0..255, and each test then keeps one
		// bit; bits 5-7 are never tested.
		is_kpa       = ((flags & 0xFF & 1) == 1);
		has_ts       = ((flags & 0xFF & 2) == 2);
		has_pulse    = ((flags & 0xFF & 4) == 4);
		has_user     = ((flags & 0xFF & 8) == 8);
		has_status   = ((flags & 0xFF & 0x10) == 0x10);

		idx++;

		pressureUnit = is_kpa ? "kPa" : "mmHg";
		// the three pressures always follow the flags
		pressureSys = Utils.bytes2short(Utils.invert(Utils.slice(data, idx, 2)));
		idx += 2;
		pressureDia = Utils.bytes2short(Utils.invert(Utils.slice(data, idx, 2)));
		idx += 2;
		pressureMap = Utils.bytes2short(Utils.invert(Utils.slice(data, idx, 2)));
		idx += 2;
		
		// Seven bytes: a two-byte year with the low byte first, then one byte each for month, day,
		// hour, minute and second. A low byte of 0x10 and a high byte of 0x02 give 0x0210 = 528.
		if (has_ts) {
			year = (data[idx+1] & 0xFF) << 8 | (data[idx] & 0xFF);
			month = data[idx+2] & 0xFF;
			day = data[idx+3] & 0xFF;
			hour = data[idx+4] & 0xFF;
			minute = data[idx+5] & 0xFF;
			second = data[idx+6] & 0xFF;
			idx += 7;
		}
		
		// The offset here is 7 without a timestamp or 14 with one.
		if (has_pulse) {
			pulse = Utils.bytes2short(Utils.invert(Utils.slice(data, idx, 2)));
			idx += 2;
		}

		if (has_user) {
			// The byte is signed, so values of 0x80 and above come out negative.
			user  = data[idx];
			idx += 1;
		}

		// Status is the last field, so the offset is not advanced after it.
		if (has_status) {
			status = Utils.bytes2short(Utils.invert(Utils.slice(data, idx, 2)));
		}

	}
	
	/**
	 * @return The sensor data that is contained in this profile
	 */
	public List<SensorData> getSensorData() {
		// Pulse is always reported, with unit "bpm", even when has_pulse was clear and parse left
		// the field untouched.
		List<SensorData> sensorData = new ArrayList<SensorData>();

		sensorData.add(new SensorData("pressure_sys", this.pressureUnit, this.pressureSys));
		sensorData.add(new SensorData("pressure_dia", this.pressureUnit, this.pressureDia));
		sensorData.add(new SensorData("pressure_map", this.pressureUnit, this.pressureMap));
		sensorData.add(new SensorData("pulse", "bpm", this.pulse));

		return sensorData;
	}
	
	public static void main(String args[]) throws Exception {
		 String hex = "1E 8E 00 5D 00 75 00 E7 07 06 15 11 05 00 4D 00 01 00 00";
		 
			BPMProfile bpm = new BPMProfile(Utils.hexStringToByteArray(hex), null);
			System.err.println("Pressure units      : " + bpm.getPressureUnits());
			System.err.println("Pressure (sys)      : " + bpm.getPressureSys());
			System.err.println("Pressure (dia)      : " + bpm.getPressureDia());
			System.err.println("Pressure (map)      : " + bpm.getPressureMap());
			System.err.println("Pulse\t\t        : " + bpm.getPulse());
			System.err.println("Status\t\t        : " + bpm.getStatus());

			// Jackson serializes the public getters, so names such as isIs_kpa become JSON
			// properties. JSONTML then parses that JSON into a Navajo document named "BPM".
			ObjectMapper objectMapper = new ObjectMapper();
			StringWriter sw = new StringWriter();
			   
		    objectMapper.writeValue(sw, bpm);
		    
			JSONTML j2tml = JSONTMLFactory.getInstance();
			
			Navajo in = j2tml.parse(new StringReader(sw.toString()), "BPM");
			
			in.write(System.err);


	}

}
