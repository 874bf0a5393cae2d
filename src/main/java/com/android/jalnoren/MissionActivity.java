package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.zenbeno.constant.MissionStatus;
import com.zenbeno.constant.MissionType;
import com.zenbeno.contract.MissionContract;
import com.zenbeno.model.bean.MissionBean;

/**
 * 新手任务: real-name auth, first investment and following the WeChat account. An unfinished
 * mission leads to the screen that fulfils it; a finished one can have its onions claimed.
 */
public class MissionActivity extends BasePresentActivity<MissionContract.Present, MissionContract.View>
        implements MissionContract.View {

    private TextView tvOnionVerifyName, tvOnionFirstInvest, tvOnionBindWechat;
    private Button btnVerifyName, btnFirstInvest, btnBindWechat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newbie_mission;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvOnionVerifyName = F(R.id.tv_onion_verify_name);
        tvOnionFirstInvest = F(R.id.tv_onion_first_invest);
        tvOnionBindWechat = F(R.id.tv_onion_bind_wechat);
        btnVerifyName = F(R.id.btn_verify_name);
        btnFirstInvest = F(R.id.btn_first_invest);
        btnBindWechat = F(R.id.btn_bind_wechat);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Opening the list counts as seeing it, which hides the mission dot in settings.
        AlaApplication.getInstance().setIsSeenMission(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a mission fulfilled on another screen shows its new state.
        mPresent.queryMission();
    }

    @Override
    protected MissionContract.Present createPresent() {
        return new MissionContract.Present();
    }

    @Override
    protected MissionContract.View getPresentView() {
        return this;
    }

    @Override
    public void showMission(MissionBean mission) {
        // Each line names its mission; the reward follows when the server sent the onion map.
        MissionBean.OnionMap onions = mission.getOnionMap();
        tvOnionVerifyName.setText("实名认证" + (onions == null ? "" : "  +" + onions.getVerifyName() + "洋葱"));
        tvOnionFirstInvest.setText("首次投资" + (onions == null ? "" : "  +" + onions.getFirstInvest() + "洋葱"));
        tvOnionBindWechat.setText("关注微信公众号" + (onions == null ? "" : "  +" + onions.getBindOffcialWechat() + "洋葱"));
        setMissionBtn(btnVerifyName, mission.getVerifyName(), MissionType.verifyName);
        setMissionBtn(btnFirstInvest, mission.getFirstInvest(), MissionType.firstInvest);
        setMissionBtn(btnBindWechat, mission.getBindOfficialWechat(), MissionType.bindOfficialWechat);
    }

    /**
     * status follows MissionStatus: unfinished leads to the mission, unawarded claims the onions,
     * awarded leaves the button disabled.
     */
    private void setMissionBtn(Button btn, int status, final MissionType type) {
        // Anything that is neither awarded nor unawarded, including an unknown value, counts as
        // unfinished and leads to the mission.
        if (status == MissionStatus.awarded.getValue()) {
            btn.setText("已领取");
            btn.setEnabled(false);
            // The same buttons are set on every showMission, so the listener from an earlier state
            // has to be cleared.
            btn.setOnClickListener(null);
        } else if (status == MissionStatus.unawarded.getValue()) {
            btn.setText("领取");
            btn.setEnabled(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type's value tells the present which mission's onions to claim.
                    mPresent.awardOnion(type.getValue());
                }
            });
        } else {
            btn.setText("去完成");
            btn.setEnabled(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMission(type);
                }
            });
        }
    }

    private void gotoMission(MissionType type) {
        // A MissionType with no case here does nothing when tapped.
        switch (type) {
            case verifyName:
                SinaOptActivity.navToFmNameAuth(this, SinaOptActivity.EXTRA_FROM_NEW_TASK_1);
                break;
            case firstInvest:
                // TAB_INDEX is the key MainActivity reads to choose its tab, here the fixed-term
                // list to invest from.
                Bundle bundle = new Bundle();
                bundle.putInt(MainActivity.TAB_INDEX, MainActivity.TAB_DINGQI);
                openActivity(MainActivity.class, bundle);
                // Only this path closes the list; after the other missions the user comes back to
                // it, and onResume queries the new state.
                finish();
                break;
            case bindOfficialWechat:
                openActivity(BindWechatActivity.class);
                break;
        }
    }
}
