/*
 * Pages fragments in a ViewPager. fragments holds live fragments by position, and savedStates
 * holds the saved instance state of pages that were torn down. instantiateItem and destroyItem
 * queue adds and removes on one shared transaction, which finishUpdate commits and executes, so
 * finishUpdate must follow them. Subclasses supply createFragment, and setPrimaryItem moves menu
 * visibility and the user-visible hint to the page being shown. saveState and restoreState carry
 * both lists through the pager's own state saving.
 */
package com.drarivo.suite.nicecountdown.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStateAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    protected ArrayList<Fragment> fragments;
    private FragmentTransaction currentTransaction = null;
    protected Fragment currentPrimary = null;
    protected ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();

    public FragmentStateAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
        this.fragments = new ArrayList<>();
    }

    public abstract Fragment createFragment(int position);

    @Override // android.support.v4.view.PagerAdapter
    public void startUpdate(ViewGroup container) {
    }

    @Override // android.support.v4.view.PagerAdapter
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        // A fragment still held for this position is returned as it is. The assignment inside the
        // condition runs only when the list is long enough.
        if (this.fragments.size() > position && (fragment = this.fragments.get(position)) != null) {
            return fragment;
        }
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Fragment newFragment = createFragment(position);
        Log.v("FragmentStatePagerAdapter", "Adding item #" + position + ": f=" + newFragment);
        // A page destroyed earlier is given its saved state before it is added, so it resumes
        // where it was.
        if (this.savedStates.size() > position) {
            Fragment.SavedState savedState = this.savedStates.get(position);
            if (savedState != null) {
                newFragment.setInitialSavedState(savedState);
            }
        }
        // Pads the list with nulls so that set(position) works past the current size. For example,
        // with size 1 and position 3, three nulls are added.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        // New pages start hidden from the menu and the user, and setPrimaryItem turns both on for
        // the page being shown.
        newFragment.setMenuVisibility(false);
        newFragment.setUserVisibleHint(false);
        this.fragments.set(position, newFragment);
        this.currentTransaction.add(container.getId(), newFragment);
        return newFragment;
    }

    @Override // android.support.v4.view.PagerAdapter
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Log.v("FragmentStatePagerAdapter", "Removing item #" + position + ": f=" + object + " v=" + fragment.getView());
        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        // State is saved before the remove is queued. The slot is then nulled, so the next
        // instantiateItem builds a fresh fragment from that state.
        this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        this.fragments.set(position, null);
        this.currentTransaction.remove(fragment);
    }

    @Override // android.support.v4.view.PagerAdapter
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The flags change only when the primary page changes, and a null object just clears the
        // old primary.
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.currentPrimary.setMenuVisibility(false);
                this.currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimary = fragment;
        }
    }

    @Override // android.support.v4.view.PagerAdapter
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state. executePendingTransactions applies it right away, so the fragments' views
            // exist when isViewFromObject runs.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override // android.support.v4.view.PagerAdapter
    public boolean isViewFromObject(View view, Object object) {
        // Matches a pager child to its page by comparing it with the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override // android.support.v4.view.PagerAdapter
    public Parcelable saveState() {
        Bundle state = null;
        // Saved states go under "states", and each live fragment goes under "f" plus its index,
        // such as "f2". The result is null when there are no saved states and no live fragments.
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment f = this.fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                this.fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override // android.support.v4.view.PagerAdapter
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle, replacing whatever they held.
            this.savedStates.clear();
            this.fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    this.savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            for (String key : bundle.keySet()) {
                // The rest of any key starting with "f" is read as a fragment index. A fragment
                // the manager cannot find is logged and skipped, which leaves its slot null.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = this.fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (this.fragments.size() <= index) {
                            this.fragments.add(null);
                        }
                        // Restored fragments keep their menu hidden until setPrimaryItem picks the
                        // page being shown.
                        f.setMenuVisibility(false);
                        this.fragments.set(index, f);
                    } else {
                        Log.w("FragmentStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
