/*
 * Holds the server's entry check with getters only; the caller combines result and code to decide
 * on entry.
 */
package com.fendabex.drariria.core.model.adv;

/**
 * Answer of the client validation. Entry is allowed only when result is true and code is 1;
 * otherwise clientTitle and clientMessage are shown to the user.
 */
public class OfferwallEntryValidationResult {
    boolean result;
    int code;
    String message;
    String clientTitle;
    /**
     * Paired with clientTitle as the text of the message that is shown when entry is refused.
     */
    String clientMessage;

    public boolean isResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public String getClientMessage() {
        return clientMessage;
    }
}
