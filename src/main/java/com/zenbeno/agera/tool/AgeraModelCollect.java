/*
 * Process-wide registry mapping a string key to an Observable and the CtrlObservable used to fire
 * it. addObservable registers a key once. notifyObservable later looks the key up, calls
 * notifyChange on its control and returns the stored Observable cast to the caller's type. The map
 * is created lazily on first use and is not synchronized.
 */
package com.zenbeno.agera.tool;

import com.google.android.agera.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 与P相关的所有obs
 */
public class AgeraModelCollect {

    private Map<String, ModelObs> mCObsMap;

    private AgeraModelCollect() {
    }

    public static AgeraModelCollect getInstance() {
        return Instance.s;
    }

    public boolean contains(String key) {
        // True only when the key maps to an entry whose observable is non-null.
        if (mCObsMap == null) mCObsMap = new HashMap<>();
        ModelObs cobs = mCObsMap.get(key);
        return (cobs != null && cobs.obs != null);
    }

    public <T> T addObservable(String key, Observable observable,
                               Ageras.CtrlObservable ctrl) {
        if (mCObsMap == null) mCObsMap = new HashMap<>();
        // The first registration wins: a second add under the same key keeps the old pair, yet
        // still returns the observable passed in, not the stored one.
        if (!mCObsMap.containsKey(key)) {
            ModelObs c = new ModelObs(ctrl, observable);
            mCObsMap.put(key, c);
        }
        return (T) observable;
    }

    public <T> T notifyObservable(String key) {
        if (mCObsMap == null) mCObsMap = new HashMap<>();
        if (mCObsMap.containsKey(key)) {
            ModelObs c = mCObsMap.get(key);
            if (c != null && c.ctrl != null) c.ctrl.notifyChange();
            return (T) c.obs;
        }
        // Unknown keys return null without notifying anything.
        return null;
    }

    public void clearAll() {
        if (mCObsMap != null) {
            mCObsMap.clear();
        }
    }

    static class ModelObs {
        Ageras.CtrlObservable ctrl;
        Observable obs;

        public ModelObs(Ageras.CtrlObservable ctrl, Observable obs) {
            this.ctrl = ctrl;
            this.obs = obs;
        }
    }


    /**
     * Holder class: the static field is initialized when Instance is first touched, giving one
     * shared instance.
     */
    static class Instance {
        static AgeraModelCollect s = new AgeraModelCollect();
    }
}
