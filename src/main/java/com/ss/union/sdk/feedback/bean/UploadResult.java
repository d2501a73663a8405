package com.ss.union.sdk.feedback.bean;

/**
 * Where an uploaded picture is stored.
 */
public class UploadResult {
    /**
     * One result is made per entry of the reply's urls array, in the same order.
     */
    public String url;
}
