package com.ss.union.sdk.antiaddiction.info;

/*
 * 实名认证信息
 * */
public class RealNameData extends RealNameBase {
}
