/*
 * An adapter contract in the shape of a pager adapter: each ViewGroup overload casts its container
 * to View and forwards to the View overload, so a subclass may override either form. The View
 * forms of instantiateItem and destroyItem throw unless overridden, while the update and
 * primary-item hooks do nothing by default. Observers attach through a shared DataSetObservable.
 */
package com.drarivo.suite.nicecountdown.widget.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    private DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public Object instantiateItem(View view, int position) {
        // Also reached through the ViewGroup overload, so a subclass that overrides neither form
        // fails on the first page it creates.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public Object instantiateItem(ViewGroup view, int position) {
        return this.instantiateItem((View) view, position);
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public void destroyItem(View view, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    public void startUpdate(View view) {
    }

    public void destroyItem(ViewGroup view, int position, Object object) {
        this.destroyItem((View) view, position, object);
    }

    public void startUpdate(ViewGroup view) {
        this.startUpdate((View) view);
    }

    public void finishUpdate(View view) {
    }

    public void finishUpdate(ViewGroup view) {
        this.finishUpdate((View) view);
    }

    public int getItemPosition(Object object) {
        // Every object gets -1 unless a subclass overrides this.
        return -1;
    }

    /**
     * Package-private, so only classes in this package can attach observers.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    public void setPrimaryItem(View view, int position, Object object) {

    }

    public void setPrimaryItem(ViewGroup view, int position, Object object) {
        this.setPrimaryItem((View) view, position, object);
    }

}
