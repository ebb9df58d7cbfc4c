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
        MainActivity.Companion companion;
        String str;
        if (position == 0) {
            companion = MainActivity.Companion;
            str = "LoadedFragment";
        } else {
            companion = MainActivity.Companion;
            str = "CleanedFragment";
        }
        companion.setLabel(str);
    }
}
