/*
 * Shows one group's page. The page has a header, the member list with the group's creator first,
 * and actions that depend on whether the current user created the group. onCreateView builds a
 * GroupDetailHolder, whose constructor binds views, wires clicks and starts loadGroupInfo, so
 * groupId, groupName and creatorId must be set on the fragment before its view is created. Rename,
 * leave and delete each confirm, send one request, and on success refresh the GroupsFragment held
 * in listener and pop the back stack. The add-member dialog pages through followers, preselects
 * those already in members and sends the ticked ids, after which the member list is reloaded.
 */
package app.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Contact;
import app.model.GroupMember;
import app.net.CreateGroupRequest;
import app.net.FollowersListRequest;
import app.net.GroupDeleteRequest;
import app.net.GroupViewRequest;
import app.net.LeaveGroupRequest;
import app.net.callback.ApiCallback;
import app.social.ui.FollowersAdapter;
import app.social.ui.GroupMembersAdapter;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.Marker;

import common.util.DebugLog;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Group detail page. */
public class GroupDetailFragment extends Fragment {

    /** The views holder. */
    public GroupDetailHolder holder;

    /** The params. */
    public String groupId, groupName, creatorId;
    /**
     * Followers page most recently requested. It is reset to 1 each time the add-member dialog
     * opens, raised by the scroll listener, and lowered again by loadFollowers when that page
     * fails.
     */
    public int page = 1;

    /**
     * Adapter over members. It is created in the holder constructor, and loadGroupInfo clears and
     * notifies it around each refill.
     */
    public GroupMembersAdapter membersAdapter;
    /**
     * Adapter for the add-member dialog, replaced each time the dialog opens. loadFollowers
     * notifies it after appending a page.
     */
    public FollowersAdapter followersAdapter;

    /** The members. */
    public ArrayList<GroupMember> members;
    /**
     * Followers shown in the add-member dialog. A new list is created on every open, loadFollowers
     * appends each page to it, and the done button reads each entry's favorite flag from it.
     */
    public ArrayList < Contact > followers;

    /**
     * Must be a GroupsFragment whenever back is pressed or a rename, leave or delete succeeds,
     * because those paths cast it to that type to call refreshGroups.
     */
    public Marker listener;

    /**
     * Item count seen when the last page arrived. The scroll listener compares the adapter's count
     * with it to tell that a requested page has landed, which then allows the next request.
     */
    public int previousTotal = 0;
    /** True while a page is loading. */
    public boolean isLoading;

    /** The visible threshold. */
    public int visibleThreshold = 1;

    /** The total item count. */
    public int totalItemCount;

    /** The visible item count. */
    public int visibleItemCount;

    /** The first visible item. */
    public int firstVisibleItem;


    /** The loading more. */
    public boolean loadingMore = true;


    /**
     * Held in a field so the allow button's click handler can dismiss the same dialog it belongs
     * to.
     */
    public Dialog permissionDialog;

    /**
     * Show permission dialog.
     */
    public void showPermissionDialog() {
        // Builds and shows the explanation dialog used when the go-live button finds any of its
        // permissions missing.
        permissionDialog = new Dialog(getActivity(), R.style.NewDialog);
        permissionDialog.setContentView(R.layout.permission_dialog);

        Window window = permissionDialog.getWindow();

        window.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // The window is dimmed at 0.7 behind the dialog. FLAG_DIM_BEHIND is what makes the
        // dimAmount take effect.
        permissionDialog.getWindow().getAttributes().dimAmount = 0.7f;
        permissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView locationIcon = permissionDialog.findViewById(R.id.locationIcon);
        TextView cameraIcon = permissionDialog.findViewById(R.id.cameraIcon);
        TextView folderIcon = permissionDialog.findViewById(R.id.folderIcon);
        TextView microphoneIcon = permissionDialog.findViewById(R.id.microPhoneIcon);

        TextView permRequired = permissionDialog.findViewById(R.id.perm_required);
        TextView descPerm = permissionDialog.findViewById(R.id.descPerm);
        TextView allowPermission = permissionDialog.findViewById(R.id.txtAllowPermission);

        // The four icon views use the icon font; the three text views below use the regular font.
        locationIcon.setTypeface(FontManager.getInstance(getActivity()).getIconFont());
        cameraIcon.setTypeface(FontManager.getInstance(getActivity()).getIconFont());
        folderIcon.setTypeface(FontManager.getInstance(getActivity()).getIconFont());
        microphoneIcon.setTypeface(FontManager.getInstance(getActivity()).getIconFont());

        permRequired.setTypeface(FontManager.getInstance(getActivity()).getRegularFont());
        descPerm.setTypeface(FontManager.getInstance(getActivity()).getRegularFont());
        allowPermission.setTypeface(FontManager.getInstance(getActivity()).getRegularFont());

        allowPermission.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog closes first. The tap then either asks for the same six permissions
                // the go-live button checks, with request code 1, or, if all are already granted,
                // starts the group broadcast screen directly.
                permissionDialog.dismiss();
                String[] params = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.RECORD_AUDIO };

