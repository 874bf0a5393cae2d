/*
 * A header view for a pull-to-refresh layout that changes its label and image to match the refresh
 * phase the framework reports. The constructor inflates the layout and keeps the label and image
 * views. The callbacks then run in the order prepare, begin, complete. Prepare and begin each load
 * a frame animation and start it, and complete shows a still image. Reset and position-change
 * callbacks are left empty.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class VAccountHeader extends FrameLayout implements PtrUIHandler{
    private TextView tvAnim;
    private ImageView ivAnim;

    public VAccountHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context c){
        // Inflating with attachToRoot false returns the layout's own root, so the lookups below
        // run on that root and addView attaches it.
        View v = LayoutInflater.from(c).inflate(R.layout.anim_account,this,false);
        addView(v);
        tvAnim = F.Find(v,R.id.tvAccountAnim);
        ivAnim = F.Find(v,R.id.ivAccountAnim);
    }

    /**
     * Nothing is reset, so the header keeps the completed text and image until the next prepare
     * callback replaces them.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        tvAnim.setText("释放赚钱");
        ivAnim.clearAnimation();
        ivAnim.setImageResource(R.drawable.anim_account_start);
        // The cast only holds if the resource just set is an animation-list drawable; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivAnim.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        tvAnim.setText("正在赚钱");
        ivAnim.clearAnimation();

        ivAnim.setImageResource(R.drawable.anim_account);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivAnim.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        tvAnim.setText("刷新成功");
        ivAnim.clearAnimation();
        // Setting a plain image replaces the running animation drawable, so the header rests on a
        // still frame after a refresh.
        ivAnim.setImageResource(R.drawable.account_anim15);
    }

    /**
     * Pull distance is ignored; only the phase callbacks change what the header shows.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
