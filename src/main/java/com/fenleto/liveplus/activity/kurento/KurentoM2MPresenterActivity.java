/*
 * Runs a live multi-party broadcast screen. It connects a signaling client, obtains a session id,
 * publishes the local camera through a WebRtcPeer, and builds a receiving peer and tile for
 * streams the server announces. Signaling and peer callbacks land here, and most UI work is posted
 * to uiHandler. streamPeers maps connection or stream ids to their views and peers, and streamPool
 * records announced streams so duplicates are dropped. The admin ends the broadcast through an API
 * request and answers join requests. Comments, likes and gifts travel over both the API and
 * signaling, and network loss, a denial or onDestroy tear the peers down.
 */
package com.fenleto.liveplus.activity.kurento;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.RequestCreator;

import common.util.DebugLog;
import app.social.ui.ViewersAdapter;
import app.social.ui.WaitingListAdapter;
import app.net.ActionRequest;
import app.net.callback.ApiCallback;
import app.broadcast.ui.GuestVideoView;
import app.broadcast.ui.StreamInfo;
import app.types.CastType;
import app.types.ItemListener;
import app.profile.BroadcastMoreSheet;
import app.profile.GuestRequesterDialog;
import app.model.UserSummary;
import app.gift.ui.GiftMessage;
import app.live.NotificationHelper;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Constants;
import app.util.EarphoneReceiver;
import app.util.KeyboardWatcher;
import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import core.UserItem;
import media.kurento.client.room.SignalingClient;
import core.live.room.client.JoinDecision;
import media.kurento.client.room.SignalingListener;
import app.role.UserRole;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.GiftAnimLayout;

import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.NetworkReceiver;
import com.fenleto.kurentowrapper.rtc.PeerInfo;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;
import com.fenleto.kurentowrapper.factory.RtcFactory;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import tyrantgit.widget.HeartLayout;

public class KurentoM2MPresenterActivity extends AppCompatActivity implements WebRtcPeer.Observer, SignalingListener, NetworkReceiver.NetworkListener, GuestVideoView.VideoToggleListener{

    /**
     * Static so that GuestRemoveListener and the layout's button handlers can reach the one live
     * client. onCreate replaces it, and so does onNetworkChange when the network returns.
     */
    public static SignalingClient signaling = null;
    /**
     * sharing is set when the share chooser opens. onPause and onActivityResult use these two
     * flags so that leaving for the chooser does not finish the activity.
     */
    public static boolean shareResumed = false,sharing = false;
    public static int viewerCount = 0;
    /**
     * True from onCreate until onDestroy has finished.
     */
    public static boolean created = false;
    /**
     * The session id handed out by the server for this device's own stream. It is also the key of
     * the local entry in streamPeers, and currentPeer and currentStreamOf look it up there.
     */
    public String localConnectionId;
    public LayoutHolder views;
    public KurentoM2MPresenterActivity activityRef;
    /**
     * These defaults are replaced in onCreate by intent extras. userId is then replaced again by
     * the id stored in preferences.
     */
    public String userId = "1234", shareUrl,userName,roomName = "roomName_123",commentText = "";
    public CastType initialCastType,castType;
    /**
     * The first network callback after start only clears this flag. Only later callbacks reconnect
     * or tear down, and the share flow sets it back to true.
     */
    public boolean frontCamera = true,firstNetworkActive = true;
    /**
     * Static list backing viewersAdapter. onCreate and a reconnect clear it, and onViewersAction
     * adds and removes entries.
     */
    public static ArrayList<UserSummary> viewers = new ArrayList<>();
    public ImageView  authorImage;
    public TextView presenterName;
    public RecyclerView viewersList;
    public Handler uiHandler;
    public NetworkReceiver networkMonitor;
    public RtcFactory peerFactory;
    public UserRole role = UserRole.admin;
    /**
     * Set once the stop dialog is answered, so a denial that arrives while stopping is ignored by
     * onBroadcastDenied. Reset in onDestroy.
     */
    public boolean stopRequested = false;
    /**
     * Built with this activity so tapped users can be checked against streamPeers. The viewers
     * list and the guest dialog share it.
     */
    public final ItemListener<UserSummary> itemListener = new JoinRequestHandler(this);
    public ViewersAdapter viewersAdapter = new ViewersAdapter(viewers, itemListener);
    public int likeCount = 0, animationDuration = 8000;
    public Random random = new Random();
    public boolean canComment = true;
    /**
     * Set when the server denies the broadcast. After that, ICE success no longer reveals the
     * admin layout, and the stop button simply leaves the room.
     */
    public boolean broadcastDenied;
    public EarphoneReceiver lifecycleHelper = null;
    public View infoLayout;
    /**
     * Keyed by the local session id for this device's own stream and by stream id for remote ones.
     * It is only touched on the UI thread through uiHandler, except for reads in some callbacks.
     */
    public HashMap<String, GuestVideoView> streamPeers = new HashMap<>();
    /**
     * Streams already announced by onStreamIdReturned. An entry leaves only through
     * removeFromStreamPool or a full clear, so a removed stream can be announced again.
     */
    public final Queue<StreamInfo> streamPool = new ArrayDeque<>();

    public KurentoM2MPresenterActivity() {
        // Runs at construction, before onCreate reads the intent.
        CallConfig.CaptureFormat.prepare();
        broadcastDenied = false;
    }

