/*
 * Centered message dialog that reuses the progress dialog style with its own layout. createDialog
 * stores each new instance in a static field, and setMessage writes into that stored dialog, so
 * setMessage must be called after createDialog.
 */
package com.android.jalnoren.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.android.jalnoren.R;

/**
 * 自定义 Dialog
 *
 */
public class ToastDialog extends Dialog {

    /**
     * Holds the dialog most recently built by createDialog. It is replaced on each call.
     */
    private static ToastDialog customProgressDialog = null;
    private Context context = null;

    public ToastDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ToastDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ToastDialog createDialog(Context context) {
        customProgressDialog = new ToastDialog(context, R.style.OnionProgressDialog);
        customProgressDialog.setContentView(R.layout.toast_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }

    }

    public ToastDialog setMessage(String strMessage) {
        // Reads tipTextView from the most recently created dialog, not from this. If the layout
        // lacks that view, the text is skipped.
        TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.tipTextView);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
