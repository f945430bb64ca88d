package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in of org.webrtc.SurfaceViewRenderer (the native WebRTC engine can't load here). It renders no
 * video: while an enabled video track is attached to an initialised renderer it fills itself with one solid
 * dark colour, otherwise it draws nothing.
 */
public class SurfaceViewRenderer extends SurfaceView {
    private static final int VIDEO_COLOUR = Color.rgb(40, 44, 52);

    private boolean initialized;
    private boolean mirror;
    private VideoTrack track;
    private RendererCommon.RendererEvents events;

    public SurfaceViewRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (initialized) throw new IllegalStateException("Already initialized");
        if (sharedContext == null) throw new IllegalArgumentException("EglBase.Context is null");
        initialized = true;
        events = rendererEvents;
        postInvalidate();
    }

    public void release() {
        initialized = false;
        events = null;
        track = null;
        postInvalidate();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** Called by the track stand-in when this renderer is (un)attached or the track is switched on/off. */
    void onTrackAttached(VideoTrack videoTrack) {
        boolean wasShowing = isShowingVideo();
        track = videoTrack;
        if (!wasShowing && isShowingVideo() && events != null) {
            final RendererCommon.RendererEvents listener = events;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFirstFrameRendered();
                }
            });
        }
        postInvalidate();
    }

    private boolean isShowingVideo() {
        return initialized && track != null && track.enabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowingVideo()) canvas.drawColor(VIDEO_COLOUR);
    }
}
