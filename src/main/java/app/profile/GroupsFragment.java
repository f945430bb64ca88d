/*
 * Shows a paged, pull-to-refresh list of groups and, when canCreate is set, lets the user build a
 * new group through two stacked dialogs. The ViewHolder built in onCreateView binds the views,
 * creates the groups list and adapter, starts loading page 1, and wires the swipe, scroll and
 * button listeners. loadGroups then appends each parsed page to the shared groups list. Paging
 * relies on groupPage, loading and previousTotal, which the scroll listener, refreshes and the
 * request callbacks all read and change. The create dialog keeps the chosen members in
 * selectedMembers; the add-member dialog pages followers into users and syncs their checked state
 * back into selectedMembers; createGroup posts the result and adds the new group to the list.
 */
package app.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import common.util.DebugLog;

import app.model.Contact;
import app.model.GroupItem;
import app.model.SelectedMember;
import app.net.CreateGroupRequest;
import app.net.FollowersListRequest;
import app.net.GroupListRequest;
import app.net.callback.ApiCallback;
import app.social.ui.FollowersAdapter;
import app.social.ui.GroupListAdapter;
import app.social.ui.SelectedMembersAdapter;
import app.util.AppUtils;
import app.util.Callbacks;
import app.util.Marker;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Marker itself and hands itself as that listener to the group adapter; all list and
 * dialog state lives in fields shared between the lifecycle methods, the listeners and the request
 * callbacks.
 */
public class GroupsFragment extends Fragment implements Marker{
    /**
     * Passed to the group adapter when the view is built.
     */
    String userId;
    /**
     * Chooses the header text and whether the create button and title show, and is sent with every
     * group list request.
     */
    boolean canCreate;
    /**
     * Current page of groups; reset to 1 on refresh, raised by the scroll listener and lowered
     * again when a later page fails.
     */
    private int groupPage = 1;
    /**
     * Page of followers in the add-member dialog, reset to 1 each time that dialog opens.
     */
    private int memberPage = 1;
    /**
     * Item count recorded when the last group page arrived; the scroll listener only clears
     * loading once the list grows past it.
     */
    private int previousTotal = 0;
    /**
     * True while a group page is outstanding or its items have not yet arrived; starts true
     * because page 1 is requested as soon as the view is built.
     */
    private boolean loading = true;
    /**
     * How many rows from the end the list may reach before the next page is asked for; both scroll
     * listeners read it.
     */
    private int visibleThreshold = 1;

    /**
     * Members picked for the group being created; rebuilt with the current user as first entry
     * each time the create dialog opens.
     */
    private ArrayList<SelectedMember> selectedMembers;
    private SelectedMembersAdapter selectedAdapter;

    /**
     * Followers loaded into the add-member dialog; their favorite flag marks which ones are
     * checked.
     */
    private ArrayList<Contact> users;
    private FollowersAdapter memberAdapter;

    /**
     * Host given to newInstance; only used on detach, where it is cast to ProfileFragment.
     */
    private Callbacks hostListener;
    /**
     * Set to this fragment in onCreateView before the ViewHolder reads it for the group adapter.
     */
    private Marker listener;

    /**
     * True during a pull-to-refresh or reload, so the loadGroups callback does not show the centre
     * progress layout over the swipe indicator.
     */
    private boolean refreshing=false;
    private GroupListAdapter groupsAdapter;
    /**
     * Backing list of the group adapter; pages and newly created groups are appended in place, so
     * the adapter always sees the same list object.
     */
    private ArrayList<GroupItem> groups;

    private ViewHolder holder;
    /**
     * Last scroll measurements, written by both the group list and the member list listeners.
     */
    private int visibleCount;
    private int totalCount;
    private int firstVisible;

    /**
     * Stores the arguments directly on fields; the ViewHolder and the requests read them once the
     * view is created.
     */
    public static GroupsFragment newInstance(String userId, boolean canCreate, Callbacks listener) {
        GroupsFragment fragment = new GroupsFragment();
        fragment.userId = userId;
        fragment.canCreate = canCreate;
        fragment.hostListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the ViewHolder is built, because its constructor passes listener to
        // the group adapter and starts the first load.
        listener = this;
        holder = new ViewHolder(inflater.inflate(R.layout.groups_frag, container, false));
        return holder.rootView;
    }

