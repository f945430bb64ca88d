/*
 * Runs the viewer side of a single-video broadcast. onCreate reads the extras, decides between
 * live and recorded, builds ViewerUi and connects the static SignalingClient. A connected socket
 * joins the live room, or the offline room for a recording. Each stream the room announces is
 * added to streamPool and gets a GuestVideoView with its own subscribing WebRtcPeer after a
 * one-second delay. The peers map, keyed by stream id, routes SDP answers, ICE candidates and
 * stream events. A viewer whose join is accepted becomes a guest, asks for a session and publishes
 * under localStreamId. Pausing (except for sharing) drops all peers, and resuming joins the room
 * again. Comments, likes, gifts and viewer changes come in through the signaling callbacks and go
 * out through ActionRequest and the room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.kurentowrapper.factory.RtcFactory;
import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.PeerInfo;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.GiftAnimLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import app.broadcast.ui.GuestVideoView;
import app.broadcast.ui.PresenterPeerRunnable;
import app.broadcast.ui.StreamInfo;
import app.broadcast.ui.ViewerExitCallback;
import app.broadcast.ui.ViewerReadyRunnable;
import app.gift.ui.GiftBottomSheet;
import app.gift.ui.GiftMessage;
import app.live.NotificationHelper;
import app.model.UserSummary;
import app.net.ActionRequest;
import app.net.callback.ApiCallback;
import app.profile.BroadcastMoreSheet;
import app.profile.GuestToLiveDialog;
import app.profile.ProfileSheetFragment;
import app.profile.ReportDialogFragment;
import app.role.UserRole;
import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import app.social.ui.ViewersAdapter;
import app.types.CastType;
import app.types.ItemListener;
import app.util.AppUtils;
import app.util.Constants;
import common.util.DebugLog;
import core.UserItem;
import media.kurento.client.room.SignalingClient;
import media.kurento.client.room.SignalingListener;
import tyrantgit.widget.HeartLayout;

/**
 * Viewer screen of a single-video broadcast, the twin of MultiSeatM2MViewerActivity: the host
 * fills hostContainer and guests get tiles in guestContainer. A viewer may join as guest (own
 * tile and publisher, see KurentoGuestConnectTask). An id of the form "<url>,<id>" is a
 * recorded broadcast, played in ExoPlayer with the offline room for comments and likes.
 * Signaling callbacks arrive on the main looper; peer callbacks are posted to uiHandler.
 */
