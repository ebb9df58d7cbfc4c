package app.pager;

import androidx.viewpager.widget.ViewPager;

import java.util.Comparator;

public final class ItemInfoComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        ViewPager.ItemInfo left = (ViewPager.ItemInfo) lhs;
        ViewPager.ItemInfo right = (ViewPager.ItemInfo) rhs;
        return left.position - right.position;
    }
}
