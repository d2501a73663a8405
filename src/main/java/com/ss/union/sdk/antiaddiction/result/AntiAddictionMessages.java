/*
 * Anti-addiction result type whose instance initializer registers messages for codes -5001 to
 * -5005 in the inherited errorMessages map, alongside a limit level and a flag.
 */
package com.ss.union.sdk.antiaddiction.result;

public class AntiAddictionMessages extends com.ss.union.sdk.common.result.BaseResult {

    {
        errorMessages.put(-5001, "未成年用户的当天累计在线时长已达到上限");
        errorMessages.put(-5002, "未成年用户在22:00-8:00期间禁止进入游戏");
        errorMessages.put(-5003, "游客不能重复体验而导致游客创建失败");
        errorMessages.put(-5004, "游客的体验时长已达到上限");
        errorMessages.put(-5005, "游戏时长用尽前置提醒，还剩余多长时间");
    }

    public int limitLevel = 0;
    public boolean limitEnabled;
}
