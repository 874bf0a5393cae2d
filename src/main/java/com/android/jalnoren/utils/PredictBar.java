/*
 * Horizontal five-stop selector: a SeekBar with dot markers and amount labels that snaps any
 * progress to a stop value and reports the chosen index. Construction inflates the layout,
 * collects the dots and labels, and posts a pass that places each dot over its stop.
 * setPredictBean stores the data and posts a second pass that writes each amount into a label and
 * aligns it to its dot. Every progress change is snapped, updates the dot images and calls the
 * listener. setSelectItem also renders the item description with highlighted amounts and an info
 * icon.
 */
package com.android.jalnoren.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.model.bean.PredictBean;
import com.zenbeno.util.DensityUtil;
import com.zenbeno.util.F;
import com.zenbeno.util.P;
import com.zenbeno.util.T;

import java.util.ArrayList;
import java.util.List;

public class PredictBar extends FrameLayout {

    /**
     * Highlight color for the amount and profit runs in the description text.
     */
    public static final int COLOR_RED = Color.parseColor("#ff7249");

    /**
     * SeekBar progress value of each stop, in ascending order. The index into this array is the
     * position given to the listener and used for the dots and labels.
     */
    private static final int[] PROGRESS_DOT = {10, 25, 45, 70, 100};


    private SeekBar seekBar;
    private TextView tvDesc;

    /**
     * Labels and dots are kept in stop order, so index i of each list belongs to PROGRESS_DOT[i].
     */
    private List<TextView> mTextList;
    private List<ImageView> mDotList;

    private OnItemSelectListener onItemSelectListener;

