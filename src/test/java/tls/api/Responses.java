/*
 * A test helper that builds the OK LicenseResponse for one component, with a nodes resource,
 * timestamp 1 and the given annotations.
 */
package tls.api;

import java.util.HashMap;
import java.util.Map;

import tls.api.util.TOSConstants;

/**
 * Builds the LicenseResponse that an accepted answer would carry.
 */
public class Responses {

	/**
	 * @param annotations key and value pairs
	 */
	public static LicenseResponse ok(String component, int nodes, String... annotations) {
		ComponentLicense acquired = new ComponentLicense();
		acquired.Name = component;
		acquired.Resource = new HashMap<>();
		acquired.Resource.put(TOSConstants.LICENSE_RESOURCE_NODES, nodes);
		Map<String, String> annotation = new HashMap<>();
		// Annotations are read in pairs, key then value. For example, ok("x", 1, "LicenseType",
		// "commercial") gives {LicenseType=commercial}. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < annotations.length; i += 2) {
			annotation.put(annotations[i], annotations[i + 1]);
		}
		acquired.Annotation = annotation;
		LicenseResponse response = new LicenseResponse();
		response.Status = TOSConstants.LICENSE_RESPONSE_OK;
		response.Timestamp = 1;
		response.Acquired = acquired;
		return response;
	}
}
