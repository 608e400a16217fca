/*
 * Tests LicenseClient against a MockWebServer over the mutual TLS set up by TlsFixture. The first
 * test sends a request and checks the JSON body, the client certificate the server saw and the
 * parsed answer, and then checks that a non-success status gives null. The second test trusts a CA
 * that did not sign the server's certificate and expects the handshake to fail.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;

import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tls.api.LicenseRequest;
import tls.api.SignedLicenseResponse;
import tls.api.factory.LicenseRequestFactory;

import toslic.okhttp3.OkHttpClient;

public class LicenseClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final LicenseRequest request = LicenseRequestFactory.getLicenseRequest("mac", "uuid", CompTypeV2.HADOOP,
			LicenseRequestFactory.getResourceByNode(3));

	@Test
	public void sendsTheRequestOverMutualTlsAndParsesTheAnswer() throws Exception {
		TlsFixture tls = new TlsFixture(tmp.getRoot());
		// Answers are served in queue order: the first call gets a 200 with a signed body, and the
		// second gets a 403.
		tls.server.enqueue(new MockResponse().setBody(TlsFixture.answer("failed")));
		tls.server.enqueue(new MockResponse().setResponseCode(403));
		OkHttpClient client = LicenseClient.createHttpClient(tls.path("ca.crt"), tls.path("license.cert"),
				tls.path("license.key"));

		SignedLicenseResponse response = LicenseClient.verifyWithLicenseServer(client, new URL(tls.url()), request);
		assertEquals("failed", response.Response.Status);
		assertEquals(7L, response.Response.Timestamp);
		RecordedRequest recorded = tls.server.takeRequest();
		assertEquals("POST", recorded.getMethod());
		// The expected body fixes the JSON field names and order of LicenseRequest, the
		// component's enum name, and a nodes resource of 3.
		assertEquals("{\"MacAddr\":\"mac\",\"Uuid\":\"uuid\",\"Timestamp\":" + request.Timestamp
				+ ",\"ComponentName\":\"HADOOP\",\"Resource\":{\"nodes\":3}}", recorded.getBody().readUtf8());
		// The recorded handshake shows which certificate the client presented, so this proves
		// license.cert was sent.
		X509Certificate clientCert = (X509Certificate) recorded.getHandshake().peerCertificates().get(0);
		assertTrue(clientCert.getSubjectX500Principal().getName().contains("CN=licence-client"));

		assertNull(LicenseClient.verifyWithLicenseServer(client, new URL(tls.url()), request));
	}

	@Test(expected = SSLHandshakeException.class)
	public void refusesAServerThatItsCaDoesNotTrust() throws Exception {
		TlsFixture tls = new TlsFixture(tmp.newFolder());
		// other has its own CA, so trusting other's ca.crt while calling tls's server must fail
		// the handshake.
		TlsFixture other = new TlsFixture(tmp.newFolder());
		OkHttpClient client = LicenseClient.createHttpClient(other.path("ca.crt"), tls.path("license.cert"),
				tls.path("license.key"));
		LicenseClient.verifyWithLicenseServer(client, new URL(tls.url()), request);
	}
}
