/*
 * Defines the view and presenter base types used by the contract classes. BasePresent holds the
 * view between onCreate and onDestroy. AgeraPresent adds registration of Agera observables with
 * the shared AgeraPool, keyed by a binder object that is the view while one is attached and the
 * presenter itself otherwise. Subclasses must call onCreate before any add or remove call, because
 * mTool is only assigned there.
 */
package com.zenbeno.contract;

import android.support.annotation.CallSuper;

import com.google.android.agera.Observable;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraPool;
import com.zenbeno.util.P;

public class Contracts {
    //V视图接口
    public interface IView {
        void showToast(String msg);

        void showToast(int resid);

        void showProgress(String msg, boolean flag);

        void showProgress(int msg, boolean flag);

        void hideProgress();

        boolean isShowingProgress();

        void showOnionProgress(String msg, boolean flag);

        void showOnionProgress(int msg, boolean flag);

        void hideOnionProgress();

        void onFail(Throwable t);
    }
    //是否需要重新登录的视图接口
    public interface IReloginView extends IView {
        void showRelogin();
    }
    //P呈现层接口
    public interface IPresent<V extends IView> {
        void onCreate(V view);

        void onStart();

        void onStop();

        void onDestroy();
    }
    //基础的P类
    public static class BasePresent<V extends IView> implements IPresent<V> {
        /**
         * Set in onCreate and set back to null in onDestroy; subclasses read it directly, so calls
         * on it made after onDestroy need a null check.
         */
        protected V mView;

        @Override
        public void onCreate(V view) {
            mView = view;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @CallSuper
        @Override
        public void onDestroy() {
            mView = null;
        }

        public boolean isViewCreated(){return mView!=null;}

        public V getView() {
            // Passes mView to P.checkNotNull with a message asking that onCreate be called first,
            // so callers get that message instead of a bare null.
            P.checkNotNull(mView, "使用present前请先调用present.onCreate()方法");
            return mView;
        }

    }
    //基于AgeraPool的P类
    public static class AgeraPresent<V extends IView>
            extends BasePresent<V> {

        /**
         * Error receiver built on the view at onCreate and shared by subclasses that want the
         * standard failure handling.
         */
        protected AgeraAla.AlaExpctionReceiver eReceiver;
        private AgeraPool mTool;

        @CallSuper
        @Override
        public void onCreate(V view) {
            super.onCreate(view);
            mTool = AgeraPool.getInstance();
            eReceiver = new AgeraAla.AlaExpctionReceiver(view);
        }

        @CallSuper
        @Override
        public void onDestroy() {
            // Observables are cleared before super.onDestroy nulls mView, so the binder used for
            // clearing is still the view that registrations were made under; afterwards the binder
            // would be the presenter itself.
            clearObservables();
            super.onDestroy();
        }

        protected final void addObservable(String tag,Observable observable, Updatable... updatables) {
            // Every add, remove and clear picks its binder the same way, so an observable
            // registered while a view is attached has to be removed while that view is still
            // attached.
            Object binder = mView!=null?mView:this;
            mTool.addObservable(binder,tag,observable,updatables);
        }

        protected final void addObservable(Observable observable, Updatable... updatables) {
            Object binder = mView!=null?mView:this;
            mTool.addObservable(binder,observable,updatables);
        }

        protected final void removeObservable(Observable observable) {
            Object binder = mView != null ? mView : this;
            mTool.removeObservable(binder, observable);
        }

        protected final void removeObservable(String tag,Observable observable) {
            Object binder = mView != null ? mView : this;
            mTool.removeObservable(binder, tag, observable);
        }

        protected final void clearObservables() {
            Object binder = mView != null ? mView : this;
            mTool.clearObservables(binder);
        }

        protected final void clearObservables(String tag) {
            Object binder = mView != null ? mView : this;
            mTool.clearObservables(tag,binder);
        }

    }
}
