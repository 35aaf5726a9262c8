/*
 * Makes random credentials from UUIDs and signs them. Each generator draws a fresh random UUID,
 * and generateSignature HMACs the three values with SIGNATURE_KEY, so the same three inputs always
 * give the same signature.
 */
package me.evdezo.android.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Anonymous account credentials: client id, password and per-request nonce ("device id"), and the
 * X-Auth-Signature that signs them.
 */
public class DeviceIds {

    private static final String SIGNATURE_KEY = "YOUR_AUTH_SIGNATURE_KEY";

    public static String generateUserId() {
        return UUID.randomUUID().toString();
    }

    public static String generatePassword() {
        // Dropping the four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateDeviceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex HMAC-SHA256 over client id, password and nonce.
     */
    public static String generateSignature(String userId, String password, String deviceId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            // The parts are joined with no separator in the order user id, password, nonce, and
            // encoded as UTF-8.
            byte[] digest = mac.doFinal((userId + password + deviceId).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns each signed byte into 0 to 255 so that %02x prints two digits;
                // byte -1 becomes "ff". The 32 digest bytes give 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // The checked exception is wrapped as an unchecked one, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }
}
