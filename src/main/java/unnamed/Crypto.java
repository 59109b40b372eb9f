/*
 * Stateless wrappers around the JCA for AES-CTR and HMAC-SHA256; checked security exceptions
 * become IllegalStateException, so callers need no try block.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    private Crypto() {
    }

    /**
     * AES-CTR with the key zero-padded to 16 bytes; the same call encrypts and decrypts.
     */
    static byte[] aesCtrXor(byte[] key, byte[] data, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // Arrays.copyOf pads a short key with zeros and cuts a long one to 16 bytes, so
            // AES-128 is always used; the IV must be 16 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // HMAC-SHA256 output is always 32 bytes, which the 33-byte PROOF frame relies on.
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
