package app.profile;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {

        public final ProfileSheetHolder holder;

        public ActionClickListener(ProfileSheetHolder holder) {
            this.holder = holder;
        }

        /**
         * Reports the fragment and its user to listener. Clicks are ignored while no listener is
         * set.
         */
        @Override
        public void onClick(View v) {
            if (holder.fragment.listener != null) {
                holder.fragment.listener.onResult(holder.fragment, holder.fragment.user);
            }
        }
    }
