/*
 * Supplies Agera repositories for a profit ticket and a paged voucher ticket list. The constructor
 * builds the parsing functions once, and for the profit ticket the supplier as well.
 * getProfitTicket and getVoucherTicket each compile a new repository that fetches the raw response
 * from ServerProxy and turns it into a Result through Gson. The instance lives in a nested holder
 * class and is created on the first getInstance call.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.ProfitTicketBean;
import com.zenbeno.model.bean.VoucherTicketBean;

public class VoucherTicketModel {
    /**
     * Shared by all repositories from getProfitTicket, since that request takes no arguments.
     */
    private Supplier<String> supProfitTicket;
    private Function<String, Result<ProfitTicketBean>> funcProfitTicket;
    private Function<String, Result<VoucherTicketBean>> funcFullCoupon;

    public static VoucherTicketModel getInstance() {
        return Instance.sInstance;
    }


    /**
     * Both init methods must run here, before the holder publishes the instance, because the
     * repositories read the fields they set.
     */
    private VoucherTicketModel() {
        initProfitTicketFunc();
        initFullCouponFunc();
    }


    private void initProfitTicketFunc() {
        supProfitTicket = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                final String rsp = ServerProxy.getProfitTicket();
                return rsp;
            }
        };

        funcProfitTicket = new AgeraAla.NetworkFunc<ProfitTicketBean>() {
            @Override
            protected NetworkResult<ProfitTicketBean> getNetworkResult(final String rsp) throws Exception {
                Gson gson = new Gson();
                NetworkResult<ProfitTicketBean> baseNet = gson.fromJson(rsp,
                        new TypeToken<NetworkResult<ProfitTicketBean>>() {
                        }.getType());
                // A response without data gets ProfitTicketBean.createEmpty() instead, so
                // observers receive an empty bean rather than null data.
                if (baseNet.getData() == null)
                    baseNet.setData(ProfitTicketBean.createEmpty());
                return baseNet;
            }
        };
    }

    private void initFullCouponFunc() {
        funcFullCoupon = new AgeraAla.NetworkFunc<VoucherTicketBean>() {
            @Override
            protected NetworkResult<VoucherTicketBean> getNetworkResult(final String rsp) throws Exception {
                Gson gson=new Gson();
                // Unlike the profit ticket, a missing data field is left as null here.
                NetworkResult<VoucherTicketBean> baseNet = gson.fromJson(rsp,
                        new TypeToken<NetworkResult<VoucherTicketBean>>() {
                        }.getType());
                return baseNet;
            }
        };
    }

    public Repository<Result<ProfitTicketBean>> getProfitTicket() {
        return AgeraUtil.getDefFlow().getFrom(supProfitTicket).
                thenTransform(funcProfitTicket).
                onDeactivation(1).
                compile();
    }

    public Repository<Result<VoucherTicketBean>> getVoucherTicket(final String pageNo) {
        // A new supplier is made per call because it captures pageNo, which is passed on to
        // ServerProxy unchanged.
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                final String rsp = ServerProxy.getVoucherTicket(pageNo);
                return rsp;
            }
        }).
                thenTransform(funcFullCoupon).
                onDeactivation(1).
                compile();
    }

    static class Instance {
        public static VoucherTicketModel sInstance = new VoucherTicketModel();
    }


}