    /**
     * Builds the launch intent read back in onCreate. The role is always admin here, and the cast
     * type is stored by its value string.
     */
    public static Intent createIntent(Context context, String roomName, String userID, String userName, CastType castType, boolean isFrontCameraOpened) {
        Intent intent = new Intent(context, KurentoM2MPresenterActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("userID", userID);
        intent.putExtra("userName", userName);
        intent.putExtra("role", UserRole.admin.name());
        intent.putExtra("frontCam", isFrontCameraOpened);
        intent.putExtra("castType", castType.value);
        return intent;
    }

    @Override
    public void onSocketConnected(boolean isConnected) {
        String log = "onSocket isConnected: " + isConnected;
        // Once the socket is up, a viewer joins the room directly. Admin and guest first request a
        // session id, which arrives in onSessionIdReceived and starts publishing.
        if (isConnected) {
                if (role == UserRole.viewer) {
                    signaling.joinRoom(roomName, userId, userName);
                } else {
                    signaling.requestSession();
                }
        }
    }

    @Override
    public void onJoinRequestResult(boolean isAccepted) {
        String log = "adminActionOnJoinRequest  accepted: " + isAccepted;
        // An accepted viewer becomes a guest and requests a session, so it publishes its own
        // camera the same way the admin does. Nothing happens on a refusal.
        if (isAccepted) {
            role = UserRole.guest;
            signaling.requestSession();
        }
    }

    /**
     * This is the end of both the successful and the failed stop request. It leaves the room,
     * finishes the activity, and clears the stored broadcast id, live state and cast type.
     */
    public void onBroadcastStopped() {
        AppUtils.showToast(R.string.str_toast_stop_broadcast);
        if (signaling != null)
            signaling.leaveRoom(roomName);
        finish();

        App.getPreferences().setBroadcastId(null);
        App.getPreferences().setLive(null);
        App.getPreferences().setAdminCastType((CastType) null);

    }

    @Override
    public void onLocalSdpOfferGenerated(final SessionDescription localSdpOffer, final PeerInfo connection) {
        String log = "onLocalSdpOfferGenerated ConnectionId:" + connection.connectionId;
        if(signaling != null) {
            // The offer for this device's own connection goes out as the presenter offer with the
            // current role. Offers for any other connection are sent as viewer offers for that
            // stream id.
            if (connection.connectionId.equalsIgnoreCase(localConnectionId)) {
                signaling.sendPresenterOffer(roomName, localSdpOffer.description, userId, userName, role);
            } else {
                signaling.sendViewerOffer(roomName, userId, userName, connection.connectionId, localSdpOffer.description);
            }
        }
    }

    @Override
    public void onIceCandidateReceived(IceCandidate localIceCandidate, String streamId) {
        if(localIceCandidate != null){
            currentPeer().addRemoteIceCandidate(localIceCandidate,localConnectionId);
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidateMessage iceMessage, String streamId) {
        if(iceMessage != null) {
            // Remote candidates are routed by the stream id inside the message. A candidate for an
            // unknown stream is dropped.
            GuestVideoView streamItem = streamPeers.get(iceMessage.getStreamId());
            if (streamItem == null) {
                String log = "onRemoteIceCandidate: peer not found for streamID: " + iceMessage.getStreamId();
                return;
            }
            streamItem.peer.addRemoteIceCandidate(iceMessage, streamId);
        }
    }

    public void onCandidateRemoved(String candidate) {
    }

    @Override
    public void onPresenterResponse(final SignalingResponse serverResponse, final String connectionId) {
        // On an error the local peer is stopped and closed, and the room is not joined. On success
        // the SDP answer is applied to the local peer before joining the room, so joining happens
        // only after publishing is negotiated.
        if(serverResponse.error != null){
            String log = "onPresenterResponse: error:" + serverResponse.error;
            if (currentPeer() != null) {
                if (currentPeer().isRunning) {
                    currentPeer().stopLocalMedia();
                }
                currentPeer().close();
            }
        }else {
            currentPeer().processAnswer(serverResponse.sdpAnswer,connectionId);
            signaling.joinRoom(roomName, userId, userName);
        }
    }

    @Override
    public void onViewerResponse(SignalingResponse response,final String streamId) {
        String log = "onViewerResponse: " + response.toString();
        // Answers for streams that were already removed, or that have no peer yet, are ignored.
        final GuestVideoView streamItem = streamPeers.get(streamId);
        if(streamItem == null) return;
        final WebRtcPeer peer = streamItem.peer;
        if(peer == null) return;

        // A rejected viewer offer closes that stream's peer but leaves its entry in streamPeers.
        if (response.error != null) {
            if (peer.isRunning)
                peer.stopLocalMedia();
            peer.close();
            return;
        }

        peer.processAnswer(response.sdpAnswer,streamId);
    }

    @Override
    public void onRemoteStreamAdded(MediaStream stream, PeerInfo connection) {
        final GuestVideoView streamItem = streamPeers.get(connection.connectionId);
        String log = "onRemoteStreamAdded connectionID:" + connection.connectionId + " localConnectionId:" + localConnectionId + "  session: " + streamItem + " videoStreamSize: " + stream.videoTracks.size();
            // This device's own stream is never shown as a remote tile. Remote streams are handed
            // to RemoteStreamTask on the UI thread, and only if their entry and peer still exist.
            if (localConnectionId != null && localConnectionId.equalsIgnoreCase(connection.connectionId))
                return;
        if (streamItem != null && streamItem.peer != null) {
            uiHandler.post(new RemoteStreamTask(this,streamItem,stream));
        }
    }

    @Override
    public void onSessionIdReceived(final String connectionId) {
        String log = "onSessionIdReceived :" + connectionId;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The id is stored as both the signaling session id and localConnectionId before
                // the peer is built, so later offers are recognised as the presenter's.
                GuestVideoView streamItem = streamPeers.get(connectionId);
                WebRtcPeer peer = streamItem != null ? streamItem.peer : null;
                signaling.sessionId = connectionId;
                localConnectionId = connectionId;
                // A fresh local view is built only when none with a peer exists for this id.
                // Otherwise the existing peer is reused and simply reopened.
                if (peer == null) {
                    streamItem = new GuestVideoView(connectionId, userId, userName, role, true, true);
                    EglBase.Context renderContext = streamItem.eglBase.getEglBaseContext();

                    // The admin captures at the large size and a guest at the small one. Both use
                    // the same codecs and camera facing.
                    int camWidth = (role ==  UserRole.admin) ? Constants.sizeLarge.width : Constants.sizeSmall.width;
                    int camHeight = (role ==  UserRole.admin) ? Constants.sizeLarge.height : Constants.sizeSmall.height;

                    // The admin layout holds only the local renderer, so old content is cleared
                    // first.
                    views.adminLayout.removeAllViews();
                    views.adminLayout.addView(streamItem.createRenderer(KurentoM2MPresenterActivity.this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    streamItem.initRenderer();
                    CallConfig presenterConfig = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0, Constants.videoCodec, 0, new CallConfig.CaptureFormat(camWidth, camHeight, 17, 30), frontCamera ? CallConfig.CameraFacing.FRONT : CallConfig.CameraFacing.BACK);
                    final WebRtcPeer presenterPeer = new WebRtcPeer(presenterConfig, KurentoM2MPresenterActivity.this, streamItem.renderer, renderContext, KurentoM2MPresenterActivity.this);
                    // The front camera preview is mirrored and the back one is not. The camera
                    // toggle keeps this in step.
                    streamItem.renderer.setMirror(frontCamera);
                    streamItem.peer = presenterPeer;
                    streamPeers.put(connectionId, streamItem);
                }
                streamItem.peer.initialize();
                // The local connection is opened with true, while remote streams pass false.
                streamItem.peer.openConnection(connectionId, true);
            }
        });

    }