    /**
     * Needs onCreateView to have run, since holder, groups and groupsAdapter are created there;
     * with reload false nothing happens.
     */
    public void refreshGroups(boolean reload) {
        // Resets the same paging state as the swipe listener in ViewHolder, so the next scroll
        // waits for page 1 to arrive before asking for page 2.
        if (reload) {
            refreshing = true;
            groupPage = 1;
            groups.clear();
            groupsAdapter.notifyDataSetChanged();
            holder.emptyText.setVisibility(View.GONE);
            previousTotal = 0;
            visibleThreshold = 1;
            firstVisible = 0;
            visibleCount = 0;
            loading = true;
            totalCount = 0;
            // refreshing is true here, so the centre progress layout stays hidden during this
            // load.
            loadGroups(groupPage, holder.progressLayout, holder.progressWheel, holder.emptyText);
        }
    }

    /**
     * Builds one GroupItem per entry of result when status reads true in any letter case.
     * Otherwise, or if parsing throws partway, it returns what was collected so far, which may be
     * empty.
     */
    private ArrayList<GroupItem> parseGroups(JSONObject jobjt){
        ArrayList<GroupItem> groups = new ArrayList<>();
        try {
            if (jobjt.has("status") && jobjt.getString("status").equalsIgnoreCase("true")) {
                JSONArray jsonArray= jobjt.getJSONArray("result");
                GroupItem group;
                for(int i=0;i<jsonArray.length();i++){
                    group = new GroupItem();
                    JSONObject json_data=jsonArray.getJSONObject(i);
                    // Each absent key leaves its field null rather than failing the whole page.
                    group.groupId = json_data.has("group_id") ? json_data.getString("group_id") : null;
                    group.name = json_data.has("group_name") ? json_data.getString("group_name") : null;
                    if(json_data.has("type")){
                        json_data.getString("type");
                    }
                    if(json_data.has("created_at")){
                        json_data.getString("created_at");
                    }
                    group.ownerId = json_data.has("owner_id") ? json_data.getString("owner_id") : null;
                    group.photoUrl = json_data.has("profile_pic") ? json_data.getString("profile_pic") : null;

                    groups.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Binds the fragment's views, and its constructor also sets up the list, the first load and
     * every listener, so constructing it starts network work.
     */
    private class ViewHolder{
        private final View rootView;
        CompatImageView backButton;
        RelativeLayout createButton;
        CompatTextView titleText;
        CompatTextView emptyText;
        SwipeRefreshLayout refreshLayout;
        RecyclerView recyclerView;
        RelativeLayout progressLayout;
        ProgressWheel progressWheel;
        CompatTextView headerText;

        private ViewHolder(View rootView) {
            this.rootView = rootView;
            backButton = (CompatImageView) rootView.findViewById(R.id.grp_back);
            createButton = (RelativeLayout) rootView.findViewById(R.id.create_grp);
            titleText = (CompatTextView) rootView.findViewById(R.id.grp_title);
            emptyText = (CompatTextView) rootView.findViewById(R.id.grp_txtNoData);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_refresh);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.groups_Recycler);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_lay);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel_bottom);
            headerText = (CompatTextView) rootView.findViewById(R.id.txtTitle);

            // With canCreate false the screen shows joined groups and hides creation.
            if (canCreate) {
                createButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.str_val_group);
            } else {
                createButton.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                headerText.setText(R.string.str_user_setting_joined_group);
            }
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);

