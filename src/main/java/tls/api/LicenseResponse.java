package tls.api;

/**
 * The licence server's answer. Its public fields are its JSON, under their own names and in this
 * order: the signature is checked on that JSON.
 */
public class LicenseResponse {

	public String Status;
	public String Message;
	public long Timestamp;
	public ComponentLicense Acquired;

	@Override
	public String toString() {
		return "LicenseResponse{Status=" + Status + ", Message=" + Message + ", Timestamp=" + Timestamp
				+ ", Acquired=" + Acquired + "}";
	}
}
