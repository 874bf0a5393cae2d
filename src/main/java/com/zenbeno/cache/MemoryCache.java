/*
 * In-memory ICache backed by Android's LruCache, which evicts the least recently used entry once
 * more than maxSize entries are held. get and remove unwrap an entry and return null when its data
 * is null or expired. getOrg and contain work on the raw entry.
 */
package com.zenbeno.cache;

import android.util.LruCache;

import com.zenbeno.util.P;

import java.io.Serializable;

/**
 * 内存中的数据缓存
 *
 */
class MemoryCache implements ICache {

    private LruCache<String,CacheEntity> mCache;

    public MemoryCache(int maxSize) {
        mCache=new LruCache<String,CacheEntity>(maxSize);
    }

    @Override
    public synchronized void put(String key,CacheEntity cache) {

        P.checkNotNull(key);
        P.checkNotNull(cache);

        mCache.put(key, cache);

    }
    /**
     * 获取实际的数据，过期不会返回
     * @param key
     * @return
     */
    @Override
    public synchronized Object get(String key) {

        // Expired entries are not removed here; they stay until they are evicted, removed or
        // cleared.
        CacheEntity cache=mCache.get(key);
        return getActual(cache);
    }
    /**
     * 获取原始的CacheEntity
     * 
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> CacheEntity<T> getOrg(String key) {
        // Returns the entry even when it is expired, so callers can read stale data or call
        // isExpire themselves; the cast to the generic type is unchecked.
        return mCache.get(key); 
    }
    /**
     * 获取数据并检查是否过期
     * 
     * @param cache
     * @return
     */
    private  Object getActual(CacheEntity cache) {

        if (cache != null) {
            Object data = cache.getData();

            if (data != null) {
                if (!cache.isExpire()) {
                    return data;
                }
            }

        }
        return null;

    }

    @Override
    public synchronized Object remove(String key) {
        P.checkNotNull(key);

        CacheEntity cache= mCache.remove(key);

        // The entry is removed either way, but an expired one still returns null.
        return getActual(cache); 

    }

    @Override
    public synchronized boolean contain(String key) {
        P.checkNotNull(key);
        
        // Also true for expired entries, so contain can be true while get returns null.
        return mCache.get(key)!=null;
    }

    @Override
    public synchronized void clear() {
        mCache.evictAll();

    }

}
