/*
 * Models one participant tile in a call: a video renderer, an avatar image, a control overlay, and
 * the WebRtcPeer that feeds the renderer. A tile is built either as a full inflated layout through
 * createGuestView or as a bare renderer through createRenderer. initRenderer then binds that
 * renderer to the tile's own EGL context. Other code assigns the public peer field and later tears
 * it down through closePeer. buildStreamInfo copies the identity fields into a UserItem.
 */
package app.broadcast.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import com.fenleto.kurentowrapper.rtc.WebRtcPeer;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

import core.UserItem;
import app.role.UserRole;
import app.util.Constants;

/**
 * One participant tile: renderer, avatar, control overlay and the peer feeding them. Each instance
 * gets its own EglBase from EglBase.create in either constructor.
 */
public class GuestVideoView {


    /**
     * Passing true hides the renderer and shows the avatar; false does the reverse. On a tile made
     * by createRenderer, profileIcon is null, so the renderer's visibility changes and the
     * following line throws; the exception is caught and logged.
     */
    public void setVideoVisible(boolean visible) {
        try {
            renderer.setVisibility(visible ? View.GONE : View.VISIBLE);
            profileIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure, such as a null renderer before either create method has run, is only logged.
     */
    public void releaseRenderer() {
        try {
            this.renderer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * userStreamId also becomes the tag of the root view in both create methods.
     */
    public String userStreamId;
    public String userName;
    public String userId;
    /**
     * isVertical is read only while createGuestView builds the layout. showHangUp and isAdminView
     * are also read again each time the renderer is tapped, so later changes to those two still
     * take effect.
     */
    public boolean showHangUp = false;
    public boolean isAdminView = false;
    public boolean isVertical = false;
    public UserRole role;
    public WebRtcPeer peer;
    public View view;
    public SurfaceViewRenderer renderer;
    public View controls;
    public ToggleButton cameraToggle;
    public ToggleButton soundToggle;
    public ImageView hangUpIcon;
    public ImageView profileIcon;
    public ImageView videoToggleIcon;
    public LinearLayout buttonsLayout;
    /**
     * Final and created per tile, so every renderer of this tile shares one EGL context and no
     * other tile shares it.
     */
    public final EglBase eglBase;


    /**
     * Leaves every field except eglBase at its default (null or false), so role checks return
     * false until role is set.
     */
    public GuestVideoView() {
        this.eglBase = EglBase.create();
    }

    /**
     * controls is null on a tile built by createRenderer; the resulting exception is logged rather
     * than thrown.
     */
    public void setControlsVisible(boolean visible) {
        try {
            this.controls.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GuestVideoView(String userStreamId, String userId, String userName, UserRole role, boolean showHangUp, boolean isAdminView) {
        this.userStreamId = userStreamId;
        this.userName = userName;
        this.userId = userId;
        this.role = role;
        this.showHangUp = showHangUp;
        this.isAdminView = isAdminView;
        this.eglBase = EglBase.create();
    }


    /**
     * A null role gives false, so a tile built with the no-arg constructor counts as neither admin
     * nor guest.
     */
    public boolean isAdmin() {
        return this.role != null && this.role == UserRole.admin;
    }

    public boolean isGuest() {
        return this.role != null && this.role == UserRole.guest;
    }

    /**
     * Calls stopLocalMedia only while isRunning is set, and close whenever a peer exists, then clears the field. If either
     * call throws, the field keeps its peer. The return value is always "".
     */
    public String closePeer() {
        try {
            if (this.peer != null && this.peer.isRunning) {

                this.peer.stopLocalMedia();
            }
            if (peer != null) {
                this.peer.close();
            }
            this.peer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * The renderer is the whole view here. controls, the toggles and profileIcon stay null, so the
     * overlay methods only log failures on such a tile.
     */
    public View createRenderer(Context context) {
        this.renderer = new SurfaceViewRenderer(context);
        this.view = this.renderer;
        this.view.setTag(this.userStreamId);
        return this.view;
    }

    /**
     * Release runs first, in its own try, so init is still attempted when release fails, for
     * example on a renderer that was never initialised. A null renderer makes both steps fail and
     * log. No renderer event listener is passed.
     */
    public void initRenderer() {
        try {
            releaseRenderer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.renderer.init(eglBase.getEglBaseContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Reports only whether a peer is attached, not the peer itself.
        return "{" + "userId='" + userId + '\'' + ", userName='" + userName + '\'' + ", role=" + role + ", peerIsNull =" + (this.peer == null) + '}';
    }

    /**
     * The layout is inflated without a parent. If any step throws, the remaining wiring is skipped
     * and view is returned as it stands. If inflation itself fails, that is the previously
     * assigned view or null.
     */
    public View createGuestView(Context context, final View.OnClickListener hangUPClickListener, final VideoToggleListener videoToggleListener) {
        try {
            view = LayoutInflater.from(context).inflate(R.layout.layout_single_video_guest, null);
            view.setTag(this.userStreamId);
            renderer = view.findViewById(R.id.renderer);
            controls = view.findViewById(R.id.layoutControls);
            cameraToggle = view.findViewById(R.id.tglCamera);
            videoToggleIcon = view.findViewById(R.id.tglVideo);
            soundToggle = view.findViewById(R.id.tglSound);
            hangUpIcon = view.findViewById(R.id.imgHanUp);
            buttonsLayout = view.findViewById(R.id.layoutButtons);
            profileIcon = view.findViewById(R.id.imgProfile);
            // A vertical tile lays its buttons out in a row; otherwise they form a column.
            buttonsLayout.setOrientation(isVertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            try {
                // Loads the avatar from the user's image URL, with ic_avatar as both placeholder
                // and error image. Any exception from starting the load is swallowed, so the tile
                // is still built without it.
                com.squareup.picasso.RequestCreator request = App.getImageLoader().load(Constants.imageUrl(this.userId));
                request.error(R.drawable.ic_avatar);
                request.placeholder(R.drawable.ic_avatar);
                request.fit();
                request.centerInside();
                request.into(profileIcon, null);
            } catch (Exception ignored) {
            }

            // The tile starts with the renderer shown and the avatar hidden.
            setVideoVisible(false);

            // The separator and the video toggle appear only on vertical tiles.
            view.findViewById(R.id.separator).setVisibility(isVertical ? View.VISIBLE : View.GONE);
            videoToggleIcon.setVisibility(isVertical ? View.VISIBLE : View.GONE);
            // A tag of true records that video is on; the click handler below reads and flips it.
            videoToggleIcon.setTag(true);
            setControlsVisible(false);
            renderer.setZOrderMediaOverlay(true);
            // Tapping the avatar runs the renderer's click handler, so the overlay can be opened
            // whichever of the two is visible.
            profileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderer.callOnClick();
                }
            });
            videoToggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setControlsVisible(false);
                    // Trace: the tag is true, so isTrue is false. The icon changes to
                    // ic_video_mute, the listener receives false, and setVideoVisible(true) hides
                    // the renderer and shows the avatar. The next tap reverses all of this. A
                    // missing tag counts as false, so isTrue becomes true.
                    boolean isTrue = !(v.getTag() != null && (Boolean) v.getTag());
                    videoToggleIcon.setTag(isTrue);
                    videoToggleIcon.setImageResource(isTrue ? R.drawable.ic_video_unmute : R.drawable.ic_video_mute);

                    if (videoToggleListener != null) videoToggleListener.onToggle(isTrue);
                    setVideoVisible(!isTrue);
                }
            });

            // An admin view hides the camera and sound toggles. The hang-up icon appears for an
            // admin view or when showHangUp is set.
            cameraToggle.setVisibility(isAdminView ? View.GONE : View.VISIBLE);
            soundToggle.setVisibility(isAdminView ? View.GONE : View.VISIBLE);
            hangUpIcon.setVisibility((isAdminView || showHangUp) ? View.VISIBLE : View.GONE);
            setControlsVisible(false);
            renderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the video opens the overlay only when showHangUp or isAdminView is
                    // true at that moment; otherwise it keeps the overlay hidden.
                    setControlsVisible(showHangUp || isAdminView);
                }
            });

            // Tapping the overlay itself closes it.
            controls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setControlsVisible(false);
                }
            });

            soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setControlsVisible(false);
                    try {
                        // Called on every change, whatever isChecked is. A null peer throws here,
                        // and the exception is logged.
                        peer.toggleAudio();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setControlsVisible(false);
                    try {
                        // Mirroring is updated only if switchCamera returns normally: it is on
                        // while the button is unchecked and off while it is checked.
                        peer.switchCamera();
                        if (renderer != null) renderer.setMirror(!isChecked);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Without a listener the hang-up icon can still be visible but does nothing when
            // tapped.
            if (hangUPClickListener != null) hangUpIcon.setOnClickListener(hangUPClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * When userStreamId is null, streamId keeps UserItem's own default. The avatar URL is always
     * derived from userId.
     */
    public UserItem buildStreamInfo() {
        final UserItem streamInfo = new UserItem();
        if (this.userStreamId != null) {
            streamInfo.streamId = this.userStreamId;
        }
        streamInfo.userId = this.userId;
        streamInfo.userName = this.userName;
        streamInfo.avatarUrl = Constants.imageUrl(this.userId);
        return streamInfo;
    }


    /**
     * createGuestView passes the new video-on state, with false meaning the avatar is now shown,
     * and no extra data.
     */
    public interface VideoToggleListener {
        void onToggle(boolean state, Object... data);
    }
}
