/*
 * A bare dialog that shows the dialog_charge layout in the ChargeDialogStyle theme; the back key
 * closes it, touching outside does not. It keeps the context passed in.
 */
package com.renleria.vgmagazine.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.renleria.vgmagazine.R;

public class RechargeDialog extends Dialog {
    private Context context = null;
    private Window window = null;

    public RechargeDialog(Context context) {
        super(context, R.style.ChargeDialogStyle);
        this.context = context;
    }

    /**
     * Uses the platform default theme instead of ChargeDialogStyle, and the cancelable value
     * passed here is replaced by setCancelable(true) in onCreate.
     */
    protected RechargeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge);
        setCancelable(true); // 可按返回键取消
        setCanceledOnTouchOutside(false); // 不能点击外部消失

        initUI();
    }

    private void initUI() {

    }
}
