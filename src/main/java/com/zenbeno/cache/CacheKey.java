/*
 * Holds the string keys under which screens store and look up cached data. The plain constants and
 * the nested SpKey set are separate groups. Neither class can be instantiated, so callers only
 * read the constants.
 */
package com.zenbeno.cache;

/**
 * 
 *管理缓存key
 */
public class CacheKey {
    
    private CacheKey(){
        
    }
    
    /**
     * 保存在SP中的key
     *
     */
    public static class SpKey{
        /**
         * Private constructor, because SpKey only groups key constants. Keys must differ within
         * whichever cache they are used with, since putting under an existing key replaces the
         * earlier entry.
         */
        private SpKey(){
            
        }
        //    闪屏广告数据
        public static final String FLASH_AD="flash_ad";
        //    表情列表更新 
        public static final String FACEGIF_LIST="facegif_list";
        //    好货列表数据
        public static final String GOOD_LIST="good_list";
    }

    //产品列表
    public static final String PRODUCT_LIST="product_list";
    // 产品详情信息
    public static final String PRODUCT_INFO="product_info";
    // 投资状态
    public static final String INVEST_STATUS="invest_status";
    // 基本按用户信息
    public static final String OWNER_DATA="owner_data";
    //    系统消息
    public static final String SYSTEM_NOTICE="system_notice";
    //    我的未读信息
    public static final String MINE_UNREAD_MSG="mine_unread_msg";
    //    体验金额查询
    public static final String QUERY_EXP_MONEY="query_exp_money";
    //    产品问题列表
    public static final String PRODUCT_QUESTION="product_question";
    //陌生人邀请码遮罩层的广告图
    public static final String SHADE_AD = "shade_ad";
    //日期对比洋葱
    public static final String HUOQI_ONION = "huoqi_onion";
    //app广告栏
    public static final String APP_BANNER = "app_banner";
    //首页回访列表
    public static final String HOME_LINKS = "home_links";

}
