/*
 * Shows who has claimed a red packet: a header with the sender's avatar, name and message, an
 * optional line with the current user's own share, and a list of claim rows. initDatas reads
 * everything from the launching Intent, and its "from" extra picks which header and result text
 * are shown. For every source except isSingleSelf it takes the claim list and sender id from the
 * Intent and asks the presenter for the sender's profile, which comes back through refreshUi to
 * fill the header. ItemAdapter draws the shared list field row by row, using the local contact
 * store or the owner record for display data.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.utils.GraphicalUtil;
import com.android.jalnoren.view.VHead;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.QueryRedbagBean;
import com.zenbeno.util.F;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * 显示红包的全部领取情况
 */
public class RedbagDetailActivity extends BasePresentActivity<OwnerDataContract.UserPresent, OwnerDataContract.UserView> implements OwnerDataContract.UserView {

    private TextView tvName, tvWord, tvRedbagResult;
    private View ivBack;
    private ImageView ivRedbag;
    private ListView lv;
    private ItemAdapter mAdapter;
    private SimpleDateFormat format;
    private VHead ivHead;
    private OwnerDao ownerDao;
    /**
     * Claim entries backing ItemAdapter. It starts empty in initDatas and is replaced by the
     * Intent's detailList unless the screen was opened with isSingleSelf, in which case it stays
     * empty and the list view is hidden.
     */
    private List<QueryRedbagBean.QueryRedbagItem> list;

    private String ownerId;

    private String ownerWords;

