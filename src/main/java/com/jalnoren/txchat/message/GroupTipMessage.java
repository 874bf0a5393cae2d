/*
 * Turns group tip events into one-line system notices. showMessage hides both chat panels and
 * shows getSummary in the system text view. getSummary reads the tips element at index 0, switches
 * on its tip type, and builds a sentence from member names that getName resolves against the local
 * contact store.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.db.DbClient;
import com.zenbeno.model.bean.ImContactBean;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMMessage;

import java.util.Iterator;
import java.util.Map;

/**
 * 群Tip
 */
public class GroupTipMessage extends TxMessage {

    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.tvSystem.setVisibility(View.VISIBLE);
        viewHolder.tvSystem.setText(getSummary());
    }

    @Override
    public String getSummary() {
        try {
            TIMGroupTipsElem e = (TIMGroupTipsElem) message.getElement(0);
            StringBuilder stringBuilder = new StringBuilder();
            // Iterator over the changed members, used only by the Join and ModifyMemberInfo cases.
            Iterator<Map.Entry<String, TIMGroupMemberInfo>> iterator = e.getChangedGroupMemberInfo().entrySet().iterator();
            switch (e.getTipsType()) {
                case CancelAdmin:
                case SetAdmin:
                    return "管理员变更";
                case Join:
                    while (iterator.hasNext()) {
                        Map.Entry<String, TIMGroupMemberInfo> item = iterator.next();
                        // Each name is followed by a space, so two joiners A and B yield "A B
                        // 加入群".
                        stringBuilder.append(getName(item.getValue().getUser())).append(" ");
                    }
                    return stringBuilder + "加入群";
                case Kick:
                    // Only the first listed user is named. An empty list throws, and the catch
                    // below turns that into an empty summary.
                    return getName(e.getUserList().get(0)) + "被踢出群";
                case ModifyMemberInfo:
                    while (iterator.hasNext()) {
                        Map.Entry<String, TIMGroupMemberInfo> item = iterator.next();
                        stringBuilder.append(getName(item.getValue().getUser())).append(" ");
                    }
                    return stringBuilder + "资料变更";
                case Quit:
                    return getName(e.getOpUser()) + "退出群";
                case ModifyGroupInfo:
                    return "群资料变更";
            }

        } catch (Exception e) {

        }
        // Reached for unlisted tip types and after any exception, giving an empty notice.
        return "";
    }

    /**
     * Returns the placeholder 佚名 for an empty id, an unknown user, or a contact whose name is
     * empty.
     */
    private String getName(String id) {
        if (TextUtils.isEmpty(id))
            return "佚名";
        ImContactBean bean = DbClient.getInstance().searchUserById(id);
        return bean == null || TextUtils.isEmpty(bean.getName()) ? "佚名" : bean.getName();
    }


}
