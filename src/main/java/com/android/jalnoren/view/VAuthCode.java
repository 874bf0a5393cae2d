/*
 * A verification-code input widget with an SMS send button, a voice send button and a countdown
 * shared by both. A click disables buttons first and then notifies the AuthListener. The host
 * answers with startCounter when the send succeeded, or with setSendAuthFail to re-enable what the
 * click disabled. Each counter tick writes the remaining count into the SMS button or the voice
 * label, chosen by isVoiceAuth. When the counter stops, both buttons are re-enabled and the voice
 * prompt is hidden again.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnoren.base.TimeCounter;
import com.android.jalnoren.R;
import com.zenbeno.util.F;

/**
 * 验证码 通用 样式
 * <p/>
 * [ |请输入验证码]                                        [|发送语音验证码]
 * <p/>
 * <p/>
 * [ | 00:20 重新发送]                                        [|发送语音验证码]
 * <p/>
 * <p/>
 * [ | 验证码已发送 ]  [|重新发送]                          [    重新发送  ]
 *
 */
public class VAuthCode extends FrameLayout {
    private EditText edtAuth;
    private TextView tvSendMsg, tvSendVoice, tvVoicePhone, tvVoiceTime;
    private View vgSendVoice, vgVoice;

    /**
     * Built once by initCounter during init, reused for every send, and destroyed in
     * onDetachedFromWindow.
     */
    private TimeCounter mCounter;

    private AuthListener mAuthListener;

    /**
     * Set by startCounter and read on every tick, so it must be set before the counter starts.
     */
    private boolean isVoiceAuth;

    public EditText getEdtAuth() {
        return edtAuth;
    }

    public VAuthCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflated without a parent and attached by addView at the end of init, after the click
        // handlers and the counter are set up.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.v_auth_code, null, false);
        edtAuth = F.Find(v, R.id.edtAuth);

        vgSendVoice = F.Find(v, R.id.vgSendVoice);
        tvSendVoice = F.Find(v, R.id.tvSendVoice);

        vgVoice = F.Find(v, R.id.vgVoice);
        tvVoiceTime = F.Find(v, R.id.tvVoiceTime);
        tvVoicePhone = F.Find(v, R.id.tvVoicePhone);

        tvSendMsg = F.Find(v, R.id.tvSendMsg);

        tvSendMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click changes nothing, so no button is disabled for a send
                // that will never be reported.
                if (mAuthListener != null) {
                    // Passing false disables both buttons, because an SMS send blocks voice sends
                    // too. The voice click passes true, which disables only the SMS button.
                    setVoiceBtnDisable(false);
                    mAuthListener.onSendMsg();
                }
            }
        });
        tvSendVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuthListener != null) {
                    setVoiceBtnDisable(true);
                    mAuthListener.onSendVoice();
                }
            }
        });
        initCounter();
        addView(v);
    }

    public void addAuthChangeListener(TextWatcher watcher) {
        edtAuth.addTextChangedListener(watcher);
    }

    public void setmAuthListener(AuthListener mAuthListener) {
        this.mAuthListener = mAuthListener;
    }

    public void disableSendMsgBtn() {
        tvSendMsg.setEnabled(false);
    }

    /**
     * 开始发送,启动计时器
     */
    public void startCounter(boolean isVoiceAuth) {
        this.isVoiceAuth = isVoiceAuth;
        setVoiceBtnDisable(isVoiceAuth);
        mCounter.startCounter();
    }

    /**
     * 发起语音验证后,显示拨号电话
     */
    public void setVoicePhone(String phone) {
        // Swaps the voice send group for the call prompt group; onTimeStop swaps them back.
        tvVoicePhone.setText("请注意接听 " + phone + "的电话");
        vgVoice.setVisibility(View.VISIBLE);
        vgSendVoice.setVisibility(View.GONE);
    }

    /**
     * Mirrors setVoiceBtnDisable. The SMS path disabled the SMS button through setEnabled alone,
     * so here it is re-enabled the same way, without a color change.
     */
    public void setSendAuthFail(boolean isVoiceAuth) {
        if (isVoiceAuth) {
            setBtnEnable(tvSendMsg, true);
        } else {
            setBtnEnable(tvSendVoice, true);
            tvSendMsg.setEnabled(true);
        }
    }

    /**
     * 获取验证码输入内容
     */
    public String getAuth() {
        // Returns an empty string when nothing but whitespace was typed.
        return edtAuth.getText().toString().trim();
    }


    /**
     * On the SMS path the SMS button keeps its color while disabled, because its label shows the
     * countdown; the voice button is greyed.
     */
    private void setVoiceBtnDisable(boolean isVoiceAuth) {
        if (isVoiceAuth) {
            setBtnEnable(tvSendMsg, false);
        } else {
            tvSendMsg.setEnabled(false);
            setBtnEnable(tvSendVoice, false);
        }
    }

    private void initCounter() {
        mCounter = new TimeCounter(60L, TimeCounter.Type.DOWN, new TimeCounter.Listener() {
            @Override
            public void onCount(long count) {
                onTimeRun(count);
            }

            @Override
            public void onStop() {
                onTimeStop();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCounter.destroy();
    }

    private void onTimeRun(long time) {
        if (isVoiceAuth) {
            // With count 42, voice mode shows "语音验证码已发送 42s" with "42s" colored, and SMS mode sets
            // the button text to "|  42S".
            tvVoiceTime.setText(generateProfit(time + "s"));
        } else {
            tvSendMsg.setText("|  " + time + "S");
        }
    }

    private void onTimeStop() {
        // Both buttons are re-enabled and colored here, whichever path started the counter.
        setBtnEnable(tvSendMsg, true);
        setBtnEnable(tvSendVoice, true);
        vgSendVoice.setVisibility(View.VISIBLE);
        vgVoice.setVisibility(View.GONE);

        tvSendMsg.setText("|    重新发送");
    }

    /**
     * Enabled buttons take the primary color and disabled ones the divid color, so state and color
     * change together.
     */
    private void setBtnEnable(TextView tv, boolean enable) {
        tv.setEnabled(enable);
        if (enable) {
            tv.setTextColor(getResources().getColor(R.color.primary));
        } else {
            tv.setTextColor(getResources().getColor(R.color.divid));
        }
    }

    private SpannableString generateProfit(String time) {
        StringBuilder sb = new StringBuilder();
        String pre = "语音验证码已发送 ";
        sb.append(pre);
        // The prefix is eight characters plus a space, so start is 9. For "42s", end is 12 and
        // only the count gets colored.
        int start = sb.length();
        int end = start + time.length();
        sb.append(time);

        SpannableString ss = new SpannableString(sb.toString());
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary));
        ss.setSpan(foreColorSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Each callback runs after the matching buttons are already disabled; the host must call
     * startCounter or setSendAuthFail to move the widget on.
     */
    public interface AuthListener {
        public void onSendVoice();

        public void onSendMsg();
    }

}
