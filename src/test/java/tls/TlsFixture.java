package tls;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.apache.commons.codec.binary.Base64;

/**
 * TLS material made for one test in its folder (ca.crt, license.cert, license.key, and
 * license-pub.der), and a server on 127.0.0.1 that requires a client certificate signed by that CA.
 */
public class TlsFixture {

	private static final SecureRandom RANDOM = new SecureRandom();

	public final MockWebServer server = new MockWebServer();
	private final File dir;

	public TlsFixture(File dir) throws IOException, GeneralSecurityException {
		this.dir = dir;
		HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).rsa2048().build();
		HeldCertificate serverCert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1")
				.signedBy(ca).rsa2048().build();
		HeldCertificate clientCert = new HeldCertificate.Builder().commonName("licence-client").signedBy(ca)
				.rsa2048().build();
		Files.write(Paths.get(path("ca.crt")), ca.certificatePem().getBytes(StandardCharsets.US_ASCII));
		Files.write(Paths.get(path("license.cert")), clientCert.certificatePem().getBytes(StandardCharsets.US_ASCII));
		Files.write(Paths.get(path("license.key")), clientCert.privateKeyPkcs8Pem().getBytes(StandardCharsets.US_ASCII));
		writeUnmatchedPublicKey(path("license-pub.der"));
		HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(serverCert)
				.addTrustedCertificate(ca.certificate()).build();
		server.useHttps(serverCerts.sslSocketFactory(), false);
		server.requireClientAuth();
		server.start(InetAddress.getByName("127.0.0.1"), 0);
	}

	public String path(String name) {
		return new File(dir, name).getPath();
	}

	public String url() {
		return "https://127.0.0.1:" + server.getPort() + "/licence";
	}

	/**
	 * Writes an X.509 DER RSA public key whose modulus is a random number: no private key exists
	 * for it, so nothing can sign for it.
	 */
	public static void writeUnmatchedPublicKey(String file) throws IOException, GeneralSecurityException {
		BigInteger modulus = new BigInteger(2048, RANDOM).setBit(2047).setBit(0);
		byte[] der = KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537))).getEncoded();
		Files.write(Paths.get(file), der);
	}

	/**
	 * @return 256 random bytes in URL-safe Base64, below every 2048-bit modulus
	 */
	public static String randomSignature() {
		byte[] sig = new byte[256];
		RANDOM.nextBytes(sig);
		sig[0] = 0;
		return Base64.encodeBase64URLSafeString(sig);
	}

	/**
	 * @return a signed answer's JSON with the given status and a random signature
	 */
	public static String answer(String status) {
		return "{\"Response\":{\"Status\":\"" + status + "\",\"Message\":\"m\",\"Timestamp\":7,\"Acquired\":null},"
				+ "\"Sig\":\"" + randomSignature() + "\"}";
	}
}