            // The list and adapter are created here, so all group state is fresh for each new
            // view.
            groups = new ArrayList<>();
            groupsAdapter = new GroupListAdapter(getActivity(), groups, userId, getFragmentManager(), listener);
            recyclerView.setAdapter(groupsAdapter);
            // Uses the fields' start values: groupPage 1 and loading true, so the scroll listener
            // waits for this page before asking for more.
            loadGroups(groupPage, progressLayout, progressWheel, emptyText);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Marks refreshing before the load so onLoading keeps the centre progress
                    // layout hidden while the swipe spinner shows.
                    refreshLayout.setRefreshing(true);
                    refreshing = true;
                    groupPage = 1;
                    groups.clear();
                    groupsAdapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.GONE);
                    previousTotal = 0;
                    visibleThreshold = 1;
                    firstVisible = 0;
                    visibleCount = 0;
                    loading = true;
                    totalCount = 0;
                    loadGroups(groupPage, progressLayout, progressWheel, emptyText);
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Child count is the number of rows currently laid out, roughly those on
                    // screen.
                    visibleCount = recyclerView.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();

                    // loading clears only once the item count passes the count seen at the last
                    // request. If a page adds no items, loading stays true and no further pages
                    // are requested.
                    // A failed request clears it too.
                    if (loading) {
                        if (totalCount > previousTotal) {
                            loading = false;
                            previousTotal = totalCount;
                        }
                    }
                    // Request the next page once the end of the list is within the threshold
                    if (!loading && (totalCount - visibleCount) <= (firstVisible + visibleThreshold)) {
                        // With 20 items, 8 on screen and the first visible at 11, 20 - 8 = 12 is
                        // not above 11 + 1, so the page advances here, for example from 2 to 3.
                        groupPage++;
                        refreshing = false;
                        progressWheel.setVisibility(View.VISIBLE);
                        loadGroups(groupPage, progressLayout, progressWheel, emptyText);
                        // Set only after the request starts, and previousTotal keeps the count
                        // already seen, so only a grown list re-enables paging.
                        loading = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves this screen by popping the activity's fragment back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupsFragment.this.showCreateGroupDialog();
                }
            });
        }
    }

    /**
     * Requests one page of groups and appends it to groups; the parameter named loading is the
     * centre progress layout, so the callback reaches the paging flag as
     * GroupsFragment.this.loading.
     */
    private void loadGroups(int page, final RelativeLayout loading, final ProgressWheel progressWheel, final CompatTextView emptyText) {
        // The page number is passed as text, along with canCreate.
        GroupListRequest request = new GroupListRequest(DebugLog.concat("", page).toString(), canCreate);
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // A later page that a refresh overtook is dropped, not added to the new list.
                if (page > groupPage) return;
                // A null or empty body is ignored entirely, including the indicator resets below.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jobjt = new JSONObject(response);
                        ArrayList<GroupItem> returnedGroups = parseGroups(jobjt);

                        for (int i = 0; i < returnedGroups.size(); i++) {
                            groups.add(returnedGroups.get(i));
                        }

                        // The empty text depends on the whole list, so once items exist, a later
                        // page with no items keeps it hidden.
                        if (groups.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        groupsAdapter.notifyDataSetChanged();
                        progressWheel.setVisibility(View.GONE);
                        // Clears the swipe spinner for both refresh and scroll loads.
                        holder.refreshLayout.setRefreshing(false);
                        refreshing = false;
                        userId = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Every failure shows the same retry toast and hides both indicators.
                AppUtils.showToast(R.string.str_toast_please_try_again);
                progressWheel.setVisibility(View.GONE);
                holder.refreshLayout.setRefreshing(false);
                refreshing = false;
                // The failed page is asked for again on the next scroll to the end.
                if (page > 1 && page == groupPage) {
                    // Page 3 failing drops groupPage to 2 and clears loading, so the next scroll
                    // raises it back to 3; a failed page 1 leaves loading set, so only a refresh
                    // asks again.
                    groupPage--;
                    GroupsFragment.this.loading = false;
                }
            }

            @Override
            public void onLoading(boolean isLoading) {
                // With isLoading true the centre layout is shown unless a refresh is running, so a
                // scroll load shows it along with the bottom wheel; false hides it.
                if (isLoading) {
                    if(!refreshing)
                        loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds Contact entries from a followers page under the same status and result rules as
     * parseGroups; every contact starts unchecked.
     */
    private ArrayList<Contact> parseUsers(JSONObject jobjt){
        ArrayList<Contact> users = new ArrayList<>();
        try {
            if (jobjt.has("status") && jobjt.getString("status").equalsIgnoreCase("true")) {
                JSONArray jsonArray= jobjt.getJSONArray("result");
                Contact user;
                for(int i=0;i<jsonArray.length();i++){
                    user = new Contact();
                    JSONObject json_data=jsonArray.getJSONObject(i);
                    user.id = json_data.has("user_id") ? json_data.getString("user_id") : null;
                    user.name = json_data.has("name") ? json_data.getString("name") : null;
                    // profile_pic is stored in phone and user_follow_status in photoUrl, and later
                    // code copies phone into a selected member, so keep those pairings together
                    // when editing.
                    user.phone = json_data.has("profile_pic") ? json_data.getString("profile_pic") : null;
                    if(json_data.has("follower_status")){
                        json_data.getString("follower_status");
                    }
                    if(json_data.has("is_private")){
                        json_data.getString("is_private");
                    }
                    user.photoUrl = json_data.has("user_follow_status") ? json_data.getString("user_follow_status") : null;
                    user.favorite = false;
                    users.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Loads one page of followers into users and re-applies checked marks from selectedMembers; it
     * expects showAddMemberDialog to have created users and memberAdapter.
     */
    private void loadUsers( final RelativeLayout loading, final ProgressWheel progressWheel, int page, final CompatTextView emptyText) {
        // Only the page number varies between calls; the other arguments are always empty.
        FollowersListRequest request = new FollowersListRequest("", "", DebugLog.concat("", page).toString(), "");
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jobjt = new JSONObject(response);
                        ArrayList<Contact> returnedUsers = parseUsers(jobjt);
                        for (int i = 0; i < returnedUsers.size(); i++) {
                            users.add(returnedUsers.get(i));
                        }
                        // Checked state is matched by name, ignoring case, over all loaded users.
                        // A selected "Ann" marks every loaded "ann", and earlier pages are
                        // re-marked on each load.
                        if (selectedMembers.size() != 0) {
                            for (int i = 0; i < selectedMembers.size(); i++) {
                                for (int j = 0;j < users.size(); j++) {
                                    if (selectedMembers.get(i).name.equalsIgnoreCase(users.get(j).name))
                                        users.get(j).favorite = true;
                                }
                            }
                        }
                        if (users.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        progressWheel.setVisibility(View.GONE);
                        memberAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Failure only shows a toast.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                if (isLoading) {
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard from the still-attached root view before the view is torn down.
        AppUtils.hideKeyboard(holder.rootView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (hostListener != null) {
            ((ProfileFragment) hostListener).setVisibilityStatus(true);
        }
    }

    /**
     * Opens the full-screen follower picker over the create dialog. users and memberAdapter are
     * replaced each time, and Done merges the checked followers into selectedMembers, which the
     * create dialog must already have made.
     */
    private void showAddMemberDialog() {
        users = new ArrayList<>();
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.addmember_dialog);
        dialog.show();

        CompatImageView backButton = (CompatImageView) dialog.findViewById(R.id.addmemb_popup_back);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.followers_Recycler);
        final CompatTextView emptyText = (CompatTextView) dialog.findViewById(R.id.memb_txtNoData);
        final ProgressWheel progressWheel = (ProgressWheel) dialog.findViewById(R.id.progress_wheel_bottom);
        final RelativeLayout progressLayout = (RelativeLayout) dialog.findViewById(R.id.progress_lay);
        CompatTextView doneButton = (CompatTextView) dialog.findViewById(R.id.done_txt);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(0);
        recyclerView.setNestedScrollingEnabled(false);

        memberAdapter = new FollowersAdapter(getActivity(), users);
        recyclerView.setAdapter(memberAdapter);

        // Paging restarts at 1 for each opening, matching the fresh users list.
        memberPage = 1;
        loadUsers(progressLayout, progressWheel, memberPage, emptyText);

        // This listener keeps its own loading flag and previous total, so the member pages do not
        // depend on how far the groups list was paged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int memberPreviousTotal = 0;
            private boolean memberLoading = true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // These shared fields are overwritten here; the group list listener recomputes
                // them on its own next scroll before using them.
                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();

                if (memberLoading) {
                    if (totalCount > memberPreviousTotal) {
                        memberLoading = false;
                        memberPreviousTotal = totalCount;
                    }
                }
                // Same threshold test as the group list. For example, with 30 items, 10 on screen
                // and the first visible at 19, 20 <= 20 asks for the next member page.
                if (!memberLoading && (totalCount - visibleCount) <= (firstVisible + visibleThreshold)) {
                    memberPage++;
                    refreshing = false;
                    progressWheel.setVisibility(View.VISIBLE);
                    loadUsers(progressLayout, progressWheel, memberPage, emptyText);
                    memberLoading = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                boolean isAvailable = false;
                // Holds the last matching index found in the inner loop; it is only used when a
                // match was found.
                int selectedIndex = 0;
                // Each loaded follower is compared with selectedMembers by name, ignoring case.
                // Checked ones are added if no name matches, and unchecked ones have the last
                // matching entry removed. With selected [Me, Ann] and Ann unchecked, index 1 is
                // dropped; a checked Bob is appended with his id, name and picture.
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).favorite) {
                        isAvailable = false;
                        for (int j = 0; j < selectedMembers.size(); j++) {
                            if (selectedMembers.get(j).name.equalsIgnoreCase(users.get(i).name)) { //If already added
                                isAvailable = true;
                            }
                        }
                        if (!isAvailable) {
                            SelectedMember member = new SelectedMember();
                            member.id = users.get(i).id;
                            member.name = users.get(i).name;
                            member.phone = users.get(i).phone;
                            selectedMembers.add(member);
                        }
                    } else if (!users.get(i).favorite) {
                        isAvailable = false;
                        for (int j = 0; j < selectedMembers.size(); j++) {
                            if (selectedMembers.get(j).name.equalsIgnoreCase(users.get(i).name)) { //Exist in the array
                                isAvailable = true;
                                selectedIndex = j;
                            }
                        }
                        if (isAvailable) {
                            selectedMembers.remove(selectedIndex);
                        }
                    }
                }
                selectedAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the create dialog with a fresh member list whose first entry is the current user,
     * taken from preferences.
     */
    private void showCreateGroupDialog(){
        selectedMembers = new ArrayList<>();

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.create_grp_dialog);
        dialog.show();

        CompatImageView backButton = (CompatImageView) dialog.findViewById(R.id.grp_popup_back);
        final CompatEditText groupNameEdit = (CompatEditText) dialog.findViewById(R.id.grp_name_ed);
        CompatTextView addMemberButton = (CompatTextView) dialog.findViewById(R.id.add_memb);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.selected_Recycler);
        final RelativeLayout progressLayout = (RelativeLayout) dialog.findViewById(R.id.progress_lay);
        CompatTextView doneButton = (CompatTextView) dialog.findViewById(R.id.done_txt);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(0);
        recyclerView.setNestedScrollingEnabled(false);

        //Add the current user as the default member and owner
        SelectedMember owner = new SelectedMember();
        // The user's profile image goes in phone, the same field that parseUsers fills with a
        // follower's picture.
        owner.id = App.getPreferences().getUserId();
        owner.name = App.getPreferences().getUserName();
        owner.phone = App.getPreferences().getProfileImage();
        selectedMembers.add(owner);

        selectedAdapter = new SelectedMembersAdapter(getActivity(), selectedMembers);
        recyclerView.setAdapter(selectedAdapter);


        // The picker writes back into selectedMembers and refreshes selectedAdapter when its Done
        // is pressed.
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMemberDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: group name, then at least one member id, then no create
                // request already showing its progress layout.
                if (DebugLog.isEmpty(groupNameEdit)) {
                    AppUtils.showToast(R.string.str_toast_enter_group_name);
                } else {
                    AppUtils.hideKeyboard(groupNameEdit);
                    StringBuilder userIds = new StringBuilder();

                    // Members with an empty id are skipped, and a comma follows each id, so ids 12
                    // and 40 give "12,40,".
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        if (!DebugLog.isEmpty(selectedMembers.get(i).id)) {
                            userIds.append(selectedMembers.get(i).id).append(",");
                        }
                    }

                    if(userIds.length()== 0){
                        AppUtils.showToast(R.string.str_toast_please_select_peoples);
                    } else if (progressLayout.getVisibility() == View.VISIBLE) {
                        AppUtils.showToast(R.string.pleaseWait);
                    } else {
                        // Drops the final comma, so "12,40," becomes "12,40"; the builder is
                        // non-empty here, so there is always a character to remove.
                        String users = userIds.deleteCharAt(userIds.length() - 1).toString();
                        createGroup(groupNameEdit.getText().toString(), users, progressLayout, dialog);
                    }
                }
            }
        });
    }

    /**
     * Sends the name and comma-separated member ids as a users group; on success it closes the
     * dialog and appends the new group locally instead of reloading the list.
     */
    private void createGroup(final String groupName, String members, final RelativeLayout loading, final Dialog dialog){
        CreateGroupRequest request = new CreateGroupRequest(groupName, CreateGroupRequest.MemberType.users, members , "");
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jobjt = new JSONObject(response);
                        // A false status, or a missing field that throws, leaves the dialog open
                        // with no message.
                        boolean status = jobjt.getBoolean("status");
                        if (status == true) {
                            AppUtils.showToast(jobjt.getString("message"));
                            dialog.dismiss();
                            GroupItem newGroup = new GroupItem();
                            newGroup.groupId = jobjt.getString("group_id");
                            newGroup.name = groupName;
                            // The new entry takes the current user's id and profile image as its
                            // owner and picture.
                            newGroup.ownerId = App.getPreferences().getUserId();
                            newGroup.photoUrl = App.getPreferences().getProfileImage();
                            // Appended at the end regardless of page order; the empty text is
                            // hidden since the list now has an item.
                            groups.add(newGroup);
                            groupsAdapter.notifyDataSetChanged();
                            holder.emptyText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                // The create dialog's Done checks this layout's visibility to refuse a second
                // submit while it shows.
                if (isLoading) {
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }
}
