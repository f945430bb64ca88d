/*
 * Shows three toggles (notifications, private account and automatic group invites), fills them
 * from stored app preferences, and sends each change to the server as its own
 * UpdateBroadcastSettingsRequest. Only the toggled setting is passed; the other two go as null. On
 * success the reply's details overwrite all three stored preferences. On an error or a false
 * status, the toggles are reloaded from preferences, which puts the switch back to its last saved
 * state. A progress layout is visible while a request is loading.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;

import org.json.JSONObject;

import app.net.UpdateBroadcastSettingsRequest;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

public class SettingsFragment extends Fragment
{

    public SettingsHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The holder must exist before loadToggleStates, which reads its toggles.
        holder = new SettingsHolder(inflater.inflate(R.layout.setting_frag,container,false));

        loadToggleStates();

        return holder.root;
    }

    /**
     * Copies the stored preferences into the toggles. refreshToggles also calls it to undo a
     * switch the server did not accept, because a ToggleButton has already flipped by the time its
     * click listener runs.
     */
    public final void loadToggleStates()
    {
        holder.notifyToggle.setChecked(App.getPreferences().getIsNotify());
        holder.privateToggle.setChecked(App.getPreferences().getIsPrivate());
        holder.groupInviteToggle.setChecked(App.getPreferences().getAutoInvite());

    }

    @Override
    public void onDestroyView()
    {
        AppUtils.hideKeyboard(holder.root );
        super.onDestroyView();
    }

    /**
     * Looks up the layout's views and routes the back button and all three toggles to one click
     * handler.
     */
    public class SettingsHolder implements View.OnClickListener
    {

        public final View root;

        public CompatImageView backButton;

        public ToggleButton notifyToggle,groupInviteToggle,privateToggle;

        public RelativeLayout progressLayout;


        public SettingsHolder(View view)
        {
            this.root = view;

            backButton = (CompatImageView) view.findViewById(R.id.prof_back);

            progressLayout = view.findViewById(R.id.progress_lay);

            notifyToggle =  view.findViewById(R.id.notify_toggle);
            privateToggle= view.findViewById(R.id.private_toggle);
            groupInviteToggle= view.findViewById(R.id.grpinvite_toggle);


            backButton.setOnClickListener(this);
            notifyToggle.setOnClickListener(this);
            privateToggle.setOnClickListener(this);
            groupInviteToggle.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {
            // Boxed Booleans let saveSettings receive null for the two settings that did not
            // change.
            Boolean isNotif,isPriv,isGrpInv;

            switch (view.getId())
            {
                case R.id.prof_back:
                {
                    // Back pops the activity's fragment back stack, leaving this screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

                case R.id.notify_toggle:
                {
                    // isChecked already returns the new state, because the ToggleButton flips
                    // before its click listener is called.
                    isNotif=notifyToggle.isChecked();
                    saveSettings(isNotif,null,null);
                }
                break;

                case R.id.private_toggle:
                {
                    isPriv=privateToggle.isChecked();
                    saveSettings(null,isPriv,null);
                }
                break;

                case R.id.grpinvite_toggle:
                {
                    isGrpInv=groupInviteToggle.isChecked();
                    saveSettings(null,null,isGrpInv);
                }
                break;
            }
        }
    }

    /**
     * Each call from the holder passes exactly one non-null value. The callback below refers to
     * holder and this fragment, so the view should still exist when the request finishes.
     */
    public final void saveSettings(Boolean isNotif, Boolean isPriv,Boolean isGrpInv)
    {
        new UpdateBroadcastSettingsRequest(isNotif,isPriv,isGrpInv).execute(new ApiCallback()
        {

            @Override
            public void onLoading(boolean isLoading)
            {
                // Shows the progress overlay while the request runs and hides it with GONE, so it
                // takes no layout space afterwards.
                if (isLoading)
                    holder.progressLayout.setVisibility( View.VISIBLE);
                else
                    holder.progressLayout.setVisibility( View.GONE);
            }

            @Override
            public void onError(Exception ex)
            {
                AppUtils.showToast(R.string.str_toast_please_try_again);
                // Reverts the toggles to the stored values after the retry toast, so the screen
                // never shows a setting that was not saved.
                refreshToggles(SettingsFragment.this);
            }

            @Override
            public void onSuccess(final String jsonStr)
            {
                if(jsonStr == null)
                    return;
                if(jsonStr.equals(""))
                    return;
                try
                {
                    final JSONObject response = new JSONObject(jsonStr);
                    if (response.getString("status").equalsIgnoreCase("true"))
                    {
                        final JSONObject resp = response.getJSONObject("details");

                        // A key missing from details leaves an empty string, and that empty string
                        // is stored in place of the previous preference value.
                        String Notify = "";
                        if (resp.has("is_notify"))
                            Notify = resp.getString("is_notify");

                        String IsPrivate = "";
                        if (resp.has("is_private"))
                            IsPrivate = resp.getString("is_private");

                        String AutoGroupInv = "";
                        if (resp.has("is_auto_group_invite"))
                            AutoGroupInv = resp.getString("is_auto_group_invite");

                        // All three preferences are written from the reply, even though only one
                        // setting was sent. The toggles are not reloaded here because they already
                        // show the tapped state.
                        App.getPreferences().setIsNotify(Notify);
                        App.getPreferences().setIsPrivate(IsPrivate);
                        App.getPreferences().setAutoInvite(AutoGroupInv);

                    }
                    else
                    {
                        // If status_message is absent, getString throws into the catch block, and
                        // refreshToggles below is skipped, so the switch keeps its unsaved state.
                        AppUtils.showToast(response.getString("status_message"));
                        refreshToggles(SettingsFragment.this);

                    }
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Static helper that the anonymous callback uses to reload a given fragment's toggles from
     * preferences.
     */
    public static void refreshToggles(SettingsFragment frag)
    {

        frag.loadToggleStates();

    }
}
