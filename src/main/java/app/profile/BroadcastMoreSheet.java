/*
 * Shows a bottom sheet of actions for one broadcast: follow its author, open its details, share
 * its link and report it. newInstance stores the role and share value, and setupDialog uses them.
 * setupDialog sizes the sheet to the display height, binds and styles the views, and hides the
 * rows that the role does not get. It then starts a fetch keyed by the share value and hands this
 * sheet to a BroadcastInfoCallback. onClick reads the shared broadcast field, so the follow and
 * details actions do something only once fields such as followButtonState or broadcastId hold
 * usable values.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import common.util.DebugLog;

import app.model.BroadcastDetail;
import app.net.BroadcastFetchRequest;
import app.net.FollowUnfollowBlockRequest;
import app.util.AppUtils;
import app.util.Constants;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BroadcastMoreSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public RelativeLayout reportLayout, followLayout, detailsLayout, shareLayout, userLayout, hideChatLayout;
    public View aboveDetailView;
    public LinearLayout detailLayout;
    public TextView userIcon, userPlusIcon, shareIcon, infoIcon, chatIcon, reportIcon, timeText, viewerCountText, detailText, shareText, hideChatText, reportText, followText;
    public TextView userContentText;
    public ImageView userImage;

    public BroadcastDetail broadcast;
    public String role, shareUrl;

    /**
     * Only role and shareUrl are stored on the new sheet; setupDialog and onClick read both of
     * them later.
     */
    public static BroadcastMoreSheet newInstance(String role, String shareUrl, String broadcastId) {
        BroadcastMoreSheet more = new BroadcastMoreSheet();
        more.role = role;
        more.shareUrl = shareUrl;
        return more;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The layout is inflated with no parent. Once setContentView places it, its parent is the
        // sheet container, which is made transparent so the layout's own background shows.
        View contentView = View.inflate(getContext(), R.layout.broad_cast_more, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The cast relies on the bottom sheet dialog putting that container inside a
        // CoordinatorLayout. The behavior found here is the one that fires the hide callback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        final View bottomSheet = (View) contentView.getParent();
        bottomSheet.setFitsSystemWindows(true);
        final BottomSheetBehavior bsBehavior = BottomSheetBehavior.from(bottomSheet);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The peek height is the full display height in pixels. On a 1920-pixel-tall screen the
        // peek is 1920, so even the collapsed state shows the whole sheet.
        int resolution = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        resolution = dm.heightPixels;
        bsBehavior.setPeekHeight(resolution);

        if (behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);

        // The container is given the same display height, so the sheet fills the screen rather
        // than wrapping its content.
        params.height = resolution;
        bottomSheet.setLayoutParams(params);

        aboveDetailView = contentView.findViewById(R.id.aboveDetailView);
        detailLayout = contentView.findViewById(R.id.broadDetailLay);
        userLayout = contentView.findViewById(R.id.broadCastUserLay);
        // An empty placeholder lets onClick read broadcast fields before the fetch has run,
        // without null checks on broadcast itself.
        broadcast = new BroadcastDetail();

        timeText = contentView.findViewById(R.id.broadCastTime);
        viewerCountText = contentView.findViewById(R.id.totalViewer);
        userContentText = contentView.findViewById(R.id.usercontent);
        followLayout = contentView.findViewById(R.id.followLay);
        detailsLayout = contentView.findViewById(R.id.broadCastDetailsLay);
        shareLayout = contentView.findViewById(R.id.shareBroadCastLay);
        hideChatLayout = contentView.findViewById(R.id.hideChatLay);
        reportLayout = contentView.findViewById(R.id.reportBroadCastLay);

        userImage = contentView.findViewById(R.id.userImage);
        userIcon = contentView.findViewById(R.id.userIcon);
        userPlusIcon = contentView.findViewById(R.id.userPlusIcon);
        infoIcon = contentView.findViewById(R.id.infoIcon);
        shareIcon = contentView.findViewById(R.id.shareIcon);
        chatIcon = contentView.findViewById(R.id.chatIcon);
        reportIcon = contentView.findViewById(R.id.reportIcon);

        detailText = contentView.findViewById(R.id.txtBroadCastDetail);
        shareText = contentView.findViewById(R.id.txtShareBroadCast);
        hideChatText = contentView.findViewById(R.id.txtHideChat);
        reportText = contentView.findViewById(R.id.txtReportCast);
        followText = contentView.findViewById(R.id.txtFollow);

        DebugLog.setRegularFont(followText);
        DebugLog.setRegularFont(timeText);
        DebugLog.setRegularFont(viewerCountText);
        DebugLog.setRegularFont(detailText);
        DebugLog.setRegularFont(shareText);
        DebugLog.setRegularFont(hideChatText);
        DebugLog.setRegularFont(reportText);
        DebugLog.setRegularFont(userContentText);

        DebugLog.setIconFont(userIcon);
        DebugLog.setIconFont(userPlusIcon);
        DebugLog.setIconFont(shareIcon);
        DebugLog.setIconFont(infoIcon);
        DebugLog.setIconFont(chatIcon);
        DebugLog.setIconFont(reportIcon);

        // Report clicks go to their own listener, which holds this sheet; follow, details and
        // share clicks go to onClick.
        reportLayout.setOnClickListener(new ReportClickListener(this));
        hideChatLayout.setVisibility(View.GONE);
        followLayout.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // A role of "Presenter" in any letter case hides report and follow and shows the live text
        // in place of a time. Any other role shows report. A null role throws here; the catch logs
        // it and leaves the rows as the layout set them.
        try {
            if (role.equalsIgnoreCase("Presenter")) {
                reportLayout.setVisibility(View.GONE);
                followLayout.setVisibility(View.GONE);
                timeText.setText(AppUtils.getString(R.string.str_val_live_txt));
            } else reportLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // The detail block, the user row and the divider above them all start hidden.
        detailLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.GONE);
        aboveDetailView.setVisibility(View.GONE);
        // The fetch is keyed by the share value and hands this sheet to its callback.
        BroadcastFetchRequest request = new BroadcastFetchRequest(shareUrl);
        request.execute(new BroadcastInfoCallback(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // BottomSheetBehavior.from needs the view's layout params to carry a BottomSheetBehavior;
        // otherwise it throws.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet to hidden dismisses the fragment, so no empty dialog is left
            // behind.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * A single request object is reused, and its type and member id are overwritten on each follow
     * click.
     */
    public FollowUnfollowBlockRequest followRequest = new FollowUnfollowBlockRequest();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followLay:
                // The follow action runs only when followButtonState is "true" in any letter case.
                // For any other value, including null, the click does nothing and the sheet stays
                // open.
                if ("true".equalsIgnoreCase(broadcast.followButtonState)) {
                    followRequest.followType = FollowUnfollowBlockRequest.FollowType.Follw;
                    followRequest.memberId = broadcast.authorId;
                    followRequest.execute(new FollowCallback(this));
                    dismiss();
                }
                break;
            case R.id.broadCastDetailsLay:
                // A null or empty broadcastId makes the click do nothing. The participants dialog
                // takes its id, likes, viewer count, title and location from this broadcast.
                if (broadcast != null && !TextUtils.isEmpty(broadcast.broadcastId)) {
                    ParticipantsDialog participantsDialog = new ParticipantsDialog();
                    final BroadcastDetail details = broadcast;
                    participantsDialog.details = details;
                    participantsDialog.broadcastId = details != null ? details.broadcastId : "";
                    String broadcastStream = details != null ? details.broadcastStatus : "";
                    String broadcastStreamOnline = "online";
                    boolean isStreamOnline = details != null && broadcastStreamOnline.equalsIgnoreCase(details.broadcastStatus);
                    LatLng location = null;
                    // A null or non-numeric latitude or longitude makes parseDouble throw. The
                    // catch logs it, and the dialog gets a null location.
                    try {
                        location = details != null ? new LatLng(Double.parseDouble(details.latitude), Double.parseDouble(details.longitude)) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    participantsDialog.location = location;
                    participantsDialog.likesCount = details != null ? details.getLikeCountText() : "0";
                    participantsDialog.initialTotal = details != null ? details.getViewerCountText() : "0";
                    participantsDialog.markerTitle = (details != null ? details.broadcastName : "");
                    // The dialog is shown on the activity's fragment manager before this sheet is
                    // dismissed, so it outlives the sheet.
                    participantsDialog.show(getActivity().getSupportFragmentManager(), participantsDialog.getTag());
                    dismiss();
                }
                break;
            case R.id.shareBroadCastLay:
                // The sharing flag is set on every streaming activity before the chooser opens.
                // The presenter flag is set once more when the role is presenter.
                KurentoM2MViewerActivity.isSharing = true;
                MultiSeatM2MAdminActivity.isSharing = true;
                KurentoM2MPresenterActivity.sharing = true;
                MultiSeatM2MViewerActivity.isShareInProgress = true;
                // role must not be null here; unlike setupDialog, this check has no catch around
                // it.
                if (role.equalsIgnoreCase("presenter")) {
                    KurentoM2MPresenterActivity.sharing = true;
                }
                if (!shareUrl.startsWith("http://"))
                    shareLink(Constants.shareUrl(shareUrl));
                else {
                    String[] urlContent = shareUrl.split(",");
                    shareLink(urlContent[0]);
                    if (urlContent.length > 1) shareUrl = urlContent[1];
                }
                break;
        }
    }

    /**
     * Opens a chooser for a plain-text send with the url as its text and an empty subject, then
     * closes the sheet. FLAG_ACTIVITY_NEW_DOCUMENT asks for the chosen app to open as its own
     * document task.
     */
    public final void shareLink(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        Intent finalIntent = Intent.createChooser(sendIntent, "Share link!");
        startActivity(finalIntent, null);
        dismiss();
    }
}
