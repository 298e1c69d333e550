/*
 * Shared constants: API, WeChat and third-party app identifiers, a motto string, a tag base with
 * five numbered tags, and channel, platform and source identifiers. Several fields are static but
 * not final, so code can reassign them at runtime.
 */
package com.cw.resources;

/**
 * 公共常量配置
 */
public class Constants {
    public static final String apiKey = "YOUR_API_KEY";
    public static int appId = 100001;
    public static final String appMotto = "来自百思不得妹";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String thirdPartyAppId = "YOUR_APP_ID";

    public static final String tagBase = "bsddqj";
    public static final String tag0 = "bsddqj0";
    public static final String tag1 = "bsddqj1";
    public static final String tag2 = "bsddqj2";
    public static final String tag3 = "bsddqj3";
    public static final String tag4 = "bsddqj4";

    public static int channelId = 10000211;
    public static String platformId = "10005";
    public static String sourceName = "baisibudemei";
    public static String appSecret = "YOUR_APP_SECRET";
}
