package com.ss.union.sdk.common.api.model;

/**
 * What an API task fills in: its error and the server's time, in seconds.
 */
public class BaseResult {
    public int errorCode;
    public String errorMsg;
    public String logId;
    /**
     * Seconds, not milliseconds; 0 until set.
     */
    public long serverTimestamp;
}
