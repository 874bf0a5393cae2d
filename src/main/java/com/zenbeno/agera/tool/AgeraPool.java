/*
 * Process-wide registry pairing each Observable with the Updatables attached through it. Each
 * entry is tagged by the class name of an owner object and an optional string tag. addObservable
 * attaches each Updatable and records it. removeObservable and clearObservables detach entries
 * whose owner class matches, and whose tag matches when one is given, then drop an Observable's
 * entry once its list is empty. clearAll detaches every recorded Updatable and empties the map;
 * only Updatables recorded here are removed.
 */
package com.zenbeno.agera.tool;

import android.text.TextUtils;

import com.google.android.agera.Observable;
import com.google.android.agera.Updatable;
import com.zenbeno.util.P;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 把一个Obser和Updatables 放在一起, 防止重复, 方便后期remove
 */
public class AgeraPool {

    private Map<Observable, List<TagUpdate>> mObsUpMap;

    public static AgeraPool getInstance() {
        return Instance.sPool;
    }

    /**
     * @param objTag 用来做寻找的标识(如果希望找到所有的, 就使用和P相同的objTag就好)
     */
    public final void addObservable(Object objTag, Observable obs,
                                    Updatable... ups) {
        addObservable(objTag, null, obs, ups);
    }

    /**
     * @param objTag 用来做寻找的标识(如果希望找到所有的, 就使用和P相同的objTag)
     * @param tag    用来做删除的标识
     */
    public final void addObservable(Object objTag, String tag, Observable obs,
                                    Updatable... ups) {
        P.checkNotNull(obs);
        P.checkNotNull(ups);
        P.checkNotNull(objTag);
        if (mObsUpMap == null) mObsUpMap = new HashMap<>();
        // Reusing the existing list lets repeated calls for the same Observable add to it.
        List<TagUpdate> list = mObsUpMap.get(obs);
        if (list == null) list = new ArrayList<>();
        for (Updatable up : ups) {
            TagUpdate tup = new TagUpdate(up, objTag, tag);
            // TagUpdate equality ignores the Updatable itself, so a second Updatable with the same
            // owner class and tag is neither recorded nor attached. Example: two calls with the
            // same presenter and a null tag both store the class name as the tag, so only the
            // first Updatable is added.
            if (!list.contains(tup)) {
                list.add(tup);
                obs.addUpdatable(up);
            }
        }
        // With an empty ups array this still stores an empty list for a new Observable.
        mObsUpMap.put(obs, list);
    }

    public final void removeObservable(Object objTag, Observable obs) {
        removeObservable(objTag, null, obs);
    }

    /**
     * @param objTag 用来做寻找的标识(如果希望找到所有的, 就使用和P相同的objTag)
     * @param tag    用来做删除的标识
     */
    public final void removeObservable(Object objTag, String tag, Observable obs) {
        P.checkNotNull(obs);
        P.checkNotNull(objTag);
        if (mObsUpMap == null) mObsUpMap = new HashMap<>();
        remove(objTag, tag, obs, null);
    }

    /**
     * 清除所有obs && ups
     *
     * @param tagStr 删除的标识 不是bean的全类名
     * @param tagObj 如果tagStr为空, 那么就找出所有和这个頁面p有关的block
     */
    public final void clearObservables(String tagStr, Object tagObj) {
        P.checkNotNull(tagObj);
        if (mObsUpMap == null) mObsUpMap = new HashMap<>();
        // The map iterator is passed down so remove can delete emptied entries through it without
        // a ConcurrentModificationException.
        Iterator<Observable> iter = mObsUpMap.keySet().iterator();
        while (iter.hasNext()) {
            Observable key = iter.next();
            remove(tagObj, tagStr, key, iter);
        }
    }

    public final void clearObservables(Object tagObj) {
        clearObservables(null, tagObj);
    }

    public void clearAll() {
        if (mObsUpMap != null) {
            Set<Observable> keySet = mObsUpMap.keySet();
            for (Observable obs : keySet) {
                List<TagUpdate> list = mObsUpMap.get(obs);
                for (TagUpdate tup : list) {
                    if (tup != null && tup.up != null) obs.removeUpdatable(tup.up);
                }
            }
            mObsUpMap.clear();
        }
    }

    private void remove(Object objTag, String tag, Observable obs, Iterator<Observable> mapIter) {
        List<TagUpdate> list = mObsUpMap.get(obs);
        if (list != null) {
            Iterator<TagUpdate> iterator = list.iterator(); // 用iter 防止错位
            while (iterator.hasNext()) {
                TagUpdate tup = iterator.next();
                // Matching is by class name, so any instance of the same class removes entries
                // added by another instance.
                if (tup.tagObj.equals(objTag.getClass().getName())) {
                    // An empty tag removes every entry of the owner class. A non-empty tag removes
                    // only entries whose stored tag equals it; untagged entries store the class
                    // name as their tag.
                    if (TextUtils.isEmpty(tag)) {
                        obs.removeUpdatable(tup.up);
                        iterator.remove();
                    } else if (tag.equals(tup.tag)) {
                        obs.removeUpdatable(tup.up);
                        iterator.remove();
                    }
                }
            }
            if (list.size() == 0) {
                if (mapIter != null) {
                    mapIter.remove();
                } else {
                    mObsUpMap.remove(obs);
                }
            }
        }
    }


    static class TagUpdate {
        public final Updatable up;
        /**
         * -- p类名
         */
        public final String tagObj;
        /**
         * -- 自己定义的 具体名称
         */
        public final String tag;

        public TagUpdate(Updatable up, Object objTag) {
            this(up, objTag, null);
        }

        public TagUpdate(Updatable up, Object objTag, String tag) {
            this.up = up;
            this.tagObj = objTag.getClass().getName();
            // An empty tag defaults to the owner's class name, so tag is never null and equals and
            // hashCode can call it directly.
            if (TextUtils.isEmpty(tag)) {
                this.tag = tagObj;
            } else {
                this.tag = tag;
            }
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so entries that are equal also hash alike.
            return tagObj.hashCode() + tag.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            boolean flag = false;
            if (obj instanceof TagUpdate) {
                TagUpdate ot = (TagUpdate) obj;
                if (ot.tagObj.equals(this.tagObj) && ot.tag.equals(this.tag)) {
                    flag = true;
                }
            }
            return flag;
        }
    }

    static class Instance {
        static AgeraPool sPool = new AgeraPool();
    }

    private AgeraPool() {
    }
}
