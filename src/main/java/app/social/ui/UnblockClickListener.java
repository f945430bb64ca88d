/*
 * On an unblock tap, reads the user id at the captured position and points the adapter's shared
 * blockController at it with the UnBlock type, then executes it. UnblockCallback, built with the
 * same position and holder, takes the user at that position at click time. On success it removes
 * that user object, not whatever then sits at the index.
 */
package app.social.ui;

import android.view.View;

import app.net.FollowUnfollowBlockRequest;

public class UnblockClickListener implements View.OnClickListener {
    public final BlockedAdapter adapter;
    public final int position;
    public final BlockedAdapter.BlockedHolder holder;

    public UnblockClickListener(BlockedAdapter blockedAdapter,int position,BlockedAdapter.BlockedHolder blockedHolder){
        adapter = blockedAdapter;
        this.position=position;
        holder=blockedHolder;
    }
    @Override
    public void onClick(View v) {
        String userId = adapter.blockedUsers.get(position).userId;
        FollowUnfollowBlockRequest controller = adapter.blockController;
        controller.followType = FollowUnfollowBlockRequest.FollowType.UnBlock;
        controller.memberId = userId;
        controller.execute(new UnblockCallback(adapter, position, holder));
    }
}
