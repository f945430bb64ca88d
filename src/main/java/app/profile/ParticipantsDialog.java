/*
 * Builds a full-height bottom sheet and fills it from three asynchronous sources.
 * ParticipantsRequest pages go through ParticipantsLoadCallback to onParticipantsLoaded, a
 * BroadcastFetchRequest goes through BroadcastDetailsCallback to showDetails, and the map
 * fragment's getMapAsync leads to onMapReady. setupDialog starts all three after it has found the
 * views, and it reads broadcastId, details, location, markerTitle, initialTotal and likesCount at
 * that time, so the caller sets them before the dialog is shown. The participants list and the
 * page counter are shared by setupDialog and onParticipantsLoaded, which keeps requesting pages
 * while rows arrive. Several lifecycle calls are passed on to the map fragment once it is set.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BroadcastDetail;
import app.model.UserSummary;
import app.net.BroadcastFetchRequest;
import app.net.ParticipantsRequest;
import app.social.ui.UserAdapter;
import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import common.util.DebugLog;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet listing a broadcast's participants, with viewer and like counts and a map marker at
 * location. It implements OnMapReadyCallback, whose onMapReady below places the marker.
 */
public class ParticipantsDialog extends BottomSheetDialogFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Page number sent with each ParticipantsRequest: 1 for the request from setupDialog, then
     * raised by one per follow-up request in onParticipantsLoaded; nothing resets it.
     */
    public int page = 1;

    public TextView totalCountView;
    public TextView noViewerText;

    public RecyclerView participantsList;
    public LinearLayoutManager layoutManager;
    public UserAdapter adapter;
    public SupportMapFragment mapFragment;
    public TextView closeButton;

    /**
     * When set, its broadcastId is used for the details request instead of the broadcastId field.
     */
    public BroadcastDetail details;
    /**
     * Sent with every participants request and, when details is null, with the details request.
     */
    public String broadcastId;

    /**
     * This list is shared with the adapter created in setupDialog. onParticipantsLoaded appends to it and
     * never clears it, so repeated loads accumulate rows.
     */
    public ArrayList<UserSummary> participants = new ArrayList<>();
    public View mapLayout;
    public TextView likesCountView;

    // Dismisses the dialog once the sheet is hidden
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // Only STATE_HIDDEN acts, so hiding the sheet by swipe also removes the dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN){
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

    };

    /**
     * A marker is placed only if this is non-null when onMapReady runs.
     */
    public LatLng location = null;

    /**
     * Texts shown in likesCountView and totalCountView until the requests answer; setupDialog
     * writes them once, so later changes to these fields do not show.
     */
    public String initialTotal = "", likesCount = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mapFragment is only assigned in setupDialog. requireNonNull makes a null getActivity()
        // throw instead of skipping the transaction.
        if (mapFragment != null) {
            FragmentTransaction mFragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.remove(mapFragment);
            mFragmentTransaction.commit();
        }

    }

    /**
     * Called from BroadcastDetailsCallback. The null checks cover calls made before setupDialog has
     * found the views. Exceptions are printed, not thrown.
     */
    public void showDetails(BroadcastDetail detail) {

        // Only the viewer and like texts come from the detail; with either view present, a null
        // detail throws inside the try and is printed.
        try {

            if (totalCountView != null) {
                totalCountView.setText(detail.getViewerCountText());
            }
            if (likesCountView != null) {
                String likeCountStr = detail.getLikeCountText();
                likesCountView.setText(likeCountStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when participants loaded successfully from webservice
     * @param result Json Result
     */
    public void onParticipantsLoaded(String result) {
        try {
            // The JSON must carry total_count and status; getString throws when either is missing,
            // and the catch then skips the rows, the visibility and the total text.
            JSONObject jsonObject = new JSONObject(result);
            String total_count = jsonObject.getString("total_count");
            String participants_status = jsonObject.getString("status");
            // status is compared without case, so "TRUE" also passes; any other value shows the
            // retry toast but still reaches the total text below.
            if (participants_status.equalsIgnoreCase("true")) {
                JSONArray participantsJsons = jsonObject.getJSONArray("result");
                for (int i = 0; i < participantsJsons.length(); i++) {
                    JSONObject participantJson = participantsJsons.getJSONObject(i);
                    UserSummary summary = new UserSummary();

                    // Each missing key leaves its field null, and the row is added even when all
                    // three are absent.
                    summary.userId = participantJson.has("userID") ? participantJson.getString("userID") : null;
                    summary.avatarUrl = participantJson.has("user_pic") ? participantJson.getString("user_pic") : null;
                    summary.name = participantJson.has("userName") ? participantJson.getString("userName") : null;
                    if (participantJson.has("user_country")) {
                        String user_country = participantJson.getString("user_country");
                    }
                    if (participantJson.has("created_at")) {
                        String created_at = participantJson.getString("created_at");
                    }
                    participants.add(summary);
                }
                // refresh the list
                adapter.notifyDataSetChanged();
                // Pages of ten follow one another until every participant is listed.
                if (participantsJsons.length() > 0 && participants.size() < Integer.parseInt(total_count)) {
                    // Example with ten rows per page and total_count "25": after page 1 there are
                    // 10 rows and 10 < 25, so page 2 is requested; after page 3 there are 25 rows
                    // and the chain stops. An empty page also stops it, and a non-numeric
                    // total_count makes parseInt throw into the catch after the rows were added.
                    page++;
                    new ParticipantsRequest(broadcastId, String.valueOf(page)).execute(new ParticipantsLoadCallback(this));
                }
            } else {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }
            // page has already been raised when a follow-up was requested, so this check runs only
            // when the first page is also the last; otherwise noViewerText keeps its current
            // visibility.
            if (page == 1){
                // Compared as text, so only the exact string "0" shows the empty message.
                if (total_count.equalsIgnoreCase("0")) {
                    noViewerText.setVisibility(View.VISIBLE);
                }
                else{
                    noViewerText.setVisibility(View.GONE);
                }
            }
            // The server's total replaces initialTotal on every answer that gets this far,
            // including one with a failed status.
            totalCountView.setText(total_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Passed to the map fragment only when present; it stays null until setupDialog assigns
        // it.
        if (mapFragment != null) {
            mapFragment.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The map fragment is resumed before this fragment's own onResume.
        if (mapFragment != null) {
            mapFragment.onResume();
        }
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        if (mapFragment != null) {
            // Low-memory signals are passed to the map fragment only while it is set.
            mapFragment.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Opens the sheet fully as soon as its view exists.
        BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog bottomSheetDialog, int style) {

        super.setupDialog(bottomSheetDialog, style);
        View appointmentBottomSheetView = null;
        try {
            appointmentBottomSheetView = View.inflate(getContext(), R.layout.broadcast_participants, null);
        }
        catch(InflateException e){
        }

        bottomSheetDialog.setContentView(appointmentBottomSheetView);
        ((View)appointmentBottomSheetView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The cast assumes the sheet container sits in a CoordinatorLayout, as the material
        // BottomSheetDialog arranges; its behavior then reports state changes to sheetCallback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) appointmentBottomSheetView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(sheetCallback);
        }

        View view = (View)appointmentBottomSheetView.getParent();
        view.setFitsSystemWindows(true);
        BottomSheetBehavior<View> bsb = BottomSheetBehavior.from(view);
        appointmentBottomSheetView.measure(0, 0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getActivity() must be non-null here; the display's height and width in pixels are taken
        // from the activity's default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Peek height and container height both take the full display height, so the sheet opens
        // at screen height; for example a display 2340 pixels tall gives 2340 for both.
        bsb.setPeekHeight(height);

        behavior = params.getBehavior();
        if(behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior behaviour = (BottomSheetBehavior) behavior;
            behaviour.addBottomSheetCallback(sheetCallback);
        }
        params.height = height;
        view.setLayoutParams(params);

        // The adapter wraps the participants list itself, so rows appended by onParticipantsLoaded appear
        // after the refresh there.
        adapter = new UserAdapter(getActivity(), participants);
        totalCountView = appointmentBottomSheetView.findViewById(R.id.totalViewer);
        noViewerText = appointmentBottomSheetView.findViewById(R.id.noViewerTxt);
        participantsList = appointmentBottomSheetView.findViewById(R.id.listBroadCastParticipants);
        layoutManager = new LinearLayoutManager(getActivity());
        RelativeLayout header = appointmentBottomSheetView.findViewById(R.id.progress_lay);

        participantsList.setNestedScrollingEnabled(true);
        participantsList.setLayoutManager(layoutManager);
        participantsList.setAdapter(adapter);

        TextView[] textViews = new TextView[] {totalCountView, noViewerText};

        for (int i = 0; i < textViews.length; i++) {
            DebugLog.setRegularFont(textViews[i]);
        }
        // isLandscape compares two constants and is always true, so aspectRatio is 3.0 / 1.5 =
        // 2.0.
        boolean isLandscape = 3.0 > 1.5;
        double aspectRatio = isLandscape ? 3.0 / 1.5 : 1.5 / 3.0;

        String map_ratio = "size: " + 3.0 + " * " + 1.5 + " aspectRatio: " + aspectRatio + " isLandscape : " + isLandscape;
        mapLayout = appointmentBottomSheetView.findViewById(R.id.layoutMapView);
        likesCountView = appointmentBottomSheetView.findViewById(R.id.txtLikesCount);
        closeButton = appointmentBottomSheetView.findViewById(R.id.btnClose);
        // The close button dismisses the dialog directly rather than going through this class's
        // own onClick.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Map height is the display width divided by 2.0 and floored; for example a width of 1080
        // pixels gives 540.
        mapLayout.getLayoutParams().height = (int) Math.floor(isLandscape ? width / aspectRatio : width * aspectRatio);

        // The caller's initial texts show until showDetails and onParticipantsLoaded replace them.
        likesCountView.setText(likesCount);
        totalCountView.setText(initialTotal);
        // Sent after the views exist, because onParticipantsLoaded writes to them without null checks.
        new ParticipantsRequest(broadcastId, String.valueOf(page)).execute(new ParticipantsLoadCallback(this));
        // Found in getFragmentManager() by R.id.mapView and cast to SupportMapFragment;
        // getMapAsync later calls onMapReady here, which reads location and markerTitle at that
        // time, not at this line.
        mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        BroadcastDetail broadcastDetail = this.details;

        // With no details set, the request is sent with broadcastId.
        new BroadcastFetchRequest(broadcastDetail != null ? broadcastDetail.broadcastId : broadcastId).execute(new BroadcastDetailsCallback(this));

    }

    /**
     * Marker title read only in onMapReady; it may stay null.
     */
    public String markerTitle = null;

    @Override
    public void onMapReady(GoogleMap map) {
        // Any exception from the map setup is printed, not thrown.
        try {
            // Zoom gestures stay on while the zoom buttons and the map toolbar are off.
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            if (location != null) {
                MarkerOptions marker = new MarkerOptions();
                LatLng position = location;
                marker.position(position);
                marker.title(markerTitle);
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                map.addMarker(marker);
                // The camera moves without animation to location at zoom level 12.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12.0f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }
}
