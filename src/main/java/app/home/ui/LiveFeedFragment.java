/*
 * Shows a live feed screen with a list tab and a map tab held in a view pager, plus a search
 * button. TabHolder binds the views, sets up the TabPagerAdapter on the child fragment manager and
 * handles all three clicks itself. The pager changes page only through those tab clicks.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.profile.SearchFragment;
import app.social.ui.TabPagerAdapter;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.NonScrollableViewPager;

public class LiveFeedFragment extends Fragment {

    /**
     * Assigned in onCreateView; gives access to the tabs and the pager.
     */
    public TabHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        holder = new TabHolder(inflater.inflate(R.layout.frag_livefeed, container, false));
        return holder.view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One click handler serves both tabs and the search button, dispatching on the clicked view's
     * id.
     */
    public class TabHolder implements View.OnClickListener {
        public final View view;
        public CompatImageView searchButton;
        public CompatTextView listTab, mapTab;
        public NonScrollableViewPager viewPager;
        public TabPagerAdapter pagerAdapter;

        public TabHolder(View view) {
            this.view = view;
            searchButton = (CompatImageView) view.findViewById(R.id.livefeed_search);
            listTab = (CompatTextView) view.findViewById(R.id.list_tab);
            mapTab = (CompatTextView) view.findViewById(R.id.map_tab);
            viewPager = (NonScrollableViewPager) view.findViewById(R.id.livefeed_viewpager);
            // Swiping is turned off, so the pager moves only through setCurrentItem in onClick.
            viewPager.setPagingEnabled(false);
            // The child fragment manager scopes the pages to this fragment. An offscreen limit of
            // 1 keeps the neighbouring page alive, so switching tabs does not rebuild it each
            // time.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(0);
            // The adapter also receives the pager's page-change events.
            viewPager.addOnPageChangeListener(pagerAdapter);
            searchButton.setOnClickListener(this);
            listTab.setOnClickListener(this);
            mapTab.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Page 0 is the list and page 1 the map. The selected tab gets the tabsbg background
            // and gray text, and the other gets no background and darkGreyGreen text.
            switch (v.getId()) {
                case R.id.list_tab:
                    viewPager.setCurrentItem(0);
                    listTab.setBackground(getResources().getDrawable(R.drawable.tabsbg));
                    mapTab.setBackground(null);
                    listTab.setTextColor(getResources().getColor(R.color.gray));
                    mapTab.setTextColor(getResources().getColor(R.color.darkGreyGreen));
                    break;
                case R.id.map_tab:
                    viewPager.setCurrentItem(1);
                    listTab.setBackground(null);
                    mapTab.setBackground(getResources().getDrawable(R.drawable.tabsbg));
                    listTab.setTextColor(getResources().getColor(R.color.darkGreyGreen));
                    mapTab.setTextColor(getResources().getColor(R.color.gray));
                    break;
                // Replaces the content of subMenuContainer with a new SearchFragment through the
                // activity's static helper, as the home screen's search button does.
                case R.id.livefeed_search:
                    SearchFragment searchFragment = new SearchFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), searchFragment, R.id.subMenuContainer);
                    break;

            }
        }
    }
}
