/*
 * Routes call audio between the loudspeaker, a wired headset and a Bluetooth headset. The
 * constructor records the current audio mode and ringer volume and then switches to communication
 * mode. startReceiver turns the speaker on if no earphone is known, then registers for
 * headset-plug, Bluetooth connection, Bluetooth audio and SCO updates. onReceive switches the
 * speakerphone and SCO link as devices come and go. stopReceiver unregisters and restores the
 * recorded mode, while restoreAudio returns to normal mode after a delay.
 */
package app.util;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class EarphoneReceiver extends BroadcastReceiver {
    /**
     * Set from headset-plug broadcasts and reset by stopReceiver; startReceiver reads it to decide
     * whether to turn on the speaker.
     */
    public boolean earphoneConnected = false;
    /**
     * Guards startReceiver against registering the same receiver twice.
     */
    public boolean receiverRegistered = false;
    public Logger logger = new Logger(this);
    public int ringerMode = -1;
    /**
     * Holds the ring volume only when the ringer was in normal mode at construction; otherwise it
     * stays -1.
     */
    public int savedVolume = -1;
    public Context context;
    public final AudioManager audioManager;
    /**
     * The mode in effect before this object switched to communication mode; stopReceiver puts it
     * back.
     */
    public int savedAudioMode;
    /**
     * new Handler() binds to the creating thread's Looper, so construction must happen on a thread
     * that has one, such as the main thread.
     */
    public Handler handler;

    public EarphoneReceiver(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        String audioModeString;
        // The mode names feed only the log line; Logger.info discards its message.
        switch (savedAudioMode) {
            case AudioManager.MODE_NORMAL:
                audioModeString = "MODE_NORMAL";
                break;
            case AudioManager.MODE_RINGTONE:
                audioModeString = "MODE_RINGTONE";
                break;
            case AudioManager.MODE_IN_CALL:
                audioModeString = "MODE_IN_CALL";
                break;
            case AudioManager.MODE_IN_COMMUNICATION:
                audioModeString = "MODE_IN_COMMUNICATION";
                break;
            case AudioManager.MODE_CURRENT:
                audioModeString = "MODE_CURRENT";
                break;
            default:
                audioModeString = "MODE_INVALID";
                break;
        }
        logger.info("audioMode: " + audioModeString);

        handler = new Handler();

        ringerMode = audioManager.getRingerMode();
        String ringerModeString;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerModeString = "RINGER_MODE_NORMAL";
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ringerModeString = "RINGER_MODE_SILENT";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerModeString = "RINGER_MODE_VIBRATE";
                break;
            // An unknown ringer mode is labelled as normal.
            default:
                ringerModeString = "RINGER_MODE_NORMAL";
                break;
        }

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                logger.info("RingerMode: Normal  volume: " + audioManager.getStreamVolume(AudioManager.STREAM_RING));
                break;
            case AudioManager.RINGER_MODE_SILENT:
                logger.info("RingerMode: Silent  volume: " + audioManager.getStreamVolume(AudioManager.STREAM_RING));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                logger.info("RingerMode: Vibrate  volume: " + audioManager.getStreamVolume(AudioManager.STREAM_RING));
                break;
        }

        if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        logger.info("RingerMode: " + ringerModeString + "  volume: " + savedVolume);

        // The audio mode changes as soon as the object is constructed, not when startReceiver
        // runs.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    }


    public void restoreAudio() {
        // After 500 ms, switches to MODE_NORMAL rather than savedAudioMode, and on Android M and
        // later unmutes the ring stream; exceptions are only printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    audioManager.setMode(AudioManager.MODE_NORMAL);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500L);
    }

    /**
     * Does nothing once registered. ACTION_HEADSET_PLUG is a sticky broadcast, so right after
     * registration onReceive receives the current plug state and can correct the speaker setting.
     */
    public void startReceiver() {
        try {
            if (!receiverRegistered) {
                if (!earphoneConnected) {
                    logger.debug("earphone disconnected");
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                IntentFilter receiverFilter = new IntentFilter();
                receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                receiverFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                receiverFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                receiverFilter.addAction(android.media.AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                context.registerReceiver(this, receiverFilter);
                receiverRegistered = true;
                logger.debug("startReceiver started");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If unregistering throws, for example because the receiver was never registered, both flags
     * keep their values, but the saved audio mode is still restored.
     */
    public void stopReceiver() {
        try {
            context.unregisterReceiver(this);
            receiverRegistered = false;
            earphoneConnected = false;
        } catch (Exception e) {

        }
        audioManager.setMode(savedAudioMode);
        logger.debug("stopReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // 1 means plugged and 0 unplugged; a missing extra yields -1 and is handled like a
            // disconnect.
            int state = intent.getIntExtra("state", -1);
            earphoneConnected = state == 1;
            try {

                switch (state) {
                    case 0: {
                        logger.debug("earphone disconnected");
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        break;
                    }
                    case 1: {
                        logger.debug("earphone connected");
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        break;
                    }
                    default: {
                        logger.debug("earphone disconnected");
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // SCO is started on every Bluetooth connection-state change, before the new state is
            // checked.
            audioManager.startBluetoothSco();
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                logger.debug("Bluetooth connected");
                audioManager.setSpeakerphoneOn(false);
            } else if (state == BluetoothHeadset.STATE_CONNECTING) {

            } else if (state == BluetoothHeadset.STATE_DISCONNECTING) {

            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                AppUtils.log("bluetooth disconnected");
                audioManager.setSpeakerphoneOn(true);
                audioManager.stopBluetoothSco();
            }
        } else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            if (state ==
                    BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                Log.w("EarPhoneReceiver",
                        "Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
            } else if (state ==
                    BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                Log.d("EarPhoneReceiver",
                        "+++ Bluetooth audio SCO is now connecting...");
            } else if (state ==
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                Log.d("EarPhoneReceiver",
                        "+++ Bluetooth audio SCO is now disconnected");
                // The disconnect replayed from the sticky broadcast at registration returns early
                // instead of being treated as a real event.
                if (isInitialStickyBroadcast()) {
                    Log.d("EarPhoneReceiver",
                            "Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                    return;
                }
            }
        }


        // A separate if rather than else-if, but only the SCO update action matches here, so each
        // intent takes at most one branch.
        if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            Log.e("Audio_CONNECTING", "Audio_CONNECTING");
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    Log.e("EarPhoneReceiver", "ACTION_SCO_AUDIO_STATE_UPDATED: SCO_AUDIO_STATE_CONNECTED");
                    // Toasts use the context given to the constructor, not the one passed to
                    // onReceive.
                    Toast.makeText(this.context, "Bluetooth mic connected", Toast.LENGTH_SHORT).show();
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    Log.e("EarPhoneReceiver", "ACTION_SCO_AUDIO_STATE_UPDATED: SCO_AUDIO_STATE_CONNECTING");
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    Log.e("EarPhoneReceiver", "ACTION_SCO_AUDIO_STATE_UPDATED: SCO_AUDIO_STATE_DISCONNECTED");
                    Toast.makeText(this.context, "Bluetooth mic disconnected", Toast.LENGTH_SHORT).show();
                    // Ends the SCO link once the Bluetooth microphone has gone.
                    audioManager.stopBluetoothSco();
                    break;
                case AudioManager.SCO_AUDIO_STATE_ERROR:
                    Log.e("EarPhoneReceiver", "An error occurred obtaining Bluetooth state information");
                    break;
            }
        }

    }
}
