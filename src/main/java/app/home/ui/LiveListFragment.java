/*
 * Shows the broadcasts that are live now in a vertical RecyclerView, fed by FeedAdapter over the
 * items list. onCreateView wires the views and the refresh listener, then calls load once, and
 * every pull-to-refresh calls load again. Each load sends a LiveBroadcastsRequest. When the
 * reply's status is "true", the parsed broadcasts are handed to the adapter.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Broadcast;
import app.net.LiveBroadcastsRequest;
import app.net.callback.ApiCallback;
import app.social.ui.FeedAdapter;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live feed's list page: the broadcasts live now, reloaded by pull-to-refresh.
 */
public class LiveListFragment extends Fragment {

    public ArrayList<Broadcast> items = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout progressLayout;
    public TextView noDataText;
    public FeedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activities_fragment, container, false);
        refreshLayout = view.findViewById(R.id.list_refresh);
        progressLayout = view.findViewById(R.id.progress_lay);
        noDataText = view.findViewById(R.id.txtNoData);
        // This list never pages, so the bottom wheel stays hidden for good.
        view.findViewById(R.id.progress_wheel_bottom).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        // One full-width row per broadcast, scrolling top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FeedAdapter(items, getActivity(), false, noDataText);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        load();
        return view;
    }

    public void load() {
        new LiveBroadcastsRequest().execute(new ApiCallback() {
            @Override
            public void onLoading(boolean loading) {
                // The full-screen progress shows only for a load that was not started by a swipe,
                // because a swipe already shows its own spinner. The end of any load hides both.
                progressLayout.setVisibility(loading && !refreshLayout.isRefreshing() ? View.VISIBLE : View.GONE);
                if (!loading) refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "true" (in any case) leaves the list as it was and
                    // shows no message.
                    if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                        adapter.addItems(Broadcast.fromJsonArray(jsonObject.getJSONArray("result")), true);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing result array is only logged, and the list keeps
                    // its rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors only show a retry toast; the list is not touched.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }
        });
    }
}
