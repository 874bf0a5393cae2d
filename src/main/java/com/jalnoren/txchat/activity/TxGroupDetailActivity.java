/*
 * Shows the members and settings of one Tencent IM group whose id arrives in the "groupId" extra.
 * Loading runs as a chain: getGroupMembers fetches the member list and stores the numeric user ids
 * and the current user's role. It then asks the presenter for profile fields, and refreshUi, the
 * view callback, turns a profile list into grid tiles. The role decides what is offered: an owner
 * gets a plus tile for inviting, long-press removal and the rename row. Invites and removals
 * refetch the member list on success, which repeats the chain, while notification, rename and quit
 * requests only update this screen or close it.
 */
package com.jalnoren.txchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.jalnoren.mychat.activity.EditActivity;
import com.jalnoren.txchat.contract.GroupManagerContract;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.jalnoren.txchat.util.TxPushUtil;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.view.LoadingView;
import com.android.jalnoren.view.VHead;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.T;
import com.squareup.picasso.Picasso;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Desction: 群详情
 */
public class TxGroupDetailActivity extends BasePresentActivity<OwnerDataContract.UserPresent, OwnerDataContract.UserView> implements OwnerDataContract.UserView {

    /**
     * Collapsed grid size in tiles. refreshUi and openOrCloseMemberList pass MAX_NUM - 1 members,
     * and createGroupList fills the last slot with either one more avatar or the plus tile.
     */
    public static final int MAX_NUM = 20;
    public static final int COLUMN_NUM = 5;

    /**
     * Request codes told apart in onActivityResult: one for the member picker and one for
     * EditActivity returning the group name.
     */
    public static final int REQUEST_CODE_ADD_USER = 1;
    public static final int REQUEST_CODE_EDIT_GROUPNAME = 2;


    private Appbar appbar;
    private LoadingView vLoading;
    private GridView grid;
    private TextView tvOpen;
    private TextView tvGroupNum;
    private View vgBlockMsg;
    private ImageView ivBlockMsg;
    /**
     * Mirrors the group's receive option and is true unless the option is ReceiveNotNotify. It
     * starts false until refreshMsgBlock answers, and setBlockMsg changes it only after the server
     * accepts a change.
     */
    private boolean isNotifying = false;
    private View vChangeGroupName;
    private View btnExit;

    private String groupId;
    private CommonAdapter<GroupMemberItem> mAdapter;
    /**
     * Profiles and user ids are index-aligned: createGroupList pairs entry j of this list with
     * entry j of mUserIdList.
     */
    private List<OwnerDataBean> mUserList;
    /**
     * Filled in member order by getGroupMembers; its size is the member count shown in tvGroupNum.
     */
    private List<Long> mUserIdList;
    /**
     * The current user's role in this group, reset to Normal on every member fetch. Only Owner
     * unlocks the plus tile, long-press removal and the rename row.
     */
    private TIMGroupMemberRoleType mRoleType = TIMGroupMemberRoleType.Normal;

