package com.zenbeno.commonadapter;

/**
 * 多类型的list
 * @param <T>
 *
 */
public interface MulListSupport<T> {
    
    /**
     * 返回item类型的数量
     * 
     * @return
     */
    int getViewTypeCount();
    /**
     * 根据数据，获取item的类型
     * 
     * @param position
     * @param data
     * @return
     */
    int getItemViewType(int position,T data);
    /**
     * 根据数据，获取对应的layout的id
     * 
     * @param position
     * @param data
     * @return
     */
    int getLayoutId(int position,T data);

}
