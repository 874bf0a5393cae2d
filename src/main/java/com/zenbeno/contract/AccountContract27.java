package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.utils.FormatUtil;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.MsgCenterModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.SystemModel;
import com.zenbeno.model.VoucherTicketModel;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ProfitTicketBean;
import com.zenbeno.model.bean.SystemNoticeBean;
import com.zenbeno.model.bean.UnreadMsgBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 账户列表页面
 *
 */
public class AccountContract27 {
    
    public interface  View extends Contracts.IReloginView{
//        显示资金
        void showCapital(OwnerDataBean ownerDataBean);
//        显示体验金  
       
        void showExpMoney(int status,String money);
//        显示加息券item
        void showVoucher(String title,String subtitle,int status);
        
//        显示系统消息
        void showNotice(boolean showNotice,SystemNoticeBean mSystemNotice);
        
//        显示未读消息 
        void showUnreadMsg(String unread);
//        隐藏未读消息
        void hideUnreadMsg();
        
//        显示注册加息券
        void showVoucherTicket(double roi);
//        是否正在刷新
        void setRefreshing(boolean refreshing);
        //清除所有的数据
        void clearData();
    }
    
    public static class Present extends Contracts.AgeraPresent<AccountContract27.View>{
        
        private Repository<Result<OwnerDataBean>> repoOnwerData;
        
        private Repository<Result<UnreadMsgBean>> repoUnreadMsg;
        
        private Repository<Result<SystemNoticeBean>> repoSystemNotice;
        
        private Repository<Result<ProfitTicketBean>> repoProfitTicket;
        
        private OwnerDataBean mOwnerData;
        
        private ProfitTicketBean mProfitTicket;
        
        private boolean isOwnerData=false;
        
        private boolean isProfitTicket=false;
        
        public static final int STATUS_NO_USE=1;
        
        public static final int STATUS_USING=2;
        
        public static final int STATUS_NO=3;
        
       
        
        /**
         * Counts finished loads. dealRefresh ends the refresh once all four sources (owner,
         * unread, notice, ticket) have reported.
         */
        private AtomicInteger mFreshSum=new AtomicInteger(0);
        
        private boolean isLoading=false;
        
       public OwnerDataBean getOwnerData(){
           return mOwnerData;
       }
       
        public void refresh(boolean refresh) {
            
            if(refresh){
                OwnerModel.getInstance().clearOwnerDataCache();
                SystemModel.getInstance().clearSystemNoticeCache();
            }
            
            // The caches are cleared even while a load is running, so the next load reads fresh
            // data.
            if(isLoading){
                return;
            }
            isLoading=true;
            
            initOwnerData();

            initUnreadMsg();

            initSystemNotice();

            initProfitTicket();
        }
        
        /**
         * 获取当前可使用用的注册加息券
         */
        private void initProfitTicket() {
            // The ticket repo is created only when none is pending. After an update it is set back
            // to null, so each refresh fetches it once.
            if(repoProfitTicket==null){
                repoProfitTicket=VoucherTicketModel.getInstance().getProfitTicket();
                addObservable(repoProfitTicket,new Updatable(){
                    @Override
                    public void update() {
                        // Each of the four update methods calls dealRefresh exactly once, on
                        // success and on failure alike.
                        updateProfitTicket();
                    }
                });
            }
            
        }
        private void updateProfitTicket(){
            repoProfitTicket.get().ifSucceededSendTo(new Receiver<ProfitTicketBean>(){
                @Override
                public void accept(@NonNull ProfitTicketBean value) {
                    mProfitTicket=value;
//                    两份数据都到达后计算红包/加息券
                    calcVoucherTicket(false);
                    mView.showVoucherTicket(value.getRoi());
                }
                
            }).ifFailedSendTo(eReceiver);
            
            // The ticket observer is removed after one result. The notice observer is removed but
            // its field is kept, because initSystemNotice reassigns it on every refresh.
            removeObservable(repoProfitTicket);
            repoProfitTicket=null;
            dealRefresh();
        }
        
