/*
 * Shows the text of one system notice. navToThis packs the SystemNoticeBean as a Serializable
 * extra under "content", and initViews reads it back and puts its content into the text view.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.zenbeno.model.bean.SystemNoticeBean;

public class SystemNoticeActivity extends BaseActivity {
    public static void navToThis(Context c, SystemNoticeBean bean) {
        Intent i = new Intent(c, SystemNoticeActivity.class);
        i.putExtra("content", bean);
        c.startActivity(i);
    }
    private Appbar appbar;
    private TextView tvContent;
    @Override protected int getLayoutId() {
        return R.layout.activity_system_notice;
    }
    @Override protected void initViews(View v) {
        super.initViews(v);
        appbar = (Appbar) F(R.id.appbar);
        tvContent = (TextView) F(R.id.tvContent);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // The extra is read here with no presence check, so the screen expects to be started
        // through navToThis.
        SystemNoticeBean bean = (SystemNoticeBean) getIntent().getSerializableExtra("content");
        tvContent.setText(bean.getContent());
    }
}
