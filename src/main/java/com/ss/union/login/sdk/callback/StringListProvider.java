/*
 * Contract for any source that supplies a list of strings on request.
 */
package com.ss.union.login.sdk.callback;

import java.util.List;

/**
 * 字符串列表提供者接口
 */
public interface StringListProvider {
    List<String> getStrings();
}