                if (!hasPermissions(params)) {
                    ActivityCompat.requestPermissions(getActivity(), params, 1);
                } else {
                    startActivity(PreBroadcastActivity.createGroupIntent(getActivity(), groupId, groupName));
                }
            }
        });

        permissionDialog.show();
    }




    /**
     * Fetches the group and rebuilds the member list, with the creator first and then every entry
     * from member_details. It runs when the page opens and again after members are added.
     * progressLayout is shown while the request is in flight.
     */
    public final void loadGroupInfo(final String groupId, final RelativeLayout progressLayout) {

        new GroupViewRequest(groupId).execute(new ApiCallback() {

            @Override
            public void onSuccess(String successString) {

                // A null or empty response is ignored without a message. Only onError shows a
                // toast.
                if ((successString != null) &&!successString.equals("")) {

                    try {
                        JSONObject object = new JSONObject(successString);

                        // A missing or false status leaves the current list untouched.
                        boolean status = object.has("status") && object.getBoolean("status");

                        if (status) {

                            JSONObject result = object.has("result") ? object.getJSONObject("result") : null;
                            String createdBy = result.has("group_created_by") ? result.getString("group_created_by") : "";
                            String name = result.has("owner_username") ? result.getString("owner_username") : "";
                            String photoUrl = result.has("owner_profile_pic") ? result.getString("owner_profile_pic") : "";
                            String gname = result.has("group_name") ? result.getString("group_name") : "";
                            String type = result.has("type") ? result.getString("type") : "";
                            // The creator is built from the owner fields and added before the
                            // parsed members, so it always sits at position 0. Missing keys become
                            // empty strings.
                            GroupMember m = new GroupMember();

                            m.id = createdBy;
                            m.name = name;
                            m.photoUrl = photoUrl;

                            // The adapter's list is cleared and redrawn before the refill, so a
                            // reload does not stack a second copy of the rows.
                            membersAdapter.members.clear();
                            membersAdapter.notifyDataSetChanged();
                            members.add(m);

                            // parseMembers re-reads status and result from the same object. If
                            // parsing fails partway, it returns the members parsed so far, and
                            // only those are added.
                            ArrayList<GroupMember> membersList = parseMembers(object);

                            for (int i = 0; i < membersList.size(); i++) {
                                members.add(membersList.get(i));
                            }

                            // One notify after all rows are added. The list is redrawn once rather
                            // than once per member.
                            membersAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoading(boolean isLoading) {

                if (isLoading) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }
        });
    }




    /**
     * Opens a full-screen, transparent-background rename dialog prefilled with the current
     * groupName. Only a non-empty name, as judged by DebugLog.isEmpty, closes it and is sent.
     */
    public final void showRenameDialog(final String groupId, final RelativeLayout progressLayout) {
        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.getWindow().setLayout(ListPopupWindow.MATCH_PARENT, ListPopupWindow.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final CompatEditText nameInput = (CompatEditText) dialog.findViewById(R.id.rename_grp);
        final CompatTextView okButton = (CompatTextView) dialog.findViewById(R.id.rename_ok);

        nameInput.setText(groupName);
        okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry keeps the dialog open and shows a toast, so the user can type
                    // again.
                    if (DebugLog.isEmpty(nameInput)) {
                        AppUtils.showToast(R.string.str_rename_group);
                    } else {
                        dialog.dismiss();
                        renameGroup(groupId, nameInput.getText().toString(), progressLayout);
                    }
                }
            });
    }




    /**
     * Renames by sending a CreateGroupRequest with the existing groupId, the new name and an empty
     * member string. On success it shows the server message, refreshes the groups list and leaves
     * this page.
     */
    public final void renameGroup(String groupId, String name, final RelativeLayout progressLayout) {

        new CreateGroupRequest(name, CreateGroupRequest.MemberType.users, "", groupId).execute(new ApiCallback() {
                @Override
                public void onSuccess(String successString) {
                    if ((successString != null) &&!successString.equals("")) {
                        try {
                            JSONObject object = new JSONObject(successString);
                            // getBoolean throws when status is missing. The catch below swallows
                            // that, so the page stays open and nothing is shown.
                            boolean status = object.getBoolean("status");

                            if (status) {
                                AppUtils.showToast(object.getString("message"));
                                ((GroupsFragment) listener).refreshGroups(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoading(boolean isLoading) {

                    if (isLoading) {
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                }
            });
    }




    /**
     * Confirmation for leaving the group. Yes dismisses and calls removeGroup; No only dismisses.
     */
    public final void showRemoveGroupDialog(final String groupId, final RelativeLayout progressLayout) {
        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_popup);
        dialog.getWindow().setLayout(ListPopupWindow.MATCH_PARENT, ListPopupWindow.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final CompatTextView confirmTxt = (CompatTextView) dialog.findViewById(R.id.confirm_txt);
        final Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
        final Button noButton = (Button) dialog.findViewById(R.id.btn_no);

        confirmTxt.setText(AppUtils.getString(R.string.str_Val_remove_this_group));
        yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    removeGroup(groupId, progressLayout);
                }
            });
        noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
    }




    /**
     * Sends a LeaveGroupRequest. On a true status it shows the server message, refreshes the
     * groups list and pops this page; a false status changes nothing.
     */
    public final void removeGroup(String groupId, final RelativeLayout progressLayout) {

        new LeaveGroupRequest(groupId).execute(new ApiCallback() {

                @Override
                public void onSuccess(String successString) {
                    if ((successString != null) &&!successString.equals("")) {
                        try {
                            JSONObject object = new JSONObject(successString);
                            boolean status = object.getBoolean("status");

                            if (status) {
                                AppUtils.showToast(object.getString("message"));
                                ((GroupsFragment) listener).refreshGroups(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoading(boolean isLoading) {

                    if (isLoading) {
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                }
            });
    }




    /**
     * Sends a GroupDeleteRequest and handles the reply the same way as removeGroup: a message, a
     * groups refresh and a pop on success, and a retry toast on error.
     */
    public final void deleteGroup(String groupId, final RelativeLayout progressLayout) {

        new GroupDeleteRequest(groupId).execute(new ApiCallback() {

                @Override
                public void onSuccess(String successString) {
                    if ((successString != null) &&!successString.equals("")) {
                        try {
                            JSONObject object = new JSONObject(successString);
                            boolean status = object.getBoolean("status");

                            if (status) {
                                AppUtils.showToast(object.getString("message"));
                                ((GroupsFragment) listener).refreshGroups(true);
                                getActivity().getSupportFragmentManager().popBackStack();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoading(boolean isLoading) {

                    if (isLoading) {
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                }
            });
    }




    /** Parses the members. */
    public final ArrayList < GroupMember > parseMembers(JSONObject object) {
        ArrayList < GroupMember > members = new ArrayList < GroupMember > ();

        try {
            boolean status = object.has("status") && object.getBoolean("status");

            if (status) {

                JSONObject result = object.has("result") ? object.getJSONObject("result") : null;
                JSONArray array = result.has("member_details") ? result.getJSONArray("member_details") : null;

                for (int i = 0; i < array.length(); i++) {
                    GroupMember grpMembers = new GroupMember();
                    JSONObject innerObj = array.getJSONObject(i);

                    grpMembers.id = innerObj.has("user_id") ? innerObj.getString("user_id") : "";
                    grpMembers.photoUrl = innerObj.has("profile_pic") ? innerObj.getString("profile_pic") : "";
                    grpMembers.name = innerObj.has("user_name") ? innerObj.getString("user_name") : "";
                    members.add(grpMembers);
                }
            }
        } catch (Exception e) {
            // Exceptions are caught here, so callers always get a list. It may be shorter than
            // member_details if an entry failed to parse.
            e.printStackTrace();
        }

        return members;
    }

    /** Parses the followers. */
    public final ArrayList < Contact > parseFollowers(JSONObject object) {
        ArrayList < Contact > followers = new ArrayList <>();

        try {
            // A missing status, or any value other than true, returns an empty list. loadFollowers
            // then shows the no-data text only if nothing was loaded before.
            boolean status = object.has("status") && object.getString("status").equalsIgnoreCase("true");

            if (status) {
                JSONArray array = object.getJSONArray("result");

                for (int i = 0; i < array.length(); i++) {
                    Contact contact = new Contact();
                    JSONObject innerObj = array.getJSONObject(i);

                    contact.id = innerObj.has("user_id") ? innerObj.getString("user_id") : null;
                    contact.name = innerObj.has("name") ? innerObj.getString("name") : null;
                    contact.phone = innerObj.has("profile_pic") ? innerObj.getString("profile_pic") : null;

                    String followerStatus = innerObj.has("follower_status") ? innerObj.getString("follower_status") : null;
                    String privateStatus = innerObj.has("is_private") ? innerObj.getString("is_private") : null;

                    contact.photoUrl = innerObj.has("user_follow_status") ? innerObj.getString("user_follow_status") : null;

                    contact.favorite = false;
                    followers.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return followers;
    }

    /**
     * Show add member dialog.
     *
     * @param groupName the group name
     * @param groupId   the group id
     */
    public final void showAddMemberDialog(final String groupName, final String groupId) {
        // A fresh list is made on each open, so followers from an earlier opening are not carried
        // over.
        followers = new ArrayList <>();
        FragmentActivity activity = getActivity();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.addmember_dialog);
        dialog.show();

        CompatImageView backButton = (CompatImageView) dialog.findViewById(R.id.addmemb_popup_back);
        final RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.followers_Recycler);
        final CompatTextView noDataText = (CompatTextView) dialog.findViewById(R.id.memb_txtNoData);
        ProgressWheel progressLoader = dialog.findViewById(R.id.progress_wheel_bottom);
        final RelativeLayout progressLayout = (RelativeLayout) dialog.findViewById(R.id.progress_lay);
        CompatTextView done_txt = (CompatTextView) dialog.findViewById(R.id.done_txt);


        final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recycler.setLayoutManager(manager);
        recycler.setHasFixedSize(true);
        recycler.scrollToPosition(0);
        recycler.setNestedScrollingEnabled(false);

        activity = getActivity();

        // The adapter is given the same list object that loadFollowers appends to, so one notify
        // after each page is enough to show the new rows.
        final ArrayList < Contact > myData = followers;

        followersAdapter = new FollowersAdapter(activity, myData);
        recycler.setAdapter(followersAdapter);
        // The paging fields belong to the fragment, not the dialog, so they are reset here before
        // the first request. Reopening then starts again at page 1 with the gate open.
        page = 1;
        previousTotal = 0;
        loadingMore = true;
        // Only page 1 is requested up front. Later pages are requested from onScrolled.
        loadFollowers(progressLayout, progressLoader, page, noDataText);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The counts are refreshed on every scroll event and drive the two checks
                    // below.
                    visibleItemCount = recycler.getChildCount();
                    totalItemCount = manager.getItemCount();
                    firstVisibleItem = manager.findFirstVisibleItemPosition();

                    // The gate stays shut until the adapter holds more items than it did at the
                    // last arrival. For example, previousTotal 0 and totalItemCount 10 open it and
                    // set previousTotal to 10.
                    if (loadingMore) {
                        if (totalItemCount > previousTotal) {
                            loadingMore = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // With 10 items, 6 on screen, the first visible at 3 and visibleThreshold 1,
                    // 10 - 6 = 4 and 3 + 1 = 4, so the next page is requested. At first visible 2
                    // it is not requested yet.
                    if (!loadingMore && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
                        // End has been reached
                        page++;
                        isLoading = false;
                        // The bottom wheel shows while a later page loads. loadFollowers hides it
                        // on success or on error.
                        progressLoader.setVisibility(View.VISIBLE);
                        loadFollowers(progressLayout, progressLoader, page, noDataText);
                        // This blocks further requests until the item count grows past
                        // previousTotal. If a page comes back empty the count never grows, so no
                        // later page is requested while this dialog is open.
                        // A failed request lifts the block too.
                        loadingMore = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {}
            });

        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        done_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collects the ids of every follower whose favorite flag is set, which
                    // includes those preselected because they are already members.
                    StringBuilder selectedContactIds = new StringBuilder();

                    for (int i = 0; i < followers.size(); i++) {

                        if (followers.get(i).favorite) {
                            selectedContactIds.append(followers.get(i).id);
                            selectedContactIds.append(",");
                        }
                    }

                    if (selectedContactIds.length() == 0) {
                        AppUtils.showToast(R.string.str_toast_select_members);
                    } else {
                        // The trailing comma is removed, so ids 7 and 9 give "7,9," and then
                        // "7,9". The length check above guarantees there is at least one character
                        // to remove.
                        selectedContactIds.deleteCharAt(selectedContactIds.length() - 1);
                        addMembers(groupName, groupId, selectedContactIds.toString(), progressLayout, dialog);
                    }
                }
            });
    }

    /** Load Followers. */
    public final void loadFollowers(final RelativeLayout progressLayout, final ProgressWheel progressLoader, final int page, final CompatTextView noDataText) {

        new FollowersListRequest("", "", DebugLog.getPageParam("", page), "").execute(new ApiCallback() {

                @Override
                public void onSuccess(String successString) {
                    if ((successString != null) &&!successString.equals("")) {
                        try {
                            JSONObject object = new JSONObject(successString);
                            ArrayList < Contact > list = parseFollowers(object);

                            for (int i = 0; i < list.size(); i++) {
                                // New entries are appended, not replacing the list. The scroll
                                // listener relies on that growth to open its gate.
                                followers.add(list.get(i));
                            }

                            // Followers who are already members start out selected.
                            for (int i = 0; i < followers.size(); i++) {
                                boolean check = false;

                                for (int j = 0; j < members.size(); j++) {
                                    if (members.get(j).id.equalsIgnoreCase(followers.get(i).id)) {
                                        check = true;
                                    }
                                }

                                if (check == true) {
                                    followers.get(i).favorite = true;
                                }
                            }

                            // The no-data text depends on the total loaded so far. An empty later
                            // page does not show it once earlier pages have rows.
                            if (followers.size() > 0) {
                                noDataText.setVisibility(View.GONE);
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                            }

                            // Hides only the bottom paging wheel. The progressLayout overlay is
                            // handled by onLoading.
                            progressLoader.setVisibility(View.GONE);
                            followersAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoading(boolean isLoading) {

                    if (isLoading) {
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                    progressLoader.setVisibility(View.GONE);
                    // The failed page is asked for again on the next scroll to the end.
                    if (page > 1 && page == GroupDetailFragment.this.page) {
                        GroupDetailFragment.this.page--;
                        loadingMore = false;
                    }
                }
            });
    }

    /** Adds the selected members to the group. */
    public final void addMembers(String groupName, String groupId, String members, final RelativeLayout progressLayout, final Dialog dialog) {

        new CreateGroupRequest(groupName, CreateGroupRequest.MemberType.users, members, groupId).execute(new ApiCallback() {

                @Override
                public void onSuccess(String successString) {
                    if ((successString != null) &&!successString.equals("")) {
                        try {
                            JSONObject object = new JSONObject(successString);
                            boolean status = object.getBoolean("status");

                            if (status) {
                                AppUtils.showToast(object.getString("message"));
                                dialog.dismiss();
                                // The fragment's own list is emptied before the reload.
                                // loadGroupInfo also clears the adapter's list before refilling.
                                GroupDetailFragment.this.members.clear();
                                loadGroupInfo(groupId, progressLayout);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoading(boolean isLoading) {

                    if (isLoading) {
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder's constructor does all setup and starts the group request. Nothing else is
        // needed here before the root view is returned.
        holder = new GroupDetailHolder(inflater.inflate(R.layout.group_detailpage, container, false));

        return holder.root;
    }

    /** Group detail holder. */
    public class GroupDetailHolder {

        /** The root view. */
        public final View root;

        /** The back button. */
        public CompatImageView backButton;

        /** The group name text. */
        public CompatTextView groupNameText;

        /** The more button. */
        public CompatImageView moreButton;

        /** The add member button. */
        public CompatTextView addMemberButton;

        /** The progress layout. */
        public RelativeLayout progressLayout;

        /** The members recycler. */
        public RecyclerView membersRecycler;

        /**
         * Go-live row, shown only to the group's creator.
         */
        public LinearLayout goLiveLayout;

        /**
         * Binds the views and sets up the page.
         *
         * @param viewToolbar the root view.
         */
        public GroupDetailHolder(View viewToolbar) {
            // Runs during onCreateView and reads the fragment's groupId, groupName and creatorId.
            // These must already be set, and groupName must be non-null for the replace below.
            this.root = viewToolbar;
            backButton = (CompatImageView) root.findViewById(R.id.grp_popup_back);
            groupNameText = (CompatTextView) root.findViewById(R.id.grp_name);
            moreButton = (CompatImageView) root.findViewById(R.id.grp_more);
            addMemberButton = (CompatTextView) root.findViewById(R.id.add_memb);
            progressLayout = (RelativeLayout) root.findViewById(R.id.progress_lay);
            membersRecycler = (RecyclerView) root.findViewById(R.id.grp_memb_Recycler);
            goLiveLayout = (LinearLayout) root.findViewById(R.id.layoutGoLive);

            // The add-member button and go-live row are shown only when creatorId is non-null and
            // DebugLog.isCurrentUser reports it as the current user. Every other case hides both.
            if ((creatorId != null) && DebugLog.isCurrentUser(creatorId)) {

                addMemberButton.setVisibility(View.VISIBLE);
                goLiveLayout.setVisibility(View.VISIBLE);

            } else {

                addMemberButton.setVisibility(View.GONE);
                goLiveLayout.setVisibility(View.GONE);

            }

            // Any %20 in the stored name is shown as a space, so "My%20Group" displays as "My
            // Group".
            groupNameText.setText(groupName.replace("%20", " "));

            final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            membersRecycler.setLayoutManager(manager);
            membersRecycler.setHasFixedSize(true);
            membersRecycler.scrollToPosition(0);
            membersRecycler.setNestedScrollingEnabled(false);

            // The member list is created here, at view creation. The add-member dialog, which
            // reads members to preselect, can only open after this.
            members = new ArrayList < GroupMember > ();

            final FragmentActivity activity = getActivity();
            final ArrayList < GroupMember > myData = members;
            final FragmentManager fm = getFragmentManager();

            membersAdapter = new GroupMembersAdapter(activity, myData, fm);
            membersRecycler.setAdapter(membersAdapter);

            // The request runs asynchronously. Its reply fills members through membersAdapter
            // after the listeners below are set.
            loadGroupInfo(groupId, progressLayout);
            // Back refreshes the groups list with false, unlike the true used after a rename,
            // leave or delete, and then leaves this page.
            backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((GroupsFragment) listener).refreshGroups(false);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

            moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu's items depend on creatorId, and the actions it starts report
                        // progress on this page's progressLayout.
                        showGroupMenu(progressLayout);

                    }
                });

            addMemberButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showAddMemberDialog(groupName, groupId);
                    }
                });

            TextView goLiveTxt = root.findViewById(R.id.goLiveToGroup);

            goLiveTxt.setTypeface(App.getFontManager().getRegularFont());

            TextView txtMembers = root.findViewById(R.id.txtMembers);

            txtMembers.setTypeface(App.getFontManager().getRegularFont());
            addMemberButton.setTypeface(App.getFontManager().getRegularFont());
            goLiveTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] params = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO };

                        // With any of the six permissions missing, the explanation dialog opens
                        // instead of the broadcast. Its allow button then asks for them.
                        if (!hasPermissions(params)) {
                            showPermissionDialog();
                        } else {

                            // The live type is stored as group before the broadcast screen opens
                            // with this group's id and name.
                            AppPreferences.getInstance(getActivity()).setLiveType("group");
                            startActivity(PreBroadcastActivity.createGroupIntent(getActivity(), groupId, groupName));
                        }
                    }
                });
        }
    }

    /**
     * Returns true if all provided permissions are granted.
     *
     * @param permissions the permissions
     * @return boolean
     */
    public boolean hasPermissions(String[] permissions) {

        // A null array counts as all granted, and so does an empty one. The loop returns false at
        // the first permission not granted.
        if (permissions != null) {

            for (String permission : permissions) {

                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Show group menu.
     *
     * @param progressLayout the progress layout
     */
    public final void showGroupMenu(final RelativeLayout progressLayout) {
        // Full-screen, transparent-background menu whose items depend on whether the current user
        // created the group.
        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.group_menu);
        dialog.getWindow().setLayout(ListPopupWindow.MATCH_PARENT, ListPopupWindow.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final LinearLayout rename_grp = (LinearLayout) dialog.findViewById(R.id.rename_linear);
        final LinearLayout leave_grp = (LinearLayout) dialog.findViewById(R.id.leave_linear);
        final LinearLayout delete_grp = (LinearLayout) dialog.findViewById(R.id.delete_linear);
        final LinearLayout history = (LinearLayout) dialog.findViewById(R.id.history_linear);

        // The creator sees rename, delete and history. Anyone else sees leave and history.
        if (DebugLog.isCurrentUser(creatorId)) {
            rename_grp.setVisibility(View.VISIBLE);
            leave_grp.setVisibility(View.GONE);
            history.setVisibility(View.GONE);
            delete_grp.setVisibility(View.VISIBLE);
            history.setVisibility(View.VISIBLE);
        } else {
            rename_grp.setVisibility(View.GONE);
            leave_grp.setVisibility(View.VISIBLE);
            delete_grp.setVisibility(View.GONE);
            history.setVisibility(View.VISIBLE);
        }

        rename_grp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    showRenameDialog(groupId, progressLayout);
                }
            });

        leave_grp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    showRemoveGroupDialog(groupId, progressLayout);
                }
            });

        delete_grp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    showDeleteGroupDialog(groupId, progressLayout);
                }
            });

        history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // The history screen is opened for the group's creator and this group,
                    // replacing the content of mainMenuContainer.
                    BroadcastListFragment historyFragment = new BroadcastListFragment();

                    historyFragment.userId = creatorId;
                    historyFragment.groupId = groupId;
                    HomeActivity.replaceFragment(getFragmentManager(), historyFragment, R.id.mainMenuContainer);
                }
            });
    }

    /** Delete group dialog. */
    public final void showDeleteGroupDialog(final String groupId, final RelativeLayout progressLayout) {
        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_popup);
        dialog.getWindow().setLayout(ListPopupWindow.MATCH_PARENT, ListPopupWindow.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final CompatTextView confirmTxt = (CompatTextView) dialog.findViewById(R.id.confirm_txt);
        final Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
        final Button noButton = (Button) dialog.findViewById(R.id.btn_no);

        confirmTxt.setText(AppUtils.getString(R.string.str_val_delete_confirmation));
        yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    deleteGroup(groupId, progressLayout);
                }
            });
        noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
    }

    /** Releases the page's views. */
    @Override
    public void onDestroyView() {
        // The drawables under the root view are released while the views still exist, before the
        // framework tears them down.
        AppUtils.unbindDrawables(holder.root);
        super.onDestroyView();
    }


}
