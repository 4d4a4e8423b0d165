// The stand-in exchange server (the real backend can't be had): time-based one-time codes (RFC 6238,
// 30 s steps, 6 digits, HMAC-SHA1) for the Google-authenticator binding it keeps per account.
package io.orange.exchange.server;

import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Totp {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Totp() {
    }

    /** A fresh 16-character base32 secret (80 bits). */
    public static String newSecret(SecureRandom random) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(BASE32.charAt(random.nextInt(32)));
        return sb.toString();
    }

    /** The code an authenticator shows for this secret at the given time. */
    public static String code(String secret, long timeMillis) {
        long step = timeMillis / 30000L;
        byte[] msg = new byte[8];
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) (step & 0xff);
            step >>= 8;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(decodeBase32(secret), "HmacSHA1"));
            byte[] h = mac.doFinal(msg);
            int off = h[h.length - 1] & 0xf;
            int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the code matches the current step or one step either side. */
    public static boolean verify(String secret, String code, long nowMillis) {
        if (secret == null || code == null) return false;
        for (int d = -1; d <= 1; d++) {
            if (code(secret, nowMillis + d * 30000L).equals(code.trim())) return true;
        }
        return false;
    }

    private static byte[] decodeBase32(String s) {
        s = s.toUpperCase().replace("=", "");
        byte[] out = new byte[s.length() * 5 / 8];
        int buffer = 0, bits = 0, n = 0;
        for (char c : s.toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
