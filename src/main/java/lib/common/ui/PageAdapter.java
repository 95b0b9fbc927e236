/*
 * Serves fragments from a list in the order addFragment appended them, and tells the pager to
 * refresh after each addition. The pager is captured when it starts an update, which lets
 * getCurrentFragment map the pager's current position back to the list.
 */
package lib.common.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager pages in the order they were added; the current one is the pager's current item.
 */
public class PageAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final List<T> fragments = new ArrayList<>();
    private ViewPager pager;

    public PageAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void addFragment(T fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        pager = (ViewPager) container;
    }

    public T getCurrentFragment() {
        // Returns null until the pager has begun an update on this adapter.
        return pager == null ? null : getItem(pager.getCurrentItem());
    }
}
