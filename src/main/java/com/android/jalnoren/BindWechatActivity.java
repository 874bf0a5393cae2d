/*
 * Shows a screen asking the user to follow an account in an external messaging app; tapping the
 * image opens that app.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.ImageView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.zenbeno.util.AppUtil;

public class BindWechatActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_focus_wechat;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView bindWechatImg = (ImageView) F(R.id.img_goto_wechat);
        bindWechatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtil opens the app with this package name, and the message string is the
                // notice for when it isn't installed.
                AppUtil.startOtherApp(BindWechatActivity.this, "com.tencent.mm", "无法绑定公众号,您还没有安装微信");
            }
        });
    }
}
