/*
 * Provides Agera repositories for instant-messaging data: the IM sign, the contact list, stranger
 * lookups by phone number or by user id, and the online emoticon packet list. The private
 * constructor builds the shared suppliers and functions once, and each public method wires some of
 * them into a newly compiled flow. Four of the five lookups first read a local source (the sign
 * held by AlaApplication, or the contact and stranger lists in DbClient) and may end early through
 * check/orEnd depending on that value. Otherwise they fetch a JSON string from ServerProxy, parse
 * it with Gson into a NetworkResult-backed Result, and pass it to a save step that writes
 * successful data back to local storage. The emoticon flow always goes to the server, sending the
 * stored version and saving the reply.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Observable;
import com.google.android.agera.Predicate;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.model.bean.OwnerBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.SpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImModel {

    /**
     * Each supplier and function below is created once by the constructor and shared by every
     * repository this singleton returns, so they hold no per-call state; per-call inputs such as
     * phone numbers or filter lists are captured by anonymous classes inside the public methods
     * instead.
     */
    private Supplier<String> supOnlineGif;
    private Supplier<Result<String>> supImCacheSign;
    private Function<String, Result<String>> funcImSign;
    private Function<String, Result<List<ImContactBean>>> funcImContact;
    private Function<String, Result<ImContactBean>> funcSearchStrange;
    private Function<String, Result<OnLineGifBean>> funcOnlineGif;
    private Function<Result<ImContactBean>, Result<ImContactBean>> funcSaveSearchStrange;
    private Function<Result<String>, Result<String>> funcImSignSave;
    private Function<Result<List<ImContactBean>>, Result<List<ImContactBean>>> funcSaveImContact;
    private Function<Result<OnLineGifBean>, Result<OnLineGifBean>> funcOnlineGifCheck;
    private Function<String, Result<ImContactBean>> funcSearchStrangeById;
    private Function<Result<List<ImContactBean>>, Result<List<ImContactBean>>> funcCacheImContact;

    /**
     * The nested holder class is loaded when getInstance first reads its field, which builds the
     * single ImModel and runs all init methods at that moment.
     */
    public static ImModel getInstance() {
        return Instance.sIm;
    }

    static class Instance {
        static ImModel sIm = new ImModel();
    }

    /**
     * The public methods hand these fields to the flow builder each time they are called, so every
     * field has to be set before getInstance returns; the order of the init methods does not
     * matter because none of them reads another's fields.
     */
    private ImModel() {
        initImSignFunc();
        initImContactFunc();
        initSearchStrangeFunc();
        initOnlineGif();
    }

    private void initOnlineGif() {
        supOnlineGif = new Supplier<String>() {
            @NonNull @Override public String get() {
                // The stored version is read on every flow run, so after funcOnlineGifCheck saves
                // a new max version the next request sends that newer value.
                String s_version = AlaApplication.getInstance().getOnlineGifVersion();
                String s = ServerProxy.getOnlineGif(s_version);
                return s;
            }
        };

        funcOnlineGif = new AgeraAla.NetworkFunc<OnLineGifBean>() {
            @Override protected NetworkResult<OnLineGifBean> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                NetworkResult<OnLineGifBean> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<OnLineGifBean>>() {
                        }.getType());
                return result;
            }
        };
        funcOnlineGifCheck
                = new AgeraUtil.FunctionWithExp<Result<OnLineGifBean>, OnLineGifBean>() {
            @Override public Result<OnLineGifBean> applyWithExp(Result<OnLineGifBean> value)
                    throws Exception {
                // A successful result is saved under "facegif_list", along with its max version,
                // in two cases: the packet list is non-empty, or it is null or empty but the max
                // version is "0". Any other empty reply, and any failed result, leaves the stored
                // list and version as they were; the input is returned unchanged either way.
                if (value.succeeded()) {
                    OnLineGifBean onLineGifBean = value.get();
                    List<OnLineGifBean.EmoticonPacket> temp =
                            onLineGifBean.getEmoticonPackets();
                    if (temp != null
                            && temp.size() > 0) {
                        SpUtil.saveObject(AlaApplication.getInstance(),
                                "facegif_list", onLineGifBean);
                        AlaApplication.getInstance().SetOnlineGifVersion(
                                onLineGifBean.getMaxVersion());
                    } else if (onLineGifBean.getMaxVersion().equals("0")) {
                        SpUtil.saveObject(AlaApplication.getInstance(),
                                "facegif_list", onLineGifBean);
                        AlaApplication.getInstance().SetOnlineGifVersion(
                                onLineGifBean.getMaxVersion());
                    }
                }
                return value;
            }
        };
    }

    private void initImSignFunc() {
        funcImSign = new AgeraAla.NetworkFunc<String>() {
            @Override protected NetworkResult<String> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                NetworkResult<String> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<String>>() {
                        }.getType());
                return result;
            }
        };
        supImCacheSign = new Supplier<Result<String>>() {
            @NonNull @Override public Result<String> get() {
                // A null stored sign becomes an absent result, while an empty string becomes a
                // successful empty result; getImSign's check treats both as missing, which is what
                // clearImSignCache relies on.
                return Result.absentIfNull(AlaApplication.getInstance().getImSign());
            }
        };
        funcImSignSave = new AgeraUtil.FunctionWithExp<Result<String>, String>() {
            @Override public Result<String> applyWithExp(Result<String> value) throws Exception {
                // Only a successful, non-empty sign replaces the stored one, so a failed or empty
                // fetch keeps the previous value in AlaApplication.
                if (value.succeeded()
                        && !TextUtils.isEmpty(value.get())) {
                    AlaApplication.getInstance().setImSign(value.get());
                }
                return value;
            }
        };
    }

    private void initImContactFunc() {
        funcImContact = new AgeraAla.NetworkFunc<List<ImContactBean>>() {
            @Override protected NetworkResult<List<ImContactBean>> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<ImContactBean>> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<List<ImContactBean>>>() {
                        }.getType());
                return result;
            }
        };
        funcSaveImContact
                = new Function<Result<List<ImContactBean>>, Result<List<ImContactBean>>>() {
            // Copies each contact's user id into its header and username fields and its nick name
            // into nick, calls setStamp, and collects the contacts in a map keyed by user id, so a
            // later duplicate id replaces an earlier one; the whole map then goes to
            // DbClient.setContactList. For a failed input, input.get() throws, the empty catch
            // swallows that, and the same failed result flows on to funcCacheImContact.
            @NonNull @Override public Result<List<ImContactBean>> apply(
                    @NonNull Result<List<ImContactBean>> input) {
                try {
                    Map<String, ImContactBean> conMap = new HashMap<String, ImContactBean>();
                    for (ImContactBean monitor : input.get()) {
                        String userName = monitor.getUserId();
                        monitor.setUserHearder(userName);
                        monitor.setUsername(userName);
                        monitor.setNick(monitor.getNickName());
                        monitor.setStamp();
                        conMap.put(userName, monitor);
                    }
                    DbClient.getInstance().setContactList(conMap);
                } catch (Exception e) {

                }
                return input;
            }
        };
        funcCacheImContact
                = new AgeraUtil.FunctionWithExp<Result<List<ImContactBean>>, List<ImContactBean>>() {
            @Override
            public Result<List<ImContactBean>> applyWithExp(Result<List<ImContactBean> > value)
                    throws Exception {
                // When the network result failed, the contacts stored in DbClient replace it as a
                // successful result even if that stored map is empty, so a network failure reaches
                // the filter as a success holding the stored list.
                if (value.failed()) {
                    Map<String, ImContactBean> conMap = DbClient.getInstance().getContactList();
                    List<ImContactBean> conList = new ArrayList<>();
                    conList.addAll(conMap.values());
                    value = Result.success(conList);
                }
                return value;
            }
        };
    }

    private void initSearchStrangeFunc() {
        funcSearchStrange = new AgeraAla.NetworkFunc<ImContactBean>() {
            @Override protected NetworkResult<ImContactBean> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                // The stranger search reply carries an OwnerBean, so it is parsed with that type
                // and wrapped through the NetworkResult constructor that takes the parsed result;
                // data is converted to an ImContactBean and set only when the reply holds an
                // owner, and stays unset otherwise.
                NetworkResult<OwnerBean> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<OwnerBean>>() {
                        }.getType());
                NetworkResult<ImContactBean> net = new NetworkResult<ImContactBean>(result);
                OwnerBean temp = result.getData();
                if (temp != null) {
                    ImContactBean bean = new ImContactBean(temp);
                    net.setData(bean);
                }

                return net;
            }
        };
        funcSaveSearchStrange
                = new AgeraUtil.FunctionWithExp<Result<ImContactBean>, ImContactBean>() {
            @Override public Result<ImContactBean> applyWithExp(Result<ImContactBean>  value)
                    throws Exception {
                if (value.succeeded()) {
                    DbClient.getInstance().putStranger(value.get());
                }
                return value;
            }
        };
        funcSearchStrangeById = new AgeraAla.NetworkFunc<ImContactBean>() {
            @Override protected NetworkResult<ImContactBean> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<OwnerDataBean>> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<List<OwnerDataBean>>>() {
                        }.getType());
                NetworkResult<ImContactBean> net = new NetworkResult<ImContactBean>(result);
                // This reply carries a list of OwnerDataBean and only its first entry is
                // converted, so parsing relies on the server returning at least one entry for the
                // requested id.
                OwnerDataBean temp = result.getData().get(0);
                if (temp != null) {
                    ImContactBean bean = new ImContactBean(temp);
                    net.setData(bean);
                }

                return net;
            }
        };
    }

    /**
     * Uses the cached sign if present, otherwise fetches a new one from the server.
     */
    public Repository<Result<String>> getImSign(Observable... dep) {
        // Example: with no stored sign, or an empty one, the predicate returns true and the flow
        // goes on to ServerProxy.getImSign, parses the reply and saves a non-empty sign; with a
        // stored "abc" it returns false and orEnd's identity function ends the flow holding the
        // cached success without any request.
        return AgeraUtil.getDefFlow(dep)
                .getFrom(supImCacheSign)
                .check(new Predicate<Result<String>>() {
                    @Override public boolean apply(@NonNull Result<String> value) {
                        return value.failed() || TextUtils.isEmpty(value.get());
                    }
                }).orEnd(Functions.<Result<String>>identityFunction())
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.getImSign();
                    }
                })
                .transform(funcImSign)
                .thenTransform(funcImSignSave)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<List<ImContactBean>>> getContactList(
                    final List<String> filterList, final boolean refresh) {
        // If ResultPredict rejects the local result, orEnd ends the flow with that result filtered
        // and sorted; if it accepts it, the flow fetches all partners from the server, parses
        // them, saves them to DbClient, falls back to the stored list on failure, and finally
        // filters and sorts.
        return AgeraUtil.getDefFlow()
                .getFrom(new AgeraUtil.SupplierWithExp<List<ImContactBean>>() {
                    // Returns absent when refresh is set, when DbClient holds no contacts, or when
                    // the contact checked is expired; otherwise the stored contacts are offered as
                    // a success. Expiry is judged only from the first entry the HashMap's values
                    // yield.
                    @Override public Result<List<ImContactBean>> getWithExp() throws Exception {
                        if (refresh) {
                            return Result.absent();
                        } else {
                            Map<String, ImContactBean> conMap = DbClient.getInstance().getContactList();
                            List<ImContactBean> conList = new ArrayList<>();
                            conList.addAll(conMap.values());
                            if (conList.size() > 0) {
                                ImContactBean monitor = conList.get(0);
                                if (!monitor.isExpire()) {
                                    return Result.success(conList);
                                } else {
                                    return Result.absent();
                                }
                            } else {
                                return Result.absent();
                            }
                        }
                    }
                })
                .check(new Ageras.ResultPredict())
                .orEnd(new FuncFilterContract(filterList))
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.queryPartnerStr(-1L);
                    }
                })
                .transform(funcImContact)
                .transform(funcSaveImContact)
                .transform(funcCacheImContact)
                .thenTransform(new FuncFilterContract(filterList))
                .onDeactivation(1)
                .compile();
    }



    /**
     * A separate instance is made for each orEnd or thenTransform use, each holding the caller's
     * filter list by reference.
     */
    private class FuncFilterContract
            extends AgeraUtil.FunctionWithExp<Result<List<ImContactBean>>, List<ImContactBean>> {

        private List<String> filterList;

        public FuncFilterContract(List<String> filterList) {
            this.filterList = filterList;
        }

        @Override public Result<List<ImContactBean>> applyWithExp(
                Result<List<ImContactBean>> value) throws Exception {
            // Without a filter, the list inside the incoming result is sorted in place and the
            // same result is returned. With a filter, a new list drops every contact whose user id
            // appears in it: ids c, a and b with filter [b] leave a and c, which are then sorted
            // by ImContactBean's natural ordering into a new successful result.
            if (filterList == null || filterList.size() == 0) {
                Collections.sort(value.get());
            } else {
                List<ImContactBean> newList = new ArrayList<ImContactBean>();
                for (ImContactBean monitor : value.get()) {
                    if (!filterList.contains(monitor.getUserId())) {
                        newList.add(monitor);
                    }
                }
                Collections.sort(newList);
                value = Result.success(newList);
            }
            return value;
        }
    }
    public Repository<Result<OnLineGifBean>> getOnLineGif() {
        // Unlike the other lookups, this flow reads no local copy first: every run asks the
        // server, parses the reply and runs funcOnlineGifCheck, which decides what gets stored.
        return AgeraUtil.getDefFlow()
                .getFrom(supOnlineGif)
                .transform(funcOnlineGif)
                .thenTransform(funcOnlineGifCheck)
                .onDeactivation(1)
                .compile();
    }


    public Repository<Result<ImContactBean>> searchStranger(final String phoneNum) {
        return AgeraUtil.getDefFlow()
                .getFrom(new AgeraUtil.SupplierWithExp<ImContactBean>() {
                    @Override
                    public Result<ImContactBean> getWithExp() throws Exception {
                        // Returns the first stored stranger whose mobile equals phoneNum and that
                        // is not expired; an expired match is skipped and scanning continues, and
                        // with no match the result is absent. Every stored stranger needs a mobile
                        // value, because getMobile is called on each entry. A successful server
                        // reply is later stored back through funcSaveSearchStrange.
                        Map<String, ImContactBean> strangerMap = DbClient.getInstance().getStrangerList();
                        for (ImContactBean monitor : strangerMap.values()) {
                            if (monitor.getMobile().equals(phoneNum)) {
                                if (!monitor.isExpire()) {
                                    return Result.absentIfNull(monitor);
                                }
                            }
                        }
                        return Result.absent();
                    }
                })
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<ImContactBean>>identityFunction())
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.searchUserStr(68719476735L, phoneNum);
                    }
                })
                .transform(funcSearchStrange)
                .thenTransform(funcSaveSearchStrange)
                .onDeactivation(1)
                .compile();
    }
    public Repository<Result<ImContactBean>> searchUserById(final String userId,
            final boolean needCache) {
        return AgeraUtil.getDefFlow()
                .getFrom(new AgeraUtil.SupplierWithExp<ImContactBean>() {
                    @Override
                    public Result<ImContactBean> getWithExp() throws Exception {
                        // With needCache false the stored strangers are skipped and the lookup
                        // always goes to the server. The stored lookup compares userId against
                        // each stranger's mobile field, the same comparison searchStranger uses
                        // for phone numbers.
                        if (needCache) {
                            Map<String, ImContactBean> strangerMap = DbClient.getInstance().getStrangerList();
                            for (ImContactBean monitor : strangerMap.values()) {
                                if (monitor.getMobile().equals(userId)) {
                                    if (!monitor.isExpire()) {
                                        return Result.absentIfNull(monitor);
                                    }
                                }
                            }
                        }
                        return Result.absent();
                    }
                })
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<ImContactBean>>identityFunction())
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        // userId must be a decimal number, because Long.parseLong throws
                        // NumberFormatException otherwise, and it does so while the flow is
                        // running.
                        return ServerProxy.getOwnerData(ServerProxy.STRANGER_DATA,new Long[]{Long.parseLong(userId)});
                    }
                })
                .transform(funcSearchStrangeById)
                .thenTransform(funcSaveSearchStrange)
                .onDeactivation(1)
                .compile();
    }


    public void clearImSignCache(){
        // An empty string, rather than null, still counts as missing for getImSign, since
        // supImCacheSign turns it into a successful empty result and the check sends empty values
        // to the server.
        AlaApplication.getInstance().setImSign("");
    }


}
