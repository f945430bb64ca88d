package com.fenleto.liveplus.activity.kurento;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.StringEscapeUtils;
import app.broadcast.ui.GuestVideoView;
import app.broadcast.ui.MultiSeatView;
import app.broadcast.ui.StreamInfo;
import app.gift.ui.GiftBottomSheet;
import app.gift.ui.GiftMessage;
import app.live.NotificationHelper;
import common.util.DebugLog;
import app.model.UserSummary;
import app.net.ActionRequest;
import app.net.callback.ApiCallback;
import app.profile.BroadcastMoreSheet;
import app.profile.GuestRequesterDialog;
import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import core.UserItem;
import media.kurento.client.room.SignalingClient;
import core.live.room.client.JoinDecision;
import media.kurento.client.room.SignalingListener;
import app.role.UserRole;
import app.social.ui.ViewersAdapter;
import app.social.ui.WaitingListAdapter;
import app.types.CastType;
import app.types.ItemListener;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Constants;
import app.util.EarphoneReceiver;
import app.util.KeyboardWatcher;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.kurentowrapper.factory.RtcFactory;
import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.NetworkReceiver;
import com.fenleto.kurentowrapper.rtc.PeerInfo;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.GiftAnimLayout;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import tyrantgit.widget.HeartLayout;

/**
 * Broadcast screen for a multi-seat room. The admin, a guest or a viewer publishes a local stream
 * here, and each remote stream gets a seat. Signaling and peer callbacks post their view and
 * session changes to handler, which belongs to the main thread.
 */
public class MultiSeatM2MAdminActivity extends AppCompatActivity implements WebRtcPeer.Observer, SignalingListener, NetworkReceiver.NetworkListener, GuestVideoView.VideoToggleListener {

    // Set while the share chooser is open
    public static boolean isSharing;
    // Set when the activity comes back from the share chooser
    public static boolean isReturningFromShare;
    /**
     * Static, so it reflects the most recent instance. It is set in onCreate and cleared at the
     * very end of onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Id of this device's own connection, null until onSessionIdReceived. Comparing it
     * case-insensitively is how the local stream and the presenter offer are told apart from
     * remote ones.
     */
    public String localConnectionId;
    public Views views;
    public NetworkReceiver networkReceiver;
    public EarphoneReceiver earphoneReceiver;
    public Handler handler;
    public boolean isFrontCameraOpened = true;
    public String roomName = "roomName_123";
    public String userId = "1234";
    public String userName;
    public UserRole castRole = UserRole.admin;
    public CastType castType = CastType.groupVideo4Seats;
    public CastType initialCastType;
    // peer sessions keyed by stream id
    public HashMap<String, GuestVideoView> peerSessions = new HashMap<>();
    public MultiSeatM2MAdminActivity selfActivity;
    /**
     * While true, onBroadcastDenied does nothing. Reset in onDestroy.
     */
    public boolean isStopping = false;
    /**
     * After a denial, the stop button exits without the confirm dialog, and ICE status changes no
     * longer clear the status text.
     */
    public boolean isBroadcastDenied = false;
    public RtcFactory rtcFactory;
    public String commentText = "";
    /**
     * Instance fields are initialized in textual order, so this must stay above the adapter that
     * receives it; otherwise the adapter gets null.
     */
    public final ItemListener<UserSummary> joinRequestListener = new ItemSelectListener(this);
    public ViewersAdapter joinRequestAdapter = new ViewersAdapter(viewerList, joinRequestListener);
    public int like_count = 0;
    public View infoLayout;
    public ImageView authorImage;
    public TextView presenterName;
    public RecyclerView viewsRecycler;
    public int animDuration = 8000;
    public Random random = new Random();
    public String roomId;
    /**
     * Guard against duplicate comment sends. It closes on send and reopens on empty input, after a
     * successful post or a failed request, on any received comment, and on reconnect.
     */
    public boolean canSendComment = true;
    /**
     * True until the first network callback and again after returning from sharing. Such an event
     * only sets the network quality and never reconnects.
     */
    public boolean isFirstNetworkEvent = true;
    /**
     * Streams already handled by onStreamIdReturned. An entry is removed when its stream leaves or
     * fails, and the whole queue is cleared with the sessions.
     */
    public final Queue<StreamInfo> streamPool;
    /**
     * Static so StreamClickListener and the stop paths reach it. It is replaced on every
     * reconnect.
     */
    public static SignalingClient socketClient;
    /**
     * Static and shared across instances; onCreate clears both this and totalViewers.
     */
    public static ArrayList<UserSummary> viewerList = new ArrayList<>();
    public static int totalViewers = 0;

    public MultiSeatM2MAdminActivity() {
        // Runs before any CaptureFormat is built in this activity.
        CallConfig.CaptureFormat.prepare();
        streamPool = new ArrayDeque<>();
        earphoneReceiver = null;
    }

