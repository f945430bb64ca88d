/*
 * Opens an audience-selection dialog seeded from the owner activity's current audience settings,
 * and writes the user's choice back to that activity. The click handler copies five fields from
 * host.owner into the dialog, then installs a listener that stores the chosen values back on
 * host.owner and updates the screen's audience label. The dialog is shown only after its fields
 * and listener are set.
 */
package app.broadcast.ui;

import android.view.View;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

import app.live.AudienceDialog;
import app.types.AudienceType;

/** Open audience-selection dialog and apply the result. */
public class AudienceDialogClickListener implements View.OnClickListener {
    /**
     * The screen whose owner activity holds the audience fields read and written here.
     */
    public final PreBroadcastActivity.BroadcastScreen host;

    public AudienceDialogClickListener(PreBroadcastActivity.BroadcastScreen host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        AudienceDialog dialog = new AudienceDialog(host.owner);
        AudienceType type = host.owner.audience;
        String extra = host.owner.extraInfo;
        String text = host.owner.pendingText;
        String groupId = host.owner.groupId;
        String groupName = host.owner.groupName;
        // Null defaults: a missing type falls back to public and each missing string to empty, so
        // the dialog gets no null values.
        if (type == null) type = AudienceType.toPublic;
        if (extra == null) extra = "";
        if (text == null) text = "";
        if (groupId == null) groupId = "";
        if (groupName == null) groupName = "";
        dialog.audienceType = type;
        dialog.extraInfo = extra;
        dialog.pendingText = text;
        dialog.groupId = groupId;
        dialog.groupName = groupName;
        dialog.listener = new AudienceDialog.AudienceChangeListener() {
            @Override
            public void onAudienceChanged(AudienceType type, String extraInfo, String groupId, String pendingText, String groupName, String accessCode) {
                // accessCode appears only in this string and is not stored on the owner.
                new StringBuilder("onAudienceChanged type: ").append(type.value).
                    append(" userIds: ").append(extraInfo).
                    append(" groupIds: ").append(groupId).
                    append(" userNames: ").append(pendingText).
                    append(" groupNames: ").append(groupName).
                    append(" accessCode: ").append(accessCode).toString();
                // Storing the choice on the owner means the next click reopens the dialog with it.
                host.owner.audience = type;
                host.owner.extraInfo = extraInfo;
                host.owner.groupId = groupId;
                host.owner.pendingText = pendingText;
                host.owner.groupName = groupName;
                // The label follows the enum ordinal: 0 shows the fixed public string, 1 the group
                // name, 2 the pending text, and any other ordinal leaves the label as it was.
                int ordinal = type.ordinal();
                if (ordinal == 0) {
                    host.owner.screen.audienceText.setText(R.string.str_presenter_public);
                } else if (ordinal == 1) {
                    host.owner.screen.audienceText.setText(groupName);
                } else if (ordinal == 2) {
                    host.owner.screen.audienceText.setText(pendingText);
                }
            }
        };
        dialog.show();
    }
}
