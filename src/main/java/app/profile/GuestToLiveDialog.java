/*
 * Shows guests and waiting users as two horizontal lists in a bottom sheet, with a button whose
 * label and visibility depend on the accepting flag and the viewer's role. newInstance stores the
 * lists, flags and GuestActionListener on a new dialog. setupDialog then inflates the layout,
 * makes the sheet container transparent, hooks sheetCallback into the sheet behavior and builds
 * GuestToLiveViews, which reads those fields once. A button tap goes through JoinClickListener to
 * listener.onJoin with this dialog. Row taps reaching onItemClick become UserSummary objects for
 * itemListener, which the caller assigns directly because newInstance does not take it.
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
import app.types.ItemListener;
import app.util.Constants;

import com.fenleto.liveplus.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import common.util.DebugLog;
import core.UserItem;
import app.role.UserRole;

import java.util.ArrayList;

public class GuestToLiveDialog extends BottomSheetDialogFragment implements ItemListener
{
    // Dismisses the dialog once the sheet is hidden
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // Only STATE_HIDDEN acts, so a swipe that hides the sheet also removes the dialog;
            // other states leave it open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

    };

    public ArrayList<UserItem> guests = new ArrayList<>();
    public ArrayList<UserItem> waitingList = new ArrayList<>();
    public GuestToLiveViews views = null;
    public GuestActionListener listener = null;
    /**
     * Chooses the button label: true shows the accept text, false the join text.
     */
    public boolean accepting = false;

    /**
     * Only UserRole.viewer shows the button; any other role, or null passed to newInstance, hides
     * it.
     */
    public UserRole viewerType = UserRole.viewer;
    /**
     * While null, onItemClick only casts the item and does nothing else.
     */
    public ItemListener<UserSummary> itemListener = null;

    public GuestToLiveDialog()
    {

    }

    /** Creates an instance holding the given lists, state and listener
     *
     * @param guests list of guests
     * @param waitingList list of users waiting
     * @param accepting boolean holding whether user is accepting guest or not
     * @param viewerType role of the current user
     * @param listener listener implemented by caller to handle actions
     * @return A composite object of {@link GuestToLiveDialog}
     */
    public static GuestToLiveDialog newInstance(ArrayList<UserItem> guests, ArrayList<UserItem> waitingList, boolean accepting, UserRole viewerType, GuestActionListener listener)
    {
        // Fields are set directly on the new instance and must be in place before the dialog is
        // shown, since GuestToLiveViews reads them during setupDialog.
        GuestToLiveDialog result = new GuestToLiveDialog();

        // A null list becomes a new empty list, so the adapters and counts built from newInstance
        // values get a list; a non-null list is stored by reference.
        result.guests = guests == null ? new ArrayList<UserItem>() : guests;
        result.accepting = accepting;
        result.waitingList = waitingList == null ? new ArrayList<UserItem>() : waitingList;
        // Stored as given; a null here replaces the viewer default and so hides the button.
        result.viewerType = viewerType;
        result.listener = listener;

        return result;
    }

    /**
     * A listener interface implemented by caller to handle actions
     */
    public interface GuestActionListener
    {
        /** Called when User taps Join button
         *
         * @param fragment the dialog
         * @param additionalData Optional params
         */
        void onJoin(GuestToLiveDialog fragment, Object... additionalData);
    }

    @Override
    public void onItemClick(Object item, int position, Object[] data)
    {
        // The cast comes before the null check, so a non-UserItem item throws ClassCastException
        // even when itemListener is null.
        UserItem user = (UserItem) item;
        if (itemListener != null)
        {
            UserSummary summary = new UserSummary();
            summary.userId = user.userId;
            summary.name = user.userName;

            // The avatar URL is derived from the user id through Constants.imageUrl, not read from
            // the UserItem.
            summary.avatarUrl = Constants.imageUrl(summary.getUserId());
            itemListener.onItemClick(summary, position);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle _savedInstanceState) {
        // Opens the sheet fully as soon as its view exists.
        BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog bottomSheetDialog, int style) {

        super.setupDialog(bottomSheetDialog, style);
        // After setContentView the inflated view has the sheet container as its parent, which the
        // next lines read.
        View appointmentBottomSheetView = View.inflate(getContext(), R.layout.fragment_guest_to_live_dialog, null);
        bottomSheetDialog.setContentView(appointmentBottomSheetView);
        views = new GuestToLiveViews(appointmentBottomSheetView);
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

    public class GuestToLiveViews
    {
        public final View root;
        public final TextView joinButton;
        public final TextView guestCountView;

        public final TextView waitingCountView;

        public final RecyclerView guestRecycler;
        public final RecyclerView waitingRecycler;

        public final GuestToLiveDialog fragment;

        public LinearLayoutManager guestLayoutManager;
        public GuestListAdapter guestAdapter;
        public LinearLayoutManager waitingLayoutManager;
        public GuestListAdapter waitingAdapter;

        /**
         * Runs once from setupDialog and reads accepting, viewerType, guests and waitingList at
         * that moment, so later changes to those fields do not show.
         */
        public GuestToLiveViews(View root)
        {
            fragment = GuestToLiveDialog.this;
            this.root = root;

            joinButton = root.findViewById(R.id.txtJoin);
            guestCountView = root.findViewById(R.id.txtGuestListCount);
            TextView noGuestView = root.findViewById(R.id.txtNoGuest);
            waitingCountView = root.findViewById(R.id.txtWaitingListCount);
            TextView noWaitingView = root.findViewById(R.id.txtNoWaiting);
            RelativeLayout guestListView = root.findViewById(R.id.layoutGustList);
            RelativeLayout waitingListView = root.findViewById(R.id.layoutWaitingList);
            guestRecycler = root.findViewById(R.id.recyclerGuest);
            waitingRecycler = root.findViewById(R.id.recyclerWaiting);

            // Example: accepting true sets str_request_accept, false sets str_join.
            joinButton.setText(fragment.accepting ? com.fenleto.liveplus.R.string.str_request_accept : com.fenleto.liveplus.R.string.str_join);
            joinButton.setVisibility(fragment.viewerType == UserRole.viewer ? View.VISIBLE : View.GONE);

            // JoinClickListener keeps these views and reaches listener through fragment on each
            // tap; a null listener makes the tap do nothing.
            joinButton.setOnClickListener(new JoinClickListener(this));

            guestLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            // Both lists use GuestListAdapter with this dialog passed in, and both recyclers lay
            // out horizontally.
            guestAdapter = new GuestListAdapter(fragment.guests, fragment);
            guestRecycler.setLayoutManager(guestLayoutManager);
            guestRecycler.setHasFixedSize(true);
            guestRecycler.setNestedScrollingEnabled(false);
            guestRecycler.setAdapter(guestAdapter);

            waitingLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            waitingAdapter = new GuestListAdapter(fragment.waitingList, fragment);
            waitingRecycler.setLayoutManager(waitingLayoutManager);
            waitingRecycler.setHasFixedSize(true);
            waitingRecycler.setNestedScrollingEnabled(false);
            waitingRecycler.setAdapter(waitingAdapter);

            int guestCount = fragment.guests.size();
            // Each count is the list size in brackets, for example 2 gives "(2)"; an empty list
            // leaves the text empty.
            guestCountView.setText(guestCount > 0 ? DebugLog.concat("(", guestCount, ")") : "");
            int waitingCount = fragment.waitingList.size();
            waitingCountView.setText(waitingCount > 0 ? DebugLog.concat("(", waitingCount, ")") : "");
        }
    }

}
