/*
 * Sends one feedback message with a contact list and tells the view whether it went through. A tag
 * given to the constructor is passed to the tagged addObservable and removeObservable overloads.
 * onDestroy also calls clearObservables after the base teardown. repoFeedback is non-null only
 * while a send is pending, so a second send in that window is dropped.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.model.FeedbackModel;

import java.util.ArrayList;

public class FeedbackContract {


    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<Object>> repoFeedback;
        /**
         * Key passed to both the observe and unobserve calls in this presenter, so the two always
         * use the same value.
         */
        private final String TAG;

        public Present(String tag) {
            TAG = tag;
        }

        public void sendFeedbackIdea(final String feedbackMsg, final ArrayList contactList) {
            // Guard against a second send while one is pending; the arguments of a dropped call
            // are not kept.
            if (repoFeedback == null) {
                repoFeedback = FeedbackModel.getInstance().
                        sendFeedbackIdea(feedbackMsg, contactList);
                addObservable(TAG, repoFeedback, new Updatable() {
                    @Override
                    public void update() {
                        updateData();
                    }
                });
            }
        }

        private void updateData() {
            repoFeedback.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.feedbackSuccess();
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable value) {
                            mView.showToast(AgeraException.getErrorMsg(value));
                            mView.feedbackFail();
                        }
                    });
            removeObservable(TAG, repoFeedback);
            // Clearing the field lets the next sendFeedbackIdea start a new request.
            repoFeedback = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            clearObservables();
        }
    }


    public interface View extends Contracts.IReloginView {

        void feedbackSuccess();

        void feedbackFail();



    }
}
