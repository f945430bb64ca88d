/*
 * Builds the account settings menu. Each row opens another screen in the home activity's main menu
 * container, opens a web page through an ACTION_VIEW intent, or pops back. When the view is built,
 * the holder sets the language label from the stored preference and hides the change-password row
 * when the FbLogin preference equals "yes". The creator of this fragment assigns userProfile,
 * which is handed to EditProfileFragment when edit profile is tapped.
 */
package app.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;

import app.live.LoadingDialog;
import app.types.ProfileUpdateListener;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.wallet.WalletFragment;

public class UserSettingsFragment extends Fragment
{

    /**
     * Set in onCreateView and read again in onDestroyView for the keyboard call.
     */
    public UserSettingsHolder holder;

    /**
     * Passed as is to EditProfileFragment.profileHelper, so it is null there unless assigned
     * before the tap.
     */
    public ProfileUpdateListener userProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        holder = new UserSettingsHolder(inflater.inflate(R.layout.usersetting_frag,container,false));
        return holder.root;
    }

    /**
     * Looks up every menu row, configures the language and password rows, and sends every click to
     * the single switch in onClick.
     */
    public class UserSettingsHolder implements View.OnClickListener
    {

        public final View root;

        public CompatImageView backButton;

        public CompatTextView editProfile, changePassword, settingsButton, followRequests, joinedGroups, blockedUsers, terms, wallet, privacyPolicy,helpCenter,logOut,language;

        /**
         * layoutLanguage is the clickable language row; the language text view inside it only
         * displays the current choice.
         */
        public View layoutLanguage, viewChangePassword;

        public UserSettingsHolder(View view)
        {
            this.root = view;

            this.backButton =  view.findViewById(R.id.user_sett_back);

            this.editProfile= view.findViewById(R.id.edit_profile);
            this.changePassword= view.findViewById(R.id.chg_pass);
            this.settingsButton= view.findViewById(R.id.update_set);

            this.followRequests=  view.findViewById(R.id.follow_req);
            this.joinedGroups=  view.findViewById(R.id.joined_grp);
            this.blockedUsers=  view.findViewById(R.id.blocked);

            this.terms=  view.findViewById(R.id.terms);
            this.wallet=  view.findViewById(R.id.txtWallet);
            this.privacyPolicy=  view.findViewById(R.id.privacyPolicy);
            this.helpCenter=  view.findViewById(R.id.helpCenter);

            this.logOut=  view.findViewById(R.id.log_out);

            viewChangePassword = view.findViewById(R.id.view_chg_pass);

            language=  view.findViewById(R.id.language);

            // The label reflects the language at the time the view is built. other, and any value
            // not listed, shows the literal untranslated text "Un-defined".
            switch (App.getPreferences().getLanguage()) {
                case english:
                    language.setText(AppUtils.getString(R.string.lang_eng));
                    break;

                case indonesia:

                    language.setText(AppUtils.getString(R.string.lang_indonesia));
                    break;

                case arabic:

                    language.setText(AppUtils.getString(R.string.lang_arabic));
                    break;

                case german:

                    language.setText(AppUtils.getString(R.string.lang_german));
                    break;

                case french:

                    language.setText(AppUtils.getString(R.string.lang_french));
                    break;

                case other:
                default:
                    language.setText("Un-defined");
                    break;
            }

            layoutLanguage = view.findViewById(R.id.layoutLanguage);
            // The language row is made visible in code whatever the layout file sets.
            layoutLanguage.setVisibility(View.VISIBLE);

            // The comparison ignores case, so "YES" also hides the rows. Any other value shows
            // them.
            if (AppPreferences.getInstance(getActivity()).getFbLogin().equalsIgnoreCase("yes"))
            {
                // The change-password row and its companion view are hidden or shown together, so
                // they stay in step.
                viewChangePassword.setVisibility(View.GONE);
                changePassword.setVisibility(View.GONE);
            }

            else
            {
                viewChangePassword.setVisibility(View.VISIBLE);
                changePassword.setVisibility(View.VISIBLE);
            }


            // Every clickable row uses this holder as its listener, and onClick tells them apart
            // by view id.
            backButton.setOnClickListener(this);
            editProfile.setOnClickListener(this);
            changePassword.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
            followRequests.setOnClickListener(this);
            joinedGroups.setOnClickListener(this);
            blockedUsers.setOnClickListener(this);

            terms.setOnClickListener(this);
            privacyPolicy.setOnClickListener(this);
            helpCenter.setOnClickListener(this);
            layoutLanguage.setOnClickListener(this);
            logOut.setOnClickListener(this);
            wallet.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.user_sett_back:
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

                case R.id.edit_profile:
                {
                    // A new EditProfileFragment is created on each tap and receives the current
                    // userProfile reference before replaceFragment runs.
                    EditProfileFragment fragobj= new EditProfileFragment();
                    fragobj.profileHelper=userProfile;
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case  R.id.chg_pass:
                {
                    ChangePasswordFragment fragobj= new ChangePasswordFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.update_set:
                {
                    SettingsFragment fragobj= new SettingsFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.follow_req:
                {
                    FollowRequestFragment fragobj= new FollowRequestFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.joined_grp:
                {
                    // Each navigation case creates a fresh fragment and hands it to
                    // HomeActivity.replaceFragment with the same container id.
                    GroupsFragment fragobj= GroupsFragment.newInstance("",false,null);
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.blocked:
                {
                    BlockListFragment fragobj= new BlockListFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.terms:
                {
                    // The link is opened outside the app through openUrl.
                    openUrl("https://www.company.example/en/privacy-policy");
                }
                break;

                case R.id.txtWallet:
                {
                    WalletFragment fragobj= new WalletFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.privacyPolicy:
                {
                    openUrl("https://www.company.example/en/privacy-policy");
                }
                break;

                case R.id.helpCenter:
                    openUrl("https://live.company.example/help/");
                    break;

                case R.id.layoutLanguage:
                {
                    LanguageFragment fragobj= new LanguageFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), fragobj, R.id.mainMenuContainer);
                }
                break;

                case R.id.log_out:
                {
                    // The log out case only builds a LoadingDialog on the hosting activity and
                    // shows it. This class does nothing else for log out.
                    LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();
                }
            }
        }
    }

/**
 * Builds an ACTION_VIEW intent with the parsed URL and starts it. If no installed app can handle
 * the intent, startActivity throws ActivityNotFoundException, and this method does not catch it.
 */
public void openUrl( String url)
{
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData( Uri.parse(url));
    startActivity(i, null);
}


    @Override
    public void onDestroyView()
    {
        // holder is assigned in onCreateView, so this assumes the view was created before it is
        // destroyed.
        AppUtils.hideKeyboard(holder.root );
        super.onDestroyView();
    }

}