public class KurentoM2MViewerActivity extends AppCompatActivity implements WebRtcPeer.Observer, SignalingListener,
        GuestVideoView.VideoToggleListener {

    /**
     * The random suffix (0 to 999) is picked once, when the class loads.
     */
    public static final String logTag = "Viewer" + new Random().nextInt(1000);
    /**
     * Static, so other classes can reach the client. Each onCreate replaces it, and onDestroy
     * leaves the room and disconnects it.
     */
    public static SignalingClient signalingClient;
    /**
     * Set (by BroadcastMoreSheet or the share icon) before the share chooser opens, so that the
     * pause it causes keeps the peers running.
     */
    public static boolean isSharing = false;
    /**
     * True while this screen shows a live broadcast; FCMCallbackService shows no notifications
     * then.
     */
    public static boolean liveMode = false;
    /**
     * Static and cleared in each onCreate. viewersAdapter shows this same list, so changes need
     * only notifyDataSetChanged.
     */
    public static ArrayList<UserSummary> viewers = new ArrayList<>();

    public KurentoM2MViewerActivity instance;
    public ViewerUi ui;
    public Handler uiHandler;
    public RtcFactory rtcFactory;
    /**
     * Becomes guest when a join is accepted. It goes back to viewer when this user's own stream
     * stops or fails, or on a pause that gives up the seat.
     */
    public UserRole role = UserRole.viewer;
    public CastType castType = CastType.singleVideo;
    /** Keyed by stream id; the own tile (a guest's) by localStreamId. */
    public HashMap<String, GuestVideoView> peers = new HashMap<>();
    /** Streams already announced; a repeat announcement of one is dropped. */
    public final Queue<StreamInfo> streamPool = new ArrayDeque<>();
    /** userName is sent with joins and offers. */
    public String localStreamId, userId, userName, roomName, initialRoomName, broadcastId, presenterId, presenterName, viewsCount;
    /**
     * streamUrl stays empty for a live broadcast, and isRecorded depends on that. commentText
     * holds the comment being sent.
     */
    public String streamUrl = "", commentText = "";
    /** Set while the host's stream is rebuilt after a guest stream failed (see ViewerReadyRunnable). */
    public boolean isDeleting = false;
    /**
     * isPaused is set only by a live pause and makes onResume join again. guestInvitePending holds
     * the host's invite until Join. canComment allows one comment in flight at a time.
     */
    public boolean isOwner, isLive, isPaused, guestInvitePending, canComment = true;
    /**
     * heartCount is every heart shown, own or others'. likeCount counts only this user's taps and
     * is sent with each action. A row starts its 8 s fade when about 5 s remain, so it is removed
     * while still partly visible.
     */
    public int heartCount = 0, likeCount = 0, fadeDuration = 8000;
    /**
     * Used only for heart colors.
     */
    public final Random random = new Random();
    /** Taps on a viewer or on the host's avatar. */
    public final ExitHandler joinListener = new ExitHandler();
    public final ViewersAdapter viewersAdapter = new ViewersAdapter(viewers, joinListener);

    public KurentoM2MViewerActivity() {
        // Runs at construction, before onCreate builds any CallConfig.CaptureFormat.
        CallConfig.CaptureFormat.prepare();
    }

    /**
     * The extras are those of MultiSeatM2MViewerActivity; castType travels as its value.
     */
    public static Intent newIntent(Context context, String broadcastId, String presenterId, String presenterName,
                                   String viewsCount, CastType castType) {
        // The extra keys must match the ones onCreate reads.
        Intent intent = new Intent(context, KurentoM2MViewerActivity.class);
        intent.putExtra("broad_cast_id", broadcastId);
        intent.putExtra("presenterID", presenterId);
        intent.putExtra("presenterName", presenterName);
        intent.putExtra("viewsCount", viewsCount);
        intent.putExtra("castType", castType.value);
        return intent;
    }

    public static void disposePeersOf(KurentoM2MViewerActivity activity) {
        // Lets outside code tear down this screen's peers; the effect is that of releaseAllPeers.
        activity.releaseAllPeers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kurento_m2m_viewer);
        instance = this;
        isSharing = false;
        AppUtils.init(this);
        uiHandler = new Handler();
        userId = App.getPreferences().getUserId();
        userName = App.getPreferences().getUserName();
        // Starts each screen with an empty viewer list, because the static list outlives earlier
        // screens.
        viewers.clear();

        // A missing extra leaves the id, presenter id and name empty and the views count at "0". A
        // missing cast type means single video.
        broadcastId = getIntent().hasExtra("broad_cast_id") ? getIntent().getStringExtra("broad_cast_id") : "";
        // initialRoomName keeps the id as received, including the URL of a recording. roomName is
        // replaced below for recordings.
        initialRoomName = roomName = broadcastId;
        presenterId = getIntent().hasExtra("presenterID") ? getIntent().getStringExtra("presenterID") : "";
        presenterName = getIntent().hasExtra("presenterName") ? getIntent().getStringExtra("presenterName") : "";
        viewsCount = getIntent().hasExtra("viewsCount") ? getIntent().getStringExtra("viewsCount") : "0";
        castType = CastType.fromValue(getIntent().hasExtra("castType") ? getIntent().getStringExtra("castType") : CastType.singleVideo.value);
        // The comparison ignores case. An owner sees a delete button instead of the report and
        // heart buttons and is not counted as a view.
        isOwner = presenterId.equalsIgnoreCase(userId);
        isLive = !broadcastId.startsWith("http://") && !broadcastId.startsWith("https://");
        liveMode = isLive;
        if (!isLive) {
            // "<url>,42": the URL is played, 42 is the broadcast and room.
            String[] parts = broadcastId.split(",");
            // parts[1] must exist, so a recorded id always needs a comma-separated broadcast id
            // after its URL.
            streamUrl = parts[0];
            broadcastId = parts[1];
            roomName = broadcastId;
        }

        // Built after isOwner and isLive, because ViewerUi sets button visibility from both.
        ui = new ViewerUi();
        rtcFactory = new RtcFactory();
        rtcFactory.initialize();
        signalingClient = new SignalingClient(rtcFactory, "wss://media.example:3001/one2many", this);
        // The joining happens in onSocketConnected, not here.
        signalingClient.connect();

        if (isLive) {
            // This text stays until a peer's ICE connects and onIceStatusChanged clears it.
            ui.setStatusText(AppUtils.getString(R.string.pleaseWait));
        } else {
            ui.playStream(streamUrl);
        }
        // Owners opening their own broadcast are not counted as a view.
        if (!isOwner) {
            sendAction(ActionRequest.ActionType.VIEWS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always paused here. For a live broadcast the player has no media, so this only matters
        // for recordings.
        ui.player.setPlayWhenReady(false);
        // The pause of the share chooser keeps everything; any other pause gives up the peers (and
        // a guest's seat) until onResume joins the room again.
        if (isSharing) {
            isSharing = false;
            return;
        }
        if (isLive) {
            isPaused = true;
            // A guest gives up its seat on the server before its peers close, and comes back as a
            // viewer.
            if (role == UserRole.guest && localStreamId != null) {
                signalingClient.removeGuest(roomName, localStreamId);
                role = UserRole.viewer;
            }
            // This also empties streamPool, so the streams announced after the next join are
            // accepted as new.
            releaseAllPeers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper.cancelAll();
        // Notifications are cleared whenever this screen comes to the front.
        if (isPaused) {
            isPaused = false;
            // The room announces its streams again to a member that joins again.
            signalingClient.joinRoom(roomName, userId, userName);
        }
        if (!isLive) {
            ui.player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        // Failures are swallowed, so liveMode is still reset and super.onDestroy still runs.
        try {
            ui.player.release();
            releaseAllPeers();
            if (signalingClient != null && signalingClient.isConnected()) {
                // Leaves whichever room onSocketConnected joined: the live room, or the offline
                // room of a recording.
                if (!isRecorded()) {
                    signalingClient.leaveRoom(roomName);
                } else {
                    signalingClient.leaveOfflineRoom(broadcastId);
                }
                signalingClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        liveMode = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes through the stop button, which finishes the screen.
        ui.stopButton.callOnClick();
    }

    /**
     * True for a recorded broadcast, whose id carried the video URL.
     */
    public final boolean isRecorded() {
        return streamUrl != null && !streamUrl.isEmpty();
    }

    /** The own (guest) peer, or null. */
    public final WebRtcPeer currentPeer() {
        // Null for a plain viewer (no localStreamId), and also before the guest's own tile is in
        // peers.
        GuestVideoView own = localStreamId != null ? peers.get(localStreamId) : null;
        return own != null ? own.peer : null;
    }

    public final void removePeer(GuestVideoView view) {
        // The peer and renderer are released before the view is dropped, so nothing keeps drawing
        // into a detached view.
        view.closePeer();
        view.releaseRenderer();
        try {
            ((ViewGroup) (view.isAdmin() ? ui.hostContainer : ui.guestContainer)).removeView(view.view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        peers.remove(view.userStreamId);
        // Dropping the stream from the pool lets a later announcement of the same stream id build
        // a new tile.
        removeFromStreamPool(view.userStreamId);
    }

    public final void releaseAllPeers() {
        // Iterates over a copy, because removePeer removes entries from peers.
        for (GuestVideoView view : new ArrayList<>(peers.values())) {
            removePeer(view);
        }
        // Clears both containers as well, including views that are not in peers.
        ui.hostContainer.removeAllViews();
        ui.guestContainer.removeAllViews();
        peers.clear();
        streamPool.clear();
    }

    public final void removeFromStreamPool(String streamId) {
        Iterator<StreamInfo> iterator = streamPool.iterator();
        while (iterator.hasNext()) {
            // Matches ignoring case and removes only the first matching entry.
            if (iterator.next().getStreamId().equalsIgnoreCase(streamId)) {
                iterator.remove();
                return;
            }
        }
    }

    // ---- signaling ----

    @Override
    public void onSocketConnected(boolean isConnected) {
        // A socket that reports it is not connected gets no join.
        if (isConnected) {
            if (!isRecorded()) {
                signalingClient.joinRoom(roomName, userId, userName);
            } else {
                signalingClient.joinOfflineRoom(roomName);
            }
        }
    }

    @Override
    public void onSessionIdReceived(String sessionId) {
        // The session id is handled on the main thread by KurentoGuestConnectTask.
        uiHandler.post(new KurentoGuestConnectTask(this, sessionId));
    }

    @Override
    public void onNoPresenter() {
        ui.setStatusText(AppUtils.getString(R.string.noPresenter));
    }

    /**
     * Each stream gets its view and subscribing peer one second after the announcement; a view of
     * the same user or stream is torn down first. A guest still waiting for its own session asks
     * for one again (the stream is not pooled, so its next announcement counts).
     */
    @Override
    public void onStreamIdReturned(final String streamId, final UserRole streamRole, final String streamUserId,
                                   final String streamUserName, boolean isExisting) {
        StreamInfo info = new StreamInfo(streamId, streamUserId, streamUserName, streamRole);
        // Repeats are detected with StreamInfo's equality, so a stream that is still pooled is not
        // built twice.
        if (streamPool.contains(info)) {
            return;
        }
        if (role == UserRole.guest && currentPeer() == null) {
            // The stream is neither pooled nor built, so its next announcement after the session
            // arrives is handled in full.
            signalingClient.requestSession();
            return;
        }
        streamPool.add(info);
        // The tile and peer are built one second later on the main thread. Pooling happens now, so
        // repeats in the meantime are still dropped.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (GuestVideoView old : new ArrayList<>(peers.values())) {
                    // A user who comes back with a new stream id loses the old tile. So does a
                    // reused stream id, whoever owns it now.
                    if (streamUserId.equalsIgnoreCase(old.userId) || streamId.equals(old.userStreamId)) {
                        old.closePeer();
                        old.releaseRenderer();
                        ((ViewGroup) (old.isAdmin() ? ui.hostContainer : ui.guestContainer)).removeView(old.view);
                        peers.remove(old.userStreamId);
                    }
                }
                GuestVideoView view = new GuestVideoView(streamId, streamUserId, streamUserName, streamRole, false, false);
                // The host's stream is received at the large size and guests' streams at the small
                // one.
                int width = (streamRole == UserRole.admin ? Constants.sizeLarge : Constants.sizeSmall).width;
                int height = (streamRole == UserRole.admin ? Constants.sizeLarge : Constants.sizeSmall).height;
                view.peer = new WebRtcPeer(new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0,
                        Constants.videoCodec, 0, new CallConfig.CaptureFormat(width, height, 17, 15.0), CallConfig.CameraFacing.FRONT),
                        KurentoM2MViewerActivity.this, view.renderer, view.eglBase.getEglBaseContext(), KurentoM2MViewerActivity.this);
                // Put in the map before the connection opens, so the SDP and stream callbacks
                // keyed by this id find the view.
                peers.put(streamId, view);
                view.peer.initialize();
                // The stream id becomes the PeerInfo connectionId that later peer callbacks
                // compare against localStreamId.
                view.peer.openConnection(streamId, false);
            }
        }, 1000);
    }

    @Override
    public void onPresenterResponse(SignalingResponse response, String streamId) {
        // Presenter answers concern only this user's own publishing peer; without one, the answer
        // is ignored.
        WebRtcPeer peer = currentPeer();
        if (peer == null) {
            return;
        }
        if (response.error != null) {
            // On an error, capture is stopped only if it was running, and the peer is then closed.
            // The role stays guest.
            if (peer.isRunning) {
                peer.stopLocalMedia();
            }
            peer.close();
            return;
        }
        peer.processAnswer(response.sdpAnswer, streamId);
        // Joining again after publishing makes the room announce its streams once more to this
        // member.
        signalingClient.joinRoom(roomName, userId, userName);
    }

    @Override
    public void onViewerResponse(SignalingResponse response, String streamId) {
        GuestVideoView view = peers.get(streamId);
        // Answers for a stream with no tile or no peer are dropped.
        if (view == null || view.peer == null) {
            return;
        }
        if (response.error != null) {
            view.peer.close();
            return;
        }
        view.peer.processAnswer(response.sdpAnswer, streamId);
    }

    @Override
    public void onIceCandidateReceived(IceCandidate candidate, String streamId) {
        // Candidates from this callback always go to the own peer under localStreamId, whatever
        // streamId is given.
        if (candidate != null && currentPeer() != null) {
            currentPeer().addRemoteIceCandidate(candidate, localStreamId);
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidateMessage message, String streamId) {
        // The candidate is routed by the stream id inside the message, and unknown streams are
        // ignored.
        GuestVideoView view = peers.get(message.getStreamId());
        if (view != null && view.peer != null) {
            view.peer.addRemoteIceCandidate(message, streamId);
        }
    }

    /**
     * A guest stream that stops frees its tile (and makes this user a viewer again if it was its
     * own). When the host stops, IS_LIVE tells a dropped connection from an ended broadcast.
     */
    @Override
    public void onParticipantStateChanged(boolean isActive, final String streamId, UserRole streamRole) {
        if (isActive) {
            // Only streams that stop are handled.
            return;
        }
        if (streamRole == UserRole.admin) {
            releaseAllPeers();
            // Asks the server whether the broadcast is still live. "true" means the connection
            // dropped and shows a connection error; anything else means it ended and shows the
            // thank-you text.
            new ActionRequest(ActionRequest.ActionType.IS_LIVE, broadcastId, "", "0").execute(new ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing is_live field reads as "" and counts as ended.
                        boolean live = json.optString("is_live").equalsIgnoreCase("true");
                        ui.setStatusText(AppUtils.getString(live ? R.string.connection_error : R.string.thank_you));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // When the check itself fails, the broadcast is treated as ended.
                    ui.setStatusText(AppUtils.getString(R.string.thank_you));
                }
            });
        } else {
            GuestVideoView view = peers.get(streamId);
            if (view != null) {
                removePeer(view);
            }
            // This user's own guest stream stopping makes the user a viewer again.
            if (streamId.equalsIgnoreCase(localStreamId)) {
                role = UserRole.viewer;
            }
        }
    }

    /**
     * The host's failure clears every tile; a guest's removes its tile, and the host's stream is
     * then subscribed again (ViewerReadyRunnable, PresenterPeerRunnable).
     */
    @Override
    public void onConnectionError(String streamId, UserRole streamRole) {
        GuestVideoView view = peers.get(streamId);
        if (view == null) {
            // A failure on a stream with no tile is ignored, even for the host.
            return;
        }
        if (streamRole == UserRole.admin) {
            releaseAllPeers();
            ui.setStatusText(AppUtils.getString(R.string.connection_error));
        } else {
            removePeer(view);
            if (streamId.equalsIgnoreCase(localStreamId)) {
                role = UserRole.viewer;
            }
            uiHandler.post(new ViewerReadyRunnable(this));
            // Posted 10 ms after ViewerReadyRunnable, so the rebuild of the host's stream follows
            // it on the main thread.
            uiHandler.postDelayed(new PresenterPeerRunnable(this), 10L);
        }
    }

    @Override
    public void onViewersAction(boolean isJoined, UserItem user, int totalViewers) {
        // The server's total replaces the views count shown at start.
        ui.onlineTitle.setText(String.valueOf(totalViewers));
        if (isJoined) {
            UserSummary viewer = new UserSummary();
            viewer.userId = user.userId;
            viewer.name = user.getUserName();
            viewer.avatarUrl = user.avatarUrl;
            viewers.add(viewer);
        } else {
            Iterator<UserSummary> iterator = viewers.iterator();
            // A leave removes every entry with that user id, ignoring case.
            while (iterator.hasNext()) {
                if (iterator.next().getUserId().equalsIgnoreCase(user.userId)) {
                    iterator.remove();
                }
            }
        }
        viewersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChatMessageReceived(ChatMessage message) {
        final View row = LayoutInflater.from(this).inflate(R.layout.viewer_chat_repeat_item, null, false);
        // Inflated without a parent, so the layout params are set by hand.
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ((TextView) row.findViewById(R.id.txtTitle)).setText(message.getUserName());
        ((TextView) row.findViewById(R.id.txtContent)).setText(StringEscapeUtils.unescapeJava(message.getText()));
        App.getImageLoader().load(message.getAvatarUrl()).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar)
                .fit().centerCrop().into((ImageView) row.findViewById(R.id.imgChatUser));
        ui.chatContainer.addView(row);
        // Any arriving comment, own or not, allows the next one.
        canComment = true;
        // Shown 10 s, fading from about 5 s on.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 5) {
                    AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                    fade.setDuration(fadeDuration);
                    row.startAnimation(fade);
                }
            }

            @Override
            public void onFinish() {
                ui.chatContainer.removeView(row);
            }
        }.start();
    }

    @Override
    public void onLikeReceived(String likeUserId) {
        // Own likes are counted when tapped.
        if (!DebugLog.isCurrentUser(likeUserId)) {
            ui.heartLayout.addHeart(randomColor());
            heartCount++;
            ui.updateHeartCount(heartCount);
        }
    }

    @Override
    public void onGiftReceived(JSONObject data) {
        GiftMessage gift = GiftMessage.fromJson(data);
        // The gift message carries the new coin balance, which replaces the stored one.
        App.getPreferences().setCoins(gift.getBalance());
        AppUtils.showToast(gift.getToastText());
        ui.giftAnimLayout.addGiftAnimation(gift.getGiftUrl());
    }

    @Override
    public void onRemoteVideoToggled(String streamId, boolean hidden) {
        GuestVideoView view = peers.get(streamId);
        if (view != null) {
            view.setVideoVisible(hidden);
        }
    }

    @Override
    public void onJoinRequestResult(boolean isAccepted) {
        if (isAccepted) {
            // Only the role changes here; the own tile and publisher follow when
            // onSessionIdReceived delivers the session.
            role = UserRole.guest;
            signalingClient.requestSession();
        } else {
            AppUtils.showToast(R.string.str_toast_req_declined);
        }
    }

    @Override
    public void onGuestInvite() {
        // The invite is kept until Join in the waiting-list dialog uses it.
        guestInvitePending = true;
        AppUtils.showToast(R.string.str_toast_has_guest_invite);
    }

    /**
     * Lists the guests on air and the users waiting; Join accepts a pending invite (when a seat is
     * free) or asks the host.
     */
    @Override
    public void onWaitingListReceived(ArrayList<? extends UserItem> waitingList) {
        ArrayList<UserItem> guests = new ArrayList<>();
        for (Map.Entry<String, GuestVideoView> entry : peers.entrySet()) {
            // Only guest tiles are listed as on air; the host's tile is skipped.
            if (entry.getValue().isGuest()) {
                UserItem item = entry.getValue().buildStreamInfo();
                item.streamId = entry.getKey();
                guests.add(item);
            }
        }
        GuestToLiveDialog dialog = GuestToLiveDialog.newInstance(guests, new ArrayList<UserItem>(waitingList), guestInvitePending, role,
                new GuestToLiveDialog.GuestActionListener() {
                    @Override
                    public void onJoin(GuestToLiveDialog dialog, Object... args) {
                        if (guestInvitePending) {
                            // peers also holds the host's tile. With a seat count of 4, for
                            // example, Join is refused only once 5 or more tiles exist.
                            if (peers.size() > castType.getSeatCount()) {
                                AppUtils.showToast(R.string.str_toast_guest_lim_reached);
                                return;
                            }
                            guestInvitePending = false;
                            role = UserRole.guest;
                            signalingClient.requestSession();
                        } else {
                            // Without an invite, Join only asks the host; the answer comes through
                            // onJoinRequestResult.
                            signalingClient.sendJoinRequest(roomName, userId, userName);
                            AppUtils.showToast(R.string.str_val_request_Sent);
                        }
                        dialog.dismiss();
                    }
                });
        // Taps on users in the dialog open their profile sheet, as taps on the viewer strip do.
        dialog.itemListener = joinListener;
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    @Override
    public void onRoomError(Exception error) {
        if (error instanceof ToastableException) {
            // A ToastableException message starting with "No" shows the no-presenter text; other
            // such messages are shown as they are. Other kinds of error change nothing.
            ui.setStatusText(error.getMessage().startsWith("No") ? AppUtils.getString(R.string.noPresenter) : error.getMessage());
        } else if (error instanceof SocketException) {
            ui.setStatusText(AppUtils.getString(R.string.noSocketServer));
        }
    }

    /** The own tile's video toggle. */
    @Override
    public void onToggle(boolean isEnabled, Object... data) {
        signalingClient.sendVideoToggle(roomName, isEnabled, localStreamId);
    }

    // ---- peers ----

    @Override
    public void onLocalSdpOfferGenerated(SessionDescription localSdpOffer, PeerInfo peer) {
        // Offers that arrive before signaling exists are dropped.
        if (signalingClient == null) {
            return;
        }
        // The own peer's offer publishes as presenter with the current role. Any other peer's
        // offer subscribes to the stream named by its connection id.
        if (peer.connectionId.equalsIgnoreCase(localStreamId)) {
            signalingClient.sendPresenterOffer(roomName, localSdpOffer.description, userId, userName, role);
        } else {
            signalingClient.sendViewerOffer(roomName, userId, userName, peer.connectionId, localSdpOffer.description);
        }
    }

    @Override
    public void onIceCandidateGenerated(IceCandidate candidate, PeerInfo peer) {
        // Each candidate is tagged with the peer's connection id, so the server can route it to
        // that stream.
        signalingClient.sendIceCandidate(new IceCandidateMessage(peer.connectionId, roomName, candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex));
    }

    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState state, PeerInfo peer) {
        if (state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED) {
            // Posted because peer callbacks are handled on the main looper through uiHandler. The
            // first connected peer hides the status line.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ui.setStatusText(null);
                }
            });
        }
    }

    /** The own stream is skipped; remote ones get their view in KurentoRemoteStreamTask. */
    @Override
    public void onRemoteStreamAdded(MediaStream stream, PeerInfo peer) {
        if (peer.connectionId.equalsIgnoreCase(localStreamId)) {
            // This user's own published stream is not drawn as a remote tile.
            return;
        }
        GuestVideoView view = peers.get(peer.connectionId);
        if (view != null && view.peer != null) {
            // Nothing is drawn for a stream whose tile or peer is gone.
            uiHandler.post(new KurentoRemoteStreamTask(this, view, stream));
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription localSdpAnswer, PeerInfo peer) {
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, PeerInfo peer) {
    }

    @Override
    public void onPeerConnectionError(String error) {
    }

    @Override
    public void onDataChannel(DataChannel channel, PeerInfo peer) {
    }

    @Override
    public void onBufferedAmountChange(long amount, PeerInfo peer, DataChannel channel) {
    }

    @Override
    public void onDataChannelStateChanged(PeerInfo peer, DataChannel channel) {
    }

    @Override
    public void onDataChannelMessage(DataChannel.Buffer buffer, PeerInfo peer, DataChannel channel) {
    }

    // ---- actions ----

    /**
     * Sends one broadcast action; the comment text is escaped, the like count is the own taps.
     */
    public void sendAction(final ActionRequest.ActionType action) {
        // Only comments carry text. For example, a comment with a line break is sent with it
        // escaped as "\n", and onChatMessageReceived reverses that.
        String comment = action == ActionRequest.ActionType.COMMENTS ? StringEscapeUtils.escapeJava(commentText.trim()) : "";
        // likeCount goes out with every action, so the server gets the running total of this
        // user's taps.
        new ActionRequest(action, broadcastId, comment, String.valueOf(likeCount)).execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (action == ActionRequest.ActionType.LIKE) {
                    // A live like always goes to the room. A like on a recording goes to the
                    // offline room only while the socket is connected.
                    if (!isRecorded()) {
                        signalingClient.sendLike(broadcastId, "1", userId);
                    } else if (signalingClient.isConnected()) {
                        signalingClient.sendOfflineLike(broadcastId, "1", userId);
                    }
                } else if (action == ActionRequest.ActionType.COMMENTS) {
                    // commentText is cleared before the reply is parsed.
                    commentText = "";
                    handleCommentResponse(response);
                } else if (action == ActionRequest.ActionType.DELETE) {
                    // Flags the home screen to refresh, then starts it in a new task and finishes
                    // this screen.
                    HomeActivity.refreshFragmentOnResume = true;
                    Intent intent = new Intent(KurentoM2MViewerActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                if (action == ActionRequest.ActionType.COMMENTS) {
                    // A failed comment request allows sending again. A failed like or delete
                    // changes nothing here.
                    canComment = true;
                }
            }
        });
    }

    /**
     * A comment the server stored ("status" "true") goes to the room, which shows it to everyone
     * (this user too).
     */
    public void handleCommentResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equalsIgnoreCase("true")) {
                ChatMessage message = new ChatMessage();
                // The text comes from the input box, which is cleared only after the message is
                // sent.
                message.text = ui.commentInput.getText().toString();
                message.avatarUrl = App.getPreferences().getProfileImage();
                message.roomName = roomName;
                message.commentId = json.getString("comment_id");
                message.time = AppUtils.getString(R.string.str_presenter_just_now);
                message.userId = userId;
                message.userName = userName;
                if (!isRecorded()) {
                    signalingClient.sendChatMessage(message);
                } else {
                    signalingClient.sendOfflineChatMessage(message);
                }
                ui.commentInput.setText("");
                AppUtils.hideKeyboard(ui.commentInput);
            }
            // Reached whether or not the server stored the comment, so a rejected comment frees
            // the send button too.
            canComment = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.dialog_broadcast_del_confirmation);
        // The dialog covers the whole window with a transparent background, so its layout draws
        // its own backdrop.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The delete request is sent only after Yes; its success takes the user home.
                sendAction(ActionRequest.ActionType.DELETE);
            }
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public int randomColor() {
        // nextInt(255) gives 0 to 254, so each channel stops one below full intensity.
        return Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
    }

    /**
     * Opens the profile sheet of a tapped user (never the signed-in one); leaving the broadcast for
     * that profile goes through ViewerExitCallback.
     */
    public class ExitHandler implements ItemListener<UserSummary> {
        public final KurentoM2MViewerActivity activity = KurentoM2MViewerActivity.this;

        @Override
        public void onItemClick(UserSummary user, int position, Object... args) {
            if (!DebugLog.isCurrentUser(user.getUserId())) {
                // The sheet gets the current role, so what it offers depends on whether this user
                // is a viewer or a guest.
                ProfileSheetFragment sheet = ProfileSheetFragment.newInstance(user, role, false);
                // When the user leaves the broadcast for a tapped profile, ViewerExitCallback
                // handles that exit.
                sheet.dialogListener = new ViewerExitCallback(this);
                sheet.show(getSupportFragmentManager(), sheet.getTag());
            }
        }
    }

    /**
     * The screen's views and the player; built after setContentView, isOwner and isLive.
     */
    public class ViewerUi {
        public final KurentoM2MViewerActivity activity = KurentoM2MViewerActivity.this;
        public final FrameLayout hostContainer;
        public final LinearLayout guestContainer;
        public final LinearLayout chatContainer;
        public final HeartLayout heartLayout;
        public final GiftAnimLayout giftAnimLayout;
        public final PlayerView videoView;
        public final SimpleExoPlayer player;
        public final TextView statusText, onlineTitle, stopButton, commentInput, heartIcon;
        public final View progressLayout;

        /**
         * Runs inside onCreate after setContentView, so every findViewById here finds the
         * activity's layout.
         */
        public ViewerUi() {
            hostContainer = findViewById(R.id.layoutAdmin);
            guestContainer = findViewById(R.id.layoutSingleVideoGuests);
            chatContainer = findViewById(R.id.myLine);
            heartLayout = findViewById(R.id.heart_layout);
            giftAnimLayout = findViewById(R.id.giftAnimLayout);
            videoView = findViewById(R.id.offlineVideo);
            statusText = findViewById(R.id.txtStatus);
            onlineTitle = findViewById(R.id.txtTitleUserOnline);
            stopButton = findViewById(R.id.btnStop);
            commentInput = findViewById(R.id.edt_comment);
            heartIcon = findViewById(R.id.heartIcon);
            progressLayout = findViewById(R.id.progress_lay);
            ImageView authorPic = findViewById(R.id.imgAuthorPic);
            TextView presenterText = findViewById(R.id.txtPresenter);
            View guestIcon = findViewById(R.id.guestIcon);
            View giftIcon = findViewById(R.id.giftIcon);
            View reportButton = findViewById(R.id.btnReport);
            View deleteIcon = findViewById(R.id.deleteIcon);
            RecyclerView viewsRecycler = findViewById(R.id.viewsRecycler);

            viewsRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            viewsRecycler.setAdapter(viewersAdapter);
            presenterText.setText(presenterName);
            // Shows the views count from the extras until onViewersAction reports the live total.
            onlineTitle.setText(viewsCount);
            App.getImageLoader().load(Constants.imageUrl(presenterId)).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar)
                    .fit().centerCrop().into(authorPic);
            // A tap on the host's picture goes to InviteClickListener.
            authorPic.setOnClickListener(new app.broadcast.ui.InviteClickListener(this));
            // The player view shows only for a recording. The player itself is built in both
            // modes, because onPause, onResume and onDestroy always use it.
            videoView.setVisibility(isLive ? View.GONE : View.VISIBLE);
            player = new SimpleExoPlayer.Builder(activity).build();
            videoView.setPlayer(player);
            setProgressVisible(false);
            updateHeartCount(0);

            // Guest and gift buttons exist only for a live broadcast. Owners get delete instead of
            // report and heart.
            guestIcon.setVisibility(isLive ? View.VISIBLE : View.GONE);
            giftIcon.setVisibility(isLive ? View.VISIBLE : View.GONE);
            reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            deleteIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing leads to onDestroy, which leaves the room and disconnects.
                    finish();
                }
            });
            guestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list arrives in onWaitingListReceived, which opens the guest dialog.
                    signalingClient.requestWaitingList(roomName);
                }
            });
            giftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The own tile is passed when this user is a guest with a tile, and null
                    // otherwise.
                    GuestVideoView own = localStreamId != null ? peers.get(localStreamId) : null;
                    GiftBottomSheet sheet = GiftBottomSheet.newInstance(presenterId, broadcastId, castType, peers, own, signalingClient);
                    sheet.show(getSupportFragmentManager(), sheet.getTag());
                }
            });
            findViewById(R.id.infoIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Viewer", broadcastId, isLive ? "online" : "offline");
                    sheet.show(getSupportFragmentManager(), sheet.getTag());
                }
            });
            findViewById(R.id.shareIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the chooser opens, so the pause it causes keeps the peers.
                    isSharing = true;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, Constants.shareUrl(broadcastId));
                    startActivity(Intent.createChooser(intent, "Share link!"));
                }
            });
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportDialogFragment dialog = ReportDialogFragment.newInstance(broadcastId);
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
            heartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The heart is counted and drawn at once, before the like request finishes.
                    // likeCount goes up here as well and is sent along.
                    heartCount++;
                    updateHeartCount(heartCount);
                    heartLayout.addHeart(randomColor());
                    likeCount++;
                    sendAction(ActionRequest.ActionType.LIKE);
                }
            });
            findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One comment at a time; an empty input only shows a hint.
                    if (canComment) {
                        if (commentInput.getText().toString().trim().isEmpty()) {
                            AppUtils.showToast(R.string.str_toast_enter_mess);
                        } else {
                            canComment = false;
                            commentText = commentInput.getText().toString();
                            sendAction(ActionRequest.ActionType.COMMENTS);
                        }
                    }
                }
            });
        }

        /** Plays a recorded broadcast (a progressive file over HTTP). */
        public void playStream(String url) {
            ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(App.getUserAgent()),
                    new DefaultExtractorsFactory()).createMediaSource(Uri.parse(url));
            player.prepare(source);
            player.setPlayWhenReady(true);
        }

        /** Null or empty hides the status line. */
        public void setStatusText(String text) {
            statusText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
            // An empty or null text also clears the line's content.
            statusText.setText(text);
        }

        public void setProgressVisible(boolean visible) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void updateHeartCount(int count) {
            // A count of 0 shows just the heart glyph followed by a space; a count of 3 shows the
            // glyph, a space and "3".
            heartIcon.setText(AppUtils.getString(R.string.fa_heart) + " " + (count > 0 ? String.valueOf(count) : ""));
        }
    }
}
