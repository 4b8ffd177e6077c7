/*
 * Encrypts short text for a server that holds the RSA private key: the public key arrives as
 * Base64 of its X.509 encoding, and the output is Base64 of a single RSA block.
 */
package com.renvoza.userinfo.security;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final Encoder BASE64 = new Base64Encoder();

    private RsaUtil() {
    }

    /**
     * Encrypts the UTF-8 bytes of data with the Base64 X.509 public key, Base64 text out.
     */
    public static String encryptByPublicKey(String data, String base64X509Key) throws Exception {
        ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
        BASE64.decode(base64X509Key, keyBytes);
        // Bad Base64 surfaces as an IOException from the codec and a malformed key as
        // InvalidKeySpecException, both passed on through throws Exception.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes.toByteArray()));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding takes 11 bytes of the block, so a 2048-bit key accepts at most 256 - 11 =
        // 245 UTF-8 bytes; the random padding makes every call's output differ.
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BASE64.encode(encrypted, 0, encrypted.length, out);
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }
}
