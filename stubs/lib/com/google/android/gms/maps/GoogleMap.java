// Stand-in of Google Maps' GoogleMap (see SupportMapFragment here), not the real thing: each marker is
// a row on the plain map panel with its icon, title and place; tapping the row stands for tapping the
// marker's info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout panel;
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(LinearLayout panel) {
        this.panel = panel;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The plain panel shows every marker, so there is no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }

    public void clear() {
        panel.removeAllViews();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        TextView row = new TextView(panel.getContext());
        row.setTextColor(Color.BLACK);
        // The row shows the title next to raw coordinates, while the real map draws the marker at
        // its position and shows the title only in the info window.
        row.setText((options.title != null ? options.title + " " : "")
                + "(" + options.position.latitude + ", " + options.position.longitude + ")");
        if (options.icon != null) row.setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        panel.addView(row);
        return marker;
    }
}
