package com.nordenor.android.sdk.statistics;

/**
 * Events the SDK reports through StatisticsSender; the code leads the data field.
 */
public enum StatisticsEvent {
    /**
     * Codes are strings, so the leading zero stays: "01", not 1.
     */
    AD_LOAD_FAILED("01", "Ad load failed");

    private final String code;
    private final String message;

    StatisticsEvent(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
