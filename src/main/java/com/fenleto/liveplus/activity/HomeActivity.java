/*
 * Hosts the main screen: a BottomBar that MenuHolder builds over the main fragment container, with
 * fragments swapped in by static helpers that tag every transaction "HomeActivity".
 * Push-notification extras, from the launching intent or onNewIntent, pass through handleIntent,
 * which empties the back stack, routes to playback, a profile, a wallet screen or the people tab,
 * and then reports the notification as read. Choosing the broadcast tab, or resuming while the
 * stored live flag is "yes", checks six camera, audio, storage and location permissions;
 * showPermissionDialog handles any that are missing, and otherwise the saved broadcast is
 * relaunched or PreBroadcastActivity opens. Static flags let other screens ask the next onResume
 * to refresh the visible fragment, open the wallet, or skip the live check once.
 */
package com.fenleto.liveplus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.net.ReadNotificationRequest;
import app.auth.HomeActivityListener;
import app.profile.BroadcastListFragment;
import app.profile.ProfileFragment;
import app.profile.SearchFragment;
import app.home.ui.HomeFragment;
import app.home.ui.LiveFeedFragment;
import app.home.ui.PeopleFragment;
import app.home.ui.NotificationsFragment;
import app.types.CastType;
import app.types.ItemType;
import com.common.base.navigation.BottomBar;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontManager;
import com.common.base.util.PermissionHelper;
import app.wallet.SettingsFragment;
import app.wallet.WalletFragment;
import app.wallet.WithdrawRequestFragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

public class HomeActivity extends AppCompatActivity implements BottomBar.Listener {

    /**
     * Set in onCreate before handleIntent runs, because handleIntent, onBackPressed and the tab
     * logic all reach the BottomBar through it.
     */
    public MenuHolder menuHolder;
    /**
     * The id of the last notification handled. "otherProfile" stops onResume from relaunching the
     * live screen; onResume sets it to null only when it reaches the end without returning early.
     */
    public String pushNotificationId;
    /**
     * Blocks onTabSelected from launching twice while a broadcast launch is pending. Every path
     * resets it, the delayed path only inside its posted runnable.
     */
    public boolean permissionRequested = false;
    /**
     * Created in onCreate for the two location permissions with request code 500;
     * onRequestPermissionsResult forwards every result to it.
     */
    public PermissionHelper permissionHelper = null;
    public Dialog permissionDialog;
    /**
     * True for two seconds after a back press on an empty back stack, so a second press within
     * that time goes to super.
     */
    public boolean exitPending = false;
    /**
     * Set from outside; the next onResume reloads the tagged fragment if it is a HomeFragment,
     * SearchFragment or BroadcastListFragment, then clears the flag.
     */
    public static boolean refreshFragmentOnResume;
    /**
     * When set, the next onResume adds a WalletFragment and clears the flag, and that resume skips
     * the live-broadcast check.
     */
    public static boolean pendingProfileFragment;
    /**
     * Makes one onResume skip the live check. It has no effect while pendingProfileFragment is
     * also set, because that branch is tested first.
     */
    public static boolean skipNextResume;
    /**
     * Static, so it is reassigned by each onCreate.
     */
    public static RelativeLayout resumeLayout;
    public TextView resumeTaskText;


