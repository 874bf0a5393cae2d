/*
 * Builds Agera repositories that load the current user's status, owner data and owner bean from
 * ServerProxy, parse the JSON with Gson into NetworkResult wrappers, and keep copies in the
 * "owner_data" memory cache and the DAOs. One lazily created instance holds the suppliers and
 * parse functions made in its constructor, and most public getters compile a fresh repository from
 * them. The exception is the no-argument getOwnerData, which hands out one repository registered
 * under METHOD_GET_OWNER_DATA. The owner-data flow reads the cache first and calls the server only
 * when the entry is missing, accepted by the caller's predicate, or (with no predicate) expired.
 * After a fetch it writes the result back to the cache and OwnerDao, and clearOwnerDataCache drops
 * the entry so the next run fetches again.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Mergers;
import com.google.android.agera.Observable;
import com.google.android.agera.Predicate;
import com.google.android.agera.Repository;
import com.google.android.agera.RepositoryCompilerStates;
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
import com.zenbeno.model.bean.OwnerBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.OwnerStatusBean;

import java.lang.reflect.Field;
import java.util.List;

@SuppressWarnings("all")
public class OwnerModel {
    public final static String TAG = OwnerModel.class.getName();
    /**
     * Key under which the no-argument getOwnerData registers its shared repository in
     * AgeraModelCollect.
     */
    public final static String METHOD_GET_OWNER_DATA = TAG + "_get_owner_data";

    public static String STATE_NOT_REGISTER = "4";
    public static String STATE_REGISTER = "0";
    public static String STATE_AUTHEN = "1";
    public static String STATE_INVEST = "3";

    /**
     * Calls ServerProxy anew on every get, so each repository run fetches fresh status JSON rather
     * than reusing a stored string.
     */
    private Supplier<String> supOwnerStatus;
    private Function<String , Result<OwnerStatusBean>> funcOwnerStatus;
    private Function<String, Result<List<OwnerDataBean>>> funcOnwerData;
    /**
     * Used only on the cache branch of getOwnerData, where the check has already let through a
     * succeeded Result, so get() there has a value; the entity's data is returned, absent if it is
     * null.
     */
    private Function<Result<CacheEntity<OwnerDataBean>> ,Result<OwnerDataBean>> funcOnwerDataCache;


    /**
     * Holder class whose static field is built on the first getInstance call through class
     * initialization, so the constructor and both init methods run once.
     */
    static class Instance{
        static OwnerModel ownerModel = new OwnerModel();
    }

    public static OwnerModel getInstance(){
        return Instance.ownerModel;
    }

    /**
     * These fields must be set before any getter runs, because every repository below is compiled
     * from them.
     */
    private OwnerModel(){
        initOwnerStatusFunc();
        initOwnerDataFunc();
    }


    private void initOwnerStatusFunc(){
        supOwnerStatus = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String status = ServerProxy.getOwnerStatus();
                return status;
            }
        };

        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds an
        // OwnerStatusBean inside NetworkResult instead of raw maps; every parser below uses the
        // same pattern.
        funcOwnerStatus = new AgeraAla.NetworkFunc<OwnerStatusBean>(){
            @Override
            protected NetworkResult<OwnerStatusBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<OwnerStatusBean> networkResult =
                        gson.fromJson(value, new TypeToken<NetworkResult<OwnerStatusBean>>(){}.getType());
                return networkResult;
            }
        };
    }

    private void initOwnerDataFunc(){
        // Shared by getOwnerData and getUserData; it always parses a list, even when a single
        // owner is asked for, and getOwnerData takes element 0.
        funcOnwerData = new AgeraAla.NetworkFunc<List<OwnerDataBean>>() {
            @Override
            protected NetworkResult<List<OwnerDataBean>> getNetworkResult(String json) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<OwnerDataBean>>  result =
                        gson.fromJson(json, new TypeToken<NetworkResult<List<OwnerDataBean>>>(){}.getType());

                return result;
            }
        };

        funcOnwerDataCache = new AgeraUtil.FunctionWithExp<Result<CacheEntity<OwnerDataBean>>,OwnerDataBean>() {
            @NonNull
            @Override
            public Result<OwnerDataBean> applyWithExp(@NonNull Result<CacheEntity<OwnerDataBean>> cacheEntity) throws Exception {
                return Result.absentIfNull(cacheEntity.get().getData());
            }
        };

    }

    /**
     * Each call compiles a new repository with nothing cached, so every run goes to the server.
     */
    public Repository<Result<OwnerStatusBean>> getOwnerStatus(){
        return
                AgeraUtil.getDefFlow()
                .<String> getFrom(supOwnerStatus)
                .thenTransform(funcOwnerStatus)
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .compile();
    }


    /**
     * When predNet is non-null, its answer alone decides whether a cached entry forces a fetch
     * (true means fetch) and expiry is ignored. items names OwnerDataBean fields to refresh; null
     * means the whole fetched bean is taken.
     */
    public Repository<Result<OwnerDataBean>> getOwnerData(final String[] items, final Predicate<CacheEntity<OwnerDataBean>> predNet,Observable... obs){

        return
        AgeraUtil.getDefFlow(obs).
                <CacheEntity<OwnerDataBean>>getFrom(new AgeraUtil.SupplierWithExp<CacheEntity<OwnerDataBean>>() {
                    @NonNull
                    @Override
                    public Result<CacheEntity<OwnerDataBean>> getWithExp() throws Exception {
                        // A null entry becomes an absent Result, which the check below treats as a
                        // miss.
                        CacheEntity<OwnerDataBean> old = CacheManager.getInstance().getOrg("owner_data");
                        return Result.absentIfNull(old);
                    }
                })
                // Go to the network unless a valid cached entry can be used
                .check(new Predicate<Result<CacheEntity<OwnerDataBean>>>() {
                    @Override
                    public boolean apply(@NonNull Result<CacheEntity<OwnerDataBean>> cacheEntityResult) {
                        // Example: with no entry yet, the Result is absent, this returns true and
                        // the flow fetches; with an entry, predNet null and isExpire false, it
                        // returns false and orEnd returns the cached data with no request.
                        if(!cacheEntityResult.succeeded()) return true;
                        if(predNet != null) return predNet.apply(cacheEntityResult.get());
                        if(cacheEntityResult.get() != null){
                            if(!cacheEntityResult.get().isExpire()) return false;
                        }
                        return true;
                    }
                })
                .orEnd(funcOnwerDataCache)
                .<String >getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        // Passes null ids, unlike getUserData, which sends the ids it was given.
                        String str = ServerProxy.getOwnerData(items,null);
                        return str;
                    }
                })
                .<Result<List<OwnerDataBean>>>transform(funcOnwerData)
                .thenTransform(new AgeraUtil.FunctionWithExp<Result<List<OwnerDataBean>>,OwnerDataBean>() {
                    @NonNull
                    @Override
                    public Result<OwnerDataBean> applyWithExp(@NonNull Result<List<OwnerDataBean>> value) throws Exception {
                        Log.d("thread","priority: " + Thread.currentThread().getPriority());
                        if(value.succeeded()){
                            // The cache is read again here rather than reusing the first step's
                            // entry, so whatever entry is current after the request is the one
                            // patched.
                            CacheEntity<OwnerDataBean> cache = CacheManager.getInstance().getOrg("owner_data");
                            // Patching needs both a field list and an existing cached bean. With
                            // items null or no cached entry, the whole fresh bean replaces the
                            // cache and the application nickname is updated.
                            if(items != null && cache != null){
                                OwnerDataBean ownerDataCache = cache.getData();
                                OwnerDataBean ownerData = value.get().get(0);
                                // Copy the requested fields into the cached bean
                                for(String str : items){
                                    Class clazz = OwnerDataBean.class;
                                    // getDeclaredField finds only fields declared on OwnerDataBean
                                    // itself, not inherited ones, and throws NoSuchFieldException
                                    // for an unknown name. Example: items {"a"} copies field a of
                                    // the fresh bean into the cached bean and leaves its other
                                    // fields as they were.
                                    Field field = clazz.getDeclaredField(str);
                                    field.setAccessible(true);
                                    field.set(ownerDataCache,field.get(ownerData));
                                }
                                // The patched cached bean, not the fresh one, is what gets stored
                                // and persisted.
                                CacheManager.getInstance().put("owner_data",CacheEntity.<OwnerDataBean>createShort(ownerDataCache));
                                // The same patched bean is persisted through OwnerDao as well as
                                // kept in memory.
                                OwnerDao.getInstance().setOwnerDataBean(ownerDataCache);
                            }else{
                                // Element 0 is taken as the owner; an empty list makes get(0)
                                // throw.
                                CacheManager.getInstance().put("owner_data",CacheEntity.<OwnerDataBean>createShort(value.get().get(0)));
                                OwnerDao.getInstance().setOwnerDataBean(value.get().get(0));
                                AlaApplication.getInstance().setNickName(value.get().get(0).getNickname());
                            }
                            // The fresh bean is returned in both branches, so observers see the
                            // server's fields, not the patched cached bean.
                            return Result.absentIfNull(value.get().get(0));

                        }else{
                            // A network or parse failure passes straight through, and the cache
                            // and DAO are left unchanged.
                            return Result.failure(value.getFailure());
                        }
                    }})
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .notifyIf(Mergers.<Result<OwnerDataBean>>staticMerger(true))
                .compile();
    }

    /**
     * The first call builds the repository with items null and a CtrlObservable as its extra event
     * source, then registers both under METHOD_GET_OWNER_DATA. Later calls return what
     * notifyObservable gives back for that key, cast to the repository type.
     */
    public Repository<Result<OwnerDataBean>> getOwnerData(){
        AgeraModelCollect modelCollect = AgeraModelCollect.getInstance();
        if(modelCollect.contains(METHOD_GET_OWNER_DATA)){
            return (Repository<Result<OwnerDataBean>>) modelCollect.notifyObservable(METHOD_GET_OWNER_DATA);
        }else{
            Ageras.CtrlObservable cobs = new Ageras.CtrlObservable();
            return
            (Repository<Result<OwnerDataBean>>) modelCollect.addObservable(METHOD_GET_OWNER_DATA, getOwnerData(null,cobs),cobs);
        }
    }

    /**
     * Overload without predNet, so cached entries are reused until they expire.
     */
    public Repository<Result<OwnerDataBean>> getOwnerData(final String[] items, Observable... obs){
        return getOwnerData( items,null,obs);
    }

    /**
     * Uses no cache and no onConcurrentUpdate setting: each run fetches data for the given ids,
     * and staticMerger(true) notifies on each result.
     */
    public Repository<Result<List<OwnerDataBean>>> getUserData(final String[] items, final Long[] ids){
        return AgeraUtil.getDefFlow()
                .<String>getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.getOwnerData(items,ids);
                        Log.d("UserPresent","get");
                        return str;
                    }
                })
                .<Result<List<OwnerDataBean>>>thenTransform(funcOnwerData)
                .onDeactivation(1)
                .notifyIf(Mergers.<Result<List<OwnerDataBean>>>staticMerger(true))
                .compile();
    }


    /**
     * The current user's OwnerBean, kept by the chat OwnerDao. When predNet holds for the kept
     * bean, all the user's items are fetched first and stored there.
     */
    public Repository<Result<OwnerBean>> getOwner(final Predicate<Result<OwnerBean>> predNet, Observable... obs){
        return getOwner(AgeraUtil.<OwnerBean>getDefFlow(obs), predNet);
    }

    /**
     * Like getOwner, but runs only while none of repos holds a failure.
     */
    public Repository<Result<OwnerBean>> getOwnerUtil(final Predicate<Result<OwnerBean>> predNet, Repository<? extends Result>... repos){
        return getOwner(AgeraUtil.<OwnerBean>getPredicateFlow(repos), predNet);
    }

    /**
     * Shared body of both getOwner variants; the flow passed in supplies either event sources or
     * the repos condition.
     */
    private Repository<Result<OwnerBean>> getOwner(RepositoryCompilerStates.RFlow<Result<OwnerBean>, Result<OwnerBean>, ?> flow,
                                                   final Predicate<Result<OwnerBean>> predNet){
        return
        flow.<Result<OwnerBean>>getFrom(new Supplier<Result<OwnerBean>>() {
                    @NonNull
                    @Override
                    public Result<OwnerBean> get() {
                        // The kept bean is wrapped as a success and given to predNet. When predNet
                        // is false, orEnd's identity function makes it the final value with no
                        // request.
                        return Result.success(com.jalnoren.mychat.db.OwnerDao.getInstance().getOwnerBean());
                    }
                })
                .check(predNet)
                .orEnd(Functions.<Result<OwnerBean>>identityFunction())
                .<String>getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        // The request always uses the current user's id; parseLong throws
                        // NumberFormatException if that id is not a number.
                        Long[] ids = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};
                        return ServerProxy.getUserInfoStr(com.jalnoren.mychat.db.OwnerDao.NUM_ALL, ids);
                    }
                })
                .<Result<List<OwnerBean>>>transform(new AgeraAla.NetworkFunc<List<OwnerBean>>() {
                    @Override
                    protected NetworkResult<List<OwnerBean>> getNetworkResult(String json) throws Exception {
                        return new Gson().fromJson(json, new TypeToken<NetworkResult<List<OwnerBean>>>(){}.getType());
                    }
                })
                .thenTransform(new AgeraUtil.FunctionWithExp<Result<List<OwnerBean>>, OwnerBean>() {
                    @NonNull
                    @Override
                    public Result<OwnerBean> applyWithExp(@NonNull Result<List<OwnerBean>> value) throws Exception {
                        // On failure the DAO keeps its old bean.
                        if (!value.succeeded()) {
                            return Result.failure(value.getFailure());
                        }
                        com.jalnoren.mychat.db.OwnerDao dao = com.jalnoren.mychat.db.OwnerDao.getInstance();
                        // The value returned is read back from the DAO after storing, so it
                        // reflects what the DAO keeps rather than the parsed object itself.
                        dao.setOwnerBean(value.get().get(0));
                        return Result.success(dao.getOwnerBean());
                    }
                })
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .compile();
    }

    /**
     * Removes the shared "owner_data" entry, so the next getOwnerData run finds an absent Result
     * and takes the network path.
     */
    public void clearOwnerDataCache(){
        CacheManager.getInstance().remove("owner_data");
    }

}