        private void initSystemNotice() {
            // A new repo and observer are made on every refresh. The owner and unread repos are
            // not removed after an update, so they keep firing and counting.
            repoSystemNotice=SystemModel.getInstance().getSystemNotice();
            addObservable(repoSystemNotice,new Updatable(){
                @Override
                public void update() {
                    updateSystemNotice();
                }
            });
        }
        private void updateSystemNotice(){
            
            repoSystemNotice.get().ifSucceededSendTo(new Receiver<SystemNoticeBean>(){
                @Override
                public void accept(@NonNull SystemNoticeBean value) {
                    if(TextUtils.isEmpty(value.getContent())){
                        mView.showNotice(false, null);
                        
                    }else{
                        mView.showNotice(true, value);
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView){
                @Override
                protected void doError() {
                    super.doError();
                    mView.showNotice(false, null);
                }
                
            });
            removeObservable(repoSystemNotice);
            // A failure also counts toward the four, so the spinner always stops.
            dealRefresh();
        }
        
        private void initOwnerData() {
            
            repoOnwerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOnwerData, new Updatable(){
                @Override
                public void update() {
                    updateOwnerData();
                }});
        }
       
        private void updateOwnerData() {
            
            repoOnwerData.get().ifSucceededSendTo(new Receiver<OwnerDataBean>(){
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    mOwnerData=value;
                    mView.showCapital(value);
                    
                    // 计算体验金
                    calcExpMoney(value);
                    
                    // 两份数据都到达后计算红包/加息券
                    calcVoucherTicket(true);
                    
                }}).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            
            dealRefresh();
        }
        /**
         * 根据体验金列表计算出体验金，没有可用的，再获取使用中的,没有直接设置为0
         * @param value 拥有者数据
         */
        private void calcExpMoney(OwnerDataBean value) {
            List<OwnerDataBean.ExpMoneyItem> expList=value.getExpMoney();
            if(expList==null||expList.size()==0){
                // Status -1 means there is no experience money. 0 means some is unused and 1 means
                // some is in use.
                mView.showExpMoney(-1, ""+0);
                return;
            }
            double unUseMoney=0;
            double useMoney=0;
            for(OwnerDataBean.ExpMoneyItem exp:expList){
                
                // Status 1 items are summed as unused and status 2 items as in use. Other statuses
                // are ignored.
                if(exp.getStatus()==1){
                    unUseMoney+=exp.getAmount();
                }else if(exp.getStatus()==2){
                    useMoney+=exp.getAmount();
                }
            }
            // Unused money takes priority. For example, with 50 unused and 30 in use, only 50 is
            // shown, with status 0.
            if(unUseMoney>0){
                mView.showExpMoney(0, FormatUtil.FORMAT_MONEY_COMMON.format(unUseMoney));
            }else if(useMoney>0){
                mView.showExpMoney(1,FormatUtil.FORMAT_MONEY_COMMON.format(useMoney));
            }else{
                mView.showExpMoney(-1, ""+0);
            }
            
        }
       
        /**
         * 显示加息券
         * 根据数据OwnerDataBean确定是红包显示还是加息券显示
         * 
         */
        private void calcVoucherTicket(boolean ownerData){
            
            // Both flags must be set before anything is drawn, and they are reset afterwards so
            // the next pair of arrivals is needed. An earlier owner result can satisfy this, so
            // mProfitTicket is set before this call.
            if(ownerData){
                isOwnerData=true;
            }else{
                isProfitTicket=true;
            }
            if(!isProfitTicket||!isOwnerData){
                return;
            }
            isProfitTicket=false;
            isOwnerData=false;
            // A red packet balance outranks a rate ticket.
            if(mOwnerData.getVoucherMoney()>0){
                mView.showVoucher("红包", FormatUtil.FORMAT_MONEY_COMMON.format(mOwnerData.getVoucherMoney())+" 元", STATUS_NO_USE);
            }else{
                if(mProfitTicket.isEmpty()){
                    mView.showVoucher("红包", "0.00"+" 元", STATUS_NO);
                }else{
                    // The roi is a fraction, so 0.005 is shown as "+0.5%" if FORMAT_RATE_COMMON
                    // prints one decimal.
                    mView.showVoucher("加息券", "+"+FormatUtil.FORMAT_RATE_COMMON.format((mProfitTicket.getRoi()*100))+"%", STATUS_USING);
                }
            }
            
        }

        
        private void initUnreadMsg() {
            repoUnreadMsg = MsgCenterModel.getInstance().getUnreadMsg();
            
            addObservable(repoUnreadMsg, new Updatable(){
                @Override
                public void update() {
                    updateUnreadMsg();
                }
            });
        }
        
        private void updateUnreadMsg(){
            repoUnreadMsg.get().ifSucceededSendTo(new Receiver<UnreadMsgBean>(){
                @Override
                public void accept(@NonNull UnreadMsgBean value) {
                    // The total is activity plus system unread. A sum of 0 hides the badge.
                    int unread=value.getActivityUnRead()+value.getSystemUnRead();
                    if(unread>0){
                        
                        mView.showUnreadMsg(String.valueOf(unread));
                    }else{
                        mView.hideUnreadMsg();
                    }
                }
                
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            dealRefresh();
        }
        /**
         * 判断是否所有的数据全部加载完毕
         */
        private synchronized void dealRefresh(){
            
            // Equals the number of init calls in refresh. Change both together.
            final int max=4;
            
            mFreshSum.addAndGet(1);
            // The count is reset on completion. Extra updates from observers that are still
            // attached start counting toward the next batch.
            if(mFreshSum.get()>=max){
                isLoading=false;
                mFreshSum.set(0);
                mView.setRefreshing(false);
            }

        }

    }

}
