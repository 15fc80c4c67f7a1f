// Stands in for the SDK's ad server: rewarded-video media info, unit info, reward and view
// paths, answered from /adserver/video.json.
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class VideoRoutes {

    private VideoRoutes() {
    }

    static void register(AdServer s) {
        s.route("GET", "/video-v2/v5/info/media", r -> AdServer.Reply.json(mediaInfo()));
        s.route("GET", "/video-v2/v6/info/unit/{unitId}/networkGroup/{networkGroup}",
                r -> unitInfo("units", r.pathParam("unitId")));
        s.route("GET", "/video-v2/v1/offerwall-rv/info/unit/{unitId}/networkGroup/{networkGroup}",
                r -> unitInfo("offerwallRvUnits", r.pathParam("unitId")));
        s.route("POST", "/video-v2/reward/{unitId}/{network}/{instanceName}", r -> {
            JsonObject unit = unit(r.pathParam("unitId"));
            if (unit == null || !hasInstance(unit, r.pathParam("network"), r.pathParam("instanceName"))) {
                return AdServer.Reply.status(400, "unknown instance");
            }
            if (!unit.get("token").getAsString().equals(r.form("token"))) {
                return AdServer.Reply.status(400, "bad token");
            }
            return AdServer.Reply.status(200, "");
        });
        s.route("POST", "/video-v2/statistics/unit/{unitId}/network/{networkId}/instance/{instanceName}/view", r -> {
            JsonObject unit = unit(r.pathParam("unitId"));
            if (unit == null || !hasInstance(unit, r.pathParam("networkId"), r.pathParam("instanceName"))) {
                return AdServer.Reply.status(400, "unknown instance");
            }
            return AdServer.Reply.status(200, "");
        });
    }

    /** The media info, with its unitInfo map (unit, network, instance name) built from the units. */
    private static JsonObject mediaInfo() {
        JsonObject video = AdServer.data("video");
        JsonObject media = video.getAsJsonObject("media").deepCopy();
        JsonObject unitInfo = new JsonObject();
        for (String table : new String[] {"units", "offerwallRvUnits"}) {
            for (String unitId : video.getAsJsonObject(table).keySet()) {
                JsonObject networks = new JsonObject();
                for (JsonElement e : instances(video.getAsJsonObject(table).getAsJsonObject(unitId))) {
                    JsonObject settings = new JsonObject();
                    settings.addProperty("instanceName", e.getAsJsonObject().get("name").getAsString());
                    networks.add(e.getAsJsonObject().get("networkName").getAsString(), settings);
                }
                unitInfo.add(unitId, networks);
            }
        }
        media.add("unitInfo", unitInfo);
        return media;
    }

    private static AdServer.Reply unitInfo(String table, String unitId) {
        JsonObject unit = CoreRoutes.member(AdServer.data("video").getAsJsonObject(table), unitId);
        if (unit == null) {
            return AdServer.Reply.status(400, "unknown unit " + unitId);
        }
        return AdServer.Reply.json(withTraceIds(unit, "waterfallInstance", "biddingInstance"));
    }

    /** A copy of the unit with a new xb3TraceId and a new draririaTraceId on each instance. */
    static JsonObject withTraceIds(JsonObject unit, String... lists) {
        JsonObject copy = unit.deepCopy();
        copy.addProperty("xb3TraceId", UUID.randomUUID().toString());
        for (String list : lists) {
            for (JsonElement e : copy.getAsJsonArray(list)) {
                e.getAsJsonObject().addProperty("draririaTraceId", UUID.randomUUID().toString());
            }
        }
        return copy;
    }

    /** A rewarded-video unit, regular or offerwall, or null. */
    private static JsonObject unit(String unitId) {
        JsonObject video = AdServer.data("video");
        JsonObject unit = CoreRoutes.member(video.getAsJsonObject("units"), unitId);
        return unit != null ? unit : CoreRoutes.member(video.getAsJsonObject("offerwallRvUnits"), unitId);
    }

    private static JsonArray instances(JsonObject unit) {
        JsonArray all = new JsonArray();
        all.addAll(unit.getAsJsonArray("waterfallInstance"));
        all.addAll(unit.getAsJsonArray("biddingInstance"));
        return all;
    }

    private static boolean hasInstance(JsonObject unit, String network, String instanceName) {
        for (JsonElement e : instances(unit)) {
            JsonObject instance = e.getAsJsonObject();
            if (instance.get("networkName").getAsString().equals(network)
                    && instance.get("name").getAsString().equals(instanceName)) {
                return true;
            }
        }
        return false;
    }
}
