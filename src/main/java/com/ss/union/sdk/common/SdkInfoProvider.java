package com.ss.union.sdk.common;

import com.ss.union.gamecommon.net.KeyValue;

import java.util.List;

/**
 * Supplies the parameters every request to the backend carries.
 */
public interface SdkInfoProvider {
    String getExtraData();

    void addCommonParams(List<KeyValue> params, boolean isSecure);
}
