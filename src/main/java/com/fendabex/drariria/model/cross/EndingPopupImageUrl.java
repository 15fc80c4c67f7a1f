/*
 * Holds the item id and the vertical and horizontal image URLs of a popup image, readable only
 * through getters and printable with toString; unlike DisplayAd, it is not Serializable.
 */
package com.fendabex.drariria.model.cross;

public class EndingPopupImageUrl {
    private int itemId;
    private String verticalImageUrl;
    private String horizontalImageUrl;

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    public int getItemId() {
        return itemId;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    @Override
    public String toString() {
        return "EndingPopupImageUrl{" +
                "itemId=" + itemId +
                ", verticalImageUrl='" + verticalImageUrl + '\'' +
                ", horizontalImageUrl='" + horizontalImageUrl + '\'' +
                '}';
    }
}
