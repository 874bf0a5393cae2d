/*
 * Builds Agera repositories that fetch the user's bank cards and bound cards from the server as
 * JSON strings and parse them with Gson into NetworkResult-wrapped lists. Each flow pairs a
 * supplier for the raw string with a function for parsing; both are created once in the private
 * constructor and reused by every repository built from them. The user-card flow also stores the
 * first card's bank name, bank id and card number in OwnerDao before passing the result on
 * unchanged.
 */
package com.zenbeno.model;

import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Observable;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.BoundCardBean;
import com.zenbeno.model.bean.UserCardBean;

import java.util.List;

public class BankModel {

    private Supplier<String> supUserCard;
    private Function<String, Result<List<UserCardBean>>> funcUserCard;


    private Receiver<Result<List<UserCardBean>>> recSavaUserCard;

    private Supplier<String> supBoundCard;
    private Function<String, Result<List<BoundCardBean>>> funcBoundCard;


    /**
     * The single instance is created when the nested Instance class is first loaded, which happens
     * on the first call here.
     */
    public static BankModel getInstance() {
        return Instance.sModel;
    }

    private BankModel() {
        initUserCardFunc();
        initBoundCard();
    }

    private void initUserCardFunc() {
        supUserCard = new Supplier<String>() {
            @Override
            public String get() {
                String str = ServerProxy.queryCardStr();
                return str;
            }
        };
        funcUserCard = new AgeraAla.NetworkFunc<List<UserCardBean>>() {
            @Override
            protected NetworkResult<List<UserCardBean>> getNetworkResult(String str) {
                Gson gson = new Gson();
                NetworkResult<List<UserCardBean>> result = gson.fromJson(str, new TypeToken<NetworkResult<List<UserCardBean>>>() {
                }.getType());
                return result;
            }

            // The success value is taken from getCards() on the parsed result.
            @Override
            protected List<UserCardBean> getSucceed(NetworkResult<List<UserCardBean>> result) {
                return result.getCards();
            }
        };
        // 将第一张银行卡信息保存到本地
        recSavaUserCard = new AgeraUtil.ReceiverWithExp<Result<List<UserCardBean>>>() {
            @Override
            public void acceptWithExp(Result<List<UserCardBean>> value) throws Exception {
                OwnerDao ownerDao = OwnerDao.getInstance();
                // value.get() throws on a failed Result and get(0) throws on an empty list, so in
                // either case none of the three owner fields is written.
                UserCardBean card = value.get().get(0);
                ownerDao.setBankName(card.getBankName());
                ownerDao.setBankId(card.getBankId());
                ownerDao.setCardNum(card.getCardNum());
            }
        };
    }

    private void initBoundCard() {
        supBoundCard = new Supplier<String>() {
            @Override
            public String get() {
                String str = ServerProxy.queryBoundCardList();
                return str;
            }
        };
        // Unlike the user-card function, only the parsing step is overridden here.
        funcBoundCard = new AgeraAla.NetworkFunc<List<BoundCardBean>>() {
            @Override
            protected NetworkResult<List<BoundCardBean>> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<BoundCardBean>> result = gson.fromJson(str, new TypeToken<NetworkResult<List<BoundCardBean>>>() {
                }.getType());
                return result;
            }
        };
    }

    /**
     * Each call compiles a new repository; sendTo runs the saving receiver as a side step, and
     * thenTransform with the identity function publishes the parsed Result itself.
     */
    public Repository<Result<List<UserCardBean>>> getUserCard(Observable... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(supUserCard)
                .transform(funcUserCard)
                .sendTo(recSavaUserCard)
                .thenTransform(Functions.identityFunction())
                .onDeactivation(1)
                .compile();
    }

    /**
     * Same shape as getUserCard, but nothing is saved locally.
     */
    public Repository<Result<List<BoundCardBean>>> getBoundCard(Observable... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(supBoundCard)
                .thenTransform(funcBoundCard)
                .onDeactivation(1)
                .compile();
    }

    static class Instance {
        static BankModel sModel = new BankModel();
    }
}
