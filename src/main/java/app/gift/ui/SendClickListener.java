/*
 * Handles the Send/Next button of the gift sheet. It requires a selected gift with a positive
 * credit, then checks the stored coin balance against credit times selectedUnits and offers a
 * purchase dialog when it falls short. In singleVideo mode, or when the button reads Send, it
 * calls sendGift directly; otherwise it shows the user container and pushes a GiftUserFragment
 * listing the sheet's users onto the sheet's child back stack.
 */
package app.gift.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.broadcast.ui.GuestVideoView;
import app.model.UserSummary;
import app.types.CastType;
import app.util.AppUtils;
import app.util.Constants;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

import java.util.ArrayList;
import java.util.Map;

public class SendClickListener implements View.OnClickListener {
    public final GiftBottomSheet.GiftSheetViews views;

    public SendClickListener(GiftBottomSheet.GiftSheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        Gift selectedItem = views.gridAdapter.selectedItem;
        if (selectedItem == null || selectedItem.getCreditAmount() <= 0) {
            AppUtils.showToast(R.string.str_select_gift);
            return;
        }

        // A zero balance always blocks; otherwise the cost is credit × units, e.g. a 10-credit
        // gift at 99 units costs 990 and blocks with 500 coins. While selectedUnits is still 0 the
        // product is 0, so only the zero-balance case blocks.
        if (App.getPreferences().getCoins() == 0 || selectedItem.getCreditAmount() * views.sheet.selectedUnits > App.getPreferences().getCoins()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(views.sheet.getActivity());
            dialog.setMessage(AppUtils.getString(R.string.str_dont_have_coins));
            dialog.setPositiveButton(AppUtils.getString(R.string.str_purchase), new DialogInterface.OnClickListener() {

                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Purchase leaves the sheet the same way CloseClickListener does.
                    views.sheet.dismiss();
                    HomeActivity.pendingProfileFragment = true;
                    views.sheet.getActivity().finish();
                }
            });
            dialog.setNegativeButton(AppUtils.getString(R.string.str_report_cancel), new DialogInterface.OnClickListener() {

                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        // The label was set in onViewCreated from the user count, so outside singleVideo mode Send
        // means at most one user remains.
        if (views.sheet.mode == CastType.singleVideo || views.sendButton.getText().toString()
                .equalsIgnoreCase(AppUtils.getString(R.string.str_report_send))) {

            ArrayList<String> receiverIds = new ArrayList<>();
            // send to the single video, or to the only remaining user
            if (views.sheet.mode == CastType.singleVideo) {
                receiverIds.add(views.sheet.videoId);
            } else {
                // With no users left nothing is sent.
                if (!views.sheet.selectedUsers.entrySet().iterator().hasNext())
                    return;

                receiverIds.add(views.sheet.selectedUsers.entrySet().iterator().next().getValue().userId);
            }

            // The broadcast id passed is entityId, while in singleVideo mode the receiver is the
            // sheet's videoId.
            views.sheet.sendGift(views.sheet.entityId, receiverIds, selectedItem, views.sheet.selectedUnits);
        } else {
            views.setContainerVisible(true);

            // INVISIBLE keeps the gift list's space in the layout while the user list is shown
            // over it.
            views.giftListLayout.setVisibility(View.INVISIBLE);
            FragmentTransaction transaction = views.sheet.getChildFragmentManager().beginTransaction();

            GiftUserFragment nextFragment = new GiftUserFragment();
            nextFragment.host = views.sheet;
            if (views.sheet.selectedUsers != null) {
                for (Map.Entry<String, GuestVideoView> sentry : views.sheet.selectedUsers.entrySet()) {
                    UserSummary user = new UserSummary();
                    user.userId = sentry.getValue().userId;
                    // GiftUserAdapter reads the display name from avatarUrl and the image from
                    // name, so the guest's name and image URL go into those fields.
                    user.avatarUrl = sentry.getValue().userName;
                    user.name = Constants.imageUrl(user.getUserId());
                    nextFragment.users.add(user);
                }
            }

            transaction.replace(R.id.layoutUserListContainer, nextFragment, "FragBottomGiftRoot");
            transaction.addToBackStack("FragBottomGiftRoot");
            transaction.commit();
        }
    }
}
