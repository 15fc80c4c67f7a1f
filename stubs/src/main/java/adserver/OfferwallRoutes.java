// Stands in for the SDK's ad server: offerwall unit info, client validation, campaign and
// sponsorship lists, history, join, completion, sponsorship validation and inquiry paths,
// answered from /adserver/offerwall.json.
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class OfferwallRoutes {

    private OfferwallRoutes() {
    }

    static void register(AdServer s) {
        s.route("GET", "/offerwall/v5/info/unit/{unitId}", r -> {
            JsonObject unit = CoreRoutes.member(data().getAsJsonObject("units"), r.pathParam("unitId"));
            if (unit == null) {
                return AdServer.Reply.status(400, "unknown unit " + r.pathParam("unitId"));
            }
            return AdServer.Reply.json(unit);
        });
        s.route("POST", "/offerwall/v5/validateClient", r -> {
            String unitId = unitOf(r.query("userId"));
            if (unitId == null) {
                return AdServer.Reply.status(400, "no user id");
            }
            JsonObject results = data().getAsJsonObject("clientValidation");
            JsonObject result = CoreRoutes.member(results, unitId);
            return AdServer.Reply.json(result != null ? result : results.getAsJsonObject("*"));
        });
        s.route("GET", "/offerwall/v5/offerwalls", r -> {
            JsonObject answer = new JsonObject();
            answer.add("campaignList", without(data().getAsJsonArray("campaigns"), r.query("excludeAdType")));
            return AdServer.Reply.json(answer);
        });
        s.route("GET", "/offerwall/v6/sponsorship/info", r -> {
            JsonObject answer = new JsonObject();
            answer.add("items", without(data().getAsJsonArray("sponsorships"), r.query("excludeAdType")));
            return AdServer.Reply.json(answer);
        });
        s.route("GET", "/offerwall/v5/offerwalls/done", r -> AdServer.Reply.json(data().getAsJsonObject("history")));
        s.route("GET", "/offerwall/v5/requestJoin", r -> {
            JsonObject join = CoreRoutes.member(data().getAsJsonObject("joins"), r.query("campaignKey"));
            if (join == null || !isCampaign(r.query("campaignKey"), r.query("groupId"))) {
                return AdServer.Reply.status(400, "unknown campaign");
            }
            return AdServer.Reply.json(join);
        });
        s.route("POST", "/offerwall/v5/completeOffer", r -> {
            if (!isCampaign(r.form("campaignKey"), r.form("groupId"))) {
                return AdServer.Reply.status(400, "unknown campaign");
            }
            return AdServer.Reply.json(data().getAsJsonObject("completeOffer"));
        });
        s.route("GET", "/offerwall/v2/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user", r -> {
            JsonObject results = data().getAsJsonObject("sponsorshipValidation");
            if (!isSponsorship(r.pathParam("itemId"), r.pathParam("creativesId"))) {
                return AdServer.Reply.json(results.getAsJsonObject("notFound"));
            }
            JsonObject result = CoreRoutes.member(results, r.pathParam("itemId"));
            return AdServer.Reply.json(result != null ? result : results.getAsJsonObject("valid"));
        });
        s.route("POST", "/offerwall/v2/inquire", r -> AdServer.Reply.status(200, ""));
    }

    private static JsonObject data() {
        return AdServer.data("offerwall");
    }

    /**
     * The unit id inside the SDK's full user id "user|advertisingId|unitId[|tag]", which may come
     * still URL-encoded; null when there is none.
     */
    static String unitOf(String userId) {
        if (userId == null) {
            return null;
        }
        if (!userId.contains("|")) {
            userId = URLDecoder.decode(userId, StandardCharsets.UTF_8);
        }
        String[] parts = userId.split("\\|", -1);
        return parts.length > 2 && !parts[2].isEmpty() ? parts[2] : null;
    }

    /** The items whose adType is not named in the comma-separated exclude list. */
    private static JsonArray without(JsonArray items, String excludeAdType) {
        Set<String> excluded = new HashSet<>();
        if (excludeAdType != null) {
            for (String type : excludeAdType.split(",")) {
                excluded.add(type.trim().toUpperCase(Locale.US));
            }
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : items) {
            if (!excluded.contains(e.getAsJsonObject().get("adType").getAsString().toUpperCase(Locale.US))) {
                kept.add(e);
            }
        }
        return kept;
    }

    private static boolean isCampaign(String campaignKey, String groupId) {
        for (JsonElement e : data().getAsJsonArray("campaigns")) {
            JsonObject campaign = e.getAsJsonObject();
            if (campaign.get("campaignKey").getAsString().equals(campaignKey)
                    && campaign.get("groupId").getAsString().equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSponsorship(String itemId, String creativesId) {
        for (JsonElement e : data().getAsJsonArray("sponsorships")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("itemId").getAsString().equals(itemId)
                    && item.get("creativesId").getAsString().equals(creativesId)) {
                return true;
            }
        }
        return false;
    }
}
