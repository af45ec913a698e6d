// Stand-in for WalleChannelReader of the Walle library (com.meituan.android.walle), written from its callers.
package com.meituan.android.walle;

import android.content.Context;

/** Reads the sales channel written into the installed APK by the channel packaging tool. */
public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** The APK's channel, or null: no APK built here has a channel written into it. */
    public static String getChannel(Context context) {
        return null;
    }
}
