package com.zenbeno.constant;

/**
 * 编辑手势的状态
 *
 */
public enum GestureEditEnum {
    //    最初状态
    EDIT_INIT,
    //    收到第一次手势信息
    EDIT_FIRST,
    //    两次输入不一致
    EDIT_NOT_MATCH,
    //    连接点数目不足
    EDIT_LESS_POINT,
    //    两次匹配
    EDIT_MATCH;

}
