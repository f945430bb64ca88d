/*
 * Loads one page of the profile's broadcast list into ProfileFragment. Page 1 replaces
 * fragment.broadcasts and builds a new ProfileImagePagerAdapter, while later pages append to the
 * list and notify the existing adapter. The no-data text and the pager and recent layouts are
 * toggled from the list size. Only page 1 drives the progress layout and the swipe-refresh
 * indicator.
 */
package app.profile;

import android.view.View;

import app.model.Broadcast;
import app.net.callback.ApiCallback;
import app.social.ui.ProfileImagePagerAdapter;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListCallback implements ApiCallback {
     private final ProfileFragment fragment;
     private final int pageIndex;

    public LiveListCallback(ProfileFragment fragment,int pageIndex) {
        this.fragment=fragment;
        this.pageIndex=pageIndex;
    }

    @Override
    public void onSuccess(String response) {
        if (response != null && !response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                // A missing status counts as false: the list is kept, but the visibility below is
                // still recomputed.
                boolean status = object.has("status") && object.getString("status").equalsIgnoreCase("true");
                if (status) {
                    ArrayList<Broadcast> broadcastList = Broadcast.fromJsonArray(object.getJSONArray("result"));
                    // The list is cleared only after the page parsed, so a bad page 1 reply keeps
                    // the old entries.
                    if (pageIndex == 1) {
                        fragment.broadcasts.clear();
                    }
                     fragment.broadcasts.addAll(broadcastList);
                }
                // Visibility depends on the whole list, not on this page, e.g. an empty page 2
                // after 5 entries keeps the pager shown.
                if ( fragment.broadcasts.size() == 0) {
                    fragment.views.noDataText.setVisibility(View.VISIBLE);
                } else {

                    fragment.views.noDataText.setVisibility(View.GONE);
                }
                fragment.views.pagerLayout.setVisibility( fragment.broadcasts.size() < 1 ? View.GONE : View.VISIBLE);
                fragment.views.recentLayout.setVisibility( fragment.broadcasts.size() < 1 ? View.GONE : View.VISIBLE);
                // Page 1 builds a new adapter over the whole list; a later page tells it the list grew.
                if (pageIndex > 1 && fragment.views.pagerAdapter != null) {
                    fragment.views.pagerAdapter.notifyDataSetChanged();
                } else {
                    // This branch also runs for a later page when no adapter exists yet, so the
                    // pager always ends up with an adapter over the full list.
                    fragment.views.pagerAdapter = new ProfileImagePagerAdapter( fragment.getActivity(),  fragment.broadcasts);
                    fragment.views.imagePager.setAdapter( fragment.views.pagerAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Later pages load without the progress overlay or the refresh indicator.
        if (pageIndex == 1) {
            if (isLoading) {
                 fragment.views.progressLayout.setVisibility(View.VISIBLE);
            } else {
                // When page 1 finishes loading, a pull-to-refresh spinner is stopped together with
                // the progress layout.
                if ( fragment.views.swipeRefresh.isRefreshing()) {
                     fragment.views.swipeRefresh.setRefreshing(false);
                }
                 fragment.views.progressLayout.setVisibility(View.GONE);
            }
        }

    }
}
