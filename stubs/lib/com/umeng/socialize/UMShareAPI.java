// Stand-in for UMShareAPI of the Umeng share SDK (com.umeng.socialize), written from its callers.
package com.umeng.socialize;

import android.content.Context;

/** The share service, one per process. */
public final class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }
}
