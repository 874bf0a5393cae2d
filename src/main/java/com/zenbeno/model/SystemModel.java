/*
 * Groups app-level system tasks as Agera repositories: version check, push client id upload,
 * saving the launcher icon to external storage, and fetching the system notice. The constructor
 * builds every supplier and function once for the singleton, and each public method compiles a
 * fresh flow from them. The notice flow reads the CacheManager entry "system_notice" first and
 * continues to the server only when the cache check passes. It then stores successful replies
 * under the same key, which clearSystemNoticeCache deletes.
 */
package com.zenbeno.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Repository;
import com.google.android.agera.RepositoryCompilerStates;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.cache.CacheEntity;
import com.zenbeno.cache.CacheManager;
import com.zenbeno.model.bean.NewVersionBean;
import com.zenbeno.model.bean.SystemNoticeBean;
import com.zenbeno.util.CloseUtil;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Description:  获取系统信息的Model：
 * 1. 获取升级信息
 * 2. 上传推送ClientId
 * 3. 存储App Icon
 * 4. 获取系统公告
 */
public class SystemModel {

    /**
     * The four init calls only assign fields and read none of the others' fields, so their order
     * does not matter.
     */
    private SystemModel() {
        initFuncNewVersion();
        initClientId();
        initStoreIcon();
        initSystemNoticeFunc();
    }

    private Function<String, Result<NewVersionBean>> funcNewVersion;

    private Supplier<String> supSystemNotice;
    private Supplier<Result<SystemNoticeBean>> supSystemNoticeCache;
    private Function<String, Result<SystemNoticeBean>> funcSystemNotice;
    private Function<Result<SystemNoticeBean>, Result<SystemNoticeBean>> funcSystemNoticeSave;

    private Supplier<String> supClientId;

    private Supplier<String> supNewVersion;
    private Function<Result<Boolean>, Result<Boolean>> funcStoreIcon;

