/*
 * Holds the adapters and page listener of the chat input's face panel. A grid adapter serves named
 * emoji drawables. Two grid adapters serve GIF faces, built-in raw resources and downloaded items
 * shown by png URL, and both get their cells from faceView, which reuses a recycled cell or makes
 * a 60dp square GifImageView. A pager adapter shows ready-made page views, and a listener marks
 * the current page's dot.
 */
package com.jalnoren.txchat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.jalnoren.R;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.util.DensityUtil;

import java.util.List;

/**
 * The adapters of the emoji panel of the chat input (FmEmoji), and the faces of its five GIF
 * pages. The GIF pages follow GifMessage's tables: page 1 holds the five new faces (gifn0-gifn4)
 * and the old faces 1-3, pages 2-4 eight old faces each, page 5 the old faces 28-31.
 */
public class ChatInputAdapter {

    /**
     * Page tables in display order; each array's length is the cell count of its page's
     * GifImageAdapter, eight except four on the last page.
     */
    public static final int[] mHeadIds01 = {R.raw.gifn0, R.raw.gifn1, R.raw.gifn2, R.raw.gifn3, R.raw.gifn4,
            R.raw.gif1, R.raw.gif2, R.raw.gif3};
    public static final int[] mHeadIds02 = {R.raw.gif4, R.raw.gif5, R.raw.gif6, R.raw.gif7, R.raw.gif8,
            R.raw.gif9, R.raw.gif10, R.raw.gif11};
    public static final int[] mHeadIds03 = {R.raw.gif12, R.raw.gif13, R.raw.gif14, R.raw.gif15, R.raw.gif16,
            R.raw.gif17, R.raw.gif18, R.raw.gif19};
    public static final int[] mHeadIds04 = {R.raw.gif20, R.raw.gif21, R.raw.gif22, R.raw.gif23, R.raw.gif24,
            R.raw.gif25, R.raw.gif26, R.raw.gif27};
    public static final int[] mHeadIds05 = {R.raw.gif28, R.raw.gif29, R.raw.gif30, R.raw.gif31};

    /**
     * Only a holder of static members, never instantiated.
     */
    private ChatInputAdapter() {
    }

    private static ImageView faceView(Context context, View convertView) {
        // A recycled cell here is a view this method made, because both GIF adapters return it as
        // is; the cast holds while only these adapters fill the grid.
        if (convertView != null) {
            return (ImageView) convertView;
        }
        ImageView iv = new pl.droidsonroids.gif.GifImageView(context);
        // Cells are 60dp squares converted to pixels for the screen density;
        // AbsListView.LayoutParams is the type a grid's child takes.
        int size = DensityUtil.dp2px(context, 60);
        iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return iv;
    }

    /**
     * Emoji names (ee_1...) drawn from the drawables of the same name; "delete_expression" is the
     * delete key.
     */
    public static class EmojiImageAdapter extends ArrayAdapter<String> {

        public EmojiImageAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated from the fixed row_expression layout, not the resource given to the
                // constructor.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_expression, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
            String filename = getItem(position);
            // The delete key is named directly; every other name is resolved at runtime by
            // getIdentifier, which returns 0 when no drawable has that name.
            int resId = "delete_expression".equals(filename) ? R.drawable.delete_expression
                    : getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
            imageView.setImageResource(resId);
            return convertView;
        }
    }

    /**
     * Built-in GIF faces by their raw resource ids.
     */
    public static class GifImageAdapter extends BaseAdapter {
        private final Context context;
        private final int[] gifIds;

        public GifImageAdapter(Context context, int[] gifIds) {
            this.context = context;
            this.gifIds = gifIds;
        }

        @Override
        public int getCount() {
            return gifIds.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is the raw resource id, boxed as an Integer.
            return gifIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = faceView(context, convertView);
            // The load starts on every bind, recycled cells included, so a reused cell shows the
            // face of its new position.
            ImageLoad.getInstance().loadGif(gifIds[position], iv);
            return iv;
        }
    }

    /**
     * One page of a downloaded face packet, each face shown by its png preview.
     */
    public static class OnlineGifImageAdapter extends BaseAdapter {
        private final Context context;
        private final List<OnLineGifBean.GifItem> gifs;

        public OnlineGifImageAdapter(Context context, List<OnLineGifBean.GifItem> gifs) {
            this.context = context;
            this.gifs = gifs;
        }

        @Override
        public int getCount() {
            return gifs.size();
        }

        @Override
        public Object getItem(int position) {
            return gifs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = faceView(context, convertView);
            // Each bind starts a load of the item's png URL into the cell, replacing what a
            // recycled cell showed.
            ImageLoad.getInstance().load(gifs.get(position).getPngUrl(), iv);
            return iv;
        }
    }

    /**
     * Pages made beforehand, one view each.
     */
    public static class GifPagerAdapter extends PagerAdapter {
        private final List<View> views;

        public GifPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a page matches its key
            // by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // The prepared view is added on each instantiation and removed in destroyItem, so a
            // page that leaves the pager's kept range can be added again later.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Keeps the dot of the page shown highlighted.
     */
    public static class GifPagerChangeListener implements ViewPager.OnPageChangeListener {
        private final List<ImageView> indicators;

        public GifPagerChangeListener(List<ImageView> indicators) {
            this.indicators = indicators;
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is set on each selection, so only the dot at the selected index is
            // focused; the list must be in page order.
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).setBackgroundResource(i == position
                        ? R.drawable.select_default_head_focused : R.drawable.select_default_head_normal);
            }
        }

        /**
         * Scroll progress and scroll state are not used.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
