/*
 * Builds a search screen with broadcast, channel and people tabs over a ViewPager that cannot be
 * swiped, with pages supplied by SearchAdapter. SearchHolder finds the views and wires the pager
 * and all click handling when onCreateView creates it. Tapping a tab clears the query, moves the
 * pager to that tab's page and restyles the tabs so only the active one is gray with the tab
 * background. Picking a Category from the adapter returns to page 0 with the category id as the
 * query. The static selectedTab follows the pager's selected page.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.NonScrollableViewPager;

import app.model.Category;
import app.social.ui.SearchAdapter;
import app.types.ItemListener;
import app.util.AppUtils;

public class SearchFragment extends Fragment {
    
    public SearchHolder holder;
    /**
     * Static, so one value is shared by every instance and outlives the view. The pager listener
     * updates it on each page selection.
     */
    public static int selectedTab;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder=new SearchHolder(inflater.inflate(R.layout.livefeedsearch_frag,container,false));
        return holder.root;
    }
    
    @Override
    public void onDestroyView() {
        // Unbinds drawables from the whole view tree before the view is torn down.
        AppUtils.unbindDrawables(holder.root);
        super.onDestroyView();
    }
    
    public class SearchHolder implements View.OnClickListener{
        public final View root;
        public CompatImageView backButton;
        public CompatTextView tabBroadcast,tabChannel,tabPeople, suggestedText;
        public NonScrollableViewPager viewPager;
        public CompatEditText searchEdit;
        public SearchAdapter searchAdapter;
        
        public SearchHolder(View root) {
            this.root = root;
            backButton = root.findViewById(R.id.srch_back);
            tabBroadcast = root.findViewById(R.id.tab_broadcast);
            tabChannel = root.findViewById(R.id.tab_channel);
            tabPeople = root.findViewById(R.id.tab_people);
            searchEdit = root.findViewById(R.id.searchEdit);
            suggestedText = root.findViewById(R.id.txtsuggested);
            viewPager = root.findViewById(R.id.srch_viewpager);
            // With swiping off, pages change only through tab taps or a category pick.
            viewPager.setPagingEnabled(false);
            // The adapter gets the search field and the suggestions label, and calls back with the
            // chosen item, which is cast to Category.
            searchAdapter = new SearchAdapter(getActivity().getSupportFragmentManager(), searchEdit, suggestedText, new ItemListener() {
                @Override
                public void onItemClick(Object item, int pos, Object[] extra) {
                    Category category = (Category) item;
                    viewPager.setCurrentItem(0);
                    // Marks the query with the "channelSearch" tag, sets the category id as its
                    // text, then styles the tabs exactly as the broadcast tab click does.
                    searchEdit.setTag("channelSearch");
                    searchEdit.setText(category.getId());
                    tabBroadcast.setTextColor(getResources().getColor(R.color.gray));
                    tabChannel.setTextColor(getResources().getColor(R.color.txtgray));
                    tabPeople.setTextColor(getResources().getColor(R.color.txtgray));
                    tabBroadcast.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    tabChannel.setBackground(null);
                    tabPeople.setBackground(null);
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                
                }
                
                @Override
                public void onPageSelected(int i) {
                    selectedTab = i;
                }
                
                @Override
                public void onPageScrollStateChanged(int i) {
                
                }
            });
            viewPager.setAdapter(searchAdapter);
            // Keeps up to two pages on each side of the current one alive, so switching among the
            // three tabs does not recreate their pages.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0);
            // The adapter is also registered as a page-change listener, alongside the selectedTab
            // listener added above.
            viewPager.addOnPageChangeListener(searchAdapter);
            // Sets the keyboard's action key to Done.
            this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            
            backButton.setOnClickListener(this);
            tabBroadcast.setOnClickListener(this);
            tabChannel.setOnClickListener(this);
            tabPeople.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.srch_back :
                    // Pops the activity's fragment back stack, leaving this screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.tab_broadcast :
                    // Each tab branch clears the query, selects its page (0, 1 or 2), makes its
                    // own text gray with the tab background, and sets the other two to txtgray
                    // with no background.
                    searchEdit.getText().clear();
                    viewPager.setCurrentItem(0);
                    tabBroadcast.setTextColor(getResources().getColor(R.color.gray));
                    tabChannel.setTextColor(getResources().getColor(R.color.txtgray));
                    tabPeople.setTextColor(getResources().getColor(R.color.txtgray));
                    tabBroadcast.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    tabChannel.setBackground(null);
                    tabPeople.setBackground(null);
                    break;
                case R.id.tab_channel :
                    searchEdit.getText().clear();
                    viewPager.setCurrentItem(1);
                    tabBroadcast.setTextColor(getResources().getColor(R.color.txtgray));
                    tabChannel.setTextColor(getResources().getColor(R.color.gray));
                    tabPeople.setTextColor(getResources().getColor(R.color.txtgray));
                    tabBroadcast.setBackground(null);
                    tabChannel.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    tabPeople.setBackground(null);
                    break;
                case R.id.tab_people :
                    searchEdit.getText().clear();
                    viewPager.setCurrentItem(2);
                    tabBroadcast.setTextColor(getResources().getColor(R.color.txtgray));
                    tabChannel.setTextColor(getResources().getColor(R.color.txtgray));
                    tabPeople.setTextColor(getResources().getColor(R.color.gray));
                    tabBroadcast.setBackground(null);
                    tabChannel.setBackground(null);
                    tabPeople.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    break;
            }
        }
    }
}
