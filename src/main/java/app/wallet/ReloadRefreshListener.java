/*
 * Forwards a pull-to-refresh gesture to SettingsPage.refresh, passing the outer field of the
 * SettingsPage.SettingsPageHolder it was built with.
 */
package app.wallet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ReloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SettingsPage.SettingsPageHolder holder;

    public ReloadRefreshListener(SettingsPage.SettingsPageHolder holder) {
        this.holder = holder;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        SettingsPage.refresh(this.holder.outer);
    }
}
