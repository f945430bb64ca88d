/*
 * Click handler for the profile sheet's action button: it passes the sheet fragment and the user
 * it shows to the fragment's result listener, and does nothing when no listener is set.
 */
package app.profile;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {

        public final ProfileSheetFragment.ProfileSheetHolder holder;

        public ActionClickListener(ProfileSheetFragment.ProfileSheetHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (holder.fragment.listener != null) {
                holder.fragment.listener.onResult(holder.fragment, holder.fragment.user);
            }
        }
    }
