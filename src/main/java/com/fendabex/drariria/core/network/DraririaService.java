/*
 * Declares the HTTP endpoints the SDK calls, for Retrofit to implement. Each method only builds a
 * Call, and nothing is sent until that Call is executed or enqueued. The endpoints cover session
 * setup, unit status and unit info per ad format, view statistics and reward requests, cross
 * promotion, offerwall history and joining, and sponsorship. GET methods put their arguments in
 * the path and query, while @FormUrlEncoded POST methods send @Field values as a form body.
 * Retrofit drops any query or field whose argument is null, so a null optional value such as
 * excludeAdType simply goes unsent.
 */
package com.fendabex.drariria.core.network;

import com.fendabex.drariria.core.model.InterstitialInfo;
import com.fendabex.drariria.core.model.MediaInfo;
import com.fendabex.drariria.core.model.OfferwallRewardedVideoUnitInfo;
import com.fendabex.drariria.core.model.RewardedInterstitialMediaInfo;
import com.fendabex.drariria.core.model.RewardedInterstitialUnitInfo;
import com.fendabex.drariria.core.model.SessionInit;
import com.fendabex.drariria.core.model.SponsorshipValidateItem;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.core.model.adv.CompleteOffer;
import com.fendabex.drariria.core.model.adv.OfferwallEntryValidationResult;
import com.fendabex.drariria.core.model.adv.OfferwallInfo;
import com.fendabex.drariria.core.model.adv.OfferwallLandingInfo;
import com.fendabex.drariria.core.model.adv.OfferwallUnitInfo;
import com.fendabex.drariria.core.model.adv.Sponsorship;
import com.fendabex.drariria.core.model.adv.UserHistory;
import com.fendabex.drariria.core.model.request.AnalyticsReport;
import com.fendabex.drariria.model.UnitStatus;
import com.fendabex.drariria.model.cross.CrossInit;
import com.fendabex.drariria.model.cross.EndingBanner;
import com.fendabex.drariria.model.cross.FullScreenBanner;
import com.fendabex.drariria.model.cross.MoreGamesBanner;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server API, called through Retrofit. Every userId that callers take from
 * DraririaSdk.getEncodedFullUserId is URL-encoded already, so it is marked encoded.
 */
public interface DraririaService {
  
  /**
   * Sends all six values as form fields in the body rather than in the URL. A null adId, for
   * example, is left out of the body altogether.
   */
  @POST("/session/init")
  @FormUrlEncoded
  Call<SessionInit> sessionInit(
      @Field("mediaId") String mediaId,
      @Field("udid") String udid,
      @Field("adid") String adId,
      @Field("time") String time,
      @Field("signature") String signature,
      @Field("packageName") String packageName);
  
  /**
   * 광고 제공 가능 여부를 판별한다.
   */
  @GET("/video-v2/status/unit/{unitId}")
  Call<UnitStatus> getVideoUnitStatus(@Path("unitId") String unitId, @Query("mediaId") String mediaId);
  
  /**
   * Mirrors getVideoUnitStatus for offerwall units. The unit id is a path segment that Retrofit
   * percent-encodes, and the media id is a query parameter.
   */
  @GET("/offerwall/v1/status/unit/{unitId}")
  Call<UnitStatus> getOfferwallUnitStatus(@Path("unitId") String unitId, @Query("mediaId") String mediaId);
  
  /**
   * Needs no arguments. Like getRewardedInterstitialMediaInfo and the cross calls, it sends
   * nothing of its own besides the path.
   */
  @GET("/video-v2/v5/info/media")
  Call<MediaInfo> getMediaInfoV3();
  
  /**
   * Retrofit percent-encodes both path values but not userId, which is marked encoded. childYN is
   * sent exactly as given, so its format is up to the caller.
   */
  @GET("/video-v2/v6/info/unit/{unitId}/networkGroup/{networkGroup}")
  Call<UnitInfo> getUnitInfo(@Path("unitId") String unitId, @Path("networkGroup") String networkGroup, @Query("childYN") String childYN, @Query(value = "userId", encoded = true) String userId);
  
  /**
   * The offerwall counterpart of getUnitInfo, with no network group segment.
   */
  @GET("/offerwall/v5/info/unit/{unitId}")
  Call<OfferwallUnitInfo> getOfferwallUnitInfo(@Path("unitId") String unitId, @Query("childYN") String childYN, @Query(value = "userId", encoded = true) String userId);
  
