/*
 * Shows a broadcast to a viewer, either live over WebRTC or as a recording in ExoPlayer. onCreate
 * picks the mode from the "broad_cast_id" extra: an id starting with "http" is split into
 * playbackUrl and id, and hasPlaybackUrl() then steers every later branch. In live mode,
 * PeerSession builds the peer and the signaling client. onSocketConnected opens the peer,
 * onLocalSdpOfferGenerated sends the join with the SDP offer, onViewerResponse applies the answer,
 * ICE candidates flow both ways, and onRemoteStreamAdded draws the video. Chat, likes and viewer
 * lists go out as REST actions through sendAction and come back as signaling events posted to
 * uiHandler. isOwner must be set before the ViewHolder is built, and the ViewHolder before
 * PeerSession.
 */
package com.fenleto.liveplus.activity.kurento;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.RequestCreator;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatTextView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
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

import app.social.ui.ChatAdapter;
import app.net.ActionRequest;
import app.net.ActionRequest.ActionType;
import app.net.BroadcastFetchRequest;
import app.net.ParticipantsRequest;
import app.net.callback.ApiCallback;
import app.profile.BroadcastMoreSheet;
import app.profile.GuestToLiveDialog;
import app.profile.ParticipantsDialog;
import app.profile.ReportDialogFragment;
import app.model.BroadcastDetail;
import app.model.UserSummary;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Constants;
import app.util.KeyboardWatcher;
import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import core.UserItem;

import com.fenleto.kurentowrapper.factory.RtcFactory;
import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.PeerInfo;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;
import media.kurento.client.room.SignalingClient;
import media.kurento.client.room.SignalingListener;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import tyrantgit.widget.HeartLayout;

/**
 * Viewer screen for a live broadcast (WebRTC) or a recorded one (ExoPlayer).
 */
