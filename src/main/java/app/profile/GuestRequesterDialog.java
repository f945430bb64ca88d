/*
 * Shows two user lists in a bottom sheet that opens fully expanded and dismisses itself once it is
 * swiped hidden. setupDialog inflates the layout, makes the sheet container transparent, hooks
 * sheetCallback into its behavior and builds RequesterViews. RequesterViews binds guests and
 * waitingList to the two recyclers and writes both counts once. The caller therefore fills guests,
 * waitingList, guestAdapterData and listener before the dialog is shown. Row taps that reach this
 * dialog as an ItemListener come to onItemClick, which passes a UserSummary on to listener.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserSummary;
import app.social.ui.GuestListAdapter;
import app.social.ui.WaitingListAdapter;
import app.types.ItemListener;
import app.util.Constants;

import com.fenleto.liveplus.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import common.util.DebugLog;
import core.UserItem;

import java.util.ArrayList;

public class GuestRequesterDialog extends BottomSheetDialogFragment implements ItemListener
{
    // Dismisses the dialog once the sheet is hidden
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // Only STATE_HIDDEN acts; every other state, including collapsed, leaves the dialog
            // open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

    };

    public ArrayList<UserItem> guests = new ArrayList<>();
    /**
     * Handed by value to the WaitingListAdapter in RequesterViews, so assigning it after
     * setupDialog has run does not reach that adapter.
     */
    public WaitingListAdapter.ActionListener guestAdapterData = null;
    /**
     * Null until setupDialog builds it.
     */
    public RequesterViews views = null;
    public ArrayList<UserItem> waitingList = new ArrayList<>();
    /**
     * Receives the converted row taps; while it is null, onItemClick does nothing beyond the cast.
     */
    public ItemListener<UserSummary> listener = null;

    public GuestRequesterDialog()
    {

    }

    @Override
    public void onViewCreated(View view, Bundle _savedInstanceState) {
        // Forces the sheet fully open as soon as the view exists, so both lists show without a
        // drag.
        BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onItemClick(Object item, int position, Object[] data) {
        // The cast comes before the null check, so an item that is not a UserItem throws
        // ClassCastException even when listener is null.
        UserItem user = (UserItem) item;
        if (listener != null) {
            UserSummary summary = new UserSummary();
            summary.userId = user.userId;
            summary.name = user.userName;

            // The avatar URL is derived from the user id through Constants.imageUrl, not taken
            // from the UserItem.
            summary.avatarUrl = Constants.imageUrl(summary.getUserId());
            listener.onItemClick(summary, position);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog bottomSheetDialog, int style) {

        super.setupDialog(bottomSheetDialog, style);
        // Inflated with a null parent and then set as the dialog content; only after
        // setContentView does the view have the sheet container as its parent, which the next
        // lines use.
        View appointmentBottomSheetView = View.inflate(getContext(), R.layout.fragment_guest_requester_dialog, null);
        bottomSheetDialog.setContentView(appointmentBottomSheetView);
        views = new RequesterViews(appointmentBottomSheetView);
        ((View)appointmentBottomSheetView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The cast assumes that container sits in a CoordinatorLayout, as the material
        // BottomSheetDialog arranges; its BottomSheetBehavior then reports state changes to
        // sheetCallback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) appointmentBottomSheetView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(sheetCallback);
        }
    }

    public class RequesterViews
    {
        public final View root;
        public final TextView waitingCountView;
        public final RecyclerView waitingRecycler;
        public final RecyclerView guestRecycler;
        public final TextView guestCountView;
        public final GuestRequesterDialog fragment;

        public LinearLayoutManager guestLayoutManager;
        public GuestListAdapter waitingAdapter;

        public LinearLayoutManager waitingLayoutManager;
        public WaitingListAdapter guestAdapter;
        /**
         * Runs once from setupDialog and reads the dialog's lists and guestAdapterData at that
         * moment; the count texts are written only here, so they do not follow later list changes.
         */
        public RequesterViews(View root)
        {
            fragment = GuestRequesterDialog.this;
            this.root = root;
            waitingCountView = root.findViewById(R.id.txtWaitingListCount);
            TextView noWaitingView = root.findViewById(R.id.txtNoWaiting);
            RelativeLayout waitingListView = root.findViewById(R.id.layoutWaitingList);
            waitingRecycler = root.findViewById(R.id.recyclerWaiting);
            guestRecycler = root.findViewById(R.id.recyclerGuest);
            TextView noGuestView = root.findViewById(R.id.txtNoGuest);
            guestCountView = root.findViewById(R.id.txtGuestListCount);

            guestLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            // waitingList feeds the horizontal recycler found by recyclerGuest, through a
            // GuestListAdapter that also receives this dialog.
            waitingAdapter = new GuestListAdapter(fragment.waitingList, fragment);
            guestRecycler.setLayoutManager(guestLayoutManager);
            guestRecycler.setHasFixedSize(true);
            guestRecycler.setNestedScrollingEnabled(false);
            guestRecycler.setAdapter(waitingAdapter);

            waitingLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false);
            // guests feeds the vertical recycler found by recyclerWaiting, through a
            // WaitingListAdapter given guestAdapterData, with this dialog set as its itemListener.
            guestAdapter = new WaitingListAdapter(fragment, fragment.guests, fragment.guestAdapterData);
            guestAdapter.itemListener = fragment;
            waitingRecycler.setLayoutManager(waitingLayoutManager);
            waitingRecycler.setHasFixedSize(true);
            waitingRecycler.setNestedScrollingEnabled(false);
            waitingRecycler.setAdapter(guestAdapter);
            int _waitingCount = fragment.guests.size();
            // waitingCountView shows the size of guests in brackets and guestCountView the size of
            // waitingList; for example 3 gives "(3)", while an empty list gives an empty string.
            waitingCountView.setText(_waitingCount > 0 ? DebugLog.concat("(", _waitingCount, ")") : "");
            int _guestCount = fragment.waitingList.size();
            guestCountView.setText(_guestCount > 0 ? DebugLog.concat("(", _guestCount, ")") : "");
        }

    }

}
