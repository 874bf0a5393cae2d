/*
 * Declares the image loading operations the app calls, with NO_RES_ID marking that no placeholder
 * or error resource is given.
 */
package com.zenbeno.loader;

import android.widget.ImageView;

public interface IImageLoader {
    int NO_RES_ID = -1;

    void loadWithDef(String uri, ImageView iv);

    void load(String uri, ImageView iv, int defId, int errorId);

    void load(String uri, ImageView iv);

    void setErrorId(int errorId);

    void setDefId(int defId);

    void loadGif(String uri, ImageView iv);

    void loadGif(int res, ImageView iv);

    void pause(Object tag);

    void restart(Object tag);
}
