/*
 * Single-method callback that passes one T value back; DialogUtils hands it on to SubscribeDialog.
 */
package com.renleria.vgmagazine.interf;

public interface BuyCallBack<T> {
	public void back(T msg);
}
