package com.ss.union.sdk.antiaddiction.info;

/**
 * A real-name submission for a logged-in user.
 */
public class TokenIdentifyInfo extends RealNameBase {
    public String userId;
    public String token;
}
