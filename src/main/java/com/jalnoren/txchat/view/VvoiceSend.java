package com.jalnoren.txchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The hint shown over the chat while a voice message is recorded; hidden until then.
 */
public class VvoiceSend extends FrameLayout {

    public VvoiceSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView tv = new TextView(context);
        tv.setText("手指上滑,取消发送");
        // Centered in the frame, at its text size.
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // GONE takes no space in the layout until recording shows it.
        setVisibility(GONE);
    }
}
