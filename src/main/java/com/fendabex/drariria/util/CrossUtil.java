package com.fendabex.drariria.util;

import drariria.facade.DraririaSdk;

public class CrossUtil {

    /**
     * Valid here only means the DraririaSdk instance reports having an activity.
     */
    public static boolean DraririaInstanceValid(){
         return DraririaSdk.getInstance().hasActivity();
    }


    public static String getDraririaMediaId(){
        return DraririaSdk.getInstance().getMediaId();
    }
}
