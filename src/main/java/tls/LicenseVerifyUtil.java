/*
 * Verifies RSA signatures on license responses. isTokenValid loads an X.509-encoded RSA public key
 * through loadPublicKey, serializes the response to JSON with the shared mapper, decodes the
 * Base64 token and checks it with SHA256withRSA. Checked crypto and I/O exceptions become the
 * unchecked LicenseVerifyException, each with its own short message. getPayload is separate: it
 * splits a dotted two-part token and decodes the first part.
 */
package tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

import tls.api.LicenseResponse;

import toslic.com.fasterxml.jackson.databind.ObjectMapper;

public final class LicenseVerifyUtil {

    /**
     * The signed bytes come from this mapper's default settings, so changing its configuration
     * changes the JSON and makes valid signatures fail.
     */
    public static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    private static final String KEY_STORE_ALG = "RSA";
    private static final String SIGNATURE_ALG = "SHA256withRSA";

    /**
     * License验证异常类，只携带错误信息。
     * 密钥类异常分开抛出，便于区分错误原因。
     */
    static class LicenseVerifyException extends RuntimeException {
        private int code;

        public LicenseVerifyException(String message) {
            super(message);
        }
    }


    /**
     * 用公钥校验token（Base64签名）是否为response的JSON序列化结果的签名
     */
    public static boolean isTokenValid(String token, String publicKeyPath, LicenseResponse response) throws LicenseVerifyException {
        try {
            PublicKey publicKey = loadPublicKey(publicKeyPath);
            Base64 decoder = new Base64(true);
            // These bytes are the data whose signature is checked; field order and formatting come
            // from Jackson's defaults for LicenseResponse.
            byte[] payloadBytes = JSON_MAPPER.writeValueAsBytes(response);
            // The same JSON, as text, is written to standard output before verification.
            String haha = JSON_MAPPER.writeValueAsString(response);
            System.out.println(haha);
            byte[] signatureBytes = decoder.decode(token);
            Signature sig = Signature.getInstance(SIGNATURE_ALG);
            sig.initVerify(publicKey);
            sig.update(payloadBytes);
            // A signature that does not match returns false rather than throwing.
            return sig.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new LicenseVerifyException("no such algorithm");
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            throw new LicenseVerifyException("public key spec");
        } catch (IOException e) {
            e.printStackTrace();
            throw new LicenseVerifyException("can not find public key file");
        } catch (SignatureException e) {
            e.printStackTrace();
            throw new LicenseVerifyException("signature exception");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new LicenseVerifyException("invalid key");
        }
    }


    /**
     * 从文件中加载公钥
     */
    private static PublicKey loadPublicKey(String publicKeyPath) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        File keyFile = new File(publicKeyPath);
        FileInputStream fis = new FileInputStream(publicKeyPath);
        // The whole file goes into a buffer sized by its length, so the file must hold raw DER key
        // bytes, not PEM text.
        byte[] encodedPublicKey = new byte[(int) keyFile.length()];
        fis.read(encodedPublicKey);
        fis.close();
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_STORE_ALG);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
        return keyFactory.generatePublic(publicKeySpec);
    }


    //解码并返回token中第一部分的payload
    public static String getPayload(String token) throws LicenseVerifyException {
        // For example "abc.def" gives two parts and passes, while "a.b.c" gives three and "abc."
        // gives one, because split drops trailing empty strings; both of those throw.
        String[] parts = token.split("\\.");
        if (parts.length != 2) {
            throw new LicenseVerifyException("invalid result");
        }
        Base64 decoder = new Base64(true);
        byte[] payloadBytes = decoder.decode(parts[0]);
        // The decoded bytes become a String in the platform default charset.
        return new String(payloadBytes);
    }

}
