/*
 * Hosts the wallet screen as two tabs that swap a child fragment in one container. Each tab tap
 * tints its label and puts in a new CoinsFragment or SettingsPage through the child fragment
 * manager. Back pops this fragment off its parent's back stack. The coins page is put in only on a
 * first creation.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.fenleto.liveplus.R;

/**
 * The wallet: a Coins tab (buy coin packs, CoinsFragment) and a Settings tab (received coins and
 * the wallet tools, SettingsPage). It opens on Coins.
 */
public class WalletFragment extends Fragment {

    public TextView coinsTab;
    public TextView settingsTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_fragment, container, false);
        coinsTab = view.findViewById(R.id.txtTabCoins);
        settingsTab = view.findViewById(R.id.txtTabSettings);
        view.findViewById(R.id.icBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        coinsTab.setOnClickListener(v -> showTab(true));
        settingsTab.setOnClickListener(v -> showTab(false));
        // After a restore, the child fragment manager brings back the page that was shown, so
        // adding the coins page again would replace it.
        if (savedInstanceState == null) {
            showTab(true);
        }
        return view;
    }

    /** Puts the coins page (true) or the settings page into the container and marks its tab. */
    public void showTab(boolean coins) {
        coinsTab.setTextColor(AppUtils.getColor(coins ? R.color.colorAccent : R.color.black30));
        settingsTab.setTextColor(AppUtils.getColor(coins ? R.color.black30 : R.color.colorAccent));
        // A new page instance is made on every tap, so a page keeps no state across switches. The
        // child transaction is not added to the back stack, so Back leaves the wallet rather than
        // stepping between tabs.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layoutWalletContainer, coins ? new CoinsFragment() : new SettingsPage())
                .commit();
    }
}
