/*
 * Checks the observer's bookkeeping: an outcome stored under a request id is returned once and
 * then gives null, heartbeat failures raise a current and a total count while any success clears
 * only the current one, and later successes add to the licence info.
 */
package tls.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;

import org.junit.Test;

import tls.FailedMessage;
import tls.api.LicenseResponse;
import tls.api.Responses;

public class DnwTLSObserverTest {

	/**
	 * JUnit makes a new instance for each test method, so counts and stored outcomes never carry
	 * over between tests.
	 */
	private final DnwTLSObserver observer = new DnwTLSObserver();

	@Test
	public void anOutcomeIsReadOnceByItsId() {
		observer.notifyCheckTLSFailed("a", FailedMessage.RESPONSE_INVALID, " Status: failed", null);
		assertEquals(FailedMessage.RESPONSE_INVALID, observer.getResponseByRequestId("a").getFailedMessage());
		assertNull(observer.getResponseByRequestId("a"));
	}

	@Test
	public void heartbeatFailuresAreCountedAndASuccessResetsTheCurrentCount() {
		observer.notifyCheckTLSHeartBeatFailed(FailedMessage.GET_RESPONSE_FAILED, "", new RuntimeException("down"));
		observer.notifyCheckTLSHeartBeatFailed(FailedMessage.RESPONSE_INVALID, "", null);
		assertEquals(2, observer.getCurHBFailedTimes());

		LicenseResponse response = Responses.ok("HADOOP", 1);
		// The timestamp is set by hand so the assertion below can show it is taken from the
		// heartbeat response.
		response.Timestamp = 42;
		observer.notifyCheckTLSHeartBeatSuccessfully(response);
		assertEquals(0, observer.getCurHBFailedTimes());
		assertEquals(2, observer.getTotalHBFailedTimes());
		assertEquals(42, observer.getLatestHeartBeatTimestamp());

		// This makes the current count 1, and a request success, not a heartbeat, has to bring it
		// back to 0.
		observer.notifyCheckTLSHeartBeatFailed(FailedMessage.RESPONSE_INVALID, "", null);
		observer.notifyCheckTLSSuccessfully("b", response);
		assertEquals(0, observer.getCurHBFailedTimes());
	}

	@Test
	public void theFirstSuccessBuildsTheLicInfoAndTheNextUpdatesIt() {
		LicenseResponse first = Responses.ok("HADOOP", 5);
		observer.notifyCheckTLSSuccessfully("a", first);
		assertSame(first, observer.getResponseByRequestId("a").getResponse());
		assertEquals(5, observer.getLicInfo().getClusterSize());

		observer.notifyCheckTLSSuccessfully("b", Responses.ok("HADOOP", 3), false);
		// The sizes add up: 5 from the first response plus 3 from this one gives 8, so the second
		// response does not replace the first.
		assertEquals(8, observer.getLicInfo().getCompMap().get(CompTypeV2.HADOOP).getCompSize());
	}
}
