/*
 * Hosts a SettingsPage in its own layout container through the child fragment manager, with a back
 * icon that pops this fragment from its parent's back stack.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenleto.liveplus.R;

/**
 * The wallet settings screen on its own (where a received-gift notification leads): a back bar
 * over the SettingsPage.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_settings_fragment, container, false);
        view.findViewById(R.id.icBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // Only on first creation: after a restore the child manager already brings the
        // SettingsPage back, and replacing it again would discard the restored page and build a
        // new one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.layoutWalletContainer, new SettingsPage()).commit();
        }
        return view;
    }
}
