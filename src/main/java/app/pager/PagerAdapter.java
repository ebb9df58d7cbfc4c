/*
 * Abstract ViewPager adapter base that redeclares the page lifecycle and state-saving callbacks as
 * abstract, so every concrete subclass must implement them, and gives defaults: items never move
 * and each page fills the pager's width.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(final View view,
                                             final Object object);

    public abstract void startUpdate(final ViewGroup container);

    public abstract void setPrimaryItem(final ViewGroup container, final int position,
                                        final Object object);

    public abstract void destroyItem(final ViewGroup container, final int position,
                                     final Object object);

    public abstract void finishUpdate(final ViewGroup container);

    public abstract void restoreState(final Parcelable state,
                                      final ClassLoader loader);

    public abstract Parcelable saveState();

    /**
     * Every object reports POSITION_UNCHANGED unless overridden.
     */
    public int getItemPosition(final Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Fraction of the pager's width per page; 1.0 shows one page at a time, while 0.5 in a
     * subclass would fit two.
     */
    public float getPageWidth(int position) {
        return 1.0F;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
        }
    }

}
