/*
 * Wraps the Sina-hosted account operations as Agera repositories: real-name check, payment
 * password, loan authorization agreement, recharge, card change, investment and withdrawal. The
 * singleton builds its parsing functions once. Each public method then compiles a fresh repository
 * whose supplier calls one ServerProxy method and whose final step turns the JSON reply into a
 * Result. Operations that open a Sina page take a returnUrl and mostly share the SinaOptBean
 * parser. The follow-up notify calls take an actionId and use a result-specific parser or the
 * no-data one.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.SinaInvestStatusBean;
import com.zenbeno.model.bean.SinaNotifyBean;
import com.zenbeno.model.bean.SinaOptBean;

/**
 * Description: 新浪托管Model
 */
public class SinaCheckStandModel {

    private SinaCheckStandModel() {
        initSinaFunc();
    }

    /**
     * The five Gson parsers differ only in the NetworkResult type argument; funcSinaDealNotify and
     * funcChangeCard both read data as a plain String, and funcNodata comes ready-made from
     * AgeraAla for replies whose data is not used.
     */
    private void initSinaFunc() {
        funcSinaOpt = new AgeraAla.NetworkFunc<SinaOptBean>() {
            @Override
            protected NetworkResult<SinaOptBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                // Without the anonymous TypeToken subclass Gson would lose the SinaOptBean
                // argument and deserialize data as a map.
                NetworkResult<SinaOptBean> result = gson.fromJson(value, new TypeToken<NetworkResult<SinaOptBean>>(){}.getType());
                return result;
            }
        };

