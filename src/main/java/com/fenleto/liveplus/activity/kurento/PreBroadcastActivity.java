/*
 * Drives the screen shown before going live: a camera preview, a wheel picker and a two-page pager
 * for choosing a single-video or multi-guest broadcast, and an audience choice that becomes a
 * group when the intent carries group extras. onCreate builds a BroadcastScreen over the inflated
 * views and starts a location lookup that fills latitude and longitude. startLive checks readiness
 * and location, fills the shared BroadcastRequest and executes it once. captureCallback turns a
 * captured frame into a thumbnail that uploadImage sends, and each outcome of capture and upload
 * ends in launchLive, which stores the broadcast in preferences, finishes and opens the live
 * screen.
 */
package com.fenleto.liveplus.activity.kurento;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.CameraView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import app.broadcast.ui.BroadcastCreateCallback;
import app.broadcast.ui.BroadcastStartRunnable;
import app.broadcast.ui.CloseClickListener;
import app.broadcast.ui.AudienceDialogClickListener;
import app.broadcast.ui.SwitchCameraClickListener;
import app.broadcast.ui.NoOpClickListener;
import app.broadcast.ui.NumberPickerListener;
import app.broadcast.ui.PreBroadcastFragment;
import app.broadcast.ui.SingleVideoPreBroadcastFragment;
import app.net.BroadcastRequest;
import app.net.UploadImageRequest;
import app.types.CastType;
import app.types.AudienceType;
import app.client.core.model.BroadcastListener;
import app.util.AppUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.android.volley.VolleyError;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreBroadcastActivity extends AppCompatActivity implements BroadcastListener, LocationListener {

    /**
     * Static, so it outlives this activity instance; launchLive sets it to true and nothing in
     * this class sets it back.
     */
    public static boolean startedLive = false;
    /**
     * Set by startLive from its argument, then read by launchLive for the preferences and the live
     * intent.
     */
    public CastType streamType;
    /**
     * Not assigned within this class; launchLive and the thumbnail file name read it, so with no
     * value the file is named "null.png" by string concatenation.
     */
    public String streamName;
    /**
     * Stays public unless onCreate finds both group extras, which switch it to group.
     */
    public AudienceType audience = AudienceType.toPublic;
    public String description;
    public String extraInfo = "";
    public String pendingText = "";
    public BroadcastScreen screen = null;
    /**
     * Empty unless the group intent supplied it; a non-empty name replaces the audience label in
     * onCreate.
     */
    public String groupName = "";
    public String groupId = "";
    /**
     * One request object reused: startLive overwrites its fields before each execute.
     */
    public BroadcastRequest liveRequest = new BroadcastRequest();
    /**
     * One-shot gate: startLive clears it before executing the request, and nothing in this class
     * sets it back to true.
     */
    public boolean canRequestStart = true;
    /**
     * Assigned only on the fallback paths of requestLocation, before updates are requested, so
     * onLocationChanged finds it set.
     */
    public LocationManager locationManager;
    /**
     * Decimal strings from String.valueOf(double), e.g. 51.5 gives "51.5"; null until a fix
     * arrives, and startLive refuses to start while either is empty.
     */
    public String latitude;
    public String longitude;
    /**
     * startLive shows a please-wait toast until this is true; this class never assigns it.
     */
    public boolean locationReady = false;


    /**
     * Inner (non-static), so its findViewById and getSupportFragmentManager calls go to the
     * enclosing activity; it also receives pager page changes.
     */
    public class BroadcastScreen implements ViewPager.OnPageChangeListener {
        public final View closeButton;
        public final View progressView;
        public final View switchCameraButton;
        public final CameraView cameraView;
        public final ViewPager viewPager;
        public final NumberPicker wheelPicker;
        public final View privacyLayout;
        public BroadcastPagerAdapter pagerAdapter;
        public final TextView audienceText;
        public final EditText descriptionInput;
        public boolean frontCamera = true;
        public PreBroadcastActivity owner;

        /**
         * Must run after setContentView, because findViewById looks in the inflated layout and
         * would return null before it.
         */
        public BroadcastScreen(PreBroadcastActivity activity) {
            this.owner = activity;
            cameraView = findViewById(R.id.cameraView);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            wheelPicker = findViewById(R.id.wheelHorizontal);
            progressView = findViewById(R.id.progress);
            pagerAdapter = new BroadcastPagerAdapter(getSupportFragmentManager());
            closeButton = findViewById(R.id.imgClose);
            switchCameraButton = findViewById(R.id.imgSwitchCamera);
            privacyLayout = findViewById(R.id.layoutPrivacy);
            descriptionInput = (EditText) findViewById(R.id.editDescription);
            audienceText = (TextView) findViewById(R.id.txtAudience);
        }

        public void setProgressVisible(boolean flag) {
            progressView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            // Pager pages and picker values share indices, 0 for live and 1 for multi-guest;
            // swiping to page 1 sets the picker to 1.
            wheelPicker.setValue(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        /**
         * With frontCamera true the lens value is 0; after one toggle it is 1.
         */
        public void updateCameraLens() {
            // lens facing: 0 = front, 1 = back
            cameraView.setCameraLensFacing(!frontCamera ? 1 : 0);
        }
    }

    /**
     * Two fixed pages whose titles list order matches the getItem positions and the picker's
     * displayed values.
     */
    public static class BroadcastPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<String> titles = new ArrayList<>();
        public SingleVideoPreBroadcastFragment liveFragment;
        public PreBroadcastFragment multiGuestFragment;

        public BroadcastPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible fragment reaches the resumed state; the others
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            titles.add(AppUtils.getString(R.string.str_live));
            titles.add(AppUtils.getString(R.string.str_multi_gust_live));
        }

        @Override
        public int getCount() {
            // This must match the two titles and the two cases in getItem(int). Any other position
            // returns null.
            return 2;
        }

        /**
         * Each call makes a new fragment and keeps it in the matching field, so the fields hold
         * whichever instance this method created last.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    liveFragment = new SingleVideoPreBroadcastFragment();
                    return liveFragment;
                case 1:
                    multiGuestFragment = new PreBroadcastFragment();
                    return multiGuestFragment;
            }
            return null;
        }
    }

    /**
     * Created in onCreate; launchLive posts its delayed start on it.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        new File(getFilesDir(), "/Live.png");
        //get audience type by intent
        if (getIntent().hasExtra("groupName") && getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
            groupName = getIntent().getStringExtra("groupName");
            audience = AudienceType.toGroup;
        }
        // Runs before the layout exists because its callbacks only write fields and touch no
        // views.
        requestLocation();
        setContentView(R.layout.pre_broadcast_activity);
        AppUtils.init(this);
        // Must follow setContentView, since the screen constructor looks up the inflated views.
        screen = new BroadcastScreen(this);
        // The start runnable is posted on the camera view to run 300 ms later, after the current
        // setup finishes.
        screen.cameraView.postDelayed(new BroadcastStartRunnable(screen), 300);
        if (!TextUtils.isEmpty(screen.owner.groupName))
            screen.audienceText.setText(screen.owner.groupName);
        screen.closeButton.setOnClickListener(new CloseClickListener(screen));
        screen.privacyLayout.setOnClickListener(new AudienceDialogClickListener(screen));
        screen.switchCameraButton.setOnClickListener(new SwitchCameraClickListener(screen));
        // Applies the initial front lens, as frontCamera starts true.
        screen.updateCameraLens();
        screen.setProgressVisible(false);
        NumberPicker wheelPicker = screen.wheelPicker;
        // Sized from the titles, so the picker shows the two titles at values 0 and 1.
        String[] strings = new String[screen.pagerAdapter.titles.size()];
        wheelPicker.setDisplayedValues(screen.pagerAdapter.titles.toArray(strings));
        screen.wheelPicker.setOnClickListener(new NoOpClickListener(screen));
        // Picker changes go to NumberPickerListener, while pager changes reach onPageSelected,
        // keeping the two in step.
        screen.wheelPicker.setOnValueChangedListener(new NumberPickerListener(screen));
        screen.viewPager.setAdapter(screen.pagerAdapter);
        // Page changes call onPageSelected(int), which moves the picker to the matching index.
        screen.viewPager.addOnPageChangeListener(screen);
        // Both controls start on the live page, index 0.
        screen.viewPager.setCurrentItem(0);
        screen.wheelPicker.setValue(0);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * Asks the fused provider for the last known location; a failure, or a success with no
     * location, falls back to network-provider updates that onLocationChanged receives.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        try {

            Task<Location> locationTask = fusedLocationClient.getLastLocation();
            // Without Play services the fused task never completes: it fails here, so the fallback below runs.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS)
                locationTask = Tasks.forException(new IllegalStateException("Google Play services unavailable"));

            // Fallback: network updates at most every 200 ms and after 1 m of movement; any
            // exception such as a missing permission is only printed.
            locationTask.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 1, PreBroadcastActivity.this);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            locationTask.addOnSuccessListener(this, new OnSuccessListener<Object>() {
                @Override
                public void onSuccess(Object location) {

                    // getLastLocation can succeed with null when no recent fix exists, which also
                    // takes the fallback.
                    if (location != null) {

                        double wayLatitude= ((Location)location).getLatitude();
                        double wayLongitude = ((Location)location).getLongitude();

                        latitude=String.valueOf(wayLatitude);
                        longitude=String.valueOf(wayLongitude);

                    } else {
                        try {
                            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 1, PreBroadcastActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the first network fix and stops updates at once, so only one fix is stored.
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        locationManager.removeUpdates(this);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void toggleCamera() {
        // Guards calls made before onCreate has built the screen.
        if (screen == null) return;
        screen.frontCamera = !screen.frontCamera;
        screen.updateCameraLens();
    }


    public static Intent createIntent(Activity activity) {
        return new Intent(activity, PreBroadcastActivity.class);
    }


    /**
     * Sets the two extras that onCreate requires together to switch the audience to group.
     */
    public static Intent createGroupIntent(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, PreBroadcastActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }


    /**
     * Stores the broadcast id, live flag and cast type in preferences, finishes this activity,
     * then opens the live screen 250 ms later; the main-thread handler still runs the post after
     * finish, and frontCamera is read when it runs.
     */
    public final void launchLive() {
        App.getPreferences().setBroadcastId(streamName);
        App.getPreferences().setLive("yes");
        App.getPreferences().setAdminCastType(streamType);
        startedLive = true;
        finish();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(App.createLiveIntent(PreBroadcastActivity.this, streamName, App.getPreferences().getUserId(), App.getPreferences().getUserName(), streamType, screen.frontCamera));
            }
        }, 250);
    }

    public void startLive(final CastType type) {
        // Checks in order: location ready, both coordinates present, then the one-shot gate; the
        // first two show a toast, the gate returns silently.
        if (!locationReady){
            AppUtils.showToast(R.string.pleaseWait);
            return;
        }
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            AppUtils.showToast(R.string.str_no_location);
            return;
        }
        description = screen.descriptionInput.getText().toString().trim();
        String liveDescription = !description.isEmpty() ? description : App.getDefaultDescription();
        String logMessage = "onClickStartLive streamType: " + type.name() + " desc: " + liveDescription;
        if (!canRequestStart) return;
        liveRequest.audience = audience;
        liveRequest.latitude = latitude;
        liveRequest.longitude = longitude;
        liveRequest.description = description.isEmpty() ? App.getDefaultDescription() : liveDescription;
        liveRequest.extraInfo = extraInfo;
        liveRequest.groupId = groupId;
        liveRequest.castType = type;
        streamType = type;

        // Cleared before execute, so a second tap while the request is in flight does nothing.
        canRequestStart = false;
        liveRequest.execute(new BroadcastCreateCallback(this));
    }

    /**
     * Each outcome ends in launchLive: upload success or failure through uploadImage, and capture
     * or processing failure directly.
     */
    public final ImageCapture.OnImageCapturedCallback captureCallback = new ImageCapture.OnImageCapturedCallback() {
        @Override
        @SuppressLint("UnsafeExperimentalUsageError")
        public void onCaptureSuccess(ImageProxy image) {
            OutputStream fos = null;
            Bitmap bitmapOriginal = null;

            try {
                bitmapOriginal = AppUtils.imageToBitmap(image.getImage(), image.getImageInfo().getRotationDegrees());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the camera image is released even when conversion throws.
                image.close();
            }
            try {
                Bitmap bitmap = bitmapOriginal;
                // Front-camera frames are mirrored horizontally: preScale(-1, 1) negates x before
                // the copy is drawn.
                if (screen.frontCamera) {
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);
                    bitmap = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), matrix, true);
                }
                // Shrinks to a 250 by 250 thumbnail before saving.
                Bitmap thumbnail = AppUtils.resizeBitmap(bitmap, 250, 250);
                String fileName = PreBroadcastActivity.this.getFilesDir().getAbsolutePath() + "/" + streamName + ".png";
                File path = new File(fileName);
                try {
                    fos = new BufferedOutputStream(new FileOutputStream(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // PNG is lossless, so Android ignores the quality value 80.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 80, fos);
                try {

                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadImage(path);
            } catch (Exception e) {
                e.printStackTrace();
                launchLive();
            }
        }

        @Override
        public void onError(ImageCaptureException exception) {
            exception.printStackTrace();
            launchLive();
        }
    };

    /**
     * Sends the thumbnail file, with the part name "broadcast", through the app's shared Volley
     * queue; success, error and bad JSON all lead to launchLive.
     */
    public void uploadImage(final File file) {

        final RequestQueue queue = App.getInstance().getRequestQueue();

        Request<?> jsonObjectRequest = new UploadImageRequest(
                "https://live.example/app/lumen/public/fileupload",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String message = "The upload response " + response;
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // getString throws JSONException when the status key is missing, which
                            // the catch below handles by launching live.
                            String statusResp = jObject.getString("status");
                            // Any status other than "false" counts as success, so the progress
                            // view is hidden and the file is deleted. Live is launched in either
                            // case, and also when the response is not valid JSON.
                            if (!statusResp.equalsIgnoreCase("false")) {
                                screen.setProgressVisible(false);
                                file.delete();
                            }
                            PreBroadcastActivity.this.launchLive();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PreBroadcastActivity.this.launchLive();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                error.printStackTrace();
                // The file is deleted and live launched first, so a null networkResponse, which
                // makes the following read throw, cannot stop the launch.
                file.delete();
                try {
                    PreBroadcastActivity.this.launchLive();
                    String jsonString = new String(
                            networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers));
                    String message = "The Error upload response " + jsonString;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        ,
                file, "broadcast");
        try {
            queue.add(jsonObjectRequest);
            // Each attempt may wait 50000 ms, i.e. 50 seconds, before timing out.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    error.printStackTrace();
                    NetworkResponse networkResponse = error.networkResponse;
                    // The body is read only for logging; a null response or a bad charset is
                    // caught and ignored.
                    try {
                        String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        System.out.println("The Error upload response " + jsonString);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (Exception e12) {
                    }
                    // No retry: the failure goes on to the error listener, which still launches live.
                    throw error;
                }

                @Override
                public int getCurrentRetryCount() {
                    // Only the count reported to Volley; retries are actually ended by retry
                    // rethrowing the error.
                    return 1;
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }


}
