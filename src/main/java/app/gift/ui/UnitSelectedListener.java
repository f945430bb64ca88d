/*
 * Stores the spinner's chosen unit count on the sheet as selectedUnits by parsing the matching
 * string in units, e.g. position 1 gives 10.
 */
package app.gift.ui;

import android.view.View;
import android.widget.AdapterView;

public class UnitSelectedListener implements AdapterView.OnItemSelectedListener {
    public final GiftBottomSheet.GiftSheetViews views;
    public final String[] units;

    public UnitSelectedListener(GiftBottomSheet.GiftSheetViews views, String[] units) {
        this.views = views;
        this.units = units;
    }


    /**
     * With nothing selected, the previous selectedUnits stays in place.
     */
    @Override public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            views.sheet.selectedUnits = Integer.parseInt(units[position]);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
