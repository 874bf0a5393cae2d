/*
 * Loads a bitmap from a URL as an Agera repository and falls back to the app's launcher icon.
 * getBitmap compiles a new repository per call whose supplier is allowed to throw. The singleton
 * is created through the nested holder class.
 */
package com.zenbeno.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.zenbeno.agera.tool.AgeraUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebProtocolModel {

    private WebProtocolModel() {
    }

    public static WebProtocolModel getInstance() {
        return WebProtocolModel.Instance.sInstance;
    }

    public Repository<Result<Bitmap>> getBitmap(final String url) {
        return AgeraUtil.getDefFlow().thenGetFrom(new AgeraUtil.SupplierWithExp<Bitmap>() {
            @Override
            public Result<Bitmap> getWithExp() throws Exception {
                // An empty or null url skips the request and decodes the bundled launcher icon
                // instead.
                Result<Bitmap> retVal;
                if (TextUtils.isEmpty(url)) {
                    final Bitmap b = BitmapFactory.decodeResource(AlaApplication.getInstance().getResources(),
                            R.drawable.ic_launcher);
                    retVal = Result.absentIfNull(b);
                    return retVal;
                }

                try {
                    URL u = new URL(url);
                    HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
                    urlConn.setDoInput(true);
                    urlConn.connect();
                    InputStream is = urlConn.getInputStream();
                    // decodeStream returns null when the bytes are not an image, and absentIfNull
                    // turns that into an absent Result rather than a failure.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    retVal = Result.absentIfNull(bitmap);
                } catch (Exception e) {
                    final Bitmap b = BitmapFactory.decodeResource(AlaApplication.getInstance().getResources(),
                            R.drawable.ic_launcher);
                    retVal = Result.absentIfNull(b);
                }
                return retVal;
            }
        }).onDeactivation(1).compile();
    }

    static class Instance {


        static WebProtocolModel sInstance = new WebProtocolModel();
    }
}
