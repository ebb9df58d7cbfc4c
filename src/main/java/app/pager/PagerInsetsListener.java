/*
 * Applies window insets to a ViewPager, then dispatches the result to every child page and returns
 * the smallest inset per side among the pager and its children. If the pager's own handling
 * consumes the insets, the children receive nothing.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPager pager;

    public final Rect insetsRect;

    public PagerInsetsListener(ViewPager viewPager) {
        this.pager = viewPager;
        this.insetsRect = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat originalInsets) {
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(v, originalInsets);
        // Return immediately if we're consuming all of the insets
        if (applied.isConsumed()) {
            return applied;
        }
        // A single Rect is reused on each call and starts from the pager's own insets.
        final Rect rt = this.insetsRect;
        rt.left = applied.getSystemWindowInsetLeft();
        rt.top = applied.getSystemWindowInsetTop();
        rt.right = applied.getSystemWindowInsetRight();
        rt.bottom = applied.getSystemWindowInsetBottom();
        int i = 0;
        final int count = this.pager.getChildCount();
        while (i < count) {
            // Every child gets the same pager-level insets, not ones narrowed by earlier children.
            final WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(this.pager.getChildAt(i), applied);
            // For example, a top of 24 with children returning 24 and 0 ends at 0.
            rt.left = Math.min(childInsets.getSystemWindowInsetLeft(), rt.left);
            rt.top = Math.min(childInsets.getSystemWindowInsetTop(), rt.top);
            rt.right = Math.min(childInsets.getSystemWindowInsetRight(), rt.right);
            rt.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rt.bottom);
            ++i;
        }
        return applied.replaceSystemWindowInsets(rt.left, rt.top, rt.right, rt.bottom);
    }
}
