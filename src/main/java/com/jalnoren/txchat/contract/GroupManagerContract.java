/*
 * Static pass-throughs to TIMGroupManager's singleton: each method forwards its arguments and
 * callback unchanged and adds no checks, state or threading of its own. Presenter has a private
 * constructor and holds nothing.
 */
package com.jalnoren.txchat.contract;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * 群管理
 * The group operations of the chat screens, each answered through its callback. The changes reach
 * TxGroupInfo and the open screens through the group tips messages (see GroupEvent).
 */
public class GroupManagerContract {

    public static class Presenter {

        /**
         * Only static members are used, so no instance is ever made.
         */
        private Presenter() {
        }

        /**
         * 创建群组
         *
         * @param type "Private" for the groups the app makes
         */
        public static void createGroup(String name, String type, List<String> members, TIMValueCallBack<String> callBack) {
            // The callback's String value is the new group's id, which later calls take as
            // groupId.
            TIMGroupManager.getInstance().createGroup(name, type, members, callBack);
        }

        /**
         * 邀请入群
         */
        public static void InviteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
            // Results come back per member in a list, so some members may succeed while others
            // fail.
            TIMGroupManager.getInstance().inviteGroupMember(groupId, members, callBack);
        }

        /**
         * 踢出群成员
         */
        public static void deleteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
            TIMGroupManager.getInstance().deleteGroupMember(groupId, members, callBack);
        }

        /**
         * 退出群组
         */
        public static void quitGroup(String groupId, TIMCallBack callBack) {
            TIMGroupManager.getInstance().quitGroup(groupId, callBack);
        }

        /**
         * 获取群成员
         */
        public static void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
            // The member list arrives in the callback's value; nothing is cached, so each call
            // asks the SDK again.
            TIMGroupManager.getInstance().getGroupMembers(groupId, callBack);
        }

        /**
         * 修改群名称
         */
        public static void modifyGroupName(String groupId, String name, TIMCallBack callBack) {
            TIMGroupManager.getInstance().modifyGroupName(groupId, name, callBack);
        }

        /**
         * 修改接收消息选项
         */
        public static void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack callBack) {
            TIMGroupManager.getInstance().modifyReceiveMessageOpt(groupId, opt, callBack);
        }

        /**
         * 获取自己在群里的资料
         */
        public static void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callBack) {
            // The user's own member record for the group arrives in the callback as a
            // TIMGroupSelfInfo.
            TIMGroupManager.getInstance().getSelfInfo(groupId, callBack);
        }
    }
}
