/*
 * Static wrappers over android.util.Log that prefix each tag with a shared app tag and log only
 * when the compile-time isDebug flag is set; while it is false, every call returns without
 * logging.
 */
package com.renleria.vgmagazine.utils;

import android.util.Log;

public class Logs {

	public static final String Tag = "vgtime-android";

	public static final boolean isDebug = false;

	public static void logv(String tag, String text) {
		if (isDebug) {
			// Example: logv("Net", "x") logs under the tag "vgtime-android - Net".
			Log.v(Tag + " - " + tag, text);
		}
	}

	public static void logd(String tag, String text) {
		if (isDebug) {
			Log.d(Tag + " - " + tag, text);
		}
	}

	public static void loge(String tag, String text) {
		if (isDebug) {
			Log.e(Tag + " - " + tag, text);
		}
	}

	public static void logi(String tag, String text) {
		if (isDebug) {
			Log.i(Tag + " - " + tag, text);
		}
	}

	public static void logw(String tag, String text) {
		if (isDebug) {
			Log.w(Tag + " - " + tag, text);
		}
	}

}
