/*
 * Records a page label in MainActivity's companion on each selection: position 0 gives
 * LoadedFragment and every other position, 1 included, gives CleanedFragment. The scroll callbacks
 * ignore their input.
 */
package app.files;

import androidx.viewpager.widget.ViewPager;

import com.pelnobex.MainActivity;

public final class MainPageChangeLogger implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        String label;
        if (position == 0) {
            label = "LoadedFragment";
        } else {
            label = "CleanedFragment";
        }
        MainActivity.Companion.setLabel(label);
    }
}
