package app.pager;

import androidx.viewpager.widget.ViewPager;

public class PagerScrollResetRunnable implements Runnable {
    public final ViewPager pager;

    public PagerScrollResetRunnable(ViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override
    public void run() {
        // Resets the scroll state to 0 before repopulating the pages.
        this.pager.setScrollState(0);
        this.pager.populate();
    }
}
