package stubservers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the device-identity service: answers "register" and "resolve" with a fingerprint
 * (64 characters) and an itag (32) derived from the device's hardware reference, so one device
 * always gets the same ids. While set unavailable it refuses every request.
 */
public class IdentityServer extends LoopbackServer {
    private volatile boolean available = true;

    public IdentityServer() throws IOException {
        super();
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The root address the client is pointed at; endpoints follow it directly. */
    public String root() {
        return url("/deviceidentityservice/mobileidentity/");
    }

    public static String fingerprintFor(String hardwareRef) {
        return sha256("fingerprint:" + hardwareRef);
    }

    public static String itagFor(String hardwareRef) {
        return sha256("itag:" + hardwareRef).substring(0, 32);
    }

    @Override
    protected String answer(String path, String body) {
        if (!available) {
            return null;
        }
        try {
            JSONObject request = new JSONObject(body);
            String hardwareRef = request.optString("hardwareRef");
            JSONObject response = new JSONObject();
            if (hardwareRef.isEmpty() || !(path.endsWith("/register") || path.endsWith("/resolve"))) {
                response.put("result", "ERROR").put("error", "unknown device or operation");
            } else {
                response.put("result", "SUCCESS").put("fingerprint", fingerprintFor(hardwareRef)).put("itag", itagFor(hardwareRef));
            }
            return response.toString();
        } catch (JSONException e) {
            return "{\"result\":\"ERROR\",\"error\":\"malformed request\"}";
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
