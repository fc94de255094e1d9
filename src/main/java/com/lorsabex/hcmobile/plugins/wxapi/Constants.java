package com.lorsabex.hcmobile.plugins.wxapi;

import com.lorsabex.hcmobile.util.Util;

/**
 * The app's WeChat id and secret, from config.xml.
 */
public class Constants {
    public static String APPID = Util.getCordovaConfigTag("wechat_appId", "value");
    public static String APPSECRET = Util.getCordovaConfigTag("wechat_appSecret", "value");
}
