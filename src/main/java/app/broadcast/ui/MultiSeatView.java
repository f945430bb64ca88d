/*
 * Wraps an inflated multi-seat video grid of one admin cell and up to eight guest cells, each a
 * RelativeLayout found by id. create picks a 4-, 6- or 9-seat layout from the cast type, and
 * attachTo centers the grid in a container. addAdminView and addViewToLayout place a video view in
 * a cell and tag the cell with its stream id. findFreeGuestLayout returns the first empty guest
 * cell, and flushStream finds a cell by its tag and empties it through clearGroup, so the tag
 * links a stream to its seat. Six of its methods catch and print exceptions instead of throwing.
 */
package app.broadcast.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.SquareLinearLayout;

import app.types.CastType;

/**
 * findViewById returns null for ids a layout lacks, so guest fields may be null; the lookup
 * methods check each one.
 */
public class MultiSeatView {
    public final SquareLinearLayout root;
    public final RelativeLayout adminLayout;
    public final RelativeLayout guest1Layout;
    public final RelativeLayout guest2Layout;
    public final RelativeLayout guest3Layout;
    public final RelativeLayout guest4Layout;
    public final RelativeLayout guest5Layout;
    public final RelativeLayout guest6Layout;
    public final RelativeLayout guest7Layout;
    public final RelativeLayout guest8Layout;

    public MultiSeatView(View view) {
        // The inflated root must be a SquareLinearLayout, or this cast throws ClassCastException.
        root = (SquareLinearLayout) view;
        adminLayout = view.findViewById(R.id.layoutAdmin);
        guest1Layout = view.findViewById(R.id.layoutGuest1);
        guest2Layout = view.findViewById(R.id.layoutGuest2);
        guest3Layout = view.findViewById(R.id.layoutGuest3);
        guest4Layout = view.findViewById(R.id.layoutGuest4);
        guest5Layout = view.findViewById(R.id.layoutGuest5);
        guest6Layout = view.findViewById(R.id.layoutGuest6);
        guest7Layout = view.findViewById(R.id.layoutGuest7);
        guest8Layout = view.findViewById(R.id.layoutGuest8);
    }

    public static MultiSeatView create(Context mContext, CastType castType) {
        // Any cast type other than the 9- and 6-seat ones, including null, keeps the 4-seat
        // layout.
        int layoutId = R.layout.layout_m2m_4seats;
        if (castType == CastType.groupVideo9Seats)
            layoutId = R.layout.layout_m2m_9seats;
        else if (castType == CastType.groupVideo6Seats)
            layoutId = R.layout.layout_m2m_6seats;
        // Inflated with a null parent, so the root has no layout params until attachTo adds it to
        // a container.
        return new MultiSeatView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    /**
     * Removing the children frees the cell for findFreeGuestLayout, and clearing the tag stops
     * flushStream from matching it.
     */
    public final void clearGroup(ViewGroup group) {
        try {
            group.removeAllViews();
            group.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Lists only the admin cell and the first three guest cells.
        return "MultiSeatView{" +
            "layoutAdmin=" + adminLayout +
            ", layoutGuest1=" + guest1Layout +
            ", layoutGuest2=" + guest2Layout +
            ", layoutGuest3=" + guest3Layout +
            '}';
    }

    public void setVisible(boolean show) {
        try {
            root.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks guests 1 to 8 in order and returns the first non-null cell with no children, or null
     * when all are filled or missing. For example, if guest1 holds a view and guest2 is empty,
     * guest2 is returned. Occupancy is judged by child count, not by tag.
     */
    public RelativeLayout findFreeGuestLayout() {
        RelativeLayout freeLayout = null;
        if (guest1Layout != null && guest1Layout.getChildCount() == 0)
            freeLayout = guest1Layout;
        else if (guest2Layout != null && guest2Layout.getChildCount() == 0)
            freeLayout = guest2Layout;
        else if (guest3Layout != null && guest3Layout.getChildCount() == 0)
            freeLayout = guest3Layout;
        else if (guest4Layout != null && guest4Layout.getChildCount() == 0)
            freeLayout = guest4Layout;
        else if (guest5Layout != null && guest5Layout.getChildCount() == 0)
            freeLayout = guest5Layout;
        else if (guest6Layout != null && guest6Layout.getChildCount() == 0)
            freeLayout = guest6Layout;
        else if (guest7Layout != null && guest7Layout.getChildCount() == 0)
            freeLayout = guest7Layout;
        else if (guest8Layout != null && guest8Layout.getChildCount() == 0)
            freeLayout = guest8Layout;
        return freeLayout;
    }

    public void attachTo(ViewGroup viewContainer) {
        try {
            // Full width, height wrapping its content, centered in the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewContainer.addView(root, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdminView(View view, String streamId) {
        try {
            // The child takes the cell's current size; before the cell is laid out, getWidth and
            // getHeight return 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adminLayout.getWidth(), adminLayout.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adminLayout.addView(view, params);
            // The tag records which stream owns this cell and is read back by flushStream.
            adminLayout.setTag(streamId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addViewToLayout(RelativeLayout layout, View view, String streamId) {
        try {
            // Same sizing rule as addAdminView, applied to a cell the caller supplies.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, params);
            layout.setTag(streamId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching ignores case and checks the admin cell first, then guests 1 to 8. Only the first
     * match is cleared, so if two cells carry the same id, the later one keeps its view. A tag
     * that is not a String throws ClassCastException, which the outer catch absorbs.
     */
    public void flushStream(String streamId) {
        try {
            ViewGroup targetGroup = null;
            if (adminLayout != null && adminLayout.getTag() != null && ((String) adminLayout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = adminLayout;
            } else if (guest1Layout != null && guest1Layout.getTag() != null && ((String) guest1Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest1Layout;
            } else if (guest2Layout != null && guest2Layout.getTag() != null && ((String) guest2Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest2Layout;
            } else if (guest3Layout != null && guest3Layout.getTag() != null && ((String) guest3Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest3Layout;
            } else if (guest4Layout != null && guest4Layout.getTag() != null && ((String) guest4Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest4Layout;
            } else if (guest5Layout != null && guest5Layout.getTag() != null && ((String) guest5Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest5Layout;
            } else if (guest6Layout != null && guest6Layout.getTag() != null && ((String) guest6Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest6Layout;
            } else if (guest7Layout != null && guest7Layout.getTag() != null && ((String) guest7Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest7Layout;
            } else if (guest8Layout != null && guest8Layout.getTag() != null && ((String) guest8Layout.getTag()).equalsIgnoreCase(streamId)) {
                targetGroup = guest8Layout;
            }
            if (targetGroup != null) {
                String message = "view flushed for streamId " + streamId;
                clearGroup(targetGroup);
            } else {
                String message = "view not found for streamId " + streamId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
