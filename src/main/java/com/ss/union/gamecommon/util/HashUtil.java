package com.ss.union.gamecommon.util;

/** Another name of HashUtils. */
public class HashUtil extends HashUtils {
}
