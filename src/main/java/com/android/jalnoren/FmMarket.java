/*
 * Shows the market's goods in a grid and acts as the view half of a MarketContract presenter pair.
 * createPresent builds the presenter and getPresentView hands this fragment back as its view. The
 * presenter's callbacks switch the LoadingView between loading, empty, reload and content states.
 * setListAdapter must run before showListData, because it creates the adapter that showListData
 * fills. That adapter also serves as the Picasso tag, which lets the scroll listener pause and
 * resume every image load in the grid together.
 */
package com.android.jalnoren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.MarketContract;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.GoodBean;
import com.zenbeno.util.DensityUtil;
import com.zenbeno.util.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 商城模块
 */
public class FmMarket extends FmBasePresent<MarketContract.Present, MarketContract.View> implements MarketContract.View {
    /**
     * Grid of goods; it receives the adapter in setListAdapter and the scroll and item-click
     * listeners in initViews.
     */
    private GridView gv;
    private Appbar appbar;

    /**
     * Assigned only in setListAdapter; it is null until then, so the click and scroll handlers and
     * showListData depend on that call having happened.
     */
    private CommonAdapter<GoodBean.GoodItem> mAdapter;
    private LoadingView vLoading;

    public FmMarket() {
    }

    /**
     * The "back" flag decides two things: whether the app bar's left button is visible, and the
     * tag that createPresent gives the presenter.
     */
    public static FmMarket newInstance(boolean isBackVisiable) {
        FmMarket mFm = new FmMarket();
        Bundle bundle = new Bundle();
        bundle.putBoolean("back", isBackVisiable);
        mFm.setArguments(bundle);
        return mFm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_market;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        gv = (GridView) F(R.id.gv);
        appbar = (Appbar) F(R.id.appbar);
        vLoading = (LoadingView) F(R.id.vLoading);
        vLoading.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button on the loading overlay asks the presenter for the goods list
                // again.
                mPresent.getGoodList();//重新加载列表
            }
        });
        // Hidden by default; it is shown again below only when the "back" argument is present and
        // true.
        appbar.setLeftVisiable(View.GONE);

        if (getArguments() != null) {
            boolean isBackVisiable = getArguments().getBoolean("back", false);
            if (isBackVisiable) appbar.setLeftVisiable(View.VISIBLE);
        }

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users are sent to registration; every other status opens the
                // exchange history.
                if (OwnerModel.STATE_NOT_REGISTER.equals(AlaApplication.getInstance().getUserStatus())) {
                    RegisterActivity.navTothis(getActivity());
                } else {
                    openActivity(GoodExchangeHistoryActivity.class);
                }
            }
        });

        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads are paused while the grid moves and resumed once it is idle. This
                // works only because convert tags each request with the same mAdapter object.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Picasso.with(view.getContext()).resumeTag(mAdapter);
                } else {
                    Picasso.with(view.getContext()).pauseTag(mAdapter);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An unregistered user gets the re-login prompt instead of the detail screen, so a
                // good is looked up only for registered users.
                if (AlaApplication.getInstance().getUserStatus().equals(OwnerModel.STATE_NOT_REGISTER)) {
                    showRelogin();
                } else {
                    GoodBean.GoodItem good = mAdapter.getItem(position);
                    GoodDetailActivity.navTothis(getActivity(), good);
                }
            }
        });
    }

    @Override
    protected MarketContract.Present createPresent() {
        MarketContract.Present mPresent = new MarketContract.Present();
        if (getArguments() != null) {
            boolean isBackVisiable = getArguments().getBoolean("back", false);
            // The flag becomes the string "true" or "false". Without arguments the presenter gets
            // no tag at all.
            mPresent.setTag(isBackVisiable + "");
        }
        return mPresent;
    }

    @Override
    protected MarketContract.View getPresentView() {
        return this;
    }

    @Override
    public void showNoData() {
        vLoading.showNoContent("市集暂时还没有货物喔");
    }

    @Override
    public void showReload() {
        vLoading.showReload();
    }

    @Override
    public void showLoading() {
        vLoading.showLoading("加载中");
    }

    @Override
    public void showListData(List<GoodBean.GoodItem> datas) {
        // This would throw if setListAdapter had not yet created mAdapter.
        mAdapter.setData(datas);
        vLoading.showContent();
    }

    @Override
    public CommonAdapter<GoodBean.GoodItem> setListAdapter() {

        final int screenWidth = ScreenUtil.getWidthPx(getActivity());
        // Each cell gets half of the width that remains after 44dp. For example, on a 1080px
        // screen at density 3, 44dp is 132px, so the width is (1080 - 132) / 2 = 474px.
        final int width = (screenWidth - DensityUtil.dp2px(getActivity(), 44)) / 2;

        mAdapter = new CommonAdapter<>(getActivity(), R.layout.item_good_list, new Convert<GoodBean.GoodItem>() {
            @Override
            public void convert(ViewHolder holder, GoodBean.GoodItem data, int position) {
                ImageView iv = (ImageView) holder.getView(R.id.ivGood);
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                // Width and height are set to the same value so every picture is square.
                params.width = width;
                params.height = width;
                iv.setLayoutParams(params);
                // RGB_565 uses 2 bytes per pixel instead of 4. fit() scales the image to the
                // square set above, and the same drawable covers both the wait and a failed load.
                Picasso.with(getActivity()).load(data.getPic()).//
                        config(Bitmap.Config.RGB_565).//
                        fit().tag(mAdapter).placeholder(R.drawable.market_default_image).//
                        error(R.drawable.market_default_image).into(iv);

                holder.setText(R.id.tvGoodName, data.getName());
                TextView tvOnion = (TextView) holder.getView(R.id.tvOnion);
                setOnionText(tvOnion, data.getOnion());


                ImageView labelImage = (ImageView) holder.getView(R.id.market_tab);
                // A badge appears only for a non-null label above 1. Null, 0 or 1 hide it with
                // INVISIBLE, which keeps the row's layout space.
                if (data.getLabel() != null) {
                    int type = Integer.valueOf(data.getLabel());
                    if (type > 1) {
                        labelImage.setVisibility(View.VISIBLE);
                        labelImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), getGoodLabel(type)));
                    } else {
                        labelImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    labelImage.setVisibility(View.INVISIBLE);
                }

                // The price is truncated to a whole number, so "199.9" becomes "199".
                String price = String.valueOf((int) Float.parseFloat(data.getPrice()));

                // Whole numbers ending in "000" are shown in units of ten thousand. For example,
                // "30000" becomes 3.0 and "5000" becomes 0.5, each passed through FORMAT_GOODS
                // with "万" appended.
                if (price.endsWith("000")) {
                    price = FormatUtil.FORMAT_GOODS.format(Float.parseFloat(price) / 10000) + "万";
                }

                TextView tvPrice = (TextView) holder.getView(R.id.tvPrice);
                setPriceText(tvPrice, price);
            }
        });
        gv.setAdapter(mAdapter);
        return mAdapter;
    }

    /**
     * Maps label codes to drawables: 2 gives price, 3 gives time and 4 gives new. Code 5 and any
     * other value, such as 6, fall back to market_tab_amount.
     */
    private int getGoodLabel(int typeInt) {
        int result = R.drawable.market_tab_amount;
        if (typeInt == 2) {
            result = R.drawable.market_tab_price;
        } else if (typeInt == 3) {
            result = R.drawable.market_tab_time;
        } else if (typeInt == 4) {
            result = R.drawable.market_tab_new;
        } else if (typeInt == 5) {
            result = R.drawable.market_tab_amount;
        }
        return result;
    }

    /**
     * Colours only the leading count. For onion "20", the text is "20个洋葱" and the span covers
     * characters 0 to 2.
     */
    private void setOnionText(TextView tv, String onion) {
        String str = onion + "个洋葱";
        SpannableString ss = new SpannableString(str);//富文本
        ForegroundColorSpan ccs = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
        ss.setSpan(ccs, 0, onion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    /**
     * 市集价格加删除线
     */
    private void setPriceText(TextView tv, String price) {
        String str = "市价:" + price;
        tv.setText(str);
        // The strike-through flag is set on the TextView's paint, so the whole "市价:" string is
        // drawn crossed out.
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }


}