    /**
     * Calls showFragment with add=false, which takes the transaction.add branch in the main
     * container. Passing no back-stack argument puts the change on the back stack.
     */
    public static void replaceMainFragment(FragmentManager fragmentManager, Fragment fragment, boolean... addToBackStack) {
        showFragment(fragmentManager, fragment, R.id.mainMenuContainer, false, addToBackStack);
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, boolean add, boolean... addToBackStack) {
        try {
            // Only the first vararg is read. With none given the default is true, so
            // showFragment(fm, f, id, false) adds to the back stack, and passing false as well
            // skips it.
            boolean shouldAdd = addToBackStack.length <= 0 || addToBackStack[0];
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The four ids are the enter, exit, pop-enter and pop-exit animations, in that
                // order.
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.shrink_to_middle, R.anim.grow_from_middle, R.anim.trans_left_out);
                if (add) {
                    // A zero containerViewId is rejected only on the add path. The replace path
                    // passes it through.
                    // Every transaction is tagged "HomeActivity", the same string
                    // HomeActivity.class.getSimpleName() gives to the lookups in onBackPressed and
                    // onResume.
                    transaction.replace(containerViewId, fragment, "HomeActivity");
                } else {
                    transaction.add(containerViewId, fragment, "HomeActivity");
                }
                if (shouldAdd) transaction.addToBackStack(null);
                // Any exception, such as the IllegalStateException commit throws once state is
                // saved, is printed below, and the fragment change does not happen.
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showFragment this always uses add, so the new fragment is stacked over whatever is in
     * containerId. It uses the same tag, animations and back-stack default.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId, boolean... addToBackStack) {
        try {
            boolean shouldAdd = addToBackStack.length <= 0 || addToBackStack[0];
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.shrink_to_middle, R.anim.grow_from_middle, R.anim.trans_left_out);
                transaction.add(containerId, fragment, "HomeActivity");
                if (shouldAdd)
                    transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTabSelected(BottomBar.Tab tab) {
        // Only the third tab needs the broadcast permissions
        if (tab.ordinal() == 2 && !permissionRequested) {
            permissionRequested = true;
            // These are the same six permissions checked in onResume and requested by the dialog.
            // If any one is missing the dialog opens and the guard is cleared again so the tab can
            // be retried.
            if (!hasPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO"})) {
                showPermissionDialog();
                permissionRequested = false;
            } else {
                // When the stored live flag is "yes", the live screen is relaunched from the
                // stored broadcast id, user id, user name and cast type, with a toast, instead of
                // opening the pre-broadcast screen.
                if (AppPreferences.getInstance(this).getLive().equalsIgnoreCase("yes")) {
                    startActivity(App.createLiveIntent(this, App.getPreferences().getBroadcastId(), App.getPreferences().getUserId(), App.getPreferences().getUserName(), App.getPreferences().getAdminCastType(), true));
                    AppUtils.showToast(R.string.str_prev_broadcast_resume);
                    permissionRequested = false;
                } else {
                    // A zero delay still defers the launch to a later pass of the main loop, after
                    // tab selection returns. The guard stays set until then, so repeated
                    // selections cannot queue a second launch.
                    menuHolder.rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionRequested = false;
                            startActivity(PreBroadcastActivity.createIntent(HomeActivity.this));
                        }
                    }, 0L);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Notification extras on a new intent are routed the same way as those on the launching
        // intent in onCreate.
        handleIntent(intent);
    }

    /**
     * Returns false at the first permission not granted. A null or empty array counts as all
     * granted.
     */
    public boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void handleIntent(Intent intent) {
        // A missing extra becomes "", and a missing cast_type falls back to singleVideo's value.
        String notificationId = intent.hasExtra("pushnotification_id") ? intent.getStringExtra("pushnotification_id") : "";
        ItemType type = ItemType.fromValue(intent.hasExtra("type") ? intent.getStringExtra("type") : "");
        String objectId = intent.hasExtra("object_id") ? intent.getStringExtra("object_id") : "";
        String senderId = intent.hasExtra("sender_userid") ? intent.getStringExtra("sender_userid") : "";
        String senderName = intent.hasExtra("sender_username") ? intent.getStringExtra("sender_username") : "";
        CastType castType = CastType.fromValue(intent.hasExtra("cast_type") ? intent.getStringExtra("cast_type") : CastType.singleVideo.value);
        pushNotificationId = notificationId;
        // An intent without a push id, such as a plain launch, changes nothing here.
        if (!TextUtils.isEmpty(pushNotificationId)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The count is read once, before the loop calls popBackStack() that many times.
            int backStackCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {
                fragmentManager.popBackStack();
            }
            // The branches are tested in order: startedBroadcast opens playback of objectId from
            // the sender; the id "otherProfile" opens a profile; giftReceived opens
            // SettingsFragment; an approved or cancelled withdrawal opens WithdrawRequestFragment;
            // every other type falls through to the people tab.
            if (type == ItemType.startedBroadcast) {
                startActivity(App.createPlaybackIntent(this, objectId, senderId, senderName, String.valueOf(0), castType));
            } else if (notificationId.equalsIgnoreCase("otherProfile")) {
                // A profile notification carries the broadcast and presenter details in extras of
                // its own. A missing isAdmin reads as false.
                String broadCastId = intent.hasExtra("broadcastId") ? intent.getStringExtra("broadcastId") : "";
                String userId = intent.hasExtra("presenterId") ? intent.getStringExtra("presenterId") : "";
                String userName = intent.hasExtra("presenterName") ? intent.getStringExtra("presenterName") : "";
                boolean isAdmin = intent.hasExtra("isAdmin") && intent.getBooleanExtra("isAdmin", false);
                String viewCount = intent.hasExtra("viewsCount") ? intent.getStringExtra("viewsCount") : "";
                menuHolder.bottomBar.showProfile(senderId, senderName, broadCastId, userId, userName, isAdmin, viewCount, castType);
            } else if (type == ItemType.giftReceived) {
                replaceMainFragment(getSupportFragmentManager(), SettingsFragment.newInstance());
            } else if (type == ItemType.withdrawApproved || type == ItemType.withdrawCancelled) {
                replaceMainFragment(getSupportFragmentManager(), WithdrawRequestFragment.newInstance());
            } else {
                BottomBar bottomBar = menuHolder.bottomBar;
                String typeValue = type.value;
                // Greys the other four icons and highlights people by hand. The notification's
                // type, object and sender then go to a PeopleFragment through pendingFragment, for
                // openTab to show.
                bottomBar.homeIcon.setColorFilter(AppUtils.getColor(R.color.bottomBarIcUnSelected));
                bottomBar.liveFeedsIcon.setColorFilter(AppUtils.getColor(R.color.bottomBarIcUnSelected));
                bottomBar.broadcastIcon.setColorFilter(AppUtils.getColor(R.color.bottomBarIcUnSelected));
                bottomBar.notificationIcon.setColorFilter(AppUtils.getColor(R.color.bottomBarIcUnSelected));
                bottomBar.peopleIcon.setColorFilter(AppUtils.getColor(R.color.bottomBarIcSelected));
                bottomBar.pendingFragment = PeopleFragment.newInstance(typeValue, objectId, senderId, senderName);
                bottomBar.openTab(BottomBar.Tab.people, new boolean[0]);
            }
            // Every non-empty id except "otherProfile" is sent back to the server through
            // ReadNotificationRequest.
            if (!notificationId.equalsIgnoreCase("otherProfile")) {
                new ReadNotificationRequest(notificationId).execute(new HomeActivityListener(this));
            }
        }
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // With fragments on the back stack, super pops one. On an empty stack the first press only
        // shows a toast and arms exitPending, and a second press within 2000 ms reaches super.
        if (exitPending || backStackEntryCount > 0) {
            super.onBackPressed();
        } else {
            // A second back press within two seconds leaves the app
            exitPending = true;
            AppUtils.showToast(R.string.str_exit_confirmation);
            // A Handler built with no looper argument uses the current thread's looper, which is
            // the main thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
        // Matches the bottom-bar highlight to the fragment showing once back is handled.
        // Fragments of other classes leave the selection unchanged.
        Fragment activeFragment = getSupportFragmentManager().findFragmentByTag(HomeActivity.class.getSimpleName());
        if (activeFragment != null) {
            if (activeFragment instanceof HomeFragment) {
                menuHolder.bottomBar.selectTab(BottomBar.Tab.home);
            } else if (activeFragment instanceof LiveFeedFragment) {
                menuHolder.bottomBar.selectTab(BottomBar.Tab.liveFeeds);
            } else if (activeFragment instanceof NotificationsFragment) {
                menuHolder.bottomBar.selectTab(BottomBar.Tab.notification);
            } else if (activeFragment instanceof PeopleFragment || activeFragment instanceof ProfileFragment) {
                menuHolder.bottomBar.selectTab(BottomBar.Tab.people);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_home);
        // MenuHolder has to be built after setContentView, because its constructor looks up views
        // from activity_home and then creates and initialises the BottomBar.
        menuHolder = new MenuHolder(this);
        resumeLayout = (RelativeLayout) findViewById(R.id.resumeLay);
        resumeTaskText = (TextView) findViewById(R.id.resumeTask);
        resumeTaskText.setTypeface(App.getFontManager().getRegularFont());

        // 500 is the request code. Because it is not 1, its results take the people-tab branch in
        // onRequestPermissionsResult after the helper sees them.
        permissionHelper = new PermissionHelper(this,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                500);
        if (AppPreferences.getInstance(this).getLive().equalsIgnoreCase("yes")) {
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO"};
        }
        // Runs last, so menuHolder already exists when a notification routes to the bottom bar.
        handleIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null)
            permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        try {
            // Code 1 is what the permission dialog requests; it opens the broadcast screen only when
            // all six are granted. Any other code, 500 included, opens the people tab when its
            // first result is granted. An empty grantResults throws and is caught below.
            if (requestCode == 1) {
                // Only the first grant result is read directly; hasPermissions then checks every
                // requested permission again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && hasPermissions(permissions)) {
                    startActivity(PreBroadcastActivity.createIntent(this));
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                }
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PeopleFragment peopleFragment = PeopleFragment.newInstance("", "", "", "");
                    // Adds the people fragment on the back stack, then opens the people tab on the
                    // bottom bar.
                    replaceFragment(getSupportFragmentManager(), peopleFragment, R.id.mainMenuContainer, true);
                    menuHolder.bottomBar.openTab(BottomBar.Tab.people, new boolean[0]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(refreshFragmentOnResume){
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeActivity.class.getSimpleName());
            if(fragment != null && fragment instanceof HomeFragment){
                HomeFragment homeFragment = (HomeFragment) fragment;
                try {
                    // The scroll listener is reset first, so the reload uses the reset
                    // currentPage. Only the list named by currentTab, recent or watched, is
                    // reloaded; any other tab gets just the reset.
                    homeFragment.holder.scrollListener.reset();
                    if (homeFragment.currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_recent))) {
                        homeFragment.loadRecent(homeFragment.holder.scrollListener.currentPage);
                    } else if (homeFragment.currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_watched))) {
                        homeFragment.loadWatched(homeFragment.holder.scrollListener.currentPage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(fragment != null && fragment instanceof SearchFragment){
                SearchFragment searchFragment = (SearchFragment)fragment;
                try{
                    searchFragment.holder.searchAdapter.search();
                }catch (Exception e){e.printStackTrace();}

            }else if (fragment != null && fragment instanceof BroadcastListFragment) {
                BroadcastListFragment broadcastListFragment = (BroadcastListFragment) fragment;
                try {
                    broadcastListFragment.views.refreshListener.onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when no matching fragment was found, so the request is not carried over
            // to later resumes.
            refreshFragmentOnResume = false;
        }

        // Exactly one of these three branches runs: open the wallet, skip once, or run the live
        // check.
        if (pendingProfileFragment) {
            WalletFragment walletFragment = new WalletFragment();
            // No back-stack argument is passed, so the wallet goes on the back stack.
            replaceFragment(getSupportFragmentManager(), walletFragment, R.id.mainMenuContainer);
            pendingProfileFragment = false;
        }else if (skipNextResume) {
            skipNextResume = false;
        } else {
            // With the live flag set and the last notification not "otherProfile", missing
            // permissions open the dialog; otherwise the live screen is relaunched unless
            // PreBroadcastActivity.startedLive is set. Both paths return early, leaving
            // pushNotificationId as it was.
            if (AppPreferences.getInstance(this).getLive().equalsIgnoreCase("yes")) {
                if (pushNotificationId == null || !pushNotificationId.equalsIgnoreCase("otherProfile")) {
                    if (!hasPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.RECORD_AUDIO"})) {
                        showPermissionDialog();
                        return;
                    } else {
                        if (!PreBroadcastActivity.startedLive) {
                            startActivity(App.createLiveIntent(this, App.getPreferences().getBroadcastId(), App.getPreferences().getUserId(), App.getPreferences().getUserName(), App.getPreferences().getAdminCastType(), true));
                        }
                        return;
                    }
                }
            }
            // Reached only when the live check did not return, so an old "otherProfile" id stops
            // holding back later resumes.
            pushNotificationId = null;
        }
    }


    /**
     * Each call dismisses the dialog shown before, builds a new one and overwrites
     * permissionDialog, which onRequestPermissionsResult dismisses.
     */
    public void showPermissionDialog() {
        if (permissionDialog != null) permissionDialog.dismiss();
        permissionDialog = new Dialog(this, R.style.NewDialog);
        permissionDialog.setContentView(R.layout.permission_dialog);
        Window window = permissionDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // A 0.7 dim amount takes effect only together with FLAG_DIM_BEHIND, added on the next
        // line.
        permissionDialog.getWindow().getAttributes().dimAmount = 0.7f;
        permissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView locationIcon = (TextView) permissionDialog.findViewById(R.id.locationIcon);
        TextView cameraIcon = (TextView) permissionDialog.findViewById(R.id.cameraIcon);
        TextView folderIcon = (TextView) permissionDialog.findViewById(R.id.folderIcon);
        TextView microphoneIcon = (TextView) permissionDialog.findViewById(R.id.microPhoneIcon);

        TextView permRequired = (TextView) permissionDialog.findViewById(R.id.perm_required);
        TextView descPerm = (TextView) permissionDialog.findViewById(R.id.descPerm);

        TextView allowPermission = (TextView) permissionDialog.findViewById(R.id.txtAllowPermission);
        // The four permission glyph views use the icon font, and the three text views use the
        // regular font.
        locationIcon.setTypeface(FontManager.getInstance(this).getIconFont());
        cameraIcon.setTypeface(FontManager.getInstance(this).getIconFont());
        folderIcon.setTypeface(FontManager.getInstance(this).getIconFont());
        microphoneIcon.setTypeface(FontManager.getInstance(this).getIconFont());
        permRequired.setTypeface(FontManager.getInstance(this).getRegularFont());
        descPerm.setTypeface(FontManager.getInstance(this).getRegularFont());
        allowPermission.setTypeface(FontManager.getInstance(this).getRegularFont());

        allowPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissionArray = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO"};
                // If any permission is missing, all six are requested under code 1, which
                // onRequestPermissionsResult handles. If all are already granted,
                // PreBroadcastActivity opens directly and the dialog stays open.
                if (!hasPermissions(permissionArray)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, permissionArray, 1);
                } else {
                    startActivity(PreBroadcastActivity.createIntent(HomeActivity.this));
                }
            }
        });
        permissionDialog.show();
    }

    /**
     * As an inner class, its findViewById calls resolve against the enclosing activity's content
     * view, so it must be created after setContentView.
     */
    public class MenuHolder {
        public final View rootView;
        public final FrameLayout menuContainer;
        public final BottomBar bottomBar;

        public MenuHolder(HomeActivity homeActivity) {
            rootView = findViewById(R.id.layoutRoot);
            menuContainer = (FrameLayout) findViewById(R.id.mainMenuContainer);
            FrameLayout subMenuContainer = (FrameLayout) findViewById(R.id.subMenuContainer);
            // The BottomBar is built over the main container, and its activity field is set before
            // init() is called.
            bottomBar = new BottomBar(homeActivity, menuContainer);
            bottomBar.activity = homeActivity;
            bottomBar.init();
        }
    }

}
