// Stand-in for bean.SHARE_MEDIA of the Umeng share SDK (com.umeng.socialize), written from its callers.
package com.umeng.socialize.bean;

/** The share targets, each with the app that has to be installed for it (MORE: any app that takes a share). */
public enum SHARE_MEDIA {
    QQ("QQ"), QZONE("QQ"), SINA("微博"), WEIXIN("微信"), WEIXIN_CIRCLE("微信"), MORE(null);

    private final String appName;

    SHARE_MEDIA(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
