/*
 * Process-wide singleton that caches contacts and strangers loaded through UserDao and
 * StrangerDao, and looks up online gifs in an object read from shared preferences. When local data
 * is missing or stale, it starts a network request through AgeraPool. Each request observable is
 * removed on its first update, and the fetched value is not read here. Lookups return whatever is
 * available locally at once, possibly null. Public methods are synchronized on the singleton.
 */
package com.android.jalnoren.db;

import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraPool;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbClient {

    /**
     * Loaded lazily. An empty map counts as not loaded, so getContactList rereads the DAO on every
     * call while it stays empty.
     */
    private Map<String, ImContactBean> mContractMap;
    private Map<String, ImContactBean> mStrangerMap;

    private List<OnLineGifBean.GifItem> mOnlineGifList;

    /**
     * Created on first use by either network path.
     */
    private AgeraPool mPool;

    private DbClient(){
    }

    public static DbClient getInstance(){
        // Holder-class idiom: the instance is built when Instance is first touched, which happens
        // on the first getInstance call.
        return Instance.sClient;
    }

    /**
     * Returns null for an empty name, a missing cache, or no match. A missing or empty packet list
     * also triggers a network fetch, but a name that is simply not found does not.
     */
    public synchronized OnLineGifBean.GifItem getOnLineGif(String name){

        OnLineGifBean.GifItem result = null;
        if(TextUtils.isEmpty(name)) return result;

        OnLineGifBean onLineGifBean =(OnLineGifBean) SpUtil.readObject(AlaApplication.getInstance(), "facegif_list");
        if(onLineGifBean == null) {
            searchGifFromNetwork();
            return result;
        }

        List<OnLineGifBean.EmoticonPacket> emoticonPacket = onLineGifBean.getEmoticonPackets();
        if(emoticonPacket == null) {
            searchGifFromNetwork();
            return result;
        }

        if(emoticonPacket != null && emoticonPacket.size() != 0){
            for(OnLineGifBean.EmoticonPacket packet : emoticonPacket){
                List<OnLineGifBean.GifItem> gifList = packet.getEmoticonList();

                for (OnLineGifBean.GifItem item : gifList) {
                    if (item.getName().equals(name)) {
                        return item;
                    }
                }
            }
        }else{
            searchGifFromNetwork();
        }
        return result;
    }

    private void searchGifFromNetwork(){
        if(mPool == null) mPool = AgeraPool.getInstance();

        final Repository<Result<OnLineGifBean>> repoOnlineGif = ImModel.getInstance().getOnLineGif();
        // The Updatable unregisters itself on the first update, so each call registers a one-shot
        // observation.
        mPool.addObservable(this, repoOnlineGif, new Updatable() {
            @Override
            public void update() {
                mPool.removeObservable(DbClient.this,repoOnlineGif);
            }
        });
    }

    public synchronized Map<String, ImContactBean> getContactList() {
        if(mContractMap == null || mContractMap.size() == 0){
            UserDao dao = UserDao.getInstance();
            mContractMap = dao.getContactList();
        }

        return mContractMap;
    }

    /**
     * Persists the map's values through UserDao. Passing null clears the cache without touching
     * storage, so the next getContactList reloads from the DAO.
     */
    public synchronized void setContactList(Map<String, ImContactBean> contactList) {
        this.mContractMap = contactList;
        if(contactList != null){
            List<ImContactBean> list = new ArrayList<>(contactList.values());
            UserDao.getInstance().saveContactList(list);
        }
    }

    public synchronized Map<String, ImContactBean> getStrangerList() {
        if(mStrangerMap == null || mStrangerMap.size() == 0) {
            StrangerDao dao = StrangerDao.getInstance();
            mStrangerMap = dao.getStrangerList();
        }
        return mStrangerMap;
    }

    /**
     * The cached map is updated only if it is already loaded; the DAO write happens either way.
     */
    public synchronized void putStranger(ImContactBean bean){
        if(mStrangerMap != null) mStrangerMap.put(bean.getUserId(),bean);
        StrangerDao dao = StrangerDao.getInstance();
        dao.putStranger(bean);
    }

    /**
     * Checks contacts first, then strangers, and returns the local bean, which may be null or
     * expired. A network lookup runs only when the bean is null or expired.
     */
    public synchronized ImContactBean searchUserById(String userId){

        //联系人
        Map<String,ImContactBean> map = getContactList();
        ImContactBean bean = map.get(userId);


        if(bean == null){
            //陌生人
            Map<String,ImContactBean> strangerMap = getStrangerList();
            bean = strangerMap.get(userId);
        }

        SearchUserFromNet(userId,bean);


        return bean;
    }


    private synchronized void SearchUserFromNet(String userId,final ImContactBean bean){
        if(bean == null || bean.isExpire()){
            final Repository<Result<ImContactBean>> repoStranger = ImModel.getInstance().searchUserById(userId,false);
            // Dropping the cache makes the next getStrangerList reread from StrangerDao.
            mStrangerMap = null; //清空陌生人列表
            if(mPool == null) mPool = AgeraPool.getInstance();

            mPool.addObservable(this, repoStranger, new Updatable() {
                @Override
                public void update() {
                    mPool.removeObservable(DbClient.this,repoStranger);
                }
            });
        }
    }

    static class Instance{
        static DbClient sClient = new DbClient();
    }
}
