// Stand-in for PlatformConfig of the Umeng share SDK (com.umeng.socialize), written from its callers.
package com.umeng.socialize;

/** Takes the app keys of the share targets; this stand-in reaches no target, so it needs none. */
public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
