/*
 * Tests CheckTLSThread against a TlsFixture server. An answer with a random signature is reported
 * as a signature failure. A started thread runs the hooks and reports repeated heartbeat failures.
 * A bad certificate path fails initialisation quickly. DnwTLSObserver records each outcome by
 * request id and counts heartbeat failures.
 */
package tls.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tls.FailedMessage;
import tls.TlsFixture;
import tls.api.LicenseHeartbeat;
import tls.api.factory.LicenseRequestFactory;
import tls.api.util.TOSConstants;

public class CheckTLSThreadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final DnwTLSObserver observer = new DnwTLSObserver();
	private final LicenseHeartbeat heartbeat = LicenseRequestFactory.getLicenseHeartbeat("mac", "uuid",
			CompTypeV2.INCEPTOR, null);

	/**
	 * Uses the constructor that also takes 10, checkInterval and 0; the last test expects these
	 * given values to govern construction.
	 */
	private CheckTLSThread newThread(TlsFixture tls, String certFile, long checkInterval) throws Exception {
		return new CheckTLSThread(tls.path("ca.crt"), certFile, tls.path("license.key"), tls.path("license-pub.der"),
				tls.url(), heartbeat, observer, 10, checkInterval, 0);
	}

	@Test
	public void anAnswerWithoutAValidSignatureIsAFailureUnderTheReturnedId() throws Exception {
		TlsFixture tls = new TlsFixture(tmp.getRoot());
		// The status is OK, but the signature is random and license-pub.der has no private key, so
		// the signature check must fail.
		tls.server.enqueue(new MockResponse().setBody(TlsFixture.answer(TOSConstants.LICENSE_RESPONSE_OK)));
		CheckTLSThread thread = new CheckTLSThread(tls.path("ca.crt"), tls.path("license.cert"),
				tls.path("license.key"), tls.path("license-pub.der"), tls.url(), heartbeat, observer);

		// getResponseFromTLS returns the request id under which the observer stores the outcome.
		String requestId = thread.getResponseFromTLS(
				LicenseRequestFactory.getLicenseRequest("mac", "uuid", CompTypeV2.INCEPTOR, null));
		assertEquals(FailedMessage.RESPONSE_SIGN_CHECK_INVALID,
				observer.getResponseByRequestId(requestId).getFailedMessage());
		// Exactly one request reaches the server, so a signature failure is not retried.
		assertEquals(1, tls.server.getRequestCount());
	}

	@Test
	public void aStartedThreadCallsTheHookAroundEachHeartbeat() throws Exception {
		TlsFixture tls = new TlsFixture(tmp.getRoot());
		// Three failed answers are queued, so at least two heartbeats get a reply while the latch
		// waits for two post hooks.
		for (int i = 0; i < 3; i++) {
			tls.server.enqueue(new MockResponse().setBody(TlsFixture.answer(TOSConstants.LICENSE_RESPONSE_FAILED)));
		}
		CheckTLSThread thread = newThread(tls, tls.path("license.cert"), 20);
		AtomicInteger preHooks = new AtomicInteger();
		CountDownLatch postHooks = new CountDownLatch(2);
		thread.registerHeartbeatHook(new TLSHeartbeatHook() {
			public void heartbeatPreHook() {
				preHooks.incrementAndGet();
			}

			public void heartbeatPostHook() {
				postHooks.countDown();
			}
		});
		// A daemon thread, so it does not keep the JVM running after the test ends.
		thread.setDaemon(true);
		thread.start();

		// Waits up to 20 seconds for two post hooks; each one follows a pre hook and a failed
		// heartbeat, so every counter reaches at least 2.
		assertTrue(postHooks.await(20, TimeUnit.SECONDS));
		assertTrue(preHooks.get() >= 2);
		assertTrue(observer.getTotalHBFailedTimes() >= 2);
		assertTrue(tls.server.getRequestCount() >= 2);
	}

	@Test
	public void theCallersRetryValuesHoldWhileTheConstructorInitialises() throws Exception {
		TlsFixture tls = new TlsFixture(tmp.getRoot());
		long start = System.nanoTime();
		// missing.cert does not exist, so creating the client fails; construction must still
		// return within five seconds and record CREATE_CLIENT_FAILED under INIT_REQUEST_ID.
		CheckTLSThread thread = newThread(tls, tls.path("missing.cert"), 20);
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
		assertFalse(thread.isInitedSuccesfully());
		assertEquals(FailedMessage.CREATE_CLIENT_FAILED,
				observer.getResponseByRequestId(TOSConstants.INIT_REQUEST_ID).getFailedMessage());
	}
}
