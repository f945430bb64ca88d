/*
 * Shows the list of users who can receive the gift chosen in the host sheet. It also checks that
 * the user has enough coins before handing the send to the host. The host's selected grid item and
 * unit count drive the cost, and the send itself is left to host.sendGift.
 */
package app.gift.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserSummary;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

import java.util.ArrayList;

public class GiftUserFragment extends Fragment  {

    /**
     * The creator must assign this before the back or send button is pressed, because both
     * handlers dereference it.
     */
    public GiftBottomSheet host;
    public ArrayList<UserSummary> users =new ArrayList<>();
    public UserListViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views, adapter and listeners are rebuilt each time the fragment creates its view.
        views = new UserListViews(inflater.inflate(R.layout.gift_user_list_fragment, container,
                false));
        return views.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class UserListViews {
        public final View rootView;
        public final View backButton;
        public final RecyclerView recycler;
        public final TextView sendButton;

        public final LinearLayoutManager layoutManager;
        public final GiftUserAdapter adapter;

        /**
         * This runs from onCreateView, so getActivity is available for the layout manager.
         */
        public UserListViews(View v){

            rootView=v;
            backButton = v.findViewById(R.id.btnBack);
            recycler = v.findViewById(R.id.recycler);
            sendButton = v.findViewById(R.id.btnSend);

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            adapter =new GiftUserAdapter(users);

            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(adapter);

            backButton.setOnClickListener(view->{
                // Shows the host's gift list again before this fragment is popped off the back
                // stack.
                host.views.giftListLayout.setVisibility(View.VISIBLE);
                getParentFragmentManager().popBackStack();
            });

            sendButton.setOnClickListener(view->{
                ArrayList<String> userIds=adapter.getSelectedIds();
                // With no receivers selected, a toast is shown and no coin check or send happens.
                if(userIds.isEmpty()){
                    AppUtils.showToast(R.string.msg_select_broadcaster);
                }else {
                    Gift selectedGift=host.views.gridAdapter.selectedItem;
                    // For example, a gift of 10 credits with 3 units gives 30. Two receivers then
                    // need 60, which exceeds a balance of 50 and opens the dialog.
                    int totalCoins=selectedGift.getCreditAmount()* host.selectedUnits;
                    // every selected receiver gets the gift, so the cost scales with the receiver count
                    if((userIds.size()*totalCoins)>App.getPreferences().getCoins()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(AppUtils.getString(R.string.str_dont_have_coins));
                        // Purchase closes the dialog and the host sheet, raises HomeActivity's
                        // static pendingProfileFragment flag, and finishes the activity. Cancel
                        // only closes the dialog and keeps the selection.
                        builder.setPositiveButton(AppUtils.getString(R.string.str_purchase), (dialog, which) -> {
                            dialog.dismiss();
                            host.dismiss();
                            HomeActivity.pendingProfileFragment =true;
                            getActivity().finish();
                        });
                        builder.setNegativeButton(AppUtils.getString(R.string.str_report_cancel), (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.show();
                    }else {
                        // Passes the host's entityId and unit count along, and this fragment sends
                        // nothing itself.
                        host.sendGift(host.entityId,userIds,selectedGift,host.selectedUnits);
                    }
                }
            });

        }
    }
}
