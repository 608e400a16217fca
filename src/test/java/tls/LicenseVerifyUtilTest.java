/*
 * Tests LicenseVerifyUtil's signature check and token payload parsing, using keys and signatures
 * made by TlsFixture.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tls.LicenseVerifyUtil.LicenseVerifyException;
import tls.api.LicenseResponse;

public class LicenseVerifyUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aSignatureThatDoesNotMatchIsRefused() throws Exception {
		String keyFile = tmp.newFile().getPath();
		// This public key has no matching private key, so the random signature cannot match and
		// isTokenValid must return false rather than throw.
		TlsFixture.writeUnmatchedPublicKey(keyFile);
		LicenseResponse response = new LicenseResponse();
		response.Status = "ok";
		assertFalse(LicenseVerifyUtil.isTokenValid(TlsFixture.randomSignature(), keyFile, response));
	}

	@Test(expected = LicenseVerifyException.class)
	public void aMissingKeyFileThrows() {
		// A key file that does not exist is expected to surface as LicenseVerifyException.
		LicenseVerifyUtil.isTokenValid(TlsFixture.randomSignature(), tmp.getRoot() + "/none.der", new LicenseResponse());
	}

	@Test
	public void getPayloadDecodesTheFirstOfTwoParts() {
		// The first of the two dot-separated parts is expected back, decoded, as the payload.
		assertEquals("{\"a\":1}", LicenseVerifyUtil.getPayload("eyJhIjoxfQ.c2ln"));
	}

	@Test(expected = LicenseVerifyException.class)
	public void getPayloadRefusesATokenWithoutTwoParts() {
		// A token with no dot is rejected.
		LicenseVerifyUtil.getPayload("eyJhIjoxfQ");
	}
}
