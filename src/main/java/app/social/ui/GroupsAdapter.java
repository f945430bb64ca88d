/*
 * Lists groups by name, each with a checkbox that shows the GroupItem's isSelected() state. When a
 * row is bound, its listeners are cleared first, then the box is set from the model, and only then
 * is a GroupCheckedChangeListener attached with the adapter, the position and the item.
 * selectedPosition starts at RecyclerView.NO_POSITION, the RecyclerView value meaning no position.
 */
package app.social.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;

import java.util.ArrayList;

import app.model.GroupItem;
import common.util.DebugLog;

public class GroupsAdapter extends RecyclerView.Adapter {

    public ArrayList<GroupItem> groups;
    public int selectedPosition = RecyclerView.NO_POSITION;

    public GroupsAdapter(ArrayList<GroupItem> items) {
        // A null list becomes an empty one; a non-null list is kept by reference.
        this.groups = items!=null?items:new ArrayList<GroupItem>();
    }
    @Override
    public int getItemCount() {
        return groups!=null?groups.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupHolder groupHolder = ((GroupHolder)holder);
        GroupItem item = groups.get(position);
        groupHolder.nameText.setText(item.name);
        //Reset listener before assigning state.
        groupHolder.checkBox.setOnCheckedChangeListener(null);
        // The row gets no click listener, so a tap outside the checkbox does nothing.
        groupHolder.itemView.setOnClickListener(null);
        groupHolder.checkBox.setChecked(item.isSelected());
        groupHolder.checkBox.setOnCheckedChangeListener(new GroupCheckedChangeListener(this, position, item));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = DebugLog.inflate(parent,R.layout.broadcast_groups_repeatitem,parent,false);
        return new GroupHolder(view);
    }

    /**
     * Looks up the name and checkbox once per inflated row, so binding does not search the view
     * tree again.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        public CompatTextView nameText;
        public CheckBox checkBox;

        public GroupHolder(View v) {
            super(v);
            RelativeLayout main_rela=(RelativeLayout)v.findViewById(R.id.main_rela);
            nameText=(CompatTextView)v.findViewById(R.id.name_txt);
            checkBox=(CheckBox)v.findViewById(R.id.groupCheckBox);
        }
    }
}