    /**
     * Reads the launch extras, sets up the views and listeners and connects to the signaling server.
     *
     * @param savedInstanceState The saved instance state, if any.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        this.networkReceiver = new NetworkReceiver(this);
        networkReceiver.listener = this;
        this.earphoneReceiver = new EarphoneReceiver(this);
        earphoneReceiver.startReceiver();
        this.networkReceiver.register();
        selfActivity = this;
        if (PreBroadcastActivity.startedLive) {
            PreBroadcastActivity.startedLive = false;
        }
        isSharing = false; // Reset sharing state
        // Missing extras fall back to fixed defaults; castType defaults to singleVideo and role to
        // admin.
        roomName = getIntent().hasExtra("roomName") ? getIntent().getStringExtra("roomName") : "admin";
        userId = getIntent().hasExtra("userID") ? getIntent().getStringExtra("userID") : "M2M4SeatsActivity";
        userName = getIntent().hasExtra("userName") ? getIntent().getStringExtra("userName") : "M2M4SeatsActivity";
        isFrontCameraOpened = getIntent().hasExtra("frontCam") ? getIntent().getBooleanExtra("frontCam", true) : true;
        initialCastType = CastType.fromValue(getIntent().hasExtra("castType") ? getIntent().getStringExtra("castType") : CastType.singleVideo.value);
        // The Views constructor reads castType to build the seat layout, so castType must be set
        // before views is created.
        castType = initialCastType;
        String role = getIntent().hasExtra("role") ? getIntent().getStringExtra("role") : UserRole.admin.name();
        castRole = UserRole.fromValue(role);
        DebugLog.message("roomName: ").append(roomName).append(" userId:").append(userId).append(" userName:").append(userName)
                .append(" castRole:").append(castRole.name()).append(" castType:").append(castType.name())
                .append(" isFrontCameraOpened:").append(isFrontCameraOpened).toString();
        handler = new Handler();
        if (castRole == UserRole.viewer) {
            //If admin in viewer role, then make only portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must come before every findViewById below and before Views is constructed.
        setContentView(R.layout.activity_multi_seat_m2m_admin);
        AppUtils.init(MultiSeatM2MAdminActivity.this);
        // These static values outlive a previous instance, so they are reset for each new
        // broadcast.
        viewerList.clear();
        totalViewers = 0;
        infoLayout = findViewById(R.id.layoutInfo);
        authorImage = findViewById(R.id.imgAuthorPic);
        presenterName = findViewById(R.id.txtPresenter);
        viewsRecycler = findViewById(R.id.viewsRecycler);
        viewsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        viewsRecycler.setHasFixedSize(true);
        viewsRecycler.setAdapter(joinRequestAdapter);
        presenterName.setText(App.getPreferences().getUserName());
        try {
            RequestCreator request = App.getImageLoader().load(AppPreferences.getInstance(MultiSeatM2MAdminActivity.this).getProfileImage());
            request.placeholder(R.drawable.ic_avatar);
            request.error(R.drawable.ic_avatar);
            request.fit();
            request.centerCrop();
            request.into(authorImage, null);
        } catch (Exception e) {
        }
        views = new Views(this);
        DebugLog.setMediumFont(views.sendButton);
        DebugLog.setRegularFont(views.statusText);
        views.commentInput.setTypeface(App.getFontManager().getRegularFont());
        DebugLog.setRegularFont(views.onlineTitleText);
        views.cameraToggle.setTypeface(App.getFontManager().getRegularFont());
        views.soundToggle.setTypeface(App.getFontManager().getRegularFont());
        views.setBottomHint(AppUtils.getString(R.string.pleaseWait));
        // roomId starts as the room name; sendAction, sharing and the info sheet all use roomId.
        roomId = roomName;
        AnimationUtils.loadAnimation(this, R.anim.slid_out_down);
        AnimationUtils.loadAnimation(this, R.anim.slid_up_dialog);
        // Replaces the "userID" extra. From here on the stored user id is used, and the extra
        // appears only in the log above.
        userId = AppPreferences.getInstance(this).getUserId();
        views.heartIcon.setOnClickListener(view -> {
            // The count is cumulative; each LIKE request carries the running total.
            like_count++;
            sendAction(ActionRequest.ActionType.LIKE);
        });

        views.sendButton.setOnClickListener(view -> {
            if (canSendComment) {
                canSendComment = false;
                // Empty input reopens the gate at once. Otherwise the gate stays closed until the
                // comment is posted, its request fails or a comment arrives.
                if (!views.commentInput.getText().toString().equalsIgnoreCase("")) {
                    commentText = views.commentInput.getText().toString();
                    sendAction(ActionRequest.ActionType.COMMENTS);
                } else {
                    AppUtils.showToast(R.string.str_toast_enter_mess);
                    canSendComment = true;
                }
            }
        });
        // The factory is initialized before the socket client is built on it. connect() leads to
        // onSocketConnected, which joins the room.
        rtcFactory = new RtcFactory();
        rtcFactory.initialize();
        socketClient = new SignalingClient(rtcFactory, "wss://live.example:3001/one2many", this);
        socketClient.connect();

        views.stopButton.setOnClickListener(view -> {
            // After a denial the user leaves at once. A viewer leaves and clears the stored room
            // state. Any other role must confirm first.
            if (isBroadcastDenied) {
                exitBroadcast();
            } else if (castRole == UserRole.viewer) {
                exitBroadcast();
                App.getPreferences().setBroadcastId(null);
                App.getPreferences().setLive(null);
                App.getPreferences().setAdminCastType((CastType) null);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content(AppUtils.getString(R.string.str_end_broadcast));
                builder.positiveText(AppUtils.getString(R.string.str_logout_yes));
                builder.negativeText(R.string.str_logout_no);
                builder.backgroundColorRes(R.color.white100);
                builder.onPositive((dialog, action) -> {
                    isStopping = true;
                    if (HomeActivity.resumeLayout != null) {
                        HomeActivity.resumeLayout.setVisibility(View.GONE);
                    }
                    // The admin finishes when the STOP request answers, because stopBroadcast
                    // runs from its response or its failure. Other roles leave the room and finish
                    // immediately.
                    if (castRole == UserRole.admin) {
                        sendAction(ActionRequest.ActionType.STOP);
                    } else {
                        if (socketClient != null) {
                            socketClient.leaveRoom(roomName);
                        }
                        finish();
                    }
                });
                builder.onNegative((dialog, action) ->
                        isStopping = true);
                builder.contentColor(getResources().getColor(R.color.clr_black));
                builder.positiveColor(getResources().getColor(R.color.clr_black));
                builder.negativeColor(getResources().getColor(R.color.clr_black));
                builder.show();
            }
        });
        KeyboardWatcher.create(this).watch(views.rootLayout, new KeyboardWatcher.KeyboardCallback() {
            /**
             * Hides the overlay controls while the keyboard is shown.
             */
            @Override
            public void onKeyboardShown(Rect visibleBounds, Rect rootBounds) {
                views.shareIcon.setVisibility(View.GONE);
                views.guestIcon.setVisibility(View.GONE);
                views.infoIcon.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.soundToggle.setVisibility(View.GONE);
                views.giftIcon.setVisibility(View.GONE);
            }

            /**
             * Shows the overlay controls again once the keyboard is hidden.
             */
            @Override
            public void onKeyboardHidden(Rect visibleBounds) {
                views.shareIcon.setVisibility(View.VISIBLE);
                views.guestIcon.setVisibility(View.VISIBLE);
                views.infoIcon.setVisibility(View.VISIBLE);
                views.cameraToggle.setVisibility(View.VISIBLE);
                views.soundToggle.setVisibility(View.VISIBLE);
                // Follows the same rule as elsewhere: the gift icon shows only when more than one
                // session exists.
                views.giftIcon.setVisibility(peerSessions.size() <= 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Releases audio, receivers, peer connections and the socket connection.
     */
    @Override
    public void onDestroy() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth SCO is stopped first; audio is restored through the earphone receiver after it
        // stops listening.
        audioManager.stopBluetoothSco();
        if (networkReceiver != null) {
            networkReceiver.context.unregisterReceiver(networkReceiver);
        }
        if (earphoneReceiver != null) {
            earphoneReceiver.stopReceiver();
        }

        if (earphoneReceiver != null) {
            earphoneReceiver.restoreAudio();
        }
        // Peers are closed before the socket is disconnected.
        cleanupPeers();
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.disconnect();
        }
        super.onDestroy();
        // The flags are reset only after super.onDestroy(), so isRunning stays true throughout
        // teardown.
        isStopping = false;
        isRunning = false;
    }

