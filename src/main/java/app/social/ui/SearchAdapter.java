/*
 * Supplies the search pages to a ViewPager. Each SearchPage owns a RecyclerView, loads server
 * results one result page at a time and shows them in its own adapter. Two events lead to search,
 * which reloads only the page in view: any edit of searchEdit, and onPageSelected. instantiateItem
 * loads a page as soon as it is built; destroyItem empties its slot so search skips it. Each
 * reload raises the page's generation, and replies sent under an older generation are ignored.
 */
package app.social.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Advertisement;
import app.model.Broadcast;
import app.model.Category;
import app.net.ChannelsRequest;
import app.net.SearchRequest;
import app.net.callback.ApiCall;
import app.net.callback.ApiCallback;
import app.types.ItemListener;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

/**
 * The three pages of SearchFragment: broadcasts, channels and people, each a list loaded page by page.
 * The search box holds the query of the page shown, and every change of it searches that page again;
 * while the box is tagged "channelSearch" (a channel was picked) the broadcasts page searches by that
 * channel instead of by words. The suggested label shows while the box is empty. A picked channel goes
 * to channelListener.
 */
public class SearchAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Used only to build the people page's SearchPeopleAdapter.
     */
    public final FragmentManager fragmentManager;
    public final EditText searchEdit;
    public final TextView suggestedText;
    public final ItemListener channelListener;
    /**
     * One slot per page index; a slot is null until the pager builds that page and again after the
     * pager destroys it.
     */
    public final SearchPage[] pages = new SearchPage[3];
    /**
     * Changed only by onPageSelected; if that callback never arrives, search keeps reloading page
     * 0.
     */
    public int currentPage = 0;

    public SearchAdapter(FragmentManager fragmentManager, EditText searchEdit, TextView suggestedText, ItemListener channelListener) {
        this.fragmentManager = fragmentManager;
        this.searchEdit = searchEdit;
        this.suggestedText = suggestedText;
        this.channelListener = channelListener;
        // Added once here, so every change of the box's text, including one made in code, leads to
        // a search.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke starts its own reload; the generation check keeps only the reply
                // to the latest one.
                search();
            }
        });
    }

    /** Reloads the page shown with the query in the box. */
    public void search() {
        // This tests the untrimmed text, so a box holding only "  " hides the label even though
        // the query sent is empty after trim.
        suggestedText.setVisibility(searchEdit.getText().length() == 0 ? View.VISIBLE : View.GONE);
        // A page the pager has not built yet, or has destroyed, is skipped here and loads when
        // instantiateItem builds it.
        if (pages[currentPage] != null) pages[currentPage].reload();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so the two match by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new page is built each time, so results from a destroyed page are fetched again rather
        // than reused.
        SearchPage page = new SearchPage(container, position);
        pages[position] = page;
        container.addView(page.root);
        // Loads at once even when the page is not in view, so a neighbour the pager builds in
        // advance is already filled when the user swipes to it.
        page.reload();
        return page.root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot stops search and onPageSelected from reloading a page that is off
        // screen.
        pages[position] = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        search();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** One page: 0 broadcasts, 1 channels, 2 people. */
    public class SearchPage {
        /**
         * Equals the pager position, which chooses the adapter and the request type.
         */
        public final int type;
        public final View root;
        public final RecyclerView recycler;
        public final CompatTextView noDataText;
        public final View progress;
        /**
         * Its onLoadMore asks load for further pages; reload resets it before asking for page 1
         * again.
         */
        public final EndlessScrollListener scrollListener;
        /** Raised on each reload, so replies to an older query are dropped. */
        public int generation = 0;
        public FeedAdapter feedAdapter;
        public ChannelAdapter channelAdapter;
        /**
         * The same list object is handed to peopleAdapter, so showResults edits it in place and
         * then notifies.
         */
        public ArrayList<Advertisement> people = new ArrayList<>();
        public SearchPeopleAdapter peopleAdapter;

        public SearchPage(ViewGroup container, int type) {
            this.type = type;
            Context context = container.getContext();
            root = LayoutInflater.from(context).inflate(R.layout.search_page, container, false);
            recycler = root.findViewById(R.id.search_Recycler);
            noDataText = root.findViewById(R.id.search_txtNoData);
            progress = root.findViewById(R.id.search_progress);
            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            if (type == 0) {
                feedAdapter = new FeedAdapter(new ArrayList<Broadcast>(), context, false, noDataText);
                recycler.setAdapter(feedAdapter);
            } else if (type == 1) {
                channelAdapter = new ChannelAdapter();
                recycler.setAdapter(channelAdapter);
            } else {
                peopleAdapter = new SearchPeopleAdapter(context, people, fragmentManager, "srchfrag");
                recycler.setAdapter(peopleAdapter);
            }
            // Made after the adapter is set, so every page pages through the same load method.
            scrollListener = new EndlessScrollListener(1) {
                @Override
                public void onLoadMore(int page) {
                    load(page);
                }
            };
            recycler.addOnScrollListener(scrollListener);
        }

        public void reload() {
            // The order matters: the generation rises before page 1 is requested, so replies still
            // on the way for the old query fail the check in onSuccess.
            scrollListener.reset();
            generation++;
            load(1);
        }

        public void load(final int page) {
            // Captured when the request is sent. For example, a page-2 request sent under
            // generation 2 that replies after a reload to 3 sees 2 != 3 and is dropped.
            final int loadGeneration = generation;
            // Read when the request is sent, so a later page uses whatever the box holds at that
            // moment.
            String query = searchEdit.getText().toString().trim();
            ApiCall request;
            // With the tag, the trimmed text goes as SearchRequest's second argument and the first
            // is empty; without it, the text goes first and the second is empty.
            if (type == 0 && "channelSearch".equals(searchEdit.getTag())) {
                request = new SearchRequest("", query, SearchRequest.SearchType.broadcast, "" + page);
            } else if (type == 0) {
                request = new SearchRequest(query, "", SearchRequest.SearchType.broadcast, "" + page);
            } else if (type == 1) {
                request = new ChannelsRequest(query, "" + page);
            } else {
                request = new SearchRequest(query, "", SearchRequest.SearchType.people, "" + page);
            }
            request.execute(new ApiCallback() {
                @Override
                public void onSuccess(String json) {
                    // A stale or empty reply changes nothing on screen, and noDataText keeps its
                    // earlier state.
                    if (loadGeneration != generation || json == null || json.equals("")) return;
                    try {
                        JSONObject data = new JSONObject(json);
                        // A status other than "true" counts as an empty result, so on page 1 it
                        // clears the list and shows noDataText.
                        JSONArray result = data.getString("status").equalsIgnoreCase("true") ? data.getJSONArray("result") : new JSONArray();
                        // Only page 1 replaces the list; later pages are appended.
                        showResults(result, page == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception error) {
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                }

                @Override
                public void onLoading(boolean show) {
                    // The spinner appears only for page 1, so loading further pages shows no
                    // progress.
                    progress.setVisibility(show && page == 1 ? View.VISIBLE : View.GONE);
                }
            });
        }

        public void showResults(JSONArray result, boolean replace) throws Exception {
            int count;
            if (type == 0) {
                feedAdapter.addItems(Broadcast.fromJsonArray(result), replace);
                // count is the total shown after merging, not the size of this reply: if 20 rows
                // are shown and page 2 brings none, count is 20 and noDataText stays hidden.
                count = feedAdapter.getItemCount();
            } else if (type == 1) {
                if (replace) channelAdapter.channels.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    Category category = new Category();
                    // A missing id or icon_url gives null; a missing name gives an empty string.
                    category.id = item.optString("id", null);
                    category.name = item.optString("name");
                    category.iconUrl = item.optString("icon_url", null);
                    channelAdapter.channels.add(category);
                }
                channelAdapter.notifyDataSetChanged();
                count = channelAdapter.channels.size();
            } else {
                if (replace) people.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    // The fields SearchPeopleAdapter reads: bannerUrl = user id, linkUrl + caption =
                    // the name, imageUrl = user name, displayOrder = followers.
                    Advertisement user = new Advertisement();
                    // getString throws when user_id is missing, which ends the loop; rows added
                    // earlier stay in people but peopleAdapter is not notified.
                    user.bannerUrl = item.getString("user_id");
                    user.linkUrl = item.optString("first_name");
                    user.caption = item.optString("last_name");
                    user.imageUrl = item.optString("username");
                    user.displayOrder = item.optInt("follower_count");
                    // enabled takes is_block and targetType takes the follow status, with "0" when
                    // that key is absent.
                    user.enabled = item.optBoolean("is_block");
                    user.targetType = item.optString("user_follow_status", "0");
                    people.add(user);
                }
                peopleAdapter.notifyDataSetChanged();
                count = people.size();
            }
            // Based on the total in the adapter, so it reflects every page loaded so far.
            noDataText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Channel rows: icon and name; a tap hands the channel to channelListener. */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {
        /**
         * Owned by this adapter, and filled and cleared directly by showResults.
         */
        public final ArrayList<Category> channels = new ArrayList<>();

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_channel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ChannelHolder holder, final int position) {
            final Category channel = channels.get(position);
            holder.nameText.setText(channel.name);
            // Unlike the other rows, there is no fit or centerCrop, so the icon loads at the
            // image's own size.
            App.getImageLoader().load(channel.iconUrl).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar).into(holder.icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // channelListener must not be null; this tap calls it without a check.
                    channelListener.onItemClick(channel, position);
                }
            });
        }

        public class ChannelHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView nameText;

            public ChannelHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.channel_icon);
                nameText = v.findViewById(R.id.channel_name);
            }
        }
    }
}
