/*
 * Runs one license round trip by hand. It builds a heartbeat and a request for one component type,
 * constructs CheckTLSThread with a DnwTLSObserver, sends the request, and looks its result up by
 * the returned id. The thread is never started, so no periodic heartbeats go out. Construction
 * alone builds the client and, if that works, registers the shutdown hook that sends a final
 * heartbeat at JVM exit.
 */
package tls.operation;

import dnw.srvlic.info.v2.CompLicInfoV2;

import java.io.IOException;

import tls.api.LicenseHeartbeat;
import tls.api.LicenseRequest;
import tls.api.LicenseResponseWrapper;
import tls.api.factory.LicenseRequestFactory;

public class TestCheckTLSThread {

	public static void main(String[] args) throws IOException {
		// Identifiers belong to one test machine. The folder of the key files and the server URL
		// come from -Dtls.dir and -Dtls.url, with that machine's as defaults.
		String tlsDir = System.getProperty("tls.dir", "/home/demo/other/license-demo1");
		String caFilePath = tlsDir + "/ca.crt";
		String certFilePath = tlsDir + "/license.cert";
		String keyFilePath = tlsDir + "/license.key";
		String publicKeyFilePath = tlsDir + "/license-pub.der";
		String tlsServerUrl = System.getProperty("tls.url", "https://172.16.1.99:60907/licence");
		String tosMacAddr = "56:71:12:a0:ad:5f";
		String tosUUID = "34044ea9-97ad-4a1d-a745-8677c257bafc";

		LicenseHeartbeat heartbeat = LicenseRequestFactory.getLicenseHeartbeat(tosMacAddr, tosUUID,
				CompLicInfoV2.CompTypeV2.INCEPTOR, null);
		LicenseRequest request = LicenseRequestFactory.getLicenseRequest(tosMacAddr, tosUUID,
				CompLicInfoV2.CompTypeV2.INCEPTOR, null);

		DnwTLSObserver tlsObserver = new DnwTLSObserver();

		CheckTLSThread checkTLSThread = new CheckTLSThread(caFilePath, certFilePath, keyFilePath, publicKeyFilePath,
				tlsServerUrl, heartbeat, tlsObserver);

		// The call is synchronous and notifies the observer before it returns, so the lookup on
		// the next line can already find the result.
		String requestId = checkTLSThread.getResponseFromTLS(request);
		LicenseResponseWrapper lrw = tlsObserver.getResponseByRequestId(requestId);
		System.out.println("lrw is null? " + (lrw == null));

		System.out.println("CREATE thread successfully.");
	}
}