public class KurentoViewerActivity extends AppCompatActivity implements SurfaceHolder.Callback, WebRtcPeer.Observer,
    SignalingListener {
  /**
   * Set once per class load with a suffix from 0 to 999, for example "Viewer417".
   */
  public static final String logTag;

  static {
    Random random = new Random();
    logTag = "Viewer" + random.nextInt(1000);
  }

  /**
   * Built in onCreate before peerSession. The PeerSession constructor reads
   * viewHolder.remoteVideoView, so swapping the order would throw.
   */
  public ViewHolder viewHolder;
  /**
   * Created only in live mode, so it stays null whenever playbackUrl is set.
   */
  public PeerSession peerSession;

  public Random random = new Random();

  /**
   * Assigned in onCreate right after the ViewHolder; PeerSession.release, attachRemoteStream and
   * onLiveStatusChanged reach the renderer through it.
   */
  public KurentoViewerActivity self;
  /**
   * Created on the main thread in onCreate; signaling callbacks post all view work through it.
   */
  public Handler uiHandler;
  /**
   * Static, so this list and viewers are shared by every instance of this screen; only viewers is
   * cleared in onCreate.
   */
  public static ArrayList<ChatMessage> chatMessages = new ArrayList<>();
  public static ArrayList<UserSummary> viewers = new ArrayList<>();
  public BroadcastDetail broadcastInfo;

  /**
   * Empty means live mode. In recording mode it holds the part of the extra before the first
   * comma, and hasPlaybackUrl() tests it.
   */
  public String playbackUrl = "";
  public SimpleExoPlayer mediaPlayer;
  /**
   * Milliseconds, cast from the player's long position.
   */
  public int playbackPosition;
  public SurfaceHolder surfaceHolder;

  /**
   * Last count reported by onViewersAction.
   */
  public static int viewerCount;
  /**
   * Participants page counter kept as text; handleViewersResponse increments it for each chained
   * request.
   */
  public String pageNumber = "1";

  /**
   * Heart count shown on the icon. It is taken from the server's like count and raised by one on
   * each local tap.
   */
  public int heartCount = 0;
  public Handler timerHandler = new Handler();

  /**
   * True when the presenter id equals the user id, ignoring case. The ViewHolder constructor reads
   * it for icon visibility, so it must be set first.
   */
  public boolean isOwner = false;

  public String broadcastId;
  public String viewsCount;
  /**
   * Replaced in onCreate by the broadcast id.
   */
  public String roomName = "roomName_123";
  public String userId = "userIDViewer123";
  public String userName = "";
  public String presenterId = "";
  public String presenterName = "";
  public int scheduleId = 0;
  public String commentText = "";
  /**
   * Milliseconds of the chat-row fade. The fade starts with about five seconds left on the
   * ten-second row timer, so the row is removed about five seconds into this eight-second fade.
   */
  public int fadeDuration = 8000;

  /**
   * Created in the PeerSession constructor and reused by every WebRtcPeer and by the renderer init
   * in attachRemoteStream.
   */
  public EglBase.Context eglContext;
  public Handler touchHandler;

  public DataChannel remoteDataChannel;
  /**
   * Socket factory handed to SignalingClient; it is built in both modes.
   */
  public RtcFactory socketClient;
  public SignalingClient signalingClient;

  public RecyclerView.LayoutManager chatLayoutManager;
  public ChatAdapter chatAdapter;

  public KurentoViewerActivity() {
    // Playback progress updater for the media player; it is created but never scheduled.
    new Runnable() {
      @Override
      public void run() {
        playbackPosition = (int) mediaPlayer.getCurrentPosition();
        viewHolder.currentTimeText.setText(String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(playbackPosition),
            TimeUnit.MILLISECONDS.toSeconds(playbackPosition) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playbackPosition))));
        viewHolder.seekBar.setProgress(playbackPosition);
        timerHandler.postDelayed(this, 500L);
      }
    };
  }

  /**
   * Full-screen dialog with a transparent window. Yes sends a DELETE action, whose success handler
   * opens HomeActivity in a fresh task and finishes this screen.
   */
  public void showDeleteDialog(){
    final Dialog dialog = new Dialog(this, R.style.NewDialog);
    dialog.setContentView(R.layout.dialog_broadcast_del_confirmation);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    dialog.getWindow().setBackgroundDrawable(
        new ColorDrawable(android.graphics.Color.TRANSPARENT));
    dialog.show();
    TextView btnYes = (CompatTextView) dialog.findViewById(R.id.btn_yes);
    TextView btnNo = (CompatTextView) dialog.findViewById(R.id.btn_no);
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        sendAction(ActionType.DELETE);
      }
    });
    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
  }
  @Override
  public void onRemoteStreamAdded(MediaStream remoteStream, PeerInfo peer) {
    try {
      peerSession.attachRemoteStream(remoteStream);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPeerConnectionError(String s) {
    String message = "onPeerConnectionError: " + s;
  }

  @Override
  public void onViewerResponse(SignalingResponse response, String streamId) {
    PeerSession session = peerSession;
    String sessionDescription = response.sdpAnswer;
    WebRtcPeer peerClient = session.peerClient;
    if (peerClient != null) {
      peerClient.processAnswer(sessionDescription, streamId);
    }
  }

  /**
   * Fetches one page of participants; StatusCallback sends a successful body to
   * handleViewersResponse, which may call this again with the next page.
   */
  public final void requestBroadcastStatus(String pageNo) {
    ParticipantsRequest request = new ParticipantsRequest(broadcastId,pageNo);
    request.execute(new StatusCallback(this));
  }

  /**
   * Runs after the COMMENTS action succeeds. sendAction has already cleared commentText, so the
   * text is read again from the input field. The message goes out by sendChatMessage when live or
   * sendOfflineChatMessage for a recording.
   */
  public void handleCommentResponse(String response){
    try {
      JSONObject jsonObj = new JSONObject(response);

      String status = jsonObj.getString("status");

      if (status.equalsIgnoreCase("true")) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.text = viewHolder.commentInput.getText().toString();
        chatMessage.avatarUrl = AppPreferences.getInstance(this).getProfileImage();
        chatMessage.roomName = roomName;
        // A missing "comment_id" throws a JSONException and is caught, so nothing is relayed and
        // the input keeps its text.
        chatMessage.commentId = jsonObj.getString("comment_id");
        chatMessage.time = AppUtils.getString(R.string.str_presenter_just_now);
        chatMessage.userId = AppPreferences.getInstance(this).getUserId();
        chatMessage.userName = AppPreferences.getInstance(this).getUserName();
        if(!hasPlaybackUrl()){
          signalingClient.sendChatMessage(chatMessage);
        }else {
          signalingClient.sendOfflineChatMessage(chatMessage);
        }
        viewHolder.commentInput.setText("");
        AppUtils.hideKeyboard(viewHolder.commentInput);
      }
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }
  @Override
  public void onStopRequested() {
    if ( !hasPlaybackUrl()) {
      peerSession.release();
    }
  }

  public void requestViews(){

    sendAction(ActionType.VIEWS);
  }
  /**
   * Fetches broadcast details by the id after the first comma. For "<url>,42" it asks for "42".
   * For a plain live id "42", index 1 throws, the exception is caught and the whole id is used. It
   * runs before onCreate splits broadcastId, so it does the split itself.
   */
  public void loadBroadcastInfo()
  {
    String fetchId = broadcastId;
    try {
       fetchId = broadcastId.split(",")[1];
    } catch (Exception e) {
      e.printStackTrace();
    }

    BroadcastFetchRequest request = new BroadcastFetchRequest(fetchId);
    request.execute(new ApiCallback() {

      @Override
      public void onSuccess(String json1) {
        try {
          JSONObject broadObj = new JSONObject(json1);

          // Only the first element of "result" is read; each missing key leaves its field null.
          JSONArray  broadCastArray= broadObj.getJSONArray("result");
          JSONObject broadChild = broadCastArray.getJSONObject(0);
          // Reuses an existing detail object and overwrites its fields.
          if (broadcastInfo == null) {
            broadcastInfo = new BroadcastDetail();
          }
          broadcastInfo.broadcastId = broadChild.has("broadcast_id") ? broadChild.getString("broadcast_id") : null;
          broadcastInfo.broadcastName = broadChild.has("broadcast_name") ? broadChild.getString("broadcast_name") : null;
          broadcastInfo.broadcastStatus = broadChild.has("broadcast_status") ? broadChild.getString("broadcast_status") : null;
          broadcastInfo.authorId = broadChild.has("author_id") ? broadChild.getString("author_id") : null;
          broadcastInfo.authorName = broadChild.has("author_name") ? broadChild.getString("author_name") : null;
          broadcastInfo.authorPic = broadChild.has("author_pic") ? broadChild.getString("author_pic") : null;
          broadcastInfo.setExtra1(broadChild.has("author_country") ? broadChild.getString("author_country") : null);
          broadcastInfo.latitude = broadChild.has("latitude") ? broadChild.getString("latitude") : null;
          broadcastInfo.longitude = broadChild.has("longitude") ? broadChild.getString("longitude") : null;
          broadcastInfo.likeCount = broadChild.has("like_count") ? broadChild.getString("like_count") : null;
          broadcastInfo.setExtra3(broadChild.has("is_like") ? broadChild.getString("is_like") : null);
          broadcastInfo.viewerCount = broadChild.has("viewer_count") ? broadChild.getString("viewer_count") : null;
          broadcastInfo.setExtra2(broadChild.has("created_at") ? broadChild.getString("created_at") : null);
          broadcastInfo.follow = broadChild.has("is_follow") ? broadChild.getString("is_follow") : null;
          broadcastInfo.blocked = broadChild.has("is_block") ? broadChild.getString("is_block") : null;
          broadcastInfo.requested = broadChild.has("is_requested") ? broadChild.getString("is_requested") : null;
          broadcastInfo.followButtonState = broadChild.has("is_follow_button") ? broadChild.getString("is_follow_button") : null;

          // Replaces heartCount with the server's like count, so taps counted before this response
          // arrives are not added to it.
          heartCount = broadcastInfo.getLikeCount();
          // onCreate starts this request before it builds the ViewHolder, so the response checks
          // that the ViewHolder exists.
          if ( viewHolder != null) {

            viewHolder.updateHeartCount(heartCount);
            if (!(broadcastInfo.getViewerCountText()).isEmpty()) {
              viewHolder.onlineUsersText.setText(broadcastInfo.getViewerCountText());
            }
          }
        }catch(Exception e){

          e.printStackTrace();
        }

      }

      @Override
      public void onError(Exception e) {

      }

      @Override
      public void onLoading(boolean isLoading) {

      }
    });}
  public void disconnectClient(){
    // Disconnects only a client that exists and reports itself connected.
    if (signalingClient != null && signalingClient.isConnected()) {
      signalingClient.disconnect();
    }}
  /** The extras onCreate reads: a live id or "<url>,<id>" of a recording, and the presenter. */
  public static Intent newIntent(android.content.Context context, String broadcastId, String presenterId, String presenterName, String viewsCount) {
    return new Intent(context, KurentoViewerActivity.class).putExtra("broad_cast_id", broadcastId)
        .putExtra("presenterID", presenterId).putExtra("presenterName", presenterName).putExtra("viewsCount", viewsCount);
  }

  /**
   * Static form of hasPlaybackUrl() used by the click handlers and callbacks.
   */
  public static boolean isPlaybackUrlSet(KurentoViewerActivity activity) {
    return activity.hasPlaybackUrl();
  }

  @Override
  public void onBackPressed() {
    // Back runs the close button's handler, so it leaves the room or offline room before
    // finishing.
    viewHolder.closeIcon.callOnClick();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kurento_viewer);
    AppUtils.init(this);
    uiHandler = new Handler();
    broadcastId = getIntent().getStringExtra("broad_cast_id");
    // A live room is named by the whole id; recording mode renames it after the split.
    roomName = broadcastId;
    userId = AppPreferences.getInstance(this).getUserId();
    userName = AppPreferences.getInstance(this).getUserName();
    AppPreferences.getInstance(this).getProfileImage();
    // The static list can still hold viewers from an earlier screen, and paging appends to it.
    viewers.clear();

    // Starts an asynchronous detail fetch whose result may arrive before or after the rest of
    // onCreate.
    loadBroadcastInfo();
    presenterId = getIntent().hasExtra("presenterID") ? getIntent().getStringExtra("presenterID") : "";
    presenterName = getIntent().hasExtra("presenterName") ? getIntent().getStringExtra("presenterName") : "";
    viewsCount = getIntent().hasExtra("viewsCount") ? getIntent().getStringExtra("viewsCount") : "0";

    if (getIntent().hasExtra("isLeftApiCall")) {
      getIntent().getBooleanExtra("isLeftApiCall",true);
    }

    new StringBuilder("roomName: ").append(broadcastId).append(" userId: ").append(userId)
        .append(" scheduleId:").append(scheduleId)
        .append(" presenter: ID ").append(presenterId)
        .append(" name: ").append(presenterName).append(" image: ")
        .append(Constants.imageUrl(presenterId)).toString();
    // For example, presenter "U7" and user "u7" make this an owner view: a delete icon and no
    // report or heart.
    isOwner = presenterId.equalsIgnoreCase(userId);
    viewHolder = new ViewHolder(this);
    // Aliases the ViewHolder's ExoPlayer; the play, pause and seek handlers always act on it.
    mediaPlayer = viewHolder.exoPlayer;
    self = this;
    viewHolder.statusText.setVisibility(View.GONE);
    viewHolder.liveText.setVisibility(View.GONE);
    RequestCreator imageRequest =  App.getImageLoader().load(Constants.imageUrl(presenterId));
    imageRequest.placeholder(R.drawable.ic_avatar);
    imageRequest.error(R.drawable.ic_avatar);
    imageRequest.fit();
    imageRequest.centerCrop();

    imageRequest.into(viewHolder.authorPicView,null);
    viewHolder.presenterText.setText(presenterName);
    viewHolder.onlineUsersText.setText(viewsCount);

    // Recording extras look like "<url>,42": playbackUrl becomes "<url>" and broadcastId and
    // roomName become "42".
    if(broadcastId.startsWith("https")||broadcastId.startsWith("http")) {
      viewHolder.remoteVideoView.setVisibility(View.GONE);
      viewHolder.offlinePlayer.setVisibility(View.VISIBLE);
      viewHolder.offlineLayout.setVisibility(View.VISIBLE);
      viewHolder.liveText.setVisibility(View.GONE);
      String []arr = broadcastId.split(",");
      playbackUrl = arr[0];
      broadcastId = arr[1];
      roomName = broadcastId;
      // The first page of participants; further pages chain from handleViewersResponse.
      new ParticipantsRequest(broadcastId,"1")
          .execute(new StatusCallback(this));
      // A recording still opens signaling so chat and likes can use the offline-room calls;
      // onSocketConnected then joins the offline room.
      socketClient = new RtcFactory();
      socketClient.initialize();
      String socketUrl = "wss://media.example:3001/one2many";
      signalingClient = new SignalingClient(socketClient,socketUrl,self);
      signalingClient.connect();
      viewHolder.startPlayback(playbackUrl);
      // The success of IS_LIVE goes on to send a VIEWS action.
      sendAction(ActionType.IS_LIVE);
    }else{
      viewHolder.remoteVideoView.setVisibility(View.VISIBLE);
      viewHolder.offlinePlayer.setVisibility(View.GONE);
      // The constructor builds the peer and connects signaling; the connection callback then opens
      // the peer, which produces the SDP offer.
      this.peerSession = new PeerSession(this);
      new ParticipantsRequest(broadcastId,"1")
          .execute(new StatusCallback(this));
    }

    this.surfaceHolder = viewHolder.surfaceView.getHolder();
    this.surfaceHolder.addCallback(this);
    viewHolder.closeIcon.setTypeface(App.getFontManager().getIconFont(), Typeface.BOLD);
    // Show a waiting message while the live stream connects
    if (!isPlaybackUrlSet(viewHolder.outerActivity())) {
      viewHolder.showMessage(AppUtils.getString(R.string.pleaseWait));
    }
    // The sheet is told "offline" while the recording layout is visible and "online" otherwise.
    viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(viewHolder.offlineLayout.getVisibility()==View.VISIBLE){
          BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Viewer",viewHolder.outerActivity().broadcastId,"offline");
          sheet.show(getSupportFragmentManager(), sheet.getTag());
        }else
        {
          BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Viewer",viewHolder.outerActivity().broadcastId,"online");
          sheet.show(getSupportFragmentManager(), sheet.getTag());
        }

      }
    });

    // Same as the menu icon, for the menu button shown on the recording layout.
    viewHolder.menuVideoIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(viewHolder.offlineLayout.getVisibility()==View.VISIBLE){
          BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Viewer",viewHolder.outerActivity().broadcastId,"offline");
          sheet.show(getSupportFragmentManager(), sheet.getTag());
        }else
        {
          BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Viewer",viewHolder.outerActivity().broadcastId,"online");
          sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
      }
    });

    // The seek buttons appear only while paused and hide again when playback resumes.
    viewHolder.playPauseIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mediaPlayer.isPlaying()){

          viewHolder.playPauseIcon.setText(AppUtils.getString(R.string.fa_play_icon));
          mediaPlayer.pause();
          viewHolder.backwardIcon.setVisibility(View.VISIBLE);
          viewHolder.forwardIcon.setVisibility(View.VISIBLE);
        }else{
          viewHolder.playPauseIcon.setText(AppUtils.getString(R.string.fa_pause_icon));
          viewHolder.backwardIcon.setVisibility(View.GONE);
          viewHolder.forwardIcon.setVisibility(View.GONE);
          mediaPlayer.play();
        }

      }
    });

    viewHolder.forwardIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Example: at 4,500 ms in a 5,000 ms video, 5,500 is past the end, so it seeks to 5,000.
        int position = (int) mediaPlayer.getCurrentPosition() + 1000;

        // skip one second ahead, but not past the end
        if (position <=  mediaPlayer.getDuration()) {
          mediaPlayer.seekTo(position);
        } else {
          mediaPlayer.seekTo( mediaPlayer.getDuration());
        }

        playbackPosition = (int) mediaPlayer.getCurrentPosition();
        // Formats mm:ss from milliseconds. For 75,500 ms the minutes are 1 and the seconds 75 - 60
        // = 15, giving "01:15".
        viewHolder.currentTimeText.setText(String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(playbackPosition),
            TimeUnit.MILLISECONDS.toSeconds(playbackPosition) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playbackPosition))));
        viewHolder.seekBar.setProgress(playbackPosition);
      }
    });
    viewHolder.backwardIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Example: at 600 ms the target is -400, so it seeks to 0.
        int position = (int) mediaPlayer.getCurrentPosition() - 1000;
        // skip one second back, but not before the start
        if (position >= 0) {
          mediaPlayer.seekTo(position);
        } else {
          mediaPlayer.seekTo(0);
        }

        playbackPosition = (int) mediaPlayer.getCurrentPosition();
        viewHolder.currentTimeText.setText(String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(playbackPosition),
            TimeUnit.MILLISECONDS.toSeconds(playbackPosition) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playbackPosition))));
        viewHolder.seekBar.setProgress(playbackPosition);
      }
    });

    viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // canComment allows one comment in flight. It is cleared here and set again on empty
        // input, on success or error of the request, or when any chat row is appended.
        if(canComment)
        {
          canComment = false;
          if (!viewHolder.commentInput.getText().toString().equalsIgnoreCase("")) {
            commentText = viewHolder.commentInput.getText().toString();
            sendAction(ActionType.COMMENTS);
            hasPlaybackUrl();
          } else {
            AppUtils.showToast(R.string.str_toast_enter_mess);
            canComment = true;
          }
        }
      }
    });
    viewHolder.reportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ReportDialogFragment dialogFragment = ReportDialogFragment.newInstance(broadcastId);
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
      }
    });
    viewHolder.reportVideoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ReportDialogFragment dialogFragment = ReportDialogFragment.newInstance(broadcastId);
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
      }
    });
    // A live viewer leaves the room only if a join was sent, then releases the peer. A recording
    // leaves its offline room. Any exception is printed and the screen still finishes.
    viewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {

          if (!isPlaybackUrlSet(KurentoViewerActivity.this)) {
            if (peerSession.joinSent) {
              if (viewHolder.outerActivity().signalingClient != null) {
                viewHolder.outerActivity().signalingClient.leaveRoom(viewHolder.outerActivity().roomName);
              }
              peerSession.release();
              peerSession.joinSent = false;
            }
          }else {signalingClient.leaveOfflineRoom(broadcastId);}}
        catch (Exception e) {
          e.printStackTrace();
        }
        KurentoViewerActivity.this.finish();
      }
    });
    // heartLayout is assigned here, after the ViewHolder is built, so the heart click handler
    // relies on onCreate having reached this point.
    viewHolder.heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
    viewHolder.rootLayout = findViewById(R.id.rootMasterLayout);
    touchHandler = new Handler();
    Runnable touchRunnable = new Runnable() {
      @Override
      public void run() {

        touchHandler.postDelayed(this, 300);
      }
    };
    // Each touch event the listener gets on either video view runs the heart icon's click handler,
    // which sends a LIKE. Returning false lets the view handle the event too.
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
              viewHolder.heartIcon.callOnClick();

            return false;
          }
        };
    viewHolder.remoteVideoView.setOnTouchListener(mTouchListener);
    viewHolder.offlinePlayer.setOnTouchListener(mTouchListener);

    // The count and the animation update at once; likeCount counts all taps on this screen and
    // goes with every later action.
    viewHolder.heartIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        heartCount +=1;
        viewHolder.updateHeartCount(heartCount);
        viewHolder.heartLayout.addHeart(randomColor(KurentoViewerActivity.this));

        ++likeCount;
        sendAction(ActionType.LIKE);
      }
    });
    // While the keyboard is up the action icons hide. When it goes down they return, with report,
    // heart and delete set by isOwner as in the ViewHolder constructor.
    KeyboardWatcher.create(this).watch(viewHolder.commentLayout, new KeyboardWatcher.KeyboardCallback() {
    
      @Override
      public void onKeyboardShown(Rect rect, Rect offset) {
        viewHolder.shareIcon.setVisibility(View.GONE);
        viewHolder.infoIcon.setVisibility(View.GONE);
        viewHolder.reportButton.setVisibility(View.GONE);
        viewHolder.heartIcon.setVisibility(View.GONE);
        viewHolder.guestIcon.setVisibility(View.GONE);
        viewHolder.deleteIcon.setVisibility(View.GONE);
      }
    
      @Override
      public void onKeyboardHidden(Rect rect) {
        viewHolder.shareIcon.setVisibility(View.VISIBLE);
        viewHolder.infoIcon.setVisibility(View.VISIBLE);
        viewHolder.guestIcon.setVisibility(View.VISIBLE);
        viewHolder.reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        viewHolder.heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        viewHolder.deleteIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
      }    
    });
  }
  /**
   * nextInt(255) gives 0 to 254 for each channel, so every color has each channel below 255.
   */
  public static int randomColor(KurentoViewerActivity activity) {
    return Color.rgb(activity.random.nextInt(255), activity.random.nextInt(255), activity.random.nextInt(255));
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      if (!hasPlaybackUrl() && peerSession.peerClient != null) {
        if (peerSession.peerClient.isRunning) {
          peerSession.peerClient.close();
        }
        peerSession.peerClient = null;
      }
      disconnectClient();
      viewHolder.stopPlayer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onLocalSdpOfferGenerated(SessionDescription sessionDescription, PeerInfo peerInfo) {
    PeerSession session = peerSession;
    String sdp = sessionDescription.description;
    String peerId = peerInfo.connectionId;
    if (signalingClient != null) {
      signalingClient.sessionId = peerId;
      try {
        JSONObject object = new JSONObject();
        object.put("id", "joinroom");
        object.put("name", roomName);
        object.put("sdpOffer", sdp);
        object.put("userID", userId);
        object.put("userName", userName);
        signalingClient.sendJson(object.toString());
      } catch (JSONException ignore) { }

      session.joinSent = true;
    }
  }
  
  @Override
  public void onBroadcastDenied(String reason) {
    String message = "onBroadcastDenied: " + reason;
    viewHolder.showMessage(AppUtils.getString(R.string.broadcastDeny));
  }
  
  @Override
  public void onRoomResponse(String response) {
    String message = "onRoomResponse: " + response;
  }
  
  @Override
  public void onLiveStatusChanged(final boolean isOnline) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        if (isOnline) {
          // The host is back: create a new peer and join the room again
          PeerSession session = peerSession;
          viewHolder.showMessage(AppUtils.getString(R.string.pleaseWait));
          // Reset so the first candidate of the new peer is again sent with the user id and so
          // close sends leave only after a new join.
          session.candidatesSent = false;
          session.joinSent = false;
          session.peerClient = new WebRtcPeer(session.mediaConfig, self, self.viewHolder.remoteVideoView, eglContext, self);
          System.gc();
          session.peerClient.initialize();
          session.peerClient.openConnection(userId, false);
        } else {
          // The host went offline: the renderer and peer are released and a thank-you message
          // replaces the controls.
          peerSession.release();
          viewHolder.showMessage(AppUtils.getString(R.string.viewerThank));
        }
      }
    });
  }
  
  @Override
  public void onSocketConnected(boolean isConnected) {
    new StringBuilder("onSocketConnected ").append(broadcastId).toString();
    if (!hasPlaybackUrl()) {
      PeerSession session = peerSession;
      WebRtcPeer peerClient = session.peerClient;
      if (peerClient != null) {
        peerClient.openConnection(userId, false);
      }
    }else {
      signalingClient.joinOfflineRoom(roomName);
    }
  }
  /**
   * Adds every listed participant to viewers and chains pages of ten. With total_count 35 it
   * requests pages 2, 3 and the partial page 4 (ceil(35/10) = 4), then stops. A non-numeric
   * total_count throws after the rows are added and is caught.
   */
  public void handleViewersResponse(String response){
    try {
      JSONObject jsonObj = new JSONObject(response);
      // total_count is read before status, so a body without it throws and nothing is added.
      String total_count = jsonObj.getString("total_count");
      String status = jsonObj.getString("status");
      if (status.equalsIgnoreCase("true")) {
        JSONArray jsonArray = jsonObj.getJSONArray("result");

        for (int j = 0; j< jsonArray.length(); j++) {

          JSONObject jsonObjectList = jsonArray.getJSONObject(j);

          UserSummary member = new UserSummary();
          // Each missing key leaves that field null.
          member.userId = jsonObjectList.has("userID") ? jsonObjectList.getString("userID") : null;
          member.avatarUrl = jsonObjectList.has("user_pic") ? jsonObjectList.getString("user_pic") : null;
          member.name = jsonObjectList.has("userName") ? jsonObjectList.getString("userName") : null;
          if (jsonObjectList.has("user_country")) {
            jsonObjectList.getString("user_country");
          }
          if (jsonObjectList.has("created_at")) {
            jsonObjectList.getString("created_at");
          }
          // Rows are appended without checking for duplicates.
          viewers.add(member);
        }

        if ((Integer.parseInt(total_count) + 9) / 10>= Integer.parseInt(pageNumber) + 1) {
          pageNumber = String.valueOf(Integer.parseInt(pageNumber) + 1);
          requestBroadcastStatus(pageNumber);
        }else {
          viewers.size();
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void onViewersAction(final boolean isAdding, final UserItem user, final int count) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        String text = count + " users online";
        viewHolder.onlineUsersText.setText(text);
        if (isAdding ) {

          UserSummary member = new UserSummary();
          member.userId = user.userId;
          member.avatarUrl = user.getAvatarUrl();
          member.name = user.userName;
          viewers.add(member);

        }else {
          UserSummary member = new UserSummary();
          member.userId = user.userId;
          member.avatarUrl = user.getAvatarUrl();
          member.name = user.userName;
          removeViewer(member);
        }
        viewerCount = count;
      }
    });
  }
  /**
   * Ids are compared ignoring case, and the iterator's remove lets one pass drop all matches.
   */
  public void removeViewer( UserSummary member) {
    Iterator<UserSummary> iterator = viewers.iterator();
    while (iterator.hasNext()) {
      UserSummary viewer = iterator.next();
      if(viewer.getUserId().equalsIgnoreCase(member.getUserId())) {
        iterator.remove();
      }
    }

  }

  /**
   * Static wrapper around appendChatMessage.
   */
  public static void postChatMessage(KurentoViewerActivity activity, ChatMessage chatMessage) {
    activity.appendChatMessage(chatMessage);
  }

  @Override
  public void onChatMessageReceived(final ChatMessage chatMessage) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        postChatMessage(KurentoViewerActivity.this, chatMessage);
      }
    });
  }
  @Override
  public void onLikeReceived(final String userId) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!userId.trim().isEmpty()) {
          viewHolder.heartLayout.addHeart(randomColor(KurentoViewerActivity.this));
        }
      }
    });
  }
  
  @Override
  public void onRoomError(final Exception lastException) {
    new StringBuilder("onRoomError: ").append(lastException.getMessage()).toString();
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        if (lastException instanceof ToastableException) {
          // A "Communication error" on a live session also releases the peer. A message starting
          // with "No" is shown as the no-presenter text.
          if (!hasPlaybackUrl() && lastException.getMessage().contains("Communication error")) {
            peerSession.release();
          }
          if (lastException.getMessage().startsWith("No")) {
            viewHolder.showMessage(AppUtils.getString(R.string.noPresenter));
          } else {
            viewHolder.showMessage(lastException.getMessage());
          }
        } else if (lastException instanceof SocketTimeoutException) {
          viewHolder.showMessage(AppUtils.getString(R.string.noSocketServer));
        } else if (lastException instanceof SocketException) {
          viewHolder.showMessage(AppUtils.getString(R.string.noSocketServer));
        }
      
      }
    });
    finish();
  }

  @Override
  public void onSocketDisconnected() {
  }

  @Override
  public void onDataChannel(DataChannel dataChannel, PeerInfo peerInfo) {
    remoteDataChannel = dataChannel;
    remoteDataChannel.registerObserver(dataChannelObserver);
  }

  /**
   * Builds a chat row in chatLinearLayout, not in the recycler list. The text is unescaped,
   * undoing the escapeJava in sendAction, so a sent "a\nb" shows on two lines.
   */
  public final void appendChatMessage(final ChatMessage chatMessage) {
    ChatMessage message = new ChatMessage();
    message.avatarUrl = chatMessage.getAvatarUrl();
    message.roomName = chatMessage.getRoomName();
    message.text = StringEscapeUtils.unescapeJava(chatMessage.getText());
    message.commentId = chatMessage.getCommentId();
    message.time = chatMessage.getTime();
    message.userId = chatMessage.getUserId();
    String title = chatMessage.getUserName();
    String content = message.getText();
    String imgUrl = chatMessage.getAvatarUrl();

    final View rowView;
    rowView = LayoutInflater.from(this).inflate(R.layout.viewer_chat_repeat_item, null, false);
    rowView.setLayoutParams(new RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    TextView titleText  = (TextView) rowView.findViewById((R.id.txtTitle));
    TextView contentText  = (TextView) rowView.findViewById((R.id.txtContent));
    ImageView imgView = rowView.findViewById((R.id.imgChatUser));

    titleText.setText(title);
    contentText.setText(content);
    RequestCreator imageRequest =  App.getImageLoader().load(imgUrl);
    imageRequest.placeholder(R.drawable.ic_avatar);
    imageRequest.error(R.drawable.ic_avatar);
    imageRequest.fit();
    imageRequest.centerCrop();

    imageRequest.into(imgView,null);

    viewHolder.chatLinearLayout.addView(rowView);

    // Any appended message, including someone else's, allows sending again.
    canComment = true;
    // Show the comment for ten seconds and start fading it out after five
    CountDownTimer timer = new CountDownTimer(10000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Ticks come about once a second, so integer division matches only the tick between 5,000
        // and 5,999 ms left, and the fade starts once.
        if (millisUntilFinished / 1000 == 5) {
          fadeOutView(KurentoViewerActivity.this,rowView);
        }
      }

      @Override
      public void onFinish() {
        viewHolder.chatLinearLayout.removeView(rowView);

      }
    };
    timer.start();
  }
  
  @Override
  public void onIceCandidateGenerated(IceCandidate iceCandidate, PeerInfo peerInfo) {
    new StringBuilder("onIceCandidate ").append(iceCandidate.toString()).toString();
    try {
      peerSession.sendIceCandidate(iceCandidate, peerInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onIceCandidateReceived(IceCandidate iceCandidate, String userId) {
    if (iceCandidate != null) {
      new StringBuilder("onRemoteIceCandidate: ").append(iceCandidate.toString()).toString();
    }
    peerSession.addRemoteIceCandidate(iceCandidate, userId);
  }
  
  @Override
  public void onLocalStream(MediaStream localStream, PeerInfo presenter) {
  
  }

  @Override
  public void onLocalSdpAnswerGenerated(SessionDescription sessionDescription, PeerInfo peerInfo) {

  }

  @Override
  public void onRemoteStreamRemoved(MediaStream remoteStream, PeerInfo peerInfo) {

  }
  
  @Override
  public void onIceStatusChanged(PeerConnection.IceConnectionState newState, PeerInfo peerInfo) {
    new StringBuilder("onIceStatusChanged : ").append(newState.name()).toString();
    // Once ICE connects, showMessage(null) hides the status, shows the comment input and controls,
    // and through setLiveState sends IS_LIVE.
    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          viewHolder.showMessage(null);
        }
      });
    }
  }
  
  @Override
  public void onPeerClosed() {
  }
  
  @Override
  public void onBufferedAmountChange(long amount, PeerInfo peerInfo, DataChannel channel) {
  
  }
  
  @Override
  public void onDataChannelStateChanged(PeerInfo peerInfo, DataChannel channel) {
    new StringBuilder("onStateChanged :").append(channel.state().name()).toString();
  }
  
  @Override
  public void onDataChannelMessage(DataChannel.Buffer buffer, PeerInfo peerInfo, DataChannel channel) {
    if (!buffer.binary) {
      byte[] bytes = new byte[buffer.data.limit()];
      buffer.data.get(bytes);
    }
  }
  
  /**
   * Notify data channel observer
   */
  public DataChannel.Observer dataChannelObserver = new DataChannel.Observer() {
    @Override
    public void onBufferedAmountChange(long l) {
    
    }
    
    @Override
    public void onStateChange() {
      new StringBuilder("remoteDataChannel onStateChange() ")
          .append(remoteDataChannel.state().name()).toString();
    }
    
    @Override
    public void onMessage(DataChannel.Buffer buffer) {
      if (!buffer.binary) {
        byte[] bytes = new byte[buffer.data.limit()];
        buffer.data.get(bytes);
        // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
        Toast.makeText(getApplicationContext(), new String(bytes), Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * See the send button handler for when it is cleared and set.
   */
  public boolean canComment = true;
  public static void fadeOutView(KurentoViewerActivity activity, View view) {
    activity.fadeOut(view);
  }
  /**
   * Fades from fully opaque to transparent over fadeDuration.
   */
  public final void fadeOut(View view) {
    AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
    animation1.setDuration(fadeDuration);
    view.startAnimation(animation1);
  }
  /**
   * Cumulative taps on this screen, sent as text with every action.
   */
  public int likeCount;

  /**
   * Sends one broadcast action to the server. A comment is encoded only for COMMENTS with
   * non-blank text. The current likeCount goes with every action. A failed comment reopens sending.
   */
  public void sendAction(final ActionType action) {

    String comment = "";
    if (action == ActionType.COMMENTS) {
      try {
        if (!commentText.trim().equalsIgnoreCase("")) {
          comment = StringEscapeUtils.escapeJava(commentText.trim());
        }
      } catch (Exception e) {

      }
    }
    // likeCount goes with every action type, not only LIKE.
    String count = String.valueOf(likeCount);
    ActionRequest request = new ActionRequest(action, broadcastId, comment,count);
    request.execute(new ApiCallback() {

      @Override
      public void onSuccess(String json) {
        // A LIKE is relayed over signaling after the server accepts it. Live mode calls sendLike
        // without checking the connection; a recording needs a connected client.
        if (action.code == ActionType.LIKE.code) {

          if(!isPlaybackUrlSet(KurentoViewerActivity.this)){
            signalingClient.sendLike(broadcastId,"1",App.getPreferences().getUserId());}
          else {
            if (signalingClient!= null && signalingClient.isConnected()) {
              signalingClient.sendOfflineLike(broadcastId,"1",App.getPreferences().getUserId());
            }}
        }else  if (action.code == ActionType.COMMENTS.code) {

          // The guard and draft are reset before handleCommentResponse relays the message.
          canComment = true;
          commentText = "";
          handleCommentResponse(json);
        }
        else  if (action.code == ActionType.IS_LIVE.code) {

          // Each accepted IS_LIVE is followed by a VIEWS action.
          requestViews();
        }else  if (action.code == ActionType.DELETE.code) {

          Intent intent = new Intent(KurentoViewerActivity.this, HomeActivity.class);
          // Clears the task so this screen cannot be reached by back after deletion.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(intent);
          finish();
        }}

      @Override
      public void onError(Exception e) {
        // Only a failed comment reopens sending; other failures are ignored.
        if (action == ActionType.COMMENTS) {
          canComment = true;
        }
      }

      @Override
      public void onLoading(boolean isLoading) {

      }});
  }

  /**
   * Holds the live WebRTC peer and its join and ICE flags. It is built only in live mode, and its
   * constructor also starts the signaling connection.
   */
  public class PeerSession {
    
    public WebRtcPeer peerClient;
    public CallConfig mediaConfig;
    /**
     * Set once the join is sent; the close handler sends leave only when it is true.
     */
    public boolean joinSent = false;
    /**
     * False until the first candidate is sent. onLiveStatusChanged resets it for a new peer.
     */
    public boolean candidatesSent = false;
    
    /**
     * The CaptureFormat numbers are passed as they are; attachRemoteStream later stops local
     * media, so the screen shows only the remote video. eglContext is created before the peer that
     * uses it.
     */
    public PeerSession(KurentoViewerActivity outer) {
      final CallConfig.CaptureFormat format = new CallConfig.CaptureFormat(640, 480, 35, 24.0);
      mediaConfig = new CallConfig(CallConfig.CaptureType.OPENGLES, CallConfig.AudioCodec.OPUS, 0,
          CallConfig.VideoCodec.H264, 0, format, CallConfig.CameraFacing.FRONT);
      eglContext = EglBase.create().getEglBaseContext();
      peerClient = new WebRtcPeer(mediaConfig, outer, outer.viewHolder.remoteVideoView, eglContext, outer);
      peerClient.initialize();
      
      // Create the signaling client and connect
      String socketUrl = "wss://media.example:3001/one2many";
      socketClient = new RtcFactory();
      socketClient.initialize();
      // Connecting leads to onSocketConnected, which opens the peer just built.
      signalingClient = new SignalingClient(socketClient, socketUrl, outer);
      signalingClient.connect();
    }

    KurentoViewerActivity outerActivity() {
      return KurentoViewerActivity.this;
    }
    
   /**
    * Releases the renderer, ignoring its errors, then closes a running peer and nulls it. Later
    * callbacks such as onViewerResponse, addRemoteIceCandidate and attachRemoteStream then skip
    * the peer. attachRemoteStream initialises the renderer again for a new peer.
    */
   public final void release(){
      SurfaceViewRenderer remoteVideoView = outerActivity().self.viewHolder.remoteVideoView;
      if (remoteVideoView != null) {
      try {
        remoteVideoView.release();
      } catch (Exception e) { }
      }
      if (peerClient != null) {
        if (peerClient.isRunning) {
          peerClient.close();
        }
        peerClient = null;
      }
  }
    /**
     * The first candidate is tagged with the user id, later ones with the peer's connection id.
     * For example, candidates A, B and C go out as (userId, A), (connId, B) and (connId, C). The
     * flag is set even with no client, so a missed first candidate is not retried.
     */
    public void sendIceCandidate(IceCandidate iceCandidate, PeerInfo peerInfo) {
      if (!candidatesSent) {
        if (signalingClient != null) {
          IceCandidateMessage candidateMessage = new IceCandidateMessage(outerActivity().userId, outerActivity().roomName, iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex);
          signalingClient.sendIceCandidate(candidateMessage);
        }
        candidatesSent = true;
      }else {
          if (signalingClient != null ) {
            IceCandidateMessage candidateMessage = new IceCandidateMessage(peerInfo.connectionId, outerActivity().roomName, iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex);
            signalingClient.sendIceCandidate(candidateMessage);
          }
      }
    }
    
    public void addRemoteIceCandidate(IceCandidate iceCandidate, String userId) {
      // Null candidates and a released peer are ignored.
      if (iceCandidate != null && peerClient != null) {
        peerClient.addRemoteIceCandidate(iceCandidate, userId);
      }
    }
    
    public void attachRemoteStream(final MediaStream remoteStream) {
      if (peerClient != null) {
        // Posted to the UI thread because it initialises the renderer and stops local capture
        // before attaching the stream.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            peerClient.stopLocalMedia();
            self.viewHolder.remoteVideoView.init(eglContext, null);
            peerClient.attachRemoteStream(outerActivity().self.viewHolder.remoteVideoView, remoteStream);
          }
        });
      }
    }
    
  }
  /**
   * Looks up the views, builds the ExoPlayer and wires the owner-dependent icons and dialog
   * buttons. As an inner class it reads isOwner and the activity's fragment manager directly.
   */
  public class ViewHolder {
    public TextView backwardIcon;
    public TextView forwardIcon;
    public final TextView infoIcon;
    public final TextView shareIcon;
    public final TextView guestIcon;
    public TextView reportVideoButton;
    public final TextView presenterText;
    public final TextView closeIcon;
    public final ImageView authorPicView;
    public CompatTextView menuIcon;
    public final View bottomControls;
    public TextView sendButton;
    public TextView commentInput;
    public final TextView statusText;
    public TextView liveText;
    public final TextView onlineUsersText;
    public final View commentLayout;
    public final View progressLayout;
    public final CompatTextView heartIcon;
    public final CompatTextView deleteIcon;
    public TextView menuVideoIcon;
    // The SurfaceView used to render the video streams.
    public SurfaceView surfaceView;
    public final SurfaceViewRenderer remoteVideoView;
    public final SimpleExoPlayer exoPlayer;
    public TextView playPauseIcon;
    public TextView reportButton;
    public TextView currentTimeText;
    public SeekBar seekBar;
    
    public HeartLayout heartLayout;
    public RelativeLayout rootLayout;
    public RecyclerView chatRecycler;

    public LinearLayout chatLinearLayout;
    public RelativeLayout offlineLayout;
    public PlayerView offlinePlayer;
    
    public ViewHolder(final KurentoViewerActivity activity) {
      infoIcon = activity.findViewById(R.id.infoIcon);
      shareIcon = activity.findViewById(R.id.shareIcon);
      guestIcon = activity.findViewById(R.id.guestIcon);
      presenterText = activity.findViewById(R.id.txtPresenter);
      authorPicView = activity.findViewById(R.id.imgAuthorPic);
      reportVideoButton= activity.findViewById(R.id.btnReport_video);
      menuVideoIcon = activity.findViewById(R.id.menu_icon_video);
      forwardIcon = activity.findViewById(R.id.forwardIcon);
      backwardIcon = activity.findViewById(R.id.backwardIcon);
      playPauseIcon = activity.findViewById(R.id.playPauseIcon);
      surfaceView =  activity.findViewById(R.id.surfaceView);
      menuIcon =   activity.findViewById(R.id.menu_icon);
      RelativeLayout progressMainLayout = activity.findViewById(R.id.progress_lay_main);
      liveText = activity.findViewById(R.id.txtLive);
      commentInput = activity.findViewById(R.id.edt_comment);
      sendButton = activity.findViewById(R.id.sendBtn);
      liveText.setTypeface(App.getFontManager().getRegularFont(), Typeface.BOLD);
      commentInput.setTypeface(App.getFontManager().getRegularFont());
      commentLayout = activity.findViewById(R.id.edtLay);
      sendButton.setTypeface(App.getFontManager().getIconFont());
      closeIcon =   activity.findViewById(R.id.imgClose);
      remoteVideoView =  activity.findViewById(R.id.surfaceRemote);
      bottomControls = activity.findViewById(R.id.layoutBottomControls);
      reportButton =   activity.findViewById(R.id.btnReport);
      statusText =  activity.findViewById(R.id.txtStatus);
      statusText.setTypeface(App.getFontManager().getRegularFont());
      progressLayout =  activity.findViewById(R.id.progress_lay);
      heartIcon = activity.findViewById(R.id.heartIcon);
      deleteIcon= activity.findViewById(R.id.deleteIcon);
      onlineUsersText = activity.findViewById(R.id.txtTitleUserOnline);
      
      this.chatRecycler = activity.findViewById(R.id.recycler_view_chat);
      // chatLayoutManager and chatAdapter are fields of the activity, assigned here.
      chatLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
      chatAdapter = new ChatAdapter(KurentoViewerActivity.this, chatMessages );
      chatRecycler.setHasFixedSize(true);
      chatRecycler.setLayoutManager(chatLayoutManager);
      chatRecycler.setAdapter(chatAdapter);

      chatLinearLayout = activity.findViewById(R.id.cmttxt_linear);

      
      menuIcon.setTypeface(App.getFontManager().getIconFont());
      
      offlineLayout = activity.findViewById(R.id.offlineLay);
      RelativeLayout onlineLayout = activity.findViewById(R.id.onlineLay);
      offlinePlayer =  activity.findViewById(R.id.offlineVideo);
      currentTimeText =   activity.findViewById(R.id.currentDuration);
      TextView totalDuration =  activity.findViewById(R.id.totalDuration);
      seekBar =   activity.findViewById(R.id.mediaPlayerSeek);
  
      playPauseIcon.setTypeface(App.getFontManager().getIconFont(), Typeface.BOLD);
      backwardIcon.setTypeface(App.getFontManager().getIconFont(), Typeface.BOLD);
      forwardIcon.setTypeface(App.getFontManager().getIconFont(), Typeface.BOLD);
      menuVideoIcon.setTypeface(App.getFontManager().getIconFont());
      // progressLayout is assigned above, so the spinner can be hidden here.
      setProgressVisible(false);

      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(offlinePlayer.getContext()).build();
      AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
      DefaultTrackSelector trackSelector = new DefaultTrackSelector(offlinePlayer.getContext(), videoTrackSelectionFactory);
      // Built in both modes; in live mode it stays unprepared.
      exoPlayer = new SimpleExoPlayer.Builder(offlinePlayer.getContext()).setBandwidthMeter(bandwidthMeter).setTrackSelector(trackSelector).build();


      exoPlayer.addListener(new Player.EventListener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
          String message = "playbackState: " + playbackState;
          switch (playbackState) {
            case Player.STATE_IDLE:
              break;
            case Player.STATE_BUFFERING:
              if (!playWhenReady) {
                setProgressVisible(false);
              } else {
                setProgressVisible(true);
              }
              break;
            case Player.STATE_READY:
              if (playWhenReady) {
                setProgressVisible(false);
              } else {
                setProgressVisible(true);
              }
              break;
            case Player.STATE_ENDED:
              if (playWhenReady) {
                setProgressVisible(false);
              }
              break;
          }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
          error.printStackTrace();
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }
      });
      offlinePlayer.setPlayer(exoPlayer);


      // Relies on isOwner, which onCreate sets before constructing this holder.
      deleteIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
      reportButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
      reportVideoButton.setVisibility(isOwner ? View.GONE : View.VISIBLE);
      heartIcon.setVisibility(isOwner ? View.GONE : View.VISIBLE);
      deleteIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ViewHolder.this.outerActivity().showDeleteDialog();
        }
      });
      infoIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String broadcastId = ViewHolder.this.outerActivity().broadcastId;
          ParticipantsDialog dialogFragment = new ParticipantsDialog();
          dialogFragment.broadcastId = broadcastId;
          // The dialog gets the id current at click time, which for a recording is the id after
          // the split.
          dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
        }
      });

      shareIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!ViewHolder.this.outerActivity().broadcastId.startsWith("http://")) {
            ViewHolder.this.shareLink(Constants.videoUrl(ViewHolder.this.outerActivity().broadcastId));
          }else {

           String link = ViewHolder.this.outerActivity().broadcastId.split(",")[0];
            ViewHolder.this.shareLink(link);
          }
        }
      });
      guestIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          GuestToLiveDialog dialogFragment = new GuestToLiveDialog();
          dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());

        }
      });
    }
  
    KurentoViewerActivity outerActivity() {

      return KurentoViewerActivity.this;
    }

    /**
     * Streams the file as a progressive HTTP source with the app's user agent and starts as soon
     * as it is ready.
     */
    public void startPlayback(String videoPath) {
      DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

      DefaultHttpDataSourceFactory mediaDataSourceFactory = new DefaultHttpDataSourceFactory(App.getUserAgent());
      ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
          .setExtractorsFactory(extractorsFactory)
          .createMediaSource(Uri.parse(videoPath));
      exoPlayer.prepare(mediaSource);
      exoPlayer.setPlayWhenReady(true);
    }
    public void stopPlayer() {
      try {
        // stop(true) resets the player and release frees it; an exception, such as from a player
        // that has no player set, is printed.
        offlinePlayer.getPlayer().stop(true);
        offlinePlayer.getPlayer().release();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    public void showStatus(String message) {
      // Null or empty hides the status text; any other text shows it.
      if (message == null || message.isEmpty()) {
        statusText.setVisibility(View.GONE);
      } else {
  
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
      }
    }
  
    /**
     * Null or empty means connected: input and controls show and the status hides. Any text hides
     * the input and controls and shows the text.
     */
    public void showMessage(String message) {
      if (message == null || message.isEmpty()) {
        setLiveState(true);
        showStatus(null);
      } else {
        setLiveState(false);
        showStatus(message);
      }
    }
  
    public void setLiveState(boolean isLive) {
      // Every call sends IS_LIVE, whose success sends VIEWS. So each showMessage, even the "please
      // wait" in onCreate, costs two requests.
      sendAction(ActionType.IS_LIVE);

      commentLayout.setVisibility(isLive ? View.VISIBLE : View.GONE);
      bottomControls.setVisibility(isLive ? View.VISIBLE : View.GONE);
    }
  
    public void updateHeartCount(int count) {
      if (heartIcon == null) {
        return;
      }
      StringBuilder builder = new StringBuilder();
      builder.append(AppUtils.getString(R.string.fa_heart)).append(" ");
      // For 3 the icon reads the heart glyph plus " 3"; for 0 or less it reads the glyph and a
      // trailing space.
      heartIcon.setText(builder.append(count > 0 ? count : "").toString());
    }
    public final void shareLink(String videoUrl){
      Intent i = new Intent(android.content.Intent.ACTION_SEND);
      i.setType("text/plain");
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
      i.putExtra(android.content.Intent.EXTRA_TEXT, videoUrl);
      // Opens the system chooser with the link as plain text and an empty subject.
      startActivity(Intent.createChooser(i, "Share link!"));
    }
    public void setProgressVisible(boolean isVisible) {
      progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Null or empty means live mode; everything else means a recording.
   */
  public final boolean hasPlaybackUrl() {
    return playbackUrl != null && !playbackUrl.equalsIgnoreCase("");
  }
  @Override
  public void surfaceCreated(SurfaceHolder holder) {

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }
}
