// Licence-server stand-in, started by stubs/licence-server.sh: it serves HTTPS on 127.0.0.1, takes
// only clients whose certificate the throwaway CA signed, and refuses every licence request. It
// holds no signing key, so its answers carry an empty Sig. JDK classes only.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public class LicenceServer {

	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args[0]);
		int port = Integer.parseInt(args[1]);

		char[] password = "stand-in".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		try (InputStream in = Files.newInputStream(dir.resolve("ca.crt"))) {
			trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sslParams = context.getDefaultSSLParameters();
				sslParams.setNeedClientAuth(true);
				params.setSSLParameters(sslParams);
			}
		});
		server.createContext("/licence", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String client = ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName();
			System.out.println(exchange.getRequestMethod() + " /licence from " + client + ": " + body);
			int status = 405;
			byte[] answer = new byte[0];
			if ("POST".equals(exchange.getRequestMethod())) {
				status = 200;
				answer = ("{\"Response\":{\"Status\":\"failed\",\"Message\":\"The licence is refused: this stand-in"
						+ " grants none.\",\"Timestamp\":" + System.currentTimeMillis() + ",\"Acquired\":null},"
						+ "\"Sig\":\"\"}").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			}
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("Licence-server stand-in listening on https://127.0.0.1:" + port + "/licence");
	}
}