    /**
     * The "groupId" key must match the one read in initDatas.
     */
    public static void navToThis(Context c, String groupId) {
        Intent intent = new Intent(c, TxGroupDetailActivity.class);
        intent.putExtra("groupId", groupId);
        c.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = (Appbar) F(R.id.appbar);
        vLoading = (LoadingView) F(R.id.vLoading);
        grid = (GridView) F(R.id.grid);
        tvOpen = (TextView) F(R.id.tvOpen);
        tvGroupNum = (TextView) F(R.id.tvGroupNum);
        vgBlockMsg = F(R.id.vgBlockMsg);
        ivBlockMsg = (ImageView) F(R.id.ivBlockMsg);
        vChangeGroupName = F(R.id.tvGroupName);
        btnExit = F(R.id.btnExit);

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The reload button shown after a failed member fetch retries the whole loading chain.
        vLoading.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGroupMembers();
            }
        });

        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseMemberList();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGroup();
            }
        });

        vgBlockMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBlockMsg();
            }
        });

        vChangeGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditActivity gets the current name under "data" and returns the edited text
                // under the same key, which onActivityResult reads.
                Intent intent = new Intent(TxGroupDetailActivity.this, EditActivity.class);
                intent.putExtra("data", TxGroupInfo.getInstance().getGroupName(groupId));
                startActivityForResult(intent, REQUEST_CODE_EDIT_GROUPNAME);
            }
        });

        // The adapter must exist before refreshUi or openOrCloseMemberList call setData on it.
        setGridAdapter();
        setGridItemListener();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // groupId has to be set before both requests below, because each sends it to the server.
        groupId = getIntent().getStringExtra("groupId");
        getGroupMembers();
        // Runs independently of the member fetch and only sets the notification icon and
        // isNotifying.
        refreshMsgBlock();
    }

    @Override
    protected OwnerDataContract.UserPresent createPresent() {
        return new OwnerDataContract.UserPresent(getClass().getName());
    }

    @Override
    protected OwnerDataContract.UserView getPresentView() {
        return this;
    }

    @Override
    public void refreshUi(List<OwnerDataBean> list) {
        mUserList = list;
        List<GroupMemberItem> memberList;
        // With more than 19 profiles the grid starts collapsed and the expand toggle is shown;
        // otherwise every profile is passed. For example, 30 members give size 19 here, which
        // createGroupList turns into 20 tiles.
        if (list.size() > MAX_NUM - 1) {
            tvOpen.setVisibility(View.VISIBLE);
            memberList = createGroupList(list, MAX_NUM - 1);
        } else {
            tvOpen.setVisibility(View.GONE);
            memberList = createGroupList(list, list.size());
        }
        mAdapter.setData(memberList);
        vLoading.showContent();
    }

    /**
     * A Normal member has no plus tile, so one extra avatar is copied in its place. With size 19
     * and 30 profiles, Normal copies 20, an Owner copies 19 and appends the plus tile, and any
     * other role copies 19. copySize caps the count at the list length, so 15 profiles with size
     * 15 give 15 avatars for Normal. A null list yields an empty grid with no plus tile.
     */
    private List<GroupMemberItem> createGroupList(List<OwnerDataBean> list, int size) {

        List<GroupMemberItem> memberList = new ArrayList<>();
        if (list != null) {
            int i = mRoleType == TIMGroupMemberRoleType.Normal ? size + 1 : size;
            int copySize = Math.min(list.size(), i);
            for (int j = 0; j < copySize; j++) {
                // Relies on mUserIdList holding at least as many ids as list, in the same order.
                GroupMemberItem item = new GroupMemberItem(list.get(j), mUserIdList.get(j));
                memberList.add(item);
            }

            if (mRoleType == TIMGroupMemberRoleType.Owner) {
                // 添加 PlusView
                GroupMemberItem plus = new GroupMemberItem(GroupMemberItem.TYPE_PLUS);
                memberList.add(plus);
            }
        }
        return memberList;
    }

    private void setGridAdapter() {
        mAdapter = new CommonAdapter<>(this, R.layout.grid, new Convert<GroupMemberItem>() {
            @Override
            public void convert(ViewHolder holder, GroupMemberItem data, int position) {
                VHead vHead = holder.getView(R.id.iv_avatar);
                // The tag is the same string the scroll listener uses to pause and resume Picasso
                // loads.
                vHead.setTag(TxGroupDetailActivity.class.getName());
                TextView tvName = holder.getView(R.id.tv_name);

                // The plus tile has no profile, so it uses a fixed icon and label; member tiles
                // draw from their profile.
                if (data.type == GroupMemberItem.TYPE_PLUS) {
                    vHead.setHead(R.drawable.btn_plus);
                    tvName.setText("添加成员");
                    tvName.setTextColor(getResources().getColor(R.color.primary));
                } else {
                    vHead.setHead(data.data);
                    tvName.setText(data.data.getDisplayName());
                }

            }
        });
        grid.setAdapter(mAdapter);
    }

    private void setGridItemListener() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupMemberItem item = mAdapter.getItem(position);
                // Only the plus tile reacts to a tap. It opens the member picker, and the chosen
                // ids come back in onActivityResult.
                if (item.type == GroupMemberItem.TYPE_PLUS) {
                    TxGroupPickActivity.navForRes(TxGroupDetailActivity.this, REQUEST_CODE_ADD_USER, groupId, 1);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GroupMemberItem item = mAdapter.getItem(position);
                // Removal is offered only to the owner and never on the plus tile. Returning true
                // consumes the long press; returning false leaves it unhandled.
                if (mRoleType == TIMGroupMemberRoleType.Owner && item.type == GroupMemberItem.TYPE_NORMAL) {
                    deleteMember(mAdapter.getItem(position));
                    return true;
                }
                return false;
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the grid moves and resumed once it stops, so tiles
                // that scroll past do not start downloads.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Picasso.with(view.getContext()).resumeTag(TxGroupDetailActivity.class.getName());
                } else {
                    Picasso.with(view.getContext()).pauseTag(TxGroupDetailActivity.class.getName());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void getGroupMembers() {
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupMemberInfo> info) {
                // The id list and the role are rebuilt from scratch, so a refetch after a removal
                // drops stale ids and picks up a changed role.
                mUserIdList = new ArrayList<>();
                mRoleType = TIMGroupMemberRoleType.Normal;
                if (info != null) {
                    for (int i = 0; i < info.size(); i++) {
                        // Member ids must be numeric strings, or Long.parseLong throws
                        // NumberFormatException. The current user is matched by comparing the raw
                        // string with the application's user id.
                        mUserIdList.add(Long.parseLong(info.get(i).getUser()));
                        if (info.get(i).getUser().equals(AlaApplication.getInstance().getUserId_2())) {
                            mRoleType = info.get(i).getRole();
                        }
                    }
                }
                // Shows the count against a fixed cap of 500; for example, 37 members give
                // "37/500".
                tvGroupNum.setText(String.valueOf(mUserIdList.size() + "/500"));
                if (mRoleType == TIMGroupMemberRoleType.Owner) {
                    vChangeGroupName.setVisibility(View.VISIBLE);
                } else {
                    vChangeGroupName.setVisibility(View.GONE);
                }
                // Requests profile fields for all ids in member order, and refreshUi depends on
                // that order when it pairs profiles with ids.
                mPresent.getUserData(new String[]{"nickname", "thumbAvatar", "name", "sex"}, mUserIdList.toArray(new Long[0]));
            }

            @Override
            public void onError(int code, String message) {
                // A failed fetch leaves the grid as it was and offers the reload button wired in
                // initViews.
                vLoading.showReload();
            }
        });
    }

    private void openOrCloseMemberList() {
        Drawable d;
        List<GroupMemberItem> memberList;
        // The current label tells the state. Text containing 全部 is the collapsed prompt, so the
        // tap expands to every profile; otherwise it collapses back to MAX_NUM - 1. It reads
        // mUserList, which refreshUi sets.
        if (tvOpen.getText().toString().contains("全部")) {
            tvOpen.setText("点击收起");
            d = getResources().getDrawable(R.drawable.union_icon_less);
            memberList = createGroupList(mUserList, mUserList.size());
        } else {
            tvOpen.setText("展开显示全部群成员");
            d = getResources().getDrawable(R.drawable.union_icon_more);
            memberList = createGroupList(mUserList, MAX_NUM - 1);
        }
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's own size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        tvOpen.setCompoundDrawables(null, d, null, null);
        mAdapter.setData(memberList);
    }

    private void exitGroup() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("退出此群组后,将无法接受到此群的信息");
        builder.setOkButton("退出群组").setCancelButton("取消");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // Quitting starts only from the dialog's confirm button, and the dialog is
                // dismissed right after the request is sent, not when it completes.
                exitGrop(groupId);
                fm.dismiss();

            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    private void deleteMember(GroupMemberItem member) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("确认将此成员移出群组吗?");
        builder.setOkButton("移出群组").setCancelButton("取消");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // The long id is turned back into the string form the IM SDK uses for members.
                deleteMembers(String.valueOf(member.userId));
                fm.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    private void deleteMembers(String username) {
        // Progress stays up until either callback hides it. Success refetches members so the grid
        // and count reflect the removal, and failure shows the server's message.
        showProgress("删除中", false);
        GroupManagerContract.Presenter.deleteGroupMember(groupId, Arrays.asList(new String[]{username}), new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                T.showShort(TxGroupDetailActivity.this, s);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                hideProgress();
                getGroupMembers();
            }
        });
    }

    /**
     * A tap asks for the other option.
     */
    private void setBlockMsg() {
        final TIMGroupReceiveMessageOpt opt;
        // isNotifying stays false until refreshMsgBlock succeeds, so a tap before then always
        // requests ReceiveAndNotify.
        if (!isNotifying)
            opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
        else
            opt = TIMGroupReceiveMessageOpt.ReceiveNotNotify;

        showProgress("请稍候", false);
        GroupManagerContract.Presenter.modifyReceiveMessageOpt(groupId, opt, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                T.showShort(TxGroupDetailActivity.this, s);
            }

            @Override
            public void onSuccess() {
                hideProgress();
                // On success the chosen option is also stored with TxPushUtil under this group id,
                // and then the icon and the flag follow the option that was sent.
                TxPushUtil.getInstance().putGroupBlock(groupId, opt);
                if (opt == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
                    ivBlockMsg.setImageResource(R.drawable.close_icon);
                    isNotifying = false;
                } else {
                    ivBlockMsg.setImageResource(R.drawable.open_icon);
                    isNotifying = true;
                }
            }
        });
    }


    private void exitGrop(String groupId) {
        // Success closes the screen. On failure the screen stays open and shows a fixed error
        // message instead of the server's.
        showProgress("退出中", false);
        GroupManagerContract.Presenter.quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                T.showShort(TxGroupDetailActivity.this, R.string.Exit_the_group_chat_failure);
            }

            @Override
            public void onSuccess() {
                hideProgress();
                finish();
            }
        });
    }

    private void changeGroupName(String groupName) {

        // Length is checked in bytes of the default charset, which on Android is UTF-8. Ten
        // Chinese characters take 30 bytes and are refused, while 28 ASCII letters pass.
        byte[] b = groupName.getBytes();
        if (b.length > 28) {
            T.showShort(this, "修改群名称失败,群名称过长");
            return;
        }

        showProgress("更改中", false);
        // Success only shows a toast; the rename row reads the name from TxGroupInfo again on its
        // next tap.
        GroupManagerContract.Presenter.modifyGroupName(groupId, groupName, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                T.showShort(TxGroupDetailActivity.this, R.string.change_the_group_name_failed_please);
            }

            @Override
            public void onSuccess() {
                hideProgress();
                T.showShort(TxGroupDetailActivity.this, R.string.Modify_the_group_name_successful);
            }
        });
    }

    private void addMembersToGroup(String[] newmembers) {
        // The ids come from the picker's "newmembers" extra. After a successful invite the member
        // list is refetched so the new tiles and count appear.
        List<String> memList = Arrays.asList(newmembers);
        showProgress("添加中", false);
        GroupManagerContract.Presenter.InviteGroupMember(groupId, memList, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                T.showShort(TxGroupDetailActivity.this, R.string.Add_group_members_fail);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                hideProgress();
                getGroupMembers();
            }
        });
    }


    private void refreshMsgBlock() {
        // Failure is ignored, which leaves isNotifying false and the icon as the layout set it.
        GroupManagerContract.Presenter.getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                TIMGroupReceiveMessageOpt opt = timGroupSelfInfo.getRecvOpt();
                // Any option other than ReceiveNotNotify counts as notifying.
                if (opt == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
                    isNotifying = false;
                    ivBlockMsg.setImageResource(R.drawable.close_icon);
                } else {
                    isNotifying = true;
                    ivBlockMsg.setImageResource(R.drawable.open_icon);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are dropped for both requests.
        if (resultCode == RESULT_OK) {
            String[] newmembers;
            switch (requestCode) {
                case REQUEST_CODE_ADD_USER:// 添加群成员
                    newmembers = data.getStringArrayExtra("newmembers");
                    addMembersToGroup(newmembers);
                    break;
                case REQUEST_CODE_EDIT_GROUPNAME: // 修改群名称
                    String returnData = data.getStringExtra("data");
                    // An empty edited name is ignored rather than sent.
                    if (!TextUtils.isEmpty(returnData)) {
                        changeGroupName(returnData);
                    }
                    break;

            }
        }
    }


    /**
     * One grid tile: either a member with a profile and an id, or the plus tile, which has no
     * profile and an id of zero.
     */
    private static class GroupMemberItem {

        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_PLUS = 2;

        public GroupMemberItem(int type) {
            this.type = type;
        }

        public GroupMemberItem(OwnerDataBean data, long userId) {
            this.data = data;
            this.userId = userId;
            type = TYPE_NORMAL;
        }

        public int type;
        public OwnerDataBean data;
        public long userId;
    }

}
