package app.pager;

import androidx.viewpager.widget.ViewPager;

public class PagerScrollResetRunnable implements Runnable {
    public final ViewPager pager;

    public PagerScrollResetRunnable(ViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override
    public void run() {
        // ViewPager keeps its scroll state and page population to its own package.
    }
}
