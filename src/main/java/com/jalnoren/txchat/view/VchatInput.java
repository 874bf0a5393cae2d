/*
 * Runs the chat input bar as a small mode machine over TEXT, VOICE, EMOJI, GIF, MORE and NONE,
 * where updateView first undoes the current mode through leaveCurrentMode and then shows the views
 * of the new one. Button clicks, edit-box focus and the emoji tab strip drive the mode changes.
 * Send actions, voice press and release, and emoji picks are forwarded to the ChatContract.View
 * given to setChatview, which must be set before any of them fire. The context must be a
 * FragmentActivity, because construction already swaps in the first emoji fragment; chatType is
 * read once at construction and picks which analytics event id each action logs.
 */
package com.jalnoren.txchat.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.FmControl;
import com.jalnoren.mychat.utils.SmileUtils;
import com.jalnoren.txchat.contract.ChatContract;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.FmEmoji;
import com.android.jalnoren.R;
import com.android.jalnoren.view.HorizontalListView;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.util.F;
import com.zenbeno.util.SpUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VchatInput extends FrameLayout implements View.OnClickListener {

    private View btnVoice;
    private View btnKeyboard;
    private TextView tvVoice;
    private View btnMore;
    private View btnSend;
    private View btnPicture;
    private View btnSendPk;
    private View btnSendRedbag;
    private View btnRequestRedbag;
    private View emojiPanel;
    private View morePanel;
    private View textPanel;
    private EditText edt;
    private ImageView btnEmoji;
    private FmControl fmCtrl;

    /**
     * Starts as TEXT, so an early updateView(TEXT) does nothing until some other mode has been
     * entered.
     */
    private InputMode inputMode = InputMode.TEXT;
    private ChatContract.View mChatview;
    /**
     * Tab number of the fragment shown in the emoji container; it is 0 until the first
     * setSelectFragment, so the call with tab 1 at construction always runs.
     */
    private int mTableIndex;

    /**
     * True from a press on the voice label until its release or cancel.
     */
    private boolean isHoldVoiceBtn;

    private HorizontalListView gv_list;
    private EmjioImageAdpter emjioImageAdpter;

    List<View> gifPageList = new ArrayList<>();
    /**
     * 视图容器
     */
    private ViewGroup vgGifIndicator;
    /**
     * Types 1 and 2 select distinct analytics ids; any other value logs the second set for most
     * actions and logs nothing when the edit box gains focus.
     */
    private int chatType = 0;

    public VchatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    private void initViews() {
        // With attachToRoot true the inflater returns this view, so v is the input bar itself and
        // the lookups below search its new children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.v_chat_input, this, true);
        chatType = AlaApplication.getInstance().getCurrentChatType();

        btnVoice = F.Find(v, R.id.btnVoice);
        btnEmoji = (ImageView) F.Find(v, R.id.btnEmoji);
        tvVoice = (TextView) F.Find(v, R.id.tvVoice);

        textPanel = F.Find(v, R.id.text_panel);
        edt = (EditText) F.Find(v, R.id.edt);
        btnKeyboard = F.Find(v, R.id.btnKeyboard);
        btnMore = F.Find(v, R.id.btn_more);
        btnSend = F.Find(v, R.id.btn_send);

        morePanel = F.Find(v, R.id.morePanel);
        emojiPanel = F.Find(v, R.id.emojiPanel);

        btnPicture = F.Find(v, R.id.btn_picture);
        btnSendPk = F.Find(v, R.id.btn_send_pk);
        btnSendRedbag = F.Find(v, R.id.btn_send_redbag);
        btnRequestRedbag = F.Find(v, R.id.btn_request_redbag);


        gv_list = (HorizontalListView) F.Find(v,R.id.gv_list);

        List<OnLineGifBean.EmoticonPacket> emoticonPackets = null;
        // Emoticon packets come from a stored object; when nothing is stored the adapter receives
        // null and shows only the emoji and GIF tabs.
        OnLineGifBean gifBean = (OnLineGifBean) SpUtil.readObject(AlaApplication.getInstance(), "facegif_list");
        if (gifBean != null) {
            emoticonPackets = gifBean.getEmoticonPackets();
        }
        emjioImageAdpter = new EmjioImageAdpter(emoticonPackets,getContext());
        gv_list.setAdapter(emjioImageAdpter);

        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Highlights the tapped tab, then shows fragment tab id + 1; id equals position,
                // so position 0 opens tab 1, position 1 opens tab 2, and the first packet opens
                // tab 3.
                HorizontalListView hListView =  (HorizontalListView) parent;
                EmjioImageAdpter adpter = (EmjioImageAdpter) hListView.getAdapter();
                adpter.setSelectedIndex(position);
                adpter.notifyDataSetChanged();
                setSelectFragment((int) id + 1);
                // Only the first tab means built-in emoji; the GIF tab and every packet tab share
                // GIF mode, which shows the same panel.
                if(position==0){
                    if(inputMode  != InputMode.EMOJI)
                        updateView(InputMode.EMOJI);
                }else{
                    if(inputMode  != InputMode.GIF)
                        updateView(InputMode.GIF);
                }
            }
        });

        // Shows emoji fragment tab 1 during construction, which is why the context must already be
        // a FragmentActivity here.
        setSelectFragment(1);

        tvVoice.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts voice recording through the chat view and a release ends it;
                // returning true consumes the gesture so that this listener keeps receiving its
                // later events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isHoldVoiceBtn = true;
                        updateVoiceView();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                    }
                    break;
                    // A cancelled gesture ends recording the same way as a release.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        isHoldVoiceBtn = false;
                        updateVoiceView();
                    }
                    break;
                }

                return true;
            }
        });

        edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-empty text swaps the more button for the send button, and clearing the box
                // swaps them back.
                String str = s.toString();
                setSendBtn(TextUtils.isEmpty(str) ? false : true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to text mode, which first closes any emoji, more or voice
                // view; losing focus does nothing here.
                if (hasFocus) {
                    updateView(InputMode.TEXT);
                    if (chatType == 1) {
                        MobclickAgent.onEvent(v.getContext(),"click_39");
                    }else if(chatType == 2){
                        MobclickAgent.onEvent(v.getContext(),"click_49");
                    }
                }
            }
        });
        btnVoice.setOnClickListener(this);
        btnKeyboard.setOnClickListener(this);
        btnEmoji.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendPk.setOnClickListener(this);
        btnPicture.setOnClickListener(this);
        btnSendRedbag.setOnClickListener(this);
        btnRequestRedbag.setOnClickListener(this);
        edt.setOnClickListener(this);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    public void setInputMode(InputMode mode) {
        updateView(mode);
    }

    public void setChatview(ChatContract.View chatView) {
        this.mChatview = chatView;
    }

    public Editable getText() {
        return edt.getText();
    }

    public void setText(String text) {
        edt.setText(text);
    }

    /**
     * Returns early on the current mode, so the toggles must ask for a different mode. The old
     * mode's views are hidden before inputMode changes, because leaveCurrentMode reads inputMode
     * to decide what to undo.
     */
    private void updateView(InputMode mode) {
        if (mode == inputMode)
            return;

        leaveCurrentMode();

        inputMode = mode;

        switch (mode) {
            case NONE:
                break;
            case VOICE: {
                tvVoice.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.GONE);
                btnVoice.setVisibility(View.GONE);
                btnKeyboard.setVisibility(View.VISIBLE);

                // Voice mode always shows the more button in place of send, whatever text is left
                // in the box.
                setSendBtn(false);
            }
            break;
            case TEXT: {
                // The soft keyboard is requested only when the box actually took focus.
                if (edt.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            break;
            case EMOJI: {
                if (chatType == 1) {
                    MobclickAgent.onEvent(getContext(),"click_40");
                }else {
                    MobclickAgent.onEvent(getContext(),"click_50");
                }
                emojiPanel.setVisibility(View.VISIBLE);
                btnEmoji.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
                break;
            }
            // GIF shows the same panel as EMOJI; which fragment fills it is decided by the tab
            // click, not here.
            case GIF:
                emojiPanel.setVisibility(View.VISIBLE);
                btnEmoji.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
                break;
            case MORE: {
                morePanel.setVisibility(View.VISIBLE);
                if (chatType == 1) {
                    MobclickAgent.onEvent(getContext(), "click_41");
                }else {
                    MobclickAgent.onEvent(getContext(), "click_51");
                }
                break;
            }
        }
    }

    private void leaveCurrentMode() {
        switch (inputMode) {
            case NONE:
                break;
            case VOICE: {
                tvVoice.setVisibility(View.GONE);
                textPanel.setVisibility(View.VISIBLE);
                btnVoice.setVisibility(View.VISIBLE);
                btnKeyboard.setVisibility(View.GONE);
            }
            break;
            case TEXT: {
                // Needs an Activity context; with no current focus, the edit box's window token
                // is used.
                View view = ((Activity) getContext()).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow((view != null ? view : edt).getWindowToken(), 0);
                // Focus is cleared after the keyboard is hidden, so a later tap on the box fires
                // the focus listener again.
                edt.clearFocus();
            }
            break;
            case EMOJI: {
                emojiPanel.setVisibility(View.GONE);
                btnEmoji.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                break;
            }
            case GIF: {
                emojiPanel.setVisibility(View.GONE);
                btnEmoji.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                break;
            }
            case MORE: {
                morePanel.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void setSendBtn(boolean isSendVisible) {
        if (isSendVisible) {
            btnMore.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        } else {
            btnMore.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mChatview: each press calls startSendVoice and each release or cancel calls
     * endSendVoice, and the label text is switched to match.
     */
    private void updateVoiceView() {
        if (isHoldVoiceBtn) {
            tvVoice.setText("松开结束");
            mChatview.startSendVoice();
        } else {
            tvVoice.setText("按住说话");
            mChatview.endSendVoice();
        }
    }

    /**
     * Builds the names ee_1 through ee_getSum in order; a count of zero or less gives an empty
     * list.
     */
    private List<String> getEmojiRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        String filename = "ee_";
        for (int x = 1; x <= getSum; x++) {
            filename = "ee_" + x;
            reslist.add(filename);

        }
        return reslist;

    }

    public enum InputMode {
        TEXT, VOICE, EMOJI, GIF, MORE, NONE
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Toggles: from MORE it returns to TEXT, and from any other mode it opens MORE.
                updateView(inputMode != InputMode.MORE ? InputMode.MORE : InputMode.TEXT);
                break;

            case R.id.btn_send:
                // Sends the box text as it stands; the box is not cleared here.
                mChatview.sendText(edt.getText().toString());
                break;

            case R.id.btn_picture:
                if (chatType == 1) {
                    MobclickAgent.onEvent(getContext(),"click_42");
                }else {
                    MobclickAgent.onEvent(getContext(),"click_52");
                }
                mChatview.sendPicture();
                break;

            case R.id.btn_send_redbag:
                if (chatType == 1) {
                    MobclickAgent.onEvent(getContext(),"click_43");
                }else {
                    MobclickAgent.onEvent(getContext(),"click_53");
                }
                mChatview.sendRedbag();
                break;

            case R.id.btn_request_redbag:
                if (chatType == 1) {
                    MobclickAgent.onEvent(getContext(),"click_44");
                }else {
                    MobclickAgent.onEvent(getContext(),"click_54");
                }
                mChatview.requestRedbag();
                break;

            case R.id.btn_send_pk:
                if (chatType == 1) {
                    MobclickAgent.onEvent(getContext(),"click_45");
                }else {
                    MobclickAgent.onEvent(getContext(),"click_55");
                }
                mChatview.sendPk();
                break;

            case R.id.btnVoice:
                updateView(InputMode.VOICE);
                break;

            case R.id.btnKeyboard:
                updateView(InputMode.TEXT);
                break;

            case R.id.edt:
                updateView(InputMode.TEXT);
                break;

            case R.id.btnEmoji:
                // Uses the same toggle pattern between EMOJI and TEXT; from GIF it opens EMOJI.
                updateView(inputMode != InputMode.EMOJI ? InputMode.EMOJI : InputMode.TEXT);
                break;
        }
    }

    /**
     * Replaces the emoji container's fragment only when the tab changes. The fragment controller
     * is created on first use from the activity's support fragment manager, and each tab gets its
     * own tag fm_<n> and a type argument that holds n as text.
     */
    private void setSelectFragment(int tab_num) {
        if (tab_num != mTableIndex) {
            mTableIndex = tab_num;
            if (fmCtrl == null) {
                FragmentActivity activity = (FragmentActivity) getContext();
                fmCtrl = new FmControl(activity.getSupportFragmentManager(), R.id.fl_emoji);
            }

            Bundle bundle = new Bundle();
            bundle.putString("type", "" + tab_num);
            fmCtrl.setSelectFm(FmEmoji.class.getName(), bundle, "fm_" + tab_num);
        }
    }

    public void sendEmoji(int type, Bundle bundle) {
        // Type 1 carries a built-in emoji name under data, type 2 carries a local GIF position and
        // exType, and any other type carries an online GIF name.
        if (type == 1) {
            String filename = bundle.getString("data");

            try {
                // Emoji input is applied only while the keyboard button is hidden, that is,
                // outside voice mode.
                if (btnKeyboard.getVisibility() != View.VISIBLE) {// 若为软键盘
                    if (filename != "delete_expression") {
                        // The emoji name is read as a public static field of SmileUtils. Its
                        // String value is turned into smiley text and appended at the end of the
                        // box, not at the cursor. A name with no such field throws, the exception
                        // is caught below, and the box is left unchanged.
                        Class<?> clz = Class.forName("com.jalnoren.mychat.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        edt.append(SmileUtils.getSmiledText(getContext(), (String) field.get(null)));
                    } else {
                        if (!TextUtils.isEmpty(edt.getText())) {

                            int selectionStart = edt.getSelectionStart();
                            if (selectionStart > 0) {
                                String body = edt.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // Deleting before the cursor removes a whole emoji code when the
                                // text from the last [ up to the cursor is a SmileUtils key;
                                // otherwise it removes one character. For example, with ab[xy] and
                                // the cursor at 6, i is 2 and [xy] is tested.
                                int i = tempStr.lastIndexOf("[");
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString())) {
                                        // 删除整个表情
                                        edt.getEditableText().delete(i, selectionStart);
                                    } else{
                                        // 删除一个
                                        edt.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                } else {
                                    // 删除一个
                                    edt.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (type == 2) {

            // Bundle.getInt yields 0 for a key that is missing, so absent values reach sendGif as
            // 0.
            int position = bundle.getInt("position");
            int exType = bundle.getInt("exType");
            mChatview.sendGif(position, exType);

        } else {
            String gifName = bundle.getString("gifName");
            mChatview.sendOnlineGif(gifName);
        }
    }
}
