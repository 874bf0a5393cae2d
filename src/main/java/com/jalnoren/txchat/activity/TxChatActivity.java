/*
 * Runs one chat screen, either a single chat (C2C) or a group chat, by wiring the input view, the
 * message list and the app bar to a ChatContract.Present that loads, sends and marks messages
 * read. navToChat puts the conversation id and type into the intent; initDatas reads them back,
 * records the current chat on the application and then creates the presenter, which the scroll
 * listener and onPause depend on. Actions from the input view arrive through the ChatContract.View
 * callbacks. Results from the picker, red-bag, PK and unpack screens come back in
 * onActivityResult, which turns each into a message and hands it to the presenter.
 */
package com.jalnoren.txchat.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.activity.UserDetailInfoActivity;
import com.jalnoren.txchat.adapter.ChatAdapter;
import com.jalnoren.txchat.business.TxLoginBusiness;
import com.jalnoren.txchat.contract.ChatContract;
import com.jalnoren.txchat.message.GifMessage;
import com.jalnoren.txchat.message.GifOnlineMessage;
import com.jalnoren.txchat.message.ImageMessage;
import com.jalnoren.txchat.message.RedbagFeedbackMessage;
import com.jalnoren.txchat.message.RedbagMessage;
import com.jalnoren.txchat.message.TextMessage;
import com.jalnoren.txchat.message.TxMessage;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.jalnoren.txchat.util.FileUtil;
import com.jalnoren.txchat.util.RecorderUtil;
import com.jalnoren.txchat.util.RequestRedbagUtil;
import com.jalnoren.txchat.view.VchatInput;
import com.jalnoren.txchat.view.VvoiceSend;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.PkGoActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RedbagDetailActivity;
import com.android.jalnoren.RedbagUnpackActivity;
import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.IntentUtil;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.GoPkBean;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.zenbeno.model.bean.SendRedbagBean;
import com.zenbeno.util.F;
import com.zenbeno.util.T;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TxChatActivity extends BaseActivity implements ChatContract.View {

    /**
     * Items of the long-press menu for text messages; createOptDialog maps index 0 to copying the
     * message text.
     */
    public static String[] OPT_MENU_STR = new String[]{"复制"};
    /**
     * Request codes that onActivityResult switches on, so each value must stay distinct.
     */
    public static final int REQUEST_CODE_IMAGE_STORE = 1;
    public static final int REQUEST_CODE_SEND_RED_BAG = 2;
    public static final int REQUEST_CODE_SEND_PK = 3;
    public static final int REQUEST_CODE_UNPACK_REDBAG = 4;

    public VchatInput chatInput;
    private ListView lv;
    private Appbar appbar;
    /**
     * Conversation id from the "identify" extra: the peer's id for C2C or the group id for Group;
     * passed to the presenter, the title lookup and the detail screens.
     */
    private String identify;
    private VvoiceSend voiceSend;
    /**
     * Conversation kind from the "type" extra; it decides the title source, the right-button
     * target, the PK way and the red-bag chat type.
     */
    private TIMConversationType type;
    // 录音封装类
    private RecorderUtil mRecord;
    private ChatContract.Present mPresent;
    private RequestRedbagUtil mRequestBag;

    /**
     * 启动聊天界面
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, TxChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tx_chat;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = F(R.id.appbar);
        chatInput = F(R.id.chatInput);
        lv = F(R.id.lv);
        voiceSend = F(R.id.vVoiceSend);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registers this activity with the input view, which calls back into sendText, sendGif,
        // sendPicture and the other ChatContract.View actions.
        chatInput.setChatview(this);

        // Touching the list collapses the input panel to NONE; returning false leaves the event to
        // the list, so scrolling and item clicks still work.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chatInput.setInputMode(VchatInput.InputMode.NONE);
                        break;
                }
                return false;
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last first-visible index reported by onScroll, kept so onScrollStateChanged can tell
            // whether the list has come to rest at the top.
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到了最顶部
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    List<TxMessage> messageList = mPresent.getMessageList();
                    mPresent.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                this.firstItem = firstVisibleItem;
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");

        // Chat type 1 marks single chat and 2 marks group chat. For C2C the stored chat id is the
        // app's getUserId_2() rather than identify, while a group stores its own id.
        if (type == TIMConversationType.C2C) {
            AlaApplication.getInstance().setCurrentChatType(1);
            AlaApplication.getInstance().setCurrentChatId(AlaApplication.getInstance().getUserId_2());
        } else {
            AlaApplication.getInstance().setCurrentChatType(2);
            AlaApplication.getInstance().setCurrentChatId(identify);
        }
        setAppbarTitle();
        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TIMConversationType.C2C) { // 单聊
                    UserDetailInfoActivity.navToThis(TxChatActivity.this, identify);
                } else if (type == TIMConversationType.Group) { // 群聊
                    TxGroupDetailActivity.navToThis(TxChatActivity.this, identify);
                }
            }
        });
        // The presenter is built from type and identify; onCreate(this) binds it to this view
        // before any messages are sent or loaded.
        mPresent = new ChatContract.Present(type, identify);
        mPresent.onCreate(this);
        mRequestBag = new RequestRedbagUtil();
    }


    /**
     * While the IM service is not logged in, the title becomes a tap-to-connect prompt. A
     * successful login removes the click handler and calls this method again to set the real
     * title. A failed login keeps the handler so the user can retry. A group chat gets the detail
     * icon and the name from TxGroupInfo. A single chat gets the contact's name from the local
     * database, or a fixed placeholder when the contact is not found.
     */
    public void setAppbarTitle() {
        if (!TxLoginBusiness.isLogin()) {
            appbar.setTitle("未连接,点此连接");
            appbar.setClickTitleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress("im登录中,请稍候", true);
                    TxLoginBusiness.loginIm(AlaApplication.getInstance().getUserId_2(), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            T.showShort(TxChatActivity.this, "im登录失败,点击重新登录");
                            TxChatActivity.this.hideProgress();
                        }

                        @Override
                        public void onSuccess() {
                            TxChatActivity.this.hideProgress();
                            appbar.setClickTitleListener(null);
                            setAppbarTitle();
                        }
                    });
                }
            });
        } else if (type == TIMConversationType.Group) {
            appbar.setRightImg(R.drawable.btn_group_details);
            appbar.setTitle(TxGroupInfo.getInstance().getGroupName(identify));
        } else if (type == TIMConversationType.C2C) {
            ImContactBean user = DbClient.getInstance().searchUserById(identify);
            if (user != null) {
                appbar.setTitle(user.getName());
            } else {
                appbar.setTitle("佚名");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the conversation read every time the screen leaves the foreground, not only when
        // it closes.
        mPresent.readMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }


    @Override
    public void sendGif(int res, int exType) {
        // The second GifMessage argument is true only when exType is 7; any other value passes
        // false.
        GifMessage gif = new GifMessage(res, exType == 7);
        mPresent.sendMessage(gif.getMessage());
    }


    @Override
    public void sendOnlineGif(String resId) {
        GifOnlineMessage gif = new GifOnlineMessage(resId);
        mPresent.sendMessage(gif.getMessage());
    }

    @Override
    public void startSendVoice() {
    }

    @Override
    public void endSendVoice() {
    }

    @Override
    public void sendText(String msg) {
        // Null or empty text is ignored. If TextMessage cannot build a TIMMessage, its error is
        // shown and the input is kept so the user can edit it; the input is cleared only after the
        // message is handed to the presenter.
        if (!TextUtils.isEmpty(msg)) {
            TextMessage txtMsg = new TextMessage(msg);
            TIMMessage timMsg = txtMsg.getMessage();
            if (timMsg == null) {
                T.showShort(this, txtMsg.getError());
            } else {
                mPresent.sendMessage(timMsg);
                chatInput.setText("");
            }
        }
    }

    @Override
    public void sendPk() {
        // A PK is not sent here; the presenter queries PK data first, and the actual send happens
        // later through sendPk(int) in onActivityResult.
        mPresent.queryPks();
    }

    @Override
    public void sendRedbag() {
        prepareRedBag();
    }

    @Override
    public void requestRedbag() {
        // An empty string from getBagStr means requests are coming too often, so a toast is shown;
        // any other string goes out as an ordinary text message through sendText.
        String content = mRequestBag.getBagStr();
        if (TextUtils.isEmpty(content)) {
            T.showShort(this, "抱歉，您讨洋葱频率过高，请稍后再讨，谢谢。");
        } else {
            sendText(content);
        }
    }

    @Override
    public void sendPicture() {
        T.showShort(this, "发图片");
        selectPicFromStorage();
    }

    @Override
    public ChatAdapter createAdapter(List<TxMessage> datas) {
        // The adapter is attached to the list here and returned, so the presenter can keep it and
        // refresh it with the message data.
        ChatAdapter adapter = new ChatAdapter(this, datas);
        lv.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void setListSelection(int position) {
        lv.setSelection(position);
    }

    @Override
    public void onSendMessageFail(int code, String desc) {
        T.showShort(this, desc);
    }

    @Override
    public void hideChatView() {
        if (chatInput != null) {
            chatInput.setInputMode(VchatInput.InputMode.NONE);
        }
    }

    @Override
    public void startPkActivity(QueryPkBean pkTimes) {
        // The way code passed to the PK preparation screen is 1 for C2C and 2 for any other
        // conversation type.
        int way;
        if (type == TIMConversationType.C2C) {
            way = 1;
        } else {
            way = 2;
        }
        TxPkPrepareActivity.navFromChat(this, pkTimes, way);
    }

    @Override
    public void startPkGoActivity(int amount, int cAmount, String creatorNick) {
        Intent i = new Intent(this, PkGoActivity.class);
        i.putExtra("amount", amount);
        i.putExtra("camount", cAmount);
        i.putExtra("creatorNick", creatorNick);
        startActivity(i);
    }

    @Override
    public void navToPkResult(GoPkBean bean) {
        // Only a single-chat PK with status 2 stops at the expired toast; group PKs always open
        // the result screen.
        if (type == TIMConversationType.C2C && bean.getStatus() == 2) {
            showToast("Pk已过期");
        } else {
            TxPkResultActivity.navTothis(this, bean, type);
        }
    }

    @Override
    public void navRedbagDetail(Bundle bundle) {
        Intent intent = new Intent(this, RedbagDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void navRedbagUnpack(Bundle bundle) {
        Intent intent = new Intent(this, RedbagUnpackActivity.class);
        intent.putExtras(bundle);
        // Started for a result so that REQUEST_CODE_UNPACK_REDBAG can post a pickup notice once
        // the bag is opened.
        startActivityForResult(intent, REQUEST_CODE_UNPACK_REDBAG);
    }

    @Override
    public void setAppbarGroupName(String groupName) {
        if (type == TIMConversationType.Group) {
            appbar.setTitle(groupName);
        }
    }

    @Override
    public void showOptMsgMenu(TxMessage msg) {
        if (msg instanceof TextMessage) {
            createOptDialog((TextMessage) msg);
        }
    }

    @Override
    public void showMiddleToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Inflates a custom layout so the short toast shows the text centred on screen instead of
        // in the default position.
        View v = getLayoutInflater().inflate(R.layout.tv_toast, null, false);
        TextView tv = F.Find(v, R.id.tvToast);
        tv.setText(msg);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showNoPkDialog() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("投资金额\u22671000元\n可参与PK互动\n立即投资，赚取更多额外收益\uff5e")
                .setCancelButton("取消").setOkButton("立即投资");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // Posts GoToDingQiTab and closes this screen; TxGroupConversationActivity also
                // subscribes to this event and finishes on it.
                EventBus.getDefault().post(new Event.GoToDingQiTab());
                finish();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    private void createOptDialog(final TextMessage tMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(OPT_MENU_STR, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: //复制
                        // 从message中取出文本
                        TIMTextElem elem = (TIMTextElem) tMsg.getTIMMessage().getElement(0);
                        String text = elem.getText();
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context
                                .CLIPBOARD_SERVICE);
                        cm.setText(text);
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onFail(Throwable e) {
        T.showShort(this, AgeraException.getErrorMsg(e));
    }

    //从图库选择图片
    private void selectPicFromStorage() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI);
        }
        // Checks that some app can handle the intent before launching it, and shows a message
        // instead when none can.
        if (IntentUtil.isIntentEnable(this, intent)) {
            startActivityForResult(intent, REQUEST_CODE_IMAGE_STORE);
        } else {
            showToast("您没有安装图库软件,无法选择图片");
        }
    }

    //发红包
    public void prepareRedBag() {
        //判断是群聊还是单聊
        int chatType = 1;
        // chatType 1 means single chat and 2 means group; it is sent with identify to the red-bag
        // preparation screen, whose result arrives as REQUEST_CODE_SEND_RED_BAG.
        if (type == TIMConversationType.Group) {
            chatType = 2;
        }
        TxPareRedBagActivity.navForResult(TxChatActivity.this, REQUEST_CODE_SEND_RED_BAG, null,
                chatType, identify);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled or failed returns from any of the four
        // screens are dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEND_RED_BAG: {
                    SendRedbagBean bean = (SendRedbagBean) data.getSerializableExtra
                            ("SendRedbagBean");
                    RedbagMessage redMsg = new RedbagMessage(bean);
                    mPresent.sendMessage(redMsg.getMessage());
                    break;
                }
                case REQUEST_CODE_SEND_PK: {
                    // Falls back to 1 when the result carries no "times" extra.
                    int pkTimes = data.getIntExtra("times", 1);
                    mPresent.sendPk(pkTimes);
                    break;
                }
                case REQUEST_CODE_UNPACK_REDBAG: {
                    if (data != null) {
                        String creator_id = data.getStringExtra("owner_id");
                        String creatorNn = data.getStringExtra("creatorNn");
                        String partnerNn = data.getStringExtra("partnerNn");
                        // Builds the notice text from the two nicknames the unpack screen returns;
                        // the raw creator and partner extras go into the message alongside it.
                        String content = partnerNn + "领取了" + creatorNn + "的红包";
                        RedbagFeedbackMessage fbMsg = new RedbagFeedbackMessage(content, data
                                .getStringExtra("creator"), data.getStringExtra("partner"));
                        mPresent.sendMessage(fbMsg.getMessage());
                    }
                    break;
                }
                case REQUEST_CODE_IMAGE_STORE: {
                    // Converts the picked content URI to a file path before sending it through
                    // sendPicture(String).
                    sendPicture(FileUtil.getImageFilePath(this, data.getData()));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty path is ignored without a message. A missing or zero-length file shows an
     * error. Files over 10 * 1024 * 1024 = 10,485,760 bytes are refused, so a file of exactly 10
     * MB is still sent.
     */
    private void sendPicture(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                if (file.length() > 10 * 1024 * 1024) { //文件超过10M,不给发
                    T.showShort(this, "文件过大,发送失败");
                } else {
                    TxMessage message = new ImageMessage(path);
                    mPresent.sendMessage(message.getMessage());
                }
            } else {
                T.showShort(this, "文件不存在,发送失败");
            }
        }
    }
}
