/*
 * Shows a multi-seat live broadcast to a viewer who may join as a guest, or plays a recorded
 * broadcast when the passed id carries a media url. In live mode a SignalingClient joins the room.
 * Each stream id the server announces becomes a GuestVideoView with its own WebRtcPeer, kept in
 * peerConnections and queued in streamPool. The WebRtcPeer.Observer and SignalingListener
 * callbacks route SDP offers, answers and ICE candidates between those peers and the socket by
 * stream id. Likes, comments and deletes go to the server through ActionRequest and are echoed
 * over signaling only after the server confirms. Many callbacks post their UI work to mainHandler,
 * while onPause tears the peers down and onResume rebuilds them.
 */
package com.fenleto.liveplus.activity.kurento;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import core.UserItem;
import media.kurento.client.room.SignalingClient;
import media.kurento.client.room.SignalingListener;
import app.role.UserRole;
import app.broadcast.ui.GuestVideoView;
import app.broadcast.ui.MultiSeatClickListener;
import app.broadcast.ui.MultiSeatPeerRunnable;
import app.broadcast.ui.MultiSeatView;
import app.broadcast.ui.MultiSeatViewerExitCallback;
import app.broadcast.ui.MultiSeatViewerReadyRunnable;
import app.broadcast.ui.StreamInfo;
import app.social.ui.ChatAdapter;
import app.social.ui.ViewersAdapter;
import app.net.ActionRequest;
import app.net.BroadcastFetchRequest;
import app.net.callback.ApiCallback;
import app.profile.BroadcastListFragment;
import app.profile.BroadcastMoreSheet;
import app.profile.GuestToLiveDialog;
import app.profile.ProfileSheetFragment;
import app.profile.ReportDialogFragment;
import app.gift.ui.GiftBottomSheet;
import app.gift.ui.GiftMessage;
import app.types.CastType;
import app.types.ItemListener;
import app.model.BroadcastDetail;
import app.model.UserSummary;
import app.live.NotificationHelper;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Constants;
import app.util.EarphoneReceiver;
import app.util.KeyboardWatcher;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.StringEscapeUtils;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.kurentowrapper.factory.RtcFactory;
import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.NetworkReceiver;
import com.fenleto.kurentowrapper.rtc.PeerInfo;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.GiftAnimLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class MultiSeatM2MViewerActivity extends AppCompatActivity implements WebRtcPeer.Observer, SignalingListener,
        GuestVideoView.VideoToggleListener {

    /**
     * Assigned once per process in the static block below as "Viewer" followed by a number from 0
     * to 999.
     */
    public static final String viewerTag;
    // true for a live session, false when a recorded stream url was given
    public boolean isLive;
    /**
     * Static, so it outlives this instance. When true, a successful delete finishes without
     * opening HomeActivity and sets BroadcastListFragment.reloadPending instead. onDestroy resets
     * it to false.
     */
    public static boolean skipHomeNavigation = false;
    public MultiSeatM2MViewerActivity self;
    /**
     * Both lists are static and shared by every instance. onCreate clears viewerList and
     * totalViewers, but chatMessages keeps entries from earlier instances.
     */
    public static ArrayList<UserSummary> viewerList = new ArrayList<>();
    public static ArrayList<ChatMessage> chatMessages = new ArrayList<>();

    public ViewerLayout viewerLayout;

    public RecyclerView.LayoutManager chatLayoutManager;
    public ChatAdapter chatAdapter;

    static {
        Random random = new Random();
        viewerTag = "Viewer" + random.nextInt(1000);
    }

    /**
     * Static mirror of isLive, set in onCreate and reset to false in onDestroy.
     */
    public static boolean liveMode;
    public AudioManager audioManager;
    public static int totalViewers = 0;
    /**
     * -1 means no volume is saved. Recorded mode stores the music stream volume here before
     * raising it to the maximum, and onPause writes it back and resets the field to -1.
     */
    public int savedVolume = -1;
    /**
     * onCreate overwrites this from the intent. When the castType extra is missing it falls back
     * to singleVideo, not to this initial value. getSeatCount on it caps how many peers may be
     * open.
     */
    public CastType castType = CastType.groupVideo4Seats;
    public UserRole userRole = UserRole.viewer;
    public BroadcastDetail broadcastInfo;
    public String broadcastId, sessionRoomId, userId, userName = "";
    public static boolean isShareInProgress = false;
    public static boolean isReturningFromShare = false;

    /**
     * Keyed by stream id. The entry under localConnectionId is this user's own published stream,
     * and every other entry is a remote stream being received.
     */
    public HashMap<String, GuestVideoView> peerConnections = new HashMap<>();// peer sessions by stream id

    public RtcFactory rtcContext;
    /**
     * Static, so creating a new instance replaces the client that any earlier instance used.
     */
    public static SignalingClient signalingClient;  //room signaling client
    /**
     * Overwritten in onCreate with broadcastId. In recorded mode it is set again to the id part
     * that follows the comma.
     */
    public String roomName = "roomName_123";
    /**
     * Compared case-insensitively against incoming connection and stream ids to tell this user's
     * own stream apart from remote ones.
     */
    public String localConnectionId;// ID session of the current user
    public String presenterId = "", presenterName = "", viewsCount;
    public String streamUrl = "";

    public boolean hasPendingAction = false;

    public boolean isOwner = false;
    public Handler mainHandler;

    public String commentText = "";
    public int fadeDuration = 8000;
    /**
     * canSendComment is a gate that blocks a second comment while one is waiting for the server.
     * guestInvitePending records an invite from the presenter that has not been acted on yet.
     */
    public boolean canSendComment = true, guestInvitePending;

    public int heartCount = 0, userLikeCount;
    /**
     * needsRejoin is set when a guest leaves the room on pause, so that onResume asks for a
     * session again. videoPausedByActivity makes resumePlayback restart only playback that
     * pausePlayback itself stopped.
     */
    public boolean isGuestActive, needsRejoin = false, isPaused = false, videoPausedByActivity = false;
    public boolean isCallInProgress;
    public Random random = new Random();
    /**
     * Records which announced streams are already handled. onStreamIdReturned checks it with
     * contains, so duplicate detection depends on how StreamInfo defines equals.
     */
    public final Queue<StreamInfo> streamPool = new ArrayDeque<>();
    /** A viewer tap listener; the profile sheet's exit callback reaches the activity through it. */
    public abstract class ExitHandler implements ItemListener<UserSummary> {
        public final MultiSeatM2MViewerActivity activity = MultiSeatM2MViewerActivity.this;
    }

    /**
     * Opens a profile sheet for the tapped viewer. The same listener is handed to
     * GuestToLiveDialog as its item listener.
     */
    public final ItemListener<UserSummary> viewerClickListener = new ExitHandler() {
        @Override
        public void onItemClick(UserSummary t, int position, Object[] args) {
            // no profile sheet for the current user
            if (!App.getPreferences().getUserId().equalsIgnoreCase(t.getUserId())) {
                ProfileSheetFragment fragment = ProfileSheetFragment.newInstance(t, userRole, false);
                fragment.dialogListener = new MultiSeatViewerExitCallback(this);
                fragment.show(getSupportFragmentManager(), fragment.getTag());
            }
        }
    };
    /**
     * Built during field initialization over the static viewerList, so every change to that list
     * must be followed by notifyDataSetChanged.
     */
    public ViewersAdapter viewersAdapter = new ViewersAdapter(viewerList, viewerClickListener);

    /**
     * Runs when the activity object is constructed, before onCreate and before any CaptureFormat
     * in this class is built.
     */
    public MultiSeatM2MViewerActivity() {
        CallConfig.CaptureFormat.prepare();
    }

    /**
     * The extra keys written here are the ones onCreate reads back. castType is stored as its
     * string value and turned back into the enum with CastType.fromValue.
     */
    public static Intent newIntent(Context context, String broadcastId, String presenterId, String presenterName,
                                   String viewsCount, CastType castType) {
        Intent intent = new Intent(context, MultiSeatM2MViewerActivity.class);
        intent.putExtra("broad_cast_id", broadcastId);
        intent.putExtra("presenterID", presenterId);
        intent.putExtra("presenterName", presenterName);
        intent.putExtra("viewsCount", viewsCount);
        intent.putExtra("castType", castType.value);
        return intent;
    }

    /**
     * canShowDeleteDialog is false while the dialog is open, so the delete icon cannot stack a
     * second dialog. Cancel and dismiss both set it back to true.
     */
    public void showDeleteConfirmation() {
        canShowDeleteDialog = false;
        Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.dialog_broadcast_del_confirmation);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                canShowDeleteDialog = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                canShowDeleteDialog = true;
            }
        });
        dialog.show();
        TextView txtDeleteAll = (CompatTextView) dialog.findViewById(R.id.btn_yes);
        TextView txtCancel = (CompatTextView) dialog.findViewById(R.id.btn_no);

        txtDeleteAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // dismiss runs first, which fires the dismiss listener and re-enables the dialog
                // before the DELETE request is sent. The request's callbacks set the flag to true
                // again on both success and error.
                sendRequest(ActionRequest.ActionType.DELETE);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Checked by the delete icon's click listener before it calls showDeleteConfirmation.
     */
    public boolean canShowDeleteDialog = true;

    @Override
    public void onIceCandidateReceived(IceCandidate candidate, String connectionId) {
        if (candidate != null) {
            WebRtcPeer session = getCurrentRtcSession();   //get rtc session of the local stream
            session.addRemoteIceCandidate(candidate, localConnectionId);   //add ICE candidate
        }
    }

    @Override
    public void onDataChannel(DataChannel dataChannel, PeerInfo session) {

    }

    @Override
    public void onBufferedAmountChange(long l, PeerInfo session, DataChannel dc) {

    }

    @Override
    public void onDataChannelMessage(DataChannel.Buffer buffer, PeerInfo session, DataChannel dc) {

    }

    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState state, PeerInfo session) {
        String msg = "onIceStatusChanged :" + state.name();
        // Only the CONNECTED and COMPLETED states hide the status text. Any other state leaves it
        // as it is.
        if (state == PeerConnection.IceConnectionState.COMPLETED || state == PeerConnection.IceConnectionState.CONNECTED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewerLayout.setStatusText(null);
                }
            });
        }
    }

    @Override
    public void onDataChannelStateChanged(PeerInfo session, DataChannel dc) {
        String msg = "onStateChanged :" + dc.state().name();
    }

    @Override
    public void onLocalSdpOfferGenerated(final SessionDescription localSdpOffer, PeerInfo connection) {
        String msg = "onLocalSdpOfferGenerated ConnectionId:" + connection.connectionId;
        if (signalingClient != null) {
            if (connection.connectionId.equalsIgnoreCase(localConnectionId)) {
                signalingClient.sendPresenterOffer(roomName, localSdpOffer.description, userId, userName, userRole);
            } else {
                signalingClient.sendViewerOffer(roomName, userId, userName, connection.connectionId, localSdpOffer.description);
            }
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription sdpAnswer, PeerInfo connection) {
    }

    @Override
    public void onIceCandidateGenerated(IceCandidate candidate, PeerInfo connection) {
        IceCandidateMessage message = new IceCandidateMessage(connection.connectionId, roomName, candidate.sdp,
                candidate.sdpMid, candidate.sdpMLineIndex);
        signalingClient.sendIceCandidate(message);
    }

    @Override
    public void onPeerConnectionError(String error) {
        String msg = "onPeerConnectionError: " + error;
    }

    @Override
    public void onSessionIdReceived(String sessionId) {
        String msg = "onSessionIdReceived :" + sessionId;
        mainHandler.post(new MultiSeatGuestConnectTask(this, sessionId));
    }

    @Override
    public void onNoPresenter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                viewerLayout.setStatusText(AppUtils.getString(R.string.noPresenter));
                viewerLayout.onLayoutReady();
            }
        });
    }

    /**
     * Closes the peer and releases the renderer of every view, then empties that view's seat. The
     * admin's seat group is cleared, and any other seat is flushed by its stream id. Each step
     * catches its own exception, so one failing view does not stop the rest. The map and the pool
     * are emptied at the end.
     */
    public final void releaseAllPeers() {
        Iterator<Map.Entry<String, GuestVideoView>> subEntrySet = peerConnections.entrySet().iterator();
        while (subEntrySet.hasNext()) {
            final Map.Entry<String, GuestVideoView> entry = subEntrySet.next();
            try {
                entry.getValue().closePeer();
                entry.getValue().releaseRenderer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entry.getValue().isAdmin()) {
                try {
                    viewerLayout.seatView.clearGroup(viewerLayout.seatView.adminLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    viewerLayout.seatView.flushStream(entry.getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        peerConnections.clear();

        streamPool.clear();
    }

    /**
     * Removes only the first StreamInfo whose stream id matches, compared case-insensitively. An
     * unknown id leaves the pool unchanged.
     */
    public final void removeFromStreamPool(String sessionId) {
        StreamInfo info = null;
        for (StreamInfo streamInfo : streamPool) {
            if (streamInfo.getStreamId().equalsIgnoreCase(sessionId)) {
                info = streamInfo;
                break;
            }
        }
        if (info != null)
            streamPool.remove(info);
        String msg = "removeStreamPool streamPool removed item " + info;

    }

    /**
     * Returns null when there is no entry under localConnectionId, because the resulting
     * NullPointerException is caught. Callers that chain on the result must check for null first.
     */
    public final WebRtcPeer getCurrentRtcSession() {
        try {
            if (peerConnections == null) {
                return null;
            }
            return peerConnections.get(localConnectionId).peer;

        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isReturningFromShare = isShareInProgress && requestCode == 100;
        if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            isShareInProgress = false;
            isReturningFromShare = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        viewerLayout.stopButton.callOnClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewerLayout.seatView.root.setPortrait(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewerLayout.seatView.root.setPortrait(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_seat_m2m_viewer);
        self = this;
        isShareInProgress = false;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        screenStateHelper = new EarphoneReceiver(this);
        AppUtils.init(this);

        // Created on the main thread, so every Runnable the callbacks post here runs on the UI
        // thread.
        mainHandler = new Handler();
        userId = AppPreferences.getInstance(this).getUserId();
        userName = AppPreferences.getInstance(this).getUserName();
        viewerList.clear();
        totalViewers = 0;

        broadcastId = getIntent().hasExtra("broad_cast_id") ?
                getIntent().getStringExtra("broad_cast_id") : "";
        sessionRoomId = roomName = broadcastId;
        presenterId = getIntent().hasExtra("presenterID") ?
                getIntent().getStringExtra("presenterID") : "";
        presenterName = getIntent().hasExtra("presenterName") ?
                getIntent().getStringExtra("presenterName") : "";
        castType = CastType.fromValue(getIntent().hasExtra("castType") ?
                getIntent().getStringExtra("castType") : CastType.singleVideo.value);
        viewsCount = getIntent().hasExtra("viewsCount") ?
                getIntent().getStringExtra("viewsCount") : "0";
        // Runs before a recorded id is split below, so it takes the part after the comma itself.
        // Its callback can arrive after viewerLayout exists, which is why it checks for null.
        loadBroadcastInfo();

        String msg = "roomName: " + broadcastId + " userId: " + userId +
                " presenter: ID " + presenterId +
                " name: " + presenterName +
                " castType: " + castType.name();
        isOwner = presenterId.equalsIgnoreCase(userId);
        isLive = !broadcastId.startsWith("https://") && !broadcastId.startsWith("http://");

        // The layout constructor reads isOwner and isLive to set icon visibility, so both must be
        // assigned before this line.
        viewerLayout = new ViewerLayout(this);
        liveMode = isLive;
        RtcFactory appRtcContext = new RtcFactory();
        rtcContext = appRtcContext;
        rtcContext.initialize();
        // The client is connected before the mode split below. Joining a room waits for
        // onSocketConnected, which picks the live or offline room from hasStreamUrl.
        signalingClient = new SignalingClient(appRtcContext, "wss://live.example:3001/one2many", this);
        signalingClient.connect();

        if (isLive) {
            viewerLayout.seatView.setVisible(true);
            viewerLayout.videoView.setVisibility(View.GONE);
        } else {
            // The current music volume is saved before it is raised to the maximum, so onPause can
            // put it back.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

            // a recorded broadcast is passed as "streamUrl,broadcastId"
            String _broadcastDetail[] = this.broadcastId.split(",");
            // For an id such as U,42 the stream url becomes U and broadcastId and roomName become
            // 42. An id without a comma would throw ArrayIndexOutOfBoundsException here, because
            // index 1 is read without a check.
            streamUrl = _broadcastDetail[0];
            broadcastId = _broadcastDetail[1];
            roomName = broadcastId;

            viewerLayout.seatView.setVisible(false);
            viewerLayout.videoView.setVisibility(View.VISIBLE);
            viewerLayout.playStream(streamUrl);
            sendRequest(ActionRequest.ActionType.IS_LIVE);
        }

        if (!isOwner) {
            // Only non-owners count as a view; the owner opening their own broadcast sends no
            // VIEWS request.
            sendRequest(ActionRequest.ActionType.VIEWS);
        }

        // Live mode shows the please-wait text until a connection clears it. Recorded mode passes
        // null, which hides the status text.
        viewerLayout.showLoadingMessage(!hasStreamUrl() ? AppUtils.getString(R.string.pleaseWait) : null);
        viewerLayout.authorPicView.setOnClickListener(new MultiSeatClickListener(viewerLayout));
        // Failures while loading the presenter's picture are swallowed, so a bad image url leaves
        // the placeholder and does not stop onCreate.
        try {
            String paths = Constants.imageUrl(presenterId);
            RequestCreator imageRequest = App.getImageLoader().load(paths);
            imageRequest.error(R.drawable.ic_avatar);
            imageRequest.placeholder(R.drawable.ic_avatar);
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.into(viewerLayout.authorPicView, null);
        } catch (Exception e) {
        }
        viewerLayout.presenterNameView.setText(presenterName);
        viewerLayout.onlineTitle.setText(viewsCount);

        // Guests can only join a live broadcast, so recorded mode hides the guest icon.
        viewerLayout.guestIcon.setVisibility(!hasStreamUrl() ? View.VISIBLE : View.GONE);

        viewerLayout.sendButton.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // The gate closes before the request is sent and
                                                           // reopens in sendRequest's success handler or in
                                                           // addChatBubble. Only a completely empty box is
                                                           // refused here; text made only of spaces passes, and
                                                           // sendRequest then sends it as an empty comment.
                                                           if (canSendComment) {
                                                               canSendComment = false;
                                                               if (!viewerLayout.commentInput.getText().toString()
                                                                       .equalsIgnoreCase("")) {
                                                                   commentText = viewerLayout.commentInput.getText().toString();
                                                                   sendRequest(ActionRequest.ActionType.COMMENTS);
                                                                   hasStreamUrl();
                                                               } else {
                                                                   AppUtils.showToast(R.string
                                                                           .str_toast_enter_mess);
                                                                   canSendComment = true;
                                                               }
                                                           }


                                                       }
                                                   }
        );
        viewerLayout.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDialogFragment fragment = ReportDialogFragment.newInstance(broadcastId);
                fragment.show(getSupportFragmentManager(), fragment.getTag());
            }
        });
        viewerLayout.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewerLayout.heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        // Every touch event on the seats or the video, including each move event, clicks the heart
        // icon once, so one swipe can send several likes. Returning false lets the event continue
        // to other handlers.
        View.OnTouchListener likeTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewerLayout.heartIcon.callOnClick();
                return false;
            }
        };
        viewerLayout.seatView.root.setOnTouchListener(likeTouchListener);
        viewerLayout.videoView.setOnTouchListener(likeTouchListener);
        viewerLayout.heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local counter and the animation update at once, without waiting for the
                // server. onLikeReceived skips this user's own echoed like, so it is not counted
                // twice.
                heartCount++;
                viewerLayout.updateHeartCount(heartCount);
                viewerLayout.heartLayout.addHeart(randomColor());
                userLikeCount++;
                sendRequest(ActionRequest.ActionType.LIKE);
            }
        });
        // hide the action icons while the keyboard is open
        KeyboardWatcher.create(this).watch(viewerLayout.rootLayout,
                new KeyboardWatcher.KeyboardCallback() {
                    @Override
                    public void onKeyboardShown(Rect keyboardRect, Rect windowRect) {
                        viewerLayout.shareIcon.setVisibility(View.GONE);
                        viewerLayout.infoIcon.setVisibility(View.GONE);
                        viewerLayout.reportButton.setVisibility(View.GONE);
                        viewerLayout.heartIcon.setVisibility(View.GONE);
                        viewerLayout.guestIcon.setVisibility(View.GONE);
                        viewerLayout.giftIcon.setVisibility(View.GONE);
                        viewerLayout.deleteIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onKeyboardHidden(Rect windowRect) {
                        viewerLayout.shareIcon.setVisibility(View.VISIBLE);
                        viewerLayout.infoIcon.setVisibility(View.VISIBLE);
                        viewerLayout.guestIcon.setVisibility(!hasStreamUrl() ? View.VISIBLE : View.GONE);

                        viewerLayout.reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
                        viewerLayout.heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);

                        viewerLayout.giftIcon.setVisibility(!isLive ? View.GONE : View.VISIBLE);
                        viewerLayout.deleteIcon.setVisibility(!isOwner ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        skipHomeNavigation = false;
        try {
            if (viewerLayout != null) {
                viewerLayout.stopPlayback();
            }

            releaseAllPeers();

            if (signalingClient != null && signalingClient.isConnected()) {
                // Leave the room when this activity is destroyed
                if (!hasStreamUrl()) {
                    signalingClient.leaveRoom(roomName);
                } else {
                    signalingClient.leaveOfflineRoom(broadcastId);
                }
                signalingClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (screenStateHelper != null) {
            screenStateHelper.restoreAudio();
        }
        liveMode = false;
        super.onDestroy();
    }
    /**
     * Unregistered through its own context in onPause when non-null.
     */
    public NetworkReceiver bluetoothReceiver;
    /**
     * Created in onCreate. Started in onResume, stopped in onPause and asked to restore audio in
     * onDestroy.
     */
    public EarphoneReceiver screenStateHelper = null;

    @Override
    public void onPause() {
        super.onPause();
        if (viewerLayout != null) {
            viewerLayout.pausePlayback();
        }

        if (isShareInProgress && !isReturningFromShare) {
            isShareInProgress = false;
            isReturningFromShare = false;
        } else {
            isPaused = true;

            try {
                Iterator<Map.Entry<String, GuestVideoView>> subEntrySet = peerConnections.entrySet().iterator();
                while (subEntrySet.hasNext()) {

                    final Map.Entry<String, GuestVideoView> entry = subEntrySet.next();
                    final GuestVideoView view = entry.getValue();
                    view.peer.setVideoEnabled(false);

                    // A guest whose own stream is this view leaves the room and sets needsRejoin.
                    // Its seat is flushed below after the peer closes, because only this own entry
                    // is dropped from the map.
                    if (userRole == UserRole.guest && localConnectionId.equalsIgnoreCase(view.userStreamId)) {
                        signalingClient.leaveRoom(roomName);
                        canSendComment = true;
                        needsRejoin = true;
                    }
                    view.closePeer();
                    view.releaseRenderer();
                    if (userRole == UserRole.guest && localConnectionId.equalsIgnoreCase(view.userStreamId)) {
                        try {
                            viewerLayout.seatView.flushStream(view.userStreamId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Removing the guest's own entry means onResume rebuilds remote peers only. The
                // own stream comes back through needsRejoin.
                if (userRole == UserRole.guest) {
                    peerConnections.remove(localConnectionId);
                    removeFromStreamPool(localConnectionId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Restores the volume saved in recorded mode. The reset to -1 stops a later pause from
            // writing the same value again.
            if (savedVolume >= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                savedVolume = -1;
            }
            audioManager.stopBluetoothSco();

            if (bluetoothReceiver != null) bluetoothReceiver.context.unregisterReceiver(bluetoothReceiver);
            if (screenStateHelper != null) {
                screenStateHelper.stopReceiver();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper.cancelAll();
        if (screenStateHelper != null) {
            screenStateHelper.startReceiver();
        }
        if (viewerLayout != null) {
            viewerLayout.resumePlayback();
        }

        if (isPaused) {
            isPaused = false;


            Iterator<Map.Entry<String, GuestVideoView>> subEntrySet = peerConnections.entrySet().iterator();
            while (subEntrySet.hasNext()) {
                final Map.Entry<String, GuestVideoView> entry = subEntrySet.next();
                final GuestVideoView view = entry.getValue();
                // With more than one peer, each rebuild is posted 1000 ms later; with one it runs
                // at once. Each new peer replaces view.peer and reopens the view's userStreamId as
                // receive-only.
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.closePeer();
                        EglBase.Context baseEgl = view.eglBase.getEglBaseContext();

                        // The capture size comes from this user's own role: sizeLarge when
                        // userRole is admin, sizeSmall otherwise. These rebuilt peers use H264,
                        // while onStreamIdReturned uses Constants.videoCodec.
                        int width = (userRole == UserRole.admin ? Constants.sizeLarge : Constants.sizeSmall).width;
                        int height = (userRole == UserRole.admin ? Constants.sizeLarge : Constants.sizeSmall).height;
                        WebRtcPeer peer =
                                new WebRtcPeer(new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS,
                                        0, CallConfig.VideoCodec.H264,
                                        0, new CallConfig.CaptureFormat(width, height, ImageFormat.NV21, 15.0),
                                        CallConfig.CameraFacing.FRONT),
                                        MultiSeatM2MViewerActivity.this, view.renderer, baseEgl, MultiSeatM2MViewerActivity.this);
                        view.peer = peer;
                        peer.initialize();
                        peer.openConnection(view.userStreamId, false);
                    }
                }, peerConnections.size() > 1 ? 1000 : 0);
            }
        }

        try {
            // The rejoin runs only while a seat is free. For example, with 4 seats and 3 peers
            // still open, 3 is less than 4, so a new session is started.
            if (needsRejoin) {
                needsRejoin = false;
                if (peerConnections.size() < castType.getSeatCount()) {
                    onSessionIdReceived(localConnectionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the ActionRequest response for a comment. When its status is true, the comment id
     * from the response is used and the message is broadcast over the live or the offline chat.
     * The text is read from the input box, because sendRequest has already cleared commentText by
     * the time this runs. A response that cannot be parsed is only logged.
     */
    public void sendComment(String audienceChatResult) {
        try {
            JSONObject chatResultObj = new JSONObject(audienceChatResult);
            String status = chatResultObj.getString("status");
            if (status.equalsIgnoreCase("true")) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.text = viewerLayout.commentInput.getText().toString();
                chatMessage.avatarUrl = AppPreferences.getInstance(this).getProfileImage();
                chatMessage.roomName = roomName;
                chatMessage.commentId = chatResultObj.getString("comment_id");
                chatMessage.time = AppUtils.getString(R.string.str_presenter_just_now);
                chatMessage.userId = AppPreferences.getInstance(this).getUserId();
                chatMessage.userName = AppPreferences.getInstance(this).getUserName();
                if (!hasStreamUrl()) {
                    signalingClient.sendChatMessage(chatMessage);
                } else {
                    signalingClient.sendOfflineChatMessage(chatMessage);
                }
                viewerLayout.commentInput.setText("");
                AppUtils.hideKeyboard(viewerLayout.commentInput);
                canSendComment = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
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

    @Override
    public void onGuestInvite() {
        guestInvitePending = true;
        if (peerConnections != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, GuestVideoView> entry : peerConnections.entrySet()) {
                        if (entry.getValue().isAdmin()) {
                            AppUtils.showToast(R.string.str_toast_has_guest_invite);
                            break;
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onRemoteStreamAdded(final MediaStream stream, final PeerInfo connection) {
        final GuestVideoView session = peerConnections.get(connection.connectionId);
        String msg = "onRemoteStreamAdded connectionID:" + connection.connectionId
                + " localConnectionId:" + localConnectionId
                + " session: " + session;

        try {
            if (localConnectionId != null && localConnectionId.equalsIgnoreCase(connection.connectionId)) {
                return;
            }
            final GuestVideoView publisher = peerConnections.get(connection.connectionId);
            if (publisher != null && publisher.peer != null) {
                mainHandler.post(new MultiSeatRemoteStreamTask(this, publisher, stream));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, PeerInfo connection) {
    }

    @Override
    public void onToggle(boolean isLocalVideoEnabled, Object... args) {
        signalingClient.sendVideoToggle(roomName, isLocalVideoEnabled, localConnectionId);
    }

    /**
     * Only COMMENTS carries text. It is trimmed and passed through StringEscapeUtils.escapeJava, and left empty
     * if the text is blank or that call throws.
     */
    public void sendRequest(ActionRequest.ActionType action) {
        String comment = "";
        if (action == ActionRequest.ActionType.COMMENTS) {
            try {
                if (!commentText.trim().equalsIgnoreCase("")) {
                    comment = StringEscapeUtils.escapeJava(commentText.trim());
                }
            } catch (Exception e) {
            }

        }
        // The ApiCallback closes over action, so each response is handled by the branch for the
        // action that sent it.
        new ActionRequest(action, broadcastId, comment, String.valueOf(1)).execute(new ApiCallback() {
            @Override
            public void onComplete(boolean success) {
            }

            @Override
            public void onSuccess(String response) {
                // In live mode the like is echoed over signaling with no connection check. In
                // recorded mode it is echoed only while the socket is connected.
                if (action.code == ActionRequest.ActionType.LIKE.code) {
                    if (!hasStreamUrl()) {
                        signalingClient.sendLike(broadcastId, "1", App.getPreferences().getUserId());
                    } else {
                        if (signalingClient != null && signalingClient.isConnected()) {
                            signalingClient.sendOfflineLike(broadcastId, "1", App.getPreferences().getUserId());
                        }
                    }
                } else if (action.code == ActionRequest.ActionType.COMMENTS.code) {
                    // The gate is reopened and commentText cleared before sendComment parses the
                    // response, so a failed parse still lets the user send again.
                    canSendComment = true;
                    commentText = "";
                    sendComment(response);
                } else if (action.code == ActionRequest.ActionType.IS_LIVE.code) {
                    onLiveStatusChecked();
                } else if (action.code == ActionRequest.ActionType.VIEWS.code) {
                } else if (action.code == ActionRequest.ActionType.DELETE.code) {
                    // The owner's broadcast is gone. Home reloads its list on resume, and unless
                    // skipHomeNavigation is set, HomeActivity starts in a cleared task before this
                    // screen finishes.
                    canShowDeleteDialog = true;
                    HomeActivity.refreshFragmentOnResume = true;
                    if(!skipHomeNavigation){
                        Intent intent = new Intent(MultiSeatM2MViewerActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        BroadcastListFragment.reloadPending = true;
                    }

                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                if (action.code == ActionRequest.ActionType.DELETE.code) {
                    canShowDeleteDialog = true;
                }
            }
        });
    }

    @Override
    public void onViewersAction(boolean isAdded, UserItem user, final int _totalViewers) {
        String msg = "onViewersAction isJoined:" + isAdded + " viewer: " + user.toString() + " totalViewers:" + totalViewers;
        totalViewers = _totalViewers;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                viewerLayout.sendButton.setEnabled(true);
                viewerLayout.onlineTitle.setText(String.valueOf(_totalViewers));
                if (isAdded) {
                    UserSummary viewer = new UserSummary();
                    viewer.userId = user.userId;
                    viewer.name = user.getUserName();
                    viewer.avatarUrl = user.avatarUrl;
                    viewerList.add(viewer);
                    viewersAdapter.notifyDataSetChanged();
                } else {
                    UserSummary viewer = new UserSummary();
                    viewer.userId = user.userId;
                    viewer.name = user.getUserName();
                    viewer.avatarUrl = user.avatarUrl;
                    removeViewer(viewer);
                    viewersAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onChatMessageReceived(final ChatMessage user) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addChatBubble(user);
            }
        });
    }

    @Override
    public void onLikeReceived(final String userId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // own likes are already counted locally
                if (!App.getPreferences().getUserId().equalsIgnoreCase(userId)) {
                    viewerLayout.heartLayout.addHeart(randomColor());
                    heartCount++;
                    viewerLayout.updateHeartCount(heartCount);
                }
            }
        });
    }

    @Override
    public void onJoinRequestReceived(String userId, String streamId, final String name) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(AppUtils.getString(R.string.str_toast_received_join_req) + " " + name);
            }
        });
    }

    @Override
    public void onJoinRequestResult(boolean isAccepted) {
        String msg = "adminActionOnJoinRequest  accepted: " + isAccepted;
        if (isAccepted) {
            userRole = UserRole.guest;
            signalingClient.requestSession();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(R.string.str_toast_req_declined);
                }
            });
        }
    }

    @Override
    public void onWaitingListReceived(final ArrayList<? extends UserItem> users) {
        String msg = "onWaitingListReceived map: " + peerConnections.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userRole != UserRole.admin) {
                    ArrayList<UserItem> guests = new ArrayList<>();
                    for (Map.Entry<String, GuestVideoView> entry : peerConnections.entrySet()) {
                        String key = entry.getKey();
                        GuestVideoView value = entry.getValue();
                        if (value.isGuest()) {
                            UserItem item = value.buildStreamInfo();
                            item.streamId = key;
                            guests.add(item);
                        }
                    }
                    ArrayList waitingList = users;
                    GuestToLiveDialog dialog = GuestToLiveDialog.newInstance(guests, waitingList, guestInvitePending,
                            userRole, new GuestToLiveDialog.GuestActionListener() {
                                @Override
                                public void onJoin(GuestToLiveDialog dialog, Object... args) {
                                    // With a pending invite, a free seat makes this user a guest
                                    // straight away. When every seat is taken, the toast shows and
                                    // the dialog stays open. Without an invite, a join request is
                                    // sent instead and the dialog closes.
                                    if (guestInvitePending) {
                                        if (peerConnections.size() >= castType.getSeatCount()) {
                                            AppUtils.showToast(R.string.str_toast_guest_lim_reached);
                                            return;
                                        }
                                        guestInvitePending = false;
                                        userRole = UserRole.guest;
                                        isGuestActive = true;
                                        signalingClient.requestSession();
                                    } else {
                                        signalingClient.sendJoinRequest(roomName, userId, userName);
                                        AppUtils.showToast(R.string.str_val_request_Sent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    dialog.itemListener = viewerClickListener;
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            }
        });
    }

    @Override
    public void onStreamIdReturned(String streamId, UserRole mCastRole,
                                   String userId, String userName, boolean isPublisher) {
        StreamInfo info = new StreamInfo(streamId, userId, userName, mCastRole);
        String msg = "onStreamIdReturned SessionId:" + streamId + " castRole: " + mCastRole.name()
                + " userId:" + userId
                + " userName:" + userName
                + userName
                + " isPresentInPool: " + streamPool.contains(info);
        //new stream item, add into stream pool
        if (!streamPool.contains(info)) {
            // isPaused and HomeActivity.refreshFragmentOnResume also admit the stream into the
            // pool, but the delayed block below then skips opening its connection.
            if ((userRole != UserRole.admin && userRole != UserRole.guest) || getCurrentRtcSession() != null
                    || isPaused || HomeActivity.refreshFragmentOnResume) {
                streamPool.add(info);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //check for existing stream for a single user and close it.

                        GuestVideoView view = null;
                        // A user who republishes under a new stream id has their old view closed
                        // and flushed first, so one user never holds two seats.
                        for (Map.Entry<String, GuestVideoView> entry : peerConnections.entrySet()) {
                            if (userId.equalsIgnoreCase(entry.getValue().userId)) {
                                view = entry.getValue();
                                break;
                            }
                        }

                        if (view != null) {
                            view.closePeer();
                            view.releaseRenderer();
                            try {
                                viewerLayout.seatView.flushStream(view.userStreamId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            peerConnections.remove(view.userStreamId);
                        }

                        /**Create peer connection for the new stream**/
                        view = peerConnections.get(streamId);
                        // A view already stored under the same stream id is closed and flushed, so
                        // that the view and renderer are built fresh.
                        if (view != null) {
                            view.closePeer();
                            view.releaseRenderer();
                            try {
                                viewerLayout.seatView.flushStream(view.userStreamId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            peerConnections.remove(streamId);
                        }
                        // Each new view is vertical. Its capture size depends on the announced
                        // stream's role: sizeLarge for the admin, sizeSmall for everyone else.
                        view = new GuestVideoView(streamId, userId, userName, mCastRole, false, false);
                        view.isVertical = true;
                        EglBase.Context baseEgl = view.eglBase.getEglBaseContext();
                        int width = (mCastRole == UserRole.admin ? Constants.sizeLarge : Constants.sizeSmall).width;
                        int height = (mCastRole == UserRole.admin ? Constants.sizeLarge : Constants.sizeSmall).height;
                        WebRtcPeer peer = view.peer;
                        if (peer == null) {
                            peer =
                                    new WebRtcPeer(new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS,
                                            0, Constants.videoCodec,
                                            0, new CallConfig.CaptureFormat(width, height, ImageFormat.NV21, 15.0),
                                            CallConfig.CameraFacing.FRONT),
                                            MultiSeatM2MViewerActivity.this, view.renderer, baseEgl, MultiSeatM2MViewerActivity.this);
                            view.peer = peer;
                            peerConnections.put(streamId, view);
                        }
                        // While paused, or after the broadcast has ended, the peer is stored but
                        // not opened. onResume later reopens stored peers by their userStreamId.
                        if (!isPaused && !HomeActivity.refreshFragmentOnResume) {
                            peer.initialize();
                            peer.openConnection(streamId, false);
                        }


                    }
                }, 1000);
            } else {
                signalingClient.requestSession();
            }
        }
    }

    @Override
    public void onGiftReceived(final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GiftMessage gift = GiftMessage.fromJson(data);
                App.getPreferences().setCoins(gift.getBalance());
                AppUtils.showToast(gift.getToastText());
                viewerLayout.giftAnimLayout.addGiftAnimation(gift.getGiftUrl());
            }
        });
    }

    /**
     * Adds one chat row that stays for ten seconds. It reopens the comment gate, because this
     * user's own echoed comment also arrives here.
     */
    public final void addChatBubble(ChatMessage user) {
        final ChatMessage comment = new ChatMessage();
        comment.avatarUrl = user.getAvatarUrl();
        comment.roomName = user.getRoomName();
        comment.text = StringEscapeUtils.unescapeJava(user.getText());
        comment.commentId = user.getCommentId();
        comment.time = user.getTime();
        comment.userId = user.getUserId();

        String senderName = user.getUserName();
        String text = user.getText();
        final String userPic = user.getAvatarUrl();
        // The row is inflated without a parent and given RecyclerView layout params, then added
        // straight to chatContainer rather than to the chat adapter.
        View chatRepeatItem = LayoutInflater.from(this).inflate(R.layout.viewer_chat_repeat_item, null, false);
        chatRepeatItem.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = (TextView) chatRepeatItem.findViewById(R.id.txtTitle);
        TextView txtContent = (TextView) chatRepeatItem.findViewById(R.id.txtContent);
        ImageView imgChatUser = (ImageView) chatRepeatItem.findViewById(R.id.imgChatUser);
        txtTitle.setText(senderName);
        // The bubble shows the comment as received. Only the ChatMessage copy goes through
        // StringEscapeUtils.unescapeJava.
        txtContent.setText(text);

        RequestCreator request = App.getImageLoader().load(userPic);
        request.error(R.drawable.ic_avatar);
        request.placeholder(R.drawable.ic_avatar);
        request.fit();
        request.centerCrop();
        request.into(imgChatUser, null);

        if (viewerLayout.chatContainer != null) viewerLayout.chatContainer.addView(chatRepeatItem);

        canSendComment = true;

        final View chatView = chatRepeatItem;

        // Ticks come every 1000 ms over 10000 ms. The fade starts on the tick whose remaining time
        // lies between 5000 and 5999 ms, and onFinish removes the row. The 8000 ms fade is
        // therefore cut off after about five seconds.
        new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (millisUntilFinished / 1000 == 5) {
                    fadeOutView(chatView);
                }
            }

            public void onFinish() {
                if (viewerLayout.chatContainer != null) viewerLayout.chatContainer.removeView(chatView);

            }
        }.start();

    }

    public final void fadeOutView(View chatRepeatItem) {
        AlphaAnimation fade = new AlphaAnimation(1, 0);
        // fadeDuration is 8000 ms, longer than the time addChatBubble leaves the row on screen
        // after starting the fade.
        fade.setDuration(fadeDuration);
        chatRepeatItem.startAnimation(fade);
    }

    /**
     * Random.nextInt(255) returns 0 to 254, so each channel stays below 255 and the color is fully
     * opaque.
     */
    public int randomColor() {
        int red = random.nextInt(255);
        int green = random.nextInt(255);
        int blue = random.nextInt(255);

        return Color.rgb(red, green, blue);
    }

    public void loadBroadcastInfo() {
        // Update broadcast id when the broadcast url is given
        String id = this.broadcastId;
        try {
            // For an id such as U,42 the request uses 42. An id without a comma throws here, the
            // exception is swallowed, and the whole id is used.
            id = this.broadcastId.split(",")[1];
        } catch (Exception e) {
        }

        BroadcastFetchRequest request = new BroadcastFetchRequest(id);
        request.execute(new ApiCallback() {
            @Override
            public void onComplete(boolean success) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only the first element of the result array is read. Every key that is
                    // missing leaves its field null.
                    JSONObject jsonObject = object.getJSONArray("result").getJSONObject(0);
                    if (broadcastInfo == null) {
                        broadcastInfo = new BroadcastDetail();
                    }
                    broadcastInfo.broadcastId = jsonObject.has("broadcast_id") ? jsonObject.getString("broadcast_id") : null;
                    broadcastInfo.broadcastName = jsonObject.has("broadcast_name") ? jsonObject.getString("broadcast_name") : null;
                    broadcastInfo.broadcastStatus = jsonObject.has("broadcast_status") ? jsonObject.getString("broadcast_status") : null;
                    broadcastInfo.authorId = jsonObject.has("author_id") ? jsonObject.getString("author_id") : null;
                    broadcastInfo.authorName = jsonObject.has("author_name") ? jsonObject.getString("author_name") : null;
                    broadcastInfo.authorPic = jsonObject.has("author_pic") ? jsonObject.getString("author_pic") : null;
                    broadcastInfo.setExtra1(jsonObject.has("author_country") ? jsonObject.getString("author_country") : null);
                    broadcastInfo.latitude = jsonObject.has("latitude") ? jsonObject.getString("latitude") : null;
                    broadcastInfo.longitude = jsonObject.has("longitude") ? jsonObject.getString("longitude") : null;
                    broadcastInfo.likeCount = jsonObject.has("like_count") ? jsonObject.getString("like_count") : null;
                    broadcastInfo.setExtra3(jsonObject.has("is_like") ? jsonObject.getString("is_like") : null);
                    broadcastInfo.viewerCount = jsonObject.has("viewer_count") ? jsonObject.getString("viewer_count") : null;
                    broadcastInfo.setExtra2(jsonObject.has("created_at") ? jsonObject.getString("created_at") : null);

                    broadcastInfo.follow = jsonObject.has("is_follow") ? jsonObject.getString("is_follow") : null;
                    broadcastInfo.blocked = jsonObject.has("is_block") ? jsonObject.getString("is_block") : null;
                    broadcastInfo.requested = jsonObject.has("is_requested") ? jsonObject.getString("is_requested") : null;
                    broadcastInfo.followButtonState = jsonObject.has("is_follow_button") ? jsonObject.getString("is_follow_button") : null;

                    // Replaces any likes counted locally before the response arrived with the
                    // server's count.
                    heartCount = broadcastInfo.getLikeCount();

                    if (viewerLayout != null) {
                        viewerLayout.updateHeartCount(heartCount);
                        if (!broadcastInfo.getViewerCountText().isEmpty()) {
                            viewerLayout.onlineTitle.setText(broadcastInfo.getViewerCountText());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    @Override
    public void onPresenterResponse(SignalingResponse response, String streamId) {
        if (response.error != null) {

            String msg = "onPresenterResponse: error:" + response.error;
            if (getCurrentRtcSession() != null) {
                if (getCurrentRtcSession().isRunning) {
                    getCurrentRtcSession().stopLocalMedia();
                }
                getCurrentRtcSession().close();
            }
            return;
        }
        getCurrentRtcSession().processAnswer(response.sdpAnswer, streamId);
        signalingClient.joinRoom(roomName, userId, userName);

    }

    @Override
    public void onViewerResponse(SignalingResponse response, String streamId) {
        String msg = "onViewerResponse: " + response.toString();
        GuestVideoView view = peerConnections.get(streamId);
        if (view == null) {
            return;
        }
        WebRtcPeer session = view.peer;
        if (session == null) {
            return;
        }
        if (response.error != null) {
            if (session.isRunning) {
                session.stopLocalMedia();
            }
            session.close();
            return;
        }

        session.processAnswer(response.sdpAnswer, streamId);
    }

    @Override
    public void onRemoteIceCandidate(IceCandidateMessage candidate, String streamId) {
        if (candidate != null) {
            GuestVideoView view = peerConnections.get(candidate.getStreamId());
            if (view == null) {
                String msg = "onRemoteIceCandidate: peer not found for streamID: " + candidate.getStreamId();
                return;
            }
            view.peer.addRemoteIceCandidate(candidate, streamId);
        }
    }

    @Override
    public void onSocketConnected(boolean isConnected) {
        String msg = "onSocketConnected " + isConnected;
        if (isConnected) {
            if (!hasStreamUrl()) {
                signalingClient.joinRoom(roomName, userId, userName);
            } else {
                signalingClient.joinOfflineRoom(roomName);
            }
        }
    }

    public void onPeerDisconnected(String streamId) {

    }

    @Override
    public void onConnectionError(final String streamId, final UserRole role) {
        final GuestVideoView session = peerConnections.get(streamId);
        String msg = "onConnectionError streamId: " + streamId + " role: " + role.name() + "  session: " + session;
        if (session != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (role == UserRole.admin) {
                        try {
                            for (Map.Entry<String, GuestVideoView> entry : peerConnections.entrySet()) {
                                try {
                                    entry.getValue().closePeer();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    entry.getValue().releaseRenderer();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (entry.getValue().isAdmin()) {
                                    try {
                                        ViewGroup container = viewerLayout.seatView.adminLayout;
                                        container.removeAllViews();
                                        container.setTag(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        viewerLayout.seatView.flushStream(entry.getKey());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            peerConnections.clear();
                            streamPool.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewerLayout.showLoadingMessage(AppUtils.getString(R.string.connection_error));
                    } else {
                        session.closePeer();
                        session.releaseRenderer();
                        try {
                            viewerLayout.seatView.flushStream(streamId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        peerConnections.remove(streamId);
                        removeFromStreamPool(streamId);
                        // When the failed stream was this user's own, the user drops back to
                        // viewer before the two follow-up runnables are posted.
                        if (streamId.equalsIgnoreCase(localConnectionId)) {
                            userRole = UserRole.viewer;
                        }
                        mainHandler.post(new MultiSeatViewerReadyRunnable(MultiSeatM2MViewerActivity.this));
                        mainHandler.postDelayed(new MultiSeatPeerRunnable(MultiSeatM2MViewerActivity.this), 10L);
                    }
                }
            });
        }
    }

    @Override
    public void onParticipantStateChanged(final boolean isJoined, final String streamId, final UserRole role) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isJoined) {
                    isCallInProgress = true;
                    if (role == UserRole.admin) {
                        new ActionRequest(ActionRequest.ActionType.IS_LIVE, broadcastId, "", "0").execute(new ApiCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject liveJson = new JSONObject(response);
                                    // The local isLive shadows the field, which stays unchanged.
                                    // Both flags count only when present and equal to "true",
                                    // ignoring case.
                                    boolean status = liveJson.has("status") && liveJson.getString("status").equalsIgnoreCase("true");
                                    boolean isLive = liveJson.has("is_live") && liveJson.getString("is_live").equalsIgnoreCase("true");
                                    if (status && isLive) {
                                        viewerLayout.setStatusText(AppUtils.getString(R.string.connection_error));
                                    } else if (status && !isLive) {
                                        // Setting this flag stops onStreamIdReturned from opening
                                        // new peers. Clearing isPaused and needsRejoin keeps
                                        // onResume from rebuilding peers or rejoining a broadcast
                                        // that has ended.
                                        HomeActivity.refreshFragmentOnResume = true;
                                        if (MultiSeatM2MViewerActivity.this.isPaused) {
                                            isPaused = false;
                                        }

                                        if (MultiSeatM2MViewerActivity.this.needsRejoin) {
                                            MultiSeatM2MViewerActivity.this.needsRejoin = false;
                                        }
                                        viewerLayout.setStatusText(AppUtils.getString(R.string.thank_you));
                                    }
                                    boolean progressVisible = viewerLayout.progressLayout.getVisibility() == View.VISIBLE;
                                    if (progressVisible) {
                                        viewerLayout.showProgress(false);
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                            @Override
                            public void onComplete(boolean success) {
                                // A failed check tears every peer down and hides the seat area.
                                // getCurrentConnection may be null, and that exception is caught
                                // inside the loop.
                                if (!success) {
                                    try {

                                        Iterator<Map.Entry<String, GuestVideoView>> subEntrySet = peerConnections.entrySet().iterator();
                                        while (subEntrySet.hasNext()) {

                                            final Map.Entry<String, GuestVideoView> entry = subEntrySet.next();

                                            try {
                                                entry.getValue().closePeer();
                                                entry.getValue().releaseRenderer();
                                                if (entry.getValue().isAdmin()) {
                                                    ViewGroup container = viewerLayout.seatView.adminLayout;
                                                    try {
                                                        container.removeAllViews();
                                                        container.setTag(null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                } else {
                                                    viewerLayout.seatView.flushStream(entry.getKey());
                                                }
                                                viewerLayout.seatView.root.setVisibility(View.GONE);
                                                getCurrentConnection().closePeer();
                                                getCurrentConnection().releaseRenderer();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        peerConnections.clear();

                                        streamPool.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });

                    } else {
                        // Frees the departing guest's seat. When it was this user's own stream,
                        // the user drops back to viewer.
                        GuestVideoView view = peerConnections.get(streamId);
                        if (view != null) {
                            view.closePeer();
                            view.releaseRenderer();
                            viewerLayout.seatView.flushStream(streamId);

                            peerConnections.remove(streamId);
                            removeFromStreamPool(streamId);
                            try {
                                if (streamId.equalsIgnoreCase(localConnectionId)) {
                                    userRole = UserRole.viewer;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    signalingClient.requestSession();
                }

            }
        });
    }

    @Override
    public void onInitialize() {

    }

    @Override
    public void onRoomError(final Exception e) {
        String msg = "onRoomError: " + e.getMessage();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof ToastableException) {
                    if (e.getMessage().contains("Communication error")) {
                    }
                    if (e.getMessage().startsWith("No")) {
                        viewerLayout.showLoadingMessage(AppUtils.getString(R.string.noPresenter));
                    } else {
                        viewerLayout.showLoadingMessage(e.getMessage());
                    }

                } else if (e instanceof SocketTimeoutException) {
                    viewerLayout.showLoadingMessage(AppUtils.getString(R.string.noSocketServer));
                } else if (e instanceof SocketException) {
                    viewerLayout.showLoadingMessage(AppUtils.getString(R.string.noSocketServer));
                } else if (e instanceof IOException) {
                    viewerLayout.showLoadingMessage(AppUtils.getString(R.string.connection_error));
                    releaseAllPeers();
                }
            }
        });
        finish();
    }

    @Override
    public void onRemoteVideoToggled(final String streamId, final boolean isVisible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    peerConnections.get(streamId).setVideoVisible(isVisible);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * True only in recorded mode, once onCreate has split the url off broadcastId.
     */
    public final boolean hasStreamUrl() {
        return this.streamUrl != null && !this.streamUrl.equalsIgnoreCase("");
    }

    /**
     * Returns null when no entry exists under localConnectionId.
     */
    public GuestVideoView getCurrentConnection() {
        if (peerConnections == null) {
            return null;
        } else {
            return peerConnections.get(localConnectionId);
        }
    }

    /**
     * Inner class over the activity's views and its ExoPlayer. It reads activity fields such as
     * castType, isOwner and isLive, so it must be created after onCreate has set them.
     */
    public class ViewerLayout {
        public final MultiSeatM2MViewerActivity activity = MultiSeatM2MViewerActivity.this;
        public HeartLayout heartLayout;
        public final SimpleExoPlayer player;
        public final MultiSeatView seatView;
        public TextView sendButton;
        public final View rootLayout;
        public final RelativeLayout seatsContainer;
        public final ImageView authorPicView;
        public final TextView presenterNameView;
        public final TextView onlineTitle;
        public final CompatTextView heartIcon;
        public final CompatTextView deleteIcon;
        public final TextView statusText;
        public final View progressLayout;
        public final TextView infoIcon;
        public final TextView shareIcon;
        public final TextView guestIcon;
        public final TextView giftIcon;
        public final TextView stopButton;
        public TextView reportButton;
        public LinearLayout chatContainer;
        public TextView commentInput;
        public RecyclerView viewsRecycler;
        public RecyclerView chatRecycler;
        public PlayerView videoView;
        public final GiftAnimLayout giftAnimLayout;

        public ViewerLayout(MultiSeatM2MViewerActivity _context) {
            // The seat view is built for the current castType, so castType must already be read
            // from the intent.
            seatView = MultiSeatView.create(_context, castType);
            rootLayout = findViewById(R.id.rootLayout);
            findViewById(R.id.bottomLay);
            seatsContainer = (RelativeLayout) findViewById(R.id.layoutSeats);
            giftAnimLayout = (GiftAnimLayout) findViewById(R.id.giftAnimLayout);

            seatView.attachTo(seatsContainer);
            viewsRecycler = (RecyclerView) findViewById(R.id.viewsRecycler);
            viewsRecycler.setLayoutManager(new LinearLayoutManager(_context, LinearLayoutManager.HORIZONTAL, false));
            viewsRecycler.setHasFixedSize(true);
            viewsRecycler.setAdapter(viewersAdapter);
            infoIcon = (TextView) _context.findViewById(R.id.infoIcon);
            shareIcon = (TextView) _context.findViewById(R.id.shareIcon);
            guestIcon = (TextView) _context.findViewById(R.id.guestIcon);
            giftIcon = (TextView) _context.findViewById(R.id.giftIcon);
            presenterNameView = (TextView) _context.findViewById(R.id.txtPresenter);
            authorPicView = (ImageView) _context.findViewById(R.id.imgAuthorPic);
            RelativeLayout progressLayoutMain = (RelativeLayout) _context.findViewById(R.id.progress_lay_main);
            commentInput = (TextView) _context.findViewById(R.id.edt_comment);
            sendButton = (TextView) _context.findViewById(R.id.sendBtn);
            commentInput.setTypeface(App.getFontManager().getRegularFont());
            _context.findViewById(R.id.edtLay);
            sendButton.setTypeface(App.getFontManager().getMediumFont());
            stopButton = (TextView) _context.findViewById(R.id.btnStop);
            reportButton = (TextView) _context.findViewById(R.id.btnReport);
            statusText = (TextView) _context.findViewById(R.id.txtStatus);
            statusText.setTypeface(App.getFontManager().getRegularFont());
            progressLayout = _context.findViewById(R.id.progress_lay);
            heartIcon = (CompatTextView) _context.findViewById(R.id.heartIcon);
            deleteIcon = (CompatTextView) _context.findViewById(R.id.deleteIcon);
            onlineTitle = (TextView) _context.findViewById(R.id.txtTitleUserOnline);
            chatRecycler = (RecyclerView) _context.findViewById(R.id.recycler_view_chat);
            chatLayoutManager = new LinearLayoutManager(_context, LinearLayoutManager.VERTICAL, false);
            chatAdapter = new ChatAdapter(MultiSeatM2MViewerActivity.this, chatMessages);
            chatRecycler.setHasFixedSize(true);
            chatRecycler.setLayoutManager(chatLayoutManager);
            chatRecycler.setAdapter(chatAdapter);
            chatContainer = (LinearLayout) _context.findViewById(R.id.myLine);
            videoView = (PlayerView) _context.findViewById(R.id.offlineVideo);
            showProgress(false);
            // The player is built once per layout and attached to videoView in both modes. Only
            // recorded mode ever calls playStream on it.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(videoView.getContext())
                    .build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoView.getContext(), videoTrackSelectionFactory);
            player =
                    new SimpleExoPlayer.Builder(videoView.getContext())
                            .setBandwidthMeter(bandwidthMeter)
                            .setTrackSelector(trackSelector)
                            .build();
            player.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    String msg = "playbackState: " + playbackState;
                    // The spinner shows while buffering during play and hides once playback is
                    // ready. A ready player whose play flag is off shows it too, and an ended
                    // stream hides it.
                    switch (playbackState) {

                        case Player.STATE_IDLE:

                            break;
                        case Player.STATE_BUFFERING:
                            if (!playWhenReady) {
                                showProgress(false);
                            } else {
                                showProgress(true);
                            }

                            break;

                        case Player.STATE_READY:
                            if (playWhenReady) {
                                showProgress(false);
                            } else {
                                showProgress(true);
                            }

                            break;
                        case Player.STATE_ENDED:
                            if (playWhenReady) {
                                // ended
                                showProgress(false);
                            }
                            break;
                    }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    e.printStackTrace();
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }
            });

            videoView.setPlayer(player);
            // The owner gets delete and no report or like. Others get report and like. The gift
            // icon is shown only in live mode.
            deleteIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            giftIcon.setVisibility(isLive ? View.VISIBLE : View.GONE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canShowDeleteDialog) {
                        showDeleteConfirmation();
                    }
                }
            });
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLive) {
                        BroadcastMoreSheet fragment =
                                BroadcastMoreSheet.newInstance("Viewer", broadcastId, "offline");
                        fragment.show(getSupportFragmentManager(), fragment.getTag());
                    } else {
                        BroadcastMoreSheet fragment =
                                BroadcastMoreSheet.newInstance("Viewer", broadcastId, "online");
                        fragment.show(getSupportFragmentManager(), fragment.getTag());
                    }
                }
            });
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isShareInProgress = true;
                    String url = broadcastId.startsWith("http://") ? broadcastId.split(",")[1] : broadcastId;
                    shareLink(Constants.shareUrl(url));
                }
            });
            guestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signalingClient != null) {
                        signalingClient.requestWaitingList(roomName);
                    }

                }
            });
            giftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gift sheet receives the live peer map and the own connection, which is
                    // null when this user is not publishing.
                    GiftBottomSheet fragment = GiftBottomSheet.newInstance(presenterId, broadcastId, castType, peerConnections,
                            getCurrentConnection(), signalingClient);
                    fragment.show(MultiSeatM2MViewerActivity.this.getSupportFragmentManager(), fragment.getTag());

                }
            });
        }

        /**
         * Restarts playback only when pausePlayback stopped it, so a stream the user had paused
         * stays paused.
         */
        public void resumePlayback() {
            try {
                if (videoPausedByActivity) {
                    videoPausedByActivity = false;
                    videoView.getPlayer().setPlayWhenReady(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Pauses only a recorded stream that is actually set to play and is neither idle nor
         * ended, and records that this activity paused it.
         */
        public void pausePlayback() {
            try {
                if (hasStreamUrl() && player != null && player.getPlaybackState() != Player.STATE_ENDED &&
                        player.getPlaybackState() != Player.STATE_IDLE &&
                        player.getPlayWhenReady()) {
                    videoView.getPlayer().setPlayWhenReady(false);
                    videoPausedByActivity = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * stop(true) resets the player before release. After this the player cannot be used again.
         */
        public void stopPlayback() {
            try {
                videoView.getPlayer().stop(true);
                videoView.getPlayer().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a progressive source over HTTP with the app's user agent, then prepares it and
         * starts playing as soon as it is ready.
         */
        public void playStream(String streamUrl) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            String userAgent = App.getUserAgent();
            DefaultHttpDataSourceFactory sourceFactory = new DefaultHttpDataSourceFactory(userAgent);
            ProgressiveMediaSource videoSource =
                    new ProgressiveMediaSource.Factory(sourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(Uri.parse(streamUrl));
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        }

        /**
         * Opens a chooser for a plain-text share. onPause treats the resulting pause as part of
         * the share flow.
         */
        public final void shareLink(String url) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(shareIntent, "Share link!"));
        }

        /**
         * Null or empty text hides the status line, and any other text shows it.
         */
        public void setStatusText(final String msg) {
            if (msg != null && !msg.isEmpty()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(msg);
            } else {
                statusText.setVisibility(View.GONE);

            }
        }

        public void showLoadingMessage(String loadingMessage) {
            if (loadingMessage != null && !loadingMessage.isEmpty()) {
                setStatusText(loadingMessage);
            } else {
                setStatusText(null);
            }
        }

        /**
         * Shows the heart glyph, a space and the count. For example, 0 gives the glyph and a
         * space, and 7 gives the glyph, a space and 7.
         */
        public void updateHeartCount(final int heartCount) {
            if (heartIcon == null) return;
            heartIcon.setText(new StringBuilder().append(AppUtils.getString(R.string.fa_heart)).append(" ").append(heartCount > 0 ? (Object) Integer.valueOf(heartCount) : "").toString());
        }

        /**
         * Toggles only the progress overlay; the player is not affected.
         */
        public void showProgress(final boolean visible) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        }

        /**
         * Called by onNoPresenter after the status text is set; its body is empty.
         */
        public void onLayoutReady() {

        }
    }

    /**
     * Matches by user id, ignoring case. Any exception from the loop is swallowed, so a failed
     * removal leaves the list as it was.
     */
    public synchronized void removeViewer(UserSummary userSummary) {

        if (userSummary != null) {
            Iterator<UserSummary> iterator = viewerList.iterator();
            UserSummary element = null;
            try {
                while (iterator.hasNext()) {
                    element = iterator.next();
                    if (element.getUserId().equalsIgnoreCase(userSummary.getUserId())) {
                        viewerList.remove(element);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onRoomResponse(String message) {
        String msg = "onRoomResponse: " + message;
    }

    /**
     * Called from sendRequest after a successful IS_LIVE request; its body is empty.
     */
    public void onLiveStatusChecked(){

    }
}
