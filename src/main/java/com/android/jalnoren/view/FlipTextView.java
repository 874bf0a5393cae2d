/*
 * Custom view that reads its look and a string-array resource from XML attributes, builds one
 * centered TextView per string and lets an inflated ViewFlipper cycle through them with push-up
 * animations. init runs from the XML constructor and must fill messages before createTextViews,
 * which reads that field. The flipper starts as soon as the children are added.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.jalnoren.R;
import com.zenbeno.util.F;
import com.zhy.autolayout.AutoFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FlipTextView extends AutoFrameLayout {
    /**
     * Flipper found in the inflated layout; every generated TextView becomes its child.
     */
    private ViewFlipper viewfli;//多个普通View的轮播
    /**
     * Strings from the string-array attribute; stays null when that attribute is absent, which
     * makes createTextViews return an empty list.
     */
    private String[] messages;

    public FlipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View top = LayoutInflater.from(getContext()).inflate(R.layout.view_flip_text, this, true);
        viewfli = F.Find(top, R.id.viewfli);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.fliptextview);
        
        // Styleable indices 3 and 4 are the left and right drawables, and 5 is the gap between
        // drawable and text; -1 marks a missing resource.
        int leftDrawableResId = a.getResourceId(3, -1);
        int rightDrawableResId = a.getResourceId(4, -1);
        float drawPadding = a.getDimension(5, 0f);

        int bgColor = a.getColor(0,
                getResources().getColor(R.color.transparent));
        int textColor = a.getColor(1,
                getResources().getColor(R.color.white_all));
        // The default size is 20sp turned into pixels for this display, e.g. 40px at a scale of 2;
        // it is later applied with COMPLEX_UNIT_PX so it is not scaled twice.
        float textSize = a.getDimension(2, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));

        int messageResId = a.getResourceId(6, -1);
        // All attributes are read before recycle, since the TypedArray must not be used
        // afterwards.
        a.recycle();

        viewfli.setBackgroundColor(bgColor);
        if (messageResId != -1) {
            messages = getResources().getStringArray(messageResId);
        }
        List<TextView> lt = createTextViews(bgColor, textColor, textSize,
                leftDrawableResId, rightDrawableResId, (int) drawPadding);
        int sz = lt.size();
        for (int i = 0; i < sz; i++) {

            LayoutParams param = (LayoutParams) viewfli.getLayoutParams();
            param.gravity = Gravity.CENTER;
            param.width = LayoutParams.WRAP_CONTENT;
            param.height = LayoutParams.WRAP_CONTENT;

            viewfli.addView(lt.get(i), param);
        }

        viewfli.setInAnimation(getContext(), R.anim.push_up_in);
        viewfli.setOutAnimation(getContext(), R.anim.push_up_out);
        viewfli.startFlipping();
    }

    private List<TextView> createTextViews(int bgColor, int textColor,
            float textSize, int leftDrawableResId, int rightDrawableResId,
            int drawPadding) {
        List<TextView> lt = new ArrayList<TextView>();
        if (messages != null && messages.length > 0) {
            for (String s : messages) {
                TextView tx = new TextView(getContext());
                tx.setGravity(Gravity.CENTER);
                tx.setText(" " + s);
                tx.setTextColor(textColor);
                tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (leftDrawableResId != -1) {
                    Drawable topDrawable = getResources().getDrawable(
                            leftDrawableResId);
                    // setCompoundDrawables draws using the bounds already set on a drawable, so
                    // each drawable is first sized to its minimum width and height.
                    topDrawable.setBounds(0, 0,
                            topDrawable.getMinimumWidth(),
                            topDrawable.getMinimumHeight());
                    tx.setCompoundDrawables(topDrawable, null, null, null);
                }
                if (rightDrawableResId != -1) {
                    Drawable bottomDrawable = getResources().getDrawable(
                            rightDrawableResId);
                    bottomDrawable.setBounds(0, 0,
                            bottomDrawable.getMinimumWidth(),
                            bottomDrawable.getMinimumHeight());
                    // keep the left drawable, put this one on the right
                    tx.setCompoundDrawables(tx.getCompoundDrawables()[0], null, bottomDrawable, null);
                }
                lt.add(tx);
            }
        }
        // Empty when there are no messages, in which case the flipper starts with no children.
        return lt;

    }
}
