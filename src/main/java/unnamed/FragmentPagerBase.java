/*
 * Gathers every add, attach and detach that the pager asks for during one update into a single
 * transaction, which finishUpdate commits and runs. Fragments stay owned by the FragmentManager
 * and are found again by tag, so getItem is called only for a position that has no fragment yet.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over framework fragments. A page's fragment is created once by getItem and kept
 * in the FragmentManager under a tag of pager id and position; a page leaving the pager's range
 * is detached, not destroyed.
 */
public abstract class FragmentPagerBase extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open from the first instantiateItem or destroyItem of an update until finishUpdate; null in
     * between updates.
     */
    private FragmentTransaction transaction;

    public FragmentPagerBase(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The tag finds a fragment again after it was detached or restored by the FragmentManager;
        // for example, container id 7 and position 2 give pager:7:2. Two pagers in one manager
        // need different container ids.
        String tag = "pager:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Reattaching the existing fragment instead of calling getItem keeps its instance and
            // state.
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach removes the view but keeps the fragment in the manager under its tag, so
        // instantiateItem can find it later.
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Allowing state loss lets the pager update after the activity has saved its state;
            // executePendingTransactions then runs the changes at once, so the fragments' views
            // exist when the pager next matches them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // getView stays null until the transaction has run, which is why finishUpdate runs it at
        // once.
        return ((Fragment) object).getView() == view;
    }
}
