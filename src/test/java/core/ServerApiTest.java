/*
 * Checks, against the recording AdServer, how the DraririaService client from
 * AnalyticsReporter.getApi() turns calls into requests and answers into Responses. Each test runs
 * its calls synchronously with execute(). It then reads back what the server recorded through
 * requestsTo, which gives the recorded requests under a path prefix in arrival order. The
 * assertions cover path and query encoding, form fields, JSON bodies, plain-text answers, error
 * statuses and the parsing of a subclass with redeclared fields.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendabex.drariria.core.model.OfferwallRewardedVideoUnitInfo;
import com.fendabex.drariria.core.model.request.AnalyticData;
import com.fendabex.drariria.core.model.request.AnalyticsReport;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.network.DraririaService;
import com.fendabex.drariria.model.UnitStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import adserver.AdServer;
import support.SdkTestBase;

import retrofit2.Response;

/** How getApi() turns DraririaService calls into HTTP and answers into Responses. */
public class ServerApiTest extends SdkTestBase {

    /**
     * The client under test, taken again for each test.
     */
    private DraririaService api;

    @Before
    public void initialize() {
        // The SDK is initialized before the client is fetched, so every test uses the client of an
        // initialized SDK.
        initializeSdkOk();
        api = AnalyticsReporter.getApi();
    }

    @Test
    public void pathAndQueryAreEncodedAndNullQueriesLeftOut() throws Exception {
        // A null mediaId is left out of the query entirely. The space in the path segment arrives
        // as a space once the server decodes the path.
        api.getVideoUnitStatus("a b", null).execute();
        // The userId is given already percent-encoded. The server decodes it once to dTE|A|B,
        // which shows that the client sent it as given instead of encoding the percent signs
        // again.
        api.sponsorshipValidateItemV2(7, 9, "dTE%7CA%7CB").execute();
        // The comma and space in excludeAdType come through decoding unchanged.
        api.getOfferwallList("u", "SP_CPS, SP_CPA").execute();

        AdServer.Recorded status = requestsTo("/video-v2/status/unit/").get(0);
        assertEquals("/video-v2/status/unit/a b", status.path);
        // No query at all, not even an empty mediaId, because the null was dropped.
        assertTrue(status.query.isEmpty());
        AdServer.Recorded validate = requestsTo("/offerwall/v2/sponsorship/validate/item/").get(0);
        // The two int arguments fill the item and creative slots of the path in order: 7, then 9.
        assertEquals("/offerwall/v2/sponsorship/validate/item/7/creatives/9/user", validate.path);
        assertEquals("dTE|A|B", validate.query.get("userId"));
        assertEquals("SP_CPS, SP_CPA", requestsTo("/offerwall/v5/offerwalls").get(0).query.get("excludeAdType"));
    }

    @Test
    public void fieldsMakeAFormAndABarePostSendsNothing() throws Exception {
        // Fields are form-encoded: the space and ampersand in the user id survive, and the boolean
        // and int arrive as their text forms true and 5.
        api.postTracking("u 1&2", "cat", "act", true, 5).execute();
        api.crossInit().execute();

        AdServer.Recorded tracking = requestsTo("/cross/tracking").get(0);
        assertEquals("POST", tracking.method);
        assertEquals("u 1&2", tracking.form.get("userId"));
        assertEquals("true", tracking.form.get("gotoMarket"));
        assertEquals("5", tracking.form.get("destMediaId"));
        AdServer.Recorded init = requestsTo("/cross/init").get(0);
        assertEquals("POST", init.method);
        // A POST declared without fields or body still goes out as POST, with an empty body.
        assertEquals("", init.body);
    }

    @Test
    public void bodyIsJsonWithParamsNestedAndAStringAnswerComesAsText() throws Exception {
        // The entry's params are an org.json JSONObject; the assertions below need them sent as a
        // nested JSON object, not as a string.
        AnalyticData data = new AnalyticData(2L, "ev", new JSONObject().put("k", "v"));

        Response<String> response = api.postAnalyticsReport(
                new AnalyticsReport(1L, MEDIA_ID, Collections.singletonList(data))).execute();

        // A String return type takes the answer body as plain text, here OK.
        assertEquals("OK", response.body());
        // The recorded body is parsed with Gson to check time and the first entry's params.k.
        JsonObject body = JsonParser.parseString(requestsTo("/analytics/v2/report").get(0).body).getAsJsonObject();
        assertEquals(1L, body.get("time").getAsLong());
        assertEquals("v", body.getAsJsonArray("entries").get(0).getAsJsonObject()
                .getAsJsonObject("params").get("k").getAsString());
    }

    @Test
    public void errorStatusGivesAnUnsuccessfulResponseWithTheErrorText() throws Exception {
        // The server refuses an unknown unit id with 400.
        Response<UnitStatus> response = api.getVideoUnitStatus("no-such-unit", "1001").execute();

        assertFalse(response.isSuccessful());
        assertEquals(400, response.code());
        // On an error status Retrofit leaves body() null and puts the server's text in
        // errorBody().
        assertNull(response.body());
        String errorText = response.errorBody().string();
        // The text is also the assertion message, so a failure shows what the server said.
        assertTrue(errorText, errorText.contains("no-such-unit"));
    }

    @Test
    public void subclassRedeclaringItsParentsFieldsIsParsedIntoItsOwnFields() throws Exception {
        // OfferwallRewardedVideoUnitInfo redeclares fields of its parent; the answer for owrv-fill
        // must land in the subclass's own fields, which the getters below must see.
        OfferwallRewardedVideoUnitInfo info = api.getOfferwallRVUnitInfo("owrv-fill", "NETWORK-V3", null, "u").execute().body();

        assertTrue(info.isActive());
        assertEquals(50, info.getRewardAmount());
        assertEquals("chartboost", info.getWaterfallInstances().get(0).getNetworkName());
    }
}