    /**
     * Stays null until setPredictBean receives a bean with items. The description text and the tip
     * shown on tap both need it.
     */
    private PredictBean predictBean;

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public PredictBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PredictBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context c, AttributeSet attrs) {
        // Inflated without a parent, so the root's own layout_ attributes are dropped and addView
        // gives it FrameLayout's default match-parent size.
        ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.predict_bar, null, false);

        tvDesc = F.Find(root, R.id.tvDesc);
        seekBar = F.Find(root,R.id.seekbar);

        ViewGroup vgDot = F.Find(root,R.id.lytBar);
        int count = vgDot.getChildCount();
        mDotList = new ArrayList<ImageView>(count -1);
        // The loop starts at 1 because the first child of lytBar is not collected as a dot. Every
        // later child must be an ImageView.
        for(int i = 1;i < count;i ++){
            mDotList.add((ImageView)vgDot.getChildAt(i));
        }

        ViewGroup vgCoord= F.Find(root,R.id.lytCoord);
        int cnt = vgCoord.getChildCount();
        // The layout must hold as many labels as dots, and as many as PROGRESS_DOT has entries, so
        // the index-based loops below stay in step.
        P.checkArgument( cnt == count - 1,"PredictBar 进度点数量必须等于文本数量");
        P.checkArgument(cnt == PROGRESS_DOT.length,"PredictBar 近地点数量必须等于进度值数量");
        mTextList = new ArrayList<TextView>();
        for(int i = 0;i < cnt;i ++){
            mTextList.add((TextView)vgCoord.getChildAt(i));
        }

        addView(root);
        // Clipping is turned off so dots and labels moved by their margins can draw outside this
        // view's bounds.
        setClipChildren(false);
        setClipToPadding(false);

        initDots();

        seekBar.setProgress(PROGRESS_DOT[0]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
                int leng = PROGRESS_DOT.length;
                //在范围中的进度
                for (int i = 0; i < leng; i++) {
                    if (PROGRESS_DOT[i] == progress) {
                        setDotSelect(i);
                        if (onItemSelectListener != null) {
                            onItemSelectListener.onItemSelect(i);
                        }
                        return;
                    }
                }


                //不是设定的值
                int pos = 0;
                for (int i = 0; i < leng; i++) {
                    // Counts the stops with progress >= stop - 1, so pos ends on the highest such
                    // stop. Progress 30 counts 10 and 25 and snaps to 25. Progress 44 also counts
                    // 45 and snaps to 45. Progress 5 counts none and is clamped to stop 0.
                    if (progress > PROGRESS_DOT[i] - 2) {
                        pos++;
                    }
                }
                pos = Math.max(0, pos - 1);
                // Setting a stop value triggers this callback again, and the first loop then
                // matches it exactly.
                seekbar.setProgress(PROGRESS_DOT[pos]);
                setDotSelect(pos);
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(pos);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap shows the tip only once data has been set.
                if(predictBean != null) {
                    T.showShort(getContext(), predictBean.getBankRoiTip());
                }
            }
        });
    }

    public void setPredictBean(final PredictBean bean){
        Log.d("predictBar","setPredictBean start");
        // A null bean or null item list leaves the current data and labels unchanged.
        if(bean == null || bean.getItems() == null){
            return;
        }

        predictBean = bean;
        // Both passes are posted, and the dot pass is queued first. The label pass therefore reads
        // the dot margins that the dot pass wrote.
        initDots();
        // Only as many labels are filled as there are both items and label views. Extra items are
        // ignored.
        final int size = Math.min(bean.getItems().size(),mTextList.size());
        post(new Runnable() {
            @Override
            public void run() {
                Log.d("predictBar","setPredictBean runnable,size=" + size);
                for(int i=0;i<size;i++){
                    TextView tv = mTextList.get(i);
                    ImageView iv = mDotList.get(i);
                    int ivLeftMargin = ((LayoutParams)iv.getLayoutParams()).leftMargin;

                    PredictBean.PredictItem item = bean.getItems().get(i);
                    String money = item.getMoney();
                    tv.setText(money);

                    TextPaint textPaint =tv.getPaint();
                    int textW = (int) textPaint.measureText(money);

                    // Centers the label on the dot's left margin. The last label moves a further
                    // half width left, so its right edge sits at that margin. For margin 500 and
                    // text width 60 this gives 470, or 440 for the last label.
                    int margin = ivLeftMargin - (textW / 2);
                    if(i == size - 1){
                        margin -= textW / 2;
                    }

                    // Labels and dots must be children of FrameLayouts, because their params are
                    // cast to FrameLayout.LayoutParams.
                    LayoutParams lp = (LayoutParams) tv.getLayoutParams();
                    lp.leftMargin = margin;
                    tv.setLayoutParams(lp);

                    Log.d("predictBar", "setPredictBean ,margin=" + margin);
                    tv.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initDots(){
        // 按进度值把进度点排到 SeekBar 上对应的位置
        post(new Runnable() {
            @Override
            public void run() {
                // Posted, not run during construction, so the SeekBar and dots report measured
                // widths. w is the track width between the paddings, and a stop at progress p lies
                // p percent along it.
                int w = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                for (int i = 0; i < mDotList.size(); i++) {
                    ImageView iv = mDotList.get(i);
                    int ivW = iv.getWidth();

                    int progress = PROGRESS_DOT[i];
                    // Example: width 1000 with 20 px paddings gives w = 960. Stop 45 with a 24 px
                    // dot then gives 20 + 432 - 12 = 440, which centers the dot on the stop.
                    int leftMargin = seekBar.getPaddingLeft() + (w * progress / 100) - (ivW / 2);

                    LayoutParams params = (LayoutParams) iv.getLayoutParams();
                    params.leftMargin = leftMargin;
                    iv.setLayoutParams(params);
                }
            }
        });
    }


    private void setDotSelect(int num) {
        // Marks dots 0 to num as selected and the rest as normal. num 2 selects dots 0 to 2,
        // leaves dots 3 and 4 normal, and hides dot 2. A num past the end is clamped to the last
        // dot.
        int max = Math.min(num + 1, mDotList.size());
        int i = 0;
        for (; i < max; i++) {
            mDotList.get(i).setImageResource(R.drawable.account_slide_dot_select);
        }
        for (; i < mDotList.size(); i++) {
            mDotList.get(i).setImageResource(R.drawable.account_slide_dot_normal);
        }
        setDotGone(max - 1);
    }

    private void setDotGone(int num) {
        for (int i = 0; i < mDotList.size(); i++) {
            mDotList.get(i).setVisibility(VISIBLE);
        }
        // Every dot is shown again first, so only the current stop's dot is hidden at any time.
        mDotList.get(num).setVisibility(GONE);
    }

    public void setSelectItem(int position){
        if (predictBean != null) {
            // position must be a valid index into both the item list and PROGRESS_DOT, which means
            // 0 to 4.
            PredictBean.PredictItem item = predictBean.getItems().get(position);
            SpannableString mString = new SpannableString(item.getText());
            // The offsets assume the item text puts the amount at index 2 and the profit 20 chars
            // after the amount ends. For money "10000" and profit "3.21" the red runs cover 2 to 7
            // and 27 to 31. Text shorter than those offsets makes setSpan throw
            // IndexOutOfBoundsException.
            mString.setSpan(new ForegroundColorSpan(COLOR_RED), 2, item.getMoney().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mString.setSpan(new ForegroundColorSpan(COLOR_RED),item.getMoney().length() + 22, item.getMoney().length() + 22 + item.getProfit().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder mBuilder = new SpannableStringBuilder(mString);
            Drawable d = getResources().getDrawable(R.drawable.home_bar_info);
            int width = DensityUtil.dp2px(getContext(), 12);
            d.setBounds(0, 0, width, width);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The ImageSpan draws these four placeholder chars as the 12 dp info icon, placed
            // after the description.
            SpannableString ss = new SpannableString("easy");
            ss.setSpan(span, 0, "easy".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mBuilder.append(ss);
            tvDesc.setVisibility(VISIBLE);
            tvDesc.setText(mBuilder);
        }

        // Moves the thumb even without data. If the progress changes, the seek listener then
        // selects the dot and notifies.
        seekBar.setProgress(PROGRESS_DOT[position]);
    }


    /**
     * Converts dp to pixels with the current display density and truncates, so 12 dp at density 3
     * gives 36.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }



    /**
     * Receives the stop index, 0 to 4, after each snap.
     */
    public interface OnItemSelectListener{
        void onItemSelect(int position);
    }

}
