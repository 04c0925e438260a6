/*
 * Unwraps a hub envelope. Bytes 0–5 are the MAC address, 6–7 the profile id, 8–9 the service id
 * and byte 10 the declared length, and everything after that is the device data. getProfileData
 * chooses a parser. It first looks in the registry under the profile-plus-service key, then under
 * the profile-only key. If neither is found, it runs the ParseHubData script through Navajo. A
 * successful result is cached in the profile field.
 */
package com.dorritro.awareable.validator.hub;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.document.Navajo;
import com.dexels.navajo.document.NavajoFactory;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.server.ScriptRunnerSingleton;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each Bluetooth message received directly from a peripheral device, the Hub forwards it using
 * an envelope, containing the message received (Data), the MAC address of the
 * bluetooth device that the message originated from (mac_address), how many
 * bytes (data_len) that was received, and the service_uuid that the Bluetooth
 * profile listens on.
 * 
 * 
 */
public class HubModule implements AwareableModule {
	byte[] macAddress = new byte[6];
	byte[] btProfile;
	byte[] serviceId;
	byte dataLength;
	byte[] data;
	private BTProfile profile;
	
	private static final Logger logger = LoggerFactory.getLogger(HubModule.class);

	/**
	 * With a service id, the key is the profile hex, a colon and the service hex, so it can match
	 * the longer per-service registry keys. Without one, the key is only the profile hex.
	 */
	protected static String getProfileServiceKey(byte[] btProfile, byte[] serviceId) {
		if (serviceId != null) {
			return Utils.byteArrayToHex(btProfile) + ":"
					+ Utils.byteArrayToHex(serviceId);
		} else {
			return Utils.byteArrayToHex(btProfile);
		}
	}

	public HubModule(byte[] payload) {
		System.arraycopy(payload, 0, macAddress, 0, 6);

		btProfile = new byte[2];
		// The two wire bytes are swapped, so wire bytes 0x01, 0x00 become {0x00, 0x01}; the
		// service id below is swapped the same way.
		btProfile[0] = payload[7];
		btProfile[1] = payload[6];

		serviceId = new byte[2];
		serviceId[0] = payload[9];
		serviceId[1] = payload[8];

		// Stored as a signed byte; getDataLength masks it with 0xff, so 0xC8 reads as 200 rather
		// than -56.
		dataLength = payload[10];

		// Data takes every byte after byte 10, not dataLength bytes. The payload must be at least
		// 11 bytes long, and exactly 11 gives empty data.
		data = new byte[payload.length - 11];
		System.arraycopy(payload, 11, data, 0, data.length);
	}

	public String getMacAddress() {
		// The MAC bytes are kept in wire order and only reversed when formatted here.
		return Utils.byteArrayToHex(Utils.invert(macAddress));
	}

	public String getServiceId() {
		return Utils.byteArrayToHex(serviceId);
	}

	

	@Override
	public int getId() {
		return Constants.MODULE_HUB;
	}

	public byte[] getBtProfile() {
		return btProfile;
	}

	public int getDataLength() {
		return dataLength & 0xff;
	}

	@JsonIgnore
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Sends the hex data, service id and profile id in an "Awareable" message to the parser script
	 * and wraps the script's output document in a GenericProfile. Any exception is logged and
	 * turned into null.
	 */
	@JsonIgnore
	private BTProfile getProfileDataFromDynamicParser() {
		try {
			Access a = new Access();
			a.setOutDoc(NavajoFactory.getInstance().createNavajo());
			Navajo in = NavajoFactory.getInstance().createNavajo();
			Message awareable = NavajoFactory.getInstance().createMessage(in,"Awareable");
			in.addMessage(awareable).property("Data", Utils.byteArrayToHex(this.data));
			awareable.property("ServiceId", Utils.byteArrayToHex(this.serviceId));
			awareable.property("ProfileId", Utils.byteArrayToHex(this.btProfile));
			a.setInDoc(in);
			a.setScript("awareable/parsers/ParseHubData");
			ScriptRunnerSingleton.getInstance().runOrDelayScript(a);
			return new GenericProfile(a.getOutDoc());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Synchronized so concurrent callers share a single cached profile. A null result is never
	 * cached, so a later call tries again.
	 */
	public  synchronized BTProfile getProfileData() {
		if (profile != null) {
			return profile;
		}
		try {
			Class<?> clz;
			clz = RegisteredBTProfileServices.registeredParsers.get(getProfileServiceKey(
					this.btProfile, this.serviceId));
			// Falls back to the profile-only key, such as the "00:01" entry for HRS, which covers
			// every service of that profile.
			if (clz == null) {
				clz = RegisteredBTProfileServices.registeredParsers.get(getProfileServiceKey(
						this.btProfile, null));
			}
			if (clz == null) {
				logger.warn("Could not find Profile for {} {}. Trying dynamic profile parser",this.btProfile,Utils.byteArrayToHex(this.serviceId));
				profile = getProfileDataFromDynamicParser();
				if(profile == null) {
					logger.error("Could not find dynamic profiler parser either");
				}
				return profile;
			}
			// A registered class must have a public (byte[], byte[]) constructor; if it does not,
			// the exception is caught and null is returned.
			@SuppressWarnings("unchecked")
			Constructor<? extends BTProfile> constr = (Constructor<? extends BTProfile>) clz.getConstructor(byte[].class,
					byte[].class);
			// Checked after the lookup so the warning can name the parser class; with empty data
			// no parser instance is created.
			if(this.data == null || this.data.length == 0) {
				logger.warn("No data received for {}",clz.getCanonicalName());
				return null;
			}
			// BTProfile's constructor calls parse, so the instance is fully decoded when it is
			// returned.
			profile = constr.newInstance(this.data, this.serviceId);

			return profile;
		} catch (Exception e) {
			logger.error("Could not fetch data for profile {}",this.btProfile, e.getLocalizedMessage(), e);
		}
		return null;


	}

	@Override
	public void setMessageType(int messageType) {
	}

	@Override
	public int getMessageType() {
		return 0;
	}


}
