/*
 * Holds a fixed JSON text with three sections, cm_config, ct_config and cu_config. Each section
 * gives is_enable, need_data_mobile, timeout_sec and need_read_phone_permission.
 */
package com.ss.union.sdk.article.base;

import com.ss.union.gamecommon.util.BaseConfig;

public class CarrierConfig extends BaseConfig {
    /**
     * All three sections are enabled with timeout_sec 3 and need_read_phone_permission 0. Only
     * cm_config has need_data_mobile set to 0. The field is public and non-final, so any caller
     * can replace the whole text.
     */
    public static String carrierConfig = "{\n" +
            "    \"cm_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":0,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    },\n" +
            "    \"ct_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":1,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    },\n" +
            "    \"cu_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":1,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    }\n" +
            "}";
}