    @Override
    public void onStreamIdReturned(final String streamId, final UserRole role, final String userId,final String userName, boolean isPresentInPool) {
        StreamInfo info = new StreamInfo(streamId,userId,userName,role);
        String log = "onStreamIdReturned sessionId:" + streamId + " castRole: " + role.name() + " userId:" + userId + " userName:" + userName + " isPresentInPool: " + streamPool.contains(info) + " streamPoolSize: " + streamPool.size();

        // A stream already in the pool, compared by StreamInfo's equals, is ignored. This keeps
        // repeated announcements from rebuilding the same tile.
        if (streamPool.contains(info))
            return;
        // A publisher that has no local peer yet asks for a session and returns without pooling
        // the stream. A later announcement of the same stream can then still be handled.
        if (this.role == UserRole.admin || this.role == UserRole.guest) {
            if (currentPeer() == null) {
                signaling.requestSession();
                return;
            }
        }
        streamPool.add(info);

        // The tile is built one second after the announcement, on the UI thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The one-element array only lets the lookup result be reassigned inside this
                // anonymous Runnable.
                GuestVideoView[] oldSession = {null};
                // Any existing tile for the same user is torn down first, whatever its stream id.
                // A user who reconnects with a new stream therefore never shows twice.
                for (Map.Entry<String, GuestVideoView> part: streamPeers.entrySet())
                    if (userId.equalsIgnoreCase(part.getValue().userId)) {
                        oldSession[0] = part.getValue();
                        break;
                    }
                if(oldSession[0] != null) {
                    oldSession[0].closePeer();
                    oldSession[0].releaseRenderer();
                    try {
                        views.guestsLayout.removeView(oldSession[0].view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    streamPeers.remove(oldSession[0].userStreamId);
                }

                // Any leftover entry under the new stream id is torn down too, so the map slot
                // starts empty.
                oldSession[0] = streamPeers.get(streamId);
                if(oldSession[0] != null) {
                    oldSession[0].closePeer();
                    oldSession[0].releaseRenderer();
                    try {
                        views.guestsLayout.removeView(oldSession[0].view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    streamPeers.remove(streamId);
                }

                GuestVideoView streamItem = new GuestVideoView(streamId,userId,userName, role, false, true);
                EglBase.Context renderContext = streamItem.eglBase.getEglBaseContext();

                // The size follows the announced stream's role, not this device's role.
                int camWidth = (role ==  UserRole.admin) ? Constants.sizeLarge.width : Constants.sizeSmall.width;
                int camHeight = (role ==  UserRole.admin) ? Constants.sizeLarge.height : Constants.sizeSmall.height;
                WebRtcPeer streamPeer = streamItem.peer;
                // If the new view comes without a peer, a renderer and a peer are created here and
                // the view is registered under the stream id. Opening the connection below then
                // leads to a viewer offer in onLocalSdpOfferGenerated.
                if(streamPeer == null) {
                    streamItem.initRenderer();

                    CallConfig presenterConfig = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0, Constants.videoCodec, 0, new CallConfig.CaptureFormat(camWidth, camHeight, 17, 30), frontCamera ? CallConfig.CameraFacing.FRONT : CallConfig.CameraFacing.BACK);
                    streamPeer = new WebRtcPeer(presenterConfig, KurentoM2MPresenterActivity.this, streamItem.renderer, renderContext, KurentoM2MPresenterActivity.this);
                    streamItem.peer = streamPeer;
                    streamPeers.put(streamId, streamItem);
                }
                streamPeer.initialize();
                streamPeer.openConnection(streamId,false);
            }
        }, 1000);
    }

    @Override
    public void onToggle(boolean isEnabled, Object... data) {
        String log = "onVideoToggleClicked enabled:" + isEnabled;
        // Every video toggle is reported to the room against this device's own session id.
        signaling.sendVideoToggle(roomName,isEnabled,localConnectionId);
    }

    @Override
    public void onDataChannelStateChanged(PeerInfo connection, DataChannel channel) {
        String log = "onStateChanged :" + channel.state().name();
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, PeerInfo connection) {
    }

