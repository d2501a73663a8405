package com.ss.union.sdk.videoshare.uploader;

/**
 * The upload part of a share session. The recording is uploaded by GameSdkCore once the share is
 * confirmed, so this holds nothing yet.
 */
public class Uploader {
}
