/*
 * Parcelable creator that delegates reading to ViewPager.SavedState.CREATOR, passing the class
 * loader through when given, and makes ViewPager.SavedState arrays.
 */
package app.pager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.viewpager.widget.ViewPager;

public final class PagerSavedStateCreator implements Parcelable.ClassLoaderCreator {
    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        // The cast fails with ClassCastException if that creator is not a ClassLoaderCreator.
        return ((Parcelable.ClassLoaderCreator) ViewPager.SavedState.CREATOR).createFromParcel(source, loader);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return ViewPager.SavedState.CREATOR.createFromParcel(source);
    }


    @Override
    public Object[] newArray(int size) {
        return new ViewPager.SavedState[size];
    }
}
