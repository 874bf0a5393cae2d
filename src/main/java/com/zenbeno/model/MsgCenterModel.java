/*
 * Builds Agera repositories for the unread-message data, message pages and marking a message read.
 * The unread flow reads the cache entry "mine_unread_msg" first and goes to the server only when
 * the check step lets it continue, then writes the reply back under the same key.
 * clearUnreadMsgCache deletes that key. The unread repository is registered in AgeraModelCollect
 * under METHOD_GET_UNREAD_MSG, so later calls reuse it instead of compiling a new one.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Mergers;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraModelCollect;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.cache.CacheEntity;
import com.zenbeno.cache.CacheManager;
import com.zenbeno.model.bean.MessageBean;
import com.zenbeno.model.bean.UnreadMsgBean;

public class MsgCenterModel {

    public static final String TAG = MsgCenterModel.class.getName();
    /**
     * Registry key for the shared unread repository, prefixed with this class's name.
     */
    public static final String METHOD_GET_UNREAD_MSG = TAG + "_getUnreadMsg";

    static class Instance {
        static MsgCenterModel sModel = new MsgCenterModel();
    }

    public static MsgCenterModel getInstance() {
        return Instance.sModel;
    }

    private Supplier<Result<UnreadMsgBean>> supUnreadCache;
    private Supplier<String> supUnreadMsg;
    private Function<String, Result<UnreadMsgBean>> funcUnreadMsg;
    private Function<Result<UnreadMsgBean>, Result<UnreadMsgBean>> funcUnreadMsgSave;

    private Function<String, Result<MessageBean>> funcMessage;

    private MsgCenterModel() {
        initUnreadMsgFunc();
        initMessageFunc();
    }

    @SuppressWarnings("unchecked")
    private void initMessageFunc() {
        funcMessage = new AgeraAla.NetworkFunc<MessageBean>() {
            @Override
            protected NetworkResult<MessageBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<MessageBean> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<MessageBean>>() {}.getType());
                return networkResult;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void initUnreadMsgFunc() {
        supUnreadMsg = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                return ServerProxy.queryUnreadMsgStr();
            }
        };
        supUnreadCache = new AgeraUtil.SupplierWithExp<UnreadMsgBean>() {
            @Override
            public Result<UnreadMsgBean> getWithExp() throws Exception {
                // Returns absent when the cache holds no entry, including after
                // clearUnreadMsgCache.
                UnreadMsgBean unread = (UnreadMsgBean) CacheManager.getInstance().get("mine_unread_msg");
                return Result.absentIfNull(unread);
            }
        };
        funcUnreadMsg = new AgeraAla.NetworkFunc<UnreadMsgBean>() {
            @Override
            protected NetworkResult<UnreadMsgBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<UnreadMsgBean> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<UnreadMsgBean>>() {}.getType());
                return networkResult;
            }
        };
        funcUnreadMsgSave = new AgeraUtil.FunctionWithExp<Result<UnreadMsgBean>, UnreadMsgBean>() {
            @Override
            public Result<UnreadMsgBean> applyWithExp(Result<UnreadMsgBean> unreadMsgBeanResult) throws Exception {
                // Stores the value wrapped by CacheEntity.createShort and passes the same Result
                // on, so the repository publishes the network reply and later runs can find it in
                // the cache.
                CacheManager.getInstance().put("mine_unread_msg", CacheEntity.createShort(unreadMsgBeanResult.get()));
                return unreadMsgBeanResult;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public Repository<Result<UnreadMsgBean>> getUnreadMsg() {
        AgeraModelCollect collect = AgeraModelCollect.getInstance();
        // Reuse path: when the key is already registered, the result of notifyObservable is
        // returned, cast to the repository type, and no new flow is built.
        if(collect.contains(METHOD_GET_UNREAD_MSG)) {
            return (Repository<Result<UnreadMsgBean>>)collect.notifyObservable(METHOD_GET_UNREAD_MSG);
        }
        // The same CtrlObservable is passed to getDefFlow and, with the repository, to
        // addObservable.
        Ageras.CtrlObservable cobs = new Ageras.CtrlObservable();
        Repository<Result<UnreadMsgBean>> repo = AgeraUtil.getDefFlow(cobs)   //1.从cache中获取数据，如果有数据则直接发送到仓库
                .getFrom(supUnreadCache)
                .check(new Ageras.ResultPredict()).orEnd(Functions.<Result<UnreadMsgBean>>identityFunction())
                .getFrom(supUnreadMsg)  //2.如果没有cache的数据，则从网络获取数据，返回到仓库
                .transform(funcUnreadMsg)
                .thenTransform(funcUnreadMsgSave)   //3.保存数据到缓存
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .notifyIf(Mergers.staticMerger(true))
                .compile();
        return (Repository<Result<UnreadMsgBean>>)collect.addObservable(METHOD_GET_UNREAD_MSG, repo, cobs);
    }

    /**
     * isSystem selects the system or the notice endpoint. lastId is sent as String.valueOf(lastId)
     * together with the fixed arguments 1 and 20.
     */
    public Repository<Result<MessageBean>> getMessage(
            final long lastId, final boolean isSystem) {
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        if(isSystem) {
                            return ServerProxy.getSystemMsg(1, String.valueOf(lastId), 20);
                        } else {
                            return ServerProxy.getNoticeMsg(1, String.valueOf(lastId), 20);
                        }
                    }
                })
                .thenTransform(funcMessage)
                .onDeactivation(1)
                .compile();
    }

    /**
     * The obs are forwarded to getDefFlow, and NetworkNoDataFunc handles the reply, so the
     * repository carries Result<Object> rather than parsed data.
     */
    public Repository<Result<Object>> readMessage(final String msgId, Observable ... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.readMsg(msgId);
                    }
                })
                .thenTransform(new AgeraAla.NetworkNoDataFunc())
                .onDeactivation(1)
                .compile();
    }

    /**
     * After removal, supUnreadCache yields absent on its next run, so the check step decides again
     * whether to fetch from the server.
     */
    public void clearUnreadMsgCache() {
        CacheManager.getInstance().remove("mine_unread_msg");
    }
}
