package tls.api;

import java.util.Map;

/**
 * A licence request. The public fields are sent as JSON under their own names, in this order.
 */
public class LicenseRequest {

	public String MacAddr;
	public String Uuid;
	public long Timestamp;
	public String ComponentName;
	public Map<String, Integer> Resource;

	public void setMacAddr(String macAddr) {
		MacAddr = macAddr;
	}

	public void setUuid(String uuid) {
		Uuid = uuid;
	}

	public void setTimestamp(long timestamp) {
		Timestamp = timestamp;
	}

	public void setComponentName(String componentName) {
		ComponentName = componentName;
	}

	public void setResource(Map<String, Integer> resource) {
		Resource = resource;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{MacAddr=" + MacAddr + ", Uuid=" + Uuid + ", Timestamp=" + Timestamp
				+ ", ComponentName=" + ComponentName + ", Resource=" + Resource + "}";
	}
}
