/*
 * Clickable text span that does nothing when clicked and draws its text in one fixed opaque color
 * without an underline.
 */
package com.renleria.vgmagazine.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {

	@Override
	public void onClick(View widget) {

	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setARGB(0xFF, 0xFD, 0x68, 0x30);
		ds.setUnderlineText(false);
	}
}