        funcSinaNotify = new AgeraAla.NetworkFunc<SinaNotifyBean>() {
            @Override
            protected NetworkResult<SinaNotifyBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<SinaNotifyBean> result = gson.fromJson(value, new TypeToken<NetworkResult<SinaNotifyBean>>(){}.getType());
                return result;
            }
        };

        funcSinaDealNotify = new AgeraAla.NetworkFunc<String>() {
            @Override
            protected NetworkResult<String> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<String> result = gson.fromJson(value, new TypeToken<NetworkResult<String>>(){}.getType());
                return result;
            }
        };

        funcInvestStatus = new AgeraAla.NetworkFunc<SinaInvestStatusBean>() {
            @Override
            protected NetworkResult<SinaInvestStatusBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<SinaInvestStatusBean> result = gson.fromJson(value, new TypeToken<NetworkResult<SinaInvestStatusBean>>(){}.getType());
                return result;
            }
        };

        funcChangeCard = new AgeraAla.NetworkFunc<String>() {
            @Override
            protected NetworkResult<String> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<String> result = gson.fromJson(value, new TypeToken<NetworkResult<String>>(){}.getType());
                return result;
            }
        };

        funcNodata = new AgeraAla.NetworkNoDataFunc();
    }

    private Function<String, Result<SinaOptBean>> funcSinaOpt;
    private Function<String, Result<SinaNotifyBean>> funcSinaNotify;

    private Function<String, Result<String>> funcSinaDealNotify;

    private Function<String, Result<SinaInvestStatusBean>> funcInvestStatus;

    private Function<String, Result<String>> funcChangeCard;

    /**
     * Shared by nameAuth, notifyRecharge and nofityWithdraw, which is why those three expose
     * Result<Object> instead of a bean type.
     */
    private Function<String, Result<Object>> funcNodata;

    public static SinaCheckStandModel getInstance() {
        return Instance.sModel;
    }

    /**
     * Same lazy holder idiom: sModel is created during class initialization of Instance, which the
     * JVM performs once on the first getInstance call.
     */
    static class Instance {
        static SinaCheckStandModel sModel = new SinaCheckStandModel();
    }

    /**
     * 实名认证
     * @param name
     * @param idCard
     * @return
     */
    public Repository<Result<Object>> nameAuth(final String name, final String idCard) {

        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // The name and id card number are captured by the supplier and sent only when the
                // repository's flow runs; nameAuth is the only method here that also sets an
                // onConcurrentUpdate flag.
                return ServerProxy.authenStr(name, idCard);
            }
        }).thenTransform(funcNodata)
                .onConcurrentUpdate(1)
                .onDeactivation(1)
                .compile();

    }

    /**
     * 设置支付密码
     * @param returnUrl 支付成功后返回的页面
     *
     * @return
     */
    public Repository<Result<SinaOptBean>> setpayPassword(final String returnUrl) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // The reply is parsed with funcSinaOpt, the same parser used by signDeal, recharge
                // and withdraw, so all four hand back a SinaOptBean.
                return ServerProxy.setSinaPayPassword(returnUrl);
            }
        }).thenTransform(funcSinaOpt)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<SinaNotifyBean>> notifyPayPassword(final String actionId){
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // Follow-up to setpayPassword keyed by actionId; the reply is parsed as a
                // SinaNotifyBean, the only use of funcSinaNotify.
                return ServerProxy.notifySinaPayPassword(actionId);
            }
        }).thenTransform(funcSinaNotify)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 签订放款授权协议
     * @param returnUrl 签约完成后的返回页面
     * @return
     */
    public Repository<Result<SinaOptBean>> signDeal(final String returnUrl){
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.signSinaDeal(returnUrl);
            }
        }).thenTransform(funcSinaOpt)
                .onDeactivation(1)
                .compile();
    }

    /**
     * actionId is not declared final but is read inside the anonymous supplier, so it must stay
     * effectively final; reassigning it in this method would stop compilation.
     */
    public Repository<Result<String>> notifySignDeal(String actionId){
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.notifySinaDeal(actionId);
            }
        }).thenTransform(funcSinaDealNotify)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 充值
     * @param money 充值金额
     * @param returnUrl 完成后的返回页面
     * @return
     */
    public Repository<Result<SinaOptBean>> recharge(final String money, final String returnUrl){
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // money stays a String and is passed to ServerProxy as given; no parsing or range
                // check happens in this class.
                return ServerProxy.rechargeSina(money, returnUrl);
            }
        }).thenTransform(funcSinaOpt)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<String>> changeCard(final String returnUrl){
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // Unlike the other page-opening calls, the reply is read with funcChangeCard, so
                // data arrives as a String rather than a SinaOptBean.
                return ServerProxy.changeBankCard(returnUrl);
            }
        }).thenTransform(funcChangeCard)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 通知充值结果
     * @param actionId
     * @return
     */
    public Repository<Result<Object>> notifyRecharge(final String actionId){
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.notifyRechargeSina(actionId);
            }
        }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 投资
     * @param money 投资金额
     * @param password 支付密码
     * @param productType 产品类型
     * @param productId 产品标识
     * @param voucherTicketId 投资券ID
     * @param needPassword 是否需要密码
     * @return
     */
    public Repository<Result<SinaInvestStatusBean>> invest(final String money, final String password, final String productType, final String productId, final String voucherTicketId, final boolean needPassword) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // All six arguments, including the password and the needPassword switch, are
                // captured at call time and sent together when the flow runs; the reply is parsed
                // as a SinaInvestStatusBean.
                return ServerProxy.invest(money, password, productType, productId, voucherTicketId, needPassword);
            }
        }).thenTransform(funcInvestStatus)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 查询充值结果
     * @param actionId
     * @param obs
     * @return
     */
    public Repository<Result<SinaInvestStatusBean>> queryRechargeStatus(final String actionId, Observable ... obs) {
        // obs go to getDefFlow; the supplier calls querySinaInvestStatus and reuses
        // funcInvestStatus, so this status bean has the same shape as the one invest returns.
        return AgeraUtil.getDefFlow(obs).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.querySinaInvestStatus(actionId);
            }
        }).thenTransform(funcInvestStatus)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 发起提现
     * @param money    提现金额
     * @param returnUrl 完成后的返回页面
     * @return
     */
    public Repository<Result<SinaOptBean>> withdraw(final String money, final String returnUrl) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // Same pattern as recharge: the amount and returnUrl go to ServerProxy unchanged
                // and the reply is read as a SinaOptBean.
                return ServerProxy.withdrawSina(money, returnUrl);
            }
        }).thenTransform(funcSinaOpt)
                .onDeactivation(1)
                .compile();
    }

    /**
     * 通知提现结果
     * @param actionId
     * @return
     */
    public Repository<Result<Object>> nofityWithdraw(final String actionId) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // Counterpart of withdraw; the reply's data is not read, so it goes through
                // funcNodata.
                return ServerProxy.notifyWithdrawSina(actionId);
            }
        }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }
}
