package com.ss.union.gamecommon.util;

/** Another name of UiUtils. */
public class UIUtils extends UiUtils {
}
