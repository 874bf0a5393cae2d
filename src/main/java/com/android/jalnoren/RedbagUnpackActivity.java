/*
 * Presents an unopened red packet with its sender's avatar, name and message and lets the user try
 * to claim it. Tapping the open button shows a progress dialog, calls ServerProxy.recRedBag on a
 * worker thread and handles the reply on the UI thread. A successful claim adds the amount to the
 * locally stored onion count, opens RedbagDetailActivity in unpack_success mode, returns creator
 * and partner data to the caller with RESULT_OK and closes. Any other reply with code "0" opens
 * the detail screen in unpack_fail mode, and other codes only show a toast.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.android.jalnoren.view.VHead;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.model.bean.QueryRedbagBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedbagUnpackActivity extends BaseActivity {

    private VHead iv_avadar;
    private TextView tv_user_name,tv_words,tv_open;
    private long redbag_id;
    /**
     * Server reply: written on the worker thread and read on the UI thread after runOnUiThread
     * posts the handler.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private String resultCode, resultMessage;
    private String owner_id;
    private OnionProgressDialog pd;

    private OwnerDao ownerDao;
    private String words;
    private String owner_name;
    private String owner_avadar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_redbag_unpackage);
        ownerDao = OwnerDao.getInstance();

        //初始化头像和各控件
        iv_avadar = F(R.id.iv_avadar);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_words = (TextView) findViewById(R.id.tv_words);
        tv_open = (TextView) findViewById(R.id.tv_open);

        Intent intent = this.getIntent();

        // Defaults to 0 when the extra is missing, and that id is still sent to the server.
        redbag_id = intent.getLongExtra("redbag_id", 0);
        owner_id = intent.getStringExtra("owner_id");

        words = intent.getStringExtra("ownerWords");
        owner_name = intent.getStringExtra("creator_name");
        owner_avadar = intent.getStringExtra("creator_avatar");

        // -1 fills the slot that RedbagDetailActivity passes the partner's sex in.
        iv_avadar.setHead(owner_avadar, owner_name, -1);
        tv_user_name.setText(owner_name);
        tv_words.setText(words);

        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap and cannot be dismissed by touching outside, so
                // the screen is blocked until the reply arrives.
                pd = OnionProgressDialog.createDialog(RedbagUnpackActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Network call kept off the UI thread; an empty map is how this code
                        // detects that no reply came.
                        map = ServerProxy.recRedBag(redbag_id);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The dialog is dismissed only while the activity is not
                                // finishing, so no finishing window is touched.
                                if(!isFinishing()){
                                    pd.dismiss();
                                }
                                if (map.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), "服务器连接超时", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Code "0" means the server processed the request; any other
                                    // code carries a readable message shown as a toast.
                                    resultCode = map.get("code").toString();
                                    if ("0".equals(resultCode)) {

                                        try {

                                            // The data object is turned back into text and parsed
                                            // by Gson into QueryRedbagBean, which gives recv,
                                            // result and list.
                                            JSONObject mObject = (JSONObject) map.get("data");
                                            String res = mObject.toString();
                                            Gson gson = new Gson();
                                            QueryRedbagBean bean = gson.fromJson(res, new TypeToken<QueryRedbagBean>(){}.getType());
                                            String recv = String.valueOf(bean.getRecv());

                                            // recv is compared as text, so "1" means this tap
                                            // claimed the packet and any other value means it did
                                            // not.
                                            if ("1".equals(recv)) {
                                                QueryRedbagBean.QueryRedbagItem item = bean.getResult();

                                                Intent intent = new Intent(RedbagUnpackActivity.this, RedbagDetailActivity.class);
                                                intent.putExtra("from", "unpack_success");
                                                intent.putExtra("recive_amount", item.getAmount());
                                                intent.putExtra("owner_id", owner_id);
                                                intent.putExtra("ownerWords", words);

                                                intent.putExtra("creatorNn", item.getCreatorNn());
                                                intent.putExtra("creatorSa", item.getCreatorSa());
                                                intent.putExtra("partnerNn", item.getPartnerNn());
                                                intent.putExtra("partnerSa", item.getPartnerSa());

                                                String formalOnionNum = ownerDao.getOnionCount();
                                                String reciveOnionNum = item.getAmount();

                                                // Both counts are parsed as doubles and truncated
                                                // separately before adding: "12.0" and "3.5" give 12
                                                // + 3 = 15, stored as "15". A bad value throws and
                                                // is caught below, before the detail screen opens.
                                                ownerDao.setOnionCount(String.valueOf((int) Double.parseDouble(formalOnionNum) + (int) Double.parseDouble(reciveOnionNum)));

                                                System.out.println("Unpack -------> "+ownerDao.getOnionCount());

                                                // The claim list is handed on as a Serializable
                                                // extra and read back as detailList by the detail
                                                // screen.
                                                intent.putExtra("detailList", (Serializable) bean.getList());
                                                startActivity(intent);
                                                // Result for the caller's onActivityResult, carrying
                                                // the owner id and the creator and partner ids,
                                                // names and avatars.
                                                Intent redbag_unpack = new Intent();
                                                redbag_unpack.putExtra("owner_id", owner_id);
                                                redbag_unpack.putExtra("creatorNn", item.getCreatorNn());
                                                redbag_unpack.putExtra("creatorSa", item.getCreatorSa());
                                                redbag_unpack.putExtra("partnerNn", item.getPartnerNn());
                                                redbag_unpack.putExtra("partnerSa", item.getPartnerSa());
                                                redbag_unpack.putExtra("creator", item.getCreator());
                                                redbag_unpack.putExtra("partner", item.getPartner());
                                                // setResult must come before finish, or the caller
                                                // would not receive these extras.
                                                setResult(RESULT_OK, redbag_unpack);
                                                finish();

                                            } else {

                                                Intent intent = new Intent(RedbagUnpackActivity.this, RedbagDetailActivity.class);

                                                // isNull is true both for a missing key and for JSON
                                                // null; either way the user is treated as never
                                                // having claimed.
                                                if (!mObject.isNull("result")) {
                                                    intent.putExtra("isEverRecive", true);
                                                    intent.putExtra("amount", bean.getResult().getAmount());

                                                }
                                                else {
                                                    intent.putExtra("isEverRecive", false);
                                                }
                                                // Same detail screen, but with unpack_fail, sender
                                                // id and message, so it loads the sender's profile
                                                // and the claim list.
                                                intent.putExtra("from", "unpack_fail");
                                                intent.putExtra("detailList", (Serializable) bean.getList());
                                                intent.putExtra("owner_id", owner_id);

                                                intent.putExtra("ownerWords", words);

                                                startActivity(intent);
                                                RedbagUnpackActivity.this.finish();

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Assumes a reply with a non-"0" code always includes a
                                        // message entry.
                                        resultMessage = map.get("message").toString();
                                        Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
