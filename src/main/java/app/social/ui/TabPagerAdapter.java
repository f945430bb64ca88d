/*
 * Gives a ViewPager two fragments that are made once, when the adapter is made, so getItem hands
 * out the same instances every time. As the page change listener, it tells the selected fragment
 * to load. The isAdded checks skip a fragment that is not yet attached to the FragmentManager.
 */
package app.social.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.home.ui.LiveListFragment;
import app.home.ui.LiveMapFragment;

/**
 * The live feed's two pages: live broadcasts as a list (page 0) and on a map (page 1). Selecting
 * a page reloads it, so each shows the broadcasts live at that moment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public final LiveListFragment listPage = new LiveListFragment();
    public final LiveMapFragment mapPage = new LiveMapFragment();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the map fragment.
        return position == 0 ? listPage : mapPage;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            // Loading only while attached keeps load from running on a fragment that has no host
            // yet.
            if (listPage.isAdded()) listPage.load();
        } else if (mapPage.isAdded()) {
            mapPage.load();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
