/*
 * A real-name verification screen where the user enters a name and an ID number. confirm validates
 * both and sends them to ServerProxy.authen on a background thread, then handles the returned map
 * on the UI thread. On success it marks the user as authenticated in the application, stores the
 * name and ID in OwnerDao, and routes to the next screen based on the "isFrom" extra. When the
 * session is invalid it asks the user to log in again; other failures show the server's message.
 */
package com.android.jalnoren.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.BoundCardActivity;
import com.android.jalnoren.InvestActivity25;
import com.android.jalnoren.MissionActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.model.OwnerModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenActivity extends BaseActivity {
    private EditText et_realName, et_userId;
    private String realName;
    private String userId;
    private String resultCode;
    private String resultMessage;
    private String isFrom;

    /**
     * Replaced by the server's result map, where an empty map is read as a timeout.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private OnionProgressDialog pd;
    private OwnerDao ownerDao;
    /**
     * Matches 15 digits, 18 digits, or 17 digits followed by a digit, X or x; matches() requires
     * the whole input to fit. For example, "12345678901234567X" passes.
     */
    private String idCardRegex = "(^([0-9]{15})|([0-9]{18})|([0-9]{17}([0-9]|X|x)$))";
    private Appbar appbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen);

        // May be null; the routing below uses constant.equals(isFrom), so a null value selects no
        // branch.
        isFrom = getIntent().getStringExtra("isFrom");
        ownerDao = OwnerDao.getInstance();
        et_realName = (EditText) findViewById(R.id.id_authen_name);
        et_userId = (EditText) findViewById(R.id.id_authen_id);

        appbar = (Appbar) F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 实名认证
     *
     * @param view
     */
    public void confirm(View view) {
        // In debug mode the user is marked as authenticated and sent to the invest screen, with no
        // input check and no server call.
        if (AlaApplication.isDebugMode) {
            AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_AUTHEN);
            startActivity(new Intent(this, InvestActivity25.class));
            finish();
            return;
        }

        realName = et_realName.getText().toString().trim();
        userId = et_userId.getText().toString().trim();
        // 输入不能为空
        if (TextUtils.isEmpty(realName)) {
            // The fields are checked in order, so only the first empty field gets a toast and the
            // focus.
            Toast.makeText(this, R.string.authen_name_empty, Toast.LENGTH_SHORT).show();
            et_realName.requestFocus();
        } else if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, R.string.authen_id_empty, Toast.LENGTH_SHORT).show();
            et_userId.requestFocus();
        } else {
            Pattern p = Pattern.compile(idCardRegex);
            Matcher m = p.matcher(userId);

            // 身份证格式
            if (!m.matches()) {
                Toast.makeText(this, R.string.id_error, Toast.LENGTH_SHORT).show();
                et_userId.requestFocus();
            } else {
                // 验证身份证
                pd = OnionProgressDialog.createDialog(this);
                // The progress dialog cannot be dismissed by touching outside it, which blocks
                // input until the request returns.
                pd.setMessage(getString(R.string.authen_ing));
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                // The request runs off the main thread; its result is applied through
                // runOnUiThread because dialogs, toasts and navigation need the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        map = ServerProxy.authen(realName, userId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pd.dismiss();
                                if (map.isEmpty()) {
                                    // 服务器响应超时
                                    Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A non-empty map must contain "code". The value "0" means
                                    // success, the invalid-session code triggers a relogin, and
                                    // any other code reads "message".
                                    resultCode = map.get("code").toString();
                                    if ("0".equals(resultCode)) {
                                        // 认证成功
                                        AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_AUTHEN);
                                        // 本地保存
                                        ownerDao.setTrueName(realName);
                                        // "withDraw" leads to the card-binding screen with
                                        // "withDraw". "invest", "account" and "productDetails"
                                        // lead to the same screen with "invest", and "mission"
                                        // opens MissionActivity. "profile" and any other value
                                        // open nothing.
                                        ownerDao.setIdNum(userId);

                                        // 跳转
                                        if ("withDraw".equals(isFrom)) {
                                            startActivity(new Intent(AuthenActivity.this, BoundCardActivity.class).putExtra("isFrom", "withDraw"));
                                        } else if ("profile".equals(isFrom)) {

                                        } else if ("mission".equals(isFrom)) {
                                            startActivity(new Intent(AuthenActivity.this, MissionActivity.class));
                                        } else if ("invest".equals(isFrom)) {
                                            startActivity(new Intent(AuthenActivity.this, BoundCardActivity.class).putExtra("isFrom", "invest"));
                                        } else if ("account".equals(isFrom)) {
                                            startActivity(new Intent(AuthenActivity.this, BoundCardActivity.class).putExtra("isFrom", "invest"));
                                        } else if ("productDetails".equals(isFrom)) {
                                            startActivity(new Intent(AuthenActivity.this, BoundCardActivity.class).putExtra("isFrom", "invest"));
                                        }
                                        // Every success path closes this screen, including the
                                        // ones that open nothing.
                                        finish();
                                    } else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
                                        // session失效
                                        showRelogin();
                                    } else {
                                        // 需要重新输入
                                        resultMessage = map.get("message").toString();
                                        // On other failures the server's message is shown and the
                                        // screen stays open so the user can re-enter the details.
                                        Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