    private void initSystemNoticeFunc() {

        supSystemNotice = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.getSystemNotice();
            }
        };

        supSystemNoticeCache = new AgeraUtil.SupplierWithExp<SystemNoticeBean>() {
            @Override
            public Result<SystemNoticeBean> getWithExp() throws Exception {
                // The cast assumes whatever CacheManager returns for this key is a
                // SystemNoticeBean; a null from the cache becomes an absent Result via
                // absentIfNull.
                SystemNoticeBean bean = (SystemNoticeBean) CacheManager.getInstance().get("system_notice");
                return Result.absentIfNull(bean);
            }
        };

        funcSystemNotice = new AgeraAla.NetworkFunc<SystemNoticeBean>() {
            @Override
            protected NetworkResult<SystemNoticeBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<SystemNoticeBean> result = gson.fromJson(value, new TypeToken<NetworkResult<SystemNoticeBean>>(){}.getType());
                // An empty data field is replaced by a blank SystemNoticeBean so the save step and
                // callers receive an object rather than null.
                if (result.getData() == null) {
                    result.setData(new SystemNoticeBean());
                }
                return result;
            }
        };

        funcSystemNoticeSave = new AgeraUtil.FunctionWithExp<Result<SystemNoticeBean>, SystemNoticeBean>() {
            @Override
            public Result<SystemNoticeBean> applyWithExp(Result<SystemNoticeBean> input) throws Exception {
                // Only successful results are cached; failures pass through unchanged, so a failed
                // fetch leaves the cache entry as it was, for example still cleared.
                if (input.succeeded()) {
                    CacheManager.getInstance().put("system_notice", CacheEntity.createMiddle(input.get()));
                }

                return input;
            }
        };

    }

    private void initClientId() {

        supClientId = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String clientId = PushManager.getInstance().getClientid(AlaApplication.getInstance());
                // With no push client id yet, the supplier returns "" and skips the upload
                // request, leaving the no-data function to handle the empty string.
                return TextUtils.isEmpty(clientId) ? "" : ServerProxy.uploadClientIdStr(clientId, AlaApplication.OS);
            }
        };
    }

    private void initFuncNewVersion() {
        supNewVersion = new Supplier<String>() {

            @NonNull
            @Override
            public String get() {
                return ServerProxy.checkUpdateVersionStr(AlaApplication.osVersion,
                        AlaApplication.info.versionName);
            }
        };

        funcNewVersion = new AgeraUtil.FunctionWithExp<String, NewVersionBean>() {

            private Result<NewVersionBean> resultFailure(NewVersionBean result) {
                return Result.failure(AgeraException.builder().msg(result.getMessage()).code(result.getCode()).create());
            }

            @Override
            public Result<NewVersionBean> applyWithExp(String value) throws Exception {
                Gson gson = new Gson();
                // The version reply is parsed straight into NewVersionBean, not wrapped in
                // NetworkResult, so code and message are read from the bean itself.
                NewVersionBean result = gson.fromJson(value, new TypeToken<NewVersionBean>(){}.getType());
                Result res = null;
                if (result == null) {
                    // 获取数据异常
                    res = Result.failure(AgeraException.msg("网络异常"));
                } else {
                    // Code "0" yields success carrying the bean; any other code becomes a failure
                    // whose AgeraException copies the server's message and code.
                    if (result.getCode().equals("0")) {
                        res = null != result ? Result.success(result) : resultFailure(result);
                    } else {
                        res = resultFailure(result);
                    }
                }
                return res;
            }
        };
    }

    private void initStoreIcon() {
        funcStoreIcon = new AgeraUtil.FunctionWithExp<Result<Boolean>, Boolean>() {
            @Override
            public Result<Boolean> applyWithExp(Result<Boolean> input) throws Exception {
                // Ignores its input and always returns a success Result: true once the JPEG is
                // written to JalnoRen/onion_icon.jpg under external storage, false after any
                // exception, for example when mkdir fails and opening the stream then throws.
                FileOutputStream fos = null;
                try {
                    Bitmap bm = BitmapFactory.decodeResource(AlaApplication.getInstance().getResources(), R.drawable.ic_launcher);
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    File appDir = new File(sdCardDir, "JalnoRen");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    String fileName = "onion_icon.jpg";
                    File file = new File(appDir, fileName);
                    fos = new FileOutputStream(file);
                    // Quality 100 is the maximum for JPEG; the flush pushes buffered bytes to the
                    // file before CloseUtil closes the stream in finally.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    return Result.success(true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseUtil.close(fos);
                }
                return Result.success(false);
            }
        };
    }

    static class Instance {
        static SystemModel sModel = new SystemModel();
    }

    public static SystemModel getInstance() {

        return Instance.sModel;
    }

    /**
     * 获取最新版本相关信息
     * @return
     */
    public Repository<Result<NewVersionBean>> getNewVersion() {

        return AgeraUtil.getDefFlow().getFrom(supNewVersion)
                .thenTransform(funcNewVersion)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 上传PushClientId到服务器,用于发送推送消息
     * 返回结果中只包含成功标志，没有其它数据
     * @return
     */
    public Repository<Result<Object>> uploadClientId() {

        return AgeraUtil.getDefFlow().getFrom(supClientId)
                .thenTransform(new AgeraAla.NetworkNoDataFunc())
                .onDeactivation(1)
                .compile();
    }

    /**
     * 存储APP Icon
     *
     * @return
     */
    public Repository<Result<Boolean>> storeAppIcon() {

        // There is no getFrom step here, so funcStoreIcon receives whatever the default flow
        // supplies and disregards it.
        return AgeraUtil.getDefFlow().thenTransform(funcStoreIcon)
                .onDeactivation(1)
                .compile();
    }


    /**
     * 获取系统公告，缓存中有则直接返回缓存
     * @return
     */
    public Repository<Result<SystemNoticeBean>> getSystemNotice() {
        // If the predicate rejects the cached Result, orEnd publishes it unchanged through the
        // identity function and the network is skipped; otherwise the flow fetches the notice,
        // parses it and caches a success.
        return AgeraUtil.getDefFlow().getFrom(supSystemNoticeCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<SystemNoticeBean>>identityFunction())
                .getFrom(supSystemNotice)
                .transform(funcSystemNotice)
                .thenTransform(funcSystemNoticeSave)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Removes the same key that the cache supplier reads and the save function writes, so the next
     * getSystemNotice finds no cached bean.
     */
    public void clearSystemNoticeCache() {
        CacheManager.getInstance().remove("system_notice");
    }
}
