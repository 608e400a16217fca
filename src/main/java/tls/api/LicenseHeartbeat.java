package tls.api;

/**
 * A heartbeat carries the same fields as the request it is made from.
 */
public class LicenseHeartbeat extends LicenseRequest {

	public LicenseHeartbeat(LicenseRequest request) {
		setMacAddr(request.MacAddr);
		setUuid(request.Uuid);
		setTimestamp(request.Timestamp);
		setComponentName(request.ComponentName);
		setResource(request.Resource);
	}
}