  /**
   * 고객 정보를 전송한다
   */
  @POST("/offerwall/v5/validateClient")
  Call<OfferwallEntryValidationResult> postValidateClient(@Query(value = "userId", encoded = true) String userId, @Query("emulator") boolean emulator, @Query("model") String model, @Query("installerName") String installerName);
  
  /**
   * 통계 정보를 전송한다.
   *
   * @param report 리포트 객체
   */
  @POST("/analytics/v2/report")
  Call<String> postAnalyticsReport(@Body AnalyticsReport report);
  
  /**
   * Cross promotion 초기화
   */
  @POST("/cross/init")
  Call<CrossInit> crossInit();
  
  /**
   * Cross promotion tracking
   */
  @POST("/cross/tracking")
  @FormUrlEncoded
  Call<Void> postTracking(@Field("userId") String userId, @Field("category") String category
      , @Field("action") String action, @Field("gotoMarket") boolean gotoMarket, @Field("destMediaId") int destMediaId);
  
  /**
   * 미디어 정보 읽어오기 (함께 즐겨요 광고)
   */
  @GET("/cross/moreGames")
  Call<MoreGamesBanner> getMoreGames();
  
  /**
   * 게임 종료시 광고 정보 읽어오기
   */
  @GET("/cross/endingPopup")
  Call<EndingBanner> getEndingPopup();
  
  /**
   * 전면광고정보 읽어오기
   */
  @GET("/cross/fullScreenPopup")
  Call<FullScreenBanner> getFullScreenPopup();
  
  /**
   * 비디오 reward 정보를 요청한다.
   *
   * @param unitId 비디오 유닛 아이디
   * @param network 네트워크 이름
   * @param instanceName 개별 광고 아이디
   * @param token 트랜잭션 토큰
   */
  @POST("/video-v2/reward/{unitId}/{network}/{instanceName}")
  @FormUrlEncoded
  Call<Void> postRequestReward(@Path("unitId") String unitId, @Path("network") String network, @Path("instanceName") String instanceName, @Field("token") String token, @Field("userId") String userId);
  
  /**
   * 비디오 통계 데이터 요청
   */
  @POST("/video-v2/statistics/unit/{unitId}/network/{networkId}/instance/{instanceName}/view")
  @FormUrlEncoded
  Call<Void> postVideoStatsView(@Path("unitId") String unitId, @Path("networkId") String networkId, @Path("instanceName") String instanceName, @Field(value = "userId", encoded = true) String userId, @Field("trId") String trId);
  
  @GET("/rewarded-interstitial/v1/info/media")
  Call<RewardedInterstitialMediaInfo> getRewardedInterstitialMediaInfo();
  
  /**
   * Takes the same four arguments, in the same roles, as getUnitInfo, under the
   * rewarded-interstitial path.
   */
  @GET("/rewarded-interstitial/v1/info/unit/{unitId}/networkGroup/{networkGroup}")
  Call<RewardedInterstitialUnitInfo> getRewardedInterstitialUnitInfo(@Path("unitId") String unitId, @Path("networkGroup") String networkGroup, @Query("childYN") String childYN, @Query(value = "userId", encoded = true) String userId);
  
  /**
   * Reports a view. The ids form the path, while userId and trId go in the body; userId is already
   * encoded, and Retrofit encodes trId.
   */
  @POST("/rewarded-interstitial/statistics/unit/{unitId}/network/{networkId}/instance/{instanceName}/view")
  @FormUrlEncoded
  Call<Void> postRewardedInterstitialStatsView(@Path("unitId") String unitId, @Path("networkId") String networkId, @Path("instanceName") String instanceName,
      @Field(value = "userId", encoded = true) String userId, @Field("trId") final String trId);
  
  @GET("/rewarded-interstitial/status/unit/{unitId}")
  Call<UnitStatus> getRewardedInterstitialUnitStatus(@Path("unitId") String unitId, @Query("mediaId") String mediaId);
  
  /**
   * Unlike the view and info calls, userId here is a plain field that Retrofit encodes itself. An
   * already percent-encoded id would therefore be encoded twice, for example "a%40b" sent as
   * "a%2540b". The same holds for postRequestReward and postTracking.
   */
  @POST("/rewarded-interstitial/reward/{unitId}/{network}/{instanceName}")
  @FormUrlEncoded
  Call<Void> postRequestRewardedInterstitialReward(@Path("unitId") String unitId, @Path("network") String network, @Path("instanceName") String instanceName, @Field("token") String token, @Field("userId") String userId);
  
