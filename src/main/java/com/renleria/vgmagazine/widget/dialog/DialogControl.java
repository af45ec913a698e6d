/*
 * Contract for showing a waiting ProgressDialog with default, resource or string text, and hiding
 * it.
 */
package com.renleria.vgmagazine.widget.dialog;

import android.app.ProgressDialog;

public interface DialogControl {
    ProgressDialog showWaitDialog();

    ProgressDialog showWaitDialog(int resid);

    ProgressDialog showWaitDialog(String text);

    void hideWaitDialog();
}
