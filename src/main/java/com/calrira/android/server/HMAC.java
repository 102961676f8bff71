package com.calrira.android.server;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed message digest, as lowercase hex.
 */
public class HMAC {

    /**
     * algo is a javax.crypto Mac name such as "HmacSHA256". Returns null if the platform lacks it.
     */
    public static String hmacDigest(String msg, String keyString, String algo) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            Mac mac = Mac.getInstance(algo);
            mac.init(new SecretKeySpec(keyString.getBytes(utf8), algo));
            byte[] bytes = mac.doFinal(msg.getBytes(utf8));
            StringBuilder hash = new StringBuilder();
            for (byte b : bytes) {
                hash.append(String.format("%02x", b & 0xff));
            }
            return hash.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