    /**
     * Keeps the activity alive while the share chooser is open; otherwise finishes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Any pause other than opening the share chooser finishes the activity, so the broadcast
        // never keeps running in the background.
        if (isSharing && !isReturningFromShare) {
            // Handle going to the background due to sharing
            isSharing = false; // Reset the flag after sharing
            // Makes the network callback that arrives on return count as the first one, so it does
            // not trigger a reconnect.
            isFirstNetworkEvent = true;
            isReturningFromShare = false;
        } else  {
            // Finish the activity if not sharing
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancels pending notifications when the activity comes to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper.cancelAll();
    }

    /**
     * Tracks the return from the share chooser (request code 100).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This runs before onResume. 100 is the request code that shareLink uses, so the two must
        // match.
        if (isSharing && requestCode == 100) {
            isReturningFromShare = true; // User has come back from the share intent
        } else {
            isReturningFromShare = false;
        }
        // Handle the app returning from the sharing intent
        if (requestCode == 100) {  // Request code when sharing
            // A cancelled share clears all sharing flags.
            if (resultCode == RESULT_CANCELED) {
                // User cancelled the share
                isSharing = false;  // Reset sharing status
                isFirstNetworkEvent = true;
                isReturningFromShare = false;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Creates an Intent that starts this activity in the admin role.
     * @param context The context from which the new intent is created.
     * @param roomName The room name.
     * @param userId The user id.
     * @param userName The user name.
     * @param castType The cast type.
     * @param frontCam Whether the front camera is used.
     * @return An Intent configured to start this activity.
     */
    public static Intent newIntent(Context context, String roomName, String userId, String userName, CastType castType, boolean frontCam) {
        Intent i = new Intent(context, MultiSeatM2MAdminActivity.class);
        i.putExtra("roomName", roomName);
        i.putExtra("userID", userId);
        i.putExtra("userName", userName);
        // The role is always admin for intents built here.
        i.putExtra("role", UserRole.admin.name());
        i.putExtra("frontCam", frontCam);
        i.putExtra("castType", castType.value);
        return i;
    }

    /**
     * Handle back button presses like a click on the stop button.
     */
    @Override
    public void onBackPressed() {
        // Goes through the same confirm or exit path as the stop button.
        views.stopButton.callOnClick();
    }

