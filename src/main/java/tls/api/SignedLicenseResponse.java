package tls.api;

/**
 * A response with Sig, the Base64 signature of Response's JSON.
 */
public class SignedLicenseResponse {

	public LicenseResponse Response;
	public String Sig;

	@Override
	public String toString() {
		return "SignedLicenseResponse{Response=" + Response + ", Sig=" + Sig + "}";
	}
}
