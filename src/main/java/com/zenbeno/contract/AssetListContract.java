/*
 * Pairs a paged asset-list screen with its presenter. In onCreate the presenter gets an adapter
 * from the view; initAssetRepo then subscribes to a repository built from a reservoir of page
 * requests. Each successful update pushes the next page id and last row id into that reservoir,
 * appends the rows to the adapter and hands them to the view. Failures go to AlaExpctionReceiver.
 * clickAsset maps a row position back to its item for navigation.
 */
package com.zenbeno.contract;

import com.android.jalnoren.FmAccountTab2;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Reservoir;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.AssetModel;
import com.zenbeno.model.bean.AssetBean;

import java.util.List;

public class AssetListContract {

    public interface View extends Contracts.IReloginView {
        
        void setListAdapter(CommonAdapter<AssetBean.AssetItem> adapter);
        
        void showAssetList(List<AssetBean.AssetItem> list);
        
        void showNomore();
        
        void showNodata();
        
        void gotoCreditDetail(String rid);
        
        CommonAdapter<AssetBean.AssetItem> createAdapter();
        
    }
    
    public static class Present extends Contracts.AgeraPresent<AssetListContract.View> {
        
        private Repository<Result<AssetBean>> repoAsset;
        
        private CommonAdapter<AssetBean.AssetItem> mAdapter;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            
            // onCreate must run before the first repository update, because updateAsset appends to
            // mAdapter.
            mAdapter = mView.createAdapter();
            
            mView.setListAdapter(mAdapter);
        }

        public void initAssetRepo(final Reservoir<FmAccountTab2.AssetPager> reser) {
            repoAsset = AssetModel.getInstance().queryAssetList(reser);
            
            addObservable(repoAsset,new Updatable(){
                @Override
                public void update() {
                    updateAsset(reser);
                }
            });
        }
        
        private void updateAsset(final Reservoir<FmAccountTab2.AssetPager> reser) {
            repoAsset.get().ifSucceededSendTo(new Receiver<AssetBean>(){
                @Override
                public void accept(AssetBean asset) {
                    List<AssetBean.AssetItem> list = asset.getList();
                    // lastRid stays "0" when the page list is null or empty; otherwise it is the
                    // rid of the page's last row.
                    String lastRid = "0";
                    if (list != null && list.size() > 0) {
                        lastRid = list.get(list.size() - 1).getRid();
                    }
                    
                    reser.accept(new FmAccountTab2.AssetPager(asset.getNextPageId(), lastRid));

                    // Pages are appended, so repeated results add duplicate rows. A page without
                    // a list adds nothing.
                    if (list != null) {
                        mAdapter.addData(list);
                    }
                    
                    // Passes only this page's list, which may be null, rather than the adapter's
                    // accumulated rows.
                    mView.showAssetList(asset.getList());
                }
            });
            
            repoAsset.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }
        
        public void clickAsset(int position) {
            // position indexes the adapter's accumulated rows across all loaded pages.
            AssetBean.AssetItem item = mAdapter.getItem(position);
            String rid = item.getRid();
            mView.gotoCreditDetail(rid);
        }
    }

}