    /**
     * Accepted values of the "from" extra. RedbagUnpackActivity sends the first two after a claim
     * attempt.
     */
    private static final String UNPACK_SUCCESS = "unpack_success";
    private static final String UNPACK_FAIL = "unpack_fail";
    private static final String CHAT = "chat";
    private static final String SINGLE_SELF = "isSingleSelf";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_redbag_detail;
    }

    @Override
    protected void initViews(View findView) {
        super.initViews(findView);
        // Slides this screen in from the bottom; the 0 means the screen being left gets no exit
        // animation.
        overridePendingTransition(R.anim.push_bottom_in, 0);

        format = new SimpleDateFormat("MM月dd日 HH:mm:ss");

        ivHead = F(R.id.ivHead);
        tvName = F(R.id.tvRedbagOwner);
        tvWord = F(R.id.tvRedbagWord);
        tvRedbagResult = F(R.id.tvRedbagResult);

        ivBack = F(R.id.ivBack);
        ivRedbag = F(R.id.ivRedbag);
        lv = F(R.id.lv);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        GraphicalUtil.calcTop(ivRedbag, 3.0);

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        list = new ArrayList<>();
        ownerDao = OwnerDao.getInstance();
        Intent mIntent = getIntent();

        // Every source except isSingleSelf must supply detailList and owner_id, because both are
        // parsed right away.
        if (!SINGLE_SELF.equals(mIntent.getStringExtra("from"))) {
            list = (List<QueryRedbagBean.QueryRedbagItem>) mIntent.getSerializableExtra("detailList");
            ownerId = mIntent.getStringExtra("owner_id");
            // One slot more than the claim count so the sender can follow the partners: three
            // claims give four slots, with the sender at index 3.
            Long[] users = new Long[list.size() + 1];  // add self owner also
            int idx = 0;
            for (idx = 0; idx<list.size(); idx++) {
                users[idx] = Long.parseLong(list.get(idx).getPartner());
            }
            // After the loop idx equals list.size(), so the sender id lands in the extra last
            // slot.
            users[idx] = Long.parseLong(ownerId);
            // Only the sender's id is requested, so refreshUi expects a single profile carrying
            // the three listed fields.
            mPresent.getUserData(new String[]{"nickname", "thumbAvatar", "sex"}, new Long[]{Long.parseLong(ownerId)});
        }

        ownerWords = mIntent.getStringExtra("ownerWords");

        System.out.println("from -> " + mIntent.getStringExtra("from"));

        // After a successful claim, the result line shows the amount passed as recive_amount.
        if (UNPACK_SUCCESS.equals(mIntent.getStringExtra("from"))) {
            String recive_amount = mIntent.getStringExtra("recive_amount");
            tvRedbagResult.setText("我获得了" + recive_amount + "个洋葱");
            tvRedbagResult.setVisibility(View.VISIBLE);
        }
        else if (UNPACK_FAIL.equals(mIntent.getStringExtra("from"))) {
            tvRedbagResult.setVisibility(View.GONE);
        }
        else if(CHAT.equals(mIntent.getStringExtra("from"))) {
            boolean isEverRecive = mIntent.getBooleanExtra("isEverRecive", false);
            if (isEverRecive) {
                tvRedbagResult.setVisibility(View.VISIBLE);
                tvRedbagResult.setText("我获得了" + mIntent.getStringExtra("amount") + "个洋葱");
            }
        }
        else if (SINGLE_SELF.equals(mIntent.getStringExtra("from"))) {
            String name = mIntent.getStringExtra("creator_name");
            tvName.setText(name);
            String mAvatar = mIntent.getStringExtra("creator_avatar");
            tvRedbagResult.setText("红包等待被领取");
            lv.setVisibility(View.GONE);
            ivHead.setHead(mAvatar, name, -1);
        }


        // Runs for every source; the text is null when the ownerWords extra is absent.
        tvWord.setText(ownerWords);

        // The adapter reads the list field directly, so it is bound only after that field has its
        // final value.
        mAdapter = new ItemAdapter();
        lv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected OwnerDataContract.UserPresent createPresent() {
        return new OwnerDataContract.UserPresent(this.getClass().getName());
    }

    @Override
    protected OwnerDataContract.UserView getPresentView() {
        return this;
    }

    /**
     * Presenter callback for the profile request in initDatas. Only the first entry is used, and a
     * null or empty result leaves the header unchanged.
     */
    @Override
    public void refreshUi(List<OwnerDataBean> list) {
        if (list != null  && list.size() != 0) {
            OwnerDataBean OwnerDetail = list.get(0);
            String nickName = OwnerDetail.getNickname();
            String thumbAvatar = OwnerDetail.getThumbAvatar();
            ivHead.setHead(OwnerDetail);
            tvName.setText(nickName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner adapter over the activity's list field: its count follows list.size() and each row is
     * rebuilt from list.get(position).
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: views are looked up once per inflated row and cached in the
            // tag for recycled rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_redbag_detail, parent, false);
                holder = new ViewHolder();
                holder.iv_avadar = (VHead) F.Find(convertView, R.id.iv_userhead);
                holder.tv_username = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.time);
                holder.tv_onion_num = (TextView) convertView.findViewById(R.id.onion_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String pName = "";
            String pAvadar = "";

            QueryRedbagBean.QueryRedbagItem item = list.get(position);
            String partner = item.getPartner();
            String otime = item.getOtime();
            String amount = item.getAmount();

            // A partner id equal to the stored mobile means the row is the current user, who is
            // read from OwnerDao instead of the contacts.
            if (!partner.equals(ownerDao.getMobile())) {
                    Map<String, ImContactBean> contactList = DbClient.getInstance().getContactList();
                    List<ImContactBean> users = new ArrayList<>(contactList.values());
                    ImContactBean user = new ImContactBean();

                    // Linear search of all contacts by user id. When nothing matches, user stays a
                    // fresh ImContactBean, so its avatar and names are whatever that bean holds by
                    // default.
                    for (int i = 0; i<users.size(); i++) {
                        if (partner.equals(users.get(i).getUserId())) {
                            user = users.get(i);
                            break;
                        }
                    }
                    pAvadar = user.getAvatar();
                    // An empty nickname falls back to the true name; a null nickname does not,
                    // because only the empty string is tested.
                    pName = "".equals(user.getNick()) ? user.getTrueName() : user.getNick();

                System.out.println("redbagdetail --> pName : " + user.getNick());
            } else {
                pAvadar = ownerDao.getAvadarThumb();
                pName = "".equals(ownerDao.getNickName()) ? ownerDao.getTrueName() : ownerDao.getNickName();
            }
            // otime is epoch milliseconds as text, e.g. "1500000000000"; a non-numeric value
            // throws NumberFormatException from this adapter.
            String time = FormatUtil.FORMAT_PK_TIME.format(new Date(Long.parseLong(otime)));
            holder.tv_username.setText(pName);
            holder.tv_time.setText(time);
            holder.tv_onion_num.setText(amount);

            // The avatar view takes the partner's image, nickname and sex straight from the claim
            // item's own fields.
            holder.tv_username.setText(item.getPartnerNn());
            holder.iv_avadar.setHead(item.getPartnerSa(), item.getPartnerNn(), item.getPartnerSex());

            return convertView;
        }
        private class ViewHolder {
            public TextView tv_username;
            public VHead iv_avadar;
            public TextView tv_time;
            public TextView tv_onion_num;
        }
    }
}
