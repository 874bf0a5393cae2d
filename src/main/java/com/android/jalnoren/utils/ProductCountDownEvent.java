/*
 * Process-wide countdown clock that tells registered listeners how far each product is from its
 * open time. A main-looper Handler ticks every second and adds one second to a server time that
 * register last set. On each tick it classifies every product as counting, in its final hour, or
 * finished. Products are keyed by name and hold listeners keyed by sender class. Ticking stops
 * when the last product is removed or finishes, and restarts on the next register.
 */
package com.android.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenbeno.model.bean.ProductConfigBean;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProductCountDownEvent {

    /**
     * One hour in ms: 3,600,000.
     */
    public static final long COUNT_DOWN_LIMIT = 1 * 60 * 60 * 1000; //开启前一小时内进入倒计时
    public static final int COUNT_DOWN_TIME =  1000; //毫秒单位

    private static final String TIME_FORMAT = "%02d:%02d:%02d";
    public static final int COUNT_DOWN_CODE = 1;

    static class Instance{
        /**
         * Created on the first getInstance call through the holder class. Its constructor starts
         * ticking at once.
         */
        public static ProductCountDownEvent sInstance = new ProductCountDownEvent();
    }

    /**
     * Server time in ms. It stays -1 until a register supplies a positive value, then grows by
     * 1000 per tick rather than by measured elapsed time.
     */
    private long currentTime = -1;

    /**
     * True while a tick is scheduled. register checks it to restart the clock after the map has
     * emptied.
     */
    private boolean isSendMsg = true;

    public static ProductCountDownEvent getInstance(){
        return Instance.sInstance;
    }

    private Map<String,CountDownItem> mCountMap = new HashMap<String, CountDownItem>();

    private Handler h = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case COUNT_DOWN_CODE:
                    currentTime += COUNT_DOWN_TIME;
                    // The next tick is scheduled before dispatch, so removeCountMsg can cancel it
                    // when the last product finishes during this dispatch.
                    sendCountMsg();
                    dispatchEvent();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ProductCountDownEvent(){
        sendCountMsg();
    }

    /**
     * 分发事件
     */
    private void dispatchEvent(){
        Iterator<CountDownItem> iter = mCountMap.values().iterator();
        Event event;
        while(iter.hasNext()){
            boolean isFinish = false;
            CountDownItem item = iter.next();
            long open = item.openTime;
            // Items with openTime 0 or less get no events, and only unregister removes them.
            if(open > 0){
                if(currentTime > open){
                    event = Event.createCountFinish();
                    isFinish = true;
                }else if(currentTime > open - COUNT_DOWN_LIMIT){
                    event = Event.createCountDown(open,currentTime);
                }else{
                    event = Event.createCounting(open,currentTime);
                }
                // Listeners must not add or remove products inside update. They run while
                // mCountMap is being iterated, and a structural change makes the next iter.next()
                // throw ConcurrentModificationException.
                for (CountDownListener listener : item.mListenerMap.values()){
                    listener.update(event);
                }
                if(isFinish){
                    // Removed through the iterator, and only after its listeners have received the
                    // finish event.
                    iter.remove();
                    removeCountMsg();
                }
            }
        }
    }

    /**
     * 发送消息
     */
    private void sendCountMsg(){
        isSendMsg = true;
        h.sendEmptyMessageDelayed(COUNT_DOWN_CODE,COUNT_DOWN_TIME);
    }

    /**
     * 删除消息
     */
    private void removeCountMsg(){
        // Cancels the tick only when no products remain.
        if(mCountMap.size() == 0){
            h.removeMessages(COUNT_DOWN_CODE);
            isSendMsg = false;
        }
    }

    /**
     * 注册倒计时，仅状态为 2 的产品
     * @param bean 产品信息
     */
    public void register(Object sender,ProductConfigBean bean,CountDownListener listener){
        // Other statuses are ignored, and no listener is added.
        if(bean.getStatus() == 2){
            register(sender,getProductName(bean),bean.getOpenTime(),bean.getCurrentTime(), listener);
        }
    }

    /**
     * 注册倒计时
     * @param productName 产品名称
     * @param openTime 产品开启时间
     * @param currentTime 服务器当前时间
     */
    public void register(Object sender,String productName,long openTime,long currentTime,CountDownListener listener){
        // A non-positive server time keeps the clock's current value.
        if(currentTime > 0){
            this.currentTime = currentTime;
        }
        CountDownItem item = null;
        if(mCountMap.containsKey(productName)){
            item = mCountMap.get(productName);
        }else {
            item = new CountDownItem();
        }
        // Re-registering a product replaces its open time for all of its listeners.
        item.openTime = openTime;

        createItemListenerMap(item);

        // Keyed by sender class name, so two senders of the same class share one slot and the
        // later listener replaces the earlier one.
        item.mListenerMap.put(getSenderName(sender),listener);
        mCountMap.put(productName,item);

        if(!isSendMsg){
            sendCountMsg();
        }
    }

    /**
     * 删除信息，状态不为 2 时删除该产品的所有监听
     */
    public void unregister(Object sender,ProductConfigBean bean){
        // A status other than 2 passes a null sender, which drops the whole product with all its
        // listeners.
        if(bean.getStatus() != 2){
            unregister(null,getProductName(bean));
        }else{
            unregister(sender,getProductName(bean));
        }
    }

    /**
     * 删除信息
     * @param productName 产品名称
     */
    public void unregister(Object sender,String productName){
        if(mCountMap.containsKey(productName)){
            if(sender != null) {
                CountDownItem item = mCountMap.get(productName);
                createItemListenerMap(item);
                item.mListenerMap.remove(getSenderName(sender));
                // The product is removed when its last listener goes, and the tick may stop with
                // it.
                if(item.mListenerMap.size() == 0){
                    mCountMap.remove(productName);
                    removeCountMsg();
                }
            }else{
                mCountMap.remove(productName);
                removeCountMsg();
            }
        }
    }

    private void createItemListenerMap(CountDownItem item){
        if(item != null && item.mListenerMap == null){
            item.mListenerMap = new HashMap<String, CountDownListener>();
        }
    }

    public String getProductName(ProductConfigBean bean){
        return bean.getProductType() + bean.getProductId();
    }

    public String getSenderName(Object sender){
        // All null senders share the key "sender".
        return sender == null ? "sender" : sender.getClass().getName();
    }

    /**
     * Returns true whenever openTime falls on a different yyyy-MM-dd day than the clock, in the
     * default time zone. Earlier days also count.
     */
    public boolean isTomorrow(long openTime){
        String now = FormatUtil.FORMAT_DAY_ACROSS.format(new Date(currentTime));
        String open = FormatUtil.FORMAT_DAY_ACROSS.format(new Date(openTime));
        if(!now.equals(open)){
            return true;
        }
        return false;
    }

    public static String getResetTime(long resetTime){
        // Example: 3,725,000 ms is 3725 s, which gives 01:02:05. Hours do not wrap, so 90,000,000
        // ms gives 25:00:00.
        long time = resetTime / 1000;
        long hour = time / 3600;
        long minute = time % 3600 /60;
        long second = time % 3600 % 60;
        String str = String.format(TIME_FORMAT,hour,minute,second);
        return str;
    }


    public interface CountDownListener{
        void update(Event event);
    }

    private class CountDownItem{
        public long openTime = 0;
        /**
         * Created lazily by createItemListenerMap before it is first used.
         */
        public Map<String,CountDownListener> mListenerMap;
    }

    public static class Event {
        public static final int TYPE_COUNTING = 1;
        public static final int TYPE_COUNT_DOWN = 2;
        public static final int TYPE_COUNT_FINISH = 3;
        public int type;
        public long openTime;
        public long currentTime;
        public long restTime;

        public static Event createCounting(long openTime,long currentTime){
            Event event = new Event();
            event.type = TYPE_COUNTING;
            event.openTime = openTime;
            event.currentTime = currentTime;
            // Ms left until opening: openTime minus the clock.
            event.restTime = openTime - currentTime;
            return event;
        }

        public static Event createCountDown(long openTime,long currentTime){
            Event event = new Event();
            event.type = TYPE_COUNT_DOWN;
            event.openTime = openTime;
            event.currentTime = currentTime;
            event.restTime = openTime - currentTime;
            return event;
        }

        /**
         * Finish events carry no times, so all time fields stay 0.
         */
        public static Event createCountFinish(){
            Event event = new Event();
            event.type = TYPE_COUNT_FINISH;
            return event;
        }

        @Override
        public String toString() {
            return "CountDownEvent{" +
                    "type=" + type +
                    ", openTime=" + openTime +
                    ", currentTime=" + currentTime +
                    ", restTime=" + restTime +
                    '}';
        }
    }
}
