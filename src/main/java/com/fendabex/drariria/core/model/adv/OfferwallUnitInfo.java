/*
 * Holds one unit's offerwall settings as read from the server. The nested RVConfig describes the
 * floating rewarded video. The class implements Serializable, so Java serialization of a unit info
 * also needs OfferwallDefaultConfig to be serializable, because the config list is a plain field.
 */
package com.fendabex.drariria.core.model.adv;

import java.io.Serializable;
import java.util.List;

/**
 * Offerwall settings of one unit: its tabs (offerwallDefaultConfig), theme and floating rewarded
 * video settings.
 */
public class OfferwallUnitInfo implements Serializable {
    boolean unitActive;
    boolean allowedFamilyPolicy;
    boolean monetized;
    /**
     * Read only through getGuid; this class neither checks nor builds the value.
     */
    String guid;
    /**
     * Theme name, e.g. "BLUE"; ResourceStyleUtils turns it into the resource name prefix.
     */
    String apiOfferwallThemeType;
    /**
     * One entry per offerwall tab, kept in the order the server sent them.
     */
    List<OfferwallDefaultConfig> offerwallDefaultConfig;
    /**
     * May be absent in the answer, in which case it is null and callers must check before reading
     * the video settings.
     */
    RVConfig rvConfig;

    public boolean isUnitActive() {
        return unitActive;
    }

    public boolean isAllowedFamilyPolicy() {
        return allowedFamilyPolicy;
    }

    public boolean isMonetized() {
        return monetized;
    }

    public String getGuid() {
        return guid;
    }

    public String getApiOfferwallThemeType() {
        return apiOfferwallThemeType;
    }

    public List<OfferwallDefaultConfig> getOfferwallDefaultConfig() {
        return offerwallDefaultConfig;
    }

    public RVConfig getRvConfig() {
        return rvConfig;
    }

    @Override
    public String toString() {
        // Prints the tab list and rvConfig through their own toString, so nested settings appear
        // in the log too.
        return "OfferwallUnitInfo{" +
                "unitActive=" + unitActive +
                ", allowedFamilyPolicy=" + allowedFamilyPolicy +
                ", monetized=" + monetized +
                ", guid='" + guid + '\'' +
                ", apiOfferwallThemeType='" + apiOfferwallThemeType + '\'' +
                ", offerwallDefaultConfig=" + offerwallDefaultConfig +
                ", rvConfig=" + rvConfig +
                '}';
    }

    /**
     * The floating rewarded video of the offerwall: the video unit it plays and what the reward
     * dialog says.
     */
    public static class RVConfig implements Serializable {
        /**
         * Gates the floating video; the other RVConfig fields matter only when it is true.
         */
        boolean rvUse;
        /**
         * The rewarded-video unit whose settings OfferwallRVInfo is built from and whose ad plays.
         */
        String rvUnitId;
        boolean rvDisableRewardUnit;
        String rvRewardedComment;

        public boolean isRvUse() {
            return rvUse;
        }

        public String getRvUnitId() {
            return rvUnitId;
        }

        public boolean isRvDisableRewardUnit() {
            return rvDisableRewardUnit;
        }

        public String getRvRewardedComment() {
            return rvRewardedComment;
        }

        @Override
        public String toString() {
            // Prints all four fields, so a logged config shows its complete state.
            return "RVConfig{" +
                    "rvUse=" + rvUse +
                    ", rvUnitId='" + rvUnitId + '\'' +
                    ", rvDisableRewardUnit=" + rvDisableRewardUnit +
                    ", rvRewardedComment='" + rvRewardedComment + '\'' +
                    '}';
        }
    }
}
