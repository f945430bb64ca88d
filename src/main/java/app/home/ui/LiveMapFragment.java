/*
 * Places live broadcasts on a Google map. onCreate asks for the map asynchronously, and onMapReady
 * stores it, registers this fragment for info-window clicks and runs the first load. Each good
 * reply clears all markers and adds one per broadcast. Every marker is tagged with its Broadcast,
 * so tapping its title can build a playback intent from that object.
 */
package app.home.ui;

import android.os.Bundle;

import app.model.Broadcast;
import app.net.LiveBroadcastsRequest;
import app.net.callback.ApiCallback;

import com.fenleto.liveplus.App;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live feed's map page: a marker for each broadcast live now at its place; tapping the
 * marker's title opens the broadcast.
 */
public class LiveMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set only here, so load is a no-op before this callback fires.
        map = googleMap;
        map.setOnInfoWindowClickListener(this);
        load();
    }

    /** Does nothing until the map is ready. Broadcasts without a readable place get no marker. */
    public void load() {
        if (map == null) return;
        new LiveBroadcastsRequest().execute(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.optString("status").equalsIgnoreCase("true")) return;
                    // Markers are cleared only after a good status, so a failed reply keeps the
                    // old markers. A good one replaces the markers rather than adding to them.
                    map.clear();
                    for (Broadcast broadcast : Broadcast.fromJsonArray(jsonObject.getJSONArray("result"))) {
                        try {
                            // Latitude and longitude arrive as strings. An empty or non-numeric
                            // value throws NumberFormatException, which skips only that broadcast
                            // while the loop goes on.
                            LatLng place = new LatLng(Double.parseDouble(broadcast.getLatitude()), Double.parseDouble(broadcast.getLongitude()));
                            Marker marker = map.addMarker(new MarkerOptions().position(place).title(broadcast.getName()));
                            // The tag carries the whole Broadcast through to onInfoWindowClick.
                            marker.setTag(broadcast);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Broadcast broadcast = (Broadcast) marker.getTag();
        // A marker without a Broadcast tag is ignored.
        if (broadcast == null) return;
        // viewerCount is passed as its decimal string, together with the broadcast's id, author
        // and presenter type.
        startActivity(App.createPlaybackIntent(getActivity(), broadcast.getId(), broadcast.getAuthorId(),
                broadcast.getAuthorName(), String.valueOf(broadcast.viewerCount), broadcast.getPresenterType()));
    }
}
