/*
 * Switches between fragments in one container by tag. Each switch finds or creates the target,
 * hides every fragment the manager holds, shows the target and commits allowing state loss. A
 * fragment is created either by the caller's IFmCreator or by reflection from a class name through
 * newObject, and fmCurName keeps the last name switched to.
 */
package com.jalnoren.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FmControl {

    private FragmentManager mManager;
    private int containId;
    private String fmCurName;

    public interface IFmCreator {
        Fragment createFragment();
    }

    /**
     * @param fmManager fragment的管理器
     * @param contain   弹出父容器的id （实际布局id）
     */
    public FmControl(FragmentManager fmManager, int contain) {
        mManager = fmManager;
        containId = contain;
        // Stays empty until the first switch.
        fmCurName = "";
    }

    /**
     * 切换fragment
     *
     * @param fmName
     * @return true: 已经创建， false：以前有存在
     */
    public boolean setSelectFm(String fmName) {
        // -1 and null make the main overload use the constructor's container and reflection, so
        // fmName must then be a fully qualified Fragment class name.
        return setSelectFm(fmName, -1, null);
    }

    public boolean setSelectFm(String fmName, int contain, IFmCreator creator) {
        boolean isFirst = false;
        Fragment fm = mManager.findFragmentByTag(fmName);
        FragmentTransaction tran = mManager.beginTransaction();
        // A fragment is created and added only when the tag is absent; isFirst reports this, so
        // true means it was newly created.
        if (fm == null) {
            if (creator == null) {
                fm = (Fragment) newObject(fmName);
            } else {
                fm = creator.createFragment();
            }
            // The tag is fmName, so later switches and getFragment can find the fragment again.
            tran.add(contain == -1 ? containId : contain, fm, fmName);
            isFirst = true;
        }
        List<Fragment> fmList = mManager.getFragments();
        if (fmList != null) {
            // The target is hidden here as well, but show is queued after the hides, so it ends up
            // visible.
            for (Fragment fragment : fmList) {
                if (fragment != null)
                    tran.hide(fragment);
            }
        }
        fmCurName = fmName;
        tran.show(fm);
        tran.commitAllowingStateLoss();

        return isFirst;
    }

    /**
     * Looks up and tags by contain, not by fmName, so one class can sit under several tags with
     * different arguments; fmCurName still stores the class name.
     */
    public boolean setSelectFm(String fmName, Bundle bundle, String contain) {
        boolean isFirst = false;
        Fragment fm = mManager.findFragmentByTag(contain);
        FragmentTransaction tran = mManager.beginTransaction();
        if (fm == null) {
            fm = (Fragment) newObject(fmName);
            fm.setArguments(bundle);
            tran.add(containId, fm, contain);
            isFirst = true;
        }
        List<Fragment> fmList = mManager.getFragments();
        if (fmList != null) {
            for (Fragment fragment : fmList) {
                if (fragment != null)
                    tran.hide(fragment);
            }
        }
        fmCurName = fmName;
        tran.show(fm);
        tran.commitAllowingStateLoss();

        return isFirst;
    }

    public String getFmCurName() {
        return fmCurName;
    }

    public Fragment getFragment(String fmName) {
        return mManager.findFragmentByTag(fmName);
    }

    @SuppressWarnings("unchecked")
    public <T> T newObject(String className) {
        T data = null;
        try {
            // The class needs an accessible no-argument constructor. Any failure, including a
            // missing class, is rethrown as IllegalArgumentException.
            Class<?> clazz = Class.forName(className);
            data = (T) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return data;
    }
}
