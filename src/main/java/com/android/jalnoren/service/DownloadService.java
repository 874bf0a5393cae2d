/*
 * Background service that asks the server for the latest version, streams the file at its
 * versionPath into update.apk in the app's external cache directory, and then starts the package
 * installer on that file. Each intent is handled on the IntentService worker thread, so the
 * blocking network call and copy stay off the main thread. Any exception is printed and the work
 * abandoned, and the finally block hands both streams to CloseUtil.close.
 */
package com.android.jalnoren.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.server.ServerProxy;
import com.zenbeno.util.CloseUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * Downloads the new version that the server's version check names, then opens the installer on it.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, Object> map = ServerProxy.checkUpdateVersion(AlaApplication.osVersion,
                AlaApplication.info.versionName);
        InputStream in = null;
        OutputStream out = null;
        try {
            String path = ((JSONObject) map.get("newVersion")).getString("versionPath");
            File apk = new File(getExternalCacheDir(), "update.apk");
            in = new URL(path).openStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream; each chunk read before that is written as is.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // An activity started from a service context needs a new task.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(in);
            CloseUtil.close(out);
        }
    }
}