    /**
     * Once ICE is connected or completed, the admin layout (hidden when the layout holder is
     * built) is shown and the wait message gives way to the controls.
     */
    @Override
    public void onIceStatusChanged(PeerConnection.IceConnectionState state,final PeerInfo connection)
    {
        String log = "onIceStatusChanged :" + state.name();

        if(!broadcastDenied && (state == PeerConnection.IceConnectionState.COMPLETED || state == PeerConnection.IceConnectionState.CONNECTED)) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        views.adminLayout.setVisibility(View.VISIBLE);
                        views.showMessage(null);
                    }
                });

        }
    }

    @Override
    public void onIceCandidateGenerated(final IceCandidate iceCandidate, final PeerInfo connection) {
        // Each locally generated candidate is sent tagged with its connection id and the room, so
        // the server can match it to the right endpoint.
        IceCandidateMessage cand = new IceCandidateMessage(connection.connectionId,roomName,iceCandidate.sdp,iceCandidate.sdpMid,iceCandidate.sdpMLineIndex);
        signaling.sendIceCandidate(cand);
    }

    @Override
    public void onGiftReceived(final JSONObject object) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                GiftMessage message = GiftMessage.fromJson(object);
                App.getPreferences().addCoins(message.getCoins());
                AppUtils.showToast(message.getToastText());
                views.giftLayout.addGiftAnimation(message.getGiftUrl());
            }
        });
    }

    @Override
    public void onRoomError(final Exception error) {
        String log = "onRoomError: " + error.getMessage();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(error instanceof ToastableException) {
                    // Messages mentioning presenter or viewer go to the status line, which also
                    // hides the controls through showMessage. Other ToastableException messages
                    // only show a toast.
                    if (error.getMessage().contains("presenter") || error.getMessage().contains("viewer")) {
                        views.showMessage(error.getMessage());
                    }else {
                        AppUtils.showToast(error.getMessage());
                    }
                }else if(error instanceof SocketTimeoutException) {
                    views.showMessage(AppUtils.getString(R.string.noSocketServer));
                } else if(error instanceof SocketException) {
                    views.showMessage(AppUtils.getString(R.string.noSocketServer));
                }
            }
        });
    }

    @Override
    public void onNetworkChange(boolean connectionEstablished, NetworkReceiver.NetworkType networkType, NetworkInfo i) {
        // Ordinal 2 resets the quality and then sets it low. Ordinal 3 sets it high, 4 medium, and
        // every other ordinal, including 5 and 6, low.
        int ordinal = networkType.ordinal();
        if (ordinal != 2) {
            if (ordinal == 3) {
                App.setHighNetworkQuality();
            } else if (ordinal == 4) {
                App.setMediumNetworkQuality();
            } else if (ordinal == 5) {
                App.setLowNetworkQuality();
            } else if (ordinal == 6) {
                App.setLowNetworkQuality();
            } else {
                App.setLowNetworkQuality();
            }
        } else {
            App.resetNetworkQuality();
            App.setLowNetworkQuality();
        }

        String log = "onNetworkChange " + connectionEstablished + " isFirstActiveNetwork: " + firstNetworkActive;
        // After the first notice, a regained connection replaces the signaling client and factory
        // and resets viewer state. Peers are not rebuilt here; that waits for the new socket's
        // connect callback.
        if (connectionEstablished && !firstNetworkActive) {
            if (signaling != null && signaling.isConnected())
                signaling.disconnect();

            viewerCount = 0;
            viewers.clear();
            canComment = true;

            this.peerFactory = new RtcFactory();
            peerFactory.initialize();
            signaling = new SignalingClient(peerFactory, "wss://media.example:3001/one2many", this);
            signaling.connect();
        } else if(!firstNetworkActive) {
            views.showMessage("Connection Error");
            releaseAllPeers();
        }

        firstNetworkActive = false;
    }

    @Override
    public void onJoinRequestReceived(String userId, String streamId, final String userName) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(AppUtils.getString(R.string.str_toast_received_join_req) + " " + userName);
            }
        });
    }

    @Override
    public void onChatMessageReceived(final ChatMessage message) {
        String log = "onCommentMessage  " + message;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final View commentView = createCommentView(KurentoM2MPresenterActivity.this, message.getUserName(), StringEscapeUtils.unescapeJava(message.getText()), message.getAvatarUrl());
                views.commentLine.addView(commentView);
                // An incoming comment also reopens the local comment input.
                canComment = true;

                // Each comment stays for 10 seconds with a tick every second. When the whole
                // seconds left reach 5, a fade starts, and the view is removed when the timer
                // finishes.
                new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if ((millisUntilFinished / 1000) == 5) {
                            fadeOutView(KurentoM2MPresenterActivity.this,commentView);
                        }
                    }

                    @Override
                    public void onFinish() {
                        views.commentLine.removeView(commentView);
                    }
                }.start();
            }
        });
    }

    @Override
    public void onLikeReceived(final String user) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each colour component is drawn from 0 to 254, because nextInt(255) excludes 255.
                views.heartLayout.addHeart(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
            }
        });
    }

    @Override
    public void onWaitingListReceived(final ArrayList<? extends UserItem> waitingList) {
        String log = "onWaitingListReceived map: " + streamPeers.toString();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the admin gets the dialog, and other roles ignore the list.
                if (role == UserRole.admin) {

                    // This list holds the guests already on screen, built from streamPeers with
                    // the map key as their stream id. The incoming list holds the pending
                    // requests.
                    ArrayList<UserItem> list = new ArrayList<>();
                    for (Map.Entry<String, GuestVideoView> part: streamPeers.entrySet()) {
                        String sessionId = part.getKey();
                        GuestVideoView value = part.getValue();
                        if (value.isGuest()) {
                            UserItem streamInfo = value.buildStreamInfo();
                            streamInfo.streamId = sessionId;
                            list.add(streamInfo);
                        }
                    }

                    ArrayList<UserItem> guests = (ArrayList<UserItem>) waitingList;
                    WaitingListAdapter.ActionListener listItem = new WaitingListAdapter.ActionListener() {
                        @Override
                        public void onDecline(UserItem item, int position, Object... holder) {
                            if (signaling != null)
                                signaling.respondToJoinRequest(roomName, item.streamId, JoinDecision.declined);

                            try {
                                WaitingListAdapter adapter = (WaitingListAdapter) holder[0];
                                waitingList.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAccept(UserItem item, int position, Object... holder) {
                            // The map includes this device's own entry. With a seat count of 3,
                            // four entries refuse the accept and three still allow it.
                            if (streamPeers.size() > castType.getSeatCount()) {
                                AppUtils.showToast(R.string.str_toast_guest_lim_reached);
                                return;
                            }
                            if (signaling != null)
                                signaling.respondToJoinRequest(roomName, item.streamId, JoinDecision.accepted);

                            try {
                                WaitingListAdapter adapter = (WaitingListAdapter) holder[0];
                                waitingList.remove(position);
                                adapter.notifyItemRangeRemoved(position, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    GuestRequesterDialog dialog = new GuestRequesterDialog();
                    dialog.waitingList = list;
                    dialog.guests = guests;
                    dialog.guestAdapterData = listItem;
                    dialog.listener = itemListener;
                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                }
            }
        });
    }

    /**
     * The chooser is started with request code 100, which onActivityResult checks.
     */
    public final void shareLink(String link) {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        startActivityForResult(Intent.createChooser(intent, "Share link!"), 100);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String log = "onActivityResult  requestCode " + requestCode + " resultCode:" + resultCode + " data: " + data;
        // shareResumed is true only for a result from the share chooser while sharing is set. A
        // cancelled chooser clears all share state and re-arms the first-network flag.
        shareResumed = sharing && requestCode == 100;

        if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            sharing = false;
            firstNetworkActive = true;
            shareResumed = false;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back goes through the stop button, so it follows the same leave or confirm flow.
        views.stopButton.callOnClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        created = true;
        // Both receivers are registered before the intent is read and are unregistered in
        // onDestroy.
        networkMonitor = new NetworkReceiver(this);
        networkMonitor.listener = this;
        lifecycleHelper = new EarphoneReceiver(this);
        networkMonitor.register();
        lifecycleHelper.startReceiver();
        activityRef = this;
        sharing = false;
        if (PreBroadcastActivity.startedLive)
            PreBroadcastActivity.startedLive = false;

        this.roomName = getIntent().hasExtra("roomName") ? getIntent().getStringExtra("roomName") : "admin";
        this.userId = getIntent().hasExtra("userID") ? getIntent().getStringExtra("userID") : "KurentoM2MActivity";
        this.userName = getIntent().hasExtra("userName") ? getIntent().getStringExtra("userName") : "KurentoM2MActivity";
        // A missing frontCam extra means the front camera.
        this.frontCamera = !getIntent().hasExtra("frontCam") || getIntent().getBooleanExtra("frontCam", true);
        this.initialCastType = CastType.fromValue(getIntent().hasExtra("castType") ? getIntent().getStringExtra("castType") : CastType.singleVideo.value);
        this.castType = initialCastType;
        // Without extras the role defaults to admin and the cast type to single video.
        this.role = UserRole.fromValue(getIntent().hasExtra("role") ? getIntent().getStringExtra("role") : UserRole.admin.name());
        String log = "roomName: " + roomName + " userId:" + userId + " userName:" + userName + " castRole:" + role.name() + " castType:" + castType.name() + " isFrontCameraOpened:" + frontCamera;
        this.uiHandler = new Handler();
        setContentView(R.layout.activity_kurento_m2m_presenter);
        AppUtils.hideKeyboard(getWindow().getDecorView());

        // The viewer list is static, so entries left from a previous instance are cleared here.
        viewers.clear();
        viewerCount = 0;
        infoLayout = findViewById(R.id.layoutInfo);
        authorImage = (ImageView) findViewById(R.id.imgAuthorPic);
        presenterName = (TextView) findViewById(R.id.txtPresenter);
        viewersList = (RecyclerView) findViewById(R.id.viewsRecycler);
        viewersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        viewersList.setHasFixedSize(true);
        viewersList.setAdapter(viewersAdapter);
        presenterName.setText(App.getPreferences().getUserName());

        // Avatar loading errors are swallowed, so a bad profile image never stops setup.
        try {
            RequestCreator loader = App.getImageLoader().load(AppPreferences.getInstance(KurentoM2MPresenterActivity.this).getProfileImage());
            loader.error(R.drawable.ic_avatar);
            loader.placeholder(R.drawable.ic_avatar);
            loader.fit();
            loader.centerCrop();
            loader.into(this.authorImage, null);
        } catch (Exception e) {
        }

        // The holder must be built after setContentView, because its constructor looks up views
        // and sets the click handlers.
        views = new LayoutHolder(KurentoM2MPresenterActivity.this);
        DebugLog.setMediumFont(views.sendButton);
        DebugLog.setRegularFont(views.statusText);
        views.commentInput.setTypeface(App.getFontManager().getRegularFont());
        DebugLog.setRegularFont(views.onlineTitleText);
        views.cameraToggle.setTypeface(App.getFontManager().getIconFont());
        views.soundToggle.setTypeface(App.getFontManager().getIconFont());
        views.showMessage(AppUtils.getString(R.string.pleaseWait));

        this.shareUrl = roomName;
        AnimationUtils.loadAnimation(KurentoM2MPresenterActivity.this, R.anim.slid_out_down);
        AnimationUtils.loadAnimation(KurentoM2MPresenterActivity.this, R.anim.slid_up_dialog);

        // The stored user id replaces the one from the intent, so signaling and offers use the
        // stored id.
        userId = AppPreferences.getInstance(KurentoM2MPresenterActivity.this).getUserId();

        views.heartIcon.setOnClickListener(new View.OnClickListener() {
            // likeCount grows with every tap and is sent as the running total with each action
            // request.
            @Override
            public void onClick(View v) { likeCount += 1; sendAction(ActionRequest.ActionType.LIKE); }
        });

        // canComment allows only one comment request at a time. It is re-enabled on empty input,
        // after a successful post or a failed request, or when a comment message arrives.
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KurentoM2MPresenterActivity.this.canComment) {
                    canComment = false;
                    if (!views.commentInput.getText().toString().equalsIgnoreCase("")) {
                        commentText = views.commentInput.getText().toString();
                        sendAction(ActionRequest.ActionType.COMMENTS);
                    } else {
                        AppUtils.showToast(R.string.str_toast_enter_mess);
                        canComment = true;
                    }
                }
            }
        });

        // The connection is started only after the views exist, because its callbacks post UI
        // updates that touch views.
        this.peerFactory = new RtcFactory();
        peerFactory.initialize();
        signaling = new SignalingClient(peerFactory, "wss://media.example:3001/one2many", this);
        signaling.connect();

        views.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a denial, or for a viewer, the stop button leaves at once without a
                // dialog. Only a viewer also clears the stored broadcast state here.
                if (broadcastDenied) {
                    leaveRoom();
                    return;
                }
                if (role == UserRole.viewer) {
                    leaveRoom();
                    App.getPreferences().setBroadcastId(null);
                    App.getPreferences().setLive(null);
                    App.getPreferences().setAdminCastType((CastType) null);
                    return;
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(KurentoM2MPresenterActivity.this);
                builder.content(AppUtils.getString(R.string.str_end_broadcast));
                builder.positiveText(AppUtils.getString(R.string.str_logout_yes));
                builder.negativeText(R.string.str_logout_no);
                builder.backgroundColorRes(R.color.white100);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                if (HomeActivity.resumeLayout != null)
                                    HomeActivity.resumeLayout.setVisibility(View.GONE);
                                // stopRequested suppresses any denial notice that arrives while
                                // stopping. The admin stops through the API, and its answer, success
                                // or failure, ends in onBroadcastStopped. Guests leave directly.
                                stopRequested = true;
                                if (role == UserRole.admin) {
                                    sendAction(ActionRequest.ActionType.STOP);
                                } else {
                                    if (signaling != null) {
                                        signaling.leaveRoom(roomName);
                                    }
                                    finish();
                                }
                            }
                        });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Declining the dialog also sets stopRequested, so later denial
                                // notices are ignored even though the broadcast continues.
                                stopRequested = true;
                            }
                        });
                builder.contentColor(KurentoM2MPresenterActivity.this.getResources().getColor(R.color.clr_black));
                builder.positiveColor(KurentoM2MPresenterActivity.this.getResources().getColor(R.color.clr_black));
                builder.negativeColor(KurentoM2MPresenterActivity.this.getResources().getColor(R.color.clr_black));
                builder.show();

            }
        });

        // While the keyboard is open, the side buttons and toggles are hidden to make room for the
        // comment input, and they come back when it closes.
        KeyboardWatcher.create(this).watch(views.rootLayout, new KeyboardWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardShown(Rect keyboardRect, Rect viewRect) {
                views.shareButton.setVisibility(View.GONE);
                views.guestButton.setVisibility(View.GONE);
                views.infoButton.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.soundToggle.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden(Rect viewRect) {
                views.shareButton.setVisibility(View.VISIBLE);
                views.guestButton.setVisibility(View.VISIBLE);
                views.infoButton.setVisibility(View.VISIBLE);
                views.cameraToggle.setVisibility(View.VISIBLE);
                views.soundToggle.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).stopBluetoothSco();
        // The receiver steps share one try block, so a failure in one skips the rest but not the
        // peer and socket cleanup below.
        try {
            if(networkMonitor != null) {
                networkMonitor.context.unregisterReceiver(networkMonitor);
            }
            if(lifecycleHelper != null) {
                lifecycleHelper.stopReceiver();
            }
            if(lifecycleHelper != null) {
                lifecycleHelper.restoreAudio();
            }
        }catch (Exception e){e.printStackTrace();}
        releaseAllPeers();

        if(signaling != null && signaling.isConnected()) {
            signaling.disconnect();
        }

        super.onDestroy();
        // The flags are reset only after super.onDestroy, so they describe this instance until it
        // is gone.
        stopRequested = false;
        created = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for the share chooser is the one pause that keeps the broadcast. That pause
        // clears sharing and re-arms the first-network flag. Any other pause finishes the
        // activity.
        if (sharing && !shareResumed) {
            sharing = false;
            firstNetworkActive = true;
            shareResumed = false;
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper.cancelAll();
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
     * A missing signaling client still finishes the activity.
     */
    public final void leaveRoom() {
        if (signaling != null) {
            signaling.leaveRoom(roomName);
        }
        finish();
    }

    public final void releaseAllPeers() {
        // Each peer is closed and its view removed in separate try blocks, so one failing entry
        // cannot stop the rest. The layouts and both collections are then cleared completely.
        for (Map.Entry<String, GuestVideoView> part: streamPeers.entrySet()) {
            try {
                GuestVideoView guestVideoView = part.getValue();
                guestVideoView.closePeer();
                guestVideoView.releaseRenderer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Admin views live in the admin layout and guest views in the guest layout, so
                // each is removed from its own container.
                if(part.getValue().isAdmin())
                    views.adminLayout.removeView(part.getValue().view);
                else
                    views.guestsLayout.removeView(part.getValue().view);
            } catch (Exception e) {
            }
        }
        views.adminLayout.removeAllViews();
        views.guestsLayout.removeAllViews();
        streamPool.clear();
        streamPeers.clear();
    }

    /**
     * Returns null when there is no session id yet or no entry for it. The missing-entry exception
     * is caught.
     */
    public final WebRtcPeer currentPeer() {
        try {
            if (streamPeers != null && localConnectionId != null)
                return streamPeers.get(localConnectionId).peer;
        } catch (Exception e) {}

        return null;
    }

    public synchronized void removeViewer( UserSummary viewer) {
        try {
            // The loop walks a copy, so entries can be removed from the shared list during the
            // scan. Every entry whose id matches, ignoring case, is removed, duplicates included.
            for (UserSummary entry : new ArrayList<>(viewers)) {
                if (entry.getUserId().equalsIgnoreCase(viewer.getUserId())) {
                    viewers.remove(entry);
                }
            }
        } catch (Exception e) {
        }
    }

    public final View inflateCommentView(String title, String text, String imageUrl) {
        // The view is inflated without a parent, so its layout params are set by hand to full
        // width and content height.
        View commentLayout = LayoutInflater.from(this).inflate(R.layout.viewer_chat_repeat_item, null, false);
        commentLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = (TextView) commentLayout.findViewById(R.id.txtTitle);
        TextView txtContent = (TextView) commentLayout.findViewById(R.id.txtContent);
        ImageView imgChatUser = (ImageView) commentLayout.findViewById(R.id.imgChatUser);
        txtTitle.setText(title);
        txtContent.setText(text);
        RequestCreator imageRequest = App.getImageLoader().load(imageUrl);
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.error(R.drawable.ic_avatar);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.into(imgChatUser, null);
        return commentLayout;
    }

    public final void fadeOut(View view) {
        // The fade runs for animationDuration, 8000 ms. It starts with five seconds left on the
        // comment timer, so the view is removed before the fade ends.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(animationDuration);
        view.startAnimation(anim);
    }

    /**
     * Sends the room link, the trimmed and encoded comment, and the like count as a string. The
     * outcome is handled by action code. Loading state is ignored.
     */
    public void sendAction(final ActionRequest.ActionType action) {
        // commentText is read at send time. A like or stop request still carries whatever comment
        // text is pending.
        new ActionRequest(action, shareUrl, StringEscapeUtils.escapeJava(commentText.trim()), String.valueOf(likeCount)).execute(new ApiCallback() {
            @Override
            public void onSuccess(String message) {
                String log = "Response for Action " + message;
                // The outcome is chosen by the action's code, not by the action object.
                if (action.code == ActionRequest.ActionType.LIKE.code) {
                    AppUtils.showToast(R.string.str_toast_like_message);
                } else if (action.code == ActionRequest.ActionType.COMMENTS.code) {
                    // commentText is cleared before parsing, so the posted text is taken from the
                    // input field instead.
                    commentText = "";handleCommentResponse(message);
                } else if (action.code == ActionRequest.ActionType.STOP.code) {
                    HomeActivity.refreshFragmentOnResume = true;onBroadcastStopped();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request reopens the comment input; a failed stop still ends the broadcast here.
                canComment = true;
                if (action.code == ActionRequest.ActionType.STOP.code) onBroadcastStopped();
            }

            @Override
            public void onLoading(boolean isLoading) {
            }
        });
    }

    public void handleCommentResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a status of the string true, ignoring case, counts as success. Any other status
            // leaves the input and canComment unchanged.
            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                // The message is filled from the input field and stored profile, and the server's
                // comment id is attached before it is broadcast over signaling.
                ChatMessage message = new ChatMessage();
                message.text = views.commentInput.getText().toString();
                message.avatarUrl = AppPreferences.getInstance(KurentoM2MPresenterActivity.this).getProfileImage();
                message.roomName = roomName;
                message.commentId = jsonObject.getString("comment_id");
                message.time = AppUtils.getString(R.string.str_presenter_just_now);
                message.userId = AppPreferences.getInstance(KurentoM2MPresenterActivity.this).getUserId();
                message.userName = AppPreferences.getInstance(KurentoM2MPresenterActivity.this).getUserName();
                // A signaling failure is only logged, so the input is still cleared and commenting
                // reopened.
                try {
                    signaling.sendChatMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                views.commentInput.setText("");
                AppUtils.hideKeyboard(views.commentInput);
                canComment = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewersAction(final boolean isJoined,final UserItem viewer,final int totalViewers) {
        String log = "onViewersAction isJoined:" + isJoined + " viewer: " + viewer.toString() + " totalViewers:" + viewerCount;
        // The count is stored before the post, so the UI shows the server total, not a count of
        // the list.
        viewerCount = totalViewers;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // Any viewer update also enables the send button.
                views.sendButton.setEnabled(true);
                views.viewerCountText.setText("" + totalViewers);
                String message = viewerCount + "";
                views.onlineTitleText.setText(message);

                views.onlineTitleText.setText(message);
                // A join adds a summary built from the viewer. A leave removes every entry with
                // the same user id.
                if (isJoined) {
                    UserSummary item  = new UserSummary();
                    item.userId = viewer.userId;
                    item.name = viewer.getUserName();
                    item.avatarUrl = viewer.avatarUrl;
                    viewers.add(item);
                    viewersAdapter.notifyDataSetChanged();
                } else {
                    UserSummary item  = new UserSummary();
                    item.userId = viewer.userId;
                    item.name = viewer.getUserName();
                    item.avatarUrl = viewer.avatarUrl;
                    removeViewer(item);
                    viewersAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onPeerConnectionError(String error) {
        String log = "onPeerConnectionError: " + error;
    }

    @Override
    public void onBroadcastDenied(final String reason) {
        // Denials that arrive after the stop dialog was answered are ignored entirely.
        if (stopRequested) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread, before teardown, so the stop button and ICE handling
                // change behaviour from here on.
                broadcastDenied = true;
                HomeActivity.refreshFragmentOnResume = true;
                String log = "onBroadcastDenied: " + reason;
                views.showMessage(AppUtils.getString(R.string.broadcastDeny));

                try {
                    for (Map.Entry<String, GuestVideoView> part: streamPeers.entrySet()) {
                        try {
                            part.getValue().closePeer();
                            part.getValue().releaseRenderer();
                            views.guestsLayout.removeView(part.getValue().view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The local entry is also in streamPeers, so it may already be closed by the
                    // loop above. It is closed again here by session id.
                    if (currentStreamOf(KurentoM2MPresenterActivity.this) != null) {
                        currentStreamOf(KurentoM2MPresenterActivity.this).closePeer();
                        currentStreamOf(KurentoM2MPresenterActivity.this).releaseRenderer();
                    }

                    streamPeers.clear();
                    streamPool.clear();
                    views.adminLayout.removeAllViews();
                    views.guestsLayout.removeAllViews();
                    // The info and bottom bars are hidden, leaving only the denial message on
                    // screen.
                    infoLayout.setVisibility(View.GONE);
                    views.bottomLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The stored broadcast state is cleared even if the view teardown failed.
                App.getPreferences().setBroadcastId(null);
                App.getPreferences().setLive(null);
                App.getPreferences().setAdminCastType((CastType) null);
                // The client leaves and disconnects only while still connected, but the static
                // reference stays set.
                if (signaling != null && signaling.isConnected()) {
                    signaling.leaveRoom(roomName);
                    signaling.disconnect();
                }
            }
        });
    }

    @Override
    public void onRemoteVideoToggled(final String streamId,final boolean isAllowed) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An unknown stream id throws a NullPointerException, which is caught and
                    // logged.
                    streamPeers.get(streamId).setVideoVisible(isAllowed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onParticipantStateChanged(final boolean isActive,final String streamId,final UserRole role) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // An inactive non-admin participant loses its tile, peer, map entry and pool
                // entry, so a later announcement can rebuild it. An inactive admin is ignored.
                if (!isActive) {
                    if (role != UserRole.admin) {
                        GuestVideoView streamItem = streamPeers.get(streamId);
                        if (streamItem != null) {
                            streamItem.closePeer();
                            streamItem.releaseRenderer();
                            views.guestsLayout.removeView(streamItem.view);
                            streamPeers.remove(streamId);
                            removeFromStreamPool(KurentoM2MPresenterActivity.this,streamId);
                        }
                    }
                } else {
                    // Any participant becoming active makes this device request a session again,
                    // whatever the role.
                    signaling.requestSession();
                }
            }
        });
    }

    @Override
    public void onConnectionError(final String streamId ,final UserRole castRole) {
        final GuestVideoView streamItem = streamPeers.get(streamId);
        String log = "onConnectionError streamId: " + streamId + " role: " + castRole.name() + "  session: " + streamItem;
        // Errors for streams not in streamPeers are ignored.
        if (streamItem != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For the admin role the local stream is torn down by session id and a
                    // connection error is shown. The entry is left in streamPeers.
                    if (castRole == UserRole.admin) {
                        try {
                            currentStreamOf(KurentoM2MPresenterActivity.this).closePeer();
                            currentStreamOf(KurentoM2MPresenterActivity.this).releaseRenderer();
                            views.adminLayout.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        views.showMessage(AppUtils.getString(R.string.connection_error));

                    } else {
                        // Any other role loses its tile and its pool and map entries, so it can be
                        // announced again.
                        streamItem.closePeer();
                        streamItem.releaseRenderer();
                        try {
                            views.guestsLayout.removeView(streamItem.view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        removeFromStreamPool(KurentoM2MPresenterActivity.this,streamId);
                        streamPeers.remove(streamId);
                    }
                }
            });
        }
    }

    @Override
    public void onBufferedAmountChange(long amount, PeerInfo connection, DataChannel channel) {
    }

    @Override
    public void onDataChannelMessage(DataChannel.Buffer buffer, PeerInfo connection, DataChannel channel) {
    }

    @Override
    public void onDataChannel(DataChannel channel, PeerInfo connection) {
    }

    @Override
    public void onLocalSdpAnswerGenerated(SessionDescription localSdpAnswer, PeerInfo connection) {
    }

    public void onRoomConnected() {
    }

    @Override
    public void onSocketDisconnected() {
    }

    public void onRoomClosed() {
    }

    public static WebRtcPeer currentPeerOf(KurentoM2MPresenterActivity host) {
        return host.currentPeer();
    }

    public static GuestVideoView currentStreamOf(KurentoM2MPresenterActivity host) {
        // Unlike currentPeer, this returns the whole view, and it gives null when there is no
        // entry for the session id.
        if (host.streamPeers != null && host.localConnectionId != null)
            return host.streamPeers.get(host.localConnectionId);

        return null;
    }

    public static void releasePeersOf(KurentoM2MPresenterActivity host) {
        host.releaseAllPeers();
    }

    public static void fadeOutView(KurentoM2MPresenterActivity host, View view) {
        host.fadeOut(view);
    }

    public static View createCommentView(KurentoM2MPresenterActivity host, String title, String text, String imageUrl) {
        return host.inflateCommentView(title,text,imageUrl);
    }

    /**
     * Removes the first pooled entry whose stream id matches, ignoring case. Doing nothing when
     * none matches is fine.
     */
    public static void removeFromStreamPool(KurentoM2MPresenterActivity activity, String sessionId) {
        StreamInfo old = null;
        for (StreamInfo item: activity.streamPool){
            if(item.getStreamId().equalsIgnoreCase(sessionId)) {
                old = item;
                break;
            }
        }
        if(old != null)
            activity.streamPool.remove(old);

        String log = "removeStreamPool streamPool removed item " + old;
    }

    /**
     * Holds the screen's views, looked up once, and wires the control buttons. Being an inner
     * class, its handlers read the activity's fields directly.
     */
    public class LayoutHolder {
        public HeartLayout heartLayout;
        public final View  rootLayout, bottomLayout;

        public final TextView statusText,onlineTitleText, viewerCountText, infoButton;
        public TextView sendButton;
        public final LinearLayout  guestsLayout;
        public LinearLayout commentLine;
        public final FrameLayout adminLayout;
        public final TextView shareButton,guestButton, stopButton;
        public final CompatImageView heartIcon;
        public CompatEditText  commentInput;
        public final ToggleButton cameraToggle,soundToggle;
        public final RelativeLayout controlsLayout;
        public final GiftAnimLayout giftLayout;

        public LayoutHolder(final KurentoM2MPresenterActivity activity) {
            giftLayout = (GiftAnimLayout) activity.findViewById(R.id.giftAnimLayout);
            rootLayout = activity.findViewById(R.id.rootLayout);
            guestsLayout = (LinearLayout) activity.findViewById(R.id.layoutSingleVideoGuests);
            adminLayout = (FrameLayout) activity.findViewById(R.id.layoutAdmin);
            shareButton = (TextView) activity.findViewById(R.id.shareIcon);
            guestButton = (TextView) activity.findViewById(R.id.guestIcon);
            infoButton = (TextView) activity.findViewById(R.id.infoIcon);

            heartLayout = (HeartLayout) activity.findViewById(R.id.heart_layout);
            sendButton = (TextView) activity.findViewById(R.id.sendBtn);
            commentInput = (CompatEditText) activity.findViewById(R.id.edt_comment);
            RelativeLayout renderContainer = (RelativeLayout) activity.findViewById(R.id.renderViewLay);
            heartIcon = (CompatImageView) activity.findViewById(R.id.heart_icon);

            stopButton = (TextView) activity.findViewById(R.id.btnStop);
            statusText = (TextView) activity.findViewById(R.id.txtStatus);
            cameraToggle = (ToggleButton) activity.findViewById(R.id.tglCamera);
            soundToggle = (ToggleButton) activity.findViewById(R.id.tglSound);
            bottomLayout = activity.findViewById(R.id.bottomLay);
            viewerCountText = (TextView) activity.findViewById(R.id.txtUserCount);
            onlineTitleText = (TextView) activity.findViewById(R.id.txtTitleUserOnline);

            controlsLayout = (RelativeLayout) activity.findViewById(R.id.layoutBottomControls);
            commentLine = (LinearLayout) activity.findViewById(R.id.myLine);

            // The admin layout stays invisible until ICE reports connected or completed.
            adminLayout.setVisibility(View.INVISIBLE);

            guestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The waiting list comes back through onWaitingListReceived, which opens the
                    // dialog only for the admin.
                    if (signaling != null)
                        signaling.requestWaitingList(roomName);

                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sharing is set before the chooser opens, so the onPause it causes does not
                    // finish the activity.
                    sharing = true;
                    if (!shareUrl.startsWith("http://")) {
                        shareLink(Constants.shareUrl(shareUrl));
                    } else {
                        String url = shareUrl.split(",")[1];
                        shareLink(Constants.shareUrl(url));
                    }

                }
            });

            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Presenter", shareUrl,"online");
                    sheet.show(getSupportFragmentManager(), sheet.getTag());
                }
            });

            cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // The toggle works only once a local peer exists. The mirror setting
                        // follows the new camera, so only the front camera preview is mirrored.
                        if (currentPeerOf(KurentoM2MPresenterActivity.this) != null) {
                            currentPeer().switchCamera();
                            frontCamera = !frontCamera;
                            if(currentStreamOf(KurentoM2MPresenterActivity.this).renderer != null)
                                currentStreamOf(KurentoM2MPresenterActivity.this).renderer.setMirror(frontCamera);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Audio is toggled on the peer regardless of the button's checked state,
                        // so the two stay in step only by alternating.
                        if (currentPeerOf(KurentoM2MPresenterActivity.this) != null) {
                            currentPeer().toggleAudio();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        public void setStatusText(String text) {
            // Null or empty text hides the status line instead of showing an empty one.
            if (text == null || text.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(text);
            }
        }

        public void showMessage(final String message) {
            // A non-empty message hides the controls while it is shown, and null or empty brings
            // the controls back and hides the status.
            if (message != null && !message.isEmpty()) {
                controlsLayout.setVisibility(View.GONE);
                setStatusText(message);
            } else {
                controlsLayout.setVisibility(View.VISIBLE);
                setStatusText(null);
            }
        }
    }
}
