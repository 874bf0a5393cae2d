/*
 * Loads images into ImageView instances through Glide, always through the application instance
 * rather than an activity. Default and error resource ids kept in two fields feed loadWithDef,
 * while the four-argument load is the common path the other load overloads call; GIF loading and
 * pausing or resuming go straight to Glide.
 */
package com.zenbeno.loader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.jalnoren.AlaApplication;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenbeno.util.P;

import pl.droidsonroids.gif.GifImageView;

public class GlideLoader implements IImageLoader {
    /**
     * Both ids start as NO_RES_ID, so until setErrorId or setDefId is called, loadWithDef behaves
     * like load(uri, iv).
     */
    private int errorId = NO_RES_ID;
    private int defId = NO_RES_ID;

    @Override
    public void loadWithDef(String uri, ImageView iv) {
        load(uri, iv, defId, errorId);
    }

    @Override
    public void load(String uri, ImageView iv, int defId, int errorId) {
        P.checkNotNull(iv);
        // TextUtils.isEmpty treats null as empty. An empty uri with no default id matches neither
        // branch, so the view keeps whatever image it already shows.
        if (TextUtils.isEmpty(uri) && defId != NO_RES_ID) {
            Glide.with(AlaApplication.getInstance()).load(defId).into(iv);
        } else if (!TextUtils.isEmpty(uri)) {
            DrawableTypeRequest<String> c = Glide.with(AlaApplication.getInstance()).load(uri);
            if (defId != NO_RES_ID)
                c.placeholder(defId);
            if (errorId != NO_RES_ID)
                c.error(errorId);
            c.into(iv);
        }
    }

    @Override
    public void load(String uri, ImageView iv) {
        load(uri, iv, NO_RES_ID, NO_RES_ID);
    }

    @Override
    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    @Override
    public void setDefId(int defId) {
        this.defId = defId;
    }

    @Override
    public void loadGif(String uri, ImageView iv) {
        Glide.with(AlaApplication.getInstance()).load(uri).asGif().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
                .into(iv);
    }

    @Override
    public void loadGif(int res, ImageView iv) {
        // iv must actually be a GifImageView; any other ImageView throws ClassCastException here.
        GifImageView imageView = (GifImageView) iv;
        imageView.setImageResource(res);
    }

    @Override
    public void pause(Object tag) {
        // Every load in this class goes through the same application-level request manager, so
        // this pauses all of them at once.
        Glide.with(AlaApplication.getInstance()).pauseRequests();
    }

    @Override
    public void restart(Object tag) {
        Glide.with(AlaApplication.getInstance()).resumeRequests();
    }
}
