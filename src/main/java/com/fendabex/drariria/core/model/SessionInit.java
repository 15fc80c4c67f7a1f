/*
 * Holds a session key and a child-media flag; the flag is a boxed Boolean that starts as false and
 * is returned as is.
 */
package com.fendabex.drariria.core.model;

public class SessionInit {
    private String sessionKey;
    private Boolean isChildMedia = false;

    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String toString() {
        return "SessionInit{" +
                "sessionKey='" + sessionKey + '\'' +
                "isChildMedia='" + isChildMedia + '\'' +
                '}';
    }

    public Boolean isChildMedia(){
        return isChildMedia;
    }
}