  /**
   * Interstitial counterpart of getUnitInfo, with the same arguments; the reply type is
   * InterstitialInfo.
   */
  @GET("/interstitial/v3/info/unit/{unitId}/networkGroup/{networkGroup}")
  Call<InterstitialInfo> getIntersitialInfo(@Path("unitId") String unitId, @Path("networkGroup") String networkGroup, @Query("childYN") String childYN, @Query(value = "userId", encoded = true) String userId);
  
  /**
   * Unlike the video and rewarded-interstitial view reports, the path has no instance segment,
   * only unit and network.
   */
  @POST("/interstitial/statistics/unit/{unitId}/network/{networkId}/view")
  @FormUrlEncoded
  Call<Void> postInterstitialStatsView(@Path("unitId") String unitId, @Path("networkId") String networkId, @Field(value = "userId", encoded = true) String userId, @Field("trId") final String trId);
  
  /**
   * The argument is named deviceId but is sent as the userId query parameter, and Retrofit does
   * not encode it.
   */
  @GET("/offerwall/v5/offerwalls/done")
  Call<UserHistory> getUserHistory(@Query(value = "userId", encoded = true) String deviceId);
  
  /**
   * Offerwall rewarded-video unit info sits under the video path and takes the same arguments as
   * getUnitInfo.
   */
  @GET("/video-v2/v1/offerwall-rv/info/unit/{unitId}/networkGroup/{networkGroup}")
  Call<OfferwallRewardedVideoUnitInfo> getOfferwallRVUnitInfo(@Path("unitId") String unitId, @Path("networkGroup") String networkGroup, @Query("childYN") String childYN, @Query(value = "userId", encoded = true) String userId);
  
  /**
   * A null excludeAdType leaves that query parameter out of the URL. The user id is passed under
   * the parameter name deviceId.
   */
  @GET("/offerwall/v5/offerwalls")
  Call<OfferwallInfo> getOfferwallList(@Query(value = "userId", encoded = true) String deviceId, @Query("excludeAdType") String excludeAdType);
  
  /**
   * Takes the same two query values as getOfferwallList but returns Sponsorship data from the
   * sponsorship path.
   */
  @GET("/offerwall/v6/sponsorship/info")
  Call<Sponsorship> getSponsorshipList(@Query(value = "userId", encoded = true) String deviceId, @Query("excludeAdType") String excludeAdType);
  
  /**
   * The two int ids become path segments in their string form; for example, item 12 and creative 3
   * give .../item/12/creatives/3/user.
   */
  @GET("/offerwall/v2/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user")
  Call<SponsorshipValidateItem> sponsorshipValidateItemV2(@Path("itemId") int itemId, @Path("creativesId") int creativeId, @Query(value = "userId", encoded = true) String deviceId);
  
  /**
   * Its reply is OfferwallLandingInfo. adGroupId goes out as groupId and adCode as network, and
   * isNew is written as the text true or false.
   */
  @GET("/offerwall/v5/requestJoin")
  Call<OfferwallLandingInfo> getLandingInfo(@Query("campaignKey") String campaignKey, @Query("groupId") int adGroupId,
      @Query(value = "userId", encoded = true) String deviceId, @Query("network") String adCode, @Query("isNew") boolean isNew);
  
  /**
   * Uses the same campaignKey, network and groupId names that getLandingInfo puts in its query,
   * but sends them as form fields. The int argument is called actionId here yet is posted as
   * groupId.
   */
  @POST("/offerwall/v5/completeOffer")
  @FormUrlEncoded
  Call<CompleteOffer> requestComplete(@Field(value = "userId", encoded = true) String deviceId, @Field("network") String network,
      @Field("campaignKey") String campaignKey, @Field("groupId") int actionId);
  
  /**
   * 판매자 문의 요청
   */
  @POST("/offerwall/v2/inquire")
  @FormUrlEncoded
  Call<Void> requestInquiry(@Field("campaignKey") String campaignKey,
      @Field("adName") String adName,
      @Field("network") String adNetwork,
      @Field("name") String name,
      @Field("content") String content,
      @Field("email") String email,
      @Field(value = "userId", encoded = true) String deviceId,
      @Field("eventId") String eventId,
      @Field("phoneNum") String phoneNumber,
      @Field("attendDate") String visitTime,
      @Field("groupId") String actionId,
      @Field("itemId") String itemId,
      @Field("draririaTraceId") final String trId,
      @Field("orderId") String orderId);
}
