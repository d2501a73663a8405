package com.ss.union.gamecommon.util;

/** Base of the SDK's built-in configuration holders. */
public class BaseConfig {
}
