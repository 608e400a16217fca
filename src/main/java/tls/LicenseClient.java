package tls;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;

import tls.api.LicenseRequest;
import tls.api.SignedLicenseResponse;

import toslic.okhttp3.MediaType;
import toslic.okhttp3.OkHttpClient;
import toslic.okhttp3.Request;
import toslic.okhttp3.RequestBody;
import toslic.okhttp3.Response;

/**
 * Talks to the licence server over mutual TLS: the request goes out as JSON, the signed response
 * comes back as JSON.
 */
public class LicenseClient {

	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	/**
	 * @param caFile   PEM certificate of the CA that the server's certificate must chain to
	 * @param certFile PEM client certificate shown to the server
	 * @param keyFile  PEM PKCS#8 RSA private key of the client certificate
	 * @throws IOException              when a file is missing or can not be read
	 * @throws GeneralSecurityException when a certificate or the key can not be parsed
	 */
	public static OkHttpClient createHttpClient(String caFile, String certFile, String keyFile)
			throws IOException, GeneralSecurityException {
		Certificate ca = readCertificate(caFile);
		Certificate cert = readCertificate(certFile);
		String keyPem = new String(Files.readAllBytes(Paths.get(keyFile)), StandardCharsets.US_ASCII)
				.replaceAll("-----[A-Z ]+-----", "");
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(keyPem)));

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		trustStore.setCertificateEntry("ca", ca);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);

		char[] password = new char[0];
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		keyStore.setKeyEntry("client", key, password, new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return new OkHttpClient.Builder()
				.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]).build();
	}

	/**
	 * POSTs the request as JSON.
	 *
	 * @return the parsed response, or null when the server answers with a non-success HTTP status
	 */
	public static SignedLicenseResponse verifyWithLicenseServer(OkHttpClient client, URL url, LicenseRequest request)
			throws IOException {
		RequestBody body = RequestBody.create(JSON, LicenseVerifyUtil.JSON_MAPPER.writeValueAsBytes(request));
		try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
			if (!response.isSuccessful()) {
				return null;
			}
			return LicenseVerifyUtil.JSON_MAPPER.readValue(response.body().byteStream(), SignedLicenseResponse.class);
		}
	}

	private static Certificate readCertificate(String file) throws IOException, GeneralSecurityException {
		try (InputStream in = new FileInputStream(file)) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}
}
