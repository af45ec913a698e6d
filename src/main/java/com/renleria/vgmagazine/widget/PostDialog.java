/*
 * Shows a text-entry dialog with send and cancel buttons, opening the soft keyboard shortly after
 * it appears and hiding it on dismiss. The send click listener must be passed to setListener
 * before the dialog is first shown, because initUI, run once from onCreate, copies it onto the
 * send view. The input field exists only after that first creation, so getText and setText need
 * the dialog to have been shown once.
 */
package com.renleria.vgmagazine.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renleria.vgmagazine.R;

import java.util.Timer;
import java.util.TimerTask;

public class PostDialog extends Dialog {
    private Context context;
    private EditText et;
    private TextView tv_cancel, tv_send;
    /**
     * Holds the send handler only until initUI attaches it to tv_send; it is not read again after
     * that.
     */
    private View.OnClickListener listener;
    private TextView post_title;

    public PostDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post);
        initUI();
    }

    private void initUI() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et = (EditText) findViewById(R.id.et);
        post_title = (TextView) findViewById(R.id.post_title);
        // Uses whatever listener is stored at this moment, so calling setListener after the first
        // show does not change the send button, and a null value leaves it with no click handler.
        tv_send.setOnClickListener(listener);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the draft before closing, so reopening the same instance starts
                // with an empty field.
                et.setText("");
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // A new Timer thread is started on every show and is cancelled once its single task runs.
        final Timer timer = new Timer();
        // Delay so the soft keyboard opens once the dialog window is attached
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The task runs on the Timer's own thread about 100 ms after scheduling, not on
                // the thread that called show.
                inputManager.showSoftInput(et, InputMethodManager.RESULT_SHOWN);
                inputManager.toggleSoftInput(InputMethodManager.RESULT_SHOWN, InputMethodManager.HIDE_IMPLICIT_ONLY);
                timer.cancel();
            }
        }, 100);
        super.show();
    }

    @Override
    public void dismiss() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
        // The keyboard is hidden through et's window token before super.dismiss removes the dialog
        // window.
        super.dismiss();
    }


    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public String getText() {
        // Surrounding whitespace is dropped, so input of only spaces returns an empty string.
        return et.getText().toString().trim();
    }

    public void setText(String string) {
        et.setText(string);
    }


}
