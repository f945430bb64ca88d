/*
 * Writes each checked-state change of a checkbox into the favorite flag of the Contact captured at
 * bind time, so the model matches what the user sees.
 */
package app.social.ui;

import android.widget.CompoundButton;

import app.model.Contact;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
    public final Contact item;

    public CheckedChangeListener(BroadcastBlockedAdapter adapter,Contact item){
        this.item=item;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.favorite = isChecked;
    }
}
