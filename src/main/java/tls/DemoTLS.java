/*
 * Runs one license check from the command line. It builds an HTTPS client from a CA certificate, a
 * client certificate and a private key in one folder, and requests a license for the HADOOP
 * component with 10 nodes. It then checks the signature of the response with a public key from the
 * same folder. The response is printed only when the server says "ok" and the signature verifies;
 * otherwise the response, null or a failure message is printed, and any exception is printed as a
 * stack trace.
 */
package tls;

import dnw.srvlic.info.v2.CompLicInfoV2;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tls.api.LicenseRequest;
import tls.api.LicenseResponse;
import tls.api.SignedLicenseResponse;
import tls.api.util.TOSConstants;

import toslic.okhttp3.OkHttpClient;

public class DemoTLS {

    public static void main(String args[]) {
        try {
            // The folder of the key files and the server URL, from -Dtls.dir and -Dtls.url.
            String tlsDir = System.getProperty("tls.dir", "/home/demo-user/other/license-demo1");
            String tlsUrl = System.getProperty("tls.url", "https://203.0.113.10:60907/licence");
            OkHttpClient client = LicenseClient.createHttpClient(tlsDir + "/ca.crt",
                    tlsDir + "/license.cert", tlsDir + "/license.key");

            LicenseRequest param = new LicenseRequest();
            param.setMacAddr("123");
            param.setUuid("4589");
            param.setTimestamp(124L);
            param.setComponentName(CompLicInfoV2.CompTypeV2.HADOOP.name());
            Map<String, Integer> resource = new HashMap<String, Integer>();
            resource.put(TOSConstants.LICENSE_RESOURCE_NODES, 10);
            param.setResource(resource);

            SignedLicenseResponse response = LicenseClient.verifyWithLicenseServer(client, new URL(tlsUrl), param);
            // The null test comes first so that the short-circuiting || never reads
            // response.Response from a null response.
            if (response == null || !response.Response.Status.equals("ok")) {
                LicenseResponse result = response == null ? null : response.Response;
                System.out.println(result);
                return;
            }
            String token = response.Sig;
            // The signature is checked against the response object serialized again to JSON on
            // this side, so it passes only if that JSON is byte-identical to what the server
            // signed.
            boolean validToken = LicenseVerifyUtil.isTokenValid(token, tlsDir + "/license-pub.der", response.Response);
            if (validToken) {
                LicenseResponse result = response.Response;
                System.out.println(result);
            } else {
                System.out.println("Token validate failed.");
            }
        } catch (Exception e) {
            // This also catches the unchecked LicenseVerifyException that isTokenValid throws for
            // key or algorithm problems.
            e.printStackTrace();
        }
    }
}
