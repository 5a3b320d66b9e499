/*
 * Builds a compact JWT by hand. It base64url-encodes a fixed HS256 header and a payload holding
 * the current second and that second plus the validity window, signs "header.payload" with
 * HMAC-SHA256 under the class's key, and appends the encoded signature as the third segment. Each
 * call yields a fresh token.
 */
package tk.valrivo.archiveplayer.utilities;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the JSON Web Token that the backend expects in the Token header: HS256-signed with the
 * app's key, valid for a short time from now.
 */
public class JWTutils {

    private static final String KLUC = "archiveplayer-app-key";
    private static final long PLATNOST_SEKUND = 60;

    public static String dajToken() {
        // Seconds since the epoch, the unit the iat and exp claims use.
        long teraz = System.currentTimeMillis() / 1000;
        String hlavicka = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String obsah = base64(("{\"iat\":" + teraz + ",\"exp\":" + (teraz + PLATNOST_SEKUND) + "}")
                .getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KLUC.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] podpis = mac.doFinal((hlavicka + "." + obsah).getBytes(StandardCharsets.UTF_8));
            return hlavicka + "." + obsah + "." + base64(podpis);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        // JWT segments use base64url with no "=" padding and no line breaks.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
