/*
 * Holds process-wide services in static form for the rest of the app. onCreate stores the single
 * instance and starts Firebase and the Picasso singleton; the static getters for context,
 * preferences, fonts and the user agent all go through that instance, so they work only after
 * onCreate has run. The Volley queue is made on first use. createLiveIntent and
 * createPlaybackIntent choose the host or viewer screen from the cast type and the broadcast id.
 * networkQuality is a shared static level that the live screens set through the four setters.
 */
package com.fenleto.liveplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;
import com.fenleto.liveplus.activity.kurento.KurentoViewerActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import app.types.CastType;
import app.util.AppPreferences;
import app.util.FontManager;

import common.util.DebugLog;

/**
 * The application: owns the Volley request queue, the Picasso image loader and the font manager,
 * and hands out the AppPreferences session store.
 */
public class App extends Application {

    public static App instance;
    /**
     * Null until getRequestQueue first runs.
     */
    public RequestQueue requestQueue;

    /** Quality of the current network as the live screens last reported it. */
    public static final int NETWORK_QUALITY_UNKNOWN = 0, NETWORK_QUALITY_LOW = 1, NETWORK_QUALITY_MEDIUM = 2, NETWORK_QUALITY_HIGH = 3;
    /**
     * Starts at unknown and returns to it through resetNetworkQuality.
     */
    public static int networkQuality = NETWORK_QUALITY_UNKNOWN;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        try {
            // What Picasso's content provider does on a device; kept when a host starts the app again.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The signed-in user's session, profile, wallet and live state. */
    public static AppPreferences getPreferences() {
        return AppPreferences.getInstance(instance);
    }

    public static Picasso getImageLoader() {
        return Picasso.get();
    }

    public static FontManager getFontManager() {
        return FontManager.getInstance(instance);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue does not hold any activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets callers cancel a group of requests through the queue's cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /** Own broadcast: the host screen of its cast type (single video or 4/6/9 seats). */
    public static Intent createLiveIntent(Context context, String broadcastId, String userId, String userName, CastType castType, boolean frontCamera) {
        // Any cast type other than singleVideo goes to the multi-seat host screen.
        return castType == CastType.singleVideo
                ? KurentoM2MPresenterActivity.createIntent(context, broadcastId, userId, userName, castType, frontCamera)
                : MultiSeatM2MAdminActivity.newIntent(context, broadcastId, userId, userName, castType, frontCamera);
    }

    /**
     * Someone's broadcast, live (plain id) or recorded ("<url>,<id>"): the viewer screen of its cast type. Single-video
     * recordings and the author's own single-video broadcast go to the one-stream viewer (no guest role there).
     */
    public static Intent createPlaybackIntent(Context context, String broadcastId, String presenterId, String presenterName, String viewsCount, CastType castType) {
        if (castType == CastType.singleVideo && (broadcastId.startsWith("http") || DebugLog.isCurrentUser(presenterId)))
            return KurentoViewerActivity.newIntent(context, broadcastId, presenterId, presenterName, viewsCount);
        return castType == CastType.singleVideo
                ? KurentoM2MViewerActivity.newIntent(context, broadcastId, presenterId, presenterName, viewsCount, castType)
                : MultiSeatM2MViewerActivity.newIntent(context, broadcastId, presenterId, presenterName, viewsCount, castType);
    }

    /** The broadcast name used when the host leaves the description empty. */
    public static String getDefaultDescription() {
        String name = getPreferences().getUserName();
        // A null, empty or blank stored name gives the generic description. Otherwise the name is
        // filled into the description format string.
        return name == null || name.trim().isEmpty()
                ? instance.getString(R.string.default_broadcast_description)
                : instance.getString(R.string.default_broadcast_description_of, name);
    }

    /** The HTTP user agent of the media player. */
    public static String getUserAgent() {
        // ExoPlayer's helper combines the app name with the app version and the platform and
        // library details.
        return Util.getUserAgent(getAppContext(), instance.getString(R.string.app_name));
    }

    public static void resetNetworkQuality() {
        networkQuality = NETWORK_QUALITY_UNKNOWN;
    }

    public static void setHighNetworkQuality() {
        networkQuality = NETWORK_QUALITY_HIGH;
    }

    public static void setMediumNetworkQuality() {
        networkQuality = NETWORK_QUALITY_MEDIUM;
    }

    public static void setLowNetworkQuality() {
        networkQuality = NETWORK_QUALITY_LOW;
    }
}
