/*
 * Keeps a map from each Agera Observable to the Updatables attached through it, so they can be
 * detached one observable at a time or all at once. addObservable attaches each given Updatable
 * and records the list. removeObservable detaches an observable's recorded list and drops its
 * entry. clearObservables detaches everything and then discards the map, after which
 * removeObservable does nothing.
 */
package com.zenbeno.agera.tool;

import com.google.android.agera.Observable;
import com.google.android.agera.Updatable;
import com.zenbeno.util.P;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgeraPoolManager {

    /** map存储可观察对象和观察者的关联关系，用于后期clear的时候统一操作*/
    private Map<Observable, List<Updatable>> mObsUpMap = new HashMap<>();

    public final void addObservable(Observable observable, Updatable... updatables) {
        P.checkNotNull(observable);
        P.checkNotNull(updatables);
        List<Updatable> updatableList = new ArrayList<>();

        for (Updatable u : updatables) {
            updatableList.add(u);
            observable.addUpdatable(u);
        }
        // put replaces any list recorded earlier for the same observable, so a later
        // removeObservable detaches only the updatables passed in this call.
        mObsUpMap.put(observable, updatableList);
    }

    public final synchronized void removeObservable(Observable observable) {
        P.checkNotNull(observable);
        if (mObsUpMap != null) {
            List<Updatable> updatableList = mObsUpMap.get(observable);

            if (updatableList != null) {
                for (Updatable u : updatableList) {
                    observable.removeUpdatable(u);
                }
            }

            mObsUpMap.remove(observable);
        }
    }

    public final synchronized void clearObservables() {
        if (mObsUpMap != null) {

            for (Observable observable : mObsUpMap.keySet()) {
                List<Updatable> updatableList = mObsUpMap.get(observable);
                for (Updatable u : updatableList) {
                    observable.removeUpdatable(u);
                }
            }
            mObsUpMap = null;

        }
    }

}
