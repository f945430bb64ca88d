/*
 * Turns each incoming Firebase data message into at most one system notification, and stores
 * refreshed device tokens in the app preferences. onMessageReceived reads the payload fields and
 * drops messages whose sender DebugLog.isCurrentUser matches. It then builds a fresh
 * NotificationHelper into the shared notificationHelper field and picks one of six notify methods
 * by item type. Each notify method wraps the payload into a HomeActivity intent. It shows the
 * notification only while a user id is stored and isInLiveSession reports no live screen, which it
 * learns from static flags on four streaming activity classes.
 */
package com.fenleto.liveplus.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import common.util.DebugLog;
import app.types.CastType;
import app.types.ItemType;
import app.live.NotificationHelper;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMCallbackService extends FirebaseMessagingService {

    /**
     * Set by onMessageReceived before it dispatches, so the notify methods depend on that call
     * order and use whatever helper the latest message created.
     */
    public NotificationHelper notificationHelper = null;

    /**
     * Builds the tap action for an added-to-group message and shows it under the title "Group
     * Notification". The six notify methods share this shape and differ only in the title they
     * pass to notificationHelper.show.
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void notifyGroup(Context context, String message,
                             String strItemType ,String pushNotificationId, String objectId, String senderId,
                             String senderName , CastType castType ) {
        // A stored empty user id selects the LoginActivity branch; any other id opens HomeActivity
        // with the payload attached as extras.
        PendingIntent contentIntent = null;
        if (!App.getPreferences().getUserId().equals("")) {
            final Intent notificationIntent = new Intent(this,  HomeActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK; together they replace any
            // existing task of the app with a fresh HomeActivity.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A unique action per call makes the intent differ under Intent.filterEquals. With
            // request code 0 and FLAG_UPDATE_CURRENT, each notification therefore gets its own
            // PendingIntent instead of overwriting the extras of an earlier one still on screen.
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            // Extra keys are not the payload keys: push_notification_id is stored as
            // pushnotification_id, sender_user_id as sender_userid and sender_user_name as
            // sender_username, so any reader must use the names written here.
            notificationIntent.putExtra("pushnotification_id", pushNotificationId);
            notificationIntent.putExtra("type", strItemType);
            notificationIntent.putExtra("object_id", objectId);
            notificationIntent.putExtra("sender_userid", senderId);
            notificationIntent.putExtra("sender_username", senderName);
            // The enum's value field is stored, not the CastType itself.
            notificationIntent.putExtra("cast_type", castType.value);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // dont show notification if already in live session
        if (!App.getPreferences().getUserId().isEmpty() && !isInLiveSession()) {
            // Exceptions from the helper are printed and swallowed so a failed notification does
            // not escape into the Firebase callback.
            try {
                notificationHelper.show("Group Notification", message, contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as notifyGroup, used for followed messages, with the title "Follow Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void notifyFollow(Context context, String message,
                             String strItemType ,String pushNotificationId, String objectId, String senderId,
                             String senderName ,CastType castType ) {
        PendingIntent contentIntent = null;
        if (!App.getPreferences().getUserId().equals("")) {
            final Intent notificationIntent = new Intent(this,  HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.putExtra("pushnotification_id", pushNotificationId);
            notificationIntent.putExtra("type", strItemType);
            notificationIntent.putExtra("object_id", objectId);
            notificationIntent.putExtra("sender_userid", senderId);
            notificationIntent.putExtra("sender_username", senderName);
            notificationIntent.putExtra("cast_type", castType.value);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // dont show notification if already in live session
        if (!App.getPreferences().getUserId().isEmpty() &&  !isInLiveSession()) {
            try {
                notificationHelper.show("Follow Notification", message, contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as notifyGroup, used when a broadcast starts, with the title "Broadcast
     * Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void notifyBroadcast(Context context, String message,
                             String strItemType ,String pushNotificationId, String objectId, String senderId,
                             String senderName ,CastType castType ) {
        PendingIntent contentIntent = null;
        if (!App.getPreferences().getUserId().equals("")) {
            final Intent notificationIntent = new Intent(this,  HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.putExtra("pushnotification_id", pushNotificationId);
            notificationIntent.putExtra("type", strItemType);
            notificationIntent.putExtra("object_id", objectId);
            notificationIntent.putExtra("sender_userid", senderId);
            notificationIntent.putExtra("sender_username", senderName);
            notificationIntent.putExtra("cast_type", castType.value);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // dont show notification if already in live session
        if (!App.getPreferences().getUserId().isEmpty() && !isInLiveSession()) {
            try {
                notificationHelper.show("Broadcast Notification", message, contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as notifyGroup, used for an incoming follow request, with the title "Request
     * Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void notifyRequest(Context context, String message,
                                 String strItemType ,String pushNotificationId, String objectId, String senderId,
                                 String senderName  , CastType castType  ) {
        PendingIntent contentIntent = null;
        if (!App.getPreferences().getUserId().equals("")) {
            final Intent notificationIntent = new Intent(this,  HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.putExtra("pushnotification_id", pushNotificationId);
            notificationIntent.putExtra("type", strItemType);
            notificationIntent.putExtra("object_id", objectId);
            notificationIntent.putExtra("sender_userid", senderId);
            notificationIntent.putExtra("sender_username", senderName);
            notificationIntent.putExtra("cast_type" , castType.value);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // dont show notification if already in live session
        if (!App.getPreferences().getUserId().isEmpty() &&  !isInLiveSession()) {
            try {
                notificationHelper.show("Request Notification", message, contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as notifyGroup, used when a follow request is accepted, with the title "Accept
     * Notification".
     */
    @SuppressLint ("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void notifyAccept(Context context, String message,
                             String strItemType ,String pushNotificationId, String objectId, String senderId,
                             String senderName , CastType castType  ) {
        PendingIntent contentIntent = null;
        if (!App.getPreferences().getUserId().equals("")) {
            final Intent notificationIntent = new Intent(this,  HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.putExtra("pushnotification_id", pushNotificationId);
            notificationIntent.putExtra("type", strItemType);
            notificationIntent.putExtra("object_id", objectId);
            notificationIntent.putExtra("sender_userid", senderId);
            notificationIntent.putExtra("sender_username", senderName);
            notificationIntent.putExtra("cast_type" , castType.value );
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // dont show notification if already in live session
        if (!App.getPreferences().getUserId().isEmpty() && !isInLiveSession()) {
            try {
                notificationHelper.show("Accept Notification", message, contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback for every item type without its own method; unlike the others, it chooses the title
     * from strItemType before building the intent.
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void notifyDefault(Context context, String message,
                             String strItemType ,String pushNotificationId, String objectId, String senderId,
                             String senderName , CastType castType  ) {
        PendingIntent contentIntent = null;
        String mTitle;
        // Matching ignores case. A type equal to withdrawApproved's or withdrawCancelled's value
        // gives "Withdrawal Status", giftReceived's value gives "Gift Received", and any other
        // value falls back to the app_name string resource.
        if (strItemType.equalsIgnoreCase(ItemType.withdrawApproved.value)
                || strItemType.equalsIgnoreCase(ItemType.withdrawCancelled.value))
            mTitle = "Withdrawal Status";
        else if (strItemType.equalsIgnoreCase(ItemType.giftReceived.value))
            mTitle = "Gift Received";
        else
            mTitle = AppUtils.getString(R.string.app_name);
        if (!App.getPreferences().getUserId().equals("")) {
            final Intent notificationIntent = new Intent(this,  HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.putExtra("pushnotification_id", pushNotificationId);
            notificationIntent.putExtra("type", strItemType);
            notificationIntent.putExtra("object_id", objectId);
            notificationIntent.putExtra("sender_userid", senderId);
            notificationIntent.putExtra("sender_username", senderName);
            notificationIntent.putExtra("cast_type" , castType.value);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // dont show notification if already in live session
        if (!App.getPreferences().getUserId().isEmpty() &&  !isInLiveSession()) {
            try {
                notificationHelper.show(mTitle, message, contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for each Firebase message; every field comes from the data map: type, message,
     * push_notification_id, object_id, sender_user_id, sender_user_name and the optional
     * presenter_type. An absent key leaves its local null.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Builds a debug message from the whole data map before any field is parsed.
        DebugLog.message("PushMessage : " ).append(remoteMessage.getData()).toString();
        // The type string is mapped to an ItemType once; the dispatch below compares against that
        // enum, and each notify method receives its value string back.
        ItemType itemType = ItemType.fromValue(remoteMessage.getData().get("type"));

        String push_message = remoteMessage.getData().get("message");
        String pushNotificationId = remoteMessage.getData().get("push_notification_id");
        String object_id = remoteMessage.getData().get("object_id");
        String sender_userid = remoteMessage.getData().get("sender_user_id");
        String sender_username = remoteMessage.getData().get("sender_user_name");
        String strType ="";
        CastType castType = CastType.singleVideo; // default when no presenter type can be read
        // Without presenter_type, fromValue is called with the empty string; any exception from
        // the lookup is printed and leaves the earlier default in place.
        try {
            if( remoteMessage.getData().containsKey("presenter_type")){
                strType = remoteMessage.getData().get("presenter_type");
            }
            castType = CastType.fromValue(strType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Messages from a sender that DebugLog.isCurrentUser matches are dropped before any
        // notification work. A null or empty sender id skips this check.
        if ( !TextUtils.isEmpty(sender_userid) && DebugLog.isCurrentUser(sender_userid) ) return;
        Context context = getApplicationContext();
        // A new helper is made for every message and stored in the field the notify methods read;
        // its small and large icons are set before any show call.
        notificationHelper = new NotificationHelper(context);
        notificationHelper.iconRes = R.drawable.liveplus_small;
        notificationHelper.largeIconRes = R.drawable.liveplus_large;
        try {
            // Exactly one notify method runs per message, and the final else sends every item type
            // not listed here to notifyDefault.
            if (itemType == ItemType.addedInGroup) {  // someone add u a group
                notifyGroup(this, push_message, itemType.value ,  pushNotificationId, object_id, sender_userid, sender_username, castType );
            } else if (itemType == ItemType.receivedFollowReq) {  // someone want to follow u
                notifyRequest(this, push_message, itemType.value, pushNotificationId, object_id, sender_userid, sender_username,castType);
            } else if ( itemType == ItemType.followed) {  // someone  follow u
                notifyFollow(this, push_message, itemType.value, pushNotificationId, object_id, sender_userid, sender_username,castType);
            } else if (itemType == ItemType.acceptedFollowReq ) {  // someone  accept ur follow request
                notifyAccept(this, push_message, itemType.value, pushNotificationId, object_id, sender_userid, sender_username,castType);
            } else if (itemType == ItemType.startedBroadcast ) {  // someone start broadcast
                notifyBroadcast(this, push_message, itemType.value, pushNotificationId, object_id, sender_userid, sender_username,castType);
            } else {  //  default
                notifyDefault(this, push_message, itemType.value, pushNotificationId, object_id, sender_userid, sender_username,castType);
            }
        } catch (Exception e) {
            // An exception from a notify method or from reading itemType.value is printed, and the
            // message ends without a notification.
            e.printStackTrace();
        }
    }

    /**
     * Called when Firebase issues a new registration token; here the token is only saved in
     * preferences.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        App.getPreferences().setDeviceToken(token);
    }

    /**
     * True while any of four live screens reports activity through its static flag: presenter
     * created, multi-seat admin running, or either viewer in live mode. Every notify method checks
     * it to stay silent during a session.
     */
    public final boolean isInLiveSession(){
        return KurentoM2MPresenterActivity.created ||
                MultiSeatM2MAdminActivity.isRunning ||
                KurentoM2MViewerActivity.liveMode ||
                MultiSeatM2MViewerActivity.liveMode ;
    }
}
