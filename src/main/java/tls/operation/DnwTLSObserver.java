/*
 * Collects the outcomes CheckTLSThread reports. Results of normal requests are kept by request id
 * until fetched. License info is built from the first successful response and updated by later
 * ones. Heartbeat outcomes only move counters and the last heartbeat timestamp, and any success,
 * normal or heartbeat, resets the current failure streak.
 */
package tls.operation;

import dnw.srvlic.info.v2.LicInfoV2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.FailedMessage;
import tls.api.LicenseResponse;
import tls.api.LicenseResponseWrapper;
import tls.api.adaptor.LicenseResponseToLicInfo;
import tls.utils.LruCache;

public class DnwTLSObserver implements TLSObserver {
	private static final Log logger = LogFactory.getLog("org.apache.hadoop.util.StringUtils");

	// When the response is ok, it will generate this object.
	private LicInfoV2 licInfo;
	private long lastHeartBeatTimestamp;

	private int curHBFailedTimes;
	private int totalHBFailedTimes;

	/**
	 * Created with 1000; both normal-request callbacks fill it and getResponseByRequestId drains
	 * it.
	 */
	private LruCache<String, LicenseResponseWrapper> responseCache = new LruCache<>(1000);

	@Override
	public void notifyCheckTLSFailed(String requestId, FailedMessage failedMsg, String appendMsg, Exception e) {
		responseCache.put(requestId, new LicenseResponseWrapper(requestId, failedMsg, appendMsg, e));
	}

	@Override
	public void notifyCheckTLSHeartBeatFailed(FailedMessage failedMsg, String appendMsg, Exception e) {
		logger.warn("WARNING: Check heartbeat Failed. " + failedMsg.getMessage() + appendMsg
				+ (e == null ? "" : e.getMessage()));

		totalHBFailedTimes += 1;
		// curHBFailedTimes counts failures since the last success, while the total never resets:
		// fail, fail, success, fail leaves 1 and 3.
		curHBFailedTimes += 1;

		logger.warn("WARNING: The heartbeat with TLS has failed for " + curHBFailedTimes + " time"
				+ (curHBFailedTimes > 1 ? "s" : "") + " for current duration. " + "The total fail times is "
				+ totalHBFailedTimes + ". ");
	}

	public void notifyCheckTLSSuccessfully(String requestId, LicenseResponse response) {
		notifyCheckTLSSuccessfully(requestId, response, true);
	}

	@Override
	public void notifyCheckTLSSuccessfully(String requestId, LicenseResponse response, boolean replaceCompSize) {
		LicenseResponseWrapper lrw = new LicenseResponseWrapper(requestId, response);
		responseCache.put(requestId, lrw);
		// The first success creates the info, and later ones merge into it with replaceCompSize
		// passed on.
		if (licInfo == null) {
			licInfo = LicenseResponseToLicInfo.licenseResponseToLicInfo(response);
		} else {
			LicenseResponseToLicInfo.updateLicInfo(licInfo, response, replaceCompSize);
		}
		curHBFailedTimes = 0;
	}

	@Override
	public void notifyCheckTLSHeartBeatSuccessfully(LicenseResponse response) {
		// Refresh the timestamp and reset the current failure count
		lastHeartBeatTimestamp = response.Timestamp;
		curHBFailedTimes = 0;
	}

	// Getter

	public LicInfoV2 getLicInfo() {
		return licInfo;
	}

	public long getLatestHeartBeatTimestamp() {
		return lastHeartBeatTimestamp;
	}

	public int getCurHBFailedTimes() {
		return curHBFailedTimes;
	}

	public int getTotalHBFailedTimes() {
		return totalHBFailedTimes;
	}

	public LicenseResponseWrapper getResponseByRequestId(String requestId) {
		// Fetching goes through remove, so each result is handed out once and is not kept in the
		// cache.
		return responseCache.remove(requestId);
	}
}
