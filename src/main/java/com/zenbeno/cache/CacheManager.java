/*
 * Process-wide cache facade that forwards every ICache call to one in-memory LRU cache holding up
 * to 2048 entries.
 */
package com.zenbeno.cache;

import java.io.Serializable;

public class CacheManager implements ICache {

    /**
     * Holder idiom: the JVM creates sCache once, when Instance is first loaded on the first
     * getInstance call.
     */
    static class Instance{
         static CacheManager sCache = new CacheManager();
    }
    public static CacheManager getInstance() {
        return Instance.sCache;
    }
    /**
     * L1缓存，memory，通用
     */
    private MemoryCache menoryCache;
    
    private CacheManager() {
        // Capacity 2 * 1024 = 2048 entries, because the LRU counts each entry as size 1.
        menoryCache=new MemoryCache(2 * 1024);
    }
    
    @Override
    public synchronized void put(String key,CacheEntity value) {
        menoryCache.put(key, value);
    }
    @Override
    public synchronized  Object get(String key) {
        return menoryCache.get(key);
    }
    
    @Override
    public <T extends Serializable> CacheEntity<T> getOrg(String key) {
        
        return menoryCache.getOrg(key);
    }
    
    @Override
    public synchronized  Object remove(String key) {
        return menoryCache.remove(key);
    }

    @Override
    public synchronized boolean contain(String key) {
        return menoryCache.contain(key);
    }

    @Override
    public void clear() {
        menoryCache.clear();
    }


}
