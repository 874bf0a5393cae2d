/*
 * Gives the app one shared image loader that forwards every call unchanged to a GlideLoader, so
 * default and error ids set through it hold for all later loadWithDef calls anywhere in the app.
 */
package com.zenbeno.loader;

import android.widget.ImageView;

public class ImageLoad implements IImageLoader {
    private IImageLoader mLoader = new GlideLoader();

    public static ImageLoad getInstance() {
        return ImageLoad.Instance.sLoad;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs that
     * initialization once even across threads.
     */
    static class Instance {
        static ImageLoad sLoad = new ImageLoad();
    }

    private ImageLoad() {
    }

    @Override
    public void loadWithDef(String uri, ImageView iv) {
        mLoader.loadWithDef(uri, iv);
    }

    @Override
    public void load(String uri, ImageView iv, int defId, int errorId) {
        mLoader.load(uri, iv, defId, errorId);
    }

    @Override
    public void load(String uri, ImageView iv) {
        mLoader.load(uri, iv);
    }

    @Override
    public void setErrorId(int errorId) {
        mLoader.setErrorId(errorId);
    }

    @Override
    public void setDefId(int defId) {
        mLoader.setDefId(defId);
    }

    @Override
    public void loadGif(String uri, ImageView iv) {
        mLoader.loadGif(uri, iv);
    }

    @Override
    public void loadGif(int res, ImageView iv) {
        mLoader.loadGif(res, iv);
    }

    @Override
    public void pause(Object tag) {
        mLoader.pause(tag);
    }

    @Override
    public void restart(Object tag) {
        mLoader.restart(tag);
    }

}
