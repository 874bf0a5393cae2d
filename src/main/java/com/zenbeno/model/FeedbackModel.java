/*
 * Sends a feedback text and a picture list to the server through a lazily created singleton,
 * returning a new Agera repository per call whose flow fetches the server's reply string and turns
 * it into a Result with the shared no-data function.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.util.L;

import java.util.ArrayList;

public class FeedbackModel {

    /**
     * One instance is created with the singleton and reused by every repository that
     * sendFeedbackIdea builds.
     */
    private Function<String, Result<Object>> funcNodata = new AgeraAla.NetworkNoDataFunc();
    public static FeedbackModel getInstance(){
        return Instance.sModel;
    }

    static class Instance {
        static FeedbackModel sModel = new FeedbackModel();
    }

    private FeedbackModel() {
    }

    public Repository<Result<Object>> sendFeedbackIdea(final String opinion,
            final ArrayList pictures) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String s = ServerProxy.feedbackIdea(opinion, pictures);
                L.d("ShyStr", s);
                return s;
            }
        }).thenTransform(funcNodata).onDeactivation(1).compile();
    }
}