    /**
     * Updates the portrait property of the seats view when the screen orientation changes.
     * @param newConfig New configuration settings of the device.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value leaves the seats unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            views.seatsView.root.setPortrait(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            views.seatsView.root.setPortrait(true);
        }
    }

    /**
     * Sends a like, comment or stop action for roomId with the trimmed comment text and the
     * running like count.
     */
    public void sendAction(ActionRequest.ActionType action) {
        new ActionRequest(action, roomId, StringEscapeUtils.escapeJava(commentText.trim()), String.valueOf(like_count))
                .execute(new ApiCallback() {

                    /**
                     * Handles the response: shows a toast for likes, posts the comment for comments
                     * and stops the broadcast for the stop action.
                     *
                     * @param response The JSON response from the server.
                     */
                    @Override
                    public void onSuccess(String response) {
                        // Actions are matched by code, not by identity.
                        if (action.code == ActionRequest.ActionType.LIKE.code) {
                            AppUtils.showToast(R.string.str_toast_like_message);
                        } else if (action.code == ActionRequest.ActionType.COMMENTS.code) {
                            // commentText is cleared before postComment, which reads the input
                            // field instead.
                            commentText = "";
                            postComment(response);
                        } else if (action.code == ActionRequest.ActionType.STOP.code) {
                            HomeActivity.refreshFragmentOnResume = true;
                            stopBroadcast();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // A failed request reopens the comment input; a failed stop still ends the broadcast here.
                        canSendComment = true;
                        if (action.code == ActionRequest.ActionType.STOP.code) stopBroadcast();
                    }

                    @Override
                    public void onLoading(boolean enable) {

                    }
                });
    }

    /**
     * Leaves the room, finishes the activity and clears the stored live state.
     */
    public void stopBroadcast() {
        AppUtils.showToast(R.string.str_toast_stop_broadcast);
        if (socketClient != null) {
            socketClient.leaveRoom(roomName);
        }
        // finish() only schedules destruction, so the stored room state below is still cleared.
        finish();
        App.getPreferences().setBroadcastId(null);
        App.getPreferences().setLive(null);
        App.getPreferences().setAdminCastType((CastType) null);
    }

    /**
     * Sends a posted comment to the socket server and clears the input.
     *
     * @param data The JSON string returned by the comment request.
     */
    public void postComment(String data) {
        try {
            JSONObject resObj = new JSONObject(data);
            // Only a "status" equal to "true" (any case) sends the comment and reopens the input.
            if (resObj.getString("status").equalsIgnoreCase("true")) {
                ChatMessage comment = new ChatMessage();
                // The text is read from the input again because commentText has already been
                // cleared.
                comment.text = views.commentInput.getText().toString();
                comment.avatarUrl = AppPreferences.getInstance(MultiSeatM2MAdminActivity.this).getProfileImage();
                comment.roomName = roomName;
                comment.commentId = resObj.getString("comment_id");
                comment.time = AppUtils.getString(R.string.str_presenter_just_now);
                comment.userId = AppPreferences.getInstance(MultiSeatM2MAdminActivity.this).getUserId();
                comment.userName = AppPreferences.getInstance(MultiSeatM2MAdminActivity.this).getUserName();
                try {
                    // A failed socket send does not stop the input reset below.
                    socketClient.sendChatMessage(comment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                views.commentInput.setText("");
                AppUtils.clearFocus(views.commentInput);
                canSendComment = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share chooser for the given text.
     *
     * @param s The text to share.
     */
    public final void shareLink(String s) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Request code 100 must match the check in onActivityResult.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, s);
        startActivityForResult(Intent.createChooser(shareIntent, "Share link!"), 100);  // Use request code 100
    }

    /**
     * Attaches a remote media stream to the view of its peer session; the local stream is ignored.
     */
    @Override
    public void onRemoteStreamAdded(MediaStream mediaStream, PeerInfo peerInfo) {
        GuestVideoView session = peerSessions.get(peerInfo.connectionId);
        DebugLog.message("onRemoteStreamAdded connectionID:").append(peerInfo.connectionId).append(" localConnectionId:")
                .append(this.localConnectionId).append("  session: ").append(session)
                .append(" videoStreamSize: ").append(mediaStream.videoTracks.size()).toString();

        // The local connection also reports its stream here; it is not given a seat.
        if (this.localConnectionId != null && this.localConnectionId.equalsIgnoreCase(peerInfo.connectionId)) {
            // ignore local stream
            return;
        }
        // Sessions without a peer are skipped. View work is posted because handler runs on the
        // main thread.
        if (session != null && session.peer != null) {
            handler.post(new AdminRemoteStreamTask(this, session, mediaStream));
        }
    }

    /**
     * Fades the given view out over {@code animDuration} milliseconds.
     *
     * @param view The view to be faded out.
     */
    public final void fadeOut(View view) {
        // There is no fillAfter, so the view returns to full opacity when the animation ends.
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        fadeOut.setDuration(animDuration);
        view.startAnimation(fadeOut);

    }

    public void onStatusMessage(String status) {

    }

    /**
     * Shows the denial message, closes all peers and leaves the room.
     *
     * @param message The denial message.
     */
    @Override
    public void onBroadcastDenied(String message) {
        // Ignored after the user has started stopping, so no denial text appears during a normal
        // stop.
        if (isStopping) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.message("onBroadcastDenied: ").append(message).toString();
                isBroadcastDenied = true;
                HomeActivity.refreshFragmentOnResume = true;
                views.setBottomHint(AppUtils.getString(R.string.broadcastDeny));
                cleanupPeers();
                try {
                    infoLayout.setVisibility(View.GONE);
                    views.bottomLayout.setVisibility(View.GONE);
                    views.seatsView.root.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                App.getPreferences().setBroadcastId(null);
                App.getPreferences().setLive(null);
                App.getPreferences().setAdminCastType((CastType) null);
                if (socketClient != null && socketClient.isConnected()) {
                    socketClient.leaveRoom(roomName);
                    socketClient.disconnect();
                }
            }
        });
    }

    /**
     * Closes every peer session, removes its view and clears the stream pool and the session map.
     */
    public final void cleanupPeers() {
        // Each step is caught separately, so one failing session cannot leave the others open.
        try {
            for (Map.Entry<String, GuestVideoView> session : peerSessions.entrySet()) {
                try {
                    session.getValue().closePeer();
                    session.getValue().releaseRenderer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // flush the view
                    if (session.getValue().isAdmin()) {
                        views.seatsView.clearGroup(views.seatsView.adminLayout);
                    } else {
                        views.seatsView.flushStream(session.getKey());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clearing the pool together with the map lets a later onStreamIdReturned for the same
            // stream be processed again.
            streamPool.clear();
            peerSessions.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the local peer for the received session id if needed and starts it.
     *
     * @param sessionId The session id received from the signaling server.
     */
    @Override
    public void onSessionIdReceived(final String sessionId) {
        String message = "onSessionIdReceived :" + sessionId;


        handler.post(new Runnable() {
            @Override
            public void run() {
                WebRtcPeer currentPeer = null;
                GuestVideoView session = peerSessions.get(sessionId);
                if (session != null) {
                    currentPeer = session.peer;
                }

                // This must happen before start(), because onLocalSdpOfferGenerated compares
                // against localConnectionId to choose the presenter offer.
                socketClient.sessionId = sessionId;
                localConnectionId = sessionId;

                // An existing local peer is reused and only re-initialized and restarted.
                if (currentPeer == null) {
                    session = new GuestVideoView(sessionId, userId, userName, castRole, true, true);
                    EglBase.Context eglContext = session.eglBase.getEglBaseContext();
                    // The admin captures at the medium size and other roles at the small size. The
                    // local capture runs at 20 fps, while remote sessions are configured at 15.
                    int videoWidth = (castRole == UserRole.admin ? Constants.sizeMedium : Constants.sizeSmall).width;
                    int videoHeight = (castRole == UserRole.admin ? Constants.sizeMedium : Constants.sizeSmall).height;
                    // Only one admin view is kept, so any previous one is cleared first.
                    views.seatsView.clearGroup(views.seatsView.adminLayout);
                    views.seatsView.addAdminView(session.createRenderer(MultiSeatM2MAdminActivity.this), sessionId);
                    session.initRenderer();
                    CallConfig config = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0,
                            Constants.videoCodec, 0, new CallConfig.CaptureFormat(videoWidth, videoHeight, ImageFormat.NV21, 20.0), isFrontCameraOpened ? CallConfig.CameraFacing.FRONT : CallConfig.CameraFacing.BACK);
                    currentPeer = new WebRtcPeer(config, MultiSeatM2MAdminActivity.this, session.renderer, eglContext, MultiSeatM2MAdminActivity.this);
                    // The local preview is mirrored only for the front camera.
                    session.renderer.setMirror(isFrontCameraOpened);
                    session.peer = currentPeer;
                    peerSessions.put(sessionId, session);
                    views.giftIcon.setVisibility(peerSessions.size() > 1 ? View.VISIBLE : View.GONE);
                }
                currentPeer.initialize();
                currentPeer.openConnection(sessionId, true);
            }
        });

    }

    /**
     * Inflates a chat item view with the given name, text and avatar.
     *
     * @param username   The username of the commenter.
     * @param text       The text of the comment.
     * @param avatarUrl  The URL of the commenter's avatar image.
     * @return A View configured with the given data.
     */
    public final View buildChatItemView(String username, String text, String avatarUrl) {
        // Inflated without a parent, so the layout params are set explicitly below.
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(this).inflate(R.layout.viewer_chat_repeat_item,
                null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);
        TextView tvUsername = itemView.findViewById(R.id.txtTitle);
        TextView tvText = itemView.findViewById(R.id.txtContent);
        ImageView imageView = itemView.findViewById(R.id.imgChatUser);
        tvUsername.setText(username);
        tvText.setText(text);
        RequestCreator request = App.getImageLoader().load(avatarUrl);
        request.error(R.drawable.ic_avatar);
        request.placeholder(R.drawable.ic_avatar);
        request.fit();
        request.centerCrop();
        request.into(imageView, null);
        return itemView;
    }

    /**
     * Updates the viewer count and adds or removes the viewer from the viewer list.
     *
     * @param isJoined True if the viewer joined, false if the viewer left.
     * @param userItem     The viewer.
     * @param totalViews   Total number of viewers currently in the session.
     */
    @Override
    public void onViewersAction(final boolean isJoined, final UserItem userItem, int totalViews) {
        String message = "onViewersAction isJoined:" + isJoined + " viewer: " + userItem.toString()
                + " totalViewers:" + totalViewers;
        // Stored before posting, so the runnable shows the newest total.
        totalViewers = totalViews;
        handler.post(new Runnable() {
            @Override
            public void run() {
                views.sendButton.setEnabled(true);
                views.userCountText.setText(DebugLog.message("").append(totalViews).toString());
                String countText = DebugLog.appendAndBuild(new StringBuilder(), totalViewers, "");
                views.onlineTitleText.setText(countText);
                views.onlineTitleText.setText(countText);
                // A join appends the viewer. A leave removes every entry with the same user id,
                // ignoring case.
                if (isJoined) {
                    UserSummary summary = new UserSummary();
                    summary.userId = userItem.userId;
                    summary.name = userItem.getUserName();
                    summary.avatarUrl = userItem.avatarUrl;
                    viewerList.add(summary);
                    joinRequestAdapter.notifyDataSetChanged();
                } else {
                    UserSummary summary = new UserSummary();
                    summary.userId = userItem.userId;
                    summary.name = userItem.getUserName();
                    summary.avatarUrl = userItem.avatarUrl;
                    removeViewer(summary);
                    joinRequestAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Removes the viewer with the same user id from the viewer list.
     *
     * @param userSummary The viewer to be removed.
     */
    public synchronized void removeViewer(UserSummary userSummary) {
        try {
            for (UserSummary user : new ArrayList<>(viewerList)) {
                if (user.getUserId().equalsIgnoreCase(userSummary.getUserId())) {
                    viewerList.remove(user);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the peer on an error response, otherwise applies the answer.
     *
     * @param jsonObject   The response from the server.
     * @param connectionId The connection the response belongs to.
     */
    @Override
    public void onViewerResponse(SignalingResponse jsonObject, final String connectionId) {
        DebugLog.message("onViewerResponse: ").append(jsonObject.toString()).toString();
        GuestVideoView session = peerSessions.get(connectionId);
        // Responses for unknown connections or connections without a peer are dropped.
        if (session == null) {
            return;
        }
        WebRtcPeer peer = session.peer;
        if (peer == null) {
            return;
        }
        if (jsonObject.error != null) {
            // Local media is stopped only while it runs. The peer is then closed, but its session
            // stays in the map.
            if (peer.isRunning) {
                peer.stopLocalMedia();
            }
            peer.close();
            return;

        } else {
            peer.processAnswer(jsonObject.sdpAnswer, connectionId);
        }
    }

    /**
     * Adjusts the network setting for the network type and reconnects when the network returns.
     *
     * @param isConnected Whether a network connection is currently available.
     * @param networkType The type of network connection.
     * @param networkInfo Information about the current network connection.
     */
    @Override
    public void onNetworkChange(boolean isConnected, NetworkReceiver.NetworkType networkType, NetworkInfo networkInfo) {
        // Switches on the constant's declaration position, so reordering NetworkType changes which
        // quality is chosen.
        switch (networkType.ordinal()) {
            case 2:
                // This case resets the quality before setting it to low.
                App.resetNetworkQuality();
                App.setLowNetworkQuality();
                break;
            case 3:
                App.setHighNetworkQuality();
                break;
            case 4:
                App.setMediumNetworkQuality();
                break;
            case 5:
                App.setLowNetworkQuality();
                break;
            case 6:
                App.setLowNetworkQuality();
                break;
            default:
                App.setLowNetworkQuality();
                break;
        }

        String message = "onNetworkChange " + isConnected + " isFirstActiveNetwork: " + isFirstNetworkEvent;

        // Reconnects only when the stored live flag is "yes" (any case) and this is not the first
        // event. Old peers and the socket are dropped before the new factory and client are built.
        if (isConnected && AppPreferences.getInstance(this).getLive().equalsIgnoreCase("yes") && !isFirstNetworkEvent) {

            cleanupPeers();

            if (socketClient != null && socketClient.isConnected()) {
                socketClient.disconnect();
            }


            canSendComment = true;

            rtcFactory = new RtcFactory();
            rtcFactory.initialize();
            socketClient = new SignalingClient(rtcFactory, "wss://live.example:3001/one2many", this);
            socketClient.connect();

        } else if (!isFirstNetworkEvent) {
            views.setBottomHint("Connection Error");
            cleanupPeers();
        }

        // Set after the handling above, so the first event never reconnects.
        isFirstNetworkEvent = false;

    }

    /**
     * Returns the peer of the local connection, or null if there is none.
     *
     * @return The current WebRtcPeer object if available, otherwise null.
     */
    public final WebRtcPeer getCurrentPeer() {
        try {
            if (peerSessions == null) {
                return null;
            }

            // A null localConnectionId or a missing local session throws here, and the method
            // returns null.
            return peerSessions.get(localConnectionId).peer;

        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Holds the views of the broadcasting screen and sets up their listeners.
     */
    public class Views {
        public final View rootLayout;
        public final RelativeLayout seatsLayout;
        public final MultiSeatView seatsView;
        public HeartLayout heartLayout;
        public TextView sendButton;
        public CompatEditText commentInput;
        public final TextView statusText;
        public final RelativeLayout bottomControlsLayout;
        public final ToggleButton cameraToggle;
        public final ToggleButton soundToggle;
        public final TextView stopButton;
        public final CompatImageView heartIcon;
        public final TextView shareIcon;
        public final View bottomLayout;
        public final GiftAnimLayout giftAnimLayout;
        public final TextView userCountText;
        public final TextView onlineTitleText;
        public final TextView guestIcon;
        public final TextView infoIcon;
        public final TextView giftIcon;
        public LinearLayout commentContainer;


        /**
         * Built after setContentView because every field is looked up by id.
         */
        public Views(MultiSeatM2MAdminActivity activity) {
            // Uses castType as it is at construction; later changes to castType do not rebuild the
            // seats.
            seatsView = MultiSeatView.create(activity, castType);
            rootLayout = findViewById(R.id.rootLayout);
            seatsLayout = findViewById(R.id.layoutSeats);
            seatsView.attachTo(seatsLayout);
            shareIcon = (TextView) activity.findViewById(R.id.shareIcon);
            guestIcon = (TextView) activity.findViewById(R.id.guestIcon);
            infoIcon = (TextView) activity.findViewById(R.id.infoIcon);
            heartLayout = activity.findViewById(R.id.heart_layout);
            sendButton = activity.findViewById(R.id.sendBtn);
            commentInput = activity.findViewById(R.id.edt_comment);
            RelativeLayout renderViewLayout = activity.findViewById(R.id.renderViewLay);
            giftAnimLayout = activity.findViewById(R.id.giftAnimLayout);
            giftIcon = activity.findViewById(R.id.giftIcon);
            // Stays hidden until a second session exists.
            giftIcon.setVisibility(View.GONE);
            heartIcon = activity.findViewById(R.id.heart_icon);
            stopButton = activity.findViewById(R.id.btnStop);
            statusText = activity.findViewById(R.id.txtStatus);
            cameraToggle = activity.findViewById(R.id.tglCamera);
            soundToggle = activity.findViewById(R.id.tglSound);
            bottomLayout = activity.findViewById(R.id.bottomLay);
            userCountText = activity.findViewById(R.id.txtUserCount);
            onlineTitleText = activity.findViewById(R.id.txtTitleUserOnline);
            bottomControlsLayout = activity.findViewById(R.id.layoutBottomControls);
            commentContainer = activity.findViewById(R.id.myLine);
            guestIcon.setOnClickListener(v -> {
                if (socketClient != null) {
                    socketClient.requestWaitingList(roomName);
                }
            });

            giftIcon.setOnClickListener(v -> {
                String balance = String.valueOf(App.getPreferences().getCoins());
                GiftBottomSheet giftBottomSheet = GiftBottomSheet.newInstance(balance, roomId, castType, peerSessions, MultiSeatM2MAdminActivity.this.currentSessionOf(peerSessions), socketClient);
                giftBottomSheet.show(getSupportFragmentManager(), giftBottomSheet.getTag());
            });

            shareIcon.setOnClickListener(v -> {
                isSharing = true; // Set the flag to true when sharing starts
                if (!roomId.startsWith("http://")) {
                    String url = Constants.shareUrl(roomId);
                    MultiSeatM2MAdminActivity.this.shareLink(url);
                } else {
                    String roomIdToShare = roomId.split(",")[1];
                    String url = Constants.shareUrl(roomIdToShare);
                    MultiSeatM2MAdminActivity.this.shareLink(url);
                }
            });
            infoIcon.setOnClickListener(v -> {
                BroadcastMoreSheet bottomSheet = BroadcastMoreSheet.newInstance("Presenter", roomId, "online");
                bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
            });
            // Set listeners
            cameraToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {
                    if (getCurrentPeer() != null) {
                        MultiSeatM2MAdminActivity.this.getCurrentPeer().switchCamera();
                        // The flag flips only when a local peer switched cameras, so it keeps
                        // matching the camera in use.
                        isFrontCameraOpened = !isFrontCameraOpened;
                        if (currentSessionOf(peerSessions).renderer != null) {
                            currentSessionOf(peerSessions).renderer.setMirror(isFrontCameraOpened);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            soundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {
                    if (getCurrentPeer() != null) {
                        MultiSeatM2MAdminActivity.this.getCurrentPeer().toggleAudio();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }


        public void setStatusText(String status) {
            if (status == null || status.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(status);
            }
        }

        /**
         * A non-empty hint replaces the bottom controls with status text; null or empty restores
         * the controls.
         */
        public void setBottomHint(String value) {
            if (value == null || value.isEmpty()) {
                bottomControlsLayout.setVisibility(View.VISIBLE);
                setStatusText(null);
            } else {
                bottomControlsLayout.setVisibility(View.GONE);
                setStatusText(value);
            }
        }

    }

    /**
     * Returns the session of the local connection.
     * @param sessions The peer sessions
     * @return The local session, or null if the map is null
     */

    private GuestVideoView currentSessionOf(HashMap<String, GuestVideoView> sessions) {
        if (sessions == null) {
            return null;
        }
        // Returns null when localConnectionId is unset or has no session.
        return sessions.get(localConnectionId);
    }

    /**
     * Leaves the room and finishes the activity.
     */
    public final void exitBroadcast() {
        // Unlike stopBroadcast, this leaves the stored room name, id and cast type untouched.
        if (socketClient != null) {
            socketClient.leaveRoom(roomName);
        }
        finish();
    }

    /**
     * Switches to the guest role and joins as presenter when the join request was accepted.
     *
     * @param isJoined Whether the join request has been accepted.
     */
    @Override
    public void onJoinRequestResult(boolean isJoined) {
        String message = "adminActionOnJoinRequest  accepted: " + isJoined;

        if (isJoined) {
            // The role changes before joining, so the peer and presenter offer created afterwards
            // use the guest role.
            castRole = UserRole.guest;
            socketClient.requestSession();
        }
    }

    /**
     * Closes the local peer on an error response, otherwise applies the answer and joins as viewer.
     *
     * @param jsonObject   The response from the presenter.
     * @param connectionId The connection the response belongs to.
     */
    @Override
    public void onPresenterResponse(SignalingResponse jsonObject, final String connectionId) {
        if (jsonObject.error != null) {
            DebugLog.message("onPresenterResponse: error:").append(jsonObject.error).toString();

            if (this.getCurrentPeer() != null) {

                if (this.getCurrentPeer().isRunning) {
                    this.getCurrentPeer().stopLocalMedia();
                }
                this.getCurrentPeer().close();
            }
            return;
        }
        // The answer is applied to the local peer before this client also joins the room as
        // viewer.
        getCurrentPeer().processAnswer(jsonObject.sdpAnswer, connectionId);
        socketClient.joinRoom(roomName, userId, userName);
    }

    /**
     * Adds the received ICE candidate to the local peer.
     *
     * @param iceCandidate The ICE candidate.
     * @param connectionId The connection the candidate belongs to.
     */
    @Override
    public void onIceCandidateReceived(IceCandidate iceCandidate, String connectionId) {
        if (iceCandidate != null) {
            // The candidate is always added to the local peer under localConnectionId, whatever
            // connectionId says.
            getCurrentPeer().addRemoteIceCandidate(iceCandidate, localConnectionId);
        }
    }

    /**
     * Shows a message for errors received from the room server.
     *
     * @param exception The error.
     */
    @Override
    public void onRoomError(final Exception exception) {
        exception.printStackTrace();
        String message = "onRoomError: " + exception.getMessage();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exception instanceof ToastableException) {
                    // Room errors mentioning "presenter" or "viewer" replace the bottom controls;
                    // others are toasted. Any other exception is only printed.
                    if (exception.getMessage().contains("presenter") || exception.getMessage().contains("viewer")) {
                        views.setBottomHint(exception.getMessage());
                    } else {
                        AppUtils.showToast(exception.getMessage());
                    }
                } else if (exception instanceof SocketTimeoutException) {
                    views.setBottomHint(AppUtils.getString(R.string.noSocketServer));
                } else if (exception instanceof SocketException) {
                    views.setBottomHint(AppUtils.getString(R.string.noSocketServer));
                }
            }
        });
    }

    /**
     * Joins the room once the socket is connected.
     *
     * @param isConnected True if the socket is connected.
     */
    @Override
    public void onSocketConnected(boolean isConnected) {
        String message = "onSocket isConnected: " + isConnected;
        if (isConnected) {
            if (castRole == UserRole.viewer) {
                socketClient.joinRoom(roomName, userId, userName);
            } else {
                socketClient.requestSession();
            }
        }
    }

    @Override
    public void onDataChannelStateChanged(PeerInfo peerInfo, DataChannel dataChannel) {
        DebugLog.message("onStateChanged :").append(dataChannel.state().name()).toString();
    }

    /**
     * Clears the status text once the ICE connection is established.
     *
     * @param status   The current status of the ICE connection.
     * @param peerInfo The peer whose connection status has changed.
     */
    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState status, PeerInfo peerInfo) {
        DebugLog.message("onIceStatusChanged :").append(status.name()).toString();

        // Skipped after a denial so the denial message stays visible.
        if (!isBroadcastDenied && (status == PeerConnection.IceConnectionState.COMPLETED || status == PeerConnection.IceConnectionState.CONNECTED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    views.setBottomHint(null);
                }
            });
        }
    }

    @Override
    public void onPeerConnectionError(String error) {
        String message = "onPeerConnectionError: " + error;
    }

    /**
     * Sends a local ICE candidate to the signaling server.
     *
     * @param iceCandidate The generated ICE candidate.
     * @param peerInfo     The peer associated with this candidate.
     */
    @Override
    public void onIceCandidateGenerated(IceCandidate iceCandidate, PeerInfo peerInfo) {
        // Tagged with the peer's own connection id and the room name.
        IceCandidateMessage iceMessage = new IceCandidateMessage(peerInfo.connectionId, roomName, iceCandidate.sdp, iceCandidate.sdpMid,
                iceCandidate.sdpMLineIndex);
        socketClient.sendIceCandidate(iceMessage);
    }

    /**
     * Sends the local SDP offer as presenter for the local connection, otherwise as viewer.
     */
    @Override
    public void onLocalSdpOfferGenerated(SessionDescription sessionDescription, PeerInfo peerInfo) {
        DebugLog.message("onLocalSdpOfferGenerated ConnectionId:").append(peerInfo.connectionId).toString();
        if (socketClient != null) {
            // The local connection sends a presenter offer carrying the current role; every other
            // connection sends a viewer offer for its id.
            if (peerInfo.connectionId.equalsIgnoreCase(localConnectionId)) {
                socketClient.sendPresenterOffer(roomName, sessionDescription.description, userId, userName, castRole);
            } else {
                socketClient.sendViewerOffer(roomName, userId, userName, peerInfo.connectionId, sessionDescription.description);
            }
        }
    }

    /**
     * Closes the affected session after a connection error.
     *
     * @param connectionId The stream id of the failed connection.
     * @param userRole     The role of the failed connection.
     */
    @Override
    public void onConnectionError(final String connectionId, final UserRole userRole) {
        // Looked up before posting; errors for unknown ids are ignored.
        final GuestVideoView session = peerSessions.get(connectionId);
        DebugLog.concat("onConnectionError streamId: ", connectionId, " role: ")
                .append(userRole.name())
                .append("  session: ")
                .append(session)
                .toString();
        if (session != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An admin-role error closes the local session, not the looked-up one, and
                    // keeps it in the map. Other roles are removed from the seats, the pool and
                    // the map.
                    if (userRole == UserRole.admin) {
                        try {
                            currentSessionOf(peerSessions).closePeer();
                            currentSessionOf(peerSessions).releaseRenderer();
                            views.seatsView.clearGroup(views.seatsView.adminLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        views.setBottomHint(AppUtils.getString(R.string.connection_error));
                    } else {
                        session.closePeer();
                        session.releaseRenderer();
                        try {
                            views.seatsView.flushStream(connectionId);
                            removeStreamPoolItem(connectionId);
                            peerSessions.remove(connectionId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds a remote ICE candidate to the peer of its stream.
     *
     * @param iceMessage   The remote ICE candidate.
     * @param connectionId The connection the candidate belongs to.
     */
    @Override
    public void onRemoteIceCandidate(IceCandidateMessage iceMessage, String connectionId) {
        if (iceMessage != null) {
            // Routed by the stream id inside the message, not by the connectionId argument.
            GuestVideoView session = peerSessions.get(iceMessage.getStreamId());
            if (session == null) {
                DebugLog.message("onRemoteIceCandidate: peer not found for streamID: ").append(iceMessage.getStreamId()).toString();
                return;
            }
            session.peer.addRemoteIceCandidate(iceMessage, connectionId);
        }
    }

    /**
     * Removes a non-admin stream that left, or joins as presenter again when a stream joined.
     * @param isJoined Whether the stream joined
     * @param streamId The stream id
     * @param userRole The role of the stream
     */
    @Override
    public void onParticipantStateChanged(final boolean isJoined, final String streamId, final UserRole userRole) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isJoined) {
                    // An admin leaving is not handled here.
                    if (userRole != UserRole.admin) {
                        GuestVideoView session = peerSessions.get(streamId);
                        if (session != null) {
                            session.closePeer();
                            session.releaseRenderer();
                            views.seatsView.flushStream(streamId);
                            peerSessions.remove(streamId);
                            removeStreamPoolItem(streamId);
                            try {
                                // If our own stream left, the role drops back to viewer.
                                if (streamId.equalsIgnoreCase(localConnectionId)) {
                                    castRole = UserRole.viewer;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Any join notification sends the presenter join again.
                    socketClient.requestSession();
                }

                views.giftIcon.setVisibility(peerSessions.size() > 1 ? View.VISIBLE : View.GONE);
            }
        });


    }

    /**
     * Shows or hides the video of a stream.
     *
     * @param streamId      The stream id.
     * @param isVisible     Whether the video is visible.
     */
    @Override
    public void onRemoteVideoToggled(final String streamId, final boolean isVisible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An unknown stream id throws here, and the update is skipped.
                    peerSessions.get(streamId).setVideoVisible(isVisible);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Shows a received comment for ten seconds, fading it out after five.
     *
     * @param commentIn The received comment.
     */
    @Override
    public void onChatMessageReceived(ChatMessage commentIn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String text = StringEscapeUtils.unescapeJava(commentIn.getText());
                final View view = buildChatItemView(commentIn.getUserName(), text, commentIn.getAvatarUrl());
                views.commentContainer.addView(view);
                // Any received comment, including one from others, reopens the send gate.
                canSendComment = true;
                // Ten-second lifetime with one-second ticks.
                new CountDownTimer(10000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division, e.g. 5999 ms gives 5, so the fade starts with about
                        // five seconds left. With the 8000 ms fade, the view is removed part way
                        // through.
                        long sec = millisUntilFinished / 1000;
                        if (sec == 5) {
                            fadeOut(view);
                        }
                    }

                    @Override
                    public void onFinish() {
                        views.commentContainer.removeView(view);
                    }
                }.start();

            }
        });
    }

    /**
     * Shows a heart in a random color for a received like.
     * @param userId The id of the user who liked
     */
    @Override
    public void onLikeReceived(String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // nextInt(255) yields 0–254 for each channel.
                int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                views.heartLayout.addHeart(color);

            }
        });
    }

    /**
     * Shows a toast for a received join request.
     *
     * @param userId       The id of the requesting user.
     * @param connectionId The connection of the requesting user.
     * @param userName     The name of the requesting user.
     */
    @Override
    public void onJoinRequestReceived(String userId, String connectionId, String userName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                DebugLog.appendLabel(R.string.str_toast_received_join_req, builder, " ");
                AppUtils.showToast(builder.append(userName).toString());
            }
        });

    }

    /**
     * Shows the waiting list with the current guests to the admin.
     *
     * @param waitingList The users waiting to join.
     */
    @Override
    public void onWaitingListReceived(ArrayList<? extends UserItem> waitingList) {
        DebugLog.message("onWaitingListReceived map: ").append(peerSessions.toString()).toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the admin gets the dialog; other roles ignore the list.
                if (castRole == UserRole.admin) {
                    ArrayList<UserItem> guests = new ArrayList<>();
                    for (Map.Entry<String, GuestVideoView> session : peerSessions.entrySet()) {
                        String key = session.getKey();
                        GuestVideoView value = session.getValue();
                        if (value.isGuest()) {
                            UserItem item = value.buildStreamInfo();
                            // The guest's connection id is taken from the map key so decisions
                            // reach the right connection.
                            item.streamId = key;
                            guests.add(item);
                        }
                    }
                    ArrayList requests = waitingList;
                    WaitingListAdapter.ActionListener listener = new WaitingListAdapter.ActionListener() {
                        @Override
                        public void onDecline(UserItem item, int position, Object... extras) {
                            if (socketClient != null) {
                                socketClient.respondToJoinRequest(roomName, item.streamId, JoinDecision.declined);
                            }
                            try {
                                RecyclerView.Adapter adapter = (WaitingListAdapter) extras[0];
                                // The item is removed from the list before the adapter is told
                                // about the same position.
                                waitingList.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAccept(UserItem item, int position, Object... extras) {
                            // The map also holds the local session, and accepting is refused once
                            // it fills every seat of the cast type.
                            if (peerSessions.size() >= castType.getSeatCount()) {
                                AppUtils.showToast(R.string.str_toast_guest_lim_reached);
                                return;
                            }
                            if (socketClient != null) {
                                socketClient.respondToJoinRequest(roomName, item.streamId, JoinDecision.accepted);
                            }
                            try {
                                RecyclerView.Adapter adapter = (WaitingListAdapter) extras[0];
                                waitingList.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    GuestRequesterDialog dialog = new GuestRequesterDialog();
                    dialog.waitingList = guests;
                    dialog.guests = requests;
                    dialog.guestAdapterData = listener;
                    dialog.listener = joinRequestListener;
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            }
        });
    }

    /**
     * Creates a new peer for a returned stream id after one second, replacing older sessions of the same user
     * or stream.
     *
     * @param streamId   The stream id.
     * @param userRole   The role of the stream.
     * @param userId     The user id of the stream.
     * @param userName   The user name of the stream.
     * @param isSelfUser Whether the stream belongs to this user.
     */
    @Override
    public void onStreamIdReturned(final String streamId, final UserRole userRole, final String userId, final String userName, final boolean isSelfUser) {
        final StreamInfo streamInfo = new StreamInfo(streamId, userId, userName, userRole);
        DebugLog.concat("onStreamIdReturned SessionId:", streamId, " castRole: ")
                .append(userRole.name())
                .append(" userId:")
                .append(userId)
                .append(" userName:")
                .append(userName)
                .append(" isPresentInPool: ")
                .append(streamPool.contains(streamInfo))
                .append(" streamPoolSize: ")
                .append(streamPool.size())
                .toString();
        // A stream already in the pool is ignored, so repeated announcements do not create a
        // second peer.
        if (streamPool.contains(streamInfo)) {
            return;
        }
        // An admin or guest with no local peer yet re-joins as presenter first. This stream is
        // dropped without being pooled, so a later announcement is still handled.
        if (castRole == UserRole.admin || castRole == UserRole.guest) {
            if (getCurrentPeer() == null) {
                socketClient.requestSession();
                return;
            }
        }
        // Pooled before the delayed run, so repeats arriving within that second are ignored.
        streamPool.add(streamInfo);
        // Runs one second later on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuestVideoView oldSession = null;
                for (Map.Entry<String, GuestVideoView> session : peerSessions.entrySet()) {
                    // One session per user: an older session of the same user id (any case) is
                    // closed and its seat flushed.
                    if (userId.equalsIgnoreCase(session.getValue().userId)) {
                        oldSession = session.getValue();
                        break;
                    }
                }
                if (oldSession != null) {
                    oldSession.closePeer();
                    oldSession.releaseRenderer();
                    try {
                        views.seatsView.flushStream(oldSession.userStreamId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    peerSessions.remove(oldSession.userStreamId);
                }

                // Any remaining session under the same stream id is replaced too.
                GuestVideoView sameStreamSession = peerSessions.get(streamId);
                if (sameStreamSession != null) {
                    sameStreamSession.closePeer();
                    sameStreamSession.releaseRenderer();
                    try {
                        views.seatsView.flushStream(streamId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    peerSessions.remove(streamId);
                }
                GuestVideoView session = new GuestVideoView(streamId, userId, userName, userRole, false, true);
                EglBase.Context eglContext = session.eglBase.getEglBaseContext();
                // Capture size follows the stream's role, not this device's role.
                int videoWidth = (userRole == UserRole.admin ? Constants.sizeMedium : Constants.sizeSmall).width;
                int videoHeight = (userRole == UserRole.admin ? Constants.sizeMedium : Constants.sizeSmall).height;
                WebRtcPeer existingPeer = session.peer;
                if (existingPeer == null) {
                    session.initRenderer();
                    CallConfig config = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0,
                            Constants.videoCodec, 0, new CallConfig.CaptureFormat(videoWidth, videoHeight, ImageFormat.NV21, 15.0), isFrontCameraOpened ? CallConfig.CameraFacing.FRONT : CallConfig.CameraFacing.BACK);
                    existingPeer = new WebRtcPeer(config, MultiSeatM2MAdminActivity.this, session.renderer, eglContext, MultiSeatM2MAdminActivity.this);
                    session.peer = existingPeer;
                    peerSessions.put(streamId, session);
                    views.giftIcon.setVisibility(peerSessions.size() > 1 ? View.VISIBLE : View.GONE);
                }
                existingPeer.initialize();
                existingPeer.openConnection(streamId, false);
            }
        }, 1000L);

    }

    /**
     * Shows a received gift and stores the value it carries.
     *
     * @param jsonObject A JSON object containing details about the received gift.
     */
    @Override
    public void onGiftReceived(JSONObject jsonObject) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GiftMessage info = GiftMessage.fromJson(jsonObject);
                // The presenter id stored app-wide is taken from each received gift.
                App.getPreferences().setPresenterId(info.getPresenterId());
                AppUtils.showToast(info.getToastText());
                views.giftAnimLayout.addGiftAnimation(info.getGiftUrl());
            }
        });
    }

    /**
     * Sends the video state of the local connection to the room.
     */
    @Override
    public void onToggle(boolean enabled, Object... extras) {
        String message = "onVideoToggleClicked enabled:" + enabled;
        // Always reports the local connection, whichever view was toggled.
        socketClient.sendVideoToggle(roomName, enabled, localConnectionId);
    }

    private void removeStreamPoolItem(String streamId) {
        StreamInfo toRemove = null;
        for (StreamInfo item : streamPool) {
            // Removes only the first entry whose id matches, ignoring case.
            if (item.getStreamId().equalsIgnoreCase(streamId)) {
                toRemove = item;
                break;
            }
        }
        if (toRemove != null) {
            streamPool.remove(toRemove);
        }
        String message = "removeStreamPool streamPool removed item " + toRemove;
    }

    @Override
    public void onBufferedAmountChange(long amount, PeerInfo peerInfo, DataChannel dataChannel) {}

    @Override
    public void onDataChannelMessage(DataChannel.Buffer buffer, PeerInfo peerInfo, DataChannel dataChannel) {}

    @Override
    public void onDataChannel(DataChannel dataChannel, PeerInfo peerInfo) {}

    @Override
    public void onRemoteStreamRemoved(MediaStream mediaStream, PeerInfo peerInfo) {}

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription sessionDescription, PeerInfo peerInfo) {}

    @Override
    public void onSocketDisconnected() {}

    public void onSocketReconnecting() {}

    public void onSocketReconnected() {}


}
