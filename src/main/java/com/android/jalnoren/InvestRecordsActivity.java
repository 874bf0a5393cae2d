/*
 * Shows one list of pocket-plan investment records on a screen whose title and list type both come
 * from intent extras. navToQueueing fills those extras for the queueing list, initViews puts the
 * title on the app bar, and initDatas puts the matching FmPocketInvestRecords into the container.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.fragment.FmPocketInvestRecords;

/**
 * Hosts one FmPocketInvestRecords list, of the type given by the "type" extra.
 */
public class InvestRecordsActivity extends BaseActivity {

    /**
     * The money of the pocket plan still queueing to be invested.
     */
    public static void navToQueueing(Context c) {
        Intent i = new Intent(c, InvestRecordsActivity.class);
        // initDatas reads "type" back with getStringExtra and passes it unchanged to
        // FmPocketInvestRecords.newInstance.
        i.putExtra("type", FmPocketInvestRecords.TYPE_QUEUE);
        i.putExtra("title", "排队中");
        c.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest_records;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        appbar.setTitle(getIntent().getStringExtra("title"));
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // replace removes whatever fragment the container holds before adding the new list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FmPocketInvestRecords.newInstance(getIntent().getStringExtra("type")))
                .commit();
    }
}
