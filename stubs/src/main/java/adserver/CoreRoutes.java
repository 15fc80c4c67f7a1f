// Stands in for the SDK's ad server: session, unit status and analytics paths, answered from
// /adserver/core.json.
package adserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(AdServer s) {
        s.route("POST", AdServer.SESSION_PATH, r -> {
            JsonObject media = member(AdServer.data("core").getAsJsonObject("media"), r.form("mediaId"));
            if (media == null || r.form("udid") == null || r.form("time") == null || r.form("signature") == null) {
                return AdServer.Reply.status(401, "unknown media");
            }
            String expected = signature(media.get("secret").getAsString(),
                    r.form("mediaId") + "|" + r.form("udid") + "|" + r.form("time"));
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                    r.form("signature").getBytes(StandardCharsets.UTF_8))) {
                return AdServer.Reply.status(401, "bad signature");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("sessionKey", s.openSession());
            answer.addProperty("isChildMedia", media.get("isChildMedia").getAsBoolean());
            return AdServer.Reply.json(answer);
        });
        s.route("GET", "/video-v2/status/unit/{unitId}", r -> unitStatus("videoUnitStatus", r.pathParam("unitId")));
        s.route("GET", "/offerwall/v1/status/unit/{unitId}", r -> unitStatus("offerwallUnitStatus", r.pathParam("unitId")));
        s.route("POST", "/analytics/v2/report", r -> AdServer.Reply.status(200, "OK"));
    }

    private static AdServer.Reply unitStatus(String table, String unitId) {
        JsonObject status = member(AdServer.data("core").getAsJsonObject(table), unitId);
        if (status == null) {
            return AdServer.Reply.status(400, "unknown unit " + unitId);
        }
        return AdServer.Reply.json(status);
    }

    /** The object under key, or null when the key is missing or null. */
    static JsonObject member(JsonObject table, String key) {
        if (key == null || table == null || !table.has(key)) {
            return null;
        }
        return table.getAsJsonObject(key);
    }

    /** Lowercase hex of HMAC-SHA256 over message, keyed with the media secret. */
    static String signature(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
