/*
 * Shows the user's verified real name and ID number. The values come from OwnerDao first. When
 * either is empty, getUserInfoFromServer requests them through ServerProxy.getUserInfo on a
 * background thread, shows them, and saves them to OwnerDao, so later visits can skip the request.
 */
package com.android.jalnoren.login;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenedActivity extends BaseActivity {
    private OwnerDao ownerDao;
    private TextView tv_name, tv_id;
    private String trueName = "";
    private String idNum = "";
    private String userInfoCode;
    private String userInfoMessage;

    private Map<String, Object> userInfoMap = new HashMap<String, Object>();
    private OnionProgressDialog pd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authened);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_id = (TextView) this.findViewById(R.id.tv_id);

        ownerDao = OwnerDao.getInstance();
        // 从本地取用户信息
        trueName = ownerDao.getTrueName();
        idNum = ownerDao.getIdNum();
        // Both values are needed, so an empty string in either one triggers the server fetch.
        if ("".equals(trueName) || "".equals(idNum)) {
            // 从服务器获取用户信息
            getUserInfoFromServer();
        } else {
            initUI();
        }
    }

    private void initUI() {
        tv_name.setText(trueName);
        tv_id.setText(idNum);
    }

    /**
     * 从服务器获取用户信息
     */
    public void getUserInfoFromServer() {
        pd = OnionProgressDialog.createDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.check_ischangable_ing));
        pd.show();
        String idStr = AlaApplication.getInstance().getUserId_2();
        // The stored user id must be non-null, non-empty and not "0"; only then is it parsed and
        // the request started. A non-numeric id makes Long.parseLong throw.
        if (null != idStr && !"".equals(idStr) && !"0".equals(idStr)) {
            // The id is wrapped in a one-element array, which the getUserInfo call takes as its id
            // list.
            final Long[] userId = {Long.parseLong(idStr)};
            new Thread(new Runnable() {
                public void run() {
                    userInfoMap = ServerProxy.getUserInfo(0xFFFFFFFFFL, userId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // An empty result map is reported as a server timeout.
                            if (userInfoMap.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                            } else {
                                userInfoCode = userInfoMap.get("code").toString();
                                if ("0".equals(userInfoCode)) {
                                    try {
                                        // Reads "name" and "idCard" from the first element of the
                                        // "data" array. The views are filled before the values are
                                        // cached. A JSONException is only printed, which leaves
                                        // the views and the cache untouched.
                                        JSONObject mData = ((JSONArray) userInfoMap.get("data")).getJSONObject(0);
                                        trueName = mData.getString("name");
                                        idNum = mData.getString("idCard");
                                        initUI();
                                        ownerDao.setTrueName(trueName);
                                        ownerDao.setIdNum(idNum);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (AlaApplication.ERROR_INVALID_SESSION.equals(userInfoCode)) {
                                    // session失效
                                    showRelogin();
                                } else {
                                    // Any other code shows the server's "message" text as is.
                                    userInfoMessage = userInfoMap.get("message").toString();
                                    Toast.makeText(getApplicationContext(), userInfoMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }
}
