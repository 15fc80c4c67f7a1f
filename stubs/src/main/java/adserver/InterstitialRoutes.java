// Stands in for the SDK's ad server: interstitial unit info and view paths, answered from
// /adserver/interstitial.json.
package adserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class InterstitialRoutes {

    private InterstitialRoutes() {
    }

    static void register(AdServer s) {
        s.route("GET", "/interstitial/v3/info/unit/{unitId}/networkGroup/{networkGroup}", r -> {
            JsonObject unit = unit(r.pathParam("unitId"));
            if (unit == null) {
                return AdServer.Reply.status(400, "unknown unit " + r.pathParam("unitId"));
            }
            return AdServer.Reply.json(VideoRoutes.withTraceIds(unit, "waterfallInstance"));
        });
        s.route("POST", "/interstitial/statistics/unit/{unitId}/network/{networkId}/view", r -> {
            JsonObject unit = unit(r.pathParam("unitId"));
            if (unit == null || !hasNetwork(unit, r.pathParam("networkId"))) {
                return AdServer.Reply.status(400, "unknown network");
            }
            return AdServer.Reply.status(200, "");
        });
    }

    private static JsonObject unit(String unitId) {
        return CoreRoutes.member(AdServer.data("interstitial").getAsJsonObject("units"), unitId);
    }

    private static boolean hasNetwork(JsonObject unit, String network) {
        for (JsonElement e : unit.getAsJsonArray("waterfallInstance")) {
            if (e.getAsJsonObject().get("networkName").getAsString().equals(network)) {
                return true;
            }
        }
        return false;
    }
}
