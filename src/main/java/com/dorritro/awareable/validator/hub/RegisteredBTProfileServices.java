/*
 * Maps key strings to parser classes in a static map filled once when the class loads. HubModule
 * looks up the profile-plus-service key first and then the profile-only key. Two-byte keys
 * therefore serve every service of a profile. Four-byte keys pick a separate parser for each
 * service, as profile 00:08 does here.
 */
package com.dorritro.awareable.validator.hub;

import com.dorritro.awareable.validator.hub.profileparser.BPMProfile;
import com.dorritro.awareable.validator.hub.profileparser.HRSProfile;
import com.dorritro.awareable.validator.hub.profileparser.MedscaleProfileFeatures;
import com.dorritro.awareable.validator.hub.profileparser.MedscaleProfileUser;
import com.dorritro.awareable.validator.hub.profileparser.MedscaleProfileWeight;
import com.dorritro.awareable.validator.hub.profileparser.O2Profile;
import com.dorritro.awareable.validator.hub.profileparser.PLXProfile;
import com.dorritro.awareable.validator.hub.profileparser.SP001Profile;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a list of all registered Bluetooth profiles and their sub services, that
 * we support.
 */

public class RegisteredBTProfileServices {
	public static final String AWM_HUB_PROFILE_HRS = "00:01";	
	public static final String AWM_HUB_PROFILE_SP001 = "00:03";
	public static final String AWM_HUB_PROFILE_O2RING = "00:04";	
	public static final String AWM_HUB_PROFILE_PLX = "00:07";
	public static final String AWM_HUB_PROFILE_BPM = "00:06";
	
	/**
	 * The three entries for profile 00:08 share that profile id and differ only in service id. No
	 * profile-only 00:08 entry exists, so other services of that profile go to the dynamic parser.
	 */
	public static final String AWM_HUB_PROFILE_MEDSCALE_FEATURES = "00:08:8A:22";
	public static final String AWM_HUB_PROFILE_MEDSCALE_WEIGHT = "00:08:8A:21";
	public static final String AWM_HUB_PROFILE_MEDSCALE_USER = "00:08:8A:82";

	/**
	 * This package-private mutable HashMap is read by HubModule in the same package. Putting a key
	 * twice replaces the earlier class.
	 */
	static Map<String,Class<?>> registeredParsers = new HashMap<String,Class<?>>();	
	static {
		registeredParsers.put(AWM_HUB_PROFILE_HRS, HRSProfile.class);	
		registeredParsers.put(AWM_HUB_PROFILE_SP001, SP001Profile.class);	
		registeredParsers.put(AWM_HUB_PROFILE_PLX, PLXProfile.class);	
		registeredParsers.put(AWM_HUB_PROFILE_BPM, BPMProfile.class);	
		registeredParsers.put(AWM_HUB_PROFILE_MEDSCALE_FEATURES, MedscaleProfileFeatures.class);	
		registeredParsers.put(AWM_HUB_PROFILE_MEDSCALE_WEIGHT, MedscaleProfileWeight.class);	
		registeredParsers.put(AWM_HUB_PROFILE_MEDSCALE_USER, MedscaleProfileUser.class);
		registeredParsers.put(AWM_HUB_PROFILE_O2RING, O2Profile.class);
	}

}
