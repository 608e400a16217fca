package tls.operation;

import tls.FailedMessage;
import tls.api.LicenseResponse;

/**
 * Receives every outcome of CheckTLSThread: normal requests under their request id, heartbeats
 * without one.
 */
public interface TLSObserver {

	void notifyCheckTLSFailed(String requestId, FailedMessage failedMsg, String appendMsg, Exception e);

	void notifyCheckTLSHeartBeatFailed(FailedMessage failedMsg, String appendMsg, Exception e);

	void notifyCheckTLSSuccessfully(String requestId, LicenseResponse response, boolean replaceCompSize);

	void notifyCheckTLSHeartBeatSuccessfully(LicenseResponse response);
}
