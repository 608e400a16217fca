/*
 * Lists the reasons a licence request or heartbeat can fail, each with a fixed readable text for
 * logs and observers.
 */
package tls;

/**
 * Why a licence request or heartbeat failed.
 */
public enum FailedMessage {
	CREATE_CLIENT_FAILED("Failed to create the http client for TLS."),
	LICENSE_PARAM_NOT_INITIALIZED("The license request is not initialized."),
	RESPONSE_TIMESTAMP_INVALID("The timestamp of the response is older than the last one."),
	RESPONSE_INVALID("The license server did not accept the request."),
	RESPONSE_SIGN_CHECK_INVALID("The signature of the response is invalid."),
	RESPONSE_STATUS_FAILED("The license server answered with a failed HTTP status."),
	GET_RESPONSE_FAILED("Failed to get the response from the license server."),
	MALFORMED_URL("The license server url is malformed.");

	/**
	 * The fixed text returned by getMessage; the constant itself is what the wrappers and
	 * observers pass around.
	 */
	private final String message;

	FailedMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
