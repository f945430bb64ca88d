/*
 * Shows a paged list of followers for either the signed-in user or another user, inside the
 * blocklist_frg layout. onCreateView builds FollowersViews, which wires the adapter to the users
 * list and sets up an endless scroll listener and pull-to-refresh, and then asks for page 1. Every
 * load goes through loadFollowers. Its callback parses the reply with parseUsers, clears users on
 * page 1, appends the new entries and notifies the adapter. profileType, userId and userRef are
 * read on every load, so they must be set before the view is created.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Contact;
import app.net.FollowersListRequest;
import app.net.callback.ApiCallback;
import app.social.ui.FollowListAdapter;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

/**
 * Followers of a profile: "own" lists the signed-in user's followers, "other" those of userId (userRef is
 * that user's name). Pull-to-refresh reloads page 1, scrolling near the end loads the next page. Rows are
 * the Contact rows of FollowListAdapter (id = user, phone = avatar, photoUrl = follow status).
 */
public class FollowersFragment extends Fragment {

    public String profileType;
    public String userId;
    public String userRef;
    /**
     * Shared by reference with the adapter, so it is only ever cleared and appended to in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<Contact> users = new ArrayList<>();
    public FollowersViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FollowersViews reads users and getActivity(), so it can only be built once the fragment
        // is attached, which is already true when onCreateView runs.
        views = new FollowersViews(inflater.inflate(R.layout.blocklist_frg, container, false));
        loadFollowers(1);
        return views.root;
    }

    @Override
    public void onDestroyView() {
        AppUtils.unbindDrawables(views.root);
        super.onDestroyView();
    }

    public void loadFollowers(final int page) {
        // Comparing from the constant side makes a null profileType count as not own, so null or
        // any value other than "own" sends userId and userRef.
        boolean own = "own".equalsIgnoreCase(profileType);
        new FollowersListRequest(own ? "" : userId, own ? "" : userRef, "" + page, "").execute(new ApiCallback() {
            @Override
            public void onSuccess(String json) {
                // Both spinners are stopped before the empty-response check, so an empty reply
                // still ends the refresh and hides the bottom wheel.
                views.refreshLayout.setRefreshing(false);
                views.bottomProgress.setVisibility(View.GONE);
                if (json == null || json.equals("")) return;
                try {
                    ArrayList<Contact> list = parseUsers(new JSONObject(json));
                    // During a refresh the old rows stay on screen until its page 1 arrives, and
                    // only then are they replaced.
                    if (page == 1) users.clear();
                    users.addAll(list);
                    views.adapter.notifyDataSetChanged();
                    // Example: a page 1 with no entries leaves users empty and shows the no-data
                    // text, while an empty later page keeps the existing rows and hides it.
                    views.noDataText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex) {
                // Only a toast is shown, and users and the adapter keep what they had.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                // The full-screen loader covers only a first load, not a pull or a next page.
                views.progressLayout.setVisibility(isLoading && page == 1 && !views.refreshLayout.isRefreshing() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** result[]{user_id, name, profile_pic, user_follow_status}; an empty list unless status is true. */
    public static ArrayList<Contact> parseUsers(JSONObject data) {
        ArrayList<Contact> list = new ArrayList<>();
        try {
            if (data.has("status") && data.getString("status").equalsIgnoreCase("true")) {
                JSONArray items = data.getJSONArray("result");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Contact user = new Contact();
                    // Missing user_id, name or profile_pic give null, while a missing follow
                    // status becomes "0". A JSON error partway through is caught and logged, and
                    // the entries read before it are kept.
                    user.id = item.optString("user_id", null);
                    user.name = item.optString("name", null);
                    user.phone = item.optString("profile_pic", null);
                    user.photoUrl = item.optString("user_follow_status", "0");
                    list.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public class FollowersViews {
        public final View root;
        public CompatImageView backButton;
        public CompatTextView titleText, noDataText;
        public RecyclerView recycler;
        public SwipeRefreshLayout refreshLayout;
        public ProgressWheel bottomProgress;
        public RelativeLayout progressLayout;
        public FollowListAdapter adapter;
        public EndlessScrollListener scrollListener;

        public FollowersViews(View root) {
            this.root = root;
            backButton = root.findViewById(R.id.block_back);
            titleText = root.findViewById(R.id.title);
            recycler = root.findViewById(R.id.block_Recycler);
            bottomProgress = root.findViewById(R.id.progress_wheel_bottom);
            progressLayout = root.findViewById(R.id.progress_lay);
            noDataText = root.findViewById(R.id.list_txtNoData);
            refreshLayout = root.findViewById(R.id.list_refresh);
            titleText.setText(R.string.str_val_follwers);

            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            adapter = new FollowListAdapter(getActivity(), users, "Followers", noDataText, getFragmentManager());
            recycler.setAdapter(adapter);
            // onLoadMore shows the bottom wheel, and the next successful reply hides it.
            scrollListener = new EndlessScrollListener(1) {
                @Override
                public void onLoadMore(int page) {
                    bottomProgress.setVisibility(View.VISIBLE);
                    loadFollowers(page);
                }
            };
            recycler.addOnScrollListener(scrollListener);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh only resets the scroll listener and reloads page 1. users is
                    // cleared when that page arrives, not here.
                    scrollListener.reset();
                    loadFollowers(1);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back pops the activity's fragment back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }
}
