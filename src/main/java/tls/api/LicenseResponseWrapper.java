package tls.api;

import tls.FailedMessage;

/**
 * The outcome of one request: the accepted response, or why it failed.
 */
public class LicenseResponseWrapper {

	private final String requestId;
	private final LicenseResponse response;
	private final FailedMessage failedMessage;
	private final String appendMsg;
	private final Exception exception;

	public LicenseResponseWrapper(String requestId, FailedMessage failedMessage, String appendMsg, Exception exception) {
		this.requestId = requestId;
		this.response = null;
		this.failedMessage = failedMessage;
		this.appendMsg = appendMsg;
		this.exception = exception;
	}

	public LicenseResponseWrapper(String requestId, LicenseResponse response) {
		this.requestId = requestId;
		this.response = response;
		this.failedMessage = null;
		this.appendMsg = null;
		this.exception = null;
	}

	public String getRequestId() {
		return requestId;
	}

	/**
	 * @return the accepted response, or null when the request failed
	 */
	public LicenseResponse getResponse() {
		return response;
	}

	/**
	 * @return why the request failed, or null when it succeeded
	 */
	public FailedMessage getFailedMessage() {
		return failedMessage;
	}

	public String getAppendMsg() {
		return appendMsg;
	}

	public Exception getException() {
		return exception;
	}
}
