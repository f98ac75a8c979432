package com.inmobi.ads;

/**
 * Stand-in for InMobi's load result (the InMobi ads SDK, which we don't have): the reason a load
 * failed.
 */
public class InMobiAdRequestStatus {

    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
