/*
 * Toggles the favorite flag of the follower at the captured position and sets that row's checkbox
 * to match. It then refreshes the whole list so every visible row is rebound from the model. The
 * entry is read from adapter.users at click time, so the position must still point at the intended
 * follower.
 */
package app.social.ui;

import android.view.View;

public class ToggleSelectListener implements View.OnClickListener {
    public final FollowersAdapter adapter;
    public final int position;
    public final FollowersAdapter.FollowerHolder holder;

    public ToggleSelectListener(FollowersAdapter adapter,int position,FollowersAdapter.FollowerHolder holder){
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        if (adapter.users.get(position).favorite) {
            adapter.users.get(position).favorite = false;
            holder.checkBox.setChecked(false);
        } else {
            adapter.users.get(position).favorite = true;
            holder.checkBox.setChecked(true);
        }
        adapter.notifyDataSetChanged();
    }
}
