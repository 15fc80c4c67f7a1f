/*
 * Serializable record describing one promoted app ad: its ids, store and ad type, title, two image
 * URLs, link, package id, referrer and priority. Every field has a getter, but only the two image
 * URLs have setters, so within this class all other fields are fixed once an instance exists and
 * keep Java defaults (0 or null) unless filled from outside.
 */
package com.fendabex.drariria.model.cross;

import java.io.Serializable;

public class DisplayAd implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after changes to the class that keep this
     * value.
     */
    private static final long serialVersionUID = -1864678649596325626L;

    private int itemId;
    private int sourceMediaId;
    private String storeType;
    private String adType;
    private String title;
    private String verticalImageUrl;
    private String horizontalImageUrl;
    private String link;
    private String packageId;
    private String referrer;
    /**
     * Stays 0 when never assigned.
     */
    private int priority;

    public String getAdType() {
        return adType;
    }

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    public int getItemId() {
        return itemId;
    }

    public String getLink() {
        return link;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getPriority() {
        return priority;
    }

    public String getReferrer() {
        return referrer;
    }

    public int getSourceMediaId() {
        return sourceMediaId;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getTitle() {
        return title;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    /**
     * One of only two mutators, letting callers replace an image URL on an existing instance.
     */
    public void setHorizontalImageUrl(String horizontalImageUrl) {
        this.horizontalImageUrl = horizontalImageUrl;
    }

    public void setVerticalImageUrl(String verticalImageUrl) {
        this.verticalImageUrl = verticalImageUrl;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one shows as 'null', not empty.
        return "DisplayAd{" +
                "itemId=" + itemId +
                ", sourceMediaId=" + sourceMediaId +
                ", storeType='" + storeType + '\'' +
                ", adType='" + adType + '\'' +
                ", title='" + title + '\'' +
                ", verticalImageUrl='" + verticalImageUrl + '\'' +
                ", horizontalImageUrl='" + horizontalImageUrl + '\'' +
                ", link='" + link + '\'' +
                ", packageId='" + packageId + '\'' +
                ", referrer='" + referrer + '\'' +
                ", priority=" + priority +
                '}';
    }
}
