/*
 * Pages a fixed set of tab fragments by adding, attaching and detaching them through one fragment
 * transaction per update pass. instantiateItem and destroyItem share the lazily begun
 * currentTransaction, and finishUpdate commits it at once and clears it, so those calls must be
 * followed by finishUpdate. Each page is tagged from the container id and position, which is why
 * startUpdate requires an id and why a detached fragment can be found and reattached later.
 * setPrimaryItem tracks the shown page and switches the menu and user-visible flags. No state is
 * saved or restored.
 */
package app.cleaned;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.debug.DebugStrings;
import app.pager.PagerAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tabs are kept in two parallel lists; the fragment and the title at the same index describe one
 * tab, and getCount() counts fragments only.
 */
public final class FragmentTabAdapter extends PagerAdapter {

    /**
     * The manager that fragments are added to and looked up in by tag.
     */
    public final FragmentManager fragmentManager;
    /**
     * Null between update passes; it is begun by whichever of instantiateItem or destroyItem runs
     * first.
     */
    public FragmentTransaction currentTransaction = null;
    public ArrayList<Fragment> fragments;
    public ArrayList<String> titles;
    /**
     * The page currently shown, or null until setPrimaryItem first runs.
     */
    public Fragment currentPrimaryItem = null;

    public FragmentTabAdapter(FragmentManager fm) {
        if (fm != null) {
            this.fragmentManager = fm;
            this.fragments = new ArrayList();
            this.titles = new ArrayList();
            return;
        }
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        throw null;
    }

    public final void addFragment(Fragment fragment, String title) {
        if (fragment == null) {
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            throw null;
        }
        if (title == null) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            throw null;
        }
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int position, Object obj) {
        Fragment fragment = (Fragment) obj;
        Fragment previous = this.currentPrimaryItem;
        // Only a change of item does anything. The previous item gets false on setMenuVisibility and
        // setUserVisibleHint before the new item gets true.
        if (fragment != previous) {
            if (previous != null) {
                previous.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            this.currentPrimaryItem = fragment;
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        // Detaching destroys the fragment's view but keeps it in the manager under its tag, so a
        // later instantiateItem finds it and reattaches it.
        this.currentTransaction.detach((Fragment) obj);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // A container without an id is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException(DebugStrings.concatObjectWithSuffix("ViewPager with adapter ", this, " requires a view id"));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // A page matches a view only when that view is the fragment's root view.
        return ((Fragment) obj).getView() == view;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Runs the pending fragment transaction immediately.
            this.currentTransaction.commitNowAllowingStateLoss();
            this.currentTransaction = null;
        }
    }

    /**
     * Adds the tab's fragment under a tag made from the pager id and position, or attaches the one
     * the manager already holds under that tag.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        // For a container id of 7 and position 1, the tag is android:switcher:7:1.
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            this.currentTransaction.attach(fragment);
        } else {
            // The listed fragment is used only the first time a position is shown; a position past
            // the list throws here.
            fragment = this.fragments.get(position);
            this.currentTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the shown one start with their menu and user-visible flags off until
        // setPrimaryItem chooses them.
        if (fragment != this.currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    /**
     * The same id and position always give the same tag, so a page keeps its tag across update
     * passes.
     */
    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Nothing is kept across recreation: saveState returns null and restoreState ignores what it
     * receives.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
