/*
 * Shows two ticket tabs, vouchers and profit tickets, by swapping fragments in the container
 * through one FmControl. navToThis passes a tab index that initDatas reads, and the tab buttons
 * then call setSelectFm. mIndex holds the current tab and is shared by setSelectFm and the explain
 * link. The link opens the explanation screen that matches that tab.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.FmControl;
import com.android.jalnoren.fragment.FmProfitTicket;
import com.android.jalnoren.fragment.FmVoucherTicket;

public class TicketActivity extends BaseActivity {
    private View layout_back;
    private View btnRedbag, btnProfitTicket;
    private View tvExplain;

    /**
     * Starts the screen with an "index" extra that initDatas reads to pick the first tab; 0
     * selects the voucher tab and any other value selects the profit tab.
     */
    public static void navToThis(Context c, int index) {
        Intent i = new Intent(c, TicketActivity.class);
        i.putExtra("index", index);
        c.startActivity(i);
    }

    private FmControl fmControl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ticket;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        layout_back = F(R.id.layout_back);
        btnRedbag = F(R.id.btnRedbag);
        btnProfitTicket = F(R.id.btnProfitTicket);
        tvExplain = F(R.id.tvExplain);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnRedbag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectFm(0);
            }
        });

        btnProfitTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectFm(1);
            }
        });

        tvExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the tab last chosen through setSelectFm, so the explanation shown matches
                // the visible fragment.
                if (mIndex == 0) {
                    openActivity(VoucherTicketExplainActivity.class);
                } else {
                    openActivity(ProfitTicketExplainActivity.class);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Defaults to 0, the voucher tab, when the caller passed no extra.
        int index = getIntent().getIntExtra("index", 0);
        setSelectFm(index);
    }

    /**
     * Starts at -1 so the first setSelectFm call, with 0 or any other index, passes the change
     * check and shows a fragment.
     */
    private int mIndex = -1;

    /**
     * Does nothing when the tab is already selected. The FmControl is created on first use and
     * reused afterwards. The buttons must already be bound by initViews, because their selected
     * state is toggled here.
     */
    private void setSelectFm(int index) {
        if (index != mIndex) {
            mIndex = index;
            if (fmControl == null)
                fmControl = new FmControl(getSupportFragmentManager(), R.id.container);
            if (mIndex == 0) {
                fmControl.setSelectFm(FmVoucherTicket.class.getName());
                btnRedbag.setSelected(true);
                btnProfitTicket.setSelected(false);
            }else{
                fmControl.setSelectFm(FmProfitTicket.class.getName());
                btnRedbag.setSelected(false);
                btnProfitTicket.setSelected(true);
            }
        }
    }
}
