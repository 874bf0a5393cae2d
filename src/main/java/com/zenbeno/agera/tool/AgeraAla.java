/*
 * Converts raw server response strings into Agera Result values and sends failures back to a view.
 * NetworkFunc parses a response into a NetworkResult through a subclass hook. Code "0" with
 * non-null data counts as success; every other outcome becomes an AgeraException carrying the
 * server's code and message. Because NetworkFunc extends FunctionWithExp, an exception thrown
 * while parsing also ends as a failed Result. AlaExpctionReceiver is the failure end of that path:
 * it hides progress on the view, then either triggers relogin or reports the error.
 */
package com.zenbeno.agera.tool;

import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Receiver;
import com.google.android.agera.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.contract.Contracts;

public class AgeraAla {

    public static abstract class NetworkFunc<T> extends AgeraUtil.FunctionWithExp<String, T> {

        // 返回T
        @Override
        public Result<T> applyWithExp(String s) throws Exception {
            // There are three outcomes. A null parse gives the fixed timeout message with code
            // "-1", from AgeraException.msg. Code "0" with data gives success. Anything else,
            // including code "0" with null data, becomes a failure carrying the server's message
            // and code.
            Result<T> result;
            NetworkResult<T> model = getNetworkResult(s);
            if (model == null) {
                result = Result.failure(AgeraException.msg("服务器响应超时"));
            } else if (model.getCode().equals("0")) {
                T data = getSucceed(model);
                if (data == null) {
                    result = resultFailure(model);
                } else {
                    result = Result.success(data);
                }
            } else {
                result = resultFailure(model);
            }
            return result;
        }

        private Result<T> resultFailure(NetworkResult<T> model) {
            return Result.failure(AgeraException.builder().msg(model.getMessage()).code(model.getCode()).create());
        }

        /**
         * Subclasses may override this to pick a different payload; returning null turns a code
         * "0" response into a failure.
         */
        protected T getSucceed(NetworkResult<T> model) {
            return model.getData();
        }

        protected abstract NetworkResult<T> getNetworkResult(String s) throws Exception;

    }

    public static class NetworkStringFunc extends NetworkFunc<String> {

        @Override
        protected NetworkResult<String> getNetworkResult(String str) throws Exception {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
            // NetworkResult<String> rather than a raw map.
            NetworkResult<String> model = gson.fromJson(str, new TypeToken<NetworkResult<String>>() {
            }.getType());
            // 防止数据为null
            if (TextUtils.isEmpty(model.getData())) {
                // An empty string is not null, so a code "0" response with no data still counts as
                // success in applyWithExp.
                model.setData("");
            }
            return model;
        }

    }

    public static class NetworkNoDataFunc extends NetworkFunc<Object> {

        @Override
        protected NetworkResult<Object> getNetworkResult(String s) throws Exception {
            Gson gson = new Gson();
            NetworkResult<Object> model = gson.fromJson(s, new TypeToken<NetworkResult<Object>>() {
            }.getType());
            // Data is replaced unconditionally with a fresh Object, so getSucceed never returns
            // null and success depends on the code alone.
            model.setData(new Object());
            return model;
        }

    }

    /**
     * Sends failures to the view: hides progress first, routes the invalid-session code to relogin
     * when the view supports it, otherwise reports the error if showError is set.
     */
    public static class AlaExpctionReceiver implements Receiver<Throwable> {

        private Contracts.IView mView;
        /**
         * When set, this throwable is passed to onFail in place of the one received.
         */
        private Throwable me;
        private Boolean showError;

        private AlaExpctionReceiver(Contracts.IView view, Throwable e, boolean showError) {
            mView = view;
            this.showError = showError;
            me = e;
        }

        public AlaExpctionReceiver(Contracts.IView view) {
            this(view, null, true);
        }

        public AlaExpctionReceiver(Contracts.IView view, boolean showError) {
            this(view, null, showError);
        }

        public AlaExpctionReceiver(Contracts.IView view, Throwable e) {
            this(view, e, true);
        }

        @Override
        public void accept(Throwable throwable) {
            // Progress is hidden before any branch, so it also runs on the relogin path that
            // returns early.
            mView.hideProgress();
            if (throwable instanceof AgeraException) {
                AgeraException e = (AgeraException) throwable;
                // Relogin happens only when the code matches and the view implements IReloginView;
                // otherwise control falls through to normal error reporting.
                if (e.getCode().equals(AlaApplication.ERROR_INVALID_SESSION)) {
                    if (mView instanceof Contracts.IReloginView) {
                        ((Contracts.IReloginView) mView).showRelogin();
                        return;
                    }
                }
            }
            if (showError) {
                if (me != null) {
                    mView.onFail(me);
                } else {
                    mView.onFail(throwable);
                }
            }
            // This subclass hook runs after reporting whether or not showError is set, but the
            // relogin path skips it.
            doError();
        }

        protected void doError() {
        }

    }
}
