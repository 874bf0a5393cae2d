/*
 * Centered progress dialog built from a fixed layout and style. createDialog builds a new
 * instance, stores it in a static field and returns it. setMessage then writes into that stored
 * dialog, so it must be called after createDialog.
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
public class OnionProgressDialog extends Dialog {

    /**
     * Holds the dialog most recently built by createDialog. It is replaced on each call.
     */
    private static OnionProgressDialog customProgressDialog = null;
    private Context context = null;

    public OnionProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OnionProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static OnionProgressDialog createDialog(Context context) {
        customProgressDialog = new OnionProgressDialog(context, R.style.OnionProgressDialog);
        customProgressDialog.setContentView(R.layout.onion_progress_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }

    }

    public OnionProgressDialog setMessage(String strMessage) {
        // The view is looked up in the static instance, not in this, so the text lands in the most
        // recently created dialog. If the layout has no tv_msg, the message is not set.
        TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.tv_msg);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
