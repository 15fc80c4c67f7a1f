/*
 * Carries the server's answer to a join request: a numeric code and a result flag, a message plus
 * a title and text for the user, the URL to open, and whether the campaign is to be removed or
 * swapped for a refreshed campaign with its own URL.
 */
package com.fendabex.drariria.core.model.adv;

/**
 * Reply to the requestJoin call made by DraririaService.getLandingInfo. It has no setters, and all
 * fields are package-private.
 */
public class OfferwallLandingInfo {
  public static final int ERR_DUPLICATE_TRANSACTION = 3100;
  public static final int ERR_NOT_ATTEND = 4100;
  public static final int ERR_CAMPAIGN_END = 6100;
  
  int code;
  boolean result;
  String message;
  String clientTitle;
  String clientMessage;
  String actionUrl;
  boolean campaignRemove;
  /**
   * Null unless filled in, like every object field here, because the class declares no
   * initializers or setters. Check it before use.
   */
  OfferwallItem refreshCampaign;
  String refreshActionUrl;
  
  public String getActionUrl() {
    return actionUrl;
  }
  
  public String getClientMessage() {
    return clientMessage;
  }
  
  public String getClientTitle() {
    return clientTitle;
  }
  
  public int getCode() {
    return code;
  }
  
  public String getMessage() {
    return message;
  }
  
  public String getRefreshActionUrl() {
    return refreshActionUrl;
  }
  
  public OfferwallItem getRefreshCampaign() {
    return refreshCampaign;
  }
  
  public boolean isCampaignRemove() {
    return campaignRemove;
  }
  
  public boolean isResult() {
    return result;
  }
  
  /**
   * Joins every field in declaration order. The nested refreshCampaign is printed through its own
   * toString.
   */
  @Override
  public String toString() {
    return "OfferwallLandingInfo{" +
        "code=" + code +
        ", result=" + result +
        ", message='" + message + '\'' +
        ", clientTitle='" + clientTitle + '\'' +
        ", clientMessage='" + clientMessage + '\'' +
        ", actionUrl='" + actionUrl + '\'' +
        ", campaignRemove=" + campaignRemove + '\'' +
        ", refreshCampaign=" + refreshCampaign + '\'' +
        ", refreshActionUrl=" + refreshActionUrl +
        '}';
  }
}
