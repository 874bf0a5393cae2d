/*
 * Shows a round avatar either as an image loaded by Picasso or, when there is no image address, as
 * the first character of a name on a ring coloured by sex. Every setHead variant hides one child
 * view and shows the other before filling it. The oval drawable is built once in initView and
 * recoloured on each text-mode call.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnoren.mychat.widget.RoundImageView;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.F;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 头像控件:有图片地址时显示图片,否则显示名字首字
 */
public class VHead extends FrameLayout {

    private TextView tvHead;
    private RoundImageView ivHead;
    /**
     * One oval shared by every text-mode call; its stroke colour is overwritten whenever setHead
     * gets no image address.
     */
    private GradientDrawable gd;

    private String tag;
    private Resources res;

    public VHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context c) {
        res = getResources();
        // 添加view
        View v = LayoutInflater.from(c).inflate(R.layout.v_head, null, false);
        tvHead = (TextView) F.Find(v, R.id.tvHead);
        ivHead = (RoundImageView) F.Find(v, R.id.ivHead);
        addView(v);

        // 初始化属性drawable,Shape
        gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(res.getColor(R.color.white_all));
    }

    /**
     * @param tag 设置picasso访问图片的tag,可用于暂停访问图片
     */
    public void setTag(String tag) {
        // Overloads View.setTag(Object) instead of overriding it, so the value stays in this field
        // and getTag() does not return it.
        this.tag = tag;
    }

    public void setHead(OwnerDataBean owner) {
        setHead(owner.getThumbAvatar(), owner.getDisplayName(), owner.getSex());
    }

    public void setHead(String url) {
        // With an empty address, the empty name and sex -1 give the unknown colour and leave the
        // previous text unchanged.
        setHead(url, "", -1);
    }

    public void setHead(int res) {
        tvHead.setVisibility(View.GONE);
        ivHead.setVisibility(View.VISIBLE);
        ivHead.setImageResource(res);
    }

    /**
     * 显示图片头像
     */
    public void setHead(String url, String name, int sex) {
        if (!TextUtils.isEmpty(url)) {
            tvHead.setVisibility(View.GONE);
            ivHead.setVisibility(View.VISIBLE);
            // A set tag lets this view's requests be paused or cancelled together through Picasso;
            // fit() waits for the measured size and scales the image to it.
            RequestCreator creator = Picasso.with(AlaApplication.getInstance()).load(url);
            if (!TextUtils.isEmpty(tag)) {
                creator.tag(tag);
            }
            creator.placeholder(R.drawable.default_avatar_man)
                    .error(R.drawable.default_avatar_man).fit().into(ivHead);
        } else {
            ivHead.setVisibility(View.GONE);
            tvHead.setVisibility(View.VISIBLE);

            // 设置 shap 属性 (1: 男, 0: 女)
            int color;
            // 1 picks the man colour, 0 the woman colour, anything else (e.g. -1 from
            // setHead(String)) the unknown colour.
            if (sex == 1) {
                color = res.getColor(R.color.my_union_man_color);
            } else if (sex == 0) {
                color = res.getColor(R.color.my_union_woman_color);
            } else {
                color = res.getColor(R.color.my_union_unknow_color);
            }
            tvHead.setTextColor(color);
            gd.setStroke(3, color);
            tvHead.setBackgroundDrawable(gd);

            // 加上取名字首字
            char cName;
            // An empty name makes charAt throw, so the method returns with the ring recoloured but
            // the old text kept.
            try {
                cName = name.charAt(0);
            } catch (Exception e) {
                return;
            }
            String first = String.valueOf(cName);
            tvHead.setText(first);
        }
    }

}
