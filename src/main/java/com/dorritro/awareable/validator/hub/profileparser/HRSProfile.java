/*
 * Decodes a heart-rate frame whose first byte gives the width of the heart rate and flags a
 * sensor-contact state, an energy value and a trailing list of interval values. parse fills hr,
 * sc, ee and rr using a running offset. getSensorData and toString read them through the getters,
 * with rr joined into a comma-separated string.
 */
package com.dorritro.awareable.validator.hub.profileparser;

import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.BTProfile;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class HRSProfile extends BTProfile
{
	private int hr;
	private int sc;
	private int ee;
	/**
	 * Replaced by a new empty list at the start of each parse, so repeated parses do not pile up
	 * values.
	 */
	private List<Double> rr;

	public HRSProfile(byte[] data, byte[] serviceid)
	{
		super(data, serviceid);
	}
	
	@Override
	public byte[] getData()
	{
		return data;
	}

	public int getHr()
	{
		return hr;
	}
	public int getSc() { return sc; }

	public int getEe()
	{
		return ee;
	}

	public String getRr() { return rr.stream().map(Object::toString).collect(Collectors.joining(",")); }

	@Override
	public List<SensorData> getSensorData()
	{
		List<SensorData> sensorData = new ArrayList<SensorData>();
		sensorData.add(new SensorData("hr", this.getHr()));
		sensorData.add(new SensorData("sc", this.getSc()));
		sensorData.add(new SensorData("ee", this.getEe()));
		sensorData.add(new SensorData("rr", this.getRr()));

		return sensorData;
	}
	
	/**
	 * Parse raw data and fill the internal fields of the profile.
	 */
	protected void parse()
	{
		// Bits 1 and 2 together form a two-bit field, so FLAG_SC_FORMAT is their sum, 6.
		final byte FLAG_HR_FORMAT = (1 << 0);
		final byte FLAG_SC_SUPPORTED = (1 << 2);
		final byte FLAG_SC_DETECTED  = (1 << 1);
		final byte FLAG_SC_FORMAT = (FLAG_SC_SUPPORTED + FLAG_SC_DETECTED );
		final byte FLAG_EE_FORMAT = (1 << 3);
		final byte FLAG_RR_FORMAT = (1 << 4);

		// data[0] is sign-extended to int. This does not change any test, because every mask lies
		// in bits 0-4.
		int flags = data[0];
		int offset = 1;
		rr = new ArrayList<Double>();

		// Bit 0
		if ((flags & FLAG_HR_FORMAT) != 0)
		{
			hr = Utils.getUint16(data, offset);
			offset += 2;
		}
		else
		{
			hr = Utils.getUint8(data, offset);
			offset++;
		}

		// Bits 1 & 2
		if ((flags & FLAG_SC_FORMAT) == FLAG_SC_SUPPORTED)
		{
			sc = 0;
		}
		if ((flags & FLAG_SC_FORMAT) == FLAG_SC_FORMAT)
		{
			sc = 1;
		}

		// Bit 3
		if ((flags & FLAG_EE_FORMAT) != 0)
		{
			ee = Utils.getUint16(data, offset);
			offset += 2;
		}

		// Bit 4
		if ((flags & FLAG_RR_FORMAT) != 0)
		{
			// Every remaining two-byte pair is one interval, divided by 1024; a raw 512 becomes
			// 0.5.
			while (offset < data.length)
			{
				int m = Utils.getUint16(data, offset);
				rr.add(m / 1024.0);
				offset += 2;
			}
		}
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("************** HRS **************************\n");
		sb.append("Heartrate\t\t\t: " + getHr() + "\n");
		sb.append("SC\t\t\t: " + getSc() + "\n");
		sb.append("EE\t\t\t: " + getEe() + "\n");
		sb.append("RR\t\t\t: " + getRr() + "\n");
		sb.append("*********************************************\n");
		Thread.dumpStack();
		return sb.toString();
	}
	@Override
	public String getProfileName() {
		return "hrs";
	}

	@Override
	public String getProfileServiceName() {
		return "default";
	}

}
