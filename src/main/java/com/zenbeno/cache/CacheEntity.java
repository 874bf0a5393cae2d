/*
 * Wraps one cached value with the wall-clock time it was stored and an optional lifetime in
 * milliseconds, so readers can tell stale data from fresh. Entries are built only through the
 * static factories: each checks the value, picks a lifetime and stamps the save time. setData
 * restamps that time, and isExpire compares the elapsed time against the lifetime.
 */
package com.zenbeno.cache;

import com.zenbeno.util.P;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 缓存数据实体
 *
 */
public class CacheEntity<T> implements Serializable {
    //5秒有效期
    public static final long TINY_EXPIRE=5 * 1000;
    //1分钟默认有效期
    public static final long SHORT_EXPIRE=60 * 1000;
    //15分钟默认有效期
    public static final long MIDDLE_EXPIRE=15 * 60 * 1000;
    //8小时默认过期
    public static final long LONG_EXPIRE=8 * 60 * 60 * 1000;

    private static final long serialVersionUID = 1L;

    //    缓存的数据
    private T data;
    //    缓存的过期时间
    private long expire;
    //    是否需要过期
    private boolean needExpire;
    //    保存时间值
    private long saveTime;

    /**
     * Private so that every entry comes from a factory; saveTime is taken here, so the lifetime
     * starts at construction.
     */
    private CacheEntity(T data,long expire,boolean needExpire) {
        this.data=data;
        this.expire=expire;
        this.needExpire=needExpire;
        this.saveTime=getNowTime();
    }

    public static <T extends Serializable> CacheEntity<T> createTiny(T data) {
        P.checkNotNull(data);
        
        CacheEntity<T> cache=new CacheEntity<T>(data,TINY_EXPIRE,true);
        return cache;
    }

    public static <T> CacheEntity<T> createShort(T data) {

        P.checkNotNull(data);
        CacheEntity<T> cache=new CacheEntity<T>(data,SHORT_EXPIRE,true);
        return cache;
    }

    public static <T extends Serializable> CacheEntity<T> createMiddle(T data) {

        P.checkNotNull(data);
        CacheEntity<T> cache=new CacheEntity<T>(data,MIDDLE_EXPIRE,true);
        return cache;
    }

    public static <T extends Serializable> CacheEntity<T> createLong(T data) {

        P.checkNotNull(data);
        CacheEntity<T> cache=new CacheEntity<T>(data,LONG_EXPIRE,true);
        return cache;
    }
    
    public static <T extends Serializable> CacheEntity<T> create(T data,long expire) {
        P.checkNotNull(data);
        CacheEntity<T> cache=new CacheEntity<T>(data,expire,true);
        return cache;
    }
    
    public static <T extends Serializable> CacheEntity<T> createNoExpire(T data) {
        P.checkNotNull(data);
        // The zero lifetime is never read, because needExpire false makes isExpire return false
        // before any time check.
        CacheEntity<T> cache=new CacheEntity<T>(data,0,false);
        return cache;
    }

    /**
     * 获取数据
     * 
     * @return
     */
    public T getData() {
        return data;
    }

    /**
     * 设置缓存数据
     * 
     * @param data
     */
    public void setData(T data) {
        // Replacing the data restarts the lifetime, so a refreshed entry counts as newly saved.
        this.saveTime=getNowTime();
        this.data=data;
    }

    /**
     * 判断缓存是否过期
     * 
     * @return
     */
    public boolean isExpire() {
        
        if(!needExpire){
            return false;
        }

        boolean result=false;
        long now=getNowTime();

        // Absolute difference, so a clock moved backwards also ages the entry. Example with
        // TINY_EXPIRE: saved at 10000 and checked at 15000 gives gap 5000, which is not expired;
        // at 15001 the gap of 5001 exceeds 5000, so it is expired.
        long gap=Math.abs(now - saveTime);

        if (gap > expire) {
            // If data outdated
            result= true;
        }

        return result;
    }

    /**
     * 获取毫秒形式的当期时间戳
     * 
     * @return
     */
    private static long getNowTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

}
