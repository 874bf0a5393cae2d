/*
 * Cache contract: get and remove yield the stored data, while getOrg yields the whole CacheEntity
 * wrapper.
 */
package com.zenbeno.cache;

import java.io.Serializable;

/**
 * 缓存抽象类
 *
 */
public interface ICache {
    public void put(String key,CacheEntity value);
    public Object get(String key);
    <T extends Serializable> CacheEntity<T> getOrg(String key);
    public Object remove(String key);
    public boolean contain(String key);
    public void clear();

}
