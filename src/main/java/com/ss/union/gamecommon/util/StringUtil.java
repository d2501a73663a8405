package com.ss.union.gamecommon.util;

/** Another name of StringUtils. */
public class StringUtil extends StringUtils {
}
